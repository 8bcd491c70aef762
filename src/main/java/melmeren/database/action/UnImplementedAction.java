/*
 * Action labelled with the controller's "unimplemented" text; when fired it only shows an
 * information dialog saying the function is not yet implemented.
 */
package melmeren.database.action;

import melmeren.modes.mindmapmode.MindMapController;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

public class UnImplementedAction extends AbstractDatabaseAction {

    private static final long serialVersionUID = 1L;

    public UnImplementedAction(MindMapController controller) {
        super(controller.getText("unimplemented"));
        this.controller = controller;
    }

    @Override
    public void doActionPerformed(ActionEvent ae) {
        JOptionPane.showMessageDialog(null, "This function is not yet implemented!", "INFORMATION", JOptionPane.INFORMATION_MESSAGE);
    }

}
