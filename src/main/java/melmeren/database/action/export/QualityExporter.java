/*
 * Writes an HTML quality report listing sampled spreadsheet rows. Callers first fill the sample
 * count, confidence, maximum-allowed text, optional spreadsheet name and row results through the
 * setters. doExport then asks for a target file in a save dialog, and printBody writes a heading,
 * a confidence sentence and a table with one line per entry in results.
 */
package melmeren.database.action.export;

import melmeren.database.action.Exporter;

import java.io.File;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class QualityExporter extends Exporter {

	private static final int HTML = 0;
	private static final int CSV = 1;
	private double confidenceValue;
	private double estimationErrorValue;
	private int numberOfSamples;
	private int exportFormat = HTML;
	/**
	 * Keys are zero-based row numbers, kept ascending by the TreeMap. Each list holds that row's
	 * cell values in column order.
	 */
	private TreeMap<Integer, List<String>> results;
	private String mapName;
	private String spreadSheetFile;
	private int numberOfRows;
	private String maxAllowed;
	/**
	 * Spreadsheet-style column titles for the first 40 columns (A to AN). Later columns fall back
	 * to their numeric index.
	 */
	private static String[] header = { "A", "B", "C", "D", "E", "F", "G", "H",
			"I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U",
			"V", "W", "X", "Y", "Z", "AA", "AB", "AC", "AD", "AE", "AF", "AG",
			"AH", "AI", "AJ", "AK", "AL", "AM", "AN" };

	/**
	 * Only vendorName and mapName are used. Cancelling the dialog returns false without writing.
	 * The chosen file is a local variable, so the inherited saveFile field plays no part here.
	 */
	@Override
	public boolean doExport(String mapName, String selectedDate,
			String compareDate, int vendorId, String vendorName,
			boolean diffsOnly, int branchId, boolean nodesOnly) {
		this.mapName = mapName;
		String fileName = "QA_" + vendorName + ".html";
		JFileChooser chooser = new JFileChooser();

		chooser.setSelectedFile(new File(fileName));
		int returnVal = chooser.showSaveDialog(null);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			File saveFile = chooser.getSelectedFile();
			// Try-with-resources closes the writer even when printing throws, and the exception is
			// then reported as false.
			try (PrintWriter aPrintWriter = new PrintWriter(saveFile)) {
				printTableHeader(aPrintWriter, "Quality Report");
				printBody(aPrintWriter, vendorName, "Quality Report for "
						+ vendorName);
				printFooter(aPrintWriter);
				aPrintWriter.flush();
				aPrintWriter.close();
				LOGGER.info("HTML Quality Report for '" + vendorName
						+ " completed and written to " + saveFile);
				JOptionPane.showMessageDialog(null, "Quality Report for '"
						+ vendorName + " completed and saved to " + saveFile);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		} else {
			return false;
		}

		return true;
	}

	public int getExportFormat() {
		return exportFormat;

	}

	public TreeMap<Integer, List<String>> getResults() {
		return results;
	}

	public void printBody(PrintWriter out, String vendorName, String title) {
		out.println("<h1>" + title + "</h1>");
		String sheetPortion = "";
		// Closes the quote opened after the map name and opens one for the sheet name; the h2 line
		// below closes it.
		if (getSpreadSheetFileName() != null) {
			sheetPortion = "' and extracts from spreadsheet '"
					+ getSpreadSheetFileName();
		}
		out.println("<h2>Quality Analysis of map '" + mapName
				+ sheetPortion
				+ "'</h2>");
		// The confidence is stored as a fraction and shown as a percentage, so 0.9 prints as
		// 90.0%. maxAllowed is inserted as given.
		out.println("<h3>If you find no errors in these " + numberOfSamples
				+ " samples, then we are " + (100.0 * confidenceValue)
				+ "% confident that there are less than " + maxAllowed
				+ " errors in the data.</h3>");

		out.print("<table width=\"100%\" border=\"1\"><tr><th>Item</th><th>Row</th><th>Diff</th>");

		// k is the one-based item number. It also decides, on the first entry, that the column
		// header row is printed from that entry's column count.
		int k = 1;
		Iterator<Integer> it = results.keySet().iterator();
		while (it.hasNext()) {
			int row = it.next();
			List<String> columns = results.get(row);
			if (k == 1) { // print header
				for (int i = 0; i < columns.size(); i++) {
					// Column 40 and beyond get their index as title, e.g. "40", because header has
					// only 40 entries.
					String colHeader = "" + i;
					if (i < header.length) {
						colHeader = header[i];
					}
					out.print("<th>" + colHeader + "</th>");
				}
				out.println("</tr>");
			}

			// Odd items get class d1 and even items d0, so table rows alternate.
			String rc = k % 2 == 0 ? "d0" : "d1";
			// The Row cell shows the key plus one, so key 4 appears as row 5. The Diff cell is
			// left empty.
			out.print("<tr class=\"" + rc + "\"><td>" + k + "</td><td>"
					+ (row + 1) + "</td><td></td>");
			for (int i = 0; i < columns.size(); i++) {
				String colValue = columns.get(i);
				out.print("<td>" + colValue + "</td>");
			}
			out.println("</tr>");
			k++;
		}
		out.println("</table>");
	}

	/**
	 * Expects a fraction; printBody multiplies it by 100.
	 */
	public void setConfidenceLevel(double d) {
		confidenceValue = d;

	}

	public void setEstimationError(double d) {
		estimationErrorValue = d;
	}

	public void setExportFormat(int exportFormat) {
		this.exportFormat = exportFormat;

	}

	/**
	 * A null name drops the spreadsheet part from the h2 heading.
	 */
	public void setFileName(String spreadSheetFile) {
		this.spreadSheetFile = spreadSheetFile;

	}

	public void setMaxAllowed(String maxAllowed) {
		this.maxAllowed = maxAllowed;
	}

	public void setNumberOfRows(int spreadSheetRows) {
		this.numberOfRows = spreadSheetRows;

	}

	public void setNumberOfSamples(int numberOfSamples) {
		this.numberOfSamples = numberOfSamples;

	}

	/**
	 * The map is stored as given, not copied, so later changes by the caller appear in the report.
	 */
	public void setResults(TreeMap<Integer, List<String>> results) {
		this.results = results;
	}

	private String getSpreadSheetFileName() {
		return spreadSheetFile;
	}

}
