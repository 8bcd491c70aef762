/*
 * Writes vendor reports for one map as of a single selected date into a directory the user
 * chooses. A ReportVendorPanel collects the map, the date, the vendors, and the format and
 * diffs-only choices for each vendor. The map's node tree for that date is loaded once and shared
 * by every CSV and HTML exporter, and only files whose export reports success are listed in the
 * closing dialog.
 */
package melmeren.database.action;

import melmeren.database.ConceptMap;
import melmeren.database.DataBaseReader;
import melmeren.database.MapTag;
import melmeren.database.Tree;
import melmeren.database.Vendor;
import melmeren.database.action.export.CsvExporter;
import melmeren.database.action.export.HtmlExporter;
import melmeren.database.action.panel.ReportVendorPanel;
import melmeren.modes.mindmapmode.MindMapController;

import java.awt.event.ActionEvent;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class ReportVendorAction extends AbstractDatabaseAction {

	public ReportVendorAction(MindMapController mmc) {
		super("Creates Vendor Reports");
		this.controller = mmc;
	}

	@Override
	protected void doActionPerformed(ActionEvent e) {
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HHmmss");
		List<String> filesPrinted = new ArrayList<String>();
		List<Vendor> vendorList = null;
		try {
			// A failure while loading vendors is only printed, and the panel is still shown.
			vendorList = Vendor.getVendorList();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		ReportVendorPanel rvp = new ReportVendorPanel(controller
				,getMaps()
				,vendorList);
		rvp.setVisible(true);
		if(rvp.wasCancelled()) {
			System.out.println("Cancelled!");
			return;
		}
		System.out.println("We need to output some vendor reports");
		File directory = getSelectedDirectory();
		if(directory == null) {
			return;
		}
		filesPrinted.add("Files added to directory: "+directory.getPath());
		Vendor[] vendors = rvp.getSelectedVendors();
		String selectedDate = rvp.getSelectedDateStr();
		int branchId = -1;
		try {//try to find the branchId
			branchId = MapTag.getHeadIdFor(ConceptMap.getMapId(rvp.getSelectedMapName(),DataBaseReader.getProjectId()));
		} catch (Exception e1) {
			// When the head id is not found the user is told, and -1 is used from here on.
			JOptionPane.showMessageDialog(null,"Unable to find branchId."+e1.getMessage());
			e1.printStackTrace();
		}
		// Stored in the static DataBaseReader.branchId, so any code that reads it afterwards sees
		// this report's branch, including -1 after a failed lookup.
		DataBaseReader.branchId = branchId;
		Tree vaTree = null;
		try {
			// If building the tree throws, the user sees the exception and no files are written.
			vaTree = new Tree(rvp.getSelectedMapName(),selectedDate, DataBaseReader.getProjectId());
		} catch (Exception e1) {
			e1.printStackTrace();
			if(vaTree == null) {
				JOptionPane.showMessageDialog(null,"Exception "+e1+" getting nodes for report!");
				return;
			}
		}
		System.out.println("vaTree created");
		String compareDate = null;// begin with just the selected date for the report
		String dateStr = sdf.format(new Date());
		for (int i = 0; i < vendors.length; i++) {
			Vendor vendor = vendors[i];
			
			Exporter exporter = null;
			boolean diffsOnly = rvp.getDiffsOnlyForVendor(vendor);
			boolean nodesOnly = rvp.nodesOnly();
			// Example: abbreviation ABC with diffs only and nodes only selected gives
			// <timestamp>_VendorReport_ABC_Diffs_Only_Nodes, then .csv or .html.
			String fileNameRoot = dateStr+"_VendorReport_"+vendor.getAbbreviation()+(diffsOnly?"_Diffs_Only":"")+(nodesOnly?"_Nodes":"");
			if(rvp.getCsvRequestedForVendor(vendor)) {
				String fileName = fileNameRoot+".csv";
				File saveFile = new File(directory,fileName);
				System.out.println("Output "+fileName);
				exporter = new CsvExporter(saveFile,vaTree);
				// Only a true result from export adds the file name to the list shown at the end.
				if(exporter.export(rvp.getSelectedMapName(),selectedDate,compareDate,vendor.getId(),vendor.getName(),diffsOnly,branchId,nodesOnly)) {
					filesPrinted.add(fileName);
				}
			}
			if(rvp.getHtmlRequestedForVendor(vendor)) {
				String fileName = fileNameRoot+".html";
				File saveFile = new File(directory,fileName);
				System.out.println("Output "+fileName);
				exporter = new HtmlExporter(saveFile,vaTree);
				if(exporter.export(rvp.getSelectedMapName(),selectedDate,compareDate,vendor.getId(),vendor.getName(),diffsOnly,branchId,nodesOnly)) {
					filesPrinted.add(fileName);
				}
			}
		}
		JPanel messagePanel = createMessagePanel(filesPrinted);
		JOptionPane.showMessageDialog(null, messagePanel , "Output Files", JOptionPane.INFORMATION_MESSAGE);
	}
}
