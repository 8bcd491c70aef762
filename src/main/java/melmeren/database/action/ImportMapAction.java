/*
 * Imports a spreadsheet or CSV file as a mind map. The user picks a file, and processFile chooses
 * a MapReader subclass by the file name and builds a Tree. doMapActionWithFile rejects a tree with
 * one node or fewer, a file with duplicate rows, or branches that do not match the sheet rows,
 * then writes the tree's XML to a temporary file and opens it under a new MindMapController.
 * processFile must run before the later checks because it sets the reader and sheetName fields
 * they read. With a null controller, as in main, there is no frame or remembered directory, and
 * the written map is not opened.
 */
package melmeren.database.action;

import com.aspose.cells.Cells;
import com.aspose.cells.Row;

import melmeren.database.Branch;
import melmeren.database.DataBaseReader;
import melmeren.database.Message;
import melmeren.database.Tree;
import melmeren.database.TreeNode;
import melmeren.database.action.reader.AnesthesiaMapReader;
import melmeren.database.action.reader.CsvMapReader;
import melmeren.database.action.reader.ExcelMapReader;
import melmeren.database.action.reader.MDDMapReader;
import melmeren.database.action.reader.PreopMapReader;
import melmeren.main.MelmeRenMain;
import melmeren.modes.ControllerAdapter;
import melmeren.modes.MindMap;
import melmeren.modes.mindmapmode.MindMapController;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

public class ImportMapAction extends CommitAction {
	/**
	 * Replaced on every processFile call; the duplicate check and the branch test read its cells,
	 * columns and flags, so it always describes the most recently processed file.
	 */
	private MapReader reader;
	/**
	 * Only consulted when a file is selected without processing: if true, a chosen name that
	 * differs from the expected one raises a warning dialog.
	 */
	private boolean checkFileSource = true;


	private static final long serialVersionUID = 1L;
	private Frame theFrame;

    // sheet information used to create map name
	private String sheetName = null;

	public ImportMapAction(MindMapController controller) {
		super(controller);
	}

	@Override
	public void doActionPerformed(ActionEvent ae) {
		String lastImportDir = ".";
		if (controller != null) {
			if (controller.getFrame() != null) {
				lastImportDir = controller.getFrame().getProperty("lastXlsDataFile");
			}
		}
		boolean val = false;
		// A non-null result means the user approved a file and the whole import succeeded; a
		// cancel or any failure gives null.
		if (selectAndProcessFile(lastImportDir,true) != null){
			val = true;
		}
		String msg = (val) ? " was successful" : "failed due to errors or was cancelled";
		JOptionPane.showMessageDialog(null,"The import " + msg, "WARNING", JOptionPane.WARNING_MESSAGE);
	}
	
	/**
	 * Validation failures show a dialog and return false, and exceptions from reading or
	 * validating are caught and also turned into false. Exceptions from writing the temporary file
	 * or opening the map still propagate to the caller.
	 */
	public boolean doMapActionWithFile(File xlsFile, List<String> warnings) throws Exception {
		
		Tree theTree = null;
		try{
			theTree = this.processFile(xlsFile, warnings);
			if(theTree == null) return false;
			theTree.getBranches();
			// A tree holding only its root, or nothing, is rejected before any XML is written.
			if (theTree.getNodes().size() <= 1){
				JOptionPane.showMessageDialog(null,"Map not processed due to only 1 or less nodes found.");
				return false;
			}
			if(warnings.size() > 0){
				System.out.println("\tThere were warnings:");
				System.out.println(warnings.toString());
			}
			// check for duplicate rows
			if(reader.isDuplicatesFound()){
				JOptionPane.showMessageDialog(null,"Map not processed due to duplicate rows in xls file.");
				return false;
			}
			
			// reprocess the theTree to check for proper branch detection
			boolean successful = testMapForValidBranches(theTree,xlsFile );
			if(!successful){
				JOptionPane.showMessageDialog(null,"The test for valid branches produced errors!");
				return false;
			}
		}catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null,"Map not processed due to errors.\n" + e + "\n Contact Support.");
			return false;
		}
		
		// sheetName was set by processFile and is used both as the map name and to name the
		// temporary file.
		String map = sheetName;
		File temp = getTemporaryFile(map);
		// The file is written as UTF-8, and the finally block closes the writer even when toXML
		// throws.
		Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(temp),
				Charset.forName("UTF-8").newEncoder()));
		String xmlStr;
		try {
			xmlStr = theTree.toXML();
		
		
			out.write(xmlStr);
		} finally {
			out.close();
		}
		if (controller == null) return true; // main has no editor to open the written map in
		MindMapController newController = new MindMapController(controller.getModeController().getMode());
		ControllerAdapter newControllerAdapter = newController;
		MindMap mm;
		try {
			mm = readMapFromTempFile(map
					, -1, 
					"", 
					newController,
					0,
					"Veterans Affairs",
					"Standard",
					-1,
					false,temp, newControllerAdapter, theTree.getNodes().size(),"","");
			// Unfolds the new map's root so its children are shown when the map opens.
			newControllerAdapter.setFolded(mm.getRootNode(),false);
		}catch(Exception ex){
			System.out.println("--------------xmlStr producing exception -------");
			System.out.println(xmlStr);
			System.out.println("------------- End of xml string ---------");			
			// The generated XML is dumped to the console before rethrowing, so the caller's catch
			// reports the same exception.
			throw ex;
		}

		// From here on this action works with the controller of the newly opened map.
		controller = newController;
		return true;
	}

	
	/**
	 * Reader selection is ordered, so the first test that matches wins: "Anesthesia_x.csv" goes to
	 * CsvMapReader because the ".csv" test comes first, and "MDD_x.xls" goes to MDDMapReader
	 * rather than ExcelMapReader. Returns null when the reader yields no tree or no sheet name.
	 */
	public Tree processFile(File aFile, List<String> warnings) throws Exception {
		String fileName = aFile.getName();
	    reader = null;
		// main runs without a controller, so the readers then get no frame.
		MelmeRenMain frame = (controller == null) ? null : controller.getFrame();
		if (fileName.endsWith(".csv")){
			reader = new CsvMapReader(frame);
		}
		else if (fileName.contains("160000")){
			reader = new PreopMapReader(frame);
		}
		else if (fileName.startsWith("Anesthesia")){
			reader = new AnesthesiaMapReader(frame);
		}
		else if (fileName.startsWith("MDD")){
			reader = new MDDMapReader(frame);
		}
		else if (fileName.endsWith(".xls")){
			reader = new ExcelMapReader(frame);
		}
        // The timing covers only the reader's work on the file.
        long startProcessingTime = Message.startTiming();

		Tree newTree = reader.processFile(aFile,warnings);

        Message.postTiming(startProcessingTime, "PROCESS_FILE");
	    if (newTree == null) return null;
	    
	    sheetName = reader.getSheetName();
		// A missing sheet name counts as failure because it is needed later as the map name.
		if (sheetName == null) return null;
		return newTree;
	}
	
	/**
	 * Lets the user choose an import file and, if requested, builds a map from it.
	 */
	public File selectAndProcessFile(String importFileName, boolean process) {
		// importFileName is both the chooser's starting location and the expected source name.
		// With process false, this method only selects a file and remembers its path.
		File importFile = null;
		boolean val = false;

		JFileChooser fileChooser = new JFileChooser(importFileName);
		
		String trimmedFilename = importFileName;
		// Keeps only the last path component, e.g. "/data/maps/pre.xls" becomes "pre.xls" where
		// the separator is "/".
		if ((importFileName != null) && (importFileName.indexOf(File.separator) != -1)){
			trimmedFilename = importFileName.substring(importFileName.lastIndexOf(File.separator) + 1);
		}
		fileChooser.setDialogTitle("Open Import file: " + trimmedFilename);  

		FileFilter ft = new FileNameExtensionFilter("Map Import Files","xls","csv");
		fileChooser.addChoosableFileFilter(ft);
		Frame aFrame = null;
		if (controller != null){
			aFrame = (Frame) controller.getFrame();
		}
		int retVal = fileChooser.showOpenDialog(aFrame);
		if(retVal == JFileChooser.APPROVE_OPTION) {
			importFile = fileChooser.getSelectedFile();
			// Warns only when not processing, when an expected name was given, when it differs
			// from the chosen file's name, and when checkFileSource is on.
			if((!process) && (importFileName != null) && (importFileName.length() > 0) && (!trimmedFilename.equals(importFile.getName())) && checkFileSource){
				JOptionPane.showMessageDialog(null,"WARNING, " + trimmedFilename + " is not the file from whence the map was created!");
			}
			if (controller != null){
				// Remembers the chosen path so the next import starts from it.
				if (controller.getFrame() != null)
					controller.getFrame().setProperty("lastXlsDataFile", importFile.getAbsolutePath());
			}
			// With process false, this alone marks the selection as successful.
			val = true;
			if (process){
				List<String> warnings = new ArrayList<String>();
				try {
					val = doMapActionWithFile(importFile,warnings);
					if (!val){
						return null;
					}
					// Warnings are printed only after a successful import; blank entries are
					// skipped.
					Iterator<String> warningsIterator = warnings.iterator();
					while (warningsIterator.hasNext()) {
						String warn = warningsIterator.next().toString().trim();
						if (!warn.equals("")){
							System.out.println(warn);
						}
						
					}
				}catch (Exception e){
					val = false;
					JOptionPane.showMessageDialog(null,"Exception " + e + " occurred.  Contact Support!");
					e.printStackTrace();
				}			
			}
		}
		if (val == false){
			return null;
		}
		return importFile;
	}

	public void setCheckFileSource(boolean checkFileSource) {
		this.checkFileSource = checkFileSource;
	}

	private List<TreeNode> getVendorNodes(){
		return reader.getVendorNodes();
	}
	/**
	 * Keys nodes by generic id; a later node with the same id replaces an earlier one.
	 */
	private Map<String, TreeNode> mapVendorNodes(List<TreeNode> nodes){
		Map<String, TreeNode> map = new HashMap<String, TreeNode>();
		for (int i=0; i < nodes.size(); i++){
			TreeNode node = nodes.get(i);
			map.put(node.getGenericId(), node);
		}
		return map;
	}



	/**
	 * Drops the last three characters, e.g. "ABC.001" becomes "ABC."; a string shorter than three
	 * characters throws.
	 */
	private String removeVersionNumbers(String gId) {
		return gId.substring(0,gId.length()-3);

	}
	/**
	 * Compares the branches of the created tree with the rows of the xls file and
	 * logs every branch found in only one of them.
	 * 
	 * @param theTree
	 * @param xlsFile
	 * @return true if tree and xls file contain the same branches
	 * @throws Exception
	 */

	private boolean testMapForValidBranches(Tree theTree,File xlsFile) throws Exception{
		// CSV files and trees whose root generic id starts with "AN." or "MD." are accepted
		// without comparison.
		boolean successful = true;

		if(xlsFile.getName().endsWith(".csv")){ // test is not implemented for csv files
			return true;
		}

		// test for Anesthesia Maps
		if(theTree.getRoot().getGenericId().startsWith("AN.")){ // the test is not implemented for Anesthesia Maps			
			return successful;
		}

		// test for MDD files
		if(theTree.getRoot().getGenericId().startsWith("MD.")){ // the test is not implemented for MDD maps			
			return successful;
		}
		
		List<Branch> branchesFromTree = theTree.getBranches(); 

		// massage the branches from tree into single list of lower case strings delimited by " \b ";
		List<String> branches = new ArrayList<String>();
		for (Iterator<Branch> ib = branchesFromTree.iterator(); ib.hasNext();){
			// Each branch becomes its lower-cased, trimmed labels, each prefixed by " \b ", e.g.
			// nodes "Root","Pain" give " \b root \b pain"; the sheet rows below are built the same
			// way so that they compare equal.
			String theBranch = "";
			Branch branch = ib.next();
			List treeNodes = branch.getNodes();
			for(Iterator<TreeNode> it = treeNodes.iterator(); it.hasNext();){
				String value = it.next().getLabel().trim().toLowerCase();
				theBranch = theBranch + " \b " + value;
			}
			branches.add(theBranch);
		}	
		Logger.getLogger(this.getClass().getName()).severe("number of branches is " + branches.size());
		System.out.println("the first branch is <" + branches.get(0) + ">");
		System.out.println("the last branch is <" + branches.get(branches.size()-1) + ">");
		
		// process the xls file
		Cells cells = reader.getCells();
		List<Integer> assessColumns = reader.getAssessColumns();
		// initialize the previousAssessValue list to blank
		List<String> previousAssessValue = new ArrayList<String>(assessColumns.size());
		for(int i = 0; i < assessColumns.size(); i++){
			previousAssessValue.add("");
		}
		 
		int mismatchCount = 0;
		// Row 0 is the header, so data starts at index 1; the loop stops at the first row whose
		// Type cell is blank.
		row: for (int i=1;i<=cells.getMaxRow();i++){
			String xlsBranch = "";
			Row xlsLine = cells.getRows().getRowByIndex(i);
			
			// extract the Type column first since the branch depth is determined by the Type + all assessments 
			String theType = xlsLine.get(reader.getTypeColumn()).getDisplayStringValue().trim().toLowerCase();
			if(theType.equals("")){
				break row; // we've hit an empty line
			}
			xlsBranch = xlsBranch + " \b " + theType;
			
			// extract assessments
			for(int j = 0; j < assessColumns.size(); j++){
				String assessColumnValue = xlsLine.get(assessColumns.get(j)).getDisplayStringValue().trim().toLowerCase();
				if (assessColumnValue.equals("")) {
					assessColumnValue = previousAssessValue.get(j);
				} else {
					previousAssessValue.set(j, assessColumnValue);
				}
				// A cell whose text is "null" adds no level to the branch.
				if(!assessColumnValue.equals("null")){
					xlsBranch = xlsBranch + " \b " + assessColumnValue;
				}
			}
			// Each matched branch is removed once, so a row repeated in the sheet must match a
			// repeated branch in the tree or it counts as a mismatch.
			if (branches.contains(xlsBranch)){
				branches.remove(xlsBranch);
			}else{
				successful = false;
				// i+1 gives the one-based row number the spreadsheet displays.
				Logger.getLogger(this.getClass().getName()).warning("Branch found in xls file but not in tree.  row is " + (i+1) + "\n" + xlsBranch );
				mismatchCount++; // number of mismatch branches
			}
		}
		Logger.getLogger(this.getClass().getName()).severe("Number of branches in xls file but not in tree is "+ mismatchCount);
			
		// Whatever is left was built from the tree but never matched by any sheet row.
		if (branches.size() != 0){
			successful = false;
			Logger.getLogger(this.getClass().getName()).warning("Number of branches in map, but not found in the xls file is "+ branches.size());
			for(Iterator<String> it = branches.iterator(); it.hasNext();){
				Logger.getLogger(this.getClass().getName()).warning("Branch found in tree but not in xls file.\n" + it.next() );
			}
		}
		return successful; 
	}

	/**
	 * Runs the import standalone: it sets the static user, role, project and client values, then
	 * runs the action with no controller, so no frame is used and the map is only written to a
	 * temporary file.
	 */
	public static void main(String[] args){
		DataBaseReader.enteredUserId = System.getProperty("user.name");
		DataBaseReader.enteredUserRole = "committer";
		DataBaseReader.setProjectId(1);
		DataBaseReader.clientId = 1;
		ImportMapAction ima = new ImportMapAction(null);
		ima.doActionPerformed(null);
		System.out.println("\nAll Done!");
		System.exit(0);
	}
}
