/*
 * Drives the admin screens through the one shared program window, logged in as sysadmin. Each test
 * opens a dialog from the menus, fills text fields by their index, clicks buttons, dismisses the
 * confirmation dialogs and then checks the stored rows with SQL. No test resets the database, so
 * each one adds rows under names of its own. The settings files are copied before the first test
 * and put back after the last one.
 */
package melmeren.database.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import melmeren.ArchiveGui;
import melmeren.controller.MapModuleManager;
import melmeren.database.DataBaseReader;
import melmeren.database.Project;
import melmeren.database.User;
import melmeren.main.MelmeRen;

/**
 * The admin's screens, reached from the menus as the logged-in sysadmin: project leads, people,
 * users, vendors, selectors, clients and the user profile. The files under ~/.melmeren that the
 * profile writes are put back afterwards.
 */
public class AdminScreensTest {

	private static final File SETTINGS = new File(System.getProperty("user.home"), ".melmeren");
	private static final String[] FILES = {"database.properties", "archive.properties", "auto.properties"};
	/**
	 * Maps each file name to its former bytes, or to null when the file did not exist.
	 */
	private static final Map<String, byte[]> saved = new HashMap<String, byte[]>();
	private static MelmeRen frame;

	@BeforeClass
	public static void start() throws Exception {
		for (String name : FILES) {
			File f = new File(SETTINGS, name);
			// A null entry marks an absent file, so the restore step deletes that file instead of
			// writing it.
			saved.put(name, f.exists() ? Files.readAllBytes(f.toPath()) : null);
		}
		// Starts the program and resets the database only on the first call in the JVM; later
		// classes reuse the same window.
		frame = ArchiveGui.program();
	}

	@AfterClass
	public static void restoreSettings() throws Exception {
		for (String name : FILES) {
			File f = new File(SETTINGS, name);
			if (saved.get(name) == null) {
				// Removes a file that only the profile dialog created.
				f.delete();
			} else {
				Files.write(f.toPath(), saved.get(name));
			}
		}
	}

	@Test
	public void userProfileSavesTheLanguage() throws Exception {
		ArchiveGui.menu(frame, "Archive", "User Profile");
		Window dialog = ArchiveGui.waitForWindow("User Profile");
		// The first combo box of the profile dialog holds the language.
		select(ArchiveGui.nth(dialog, JComboBox.class, 0), "fr");
		ArchiveGui.click(dialog, "OK");
		// Waits on a label of the dialog, because the question dialog in another test shares no
		// such text.
		ArchiveGui.waitUntilGone("Preferred Language");
		Properties prefs = new Properties();
		prefs.load(Files.newInputStream(new File(SETTINGS, "archive.properties").toPath()));
		assertEquals("fr", prefs.getProperty("language"));
		// The language must be both written to archive.properties and set in memory.
		assertEquals("fr", DataBaseReader.language);
	}

	@Test
	public void userProfileKeepsTheMapsOpenWhenTheCloseQuestionIsClosed() throws Exception {
		Project other = new Project(1, "Profile Project", "Lee", "555-0102", "lee@example.org", null);
		// A second project for the admin, so that choosing it in the profile triggers the question
		// about closing maps.
		other.persist(null);
		Project.addUserToProject("admin", other.getProjectId(), 1);
		final MapModuleManager maps = frame.getController().getMapModuleManager();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				frame.loadMaps(new String[] {ArchiveGui.fixtureMap().getAbsolutePath()},
						frame.getController().getModeController());
			}
		});
		// The number of open maps before the question, to compare with afterwards.
		int open = maps.getMapModuleVector().size();
		ArchiveGui.menu(frame, "Archive", "User Profile");
		Window dialog = ArchiveGui.waitForWindow("User Profile");
		// The second combo box lists the projects; the item is found by a substring of its text.
		JComboBox projects = ArchiveGui.nth(dialog, JComboBox.class, 1);
		for (int i = 0; i < projects.getItemCount(); i++) {
			if (projects.getItemAt(i).toString().contains("Profile Project")) {
				select(projects, i);
			}
		}
		ArchiveGui.click(dialog, "OK");
		Window question = ArchiveGui.waitForWindow("The currently open maps will be closed.");
		// Closes the question as the title bar would, answering neither Yes nor No.
		question.dispatchEvent(new WindowEvent(question, WindowEvent.WINDOW_CLOSING));
		ArchiveGui.waitUntilGone("The currently open maps will be closed.");
		// Gives the event thread time to act on the close before the checks.
		Thread.sleep(500);
		// Closing the question must leave the profile dialog open and keep every map.
		assertTrue(ArchiveGui.isShowing("Preferred Language"));
		assertEquals(open, maps.getMapModuleVector().size());
		ArchiveGui.click(dialog, "Cancel");
		ArchiveGui.waitUntilGone("Preferred Language");
		// After Cancel the current project is still 1.
		assertEquals(1, DataBaseReader.getProjectId());
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// Closes the loaded maps on the event thread so that later tests find no fixture
				// map open.
				maps.close(true);
			}
		});
	}

	@Test
	public void projectLeadsAddsAProjectWithItsAdmin() throws Exception {
		// A four-level menu path down to the Project Leads item.
		ArchiveGui.menu(frame, "Admin", "Manage", "Projects...", "Project Leads");
		Window dialog = ArchiveGui.waitForWindow("Manage Projects");
		ArchiveGui.type(dialog, 0, "Lab Project");
		ArchiveGui.type(dialog, 1, "Pat Lead");
		ArchiveGui.type(dialog, 2, "555-0100");
		ArchiveGui.type(dialog, 3, "pat@example.org");
		ArchiveGui.click(dialog, "Add Project");
		// The success message is modal and has to be dismissed before the dialog can be used
		// again.
		ArchiveGui.click(ArchiveGui.waitForWindow("The Add Project operation was successful."), "OK");
		ArchiveGui.waitUntilGone("The Add Project operation");
		// Looks up the new project's id, then polls until the link row for admin appears.
		Object id = ArchiveGui.value("SELECT projectId FROM projects WHERE projectName = ? AND clientId = 1",
				"Lab Project");
		ArchiveGui.waitForValue(1, "SELECT COUNT(*) FROM projects_users pu JOIN users u ON u.id = pu.user_id"
				+ " WHERE pu.project_id = ? AND u.userid = 'admin'", id);
	}

	@Test
	public void peopleAddsAPersonAndAUserRowSelectsNoOtherPerson() throws Exception {
		// Gives the seeded person 1 a second user row, so that the users table shows two rows for
		// them.
		addUser("jdoe2", 1);
		ArchiveGui.menu(frame, "Admin", "Manage", "People");
		Window dialog = ArchiveGui.waitForWindow("Manage People");
		ArchiveGui.type(dialog, 0, "Alex");
		ArchiveGui.type(dialog, 1, "Sample");
		// Field 2 is left empty.
		ArchiveGui.type(dialog, 3, "alex@example.org");
		ArchiveGui.click(dialog, "Add");
		// Polls until the person row is stored before using the tables.
		ArchiveGui.waitForValue("Sample", "SELECT lastName FROM person WHERE firstName = 'Alex'");
		// John Doe (row 0) holds two users; the second user row must not load person row 1.
		selectRow(ArchiveGui.nth(dialog, JTable.class, 0), 0);
		final JTable users = ArchiveGui.nth(dialog, JTable.class, 1);
		// The users table fills after the person row is selected, so the test waits for both rows.
		waitFor(new Check() {
			public boolean ok() {
				return users.getRowCount() == 2;
			}
		});
		selectRow(users, 1);
		// Selecting the second user row must keep the first name field on the selected person.
		assertEquals("John", ArchiveGui.nth(dialog, JTextComponent.class, 0).getText());
		ArchiveGui.click(dialog, "Cancel");
		ArchiveGui.waitUntilGone("Manage People");
	}

	@Test
	public void usersRefusesUnequalPasswordsAndAddsTheUser() throws Exception {
		ArchiveGui.menu(frame, "Admin", "Manage", "Users");
		Window dialog = ArchiveGui.waitForWindow("Manage Users");
		ArchiveGui.type(dialog, 0, "gomez");
		ArchiveGui.type(dialog, 1, "secret");
		ArchiveGui.type(dialog, 2, "secrets");
		// The stored row is later expected to read role view and person 1.
		select(ArchiveGui.nth(dialog, JComboBox.class, 1), 0);
		ArchiveGui.click(dialog, "Add User");
		ArchiveGui.click(ArchiveGui.waitForWindow("The entered passwords do not match!"), "OK");
		ArchiveGui.waitUntilGone("The entered passwords do not match!");
		// Cast to Number so the comparison holds whatever numeric type the driver returns; no row
		// may be written when the passwords differ.
		assertEquals(0L, ((Number) ArchiveGui.value("SELECT COUNT(*) FROM users WHERE userid = 'gomez'"))
				.longValue());
		ArchiveGui.type(dialog, 2, "secret");
		ArchiveGui.click(dialog, "Add User");
		// CONCAT joins both columns into one string, so a single poll checks both.
		ArchiveGui.waitForValue("view 1", "SELECT CONCAT(roles, ' ', personId) FROM users WHERE userid = 'gomez'");
		ArchiveGui.click(dialog, "Cancel");
		ArchiveGui.waitUntilGone("Manage Users");
	}

	@Test
	public void vendorsAddsAVendorAndCloses() throws Exception {
		ArchiveGui.menu(frame, "Admin", "Manage", "Vendors");
		Window dialog = ArchiveGui.waitForWindow("Manage Vendors");
		ArchiveGui.type(dialog, 0, "Acme Labs");
		ArchiveGui.type(dialog, 1, "AL");
		ArchiveGui.click(dialog, "Add Vendor");
		ArchiveGui.click(ArchiveGui.waitForWindow("The Add Vendor operation was successful."), "OK");
		ArchiveGui.waitUntilGone("The Add Vendor operation");
		// After the success message the dialog must close without further input.
		assertFalse(waitBriefly("Manage Vendors"));
		// the new id is taken from the nextVendorId counter, which moves on
		assertEquals(1L, ((Number) ArchiveGui.value("SELECT COUNT(*) FROM vendors v JOIN constants k"
				+ " ON k.name = 'nextVendorId' AND k.value = v.vendorId + 1 WHERE v.vendorName = 'Acme Labs'"
				+ " AND v.vendorAbbrev = 'AL'")).longValue());
		// the versionControl row of the addition names the new vendor
		assertEquals(1L, ((Number) ArchiveGui.value("SELECT COUNT(*) FROM versionControl c JOIN vendors v"
				+ " ON c.vendorId = v.vendorId WHERE v.vendorName = 'Acme Labs'")).longValue());
	}

	@Test
	public void selectorsSavesANewPickList() throws Exception {
		ArchiveGui.menu(frame, "Admin", "Manage", "Selectors");
		final Window dialog = ArchiveGui.waitForWindow("Selector Editor");
		// Picking index 0 opens the prompt for a selector name.
		select(ArchiveGui.nth(dialog, JComboBox.class, 0), 0);
		Window name = ArchiveGui.waitForWindow("Enter selector name");
		ArchiveGui.type(name, 0, "Priority");
		ArchiveGui.click(name, "OK");
		ArchiveGui.waitUntilGone("Enter selector name");
		// After the prompt closes, field 0 of the editor takes the new value.
		ArchiveGui.type(dialog, 0, "High");
		clickCommand(dialog, "ADD_VALUE");
		clickCommand(dialog, "SAVE_BUTTON");
		ArchiveGui.waitForValue("High", "SELECT value FROM selectors WHERE selector = 'Priority' AND clientId = 1");
		ArchiveGui.click(dialog, "Done");
		ArchiveGui.waitUntilGone("Selector Editor");
	}

	@Test
	public void addClientStoresTheClient() throws Exception {
		ArchiveGui.menu(frame, "System Admin", "Add Client...");
		Window dialog = ArchiveGui.waitForWindow("Manage Clients");
		ArchiveGui.type(dialog, 0, "Second Client");
		ArchiveGui.type(dialog, 1, "Sam Contact");
		ArchiveGui.click(dialog, "Add Client");
		ArchiveGui.click(ArchiveGui.waitForWindow("The Add Client operation was successful."), "OK");
		ArchiveGui.waitUntilGone("The Add Client operation");
		assertEquals("Sam Contact", ArchiveGui.value("SELECT contactName FROM clients WHERE clientName = ?",
				"Second Client"));
	}

	@Test
	public void addClientRefusesAnExistingClientPickedFromTheTable() throws Exception {
		ArchiveGui.menu(frame, "System Admin", "Add Client...");
		Window dialog = ArchiveGui.waitForWindow("Manage Clients");
		selectRow(ArchiveGui.nth(dialog, JTable.class, 0), 0);
		assertEquals("Default Client", ArchiveGui.nth(dialog, JTextComponent.class, 0).getText());
		ArchiveGui.click(dialog, "Add Client");
		// Picking an existing client and adding it again must bring up the refusal message.
		ArchiveGui.click(ArchiveGui.waitForWindow("failed as the requested client name already exists!"), "OK");
		ArchiveGui.waitUntilGone("The Add Client operation");
		// The existing name must still occur exactly once.
		assertEquals(1L, ((Number) ArchiveGui.value("SELECT COUNT(*) FROM clients WHERE clientName = ?",
				"Default Client")).longValue());
	}

	private static void addUser(String userId, int personId) throws Exception {
		// Stored directly rather than through the dialogs, with the creation date formatted by
		// DataBaseReader.sdf.
		new User(userId, "pw", "view", DataBaseReader.sdf.format(new Date()), 1, personId).persist();
	}

	private interface Check {
		boolean ok();
	}

	/**
	 * Polls for 30 s; the final assert checks once more, so a timeout fails the test.
	 */
	private static void waitFor(Check check) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		while (!check.ok() && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
		assertTrue(check.ok());
	}

	/** Whether a dialog holding the text shows within two seconds. */
	private static boolean waitBriefly(String text) throws InterruptedException {
		// Up to 20 polls at 100 ms, about two seconds.
		for (int i = 0; i < 20 && !ArchiveGui.isShowing(text); i++) {
			Thread.sleep(100);
		}
		return ArchiveGui.isShowing(text);
	}

	/** Queues the choice of an item (or an index, for an Integer) as a user's pick. */
	private static void select(final JComboBox combo, final Object item) throws Exception {
		// invokeLater, because the selection may open a modal dialog, and invokeAndWait would then
		// block until that dialog closed.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (item instanceof Integer) {
					combo.setSelectedIndex((Integer) item);
				} else {
					combo.setSelectedItem(item);
				}
			}
		});
		// Gives the combo box's listeners time to react before the test goes on.
		Thread.sleep(300);
	}

	private static void selectRow(final JTable table, final int row) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// Selects as a plain click would, with neither toggle nor extend.
				table.changeSelection(row, 0, false, false);
			}
		});
	}

	/** Clicks the button with the action command (the selector editor's buttons show only icons). */
	private static void clickCommand(Window window, String command) throws Exception {
		for (final AbstractButton b : ArchiveGui.all(window, AbstractButton.class)) {
			if (command.equals(b.getActionCommand())) {
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						b.doClick();
					}
				});
				return;
			}
		}
		// Fails the test when no button carries the command.
		throw new AssertionError("no button " + command);
	}
}
