package melmeren.database;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

/**
 *
 *  This class defines a Concept Map contained in an ArchiveMed
 *  repository.  It defines the state of the Map for any given
 *  days, as of miniute of the day.
 *
 *  The field 'dateStr' is used for the selected date.  It
 *  has the format "YYYY-MM-DD" and is used in calls to the
 *  database accessor.
 *
 */

public class Tree {
    /**
     * Records go to the logger named after TreeNode.
     */
    protected static Logger LOGGER =
        Logger.getLogger(TreeNode.class.getName());
    private int lastI = -1;
    protected List<Branch> branches = null;
    protected List<TreeNode> nodes;
    protected TreeNode root;
    protected List<TreeNode> unapproved;
    protected MajorMinorOrderedMap mmom;
    protected String mapName;
    protected int vendorId;
    protected String dateStr;
    private int mapId;
    private String majorId = "1";
    private int minorId = 0;
    private List<Vendor> vendors;
    private Map<String, Map> vendorMaps;
    private String[] abbrevs;
    private int branchId;
    private boolean includeUnapproved;
    private String sourceFileName;
    private static String blankLine =
"                                                                                                                                    ";
    /**
     * Default constructor.
     */
    public Tree() {};

    /**
     * Main Tree constructor.  loadTree uses database to
     * populate this tree
     *
     * @param mapName String identifying the Concept Map
     * @param vendorId integer identifying the vendor,
     */
    public Tree(String mapName, int vendorId, String dateStr, int projectId)
        throws Exception {
        // Order matters. loadTree fills nodes and root, createChildren links them, and getBranches
        // walks those links. numberNodes does nothing here because nodes is already set, so ids
        // from the database are kept.
        this.mapName = mapName;
        this.vendorId = vendorId;
        this.dateStr = dateStr;
        loadTree(projectId);
        createChildren();
        branches = getBranches();
        LOGGER.finer("{loadTree} - branches = " + branches.size());
    }

    /**
     * Constructor used by ArchiveService.  Tree will
     * not be useful in most other contexts.
     *
     * @param mapName String identifying the Concept Map
     * @param branchId integer identifying the branch,
     * @param aDate String identifying the version date
     *     in SQL format 'CCYY-MM-DD'
     * @param vendorId integer identifying the vendor,
     * @param projectId int project of the map
     * @param includeUnapproved boolean if includeUnapproved
     * @param unMarshalledRootNode TreeNode root node of this Tree
     * @param treeNodes List of TreeNodes, these constitute the nodes of the tree.
     *                  They are in the external order, abasically the
     *                  order of their 'id' field.
     *
     * @throws Exception if anything goes wrong.
     */
    public Tree(String mapName, int branchId, String aDate, int vendorId,
                int projectId,
                boolean includeUnapproved, TreeNode unMarshalledRootNode,
                List<TreeNode> treeNodes) throws Exception {
        // Children are not linked and branches are not built here. branchIterator and size build
        // the branches on first use.
        this.mapName = mapName;
        this.vendorId = vendorId;
        this.dateStr = aDate;
        this.branchId = branchId;
        this.includeUnapproved = includeUnapproved;
        setRoot(unMarshalledRootNode);
        nodes = treeNodes;
    }

    /**
     * Tree Constructor.  This creates a new Tree, suitable for comparison.
     * The vendorMaps HashMap has a key of the vendor abbreviation and
     * returns a HashMap.  That HashMap is keyed by the TreeNode ID and returns
     * a TreeNode, the root node for the corresponding coded value.
     *
     * @param mapName
     * @param vendorId
     * @param dateStr
     * @param vendorMaps
     * @param abbreviation
     * @param abbrevs
     * @throws Exception
     */
    public Tree(String mapName, int vendorId,
                String dateStr, Map<String,Map> vendorMaps,
                String abbreviation, String[] abbrevs) throws Exception {
        this.mapName = mapName;
        this.vendorId = vendorId;
        this.dateStr = dateStr;
        // abbrevs must be assigned before loadTree, which reads abbrevs[0].
        this.abbrevs = abbrevs;
        this.vendorMaps = vendorMaps;
        loadTree (vendorMaps, abbreviation);
        createChildren();
    }

    /**
    * Constructor used to create a Tree structure from the MajorMinorOrderedMap
    * constructed by reading a .csv file describing a map.
    *
    * @param mapName -- String
    * @param mmom -- MajorMinorOrderedMap
    */
    public Tree(String mapName, MajorMinorOrderedMap mmom) throws Exception {
        // createTree must run first. It sets nodes and takes the first node that isRoot as root.
        this();
        this.mapName = mapName;
        this.mmom = mmom;
        this.mmom.setMapName(mapName);
        createTree();
        createChildren();
        branches = getBranches();
    }

    /**
    * Builds a Tree suitable for computation of equivalence class mappings.
    *
    * The vendor maps are read from the database for all vendors, and
    * the tree is loaded using the first vendor's abbreviation.
    *
    * @param mapName
    * @param dateStr
    * @param projectId
    * @throws Exception
    */
   public Tree (String mapName, String dateStr, int projectId) throws Exception {
       this.mapName = mapName;
       this.dateStr = dateStr;
       // At least one vendor is needed. createVendorMaps fills abbrevs and mapId and must run
       // before loadTree. The first vendor's abbreviation equals abbrevs[0], so only the base
       // nodes are loaded.
       vendors = Vendor.getVendorList();
       vendorMaps = createVendorMaps(projectId);
       loadTree (vendorMaps, vendors.get(0).getAbbreviation());
       createChildren();
   }

    /*
    * Public methods
    *
    */
    public Iterator<Branch> branchIterator() {
        if (branches == null) {
            try {
                branches = getBranches();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return branches.iterator();
    }

    public int countDescendants(TreeNode tn) {
        return countDescendants(tn, nodes);
    }

    public String[] getAbbrevs() {
        return abbrevs;
    }

    /**
     * Built once and cached. Later changes to the nodes are not reflected.
     */
    public List<Branch> getBranches() throws Exception {
        if (branches == null) {
            numberNodes();
            branches = getBranches(getRoot());
        }
        return branches;
    }

    /**
     * Keyed by genericId and ordered as Strings, so "10" sorts before "2". Nodes that share a
     * genericId keep only the last one.
     */
    public List<TreeNode> getConceptSortedNodes() {
        List<TreeNode> sortedNodes = new ArrayList<TreeNode>();
        TreeMap<String, TreeNode> map = new TreeMap<String, TreeNode>();
        Iterator<TreeNode> it = nodes.iterator();
        while (it.hasNext()) {
            TreeNode node = it.next();
            String conceptId = node.getGenericId();
            // Ensure we don't lose root, whose genericId will be null.
            if (conceptId == null) {
                conceptId = node.getId();
            }
            map.put(conceptId, node);
        }
        Iterator<Map.Entry<String, TreeNode>> jt = map.entrySet().iterator();
        while (jt.hasNext()) {
            TreeNode node = jt.next().getValue();
            sortedNodes.add(node);
        }
        return sortedNodes;
    }

    public List<TreeNode> getConceptSortedTerminalNodes(List<TreeNode> sortedNodes) {
        List<TreeNode> sortedTerminalNodes = new ArrayList<TreeNode>();
        for (int i= 0; i < sortedNodes.size(); i++) {
            TreeNode node = sortedNodes.get(i);
            if (!node.hasChildren()) {
                sortedTerminalNodes.add(node);
            }
        }
        return sortedTerminalNodes;
    }

    /**
     * Not implemented; shows a message and always throws.
     *
     * @param vaBranches
     * @param abbrev
     * @return
     */
    public List<Branch> getCorrespondingBranches(List<Branch> vaBranches, String abbrev)
            throws Exception {
        JOptionPane.showMessageDialog(null, "getCorrespondingBranches not implemented!");
        throw new Exception ("getCorrespondingBranches not implemented!");
    }

    /**
     * Method which, given a List of Nodes of the branches of this Tree
     * which have not been mapped. Outputs a List of Nodes, one for each, in the same order,
     * if there is a corresponding Node by the id of the same value. If
     * the corresponding node is not found in the tree passed, the original node
     * is placed on the output list.
     *
     * @param vaNodes
     * @param abbrev
     * @return
     */
    public List<TreeNode> getCorrespondingNodes(List<TreeNode> vaNodes, String abbrev) {
         // A node is added only when vendorMaps, its id and the map for abbrev are all non-null.
         // Otherwise it is left out, so the result can be shorter than vaNodes.
         List<TreeNode> list = new ArrayList<TreeNode>();
         for (int i = 0; i < vaNodes.size(); i++) {
                 TreeNode node = vaNodes.get(i);
                 if (vendorMaps != null && node.getId() != null && vendorMaps.get(abbrev) != null) {
                     TreeNode vendorNode = (TreeNode) vendorMaps.get(abbrev).get(node.getId());
                     if (vendorNode != null) {
                         list.add(vendorNode);
                     } else {
                         list.add(node);
                     }
                 }
         }
         return list;
     }

    /**
     * Returns the leaf node identified by the genericId.
     *
     * @param genericId
     * @return TreeNode identified, or null if none exists in this tree.
     */
    public TreeNode getLeafNode(String genericId) {
        Iterator<TreeNode> it = nodes.iterator();
        TreeNode tn;
        while (it.hasNext()) {
            tn = it.next();
            if (genericId.equals(tn.getGenericId())) {
                return tn;
            }
        }
        return null;
    }

    public String getMapName() {return mapName;}

    public List<TreeNode> getNodes() {return nodes;}

    public TreeNode getRoot() {return root;}

    public Map<String,Map> getVendorMaps() {return vendorMaps;}

    public List<Vendor> getVendors() {return vendors;}

    /**
     * Method used to debug TreeNode IDs.
     *
     * @return
     */
    public String idData() {
        Iterator<Branch> it = branchIterator();
        StringBuilder sb = new StringBuilder();
        String lastLine = "";
        String blanks;
        int loc;
        String thisLine;
        int k = 0;
        // The first line is printed whole. Each later line drops the prefix it shares with the
        // line before and is shifted right by blanks instead, so common ancestors are printed
        // once.
        while (it.hasNext()) {
            thisLine = it.next().idData();
            loc = differsAt(lastLine, thisLine);
            lastLine = thisLine;
            if (k++ > 0)
                thisLine = thisLine.substring(loc);
            blanks = filler(loc);
            sb.append(blanks);
            sb.append(thisLine);
            sb.append("\n");
        }
        return sb.toString();
    }

    /**
     * Returns 0 when there are no branches.
     */
    public int maxDepth() {
        Iterator<Branch> it = branchIterator();
        int maxDepth = 0;
        while (it.hasNext()) {
            int depth = it.next().depth();
            if (depth > maxDepth)
                maxDepth = depth;
        }
        return maxDepth;
    }
    /**
     * Runs only while nodes is null, so trees that were loaded keep their ids. The root gets
     * majorId.minorId if it has no id, with parent majorId.-1. Every descendant is then renumbered
     * in depth-first order. For example, root R with children A (whose child is C) and B becomes
     * R=1.0, A=1.1, C=1.2, B=1.3.
     */
    public void numberNodes() throws Exception {
        if (nodes == null && getRoot() != null) {
            nodes = new ArrayList<TreeNode>();
            if (getRoot().getId() == null ||
                    getRoot().getId().length() == 0) {
                getRoot().setId(majorId + "." + minorId++);
                getRoot().setParentId(majorId + ".-1");
            }
            nodes.add(getRoot());
            nodes = addChildren(nodes, getRoot());
        }
    }

    /**
     * Default persist method; nodes are not marked approved.
     * Should always check to ensure that Tree does not
     * contain unApproved nodes!
     *
     * @param c connection
     * @param currentTime
     * @param crNumber
     * @throws Exception
     */
    public Tree persist(ArchiveConnection c, String currentTime, String crNumber) throws Exception {
       return persist(c, currentTime, crNumber, false);
    }

    /**
     * Persist method which optionally marks every node approved.
     *
     * Should always check to ensure that Tree does not
     * contain unApproved nodes!
     *
     * @param c connection
     * @param currentTime
     * @param crNumber
     * @param approved
     * @throws Exception
     */
    public Tree persist(ArchiveConnection c, String currentTime, String crNumber, boolean approved) throws Exception {
        LOGGER.fine("Persisting tree for map " + mapName);
        numberNodes();

        for (int i = 0; i < nodes.size(); i++) {
            TreeNode node = nodes.get(i);
            // With approved, every node is stamped with currentTime and given status "A" before it
            // is written.
            if (approved) {
                node.setApproved(currentTime);
                node.setStatus("A");
            }
            // The static DataBaseReader.branchId is passed, not this tree's branchId field.
            node.persist(c, currentTime, crNumber, mapId,
                    DataBaseReader.branchId, vendorId);
        }
        return this;
    }

    public void setMapId(int i) {mapId = i;}

    public void setMapName(String mapName) {this.mapName = mapName;}

    public void setRoot(TreeNode root) {this.root = root;}

    public void setSourceFile(String fileName) {
        this.sourceFileName = fileName;
    }
    public void setVendorId(int i) {vendorId = i;}

    public int size() {
        if (branches == null) {
            try {
                branches = getBranches();
            } catch (Exception ex) {
                ex.printStackTrace();
                LOGGER.severe("getBranches threw Exception: " + ex);
            }
        }
        return branches.size();
    }
    public String toCsv(List<String> columnHeadings) {
        // Rows are ordered by their "Generic ID Prefix" text. Two branches with the same prefix
        // keep only the one seen last.
        TreeMap<String, List> sorter = new TreeMap<String, List>();
        Iterator<Branch> it = branchIterator();
        while (it.hasNext()) {
            Branch b = it.next();
            List<String> nodeList = b.toCsv(columnHeadings);
            sorter.put(b.getValue("Generic ID Prefix"), nodeList);
        }
        Iterator<String> jt = sorter.keySet().iterator();
        List<List> sortedBranches = new ArrayList<List>();
        while (jt.hasNext())
            sortedBranches.add(sorter.get(jt.next()));

        // Blank assess column values repeated from the previous branch
        List<Integer> assessColumns = getAssessColumns(columnHeadings);
        Integer [] fieldsToBlankEntries = new Integer[assessColumns.size()];
        assessColumns.toArray(fieldsToBlankEntries);
        Set<Integer> fieldsToBlank = new HashSet<Integer>();
        for (int i = 0; i < fieldsToBlankEntries.length; i++)
            fieldsToBlank.add(fieldsToBlankEntries[i]);
        String field;
        // Walks from the last row to the first. Row i is then always compared with row i-1 before
        // row i-1 is itself blanked. Walking forward would compare against "" and stop the repeats
        // from being blanked. For example, "Yes","Yes","Yes" becomes "Yes","","".
        for (int i = sortedBranches.size()-1; i > 0; i--) {
            List<String> nodeList = sortedBranches.get(i);
            for (int j = 0; j < nodeList.size(); j++) {
                if (fieldsToBlank.contains(j)) {
                    field = nodeList.get(j);
                    if (field.equals(sortedBranches.get(i-1).get(j))) {
                        sortedBranches.get(i).set(j, "");
                    }
                }
            }
        }
        StringBuilder bldr = new StringBuilder();
        // The header line ends with a comma, and data rows do not.
        for (int i = 0; i < columnHeadings.size(); i++) {
            bldr.append(columnHeadings.get(i));
            bldr.append(",");
        }
        bldr.append("\n");
        StringBuilder branchBldr;
        Iterator<String> nodeListIterator;
        Iterator<List> itOverBranches = sortedBranches.iterator();
        while (itOverBranches.hasNext()) {
            branchBldr = new StringBuilder();
            nodeListIterator = itOverBranches.next().iterator();
            while (nodeListIterator.hasNext()) {
                branchBldr.append(nodeListIterator.next());
                if (nodeListIterator.hasNext())
                    branchBldr.append(",");
                else
                    branchBldr.append("\n");
            }
            bldr.append(branchBldr);
        }
        return bldr.toString();
    }

    public String toString() {
        Iterator<Branch> it = branchIterator();
        StringBuilder sb = new StringBuilder();
        while (it.hasNext())
            sb.append(it.next()).append("\n");
        return sb.toString();
    }
    public String toXML() throws Exception {
        LOGGER.fine("{toXML}");
        StringBuilder buffer = new StringBuilder();

        buffer.append("<map version=\"0.9.0\" encoding=\"iso-8859-1\">\n");
        TreeNode root = getRoot();
        // The root carries the source file name as its "source" attribute in the output.
        root.setAttribute("source", sourceFileName);
        buffer.append(root.toXML(0));
        buffer.append("\n</map>\n");
        return buffer.toString();
    }

    /**
     * Appends an indented line for the node and, recursively, for each
     * of its children.
     *
     * @param tn
     * @param branchString
     * @param indentString
     * @return
     * @throws Exception
     */
    public String trace(TreeNode tn, String branchString, String indentString) throws Exception {
        // Each level is indented three more spaces than its parent.
        StringBuilder sb = new StringBuilder(branchString);
        sb.append("\n");
        sb.append(indentString);
        sb.append(tn);
        List<TreeNode> childrenTn = tn.getChildren();
        for (int i = 0; i < childrenTn.size(); i++) {
            sb = new StringBuilder(trace(childrenTn.get(i), sb.toString(), indentString + "   "));
        }
        return sb.toString();
    }

    /**
     * Links each node to every node whose parentId equals its id. This is O(n²) in the number of
     * nodes. Every node needs a non-null parentId, or equals throws NullPointerException. Running
     * it twice on the same nodes adds each child twice.
     */
    protected void createChildren() {
        TreeNode tn;
        String id;
        TreeNode cn;
        String parentId;
        for (int i = 0; i < nodes.size(); i++) {
            tn = nodes.get(i);
            id = tn.getId();
            for (int j = 0; j < nodes.size(); j++) {
                cn = nodes.get(j);
                parentId = cn.getParentId();
                if (parentId.equals(id)) {
                    tn.addChild(cn);
                    cn.setParent(tn);
                }
            }
            tn.setChildrenLoaded(true);
        }
    }

    protected List<Branch> getBranches(TreeNode aRootNode)
            throws Exception {
        List<Branch> trueBranches = new ArrayList<Branch>();
        Branch newBranch = new Branch();
        recursiveCreateBranch(aRootNode, newBranch, trueBranches);

        TreeMap<BranchLabelKey,Branch> branchMap =
                new TreeMap<BranchLabelKey,Branch>();
        for (int i = 0; i < trueBranches.size(); i++) {
        }
        return trueBranches;
    }


    /**
     * Core method to load this tree instance.  Loads the nodes of
     * vendor 0 and, if 'vendorId' is not 0, also those of the vendor
     * specified by the 'vendorId' instance variable.
     *
     * @throws Exception
     */
    protected void loadTree(int projectId) throws Exception {
        ResultSet rs;
        String sqlStr;

        TreeNode tn;
        Map<String,TreeNode> nodeMap = new HashMap<String,TreeNode>();
        String modifier;
        ArchiveConnection c = ArchiveConnection.getConnection("loadTree");
        try {

        mapId = ConceptMap.getMapId(c, mapName, projectId);
        if (mapId == -1)
            throw new Exception("Map " + mapName + " not found in project " + projectId);

        int[] vids = null;
        if (vendorId != 0) {
            vids = new int[2];
            vids[0] = 0;
            vids[1] = vendorId;
        } else {
            vids = new int[1];
            vids[0] = 0;
        }
        // The date reaches the SQL text only after it parses as an SQL date or timestamp.
        String sqlDateStr = sqlDate(dateStr);
        for (int k = 0; k < vids.length; k++) {
            int theVendorId = vids[k];
            // Selects the rows that were live at the chosen date: created on or before it, and not
            // yet modified at it.
            modifier =
                " WHERE mapId = " +
                    mapId + " AND vendorId = " + theVendorId +
                    " AND branchId = " + DataBaseReader.branchId;
            modifier +=
                " AND created <= \"" + sqlDateStr + "\" " +
                " AND ( modified IS NULL " +
                " OR modified > \"" + sqlDateStr + "\")";
            modifier += " ORDER BY nodes.parentId, nodes.id";
            sqlStr = TreeNode.getTreeNodeSql(modifier);
            rs = DataBaseReader.executeSql(c, sqlStr);
            // Vendor 0 is read first. A vendor row with the same id replaces the vendor 0 node in
            // nodeMap, so the tree shows the vendor's version. If more than one row is a root, the
            // last one read wins.
            while (rs.next()) {
                tn = TreeNode.buildTreeNode(mapName, rs, projectId);
                if (tn != null) {
                    nodeMap.put (tn.getId(), tn);
                    if (tn.isRoot()) {
                        root = tn;
                    }
                } else {
                    LOGGER.warning("{loadTree} - created a null TreeNode? " + rs);
                }
            }
        }
        } finally {
            c.close("loadTree");
        }
        nodes = new ArrayList<TreeNode>();
        Iterator<String> it = nodeMap.keySet().iterator();
        while (it.hasNext()) {
            tn = nodeMap.get(it.next());
            nodes.add(tn);
        }
        // createChildren adds the children in list order, so siblings follow their levelId.
        Collections.sort(nodes, new Comparator<TreeNode>() {
            public int compare(TreeNode a, TreeNode b) {
                return a.getLevelId() - b.getLevelId();
            }
        });
    }

    /**
     * abbrevs must be set before this call, because abbrevs[0] picks the base map. Base nodes are
     * cloned before use. Nodes of the other vendor are added as they are held in vendorMaps, and
     * both copies of a shared id stay in the list.
     */
    protected void loadTree (Map<String,Map> vendorMaps, String abbreviation) throws Exception {
       TreeNode tn;
       Map vaMap;
       nodes = new ArrayList<TreeNode>();

       // Constructs VA map, uses clones
       vaMap = vendorMaps.get(abbrevs[0]);
       Iterator<String> it = vaMap.keySet().iterator();
       while (it.hasNext()) {
           tn = (TreeNode) vaMap.get(it.next());
           tn = tn.clone();
           if (tn.isRoot()) {
               root = tn;
           }
           nodes.add(tn);
       }
       if (!abbreviation.equals(abbrevs[0])) {
           Map nodeMap = vendorMaps.get(abbreviation);
           if (nodeMap != null) {
               it = nodeMap.keySet().iterator();
               while (it.hasNext()) {
                   tn = (TreeNode) nodeMap.get(it.next());
                   nodes.add(tn);
               }
           }
       }
    }

    private List<TreeNode> addChildren(List<TreeNode> theNodes, TreeNode aNode) throws Exception{
        List<TreeNode> children = aNode.getChildren();
        Iterator<TreeNode> it = children.iterator();
        while (it.hasNext()) {
            TreeNode aChild = it.next();
            // Overwrites the child's parentId and id. Any ids the child already had are lost.
            // minorId is a field, so numbering continues across calls.
            aChild.setParentId(aNode.getId());
            aChild.setId(majorId + "." + minorId++);
            theNodes.add(aChild);
            theNodes = addChildren(theNodes, aChild);
        }
        return theNodes;
    }

    /**
     * Utility method that returns a count of the number of
     * descendants of he passed TreeNode.  This is indicated by the
     * GENERIC ID prefixed by that of the TreeNode passed.
     * Nodes with the same GENERIC ID, including the one passed, are not counted.
     *
     * @param tn TreeNode of interest
     * @param l List of all TreeNodes in this
     * @return
     */
    private int countDescendants(TreeNode tn, List<TreeNode> l) {
        String s = tn.getGenericId();
        if (s == null)
            s = "";
        Iterator<TreeNode> it = l.iterator();
        int count = 0;
        while (it.hasNext()) {
            String nextGenericId = it.next().getGenericId();
            if (nextGenericId == null)
                continue;
            if (nextGenericId.startsWith(s))
                count++;
            if (nextGenericId.equals(s)) {
                count--;
            }
        }
        return count;
    }
    private void createTree() throws Exception {
        nodes = mmom.getTreeData();
        for (int i = 0; i < nodes.size(); i++) {
            TreeNode tn = nodes.get(i);
            if (tn.isRoot()) {
                root = tn;
                break;
            }
        }
    }

    /**
     * Method used to create the VendorMaps: keyed by vendor abbreviation,
     * each mapping the TreeNode id to the TreeNode, read from the
     * head branch of the map as of 'dateStr'.
     */
    private Map<String,Map> createVendorMaps(int projectId) throws Exception {
       ResultSet rs;
       String sqlStr;

       TreeNode tn;

       Map<String,Map> maps = new HashMap<String,Map>();

       // VendorId 0 is 'VA':
       abbrevs = new String[vendors.size()];
       for (int i = 0; i < vendors.size(); i++) {
           Vendor v = vendors.get(i);
           abbrevs[i] = v.getAbbreviation();
       }
       String vaAbbrev = abbrevs[0];
       maps.put(vaAbbrev, new HashMap<String,TreeNode>());

       String modifier;
       int branchId = MapTag.getHeadIdFor(ConceptMap.getMapId(mapName, projectId));
       ArchiveConnection c = ArchiveConnection.getConnection("createVendorMaps");
       try {
       mapId = ConceptMap.getMapId(c, mapName, projectId);
       if (mapId == -1) {
           throw new Exception("Map " + mapName + " not found in project " + projectId);
       }
       modifier =
           " WHERE mapId = " + mapId + " AND branchId = " + branchId;
       String sqlDateStr = sqlDate(dateStr);
       modifier += " AND created <= \"" + sqlDateStr + "\" " +
               " AND ( modified IS NULL " +
               " OR modified > \"" + sqlDateStr + "\")";
               modifier += " ORDER BY oid";
       sqlStr = TreeNode.getTreeNodeSql(modifier);
       rs = DataBaseReader.executeSql(c, sqlStr);
       int nodeVendorId;
       while (rs.next()) {
           tn = TreeNode.buildTreeNode(mapName, rs, projectId);
           if (tn != null) {
               nodeVendorId = tn.getVendorId();
               if (maps.get(abbrevs[nodeVendorId]) == null) {
                   maps.put(abbrevs[nodeVendorId], new HashMap<String,TreeNode>());
               }
               if (nodeVendorId == 0) {
                   maps.get(vaAbbrev).put (tn.getId(), tn);
               } else {
                   maps.get(abbrevs[nodeVendorId]).put (tn.getId(), tn);
               }
               if (tn.isRoot()) {
                   root = tn;
               }
           }
       }
       } finally {
           c.close("createVendorMaps");
       }
       return maps;
   }

    /**
     * null passes through unchanged. Otherwise s must be in java.sql.Date form (yyyy-[m]m-[d]d) or
     * Timestamp form (yyyy-[m]m-[d]d hh:mm:ss[.f...]). Any other form throws.
     */
    private static String sqlDate(String s) throws Exception {
        if (s == null) {
            return s;
        }
        try {
            Date.valueOf(s);
            return s;
        } catch (IllegalArgumentException e) {
        }
        try {
            Timestamp.valueOf(s);
            return s;
        } catch (IllegalArgumentException e) {
        }
        throw new Exception("Invalid date: " + s);
    }

    /**
     * Returns where a new line should start, relative to the previous line. It finds the first
     * character that differs, steps back to the '(' before it, then back one more. For example,
     * "a(1)b(2)" against "a(1)b(3)" first differ at index 6; the '(' is at 5, so the result is 4.
     * The result is 0 when no character of lastLine differs, including when lastLine is empty. It
     * is -1 when the '(' sits at index 0.
     */
    private int differsAt(String lastLine, String thisLine) {
        char [] last = lastLine.toCharArray();
        char [] current = thisLine.toCharArray();
        for (int i = 0; i < last.length; i++) {
            if (last[i] != current[i]) {
                int k = i;
                k--;
                while (last[k] != '(') {
                    k--;
                }
                k--;
                return k;
            }
        }
        return 0;
    }
    /**
     * Gives loc+2 blanks, or none for -1, so loc+2 must not exceed the length of blankLine. In the
     * example above, 4 gives six blanks before "b(3)".
     */
    private String filler(int loc) {
        if (loc == -1)
            return "";
        return blankLine.substring(0,loc+2);
    }
    private List<TreeNode> genericIdSorted(List<TreeNode> leaves) {
        // Keys are ordered by MajorMinorComparator. Nodes sharing a genericId keep only the last
        // one.
        TreeMap sorter = new TreeMap(new MajorMinorComparator());
        Iterator<TreeNode> it = leaves.iterator();
        while (it.hasNext()) {
            TreeNode tn = it.next();
            sorter.put(tn.getGenericId(), tn);
        }
        Iterator<String> jt = sorter.keySet().iterator();
        List<TreeNode> sorted = new ArrayList<TreeNode>();
        while (jt.hasNext())
            sorted.add((TreeNode) sorter.get(jt.next()));
        return sorted;
    }

    private List<Integer> getAssessColumns(List<String> columnHeadings) {
        List<Integer> list = new ArrayList<Integer>();
        for (int i = 0; i < columnHeadings.size(); i++) {
            String heading = columnHeadings.get(i);
            // Takes headings such as "Assess 1" but not those starting "Assessment".
            if (heading.startsWith("Assess") && !heading.startsWith("Assessment")) {
                list.add(i);
            }
        }
        return list;
    }

    private String indent(String text, int i) {
        StringBuffer b = new StringBuffer();
        for (int j = 0; j < i; j++)
            b.append("\t");
        b.append(text);
        return b.toString();
    }

    /**
     * Recursively set branches.
     *
     * @param node
     * @param aBranch
     * @param branches
     * @throws Exception
     */
    private void recursiveCreateBranch(TreeNode node, Branch aBranch, List<Branch> branches)
    throws Exception {
        if (node == null) {
            return;
        }
        aBranch.addNode(node);

        // Do depth call for each child node, if any.
        if  (node.hasChildren()) {
            List<TreeNode> children = node.getChildren();
            TreeNode child;
            for (int i = 0; i < children.size(); i++) {
                child = children.get(i);
                recursiveCreateBranch (child, aBranch, branches);
            }
        }

        // When leaf node (terminal) is reached, create a Branch for that
        // leaf node, and add that Branch to the List.
        int depth = aBranch.depth();
        if  (!aBranch.getNodes().get(depth-1).hasChildren()) {
            Branch branch = new Branch();
            TreeNode aNode;
            for (int i = 0; i < depth; i++) {
                aNode = aBranch.getNodes().get(i);
                if (!branch.contains(aNode)) {
                    branch.addNode(aNode);
                }
            }
            branches.add(branch);
        }
        aBranch.removeLast();
    }

    /**
     * This method get the changeDate and comment fields for the last
     * modification of the specified map.
     *
     * @param mapId
     * @return
     */
    public static List<ComboObject> getLastActivity (int mapId) {
        List<ComboObject> aList = new ArrayList<ComboObject>();

        // limit 1 means the list holds at most one entry. It is empty when there are no rows or
        // when an exception is caught.
        String sql = "select changeDate, time(changeDate), comment, " +
            "committer, version, releaseId, changeRequest from versionControl " +
            "where mapId = " + mapId + " order by changeDate desc limit 1";
        ArchiveConnection c = null;
        try {
            c = ArchiveConnection.getConnection("getLastActivity");
            ResultSet rsl = DataBaseReader.executeSql(c, sql);
            while (rsl.next()) {
                Date date = rsl.getDate(1);
                Time time = rsl.getTime(2);
                String comment = rsl.getString(3);
                String dateStr = date.toString() + " " + time.toString();
                String committer = rsl.getString(4);
                String version = rsl.getString(5);
                String releaseId = rsl.getString(6);
                String changeRequest = rsl.getString(7);
                ComboObject co =
                    new ComboObject(dateStr, comment, committer, version, releaseId,
                                    changeRequest, mapId);
                aList.add(co);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (c != null) {
                try {
                    c.close("getLastActivity");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return aList;
    }

    /**
     *  Convenience method for debugging.
     *
     * @param title
     * @param it
     */
    public static void printBranches (String title, Iterator<Branch> it) {
        System.out.println("---------- " + title + " ----------\n");
        int i = 0;
        while (it.hasNext()) {
            Branch b = it.next();
            System.out.println(i + ")\t" + b.getReason() + ", " + b);
            i++;
        }
    }

    /**
     * Static method for use by the ArchiveService, which
     * does not have a ArchiveConnection or
     * any means of using the DataBaseAccessor.
     *
     * @param mapName    String identifying the Map
     * @param branchId   int identifying the branch
     * @param aDate      String of the desired release date
     * @param vendorId   int specifying the vendor
     * @param includeUnapproved boolean whether to include unApproved nodes
     * @param projectId
     * @return
     */
    public static Tree unMarshall (String mapName, int branchId, String aDate,
                                   int vendorId,
                                   boolean includeUnapproved, int projectId)
    throws Exception {
        // If loading fails, the message is logged and the tree is still built, with an empty node
        // list.
        List<TreeNode> treeNodes = new ArrayList<TreeNode>();
        ArchiveConnection c = null;
        try {
            c = ArchiveConnection.getConnection("getTreeData");
            treeNodes = TreeNode.getTreeNodes(c, mapName, branchId, aDate, vendorId,
                                              includeUnapproved, projectId);
        } catch (Exception ex) {
            LOGGER.warning("{unMarshall} " + ex.getMessage());
        } finally {
            if (c != null) {
                try {
                    c.close("getTreeData");
                } catch (Exception ex) {
                    LOGGER.warning("{unMarshall} " + ex.getMessage());
                }
            }
        }
        return new Tree(mapName, branchId, aDate, vendorId, projectId, includeUnapproved,
                     TreeNode.getUnMarshalledRootNode(), treeNodes);
    }
}
