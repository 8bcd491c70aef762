/*
 * Replaces a real checkout in tests: createMap builds the map in memory through
 * TestCommitAction.getMemoryNodes and keeps it in mm. getCheckedOutMap returns that same map, or
 * null before createMap has run. Exception messages are printed to standard output.
 */
package melmeren.database;

import melmeren.database.action.CheckoutAction;
import melmeren.modes.MindMap;

public class MockCheckoutAction extends CheckoutAction {

	private MindMap mm;
	
	public MockCheckoutAction() {
		super();
	}

	@Override
	public MindMap createMap(String mapName, int branchId, String dateStr,
			int vendorId, String vendorName, int viewId, int mapId)
					throws Exception {
		mm = TestCommitAction.getMemoryNodes( controller, false, dateStr, vendorName, mapName );
		return mm;
	}

	@Override
	public MindMap getCheckedOutMap() {
		return mm;
	}

	@Override
	protected void showException(String msg) {
		System.out.println("Exception was: "+msg);
	
	}
	
}
