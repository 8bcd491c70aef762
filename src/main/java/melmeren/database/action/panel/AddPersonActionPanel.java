package melmeren.database.action.panel;

import melmeren.database.DataBaseReader;
import melmeren.database.Diff;
import melmeren.database.Person;
import melmeren.database.User;
import melmeren.main.MelmeRenMain;
import melmeren.modes.mindmapmode.MindMapController;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.table.AbstractTableModel;

/**
 * Dialog for listing, adding, updating and deleting persons. Row i of the person table always
 * shows people.get(i); the update and delete handlers depend on that alignment.
 */
public class AddPersonActionPanel extends ActionTablePanel {

	private static final long serialVersionUID = 1L;
	private AbstractTableModel mtm;
	private List<Person> people;
	private JTextField firstNameField, lastNameField;
	private JUSAPhoneNumberField phoneField;
	private JTextField emailField, createdField = new JTextField(30);
	private JTextField lastModifiedField = new JTextField(30);
	private JTextArea notesField = new JTextArea(30,5);
	private boolean editing = false;
	private String btnString3 = "Update";
	private String btnString4 = "Clear";
	private String btnString5 = "Delete";
	private int row;
	private List<User> users;
	private JTable userTable;
	private List<User> list;
	
	private int[]	userTableColWidths = {200,200,150};
	private String[]	userColumnNames = {"User ID", "Last Login", "Roles"};
	private JCheckBox statusCheckBox;
	
	private static final int[] tableColWidths = {10,100,100,100,250};
	private static final String[] columnNames = {"Inactive","First", "Last", "Phone", "Email" };
	
	
	/**
	 * Constructor
	 * Create the dialog used to get information about the Person
	 * 
	 * @param aFrame The top level frame
	 * @param dbr	The DataBaseReader
	 * @param controller The MindMapController
	 */
	public AddPersonActionPanel(MelmeRenMain aFrame, DataBaseReader dbr, MindMapController controller) {
		super(aFrame,"Manage People", true);
		
		// This must be set before the options array below is built, because the buttons take their
		// labels from these strings.
		btnString1 = "Add"; // Override btnString1 with our string
		
		// A null reader is replaced so the dialog can run without a caller-supplied reader, as
		// main does.
		if (dbr == null) {
			dbr = new DataBaseReader(null);
		}
		
		this.dbr = dbr;
		String msgString1 = "First";
		firstNameField = new JTextField();
		
		String msgString2 = "Last";
		lastNameField = new JTextField();
		
		String msgString3 = "Phone";
		phoneField = new JUSAPhoneNumberField();
		
		String msgString4 = "Email";
		emailField = new JTextField();
		
		// userTable is copied from the inherited table field right after its own
		// createScrollingTable call. Building the person panel second therefore leaves table
		// pointing at the person table, which the add, update and delete handlers modify.
		JPanel userPanel = createUserPanel();
		JPanel displayPanel = createPersonPanel();
		
		
		// Create a panel to hold all of the form widgets
		JPanel detailPanel = new JPanel();
		detailPanel.setLayout(new BoxLayout(detailPanel, BoxLayout.Y_AXIS));
		
		JPanel namePanel = new JPanel();
		namePanel.setLayout(new BoxLayout(namePanel, BoxLayout.X_AXIS));
		namePanel.add(new JLabel(msgString1));
		namePanel.add(firstNameField);
		namePanel.add(new JLabel(msgString2));
		namePanel.add(lastNameField);
		detailPanel.add(namePanel);
		
		JPanel infoPanel = new JPanel();
		infoPanel.setLayout(new BoxLayout(infoPanel, BoxLayout.X_AXIS));
		infoPanel.add(new JLabel(msgString3));
		infoPanel.add(phoneField);
		infoPanel.add(new JLabel(msgString4));
		infoPanel.add(emailField);
		detailPanel.add(infoPanel);
		
		JPanel notesPanel = new JPanel();
		notesPanel.setLayout(new BoxLayout(notesPanel, BoxLayout.X_AXIS));
		notesPanel.add(new JLabel("Notes"));
		JScrollPane scrollPane = new JScrollPane(notesField);
		notesPanel.add(scrollPane);
		detailPanel.add(notesPanel);
		
		JPanel datesPanel = new JPanel();
		datesPanel.setLayout(new BoxLayout(datesPanel, BoxLayout.X_AXIS));
		datesPanel.add(new JLabel("Created"));
		datesPanel.add(createdField);
		createdField.setEditable(false);
		datesPanel.add(new JLabel("Modified"));
		datesPanel.add(lastModifiedField);
		lastModifiedField.setEditable(false);
		statusCheckBox = new JCheckBox("Inactive");
		datesPanel.add(statusCheckBox);
		detailPanel.add(datesPanel);
		
		//Create an object array to initialize JOptionPane
		Object[] array = {displayPanel, detailPanel, userPanel};
		
		//Create an String array for the option buttons
		Object[] options = {btnString1, btnString3, btnString4, btnString5, btnString2};
		
		// Add other parts of the gui
		setPreferredSize(new Dimension(700, 600));
		createGui(array,options);
		
	}
	
	/**
	 * The new text goes after a newline, so empty notes end up starting with a blank line.
	 */
	public void addToNote(String noteStr) {
		notesField.setText(this.getNotes()+"\n"+noteStr);
	}
	/**
	 * Clear the fields
	 */
	public void clear() {
		firstNameField.setText("");
		firstNameField.setBackground(Color.white);
		lastNameField.setText("");
		lastNameField.setBackground(Color.white);
		phoneField.setText("");
		emailField.setText("");
		emailField.setBackground(Color.white);
		notesField.setText("");
		createdField.setText("");
		lastModifiedField.setText("");
		// Clearing also empties the user table. The Inactive box and the editing flag are left as
		// they are.
		List<User> list = new ArrayList<User>();
		Object[][] userData = this.getUserArray(list);
		((ActionTablePanel.MyTableModel)userTable.getModel()).data = userData;
		((ActionTablePanel.MyTableModel)userTable.getModel()).fireTableDataChanged();
		
	}
	
	public String getCreated() {
		return createdField.getText();
	}
	
	public String getEmail() {
		return emailField.getText();
	}
	
	public String getFirstName() {
		return firstNameField.getText();
	}
	
	public String getLastName() {
		return lastNameField.getText();
	}
	
	public String getModified() {
		return lastModifiedField.getText();
	}
	
	public String getNotes() {
		return notesField.getText();
	}
	
	public String getPhone() {
		return phoneField.getText();
	}
	
	public void setEmail(String email) {
		emailField.setText(email);
	}
	public void setFirstName(String firstName) {
		firstNameField.setText(firstName);
	}
	
	public void setLastModified(String date) {
		lastModifiedField.setText(date);
	}
	
	public void setLastName(String lastName) {
		lastNameField.setText(lastName);
	}
	
	public void setPhone(String phone) {
		phoneField.setText(phone);
	}
	
	/**
	 * Create a panel that displays the persons in a JTable
	 * 
	 * @return	JPanel with the JTable
	 */
	protected JPanel createPersonPanel() {
		// Create a panel that uses boxlayout
		JPanel summaryPanel = new JPanel();
		summaryPanel.setLayout(new BoxLayout(summaryPanel, BoxLayout.Y_AXIS));
		
		// Get a list of people in the database
		people = getPeople();
		
		JScrollPane scrollPane = createScrollingTable(this.getPersonArray(people),
				tableColWidths, columnNames);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		summaryPanel.add(scrollPane);
		
		return summaryPanel;
	}
	
	/**
	 * Create a panel that displays the users in a JTable
	 * 
	 * @return	JPanel with the JTable
	 */
	protected JPanel createUserPanel() {
		// Create a panel that uses boxlayout
		JPanel summaryPanel = new JPanel();
		summaryPanel.setLayout(new BoxLayout(summaryPanel, BoxLayout.Y_AXIS));
		
		// Get the initial list of users
		users = getUsers(row);
		
		JScrollPane scrollPane = createScrollingTable(this.getUserArray(users),
				userTableColWidths, userColumnNames);
		userTable = table;
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		summaryPanel.add(scrollPane);
		
		return summaryPanel;
	}
	
	
	/**
	 * Given a List of People, convert to an Array we can use to display in the JTable.
	 * 
	 * @param anArrayList the people to convert
	 * @return	An array of Object arrays, one per person
	 */
	protected Object[][] getPersonArray(List<Person> anArrayList) {
		// There are five columns, in columnNames order: Inactive, First, Last, Phone, Email.
		Object[][] columnArray = new Object[anArrayList.size()][tableColWidths.length];
		
		for (int i = 0; i < anArrayList.size(); i++) {
			int k = 0;
			Person person = anArrayList.get(i);
			// A non-empty deleted string marks the person inactive. A null or empty string means
			// active.
			if (person.getDeleted() != null && person.getDeleted().length() > 0) {
				columnArray[i][k++] = new Boolean(true);
			}
			else
				columnArray[i][k++] = new Boolean(false);
				
			columnArray[i][k++] = person.getFirstName();
			columnArray[i][k++] = person.getLastName();
			// Use this to get the formatted version of the phone number
			JUSAPhoneNumberField f = new JUSAPhoneNumberField();
			f.setText(person.getPhone());
			columnArray[i][k++] = f.getText();
			columnArray[i][k++] = person.getEmail();

		}
		return columnArray;
	}
	
	/**
	 * Given a List of User objects, convert to an Array (of Object arrays)
	 * 
	 * @param anArrayList the users to convert
	 * @return 	An array of Object arrays
	 */
	protected Object[][] getUserArray(List<User> anArrayList) {
		Object[][] columnArray = new Object[anArrayList.size()][userTableColWidths.length];
		
		for (int i = 0; i < anArrayList.size(); i++) {
			int k = 0;
			User aUser = anArrayList.get(i);
			columnArray[i][k++] = aUser.getUserId();
			columnArray[i][k++] = aUser.getLastLogin();
			columnArray[i][k++] = aUser.getRole();
		}
		
		return columnArray;
	}

	@Override
	protected void handleActionPerformed(ActionEvent e) {
		e.getActionCommand();
		
	}
	
	@Override
	protected void handleCancelPropertyChange(PropertyChangeEvent e) {
		// Cancel closes without going through handlePropertyChange. Every other button is handled
		// there.
		if (e.getNewValue().equals(btnString2)) {
			return;
		}

		handlePropertyChange(e);
		
	}
	
	/**
	 * Here we handle the updating of the database, adding to table, etc.
	 */
	@Override
	protected void handlePropertyChange(PropertyChangeEvent e) {
		
		if (e.getNewValue().equals(btnString1)) { // A Person should be added to database based on info
			// editing is true while a listed person is loaded into the form, so Add is refused
			// until Clear has been pressed.
			if (editing) {
				javax.swing.JOptionPane.showMessageDialog(null, "Cannot add existing person!");
				exit = false;
				cancelled = false;
				return;
			}
			
			System.out.println("Insert person into database and add to the table");
			// The phone is stored unformatted. Created and modified come from the read-only
			// fields, which are empty after a clear.
			Person p = new Person(this.getFirstName(),this.getLastName(),phoneField.getUnformattedText(),this.getEmail(),
					this.getNotes(), this.getCreated(), this.getModified(),DataBaseReader.clientId);
			try {
				p.persist();
				// The list and table grow only after persist succeeds, and both append at the end,
				// so their indexes stay aligned.
				people.add(p); // Add the person to the list of People we manage
				int k = 0;
				// The slot order must match getPersonArray.
				Object[] newRow = new Object[5];
				boolean val = p.getDeleted() != null && p.getDeleted().length() > 0;
				newRow[k++] = new Boolean(val);
				newRow[k++] = p.getFirstName();
				newRow[k++] = p.getLastName();
				newRow[k++] = this.getPhone();
				newRow[k++] = p.getEmail();

				((ActionTablePanel.MyTableModel)table.getModel()).addRow(newRow);
			} catch (Exception exp) {
				exp.printStackTrace();
				javax.swing.JOptionPane.showMessageDialog(null, 
						"Exception "+exp+" occurred during add of person!");
			}
			exit = false; // Stay in the dialog whether or not the add succeeded
			cancelled = false;
			return;
			
		}
		
		if ( e.getNewValue().equals(btnString2)) { // Cancel was clicked, exit
			exit = true;
			cancelled = true;
			return;
		}
		
		// This branch does not return, but none of the later labels match, so nothing more runs.
		if ( e.getNewValue().equals(this.btnString4)) { // Clear the input fields
			editing = false;
			this.clear();
			exit = false;
			cancelled = false;
		}
		
		if (e.getNewValue().equals(btnString3)) { // Update the table entry
			if (!editing || row < 0) {
				javax.swing.JOptionPane.showMessageDialog(null, "You must select a record to update!");
				exit = false;
				cancelled = false;
				return;
			}
			System.out.println("Update the record and refresh the table entry");
			// row is the index last set by outputSelection.
			Person person = people.get(row);
			//Create a copy of it for later comparison
			Person original = null;
			// The copy is taken before any field changes, so the diff compares the old state with
			// the new. If cloning fails, the list and table still change but the database is not
			// updated.
			try {
				original = person.clone();
			} catch (CloneNotSupportedException e1) {
				e1.printStackTrace();
			}
			person.setFirstName(this.getFirstName());
			person.setLastName(this.getLastName());
			person.setPhone(phoneField.getUnformattedText());
			person.setEmail(this.getEmail());
			createdField.setText(person.getCreated());

			person.setModified(DataBaseReader.sdf.format(new Date()));
			// Unchecking the box clears the deleted mark. Checking it marks an active person with the
			// modified time and leaves an existing mark as it was.
			boolean deleted = statusCheckBox.isSelected();
			if (!deleted) {
				person.setDeleted(null);
			}
			else if (person.getDeleted() == null || person.getDeleted().length() == 0) {
				person.setDeleted(person.getModified());
			}
			person.setNote(notesField.getText());
			this.setLastModified(person.getModified());
			// Reload the data
			((ActionTablePanel.MyTableModel)table.getModel()).data = this.getPersonArray(people);
			//Notify listeners that the data changed
			((ActionTablePanel.MyTableModel)table.getModel()).fireTableDataChanged();
			
			// Create a diff between the original and the current version
			if (original != null) {
				// Only the fields that differ from the copy are passed to update.
				List<Diff> diffs = person.diff(original);
				person.update(diffs); // Perform the update of the database
			}
			
			// Another Update or Delete now needs a fresh row selection.
			editing = false;
			exit = false;
			cancelled = false;
		}
		
		if (e.getNewValue().equals(btnString5)) { // Delete the person
			if (!editing || row < 0) {
				javax.swing.JOptionPane.showMessageDialog(null, "You must select a record to delete!");
				exit = false;
				cancelled = false;
				return;
			}

			Person p = people.get(row);
			// Only 0 (Yes) proceeds. No, Cancel and closing the dialog all leave the person
			// untouched.
			int val = javax.swing.JOptionPane.showConfirmDialog(null,
					"Are you sure you want to delete "+p.getFirstName()+" "+p.getLastName()+"?");
			if (val != 0) {
				exit = false;
				cancelled = false;
				return;
			}
			try {
				// list holds the users that displayUsersFor loaded for the selected person. All of
				// them are checked for a sysadmin entry before any user is deleted.
				for (int i=0; i<list.size(); i++) {
					User aUser = list.get(i);
					// The role comparison is exact and case-sensitive.
					if (aUser.getRole().equals("sysadmin")) {
						javax.swing.JOptionPane.showMessageDialog(null, "You cannot delete the person who has 'sysadmin' role!");
						exit = false;
						cancelled = false;
						return;
					}
				}
				for (int i=0; i<list.size(); i++) {
					list.get(i).delete();
				}
			} catch (Exception uE) {
				javax.swing.JOptionPane.showMessageDialog(null, 
						"Exception "+uE+" occurred during deletion of: "+p.getFirstName()+"!");
				uE.printStackTrace();
				exit = false;
				cancelled = false;
				return;
			}
			System.out.println("Delete the record and refresh the table");
			editing = false;
			try {
				// p stays in people, so the rebuilt table keeps the same rows and indexes.
				p.delete();
				((ActionTablePanel.MyTableModel)table.getModel()).data = this.getPersonArray(people);
				//Notify listeners that the data changed
				((ActionTablePanel.MyTableModel)table.getModel()).fireTableDataChanged();
				clear();
			} catch (Exception e1) {
				javax.swing.JOptionPane.showMessageDialog(null, 
						"Exception "+e1+" occurred during deletion of: "+p.getFirstName()+"!");
				e1.printStackTrace();
			}
			exit = false;
			cancelled = false;
			return;
		}
	}

	@Override
	protected List<ValidationRule> loadRules() {
		List<ValidationRule> aList = new ArrayList<ValidationRule>();
		
		// Only first name, last name and email are required. Phone and notes may be empty.
		aList.add(new ValidationRule(ValidationRule.ERROR,
				"First Name must be filled in.",
				firstNameField,
				"length > 0"));
		aList.add(new ValidationRule(ValidationRule.ERROR,
				"Last Name must be filled in.",
				lastNameField,
				"length > 0"));
		
		aList.add(new ValidationRule(ValidationRule.ERROR,
				"An email must be supplied.",
				emailField,
				"length > 0"));
		return aList;
	}
	
	/**
	 * What to do when user has selected a table row
	 * 
	 * @param table the JTable chosen
	 */
	@Override
	protected void outputSelection(JTable table) {
		if (table == userTable) return; // a click in the user table selects no person
		// The index is kept for Update and Delete. It is -1 when the selection is cleared.
		row = table.getSelectedRow();
		// An out-of-range index leaves the form and the editing flag unchanged.
		if (row < 0 || row >= people.size()) {
			this.pack();
			return;
		}
		
		Person person = people.get(row);
		firstNameField.setText(person.getFirstName());
		lastNameField.setText(person.getLastName());
		phoneField.setText(person.getPhone());
		emailField.setText(person.getEmail());
		createdField.setText(person.getCreated());
		lastModifiedField.setText(person.getModified());
		String deletedStr = person.getDeleted();
		if (deletedStr != null && deletedStr.length() > 0) {
			statusCheckBox.setSelected(true);
		}
		else
			statusCheckBox.setSelected(false);
		notesField.setText(person.getNote());
		// This must be set before displayUsersFor, which loads users only while editing.
		editing = true;
		displayUsersFor(person.getId());
		pack(); // So they show up
	}
	
	/**
	 * Get a List of user and display them in the User JTable
	 * 
	 * @param id the person Id
	 */
	private void displayUsersFor(int id) {
		// Get a list of users where personId is the id (can be 0 or more)
		Object[][] userData;
		if (editing) {
			list = User.getUsersForPerson(id);
			userData = this.getUserArray(list);
			}
		else {
			list = new ArrayList<User>();
			userData =  this.getUserArray(list);
		}
		
		((ActionTablePanel.MyTableModel)userTable.getModel()).data = userData;
		//Notify listeners that the data changed
		((ActionTablePanel.MyTableModel)userTable.getModel()).fireTableDataChanged();
		
	}
	
	/**
	 * Get the initial List of users; always empty
	 * 
	 * @param aRow 	The selected row
	 */
	private List<User> getUsers(int aRow) {
		// aRow is ignored, so the result is always a new empty list.
		List<User> list = new ArrayList<User>();
		
		return list;
	}
	
	/**
	 * This returns the static array itself, so a caller that changes it changes this class's table
	 * layout.
	 */
	public static String[] getColumnnames() {
		return columnNames;
	}

	public static int[] getTablecolwidths() {
		return tableColWidths;
	}
	
	/**
	 * Standalone run with test settings. wasCancelled is read after setVisible returns.
	 */
	public static void main(String[] args) {
		DataBaseReader.clientId = 1;
		DataBaseReader.testing = true;
		DataBaseReader.enteredUserId = "demo_user";
		DataBaseReader.setProjectId(1);
		
		AddPersonActionPanel apap = new AddPersonActionPanel(null,null, null);
		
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
