package melmeren.database.action.panel;

import melmeren.database.ComboObject;
import melmeren.database.ConceptMap;
import melmeren.database.DataBaseReader;
import melmeren.database.MapTag;
import melmeren.database.graphics.HistoryGraph;
import melmeren.database.graphics.HistoryNode;
import melmeren.main.MelmeRenMain;
import melmeren.modes.mindmapmode.MindMapController;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Non-modal dialog with the versionControl history of one map, over all its branches, either as
 * a table or as a graph. Clicking a history entry checks that version out; clicking a change
 * request number in the table shows that request.
 */
public class HistoryPanel extends ActionPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Table columns read by a click. A MAPID_COLUMN of -1 means the table has no map id column
	 * and the entry belongs to the map chosen in the combo.
	 */
	protected int CR_COLUMN = 5;
	protected int MAPID_COLUMN = -1;
	protected int DATE_COLUMN = 0;
	protected int VENDOR_COLUMN = 3;

	private final String[] columnNames = {"Date", "Source", "Branch", "Vendor", "Committer", "CR #", "Version", "Release", "Comment"};
	private final int[] columnWidths = {150, 150, 75, 50, 75, 50, 50, 50, 300};

	private final ConceptMap[] mapArray;
	private final JComboBox mapCombo;
	private final JRadioButton tableButton;
	private final JRadioButton graphButton;
	private final JPanel viewPanel = new JPanel(new BorderLayout());
	private Object[] history = new Object[0];
	/**
	 * Branch tags of the map in the combo, by branch id.
	 */
	private final Map<Integer, String> branchTags = new HashMap<Integer, String>();

	public HistoryPanel(MelmeRenMain aFrame, ConceptMap[] maps, DataBaseReader dbr, MindMapController controller) {
		super(aFrame, "History");
		this.dbr = dbr;
		this.controller = controller;
		mapArray = (maps != null) ? maps : new ConceptMap[0];

		// The map of the editor is selected before the listener is attached.
		mapCombo = new JComboBox(mapArray);
		if (mapArray.length > 0 && controller != null && controller.getMap() != null) {
			mapCombo.setSelectedIndex(setSelectedMap(mapArray, controller.getMap().getMapId(), -1));
		}
		mapCombo.addActionListener(this);

		ButtonGroup group = new ButtonGroup();
		tableButton = createRadioButtonInGroup("Table", group);
		graphButton = createRadioButtonInGroup("Graph", group);

		JPanel header = new JPanel();
		header.add(new JLabel("Map: "));
		header.add(mapCombo);
		header.add(tableButton);
		header.add(graphButton);

		viewPanel.setPreferredSize(new Dimension(850, 400));
		refresh(new ActionEvent(this, 0, "Table"));

		Object[] array = {header, viewPanel};
		Object[] options = {btnString1};
		createGui(array, options);
	}

	/**
	 * One row per ComboObject of history, in that order. Each cell is filled by its column name:
	 * MapId, Date, Source, Branch, Vendor (abbreviation), Committer, CR #, Version, Release,
	 * Comment. A click on a row opens that entry (see openEntry).
	 */
	public JScrollPane createHistoryTable(final Object[] history, int[] columnWidths, String[] columnNames) {
		Map<Integer, String> vendors = new HashMap<Integer, String>();
		Object[][] data = new Object[history.length][columnNames.length];
		for (int i = 0; i < history.length; i++) {
			ComboObject co = (ComboObject) history[i];
			for (int j = 0; j < columnNames.length; j++) {
				data[i][j] = getCell(co, columnNames[j], vendors);
			}
		}
		final JTable table = new JTable(new DefaultTableModel(data, columnNames) {
			private static final long serialVersionUID = 1L;

			@Override
			public boolean isCellEditable(int row, int col) {
				return false;
			}
		});
		for (int j = 0; j < columnWidths.length && j < columnNames.length; j++) {
			table.getColumnModel().getColumn(j).setPreferredWidth(columnWidths[j]);
		}
		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				int row = table.rowAtPoint(e.getPoint());
				if (row >= 0) {
					openEntry(table, row, table.columnAtPoint(e.getPoint()), (ComboObject) history[row]);
				}
			}
		});
		return new JScrollPane(table);
	}

	/**
	 * The entries shown last, as ComboObjects in changeDate order.
	 */
	public Object[] getHistory() {
		return history;
	}

	public boolean isGraph() {
		return graphButton.isSelected();
	}

	/**
	 * Reads the history of the map in the combo again and shows it as a graph when the action
	 * command is "Graph" (any case), otherwise as a table.
	 */
	public void refresh(ActionEvent e) {
		boolean graph = "Graph".equalsIgnoreCase(e.getActionCommand());
		(graph ? graphButton : tableButton).setSelected(true);
		viewPanel.removeAll();
		ConceptMap map = (ConceptMap) mapCombo.getSelectedItem();
		history = new Object[0];
		branchTags.clear();
		if (map != null) {
			history = ConceptMap.getDatesForMap(map.getMapName());
			List<MapTag> tags = MapTag.getMapTagsForMapId(map.getMapId());
			for (int i = 0; i < tags.size(); i++) {
				branchTags.put(tags.get(i).getBranchId(), tags.get(i).getTag());
			}
		}
		if (graph && map != null) {
			List<HistoryNode> nodes = new ArrayList<HistoryNode>();
			for (int i = 0; i < history.length; i++) {
				ComboObject co = (ComboObject) history[i];
				nodes.add(new HistoryNode(co.getDateStr(), co.getSourceStr(), co.getVersion(), co.getReleaseId(),
						co.getComment(), co.getBranchId(), co.getVendorId()));
			}
			viewPanel.add(new JScrollPane(new HistoryGraph(nodes, controller, map.getMapName(), null, map.getMapId())),
					BorderLayout.CENTER);
		} else {
			viewPanel.add(createHistoryTable(history, columnWidths, columnNames), BorderLayout.CENTER);
		}
		viewPanel.revalidate();
		viewPanel.repaint();
	}

	/**
	 * The map combo reloads the view in its current mode; the Table and Graph buttons switch it.
	 */
	@Override
	protected void handleActionPerformed(ActionEvent e) {
		if (e.getSource() == mapCombo) {
			refresh(new ActionEvent(this, 0, isGraph() ? "Graph" : "Table"));
		} else if ("TABLE".equals(e.getActionCommand()) || "GRAPH".equals(e.getActionCommand())) {
			refresh(e);
		}
	}

	@Override
	protected void handleCancelPropertyChange(PropertyChangeEvent e) {
	}

	@Override
	protected void handleComponentShown(ComponentEvent ce) {
	}

	@Override
	protected void handlePropertyChange(PropertyChangeEvent e) {
	}

	@Override
	protected boolean handleWasCancelled(boolean cancelled) {
		return cancelled;
	}

	/**
	 * The name of the map with this id among the maps of the combo, or null.
	 */
	@Override
	protected String getMapName(MindMapController controller, int mapId) {
		for (int i = 0; i < mapArray.length; i++) {
			if (mapArray[i].getMapId() == mapId) {
				return mapArray[i].getMapName();
			}
		}
		return null;
	}

	/**
	 * A click in CR_COLUMN on a single change request number shows that request. A click
	 * elsewhere checks out the map of the row at the row's date, for its vendor, on the entry's
	 * branch (the map's HEAD branch when the entry has none).
	 */
	private void openEntry(JTable table, int row, int col, ComboObject co) {
		if (col == CR_COLUMN) {
			int cr = 0;
			try {
				cr = Integer.parseInt(("" + table.getValueAt(row, col)).trim());
			} catch (NumberFormatException ex) {
				// not a single change request
			}
			if (cr > 0) {
				ChangeRequestPanel crp = new ChangeRequestPanel(theFrame, cr);
				crp.setVisible(true);
			}
			return;
		}
		if (controller == null) {
			return;
		}
		int mapId = (MAPID_COLUMN >= 0) ? Integer.parseInt("" + table.getValueAt(row, MAPID_COLUMN))
				: ((ConceptMap) mapCombo.getSelectedItem()).getMapId();
		String dateStr = (String) table.getValueAt(row, DATE_COLUMN);
		String vendorAbbrev = (String) table.getValueAt(row, VENDOR_COLUMN);
		try {
			DataBaseReader.branchId = (co.getBranchId() > 0) ? co.getBranchId() : MapTag.getHeadIdFor(mapId);
			createMap(controller, dateStr, getMapName(controller, mapId), vendorAbbrev, mapId);
		} catch (Exception ex) {
			LOGGER.warning("{openEntry} - Exception " + ex);
			JOptionPane.showMessageDialog(null, "Exception creating map " + ex);
		}
	}

	private String getCell(ComboObject co, String columnName, Map<Integer, String> vendors) {
		String value = null;
		if (columnName.equals("MapId")) {
			value = co.getMapId();
		} else if (columnName.equals("Date")) {
			value = co.getDateStr();
		} else if (columnName.equals("Source")) {
			value = co.getSourceStr();
		} else if (columnName.equals("Branch")) {
			value = branchTags.get(co.getBranchId());
		} else if (columnName.equals("Vendor")) {
			value = vendors.get(co.getVendorId());
			if (value == null) {
				try {
					value = co.getVendorAbbrev();
				} catch (Exception ex) {
					LOGGER.warning("{getCell} - Exception " + ex + " for vendor " + co.getVendorId());
				}
				vendors.put(co.getVendorId(), value);
			}
		} else if (columnName.equals("Committer")) {
			value = co.getCommitter();
		} else if (columnName.equals("CR #")) {
			value = co.getChangeRequest();
		} else if (columnName.equals("Version")) {
			value = co.getVersion();
		} else if (columnName.equals("Release")) {
			value = co.getReleaseId();
		} else if (columnName.equals("Comment")) {
			value = co.getComment();
		}
		return (value != null) ? value : "";
	}
}
