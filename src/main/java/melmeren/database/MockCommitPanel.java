/*
 * Stands in for the commit dialog by answering CommitPanelInterface queries with fixed values:
 * comment "A comment", area "XX", abbreviation "YY", request number "0", vendor 0, and never
 * cancelled, older or on a new branch. A commit can therefore run without user input. The only
 * answer that depends on the constructor is mapHasIds, which reports whether a rootId was given.
 */
package melmeren.database;

import melmeren.database.action.panel.CommitPanelInterface;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;

public class MockCommitPanel implements CommitPanelInterface {

	ArchiveConnection c = null;
	String rootId = "";
	String mapName;
	boolean isNew = false;
	boolean hasIds = false;
	
	public MockCommitPanel() {
		
	}
	public MockCommitPanel(ArchiveConnection c, String mapName, boolean commitNew, String rootId, String sourceDateStr, String latestMapDate) {
		this();
		this.c = c;
		this.rootId = rootId;
		this.mapName = mapName;
		isNew = commitNew;
		// Any non-null rootId counts as having ids, including an empty one.
		hasIds = rootId != null ? true : false;
	}
	
	@Override
	public void dispose() {

	}

	@Override
	public String getChangeRequestNumber() {
		return "0";
	}

	@Override
	public String getComment() {
		return "A comment";
	}

	@Override
	public String getMapAbbrev() {
		return "YY";
	}

	@Override
	public String getMapArea() {
		return "XX";
	}

	@Override
	public String getMapName() {
		// Returns null, not the mapName passed to the constructor.
		return null;
	}

	@Override
	public String getNewBranchTag() {

		return null;
	}
	
	@Override
	public int getVendorId() {
		return 0;
	}
	
	@Override
	public void handleActionPerformed(ActionEvent e) {

	}

	@Override
	public void handlePropertyChange(PropertyChangeEvent e) {
		// For rootId "XX.YY." the text after the first dot is "YY.", and the trailing dot is
		// trimmed to give "YY"; ids of three characters or fewer are skipped.
		if ( rootId != null ) {
			int loc = rootId.indexOf(".");
			if ( loc != -1 && rootId.length() > 3) {
				String rest = rootId.substring(loc+1);
				if ( rest.endsWith(".") )
					rest = rest.substring(0,rest.length()-1); 
			}
		}
	}

	@Override
	public boolean isCommittingToNewBranch() {
		return false;
	}
	@Override
	public boolean isOlderThanCurrentMap() {
		return false;
	}
	@Override
	public boolean mapHasIds() {
		return hasIds;
	}
	@Override
	public void setVisible(boolean val) {

	}

	@Override
	public boolean wasCancelled() {
		return false;
	}

}
