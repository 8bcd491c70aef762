/*
 * Collects client details from AddClientActionPanel and stores them as a new Client inside an
 * admin transaction, then reports the outcome in a status dialog. doActionPerformed shows the
 * panel; a cancel ends without writing, otherwise persistObjects runs and its returned phrase
 * completes "The Add Client operation ...". persistObjects begins the transaction through dbr,
 * persists the client, and ends the transaction with a comment naming it. On any exception it
 * rolls back, and it closes the connection in every case.
 */
package melmeren.database.action;

import melmeren.database.ArchiveConnection;
import melmeren.database.Client;
import melmeren.database.DataBaseReader;
import melmeren.database.action.panel.AddClientActionPanel;
import melmeren.modes.mindmapmode.MindMapController;

import java.awt.event.ActionEvent;
import java.sql.SQLException;

import javax.swing.JOptionPane;

/**
 * Adds a client to the database.
 */

public class AddClientAction extends AbstractDatabaseAction {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Construct the action with the controller as parent
	 */
    public AddClientAction(MindMapController controller) {
    	
        super("addClient");
        this.controller = controller;
        if (this.dbr == null) {
			this.dbr = new DataBaseReader(controller);
		}
        // Turns off the base-class map check, so clients can be added while the project has no
        // maps.
        this.checkForLoadedMaps = false;
    }
    
    /* (non-Javadoc)
	 * @see melmeren.database.action.AbstractDatabaseAction#doActionPerformed(java.awt.event.ActionEvent)
	 */
	public void doActionPerformed(ActionEvent ae) {
		  boolean done = false;
		  // Both branches set done, so the panel is shown only once per action.
		  while(!done) {
		  AddClientActionPanel auap = new AddClientActionPanel(controller.getFrame(),dbr,controller);
		  auap.setVisible(true);
		  if (auap.wasCancelled()) {
			  done = true;
		  } else {
			  String msg = persistObjects(auap.getClientName(),auap.getClientContactName(),auap.getClientContactPhone(),auap.getClientContactEmail());
			  JOptionPane.showMessageDialog(null,("The Add Client operation " +msg),"Status",JOptionPane.INFORMATION_MESSAGE);
			  done = true;
		  }
	}
		  
	}
	
	/**
	 * Returns the phrase that follows "The Add Client operation ". It is "was successful." only
	 * after endTransaction returns. For example, an SQL error whose message contains "duplicate"
	 * yields the "already exists" text.
	 */
	public String persistObjects(String clientName,String clientContactName, String clientContactPhone, String clientContactEmail) {
		Client aClient = new Client(clientName,clientContactName, clientContactPhone, clientContactEmail);
		String msg = "failed! Contact support.";
		ArchiveConnection c = null;
		try {
			// If beginTransaction throws, c stays null and the finally block skips close.
			c = dbr.beginTransaction(null,"ADMIN_OPERATION",DataBaseReader.enteredUserId);
			aClient.persist(c);
			String comment = "Added client " + aClient.getClientName();
			dbr.endTransaction(c, "ADMIN_OPERATION", comment, null, null, null, comment);
			msg = "was successful.";
		} catch (SQLException sex) {
			sex.printStackTrace();
			// Duplicates are recognised only by "duplicate" in the message. Other SQL errors keep
			// the default message. The transaction is rolled back in either case.
			if (sex.getMessage().toLowerCase().contains("duplicate")) {
				msg = "failed as the requested client name already exists!\nPlease choose another.";
			}
			try {
				dbr.rollBack(c);
			} catch (Exception rEx) {
				rEx.printStackTrace();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			this.LOGGER.severe("AddClientAction failed with exception "
					+ ex + " trying to add " + aClient);
			msg = "failed.";
			try {
				// If the rollback itself fails, the error is printed and the result stays "failed.".
				dbr.rollBack(c);
			} catch (Exception rEx) {
				rEx.printStackTrace();
			}
		} finally {
			if (c != null) {
				c.close("persistObjects");
			}
		}
		
		return msg;
	}
}
