package melmeren.database.action.panel;

/**
 * What the compare action reads from a compare dialog: the archived version chosen to compare
 * against (date, version, release, branch and vendor) and the cancel state.
 */
public interface ComparePanelInterface {

   void setVisible(boolean b);

   boolean wasCancelled();

   String getArchiveDate();

   String getSelectedArchiveVersion();

   String getSelectedArchiveRelease();

   int getArchiveBranchId();

   int getArchiveVendorId();
}
