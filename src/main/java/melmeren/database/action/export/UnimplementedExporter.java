/*
 * doExport ignores its arguments, tells the user in a message dialog that this exporter is not
 * implemented, logs a warning and returns false.
 */
package melmeren.database.action.export;

import melmeren.database.action.Exporter;

import javax.swing.JOptionPane;

public class UnimplementedExporter extends Exporter {

	@Override
	public boolean doExport(String mapName, String selectedDate,
			String compareDate, int vendorId, String vendorName,
			boolean diffsOnly, int branchId, boolean nodesOnly) {
		JOptionPane.showMessageDialog(null, "Exporter not implemented yet!");
		LOGGER.warning("{export} - exporter not implemented!");
		return false;
	}

}
