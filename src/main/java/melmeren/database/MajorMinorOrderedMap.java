package melmeren.database;

import melmeren.controller.filter.Filter;
import melmeren.modes.MapRegistry;
import melmeren.modes.MindMap;
import melmeren.modes.MindMapLinkRegistry;
import melmeren.modes.MindMapNode;
import melmeren.modes.ModeController;
import melmeren.modes.NodeAdapter;
import melmeren.modes.attributes.Attribute;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.logging.Logger;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;

public class MajorMinorOrderedMap extends TreeMap implements MindMap {
	protected static Logger LOGGER = Logger.getLogger(MajorMinorOrderedMap.class.getName());

	private static final long serialVersionUID = 1L;

	private final TreeMap majorMinorKeyMap = new TreeMap();
	private static int lastI = -99999;
	private int kount = -5;
	
	private String mapName;
	private MindMapNode root;
	private int mapId;
	private int branchId;
	private String branchTag;
	private static Map recurseLimit = new HashMap();
	
	/**
	 * Constructs MajorMinorOrderedMap with a mapName and branchId
	 * 
	 * @param mapName
	 * @param branchId
	 */
	public MajorMinorOrderedMap(final String mapName, final int branchId) {
		this.mapName = mapName;
		this.branchId = branchId;
	}
	/**
	 * Constructs a MajorMinorOrderedMap with a mapName, branchId and the root
	 * node of the branch.  This Constructor will recursively build sub-branch
	 * maps into the existing MajorMinorOrderedMap with children directly
	 * attached to the parent branch node.
	 * 
	 * @param mapName
	 * @param branchId
	 * @param branchRoot
	 */
	public MajorMinorOrderedMap(final String mapName, final int branchId, 
			MindMapNode branchRoot) {
		this(mapName, branchId);
		
		// The root is registered under its "id" attribute before its subtree is added.
		String id = branchRoot.getAttribute("id");
		this.put(id, branchRoot);
		this.setRoot(branchRoot);
		loadChildrenOfRoot(branchRoot);
	}
	
	/**
	 * addChildToNode -- used for node drag and drop within the same map
	 * or to actually add a new node to the map.
	 * 
	 * The MindMapNode is added at the end of the list.
	 *  
	 * @param parentNodeOid
	 * @param child
	 *
	 * @throws Exception
	 */
	public void addChildToNode(int parentNodeOid, MutableTreeNode child) 
		throws Exception {
		
		// An oid matching no node in the tree makes this call do nothing.
		MindMapNode newParent = locateNodeWithOid(parentNodeOid);
		if (newParent == null) return;
		
		String newParentId = newParent.getAttribute("id");
		MindMapNode node = (MindMapNode)child;
		
		// The child's parentId and parentOid attributes are rewritten to point at the new parent.
		// The parent's "oid" attribute must parse as an integer.
		int position = node.getAttributePosition("parentId");
		node.setAttribute(position, new Attribute("parentId", newParentId));
		
		int parentOid = Integer.parseInt(newParent.getAttribute("oid"));
		position = node.getAttributePosition("parentOid");
		node.setAttribute(position, 
				new Attribute("parentOid", ""+parentOid));
		
		int index = -1; // todo MajorMinor put in the logic to find the correct index
		newParent.insert(child, index);
		
		if (node.getAttribute("id") == null) {
			// a node has been added to a used node, but is has no childs so it will need
			// a new id, but must also be  1/2/3/4 numbers  etc
			position = newParent.getAttributePosition("id");
			int n = 1;
			while (this.get("99."+n) != null) n++;
			node.setAttribute(position, new Attribute("id", "99."+n));
		}
		// Registering the id keeps the node visible to iterator() and getTreeData().
		put(node.getAttribute("id"), node);
		
		return;		
	}
	/**
	 * Not applicable
	 */
	public void addGenericId(String genericId) {
		return;
	}
	/**
	 * Not applicable
	 */
	public void addGenericIds(Set<String> genericIds) {
		return;
	}
	/**
	 * Not applicable
	 */
	public void addTreeModelListener(javax.swing.event.TreeModelListener listener) {
		return;
	}
	/**
	 * Not applicable
	 */
	public void destroy() {
		return;
	}
	/**
	 * Not applicable
	 */
	public String getAsHTML(List mindMapNodes) {
		return null;
	}
	/**
	 * Not applicable
	 */
	public String getAsPlainText(List mindMapNodes) {
		return null;
	}
	/**
	 * Not applicable
	 */
	public String getAsRTF(List mindMapNodes) {
		return null;
	}
	/**
	 * getBranch -- gets a copy or removes a branch from the DB Map, not the view 
	 * 
	 * @param nodeOid
	 * @param cut - boolean flag to cut from parent if true ungrupe to copy if false
	 * 
	 * @return 
	 */
	public MindMapNode getBranch(int nodeOid, boolean cut) throws Exception {
		MindMapNode branchRoot = locateNodeWithOid(nodeOid);
		if (branchRoot == null) return null;
		
		// Cutting detaches the branch root and removes its id from the TreeMap. The two lookups
		// confirm the id was present and is now gone; otherwise an exception is thrown. Passing
		// false always throws.
		if (cut) {
			branchRoot.removeFromParent();

			String key = branchRoot.getAttribute("id");
			Object val = super.remove(key);
			this.majorMinorKeyMap.remove(this.majorMinorKey(key));
			unregisterChildren(branchRoot);
			Object retrieved = super.get(key);
			
			if (val == null || retrieved != null) {
				throw new Exception(" node with "+nodeOid+" was not removed");
			}
			return branchRoot;
		}
		else {
			throw new Exception (" copy not implemented yet.");
		}
	}
	/**
	 * Returns the branchId
	 * @return
	 */
	public int getBranchId() {
		return branchId;
	}
	/**
	 * Returns the branch tag
	 */
	public String getBranchTag() {
		return branchTag;
	}
	/**
	 * Returns the MindMapNode located under the parent node
	 * by index.
	 * 
	 * @param parent
	 * @param index
	 * @return
	 */
	public Object getChild(Object parent, int index) {
		MindMapNode parentNode = (MindMapNode)parent;
		// An index outside the children list throws IndexOutOfBoundsException.
		return parentNode.getChildren().get(index);		
	}
	/**
	 * Returns the total count of children under the parent.
	 */
	public int getChildCount(Object parent) {
		MindMapNode parentNode = (MindMapNode)parent;
		return parentNode.getChildCount();
	}
	/**
	 * Not Applicable - returns null
	 */
	public File getFile() {
		return null;
	}

	/**
	 * Not Applicable - returns null
	 */
	public Filter getFilter() {
		return null;
	}

	/**
	 * Not Applicable
	 */
	public void getFilteredXml(Writer fileout) throws IOException {
		return;
	}
	/**
	 * Not Applicable - returns null
	 */
	public Set<String> getGenericIds() {
		return null;
	}

	/**
	 * Not Applicable - returns 0
	 */
	public int getIndexOfChild(Object parent, Object child) {
		return 0;
	}
	/**
	 * Not Applicable - returns null
	 */
	public MindMapLinkRegistry getLinkRegistry() {
		return null;
	}
	/**
	 * Returns the unique database id of the Map
	 * @return
	 */
	public int getMapId() {
		return mapId;
	}
	/**
	 * Returns the name of the mindmap
	 * @return
	 */
	public String getMapName() {
		return mapName;
	}
	/**
	 * Not Implemented - returns null
	 */
	public ModeController getModeController() {
		return null;
	}
	/**
	 * getParentList is a list of parents such that when iterated, 
	 * the first list of parents added consist of only top-level/root nodes.
	 *
	 */
	public List<List<TreeNode>> getParentList( 
			MajorMinorOrderedMap values, List<TreeNode> treeNodes) {
		
		List<List<TreeNode>> parents = new ArrayList<List<TreeNode>>();
		int theCount = treeNodes.size();  // could equal 0

		int i;
		// Walks from the last node to the first. Each pass yields the chain from node i up to its
		// top-level ancestor, with node i first.
		for (i = theCount - 1; i >= 0; i--) {
			List<TreeNode> out = new ArrayList<TreeNode>();
			// lastI must be cleared before each chain. Otherwise a chain starting at the index
			// that ended the previous one would be taken for a self-loop and come back empty.
			lastI = -9999;
			
			List<TreeNode> aBranch = traverseNodes(out, treeNodes, i);
			if (aBranch != null && aBranch.size() > 0) {
				TreeNode tn = aBranch.get(0);
				String id = tn.getId();
				parents.add(aBranch);
				
				// Every node is registered by id here, because the linking pass below looks
				// parents up in values.
				values.put(id, tn);	
			}
		}

		Iterator<List<TreeNode>> listIt = parents.iterator();
		while (listIt.hasNext()) {
			List<TreeNode> l = listIt.next();
			Iterator<TreeNode> nodeIt = l.iterator();
			// Every node heads exactly one chain, so only the head of each chain is linked.
			if (nodeIt.hasNext()) {
				TreeNode node = nodeIt.next();
				String parentId = node.getParentId();
				// Nodes whose parent id ends in "-1" are top-level and stay unattached. Any other
				// parent id missing from values leaves parent null, and addChild throws
				// NullPointerException.
				if (!parentId.endsWith("-1")) {
					TreeNode parent = (TreeNode)values.get(parentId);
					parent.addChild(node);
				}
			}
		}
		
		return parents;
		
	}
	/**
	 * Not Applicable - returns null
	 */
	public javax.swing.tree.TreeNode[] getPathToRoot(javax.swing.tree.TreeNode node) {
		return null;
	}
	/**
	 * Not implemented - returns null
	 */
	public MapRegistry getRegistry() {
		return null;
	}
	/**
	 * Not Applicable 
	 */
	public String getRelease() {
		return null;
	}
	/**
	 * Not Applicable
	 */
	public String getRestoreable() {
		return null;
	}
	/**
	 * Returns the root node of the branch/map
	 */
	public MindMapNode getRoot() {
		return root;
	}
	/**
	 * Returns the root node of the branch/map 
	 */
	public MindMapNode getRootNode() {
		return getRoot();
	}
	/**
	 * Returns the values of this map in major/minor key order.
	 * 
	 * @return
	 */
	public List getTreeData() {
        Iterator it = this.iterator();
        List aList = new ArrayList();
        while(it.hasNext()) {
            aList.add(this.get(it.next()));
        }
        return aList;
	}
	
	public List getTreeData(String aDate, int projectId) {
		return getTreeData(aDate, 0, projectId);
	}
	/**
	 * Get the Nodes for this map 
	 * 
	 *  @param aDate - formatted date string for the given transaction,
	 *          this creates a historical map; null value returns the 
	 *          most recent transaction for the mindmap module
	 *  @param vendorId
	 *  @param includeUnapproved
	 *  @param projectId
	 *  
	 *  @return List of TreeNodes
	 */
	@SuppressWarnings("unchecked")
	public List<TreeNode> getTreeData(String aDate, int vendorId, 
			boolean includeUnapproved, int projectId ) {
		List<TreeNode> treeNodes = new ArrayList<TreeNode>();
		MajorMinorOrderedMap values = new MajorMinorOrderedMap(mapName, branchId);
		ArchiveConnection c = null;
		
		try {
			c = ArchiveConnection.getConnection("getTreeData");
			treeNodes = TreeNode.getTreeNodes(c, mapName, branchId, aDate, vendorId, includeUnapproved, projectId);
		}
		catch (Exception ex) {
			LOGGER.warning("{getTreeData} "+ex.getMessage());
		}
		finally {
			if (c != null) {
				c.close("getTreeData");
			}
		};
		
		// An empty result, including one after a logged failure, skips both passes and returns an
		// empty list.
		int theCount = treeNodes.size();  // could equal 0

		int i;
		for (i = theCount - 1; i >= 0; i--) {
			List<TreeNode> out = new ArrayList<TreeNode>();
			lastI = -9999;
			
			List<TreeNode> aBranch = traverseNodes(out, treeNodes, i);
			if (aBranch != null && aBranch.size() > 0) {
				TreeNode tn = aBranch.get(0);
				String id = tn.getId();
				
				values.put(id, tn);	
			}
		}
		
		Iterator<TreeNode> nodeIt = treeNodes.iterator();
		while (nodeIt.hasNext()) {
			TreeNode node = nodeIt.next();
			String parentId = node.getParentId();
			if (!parentId.endsWith("-1")) {
				TreeNode parent = (TreeNode)values.get(parentId);
				parent.addChild(node);
			}
		}
		
		// The flat node list is returned with children attached to their parents. values serves
		// only as the id lookup.
		return treeNodes;
	}

	public List getTreeData(String aDate, int vendorId, int projectId) {
		return getTreeData(aDate, vendorId, false, projectId);
	}

	/**
	 * Not used
	 * 
	 * @returns int  -1 default(not used)
	 */
	public int getUnapprovedCount() {
		return -1;
	}
	/**
	 * Application not applicable, database application only.
	 */
	public URL getURL() throws MalformedURLException {
		return null;
	}
	/**
	 * Not used - returns 0
	 */
	public int getVendorId() {
		return 0;
	}
	/**
	 * Not Used
	 */
	public String getVendorName() {
		return null;
	}
	/**
	 * Not used
	 */
	public String getVersion() {
		return null;
	}
	/**
	 * Not used (or legacy)
	 */
	public String getViewName() {
		return null;
	}
	/**
	 * Not Used
	 */
	public void getXml(Writer fileout) throws IOException 
	{
	}
	/**
	 * Not Used
	 */
	public boolean hasGenericId(String id) {
		return false;
	}
	/**
	 * Not used in database application
	 */
	public boolean hasIds() {
		return false;
	}
	/**
	 * Override for isCompareMap
	 * 
	 * @return false
	 */
	public boolean isCompareMap() {
		return false;
	}
	/**
	 * Not Used
	 */
	public boolean isLeaf(Object node) {
		return false;
	}
	/** 
	 * Not Used
	 */
	public boolean isReadOnly() {
		return false;
	}
	/**
	 * Not Used
	 */
	public boolean isSaved() {
		return false;
	}
	/**
	 * 
	 * @return Iterator of the order map elements
	 */
	public Iterator iterator() {
		// Returns a snapshot of the original keys in numeric major/minor order. Later puts or
		// removals do not change an iterator already handed out.
		List keyset = new ArrayList();
		Iterator it = this.majorMinorKeyMap.keySet().iterator();
		while (it.hasNext()) {
			Object key = it.next();
			keyset.add(this.majorMinorKeyMap.get(key));
		}

		return keyset.iterator();
	}
	/**
	 * Locates a node by the node id and returns the array list index to it.
	 * 
	 * @param theId - represents the id of the treeNode to locate
	 * @param treeNodes - the Array List to search
	 * @return an integer representing the index of the located node
	 */
	public int locateNode(String theId, List treeNodes) {
		// Linear search. Returns the index of the first node with this id, or -1.
		for(int i = 0; i < treeNodes.size(); i++) {
			TreeNode tn = (TreeNode) treeNodes.get(i);
			String id = tn.getId();
			if (id.equals(theId)) return i;
		}
		return -1;
	}
	/**
	 * locateNodeWithId(String id)
	 * wrapper to the recursive method for locating nodes
	 */
	public MindMapNode locateNodeWithId(String id) {
		return recursiveLocateNodeWithId(id, this.getRoot());
	}
	/**
	 * locateNodeWithOid(int nodeOid)
	 * wrapper to the recursive method for locating nodes
	 */
	public MindMapNode locateNodeWithOid(int nodeOid) {
		return recursiveLocateNodeWithOid(nodeOid, this.getRoot());
	}
	/**
	 * Not Used
	 */
	public void nodeChanged(javax.swing.tree.TreeNode node) {
	}
	/**
	 * Not Used
	 */
	public void nodeRefresh(javax.swing.tree.TreeNode node) {
	}
	/**
	 * Not Used
	 */
	public void nodeStructureChanged(javax.swing.tree.TreeNode node) {
	}
	/**
	 * Works with the treeData data from the DB to order it into 
	 * branches properly.
	 * 
	 * @param treeData
	 * @return
	 */
	public List orderBranches(List treeData) {
		List retList = new ArrayList();
		if (treeData.size() == 0) return retList;
		// grab the last the list, which will be the root node
		// of the data list
		int loc = treeData.size() - 1;
		if (loc < 0) loc = 0;
		List root = (List)treeData.get(loc);
		retList.add(root);
		// retrieve the root node for locating the children
		TreeNode rootNode = (TreeNode)root.get(0);
		String rootId = rootNode.getId();
		// recurseLimit is static, so it is reset here before each ordering run.
		recurseLimit = new HashMap();
		
		return recurseChildren(retList, treeData, rootId);
		
	}
	
	/**
	 * Prints the children nodes of a root noded based upon
	 * the fact that the root node has children.
	 * 
	 * @param root
	 */
	public void printNodeAndChildren(MindMapNode root) {
		System.out.println(root.toString()+", "+
				((NodeAdapter)root).getDiffStatus());
		List<MindMapNode> children = root.getChildren();
		
		for (int i = 0; i < children.size(); i++) {
			MindMapNode child = children.get(i);
				
			printNodeAndChildren(child);
		}
	}
	
	/**
	 * Every key is also recorded under its numeric major/minor value, so iterator() yields numeric
	 * order while the TreeMap itself sorts strings. "2.1" (200001) comes before "10.1" (1000001)
	 * here, but after it as a string. Keys with equal numbers, such as "1.01" and "1.1", share one
	 * entry and the later key wins.
	 */
	public Object put(Object key, Object value) {
		this.majorMinorKeyMap.put(this.majorMinorKey(key), key);
		return super.put(key, value);
	}
	/**
	 * removeFromParent
	 * @param leafNode
	 */
	public void removeFromParent(MindMapNode leafNode) {
		// Both maps must lose the key. remove() alone leaves the entry in majorMinorKeyMap, and
		// iterator() would still yield it.
		this.remove(leafNode.getAttribute("id"));
		this.majorMinorKeyMap.remove(this.majorMinorKey(leafNode.getAttribute("id")));
		leafNode.removeFromParent();
		return;
	}
	/**
	 * Not Applicable
	 */
	public void removeTreeModelListener(TreeModelListener listener) {
	}
	
	public void setBranchId(int branchId) {
		this.branchId = branchId;
	}

	public void setBranchTag(String branchTag) {
		this.branchTag = branchTag;
	}
	/**
	 * Not used
	 */ 
	public void setComparing(boolean val) {
	}
	/**
	 * Not used
	 */
	public void setFilter(Filter inactiveFilter) {
	}
	/**
	 * Not Used
	 */
	public void setHasIds(boolean val) {
	}
	/** 
	 * Sets the unique database id of the Map
	 */
	public void setMapId(int id) {
		this.mapId = id;
	}
	/**
	 * Sets the name of the mindmap
	 */
	public void setMapName(String mapName) {
		this.mapName = mapName;
	}
	/**
	 * Not Used
	 */
	public void setRelease(String release) {
	}
	/**
	 * Sets the root node of this branch/map
	 * 
	 * @param rootNode
	 */
	public void setRoot(MindMapNode rootNode) {
		root = rootNode;
	}
	/**
	 * Not Used
	 */
	public void setSaved(boolean isSaved) {
	}
	/**
	 * Not Used
	 */
	public void setUnapprovedCount(int count) {
	}
	/**
	 * Not Applicable for MajorMinorOrderedMap
	 */
	public void setVendorId(int theId) {
	}
	/**
	 * Not used
	 */
	public void setVendorName(String name) {
	}
	/**
	 * Not used
	 */
	public void setVersion(String version) {
	}
	/**
	 * Not Used
	 */
	public void setViewName(String viewName) {
	}
	/**
	 * Not used
	 */
	public void valueForPathChanged(TreePath path, Object newValue) {
	}
	/**
	 * A helper method for setting up the MajorMinorOrderedMap,
	 * that informs the MajorMinorOrderedMap of its children.
	 * The super class is still required, thus this method initializes it.
	 * 
	 * @param branchRoot
	 */
	protected void loadChildrenOfRoot(MindMapNode branchRoot) {
		if (branchRoot.hasChildren()) {
			addChildren(branchRoot);
		}
		
	}
	/**
	 * addChildren(MindMapNode aNode) -- a helper method for
	 * loadChildrenOfRoot, iterates the children of the aNode and hand 
	 * the id and the node to the map, and calls loadChildrenOfRoot (note: its
	 * recursive)
	 * 
	 * @param aNode
	 */
	private void addChildren(MindMapNode aNode) {
		List<MindMapNode> children = aNode.getChildren();
		
		String id = aNode.getAttribute("id");
		// The node was already put by its caller. The key is the same, so this only replaces the
		// entry with the same node.
		this.put(id, aNode);
		
		for (int i = 0; i < children.size(); i++) {
			MindMapNode aChild = children.get(i);
			id = aChild.getAttribute("id");
			this.put(id, aChild);
			loadChildrenOfRoot(aChild);
		}	
	}
	/**
	 * Removes the ids of all descendants of aNode from both maps.
	 */
	private void unregisterChildren(MindMapNode aNode) {
		List<MindMapNode> children = aNode.getChildren();
		for (int i = 0; i < children.size(); i++) {
			MindMapNode aChild = children.get(i);
			String id = aChild.getAttribute("id");
			super.remove(id);
			this.majorMinorKeyMap.remove(this.majorMinorKey(id));
			unregisterChildren(aChild);
		}
	}
	/**
	 * assembleBranch(List nodes) 
	 * 
	 * assembleBranch simply sets the nodes list into the Branch, the logic
	 * for building the branch is in the Branch constructor.
	 * 
	 * @param nodes - an ordered List of MindMapNodes
	 * @return Branch - the branch for the list of MindMapNodes
	 */
	private Branch assembleBranch(List nodes) {
		Logger.getLogger(this.getClass().getName()).finer("{assembleBranch} - nodes.size = "+nodes.size());
		return new Branch(nodes);	
	}
	/**
	 * getChildrenOf(List treeData, String id)
	 * 
	 * Looks for all children of the given id within the 
	 * treeData list passed.
	 * 
	 * @param treeData -- the treeNode structure data
	 * @param id -- the id of the parent to look for
	 *             and return the children of.
	 * @return List of children of the parent of the id.
	 */
	private List getChildrenOf(List treeData, String id) {
		List children = new ArrayList();
		
		// Scans from the last branch to the first, so children come back in reverse list order.
		// Only the first node of each branch is matched on parent id.
		for(int i = treeData.size() - 1; i >= 0; i--) {
			List aBranch = (List)treeData.get(i);
			TreeNode leafNode = (TreeNode)aBranch.get(0);
			if (id.equals(leafNode.getParentId())) {
				children.add(aBranch);
			}
		}
		return children;
	}
	/**
	 * Combines the major and minor parts of a dotted key into one integer
	 * 101.09 => 10100009
	 * 101    => 101
	 */
	private Integer majorMinorKey(Object key) {
		String keyStr = key.toString();
		
		if (keyStr.indexOf(".") == -1) return new Integer(keyStr); // it may already be a integer
		
		Integer theKey = null;
		
		StringTokenizer tokens = new StringTokenizer(keyStr, ".");
		
		int value = 0;
		int count = tokens.countTokens();
		
		if (count == 0) return theKey;
		
		String majorPart  = tokens.nextToken();
		value = Integer.parseInt(majorPart);
		String minorPart = tokens.nextToken();
		int minorLength = minorPart.length();
		
		// A major part above 21474 pushes this product past the int range, and it wraps without
		// any error.
		value = value * 100000 + Integer.parseInt(minorPart);
		
		return new Integer(value);
	}
	/**
	 * Recursion method the puts the given id into a list of
	 * branches.  If the id as already been processed the recursion
	 * is stopped at that depth.
	 *  
	 * @param retList -- List of previously found child branches
	 * @param treeData -- the master treeData list
	 * @param id -- the id of the child node of which the branches list
	 *              will include its child node branches
	 * @return
	 */
	private List recurseChildren(List retList, List treeData, String id) {
		// Each id is expanded at most once, which stops duplicate or cyclic parent links from
		// recursing forever.
		if (recurseLimit.get(id) != null) return retList;
		
		recurseLimit.put(id, id);
		List children = getChildrenOf(treeData, id);
		
		// Each child branch is appended before its own descendants, giving depth-first,
		// parent-before-child order.
		for (int i = 0; i < children.size(); i++) {
			List child = (List)children.get(i);
			
			retList.add(child);
			
			TreeNode childNode = (TreeNode)child.get(0);
			
			recurseChildren(retList, treeData, childNode.getId());
		}
		
		return retList;
		
	}
	/**
	 * recursiveLocateNodeWithId(String id, MindMapNode node)
	 * 
	 * @param id
	 * @param node
	 * @return
	 */
	private MindMapNode recursiveLocateNodeWithId(String id, MindMapNode node) {
		// Depth-first search in child order. The first node whose "id" attribute matches is
		// returned, or null if none does.
		if (node != null && id.equals(node.getAttribute("id"))) {
			return node;
		}
		if (node != null && node.hasChildren()) {
			List<MindMapNode> children = node.getChildren();
			for(int i = 0; i < children.size(); i++) {
				MindMapNode child = children.get(i);
				if (id.equals(child.getAttribute("id"))) return child;
				
				if (child.hasChildren()) {
					MindMapNode ret = recursiveLocateNodeWithId(id, child);
					if (ret != null) {
						if (id.equals(ret.getAttribute("id")))
							return ret;
					}
				}
			}
		}
		else {
			return null;
		}
		return null;		
	}
	/**
	 * recursiveLocateNodeWithOid(int nodeOid, MindMapNode node)
	 * 
	 * @param int, MindMapNode
	 * @return
	 */
	private MindMapNode recursiveLocateNodeWithOid(int nodeOid, MindMapNode node) {
		// Every visited node must carry a numeric "oid" attribute, or parseInt throws
		// NumberFormatException. The search is depth first in child order and returns the first
		// match.
		if (node != null && nodeOid == Integer.parseInt(node.getAttribute("oid"))) {
			return node;
		}
		if (node != null && node.hasChildren()) {
			List<MindMapNode> children = node.getChildren();
			for(int i = 0; i < children.size(); i++) {
				MindMapNode child = children.get(i);
				if (child != null && nodeOid == Integer.parseInt(child.getAttribute("oid"))) 
					return child;
				
				if (child.hasChildren()) {
					MindMapNode ret = recursiveLocateNodeWithOid(nodeOid, child);
					if (ret != null) {
						if (nodeOid == Integer.parseInt(ret.getAttribute("oid")))
							return ret;
					}
				}
			}
		}
		else {
			return null;
		}
		return null;		
	}
	/**
	 * Traverses an array list from highest index to lowest
	 * building a branch into the out list that when iterated
	 * produces a single branch of the tree from top to bottom index.
	 */
	@SuppressWarnings("unchecked")
	private List<TreeNode> traverseNodes(List<TreeNode> results, List<TreeNode> treeNodes, int i) {
		TreeNode tn = treeNodes.get(i);
		// Landing on the index just visited means a node named itself as parent, and the chain
		// stops there. kount starts at -5, so the severe message is logged at most five times per
		// instance.
		if (i == lastI) {
			if (kount++ < 0) {
				LOGGER.severe("Getting same node: "+i+", "+tn+", stopping!");
			}
			lastI = -9999;
			return results;
		}
		// lastI is static and shared by every instance, so callers reset it before each traversal.
		lastI = i;
		results.add(tn);
		String parentId = tn.getParentId();
		// A parent id containing "-1" marks a top-level node and ends the chain. The chain thus
		// runs from node i up to its top-level ancestor.
		if (parentId.contains("-1")) return results;
		// find the index for the parent matching this parent id
		// and process from that index down
		int j = locateNode(parentId, treeNodes);
		if (j == -1) return results; // can not find parent
		return traverseNodes(results, treeNodes, j);
	}

	public static MajorMinorOrderedMap getNodes(String mapName, 
			int branchId, 
			String aDate, int vendorId, 
			boolean includeUnapproved, int projectId ) {
		
		MajorMinorOrderedMap values = new MajorMinorOrderedMap(mapName, branchId);
		ArchiveConnection c = null;
		try {
			c = ArchiveConnection.getConnection("getNodes");
			List nodes = TreeNode.getTreeNodes(c, mapName, branchId, aDate, vendorId, includeUnapproved, projectId);
			
			for (int i = 0; i < nodes.size(); i++) {
				TreeNode tn = (TreeNode)nodes.get(i);
				// Only top-level nodes, whose parent id ends in ".-1", get the requested date
				// stored as "dateStr".
				if (tn.getParentId().endsWith(".-1")) {
					tn.setAttribute("dateStr", aDate);
				};
				String key = tn.getId();
				
				// A repeated id gets its list index appended. Id "3.2" at index 7 becomes "3.27",
				// whose numeric key is 3 * 100000 + 27 = 300027.
				while (values.get(key) != null) {
					key = key+(new Integer(i).toString());
				}
				
				values.put(key, tn);
			}
			
			return values;
		}
		catch (Exception ex) {
			LOGGER.severe("{getNodes} + "+ex.getMessage());
			return values;
		}
		finally {
			if (c != null) {
				c.close("getNodes");
			}
		}
	}
	public static MajorMinorOrderedMap getNodes(String mapName, 
			int branchId, 
			String aDate, int vendorId, int projectId ) {
	
		return getNodes(mapName, branchId, aDate, vendorId, false, projectId);
	}
	public static List getOrderedBranches(String mapName, int branchId, String aDate, int vendorId, boolean includeUnapproved, int projectId, int viewId ) throws Exception {
		MajorMinorOrderedMap mmom = new MajorMinorOrderedMap(mapName, branchId);
		
		List treeData = new ArrayList();
		// A viewId of -1 means no view, so nodes are read directly instead of through View.
		if (viewId != -1) {
			List<List<TreeNode>> branches = View.getViewBranches(viewId, mapName, branchId, projectId, aDate, vendorId);
			for(int i=0; i < branches.size(); i++) {
				List aBranch = branches.get(i);
				treeData.add(aBranch);
			}
		}
		else {
			List<TreeNode> nodes = mmom.getTreeData(aDate, vendorId, includeUnapproved, projectId);
			for (int i = nodes.size() - 1; i >= 0; i--) {
				lastI = -9999;
				treeData.add(mmom.traverseNodes(new ArrayList<TreeNode>(), nodes, i));
			}
		}
		LOGGER.finer("treeData has "+treeData.size()+" nodes");
		return mmom.orderBranches(treeData);
	}
	
	
}
