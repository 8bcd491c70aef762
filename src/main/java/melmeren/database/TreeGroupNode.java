/*
 * Represents one row of the links table as a MindMapNode, joining a parent node in one map to a
 * child node in another map under a text label. Rows come in through getLinks, whose SELECT lists
 * its columns in exactly the order the ResultSet constructor reads them. Rows go out through
 * persist, which resolves the label to a text id before inserting. The id, parentId, childId,
 * vendorId and viewId values live as strings in a private map, while both map ids and the label
 * are plain fields. isGroupNode recognises any node tagged with this class's simple name.
 */
package melmeren.database;

import melmeren.controller.filter.FilterInfo;
import melmeren.extensions.NodeHook;
import melmeren.extensions.PermanentNodeHook;
import melmeren.main.XMLElement;
import melmeren.modes.HistoryInformation;
import melmeren.modes.MindIcon;
import melmeren.modes.MindMap;
import melmeren.modes.MindMapCloud;
import melmeren.modes.MindMapEdge;
import melmeren.modes.MindMapLinkRegistry;
import melmeren.modes.MindMapNode;
import melmeren.modes.ModeController;
import melmeren.modes.attributes.Attribute;
import melmeren.modes.attributes.NodeAttributeTableModel;
import melmeren.view.mindmapview.NodeView;
import melmeren.view.mindmapview.NodeViewVisitor;

import java.awt.Color;
import java.awt.Font;
import java.io.IOException;
import java.io.Writer;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.SortedMap;

import javax.swing.ImageIcon;
import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * A labelled link between a parent node and a child node, stored as a row of
 * the links table. Most MindMapNode methods are empty stubs.
 */
public class TreeGroupNode implements MindMapNode {

    public static int index = -1;
    /**
     * The id of the mindMap to which the parent node belongs
     */
    private int parentMapId;
    /**
     * the label for the link
     */
    private String label;

    /**
     * The id of the mindMap to which the child node belongs, the counterpart of parentMapId.
     */
    private int childMapId;
    /**
     * Holds id, parentId and childId as given, and vendorId and viewId as decimal strings;
     * getAttribute casts every value back to String, so only strings may be stored here.
     */
    private Map<String, Object> attrs = new HashMap<String, Object>();

    /**
     * Reads columns 1 to 8 by position: id, parentMapId, parentId, label, childMapId, childId,
     * vendorId, viewId, the column order of the getLinks query; reordering either side fills the
     * wrong fields. A null ResultSet gives a placeholder with id "-101" and nothing else set, so
     * getVendorId, getViewId and toString on it throw NumberFormatException.
     */
    public TreeGroupNode(ResultSet rs) throws SQLException {
        int n = 1;
        if (rs != null) {
            // The integer id column is turned into a string because ids are kept as strings in
            // attrs.
            setId("" + rs.getInt(n++));
            setParentMapId(rs.getInt(n++));
            setParentId(rs.getString(n++));
            // A NULL label column throws NullPointerException here, since setLabel trims its
            // argument.
            setLabel(rs.getString(n++));
            setChildMapId(rs.getInt(n++));
            setChildId(rs.getString(n++));
            setVendorId(rs.getInt(n++));
            setViewId(rs.getInt(n++));
        } else {
            setId("-101");
        }
    }

    /**
     * Goes through the same setters as the ResultSet constructor, so the label is trimmed and must
     * not be null.
     */
    public TreeGroupNode(String idVal, int parentMapId, String parentId, String label, int childMapId, String childId, int vendorId, int viewId) {
        setId(idVal);
        setParentMapId(parentMapId);
        setParentId(parentId);
        setLabel(label);
        setChildMapId(childMapId);
        setChildId(childId);
        setVendorId(vendorId);
        setViewId(viewId);
    }

    public void acceptViewVisitor(NodeViewVisitor visitor) {
    }

    public PermanentNodeHook addHook(PermanentNodeHook hook) {
        return null;
    }

    public void addIcon(MindIcon icon, int position) {
    }

    public void addTreeModelListener(TreeModelListener l) {
    }

    public void addViewer(NodeView viewer) {
    }

    public int calcShiftY() {
        return 0;
    }

    public Enumeration children() {
        return null;
    }

    public ListIterator childrenFolded() {
        return null;
    }

    public ListIterator childrenUnfolded() {
        return null;
    }

    public void createAttributeTableModel() {
    }

    /**
     * Two links are equal when both map ids, the parent and child ids, the view id and the vendor
     * id all match; the link id and label take no part. A null tgn, or a null parentId or childId
     * on this link, throws NullPointerException.
     */
    public boolean equals(TreeGroupNode tgn) {
        if (this.parentMapId == tgn.getParentMapId()
                && this.childMapId == tgn.getChildMapId()
                && this.getParentId().equals(tgn.getParentId())
                && this.getChildId().equals(tgn.getChildId())
                && this.getViewId() == tgn.getViewId()
                && this.getVendorId() == tgn.getVendorId()) {
            return true;
        } else {
            return false;
        }
    }

    public Collection getActivatedHooks() {
        return null;
    }

    public String getAdditionalInfo() {
        return null;
    }

    public boolean getAllowsChildren() {
        return false;
    }

    public Attribute getAttribute(int pPosition) {
        return null;
    }

    /**
     * Backs getId, getParentId, getChildId, getVendorId and getViewId; a key never set, such as
     * "type", gives null.
     */
    public String getAttribute(String pKey) {
        return (String) this.attrs.get(pKey);
    }

    public List getAttributeKeyList() {
        return null;
    }

    public int getAttributePosition(String key) {
        return 0;
    }

    public NodeAttributeTableModel getAttributes() {
        return null;
    }

    public int getAttributeTableLength() {
        return 0;
    }

    public Color getBackgroundColor() {
        return null;
    }

    public javax.swing.tree.TreeNode getChildAt(int childIndex) {
        return null;
    }

    public int getChildCount() {
        return 0;
    }

    public String getChildId() {
        return getAttribute("childId");
    }

    public int getChildMapId() {
        return childMapId;
    }

    public int getChildPosition(MindMapNode childNode) {
        return 0;
    }

    public List getChildren() {
        return null;
    }

    public MindMapCloud getCloud() {
        return null;
    }

    public Color getColor() {
        return null;
    }

    public MindMapEdge getEdge() {
        return null;
    }

    public FilterInfo getFilterInfo() {
        return null;
    }

    public Font getFont() {
        return null;
    }

    public String getFontFamilyName() {
        return null;
    }

    public String getFontSize() {
        return null;
    }

    public int getHGap() {
        return 0;
    }

    public HistoryInformation getHistoryInformation() {
        return null;
    }

    public List getHooks() {
        return null;
    }

    public List getIcons() {
        return null;
    }

    public String getId() {
        return getAttribute("id");
    }

    public int getIndex(javax.swing.tree.TreeNode node) {
        return 0;
    }

    public String getLabel() {
        return label;
    }

    public String getLink() {
        return null;
    }

    public EventListenerList getListeners() {
        return null;
    }

    public MindMap getMap() {
        return null;
    }

    public int getNodeLevel() {
        return 0;
    }

    public String getNoteText() {
        return null;
    }

    public String getObjectId(ModeController controller) {
        return null;
    }

    public javax.swing.tree.TreeNode getParent() {
        return null;
    }

    public String getParentId() {
        return getAttribute("parentId");
    }

    public int getParentMapId() {
        return parentMapId;
    }

    public MindMapNode getParentNode() {
        return null;
    }

    public TreePath getPath() {
        return null;
    }

    public String getPlainTextContent() {
        return null;
    }

    public int getShiftY() {
        return 0;
    }

    public String getShortText(ModeController controller) {
        return null;
    }

    public Map getStateIcons() {
        return null;
    }

    public String getStyle() {
        return null;
    }

    /**
     * The node text is the trimmed link label, the same value getLabel returns.
     */
    public String getText() {
        return label;
    }

    public SortedMap getToolTip() {
        return null;
    }

    /**
     * vendorId is kept as a decimal string and parsed back here, so 7 is stored as "7" and
     * returned as 7; an unset value throws NumberFormatException.
     */
    public int getVendorId() {
        return Integer.parseInt(getAttribute("vendorId"));
    }

    public int getVGap() {
        return 0;
    }

    public Collection getViewers() {
        return null;
    }

    public String getXmlNoteText() {
        return null;
    }

    public String getXmlText() {
        return null;
    }

    public boolean hasChildren() {
        return false;
    }

    public boolean hasOneVisibleChild() {
        return false;
    }

    public boolean hasStyle() {
        return false;
    }

    public void insert(MutableTreeNode child, int index) {
    }

    public void invokeHook(NodeHook hook) {
    }

    public boolean isBold() {
        return false;
    }

    public boolean isDescendantOf(MindMapNode ancestorNode) {
        return false;
    }

    public boolean isFolded() {
        return false;
    }

    public boolean isItalic() {
        return false;
    }

    public boolean isLeaf() {
        return false;
    }

    public boolean isLeft() {
        return false;
    }

    public boolean isNewChildLeft() {
        return false;
    }

    public boolean isRoot() {
        return false;
    }

    public boolean isUnderlined() {
        return false;
    }

    public boolean isVisible() {
        return false;
    }

    public boolean isWriteable() {
        return false;
    }

    /**
     * write the link into the links table of the database.
     *
     * @throws java.lang.Exception
     */
    public boolean persist(ArchiveConnection c) throws Exception {
        // A missing parentId is only reported on standard output; the insert still goes ahead with
        // a null parentId.
        if (getParentId() == null) {
            System.out.println("NULL in persist");
        }
        // The links row stores the label as a text id rather than as text; getLinks turns it back
        // into text by joining labelId to dataDictionary.id.
        int labelId = DataBaseReader.getTextId(c, label);
        // Nine placeholders, bound below in the same column order as written here.
        String sqlStr = "INSERT into links (id, parentMapId, parentId, viewId, vendorId, labelId, childMapId, childId, created) values( ?, ?, ?, ?, ?, ?,?,?,?)";
        new DataBaseReader(null);
        PreparedStatement pStmt = c.prepareStatement(sqlStr);
        // The statement is closed in the finally block whether the insert succeeds or throws.
        try {
        int n = 1;
        pStmt.setString(n++, getId());
        pStmt.setInt(n++, getParentMapId());
        pStmt.setString(n++, getParentId());
        pStmt.setInt(n++, getViewId());
        pStmt.setInt(n++, getVendorId());
        pStmt.setInt(n++, labelId);
        pStmt.setInt(n++, getChildMapId());
        pStmt.setString(n++, getChildId());
        // The created column is filled from ArchiveConnection.getCurrentTime, bound as a string.
        pStmt.setString(n++, c.getCurrentTime());


        // With JDBC, executeUpdate returns the number of rows inserted, and a database error
        // arrives as SQLException.
        return pStmt.executeUpdate() > 0;
        } finally {
            pStmt.close();
        }
    }

    public void remove(int index) {
    }

    public void remove(MutableTreeNode node) {
    }

    public void removeFromParent() {
    }

    public void removeHook(PermanentNodeHook hook) {
    }

    public int removeIcon(int position) {
        return 0;
    }

    public void removeTreeModelListener(TreeModelListener l) {
    }

    public void removeViewer(NodeView viewer) {
    }

    public XMLElement save(Writer writer, MindMapLinkRegistry registry,
            boolean saveHidden, boolean saveChildren) throws IOException {
        return null;
    }

    public void setAdditionalInfo(String info) {
    }

    public void setAttribute(int pPosition, Attribute pAttribute) {
    }

    public void setBackgroundColor(Color color) {
    }

    public void setChildId(String childId) {
        setAttribute("childId", childId);
    }

    public void setChildMapId(int childMapId) {
        this.childMapId = childMapId;
    }

    public void setCloud(MindMapCloud cloud) {
    }

    public void setColor(Color color) {
    }

    public void setFolded(boolean folded) {
    }

    public void setFont(Font font) {
    }

    public void setFontSize(int fontSize) {
    }

    public void setHGap(int i) {
    }

    public void setHistoryInformation(HistoryInformation historyInformation) {
    }

    public void setId(String id) {
        setAttribute("id", id);
    }

    /**
     * Stores the label without leading or trailing whitespace; a null label throws
     * NullPointerException.
     */
    public void setLabel(String label) {
        this.label = label.trim();
    }

    public void setLeft(boolean isLeft) {
    }

    public void setLink(String link) {
    }

    public void setNoteText(String noteText) {
    }

    public void setParent(MutableTreeNode newParent) {
    }

    public void setParentId(String parentId) {
        setAttribute("parentId", parentId);
    }

    public void setParentMapId(int parentMapId) {
        this.parentMapId = parentMapId;
    }

    public void setShiftY(int y) {
    }

    public void setStateIcon(String key, ImageIcon icon) {
    }

    public void setStyle(String style) {
    }

    public void setText(String text) {
    }

    public void setToolTip(String key, String tip) {
    }

    public void setUserObject(Object object) {
    }

    public void setVGap(int i) {
    }

    public void setXmlNoteText(String structuredNoteText) {
    }

    public void setXmlText(String structuredText) {
    }

    public MindMapNode shallowCopy() {
        return null;
    }

    /**
     * For id 7, parentMapId 1, parentId 1.1, label Causes, childMapId 2, childId 1.3 and viewId 3
     * this gives "Link: 7( 1, 1.1, Causes, 2, 1.3, 3 )"; vendorId is not shown.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Link: " + getId());
        sb.append("( " + getParentMapId());
        sb.append(", " + getParentId());
        sb.append(", " + getLabel());
        sb.append(", " + getChildMapId());
        sb.append(", " + getChildId());
        sb.append(", " + getViewId());
        sb.append(" )");
        return sb.toString();
    }

    /**
     * Parsed back from its decimal string like getVendorId; equals, persist and toString rely on
     * it.
     */
    private int getViewId() {
        return Integer.parseInt(getAttribute("viewId"));
    }

    private void setAttribute(String key, Object val) {
        this.attrs.put(key, val);
    }

    /**
     * Stored as a string so that the String cast in getAttribute holds for every entry.
     */
    private void setVendorId(int vendorId) {
        this.attrs.put("vendorId", "" + vendorId);
    }

    /**
     * Kept as a string for the same reason as vendorId.
     */
    private void setViewId(int viewId) {
        this.attrs.put("viewId", "" + viewId);
    }

    /**
     * Loads every link of one view, sorted by link id, with label text taken from dataDictionary.
     * The inner joins drop links whose labelId or viewId has no matching row. branchId is only
     * checked against -1 and does not enter the query. Either id equal to -1 raises a plain
     * Exception before a connection is opened.
     */
    public static List<TreeGroupNode> getLinks(int viewId, int branchId) throws Exception {
        if (viewId == -1 || branchId == -1) {
            throw new Exception("getLinks should not be called with viewId or branchId == -1");
        }
        // The connection is taken and released under the same name, "getLinks"; the outer finally
        // releases it even when the query throws.
        ArchiveConnection c = ArchiveConnection.getConnection("getLinks");
        try {
        // The column order must stay in step with the ResultSet constructor; id is qualified
        // because dataDictionary and views both have an id column.
        String sql = "SELECT links.id, parentMapId, parentId, dataDictionary.label, childMapId, childId, links.vendorId, links.viewId"
                + " FROM links"
                + " JOIN dataDictionary "
                + " ON links.labelId = dataDictionary.id"
                + " JOIN views ON links.viewId = views.id"
                + " WHERE viewId = ? ORDER BY links.id ASC";
        PreparedStatement ps = c.prepareStatement(sql);
        try {
        ps.setInt(1, viewId);

        ResultSet rs = ps.executeQuery();
        List<TreeGroupNode> list = new ArrayList<TreeGroupNode>();
        // Each row becomes one TreeGroupNode; no rows gives an empty list rather than null.
        while (rs.next()) {
            list.add(new TreeGroupNode(rs));
        }
        return list;
        } finally {
            // Closing the statement also closes its result set.
            ps.close();
        }
        } finally {
            c.close("getLinks");
        }
    }

    /**
     * Matches when the node's additional info, its "type" attribute or its note text equals
     * "TreeGroupNode", the simple class name; any one of the three is enough. Null values there
     * just fail to match, because equals is called on the constant name. A null targetNode throws
     * NullPointerException.
     */
    public static boolean isGroupNode(MindMapNode targetNode) {
        if ((TreeGroupNode.class.getSimpleName()).equals(targetNode.getAdditionalInfo())
                || (TreeGroupNode.class.getSimpleName()).equals(targetNode.getAttribute("type"))
                || (TreeGroupNode.class.getSimpleName()).equals(targetNode.getNoteText())                ) {
            return true;
        }
        return false;
    }

    /**
     * @param args
     *            the command line arguments
     */
    public static void main(String[] args)
    {
    }
}
