/*
 * Shows a modal dialog with two single-column tables, Available on the left and Used on the right,
 * and four navigation buttons that move one selected value or all values between them. Each table
 * is backed by a MyTableModel whose row array is replaced wholesale on every move, after which
 * jiggle fires data-changed events on both models. The dialog content is a JOptionPane whose value
 * changes reach propertyChange. Update runs the validation rules through checkRules and then
 * handlePropertyChange, which may pass the changed column contents to an UpdateHandler, while
 * Cancel goes through handleCancelPropertyChange. The leftColumnChanged and rightColumnChanged
 * flags record edits made since the last load or successful update, and they steer both the
 * handler call and the cancel confirmation.
 */
package melmeren.database.action.panel;

import melmeren.database.Branch;
import melmeren.database.Client;
import melmeren.database.ConceptMap;
import melmeren.database.DataBaseReader;
import melmeren.database.action.UpdateHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

public class TwoColumnPanel extends JDialog implements ActionListener, PropertyChangeListener {
  private String mapName;

  /**
   * Table model over a row-major Object array; rows are added or removed by copying the kept rows
   * into a list and rebuilding the array, and the outer class also reassigns data directly.
   */
  private class MyTableModel extends AbstractTableModel {
    private static final long serialVersionUID = 1L;
    private String[] columnNames;
    private Object[][] data;

    /**
     * Only column 0 has a declared class, so getColumnClass with any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    private final Class[] classes = new Class[] { String.class };

    public MyTableModel(Object[][] data, String[] columnNames) {
      this.data = data;
      this.columnNames = columnNames;
    }

    /**
     * Copies the current rows plus value into a list and rebuilds the array; no table event fires
     * here, so the caller must notify the table.
     */
    public void addRow(Object[] value) {
      int rows = getRowCount();
      List<Object[]> rowData = new ArrayList<Object[]>();
      for (int i = 0; i < rows; i++) {
        rowData.add(data[i]);
      }
      rowData.add(value);
      reloadData(rowData);
    }

    public Class getColumnClass(int c) {
      return classes[c];
    }

    public int getColumnCount() {
      return columnNames.length;
    }

    public String getColumnName(int col) {
      return columnNames[col];
    }

    public int getRowCount() {
      return data.length;
    }

    /**
     * Each column-0 value is cast to String, so a non-String cell throws ClassCastException; each
     * row becomes a new one-element array.
     */
    public List<String[]> getRowData() {
      List<String[]> list = new ArrayList<String[]>();
      for (int i = 0; i < getRowCount(); i++) {
        String[] str = new String[1];
        str[0] = (String) getValueAt(i, 0);
        list.add(str);
      }
      return list;
    }

    public Object getValueAt(int row, int col) {
      return data[row][col];
    }

    /**
     * Copies the rows before and after index k, skipping k; with 4 rows and k = 1 the result holds
     * former rows 0, 2 and 3. k must be a valid row index.
     */
    public void removeRow(int k) {
      List<Object[]> rowData = new ArrayList<Object[]>();
      for (int i = 0; i < k; i++) {
        rowData.add(data[i]);
      }
      for (int i = k + 1; i < data.length; i++) {
        rowData.add(data[i]);
      }
      reloadData(rowData);
    }

    /**
     * Sizes the new array from the list, then puts each list row in place of the preallocated one.
     * No change event fires, so callers rely on jiggle or fireTableDataChanged.
     */
    private void reloadData(List<Object[]> rowData) {
      int rows = rowData.size();
      data = new Object[rows][columnNames.length];
      for (int i = 0; i < rows; i++) {
        data[i] = rowData.get(i);
      }
    }
  }

  /**
   * Tracks the selected row of a table and enables the associated navigation
   * button once a row has been selected.
   */
  private class RecentSelectionListener implements ListSelectionListener {
    /**
     * The table whose selection model is read, and the single-move button it controls; the button
     * starts disabled and is enabled after any settled selection event.
     */
    private JTable table;
    private JButton singleButton;

    /**
     * A value of -1 means that no row selection has been resolved yet.
     */
    private int prevFirst = -1;
    private int prevLast = -1;
    /**
     * Lowest selected index after the last settled event, or -1 once the selection is cleared,
     * because getMinSelectionIndex returns -1 then.
     */
    private int selectedRow = -1;
    
    public RecentSelectionListener(JTable table, JButton button) {
      this();
      this.table = table;
      singleButton = button;
      button.setEnabled(false);
    }

    private RecentSelectionListener() {
    }

    public int getSelectedRow() {
      return selectedRow;
    }

    /**
     * The first call returns row1. After that, an unchanged row1 means the range grew at its end,
     * so row2 is returned; otherwise row1. For example, resolve(2,2) gives 2, resolve(2,5) then
     * gives 5, and resolve(4,5) then gives 4.
     */
    public int resolve(int row1, int row2) {
      if (prevFirst == -1 && prevLast == -1) {
        prevFirst = row1;
        prevLast = row2;
        return row1;
      }
      if (row1 == prevFirst) {
        prevLast = row2;
        return row2;
      }
      prevFirst = row1;
      prevLast = row2;
      return row1;
    }

    /**
     * Events are skipped while the selection is still adjusting, so the row is read once per
     * finished gesture; the button is enabled even when the selection became empty.
     */
    public void valueChanged(ListSelectionEvent e) {
      if (e.getValueIsAdjusting()) {
        return;
      }
      ListSelectionModel rowSM = table.getSelectionModel();
      table.getColumnModel().getSelectionModel();
      selectedRow = rowSM.getMinSelectionIndex();
      singleButton.setEnabled(true);
    }
  }

  /**
   * Initial contents of the Used table; the constructor replaces it with rightRowData, and it is
   * read when the table is built.
   */
  private List<String> usedFieldNames = new ArrayList<String>();

  /**
   * The order matters: navButtons[0] and navButtons[2] are the single-move buttons that
   * createTable ties to the Available and Used tables.
   */
  private String[] navButtonLabels = { ">", ">>", "<", "<<" };
  private JButton[] navButtons = new JButton[navButtonLabels.length];
  /**
   * Preferred width for each table's single column, applied in createTable.
   */
  private final int[] colWidths = new int[] { 200 };
  /**
   * Panel widths for Available, navigation and Used at indexes 0, 1 and 2; the constructor
   * replaces them with its colWidths argument, which therefore needs at least three entries.
   */
  protected int[] widths = new int[] { 200, 100, 200 };

  private static final int[] defaultWidths = new int[] { 200, 100, 200 };

  /**
   * Static, so each constructor call replaces it for every instance; headers[0] and headers[2]
   * become the Available and Used column names.
   */
  protected static String[][] headers = new String[][] { { "Client Users" }, { "Navigation" }, { "Project Users" } };

  private static final String[][] defaultHeaders = new String[][] { { "Available" }, { "Navigation" },
      { "Used" } };

  private JTable availableTable;
  private JTable usedTable;
  private JPanel availableFieldsPanel;
  private JPanel usedFieldsPanel;
  private JPanel selectPanel;
  /**
   * Message objects for the option pane; init replaces this with a two-element array when a
   * modifier is given.
   */
  private Object[] array = new Object[1];
  /**
   * Left-column source list; getAvailableFields rebuilds the Available rows from it, which is why
   * both bulk moves use the full original list.
   */
  private List defaultHeadings;
  private static final String defaultNoRightColMsg = "You must have something in the Used column to export!";
  protected String noRightColMsg = "Duhh";
  /**
   * When true, Update with an empty Used table shows noRightColMsg and keeps the dialog open.
   */
  private boolean requiresRightColumnValue = false;
  private Frame frame;
  private String errorMsg;
  /**
   * Content pane of the dialog; its value property carries button presses to propertyChange.
   */
  protected JOptionPane optionPane;
  /**
   * The constructor sets this to Update before init builds the options, and propertyChange and
   * handlePropertyChange compare the pressed value against it.
   */
  protected String btnString1 = "OK";
  protected String btnString2 = "Cancel";
  /**
   * cancelled is the result reported by wasCancelled; exit is reset to true on each press and
   * cleared by any step that must keep the dialog open.
   */
  protected boolean cancelled = false;
  protected boolean exit = true;
  private static final long serialVersionUID = 1L;
  protected JPanel displayPanel;
  protected SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
  protected Object[] options = { btnString1 };
  protected List<Branch> aList = new ArrayList<Branch>();
  protected JScrollPane scrollPane;
  private static final int[] aboutColWidths = { 100, 1000 };
  protected int mapId;
  protected int vendorId;
  private String lastAction = "None";
  private static boolean test = false;
  private String mapDate = null;
  /**
   * The value of the last pressed option, stored before the rules run so handlePropertyChange can
   * tell Update from other values.
   */
  protected Object selectedButton;
  protected boolean editable = false;
  /**
   * Holds the rules that failed in the current press; fieldsHaveMessages reads it, and
   * displayValidationErrors empties it after painting.
   */
  protected List<ValidationRule> validationErrors = new ArrayList<ValidationRule>();
  protected List<ValidationRule> rules = new ArrayList<ValidationRule>();
  protected List<ConceptMap> maps = new ArrayList<ConceptMap>();
  protected List<Client> clients = new ArrayList<Client>();
  /**
   * Set when an Update press shows messages; the next Update first asks for a yes/no confirmation,
   * and this flag is then cleared.
   */
  private boolean goAhead = false;
  /**
   * Gates checkRules in propertyChange; when false, Update closes the dialog without validation or
   * a handler call.
   */
  private boolean fireRules = true;
  private JComponent modifier = null;
  /**
   * When true, a move out of Available copies rather than removes; moves out of Used always remove
   * the row.
   */
  private boolean retainAvailable = true;
  /**
   * Receives the column contents on Update when a change flag is set; null means changes stay only
   * in the tables.
   */
  private UpdateHandler handler;
  private boolean leftColumnChanged = false;
  private boolean rightColumnChanged = false;
  
  /**
   * Delegates with no modifier component and no handler, so Update only validates and closes.
   */
  public TwoColumnPanel(Frame frame, String title, String[][] headers, int[] colWidths, List<String> leftRowData,
      List<String> rightRowData, String noRightColMsg, boolean requiresRightColumnValue, boolean retainAvailable) {
    this(frame, title, headers, colWidths, leftRowData, rightRowData, noRightColMsg, requiresRightColumnValue, null,
        null, retainAvailable);
  }

  public TwoColumnPanel(Frame frame, String title, String[][] theheaders, int[] colWidths, List<String> leftRowData,
      List<String> rightRowData, String noRightColMsg, boolean requiresRightColumnValue, JComponent modifier,
      UpdateHandler handler, boolean retainAvailable) {
    // Modal, so setVisible(true) blocks the caller until the dialog is hidden.
    super(frame, title, true);
    setPreferredSize(new Dimension(600, 400));
    this.frame = frame;
    errorMsg = "getImageIcon";
    this.retainAvailable = retainAvailable;
    if (DataBaseReader.testing) {
      DataBaseReader.setProjectId(1);
    }
    // Assigns the static headers, which createSelectPanel reads during init, so this must come
    // before init.
    headers = theheaders;
    widths = colWidths;
    this.noRightColMsg = noRightColMsg;
    this.requiresRightColumnValue = requiresRightColumnValue;
    // Must be set before init, which builds the option labels from btnString1 and btnString2.
    btnString1 = "Update";
    cancelled = false;
    defaultHeadings = leftRowData;
    usedFieldNames = rightRowData;
    this.modifier = modifier;
    this.handler = handler;
    // init reads the fields set above, so it runs last.
    init();

  }

  /**
   * Final, so subclasses change behavior through handleActionPerformed instead.
   */
  public final void actionPerformed(ActionEvent e) {
    setWaitCursor();
    handleActionPerformed(e);
    restoreCursor();
  }

  /**
   * Reads the Used model's array directly and casts each cell to String.
   */
  public List<String> getColumnHeadings() {
    Object[][] rowData = ((MyTableModel) usedTable.getModel()).data;
    List<String> columnHeadings = new ArrayList<String>();
    for (int i = 0; i < rowData.length; i++) {
      columnHeadings.add((String) rowData[i][0]);
    }
    return columnHeadings;
  }

  /**
   * Returns the column-0 values in row order as a new list.
   */
  public List getLeftColumnItems() {
    return getColumnItems(availableTable.getModel());
  }

  public List getRightColumnItems() {
    return getColumnItems(usedTable.getModel());
  }

  /**
   * Notifies both tables after arrays were swapped directly, which bypasses model events; without
   * this the tables keep painting old rows.
   */
  public void jiggle() {
    ((AbstractTableModel) usedTable.getModel()).fireTableDataChanged();
    ((AbstractTableModel) availableTable.getModel()).fireTableDataChanged();
  }

  /**
   * The bulk moves set the change flags as the single moves do: rightColumnChanged always,
   * leftColumnChanged when Available is filled.
   */
  public void moveAllToAvailable() {
    // Available is rebuilt from defaultHeadings, not from the tables' current contents, and Used
    // is emptied.
    Object[][] rowData = getAvailableFields();
    ((MyTableModel) usedTable.getModel()).data = new Object[0][1];
    ((MyTableModel) availableTable.getModel()).data = rowData;
    leftColumnChanged = true;
    rightColumnChanged = true;
    jiggle();
  }

  public void moveAllToUsed() {
    // Used receives the original left list in place of its current rows; Available keeps its rows
    // only with retainAvailable, and leftColumnChanged is not touched here.
    Object[][] rowData = getAvailableFields();
    if (!retainAvailable) {
      ((MyTableModel) availableTable.getModel()).data = new Object[0][1];
    }
    ((MyTableModel) usedTable.getModel()).data = rowData;
    rightColumnChanged = true;
    jiggle();
  }

  /**
   * Handles property change for the various push buttons.
   */
  public void propertyChange(PropertyChangeEvent e) {
    String prop = e.getPropertyName();
    // Reacts only while visible and only to value changes from this dialog's own option pane.
    if (isVisible() && (e.getSource() == optionPane)
        && (JOptionPane.VALUE_PROPERTY.equals(prop) || JOptionPane.INPUT_VALUE_PROPERTY.equals(prop))) {
      setWaitCursor();
      Object value = optionPane.getValue();

      if (value == JOptionPane.UNINITIALIZED_VALUE) {
        // ignore reset
        restoreCursor();
        return;
      }

      // Reset the JOptionPane's value.
      // If you don't do this, then if the user
      // presses the same button next time, no
      // property change event will be fired.
      optionPane.setValue(JOptionPane.UNINITIALIZED_VALUE);
      // Saved before any handling so that checkRules and handlePropertyChange see which button was
      // pressed.
      selectedButton = value;
      if (btnString1.equals(value)) {
        cancelled = false;
        // confirmVal stays NO_OPTION unless messages were shown on an earlier press; then the
        // user's answer goes to checkRules, and only YES lets the messages pass.
        int confirmVal = JOptionPane.NO_OPTION;
        if (goAhead) {
          confirmVal = JOptionPane.showConfirmDialog(null, "I have read the messages indicated in the panel.",
              "CONFIRM", JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE);
          goAhead = false;
        }
        // Reset on each press; checkRules or the handler clears it to keep the dialog open.
        exit = true;
        if (fireRules) {
          checkRules(e, confirmVal);
        }
        if (exit) {
          setVisible(false);
        }
      } else {
        // Covers Cancel and the close box, since windowClosing sets the value to CLOSED_OPTION.
        cancelled = true;
        exit = true;
        handleCancelPropertyChange(e);
        if (exit) {
          clearAndHide();
        }
      }
      restoreCursor();
    }
  }

  /**
   * Loads new contents and clears the flag, so data set this way is not treated as a user change.
   */
  public void updateLeftColumnData(List newRowData) {
    updateTableData(availableTable, newRowData);
    leftColumnChanged = false;
  }

  public void updateRightColumnData(List newRowData) {
    updateTableData(usedTable, newRowData);
    rightColumnChanged = false;
  }

  /**
   * Each list element becomes the only cell of one row.
   */
  public void updateTableData(JTable table, List newRowData) {
    MyTableModel model = (MyTableModel) table.getModel();
    ((MyTableModel) table.getModel()).data = getArray(newRowData);
    model.fireTableDataChanged();
  }

  public boolean wasCancelled() {
    return cancelled;
  }

  protected void addRule(ValidationRule aRule) {
    rules.add(aRule);
  }

  /**
   * Sets the first colWidths.length columns; a table with fewer columns throws from getColumn.
   */
  protected void adjustColWidths(JTable table, int[] colWidths) {
    for (int vColIndex = 0; vColIndex < colWidths.length; vColIndex++) {
      TableColumn col = table.getColumnModel().getColumn(vColIndex);
      col.setPreferredWidth(colWidths[vColIndex]);
    }
  }

  /**
   * A failed ERROR rule shows the errors and keeps the dialog open. Failures of other severities
   * keep it open until a later press is confirmed with YES. With no failures, handlePropertyChange
   * runs.
   */
  protected void checkRules(PropertyChangeEvent e, int confirmVal) {
    if (fieldsAreValid()) {
      if (fieldsHaveMessages()) {
        if (confirmVal != JOptionPane.YES_OPTION) {
          goAhead = true;
          displayValidationErrors();
          exit = false;
        } else {
          handlePropertyChange(e);
        }
      } else {
        handlePropertyChange(e);
      }
    } else {
      displayValidationErrors();
      exit = false;
    }
  }

  protected void createGui(Object[] array, Object[] options) {
    // Rules added through addRule before this point are kept; otherwise loadRules supplies the
    // list.
    if (rules.size() == 0) {
      rules = loadRules();
    }
    optionPane = new JOptionPane(array, JOptionPane.INFORMATION_MESSAGE, JOptionPane.YES_NO_OPTION, null, options,
        options[0]);

    // Make this dialog display it.
    setContentPane(optionPane);

    // Handle window closing correctly.
    setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
    // DO_NOTHING_ON_CLOSE plus this listener turns the close box into an option-pane value, so
    // propertyChange handles it like Cancel.
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent we) {
        optionPane.setValue(new Integer(JOptionPane.CLOSED_OPTION));
      }
    });

    addComponentListener(new ComponentAdapter() {
      public void componentShown(ComponentEvent ce) {
        // Forwards to handleComponentShown, which does nothing in this class.
        handleComponentShown(ce);
      }
    });

    pack();
    // Register an event handler that reacts to option pane state changes.
    optionPane.addPropertyChangeListener(this);
  }

  /**
   * Logs the rule, then gives each of its components the rule's color and the same text as a
   * tooltip; i selects the rule and is then reused as the loop index.
   */
  protected void displayValidationError(int i) {
    ValidationRule vr = validationErrors.get(i);
    System.out.println((vr.getSeverityString()) + ": " + vr.rule() + ", condition = '" + vr.getCondition() + "'");
    JComponent[] components = vr.getComponents();
    for (i = 0; i < components.length; i++) {
      components[i].setBackground(vr.getColor());
      components[i].setToolTipText(vr.getSeverityString() + ": " + vr.rule() + ", condition = '" + vr.getCondition()
          + "'");
    }
  }

  /**
   * Paints every collected failure, then starts a fresh list so the next press begins empty.
   */
  protected void displayValidationErrors() {
    for (int i = 0; i < validationErrors.size(); i++) {
      displayValidationError(i);
    }
    validationErrors = new ArrayList<ValidationRule>();
  }

  protected boolean fieldsAreValid() {
    return fireValidationRules();
  }

  /**
   * Only rules that failed in fireValidationRules are in validationErrors. Any such rule of
   * severity 0, 2 or 3 counts as a message, so the first Update press shows the messages and
   * requires a confirmed second press.
   */
  protected boolean fieldsHaveMessages() {
    // Every rule's components are reset to white with no tooltip before counting, so only the
    // coloring that displayValidationErrors applies afterwards remains.
    int messages = 0;
    for (int i = 0; i < rules.size(); i++) {
      ValidationRule vr = rules.get(i);
      JComponent[] components = vr.getComponents();
      for (int j = 0; j < components.length; j++) {
        components[j].setBackground(Color.white);
        components[j].setToolTipText(null);
      }
      if (validationErrors.contains(vr)
          && (vr.getSeverity() == ValidationRule.WARNING || vr.getSeverity() == ValidationRule.INFO || vr.getSeverity() == ValidationRule.COMMENT)) {
        messages++;
      }
    }
    if (messages != 0) {
      return true;
    }
    return false;
  }

  /**
   * Returns 1 only for a failed ERROR rule, so other severities never block Update. A null
   * component ends the method with 0 before evaluation, so that rule neither fails nor counts.
   */
  protected int fireValidationRule(int i) {
    int errors = 0;
    ValidationRule vr = rules.get(i);
    JComponent[] components = vr.getComponents();
    for (int j = 0; j < components.length; j++) {
      if (components[j] == null) {
        System.err.println("Cannot locate component in " + vr);
        return errors;
      }
      components[j].setBackground(Color.white);
      components[j].setToolTipText(null);
    }
    boolean val = vr.evaluate();
    if (!val) {
      if (vr.getSeverity() == ValidationRule.ERROR) {
        errors += 1;
      }
      validationErrors.add(vr);
    }
    return errors;
  }

  /**
   * True when no ERROR rule failed; failures of other severities are still collected in
   * validationErrors.
   */
  protected boolean fireValidationRules() {
    int errors = 0;
    for (int i = 0; i < rules.size(); i++) {
      errors += fireValidationRule(i);
    }
    if (errors == 0) {
      return true;
    }
    return false;
  }

  /**
   * Factory used by createTable; other methods cast table models to MyTableModel, so a model of
   * another type makes those casts throw ClassCastException.
   */
  protected AbstractTableModel getMyTableModel(Object[][] data, String[] columnNames) {
    return new MyTableModel(data, columnNames);
  }

  /**
   * Handles the navigation button events of this dialog. Subclasses may
   * override this method to handle their own events.
   * 
   * @param e
   *          The fired action event.
   */
  protected void handleActionPerformed(ActionEvent e) {
    // Matches the command against each button's label. A single move returns at once and disables
    // its button until a new selection enables it again; a bulk move disables both single-move
    // buttons.
    String command = e.getActionCommand();
    for (int i = 0; i < navButtons.length; i++) {
      if (command.equals(navButtons[i].getActionCommand())) {
        if (command.equals(">")) {
          moveValue(availableTable, usedTable);
          navButtons[0].setEnabled(false);
          return;
        } else if (command.equals("<")) {
          moveValue(usedTable, availableTable);
          navButtons[2].setEnabled(false);
          return;
        } else if (command.equals(">>")) {
          moveAllToUsed();
          navButtons[0].setEnabled(false);
          navButtons[2].setEnabled(false);
        } else if (command.equals("<<")) {
          moveAllToAvailable();
          navButtons[0].setEnabled(false);
          navButtons[2].setEnabled(false);
        }
      }
    }
  }

  /**
   * Asks only when a column changed since the last load or successful update; only NO_OPTION keeps
   * the dialog open, so closing the confirmation box counts as yes.
   */
  protected boolean handleCancelPropertyChange(PropertyChangeEvent e) {
    if (cancelled == true && (leftColumnChanged || rightColumnChanged)) {
      int val = JOptionPane.showConfirmDialog(
          null, 
          "Changes have been made.\nDo you still want to cancel?", 
          "Confirm Cancel With Changes", 
          JOptionPane.YES_NO_OPTION);
      if (val == JOptionPane.NO_OPTION) {
        cancelled = false;
        exit = false;
      }
    }
    return cancelled;
  }

  protected void handleComponentShown(ComponentEvent ce) {
  }

  protected void handlePropertyChange(PropertyChangeEvent e) {
    // Compares by reference; an Update press sets the pane's value to the same String object that
    // init put in the options.
    if (selectedButton == btnString1) {
      // An empty Used table blocks Update only when requiresRightColumnValue is set.
      if (((MyTableModel) usedTable.getModel()).data.length == 0 && requiresRightColumnValue) {
        JOptionPane.showMessageDialog(null, noRightColMsg);
        cancelled = false;
        exit = false;
      } else {
        cancelled = false;
        if (handler != null && (leftColumnChanged || rightColumnChanged)) {
          // The handler's result decides whether the dialog closes. The change flags are cleared
          // only on success, so a failed update is retried on the next press.
          exit = handler.update(
              leftColumnChanged, getLeftColumnItems(),
              rightColumnChanged, getRightColumnItems()
          );
          if (exit) {
            leftColumnChanged = false;
            rightColumnChanged = false;
          }
        } else {
          // With no handler or no change there is nothing to save, so the dialog just closes.
          exit = true;
        }
      }
    } else { // user closed dialog or clicked cancel
      cancelled = true;
      exit = true;
    }
  }

  protected boolean handleWasCancelled(boolean cancelled) {
    return cancelled;
  }

  /**
   * Creates and lays out the panel.
   */
  protected void init() {
    // The select panel is built first because it creates the tables and buttons; a modifier, when
    // given, comes before it in the message array.
    selectPanel = createSelectPanel();
    if (modifier == null) {
      array[0] = selectPanel;
    } else {
      array = new Object[2];
      array[0] = modifier;
      array[1] = selectPanel;
    }
    // This local shadows the options field; only these two labels reach the option pane.
    Object[] options = { btnString1, btnString2 };
    createGui(array, options);
  }

  private void clearAndHide() {
    setVisible(false);
  }

  private JPanel createFieldDisplayPanel(JTable table) {
    JPanel panel = new JPanel();
    panel.setLayout(new BorderLayout());
    JScrollPane scrollPane = createScrollPane(table);
    panel.add(scrollPane, BorderLayout.CENTER);
    return panel;
  }

  /**
   * A JButton's action command defaults to its label, which handleActionPerformed matches.
   */
  private JButton createNavButtonAndAddToPanel(String label, JPanel panel) {
    JButton button = new JButton(label);
    button.addActionListener(this);
    panel.add(button);
    return button;
  }

  private JPanel createNavigationButtonPanel() {
    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    for (int i = 0; i < navButtonLabels.length; i++) {
      navButtons[i] = createNavButtonAndAddToPanel(navButtonLabels[i], panel);
    }
    panel.setPreferredSize(new Dimension(widths[1], 400));
    return panel;
  }

  private JScrollPane createScrollPane(JTable table) {
    return new JScrollPane(table);
  }

  private JPanel createSelectPanel() {
    // The buttons are created first because createTable needs navButtons[0] and navButtons[2] for
    // the selection listeners.
    JPanel navationButtonPanel = createNavigationButtonPanel();
    JPanel panel = new JPanel();
    panel.setLayout(new BorderLayout());

    availableTable = createTable(getAvailableFields(), headers[0], navButtons[0]);

    availableFieldsPanel = createFieldDisplayPanel(availableTable);
    availableFieldsPanel.setPreferredSize(new Dimension(widths[0], 400));

    usedTable = createTable(getUsedFieldNames(), headers[2], navButtons[2]);
    usedFieldsPanel = createFieldDisplayPanel(usedTable);
    usedFieldsPanel.setPreferredSize(new Dimension(widths[2], 400));

    // WEST and EAST use the preferred widths from widths[0] and widths[2]; the button column in
    // CENTER gets the remaining space.
    panel.add(availableFieldsPanel, BorderLayout.WEST);
    panel.add(navationButtonPanel, BorderLayout.CENTER);
    panel.add(usedFieldsPanel, BorderLayout.EAST);
    return panel;
  }

  /**
   * With single selection, the listener's minimum selected index is the selected row; autoresize
   * off lets the preferred column width hold.
   */
  private JTable createTable(Object[][] data, String[] columnHeadings, JButton singleButton) {
    JTable table = new JTable(getMyTableModel(data, columnHeadings));
    table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    table.getSelectionModel().addListSelectionListener(new RecentSelectionListener(table, singleButton));
    table.setColumnSelectionAllowed(false);
    JTableHeader header = table.getTableHeader();
    header.setBackground(Color.yellow);
    table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    adjustColWidths(table, colWidths);
    return table;
  }

  /**
   * One row per element, with the element in column 0; an empty list gives a zero-row table.
   */
  private Object[][] getArray(List list) {
    Object[][] obj = new Object[list.size()][1];
    for (int i = 0; i < list.size(); i++) {
      obj[i][0] = list.get(i);
    }
    return obj;
  }

  /**
   * value is appended unless equals finds it already present: rows A, B plus B stay A, B, while
   * rows A, B plus C become A, B, C.
   */
  private Object[][] getArray(Object[][] oldData, Object value) {
    List list = new ArrayList();
    for (int i = 0; i < oldData.length; i++) {
      list.add(oldData[i][0]);
    }
    if (!list.contains(value)) {
      list.add(value);
    }
    return getArray(list);
  }

  /**
   * Builds a fresh array from defaultHeadings on each call.
   */
  private Object[][] getAvailableFields() {
    Object[][] available = new Object[defaultHeadings.size()][1];
    for (int i = 0; i < available.length; i++) {
      available[i][0] = defaultHeadings.get(i);
    }
    return available;
  }

  private List getColumnItems(TableModel model) {
    List items = new ArrayList();
    int rows = model.getRowCount();
    for (int i = 0; i < rows; i++) {
      items.add(model.getValueAt(i, 0));
    }
    return items;
  }

  /**
   * Builds a fresh array from usedFieldNames on each call.
   */
  private Object[][] getUsedFieldNames() {
    Object[][] used = new Object[usedFieldNames.size()][1];
    for (int i = 0; i < used.length; i++) {
      used[i][0] = usedFieldNames.get(i);
    }
    return used;
  }

  /**
   * Returns an empty list, so only rules given to addRule are checked.
   */
  private List<ValidationRule> loadRules() {
    return new ArrayList<ValidationRule>();
  }

  /**
   * Removes the row from the source unless the source is Available and retainAvailable is set,
   * then appends to the target without duplicates. With retainAvailable, moving A from Available
   * into a Used table that already holds A changes neither table, yet it still sets
   * rightColumnChanged.
   */
  private void moveValue(JTable from, JTable to) {
    int row = from.getSelectedRow();
    // -1 means no selection, so a message is shown and nothing moves.
    if (row == -1) {
      JOptionPane.showMessageDialog(null, "You must select a row to retainAvailable.");
      return;
    }
    Object value = from.getModel().getValueAt(row, 0);
    if ((retainAvailable && from == usedTable) || !retainAvailable) {
      ((MyTableModel) from.getModel()).removeRow(row);
    }
    // Read after removeRow, so newData already holds the shortened array.
    Object[][] newData = ((MyTableModel) from.getModel()).data;
    Object[][] oldData = ((MyTableModel) to.getModel()).data;
    Object[][] rowData = getArray(oldData, value);
    ((MyTableModel) from.getModel()).data = newData;
    ((MyTableModel) to.getModel()).data = rowData;
    // Left is marked only when a new value actually lands in Available.
    if ((to == availableTable && oldData.length != rowData.length)) {
      leftColumnChanged = true;
    }
    // Set on each move that gets past the selection check, in either direction.
    rightColumnChanged = true;
    jiggle();
  }

  private void restoreCursor() {
  }

  private void setWaitCursor() {
  }

  /**
   * Prints the title, then each element as index) value on standard output.
   */
  public static void printItems(String title, List colItems) {
    System.out.println("\n\t" + title);
    for (int i = 0; i < colItems.size(); i++) {
      System.out.println(i + ") " + colItems.get(i));
    }
  }

}
