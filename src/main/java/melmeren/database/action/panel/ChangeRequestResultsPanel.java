package melmeren.database.action.panel;

import melmeren.database.Branch;
import melmeren.database.CRComboObject;
import melmeren.database.DataBaseReader;
import melmeren.database.MapHighlighter;
import melmeren.main.MelmeRenMain;
import melmeren.modes.MindMapNode;
import melmeren.modes.mindmapmode.MindMapController;

import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Modal dialog showing results in a table; selecting a row opens the change request whose number
 * is in column 0.
 */
public class ChangeRequestResultsPanel extends ActionTablePanel{
	protected boolean findResultPanel;
	private int prevFirst = -1;
	private int prevLast = -1;
	private String crNumber;
	private List<MindMapNode> foundNodes;
	private CRComboObject changeRequest;
	private MapHighlighter highlighter;
	int cr = -1;
	private static final long serialVersionUID = 1L;
	private JPanel optionPanel;
	private final String btnString1 = "Close";
	private JScrollPane tablePanel;
	public String[] columnNames = {
			"Map Name",
			"Label"
	};
	private final int[] columnWidths = {
			150,
			2000};
	protected List<Branch> aList = new ArrayList<Branch>();
	private static final int CR_ID_COLUMN = 0;
	private static final int BRANCH_COLUMN = 1;
	/**
	 * Constructor
	 * 
	 * Title of the results table, Message to the user, parent frame, sql
	 *  connected data base, mind map controller, results
	 *
	 */
	public ChangeRequestResultsPanel(
			String title,
			String message, 
			MelmeRenMain frame,
			DataBaseReader dbr,
			MindMapController controller,
			String[] headers,  //may be null
			String[][] results,  //may be empty
			boolean findResultPanel)
	{
		super(frame, title, true);
		this.dbr = dbr;
		this.controller = controller;
		// Only this constructor builds a highlighter, so getHighlighter returns null for panels
		// made by the second constructor.
		this.highlighter = new MapHighlighter(controller, dbr);
		this.findResultPanel = (
				findResultPanel);
		// Supplied headers replace the default two column names.
		if (headers != null) columnNames = headers;
		init(message, results);
	}
	
	public ChangeRequestResultsPanel(
			String title,
			String message, 
			MelmeRenMain aFrame,
			DataBaseReader dbr,
			MindMapController controller,
			String[][] findResults,  //may be empty
			List<MindMapNode> foundNodes, //may be empty
			String[] headers,  //may be null
			String mapName,  //used for CR  lookup
			boolean findResultPanel)
	{
		super(aFrame, title, true);
		this.dbr = dbr;
		this.controller = controller;
		this.foundNodes = foundNodes;
		// The map name is held in crNumber until a row selection overwrites it.
		this.crNumber = mapName;
		this.findResultPanel = (
		findResultPanel);
		if (headers != null) columnNames = headers;
		init(message, findResults);
	}
	
	public ChangeRequestResultsPanel(String title,
			String message, MelmeRenMain frame,
			DataBaseReader dbr, MindMapController theController,
			String[][] results, List<String> findResults, String[] headers,
			Object mapName2, boolean findResultPanel2) {
		
		// Delegates to the first constructor, always with findResultPanel true.
		this(title, message, frame,
				dbr,
				theController,
				headers,  //may be null
				results,
				true);
	}
	
	/**
	 * 
	 * @return highlighter
	 */
	public MapHighlighter getHighlighter(){
		return highlighter;
	}

	/**
	 * 
	 * @return number of the selected change request
	 */
	public int getSelectedChangeRequest() {
		// Stays -1 until a row has been selected.
		return cr;
	}
	
	public void handlePropertyChange(PropertyChangeEvent e) {
		String prop = e.getPropertyName();
		if (isVisible()
				&& (e.getSource() == optionPane)
				&& (JOptionPane.VALUE_PROPERTY.equals(prop) || JOptionPane.INPUT_VALUE_PROPERTY
						.equals(prop))) {
			Object value = optionPane.getValue();
			if (value == JOptionPane.UNINITIALIZED_VALUE) {
				// ignore reset
				return;
			}
			// Reset the JOptionPane's value.
			// If you don't do this, then if the user
			// presses the same button next time, no
			// property change event will be fired.
			optionPane.setValue(JOptionPane.UNINITIALIZED_VALUE);
				// Only Close hides the dialog; the window close button does nothing because of
				// DO_NOTHING_ON_CLOSE and the empty windowClosing.
				if ("Close".equals(value)) {
					setVisible(false);
				}
			
		}
	}

	/**
	 * Needs optionPanel to exist; init creates it before the first call.
	 */
	public void rebuildTable(String[][] data){
		 table = createTable (getMyTableModel(data, columnNames));
		 tablePanel = new JScrollPane(table);
		tablePanel.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		tablePanel.setVisible(true);
		optionPanel.add(tablePanel);
		optionPanel.setPreferredSize(new Dimension(800,500));
		pack();
	}
	
	protected void outputSelection(JTable table){
		int row = table.getSelectedRow();
		if (row < 0) return; // a first click changes the column selection before the row
		// Column 0 must hold a decimal number such as "42", giving cr 42; other text makes
		// parseInt throw NumberFormatException.
		crNumber = (String)table.getValueAt(row,CR_ID_COLUMN);
		Logger.getLogger(getClass().getName()).info("Looking for crNumber '" +crNumber+"' in row "+row);  
		cr = Integer.parseInt(crNumber);
		ChangeRequestPanel crp = new ChangeRequestPanel(getFrame(), cr);
		crp.setVisible(true);
		// Read back after the change request panel has been shown.
		changeRequest = crp.getCR();
		
	}
	
	private void init(String message, String[][] findResults) {
		this.optionPanel = new JPanel();
		Object[] array = { message, optionPanel};            
		Object[] options = { btnString1 };
		// The table is built before the option pane so optionPanel already has its content when
		// the pane is created.
		rebuildTable(findResults);
		optionPane = new JOptionPane(array, JOptionPane.INFORMATION_MESSAGE,
				JOptionPane.YES_NO_OPTION, null, options, options[0]);
		setContentPane(optionPane);
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent we) {
			}
		});
		//Register an event handler that reacts to option pane state changes.
		optionPane.addPropertyChangeListener(this);
		pack();
	}

}
