/*
 * Stands in for CompareAction with fixed answers in place of user interaction. Cancellation is
 * always false, the map always exists, confirmation returns 0, and the compare panel is a
 * MockComparePanel. New children are built as MockMindMapNode objects and attached through the map
 * using the parent's oid attribute, so the map passed in must be a MajorMinorOrderedMap. The map
 * date comes from the root node's dateStr attribute. removeFakeNodes detaches every node returned
 * by getFakeNodes from its parent.
 */
package melmeren.database;

import melmeren.database.action.CompareAction;
import melmeren.database.action.panel.ComparePanelInterface;
import melmeren.modes.MindMap;
import melmeren.modes.MindMapNode;
import melmeren.modes.attributes.Attribute;
import melmeren.modes.mindmapmode.MindMapController;

import java.util.List;

public class MockCompareAction extends CompareAction {
	
	protected boolean commitNew = false;
	private MindMap mm;
	
	public MockCompareAction(MindMap mindMap) {
		this.mm = mindMap;
		// dbr is an inherited field, and it is created only when unset, so a reader set up earlier
		// is kept.
		if (dbr == null) {
			dbr = new DataBaseReader(null);
		}
	}

	@Override
	public boolean isCancelled() {
		return false;
	}
	
	@Override
	public boolean mapExists() {
		return true;
	}

	@Override
	protected MindMapNode addTheNewChild(MindMap mm, MindMapNode hisParent,
			TreeNode tn) throws Exception {
		// Each added child gets the fixed oid 437 and, below, the fixed id 99.1, so repeated calls
		// give nodes with the same keys.
		MindMapNode newChild = new MockMindMapNode(437);

		// loc is -1 when the parent has no id. MockMindMapNode.setAttribute places the attribute
		// by name, not by this position.
		int loc = hisParent.getAttributePosition("id");
		@SuppressWarnings("unused")
		String id = hisParent.getAttribute("id");
		newChild.setAttribute(loc, new Attribute("id", "99.1"));

		String oidStr = hisParent.getAttribute("oid");
		// parseInt throws NumberFormatException when the parent's oid attribute is missing (null)
		// or not numeric.
		int oid = Integer.parseInt(oidStr);
		((MajorMinorOrderedMap) mm).addChildToNode(oid, newChild);
		return newChild;
	}

	@Override
	protected int confirmCommittment(int newNodes, int changedNodes,
			int removedNodes, int refoldedNodes, String branchTag) {
		return 0;
	}

	@SuppressWarnings("rawtypes")
	@Override
	protected ComparePanelInterface createComparePanel(
			MindMapController controller, String mapName, DataBaseReader dbr,
			String mapDate) {
		return new MockComparePanel();
	}

	@Override
	protected String getMapDate(MindMapController controller) {
		return mm.getRootNode().getAttribute("dateStr");
	}

	@Override
	protected String getMapName(MindMapController controller) {
		return "icu_tele.mm";
	}

	@Override
	protected int getVendorId(MindMapController controller) {
		return 0;
	}

	@Override
	protected void showException(String string) {
		System.out.println("Show exception" + string);
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static void removeFakeNodes(MajorMinorOrderedMap memoryNodes,
			MindMapController controller) {
		// The size is taken once. removeFromParent changes the parent's child list, not fakeNodes,
		// so the indexes stay valid.
		List fakeNodes = getFakeNodes(memoryNodes);
		int kount = fakeNodes.size();
		for (int i = 0; i < kount; i++) {
			MindMapNode mmtn = (MindMapNode) fakeNodes.get(i);
			mmtn.removeFromParent();
		}
	}
}
