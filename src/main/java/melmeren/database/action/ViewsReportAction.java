/*
 * Views-report action taking a mind-map controller; firing it runs an empty handler.
 */
package melmeren.database.action;

import melmeren.modes.mindmapmode.MindMapController;

import java.awt.event.ActionEvent;

public class ViewsReportAction extends AbstractDatabaseAction {

    public ViewsReportAction(MindMapController modeController) {
    }

    @Override
    protected void doActionPerformed(ActionEvent e) {
    }
}
