package melmeren;

import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.security.Permission;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import melmeren.database.DataBaseReader;
import melmeren.main.MelmeRen;
import melmeren.main.MelmeRenStarter;
import melmeren.modes.MindMap;

/**
 * Drives the program as a user does: starts it once through MelmeRenStarter, logs in as the
 * seeded admin, picks menu items and answers the dialogs they open. Dialogs are modal, so every
 * click is queued on the event thread and the test then waits for what the click shows.
 */
public final class ArchiveGui {

	public static final String SCHEMA = "doc/sqlScripts/archive_schema.sql";
	private static final long TIMEOUT = 30000;
	private static MelmeRen frame;

	private ArchiveGui() {
	}

	/** Loads the schema and its seed rows afresh, as Admin ▸ Load Test Data... does. */
	public static void resetDatabase() throws Exception {
		DataBaseReader.resetDatabase(new File(SCHEMA).getAbsolutePath());
	}

	/** The running program's window, started and logged in as admin on the first call. */
	public static synchronized MelmeRen program() throws Exception {
		if (frame == null) {
			resetDatabase();
			Thread starter = new Thread(new Runnable() {
				public void run() {
					MelmeRenStarter.main(new String[0]);
				}
			}, "starter");
			starter.start();
			Window login = waitForWindow("Login");
			type(login, 0, "admin");
			type(login, 1, "admin");
			final JComboBox role = nth(login, JComboBox.class, 2);
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					role.setSelectedItem("sysadmin");
				}
			});
			click(login, "Login");
			starter.join(TIMEOUT);
			for (Frame f : Frame.getFrames()) {
				if (f instanceof MelmeRen && f.isShowing()) {
					frame = (MelmeRen) f;
				}
			}
			if (frame == null) {
				fail("the program window did not show");
			}
		}
		return frame;
	}

	/**
	 * Opens the map file in the editor and commits it through Archive ▸ Commit... as a new map;
	 * answers once its maps row is stored. The archived name gets the ".mm" ending.
	 */
	public static void commitNewMap(final File mapFile, String mapName) throws Exception {
		final MelmeRen f = program();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				f.loadMaps(new String[] {mapFile.getAbsolutePath()}, f.getController().getModeController());
			}
		});
		menu(f, "Archive", "Commit...");
		Window commit = waitForWindow("Archive Commit");
		type(commit, 0, mapName);
		click(commit, "Map has IDs");
		Thread.sleep(500);
		List<JTextField> areaAndAbbreviation = new ArrayList<JTextField>();
		for (JTextField field : all(commit, JTextField.class)) {
			if (field.getColumns() == 4) {
				areaAndAbbreviation.add(field);
			}
		}
		areaAndAbbreviation.get(0).setText("VS");
		areaAndAbbreviation.get(1).setText("BP");
		for (JTextArea comment : all(commit, JTextArea.class)) {
			comment.setText("first version");
		}
		click(commit, "Commit");
		click(waitForWindow("new node(s)"), "Yes");
		waitForValue(1, "select count(*) from maps where mapName = ?", mapName + ".mm");
		waitForCurrentMap(mapName + ".mm");
	}

	/** Waits until the editor's current map is the archived map of that name, and returns it. */
	public static MindMap waitForCurrentMap(String archivedName) throws Exception {
		long end = System.currentTimeMillis() + TIMEOUT;
		while (System.currentTimeMillis() < end) {
			MindMap map = program().getController().getMap();
			if (map != null && archivedName.equals(map.getMapName()) && map.getMapId() > 0) {
				return map;
			}
			Thread.sleep(100);
		}
		fail("the editor does not show the archived map " + archivedName);
		return null;
	}

	/** The fixture map of the tests: a small vital-signs tree. */
	public static File fixtureMap() {
		return new File("src/test/resources/melmeren/fixture.mm");
	}

	/** Clicks the menu item at the given path of the window's menu bar, e.g. "Archive", "History". */
	public static void menu(JFrame window, String... path) {
		JMenuBar bar = window.getJMenuBar();
		Container level = null;
		for (int i = 0; i < bar.getMenuCount() && level == null; i++) {
			if (path[0].equals(bar.getMenu(i).getText())) {
				level = bar.getMenu(i);
			}
		}
		for (int p = 1; p < path.length && level != null; p++) {
			JMenuItem found = null;
			for (Component c : ((JMenu) level).getMenuComponents()) {
				if (c instanceof JMenuItem && path[p].equals(((JMenuItem) c).getText())) {
					found = (JMenuItem) c;
				}
			}
			if (found == null) {
				fail("no menu item " + path[p]);
			}
			if (p == path.length - 1) {
				later(found);
				return;
			}
			level = found;
		}
		fail("no menu " + path[0]);
	}

	/** The menu item labels of one menu of the menu bar. */
	public static List<String> menuLabels(JFrame window, String menuName) {
		List<String> labels = new ArrayList<String>();
		JMenuBar bar = window.getJMenuBar();
		for (int i = 0; i < bar.getMenuCount(); i++) {
			if (menuName.equals(bar.getMenu(i).getText())) {
				for (Component c : bar.getMenu(i).getMenuComponents()) {
					if (c instanceof JMenuItem) {
						labels.add(((JMenuItem) c).getText());
					}
				}
			}
		}
		return labels;
	}

	/** Waits for a showing dialog whose title or any label or button holds the text. */
	public static Window waitForWindow(String text) throws InterruptedException {
		long end = System.currentTimeMillis() + TIMEOUT;
		while (System.currentTimeMillis() < end) {
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && w instanceof Dialog
						&& (contains(((Dialog) w).getTitle(), text) || holdsText(w, text))) {
					settle();
					return w;
				}
			}
			Thread.sleep(100);
		}
		fail("no window showing \"" + text + "\"");
		return null;
	}

	/** Whether a showing dialog holds the text. */
	public static boolean isShowing(String text) {
		for (Window w : Window.getWindows()) {
			if (w.isShowing() && w instanceof Dialog
					&& (contains(((Dialog) w).getTitle(), text) || holdsText(w, text))) {
				return true;
			}
		}
		return false;
	}

	/** Waits until no showing dialog holds the text. */
	public static void waitUntilGone(String text) throws InterruptedException {
		long end = System.currentTimeMillis() + TIMEOUT;
		while (isShowing(text)) {
			if (System.currentTimeMillis() > end) {
				fail("\"" + text + "\" is still showing");
			}
			Thread.sleep(100);
		}
	}

	/** Queues a click on the window's button with the given text. */
	public static void click(Container window, String buttonText) {
		AbstractButton button = find(window, AbstractButton.class, buttonText);
		if (button == null) {
			fail("no button " + buttonText);
		}
		later(button);
	}

	/** Types the text into the window's n-th text field (counted in component order). */
	public static void type(Container window, int n, final String text) throws Exception {
		final JTextComponent field = all(window, JTextComponent.class).get(n);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				field.setText(text);
			}
		});
	}

	/** The n-th component of the type inside the container. */
	public static <T extends Component> T nth(Container window, Class<T> type, int n) {
		return all(window, type).get(n);
	}

	/** The first component of the type whose text is the given one. */
	public static <T extends Component> T find(Container c, Class<T> type, String text) {
		for (T t : all(c, type)) {
			if (text.equals(textOf(t))) {
				return t;
			}
		}
		return null;
	}

	/** Every component of the type inside the container, in component order. */
	public static <T extends Component> List<T> all(Container c, Class<T> type) {
		List<T> found = new ArrayList<T>();
		collect(c, type, found);
		return found;
	}

	/** The first value of a query against the archive database. */
	public static Object value(String sql, Object... params) throws Exception {
		Connection c = DriverManager.getConnection(DataBaseReader.url, DataBaseReader.dataBaseUserId,
				DataBaseReader.passwd);
		try {
			PreparedStatement ps = c.prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				ps.setObject(i + 1, params[i]);
			}
			ResultSet rs = ps.executeQuery();
			return rs.next() ? rs.getObject(1) : null;
		} finally {
			c.close();
		}
	}

	/** Waits until the query's first value is the expected one. */
	public static void waitForValue(Object expected, String sql, Object... params) throws Exception {
		long end = System.currentTimeMillis() + TIMEOUT;
		Object v = value(sql, params);
		while (!String.valueOf(expected).equals(String.valueOf(v))) {
			if (System.currentTimeMillis() > end) {
				fail(sql + " gave " + v + ", not " + expected);
			}
			Thread.sleep(200);
			v = value(sql, params);
		}
	}

	/**
	 * Runs the class's main with the console input (when not null) as System.in, stopping its
	 * System.exit; answers what it printed, then "exit N" when it called System.exit(N).
	 */
	public static String runMain(String consoleInput, Class<?> main) throws Exception {
		PrintStream out = System.out;
		InputStream in = System.in;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		if (consoleInput != null) {
			System.setIn(new ByteArrayInputStream(consoleInput.getBytes("UTF-8")));
		}
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission p) {
			}

			public void checkExit(int status) {
				// JFrame.setDefaultCloseOperation(EXIT_ON_CLOSE) asks too; only System.exit is stopped
				for (StackTraceElement e : new Throwable().getStackTrace()) {
					if ("java.lang.Runtime".equals(e.getClassName()) && "exit".equals(e.getMethodName())) {
						throw new SecurityException("exit " + status);
					}
				}
			}
		});
		String exit = "";
		try {
			main.getMethod("main", String[].class).invoke(null, (Object) new String[0]);
		} catch (InvocationTargetException e) {
			if (!(e.getCause() instanceof SecurityException)) {
				throw e;
			}
			exit = e.getCause().getMessage();
		} finally {
			System.setSecurityManager(null);
			System.setOut(out);
			System.setIn(in);
		}
		return buf.toString("UTF-8") + exit;
	}

	/** Lets the event thread finish what it has queued, e.g. filling a dialog just shown. */
	private static void settle() throws InterruptedException {
		try {
			for (int i = 0; i < 3; i++) {
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
					}
				});
			}
		} catch (java.lang.reflect.InvocationTargetException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void later(final AbstractButton button) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				button.doClick();
			}
		});
	}

	private static boolean holdsText(Container c, String text) {
		for (Component comp : all(c, Component.class)) {
			if (contains(textOf(comp), text)) {
				return true;
			}
		}
		return false;
	}

	private static String textOf(Component c) {
		if (c instanceof AbstractButton) {
			return ((AbstractButton) c).getText();
		}
		if (c instanceof JLabel) {
			return ((JLabel) c).getText();
		}
		if (c instanceof JTextComponent) {
			return ((JTextComponent) c).getText();
		}
		return null;
	}

	private static boolean contains(String s, String text) {
		return s != null && s.contains(text);
	}

	private static <T extends Component> void collect(Container c, Class<T> type, List<T> found) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Container) {
				collect((Container) child, type, found);
			}
		}
	}
}
