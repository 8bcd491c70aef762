/*
 * Opens a modal-style consistency panel on the controller's frame. The controller constructor also
 * creates the shared reader when none exists yet. Without a controller the action shows nothing.
 */
package melmeren.database.action;

import melmeren.database.DataBaseReader;
import melmeren.database.action.panel.DataBaseConsistencyPanel;
import melmeren.main.MelmeRenMain;
import melmeren.modes.mindmapmode.MindMapController;

import java.awt.event.ActionEvent;

public class DataBaseConsistencyAction extends AbstractDatabaseAction {


    /**
     * Leaves controller null, so doActionPerformed returns without opening a panel.
     */
    public DataBaseConsistencyAction() {
    }

    /**
     * Constructor for the DataBaseConsistencyAction class
     *
     * @param modeController -Pointer to a MindMapController object
     */
    public DataBaseConsistencyAction(MindMapController modeController) {
        super("consistencyAction");
        this.controller = modeController;
        // The reader is only created when no reader has been set yet.
        if(dbr==null) dbr = new DataBaseReader(controller);
    }

    public DataBaseConsistencyAction(String description) {
         super(description);
    }

    /**
     * Displays the database consistency panel
     *
     * @param e - ActionEvent
     */
    protected void doActionPerformed(ActionEvent e) {
        MelmeRenMain aFrame = null;
        // With a null controller there is no frame to own the panel, so nothing happens.
        if (this.controller != null) {
            aFrame = controller.getFrame();
            DataBaseConsistencyPanel panel = new DataBaseConsistencyPanel(aFrame, "DataBase Consistency Panel");
            panel.setVisible(true);
			panel.wasCancelled();
            return;
        }
    }

    /**
     *  For Testing!
     * @param args
     */
    public static void main(String [] args) {
      // The description constructor sets no controller, so this run opens no panel.
      DataBaseConsistencyAction action = new DataBaseConsistencyAction("Test");
      action.doActionPerformed(null);
    }


}
