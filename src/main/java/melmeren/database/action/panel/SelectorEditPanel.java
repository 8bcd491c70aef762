/*
 * Runs a dialog for editing the values of a named selector for the current client. A combo box
 * lists selector names, and its index 0 starts the creation of a new name. Choosing a name loads
 * its values through Selector.getValues into a one-column table. The text field and the add,
 * remove and edit buttons change that in-memory list, and each change is also recorded in one of
 * three pending lists (new, edited, deleted). saveChanges writes those lists through one
 * connection, the save button is visible only while any of them has entries, and switching
 * selector or closing with unsaved changes first asks whether to save.
 */
package melmeren.database.action.panel;

import melmeren.database.ArchiveConnection;
import melmeren.database.DataBaseReader;
import melmeren.database.Selector;
import melmeren.main.MelmeRenMain;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

public class SelectorEditPanel extends ActionTablePanel {

    private static final String[] columnNames = new String[]{"Value"};
    /**
     * One width per table column; its length sets the column count of the data array built in
     * createSelectorValueTable.
     */
    private final int[] colWidths = new int[]{450};
    private JComboBox listOfSelectorsComboBox;
    private JScrollPane tablePanel;
    JPanel selectorValuesPanel;
    JPanel optionPanel;
    JButton addButton;
    JButton removeButton;
    JButton saveButton;
    /**
     * Table row last picked in outputSelection, and -1 until a row is picked.
     */
    int selected = -1;
    JButton editButton;
    JTextField valueField;
    JPanel valuesPanel;
    /**
     * Set by every successful add, remove or edit and cleared by a save or by checkForSave; it
     * decides whether switching selector or closing the dialog asks to save first.
     */
    private boolean valueChanged = false;
    /**
     * The list the table shows: add and remove replace it with a new list, while edit renames its
     * elements in place.
     */
    private List<Selector> values;
    private int kk;
    /**
     * Values added since the last load or save; an unsaved value that is removed is taken out of
     * here instead of being queued for delete.
     */
    private List<Selector> newItems = new ArrayList<Selector>();
    /**
     * Only values with oid > 0 are queued here and in editedItems, so unsaved values never reach
     * delete or update.
     */
    private List<Selector> deletedItems = new ArrayList<Selector>();
    private List<Selector> editedItems = new ArrayList<Selector>();
    /**
     * Combo index of the loaded selector, starting at 0; it is restored when the user abandons
     * creating a new selector.
     */
    private int lastSelected;

    /**
     * createValuesPanel must run before createValuesTable, because the latter sets the visibility
     * of saveButton and valuesPanel. The table is loaded only when the combo has more than one
     * name, since the box then starts on index 1; otherwise the values panel stays hidden until a
     * name is chosen.
     */
    public SelectorEditPanel(MelmeRenMain frame) {
        super(frame, "Selector Editor", true);
        listOfSelectorsComboBox = createListOfSelectorsComboBox();
        selectorValuesPanel = new JPanel();
        optionPanel = new JPanel();
        optionPanel.setLayout(new GridLayout(0, 1));
        selectorValuesPanel.setLayout(new BorderLayout());
        selectorValuesPanel.add(optionPanel, BorderLayout.CENTER);
        valuesPanel = createValuesPanel();
        selectorValuesPanel.add(valuesPanel, BorderLayout.SOUTH);
        valuesPanel.setVisible(false);

        if (listOfSelectorsComboBox.getItemCount() > 1) {
            createValuesTable();
        }

        Object[] array = {listOfSelectorsComboBox, selectorValuesPanel};

        btnString1 = "Done";
        Object[] options = new Object[]{btnString1, btnString2};
        this.setPreferredSize(new Dimension(600, 300));
        createGui(array, options);
    }

    /**
     * Puts each item in column 0 of a rows-by-widths array. Here widths has one entry, so each row
     * holds one Selector object, which the edit action reads back with table.getValueAt(row, 0).
     */
    public JScrollPane createSelectorValueTable(Object[] items, int[] widths) {
        Object[][] data = new Object[items.length][widths.length];
        Logger.getLogger(ActionPanel.class.getName()).log(Level.FINE,
                "{createSelectorValueTable} - rows = " + items.length + ", cols " + widths.length);
        for (int i = 0; i < items.length; i++) {
            data[i][0] = items[i];
        }
        return createScrollingTable(data, widths, columnNames);

    }

    public void resetField() {
        valueField.setText("");
        valueField.setBackground(Color.white);
        valueField.setToolTipText(null);
    }

    public void showErrorField(String msg) {
        valueField.setBackground(Color.pink);
        valueField.setToolTipText(msg);
    }

    /**
     * valueChanged is cleared whatever the answer, so after "No" the pending lists are kept but no
     * further prompt appears; the next selector load replaces those lists.
     */
    protected int checkForSave() {
        int val = JOptionPane.showConfirmDialog(null, "You have changed the list, do you wish to save it?", "Save?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        if (val == JOptionPane.YES_OPTION) {
            saveChanges();
        }
        valueChanged = false;
        return val;

    }

    /**
     * Builds an icon-only 25x25 button whose action command is one of the strings tested in
     * handleActionPerformed.
     */
    protected JButton createButton(String actionCommand, String iconPath, String description) {
        Icon icon = createImageIcon(iconPath, description);
        JButton button = new JButton("");
        button.setActionCommand(actionCommand);
        button.addActionListener(this);
        button.setIcon(icon);
        button.setPreferredSize(new Dimension(25, 25));
        return button;
    }

    /**
     * Returns null when the resource is not on the classpath, so the button then has neither icon
     * nor text.
     */
    protected ImageIcon createImageIcon(String path, String description) {
        URL imgURL = getClass().getResource(path);
        if (imgURL != null) {
            return new ImageIcon(imgURL, description);
        } else {
            System.err.println("Couldn't find file: " + path);
            return null;
        }
    }

    /**
     * Asks to save only when a different index was chosen while changes are pending. For example,
     * with lastSelected 1, a change to 2 and valueChanged true, the prompt appears before the
     * reload. It then reloads values for the chosen name and starts with empty pending lists.
     */
    protected void createValuesTable() {
        int selected = listOfSelectorsComboBox.getSelectedIndex();

        if (selected != lastSelected && valueChanged) {
            checkForSave();
        }
        lastSelected = selected;

        String selector = (String) listOfSelectorsComboBox.getItemAt(selected);
        values = Selector.getValues(selector, DataBaseReader.clientId);
        refreshTable(values);
        /* Start with no pending changes for the newly loaded selector. */
        newItems = new ArrayList<Selector>();
        deletedItems = new ArrayList<Selector>();
        editedItems = new ArrayList<Selector>();
        saveButton.setVisible(false);
        valuesPanel.setVisible(true);
    }

    /**
     * Each command string is tested in turn; after any of them the save button's visibility is
     * recomputed from the three pending lists.
     */
    @Override
    protected void handleActionPerformed(ActionEvent e) {
        /* Did the selector change? */
        if (e.getActionCommand().equals("SELECTOR_COMBO")) {
            /*
             * Check to see if we are creating a new Selector
             */
            if (listOfSelectorsComboBox.getSelectedIndex() == 0) {
                System.out.println("Going to create a new Selector");
                String newSelectorName = JOptionPane.showInputDialog("Enter selector name");
                // A cancelled input dialog returns null, and a blank name is handled the same way,
                // by restoring the previous selection.
                if (newSelectorName != null && newSelectorName.trim().length() > 0) {
                    /* insert check for duplicate here and try again if duplicated */
                    System.out.println("Check for duplicate here and try again if duplicated.");
                    // Selecting the added name fires this handler again with a non-zero index, and
                    // createValuesTable then runs once more after this block.
                    listOfSelectorsComboBox.addItem(newSelectorName);
                    listOfSelectorsComboBox.setSelectedItem(newSelectorName);
                    saveButton.setVisible(false);
                    valuesPanel.setVisible(true);
                } else {
                    // Go back to the selector that was showing, without reloading it.
                    listOfSelectorsComboBox.removeActionListener(this);
                    // With the listener detached, restoring the index does not re-enter this
                    // handler and reopen the name prompt.
                    listOfSelectorsComboBox.setSelectedIndex(lastSelected);
                    listOfSelectorsComboBox.addActionListener(this);
                    return;
                }
            }
            createValuesTable();
        }

        // Copies values into a fresh list while comparing each value's string with the trimmed
        // text. For example, with values [a, b] and text " b ", alreadyThere becomes true, nothing
        // is added and the field turns pink.
        if (e.getActionCommand().equals("ADD_VALUE")) {
            if (valueField.getText() != null && valueField.getText().trim().length() > 0) {
                List<Selector> newValues = new ArrayList<Selector>();
                boolean alreadyThere = false;
                for (int i = 0; i < values.size(); i++) {
                    newValues.add(values.get(i));
                    if (values.get(i).toString().equals(valueField.getText().trim())) {
                        alreadyThere = true;
                    }
                }
                if (!alreadyThere) {
                    System.out.println("Add value " + valueField.getText());
                    newValues.add(new Selector(
                            (String) listOfSelectorsComboBox.getSelectedItem(),
                            valueField.getText().trim(), DataBaseReader.clientId));
                    // The Selector just appended is also the element now in values, so a later
                    // in-place edit of it changes this pending insert too.
                    newItems.add(newValues.get(newValues.size() - 1));
                    refreshTable(newValues);
                    values = newValues; // store the new values in case they hit add again!
                    valueChanged = true;
                    resetField();
                } else {
                    showErrorField("Cannot add a value that already exists!");
                }
            } else {
                showErrorField("Value to be added must have characters!");
            }
        }

        // Compares the text exactly as typed, without trimming. A stored value (oid > 0) is queued
        // for delete; an unsaved one is dropped from newItems. For example, with values [a, b] and
        // text "a", newValues is [b], and since its size 1 differs from 2 the table is refreshed.
        if (e.getActionCommand().equals("REMOVE_VALUE")) {
            if (valueField.getText() != null && valueField.getText().trim().length() > 0) {
                List<Selector> newValues = new ArrayList<Selector>();
                for (int i = 0; i < values.size(); i++) {
                    if (!values.get(i).toString().equals(valueField.getText())) {
                        newValues.add(values.get(i));
                    } else {
                        if (values.get(i).getOid() > 0) {
                            System.out.println("Remove value " + valueField.getText());
                            deletedItems.add(values.get(i));
                        } else {
                            removeFromNewItems(valueField.getText());
                        }
                    }
                }
                // Equal sizes mean no value matched the text.
                if (newValues.size() == values.size()) {
                    showErrorField("Cannot remove a value that does not exist.");
                } else {
                    refreshTable(newValues);
                    values = newValues; // store the new values in case they hit add again!
                    valueChanged = true;
                    resetField();
                }
            } else {
                showErrorField("The value to be removed must match an existing value!");
            }
        }

        if (e.getActionCommand().equals("EDIT_VALUE")) {
            if (valueField.getText() != null && valueField.getText().trim().length() > 0) {
                // The value to rename comes from the table selection and the new text from the
                // field.
                int row = table.getSelectedRow();
                if (row < 0) {
                    showErrorField("Select the value to edit in the table first!");
                    return;
                }
                Selector oldValue = (Selector) table.getValueAt(row, 0);
                // Every value whose string equals the old one is renamed in place, and only stored
                // ones are queued for update.
                for (int i = 0; i < values.size(); i++) {
                    // change the matching value in place
                    if (values.get(i).toString().equals(oldValue.toString())) {
                        System.out.println("Edit value from " + oldValue + " to " + valueField.getText());
                        values.get(i).setValue(valueField.getText());
                        if (values.get(i).getOid() > 0) {
                            editedItems.add(values.get(i));
                        }
                    }
                }
                refreshTable(values);
                valueChanged = true;

                resetField();
            } else {
                showErrorField("The replacement value must have at least one character!");
            }
        }

        // A failed save keeps the lists it did not clear but still resets valueChanged, so the
        // save button stays visible.
        if (e.getActionCommand().equals("SAVE_BUTTON")) {
            System.out.println("Clicked the save button");
            saveChanges();
            valueChanged = false;

        }

        // Runs after every command, so the button appears as soon as any change is pending and
        // hides once a save empties all three lists.
        saveButton.setVisible((deletedItems.size() > 0 || editedItems.size() > 0 || newItems.size() > 0));
    }

    /**
     * With pending changes only the save prompt runs and exit is not set here; otherwise the
     * dialog is flagged to exit as cancelled.
     */
    @Override
    protected void handleCancelPropertyChange(PropertyChangeEvent e) {
        if (valueChanged) {
            checkForSave();
        } else {
            this.exit = true;
            this.cancelled = true;
        }
    }

    @Override
    protected void handlePropertyChange(PropertyChangeEvent e) {
        // As on cancel, pending changes lead to the save prompt instead of setting exit.
        if (valueChanged) {
            checkForSave();
        } else {
            this.exit = true;
        }
    }

    /**
     * Copies the picked row's value into the field, which is the text that remove matches against
     * and that edit can overwrite.
     */
    @Override
    protected void outputSelection(JTable table) {
        resetField();
        int row = table.getSelectedRow();
        valueField.setText(table.getValueAt(row, 0).toString());
        selected = row;
    }

    /**
     * Replaces the table in the option panel with one showing the given
     * values, or hides it when there are none.
     */
    protected void refreshTable(List<Selector> values) {
        if (values.size() > 0) {
            // The old scroll pane is removed before the new one is added, so optionPanel's
            // one-column grid never holds more than one table.
            if (tablePanel != null) {
                optionPanel.remove(tablePanel);
                tablePanel.setVisible(false);
            }
            tablePanel = this.createSelectorValueTable(values.toArray(), colWidths);
            tablePanel.setVisible(true);
            optionPanel.add(tablePanel);
        } else if (tablePanel != null) {
            tablePanel.setVisible(false);

        }
        // Repacking lets the dialog resize to the new table, or to its absence.
        this.pack();
    }

    /**
     * Inserts, updates and deletes go through one connection in that order. Each pending list is
     * cleared as soon as its step succeeds. After an exception the remaining lists are kept, the
     * trace is printed and the user is told.
     */
    protected void saveChanges() {
        try {
            ArchiveConnection c = ArchiveConnection.getConnection("SelectorEditPanel.saveChanges");
            try {
                Selector.save(c, newItems);
                newItems = new ArrayList<Selector>();
                Selector.update(c, editedItems);
                editedItems = new ArrayList<Selector>();
                Selector.delete(c, deletedItems);
                deletedItems = new ArrayList<Selector>();
            } finally {
                // Closing in finally releases the connection whether or not a step throws.
                c.close("SelectorEditPanel.saveChanges");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            JOptionPane.showMessageDialog(null, "The changes could not be saved.", "Save failed", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * handleActionPerformed treats index 0 as the create-new entry, so with more than one name the
     * box starts on index 1. The listener is attached after this first selection, so that
     * selection does not fire the handler. If the names cannot be read, an empty box is returned
     * and the constructor loads no table.
     */
    private JComboBox createListOfSelectorsComboBox() {
        JComboBox aBox = null;

        try {
            List<String> selectors = Selector.getSelectorNames(DataBaseReader.clientId);
            aBox = new JComboBox(selectors.toArray());
            if (selectors.size() > 1) {
                aBox.setSelectedIndex(1);
            } else {
                aBox.setSelectedIndex(0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            aBox = new JComboBox();
            JOptionPane.showMessageDialog(null, "The selector names could not be read.", "Error", JOptionPane.ERROR_MESSAGE);
        }
        aBox.addActionListener(this);
        aBox.setActionCommand("SELECTOR_COMBO");
        return aBox;
    }

    /**
     * Also assigns valueField and the four button fields used by the action handling.
     */
    private JPanel createValuesPanel() {
        JPanel panel = new JPanel();
        valueField = new JTextField(20);
        panel.setPreferredSize(new Dimension(300, 50));
        addButton = createButton("ADD_VALUE", "/images/edit_add.png", "Add");
        removeButton = createButton("REMOVE_VALUE", "/images/edit_remove.png", "Remove");
        editButton = createButton("EDIT_VALUE", "/images/edit12.png", "Edit");
        saveButton = createButton("SAVE_BUTTON", "/images/filesave.png", "Remove");
        panel.add(valueField);
        panel.add(addButton);
        panel.add(removeButton);
        panel.add(editButton);
        panel.add(saveButton);
        return panel;
    }

    /**
     * Returns the first pending insert whose string equals the given value's, or null when none
     * does.
     */
    private Selector getNewItemWithText(Selector oldValue) {
        for (int i = 0; i < newItems.size(); i++) {
            if (newItems.get(i).toString().equals(oldValue.toString())) {
                return newItems.get(i);
            }
        }
        return null;
    }

    /**
     * Removes at most one entry, the last match, because k is overwritten on each match. For
     * example, newItems [x, y, x] with text x gives k = 2, leaving [x, y].
     */
    private void removeFromNewItems(String text) {
        int k = -1;

        for (int i = 0; i < newItems.size(); i++) {
            if (newItems.get(i).toString().equals(text)) {
                k = i;
            }
        }
        if (k != -1) {
            newItems.remove(k);
        }
    }
}
