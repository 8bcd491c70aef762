/*
 * Reads one worksheet of an Excel file through Aspose Cells and turns its rows into a Tree of
 * TreeNodes. processFile clears the column lists and then calls parseXlsFile to load the workbook
 * and let the user pick a sheet. It next calls checkHeaders to sort the headings in row 0 into
 * column kinds, then createVendorLookup, then createTree. createTree walks the data rows and
 * treats each assessment column as one tree level. A stack of open nodes decides where each new
 * node is attached, and the same pass collects vendor nodes, change-request strings and a per-row
 * branch key used to spot duplicate rows. The cells field set by parseXlsFile is read by getRow
 * and createTree, so parseXlsFile must run first.
 */
package melmeren.database.action.reader;

import com.aspose.cells.Cells;
import com.aspose.cells.License;
import com.aspose.cells.Row;
import com.aspose.cells.Workbook;
import com.aspose.cells.Worksheet;

import melmeren.database.CSVTokenizer;
import melmeren.database.DataBaseReader;
import melmeren.database.Tree;
import melmeren.database.TreeNode;
import melmeren.database.User;
import melmeren.database.action.MapReader;
import melmeren.database.action.XlsOrCsvLine;
import melmeren.database.action.panel.XlsWorkbookSheetSelectorPanel;
import melmeren.main.MelmeRenMain;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Stack;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

/**
 * Reads a map from a worksheet of an Excel file.
 */
public class ExcelMapReader extends MapReader {

	/**
	 * Set by the second constructor or by the user's choice in parseXlsFile, and appended to the
	 * file path as the tree's source.
	 */
	protected String sheetName;

	private MelmeRenMain theFrame;

	/**
	 * The index in this array is the zero-based column number, so "A" is 0 and "AB" is 27. Only
	 * columns A through AG can be named by label.
	 */
	public static final String[] columnLabels = new String[] { "A", "B", "C",
			"D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P",
			"Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "AA", "AB", "AC",
			"AD", "AE", "AF", "AG" };

	/**
	 * Highest row index holding data, from getMaxDataRow; it stays 0 until parseXlsFile has run.
	 */
	protected int maxRow;

	/**
	 * Loads the license resource that sits next to this class. If the subscription ends within
	 * five days and the entered user role can act as tester, it shows a warning dialog.
	 */
	public ExcelMapReader(MelmeRenMain aFrame) {
		theFrame = aFrame;

		InputStream myStream = this.getClass().getResourceAsStream(
				"Aspose.Cells.lic");
		License license = new License();
		license.setLicense(myStream);

		LOGGER.info("License for Aspose loaded, expires "
				+ License.getSubscriptionExpireDate());

		// Warn testers when the license expires within the next five days
		Date today = new Date();
		// 1000 * 60 * 60 * 24 * 5 = 432,000,000 milliseconds.
		long fiveDays = 1000l * 60 * 60 * 24 * 5;
		// Moving today five days ahead lets after() report an expiry that falls before that point.
		today.setTime(today.getTime() + fiveDays);

		if (today.after(License.getSubscriptionExpireDate())) {
			if (User.canActAs(DataBaseReader.enteredUserRole, "tester"))
				JOptionPane
						.showMessageDialog(null, "Aspose license is expiring!");
		}
	}

	/**
	 * Runs the license check first; parseXlsFile later replaces the preset sheet name with the
	 * user's choice.
	 */
	public ExcelMapReader(MelmeRenMain aFrame, String workSheetName) {
		this(aFrame);
		sheetName = workSheetName;
	};

	public int getMaxRow() {
		return maxRow;
	}

	/**
	 * Reads from the cells field, so it is valid only after parseXlsFile has set it.
	 */
	public Row getRow(int i) {
		return cells.getRows().getRowByIndex(i);
	}

	@Override
	public String getSheetName() {
		return sheetName;
	}

	/*
	 * Opens the xls file, lets the user choose a sheet and returns the cells
	 * of that sheet; returns null if the user cancels or the sheet is missing.
	 */
	public Cells parseXlsFile(File xlsFile) throws Exception {
		List<XlsOrCsvLine> lines = new ArrayList<XlsOrCsvLine>();
		if (!xlsFile.exists())
			throw new FileNotFoundException();
		lines = new ArrayList<XlsOrCsvLine>();
		// The stream is closed in finally whether or not the Workbook constructor fails; a failure
		// is printed and rethrown.
		InputStream fstream = new FileInputStream(xlsFile);
		Workbook wb = null;
		try {
			wb = new Workbook(fstream);
			wb.setFileName(xlsFile.getName());
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			fstream.close();
		}

		// Have the user choose the sheet to read
		XlsWorkbookSheetSelectorPanel imp = new XlsWorkbookSheetSelectorPanel(
				theFrame, "Sheet Selector", true, wb);

		imp.setVisible(true);
		// A cancelled selection returns null, which processFile turns into a null tree.
		if (imp.wasCancelled())
			return null;

		// Kept in the field so getSheetName can report it for the tree's source path.
		sheetName = imp.getSheetCombo().getSelectedItem().toString();

		Worksheet sheet = null;
		try {
			// A failed lookup is shown to the user and returns null instead of propagating the
			// exception.
			sheet = wb.getWorksheets().get(sheetName);
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, "Sheet " + sheetName
					+ " not found in " + xlsFile.getName());
			return null;
		}

		cells = sheet.getCells();
		maxRow = cells.getMaxDataRow();

		int maxCol = cells.getMaxDataColumn();

		LOGGER.info("The file is " + sheet.getWorkbook().getFileName()
				+ "\nSheet is " + sheet.getName() + "\nCells size is "
				+ cells.getCount() + "\nMax Rows = " + maxRow
				+ ", Max Cols = " + maxCol);
		return cells;
	}

	/**
	 * The main loop for processing a file
	 * 
	 * @throws Exception
	 */
	@Override
	public Tree processFile(File aFile, List<String> rejected) throws Exception {
		fileName = aFile.getAbsolutePath();
		// checkHeaders only appends to these lists, so clearing them keeps a second file read by
		// the same reader from inheriting the first file's columns.
		assessColumns.clear();
		idColumns.clear();
		vendorColumns.clear();
		blankColumns.clear();
		rfcColumns.clear();
		rfcColumnHeadings.clear();
		vendorNames.clear();
		// createVendorLookup appends to these in vendorNames order.
		vendorAbbrev.clear();
		vendorIds.clear();
		
		cells = parseXlsFile(aFile);

		if (cells == null)
			return null;

		// checkHeaders fills vendorNames, which createVendorLookup needs, so the two calls must
		// stay in this order.
		checkHeaders(cells, cells.getMaxColumn());
		createVendorLookup();

		StringBuffer warnings = new StringBuffer();
		return createTree(cells, cells.getMaxColumn(), warnings);
	}

	protected Tree createTree(Cells cells, int maxCol, StringBuffer warnings)
			throws Exception {
		Stack<TreeNode> activeNodes = new Stack<TreeNode>();

		// Row 1 sets the tree's type, and every later data row must carry the same type.
		String rootNodeType = cells.get(1, typeColumn).getDisplayStringValue();

		// The root's generic id is the first six characters of row 1's generic id; a shorter value
		// throws StringIndexOutOfBoundsException here.
		TreeNode rootNode = new TreeNode(rootNodeType, -1, cells.get(1,
				genericIdColumn).getDisplayStringValue().substring(0, 6));

		nodes.add(rootNode);

		Tree theTree = new Tree();
		theTree.setSourceFile(fileName + "/" + getSheetName());
		theTree.setRoot(rootNode);
		activeNodes.push(rootNode);

		// Holds the last non-blank value seen at each level, so blank cells still add a value to
		// the branch key.
		List<String> previousAssessValue = new ArrayList<String>(assessColumns
				.size());
		for (int i = 0; i < assessColumns.size(); i++) {
			previousAssessValue.add("");
		}

		// The duplicate flag and branch map are reset for each tree, since each tree's row numbers
		// start again at 1.
		setDuplicatesFound(false);
		getBranches().clear();

		// Row 0 holds headings. The loop ends early at the first row whose column A is null or
		// blank.
		for (int i = 1; i <= cells.getMaxRow(); i++) {

			if ((cells.get(i, 0) == null)
					|| (cells.get(i, 0).getDisplayStringValue().trim().equals(""))) {
				break;
			}

			if (!cells.get(i, typeColumn).getDisplayStringValue().equals(
					rootNodeType)) {
				throw new Exception("Row "
						+ (i + 1)
						+ " has type of "
						+ cells.get(i, typeColumn).getDisplayStringValue()
						+ " which differs from the original " + rootNodeType);
			}

			Row xlsLine = getRow(i);

			// Once this row adds a node at some level, every deeper non-blank level in the row
			// also adds a new node, even when its label matches the node still open at that depth.
			boolean leftHasChanged = false;

			// The next 3 lines keep compiler from complaining about
			// uninitialized local variables.
			TreeNode tn = null;
			String assessColumnValue = "";
			// Example: type "Vitals", first level "Heart", second level blank after an earlier
			// "Rate" gives the key " \b vitals \b heart \b rate".
			String branch = " \b "
					+ cells.get(1, typeColumn).getDisplayStringValue().trim()
							.toLowerCase();

			// loop over the various Assessment columns
			for (int j = 0; j < assessColumns.size(); j++) {
				assessColumnValue = xlsLine.get(assessColumns.get(j)
						.intValue()).getDisplayStringValue().trim();
				if (assessColumnValue.equals("")) {
					branch += " \b "
							+ previousAssessValue.get(j).toLowerCase();
				} else {
					branch += " \b " + assessColumnValue.toLowerCase();
				}

				// A blank cell adds no node; the node open at that level, if any, stays the parent
				// for deeper levels.
				if (assessColumnValue.equals(""))
					continue;

				// A value equal to the node still open at this level reuses that node. A node opened
				// under an earlier parent was popped, so the same value there adds a new node.
				if (!(activeNodes.size() > j + 1
						&& activeNodes.get(j + 1).getLabel().equals(assessColumnValue))
						|| leftHasChanged) {

					previousAssessValue.set(j, assessColumnValue);

					// Do some error checking

					// 1. Data in columns past a blank column is invalid
					int l = blankColumns.size() - 1;
					if (l > 0)
						for (int k = maxCol; k >= 0; k--) {

							if (!xlsLine.get(k).getDisplayStringValue().trim().equals(""))
								warnings
										.append("Non blank entry under blank heading encountered in line "
												+ (i + 1)
												+ ".\n"
												+ "Line is "
												+ printXlsLine(cells, i)
												+ "\n"
												+ "Entry is "
												+ xlsLine.get(k) + "\n");
							if (--l < 0)
								break;
						}

					// The stack must hold the root plus one open node for each level before j;
					// fewer means the row skips a level that has no open parent.
					if (activeNodes.size() < (j + 1))
						throw new Exception(
								"Attempting to add a node without a parent in row"
										+ (i + 1));

					// Popping down to j + 1 entries leaves the level j - 1 node, or the root for
					// level 0, on top as the parent.
					while (activeNodes.size() > (j + 1)) {
						activeNodes.pop();
					}

					String label = xlsLine.get(assessColumns.get(j).intValue()).getDisplayStringValue().trim();

					if ((label == null) || label.trim().equals("")) {
						throw new Exception(
								"Empty label for new node encountered in line "
										+ (i + 1) + "\n column " + j + ".\n"
										+ "Line is " + printXlsLine(cells, i)
										+ "\n" + "Entry is " + label + "\n");
					}
					
					try {
						// The level id comes from the id column paired with level j, and a
						// non-numeric value throws NumberFormatException. The generic id prefix is
						// 8 + 2j characters long: 8 at level 0, 10 at level 1, 12 at level 2.
						tn = new TreeNode(label, Integer
								.parseInt(xlsLine.get(idColumns.get(j)
										.intValue()).getDisplayStringValue()),
								xlsLine.get(genericIdColumn)
										.getDisplayStringValue().substring(0,
												8 + 2 * j));
					} catch (StringIndexOutOfBoundsException e) {
						String msg = "Invalid field encountered new node encountered in line "
								+ (i + 1)
								+ "\n column "
								+ genericIdColumn
								+ ".\n"
								+ "Line is "
								+ printXlsLine(cells, i)
								+ "\n"
								+ "GenericId is "
								+ xlsLine.get(genericIdColumn)
										.getDisplayStringValue().trim() + "\n";
						// A generic id too short for this level is shown to the user and rethrown
						// with the row's contents.
						JOptionPane.showMessageDialog(null, msg);
						throw new Exception(msg);
					}
					nodes.add(tn);
					activeNodes.peek().addChild(tn);
					activeNodes.peek().setChildrenLoaded(true);
					tn.setParent(activeNodes.peek());
					tn.setFolded(true);
					// The new node becomes the open node for level j, so later rows with the same
					// value at this level reuse it.
					activeNodes.push(tn);

					leftHasChanged = true;

					/** *********ADD VENDOR NODES************** */

					if (j == idColumns.size() - 1) {
						for (int k = 0; k < vendorColumns.size(); k++) {
							String str = xlsLine
									.get(vendorColumns.get(k).intValue())
									.getDisplayStringValue().trim();
							if (str.length() > 0) {
								if (!label.equals(str)) {
									TreeNode vn = new TreeNode(str, tn
											.getLevelId(),
											getVendorAbbrev(k) + "."
													+ tn.getGenericId());
									vn.setVendorId(getVendorId(k));
									vendorNodes.add(vn);
									// usedVendorNames lists each vendor that produced at least one
									// node, once.
									if (!usedVendorNames.contains(vendorNames
											.get(k)))
										usedVendorNames.add(vendorNames.get(k));
								}
							}
						}
					}

				}
			}

			// The first row with a key is stored in the map. A later row with the same key sets
			// the flag and logs both rows, numbered from 1, with '\b' shown as '|'.
			if (getBranches().containsKey(branch)) {
				setDuplicatesFound(true);
				String row = branch.replace('\b', '|');
				Logger.getLogger(this.getClass().getName()).warning(
						"Row " + (getBranches().get(branch) + 1)
								+ " is duplicated in row " + (i + 1)
								+ ", row is: " + row);
			} else
				getBranches().put(branch, i);

			// Each non-blank change-request cell is stored as "heading:value" on the top of the
			// stack. If this row's deeper levels were blank, that top node can be one opened by an
			// earlier row.
			for (int j = 0; j < rfcColumns.size(); j++) {
				String rfcValue = xlsLine.get(rfcColumns.get(j).intValue())
						.getDisplayStringValue().trim();
				if (rfcValue.equals(""))
					continue;
				activeNodes.peek().addCr(rfcColumnHeadings.get(j) + ":" + rfcValue);
			}
		} // end of for corresponding to i (line number) loop

		// Nodes are numbered only after every row has been attached.
		theTree.numberNodes();
		return theTree;
	}

	/* Returns -1 if string doesn't represent one of the columns */
	protected int getColumnNumber(String string) {
		// Lookup is exact and case-sensitive, so "ab" or " AB" returns -1.
		if (string == null)
			return -1;
		for (int k = 0; k < columnLabels.length; k++) {
			if (string.equals(columnLabels[k]))
				return k;
		}
		return -1;
	}

	protected int getVendorId(int k) {
		// vendorIds is indexed in step with vendorColumns, so k is the vendor column's position in
		// that list.
		return vendorIds.get(k).intValue();
	}

	/** Removes leading AND trailing spaces as well as embedded spaces */
	protected String removeEmbeddedSpaces(String str) {
		// Only the space character is removed; tabs and other whitespace stay.
		return str.replace(" ", "");
	}

	/**
	 * Classifies the heading row of the sheet into the column lists.
	 * 
	 * @param cells
	 * @param maxCol
	 * @throws Exception
	 */
	private void checkHeaders(Cells cells, int maxCol) throws Exception {
		// Both start at -1 so the map check after the loop can tell whether their headings were
		// found.
		typeColumn = -1;
		genericIdColumn = -1;

		// Each heading in row 0 must match one of the compiled patterns, or the method throws with
		// the column numbered from 1.
		for (int i = 0; i <= maxCol; i++) {
			boolean patternMatched = false;
			String heading = cells.get(0, i).getDisplayStringValue();
			for (int j = 0; j < theColumnInfo.getCompiledPatterns().size(); j++) {
				Pattern compiled = theColumnInfo.getCompiledPattern(j);
				if (!compiled.matcher(heading).matches()) {
					continue;
				} else {
					patternMatched = true;
				}
				// the index of the matching pattern is the heading type
				int headingType = j;
				// The first matching pattern decides the heading kind, and the break after the
				// switch ignores any later matches. A repeated type or generic id heading keeps
				// the last column found.
				switch (headingType) {
				case TYPE_COLUMN:
					typeColumn = i;
					break;
				case ASSESS_COLUMN:
				case ASSESSMENT_GENERIC_VALUE_DESCRIPTION_COLUMN:
					assessColumns.add(Integer.valueOf(i));
					break;
				case ID_COLUMN:
					idColumns.add(Integer.valueOf(i));
					break;
				case GENERIC_ID_COLUMN:
					genericIdColumn = i;
					break;
				case VENDOR_DISPLAY_COLUMN:
					vendorColumns.add(Integer.valueOf(i));
					break;
				case RFC_COLUMN:
					rfcColumns.add(Integer.valueOf(i));
					rfcColumnHeadings.add(heading.trim());
					break;
				case BLANK_COLUMN:
					blankColumns.add(Integer.valueOf(i));
					break;
				default:
					break;
				}
				break;
			}
			if (!patternMatched)
				throw new Exception(
						"Unknown heading encountered in column "
								+ (i + 1)
								+ ".\n"
								+ "Unknown heading is "
								+ heading
								+ "\n"
						);

		}
		// A sheet with no type column, no assessment column or no generic id column is rejected.
		if ((typeColumn == -1) || (assessColumns.size() == 0)
				|| (genericIdColumn == -1))
			throw new Exception("Extremely likely that this is not a map.");

		// The vendor name is the heading text before its first space, so "Alpha Label" gives
		// "Alpha". A heading without a space makes indexOf return -1, and substring throws.
		for (int i = 0; i < vendorColumns.size(); i++) {
			String str = cells.get(0, (vendorColumns.get(i)).intValue())
					.getDisplayStringValue();
			int loc = str.indexOf(" ");
			vendorNames.add(str.substring(0, loc));
		}

		// throws an error if any blank columns with headings are detected
		int j = blankColumns.size() - 1;
		if (j >= 0)
			for (int i = maxCol; i >= 0; i--) {
				if (blankColumns.get(j).intValue() != i)
					throw new Exception("Blank headings encountered.");
				if (--j < 0)
					return;
			}
		return;
	}

	/*
	 * Returns the vendor abbreviation for the k-th vendor column.
	 */
	private String getVendorAbbrev(int k) {
		return vendorAbbrev.get(k);
	}

	private XlsOrCsvLine parseALine(String line) {
		// Splits one comma-separated line with CSVTokenizer and trims each token into an
		// XlsOrCsvLine.
		XlsOrCsvLine columns = new XlsOrCsvLine();
		CSVTokenizer ct = new CSVTokenizer(line);
		while (ct.hasMoreTokens()) {
			columns.add(ct.nextToken().trim());
		}
		return columns;
	}

	private String printXlsLine(Cells cells, int row) {
		// Builds the row's display values for error messages, each in brackets and separated by
		// commas, such as "[a],[],[b]", up to getMaxColumn.
		StringBuilder sb = new StringBuilder();
		for (int j = 0; j <= cells.getMaxColumn(); j++) {
			if (j > 0)
				sb.append(",");
			sb.append("[");
			sb.append(cells.get(row, j).getDisplayStringValue());
			sb.append("]");
		}
		return sb.toString();
	}

}
