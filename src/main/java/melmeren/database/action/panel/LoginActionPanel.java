/*
 * Runs the login dialog, where the user picks a client and project and enters a user id, password
 * and role. Picking a client reads that client's projects from the database into the project
 * combo. When the user id field loses focus, the users of the selected client and project are read
 * and the typed id is looked up. The role combo is then cut to the roles up to that user's highest
 * role. An unknown id leaves only the first role and redraws the screen without the password
 * field. rebuildScreen must run before the combos are touched, because it creates them.
 */
package melmeren.database.action.panel;

import melmeren.database.ArchiveConnection;
import melmeren.database.Client;
import melmeren.database.DataBaseReader;
import melmeren.database.Project;
import melmeren.database.User;
import melmeren.main.MelmeRenMain;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Listens for focus on the user id field only; client and project changes arrive as action events
 * handled in handleActionPerformed.
 */
public class LoginActionPanel extends ActionPanel implements FocusListener {

	private JPanel displayPanel = new JPanel();

	private List<Project> projects = new ArrayList<Project>();
	private JTextField userTextField = new JTextField(30);
	private JPasswordField userPasswordField = new JPasswordField(15);
	private JComboBox clientCombo;
	private JComboBox projectCombo;
	private JComboBox roleCombo = new JComboBox(User.roles);
	
	private boolean idPresent;
	private boolean pwPresent;
	/**
	 * Users of the selected client and project, refilled by updateUsersAndRoles before each
	 * lookup; empty when no project is selected or the read fails.
	 */
	private List<User> users = new ArrayList<User>();
		
	//*************************************************************
	//**************CONSTRUCTOR************************************
	//*************************************************************

	public LoginActionPanel(final MelmeRenMain frame,  final String title) {
		super(frame, "Login");

		editable = true;
		btnString1="Login";
		
		// Build url panel
		JPanel urlPanel = buildUrlPanel();
		
		String msgString3 = "Client Name: ";
		String msgString4 = "Project Name: ";
		
		//create the display panel
		displayPanel = rebuildScreen(true);
		
		// Build the client/project selection panel
		JPanel clientPanel = new JPanel();
		// clientCombo and projectCombo are created inside rebuildScreen, so they can only be added
		// here, after that call.
		clientPanel.add(new JLabel(msgString3));
		clientPanel.add(clientCombo);
		// These command strings are what handleActionPerformed matches on. The listeners are
		// attached only after the first project fill, so that fill raises no project change.
		clientCombo.setActionCommand("ChangeClient");
		clientCombo.addActionListener(this);
		
		clientPanel.add(new JLabel(msgString4));
		clientPanel.add(projectCombo);
		projectCombo.setActionCommand("ChangeProject");
		projectCombo.addActionListener(this);
		
		Object[] array = { urlPanel, clientPanel,  displayPanel };
        Object[] options = { btnString1, btnString2 };
		setPreferredSize(new Dimension(550, 350));
		createGui(array, options);
	}
	
	//*************************************************************
	//********************* focusGained ***************************
	//*************************************************************
	@Override
	public void focusGained(FocusEvent e) {
		
	}

	//*************************************************************
	//******************** focusLost  *****************************
	//*************************************************************
	@Override
	public void focusLost (FocusEvent e) {
		if (e.getSource().equals(userTextField)) {
			idPresent = true;
			System.out.println("Focus lost on userTextField");
			updateRoles();
		}
	}	
	
	/**
	 * Casts the selected item to Client because the combo is filled from getClients(); this needs
	 * a client to be selected.
	 */
	public String getClientName() {return ((Client)clientCombo.getSelectedItem()).getClientName();}
	public String getPassword() {return userPasswordField.getText();}
	public String getProjectName() {return (String)projectCombo.getSelectedItem();}
	public String getRole() {return (String)roleCombo.getSelectedItem();}
	public String getUserId() {return userTextField.getText();}
	
	//*************************************************************
	//********************* toString ******************************
	//*************************************************************
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("UserID: " + getUserId());
		sb.append("\nPassword: " + getPassword());
		sb.append("\nClient: " + getClientName());
		sb.append("\nProject: " + getProjectName());
		sb.append("\nRole: " + getRole());
		return sb.toString();
	}
	
	@Override
	protected void handleActionPerformed(ActionEvent e) {
		// if the source is the clientCombo, then a change of client id has
		//  occured.  Reload all project lists
		if(e.getActionCommand().equals("ChangeClient")) {
			updateProjects();
			
		} else if (e.getActionCommand().equals("ChangeProject")) {
			System.out.println("Changed project to " + projectCombo.getSelectedItem());
			updateUsersAndRoles();
		}
		
	}

	@Override
	protected void handleCancelPropertyChange(PropertyChangeEvent e) {
	    exit = true;
		cancelled = true;
	}

	@Override
	protected void handleComponentShown(ComponentEvent ce) {
		userTextField.requestFocusInWindow();
	}

	@Override
	protected void handlePropertyChange(PropertyChangeEvent e) {
		exit = true;
	}

	@Override
	protected boolean handleWasCancelled(boolean cancelled) {
		exit = true;
		return cancelled;
	}

	@Override
	protected List<ValidationRule> loadRules() {
		List<ValidationRule> aList = new ArrayList<ValidationRule>();
		if(editable){
			// This UserName rule is rule 0, which updateRoles fires when the user id field is left
			// empty.
			aList.add(new ValidationRule(ValidationRule.ERROR, "UserName", userTextField, "length > 2"));
			aList.add(new ValidationRule(ValidationRule.ERROR, "Password", userPasswordField, "length > 2"));
		} 
		return aList;
	}
	
	protected JPanel rebuildScreen(boolean fullSet) {
		// Clears and refills the same panel, so each rebuild replaces the earlier rows instead of
		// adding to them.
		displayPanel.removeAll();
		
		String msgString1 = "UserId: ";
		String msgString2 = "Password: ";
		String msgString5 = "Role: ";		

		JPanel uidPanel = new JPanel();
		uidPanel.add(new JLabel(msgString1));
		uidPanel.add(userTextField);
		displayPanel.add(uidPanel);
		// clientCombo is null only before the first build, so the focus listener is attached once
		// and rebuilds do not add it again.
		if (clientCombo == null) userTextField.addFocusListener(this); // only on the first build
		
		JPanel pwPanel = new JPanel();
		// With fullSet false the password label and field are left out; the role row is always
		// shown.
		if (fullSet) {
			pwPanel.add(new JLabel(msgString2));
			pwPanel.add(userPasswordField); 
		}
		pwPanel.add(new JLabel(msgString5));
		pwPanel.add(roleCombo);
		displayPanel.add(pwPanel);
		
		// The combos on screen are built once; later rebuilds keep them and their selection.
		if (clientCombo == null) {
			// Builds the combos once and fills the projects for the first client, which selects
			// that client's first project.
			clientCombo = new JComboBox(getClients().toArray());
			projectCombo = new JComboBox();
			updateProjects();
		}
		
		if (userPasswordField.isVisible()) userPasswordField.requestFocusInWindow();
		return displayPanel;
	}
	
	
	private JPanel buildUrlPanel() {				
		JPanel panel = new JPanel();
		panel.add(new JLabel("Database URL: "));
		panel.add(new JLabel(DataBaseReader.url));
		return panel;
	}
	
	private User findUser() {
		updateUsersAndRoles();
		User theUser = null;
		
		// Linear search with exact, case-sensitive equals on the id; returns the first match, or
		// null when none matches or the list is empty.
		for (int i = 0; i < users.size(); i++) {
			User aUser = users.get(i);
			if(aUser.getUserId().equals(userTextField.getText())) {
				theUser = aUser;
				break;
			}
		}
		return theUser;
	}
	
	private void updateProjectCombo() {
		projectCombo.removeAllItems();
		
		// With no projects the combo stays empty, so updateUsersAndRoles later finds no selection
		// and clears the users.
		if (projects.size() == 0) {
			JOptionPane.showMessageDialog(null, "No projects for client!");
			return;
		}
        for (int i = 0; i < projects.size(); i++) {
            String name = projects.get(i).getProjectName();
            projectCombo.addItem(name);
        }
        projectCombo.setSelectedIndex(0);
	    	System.out.println("UpdatedProjectCombo");
	}	
	
	private void updateProjects() {
		// The client id is the combo position plus one. For example, the second client (index 1)
		// gives id 2. This relies on the clients being listed in id order. The id is also stored
		// in DataBaseReader.clientId.
		int clientId = clientCombo.getSelectedIndex() + 1;
		DataBaseReader.clientId = clientId;
		ArchiveConnection c = null;
		try {
			c = ArchiveConnection.getConnection("updateProjects");
			projects = Project.getList(c, clientId);
			updateProjectCombo();
			pack();
		} catch(Exception e1) {
			e1.printStackTrace();
			projects = new ArrayList<Project>();
			projectCombo.removeAllItems();
		} finally {
			// The connection is closed with the same tag it was opened with, even after an error.
			if (c != null) try { c.close("updateProjects"); } catch (Exception e2) { e2.printStackTrace(); }
		}
		System.out.println("UpdatedProjects");
	}
	

	private void updateRoles() {
		
		Cursor currentCursor = this.getCursor();
		// Shows a wait cursor while findUser reads the users from the database, then restores the
		// earlier cursor.
		this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		
		User aUser = findUser();

		this.setCursor(currentCursor);
		
		// Validation stays on for known ids and an empty id; it is turned off for an unknown id,
		// whose password field is hidden.
		this.fireRules = true;
		
		// If user is found, display all roles up to its max
		if (aUser != null) {
			displayPanel = rebuildScreen(true);
			String maxUserRole = aUser.getRole();
			// The role list is cut to roles 0 through the user's own index. For example, with
			// index 2 the combo holds roles[0], roles[1] and roles[2], and roles[2] is selected.
			int roleIndex = User.getRoleIndex(maxUserRole);
			LOGGER.info("maxUserRole for " + aUser.getUserId() + " is " + maxUserRole
					+ ", roleIndex for " + aUser.getUserId() + " = " + roleIndex);
			roleCombo.removeAllItems();
			for (int i = 0; i <= roleIndex; i++) roleCombo.addItem(User.roles[i]);
			roleCombo.setSelectedIndex(roleIndex);
			pack();
		// If user is not found, offer only the first role and hide the password field
		} else if (userTextField.getText().length() > 0){
			LOGGER.info("UserId '" + userTextField.getText() + "' not found in " + DataBaseReader.url);
			roleCombo.removeAllItems();
			roleCombo.addItem(User.roles[0]);
			roleCombo.setSelectedIndex(0);
			displayPanel = rebuildScreen(false);
			this.fireRules = false;
			pack();
		}  else if (this.fireValidationRule(0) != 0) {
			displayValidationError(0);
			userTextField.requestFocusInWindow();			
		}
		LOGGER.info("UpdatedRoles");
	}

	private void updateUsersAndRoles() {
		// Uses the same position-plus-one client id as updateProjects, so both methods must agree
		// on the combo order.
		int clientId = clientCombo.getSelectedIndex() + 1;
		Object selectedProject = projectCombo.getSelectedItem();
		if (selectedProject == null) {
			users = new ArrayList<User>();
			return;
		}
		String project = selectedProject.toString();
		
		ArchiveConnection c = null;
		try {
			c = ArchiveConnection.getConnection("updateUsersAndRoles");
			// Looks up the project id from the project name shown in the combo, then reads that
			// project's users.
			int projectId = Project.getProjectId(c, clientId, project);
			
			users = User.getUsers(c, clientId, projectId);
			LOGGER.info(users.size() + " users read in for clientId = " + clientId + " and projectId = " + projectId);
		} catch (Exception e1) {
			// On error the users list is cleared, so findUser returns null and the id is treated
			// as unknown.
			users = new ArrayList<User>();
			LOGGER.severe("Got exception reading in users for clientId = " + clientId
					+ " and projectId = " + project + ".  Exception was " + e1);
			} finally {
				if (c != null) try { c.close("updateUsersAndRoles"); } catch (Exception e2) { LOGGER.severe("Got exception closing connection: " + e2); }
			}
		LOGGER.info("UpdatedUsersAndRoles");		
	}
	
}
