/*
 * Reads change requests from the first worksheet of an Excel workbook and turns each data row into
 * a ChangeRequest. The constructor loads the spreadsheet library licence, then processFile opens
 * the workbook, uses the heading row to map each expected heading to its actual column through the
 * inherited theColumnInfo, and reads every later row by those mapped locations. Heading checking
 * must happen before any data row is read, because the row lookups depend on the column locations
 * it records.
 */
package melmeren.database.action.reader;

import com.aspose.cells.Cells;
import com.aspose.cells.License;
import com.aspose.cells.Workbook;
import com.aspose.cells.Worksheet;

import melmeren.database.ChangeRequest;
import melmeren.database.DataBaseReader;
import melmeren.database.action.CRReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *  Read a Change Requests XLS file and create the associated ChangeRequest objects.
 */

public class ExcelCRReader extends CRReader {
    


    public ExcelCRReader() {
        super();

        // Read from resource it must be included in the jar of our distribution
        InputStream myStream = getClass().getResourceAsStream("Aspose.Cells.lic");
        License license = new License();
        license.setLicense(myStream);        
        // The licence is loaded once per reader instance, before any workbook is opened by
        // processFile.
        LOGGER.info("License for Aspose loaded, expires " + License.getSubscriptionExpireDate());
    }
    
    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Process the file.
     * 
     * @param aFile is the Excel file
     * @param rejected not used by this reader
     * @param existingCrs not used by this reader
     * @return the List of ChangeRequest objects
     * @throws Exception 
     * @see melmeren.database.action.CRReader#processFile(java.io.File, java.util.List, java.util.List)
     */
    @Override
    public List<ChangeRequest> processFile(File aFile, List<String> rejected, List<String> existingCrs) throws Exception {
        // Does this file exist?
        if (!aFile.exists()) {
            throw new FileNotFoundException();
        }
        List<ChangeRequest> list = new ArrayList<ChangeRequest>();

        // The file is read through a stream that the finally block closes whether or not the
        // Workbook constructor succeeds; a load failure is printed and then rethrown to the
        // caller.
        InputStream fstream = new FileInputStream(aFile);
        Workbook wb = null;

        try {
            wb = new Workbook(fstream);
            wb.setFileName(aFile.getName());
        } catch (Exception e) {

            e.printStackTrace();
            throw e;
        } finally {
            fstream.close();
        }       

        // Only the first worksheet is read; any other sheets in the workbook are ignored.
        Worksheet sheet = wb.getWorksheets().get(0);
        Cells cells = sheet.getCells();
        // Both maxima are zero-based indexes of the last row and column holding data, which is why
        // the loops below use <= rather than <.
        int maxRow = cells.getMaxDataRow();
        int maxCol = cells.getMaxDataColumn();
        LOGGER.fine("The sheet is " + sheet.getWorkbook().getFileName() +
                "\nCells size is " + cells.getCount() + "\nMax Rows = " + maxRow +
                ", Max Cols = " + maxCol);

        for (int row = 0; row <= maxRow; row++) {

            // Row 0 is taken as the heading row, so a sheet holding only headings yields an empty
            // list.
            if (row == 0) {
                // First line, check the headings
                checkHeaders(cells, maxCol);
                
            } else {
                // Each field is fetched by heading label rather than by position, so the sheet's
                // columns may appear in any order as long as checkHeaders found them. A blank or
                // non-numeric ID makes parseInt throw, which aborts the whole file rather than
                // skipping the row.
                int id = Integer.parseInt(cells.get(row, theColumnInfo.getRealColumnLocation("ID")).getDisplayStringValue());
                String reviewStatus = cells.get(row, theColumnInfo.getRealColumnLocation("Review Status")).getDisplayStringValue();
                String termLocation = cells.get(row, theColumnInfo.getRealColumnLocation("Term Location")).getDisplayStringValue();
                String created = cells.get(row, theColumnInfo.getRealColumnLocation("Created")).getDisplayStringValue();;
                String modified = cells.get(row, theColumnInfo.getRealColumnLocation("Modified")).getDisplayStringValue();;
                String modifiedBy = cells.get(row, theColumnInfo.getRealColumnLocation("Modified By")).getDisplayStringValue();;
                String application = cells.get(row, theColumnInfo.getRealColumnLocation("Application")).getDisplayStringValue();;
                String buildVersion = cells.get(row, theColumnInfo.getRealColumnLocation("Build Version")).getDisplayStringValue();;
                String clinicalUse = cells.get(row, theColumnInfo.getRealColumnLocation("Clinical use of term")).getDisplayStringValue();;
                String comments = cells.get(row, theColumnInfo.getRealColumnLocation("Comments")).getDisplayStringValue();;
                String contentType = cells.get(row, theColumnInfo.getRealColumnLocation("Content Type")).getDisplayStringValue();;
                String implementationDate = cells.get(row, theColumnInfo.getRealColumnLocation("Date of implementation")).getDisplayStringValue();;
                String definition = cells.get(row, theColumnInfo.getRealColumnLocation("Definition")).getDisplayStringValue();;
                String dissapprovedRationale = cells.get(row, theColumnInfo.getRealColumnLocation("Disapproved rationale")).getDisplayStringValue();;
                String log = cells.get(row, theColumnInfo.getRealColumnLocation("Log")).getDisplayStringValue();;
                String priority = cells.get(row, theColumnInfo.getRealColumnLocation("Priority")).getDisplayStringValue();;
                String reason = cells.get(row, theColumnInfo.getRealColumnLocation("Reason for request")).getDisplayStringValue();;
                String referenceUrl = cells.get(row, theColumnInfo.getRealColumnLocation("Reference URL(s)")).getDisplayStringValue();;
                String term = cells.get(row, theColumnInfo.getRealColumnLocation("Term")).getDisplayStringValue();;
                String lead = cells.get(row, theColumnInfo.getRealColumnLocation("VISN Lead or Representative")).getDisplayStringValue();;
                String itemType = cells.get(row, theColumnInfo.getRealColumnLocation("Item Type")).getDisplayStringValue();;
                String path = cells.get(row, theColumnInfo.getRealColumnLocation("Path")).getDisplayStringValue();;
                // These two values are not present in the sheet and are passed as empty strings.
                String importDate = "";
                String exportDate = "";
              
                ChangeRequest cr = new ChangeRequest(-1, id,
                        reviewStatus, termLocation, created, modified, modifiedBy,
                        application, buildVersion, clinicalUse, comments, contentType,
                        implementationDate, definition, dissapprovedRationale, log, 
                        priority, reason, referenceUrl, term, lead, itemType, path, 
                        importDate, exportDate, 
                        DataBaseReader.getProjectId());
                
                // Rows are added in sheet order; no row is filtered or checked against existing
                // requests here.
                list.add(cr);
            }
        }
        return list;
    }
    
    /**
     * Maps each expected header to its actual column; throws if any are missing.
     * @param cells the sheet cells
     * @param maxCol the last data column
     */
    private void checkHeaders(Cells cells, int maxCol) throws Exception {

        // Make a set of integers to hold column offsets.
        Set<Integer> headers = new HashSet<Integer>();
        // The set starts with every expected column number; each one matched by a heading is
        // removed, so whatever remains names a required heading that the sheet lacks.
        headers.addAll(theColumnInfo.getColumnNumbers());

        
        // Trick to get the column header matched to the column number.
        // even if the order has changed.        
        for (int i = 0; i <= maxCol; i++) {
            // Each actual heading is tried against every expected pattern. For example, if column
            // 4 holds a heading that matches pattern 0, then pattern 0's real location becomes 4
            // and 0 leaves the set.
            String heading = cells.get(0, i).getDisplayStringValue();
            for (int j=0;j<theColumnInfo.getCompiledPatterns().size(); j++) {
                Pattern compiled = theColumnInfo.getCompiledPattern(j);
                Matcher m = compiled.matcher(heading);
                if (m.matches()) {
                    // don't worry about multiple matches
                    theColumnInfo.setRealColumnLocation(j, i);
                    // The set holds Integer values, so j is boxed and removed by value, not by
                    // position.
                    headers.remove(j);
                    // Only the first matching pattern is used for a heading. A heading that
                    // matches no pattern is silently ignored rather than rejected.
                    break;
                }
            }
        }
        
        // Now the reverse, let the caller know our list is deficient.
        if (headers.size() > 0) {
            // All missing headings are reported together, each followed by a comma, in the set's
            // iteration order.
            StringBuffer sb = new StringBuffer();
            sb.append("Missing Change Request headers include ");
            Iterator<Integer> it = headers.iterator();
            while (it.hasNext()) {
                sb.append(theColumnInfo.getLabelString(it.next()));
                sb.append(", ");
            }
            LOGGER.fine("ExcelCrReader: " + sb.toString());
            throw new Exception(sb.toString());
        }
    }  
    
    /**
     * Prints the header row.
     * @param cells the sheet cells
     * @param maxCol the last data column
     */
    private void printHeader(Cells cells, int maxCol) {
        // The headings are printed to standard output on one line, each followed by a comma and a
        // space.
        for (int i = 0; i <= maxCol; i++) {
                System.out.print(cells.get(0, i).getDisplayStringValue() + ", ");
            }              
   
         System.out.println("\n");
    }
       

    /**
     * Use only when absolutely sure columns are in the correct order.
     * @param cells the sheet cells
     * @param maxCol the last data column
     */
    @SuppressWarnings("unused")
    private void rigidCheckHeaders(Cells cells, int maxCol) throws Exception {
        String heading; 
        Pattern compiled;
        
        // Unlike checkHeaders, the heading in column i must match pattern i exactly by position,
        // and no real column locations are recorded. The check stops at the first column that does
        // not match.
        for (int i = 0; i <= maxCol; i++) {
            heading = cells.get(0, i).getDisplayStringValue();
                compiled = theColumnInfo.getCompiledPattern(i);
                Matcher m = compiled.matcher(heading);
                if (!m.matches()) {
                    throw new Exception("Missing Change Request header detected or\n headings out of order.\n" +
                            "Column in error was \""+i+"\".");
                }
        }
    }

    /**
     * A manual test harness that runs the reader on one fixed relative path. The returned list is
     * discarded, and any exception is printed instead of being thrown.
     */
    public static void main(String[] args) throws FileNotFoundException {
        String fileName = "./Perl_DB/data/changeRequests/imported/pending/Terminology20120814.1.xls";
        ExcelCRReader reader = new ExcelCRReader();
        File aFile = new File(fileName);
        List<String> rejected = new ArrayList<String>();
        List<String> existing = new ArrayList<String>();
        try {
            // The two lists are passed only to satisfy the signature; this reader does not read
            // them.
            reader.processFile(aFile, rejected, existing);
        } catch (Exception e) {

            e.printStackTrace();
        }

    }

}
