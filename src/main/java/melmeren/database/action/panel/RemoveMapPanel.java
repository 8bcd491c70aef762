/*
 * Shows a combo of the given maps and, when the user picks one, asks whether that map should be
 * removed from the archive. The pick runs through handleActionPerformed, which leaves the outcome
 * in the inherited exit and cancelled flags. Callers then read the chosen map through getMap.
 */
package melmeren.database.action.panel;

import melmeren.database.ArchiveConnection;
import melmeren.database.ConceptMap;
import melmeren.database.DataBaseReader;
import melmeren.main.MelmeRenMain;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeEvent;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class RemoveMapPanel extends ActionPanel {

	private final JComboBox mapCombo;
	
	public RemoveMapPanel(MelmeRenMain frame, ConceptMap[] maps,
			DataBaseReader dbr) {
		super(frame, "removeMap", true);
		
		// The combo lists the given array in its order. Its action events reach this panel with
		// "comboBoxChanged", the default JComboBox command.
		mapCombo = new JComboBox( maps );
		mapCombo.addActionListener(this);
		
		String selectPrompt = "Select a Map";
		Object[] contents = {selectPrompt, mapCombo};
		Object[] options = {btnString1, btnString2};
		
		setPreferredSize(new Dimension(600, 200));
			
		createGui(contents, options);
	}

	public ConceptMap getMap(){
		return (ConceptMap) mapCombo.getSelectedItem();
	}

	@Override
	protected void handleActionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		
		if(command.equals("comboBoxChanged")){
			if(e.getSource() == mapCombo){
				// selecting a map asks for confirmation before
				//  it is removed from the archive
				
				ConceptMap theMap = getMap();
				
				try {
					// The connection is taken here and released in finally under the same caller
					// tag.
					c = ArchiveConnection.getConnection("RemoveMapPanel.handleActionPerformed");
					int mapId = theMap.getMapId();
					// An id of -1 marks a map with no archive entry. The dialog then exits as
					// cancelled and no confirmation is asked.
					if(mapId == -1){
						JOptionPane.showMessageDialog((JFrame) this.controller.getFrame(), 
							"The map with name '" + 
							theMap +
							"' has no entry in the archive.\n");
						this.exit = true;
						this.cancelled = true;
						return;
					}
					
					int retVal = JOptionPane.showConfirmDialog(null, 
						"The map with name '" + theMap +
						"' will be completely removed from the archive.\n" + 
						"Are you sure?"); 
					// Only a Yes answer clears cancelled and sets exit. No, Cancel or closing the
					// prompt leave both flags as they were.
					if(retVal == JOptionPane.YES_OPTION){
						this.cancelled = false;
						this.exit = true;
					} 
				
				} catch (Exception ex) {
					LOGGER.severe("{actionPerformed} - Failure " + ex);
					ex.printStackTrace();
					JOptionPane.showMessageDialog(
							null, 
							"Action failed to delete map because: " + ex);
					// A failure marks the dialog cancelled but does not set exit.
					this.cancelled = true;
				} finally {
					c.close("RemoveMapPanel.handleActionPerformed");
				}
			}
		}	
	}

	@Override
	protected void handleCancelPropertyChange(PropertyChangeEvent e) {

	}

	@Override
	protected void handleComponentShown(ComponentEvent ce) {

	}

	@Override
	protected void handlePropertyChange(PropertyChangeEvent e) {

	}

	@Override
	protected boolean handleWasCancelled(boolean cancelled) {
		// The flag from the base class is passed back unchanged.
		return cancelled;
	}
	
}
