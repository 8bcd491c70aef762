package melmeren.database;

import melmeren.modes.MindMap;
import melmeren.modes.MindMapNode;
import melmeren.modes.attributes.Attribute;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

/**
 * A named view of a map for one vendor, stored as a row of the views table.
 */
public class View {

    private int id;
    private int mapId;
    private String name;
    private int vendorId;
    
    public View(int viewId, int mapId, String name) {
        this.id = viewId;
        this.name = name;
        this.mapId = mapId;
    }
    
    /**
     * Expects the row's first three columns to be id, mapId and name, in that order. vendorId is
     * left at 0 and must be set separately.
     */
    public View(ResultSet rs) throws SQLException {
        this (rs.getInt(1), rs.getInt(2), rs.getString(3));
    }
    
    /**
     * For a view not yet stored. id stays 0 until persist fills it from the generated key.
     */
    public View(String name, int mapId, int vendorId) {
    	this.name = name;
    	this.mapId = mapId;
    	this.vendorId = vendorId;
    }
    
    public int getId() { return this.id; }
    
    public int getMapId() { return this.mapId; }
    
    public String getName() { return this.name;}
    
    public int getVendorId() { return this.vendorId; }
    
    public boolean persist(ArchiveConnection c) throws Exception {
        String sql = "INSERT into views (name,mapId,vendorId) values( ?,?,?)";
        PreparedStatement ps = c.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
        ps.setString(1, this.name);
        ps.setInt(2, this.mapId);
        ps.setInt(3, this.vendorId);
        // For an INSERT, execute() returns false, so the returned flag does not signal success.
        // Failures surface as exceptions.
        boolean val = ps.execute();
        Message.post("INFO", "User '" + DataBaseReader.enteredUserId + 
                             "' added a View " + name + " for vendorId " + vendorId + 
                             " and mapId " + mapId);
        // The first generated key of the insert becomes this view's id.
        ResultSet rs = ps.getGeneratedKeys();
        rs.next();
        this.id = rs.getInt(1);
        return val;
    }
    
    public void setId(int id) { this.id = id; }
    
    public void setMapId(int mapId) { this.mapId = mapId; }
    
    public void setName(String name) { this.name = name; }
    
    public void setVendorId(int vendorId) { this.vendorId = vendorId; }
    
    public String showInfo() {
        StringBuilder sb = new StringBuilder();
        sb.append ("View Name: ");
        sb.append (name);
        sb.append ("\n\tMap Id: " + mapId);
        sb.append ("\n\tVendor Id: " + vendorId);
        return sb.toString();
    }
    
    @Override
    public String toString() {
    	return this.name;
    }
    
/**
     * See if a link between the given parent and child already exists in the links table
     * for the given vendor and view
     * 
     * @param c
     * @param parentMapId
     * @param parentId
     * @param text
     * @param childMapId
     * @param childId
     * @param vendorId
     * @param viewId
     * @param branchId
     * @return true if a matching link exists, false otherwise
     * @throws Exception 
     */
    public static boolean containLink(ArchiveConnection c, int parentMapId, String parentId, String text, 
                                    int childMapId, String childId, int vendorId, int viewId, int branchId) throws Exception {
        String sql = "SELECT id FROM LINKS WHERE parentMapId = ? AND parentId = ? AND childMapId = ? AND childId = ? AND vendorId = ? AND viewID = ?";
        PreparedStatement ps = c.prepareStatement(sql);
        int n = 1;
        ps.setInt(n++, parentMapId);
        // parentIds can either be mmNode ids - which are numbers - or Ids of the links table - which
        // contain a '.'
        if (parentId.contains(".")) {
        	ps.setString(n++, parentId);
        } else {
        	// A parentId without a dot must parse as an int, otherwise NumberFormatException
        	// escapes before the query runs.
        	ps.setInt(n++, Integer.parseInt(parentId));
        }
        ps.setInt(n++, childMapId);
        ps.setString(n++, childId);
        ps.setInt(n++, vendorId);
        ps.setInt(n++, viewId);
        ResultSet rs = ps.executeQuery();
        // A single matching row is enough. The id read here is not used.
        if (rs.next()) {
        	rs.getInt(1);
        	return true;
        }
        return false;
    }

	/**
	 * Handles a drop of DataBaseReader.transferNode onto targetNode, and only group nodes are
	 * accepted. On success the moved node's "id" attribute is pointed at the target's id and the
	 * view is marked edited. Otherwise the user is told and the node goes back under the node
	 * whose "id" equals parentId. Returns true only when the link was made.
	 */
	public static boolean createLinkAndUpdateMap(String parentId,
			                   MindMapNode targetNode, 
			                   String movedNodeIdStr,
			                   MindMap mm) {

			// determine if node is a group node
	        boolean abort = true;
	    	String targetNodeId = null;
	        if (TreeGroupNode.isGroupNode(targetNode)) {
	        		abort = false;
	        		targetNodeId = targetNode.getAttribute("id");
	        }
	        MindMapNode parentNode = getMindMapNodeWithId(mm, parentId);
	        MindMapNode movedNode = DataBaseReader.transferNode;
	        // remove the marker if necessary
	        if (movedNode != null) {
	        	String text = movedNode.getText();
	        	// Text from " \b" onward is a marker and is cut off in both outcomes, e.g. "Pump
	        	// \bx" becomes "Pump".
	        	int loc = text.indexOf(" \b");
	        	if (loc != -1) {
	        		text = text.substring(0, loc);
	        		movedNode.setText(text);
	        	}
	        }

	    	if (abort) {
	            JOptionPane.showMessageDialog(null, "Can only connect to a View Node!");
	            // put the moved node back under its original parent
	            if (parentNode != null && movedNode != null) {
		            // If either node is missing, nothing is reinserted and transferNode is not
		            // cleared.
		            parentNode.insert(movedNode, -1);
		            System.out.println("inserted node: " + movedNode + " as child of " + parentNode);
		            DataBaseReader.transferNode = null;
		            parentNode.setFolded(true);
		            System.out.println ("repacked");
	            }
	        }
	        
	    	// Otherwise, point the moved node at the target group node
		    if (!abort) {
	    			// This path expects transferNode to be non-null.
	    			int pos = movedNode.getAttributePosition("id");
	    			movedNode.setAttribute(pos, new Attribute("id", targetNodeId));
	    			DataBaseReader.viewEdited = true;
		    }
	        return !abort;
	}
	
	/**
	 * Get the branches belonging to the view and map
	 * 
	 * @param viewId
	 * @param mapName
	 * @param branchId
	 * @param projectId
	 * @param aDate
	 * @param vendorId
	 * @return
	 * @throws Exception
	 */
	public static List<List<TreeNode>> getViewBranches (int viewId
			, String mapName
			, int branchId
			, int projectId
			, String aDate
			, int vendorId) throws Exception {
		List<TreeGroupNode> links = TreeGroupNode.getLinks(viewId, branchId);
		return getViewBranches(links, mapName, branchId, projectId, aDate, vendorId);
	}
	
	/**
	 * Using a list of links, create a list of branch nodes, then group them into branches 
	 * @param links
	 * @param mapName
	 * @param branchId
	 * @param projectId
	 * @param aDate
	 * @param vendorId
	 * @return
	 * @throws Exception
	 */
	public static List<List<TreeNode>> getViewBranches (List<TreeGroupNode> links
			, String mapName
			, int branchId
			, int projectId
			, String aDate
			, int vendorId) throws Exception {
		// Builds one grouping node per distinct parent and label from the links. This happens
		// before the real nodes are loaded so that their parents can be redirected.
		List<TreeNode> fakeNodes = createFakeTreeNodes(links, branchId);
		List<TreeNode> treeNodes = new ArrayList<TreeNode>();
		ArchiveConnection c = ArchiveConnection.getConnection("View.getViewBranches");
		List<TreeNode> pool;
		try {
			pool = TreeNode.getTreeNodes(c, mapName, branchId, aDate, vendorId, projectId);
		} finally {
			c.close("View.getViewBranches");
		}
		
		Map<String, TreeNode> poolMap = new HashMap<String, TreeNode>();
		List<String> parentsOfRedirectedNodes = new ArrayList<String>();
		List<String> parentIds = new ArrayList<String>();
		Iterator<TreeNode> it = pool.iterator();
		while (it.hasNext()) {
			TreeNode tn = it.next();
			// Change any child node (real node) that is parented by a grouping node 
			// (fakeNode) to be parented to that grouping node for which it is a child
			TreeNode parentGroupingNode = isChildOfFakeNode(tn.getId(), fakeNodes);
			// A real node listed as a child of a grouping node is reparented to it. If several
			// grouping nodes list it, the first one in fakeNodes wins. Its old parent is
			// remembered for pruning.
			if (parentGroupingNode != null) {
				String originalParentId = tn.getParentId();
				String groupingId = parentGroupingNode.getId();
				tn.setParentId(parentGroupingNode.getId());
				if (!parentsOfRedirectedNodes.contains(originalParentId)) {
					parentsOfRedirectedNodes.add(originalParentId);
				}
			}
			poolMap.put(tn.getId(), tn);
			if (!parentIds.contains(tn.getParentId())) {
				parentIds.add(tn.getParentId());
			}
		}
		// Pruning runs before the grouping nodes are added to the pool, so only real nodes count
		// as remaining children here.
		for (int i = 0; i < parentsOfRedirectedNodes.size(); i++) {
			String parentId = parentsOfRedirectedNodes.get(i);
			// The redirect may have left original parents without children;
			// if so, remove these parents from the pool
			pool = removeParentsWithNoChildren(pool, parentId);
		}
		// now, add to pool the fake children nodes so they will appear in the final trees
		for (int i = 0; i < fakeNodes.size(); i++) {
			pool.add(fakeNodes.get(i));
		}
		MajorMinorOrderedMap values = new MajorMinorOrderedMap(mapName, branchId);
		return values.getParentList(values, pool);
	}
	
	/**
	 * In a given view, get the ID of the view of interest
	 *
	 * @param viewName
	 * @param mapId
	 * @param branchId
	 * @param vendorId
	 * @return
	 * @throws Exception
	 */
	public static int getViewId(String viewName, int mapId, int branchId, int vendorId) throws Exception {
		ArchiveConnection c = ArchiveConnection.getConnection("View.getViewId");
		try {
		String sql = "SELECT id FROM views where name = ? and mapId = ?  and vendorId = ? ";
		PreparedStatement ps = c.prepareStatement(sql);
		ps.setString(1, viewName);
		ps.setInt(2, mapId);
		ps.setInt(3, vendorId);
		ResultSet rs = ps.executeQuery();
		// Stays -1 when no view matches. With several matches the last row read wins.
		int viewId = -1;
		while (rs.next()) {
			viewId = rs.getInt(1);
		}
		return viewId;
		} finally {
			c.close("View.getViewId");
		}
	}
    
	/**
	 * Get a list of Views (as Objects) connected to src map
	 * @param mapId
	 * @param branchId
	 * @param vendorId
	 * @return
	 * @throws Exception
	 */
	public static List <View> getViews (int mapId, int branchId, int vendorId) throws Exception {
		List<View> list = new ArrayList<View>();
		ArchiveConnection c = ArchiveConnection.getConnection("View.getViews");
		try {
		String sql = "SELECT id, mapId, name FROM views WHERE mapId = ? AND vendorId = ? ORDER BY id ASC";
		PreparedStatement ps = c.prepareStatement(sql);
		ps.setInt(1,mapId);
		ps.setInt(2,vendorId);;
		ResultSet rs  = ps.executeQuery();
		while (rs.next()) {
			View aView = new View(rs);
			// The query does not select vendorId, so it is copied from the argument.
			aView.setVendorId(vendorId);
		    list.add(aView);
        }
        } finally {
            c.close("View.getViews");
        }
        return list;
	}
	
	public static void main(String[] args) {
	}
	
	
	/**
	 * Removes parentId from the pool when no pool node names it as parent, and through
	 * removeParent keeps climbing. E.g. with A → B → C, once C is redirected away B is removed,
	 * then A as well if B was its only child.
	 */
	protected static List<TreeNode> removeParentsWithNoChildren(List<TreeNode> pool, String parentId) {
		List<TreeNode> childrenOfParent = View.getChildrenOfParent(parentId, pool);
		if (childrenOfParent.size() == 0) {
			pool = removeParent(parentId, pool);
		}
		return pool;
	}
	
	/**
	 * Merges links that share a parent and label into one grouping node. E.g. two links under
	 * parent "12" whose label has text id 7 both use key "12:7"; the first link's id becomes the
	 * node id and both child ids are collected. On any exception the list built so far is
	 * returned.
	 */
	private static List<TreeNode> createFakeTreeNodes(List<TreeGroupNode> links, int branchId) {
		List<TreeNode> list = new ArrayList<TreeNode>();
		Map<String, TreeNode> parents = new HashMap<String, TreeNode>();
		ArchiveConnection c = null;
		try {
			c = ArchiveConnection.getConnection("createFakeTreeNodes");
			for (int i = 0; i < links.size(); i++) {
				TreeGroupNode tgn = links.get(i);
				int labelId = DataBaseReader.getTextId(c, tgn.getLabel());
				// Very important! Make sure that nodes with the same label and same parent
				// are combined. 
				// keyValue = parentId:labelId
				if (parents.get(keyValue(tgn.getParentId(), labelId)) == null) {
					String k = tgn.getId(); // makes it unique
					TreeNode tn = new TreeNode(tgn, k);
					tn.addGroupNodeChildId(tgn.getChildId());
					list.add(tn);
					parents.put(keyValue(tgn.getParentId(), labelId), tn);
				} else {
					TreeNode tn = parents.get(keyValue(tgn.getParentId(), labelId));
					tn.addGroupNodeChildId(tgn.getChildId());
				}
			}
			return list;
		} catch (Exception ex ) {
			System.out.println ("Exception creating grouping nodes, " + ex);
		} finally {
			if (c != null) {
				c.close("View.getViews");
			}
		}
		return list;
	}
	
	private static List<TreeNode> getChildrenOfParent(String parentId, List<TreeNode> pool) {
		List<TreeNode> list = new ArrayList<TreeNode>();
		for (int i = 0; i < pool.size(); i++) {
			TreeNode tn = pool.get(i);
			// contains() uses TreeNode.equals, so a node appearing twice in the pool is listed
			// once.
			if (tn.getParentId().equals(parentId) && !list.contains(tn)) {
				list.add(tn);
			}
		}
		return list;
	}
	
	private static List<TreeNode> getLeafNodeList(List<TreeNode> pool, Map<String, TreeNode> poolMap, List<String> parentIds) {
		List<TreeNode> leafNodes = new ArrayList<TreeNode>();
		
		// Start with all the nodes in the pool
		for (int i = 0; i < pool.size(); i++) {
			leafNodes.add(pool.get(i));
		}

		// remove any nodes that are parent nodes
		List<TreeNode> parentList = new ArrayList<TreeNode>();
		for (int i = 0; i < parentIds.size(); i++) {
			String parentId = parentIds.get(i);
			TreeNode parentNode = poolMap.get(parentId);
			if (parentNode != null) {
				parentList.add (parentNode);
			}
		}
		for (int i = 0; i < parentList.size(); i++) {
			TreeNode tn = parentList.get(i);
			leafNodes.remove(tn);
		}
		return leafNodes;
	}
	
	private static MindMapNode getMindMapNodeWithId(MindMap mm, String parentId ) {
		MindMapNode root = mm.getRootNode();
        return recursiveGetChildWithId(root, parentId);
	}
	
	/**
	 * Returns the first grouping node that lists childId, or null when none does.
	 */
	private static TreeNode isChildOfFakeNode(String childId, List<TreeNode> groupingNodes) {
		Iterator<TreeNode> it = groupingNodes.iterator();
		while (it.hasNext()) {
			TreeNode groupingNode = it.next();
			List<String> childIds = groupingNode.getGroupNodeChildrenIds();
			if (childIds.contains(childId)) {
				return groupingNode;
			}
		}
		return null;
	}
	
	private static String keyValue (String parentId, int labelId) {
		return parentId + ":" + labelId;
	}
	
	/**
	 * Depth-first search that checks a node before its children. Returns the first node whose "id"
	 * attribute equals parentId, or null. parentId must be non-null.
	 */
	private static MindMapNode recursiveGetChildWithId(MindMapNode node, String parentId) {
        if (node == null) {
        	return null;
        }
        if (parentId.equals(node.getAttribute("id"))) {
              return node;
        }

        List<MindMapNode> children = node.getChildren();
        Iterator<MindMapNode> it = children.iterator();
        while (it.hasNext()) {
              MindMapNode child = it.next();

              child = recursiveGetChildWithId(child, parentId);
              if (child != null) {
                    return child;
              }
        }
        return null;
  }
	
	/**
	 * Only the first node with this id is removed. Its own parent is then checked, so ancestors
	 * left empty are removed up the chain.
	 */
	private static List<TreeNode> removeParent(String parentId, List<TreeNode> pool) {
		int index = -1;
		for (int i = 0; i < pool.size(); i++) {
			TreeNode tn = pool.get(i);
			if (tn.getId().equals(parentId)) {
				index = i;
				break;
			}
		}
		if (index != -1) {
			TreeNode removed = pool.remove(index);
			// need to check to see if the parent of this parent now has no children
			pool = removeParentsWithNoChildren(pool, removed.getParentId());
		}
		return pool;
	}
	
}
