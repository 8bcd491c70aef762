/*
 * Opens the change request management panel on the controller's frame; any exception is only
 * printed, and the console line follows setVisible.
 */
package melmeren.database.action;

import melmeren.database.action.panel.ChangeRequestManagementPanel;
import melmeren.modes.mindmapmode.MindMapController;

import java.awt.event.ActionEvent;

public class ManageChangeRequestsAction extends AbstractDatabaseAction {

	public ManageChangeRequestsAction(MindMapController controller) {
		this.controller = controller;
	}

	@Override
	protected void doActionPerformed(ActionEvent e) {
		try {
			ChangeRequestManagementPanel panel = new ChangeRequestManagementPanel(controller.getFrame());
			panel.setVisible(true);
			System.out.println("Returned from ChangeRequestManagementPanel");
		} catch (Exception e1) {
			e1.printStackTrace();
		}

	}

}
