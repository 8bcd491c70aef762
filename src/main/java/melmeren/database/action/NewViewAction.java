package melmeren.database.action;

import melmeren.database.DataBaseReader;
import melmeren.main.MelmeRen;
import melmeren.modes.MindMap;
import melmeren.modes.mindmapmode.MindMapController;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

/**
 * For creating a view of the map, when in the 'Standard View' of a map.
 * If we are already in a view, the user must check out the Standard View before creating a new view.
 *
 */
public class NewViewAction extends AbstractDatabaseAction {
	public NewViewAction(MindMapController controller) {
		super("newView");
		this.controller = controller;
		// Creates a reader only when none has been set yet.
		if(dbr == null) {
			dbr = new DataBaseReader(controller);
		}
	}
	@Override
	protected void doActionPerformed(ActionEvent e) {
		MindMap map = controller.getMap();
		String viewName = "New View";
		if(map == null) {
			JOptionPane.showMessageDialog(null,"Must have a map checked out to create a view!");
			return;
		}
		// A null view name counts as the Standard View. Only a trimmed name other than "Standard"
		// blocks a new view.
		if(map.getViewName() != null) {
			if(!map.getViewName().trim().equals("Standard")) {
				JOptionPane.showMessageDialog(null,"You are already using a view.\nCheck out the Standard View of a map,\nthen create a new view!");
				return;
			}
		}
		// Read before the view is renamed, so the label keeps the checked-out date.
		String checkedOutDateStr = map.getRootNode().getAttribute("dateStr");
		viewName = JOptionPane.showInputDialog("Enter View Name");
		// Cancel (null) or empty input leaves the map's view name unchanged.
		if(viewName == null || viewName.length() == 0) {
			return;
		}
		map.setViewName(viewName);
		
		((MelmeRen)controller.getFrame()).setVendorLabel(map.getVendorName(), checkedOutDateStr,viewName);
		((MelmeRen)controller.getFrame()).setImportLabel("");
		((MelmeRen)controller.getFrame()).setVendorLabel(map.getVendorName(), map.getRootNode().getAttribute("dateStr"),viewName+(viewName.endsWith(" View")?"":" View"));
		// These flags make MenuNotifier disable New View and Commit, and enable Commit View.
		DataBaseReader.newView = true;
		DataBaseReader.editingView = true;
	}
}
