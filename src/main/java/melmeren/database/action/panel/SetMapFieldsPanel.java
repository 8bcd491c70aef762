/*
 * Shows a dialog that collects a new map name and a comment, with the map area and abbreviation
 * displayed read-only. The constructor builds the fields and hands them to createGui with Commit
 * and a second option. handlePropertyChange decides whether Commit closes the dialog: a name
 * already in mapNames needs confirmation, and that confirmation sets the flag the caller reads
 * through isOverWriteMap. loadRules supplies the field checks, including uniqueness against
 * mapNames, mapAbbrevs and mapAreas.
 */
package melmeren.database.action.panel;

import melmeren.main.MelmeRenMain;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Panel for entering a new map name and a comment for a map.
 */
public class SetMapFieldsPanel extends ActionPanel {

    /**
     * The area and abbreviation fields are replaced in the constructor by four-column fields, so
     * these initial instances are only placeholders until then.
     */
    private JTextField mapAreaField = new JTextField();
    private JTextField mapAbbrevField = new JTextField();
    private JTextField mapNameField = new JTextField();
    private JTextArea commentField = new JTextArea(5, 50);
    /**
     * Set only when the user confirms replacing an existing map with the same name.
     */
    private boolean overWriteMap = false;

    /**
     * @param title - the visible label for the frame.
     */
    public SetMapFieldsPanel(MelmeRenMain frame, String title, boolean val, String mapName,
            String mapArea, String mapAbbrev)
            throws Exception {
        super(frame, title, val);
        this.btnString1 = "Commit";
        String msgString2 = "Comment";
        String msgString4 = "Map Area: ";
        String msgString5 = "Map Abbrev: ";
        int maxWidth = 500;

        // Disabled, so area and abbreviation are shown but cannot be typed here, although
        // loadRules still checks both.
        mapAreaField = new JTextField(4);
        mapAreaField.setText(mapArea);
        mapAreaField.setEnabled(false);

        mapAbbrevField = new JTextField(4);
        mapAbbrevField.setText(mapAbbrev);
        mapAbbrevField.setEnabled(false);

        JPanel aPanel = new JPanel();
        aPanel.setLayout(new FlowLayout());
        aPanel.add(new JLabel(msgString4));
        aPanel.add(mapAreaField);
        aPanel.add(new JLabel(msgString5));
        aPanel.add(mapAbbrevField);
        mapNameField.setText(mapName);
        // 500 - 200 gives a preferred width of 300, keeping the row's own preferred height.
        aPanel.setPreferredSize(new Dimension(maxWidth - 200, aPanel.getPreferredSize().height));


        Object[] array = {new JLabel("Enter New Map Name"),
            mapNameField,
            msgString2,
            commentField,
            aPanel};
        commentField.setLineWrap(true);
        commentField.setWrapStyleWord(true);

        // btnString1 was set to "Commit" above, so handlePropertyChange can recognise that button
        // by the event's new value.
        Object[] options = new Object[]{btnString1, btnString2
                };

        int depth = 300;
        this.setPreferredSize(new Dimension(maxWidth, depth));
        createGui(array, options);
    }

    public String getComment() {
        return commentField.getText();
    }

    @Override
    public String getMapName() {
        return mapNameField.getText();
    }

    public boolean isOverWriteMap() {
        return overWriteMap;
    }

    @Override
    protected void handleActionPerformed(ActionEvent e) {
   
    }

    @Override
    protected void handleCancelPropertyChange(PropertyChangeEvent e) {
      
    }

    @Override
    protected void handleComponentShown(ComponentEvent ce) {
     
    }

    @Override
    protected void handlePropertyChange(PropertyChangeEvent e) {
        // Any value other than the Commit label, such as the second option, closes the dialog as
        // cancelled.
        if (e.getNewValue().equals(btnString1)) {
            // A name already in mapNames needs confirmation. "Yes" closes with overWriteMap set.
            // Any other answer keeps the dialog open and marks the name field with the ERROR colour.
            if (mapNames.contains(this.getMapName())) {
                int val = JOptionPane.showConfirmDialog(null, "The mapName "
                        + this.getMapName()
                        + " isn't unique!\nRemove the map and replace?");
                if (val == JOptionPane.YES_OPTION) {
                    System.out.println("We are going to override the map");
                    overWriteMap = true;
                    this.exit = true;
                    this.cancelled = false;
                } else {
                    this.exit = false;
                    this.cancelled = false;
                    this.mapNameField.setBackground(ValidationRule.colors[ValidationRule.ERROR]);
                    this.mapNameField.setToolTipText("Map name must be unique");
                }
            } else {
                this.exit = true;
                this.cancelled = false;
            }
        } else {
            this.exit = true;
            this.cancelled = true;
        }
    }

    /**
     * Returns the flag it is given unchanged.
     */
    @Override
    protected boolean handleWasCancelled(boolean cancelled) {
        return cancelled;
    }

    @Override
    protected List<ValidationRule> loadRules() {
        // Every rule has ERROR level. The name field carries two rules (non-empty and unique), and
        // area and abbreviation each need exactly two characters and a value not already in their
        // list.
        List<ValidationRule> aList = new ArrayList<ValidationRule>();

        aList.add(new ValidationRule(ValidationRule.ERROR,
                "Comment field must be filled in.",
                commentField, "length > 0"));
        aList.add(new ValidationRule(ValidationRule.ERROR,
                "Mapname is required.",
                mapNameField, "length > 0"));
        aList.add(new ValidationRule(ValidationRule.ERROR,
                "Map name must be unique",
                mapNameField, "mapName is unique", mapNames));
        aList.add(new ValidationRule(ValidationRule.ERROR,
                "Two character map abbreviation is required.",
                mapAbbrevField, "length == 2"));
        aList.add(new ValidationRule(ValidationRule.ERROR,
                "Map abbreviation must be unique.",
                mapAbbrevField, "mapAbbrev is unique", mapAbbrevs));
        aList.add(new ValidationRule(ValidationRule.ERROR,
                "Two character map area is required.",
                mapAreaField, "length == 2"));
        aList.add(new ValidationRule(ValidationRule.ERROR,
                "Map area must be unique.",
                mapAreaField, "mapArea is unique", mapAreas));
        return aList;
    }
}
