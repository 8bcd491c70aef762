/*
 * A CommitAction for tests that works on an in-memory MindMap instead of the controller's map. It
 * swaps the checkout, compare and commit-panel collaborators for mock versions.
 * setControllerValues records the name and vendor that the getters later return. getMemoryNodes
 * builds the id-keyed node map by registering the root and then calling CompareAction.traverse.
 * The MindMap constructor fills mm and mapName; the controller constructor leaves mm null.
 */
package melmeren.database;

import melmeren.database.action.CheckoutAction;
import melmeren.database.action.CommitAction;
import melmeren.database.action.CompareAction;
import melmeren.database.action.panel.CommitPanelInterface;
import melmeren.modes.MindMap;
import melmeren.modes.MindMapNode;
import melmeren.modes.mindmapmode.MindMapController;

public class MockCommitAction extends CommitAction {

	MindMap mm = null;
	String mapName = "";
	private int vendorId;
	private String vendorName;
	private CheckoutAction ca = null;
	private MockCommitPanel cp = null;
	
	public MockCommitAction(MindMap mindMap) {
		mm = mindMap;
		mapName = mm.getMapName();
		// The reader is created only while the inherited dbr is still null, so an existing reader
		// is kept.
		if ( dbr == null )
			dbr = new DataBaseReader(null);
	}
	public MockCommitAction(MindMapController controller) {
		super(controller);
		if ( dbr == null )
			dbr = new DataBaseReader(controller);
	}
	
	@Override
	public MindMap getCheckedOutMap() {
		// A newly created mock checkout has no map yet, so this returns null until createMap has
		// run on the current ca.
		if ( ca == null )
			ca = new MockCheckoutAction( );
		return ca.getCheckedOutMap();
	}
	
	@Override
	protected CheckoutAction createCheckoutAction(MindMapController controller) {
		// Storing the instance in ca lets getCheckedOutMap return the map that this checkout later
		// creates.
		ca = new MockCheckoutAction( );
		return ca;
	}
	
	@Override
	protected CommitPanelInterface createCommitPanel(ArchiveConnection c,
			String mapName, boolean commitNew, String rootId, String sourceDate, String latestDate )
			throws Exception {
		cp = new MockCommitPanel(c, mapName, commitNew, rootId, sourceDate, latestDate);
		return cp;
	}

	@Override
	protected CompareAction createCompareAction(MindMapController controller) {
		return new MockCompareAction( mm );
	}

	@Override
	protected MindMap getControllerMap() {
		return mm;
	}

	@Override
	protected String getMapGenericId(MindMap aMindMap) {
		String genericId = null;
		// Without ids the result is null; with ids, a root lacking genericId gets "XX.YY.", which
		// is the area "XX" and abbreviation "YY" that MockCommitPanel reports.
		if ( DataBaseTestBase.hasIds ) {
			if ( aMindMap.getRootNode() != null && aMindMap.getRootNode().getAttribute("genericId") != null )
				genericId = aMindMap.getRootNode().getAttribute("genericId");
			else
				genericId = "XX.YY.";
		}
		return genericId;
	}

	@Override
	protected String getMapName() {
		return mapName;
	}

	@Override
	protected int getMapVendorId() {
		return vendorId;
	}

	@Override
	protected String getMapVendorName() {
		return vendorName;
	}

	@Override
	protected MajorMinorOrderedMap getMemoryNodes(
			MindMapController controller, boolean commitNew, String mapArea,
			String mapAbbrev, String mapName2) {
		MajorMinorOrderedMap mmom = null;
		try {
			// mm must actually be a MajorMinorOrderedMap; if the cast fails, the catch prints the
			// error and null is returned, and a later failure returns the partly filled map.
			mmom = (MajorMinorOrderedMap) mm;
			MindMapNode root = mmom.getRootNode();
			String idStr = root.getAttribute( "id" );
			// A root without an id first gets one from updateAttributes, seeded with "1.-1", so it
			// can be registered under that id before traverse walks its children.
			if ( idStr == null || idStr.length() == 0 )
				idStr = CompareAction.updateAttributes(root, "1.-1", commitNew, mapArea, mapAbbrev, "", 0, 0);
			mmom.put(idStr, root);		
			mmom = CompareAction.traverse( root, mmom, commitNew, mapArea, mapAbbrev );
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mmom;
	}

	@Override
	protected String getNewMapName( String name, int index, boolean isTest ) {
		// "Roads" becomes "Roads.mm", and "Roads.mm" is returned unchanged; index and isTest are
		// not used.
		if ( ! name.endsWith(".mm") )
			name += ".mm";
		return name;
	}

	@Override
	protected int noChangeCommittment() {
		return 0;
	}

	@Override
	protected void setControllerValues(String mapName, int branchId,
			String branchTag, int vendorId, String vendorName) {
		this.mapName = mapName;
		this.vendorId = vendorId;
		this.vendorName = vendorName;
	}

	@Override
	protected void showException(String msg) {
		System.out.println("Exception occurred: "+msg);
	}

	
}
