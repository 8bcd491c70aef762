/*
 * Abstract Swing panel base that shows data in a single-selection table and hands each finished
 * selection change to the subclass's outputSelection. Subclasses call createScrollingTable, which
 * builds an array-backed MyTableModel through the overridable getMyTableModel hook, wraps it in a
 * table with row and column selection listeners, stores that table in the table field and applies
 * preferred column widths. Both listeners set rowSelected before calling outputSelection, so the
 * subclass can tell which axis moved. getPeople loads the people for DataBaseReader.clientId, or a
 * fixed test list in debugMode.
 */
package melmeren.database.action.panel;

import melmeren.database.DataBaseReader;
import melmeren.database.Person;
import melmeren.main.MelmeRenMain;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

// ActionTablePanel
public abstract class ActionTablePanel extends ActionPanel {
	
	private Cursor currentCursor;


	/**
	 * Listens on the column selection model; clearing rowSelected first tells outputSelection that
	 * the column, not the row, changed. Adjusting events are skipped so only the final selection
	 * of a drag is reported.
	 */
	protected class MyColumnListener implements ListSelectionListener {
		private JTable table; 
	 	public MyColumnListener(JTable t) { this.table = t; }
		public void valueChanged(ListSelectionEvent event) {
			if (event.getValueIsAdjusting()){
				return;
			}
			rowSelected = false;
			outputSelection (table);
		}
		
	}
	
	/**
	 * Listens on the row selection model and sets rowSelected before outputSelection; with cell
	 * selection on, one click can fire this and the column listener, so outputSelection may run
	 * twice.
	 */
	protected class MyRowListener implements ListSelectionListener {
		private JTable table; 
	 	public MyRowListener(JTable t) { this.table = t; }
		public void valueChanged(ListSelectionEvent event) {
			if (event.getValueIsAdjusting()){
				return;
			}
			 rowSelected = true;
			outputSelection (table);
		}
		
	}
	

	protected class MyTableModel extends AbstractTableModel {
		private static final long serialVersionUID = 1L;
		/**
		 * Replaced by a new array on every addRow and deleteRow, so a reference taken through
		 * getData before either call goes stale.
		 */
		public Object[][] data;
		private String[] columnNames;
		
		public MyTableModel(Object[][] data, String[] columnNames) {
			this.data = data;
			this.columnNames = columnNames;
		}
		/**
		 * Copies every row into an array one row longer and puts obj last, e.g. 3x3 becomes 4x3;
		 * obj must hold at least getColumnCount values or the copy throws.
		 */
		public void addRow(Object[] obj) {

			int origRows = this.getRowCount();
			Object[][]newData = new Object[origRows+1][this.getColumnCount()];
			for (int i=0; i<origRows; i++) {
				for (int j=0; j<this.getColumnCount(); j++) {
					newData[i][j] = data[i][j];
				}
			}
			for (int j=0; j<this.getColumnCount(); j++) {
				newData[origRows][j] = obj[j];
			}
			data = newData;
			fireTableDataChanged();
		}
		
		/**
		 * row must be a valid index of a non-empty table: each other row is copied down by k, so
		 * rows 0..4 minus row 2 become old rows 0,1,3,4.
		 */
		public void deleteRow(int row) {
			int oldRowCount = this.getRowCount();
			Object[][] newData = new Object[oldRowCount-1][this.getColumnCount()];
			int k=0;
			for (int i=0; i<oldRowCount; i++) {
				if (i != row) {
					for (int j=0; j<this.getColumnCount(); j++) {
						newData[k][j] = data[i][j];
					}
					k++;
				}
			}
			data = newData;
			fireTableDataChanged();
		
		}
		
		/**
		 * Takes the class from row 0, so an empty table or a null first cell gives Object.class;
		 * JTable picks its renderer from this, e.g. right-aligned for an Integer id column.
		 */
		public Class getColumnClass(int c) {
			if( getValueAt(0, c) == null ){
				return Object.class;
			} else{
				return getValueAt(0, c).getClass();
			}
		}

		public int getColumnCount() {
			return columnNames.length;
		}

		public String getColumnName(int col) {
			return columnNames[col];
		}

		public Object [][] getData() {
			return data;
		}

		public int getRowCount() {
			return data.length;
		}

		/**
		 * Out-of-range indices return null instead of throwing, which lets getColumnClass probe
		 * row 0 of an empty table.
		 */
		public Object getValueAt(int row, int col) {
			if ((row < 0) || (row >= this.getRowCount())) {
				return null;
			}

			if ((col < 0) || (col >= this.getColumnCount())) {
				return null;
			}

			return data[row][col];
		}

		/**
		 * Has no bounds check, unlike getValueAt.
		 */
		public void setValueAt(Object val, int row, int col) {
			data[row][col] = val;
			this.fireTableCellUpdated(row, col);
		}
	}

	private static final long serialVersionUID = 1L;

	protected int CR_COLUMN = 4;
	/**
	 * Named after the runtime class, so each subclass logs under its own name.
	 */
	protected Logger LOGGER = Logger.getLogger(this.getClass().getName());
	protected JTable  table;
	protected boolean rowSelected = false;
	
	public ActionTablePanel(MelmeRenMain aFrame, String title) {
		super(aFrame, title, true);
		theFrame = aFrame;
		this.setTitle(title);
		errorMsg = "getImageIcon";
		errorMsg = "";
		// In testing mode the project id is fixed to 1 before any subclass builds its table.
		if (DataBaseReader.testing) DataBaseReader.setProjectId(1);
	}

	public ActionTablePanel(MelmeRenMain aFrame, String title, boolean val) {
		this(aFrame, title);
	}
	
	public JScrollPane createScrollingTable(Object[][] data, int[] colWidths, String[] columnNames) {
		
		
		// Overwrites the table field, so getTable and the listeners' outputSelection calls refer
		// to the latest table built.
		table = createTable(getMyTableModel(data, columnNames));

		JScrollPane scrollPane = new JScrollPane(table);
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);

		table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		// Widths are set after all-columns auto-resize, so they act as proportions of the viewport
		// width; colWidths must not be longer than the column count.
		adjustColWidths(table, colWidths);

		return scrollPane;
	}

	public JTable createTable(TableModel mtm) {
		JTable aTable = new JTable(mtm);

	        aTable.setFillsViewportHeight(true);
		
	           aTable.getSelectionModel().addListSelectionListener(new MyRowListener(aTable));
	           aTable.getColumnModel().getSelectionModel().addListSelectionListener(new MyColumnListener(aTable));
	           JTableHeader header = aTable.getTableHeader();
	           header.setBackground(Color.yellow);
	     
		aTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		aTable.setRowSelectionAllowed(true);
		aTable.setColumnSelectionAllowed(true);
		aTable.setCellSelectionEnabled(true);
		// With cell selection and SINGLE_SELECTION both models hold at most one index, so one
		// click selects exactly one cell.
		aTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		return aTable;
	}
	
	public JTable getTable() {
		return table;
	}

	protected void adjustColWidths(JTable table, int[] colWidths) {
		for (int vColIndex = 0; vColIndex < colWidths.length; vColIndex++) {

			TableColumn col = table.getColumnModel().getColumn(vColIndex);

			col.setPreferredWidth(colWidths[vColIndex]);
		}
	}

	protected AbstractTableModel getMyTableModel(Object[][] data, String[] columnNames) {
		return new MyTableModel(data, columnNames);
	}

	/**
	 * In debugMode this returns the fixed test list. If the lookup throws, it returns an empty list
	 * after logging, setting exit and showing an error dialog.
	 */
	protected List<Person> getPeople() {
		// Starts empty so a failed lookup returns an empty list, not null.
		List<Person> thePeople = new ArrayList<Person>();

		if (debugMode) return getTestPeople();
		
		try {
			if (theFrame != null) // null in the panels' demo mains
				theFrame.out ("Getting people");
			thePeople = Person.getPeopleForClient(DataBaseReader.clientId);
		}
		catch (Exception ex) {
			ex.printStackTrace();
			LOGGER.severe("AddPersonActionPanel got exception " + ex + " trying to get list of people");
			exit = true;
			JOptionPane.showMessageDialog(null, "An exception occurred getting a list of people!\nContact support.", "ERROR", JOptionPane.ERROR_MESSAGE);
		}

		return thePeople;
	}

	protected void handleActionPerformed(ActionEvent e) {
		
	}

	protected void handleCancelPropertyChange(PropertyChangeEvent e) {
		
	}

	protected void handleComponentShown(ComponentEvent ce) {
		
	}

	protected void handlePropertyChange(PropertyChangeEvent e) {
		
	}

	/**
	 * Default keeps the caller's value unchanged.
	 */
	protected boolean handleWasCancelled(boolean cancelled) {
		return cancelled;
	}

	/**
	 * Called after each finished row or column selection change; the table may have no selected
	 * row at that point.
	 */
	protected abstract void outputSelection(JTable table);

	private List<Person> getTestPeople() {
		List<Person> testPeople = new ArrayList<Person>();
		Person p = new Person("Alex", "Sample", "5550000000", "asample@company.example",  null, null, null, 1);
		p.setNote("This is a note that should have\ntwo lines\nwith another after");
		testPeople.add(p);
		testPeople.add(new Person("Chris", "Sample", null, "csample@company.example",  null, null, null, 1));
		testPeople.add(new Person("Sam", "Sample", "5550000000", "ssample@company.example",  null, null, null, 1));
		return testPeople;
	}

	
}
// end ActionTablePanel
