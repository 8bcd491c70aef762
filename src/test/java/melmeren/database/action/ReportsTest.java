package melmeren.database.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import melmeren.ArchiveGui;
import melmeren.database.DataBaseReader;
import melmeren.database.Vendor;
import melmeren.database.action.panel.ReportDifferencesPanel;
import melmeren.main.MelmeRen;

/**
 * Admin ▸ Reports on the fixture map with two versions of Veterans Affairs (a node added, one
 * deleted, one renamed) and a third of Acme Health (one node renamed): the vendor data and date
 * differences reports written into a chosen folder, and the unapproved-changes counts.
 */
public class ReportsTest {

	private static final File PREFERENCES = new File(System.getProperty("user.home"), ".melmeren/archive.properties");
	private static final File SAVED = new File(System.getProperty("java.io.tmpdir"), "ReportsTest-archive.properties");
	private static MelmeRen f;

	@BeforeClass
	public static void twoVersionsTwoVendors() throws Exception {
		if (PREFERENCES.exists()) {
			Files.copy(PREFERENCES.toPath(), SAVED.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		ArchiveGui.commitNewMap(ArchiveGui.fixtureMap(), "Vitals");
		new Vendor("Acme Health", "AH").persist(null);
		Connection c = DriverManager.getConnection(DataBaseReader.url, DataBaseReader.dataBaseUserId, DataBaseReader.passwd);
		c.createStatement().executeUpdate("insert into change_requests (id, term, projectId) values (1, 'Systolic BP', 1)");
		c.close(); // the review asks for a change request to file the decisions under
		f = ArchiveGui.program();
		CommitTest.edit(f, "Blood Pressure", "Edit", "Add Child Node");
		CommitTest.edit(f, "Temperature", "Edit", "Delete Node");
		CommitTest.rename(f, "Pulse", "Heart Rate");
		commit("second version");
		ArchiveGui.menu(f, "Archive", "Checkout...");
		Window checkout = ArchiveGui.waitForWindow("Archive Checkout");
		select(ArchiveGui.nth(checkout, JComboBox.class, 1), 1);
		ArchiveGui.click(checkout, "Checkout");
		ArchiveGui.waitUntilGone("Archive Checkout");
		for (int i = 0; i < 300 && f.getController().getMap().getVendorId() != 1; i++) {
			Thread.sleep(100);
		}
		CommitTest.rename(f, "Systolic", "Systolic BP");
		commit("the vendor's version");
	}

	/** Commits the editor's map as the next version, a second after the last one. */
	private static void commit(String comment) throws Exception {
		Object versions = ArchiveGui.value("select count(*) from versionControl");
		Thread.sleep(1000); // versions are told apart by their dates, in seconds
		ArchiveGui.menu(f, "Archive", "Commit...");
		Window commit = ArchiveGui.waitForWindow("Archive Commit");
		for (JTextArea text : ArchiveGui.all(commit, JTextArea.class)) {
			text.setText(comment);
		}
		ArchiveGui.click(commit, "Commit");
		ArchiveGui.click(ArchiveGui.waitForWindow("new node(s)"), "Yes");
		ArchiveGui.waitForValue(((Number) versions).intValue() + 1, "select count(*) from versionControl");
		ArchiveGui.waitForCurrentMap("Vitals.mm");
	}

	@AfterClass
	public static void restorePreferences() throws Exception {
		if (SAVED.exists()) {
			Files.move(SAVED.toPath(), PREFERENCES.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} else {
			PREFERENCES.delete();
		}
	}

	/** With no reportsDirectory preference yet, the chooser opens and the chosen folder is kept. */
	@Test
	public void vendorDataAllNodesAndDifferencesOnly() throws Exception {
		DataBaseReader.getUserPreferences().remove("reportsDirectory");
		ArchiveGui.menu(f, "Admin", "Reports", "Vendor Data");
		Window w = ArchiveGui.waitForWindow("Vendor Reports");
		select(ArchiveGui.nth(w, JComboBox.class, 0), 0);
		List<JRadioButton> buttons = ArchiveGui.all(w, JRadioButton.class);
		for (JRadioButton b : buttons) { // both reports and formats; differences only for Acme Health
			b.setSelected(!b.getText().isEmpty() || b == buttons.get(3));
		}
		File dir = report(w);
		String[] names = dir.list();
		Arrays.sort(names);
		assertEquals("[_VendorReport_AH_Diffs_Only.csv, _VendorReport_AH_Diffs_Only.html, _VendorReport_VA.csv,"
				+ " _VendorReport_VA.html]", Arrays.toString(names).replaceAll("\\d{4}-\\d\\d-\\d\\d_\\d{6}", ""));
		assertEquals("Item,VA NODE ID,VA NODE DISPLAY,\" \",\" \",AH ID,AH Display,Changes\n"
				+ "1,VS.BP.0101,\"Vital Signs\",\"Blood Pressure\",\"Systolic\",AH.VS.BP.0101,\"Systolic BP\",Edited\n",
				text(dir, names[0]));
		assertTrue(text(dir, names[2]).contains("4,VS.BP.02,\"Vital Signs\",\"Heart Rate\""));
		assertTrue(text(dir, names[3]).contains("<td>Vital Signs | Blood Pressure | New Node</td>"));
		assertEquals(dir.getPath(), DataBaseReader.getUserPreferences().getProperty("reportsDirectory"));
	}

	/**
	 * OK before a map is chosen is refused; then the changes between the first two versions, each
	 * text column headed with its own date.
	 */
	@Test
	public void dateDifferences() throws Exception {
		ArchiveGui.menu(f, "Admin", "Reports", "Date Differences");
		Window w = ArchiveGui.waitForWindow("Map Date Differences");
		ArchiveGui.click(w, "OK");
		ArchiveGui.click(ArchiveGui.waitForWindow("You must select a Map to examine!"), "OK");
		select(ArchiveGui.nth(w, JComboBox.class, 0), 0);
		select(ArchiveGui.nth(w, JComboBox.class, 1), 1);
		select(ArchiveGui.nth(w, JComboBox.class, 2), 0);
		for (String text : new String[] {"Veterans Affairs", "Csv", "Html"}) {
			ArchiveGui.find(w, JRadioButton.class, text).setSelected(true);
		}
		String older = ((ReportDifferencesPanel) w).getCompareDateStr();
		String newer = ((ReportDifferencesPanel) w).getSelectedDateStr();
		File dir = report(w);
		String[] names = dir.list();
		Arrays.sort(names);
		assertEquals(2, names.length);
		assertEquals("2.1,VS.BP.0103,\"Vital Signs | Blood Pressure\",VS.BP.0103,\"Vital Signs | Blood Pressure | New Node\",new\n"
				+ "1.5,VS.BP.02,\"Vital Signs | Pulse\",VS.BP.02,\"Vital Signs | Heart Rate\",edited\n"
				+ "1.6,VS.BP.03,\"Vital Signs | Temperature\",VS.BP.03,\"Vital Signs\",deleted\n", text(dir, names[0]));
		String html = text(dir, names[1]);
		assertTrue(html.contains("<td>Vital Signs | <span class = 'deleted'>Temperature</span></td>"));
		assertTrue(html, older.compareTo(newer) < 0 && html.contains("<th>VA DISPLAY at " + older
				+ "</th><th>VA ID</th><th>VA Display at " + newer + "</th>")
				&& html.contains("<td>VS.BP.02</td><td>Vital Signs | Pulse</td>"));
	}

	/** One row per map, branch and vendor; a click on a row opens that version for review. */
	@Test
	public void unapprovedChanges() throws Exception {
		ArchiveGui.menu(f, "Admin", "Reports", "Unapproved Changes");
		Window w = ArchiveGui.waitForWindow("Unapproved Change Counts");
		final JTable table = ArchiveGui.nth(w, JTable.class, 0);
		StringBuilder rows = new StringBuilder();
		for (int r = 0; r < table.getRowCount(); r++) {
			rows.append(table.getValueAt(r, 0)).append(' ').append(table.getValueAt(r, 1)).append(' ')
					.append(table.getValueAt(r, 2)).append(' ').append(table.getValueAt(r, 4)).append(';');
		}
		assertEquals("Vitals.mm HEAD VA 7;Vitals.mm HEAD AH 1;", rows.toString());
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				table.setRowSelectionInterval(1, 1);
			}
		});
		Window review = ArchiveGui.waitForWindow("Review Changes");
		assertEquals(1, f.getController().getMap().getVendorId());
		String cells = "";
		for (JTable t : ArchiveGui.all(review, JTable.class)) {
			for (int r = 0; r < t.getRowCount(); r++) {
				for (int col = 0; col < t.getColumnCount(); col++) {
					cells += t.getValueAt(r, col) + "|";
				}
			}
		}
		assertTrue(cells, cells.contains("AH.VS.BP.0101|Edited|"));
		ArchiveGui.click(review, "Cancel");
		ArchiveGui.waitUntilGone("Review Changes");
		ArchiveGui.click(w, "Done");
		ArchiveGui.waitUntilGone("Unapproved Change Counts");
	}

	/** Presses OK, picks a new folder in the chooser and closes the list of written files; the folder. */
	private static File report(Window w) throws Exception {
		File dir = Files.createTempDirectory("reports").toFile();
		ArchiveGui.click(w, "OK");
		ImportMapTest.choose("Save", dir); // as a double click on the folder does
		ArchiveGui.click(ArchiveGui.waitForWindow("Output Files"), "OK");
		ArchiveGui.waitUntilGone("Output Files");
		return dir;
	}

	private static String text(File dir, String name) throws Exception {
		return new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
	}

	private static void select(final JComboBox combo, final int index) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				combo.setSelectedIndex(index);
			}
		});
	}
}
