package melmeren.database;

import melmeren.database.action.ArchiveMenuExtender;
import melmeren.database.action.CompareAction;
import melmeren.database.action.panel.LoginActionPanel;
import melmeren.main.MelmeRenStarter;
import melmeren.modes.MindIcon;
import melmeren.modes.MindMapNode;
import melmeren.modes.NodeAdapter;
import melmeren.modes.mindmapmode.MindMapController;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Logger;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

/**
 * The Archive's access to its database: the connection settings, the start-up login, the
 * transaction frame around every change (each commit writes one versionControl row), the counters
 * in the constants table, and the session state (user, role, project, client, branch, language)
 * the other classes read.
 * <p>
 * The connection settings come from ${user.home}/.melmeren/database.properties (keys url, user,
 * password, driver), the user's preferences (reportsDirectory, language) from
 * ${user.home}/.melmeren/archive.properties.
 */
public class DataBaseReader {

	public static Logger LOGGER = Logger.getLogger(DataBaseReader.class.getName());

	private static final File SETTINGS_DIR = new File(System.getProperty("user.home"), ".melmeren");
	private static final File DATABASE_FILE = new File(SETTINGS_DIR, "database.properties");
	private static final File PREFERENCES_FILE = new File(SETTINGS_DIR, "archive.properties");

	/* connection settings */
	public static String url = "jdbc:mysql://localhost:3306/mm_archive";
	public static String dataBaseUserId = "archive";
	public static String passwd = "archive";
	public static String driverName = "com.mysql.jdbc.Driver";

	/* state of the connection dialog and of the start-up check */
	public static boolean aborted = false;
	public static boolean cancelled = false;
	public static boolean noDataBase = false;

	/* the logged-in session */
	public static String enteredUserId;
	public static String enteredUserRole = User.CHECKOUT; // the lowest role until a login sets it
	public static String enteredUserProject;
	public static String projectName;
	public static int clientId;
	public static int branchId;
	public static String language = "en";
	private static int projectId;

	/* views and test mode */
	public static boolean newView = false;
	public static boolean editingView = false;
	public static boolean viewEdited = false;
	/** The node being dragged onto a group node (View.createLinkAndUpdateMap); null when none. */
	public static MindMapNode transferNode = null;
	public static boolean testing = false;
	public static boolean returnValue = false;
	/** Message of the last failure, kept by actions in testing mode. */
	public static String exception;

	public static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public static Properties userPreferences = new Properties();

	/* nodes highlighted by MapHighlighter, with their fold state and colour before highlighting */
	private static final List<MindMapNode> lastHighlighted = new ArrayList<MindMapNode>();
	private static final List<Boolean> lastFolded = new ArrayList<Boolean>();
	private static final List<Color> lastBackgroundColor = new ArrayList<Color>();

	/** Minor part of the last temporary node id handed out by getTempId. */
	private static int lastTempId = 0;

	static {
		Properties settings = load(DATABASE_FILE);
		url = settings.getProperty("url", url);
		dataBaseUserId = settings.getProperty("user", dataBaseUserId);
		passwd = settings.getProperty("password", passwd);
		driverName = settings.getProperty("driver", driverName);
		userPreferences = load(PREFERENCES_FILE);
		language = userPreferences.getProperty("language", language);
	}

	private final MindMapController controller;
	/** The user named in beginTransaction, recorded as committer by endTransaction. */
	private String transactionUser;
	private JDialog progress;

	/**
	 * @param controller the editor whose frame shows the progress of a transaction; null for none
	 */
	public DataBaseReader(MindMapController controller) {
		this.controller = controller;
	}

	private static Properties load(File file) {
		Properties p = new Properties();
		if (file.exists()) {
			try {
				InputStream in = new FileInputStream(file);
				try {
					p.load(in);
				} finally {
					in.close();
				}
			} catch (IOException e) {
				LOGGER.warning("Could not read " + file + ": " + e);
			}
		}
		return p;
	}

	private static void store(Properties p, File file, String comment) {
		try {
			SETTINGS_DIR.mkdirs();
			OutputStream out = new FileOutputStream(file);
			try {
				p.store(out, comment);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			LOGGER.warning("Could not write " + file + ": " + e);
		}
	}

	private static void saveConnectionSettings() {
		Properties p = new Properties();
		p.setProperty("url", url);
		p.setProperty("user", dataBaseUserId);
		p.setProperty("password", passwd);
		p.setProperty("driver", driverName);
		store(p, DATABASE_FILE, "Archive database connection");
	}

	public static Properties getUserPreferences() {
		return userPreferences;
	}

	/** Keeps the given preferences as the user's preferences and writes them to archive.properties. */
	public static void saveProperties(Properties preferences) {
		userPreferences = preferences;
		store(preferences, PREFERENCES_FILE, "Archive user preferences");
	}

	/** Saves the user's preferences together with the current database connection settings. */
	public static void saveDatabaseProperties(Properties preferences) {
		saveConnectionSettings();
		saveProperties(preferences);
	}

	/** The editor's default preferences, as its starter reads them. */
	public Properties readDefaultPreferences() {
		return new MelmeRenStarter().readDefaultPreferences();
	}

	public static Connection getConnection() throws SQLException, ClassNotFoundException {
		Class.forName(driverName);
		return DriverManager.getConnection(url, dataBaseUserId, passwd);
	}

	/**
	 * Asks for the database url, user and password. Cancel sets cancelled and answers false. The
	 * new settings are kept and saved only when a connection with them succeeds; otherwise the
	 * previous ones are restored and false is answered (the caller reports the failure).
	 */
	public static boolean getDataBaseInfo() {
		cancelled = false;
		JTextField urlField = new JTextField(url, 40);
		JTextField userField = new JTextField(dataBaseUserId, 20);
		JPasswordField passwordField = new JPasswordField(passwd, 20);
		Object[] fields = {"Database URL:", urlField, "User:", userField, "Password:", passwordField};
		int answer = JOptionPane.showConfirmDialog(null, fields, "Database Connection",
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
		if (answer != JOptionPane.OK_OPTION) {
			cancelled = true;
			return false;
		}
		String oldUrl = url, oldUser = dataBaseUserId, oldPassword = passwd;
		url = urlField.getText().trim();
		dataBaseUserId = userField.getText().trim();
		passwd = new String(passwordField.getPassword());
		try {
			getConnection().close();
		} catch (Exception e) {
			LOGGER.warning("Connection to " + url + " as " + dataBaseUserId + " failed: " + e);
			url = oldUrl;
			dataBaseUserId = oldUser;
			passwd = oldPassword;
			return false;
		}
		saveConnectionSettings();
		return true;
	}

	/**
	 * The schema version of the database: the softwareVersion of its oldest map-less
	 * (mapId = -1) versionControl row, which the schema script seeds.
	 */
	private static String readDataBaseVersion(Connection c) throws SQLException {
		PreparedStatement ps = c.prepareStatement("SELECT softwareVersion FROM versionControl"
				+ " WHERE mapId = ? AND softwareVersion IS NOT NULL ORDER BY changeDate LIMIT 1");
		ps.setInt(1, -1);
		ResultSet rs = ps.executeQuery();
		String version = rs.next() ? rs.getString(1) : null;
		ps.close();
		return version;
	}

	public static String getRequiredSoftwareVersion() {
		try {
			Connection c = getConnection();
			try {
				return readDataBaseVersion(c);
			} finally {
				c.close();
			}
		} catch (Exception e) {
			LOGGER.warning("Could not read the database version: " + e);
			return "Archive Version (unreadable)";
		}
	}

	/**
	 * True when the database's version is the one this software requires; otherwise the mismatch
	 * is reported here and aborted is set, so callers do not report it again.
	 */
	public static boolean isCorrectVersion(Connection c) throws SQLException {
		String found = readDataBaseVersion(c);
		String required = ArchiveMenuExtender.requiredSoftwareVersion;
		if (required.equals(found)) {
			return true;
		}
		aborted = true;
		String msg = "The database version '" + found + "' does not match the required version '"
				+ required + "'!";
		LOGGER.warning(msg);
		if (!testing) {
			JOptionPane.showMessageDialog(null, msg, "ERROR", JOptionPane.ERROR_MESSAGE);
		}
		return false;
	}

	public static boolean hasDatabase() {
		return hasDatabase(false);
	}

	/**
	 * Connects, checks the database version and shows the login dialog. On a valid login the
	 * session (user, role, project, client) is set and true is answered; a failed connection or
	 * version check sets noDataBase, and those, a cancelled or an invalid login answer false.
	 *
	 * @param askForSettings when the connection fails, ask for new settings once and retry
	 */
	public static boolean hasDatabase(boolean askForSettings) {
		Connection c;
		try {
			c = getConnection();
		} catch (Exception e) {
			LOGGER.warning("No connection to " + url + ": " + e);
			if (!askForSettings || !getDataBaseInfo()) {
				noDataBase = true;
				return false;
			}
			try {
				c = getConnection();
			} catch (Exception e2) {
				noDataBase = true;
				return false;
			}
		}
		try {
			boolean correct;
			try {
				correct = isCorrectVersion(c);
			} finally {
				c.close();
			}
			if (!correct) {
				noDataBase = true;
				return false;
			}
		} catch (SQLException e) {
			LOGGER.warning("Version check failed: " + e);
			noDataBase = true;
			return false;
		}
		noDataBase = false;
		return login();
	}

	private static boolean login() {
		LoginActionPanel panel = new LoginActionPanel(null, "Login");
		panel.setLocationRelativeTo(null);
		panel.setVisible(true);
		if (panel.wasCancelled()) {
			return false;
		}
		String userId = panel.getUserId();
		String role = panel.getRole();
		enteredUserProject = panel.getProjectName();
		ArchiveConnection c = ArchiveConnection.getConnection("login");
		try {
			int id = Project.getProjectId(c, clientId, enteredUserProject);
			if (!User.isValidUser(userId, panel.getPassword(), enteredUserProject, role, id)) {
				JOptionPane.showMessageDialog(null, "The user id, password or role is not valid for project "
						+ enteredUserProject + "!", "ERROR", JOptionPane.ERROR_MESSAGE);
				return false;
			}
			enteredUserId = userId;
			enteredUserRole = role;
			projectName = enteredUserProject;
			new DataBaseReader(null).updateUserAccess(c, userId);
			LOGGER.info(userId + " logged in as " + role + " to project " + projectName);
			return true;
		} catch (Exception e) {
			LOGGER.warning("Login failed: " + e);
			return false;
		} finally {
			c.close("login");
		}
	}

	public static int getProjectId() {
		return projectId;
	}

	public static void setProjectId(int id) {
		projectId = id;
	}

	/** Stamps the user's last login with the current time. */
	public void updateUserAccess(ArchiveConnection c, String userId) throws SQLException {
		PreparedStatement ps = c.prepareStatement("UPDATE users SET last_login = ? WHERE userid = ?");
		ps.setString(1, sdf.format(new Date()));
		ps.setString(2, userId);
		ps.executeUpdate();
		ps.close();
	}

	/** The user's latest login as yyyy-MM-dd HH:mm:ss, or null if never logged in or unknown. */
	public static String getLastLoginTime(String userId) throws SQLException {
		ArchiveConnection c = ArchiveConnection.getConnection("getLastLoginTime");
		try {
			PreparedStatement ps = c.prepareStatement(
					"SELECT MAX(last_login) FROM users WHERE userid = ?");
			ps.setString(1, userId);
			ResultSet rs = ps.executeQuery();
			Timestamp last = rs.next() ? rs.getTimestamp(1) : null;
			ps.close();
			return last == null ? null : sdf.format(last);
		} finally {
			c.close("getLastLoginTime");
		}
	}

	/**
	 * Starts a transaction on c, or on a new connection when c is null: auto-commit off and the
	 * transaction time set (ArchiveConnection.getCurrentTime).
	 */
	public ArchiveConnection beginTransaction(ArchiveConnection c, String mapName, String user)
			throws SQLException {
		ArchiveConnection conn = c != null ? c : ArchiveConnection.getConnection("transaction");
		conn.setAutoCommit(false);
		conn.setStartTransactionTime();
		transactionUser = user;
		LOGGER.fine("Transaction on '" + mapName + "' by " + user + " at " + conn.getCurrentTime());
		showProgressBar("Updating " + mapName + " ...");
		return conn;
	}

	/**
	 * Writes the versionControl row and commits.
	 *
	 * @param mapName the map changed; "ADMIN_OPERATION" (or any name that is no map) gives mapId -1
	 * @param comment the row's comment
	 * @param crNumber change request number(s)
	 * @param version version tag, "" or null for none
	 * @param release release tag, "" or null for none
	 * @param logMessage written to the log only
	 */
	public ArchiveConnection endTransaction(ArchiveConnection c, String mapName, String comment,
			String crNumber, String version, String release, String logMessage) throws SQLException {
		return endTransaction(c, mapName, comment, crNumber, version, release, logMessage, 0, null, 0, 0);
	}

	/**
	 * @param vendorId the vendor of the map version; for ADMIN_OPERATION the id of the object added
	 * @param sourceDate date of the map version the change was made on, "" or null for none
	 * @param viewId the view changed; logged only (versionControl has no view column)
	 */
	public ArchiveConnection endTransaction(ArchiveConnection c, String mapName, String comment,
			String crNumber, String version, String release, String logMessage, int vendorId,
			String sourceDate, int viewId) throws SQLException {
		return endTransaction(c, mapName, comment, crNumber, version, release, logMessage, vendorId,
				sourceDate, viewId, 0);
	}

	/**
	 * @param unapprovedCount the number of unapproved nodes recorded on the row
	 */
	public ArchiveConnection endTransaction(ArchiveConnection c, String mapName, String comment,
			String crNumber, String version, String release, String logMessage, int vendorId,
			String sourceDate, int viewId, int unapprovedCount) throws SQLException {
		insertVersionControl(c, mapName, comment, crNumber, version, release, vendorId, sourceDate,
				unapprovedCount);
		c.commit();
		hideProgressBar();
		LOGGER.info(logMessage + (viewId != 0 ? " (view " + viewId + ")" : ""));
		return c;
	}

	/** Writes a versionControl row on c without committing. */
	public void updateVersionControl(ArchiveConnection c, String mapName, String comment,
			String crNumber, String version, String release, int vendorId, String sourceDate)
			throws SQLException {
		insertVersionControl(c, mapName, comment, crNumber, version, release, vendorId, sourceDate, 0);
	}

	private void insertVersionControl(ArchiveConnection c, String mapName, String comment,
			String crNumber, String version, String release, int vendorId, String sourceDate,
			int unapprovedCount) throws SQLException {
		int mapId = ConceptMap.getMapId(c, mapName, getProjectId());
		String changeDate = c.getCurrentTime() != null ? c.getCurrentTime() : sdf.format(new Date());
		PreparedStatement ps = c.prepareStatement("INSERT INTO versionControl (mapId, branchId,"
				+ " changeDate, sourceDate, comment, committer, version, releaseId, changeRequest,"
				+ " vendorId, unapprovedCount, softwareVersion) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
		int n = 1;
		ps.setInt(n++, mapId);
		ps.setInt(n++, mapId == -1 ? 0 : branchId);
		ps.setString(n++, changeDate);
		ps.setString(n++, emptyToNull(sourceDate));
		ps.setString(n++, comment);
		ps.setString(n++, transactionUser != null ? transactionUser : enteredUserId);
		ps.setString(n++, emptyToNull(version));
		ps.setString(n++, emptyToNull(release));
		ps.setString(n++, emptyToNull(crNumber));
		ps.setInt(n++, vendorId);
		ps.setInt(n++, unapprovedCount);
		ps.setString(n++, ArchiveMenuExtender.versionData);
		ps.executeUpdate();
		ps.close();
		if (mapId != -1) { // the branch's latest date, against which older maps are told apart
			ps = c.prepareStatement("UPDATE branchData SET latestDate = ? WHERE branchId = ?");
			ps.setString(1, changeDate);
			ps.setInt(2, branchId);
			ps.executeUpdate();
			ps.close();
		}
	}

	private static String emptyToNull(String s) {
		return s == null || s.length() == 0 ? null : s;
	}

	/** Undoes the open transaction on c (nothing when c is null). */
	public void rollBack(ArchiveConnection c) throws DataBaseTransactionException {
		hideProgressBar();
		if (c == null) {
			return;
		}
		try {
			c.rollback();
		} catch (SQLException e) {
			throw new DataBaseTransactionException("Rollback failed: " + e.getMessage());
		}
	}

	private void showProgressBar(String text) {
		if (controller == null || testing || progress != null) {
			return;
		}
		JProgressBar bar = new JProgressBar();
		bar.setIndeterminate(true);
		bar.setString(text);
		bar.setStringPainted(true);
		progress = new JDialog((Frame) controller.getFrame(), "Archive", false);
		progress.add(bar);
		progress.pack();
		progress.setLocationRelativeTo((Component) controller.getFrame());
		progress.setVisible(true);
	}

	/** Closes the progress window of the running transaction, if one is shown. */
	public void hideProgressBar() {
		if (progress != null) {
			progress.dispose();
			progress = null;
		}
	}

	/** Runs sql; answers its result set, or null for a statement without one. */
	public static ResultSet executeSql(ArchiveConnection c, String sql) throws SQLException {
		Statement s = c.createStatement();
		if (s.execute(sql)) {
			return s.getResultSet();
		}
		s.close();
		return null;
	}

	public static ResultSet showTables(ArchiveConnection c) throws SQLException {
		return executeSql(c, "SHOW TABLES");
	}

	/** Answers the counter's value from the constants table and advances it by one. */
	public static int fetchAndIncrement(ArchiveConnection c, String name) {
		try {
			PreparedStatement ps = c.prepareStatement(
					"SELECT value FROM constants WHERE name = ? FOR UPDATE");
			ps.setString(1, name);
			ResultSet rs = ps.executeQuery();
			if (!rs.next()) {
				throw new SQLException("No counter '" + name + "' in constants");
			}
			int value = rs.getInt(1);
			ps.close();
			ps = c.prepareStatement("UPDATE constants SET value = value + 1 WHERE name = ?");
			ps.setString(1, name);
			ps.executeUpdate();
			ps.close();
			return value;
		} catch (SQLException e) {
			throw new IllegalStateException("fetchAndIncrement(" + name + ") failed: " + e.getMessage(), e);
		}
	}

	/** The next change request number (constants nextCR), in its own transaction. */
	public static int getNextCR() throws Exception {
		DataBaseReader dbr = new DataBaseReader(null);
		ArchiveConnection c = dbr.beginTransaction(null, "", enteredUserId);
		try {
			int cr = fetchAndIncrement(c, "nextCR");
			c.commit();
			return cr;
		} catch (RuntimeException e) {
			dbr.rollBack(c);
			throw e;
		} finally {
			c.close("getNextCR");
		}
	}

	/**
	 * The dataDictionary id of text, matched case and all, in the current language. Absent text gets a new id
	 * (constants nextLabelId), stored for the current language and, as the fallback the node
	 * queries join on, for English.
	 */
	public static int getTextId(ArchiveConnection c, String text) throws SQLException {
		PreparedStatement ps = c.prepareStatement(
				"SELECT id FROM dataDictionary WHERE BINARY label = ? AND language = ? LIMIT 1");
		ps.setString(1, text);
		ps.setString(2, language);
		ResultSet rs = ps.executeQuery();
		if (rs.next()) {
			int id = rs.getInt(1);
			ps.close();
			return id;
		}
		ps.close();
		int id = fetchAndIncrement(c, "nextLabelId");
		ps = c.prepareStatement("INSERT INTO dataDictionary (id, language, label) VALUES (?, ?, ?)");
		ps.setInt(1, id);
		ps.setString(3, text);
		ps.setString(2, language);
		ps.executeUpdate();
		if (!"en".equals(language)) {
			ps.setString(2, "en");
			ps.executeUpdate();
		}
		ps.close();
		return id;
	}

	/**
	 * Runs a .sql script statement by statement: a statement ends with ';' at the end of a line;
	 * lines starting with -- or # are comments.
	 */
	public static void resetDatabase(String fileName) throws Exception {
		Connection c = getConnection();
		BufferedReader in;
		try {
			in = new BufferedReader(new InputStreamReader(new FileInputStream(fileName), "UTF-8"));
		} catch (IOException e) {
			c.close();
			throw e;
		}
		try {
			Statement s = c.createStatement();
			StringBuilder sql = new StringBuilder();
			String line;
			while ((line = in.readLine()) != null) {
				String trimmed = line.trim();
				if (trimmed.length() == 0 || trimmed.startsWith("--") || trimmed.startsWith("#")) {
					continue;
				}
				sql.append(line).append('\n');
				if (trimmed.endsWith(";")) {
					String statement = sql.toString().trim();
					s.execute(statement.substring(0, statement.length() - 1));
					sql.setLength(0);
				}
			}
			if (sql.toString().trim().length() > 0) {
				s.execute(sql.toString());
			}
		} finally {
			in.close();
			c.close();
		}
		LOGGER.info("Database " + url + " reset from " + fileName);
	}

	/** The latest version and release tags of the map and the date of its latest change. */
	public static ComboObject getVersionControlInfoForMap(ArchiveConnection c, String mapName) {
		String latest = " FROM versionControl WHERE mapId = ? AND %s IS NOT NULL ORDER BY changeDate DESC LIMIT 1)";
		try {
			PreparedStatement ps = c.prepareStatement("SELECT (SELECT changeDate"
					+ String.format(latest, "changeDate") + ", (SELECT version"
					+ String.format(latest, "version") + ", (SELECT releaseId"
					+ String.format(latest, "releaseId"));
			int mapId = ConceptMap.getMapId(c, mapName, getProjectId());
			for (int i = 1; i <= 3; i++) {
				ps.setInt(i, mapId);
			}
			ResultSet rs = ps.executeQuery();
			rs.next();
			Timestamp date = rs.getTimestamp(1);
			ComboObject co = new ComboObject(date == null ? null : sdf.format(date), rs.getString(2),
					rs.getString(3), "");
			ps.close();
			return co;
		} catch (SQLException e) {
			LOGGER.warning("Could not read the version control of " + mapName + ": " + e);
			return null;
		}
	}

	/**
	 * The XML of the map as it stood at dateStr on that branch for that vendor (vendor nodes over
	 * the base nodes), with the date on the root's dateStr attribute. Views are not merged in.
	 */
	public String getXML(String mapName, int branchId, String dateStr, int vendorId, int viewId)
			throws Exception {
		DataBaseReader.branchId = branchId;
		Tree tree = new Tree(mapName, vendorId, dateStr, getProjectId());
		if (tree.getRoot() == null) {
			throw new Exception("Map " + mapName + " has no nodes on branch " + branchId + " at " + dateStr);
		}
		tree.setSourceFile(mapName);
		tree.getRoot().setAttribute("dateStr", dateStr);
		return tree.toXML();
	}

	/** Every genericId the map's nodes have ever had. */
	public static Set<String> getGenericIdsForMap(int mapId) {
		Set<String> ids = new HashSet<String>();
		ArchiveConnection c = ArchiveConnection.getConnection("getGenericIdsForMap");
		try {
			PreparedStatement ps = c.prepareStatement(
					"SELECT DISTINCT genericId FROM nodes WHERE mapId = ? AND genericId IS NOT NULL");
			ps.setInt(1, mapId);
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				ids.add(rs.getString(1));
			}
			ps.close();
		} catch (SQLException e) {
			LOGGER.warning("Could not read the generic ids of map " + mapId + ": " + e);
		} finally {
			c.close("getGenericIdsForMap");
		}
		return ids;
	}

	/**
	 * The node's display options as KEY=VALUE pairs, each followed by ',' (the format of
	 * nodes.options that TreeNode reads back).
	 */
	public static String assembleOptions(MindMapNode node) {
		// the editor's side of the node: 0 unknown (no entry), 1 right, otherwise left
		int position = node instanceof NodeAdapter ? ((NodeAdapter) node).position : 0;
		StringBuilder sb = new StringBuilder(position == 0 ? "" : "POSITION=" + (position == 1 ? "RIGHT" : "LEFT") + ",");
		if (node.isFolded()) {
			sb.append("FOLDED=TRUE,");
		}
		if (node.getBackgroundColor() != null) {
			sb.append("BACKGROUND_COLOR=").append(TreeNode.toHex(node.getBackgroundColor())).append(',');
		}
		if (node.getColor() != null) {
			sb.append("COLOR=").append(TreeNode.toHex(node.getColor())).append(',');
		}
		if (node.getLink() != null) {
			sb.append("LINK=").append(node.getLink()).append(',');
		}
		if (node.getCloud() != null) {
			sb.append("CLOUD=TRUE,");
		}
		List icons = node.getIcons() != null ? node.getIcons() : Collections.emptyList();
		for (Object icon : icons) {
			String name = ((MindIcon) icon).getIconBaseFileName();
			int dot = name.indexOf('.');
			sb.append("ICON=").append(dot != -1 ? name.substring(0, dot) : name).append(',');
		}
		return sb.toString();
	}

	/** Escapes &amp;, &lt;, &gt; and &quot; for XML. */
	public static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** Replaces control characters (except tab and line breaks) and non-ASCII characters by &amp;#n;. */
	public static String encode(String text) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			if (ch > 126 || (ch < 32 && ch != '\t' && ch != '\n' && ch != '\r')) {
				sb.append("&#").append((int) ch).append(';');
			} else {
				sb.append(ch);
			}
		}
		return sb.toString();
	}

	/** A level number as the two digits of a genericId part: "1" gives "01". */
	public static String fmtLevel(String level) {
		return level.length() < 2 ? "0" + level : level;
	}

	/** "000010" gives "10"; at least one digit is kept. */
	public String removeLeadingZeros(String str) {
		int i = 0;
		while (i < str.length() - 1 && str.charAt(i) == '0') {
			i++;
		}
		return str.substring(i);
	}

	public static List getLastHighlighted() {
		return lastHighlighted;
	}

	public static List getLastFolded() {
		return lastFolded;
	}

	public static List getLastBackgroundColor() {
		return lastBackgroundColor;
	}

	public static void clearLastHighlighted() {
		lastHighlighted.clear();
	}

	public static void clearLastFolded() {
		lastFolded.clear();
	}

	public static void clearLastBackgroundColor() {
		lastBackgroundColor.clear();
	}

	/** The hardware address of the first network interface that is up and has one. */
	public static String getMacAddress() throws SocketException {
		for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
			byte[] mac = ni.isUp() && !ni.isLoopback() ? ni.getHardwareAddress() : null;
			if (mac != null && mac.length > 0) {
				StringBuilder sb = new StringBuilder();
				for (byte b : mac) {
					sb.append(sb.length() > 0 ? "-" : "").append(String.format("%02X", b));
				}
				return sb.toString();
			}
		}
		return null;
	}

	public static InetAddress getLocalIpAddress() throws UnknownHostException {
		return InetAddress.getLocalHost();
	}

	/** The first IPv4 address of a network interface that is up and not loopback. */
	public static String getIpAddress() throws SocketException, UnknownHostException {
		for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
			if (ni.isUp() && !ni.isLoopback()) {
				for (InetAddress a : Collections.list(ni.getInetAddresses())) {
					if (a instanceof Inet4Address) {
						return a.getHostAddress();
					}
				}
			}
		}
		return getLocalIpAddress().getHostAddress();
	}

	/** The most memory this JVM may use, in megabytes. */
	public static long getMaxMemory() {
		return Runtime.getRuntime().maxMemory() / (1024 * 1024);
	}

	/**
	 * A temporary id for a node added in the editor, "-99.1", "-99.2", ...; fixNodeNumber turns it
	 * into a permanent one when the node is committed.
	 */
	public static String getTempId() {
		return "-99." + (++lastTempId);
	}

	/**
	 * The permanent id for idStr: a temporary id ("-99.n") gets the map's next major id (fetched
	 * once per nodeIdMap, kept under the key "major") and the next minor number, and is recorded in
	 * nodeIdMap; any other id is returned unchanged.
	 */
	@SuppressWarnings("unchecked")
	public String fixNodeNumber(ArchiveConnection c, String mapName, TreeMap nodeIdMap, String idStr) {
		if (idStr == null || !idStr.startsWith("-99.")) {
			return idStr;
		}
		String fixed = (String) nodeIdMap.get(idStr);
		if (fixed == null) {
			if (nodeIdMap.get("major") == null) {
				nodeIdMap.put("major", "" + ConceptMap.fetchNextMajorId(c, mapName, getProjectId()));
			}
			fixed = nodeIdMap.get("major") + "." + nodeIdMap.size();
			nodeIdMap.put(idStr, fixed);
		}
		return fixed;
	}

	/** Stores the area and abbreviation of map mapName (of the current project). */
	public void updateMapParms(ArchiveConnection c, String mapName, String mapArea, String mapAbbrev) {
		try {
			PreparedStatement ps = c.prepareStatement(
					"UPDATE maps SET mapArea = ?, mapAbbrev = ? WHERE mapName = ? AND projectId = ?");
			ps.setString(1, mapArea);
			ps.setString(2, mapAbbrev);
			ps.setString(3, mapName);
			ps.setInt(4, getProjectId());
			ps.executeUpdate();
			ps.close();
		} catch (SQLException ex) {
			LOGGER.severe("{updateMapParms} - " + ex);
			throw new IllegalStateException("updateMapParms(" + mapName + ") failed: " + ex.getMessage(), ex);
		}
	}

	/**
	 * Brings the ids of mm in line with its tree after nodes were moved: every child gets its
	 * parent's id as parentId, and a node whose genericId no longer contains its parent's genericId
	 * gets, with all its descendants, the parent's genericId plus its position.
	 */
	public MajorMinorOrderedMap updateIds(MajorMinorOrderedMap mm, String mapName) throws Exception {
		updateChildIds(mm.getRootNode(), false);
		return mm;
	}

	private void updateChildIds(MindMapNode parent, boolean renumber) {
		String parentGenericId = parent.getAttribute("genericId");
		List children = parent.getChildren();
		for (int i = 0; i < children.size(); i++) {
			MindMapNode child = (MindMapNode) children.get(i);
			String parentId = parent.getAttribute("id");
			if (!parentId.equals(child.getAttribute("parentId"))) {
				CompareAction.setNodeAttribute(child, "parentId", parentId);
			}
			String genericId = child.getAttribute("genericId");
			boolean moved = renumber || (parentGenericId != null && parentGenericId.length() > 0
					&& genericId != null && (genericId.length() <= parentGenericId.length()
					|| genericId.indexOf(parentGenericId) == -1));
			if (moved) {
				CompareAction.setNodeAttribute(child, "genericId",
						parentGenericId + fmtLevel("" + (i + 1)));
			}
			updateChildIds(child, moved);
		}
	}

	/**
	 * Inserts the nodes (parents before children) as new ('N') rows of map mapName. Temporary ids
	 * are made permanent (see fixNodeNumber), in the nodes' "id" and "parentId" attributes too, and
	 * each node gets its new "oid" and "parentOid". A map without a branch yet gets its HEAD branch.
	 */
	public void addNewNodes(ArchiveConnection c, List<MindMapNode> nodes, String mapName, String crNumber,
			int vendorId) throws Exception {
		if (nodes.isEmpty()) {
			return;
		}
		TreeMap nodeIdMap = new TreeMap();
		for (MindMapNode node : nodes) {
			CompareAction.setNodeAttribute(node, "id",
					fixNodeNumber(c, mapName, nodeIdMap, node.getAttribute("id")));
			String parentId = (String) nodeIdMap.get(node.getAttribute("parentId"));
			if (parentId != null) {
				CompareAction.setNodeAttribute(node, "parentId", parentId);
			}
		}
		String now = c.getCurrentTime();
		int mapId = ConceptMap.getMapId(c, mapName, getProjectId());
		if (MapTag.getMapTagsForMapId(mapId).isEmpty()) {
			branchId = new MapTag(mapId, "HEAD").persist(c, now);
		}
		for (MindMapNode node : nodes) {
			String parentId = node.getAttribute("parentId");
			String oidStr = node.getAttribute("parentOid");
			int parentOid = oidStr == null ? 0 : Integer.parseInt(oidStr);
			if (parentId.endsWith(".-1")) {
				parentOid = -1;
			} else {
				List<TreeNode> parents = getActiveOrBaseRows(c, parentId, mapId, mapName, vendorId);
				if (!parents.isEmpty()) {
					parentOid = parents.get(0).getOid();
				}
			}
			String levelStr = node.getAttribute("levelId");
			TreeNode tn = new TreeNode(0, node.getAttribute("id"), parentId, getPlainText(node),
					levelStr == null ? 0 : Integer.parseInt(levelStr), node.getAttribute("genericId"),
					assembleOptions(node), vendorId, parentOid);
			tn.setStatus("N");
			int oid = tn.persist(c, now, crNumber, mapId, branchId, vendorId);
			CompareAction.setNodeAttribute(node, "oid", "" + oid);
			CompareAction.setNodeAttribute(node, "parentOid", "" + parentOid);
		}
	}

	/**
	 * The active rows (modified IS NULL) of the current branch of map mapId and vendor vendorId
	 * whose column ("id" or "parentId") equals value.
	 */
	private static List<TreeNode> getActiveRows(ArchiveConnection c, String column, String value, int mapId,
			String mapName, int vendorId) throws SQLException {
		PreparedStatement ps = c.prepareStatement(TreeNode.getTreeNodeSql(" WHERE nodes." + column
				+ " = ? AND mapId = ? AND vendorId = ? AND nodes.branchId = ? AND modified IS NULL "));
		ps.setString(1, value);
		ps.setInt(2, mapId);
		ps.setInt(3, vendorId);
		ps.setInt(4, branchId);
		ResultSet rs = ps.executeQuery();
		List<TreeNode> rows = new ArrayList<TreeNode>();
		while (rs.next()) {
			rows.add(TreeNode.buildTreeNode(mapName, rs, getProjectId()));
		}
		ps.close();
		return rows;
	}

	/** The node's text without the " \b WAS ..." mark a comparison may have added. */
	private static String getPlainText(MindMapNode node) {
		String text = node.getText();
		int loc = text.indexOf(" \b");
		return loc == -1 ? text : text.substring(0, loc);
	}

	/**
	 * Stores the edited nodes: the active row of each is closed (modified = now) and an 'E' row
	 * with the node's text, options and parent (the node's parent in the tree, when it has one) is
	 * added; call it after addNewNodes, so a node moved under a new node finds its parent's id. A
	 * vendor editing a base (vendor 0) node leaves the base row alone and gets a closed copy of it
	 * plus the 'E' row.
	 */
	public void updateEditedNodes(ArchiveConnection c, List<MindMapNode> nodes, String mapName, String crNumber,
			int vendorId, int projectId) throws Exception {
		int mapId = ConceptMap.getMapId(c, mapName, projectId);
		String now = c.getCurrentTime();
		for (MindMapNode node : nodes) {
			String id = node.getAttribute("id");
			List<TreeNode> rows = getActiveRows(c, "id", id, mapId, mapName, vendorId);
			boolean baseRow = rows.isEmpty() && vendorId != 0;
			if (baseRow) {
				rows = getActiveRows(c, "id", id, mapId, mapName, 0);
			}
			if (rows.isEmpty()) {
				throw new Exception("No active node " + id + " in map " + mapName);
			}
			TreeNode old = rows.get(0);
			if (baseRow) {
				TreeNode copy = old.clone();
				copy.setModified(now);
				copy.setCopiedFromOid(old.getOid());
				copy.persist(c, now, crNumber, mapId, branchId, vendorId);
			} else {
				old.setModified(now);
				old.update(c);
			}
			MindMapNode parent = node.getParentNode();
			String parentId = parent != null ? parent.getAttribute("id") : node.getAttribute("parentId");
			int parentOid = old.getParentOid();
			int levelId = old.getLevelId();
			if (!parentId.equals(old.getParentId())) {
				List<TreeNode> parents = getActiveOrBaseRows(c, parentId, mapId, mapName, vendorId);
				if (!parents.isEmpty()) {
					parentOid = parents.get(0).getOid();
				}
				if (parent != null) {
					levelId = parent.getChildren().indexOf(node) + 1;
				}
			}
			String genericId = node.getAttribute("genericId");
			TreeNode tn = new TreeNode(0, id, parentId, getPlainText(node), levelId,
					genericId != null ? genericId : old.getGenericId(), assembleOptions(node), vendorId, parentOid);
			tn.setStatus("E");
			tn.setCopiedFromOid(old.getOid());
			int oid = tn.persist(c, now, crNumber, mapId, branchId, vendorId);
			CompareAction.setNodeAttribute(node, "oid", "" + oid);
		}
	}

	/**
	 * Marks the nodes and all their active descendants as deleted: each active row is closed
	 * (modified = now) and a 'D' copy of it is added. Nodes already deleted (e.g. as a descendant
	 * of an earlier node in the list) are skipped. A vendor deleting a base (vendor 0) node gets
	 * only the 'D' rows; the base rows stay.
	 */
	public void markAsDeleted(ArchiveConnection c, List<MindMapNode> nodes, String mapName, String crNumber,
			int vendorId, int projectId) throws Exception {
		int mapId = ConceptMap.getMapId(c, mapName, projectId);
		String now = c.getCurrentTime();
		Set<String> deleted = new HashSet<String>();
		for (MindMapNode node : nodes) {
			String id = node.getAttribute("id");
			if (deleted.contains(id)) {
				continue;
			}
			for (TreeNode row : getActiveOrBaseRows(c, id, mapId, mapName, vendorId)) {
				collectIds(c, row, mapId, mapName, deleted);
				deleteBranch(c, row, mapId, mapName, crNumber, vendorId, now);
			}
		}
	}

	/** Adds the ids of row and of its active descendants to ids. */
	private static void collectIds(ArchiveConnection c, TreeNode row, int mapId, String mapName,
			Set<String> ids) throws SQLException {
		ids.add(row.getId());
		for (TreeNode child : getActiveRows(c, "parentId", row.getId(), mapId, mapName, row.getVendorId())) {
			collectIds(c, child, mapId, mapName, ids);
		}
	}

	/** The active rows of node id for the vendor or, when a vendor has none, the base (vendor 0) rows. */
	private static List<TreeNode> getActiveOrBaseRows(ArchiveConnection c, String id, int mapId, String mapName,
			int vendorId) throws SQLException {
		List<TreeNode> rows = getActiveRows(c, "id", id, mapId, mapName, vendorId);
		if (rows.isEmpty() && vendorId != 0) {
			rows = getActiveRows(c, "id", id, mapId, mapName, 0);
		}
		return rows;
	}

	private static void deleteBranch(ArchiveConnection c, TreeNode row, int mapId, String mapName,
			String crNumber, int vendorId, String now) throws Exception {
		for (TreeNode child : getActiveRows(c, "parentId", row.getId(), mapId, mapName, row.getVendorId())) {
			deleteBranch(c, child, mapId, mapName, crNumber, vendorId, now);
		}
		TreeNode copy = row.clone();
		copy.setStatus("D");
		copy.setModified(now);
		copy.setApproved("");
		copy.setRejected("");
		copy.setCopiedFromOid(row.getOid());
		copy.persist(c, now, crNumber, mapId, branchId, vendorId);
		if (row.getVendorId() == vendorId) {
			row.setModified(now);
			row.update(c);
		}
	}
}
