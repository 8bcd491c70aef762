/*
 * Builds a Tree for one map, vendor and date that also holds deleted nodes, then rebuilds children
 * and branches from that enlarged node list. It can report the branches not yet approved or
 * rejected as of its date, and the nodes that are neither, listing each item once.
 */
package melmeren.database;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AugmentedTree extends Tree {
	public AugmentedTree(String mapName, int vendorId, String dateStr,
			int projectId) throws Exception {
		this.mapName = mapName;
		this.vendorId = vendorId;
		this.dateStr = dateStr;
		loadTree(projectId);
		// A failure while loading deleted nodes is only logged; nodes keeps what loadTree left,
		// and the children and branches are still built.
		try {

			ArchiveConnection c = ArchiveConnection
					.getConnection("AugumentedTree");

			try {
				int mapId = ConceptMap.getMapId(c, mapName, projectId);
				nodes = getNodesIncludingDeleted(c, mapId, mapName, vendorId,
						dateStr);
			} finally {
				c.close("AugumentedTree");
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			LOGGER.severe("Exception creating AugmentedTree using getNodesIncludingDeleted "
					+ ex);
		}

		createChildren();
		branches = getBranches();

	}

	public List<TreeNode> getNodesIncludingDeleted(ArchiveConnection c,
			int mapId, String mapName, int vendorId, String dateStr)
			throws Exception {
		List<TreeNode> the_nodes = TreeNode.getDeletedNodes(c, mapId, mapName,
				vendorId, dateStr);

		// Starts from a copy of the current nodes field, so loadTree must already have run, and
		// deleted nodes are appended after it. Example: present ids A, B and deleted A, C give A,
		// B, C.
		List<TreeNode> augmented_nodes = new ArrayList<TreeNode>(nodes);

		Iterator<TreeNode> jt = the_nodes.iterator();

		while (jt.hasNext()) {

			TreeNode node = jt.next();
			// deleted nodes are added only if no node with the same id is present
			if (!augmentedNodesContains(augmented_nodes, node.getId())) {
				augmented_nodes.add(node);
			}

		}
		return augmented_nodes;
	}

	public List<Branch> getUnapprovedConcepts() throws Exception {

		List<Branch> unapproved = new ArrayList<Branch>();

		Iterator<Branch> it = getBranches().iterator();

		while (it.hasNext()) {
			Branch b = it.next();
			// Branch status is checked against the tree's date, while getUnapprovedNodes asks each
			// node without a date.
			if (!b.isApproved(dateStr) && !b.isRejected(dateStr)
					&& !unapproved.contains(b)) {
				unapproved.add(b);
			}
		}
		return unapproved;
	}

	public Iterator<Branch> getUnapprovedConceptsIterator() throws Exception {
		return getUnapprovedConcepts().iterator();
	}

	// returns nodes that are neither approved nor rejected; the result is cached
	public List<TreeNode> getUnapprovedNodes() {
		// Nothing here clears this cache, so changes made to nodes after the first call are not
		// seen.
		if (unapproved != null) {
			return unapproved;
		}
		unapproved = new ArrayList<TreeNode>();

		Iterator<TreeNode> it = nodes.iterator();

		while (it.hasNext()) {
			TreeNode tn = it.next();
			if (!tn.isApproved() && !tn.isRejected() && !unapproved.contains(tn)) {
				unapproved.add(tn);
			}
		}
		return unapproved;
	}

	private boolean augmentedNodesContains(List<TreeNode> nodes, String id) {
		for (int i = 0; i < nodes.size(); i++) {
			TreeNode node = nodes.get(i);
			if (node.getId().equals(id)) {
				return true;
			}
		}
		return false;
	}

}
