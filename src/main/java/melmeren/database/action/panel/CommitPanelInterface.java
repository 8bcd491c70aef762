/*
 * Declares what commit code uses from a commit dialog: showing and disposing it, whether it was
 * cancelled, the entered map name, area, abbreviation, comment, change request number and ID flag,
 * and two event handlers.
 */
package melmeren.database.action.panel;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;

public interface CommitPanelInterface {

   void setVisible(boolean b);

   boolean wasCancelled();

   String getComment();

   boolean isOlderThanCurrentMap();

   String getMapName();

   String getMapArea();

   String getMapAbbrev();

   String getChangeRequestNumber();

   int getVendorId();

   String getNewBranchTag();

   boolean isCommittingToNewBranch();

   void dispose();

   void handleActionPerformed(ActionEvent e);

   void handlePropertyChange(PropertyChangeEvent e);

   boolean mapHasIds();
}
