/*
 * Dialog panel that lets the user move field names between an Available table on the left and a
 * Used table on the right with four navigation buttons, then read the Used list back as export
 * headings. Both tables are backed by MyCustomTableModel, whose one-column data array is replaced
 * whole on each move rather than edited in place. After each move, jiggle fires data-changed
 * events on both models so the views repaint. The constructor stores the headings and used names
 * before init builds the select panel and passes it to createGui. On Enter, handlePropertyChange
 * decides whether the dialog may close, based on whether the Used table is empty.
 */
package melmeren.database.action.panel;

import melmeren.database.DataBaseReader;
import melmeren.main.MelmeRenMain;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * This class will produce a CustomExport Panel. Fields are moved between an "Available" and a "Used" table; the
 * used ones give the headings for the export.
 */
public class CustomExportPanel extends ActionTablePanel {
    private String mapName;

    /**
     * Single-column table model whose rows are rebuilt through reloadData; the outer panel also
     * reads and replaces the inherited data array directly.
     */
    private class MyCustomTableModel extends ActionTablePanel.MyTableModel {
        private static final long serialVersionUID = 1l;

        public MyCustomTableModel(Object[][] data, String[] columnNames) {
            super(data, columnNames);
        }

        /**
         * rows can change dynamically but columns are fixed.
         * @param value
         */
        @Override
        public void addRow(Object[] value) {
            int rows = getRowCount();
            List<Object[]> rowData = new ArrayList<>();
            for (int i = 0; i < rows; i++) {
                rowData.add(data[i]);
            }
            reloadData(rowData);
        }

        /**
         * Copies column 0 of each row into a one-element String array, so rows A and B yield
         * [[A],[B]]; the cast requires column 0 to hold strings.
         */
        public List<String[]> getRowData() {
            List<String[]> list = new ArrayList<>();
            for (int i = 0; i < getRowCount(); i++) {
                String[] row = new String[1];
                row[0] = (String) getValueAt(i, 0);
                list.add(row);
            }
            return list;
        }

        /**
         * Rebuilds the rows without the given index by copying the rows before and after it; for
         * three rows and row 1, the result holds the old rows 0 and 2.
         */
        public void removeRow(int row) {
            List<Object[]> rowData = new ArrayList<>();
            for (int i = 0; i < row; i++) {
                rowData.add(data[i]);
            }
            for (int i = row + 1; i < data.length; i++) {
                rowData.add(data[i]);
            }
            reloadData(rowData);
        }

        /**
         * The new array holds the same Object[] row references as the list, so rows are shared,
         * not copied; nothing here fires a table event, which jiggle does for the outer panel.
         */
        private void reloadData(List<Object[]> rowData) {
            int rows = rowData.size();
            data = new Object[rows][getColumnCount()];
            for (int i = 0; i < rows; i++) {
                data[i] = rowData.get(i);
            }
        }
    }

    /**
     * Names shown in the Used table when it is first built; later moves change only the table
     * models, not this list.
     */
    private List<String> usedFieldNames = new ArrayList<>();

    /**
     * Labels double as action commands: handleActionPerformed matches these exact strings, and the
     * buttons are stacked top to bottom in this order.
     */
    private String[] navButtonLabels = new String[] { ">", ">>", "<", "<<" };

    private JButton[] navButtons = new JButton[navButtonLabels.length];

    private final int[] colWidths = new int[] { 200 };

    /**
     * Preferred widths for the Available, Navigation and Used areas, indexed 0 to 2 by
     * createSelectPanel and createNavigationButtonPanel.
     */
    protected int[] widths = { 200, 100, 200 };

    private static final int[] defaultWidths = { 200, 100, 200 };

    /**
     * One heading array per area; indexes 0 and 2 become the column names of the Available and
     * Used tables.
     */
    protected String[][] headers = { { "Available" }, { "Navigation" }, { "Used" } };
    private static final String[][] defaultHeaders = { { "Available" }, { "Navigation" }, { "Used" } };

    private JTable availableTable;

    private JTable usedTable;

    // Panels
    private JPanel availableFieldsPanel;

    private JPanel usedFieldsPanel;

    private JPanel selectPanel;

    // createGui expects an object array though only one value is used.
    private Object[] array = new Object[1];

    /**
     * Full list of field names; it fills the Available table at start and is the source for both
     * move-all buttons.
     */
    private List<String> defaultHeadings;

    private static final String defaultNoRightColMsg = "You must have something in the Used column to export!";

    protected String noRightColMsg = "Duhh";

    /**
     * When true, pressing Enter with an empty Used table shows noRightColMsg and keeps the dialog
     * open.
     */
    private boolean requiresRightColumnValue = false;

    /**
     * Starts with every heading available and none used. A null reader is replaced by one created
     * with no controller; init has already run in the delegated constructor before dbr and mapName
     * are set.
     */
    public CustomExportPanel(MelmeRenMain frame, String mapName, DataBaseReader dbr, List<String> headings) {
        this(frame, "CustomExport", defaultHeaders, defaultWidths, headings, new ArrayList<>(), defaultNoRightColMsg, true);

        if (dbr == null) {
            LOGGER.warning("Having to create a DataBaseReader with no controller!");
            dbr = new DataBaseReader(null); // no controller
        }
        this.dbr = dbr;
        this.mapName = mapName;
    }

    /**
     * Every field that createSelectPanel reads (headers, widths, defaultHeadings, usedFieldNames)
     * must be assigned before the final init call. cancelled stays true until handlePropertyChange
     * sees Enter.
     */
    public CustomExportPanel(MelmeRenMain frame, String title, String[][] headers, int[] colWidths, List<String> leftRowData,
            List<String> rightRowData, String noRightColMsg, boolean requiresRightColumnValue) {
        super(frame, title, true);
        setPreferredSize(new Dimension(550, 400));

        this.headers = headers;
        this.widths = colWidths;

        this.noRightColMsg = noRightColMsg;
        this.requiresRightColumnValue = requiresRightColumnValue;
        btnString1 = "Enter";
        cancelled = true;
        defaultHeadings = leftRowData;
        this.usedFieldNames = rightRowData;

        init();
    }

    /**
     * Reads the Used model's data directly, so the result reflects every move made in the dialog,
     * in table order.
     */
    public List<String> getColumnHeadings() {
        Object[][] rowData = ((MyCustomTableModel) usedTable.getModel()).data;
        List<String> columnHeadings = new ArrayList<>();
        for (int i = 0; i < rowData.length; i++) {
            columnHeadings.add((String) rowData[i][0]);
        }
        return columnHeadings;
    }

    @Override
    protected AbstractTableModel getMyTableModel(Object[][] data, String[] columnNames) {
        return new MyCustomTableModel(data, columnNames);
    }

    @Override
    protected void handleActionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        for (int i = 0; i < navButtons.length; i++) {
            if (command.equals(navButtons[i].getActionCommand())) {
                if (command.equals(">")) {
                    moveValue(availableTable, usedTable);
                    return;
                } else if (command.equals("<")) {
                    moveValue(usedTable, availableTable);
                    return;
                } else if (command.equals(">>")) {
                    moveAllToUsed();
                } else if (command.equals("<<")) {
                    moveAllToAvailable();
                }
            }
        }
    }

    @Override
    protected void handlePropertyChange(PropertyChangeEvent e) {
        // On Enter, an empty Used table blocks closing only when requiresRightColumnValue is set;
        // any other button closes the dialog as cancelled.
        if (selectedButton == btnString1) {
            if (((MyCustomTableModel) usedTable.getModel()).data.length == 0 && requiresRightColumnValue) {
                JOptionPane.showMessageDialog(null, noRightColMsg);
                cancelled = false;

                exit = false;
            } else {
                cancelled = false;

                exit = true;
            }
        } else {
            cancelled = true;
            exit = true;
        }
    }

    @Override
    protected boolean handleWasCancelled(boolean cancelled) {
        // Don't need to do anything
        return cancelled;
    }

    /**
     * The select panel is wrapped in a one-element array because createGui takes an array; the
     * dialog offers the Enter and btnString2 options.
     */
    protected void init() {

        selectPanel = createSelectPanel();
        array[0] = selectPanel;
        Object[] options = { btnString1, btnString2 };
        createGui(array, options);
    }

    @Override
    protected void outputSelection(JTable table) {
    }

    private JPanel createFieldDisplayPanel(JTable table) {
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        // create a scroll pane for the data display.
        JScrollPane scrollPane = createScrollPane(table);
        panel.add(scrollPane, BorderLayout.CENTER);

        return panel;
    }

    private JButton createNavButtonAndAddToPanel(String label, JPanel panel) {
        JButton button = new JButton(label);
        button.addActionListener(this);
        panel.add(button);
        return button;

    }

    // creates navigation buttons used to move rows from one table to another
    // allows for moving only single selected record or all.
    private JPanel createNavigationButtonPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        for (int i = 0; i < navButtonLabels.length; i++) {
            navButtons[i] = createNavButtonAndAddToPanel(navButtonLabels[i], panel);
        }
        panel.setPreferredSize(new Dimension(widths[1], 400));
        return panel;
    }

    // used as a wrapper for the scroll pane for table display.
    private JScrollPane createScrollPane(JTable table) {
        return new JScrollPane(table);
    }

    private JPanel createSelectPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        // The layout places Available at WEST, the navigation buttons at CENTER and Used at EAST;
        // both tables must exist before jiggle or moveValue read their models.
        availableTable = createTable(getAvailableFields(), headers[0]);
        availableFieldsPanel = createFieldDisplayPanel(availableTable);
        availableFieldsPanel.setPreferredSize(new Dimension(widths[0], 400));

        JPanel navigationButtonPanel = createNavigationButtonPanel();

        usedTable = createTable(getUsedFieldNames(), headers[2]);
        usedFieldsPanel = createFieldDisplayPanel(usedTable);
        usedFieldsPanel.setPreferredSize(new Dimension(widths[2], 400));

        panel.add(availableFieldsPanel, BorderLayout.WEST);
        panel.add(navigationButtonPanel, BorderLayout.CENTER);
        panel.add(usedFieldsPanel, BorderLayout.EAST);

        return panel;
    }

    private JTable createTable(String[][] data, String[] columnHeadings) {
        return createTable(getMyTableModel(data, columnHeadings));
    }

    /**
     * Builds a new one-column array of the old column 0 values with newField appended; old rows
     * [A],[B] plus C give [A],[B],[C], and empty oldData gives one row.
     */
    private Object[][] getArray(Object[][] oldData, String newField) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < oldData.length; i++) {
            list.add((String) oldData[i][0]);
        }
        list.add(newField);

        Object[][] result = new Object[list.size()][1];
        for (int i = 0; i < list.size(); i++) {
            result[i][0] = list.get(i);
        }
        return result;
    }

    /**
     * Always rebuilt from defaultHeadings rather than the current table, so each call returns the
     * full list in its original order.
     */
    private String[][] getAvailableFields() {
        String[][] available = new String[defaultHeadings.size()][1];
        for (int i = 0; i < available.length; i++) {
            available[i][0] = defaultHeadings.get(i);
        }
        return available;
    }

    private String[][] getUsedFieldNames() {
        String[][] used = new String[usedFieldNames.size()][1];
        for (int i = 0; i < used.length; i++) {
            used[i][0] = usedFieldNames.get(i);
        }

        return used;
    }

    /**
     * Both models are refreshed because every move changes both sides.
     */
    private void jiggle() {
        ((AbstractTableModel) usedTable.getModel()).fireTableDataChanged();
        ((AbstractTableModel) availableTable.getModel()).fireTableDataChanged();
    }

    /**
     * Empties Used and restores Available to the full default list, discarding any order the user
     * built up.
     */
    private void moveAllToAvailable() {
        Object[][] rowData = getAvailableFields();
        ((MyCustomTableModel) usedTable.getModel()).data = new Object[0][1];
        ((MyCustomTableModel) availableTable.getModel()).data = rowData;
        jiggle();
    }

    /**
     * Replaces Used with the full default list in default order and empties Available; existing
     * Used rows are overwritten, not appended to.
     */
    private void moveAllToUsed() {
        Object[][] rowData = getAvailableFields();
        ((MyCustomTableModel) availableTable.getModel()).data = new Object[0][1];
        ((MyCustomTableModel) usedTable.getModel()).data = rowData;
        jiggle();
    }

    /**
     * Removes the selected row from the source and appends its value to the end of the target, so
     * target order follows the order of moves; with no selection, a message is shown and nothing
     * changes.
     */
    private void moveValue(JTable from, JTable to) {
        int row = from.getSelectedRow();
        if (row == -1) {
            JOptionPane.showMessageDialog(null, "You must select a row to move.");
            return;
        }
        // The value is read before removeRow, because removal shifts the following rows up.
        String value = (String) from.getModel().getValueAt(row, 0);
        ((MyCustomTableModel) from.getModel()).removeRow(row);
        Object[][] newData = ((MyCustomTableModel) from.getModel()).data;
        Object[][] oldData = ((MyCustomTableModel) to.getModel()).data;
        Object[][] rowData = getArray(oldData, value);

        ((MyCustomTableModel) from.getModel()).data = newData;
        ((MyCustomTableModel) to.getModel()).data = rowData;
        jiggle();
    }

}
