/*
 * Builds on CheckoutTest.commitTwoVersions, which leaves Vitals.mm committed twice. Tests four
 * Archive dialogs: History as a table and as a graph, Recent Activity, and About this map.... In
 * each history view, choosing the first version must open a map that still has Pulse. clickAndWait
 * detects the opened map by waiting for the controller's current map object to change. Each test
 * closes its dialog before the next.
 */
package melmeren.database.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import melmeren.ArchiveGui;
import melmeren.database.graphics.HistoryGraph;
import melmeren.main.MelmeRen;
import melmeren.modes.MindMap;

/**
 * Archive ▸ History, Archive ▸ Recent Activity and Archive ▸ About this map... on the fixture
 * map committed twice (the second version renames "Pulse" to "Heart Rate").
 */
public class HistoryTest {

	private static MelmeRen frame;

	@BeforeClass
	public static void start() throws Exception {
		frame = CheckoutTest.commitTwoVersions();
		ArchiveGui.waitForCurrentMap("Vitals.mm");
	}

	@Test
	public void historyTableListsTheVersionsAndOpensAPastOne() throws Exception {
		ArchiveGui.menu(frame, "Archive", "History");
		Window dialog = ArchiveGui.waitForWindow("History");
		JTable table = ArchiveGui.nth(dialog, JTable.class, 0);
		assertEquals(2, table.getRowCount());
		// Column 8 holds the commit comment, oldest row first here, and the first version's row
		// carries HEAD in column 2.
		assertEquals("first version", table.getValueAt(0, 8));
		assertEquals("renamed Pulse", table.getValueAt(1, 8));
		assertEquals("HEAD", table.getValueAt(0, 2));
		// Clicking the first cell of row 0 opens that version, so the map found still has Pulse
		// rather than Heart Rate.
		assertNotNull(CheckoutTest.node(clickAndWait(table, table.getCellRect(0, 0, true).getLocation()).getRootNode(), "Pulse"));
		close(dialog, "History");
	}

	@Test
	public void historyGraphOpensAPastVersionOnRelease() throws Exception {
		ArchiveGui.menu(frame, "Archive", "History");
		Window dialog = ArchiveGui.waitForWindow("History");
		ArchiveGui.click(dialog, "Graph");
		long end = System.currentTimeMillis() + 30000;
		// The graph appears only after Graph is pressed, so the dialog is polled for a
		// HistoryGraph for up to 30 seconds.
		while (ArchiveGui.all(dialog, HistoryGraph.class).isEmpty() && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
		Thread.sleep(500); // the boxes get their size when painted
		// the boxes stand one under the other, oldest first, from (150, 50) in steps of 100
		HistoryGraph graph = ArchiveGui.nth(dialog, HistoryGraph.class, 0);
		// By the layout note above, (155, 55) lies in the first, oldest box; clickAndWait adds 2
		// more, pressing at (157, 57).
		assertNotNull(CheckoutTest.node(clickAndWait(graph, new java.awt.Point(155, 55)).getRootNode(), "Pulse"));
		close(dialog, "History");
	}

	@Test
	public void recentActivityListsTheCommitsAndClosesWithOk() throws Exception {
		ArchiveGui.menu(frame, "Archive", "Recent Activity");
		Window dialog = ArchiveGui.waitForWindow("Recent Activity");
		// The commits are read from the dialog's last JTable.
		JTable table = ArchiveGui.nth(dialog, JTable.class, ArchiveGui.all(dialog, JTable.class).size() - 1);
		assertEquals(2, table.getRowCount());
		// Here the newest commit comes first, so the older Pulse version is row 1, clicked at its
		// second cell.
		assertEquals("1", table.getValueAt(0, 0));
		assertEquals("renamed Pulse", table.getValueAt(0, 8));
		assertNotNull(CheckoutTest.node(clickAndWait(table, table.getCellRect(1, 1, true).getLocation()).getRootNode(), "Pulse"));
		close(dialog, "Recent Activity");
	}

	@Test
	public void aboutThisMapSummarisesTheCheckedOutMap() throws Exception {
		ArchiveGui.waitForCurrentMap("Vitals.mm");
		ArchiveGui.menu(frame, "Archive", "About this map...");
		Window dialog = ArchiveGui.waitForWindow("About");
		List<String> values = new ArrayList<String>();
		for (JTextField field : ArchiveGui.all(dialog, JTextField.class)) {
			values.add(field.getText());
		}
		assertEquals("Vitals.mm", values.get(0));
		assertEquals("HEAD", values.get(1));
		// Fields are taken in the order the dialog holds them; index 2 must read 6 for the fixture
		// map, and indexes 3 and 4 are not checked.
		assertEquals("6", values.get(2));
		assertEquals("Veterans Affairs", values.get(5));
		ArchiveGui.click(dialog, "Done");
		ArchiveGui.waitUntilGone("About");
	}

	/** Presses and releases the mouse at p on the component; returns the map it opens. */
	private static MindMap clickAndWait(final java.awt.Component target, final java.awt.Point p) throws Exception {
		// The map current before the click is the reference: the loop ends once a different map
		// object is current, or fails after 30 seconds.
		final MindMap before = frame.getController().getMap();
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				long now = System.currentTimeMillis();
				// Press, release and click go out in that order with one time stamp, no modifiers
				// and a click count of 1. They land 2 pixels right of and below p, so a cell's
				// top-left corner is hit inside the cell.
				target.dispatchEvent(new MouseEvent(target, MouseEvent.MOUSE_PRESSED, now, 0, p.x + 2, p.y + 2, 1, false));
				target.dispatchEvent(new MouseEvent(target, MouseEvent.MOUSE_RELEASED, now, 0, p.x + 2, p.y + 2, 1, false));
				target.dispatchEvent(new MouseEvent(target, MouseEvent.MOUSE_CLICKED, now, 0, p.x + 2, p.y + 2, 1, false));
			}
		});
		long end = System.currentTimeMillis() + 30000;
		while (frame.getController().getMap() == before) {
			if (System.currentTimeMillis() > end) {
				fail("no map was opened");
			}
			Thread.sleep(100);
		}
		return frame.getController().getMap();
	}

	/**
	 * Presses OK, then waits until no window shows the text.
	 */
	private static void close(Window dialog, String text) throws Exception {
		ArchiveGui.click(dialog, "OK");
		ArchiveGui.waitUntilGone(text);
	}
}
