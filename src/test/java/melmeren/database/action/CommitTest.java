/*
 * Commits the fixture map as "Vitals", then edits it in the editor and commits again, checking the
 * confirmation counts, the node rows with their N, E and D statuses, the version rows and the
 * resulting tree. edit and rename change the editor's tree on the event thread; commit opens and
 * answers the commit dialog; find walks the map depth-first. Several helpers are package-level so
 * other tests can reuse them, and rows and count read the database directly.
 */
package melmeren.database.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreePath;

import org.junit.Test;

import melmeren.ArchiveGui;
import melmeren.database.ChangeRequest;
import melmeren.database.DataBaseReader;
import melmeren.main.MelmeRen;
import melmeren.modes.MindMapNode;

/** Archive ▸ Commit...: a new map, then a new version holding exactly the edits made in the editor. */
public class CommitTest {

	@Test
	public void commitNewMapThenEditedVersion() throws Exception {
		ArchiveGui.commitNewMap(ArchiveGui.fixtureMap(), "Vitals");
		Object mapId = ArchiveGui.value("select mapId from maps where mapName = ?", "Vitals.mm");
		// The first commit stores all six fixture nodes with status N.
		assertEquals(6L, count("select count(*) from nodes where mapId = ? and status = 'N'", mapId));

		ChangeRequestTest.persist(new ChangeRequest(100070, "Mean arterial pressure", 1));
		MelmeRen f = ArchiveGui.program();
		edit(f, "Blood Pressure", "Edit", "Add Child Node");
		rename(f, "New Node", "Mean Arterial Pressure");
		rename(f, "Pulse", "Heart Rate");
		edit(f, "Temperature", "Edit", "Delete Node");
		Window dialog = commit(f, "second version", "Commit to branch HEAD");
		// A request stored before the second commit appears as the combo's second item.
		assertEquals("100070 - Mean arterial pressure",
				String.valueOf(ArchiveGui.nth(dialog, JComboBox.class, 0).getItemAt(1)));
		assertTrue(ArchiveGui.isShowing("1 new node(s)") && ArchiveGui.isShowing("1 edited node(s)")
				&& ArchiveGui.isShowing("1 removed node(s)"));
		ArchiveGui.click(ArchiveGui.waitForWindow("Commit to branch HEAD"), "Yes");
		ArchiveGui.waitForValue(2, "select count(*) from versionControl where mapId = ?", mapId);
		// Rows after the first six oids are the second version's changes in oid order: the added
		// child (N), the renamed Pulse (E) and the deleted Temperature (D).
		assertEquals("[Mean Arterial Pressure N, Heart Rate E, Temperature D]",
				rows("select d.label, n.status from nodes n join dataDictionary d on d.id = n.labelId"
						+ " where n.mapId = ? and n.oid > 6 order by n.oid", mapId));
		// The original six rows keep a null modified column; the changes are held in new rows.
		assertEquals(6L, count("select count(*) from nodes where mapId = ? and modified is null", mapId));
		// One count per version in commit order: 6 for the first version, then 7.
		assertEquals("[6, 7]", rows("select unapprovedCount from versionControl where mapId = ? order by vcId", mapId));
		MindMapNode root = ArchiveGui.waitForCurrentMap("Vitals.mm").getRootNode();
		// Temperature is gone and Pulse is renamed, while the new child comes last under Blood
		// Pressure.
		assertEquals("[Blood Pressure, Heart Rate]", texts(root));
		assertEquals("[Systolic, Diastolic, Mean Arterial Pressure]",
				texts(find(new TreePath(root), "Blood Pressure").getLastPathComponent()));
	}

	/**
	 * Archive ▸ Commit... with the comment; waits for the confirmation that shows the text and
	 * answers the commit dialog.
	 */
	static Window commit(MelmeRen f, String comment, String confirmText) throws Exception {
		ArchiveGui.menu(f, "Archive", "Commit...");
		Window commit = ArchiveGui.waitForWindow("Archive Commit");
		// type is given the position of the first JTextArea among all text components, so the
		// comment goes into that area.
		ArchiveGui.type(commit, ArchiveGui.all(commit, JTextComponent.class).indexOf(
				ArchiveGui.nth(commit, JTextArea.class, 0)), comment);
		ArchiveGui.click(commit, "Commit");
		ArchiveGui.waitForWindow(confirmText);
		return commit;
	}

	/** Selects the node with the text in the editor's tree and picks the menu item. */
	static void edit(MelmeRen f, String text, String... menu) throws Exception {
		// The path is looked up before the selection is set on the event thread, and the menu item
		// then acts on that node.
		final JTree tree = f.getController().getMapModule().getTree();
		final TreePath path = find(new TreePath(tree.getModel().getRoot()), text);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				tree.setSelectionPath(path);
			}
		});
		ArchiveGui.menu(f, menu);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// Ends any in-place edit the menu item started, so the node keeps its default text
				// for the later lookup.
				tree.stopEditing();
			}
		});
	}

	/** Renames the node as the tree's editor does when the user types a new text. */
	static void rename(MelmeRen f, String text, final String newText) throws Exception {
		final JTree tree = f.getController().getMapModule().getTree();
		final TreePath path = find(new TreePath(tree.getModel().getRoot()), text);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				tree.getModel().valueForPathChanged(path, newText);
			}
		});
	}

	/** Whether the editor's current map holds a node with exactly that text. */
	static boolean shows(MelmeRen f, String text) {
		return find(new TreePath(f.getController().getMap().getRootNode()), text) != null;
	}

	/** The texts of the node's children, in their order. */
	private static String texts(Object node) {
		List<String> texts = new ArrayList<String>();
		for (Object child : ((MindMapNode) node).getChildren()) {
			texts.add(((MindMapNode) child).getText());
		}
		return texts.toString();
	}

	/**
	 * Depth-first search in child order; returns the first path whose last node's text is equal,
	 * or null.
	 */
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

	/** All rows of the query, each as its columns joined by blanks. */
	static String rows(String sql, Object... params) throws Exception {
		Connection c = DriverManager.getConnection(DataBaseReader.url, DataBaseReader.dataBaseUserId,
				DataBaseReader.passwd);
		try {
			PreparedStatement ps = c.prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				ps.setObject(i + 1, params[i]);
			}
			ResultSet rs = ps.executeQuery();
			List<String> rows = new ArrayList<String>();
			while (rs.next()) {
				StringBuilder row = new StringBuilder();
				for (int col = 1; col <= rs.getMetaData().getColumnCount(); col++) {
					// A null column is appended as "null"; the list is formatted as "[a b, c d]".
					row.append(col > 1 ? " " : "").append(rs.getObject(col));
				}
				rows.add(row.toString());
			}
			return rows.toString();
		} finally {
			c.close();
		}
	}

	private static long count(String sql, Object... params) throws Exception {
		// The driver's numeric type can vary, so it is widened to long through Number.
		return ((Number) ArchiveGui.value(sql, params)).longValue();
	}
}
