/*
 * Builds a dialog for comparing one map at two of its committed dates and choosing, per vendor,
 * which reports to make and in Csv and/or Html form. Changing the map in the combo reloads that
 * map's dates from the archive and rebuilds two date combos, which are null until then. Pressing a
 * dialog button runs handlePropertyChange, which keeps the dialog open until a map, two distinct
 * dates and at least one report with a format are chosen. Callers then read the choices through
 * the getters, where the three button arrays share the index of each vendor in the vendors list.
 */
package melmeren.database.action.panel;

import melmeren.database.ComboObject;
import melmeren.database.ConceptMap;
import melmeren.database.DataBaseReader;
import melmeren.database.MapTag;
import melmeren.database.Vendor;
import melmeren.main.MelmeRenMain;
import melmeren.modes.mindmapmode.MindMapController;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class ReportDifferencesPanel extends ActionPanel {

	/**
	 * Dates of the selected map as loaded by updateDatesPanel. The selected indexes of both date
	 * combos are used directly as indexes into this array.
	 */
	private Object[] dates;

	private final Object[] options = {btnString1, btnString2};
	private JPanel displayPanel;
	private ConceptMap[] mapArray;
	private List<Vendor> vendors;

	private JComboBox mapCombo;
	private JComboBox datesCombo1;
	private JComboBox datesCombo2;
	private JRadioButton[] csvButtons;
	private JRadioButton[] htmlButtons;
	private JRadioButton[] reportButtons;
	private JPanel datesPanel;
	/**
	 * Stays false through the first updateDatesPanel call, so the single-date warning is skipped
	 * on that first load and shown only on later ones.
	 */
	private boolean notFirstTime = false;

	public ReportDifferencesPanel(MelmeRenMain aFrame, String title) {
		super(aFrame, title);
	}

	public ReportDifferencesPanel(MelmeRenMain aFrame, String title, 
			boolean flag) {
		super(aFrame, title, flag);
	}

	public ReportDifferencesPanel(MindMapController controller, ConceptMap[] maps, List<Vendor> vendors) {
		
		this(controller.getFrame(),"Map Date Differences",true);
		
		theFrame = controller.getFrame();
		this.mapArray = maps;
		
		this.vendors = vendors;
		
		btnString1 = "OK";
		btnString2 = "Cancel";
		
		setPreferredSize(new Dimension(750, 450));
	
		displayPanel = createDisplayPanel();
		
		// Without a display panel or vendor list, the dialog is closed as cancelled and createGui
		// is never reached.
		if(displayPanel == null || vendors == null){
			this.cancelled = true;
			this.exit = true;
			this.setVisible(false);
			dispose();
			return;
		}
				
		Object[] array = {displayPanel};
		
		createGui(array, options);
	}
	
	public String getCompareDateStr() {
		// Reads the "Compare With" combo. It is callable only after a map change has built the
		// date combos.
		int selectedIndex = datesCombo2.getSelectedIndex();
		return ((ComboObject) dates[selectedIndex]).getDateStr();
	}
	
	public boolean getCsvRequestedForVendor(Vendor vendor) {
		// Vendors are matched by identity, so the argument must be the same instance as one in the
		// constructor's list. Any other object yields false.
		int index = getVendorIndex(vendor, vendors);
		return (index != -1) ? csvButtons[index].isSelected() : false;
	}
	
	public boolean getHtmlRequestedForVendor(Vendor vendor) {
		int index = getVendorIndex(vendor, vendors);
		return (index != -1) ? htmlButtons[index].isSelected() : false;
	}	
	
	@Override
	public String getMapName(){
		return ((ConceptMap) mapCombo.getSelectedItem()).getMapName();
	}
	
	public String getSelectedDateStr(){
		// Reads the "Compare To" combo and uses the same index-into-dates rule as
		// getCompareDateStr.
		int selectedIndex = datesCombo1.getSelectedIndex();
		return ((ComboObject) dates[selectedIndex]).getDateStr();
	}
	
	public Vendor[] getSelectedVendors(){
		// Keeps list order. For example, with three vendors and report buttons 0 and 2 on, the
		// result holds vendors 0 and 2.
		List<Vendor> list = new ArrayList<Vendor>();
		for (int i = 0; i < reportButtons.length; i++) {
			if(reportButtons[i].isSelected())
				list.add(vendors.get(i));
		}
		Vendor[] array = new Vendor[list.size()];
		list.toArray(array);
		return array;
	}
	
	public boolean nodesOnly() {
		return false;
	}
	
	public void updateDatesPanel(JPanel datesPanel) throws Exception {
		// Resolves the map id in the current project, then that map's HEAD branch. The branch id
		// is stored in the inherited branchId before the dates are fetched for it.
		int mapId = ConceptMap.getMapId(getMapName(), DataBaseReader.getProjectId());
		this.branchId = MapTag.getBranchId(mapId, "HEAD");
		dates = ConceptMap.getDatesForMap(getMapName(), getBranchId());
		
		if(dates.length == 1 && notFirstTime){
			JOptionPane.showMessageDialog(null, 
					"The selected map does not have two different committed dates for comparison");
		}
		String[] dateDisplay = getDateDisplay(dates);
		// Old combos are removed first so that repeated map changes do not stack rows.
		datesPanel.removeAll();
		
		datesCombo1 = new JComboBox( dateDisplay );
		// "Compare To" starts on the last date and "Compare With" on the one before it. With four
		// dates, for example, the combos select indexes 3 and 2. With a single date both land on
		// index 0, which handlePropertyChange rejects.
		datesCombo1.setSelectedIndex(dates.length - 1);
		datesPanel.setLayout(new BoxLayout(datesPanel, BoxLayout.X_AXIS));
		addTitledValue("Compare To", datesCombo1, datesPanel, true);

		datesCombo2 = new JComboBox( getDateDisplay(dates) );
		if(dates.length > 1)
			datesCombo2.setSelectedIndex(dates.length - 2);
		else
			datesCombo2.setSelectedIndex(0);
		
		notFirstTime = true;
		addTitledValue("Compare With", datesCombo2, datesPanel, true);
		pack();
	}
	
	@Override
	protected void handleActionPerformed(ActionEvent e) {
		// Only the map combo carries this command. Report button events, whose command is a vendor
		// abbreviation, pass through with no effect.
		if(e.getActionCommand().equals("MAP_CHANGED")){
			try {
				// On failure the dates panel is cleared, so the dialog cannot return the new map
				// with dates from the previous one.
				updateDatesPanel(datesPanel);
			} catch (Exception ex) {
				ex.printStackTrace();
				datesPanel.removeAll();
				datesCombo1 = null;
				datesCombo2 = null;
				datesPanel.revalidate();
				datesPanel.repaint();
			}
		} 
	}

	@Override
	protected void handleCancelPropertyChange(PropertyChangeEvent e) {
		
	}

	@Override
	protected void handleComponentShown(ComponentEvent ce) {
	}

	@Override
	protected void handlePropertyChange(PropertyChangeEvent e) {
		// Setting exit and cancelled to false keeps the dialog open so the user can correct the
		// choice. The date combos exist only once a map has been chosen.
		if(datesCombo1 == null){
			JOptionPane.showMessageDialog(this, "You must select a Map to examine!");
			exit = false;
			cancelled = false;
			return;
		}
		// Compares combo positions, not the date strings themselves.
		if(datesCombo1.getSelectedIndex() == datesCombo2.getSelectedIndex()){
			JOptionPane.showMessageDialog(this, 
					"You must select 2 different dates!");
			exit = false;
			cancelled = false;
			return;
		}
		
		// These two checks are skipped when cancelled, so Cancel is not held back by them. The map
		// and date checks above run either way.
		if(!cancelled && reportsHaveNoOutputs()){
			JOptionPane.showMessageDialog(null, 
					"You must select a Csv and/or Html Output format for any reports request!");
			exit = false;
			cancelled = false;
			return;
		}

		if(!cancelled && noReportsSelected()){
			JOptionPane.showMessageDialog(null, "You did not select any reports!");
			exit = false;
			cancelled = false;
			return;
		}

	}
	
	@Override
	protected boolean handleWasCancelled(boolean cancelled) {
		return cancelled;
	}
	
	/**
	 * Lays out the map row at the top, holding the map combo above an empty dates panel. The
	 * report and format columns sit side by side in the centre.
	 */
	private JPanel createDisplayPanel(){
		JPanel display = new JPanel();
		display.setLayout( new BorderLayout());
		
		JPanel mapPanel = new JPanel();
		mapPanel.setLayout(new BoxLayout(mapPanel, BoxLayout.Y_AXIS));
		// the combo box lists the maps held by the base panel
		ConceptMap[] mapArray = new ConceptMap[maps.size()];
		maps.toArray(mapArray);
		mapCombo = new JComboBox( (Object[]) mapArray );
		// The listener is attached only at the end, after setMapIndex. Any selection made here
		// therefore loads no dates, and the date combos stay null until the user changes the map.
		setMapIndex(mapCombo, mapArray);
		mapCombo.setActionCommand("MAP_CHANGED");		
		addTitledValue("Selected Map", mapCombo, mapPanel, true);
		
		datesPanel = new JPanel();
		
		mapPanel.add(datesPanel);
		
		display.add(mapPanel, BorderLayout.NORTH);
		
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		
		Border lowerEtched = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);

		JPanel reportPanel = createReportSelectPanel(vendors);
		TitledBorder reportBorder = BorderFactory.createTitledBorder(lowerEtched, "Reports");
		addComponentForTitledBorder(reportBorder, reportPanel, TitledBorder.CENTER, TitledBorder.DEFAULT_JUSTIFICATION, panel);
		
		JPanel formatPanel = createFormatPanel(vendors);
		TitledBorder formatBorder = BorderFactory.createTitledBorder(lowerEtched, "Output Format");
		addComponentForTitledBorder(formatBorder, formatPanel, TitledBorder.CENTER, TitledBorder.DEFAULT_JUSTIFICATION, panel);

		display.add(panel, BorderLayout.CENTER);

		// create event listener for combobox
		mapCombo.addActionListener(this);
		
		return display;
	}
	
	private JPanel createFormatPanel(List<Vendor> list){

		// Gives each vendor one Csv and one Html button, in list order, so index i here and in
		// reportButtons refers to the same vendor. The buttons are not grouped, so both formats
		// can be on at once.
		csvButtons = new JRadioButton[list.size()];
		htmlButtons = new JRadioButton[list.size()];
		
		JPanel aPanel = new JPanel();
		aPanel.setLayout(new BoxLayout(aPanel, BoxLayout.Y_AXIS));
				
		for (int i = 0; i < list.size(); i++) {
			JPanel buttonPanel = new JPanel();
			buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
			csvButtons[i] = new JRadioButton("Csv");
			csvButtons[i].setActionCommand(list.get(i).getAbbreviation());
			buttonPanel.add(csvButtons[i]);
			htmlButtons[i] = new JRadioButton("Html");
			htmlButtons[i].setActionCommand(list.get(i).getAbbreviation());
			buttonPanel.add(htmlButtons[i]);
			aPanel.add(buttonPanel);
		}
		return aPanel;
	}
	
	private JPanel createReportSelectPanel(List<Vendor> list){
		reportButtons = new JRadioButton[list.size()];
		JPanel aPanel = new JPanel();
		aPanel.setLayout(new BoxLayout(aPanel, BoxLayout.Y_AXIS));
		for (int i = 0; i < list.size(); i++) {
			reportButtons[i] = new JRadioButton(list.get(i).getName());
			reportButtons[i].setActionCommand(list.get(i).getAbbreviation());
			// Report buttons also report to this panel, but handleActionPerformed acts only on
			// "MAP_CHANGED".
			reportButtons[i].addActionListener(this);
			aPanel.add(reportButtons[i]);
		}
		return aPanel;
	}
	
	
	private JPanel createVendorNamePanel(List<Vendor> list){

		JPanel aPanel = new JPanel();
		aPanel.setLayout(new BoxLayout(aPanel, BoxLayout.Y_AXIS));
				
		for (int i = 0; i < list.size(); i++) {
			String vendorName = list.get(i).getName();
			aPanel.add(new JLabel(vendorName));
		}
		return aPanel;
	}	
	
	/**
	 * Returns the position in dates whose date string equals the root node's "dateStr" attribute,
	 * or -1 if none matches.
	 */
	private int getDateIndexForVisibleMap(MindMapController controller,
			Object[] dates) {
		
		int index = -1;
		
		String mapDate = controller.getMap().getRootNode().
				getAttribute("dateStr");
		System.out.println("map date is '" + mapDate + "'");
		for (int i = 0; i < dates.length; i++) {
			String date = ((ComboObject) dates[i]).getDateStr();
			if(mapDate.equals(date)){
				index = i;
				break;
			}
		}
		return index;
	}

	private int getVendorIndex(Vendor vendor, List<Vendor> vendors) {
		int index = -1;
		for (int i = 0; i < vendors.size(); i++) {
			if(vendors.get(i) == vendor){
				index = i;
				break;
			}
		}
		return index;
	}
	
	private boolean noReportsSelected(){
		
		// True only when no report button is on. An empty vendor list also gives true.
		for (int i = 0; i < reportButtons.length; i++) {
			if(reportButtons[i].isSelected())
				return false;
		}
		return true;
	}
	
	/**
	 * True as soon as one selected report has neither Html nor Csv on, while unselected reports
	 * are skipped. For example, report 0 on with Csv and report 1 on with nothing returns true at
	 * i = 1.
	 */
	private boolean reportsHaveNoOutputs(){
	
		for (int i = 0; i < reportButtons.length; i++) {
			if(!reportButtons[i].isSelected())
				continue; 
			
			if(htmlButtons[i].isSelected())
				continue;
			
			if(csvButtons[i].isSelected())
				continue;
			
			return true;
		}
		return false;
	}
}
