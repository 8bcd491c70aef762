/*
 * Defines the database action named "Merge" and stores the given mind map controller in the
 * inherited controller field.
 */
package melmeren.database.action;

import melmeren.modes.mindmapmode.MindMapController;

import java.awt.event.ActionEvent;

public class MergeAction extends AbstractDatabaseAction {

	public MergeAction(MindMapController controller) {
		super("Merge");
		this.controller = controller;
	}

	@Override
	protected void doActionPerformed(ActionEvent arg0) {
	}
}
