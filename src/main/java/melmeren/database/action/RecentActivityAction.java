/*
 * Opens a panel of recent database activity for the maps returned by getMaps, sharing this
 * action's reader and controller.
 */
package melmeren.database.action;

import melmeren.database.DataBaseReader;
import melmeren.database.action.panel.RecentActivityPanel;
import melmeren.modes.mindmapmode.MindMapController;

import java.awt.event.ActionEvent;

public class RecentActivityAction extends AbstractDatabaseAction {
	private static final long serialVersionUID = 1L;
	public RecentActivityAction(MindMapController controller) {
		super(controller.getText("recent"));
		this.controller = controller;
		// A reader is created only when the inherited dbr field is still null.
		if(dbr == null) {
			dbr = new DataBaseReader(controller);
		}
	}
	@Override
	public void doActionPerformed(ActionEvent e) {
		RecentActivityPanel mp = new RecentActivityPanel(controller.getFrame(),getMaps(),dbr,controller);
		mp.setVisible(true);
	}
}
