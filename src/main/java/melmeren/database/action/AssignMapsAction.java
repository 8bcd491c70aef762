/*
 * Runs an admin dialog that assigns a client's concept maps to a project or returns them to
 * unassigned (project id -1). doActionPerformed fills a project combo box and a TwoColumnPanel
 * with unassigned maps on the left and the selected project's maps on the right, and passes itself
 * as the panel's UpdateHandler. The inner listener reloads both columns when the combo selection
 * changes and remembers the project. update prefers that remembered project over selectedProject
 * and writes the new assignments through ConceptMap.
 */
package melmeren.database.action;

import melmeren.database.ConceptMap;
import melmeren.database.DataBaseReader;
import melmeren.database.Project;
import melmeren.database.action.panel.TwoColumnPanel;
import melmeren.modes.mindmapmode.MindMapController;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class AssignMapsAction extends AbstractDatabaseAction implements UpdateHandler {

    private TwoColumnPanel tcp;
    
    public class UpdateProjectMapActionListener implements ActionListener {
        
        private TwoColumnPanel p;
        /**
         * Null until the combo box fires its first event, so update falls back to selectedProject
         * until then.
         */
        private Object project = null;

        public UpdateProjectMapActionListener(TwoColumnPanel tcp) {
            p=tcp;
        }
        
        public void actionPerformed(ActionEvent e) {
            project = ((JComboBox) e.getSource()).getSelectedItem();
            List rightColData = ConceptMap.getMapsForProject(((Project)project).getProjectId());
            // The left column is reloaded from the unassigned maps, so moves not yet saved for the
            // previous project are dropped on switching.
            List unassigned = ConceptMap.getMapsForProject(-1);
            p.updateLeftColumnData(unassigned);
            p.updateRightColumnData(rightColData);
        }
        
        public Project getSelectedProject() {
            return (Project) project;
        }
        
    }

    
    /**
     * One header per panel column: the left list, the navigation buttons in the middle, then the
     * right list.
     */
    protected static String[][] headers = {{"Client Maps"}, {"Navigation"}, {"Project Maps"}};
    /**
     * Column widths in the same left, middle, right order as headers.
     */
    private static final int[] defaultWidths = {200,100,200};
    private static final String defaultNoRightColMsg = "You must have something in the right column to update!";

    
    /**
     * Created in doActionPerformed after the panel; update reads it, so update must not run before
     * that assignment.
     */
    UpdateProjectMapActionListener apual;
    Project selectedProject;
    private static final long serialVersionUID = 1L;

    /**
     * Create the assign maps action
     * @param controller
     */
    public AssignMapsAction(MindMapController controller) {
        super("Assign Maps"); // name that appears in the menu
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
        Object[] projectNames = new Object[list.size()];
        projectNames = list.toArray(projectNames);
        JComboBox projectCombo = new JComboBox(projectNames);
        // Left unselected when the client has no projects.
        if (projectNames.length > 0) projectCombo.setSelectedIndex(0);
        selectedProject = (Project)projectCombo.getSelectedItem();
        selectorPanel.add(projectCombo);
        List leftRowData = ConceptMap.getMapsForProject(-1);
        // With no project selected, the right column starts empty instead of querying a project
        // id.
        List rightRowData = selectedProject == null ? new ArrayList() : ConceptMap.getMapsForProject(selectedProject.getProjectId());
        this.tcp = new TwoColumnPanel(new Frame(), "Assign Users", 
                headers, defaultWidths, leftRowData, rightRowData,
                defaultNoRightColMsg, false, selectorPanel, this, false);
        apual = new UpdateProjectMapActionListener(tcp);
        projectCombo.addActionListener(apual);
        tcp.setVisible(true);
        // Only the column sizes are printed here; the database writes are in update.
        if ( tcp.wasCancelled() ) {
            System.out.println("Panel was cancelled");
        } else {
            List rtColItems = tcp.getRightColumnItems();
            List leftColItems = tcp.getLeftColumnItems();
            System.out.println("left: "+leftColItems.size()+", right: "+rtColItems.size());
        }
    } // end do action peformed
    
    /**
     * Assigns every map in the right column to the chosen project, then sets to -1 only those
     * left-column maps still carrying that project's id. For project 7: right-column map A becomes
     * 7, left-column map B with id 7 becomes -1, and left-column map C with -1 is untouched. The
     * changed flags are only printed, and the result is false on every path.
     */
    public boolean update(boolean leftColumnChanged, List leftColumnItems, 
            boolean rightColumnChanged, List rightColumnItems) {
        System.out.println("leftColumnChanged: "+leftColumnChanged+", rightColumnChanged: "+rightColumnChanged);
        Project oldProject = selectedProject;
        Project newProject = oldProject;
        if (apual.getSelectedProject()!=null) newProject = apual.getSelectedProject();
        selectedProject = newProject;
        // With no project at all (a client without projects), nothing is written.
        if (newProject == null) return false;
        // assign the maps in the right column to newProject.getProjectId()
        System.out.println("Update selected maps in rtCol to project_id = "+newProject.getProjectId());
        for (int i=0;i<rightColumnItems.size();i++) {
            ConceptMap map = (ConceptMap)rightColumnItems.get(i);
            System.out.println("Update projectId for "+map);
        }
        ConceptMap.updateProjectIdsForMaps(rightColumnItems, newProject.getProjectId());
        System.out.println("Update maps in leftCol that were assigned to projectId = "+newProject.getProjectId()+" to -1 (unassigned)");
        List updateItems = new ArrayList();
        for (int i=0;i<leftColumnItems.size();i++) {
            ConceptMap map = (ConceptMap)leftColumnItems.get(i);
            if (map.getProjectId()==newProject.getProjectId()) {
                System.out.println("Change projectId to -1 (unassigned) for "+map);
                updateItems.add(map);
            }
        }
        ConceptMap.updateProjectIdsForMaps(updateItems, -1);
        return false;
    }
    
    private List removeMapsNotInCurrentProject(List leftRowData,List rightRowData) {
        List remainingClientMaps = new ArrayList();
        List<Integer> allProjectMapIds = new ArrayList<Integer>();
        for (int i=0;i<rightRowData.size();i++) {
            ConceptMap map = (ConceptMap) rightRowData.get(i);
            allProjectMapIds.add(map.getMapId());
        }
        for (int i=0;i<leftRowData.size();i++) {
            ConceptMap map = (ConceptMap) leftRowData.get(i);
            if (!allProjectMapIds.contains(map.getMapId())) {
                remainingClientMaps.add(map);
            }
        }
        return remainingClientMaps;
    }

    
}
