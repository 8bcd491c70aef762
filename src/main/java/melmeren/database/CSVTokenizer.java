package melmeren.database;

import java.util.NoSuchElementException;

/**
 * Splits one CSV line into its fields. Unlike StringTokenizer, empty fields count, so "a,,b" gives
 * "a", "" and "b", and a trailing delimiter gives a last empty field. A field that starts with a
 * double quote runs to the closing quote: delimiters inside it are kept, and a doubled quote
 * stands for one quote. A quote elsewhere is an ordinary character. An empty line has no fields.
 */
public class CSVTokenizer {

	private final String line;
	private final String delimiter;
	/**
	 * Start of the next field. Past the end of the line when no field is left.
	 */
	private int pos;

	public CSVTokenizer(String line) {
		this(line, ",");
	}

	public CSVTokenizer(String line, String delimiter) {
		this.line = line;
		this.delimiter = delimiter;
		pos = (line.length() == 0) ? 1 : 0;
	}

	public boolean hasMoreTokens() {
		return pos <= line.length();
	}

	/**
	 * Example: the line  1,"a, ""b""",c  gives "1", "a, \"b\"" and "c".
	 */
	public String nextToken() {
		if (!hasMoreTokens()) {
			throw new NoSuchElementException();
		}
		StringBuilder sb = new StringBuilder();
		int i = pos;
		if (line.startsWith("\"", i)) {
			i++;
			while (i < line.length()) {
				char ch = line.charAt(i);
				if (ch == '"') {
					if (line.startsWith("\"", i + 1)) {
						sb.append(ch);
						i += 2;
						continue;
					}
					if (i + 1 == line.length() || line.startsWith(delimiter, i + 1)) {
						i++;
						break;
					}
				}
				sb.append(ch);
				i++;
			}
		}
		// The rest of an unquoted field (text after a closing quote is kept as well).
		int end = line.indexOf(delimiter, i);
		if (end == -1) {
			end = line.length();
		}
		sb.append(line, i, end);
		pos = end + delimiter.length();
		return sb.toString();
	}
}
