/*
 * Shows a modal dialog where the user picks a change request from a combo box filled from the
 * archive database. This panel acts as both Locator and Creator for a SelectFindCreateWidget, so
 * the widget can open a find panel or a new change-request panel. The constructor gets a database
 * connection if the inherited one is null, builds the dialog, then fills the combo through
 * updateCrPanel.
 */
package melmeren.database.action.panel;

import melmeren.database.ArchiveConnection;
import melmeren.database.CRComboObject;
import melmeren.database.ChangeRequest;
import melmeren.main.MelmeRenMain;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeEvent;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JPanel;

public class ChangeRequestManagementPanel extends ActionPanel implements
Creator, Locator{

	private static final long serialVersionUID = 1L;
	JPanel crPanel = new JPanel();
	private JComboBox changeRequestCombo = new JComboBox();
	private int maxWidth = 500;
	private int fieldDepth = 20;
	/**
	 * Set by a successful create; after that, SELECT commands no longer open detail panels.
	 */
	private boolean newValue = false;
	String msgString3 = "Change Request Number";
	private String rootId;
	private SelectFindCreateWidget widget;


	public ChangeRequestManagementPanel(MelmeRenMain frame) throws Exception {
		super(frame, "Archive Commit", true);
		btnString1 = "Done";
		// The connection c is inherited and fetched here only when it is null; on failure the
		// dialog is marked cancelled, hidden, and the constructor throws.
		if (c == null){
			try {
				c = ArchiveConnection.getConnection("CRManagementPanel.constructor");
				if (c == null) throw new Exception(
				"getConnection resulted in null");
			} catch (Exception e) {
				showException("Could not get database connection");
				cancelled = true;
				setVisible(false);
				throw new Exception("Could not get database connection");
			}
		}
		setTitle("Change Request Management Panel");
		Object[] array = {crPanel};        
		Object[] options = {btnString1, btnString2};
		int depth = 300;
		setPreferredSize(new Dimension(maxWidth, depth));
		createGui(array, options);
		// Runs after createGui, so crPanel is already part of the dialog when it is filled.
		updateCrPanel(c);
	}

	public Object create() {
		ChangeRequestPanel acrp = new ChangeRequestPanel(theFrame, true);
		acrp.setVisible(true);
		// The new change request is returned only when its panel was neither cancelled nor ended
		// in error; otherwise the result is null.
		if (!acrp.wasCancelled() && !acrp.hadError()){
			newValue = true;
			System.out.println("Created new ChangeRequest in CommitPanel, create method");
			return acrp.getCR();
		}else{
		}
		return null;
	}

	public void finalize(){
		// Uses the same tag string that the constructor passed to getConnection.
		c.close("CRManagementPanel.constructor");
	}
	public String getChangeRequestNumber(){
		CRComboObject co = (CRComboObject) changeRequestCombo.getSelectedItem();
		// Returns the selected id as text, so id 42 gives "42"; with no selection it returns "0".
		if (co != null) return co.getId()+"";
		return "0";
	}

	public void handleActionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		System.out.println("CommitPanel - selected = "+command);
		if (command.equals("SELECT") && !newValue){
			CRComboObject selected = (CRComboObject) changeRequestCombo.getSelectedItem();
			if (selected == null) return;
			int cr = selected.getId();
			// Id 0 is the entry that updateCrPanel relabels NONE, so no detail panel opens for it.
			if (cr == 0) return;
			setWaitCursor();
			ChangeRequestPanel crp = new ChangeRequestPanel(theFrame, cr);
			restoreCursor();
			crp.setVisible(true);
		}
	}

	public void handlePropertyChange(PropertyChangeEvent e) {
	}

	public Object locate() {
		ChangeRequestFindPanel findPanel = new ChangeRequestFindPanel(theFrame, null, null);
		findPanel.setVisible(true);
		// A cancelled search gives null; otherwise the found change request is returned.
		if (findPanel.wasCancelled()){
		}else{
			return findPanel.getCR();
		}
		return null;
	}

	protected void handleCancelPropertyChange(PropertyChangeEvent e) {
	}

	protected void handleComponentShown(ComponentEvent ce) {
	}

	protected boolean handleWasCancelled(boolean cancelled) {
		return cancelled;
	}

	protected List<ValidationRule> loadRules() {
		List<ValidationRule> aList = new ArrayList<ValidationRule>();
		return aList;
	}

	protected void updateCrPanel(ArchiveConnection c) {
		//	 get set of change requests if any
		List crList = new ArrayList();
		// Clears earlier contents so that repeated calls do not stack widgets.
		crPanel.removeAll();
		try {
			if (c != null) crList = ChangeRequest.getCRComboList(c);
			if (crList != null && crList.size()>0){
				CRComboObject co = (CRComboObject)crList.get(0);
				// A first entry with id 0 is shown as NONE.
				if (co.getId() == 0) co.setTerm("NONE");
			}
			System.out.println("Read in "+crList.size()+" Existing Crs");
		} catch (SQLException ex) {
			LOGGER.severe("{constructor} - exception "+ex);
			ex.printStackTrace();
		}
		// If the list is empty or the query failed, the existing combo is kept instead of being
		// replaced.
		if (crList.size()>0){
			changeRequestCombo = new JComboBox(crList.toArray());
			changeRequestCombo.setPreferredSize(new Dimension(maxWidth-200,
					fieldDepth));
		}
		crPanel.setLayout(new BoxLayout(crPanel, BoxLayout.PAGE_AXIS));
		int count = changeRequestCombo.getItemCount();
		changeRequestCombo.setActionCommand("CR_SELECTED");
		changeRequestCombo.addActionListener(this);

		widget = new SelectFindCreateWidget(changeRequestCombo, this, this);		
		crPanel.add(widget);
		pack();
	}
}
