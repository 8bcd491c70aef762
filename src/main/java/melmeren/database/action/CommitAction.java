package melmeren.database.action;

import melmeren.database.ArchiveConnection;
import melmeren.database.ComboObject;
import melmeren.database.ConceptMap;
import melmeren.database.DataBaseReader;
import melmeren.database.MajorMinorOrderedMap;
import melmeren.database.MapTag;
import melmeren.database.Message;
import melmeren.database.action.panel.CommitPanel;
import melmeren.database.action.panel.CommitPanelInterface;
import melmeren.modes.MindMap;
import melmeren.modes.MindMapNode;
import melmeren.modes.mindmapmode.MindMapController;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Archive ▸ Commit...: stores the map in the editor as a new map or as a new version of its
 * archived map. The new, edited and removed nodes are found through {@link CompareAction}, written
 * in one transaction, and the map is then checked out again.
 */
public class CommitAction extends AbstractDatabaseAction {

	private static final long serialVersionUID = 1L;

	private List<MindMapNode> newNodes = new ArrayList<MindMapNode>();
	private List<MindMapNode> editedNodes = new ArrayList<MindMapNode>();
	private List<MindMapNode> removedNodes = new ArrayList<MindMapNode>();
	private MindMap checkedOutMap = null;

	public CommitAction() {
	}

	public CommitAction(MindMapController controller) {
		super("commit");
		this.controller = controller;
		this.checkForLoadedMaps = false; // a new map can be committed into an empty project
		if (dbr == null)
			dbr = new DataBaseReader(controller);
	}

	@Override
	public void doActionPerformed(ActionEvent e) {
		ArchiveConnection c = null;
		CommitPanelInterface cp = null;
		try {
			MindMap map = getControllerMap();
			if (map == null) {
				showException("No map available");
				return;
			}
			String mapName = getMapName();
			int projectId = DataBaseReader.getProjectId();
			boolean commitNew = ConceptMap.getMapId(mapName, projectId) == -1;
			String sourceDate = map.getRootNode().getAttribute("dateStr");
			String latestDate = commitNew ? null : ConceptMap.getLatestDateForMap(mapName, map.getBranchId());
			// the panel reads the change requests through this connection and closes it on dispose
			cp = createCommitPanel(ArchiveConnection.getConnection("CommitPanel"), mapName,
					commitNew, getMapGenericId(map), sourceDate, latestDate);
			cp.setVisible(true);
			if (cp.wasCancelled()) {
				cp.dispose();
				return;
			}
			if (commitNew && cp.getMapName() != null && cp.getMapName().length() > 0)
				mapName = getNewMapName(cp.getMapName(), 0, DataBaseReader.testing);
			String mapArea = null;
			String mapAbbrev = null;
			if (cp.mapHasIds()) {
				mapArea = cp.getMapArea();
				mapAbbrev = cp.getMapAbbrev();
			}
			MajorMinorOrderedMap memoryNodes = getMemoryNodes(controller, commitNew, mapArea, mapAbbrev, mapName);
			dbr.updateIds(memoryNodes, mapName);
			CompareAction ca = createCompareAction(controller);
			if (sourceDate == null || sourceDate.length() == 0)
				sourceDate = latestDate;
			// a new map is committed onto the HEAD branch addNewNodes creates
			ca.computeChanges(memoryNodes, dbr, commitNew, sourceDate, controller, true, true,
					commitNew ? "HEAD" : map.getBranchTag(), true);
			if (ca.isCancelled()) {
				cp.dispose();
				return;
			}
			newNodes = ca.newNodes;
			editedNodes = ca.editedNodes;
			removedNodes = ca.removedNodes;
			if (newNodes.size() + editedNodes.size() + removedNodes.size() == 0
					&& noChangeCommittment() != JOptionPane.YES_OPTION) {
				cp.dispose();
				return;
			}

			int vendorId = getMapVendorId();
			String crNumber = cp.getChangeRequestNumber();
			c = dbr.beginTransaction(null, mapName, DataBaseReader.enteredUserId);
			dbr.addNewNodes(c, newNodes, mapName, crNumber, vendorId);
			dbr.updateEditedNodes(c, editedNodes, mapName, crNumber, vendorId, projectId);
			if (commitNew && mapArea != null)
				dbr.updateMapParms(c, mapName, mapArea, mapAbbrev);
			dbr.markAsDeleted(c, removedNodes, mapName, crNumber, vendorId, projectId);
			int branchId = commitNew ? DataBaseReader.branchId : map.getBranchId();
			dbr.endTransaction(c, mapName, cp.getComment(), crNumber, "", "",
					"COMMIT of " + mapName + ": new " + newNodes.size() + ", edited " + editedNodes.size()
							+ ", removed " + removedNodes.size(), vendorId, sourceDate, 0,
					// a new map's row is not yet visible outside c: all its nodes are new
					commitNew ? newNodes.size() : getUnapprovedNodeCount(c, mapName, vendorId, branchId));
			c = null;
			cp.dispose();
			cp = null;
			Message.post("INFO", "COMMIT of " + mapName);

			// check the committed map out again
			String vendorName = getMapVendorName();
			ComboObject co = ConceptMap.getCurrentDateForMap(mapName, branchId, vendorId);
			int mapId = ConceptMap.getMapId(mapName, projectId);
			if (controller != null)
				controller.getFrame().getController().getMapModuleManager().close(true);
			CheckoutAction checkout = createCheckoutAction(controller);
			checkedOutMap = checkout.createMap(mapName, branchId, co.getDateStr(), vendorId, vendorName, -1, mapId);
			setControllerValues(mapName, branchId, MapTag.getTagForBranchId(branchId), vendorId, vendorName);
			DataBaseReader.viewEdited = false;
		} catch (Exception ex) {
			ex.printStackTrace();
			try {
				dbr.rollBack(c);
			} catch (Exception rbEx) {
				rbEx.printStackTrace();
			}
			if (cp != null)
				cp.dispose();
			showException("The commit failed: " + ex.getMessage());
		}
	}

	/** The map read in by the checkout that follows a commit; null before. */
	public MindMap getCheckedOutMap() {
		return checkedOutMap;
	}

	/** The nodes the last commit added. */
	public List getNewNodes() {
		return newNodes;
	}

	/** The nodes the last commit marked as deleted (tops of removed branches). */
	public List getRemovedNodes() {
		return removedNodes;
	}

	protected CommitPanelInterface createCommitPanel(ArchiveConnection c, String mapName, boolean commitNew,
			String rootId, String sourceDate, String latestDate) throws Exception {
		return new CommitPanel(controller.getFrame(), mapName, commitNew, c, rootId, sourceDate, latestDate);
	}

	protected CompareAction createCompareAction(MindMapController controller) {
		return new CompareAction(controller);
	}

	protected MindMap getControllerMap() {
		return controller.getMap();
	}

	/** The genericId of the map's root, or null for a map without ids. */
	protected String getMapGenericId(MindMap aMindMap) {
		return aMindMap.getRootNode().getAttribute("genericId");
	}

	protected String getMapName() {
		String mapName = controller.getMap().getMapName();
		int loc = mapName.indexOf(":"); // drop a view name
		return loc == -1 ? mapName : mapName.substring(0, loc);
	}

	protected int getMapVendorId() {
		return controller.getMap().getVendorId();
	}

	protected String getMapVendorName() {
		return controller.getMap().getVendorName();
	}

	/**
	 * Registers every node of the editor's map under its id; nodes without an id (and, for a new
	 * map, all nodes) get temporary ids and the other archive attributes first.
	 */
	protected MajorMinorOrderedMap getMemoryNodes(MindMapController controller, boolean commitNew,
			String mapArea, String mapAbbrev, String mapName) {
		MindMap map = getControllerMap();
		MajorMinorOrderedMap memoryNodes = new MajorMinorOrderedMap(mapName, map.getBranchId());
		MindMapNode root = map.getRootNode();
		memoryNodes.setRoot(root);
		String idStr = root.getAttribute("id");
		if (commitNew || idStr == null || idStr.length() == 0)
			idStr = CompareAction.updateAttributes(root, "1.-1", commitNew, mapArea, mapAbbrev, "", 0, -1);
		memoryNodes.put(idStr, root);
		return CompareAction.traverse(root, memoryNodes, commitNew, mapArea, mapAbbrev);
	}

	/**
	 * The archive name of a new map: name with the ".mm" ending, and "_index" before it when
	 * index is above 0.
	 */
	protected String getNewMapName(String name, int index, boolean isTest) {
		if (name.endsWith(".mm"))
			name = name.substring(0, name.length() - 3);
		return name + (index > 0 ? "_" + index : "") + ".mm";
	}

	/** Asks whether to commit although nothing changed; JOptionPane.YES_OPTION (0) goes on. */
	protected int noChangeCommittment() {
		return JOptionPane.showConfirmDialog(null, "No changes were found. Commit anyway?",
				"Commit", JOptionPane.YES_NO_OPTION);
	}
}
