/*
 * Loads test data. The user picks a .sql file, all open maps are closed, and the database is reset
 * from that file. The path is then stored for the next time, and the first map of the current
 * project is checked out at the head branch for vendor 0, with the frame's vendor and import
 * labels updated. Any exception along the way, including a project with no maps, is caught and
 * reported in a dialog rather than propagated.
 */
package melmeren.database.action;

import melmeren.database.ComboObject;
import melmeren.database.ConceptMap;
import melmeren.database.DataBaseReader;
import melmeren.database.MapTag;
import melmeren.main.MelmeRen;
import melmeren.modes.mindmapmode.MindMapController;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

public class LoadTestData extends AbstractDatabaseAction implements ActionListener {

	private static final long serialVersionUID = 1L;

	public LoadTestData(MindMapController controller){
		super(controller.getText("load_test_data"));
		this.controller = controller;
		// The reader is created here only if none exists yet.
		if (dbr == null) {
			dbr = new DataBaseReader(controller);
		}
		this.checkForLoadedMaps = false;
	}

	@Override
	protected void doActionPerformed(ActionEvent e) {

		String lastTestDataFile= controller.getFrame().getProperty("lastTestDataFile");
		JFileChooser fileChooser = new JFileChooser(lastTestDataFile);

		FileFilter ft = new FileNameExtensionFilter("Sql Files", "sql");
		fileChooser.addChoosableFileFilter(ft);

		int retVal = fileChooser.showOpenDialog((Frame) controller.getFrame());
		if(retVal == JFileChooser.APPROVE_OPTION) {
			File sqlFile = fileChooser.getSelectedFile();
			ComboObject co;
			try {
				// force close on any currently open maps & reset the DB using the sql file selected
				ConceptMap.closeAllOpenMaps(controller);
				// The path is recorded only after the reset succeeds, so a failed load leaves the
				// remembered file unchanged.
				DataBaseReader.resetDatabase(sqlFile.getAbsolutePath());
				JOptionPane.showMessageDialog(null,"Test Data successfully loaded from " + sqlFile.getAbsolutePath());
				controller.getFrame().setProperty("lastTestDataFile", sqlFile.getAbsolutePath());
				LOGGER.info("{doAction} - Test Data successfully loaded from " +
						sqlFile.getAbsolutePath() + " by " + System.getProperty("user.name"));
				// create a map
				String mapName = ConceptMap.getMaps(DataBaseReader.getProjectId())[0].getMapName();
				co = ConceptMap.getCurrentDateForMap(mapName, getBranchId(), 0); // vendor 0, as checked out below
				CheckoutAction ca = new CheckoutAction(controller);
				ca.createMap(mapName, getBranchId(),co.getDateStr(), 0,"Veterans Affairs",0,1);

				((MelmeRen) controller.getFrame()).setVendorLabel("Veterans Affairs", "", "");

				((MelmeRen) controller.getFrame()).setImportLabel(sqlFile.getName());

			} catch (Exception e1) {
				e1.printStackTrace();
				JOptionPane.showMessageDialog(null,"Failed during load of test data: " + e1);
			}
		}else{
			LOGGER.info("{doAction} - cancelled");
		}
	}

	/**
	 * The branch used both for the date lookup and for the checkout.
	 */
	private int getBranchId() {
		return MapTag.getHeadIdFor(1);
	}

}
