/*
 * Lets the user pick a stored map from a panel, then deletes it with its node, branch and version
 * records after a confirmation. doActionPerformed handles the dialogs and afterwards closes the
 * current map controller. The public removeMap overloads do the confirmation and the SQL deletes,
 * and can be called directly with a map name and id.
 */
package melmeren.database.action;

import melmeren.database.ArchiveConnection;
import melmeren.database.ConceptMap;
import melmeren.database.DataBaseReader;
import melmeren.database.Message;
import melmeren.database.action.panel.RemoveMapPanel;
import melmeren.modes.mindmapmode.MindMapController;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

/**
 * Removes a selected map and all its history from the database.
 *
 */
public class RemoveMapAction extends AbstractDatabaseAction implements ActionListener {
	public RemoveMapAction(MindMapController controller) {
		super(controller.getText("removeMap"));
		this.controller = controller;
		if(dbr == null) {
			dbr = new DataBaseReader(controller);
		}
	}
	@Override
	public void doActionPerformed(ActionEvent arg0) {
		// Declared outside the try so the error dialog can name it; it is still null if the
		// failure happens before a map is chosen.
		ConceptMap map = null;
		try {
			  ConceptMap[] maps = getMaps();
			  if (maps == null || maps.length == 0) {
				  JOptionPane.showMessageDialog(null,"The database contains no maps!");
				  return;
			  }
			  RemoveMapPanel rmp = new RemoveMapPanel(controller.getFrame(),maps,dbr);
			  rmp.setVisible(true);
			  if(rmp.wasCancelled()) {
				  return;
			  }
			  map = rmp.getMap();
			  // removeMap returns false when the user declines, and then neither the database nor
			  // the open map is touched.
			  if (!removeMap(map)) {
				  return;
			  }
			  // The map is already deleted at this point, so a failure while closing it is only
			  // logged as a warning.
			  try {
				  if(controller.getMode() != null) {
					  if(controller.getMode().getController() != null) {
						  controller.getMode().getController().close(true);
					  }
				  }
			  } catch (Exception e) {
				  Logger.getLogger(getClass().getName()).warning("An exception occurred closing the map we are removing.");
			  }
		} catch (Exception ex) {
				LOGGER.severe("Exception trying to remove Map: "+ex);
				ex.printStackTrace();
				JOptionPane.showMessageDialog(null,"The map "+map+" was not removed because of: "+ex);
		}
	}

	public boolean removeMap(ConceptMap cm) throws Exception, SQLException {
		return removeMap(cm.getMapName(),cm.getMapId());
	}
	
	public boolean removeMap(String mapName,int mapId) throws Exception, SQLException {
		// The message shows DataBaseReader.url so the user can see which database will lose the
		// map.
		int val = JOptionPane.showConfirmDialog(null, "This will delete the map " + mapName + " and all its history from:\n"+DataBaseReader.url+"\nThis action cannot be undone!\nAre you really sure?");
		// No, Cancel or closing the dialog all abort with nothing deleted.
		if (val != JOptionPane.YES_OPTION) {
			return false;
		}

		//delete from versionControl by mapId
		//delete from nodes by mapId
		//delete from branchData by mapId
		//delete from maps by mapId
		
		ArchiveConnection c = ArchiveConnection.getConnection("removeMap");
		c.setStartTransactionTime();
		// Each DELETE is keyed by mapId through a bound parameter; an SQLException from any
		// statement stops the sequence and propagates to the caller.
		String sql = "DELETE from versionControl WHERE mapId = ?";
		PreparedStatement ps = c.prepareStatement(sql);
		ps.setInt(1, mapId);
		ps.executeUpdate();
		sql = "DELETE from nodes WHERE mapId = ?";
		ps = c.prepareStatement(sql);
		ps.setInt(1, mapId);
		ps.executeUpdate();
		sql = "DELETE from branchData WHERE mapId = ?";
		ps = c.prepareStatement(sql);
		ps.setInt(1, mapId);
		ps.executeUpdate();
		
		// This runs after the versionControl DELETE, so whatever it records there is not removed
		// by that statement, and it runs before the maps row is deleted.
		dbr.updateVersionControl(c, mapName,"Map '"+mapName+"' mapId '"+mapId+"' was removed from the database","","","",0,null);

		sql = "DELETE from maps where mapId = ?";
		ps = c.prepareStatement(sql);
		ps.setInt(1, mapId);
		ps.executeUpdate();
		
		c.close("removeMap");//clean up connection
		// The success dialog, the log line and the posted message are reached only after all four
		// deletes have returned.
		JOptionPane.showMessageDialog(null,"The map "+mapName+" was successfully removed!");
		LOGGER.info("Map "+mapName+" with id = "+mapId+" was successfully removed from the archives.");
		Message.post("INFO","Map "+mapName+" with id = "+mapId+" removed from archive");
		return true;
	}
}
