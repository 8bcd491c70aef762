/*
 * HTML counterpart of the CSV differences exporter: doExport ignores diffsOnly and nodesOnly and
 * calls the inherited comparisonExport with the format flag true.
 */
package melmeren.database.action.export;

import melmeren.database.action.Exporter;

import java.io.File;

public class HtmlDifferencesExporter extends Exporter {

	public HtmlDifferencesExporter(File saveFile) {
		this.saveFile = saveFile;
	}

	@Override
	public boolean doExport(String mapName, String selectedDate,
			String compareDate, int vendorId, String vendorName,
			boolean diffsOnly, int branchId, boolean nodesOnly) {

		return comparisonExport(mapName, selectedDate, compareDate, vendorId,
				vendorName, true, branchId);
	}

}
