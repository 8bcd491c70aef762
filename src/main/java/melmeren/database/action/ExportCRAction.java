/*
 * Writes every change request with an id above LOCAL_CR_MIN and no exported date to a CSV file the
 * user picks. Inside one transaction it stamps each written record with the export time. The
 * connection opened first loads the list and supplies the timestamp, and is then handed to
 * beginTransaction. On failure the transaction is rolled back and the partly written file removed.
 * main stores a sample change request and then runs the export without a controller.
 */
package melmeren.database.action;

import melmeren.database.ArchiveConnection;
import melmeren.database.ChangeRequest;
import melmeren.database.DataBaseReader;
import melmeren.database.DataBaseTransactionException;
import melmeren.modes.mindmapmode.MindMapController;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class ExportCRAction extends AbstractDatabaseAction {
    private static final long serialVersionUID = 1L;

    /**
     * No reader is created here; doActionPerformed builds its own local one.
     */
    public ExportCRAction(MindMapController controller) {
        super("exportCRAction");
        this.controller=controller;
    }

    /**
     * Execute the "Export Changerequests" menu option.
     *
     * @param ae - ActionEvent.
     */
    public void doActionPerformed(ActionEvent ae) {
    	List<ChangeRequest> list = new ArrayList<ChangeRequest>();
		List<ChangeRequest> unExportedCrs = new ArrayList<ChangeRequest>();

    	ArchiveConnection c1 = null;
    	try {
    		c1 = ArchiveConnection.getConnection("ExportCRAction.doActionPerformed");
    		// Only locally created requests qualify, selected by id above LOCAL_CR_MIN.
    		String whereClause = " WHERE id > " + ChangeRequest.LOCAL_CR_MIN;
    		list = ChangeRequest.getList(c1, whereClause, DataBaseReader.getProjectId());
    	} catch (Exception e) {
    		e.printStackTrace();
    	}

		// Collect the non-exported CRs
		for (int i=0; i<list.size(); i++) {
			ChangeRequest cr = list.get(i);
			// A null exported date marks a request that has not been exported yet.
			if (cr.getExportedDate() == null) {
				unExportedCrs.add(cr);
			}
		}

		if (unExportedCrs.size() == 0) {
			JOptionPane.showMessageDialog(null, "There are no unexported Change Requests!",
					"INFORMATION", JOptionPane.INFORMATION_MESSAGE);
			// The connection is closed here because the early return skips the closes further
			// down.
			if (c1 != null) {
				c1.close("ExportCRAction.doActionPerformed");
			}
			return;
		}

		// Create .csv file
		DataBaseReader dbr = new DataBaseReader(this.controller);
		c1.setStartTransactionTime();
		// One timestamp serves both the default file name and every record's exported date, so a
		// file and the records it holds share it.
		String currentDateStr = c1.getCurrentTime();
		String fileName = "ExportCR_" + currentDateStr + ".csv";
        
		JFileChooser chooser = new JFileChooser();
        chooser.setSelectedFile(new File(fileName));

        int returnVal = chooser.showSaveDialog(null);
        // Any other chooser result, such as cancel, falls to the else branch, which only closes
        // the connection.
        if(returnVal == JFileChooser.APPROVE_OPTION){
			File saveFile = chooser.getSelectedFile();
			FileWriter writer = null;
        	try {

	    		// The beginTransaction call below reassigns c1 to the connection it returns; the rollback
	    		// and the close in finally use that one.
	    		writer = new FileWriter(saveFile);

	    		// Write header line
	    		writer.write(ChangeRequest.csvHeader());

	    		//  Start transaction
	    		c1 = dbr.beginTransaction(c1, "", DataBaseReader.enteredUserId);

	    		// Write all lines
				for (int i=0; i<unExportedCrs.size(); i++) {
					ChangeRequest cr = unExportedCrs.get(i);
		        	// The CSV line is produced before setExportedDate, so it reflects the record
		        	// as it was before this export marked it.
		        	writer.write(cr.toCsv());
		    		cr.setExportedDate(currentDateStr);
		    		cr.update(c1);
				}

	    		// Close file
				writer.close();

	    		// End transaction
	    		dbr.endTransaction(c1, "ADMIN_OPERATION",
	    			"Exported CRs", "", "", "", "Exported Crs");

	    		JOptionPane.showMessageDialog(null,
		    		"Export operation successful.\n" +
					unExportedCrs.size()+" records written to "+saveFile.getName());
	    		// The return still runs the finally block, which closes the connection.
	    		return;

			} catch (Exception e) {
				// The rollback undoes the exported dates set so far, so a failed run leaves no
				// record marked.
				try {
					dbr.rollBack(c1);
				} catch (DataBaseTransactionException e1) {
					e1.printStackTrace();
				}
				// Only a file that was opened for writing is closed and then deleted.
				if (writer != null) {
					try {
						writer.close();
					} catch (IOException e2) {
						e2.printStackTrace();
					}
					saveFile.delete();
				}
				e.printStackTrace();
				JOptionPane.showMessageDialog(null,
					"Export operation failed.\n" + e.getMessage(),
					"ERROR", JOptionPane.ERROR_MESSAGE);
			} finally {
	    		// Closes whichever connection c1 now refers to, on both success and failure.
	    		c1.close("ExportCRAction.doActionPerformed");
			}
        } else {
        	c1.close("ExportCRAction.doActionPerformed");
        }
    }

    /*
     *  For Testing!
     * @param args
     */
    public static void main(String [] args) {
    	try {
    	ArchiveConnection c = ArchiveConnection.getConnection("ExportCRAction.main");
    	// The sample request uses the next CR number and the placeholder id -1.
    	int crNumber = DataBaseReader.getNextCR();
    	int projectId = 1;
    	ChangeRequest cr = new ChangeRequest(-1, crNumber,
    	"review status", "term location", "2012-06-22 17:53:22", "", "",
    	"application", "v1.1", "clinical use", "comments", "contentType",
    	"2012-06-22 17:53:22", "definition", "dissapproved rationale", "log message",
    	"priority", "reason", "reference URL", "term", "lead person",
    	"term", "path", "", "", projectId);
    	cr.persist(c);
    	c.close("ExportCRAction.main");
    	} catch (Exception ex) {
    		ex.printStackTrace();
    	}

      ExportCRAction ea = new ExportCRAction(null);
      ea.doActionPerformed(null);
      System.out.println("All Done!");
      // System.exit is needed because the Swing dialogs start AWT threads that would otherwise
      // keep the JVM running.
      System.exit(0);
    }
}

// End ExportCRAction.java
