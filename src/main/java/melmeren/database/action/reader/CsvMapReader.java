package melmeren.database.action.reader;

import melmeren.database.CSVTokenizer;
import melmeren.database.DataBaseReader;
import melmeren.database.Tree;
import melmeren.database.TreeNode;
import melmeren.database.action.MapReader;
import melmeren.database.action.XlsOrCsvLine;
import melmeren.main.MelmeRenMain;

import java.io.File;
import java.io.FileReader;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFileChooser;

/**
 * Read a CVS map file and create a tree structure out of it.
 * <p>
 * Assumptions:
 * <ul>
 * <li>The top line is column headings. Recognized headings are Type, ASSESS## (or Assess##),
 * ID##, Assessment Generic Name, Assessment Generic Value Description, Alternate Value,
 * Generic ID Prefix, Version, "ABBREV Display", "ABBREV Vendor ID", V#.#, V#.# RFC, ARK, ICU
 * and blank headings, which may only trail.</li>
 * <li>The object id is in columns based on heading rather than location.</li>
 * <li>Each ID## column opens a level of the hierarchy; a node is created when its value
 * changes or when a level to its left has changed on the same line.</li>
 * <li>For the deepest level, each non empty vendor display entry that differs from the node
 * label becomes a vendor node.</li>
 * </ul>
 */
public class CsvMapReader extends MapReader {
	/**
	 * These values double as indexes into headingPatterns and headingTypes. Together with the
	 * constants below they run from 0 to 14, one per pattern.
	 */
	private static final int ALTERNATE_VALUE_COLUMN = 5;

	private static final int GENERIC_ID_COLUMN =6;
	
	private static final int VERSION_COLUMN = 7;
	private static final int VENDOR_DISPLAY_COLUMN = 8;
	private static final int VENDOR_ID_COLUMN = 9;	
	private static final int V_COLUMN = 10;	
	private static final int RFC_COLUMN = 11;
	private static final int ARK_COLUMN = 12;
	private static final int ICU_COLUMN = 13;
	

	
	// TODO: Put the entire list into an ENUM so that you can get at names from a table more easily.
	private Pattern[] compiled;
		/**
		 * Order matters: checkHeadings stops at the first pattern that matches the whole heading,
		 * and that index picks the column type from headingTypes, so the two arrays must stay
		 * parallel. Because matches() needs the whole string, "V 1.2 RFC" fails the V pattern and
		 * falls through to the RFC one. The final "" matches only an empty heading.
		 */
		String headingPatterns[] = {"Type", "(Assess|ASSESS)\\d+", "ID\\d+", "Assessment Generic Name", "Assessment Generic Value Description",
			"Alternate Value", "Generic ID Prefix",
			"Version", "[ a-zA-Z]+ Display", "[ a-zA-Z]+ Vendor ID", "V[ \\t]*\\d+(\\.\\d+)+", "V[ \\t]*\\d+(\\.\\d+)+[ \\t]*RFC",
			"ARK", "ICU", ""};
		
		private static final int TYPE_COLUMN = 0;
		private static final int ASSESS_COLUMN = 1;
		private static final int ID_COLUMN = 2;
		private static final int ASSESSMENT_GENERIC_NAME_COLUMN = 3;
		private static final int ASSESSMENT_GENERIC_VALUE_DESCRIPTION_COLUMN = 4;
		private static final int BLANK_COLUMN = 14;
	
	/*
	 * Column types based on String or regex matched by corresponding 
	 * string in headingPatterns. 
	 */
	int[] headingTypes = { TYPE_COLUMN, ASSESS_COLUMN, ID_COLUMN, ASSESSMENT_GENERIC_NAME_COLUMN, 
			ASSESSMENT_GENERIC_VALUE_DESCRIPTION_COLUMN, ALTERNATE_VALUE_COLUMN, 
			GENERIC_ID_COLUMN,
			VERSION_COLUMN, VENDOR_DISPLAY_COLUMN,
			VENDOR_ID_COLUMN, V_COLUMN, RFC_COLUMN, ARK_COLUMN,	ICU_COLUMN,
			BLANK_COLUMN };
		
	/**
	 * Location of column containing object type.
	 * TODO: Flag and report additional types.
	 */
	private int typeColumn;
	
	/**
	 * List of column locations where object names are contained.
	 */
	private List<Integer> assessColumns = new ArrayList<Integer>();
	/**
	 * List of column locations where object ids are contained.
	 */
	private List<Integer> idColumns = new ArrayList<Integer>();
	
	/**
	 * List of column locations of the vendor display columns.
	 */	
	private List<Integer> vendorColumns = new ArrayList<Integer>();

	/**
	 * Columns with an empty heading. When there are two or more, they must be the last columns of
	 * the line.
	 */
	private List<Integer> blankColumns = new ArrayList<Integer>();
	
	/**
	 * All nodes created from the file.
	 */
	private List<TreeNode> nodes = new ArrayList<TreeNode>();
	
	/**
	 * Vendor nodes created from the file.
	 */
	private List<TreeNode> vendorNodes = new ArrayList<TreeNode>();
	
	/**
	 * List of vendor names where one or more vendorNodes existed.
	 */
	private List<String> usedVendorNames = new ArrayList<String>();
	
	/**
	 * Stays 0 if no heading matches. If several headings match, the last one wins, as it does for
	 * typeColumn.
	 */
	private int genericIdColumn;
	
	/*
	 * TODO: Add support for ARK and ICU rationale.
	 * 
	 */
	
	public CsvMapReader(MelmeRenMain aFrame) {
	}

	/**
	 * @return the nodes
	 */
	public List<TreeNode> getNodes() {
		return nodes;
	}

	
	/**
	 * @see melmeren.database.action.MapReader#getSheetName()
	 */
	@Override
	public String getSheetName() {
		// sheet == file
		int loc = fileName.lastIndexOf(File.separator)+1;
		// Strips the directory and the ".csv" suffix, e.g. "/data/maps/Lab.csv" gives "Lab". The
		// suffix search is case sensitive. A name without ".csv" makes lastIndexOf return -1, and
		// substring then throws.
		String file = fileName.substring(loc);
		int ext = file.lastIndexOf(".csv");
		return file.substring(0, ext);
	}

	/**
	 * @return the used vendor names
	 */
	@Override
	public List<String> getUsedVendorNames() {
		return usedVendorNames;
	}

	/**
	 * @return the vendorNodes
	 */
	@Override
	public List<TreeNode> getVendorNodes() {
		return vendorNodes;
	}
	
	
	/**
	 * @param csvFile the CSV file to read
	 * @param warnings collects problems that do not stop the import
	 * @see melmeren.database.action.MapReader#processFile(java.io.File, java.util.List)
	 */
	@Override
	public Tree processFile(File csvFile, List<String> warnings) throws Exception {
		// Column positions are cleared for each file, since each file's headings may differ.
		// typeColumn and genericIdColumn are just overwritten by checkHeadings.
		fileName = csvFile.getAbsolutePath();
		assessColumns.clear();
		idColumns.clear();
		vendorColumns.clear();
		blankColumns.clear();
		
		// Marker replacement works on tokens that are already split, so the commas it restores
		// cannot split a value. It also covers the heading line before checkHeadings reads it.
		List<XlsOrCsvLine> lines= parseCsvFile(csvFile);
		
		// Process the lines
		//
		
		cleanUpItems(lines);

		compiled = initCompiledPatterns();
		
		// Headings must be classified before createVendorLookup and createTree, which index by the
		// column lists.
		checkHeadings(lines.get(0), compiled);  // throws execption if error
				
		createVendorLookup();
		
		
		return createTree(lines, warnings);
	}

	/**
	 * Assigns each heading to its column type; throws on an unknown heading
	 * or on blank headings that are not trailing.
	 */
	private void checkHeadings(XlsOrCsvLine line, Pattern[] compiled) throws Exception {
		
		// Each heading must match some pattern, or the whole file is rejected. The message gives a
		// one-based column number.
		for (int i=0;i<line.size();i++) {
			boolean patternMatched = false;
			for (int j=0;j<compiled.length;j++) {
				Matcher m = compiled[j].matcher(line.get(i));
				if (m.matches()){
					int headingType = headingTypes[j];
					patternMatched = true;
					switch (headingType) {
					case TYPE_COLUMN:
						typeColumn = i;
						break;
					case ASSESS_COLUMN:
					// A value description column counts as a label column, so assessColumns.get(j)
					// pairs with the j-th ID column by left-to-right order.
					case ASSESSMENT_GENERIC_VALUE_DESCRIPTION_COLUMN:
						assessColumns.add(i);
						break;
					case ID_COLUMN:
						idColumns.add(i);
						break;						
 					case GENERIC_ID_COLUMN:
						genericIdColumn = i;
						break;
 					case VENDOR_DISPLAY_COLUMN:
						vendorColumns.add(i);
						break;
					case BLANK_COLUMN:
						blankColumns.add(i);
						break;
					default:
						// TODO: revisit these
						break;
					}
					// We found a match so stop looking
					break;
				}
			}
			if (!patternMatched) {
			throw new Exception("Unknown heading encountered in column " + (i+1) + ".\n"+
					"Line is " + line.toString() + "\n" +
					"Unknown heading is " + line.get(i) + "\n");
			}
		}
		
		 // store the derived vendor name from the abbreviation
		for (int i=0;i<vendorColumns.size();i++) {
			// The vendor name is the heading up to its first space, e.g. "ABC Display" gives
			// "ABC". Tokens are trimmed and the pattern needs a space before "Display", so loc is
			// always at least 1.
			String heading = line.get(vendorColumns.get(i));
			int loc = heading.indexOf(" ");
			vendorNames.add(heading.substring(0, loc));
		}
		
		// now check for blank headings (Trailing comma)
		int blankColKount = blankColumns.size();
		// Checked only with two or more blank headings. Walking back from the last column, each of
		// the last n columns must be blank. E.g. 12 columns with blanks at 10 and 11 pass; blanks
		// at 9 and 11 throw.
		if (blankColKount > 1) {
			int blankColIndex = blankColumns.size() - 1;
			for (int i=line.size()-1;i>=0;i--)
			{
				if (blankColumns.get(blankColIndex) != i) {
					throw new Exception("Blank headings encountered.");
				}
				blankColIndex--;
				if (blankColIndex < 0) {
					break;
				}
			}
		}
	}
	
	/**
	 * Restores the "[COMMA]" and "[LF]" markers in every cell. "[LF]" becomes the platform line
	 * separator.
	 */
	private void cleanUpItems(List<XlsOrCsvLine> lines) {
		for (int i=0;i<lines.size();i++) {
			XlsOrCsvLine columns = lines.get(i);
			for (int j=0;j<columns.size();j++) {
				String column = columns.get(j);
				// perl xlator to handle embeded , and line feeds
				columns.set(j, column.replace("[COMMA]", ","));
				columns.set(j, columns.get(j).replace("[LF]", System.getProperty("line.separator")));
			}
			
		}
		
	}
	
	/** 
	 * @param lines the parsed lines, headings first
	 * @param warnings collects problems that do not stop the import
	 * @return the tree built from the lines
	 * @throws Exception on a malformed line
	 */
	private Tree createTree(List<XlsOrCsvLine> lines, List<String> warnings) throws Exception {

		// Holds the open path from the root. Before a node is added at ID level j, it must hold
		// the root plus j ancestors, i.e. j+1 nodes.
		Stack<TreeNode> activeNodes = new Stack<TreeNode>();

		// Set up root node
		
		TreeNode rootNode = new TreeNode(lines.get(1).get(typeColumn), Integer.parseInt(lines.get(1).get(2)), 
				lines.get(1).get(this.genericIdColumn).substring(0, 6));  //sets indent level for root node
		
		// The root comes from the first data line: its label is the type column, its level id is
		// fixed column 2 rather than an ID column, and its generic id is the first 6 characters. A
		// file with only a heading line throws here.
		nodes.add(rootNode);

		Tree theTree = new Tree();
		theTree.setSourceFile(getFileName());
		theTree.setRoot(rootNode);
		activeNodes.push(rootNode);

		
		// For sub concepts
		List<Integer> previousIdValue = new ArrayList<Integer>(idColumns.size());
		
		// initialize the list
		for (int i=0;i<idColumns.size();i++) {
			// Every previous id starts at 0, so the first data line creates a node at each level
			// unless its id is 0. Line 1 is walked again below, which gives the root its first
			// children.
			previousIdValue.add(0);
		}

		// Process remaining items
		TreeNode tn=null, vn1=null;
		String vendorName;
		for (int i=1;i<lines.size();i++) {
			XlsOrCsvLine csvLine = lines.get(i);
			// Check for blank line pattern
			if (!csvLine.isEmpty()) {
				// Once a level creates a node, every deeper level on the line does too, even if
				// its id repeats. E.g. ids 3,1 after 2,1 create nodes at both levels.
				boolean leftHasChanged = false;

				// We test for an ID column:
				//  1) change in id column
				//  2) change in a column to its left on this line
				
				
				for (int j=0;j<idColumns.size();j++) {
					int idColumnValue = -1;
					// Make sure we have an integer to work with
					try {
						idColumnValue = Integer.parseInt(csvLine.get(idColumns.get(j)));						
					} catch (Exception e) {
						throw new Exception("Entry which cannot be converted to a number encountered in line " + (i+1) + ".\n"+
								"Line is " + csvLine.toString() + "\n" +
								"Entry is " + csvLine.get(idColumns.get(j)) + "\n");						
					}
					if (idColumnValue != previousIdValue.get(j) || leftHasChanged) // level change or sub or parent
					{
						previousIdValue.set(j, idColumnValue);
	
						// Check for blank line pattern issues
						// We will treat this is a warning vs. an exception
						int blankColKount = blankColumns.size();
						// Only a warning. With two or more blank headings, the last
						// blankColumns.size() entries of the line are checked, and each non-empty
						// one is reported. This runs once per node created, so one line can warn
						// several times.
						if (blankColKount > 1) {
							int blankColIndex = blankColumns.size() - 1;
							for (int k=csvLine.size()-1;k>=0;k--)
							{
								if (!csvLine.get(k).equals("")) {
									warnings.add(
											"Non blank entry under blank heading encountered in line " + (i+1) + ".\n"+
											"Line is " + csvLine.toString() + "\n" +
											"Entry is " + csvLine.get(k) + "\n");
									}
								blankColIndex--;
								if (blankColIndex < 0) {
									break;
								}
							}
						}	
						
						// Justup the active list of nodes to be one less than our new node entry
						if (activeNodes.size() < j+1) {
							// Fewer than j+1 nodes means no node is open at the level above, e.g.
							// a first line whose level-0 id is 0.
							throw new Exception("Attempting to add a node without a parent.");
						}
						// Popping to j+1 closes the subtrees of earlier siblings, so the new node
						// attaches to the open node one level up.
						while ((activeNodes.size() > j+1)){ 
							activeNodes.pop();
						}
						
						// Create and add the new node
						String label = csvLine.get(assessColumns.get(j));
						// Ensure the label exists
						if (label == null || label.trim().equals("")) {
							// A missing or whitespace-only label stops the import.
							throw new Exception(
									"Empty label for new node encountered in line " + (i+1 ) + ".\n"+
									"Line is " + csvLine.toString() + "\n" +
									"Entry is " + label + "\n");		
						}

						
						// The generic id prefix grows by two characters per level: level 0 takes
						// 8, level 1 takes 10, level 2 takes 12. A shorter generic id throws
						// StringIndexOutOfBoundsException.
						tn = new TreeNode(
								label, 
								Integer.parseInt(csvLine.get(idColumns.get(j))),
								csvLine.get(this.genericIdColumn).substring(0,8+2*j)  // this is missing the unique id, just want the org.

								);
						nodes.add(tn);
						// The node is ready, add it to its parent and push it on the active
						// as it may have children.
						activeNodes.peek().addChild(tn);
						tn.setParent(activeNodes.peek());
						tn.setFolded(true);   // initially folded
						// Pushed so that deeper ids on this and later lines attach under it.
						activeNodes.push(tn);
						
						// Deeper ID columns on this line must also create new nodes.
						leftHasChanged = true;

						// At the deepest level create vendor nodes from the vendor display columns
						if (j == idColumns.size()-1) {
							// Vendor nodes go only into vendorNodes, not into the tree. They copy
							// tn's level id and vendor id, and their generic id is the
							// abbreviation, ".", then tn's generic id, e.g. "ABC." + "12345678".
							// vendorAbbrev needs an entry for every vendor column index k.
							for (int k=0; k<vendorColumns.size();k++) {
								vendorName = csvLine.get(vendorColumns.get(k)); 
								if (vendorName.length() > 0 && !label.equals(vendorName) )   						{
									
									vn1 = new TreeNode(
											vendorName, 
											tn.getLevelId(), 
											getVendorAbbrev(k) + "." + tn.getGenericId()   
										);
									vn1.setVendorId(tn.getVendorId());
									vendorNodes.add(vn1);
									
									// Each name is kept once, in order of first use.
									if (!usedVendorNames.contains(vendorNames.get(k))) {
										usedVendorNames.add(vendorNames.get(k));
									}
								}
							}
							
						}
						
					} // Done with this column

				} // All ID columns for this line
			} // Done with this line
		} // Done with all lines


		// renumber
		theTree.numberNodes();

		return theTree;
	}
	
	/**
	 * @param k index of the vendor column
	 * @return the vendor abbreviation
	 */
	private String getVendorAbbrev(int k) {
		return vendorAbbrev.get(k);
	}
	
	/**
	 * @param k index of the vendor column
	 * @return the vendor id
	 */
	private int getVendorId(int k) {
		return vendorIds.get(k);
	}


	/**
	 * @return the compiled heading patterns
	 */
	private Pattern[] initCompiledPatterns() {
		Pattern[] compiled = new Pattern[headingPatterns.length];
		for (int i=0;i<headingPatterns.length;i++) {
			compiled[i] = Pattern.compile(headingPatterns[i]);
		}
		return compiled;
	}
	
	/**
	 * Splits a line into trimmed CSV values.
	 */
	private XlsOrCsvLine parseALine(String line) {
		XlsOrCsvLine columns = new XlsOrCsvLine();  // new row
		CSVTokenizer ct = new CSVTokenizer(line);
		while (ct.hasMoreTokens())
		{
			// Trimming turns whitespace-only entries into "", which the label and blank-entry
			// checks treat as empty.
			columns.add(ct.nextToken().trim());
		}
		return columns;
	}	
	
	/**
	 * @param csvFile the CSV file to read
	 * @throws Exception if the file cannot be read or its lines differ in column count
	 */
	private List<XlsOrCsvLine> parseCsvFile(File csvFile) throws Exception {

		List<XlsOrCsvLine> lines = new ArrayList<XlsOrCsvLine>();  // holds entire file
	
		try {
			// Open the file using LNR so we can number the lines
			LineNumberReader aLineNumberReader = new LineNumberReader(
					new FileReader(csvFile));


			while (true) {
				String line = aLineNumberReader.readLine();  // holds actual line
				if (line == null) {
					break;
				}

				XlsOrCsvLine columns = parseALine(line);
				lines.add(columns);
			} // end for
			aLineNumberReader.close();
			

			// Check to be sure all the columns have same number of values.
			int numberOfColumns = lines.get(0).size();  // headings 
			// Every line must have as many tokens as the heading line. An empty file makes
			// lines.get(0) throw. Every error here is rethrown as "Exception loading csv" with the
			// cause's message.
			for (int i=1;i<lines.size();i++) {
				if (lines.get(i).size() != numberOfColumns) {
					throw new Exception("CSV File has lines with differing number of columns.");
				}
			}
			
		} catch (Exception e) {
			LOGGER.severe("Exception "+e);
			throw new Exception("Exception loading csv\n " + e.getMessage());
		}

		
		return lines;
	}
	
	
	
	/**
	 *  Testing scenario
	 *  
	 *  TODO: Not yet complete
	 */
	public static void main(String[] args) {

		DataBaseReader.testing = true;
		DataBaseReader.setProjectId(1);
		

		CsvMapReader reader = new CsvMapReader(null);

		//TODO: Replace file chooser by some sort of network type file system iterator
		int kount = 0;
		List<String> failures = new ArrayList<String>();
		List<String> reasons = new ArrayList<String>();
		List<String> warnings = new ArrayList<String>(); 
		
		// Build the file list.
		JFileChooser chooser = new JFileChooser();
		//Set up the file chooser to let the user navigate to a directory
		//to be imported into the program.
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		chooser.setCurrentDirectory(new File("./Perl_DB/data/csv"));
		int returnVal = chooser.showOpenDialog(null);  // Using null as parent frame
		
		if(returnVal == JFileChooser.APPROVE_OPTION) {
			//get all files from directory
			
			reader.nodes = new ArrayList<TreeNode>();   // clear out old nodes
			// Both lists are reset once, before the loop, so they gather nodes from every file in
			// the directory.
			reader.vendorNodes = new ArrayList<TreeNode>();

			
			File  dir = chooser.getSelectedFile();
			File[] files = dir.listFiles();
			String processingFile;
			for (int i=0;i<files.length;i++){
            	processingFile = files[i].getName();
            	// Only names ending in lower-case ".csv" are read.
            	if (processingFile.endsWith(".csv")) {
    		        System.out.println("Processing " + processingFile);
    		        ++kount;
		        
    		        Tree theTree;
    		        
					try {
						theTree = reader.processFile(files[i], warnings);
						System.out.println("\t\tThere are " + theTree.size() + " nodes");
						List<TreeNode> nodes = theTree.getNodes();
						int kount2 = 10;
						if (nodes.size() > 0) {
						    System.out.println("\t\t\tand " + nodes.size() + " vendor nodes");
						    TreeNode vendorNode;
						    for (int j=0;j<nodes.size() && j < kount2; j++) {
								vendorNode = nodes.get(j);
								System.out.println("\tVendor " + j+ " -> " + vendorNode);
							}
						}
						
					} catch (Exception e) {
						System.out.println("* * * Exception " + e + " in file "+ processingFile );
						failures.add(processingFile);
						reasons.add("Exception " + e);
						// Only a NullPointerException gets a stack trace; other failures are
						// listed by message.
						if (e.getClass().getName().equals("java.lang.NullPointerException")) {
							e.printStackTrace();
						}
					}
				}
			} // end for files
		}
		System.out.println("\n\nProcessed " + kount + " files.\n\tThere were " + failures.size() +
				" failures.");
	 	      for (int i = 0; i<failures.size(); i++) {
      	    	  System.out.println("\t\t\t" + failures.get(i) + ": " + reasons.get(i));
        }    
       if (warnings.size() > 0) {
    	   System.out.println("\tThere were warnings:");
    	   System.out.println(warnings.toString());
       }
 
		
		System.out.println("\nAll Done!");

		// Ends the AWT threads started by the file chooser, which would otherwise keep the JVM
		// running.
		System.exit(0);
	}
}
