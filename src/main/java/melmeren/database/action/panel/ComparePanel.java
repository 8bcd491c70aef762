package melmeren.database.action.panel;

import melmeren.database.ComboObject;
import melmeren.database.ConceptMap;
import melmeren.database.DataBaseReader;
import melmeren.database.MapTag;
import melmeren.main.MelmeRenMain;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Dialog of Archive ▸ Compare...: picks the archived version (branch, vendor and date, shown with
 * its version and release) to compare the open map with.
 */
@SuppressWarnings("serial")
public class ComparePanel extends ActionPanel implements ComparePanelInterface {

	private final String mapName;
	private final int mapId;
	private JComboBox vendorCombo;
	private JComboBox datesCombo = new JComboBox();
	private ComboObject[] dates = new ComboObject[0];

	/**
	 * The branch and vendor of the open map are preselected; the dates list the latest first.
	 */
	public ComparePanel(MelmeRenMain frame, String mapName, String mapDate) throws Exception {
		super(frame, "Compare " + mapName, true);
		this.mapName = mapName;
		this.mapId = ConceptMap.getMapId(mapName, DataBaseReader.getProjectId());
		this.btnString1 = "Compare";
		Object[] array = { new JLabel("Map " + mapName + " of " + mapDate + " will be compared with:"),
				createSelectionPanel() };
		Object[] options = { btnString1, btnString2 };
		createGui(array, options);
		pack();
	}

	public JPanel createSelectionPanel() {
		JPanel panel = new JPanel(new GridLayout(3, 2, 5, 5));
		List<MapTag> tags = MapTag.getMapTagsForMapId(mapId);
		int index = 0;
		for (int i = 0; i < tags.size(); i++) {
			if (tags.get(i).getBranchId() == controller.getMap().getBranchId())
				index = i;
		}
		panel.add(new JLabel("Branch: "));
		panel.add(getBranchCombo(mapName, index));
		// as in CheckOutPanel, the vendor id is the combo index
		vendorCombo = getVendorCombo(controller.getMap().getVendorId());
		panel.add(new JLabel("Vendor: "));
		panel.add(vendorCombo);
		panel.add(new JLabel("Archived version: "));
		panel.add(datesCombo);
		loadDates();
		return panel;
	}

	public int getArchiveBranchId() {
		return branchId;
	}

	public String getArchiveDate() {
		int i = datesCombo.getSelectedIndex();
		return i == -1 ? null : dates[i].getDateStr();
	}

	public int getArchiveVendorId() {
		return vendorCombo.getSelectedIndex();
	}

	public String getSelectedArchiveRelease() {
		int i = datesCombo.getSelectedIndex();
		return i == -1 ? null : dates[i].getReleaseId();
	}

	public String getSelectedArchiveVersion() {
		int i = datesCombo.getSelectedIndex();
		return i == -1 ? null : dates[i].getVersion();
	}

	/** A branch or vendor change reloads the dates. */
	protected void handleActionPerformed(ActionEvent e) {
		if ("BRANCH_CHANGED".equals(e.getActionCommand()))
			branchId = ((MapTag) branchCombo.getSelectedItem()).getBranchId();
		loadDates();
	}

	protected void handleCancelPropertyChange(PropertyChangeEvent e) {
	}

	protected void handleComponentShown(ComponentEvent ce) {
	}

	protected void handlePropertyChange(PropertyChangeEvent e) {
	}

	/** Without an archived date there is nothing to compare with. */
	protected boolean handleWasCancelled(boolean cancelled) {
		return cancelled || getArchiveDate() == null;
	}

	protected List<ValidationRule> loadRules() {
		return new ArrayList<ValidationRule>();
	}

	/** Fills the date list for the selected branch and vendor, latest first. */
	private void loadDates() {
		ComboObject[] found = ConceptMap.getDatesForMap(mapId, branchId, vendorCombo.getSelectedIndex());
		dates = new ComboObject[found == null ? 0 : found.length];
		for (int i = 0; i < dates.length; i++)
			dates[i] = found[found.length - 1 - i];
		datesCombo.removeAllItems();
		String[] display = getDateDisplay(dates);
		for (int i = 0; i < display.length; i++)
			datesCombo.addItem(display[i]);
	}
}
