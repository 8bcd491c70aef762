/*
 * Runs the demo mains through ArchiveGui.runMain. The console demos' outputs are joined and
 * searched for their known results and database rows, while each window demo runs on its own
 * thread until the test finds its window by title, checks one control in it, disposes it and joins
 * the thread. The database is reset before each test because some demos insert rows.
 */
package melmeren.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Test;

import melmeren.ArchiveGui;
import melmeren.database.action.panel.AddPersonActionPanel;
import melmeren.database.action.panel.AddProjectActionPanel;
import melmeren.database.action.panel.AddUserActionPanel;
import melmeren.database.action.panel.FormattingTextField;
import melmeren.database.action.panel.ManageClientsActionPanel;
import melmeren.database.action.panel.SelectFindCreateWidget;
import melmeren.gui.TestJPhoneNumberField;

/** The demo mains: each prints or shows what it is written to show. */
public class DemoMainsTest {

	@Before
	public void reset() throws Exception {
		// Without the reset, the Person demo's rows would pile up across runs and the count of 1
		// would fail.
		ArchiveGui.resetDatabase();
	}

	@Test
	public void consoleDemosPrintTheirResults() throws Exception {
		// The outputs are joined, so each assertion finds its text whatever order the demos print
		// in.
		String text = ArchiveGui.runMain(null, FormattingTextField.class)
				+ ArchiveGui.runMain(null, MajorMinorComparator.class) + ArchiveGui.runMain(null, Person.class)
				+ ArchiveGui.runMain(null, Vendor.class);
		assertTrue(text, text.contains("US_PHONE, Formatted Text = (555) 123-4567, unformattedText = 5551234567")
				&& text.contains("EU_PHONE, Formatted Text = 555.123.4567")
				&& text.contains("US_SSN, Formatted Text = 999-88-7777, unformattedText = 999887777"));
		assertTrue(text, text.contains("Compare IC.CV.010202 to IC.CV.010203 = -1")
				&& text.contains("Compare IC.CV.1.2.3 to IC.CV.010203 = 3"));
		assertTrue(text, text.contains("Vendors: [") && text.contains("Veterans Affairs"));
		assertEquals("8655551212", ArchiveGui.value("SELECT phone FROM person WHERE lastName = 'Example'"));
		// 1L rather than 1, because assertEquals compares objects, and a Long never equals an
		// Integer.
		assertEquals(1L, ArchiveGui.value("SELECT COUNT(*) FROM person WHERE firstName = 'Robin'"));
	}

	@Test
	public void windowDemosShowTheirWindows() throws Exception {
		String text = show(TestJPhoneNumberField.class, "Test JPhoneNumberField", "Format")
				+ show(SelectFindCreateWidget.class, "Test", null)
				+ show(AddUserActionPanel.class, "Manage Users", "Add User")
				+ show(AddPersonActionPanel.class, "Manage People", "Add")
				+ show(AddProjectActionPanel.class, "Manage Projects", "Add Project")
				+ show(ManageClientsActionPanel.class, "Manage People", "Add");
		// Counts occurrences as pieces minus one; split drops trailing empty pieces, so the count
		// relies on some text following the last "All Done!". Four of the six demos are expected
		// to print it.
		assertEquals(text, 4, text.split("All Done!").length - 1);
	}

	/**
	 * Runs the main on its own thread, waits for its window with the title (holding a button with
	 * the text, when given), then disposes the window and lets the main end; answers what it printed.
	 */
	private static String show(final Class<?> demo, String title, String button) throws Exception {
		// Single-element arrays let the anonymous thread hand back its result and any exception,
		// which is rethrown after the join.
		final Exception[] failure = new Exception[1];
		final String[] printed = new String[1];
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					printed[0] = ArchiveGui.runMain(null, demo);
				} catch (Exception e) {
					failure[0] = e;
				}
			}
		});
		t.start();
		Window w = null;
		// Polls up to 300 times at 100 ms, about 30 seconds.
		for (int i = 0; i < 300 && w == null; i++) {
			for (Window each : Window.getWindows()) {
				// Only frames and dialogs have titles; any other window yields null and never
				// matches.
				String t2 = each instanceof Frame ? ((Frame) each).getTitle() : each instanceof Dialog ? ((Dialog) each).getTitle() : null;
				if (each.isShowing() && title.equals(t2)) {
					w = each;
				}
			}
			Thread.sleep(100);
		}
		if (w == null) {
			// Includes the thread's exception, if any, so that a main that failed before showing
			// explains the miss.
			fail(demo.getSimpleName() + " showed no window " + title + ": " + failure[0]);
		}
		if (button != null) {
			assertTrue(button, ArchiveGui.find(w, AbstractButton.class, button) != null);
		} else {
			// Without a button to look for, the demo's first combo box is expected to hold 3
			// items.
			assertEquals(3, ArchiveGui.nth(w, JComboBox.class, 0).getItemCount());
		}
		final Window shown = w;
		// Disposing on the event thread lets the main return, so the join below can end.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				shown.dispose();
			}
		});
		// Waits at most 10 s; if the main is still running, printed[0] may still be null.
		t.join(10000);
		if (failure[0] != null) {
			throw failure[0];
		}
		return printed[0];
	}
}
