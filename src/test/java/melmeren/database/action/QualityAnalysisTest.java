/*
 * Builds a map with one root, ten groups and twenty leaf items per group (200 leaves), commits it
 * to the archive, and then runs Quality Analysis with the HTML report switched on. The row numbers
 * in the sample table are collected. The report is saved into a new temporary folder, and the row
 * numbers parsed from its HTML must equal the ones shown. The criteria window stays open through
 * the sample and report steps and is cancelled at the end.
 */
package melmeren.database.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import melmeren.ArchiveGui;
import melmeren.main.MelmeRen;

/**
 * Admin ▸ Reports ▸ Quality Analysis... on an archived map of 200 terminal nodes: the sample shown
 * and the HTML report written of it.
 */
public class QualityAnalysisTest {

	private static MelmeRen frame;

	@BeforeClass
	public static void start() throws Exception {
		frame = ArchiveGui.program();
		StringBuilder mm = new StringBuilder("<map version=\"0.8.1\">\n<node TEXT=\"Ward\">\n");
		for (int i = 1; i <= 10; i++) {
			mm.append("<node TEXT=\"Group ").append(i).append("\">\n");
			for (int j = 1; j <= 20; j++) {
				// Each item's text names its group and position, so "Item 3.7" is the seventh leaf
				// of the third group; this gives the sample rows paths of the form "Ward, Group n,
				// Item ...".
				mm.append("<node TEXT=\"Item ").append(i).append('.').append(j).append("\"/>\n");
			}
			mm.append("</node>\n");
		}
		File map = File.createTempFile("ward", ".mm");
		Files.write(map.toPath(), mm.append("</node>\n</map>\n").toString().getBytes(StandardCharsets.UTF_8));
		ArchiveGui.commitNewMap(map, "Ward");
	}

	@Test
	public void sampleIsShownAndTheReportListsTheSameRows() throws Exception {
		ArchiveGui.menu(frame, "Admin", "Reports", "Quality Analysis...");
		Window criteria = ArchiveGui.waitForWindow("Quality Criteria");
		assertEquals("2.0%", ArchiveGui.nth(criteria, JComboBox.class, 1).getSelectedItem());
		final JCheckBox report = ArchiveGui.find(criteria, JCheckBox.class, "Create HTML Report");
		// The checkbox is changed on the event dispatch thread, and the call waits for it, so the
		// box is ticked before "Use these values" is pressed.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				report.setSelected(true);
			}
		});
		ArchiveGui.click(criteria, "Use these values");
		Window sample = ArchiveGui.waitForWindow("Quality Analysis Sample");
		JTable table = ArchiveGui.nth(sample, JTable.class, 0);
		TreeSet<Integer> shown = new TreeSet<Integer>();
		for (int r = 0; r < table.getRowCount(); r++) {
			// Each value from the first column is stored one higher, so a row showing 0 is
			// recorded as 1; the equality check at the end depends on this shift.
			shown.add(Integer.parseInt(String.valueOf(table.getValueAt(r, 0))) + 1);
		}
		assertTrue(String.valueOf(table.getValueAt(0, 1)), String.valueOf(table.getValueAt(0, 1)).matches("Ward, Group \\d+, Item .*"));
		// The sample must be a proper subset: more than 50 rows and fewer than the 200 leaves
		// built in start().
		assertTrue(shown.size() > 50 && shown.size() < 200);
		ArchiveGui.click(sample, "Close");
		JFileChooser chooser = ArchiveGui.nth(ArchiveGui.waitForWindow("Save"), JFileChooser.class, 0);
		assertEquals("QA_VHA.html", chooser.getSelectedFile().getName());
		File html = new File(Files.createTempDirectory("qa").toFile(), "QA_VHA.html");
		ImportMapTest.choose("Save", html);
		ArchiveGui.click(ArchiveGui.waitForWindow("Quality Report for 'VHA completed"), "OK");
		ArchiveGui.waitUntilGone("Quality Report for 'VHA completed");
		TreeSet<Integer> reported = new TreeSet<Integer>();
		// Only rows whose class is d0 or d1 are counted, and the number in the second cell is
		// taken; for example, <tr class="d1"><td>4</td><td>57</td> adds 57.
		Matcher m = Pattern.compile("<tr class=\"d[01]\"><td>\\d+</td><td>(\\d+)</td>")
				.matcher(new String(Files.readAllBytes(html.toPath()), StandardCharsets.UTF_8));
		while (m.find()) {
			reported.add(Integer.parseInt(m.group(1)));
		}
		// Both collections are TreeSets, so the comparison ignores row order and duplicates.
		assertEquals(shown, reported);
		ArchiveGui.click(criteria, "Cancel");
		ArchiveGui.waitUntilGone("Quality Criteria");
	}
}
