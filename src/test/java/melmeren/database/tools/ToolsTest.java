/*
 * Tests the BranchIdMapper and VersonControlVendorUpdates migration tools over maps stored on
 * branch 0, running each tool's main from the console and then querying the tables. reset runs
 * before every test, so map ids begin again; the test of a map without history expects its first
 * map to get id 1. storeMap persists a map and calls storeNodes, which records one change between
 * beginTransaction and endTransaction. That change holds two nodes and the versionControl row. run
 * picks which main to start.
 */
package melmeren.database.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import melmeren.ArchiveGui;
import melmeren.database.ArchiveConnection;
import melmeren.database.ConceptMap;
import melmeren.database.DataBaseReader;
import melmeren.database.TreeNode;
import melmeren.database.action.ArchiveMenuExtender;

/** The migration tools, run from the console over maps stored as before branches (branch 0). */
public class ToolsTest {

	@Before
	public void reset() throws Exception {
		ArchiveGui.resetDatabase();
		DataBaseReader.setProjectId(1);
	}

	@Test
	public void branchIdMapperPutsEveryMapOnItsOwnHead() throws Exception {
		int first = storeMap("First", 0);
		int second = storeMap("Second", 0);
		String out = run(true);
		// Both stored maps must be reported as done, with exit code 0.
		assertTrue(out, out.contains("Finished doing: 2") && out.endsWith("exit 0"));
		for (int mapId : new int[] {first, second}) {
			Object head = ArchiveGui.value("SELECT branchId FROM branchData WHERE mapId = ? AND tag = 'HEAD'", mapId);
			// The HEAD branch must equal both the lowest and the highest branchId of the map's
			// nodes, so every node must have left branch 0 for that one branch.
			assertEquals(head, ArchiveGui.value("SELECT MIN(branchId) FROM nodes WHERE mapId = ?", mapId));
			assertEquals(head, ArchiveGui.value("SELECT MAX(branchId) FROM nodes WHERE mapId = ?", mapId));
			// Exactly two of the map's versionControl rows must sit on the head branch with the
			// current software version.
			assertEquals(2L, ArchiveGui.value("SELECT COUNT(*) FROM versionControl WHERE mapId = ? AND branchId = ?"
					+ " AND softwareVersion = ?", mapId, head, ArchiveMenuExtender.versionData));
		}
	}

	@Test
	public void branchIdMapperStopsAtAMapWithoutHistory() throws Exception {
		ArchiveConnection c = ArchiveConnection.getConnection("test");
		// Persisted without storeNodes, this map has no nodes and no versionControl row. The
		// mapper must name it and exit with 1.
		new ConceptMap(ConceptMap.fetchNextMapId(c), "Bare", "IC", "BA", null, "", 2, 0, 0, 0, 0, 1).persist(c);
		c.close("test");
		String out = run(true);
		assertTrue(out, out.contains("mapper failed doing map: Bare with mapId = 1") && out.endsWith("exit 1"));
	}

	@Test
	public void vendorUpdatesFillTheVendorOfEachChange() throws Exception {
		storeMap("Plain", 0);
		int mapId = storeMap("Vendor", 2);
		// The wait puts more than a second between the Vendor map's two changes, so the committer
		// 'admin' query below, ordered by changeDate descending, gets the later one first.
		Thread.sleep(1100);
		storeNodes(mapId, "Vendor", 2);
		String out = run(false);
		// Plain has one change and Vendor two, each with two nodes: 3 × 2 = 6.
		assertTrue(out, out.contains("Total nodes processed = 6") && out.endsWith("exit 0"));
		assertEquals(1L, ArchiveGui.value("SELECT COUNT(*) FROM versionControl WHERE mapId = ? AND vendorId = 2"
				+ " AND committer = 'tester' AND softwareVersion = 'Archiver Version 1_26a'", mapId));
		// the later change of the same vendor: its own row gets the vendor id
		assertEquals(2, ArchiveGui.value("SELECT vendorId FROM versionControl WHERE mapId = ? AND committer = 'admin'"
				+ " ORDER BY changeDate DESC LIMIT 1", mapId));
	}

	/** Stores a map with two nodes of the vendor on branch 0 and its versionControl row, vendor 0. */
	private static int storeMap(String name, int vendorId) throws Exception {
		ArchiveConnection c = ArchiveConnection.getConnection("test");
		int mapId = ConceptMap.fetchNextMapId(c);
		new ConceptMap(mapId, name, "IC", name.substring(0, 2).toUpperCase(), null, "", 2, 0, 0, 0, 0, 1).persist(c);
		c.close("test");
		storeNodes(mapId, name, vendorId);
		return mapId;
	}

	/** One more change of the map: two nodes and a versionControl row, through the archive's transaction. */
	private static void storeNodes(int mapId, String name, int vendorId) throws Exception {
		DataBaseReader dbr = new DataBaseReader(null);
		ArchiveConnection c = dbr.beginTransaction(null, name, "admin");
		for (String label : new String[] {name, "Child of " + name}) {
			// The id is mapId plus the label's length. For mapId 2, "Vendor" gives "2.6" and
			// "Child of Vendor" gives "2.15", so the two nodes of one change never clash.
			// Repeating a change reuses the same ids.
			TreeNode node = new TreeNode(0, mapId + "." + label.length(), mapId + ".-1", label, 1, null, "", vendorId);
			node.setStatus("N");
			node.persist(c, c.getCurrentTime(), "", mapId, 0, vendorId);
		}
		// Ends the change that beginTransaction opened on this connection; the connection is
		// closed only after that.
		dbr.endTransaction(c, name, "stored", "", "", "", "stored " + name);
		c.close("test");
	}

	/** Runs BranchIdMapper.main (or VersonControlVendorUpdates.main), stopping its System.exit. */
	private static String run(boolean mapper) throws Exception {
		return ArchiveGui.runMain(null, mapper ? BranchIdMapper.class : VersonControlVendorUpdates.class);
	}
}
