/*
 * Builds a fixed-size dialog that reports how the open mind map differs from an archived version.
 * The constructor checks that a map exists and reads its name, root date and branch. It then
 * builds a header that sets workspace and archive details side by side, above a table of new,
 * edited and removed nodes. It also loads the change-request list and adds a warning panel when a
 * later map exists in the branch, and only then calls createGui. The mindMapsInTable list keeps
 * the table rows in step with map nodes, so selecting an id cell can center the map on that row's
 * node, and cancelling reverts any highlighting.
 */
package melmeren.database.action.panel;

import melmeren.database.ArchiveConnection;
import melmeren.database.Branch;
import melmeren.database.CRComboObject;
import melmeren.database.ChangeRequest;
import melmeren.database.ConceptMap;
import melmeren.database.DataBaseReader;
import melmeren.database.MapHighlighter;
import melmeren.database.MapTag;
import melmeren.database.ReviewObject;
import melmeren.database.TreeNode;
import melmeren.database.Vendor;
import melmeren.main.MelmeRenMain;
import melmeren.modes.MindMapNode;
import melmeren.modes.mindmapmode.MindMapController;

import java.awt.Color;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;

public class CompareResultsPanel extends AboutPanel {

    /**
     * Adds nothing to the parent model; getMyTableModel returns it so that the table built for
     * this panel uses this type.
     */
    private class MyReviewTableModel extends ActionTablePanel.MyTableModel {

        private static final long serialVersionUID = 1L;

        public MyReviewTableModel(final Object[][] data, final String[] columnNames) {
            super(data, columnNames);
        }

    }

    /**
     * Filled by createCrList with CRComboObject entries from the archive; an entry with id 0 in
     * first place is relabeled "NONE".
     */
    protected List crList = new ArrayList();

    /**
     * Shared by doChildNodes and highlightTreeNodeAndParents to mark map nodes; revertMap clears
     * marks through the static MapHighlighter call.
     */
    private MapHighlighter highlighter =
        new MapHighlighter(controller, dbr);

    private static final long serialVersionUID = 1L;

    /**
     * Three headers for the three cells that getMyArray puts in each row.
     */
    private static String[] myColumnNames = {
        "GenericId", "Workspace Label", "Archive Label"};

    /**
     * Static, so it is shared by every panel; the constructor writes the starting values back each
     * time, and adjustColWidths reads only element 0 from it.
     */
    private static int[] reviewColWidths = { 100, 450, 450 };

    /**
     * The column whose selection makes outputSelection center the map.
     */
    private static final int ID_COLUMN = 0;

    private static final int REASON_COLUMN = 1;

    private static final int OLD_COLUMN = 2;

    private static final int NEW_COLUMN = 3;

    private List<TreeNode> theNodeList;

    private List<Branch> branches;

    private List<TreeNode> treeNodes;

    private Map<String,MindMapNode> genericId2MindMapNode;

    private Set<String> outputNodesGenericId;

    /**
     * Parent id to child tree nodes, walked by getDescendentsOf.
     */
    private Map<String,List<TreeNode>> childHash = new HashMap<String,List<TreeNode>>();

    private Map<String,TreeNode> nodeIdHash = new HashMap<String,TreeNode>();

    /**
     * Tree node to table row; getRowFor unboxes the result, so looking up a node that is absent
     * throws NullPointerException.
     */
    private Map<TreeNode,Integer> rowHash = new HashMap<TreeNode,Integer>();

    private Object[][] tableArray;

    private List<MindMapNode> newNodes;

    private List<MindMapNode> editedNodes;

    private List<MindMapNode> removedNodesList;

    /**
     * Row i of the table always holds the cells of element i, because getMyArray appends to both
     * in the same order.
     */
    private ArrayList<MindMapNode> mindMapsInTable;

    private JPanel workspacePanel;

    private String selectedDate;

    private String workingVersion;

    private String workingRelease;

    private String archiveDateStr;

    private String archiveVersion;

    private String archiveRelease;

    private String archiveVendor;

    private String archiveBranch;

    private static int lastSelectedRow = -1;

    private static List lastHighlighted = new ArrayList();

    public CompareResultsPanel(final MelmeRenMain aFrame,
            final DataBaseReader dbr,
            final MindMapController controller,
            final List<MindMapNode> newNodes,
            final List<MindMapNode> editedNodes,
            final List<MindMapNode> removedNodesList,
            final String workingVersion,
            final String workingRelease,
            final String archiveDateStr,
            final String archiveVersion,
            final String archiveRelease,
            final int archiveVendorId,
            final int archiveBranchId) {
        // The "About" title is replaced by setTitle once the map name is known.
        super(aFrame, "About", true);
        this.dbr = dbr;
        this.controller = controller;
        this.newNodes = newNodes;
        this.editedNodes = editedNodes;
        this.removedNodesList = removedNodesList;
        this.workingVersion = workingVersion;
        this.workingRelease = workingRelease;
        this.archiveVendor = Vendor.getVendorName(archiveVendorId);
        this.archiveBranch = MapTag.getTagForBranchId(archiveBranchId);
        this.archiveDateStr = archiveDateStr;
        this.archiveVersion = archiveVersion;
        this.archiveRelease = archiveRelease;
        // Puts back the starting widths, since any change made through the static array would
        // carry over to the next panel.
        reviewColWidths[ 0 ] = 100;
        reviewColWidths[ 1 ] = 450;
        reviewColWidths[ 2 ] = 450;
        // With no controller or map there is nothing to compare, so the constructor returns before
        // any GUI is created.
        if ( controller == null ||
                (controller != null &&
                controller.getMap() == null) ) {
            JOptionPane.showMessageDialog(null, "No map available",
                    "WARNING",
                    JOptionPane.WARNING_MESSAGE);
            return;
        }
        mapName = controller.getMap().getMapName();
        super.setTitle("Comparison Results for " + mapName);
        // Root "dateStr" of the open map; mapIsNotLatestInBranch compares it with the branch's
        // latest date.
        mapDate = controller.getMap().getRootNode().getAttribute("dateStr");
        branchId = controller.getMap().getBranchId();
        // A branch id of -1 means the map has no branch, and the whole program exits.
        if ( branchId == -1 ) {
            JOptionPane.showMessageDialog(null, "branch not found for map " + mapName);
            System.exit(1);
        }
        displayPanel = createDisplayPanel();
        // Marks the dialog as both cancelled and exited and hides it, so callers see no result.
        if ( displayPanel == null ) {
        	cancelled = true;
            exit = true;
            setVisible(false);
            super.setVisible(false);
            return;
        }
        // Width is the display panel width plus 108 pixels, and the height is fixed at 600; e.g. a
        // 600-wide panel gives 708 x 600. Setting the minimum and maximum to the same size and
        // turning off resizing keeps that size.
        int width = displayPanel.getPreferredSize().width;
        int height = 600;
        setPreferredSize( new Dimension(width + 108, height) );
        setMinimumSize( getPreferredSize() );
        setMaximumSize( getPreferredSize());
        this.setResizable(false);
        // createCrList may set exit and cancelled when no CRs load or the lookup fails, but the
        // dialog is still built below.
        crList = this.createCrList();
        Object[] array = {displayPanel};
        btnString1 = "OK";
        Object[] myOptions = {btnString1};
        // an outdated map gets a warning panel below the results
        if ( this.mapIsNotLatestInBranch() ) {
            array = new Object[3];
            array[ 0 ] = displayPanel;
            array[ 1 ] = createWarningPanel();
            myOptions = new Object[1];
            myOptions[ 0 ] = btnString1;
        }
        // Hands the stacked components and the single OK option to the parent dialog builder.
        super.createGui(array, myOptions);
    }

    public List<ReviewObject> getApprovedDissapprovedRows() {
        List<ReviewObject> retList = new ArrayList<ReviewObject>();
        int rows = table.getModel().getRowCount();
        for ( int i = 0; i < rows; i++ ) {
            String valueAt = (String)table.getModel().getValueAt(i, ID_COLUMN);
            String valueAt1 = (String)table.getModel().getValueAt(i, CR_COLUMN);
        }
        return retList;
    }

    /**
     * Refreshes branchId, then returns true only when the latest date for this map name in the
     * branch is found and thisMapIsEarlierThan reports that the map's date comes before it. A
     * failed lookup prints the trace, clears exit and cancelled, and returns false, so no warning
     * is shown.
     */
    public boolean mapIsNotLatestInBranch() {
        this.branchId = controller.getMap().getBranchId();
        String latestDate;
        try {
            latestDate = ConceptMap.getLatestDateForMap(this.mapName, this.branchId);
            if ( this.thisMapIsEarlierThan(this.mapDate, latestDate) ) {
                return true;
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            this.exit = false;
            this.cancelled = false;
            return false;
        }
        return false;
    }

    public void revertMap() {
        MapHighlighter.revertMap(controller);
    }

    /**
     * Ignores colWidths and derives widths from the display panel: with a 1000-wide panel, column
     * 2 gets 500, column 1 gets 500 - 100 = 400, and column 0 keeps 100. The id and workspace
     * columns together then match the archive column.
     */
    protected void adjustColWidths(final JTable table, final int[] colWidths) {
        int[] newWidths = new int[reviewColWidths.length];
        newWidths[0] = reviewColWidths[0];
        newWidths[2] = displayPanel.getPreferredSize().width / 2;
        newWidths[1] = newWidths[2] - newWidths[0];
        super.adjustColWidths(table, newWidths);
    }

    protected JPanel createDisplayPanel() {
        int HEIGHT = 150;
        setWaitCursor();
        // With no archive date given, the archive side of the header shows the open map's own
        // date.
        selectedDate = controller.getMap().getRootNode().getAttribute("dateStr");
        if ( archiveDateStr == null ) {
            archiveDateStr = selectedDate;
        }
        displayPanel = new JPanel();
        displayPanel.setLayout(new BoxLayout(displayPanel, BoxLayout.Y_AXIS));
        displayPanel.setBorder(new EmptyBorder(0,0,0,0));
        JPanel headerPanel = createCompareResultsHeader();
        headerPanel.setBorder(new EmptyBorder(0,0,0,0));
        // The header is fixed at 600 x 150, and the scroll pane gets the same preferred size, so
        // both parts of the display are equally tall.
        headerPanel.setMinimumSize(new Dimension(600, HEIGHT) );
        headerPanel.setMaximumSize(headerPanel.getMinimumSize());
        headerPanel.setPreferredSize(headerPanel.getMinimumSize());
        if ( headerPanel != null ) {
            displayPanel.add(headerPanel);
            // myColumnNames is static, so the id column header is set again for each panel.
            if ( ! controller.getMap().hasIds() ) {
                myColumnNames[0] = "Id";
            } else {
                myColumnNames[0] = "GenericId";
            }
            scrollPane = createScrollingTable(
                    getMyArray(newNodes, editedNodes, removedNodesList),
                    reviewColWidths, myColumnNames);
            scrollPane.setPreferredSize(headerPanel.getPreferredSize());
            scrollPane.setMinimumSize(scrollPane.getPreferredSize());
            displayPanel.add(scrollPane);
        }
        restoreCursor();
        return displayPanel;
    }

    /**
     * Builds the table rows: new nodes, then edited nodes, then removed nodes.
     */
    protected Object[][] getMyArray(final List<MindMapNode> newNodes,
            final List<MindMapNode> editedNodes,
            final List<MindMapNode> removedNodesList) {
        // Maps with ids are keyed by "genericId", others by "id", which matches the first header
        // set in createDisplayPanel.
        String soughtId = "genericId";
        if ( ! controller.getMap().hasIds() ) {
            soughtId = "id";
        }
        List<Object[]> rowArrays = new ArrayList<Object[]>();
        mindMapsInTable = new ArrayList<MindMapNode>();
        // New nodes exist only in the workspace, so the archive cell is blank.
        for ( int i = 0; i < newNodes.size(); i++ ) {
            MindMapNode mmn = newNodes.get(i);
            mindMapsInTable.add(mmn);
            Object[] rowArray = new Object[3];
            rowArray[0] = mmn.getAttribute(soughtId);
            rowArray[1] = mmn.getText();
            rowArray[2] = "";
            rowArrays.add(rowArray);
        }
        for ( int i = 0; i < editedNodes.size(); i++ ) {
            MindMapNode mmn = editedNodes.get(i);
            mindMapsInTable.add(mmn);
            Object[] rowArray = new Object[3];
            rowArray[0] = mmn.getAttribute(soughtId);
            // edited text holds the current label, then "\b WAS", then the archived label
            String text = mmn.getText();
            // The marker "\b WAS" is five characters long (backspace, space, W, A, S), so loc + 5
            // starts just after it. For "Foo\b WAS Bar" this gives "Foo" and "Bar".
            int loc = text.indexOf("\b WAS");
            if ( loc != -1 ) {
                rowArray[1] = text.substring(0, loc).trim();
                rowArray[2] = text.substring(loc + 5).trim();
            } else {
                // Text without the marker shows a fixed note in the workspace column and the whole
                // text in the archive column.
                rowArray[1] = "[OPTION(S) CHANGED]";
                rowArray[2] = text;
            }
            rowArrays.add(rowArray);
        }
        // Removed nodes exist only in the archive, so the workspace cell is blank.
        for ( int i = 0; i < removedNodesList.size(); i++ ) {
            MindMapNode mmn = removedNodesList.get(i);
            mindMapsInTable.add(mmn);
            Object[] rowArray = new Object[3];
            rowArray[0] = mmn.getAttribute(soughtId);
            rowArray[1] = "";
            rowArray[2] = mmn.getText();
            rowArrays.add(rowArray);
        }
        // toArray fills the presized array with the three-cell rows in insertion order and returns
        // it.
        Object[][] tableArray = new Object[rowArrays.size()][3];
        rowArrays.toArray(tableArray);
        return tableArray;
    }

    protected AbstractTableModel getMyTableModel(final Object[][] data, final String[] columnNames) {
        return new MyReviewTableModel(data, columnNames);
    }

    protected void handlePropertyChange(final PropertyChangeEvent e) {
    }

    protected boolean handleWasCancelled(final boolean cancelled) {
        // Clears highlighting before passing the cancel flag through unchanged.
        MapHighlighter.revertMap(controller);
        return cancelled;
    }

    /**
     * Centers the map on the node of a row whose id cell was selected.
     */
    protected void outputSelection(final JTable table) {
        super.outputSelection(table);
        try {
            // With no selection the row is -1, and the list lookup throws; the catch below prints
            // it and leaves the map as it is.
            int row = table.getSelectedRow();
            int col = table.getSelectedColumn();
            if ( col != ID_COLUMN ) {
                return;
            }
            controller.centerNode(
                    mindMapsInTable.get(row));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds one horizontal row holding "label:" and a text field, which is read-only when editable
     * is false.
     */
    private void addLabeledValue(final String label, final String value,
            final JPanel panel, boolean editable) {
        JPanel p = new JPanel();
        p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
        p.add(new JLabel(label + ":"));
        JTextField f = new JTextField(value);
        f.setEditable(editable);
        p.add(f);
        panel.add(p);
    }

    /**
     * Joins node ids with ", "; an empty list gives an empty string.
     */
    private String childStr(final List<TreeNode> list) {
        StringBuilder bldr = new StringBuilder();
        for ( int i = 0; i < list.size(); i++ ) {
            TreeNode node = list.get(i);
            if ( i != 0 ) {
                bldr.append(", ");
            }
            bldr.append(node.getId());
        }
        return bldr.toString();
    }

    /**
     * Opens a named archive connection to find the map's id in the current project; an id of -1
     * shows a warning and returns the empty container. The connection is closed in finally on
     * every path.
     */
    private JPanel createCompareResultsHeader() {
        JPanel container = new JPanel();
        setWaitCursor();
        try {
            // Cleared first so that if getConnection throws, the finally block does not close a
            // connection left over from an earlier call.
            c = null;
            c = ArchiveConnection.getConnection("compareResultsHeader");
            mapId = ConceptMap.getMapId(c, mapName, DataBaseReader.getProjectId());
            if ( mapId == -1 ) {
                JOptionPane.showMessageDialog(null, "No map is available for this name " + mapName,
                        "WARNING",
                        JOptionPane.WARNING_MESSAGE);
                return container;
            }
            branchTag = controller.getMap().getBranchTag();
            container.setLayout(new BoxLayout(container, BoxLayout.X_AXIS));
            container.setBorder(new EmptyBorder(0,0,0,0));
            // Branch text is written as date[tag] for both sides; null versions and releases are
            // shown as empty fields.
            String branchName = selectedDate + "[" + branchTag + "]";
            String vendorName = controller.getMap().getVendorName();
            workingVersion = ( workingVersion == null ? "" : workingVersion );
            workingRelease = ( workingRelease == null ? "" : workingRelease );
            workspacePanel =
                createPanel(branchName, vendorName, workingVersion,
                    workingRelease);
            addTitledValue("Workspace", workspacePanel, container, false);
            archiveVersion = ( archiveVersion == null ? "" : archiveVersion );
            archiveRelease = ( archiveRelease == null ? "" : archiveRelease );
            branchName = archiveDateStr + "[" + archiveBranch + "]";
            JPanel archivePanel =
                createPanel(branchName, archiveVendor, archiveVersion, archiveRelease);
            addTitledValue("Archiver", archivePanel, container, false);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if ( c != null ) {
                c.close("compareResultsHeader");
            }
        }
        restoreCursor();
        return container;
    }

    /**
     * Reads the CR combo list over its own connection. An empty list shows an error and sets exit
     * and cancelled; an exception gives an empty list and sets only cancelled. The finally block
     * closes the connection and restores the cursor either way.
     */
    private List createCrList() {
        ArchiveConnection c = null;
        try {
            setWaitCursor();
            c = ArchiveConnection.getConnection("createCrList");
            crList = ChangeRequest.getCRComboList(c);
            CRComboObject co = null;
            if ( crList.size() > 0 ) {
                co = (CRComboObject)crList.get(0);
                if ( co.getId() == 0 ) {
                    co.setTerm("NONE");
                }
            } else {
                this.showException("No CRs have been loaded.");
                exit = true;
                cancelled = true;
            }
        } catch (Exception e) {
            crList = new ArrayList();
            cancelled = true;
        } finally {
            if ( c != null ) {
                c.close("createCrList");
            }
            restoreCursor();
        }
        return crList;
    }

    /**
     * Stacks four read-only labeled fields: branch, vendor, version and release.
     */
    private JPanel createPanel(final String branchName, final String vendorName,
            final String version, final String release) {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setBorder(new EmptyBorder(0,0,0,0));
        addLabeledValue("Branch", branchName, panel, false);
        addLabeledValue("Vendor", vendorName, panel, false);
        addLabeledValue("Version", version, panel, false);
        addLabeledValue("Release", release, panel, false);
        return panel;
    }

    private JPanel createWarningPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.add(new JLabel("WARNING: "));
        panel.add(new JLabel("This map is NOT the latest in the branch!"));
        panel.add(new JLabel("It cannot be committed!"));
        panel.add(new JLabel("You must either select the latest in the branch,"));
        panel.add(new JLabel("OR, create a new branch for commiting these changes!"));
        // The pink background sets the warning apart from the results above it.
        panel.setBackground(Color.PINK);
        return panel;
    }

    /**
     * Highlights every node in the subtree whose id is in the altered set.
     * @return the last highlighted node
     */
    private MindMapNode doChildNodes(final MindMapNode node,
            final Set<String> alteredNodesInBranch, MindMapNode lastHighlighted) {
        // Matching uses the "id" attribute, not "genericId". The walk is depth-first with each
        // parent before its children, so the returned node is the last match reached, or the
        // passed-in value if nothing matches.
        String id = node.getAttribute("id");
        if ( alteredNodesInBranch.contains(id) ) {
            highlighter.highlight(node);
            lastHighlighted = node;
        }
        if ( node.hasChildren() ) {
            Iterator<MindMapNode> it = node.getChildren().iterator();
            while ( it.hasNext() ) {
                MindMapNode child = it.next();
                lastHighlighted = doChildNodes(child, alteredNodesInBranch, lastHighlighted);
            }
        }
        return lastHighlighted;
    }

    /**
     * Joins the labels of nodes whose status is not "A"; e.g. statuses A, M, D with labels x, y, z
     * give "y, z".
     */
    private String getAltered(final Branch branch) {
        StringBuilder sb = new StringBuilder();
        List<TreeNode> list = branch.getNodes();
        for ( int i = 0; i < list.size(); i++ ) {
            TreeNode node = list.get(i);
            String status = node.getStatus();
            if ( status.equals("A") ) {
                continue;
            }
            if ( sb.length() != 0 ) {
                sb.append(", ");
            }
            sb.append(node.getLabel());
        }
        return sb.toString();
    }

    private List<TreeNode> getAlteredNodes(final Branch branch) {
        List<TreeNode> list = branch.getNodes();
        List<TreeNode> outputList = new ArrayList<TreeNode>();
        // The set lives on the panel and is created once, so a genericId output for one branch is
        // skipped in every later call.
        if ( this.outputNodesGenericId == null ) {
            this.outputNodesGenericId = new HashSet<String>();
        }
        for ( int i = 0; i < list.size(); i++ ) {
            TreeNode node = list.get(i);
            node.getStatus();
            if ( ! this.outputNodesGenericId.contains(node.getGenericId()) ) {
                outputList.add(node);
                outputNodesGenericId.add(node.getGenericId());
            }
        }
        return outputList;
    }

    /**
     * Appends descendants depth-first into the given list and returns that same list; a node with
     * no childHash entry adds nothing.
     */
    private List<TreeNode> getDescendentsOf(final TreeNode node, List<TreeNode> nodes) {
        List<TreeNode> children = childHash.get(node.getId());
        if ( children == null )  {
            return nodes;
        }
        for ( int i = 0; i < children.size(); i++ ) {
            nodes.add(children.get(i));
            getDescendentsOf(children.get(i), nodes);
        }
        return nodes;
    }

    private int getRowFor(final TreeNode treeNode) {
        return rowHash.get(treeNode).intValue();
    }

    /**
     * Sums the widths; {100, 450, 450} gives 1000.
     */
    private int getTotalTableWidth(final int[] widths) {
        int total = 0;
        for ( int i = 0; i < widths.length; i++ ) {
            total += widths[ i ];
        }
        return total;
    }

    private MindMapNode highlightBranch(final MindMapNode node, final Branch aBranch) {
        Set<String> alteredNodesInBranch = new HashSet<String>();
        // gather all altered nodes in branch into a set
        List<TreeNode> nodes = aBranch.getNodes();
        // Only nodes whose status is not "A" are highlighted; their ids are matched against each
        // map node's "id" attribute.
        for ( int i = 0; i < nodes.size(); i++ ) {
            String status = nodes.get(i).getStatus();
            if ( status.equals("A") ) continue;
            alteredNodesInBranch.add(nodes.get(i).getId());
        }
        MindMapNode retNode = null;
        MindMapNode aNode = doChildNodes(node, alteredNodesInBranch, retNode);
        // Centers on the last node highlighted in traversal order; when none matched, only a
        // console message is printed.
        if ( aNode != null ) {
            controller.centerNode(aNode);
        } else {
            System.out.println("Cannot center node.  Not found in " + alteredNodesInBranch);
        }
        return retNode;
    }

    private void highlightSelectedBranch(final Branch aBranch) {
        MindMapNode root = controller.getMap().getRootNode();
        // Clears earlier highlights first, and refreshMap afterwards redraws the map with the new
        // ones.
        MapHighlighter.revertMap(controller);
        MindMapNode node = root;
        while ( node != null ) {
            node = highlightBranch(node, aBranch);
        }
        controller.refreshMap();
    }

    private void highlightSelectedTreeNode(final TreeNode treeNode) {
        // The genericId lookup is built once per panel, so map nodes added after that are not in
        // it.
        if ( this.genericId2MindMapNode == null ) {
            setUpGenericId2MindMapNode();
        }
        System.out.println(genericId2MindMapNode);
        MapHighlighter.revertMap(controller);
        MindMapNode mmn = highlightTreeNodeAndParents(treeNode);
        controller.refreshMap();
        controller.centerNode(mmn);
    }

    /**
     * Highlights the map nodes of the tree node and all its ancestors.
     * @return the map node of the nearest one found
     */
    private MindMapNode highlightTreeNodeAndParents(TreeNode treeNode) {
        MindMapNode node;
        MindMapNode returnNode = null;
        while ( treeNode != null ) {
            // Tree nodes with no map counterpart are skipped, but the walk still continues up to
            // their parents.
            node = genericId2MindMapNode.get(treeNode.getGenericId());
            if ( node != null ) {
                highlighter.highlight(node);
                // The walk goes upward, so the first hit is the one closest to the starting tree
                // node.
                if ( returnNode == null ) {
                    returnNode = node;
                }
            }
            treeNode = treeNode.getParent();
        }
        return returnNode;
    }

    private void setUpGenericId2MindMapNode() {
        this.genericId2MindMapNode = new HashMap<String,MindMapNode>();
        MindMapNode root = controller.getMap().getRootNode();
        setUpHashMap(this.genericId2MindMapNode, root);
    }

    private void setUpHashMap(final Map<String,MindMapNode> id2MindMapNode, final MindMapNode node) {
        // Pre-order walk from the root; if two map nodes share a genericId, the one visited later
        // replaces the earlier entry.
        id2MindMapNode.put(node.getAttribute("genericId"), node);
        List<MindMapNode> children = node.getChildren();
        for ( int i = 0; i < children.size(); i++ ) {
            setUpHashMap(id2MindMapNode, children.get(i));
        }
    }


}
