package melmeren.database.action;

import melmeren.database.ArchiveConnection;
import melmeren.database.DataBaseReader;
import melmeren.database.DataBaseTransactionException;
import melmeren.database.Message;
import melmeren.database.TreeGroupNode;
import melmeren.database.View;
import melmeren.modes.MindMap;
import melmeren.modes.MindMapNode;
import melmeren.modes.mindmapmode.MindMapController;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.swing.JOptionPane;

/**
 * Saves the group links of the checked-out map's current view to the database, either as a new
 * view or as an update to an existing one. It then checks the view out again.
 */
public class CommitViewAction extends AbstractDatabaseAction {


    /**
     * Constructor for the CommitViewAction class
     *
     * @param controller -Pointer to a MindMapController object
     */
    public CommitViewAction(MindMapController controller) {
        super("commitView");
        this.controller = controller;
        // A reader is created only when none is set yet; an existing one is reused.
        if (dbr == null) dbr = new DataBaseReader(controller);
    }

    /**
     * This method builds a list of TreeGroupNodes aka links that
     * comprise a view as well as those that are groups in title only group
     *
     * @param c        - connection to use
     * @param map      - MindMap
     * @param viewId   - viewId
     * @param mapId    - mapId
     * @param branchId - Branch id
     * @return List   - list of TreeGroupNodes
     * @throws Exception
     */
    protected List<TreeGroupNode> buildNewLinks(ArchiveConnection c, MindMap map,
                                                int viewId, int mapId, int branchId)
            throws Exception {
        // Each branch runs from a leaf up to the root, so j is 0 for the leaf. A node with several
        // leaves below it appears in several branches and is checked once per branch.
        List<List<MindMapNode>> branches = getMemoryBranches(map);
        List<TreeGroupNode> links = new ArrayList<TreeGroupNode>();
        for (int i = 0; i < branches.size(); i++) {
            List<MindMapNode> nodes = branches.get(i);
            for (int j = 0; j < nodes.size(); j++) {
                MindMapNode mmn = nodes.get(j);
                TreeGroupNode tgn = checkNodeAndReturnNonNullIfAppropriate(mmn, j, c, map, mapId, viewId, branchId);
                if (tgn != null) {
                    links.add(tgn);
                }
            }
        }
        // New ids are assigned only after every link is collected, because parent and child
        // references between links are remapped against the full set.
        return fixIdsOfLinks(c, links);
    }


    /**
     * Commits an opened view to the database as new view
     *
     * @param e - ActionEvent
     */
    protected void doActionPerformed(ActionEvent e) {
        MindMap map = controller.getMap();
        if (map == null) {
            JOptionPane.showMessageDialog(null, "Must have a map checked out to commit a view!");
            return;
        }
        String viewName = map.getViewName();
        // The checkout date is read from the root's "dateStr" attribute and handed to
        // endTransaction with the commit.
        String checkedOutDateStr = map.getRootNode().getAttribute("dateStr");
        ArchiveConnection c = null;
        try {
            c = ArchiveConnection.getConnection("CommitViewAction.doActionPerformed");
            doCommitView(c, map, viewName, checkedOutDateStr);
            // Cleared once doCommitView returns, so the next commit looks up the existing view
            // instead of creating another.
            dbr.newView = false;
        } catch (Exception ex) {
            ex.printStackTrace();
            java.util.logging.Logger.getLogger(CommitAction.class.getName()).log(Level.SEVERE, null, ex);
            // In testing mode the message is kept on the reader for inspection.
            if (dbr.testing) dbr.exception = ex.getMessage();
        } finally {
            if (c != null) {
                c.close("CommitViewAction.doActionPerformed");
            }
        }
    }


    /**
     * Runs the commit in one transaction: create or find the view, build its links, persist them,
     * end the transaction. Failures are logged, rolled back and rethrown after the checkout. The view is checked
     * out again afterwards in every case except the testing early return. c1 is the caller's
     * connection and c is the one returned by beginTransaction.
     */
    protected void doCommitView(ArchiveConnection c1, MindMap map, String viewName, String checkedOutDateStr)
            throws DataBaseTransactionException, Exception {
        String msgStr = "UPDATED ";
        // Stays -1 if an exception occurs before the view id is known; doCheckout is still called
        // with it.
        int viewId = -1;
        int mapId = this.controller.getModel().getMapId();
        int branchId = this.controller.getModel().getBranchId();
        ArchiveConnection c = null;
        Exception failure = null;
        try {
            c = dbr.beginTransaction(c1, map.getMapName(), dbr.enteredUserId);
            // A new view is persisted first so that its generated id can be stamped on every link
            // built below.
            if (dbr.newView) {
                msgStr = "CREATED ";
                View view = new View(viewName, mapId, map.getVendorId());
                view.persist(c1);
                viewId = view.getId();
            } else {
                // An existing view is found by name, map, branch and vendor.
                viewId = View.getViewId(viewName, mapId, branchId, map.getVendorId());
            }

            List<TreeGroupNode> links = buildNewLinks(c1, map, viewId, mapId, branchId);
            // With no links to save, the transaction is still ended so the view and its log
            // message are recorded. The return skips the checkout and progress-bar code below, so
            // checkout happens here. In testing mode it returns without ending the transaction or
            // checking out.
            if (links.size() == 0) {
                if (!dbr.testing) {
                    dbr.endTransaction(c, map.getMapName(), "Comment", "", "", "",
                            msgStr + "view named " + viewName,
                            map.getVendorId(), checkedOutDateStr, viewId);
                    JOptionPane.showMessageDialog(null, "There were no group links to commit!");
                    doCheckout(map, viewName, viewId, mapId);
                }
                return;
            }
            for (int i = 0; i < links.size(); i++) {
                // Links go through the transaction connection c. The new view above was persisted
                // with c1.
                links.get(i).persist(c);
            }
            dbr.endTransaction(c, map.getMapName(), "Comment", "", "", "", msgStr + "view named " + viewName,
                    map.getVendorId(), checkedOutDateStr, viewId);

            JOptionPane.showMessageDialog(null, msgStr + "view '"+viewName+"' for vendor "+map.getVendorId()+" successfully");
            Message.post("INFO", msgStr + "view: " + viewName);

        } catch (Exception ex) {
            // The exception is kept and rethrown after the rollback and checkout below.
            failure = ex;
            try {
                java.util.logging.Logger.getLogger(CommitAction.class.getName()).log(Level.SEVERE, ex + "");
                ex.printStackTrace();
                this.dbr.rollBack(c);
            } catch (DataBaseTransactionException ex1) {
                java.util.logging.Logger.getLogger(CommitAction.class.getName()).log(Level.SEVERE, ex1.getMessage());
            }
        }

        try {
            // Runs after both success and rollback, so the in-memory view is reloaded from the
            // database either way.
            doCheckout(map, viewName, viewId, mapId);
        } catch (Exception createException) {
            createException.printStackTrace();
            java.util.logging.Logger.getLogger(CommitAction.class.getName()).log(Level.SEVERE, createException.getMessage());
            System.out.println("Exception is " + createException.getClass().getName());
            this.showException(createException + "");
        } finally {
            if (!dbr.testing) dbr.hideProgressBar();
            // c is closed here only when the caller passed no connection; otherwise the caller
            // closes its own.
            if (c1 == null) {
                c.close("doCommitView");
            }
        }
        if (failure != null) throw failure;
    }

    /**
     * *************************************************************
     * This method checks a MindMapNode to see if it is the child
     * of an un-entered group (i.e. its id contains a '.' or begins
     * with '-', and its parent's id contains no '.').  It then ensures
     * that the link does not already exist in the database and if it
     * does not then it creates and returns the associated new link(not
     * as yet saved in the database).
     * **************************************************************
     *
     * @param mmn      - Possible child of an non-entered group
     * @param j        - Index of mmn in its branch
     * @param c        - Connection to use
     * @param map      - MindMap instance
     * @param mapId    - MapId
     * @param viewId   - ViewId
     * @param branchId - BranchId
     * @return TreeGroupNode
     */
    private TreeGroupNode checkNodeAndReturnNonNullIfAppropriate(MindMapNode mmn, int j, ArchiveConnection c,
                                                                 MindMap map, int mapId, int viewId, int branchId) throws Exception {
        // If this node is the root, return
        if (mmn.isRoot()) return null;
        // Every non-root node must carry an "id" attribute; a missing one throws on the next line.
        String id = mmn.getAttribute("id");
        //If this node is not a show stopper shuffle along to next one
        //Show stoppers are nodes named '-#-#'  and nodes with a . in the id
        if (!id.contains(".") && !id.startsWith("-")) {
            // A node whose id has no '.' and does not start with '-' takes no part in grouping.
            return null;
        }
        //Now mmn is the child of a grouping node with an id -#-#....#-#.# or
        //which contains an ancestor s that is a grouping node with an Id
        //having a '.' in it someplace(i.e. there's at least one grouping
        //parent of mmn to which mmn may or may not belong in the current view
        // Lets find out if we need to add a link to the appropriate grouping
        MindMapNode parent = mmn.getParentNode();
        // The parent must also carry an "id" attribute.
        String parentsId = parent.getAttribute("id");
        if (parentsId.contains(".")) {
            //Parent is already an entered group
            //No need to save a link!
            return null;
        }
        //Now we have a grouping node that needs to be linked.
        String parentId = mmn.getAttribute("parentId");
        // The group is identified in the link by the parent's text and the parent's own parentId.
        String text = parent.getText();
        String parentNodeParentId = parent.getAttribute("parentId");
        //Determine if link already exists
        if (View.containLink(c, mapId, parentNodeParentId, text, mapId, id, map.getVendorId(), viewId, branchId)) {
            return null;
        }
        // The link keeps the node's in-memory id here. fixIdsOfLinks later replaces it with a
        // database id.
        return new TreeGroupNode(parentId, mapId, parentNodeParentId, text, mapId, id, map.getVendorId(), viewId);
    }

    /**
     * This method keeps the unentered group Ids consistent, across parent id,
     * child id and id for the group
     *
     * @param c     - ArchiveConnection - connection to use
     * @param links - List     - list of TreeGroupNodes
     * @return List - Processed list
     */
    private List<TreeGroupNode> fixIdsOfLinks(ArchiveConnection c, List<TreeGroupNode> links) {
        // Maps each in-memory link id to the database id it receives.
        Map<String, String> map = new HashMap<String, String>();

        // Each distinct id draws one value from the "nextLinkId" counter, and repeated ids reuse
        // it. With ids A, A, B and the counter at 40, both A links get "40", B gets "41", and the
        // counter advances by two.
        for (int i = 0; i < links.size(); i++) {
            TreeGroupNode tgn = links.get(i);
            String key = tgn.getId();
            if (!map.containsKey(key)) {
                int id = dbr.fetchAndIncrement(c, "nextLinkId");
                map.put(key, id + "");
                tgn.setId(id + "");
            } else tgn.setId(map.get(key));
        }
        // This pass and the next need the map to be complete, so they must run after the first.
        // Ids starting with '-' are unentered-group ids and must belong to a link in this list.
        for (int i = 0; i < links.size(); i++) {
            TreeGroupNode tgn = links.get(i);
            String key = tgn.getParentId();
            if (key.startsWith("-")) {
                if (map.containsKey(key)) {
                    tgn.setParentId(map.get(key));
                } else {
                    JOptionPane.showMessageDialog(null, "This should never happen(according to Hollister!");
                    // An unmapped id ends the whole application with status 1.
                    System.exit(1);
                }
            }
        }
        // Child ids are remapped the same way as parent ids.
        for (int i = 0; i < links.size(); i++) {
            TreeGroupNode tgn = links.get(i);
            String key = tgn.getChildId();
            if (key.startsWith("-")) {
                if (map.containsKey(key)) {
                    tgn.setChildId(map.get(key));
                } else {
                    JOptionPane.showMessageDialog(null, "This also should never happen(according to Hollister!");
                    System.exit(1);
                }
            }
        }
        // The returned list is the one passed in, changed in place.
        return links;
    }

    /**
     * This method accumulates a list of the in-memory Title-Only entered-group nodes
     * in the passed MindMap and returns the result
     *
     * @param map - MindMap instance to process
     * @return List       - the list
     */
    private List<MindMapNode> getGroupingNodes(MindMap map) {
        MindMapNode root = map.getRootNode();
        List<MindMapNode> list = new ArrayList<MindMapNode>();
        return getGroupingNodes(root, list);
    }

    /**
     * This recursive helper method accumulates a list of the in-memory Title-Only
     * entered-group Nodes in the passed MindMapNode and returns the
     * result in the passed list
     *
     * @param node - MindMapNode to process
     * @param list - List to add additional nodes to
     * @return - the list
     */
    private List<MindMapNode> getGroupingNodes(MindMapNode node, List<MindMapNode> list) {
        if (TreeGroupNode.isGroupNode(node) && !list.contains(node)) list.add(node);
        if (!node.hasChildren()) return list;
        List<MindMapNode> children = node.getChildren();
        for (int i = 0; i < children.size(); i++) {
            list = getGroupingNodes(children.get(i), list);
        }
        return list;
    }


    /**
     * This recursive helper method accumulates a list of the leaves in the tree whose
     * root is the passed MindMapNode and returns the result in the passed list
     *
     * @param aNode  - Root node to use
     * @param leaves - Passed list
     * @return List  - List of leaves
     */
    private List<MindMapNode> getLeaves(MindMapNode aNode, List<MindMapNode> leaves) {
        // A childless node is a leaf. If the root has no children, it is the only leaf.
        if (!aNode.hasChildren()) {
            leaves.add(aNode);
            return leaves;
        }
        List<MindMapNode> children = aNode.getChildren();
        for (int i = 0; i < children.size(); i++) {
            MindMapNode child = children.get(i);
            // Each child's parent is set to the node it was reached from, so getMemoryBranches can
            // walk back up with getParentNode.
            child.setParent(aNode);
            leaves = getLeaves(child, leaves);
        }
        return leaves;
    }

    /**
     * *********************************************
     * Creates and returns a List of memory branches
     * formed by using the rootNode of the in-memory tree as root
     * and each of the leaves(all of which have no children).  Each
     * element of the resultant List is in fact a List of the nodes
     * in that branch, from the leaf up to the root.
     * **********************************************
     *
     * @param map - Passed MindMap to process
     * @return List
     */
    private List<List<MindMapNode>> getMemoryBranches(MindMap map) {
        List<MindMapNode> leaves = new ArrayList<MindMapNode>();
        List<List<MindMapNode>> branches = new ArrayList<List<MindMapNode>>();
        MindMapNode root = map.getRootNode();
        leaves = getLeaves(root, leaves);
        for (int i = 0; i < leaves.size(); i++) {
            MindMapNode node = leaves.get(i);
            List<MindMapNode> aBranch = new ArrayList<MindMapNode>();
            // Walks from the leaf to the root. For a root R with child A over leaves L1 and L2,
            // the branches are [L1, A, R] and [L2, A, R]. A childless root gives the single branch
            // [R].
            while (node != root) {
                if (!aBranch.contains(node)) aBranch.add(node);
                node = node.getParentNode();
            }
            aBranch.add(root);
            branches.add(aBranch);
        }
        return branches;
    }

    /**
     * *********************************************
     * Simple diagnostic method to print a list of group nodes
     * the passed message will be printed first, and
     * then each node.
     * **********************************************
     *
     * @param msg         - Message to print
     * @param groupingNodes - list of group Nodes to print
     */
    private void printGroupingNodes(String msg, List<MindMapNode> groupingNodes) {
        System.out.println(msg);
        for (int i = 0; i < groupingNodes.size(); i++) {
            System.out.println("\t" + i + ") " + groupingNodes.get(i));
        }
    }

    /**
     * *********************************************
     * Simple diagnostic method to print a list of links
     * the passed message will be printed first, and
     * then each link.
     * **********************************************
     *
     * @param msg   - Message to print
     * @param links - list of links to print
     */
    private void printLinks(String msg, List<TreeGroupNode> links) {
        System.out.println(msg);
        for (int i = 0; i < links.size(); i++) {
            System.out.println("\t" + i + ") " + links.get(i).toString());
        }
    }
} //class CommitViewAction
