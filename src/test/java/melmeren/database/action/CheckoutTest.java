package melmeren.database.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import java.awt.Window;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.BeforeClass;
import org.junit.Test;

import melmeren.ArchiveGui;
import melmeren.database.DataBaseReader;
import melmeren.main.MelmeRen;
import melmeren.modes.MapAdapter;
import melmeren.modes.MindMap;
import melmeren.modes.MindMapNode;

/**
 * Archive ▸ Checkout... opens a stored version of a map in the editor: the current one, one
 * picked by date, version or release, or the version of another vendor or branch. The fixture map is
 * committed twice; the second version renames "Pulse" to "Heart Rate".
 */
public class CheckoutTest {

	private static MelmeRen frame;

	@BeforeClass
	public static void start() throws Exception {
		frame = commitTwoVersions();
		update("UPDATE versionControl SET version = '1.0', releaseId = 'R1' WHERE mapId = 1"
				+ " AND changeDate = (SELECT MIN(changeDate) FROM versionControl WHERE mapId = 1)");
		update("INSERT INTO vendors (vendorId, vendorName, vendorAbbrev, clientId, projectId)"
				+ " VALUES (1, 'Acme Health', 'AH', 1, 1)");
	}

	@Test
	public void checkoutCurrentOpensTheLatestVersionWithItsLabels() throws Exception {
		MindMap map = checkout(null, 0, 0, 0);
		assertNotNull(node(map.getRootNode(), "Heart Rate"));
		Object date = ArchiveGui.value("SELECT DATE_FORMAT(MAX(changeDate), '%Y-%m-%d %H:%i:%s')"
				+ " FROM versionControl WHERE mapId = 1 AND branchId = 1");
		assertEquals(date, map.getRootNode().getAttribute("dateStr"));
		waitForLabel("Veterans Affairs " + date + "[HEAD] Standard View");
	}

	@Test
	public void checkoutByDateVersionOrReleaseOpensThatVersion() throws Exception {
		for (String option : new String[] {"Date", "Version", "Release"}) {
			MindMap map = checkout(option, 0, 0, 0);
			assertNotNull(option, node(map.getRootNode(), "Pulse"));
			assertEquals(option, null, node(map.getRootNode(), "Heart Rate"));
		}
	}

	@Test
	public void checkoutForAnotherVendorLocksTheBranchAndLabelsTheVendor() throws Exception {
		MindMap map = checkout(null, 1, 0, 0);
		assertEquals(1, map.getVendorId());
		assertNotNull(node(map.getRootNode(), "Heart Rate"));
		waitForLabel("Acme Health ");
	}

	@Test
	public void checkoutOfAnotherBranchLocksTheVendorAndLabelsTheBranch() throws Exception {
		checkout(null, 0, 0, 0); // the branch starts from the map in the editor
		ArchiveGui.menu(frame, "Archive", "Branch...");
		Window dialog = ArchiveGui.waitForWindow("Create New Branch");
		for (JTextField field : ArchiveGui.all(dialog, JTextField.class)) {
			if (field.isEditable() && field.getText().length() == 0) {
				field.setText("Trial");
			}
		}
		for (JTextArea comment : ArchiveGui.all(dialog, JTextArea.class)) {
			comment.setText("a trial branch");
		}
		ArchiveGui.click(dialog, "Create");
		ArchiveGui.waitForValue(1, "SELECT COUNT(*) FROM branchData WHERE tag = 'Trial'");
		ArchiveGui.waitUntilGone("Create New Branch");
		MindMap map = checkout(null, 0, 1, 0);
		assertEquals(ArchiveGui.value("SELECT branchId FROM branchData WHERE tag = 'Trial'"), map.getBranchId());
		assertNotNull(node(map.getRootNode(), "Heart Rate"));
		waitForLabel("[Trial] Standard View");
	}

	/**
	 * Opens Archive ▸ Checkout..., picks the vendor at vendorIndex, the branch at branchIndex and, for option "Date",
	 * "Version" or "Release", the entry at index of that option's list; returns the opened map.
	 */
	private static MindMap checkout(final String option, final int vendorIndex, final int branchIndex, final int index)
			throws Exception {
		final MindMap before = frame.getController().getMap();
		ArchiveGui.menu(frame, "Archive", "Checkout...");
		final Window dialog = ArchiveGui.waitForWindow("Archive Checkout");
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				ArchiveGui.nth(dialog, JComboBox.class, 1).setSelectedIndex(vendorIndex);
				if (vendorIndex > 0) {
					assertFalse(ArchiveGui.nth(dialog, JComboBox.class, 2).isEnabled());
				}
				if (branchIndex > 0) {
					ArchiveGui.nth(dialog, JComboBox.class, 2).setSelectedIndex(branchIndex);
					assertFalse(ArchiveGui.nth(dialog, JComboBox.class, 1).isEnabled());
				}
				if (option != null) {
					ArchiveGui.find(dialog, javax.swing.JRadioButton.class, option).doClick();
					java.util.List<JComboBox> combos = ArchiveGui.all(dialog, JComboBox.class);
					combos.get(combos.size() - 1).setSelectedIndex(index);
				}
			}
		});
		ArchiveGui.click(dialog, "Checkout");
		ArchiveGui.waitUntilGone("Archive Checkout");
		long end = System.currentTimeMillis() + 30000;
		while (frame.getController().getMap() == before || frame.getController().getMap().getMapId() < 1) {
			if (System.currentTimeMillis() > end) {
				fail("no map was checked out");
			}
			Thread.sleep(100);
		}
		return frame.getController().getMap();
	}

	/** Renames the node of the editor's map and commits the map as its next version. */
	/** Commits the fixture map, then a second version renaming "Pulse" to "Heart Rate"; the program. */
	static MelmeRen commitTwoVersions() throws Exception {
		MelmeRen frame = ArchiveGui.program();
		ArchiveGui.commitNewMap(ArchiveGui.fixtureMap(), "Vitals");
		Thread.sleep(1100); // versions are told apart by their dates, in seconds
		commitRename(frame, "Pulse", "Heart Rate");
		return frame;
	}

	static void commitRename(MelmeRen frame, String from, final String to) throws Exception {
		final MapAdapter map = (MapAdapter) ArchiveGui.waitForCurrentMap("Vitals.mm");
		final MindMapNode node = node(map.getRootNode(), from);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				map.valueForPathChanged(new TreePath(map.getPathToRoot(node)), to);
			}
		});
		Object versions = ArchiveGui.value("SELECT COUNT(*) FROM versionControl WHERE mapId = ?", map.getMapId());
		ArchiveGui.menu(frame, "Archive", "Commit...");
		Window commit = ArchiveGui.waitForWindow("Archive Commit");
		for (JTextArea comment : ArchiveGui.all(commit, JTextArea.class)) {
			comment.setText("renamed " + from);
		}
		ArchiveGui.click(commit, "Commit");
		ArchiveGui.click(ArchiveGui.waitForWindow("new node(s)"), "Yes");
		ArchiveGui.waitForValue(((Number) versions).intValue() + 1,
				"SELECT COUNT(*) FROM versionControl WHERE mapId = ?", map.getMapId());
	}

	/** The node with that text in the subtree, or null. */
	static MindMapNode node(MindMapNode top, String text) {
		if (text.equals(top.getText())) {
			return top;
		}
		for (Object child : top.getChildren()) {
			MindMapNode found = node((MindMapNode) child, text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Waits until a label of the window (the bottom labels are set after the map opens) holds the text. */
	private static void waitForLabel(String text) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			StringBuilder texts = new StringBuilder();
			for (JLabel label : ArchiveGui.all(frame.getContentPane(), JLabel.class)) {
				texts.append(label.getText()).append('\n');
			}
			if (texts.indexOf(text) >= 0) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("no label " + text + " in " + texts);
			}
			Thread.sleep(100);
		}
	}

	private static void update(String sql) throws Exception {
		Connection c = DriverManager.getConnection(DataBaseReader.url, DataBaseReader.dataBaseUserId,
				DataBaseReader.passwd);
		try {
			PreparedStatement ps = c.prepareStatement(sql);
			ps.executeUpdate();
		} finally {
			c.close();
		}
	}
}
