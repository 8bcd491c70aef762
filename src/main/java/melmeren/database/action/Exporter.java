/*
 * Builds comparison reports from map data and writes them as HTML or CSV to saveFile. The final
 * export method zeroes a static row counter and hands off to doExport, which each subclass
 * implements, usually by calling the protected helpers here. printTableBranchRows and
 * printTableNodeRows walk the "VA" rows of a Tree alongside the matching vendor rows, matched by
 * list position, and flag rows whose labels differ. comparisonExport checks out a map, has
 * CompareAction mark what changed since compareDate, and then writes each node that carries a diff
 * status through printNodeAndChildren. The controller (via setController), saveFile and theTree
 * must be set before the helpers that use them run; failureString records the last exception from
 * comparisonExport.
 */
package melmeren.database.action;

import melmeren.database.Branch;
import melmeren.database.ConceptMap;
import melmeren.database.DataBaseReader;
import melmeren.database.MajorMinorOrderedMap;
import melmeren.database.MapTag;
import melmeren.database.Report;
import melmeren.database.Tree;
import melmeren.database.TreeNode;
import melmeren.database.Vendor;
import melmeren.modes.MindMap;
import melmeren.modes.MindMapNode;
import melmeren.modes.NodeAdapter;
import melmeren.modes.mindmapmode.MindMapController;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Logger;

/**
 * Subclasses supply doExport and the output file; everything else here is shared row-formatting
 * and report-writing logic.
 */
public abstract class Exporter {

	/**
	 * Logger is per instance and named after the runtime subclass, so messages show which exporter
	 * wrote the file.
	 */
	protected Logger LOGGER = Logger.getLogger(this.getClass().getName());
	protected File saveFile;
	private String failureString;
	private MindMapController controller;
	/**
	 * Static, so one counter is shared by every Exporter instance; printNodeAndChildren advances
	 * it and outputHtmlRow uses its parity for row striping.
	 */
	static private int rowNumber;
	protected Tree theTree;
	
	/**
	 *  comma_delimited file uses a delimiter to separate a cell's value from the next cell's.
	 */
	public static String DELIMITER = ",";

	public final boolean export(String mapName, String selectedDate, String compareDate, int vendorId, String vendorName,
			boolean diffsOnly, int branchId, boolean nodesOnly) {
		
		// Resetting here makes the first dated HTML row of every export get class d0, whatever
		// earlier exports left in the static counter.
		rowNumber = 0;
		return doExport(mapName, selectedDate, compareDate, vendorId, vendorName, diffsOnly, branchId, nodesOnly);
	}
	/**
	 * Each of the supported exporters must implement the following abstract
	 * method. <br>
	 * 
	 * @param mapName
	 * @param selectedDate
	 * @param compareDate
	 * @param vendorId
	 * @param vendorName
	 * @param diffsOnly
	 * @param branchId
	 * @param nodesOnly
	 * @return true if the export succeeded
	 */
	public abstract boolean doExport(String mapName, String selectedDate, String compareDate, int vendorId, String vendorName,
			boolean diffsOnly, int branchId, boolean nodesOnly);

	/**
	 * Null until comparisonExport catches an exception; the specificExport methods return false
	 * without setting it.
	 */
	public String getFailureString() {
		return failureString;
	}

	/**
	 * Row i of each vendor list is assumed to match row i of the VA branch list, so each vendor
	 * list must be at least as long as vaBranches, or get(rowIndex) throws. maxDepth sets how many
	 * CSV cells the VA branch path fills.
	 */
	public void printTableBranchRows(PrintWriter out, String[] vendorAbbrev, String title, Tree vaTree,
			boolean diffsOnly, boolean html) throws Exception {
		
		List<Branch> vaBranches = vaTree.getBranches();

		int maxDepth = vaTree.maxDepth();
		List[] vendorBranches = new ArrayList[vendorAbbrev.length];
		for (int v = 0; v < vendorAbbrev.length; v++) {
			vendorBranches[v] = vaTree.getCorrespondingBranches(vaBranches, vendorAbbrev[v]);
		}
		if (html) {
			out.println("<br /><center><h2>" + title + "</h2></center>");
		}

		String changeStr = " ";
		if (html) {
			changeStr = "<th>Changes</th>";
			out.print("<table><tr><th>Item</th><th>VA ID</th><th>VA DISPLAY</th>");
		}
		if (vendorAbbrev != null) {
			if (html) {
				for (int v = 0; v < vendorAbbrev.length; v++) {
					out.print("<th>" + vendorAbbrev[v] + " ID</th><th>" + vendorAbbrev[v] + " Display</th>");
				}
			}
		}
		if (html) {
			out.println(changeStr + "</tr>");
		}

		// Set once any row differs for any vendor; in CSV mode it decides whether the closing
		// summary line is printed.
		boolean tablesDiffer = false;
		for (int rowIndex = 0; rowIndex < vaBranches.size(); rowIndex++) {

			Branch vaBranch = vaBranches.get(rowIndex);
			String genId = vaBranch.getBranchGenericId();

			boolean rowDiffsFound = false;
			// One differing vendor is enough to mark the row, so the scan stops at the first
			// mismatch.
			for (int j = 0; j < vendorAbbrev.length; j++) {
				Branch vendorBranch = (Branch) vendorBranches[j].get(rowIndex);
				if (!vaBranch.getBranch().equals(vendorBranch.getBranch())) {
					rowDiffsFound = true;
					tablesDiffer = true;
					break;
				}
			}

			//Write out a row for the VA generic id's
			String vaDisplay = "UNDEF";
			String vendorDisplay = "UNDEF";
			String vaDisplayString = null;
			// With diffsOnly, rows whose branches match every vendor are skipped entirely,
			// including their vendor columns.
			if (!diffsOnly || (diffsOnly && (rowDiffsFound))) {
				if (html) {
					vaDisplayString = createHtmlRowBranchContents(vaBranch);
				} else {
					vaDisplayString = createCsvRowBranchContents(vaBranch, maxDepth);
				}
				vaDisplay = vaDisplayString;
				if (html) {
					// Striping follows rowIndex, not the count of printed rows, so with diffsOnly
					// two adjacent printed rows can share a class, e.g. rows 0 and 2 both get d0.
					String rc = rowIndex % 2 == 0 ? "d0" : "d1";
					vaDisplay = "<tr class=\"" + rc + "\"><td>" + rowIndex + "</td><td>" + genId + "</td><td>"
							+ vaDisplay + "</td>";
					out.print(vaDisplay);
				} else {
					// CSV row starts with the row index and generic id, followed by the VA path
					// cells padded to maxDepth.
					vaDisplay = rowIndex + "," + genId + "," + vaDisplay;
					out.print(vaDisplay);
				}

				//Write out the matching rows for all of the vendors whose difs have been requested 
				for (int j = 0; j < vendorAbbrev.length; j++) {

					// Blank unless this vendor's branch differs, so only changed vendor values are
					// shown.
					vendorDisplay = "";
					Branch vendorBranch = (Branch) vendorBranches[j].get(rowIndex);
					// Add this vendor's data to the row as a branch item and
					// its associated generic id
					if (!vaBranch.getBranch().equals(vendorBranch.getBranch())) {
						// not equal
						if (html) {
							vendorDisplay = getHtmlVendorDisplay(vendorBranch);
						} else {
							vendorDisplay = getCsvVendorDisplay(vendorBranch);
						}
					}
					String vendorGenericId = vendorBranch.getBranchGenericId();
					// Adds the vendor abbreviation once, e.g. abbreviation "XY" and id "12.3" give
					// "XY.12.3", while "XY.12.3" is left as it is.
					if (!vendorGenericId.startsWith(vendorAbbrev[j])) {
						vendorGenericId = vendorAbbrev[j] + "." + vendorGenericId;
					}
					if (html) {
						out.print("<td>" + vendorGenericId + "</td><td>" + vendorDisplay + "</td>");
					} else {
						out.print("," + vendorGenericId + "," + vendorDisplay);
					}
				}
				String reason;
				// "Edited" if any vendor differed in the check above; otherwise a blank cell keeps
				// the column count fixed.
				if (rowDiffsFound) {
					reason = "Edited";
				} else {
					reason = " ";
				}
				out.print(html ? "<td>" + reason + "</td>" : "," + reason);
				if (html) {
					out.println("</tr>");
				} else {
					out.println();
				}
			}

		}

		// In HTML the table is always closed; in CSV a summary line replaces the table content
		// only when no row differed.
		if (html) {
			out.println("</table>");

		} else if (!tablesDiffer) {
			out.println("No differences found in " + vaBranches.size() + " rows.");
		}
	}
	
	
	/**
	 * Element 0 of vendorAbbrev stands for the VA side itself: vendorNodes[0] is the VA list and
	 * vendor columns start at index 1. k numbers only the rows actually written, so item numbers
	 * stay contiguous under diffsOnly.
	 */
	public void printTableNodeRows(PrintWriter out, String[] vendorAbbrev, String title, Tree vaTree,
			boolean diffsOnly, boolean html) throws Exception {
		TreeNode vendorNode = null;
		
		// Iterate over both Node lists in sort order

		int k = 1;
		List<TreeNode> vaNodes = vaTree.getConceptSortedNodes();
		List[] vendorNodes = new ArrayList[vendorAbbrev.length];

		// Load all of the selected vendors' corresponding Nodes into a 2 dimensional List
		vendorNodes[0] = vaNodes;
		for (int v = 1; v < vendorAbbrev.length; v++) {
			// Each vendor's node list is matched to vaNodes by position, as with branches.
			vendorNodes[v] = vaTree.getCorrespondingNodes(vaNodes, vendorAbbrev[v]);
		}
		if (html) {
			out.println("<br /><center><h2>" + title + "</h2></center>");
		}

		String changeStr = " ";
		if (html) {
			changeStr = "<th>Changes</th>";
			out.print("<table><tr><th>Item</th><th>VA NODE ID</th><th>VA NODE DISPLAY</th>");
		}
		if (html) {
			for (int v = 1; v < vendorAbbrev.length; v++) {
				out.print("<th>" + vendorAbbrev[v] + " ID</th><th>" + vendorAbbrev[v] + " Display</th>");
			}
		}
		if (html) {
			out.println(changeStr + "</tr>");
		}

		boolean tablesDiffer = false;
		int errorsFound = 0;
		int maxDepth = 10;  // fixed number of CSV columns for the expanded node path
		
		// For each VA row in the selected branches for this tree,
		//  show the value(s) from each selected vendor
		int rowIndex = 0;
		for (rowIndex = 0; rowIndex < vaNodes.size(); rowIndex++) {

			TreeNode vaNode = vaNodes.get(rowIndex);
			String genId = vaNode.getGenericId();

			boolean rowDiffsFound = false;
			boolean rowSeqError = false;
			// An empty vendor list falls back to the VA node, which gives equal ids and labels, so
			// that vendor never causes a difference or sequence error.
			for (int j = 1; j < vendorAbbrev.length; j++) {
				if (vendorNodes[j].size() > 0) {
					vendorNode = (TreeNode) vendorNodes[j].get(rowIndex);
				} else {
					vendorNode = vaNode;
				}
				
				// Verify that we are comparing nodes which correspond with one another
				if (outOfSequence(genId, vendorNode.getGenericId())) {
					errorsFound++;
					rowSeqError = true;
					tablesDiffer = true;
					break;
				}

				if (!vaNode.getLabel().equals(vendorNode.getLabel())) {
					rowDiffsFound = true;
					tablesDiffer = true;
					break;
				}
			}

			//Write out a row for the selected VAs
			String vaDisplay = "UNDEF";
			String vendorDisplay = "UNDEF";
			String vaDisplayString = null;
			// Rows with a sequence error are printed even under diffsOnly, so misaligned lists are
			// reported.
			if (!diffsOnly || (diffsOnly && (rowDiffsFound || rowSeqError))) {
				if (html) {
					vaDisplayString = createHtmlRowNodeContents(vaNode, true);
				} else {
					vaDisplayString = createCsvRowNodeContents(vaNode, maxDepth, true);
				}
				vaDisplay = vaDisplayString;
				if (html) {
					// Striping uses k, so printed rows always alternate d1, d0, d1 starting at
					// item 1.
					String rc = k % 2 == 0 ? "d0" : "d1";
					vaDisplay = "<tr class=\"" + rc + "\"><td>" + k + "</td><td>" + genId + "</td><td>" + vaDisplay
							+ "</td>";
					out.print(vaDisplay);
				} else {
					vaDisplay = k + "," + genId + "," + vaDisplay;
					out.print(vaDisplay);
				}

				// Write out the matching rows for all of the vendors whose difs have been requested

				String reason = null;
				for (int j = 1; j < vendorAbbrev.length; j++) {
					vendorDisplay = "";
					if (vendorNodes[j].size() > 0) {
						vendorNode = (TreeNode) vendorNodes[j].get(rowIndex);
					} else {
						vendorNode = vaNode;
					}

					// Reset per vendor; only the state after the last vendor and the row flags set
					// the final reason.
					reason = " ";
					// Add this vendor's data to the row
					if (vendorNode != null && !vaNode.getLabel().equals(vendorNode.getLabel())) {
						if (html) {
							vendorDisplay = createHtmlRowNodeContents(vendorNode, false);
						} else {
							vendorDisplay = createCsvRowNodeContents(vendorNode, maxDepth, false);
						}
					}
					// Built from the VA node's generic id with the vendor prefix, not from the
					// vendor node's own id.
					String vendorGenericId = vendorAbbrev[j] + "." + vaNode.getGenericId();
					if (html) {
						out.print("<td>" + vendorGenericId + "</td><td>" + vendorDisplay + "</td>");
					} else {
						out.print("," + vendorGenericId + "," + vendorDisplay);
					}
				}
				// Later assignments win, so the order sets precedence: a null last vendor node
				// beats a sequence error, which beats "Edited", which beats blank.
				if (rowDiffsFound) {
					reason = "Edited";
				}
				if (rowSeqError) {
					reason = "SEQ ERROR";
				}
				if (vendorNode == null) {
					reason = "NULL vendorNode";
				}
				out.print(html ? "<td>" + reason + "</td>" : "," + reason);
				if (html) {
					out.println("</tr>");
				} else {
					out.println();
				}
				k++;
			}
			// errorsFound counts sequence errors across all rows. The scan stops once 11 sequence
			// errors have been counted.
			if (errorsFound > 10) {
				break;
			}
		}

		if (html) {
			out.println("</table>");

		} else if (!tablesDiffer) {
			out.println("No differences found in " + vaNodes.size() + " rows.");
		}
	}


	/**
	 * Must be called before comparisonExport, which passes the controller to the reader, checkout
	 * and compare steps and closes the map through it.
	 */
	public void setController(MindMapController controller) {
		this.controller = controller;
	}

	/**
	 * Steps: check out the map at selectedDate, wrap its root, mark changes relative to
	 * compareDate, then write HTML or CSV rows for every marked node. Returns false and sets
	 * failureString on any exception.
	 */
	protected boolean comparisonExport(String mapName, String selectedDate, String compareDate, int vendorId,
			String vendorName, boolean html, int branchId) {

		CompareAction ca = null;
		PrintWriter aPrintWriter = null;
		try {
			DataBaseReader dbr = new DataBaseReader(controller);
			String abbrev = Vendor.getVendorAbbreviation(vendorId);

			// Map id is looked up by name within the current project id.
			int mapId = ConceptMap.getMapId(mapName, DataBaseReader.getProjectId());
			CheckoutAction checkout = new CheckoutAction(controller);
			MindMap checkedOutMap = checkout.createMap(mapName, branchId, selectedDate, vendorId, vendorName, 0, mapId,
					false);
			// The ordered map built from the checked-out root is what gets compared and then
			// printed.
			MajorMinorOrderedMap selectedDateMap = new MajorMinorOrderedMap(mapName, branchId, checkedOutMap.getRootNode());

			//  Mark the nodes of the selected map that changed relative to compareDate
			ca = new CompareAction(controller);
			ca.computeChanges(selectedDateMap, dbr, false, compareDate, controller, false, false,
					MapTag.getTagForBranchId(branchId), false);

			// PrintWriter(File) creates or truncates saveFile; a missing directory throws here and
			// ends in the catch block.
			aPrintWriter = new PrintWriter(saveFile);

			String subTitle = vendorName + ", Map: " + mapName;
			// Timestamp comes from DataBaseReader's shared date format.
			subTitle += ", Printed: " + DataBaseReader.sdf.format(new Date());
			if (html) {
				// HTML output is header, then heading and table rows, then a footer that closes
				// the table opened by printDatedTableRows; CSV output has no header row.
				printTableHeader(aPrintWriter, "Report");
				printDatedTableRows(aPrintWriter, vendorId, abbrev, subTitle, selectedDateMap, true, selectedDate,
						compareDate);
				printFooter(aPrintWriter);
			} else {

				// CSV FILE
				printDatedTableRows(aPrintWriter, vendorId, abbrev, subTitle, selectedDateMap, false, selectedDate,
						compareDate);
			}

			// The report file is closed before the checked-out map is closed, so a failure while
			// closing the map still leaves a complete file.
			aPrintWriter.flush();
			aPrintWriter.close();
			// Closes the checked-out map through the frame's map module manager.
			controller.getFrame().getController().getMapModuleManager().close(true);

			if (html) {
				LOGGER.info("HTML Report for '" + vendorName + " completed and written to " + saveFile);
			} else {
				LOGGER.info("CSV Report for '" + vendorName + " completed and written to " + saveFile);
			}

			return true;
		} catch (Exception e) {
			e.printStackTrace();
			failureString = e.toString();
			if (aPrintWriter != null) {
				aPrintWriter.close();
			}
			return false;
		}
	}

	/**
	 * Inline stylesheet for HTML reports; d0 and d1 match the row stripe classes, and new, edited
	 * and deleted match the spans from setDiff and createHtmlTableCellContents.
	 */
	protected String css() {
		StringBuilder sb = new StringBuilder();
		sb.append("<style media=\"screen\" type=\"text/css\">\n");
		sb.append("body {\n");
		sb.append(" margin: 5;\n");
		sb.append(" border: 5;\n");
		sb.append("padding: 10 10 10 10;\n");
		sb.append("font: normal 12px auto Verdana, Arial, Helvetica, serif;\n");
		sb.append("color: #000;\n");
		sb.append("background: #E6EAE9;\n");
		sb.append("background-image: url(image.gif);\n");
		sb.append("background-repeat: no-repeat;\n");
		sb.append("background-attachment: fixed;\n");
		sb.append("background-position: 75% 20;\n");
		sb.append("background-size: 150;\n");
		sb.append("}\n");
		sb.append("\n");
		sb.append("h1 {\n");
		sb.append("padding: 0;\n");
		sb.append("border: 0;\n");
		sb.append("margin: 0;\n");
		sb.append(" font: normal 36px auto serif;\n");
		sb.append("text-align: center;\n");
		sb.append("}\n");
		sb.append("h2 {\n");
		sb.append("font: normal 24px auto Verdana, Arial, Helvetica, sans-serif;\n");
		sb.append("text-align: center;\n");
		sb.append(" margin: 0 0 0 26px;\n");
		sb.append("}\n");
		sb.append("h3 {\n");
		sb.append("font: normal 18px auto Verdana, Arial, Helvetica, sans-serif;\n");
		sb.append("text-align: center;\n");
		sb.append(" margin: 0 0 0 26px;\n");
		sb.append("\n");
		sb.append(" }\n");
		sb.append("table {\n");
		sb.append("font: bold 11px  Verdana, Arial, Helvetica, sans-serif;\n");
		sb.append("border-collapse:collapse;\n");
		sb.append("margin: 5px 5px 0 50px;\n");
		sb.append("width: 90%;\n");
		sb.append("}\n");
		sb.append("\n");
		sb.append("th, td, tr\n");
		sb.append("{\n");
		sb.append("border: 1px solid black;\n");
		sb.append("padding: 6px;\n");
		sb.append("}\n");
		sb.append("\n");
		sb.append("th {\n");
		sb.append("text-transform: uppercase;\n");
		sb.append(" text-align: center;\n");
		sb.append("color: #273539;\n");
		sb.append("background: #B0B3B2;\n");
		sb.append("}\n");
		sb.append("\n");
		sb.append("td {\n");
		sb.append("text-align: left;\n");
		sb.append("color: #4F6B72;\n");
		sb.append("font: 10px  Verdana, Arial, Helvetica, sans-serif;\n");
		sb.append("font-weight: normal;\n");
		sb.append("}\n");
		sb.append("\n");
		sb.append("tr.d0 td {\n");
		sb.append(" background-color: #FFF;\n");
		sb.append("}\n");
		sb.append("tr.d1 td {\n");
		sb.append("background-color: #CAE8EA;\n");
		sb.append("}\n");
		sb.append(".deleted {\n");
		sb.append(" color:red;\n");
		sb.append("}\n");
		sb.append(".edited {\n");
		sb.append(" color:#CFCF00;\n"); //Yellow
		sb.append("}\n");
		sb.append(".new {\n");
		sb.append(" color:#008F00;\n"); //Green
		sb.append("}\n");
		sb.append("</style>\n");
		return sb.toString();
	}

	/**
	 * HTML mode prints the heading and column headers, earlier (compareDate) columns before later
	 * (selectedDate) columns; CSV mode prints no header. Rows come from a depth-first walk from
	 * the map root.
	 */
	protected void printDatedTableRows(PrintWriter out, int vendorId, String vendorAbbrev, String title,
			MajorMinorOrderedMap selectedDateMap, boolean html, String selectedDate, String compareDate)
					throws Exception {

		String changeStr = " ";
		if (html) {
			out.println("<br /><center><h2>" + title + "</h2></center>");
			changeStr = "<th>Changes</th>";
			out.print("<table><tr><th>Item</th><th>" + vendorAbbrev + " ID</th><th>" + vendorAbbrev + " DISPLAY at "
					+ compareDate + "</th>");
			out.print("<th>" + vendorAbbrev + " ID</th><th>" + vendorAbbrev + " Display at " + selectedDate + "</th>");

			out.println(changeStr + "</tr>");
		}
		printNodeAndChildren(out, vendorId, vendorAbbrev, selectedDateMap.getRoot(), html);
	}

	/**
	 * Closes the table and document; pairs with printTableHeader plus one table from
	 * printDatedTableRows.
	 */
	protected void printFooter(PrintWriter out) {
		out.println("</table>");
		out.println("</body>");
		out.println("</html>");
	}

	/**
	 * Opens the document and embeds the stylesheet so the report file stands alone.
	 */
	protected void printTableHeader(PrintWriter out, String title) {
		out.println("<html>");
		out.println("<head>");
		out.println("<title>" + title + "</title>");
		out.println(css());
		out.println("</head>");
		out.println("<body>");
	}

	/**
	 * Delegates to BranchReport over theTree and writes to saveFile; an exception gives false
	 * without setting failureString.
	 */
	protected boolean specificExportBranches(String mapName, String selectedDate, int vendorId, String vendorName,
			boolean diffsOnly, boolean html, int branchId) {
		try {
			Report aReport = new BranchReport(mapName, selectedDate, vendorId, vendorName, theTree, diffsOnly);
			return aReport.print(saveFile);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	/**
	 * Same as specificExportBranches but uses a plain Report.
	 */
	protected boolean specificExportNodes(String mapName, String selectedDate, int vendorId, String vendorName,
			boolean diffsOnly, boolean html, int branchId) {
		try {
			Report aReport = new Report(mapName, selectedDate, vendorId, vendorName, theTree, diffsOnly);
			return aReport.print(saveFile);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Each node label becomes its own quoted CSV cell, with a leading ", " removed and quotes
	 * doubled. Short paths are padded with commas up to maxDepth cells, e.g. labels a and b with
	 * maxDepth 4 give "a","b",, (four cells).
	 */
	private String createCsvRowBranchContents(Branch aBranch, int maxDepth) {
		List<TreeNode> nodes = aBranch.getNodes();
		StringBuilder sb = new StringBuilder();
		String ourDisplay = null;
		for (int i = 0; i < nodes.size(); i++) {
			ourDisplay = nodes.get(i).getLabel();
			// startsWith guarantees indexOf returns 0, so this drops exactly the first two
			// characters.
			if (ourDisplay.startsWith(", ")) {
				ourDisplay = ourDisplay.substring(ourDisplay.indexOf(", ") + 2);
			}
			if (i > 0) {
				sb.append(",");
			}
			sb.append("\"" + ourDisplay.replace("\"", "\"\"") + "\"");
		}

		if (maxDepth > nodes.size()) {
			for (int i = nodes.size(); i < maxDepth; i++) {
				sb.append(",");
			}
		}
		return sb.toString().trim();
	}

	/**
	 * Walks from the node up to the root, putting each ancestor in front with " | ", so the path
	 * reads root first; type only applies to the starting node. With type 1 the node's own text is
	 * empty, so root A over node B yields just "A", with no trailing separator.
	 */
	private String createCsvRowContents(MindMapNode aMindMapNode, int type) throws Exception {
		String aString = new String();
		String ourDisplay = null;
		do {
			ourDisplay = getAMindMapNodeText(aMindMapNode, type);
			type = 2; //  ancestors show only their current text
			if (!aString.equals("")) {
				aString = " | " + aString;
			}
			aString = ourDisplay + aString;
			aMindMapNode = aMindMapNode.getParentNode();
		} while (aMindMapNode != null);
		// The whole path is one quoted CSV cell, with embedded quotes doubled.
		return "\"" + aString.replace("\"", "\"\"") + "\"";
	}

	/**
	 * With expand, up to maxDepth-1 ancestors become separate quoted cells ahead of the node, and
	 * each step past the root adds one empty cell. Example with maxDepth 10 and path A > B > C for
	 * node C: "A","B","C" plus seven commas, ten cells in all. Deeper paths lose their topmost
	 * ancestors.
	 */
	private String createCsvRowNodeContents(TreeNode aTreeNode, int maxDepth, boolean expand) {
		StringBuilder sb = new StringBuilder();
		String ourDisplay = null;

		ourDisplay = "\"" + aTreeNode.getLabel().replace("\"", "\"\"") + "\"";

		boolean nullParentFound = false;
		if (expand) {
			for (int i = 1; i < maxDepth; i++) {
				if (nullParentFound) {
					ourDisplay += ",";
				} else {
					aTreeNode = aTreeNode.getParent();
					if (aTreeNode == null) {
						nullParentFound = true;
						ourDisplay += ",";
					} else {
						ourDisplay = "\"" + aTreeNode.getLabel().replace("\"", "\"\"") + "\"," + ourDisplay;
					}
				}
			}
		}
		sb.append(ourDisplay);

		return sb.toString().trim();
	}


	/**
	 * HTML variant of the branch path: labels joined by " | " in one cell, with no padding and no
	 * quoting.
	 */
	private String createHtmlRowBranchContents(Branch aBranch) {
		List<TreeNode> nodes = aBranch.getNodes();
		StringBuilder sb = new StringBuilder();
		String ourDisplay = null;
		for (int i = 0; i < nodes.size(); i++) {
			ourDisplay = nodes.get(i).getLabel();
			if (ourDisplay.startsWith(", ")) {
				ourDisplay = ourDisplay.substring(ourDisplay.indexOf(", ") + 2);
			}
			if (i > 0) {
				sb.append(" | ");
			}
			sb.append(ourDisplay);
		}

		return sb.toString().trim();
	}

	/**
	 * With expand the full path up to the root is joined by " | ", with no depth limit, unlike the
	 * CSV variant.
	 */
	private String createHtmlRowNodeContents(TreeNode aTreeNode, boolean expand) {
		StringBuilder sb = new StringBuilder();
		String ourDisplay = null;

		ourDisplay = aTreeNode.getLabel();

		if (expand) {
			while (true) {
				aTreeNode = aTreeNode.getParent();
				if (aTreeNode == null) {
					break;
				}
				ourDisplay = aTreeNode.getLabel() + " | " + ourDisplay;
			}
		}
		sb.append(ourDisplay);

		return sb.toString().trim();
	}

	/**
	 * Builds the same root-first path as createCsvRowContents but unquoted, and colours only the
	 * starting node. new applies for type 2 with status 1, deleted for type 2 with status 3, and
	 * edited for type 3 with status 2; other combinations stay plain.
	 */
	private String createHtmlTableCellContents(MindMapNode aMindMapNode, int type, int diffStatus) throws Exception {
		String aString = new String();
		String ourDisplay = null;

		boolean firstTime = true;
		do {
			ourDisplay = getAMindMapNodeText(aMindMapNode, type);

			if (firstTime) {
				if ((type == 2) && (diffStatus == 1)) {
					ourDisplay = "<span class = 'new'>" + ourDisplay + "</span>";
				} else if ((type == 2) && (diffStatus == 3)) {
					ourDisplay = "<span class = 'deleted'>" + ourDisplay + "</span>";
				} else if ((type == 3) && (diffStatus == 2)) {
					ourDisplay = "<span class = 'edited'>" + ourDisplay + "</span>";
				}
			}
			firstTime = false;
			type = 2; //  ancestors show only their current text
			if (!aString.equals("")) {
				aString = " | " + aString;
			}
			aString = ourDisplay + aString;
			aMindMapNode = aMindMapNode.getParentNode();
		} while (aMindMapNode != null);
		return aString;
	}

	/**
	 * type 1 gives empty text; type 2 gives the text with a leading ", " removed. Types 3 and 4
	 * split at the backspace-plus-" WAS" marker, taking the current part before it or the earlier
	 * part after it, skipping its five characters. Example: "new\b WASold" gives "new" for 3 and
	 * "old" for 4. Any other type throws.
	 */
	private String getAMindMapNodeText(MindMapNode aMindMapNode, int type) throws Exception {
		String ourDisplay;
		if (type == 1) {
			ourDisplay = "";
		} else if (type == 2) {
			ourDisplay = aMindMapNode.getText();
			if (ourDisplay.startsWith(", ")) {
				ourDisplay = ourDisplay.substring(ourDisplay.indexOf(", ") + 2).trim();
			}
		} else if ((type == 3) || (type == 4)) {
			ourDisplay = aMindMapNode.getText();
			int whereWASIs = ourDisplay.indexOf("\b WAS");
			if (whereWASIs == -1) {
				//	No "WAS" marker: the whole text is used.
				ourDisplay = ourDisplay.trim();
			} else if (type == 3) {
				//	return the part of the string to the left of the "WAS" marker
				ourDisplay = ourDisplay.substring(0, whereWASIs).trim();
			} else {
				//	return the part of the string to the right of the "WAS" marker
				ourDisplay = ourDisplay.substring(whereWASIs + 5).trim();
			}
		} else {
			throw new Exception("Exporter.getAMindMapNodeText type is " + type);
		}
		return ourDisplay;
	}

	/**
	 * Reads the static branch id held by DataBaseReader, not the branchId passed to the export
	 * methods.
	 */
	private int getBranchId() {
		return DataBaseReader.branchId;
	}

	/**
	 * Unlike createCsvRowBranchContents, all labels go into one quoted cell joined by " | ", so a
	 * vendor column is always one CSV field.
	 */
	private String getCsvVendorDisplay(Branch aBranch) {
		List<TreeNode> nodes = aBranch.getNodes();
		StringBuilder sb = new StringBuilder("\"");
		String ourDisplay = null;
		for (int i = 0; i < nodes.size(); i++) {
			ourDisplay = nodes.get(i).getLabel();
			if (ourDisplay.startsWith(", ")) {
				ourDisplay = ourDisplay.substring(ourDisplay.indexOf(", ") + 2);
			}
			if (i > 0) {
				sb.append(" | ");
			}
			sb.append(ourDisplay.replace("\"", "\"\""));
		}
		sb.append("\"");
		return sb.toString().trim();
	}

	/**
	 * Returns the index of the first character for which Character.isDigit is true, or -1 for an
	 * empty or digit-free id.
	 */
	private int getFirstDigit(String vaId) {
		int len = vaId.length();
		for (int i = 0; i < len; i++) {
			if (Character.isDigit(vaId.charAt(i))) {
				return i;
			}
		}
		return -1;
	}

	private String getHtmlVendorDisplay(Branch branch) {
		// Create Html representation of rows connected to rows of the VA
		List<TreeNode> nodes = branch.getNodes();

		StringBuilder sb = new StringBuilder();
		String ourDisplay = null;
		for (int i = 0; i < nodes.size(); i++) {
			ourDisplay = nodes.get(i).getLabel();
			if (ourDisplay.startsWith(", ")) {
				ourDisplay = ourDisplay.substring(ourDisplay.indexOf(", ") + 2);
			}
			if (i > 0) {
				sb.append(" | ");
			}
			sb.append(ourDisplay);
		}

		return sb.toString().trim();
	}

	/**
	 * Test to see if vaId and vendorId are in sequence. 
	 * Return true if they are NOT; false if they are in order.
	 * 
	 * @param vaId
	 * @param vendorId
	 * @return true if the ids do not correspond
	 */
	private boolean outOfSequence(String vaId, String vendorId) {
		// Compares the ids from their first digit onward, after dropping the vendor id's last
		// dotted segment. Example: "N12.3" and "XY.12.3.7" both reduce to "12.3", so they are in
		// sequence and the result is false.
		int vaDigitPosition = getFirstDigit(vaId);
		int vendorDigitPosition = getFirstDigit(vendorId);

		if ((vaDigitPosition == -1) && (vendorDigitPosition == -1)) {
			return false; //  Both nodes are missing numeric connection extensions.  That's OK.
		}
		if ((vaDigitPosition != -1) && (vendorDigitPosition != -1)) {
			// Check whether the vendor's connection record extension matches that of the VA
			vaId = vaId.substring(vaDigitPosition);
			vendorId = vendorId.substring(vendorDigitPosition);
			// Only the final segment is dropped; a vendor suffix with no dot is compared whole.
			int loc = vendorId.lastIndexOf(".");
			if (loc != -1) {
				vendorId = vendorId.substring(0, loc);
			}
			return !vendorId.equals(vaId);
		} else {
			return true;  //  one's got a connection extension and the other doesn't
		}
	}

	/**
	 * CSV columns are id, generic id, earlier text, generic id again, later text and the change
	 * word. The abbreviation prefix is skipped for vendor id 0 and when the id already starts with
	 * it.
	 */
	private void outputCsvRow(PrintWriter out, int vendorId, String vendorAbbrev, MindMapNode root,
			String earlierDisplayString, String laterDisplayString, int diffStatus) throws Exception {
		String genericId = root.getAttribute("genericId");

		//	don't add prefix for vendorid of zero
		if (vendorId != 0) {
			if (!genericId.startsWith(vendorAbbrev)) {
				genericId = vendorAbbrev + "." + genericId;
			}
		}

		String diff = setDiff(diffStatus, false);
		out.print(root.getAttribute("id") + "," + genericId + "," + earlierDisplayString + ","
				+ genericId + "," + laterDisplayString + "," + diff + "\n");
	}

	/**
	 * Stripe parity comes from the shared rowNumber, which printNodeAndChildren advances after
	 * each call. The row is printed with no trailing newline.
	 */
	private void outputHtmlRow(PrintWriter out, int vendorId, String vendorAbbrev, MindMapNode root,
			String earlierDisplayString, String laterDisplayString, int diffStatus) throws Exception {
		String genericId = root.getAttribute("genericId");

		//	don't add prefix for vendorid of zero
		if (vendorId != 0) {
			if (!genericId.startsWith(vendorAbbrev)) {
				genericId = vendorAbbrev + "." + genericId;
			}
		}
		String rc = rowNumber % 2 == 0 ? "d0" : "d1";

		String diff = setDiff(diffStatus, true);
		out.print("<tr class=\"" + rc + "\">" + "<td>" + root.getAttribute("id") + "</td>" + "<td>" + genericId + "</td>"
				+ "<td>" + earlierDisplayString + "</td>" + "<td>" + genericId + "</td>" + "<td>" + laterDisplayString
				+ "</td>" + "<td>" + diff + "</td>" + "</tr>");
	}

	/**
	 * Pre-order, depth-first: status 1 (new) shows empty earlier and current later text; 2
	 * (edited) shows the text after and before the WAS marker; 3 (deleted) shows current earlier
	 * and empty later text. Status 4 prints nothing, other non-zero values throw, and 0 is
	 * skipped; children are visited in every case that does not throw.
	 */
	private void printNodeAndChildren(PrintWriter out, int vendorId, String vendorAbbrev, MindMapNode root, boolean html)
			throws Exception {
		String earlierDisplayString = null;
		String laterDisplayString = null;

		// Every node reached must be a NodeAdapter, or the cast throws ClassCastException.
		int diffStatus = ((NodeAdapter) root).getDiffStatus();
		if (diffStatus != 0) {
			if (diffStatus == 1) {
				if (html) {
					earlierDisplayString = createHtmlTableCellContents(root, 1, diffStatus);
					laterDisplayString = createHtmlTableCellContents(root, 2, diffStatus);
					outputHtmlRow(out, vendorId, vendorAbbrev, root, earlierDisplayString, laterDisplayString,
							diffStatus);
				} else {
					earlierDisplayString = createCsvRowContents(root, 1);
					laterDisplayString = createCsvRowContents(root, 2);
					outputCsvRow(out, vendorId, vendorAbbrev, root, earlierDisplayString, laterDisplayString,
							diffStatus);
				}
			} else if (diffStatus == 2) {
				if (html) {
					earlierDisplayString = createHtmlTableCellContents(root, 4, diffStatus);
					laterDisplayString = createHtmlTableCellContents(root, 3, diffStatus);
					outputHtmlRow(out, vendorId, vendorAbbrev, root, earlierDisplayString, laterDisplayString,
							diffStatus);
				} else {
					earlierDisplayString = createCsvRowContents(root, 4);
					laterDisplayString = createCsvRowContents(root, 3);
					outputCsvRow(out, vendorId, vendorAbbrev, root, earlierDisplayString, laterDisplayString,
							diffStatus);
				}
			} else if (diffStatus == 3) {
				if (html) {
					earlierDisplayString = createHtmlTableCellContents(root, 2, diffStatus);
					laterDisplayString = createHtmlTableCellContents(root, 1, diffStatus);
					outputHtmlRow(out, vendorId, vendorAbbrev, root, earlierDisplayString, laterDisplayString,
							diffStatus);
				} else {
					earlierDisplayString = createCsvRowContents(root, 2);
					laterDisplayString = createCsvRowContents(root, 1);
					outputCsvRow(out, vendorId, vendorAbbrev, root, earlierDisplayString, laterDisplayString,
							diffStatus);
				}
			} else if (diffStatus != 4) {
				// status 4 writes no row but still counts
				throw new Exception("Exporter.printNodeAndChildren diffStatus is " + diffStatus);
			}
			// Counted for statuses 1 to 4, so a status-4 node prints nothing yet flips the stripe
			// parity of the next HTML row.
			rowNumber++;
		}

		List<MindMapNode> children = root.getChildren();
		for (int i = 0; i < children.size(); i++) {
			MindMapNode child = children.get(i);
			printNodeAndChildren(out, vendorId, vendorAbbrev, child, html);
		}
	}

	/**
	 * Maps 1, 2 and 3 to new, edited and deleted, wrapped in the matching CSS span for HTML.
	 * Anything else throws, which printNodeAndChildren avoids by never writing a row for status 4.
	 */
	private String setDiff(int diffStatus, boolean html) throws Exception {
		String diff = null;
		if (html) {
			if (diffStatus == 1) {
				diff = "<span class = 'new'>new</span>";
			} else if (diffStatus == 2) {
				diff = "<span class = 'edited'>edited</span>";
			} else if (diffStatus == 3) {
				diff = "<span class = 'deleted'>deleted</span>";
			} else {
				throw new Exception("Exporter.outputHtml diffStatus is " + diffStatus);
			}
		} else if (diffStatus == 1) {
			diff = "new";
		} else if (diffStatus == 2) {
			diff = "edited";
		} else if (diffStatus == 3) {
			diff = "deleted";
		} else {
			throw new Exception("Exporter.outputHtml diffStatus is " + diffStatus);
		}
		return diff;

	}

}
