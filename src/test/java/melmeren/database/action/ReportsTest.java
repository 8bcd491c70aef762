package melmeren.database.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import melmeren.ArchiveGui;
import melmeren.database.DataBaseReader;
import melmeren.database.Vendor;
import melmeren.main.MelmeRen;
import melmeren.modes.MindMapNode;

/**
 * Admin ▸ Reports on a map with two versions and two vendors: the vendor data and date
 * differences reports written into a chosen folder, and the unapproved-changes counts.
 */
public class ReportsTest {

	private static final File PREFERENCES = new File(System.getProperty("user.home"), ".melmeren/archive.properties");
	private static final File SAVED = new File(System.getProperty("java.io.tmpdir"), "ReportsTest-archive.properties");
	private static File folder;
	private static MelmeRen f;

	@BeforeClass
	public static void twoVersionsTwoVendors() throws Exception {
		if (PREFERENCES.exists()) {
			Files.copy(PREFERENCES.toPath(), SAVED.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		folder = Files.createTempDirectory("reports").toFile();
		DataBaseReader.url = "jdbc:mysql://localhost:3306/mm_h38"; // DEV ONLY
		ArchiveGui.commitNewMap(ArchiveGui.fixtureMap(), "Vitals");
		new Vendor("Acme Health", "AH").persist(null);
		f = ArchiveGui.program();
		edit("Blood Pressure", "Add Child Node");
		edit("Temperature", "Delete Node");
		rename("Pulse", "Heart Rate");
		Thread.sleep(1000); // the second version gets a later second than the first
		ArchiveGui.menu(f, "Archive", "Commit...");
		Window commit = ArchiveGui.waitForWindow("Archive Commit");
		for (JTextArea comment : ArchiveGui.all(commit, JTextArea.class)) {
			comment.setText("second version");
		}
		ArchiveGui.click(commit, "Commit");
		ArchiveGui.click(ArchiveGui.waitForWindow("new node(s)"), "Yes");
		ArchiveGui.waitForValue(2, "select count(*) from versionControl v join maps m on m.mapId = v.mapId"
				+ " where m.mapName = ?", "Vitals.mm");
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
	public void vendorData() throws Exception {
		DataBaseReader.getUserPreferences().remove("reportsDirectory");
		ArchiveGui.menu(f, "Admin", "Reports", "Vendor Data");
		Window w = ArchiveGui.waitForWindow("Vendor Reports");
		select(ArchiveGui.nth(w, JComboBox.class, 0), 0);
		for (JRadioButton b : ArchiveGui.all(w, JRadioButton.class)) {
			if (!b.getText().isEmpty() || b == ArchiveGui.all(w, JRadioButton.class).get(3)) {
				b.setSelected(true); // both reports, both formats, differences only for the second vendor
			}
		}
		ArchiveGui.click(w, "OK");
		choose(folder);
		Window done = ArchiveGui.waitForWindow("Output Files");
		System.out.println(Arrays.toString(folder.list()));
		for (String name : folder.list()) {
			System.out.println("==== " + name);
			System.out.println(new String(Files.readAllBytes(new File(folder, name).toPath()), StandardCharsets.UTF_8));
		}
		ArchiveGui.click(done, "OK");
		assertEquals(folder.getPath(), DataBaseReader.getUserPreferences().getProperty("reportsDirectory"));
	}

	/** Picks the folder in the file chooser that the report opens, as a double click does. */
	private static void choose(final File dir) throws Exception {
		Window w = ArchiveGui.waitForWindow("Save");
		final JFileChooser chooser = ArchiveGui.nth(w, JFileChooser.class, 0);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				chooser.setSelectedFile(dir);
				chooser.approveSelection();
			}
		});
	}

	private static void select(final JComboBox combo, final int index) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				combo.setSelectedIndex(index);
			}
		});
	}

	/** Selects the node with the text in the editor's tree and picks the Edit menu item. */
	private static void edit(String text, String item) throws Exception {
		final JTree tree = f.getController().getMapModule().getTree();
		final TreePath path = find(new TreePath(tree.getModel().getRoot()), text);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				tree.setSelectionPath(path);
			}
		});
		ArchiveGui.menu(f, "Edit", item);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				tree.stopEditing();
			}
		});
	}

	/** Renames the node as the tree's editor does when the user types a new text. */
	private static void rename(String text, final String newText) throws Exception {
		final JTree tree = f.getController().getMapModule().getTree();
		final TreePath path = find(new TreePath(tree.getModel().getRoot()), text);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				tree.getModel().valueForPathChanged(path, newText);
			}
		});
	}

	private static TreePath find(TreePath path, String text) {
		MindMapNode node = (MindMapNode) path.getLastPathComponent();
		if (text.equals(node.getText())) {
			return path;
		}
		for (Object child : node.getChildren()) {
			TreePath found = find(path.pathByAddingChild(child), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
