/*
 * Opens the Manage Users panel on the controller's frame and does not need any maps. The panel
 * does the work itself. A cancel prints a note, and any other return shows a dialog telling the
 * user to contact support.
 */
package melmeren.database.action;

import melmeren.database.DataBaseReader;
import melmeren.database.action.panel.AddUserActionPanel;
import melmeren.modes.mindmapmode.MindMapController;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

/**
 * Opens the Manage Users panel.
 */

public class AddUserAction extends AbstractDatabaseAction {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Construct the action with the controller as parent
	 */
    public AddUserAction(MindMapController controller) {
    	
        super(controller.getText("addUser"));
        this.controller = controller;
        if (this.dbr == null) {
			this.dbr = new DataBaseReader(controller);
		}
        // Turns off the base-class map check, so users can be managed while the project has no
        // maps.
        this.checkForLoadedMaps = false;
    }
    
    /* (non-Javadoc)
	 * @see melmeren.database.action.AbstractDatabaseAction#doActionPerformed(java.awt.event.ActionEvent)
	 */
	public void doActionPerformed(ActionEvent ae) {
		  
		  AddUserActionPanel auap = new AddUserActionPanel(controller.getFrame(),dbr,controller);
		  auap.setVisible(true);
		  
		  if(auap.wasCancelled()) {
			  
			  System.out.println("AddUserActionPanel was cancelled.");
		  } else {
			  
			  JOptionPane.showMessageDialog(null,
					"Error return from ManageUsers, contact support!");
			  
		  }
	}
}
