/*
 * Abstract base for readers that turn an import file into a Tree. ColumnInfo pairs each column
 * slot with a header pattern and a label. The public fields hold state that a subclass fills while
 * running processFile: column index lists, cells, the type and generic id columns, the duplicate
 * flag and vendor data. ImportMapAction reads that state afterwards. createVendorLookup resolves
 * the collected vendor names to abbreviations and ids from the database.
 */
package melmeren.database.action;

import com.aspose.cells.Cells;

import melmeren.database.ArchiveConnection;
import melmeren.database.Tree;
import melmeren.database.TreeNode;
import melmeren.database.Vendor;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;
import java.util.regex.Pattern;

public abstract class MapReader {
	/**
	 * These are slot numbers in ColumnInfo, each paired in the constructor with a header pattern
	 * and label; they are not fixed sheet positions, which subclasses record in typeColumn and the
	 * index lists.
	 */
	public static final int TYPE_COLUMN = 0;
	public static final int ASSESS_COLUMN = 1;
	public static final int ID_COLUMN = 2;
	public static final int ASSESSMENT_GENERIC_NAME_COLUMN = 3;
	public static final int ASSESSMENT_GENERIC_VALUE_DESCRIPTION_COLUMN = 4;
	public static final int ALTERNATE_VALUE_COLUMN = 5;
	public static final int GENERIC_ID_COLUMN = 6;
	public static final int VERSION_COLUMN = 7;
	public static final int VENDOR_DISPLAY_COLUMN = 8;
	public static final int VENDOR_ID_COLUMN = 9;
	public static final int V_COLUMN = 10;
	public static final int RFC_COLUMN = 11;
	public static final int ARK_COLUMN = 12;
	public static final int ICU_COLUMN = 13;
	public static final int BLANK_COLUMN = 14;

	/**
	 * Parallel lists indexed by slot hold each header pattern and label, and labelStringsMap maps
	 * a label back to its slot. Its private lists are separate from the same-named public lists of
	 * the outer class.
	 */
	public  class ColumnInfo {
		private List<Integer> assessColumns = new ArrayList<Integer>();
		private List<Integer> idColumns = new ArrayList<Integer>();;
		private List<Integer> vendorColumns = new ArrayList<Integer>();
		private List<Integer> blankColumns = new ArrayList<Integer>();
		private List<TreeNode> nodes = new ArrayList<TreeNode>();
		private List<TreeNode> vendorNodes = new ArrayList<TreeNode>();
		private List<String> vendorNames = new ArrayList<String>();
		private List<String> usedVendorNames = new ArrayList<String>();
		private List<String> vendorAbbrev = new ArrayList<String>();
		private List<Integer> vendorIds = new ArrayList<Integer>();
		public List<Pattern> compiledPatterns = new ArrayList<Pattern>();
		public List<String> labelStringsList = new ArrayList<String>();
		public Map<String, Integer> labelStringsMap = new HashMap<String, Integer>();

		// Constructor
		ColumnInfo(){
			assessColumns.clear();
			idColumns.clear();
			vendorColumns.clear();
			blankColumns.clear();
		}
		
		/**
		 * Pads both lists with empty entries up to the slot, e.g. a first call with 3 adds slots 0
		 * to 3 and then fills slot 3. A repeated label makes the map point to the latest slot.
		 */
		public void addColumn(int columnNumber, String patternString, String labelString ) {
			// pad the lists with empty entries up to the column number
			while(labelStringsList.size() < columnNumber+1){
				compiledPatterns.add(Pattern.compile(""));
				labelStringsList.add("");
			}
			compiledPatterns.set(columnNumber, Pattern.compile(patternString));
			labelStringsList.set(columnNumber, labelString);
			labelStringsMap.put(labelString, columnNumber);
			
		}
		/**
		 * Turns an out-of-range slot into a checked Exception with a readable message.
		 */
		public Pattern getCompiledPattern(int i) throws Exception {
			try{
			return compiledPatterns.get(i);
			}catch(IndexOutOfBoundsException e){
				throw new Exception("Attempt to access unknown header pattern");
			}
		}
		public List<Pattern> getCompiledPatterns() {
			return compiledPatterns;
		}
		public String getLabelString(int i) throws Exception {
			try{
			return labelStringsList.get(i);
			}catch(IndexOutOfBoundsException e){
				throw new Exception("Attempt to access unknown label string");				
			}
		}

	}
	protected ColumnInfo theColumnInfo;

	/**
	 * Filled by subclasses while reading; ImportMapAction's branch test reads assessColumns, cells
	 * and typeColumn after processFile returns.
	 */
	public List<Integer> assessColumns = new ArrayList<Integer>();
	public List<Integer> idColumns = new ArrayList<Integer>();
	public List<Integer> rfcColumns = new ArrayList<Integer>();	
	public List<String> rfcColumnHeadings = new ArrayList<String>();
	public List<Integer> vendorColumns = new ArrayList<Integer>();	
	public List<Integer> blankColumns = new ArrayList<Integer>();
	public List<TreeNode> nodes = new ArrayList<TreeNode>();
	public List<TreeNode> vendorNodes = new ArrayList<TreeNode>();
	public List<String> vendorNames = new ArrayList<String>();
	public List<String> usedVendorNames = new ArrayList<String>();
	public List<String> vendorAbbrev = new ArrayList<String>();
	public List<Integer> vendorIds = new ArrayList<Integer>();
	public Cells cells;
	public int genericIdColumn;
	
	protected Logger LOGGER = Logger.getLogger(this.getClass().getName());
	
	/**
	 * Stays false until a subclass sets it; ImportMapAction refuses the import when it is true.
	 */
	private boolean duplicatesFound;
	private Map<String,Integer> branches = new HashMap<String,Integer> ();
	
	protected String fileName;
	
	public abstract Tree processFile(File aFile, List<String> warnings) throws Exception;

	public MapReader(){
		theColumnInfo = new ColumnInfo();
		theColumnInfo.addColumn(TYPE_COLUMN, "Type", "Type");
		// Matches headers such as "Assess1" or "ASSESS12".
		theColumnInfo.addColumn(ASSESS_COLUMN, "(Assess|ASSESS)\\d+", "Assess");
		theColumnInfo.addColumn(ID_COLUMN, "ID\\d+", "ID");
		theColumnInfo.addColumn(ASSESSMENT_GENERIC_NAME_COLUMN, "Assessment Generic Name", "Assessment Generic Name");
		theColumnInfo.addColumn(ASSESSMENT_GENERIC_VALUE_DESCRIPTION_COLUMN, "Assessment Generic Value Description", "Assessment Generic Value Description");
		theColumnInfo.addColumn(ALTERNATE_VALUE_COLUMN, "Alternate Value", "Alternate Value");
		theColumnInfo.addColumn(GENERIC_ID_COLUMN, "Generic ID Prefix|VA Generic ID", "Generic ID Prefix");
		theColumnInfo.addColumn(VERSION_COLUMN, "Version", "Version");
		theColumnInfo.addColumn(VENDOR_DISPLAY_COLUMN, "[ a-zA-Z]+ Display *", "Vendor Display");
		theColumnInfo.addColumn(VENDOR_ID_COLUMN, "[ a-zA-Z]+ Vendor ID", "Vendor ID");
		// Needs at least one dotted part: "V 2.1" matches, "V2" does not.
		theColumnInfo.addColumn(V_COLUMN, "V[ \\t]*\\d+(\\.\\d+)+", "V");
		// Accepts either a version followed by RFC, e.g. "V2.1 RFC", or RFC followed by a number,
		// e.g. "RFC 3" or "RFCV2.0".
		theColumnInfo.addColumn(RFC_COLUMN, "V[ \\t]*\\d+(\\.\\d+)+[ \\t]*RFC|RFC[ \\t]*V?\\d+(\\.\\d)*", "RFC");
		theColumnInfo.addColumn(ARK_COLUMN, "ARK", "ARK");
		theColumnInfo.addColumn(ICU_COLUMN, "ICU", "ICU");
		// The blank slot has an empty pattern.
		theColumnInfo.addColumn(BLANK_COLUMN, "", "blank");		
	}
	
	public List<Integer> getAssessColumns() {
		return assessColumns;
	}

	public Map<String, Integer> getBranches() {
		return branches;
	}

	public Cells getCells() {
		return cells;
	}

	public String getFileName() {
		return fileName;
	}

	public int getGenericIdColumn() {
		return genericIdColumn;
	}
	public abstract String getSheetName();
	public int typeColumn;
	public int getTypeColumn() {
		return typeColumn;
	}
	
	public List<String> getUsedVendorNames() {
		return usedVendorNames;
	}

	public List<Integer> getVendorColumns() {
		return vendorColumns;
	}

	public List<TreeNode> getVendorNodes(){
		return vendorNodes;
	}
	public boolean isDuplicatesFound() {
		return duplicatesFound;
	}
	public void setBranches(HashMap<String, Integer> branches) {
		this.branches = branches;
	}
	public void setDuplicatesFound(boolean duplicatesFound) {
		this.duplicatesFound = duplicatesFound;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	/**
	 * collect the vendor abbreviations and IDs for the found vendor names
	 * @throws Exception
	 */
	protected void createVendorLookup() throws Exception {
		// No database connection is opened when no vendor names were collected.
		if(vendorNames.size() > 0){
			ArchiveConnection c = ArchiveConnection.getConnection("createVendorLookup");
			List<Vendor> vendors;
			try {
				// The connection is closed in the finally block even when fetching the list
				// throws.
				vendors = Vendor.getList(c, "");
			} finally {
				c.close("createVendorLookup");
			}
			// For each collected name, every vendor whose name is exactly equal, case included,
			// appends one abbreviation and one id. A name with no match adds nothing, so these two
			// lists can end up shorter than vendorNames, and their positions need not line up with
			// it.
			for (int i = 0; i < vendorNames.size(); i++) {
				String name = vendorNames.get(i);
				for (int j = 0; j < vendors.size(); j++) {
					String vName = vendors.get(j).getName();
					if (vName.equals(name)) {
						vendorAbbrev.add(vendors.get(j).getAbbreviation());
						vendorIds.add(vendors.get(j).getId());
					}
				}
			}
		}
	}

}
