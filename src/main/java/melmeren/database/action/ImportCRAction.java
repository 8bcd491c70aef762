/*
 * Reads change requests from a CSV or XLS file the user picks, and leaves out ids already stored
 * and records the reader rejects. The rest are inserted in one transaction with a shared imported
 * date. doActionPerformed loads the existing ids and remembers the chosen path as a frame property
 * for the next chooser. It then calls processFile to pick a reader and parse, and insertCrs to
 * persist. The last reader is kept in a field so its duplicate count can be reported after
 * parsing.
 */
package melmeren.database.action;

import melmeren.database.ArchiveConnection;
import melmeren.database.ChangeRequest;
import melmeren.database.DataBaseReader;
import melmeren.database.action.reader.CsvCRReader;
import melmeren.database.action.reader.ExcelCRReader;
import melmeren.modes.mindmapmode.MindMapController;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

public class ImportCRAction extends AbstractDatabaseAction {
	private static final long serialVersionUID = 1L;

    /** The reader of the last file; it counts the records that already existed. */
    private CRReader reader;

    /**
     * Leaves controller null; processFile does not use it, but doActionPerformed reads the frame
     * through it.
     */
    public ImportCRAction() {
        super("Test");
    }


    public ImportCRAction(MindMapController controller) {
        super(controller.getText("importCRAction"));
        this.controller = controller;
    }
    

    /**
     * Execute the "import changerequests" menu option.
     *
     * @param ae - ActionEvent.
     */
    public void doActionPerformed(ActionEvent ae) {
    	List<String> existingCrs = new ArrayList<String>();
    	ArchiveConnection c = null;
    	try {
    		// Existing change request ids are loaded first and given to the reader. If loading
    		// fails, the import stops.
    		c = ArchiveConnection.getConnection("ImportCRAction.doActionPerformed");
    		existingCrs = ChangeRequest.getListOfCRs(c);
    	} catch (Exception e) {
    		e.printStackTrace();
    		JOptionPane.showMessageDialog(null, "Exception loading existing crs " + e);
    		return;
    	} finally {
    		if (c != null) {
    			// An error while closing is only printed, so it cannot stop an import whose id
    			// list already loaded.
    			try {
    				c.close("ImportCRAction.doActionPerformed");
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    		}
    	}
        String lastCrDataFile = this.controller.getFrame().getProperty("lastCrDataFile");
        // The chooser opens at the path picked last time.
        JFileChooser fileChooser = new JFileChooser(lastCrDataFile);
        // The filter is only one choosable option; processFile still decides by the file's
        // extension.
        FileNameExtensionFilter ft = new FileNameExtensionFilter("CR Import Files", "csv", "xls");
        fileChooser.addChoosableFileFilter(ft);
        int retVal = fileChooser.showOpenDialog((Frame) this.controller.getFrame());
        // No cancellation check necessary here as I use the return value below!
        if (retVal == JFileChooser.APPROVE_OPTION) {
            File aFile = fileChooser.getSelectedFile();
            // The path is saved before parsing, so it is remembered even when the import fails.
            this.controller.getFrame().setProperty("lastCrDataFile", aFile.getAbsolutePath());
            List<String> rejected = new ArrayList<String>();
            try {
               	List<ChangeRequest> newCRs = processFile(aFile, existingCrs, rejected);
               	// reader is the one processFile just set, so the count belongs to this file.
               	int duplicates = reader.duplicates;
               	// Only records that pass go to insertCrs. With 10 records, 2 rejected and 3
               	// already stored, 5 are inserted, and the message reports 2 and 3.
               	if(newCRs.size()>0) {
               		// This also saves the change requests to the database in one transaction
               		insertCrs(newCRs, aFile.getAbsolutePath(), rejected.size(), duplicates);
               	} else {
            		JOptionPane.showMessageDialog(null, "There were no crs to add!\n" +
            				rejected.size() + " were rejected, and\n" +
            				duplicates + " already existed in the database");
               	}
               	if (rejected.size() > 0) {
               		for (int i=0; i<rejected.size(); i++) {
                    	// Each rejected record gets its own warning, followed by a single summary
                    	// dialog.
                    	LOGGER.warning("RECORD REJECTED: "+rejected.get(i));
               		}
                    JOptionPane.showMessageDialog(null, rejected.size() +
                    " records were rejected.\nSee log for details");
               	}
                
            } catch (Exception ex) {
                ex.printStackTrace();
                LOGGER.severe("Exception " + ex);
                // Parsing errors are reported here; insertCrs handles its own failures and does
                // not rethrow them.
                JOptionPane.showMessageDialog(null, "Exception loading crs " + ex);
            }
       }
    }

    public List<ChangeRequest> processFile(File aFile, List<String> existingCrs, List<String> rejected)
    		throws Exception {
    	String fileName = aFile.getName();
    	reader = null;
    	// The reader is chosen by a case-sensitive file extension. Any other extension leaves
    	// reader null, so the call below throws and doActionPerformed reports it in a dialog.
    	if (fileName.endsWith(".csv")) {
    		reader = new CsvCRReader();
    	} else if (fileName.endsWith(".xls")) {
    		reader = new ExcelCRReader();
    	} 
    	
    	// rejected is filled by the reader as an output list; the returned list holds only the
    	// records to insert.
    	return reader.processFile(aFile, rejected, existingCrs);
    }
    
    private void insertCrs(List<ChangeRequest> newCRs, String crFile, int rejected, int duplicated)
		throws Exception {
    	ArchiveConnection c = null;
    	try {
    		// Replaces the inherited dbr with a reader bound to this controller.
    		dbr = new DataBaseReader(this.controller);
    		// Passing no connection makes beginTransaction supply the one used for every insert
    		// and for the rollback.
    		c = dbr.beginTransaction(null, null, DataBaseReader.enteredUserId);
    		// Every record in one import gets the same imported date.
    		String dateStr = c.getCurrentTime();
    		for (int i=0; i<newCRs.size(); i++) {
    			ChangeRequest cr = newCRs.get(i);
    			cr.setImportedDate(dateStr);
    			cr .persist(c);
    		}
    		// The same text goes into the transaction's comment and log fields.
    		String msg = "Inserted "+newCRs.size()+" crs from "+crFile+"\n" +
    		    rejected + " were rejected (see Log) and\n" +
    		    duplicated + " already existed in the database.";
    		dbr.endTransaction(c, "ADMIN_OPERATION",
   				msg, "", "", "", msg);
    	} catch (Exception ex) {
    		ex.printStackTrace();
    		// A null c means the transaction never began, so there is nothing to roll back and the
    		// raw error is shown instead.
    		if (c != null) {
    			dbr.rollBack(c);
    			JOptionPane.showMessageDialog(null,"The import failed and the database was rolled back");
    		} else {
    			JOptionPane.showMessageDialog(null, "The import failed: " + ex);
    		}
    	} finally {
    		if (c != null) {
    			// The transaction's connection is closed on success and after a rollback.
    			c.close("insertCrs");
    		}
    	}
	}
}

// end of ImportCRAction.java
