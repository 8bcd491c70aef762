/*
 * Collects a new project's details and its admin user from AddProjectActionPanel, then persists
 * the project and links the admin to it inside a transaction. The loop shows the panel again until
 * it is cancelled or a save succeeds, so after a failure such as a duplicate name the user can
 * retry. The finally block rolls back unless done is set, closes the connection, and shows the
 * outcome as an information or error dialog.
 */
package melmeren.database.action;

import melmeren.database.ArchiveConnection;
import melmeren.database.DataBaseReader;
import melmeren.database.Project;
import melmeren.database.User;
import melmeren.database.action.panel.AddProjectActionPanel;
import melmeren.modes.mindmapmode.MindMapController;

import java.awt.event.ActionEvent;
import java.sql.SQLException;

import javax.swing.JOptionPane;

/**
 * Adds a project to the database.
 */

public class AddProjectAction extends AbstractDatabaseAction {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Construct the action with the controller as parent
	 */
    public AddProjectAction(MindMapController controller) {
    	
        super(controller.getText("addProject"));
        this.controller = controller;
        if (this.dbr == null) {
			this.dbr = new DataBaseReader(controller);
		}
        this.checkForLoadedMaps = false;
    }
    
    /* (non-Javadoc)
	 * @see melmeren.database.action.AbstractDatabaseAction#doActionPerformed(java.awt.event.ActionEvent)
	 */
	public void doActionPerformed(ActionEvent ae) {
		  boolean done = false;
		  while(!done) {
		  AddProjectActionPanel auap = new AddProjectActionPanel(controller.getFrame(),dbr,controller);
		  auap.setVisible(true);
		  if (auap.wasCancelled()) {
			  done = true;
		  } else {
			  // The project is attached to the client in DataBaseReader.clientId, which also
			  // appears in the transaction comment.
			  Project aProject = new Project(DataBaseReader.clientId,auap.getProjectName(),auap.getContactName(), auap.getContactPhone(), auap.getContactEmail(),auap.getFlags());
			  ArchiveConnection c = null;
			  User user = auap.getProjectAdmin();
			  String msg = "failed! Contact support.";
			  try {
				  c = dbr.beginTransaction(null,null,DataBaseReader.enteredUserId);
				  aProject.persist(c);
				  Project.addUserToProject(user.getUserId(), aProject.getProjectId(), DataBaseReader.clientId);
				  String theMsg = "Added project " + aProject.getProjectName() + " for clientId = " + DataBaseReader.clientId;
				  dbr.endTransaction(c, "ADMIN_OPERATION", theMsg, null, null, null, theMsg);
				  msg = "was successful.";
				  // done is set only after endTransaction returns, so an exception at any earlier
				  // step leaves it false, and the finally block rolls back and the loop repeats.
				  done = true;
			  } catch (SQLException sex) {
				  sex.printStackTrace();
				  if (sex.getMessage().toLowerCase().contains("duplicate")) {
					  msg = "failed as the requested project name already exists!\nPlease choose another.";
				  }
			  } catch (Exception ex) {
				  ex.printStackTrace();
				  this.LOGGER.severe("AddProjectAction failed with exception "
						  + ex + " trying to add " + aProject);
			  } finally {
				  if (!done) {
					  try {
						  dbr.rollBack(c);
					  } catch (Exception rEx) {
						  rEx.printStackTrace();
					  }
				  }
				  if (c != null) {
					  c.close("AddProjectAction.doActionPerformed");
				  }
				  JOptionPane.showMessageDialog(null,("The Add Project operation " +msg),"Status",done ? JOptionPane.INFORMATION_MESSAGE : JOptionPane.ERROR_MESSAGE);
			  }
		  }
	}
	}
}
