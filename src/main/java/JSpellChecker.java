import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An interactive console spell checker. Words are checked, ignoring case, against the system word
 * list; for each unknown word the user types a replacement, or (i)gnore, (a)dd to the user words,
 * or (q)uit. An empty answer leaves the word as it is.
 */
public class JSpellChecker {

	/** Skip words that contain a digit. */
	public static final int IGNORE_DIGITS = 2;

	/** Skip words written all in capitals (abbreviations). */
	public static final int IGNORE_UPPERCASE = 4;

	/** Skip words with a capital after the first letter (names such as "McDonald"). */
	public static final int IGNORE_MIXED_CASE = 8;

	/** spellCheck's answer when the user quits. */
	public static final int QUIT = -99;

	/** The word list, from Debian's wamerican package. */
	public static final String WORD_LIST = "/usr/share/dict/american-english";

	/** File of ignored words, one per line: read at the start, appended to by the caller. */
	public static String ignoreFile = System.getProperty("user.home") + File.separator
			+ ".melmeren" + File.separator + "ignoredWords.txt";

	protected static Logger LOGGER = Logger.getLogger(JSpellChecker.class.getName());

	/** Words that consist of letters, digits and inner apostrophes. */
	private static final Pattern WORD = Pattern.compile("[\\p{L}\\p{N}]+('[\\p{L}]+)*");

	/** The word list in lower case, loaded once for all instances. */
	private static Set<String> dictionary;

	/** Words the user added to the user words during the last spellCheck. */
	protected List<String> newUserWords = new ArrayList<String>();

	/** Words the user added in this session, in lower case. */
	private final Set<String> userWords = new HashSet<String>();

	/** Ignored words, in lower case: those read from the file and those ignored in this session. */
	private final Set<String> ignoredWords = new HashSet<String>();

	/** Words ignored in this session, as typed in the text, not yet in the ignore file. */
	private final Set<String> newIgnoredWords = new LinkedHashSet<String>();

	private int options;

	private int ignoredCount;

	private String text;

	private final BufferedReader console = new BufferedReader(new InputStreamReader(System.in));

	public JSpellChecker() {
		loadDictionary();
	}

	private static synchronized void loadDictionary() {
		if (dictionary != null) {
			return;
		}
		dictionary = new HashSet<String>();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					new FileInputStream(WORD_LIST), "UTF-8"));
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				dictionary.add(line.trim().toLowerCase());
			}
			reader.close();
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read the word list " + WORD_LIST, e);
		}
	}

	/**
	 * Sets the options, a sum of the IGNORE_ constants; other bits have no effect.
	 */
	public void setOptions(int options) {
		this.options = options;
	}

	/**
	 * Adds the words of the file, one per line, to the ignored words. A missing file adds none.
	 */
	public void readIgnoredWords(String fileName) {
		File file = new File(fileName);
		if (!file.exists()) {
			return;
		}
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				if (line.trim().length() > 0) {
					ignoredWords.add(line.trim().toLowerCase());
				}
			}
			reader.close();
		} catch (IOException e) {
			LOGGER.warning("Cannot read ignored words from " + fileName + ": " + e);
		}
	}

	/**
	 * Checks the text, asking the user about each unknown word. getText() then answers the text
	 * with the user's replacements.
	 *
	 * @return the number of unknown words found, or QUIT (-99) when the user quits
	 */
	public int spellCheck(String text) {
		newUserWords = new ArrayList<String>();
		ignoredCount = 0;
		int misspellings = 0;
		StringBuilder corrected = new StringBuilder();
		Matcher m = WORD.matcher(text);
		int end = 0;
		while (m.find()) {
			corrected.append(text, end, m.start());
			end = m.end();
			String word = m.group();
			if (isKnown(word)) {
				corrected.append(word);
				continue;
			}
			misspellings++;
			System.out.println("In: " + text);
			System.out.print("Unknown word '" + word
					+ "': type a replacement, (i)gnore, (a)dd, (q)uit, or Enter to keep: ");
			System.out.flush();
			String answer;
			try {
				answer = console.readLine();
			} catch (IOException e) {
				answer = null;
			}
			if (answer == null || answer.trim().equalsIgnoreCase("q")) {
				this.text = text;
				return QUIT;
			}
			answer = answer.trim();
			if (answer.equalsIgnoreCase("i")) {
				ignoredWords.add(word.toLowerCase());
				newIgnoredWords.add(word);
				ignoredCount++;
				corrected.append(word);
			} else if (answer.equalsIgnoreCase("a")) {
				userWords.add(word.toLowerCase());
				newUserWords.add(word);
				corrected.append(word);
			} else if (answer.length() == 0) {
				corrected.append(word);
			} else {
				corrected.append(answer);
			}
		}
		corrected.append(text.substring(end));
		this.text = corrected.toString();
		return misspellings;
	}

	private boolean isKnown(String word) {
		String lower = word.toLowerCase();
		if (dictionary.contains(lower) || userWords.contains(lower) || ignoredWords.contains(lower)) {
			return true;
		}
		if ((options & IGNORE_DIGITS) != 0 && word.matches(".*\\p{N}.*")) {
			return true;
		}
		if ((options & IGNORE_UPPERCASE) != 0 && word.equals(word.toUpperCase())) {
			return true;
		}
		return (options & IGNORE_MIXED_CASE) != 0 && !word.substring(1).equals(word.substring(1).toLowerCase());
	}

	/** The text of the last spellCheck with the user's replacements. */
	public String getText() {
		return text;
	}

	/** The number of words the user chose to ignore during the last spellCheck. */
	public int getIgnoredCount() {
		return ignoredCount;
	}

	/** The words ignored in this session, for appending to the ignore file. */
	public Iterator<String> ignoredWordIterator() {
		return newIgnoredWords.iterator();
	}

	/** The words added to the user words during the last spellCheck. */
	public List<String> getUserWordsAdded() {
		return newUserWords;
	}
}
