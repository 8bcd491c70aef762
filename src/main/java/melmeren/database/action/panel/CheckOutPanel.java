/*
 * Builds a modal checkout dialog where the user picks a concept map, vendor, branch and view, then
 * the archive point to check out: the current date, the baseline date, or a chosen date, version
 * or release. Each combo or radio event goes through handleActionPerformed, which records the
 * choice and calls updateDates. updateDates has updateViewPanel rebuild the branch and view
 * combos, and rebuildDateSelectors rebuild the radio panel from the map's stored dates. Confirming
 * runs handlePropertyChange, which copies the chosen date, version, release and unapproved count
 * into fields the caller reads through the getters; cancelling clears the date and option.
 */
package melmeren.database.action.panel;

import melmeren.database.ComboObject;
import melmeren.database.ConceptMap;
import melmeren.database.DataBaseReader;
import melmeren.database.MapTag;
import melmeren.database.Vendor;
import melmeren.database.View;
import melmeren.database.action.SpringUtilities;
import melmeren.main.MelmeRenMain;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SpringLayout;

public class CheckOutPanel extends ActionPanel {

	private static final long serialVersionUID = 1L;

	private final JComboBox mapCombo;
	/**
	 * viewCombo is replaced by a new combo each time updateViewPanel runs, and the view getters
	 * read whichever one is current.
	 */
	private JComboBox viewCombo, vendorCombo;
	private String selectedDate;

	/**
	 * Used as radio labels and action commands and compared by index in the handlers, so the order
	 * Current, BaseLine, Date, Version, Release must stay fixed.
	 */
	private static final String[] options = { "Current", "BaseLine", "Date",
			"Version", "Release" };

	JRadioButton currentButton, baseLineButton, byDateButton, byVersionButton, byReleaseButton;
	ComboObject current, baseLine;
    JComboBox datesCombo, versionCombo, releaseCombo;
    /**
     * Holds the last combo built for each option: slot 0 dates, slot 1 versions, slot 2 releases.
     * handlePropertyChange reads the slot that matches the selected button.
     */
    JComboBox[] comboBoxes = new JComboBox[3];
    /**
     * Holds one of the option labels after confirming, and null after cancelling.
     */
    private String selectedOption = "Current";
    private ButtonGroup group;
    /**
     * Holds the extra combo shown under the radio buttons for Date, Version or Release.
     * rebuildDateSelectors attaches it and then swaps in a label that is not attached to the
     * panel.
     */
    private JComponent selectionComponent = new JLabel();
    private JPanel checkoutPanel;
	private JLabel currentLabel;
	private JLabel baseLineLabel;
	/**
	 * Holds the vendor combo's selected index, not a database key. 0 means no vendor; any other
	 * value lets that vendor's newer current date replace the default one.
	 */
	private int vendorId;
	private JPanel viewPanel = new JPanel();
	private final DataBaseReader dbr;
	/**
	 * Loaded by rebuildDateSelectors for the map and branch. The Version and Release combos are
	 * built from these lists.
	 */
	private Object[] versions, releases;
	private String version, release;
	private int unapprovedCount;
    
	public CheckOutPanel(MelmeRenMain aFrame, ConceptMap[] maps) {
		// Passing null makes the three-argument constructor create its own DataBaseReader.
		this(aFrame, maps, null);
	}
	
	public CheckOutPanel(MelmeRenMain aFrame, ConceptMap[] maps, DataBaseReader dbr) {
		super(aFrame, "Archive Checkout", true);
		btnString1 = "Checkout";
		if(dbr == null)
			dbr = new DataBaseReader(null);
		this.dbr = dbr;
		// View combo box
		View[] views = new View[2];
		// Only slot 0 is filled. This starting combo is replaced when updateViewPanel runs at the
		// end of construction.
		views[0] = new View(-1, 1, "Standard");		
		viewCombo = new JComboBox(views);

		// Map combo box
		mapCombo = new JComboBox(maps);
		mapCombo.setSelectedIndex(getIndexOfLastCheckedOutMap());
		// The listener is added after the preselection, so setting the starting index does not
		// fire handleActionPerformed.
		mapCombo.addActionListener(this);
		vendorCombo = this.getVendorCombo(0);
		String msgString1 = "Map";
		String msgString2 = "Vendor";
		String msgString3 = "Checkout";
		String msgString4 = "View";
		JPanel optionPanel = this.createSelectionPanel();
		JPanel mapPanel = new JPanel();
		mapPanel.add(new JLabel(msgString1));
		mapPanel.add(mapCombo);
		mapPanel.add(new JLabel(msgString2));
		mapPanel.add(vendorCombo);
		
		viewPanel.add(new JLabel(msgString4));
		viewPanel.add(viewCombo);
		if (optionPanel == null) {
			return;
		}

		Object[] array = { mapPanel, viewPanel, msgString3, optionPanel };

		Object[] options = { btnString1, btnString2 };

		setPreferredSize(new Dimension(650, 400));
		createGui(array, options);
		// Fills the branch, view and radio panels for branch index 0, with Current selected.
		this.updateViewPanel(this.getMap(), this.vendorCombo.getSelectedIndex(),0, "Current");
		
	}

	/**
	 * Returns a new empty panel; rebuildDateSelectors fills it later.
	 */
	public JPanel createSelectionPanel() {
		checkoutPanel = new JPanel();
		return checkoutPanel;
	}

	public String getMap() {
		// Returns the selected ConceptMap's string form, which every ConceptMap and View lookup in
		// this class uses as the map name.
		return String.valueOf(mapCombo.getSelectedItem());
	}
	
	public int getMapId(){
		return ((ConceptMap)mapCombo.getSelectedItem()).getMapId();
	}

	public String getRelease() {
		return release;
	}

	public String getSelectedDate() {
		return selectedDate;
	}

	public int getUnapprovedCount() {
		return unapprovedCount;
	}

	public int getVendorId() {
		return vendorId;
	}

	public String getVendorName() {
		return ((Vendor)vendorCombo.getSelectedItem()).getName();
	}
	
	public String getVersion() {
		return version;
	}

	public int getViewId() {
		return ((View)viewCombo.getSelectedItem()).getId();
	}

	public String getViewName() {
		return ((View)viewCombo.getSelectedItem()).getName();
	}

	

	/**
	 * Rebuilds the dialog for this branch index and radio command, then recomputes the current and
	 * baseline dates beside the first two buttons. The vendor date replaces current only if a
	 * vendor is chosen and its date is later. The labels are refreshed only when a current date
	 * exists.
	 */
	public void updateDates(int branchIndex, String command){
		
		updateViewPanel(getMap(), this.vendorCombo.getSelectedIndex(), branchIndex, command);
		ComboObject vendorDate = ConceptMap.getCurrentDateForMap(getMap(), getBranchId(), vendorId);
		if(vendorId != 0 && vendorDate != null && (current == null || vendorDate.isAfter(current)))
			current = vendorDate;
		if(current != null){
			baseLine = ConceptMap.getBaseLineDateForMap(getMap(), getBranchId());
			currentLabel.setText(current.getDateStr());
			baseLineLabel.setText(baseLine.getDateStr());
		}
	}

	@Override
	protected void handleActionPerformed(ActionEvent e) {

		String command = e.getActionCommand();
		// Stays Current for any event that is not one of the other four radio buttons, so map,
		// branch and vendor changes rebuild the panel with Current selected.
		String cmd = "Current";
		
		if (selectionComponent != null)
		{
			// Detaches the previous Date, Version or Release combo; a branch below may supply a
			// new one.
			checkoutPanel.remove(selectionComponent);
		}
		
		selectionComponent = null;
		        
		if (command.equals("comboBoxChanged") && e.getSource() == mapCombo) {
			// The listener is off while the branch combo is emptied and refilled, so those changes
			// do not re-enter this handler.
			branchCombo.removeActionListener(this);
			branchCombo.removeAllItems();
			int theMapId = -1;
			try {
				// Looks up the map id by name and project. On failure it prints the stack trace,
				// shows a message and drops the event before any rebuild.
				theMapId = ConceptMap.getMapId(((ConceptMap)mapCombo.getSelectedItem()).getMapName(),DataBaseReader.getProjectId());
			} catch (Exception e1) {
				e1.printStackTrace();
				JOptionPane.showMessageDialog(null, "Could not get valid mapId, contact support!");
				return;
			}
			List<MapTag> tags = MapTag.getMapTagsForMapId(theMapId);
			for(int i =0;i<tags.size();i++){
				branchCombo.addItem(tags.get(i));
			}
			branchCombo.setSelectedIndex(0);
			branchCombo.addActionListener(this);
			branchId = ((MapTag)branchCombo.getSelectedItem()).getBranchId();
		}
		
		if (command.equals("comboBoxChanged") && e.getSource() == branchCombo) {
			// Only the HEAD tag allows a vendor. Any other tag sets the vendor combo to index 0
			// and disables it, with the listener removed so the reset does not fire.
			if(!(((MapTag)this.branchCombo.getSelectedItem()).getTag().equals("HEAD"))){
				vendorCombo.removeActionListener(this);
				vendorCombo.setSelectedIndex(0);
				vendorCombo.setEnabled(false);
				vendorCombo.addActionListener(this);
			}else{
				vendorCombo.setEnabled(true);
			}
			branchId = ((MapTag)this.branchCombo.getSelectedItem()).getBranchId();
		}else if(command.equals("comboBoxChanged") && e.getSource() == vendorCombo){
			vendorId = vendorCombo.getSelectedIndex();
		}else if (command.equals(options[1])) {
			cmd = "BaseLine";
		}  else if (command.equals(options[2])) {
			// Dates are fetched again for the selected branch on each click. Version and Release
			// reuse the lists loaded at the last rebuild.
			Object[] dates = ConceptMap.getDatesForMap(getMap(),
					((MapTag)branchCombo.getSelectedItem()).getBranchId());
			
			datesCombo = new JComboBox(dates);
			comboBoxes[0] = datesCombo;
			selectionComponent = datesCombo;
			cmd = "Date";
		} else if (command.equals(options[3])) {
			versionCombo = new JComboBox(versions);
			comboBoxes[1] = versionCombo;
			selectionComponent = versionCombo;
			cmd = "Version";
		} else if (command.equals(options[4])) {
			releaseCombo = new JComboBox(releases);
			comboBoxes[2] = releaseCombo;
			selectionComponent = releaseCombo;
			cmd = "Release";
		}
		
		
		
		
		// Saved because rebuildDateSelectors replaces selectionComponent with a blank label. Each
		// later rebuild restores it so the chosen combo stays visible.
		JComponent chosen = selectionComponent;
		updateDates(this.branchCombo.getSelectedIndex(), cmd);

		// A vendor other than index 0 sets the branch to index 0, rebuilds for it and disables the
		// branch combo.
		if (this.vendorCombo.getSelectedIndex() != 0){
			this.branchCombo.removeActionListener(this);
			this.branchCombo.setSelectedIndex(0);
			selectionComponent = chosen;
			updateDates(branchCombo.getSelectedIndex(), cmd);
			branchCombo.setEnabled(false);
			this.branchCombo.addActionListener(this);
		}else{
			this.branchCombo.setEnabled(true);
		}
		
		// A non-HEAD branch clears the vendor. Index and vendorId go to 0 and the panel is
		// rebuilt, so vendor dates no longer count.
		if(!(((MapTag)this.branchCombo.getSelectedItem()).getTag().equals("HEAD"))){
			this.vendorCombo.removeActionListener(this);
			this.vendorCombo.setSelectedIndex(0);
			this.vendorCombo.setEnabled(false);
			vendorId = 0;
			selectionComponent = chosen;
			this.updateDates(branchCombo.getSelectedIndex(), cmd);
			this.vendorCombo.addActionListener(this);
		}else{
			vendorCombo.setEnabled(true);
		}

		
		// Resizes the dialog around the rebuilt panels.
		pack();

	}

	@Override
	protected void handleCancelPropertyChange(PropertyChangeEvent e) {
		// After cancelling, getSelectedDate returns null.
		selectedDate = null;
		selectedOption = null;

	}

	@Override
	protected void handleComponentShown(ComponentEvent ce) {
		mapCombo.requestFocusInWindow();

	}

	@Override
	protected void handlePropertyChange(PropertyChangeEvent e) {
		// Cleared first so they carry values only from the option confirmed now.
		release = null;
		version = null;
		// The ButtonGroup lets at most one button be selected. Each branch copies the date, option
		// label and unapproved count from the ComboObject behind that button.
		if (currentButton.isSelected()) {
			selectedDate = current.getDateStr();
			selectedOption = options[0];
			unapprovedCount = current.getUnapprovedCount();
			
		} else if (baseLineButton.isSelected()) {
			selectedDate = baseLine.getDateStr();
			selectedOption = options[1];
			unapprovedCount = baseLine.getUnapprovedCount();
		} else if (byDateButton.isSelected()) {
			// A date choice also takes the version and release recorded for that date, when
			// present.
			selectedDate = ((ComboObject)comboBoxes[0].getSelectedItem()).getDateStr();
			if(((ComboObject) comboBoxes[0].getSelectedItem()).getVersion()!=null)
				version = ((ComboObject) comboBoxes[0].getSelectedItem()).getVersion();
			if(((ComboObject) comboBoxes[0].getSelectedItem()).getReleaseId()!=null)
				release = ((ComboObject) comboBoxes[0].getSelectedItem()).getReleaseId();
			selectedOption = options[2];
			unapprovedCount = ((ComboObject)comboBoxes[0].getSelectedItem()).getUnapprovedCount();			
		} else if (byVersionButton.isSelected()) {
			// Relies on the combo built when Version was last clicked.
			selectedDate = ((ComboObject) comboBoxes[1].getSelectedItem()).getDateStr();
			version = ((ComboObject) comboBoxes[1].getSelectedItem()).getVersion();
			selectedOption = options[3];
			unapprovedCount = ((ComboObject)comboBoxes[1].getSelectedItem()).getUnapprovedCount();
		} else if (byReleaseButton.isSelected()) {
			selectedDate = ((ComboObject) comboBoxes[2].getSelectedItem()).getDateStr();
			release = ((ComboObject) comboBoxes[2].getSelectedItem()).getReleaseId();
			selectedOption = options[4];
			unapprovedCount = ((ComboObject)comboBoxes[2].getSelectedItem()).getUnapprovedCount();
		}
			

	}

	@Override
	protected boolean handleWasCancelled(boolean cancelled) {

		// Passes the cancel flag through unchanged.
		return cancelled;

	}

	/**
	 * Fills checkoutPanel as one column. The rows are a 2 by 2 grid of the Current and BaseLine
	 * buttons with their dates, a row of Date, Version and Release buttons, and the pending
	 * selection combo if there is one. The button matching command starts selected. With no
	 * current date it shows an error, hides the dialog and returns null.
	 */
	protected JPanel rebuildDateSelectors(JPanel checkoutPanel, String command) {

		GridLayout gl = new GridLayout(0, 1);
		checkoutPanel.setLayout(gl);
		JPanel aPanel = new JPanel(new SpringLayout());
		currentButton = new JRadioButton(options[0]);
		currentButton.setActionCommand(options[0]);
		currentButton.setSelected(command.equals("Current"));
		
		baseLineButton = new JRadioButton(options[1]);
		baseLineButton.setActionCommand(options[1]);
		baseLineButton.setSelected(command.equals("BaseLine"));
		
		byDateButton = new JRadioButton(options[2]);
		byDateButton.setActionCommand(options[2]);
		byDateButton.setSelected(command.equals("Date"));
		
		byVersionButton= new JRadioButton(options[3]);
		byVersionButton.setActionCommand(options[3]);
		byVersionButton.setSelected(command.equals("Version"));
		
		byReleaseButton = new JRadioButton(options[4]);
		byReleaseButton.setActionCommand(options[4]);
		byReleaseButton.setSelected(command.equals("Release"));
		
	
		group = new ButtonGroup();
		group.add(currentButton);
		group.add(baseLineButton);
		group.add(byDateButton);
		group.add(byVersionButton);
		group.add(byReleaseButton);

		JPanel comboPanel = new JPanel();
		comboPanel.setLayout(new FlowLayout());
		
		comboPanel.add(byDateButton);
		
		// The Version button is shown only when the map has versions on this branch; releases
		// below follow the same rule.
		versions = ConceptMap.getVersionsForMap(getMap(), getBranchId());
		if (versions != null && versions.length > 0) {
			comboPanel.add(byVersionButton);
			group.add(byVersionButton);
		}

		
		releases = ConceptMap.getReleasesForMap(getMap(), getBranchId());
		if (releases != null && releases.length > 0) {
			comboPanel.add(byReleaseButton);
			group.add(byReleaseButton);
		}

		currentButton.addActionListener(this);
		baseLineButton.addActionListener(this);
		byDateButton.addActionListener(this);
		byReleaseButton.addActionListener(this);
		byVersionButton.addActionListener(this);
		
		aPanel.add(currentButton);
		// Looks up the current date once for the selected vendor and once for vendor 0. Example:
		// vendorId 2 with a later vendor date shows the vendor's date; vendorId 0 always shows the
		// default date.
		ComboObject currentVendorDate = ConceptMap.getCurrentDateForMap(getMap(), getBranchId(), vendorId);
		ComboObject currentVADate = ConceptMap.getCurrentDateForMap(getMap(), getBranchId(), 0);
		
		// No current date means the map has no dates at all
		if(currentVADate == null){
			JOptionPane.showMessageDialog(null, "No dates exist for map "+getMap(), "ERROR", JOptionPane.ERROR_MESSAGE);
			setVisible(false);
			return null;
		}
		// Init current date: the vendor's date if it is newer
		if(vendorId != 0 && currentVendorDate != null && currentVendorDate.isAfter(currentVADate))
			current = currentVendorDate;
		else
			current = currentVADate;
		currentLabel = new JLabel(current.getDateStr());
		
		aPanel.add(currentLabel);
		aPanel.add(baseLineButton);
		
		baseLine = ConceptMap.getBaseLineDateForMap(getMap(), getBranchId());
		baseLineLabel = new JLabel(baseLine.getDateStr());
		aPanel.add(baseLineLabel);
		SpringUtilities.makeCompactGrid(aPanel,
                2, 2, //rows, cols
                 6, 6,        //initX, initY
                 6, 6);       //xPad, yPad
		checkoutPanel.add(aPanel);
		checkoutPanel.add(comboPanel);

		// Reattaches the Date, Version or Release combo chosen in handleActionPerformed.
		if (selectionComponent != null)
		{
			checkoutPanel.add(selectionComponent);
		}
		// Reset to an unattached label, so a rebuild that does not restore selectionComponent
		// shows no extra combo.
		selectionComponent = new JLabel();

		return checkoutPanel;
	}
	/**
	 * Example: lastOpened "maps/dir/Foo;x" gives path "maps/dir/Foo" and name "Foo", returning the
	 * index of the map named Foo. If the property is missing or no map matches, it returns 0.
	 */
	private int getIndexOfLastCheckedOutMap(){
		// Match the file name of the first ';'-separated entry of lastOpened
		String lastOpenedString = theFrame.getProperty("lastOpened");
		if(lastOpenedString == null) return 0;
		int loc = lastOpenedString.indexOf(";");
		// A value with no ';' at all, even a single path, falls back to 0.
		if(loc == -1) return 0;
		String lastOpenedPath = lastOpenedString.substring(0, loc);
		// With no '/', lastIndexOf gives -1 and the whole path is used as the name.
		loc = lastOpenedPath.lastIndexOf("/");
		String lastOpenedFilename = lastOpenedPath.substring(loc+1);
		for(int i =0;i<maps.size(); i++){
			ConceptMap aMap = maps.get(i);
			if(aMap.getMapName().equals(lastOpenedFilename)){
				return i;
			}
		}
		return 0;
	}
		
	/**
	 * Reloads the views for the map, branchId and vendor index. It then rebuilds the view row with
	 * a branch combo from getBranchCombo for branchIndex and rebuilds the date selectors for
	 * command.
	 */
	private void updateViewPanel(String mapName, int selectedIndex,int branchIndex, String command) {

		int mapId = this.getMapId(mapName);
		List<View> views = new ArrayList<View>();
		try {
			views = View.getViews(mapId,branchId,selectedIndex);
		} catch (Exception e) {
			// If the query throws, the empty list is kept and only Standard is offered.
			e.printStackTrace();
		}
		// Standard, with id -1, is always at index 0, ahead of the loaded views.
		views.add(0,new View(-1, 1, "Standard"));
		viewCombo = new JComboBox(views.toArray());
		viewCombo.setSelectedIndex(0);
		viewPanel.removeAll();
		viewPanel.add(new JLabel("Branch"));
		this.branchCombo = getBranchCombo(mapName, branchIndex);
		viewPanel.add(branchCombo);
		viewPanel.add(new JLabel("View"));
		viewPanel.add(viewCombo);
		checkoutPanel.removeAll();
		// The returned panel becomes checkoutPanel; it is null when the map has no dates.
		checkoutPanel = this.rebuildDateSelectors(checkoutPanel,command);
		pack();
	}

}
