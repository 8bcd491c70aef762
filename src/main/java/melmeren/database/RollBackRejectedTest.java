/*
 * Exercises the review rollback path against a test database. Each test adds a three-leaf branch
 * to the map, changes it in a later transaction, then passes rejected ReviewObject entries to
 * ReviewAction.updateAlteredItems. It then checks row counts and that the node comes back with its
 * original id. Every database change runs between dbr.beginTransaction and dbr.endTransaction, and
 * each begin reassigns the shared connection field c that later reads and the helper methods use.
 * The assertions expect each change to add rows rather than overwrite them, so counts only grow
 * through the add, change and reject steps.
 */
package melmeren.database;

import melmeren.database.action.ReviewAction;
import melmeren.modes.MindMapNode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

public class RollBackRejectedTest extends DataBaseTestBase {
    
    /**
     * Project number used to look up the map id and to build the Tree snapshots that are compared
     * after the rollback.
     */
    int projectId = 1;
    
    public RollBackRejectedTest(String name) {
        super(name);
    }
    
    @Override
    public void setUp(){
        // Both fields are assigned before super.setUp() runs, so any use of them during the base
        // setup gets this script and map.
        CLEAN_DB  = "doc/sqlScripts/mm_test_teleICU.sql";
        MAPNAME = "icu_tele.mm";
        super.setUp();
    }

    /**
     * Adds a branch, edits one of its nodes, then rejects the edit and
     * verifies that it is rolled back.
     */
    public void testAddBranchApproveEditDissapprove() {
        System.out.println("addBranchApproveEditDissapprove");
        
        ReviewAction ra = new ReviewAction(/*mapview*/null);
      
        String whereClause = "";
      
        
        try {
            MAPID = ConceptMap.getMapId( c, MAPNAME, projectId );
            // Built by string concatenation from the numeric map and vendor ids, and reused
            // unchanged for every row count in this test.
            whereClause = " WHERE mapId = " + MAPID + " AND vendorID = " + VENDORID;
            
            
            int startCount = reportRowsWhere("startCount", "nodes", whereClause); 
            
            // Create a new branch of the map by adding entries
            int rootOid = 1;
            int NUM_LEAVES = 3;
            // Waits one second before each new transaction, so its start time is at least a second
            // after the previous one.
            Thread.sleep(1000);
            
            c = dbr.beginTransaction( null, MAPNAME, System.getProperty("user.name"));
            List<MindMapNode> added = addTestBranch(rootOid, NUM_LEAVES, MAPNAME);
            dbr.endTransaction(c, MAPNAME, "Added " + NUM_LEAVES + " nodes", "", "", "",  "msg");
            
            int withBranchCount = reportRowsWhere("after adding new branch with " + NUM_LEAVES + " count is ", 
                    whereClause);
            // Adding the branch is expected to insert one row per leaf: a start count of 10 must
            // become 13.
            assertEquals(startCount + NUM_LEAVES, withBranchCount);
            // now edit a mindmapnode
            String genericId = "IC.TE.0101";
            // getMindMapNode returns null when no added node carries this genericId, which the
            // next assert turns into a failure.
            MindMapNode toEdit = getMindMapNode(added, genericId );
            assertNotNull(toEdit);
            String tnStr = toEdit.toString();
            String originalId = toEdit.getAttribute("id");
            // Both attributes must hold integers; a missing or non-numeric value throws, and the
            // outer catch turns that into a test failure.
            int oid = Integer.parseInt(toEdit.getAttribute("oid"));
            int parentOid = Integer.parseInt(toEdit.getAttribute("parentOid"));
            // Now make changes to toEdit, and update it in the database
            List<MindMapNode> edited = new ArrayList<MindMapNode>();
            // Only the text changes, so the checks further down can compare the id and parent
            // against the values saved above.
            toEdit.setText("Edited Value");
            edited.add(toEdit);
            tnStr = toEdit.toString();
            System.out.println("String being changed to <" + tnStr + ">");
            Thread.sleep(1000);
            c = dbr.beginTransaction(null, MAPNAME, System.getProperty("user.name"));
            dbr.updateEditedNodes(c, edited, MAPNAME, "", VENDORID, 1);
            dbr.endTransaction(c, MAPNAME, "Edited 1 node", "", "", "",  "msg");
            
            int afterEditCount = reportRowsWhere("after editing tn = " + toEdit, whereClause);
            // The edit is expected to add a new row rather than overwrite the old one, so 13 rows
            // become 14.
            assertEquals(withBranchCount + 1, afterEditCount);
            //read back added, edited node from treeNode
            // verify new changed string value in treeNode entry
            TreeNode tn = TreeNode.getNode(c, "genericId=\"" + genericId + "\"", MAPNAME, BRANCHID, 1); 
                    
            assertNotNull(tn);
            assertEquals(tn.getLabel(), "Edited Value");
            //verify that parentOid attached to edited node didn't change
            int editedParentOid = tn.getParentOid();
            // The edited node must stay under the same parent, matching the parentOid read before
            // the edit.
            assertEquals(parentOid, editedParentOid);
            
            // Date of the map after the edit; it marks the unapproved state and is reused below
            // for the snapshot taken before the rejection.
            String lastDate = ConceptMap.getCurrentDateForMap( c, MAPNAME, getBranchId(), VENDORID).getDateStr();
            
            // Now, make sure that verification displays an unapproved branch
            
            AugmentedTree tree = new AugmentedTree( MAPNAME, 0, lastDate, 1);
            
            List<Branch> listOfUnapprovedBranches = tree.getUnapprovedConcepts();
            // The single edit must show up as exactly one unapproved branch.
            assertEquals(listOfUnapprovedBranches.size(), 1);
            
            Thread.sleep(1000);
            // Opened before the conversion because the conversion helper reads through the shared
            // connection c.
            c = dbr.beginTransaction(null, MAPNAME, System.getProperty("user.name"));
            
            // convert unapprovedBranch to list of MindMapNodes used by ReviewAction
            List<MindMapNode> mmBranch = convertBranchToMindMapNodeBranch(listOfUnapprovedBranches.get(0));
           
            // Every node of the branch becomes a rejected ReviewObject tagged with the edited
            // genericId.
            List<ReviewObject> altered = getReviewObjectsFromAlteredBranch(mmBranch, genericId, false /* not approved */);
            // Uses the open transaction's current time as the time of the review.
            ra.updateAlteredItems(c, MAPNAME, VENDORID, MAPID, altered, c.getCurrentTime());
            dbr.endTransaction(c, MAPNAME, "Rolled back rejected edit", "", "", "",  "msg");
            
            
            String dateStr = ConceptMap.getCurrentDateForMap( c, MAPNAME, getBranchId(), VENDORID ).getDateStr();
            Tree aTree = new Tree( MAPNAME, VENDORID, dateStr, projectId);
                    
            int afterRollBackCount = aTree.getNodes().size();
            // Rejecting an edit restores the node in place, so the map keeps the same number of nodes.
            int beforeRollBackCount = new Tree( MAPNAME, VENDORID, lastDate, projectId).getNodes().size();
            // Compares the node count of the map at the new date with the count at lastDate, the
            // state just before the rejection.
            assertEquals(beforeRollBackCount, afterRollBackCount);
            
            tn = TreeNode.getNode(c, "genericId=\"" + genericId + "\"", MAPNAME, BRANCHID, 1);
            assertNotNull(tn);
            String changedId = tn.getId();
            // Rejecting the edit must leave the node with the id it had before the edit.
            assertEquals(originalId, changedId);
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception in the steps above, including parse errors and failed lookups, ends
            // the test here with a generic failure message.
            fail("Should not throw exception " );
        }
        return;
    }
    
    public void testRollBackDeletedBranch(){
        System.out.println("rollBackDeletedBranch");
        
        ReviewAction ra = new ReviewAction(/*mapview*/null);
      
        // Assigns the shared VENDORID field, so the where clause and every database call in this
        // test use vendor 0.
        VENDORID = 0;
        String whereClause = "";
      
        
        try {
            MAPID = ConceptMap.getMapId( c, MAPNAME, projectId );
            whereClause = " WHERE mapId = " + MAPID + " AND vendorId = " + VENDORID; 
            
            int startCount = reportRowsWhere("startCount", whereClause); 
            
            // Create a new branch of the map by adding entries
            int rootOid = 1;
            int NUM_LEAVES = 3;
            
            c = dbr.beginTransaction( null, MAPNAME, System.getProperty("user.name"));
            List<MindMapNode> added = addTestBranch(rootOid, NUM_LEAVES, MAPNAME);
            dbr.endTransaction(c, MAPNAME, "Added " + NUM_LEAVES + " nodes", "", "", "",  "msg");
            
            int withBranchCount = reportRowsWhere("after adding new branch with " + NUM_LEAVES + " count is ", 
                    whereClause);
            // Same expectation as the edit test: three leaves add three rows.
            assertEquals(startCount + NUM_LEAVES, withBranchCount);
            
            String genericId = "IC.TE.01";
            MindMapNode toDelete = getMindMapNode( added, genericId );
            assertNotNull(toDelete);
            // Reads the stored row behind the node by its oid, which requires the added entries to
            // be MockMindMapNode instances.
            TreeNode tn = TreeNode.read( 
                    c, 
                    ((MockMindMapNode)toDelete).getTreeNode().getOid(), 
                    MAPNAME,
                    1);
            String tnStr = tn.toString();
            String originalId = toDelete.getAttribute("id");
            int oid = Integer.parseInt(toDelete.getAttribute("oid"));
            // now delete toDelete, and update in Data_Base
            Thread.sleep(1000);
            
            c = dbr.beginTransaction(null, MAPNAME, System.getProperty("user.name"));
            // Marks every node of the added branch as deleted, not only toDelete.
            dbr.markAsDeleted(c, added , MAPNAME, "", VENDORID, 1);
            dbr.endTransaction(c, MAPNAME, "Deleted " + NUM_LEAVES + " nodes", "", "", "",  "msg");
            
            int afterDeletionCount = reportRowsWhere("after deleting tn = " + toDelete, whereClause);
            // Deletion is expected to add one row per deleted node rather than remove rows: with a
            // start of 10, 13 becomes 16.
            assertEquals(withBranchCount + NUM_LEAVES, afterDeletionCount);
            
            // Built from the list captured before deletion, so the review objects carry the tree
            // nodes as they were before deletion.
            List<ReviewObject> altered = getReviewObjectsFromAlteredBranch(added, genericId, false);
          
            Thread.sleep(1000);
            
            c = dbr.beginTransaction(null, MAPNAME, System.getProperty("user.name"));
            ra.updateAlteredItems(c, MAPNAME, VENDORID, MAPID, altered, c.getCurrentTime());
            dbr.endTransaction(c, MAPNAME, "Rolled back rejected deletion", "", "", "",  "msg");
            int afterRejectCount = reportRowsWhere("after rolling back the rejected delete, count is ", whereClause);
            
            // verify that the deleted node is restored with its original id
            tn = TreeNode.getNode( c, " genericId = \"" + genericId + "\" ", MAPNAME, BRANCHID, 1);
            assertNotNull(tn);
           
            
            String changedId = tn.getId();
            assertEquals(originalId, changedId);
            
            // The rejection is expected to add another row per node, so 16 becomes 19.
            assertEquals(afterDeletionCount + NUM_LEAVES, afterRejectCount);

        } catch (Exception e) {
            e.printStackTrace();
            fail("Should not throw exception " );
        }
      
    }
    
    /**
     * Returns list of nodes as a list of MindMapNode.
     */
    private List<MindMapNode> convertBranchToMindMapNodeBranch(Branch aBranch) throws Exception {
        List<MindMapNode> list = new ArrayList<MindMapNode>();
        List<TreeNode> nodes = aBranch.getNodes();
        Iterator<TreeNode> it = nodes.iterator();
        while(it.hasNext()) {
            TreeNode node = it.next();
            // Keeps the order of aBranch.getNodes(). Each TreeNode is converted through the shared
            // connection c with its created-time string and map name, so c must be open when this
            // runs.
            list.add(createMindMapNode( node, c, node.getCreatedStr(), 0, node.getMapName()));
        }
        return list;
    }
    
    private int getBranchId(){
        JOptionPane.showMessageDialog(null, "You must implement getBranchId()");
        return -1;
    }
    
    private MindMapNode getMindMapNode(List<MindMapNode> added, String genericId) {
         // Linear scan that returns the first node whose genericId attribute equals the argument,
         // or null when none match. A node without the attribute never matches, because equals is
         // called on the argument.
         Iterator<MindMapNode> it = added.iterator();
        while(it.hasNext()) {
            MindMapNode mmn = it.next();
            String theGenericId = mmn.getAttribute("genericId");
            if (genericId.equals(theGenericId)) {
                return mmn;
            }
        }
        return null;
    }
    
    private List<ReviewObject> getReviewObjectsFromAlteredBranch(List<MindMapNode> added, String genericId, boolean approved) {
        // Produces one ReviewObject per node, all with the same genericId, approval flag and empty
        // third argument; each node must be a MockMindMapNode or the cast throws
        // ClassCastException.
        List<ReviewObject> list = new ArrayList<ReviewObject>();
        Iterator<MindMapNode> it = added.iterator();
        while(it.hasNext()){
            MindMapNode mmn = it.next();
            TreeNode tn = ((MockMindMapNode)mmn).getTreeNode();
            ReviewObject ro = new ReviewObject(genericId, approved, "",  tn);
            list.add(ro);
        }
        return list;
        }
    
    private void showBranch(String string, List<MindMapNode> added) {
        System.out.println(string);
        Iterator<MindMapNode> it = added.iterator();
        while(it.hasNext()){
            System.out.println("\t" + it.next());
        }
    }


}
