/*
 * Writes a date comparison as CSV: doExport ignores diffsOnly and nodesOnly and passes the rest to
 * the inherited comparisonExport with the format flag false, writing to the file given to the
 * constructor.
 */
package melmeren.database.action.export;

import melmeren.database.action.Exporter;

import java.io.File;

public class CsvDifferencesExporter extends Exporter {

	public CsvDifferencesExporter(File saveFile) {
		this.saveFile = saveFile;

	}

	@Override
	public boolean doExport(String mapName, String selectedDate,
			String compareDate, int vendorId, String vendorName,
			boolean diffsOnly, int branchId, boolean nodesOnly) {

		return comparisonExport(mapName, selectedDate, compareDate, vendorId,
				vendorName, false, branchId);

	}

}
