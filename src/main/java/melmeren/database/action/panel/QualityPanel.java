/*
 * Builds a modal dialog that sizes a random quality sample and then shows it. The population is
 * either the leaf nodes of the current mind map, found depth-first and ordered by their genericId
 * attribute, or the rows of a spreadsheet passed in as cells. The two combo boxes drive
 * doCalculate, which turns the chosen confidence and estimation error into a sample count and an
 * error limit shown in read-only fields. When the user accepts, getOutputData draws that many
 * random indexes, and handlePropertyChange shows them in a ResultsPanel and can also export an
 * HTML report.
 */
package melmeren.database.action.panel;

import com.aspose.cells.Cells;
import com.aspose.cells.Row;

import melmeren.database.DataBaseReader;
import melmeren.database.MapHighlighter;
import melmeren.database.action.export.QualityExporter;
import melmeren.main.MelmeRenMain;
import melmeren.modes.MindMap;
import melmeren.modes.MindMapNode;
import melmeren.modes.mindmapmode.MindMapController;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Panel for choosing the quality sampling criteria and displaying the resulting sample.
 */
public class QualityPanel extends ActionPanel implements ItemListener {
	private final String spreadSheetName;
    private final String btnString3	= "Create HTML Report";
    private final JCheckBox reportCheckBox = new JCheckBox(btnString3);
    /**
     * Column widths handed to ResultsPanel for its two result columns, the row number and the
     * joined row text.
     */
    private final int[] widths;
    private final String sheetName;
    /*
     * This field holds the total number of rows of with data in the spreadsheet of interest
     */
    private final int spreadSheetRows;
    private String mapName;
	private JComboBox<String> confidenceCombo, estimationErrorCombo;
	private JTextField sampleField, maxAllowed;
	/**
	 * Written by calculateNumberOfSamples as a whole number of at least 1, then read by
	 * doCalculate and by the report export.
	 */
	private double numberOfErrors;
	private File aFile;
	/*
	 * This field holds the excel data to process quality
	 */
    private final Cells cells;
    /*
     * This field holds the vendor column numbers for checking differences
     */
    private final List<Integer> vendorColumns;
    /*
     * This field holds the column number for the first item to assess for this pass  
     */
    private int assessColumn;
    /**
     * Rebuilt on every getOutputData call and keyed by the sampled index, so its entries come back
     * in ascending index order.
     */
    private TreeMap<Integer,List<String>> listing;
    /**
     * Only set in map mode; it is the controller handed to ResultsPanel.
     */
    private MindMapController newController;
    private ResultsPanel resultsPanel;
    /**
     * Stays null when a sheet name is given; otherwise holds the map's leaf nodes in genericId
     * order, and sampled indexes point into this list.
     */
    private List<MindMapNode> terminalNodes;
        
    public QualityPanel(MelmeRenMain aFrame, MindMapController controller,int spreadSheetRows, Cells cells, List<Integer> vendorColumns, String spreadSheetName, String sheetName){
    	super(aFrame,"Quality Criteria",true);

    	this.widths = new int[]{100,700}; 
    	this.controller = controller;
    	this.spreadSheetRows = spreadSheetRows;
    	this.cells = cells;
    	this.vendorColumns = vendorColumns;
    	this.spreadSheetName = spreadSheetName;
    	this.sheetName = sheetName;

    	setPreferredSize(new Dimension(800,300));
				
		btnString1	= "Use these values";
		cancelled = true;
		
		if(dbr == null){
			dbr = new DataBaseReader(null);
		}
	
		cancelled		= true;
		terminalNodes = null;
		// Leaf nodes are only collected in map mode, and they must exist before getBranchCount is
		// called below.
		if(sheetName == null){
			MindMap mmom	= controller.getMap();
			mapName			= mmom.getMapName();
			terminalNodes	= getListOfOrderedTerminalNodes(mmom);
			newController	= controller;
		}
		
		// The estimation error choices scale with the population size; see getValues.
		JPanel criteriaPanel	= createCriteriaPanel(getValues(getBranchCount()),getBranchCount());
				
		Object[] array = {criteriaPanel,reportCheckBox};
									
		Object[] options	= {btnString1,btnString2};
				
		createGui(array,options);
	}

    
	/**
	 * Population size: the number of leaf nodes when there is no spreadsheet name, otherwise the
	 * row count given by the caller.
	 */
	public int getBranchCount() {
		if(spreadSheetName == null){
			return terminalNodes.size();
		}
		
		return spreadSheetRows;
	}


	/**
	 * Drops the trailing percent sign and puts a decimal point in front, so "95%" gives 0.95.
	 */
	public double getConfidenceValue() {
		String str = (String)confidenceCombo.getSelectedItem();
		// todo need to make sure the string is formatted correctly
		return Double.parseDouble("." + str.substring(0, str.length()-1));		 
	}


	/**
	 * Drops the trailing percent sign and scales by 0.01, so "2.0%" gives 0.02.
	 */
	public double getEstimationErrorValue() {
		String value = (String)estimationErrorCombo.getSelectedItem();
		// todo need to make sure the string is formatted correctly
		value = value.substring(0,value.length()-1);
		return 0.01 * Double.parseDouble(value);
	}


	public File getFile() {
		return aFile;
	}


	public String getMaxAllowed() {
		return maxAllowed.getText();
	}


	/**
	 * Draws indexes without replacement. Candidates 0..rows sit in a list, and each draw removes
	 * one at a random position, so no index repeats. In map mode the range is one less than the
	 * list size, so the last candidate, rows itself, always stays at the end and is never drawn.
	 * In spreadsheet mode every candidate from 0 to rows can be drawn.
	 */
	public TreeMap<Integer, List<String>> getOutputData() {
		// process each row for nodes and column data
		int rows		= 0;
		
		if(sheetName != null){
			rows = getBranchCount();
		}else{
			rows = terminalNodes.size();
		}
		
		int samples = getSampleField();
		List<Integer> possibles = new ArrayList<Integer>();
		
		for(int i=0;i<=rows;i++){
			possibles.add(i);
		}

		int row = 0;
		int k = 0;
		int possiblesSize = possibles.size();
		
		if(spreadSheetName == null){
			possiblesSize--;
		}

		listing = new TreeMap<Integer, List<String>>();
	
		while(k < samples){
			
			double random = Math.random();
			
			// Example in map mode with rows 3: the candidates are [0,1,2,3] and possiblesSize is
			// 3. A random value of 0.7 gives 2.1, so row is 3 and index 2 is removed, leaving
			// [0,1,3].
			double value = random * possiblesSize;
			
			row = (int)value+1;
			
			// A draw outside the list is logged and still counts toward the sample, so the result
			// can hold fewer entries than requested.
			if(row-1 >= possibles.size() || row-1 < 0){
				System.out.println("math error:  row = " + row + " outside possibles bounds of " + possibles.size());
				k++;
				continue;
			}

			int sheetRow = possibles.remove(row-1);
		
			if(terminalNodes != null && (sheetRow < 0 || sheetRow >= terminalNodes.size())){
				System.out.println("MATH ERROR for sheetRow = " + sheetRow + " outside bounds of terminalNodes = " + terminalNodes.size());
				k++;
				continue;
			}
			
			// Shrinking the range after each removal keeps the next draw inside the remaining
			// candidates.
			possiblesSize--;

			// Computed in both modes but only stored in spreadsheet mode, where it becomes the
			// first cell value.
			boolean hasVendorDifferences	= doesVendorHaveDifferences(sheetRow);
            
            List<String> cellValues	= new ArrayList<String>();
            
            MindMapNode node = null;
            
            // In spreadsheet mode a row becomes the difference flag followed by every displayed
            // cell value of that sheet row.
            if(spreadSheetName != null){
            	cellValues.add(hasVendorDifferences + "");
            	
                // we have to read through the columns from left to right
            	List<String> rowData	= getRowData(sheetRow);
                
                for(int i=0;i<rowData.size();i++){	             
            	  cellValues.add(rowData.get(i)); 
              }
        }else{
        	// we use terminal nodes
        	// sheetRow really is a node index
        	
        	node	= terminalNodes.get(sheetRow);
        	
        	// In map mode a row becomes the trimmed texts from the root down to the sampled leaf.
        	// The leaf is added first, and each ancestor is then inserted at the front.
        	cellValues.add(node.getText().trim());
        	            	
        	while((node=(MindMapNode)node.getParent()) != null){
        		cellValues.add(0, node.getText().trim());
        	}
        }  
            

            // Keys never collide, because each index is removed from the candidates when it is
            // drawn.
            listing.put(sheetRow, cellValues); 
                       
            k++;
		}
        
        return listing;
	}

	
	/**
	 * Each call draws a fresh random sample.
	 */
	public TreeMap<Integer, List<String>> getResults() {
		return getOutputData();
	}
	
	
	/**
	 * This method returns the row data for the passed in row 
	 * @param row
	 * @return
	 */
	public List<String> getRowData(int row){
		// Reads columns 0 through the last cell's column, so values keep their column positions. A
		// cell that throws while being read is recorded as "Q" instead of aborting the row.
		List<String> rowData = new ArrayList<String>();
    	
        Row aRow = cells.getRow(row);
      
        int cols = aRow.getLastCell().getColumn();
      
        String cellData = null;
        
        for(int i=0;i<=cols;i++){
        	cellData = null;
        	
        	try{
        		cellData = cells.get(row,i).getDisplayStringValue();
        		
        		rowData.add(cellData);
        	}catch(Exception ex){
        		rowData.add("Q");
        	}
      }
		
		return rowData;
	}

	/**
	 * Parses the count written by doCalculate, and throws NumberFormatException if the field does
	 * not hold an integer.
	 */
	public int getSampleField() {
		return Integer.parseInt(sampleField.getText());
	}


	public String getSpreadSheetFileName() {
		return aFile.getName();
	}


	/* (non-Javadoc)
	 * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
	 */
	@Override
	public void itemStateChanged(ItemEvent arg0) {
		// Both combo boxes recompute the sample size on any selection or deselection.
		doCalculate();
	}
	
	
	/**
	 * Only acts once handlePropertyChange has created a results panel; the highlighting is
	 * reverted through the shared controller.
	 */
	public void revertMap(){
		if(resultsPanel != null){
			resultsPanel.getHighlighter();
			
			MapHighlighter.revertMap(controller);
		}
	}
	
	
	/**
	 * Lays out five label and value rows in a two-column grid. Each default selection is made
	 * before this panel is registered as item listener, and doCalculate runs last, because
	 * itemStateChanged writes to sampleField and maxAllowed, which only exist at the end.
	 */
	protected JPanel createCriteriaPanel(String[] eValues, int rowCount) {
		JPanel panel = new JPanel();
		panel.setLayout(new GridLayout(0, 2));
		panel.add(new JLabel("Confidence Level:"));
		
		String values[] = {"90%","95%", "99%"};
		
		confidenceCombo = new JComboBox<String> (values);
		confidenceCombo.setSelectedIndex(1);
		panel.add(confidenceCombo);
		confidenceCombo.setActionCommand("CONFIDENCE_CHANGED");
		confidenceCombo.addItemListener(this);

		panel.add(new JLabel("Estimation Error:"));
		
		estimationErrorCombo = new JComboBox<String> (eValues);
		// Defaults to the fifth choice, or to the last one when getValues returned fewer than
		// five.
		estimationErrorCombo.setSelectedIndex(Math.min(4, eValues.length - 1));
		panel.add(estimationErrorCombo);
		estimationErrorCombo.setActionCommand("ERROR_CHANGED");
		estimationErrorCombo.addItemListener(this);

		panel.add(new JLabel("Population:"));
		JTextField rows = new JTextField(rowCount + "");
		rows.setEnabled(false);
		rows.setHorizontalAlignment(SwingConstants.RIGHT);
		panel.add(rows);		
		panel.add(new JLabel("Max number of errors allowed: "));
		maxAllowed = new JTextField(5);
		maxAllowed.setEnabled(false);		
		maxAllowed.setHorizontalAlignment(SwingConstants.RIGHT);
		panel.add(maxAllowed);
		panel.add(new JLabel("Number of Samples:"));
		sampleField = new JTextField(5);
		sampleField.setEnabled(false);
		sampleField.setHorizontalAlignment(SwingConstants.RIGHT);
		panel.add(sampleField);
		
		panel.setPreferredSize(new Dimension(300,100));
		doCalculate();
		return panel;
	}

	
	/**
	 * This method calculates the number of samples from the user input and
	 * calculation 
	 *
	 */
	protected void doCalculate() {
		// The error limit is shown truncated to a whole number.
		sampleField.setText(calculateNumberOfSamples());
		maxAllowed.setText((int) numberOfErrors + "");
	}
	
	@Override
	protected void handleActionPerformed(ActionEvent e) {
		
	}

	
	@Override
	protected void handleCancelPropertyChange(PropertyChangeEvent e) {
		
	}

	
	@Override
	protected void handleComponentShown(ComponentEvent ce) {
		
	}

	
	@Override
	protected void handlePropertyChange(PropertyChangeEvent e) {
		// Nothing happens until the dialog signals exit.
		if(!exit){
			return;
		}
		
		// Compares references, so this branch is taken only when the selected button is the
		// btnString1 label object itself.
		if(selectedButton == btnString1){			
			try{
				List<MindMapNode> foundNodes = null;
				
				TreeMap<Integer,List<String>> map	= getOutputData();
				
				int samples = map.size();
				
				String[][] results = new String[samples][2];
				Iterator<Integer> it = map.keySet().iterator();
				Integer key = null;
				List<String> list = null;
				StringBuilder sb = null;
				
				// Each sampled index becomes one table row: the index, then its values joined with
				// a comma and a space.
				for(int k=0;it.hasNext();k++){
					key	= it.next();
					
					results[k][0 ]= key + "";
					list = map.get(key);
					sb = new StringBuilder();
					
					for(int i=0;i<list.size();i++){
						if(i!=0){
							sb.append(", " );
						}
						
						sb.append(list.get(i));
					}
					
					results[k][1] = sb.toString();
				}

				String [] headers 	= {"Row Number","Row"};
				// Example: at 95% confidence, 2% error and 200 rows, the message reads "95.0%
				// confident that there are less than 5 errors", since (int)(0.02*200+1) is 5.
				String message	= "\tIf you find no errors in these " + getSampleField() + " samples, then we are " + (getConfidenceValue() * 100) + "% confident that there are less than " + ((int)((getEstimationErrorValue() * getBranchCount()) + 1)) + " errors in the data.\n";
				
				
				if(spreadSheetName == null){
					// Map mode passes the ordered leaf nodes so the results can link back to the
					// map.
					foundNodes = createFoundNodesForMap(terminalNodes);
				}
				
				// create results to represent the rows included in the quality assessment
				resultsPanel = new ResultsPanel("Quality Analysis Sample",message ,theFrame,dbr,newController,results,foundNodes, headers,mapName,false,widths);
				resultsPanel.setModal(true);
				resultsPanel.setVisible(true);

				// These flags are only reset after the modal results panel has closed.
				cancelled = false;
				exit = false;
				
				// The report reuses the confidence, error and sample count from the criteria
				// fields.
				if(reportCheckBox.isSelected()){
					// create html report
					QualityExporter exporter = new QualityExporter();
					exporter.setConfidenceLevel(getConfidenceValue());
				    exporter.setEstimationError(getEstimationErrorValue());
				    exporter.setNumberOfSamples(getSampleField());
				    exporter.setMaxAllowed(numberOfErrors + "");
				    exporter.setFileName(spreadSheetName);
				    // The rows just displayed are exported.
				    exporter.setResults(map);
				    exporter.export(mapName,null,null,0,"VHA",false,branchId,false);
				    
				}
			}catch(Exception ex){
				ex.printStackTrace();
				JOptionPane.showMessageDialog(null, "Unable to complete the quality sample: " + ex.getMessage(), "Quality Criteria", JOptionPane.ERROR_MESSAGE);
			}
		}else{
			// Any other button marks the dialog as cancelled and lets it exit.
			cancelled = true;
			exit = true;
		}
	}

	
	@Override
	protected boolean handleWasCancelled(boolean cancelled) {
		// Highlighting is reverted whether or not the dialog was cancelled.
		revertMap();
		
		return cancelled;
	}

	
	/**
	 * Counts draws without replacement until the chance of missing every error drops below 1 minus
	 * the confidence. The error count d is the estimation error times the population N, rounded
	 * and at least 1. Each step multiplies by (N - d - n)/(N - n), the chance that the next draw
	 * is also clean. Example with N=10, d=5 and confidence 0.9: the level goes 0.5, then 0.222,
	 * then 0.083, which is below 0.1, so the result is 3 samples.
	 */
	private String calculateNumberOfSamples() {
		String result = "";
		
		double confidenceLevel = getConfidenceValue();
		
		/* 1-.8 = .2
		 * .8 would be the minimum confidence
		 * the goal is to attain a level of confidence that is less than .2 or 20%
		 * we will keep multiplying by the ones that we dont want to find in the set with the known found subtracted against the total minus the ones already set aside  
		 */		
		
		confidenceLevel = confidenceLevel * 1d;
		
		double numberOfBranches = getBranchCount();
		
		double a1 = getEstimationErrorValue();
		
		numberOfErrors	= (int)((a1* numberOfBranches) + 0.5);
		
		if(numberOfErrors <= 0){
			numberOfErrors	= 1;
		}
		
		int numberOfSamples = 0;
		
		double goal = (1d- confidenceLevel);

		double attainedLevel = 1;
		
		// Every confidence choice is below 100%, so the goal is positive, and the loop stops at
		// the latest when n reaches N - d and the factor becomes zero.
		while(!(attainedLevel < goal)){		
			attainedLevel = attainedLevel * ((numberOfBranches - numberOfErrors - numberOfSamples)/(numberOfBranches - numberOfSamples));
			
			numberOfSamples++;
		}
		
		result = numberOfSamples + "";
		
		return result;
		
	}
	
	
	
	/**
	 * This method creates the list of found nodes from the list of terminal nodes for use in the quality results display 
	 * for linking to the map  
	 * @param terminalNodes
	 * @return
	 */
	private List<MindMapNode> createFoundNodesForMap(List<MindMapNode> terminalNodes){
		// Returns a new list holding the same nodes in the same order.
		List<MindMapNode> nodes = new ArrayList<MindMapNode>();
		
		MindMapNode node	= null;
		
		Iterator<MindMapNode> it = terminalNodes.iterator();
		
		while(it.hasNext()){
			node = it.next();
			
			nodes.add(node);
		}
		
		return nodes;
	}
	
	
	/**
	 * This method does a comparison between the vendor columns and the assess
	 * column of the row.  If a non-blank vendor value differs then return true  
	 * @param sheetRow
	 * @return
	 */
	private boolean doesVendorHaveDifferences(int sheetRow){
		
		// Without vendor columns there is nothing to compare.
		if(vendorColumns == null){
			return false;
		}
		
		int vendorCol		= 0;
		boolean val		= false;
		
		for(int i=0;i<vendorColumns.size();i++){
			vendorCol		= vendorColumns.get(i);
		
		String vendorDisplay = cells.get(sheetRow,vendorCol).getDisplayStringValue();
		
		// Blank vendor cells are skipped. The first non-blank value that differs from the display
		// text in the assess column ends the scan with true.
		if(vendorDisplay != null && vendorDisplay.trim().length() != 0){
			String vhaDisplay	= cells.get(sheetRow,assessColumn).getDisplayStringValue();
			
			if(!vhaDisplay.equals(vendorDisplay)){
				val = true;
				break;
			}
		}
	}
		
		return val;
	}
	
	
	
	/**
	 * Collects the leaves starting from the root, then reorders them.
	 */
	private List<MindMapNode> getListOfOrderedTerminalNodes(MindMap mmom) {
		MindMapNode root = mmom.getRootNode();
		
        List<MindMapNode> terminalNodes = new ArrayList<MindMapNode>();
 
        terminalNodes = recursiveFindTerminalNodes(root,terminalNodes);
        
		return orderedTerminalNodes(terminalNodes);
	}
	
	
	/**
	 * This method takes a list of nodes and orders them by genericId then returns the list
	 * @param terminalNodes
	 * @return
	 */
	private List<MindMapNode> orderedTerminalNodes(List<MindMapNode> terminalNodes){
        // Sorts by the genericId string, so "10" sorts before "9". Leaves that share an id keep
        // only the last one seen, which can make the list shorter.
        TreeMap<String, MindMapNode> treeMap = new TreeMap<String, MindMapNode>();
		
		String genId = null;
		
		MindMapNode node = null;
		
		for(int i=0;i<terminalNodes.size();i++){
			node	= terminalNodes.get(i);
			genId	= node.getAttribute("genericId");
			
			treeMap.put(genId, node);			
		}

		List<MindMapNode> list = new ArrayList<MindMapNode>();
		
		Iterator<MindMapNode> it	= treeMap.values().iterator();
		
		while(it.hasNext()){
			node = it.next();
			list.add(node);
		}

		return list;
	}
	
	
	
	/**
	 * Depth-first search that adds leaves in child order to the single list passed down through
	 * every call.
	 */
	private List<MindMapNode> recursiveFindTerminalNodes(MindMapNode node,List<MindMapNode> terminalNodes){
		if(!node.hasChildren()){
			terminalNodes.add(node);
			return terminalNodes;
		}
		
		MindMapNode aNode = null;
		
		for(int i=0;i<node.getChildCount();i++){
			aNode = (MindMapNode)node.getChildAt(i);
			
			terminalNodes = recursiveFindTerminalNodes(aNode,terminalNodes);
		}
		
		return terminalNodes;
		
	}


	/**
	 * Builds the estimation error choices from a power of ten just below 1/N. Example with N=200:
	 * log10(0.005)-1 is -3.3, truncated to -3, so the base is 0.001. With factor 100 this yields
	 * 0.1, 0.2, 0.5, 1, 2, 5, 10, 20, 50, and then 100, which stops the loop. At most 12 values
	 * come out, from four passes of three.
	 */
	public static String[] getValues(int spreadSheetRows) {
		
		// first check for the decimal places or scale  
		int numberOfItems		= 12;
		
		int maxSheetRows		= spreadSheetRows;

		double x			= 1d/maxSheetRows;
		double log			= Math.log10(x)-1;
		int y				= (int) log;
		double first		= Math.pow(10,y);// this is the base value
		
		List<Double> values	= new ArrayList<Double>();
		double factor		= 100;
		
		// Smaller populations use a smaller factor: 10 below 100 rows and 1 below 50.
		if(maxSheetRows < 100){
			factor		= 10;
		}
		
		if(maxSheetRows < 50){
			factor		= 1;
		}
		
		for(int i=0;i<numberOfItems;i+=3){

			values.add(first * factor);
			
			// A value of about 100% is kept, but the list ends there.
			if(first * factor >= 99.9d){
				// quit
				break;
			}
			
			values.add(first * factor * 2);
			
			values.add(first * factor * 5);
			
			factor			= factor * 10;
			
		}
		
		String[] things = new String[values.size()];
		
		for(int i=0;i<things.length;i++){
			things[i] = values.get(i) + "%";
		}
		
		return things;
	}
}
