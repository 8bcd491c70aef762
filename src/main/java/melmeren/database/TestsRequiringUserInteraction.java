/*
 * Checks database access whose outcome depends on the user: the connection and database checks are
 * each run by one test expecting success and one expecting a cancelled result. Since both tests of
 * each pair make the same call, only one of them can pass in a given run. A CSV import run only
 * prints the warnings it collects.
 */
package melmeren.database;

import melmeren.database.action.reader.CsvMapReader;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;

public class TestsRequiringUserInteraction extends DataBaseTestBase {

    public TestsRequiringUserInteraction(String testName) {
        super(testName);
    }





    @Test
    public void testCancelConnection() throws Exception {
        System.out.println("cancelConnection");
        
        // testGetConnection makes this same call and expects non-null, so a null result here
        // stands for the user cancelling.
        final ArchiveConnection result = ArchiveConnection.getConnection("test");
        assertNull(result);
       
    }

    /**
     * Test cancel database request.
     */
    @Test
    public void testCancelHasDatabase() throws Exception {
        final String methodName = "{testCancelHasDatabase} - ";

        System.out.println("checkCancelHasDatabase");
        final boolean expResult = false;
        try {
            // Catching Throwable also catches the AssertionError from assertEquals, so a wrong
            // result is reported through fail with that error in its message.
            final boolean result = DataBaseReader.hasDatabase(true);
            assertEquals(expResult, result);
        } catch (final Throwable ex) {
            LOGGER.severe(new StringBuilder(methodName).append("exception ").append(ex).toString());
            fail(new StringBuilder("Should not throw exception ").append(ex).toString());
        }

    }


    @Test
    public void testGetConnection() throws Exception {
        System.out.println("getConnection");
        final ArchiveConnection result = ArchiveConnection.getConnection("test");
        assertNotNull(result);

    }


    /**
     * Test if User has a valid database.
     */
    @Test
    public void testHasDatabase() throws Exception {
        final String methodName = "{testHasDatabase} - ";

        System.out.println("checkHasDatabase");
        final boolean expResult = true;
        try {
            final boolean result = DataBaseReader.hasDatabase(true);
            // A false result stops the JVM with status 0 through System.exit, so no later test
            // runs.
            if (result == false) {
                LOGGER.warning(methodName + "cancelled by user!");
                System.out.println("Access to database was cancelled by user!, Ending Tests");
                System.exit(0);;
            }
            assertEquals(expResult, result);
        } catch (final Throwable ex) {
            LOGGER.severe(new StringBuilder(methodName).append("exception ").append(ex).toString());
            fail(new StringBuilder("Should not throw exception ").append(ex).toString());
        }
    }


    public void testImportCsvAction() throws Exception {
        System.out.println("importCsvAction");
        // The reader gets null; warnings gathered by processFile are printed, not checked. The
        // file path is relative to the working directory.
        final CsvMapReader ica = new CsvMapReader(null);
        final ArrayList<String> warnings = new ArrayList<String>();
        ica.processFile(new File("Perl_DB/data/csv/processed/20111031_ICU_TeleICU_V1.2.1.csv"), warnings);
        System.out.println(warnings.toString());
    }






}
