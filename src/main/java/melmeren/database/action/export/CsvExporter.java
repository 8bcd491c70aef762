/*
 * Writes a single-date CSV export to the file given at construction, optionally with a ready Tree
 * stored in the inherited theTree. doExport picks the node-level or branch-level export by
 * nodesOnly and always passes the format flag false.
 */
package melmeren.database.action.export;

import melmeren.database.Tree;
import melmeren.database.action.Exporter;

import java.io.File;

public class CsvExporter extends Exporter {

	public CsvExporter(File saveFile) {
		this.saveFile = saveFile;

	}

	public CsvExporter(File saveFile, Tree vaTree) {
		this(saveFile);
		theTree = vaTree;

	}

	@Override
	public boolean doExport(String mapName, String selectedDate,
			String compareDate, int vendorId, String vendorName,
			boolean diffsOnly, int branchId, boolean nodesOnly) {
		if (nodesOnly) {
			return specificExportNodes(mapName, selectedDate, vendorId,
					vendorName, diffsOnly, false, branchId);
		} else {
			return specificExportBranches(mapName, selectedDate, vendorId,
					vendorName, diffsOnly, false, branchId);
		}

	}

}
