/*
 * Dialog panel for managing clients: a table of clients in the database, above text fields for a
 * client's name, contact, phone and email, with an add button and a second button. The constructor
 * builds the table first through createDisplayPanel, then passes the table, labels and fields to
 * createGui in that order. Selecting a table row reads that client again from the database and
 * fills the fields. handlePropertyChange turns the button pressed into the cancelled and exit
 * flags, and the accessors return the field text for the caller.
 */
package melmeren.database.action.panel;

import melmeren.database.ArchiveConnection;
import melmeren.database.Client;
import melmeren.database.DataBaseReader;
import melmeren.database.Project;
import melmeren.main.MelmeRenMain;
import melmeren.modes.mindmapmode.MindMapController;

import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

// AddClientActionPanel
public class AddClientActionPanel extends ActionTablePanel {
	/**
	 * Static and shared by every instance; when true getTheClients returns the fixed test clients
	 * instead of querying the database.
	 */
	public static boolean debugMode = false;
	public List<Client> clients = new ArrayList<Client>();

	private static final String[] myColumnNames = {"Id", "Client Name", "Contact"};
	/**
	 * Its length, 3, also sets the column count of the array built by getArray, so it must match
	 * myColumnNames.
	 */
	protected static final int[] myTableColWidths = {50,  100, 300};
	
	private JTextField clientNameField = new JTextField();
	private JTextField clientContactNameField = new JTextField();
	private JTextField clientContactPhoneField = new JTextField();
	private JTextField clientContactEmailField = new JTextField();

	/**
	 * The text fields are created by field initializers, which run after super returns and before
	 * this body, so they exist when the table and its listeners are set up.
	 */
	public AddClientActionPanel(MelmeRenMain aFrame, DataBaseReader dbr, MindMapController  controller) { 
		super(aFrame, "Manage Clients");

		btnString1 = "Add Client";

		if (dbr == null) dbr = new DataBaseReader(null);

		this.dbr = dbr;

		// Create the panel used for displaying the clients in the database
		JPanel displayPanel = createDisplayPanel();


		// The list of object to add to the JOptionPanel
		//
		Object[] array = {displayPanel, "Client", clientNameField, "Client Contact", clientContactNameField,
				"Client Phone", clientContactPhoneField, "Client Email", clientContactEmailField };

		// Create the buttons to be used

		Object[] options = {btnString1, btnString2};

		// Create the GUI
		createGui(array, options);
	}

	/************ ACCESSORS ************/
	public String getClientContactEmail() {
		return clientContactEmailField.getText();
	}
	
	public String getClientContactName() {
		return clientContactNameField.getText();
	}
	
	public String getClientContactPhone() {
		return clientContactPhoneField.getText();
	}
	
	public String getClientName() {
		return clientNameField.getText();
	}

	protected JPanel createDisplayPanel() {
		JPanel summaryPanel = new JPanel();

		clients = getTheClients();
		// getTheClients returns null when the lookup throws; an empty list then yields a 0x3 array
		// and an empty table.
		if (clients == null) clients = new ArrayList<Client>();
		
		JScrollPane scrollPane = createScrollingTable(getArray(clients, myTableColWidths), myTableColWidths, myColumnNames);
		scrollPane.setPreferredSize( new Dimension(400, 200) );            
		summaryPanel.add(scrollPane);

		return summaryPanel;
	}

	protected Object[][] getArray(List<Client> aList, int[] tableColWidths) {
		// Rows follow list order and columns are sized by tableColWidths, e.g. two clients give a
		// 2x3 array of id, name and contact.
		Object[][]columnArray = new Object[aList.size()][tableColWidths.length];
		
		for (int i=0; i<aList.size(); i++) {
			int k=0;
			
			Client aClient = aList.get(i);

			
			columnArray[i][k++] = aClient.getClientId();
			columnArray[i][k++] = aClient.getClientName();
			columnArray[i][k++] = aClient.getContactName();
		}

		return columnArray;
	}

	protected void handlePropertyChange(PropertyChangeEvent e) {
		// Only btnString2 counts as cancel; any other value, including btnString1, clears
		// cancelled, and both branches set exit.
		if (e.getNewValue().equals(btnString2)) {
			exit = true;
			cancelled = true;
		}
		else {
			cancelled = false;
			exit = true;
		}
	}
	
	protected boolean handleWasCancelled(boolean cancelled) {
		this.exit = true;
		return cancelled;
	}

	protected void outputSelection(JTable table) {
		int row = table.getSelectedRow();
		if (row < 0) return; // a first click changes the column selection before the row
		// createTable sets no sorter, so the view row equals the model row; column 0 holds the
		// client id from getArray.
		int clientId = (Integer)table.getModel().getValueAt(row,0);
		ArchiveConnection c = null;
		// A fresh connection is opened for each selection and closed in finally under the same
		// label; if reading fails, the fields keep their previous text.
		try {
			c = ArchiveConnection.getConnection("AddClientActionPanel.outputSelection");
			Client aClient = Client.read(c, clientId);
			clientNameField.setText(aClient.getClientName());
			clientContactNameField.setText(aClient.getContactName());
			clientContactPhoneField.setText(aClient.getContactPhone());
			clientContactEmailField.setText(aClient.getContactEmail());
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		finally {
			if (c != null) c.close("AddClientActionPanel.outputSelection");
		}
	}

	/**************************** PRIVATE METHODS *************************************/
	
	private List<Client> getTestClients() {
		// Fixed sample clients used only when debugMode is set.
		List<Client> testClients = new ArrayList<Client>();
		
		testClients.add(new Client("Client1", "Ralph Jones", "(202) 555-1212", "rjone@email.addr"));
		testClients.add(new Client("Client2", "Gomez Gonzalez", "(202) 555-1213", "ggonzalez@email.addr"));
		testClients.add(new Client("Client3", "Linda Smith", "(202) 555-1214", "lsmith@email.addr"));
		
		return testClients;
	}
	

	private List<Client> getTheClients() {
		ArchiveConnection c = null;
		List<Client> theClients = null;

		if (debugMode) {
			theClients = getTestClients();
		}
		else {
			try {
				c = ArchiveConnection.getConnection("getTheClients");
				theClients = Client.getList(c);
			}
			catch (Exception ex) {
				ex.printStackTrace();
				LOGGER.severe("AddClientActionPanel got exception " + ex + " trying to get list of clients");
				exit = true;
				JOptionPane.showMessageDialog(null, "An exception occurred getting a list of clients!\nContact support.", "ERROR", JOptionPane.ERROR_MESSAGE);
			}
			finally {
				// Closes only when getConnection succeeded, so a failed open does not trigger a
				// second error here.
				if (c != null) c.close("getTheClients");
			}
		}
		return theClients;
	}
}
// end AddClientActionPanel
