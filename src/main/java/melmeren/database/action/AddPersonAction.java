/*
 * Opens the Manage People panel on the controller's frame and does not need any maps. The panel
 * does the work itself. This action only reacts to how it closed: a cancel prints a note, and any
 * other return shows a dialog telling the user to contact support.
 */
package melmeren.database.action;

import melmeren.database.DataBaseReader;
import melmeren.database.action.panel.AddPersonActionPanel;
import melmeren.modes.mindmapmode.MindMapController;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

/**
 * Opens the Manage People panel.
 */

public class AddPersonAction extends AbstractDatabaseAction {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Construct the action with the controller as parent
	 */
    public AddPersonAction(MindMapController controller) {
    	
        super(controller.getText("addUser"));
        this.controller = controller;
        if (this.dbr == null) {
			this.dbr = new DataBaseReader(controller);
		}
        // Turns off the base-class map check, so the panel opens even when the project has no
        // maps.
        this.checkForLoadedMaps = false;
    }
    
    /* (non-Javadoc)
	 * @see melmeren.database.action.AbstractDatabaseAction#doActionPerformed(java.awt.event.ActionEvent)
	 */
	public void doActionPerformed(ActionEvent ae) {
		  
		  AddPersonActionPanel auap = new AddPersonActionPanel(controller.getFrame(),dbr,controller);
		  auap.setVisible(true);
		  
		  if(auap.wasCancelled()) {
			  
			  System.out.println("AddPersonActionPanel was cancelled.");
		  } else {
			  
			  JOptionPane.showMessageDialog(null,
					"Error return from Manage People, contact support!");
			  
		  }
	}
}
