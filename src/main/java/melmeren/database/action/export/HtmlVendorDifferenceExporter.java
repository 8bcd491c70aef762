/*
 * Writes an HTML difference report for one vendor on one date to the inherited saveFile. doExport
 * builds a Tree for the map, then prints, in order, the table header, either branch or node rows
 * for the vendor's abbreviation, and the footer.
 */
package melmeren.database.action.export;

import melmeren.database.DataBaseReader;
import melmeren.database.Tree;
import melmeren.database.Vendor;
import melmeren.database.action.Exporter;

import java.io.PrintWriter;

public class HtmlVendorDifferenceExporter extends Exporter {

	@Override
	public boolean doExport(String mapName, String selectedDate,
			String compareDate, int vendorId, String vendorName,
			boolean diffsOnly, int branchId, boolean nodesOnly) {
		PrintWriter aPrintWriter = null;
		try {
			// This field is static and shared, so the branch id stays set for every later
			// DataBaseReader user after this call.
			DataBaseReader.branchId = branchId;
			Tree vaTree = new Tree(mapName, 0, selectedDate,
					DataBaseReader.getProjectId());
			String vendorAbbrev = Vendor.getVendorAbbreviation(vendorId);
			String[] abbrev = new String[] { vendorAbbrev };
			aPrintWriter = new PrintWriter(saveFile);
			printTableHeader(aPrintWriter, "Difference Report");
			if (!nodesOnly) {
				printTableBranchRows(aPrintWriter, abbrev, vendorName + " "
						+ "Differences, Map: " + mapName + ", Date: "
						+ selectedDate, vaTree, true, true);
			} else {
				printTableNodeRows(aPrintWriter, abbrev, vendorName + " "
						+ "Differences, Map: " + mapName + ", Date: "
						+ selectedDate, vaTree, true, true);
			}

			printFooter(aPrintWriter);
			aPrintWriter.flush();
			aPrintWriter.close();
			LOGGER.info("HTML Difference Extract for '" + vendorName
					+ " completed and written to " + saveFile);
		} catch (Exception e) {
			// Any exception from building the tree, the vendor lookup or the writing is printed
			// and reported as false. The finally block still closes the writer, and a second close
			// of a PrintWriter has no effect.
			e.printStackTrace();
			return false;
		} finally {
			if (aPrintWriter != null) {
				aPrintWriter.close();
			}
		}

		return true;
	}

}
