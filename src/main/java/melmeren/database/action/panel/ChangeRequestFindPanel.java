/*
 * Modal find dialog for change requests: the user types text, chooses whole or partial item and a
 * match mode (match case, ignore case or regular expression), and the Find button runs
 * performFind. performFind lists every varchar column of the change_requests table, searches all
 * of them with one OR query, and hands the matching ids and terms to presentResults.
 * presentResults shows them in a modal ChangeRequestResultsPanel and loads the change request the
 * user picks. Callers read that pick through getSelectedChangeRequest and getCR.
 */
package melmeren.database.action.panel;

import melmeren.database.ArchiveConnection;
import melmeren.database.CRComboObject;
import melmeren.database.ChangeRequest;
import melmeren.database.DataBaseReader;
import melmeren.main.MelmeRenMain;
import melmeren.modes.mindmapmode.MindMapController;

import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeEvent;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Dialog for finding change requests by text in their columns.
 */
public class ChangeRequestFindPanel extends ActionPanel 
{
	private JPanel findPanel;
	/**
	 * Scope and match mode hold the label constants chosen by the radio buttons; createPanel sets
	 * them to whole item and match case.
	 */
	private String scope;
	private String expressionChoice;
	private String [] headers = new String [] {"Change Request", "Term"};		
	/**
	 * Id picked in the results dialog; -1 until a pick is made, and -1 again if the last results
	 * dialog closed without one.
	 */
	private int foundChangeRequest = -1;
	/**
	 * Change request loaded for the pick; a later results dialog closed without a pick leaves the
	 * earlier one here.
	 */
	private ChangeRequest cr;
	
	public static final String CASE_INSENSITIVE = "Do Not Match Case";
	public static final String CASE_SENSITIVE = "Match Case";
	public static final String PARTIAL_ITEM = "Partial Item";
	public static final String WHOLE_ITEM = "Whole Item";
	private static final String FIND = "Find";
	private static final String REGULAR_EXPRESSION = "Regular expression";
	private JTextField findText = new JTextField(20);
	private JLabel foundStatusComponent = new JLabel("");
	private static final long serialVersionUID = 1L;
	/**
	 * Only a Close button is offered; searching runs through the Find button inside findPanel.
	 */
	public ChangeRequestFindPanel(MelmeRenMain aFrame, MindMapController controller, DataBaseReader dbr) {
		super(aFrame,"Find",true);
		this.controller=controller;		
		this.btnString1 ="Close";
		setPreferredSize(new Dimension(600,350));
		if(controller != null) {
			if(controller.getMap() != null) {
				controller.getMap().getMapName();
			}
		}
		findPanel = createPanel();
		Object[] array = {findPanel};
		Object[] options = {btnString1};			        
		createGui(array,options);

	}
    /**
     * Wraps the loaded change request's id and term; null until a pick has been loaded.
     */
    public Object getCR(){
        if(cr != null) {
            return new CRComboObject(cr.getId(), cr.getTerm());
        }
        return null;
    }
	public int getSelectedChangeRequest() {
		return foundChangeRequest;
	}
	/**
	 * Shows the found change requests in a modal dialog and reads the one the user selects.
	 * 
	 * @param ids ids of the found change requests
	 * @param findResults terms of the found change requests
	 */
	public void presentResults(List<Integer>  ids, List<String> findResults) {
		// ids and findResults are parallel lists, so row k pairs ids.get(k) with
		// findResults.get(k).
		String [][] results = new String [findResults.size()][2];
		for(int k = 0; k < findResults.size(); k++) {
			results[k][0] = ids.get(k)+"";
			results[k][1] = findResults.get(k);
		}
		ChangeRequestResultsPanel frp = new ChangeRequestResultsPanel("Find Results", "", getFrame(), dbr, controller, headers, results,true);
		// Being modal, setVisible blocks until the results dialog closes, so the selection can be
		// read right after.
		frp.setModal(true); 		
		frp.setVisible(true);
		this.foundChangeRequest = frp.getSelectedChangeRequest();
		if(this.foundChangeRequest != -1) {
			ArchiveConnection c = null;
			try {
				c = ArchiveConnection.getConnection("presentResults");
				cr = ChangeRequest.read(c,this.foundChangeRequest,DataBaseReader.getProjectId());
				if(cr != null) {
					this.foundStatusComponent.setText("You selected CR #"+cr.getId());
				}else {
					this.foundStatusComponent.setText("No Change Request was selected");
				}
				// Setting c to null after closing keeps the catch block from closing it a second
				// time.
				c.close("presentResults");
				c = null;
			}catch(Exception e){
				e.printStackTrace();
				if(c != null) {
					try { c.close("presentResults"); } catch(Exception ce) { ce.printStackTrace(); }
				}
				this.foundStatusComponent.setText("An error occurred, contact support!");
			}				
		}
	}
	/**
	 * Commands are compared with the upper-cased labels, e.g. "WHOLE ITEM" or "MATCH CASE"; any
	 * other command gets a support message.
	 */
	protected void handleActionPerformed(ActionEvent e) {
		if(e.getActionCommand().equals(WHOLE_ITEM.toUpperCase())) {	           
			this.scope=WHOLE_ITEM;
		}else if(e.getActionCommand().equals(PARTIAL_ITEM.toUpperCase())) {	           
			this.scope=PARTIAL_ITEM;
		}else if(e.getActionCommand().equals(CASE_SENSITIVE.toUpperCase())) {	           
			this.expressionChoice = CASE_SENSITIVE;
		}else if(e.getActionCommand().equals(CASE_INSENSITIVE.toUpperCase())) {	           
			this.expressionChoice = CASE_INSENSITIVE;
		}else if(e.getActionCommand().equals(REGULAR_EXPRESSION.toUpperCase())) {	           
			this.expressionChoice = REGULAR_EXPRESSION;
		}else if(e.getActionCommand().equals(FIND.toUpperCase())) {	           
			performFind();
		}else {
			// indicates a problem in the editor design
			JOptionPane.showMessageDialog(null,"Contact Support, e.getActionCommand() was "+e.getActionCommand());    				
		}
	}

	protected void handlePropertyChange(PropertyChangeEvent e) {
	}
	protected void handleCancelPropertyChange(PropertyChangeEvent e) {
	}
	protected void handleComponentShown(ComponentEvent ce) {
	}

	protected boolean handleWasCancelled(boolean cancelled) {
		return false;
	}
	protected void performFind() {
		int count=0;
		StringBuilder whereClause = new StringBuilder();
		List<String>findResults = new ArrayList<String>();
		List <Integer> ids = new ArrayList<Integer>();
		ArchiveConnection c = null;
		PreparedStatement ps = null;
		ResultSet result = null;
		try {
			// Find all the text-type columns in the table
			String sql = "SELECT column_name FROM information_schema.columns WHERE table_name = 'change_requests' AND data_type = 'varchar' AND table_schema=DATABASE()";

			c = ArchiveConnection.getConnection("ChangeRequestFindPanel.performFind");
			ps = c.prepareStatement(sql);    		
			result = ps.executeQuery();						
			// LIKE BINARY compares bytes so case matters, plain LIKE follows the column collation,
			// and REGEXP takes the text as a pattern. The same operator is used for every column.
			String op = REGULAR_EXPRESSION.equals(expressionChoice) ? " REGEXP ?" : (CASE_SENSITIVE.equals(expressionChoice) ? " LIKE BINARY ?" : " LIKE ?");
			
			while(result.next()) {	
				String columnName =result.getString(1); 
				// The first column opens the clause with WHERE and the rest are joined with OR.
				// For a case-insensitive search on columns term and definition this gives
				// " WHERE term LIKE ? OR definition LIKE ?".
				if(count != 0)
					whereClause.append(" OR "+columnName+op);
				else
					whereClause.append(" WHERE "+columnName+op);
				count++;
			}
			result.close();
			ps.close();
			// With no varchar columns whereClause is empty, so this query has no WHERE clause and
			// no parameters.
			sql = "SELECT id, term FROM change_requests "+whereClause;
			ps = c.prepareStatement(sql);    		
			// every column is matched against the search text
			String text = findText.getText();
			// One parameter is bound per column, in column order. For the text abc: partial LIKE
			// binds "%abc%", whole LIKE binds "abc", whole regex binds "^(abc)$" and partial regex
			// binds "abc". Characters such as % or _ in the text still act as LIKE wildcards.
			for(int i = 1; i <= count; i++) {
				if(REGULAR_EXPRESSION.equals(expressionChoice))
					ps.setString(i, WHOLE_ITEM.equals(scope) ? "^("+text+")$" : text);
				else
					ps.setString(i, WHOLE_ITEM.equals(scope) ? text : "%"+text+"%");
			}
			result = ps.executeQuery();						
			
			while(result.next()) {	
				ids.add(result.getInt(1));
				findResults.add(result.getString(2));
			}
			result.close();
			ps.close();
			c.close("ChangeRequestFindPanel.performFind");
		}catch(Exception e){
			// Any failure closes what is open, shows the error text and returns without opening
			// the results dialog.
			e.printStackTrace();
			try {
				if(result != null) result.close();
				if(ps != null) ps.close();
				if(c != null) c.close("ChangeRequestFindPanel.performFind");
			}catch(Exception ce){
				ce.printStackTrace();
			}
			foundStatusComponent.setText("An error occurred, contact support!");
			return;
		}
		// count is the number of searched columns and is never negative, so "Nothing found."
		// appears only when no column was searched; otherwise the message gives the number of
		// matching rows.
		String resultMsg = "An error occurred, contact support!";
		if(count == 0){
			resultMsg = "Nothing found.";
		}else if (count > 0) {
			resultMsg = "Found "+ids.size()+" items matching criteria." ;
		}
		foundStatusComponent.setText(resultMsg);  
		// The results dialog opens even when nothing matched.
		presentResults(ids,findResults);
	}

	private JPanel createPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		panel.add(new JLabel("Find What:"),layoutComponent(0,0,1));
		panel.add(findText,layoutComponent(0,2,2));
		JButton findButton = createJButton(FIND);
		panel.add(findButton,layoutComponent(2,2,1));
		// Two button groups keep the scope choice and the match mode choice each to one button.
		ButtonGroup group = new ButtonGroup();
		JRadioButton wholeItemButton = createRadioButtonInGroup(WHOLE_ITEM, group);
		panel.add(wholeItemButton,layoutComponent(0,4,1));
		JRadioButton partialItemButton = createRadioButtonInGroup(PARTIAL_ITEM, group);
		panel.add(partialItemButton,layoutComponent(0,5,1));
		panel.add(new JLabel(" "),layoutComponent(0,6,1));

		group = new ButtonGroup();
		JRadioButton caseSensitiveButton = createRadioButtonInGroup(CASE_SENSITIVE, group);
		panel.add(caseSensitiveButton,layoutComponent(0,7,1));
		JRadioButton caseInsensitiveButton = createRadioButtonInGroup(CASE_INSENSITIVE, group);
		panel.add(caseInsensitiveButton,layoutComponent(0,8,1));
		JRadioButton regularExpressionButton = createRadioButtonInGroup(REGULAR_EXPRESSION, group);
		panel.add(regularExpressionButton,layoutComponent(0,9,1));
		panel.add(new JLabel("   "),layoutComponent(0,10,1));
		panel.add(foundStatusComponent, layoutComponent(0,11,2));  
		// These defaults decide the search until the user clicks a radio button.
		scope = WHOLE_ITEM;
		expressionChoice = CASE_SENSITIVE;
		return panel;
	}
}
