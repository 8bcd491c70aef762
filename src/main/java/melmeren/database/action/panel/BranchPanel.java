/*
 * Modal Create New Branch dialog that shows the map name and its current branch tag read-only, and
 * collects a new branch tag and a comment that callers read through getBranchTag and getComment.
 * It works on the connection it is given, or opens its own when given null; only a connection it
 * opened is closed, by dispose or, failing that, by finalize. Validation rules require both
 * fields, and an empty comment also makes handleWasCancelled report the dialog as cancelled.
 */
package melmeren.database.action.panel;

import melmeren.database.ArchiveConnection;
import melmeren.main.MelmeRenMain;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * Panel to help user make a new branch from a mind map
 */
@SuppressWarnings("serial")
public class BranchPanel extends ActionPanel
{
	String mapName;
	String latestDate;
	private int maxWidth=650;
	private JTextField mapNameField = new JTextField(20);
	private JPanel newBranchPanel;
	String msgString2 = "Comment";
	JTextArea jta;
	private JTextField branchTagField;
	/**
	 * True only when the constructor opened c itself, so a connection passed in by the caller is
	 * never closed here.
	 */
	private boolean ownsConnection;
	
	/**
	 * If no connection is passed and none can be opened, a null result included, the dialog is
	 * marked cancelled and hidden, and the constructor throws, so the caller gets no panel.
	 */
	public BranchPanel(MelmeRenMain frame, String mapName, String latestDate, ArchiveConnection c) throws Exception {
		super(frame, "Create New Branch", true);	
		this.mapName = mapName;
		this.latestDate = latestDate;
		this.btnString1 = "Create";
		this.c = c;
		if(c == null) {
			try {
				this.c = ArchiveConnection.getConnection("BranchPanel.constructor");
				if(this.c == null)
					throw new Exception("getConnection resulted in null");
				ownsConnection = true;
			}catch(Exception e) {
				showException("Could not get database connection");
				cancelled=true;
				setVisible(false);
				throw new Exception("Could not get database connection");
			}
		}
		setTitle("Create New Branch");
		jta = new JTextArea(5,10);
		jta.setLineWrap(true);
		jta.setWrapStyleWord(true);
		jta.setPreferredSize(new Dimension(maxWidth,50));
		JScrollPane commentScrollPane = new JScrollPane(jta);	  
		JPanel mapPanel = new JPanel();
        mapPanel.setLayout(new FlowLayout());		
		mapPanel.add(new JLabel ("Map Name: "));		
		mapPanel.add(mapNameField);
		mapPanel.add(new JLabel ("Branch: "));		
		mapPanel.add(new JLabel(controller.getMap().getBranchTag()));
		mapNameField.setText(mapName);
		mapNameField.setEditable(false);			
		// Creates branchTagField, which getBranchTag, handleComponentShown and loadRules read.
		this.newBranchPanel = createNewBranchPanel();
		JPanel warningPanel = new JPanel();
		Border lowerEtched = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
		TitledBorder titled = BorderFactory.createTitledBorder(lowerEtched,"WARNING!");
		titled.setTitleJustification(TitledBorder.CENTER);
		JTextField comp = new JTextField("The map you are committing is not derived from the latest map.");
		comp.setEditable(false);
		warningPanel.setBorder(titled);
		warningPanel.add(comp);
		
		
		Object[] array = {mapPanel,newBranchPanel,msgString2, commentScrollPane};
		Object[] options = {btnString1, btnString2};			
		int depth = 300;
		setPreferredSize(new Dimension(maxWidth,depth));
		createGui(array,options);
		pack();
	}
	/**
	 * Closes c if it was opened here and not already closed by dispose, once the panel is garbage-collected.
	 */
	public void finalize() {
		if(ownsConnection && c != null)
			c.close("BranchPanel.constructor");
	}
	/**
	 * Clearing c after closing keeps finalize from closing the same connection again.
	 */
	public void dispose() {
		super.dispose();
		if(ownsConnection && c != null) {
			c.close("BranchPanel.constructor");
			c = null;
		}
	}
	public String getBranchTag() {
		return this.branchTagField.getText();
	}
	public String getComment() {
		return jta.getText();
	}


    /**
     * Create with a blank comment counts as cancelled: cancelled false with comment "" returns
     * true.
     */
    protected boolean handleWasCancelled(boolean cancelled) {
        if((cancelled) ||
                (getComment() == null) ||
                (getComment().length() == 0)) {
            return true;
        }else {
            return false;
        }
    }
    /**
     * Focuses the new tag field when the dialog appears.
     */
    protected void handleComponentShown(ComponentEvent ce) {
    	this.branchTagField.requestFocusInWindow();
    }

	protected void handleActionPerformed(ActionEvent e) {		
	}
	protected void handlePropertyChange(PropertyChangeEvent e)  {		
	}
	protected void handleCancelPropertyChange(PropertyChangeEvent e) {		
	}
	/**
	 * Both rules are ERROR level and check for non-empty text, one on the comment area and one on
	 * the new tag field.
	 */
	protected List<ValidationRule> loadRules() {
		List<ValidationRule> aList = new ArrayList<ValidationRule>();   		
		aList.add(new ValidationRule(ValidationRule.ERROR,"Comment field must be filled in.",this.jta,"length > 0"));
		aList.add(new ValidationRule(ValidationRule.ERROR,"New Branch Tag field must be filled in.",this.branchTagField,"length > 0"));
		return aList;		
	}

	private JPanel createNewBranchPanel() {
		JPanel panel = new JPanel();		
		panel.add(new JLabel("New Branch Tag: "));
		branchTagField = new JTextField(20);
		panel.add(branchTagField);
		branchTagField.setEditable(true);
		return panel;		
	}
}
