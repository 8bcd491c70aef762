/*
 * Opens the About dialog by passing the controller's frame, a DataBaseReader built at
 * construction, and the controller to AboutPanel. checkForLoadedMaps keeps its inherited true
 * value, so the base actionPerformed shows the dialog only when the project has at least one map
 * in the database.
 */
package melmeren.database.action;

import melmeren.database.DataBaseReader;
import melmeren.database.action.panel.AboutPanel;
import melmeren.modes.mindmapmode.MindMapController;

import java.awt.event.ActionEvent;

/**
 * Shows the About panel.
 */

public class AboutAction extends AbstractDatabaseAction {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Construct the action with the controller as parent
	 */
    public AboutAction(MindMapController controller) {
    	
        super(controller.getText("about"));
        this.controller = controller;
        if (this.dbr == null) {
			this.dbr = new DataBaseReader(controller);
		}
    }
    
    /* (non-Javadoc)
	 * @see melmeren.database.action.AbstractDatabaseAction#doActionPerformed(java.awt.event.ActionEvent)
	 */
	public void doActionPerformed(ActionEvent ae) {
		  AboutPanel ap = new AboutPanel(controller.getFrame(),dbr,controller);
		  ap.setVisible(true);
	}
	
	
	
}
