/*
 * Shows AddVendorActionPanel again and again until the user cancels or a Vendor built from the
 * entered name and abbreviation is persisted. persist receives null in place of a connection, and
 * this action opens no transaction and does no rollback. Each attempt ends with a status dialog:
 * an information dialog on success, and otherwise an error dialog that names a duplicate when the
 * SQL message contains "duplicate".
 */
package melmeren.database.action;

import melmeren.database.DataBaseReader;
import melmeren.database.Vendor;
import melmeren.database.action.panel.AddVendorActionPanel;
import melmeren.modes.mindmapmode.MindMapController;

import java.awt.event.ActionEvent;
import java.sql.SQLException;

import javax.swing.JOptionPane;

/**
 * Adds a vendor to the database.
 */

public class AddVendorAction extends AbstractDatabaseAction {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Construct the action with the controller as parent
	 */
    public AddVendorAction(MindMapController controller) {
    	
        super(controller.getText("addVendor"));
        this.controller = controller;
        if (this.dbr == null) {
			this.dbr = new DataBaseReader(controller);
		}
        // Turns off the base-class map check, so vendors can be added while the project has no
        // maps.
        this.checkForLoadedMaps = false;
    }
    
    /* (non-Javadoc)
	 * @see melmeren.database.action.AbstractDatabaseAction#doActionPerformed(java.awt.event.ActionEvent)
	 */
	public void doActionPerformed(ActionEvent ae) {
		  boolean done = false;
		  while(!done) {
		  AddVendorActionPanel auap = new AddVendorActionPanel(controller.getFrame(),dbr,controller);
		  auap.setVisible(true);
		  if (auap.wasCancelled()) {
			  done = true;
		  } else {
			  Vendor aVendor = new Vendor(auap.getName(),auap.getAbbreviation());
			  String msg = "failed! Contact support.";
			  try {
				  aVendor.persist(null);
				  msg = "was successful.";
				  // Setting done ends the loop and makes the finally block's dialog an information
				  // message.
				  done = true;
			  } catch (SQLException sex) {
				  sex.printStackTrace();
				  if (sex.getMessage().toLowerCase().contains("duplicate")) {
					  msg = "failed as the requested vendor name already exists!\nPlease choose another.";
				  }
			  } catch (Exception ex) {
				  ex.printStackTrace();
				  this.LOGGER.severe("AddVendorAction failed with exception "
						  + ex + " trying to add " + userId);
			  } finally {
				  JOptionPane.showMessageDialog(null,("The Add Vendor operation " +msg),"Status",done ? JOptionPane.INFORMATION_MESSAGE : JOptionPane.ERROR_MESSAGE);
			  }
		  }
	}
}
}
