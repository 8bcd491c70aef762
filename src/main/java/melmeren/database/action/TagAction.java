/*
 * Tags the open, already committed map with a version or release label. doActionPerformed checks
 * that the map exists, gathers the user's choices from a TagPanel, opens a connection and calls
 * createTag. Inside one transaction, createTag advances one of four next-number counters, commits
 * with a tag message, refreshes the unapproved-change count and checks the map out again. On any
 * failure createTag rolls back and returns false; the caller then shows a failure dialog and
 * closes the connection it opened.
 */
package melmeren.database.action;

import melmeren.database.ArchiveConnection;
import melmeren.database.ConceptMap;
import melmeren.database.DataBaseReader;
import melmeren.database.DataBaseTransactionException;
import melmeren.database.MapTag;
import melmeren.database.Tag;
import melmeren.database.View;
import melmeren.database.action.panel.TagPanel;
import melmeren.modes.MindMap;
import melmeren.modes.mindmapmode.MindMapController;

import java.awt.event.ActionEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class TagAction extends AbstractDatabaseAction {

    private static final long serialVersionUID = 1L;

    public TagAction(MindMapController controller) {
        super("tag");
        this.controller = controller;
        if (dbr == null) {
            dbr = new DataBaseReader(controller);
        }
    }

    public boolean createTag(
            String mapName,
            boolean selectedVersion,
            boolean majorVersionUpdated,
            boolean majorReleaseUpdated,
            String versionStr,
            String releaseStr,
            String comment,
            ArchiveConnection c1,
            String tagMsg) {
        ArchiveConnection c = null;

        try {
            c = dbr.beginTransaction(c1, mapName, DataBaseReader.enteredUserId);

            // The counter is chosen from two flags: a version tag bumps the major or minor version
            // counter, otherwise the major or minor release counter is bumped. For example,
            // selectedVersion false and majorReleaseUpdated true selects "nextMajorReleaseId".
            if (selectedVersion) {
                if (majorVersionUpdated) {
                    ConceptMap.updateNextValueForMap(c, mapName, "nextMajorVersionId", DataBaseReader.getProjectId());
                } else {
                    ConceptMap.updateNextValueForMap(c, mapName, "nextMinorVersionId", DataBaseReader.getProjectId());
                }
            } else {
                if (majorReleaseUpdated) {
                    ConceptMap.updateNextValueForMap(c, mapName, "nextMajorReleaseId", DataBaseReader.getProjectId());
                } else {
                    ConceptMap.updateNextValueForMap(c, mapName, "nextMinorReleaseId", DataBaseReader.getProjectId());
                }
            }

            // Build the tag message and commit the tag.
            if (versionStr != null && versionStr.length() > 0) {
                // Example: with version "1.2" and release "3", the message gains " Version: 1.2",
                // then ", " because it now contains "Version:", then " Release: 3".
                tagMsg += " Version: " + versionStr;
            }
            if (releaseStr != null && releaseStr.length() > 0) {
                if (tagMsg.contains("Version:")) {
                    tagMsg += ", ";
                }
                tagMsg += " Release: " + releaseStr;
            }
            controller.getFrame().out("Tagging " + tagMsg);
            String sourceDateStr = "";
            int vendorId = 0;
            // In test mode the source date stays empty and the vendor id stays 0.
            if (!DataBaseReader.testing && controller != null) {
                sourceDateStr = controller.getMap().getRootNode().getAttribute("dateStr");
                vendorId = controller.getMap().getVendorId();
            }
            dbr.endTransaction(c, mapName, comment, "", versionStr, releaseStr, tagMsg, vendorId, sourceDateStr, 0, 0);

            // The branch used for the count and the checkout is the head id recorded for this
            // map's id.
            int branchId = MapTag.getHeadIdFor(controller.getMap().getMapId());

            // Refresh the unapproved change count.
            int unapproved = getUnapprovedNodeCount(c, mapName, vendorId, branchId);
            // The refreshed count is stored with the connection's current time as its change date.
            String changeDate = c.getCurrentTime();
            Tag.updateUnapprovedCount(changeDate, unapproved);

            MindMap map = controller.getController().getMap();
            super.doCheckout(map, map.getViewName(), View.getViewId(map.getViewName(), map.getMapId(), branchId, vendorId), map.getMapId());
            System.out.println("Tagging completed successfully?");
        } catch (Exception ex) {
            // Both a successful rollback and a failed one return false; the rollback failure is
            // only logged.
            try {
                ex.printStackTrace();
                dbr.rollBack(c);
                return false;
            } catch (DataBaseTransactionException ex1) {
                Logger.getLogger(TagPanel.class.getName()).log(Level.SEVERE, null, ex1);
                return false;
            }
        } finally {
            if (c != null) {
                c.close("TagAction.createTag");
            }
        }
        return true;
    }

    @Override
    public void doActionPerformed(ActionEvent e) {
        if (controller == null || controller.getMap() == null) {
            JOptionPane.showMessageDialog(null, "No map available!");
            return;
        }
        if (!mapExists()) {
            JOptionPane.showMessageDialog((JFrame) controller.getFrame(),
                    "Map " + controller.getMap().getMapName() + " has not been committed.  Cannot tag.");
            return;
        }

        TagPanel tp = new TagPanel(controller.getFrame(), controller.getMap().getMapName(), dbr, DataBaseReader.enteredUserId);
        tp.setVisible(true);
        if (tp.wasCancelled()) {
            return;
        }
        System.out.println("Tag the sucker!");
        String versionStr = null;
        String releaseStr = null;
        // Version and release strings stay null unless chosen, so createTag leaves them out of the
        // message.
        if (tp.selectedVersion()) {
            versionStr = tp.getVersionString();
        }
        if (tp.selectedRelease()) {
            releaseStr = tp.getReleaseString();
        }
        System.out.println("Comment: " + tp.getComment());
        // This connection is passed to createTag as c1 and closed after tagging, whether or not
        // tagging succeeded.
        ArchiveConnection c = ArchiveConnection.getConnection("tagAction");

        String tagMsg = controller.getMap().getMapName() + " successfully tagged as\n";
        boolean tagged = createTag(controller.getMap().getMapName(),
                tp.selectedVersion(),
                tp.majorVersionNumberUpdated(),
                tp.majorReleaseNumberUpdated(),
                versionStr,
                releaseStr,
                tp.getComment(),
                c,
                tagMsg);
        if (!tagged) {
            JOptionPane.showMessageDialog((JFrame) controller.getFrame(),
                    "Tagging of map " + controller.getMap().getMapName() + " failed.");
        }
        c.close("tagAction");
    }

}
