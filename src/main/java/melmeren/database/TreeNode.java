/*
 * Maps rows of the nodes table to tree nodes of a concept map, and reads, writes and exports them.
 * Approval and rejection store a copy as a new row with its own oid and stamp the original row's
 * modified time, while the string id stays the same. The created and modified times decide which
 * row of an id is live at a given date. The static readers build SELECT text through
 * getTreeNodeSql, whose column order must match the positional reads in createNode; getTreeNodes
 * then links the rows into a parent/child tree and stores its root in a shared static field. Each
 * instance keeps oid, id, parentId, levelId, vendorId and genericId as strings in the attributes
 * map, and parses its options text into optionHash, which drives comparison with MindMapNode
 * objects and the XML built by toXML. The lazy getters open and close their own ArchiveConnection,
 * while methods that take a connection leave closing it to the caller.
 */
package melmeren.database;

import melmeren.modes.MindIcon;
import melmeren.modes.MindMapNode;
import melmeren.modes.NodeAdapter;

import java.awt.Color;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.logging.Logger;

import javax.swing.tree.MutableTreeNode;

/**
 * Implements MutableTreeNode, but the methods from that interface return constants or do nothing;
 * the links that matter are held in the children list and the parent field, and are set by
 * addChild and setParent(TreeNode).
 */
public class TreeNode implements Cloneable,
        MutableTreeNode {

    /**
     * Default BACKGROUND_COLOR that setVendorId puts into optionHash for a nonzero vendor when the
     * options name no background of their own.
     */
    public static final String VENDOR_NODE_BACKGROUND_COLOR = "#afafff";

    public static final String VENDOR_NODE_FOREGROUND_COLOR = "x0000FF";

    protected static Logger LOGGER = Logger.getLogger(TreeNode.class.getName());

    /**
     * Written by the linking getTreeNodes overload and shared by every caller in the JVM, so it
     * holds the root of whichever tree was linked most recently.
     */
    private static TreeNode unMarshalledRootNode;
    /**
     * Per-instance formatter for the created and modified strings; persist and update use
     * DataBaseReader.sdf instead. SimpleDateFormat is not thread-safe, so this instance should not
     * be shared across threads.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * True once children reflects the database or was filled through addChild;
     * getChildren(ArchiveConnection, ...) queries only while it is false, and
     * setChildrenLoaded(false) also drops the list.
     */
    private boolean childrenLoaded = false;
    private List<TreeNode> children = new ArrayList<TreeNode>();
    /**
     * Cached parent, filled either by getParent from parentOid or directly by setParent(TreeNode);
     * parentLoaded tells which case holds.
     */
    private TreeNode parent;
    private boolean parentLoaded = false;
    /**
     * Oid of the row this row was copied from by markAsApproved; persist writes 0 here for rows
     * with status R.
     */
    private int copiedFromOid;
    private String label;
    /**
     * Raw comma-separated KEY=VALUE text, as stored in the options column. optionHash is parsed
     * from it only in the constructor, so later edits such as setFolded change this text but not
     * optionHash.
     */
    private String options = "";
    private Date created;
    private Date modified;
    private Date approved;
    private Date rejected;
    /**
     * Option name to value. ICON maps to a List of names when the options text held a comma, and
     * to a single String when it held just one entry; equalOptions and optionsToXML handle both
     * forms.
     */
    private Map optionHash;
    /**
     * Holds oid, id, parentId, levelId, vendorId, genericId and other named values as strings;
     * toXML writes every entry out as an attribute element.
     */
    private Map<String, String> attributes = new HashMap<String, String>();
    /**
     * Comma-separated CR numbers; addCr keeps tokens unique, and makeString rebuilds the text with
     * a trailing comma.
     */
    private String crList;
    private String mapName;
    private String status;
    /**
     * The value -1 means the parent row is not yet known; getParentOid then looks it up and
     * setParentOid stores the result in the database. The field starts at 0 unless a constructor
     * or createNode sets it.
     */
    private int parentOid;
    private int projectId;
    // loaded lazily by history()
    private List<TreeNode> ancestors;
    /**
     * Status codes matched by index with reasons; getReason scans for the code, so "R" at index 5
     * gives "Rejected" and "A" at index 6 gives "Approved".
     */
    private final String[] statusVals = new String[]{

        "N", "D", "E", "P", "X", "R", "A"
    };
    private final String[] reasons = new String[]{

        "New", "Deleted", "Edited", "Processed", "Undef", "Rejected", "Approved"
    };
    private TreeGroupNode groupNode;
    /**
     * Child ids of a group node, kept without duplicates by addGroupNodeChildId.
     */
    private List<String> groupNodeChildIds = new ArrayList<String>();
    /**
     * The value -1 means the label text has no dictionary id yet; persist resolves it once through
     * DataBaseReader.getTextId and then reuses it.
     */
    private int labelId = -1;
    /**
     * Starts from the process-wide DataBaseReader.branchId; createNode overrides it with the row's
     * value.
     */
    private int branchId;
    /**
     * Stays -1 unless the private buildTreeNode(ResultSet) sets it from the map-joined query.
     */
    private int mapId = -1;

    /**
     * Builds a node from the columns of one row. The chained constructors seed optionHash with
     * FOLDED and vendorId "0"; optionHash is then replaced by the parse of options, so FOLDED
     * stays only if the stored options contain it.
     */
    public TreeNode(int oid, String id, String parentId, String label, int levelId, String genericId, String options, int vendorId) {

        this(label, levelId, genericId);
        setOid(oid);
        setId(id);
        setParentId(parentId);
        this.options = options;
        setVendorId(vendorId);
        this.optionHash = parseOptions(options);
    }

    public TreeNode(int oid, String id, String parentId, String label, int levelId, String genericId, String options, int vendorId, int parentOid) {
        this(oid, id, parentId, label, levelId, genericId, options, vendorId);
        this.parentOid = parentOid;
    }

    /**
     * Trims the label, so a null label throws NullPointerException. The status is left null by
     * this constructor alone, and isDeleted and getReason need it set.
     */
    public TreeNode(String label) {
        this.label = label.trim();
        this.branchId = DataBaseReader.branchId;
        this.optionHash = new HashMap();
        optionHash.put("FOLDED", "TRUE");
        attributes.put("vendorId", "0");
    }

    /**
     * Stores genericId only when it is non-empty and not the literal text "null"; every node made
     * through here starts with status N.
     */
    public TreeNode(String label, int levelId, String genericId) {

        this(label);
        setLevelId(levelId);
        if (genericId != null && genericId.length() > 0 && !genericId.equals("null")) {
            setAttribute("genericId", genericId);
        }
        status = "N";
    }

    /**
     * Node that stands for a TreeGroupNode: it takes the group's label, parent id and vendor and
     * is tagged with type TreeGroupNode. No levelId is set, so getLevelId cannot parse one for
     * such a node.
     */
    public TreeNode(TreeGroupNode tgn, String id) {

        this(tgn.getLabel());

        setId(id);
        setParentId(tgn.getParentId());
        groupNode = tgn;
        setAttribute("type", "TreeGroupNode");
        setVendorId(tgn.getVendorId());
    }

    /**
     * Adds each CR number in turn through addCr, so numbers already present are skipped.
     */
    public void add(List crNums) {
        Iterator it = crNums.iterator();
        while (it.hasNext()) {
            String crNum = (String) it.next();
            addCr(crNum);
        }
    }

    /**
     * Sets childrenLoaded so that a later getChildren call returns this list and does not replace
     * it with a database read.
     */
    public void addChild(TreeNode cn) {

        children.add(cn);
        childrenLoaded = true;
    }

    /**
     * Appends with a comma unless the token is already present; for example, "12" plus "15" gives
     * "12,15", and adding "12" again leaves it unchanged.
     */
    public void addCr(String token) {
        if (crList == null || crList.length() == 0) {
            crList = token;
        } else if (!hasCr(token)) {
            crList = crList + "," + token;
        }
    }

    public void addGroupNodeChildId(String childId) {
        if (!groupNodeChildIds.contains(childId)) {
            groupNodeChildIds.add(childId);
        }
    }

    public boolean areChildrenLoaded() {
        return childrenLoaded;
    }

    public Enumeration children() {
        return null;
    }

    /**
     * Object.clone makes a shallow field copy, so the clone shares the children list, optionHash,
     * groupNode and the same Date objects with this node.
     */
    public TreeNode clone() throws CloneNotSupportedException {
        TreeNode clone = (TreeNode) super.clone();
        Map<String, String> newAttributes = new HashMap<String, String>();
        Iterator<String> it = attributes.keySet().iterator();
        while (it.hasNext()) {
            String key = it.next();
            newAttributes.put(key, attributes.get(key));
        }
        this.attributes = newAttributes;
        return clone;
    }

    public TreeNode copyTreeNode() throws Exception {
        return this.clone();
    }

    /**
     * Splits crList on commas into a new list each call, so changing the result does not touch the
     * field; null or empty text gives an empty list, and a trailing comma adds no empty token.
     */
    public List crList() {
        List crs = new ArrayList();
        if (crList != null && crList.length() > 0) {
            StringTokenizer tokenizer = new StringTokenizer(crList, ",");
            while (tokenizer.hasMoreTokens()) {
                crs.add(tokenizer.nextToken());
            }
            return crs;
        }
        return crs;
    }

    /**
     * An overload, not an override of Object.equals: it compares with an editor node in three
     * steps, parentId text, trimmed label, then options through equalOptions. It also changes
     * mmtn's text: everything from a " \b" marker on is cut first, and on a label mismatch " \b
     * WAS " plus this label is appended, so a repeat comparison strips the earlier note before
     * comparing again.
     */
    public boolean equals(MindMapNode mmtn) {

        // Concatenating with an empty string turns a null parentId into the text "null", so the
        // comparison below cannot throw.
        String parentIdStr = "" + getParentId();
        String mmtnParentId = mmtn.getAttribute("parentId");
        if (!parentIdStr.equals(mmtnParentId)) {
            LOGGER.finer("No match parentIdStr: " + parentIdStr + " on " + getId() + ", mmtn: " + mmtnParentId + " on " + mmtn.getAttribute("id"));
            return false;
        }
        int loc = mmtn.getText().indexOf(" \b");
        if (loc != -1) {
            mmtn.setText(mmtn.getText().substring(0, loc));
        }
        String label = getLabel().trim();
        String trimmedText = mmtn.getText().trim();
        if (!label.equals(trimmedText)) {
            LOGGER.finer("label tn " + getLabel() + " on " + getId() + " doesn't match " + mmtn.getText() + " on " + mmtn.getAttribute("id"));
            mmtn.setText(mmtn.getText().trim() + " \b WAS " + getLabel());
            return false;
        }
        if (!equalOptions(mmtn)) {
            return false;
        }
        return true;
    }

    /**
     * Only the presence of the FOLDED key counts, not its value, so an option FOLDED=false still
     * counts as folded here.
     */
    public boolean foldingDiffersFrom(MindMapNode mmtn) {
        if (optionHash.get("FOLDED") != null && !mmtn.isFolded()) {
            return true;
        } else if (optionHash.get("FOLDED") == null && mmtn.isFolded()) {
            return true;
        }
        return false;
    }

    public boolean getAllowsChildren() {
        return false;
    }

    /**
     * Formats with DataBaseReader.sdf; null means the node has no approval time.
     */
    public String getApproved() {
        if (approved != null) {
            return DataBaseReader.sdf.format(approved);
        }
        return null;
    }

    public String getAttribute(String name) {

        return attributes.get(name);
    }

    public Map getAttributes() {

        return attributes;
    }

    public int getBranchId() {

        return branchId;
    }

    public javax.swing.tree.TreeNode getChildAt(int childIndex) {
        return null;
    }

    public int getChildCount() {
        return 0;
    }

    /**
     * Reads from the database only after setChildrenLoaded(false) has set children to null. A new
     * node's list is empty but not null, so it is returned without a query. The read uses this
     * node's created time as the as-of date, its stored vendorId and mapName, and a connection it
     * opens and closes itself.
     */
    public List<TreeNode> getChildren() throws Exception {

        if (children == null && !childrenLoaded) {
            ArchiveConnection c = ArchiveConnection.getConnection("getChildren");
            try {
                children = getChildren(c, sdf.format(created), Integer.parseInt(getAttribute("vendorId")), mapName);
            } finally {
                c.close("getChildren");
            }
        }
        return children;
    }

    /**
     * Selects rows of the same map whose parentId equals this node's id, with the id quoted
     * straight into the SQL text. readNodesForVendor then replaces the children field with the
     * base-vendor rows merged with the given vendor's rows. The local mapId hides the field of the
     * same name.
     */
    public List<TreeNode> getChildren(ArchiveConnection c, String dateStr, int vendorId, String mapName) throws Exception {

        if (!childrenLoaded) {
            int mapId = ConceptMap.getMapId(c, mapName, projectId);
            String modifier = " WHERE mapId = " + mapId;
            modifier = modifier + " AND nodes.ParentId = \"" + getId() + "\" ";
            readNodesForVendor(c, dateStr, vendorId, mapName, modifier, projectId);
            childrenLoaded = true;
        }
        return children;
    }

    public int getCopiedFromOid() {
        return copiedFromOid;
    }

    public Date getCreated() {

        return created;
    }

    public String getCreatedStr() {
        return sdf.format(created);
    }

    public String getCRList() {

        return crList;
    }

    /**
     * Depth-first preorder: each child is added before its own descendants. A child whose children
     * are not yet loaded runs its own query with the same date, vendor and map.
     */
    public List<TreeNode> getDescendants(List<TreeNode> descendants, ArchiveConnection c, String dateStr, int vendorId, String mapName) throws Exception {
        List<TreeNode> children = getChildren(c, dateStr, vendorId, mapName);
        for (int i = 0; i < children.size(); i++) {
            descendants.add(children.get(i));
            children.get(i).getDescendants(descendants, c, dateStr, vendorId, mapName);
        }
        return descendants;
    }

    public String getGenericId() {
        return attributes.get("genericId");
    }

    public TreeGroupNode getGroupNode() {
        return groupNode;
    }

    public List<String> getGroupNodeChildrenIds() {
        return groupNodeChildIds;
    }

    public String getId() {
        return attributes.get("id");
    }

    public int getIndex(javax.swing.tree.TreeNode node) {
        return 0;
    }

    public String getLabel() {
        return label;
    }

    public int getLabelId() {
        return labelId;
    }

    /**
     * Integer.parseInt throws NumberFormatException when no levelId attribute was set, as with
     * nodes built from a TreeGroupNode.
     */
    public int getLevelId() {

        return Integer.parseInt(attributes.get("levelId"));
    }

    public int getMapId() {

        return mapId;
    }

    public String getMapName() {
        return mapName;
    }

    public Date getModified() {
        return modified;
    }

    public String getModifiedStr() {
        if (this.modified != null) {
            return sdf.format(modified);
        }
        return null;
    }

    /**
     * Returns -1 for a node that has no oid attribute yet, such as one not yet persisted.
     */
    public int getOid() {

        String oidStr = attributes.get("oid");
        if (oidStr == null) {
            oidStr = "-1";
        }
        return Integer.parseInt(oidStr);
    }

    public String getOptions() {
        return options;
    }

    /**
     * Loads the parent row by parentOid within this node's map, branch and project. On failure it
     * logs, leaves parentLoaded false so the next call tries again, and returns the current field,
     * which may be null.
     */
    public TreeNode getParent() {
        if (!parentLoaded) {
            try {
                ArchiveConnection c = ArchiveConnection.getConnection("getParent");
                try {
                    parent = getNodeWithOid(c, this.parentOid, mapName, this.branchId, this.projectId);
                } finally {
                    c.close("getParent");
                }
                parentLoaded = true;
            } catch (Exception ex) {
                ex.printStackTrace();
                LOGGER.severe("Exception getting parent of " + this);
            }
        }
        return parent;
    }

    public String getParentId() {
        return getAttribute("parentId");
    }

    /**
     * Fills an unknown parentOid (-1) by finding the newest row with this node's parentId. A node
     * that was already superseded looks for a parent created at its own modified time; a live node
     * needs a live parent (modified IS NULL). A parent equal to this row throws. If none is found
     * it returns -1 and leaves the field at -1, so the next call searches again.
     */
    public int getParentOid() throws Exception {
        if (this.parentOid == -1) {
            ArchiveConnection c = null;
            // No WHERE here, because getNode prefixes the map and branch conditions and joins this
            // text with AND.
            String modifier = " nodes.id = \"" + this.getParentId() + "\" ";
            if (this.modified != null) {
                modifier = modifier + " AND created = \"" + sdf.format(this.modified) + "\" ";
            } else {
                modifier = modifier + " AND modified IS NULL ";
            }
            c = ArchiveConnection.getConnection("getParentOid");
            TreeNode parent;
            try {
                parent = getNode(c, modifier, mapName, branchId, this.projectId);
            } finally {
                c.close("getParentOid");
            }
            if (parent == null) {
                return -1;
            }
            if (parent.getOid() == this.getOid()) {
                LOGGER.severe("Tried to set parent oid of " + this + " to own id ");
                throw new Exception("Tried to set parent oid of " + this + " to own id ");
            }
            // setParentOid also writes the value to this row in the database, because the field is
            // still -1 at this point.
            this.setParentOid(parent.getOid());
        }
        return this.parentOid;
    }

    public int getProjectId() {
        return projectId;
    }

    /**
     * Returns "ERROR: " plus the code for an unknown status; a null status throws
     * NullPointerException at equals.
     */
    public String getReason() {
        for (int i = 0; i < statusVals.length; i++) {
            if (status.equals(statusVals[i])) {
                return reasons[i];
            }
        }
        return "ERROR: " + status;
    }

    public String getRejected() {
        if (rejected != null) {
            return DataBaseReader.sdf.format(rejected);
        }
        return null;
    }

    public String getStatus() {
        return this.status;
    }

    public int getVendorId() {
        return Integer.parseInt(getAttribute("vendorId"));
    }

    /**
     * Any failure while loading children is logged and reported as having no children.
     */
    public boolean hasChildren() {

        boolean val = false;
        try {
            val = getChildren().size() > 0;
        } catch (Exception ex) {
            ex.printStackTrace();
            LOGGER.severe("{hasChildren} - Exception " + ex);
        }
        return val;
    }

    /**
     * Earlier rows of the same id, created before this row and already superseded (modified not
     * null), in the order the database returns them. The list is cached; on failure the cache is
     * reset to null so the next call retries, and an empty list is returned. getCreatedStr throws
     * inside the try when created is null, which takes the same failure path.
     */
    public List<TreeNode> history() {
        if (this.ancestors != null) {
            return ancestors;
        }
        ancestors = new ArrayList<TreeNode>();
        ArchiveConnection c = null;
        try {
            c = ArchiveConnection.getConnection("history");
            String modifier = " WHERE created < ? "
                    + "AND nodes.id = ? "
                    + "AND modified IS NOT NULL ";
            String sql = getTreeNodeSql(modifier);
            PreparedStatement s = c.prepareStatement(sql);
            s.setString(1, getCreatedStr());
            s.setString(2, this.getId());
            s.execute();
            ResultSet rs = s.getResultSet();
            while (rs.next()) {
                ancestors.add(buildTreeNode(mapName, rs, projectId));
            }
        } catch (Exception ex) {
            LOGGER.severe("{history} - exception " + ex);
            ancestors = null;
            return new ArrayList<TreeNode>();
        } finally {
            if (c != null) {
                c.close("history");
            }
        }
        return ancestors;
    }

    /**
     * Builds a compact tag: for example, oid 42, id a.7, parent a.3, a modified time, status E and
     * an approval give "(42,a.7,a.3[EA])", and genericId G1 would make it "(42,a.7,a.3[EA] - G1)".
     * The first mark letter is N whenever modified is null, whatever the status.
     */
    public Object idData() {
        StringBuilder buffer = new StringBuilder();
        buffer.append("(");
        buffer.append(getOid());
        buffer.append("," + getId());
        buffer.append("," + getParentId());
        String mark = "N";
        if (modified != null && isDeleted()) {
            mark = "D";
        }
        if (modified != null && !isDeleted()) {
            mark = "E";
        }
        if (approved != null) {
            mark += "A";
        }
        if (rejected != null) {
            mark += "R";
        }
        buffer.append("[");
        buffer.append(mark);
        buffer.append("]");
        if (getGenericId() != null && getGenericId().length() > 0) {
            buffer.append(" - ");
            buffer.append(getGenericId());
        }
        buffer.append(")");
        return buffer.toString();
    }

    public void insert(MutableTreeNode child, int index) {
    }

    public boolean isApproved() {
        if (approved != null) {
            return true;
        }
        return false;
    }

    /**
     * Compares the status code with D; a null status throws NullPointerException.
     */
    public boolean isDeleted() {
        return status.equals("D");
    }

    /**
     * Tests the raw options text for the substring, not optionHash, so it sees edits made by
     * setFolded that optionHash does not.
     */
    public boolean isFolded() {
        if (getOptions().contains("FOLDED")) {
            return true;
        }
        return false;
    }

    public boolean isLeaf() {
        return false;
    }

    public boolean isLeft() {
        if (getOptions().contains("LEFT")) {
            return true;
        }
        return false;
    }

    public boolean isRejected() {
        if (rejected != null) {
            return true;
        }
        return false;
    }

    /**
     * A missing POSITION counts as right; any value other than RIGHT, such as LEFT, gives false.
     */
    public boolean isRight() {
        if (optionHash.get("POSITION") == null) {
            return true;
        } else if ("RIGHT".equals(optionHash.get("POSITION"))) {
            return true;
        }
        return false;
    }

    /**
     * A root has a parentId ending in ".-1"; a null parentId throws NullPointerException.
     */
    public boolean isRoot() {

        return getParentId().endsWith(".-1");
    }

    /**
     * Writes a copy of this row as a new row with status A, the approval time and copiedFromOid
     * set to this oid. The copy gets a modified time only if this row was already superseded, so
     * the copy of a live row stays live. Then this row is stamped modified and approved and saved,
     * so it leaves as-of queries from currentTime on. currentTime must use the yyyy-MM-dd HH:mm:ss
     * pattern, or the setters store null.
     */
    public void markAsApproved(ArchiveConnection c, String currentTime, int mapId, int vendorId) throws Exception {
        final long startApprove = Message.startTiming();
        // The clone is taken before this row's modified time is set below, so the copy keeps this
        // row's earlier modified state.
        TreeNode approvedCopy = clone();
        approvedCopy.setApproved(currentTime);
        if (modified != null) {
            approvedCopy.setModified(currentTime);
        }
        approvedCopy.setStatus("A");
        approvedCopy.setCopiedFromOid(this.getOid());

        int approvedOid = approvedCopy.persist(c, currentTime, getCRList(), mapId, DataBaseReader.branchId, vendorId);
        LOGGER.fine("Copy of " + this.getOid() + " created with oid = " + approvedOid);
        setModified(currentTime);
        setApproved(currentTime);
        update(c);
        Message.postTiming(startApprove, "MARK_AS_APPROVED");
    }

    /**
     * The order differs from approval: this row is stamped modified and rejected before the clone,
     * so the copy also has a modified time, and persist writes currentTime as its modified value.
     * setRejected records nothing while approved is set, so an approved row gets no rejection time
     * from here.
     */
    public void markAsRejected(ArchiveConnection c, String currentTime, int mapId) throws Exception {

        final long startMark = Message.startTiming();
        setModified(currentTime);
        setRejected(currentTime);
        TreeNode copy = clone();
        copy.setRejected(currentTime);
        copy.setStatus("R");
        update(c);
        int copyOid = copy.persist(c, currentTime, getCRList(), mapId, DataBaseReader.branchId, Integer.parseInt(getAttribute("vendorId")));
        LOGGER.finest("Copy of " + getOid() + " created with oid = " + copyOid);
        Message.postTiming(startMark, "MARK_AS_REJECTED");
    }

    /**
     * Clears both review columns for this oid in the database only; the in-memory approved and
     * rejected fields stay as they are, and a failure is logged, not thrown.
     */
    public void markAsWaitingForReview(ArchiveConnection c) {


        String sqlStr = "UPDATE nodes set approved = NULL, rejected = NULL where oid = ?";
        try {
            PreparedStatement ps = c.prepareStatement(sqlStr);
            ps.setInt(1, getOid());
            ps.executeUpdate();
        } catch (Exception ex) {
            LOGGER.severe("{markAsWaitingForReview} - failed with Exception " + ex);
        }
    }

    /**
     * For example, "COLOR=#112233,ICON=a,ICON=b" gives COLOR mapped to "#112233" and ICON to the
     * list [a, b], while a lone "ICON=a" with no comma gives ICON mapped to the String "a". A
     * repeated key other than ICON keeps its last value. A token without '=' makes getValue throw
     * NoSuchElementException.
     */
    public Map parseOptions(String options) {

        Map theMap = new HashMap();
        if (options == null || options.length() <= 0) {
            return theMap;
        }
        if (options.indexOf(",") != -1) {
            StringTokenizer tokenizer = new StringTokenizer(options, ",");
            while (tokenizer.hasMoreTokens()) {
                String option = tokenizer.nextToken();
                if (option == null) {
                    return theMap;
                }
                if (option.startsWith("ICON")) {
                    List nodes = (List) theMap.get("ICON");
                    if (nodes == null) {
                        nodes = new ArrayList();
                        theMap.put("ICON", nodes);
                    }
                    nodes.add(getValue(option));
                } else {
                    theMap.put(getKey(option), getValue(option));
                }
            }
            return theMap;
        } else {
            theMap.put(getKey(options), getValue(options));
        }
        return theMap;
    }

    /**
     * Inserts this node as a new row and takes the generated key as its oid. created is written as
     * currentTime, modified is currentTime only when this node already has a modified date, and
     * approved and rejected keep their own times. The column list, the placeholders and the n++
     * sequence below must stay in the same order.
     */
    public int persist(ArchiveConnection c, String currentTime, String crNumber, int mapId, int branchId, int vendorId) throws Exception {

        if (labelId == -1) {
            labelId = DataBaseReader.getTextId(c, label);
        }
        String sql = "insert into nodes (id,mapId,branchId,parentId,levelId,genericId,labelId,vendorId, options, created, modified, status, approved, rejected, crList, parentOid, copiedFromOid) values ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )";
        SimpleDateFormat sdf = DataBaseReader.sdf;

        String approvedStr = null;

        if (approved != null) {
            approvedStr = sdf.format(approved);
        }

        String rejectedStr = null;

        if (rejected != null) {
            rejectedStr = sdf.format(rejected);
        }

        String modifiedStr = null;

        if (modified != null) {
            modifiedStr = currentTime;
        }

        PreparedStatement stmt = c.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
        int n = 1;
        stmt.setString(n++, getId());
        stmt.setInt(n++, mapId);
        stmt.setInt(n++, branchId);
        stmt.setString(n++, getParentId());
        stmt.setInt(n++, getLevelId());
        // For a nonzero vendor the genericId gets the vendor's abbreviation and a dot as prefix,
        // unless it already starts with it; for example, abbreviation V and G1 become V.G1, both
        // in the row and in the attributes.
        if (vendorId != 0 && getGenericId() != null && getGenericId().length() > 0) {
            String vendorAbbrev = Vendor.getVendorAbbreviation(vendorId);
            if (!getGenericId().startsWith(vendorAbbrev)) {
                setGenericId(vendorAbbrev + "." + getGenericId());
            }

        }
        stmt.setString(n++, getGenericId());
        stmt.setInt(n++, this.labelId);
        stmt.setInt(n++, vendorId);
        stmt.setString(n++, options);
        stmt.setString(n++, currentTime);
        stmt.setString(n++, modifiedStr);
        stmt.setString(n++, status);
        stmt.setString(n++, approvedStr);
        stmt.setString(n++, rejectedStr);
        String str = crList;
        if (crList != null && crList.length() > 0 && crNumber != null && crNumber.length() > 0) {
            crList = crList + "," + crNumber;
        }
        stmt.setString(n++, str);
        stmt.setInt(n++, this.parentOid);
        // Rows with status R are written with copiedFromOid 0, whatever markAsRejected's clone
        // carried.
        if (this.status.equals("R")) {
            copiedFromOid = 0;
        }
        stmt.setInt(n++, copiedFromOid);
        LOGGER.finer("{persist} - sql = <" + stmt.toString() + ">");
        stmt.executeUpdate();
        // Takes the first generated key, as a single-row insert returns one key.
        ResultSet results = stmt.getGeneratedKeys();
        results.next();
        this.setOid(results.getInt(1));
        return getOid();
    }

    public void remove(int index) {
    }

    public void remove(MutableTreeNode node) {
    }

    public void removeFromParent() {
    }

    /**
     * A non-empty date sets approved and clears rejected; null or empty clears approved. A parse
     * failure also clears it and prints a message to standard error.
     */
    public void setApproved(String date) {

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            if (date != null && date.length() > 0) {
                approved = df.parse(date);
                rejected = null;
            } else {
                approved = null;
            }
        } catch (ParseException ex) {
            System.err.println("TreeNode: setAccepted - " + ex);
            approved = null;
        }
    }

    public void setAttribute(String name, String value) {
        attributes.put(name, value);
    }

    public void setBranchId(int branchId) {
        this.branchId = branchId;
    }

    /**
     * Passing false drops the list, so the next getChildren() call reloads it from the database.
     */
    public void setChildrenLoaded(boolean b) {
        childrenLoaded = b;
        if (!childrenLoaded) {
            children = null;
        }
    }

    public void setCopiedFromOid(int copiedFromOid) {
        this.copiedFromOid = copiedFromOid;
    }

    /**
     * Unlike setModified, a null or empty date leaves created unchanged; only a parse failure
     * clears it.
     */
    public void setCreated(String date) {

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            if (date != null && date.length() > 0) {
                created = df.parse(date);
            }
        } catch (ParseException ex) {
            LOGGER.warning("TreeNode: setCreated - " + ex);
            created = null;
        }
    }

    /**
     * Passing false does not change the status back.
     */
    public void setDeleted(boolean val) {
        if (val) {
            setStatus("D");
        }
    }

    /**
     * Removes any FOLDED entry and, if b is true, appends one. For example,
     * "COLOR=x,FOLDED=true,LINK=y" with false gives "COLOR=x,LINK=y", and with true gives
     * "COLOR=x,LINK=y,FOLDED=true,". Only the options text changes: isFolded sees the result,
     * while foldingDiffersFrom and toXML, which read optionHash, do not.
     */
    public void setFolded(boolean b) {
        String options = this.options == null ? "" : this.options.replaceAll("FOLDED=[^,]*,?", "");
        if (b) {
            if (options.length() > 0 && !options.endsWith(",")) {
                options = options + ",";
            }
            options = options + "FOLDED=true,";
        }
        this.options = options;
    }

    public void setGroupNode(TreeGroupNode groupNode) {
        this.groupNode = groupNode;
    }

    public void setId(String id) {
        attributes.put("id", id);
    }

    public void setLabel(String string) {
        this.label = string.trim();
    }

    public void setLabelId(int labelId) {
        this.labelId = labelId;
    }

    public void setMapName(String mapName) {
        this.mapName = mapName;
    }

    /**
     * A null or empty date clears modified, which marks the node as live again in memory;
     * getAllBranchTagNodes relies on this.
     */
    public void setModified(String date) {

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            if (date != null && date.length() > 0) {
                modified = df.parse(date);
            } else {
                modified = null;
            }
        } catch (ParseException ex) {
            System.err.println("TreeNode: setModified - " + ex);
            modified = null;
        }
    }

    public void setParent(MutableTreeNode newParent) {
    }

    /**
     * A separate overload from setParent(MutableTreeNode), which does nothing; callers must pass a
     * TreeNode static type to reach this one. It copies the parent's id into parentId but leaves
     * parentOid unchanged.
     */
    public void setParent(TreeNode tn) {
        parent = tn;
        parentLoaded = true;
        setParentId(tn.getId());
    }

    public void setParentId(String id) {

        setAttribute("parentId", id);
    }

    /**
     * Writes to the database only when the current value is -1 and the new one is not.
     * createNode's call on a new node, whose field is still 0, only assigns. Passing this node's
     * own oid in that case returns early and keeps -1. A database error is logged, and the field
     * is assigned anyway.
     */
    public void setParentOid(int parentOid) {
        ArchiveConnection c = null;
        if (this.parentOid == -1 && parentOid != -1) {
            if (parentOid == this.getOid()) {
                LOGGER.severe("Trying to set parent oid to this oid " + parentOid);
                return;
            }
            String sqlStr = " UPDATE nodes SET parentOid = ? WHERE oid = ?";
            try {
                c = ArchiveConnection.getConnection("setParentOid");
                PreparedStatement pS = c.prepareStatement(sqlStr);
                pS.setInt(1, parentOid);
                pS.setInt(2, this.getOid());
                pS.executeUpdate();
            } catch (Exception ex) {
                LOGGER.severe("Exception updating parentOid for " + this.getOid() + " " + ex);
                ex.printStackTrace();
            } finally {
                if (c != null) {
                    c.close("setParentOid");
                }
            }
        }
        this.parentOid = parentOid;
    }

    public void setProjectId(int projectId) {
        this.projectId = projectId;
    }

    /**
     * Records a rejection only while no approval is set, so setApproved must clear approved first
     * to switch; createNode calls setApproved before this, so a row holding both times loads with
     * rejected null.
     */
    public void setRejected(String date) {

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            if (date != null && date.length() > 0) {
                if (approved == null) {
                    rejected = df.parse(date);
                } else {
                    rejected = null;
                }
            } else {
                rejected = null;
            }
        } catch (ParseException ex) {
            System.err.println("TreeNode: setRejected - " + ex);
            rejected = null;
        }
    }

    public void setStatus(String val) {
        status = val;
    }

    public void setUserObject(Object object) {
    }

    /**
     * Stores the id as text; a nonzero vendor also gets the default vendor background, unless
     * optionHash already has one.
     */
    public void setVendorId(int vendorId) {
        attributes.put("vendorId", "" + vendorId);
        if (vendorId != 0) {
            String bgcolor = (String) optionHash.get("BACKGROUND_COLOR");
            if (bgcolor == null) {
                optionHash.put("BACKGROUND_COLOR", VENDOR_NODE_BACKGROUND_COLOR);
            }
        }
    }

    /**
     * Root nodes also show the dateStr attribute that readNodes sets; getLevelId is parsed here
     * too, so it needs a levelId attribute.
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("(");
        buffer.append(getOid());
        buffer.append("," + getId());
        buffer.append(", " + getParentId());
        if (getParentId() != null && getParentId().endsWith(".-1")) {
            buffer.append(",<" + getAttribute("dateStr") + ">");
        }

        String vendorIdString = getAttribute("vendorId");
        if (vendorIdString != null) {
            buffer.append(", " + Integer.parseInt(vendorIdString));
        } else {
            buffer.append(", null");
        }
        buffer.append(", " + label);
        buffer.append(", " + getLevelId());
        buffer.append(", " + getGenericId());
        buffer.append(", " + options);
        buffer.append(", " + created);
        buffer.append(", " + modified);
        buffer.append(", " + status);
        buffer.append(", " + approved);
        buffer.append(", " + rejected);
        buffer.append(")");
        return buffer.toString();
    }

    public String toXML(int lastIndentLevel) {
        return toXML(lastIndentLevel, false);
    }

    /**
     * Builds one node element with the escaped label and id, the option attributes, cloud and icon
     * elements, attribute elements, then the children one tab deeper. It reads the children field
     * without loading it, so only children already linked appear. For example, with indentAmt 1
     * the node line has one tab, the attributes three and the child nodes two.
     */
    public String toXML(int indentAmt, boolean terminate) {
        int vendorId = getVendorId();
        // Applying the vendor id again puts the default vendor background into optionHash when the
        // parsed options have none.
        setVendorId(vendorId);
        StringBuffer buffer = new StringBuffer();

        buffer.append("\n");
        buffer.append(indent(indentAmt));
        buffer.append("<node");

        buffer.append(" TEXT=\"");
        buffer.append(escape(label));
        buffer.append("\" ");
        buffer.append(" id=\"" + getId() + "\" ");
        buffer.append(optionsToNodeAttrs());
        buffer.append(">");
        buffer.append(optionsToXML());

        buffer.append(attributesToXML(indentAmt + 2));
        if (children.size() > 0) {
            indentAmt++;
            for (int i = 0; i < children.size(); i++) {
                buffer.append(children.get(i).toXML(indentAmt));
            }
            // Restores the depth so the closing tag lines up with the opening tag.
            indentAmt--;
        }
        buffer.append("\n");
        buffer.append(indent(indentAmt));
        buffer.append("</node>");
        return buffer.toString();
    }

    /**
     * Saves only status, approved, rejected and modified for this oid, formatted with
     * DataBaseReader.sdf; options go through updateOptions, and other fields are never updated in
     * place.
     */
    public void update(ArchiveConnection c) throws Exception {

        SimpleDateFormat sdf = DataBaseReader.sdf;
        String approvedStr = null;
        if (approved != null) {
            approvedStr = sdf.format(approved);
        }
        String rejectedStr = null;
        if (rejected != null) {
            rejectedStr = sdf.format(rejected);
        }
        String modifiedStr = null;
        if (modified != null) {
            modifiedStr = sdf.format(modified);
        }
        String sqlStr = "UPDATE nodes SET status = ?, approved = ?, rejected = ?, modified = ? WHERE oid = ?";
        PreparedStatement stmt = c.prepareStatement(sqlStr);
        int n = 1;
        stmt.setString(n++, status);
        stmt.setString(n++, approvedStr);
        stmt.setString(n++, rejectedStr);
        stmt.setString(n++, modifiedStr);
        stmt.setInt(n++, this.getOid());
        LOGGER.finer("sqlStr = '" + stmt + "'");
        stmt.executeUpdate();
    }

    /**
     * Changes only the stored column; this node's options text and optionHash stay as they were.
     */
    public void updateOptions(ArchiveConnection c, String optionStr) throws Exception {
        String sql = "UPDATE nodes SET options = ? WHERE oid = ?";
        PreparedStatement ps = c.prepareStatement(sql);
        ps.setString(1, optionStr);
        ps.setInt(2, this.getOid());
        ps.executeUpdate();
    }

    List getAttributeKeys() {
        List keys = new ArrayList();
        Iterator it = attributes.keySet().iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            if (!keys.contains(key)) {
                keys.add(key);
            }
        }
        return keys;
    }

    /**
     * Compares whole comma-separated tokens, so "1" is not found in "12,13". addCr calls it only
     * when crList is non-empty, because a null crList would make StringTokenizer throw
     * NullPointerException.
     */
    boolean hasCr(String token) {
        if (token != null && token.length() > 0) {
            StringTokenizer tokenizer = new StringTokenizer(crList, ",");
            do {
                if (!tokenizer.hasMoreTokens()) {
                    return false;
                }
                String aToken = tokenizer.nextToken();
                if (aToken.equals(token)) {
                    return true;
                }
            } while (true);
        } else {
            return false;
        }
    }

    /**
     * Removes the first equal token and rebuilds the text with a trailing comma; for example,
     * "12,13" without "12" becomes "13,", which crList() still splits correctly.
     */
    void removeCr(String token) {
        if (crList != null && crList.length() != 0) {
            List crs = crList();
            crs.remove(token);
            crList = makeString(crs);
        }
    }

    /**
     * Keeps only allowed tokens and returns them; for example, "1,2,3" with allowed [2] leaves
     * crList as "2," and returns [2].
     */
    List removeCRsNotInList(List allowed) {
        List crs = crList();
        Iterator it = crs.iterator();
        while (it.hasNext()) {
            String token = (String) it.next();
            if (!allowed.contains(token)) {
                it.remove();
            }
        }
        crList = makeString(crs);
        return crs;
    }

    /**
     * Values are written as they are, without escape, and in HashMap iteration order.
     */
    private String attributesToXML(int indentAmt) {
        StringBuffer buffer = new StringBuffer();
        Iterator it = attributes.keySet().iterator();
        while (it.hasNext()) {
            String name = (String) it.next();
            String value = attributes.get(name);
            buffer.append("\n");
            buffer.append(indent(indentAmt));
            buffer.append("<attribute NAME=\"" + name + "\" VALUE=\"" + value + "\" />");
        }

        return buffer.toString();
    }

    /**
     * For COLOR, LINK, CLOUD and ICON, a value here must match the editor node, and its absence
     * requires the editor node to have none; BACKGROUND_COLOR is checked only when present.
     * Colours are compared with toHex output, lower-case #rrggbb, so a stored value must use that
     * exact form; "#AFAFFF" would not match.
     */
    private boolean equalOptions(MindMapNode mmtn) {
        if (optionHash.get("BACKGROUND_COLOR") != null) {
            if (!((String) optionHash.get("BACKGROUND_COLOR")).equals(toHex(mmtn.getBackgroundColor()))) {
                LOGGER.finer("BACKGROUND_COLOR doesn't match for " + mmtn.getAttribute("id"));
                return false;
            }
        }
        if (optionHash.get("COLOR") != null) {
            if (!((String) optionHash.get("COLOR")).equals(toHex(mmtn.getColor()))) {
                LOGGER.finer("COLOR doesn't match for " + mmtn.getAttribute("id"));
                return false;
            }
        } else if (mmtn.getColor() != null) {
            return false;
        }

        if (optionHash.get("LINK") != null) {
            if (!((String) optionHash.get("LINK")).equals(mmtn.getLink())) {
                LOGGER.finer("LINK doesn't match for " + mmtn.getAttribute("id"));
                return false;
            }
        } else if (mmtn.getLink() != null) {
            return false;
        }
        if (optionHash.get("CLOUD") != null) {

            // For a cloud, only its presence is compared, not its settings.
            if (mmtn.getCloud() == null) {
                LOGGER.finer("CLOUD null in " + mmtn.getAttribute("id"));
                return false;
            }
        } else if (mmtn.getCloud() != null) {
            LOGGER.finer("CLOUD not null in " + mmtn.getAttribute("id"));
            return false;
        }
        if (optionHash.get("ICON") != null) {
            if (mmtn.getIcons() == null || mmtn.getIcons().size() == 0) {
                LOGGER.finer("ICONS not null doesn't match null " + mmtn.getAttribute("id"));
                return false;
            }

            // A list is compared by size and membership, not order or count; for example, stored
            // [a, b] matches editor icons [a, a]. Icon file names are cut at their first dot by
            // trimPath before the check.
            Object obj = optionHash.get("ICON");
            if (!(obj instanceof String)) {
                List icons = (List) obj;
                List mmIcons = mmtn.getIcons();
                if (icons.size() != mmIcons.size()) {
                    LOGGER.finer("ICON size doesn't match for " + mmtn.getAttribute("id"));
                    return false;
                }
                for (int i = 0; i < mmIcons.size(); i++) {
                    String fn = trimPath(((MindIcon) mmIcons.get(i)).getIconBaseFileName());
                    if (!icons.contains(fn)) {
                        System.out.println("ICON '" + fn + "' not found in icon list");
                        return false;
                    }
                }

            } else if (!((String) optionHash.get("ICON")).equals(trimPath(((MindIcon) mmtn.getIcons().get(0)).getIconBaseFileName()))) {
                LOGGER.finer("ICON path doesn't match for " + mmtn.getAttribute("id"));
                return false;
            }
        }
        // Covers the case the block above skips: the editor node has icons but no ICON option is
        // stored.
        List mmIcons = mmtn.getIcons();
        if (mmIcons != null && mmIcons.size() > 0 && optionHash.get("ICON") == null) {
            return false;
        }
        return true;
    }

    /**
     * Replaces &, <, > and double quotes with entities, one character at a time; apostrophes are
     * left as they are. A null label throws NullPointerException.
     */
    private String escape(String label) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < label.length(); i++) {
            String str = label.substring(i, i + 1);
            if (str.equals("<")) {
                str = "&lt;";
            } else if (str.equals("\"")) {
                str = "&quot;";
            } else if (str.equals(">")) {
                str = "&gt;";
            } else if (str.equals("&")) {
                str = "&amp;";
            }
            b.append(str);
        }
        return b.toString();
    }

    /**
     * Returns the text before the first '='. For "LINK=a=b", getKey gives LINK and getValue gives
     * only "a", because the second token stops at the next '='.
     */
    private String getKey(String options) {
        StringTokenizer tokenizer = new StringTokenizer(options, "=");
        return tokenizer.nextToken();
    }

    /**
     * Position 0 gives UNKNOWN, 1 gives RIGHT and any other value gives LEFT; the cast throws
     * ClassCastException for a MindMapNode that is not a NodeAdapter.
     */
    private String getStrPosition(MindMapNode node) {
        if (((NodeAdapter) node).position == 0) {
            return "UNKNOWN";
        }
        if (((NodeAdapter) node).position == 1) {
            return "RIGHT";
        }
        return "LEFT";
    }

    private String getValue(String options) {
        StringTokenizer tokenizer = new StringTokenizer(options, "=");
        tokenizer.nextToken();
        return tokenizer.nextToken();
    }

    /**
     * One tab per level; zero or a negative amount gives an empty string.
     */
    private String indent(int indentAmt) {

        StringBuffer b = new StringBuffer();
        for (int i = 0; i < indentAmt; i++) {
            b.append("\t");
        }
        return b.toString();
    }

    /**
     * Parses with this node's yyyy-MM-dd HH:mm:ss formatter. A parse failure or a null modified
     * time is caught, printed and reported as false.
     */
    private boolean isModifiedAfter(String sourceDateStr) {

        boolean val = false;
        try {
            Date thisDate = this.modified;
            Date compareDate = this.sdf.parse(sourceDateStr);
            val = thisDate.after(compareDate);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return val;
    }

    /**
     * Puts a comma after every token, so [a, b] gives "a,b," and an empty list gives "".
     */
    private String makeString(List crs) {
        StringBuffer buffer = new StringBuffer();
        Iterator it = crs.iterator();
        while (it.hasNext()) {
            buffer.append((String) it.next());
            buffer.append(",");
        }
        return buffer.toString();
    }

    /**
     * Values are written as they are; FOLDED is always written as true when the key is present,
     * whatever its stored value.
     */
    private String optionsToNodeAttrs() {
        StringBuffer buffer = new StringBuffer();
        if (optionHash.get("BACKGROUND_COLOR") != null) {
            buffer.append(" BACKGROUND_COLOR=\"" + optionHash.get("BACKGROUND_COLOR") + "\"");
        }
        if (optionHash.get("COLOR") != null) {
            buffer.append(" COLOR=\"" + optionHash.get("COLOR") + "\"");
        }

        if (optionHash.get("POSITION") != null) {
            buffer.append(" POSITION=\"" + optionHash.get("POSITION") + "\"");
        }
        if (optionHash.get("LINK") != null) {
            buffer.append(" LINK=\"" + optionHash.get("LINK") + "\"");
        }
        if (optionHash.get("STYLE") != null) {
            buffer.append(" STYLE=\"" + optionHash.get("STYLE") + "\"");
        }
        if (optionHash.get("FOLDED") != null) {
            buffer.append(" FOLDED=\"true\"");
        }
        return buffer.toString();
    }

    /**
     * A single icon and the cloud begin on a new line, while icons from a list follow one another
     * on the same line.
     */
    private String optionsToXML() {
        StringBuffer buffer = new StringBuffer();
        if (optionHash.get("CLOUD") != null) {
            buffer.append("\n<cloud />");
        }
        if (optionHash.get("ICON") != null) {
            Object obj = optionHash.get("ICON");
            if (!(obj instanceof String)) {
                List icons = (List) obj;
                for (int i = 0; i < icons.size(); i++) {
                    String icon = (String) icons.get(i);
                    buffer.append("<icon BUILTIN=\"" + icon + "\" />");
                }
            } else {
                buffer.append("\n<icon BUILTIN=\"" + optionHash.get("ICON") + "\" />");
            }
        }
        return buffer.toString();
    }

    /**
     * Replaces the children field with the vendor-0 rows and then applies the given vendor's
     * replacements and deletions.
     */
    private void readNodesForVendor(ArchiveConnection c, String dateStr, int vendorId, String mapName, String modifier, int projectId) throws SQLException, Exception {
        children = readNodes(modifier, dateStr, c, 0, false, mapName, projectId);
        children = includeVendorNodes(c, mapName, dateStr, vendorId, false, children, modifier, projectId);
    }

    private void setCrList(String crList) {
        this.crList = crList;
    }

    private void setGenericId(String str) {
        attributes.put("genericId", str);
    }

    private void setLevelId(int levelId) {
        attributes.put("levelId", "" + levelId);

    }

    private void setMapId(int mapId) {
        this.mapId = mapId;
    }

    private void setOid(int oid) {
        setAttribute("oid", "" + oid);
    }

    /**
     * Cuts at the first dot, so "idea.png" becomes "idea"; a name with no dot is returned as it
     * is.
     */
    private String trimPath(String aPath) {
        int loc = aPath.indexOf(".");
        if (loc != -1) {
            aPath = aPath.substring(0, loc);
        }
        return aPath;
    }

    /**
     * Reads from column 1, in the column layout of getTreeNodeSql.
     */
    public static TreeNode buildTreeNode(String mapName, ResultSet rs, int projectId) throws SQLException {
        int n = 1;
        return createNode(mapName, rs, projectId, n);
    }

    public static TreeNode create(ArchiveConnection c) {
        return null;
    }

    /**
     * Reads columns in order from n, matching getTreeNodeSql: each timestamp takes two columns, a
     * DATE read and a TIME read, joined as "date time" text in the yyyy-MM-dd HH:mm:ss form the
     * setters parse. A null in either part gives "", which setModified, setApproved and
     * setRejected treat as none and setCreated ignores. getInt returns 0 for SQL NULL.
     */
    public static TreeNode createNode(String mapName, ResultSet rs, int projectId, int n) throws SQLException {
        int oid = rs.getInt(n++);
        int branchId = rs.getInt(n++);
        String id = rs.getString(n++);
        String parentId = rs.getString(n++);
        int labelId = rs.getInt(n++);
        String label = rs.getString(n++);
        int levelId = rs.getInt(n++);
        String genericId = rs.getString(n++);
        String options = rs.getString(n++);
        Date date1 = rs.getDate(n++);
        Time time1 = rs.getTime(n++);
        String createdDate = "";
        if (date1 != null && time1 != null) {
            createdDate = date1.toString() + " " + time1.toString();
        }
        Date date = rs.getDate(n++);
        Time time = rs.getTime(n++);
        String modifiedDate = "";
        if (date != null && time != null) {
            modifiedDate = date.toString() + " " + time.toString();
        }
        String status = rs.getString(n++);
        int parent = rs.getInt(n++);
        Date date2 = rs.getDate(n++);
        Time time2 = rs.getTime(n++);
        String approvedDate = "";
        if (date2 != null && time2 != null) {
            approvedDate = date2.toString() + " " + time2.toString();
        }
        Date date3 = rs.getDate(n++);
        Time time3 = rs.getTime(n++);
        String rejectedDate = "";
        if (date3 != null && time3 != null) {
            rejectedDate = date3.toString() + " " + time3.toString();
        }
        int vendorId = rs.getInt(n++);
        TreeNode tn = new TreeNode(oid, id, parentId, label, levelId, genericId, options, vendorId);
        tn.setBranchId(branchId);
        tn.setLabelId(labelId);
        tn.setCreated(createdDate);
        tn.setModified(modifiedDate);
        tn.setStatus(status);
        // On a new node the field is still 0, so this only assigns and writes nothing to the
        // database.
        tn.setParentOid(parent);
        tn.setApproved(approvedDate);
        tn.setRejected(rejectedDate);
        String crList = rs.getString(n++);
        int copyOid = rs.getInt(n++);
        tn.setCopiedFromOid(copyOid);
        tn.setCrList(crList);
        tn.setMapName(mapName);
        tn.setProjectId(projectId);
        return tn;
    }

    public static TreeNode delete(ArchiveConnection c) {
        return null;
    }

    /**
     * Finds the live row (modified IS NULL) for the id, map and vendor. When no row exists,
     * buildTreeNode fails on the empty cursor and the message is thrown again as a plain
     * Exception; a second live row also throws.
     */
    public static TreeNode getActiveNode(ArchiveConnection c, String strId, int mapId, String mapName, int vendorId) throws Exception {
        String modifier = " WHERE nodes.id = ? AND mapId = ? AND vendorId = ? AND modified IS NULL ";
        String sql = getTreeNodeSql(modifier);
        PreparedStatement ps = c.prepareStatement(sql);
        ps.setString(1, strId);
        ps.setInt(2, mapId);
        ps.setInt(3, vendorId);
        ResultSet rs = ps.executeQuery();
        TreeNode tn = null;
        int projectId = ConceptMap.getProjectId(c, mapId);
        try {
            rs.next();
            tn = buildTreeNode(mapName, rs, projectId);
        } catch (Exception ex) {
            System.out.println("Failed to get strId = " + strId + " in map " + mapName);
            throw new Exception(ex.getMessage());
        }
        if (rs.next()) {
            TreeNode secondNode = buildTreeNode(mapName, rs, projectId);
            Logger.getLogger("TreeNode.class").severe("More than one active node: \n1) " + tn + "\n2)" + secondNode);
            throw new Exception("{getActiveNode} - more than one active node!");
        }
        return tn;
    }

    /**
     * Rows of one branch and vendor created up to sourceDateStr. A row superseded after that date
     * has modified cleared in memory, so it looks live as of the source date; rows superseded
     * earlier keep their modified time. A failure is logged and the list read so far is returned.
     */
    public static List<TreeNode> getAllBranchTagNodes(ArchiveConnection c, int mapId, int branchId, String mapName, int vendorId, String sourceDateStr) {
        List<TreeNode> the_nodes = new ArrayList();
        int projectId = ConceptMap.getProjectId(c, mapId);
        try {
            String sqlStr = getTreeNodeSql(" WHERE mapId = " + mapId + " AND branchId = " + branchId + " AND vendorId = " + vendorId + " AND created <= ? ");
            PreparedStatement ps = c.prepareStatement(sqlStr);
            ps.setString(1, sourceDateStr);
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                TreeNode tn = buildTreeNode(mapName, rs, projectId);
                if (tn.getModifiedStr() != null && tn.isModifiedAfter(sourceDateStr)) {
                    //
                    // this node was modified after the source branch/tag date
                    // - treat it as unmodified as of that date.
                    //
                    tn.setModified(null);

                }
                the_nodes.add(tn);
            }
            return the_nodes;
        } catch (Exception e) {
            e.printStackTrace();
            LOGGER.severe("{getAllNodes} - failed with Exception " + e + " for map " + mapName + " and vendor " + vendorId);
        }
        return the_nodes;
    }

    /**
     * Every row of the map in all branches, vendors and versions, built from SQL with mapId in the
     * text; vendorId is used only in the log message.
     */
    public static List<TreeNode> getAllMapNodes(ArchiveConnection c, int mapId, String mapName, int vendorId) {
        List<TreeNode> the_nodes = new ArrayList();
        int projectId = ConceptMap.getProjectId(c, mapId);
        try {
            String sqlStr = getTreeNodeSql(" WHERE mapId = " + mapId + " ");
            ResultSet rs = DataBaseReader.executeSql(c, sqlStr);
            while (rs.next()) {
                TreeNode tn = buildTreeNode(mapName, rs, projectId);
                if (!the_nodes.contains(tn)) {
                    the_nodes.add(tn);
                }
            }
            return the_nodes;
        } catch (Exception e) {
            e.printStackTrace();
            LOGGER.severe("{getAllNodes} - failed with Exception " + e + " for map " + mapName + " and vendor " + vendorId);
        }
        return the_nodes;
    }

    /**
     * Same result as getAllMapNodes, with mapId bound as a parameter.
     */
    public static List<TreeNode> getAllNodes(ArchiveConnection c, int mapId, String mapName, int vendorId) {

        List<TreeNode> the_nodes = new ArrayList();
        int projectId = ConceptMap.getProjectId(c, mapId);
        try {
            String sqlStr = getTreeNodeSql(" WHERE mapId = ? ");
            PreparedStatement ps = c.prepareStatement(sqlStr);
            ps.setInt(1, mapId);
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                TreeNode tn = buildTreeNode(mapName, rs, projectId);
                if (!the_nodes.contains(tn)) {
                    the_nodes.add(tn);
                }
            }
            return the_nodes;
        } catch (Exception e) {
            e.printStackTrace();
            LOGGER.severe("{getAllNodes} - failed with Exception " + e + " for map " + mapName + " and vendor " + vendorId);
        }
        return the_nodes;
    }

    /**
     * Scans all maps newest row first and keeps the first row seen for each
     * id|mapId|branchId|vendorId key, so older versions are skipped. A key is reported unless its
     * newest row has status A, in HashMap order. A failure is logged and the nodes collected so
     * far are returned.
     */
    public static List<TreeNode> getAllUnapprovedNodes(ArchiveConnection c) {
        List<TreeNode> nodes = new ArrayList();
        try {
            String modifier = " ORDER BY nodes.oid DESC ";
            Map<String, TreeNode> nodeMap = new HashMap();
            String sqlStr = getTreeNodeSqlWithMapNameAndProjectId(modifier);
            LOGGER.fine("{getAllUnapprovedNodes} - sql = " + sqlStr);
            System.out.println("{getAllUnapprovedNodes} - sql = " + sqlStr);
            PreparedStatement s = c.prepareStatement(sqlStr);
            final long startQuery = Message.startTiming();
            s.execute();
            Message.postTiming(startQuery, "GET_ALL_UNAPPROVED_NODES");
            ResultSet rs = s.getResultSet();
            while (rs.next()) {
                // Uses the map-joined layout, whose first three columns carry map name, project id
                // and map id.
                TreeNode tn = buildTreeNode(rs);
                if (nodeMap.get(getNodeKey(tn)) != null) {
                    continue;
                }
                nodeMap.put(getNodeKey(tn), tn);
                if (tn.getStatus().equals("R")) {
                    System.out.println("Found the last in map node to be 'R' key = " + getNodeKey(tn));
                    LOGGER.fine("{getAllUnapprovedNodes} - last node is 'R' for key " + getNodeKey(tn));
                }
            }
            Iterator<String> it = nodeMap.keySet().iterator();
            while (it.hasNext()) {
                String key = it.next();
                TreeNode node = nodeMap.get(key);
                if (!node.getStatus().equals("A")) {
                    nodes.add(node);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            LOGGER.severe("{getUnapprovedNodes} - " + ex);
        }
        System.out.println("Found " + nodes.size() + " unapproved nodes");
        return nodes;
    }

    /**
     * Without a condition, every row of every map is returned.
     */
    public static List getComboList(ArchiveConnection c, String mapName, int projectId) throws SQLException {
        return getComboList(c, null, mapName, projectId);
    }

    /**
     * whereClause is put verbatim after "where", so it must be a complete SQL condition; mapName
     * and projectId are only stored on the nodes and do not filter.
     */
    public static List getComboList(ArchiveConnection c, String whereClause, String mapName, int projectId) throws SQLException {
        List retVals = new ArrayList();
        String clause = "";
        if (whereClause != null) {
            clause = " where " + whereClause;

        }
        String sql = getTreeNodeSql(clause);
        ResultSet rs = DataBaseReader.executeSql(c, sql);
        while (rs.next()) {
            TreeNode tn = buildTreeNode(mapName, rs, projectId);
            retVals.add(tn);
        }
        return retVals;
    }

    /**
     * Rows of the vendor, and for a nonzero vendor also of vendor 0, created and superseded by
     * dateStr, in ascending oid; for example, vendor 2 adds "(vendorId = 2 OR vendorId = 0 )". The
     * first D row registers its id and a later A row removes it. For example, D at oid 10 then A
     * at 11 drops the id, while A at 10 then D at 11 keeps it.
     */
    public static List<TreeNode> getDeletedNodes(ArchiveConnection c, int mapId, String mapName, int vendorId, String dateStr) throws SQLException {

        List<TreeNode> the_nodes = new ArrayList();
        String modifier = " WHERE mapId = " + mapId + " AND (vendorId = " + vendorId;
        if (vendorId != 0) {
            modifier = modifier + " OR vendorId = 0 ";
        }
        modifier = modifier + ")" + " AND created <= ? " + " AND ( modified IS NOT NULL " + " AND modified <= ? )" + " ORDER BY nodes.oid";
        String sqlStr = getTreeNodeSql(modifier);
        LOGGER.finest("{getDeletedNodes} - sqlStr = " + sqlStr);
        int projectId = ConceptMap.getProjectId(c, mapId);
        PreparedStatement ps = c.prepareStatement(sqlStr);
        ps.setString(1, dateStr);
        ps.setString(2, dateStr);
        ResultSet rs = ps.executeQuery();
        Map<String, TreeNode> nodeMap = new HashMap();
        while (rs.next()) {
            TreeNode tn = buildTreeNode(mapName, rs, projectId);
            if ("D".equals(tn.getStatus())) {
                String idStr = tn.getId();
                if (!nodeMap.containsKey(idStr)) {
                    nodeMap.put(idStr, tn);
                }
            }
            if ("A".equals(tn.getStatus())) {
                String idStr = tn.getId();
                if (nodeMap.containsKey(idStr)) {
                    nodeMap.remove(idStr);
                }
            }
        }
        Iterator<String> it = nodeMap.keySet().iterator();
        while (it.hasNext()) {
            the_nodes.add(nodeMap.get(it.next()));
        }
        return the_nodes;
    }

    /**
     * Returns the node first, then climbs parentOid through all rows of the map while each parent
     * exists and is deleted, stopping at the first live or missing parent. getParentOid may query,
     * and write to, the database for any row whose value is -1.
     */
    public static List<TreeNode> getDeletedParents(TreeNode node, ArchiveConnection c, int mapId, int vendorId) throws Exception {
        List<TreeNode> deleted = new ArrayList();
        String mapName = node.getMapName();

        node.getModified();
        deleted.add(node);
        List<TreeNode> allnodes = getAllNodes(c, mapId, mapName, vendorId);
        Map parents = new HashMap();
        Iterator<TreeNode> it = allnodes.iterator();
        while (it.hasNext()) {
            TreeNode tn = it.next();
            parents.put(tn.getOid(), tn);
        }
        int parentOid = node.getParentOid();
        while (true) {
            TreeNode parent = (TreeNode) parents.get(parentOid);
            if (parent == null) {
                break;
            }
            if (!parent.isDeleted()) {
                break;
            }
            deleted.add(parent);
            parentOid = parent.getParentOid();
        }
        return deleted;
    }

    public static List getList(ArchiveConnection c) {
        List retVals = new ArrayList();
        return retVals;
    }

    public static List getListWhere(ArchiveConnection c, String whereClause, String mapName, int projectId) throws SQLException {
        return getComboList(c, whereClause, mapName, projectId);
    }

    /**
     * columnName is put straight into the SQL text, while the value is bound as "%value%" for a
     * substring match; % or _ inside the value also act as wildcards.
     */
    public static List getListWhereColumnContains(ArchiveConnection c, String columnName, String value, String mapName, int projectId) throws SQLException {
        List retVals = new ArrayList();
        String sql = getTreeNodeSql(" where " + columnName + " LIKE ?");
        PreparedStatement ps = c.prepareStatement(sql);
        ps.setString(1, "%" + value + "%");
        ResultSet rs = ps.executeQuery();
        while (rs.next()) {
            TreeNode tn = buildTreeNode(mapName, rs, projectId);
            retVals.add(tn);
        }
        return retVals;
    }

    /**
     * theModifier is joined with AND after the map and branch conditions, so it must be a full
     * condition with no WHERE. The newest matching row (highest oid) wins. A null or empty
     * modifier or map name gives null, and any failure prints the stack trace and returns null.
     */
    public static TreeNode getNode(ArchiveConnection c, String theModifier, String mapName, int branchId, int projectId) {
        TreeNode node = null;
        try {
            String modifier = "";
            if (theModifier == null || theModifier.length() == 0 || mapName == null || mapName.length() == 0) {
                return null;
            }
            int mapId = ConceptMap.getMapId(c, mapName, projectId);
            modifier = modifier + " WHERE mapId = " + mapId + " AND branchId = " + branchId;
            modifier = modifier + " AND " + theModifier;
            modifier = modifier + " ORDER BY oid DESC LIMIT 1 ";
            String sqlStatement = getTreeNodeSql(modifier);
            PreparedStatement pps = c.prepareStatement(sqlStatement);
            ResultSet rs = pps.executeQuery();
            if (!rs.next()) {
                return node;
            }
            TreeNode tn = buildTreeNode(mapName, rs, projectId);

            tn.setMapName(mapName);
            return tn;
        } catch (Exception ex) {
            ex.printStackTrace();
            return node;
        }
    }

    @Deprecated
    public static TreeNode getNode(String theId, String mapName, int branchId, int projectId) {
        TreeNode tn = null;
        try {
            ArchiveConnection c = ArchiveConnection.getConnection("getNode");
            if (theId != null && mapName != null && mapName.length() > 0) {
                try {
                    int mapId = ConceptMap.getMapId(c, mapName, projectId);
                    String sqlStatement = getTreeNodeSql(" WHERE mapId = " + mapId + " AND branchId = " + branchId
                            + " AND nodes.id = ? ORDER BY oid DESC LIMIT 1 ");
                    PreparedStatement pps = c.prepareStatement(sqlStatement);
                    pps.setString(1, theId);
                    ResultSet rs = pps.executeQuery();
                    if (rs.next()) {
                        tn = buildTreeNode(mapName, rs, projectId);
                        tn.setMapName(mapName);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            c.close("getNode");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return tn;
    }

    /**
     * Every row of the id in the map, oldest first; an unknown map name throws.
     */
    public static List<TreeNode> getNodeHistory(ArchiveConnection c, String mapName, String id, int projectId) throws Exception {
        String sql;
        int mapId = ConceptMap.getMapId(c, mapName, projectId);
        if (mapId == -1) {
            throw new Exception("{getNodeHistory} - No map named '" + mapName + "'");
        }
        String modifier = " WHERE nodes.id = ? AND mapId = ? "
                + "ORDER BY nodes.oid ASC";
        sql = getTreeNodeSql(modifier);
        PreparedStatement ps = c.prepareStatement(sql);
        ps.setString(1, id);
        ps.setInt(2, mapId);

        ResultSet rs = ps.executeQuery();
        List<TreeNode> nodes = new ArrayList();

        while (rs.next()) {
            nodes.add(buildTreeNode(mapName, rs, projectId));
        }
        return nodes;
    }

    /**
     * Every row of the id in the map, newest first, on a connection of its own that is closed in
     * finally. Errors are logged and the rows read so far are returned.
     */
    public static List<TreeNode> getNodes(String theId, String mapName, int projectId) {
        List<TreeNode> list = new ArrayList();
        ArchiveConnection c = null;
        try {
            c = ArchiveConnection.getConnection("getNodes");
            int mapId = ConceptMap.getMapId(c, mapName, projectId);
            if (mapId == -1) {
                throw new Exception("{getNodes} - mapId should not be -1");
            }
            String theModifier = " nodes.id = ?";
            String modifier = " WHERE mapId = " + mapId + " ";
            modifier = modifier + " AND " + theModifier;
            modifier = modifier + " ORDER BY oid DESC ";
            String sqlStr = getTreeNodeSql(modifier);
            System.out.println("{getNodes} - " + sqlStr);

            PreparedStatement pps = c.prepareStatement(sqlStr);
            pps.setString(1, theId);
            ResultSet rs = pps.executeQuery();
            while (rs.next()) {
                TreeNode tn = buildTreeNode(mapName, rs, projectId);
                list.add(tn);
            }
            return list;
        } catch (Exception ex) {
            ex.printStackTrace();
            LOGGER.severe("{getNodes} - " + ex);
        } finally {
            if (c != null) {
                c.close("getNodes");
            }
        }
        return list;
    }

    /**
     * The oid is still limited to mapName's map and the given branch, so a row elsewhere gives
     * null.
     */
    public static TreeNode getNodeWithOid(ArchiveConnection c, int oid, String mapName, int branchId, int projectId) throws Exception {
        return getNode(c, "nodes.oid = " + oid + " ", mapName, branchId, projectId);
    }

    /**
     * Reads the rows of vendor 0 that are live as of dateStr, overlays the vendor's rows, then
     * links children to parents by parentId. A parentId ending in -1 marks a root. Nodes that get
     * no child keep childrenLoaded false, so a later getChildren call on them queries the
     * database.
     */
    public static List<TreeNode> getTreeNodes(ArchiveConnection c, String mapName, int branchId, String dateStr, int vendorId, boolean includeUnapproved, int projectId) throws SQLException, Exception {
        List<TreeNode> nodes = new ArrayList<TreeNode>();
        int mapId = -1;
        String modifier = "";
        if (mapName != null) {
            mapId = ConceptMap.getMapId(c, mapName, projectId);
            if (mapId == -1) {
                Logger.getLogger(TreeNode.class.getName()).warning("Did not find mapId for mapName '" + mapName + "'");
                return nodes;
            }
            modifier = " WHERE mapId = " + mapId + " AND branchId = " + branchId + " ";
        }
        nodes = readNodes(modifier, dateStr, c, 0, includeUnapproved, mapName, projectId);
        nodes = includeVendorNodes(c, mapName, dateStr, vendorId, includeUnapproved, nodes, modifier, projectId);
        LOGGER.fine("{getTreeNodes} - count is: " + nodes.size());
        Map<String, TreeNode> ids = new HashMap();
        Iterator<TreeNode> nodeIt = nodes.iterator();
        while (nodeIt.hasNext()) {
            TreeNode node = nodeIt.next();
            // If several rows share an id, the later one in the list is the one children attach
            // to.
            ids.put(node.getId(), node);
        }
        nodeIt = nodes.iterator();
        while (nodeIt.hasNext()) {
            TreeNode node = nodeIt.next();
            String parentId = node.getParentId();
            // This root test uses the suffix -1, without the dot that isRoot and readNodes
            // require.
            if (!parentId.endsWith("-1")) {
                TreeNode parent = ids.get(parentId);
                // Needs every non-root parent id among the nodes read; a missing one makes ids.get
                // return null and addChild throw NullPointerException.
                parent.addChild(node);
                node.setParent(parent);
            } else {
                // Each root replaces the one before in the shared static field, so with several
                // roots only the last in list order is kept.
                unMarshalledRootNode = node;
            }
        }
        return nodes;
    }

    public static List<TreeNode> getTreeNodes(ArchiveConnection c, String mapName, int branchId, String dateStr, int vendorId, int projectId) throws SQLException, Exception {
        return getTreeNodes(c, mapName, branchId, dateStr, vendorId, false, projectId);
    }

    /**
     * Reads and overlays rows the same way as the linking overload, but returns the flat list
     * without setting parent or child links or the root; viewId is not read.
     */
    public static List<TreeNode> getTreeNodes(ArchiveConnection c, String mapName, int branchId, String dateStr, int vendorId, int projectId, int viewId) throws Exception {
        boolean includeUnapproved = false;
        List<TreeNode> nodes = new ArrayList<TreeNode>();
        int mapId = -1;
        String modifier = "";
        if (mapName != null) {
            mapId = ConceptMap.getMapId(c, mapName, projectId);
            if (mapId == -1) {
                Logger.getLogger(TreeNode.class.getName()).warning("Did not find mapId for mapName '" + mapName + "'");
                return nodes;
            }
            modifier = " WHERE mapId = " + mapId + " AND branchId = " + branchId + " ";
        }
        nodes = readNodes(modifier, dateStr, c, 0, includeUnapproved, mapName, projectId);
        nodes = includeVendorNodes(c, mapName, dateStr, vendorId, includeUnapproved, nodes, modifier, projectId);
        LOGGER.finer("{getTreeNodes} - count is: " + nodes.size());
        return nodes;
    }

    /**
     * Builds the 22-column SELECT that createNode reads in order. For English, an inner join drops
     * rows with no English label; for any other language, left joins take that language's label
     * and fall back to English. The language value is quoted into the SQL, and the modifier is
     * appended verbatim, so it must start with WHERE or be empty.
     */
    public static String getTreeNodeSql(String modifier) {
        String joinSQL = "";
        String joinLabel = "";
        if (DataBaseReader.language.equals("en")) {
            joinSQL = " JOIN dataDictionary en ON en.id = labelId AND en.language = 'en' ";
            joinLabel = "en.label";
        } else {
            joinSQL = " LEFT JOIN dataDictionary de ON de.id = labelId AND de.language = '" + DataBaseReader.language + "' LEFT JOIN dataDictionary en ON en.id = labelId AND en.language = 'en' ";
            joinLabel = "coalesce(de.label,en.label) text";
        }
        return "SELECT nodes.oid, nodes.branchId, nodes.id, nodes.parentId,"
                + "labelId," + joinLabel + ", nodes.levelId,"
                + " nodes.genericId, nodes.options, "
                + " nodes.created, TIME(nodes.created),"
                + " nodes.modified, TIME(nodes.modified),"
                + " nodes.status,"
                + " nodes.parentOid,"
                + " nodes.approved, TIME(nodes.approved),"
                + " nodes.rejected, TIME(nodes.rejected),"
                + " nodes.vendorId,"
                + " nodes.crList, nodes.copiedFromOid"
                + " FROM nodes "
                + joinSQL + modifier;

    }

    /**
     * Adds the as-of filter with the date quoted into the text: a row counts when created on or
     * before dateStr and not superseded by then. D rows are excluded. The modifier must already
     * contain WHERE, because these conditions start with AND.
     */
    public static String getTreeNodeSql(String modifier, String dateStr) {
        return getTreeNodeSql(modifier) + " AND created <= \"" + dateStr + "\" "
                + " AND ( modified IS NULL OR modified > \"" + dateStr + "\")"
                + " AND status != \"D\" "
                + " ORDER BY nodes.parentId, nodes.id";
    }

    /**
     * Same as-of filter, excluding A rows instead of D rows.
     */
    public static String getTreeNodeSqlIncludingUnapproved(String modifier, String dateStr) {
        return getTreeNodeSql(modifier) + " AND created <= \"" + dateStr + "\" "
                + " AND ( modified IS NULL OR modified > \"" + dateStr + "\")"
                + " AND status != \"A\" "
                + " ORDER BY nodes.parentId, nodes.id";
    }

    /**
     * Every version of the map's rows for exactly this vendor that was neither approved nor
     * rejected by dateStr, because the time is null or later. Errors are logged and the rows read
     * so far are returned.
     */
    public static List<TreeNode> getUnapprovedNodes(ArchiveConnection c, int mapId, String mapName, int vendorId, String dateStr) {
        List<TreeNode> nodes = new ArrayList();
        try {
            int projectId = ConceptMap.getProjectId(c, mapId);
            String modifier = " WHERE mapId = " + mapId + " AND vendorId = " + vendorId;
            modifier = modifier + " AND (approved IS NULL OR approved > ?) "
                    + " AND (rejected IS NULL OR rejected > ?) ";
            String sqlStr = getTreeNodeSql(modifier);
            LOGGER.fine("{getUnapprovedNodes} - sql = " + sqlStr);
            PreparedStatement s = c.prepareStatement(sqlStr);
            s.setString(1, dateStr);
            s.setString(2, dateStr);
            s.execute();
            ResultSet rs = s.getResultSet();
            while (rs.next()) {
                TreeNode tn = buildTreeNode(mapName, rs, projectId);
                if (!nodes.contains(tn)) {
                    nodes.add(tn);
                }
            }
            return nodes;
        } catch (Exception ex) {
            LOGGER.severe("{getUnapprovedNodes} - " + ex);
        }
        return nodes;
    }

    public static TreeNode getUnMarshalledRootNode() {
        return unMarshalledRootNode;
    }

    /**
     * Parses "#rrggbb" from the three hex pairs after the first character, so "#102030" gives (16,
     * 32, 48); any other trimmed length gives light gray, and non-hex digits throw
     * NumberFormatException.
     */
    public static Color hexToColor(String string) {
        string = string.trim();
        if (string.length() == 7) {
            int red = Integer.parseInt(string.substring(1, 3), 16);
            int green = Integer.parseInt(string.substring(3, 5), 16);
            int blue = Integer.parseInt(string.substring(5, 7), 16);
            return new Color(red, green, blue);
        } else {
            return Color.lightGray;
        }
    }

    /**
     * Returns null when no row has the oid; mapName and projectId are only stored on the node.
     */
    public static TreeNode read(ArchiveConnection c, int oid, String mapName, int projectId) throws Exception {
        String sql = getTreeNodeSql("")
                + " WHERE oid = " + oid + " ";
        ResultSet rs = DataBaseReader.executeSql(c, sql);
        if (rs.next()) {
            return buildTreeNode(mapName, rs, projectId);
        }
        return null;
    }

    /**
     * Parses the oid text, so non-numeric input throws NumberFormatException; the connection it
     * opens is closed in finally.
     */
    @Deprecated
    public static TreeNode read(String oidStr, String mapName, int projectId) throws Exception {
        int oid = Integer.parseInt(oidStr);
        ArchiveConnection c = ArchiveConnection.getConnection("Tree.read");
        TreeNode node;
        try {
            node = read(c, oid, mapName, projectId);
        } finally {
            c.close("Tree.read");
        }
        return node;
    }

    /**
     * Appends the vendor filter to the modifier, which must already contain WHERE, and binds
     * dateStr to both as-of placeholders. includeUnapproved switches the excluded status from D to
     * A. Rows come ordered by parentId and then id.
     */
    public static List<TreeNode> readNodes(String modifier, String dateStr, ArchiveConnection c, int vendorId, boolean includeUnapproved, String mapName, int projectId) throws SQLException {
        List<TreeNode> list = new ArrayList<TreeNode>();
        modifier = modifier + " AND vendorId = " + vendorId + " ";
        String sqlStatement = null;
        if (includeUnapproved) {
            sqlStatement = getTreeNodeSqlAsOf(modifier, "A");
        } else {
            sqlStatement = getTreeNodeSqlAsOf(modifier, "D");
        }
        LOGGER.fine("{readNodes} - " + sqlStatement);
        PreparedStatement pps = c.prepareStatement(sqlStatement);
        pps.setString(1, dateStr);
        pps.setString(2, dateStr);
        ResultSet rsl = pps.executeQuery();
        while (rsl.next()) {
            TreeNode tn = buildTreeNode(mapName, rsl, projectId);
            tn.setMapName(mapName);
            // Root rows remember the as-of date, which toString prints.
            if (tn.getParentId().endsWith(".-1")) {
                if (dateStr != null && dateStr.length() > 0) {
                    tn.setAttribute("dateStr", dateStr);
                }
            }
            list.add(tn);
        }
        return list;

    }

    /**
     * getRGB packs alpha into the top byte, and dropping the first two hex digits removes it: an
     * opaque Color(16, 32, 48) gives "ff102030" and then "#102030". null gives "#000000".
     */
    public static String toHex(Color aColor) {
        if (aColor == null) {
            return "#000000";
        }
        String rgb = Integer.toHexString(aColor.getRGB());
        rgb = rgb.substring(2, rgb.length());
        return "#" + rgb;
    }

    /**
     * Reads map name, project id and map id from the first three columns of
     * getTreeNodeSqlWithMapNameAndProjectId, then the usual node columns from column 4.
     */
    private static TreeNode buildTreeNode(ResultSet rs) throws Exception {
        int n = 1;
        String mapName = rs.getString(n++);
        int projectId = rs.getInt(n++);
        int mapId = rs.getInt(n++);
        TreeNode node = createNode(mapName, rs, projectId, n);
        node.setMapId(mapId);
        if (node.getMapId() == -1) {
            System.out.println("node.getMapId() == -1 ");
            System.exit(1);
        }
        return node;
    }

    /**
     * For example, id n.5 in map 3, branch 0, vendor 2 gives "n.5|3|0|2"; getVendorId needs a
     * numeric vendorId attribute.
     */
    private static String getNodeKey(TreeNode tn) {
        return tn.getId() + "|" + tn.getMapId() + "|" + tn.getBranchId() + "|" + tn.getVendorId();
    }

    /**
     * Binds the same date to both placeholders: with date T, a row created at or before T whose
     * modified is null or later than T is the version live at T. The excluded status is quoted
     * into the text.
     */
    private static String getTreeNodeSqlAsOf(String modifier, String excludedStatus) {
        return getTreeNodeSql(modifier) + " AND created <= ? "
                + " AND ( modified IS NULL OR modified > ?)"
                + " AND status != \"" + excludedStatus + "\" "
                + " ORDER BY nodes.parentId, nodes.id";
    }

    /**
     * Same columns as getTreeNodeSql with map name, project id and map id in front, so createNode
     * starts at column 4. The inner join with maps drops nodes whose mapId has no entry in maps.
     */
    private static String getTreeNodeSqlWithMapNameAndProjectId(String modifier) {
        String joinSQL = " JOIN maps m ON m.mapId = nodes.mapId ";
        String joinLabel = "";
        if (DataBaseReader.language.equals("en")) {
            joinSQL += " JOIN dataDictionary en ON en.id = labelId AND en.language = 'en' ";
            joinLabel = "en.label";
        } else {
            joinSQL += " LEFT JOIN dataDictionary de ON de.id = labelId AND de.language = '" + DataBaseReader.language + "' LEFT JOIN dataDictionary en ON en.id = labelId AND en.language = 'en' ";
            joinLabel = "coalesce(de.label,en.label) text";
        }
        return "SELECT m.mapName, m.projectId, nodes.mapId, nodes.oid, nodes.branchId, nodes.id, nodes.parentId, nodes.labelId,"
                + joinLabel + ", nodes.levelId,"
                + " nodes.genericId, nodes.options, "
                + " nodes.created, TIME(nodes.created),"
                + " nodes.modified, TIME(nodes.modified),"
                + " nodes.status,"
                + " nodes.parentOid,"
                + " nodes.approved, TIME(nodes.approved),"
                + " nodes.rejected, TIME(nodes.rejected),"
                + " nodes.vendorId,"
                + " nodes.crList, nodes.copiedFromOid"
                + " FROM nodes "
                + joinSQL + modifier;
    }

    /**
     * Vendor 0 returns the nodes unchanged. Otherwise the base nodes are indexed by id in a
     * TreeMap, and a live vendor row replaces the base node with the same id, while vendor rows
     * with new ids are ignored. Ids with a vendor delete row are removed, and a non-empty result
     * is rebuilt in id string order. For example, base a, b, c with a vendor row for b and a
     * delete for c gives [a, vendor b].
     */
    private static List<TreeNode> includeVendorNodes(ArchiveConnection c, String mapName, String dateStr, int vendorId, boolean includeUnapproved, List<TreeNode> nodes, String modifier, int projectId) throws SQLException, Exception {
        if (vendorId != 0) {
            Map<String, TreeNode> nodeMap = new TreeMap();
            for (int i = 0; i < nodes.size(); i++) {
                TreeNode tn = nodes.get(i);
                String nodeId = tn.getId();
                nodeMap.put(nodeId, tn);
            }
            List vendorNodes = readNodes(modifier, dateStr, c, vendorId, includeUnapproved, mapName, projectId);
            LOGGER.finer("Vendor " + vendorId + " has " + vendorNodes.size() + " modified nodes");
            if (vendorNodes.size() > 0) {
                for (int i = 0; i < vendorNodes.size(); i++) {
                    TreeNode tn = (TreeNode) vendorNodes.get(i);
                    String vendorNodeId = tn.getId();
                    if (nodeMap.get(vendorNodeId) != null) {
                        Logger.getLogger(TreeNode.class.getName()).finer("Replacing node '" + vendorNodeId + "', for vendor " + vendorId + " '" + nodeMap.get(vendorNodeId) + "' with '" + tn + "' ");
                        nodeMap.put(vendorNodeId, tn);
                    }
                }
            }

            //
            // read any deleted nodes for vendor
            //
            List vendorDeletedNodes = readDeletedVendorNodes(modifier, dateStr, c, vendorId, includeUnapproved, mapName, projectId);
            for (int i = 0; i < vendorDeletedNodes.size(); i++) {
                TreeNode tn = (TreeNode) vendorDeletedNodes.get(i);
                String vendorNodeId = tn.getId();

                //
                // delete the node
                //
                if (nodeMap.get(vendorNodeId) != null) {
                    Logger.getLogger(TreeNode.class.getName()).finer("Removing node '" + vendorNodeId + "', for vendor " + vendorId + " '" + nodeMap.get(vendorNodeId) + "' with '" + tn + "'");
                    nodeMap.remove(vendorNodeId);
                }
            }
            if (!nodeMap.isEmpty()) {
                Iterator it = nodeMap.keySet().iterator();
                nodes = new ArrayList();
                while (it.hasNext()) {
                    String nodeId = (String) it.next();
                    TreeNode tn = nodeMap.get(nodeId);
                    nodes.add(tn);
                }
            }
        }
        return nodes;
    }

    /**
     * Vendor rows with status D, created by dateStr and superseded at or after it; the modifier is
     * the caller's original one, without the vendor-0 filter that readNodes adds to its own copy.
     */
    private static List readDeletedVendorNodes(String modifier, String dateStr, ArchiveConnection c, int vendorId, boolean includeUnapproved, String mapName, int projectId) throws Exception {
        List list = new ArrayList();
        String sqlStatement = getTreeNodeSql(modifier)
                + " AND vendorId = " + vendorId
                + " AND created <= ? "
                + " AND ( modified IS NOT NULL AND modified >= ? AND status = \"D\")"
                + " ORDER BY nodes.parentId, nodes.id";
        PreparedStatement pps = c.prepareStatement(sqlStatement);
        pps.setString(1, dateStr);
        pps.setString(2, dateStr);
        ResultSet rsl = pps.executeQuery();
        while (rsl.next()) {
            TreeNode tn = buildTreeNode(mapName, rsl, projectId);
            tn.setMapName(mapName);
            list.add(tn);
        }
        return list;

    }
}
