/*
 * A panel for managing the current client's users. A table lists the loaded users, and the fields
 * below edit a user ID, a role, a password with its re-entry, and the linked person. Selecting a
 * row through outputSelection copies that user into the fields and sets editing. Update and Delete
 * require editing, and Add refuses to run while it is set. Button presses reach
 * handlePropertyChange, which checks the person, the password and the role, persists the change
 * through User, and rebuilds the table model data from the users list. The users and people lists
 * are loaded once, while the constructor builds its panels.
 */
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
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

public class AddUserActionPanel extends ActionTablePanel {
	private static final long serialVersionUID = 1L;
	private String btnString3 = "Update";
	private String btnString4 = "Clear";
	private String btnString5 = "Delete";
	private JComboBox roleCombo;
	private List<User> users;
	private JTextField userID;
	private JPasswordField password;
	private JTextField check;
	private List<Person> people;
	private JComboBox personCombo;
	/**
	 * Index into people of the person linked to the last selected user, or -1 when that user's
	 * person id matched no loaded person; getPersonId reads it.
	 */
	private int personRow;
	/**
	 * Set when a table row is loaded into the form; clear resets it, and Update, Delete and Add
	 * each check it before acting.
	 */
	private boolean editing;
	/**
	 * Table row last selected in outputSelection; Update and Delete act on users at this index.
	 */
	private int row;
	/**
	 * Column widths in table order; getArray uses the length, 3, as its column count.
	 */
	private static final int[] tableColWidths = { 100, 50, 200 };
	private static final String[] columnNames = { "UserId", "Role",
			"Last Login" };

	/**
	 * A null dbr is replaced by a reader built with null, so the panel can also run without a
	 * caller-supplied reader, as main does.
	 */
	public AddUserActionPanel(MelmeRenMain aFrame, DataBaseReader dbr,
			MindMapController controller) {
		super(aFrame, "Manage Users", true);
		setName("Manage Users");
		debugMode = false;
		btnString1 = "Add User";
		if (dbr == null) {
			dbr = new DataBaseReader(null);
		}
		this.dbr = dbr;
		// add user panel
		JPanel detailPanel = new JPanel();
		detailPanel.setLayout(new BoxLayout(detailPanel, BoxLayout.Y_AXIS));
		
		JPanel userPanel = new JPanel();
		userPanel.setLayout(new BoxLayout(userPanel, BoxLayout.X_AXIS));
		
		userPanel.add(new JLabel("UserID"));
		userID = new JTextField();
		userPanel.add(userID);
		
		userPanel.add(new JLabel("Role"));
		String[] roles = User.roles;
		roleCombo = new JComboBox(roles);
		roleCombo.setSelectedItem(0);
		roleCombo.addActionListener(this);
		userPanel.add(roleCombo);
		
		detailPanel.add(userPanel);
		JPanel passwordPanel = new JPanel();
		passwordPanel.setLayout(new BoxLayout(passwordPanel, BoxLayout.X_AXIS));
		
		passwordPanel.add(new JLabel("Password"));
		password = new JPasswordField();
		passwordPanel.add(password);

		passwordPanel.add(new JLabel("Re-enter"));
		check = new JPasswordField();
		passwordPanel.add(check);
		detailPanel.add(passwordPanel);
		// createPersonPanel fills people and personCombo, which clear, outputSelection and the
		// button handlers all rely on.
		JPanel personPanel = createPersonPanel();
		
		JPanel displayPanel = createDisplayPanel();
		
		Object[] array = { displayPanel, detailPanel, personPanel };

		// Buttons appear in this order: Add User, Update, Clear, Delete, then btnString2, which
		// handlePropertyChange treats as cancel.
		Object[] options = { btnString1, btnString3, btnString4, btnString5,
				btnString2 };

		setPreferredSize(new Dimension(700, 400));

		createGui(array, options); // create the gui
	}
	
	/**
	 * Returns the form to add mode: empty fields on white, the first role, and the last person
	 * entry, which is the no-person placeholder.
	 */
	public void clear() {
		userID.setText("");
		userID.setBackground(Color.white);
		password.setText("");
		password.setBackground(Color.white);
		check.setText("");
		check.setBackground(Color.white);
		roleCombo.setSelectedIndex(0);
		personCombo.setSelectedIndex(personCombo.getItemCount()-1);
		editing = false;
	}

	public String getPassword() {
		return new String(password.getPassword());
	}

	/**
	 * Follows personRow as set by outputSelection, not the current combo choice, so it returns -1
	 * until a user with a matching person is selected.
	 */
	public int getPersonId() {
		if ( personRow != -1 )
			return people.get(personRow).getId();
		else
			return -1;
	}
	public String getRole() {
		return (String) roleCombo.getSelectedItem();
	}
	
	public String getUserId() {
		return userID.getText();
	}
	

	
	protected JPanel createDisplayPanel() {
		JPanel summaryPanel = new JPanel();
		summaryPanel.setLayout(new BoxLayout(summaryPanel, BoxLayout.Y_AXIS));
		users = getUsers();
		JScrollPane scrollPane = createScrollingTable(getArray(users),
				tableColWidths, columnNames);
		summaryPanel.add(scrollPane);
		return summaryPanel;
	}
	
	/**
	 * Turns users into table rows of user ID, role and last login; for example, two users give a
	 * 2x3 array. It is called again after each add, update or delete so the table model matches
	 * the list.
	 */
	protected Object [][] getArray(List<User> aList) {
		Object [][] columnArray = new Object[aList.size()][tableColWidths.length];
		int column;
		for ( int i = 0 ; i < aList.size() ; i++ ) {
			column = 0;
			User aUser = aList.get(i);
			columnArray[i][column++] = aUser.getUserId();
			columnArray[i][column++] = aUser.getRole();
			columnArray[i][column++] = aUser.getLastLogin();
		}
		return columnArray;		
	}

	/**
	 * Builds combo labels as first | last | phone | email, with the phone text read back from a
	 * JUSAPhoneNumberField. The array has one slot more than the list, so with three people the
	 * labels sit at 0 to 2 and the placeholder at 3.
	 */
	protected String [] getPersonArray(List<Person> aList) {
		String [] columnArray = new String[aList.size()+1];
		for ( int i = 0 ; i < aList.size() ; i++ ) {
			Person person = aList.get(i);
			columnArray[i]=person.getFirstName();
			columnArray[i]+=" | "+person.getLastName();
			JUSAPhoneNumberField phoneField = new JUSAPhoneNumberField();
			phoneField.setText(person.getPhone());
			columnArray[i]+=" | "+phoneField.getText();
			columnArray[i]+=" | "+person.getEmail();
		}
		columnArray[aList.size()]="Has no Person assigned";
		return columnArray;		
	}

	protected void handleActionPerformed(ActionEvent e) {
		String command = e.getActionCommand();

		if (command.equals("comboBoxChanged")) {
			e.getSource();
		} 
	}

	/**
	 * Does nothing for the cancel button and passes every other button value on to
	 * handlePropertyChange.
	 */
	protected void handleCancelPropertyChange(PropertyChangeEvent e) {
		if (e.getNewValue().equals(btnString2)) {
		} else {
			handlePropertyChange(e);
			return;
		}
	}
	
	/**
	 * Dispatches on the pressed button's value. Only the cancel button leaves exit true; every
	 * other path ends with exit false, so the panel stays open for further edits.
	 */
	protected void handlePropertyChange(PropertyChangeEvent e) {
		if (e.getNewValue().equals(btnString2)) {
			exit = true;
			cancelled = true;
		} // if
		
		if ( e.getNewValue().equals(btnString1) ) {
			if ( editing ) {
				JOptionPane.showMessageDialog(null, "Cannot add existing userId!");
				exit = false;
				cancelled = false;
				return;
			}
			// An index equal to people.size() is the placeholder entry, so a new user must be
			// linked to a real person.
			int selectedPersonIndex = personCombo.getSelectedIndex();
			if ( selectedPersonIndex >= people.size()) {
				JOptionPane.showMessageDialog(null,"No such person!");
				editing = false;
				exit = false;
				cancelled = false;
				clear();
				return;
			}
			Person p = people.get(selectedPersonIndex);
			// A non-empty deleted value marks the person as deleted.
			if ( p.getDeleted() != null && p.getDeleted().length() > 0 ) {
				JOptionPane.showMessageDialog(null,"You cannot add a user to a deleted person!");
				editing = false;
				exit = false;
				cancelled = false;
				clear();
				return;
			}
			// On a mismatch the fields are kept, unlike the other failed checks, so the user can
			// retype.
			if ( check.getText().equals(getPassword()) ) {
				cancelled = false;
				exit = true;
			} else {
				exit = false;
				JOptionPane.showMessageDialog(null,"The entered passwords do not match!");
				cancelled = false;
				return;
			}
			if ( getRole().equals("sysadmin") ) {
				JOptionPane.showMessageDialog(null,"You cannot assign this role");
				exit = false;
				cancelled = false;
				clear();
				return;
			}
			System.out.println("Insert User into database and add to the table");
			// The new user is stamped with the current time in DataBaseReader.sdf format, the
			// current client id and the selected person's id.
			User user = new User(userID.getText(), password.getText(), getRole(), DataBaseReader.sdf.format(new Date()), DataBaseReader.clientId, p.getId());
			try {
			user.persist();
			// The list is extended only after persist returns, so a user that failed to save is
			// never added to the table.
			users.add(user);
			((MyTableModel) table.getModel()).data = getArray(users);
			((MyTableModel) table.getModel()).fireTableDataChanged();
			} catch (Exception e1) {
				e1.printStackTrace();
				JOptionPane.showMessageDialog(null,"Exception "+e1+" occurred during add of user!");
			}
			exit = false;
			cancelled = false;
			return;
		}
		if ( e.getNewValue().equals(btnString4) ) {
			editing = false;
			clear();
			exit = false;
			cancelled = false;
		}
		if ( e.getNewValue().equals(btnString3) ) {
			if ( !editing ) {
				JOptionPane.showMessageDialog(null, "You must select a record to update!");
				exit = false;
				cancelled = false;
				return;
			}
			System.out.println("Update the record and refresh the table entry");
			// row comes from the last outputSelection call.
			User aUser = users.get(row);
			// Blocks both editing a sysadmin user and giving anyone the sysadmin role.
			if ( aUser.getRole().equals("sysadmin") || getRole().equals("sysadmin") ) {
				JOptionPane.showMessageDialog(null,"The sysadmin user cannot be edited, nor this role assigned");
				exit = false;
				cancelled = false;
				clear();
				return;
			}
			int selectedPersonIndex = personCombo.getSelectedIndex();
			if ( selectedPersonIndex >= people.size() ) {
				JOptionPane.showMessageDialog(null,"No such person!");
				editing = false;
				exit = false;
				cancelled = false;
				clear();
				return;
			}
			Person p = people.get(selectedPersonIndex);
			// When a deleted person is selected, only the view role may be kept.
			if ( (p.getDeleted() != null && p.getDeleted().length() > 0) && !getRole().equals("view") ) {
				JOptionPane.showMessageDialog(null,"You cannot change the role of a user assigned to a deleted person!");
				editing = false;
				exit = false;
				cancelled = false;
				clear();
				return;
			}
			// A deleted person may stay linked but may not be newly linked, so its id must equal
			// the user's current person id.
			if ( p.getDeleted() != null && p.getDeleted().length() > 0 && p.getId() != aUser.getPersonId() ) {
				JOptionPane.showMessageDialog(null,"You cannot change the person to a deleted person!");
				editing = false;
				exit = false;
				cancelled = false;
				clear();
				return;
			}
			// The clone keeps the values from before the edit, so diff can list only the changed
			// fields for update. When the clone is null, the setters below still change aUser, but
			// update is skipped.
			User original = null;
			try {
				original = aUser.clone();
			} catch (CloneNotSupportedException e1) {
				e1.printStackTrace();
			}

			aUser.setUserId(userID.getText());
			aUser.setPassword(password.getText());
			aUser.setRole(getRole());
			aUser.setPersonId(people.get(selectedPersonIndex).getId());
			
			if (original != null ) {
				List<Diff> diffs = aUser.diff(original);
				aUser.update(diffs);
				((MyTableModel) table.getModel()).data = getArray(users);
				((MyTableModel) table.getModel()).fireTableDataChanged();
				clear();
			} 
			editing = false;
			exit = false;
			cancelled = false;
		}
		if ( e.getNewValue().equals(btnString5) ) {
			if ( !editing ) {
				JOptionPane.showMessageDialog(null, "You must select a record to delete!");
				exit = false;
				cancelled = false;
				return;
			}
			User aUser = users.get(row);
			if ( aUser.getRole().equals("sysadmin") ) {
				JOptionPane.showMessageDialog(null,"The sysadmin user cannot be deleted");
				exit = false;
				cancelled = false;
				clear();
				return;
			}
			// Any answer other than Yes, including No, Cancel or closing the dialog, stops the
			// delete and keeps the form as it is.
			int val = JOptionPane.showConfirmDialog(null, "Are you sure you want to delete "+aUser.getUserId()+"?");
			if ( val != JOptionPane.YES_OPTION ) {
				exit = false;
				cancelled = false;
				return;
			}
			System.out.println("Delete the record and refresh the table");
			// editing is cleared before the attempt, so a failed delete needs a new row selection
			// before it can be retried.
			editing = false;
			try {
				aUser.delete();
				((MyTableModel) table.getModel()).data = getArray(users);
				((MyTableModel) table.getModel()).fireTableDataChanged();
				clear();
			} catch (Exception e1) {
				JOptionPane.showMessageDialog(null,"Exception "+e1+" occurred during deletion!");
				e1.printStackTrace();
			}
			exit =false;
			cancelled = false;
		}
	}

	/**
	 * Three error rules: the user ID must be non-empty, the user ID must be unique against the
	 * loaded users, and the password must be non-empty.
	 */
	protected List<ValidationRule> loadRules() {
		List<ValidationRule> aList = new ArrayList<ValidationRule>();
		aList.add(new ValidationRule(ValidationRule.ERROR,
				"User ID must be filled in.", userID, "length > 0"));
		aList.add(new ValidationRule(ValidationRule.ERROR,
				"User ID must be unique.", userID, "userID is unique", users));
		aList.add(new ValidationRule(ValidationRule.ERROR,
				"A password must be supplied.",
				password, "length > 0"));
		return aList;
	}

	/**
	 * Copies the selected user into the form and enters edit mode; a negative row means no
	 * selection and is ignored. The re-entry field is emptied because Update does not compare
	 * passwords.
	 */
	protected void outputSelection(JTable table) {
		row = table.getSelectedRow();
		if (row < 0 || row > users.size()) {
			return;
		}
		User aUser = users.get(row);
		userID.setText(aUser.getUserId());
		password.setText(aUser.getPassword());
		check.setText("");
		roleCombo.setSelectedItem(aUser.getRole());
		editing = true;
		// If the user's person id matches no loaded person, the placeholder at people.size() is
		// shown and personRow becomes -1.
		personRow = getPersonRow(aUser.getPersonId());
		if ( personRow >= 0 && personRow < personCombo.getItemCount() )
			personCombo.setSelectedIndex(personRow);
		else {
			personCombo.setSelectedIndex(people.size());
			personRow = -1;
		}
		pack();
	}
	
	/**
	 * Loads people and builds the combo so that it starts on the placeholder at index
	 * people.size().
	 */
	private JPanel createPersonPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		people = getPeople();

		panel.add(new JLabel("Person"));
		personCombo = new JComboBox(getPersonArray(people));

		panel.add(personCombo);

		personCombo.setSelectedIndex(people.size());
		return panel;
	}
	
	/**
	 * Linear search for the index in people holding the given id, or -1 if none does.
	 */
	private int getPersonRow(int personId) {
		for ( int i = 0 ; i < people.size() ; i++ ) {
			Person p = people.get(i);
			if ( p.getId() == personId )
				return i;
		}
		return -1;
	}
	
	/**
	 * Three fixed users used in place of the database when debugMode is true.
	 */
	private List<User> getTestUsers() {
		List<User> testUsers = new ArrayList<User>();
		testUsers.add( new User("user1", "", "committer", "2012-05-15 10:05:03",1,1));
		testUsers.add( new User("user2", "", "tester", "2012-06-15 12:15:37",1,1));
		testUsers.add( new User("user3", "", "admin", "2012-06-20 14:05:23",1,2));

		return testUsers;
	}

	/**
	 * Reads the users for DataBaseReader.clientId. On failure it logs the error, sets exit, shows
	 * an error message and returns the empty list, so the table can still be built.
	 */
	private List<User> getUsers() {
		List<User> theUsers = new ArrayList<User>();
		if (debugMode == true ) {
			return getTestUsers();
		}
		try {
			theUsers = User.getUsersForClient(DataBaseReader.clientId);
		} catch (Exception ex) {
			ex.printStackTrace();
			LOGGER.severe("AddUserActionPanel got exception " + ex
					+ " trying to get list of users");
			exit = true;
			JOptionPane
					.showMessageDialog(
							null,
							"An exception occurred getting a list of users!\nContact support.",
							"ERROR", JOptionPane.ERROR_MESSAGE);
		}
		return theUsers;
	}


	/**
	 * Runs the panel alone with client 1, project 1 and user demo, passing null for the frame,
	 * reader and controller, then ends the JVM.
	 */
	public static void main(String[] args) {
		DataBaseReader.clientId = 1;
		DataBaseReader.enteredUserId = "demo";
		DataBaseReader.setProjectId(1);
		AddUserActionPanel apap = new AddUserActionPanel(null, null, null);
		apap.setVisible(true);
		if (apap.wasCancelled()) {
			System.out.println("Cancelled!");
		} else {
			System.out.println("Something");
		}
		System.out.println("All Done!");
		System.exit(0);
	}

}
