/*
 * Runs JUnit checks of the concept-map database through the tree views built from it, using the
 * connection c, reader dbr and map constants supplied by DataBaseTestBase. The tests cover editing
 * then approving a node, marking nodes deleted, reading unapproved concepts at an earlier date,
 * XML output and the shape of the fixture tree. Every write is wrapped in dbr.beginTransaction and
 * dbr.endTransaction, and the transaction's time is what later reads ask for. The looping tests
 * call DataBaseReader.resetDatabase(CLEAN_DB) after each case so that one case's edits never leak
 * into the next.
 */
package melmeren.database;

import melmeren.database.action.ReviewAction;
import melmeren.modes.MindMapNode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Holds test cases that rely on the inherited fixture, so c, dbr, MAPNAME, BRANCHID, VENDORID and
 * LOGGER must already be set up by the base class before any test runs.
 */
public class TreeTest extends DataBaseTestBase {

    /**
     * Passed to ConceptMap.getMapId to pick the map within this project.
     */
    int projectId = 1;

    public TreeTest(String testName) {
        super(testName);
    }

    @BeforeClass
    public static void setUpBeforeClass() throws Exception {
    }

    @AfterClass
    public static void tearDownAfterClass() throws Exception {
    }

    @Test
    public void testEditApproveRollback() throws Exception {
        System.out.println("testEditApproveRollback");

        // Oids of original nodes to edit, one per pass of the loop.
        int[] cases = {14, 21, 2};
        // Runs parallel to cases and holds the expected unapproved-node count after editing that
        // oid. For example, editing oid 14 expects 4 and editing oid 2 expects 14.
        int[] numberUnapprovedBranches = {4, 1, 14};

        for (int i = 0; i < cases.length; i++) {

            try {
                // Pauses one second so consecutive transactions get distinct timestamps.
                Thread.sleep(1000L);

                // check out and edit a node
                TreeNode editedNode =
                        editOriginalNode(cases[i], "Edited", MAPNAME);
                String editedId = editedNode.getId();


                // Get the most recent date for this map

                Object[] objArray = ConceptMap.getDatesForMap(c, MAPNAME, BRANCHID);
                // The last entry in the date list is read as the date of the edit just made, so
                // the tree below sees that edit.
                String dateString = ((ComboObject) objArray[objArray.length - 1]).getDateStr();
                LOGGER.fine("Date Requested for edit " + dateString);


                AugmentedTree augmentedTree = new AugmentedTree(MAPNAME, 0, dateString, 1);
                List<TreeNode> unapprovedList =
                        augmentedTree.getUnapprovedNodes();
                assertFalse("Expect at least one unapproved node.", unapprovedList.isEmpty());
                // An edit writes a new row, so the unapproved copy must have a new oid but keep
                // the node's id.
                assertFalse("Expected unapproved node to have different Oid ", cases[i] == unapprovedList.get(0).getOid());
                assertEquals("Expected unapproved node to have same Id", editedId, unapprovedList.get(0).getId());

                List<TreeNode> unapprovedNodes =
                        augmentedTree.getUnapprovedNodes();
                assertEquals("Check number of unapproved Nodes", numberUnapprovedBranches[i], unapprovedNodes.size());


                Thread.sleep(1000L);

                // Wraps the edited node for updateAlteredItems. The transaction log labels this
                // step as approval of the edited branch.
                ReviewObject ro = new ReviewObject(editedNode.getGenericId(), true, "", editedNode);
                // begin transaction
                c = dbr.beginTransaction(null,
                        MAPNAME,
                        System.getProperty("user.name"));

                List<ReviewObject> altered = new ArrayList<ReviewObject>();
                altered.add(ro);
                ReviewAction ra = new ReviewAction(null);

                // Takes the time from the open transaction so the update is stamped with it.
                String theDate = c.getCurrentTime();

                // get the map id
                int mapId = ConceptMap.getMapId(c, MAPNAME, projectId);

                ra.updateAlteredItems(c, MAPNAME, 0, mapId, altered, theDate);
                // end the transaction

                dbr.endTransaction(c, MAPNAME, "Approve edited branch", "", "", "", "Edited case " + i);


                // Open a second transaction, looking up the date before the latest one
                Thread.sleep(1000L);
                c = dbr.beginTransaction(null,
                        MAPNAME,
                        System.getProperty("user.name"));

                objArray = ConceptMap.getDatesForMap(c, MAPNAME, BRANCHID);
                // Uses the second-to-last entry, which is the date just before the approval.
                dateString = ((ComboObject) objArray[objArray.length - 2]).getDateStr();
                LOGGER.fine("Date Requested for rollback " + dateString);

                dbr.endTransaction(c, MAPNAME, "Rolled back approved edit", "", "", "", "msg");


                // Check that the edited node is approved and the original oid is gone from the current tree
                theDate = c.getCurrentTime();
                // Rebuilds the tree at the present time so that it reflects the approval.
                augmentedTree = new AugmentedTree(MAPNAME, 0, theDate, 1);
                assertNotNull("Should have branches", augmentedTree.getBranches());
                LOGGER.finest("After approving \n" + augmentedTree.idData());
                unapprovedNodes = augmentedTree.getUnapprovedNodes();
                // Re-reads the edited node by its own oid so the check sees the stored approval
                // state rather than the in-memory object.
                editedNode = TreeNode.read(c, editedNode.getOid(), MAPNAME, 1);
                assertTrue("Should be Approved", editedNode.isApproved());


                theDate = c.getCurrentTime();
                Tree currentTree = new Tree(MAPNAME, 0, theDate, 1);
                LOGGER.finer("The tree after the operation is: \n" + currentTree.idData());
                List<TreeNode> currentNodes = currentTree.getNodes();

                // Once the edit is approved it supersedes the original, so the original oid must
                // be absent from every node of the current tree.
                Iterator<TreeNode> it = currentNodes.iterator();
                while (it.hasNext()) {
                    TreeNode tn = it.next();

                    assertTrue("No node in currentMap should have oid of " + cases[i], cases[i] != (tn.getOid()));
                }

                // reset the database for the next go around
                DataBaseReader.resetDatabase(CLEAN_DB);
            } catch (Exception ex) {
                ex.printStackTrace();
                // Any exception in one case fails the whole test, and the remaining cases do not
                // run.
                fail("Should not throw exception " + ex);
            }
        }
    }
    

    /**
     * Deletes each listed oid in its own transaction, then checks that deletion stamped the row.
     */
    public void testGetDeletedBranches() {
        System.out.println("getDeletedBranches");
        int vendorId = 0;
        int[] cases = {14, 21, 2};

        try {
            String dateStr = c.getCurrentTime();
            ConceptMap.getMapId(c, MAPNAME, projectId);
            Tree tree = new Tree(MAPNAME, vendorId, dateStr, 1);
            tree.getBranches().size();

            // Now delete some nodes by OID and verify them

            for (int i = 0; i < cases.length; i++) {
                int deleteNodeOid = cases[i];
                TreeNode test = TreeNode.read(c, deleteNodeOid, MAPNAME, 1);
                int oid = test.getOid();
                // Skips nodes already marked deleted so that no second delete transaction is
                // opened for them.
                if (test != null && !test.isDeleted()) {
                    List<MindMapNode> removedNodes = new ArrayList<MindMapNode>();
                    c = dbr.beginTransaction(null,
                            MAPNAME,
                            System.getProperty("user.name"));
                    // markAsDeleted takes MindMapNode objects, so the stored node is converted
                    // using its creation date and map name.
                    removedNodes.add(DataBaseReaderTest.createMindMapNode(test,
                            c,
                            test.getCreatedStr(),
                            0,
                            test.getMapName()));

                    dbr.markAsDeleted(c, removedNodes, MAPNAME, "", VENDORID, 1);
                    dbr.endTransaction(c, MAPNAME, "Deleted node " + oid, "", "", "", "Log Message");
                }


                /* Now verify! */
                TreeNode deleted = TreeNode.read(c, oid, MAPNAME, 1);
                // Marking as deleted must set the modified stamp and the approved stamp on the
                // stored row.
                assertTrue(deleted.getModified() != null);
                assertTrue(deleted.getApproved() != null);

                // reset the database for the next go around
                DataBaseReader.resetDatabase(CLEAN_DB);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            fail("Should not get exception " + ex);
        } finally {
            try {
                // Closes the connection under a label even when an assertion fails.
                c.close("getDeletedBranches");
            } catch (Exception ex) {
                ex.printStackTrace();
                fail("Should not get exception closing connection");
            }
        }
    }

    public void testGetUnapprovedConcepts() {
        System.out.println("getUnapprovedConcepts");
        try {
            int targetOid = 14;
            // Two edits of one node give three map dates: the original, the first edit and the
            // second edit.
            editOriginalNodeTwice(targetOid, "Edit Once", "Edit Twice", MAPNAME);

            Object[] objArray = ConceptMap.getDatesForMap(c, MAPNAME, BRANCHID);
            assertEquals(3, objArray.length);
            // Index 1 is the date of the first edit, so the tree built there should show "Edit
            // Once" and not yet "Edit Twice".
            String dateString = ((ComboObject) objArray[1]).getDateStr();
            LOGGER.finest("dateRequested for first edit " + dateString);
            AugmentedTree editedTree = new AugmentedTree(MAPNAME, 0, dateString, 1);
            List<Branch> branches = editedTree.getBranches();

            // find the edited node and ensure it's the first version
            Iterator<Branch> it = branches.iterator();
            Branch branch;
            boolean hasEditedNode = false;
            boolean hasSecondEditedNode = false;
            // Scans branch text for both edit labels to tell which version of the node the tree
            // holds.
            while (it.hasNext()) {
                branch = it.next();
                if (branch.getBranch().contains("Edit Once")) {
                    hasEditedNode = true;
                }
                if (branch.getBranch().contains("Edit Twice")) {
                    hasSecondEditedNode = true;
                }
            }
            assertTrue("Tree should not have 'Edit Twice'", !hasSecondEditedNode);
            assertTrue("Tree should have 'Edit Once'", hasEditedNode);

            // At the first edit's date, four unapproved concepts are expected, with the edited one
            // first.
            List<Branch> unapproved = editedTree.getUnapprovedConcepts();
            assertEquals("Should have 4 unapproved concepts", 4, unapproved.size());
            Branch unapprovedBranch = unapproved.get(0);
            assertTrue("Should contain 'Edit Once'", unapprovedBranch.getBranch().contains("Edit Once"));
            assertTrue("Should not contain 'Edit Twice'", !unapprovedBranch.getBranch().contains("Edit Twice"));


        } catch (Exception ex) {
            ex.printStackTrace();
            fail("Should not throw exception " + ex);
        }
    }

    public void testToXml() {
        System.out.println("toXml");
        try {
            // Asks for the map's current date rather than the connection's time, then renders that
            // tree as XML.
            ComboObject co = ConceptMap.getCurrentDateForMap(MAPNAME,0, VENDORID);
            Tree aTree = new Tree(MAPNAME, 0, co.getDateStr(), 1);
            String xml = aTree.toXML();
            System.out.println("XML: " + xml);
        } catch (Exception ex) {
            ex.printStackTrace();
            fail("should not throw exception " + ex);
        }
    }

    public void testVerifyTree() {

        System.out.println("verifyTree");
        try {
            String dateStr = c.getCurrentTime();

            Tree aTree = new Tree(MAPNAME, 0, dateStr, 1);
            // Fixes the shape of the clean fixture map: four levels deep and twenty nodes below
            // the root.
            assertEquals(4, aTree.maxDepth());
            assertEquals(20, aTree.countDescendants(aTree.getRoot()));
        } catch (Exception ex) {
            fail("Should not throw exception: " + ex);
            ex.printStackTrace();
        }
    }


}
