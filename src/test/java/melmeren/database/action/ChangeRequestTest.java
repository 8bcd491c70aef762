/*
 * Drives the change-request management panel through the running program: creating, refusing,
 * viewing, editing and finding requests, plus the command-line ChangeRequest.main. Each test opens
 * the panel through a menu path, works its dialogs by button action commands or labels, and checks
 * the change_requests table through ArchiveGui queries. The program and the "CR Map" for project 1
 * are set up once and shared by all tests. Tests that change DataBaseReader's static role or
 * project id restore it in a finally block, so later tests run as the default user in project 1.
 */
package melmeren.database.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.BeforeClass;
import org.junit.Test;

import melmeren.ArchiveGui;
import melmeren.database.ArchiveConnection;
import melmeren.database.ChangeRequest;
import melmeren.database.DataBaseReader;
import melmeren.database.Project;
import melmeren.database.User;
import melmeren.main.MelmeRen;

/**
 * Archive ▸ View Change Requests (the same panel as Admin ▸ Manage ▸ Terminology Requests ▸
 * Manage Requests...): creating, viewing, editing and finding change requests; and ChangeRequest.main.
 */
public class ChangeRequestTest {

	/**
	 * One program window shared by every test; built once in start.
	 */
	private static MelmeRen frame;

	@BeforeClass
	public static void start() throws Exception {
		// Runs before any test, so all tests reuse this program and the map added for project 1.
		frame = ArchiveGui.program();
		MapAdminTest.addMap("CR Map", 1);
	}

	@Test
	public void createStoresTheNewRequest() throws Exception {
		Window manage = openManagement("Admin", "Manage", "Terminology Requests", "Manage Requests...");
		// A committer writes the request's choices (Term Location first) but not its review status.
		String role = DataBaseReader.enteredUserRole;
		DataBaseReader.enteredUserRole = User.COMMITTER;
		int id;
		try {
			clickCommand(manage, "CREATE");
			Window panel = ArchiveGui.waitForWindow("New Change Request");
			List<JComboBox> combos = ArchiveGui.all(panel, JComboBox.class);
			// Checks that the second text component is editable and that the first combo is
			// enabled for a committer.
			assertTrue(ArchiveGui.nth(panel, JTextComponent.class, 1).isEditable() && combos.get(0).isEnabled());
			assertFalse(combos.get(combos.size() - 1).isEnabled());
			// The new request's id is read from the panel's label before OK, so the stored row can
			// be found afterwards.
			id = crNumber(panel);
			ArchiveGui.type(panel, 0, "Heart rate");
			ArchiveGui.type(panel, 3, "Beats per minute");
			ArchiveGui.click(panel, "OK");
			// Waiting on the term column ensures the row was written before the other columns are
			// read.
			ArchiveGui.waitForValue("Heart rate", "SELECT term FROM change_requests WHERE id = ?", id);
		} finally {
			DataBaseReader.enteredUserRole = role;
		}
		assertEquals("Beats per minute", ArchiveGui.value("SELECT definition FROM change_requests WHERE id = ?", id));
		assertEquals("admin", ArchiveGui.value("SELECT lead FROM change_requests WHERE id = ?", id));
		ArchiveGui.waitUntilGone("New Change Request");
		// After OK the management combo selects the new request, shown as "id - term", e.g.
		// "100051 - Heart rate" for id 100051.
		assertEquals(id + " - Heart rate", String.valueOf(ArchiveGui.nth(manage, JComboBox.class, 0).getSelectedItem()));
		closeManagement(manage);
	}

	@Test
	public void newRequestWithoutTermIsRefused() throws Exception {
		Window manage = openManagement("Archive", "View Change Requests");
		clickCommand(manage, "CREATE");
		Window panel = ArchiveGui.waitForWindow("New Change Request");
		int id = crNumber(panel);
		ArchiveGui.click(panel, "OK");
		// Gives the panel time to check its fields; the test then needs the window to still be
		// open.
		Thread.sleep(1000);
		JTextArea term = ArchiveGui.nth(panel, JTextArea.class, 0);
		assertTrue(ArchiveGui.isShowing("New Change Request"));
		// A missing term marks the field pink and explains why in its tooltip.
		assertEquals(Color.pink, term.getBackground());
		assertTrue(term.getToolTipText(), term.getToolTipText().contains("Term field must be filled in."));
		ArchiveGui.click(panel, "Cancel");
		ArchiveGui.waitUntilGone("New Change Request");
		// Cancelling a refused request leaves no term stored under its number.
		assertNull(ArchiveGui.value("SELECT term FROM change_requests WHERE id = ?", id));
		closeManagement(manage);
	}

	@Test
	public void viewingLeavesTheRequestAloneAndEditUpdatesIt() throws Exception {
		ChangeRequest high = new ChangeRequest(100050, "Pulse oximetry", 1);
		high.setDefinition("Oxygen saturation");
		high.setPriority("High");
		persist(high);
		Window manage = openManagement("Archive", "View Change Requests");
		Window view = select(manage, 100050);
		ArchiveGui.click(view, "OK");
		ArchiveGui.waitUntilGone("Change Request Number: 100050");
		// Closing the view with OK must not stamp the row as modified.
		assertNull(ArchiveGui.value("SELECT modified FROM change_requests WHERE id = 100050"));
		// Moving the selection to NONE first makes picking 100050 again a change of selection,
		// which opens its view dialog again.
		view = select(manage, 0);
		view = select(manage, 100050);
		clickCommand(view, "EDITABLE");
		// Gives the fields time to become editable before typing.
		Thread.sleep(500);
		ArchiveGui.type(view, 0, "SpO2");
		ArchiveGui.click(view, "OK");
		ArchiveGui.waitForValue("SpO2", "SELECT term FROM change_requests WHERE id = 100050");
		assertEquals("admin", ArchiveGui.value("SELECT modified_by FROM change_requests WHERE id = 100050"));
		// Editing the term leaves the other stored fields, such as the priority, as they were.
		assertEquals("High", ArchiveGui.value("SELECT priority FROM change_requests WHERE id = 100050"));
		closeManagement(manage);
	}

	/** In a second project (id 2, client 1), as after switching project in the user profile. */
	@Test
	public void findLocatesTheRequestByItsText() throws Exception {
		Project second = new Project(1, "Second Project", "Lee", "555-0101", "lee@example.org", null);
		second.persist(null);
		int project = second.getProjectId();
		MapAdminTest.addMap("Second Map", project);
		storeRequest(100060, "Respiratory rate", "Breaths per minute", project);
		storeRequest(100061, "Body weight", "Mass in kilograms", project);
		// The finally block puts the project back to 1 so later tests see the default project.
		DataBaseReader.setProjectId(project);
		try {
			find();
		} finally {
			DataBaseReader.setProjectId(1);
		}
	}

	private void find() throws Exception {
		Window manage = openManagement("Archive", "View Change Requests");
		clickCommand(manage, "LOCATE");
		Window find = ArchiveGui.waitForWindow("Find What:");
		ArchiveGui.type(find, 0, "kilograms");
		// Partial matching lets "kilograms" match inside the definition "Mass in kilograms"; only
		// request 100061 has that text.
		ArchiveGui.click(find, "Partial Item");
		ArchiveGui.click(find, "Find");
		Window results = ArchiveGui.waitForWindow("Find Results");
		final JTable table = ArchiveGui.nth(results, JTable.class, 0);
		assertEquals(1, table.getRowCount());
		assertEquals("Body weight", table.getValueAt(0, 1));
		// Selecting the row on the event thread opens that request's view dialog.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				table.changeSelection(0, 0, false, false);
			}
		});
		ArchiveGui.click(ArchiveGui.waitForWindow("Change Request Number: 100061"), "OK");
		ArchiveGui.waitUntilGone("Change Request Number: 100061");
		ArchiveGui.click(results, "Close");
		// Closing the results reports the picked request before the find dialog is closed.
		ArchiveGui.waitForWindow("You selected CR #100061");
		ArchiveGui.click(find, "Close");
		ArchiveGui.click(ArchiveGui.waitForWindow("Change Request Number: 100061"), "OK");
		ArchiveGui.waitUntilGone("Change Request Number: 100061");
		// The picked request also ends up selected in the management panel's combo.
		assertEquals("100061 - Body weight", String.valueOf(ArchiveGui.nth(manage, JComboBox.class, 0).getSelectedItem()));
		closeManagement(manage);
	}

	@Test
	public void mainListsRequestsAndSetsRequest100105InProcess() throws Exception {
		storeRequest(100105, "Catheter site", "Central Catheter line", 1);
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Autoflush lets all of main's output reach the buffer; the finally block restores the
		// console even if main throws.
		System.setOut(new PrintStream(buf, true));
		try {
			ChangeRequest.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String printed = buf.toString("UTF-8");
		// main lists each request with its position; request 100105 is expected at position 0.
		assertTrue(printed, printed.contains("  0)100105 - Catheter site"));
		assertTrue(printed, printed.contains("All Done!"));
		assertEquals("In Process", ArchiveGui.value("SELECT status FROM change_requests WHERE id = 100105"));
		assertEquals("demo_user", ArchiveGui.value("SELECT modified_by FROM change_requests WHERE id = 100105"));
	}

	/**
	 * Both menu paths open the same panel, found by its title.
	 */
	private static Window openManagement(String... menuPath) throws Exception {
		ArchiveGui.menu(frame, menuPath);
		return ArchiveGui.waitForWindow("Change Request Management Panel");
	}

	private static void closeManagement(Window manage) throws Exception {
		ArchiveGui.click(manage, "Done");
		ArchiveGui.waitUntilGone("Change Request Management Panel");
	}

	/** Picks the request in the panel's combo and answers the view dialog it opens (none for 0). */
	private static Window select(Window manage, final int id) throws Exception {
		final JComboBox combo = ArchiveGui.nth(manage, JComboBox.class, 0);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				for (int i = 0; i < combo.getItemCount(); i++) {
					if (String.valueOf(combo.getItemAt(i)).startsWith(id == 0 ? "NONE" : id + " ")) {
						combo.setSelectedIndex(i);
					}
				}
			}
		});
		return id == 0 ? null : ArchiveGui.waitForWindow("Change Request Number: " + id);
	}

	/**
	 * The number follows the 23-character prefix "Change Request Number: "; a panel without that
	 * label fails the test.
	 */
	private static int crNumber(Window panel) {
		for (JLabel label : ArchiveGui.all(panel, JLabel.class)) {
			String text = String.valueOf(label.getText());
			if (text.startsWith("Change Request Number: ")) {
				return Integer.parseInt(text.substring(23));
			}
		}
		throw new AssertionError("no request number");
	}

	private static void storeRequest(int id, String term, String definition, int projectId) throws Exception {
		ChangeRequest cr = new ChangeRequest(id, term, projectId);
		cr.setDefinition(definition);
		persist(cr);
	}

	/** Stores the request through a connection of the archive. */
	static void persist(ChangeRequest cr) throws Exception {
		ArchiveConnection c = ArchiveConnection.getConnection("test");
		try {
			cr.persist(c);
		} finally {
			c.close("test");
		}
	}

	/**
	 * Clicks only the first button with that action command. invokeLater returns at once, so a
	 * modal dialog opened by the click does not block the test thread. A missing button fails the
	 * test.
	 */
	private static void clickCommand(Container w, String command) {
		for (final AbstractButton b : ArchiveGui.all(w, AbstractButton.class)) {
			if (command.equals(b.getActionCommand())) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						b.doClick();
					}
				});
				return;
			}
		}
		throw new AssertionError("no button " + command);
	}
}
