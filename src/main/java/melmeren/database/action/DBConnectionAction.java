/*
 * Asks the shared reader for new database parameters, tests that a connection built from them
 * works and has the correct version, and when it does releases the whole connection pool. The
 * outcome is then recorded in the reader's noDataBase and aborted flags, unless the user
 * cancelled.
 */
package melmeren.database.action;

import melmeren.database.ArchiveConnection;
import melmeren.modes.mindmapmode.MindMapController;

import java.awt.event.ActionEvent;
import java.sql.Connection;
import java.util.logging.Level;

import javax.swing.JOptionPane;

public class DBConnectionAction extends AbstractDatabaseAction {

    public DBConnectionAction(MindMapController mindMapController) {
        controller = mindMapController;
        checkForLoadedMaps = false; // the dialog must open without a database or maps
    }


    public void doActionPerformed(ActionEvent ae) {
        boolean validConnection = false;
        // aborted is cleared before getDataBaseInfo runs, so the checks at the end read only what
        // this run set.
        dbr.aborted = false;
        try {
            validConnection = dbr.getDataBaseInfo();
            if (validConnection) {
                Connection c = dbr.getConnection();
                try {
                    if(!dbr.isCorrectVersion(c)) {
                        validConnection = false;
                    }
                } finally {
                    // Closed in finally so the test connection is released even when the version
                    // check throws.
                    c.close();
                }
            }
        } catch (Throwable ex) {
            // Any Throwable, including errors, counts as a failed connection and is only logged.
            validConnection = false;
            java.util.logging.Logger.getLogger(DBConnectionAction.class.getName()).log(Level.SEVERE, null, ex);
        }
        if(validConnection) {
            //Database Info has been reset to new values - Connection pool has to be reinitialized!
            ArchiveConnection.releaseAll();
        }

        // A cancelled dialog leaves both flags unchanged. An invalid connection that was not
        // aborted shows a message, and an aborted one does not; both set noDataBase. A valid
        // connection clears noDataBase and aborted.
        if (!dbr.cancelled) {
            if (!validConnection && !dbr.aborted) {
                JOptionPane.showMessageDialog(null, "The connection failed for the given parameters!");
                dbr.noDataBase = true;
            } else if (!validConnection) {
                dbr.noDataBase = true;
                dbr.aborted = false;
            } else if (validConnection) {
                dbr.noDataBase = false;
                dbr.aborted = false;
            }
        }
    }
}
