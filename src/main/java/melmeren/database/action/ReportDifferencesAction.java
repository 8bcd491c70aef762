/*
 * Writes date-difference reports for a chosen map and chosen vendors into a directory the user
 * selects. After the vendors are loaded, a ReportDifferencesPanel collects the map, two dates, the
 * vendors and whether CSV, HTML or both are wanted for each vendor. Each requested file is
 * produced by its exporter, and the written names are listed in a final dialog.
 */
package melmeren.database.action;

import melmeren.database.ConceptMap;
import melmeren.database.DataBaseReader;
import melmeren.database.MapTag;
import melmeren.database.Vendor;
import melmeren.database.action.export.CsvDifferencesExporter;
import melmeren.database.action.export.HtmlDifferencesExporter;
import melmeren.database.action.panel.ReportDifferencesPanel;
import melmeren.modes.mindmapmode.MindMapController;

import java.awt.event.ActionEvent;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class ReportDifferencesAction extends AbstractDatabaseAction {
	public ReportDifferencesAction(MindMapController mmc) {
		super("Provide reports of differences");
		this.controller = mmc;
	}

	@Override
	protected void doActionPerformed(ActionEvent e) {
		// The pattern gives names such as <timestamp>_DateDifferencesReport_ABC_Nodes.csv for a
		// vendor abbreviated ABC with nodes only selected; all files from one run share the same
		// timestamp.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HHmmss");
		List<Vendor> vendorList = null;
		List<String> filesPrinted = new ArrayList<String>();
		try {
			// If this fails, the user is told why and no panel is shown.
			vendorList = Vendor.getVendorList();
		} catch (Exception e1) {
			JOptionPane.showMessageDialog(null,"Unable to load vendor list."+e1.getMessage());
			e1.printStackTrace();
			return;
		}
		ReportDifferencesPanel rdp = new ReportDifferencesPanel(controller
				,getMaps()
				,vendorList);
		rdp.setVisible(true);
		if(rdp.wasCancelled()) {
			System.out.println("Cancelled!");
			return;
		}
		System.out.println("We need to output some reports");
		File directory = getSelectedDirectory();
		if(directory == null) {
			return;
		}
		// The first entry is a heading that names the directory; file names follow it in the order
		// they are written.
		filesPrinted.add("Files added to directory: "+directory.getPath());
		Vendor[] vendors = rdp.getSelectedVendors();
		String selectedDate = rdp.getSelectedDateStr();
		String compareDate = rdp.getCompareDateStr();
		boolean nodesOnly = rdp.nodesOnly();
		int branchId = -1;
		try {//try to find the branchId
			// If the head id cannot be found the user is told, but the reports are still exported
			// with branchId left at -1.
			branchId = MapTag.getHeadIdFor(ConceptMap.getMapId(rdp.getMapName(),DataBaseReader.getProjectId()));
		} catch (Exception e1) {
			JOptionPane.showMessageDialog(null,"Unable to find branchId."+e1.getMessage());
			e1.printStackTrace();
		}
		String dateStr = sdf.format(new Date());
		System.out.println("Comparing : "+selectedDate+" to "+compareDate );
		// Difference reports are always requested with diffsOnly false.
		boolean diffsOnly = false;
		for (int i = 0; i < vendors.length; i++) {
			Vendor vendor = vendors[i];
			Exporter exporter = null;
			// One vendor can yield a CSV file, an HTML file, both or neither, depending on the
			// panel's choices for that vendor.
			String fileNameRoot = dateStr+"_DateDifferencesReport_"+vendor.getAbbreviation()+(nodesOnly?"_Nodes":"");
			if(rdp.getCsvRequestedForVendor(vendor)) {
				String fileName = fileNameRoot+".csv";
				File saveFile = new File(directory,fileName);
				System.out.println("Output "+fileName);
				exporter = new CsvDifferencesExporter(saveFile);
				exporter.setController(controller);
				exporter.export(rdp.getMapName(),selectedDate,compareDate,vendor.getId(),vendor.getName(),diffsOnly,branchId,nodesOnly);
				filesPrinted.add(fileName);
			}
			if(rdp.getHtmlRequestedForVendor(vendor)) {
				String fileName = fileNameRoot+".html";
				File saveFile = new File(directory,fileName);
				System.out.println("Output "+fileName);
				exporter = new HtmlDifferencesExporter(saveFile);
				exporter.setController(controller);
				exporter.export(rdp.getMapName(),selectedDate,compareDate,vendor.getId(),vendor.getName(),diffsOnly,branchId,nodesOnly);
				filesPrinted.add(fileName);
				// For HTML, the exporter's failure string, when not null, is listed after the file
				// name.
				String failed = exporter.getFailureString();
				if(failed != null) {
					filesPrinted.add(failed);
				}
			}
		}
		JPanel messagePanel = createMessagePanel(filesPrinted);
		JOptionPane.showMessageDialog(null, messagePanel , "Output Files", JOptionPane.INFORMATION_MESSAGE);
	}
}
