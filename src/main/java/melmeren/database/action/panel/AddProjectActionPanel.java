package melmeren.database.action.panel;

import melmeren.database.ArchiveConnection;
import melmeren.database.DataBaseReader;
import melmeren.database.Project;
import melmeren.database.User;
import melmeren.main.MelmeRenMain;
import melmeren.modes.mindmapmode.MindMapController;

import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * This class displays a form for the Project Manager to input a new Project
 * All of the fields on this panel are required.
 */
public class AddProjectActionPanel extends ActionTablePanel {
	/**
	 * When true, getProjects returns the built-in sample list instead of querying the database.
	 */
	public static boolean debugMode = false; // True when testing

	private static final String[] columnNames = {"Id","Project Name","Contact"};
	private static final int[] 	tableColWidths = {50,100,300};
	
	/**
	 * Every field here is required by loadRules.
	 */
	protected  JTextField  projectNameField = new JTextField(30);
	protected	JTextField		contactNameField = new JTextField(30);
	protected	JTextField		contactPhoneField = new JTextField(30);
	protected 	JTextField		contactEmailField = new JTextField(30);

	private List<Project> projects = new ArrayList<Project>();

	protected String msgString1 = "Project Name";
	protected String msgString2 = "Contact Name";
	protected String msgString3 = "Contact Phone";
	protected String msgString4 = "Contact Email";
	protected String msgString5 = "Project Admin userId";
	
	// JComboBox for choosing the project admin from the client's admin users
	protected JComboBox userComboBox;

	public AddProjectActionPanel(MelmeRenMain aFrame, DataBaseReader dbr, MindMapController controller) {
		super(aFrame,"Manage Projects", true);
		
		btnString1 = "Add Project"; // Override btnString1 with our string

		// A null reader is replaced so main can pass null.
		if (dbr == null) {
			dbr = new DataBaseReader(null);
		}

		this.dbr = dbr;
		
		// The combo holds only the client's users who can act as admin. setSelectedIndex(0) throws
		// IllegalArgumentException if there are none.
		userComboBox = this.createClientsAdminUsersCombo();
		if (userComboBox.getItemCount() > 0) {
			userComboBox.setSelectedIndex(0); // Start with the first admin user
		}
		
		// init must run after the combo exists, because the form array includes it.
		init(msgString1, msgString2, msgString3, msgString4);
	}
	
	public String getContactEmail() {
		return contactEmailField.getText();
	}
	
	public String getContactName() {
		return contactNameField.getText();
	}
	
	public String getContactPhone() {
		return contactPhoneField.getText();
	}
	
	/**
	 * Get the flags selected in this panel.
	 * In this panel, we don't allow any flags to be set
	 * 
	 * @return a null String for this panel
	 */
	public String getFlags() {
		return null;
	}

	public User getProjectAdmin() {
		return (User)userComboBox.getSelectedItem();
	}
	
	public String getProjectName() {
		return projectNameField.getText();
	}

	/**
	 * Create a panel that displays the projects in a JTable.
	 * 
	 * @return	JPanel with the JTable
	 */
	protected JPanel createDisplayPanel() {
		// Create a panel that uses boxlayout
		JPanel summaryPanel = new JPanel();
		summaryPanel.setLayout(new BoxLayout(summaryPanel, BoxLayout.Y_AXIS));

		// Get a list of projects in the database
		projects = this.getProjects();
		if (projects == null) {
			projects = new ArrayList<Project>();
		}

		JScrollPane scrollPane = createScrollingTable(this.getArray(projects),
				tableColWidths, columnNames);

		summaryPanel.add(scrollPane);

		return summaryPanel;
	}

	
	/**
	 * Convert the List parameter to an array
	 * @param anArrayList a List<Project> to convert to an array
	 * @return a populated Object Array
	 */
	protected Object[][] getArray(List<Project> anArrayList) {
		// Column 0 holds the project id, which outputSelection reads back as an Integer.
		Object[][] columnArray = new Object[anArrayList.size()][tableColWidths.length];

		for (int i = 0; i < anArrayList.size(); i++) {
			int k = 0;
			Project aProject = anArrayList.get(i);
			columnArray[i][k++] = aProject.getProjectId();
			columnArray[i][k++]	= aProject.getProjectName();
			columnArray[i][k++] = aProject.getContactName();

		}
		return columnArray;
	}

	/**
	 * Handle button action and cancel  button property change
	 */
	@Override
	protected void handlePropertyChange(PropertyChangeEvent e) {

		// Any button other than Cancel closes the dialog as not cancelled. This handler writes
		// nothing to the database itself.
		if ( e.getNewValue().equals(btnString2)) { // Cancel was clicked, exit
			exit = true;
			cancelled = true;
		}
		else {
			cancelled = false;
			exit = true;
		}

	}

	/**
	 * Initialize this component by setting up the GUI
	 * 
	 * @param msg1 the first message (probably identifing the first widget)
	 * @param msg2 the second message (probably identifing the second widget)
	 */
	protected void init(String msg1, String msg2, String msg3, String msg4) {
		// First create a display panel of the table of projects
		JPanel	displayPanel = createDisplayPanel();

		//Create an object array to initialize JOptionPane
		Object[] array = {displayPanel, msg1, projectNameField, msg2, contactNameField, 
				msg3, contactPhoneField, msg4, contactEmailField, msgString5, userComboBox};

		//Create an String array for the option buttons
		Object[] options = {btnString1, btnString2};

		// Add other parts of the gui
		setPreferredSize(new Dimension(600, 400));
		createGui(array,options);

	}

	/**
	 * Load up the List of rules so we can determine if the input from the user is valid
	 * 
	 */
	@Override
	protected List<ValidationRule> loadRules() {
		List<ValidationRule> aList = new ArrayList<ValidationRule>();

		aList.add(new ValidationRule(ValidationRule.ERROR,
				"Project Name must be filled in.",
				projectNameField,
				"length > 0"));
		// Uniqueness is checked against the project list loaded when the panel was built.
		aList.add(new ValidationRule(ValidationRule.ERROR,
				"Project Name must be unique.",
				projectNameField,
				"name is unique",
				projects));
		aList.add(new ValidationRule(ValidationRule.ERROR,
				"The Contact Name must be supplied.",
				contactNameField,
				"length > 0"));
		aList.add(new ValidationRule(ValidationRule.ERROR,
				"The Contact Phone must be supplied.",
				contactPhoneField,
				"length > 0"));
		aList.add(new ValidationRule(ValidationRule.ERROR,
				"The Contact Email must be supplied.",
				contactEmailField,
				"length > 0"));
		return aList;
	}
	
	/**
	 * Handle click in table and output the contents of table cell to destination
	 * 
	 *	@param table the JTable chosen
	 */
	@Override
	protected void outputSelection(JTable table) {
		ArchiveConnection c = null;

		try {
			// With nothing selected, indexing [0] throws. The outer catch handles that and
			// returns.
			int row = table.getSelectedRows()[0];
			int i = table.getSelectedColumns()[0];
			// The project is re-read from the database by this id rather than taken from the table
			// cells.
			int projectId = (Integer)table.getModel().getValueAt(row, 0);

			try {
				// The same tag string is passed to close in the finally block below.
				c = ArchiveConnection.getConnection("AddProjectActionPanel.outputSelection");
				Project aProject = Project.read(c, projectId);

				projectNameField.setText(aProject.getProjectName());
				contactNameField.setText(aProject.getContactName());
				contactPhoneField.setText(aProject.getContactPhone());
				contactEmailField.setText(aProject.getContactEmail());
				this.pack(); // Needed to show any changes
			} catch (Exception ex) {
				ex.printStackTrace();
			} 

		}
		catch (Exception ex) {
			ex.printStackTrace();
			return;
		}
		finally {
			// This runs on every path, including the early return above.
			if (c != null) {
				c.close("AddProjectActionPanel.outputSelection");
			}
		}
	}
	
	private JComboBox createClientsAdminUsersCombo() {
		List<User> users = User.getUsersForClient(DataBaseReader.clientId);
		List<User> adminUsers = new ArrayList<User>();
		for (int i=0; i<users.size(); i++) {
			User aUser = users.get(i);
			System.out.println("ADMIN = "+User.getRoleIndex("admin")+", User: "+aUser+
				" has Role "+aUser.getRole()+", index Is: "+User.getRoleIndex(aUser.getRole())+
					", boolean is: "+aUser.canActAs("admin"));
			// This filters on canActAs rather than an exact role match.
			if (aUser.canActAs("admin")) {
				adminUsers.add(aUser);
			}
		}
		User[] array = new User[adminUsers.size()];
		return new JComboBox<User>(adminUsers.toArray(array));
	}

	/**
	 * Get a List of Projects
	 * 
	 * @return	The list of Projects
	 */
	private List<Project> getProjects() {
		ArchiveConnection c = null;
		List<Project> theProjects = null;
		// In debug mode no connection is opened.
		if (debugMode) {
			theProjects = getTestProjects();
		} else {
			try {
				c = ArchiveConnection.getConnection("getProjects");
				theProjects = Project.getList(c, DataBaseReader.clientId);
			}
			catch (Exception ex) {
				ex.printStackTrace();
				LOGGER.severe("AddProjectActionPanel got exception "+ex+" trying to get list of users");
				// On failure the method returns null and the dialog is marked to exit.
				exit = true;
				javax.swing.JOptionPane.showMessageDialog(null, "An exception occurred getting a list of projects!\nContact support.",
						"ERROR", javax.swing.JOptionPane.ERROR_MESSAGE);
				
			}
			finally {
				if (c != null) {
					c.close("getProjects");
				}
			}
		}
		return theProjects;
	}

	private List<Project> getTestProjects() {
		List<Project> testProjects = new ArrayList<Project>();
		testProjects.add(new Project(1,"project1", "Ralph Jones", "(202) 555-1212",
				"rjone@email.addr", null));
		testProjects.add(new Project(1,"project2", "Gomez Gonzalez", "(202) 555-1213",
				"ggonzalez@email.addr", null));
		testProjects.add(new Project(1,"porject3", "Linda Smith", "(202) 555-1214",
				"lsmith@email.addr", null));
		
		return testProjects;
	}
	
	/**
	 * Standalone run with test settings. wasCancelled is read after setVisible returns.
	 */
	public static void main(String[] args) {
		DataBaseReader.clientId = 1;
		DataBaseReader.enteredUserId = "demo_user";
		DataBaseReader.testing = true;
		DataBaseReader.setProjectId(1);

		AddProjectActionPanel apap = new AddProjectActionPanel(null,null, null);

		apap.setVisible(true);
		if (apap.wasCancelled()) {
			System.out.println("Cancelled!");
		}
		else {
			System.out.println("Something");
		}
		System.out.println("All Done!");
		System.exit(0);

	}

}
