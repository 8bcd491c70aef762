/*
 * A panel for viewing vendors and entering a vendor's name and two-character abbreviation. A table
 * shows the vendors loaded during construction, and clicking a row copies that vendor into the
 * fields. Loading also fills abbreviations, which the validation rules use together with vendors
 * for uniqueness checks. Either button sets exit; only btnString2 also marks the panel cancelled.
 * The entered values are read back through getName and getAbbreviation.
 */
package melmeren.database.action.panel;

import melmeren.database.ArchiveConnection;
import melmeren.database.DataBaseReader;
import melmeren.database.Vendor;
import melmeren.main.MelmeRenMain;
import melmeren.modes.mindmapmode.MindMapController;

import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.AbstractTableModel;

public class AddVendorActionPanel extends ActionTablePanel {
	/**
	 * Public and static, so setting it before construction makes getVendors use three fixed test
	 * vendors.
	 */
	public static boolean debugMode = false;
	private AbstractTableModel mtm;
	private JTextField nameField;
	private JTextField abbreviationField;
	private List<Vendor> vendors = new ArrayList<Vendor>();
	/**
	 * Abbreviations of the loaded vendors, filled by getVendors and given to the abbreviation
	 * uniqueness rule.
	 */
	private List<String> abbreviations = new ArrayList<String>();
	private static final int[] tableColWidths = { 250, 100 };
	private static final String[] columnNames = { "Name", "Abbreviation" };

	public AddVendorActionPanel(MelmeRenMain aFrame, DataBaseReader dbr,
			MindMapController controller) {
		super(aFrame, "Manage Vendors", true);
		btnString1 = "Add Vendor";
		if (dbr == null) {
			dbr = new DataBaseReader(null);
		}
		this.dbr = dbr;
		String msgString1 = "Name";
		nameField = new JTextField(30);
		String msgString2 = "Abbreviation";
		// A width hint of two columns matches the rule that the abbreviation has exactly two
		// characters.
		abbreviationField = new JTextField(2);

		JPanel displayPanel = createDisplayPanel();

		// createGui receives the table panel, then each label string followed by its field.
		Object[] array = { displayPanel, msgString1, nameField, msgString2,
				abbreviationField };

		Object[] options = { btnString1, btnString2 };

		setPreferredSize(new Dimension(600, 400));

		createGui(array, options); // create the gui
	}
	
	public String getAbbreviation() {
		return abbreviationField.getText();
	}
	
	public String getName() {
		return nameField.getText();
	}

	protected JPanel createDisplayPanel() {
		JPanel summaryPanel = new JPanel();
		vendors = getVendors();
		JScrollPane scrollPane = createScrollingTable(getArray(vendors),
				tableColWidths, columnNames);
		scrollPane.setPreferredSize(new Dimension(400,200));
		summaryPanel.add(scrollPane);
		return summaryPanel;
	}

	/**
	 * Rows of name and abbreviation in list order; for example, the three test vendors give a 3x2
	 * array.
	 */
	protected Object[][] getArray(List<Vendor> aList) {
		Object[][] columnArray = new Object[aList.size()][tableColWidths.length];
		int column;
		for (int i = 0; i < aList.size(); i++) {
			column = 0;
			Vendor aVendor = aList.get(i);
			columnArray[i][column++] = aVendor.getName();
			columnArray[i][column++] = aVendor.getAbbreviation();
		}
		return columnArray;
	}


	/**
	 * Both outcomes set exit; cancelled alone tells btnString2 apart from any other button.
	 */
	protected void handlePropertyChange(PropertyChangeEvent e) {
		if (e.getNewValue().equals(btnString2)) {
			exit = true;
			cancelled = true;
		} else {
			cancelled = false;
			exit = true;
		}
	}

	/**
	 * Four error rules: the name must be non-empty, the name must be unique in vendors, the
	 * abbreviation must have exactly two characters, and the abbreviation must be unique in
	 * abbreviations.
	 */
	protected List<ValidationRule> loadRules() {
		List<ValidationRule> aList = new ArrayList<ValidationRule>();
		aList.add(new ValidationRule(ValidationRule.ERROR,
				"Vendor Name must be filled in.", nameField, "length > 0"));
		aList.add(new ValidationRule(ValidationRule.ERROR,
				"Vendor Name must be unique.", nameField, "name is unique",
				vendors));
		aList.add(new ValidationRule(ValidationRule.ERROR,
				"The abbreviation must be supplied and consist of two characters.", abbreviationField, "length == 2"));
		aList.add(new ValidationRule(ValidationRule.ERROR,
				"Vendor abbreviation must be unique.", abbreviationField, "name is unique",
				abbreviations));
		return aList;
	}

	/**
	 * Table rows line up with vendors by index, because getArray builds them in list order.
	 */
	protected void outputSelection(JTable table) {
		int row = table.getSelectedRow();
		Vendor aVendor = vendors.get(row);
		nameField.setText(aVendor.getName());
		abbreviationField.setText(aVendor.getAbbreviation());
		pack();
	}

	private List<Vendor> getTestVendors() {
		List<Vendor> testVendors = new ArrayList<Vendor>();
		testVendors.add(new Vendor("vendor1", "V1"));
		testVendors.add(new Vendor("vendor2", "V2"));
		testVendors.add(new Vendor("vendor3", "V3"));
		return testVendors;
	}

	/**
	 * Loads the vendors through a connection opened under the name getVendors and collects their
	 * abbreviations. On failure it shows an error, sets exit and returns an empty list. The
	 * finally block closes the connection under the same name it was opened with.
	 */
	private List<Vendor> getVendors() {
		ArchiveConnection connection = null;
		List<Vendor> theVendors = null;
		if (debugMode == true) {
			theVendors = getTestVendors();
			for (Iterator it = theVendors.iterator(); it.hasNext();) {
				Vendor vendor = (Vendor) it.next();
				abbreviations.add(vendor.getAbbreviation());
			}
			return theVendors;
		}
		try {
			connection = ArchiveConnection.getConnection("getVendors");
			theVendors = Vendor.getList(connection, "");
			for ( Iterator it = theVendors.iterator() ; it.hasNext() ; ) {
				Vendor vendor = (Vendor)it.next();
				abbreviations.add(vendor.getAbbreviation());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			LOGGER.severe("AddVendorActionPanel got exception " + ex
					+ " trying to get list of users");
			theVendors = new ArrayList<Vendor>();
			exit = true;
			JOptionPane
					.showMessageDialog(
							null,
							"An exception occurred getting a list of vendors!\nContact support.",
							"ERROR", JOptionPane.ERROR_MESSAGE);
		} finally {
			if (connection != null) {
				connection.close("getVendors");
			}
		}
		return theVendors;
	}
}
