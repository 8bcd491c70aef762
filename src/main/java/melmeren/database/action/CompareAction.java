package melmeren.database.action;

import melmeren.database.DataBaseReader;
import melmeren.database.MajorMinorOrderedMap;
import melmeren.database.TreeNode;
import melmeren.database.action.panel.ComparePanel;
import melmeren.database.action.panel.ComparePanelInterface;
import melmeren.database.action.panel.CompareResultsPanel;
import melmeren.modes.MindMap;
import melmeren.modes.MindMapNode;
import melmeren.modes.NodeAdapter;
import melmeren.modes.attributes.Attribute;
import melmeren.modes.mindmapmode.MindMapController;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

/**
 * Compares the map in the editor with an archived version of it and lists the new, edited and
 * removed nodes in a {@link CompareResultsPanel}. The same comparison serves the commit
 * ({@link CommitAction}) and the date-differences report ({@link Exporter}).
 */
public class CompareAction extends AbstractDatabaseAction {

	private static final long serialVersionUID = 1L;

	protected List<MindMapNode> newNodes = new ArrayList<MindMapNode>();
	protected List<MindMapNode> editedNodes = new ArrayList<MindMapNode>();
	protected List<MindMapNode> removedNodes = new ArrayList<MindMapNode>();
	protected List<MindMapNode> refoldedNodes = new ArrayList<MindMapNode>();
	protected boolean cancelled = false;
	/** Archived version compared against; -1 means the vendor and branch of the map itself. */
	protected int archiveVendorId = -1;
	protected int archiveBranchId = -1;

	public CompareAction() {
	}

	public CompareAction(MindMapController controller) {
		super("compare");
		this.controller = controller;
		if (dbr == null)
			dbr = new DataBaseReader(controller);
	}

	public boolean isCancelled() {
		return cancelled;
	}

	@Override
	public void doActionPerformed(ActionEvent e) {
		if (!isValid())
			return;
		if (!mapExists()) {
			showException("Map " + getMapName(controller) + " has not been committed. Cannot compare.");
			return;
		}
		String mapName = getMapName(controller);
		ComparePanelInterface cp = createComparePanel(controller, mapName, dbr, getMapDate(controller));
		if (cp == null)
			return;
		cp.setVisible(true);
		if (cp.wasCancelled()) {
			cancelled = true;
			return;
		}
		archiveVendorId = cp.getArchiveVendorId();
		archiveBranchId = cp.getArchiveBranchId();
		MindMap map = controller.getMap();
		MajorMinorOrderedMap memoryNodes = new MajorMinorOrderedMap(mapName, map.getBranchId());
		MindMapNode root = map.getRootNode();
		memoryNodes.setRoot(root);
		String idStr = root.getAttribute("id");
		memoryNodes.put(idStr, root);
		traverse(root, memoryNodes, false, null, null);
		computeChanges(memoryNodes, dbr, false, cp.getArchiveDate(), controller, false, true,
				map.getBranchTag(), true);
		new CompareResultsPanel(controller.getFrame(), dbr, controller, newNodes, editedNodes,
				removedNodes, "", "", cp.getArchiveDate(),
				cp.getSelectedArchiveVersion(), cp.getSelectedArchiveRelease(), archiveVendorId,
				archiveBranchId).setVisible(true);
		// the comparison marked the edited texts (" \b WAS ..."); the map keeps its own texts
		for (MindMapNode node : editedNodes) {
			int loc = node.getText().indexOf(" \b");
			if (loc != -1)
				node.setText(node.getText().substring(0, loc));
		}
	}

	/**
	 * Sorts the nodes of memoryNodes into new, edited (their text then ends with " \b WAS " and the
	 * archived label) and, with checkFolding, refolded nodes, and finds the archived nodes (as of
	 * compareDate, vendor and branch of the map unless the compare dialog chose others) that are no
	 * longer in it; a removed branch is listed by its top node, as a stand-in made by
	 * {@link #addTheNewChild}. With confirm, the user is asked to confirm the counts and a refusal
	 * cancels. With removeFakeNodes, stand-ins left in memoryNodes (see {@link #getFakeNodes}) are
	 * taken out again.
	 */
	public void computeChanges(MajorMinorOrderedMap memoryNodes, DataBaseReader dbr, boolean commitNew,
			String compareDate, MindMapController controller, boolean confirm,
			boolean checkFolding, String branchTag, boolean removeFakeNodes) {
		newNodes = new ArrayList<MindMapNode>();
		editedNodes = new ArrayList<MindMapNode>();
		removedNodes = new ArrayList<MindMapNode>();
		refoldedNodes = new ArrayList<MindMapNode>();
		cancelled = false;
		try {
			int vendorId = archiveVendorId != -1 ? archiveVendorId : getVendorId(controller);
			int branchId = archiveBranchId != -1 ? archiveBranchId : memoryNodes.getBranchId();
			Map<String, TreeNode> archived = new HashMap<String, TreeNode>();
			if (!commitNew && compareDate != null) {
				MajorMinorOrderedMap archive = MajorMinorOrderedMap.getNodes(memoryNodes.getMapName(),
						branchId, compareDate, vendorId, true, DataBaseReader.getProjectId());
				for (Iterator it = archive.values().iterator(); it.hasNext();) {
					TreeNode tn = (TreeNode) it.next();
					archived.put(tn.getId(), tn);
				}
			}
			List<MindMapNode> inMemory = new ArrayList<MindMapNode>();
			collect(memoryNodes.getRootNode(), inMemory);
			Map<String, MindMapNode> memoryIds = new HashMap<String, MindMapNode>();
			for (MindMapNode mmn : inMemory) {
				String id = mmn.getAttribute("id");
				memoryIds.put(id, mmn);
				TreeNode tn = archived.get(id);
				if (tn == null) {
					newNodes.add(mmn);
					((NodeAdapter) mmn).setDiffStatus(1);
				} else if (!tn.equals(mmn)) {
					editedNodes.add(mmn);
					((NodeAdapter) mmn).setDiffStatus(2);
				} else if (checkFolding && tn.foldingDiffersFrom(mmn)) {
					refoldedNodes.add(mmn);
				}
			}
			for (TreeNode tn : archived.values()) {
				MindMapNode parent = memoryIds.get(tn.getParentId());
				if (!memoryIds.containsKey(tn.getId()) && parent != null) {
					removedNodes.add(addTheNewChild(memoryNodes, parent, tn));
				}
			}
			if (removeFakeNodes) {
				List fakes = getFakeNodes(memoryNodes);
				for (int i = 0; i < fakes.size(); i++)
					memoryNodes.removeFromParent((MindMapNode) fakes.get(i));
			}
			if (confirm && newNodes.size() + editedNodes.size() + removedNodes.size() > 0) {
				cancelled = confirmCommittment(newNodes.size(), editedNodes.size(),
						removedNodes.size(), refoldedNodes.size(), branchTag) != JOptionPane.YES_OPTION;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			showException("Could not compare the map: " + ex);
			cancelled = true;
		}
	}

	/**
	 * Makes a stand-in for the archived node tn, which the map no longer holds: it carries tn's
	 * oid, ids and label, so it can be listed and marked as deleted (diff status 3). It is added
	 * under hisParent and to mm, the map being compared, until {@link #getFakeNodes} takes it out.
	 */
	protected MindMapNode addTheNewChild(MindMap mm, MindMapNode hisParent, TreeNode tn) throws Exception {
		NodeAdapter fake = new NodeAdapter();
		fake.setText(tn.getLabel());
		fake.setDiffStatus(3);
		setNodeAttribute(fake, "oid", "" + tn.getOid());
		setNodeAttribute(fake, "id", tn.getId());
		setNodeAttribute(fake, "parentId", tn.getParentId());
		if (tn.getGenericId() != null)
			setNodeAttribute(fake, "genericId", tn.getGenericId());
		setNodeAttribute(fake, "status", "D");
		hisParent.insert(fake, -1);
		((MajorMinorOrderedMap) mm).put(tn.getId(), fake);
		return fake;
	}

	/**
	 * Asks the user to commit the counted changes; returns JOptionPane.YES_OPTION (0) to go on.
	 */
	protected int confirmCommittment(int newNodes, int changedNodes, int removedNodes,
			int refoldedNodes, String branchTag) {
		String msg = "Commit to branch " + branchTag + ":\n" + newNodes + " new node(s)\n"
				+ changedNodes + " edited node(s)\n" + removedNodes + " removed node(s)\n"
				+ refoldedNodes + " refolded node(s)";
		return JOptionPane.showConfirmDialog(null, msg, "Confirm Commit", JOptionPane.YES_NO_OPTION);
	}

	/**
	 * The dialog that picks the archived version; null (after a message) when it cannot be built.
	 */
	@SuppressWarnings("rawtypes")
	protected ComparePanelInterface createComparePanel(MindMapController controller, String mapName,
			DataBaseReader dbr, String mapDate) {
		try {
			return new ComparePanel(controller.getFrame(), mapName, mapDate);
		} catch (Exception ex) {
			ex.printStackTrace();
			showException("Could not open the compare dialog: " + ex);
			return null;
		}
	}

	protected String getMapDate(MindMapController controller) {
		return controller.getMap().getRootNode().getAttribute("dateStr");
	}

	protected String getMapName(MindMapController controller) {
		String mapName = controller.getMap().getMapName();
		int loc = mapName.indexOf(":"); // drop a view name
		return loc == -1 ? mapName : mapName.substring(0, loc);
	}

	/**
	 * The stand-ins for removed nodes that are in memoryNodes: the nodes with status "D".
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static List getFakeNodes(MajorMinorOrderedMap memoryNodes) {
		List fakes = new ArrayList();
		for (Iterator it = memoryNodes.values().iterator(); it.hasNext();) {
			MindMapNode node = (MindMapNode) it.next();
			if ("D".equals(node.getAttribute("status")))
				fakes.add(node);
		}
		return fakes;
	}

	/**
	 * Registers the descendants of node in memoryNodes under their ids. A child without an id
	 * (a node added in the editor), and every child when commitNew, first gets a temporary id
	 * and the other archive attributes through {@link #updateAttributes}.
	 */
	public static MajorMinorOrderedMap traverse(MindMapNode node, MajorMinorOrderedMap memoryNodes,
			boolean commitNew, String mapArea, String mapAbbrev) {
		List children = node.getChildren();
		String parentId = node.getAttribute("id");
		String parentGenericId = node.getAttribute("genericId");
		String oidStr = node.getAttribute("oid");
		int parentOid = oidStr == null ? -1 : Integer.parseInt(oidStr);
		for (int i = 0; i < children.size(); i++) {
			MindMapNode child = (MindMapNode) children.get(i);
			String id = child.getAttribute("id");
			if (commitNew || id == null || id.length() == 0) {
				id = updateAttributes(child, parentId, commitNew, mapArea, mapAbbrev,
						parentGenericId == null ? "" : parentGenericId, i + 1, parentOid);
			}
			memoryNodes.put(id, child);
			traverse(child, memoryNodes, commitNew, mapArea, mapAbbrev);
		}
		return memoryNodes;
	}

	/**
	 * Gives node a temporary id (made permanent when committed) and sets its parentId, levelId,
	 * parentOid and status "N". A node without a genericId gets parentGenericId plus its level, or,
	 * as the root (levelId 0) of a map with ids, "area.abbrev.". Returns the new id.
	 */
	public static String updateAttributes(MindMapNode node, String parentId, boolean commitNew,
			String mapArea, String mapAbbrev, String parentGenericId, int levelId, int parentOid) {
		String id = DataBaseReader.getTempId();
		setNodeAttribute(node, "id", id);
		setNodeAttribute(node, "parentId", parentId);
		setNodeAttribute(node, "levelId", "" + levelId);
		setNodeAttribute(node, "parentOid", "" + parentOid);
		setNodeAttribute(node, "status", "N");
		String genericId = node.getAttribute("genericId");
		if (genericId == null || genericId.length() == 0) {
			if (parentGenericId != null && parentGenericId.length() > 0)
				setNodeAttribute(node, "genericId", parentGenericId + DataBaseReader.fmtLevel("" + levelId));
			else if (levelId == 0 && mapArea != null && mapArea.length() > 0)
				setNodeAttribute(node, "genericId", mapArea + "." + mapAbbrev + ".");
		}
		return id;
	}

	/**
	 * Sets the attribute name of node to value, replacing it in place or adding it.
	 */
	public static void setNodeAttribute(MindMapNode node, String name, String value) {
		node.setAttribute(node.getAttributePosition(name), new Attribute(name, value));
	}

	/** Adds node and its descendants to list, parents before children. */
	private static void collect(MindMapNode node, List<MindMapNode> list) {
		list.add(node);
		List children = node.getChildren();
		for (int i = 0; i < children.size(); i++)
			collect((MindMapNode) children.get(i), list);
	}
}
