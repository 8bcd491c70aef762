/*
 * Provides an abstract modal dialog base whose subclasses supply the body components, validation
 * rules and the hooks for button, show and cancel events. A subclass passes its components and
 * option labels to createGui, which wraps them in a JOptionPane and listens to it; propertyChange
 * then treats a value equal to btnString1 as OK and anything else as cancel. On OK, checkRules
 * fires every rule, highlights failures and keeps the dialog open through the shared exit and
 * goAhead flags, or calls handlePropertyChange when the rules allow it. Buttons and combos built
 * here send their events to actionPerformed, which runs the subclass handler under a wait cursor.
 * The three-argument constructor preloads the map, client and open-map lists from one archive
 * connection.
 */
package melmeren.database.action.panel;

import melmeren.database.ArchiveConnection;
import melmeren.database.ChangeRequest;
import melmeren.database.Client;
import melmeren.database.ComboObject;
import melmeren.database.ConceptMap;
import melmeren.database.DataBaseReader;
import melmeren.database.MapInfo;
import melmeren.database.MapTag;
import melmeren.database.Vendor;
import melmeren.database.action.CheckoutAction;
import melmeren.main.MelmeRenMain;
import melmeren.modes.MindMap;
import melmeren.modes.mindmapmode.MindMapController;
import melmeren.view.MapModule;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public abstract class ActionPanel extends JDialog implements ActionListener,
		PropertyChangeListener {
	public static boolean debugMode = false;

	private static final long serialVersionUID = 1L;

	/**
	 * Saved by setWaitCursor and cleared by restoreCursor; null makes restoreCursor fall back to
	 * the default cursor.
	 */
	private Cursor currentCursor;

	protected void setWaitCursor() {
		currentCursor = getCursor();
		setCursor(new Cursor(Cursor.WAIT_CURSOR));
	}

	protected JOptionPane optionPane;

	/**
	 * propertyChange compares the pane's value to this string, so the options given to createGui
	 * must contain exactly this label for OK to be recognised.
	 */
	protected String btnString1 = "OK";

	protected String btnString2 = "Cancel";

	/**
	 * Set by propertyChange on each button press; wasCancelled hands it to the subclass hook.
	 */
	protected boolean cancelled = false;

	/**
	 * propertyChange sets this to true before each check; checkRules or handleCancelPropertyChange
	 * can set it to false to keep the dialog visible.
	 */
	protected boolean exit = true;

	/**
	 * Only finalize closes this field; the constructor uses its own local connection of the same
	 * name.
	 */
	protected ArchiveConnection c;

	protected MelmeRenMain theFrame;

	protected ImageIcon img;

	protected MindMapController controller;

	protected DataBaseReader dbr;

	protected Logger LOGGER;

	/**
	 * Holds the last non-reset value taken from the option pane, i.e. the label of the pressed
	 * option or the CLOSED_OPTION integer.
	 */
	protected Object selectedButton;

	protected boolean editable = false;

	/**
	 * Rules that failed in the current validation pass; displayValidationErrors replaces it with
	 * an empty list after showing them.
	 */
	protected List<ValidationRule> validationErrors = new ArrayList<ValidationRule>();

	/**
	 * Filled through addRule; createGui calls loadRules only when this is still empty.
	 */
	protected List<ValidationRule> rules = new ArrayList<ValidationRule>();

	protected List<ConceptMap> maps = new ArrayList<ConceptMap>();

	protected List<Client> clients = new ArrayList<Client>();

	protected List<String> mapNames = new ArrayList<String>();

	protected List<String> mapAbbrevs = new ArrayList<String>();

	protected List<String> mapAreas = new ArrayList<String>();

	protected List<MapInfo> loadedMaps = new ArrayList<MapInfo>();

	/**
	 * Set when warnings were shown without any ERROR failure, so the next OK press first asks the
	 * user to confirm having read them.
	 */
	private boolean goAhead;

	/**
	 * Names the step in progress so the catch blocks can say where a failure happened in their log
	 * lines.
	 */
	protected String errorMsg = "";

	/**
	 * When false, OK closes the dialog without running any validation rule.
	 */
	protected boolean fireRules = true;

	protected int[] tableMapIds;

	protected int[] tableIds;

	private String selectedDateStr;

	protected JComboBox branchCombo;

	/**
	 * Updated by getBranchCombo from the first selected tag; stays unchanged when no tags are
	 * found.
	 */
	protected int branchId;

	protected String branchTag;

	public ActionPanel(MelmeRenMain aFrame, String title) {
		// The owner is cast to Frame and true makes the dialog modal, so showing it blocks until
		// it is hidden.
		super((Frame) aFrame, true);
		LOGGER = Logger.getLogger(this.getClass().getName());
		this.theFrame = aFrame;
		setTitle(title);
		this.errorMsg = "getImageIcon";
		this.setName("USER_ACTION_PANEL");
		errorMsg = "";
		// In testing mode the project id is forced to 1 before any lookup that reads
		// DataBaseReader.getProjectId().
		if (DataBaseReader.testing)
			DataBaseReader.setProjectId(1);
	}

	/**
	 * Fills the map, client and loaded-map lists in one connection. If any step throws, only a log
	 * line is written. Fields not reached keep their defaults: empty lists, and null tableMapIds
	 * or controller. The connection here is a local one and is closed in all cases.
	 */
	public ActionPanel(MelmeRenMain aFrame, String title, boolean val) {
		this(aFrame, title);
		this.errorMsg = "ActionPanel.getMapInfo()";
		ArchiveConnection c = null;
		try {
			c = ArchiveConnection
					.getConnection("ActionPanel.constructor");
			aFrame.out("Getting maps!");
			maps = ConceptMap.getList(c, DataBaseReader.getProjectId());
			tableMapIds = ConceptMap.toArray(maps);
			clients = Client.getList(c);
			mapNames = getMapNames(maps);
			mapAbbrevs = getMapAbbrevs(maps);
			mapAreas = getMapAreas(maps);
			// The controller must be set before getLoadedMaps runs on the next line, because that
			// method reads the open map modules through it.
			controller = (MindMapController) aFrame.getController()
					.getModeController();
			loadedMaps = getLoadedMaps();
		} catch (Exception ex) {
			LOGGER.severe("Failure in " + errorMsg + ": " + ex);
		} finally {
			if (c != null)
				c.close("ActionPanel.constructor");
		}
		errorMsg = "";
	}

	public final void actionPerformed(ActionEvent e) {
		// Every action event from the buttons and combos created here runs under a wait cursor,
		// restored after the subclass handler returns.
		setWaitCursor();
		handleActionPerformed(e);
		restoreCursor();
	}

	/**
	 * position is used as the layout constraint for addToPanel, e.g. BorderLayout.NORTH; null adds
	 * the banner with the container's default placement.
	 */
	public void addUncommitedChangesWarningPanel(JPanel addToPanel,
			String position) {
		JPanel warningPanel = new JPanel();
		warningPanel.setLayout(new BoxLayout(warningPanel, BoxLayout.X_AXIS));
		warningPanel.setBackground(Color.pink);
		warningPanel
				.add(new JLabel(
						"WARNING: This map has been edited and contains uncommitted changes.\nThese may be layout changes!"));
		warningPanel.setPreferredSize(new Dimension(400, 30));
		if (position != null)
			addToPanel.add(warningPanel, position);
		else
			addToPanel.add(warningPanel);
	}

	public void clearAndHide() {
		setVisible(false);
	}

	/**
	 * Builds a read-only summary of a change request; getReviewStatus() and getCreated() are
	 * dereferenced, so both must be non-null.
	 */
	public JPanel createOldSummaryPanel(ChangeRequest cr) {
		JPanel summaryPanel = new JPanel();
		summaryPanel.setLayout(new BoxLayout(summaryPanel, BoxLayout.Y_AXIS));
		addTitledTextArea(cr.getDefinition(), "Definition", summaryPanel);

		JPanel versionPanel = new JPanel();
		versionPanel.setLayout(new BoxLayout(versionPanel, BoxLayout.X_AXIS));
		versionPanel.setPreferredSize(new Dimension(50, 30));
		addTitledValue("Status", cr.getReviewStatus(), versionPanel);
		addTitledValue("Version", cr.getVersion(), versionPanel);
		addTitledValue("Term Location", cr.getTermLocation(), versionPanel);
		summaryPanel.add(versionPanel);
		// The rationale row appears when a rationale text exists or the status lacks "Approved";
		// e.g. status "Pending" with empty rationale still gets an empty rationale row.
		if ((cr.getDissapprovedRationale() != null && cr
				.getDissapprovedRationale().length() > 0)
				|| !cr.getReviewStatus().contains("Approved")) {
			JPanel dissapprove = new JPanel();
			dissapprove
					.setLayout(new BoxLayout(dissapprove, BoxLayout.X_AXIS));
			dissapprove.setPreferredSize(new Dimension(50, 30));
			addTitledValue("Rationale", cr.getDissapprovedRationale(),
					dissapprove);
			summaryPanel.add(dissapprove);
			// The dialog's preferred height grows by 50 pixels to make room for the extra
			// rationale row.
			Dimension current = this.getPreferredSize();
			this.setPreferredSize(new Dimension((int) current.getWidth(),
					(int) current.getHeight() + 50));
		}
		JPanel priorityPanel = new JPanel();
		priorityPanel.setLayout(new BoxLayout(priorityPanel, BoxLayout.X_AXIS));
		priorityPanel.setPreferredSize(new Dimension(50, 30));
		addTitledValue("Priority", cr.getPriority(), priorityPanel);
		addTitledValue("Lead", cr.getLead(), priorityPanel);
		addTitledValue("Since", cr.getCreated().toString(), priorityPanel);

		summaryPanel.add(priorityPanel);
		addTitledTextArea(cr.getComments(), "Comments", summaryPanel);
		addTitledTextArea(cr.getPath(), "Path", summaryPanel);
		return summaryPanel;
	}

	/**
	 * Closes only the field connection if one was stored; the connections opened in the
	 * constructor and getClients are closed in their own finally blocks.
	 */
	public void finalize() {
		if (c != null) {
			c.close(c.getName());
			System.out.println("Connection was closed via finalize!");
		}
	}

	public int getBranchId() {
		return branchId;
	}

	public String getBranchTag() {
		return branchTag;
	}

	/**
	 * Opens a fresh connection on each call and replaces the cached clients; on failure the
	 * previous list is kept and the default client is appended to it.
	 */
	public List<Client> getClients() {
		ArchiveConnection c = null;
		try {
			c = ArchiveConnection.getConnection("getClients");
			clients = Client.getList(c);
		} catch (Exception ex) {
			LOGGER.severe("Failure in " + errorMsg + ": " + ex);
			clients.add(Client.getDefaultClient());
		} finally {
			if (c != null)
				c.close("getClients");
		}
		return clients;
	}

	protected void addComponentForBorder(Border border, Component title,
			Container container) {
		// A 1x1 GridLayout makes the wrapped component fill the bordered panel, and a 10-pixel
		// rigid area separates it from the previous entry.
		JPanel comp = new JPanel(new GridLayout(1, 1), false);
		comp.add(title);
		comp.setBorder(border);
		container.add(Box.createRigidArea(new Dimension(0, 10)));
		container.add(comp);
	}

	protected void addComponentForTitledBorder(TitledBorder border,
			Component title, int justification, int position,
			Container container) {
		border.setTitleJustification(justification);
		border.setTitlePosition(position);
		addComponentForBorder(border, title, container);
	}

	protected void addRule(ValidationRule aRule) {
		this.rules.add(aRule);
	}

	/*
	 * Add a titled text area to a panel
	 */
	protected JTextArea addTitledTextArea(String text, String title,
			JPanel panel) {
		return addTitledTextArea(text, title, panel, false);
	}

	/*
	 * Add a titled text area to a panel
	 */
	protected JTextArea addTitledTextArea(String text, String title,
			JPanel panel, boolean editable) {
		Border lowerEtched = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
		TitledBorder titled = BorderFactory.createTitledBorder(lowerEtched,
				title);
		JPanel descPanel = new JPanel();
		// Three visible rows of 45 columns, wrapped at word boundaries and scrollable.
		JTextArea description = new JTextArea(text, 3, 45);
		description.setLineWrap(true);
		description.setWrapStyleWord(true);
		// A read-only area takes its panel's background so it does not look like an input field.
		if (!editable)
			description.setBackground(descPanel.getBackground());
		description.setWrapStyleWord(true);
		description.setEditable(editable);
		JScrollPane descPane = new JScrollPane(description);
		descPane.setBorder(BorderFactory.createEmptyBorder());
		descPanel.add(descPane);
		addComponentForTitledBorder(titled, descPanel, TitledBorder.CENTER,
				TitledBorder.DEFAULT_POSITION, panel);
		return description;
	}

	/*
	 * Add any component with a title
	 */
	protected Component addTitledValue(String title, Component comp,
			JPanel panel, boolean editable) {
		Border lowerEtched = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
		TitledBorder titled = BorderFactory.createTitledBorder(lowerEtched,
				title);
		JPanel reviewPanel = new JPanel();
		reviewPanel.setLayout(new BorderLayout());
		reviewPanel.setBorder(new EmptyBorder(0, 0, 0, 0));
		reviewPanel.setBackground(new Color(207,181,59));
		comp.setEnabled(editable);
		reviewPanel.add(comp, BorderLayout.CENTER);
		addComponentForTitledBorder(titled, reviewPanel, TitledBorder.CENTER,
				TitledBorder.DEFAULT_POSITION, panel);
		return comp;
	}

	/*
	 * Add a titled value to a panel
	 */
	protected JTextField addTitledValue(String title, String value, JPanel panel) {
		return addTitledValue(title, value, panel, false);
	}

	/*
	 * Add a titled value to a panel
	 */
	protected JTextField addTitledValue(String title, String value,
			JPanel panel, boolean editable) {
		Border lowerEtched = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
		TitledBorder titled = BorderFactory.createTitledBorder(lowerEtched,
				title);
		JPanel reviewPanel = new JPanel();
		reviewPanel.setLayout(new BorderLayout());
		// Returns the field so a caller can read its text later when the value is editable.
		JTextField comp = new JTextField(value);
		comp.setEditable(editable);
		if (!editable)
			comp.setBackground(reviewPanel.getBackground());
		reviewPanel.add(comp, BorderLayout.CENTER);
		addComponentForTitledBorder(titled, reviewPanel, TitledBorder.CENTER,
				TitledBorder.DEFAULT_POSITION, panel);
		return comp;
	}

	/**
	 * Decides the OK outcome: an ERROR failure shows the highlights and keeps the dialog open;
	 * failed warnings, infos or comments without confirmation set goAhead and keep it open;
	 * otherwise handlePropertyChange runs. JOptionPane.OK_OPTION equals YES_OPTION, so a Yes in
	 * the confirm dialog lets the next pass through.
	 */
	protected void checkRules(PropertyChangeEvent e, int confirmVal) {
		// fieldsAreValid must run first because it fills validationErrors, which
		// fieldsHaveMessages then reads.
		if (fieldsAreValid()) {
			if (fieldsHaveMessages()) {
				if (confirmVal != JOptionPane.OK_OPTION) {
					goAhead = true;
					displayValidationErrors();
					exit = false;
				} else
					handlePropertyChange(e);
			} else
				handlePropertyChange(e);
		} else {
			displayValidationErrors();
			exit = false;
		}
	}

	/**
	 * options[0] becomes the pane's initial value, so options must hold at least one entry.
	 */
	protected void createGui(Object[] array, Object[] options) {
		if (rules.size() == 0)
			rules = loadRules();
		optionPane = new JOptionPane(array, JOptionPane.INFORMATION_MESSAGE,
				JOptionPane.YES_NO_OPTION, null, options, options[0]);
		setContentPane(optionPane);
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		// Closing the window sets the pane's value to a CLOSED_OPTION integer, which never equals
		// btnString1, so propertyChange handles it as a cancel.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent we) {
				// Instead of directly closing the window,
				// we're going to change the JOptionPane's
				// value property.
				optionPane.setValue(new Integer(JOptionPane.CLOSED_OPTION));
			}
		});
		addComponentListener(new ComponentAdapter() {
			public void componentShown(ComponentEvent ce) {
				handleComponentShown(ce);
			}
		});
		pack();
		// The pane is listened to only after pack, so the layout pass triggers no value handling.
		optionPane.addPropertyChangeListener(this);
	}

	/**
	 * The action command is the label in upper case, e.g. "Ok" becomes "OK", which is what
	 * handleActionPerformed can match on.
	 */
	protected JButton createJButton(String string) {
		JButton button = new JButton(string);
		button.addActionListener(this);
		button.setActionCommand(string.toUpperCase());
		return button;

	}

	protected JRadioButton createRadioButtonInGroup(String string,
			ButtonGroup group) {
		JRadioButton button = new JRadioButton(string);
		button.setActionCommand(string.toUpperCase());
		button.addActionListener(this);
		group.add(button);
		// The first button added to a group starts selected, so a group always has a default
		// choice.
		if (group.getButtonCount() == 1) {
			button.setSelected(true);
		}
		// the regular expression option is kept hidden
		if (string.equals("Regular expression"))
			button.setVisible(false);
		return button;
	}

	/**
	 * Returns map ids in the same order as the given array, so index i in both refers to the same
	 * map.
	 */
	protected int[] createTableIds(ConceptMap[] maps) {
		int[] ids = new int[maps.length];
		for (int i = 0; i < maps.length; i++) {
			ids[i] = maps[i].getMapId();
		}
		return ids;
	}

	/**
	 * The parameter i is only used to pick the rule; the loop then reuses it as its component
	 * index.
	 */
	protected void displayValidationError(int i) {
		ValidationRule vr = this.validationErrors.get(i);
		LOGGER.info(vr.getSeverityString() + ": " + vr.rule()
				+ ", condition = '" + vr.getCondition() + "'");
		JComponent[] components = vr.getComponents();
		// Each non-null component of the failed rule gets the rule's colour and a tooltip of the
		// form severity: rule, condition = '...'.
		for (i = 0; i < components.length; i++) {
			if (components[i] == null)
				continue;
			components[i].setBackground(vr.getColor());
			components[i].setToolTipText(vr.getSeverityString() + ": "
					+ vr.rule() + ", condition = '" + vr.getCondition() + "'");
		}
	}

	protected void displayValidationErrors() {
		for (int i = 0; i < validationErrors.size(); i++) {
			displayValidationError(i);
		}
		// reset
		validationErrors = new ArrayList<ValidationRule>();

	}

	protected boolean fieldsAreValid() {
		return fireValidationRules();
	}

	/**
	 * Only rules that failed in fireValidationRules are in validationErrors. Any such rule of
	 * severity 0, 2 or 3 counts as a message. Null components are skipped here.
	 */
	protected boolean fieldsHaveMessages() {
		ValidationRule vr;
		JComponent[] components;
		int messages = 0;
		// Clears the highlighting of every rule's components first; checkRules calls
		// displayValidationErrors afterwards, which colours the failed ones again.
		for (int i = 0; i < rules.size(); i++) {
			vr = rules.get(i);
			components = vr.getComponents();
			for (int j = 0; j < components.length; j++) {
				// clear any previous highlighting
				if (components[j] != null) {
					components[j].setBackground(Color.white);
					components[j].setToolTipText(null);
				}
			}
			// Only failed WARNING, INFO and COMMENT rules count, so a failed ERROR rule alone
			// yields false here.
			if (validationErrors.contains(vr)
					&& (vr.getSeverity() == ValidationRule.WARNING
					|| vr.getSeverity() == ValidationRule.INFO
					|| vr.getSeverity() == ValidationRule.COMMENT))
				messages++;
		}
		if (messages != 0)
			return true;
		return false;
	}

	/**
	 * Returns 1 only when an ERROR rule evaluates to false; any failed rule is added to
	 * validationErrors whatever its severity.
	 */
	protected int fireValidationRule(int i) {

		int errors = 0;
		ValidationRule vr = this.rules.get(i);
		JComponent[] components = vr.getComponents();
		if (components != null) {
			for (int j = 0; j < components.length; j++) {
				// clear any previous highlighting
				if (components[j] == null) {
					LOGGER.severe("Cannot locate component in " + vr);
					return errors;
				}
				components[j].setBackground(Color.white);
				components[j].setToolTipText(null);
			}
		}
		boolean val = vr.evaluate();
		if (!val) {
			if (vr.getSeverity() == ValidationRule.ERROR)
				errors++;
			validationErrors.add(vr);
		}
		return errors;
	}

	/**
	 * True when no ERROR rule failed; warnings and other failures still end up in validationErrors
	 * for fieldsHaveMessages.
	 */
	protected boolean fireValidationRules() {

		int errors = 0;
		for (int i = 0; i < rules.size(); i++) {
			errors += fireValidationRule(i);
		}
		if (errors == 0)
			return true;
		return false;
	}

	protected JComboBox getBranchCombo(String mapName) {
		return getBranchCombo(mapName, 0);
	}

	/**
	 * When the tag lookup throws, the combo is empty and branchId keeps its old value; index must
	 * be a valid position in the tag list.
	 */
	protected JComboBox getBranchCombo(String mapName, int index) {
		List<MapTag> branchTags = new ArrayList<MapTag>();
		try {
			branchTags = MapTag.getMapTagsForMapId(ConceptMap.getMapId(mapName,
					DataBaseReader.getProjectId()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		branchCombo = new JComboBox(branchTags.toArray());
		branchCombo.setActionCommand("BRANCH_CHANGED");
		if (branchTags.size() > 0) {
			branchCombo.setSelectedIndex(index);
			branchId = ((MapTag) branchCombo.getSelectedItem()).getBranchId();
		}
		// The listener is added after the initial selection, so setting the index does not fire
		// actionPerformed.
		branchCombo.addActionListener(this);
		return branchCombo;
	}

	protected MindMapController getController() {
		return null;
	}

	/**
	 * Each element must be a ComboObject; e.g. version "3" and no release gives dateStr + " | V-3
	 * |" followed by nine spaces, the spaces keeping the columns aligned when a part is missing.
	 */
	protected String[] getDateDisplay(Object[] dates) {
		String[] strs = new String[dates.length];
		for (int i = 0; i < dates.length; i++) {
			ComboObject co = (ComboObject) dates[i];

			String version = co.getVersion();
			String release = co.getReleaseId();
			if (version != null && version.length() != 0)
				version = "V-" + version;
			else
				version = "         ";
			if (release != null && release.length() != 0)
				release = "R-" + release;
			else
				release = "         ";

			strs[i] = co.getDateStr() + " | " + version + " |" + release;
		}
		return strs;
	}

	protected MelmeRenMain getFrame() {
		return theFrame;
	}

	/**
	 * Rebuilds loadedMaps from the open map modules and needs controller to be set; the module
	 * matching the current map is inserted at index 0, e.g. modules A, B, C with B current give
	 * [B, A, C].
	 */
	protected List<MapInfo> getLoadedMaps() {
		loadedMaps = new ArrayList<MapInfo>();
		List maps = controller.getController().getMapModuleManager()
				.getMapModuleVector();
		MindMap currentMap = controller.getController().getMap();
		// wrap them
		MapModule map;
		String name;
		int mapId;
		int branchId;
		int vendorId;
		for (int i = 0; i < maps.size(); i++) {
			map = (MapModule) maps.get(i);
			name = map.getDisplayName();
			mapId = map.getModel().getMapId();
			vendorId = map.getModel().getVendorId();
			branchId = map.getModel().getBranchId();
			if (isCurrentMap(currentMap, map))
				loadedMaps.add(0, new MapInfo(name, mapId, branchId, vendorId));
			else
				loadedMaps.add(new MapInfo(name, mapId, branchId, vendorId));
		}
		return loadedMaps;
	}

	protected List<String> getMapAbbrevs(List<ConceptMap> maps) {
		List<String> list = new ArrayList<String>();
		Iterator<ConceptMap> it = maps.iterator();
		ConceptMap mi;
		while (it.hasNext()) {
			mi = it.next();
			list.add(mi.getMapAbbrev());
		}
		return list;
	}

	protected List<String> getMapAreas(List<ConceptMap> maps) {
		List<String> list = new ArrayList<String>();
		Iterator<ConceptMap> it = maps.iterator();
		ConceptMap mi;
		while (it.hasNext()) {
			mi = it.next();
			list.add(mi.getMapArea());
		}
		return list;
	}

	/**
	 * Drops any suffix starting at "[" before the lookup, e.g. "Heart[branch]" becomes "Heart";
	 * the match on name is exact and -1 is returned when no cached map has that name.
	 */
	protected int getMapId(String mapName) {
		if (mapName.indexOf("[") != -1)
			mapName = mapName.substring(0, mapName.indexOf("["));
		ConceptMap map;
		int mapId = -1;
		for (int i = 0; i < maps.size(); i++) {
			map = maps.get(i);
			if (map.getMapName().equals(mapName))
				return map.getMapId();
		}
		return mapId;
	}

	/**
	 * Both arguments are ignored; the name comes from the controller field's current map.
	 */
	protected String getMapName(MindMapController controller, int mapId) {
		return getMapName();
	}

	protected List<String> getMapNames(List<ConceptMap> maps) {
		List<String> list = new ArrayList<String>();
		Iterator<ConceptMap> it = maps.iterator();
		ConceptMap mi;
		while (it.hasNext()) {
			mi = it.next();
			list.add(mi.getMapName());
		}
		return list;
	}

	public String getMapName() {
		return this.controller.getMap().getMapName();
	}

	/**
	 * On failure an error dialog is shown and null is returned, so callers must handle a null
	 * combo; selectedIndex must be valid for the vendor list.
	 */
	public JComboBox getVendorCombo(int selectedIndex) {
		Object[] vendors = null;
		try {
			vendors = Vendor.getVendorList().toArray();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, "Exception " + e
					+ " getting vendor list", "ERROR",
					JOptionPane.ERROR_MESSAGE);
			return null;
		}
		JComboBox box = new JComboBox(vendors);
		box.setSelectedIndex(selectedIndex);
		box.addActionListener(this);
		return box;
	}

	/**
	 * Called from actionPerformed while the wait cursor is shown.
	 */
	protected abstract void handleActionPerformed(ActionEvent e);

	/**
	 * Called on cancel or window close with exit already true; setting exit to false keeps the
	 * dialog open.
	 */
	protected abstract void handleCancelPropertyChange(PropertyChangeEvent e);

	protected abstract void handleComponentShown(ComponentEvent ce);

	/**
	 * Called by checkRules only once validation allows the OK to go ahead.
	 */
	protected abstract void handlePropertyChange(PropertyChangeEvent e);

	/**
	 * Receives the cancelled flag from wasCancelled and decides what the caller sees.
	 */
	protected abstract boolean handleWasCancelled(boolean cancelled);

	protected GridBagConstraints layoutComponent(int gridX, int gridY,
			int gridWidth) {
		return layoutComponent(gridX, gridY, gridWidth, GridBagConstraints.FIRST_LINE_START);
	}

	/**
	 * vertical_align is stored as the anchor, so it sets both the horizontal and vertical
	 * placement within the cell.
	 */
	protected GridBagConstraints layoutComponent(int gridX, int gridY,
			int gridWidth, int vertical_align) {
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridx = gridX;
		constraints.gridy = gridY;
		constraints.gridwidth = gridWidth;
		constraints.anchor = vertical_align;
		return constraints;
	}

	protected GridBagConstraints layoutComponent(int gridX, int gridY,
			int gridWidth, int[] insets, int vertical_align) {
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridx = gridX;
		constraints.gridy = gridY;
		constraints.gridwidth = gridWidth;
		constraints.anchor = vertical_align;
		// insets must have at least four entries, read as top, left, bottom, right.
		constraints.insets = new Insets(insets[0], insets[1],
				insets[2], insets[3]);
		return constraints;
	}

	public void propertyChange(PropertyChangeEvent e) {
		String prop = e.getPropertyName();

		// Reacts only while visible and only to value changes of this dialog's own pane, ignoring
		// property events from other sources.
		if (isVisible() && (e.getSource() == optionPane)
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

			selectedButton = value;
			if (btnString1.equals(value)) {
				cancelled = false;
				int confirmVal = JOptionPane.NO_OPTION;
				// Only after warnings were shown does OK ask for confirmation; goAhead is cleared
				// so the question is asked once per display of the warnings.
				if (goAhead) {
					confirmVal = JOptionPane.showConfirmDialog(null,
							"I have read the messages indicated in the panel.",
							"CONFIRM", JOptionPane.YES_NO_OPTION,
							JOptionPane.INFORMATION_MESSAGE);
					goAhead = false;
				}
				// reset
				exit = true;
				if (this.fireRules)
					checkRules(e, confirmVal);
				// checkRules clears exit to keep the dialog open
				if (exit)
					setVisible(false);
			} else { // user closed dialog or clicked cancel
				cancelled = true;
				exit = true;
				handleCancelPropertyChange(e);
				if (exit)
					clearAndHide();
			}
			// The cursor is restored after either branch so a pending wait cursor from an action
			// event does not stay on the dialog.
			restoreCursor();
		}
	}

	/**
	 * Default for subclasses that add no rules: logs a warning and returns an empty list, so
	 * validation then always passes.
	 */
	protected List<ValidationRule> loadRules() {
		LOGGER
				.warning("No rules were loaded in "
						+ this.getClass().getSimpleName()
						+ ".  You must override the loadRules method to load your rules!");
		List<ValidationRule> aList = new ArrayList<ValidationRule>();
		return aList;
	}

	/**
	 * The saved cursor is cleared after use, so a second call without setWaitCursor sets the
	 * default cursor.
	 */
	protected void restoreCursor() {
		if (currentCursor == null)
			currentCursor = new Cursor(Cursor.DEFAULT_CURSOR);
		setCursor(currentCursor);
		currentCursor = null;
	}

	public void setMapIndex(JComboBox mapCombo, ConceptMap[] mapArray) {
		// Without a controller or current map, mapId 0 and branchId -1 are searched, which falls
		// back to index 0 unless a map has id 0.
		int mapId = 0, branchId = -1;
		if (controller != null && controller.getMap() != null) {
			mapId = controller.getMap().getMapId();
			branchId = controller.getMap().getBranchId();
		}
		mapCombo.setSelectedIndex(setSelectedMap(mapArray, mapId, branchId));
	}

	/**
	 * branchId -1 matches any branch; e.g. entries (5,1) and (5,2) with mapId 5 give 1 for branch
	 * 2 and 0 for branch -1, and no match gives 0.
	 */
	protected int setSelectedMap(ConceptMap[] mapArray, int mapId, int branchId) {
		ConceptMap cm;
		for (int i = 0; i < mapArray.length; i++) {
			cm = mapArray[i];
			if (cm.getMapId() == mapId
					&& (branchId == -1 || (branchId != -1 && cm.getBranchId() == branchId)))
				return i;
		}
		return 0;
	}

	protected void showException(String message) {
		JOptionPane.showMessageDialog(null, message, "ERROR",
				JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Parses both strings as yyyy-MM-dd HH:mm:ss; equal times give false, and any parse failure
	 * gives true.
	 */
	public boolean thisMapIsEarlierThan(String sourceDate, String latestDate) {
		boolean val = false;
		try {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date latestMap = df.parse(latestDate);
			Date thisMap = df.parse(sourceDate);
			if (thisMap.before(latestMap))
				val = true;
		} catch (Exception ex) {
			ex.printStackTrace();
			val = true;
		}
		return val;
	}

	public boolean wasCancelled() {
		return handleWasCancelled(this.cancelled);
	}

	/**
	 * A module counts as current only when branch, vendor and map ids all equal those of the
	 * current map.
	 */
	private boolean isCurrentMap(MindMap currentMap, MapModule map) {
		if (currentMap.getBranchId() == map.getModel().getBranchId()
				&& currentMap.getVendorId() == map.getModel().getVendorId()
				&& currentMap.getMapId() == map.getModel().getMapId())
			return true;
		return false;
	}

	/**
	 * The branch comes from DataBaseReader.branchId rather than a parameter, and a null result
	 * from CheckoutAction.createMap is turned into an exception naming the map, vendor id and
	 * date.
	 */
	public static void createMap(MindMapController controller, String dateStr,
			String mapName, String vendorAbbrev, int mapId)
			throws IOException, Exception {
		int vendorId = Vendor.getVendorIdForAbbrev(vendorAbbrev);
		CheckoutAction ca = new CheckoutAction(controller);
		MindMap theMap = ca.createMap(mapName, DataBaseReader.branchId,
				dateStr, vendorId, Vendor.getVendorNameForAbbrev(vendorAbbrev),
				-1, mapId);
		if (theMap == null) {
			throw new Exception("Exception creating map '" + mapName
					+ "' for vendor '" + vendorId + "' and dateStr = '"
					+ dateStr + "'");
		}
	}
}
