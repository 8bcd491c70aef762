/*
 * Shows a modal quality panel built from the current controller and this action's spreadsheet
 * fields; if the user cancels, the panel reverts the map and the action ends.
 */
package melmeren.database.action;

import com.aspose.cells.Cells;

import melmeren.database.DataBaseReader;
import melmeren.database.action.panel.QualityPanel;
import melmeren.modes.mindmapmode.MindMapController;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.List;

public class QualityAnalysisAction extends AbstractDatabaseAction {
	private static final long serialVersionUID = 1L;
	private File aFile;
	private int spreadSheetRows;
	private String lastFileName = System.getProperty("user.home");
	private Cells cells;
	private List<Integer> vendorColumns;
	private int genericIdColumn;
	private String sheetName;

	public QualityAnalysisAction(MindMapController controller) {
		super(controller.getText("generate"));//Quality Analysis...
		this.controller = controller;
		if(dbr == null) {
			dbr = new DataBaseReader(controller);
		}
		// The last spreadsheet path defaults to the user's home directory and is replaced by the
		// frame's saved lastXlsDataFile property when that property exists.
		if(controller.getFrame().getProperty("lastXlsDataFile") != null) {
			lastFileName = controller.getFrame().getProperty("lastXlsDataFile");
		}
	}
	@Override
	protected void doActionPerformed(ActionEvent e) {
		
		String spreadSheetName = null;
		QualityPanel qp = new QualityPanel(
				controller.getFrame()
				, controller
				, spreadSheetRows
				, cells
				, vendorColumns
				, spreadSheetName
				, sheetName);
		// Because the dialog is modal, setVisible blocks until it closes, so wasCancelled below
		// reads the user's final choice.
		qp.setModal(true);
		qp.setVisible(true);
		if(qp.wasCancelled()) {
			qp.revertMap();
			return;
		}
		//TODO - present the table of randomly selected rows
		System.out.println("Present the random rows in a table");
	}
}
