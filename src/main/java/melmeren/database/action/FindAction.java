package melmeren.database.action;

import melmeren.database.DataBaseReader;
import melmeren.database.action.panel.FindPanel;
import melmeren.modes.mindmapmode.MindMapController;

import java.awt.event.ActionEvent;

public class FindAction extends AbstractDatabaseAction {

	private static final long serialVersionUID = 1L;

    /**
     * Constructor for the FindAction class
     *
     * @param controller -Pointer to a MindMapController object
     */
    public FindAction(MindMapController controller) {
        // The controller must be non-null, since the label comes from its text lookup.
        super(controller.getText("find"));
        this.controller = controller;
        if(dbr==null) dbr = new DataBaseReader(controller);
    }

    /**
     * Displays the find panel
     *
     * @param e -ActionEvent
     */
    public void doActionPerformed(ActionEvent e) {
    	FindPanel fp = new FindPanel(this.controller.getFrame(),
        		this.controller, this.dbr);
    	// Non-modal and not on top, so the map stays usable while searching.
    	fp.setModal(false);
		fp.setAlwaysOnTop(false);
		fp.setVisible(true);
    }
}
