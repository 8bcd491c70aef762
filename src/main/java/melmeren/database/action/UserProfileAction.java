/*
 * Shows a user-profile dialog and, unless it is cancelled, copies the chosen language, role and
 * project id into DataBaseReader's static settings. The language is also written to the user
 * preferences, which are then saved, and set as a frame property.
 */
package melmeren.database.action;

import melmeren.database.DataBaseReader;
import melmeren.database.action.panel.UserProfileActionPanel;
import melmeren.modes.mindmapmode.MindMapController;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class UserProfileAction extends AbstractDatabaseAction implements ActionListener {

    public UserProfileAction(MindMapController modeController) {
        super("profile");
        this.controller = modeController;
        this.checkForLoadedMaps = false;
    }

    @Override
    protected void doActionPerformed(ActionEvent e) {
        UserProfileActionPanel panel = new UserProfileActionPanel(controller.getFrame());
        panel.setVisible(true);
        if (panel.wasCancelled()) {
            return;
        }

        /*
         * Apply the chosen language, role and project
         */
        DataBaseReader.language = panel.getLanguage();
        DataBaseReader.userPreferences.setProperty("language", DataBaseReader.language);
        DataBaseReader.enteredUserRole = panel.getRole();
        // Only the language has been put into userPreferences before saving; the role and project
        // id are kept in DataBaseReader's static fields only.
        DataBaseReader.saveDatabaseProperties(DataBaseReader.userPreferences);
        controller.getFrame().setProperty("language", DataBaseReader.language);
        DataBaseReader.setProjectId(panel.getProjectId());
        System.out.println("User changes made!");
        System.out.println("Language is set to " + DataBaseReader.language);
        System.out.println("Project is set to " + DataBaseReader.getProjectId());

    }

}
