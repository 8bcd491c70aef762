/*
 * Turns a Report into CSV text lines: a header row, then one line per report Row, each string
 * ending in a newline. Every line is padded until its VA label cells reach the report's maximum
 * depth, which keeps the vendor and change columns aligned across rows. Labels are quoted, with
 * embedded quotes doubled.
 */
package melmeren.database;

import java.util.ArrayList;
import java.util.List;

/**
 * A structured, csv view of a melmeren.database.Report instance
 * 
 */
public class CsvPrintFormatter implements PrintFormatter{

    private Report report;

    /**
     * 
     * Creates a new instance of CsvPrintFormatter
     * @param report a melmeren.database.Report instance
     */
    public CsvPrintFormatter(Report report) {
        this.report = report;
    }

    public List<String> format(){

       StringBuilder sb = new StringBuilder();
       List<String> printRows = new ArrayList();
        String changeStr = ",Changes";

        //create the top row
        sb.append("Item,VA NODE ID,VA NODE DISPLAY");
        // The header names one VA label column, so padding starts from a depth of one.
        padToMaxDepth(sb, 1);
        // Vendor headers start at index 1; each vendor adds an ID and a Display column, matching
        // the two cells formatVendorColumns writes for each label.
        for (int i = 1; i < report.getAbbrev().length; ++i){
            sb.append("," + report.getAbbrev()[i] + " ID," + report.getAbbrev()[i] + " Display");
        }
        sb.append(changeStr);
        sb.append("\n");
        printRows.add(sb.toString());
        
        for (int i = 0; i < report.getRows().size(); i++){
            sb = new StringBuilder();
            Row aRow = report.getRows().get(i);
            
            // Item numbers start at 1: the first report row is item 1.
            sb.append((i + 1) + "," + aRow.getGenericId() + ",");
            sb.append(formatVA(aRow));
            padToMaxDepth(sb, report.getRows().get(i).getVARow().size());
            sb.append(formatVendorColumns(aRow));
            sb.append(formatReason(aRow));
            sb.append("\n");
            
            printRows.add(sb.toString());
        }

        return printRows;
    }
    
    public void padToMaxDepth(StringBuilder sb, int currentSize){
        // Adds one blank quoted cell per missing level: with a max depth of 3 and a row of 1
        // label, two cells of the form ," " are appended, while rows at or beyond the max depth
        // get none.
        if (currentSize < (report.getMaxDepth())){
            int diff = report.getMaxDepth() - currentSize;
            for (int i = 0; i < diff; ++i){
                sb.append(",\" \"");
            }
        }
    }

    private String formatReason(Row aRow){
         // The reason is written unquoted, unless it holds a comma: then it is quoted, with any
         // embedded quotes doubled.
         String reason = String.valueOf(aRow.getReason());
         if (reason.contains(",")) {
             reason = "\"" + reason.replace("\"", "\"\"") + "\"";
         }
         return "," + reason;
    }
    
    private String formatVA(Row aRow){
        
        // The list must hold at least one label, since the first one is read without a size check.
        List labels = aRow.getVARow();
        
        StringBuilder sb = new StringBuilder();
        
        sb.append("\"");
        sb.append(String.valueOf(labels.get(0)).replace("\"", "\"\""));
        sb.append("\"");
        
        for (int i = 1; i < labels.size(); i++){
            sb.append(",\"");
            sb.append(String.valueOf(labels.get(i)).replace("\"", "\"\""));
            sb.append("\"");
        }
        return sb.toString();
    }

    private String formatVendorColumns(Row aRow){
        StringBuilder sb = new StringBuilder();

        //Get the vendor labels
        List<String> labels = aRow.getVendorLabels();
        for (int i = 0; i < labels.size(); i++){
            sb.append(",");
            String genericId = aRow.getGenericId();
            // Abbreviations are looked up at position plus one, so label 0 pairs with abbreviation
            // 1, the same offset the header uses.
            String vendorAbbrev = aRow.getVendorAbbrev(i + 1);

            // The ID cell joins the abbreviation and the generic id with a dot, so abbreviation X
            // and generic id 42 give X.42; the quoted label cell follows.
            sb.append(vendorAbbrev);
            sb.append(".");
            sb.append(genericId);
            sb.append(",\"");
            sb.append(labels.get(i).replace("\"", "\"\""));
            sb.append("\"");
        }

        return sb.toString();
    }

}
