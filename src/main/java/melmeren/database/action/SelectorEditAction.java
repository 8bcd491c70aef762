/*
 * Shows the selector editing dialog on the controller's frame when fired. The constructor clears
 * the base-class flag checkForLoadedMaps, and the handler reads no result from the panel.
 */
package melmeren.database.action;

import melmeren.database.action.panel.SelectorEditPanel;
import melmeren.modes.mindmapmode.MindMapController;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class SelectorEditAction extends AbstractDatabaseAction implements ActionListener {
	
    public SelectorEditAction(MindMapController modeController) {
        super("selector");
        this.controller = modeController;
        this.checkForLoadedMaps = false;
    }

    @Override
    protected void doActionPerformed(ActionEvent e) {
        SelectorEditPanel panel = new SelectorEditPanel(controller.getFrame());
        panel.setVisible(true);
    }

}
