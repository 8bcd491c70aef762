import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;

import melmeren.ArchiveGui;
import melmeren.database.ArchiveConnection;
import melmeren.database.DataBaseReader;

/**
 * The dictionary spell check run from the console against the database mm_test that it names
 * (created by the CI setup, see README), answering its questions through System.in.
 */
public class MelmeRenArchiverSpellCheckerTest {

	private File ignored;

	@Before
	public void labels() throws Exception {
		DataBaseReader.url = "jdbc:mysql://archive-db.example:3306/mm_test";
		ArchiveGui.resetDatabase();
		ArchiveConnection c = ArchiveConnection.getConnection("test");
		DataBaseReader.getTextId(c, "Blood pressure");
		DataBaseReader.getTextId(c, "Hypertenson screening");
		DataBaseReader.getTextId(c, "Qwzx code");
		c.close("test");
		ignored = File.createTempFile("ignored", ".txt");
		ignored.delete();
		ignored.deleteOnExit();
		JSpellChecker.ignoreFile = ignored.getPath();
	}

	@Test
	public void correctsAMisspeltLabelAndKeepsTheIgnoredWord() throws Exception {
		String out = run("Hypertension\ni\n");
		assertTrue(out, out.contains("3 processed with 2 total misspellings") && out.endsWith("exit 0"));
		assertEquals("Hypertension screening", label(2));
		assertEquals("Qwzx code", label(3));
		assertEquals("Qwzx\n", new String(Files.readAllBytes(ignored.toPath()), "UTF-8"));
	}

	@Test
	public void quitLeavesTheLabelAndStops() throws Exception {
		String out = run("q\n");
		assertTrue(out, out.contains("1 processed with 0 total misspellings") && out.endsWith("exit 0"));
		assertEquals("Hypertenson screening", label(2));
		assertTrue(!ignored.exists());
	}

	private static Object label(int id) throws Exception {
		return ArchiveGui.value("SELECT label FROM dataDictionary WHERE id = ? AND language = 'en'", id);
	}

	/** Runs main with the console answers, stopping its System.exit; answers stdout and "exit N". */
	private static String run(String answers) throws Exception {
		return ArchiveGui.runMain(answers, MelmeRenArchiverSpellChecker.class);
	}
}
