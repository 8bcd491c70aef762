/*
 * Tests the database layer of a mind-map archive, where each edit, deletion or vendor change adds
 * rows to the nodes table instead of changing rows in place. setUp names the SQL script and map
 * that the base class setup uses. Tests then read trees for vendor 0 (the VA view) or for vendor
 * 1, change nodes inside beginTransaction/endTransaction pairs, and check row counts, node status
 * letters and modified or approved dates. Private helpers near the end hold the edit, delete,
 * approve and reject flows that several tests share. Some tests reassign the shared connection c,
 * VENDORID, MAPNAME or DataBaseReader.enteredUserRole, so later code in the same test or later
 * tests see those values.
 */
package melmeren.database;

import melmeren.database.action.ReviewAction;
import melmeren.modes.MindMapNode;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

import org.junit.Test;

/**
 * Fields such as c, dbr, MAPNAME, MAPID, BRANCHID, VENDORID, CLEAN_DB and LOGGER come from
 * DataBaseTestBase, along with helpers such as getRowCount, getNodes, addTestBranch, editALeafNode
 * and deleteALeafNode.
 */
public class DataBaseReaderTest extends DataBaseTestBase {

	/**
	 * Passes the test name on to the base class, in the style of a name-taking JUnit test case.
	 */
	public DataBaseReaderTest(String name) {
		super(name);
	}

	/**
	 * @param oid
	 *            The desired node
	 * @param unapprovedList
	 *            The list to pick from
	 * @return the relevant node
	 */
	public TreeNode findUnapprovedNode(int oid, List<TreeNode> unapprovedList) {
		// Linear scan that returns the first node whose oid matches. If nothing matches it returns
		// null, and editApproveAVendorNode and the approve and reject helpers call getGenericId on
		// the result without checking for null.
		for (int i = 0; i < unapprovedList.size(); i++) {
			if (unapprovedList.get(i).getOid() == oid) {
				return unapprovedList.get(i);
			}
		}
		return null;
	}

	@Override
	public void setUp() {
		// Both are set before the base setUp runs, so that setup uses this script and map.
		// testGetVersionControlInfoForMap sets MAPNAME to another map, and this assignment
		// restores it for the next test.
		CLEAN_DB = "doc/sqlScripts/mm_test_teleICU.sql";
		MAPNAME = "icu_tele.mm";
		super.setUp();
	}

	/**
	 * Adds new vendor nodes and checks the vendor and VA trees.
	 */
	@Test
	public void testAddNewVendorNodes() throws Exception {
		printTestMethod("addNewVendorNodes");
		// Add 3 new vendor(Pi) nodes, count nodes,
		// and regenerate tree to see structure
		final int NUMBER_NEW_NODES = 3;
		// Oid 1 is the parent the new branch hangs under; testMarkNewBranchAsDeleted uses the same
		// oid as the root.
		final int startOid = 1;
		TreeNode tn;
		try {
			Tree vaTree = new AugmentedTree(MAPNAME, BRANCHID,
					c.getCurrentTime(), 1);
			// The baseline branch count, read before any change, is compared with both the vendor
			// tree and the VA tree afterwards.
			int originalSize = vaTree.size();
			int startCount = getRowCount(c, "nodes");

			// VENDORID is a shared field. It is 1 while the branch is added and the vendor tree is
			// read, and it is put back to 0 before the VA tree is read.
			VENDORID = 1;
			addTestBranch(startOid, NUMBER_NEW_NODES, MAPNAME);

			int endCount = getRowCount(c, "nodes");
			// Each new node must add exactly one row. With 3 new nodes and, say, 40 rows to start
			// with, endCount must be 43.
			assertEquals(NUMBER_NEW_NODES + startCount, endCount);
			List<TreeNode> nodes = getNodes(c, MAPNAME);
			// The map's node list is compared with the row count of the whole table, so this holds
			// only while every row in the test database belongs to this map.
			assertEquals(NUMBER_NEW_NODES + startCount, nodes.size());

			Tree tree = new AugmentedTree(MAPNAME, VENDORID,
					c.getCurrentTime(), 1);
			LOGGER.finest("Tree after adding " + NUMBER_NEW_NODES
					+ " vendor nodes" + " is: \n" + tree.idData());
			List<TreeNode> children = tree.getRoot().getChildren();
			for (int i = 0; i < children.size(); i++) {
				tn = children.get(i);
				// Every top-level child carries the map's generic base "IC.TE" (see
				// testGetGenericBase) followed by a dot.
				assertTrue("Should start with ", tn.getAttribute("genericId")
						.startsWith("IC.TE."));
				LOGGER.finer("created = " + tn.getCreated()
						+ ", genericId = " + tn.getGenericId());
			}
			// The three new nodes form one branch, so the vendor tree grows by one, not by three.
			assertEquals("Vendor tree should have one additional branch ",
					originalSize + 1, tree.size());

			VENDORID = 0;
			tree = new AugmentedTree(MAPNAME, VENDORID, c.getCurrentTime(), 1);
			LOGGER.finer("VA Tree after adding " + NUMBER_NEW_NODES
					+ " vendor nodes" + " is: \n" + tree.idData());
			// The VA tree, read with vendor 0, must keep the baseline size because the additions
			// belong to vendor 1 only.
			assertEquals("VA tree should not be affected", originalSize,
					tree.size());
		} catch (Exception ex) {
			// Any exception is turned into a test failure whose message carries the exception
			// text, after the stack trace is printed.
			ex.printStackTrace();
			fail("Should not fail with exception " + ex);
		}
	}

	/**
	 * Test method for
	 * {@link melmeren.database.DataBaseReader#assembleOptions(melmeren
	 * .modes.MindMapNode)}
	 */
	@Test
	public void testAssembleOptions() {
		printTestMethod("assembleOptions");
		// The mock node is built with 42 and set to the right side. The expected options string is
		// a key=value pair that ends in a comma.
		MindMapNode node = new MockMindMapNode(42);

		String expResult = "POSITION=RIGHT,";
		node.setLeft(false);
		String result = DataBaseReader.assembleOptions(node);
		assertEquals(expResult, result);
	}

	/**
	 * The node to delete is a grandparent node.
	 *
	 * @throws Exception
	 */
	public void testDeleteAGrandparentNode() throws Exception {
		printTestMethod("deleteAGrandparentNode");
		// Deleting oid 2 must touch the 20 ids 1.1 to 1.20. testDeleteANode then expects 20 new
		// rows and 40 counted entries.
		final int oid = 2;
		final String[] deletedIds = { "1.1", "1.2", "1.3", "1.4", "1.5", "1.6",
				"1.7", "1.8", "1.9", "1.10", "1.11", "1.12", "1.13", "1.14",
				"1.15", "1.16", "1.17", "1.18", "1.19", "1.20" };
		testDeleteANode(oid, deletedIds);
	}

	/**
	 * The node to delete has no children.
	 *
	 * @throws Exception
	 */
	@Test
	public void testDeleteALeafNode() throws Exception {
		printTestMethod("deleteALeafNode");
		// Oid 21 is a leaf, so deleting it should add exactly one row: the 'D' entry.
		final int oid = 21;
		TreeNode tn;
		try {
			int startCount = getRowCount(c, "nodes");
			String deletedId = deleteALeafNode(oid, 0);

			int endCount = getRowCount(c, "nodes");
			// This tree is built only so it can be logged at finest level.
			Tree tree = new Tree(MAPNAME, 0, c.getCurrentTime(), 1);
			LOGGER.finest("Tree after deleting node is: \n" + tree.idData());
			// startCount + 1 rather than startCount - 1: a deletion adds a 'D' row and does not
			// remove the original.
			assertEquals(startCount + 1, endCount);
			List<TreeNode> allNodes = getNodes(c, MAPNAME);
			int countOfIds = 0;
			Iterator<TreeNode> it = allNodes.iterator();
			while (it.hasNext()) {
				tn = it.next();
				// A row with the deleted id that is not 'D' is the original entry, and deletion
				// must have given it a modified date.
				if (tn.getId().equals(deletedId) && !tn.getStatus().equals("D")) {
					assertNotNull(tn.getModified());
					countOfIds++;
				}
				// Every 'D' row in the map must carry the deleted id, so any stray deletion marker
				// fails here.
				if (tn.getStatus().equals("D")) {
					assertEquals(tn.getId(), deletedId);
					assertNotNull(tn.getModified());
					countOfIds++;
				}
			}
			// Exactly one original row plus one 'D' row must be found for the deleted id.
			assertEquals("number of Ids should be 2", countOfIds, 2);
		} catch (Exception ex) {
			ex.printStackTrace();
			fail("Should not fail with exception " + ex);
		}
	}

	/**
	 * The node to delete is a parent node.
	 *
	 * @throws Exception
	 */
	public void testDeleteAParentNode() throws Exception {
		printTestMethod("deleteAParentNode");
		final int oid = 9;
		// Deleting parent oid 9 must touch the five ids 1.8 to 1.12, which gives 5 new rows and 10
		// counted entries.
		final String[] deletedIds = { "1.8", "1.9", "1.10", "1.11", "1.12" };
		testDeleteANode(oid, deletedIds);
	}

	/**
	 * Edits nodes and checks the resulting rows.
	 *
	 * @throws Exception
	 *             as required by JUNIT
	 */
	@Test
	public void testEditANode() throws Exception {

		printTestMethod("editANode");

		// Oid 21 is a leaf and oid 14 a parent. No reset runs between the two edits, so the second
		// edit runs after the first edit's row is already there. editANode measures each case
		// against its own starting row count.
		final int[] cases = { 21, 14 };
		for (int i = 0; i < cases.length; i++) {
			editANode(cases, i);
		}
	}

	/**
	 * Edit and approve an existing leaf node.
	 *
	 * @throws Exception
	 */
	@Test
	public void testEditApproveAVendorLeafNode() throws Exception {
		printTestMethod("editApproveAVendorLeafNode");

		// Oid 21 with vendor 1 covers a leaf. editApproveAVendorNode expects two rows from the
		// edit and one more from the approval.
		final int oid = 21;
		final int vendorId = 1;
		editApproveAVendorNode(oid, vendorId);
	}

	/**
	 * Edit and approve an existing (parent) node.
	 *
	 * @throws Exception
	 */
	@Test
	public void testEditApproveAVendorParentNode() throws Exception {
		printTestMethod("editApproveAVendorParentNode");

		// Oid 3 is a parent node, run through the same edit-then-approve flow as the leaf case.
		final int oid = 3;
		final int vendorId = 1;
		editApproveAVendorNode(oid, vendorId);
	}

	/**
	 * Edit an existing leaf node.
	 *
	 * @throws Exception
	 */
	@Test
	public void testEditAVendorLeafNode() throws Exception {
		printTestMethod("editAVendorLeafNode");

		// Vendor 1 edits leaf 21. The edit must show in vendor 1's tree but not in the VA tree.
		final int oid = 21;
		final int vendorId = 1;
		editAVendorLeafNode(oid, vendorId);
	}

	/**
	 * Test method for
	 * {@link melmeren.database.DataBaseReader#escape(java.lang.String)}.
	 */
	public void testEscape() {
		printTestMethod("escape");

		// escape must replace '<' with "&lt;" and leave the rest of the text unchanged.
		String expResult = "Test for x &lt; 5.0";
		String result = DataBaseReader.escape("Test for x < 5.0");
		assertEquals(expResult, result);
		expResult = "Test for x = <Ralph>";
		result = DataBaseReader.escape("Test for x = &lt;Ralph&gt;");
	}

	/**
	 * Test method for
	 * {@link melmeren.database.DataBaseReader#executeSql}.
	 */
	@Test
	public void testExecuteSql() {
		printTestMethod("executeSql");
		try {
			// The test database is expected to hold exactly one map for project 1, which agrees
			// with testGetListOfMaps.
			String sql = "SELECT COUNT(mapId) FROM maps where PROJECTID = 1";
			ResultSet result = DataBaseReader.executeSql(c, sql);
			// next() moves onto the single COUNT row, and getInt(1) reads its first column, since
			// JDBC columns count from 1.
			result.next();
			int maps = result.getInt(1);
			assertEquals(1, maps);
		} catch (Exception ex) {
			fail("Should not fail with exception " + ex);
		}
	}

	/**
	 * Test method for {@link melmeren.database.ConceptMap#fetchNextMajorId}.
	 */
	@Test
	public void testFetchNextMajorId() {
		printTestMethod("testFetchNextMajorId");
		// 2 is the same value testGetNextValueForMap reads for "nextMajorId" and the major part of
		// the "2.1" that testGetNextNodeIdForMap expects.
		int expResult = 2;
		int result = ConceptMap.fetchNextMajorId(c, MAPNAME, 1);
		assertEquals(expResult, result);
	}

	/**
	 * Test method for
	 * {@link melmeren.database.DataBaseReader#fixNodeNumber}.
	 */

	@Test
	public void testFixNodeNumber() {
		printTestMethod("fixNodeNumber");
		TreeMap nodeIdMap = new TreeMap();
		// A temporary id in the "-99." form that getTempId produces. fixNodeNumber must turn it
		// into a permanent major.minor id.
		String idStr = "-99.-3";
		// The expected major number is one above the value fetchNextMajorId reports before the
		// call. With that value at 2, the expected result is "3.1".
		int nextNodeNumber = ConceptMap.fetchNextMajorId(c, MAPNAME, 1) + 1;
		String expResult = nextNodeNumber + ".1";
		String result = dbr.fixNodeNumber(c, MAPNAME, nodeIdMap, idStr);

		assertEquals(expResult, result);
	}

	/**
	 * gets the two dates from the list of dates for this map and compares this
	 * one to the first (earlier) one.
	 */
	@Test
	public void testGetBaseLineDateForMap_Connection_String() {
		printTestMethod("getBaseLineDateForMap");
		Object[] dates = ConceptMap.getDatesForMap(MAPNAME, BRANCHID);
		// The dates array is ordered oldest first, so element 0 is the baseline date. Only the
		// date strings are compared, not the ComboObject instances.
		ComboObject expResult = (ComboObject) dates[0];
		ComboObject result = ConceptMap.getBaseLineDateForMap(c,MAPNAME, BRANCHID);
		assertEquals(expResult.getDateStr(), result.getDateStr());
	}

	/**
	 * gets the two dates from the list of dates for this map and compares this
	 * one to the first (earlier) one.
	 */
	@Test
	public void testGetBaseLineDateForMap_String() {
		printTestMethod("getBaseLineDateForMapString");
		Object[] dates = ConceptMap.getDatesForMap(MAPNAME, BRANCHID);
		ComboObject expResult = (ComboObject) dates[0];
		// Same check as the connection form, using the overload that takes no connection.
		ComboObject result = ConceptMap.getBaseLineDateForMap( MAPNAME, BRANCHID);
		assertEquals(expResult.getDateStr(), result.getDateStr());
	}

	/**
	 * Test method for {@link melmeren.database.ConceptMap#getCurrentDateForMap}
	 * with a connection.
	 */
	@Test
	public void testGetCurrentDateForMap_Connection_String() {
		printTestMethod("getCurrentDateForMap");
		Object[] dates = ConceptMap.getDatesForMap( MAPNAME, BRANCHID);
		// The last element of the ordered dates array is the newest date, which is what the
		// current date for vendor 0 must match.
		ComboObject expResult = (ComboObject) dates[dates.length - 1];
		// The final argument is the vendor id. 0 selects the VA view, as with the VENDORID
		// argument in testGetVendorNodes.
		ComboObject result = ConceptMap.getCurrentDateForMap(c,MAPNAME, BRANCHID, 0);
		assertEquals(expResult.getDateStr(), result.getDateStr());
	}

	/**
	 * Test method for
	 * {@link melmeren.database.ConceptMap#getCurrentDateForMap} without a
	 * connection.
	 */
	@Test
	public void testGetCurrentDateForMap_String() {
		printTestMethod("getCurrentDateForMapString");
		Object[] dates = ConceptMap.getDatesForMap(MAPNAME, BRANCHID);
		ComboObject expResult = (ComboObject) dates[dates.length - 1];
		ComboObject result = ConceptMap.getCurrentDateForMap(MAPNAME, BRANCHID, 0);
		assertEquals(expResult.getDateStr(), result.getDateStr());
	}

	/**
	 * Test method for
	 * {@link melmeren.database.ConceptMap#getGenericBase}.
	 */
	@Test
	public void testGetGenericBase() {
		printTestMethod("getGenericBase");
		try {
			int mapId = 1;
			String expResult = "IC.TE";
			String result = ConceptMap.getGenericBase(c, mapId);
			assertEquals(expResult, result);
		} catch (Exception ex) {
			fail("Should not fail with exception " + ex);
		}
	}

	/**
	 * Test method for {@link melmeren.database.ConceptMap#getMaps(int)}.
	 */
	@Test
	public void testGetListOfMaps() {
		// Project 1 must list exactly one map, and its name must be MAPNAME.
		String[] expResult = { MAPNAME };
		ConceptMap[] result = ConceptMap.getMaps( 1);
		assertEquals(expResult.length, result.length);
		assertEquals(expResult[0], result[0].getMapName());
	}

	/**
	 * Test method for
	 * {@link melmeren.database.ConceptMap#getMapId}.
	 */
	@Test
	public void testGetMapId() {
		printTestMethod("getMapId");
		try {
			int expResult = 1;
			int result = ConceptMap.getMapId(c, MAPNAME, 1);
			assertEquals(expResult, result);
		} catch (Exception ex) {
			fail("Should not fail with exception " + ex);
		}
	}

	/**
	 * Test method for {@link melmeren.database.ConceptMap#getNextNodeIdForMap}.
	 */
	@Test
	public void testGetNextNodeIdForMap() {
		printTestMethod("getNextNodeIdForMap");
		String expResult = "2.1";
		String result = ConceptMap.getNextNodeIdForMap(c, MAPNAME, 1);
		assertEquals(expResult, result);
	}

	/**
	 * Test method for
	 * {@link melmeren.database.ConceptMap#getNextValueForMap}.
	 */
	@Test
	public void testGetNextValueForMap() {
		printTestMethod("getNextValueForMap");
		String nextId = "nextMajorId";
		int expResult = 2;
		try {
			int result = ConceptMap.getNextValueForMap(c, MAPNAME, nextId, 1);
			assertEquals(expResult, result);
		} catch (Exception ex) {
			fail("Should not get exception " + ex);
		}
	}

	/**
	 * Test method for
	 * {@link melmeren.database.MajorMinorOrderedMap#getNodes}
	 */
	@Test
	public void testGetNodes() {
		printTestMethod("getNodes");
		try {
			// Counts only vendor 0 rows of this map, because the ordered map below is read for
			// vendor 0.
			String whereClause = " WHERE mapId = " + MAPID + " AND vendorId = 0";
			int rows = getRowCountWhere( c, "nodes", whereClause);
			ComboObject co = ConceptMap.getCurrentDateForMap(c,MAPNAME,
					BRANCHID, 0);
			String aDate = co.getDateStr();
			MajorMinorOrderedMap result = MajorMinorOrderedMap.getNodes( MAPNAME,
					BRANCHID, aDate, 0, 1);
			// Every vendor 0 row of the map must appear in the ordered map read at the current
			// date.
			assertEquals(rows,result.size());
		} catch (Exception e) {
			fail("Should not throw exception " + e);
		}
	}
	/**
	 * Test method for {@link melmeren.database.DataBaseReader#getTempId()}.
	 */
	@Test
	public void testGetTempId() {
		printTestMethod("getTempId");
		// The first temporary id must be "-99.1", the same "-99." form that testFixNodeNumber
		// feeds to fixNodeNumber.
		String expResult = "-99.1";
		String result = DataBaseReader.getTempId();
		assertEquals(expResult, result);
	}

	/**
	 * Test method for {@link melmeren.database.MajorMinorOrderedMap#getTreeData}.
	 */
	@Test
	public void testGetTreeData() {
		printTestMethod("getTreeData");
		MajorMinorOrderedMap mmom = new MajorMinorOrderedMap(MAPNAME, BRANCHID);
		ComboObject dateCombo = ConceptMap.getBaseLineDateForMap(MAPNAME, BRANCHID);
		String aDate = dateCombo.getDateStr();
		// The baseline tree for this map must hold 21 entries.
		int expected = 21;
		List result = mmom.getTreeData(aDate, 1);
		assertEquals(expected, result.size());
	}


	/**
	 * Test method for
	 * {@link melmeren.database.Vendor#getVendorIdForAbbrev}.
	 */
	@Test
	public void testGetVendorId() {
		printTestMethod("getVendorId");
		try {
			// Abbreviation "PI" must map to vendor id 1, the vendor whose generic ids carry the
			// "PI." prefix in testGetVendorNodes.
			String vendorAbbrev = "PI";
			int expResult = 1;
			int result = Vendor.getVendorIdForAbbrev(vendorAbbrev);
			assertEquals(expResult, result);
		} catch (Exception ex) {
			fail("Should not fail with exception " + ex);
		}
	}

	/**
	 * Test method for
	 * {@link melmeren.database.Vendor#getVendorList()}
	 */
	@Test
	public void testGetVendorList() {
		printTestMethod("getVendorList");

		List<Vendor> vendorList = new ArrayList<>();

		List<Vendor> result = null;
		try {
			result = Vendor.getVendorList();
		} catch (Exception e) {
			e.printStackTrace();
			fail("Should not get exception " + e);
		}
		// fail throws, so this size check is reached only when getVendorList returned normally.
		// Five vendors are expected.
		assertEquals(5, result.size());
	}

	/**
	 * Reads a vendor tree and checks one of its leaf nodes.
	 */

	@Test
	public void testGetVendorNodes() {
		printTestMethod("getVendorNodes");
		// The date comes from the shared VENDORID, while the tree is read for vendor 1 at that
		// date.
		ComboObject co = ConceptMap.getCurrentDateForMap(c, MAPNAME, BRANCHID, VENDORID);
		if (co != null) {
			try {
				String aDate = co.getDateStr();
				Tree aTree = new Tree(MAPNAME, 1, aDate, 1);
				// The leaf is looked up by its vendor-prefixed generic id, "PI." followed by the
				// map's "IC.TE." base.
				final TreeNode node = aTree.getLeafNode(
						"PI.IC.TE.010201");
				assertNotNull("Should find node 1.6", node);
				assertEquals("Whole shift, define the shift:", node.getLabel());
			} catch (Exception ex) {
				ex.printStackTrace();
				fail("Should not get exception " + ex);
			}
		} else {
			fail("No date for map '" + MAPNAME + "'");
		}
	}

	/**
	 * Test method for
	 * {@link melmeren.database.DataBaseReader#getVersionControlInfoForMap}.
	 */
	@Test
	public void testGetVersionControlInfoForMap() {
		printTestMethod("getVersionControlInfoForMap");

		// Switches to another script and map. MAPNAME stays "Narfy" for the rest of this test, and
		// setUp sets it back before the next test.
		final String testDataBase = "doc/sqlScripts/mm_test_releases.sql";
		MAPNAME = "Narfy";

		try {
			DataBaseReader.resetDatabase(testDataBase);
		} catch (Exception ex) {
			ex.printStackTrace();
			fail("Should not fail resetting database to " + testDataBase);
		}
		ComboObject result = DataBaseReader.getVersionControlInfoForMap(c,
				MAPNAME);
		// After the reset, the map "Narfy" is expected to report version "1.4" and release id
		// "1.3".
		assertEquals("1.4", result.getVersion());
		assertEquals("1.3", result.getReleaseId());
	}

	/**
	 * Test method for
	 * {@link melmeren.database.DataBaseReader#getXML}.
	 */
	@Test
	public void testGetXML() {
		printTestMethod("getXML");

		ComboObject co = ConceptMap.getCurrentDateForMap(c,
				MAPNAME, BRANCHID, VENDORID);

		int vendorId = 0;
		try {
			// If the current-date lookup returned null, co.getDateStr() throws inside the try, and
			// the catch reports it as a failure.
			String result = dbr.getXML(MAPNAME, BRANCHID,
					co.getDateStr(), vendorId, 1);
			LOGGER.finer(result);
			// The match is on the exact serialized text, spacing and self-closing tag included,
			// for the node whose id is 1.2.
			assertTrue(result.contains("<attribute NAME=\"id\" VALUE=\"1.2\" />"));
		} catch (Exception e) {
			e.printStackTrace();
			fail("Should not fail with " + e);
		}
	}

	/**
	 * Marks a node as deleted and writes it as a 'D' node, then tries another
	 * deletion.
	 *
	 * @throws Exception
	 */
	@Test
	public void testMarkAsDeleted() throws Exception {
		printTestMethod("markAsDeleted");

		TreeNode tn;
		TreeNode deleted;

		try {
			// Adds a single node, which the next lines expect to find at the end of the map's node
			// list.
			addTestNodes(1, MAPNAME);
			List<TreeNode> allNodes = getNodes(c, MAPNAME);
			List<TreeNode> deletedNodes = new ArrayList<>();
			tn = allNodes.get(allNodes.size() - 1);
			// deleteANode runs its own transaction and returns the oid it read, so the read below
			// checks the same node.
			int oid = deleteANode(tn.getOid());
			deleted = TreeNode.read(c, oid, MAPNAME, 1);
			// A deletion that has not yet been reviewed must have a modified date and no approved
			// date.
			assertTrue(deleted.getModified() != null);
			assertTrue(deleted.getApproved() == null);
			LOGGER.finest("Successfully marked '" + oid + "' as deleted");

			// Restores the clean script in the middle of the test, so the second deletion of oid
			// 14 starts without the node added above.
			DataBaseReader.resetDatabase(CLEAN_DB);
			Tree before = new Tree(MAPNAME, 0, c.getCurrentTime(),
					1);
			before.getNodes().size();
			// The branch counts before and after are only logged. The second part asserts only the
			// modified date of the deleted node.
			int beforeCount = before.size();
			LOGGER.finest("Branches before = " + beforeCount);
			int deleteNodeOid = 14;
			tn = TreeNode.read(c, deleteNodeOid, MAPNAME, 1);
			oid = deleteANode(deleteNodeOid);
			AugmentedTree after = new AugmentedTree(MAPNAME, 0,
					c.getCurrentTime(), 1);
			int afterCount = after.size();
			after.getNodes().size();
			LOGGER.finest("Branches after = " + afterCount);
			deleted = TreeNode.read(c, oid, MAPNAME, 1);
			assertTrue(deleted.getModified() != null);
			LOGGER.finest("Successfully marked '" + oid + "' as deleted");
		} catch (Exception ex) {
			ex.printStackTrace();
			fail("Should not get exception " + ex);
		}
	}

	/**
	 * Deletes the branch of each case, checks that it is gone from the current
	 * tree, and resets the database.
	 *
	 * @throws Exception
	 */
	@Test
	public void testMarkBranchAsDeleted() throws Exception {
		printTestMethod("markBranchAsDeleted");

		// Nodes to be deleted
		final int[] cases = { 14, 21, 2 };
		// Oids 14, 21 and 2 are deleted one per loop pass. The database is reset at the end of
		// each pass, so each case starts from the clean script.
		int[] counts = new int[3];
		int[] expectedNodes = { 4, 1, 14 };
		for (int i = 0; i < cases.length; i++) {
			TreeNode editedNode = null;
			ArrayList<MindMapNode> removedNodes;
			try {
				String theDate = c.getCurrentTime();
				Tree originalTree = new Tree(MAPNAME, 0, theDate, 1);
				originalTree.getNodes();
				editedNode = TreeNode.read(c, cases[i], MAPNAME, 1);
				// The oldest map date is used as the creation date of the MindMapNode passed to
				// markAsDeleted.
				Object[] objArray  = ConceptMap.getDatesForMap(c, MAPNAME, BRANCHID);
				String dateString = ((ComboObject)objArray[0]).getDateStr();
				removedNodes = new ArrayList<MindMapNode>();
				removedNodes.add(createMindMapNode(editedNode, c, dateString, 0, MAPNAME));
				// beginTransaction returns the connection that markAsDeleted and endTransaction
				// must use, which is why it replaces c.
				c = dbr.beginTransaction(null,MAPNAME, System.getProperty("user"));
				ConceptMap.getMapId(c, MAPNAME,1);
				dbr.markAsDeleted(c, removedNodes, MAPNAME, "", 0, 1);
				dbr.endTransaction(c, MAPNAME, "Deleted node "
						+ editedNode.getOid(), "", "", "", "Delete node, case "
						+ i);

				// A fresh connection is put into c after the transaction ends. It serves the tree
				// read below and the next loop pass.
				c = ArchiveConnection.getConnection("testBranchDelete");
				theDate = c.getCurrentTime();
				Tree currentTree = new Tree(MAPNAME, 0, theDate, 1);
				LOGGER.finest("The tree after the operation is: \n"
						+ currentTree.idData());
				List<TreeNode> currentNodes = currentTree.getNodes();
				for (int j = 0; j < currentNodes.size(); j++) {
					TreeNode tn = currentNodes.get(j);
					// The deleted node's oid must not appear anywhere in the current tree.
					if (tn.getOid() == editedNode.getOid()) {
						fail("Should not find " + tn);
					}
				}
				DataBaseReader.resetDatabase(CLEAN_DB);
			} catch (Exception ex) {
				ex.printStackTrace();
				fail("Should not throw exception " + ex);
			}
		}
	}

	/**
	 * Adds a new branch under the root node, then marks it as deleted and
	 * counts the deleted nodes.
	 *
	 * @throws Exception
	 */
	@Test
	public void testMarkNewBranchAsDeleted() throws Exception {
		printTestMethod("markNewBranchAsDeleted");

		TreeNode tn;

		try {
			final int rootOid = 1;
			final int NUM_LEAVES = 3;

			// This date is taken before the branch is added, and all three trees in this test are
			// read at it. They are only logged.
			String dateStr = c.getCurrentTime();
			Tree originalTree = new Tree(MAPNAME, 0, dateStr, 1);
			LOGGER.finest("The tree before the operation is: \n"
					+ originalTree.idData());

			// addTestBranch returns the MindMapNodes it created, and the first of them is the one
			// passed for deletion.
			List<MindMapNode> added = addTestBranch(rootOid, NUM_LEAVES, MAPNAME);

			Tree augmentedTree = new Tree(MAPNAME, 0, dateStr, 1);
			LOGGER.finest("The tree after the operation is: \n"
					+ augmentedTree.idData());

			ArrayList<MindMapNode> removedNodes = new ArrayList<>();
			removedNodes.add(added.get(0));
			// Marks the chosen node deleted for the shared VENDORID, using c directly with no
			// beginTransaction/endTransaction around the call.
			dbr.markAsDeleted(c, removedNodes, MAPNAME, "", VENDORID, 1);
			List<TreeNode> allNodes = getNodes(c, MAPNAME);
			List<TreeNode> deletedNodes = new ArrayList<>();
			for (int i = 0; i < allNodes.size(); i++) {
				tn = allNodes.get(i);
				// Counts every deleted row in the whole map, not just rows of the new branch.
				if(tn.isDeleted()) deletedNodes.add(tn);
			}

			Tree finalTree = new Tree(MAPNAME, 0, dateStr, 1);
			LOGGER.finest("The tree after the operation is: \n"
					+ finalTree.idData());
			// With NUM_LEAVES at 3, deleting the first added node must leave exactly three deleted
			// rows in the map.
			assertEquals("Deleted ",3,deletedNodes.size());
		} catch (Exception ex) {
			ex.printStackTrace();
			fail("Should not get exception " + ex);
		}
	}

	/**
	 * Test method for
	 * {@link melmeren.database.DataBaseReader#readDefaultPreferences()}.
	 */
	@Test
	public void testReadDefaultPreferences() {
		printTestMethod("readDefaultPreferences");
		// Expects default preferences to be returned, with the two values checked below.
		Properties result = dbr.readDefaultPreferences();
		assertNotNull(result);
		// standardrootnodestyle=fork
		assertEquals("fork", result.getProperty("standardrootnodestyle"));
		// lookandfeel=default
		assertEquals("default", result.getProperty("lookandfeel"));
	}

	/**
	 * Test method for
	 * {@link melmeren.database.DataBaseReader#removeLeadingZeros(java.lang.String)}.
	 */
	@Test
	public void testRemoveLeadingZeros() {
		printTestMethod("removeLeadingZeros");
		// Only the zeros in front of the first nonzero digit are dropped: "000010" becomes "10",
		// and the inner zero stays.
		String str = "000010";
		String expResult = "10";
		String result = dbr.removeLeadingZeros(str);
		assertEquals(expResult, result);
	}

	/**
	 * Test method for
	 * {@link melmeren.database.DataBaseReader#rollBack(ArchiveConnection)}.
	 */
	@Test
	public void testRollBackUsers() {
		printTestMethod("rollBack");
		ArchiveConnection result = null;
		boolean processedException = false;
		// -1 marks a count that was never read. If getRowCount threw, the final equality check
		// compares against -1.
		int startCount = -1;
		String comment, crNumber, version, release, msg;
		try {
			startCount = getRowCount(c, "users");
			result = dbr.beginTransaction(null,MAPNAME, System.getProperty("user.name"));
			assertNotNull(result);

			// persist is expected to throw inside the open transaction. If it returns, fail throws
			// an AssertionError, which the catch (Exception) below does not intercept.
			User aUser= new User("woo","woo","admin","",1,1);
			aUser.persist(result);
			fail("Should not reach this statement");
			comment = "A Comment";
			crNumber = "12";
			version = "1.2";
			release = "2.1";
			msg = "A Message";
			dbr.endTransaction(result, MAPNAME, comment, crNumber, version, release, msg);
		} catch (Exception ex) {
			try {
				msg = ex.toString();
				// Keeps only the text after the last '.', so "a.b.FooException: bad key" prints as
				// "FooException: bad key".
				int loc = msg.lastIndexOf(".");
				msg = msg.substring((loc + 1));
				System.out.println("The exception was '" + msg + "'");
				// Rolling back the open transaction must discard whatever persist wrote. Only
				// DataBaseTransactionException from rollBack is caught here.
				dbr.rollBack(result);
				processedException = true;
			} catch (DataBaseTransactionException e) {
				fail("Should not fail during rollback " + ex);
			}
		}
		// True only if the exception path ran and rollBack completed.
		assertTrue("Should have processed the exception", processedException);
		System.out.println("The processedException flag is "
				+ processedException);
		try {
			// The row count is read on a separate connection, opened and closed under the same
			// name, after the rollback.
			c = ArchiveConnection.getConnection("users");
			int endCount = getRowCount(c, "users");
			c.close("users");
			// An unchanged users count shows the rollback removed the insert.
			assertEquals("Should be the same ", startCount, endCount);
		} catch (Exception e) {
			fail("Should not fail getting count");
		}
		System.out.println("\tFinished with testRollBack");
	}

	/**
	 * Tests that there are the required tables.
	 *
	 * @throws Exception as required by JUNIT
	 */
	@Test
	public void testShowTables() throws Exception {
		printTestMethod("showTables");
		int expectedTables = 16; // default expects mm_test_tele_icu
		// A database URL ending in "mm_woo" selects the smaller expected table count.
		if (DataBaseReader.url.endsWith("mm_woo")) {
			expectedTables = 8;
		}
		// This local connection hides the shared field c. It is closed under the same name it was
		// opened with.
		ArchiveConnection c = ArchiveConnection.getConnection("showTables");
		ResultSet result = DataBaseReader.showTables(c);
		int actual = 0;
		// Counts the rows of the table listing, one per table.
		while (result.next()) {
			actual++;
		}
		c.close("showTables");
		assertEquals(expectedTables, actual);
	}

	/**
	 * Test method for
	 * {@link melmeren.database.DataBaseReader#beginTransaction}.
	 */
	@Test
	public void testSuccessfulTransaction() {
		printTestMethod("beginTransaction");
		try {
			// A transaction is opened and closed with comment, change-request number, version,
			// release and message. The test passes if neither step throws.
			ArchiveConnection result = dbr.beginTransaction(null,MAPNAME, System.getProperty("user.name"));
			assertNotNull(result);
			String comment = "A Comment";
			String crNumber = "12";
			String version = "1.2";
			String release = "2.1";
			String msg = "A Message";
			dbr.endTransaction(result, MAPNAME, comment, crNumber, version, release, msg);
		} catch (Exception ex) {
			fail("Should not fail with exception " + ex);
		}
	}

	/**
	 * Edits a node twice.
	 *
	 * @throws Exception
	 *             as required by JUNIT
	 */
	@Test
	public void testUpdateEditedNodes() throws Exception {

		printTestMethod("updateEditedNodes");

		// Oid 14 is edited twice, first to "Edited Once" and then to "Edited Twice", through the
		// base helper.
		int node = 14;
		String newLabelOne = "Edited Once";
		String newLabelTwo = "Edited Twice";
		try {
			editOriginalNodeTwice(node, newLabelOne, newLabelTwo, MAPNAME);
		} catch (Exception ex) {
			ex.printStackTrace();
			fail("Should not throw exception " + ex);
		}
	}

	/**
	 * Edits a grandparent node and approves the edit.
	 *
	 * @throws Exception
	 *             as required by JUNIT
	 */
	@Test
	public void testUpdateEditedGrandparentNodeAndApprove() throws Exception {

		printTestMethod("updateEditedGrandparentNodeAndApprove");

		// Editing grandparent oid 2 must leave 14 unapproved nodes, and approving it must leave
		// none.
		updateEditedNodesAndApprove(2, 0, 14);
	}

	/**
	 * Edits a leaf node and approves it.
	 *
	 * @throws Exception
	 *             as required by JUNIT
	 */
	@Test
	public void testUpdateEditedLeafNodeAndApprove() throws Exception {

		printTestMethod("updateEditedLeafNodeAndApprove");
		// Editing leaf 21 must leave one unapproved node, and approving it must leave none.
		updateEditedNodesAndApprove(21, 0, 1);
	}

	/**
	 * Edits a grandparent node and rejects the edit.
	 *
	 * @throws Exception
	 *             as required by JUNIT
	 */
	@Test
	public void testUpdateEditedNodesAndRejectGrandparent() throws Exception {

		printTestMethod("updateEditedNodesAndRejectGrandparent");

		// Same counts as the grandparent approve case, 14 before and 0 after, but the edit is
		// rejected.
		testUpdateEditedNodesAndReject(2, 0, 14);
	}

	/**
	 * Edits a leaf node and rejects the edit.
	 *
	 * @throws Exception
	 *             as required by JUNIT
	 */
	@Test
	public void testUpdateEditedNodesAndRejectLeaf() throws Exception {

		printTestMethod("updateEditedNodesAndRejectLeaf");

		// Leaf 21: one unapproved node before rejecting and none after.
		testUpdateEditedNodesAndReject(21, 0, 1);
	}

	/**
	 * Edits a parent node and rejects the edit.
	 *
	 * @throws Exception
	 *             as required by JUNIT
	 */
	@Test
	public void testUpdateEditedNodesAndRejectParent() throws Exception {

		printTestMethod("updateEditedNodesAndRejectParent");

		// Parent 14: four unapproved nodes before rejecting and none after.
		testUpdateEditedNodesAndReject(14, 0, 4);
	}

	/**
	 * Edits a parent node and approves the edit.
	 */
	@Test
	public void testUpdateEditedParentNodeAndApprove() throws Exception {

		printTestMethod("updateEditedParentNodeAndApprove");

		// Parent 14: four unapproved nodes before approving and none after.
		updateEditedNodesAndApprove(14, 0, 4);
	}

	/**
	 * Test method for
	 * {@link melmeren.database.DataBaseReader#updateMapParms}.
	 */
	@Test
	public void testUpdateMapParms() throws Exception {
		printTestMethod("updateMapParms");
		String mapArea = "IC";
		String mapAbbrev = "TE";
		int rows = reportRows("Initial map Rows", "maps");
		// Updating the map's area and abbreviation must change the row in place: the maps row
		// count stays the same.
		dbr.updateMapParms(c, MAPNAME, mapArea, mapAbbrev);
		int afterRows = reportRows("After updating map parms", "maps");
		assertEquals(rows, afterRows);
	}
	@Test
	public void testUpdateNextValueForMap() {
		printTestMethod("updateNextValueForMap");
		try {
			String nextId = "nextMajorId";
			int value = ConceptMap.getNextValueForMap(c, MAPNAME, nextId, 1);
			int expResult = value + 1;

			// The update must return the incremented value. If the read gives 2, the update must
			// return 3.
			int result = ConceptMap.updateNextValueForMap(c, MAPNAME, nextId, 1);
			assertEquals(expResult, result);
		} catch (Exception ex) {
			ex.printStackTrace();
			fail("Should not throw exception " + ex);
		}
	}

	/**
	 * Test method for
	 * {@link melmeren.database.DataBaseReader#updateUserAccess}.
	 */
	@Test
	public void testUpdateUserAccess() throws Exception {
		printTestMethod("updateUserAccess");

		String userId = System.getProperty("user.name");
		// Objects.equals treats a null earlier login time as different from any non-null new one,
		// so a first-ever login also passes.
		String lastTime = DataBaseReader.getLastLoginTime(userId);
		dbr.updateUserAccess(c, userId);
		String thisTime = DataBaseReader.getLastLoginTime(userId);
		assertTrue(!Objects.equals(lastTime, thisTime));
	}

	/**
	 * Test method for
	 * {@link melmeren.database.DataBaseReader#updateUserAccess} with the
	 * viewer role.
	 */
	@Test
	public void testUpdateViewAccess() throws Exception {
		printTestMethod("updateViewAccess");

		String userId = System.getProperty("user.name");
		// enteredUserRole is static, so "viewer" remains set for any later test run in the same
		// JVM.
		DataBaseReader.enteredUserRole = "viewer";
		String lastTime = DataBaseReader.getLastLoginTime(userId);
		dbr.updateUserAccess(c, userId);
		String thisTime = DataBaseReader.getLastLoginTime(userId);
		assertTrue(!Objects.equals(lastTime, thisTime));
	}
	/////////////////////////////////////////////////////////////////////////
	//Helper methods
	/////////////////////////////////////////////////////////////////////////

	/**
	 * Starting with a tree, get nodes, convert to a mind map, cut the branch
	 * with oid 14 and paste it under the node with oid 3, update the ids, and
	 * return the mindmap structure
	 *
	 * @return the new structure
	 */
	protected MajorMinorOrderedMap prepareCutAndPastedMindMap() {
		MindMapNode nodeToCut;
		MajorMinorOrderedMap result = null;
		try {
			// One date is used for both reading the nodes and converting them, so the mind map
			// matches a single snapshot of the tree.
			String currentDate = c.getCurrentTime();

			MajorMinorOrderedMap mm = convertToMindMapNodes(
					MajorMinorOrderedMap.getNodes(MAPNAME,BRANCHID,currentDate,0,1),
					BRANCHID, currentDate);
			// These checks confirm the conversion linked child nodes to their parents before any
			// cut is attempted.
			assertNotNull("root should not be null", mm.getRoot());
			assertNotNull("roots child should have root as parent", mm.getRoot()
					.getChildAt(0).getParent());
			assertNotNull("roots, grandchild should have a parent", mm.getRoot()
					.getChildAt(0).getChildAt(0).getParent());
			nodeToCut = mm.locateNodeWithOid(14);
			assertNotNull("nodeToCut should not be null ", nodeToCut);
			assertNotNull("nodeToCut's parent should not be null", nodeToCut
					.getParentNode());
			assertNotNull("nodeToCuts's parent should have oid attribute",
					nodeToCut.getParentNode().getAttribute("oid"));
			// The node text and its old parent's generic id are kept only for the log lines after
			// the paste.
			String nodeToCutStr = nodeToCut.toString();
			nodeToCut.getParentNode().getAttribute("parentOid");
			nodeToCut.getAttribute("genericId");
			String originalNodeParentGenericId = nodeToCut
					.getParentNode().getAttribute("genericId");
			boolean cut = true;
			// Passing true cuts the branch out of mm, so oid 14 must no longer be found until the
			// branch is added again.
			MindMapNode aBranch = mm.getBranch(14, cut);
			MindMapNode theMissingNode = mm.locateNodeWithOid(14);
			assertNull("We should not find theMissingNode", theMissingNode);
			// The branch is attached under oid 3, and the node's parentOid attribute must then
			// read "3".
			mm.addChildToNode(3, aBranch);
			nodeToCut = mm.locateNodeWithOid(14);
			assertNotNull("We should now find the node", nodeToCut);
			assertEquals("parentOid should be equal", "3", nodeToCut
					.getAttribute("parentOid"));
			MindMapNode parentNode = nodeToCut.getParentNode();
			List<MindMapNode> children = parentNode.getChildren();
			LOGGER.finest("\n* * * * * * Children of " + parentNode);
			for (int i = 0; i < children.size(); i++) {
				LOGGER.finest("\t" + i + ") " + children.get(i));
			}
			int numberOfChildren = parentNode.getChildCount();
			MindMapNode lastChild = (MindMapNode) parentNode.getChildren().get(
					numberOfChildren - 1);
			// The pasted branch must be added as the last child of its new parent.
			assertEquals("lastChild should be root of newly added branch",
					nodeToCut.getAttribute("oid"), lastChild.getAttribute("oid"));
			// updateIds renumbers ids after the move. The node keeps oid 14 and its child count.
			result = dbr.updateIds(mm, MAPNAME);
			MindMapNode afterUpdateIdNode = result.locateNodeWithOid(14);
			assertNotNull("We should still find the node", afterUpdateIdNode);
			List<MindMapNode> originalChildren = nodeToCut.getChildren();
			List<MindMapNode> newChildren = afterUpdateIdNode.getChildren();
			assertEquals("Should have same number of children",
					originalChildren.size(), newChildren.size());
			LOGGER.finest("originalNodeParentGenericId: \t"
					+ originalNodeParentGenericId);
			LOGGER.finest("nodeToCutStr: \t" + nodeToCutStr);
			LOGGER.finest("afterUpdateIdNode: \t" + afterUpdateIdNode);
			// After renumbering, the moved node's generic id must be "IC.TE.010103".
			assertEquals("IC.TE.010103", afterUpdateIdNode
					.getAttribute("genericId"));
			for (int i = 0; i < newChildren.size(); i++) {
				MindMapNode child = newChildren.get(i);
				final int levelId = i + 1;
				// Each child's generic id must be the moved node's id followed by fmtLevel of its
				// 1-based position.
				assertEquals("IC.TE.010103"
						+ DataBaseReader.fmtLevel("" + levelId), child
						.getAttribute("genericId"));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			fail("Should not throw Exception " + ex);
		}
		return result;
	}

	/**
	 * Deletes an existing node.
	 *
	 * @param selectedNode
	 *            The node in the active map to delete
	 * @return the oid of the deleted node
	 *
	 * @throws Exception
	 * @throws SQLException
	 * @throws DataBaseTransactionException
	 */
	private int deleteANode(int selectedNode) throws Exception, SQLException,
	DataBaseTransactionException {
		// The node is read from the database and wrapped as a MindMapNode with its own creation
		// date string and vendor 0.
		TreeNode nodeToDelete = TreeNode.read(c, selectedNode, MAPNAME, 1);
		int oid = nodeToDelete.getOid();
		ArrayList<MindMapNode> removedNodes = new ArrayList<>();
		removedNodes.add(createMindMapNode(nodeToDelete, c, nodeToDelete.getCreatedStr(), 0, MAPNAME));
		// The transaction's connection replaces c, and markAsDeleted and endTransaction must use
		// that connection.
		c = dbr.beginTransaction(null,MAPNAME, DataBaseReader.enteredUserId);
		// The deletion uses the shared VENDORID, while the wrapper above was built with vendor 0.
		dbr.markAsDeleted(c, removedNodes, MAPNAME, "", VENDORID, 1);

		dbr.endTransaction(c, MAPNAME, "Deleted Node", "", "", "", "Log Message");
		return oid;
	}

	/**
	 * @param cases
	 * @param i
	 * @throws Exception
	 */
	private void editANode(final int[] cases, int i) throws Exception {
		final int oid = cases[i];
		final String newLabel = "NEW_LABEL";
		TreeNode tn;
		try {
			int originalNumber = getRowCount(c, "nodes");
			Tree originalTree = new AugmentedTree(MAPNAME, 0,
					c.getCurrentTime(), 1);
			int originalSize = originalTree.size();

			// An edit by vendor 0 adds one row and returns the id of the edited node.
			String editedId = editALeafNode(oid, 0, newLabel);
			assertEquals("After edit, should have one more rows",
					originalNumber + 1, getRowCount(c, "nodes"));

			Tree editedVATree = new AugmentedTree(MAPNAME, 0,
					c.getCurrentTime(), 1);
			LOGGER.finer("VA Tree after editing node is: \n"
					+ editedVATree.idData());
			// Editing does not change how many branches the VA tree has.
			assertEquals(originalSize, editedVATree.size());

			List<TreeNode> allNodes = getNodes(c, MAPNAME);
			int countOfIds = 0;
			Iterator<TreeNode> it = allNodes.iterator();
			while (it.hasNext()) {
				tn = it.next();
				// The original row with the edited id must now have a modified date.
				if (tn.getId().equals(editedId) && !tn.getStatus().equals("E")) {
					assertNotNull(tn.getModified());
					countOfIds++;
				}
				// The 'E' row must carry the edited id and no modified date. This differs from a
				// 'D' row, which has one.
				if (tn.getStatus().equals("E")) {
					assertEquals(tn.getId(), editedId);
					assertNull(tn.getModified());
					countOfIds++;
				}
			}
			// One original row plus one 'E' row is expected for the edited id.
			assertEquals("number of Ids should be 2", countOfIds, 2);
		} catch (Exception ex) {
			ex.printStackTrace();
			fail("Should not fail with exception " + ex);
		}
	}

	/**
	 * @param oid
	 *            the vendors node to edit and approve
	 * @param vendorId
	 *            the vendor in question
	 * @throws Exception
	 * @throws DataBaseTransactionException
	 * @throws SQLException
	 */
	private void editApproveAVendorNode(final int oid, final int vendorId)
			throws Exception, DataBaseTransactionException, SQLException {
		int originalNumber = getRowCount(c, "nodes");
		// The vendor edit alone adds two rows, which editAVendorLeafNode checks.
		editAVendorLeafNode(oid, vendorId);

		String dateString;
		AugmentedTree editedTree;
		List<TreeNode> unapprovedList;
		TreeNode unapproved;
		ReviewObject ro;
		dateString = c.getCurrentTime();
		// Unapproved nodes are taken from the vendor's tree, since the edit belongs to that
		// vendor.
		editedTree = new AugmentedTree(MAPNAME, vendorId, dateString, 1);
		unapprovedList = editedTree.getUnapprovedNodes();
		unapproved = findUnapprovedNode(oid, unapprovedList);
		// true marks the review as an approval. The reject helper passes false.
		ro = new ReviewObject(unapproved.getGenericId(), true, "", unapproved);
		c = dbr.beginTransaction(null,MAPNAME, DataBaseReader.enteredUserId);
		ReviewAction ra = new ReviewAction(null);
		List<ReviewObject> altered = new ArrayList<>();
		altered.add(ro);
		String theDate = c.getCurrentTime();
		int mapId = ConceptMap.getMapId(c, MAPNAME,1);
		// Applies the review inside the transaction opened above, for the vendor and map id read
		// on that connection.
		ra.updateAlteredItems(c, MAPNAME, vendorId, mapId, altered, theDate);
		dbr.endTransaction(c, MAPNAME, "Approve edited branch", "", "", "", "Edited");
		// Two rows from the vendor edit plus one from the approval make three.
		assertEquals("After approval, should have three more rows",
				originalNumber + 3, getRowCount(c, "nodes"));
	}

	/**
	 * Edit an existing leaf node.
	 *
	 * @param oid
	 *            The node to edit
	 * @param vendorId
	 *            the vendor(or other node) doing the editing
	 */
	private void editAVendorLeafNode(final int oid, final int vendorId) {
		final String newLabel = "NEW_LABEL";
		try {
			int originalNumber = getRowCount(c, "nodes");
			Tree originalTree = new AugmentedTree(MAPNAME, 0,
					c.getCurrentTime(), 1);
			int originalSize = originalTree.size();

			editALeafNode(oid, vendorId, newLabel);
			// A vendor edit adds two rows, while an edit by vendor 0 in editANode adds one.
			assertEquals("After edit, should have two more rows",
					originalNumber + 2, getRowCount(c, "nodes"));

			Tree editedVATree = new AugmentedTree(MAPNAME, 0,
					c.getCurrentTime(), 1);
			LOGGER.finer("VA Tree after editing node is: \n"
					+ editedVATree.idData());
			assertEquals(originalSize, editedVATree.size());
			Iterator<TreeNode> it = editedVATree
					.getNodes().iterator();
			TreeNode tn;
			boolean hasNode = false;
			while (it.hasNext()) {
				tn = it.next();
				// Searching the VA tree for the new label checks that the vendor's edit does not
				// leak into the VA view.
				if (newLabel.equals(tn.getLabel())) {
					hasNode = true;
					break; // No need to keep reading
				}
			}
			assertTrue("VA Tree should not have edited node", !hasNode);

			Tree tree = new AugmentedTree(MAPNAME, vendorId,
					c.getCurrentTime(), 1);
			LOGGER.finest("Vendor Tree after editing node is: \n"
					+ tree.idData());
			assertEquals("Vendor tree should have same number of branches",
					originalSize, tree.size());
			it = tree.getNodes().iterator();
			hasNode = false;
			while (it.hasNext()) {
				tn = it.next();
				// The edited node in the vendor tree must have the new label and no modified date,
				// meaning it is the current version.
				if (newLabel.equals(tn.getLabel()) && tn.getModified() == null) {
					hasNode = true;
					break; // No need to keep reading
				}
			}
			assertTrue("Vendor Tree should have edited node", hasNode);
		} catch (Exception ex) {
			ex.printStackTrace();
			fail("Should not fail with exception " + ex);
		}
	}

	/**
	 * Print the selectedParent and children, for debugging
	 *
	 * @param string
	 * @param selectedParent
	 * @param children
	 */
	private void printChildren(final String string,
			final TreeNode selectedParent, List<TreeNode> children) {
		// Writes to standard output rather than LOGGER, numbering the children from 0.
		System.out.println(string);
		System.out.println("\tNode is: " + selectedParent);
		System.out.println("\t\tChildren are: ");
		for (int i = 0; i < children.size(); i++) {
			System.out.println(i + ") " + children.get(i));
		}
	}

	/**
	 * Deletes an existing parent node.
	 *
	 * @param oid
	 *            The node to delete
	 * @param deletedIds
	 *            The ids to check
	 */
	private void testDeleteANode(int oid, final String[] deletedIds) {
		TreeNode tn;
		// Two copies of the expected ids are made: one for original rows and one for 'D' rows,
		// each removed from as it is matched.
		Set<String> oldDeletedIdsSet = new HashSet<>();
		Set<String> newDeletedIdsSet = new HashSet<>();
		for (int i = 0; i < deletedIds.length; i++) {
			oldDeletedIdsSet.add(deletedIds[i]);
			newDeletedIdsSet.add(deletedIds[i]);
		}
		try {
			int startCount = getRowCount(c, "nodes");
			// Delete the node, counting the rows in nodes before and after
			deleteALeafNode(oid, 0);
			int endCount = getRowCount(c, "nodes");
			Tree tree = new Tree(MAPNAME, 0, c.getCurrentTime(), 1);
			LOGGER.finest("Tree after deleting node is: \n" + tree.idData());
			// Each affected id adds one 'D' row. For parent oid 9 with five ids, endCount must be
			// five above startCount.
			assertEquals(startCount + deletedIds.length, endCount);
			List<TreeNode> allNodes = getNodes(c, MAPNAME);
			int countOfIds = 0;
			Iterator<TreeNode> it = allNodes.iterator();
			while (it.hasNext()) {
				tn = it.next();
				if (oldDeletedIdsSet.contains(tn.getId())
						&& !tn.getStatus().equals("D")) {
					// Original entries of the deleted ids should have a
					// modified date
					assertNotNull(tn.getModified());
					// Removing the id means a second non-'D' row with the same id is not counted
					// again, so each id adds at most one original.
					oldDeletedIdsSet.remove(tn.getId());
					countOfIds++;
				}
				// Every 'D' row in the map is counted, whether or not its id is in the list.
				if (tn.getStatus().equals("D")) {
					// Entries for deleted nodes
					assertNotNull(tn.getModified());
					newDeletedIdsSet.remove(tn.getId());
					countOfIds++;
				}
			}
			// n originals plus n deletion rows. Five ids give 10.
			assertEquals("number of Ids should be " + (2 * deletedIds.length),
					2 * deletedIds.length, countOfIds);
		} catch (Exception ex) {
			ex.printStackTrace();
			fail("Should not fail with exception " + ex);
		}

	}

	/**
	 *
	 * @param c
	 *            the ArchiveConnection
	 * @param majorMinor
	 *            "Major" or "Minor", to pick major or minor increment
	 * @param typeName
	 *            the basis for the next Id
	 * @return the id after checking the increment
	 */
	private int testGettingNextId(ArchiveConnection c, String majorMinor,
			String typeName, String mapName) {

		// Builds the column key from its parts. For example, "Major" and "Node" give
		// "nextMajorNodeId".
		return ConceptMap.getNextValueForMap(c, mapName,
				("next" + majorMinor + typeName + "Id"), 1);
	}

	/**
	 *
	 * @param c
	 *            the ArchiveConnection
	 * @param majorMinor
	 *            "Major" or "Minor", to pick major or minor increment
	 * @param typeName
	 *            the basis for the next Id
	 * @return the updated id
	 */
	private int testSettingNextId(ArchiveConnection c, String majorMinor,
			String typeName, String mapName) {

		// Same key construction as testGettingNextId, but the value is incremented and the new
		// value is returned.
		return ConceptMap.updateNextValueForMap(c, mapName, ("next"
				+ majorMinor + typeName + "Id"), 1);
	}

	/**
	 * Edits a node, rejects the edit and compares the resulting tree with the
	 * original one.
	 *
	 * @param node
	 *            node to edit
	 * @param result
	 *            expected number of unapproved nodes after rejecting
	 * @param before
	 *            expected number of unapproved nodes before rejecting
	 */
	private void testUpdateEditedNodesAndReject(int node, int result, int before) {

		TreeNode tn;
		try {
			String theDate = c.getCurrentTime();
			// The original tree is read before the edit so the tree after rejection can be
			// compared with it node by node.
			Tree originalTree = new Tree(MAPNAME, 0, theDate, 1);
			LOGGER.finest("Before editing(branches = " + originalTree.size()
					+ ")\n" + originalTree.idData());
			List<TreeNode> originalNodes = originalTree.getNodes();
			editOriginalNode(node, "Edited", MAPNAME);
			Object[] objArray  = ConceptMap.getDatesForMap(c, MAPNAME, BRANCHID);
			// Element 1 of the map's dates is the date the log refers to as the first edit. The
			// tree at that date holds the unapproved nodes.
			String dateString = ((ComboObject)objArray[1]).getDateStr();
			LOGGER.finest("dateRequested for first edit " + dateString);

			AugmentedTree editedTree = new AugmentedTree(MAPNAME, 0, dateString,
					1);

			assertNotNull("Should have branches", editedTree.getBranches());
			LOGGER.finest("Before approving(branches = " + editedTree.size()
					+ ")\n" + editedTree.idData());
			List<TreeNode> unapprovedNodes = editedTree.getUnapprovedNodes();
			assertEquals("expect " + before + " in node " + node, before,
					unapprovedNodes.size());
			TreeNode unapproved = findUnapprovedNode(node, unapprovedNodes);

			// false records a rejection of the edited node's generic id.
			ReviewObject ro = new ReviewObject(unapproved.getGenericId(),
					false, "", unapproved);
			c = dbr.beginTransaction(null,MAPNAME, System.getProperty("user"));
			ReviewAction ra = new ReviewAction(null);
			List<ReviewObject> altered = new ArrayList<>();
			altered.add(ro);
			theDate = c.getCurrentTime();
			int mapId = ConceptMap.getMapId(c, MAPNAME,1);
			ra.updateAlteredItems(c, MAPNAME, 0, mapId, altered, theDate);
			dbr.endTransaction(c, MAPNAME, "Reject edited branch", "", "", "", "Edited node " + node);
			theDate = c.getCurrentTime();
			// The tree is read again at the current time, so the count reflects the rejection.
			editedTree = new AugmentedTree(MAPNAME, 0, theDate, 1);
			unapprovedNodes = editedTree.getUnapprovedNodes();
			assertEquals("expect " + result + " in node " + node, result,
					unapprovedNodes.size());
			unapproved = findUnapprovedNode(node, unapprovedNodes);

			ro = unapproved == null ? null : new ReviewObject(unapproved.getGenericId(), false, "",
					unapproved);
			assertEquals("expect " + result, result, unapprovedNodes.size());
			theDate = c.getCurrentTime();
			Tree currentTree = new Tree(MAPNAME, 0, theDate, 1);
			LOGGER.finest("The tree after the operation is: \n"
					+ currentTree.idData());
			List<TreeNode> currentNodes = currentTree.getNodes();
			// Walks the current nodes by position and expects the same generic ids in the same
			// order as before the edit. A longer current list throws on get(j) and ends in fail.
			for (int j = 0; j < currentNodes.size(); j++) {
				tn = currentNodes.get(j);
				TreeNode original = originalNodes.get(j);

				assertEquals("Every node in node " + node + " should match",
						original.getGenericId(), tn.getGenericId());
			}
			// Rejection must also restore the original branch count.
			assertEquals("Number of branches should be equal", originalTree
					.getBranches().size(), currentTree.getBranches().size());
		} catch (Exception ex) {
			ex.printStackTrace();
			fail("Should not throw exception " + ex);
		}
	}

	/**
	 * Edits a node, reviews the edit and checks the unapproved node counts and
	 * the approval of the edited node.
	 *
	 * @param nodeToTest
	 *            The ID of the node to edit and approve
	 * @param result
	 *            the number of unapproved nodes after approving
	 * @param before
	 *            the number of unapproved nodes before approving
	 */
	private void updateEditedNodesAndApprove(int nodeToTest, int result,
			int before) {

		TreeNode tn;
		TreeNode editedNode = null;
		try {
			// editOriginalNode returns the edited row, whose oid is read back after the approval.
			editedNode = editOriginalNode(nodeToTest, "Edited", MAPNAME);
			Object[] objArray  = ConceptMap.getDatesForMap(c, MAPNAME, BRANCHID);
			// Element 1 of the dates array is the first edit's date, the same choice the reject
			// helper makes.
			String dateString = ((ComboObject)objArray[1]).getDateStr();
			LOGGER.finer("dateRequested for first edit " + dateString);

			AugmentedTree editedTree = new AugmentedTree(MAPNAME, 0, dateString,
					1);
			assertNotNull("Should have branches", editedTree.getBranches());
			LOGGER.finer("Before approving(branches = " + editedTree.size()
					+ ")\n" + editedTree.idData());
			List<TreeNode> unapprovedList = editedTree.getUnapprovedNodes();
			assertEquals("expect " + before, before, unapprovedList.size());
			List<TreeNode> unapprovedNodes = editedTree.getUnapprovedNodes();
			assertEquals("expect " + before + " in node " + nodeToTest, before,
					unapprovedNodes.size());
			TreeNode unapproved = findUnapprovedNode(nodeToTest, unapprovedNodes);

			// true approves the edited node's generic id through ReviewAction inside a
			// transaction.
			ReviewObject ro = new ReviewObject(unapproved.getGenericId(),
					true, "", unapproved);
			c = dbr.beginTransaction(null,MAPNAME, System.getProperty("user.name"));
			ReviewAction ra = new ReviewAction(null);
			List<ReviewObject> altered = new ArrayList<>();
			altered.add(ro);
			String theDate = c.getCurrentTime();
			int mapId = ConceptMap.getMapId(c, MAPNAME,1);
			ra.updateAlteredItems(c, MAPNAME, 0, mapId, altered, theDate);

			dbr.endTransaction(c, MAPNAME, "Approve edited branch", "", "", "", "Edited node " + nodeToTest);
			theDate = c.getCurrentTime();
			editedTree = new AugmentedTree(MAPNAME, 0, theDate, 1);
			assertNotNull("Should have branches\n"+editedTree.getBranches(),
					editedTree.getBranches());
			LOGGER.finer("After approving \n" + editedTree.idData());
			unapprovedNodes = editedTree.getUnapprovedNodes();

			assertEquals("expect " + result, result, unapprovedNodes.size());
			// Reads the row again by oid so the check sees the approval as stored, not the object
			// held before the review.
			editedNode = TreeNode.read(c, editedNode.getOid(), MAPNAME, 1);
			assertTrue("Should be Approved", editedNode.isApproved());
			theDate = c.getCurrentTime();
			Tree currentTree = new Tree(MAPNAME, 0, theDate, 1);
			LOGGER.finer("The tree after the operation is: \n"
					+ currentTree.idData());
			List<TreeNode> currentNodes = currentTree.getNodes();
			Iterator<TreeNode> it = currentNodes.iterator();
			while (it.hasNext()) {
				tn = it.next();
				// After approval, no node in the current tree may carry the oid that was passed
				// in.
				assertTrue("No node in currentMap should have oid of "
						+ nodeToTest, nodeToTest != tn.getOid());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			fail("Should not throw exception " + ex);
		}
	}
}
