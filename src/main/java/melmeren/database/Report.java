package melmeren.database;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * A Report represents the data currently contained in a canvas, as well as
 * the menus/filters in effect.
 * All data needed to print or re-create the canvas exists within this object 
 * (except for id of project and date at which imported).
 * Has the ability to perform a "diff"; in which case the data in the report
 * represents the nodes that are different between any two or more vendors.
 * Has the functionality to write itself out to a file.
 */
public class Report { 

    private String mapName;
    private String selectedDate;
    private int vendorId;
    private String vendorName;
    private Tree tree;
    private boolean diffsOnly;
    private List<Vendor> vendors;
    /**
     * Index 0 holds the VA abbreviation and the rest follow the order of vendors. assembleRows
     * relies on index 0 being VA.
     */
    private String[] abbrev;
    protected List<Row> rows = new ArrayList<Row>();
    /**
     * The largest label count of any row added, meaning the deepest root-to-node path. This sets
     * the number of columns printed.
     */
    private int maxDepth;
    
    private static final int HTML = 0;
    private static final int CSV = 1;
    
    /**
     * Constructor.
     * @param mapName
     * @param selectedDate
     * @param vendorId 0 for all vendors
     * @param vendorName
     * @param theTree
     * @param diffsOnly
     * @throws Exception 
     */
    public Report(String mapName, String selectedDate, int vendorId, String vendorName,
            Tree theTree, boolean diffsOnly) throws Exception {
        this.mapName = mapName;
        this.selectedDate = selectedDate;
        this.vendorId = vendorId;
        this.vendorName = vendorName;
        this.tree = theTree;
        this.diffsOnly = diffsOnly;
        // init must run first because it fills abbrev, which assembleRows reads.
        this.init();
        this.assembleRows(abbrev, tree, diffsOnly);
    }
    
    /**
     * Assemble the data for nodes in the tree that need to be displayed (and the vendor
     * nodes that correspond). This accounts for "diff" on/off and individual vendor/all vendors.
     * @param vendorAbbrev VA as 0 followed by any other vendors included (1,2,3)
     * @param vaTree The VA tree
     * @param diffsOnly Whether only diffs should be shown
     * @throws Exception 
     */
    public void assembleRows(String[] vendorAbbrev, Tree vaTree, boolean diffsOnly) throws Exception {
        // The set of vendor nodes that correspond with the VA nodes (by concept id or by position)
        TreeNode vendorNode = null; //The "current" vendor node
        List<TreeNode> vaNodes = vaTree.getConceptSortedNodes();
        List[] vendorNodes  = new ArrayList[vendorAbbrev.length];
        // Every vendorNodes list is index-aligned with vaNodes, so entry i of each list belongs to
        // the same row.
        vendorNodes[0] = vaNodes;
        for (int i = 1; i < vendorAbbrev.length; i++) {            
            vendorNodes[i] = vaTree.getCorrespondingNodes(vaNodes, vendorAbbrev[i]);
        }
        // At this point, have a list of all of the VA nodes and the corresponding vendor nodes.
        int errorsFound = 0;
        int maxDepth = 0;
        
        // Now, iterate of the VA nodes with the understanding that each list alignes
        // to the corresponding list for each row.
        for (int i = 0; i < vaNodes.size(); i++) {
            TreeNode vaNode = vaNodes.get(i);
            String genId = vaNode.getGenericId();
            
            // Determine if any of the vendors have differences with VA
            boolean rowDiffsFound = false;
            for (int j = 1; j < vendorAbbrev.length; j++) {
                // An empty vendor list makes the VA node stand in for it, so that vendor never
                // counts as a difference.
                if (vendorNodes[j].size() > 0) {
                    vendorNode = (TreeNode) vendorNodes[j].get(i);
                } else {
                    vendorNode = vaNode;
                }
                // Only a label mismatch counts as a difference. The first mismatching vendor ends
                // the check.
                if (vendorNode != null && !vaNode.getLabel().equals(vendorNode.getLabel())) {
                    rowDiffsFound = true;
                    break;
                }
            }

            // Filter out exact matches if only displaying diffs
            if (!diffsOnly || (diffsOnly && (rowDiffsFound || errorsFound > 0))) {
                // Create the VA row, add to diff lists as appropriate
                List<String> aRow = this.createVaRowContents(vaNode, true);
                
                // Determine if this is a longer row and set max length as needed
                if (aRow.size() > maxDepth) {
                    // For example, a node c under b under root a yields the row [a, b, c], which
                    // is size 3.
                    maxDepth = aRow.size();
                }

                String reason = null;
                // Sized for the vendors only, since VA is excluded.
                List<String> vendorRow = new ArrayList<String>(vendorAbbrev.length-1);
                
                // Add corresponding rows to the array (could be blank in some or all cells).
                for (int j = 1; j < vendorAbbrev.length; j++) {
                    if (vendorNodes[j].size() > 0) {
                        vendorNode = (TreeNode) vendorNodes[j].get(i);
                    } else {
                        vendorNode = vaNode;
                    }
                    // Select what to print in the cell.
                    reason = " "; // Start with a blank
                    // A null vendor node adds no cell, so vendorRow can be shorter than the number
                    // of vendors.
                    if (vendorNode != null) {
                        if (!vaNode.getLabel().equals(vendorNode.getLabel())) {
                            vendorRow.add(vendorNode.getLabel());
                        } else {
                           // Cells that match VA are left blank so that only differences stand
                           // out.
                           vendorRow.add(" "); // Skip showing same values
                        }
                    }
                }

                // Determine the reason flagged as a change.
                if (rowDiffsFound) {
                    // Later checks override earlier ones, so the precedence is NULL vendorNode,
                    // then SEQ ERROR, then Edited. Otherwise the reason stays " ".
                    reason = "Edited";
                }
                if (errorsFound > 0) {
                    reason = "SEQ ERROR";
                }
                // vendorNode here is the node left by the last vendor in the loop.
                if (vendorNode == null) {
                    reason = "NULL vendorNode";
                }
                
                // Add the combined row pair to the list of rows in the report
                rows.add(new Row(aRow, vendorRow, reason, genId, vendorAbbrev));
            }
            
            // Dial back the number of truncated rows to a reasonable amount (for a report)
            if (errorsFound > 10) {
                break;
            }
        }
        // Set the depth value based on the content assembled.  Used for printing.
        this.setMaxDepth(maxDepth);
    }

    /**
     * For use by the print formatter.
     * @return the abbreviations of the VA and the selected vendors.
     */
    public String[] getAbbrev() {
        return abbrev;
    }
    
    /**
     * Returns whether just diffs or all selected were chosen by the user.
     * @return true if just diffs
     */
    public boolean getDiffsOnly() {
        return diffsOnly;
    }
    
    /**
     * Returns the map name.
     * @return the map name.
     */
    public String getMapName() {
        return mapName;
    }
    
    /**
     * Returns the maximum depth of any branch in the tree.
     * Useful for knowing how many columns are needed when printing.
     * @return the maximum depth of any branch in system tree
     */
    public int getMaxDepth() {
        return maxDepth;
    }
    
    /**
     * Returns the list of rows for the report.
     * @return a list of rows for the report.
     */
    public List<Row> getRows() {
        return rows;
    }
    
    /**
     * Returns the chosen date under which this map exists.
     * @return the chosen date.
     */
    public String getSelectedDate() {
        return selectedDate;
    }
    
    /**
     * Returns the name of the vendor selected by the user for this run.
     * @return the vendor name
     */
    public String getVendorName() {
        return vendorName;
    }
    
    /**
     * Prints the report out using the appropriate print formatter
     * @param saveFile The file for where output goes
     * @return true for success
     * @throws Exception
     */
    public boolean print(File saveFile) throws Exception {
        String fileName = saveFile.getName();
        PrintFormatter formatter = null;
        // The extension match is case-sensitive, so ".CSV" falls through to the error branch.
        if (fileName.endsWith(".csv")) {
            formatter = new CsvPrintFormatter(this);
        } else if (fileName.endsWith(".html")) {
            formatter = new HtmlPrintFormatter(this);
        } else {
            // The user is shown the dialog before the exception is thrown to the caller.
            JOptionPane.showMessageDialog(null, "No formatter exists for " + fileName);
            throw new Exception("No formatter exists for " + fileName);
        }
        List<String> formattedRows = formatter.format();
        // On cancel, null is returned.
        if (formattedRows == null) return false;

        // The file is created or truncated. Rows are written as given with no separator, so any
        // line breaks must come from the formatter.
        PrintWriter aPrintWriter = new PrintWriter(saveFile);
        for (int i = 0; i < formattedRows.size(); i++) {
            aPrintWriter.write(formattedRows.get(i));
        }
        aPrintWriter.flush();
        aPrintWriter.close();
        
        return true;
    }
    
    /**
     * Set the row contents from this node back the root of the tree.
     * From the root, they can be represented as a left and then right
     * indented list of rows (like a branch).
     * @param aTreeNode
     * @param expand whether to include the ancestors up to the root
     * @return contents for the VA TableRow
     */
    protected List<String> createVaRowContents(TreeNode aTreeNode, boolean expand){
        // Labels run from the root to this node and each one is trimmed.
        ArrayList<String> labels = new ArrayList<String>();
        labels.add(aTreeNode.getLabel().trim());
        if (expand) {
            while (aTreeNode.getParent() != null) {            
                aTreeNode = aTreeNode.getParent();
                labels.add(0, aTreeNode.getLabel().trim());
            }
        }
        return labels;
    }   
    
    /**
     * Sets up data values needed prior to print.
     * Includes the list of selected vendors, and abbreviations for each.
     */
    protected void init() {
        // vendorId 0 selects every vendor. Otherwise VA at index 0 is paired with the vendor at
        // list index vendorId.
        if (this.vendorId == 0) {
            vendors = tree.getVendors();
        } else {
            this.vendors = new ArrayList<Vendor>();
            vendors.add(tree.getVendors().get(0)); // VA
            vendors.add(tree.getVendors().get(vendorId));
        }        
        this.abbrev = new String[vendors.size()];
        for (int i = 0; i < vendors.size(); i++) {
            int theId = this.vendors.get(i).getId();
            String s = tree.getAbbrevs()[theId];
            abbrev[i] = vendors.get(i).getAbbreviation();
        }
    }
    
    /**
     * Set the new max tree depth.
     * @param maxDepth of max tree.
     */
    protected void setMaxDepth(int maxDepth) {
        this.maxDepth= maxDepth;
    }
    
}
