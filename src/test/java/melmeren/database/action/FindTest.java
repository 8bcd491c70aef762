/*
 * Commits the fixture map once for the class, then checks Archive ▸ Search... in two ways. A
 * partial, case-blind label search over all database maps finds Systolic, and selecting the hit
 * reopens the map with the hit and its parent coloured pink. An empty search text brings an error
 * only when a Find button is pressed. The last test runs the command-line finder mains; it seeds a
 * second map in the database for the one that queries a fixed map and branch.
 */
package melmeren.database.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Window;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import melmeren.ArchiveGui;
import melmeren.database.ArchiveConnection;
import melmeren.database.DataBaseReader;
import melmeren.database.MapInfo;
import melmeren.database.action.finders.Finder;
import melmeren.database.action.finders.KeyedDates;
import melmeren.database.action.finders.MapHits;
import melmeren.database.action.finders.VendorMapHits;
import melmeren.main.MelmeRen;
import melmeren.modes.MindMap;

/**
 * Archive ▸ Search... on the committed fixture map, its refusal of an empty search text, and the
 * command-line finders.
 */
public class FindTest {

	/**
	 * Text of the error dialog shown for an empty search value.
	 */
	private static final String EMPTY = "You must provide a search value!";
	private static MelmeRen frame;

	@BeforeClass
	public static void start() throws Exception {
		frame = ArchiveGui.program();
		ArchiveGui.commitNewMap(ArchiveGui.fixtureMap(), "Vitals");
	}

	@Test
	public void aHitOpensItsMapAndHighlightsTheNode() throws Exception {
		ArchiveGui.waitForCurrentMap("Vitals.mm");
		// Runs on the event thread and repeats the close until no map module is left, so no map
		// stays open.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				while (frame.getController().getMapModule() != null) {
					frame.getController().close(true); // the hit's map must be checked out again
				}
			}
		});
		ArchiveGui.menu(frame, "Archive", "Search...");
		Window find = ArchiveGui.waitForWindow("Find What:");
		// Systol with Partial Item and Do Not Match Case must give exactly one row, Systolic in
		// column 2.
		ArchiveGui.type(find, 0, "Systol");
		ArchiveGui.click(find, "All Database Maps");
		ArchiveGui.click(find, "Partial Item");
		ArchiveGui.click(find, "Do Not Match Case");
		ArchiveGui.click(find, "Find Labels");
		Window results = ArchiveGui.waitForWindow("find"); // the results dialog's title
		final JTable table = ArchiveGui.nth(results, JTable.class, 0);
		assertEquals(1, table.getRowCount());
		assertEquals("Systolic", table.getValueAt(0, 2));
		assertTrue(ArchiveGui.isShowing("Found 1 items matching criteria."));
		// The selection is queued rather than awaited, so the test thread moves straight on to
		// wait for the map it opens.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				table.changeSelection(0, 0, false, false);
			}
		});
		MindMap map = ArchiveGui.waitForCurrentMap("Vitals.mm");
		// The colouring can come after the map is current, so it is polled for up to 30 seconds.
		// The asserts then expect the hit and its parent Blood Pressure pink, and Pulse with no
		// colour.
		long end = System.currentTimeMillis() + 30000;
		while (!Color.PINK.equals(CheckoutTest.node(map.getRootNode(), "Systolic").getBackgroundColor())
				&& System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
		assertEquals(Color.PINK, CheckoutTest.node(map.getRootNode(), "Systolic").getBackgroundColor());
		assertEquals(Color.PINK, CheckoutTest.node(map.getRootNode(), "Blood Pressure").getBackgroundColor());
		assertEquals(null, CheckoutTest.node(map.getRootNode(), "Pulse").getBackgroundColor());
		ArchiveGui.click(results, "Close");
		ArchiveGui.waitUntilGone("find");
		ArchiveGui.click(find, "Close");
		ArchiveGui.waitUntilGone("Find What:");
	}

	@Test
	public void anEmptySearchTextIsRefusedOnlyWhenSearching() throws Exception {
		ArchiveGui.menu(frame, "Archive", "Search...");
		Window find = ArchiveGui.waitForWindow("Find What:");
		ArchiveGui.click(find, "Partial Item");
		ArchiveGui.click(find, "All Open Maps");
		// The half-second pause gives an early error dialog time to appear before it is asserted
		// absent; only the Find button must raise it.
		Thread.sleep(500);
		assertFalse(ArchiveGui.isShowing(EMPTY));
		ArchiveGui.click(find, "Find GenericIds");
		ArchiveGui.click(ArchiveGui.waitForWindow(EMPTY), "OK");
		ArchiveGui.waitUntilGone(EMPTY);
		ArchiveGui.click(find, "Close");
		// Closing with nothing searched asks for confirmation, answered Yes.
		ArchiveGui.click(ArchiveGui.waitForWindow("You clicked Close without doing anything."), "Yes");
		ArchiveGui.waitUntilGone("Find What:");
	}

	@Test
	public void theCommandLineFindersPrintTheirResults() throws Exception {
		String keyed = run(KeyedDates.class);
		// The latest change date of map 1, formatted in the same pattern as the finders print it,
		// so their output can be matched literally.
		Object latest = ArchiveGui.value("SELECT DATE_FORMAT(MAX(changeDate), '%Y-%m-%d %H:%i:%s')"
				+ " FROM versionControl WHERE mapId = 1");
		assertTrue(keyed, keyed.contains("All Released Dates\n\t{}\nAll Dates\n\t{Vitals.mm:1:0=" + latest + "}"));
		String info = run(MapInfo.class);
		// (?s) lets .* run across line breaks, and the map row is matched with flexible spaces
		// around its | separators.
		assertTrue(info, info.matches("(?s)Release Only map dates\nAll map dates\n *Vitals\\.mm \\| +1 \\| +0 \\| +1 .*"
				+ latest + " *\nAll Done!.*"));
		// the main searches map 87, branch 158 for "patient": a hit that only vendor 1 holds
		ArchiveConnection c = ArchiveConnection.getConnection("test");
		// The four inserts give map 87 a name, a label, one node on branch 158 held by vendor 1,
		// and a version row, all through one test connection closed in finally.
		try {
			c.createStatement().executeUpdate("INSERT INTO maps (mapId, mapName, projectId) VALUES (87, 'ICU_TeleICU', 1)");
			c.createStatement().executeUpdate("INSERT INTO dataDictionary (id, language, label) VALUES (87, 'en', 'Patient sedated')");
			c.createStatement().executeUpdate("INSERT INTO nodes (id, mapId, branchId, parentId, levelId, genericId,"
					+ " labelId, vendorId, created, status) VALUES ('1.1', 87, 158, '1.-1', 0, 'IC.TE.', 87, 1, NOW(), 'N')");
			c.createStatement().executeUpdate("INSERT INTO versionControl (mapId, branchId, changeDate, vendorId)"
					+ " VALUES (87, 158, NOW(), 1)");
		} finally {
			c.close("test");
		}
		String finder = run(Finder.class);
		// Finder must print its condition for map 87, vendor 1 and branch 158, the single row
		// found, and the seeded label.
		assertTrue(finder, finder.contains("( nodes.mapId = 87 AND vendorId = 1 AND branchId = 158 )")
				&& finder.contains("Found total of 1 rows!") && finder.contains("MapName: ICU_TeleICU\n\tVendor 1\n\t\t")
				&& finder.contains("Patient sedated") && finder.contains("All Done!"));
		String mapHits = run(MapHits.class);
		// MapHits and VendorMapHits are checked only for fragments of their reports.
		assertTrue(mapHits, mapHits.contains("Vendor 2\n\t") && mapHits.contains("The patient is HOMOCIDAL"));
		String vendorHits = run(VendorMapHits.class);
		assertTrue(vendorHits, vendorHits.contains("Latest Approved Hits") && vendorHits.contains("All Done!"));
	}

	/** Runs the class's main with System.exit trapped; returns what it printed. */
	private static String run(Class<?> main) throws Exception {
		try {
			// Carriage returns are removed so the expected strings can use \n alone on any
			// platform.
			return ArchiveGui.runMain(null, main).replace("\r", "").trim();
		} finally {
			DataBaseReader.testing = false; // the mains switch the program into its console mode
		}
	}
}
