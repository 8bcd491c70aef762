/*
 * Each test commits the shared fixture map under its own name, works through the Archive menu on
 * it, and checks the results with SQL on the archive tables. Tagging is checked through the
 * version and release columns it fills in versionControl. Branching is checked through the copied
 * node rows and the editor's switch to the new branch. Review is checked through the status of
 * approved and rejected rows and the node shown afterwards, and a checkout by date through the
 * review dialog losing its Commit button. The helpers poll the database or the GUI until a
 * deadline, because a click returning does not mean its effect has arrived.
 */
package melmeren.database.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Test;

import melmeren.ArchiveGui;
import melmeren.database.DataBaseReader;
import melmeren.main.MelmeRen;

/** Archive ▸ Tag..., Branch... and Review Changes... on a committed map. */
public class TagBranchReviewTest {

	@Test
	public void tagVersionsAndRelease() throws Exception {
		ArchiveGui.commitNewMap(ArchiveGui.fixtureMap(), "Tagged");
		Object mapId = ArchiveGui.value("select mapId from maps where mapName = ?", "Tagged.mm");
		// The three tags run in order, each adding one versionControl row, so the map ends with
		// four rows ordered by vcId: the commit with no tag, version 1.0, version 1.1 after the
		// minor step, and release 1.0, whose version stays null.
		tag("Version", "Major", "1.0");
		tag("Version", "Minor", "1.1");
		tag("Release", "Major", "1.0");
		assertEquals("[null null, 1.0 null, 1.1 null, null 1.0]", CommitTest.rows(
				"select version, releaseId from versionControl where mapId = ? order by vcId", mapId));
	}

	@Test
	public void branchCopiesTheMapAndOpensTheNewBranch() throws Exception {
		ArchiveGui.commitNewMap(ArchiveGui.fixtureMap(), "Branched");
		Object mapId = ArchiveGui.value("select mapId from maps where mapName = ?", "Branched.mm");
		MelmeRen f = ArchiveGui.program();
		// The smallest branchId among the map's nodes is taken as the head branch, and its rows
		// are the reference the new branch is compared with at the end.
		Object headId = ArchiveGui.value("select min(branchId) from nodes where mapId = ?", mapId);
		// rows of other maps come between this map's commits, so its oids are not consecutive
		Connection c = DriverManager.getConnection(DataBaseReader.url, DataBaseReader.dataBaseUserId,
				DataBaseReader.passwd);
		try {
			// Ids assigned from here on start at 1000 or above, so the rows written by the renames
			// get ids that do not follow the first commit's.
			c.createStatement().executeUpdate("ALTER TABLE nodes AUTO_INCREMENT = 1000");
		} finally {
			c.close();
		}
		// Two renames give the map three versions; the last argument is the versionControl count
		// each commit must reach before the next step.
		rename(f, "Blood Pressure", "BP", mapId, 2);
		rename(f, "BP", "Arterial BP", mapId, 3);
		ArchiveGui.menu(f, "Archive", "Branch...");
		Window branch = ArchiveGui.waitForWindow("Create New Branch");
		// Field 1 takes the tag that waitForRow looks up below, and field 2 takes the description.
		ArchiveGui.type(branch, 1, "trial");
		ArchiveGui.type(branch, 2, "a trial branch");
		ArchiveGui.click(branch, "Create");
		Object branchId = waitForRow("select branchId from branchData where mapId = ? and tag = 'trial'", mapId);
		// The branch is complete once it holds six current rows (modified is null), the same count
		// of labels the review test lists for the fixture map.
		ArchiveGui.waitForValue(6, "select count(*) from nodes where mapId = ? and branchId = ? and modified is null",
				mapId, branchId);
		long end = System.currentTimeMillis() + 30000;
		// Polls for up to 30 seconds for the editor to switch to the new branch; if the deadline
		// passes first, the assertions below fail.
		while (!"trial".equals(f.getController().getMap().getBranchTag()) && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
		assertEquals("Branched.mm", f.getController().getMap().getMapName());
		assertEquals(((Number) branchId).intValue(), f.getController().getMap().getBranchId());
		assertTrue(CommitTest.shows(f, "Systolic"));
		// each copy refers to the copies of the rows its original refers to
		String sql = "select d.label, pd.label, cd.label from nodes n join dataDictionary d on d.id = n.labelId"
				+ " left join nodes p on p.oid = n.parentOid and p.branchId = n.branchId"
				+ " left join dataDictionary pd on pd.id = p.labelId"
				+ " left join nodes cf on cf.oid = n.copiedFromOid and cf.branchId = n.branchId"
				+ " left join dataDictionary cd on cd.id = cf.labelId where n.mapId = ? and n.branchId = ? order by n.oid";
		// The rows are compared by labels rather than oids, so the check holds only if each copy's
		// parent and copied-from links resolve, within its own branch, to the copies with the same
		// labels as in the head.
		assertEquals(CommitTest.rows(sql, mapId, headId), CommitTest.rows(sql, mapId, branchId));
	}

	/**
	 * Renames one node, commits with the confirmation that names one edited node, and then waits
	 * until the map has the given number of versions and is open again.
	 */
	private static void rename(MelmeRen f, String text, String newText, Object mapId, int versions) throws Exception {
		CommitTest.rename(f, text, newText);
		CommitTest.commit(f, "renamed", "1 edited node(s)");
		ArchiveGui.click(ArchiveGui.waitForWindow("1 edited node(s)"), "Yes");
		ArchiveGui.waitForValue(versions, "select count(*) from versionControl where mapId = ?", mapId);
		ArchiveGui.waitForCurrentMap("Branched.mm");
	}

	@Test
	public void reviewApprovesAndRollsBackARejectedEdit() throws Exception {
		ArchiveGui.commitNewMap(ArchiveGui.fixtureMap(), "Reviewed");
		Object mapId = ArchiveGui.value("select mapId from maps where mapName = ?", "Reviewed.mm");
		MelmeRen f = ArchiveGui.program();
		CommitTest.rename(f, "Pulse", "Heart Rate");
		CommitTest.commit(f, "renamed", "1 edited node(s)");
		ArchiveGui.click(ArchiveGui.waitForWindow("1 edited node(s)"), "Yes");
		ArchiveGui.waitForValue(2, "select count(*) from versionControl where mapId = ?", mapId);
		ArchiveGui.waitForCurrentMap("Reviewed.mm");

		ArchiveGui.menu(f, "Archive", "Review Changes...");
		Window review = ArchiveGui.waitForWindow("Review Changes");
		ArchiveGui.click(review, "Approve All");
		final JTable table = ArchiveGui.nth(review, JTable.class, 0);
		// Approve All has ticked every row first; on each Edited row this clears column 3 and sets
		// column 4, which the later assertions treat as a rejection. It runs on the event dispatch
		// thread and waits, so Commit sees the change.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				for (int r = 0; r < table.getRowCount(); r++) {
					if ("Edited".equals(table.getValueAt(r, 1))) {
						table.setValueAt(Boolean.FALSE, r, 3);
						table.setValueAt(Boolean.TRUE, r, 4);
					}
				}
			}
		});
		ArchiveGui.click(review, "Commit");
		ArchiveGui.click(ArchiveGui.waitForWindow("completed successfully"), "OK");
		ArchiveGui.waitUntilGone("completed successfully");
		// the rejected edit is rolled back to the (still unapproved) row it was copied from
		assertEquals("[Vital Signs A, Blood Pressure A, Systolic A, Diastolic A, Pulse N, Temperature A]",
				CommitTest.rows("select d.label, n.status from nodes n join dataDictionary d on d.id = n.labelId"
						+ " where n.mapId = ? and n.modified is null order by n.id", mapId));
		// The rejected edit keeps two Heart Rate rows marked rejected: the edit itself with status
		// E and one with status R.
		assertEquals("[Heart Rate E, Heart Rate R]", CommitTest.rows("select d.label, n.status from nodes n join"
				+ " dataDictionary d on d.id = n.labelId where n.mapId = ? and n.rejected is not null order by n.oid", mapId));
		ArchiveGui.waitForCurrentMap("Reviewed.mm");
		// After the rollback, the reopened map shows the name the rejected edit had replaced.
		assertTrue(CommitTest.shows(f, "Pulse"));
	}

	@Test
	public void reviewOfAnOlderVersionOffersOnlyCancel() throws Exception {
		ArchiveGui.commitNewMap(ArchiveGui.fixtureMap(), "Older");
		Object mapId = ArchiveGui.value("select mapId from maps where mapName = ?", "Older.mm");
		MelmeRen f = ArchiveGui.program();
		Thread.sleep(1100); // versions are told apart by their dates, in seconds
		CommitTest.rename(f, "Pulse", "Heart Rate");
		CommitTest.commit(f, "renamed", "1 edited node(s)");
		ArchiveGui.click(ArchiveGui.waitForWindow("1 edited node(s)"), "Yes");
		ArchiveGui.waitForValue(2, "select count(*) from versionControl where mapId = ?", mapId);
		ArchiveGui.waitForCurrentMap("Older.mm");

		ArchiveGui.menu(f, "Archive", "Checkout...");
		final Window checkout = ArchiveGui.waitForWindow("Archive Checkout");
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// The map is picked through findMap so that setSelectedItem receives the exact
				// object the combo holds, not just an equal name.
				ArchiveGui.nth(checkout, JComboBox.class, 0).setSelectedItem(findMap(checkout, "Older.mm"));
				ArchiveGui.find(checkout, JRadioButton.class, "Date").doClick();
				List<JComboBox> combos = ArchiveGui.all(checkout, JComboBox.class);
				// After Date is chosen, the last combo lists the dates; index 0 must check out a
				// version that still shows Pulse, which only the first commit has.
				combos.get(combos.size() - 1).setSelectedIndex(0);
			}
		});
		ArchiveGui.click(checkout, "Checkout");
		ArchiveGui.waitUntilGone("Archive Checkout");
		long end = System.currentTimeMillis() + 30000;
		while (!CommitTest.shows(f, "Pulse") && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
		ArchiveGui.menu(f, "Archive", "Review Changes...");
		Window review = ArchiveGui.waitForWindow("Review Changes");
		// For a version that is not the latest, the review dialog shows this warning and has no
		// Commit button, so find returns null.
		assertTrue(ArchiveGui.isShowing("This map is NOT the latest in the branch!"));
		assertEquals(null, ArchiveGui.find(review, AbstractButton.class, "Commit"));
		ArchiveGui.click(review, "Cancel");
		ArchiveGui.waitUntilGone("Review Changes");
	}

	/** The map combo's entry of that name. */
	private static Object findMap(Window checkout, String name) {
		JComboBox maps = ArchiveGui.nth(checkout, JComboBox.class, 0);
		for (int i = 0; i < maps.getItemCount(); i++) {
			// Entries are compared through String.valueOf, since the combo holds objects; the
			// first match is returned, or null if no entry has that name.
			if (name.equals(String.valueOf(maps.getItemAt(i)))) {
				return maps.getItemAt(i);
			}
		}
		return null;
	}

	/** Tags the current map through Archive ▸ Tag... and waits for its versionControl row. */
	private static void tag(String kind, String number, String expected) throws Exception {
		MelmeRen f = ArchiveGui.program();
		ArchiveGui.menu(f, "Archive", "Tag...");
		Window tag = ArchiveGui.waitForWindow("Tag Map");
		assertTrue(ArchiveGui.isShowing("User: admin"));
		ArchiveGui.click(tag, kind);
		ArchiveGui.click(tag, number);
		// The short pause lets the dialog show its proposed number after the clicks, before that
		// number is checked as showing.
		Thread.sleep(300);
		assertTrue(ArchiveGui.isShowing(expected));
		ArchiveGui.type(tag, 2, "tagged " + kind + " " + expected);
		ArchiveGui.click(tag, "Tag");
		// The comment combines kind and number, so one row carrying it shows that this tag was
		// stored.
		ArchiveGui.waitForValue(1, "select count(*) from versionControl where comment = ?", "tagged " + kind + " " + expected);
		ArchiveGui.waitUntilGone("Tag Map");
	}

	private static Object waitForRow(String sql, Object... params) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		Object v = ArchiveGui.value(sql, params);
		// Checks again every 200 ms and returns null if no row appears within 30 seconds.
		while (v == null && System.currentTimeMillis() < end) {
			Thread.sleep(200);
			v = ArchiveGui.value(sql, params);
		}
		return v;
	}
}
