/*
 * Commits the fixture map as Vitals, then edits the open copy: it adds a child under Blood
 * Pressure and names it Mean Arterial Pressure, renames Pulse to Heart Rate and deletes
 * Temperature. It then checks that Archive ▸ Compare... reports exactly those three nodes, and
 * that the open map still holds its edits after the results close.
 */
package melmeren.database.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;

import org.junit.Test;

import melmeren.ArchiveGui;
import melmeren.main.MelmeRen;

/** Archive ▸ Compare...: the open map's edits against its archived version. */
public class CompareTest {

	@Test
	public void compareListsTheAddedEditedAndRemovedNodes() throws Exception {
		ArchiveGui.commitNewMap(ArchiveGui.fixtureMap(), "Vitals");
		MelmeRen f = ArchiveGui.program();
		CommitTest.edit(f, "Blood Pressure", "Edit", "Add Child Node");
		CommitTest.rename(f, "New Node", "Mean Arterial Pressure");
		CommitTest.rename(f, "Pulse", "Heart Rate");
		CommitTest.edit(f, "Temperature", "Edit", "Delete Node");
		ArchiveGui.menu(f, "Archive", "Compare...");
		ArchiveGui.click(ArchiveGui.waitForWindow("Compare Vitals.mm"), "Compare");
		Window results = ArchiveGui.waitForWindow("Comparison Results for Vitals.mm");
		JTable table = ArchiveGui.nth(results, JTable.class, 0);
		List<String> rows = new ArrayList<String>();
		for (int r = 0; r < table.getRowCount(); r++) {
			// Each row is joined into one string with | between the three columns. In the expected
			// list an added node has an empty last column, a renamed node shows its new label then
			// its old one, and a removed node has an empty middle column.
			rows.add(table.getValueAt(r, 0) + "|" + table.getValueAt(r, 1) + "|" + table.getValueAt(r, 2));
		}
		assertEquals("[VS.BP.0103|Mean Arterial Pressure|, VS.BP.02|Heart Rate|Pulse, VS.BP.03||Temperature]",
				rows.toString());
		ArchiveGui.click(results, "OK");
		ArchiveGui.waitUntilGone("Comparison Results");
		assertTrue(CommitTest.shows(f, "Heart Rate"));
	}
}
