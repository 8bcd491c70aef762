package melmeren.database.action;

import static org.junit.Assert.assertEquals;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.Date;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import melmeren.ArchiveGui;
import melmeren.database.ArchiveConnection;
import melmeren.database.ConceptMap;
import melmeren.database.DataBaseReader;
import melmeren.database.MapTag;
import melmeren.database.Project;
import melmeren.main.MelmeRen;

/**
 * The admin and tester jobs that need maps in the database (these actions first check that the
 * project has maps): assigning users and maps to projects, the consistency checks, removing a map,
 * and loading test data. Each test stores the maps it needs (a maps row with its HEAD tag, or a map
 * committed through the program).
 */
public class MapAdminTest {

	private static final File AUTO = new File(System.getProperty("user.home"),
			".melmeren" + File.separator + "auto.properties");
	private static byte[] savedAuto;
	private static MelmeRen frame;

	@BeforeClass
	public static void start() throws Exception {
		savedAuto = readAuto();
		frame = ArchiveGui.program();
	}

	@AfterClass
	public static void restoreSettings() throws Exception {
		restoreAuto(savedAuto);
	}

	/** The editor's user properties as they are before a test class changes them (null: none). */
	static byte[] readAuto() throws Exception {
		return AUTO.exists() ? Files.readAllBytes(AUTO.toPath()) : null;
	}

	/** Puts back the editor's user properties read by readAuto. */
	static void restoreAuto(byte[] saved) throws Exception {
		if (saved == null) {
			AUTO.delete();
		} else {
			Files.write(AUTO.toPath(), saved);
		}
	}

	@Test
	public void assignUsersLinksTheChosenProject() throws Exception {
		addMap("Users Map", 1);
		Project second = new Project(1, "Second Project", "Lee", "555-0101", "lee@example.org", null);
		second.persist(null);
		ArchiveGui.menu(frame, "Admin", "Manage", "Projects...", "Assign Users to Projects");
		Window dialog = ArchiveGui.waitForWindow("Assign Users");
		JComboBox projects = ArchiveGui.nth(dialog, JComboBox.class, 0);
		for (int i = 0; i < projects.getItemCount(); i++) {
			if ("Second Project".equals(String.valueOf(projects.getItemAt(i)))) {
				select(projects, i);
			}
		}
		ArchiveGui.click(dialog, ">>");
		ArchiveGui.click(dialog, "Update");
		ArchiveGui.waitForValue("admin", "SELECT u.userid FROM projects_users pu JOIN users u ON u.id = pu.user_id"
				+ " WHERE pu.project_id = ?", second.getProjectId());
		assertEquals(1L, count("SELECT COUNT(*) FROM projects_users WHERE project_id = 1"));
		closeTwoColumnPanel(dialog);
	}

	@Test
	public void assignMapsMovesAnUnassignedMapIntoTheProject() throws Exception {
		addMap("Anchor Map", 1);
		int loose = addMap("Loose Map", -1);
		ArchiveGui.menu(frame, "Admin", "Manage", "Projects...", "Assign Maps to Projects");
		Window dialog = ArchiveGui.waitForWindow("Assign Users");
		selectRow(ArchiveGui.nth(dialog, JTable.class, 0), 0);
		ArchiveGui.click(dialog, ">");
		ArchiveGui.click(dialog, "Update");
		ArchiveGui.waitForValue(1, "SELECT projectId FROM maps WHERE mapId = ?", loose);
		closeTwoColumnPanel(dialog);
	}

	@Test
	public void consistencyTestsListADuplicateNameOnce() throws Exception {
		for (int i = 0; i < 3; i++) {
			addMap("Twin", 1);
		}
		ArchiveGui.menu(frame, "Admin", "Run Consistency Tests");
		Window dialog = ArchiveGui.waitForWindow("Consistency Checks");
		click(ArchiveGui.find(dialog, JCheckBox.class, "Duplicate map names"));
		ArchiveGui.click(dialog, "OK");
		Window results = ArchiveGui.waitForWindow("Results for Duplicate map names");
		int lines = 0;
		for (JLabel label : ArchiveGui.all(results, JLabel.class)) {
			if (String.valueOf(label.getText()).contains("Twin in map")) {
				lines++;
			}
		}
		assertEquals(1, lines);
		ArchiveGui.click(results, "OK");
		ArchiveGui.waitUntilGone("Results for Duplicate map names");
		ArchiveGui.waitUntilGone("Consistency Checks");
	}

	@Test
	public void removeMapDeletesTheMapAndItsHistory() throws Exception {
		addMap("Keep Map", 1);
		ArchiveGui.commitNewMap(ArchiveGui.fixtureMap(), "Doomed");
		Object doomed = ArchiveGui.value("SELECT mapId FROM maps WHERE mapName = 'Doomed.mm'");
		// No at the last question removes nothing and leaves the map open
		removeDoomed("No");
		Thread.sleep(1000);
		assertEquals("Doomed.mm", frame.getController().getMap().getMapName());
		removeDoomed("Yes");
		ArchiveGui.click(ArchiveGui.waitForWindow("The map Doomed.mm was successfully removed!"), "OK");
		ArchiveGui.waitUntilGone("successfully removed");
		for (String table : new String[] {"maps", "nodes", "branchData"}) {
			assertEquals(table, 0L, count("SELECT COUNT(*) FROM " + table + " WHERE mapId = ?", doomed));
		}
		// the history is gone; only the record of the removal is left
		assertEquals(1L, count("SELECT COUNT(*) FROM versionControl WHERE mapId = ?", doomed));
		assertEquals("Map 'Doomed.mm' mapId '" + doomed + "' was removed from the database",
				ArchiveGui.value("SELECT comment FROM versionControl WHERE mapId = ?", doomed));
		assertEquals(1L, count("SELECT COUNT(*) FROM maps WHERE mapName = 'Keep Map'"));
	}

	private static void removeDoomed(String answer) throws Exception {
		ArchiveGui.menu(frame, "Admin", "Manage", "Maps", "Remove Map...");
		Window dialog = ArchiveGui.waitForWindow("Select a Map");
		JComboBox maps = ArchiveGui.nth(dialog, JComboBox.class, 0);
		for (int i = 0; i < maps.getItemCount(); i++) {
			if ("Doomed.mm".equals(((ConceptMap) maps.getItemAt(i)).getMapName())) {
				select(maps, i);
			}
		}
		ArchiveGui.click(ArchiveGui.waitForWindow("will be completely removed from the archive"), "Yes");
		ArchiveGui.waitUntilGone("will be completely removed");
		ArchiveGui.click(dialog, "OK");
		ArchiveGui.click(ArchiveGui.waitForWindow("Are you really sure?"), answer);
		ArchiveGui.waitUntilGone("Are you really sure?");
	}

	@Test
	public void loadTestDataResetsTheDatabase() throws Exception {
		addMap("Old Map", 1);
		final File data = new File("doc/sqlScripts/archive_test_data.sql").getAbsoluteFile();
		ArchiveGui.menu(frame, "Admin", "Load Test Data...");
		ImportMapTest.choose("Open", data);
		ArchiveGui.click(ArchiveGui.waitForWindow("Test Data successfully loaded from " + data), "OK");
		// the first map of the loaded data is checked out
		ArchiveGui.waitForCurrentMap("Vital Signs.mm");
		assertEquals(0L, count("SELECT COUNT(*) FROM maps WHERE mapName = 'Old Map'"));
		assertEquals(data.getPath(), frame.getProperty("lastTestDataFile"));
	}

	/** Stores a map as a commit's first step does: its maps row and its HEAD branch tag. */
	static int addMap(String name, int projectId) throws Exception {
		ArchiveConnection c = ArchiveConnection.getConnection("test");
		try {
			int mapId = ConceptMap.fetchNextMapId(c);
			new ConceptMap(mapId, name, "TS", "TM", null, name, 1, 1, 1, 1, 1, projectId).persist(c);
			new MapTag(mapId, "HEAD").persist(c, DataBaseReader.sdf.format(new Date()));
			return mapId;
		} finally {
			c.close("test");
		}
	}

	private static long count(String sql, Object... params) throws Exception {
		return ((Number) ArchiveGui.value(sql, params)).longValue();
	}

	/** Cancels the two-column dialog, confirming the cancel when it asks (after single moves). */
	private static void closeTwoColumnPanel(Window dialog) throws Exception {
		ArchiveGui.click(dialog, "Cancel");
		for (int i = 0; i < 20 && !ArchiveGui.isShowing("Do you still want to cancel?"); i++) {
			Thread.sleep(100);
		}
		if (ArchiveGui.isShowing("Do you still want to cancel?")) {
			ArchiveGui.click(ArchiveGui.waitForWindow("Do you still want to cancel?"), "Yes");
		}
		ArchiveGui.waitUntilGone("Assign Users");
	}

	private static void click(final JCheckBox box) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				box.doClick();
			}
		});
	}

	/** Queues the pick of the combo's item at the index, as a user's choice. */
	private static void select(final JComboBox combo, final int index) throws Exception {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				combo.setSelectedIndex(index);
			}
		});
		Thread.sleep(300);
	}

	private static void selectRow(final JTable table, final int row) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				table.changeSelection(row, 0, false, false);
			}
		});
	}
}
