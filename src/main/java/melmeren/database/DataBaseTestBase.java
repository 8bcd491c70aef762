/*
 * Shared JUnit 3 fixture for the database tests. The constructor points the static DataBaseReader
 * settings at one project, branch and language, and adds one rotating log file handler. setUp
 * picks a test database from the OS user name, opens an ArchiveConnection into the field c, and
 * resets the database from the CLEAN_DB script before each test. The helpers read, add, edit,
 * delete and tag nodes through DataBaseReader, and count rows with COUNT(*) queries on c. Because
 * c and dbr are shared instance state, the helpers need setUp to have run first and tearDown not
 * yet to have closed c.
 */
package melmeren.database;

import melmeren.database.action.TagAction;
import melmeren.modes.MindMapNode;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import junit.framework.TestCase;

public abstract class DataBaseTestBase extends TestCase {
    /**
     * Named after the runtime subclass, so each log line shows which test class wrote it.
     */
    protected Logger LOGGER = Logger.getLogger(getClass().getName());
    /**
     * A new reader is built in every setUp.
     */
    protected DataBaseReader dbr;
    /**
     * Shared connection for all helpers: opened in setUp, closed in tearDown, and replaced by
     * whatever dbr.beginTransaction returns in the editing helpers.
     */
    ArchiveConnection c;

    public static boolean reset = true;
    /**
     * Script passed to resetDatabase in setUp, so every test starts from the same rows.
     */
    public static String CLEAN_DB = "doc/sqlScripts/mm_test_script.sql";
    public static String MAPNAME = "test_short.mm";
    /**
     * Used by getRowCount to limit counts on the nodes table to this map id.
     */
    public static int MAPID = 1;
    public static final String DEFAULT_MAPNAME = "test_short.mm";
    public static int VENDORID = 0;
    public static final int DEFAULT_VENDORID = 0;
    public static final String CSVDIR = "Perl_DB/data/csv/processed/";
    public static final String CSVFILE = "20111031_ICU_TeleICU_V1.2.1.csv";
    public static final String CSVFILENAME = CSVDIR + CSVFILE;
    public static final int PROJECTID = 1;
    /**
     * Codes that select a branch of the switch in addTagToMap; any other value makes it throw.
     */
    public static final int COMMIT_TAG = 0;
    public static final int VERSION_TAG = 1;
    public static final int RELEASE_TAG = 2;
    public static int BRANCHID = 1;
    /**
     * The literal 1 and 2 equal VERSION_TAG and RELEASE_TAG, so every entry is a valid addTagToMap
     * code.
     */
    public static int[] tags = { COMMIT_TAG, VERSION_TAG, RELEASE_TAG, COMMIT_TAG, 1, 2 };
    /**
     * Static, so the file handler is created only by the first instance in the JVM and is shared
     * by all later ones.
     */
    public static FileHandler handler;
    public static boolean hasIds = true;

    /**
     * JUnit 3 builds one instance per test method, so these static settings are applied again for
     * every test.
     */
    public DataBaseTestBase(String name) {
        super(name);
        // make sure all tests apply to the same projectId
        DataBaseReader.setProjectId(PROJECTID);
        DataBaseReader.testing = true;
        DataBaseReader.branchId = BRANCHID;
        DataBaseReader.language = "en";
        try {
            // Only the first construction installs the handler; without this check each test would
            // add another handler and every record would be written several times.
            if (handler == null) {
                Logger topLogger = Logger.getLogger("");
                // "%g" is the generation number: up to 5 files of about 1 MB each, melmeren_0.log
                // to melmeren_4.log, rotate in the working directory.
                String pattern = "melmeren_%g.log";
                int limit = 1000000; // 1 MB
                int numLogFiles = 5;
                handler = new FileHandler(pattern, limit, numLogFiles);
                handler.setFormatter(new SimpleFormatter());
                // With the root logger at INFO, the fine, finer and finest calls in this class are
                // dropped unless a logger's level is lowered.
                topLogger.setLevel(Level.INFO);
                topLogger.addHandler(handler);
                Logger.getLogger(getClass().getName()).info("Logging started");
                handler.flush();
            }
        } catch (SecurityException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Creates a commit, version or release tag on the named map through TagAction on c, and fails
     * the test if createTag returns false. The three cases differ only in isRelease and which name
     * is filled in: VERSION_TAG passes isRelease false with verName "Version 1.1", while
     * RELEASE_TAG passes isRelease true with relName "Release 1.1".
     */
    public void addTagToMap(String mapName, int tagType, int projectId)
            throws Exception {
        int mapId = ConceptMap.getMapId(c, mapName, projectId);
        boolean isRelease = false;
        boolean deactivate = false;
        boolean publishable = false;
        String verName = "";
        String relName = "";
        TagAction ta = new TagAction(null);
        switch (tagType) {
        case COMMIT_TAG:
            if (!ta.createTag(mapName, publishable, isRelease, deactivate,
                    verName, relName, "TEST", c, "")) {
                fail("Should have succeeded");
            }
            break;
        case VERSION_TAG:
            isRelease = false;
            verName = "Version 1.1";
            relName = "";
            if (!ta.createTag(mapName, publishable, isRelease, deactivate,
                    verName, relName, "TEST", c, "")) {
                fail("Should have succeeded");
            }
            break;
        case RELEASE_TAG:
            isRelease = true;
            verName = "";
            relName = "Release 1.1";
            if (!ta.createTag(mapName, publishable, isRelease, deactivate,
                    verName, relName, "TEST", c, "")) {
                fail("Should have succeeded");
            }
            break;

        default:
            throw new Exception("No action for tagType = " + tagType);
        }
    }

    /**
     * The node is read and the timestamp taken on the current c. Only then does beginTransaction,
     * given null, return the connection that replaces c for the delete and the commit. The node's
     * string id is returned.
     */
    public String deleteALeafNode(int oid, int vendorId) throws Exception {
        List<MindMapNode> removedNodes = new ArrayList<MindMapNode>();
        TreeNode aNode = TreeNode.read(c, oid, MAPNAME, PROJECTID);
        removedNodes.add(createMindMapNode(aNode, c, c.getCurrentTime(), vendorId, MAPNAME));
        c = dbr.beginTransaction(null, MAPNAME, System
                .getProperty("user.name"));
        dbr.markAsDeleted(c, removedNodes, MAPNAME, "", vendorId, PROJECTID);
        dbr.endTransaction(c, MAPNAME, "DELETED A NODE", "", "", "",
                "Log message, deleted node " + oid);
        return aNode.getId();
    }

    /**
     * The label is changed on the copy that was read, before it is wrapped, so the update written
     * inside the new transaction carries newLabel.
     */
    public String editALeafNode(int oid, int vendorId, String newLabel)
            throws Exception {
        List<MindMapNode> editedNodes = new ArrayList<MindMapNode>();
        TreeNode aNode = TreeNode.read(c, oid, MAPNAME, PROJECTID);
        aNode.setLabel(newLabel);
        editedNodes.add(createMindMapNode(aNode, c, c.getCurrentTime(), vendorId, MAPNAME));
        c = dbr.beginTransaction(null, MAPNAME, System
                .getProperty("user.name"));
        dbr.updateEditedNodes(c, editedNodes, MAPNAME, "", vendorId, PROJECTID);
        dbr.endTransaction(c, MAPNAME, "EDITED A NODE", "", "", "",
                "Log message, edited node " + oid);
        return aNode.getId();
    }

    /**
     * Empty class-level hooks; JUnit 3's TestCase does not call them on its own.
     */
    public static void setUpClass() throws Exception {
    }

    public static void tearDownClass() throws Exception {
    }

    /**
     * Any exception here fails the test with its message, so a test body never runs without a
     * connection and a freshly reset database.
     */
    public void setUp() {
        try {
            String testDb = "tester2";
            DataBaseReader.passwd = "<db-password>";
            String systemUser = System.getProperty("user.name");
            // A user named tester1 gets the mm_test_tester1 database. Owner and tester2 both
            // connect as tester2. Any other user keeps the tester2 database but connects under
            // their own OS user name.
            if ("tester1".equals(systemUser)) {
                testDb = "tester1";
                DataBaseReader.passwd = "<db-password-2>";
            } else if ("Owner".equals(systemUser)) {
                testDb = "tester2";
                DataBaseReader.passwd = "<db-password>";
                systemUser = "tester2";
            } else if ("tester2".equals(systemUser)) {
                testDb = "tester2";
                DataBaseReader.passwd = "<db-password>";
                systemUser = "tester2";
            }
            ConceptMap.reset();
            if (c != null) {
                c.close("RESET");
            }
            DataBaseReader.dataBaseUserId = systemUser;
            // The database name is mm_test_ followed by testDb, for example mm_test_tester2 by
            // default.
            DataBaseReader.url = "jdbc:mysql://db-host.example:3306/mm_test_"
                    + testDb;
            LOGGER.fine("Using database: " + DataBaseReader.url + " as user "
                    + DataBaseReader.dataBaseUserId);
            c = ArchiveConnection.getConnection("RESET");
            if (c == null) {
                // A null connection would make every later helper fail, so it is reported here
                // first.
                fail("Connection not available");
            }
            dbr = new DataBaseReader(null);
            // The reset comes after the connection check, and the project id and testing flags are
            // set again after it.
            DataBaseReader.resetDatabase(CLEAN_DB);
            DataBaseReader.setProjectId(PROJECTID);
            DataBaseReader.testing = true;
            DataBaseReader.returnValue = true;
        } catch (Exception ex) {
            ex.printStackTrace();
            fail("Should not fail getting connection " + ex);
        }
    }

    /**
     * Flushing after each test makes sure that test's log records reach the file.
     */
    public void tearDown() {
        if (c != null) {
            c.close("TEAR_DOWN");
        }
        if (handler != null) {
            handler.flush();
        }
    }

    /**
     * Converts the map's current nodes to MindMapNodes and finds the one with startOid, throwing
     * if there is none. It then hangs a chain of NUMBER_NEW_NODES new nodes under it, each the
     * child of the one before, and commits them in one transaction on c. The returned list runs
     * from the node nearest startOid down to the new leaf.
     */
    protected List<MindMapNode> addTestBranch(int startOid, int NUMBER_NEW_NODES, final String map) throws Exception {
        String currentDate = c.getCurrentTime();
        MajorMinorOrderedMap mm = convertToMindMapNodes(MajorMinorOrderedMap.getNodes(map, BRANCHID, currentDate,
                DEFAULT_VENDORID, PROJECTID), BRANCHID, currentDate);
        MindMapNode parent = mm.locateNodeWithOid(startOid);
        if (parent == null) {
            throw new Exception("Node " + startOid + " not found in " + map);
        }
        String parentId = parent.getAttribute("id");
        // Create NUMBER_NEW_NODES new nodes off of the existing node with the given oid, each a child of the previous one.
        List<MindMapNode> newNodes = new ArrayList<MindMapNode>();
        // Add from highest current oid to create branches
        int startCount = getTotalRows(c, "nodes");
        int parentOid = startOid;
        MindMapNode parentNode = parent;
        for (int i = 0; i < NUMBER_NEW_NODES; i++) {
            // String ids run "27.0", "27.1", and so on, in chain order.
            String id = "27." + i;
            String text = "Node: " + i;
            int levelId = 0;
            String genericId = "";
            String options = "";
            int oid = startCount + i + 1;
            TreeNode tn = new TreeNode(oid, id, parentId, text, levelId, genericId, options, parentOid);
            tn.setStatus("N");
            tn.setBranchId(BRANCHID);
            tn.setVendorId(VENDORID);
            MindMapNode mmn = createMindMapNode(tn, c, currentDate, DEFAULT_VENDORID, tn.getMapName());
            // Each new node becomes the parent for the next pass, both as an object and through
            // its string id and oid.
            mmn.setParent(parentNode);
            parentNode = mmn;
            parentId = tn.getId();
            newNodes.add(mmn);
            parentOid = oid++;
        }
        dbr.updateIds(mm, map);
        // Unlike the edit helpers, this passes the existing c instead of null into
        // beginTransaction.
        c = dbr.beginTransaction(c, map, System.getProperty("user.name"));
        dbr.addNewNodes(c, newNodes, map, "", VENDORID);
        dbr.endTransaction(c, map, "a comment", "", "", "", "a log comment");
        return newNodes;
    }

    /**
     * Builds NUMBER_NEW_NODES nodes that are not linked as objects. Node i gets id "X.(i+1)" and
     * parent id "X.i". For example, i=0 gives id X.1, parent X.0, text "Node: 1" and generic id
     * XX.YY.01. They are written through addNewNodes on c without opening a transaction here.
     */
    protected void addTestNodes(int NUMBER_NEW_NODES, String map) throws Exception {
        List<MindMapNode> newNodes = new ArrayList<MindMapNode>();
        String dateStr = c.getCurrentTime();
        for (int i = 0; i < NUMBER_NEW_NODES; i++) {
            // The oid and level both equal the loop index, and the parent oid is always 0.
            TreeNode tn = new TreeNode(i, "X." + (i + 1), "X." + i, "Node: " + (i + 1), i, "XX.YY." + fmt(i + 1), "", 0);
            MindMapNode mmn = new MockMindMapNode(tn, c, dateStr, DEFAULT_VENDORID, MAPNAME);
            newNodes.add(mmn);
        }
        dbr.addNewNodes(c, newNodes, map, "", VENDORID);
    }

    /**
     * Turns auto-commit off and sends START TRANSACTION on the given connection. Pair it with
     * endTransaction or rollBack below.
     */
    protected ArchiveConnection beginTransaction(ArchiveConnection conn) throws SQLException {
        conn.setAutoCommit(false);
        String sql = "START TRANSACTION";
        LOGGER.fine("{beginTransaction}");
        DataBaseReader.executeSql(conn, sql);
        return conn;
    }

    /**
     * For each adjacent pair, an entry's modified date must equal the next entry's created date,
     * so the list is expected in the order the versions followed one another. assertNotSame
     * compares references, not values. The last entry's own dates are not checked, and lists of
     * zero or one entry pass.
     */
    protected void checkDates(List<TreeNode> history) {
        // Make sure creation dates and update dates match
        for (int i = 0; i < history.size() - 1; i++) {
            assertNotSame(history.get(i).getModified(), history.get(i).getCreated());
            assertEquals(history.get(i).getModified(), history.get(i + 1).getCreated());
        }
    }

    /**
     * Copies each TreeNode as a MindMapNode under the same key. A node whose parent id contains
     * "-1" becomes the root. If several match, the last one iterated wins; if none do, the root is
     * left unset.
     */
    protected MajorMinorOrderedMap convertToMindMapNodes(MajorMinorOrderedMap aMap, int branchId, String currentDate) throws Exception {
        MajorMinorOrderedMap mm = new MajorMinorOrderedMap(aMap.getMapName(), branchId);
        for (Iterator it = aMap.iterator(); it.hasNext();) {
            Object key = it.next();
            TreeNode aNode = (TreeNode) aMap.get(key);
            MindMapNode mmn = createMindMapNode(aNode, c, currentDate, DEFAULT_VENDORID, aMap.getMapName());
            mm.put(key, mmn);
            if (aNode.getParentId().contains("-1")) {
                mm.setRoot(mmn);
            }
        }
        return mm;
    }

    /**
     * Reads the node, relabels it and wraps it with its own creation date string, then commits the
     * update in a new transaction that replaces c. After a one-second pause, it fetches the node's
     * history by string id and checks the date chain. The relabelled copy is returned.
     */
    protected TreeNode editOriginalNode(int nodeToEdit, String newLabel, String mapName) throws Exception {
        TreeNode tn = TreeNode.read(c, nodeToEdit, mapName, PROJECTID);
        assertNotNull(tn);
        LOGGER.finest("Node being edited: " + tn);
        tn.getOid();
        String editedId = tn.getId();
        int editedOid = tn.getOid();
        LOGGER.finest("Edited oid = " + editedOid);
        tn.setLabel(newLabel);
        List<MindMapNode> editedNodes = new ArrayList<MindMapNode>();
        MindMapNode mmn = createMindMapNode(tn, c, tn.getCreatedStr(), DEFAULT_VENDORID, tn.getMapName());
        editedNodes.add(mmn);
        c = dbr.beginTransaction(null, mapName, System.getProperty("user.name"));
        dbr.updateEditedNodes(c, editedNodes, mapName, "", VENDORID, PROJECTID);
        dbr.endTransaction(c, mapName, tn.getLabel(), "", "", "", "Log message");
        Thread.sleep(1000);
        List<TreeNode> history = TreeNode.getNodeHistory(c, mapName, editedId, PROJECTID);
        checkDates(history);
        return tn;
    }

    /**
     * Runs two edits in turn, each a second apart, and returns the node from the second edit with
     * newLabel2.
     */
    protected TreeNode editOriginalNodeTwice(int nodeToEdit, String newLabel1,
            String newLabel2, String mapName) throws Exception,
            DataBaseTransactionException {
        editOriginalNode(nodeToEdit, newLabel1, mapName);
        return editOriginalNode(nodeToEdit, newLabel2, mapName);
    }

    /**
     * Commits only; auto-commit stays off on the connection afterwards.
     */
    protected ArchiveConnection endTransaction(ArchiveConnection conn) throws SQLException {
        conn.commit();
        LOGGER.info("{endTransaction}");
        return conn;
    }

    /**
     * The map id is looked up with DataBaseReader's project id, but rows are built with PROJECTID;
     * setUp makes the two equal. The result set and statement are closed in finally blocks, even
     * when building a node throws.
     */
    protected List<TreeNode> getNodes(ArchiveConnection c, String mapName) throws Exception {
        int mapId = ConceptMap.getMapId(c, mapName, DataBaseReader.getProjectId());
        String sql = TreeNode.getTreeNodeSql(" WHERE mapId = ? ");
        PreparedStatement ps = c.prepareStatement(sql);
        try {
            ps.setInt(1, mapId);
            ResultSet rs = ps.executeQuery();
            try {
                List<TreeNode> nodes = new ArrayList<TreeNode>();
                while (rs.next()) {
                    TreeNode tn = TreeNode.buildTreeNode(mapName, rs, PROJECTID);
                    nodes.add(tn);
                }
                return nodes;
            } finally {
                rs.close();
            }
        } finally {
            ps.close();
        }
    }

    /**
     * Only the nodes table is filtered by map. For example, with MAPID 1 the query is "SELECT
     * COUNT(*) FROM nodes WHERE mapId = 1", while any other table is counted whole.
     */
    protected int getRowCount(ArchiveConnection c, String tableName) throws Exception {
        String mapSql = " WHERE mapId = " + MAPID;
        if (!tableName.equals("nodes")) {
            mapSql = "";
        }
        return getRowCountWhere(c, tableName, mapSql);
    }

    /**
     * The table name and clause are joined straight into the SQL text, so whereClause must start
     * with a space, as in " WHERE mapId = 1", or be empty. The loop keeps the value from the last
     * row, and 0 is returned if no row comes back.
     */
    protected int getRowCountWhere(ArchiveConnection c, String tableName, String whereClause) throws Exception {
        String sql = "SELECT COUNT(*) FROM " + tableName + whereClause;
        PreparedStatement ps = c.prepareStatement(sql);
        try {
            ResultSet rs = ps.executeQuery();
            try {
                int count = 0;
                while (rs.next()) {
                    count = rs.getInt(1);
                }
                return count;
            } finally {
                rs.close();
            }
        } finally {
            ps.close();
        }
    }

    /**
     * Counts every row of the table, whatever its map.
     */
    protected int getTotalRows(ArchiveConnection c, String tableName) throws Exception {
        return getRowCountWhere(c, tableName, "");
    }

    protected void printMap(String title, MajorMinorOrderedMap aMap) {
        System.out.println("* * * * * * * " + title + " * * * * * * *");
        MindMapNode root = aMap.getRoot();
        printNodes(root, 0);
    }

    protected void printMap(String title, Tree aTree) {
        System.out.println("* * * * * * * " + title + " * * * * * * *");
        TreeNode root = aTree.getRoot();
        printNodes(root, 0);
    }

    /**
     * Prints the node with pos, then each child. A child that has children recurses with its own
     * index, but a leaf child is printed with the parent's pos. So all the leaves under a node at
     * position 0 show as "0)".
     */
    protected void printNodes(MindMapNode node, int pos) {
        System.out.println("\t" + pos + ") " + node);
        List<MindMapNode> children = node.getChildren();
        for (int i = 0; i < children.size(); i++) {
            MindMapNode child = children.get(i);
            if (child.hasChildren()) {
                printNodes(child, i); // recursive call
            } else {
                System.out.println("\t" + pos + ") " + child);
            }
        }
    }

    /**
     * If getChildren throws, the stack trace is printed and the node is treated as having no
     * children.
     */
    protected void printNodes(TreeNode node, int pos) {
        System.out.println("\t" + pos + ") " + node);
        List<TreeNode> children = new ArrayList<TreeNode>();
        try {
            children = node.getChildren();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        for (int i = 0; i < children.size(); i++) {
            TreeNode child = children.get(i);
            if (child.hasChildren()) {
                printNodes(child, i); // recursive call
            } else {
                System.out.println("\t" + pos + ") " + child);
            }
        }
    }

    protected void printTestMethod(String methodName) {
        System.out.println("Testing: \t" + methodName + " using CLEAN_DB: " + CLEAN_DB);
    }

    protected int reportRows(String msg) throws Exception {
        return reportRows(msg, "nodes");
    }

    /**
     * Returns the same count as getRowCount, so nodes counts are limited to MAPID.
     */
    protected int reportRows(String msg, String tableName) throws Exception {
        return getRowCount(c, tableName);
    }

    /**
     * Defaults to the nodes table; whereClause follows the leading-space rule of getRowCountWhere.
     */
    protected int reportRowsWhere(String msg, String whereClause) throws Exception {
        return reportRowsWhere(msg, "nodes", whereClause);
    }

    protected int reportRowsWhere(String msg, String tableName, String whereClause) throws Exception {
        return getRowCountWhere(c, tableName, whereClause);
    }

    protected ArchiveConnection rollBack(ArchiveConnection conn) throws SQLException {
        LOGGER.fine("{rollBack}");
        conn.rollback();
        return conn;
    }

    /**
     * Adds a chain of BRANCH_LENGTH nodes under startOid, then relabels the node that is where
     * places from the end of getNodes' list. The update goes straight through updateEditedNodes on
     * c. The counts from getRowCount use MAPID while getNodes uses MAPNAME, so the assertions
     * agree only when MAPNAME's map id is MAPID.
     */
    protected List<Branch> updateNodeInBranch(int BRANCH_LENGTH, int startOid, int where) throws Exception, SQLException {
        int startCount = getRowCount(c, "nodes");
        addTestBranch(startOid, BRANCH_LENGTH, MAPNAME);
        // Go to last (most recently added) node
        List<TreeNode> allNodes = getNodes(c, MAPNAME);
        assertEquals(startCount + BRANCH_LENGTH, allNodes.size());
        TreeNode leaf = allNodes.get(allNodes.size() - 1);
        List<MindMapNode> editedNodes = new ArrayList<MindMapNode>();
        // where must be from 1 to the list size: 1 picks the last node, 2 the one before it.
        TreeNode editedNode = allNodes.get(allNodes.size() - where);
        String editedId = editedNode.getId();
        int editedOid = editedNode.getOid();
        // Edit the nth node from the end
        editedNode.setLabel("Edited Node");
        editedNodes.add(createMindMapNode(editedNode, c, editedNode.getCreatedStr(), DEFAULT_VENDORID, editedNode.getMapName()));
        dbr.updateEditedNodes(c, editedNodes, MAPNAME, "", VENDORID, PROJECTID);
        int afterEditCount = getRowCount(c, "nodes");
        // An edit adds exactly one row: the old version stays, and a new row with the same string
        // id is written.
        assertEquals(startCount + BRANCH_LENGTH + 1, afterEditCount);
        // Get history of edited node
        TreeNode markedNode = TreeNode.read(c, editedOid, MAPNAME, PROJECTID);
        Date modifiedDate = markedNode.getModified();
        assertTrue(modifiedDate != null);
        TreeNode replacementNode = TreeNode.getNode(editedId, MAPNAME, BRANCHID, PROJECTID);
        assertEquals(modifiedDate, replacementNode.getCreated());
        LOGGER.finer("editedNode:\t\t" + editedNode);
        LOGGER.finer("markedNode:\t\t" + markedNode);
        LOGGER.finest("replacementNode:\t" + replacementNode);
        assertTrue(replacementNode.getModified() == null);
        // Update leaves list
        allNodes = getNodes(c, MAPNAME);
        List<TreeNode> leaves = new ArrayList<TreeNode>();
        leaves.add(leaf);
        Tree tree = new Tree();
        return tree.getBranches();
    }

    /**
     * Commits the edits in a new transaction that replaces c, then pauses a second so the next
     * change is at least a second later.
     */
    protected void updateNodes(String comment, List<MindMapNode> editedNodes) throws DataBaseTransactionException, Exception {
        c = dbr.beginTransaction(null, MAPNAME, System.getProperty("user.name"));
        dbr.updateEditedNodes(c, editedNodes, MAPNAME, "", VENDORID, PROJECTID);
        dbr.endTransaction(c, MAPNAME, comment, "", "", "", "Log message");
        LOGGER.finest("The nodes " + editedNodes + " have been edited and committed.");
        Thread.sleep(1000);
    }

    /**
     * Pads to two digits: 7 gives "07" and 12 gives "12". Any value below 10, negatives included,
     * gets the leading zero, so -3 gives "0-3".
     */
    private String fmt(int i) {
        if (i < 10) {
            return "0" + i;
        }
        return "" + i;
    }

    /**
     * Static factory used by most helpers here to wrap a TreeNode as a MockMindMapNode with the
     * given date, vendor and map name.
     */
    public static MindMapNode createMindMapNode(TreeNode treeNode,
            ArchiveConnection c, String dateStr, int vendorId, String mapName) throws Exception {
        return new MockMindMapNode(treeNode, c, dateStr, vendorId, mapName);
    }
}
