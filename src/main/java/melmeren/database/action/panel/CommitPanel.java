/*
 * Runs a dialog that gathers what is needed to commit a map to the archive: map name, comment, an
 * optional change request and, for new maps, a two-character area and abbreviation. The
 * constructor reuses or opens an archive connection and picks a component layout: new map,
 * existing map, or existing map with a warning when its source is older than the latest. It then
 * builds the GUI, fills the area/abbreviation section and loads change requests into a combo
 * wrapped by a select/find/create widget that calls back into create and locate. loadRules
 * supplies the validation, and dispose closes the connection.
 */
package melmeren.database.action.panel;

import melmeren.database.ArchiveConnection;
import melmeren.database.CRComboObject;
import melmeren.database.ChangeRequest;
import melmeren.main.MelmeRenMain;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeEvent;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class CommitPanel extends ActionPanel implements CommitPanelInterface, Creator, Locator {
   private static final long serialVersionUID = 1L;
   private JTextArea jta;
   private String sourceDate;
   private String latestDate;
   private JTextField mapNameField = new JTextField(20);
   private final JCheckBox hasIdsBox = new JCheckBox("Map has IDs");
   JPanel hasIdsPanel = new JPanel();
   JPanel crPanel = new JPanel();
   private JTextField mapAreaField = new JTextField(4);
   private JTextField mapAbbrevField = new JTextField(4);
   private JComboBox changeRequestCombo = new JComboBox();
   private int fieldDepth = 20;
   /**
    * Set once by the constructor; it decides whether the name is editable, whether the ID checkbox
    * is shown and whether the name/area/abbreviation rules are added.
    */
   private boolean isNew;
   /**
    * Set by create and cleared at the end of every handleActionPerformed call, so the next SELECT
    * event after a change request is created does not open a viewer for it.
    */
   private boolean newValue = false;

   String msgString2 = "Comment";
   String msgString4 = "Map Area: ";
   String msgString5 = "Map Abbrev: ";
   String msgString3 = "Change Request Number";
   /**
    * Its text before the first dot becomes the map area and the rest becomes the abbreviation; for
    * example, "AB.CD." gives area "AB" and abbreviation "CD".
    */
   private String rootId;
   private SelectFindCreateWidget widget;

   /**
    * Builds the dialog with no frame and no components, so fields such as jta stay null.
    */
   public CommitPanel() {
      super(null, "title", false);
   }

   /**
    * Throws if no connection can be had, after marking the dialog cancelled and hiding it.
    */
   public CommitPanel(MelmeRenMain frame, String mapName, boolean isNew, ArchiveConnection c,
                      String sourceDate, String latestDate) throws Exception {
      super(frame, "Archive Commit", true);

      this.isNew = isNew;
      this.sourceDate = sourceDate;
      this.latestDate = latestDate;

      btnString1 = "Commit";
      this.c = c;
      // A null connection argument makes the panel open its own connection, which dispose later
      // closes.
      if (c == null) {
         try {
            this.c = ArchiveConnection.getConnection("CommitPanel.constructor");
            if (this.c == null) {
               throw new Exception("getConnection resulted in null");
            }
         } catch (Exception e) {
            showException("Could not get database connection");
            cancelled = true;
            setVisible(false);
            throw new Exception("Could not get database connection");
         }
      }

      setTitle("Archive Commit");
      // Only new maps react to the checkbox; each click rebuilds the area/abbreviation section
      // through updateView.
      if (isNew) {
         hasIdsBox.addActionListener(this);
         hasIdsBox.setActionCommand("CLICKED_BOX");
      }
      jta = new JTextArea(5, 10);

      jta.setLineWrap(true);
      jta.setWrapStyleWord(true);
      JScrollPane commentScrollPane = new JScrollPane(jta);

      JPanel labelPanel = new JPanel();
      labelPanel.setLayout(new BoxLayout(labelPanel, BoxLayout.Y_AXIS));
      JPanel mapPanel = new JPanel();
      mapPanel.setLayout(new FlowLayout());
      mapPanel.add(new JLabel("Map Name: "));
      mapNameField.setText(mapName);
      mapPanel.add(mapNameField);
      mapPanel.add(new JLabel("Branch: "));
      mapPanel.add(new JLabel(controller.getMap().getBranchTag()));
      mapNameField.setEnabled(isNew);
      labelPanel.add(mapPanel);

      if (isNew)
         labelPanel.add(hasIdsBox);

      labelPanel.add(hasIdsPanel);

      JPanel warningPanel = new JPanel();
      warningPanel.setLayout(new BoxLayout(warningPanel, BoxLayout.X_AXIS));
      Border lowerEtched = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
      TitledBorder titled = BorderFactory.createTitledBorder(lowerEtched, "WARNING!");
      titled.setTitleJustification(TitledBorder.CENTER);
      JTextField comp = new JTextField("The map you are committing is not derived from the latest map.");
      comp.setBackground(Color.PINK);
      comp.setEditable(false);
      warningPanel.setBorder(titled);
      warningPanel.add(comp);

      Object[] existingArray = {labelPanel, msgString2, commentScrollPane, crPanel};
      Object[] replacingArray = {labelPanel, msgString2, commentScrollPane, crPanel, warningPanel};
      Object[] newArray = {labelPanel, hasIdsPanel, msgString2, commentScrollPane, crPanel};
      Object[] options = {btnString1, btnString2};

      Object[] array = null;
      // The base height is 350; new maps get 400 to fit the area and abbreviation row, and the
      // width stays 700.
      int depth = 350;

      if (isNew) {
         depth += 50;
         array = newArray;
      } else {
         // For an existing map, the pink warning is added only when the source date is earlier
         // than the latest date.
         if (isOlderThanCurrentMap()) {
            array = replacingArray;
         } else {
            array = existingArray;
         }
      }

      setPreferredSize(new Dimension(700, depth));
      createGui(array, options);
      // rootId is still unset at this point, so the ID section here follows only the checkbox; the
      // seven-argument constructor calls updateView again after setting rootId.
      updateView();
      // Uses this.c rather than the parameter, because the parameter may be null while this.c
      // holds the connection opened above.
      updateCrPanel(this.c);
      pack();
   }

   public CommitPanel(MelmeRenMain frame, String mapName, boolean commitNew, ArchiveConnection c, String rootId,
                      String sourceDate, String latestDate) throws Exception {
      this(frame, mapName, commitNew, c, sourceDate, latestDate);
      this.rootId = rootId;
      // A non-empty rootId ticks the checkbox, which makes the later updateView show and fill the
      // area/abbreviation fields.
      hasIdsBox.setSelected((rootId != null && rootId.length() > 0));
      mapNameField.setText(mapName);
      updateView();
   }

   /**
    * Requires a non-empty name that is unique among mapNames. The operator strings join each
    * two-character rule with the "box unticked" rule by "||", and both results by "&&", so area
    * and abbreviation are demanded only while the box is ticked. For example, with the box ticked,
    * area "AB" and abbreviation "C", the abbreviation branch fails on both sides and the combined
    * error is raised.
    */
   public List<ValidationRule> addUniqueMapNameAreaAndAbbrevRules(List<ValidationRule> aList) {
      aList.add(new ValidationRule(ValidationRule.ERROR, "Mapname is required.", mapNameField, "length > 0"));
      aList.add(new ValidationRule(ValidationRule.ERROR, "Map Name must be unique.", mapNameField, "name is unique", mapNames));
      ValidationRule abbrevRule = new ValidationRule(ValidationRule.ERROR, "Two character map abbreviation is required.", mapAbbrevField, "length == 2");
      ValidationRule areaRule = new ValidationRule(ValidationRule.ERROR, "Two character map area is required.", mapAreaField, "length == 2");
      ValidationRule hasIdsRule = new ValidationRule(ValidationRule.INFO, "hasIds is selected", hasIdsBox, "valueOf == false");
      ValidationRule idAndAbbrevRule = new ValidationRule(ValidationRule.ERROR, "If mapId is selected must have abbrev", abbrevRule, "||", hasIdsRule);
      ValidationRule idAndMapAreaRule = new ValidationRule(ValidationRule.ERROR, "If mapId is selected must have abbrev", areaRule, "||", hasIdsRule);
      aList.add(new ValidationRule(ValidationRule.ERROR, "If mapId is selected, abbrev and area must be entered", idAndAbbrevRule, "&&", idAndMapAreaRule));
      return aList;
   }

   @Override
   public Object create() {
      ChangeRequestPanel acrp = new ChangeRequestPanel(theFrame, true);
      acrp.setVisible(true);
      if (acrp.wasCancelled() || acrp.hadError()) {
         return null;
      }
      newValue = true;
      System.out.println("Created new ChangeRequest in CommitPanel, create method");
      return acrp.getCR();
   }

   @Override
   public void dispose() {
      // The connection is closed before the window is disposed.
      c.close("CommitPanel.constructor via dispose");
      System.out.println("Connection was closed via dispose!");
      super.dispose();
   }

   @Override
   public void finalize() {
      c.close("CommitPanel.constructor");
   }

   @Override
   public String getChangeRequestNumber() {
      CRComboObject co = (CRComboObject) changeRequestCombo.getSelectedItem();
      if (co != null) {
         return "" + co.getId();
      }
      return "0";
   }

   @Override
   public String getComment() {
      return jta.getText();
   }

   @Override
   public String getMapAbbrev() {
      return mapAbbrevField.getText();
   }

   @Override
   public String getMapArea() {
      return mapAreaField.getText();
   }

   @Override
   public String getMapName() {
      return mapNameField.getText();
   }

   @Override
   public String getNewBranchTag() {
      return null; //not supported
   }

   @Override
   public int getVendorId() {
      return controller.getMap().getVendorId();
   }

   @Override
   public void handleActionPerformed(ActionEvent e) {
      String command = e.getActionCommand();
      System.out.println("CommitPanel - selected = " + command);
      if (command.equals("SELECT") && !newValue) {
         // An id of 0 is the NONE entry, so there is nothing to show.
         int cr = ((CRComboObject) changeRequestCombo.getSelectedItem()).getId();
         if (cr == 0)
            return;
         setWaitCursor();
         ChangeRequestPanel crp = new ChangeRequestPanel(theFrame, cr);
         restoreCursor();
         crp.setVisible(true);
      }
      if (command.equals("CLICKED_BOX"))
         updateView();

      newValue = false;
   }

   @Override
   public void handlePropertyChange(PropertyChangeEvent e) {
   }

   @Override
   public boolean isCommittingToNewBranch() {
      return false; //not supported
   }

   @Override
   public boolean isOlderThanCurrentMap() {
      boolean val = false;
      if (latestDate != null && latestDate.length() > 0) {
         if (sourceDate != null && sourceDate.length() > 0) {
            try {
               val = thisMapIsEarlierThan(sourceDate, latestDate);
            } catch (Exception ex) {
               // do nothing
            }
         }
      }
      return val;
   }

   @Override
   public Object locate() {
      ChangeRequestFindPanel findPanel = new ChangeRequestFindPanel(theFrame, null, null);
      findPanel.setVisible(true);
      if (findPanel.wasCancelled()) {
         return null;
      }
      return findPanel.getCR();
   }

   @Override
   public boolean mapHasIds() {
      return hasIdsBox.isSelected();
   }

   @Override
   protected void handleCancelPropertyChange(PropertyChangeEvent e) {
      // Clearing the comment makes handleWasCancelled report cancellation, since an empty comment
      // counts as cancelled.
      jta.setText(null);
   }

   @Override
   protected void handleComponentShown(ComponentEvent ce) {
      jta.requestFocusInWindow();
   }

   @Override
   protected boolean handleWasCancelled(boolean cancelled) {
      // A null or empty comment counts as cancelled even when Commit was pressed.
      return cancelled || getComment() == null || getComment().length() == 0;
   }

   @Override
   protected List<ValidationRule> loadRules() {
      List<ValidationRule> aList = new ArrayList<>();
      // The comment rule applies to every commit; the map name, area and abbreviation rules apply
      // only to new maps.
      aList.add(new ValidationRule(ValidationRule.ERROR, "Comment field must be filled in.", jta, "length > 0"));

      if (isNew) {
         addUniqueMapNameAreaAndAbbrevRules(aList);
      }
      return aList;
   }

   /**
    * Rebuilds the change request combo so that its first entry is id 0 labelled NONE. If the
    * loaded first item already has id 0 it is relabelled; otherwise a NONE item is inserted in
    * front, so ids [5, 7] become [0 NONE, 5, 7]. On an SQLException, or when no items come back,
    * the existing combo is kept and still wrapped in a new widget.
    */
   protected void updateCrPanel(ArchiveConnection c) {
      List crList = new ArrayList();
      crPanel.removeAll();
      try {
         if (c != null) {
            crList = ChangeRequest.getCRComboList(c);
         }
         if (crList != null && crList.size() > 0) {
            CRComboObject co = (CRComboObject) crList.get(0);
            if (co.getId() == 0) {
               co.setTerm("NONE");
            } else {
               co = new CRComboObject(0, "NONE");
               crList.add(0, co);
            }
         }
         System.out.println("Read in " + crList.size() + " Existing Crs");
      } catch (SQLException ex) {
         LOGGER.severe("{constructor} - exception " + ex);
         ex.printStackTrace();
      }

      if (crList.size() > 0) {
         changeRequestCombo = new JComboBox(crList.toArray());
      }
      crPanel.setLayout(new BoxLayout(crPanel, BoxLayout.X_AXIS));
      int index = changeRequestCombo.getItemCount();
      changeRequestCombo.setActionCommand("CR_SELECTED");
      changeRequestCombo.addActionListener(this);
      widget = new SelectFindCreateWidget(changeRequestCombo, this, this);
      crPanel.add(widget);
      pack();
   }

   /**
    * Clears and refills hasIdsPanel, showing the area/abbreviation row when the box is ticked or
    * rootId contains a dot.
    */
   private void updateView() {
      hasIdsPanel.removeAll();
      hasIdsPanel.setLayout(new BoxLayout(hasIdsPanel, BoxLayout.PAGE_AXIS));

      if (hasIdsBox.isSelected() || (rootId != null && rootId.indexOf(".") != -1)) {
         if (rootId != null) {
            int loc = rootId.indexOf(".");
            if (loc != -1) {
               // A rootId with a dot fixes the area and disables its field; the checkbox is
               // disabled too, so the user cannot untick it.
               mapAreaField.setText(rootId.substring(0, loc));
               mapAreaField.setEnabled(false);
               // The abbreviation is filled only when rootId is longer than three characters; a
               // trailing dot is dropped, so "AB.CD." yields "CD".
               if (rootId.length() > 3) {
                  String rest = rootId.substring(loc + 1);
                  if (rest.endsWith(".")) {
                     rest = rest.substring(0, rest.length() - 1);
                  }
                  mapAbbrevField.setText(rest);
                  mapAbbrevField.setEnabled(false);
               }
               hasIdsBox.setEnabled(false);
            }
         }

         JPanel aPanel = new JPanel();
         aPanel.setLayout(new FlowLayout());
         aPanel.add(new JLabel(msgString4));
         aPanel.add(mapAreaField);
         aPanel.add(new JLabel(msgString5));
         aPanel.add(mapAbbrevField);
         hasIdsPanel.add(aPanel);
      }

      this.pack();
   }
}
