/*
 * A Swing dialog for managing people records. It shows a table of people at the top, an edit form
 * in the middle, and at the bottom a table of the user accounts linked to the selected person.
 * Selecting a people row (outputSelection) fills the form, sets the editing flag and loads that
 * person's users into the list field. The button labels then arrive at handlePropertyChange, which
 * persists, updates or deletes the Person and rebuilds the tables. The fields row, editing and
 * list carry that selection between calls, so Update and Delete only act after a row has been
 * selected.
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
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.table.AbstractTableModel;

/**
 * Leans on inherited members (table, dbr, btnString1, btnString2, exit, cancelled, createGui,
 * createScrollingTable, getPeople). Every handled button other than btnString2 leaves exit and
 * cancelled false, so the dialog stays open.
 */
public class ManageClientsActionPanel extends ActionTablePanel {
    private static final long serialVersionUID = 1L;
    private AbstractTableModel mtm;
    /**
     * The people shown in the top table; a table row index is used directly as an index into this
     * list by Update and Delete.
     */
    private List<Person> people;
    private JTextField firstNameField, lastNameField;
    /**
     * Stores the phone unformatted (getUnformattedText) and displays it formatted, both in the
     * form and in the table cells.
     */
    private JUSAPhoneNumberField phoneField;
    private JTextField emailField, createdField = new JTextField(30),
            lastModifiedField = new JTextField(30);
    private JTextArea notesField = new JTextArea(30, 5);
    /**
     * True only after outputSelection has loaded a valid row. Update and Delete require it, Add
     * refuses to run while it is set, and Clear, Update and Delete reset it.
     */
    private boolean editing = false;
    private String btnString3 = "Update", btnString4 = "Clear",
            btnString5 = "Delete";
    /**
     * Index of the last selection made through outputSelection; it starts at 0 and may be -1 after
     * a deselect, but editing is then false.
     */
    private int row;
    /**
     * Filled only by getUsers, which returns an empty list, so the user table starts with no rows.
     */
    private List<User> users;
    private JTable userTable;
    /**
     * Users of the selected person, replaced by every displayUsersFor call. Delete can only reach
     * its loops while editing is true, and by then outputSelection has set this field.
     */
    private List<User> list;
    /**
     * Its length, 3, sets the column count in getUserArray and must match userColumnNames.
     */
    private int[] userTableColWidths = { 200, 200, 150 };
    private String[] userColumnNames = { "User ID", "Last Login", "Roles" };
    private JCheckBox statusCheckBox;
    /**
     * Its length, 5, sets the column count in getPersonArray. The Add branch builds a hard-coded
     * 5-cell row in the same column order, so all three must change together.
     */
    private static final int tableColWidths[] = { 10, 100, 100, 100, 250 };
    private static final String columnNames[] = { "Inactive", "First", "Last",
            "Phone", "Email" };

    /**
     * A null dbr is replaced by new DataBaseReader(null), which lets main build the panel without
     * a database reader.
     */
    public ManageClientsActionPanel(MelmeRenMain aFrame, DataBaseReader dbr,
            MindMapController controller) {
        super(aFrame, "Manage People", true);
        // Overrides the inherited first button label; handlePropertyChange compares incoming
        // values against these label strings with equals.
        this.btnString1 = "Add";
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
        // userTable is copied from the inherited table field right after createScrollingTable.
        // Building the user panel before the person panel leaves table pointing at the people
        // table, which the Add, Update and Delete branches cast and edit.
        JPanel jp2 = createUserPanel();

        /** Create top panel that contains the table of people **/
        JPanel jp = createPersonPanel();

        /** Create the form pieces to input several texts **/
        JPanel holdingPanel = new JPanel();
        holdingPanel.setLayout(new BoxLayout(holdingPanel, BoxLayout.Y_AXIS));
        JPanel innerPanel = new JPanel();
        innerPanel.setLayout(new BoxLayout(innerPanel, BoxLayout.X_AXIS));
        innerPanel.add(new JLabel(msgString1));
        innerPanel.add(firstNameField);
        innerPanel.add(new JLabel(msgString2));
        innerPanel.add(lastNameField);
        holdingPanel.add(innerPanel);
        innerPanel = new JPanel();
        innerPanel.setLayout(new BoxLayout(innerPanel, BoxLayout.X_AXIS));
        JLabel tempLabel = new JLabel(msgString3);
        innerPanel.add(tempLabel);
        innerPanel.add(phoneField);
        tempLabel = new JLabel(msgString4);
        innerPanel.add(tempLabel);
        innerPanel.add(emailField);
        holdingPanel.add(innerPanel);
        innerPanel = new JPanel();
        innerPanel.setLayout(new BoxLayout(innerPanel, BoxLayout.X_AXIS));
        tempLabel = new JLabel("Notes");
        innerPanel.add(tempLabel);
        JScrollPane scrollPane = new JScrollPane(notesField);
        innerPanel.add(scrollPane);
        holdingPanel.add(innerPanel);
        innerPanel = new JPanel();
        innerPanel.setLayout(new BoxLayout(innerPanel, BoxLayout.X_AXIS));
        innerPanel.add(new JLabel("Created"));
        innerPanel.add(createdField);
        // Created and Modified are read-only; they are filled from the selected person, or by
        // Update.
        createdField.setEditable(false);
        innerPanel.add(new JLabel("Modified"));
        innerPanel.add(lastModifiedField);
        lastModifiedField.setEditable(false);
        statusCheckBox = new JCheckBox("Inactive");
        innerPanel.add(statusCheckBox);
        holdingPanel.add(innerPanel);

        Object[] array = { jp, holdingPanel, jp2 };

        // These strings are both the button labels and the values dispatched on in
        // handlePropertyChange.
        Object[] options = { btnString1, btnString3, btnString4, btnString5,
                btnString2 };
        this.setPreferredSize(new Dimension(700, 600));
        createGui(array, options);
    }

    /**
     * Always inserts a newline first, so with empty notes adding "x" gives "\nx".
     */
    public void addToNote(String noteStr) {
        notesField.setText(this.getNotes() + "\n" + noteStr);
    }

    /**
     * Resets the background colour only on the three fields that loadRules validates. The Inactive
     * box and the list field keep their state; the user table is emptied by swapping in a zero-row
     * array.
     */
    public void clear() {
        this.firstNameField.setText("");
        this.firstNameField.setBackground(Color.white);
        this.lastNameField.setText("");
        this.lastNameField.setBackground(Color.white);
        this.phoneField.setText("");
        this.emailField.setText("");
        this.emailField.setBackground(Color.white);
        this.notesField.setText("");
        this.createdField.setText("");
        this.lastModifiedField.setText("");
        ((MyTableModel) userTable.getModel()).data = getUserArray(new ArrayList<User>());
        ((MyTableModel) userTable.getModel()).fireTableDataChanged();
    }

    public String getCreated() {
        return this.createdField.getText();
    }

    public String getEmail() {
        return this.emailField.getText();
    }

    public String getFirstName() {
        return this.firstNameField.getText();
    }

    public String getLastName() {
        return this.lastNameField.getText();
    }

    public String getModified() {
        return this.lastModifiedField.getText();
    }

    public String getNotes() {
        return this.notesField.getText();
    }

    public String getPhone() {
        return this.phoneField.getText();
    }

    public void setEmail(String email) {
        this.emailField.setText(email);
    }

    public void setFirstName(String firstName) {
        this.firstNameField.setText(firstName);
    }

    public void setLastModified(String modifiedDateStr) {
        this.lastModifiedField.setText(modifiedDateStr);
    }

    public void setLastName(String lastName) {
        this.lastNameField.setText(lastName);
    }

    public void setPhone(String phone) {
        this.phoneField.setText(phone);
    }

    /**
     * Stores the loaded list in people before building the table, so table rows and list indexes
     * start out aligned.
     */
    protected JPanel createPersonPanel() {
        JPanel rtnPanel = new JPanel();
        rtnPanel.setLayout(new BoxLayout(rtnPanel, BoxLayout.Y_AXIS));
        this.people = getPeople();
        JScrollPane scrollPane = createScrollingTable(getPersonArray(people),
                tableColWidths, columnNames);
        scrollPane.setVerticalScrollBarPolicy(
                JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        rtnPanel.add(scrollPane);
        return rtnPanel;
    }

    protected JPanel createUserPanel() {
        JPanel rtnPanel = new JPanel();
        rtnPanel.setLayout(new BoxLayout(rtnPanel, BoxLayout.Y_AXIS));
        // row is still 0 here, and getUsers ignores it anyway.
        this.users = getUsers(row);
        JScrollPane scrollPane = createScrollingTable(getUserArray(users),
                userTableColWidths, userColumnNames);
        this.userTable = table;
        scrollPane.setVerticalScrollBarPolicy(
                JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        rtnPanel.add(scrollPane);
        return rtnPanel;
    }

    /**
     * Builds one row per person in column order Inactive, First, Last, Phone, Email. A person is
     * shown inactive only when getDeleted is a non-empty string, so both null and "" give false.
     */
    protected Object[][] getPersonArray(List<Person> aList) {
        Object[][] rtnVal = new Object[aList.size()][tableColWidths.length];
        for (int i = 0; i < aList.size(); i++) {

            int k = 0;
            Person person = aList.get(i);
            if (person.getDeleted() != null && person.getDeleted().length() > 0)
                rtnVal[i][k++] = new Boolean(true);
            else
                rtnVal[i][k++] = new Boolean(false);
            rtnVal[i][k++] = person.getFirstName();
            rtnVal[i][k++] = person.getLastName();
            // The phone text is passed through a throwaway JUSAPhoneNumberField only to get its
            // formatted text for the cell.
            JUSAPhoneNumberField f = new JUSAPhoneNumberField();
            f.setText(person.getPhone());
            rtnVal[i][k++] = f.getText();
            rtnVal[i][k++] = person.getEmail();
        }
        return rtnVal;
    }

    /**
     * An empty list yields a zero-row array, which clear and displayUsersFor use to blank the user
     * table.
     */
    protected Object[][] getUserArray(List<User> aList) {
        Object[][] rtnVal = new Object[aList.size()][userTableColWidths.length];
        for (int i = 0; i < aList.size(); i++) {
            int k = 0;
            User aUser = aList.get(i);
            rtnVal[i][k++] = aUser.getUserId();
            rtnVal[i][k++] = aUser.getLastLogin();
            rtnVal[i][k++] = aUser.getRole();
        }
        return rtnVal;
    }

    protected void handleActionPerformed(ActionEvent e) {
        e.getActionCommand();
    }

    /**
     * Drops the btnString2 value without setting exit or cancelled, and forwards every other value
     * to handlePropertyChange.
     */
    protected void handleCancelPropertyChange(PropertyChangeEvent e) {
        if (e.getNewValue().equals(btnString2))
            return;
        handlePropertyChange(e);
    }

    /**
     * Dispatches on the button label held in the event's new value. Add, cancel and Delete return
     * from inside their branches, while Clear and Update fall through to the later checks, which
     * cannot match the same value.
     */
    protected void handlePropertyChange(PropertyChangeEvent e) {
        if (e.getNewValue().equals(btnString1)) {
            // Adding is refused while a row is loaded, so Clear must be pressed before entering a
            // new person.
            if (editing) {
                JOptionPane.showMessageDialog(null,
                        "Cannot add existing person!");
                this.exit = false;
                this.cancelled = false;
                return;
            }
            System.out.println("Insert person into database and add to the table");

            // Created and modified come straight from the form text, which is empty after Clear;
            // the client id is the static DataBaseReader.clientId.
            Person p = new Person(firstNameField.getText(),
                    lastNameField.getText(),
                    phoneField.getUnformattedText(), emailField.getText(),
                    notesField.getText(), createdField.getText(),
                    lastModifiedField.getText(), DataBaseReader.clientId);
            try {
                // persist runs before the list and table change, so if it throws, neither people
                // nor the table gains the row.
                p.persist();
                people.add(p);
                int k = 0;
                Object[] newRow = new Object[5];
                boolean val = p.getDeleted() != null
                        && p.getDeleted().length() > 0;
                newRow[k++] = new Boolean(val);
                newRow[k++] = p.getFirstName();
                newRow[k++] = p.getLastName();
                JUSAPhoneNumberField f = new JUSAPhoneNumberField();
                f.setText(p.getPhone());
                newRow[k++] = f.getText();
                newRow[k++] = p.getEmail();

                ((MyTableModel) table.getModel()).addRow(newRow);
            } catch (Exception e1) {
                e1.printStackTrace();
                JOptionPane.showMessageDialog(null, "Exception " + e1
                        + " occurred during add of person!");
            }
            this.exit = false;
            this.cancelled = false;
            return;
        }
        if (e.getNewValue().equals(btnString2)) {
            this.exit = true;
            this.cancelled = true;
            return;
        }
        // Ending editing here means Update and Delete need a fresh selection.
        if (e.getNewValue().equals(btnString4)) {
            editing = false;
            clear();
            this.exit = false;
            this.cancelled = false;
        }
        if (e.getNewValue().equals(btnString3)) {
            if (editing == false) {
                JOptionPane.showMessageDialog(null,
                        "You must select a record to update!");
                this.exit = false;
                this.cancelled = false;
                return;
            }
            System.out.println("Update the record and refresh the table entry");
            // The clone is taken before any setter runs so that diff can compare old and new
            // values. If cloning fails, original stays null and no update call is made.
            Person person = people.get(row);
            Person original = null;
            try {
                original = person.clone();
            } catch (CloneNotSupportedException e1) {
                e1.printStackTrace();
            }
            person.setFirstName(firstNameField.getText());
            person.setLastName(lastNameField.getText());
            person.setPhone(phoneField.getUnformattedText());
            person.setEmail(emailField.getText());
            // Writes the stored created value back into the read-only field, overwriting any text
            // it held.
            createdField.setText(person.getCreated()); // no change made
            person.setModified(DataBaseReader.sdf.format(new Date()));
            // Unchecked clears the deleted mark. Checked keeps an existing mark, or stamps the new
            // modified time if there is none; for example, null becomes the same string as
            // getModified(), while an older stamp stays as it is.
            boolean deleted = statusCheckBox.isSelected();
            if (!deleted) {
                person.setDeleted(null);
            } else if (person.getDeleted() == null
                    || person.getDeleted().length() == 0) {
                person.setDeleted(person.getModified());
            }
            person.setNote(notesField.getText());
            lastModifiedField.setText(person.getModified());
            ((MyTableModel) table.getModel()).data = getPersonArray(people);
            ((MyTableModel) table.getModel()).fireTableDataChanged();
            if (original != null) {
                List<Diff> diffs = person.diff(original);
                person.update(diffs);
            }
            // Resetting editing means a second Update on the same person needs it to be selected
            // again.
            editing = false;
            this.exit = false;
            this.cancelled = false;
        }
        if (e.getNewValue().equals(btnString5)) {
            if (editing == false) {
                JOptionPane.showMessageDialog(null,
                        "You must select a record to delete!");
                this.exit = false;
                this.cancelled = false;
                return;
            }
            Person p = people.get(row);
            // Any answer other than Yes, including No, Cancel or closing the dialog, leaves
            // everything unchanged.
            int val = JOptionPane.showConfirmDialog(null,
                    "Are you sure you want to delete " + p.getFirstName()
                            + " " + p.getLastName() + "?");
            if (val != JOptionPane.YES_OPTION) {
                this.exit = false;
                this.cancelled = false;
                return;
            }
            try {
                // All users are checked first. Any user with role sysadmin stops the delete before
                // any user is removed, and the person is then kept. Users are then deleted one at
                // a time in list order. Any exception, including a null role, also ends the delete
                // without touching the person.
                for (int i = 0; i < list.size(); i++) {
                    User aUser = list.get(i);
                    if (aUser.getRole().equals("sysadmin")) {
                        JOptionPane.showMessageDialog(null,
                                "You cannot delete the person who has 'sysadmin' role!");
                        this.exit = false;
                        this.cancelled = false;
                        return;
                    }
                }
                for (User aUser : list) {
                    aUser.delete();
                }
            } catch (Exception uE) {
                JOptionPane.showMessageDialog(null, "Exception " + uE
                        + " occurred during deletion of: " + p.getFirstName()
                        + "!");
                uE.printStackTrace();
                this.exit = false;
                this.cancelled = false;
                return;
            }
            System.out.println("Delete the record and refresh the table");
            // editing is cleared before p.delete, so it stays false even if that delete throws.
            editing = false;
            try {
                p.delete();
                ((MyTableModel) table.getModel()).data = getPersonArray(people);
                ((MyTableModel) table.getModel()).fireTableDataChanged();
                // clear also empties the user table, whose users were deleted just above.
                clear();
            } catch (Exception e1) {
                JOptionPane.showMessageDialog(null, "Exception " + e1
                        + " occurred during deletion of: " + p.getFirstName()
                        + "!");
                e1.printStackTrace();
            }
            this.exit = false;
            this.cancelled = false;
            return;
        }
    }

    @Override
    protected List<ValidationRule> loadRules() {
        List<ValidationRule> aList = new ArrayList<>();
        aList.add(new ValidationRule(ValidationRule.ERROR, "First Name must be filled in.",
                firstNameField, "length > 0"));
        aList.add(new ValidationRule(ValidationRule.ERROR, "Last Name must be filled in.",
                lastNameField, "length > 0"));
        aList.add(new ValidationRule(ValidationRule.ERROR, "An email must be supplied.",
                emailField, "length > 0"));
        return aList;
    }

    @Override
    protected void outputSelection(JTable table) {
        this.row = table.getSelectedRow();
        // With no selection (-1) or a stale index, the form keeps its previous contents and
        // editing is cleared.
        if (row < 0 || row >= this.people.size()) {
            editing = false;
            pack();
            return;
        }
        Person person = this.people.get(row);
        firstNameField.setText(person.getFirstName());
        lastNameField.setText(person.getLastName());
        // The stored phone is unformatted; setting it into the field shows it formatted.
        phoneField.setText(person.getPhone());
        emailField.setText(person.getEmail());
        createdField.setText(person.getCreated());
        lastModifiedField.setText(person.getModified());
        String deletedStr = person.getDeleted();
        // Same test as getPersonArray: only a non-empty deleted string ticks Inactive.
        if (deletedStr != null && deletedStr.length() > 0) {
            this.statusCheckBox.setSelected(true);
        } else {
            this.statusCheckBox.setSelected(false);
        }
        notesField.setText(person.getNote());
        // Must be set before displayUsersFor, which reads editing to decide whether to query users
        // at all.
        editing = true;
        displayUsersFor(person.getId());
        pack();
    }

    /**
     * When editing, the users come from User.getUsersForPerson(id); otherwise an empty list is
     * used. Either way list is replaced, so Delete acts on the users of the current selection.
     */
    private void displayUsersFor(int id) {
        Object[][] users = null;
        if (editing) {
            list = User.getUsersForPerson(id);
            users = getUserArray(list);
        } else {
            list = new ArrayList<>();
            users = getUserArray(list);
        }
        ((MyTableModel) userTable.getModel()).data = users;
        ((MyTableModel) userTable.getModel()).fireTableDataChanged();
    }

    /**
     * Ignores aRow and always returns a new empty list.
     */
    private List<User> getUsers(int aRow) {
        return new ArrayList<>();
    }

    /**
     * Returns the static array itself, so changes made by a caller affect getPersonArray.
     */
    public static String[] getColumnnames() {
        return columnNames;
    }

    public static int[] getTablecolwidths() {
        return tableColWidths;
    }

    /**
     * Just for testing the panel
     */

    public static void main(String[] args) {
        // clientId is the value the Add branch writes into new people.
        DataBaseReader.clientId = 1;
        DataBaseReader.enteredUserId = "demo";
        DataBaseReader.setProjectId(1);
        // Null arguments are accepted because the constructor replaces a null dbr.
        ManageClientsActionPanel apap = new ManageClientsActionPanel(null,
                null, null);
        apap.setVisible(true);
        if (apap.wasCancelled()) {
            System.out.println("Cancelled!");
        } else {
            System.out.println("Something");
        }
        System.out.println("All Done!");
        // Exits the JVM outright once the result has been printed.
        System.exit(0);
    }

}
