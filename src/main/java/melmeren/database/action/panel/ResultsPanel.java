package melmeren.database.action.panel;

import melmeren.database.Branch;
import melmeren.database.DataBaseNode;
import melmeren.database.DataBaseReader;
import melmeren.database.MapHighlighter;
import melmeren.database.MapInfo;
import melmeren.database.Vendor;
import melmeren.database.action.AbstractDatabaseAction;
import melmeren.database.layout.FractionalLayout;
import melmeren.database.layout.FrameConstraint;
import melmeren.main.MelmeRenMain;
import melmeren.modes.MindMap;
import melmeren.modes.MindMapNode;
import melmeren.modes.mindmapmode.MindMapController;
import melmeren.view.MapModule;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.event.CellEditorListener;
import javax.swing.plaf.ColorUIResource;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Runs the Find Actions Panel. It just allows this panel to show a number of
 * items and allow the user to move from the items to the map nodes that they
 * represent.
 */
@SuppressWarnings("serial")
public class ResultsPanel extends ActionTablePanel {

	private List<DataBaseNode> dataBaseNodes;
	protected boolean findResultPanel;
	private MapHighlighter highlighter;
	/**
	 * Editor for the text column. isCellEditable returns false, so JTable never starts editing,
	 * and the listener methods are left empty.
	 */
	private class TextAreaEditor implements TableCellEditor {
		JTextArea textArea = new JTextArea();
		JScrollPane scrollPane = new JScrollPane(textArea);

		@Override
		public void addCellEditorListener(final CellEditorListener arg0) {
		}

		@Override
		public void cancelCellEditing() {
		}

		@Override
		public Object getCellEditorValue() {
			return textArea.getText();
		}

		@Override
		public Component getTableCellEditorComponent(final JTable table,
				final Object value, final boolean isSelected, final int row,
				final int column) {
			textArea.setText((String) value);
			return scrollPane;
		}

		@Override
		public boolean isCellEditable(final EventObject arg0) {
			return false;
		}

		@Override
		public void removeCellEditorListener(final CellEditorListener arg0) {
		}

		@Override
		public boolean shouldSelectCell(final EventObject arg0) {
			return true;
		}

		@Override
		public boolean stopCellEditing() {
			return true;
		}
	}

	/**
	 * A single renderer instance serves every cell of the column. Each call refills the same text
	 * area with that cell's string.
	 */
	private class TextAreaRenderer implements TableCellRenderer {
		JScrollPane scrollPane;
		JTextArea textArea = new JTextArea();

		public TextAreaRenderer() {
			scrollPane = new JScrollPane(textArea);
		}

		@Override
		public Component getTableCellRendererComponent(final JTable table,
				final Object value, final boolean isSelected,
				final boolean hasFocus, final int row, final int col) {
			textArea.setText((String) value);
			textArea.setWrapStyleWord(true);
			textArea.setLineWrap(true);
			return scrollPane;
		}
	}

	private final int prevFirst = -1;

	private final int prevLast = -1;
	private String mapName;
	private List<MindMapNode> foundNodes;
	private static final long serialVersionUID = 1L;

	private JPanel optionPanel;

	private final String btnString1 = "Close";

	private JScrollPane tablePanel;
	public static int TEXT_AREA_COLUMN = 1;
	private int textAreaColumn = 1;
	private Class[] classes = { String.class, JTextArea.class, String.class };
	public String[] columnNames = { "Map Name", "Label" };
	private int[] colWidths = { 150, 350, 100 };
	protected List<Branch> aList = new ArrayList<Branch>();
	private int theVendorId;
	private boolean releasedOnly;
	private final static int MAP_NAME_COLUMN = 0;
	private final static int BRANCH_COLUMN = 1;

	/**
	 * Constructs a Result Panel given the title of the panel (dialog box), the
	 * message to be put up making it clear what the results are and the results
	 * themselves. The findResults parameter are items that can allow the map
	 * nodes to be located. In most cases they may not be required because the
	 * map is already loaded. Instead you just move up the parent tree from the
	 * selected item until you hit on a node that is in the map. That then is
	 * where you would start looking.
	 */
	public ResultsPanel(final String title, final String message,
			final MelmeRenMain frame, final DataBaseReader dbr,
			final MindMapController controller, final String[] headers,
			final String[][] findResults, final boolean findResultPanel) {
		super(frame, title, true /* modal */);

		this.dbr = dbr;
		this.controller = controller;

		// Panels from this constructor always take the find path.
		this.findResultPanel = true;

		if (headers != null) {
			columnNames = headers;
		}

		init(message, findResults);
	}

	/**
	 * Constructs a Result Panel given the title of the panel (dialog box), the
	 * message to be put up making it clear what the results are and the results
	 * themselves. The findResults parameter are items that can allow the map
	 * nodes to be located. In most cases they may not be required because the
	 * map is already loaded. Instead you just move up the parent tree from the
	 * selected item until you hit on a node that is in the map. That then is
	 * where you would start looking.
	 */
	public ResultsPanel(final String title, final String message,
			final MelmeRenMain frame, final DataBaseReader dbr,
			final MindMapController controller, final String[][] findResults,
			final List<DataBaseNode> findDatabaseResults,
			final String[] headers, final boolean findResultPanel) {
		super(frame, title, true /* modal */);

		this.dbr = dbr;
		this.controller = controller;

		foundNodes = null;
		dataBaseNodes = findDatabaseResults;
		if (headers != null) {
			columnNames = headers;
		}
		this.findResultPanel = true;

		init(message, findResults);
	}

	/**
	 * Constructs a Result Panel given the title of the panel (dialog box), the
	 * message to be put up making it clear what the results are and the results
	 * themselves. The findResults parameter are items that can allow the map
	 * nodes to be located. In most cases they may not be required because the
	 * map is already loaded. Instead you just move up the parent tree from the
	 * selected item until you hit on a node that is in the map. That then is
	 * where you would start looking.
	 */
	public ResultsPanel(final String title, final String message,
			final MelmeRenMain frame, final DataBaseReader dbr,
			final MindMapController controller, final String[][] findResults,
			final List<DataBaseNode> findDatabaseResults,
			final String[] headers, final Class[] classes,
			final boolean findResultPanel, final boolean releasedOnly) {
		super(frame, title, true /* modal */);

		this.dbr = dbr;
		this.controller = controller;

		foundNodes = null;
		dataBaseNodes = findDatabaseResults;
		if (headers != null) {
			// More headers than the default two switches to a four-column layout. The wrapped text
			// then moves to column 2 and gets the widest column (400).
			if (columnNames.length < headers.length) {
				// TEXT_AREA_COLUMN is static and stays 2 for later readers. Each panel lays out
				// its own table from textAreaColumn.
				TEXT_AREA_COLUMN = 2;
				textAreaColumn = 2;
				colWidths = new int[4];
				colWidths[0] = 150;
				colWidths[1] = 100;
				colWidths[2] = 400;
				colWidths[3] = 100;
			}
			columnNames = headers;
		}
		if (classes != null) {
			this.classes = classes;
		}
		this.findResultPanel = findResultPanel;
		this.releasedOnly = releasedOnly;

		init(message, findResults);
	}

	/**
	 * Explicit creation of a panel given the specifications desired
	 */
	public ResultsPanel(final String title, final String message,
			final MelmeRenMain aFrame, final DataBaseReader dbr,
			final MindMapController controller, final String[][] findResults,
			final List<MindMapNode> foundNodes, final String[] headers,
			final String mapName, final boolean findResultPanel,
			final int[] colWidths) {

		super(aFrame, title, true /* modal */);

		this.dbr = dbr;
		this.controller = controller;
		this.foundNodes = foundNodes;
		this.mapName = mapName;

		this.findResultPanel = findResultPanel;

		this.colWidths = colWidths;
		// Panels built here always take the non-find path in outputSelection and
		// highlightFoundNode, and match released maps only.
		this.findResultPanel = false;
		releasedOnly = true;

		if (headers != null) {
			columnNames = headers;
		}

		init(message, findResults);
	}

	/**
	 * Creates a result panel given the key information for it.
	 */
	public ResultsPanel(final String title, final String message,
			final MelmeRenMain aFrame, final DataBaseReader dbr,
			final MindMapController theController, final String[][] findResults,
			final List<String> foundNodes, final String[] headers,
			final Object mapName, final boolean findResultPanel) {
		this(title, message, aFrame, dbr, theController, headers, findResults,
				true);
	}

	public MapHighlighter getHighlighter() {
		return highlighter;
	}

	/**
	 * Handles the propertyChange event.
	 */
	@Override
	public void handlePropertyChange(final java.beans.PropertyChangeEvent e) {
		final String prop = e.getPropertyName();

		if (isVisible() && (e.getSource() == optionPane)
				&& ("value".equals(prop) || "inputValue".equals(prop))) {
			final Object value = optionPane.getValue();

			// Resetting the value below fires another property change. That second event arrives
			// with UNINITIALIZED_VALUE and ends here.
			if (value == JOptionPane.UNINITIALIZED_VALUE) {
				/* ignore reset */
				return;
			}

			/* Reset the JOptionPane's value */
			optionPane.setValue(JOptionPane.UNINITIALIZED_VALUE);

			if (btnString1.equals(value)) {
				setVisible(false);
			}

		}
	}

	/**
	 * A null node on either side means nothing is highlighted.
	 */
	public void highLightNode(MindMapNode foundMindMapNode,
			final DataBaseNode aNode) {
		if (foundMindMapNode == null || aNode == null) {
			return;
		}
		// dateStr is null when the root has no such attribute. It is passed on unchanged.
		final String dateStr = foundMindMapNode.getMap().getRootNode()
				.getAttribute("dateStr");

		highlightFoundNode(foundMindMapNode, aNode.getMapId(),
				aNode.getBranchId(), aNode.getVendorId(), dateStr);

	}

	/**
	 * Rebuilds the table given the data. This is called after everything is set
	 * up and it processes the data we have been given.
	 * 
	 * @param data
	 */
	public void rebuildTable(final String[][] data) {
		// This is a global look-and-feel setting. It must be set before createTable so this table
		// picks it up, and tables created later get it too.
		UIManager.put("Table.gridColor", new ColorUIResource(Color.gray));
		final JTable table = createTable(getMyTableModel(data, columnNames));
		final TableColumnModel colModel = table.getColumnModel();
		TableColumn col = colModel.getColumn(textAreaColumn);
		col.setCellRenderer(new TextAreaRenderer());
		col.setCellEditor(new TextAreaEditor());

		// Only entries of colWidths with a matching column are applied, because getColumn throws
		// ArrayIndexOutOfBoundsException for an index past the last column.
		for (int i = 0; i < colWidths.length && i < colModel.getColumnCount(); i++) {
			col = colModel.getColumn(i);
			col.setPreferredWidth(colWidths[i]);
		}
		// A 100-pixel row leaves room for several wrapped lines in the text-area column.
		table.setRowHeight(100);
		// The viewport is sized from the table before the table is wrapped in the scroll pane.
		table.setPreferredScrollableViewportSize(table.getPreferredSize());
		tablePanel = new JScrollPane(table);
		tablePanel
				.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		table.setCellSelectionEnabled(true);
		tablePanel.setVisible(true);
		optionPanel.add(tablePanel);
		tablePanel.setPreferredSize(new Dimension(800, 500));
		// pack runs after the table is added, so the dialog is sized around it.
		pack();
	}

	/**
	 * Finds the actual node in the currently opened map and highlights it.
	 * 
	 * @param foundMindMapNode
	 * @param mapId
	 * @param branchId
	 * @param dateStr
	 */
	protected void highlightFoundNode(final MindMapNode foundMindMapNode,
			final int mapId, final int branchId, final int vendorId,
			final String dateStr) {
		boolean successful = true;
		if (findResultPanel) {
			System.out.println("Changing to " + mapName + ", mapId is " + mapId
					+ ", vendorId is " + vendorId + ", branchId is "
					+ branchId + "\n");
			// Switching map modules happens only for find panels. If the switch fails, no node is
			// highlighted.
			successful = controller.getFrame().getController()
					.getMapModuleManager()
					.changeToMapModule(mapName, mapId, vendorId, branchId, dateStr);
			if (!successful) {
				System.out.println("The change was NOT SUCCESSFUL!");
			}
		}

		if (foundMindMapNode != null && successful) {
			MindMap map = null;
			if (controller != null) {
				map = controller.getFrame().getController().getMap();
			} else {
				map = foundMindMapNode.getMap();
			}

			if (map != null) {
				// The highlight is applied only when the current map's id and vendor match the
				// request. The branch is not compared.
				if (map.getMapId() != mapId || map.getVendorId() != vendorId) {
					System.out.println("Requested vendorId = " + vendorId);
					System.out.println("Requested mapId = " + mapId);
					final boolean mapIdVal = map.getMapId() == mapId;
					final boolean vendorIdVal = map.getVendorId() == vendorId;
					System.out
							.println("the highlighting failed, mapId compared = "
									+ mapIdVal
									+ ", vendorId compare = "
									+ vendorIdVal);

				} else {

					highlighter.highlightSelectedBranch(foundMindMapNode);
					final MapModule module = controller.getController()
							.getMapModule();
					AbstractDatabaseAction.updateBottomLabels(module);
				}
			}
		}
	}

	@Override
	protected void outputSelection(final JTable table) {
		final int row = table.getSelectedRow();
		final int col = table.getSelectedColumn();
		MindMapNode foundMindMapNode;
		// Navigation starts only for a click in the map name column while a row is selected.
		if ((col == MAP_NAME_COLUMN) && rowSelected) {
			// The FindResultPanel

			if (findResultPanel || dataBaseNodes != null) {// The FindResultPanel
				mapName = (String) table.getValueAt(row, MAP_NAME_COLUMN);
			}
			int oid;
			foundMindMapNode = null;
			DataBaseNode aNode = null;
			// Without database nodes, the map name column holds an index into foundNodes; "3"
			// selects foundNodes.get(3). Text that is not an int makes parseInt throw
			// NumberFormatException.
			if (dataBaseNodes == null) {
				final int selectedNodeNumber = Integer.parseInt((String) table
						.getValueAt(row, MAP_NAME_COLUMN));
				foundMindMapNode = foundNodes.get(selectedNodeNumber);
				final String dateStr = foundMindMapNode.getMap().getRootNode()
						.getAttribute("dateStr");
				highlightFoundNode(foundMindMapNode, foundMindMapNode.getMap()
						.getMapId(), foundMindMapNode.getMap().getBranchId(),
						foundMindMapNode.getMap().getVendorId(), dateStr);
				return;
			} else {
				aNode = dataBaseNodes.get(row);
				final int theMapId = aNode.getMapId();
				theVendorId = aNode.getVendorId();
				// A map name of the form "Name (12)" carries a vendor id. It yields theVendorId 12
				// and mapName "Name". The cut at firstPlace - 1 drops the single character before
				// '(', which is expected to be a space.
				if (mapName.contains("(")) {

					final int firstPlace = mapName.indexOf('(');
					final int secondPlace = mapName.indexOf(')');
					theVendorId = (Integer.parseInt(mapName.substring(
							firstPlace + 1, secondPlace).trim()));
					mapName = mapName.substring(0, firstPlace - 1).trim();

				}
				final MapInfo newMapInfo = new MapInfo(mapName, theMapId,
						aNode.getBranchId(), theVendorId);
				if (findResultPanel) {
					if (!containsDbn(loadedMaps, newMapInfo,
							releasedOnly)) {
						try {
							System.out.println("We need to load the map: "
									+ newMapInfo + " released Only = "
									+ releasedOnly);
							// The static branch id is set before createMap so that the load reads
							// this branch. It stays set for later readers.
							DataBaseReader.branchId = aNode.getBranchId();
							createMap(controller, newMapInfo.getMapDateStr(
									releasedOnly), mapName,
									Vendor.getVendorAbbreviation(theVendorId),
									aNode.getMapId());
							// Recording the map means a later click on a row of the same map finds
							// it in loadedMaps and does not load it again.
							loadedMaps.add(newMapInfo);
						} catch (final Exception e1) {
							e1.printStackTrace();
							JOptionPane.showMessageDialog(null,
									"Exception occurred: " + e1);
							return;
						} finally {
							// The finally block restores the cursor even when the catch block
							// returns early.
							restoreCursor();
						}

					}
				} else {
					if (!containsDbn(loadedMaps, newMapInfo)) {
						try {
							System.out.println("We need to load the map: "
									+ newMapInfo);
							setWaitCursor();
							DataBaseReader.branchId = aNode.getBranchId();
							createMap(controller, newMapInfo.getMapDateStr(),
									mapName, Vendor.getVendorAbbreviation(
											theVendorId), aNode.getMapId());
							loadedMaps.add(newMapInfo);

						} catch (final Exception e1) {
							System.out.println("Exception " + e1);
							JOptionPane.showMessageDialog(null,
									"Exception occurred: " + e1);
							return;
						} finally {
							restoreCursor();
						}

					}

				}
				oid = dataBaseNodes.get(row).getOid();
				System.out.println("Looking for oid '" + oid + "' in "
						+ mapName + " mapId = " + aNode.getMapId()
						+ ", mapVendor = " + aNode.getVendorId()
						+ ", branchId = " + aNode.getBranchId());

				setWaitCursor();
				final MapInfo mi = new MapInfo(mapName, aNode.getMapId(), aNode
						.getBranchId(), aNode.getVendorId());
				foundMindMapNode = getMindMapNode(mi, oid);
				restoreCursor();
			}
			if (foundMindMapNode != null) {
				System.out.println("Found node: " + foundMindMapNode
						+ " with oid = " + foundMindMapNode.getAttribute("oid")
						+ " with vendorId = "
						+ foundMindMapNode.getAttribute("vendorId")
						+ " with mapId = "
						+ foundMindMapNode.getMap().getMapId()
						+ " with branchId = " + aNode.getBranchId() + "\n");
			}
			highLightNode(foundMindMapNode, aNode);
		}
	}

	/**
	 * Returns true only for text Integer.parseInt accepts: an optional sign and decimal digits
	 * within int range. Null, empty text and "2147483648" give false.
	 */
	private boolean aNumber(final String str) {
		try {
			Integer.parseInt(str);
			return true;
		} catch (final Exception e) {
			return false;
		}

	}

	/**
	 * Returns true of the loadedMaps contain the map info of this one. This
	 * routines imply that if 2 Maps are provided which qualify for the same
	 * mapId and have the same name, then the first one will be used
	 * 
	 * @param loadedMaps
	 * @param mapInfo
	 */
	private boolean contains(final List<MapInfo> loadedMaps,
			final MapInfo mapInfo) {
		// The first entry that compares equal decides the result. An empty list gives false.
		for (final MapInfo mi : loadedMaps) {
			if (mi.equals(mapInfo)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns true if we found the map info according to our criteria.
	 * 
	 * @param loadedMaps
	 * @param mapInfo
	 */
	private boolean containsDbn(final List<MapInfo> loadedMaps,
			final MapInfo mapInfo) {
		// The two-argument form always matches with releasedOnly set to true.
		return containsDbn(loadedMaps, mapInfo, true);
	}

	/**
	 * Returns true if we found the map info according to our criteria.
	 * 
	 * @param loadedMaps
	 * @param mapInfo
	 * @param releasedOnly
	 */
	private boolean containsDbn(final List<MapInfo> loadedMaps,
			final MapInfo mapInfo, final boolean releasedOnly) {
		for (final MapInfo mi : loadedMaps) {
			if (mi.equals(mapInfo, releasedOnly)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * This scans all open maps and tries to locate the original node. Finds the
	 * node whose oid is oid in the open map matching the given map info.
	 * 
	 * @param mi
	 *            - The map info of the map that presumably contains the item
	 * @param oid
	 *            - The original id to be gleaned from the attribute oid
	 */
	private MindMapNode getMindMapNode(final MapInfo mi, final int oid) {
		MindMapNode mmn = null;
		String str = "Did not find oid in any open map!";
		final List openMaps = controller.getController().getMapModuleManager()
				.getMapModuleVector();
		for (int i = 0; i < openMaps.size(); i++) {
			final MapModule mm = (MapModule) openMaps.get(i);
			final String mapDisplayName = mm.getDisplayName();
			final MindMap mindMap = mm.getModel();
			final int mapId = mindMap.getMapId();
			final int vendorId = mindMap.getVendorId();
			final MapInfo info = new MapInfo(mapDisplayName, mapId, mindMap
					.getBranchId(), vendorId);
			// The comparison goes through MapInfo.equals, built with the module's display name.
			// Only the first matching open map is searched.
			if (info.equals(mi)) {
				final MindMap map = ((MapModule) openMaps.get(i)).getModel();
				mmn = getMindMapNode(map.getRootNode(), oid);
				str = "Found oid " + oid + " in mapInfo " + info;
				break;
			}
		}
		System.out.println(str);
		return mmn;
	}

	/**
	 * Searches the mapNode for the item whose oid is equal to oid
	 * 
	 * @param mapNode
	 * @param oid
	 */
	private MindMapNode getMindMapNode(MindMapNode mapNode, final int oid) {

		// The oid is stored as a string attribute, so oid 42 matches only the exact text "42". The
		// search is depth-first, parent before children, and the first match wins. Recursion depth
		// equals the tree depth.
		if ((mapNode.getAttribute("oid") != null)
				&& mapNode.getAttribute("oid").equals("" + oid)) {
			return mapNode;
		}
		final List children = mapNode.getChildren();
		for (int i = 0; i < children.size(); i++) {
			mapNode = (MindMapNode) children.get(i);
			MindMapNode foundMapNode = getMindMapNode(mapNode, oid);
			if (foundMapNode != null) {
				return foundMapNode;
			}
		}
		return null;
	}

	private void init(final String message, final String[][] findResults) {
		// The highlighter is created first because highlightFoundNode uses it on every selection.
		highlighter = new MapHighlighter(controller, dbr);

		optionPanel = new JPanel();
		final FractionalLayout fl = new FractionalLayout();
		optionPanel.setLayout(fl);
		fl.setConstraint(optionPanel, new FrameConstraint(0.00, 0, 0.00, 0,
				1.00, 0, 1.00, 0));

		final Object[] array = { message, optionPanel };

		final Object[] options = { btnString1 };
		// rebuildTable adds the table to optionPanel, so optionPanel must already exist. The
		// option pane is built afterwards around it.
		rebuildTable(findResults);

		optionPane = new JOptionPane(array, JOptionPane.INFORMATION_MESSAGE,
				JOptionPane.YES_NO_OPTION, null, options, options[0]);

		setContentPane(optionPane);

		// The window's close box does nothing, because windowClosing is empty. Only the Close
		// button hides the dialog.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(final WindowEvent we) {

			}
		});

		optionPane.addPropertyChangeListener(this);

		pack();
	}

	@SuppressWarnings("unused")
	private String trim(String mapName) {
		// The name is cut at the first '<', then at the first '*'. For example, "Plan*<x>" becomes
		// "Plan".
		int loc = mapName.indexOf("<");
		if (loc != -1) {
			mapName = mapName.substring(0, loc);
		}
		loc = mapName.indexOf("*");
		if (loc != -1) {
			mapName = mapName.substring(0, loc);
		}
		return mapName;
	}

}
