/*
 * Modal dialog for reviewing the change requests tied to a new branch. The constructor splits a
 * comma-separated id string into crNumbers, and the table shows one row per id, each row loaded
 * from the database by getCRArray. The Add Selected and Remove Selected buttons edit crNumbers,
 * and then redrawCRTable rebuilds the whole table by reading every listed change request again.
 * Clicking the More cell opens a ChangeRequestPanel for that row's id, and getCRList turns the
 * current list back into the comma-terminated string.
 */
package melmeren.database.action.panel;

import melmeren.database.ArchiveConnection;
import melmeren.database.CRComboObject;
import melmeren.database.ChangeRequest;
import melmeren.database.DataBaseReader;
import melmeren.modes.mindmapmode.MindMapController;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Panel to display CR items user is committing on a new branch.
 */
class BranchCRPanel extends ActionTablePanel {
    private static final long serialVersionUID = 1L;
    /**
     * Ids as strings such as "12" or "BT:82", kept in table row order, so a table row index is
     * also an index into this list.
     */
    private List crNumbers = new ArrayList();

    /**
     * Six columns in this order; ID_COL and MORE_COL index into it.
     */
    private static final int [] columnWidths = new int []{100,50,100,100,200,500};
    private static final String [] columnNames = new String [] {"Id", "More", "Created","Lead", "Clinical Use","Definition"};
    private static final int ID_COL = 0;
	private static final int MORE_COL = 1;
	/**
	 * Row and column of the last selection this panel handled. outputSelection ignores a
	 * selection on the same cell as the last one it handled.
	 */
	private int lastSelectedRow = -1;
	private int lastSelectedCol = -1;
    private JComboBox changeRequestCombo;
    private JPanel optionPanel = new JPanel();
    private JScrollPane tablePanel;        
    /**
     * Cell values of the table now shown, rebuilt by each createCRTable call.
     */
    private Object [] [] data;
    /**
     * Row of the last handled selection, reset to -1 after a removal; REMOVE_SELECTED uses it as
     * an index into crNumbers.
     */
    private int currentSelectedRow = -1;
    
    
    /**
     * crs is the comma-separated id string, genericId and the map name are shown as titled values,
     * and crList fills the combo the user picks change requests from.
     */
    BranchCRPanel(MindMapController controller, String crs, String genericId, List crList) {
        super(controller.getFrame(),"Review CR List", true);    
        crNumbers = splitCRList(crs);
        int maxWidth=400;
        setPreferredSize(new Dimension(1000,500));
        String msgString2 = "Lookup CR";        
        JPanel infoPanel = new JPanel();
        infoPanel.setLayout(new BoxLayout(infoPanel, BoxLayout.X_AXIS));       
        infoPanel.setPreferredSize(new Dimension(50,30));
        addTitledValue("GenericId", genericId, infoPanel);
        addTitledValue("Map",  controller.getMap().getMapName(), infoPanel);
        // The table is built only when both lists are non-empty; otherwise optionPanel stays empty
        // until the first Add Selected calls redrawCRTable.
        if(crList.size()>0 && crNumbers.size()>0) {
            tablePanel = createCRTable(getCRArray(crNumbers),columnWidths);
       		tablePanel.setVisible(true);
        	optionPanel.add(tablePanel);
        	tablePanel.setPreferredSize(new Dimension(750,350));
        }
        changeRequestCombo = new JComboBox(crList.toArray());
        changeRequestCombo.addActionListener(this);
        changeRequestCombo.setActionCommand("CR_SELECTED");
        changeRequestCombo.setPreferredSize(new Dimension(maxWidth,50));
       	JPanel aPanel = new JPanel();
        JButton removeSelected = new JButton("Removed Selected");
        removeSelected.addActionListener(this);
        removeSelected.setActionCommand("REMOVE_SELECTED");        
        aPanel.add(removeSelected);
        JButton addSelected = new JButton("Add Selected");
        addSelected.addActionListener(this);
        addSelected.setActionCommand("ADD_SELECTED");
        aPanel.add(addSelected);
        JButton newCRButton = new JButton("Add New CR");
		newCRButton.addActionListener(this);
		newCRButton.setActionCommand("ADD_CR");
        aPanel.add(newCRButton);
        Object[] array = {infoPanel, optionPanel, msgString2, changeRequestCombo,aPanel};
        Object[] options = {btnString1, btnString2};        
        createGui(array,options);      
        pack();
    }
    /**
     * Builds one row per item in the order given. A null item, which getCRArray leaves where a
     * read failed, becomes a row of empty strings. The length of colWidths sets how many cells
     * each row has, while the scroll table takes its widths and headers from the class constants.
     */
    public JScrollPane createCRTable(Object [] items, int [] colWidths) {
    	data = new Object [items.length][colWidths.length];
   		Logger.getLogger(ActionPanel.class.getName()).log (Level.FINE, "{createCRTable} - rows = " + items.length+", cols "+colWidths.length);

    	for(int i = 0; i < items.length; i++) {
    		ChangeRequest co = (ChangeRequest) items[i];
    		if(co == null) {
    			Arrays.fill(data[i], "");
    			continue;
    		}
    		int k = 0;
    		data[i][k++] = co.getId();
    		// The More cell holds "..." as the click target that outputSelection reacts to.
    		data[i][k++] = "...";
    		data[i][k++] = co.getCreated();
    		data[i][k++] = co.getLead();
            data[i][k++] = co.getClinicalUse();
            data[i][k++] = co.getDefinition();
    	}
    	return createScrollingTable(data,columnWidths,columnNames);
    }
    /**
     * Replaces the old scroll pane rather than updating it, and reads every listed change request
     * from the database again, so each add or remove costs one read per id.
     */
    public void redrawCRTable() {
    	if(tablePanel != null) {
    		optionPanel.remove(tablePanel);
    	}
        tablePanel = createCRTable(getCRArray(crNumbers),columnWidths);
   		tablePanel.setVisible(true);
    	optionPanel.add(tablePanel);
    	tablePanel.setPreferredSize(new Dimension(750,350));
    	pack();
    }
    
    /**
     * ADD_SELECTED looks up the combo's chosen change request and appends its id unless it is
     * already listed, so adding the same one twice leaves one row. The connection is closed in
     * finally whether or not the read failed.
     */
    protected void handleActionPerformed(ActionEvent e) {    
    	if(e.getActionCommand().equals("ADD_SELECTED")){
    		CRComboObject crco = (CRComboObject)changeRequestCombo.getSelectedItem();    	
    		if(crco == null) {
    			return;
    		}
    		int crNum = crco.getId();
    		ArchiveConnection c = null;
    		try {
    			c = ArchiveConnection.getConnection("BranchCRPanel.handleActionPerformed");
    			ChangeRequest theCr = ChangeRequest.read(c, crNum, DataBaseReader.getProjectId());   			
    			if(!crNumbers.contains(""+theCr.getId())) {
       				crNumbers.add(""+theCr.getId());    				
    			} 
    			redrawCRTable();
    		}catch(Exception ex) {
    			ex.printStackTrace();
    			JOptionPane.showMessageDialog(null,"Exception "+ex+". Contact support.");
    		}finally {
    			if(c != null) {
    				try {
    					c.close("BranchCRPanel.handleActionPerformed");
    				}catch(Exception ex) {
    					ex.printStackTrace();
    				}
    			}
    		}
    	}else if(e.getActionCommand().equals("REMOVE_SELECTED")) {
    		if(this.currentSelectedRow != -1) {
    			// Removing by index works because table rows were built in crNumbers order. The
    			// last-selection fields are reset so the next click, even on the same cell, is
    			// handled.
    			crNumbers.remove(currentSelectedRow);
    			currentSelectedRow = -1;
    			lastSelectedRow = -1;
    			lastSelectedCol = -1;
    			this.redrawCRTable();
    		}
    		
    	}
    }
    
    /**
     * Records the selected row for later removal and, only when the More column is clicked, opens
     * the detail panel for that row's id. An id containing a comma, or one that does not parse as
     * an integer after the colon cut, gets a message and nothing opens.
     */
    protected void outputSelection(JTable table) {
        int row = table.getSelectedRow();
        // Acts only when the selected cell changes, so clicking the same cell twice does not reopen the
        // detail panel.
        if(row != lastSelectedRow || table.getSelectedColumn() != lastSelectedCol) {
    		lastSelectedRow = row;
    		lastSelectedCol = table.getSelectedColumn();
    		int selectedCol = table.getSelectedColumn();	        
    		currentSelectedRow = row;
    		if(selectedCol == MORE_COL) {
    			String cr = (String)table.getModel().getValueAt(row,ID_COL);   			
    			if(cr.indexOf(",")!=-1) {
    				JOptionPane.showMessageDialog(null,"Handling of multiple CRs not yet implemented","WARNING",JOptionPane.INFORMATION_MESSAGE);    				
    				return;
    			}	
    			// It may be something like BT:82 for some CRs, so parse further
    			if(cr.indexOf(":")!=-1) {
    				cr = cr.substring(cr.indexOf(":")+1);
    			}
    			int crInt = -1;
    			try {
    				crInt = Integer.parseInt(cr);
    			}catch(Exception e) {
    				JOptionPane.showMessageDialog(null,"'"+cr+"' is not a valid CR number and cannot be viewed","WARNING",JOptionPane.WARNING_MESSAGE);    				   				
    				return;
    			}
            	 
    			ChangeRequestPanel crp = new ChangeRequestPanel(null,crInt);
    			crp.setVisible(true);
    		}
        }
    }
    /**
     * Returns string which has selected CR ids, each followed by a comma
     */
    String getCRList() {
    	// Every id is followed by a comma, e.g. ["12","BT:82"] gives "12,BT:82,". splitCRList reads
    	// this back to the same list.
    	return joinCRList(crNumbers);
    }
    /**
     * Opens one connection for all reads. Each id has any prefix up to a colon dropped before
     * parsing, e.g. "BT:82" reads change request 82. If a parse or read throws, the error is shown
     * and the array is returned with the remaining slots null, which createCRTable shows as blank
     * rows.
     */
    private Object [] getCRArray(List crNumbers) {
    	Object [] array = new Object [crNumbers.size()];
    	ArchiveConnection c = null;
    	try {
    		c = ArchiveConnection.getConnection("getCRArray");
    		Iterator it = crNumbers.iterator();
    		int i = 0;
    		while(it.hasNext()) {
    			String str = (String)it.next();
    			int crNum = -1;
    			// It may be something like BT:82 for some CRs, so parse further
    			if(str.indexOf(":")!=-1) {
    				str = str.substring(str.indexOf(":")+1);
    			}
    			crNum = Integer.parseInt(str);
    			array[i++] = ChangeRequest.read(c,crNum,DataBaseReader.getProjectId());
			}
    		return array;
    	}catch(Exception e){
    		e.printStackTrace();
    		JOptionPane.showMessageDialog(null,"Exception "+e+". Contact support.");		    
    	}finally {
    		if(c != null) {
    			try {
    				c.close("getCRArray");
    			}catch(Exception e) {
    				e.printStackTrace();
    			}
    		}
    	}
		return array;
    }

    /**
     * Change the input into a list
     * @param crs comma separated CR ids
     */
    private List splitCRList(String crs) {
    	// StringTokenizer skips empty tokens, so ",,12" gives ["12"], and null or empty input
    	// gives an empty list. Tokens are not trimmed, so " 12" keeps its space, which
    	// Integer.parseInt in getCRArray rejects.
    	List retList = new ArrayList();
    	if(crs == null || crs.length() == 0)
    		return retList;
    	StringTokenizer tokenizer = new StringTokenizer(crs,",");
    	while(tokenizer.hasMoreTokens()) {
    		String token = tokenizer.nextToken();
    		retList.add(token);
    	}
    	return retList;
    }
    /**
     * Change the input into a string
     * @param crNumbers list of CR ids
     */
    private String joinCRList(List crNumbers) {
    	// An empty list gives an empty string.
    	StringBuffer buffer = new StringBuffer();
    	Iterator it = crNumbers.iterator();
    	while(it.hasNext()) {
    		String cr = (String)it.next();
    		buffer.append(cr);
    		buffer.append(",");
    	}
    	return buffer.toString();
    }

}
