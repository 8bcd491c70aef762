/*
 * Runs an admin dialog that sets which of a client's users belong to a chosen project.
 * doActionPerformed fills a project combo box and a TwoColumnPanel with the client's users on the
 * left and the first project's users on the right, and passes itself as the panel's UpdateHandler.
 * The inner listener returns all users to the left column and loads the new project's users when
 * the selection changes, remembering the project. update then replaces the project's user links
 * with the right column's contents.
 */
package melmeren.database.action;

import melmeren.database.DataBaseReader;
import melmeren.database.Project;
import melmeren.database.User;
import melmeren.database.action.panel.TwoColumnPanel;
import melmeren.modes.mindmapmode.MindMapController;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class AssignUsersAction extends AbstractDatabaseAction implements UpdateHandler{
    
    private TwoColumnPanel tcp;
    
    public class UpdateProjectUserActionListener implements ActionListener {
        
        private TwoColumnPanel p;
        /**
         * Null until the first combo event, so update falls back to selectedProject until then.
         */
        private Object project = null;

        public UpdateProjectUserActionListener(TwoColumnPanel tcp) {
            p=tcp;
        }
        
        public void actionPerformed(ActionEvent e) {
            // need to update both columns
            // left list - move everything back to the available column
            // right list - move everything this is assigned to selected project
            project = ((JComboBox) e.getSource()).getSelectedItem();
            List rightColData = User.getUsersForProject(((Project)project).getProjectId());
            // Everything is moved back to the available column before the new project's users are
            // loaded, so no user from the previous project stays on the right.
            p.moveAllToAvailable();
            p.updateRightColumnData(rightColData);
        }
        
        public Project getSelectedProject() {
            return (Project) project;
        }
        
    }
    
    protected static String[][] headers = {{"Client Users"},{"Navigation"},{"Project Users"}} ;
    private static final int[] defaultWidths = {200,100,200};
    private static final String defaultNoRightColMsg = "You must have something in the right column to update!";
    
    /**
     * Set in doActionPerformed after the panel is built; update reads it, so update must not run
     * before that.
     */
    UpdateProjectUserActionListener apual;
    Project selectedProject;

    private static final long serialVersionUID = 1L;
    /**
     * Create the assign users action
     * @param controller
     */
    public AssignUsersAction(MindMapController controller) {
        super("Assign Users"); // name that appears in the menu
        this.controller = controller;
    }
    
    /**
     * Execute the action
     */
    public void doActionPerformed(ActionEvent ae) {
        JPanel selectorPanel = new JPanel();
        selectorPanel.setLayout(new BoxLayout(selectorPanel,BoxLayout.X_AXIS));
        selectorPanel.add(new JLabel("Selected Project: "));
        List list = Project.getProjects(DataBaseReader.clientId);
        // With no projects there is nothing to assign to, so no dialog is shown and
        // selectedProject is never null once the panel exists.
        if (list.isEmpty()) return;
        Object[] projectNames = new Object[list.size()];
        projectNames = list.toArray(projectNames);
        JComboBox projectCombo = new JComboBox(projectNames);
        projectCombo.setSelectedIndex(0);
        selectedProject = (Project)projectCombo.getSelectedItem();
        selectorPanel.add(projectCombo);
        List leftRowData = User.getUsersForClient(DataBaseReader.clientId);
        List rightRowData = User.getUsersForProject(selectedProject.getProjectId());
        this.tcp = new TwoColumnPanel(new Frame(), "Assign Users", 
                headers, defaultWidths, leftRowData, rightRowData,
                defaultNoRightColMsg, false, selectorPanel, this, true);
        apual = new UpdateProjectUserActionListener(tcp);
        projectCombo.addActionListener(apual);
        tcp.setVisible(true);
        if ( tcp.wasCancelled() ) {
            System.out.println("Panel was cancelled");
        } else {
            System.out.println("Data is to be committed!");
            List rtColItems = tcp.getRightColumnItems();
            List leftColItems = tcp.getLeftColumnItems();
            System.out.println("left: "+leftColItems.size()+", right: "+rtColItems.size());
        }
    }
    

    /**
     * Replaces the project's user set, not a diff: if project 3 linked users a and b and the right
     * column now holds b and c, clear removes both links and then b and c are added, leaving b and
     * c. The result is false on every path.
     */
    public boolean update(boolean leftColumnChanged, List leftColumnItems, boolean rightColumnChanged, List rightColumnItems) {
        System.out.println("leftColumnChanged: "+leftColumnChanged+", rightColumnChanged: "+rightColumnChanged);
        
        Project oldProject = selectedProject;
        Project newProject = oldProject;
        if (apual.getSelectedProject()!=null) newProject = apual.getSelectedProject();
        selectedProject = newProject;
        // always remove links with newProject.getProjectId() and add the selected
        // users to the right column with this selected project id
        System.out.println("Remove links with project_id = "+newProject.getProjectId());
        Project.clear(newProject.getProjectId());
        System.out.println("Add following likes with project_id = "+newProject.getProjectId());
        for (int i=0;i<rightColumnItems.size();i++) {
            User aUser = (User)rightColumnItems.get(i);
            System.out.println("user_id: "+aUser.getId()+", for userid = "+aUser.getUserId());
            // The link uses getUserId, not getId; both are printed above for comparison.
            Project.addUserToProject(aUser.getUserId(), newProject.getProjectId(), 
                    DataBaseReader.clientId);
        }
        return false;
    }
}
