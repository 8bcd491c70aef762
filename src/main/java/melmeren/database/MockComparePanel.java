/*
 * Answers every ComparePanelInterface query with null, 0 or false and shows no Swing panel, so
 * compare code can run without a selection dialog; setVisible does nothing.
 */
package melmeren.database;

import melmeren.database.action.panel.ComparePanelInterface;

import javax.swing.JPanel;

public class MockComparePanel implements ComparePanelInterface {

	public JPanel createSelectionPanel() {
		return null;
	}

	public int getArchiveBranchId() {
		return 0;
	}

	public String getArchiveDate() {
		return null;
	}

	public int getArchiveVendorId() {
		return 0;
	}

	public String getSelectedArchiveRelease() {
		return null;
	}

	public String getSelectedArchiveVersion() {
		return null;
	}

	public int getVendorId() {
		return 0;
	}

	public void setVisible(boolean b) {
		return;
	}

	public boolean wasCancelled() {
		return false;
	}

}
