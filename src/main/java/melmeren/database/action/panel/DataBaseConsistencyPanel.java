/*
 * Dialog that lists the database consistency checks as check boxes, each paired with a
 * description, plus an All Checks box that sets or clears every box. The arrays checks, classNames
 * and descriptions are parallel, so the box at index i stands for classNames[i]. When the dialog's
 * property change fires, the selected names and class names are collected and passed to a
 * DataBaseConsistencyResultsPanel, which is shown, and this dialog is marked to exit.
 */
package melmeren.database.action.panel;

import melmeren.main.MelmeRenMain;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class DataBaseConsistencyPanel extends ActionPanel implements ItemListener {
    private static final long serialVersionUID = -3351072380297765170L;
    JPanel displayPanel;

    public DataBaseConsistencyPanel(MelmeRenMain aFrame, String title) {
        this(aFrame, title, true);
    }

    /**
     * The options field initialiser runs before this body, so createGui receives both buttons. If
     * createDisplayPanel returns null, the dialog is marked cancelled, hidden and disposed without
     * building the GUI.
     */
    public DataBaseConsistencyPanel(MelmeRenMain aFrame, String title, boolean val) {
        super(aFrame, title, val);
        cancelled = false;
        setPreferredSize(new Dimension(800, 500));
        displayPanel = createDisplayPanel();

        if (displayPanel == null) {
            cancelled = true;
            exit = true;
            this.setVisible(false);
            this.dispose();
            return;
        }
        Object[] array = { displayPanel };

        createGui(array, options);
    }

    protected Object[] options = { btnString1, btnString2 };

    /**
     * Parallel to checks: buttons[i] shows checks[i], and selecting it runs classNames[i].
     */
    private JCheckBox[] buttons; // one for each activity that can be done

    private JLabel[] labels;

    // constants
    // This must remain synchronized with the classes in the database.consistency
    // package.
    public static String[] checks = new String[] { "Constants", "Duplicate map names", "Duplicate map area/abbrev",
            "Linkage", "User Admin"

    };

    /**
     * Simple class names whose order must match checks and descriptions, because getChecksToRun
     * pairs them by index.
     */
    public static String[] classNames = new String[] { "CheckConstants", "CheckDuplicateMapNames",
            "CheckDuplicateAreaAndAbbrev",
            "CheckLinkage", "CheckUsersMapsProjectsClients"
    };

    private String[] descriptions = new String[] {
            "counters are correct for existing entries such as nextLabelId",
            "Show a list of duplicate mapnames", "Show a list of duplicate map area/abbrev",
            "Viewing nodes are linked to valid maps, vendors, views, labels",
            "Clients are linked to Users to Projects to Maps and to Views" };

    /**
     * Filled as a side effect of getChecksToRun; getClassNames calls it first so the array matches
     * the current boxes.
     */
    private String[] returnClassNames; // one for each selected activity

    private JCheckBox allButton; // use this to check all buttons

    // used to avoid infinite looping
    private boolean processing = false;

    /**
     * Walks the boxes in display order, collecting the label and class name of each selected one.
     * With boxes 0 and 3 selected, it returns Constants and Linkage and sets returnClassNames to
     * CheckConstants and CheckLinkage; with none selected, both arrays are empty.
     */
    public String[] getChecksToRun() {
        // determine which boxes are checked and return an array containing
        // the checked names.

        List<String> checked = new ArrayList<>();
        List<String> checkedClassNames = new ArrayList<>();
        for (int i = 0; i < buttons.length; i++) {
            if (buttons[i].isSelected()) {
                checked.add(buttons[i].getText());
                checkedClassNames.add(classNames[i]);
            }
        }
        String[] returnArray = new String[checked.size()];
        returnClassNames = new String[checked.size()];

        for (int i = 0; i < checked.size(); i++) {
            returnArray[i] = checked.get(i);
            returnClassNames[i] = checkedClassNames.get(i);
        }
        return returnArray;
    }

    public String[] getClassNames() {
        getChecksToRun();
        return returnClassNames;
    }

    // listener used to handle all check boxes
    @Override
    public void itemStateChanged(ItemEvent e) {
        // setSelected inside this method fires further item events; the processing flag makes
        // those nested calls return at once.
        if (processing) {
            return;
        }

        Object source = e.getItemSelectable();

        // Toggling All Checks copies its state to every box; toggling any single box clears All
        // Checks, even when every box ends up selected.
        if (source == allButton) {
            processing = true;
            for (int i = 0; i < buttons.length; i++) {
                buttons[i].setSelected(allButton.isSelected());
            }
            processing = false;
        } else {
            processing = true;
            allButton.setSelected(false);
            processing = false;
        }

    }

    protected JPanel createDisplayPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());

        // Title
        // Name, Description of active options
        panel.add(new JLabel("Consistency Checks"), BorderLayout.NORTH);

        // panel to hold all checkboxes.
        JPanel checkBoxPanel = new JPanel(new GridLayout(0, 2));

        // One box per entry in checks; descriptions must be at least as long, since
        // descriptions[i] is read alongside.
        buttons = new JCheckBox[checks.length];

        for (int i = 0; i < checks.length; i++) {
            buttons[i] = new JCheckBox(checks[i]);

            buttons[i].addItemListener(this);
            checkBoxPanel.add(buttons[i]);
            checkBoxPanel.add(new JLabel(descriptions[i]));

        }

        // add one more at the end of the array to act as a button that can
        // enable all of the options.
        allButton = new JCheckBox("All Checks");
        // Alt+A toggles the All Checks box.
        allButton.setMnemonic(KeyEvent.VK_A);
        allButton.setSelected(false);
        allButton.addItemListener(this);
        checkBoxPanel.add(allButton);
        checkBoxPanel.add(new JLabel("Run all consistency tests"));

        panel.add(checkBoxPanel, BorderLayout.CENTER);
        panel.setPreferredSize(new Dimension(600, 20));

        return panel;
    }

    @Override
    protected void handleActionPerformed(ActionEvent e) {
        System.out.println("ActionPerformed");
    }

    @Override
    protected void handleCancelPropertyChange(PropertyChangeEvent e) {
        exit = true;
        cancelled = true;
    }

    // Not used
    @Override
    protected void handleComponentShown(ComponentEvent ce) {
    }

    /**
     * Names and class names are both gathered from the same box states, so they stay aligned by
     * index; the results panel runs the checks in its constructor, before setVisible.
     */
    @Override
    protected void handlePropertyChange(PropertyChangeEvent e) {

        // run the consistency checking routines and display the results.
        DataBaseConsistencyResultsPanel drp = new DataBaseConsistencyResultsPanel(theFrame, getChecksToRun(), getClassNames());
        drp.setVisible(true);

        exit = true;
    }

    @Override
    protected boolean handleWasCancelled(boolean cancelled) {
        exit = true;
        return cancelled;
    }
}
