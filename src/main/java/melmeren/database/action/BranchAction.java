/*
 * Creates a new branch of the open map and reopens the map on it. doActionPerformed shows a
 * BranchPanel until the entered tag is unique for the map or the user cancels. doCreateBranch then
 * runs doNewBranchCommit in a transaction, closes the current map and checks it out again under
 * the new branch id. doNewBranchCommit persists a MapTag, copies the source branch's nodes under
 * the id it returns, and rewrites their parent and copied-from references through an old-to-new
 * oid map. The static DataBaseReader.branchId is switched to the new id while nodes are copied,
 * and it is put back if the transaction fails.
 */
package melmeren.database.action;

import melmeren.database.ArchiveConnection;
import melmeren.database.ComboObject;
import melmeren.database.ConceptMap;
import melmeren.database.DataBaseReader;
import melmeren.database.DataBaseTransactionException;
import melmeren.database.MapTag;
import melmeren.database.Message;
import melmeren.database.TreeNode;
import melmeren.database.action.panel.BranchPanel;
import melmeren.modes.MindMapNode;
import melmeren.modes.mindmapmode.MindMapController;

import java.awt.event.ActionEvent;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

public class BranchAction extends AbstractDatabaseAction {
    /**
     * Set by doActionPerformed; doCreateBranch reads the comment and tag from it, so it must not
     * run before a panel exists.
     */
    private BranchPanel bp;

    public BranchAction(MindMapController controller) {
        super("New Branch");
        this.controller = controller;
        // dbr is inherited; a new DataBaseReader is made only when none is set yet.
        if (dbr == null) {
            dbr = new DataBaseReader(controller);
        }
    }

    /**
     * Sets only the description; controller and dbr stay as the superclass left them.
     */
    public BranchAction(String description) {
        super(description);
    }

    @Override
    protected void doActionPerformed(ActionEvent e) {
        String mapName = controller.getMap().getMapName();
        int mapId = controller.getMap().getMapId();
        MindMapNode node = controller.getMap().getRootNode();
        // The root node's dateStr attribute selects which dated state of the branch is shown in
        // the panel and copied.
        String dateStr = node.getAttribute("dateStr");
        ArchiveConnection c = null;
        try {
            // This connection serves only the panel and tag checks; the finally below closes it on
            // every exit, including both returns.
            c = ArchiveConnection.getConnection("BranchAction.doActionPerformed");
            bp = new BranchPanel(this.controller.getFrame(), mapName, dateStr, c);
            // The panel is shown again after each rejected tag, so the loop ends only on cancel or
            // on a unique tag.
            while (true) {
                this.bp.setVisible(true);
                if (this.bp.wasCancelled()) {
                    return;
                }
                if (isUniqueTag(this.bp.getBranchTag(), mapId)) {
                    doCreateBranch(mapName, mapId, dateStr);
                    return;
                }
                JOptionPane.showMessageDialog(null, "The entered tag name: " + this.bp.getBranchTag() + " is not unique for map: " + mapName + "\nPlease enter a unique new branch name or cancel");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        } finally {
            if (c != null) {
                c.close("BranchAction.doActionPerformed");
            }
        }
    }

    private void doCreateBranch(String mapName, int mapId, String dateStr) throws Exception {
        boolean transactionSucceeded = true;
        int newBranchId = -1;
        // doNewBranchCommit changes the static branchId partway through, so the original value is
        // kept for the catch below.
        int fromBranchId = DataBaseReader.branchId;
        ArchiveConnection c = null;
        try {
            String comment = this.bp.getComment();
            String newBranchTag = this.bp.getBranchTag();
            long startTransaction = Message.startTiming();
            // Passed on as c1, this connection stays open after doNewBranchCommit returns and is
            // closed in the finally of the second block.
            c = dbr.beginTransaction(null, mapName, DataBaseReader.enteredUserId);
            newBranchId = doNewBranchCommit(c, mapName, mapId, dateStr, comment, DataBaseReader.branchId, newBranchTag);
            DataBaseReader.branchId = newBranchId;
            Message.postTiming(startTransaction, "COMMIT, NEW BRANCH");
            Message.post("INFO", "COMMIT of New Branch " + newBranchTag + " for " + mapName);
        } catch (Exception ex) {
            // The commit failed: branchId goes back to the source branch, and the reopen step
            // below is skipped.
            transactionSucceeded = false;
            DataBaseReader.branchId = fromBranchId;
            // In testing mode the exception is rethrown with only its message, before any rollback
            // and before the second block runs.
            if (DataBaseReader.testing) {
                ex.printStackTrace();
                throw new Exception(ex.getMessage());
            }
            try {
                Logger.getLogger(CommitAction.class.getName()).log(Level.SEVERE, ex.getMessage());
                ex.printStackTrace();
                // A rollback failure is only logged, so the caller sees no exception.
                dbr.rollBack(c);
            } catch (DataBaseTransactionException ex1) {
                Logger.getLogger(CommitAction.class.getName()).log(Level.SEVERE, ex1.getMessage());
            }
        }
        try {
            if (transactionSucceeded) {
                // The current map is closed before the new branch is checked out, so the map
                // reopens on the new branch; its vendor is read before it is closed.
                int vendorId = this.controller.getMap().getVendorId();
                String vendorName = this.controller.getMap().getVendorName();
                this.controller.getFrame().getController().getMapModuleManager().close(true);
                ComboObject co = ConceptMap.getCurrentDateForMap(mapName, newBranchId, 0);
                if (co != null) {
                    CheckoutAction ca = createCheckoutAction(this.controller);
                    ca.createMap(mapName, newBranchId, co.getDateStr(), vendorId, vendorName, -1, mapId);
                } else {
                    JOptionPane.showMessageDialog(null, "No currentDate for map " + mapName + " with branchId = " + newBranchId + " and vendorId = " + vendorId);
                }
            }
        } catch (Exception createException) {
            createException.printStackTrace();
            Logger.getLogger(CommitAction.class.getName()).log(Level.SEVERE, createException.getMessage());
            showException(createException.getMessage());
        } finally {
            try {
                // The progress bar is hidden only outside testing mode; errors while closing are
                // only logged.
                if (!DataBaseReader.testing) {
                    dbr.hideProgressBar();
                }
                if (c != null) {
                    c.close("newBranch");
                }
            } catch (Exception e1) {
                Logger.getLogger(CommitAction.class.getName()).log(Level.SEVERE, e1.getMessage());
            }
        }
    }

    private int doNewBranchCommit(ArchiveConnection c1, String mapName, int mapId, String dateStr, String comment, int branchId, String newBranchTag) throws Exception {
        controller.getFrame().out("Creating branch [" + newBranchTag + "] for " + mapName);
        MapTag tag = new MapTag(mapId, newBranchTag);
        ArchiveConnection c = dbr.beginTransaction(c1, mapName, DataBaseReader.enteredUserId);
        // The id returned by persisting the tag becomes the new branch id used for every copied
        // node.
        int newBranchId = tag.persist(c, c.getCurrentTime());
        List<TreeNode> fromBranchNodes = TreeNode.getAllBranchTagNodes(c, mapId, branchId, mapName, 0, dateStr);
        // Set before any node is written; doCreateBranch restores the old value if anything later
        // throws.
        DataBaseReader.branchId = newBranchId;
        List<TreeNode> nodesToUpdate = new ArrayList<>();
        Map<Integer, Integer> oldToNewOids = new HashMap<>();
        for (int i = 0; i < fromBranchNodes.size(); i++) {
            TreeNode node = fromBranchNodes.get(i);
            // The oid is read before persist, which returns the oid of the inserted copy.
            int oldOid = node.getOid();
            node.setBranchId(newBranchId);
            int newOid = node.persist(c, c.getCurrentTime(), "", mapId, newBranchId, 0);
            // Each copy's new oid is recorded under its original's oid, so references are later
            // rewritten by lookup, whatever the spacing and order of the original oids.
            oldToNewOids.put(oldOid, newOid);
            // A value of 0 or -1 means no reference. A node is queued if it has a parent or else a
            // copied-from reference; for example parentOid 0 with copiedFromOid 57 is queued by
            // the second test, and nodes with neither are not updated.
            if (!(node.getParentOid() == 0 || node.getParentOid() == -1)) {
                nodesToUpdate.add(node);
            } else if (!(node.getCopiedFromOid() == 0 || node.getCopiedFromOid() == -1)) {
                nodesToUpdate.add(node);
            }
        }
        // The inserted copies are committed by endTransaction only after their references are
        // rewritten, so a failed update is rolled back together with them.
        String sqlStr = "UPDATE nodes SET parentOid = ?, copiedFromOid = ?  WHERE oid = ?";
        // One statement is reused for every queued node, and it is closed in finally even when an
        // update throws.
        PreparedStatement ps = c.prepareStatement(sqlStr);
        try {
            for (int i = 0; i < nodesToUpdate.size(); i++) {
                TreeNode node = nodesToUpdate.get(i);
                // Example: originals 10 (parent 0) and 11 (parent 10) copied as 40 and 41 give the
                // map {10→40, 11→41}, so node 11's parentOid 10 becomes 40.
                if (!(node.getParentOid() == 0 || node.getParentOid() == -1)) {
                    node.setParentOid(newOidFor(oldToNewOids, node.getParentOid()));
                }
                if (!(node.getCopiedFromOid() == 0 || node.getCopiedFromOid() == -1)) {
                    node.setCopiedFromOid(newOidFor(oldToNewOids, node.getCopiedFromOid()));
                }
                updateRelativeOids(node, ps);
            }
        } finally {
            ps.close();
        }
        // Commits the tag, the copied nodes and the rewritten references together, with the user's
        // comment and dateStr.
        dbr.endTransaction(c, mapName, comment, "", "", "", "", 0, dateStr, 0);
        // A connection opened by beginTransaction here is closed here; one passed in as c1 is left
        // for the caller to close.
        if (c1 == null) {
            c.close("BranchAction.doActionPerformed");
        }
        return newBranchId;
    }

    /**
     * A reference to a node outside the copied set keeps its old oid; for example copiedFromOid
     * 900 with no entry stays 900.
     */
    private static int newOidFor(Map<Integer, Integer> oldToNewOids, int oldOid) {
        Integer newOid = oldToNewOids.get(oldOid);
        return newOid != null ? newOid : oldOid;
    }

    private boolean isUniqueTag(String aBranchTag, int mapId) {
        return MapTag.isUnique(aBranchTag, mapId);
    }

    /**
     * Binds parentOid, copiedFromOid and oid in the placeholder order of the UPDATE; both columns
     * are written even when only one was rewritten.
     */
    private void updateRelativeOids(TreeNode node, PreparedStatement ps) throws Exception {
        ps.setInt(1, node.getParentOid());
        ps.setInt(2, node.getCopiedFromOid());
        ps.setInt(3, node.getOid());
        ps.executeUpdate();
        System.out.println("Node " + node.getOid() + " adjusted oids");
    }
}
