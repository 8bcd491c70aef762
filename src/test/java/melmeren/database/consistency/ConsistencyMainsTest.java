/*
 * Seeds a fresh database once for the whole class, runs three console consistency checks, and
 * compares their captured output with the expected reports. data runs before every test and leaves
 * one counter problem, one duplicate pair and one broken link for the checks to find. Each test
 * goes through run, which turns Windows line endings into "\n" so the expected strings work on any
 * platform.
 */
package melmeren.database.consistency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import melmeren.ArchiveGui;
import melmeren.database.ArchiveConnection;
import melmeren.database.ConceptMap;

/**
 * The consistency checks run from the console over a database with three maps named "Alpha"
 * (two share area and abbreviation, stored past the nextMapId counter) and one broken link.
 */
public class ConsistencyMainsTest {

	@BeforeClass
	public static void data() throws Exception {
		ArchiveGui.resetDatabase();
		ArchiveConnection c = ArchiveConnection.getConnection("test");
		// Ids are passed in directly instead of through fetchNextMapId, so nextMapId stays behind
		// the last stored id 3. Maps 1 and 2 share "IC|TM", and map 3's "XX" keeps it out of the
		// duplicate report.
		new ConceptMap(1, "Alpha", "IC", "TM", null, "", 2, 0, 0, 0, 0, 1).persist(c);
		new ConceptMap(2, "Alpha", "IC", "TM", null, "", 2, 0, 0, 0, 0, 1).persist(c);
		new ConceptMap(3, "Alpha", "IC", "XX", null, "", 2, 0, 0, 0, 0, 1).persist(c);
		// None of parent '1.4', view 5, label 9 or child '2.8' is stored, so CheckLinkage reports
		// those four. Maps 1 and 2 exist, so parentMapId and childMapId pass.
		c.prepareStatement("INSERT INTO links (id, parentMapId, parentId, viewId, vendorId, labelId, childMapId,"
				+ " childId) VALUES (7, 1, '1.4', 5, 0, 9, 2, '2.8')").executeUpdate();
		c.close("test");
	}

	@Test
	public void checkConstantsFindsTheCounterBehindTheMaps() throws Exception {
		String out = run(CheckConstants.class);
		// With the last id 3, the check asks for a counter of 3 + 1 = 4 or more.
		assertTrue(out, out.contains("[ERROR - the value for 'nextMapId' is 1, while the last id in maps is 3."
				+ "  It should be 4 or more."));
		assertTrue(out, out.contains("[VERIFIED - nextVendorId has 1 largest value is 0]"));
		assertTrue(out, out.contains("[NOT VERIFIED - nextLabelId]") && out.endsWith("All Done!\nexit 0"));
	}

	@Test
	public void checkDuplicateAreaAndAbbrevListsTheSharedPair() throws Exception {
		assertEquals("0) ['IC|TM' in map Alpha with mapId=1 is duplicated in:,      Alpha with mapId=2]\n"
				+ "All Done!\nexit 0", run(CheckDuplicateAreaAndAbbrev.class));
	}

	@Test
	public void checkLinkageListsTheMissingReferences() throws Exception {
		assertEquals("0) [   Link id = 7,       2) parentId= 1.4 not found in nodes,       3) viewId= 5 not found in views,"
				+ "       5) labelId= 9 not found in dataDictionary,       7) childId= 2.8 not found in nodes]\n"
				+ "All Done!\nexit 0", run(CheckLinkage.class));
	}

	/** Runs the class's main, stopping its System.exit; answers stdout and "exit N". */
	private static String run(Class<?> check) throws Exception {
		return ArchiveGui.runMain(null, check).replace("\r\n", "\n");
	}
}
