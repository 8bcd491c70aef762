package melmeren.database.action;

import melmeren.database.DataBaseReader;
import melmeren.database.action.panel.HistoryPanel;
import melmeren.modes.mindmapmode.MindMapController;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

public class HistoryAction extends AbstractDatabaseAction {

	private static final long serialVersionUID = 1L;
	/**
     * Current pointer to a HistoryPanel
     */
    HistoryPanel hp = null;

    /**
     * Constructor for the HistoryAction class
     *
     * @param controller -Pointer to a MindMapController object
     */
    public HistoryAction(MindMapController controller) {
        // The controller must be non-null here, since the label comes from its text lookup. The
        // later null check covers only a controller cleared afterwards.
        super(controller.getText("history"));
        this.controller = controller;
        if(dbr==null) dbr = new DataBaseReader(controller);
    }

    /**
     * Displays the history panel
     *
     * @param e -ActionEvent
     */
    public void doActionPerformed(ActionEvent e) {
        if(controller==null) {
            JOptionPane.showMessageDialog(null,"No controller available!");
            return;
        }
    	hp = new HistoryPanel(this.controller.getFrame(), getMaps(),
        		this.dbr, this.controller);
		// Non-modal, so the map stays usable while the history is open.
		hp.setModal(false);
		hp.setVisible(true);
    }
}
