/*
 * When fired, builds an UnapprovedChangesActionPanel from the controller and the maps returned by
 * getMaps, then shows it. No result is read back from the panel.
 */
package melmeren.database.action;

import melmeren.database.action.panel.UnapprovedChangesActionPanel;
import melmeren.modes.mindmapmode.MindMapController;

import java.awt.event.ActionEvent;

public class UnapprovedChangesAction extends AbstractDatabaseAction {

    public UnapprovedChangesAction(MindMapController controller) {
        super("Unapproved Changes");
        this.controller = controller;
    }

    @Override
    protected void doActionPerformed(ActionEvent e) {
        UnapprovedChangesActionPanel uap = new UnapprovedChangesActionPanel(controller, getMaps());
        uap.setVisible(true);
    }
}
