/*
 * Builds a dialog for making vendor reports on one map at one committed date. Each vendor gets a
 * report choice, a diff-rows-only choice and Csv/Html output, and a single nodes-only flag applies
 * to all. Picking a map fires "SET_DATE", which loads that map's dates and rebuilds the whole map
 * row with a fresh map combo and date combo. Pressing a dialog button runs handlePropertyChange,
 * which keeps the dialog open while no date combo exists, a chosen report lacks a format, or no
 * report is chosen. Callers read the choices through the getters, where the four per-vendor button
 * arrays share the vendors list's indexing.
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
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class ReportVendorPanel extends ActionPanel {
	
	private Object[] options = {btnString1, btnString2};
	private JPanel displayPanel;
	private ConceptMap[] mapArray;
	private List<Vendor> vendors;

	private JComboBox mapCombo;
	private JRadioButton[] csvButtons;
	private JRadioButton[] htmlButtons;
	private JRadioButton[] reportButtons;
	private JRadioButton[] diffButtons;
	private Object[] dates;
	/**
	 * Null until the first successful map selection loads dates. handlePropertyChange tests it to
	 * know whether a map was picked.
	 */
	private JComboBox dateCombo;
	private JPanel mapPanel;
	private JPanel display;
	private JCheckBox nodesOnlyCheckBox;

	
	public ReportVendorPanel(MelmeRenMain aFrame, String title) {
		this(aFrame, title, false);
	}

	public ReportVendorPanel(MelmeRenMain aFrame, String title,
			boolean flag) {
		super(aFrame, title, flag);
	}
	
	public ReportVendorPanel(MindMapController controller, ConceptMap[] maps, List<Vendor> vendors) {		
		
		this(controller.getFrame(),"Vendor Reports",true);
		
		theFrame = controller.getFrame();
		this.mapArray = maps;
		
		this.vendors = vendors;
		
		btnString1 = "OK";
		btnString2 = "Cancel";
		
		setPreferredSize(new Dimension(1200, 300));
	
		// If the display panel or vendor list is missing, the dialog closes as cancelled before
		// createGui runs.
		displayPanel = createDisplayPanel();
		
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
	
	public boolean getCsvRequestedForVendor(Vendor vendor) {
		int index = getVendorIndex(vendor, vendors);
		return (index != -1) ? csvButtons[index].isSelected() : false;
	}
	
	/**
	 * Reads the vendor's button in the "Only Diff Rows" column, matching by identity. Vendors not
	 * in the list give false.
	 */
	public boolean getDiffsOnlyForVendor(Vendor vendor){
		int index = getVendorIndex(vendor, vendors);
		return (index != -1) ? diffButtons[index].isSelected() : false;
	}
	
	public boolean getHtmlRequestedForVendor(Vendor vendor) {
		int index = getVendorIndex(vendor, vendors);
		return (index != -1) ? htmlButtons[index].isSelected() : false;
	}	
	
	public String getSelectedDateStr(){		
		// The combo's index is used as an index into dates, which needs a map to have been chosen
		// first.
		int selectedIndex = dateCombo.getSelectedIndex();
		return ((ComboObject) dates[selectedIndex]).getDateStr();
	}
	
	public String getSelectedMapName(){
		// The map name is the selected item's toString.
		return this.mapCombo.getSelectedItem().toString();
	}
	
	public Vendor[] getSelectedVendors(){
		List<Vendor> list = new ArrayList<Vendor>();
		for (int i = 0; i < reportButtons.length; i++) {
			if(reportButtons[i].isSelected())
				list.add(vendors.get(i));
		}
		Vendor[] array = new Vendor[list.size()];
		list.toArray(array);
		return array;
	}
	
	public boolean nodesOnly(){
		return nodesOnlyCheckBox.isSelected();
	}

	@Override
	protected void handleActionPerformed(ActionEvent e) {
		
		if(e.getActionCommand().equals("SET_DATE")){
			
			String mapName = mapCombo.getSelectedItem().toString();
			// A failure is printed and leaves the map row as it was.
			try {
				// Chains three lookups: map id in the current project, then its head id from
				// MapTag, then the dates for that id.
				dates = ConceptMap.getDatesForMap(mapName, 
						MapTag.getHeadIdFor(
								ConceptMap.getMapId(
										mapName,
										DataBaseReader.getProjectId())));
			} catch (Exception ex) {
				ex.printStackTrace();
				return;
			}
			// The index is kept so that the rebuilt combo shows the same map.
			int selectedMap = mapCombo.getSelectedIndex();
			dateCombo = new JComboBox( getDateDisplay(dates) );
			// The old map row is dropped and a new one is built, rather than adding the date combo
			// to the existing row.
			display.remove(mapPanel);
			mapPanel = new JPanel();
			mapPanel.setLayout(new BoxLayout(mapPanel, BoxLayout.X_AXIS));
			mapPanel.add(new JLabel("Select a Map: "));
			mapCombo = new JComboBox( (Object[]) mapArray );
			mapPanel.add(mapCombo);
			// The selection is set before the listener is attached, so it does not fire a second
			// "SET_DATE" event.
			mapCombo.setSelectedIndex(selectedMap);
			mapCombo.addActionListener(this);
			mapCombo.setActionCommand("SET_DATE");
			mapPanel.add(new JLabel("Select a Date: "));
			mapPanel.add(dateCombo);
			// Preselects the last entry of dates.
			dateCombo.setSelectedIndex(dates.length - 1);
			display.add(mapPanel, BorderLayout.NORTH);
		
			pack();
		}
		
		// Runs for every event that gets this far, including "SET_DATE". When the source is a
		// report button, the matching vendor's Csv button is switched on.
		int reportButtonIndex = getReportButtonIndex(e.getSource());
		if(reportButtonIndex != -1)
			csvButtons[reportButtonIndex].setSelected(true);
			
	}

	@Override
	protected void handleCancelPropertyChange(PropertyChangeEvent e) {

		
	}

	@Override
	protected void handleComponentShown(ComponentEvent ce) {

		
	}

	@Override
	protected void handlePropertyChange(PropertyChangeEvent e) {

		// The checks do not return early, so one press can show several messages. Each failing
		// check sets exit and cancelled to false, and all of them are skipped when cancelled.
		if(!cancelled && dateCombo == null){
			JOptionPane.showMessageDialog(null, 
					"You must select a Map to examine!");
			exit = false;
			cancelled = false;
		}
		
		if(!cancelled && reportsHaveNoOutputs()){
			JOptionPane.showMessageDialog(null, 
					"You must select a Csv and/or Html Output format for any reports request!");
			exit = false;
			cancelled = false;
		}

		if(!cancelled && noReportsSelected()){
			JOptionPane.showMessageDialog(null, "You did not select any reports!");
			exit = false;
			cancelled = false;
		}

		
	}

	@Override
	protected boolean handleWasCancelled(boolean cancelled) {
		return cancelled;
	}

	/**
	 * Adds one unlabelled button per vendor in list order, matching reportButtons by index.
	 */
	private JPanel createDiffsPanel(List<Vendor> list){
		
		diffButtons = new JRadioButton[list.size()];
		
		JPanel aPanel = new JPanel();
		aPanel.setLayout(new BoxLayout(aPanel, BoxLayout.Y_AXIS));
				
		for (int i = 0; i < list.size(); i++) {
			JPanel buttonPanel = new JPanel();
			buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
			
			diffButtons[i] = new JRadioButton("");
			diffButtons[i].setActionCommand(list.get(i).getAbbreviation());			
			buttonPanel.add(diffButtons[i]);
			aPanel.add(buttonPanel);
		}
		return aPanel;
	}	
	
	/**
	 * display and mapPanel are kept in fields so that "SET_DATE" can swap the map row later.
	 */
	private JPanel createDisplayPanel(){
		
		display = new JPanel();
		display.setLayout( new BorderLayout());
		
		mapPanel = new JPanel();
		mapPanel.setLayout(new BoxLayout(mapPanel, BoxLayout.X_AXIS));
		mapPanel.add(new JLabel("Select a Map: "));
		mapCombo = new JComboBox( (Object[]) mapArray );
		
		mapPanel.add(mapCombo);
		setMapIndex(mapCombo, mapArray);
		mapCombo.addActionListener(this);
		mapCombo.setActionCommand("SET_DATE");
		
		display.add(mapPanel, BorderLayout.NORTH);
		
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		
		
		Border lowerEtched = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);

		JPanel reportPanel = createReportSelectPanel(vendors);
		TitledBorder reportBorder = BorderFactory.createTitledBorder(lowerEtched, "Reports");
	addComponentForTitledBorder(reportBorder, reportPanel, TitledBorder.CENTER, TitledBorder.DEFAULT_JUSTIFICATION, panel);

		
		JPanel diffsPanel = createDiffsPanel(vendors);
		TitledBorder diffsBorder = BorderFactory.createTitledBorder(lowerEtched, "Only Diff Rows");
		addComponentForTitledBorder(diffsBorder, diffsPanel, TitledBorder.CENTER, TitledBorder.DEFAULT_JUSTIFICATION, panel);
		
		JPanel formatPanel = createFormatPanel(vendors);
		TitledBorder formatBorder = BorderFactory.createTitledBorder(lowerEtched, "Output Format");
	addComponentForTitledBorder(formatBorder, formatPanel, TitledBorder.CENTER, TitledBorder.DEFAULT_JUSTIFICATION, panel);

		
		display.add(panel, BorderLayout.CENTER);
		
		// A single flag for the whole dialog, read by nodesOnly.
		nodesOnlyCheckBox = new JCheckBox("Nodes Only");
		display.add(nodesOnlyCheckBox, BorderLayout.SOUTH);

		return display;
	}
	
	private JPanel createFormatPanel(List<Vendor> list){
		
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
			aPanel.add(reportButtons[i]);
		}
		return aPanel;
	}	
	
	/**
	 * Finds the source in reportButtons by identity. Non-radio sources and other radio buttons,
	 * such as the Csv or Html ones, give -1.
	 */
	private int getReportButtonIndex(Object source){
		if(!(source instanceof JRadioButton))
			return -1;
		
		JRadioButton button = (JRadioButton) source;
		for (int i = 0; i < reportButtons.length; i++) {
			if(button == reportButtons[i]){
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Identity match, so an equal but distinct Vendor gives -1.
	 */
	private int getVendorIndex(Vendor vendor, List<Vendor> vendors) {
		for (int i = 0; i < vendors.size(); i++) {
			if(vendors.get(i) == vendor){
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * True only when no report button is on, including when the vendor list is empty.
	 */
	private boolean noReportsSelected(){
		
		for (int i = 0; i < reportButtons.length; i++) {
			if(reportButtons[i].isSelected())
				return false;
		}
		return true;
	}
	
	/**
	 * True as soon as one selected report has neither Html nor Csv on. For example, reports 0 and
	 * 1 on, with only Html for 0, returns true at i = 1.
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
