/*
 * Lets a reviewer approve or reject pending node changes of the open map and writes those
 * decisions to the database in one transaction. doActionPerformed shows a modal ReviewPanel, then
 * passes the rows it returns to updateAlteredItems. For each node not yet decided,
 * updateAlteredItems either marks it approved or hands it to rollBackRejected to restore an
 * earlier version. A shared set of processed oids, passed through these calls, keeps any node from
 * being handled twice. After the transaction the panel's map is reverted, the map is closed, and
 * it is reopened at its current committed date.
 */
package melmeren.database.action;

import melmeren.database.ArchiveConnection;
import melmeren.database.ComboObject;
import melmeren.database.ConceptMap;
import melmeren.database.DataBaseReader;
import melmeren.database.Message;
import melmeren.database.ReviewObject;
import melmeren.database.TreeNode;
import melmeren.database.Vendor;
import melmeren.database.View;
import melmeren.database.action.panel.ReviewPanel;
import melmeren.main.MelmeRenMain;
import melmeren.modes.MindMap;
import melmeren.modes.mindmapmode.MindMapController;

import java.awt.event.ActionEvent;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

public class ReviewAction extends AbstractDatabaseAction {

    private static final long serialVersionUID = 1L;

    /**
     * A DataBaseReader is created here only when the inherited dbr field is still null, so an
     * existing reader is reused.
     */
    public ReviewAction(MindMapController controller) {
        super("review");
        this.controller = controller;
        if (dbr == null) {
            dbr = new DataBaseReader(controller);
        }
    }

    @Override
    public void doActionPerformed(ActionEvent ae) {
        if (controller == null || controller.getMap() == null) {
            JOptionPane.showMessageDialog(null, "No map available");
            return;
        }

        MelmeRenMain fmm = controller.getFrame();
        ConceptMap[] maps = getMaps();
        ReviewPanel ap = new ReviewPanel(fmm, maps, dbr, controller);
        ap.setModal(true);
        ap.setVisible(true);
        // Cancelling returns before any transaction is opened, so nothing has to be rolled back.
        if (ap.wasCancelled()) {
            Logger.getLogger(CommitAction.class.getName()).log(Level.INFO, "Cancelled commit");
            return;
        }

        ArchiveConnection c = null;
        String mapName = controller.getMap().getMapName();
        int vendorId = controller.getMap().getVendorId();
        int branchId = getBranchId(); // read while the map is open; it is closed below
        String vendorName = "";
        try {
            if (mapName.contains("<")) {
                mapName = mapName.substring(0, mapName.indexOf("<"));
            }
            c = dbr.beginTransaction(null, mapName, DataBaseReader.enteredUserId);
            vendorName = Vendor.getVendorName(c, vendorId);
            int mapId = ConceptMap.getMapId(c, mapName, DataBaseReader.getProjectId());
            long getUnapprovedRowTime = Message.startTiming();
            List<ReviewObject> altered = ap.getApprovedDissapprovedRows();
            Message.postTiming(getUnapprovedRowTime, "GETUNAPPROVED, alteredSize = " + altered.size());
            long updateTime = Message.startTiming();
            // Every decision in this batch is stamped with the same time, taken once from the
            // connection.
            updateAlteredItems(c, mapName, vendorId, mapId, altered, c.getCurrentTime());
            Message.postTiming(updateTime, "UPDATE_ALTERED");
            String comment = createComment(altered);
            String sourceDate = controller.getMap().getRootNode().getAttribute("dateStr");
            // The commit comment is the summary built by createComment, so the stored log shows
            // how many nodes were approved and rejected.
            dbr.endTransaction(c, mapName, comment, "", null, null, "Updated accepted and rejected nodes", controller.getMap().getVendorId(), sourceDate, 0);
            MindMap map = controller.getController().getMap();
            // The map is checked out again under its current view before it is closed in the
            // finally block.
            doCheckout(map, map.getViewName(), View.getViewId(map.getViewName(), mapId, map.getBranchId(), vendorId), mapId);
            JOptionPane.showMessageDialog(null, "The updating of the approval/dissapproval completed successfully!");
            LOGGER.finer("map " + mapName + " updated " + comment);
        } catch (Exception ex) {
            ex.printStackTrace();
            try {
                if (c != null) {
                    dbr.rollBack(c);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            showException(ex.getMessage());
        } finally {
            ap.revertMap();
            try {
                if (c != null) {
                    c.close("ReviewAction");
                }
                if (!DataBaseReader.testing) {
                    dbr.hideProgressBar();
                    try {
                        controller.getController().close(true);
                    } catch (Exception ex) {
                        LOGGER.warning("An exception occurred while closing the map. The exception was " + ex);
                        LOGGER.warning(ex.getStackTrace().toString());

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reopening uses mapName, branchId and vendorId captured before the map was closed.
        // vendorName stays empty if the transaction failed before it was read.
        try {
            // Reopen the map at its current committed date.
            ComboObject co = ConceptMap.getCurrentDateForMap(mapName, branchId, vendorId);
            // When no committed date is found for the map and branch, nothing is reopened.
            if (co == null) {
                System.out.println("co is null for mapName = " + mapName + " and branchId = " + branchId);
                return;
            }

            CheckoutAction ca = createCheckoutAction(controller);
            // The map id comes back from ComboObject as a string and is parsed here; a non-numeric
            // value ends up in the catch below.
            ca.createMap(mapName, branchId, co.getDateStr(), vendorId, vendorName, -1, Integer.parseInt(co.getMapId()));
        } catch (Exception createException) {
            createException.printStackTrace();
            Logger.getLogger(CommitAction.class.getName()).log(Level.SEVERE, createException.getMessage());
            showException(createException.getMessage());
        }
    }

    /**
     * Undoes one rejected change. It loads every stored row with the node's genericId for this map
     * and vendor, newest oid first. With more than one row, the reviewed node is marked rejected
     * and the version it was copied from is persisted again. With a single row, the node's own
     * modified column and its approved or rejected column are stamped with theDate. Oids it
     * restores are added to processed, and the same set is returned.
     */
    public Set<String> rollBackRejected(
            ArchiveConnection c,
            int mapId,
            String mapName,
            int vendorId,
            String genericId,
            int oid,
            String theDate,
            Set<String> processed) throws Exception {

        long startRollBack = Message.startTiming();
        String sqlStr = TreeNode.getTreeNodeSql(" WHERE mapId = " + mapId + " AND vendorId = " + vendorId
                    + " AND genericId = ?  ORDER BY oid DESC");
        ResultSet rs = null;
        PreparedStatement historyPs = null;
        try {
            historyPs = c.prepareStatement(sqlStr);
            historyPs.setString(1, genericId);
            rs = historyPs.executeQuery();
        } catch (Exception sEx) {
            // The wrapped exception carries the SQL text so a failing query can be seen in the
            // message.
            throw new Exception("Exception is " + sEx + "\n sqlStr = <" + sqlStr + ">");
        }
        List<TreeNode> history = new ArrayList<TreeNode>();
        while (rs.next()) {
            TreeNode tn = TreeNode.buildTreeNode(mapName, rs, DataBaseReader.getProjectId());
            tn.setMapName(mapName);
            history.add(tn);
            LOGGER.fine("Added to history " + tn);
        }
        rs.close();
        historyPs.close();
        LOGGER.finer("History size is " + history.size());

        TreeNode aNode = TreeNode.read(c, oid, mapName, DataBaseReader.getProjectId());

        // More than one history row means an earlier version exists to fall back to.
        if (history.size() > 1) {
            aNode.markAsRejected(c, theDate, mapId);
            int loc = 1;
            TreeNode previousNode = null;
            int copiedFromOid = aNode.getCopiedFromOid();
            if (copiedFromOid == 0) {
                JOptionPane.showMessageDialog(null, "We have found a node that has no copiedFromOid:\n" + aNode);
                System.exit(1);
            }
            previousNode = TreeNode.read("" + copiedFromOid, mapName, DataBaseReader.getProjectId());

            if (previousNode != null) {
                // A predecessor marked deleted takes the status of the next older history row. For
                // example, with rows [v3, v2, v1] newest first, loc is 1, so index 2 (v1) supplies
                // the status. With only two rows, the status becomes "A".
                if (previousNode.getStatus().equals("D")) {
                    String status = "A";
                    if (history.size() > (loc + 1)) {
                        TreeNode statusNode = history.get(loc + 1);
                        status = statusNode.getStatus();
                    }
                    previousNode.setStatus(status);
                }
                previousNode.setModified(null);
                previousNode.persist(c, theDate, aNode.getCRList(), mapId, DataBaseReader.branchId, vendorId);
                LOGGER.finer("{rollBackRejected} - " + aNode + " with history.size() = " + history.size() + "\n\tRolled back to: " + previousNode);
                processed.add("" + previousNode.getOid());
            }
        } else {
            // A single-row history has no predecessor, so the node must be read successfully or
            // the rollback stops with an exception.
            if (aNode == null) {
                throw new Exception("{rollBackRejected} - Unknown circumstance with " + aNode);
            } else if (aNode != null) {
                // Two separate updates run: the first stamps modified, then either approved or
                // rejected is stamped, as chosen by the node's isApproved flag.
                String actionStr = " modified ";
                String sql = "UPDATE nodes set " + actionStr + " = ? where oid = ?";
                PreparedStatement ps = c.prepareStatement(sql);
                int n = 1;
                ps.setString(n++, theDate);
                ps.setInt(n++, aNode.getOid());
                ps.executeUpdate();
                ps.close();
                actionStr = " rejected ";
                if (aNode.isApproved()) {
                    actionStr = " approved ";
                }
                sql = "UPDATE nodes set " + actionStr + " = ? where oid = ?";
                ps = c.prepareStatement(sql);
                n = 1;
                ps.setString(n++, theDate);
                ps.setInt(n++, aNode.getOid());
                ps.executeUpdate();
                ps.close();

                // For an approved node, each deleted parent is brought back as not deleted, status
                // "A" and approved at theDate. Its oid goes into processed so later rows skip it.
                if (aNode.isApproved()) {
                    List<TreeNode> parents = TreeNode.getDeletedParents(aNode, c, mapId, vendorId);
                    Iterator<TreeNode> it = parents.iterator();
                    while (it.hasNext()) {
                        TreeNode theNode = it.next();
                        theNode.setDeleted(false);
                        theNode.setModified(null);
                        theNode.setApproved(theDate);
                        theNode.setStatus("A");
                        theNode.persist(c, theDate, "Change(N/E/D) Rolled Back", mapId, DataBaseReader.branchId, vendorId);
                        LOGGER.finer("{rollBackRejected} - Changed node recovered: " + theNode);
                        processed.add("" + theNode.getOid());
                    }
                }
            }
        }
        Message.postTiming(startRollBack, "ROLL_BACK_REJECTED");

        return processed;
    }

    /**
     * Applies the reviewer's decisions row by row. A row is skipped when its node already has
     * status "A" or "R", already carries an approved or rejected date, or its oid is already in
     * processed. Otherwise the oid is recorded, and the node is either marked approved or passed
     * to rollBackRejected, depending on the row's approval flag.
     */
    public void updateAlteredItems(ArchiveConnection c,
            String mapName,
            int vendorId,
            int mapId,
            List<ReviewObject> altered,
            String theDate) throws SQLException, Exception {
        List<ReviewObject> problems = new ArrayList<ReviewObject>();
        Set<String> processed = new HashSet<String>();
        int nodeOid = -1;
        boolean rejected = false;
        LOGGER.fine("There are " + altered.size() + " rows");
        for (int i = 0; i < altered.size(); i++) {
            ReviewObject ro = altered.get(i);
            rejected = !ro.isApproved();
            TreeNode tn = ro.getNodeForId(ro.getId());
            String status = tn.getStatus();            
            boolean ignore = (tn.getApproved() != null || tn.getRejected() != null);
            if (status.equals("A")
                    || status.equals("R")
                    || ignore
                    || processed.contains("" + tn.getOid())) {
                ignore = true;
            } else {
                processed.add("" + tn.getOid());
                nodeOid = tn.getOid();
                String genericId = tn.getGenericId();
                if (rejected) {
                    // processed is replaced by the returned set, which now also holds restored
                    // predecessor and parent oids, so later rows for those nodes are skipped.
                    processed = rollBackRejected(c, mapId, mapName, vendorId, genericId, nodeOid, theDate, processed);
                } else {
                    tn.markAsApproved(c, theDate, mapId, vendorId);
                }
            }
        }
    }

    /**
     * Builds the commit comment from counts plus an identity hash of each comma-joined id list;
     * the full lists go only to the log. For example, approved ids 5 and 7 give approvedString
     * "5,7," and the text "Approved(2) ID = " followed by that string's identity hash.
     */
    private String createComment(List<ReviewObject> alteredBranches) {
        String approvedString = "";
        int approvedCount = 0;
        String rejectedString = "";
        int rejectedCount = 0;
        String str;
        Iterator<ReviewObject> it = alteredBranches.iterator();
        while (it.hasNext()) {
            ReviewObject ro = it.next();
            str = ro.getId() + ",";
            if (ro.isApproved()) {
                approvedCount++;
                approvedString += str;
            } else {
                rejectedCount++;
                rejectedString += str;
            }
        }
        StringBuffer buffer = new StringBuffer();
        if (approvedCount > 0) {
            buffer.append("Approved(" + approvedCount );
            buffer.append( ") ");
            buffer.append("ID = " + System.identityHashCode(approvedString));
            LOGGER.info("Approved(" + approvedCount + ") ID = " + System.identityHashCode(approvedString) + 
                    ", " + approvedString);
        }
        if (rejectedCount > 0) {
            buffer.append("Rejected(" + rejectedCount );
            buffer.append( ") ");
            buffer.append("ID = " + System.identityHashCode(rejectedString));
            LOGGER.info("Rejected(" + rejectedCount + ") ID = " + System.identityHashCode(rejectedString) + ", " + rejectedString);
        }
        return buffer.toString();
    }

    /**
     * Reads the branch id from the open map, so it must be called before the map is closed, as
     * doActionPerformed does.
     */
    private int getBranchId() {
        return controller.getMap().getBranchId();
    }
}
