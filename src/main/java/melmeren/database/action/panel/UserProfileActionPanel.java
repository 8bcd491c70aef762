/*
 * Dialog that lets the user choose a preferred language, current project and role, and applies the
 * project choice when OK is pressed. The constructor loads the user's projects and roles into
 * combo boxes, preselecting the current ones and remembering the starting project id. On OK,
 * handlePropertyChange looks up the chosen project's id by name; a failed lookup, or a refused
 * confirmation when the project has changed, leaves the dialog open, while an accepted change
 * closes all open maps, clears the vendor label and stores the new project id in DataBaseReader.
 */
package melmeren.database.action.panel;

import melmeren.database.ArchiveConnection;
import melmeren.database.ConceptMap;
import melmeren.database.DataBaseReader;
import melmeren.database.Project;
import melmeren.database.User;
import melmeren.main.MelmeRen;
import melmeren.main.MelmeRenMain;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;

public class UserProfileActionPanel extends ActionPanel {
 
	


	private final JComboBox languageCombo;
	/**
	 * Language codes shown in the combo, in this order.
	 */
	private final static String[] languages = { "en","fr","de","sp" };
	private JComboBox projectCombo;
	private JComboBox roleCombo;
	private List<Project> projects = new ArrayList<Project>();
	private List<String> roles = new ArrayList<String>();
	/**
	 * Id of the project that was current when the dialog opened; stays 0 if none of the user's
	 * projects matches the current id, so any valid choice then counts as a change.
	 */
	private int originalProjectId;

	
	public UserProfileActionPanel(MelmeRenMain frame) {
		super(frame,"User Profile",true);
		
		projects = Project.getProjectsForUser(DataBaseReader.enteredUserId); 
		languageCombo = new JComboBox(languages);
		languageCombo.setSelectedItem(DataBaseReader.language);
		languageCombo.addActionListener(this);
		projectCombo = new JComboBox(projects.toArray());
		// Preselects the entry whose id matches the current project and records it for the later
		// change check.
		for (int i = 0; i < projects.size(); i++) {
			Project p = projects.get(i);
			if (p.getProjectId() == DataBaseReader.getProjectId()) {
				projectCombo.setSelectedIndex(i);
				originalProjectId = p.getProjectId();
				break;
			}
		}
		projectCombo.addActionListener(this);
		// Roles are read for the project current when the dialog opens, not for whatever project
		// is chosen afterwards.
		roles = User.getRolesForUser(DataBaseReader.enteredUserId, DataBaseReader.getProjectId());
		roleCombo = new JComboBox(roles.toArray());
		roleCombo.setSelectedItem(DataBaseReader.enteredUserRole);

		String msgString1 = "Preferred Language";
		String msgString2 = "Current Project";
		String msgString3 = "CurrentRole";
		
		Object[] array = {
				msgString1,
				languageCombo,
				msgString2,
				projectCombo,
				msgString3,
				roleCombo
		};

		Object[] options = { btnString1, btnString2 };
		this.setPreferredSize(new Dimension(300,300));
		this.createGui(array, options);
	}
	public String getLanguage() {
		return (String)languageCombo.getSelectedItem();
	}
	
	public String getProject() {
		return ((Project)projectCombo.getSelectedItem()).getProjectName();
	}
	 
	/**
	 * Resolves the selected project's name to its id for the client through a fresh connection,
	 * which is closed even when the lookup throws; any failure prints the stack trace and returns
	 * -1.
	 */
	public int getProjectId() {
		String project = getProject();
		int projectId = -1;
		try {			
			ArchiveConnection c = ArchiveConnection.getConnection("UserProfile.getProjectId");
			try {
				projectId = Project.getProjectId(c,DataBaseReader.clientId,project); 
			} finally {
				c.close("UserProfile.getProjectId");
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		return projectId; 
	}
	
	public String getRole() {
		return (String)roleCombo.getSelectedItem();
	}
	@Override
	protected void handleActionPerformed(ActionEvent e) {
	}
						
	@Override
	protected void handleCancelPropertyChange(PropertyChangeEvent e) {
		exit = true;
		cancelled = true;
	}
					
	@Override
	protected void handleComponentShown(ComponentEvent ce) {
	}
					
	@Override
	protected void handlePropertyChange(PropertyChangeEvent e) {
//		We are here if the user has clicked OK
		//				First see if the user has changed the project, if so, close down anything opened
		int projectId = getProjectId();
		if (projectId == -1) {
			exit = false;
			cancelled = false;
			return;
		}
		if (projectId != originalProjectId) {
			// Only OK goes on to close all open maps. Cancel, or closing the confirm dialog,
			// keeps the dialog open.
			int val = JOptionPane.showConfirmDialog(null,
					"The currently open maps will be closed.\n" +
					"Any edits will be lost.\n" + 
					"Choose OK or Cancel",
					"Close Open Maps?",
					JOptionPane.OK_CANCEL_OPTION);
			if (val != JOptionPane.OK_OPTION) {
				exit = false; 
				cancelled = false;
				return; 
			}
			ConceptMap.closeAllOpenMaps(controller);
		}


		((MelmeRen)controller.getFrame()).setVendorLabel("","","");
		// The project id looked up above is stored here.
		DataBaseReader.setProjectId(projectId);
		exit = true;
	}
					
	@Override
	protected boolean handleWasCancelled(boolean cancelled) {
		exit = true;
		return cancelled;
	}
					
}
