/*
 * Builds a Swing dialog for entering a new change request or for viewing and editing a stored one.
 * A constructor creates or loads the ChangeRequest. createDisplay then calls createSummaryPanel,
 * which puts labels in a left column and editors in a right column. It advances a shared row
 * counter through helper methods that each return the last row they used. User actions arrive in
 * handleActionPerformed, which copies combo choices, picked dates and priority into text fields,
 * or rebuilds the form when the edit toggle changes. On confirm, handlePropertyChange copies the
 * fields into the request with fillCr and inserts or updates it over an ArchiveConnection, while
 * loadRules supplies checks on term, definition and priority for editable forms.
 */
package melmeren.database.action.panel;

import melmeren.database.ArchiveConnection;
import melmeren.database.CRComboObject;
import melmeren.database.ChangeRequest;
import melmeren.database.DataBaseReader;
import melmeren.database.DatePicker;
import melmeren.database.Selector;
import melmeren.database.User;
import melmeren.database.layout.FractionalLayout;
import melmeren.database.layout.FrameConstraint;
import melmeren.main.MelmeRenMain;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeEvent;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * The editors are instance fields, so createSummaryPanel can rebuild the form in place while the
 * getters and fillCr keep reading the same components.
 */
public class ChangeRequestPanel
extends ActionPanel {

    /**
     * These free-text fields are paired with combo choices by addButtonComboChoice; picking a
     * combo item overwrites their text, and fillCr copies them back into the request.
     */
    private JTextField application = new JTextField();
    private JTextField clinicalUse = new JTextField();
    private JTextField reason = new JTextField();
    
    // container panel for the summary components
    private JPanel optionPanel;

	private static final long serialVersionUID = 1L;
	private static final boolean debug = false;
    /**
     * Set by a constructor, filled by fillCr and written by handlePropertyChange; it stays null
     * when the view constructor cannot read the request.
     */
    private ChangeRequest cr = null;
    /**
     * Starts false and is read through hadError(); it is set to false again only after a
     * successful insert.
     */
    private boolean hadError = false;

    private JTextArea definition = new JTextArea();
    
    /**
     * Review status text, editable only for users who can act as reviewer and only while the form
     * is editable.
     */
    private JTextField status = new JTextField();
    
    private JTextField version = new JTextField();

    private JTextArea termField = new JTextArea();

    private JTextField termLocation = new JTextField();

    private JTextArea rationale = new JTextArea();

    /**
     * Never placed on the form: it holds "High" or "Low" as set by the priority radio buttons, and
     * it is what getPriority, fillCr and the priority validation rule read.
     */
    private JTextField priority = new JTextField();

    private JTextField lead = new JTextField();

    /**
     * Implementation date text, shown only to reviewers, filled by formatDate or by the date
     * picker.
     */
    private JTextField since = new JTextField();

    private JTextArea comments = new JTextArea();

    private JTextArea path = new JTextArea();
    
    /**
     * Maps a combo command plus ":OTHER" to the free-text field it feeds; addButtonComboChoice
     * fills it and handleActionPerformed looks it up.
     */
    private Map<String, JTextField> otherFields = new HashMap<String, JTextField>();
    
	private JTextArea referenceURL = new JTextArea();

	// radio buttons
	private JRadioButton highPriorityButton;
	private JRadioButton lowPriorityButton;
    
    // parsable date formats
    private static SimpleDateFormat[] simpleDates = {
        new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss"),
        new SimpleDateFormat ("MM/dd/yy HH:mm"),
        new SimpleDateFormat("MM/dd/yy"),
    };

    /**
     * The full timestamp pattern, used to show the imported and exported dates.
     */
    private static SimpleDateFormat df = simpleDates[0];
    private static SimpleDateFormat of = simpleDates[2];

    /**
     * Background shared by the value column and by every radio-button row.
     */
    private static final Color backgroundColor = new Color(14872319);
    
    // default size of key and label fields
    private static final int LABEL_WIDTH = 100; // pixels
    private static final int FIELD_WIDTH = 100; // pixels
    protected static final int yoff = 10;
    /**
     * Every layout row is this tall; addComponent turns row numbers into pixel bounds with this
     * value and yoff.
     */
    protected static final int ROW_HEIGHT = 30; // pixels
    protected static final int xoff = 10; // pixels	

    
    /**
     * Constructor used to create a new ChangeRequest entry.
     * 
     * @param aFrame
     * @param newCR - whether this is a new ChangeRequest
     */
    public ChangeRequestPanel(MelmeRenMain aFrame, boolean newCR) {
    	
    	// The dialog superclass is set up first; editable then decides whether fields accept input
    	// and whether validation rules apply.
    	super(aFrame, "New Change Request", true);
		editable = newCR;
    	
		try {
			int crNumber = 0;
	    	// Reserves the number shown for the new request, which starts with an empty term and
	    	// the current project id.
	    	crNumber = DataBaseReader.getNextCR();
	    	cr = new ChangeRequest(crNumber, "", DataBaseReader.getProjectId());
	 	
	    	createDisplay(crNumber, cr);

		} catch (Exception ex) {
			ex.printStackTrace();
			LOGGER.severe(
					"Exception getting nextCR " + ex);
			JOptionPane.showMessageDialog(null,
					"Exception getting next CR from database.\nContack support",
					"ERROR",
					JOptionPane.ERROR_MESSAGE);
			// Returning here leaves the dialog without its summary form.
			return;
		}
	}

    /**
     * Constructor used to display a persisted change request.
     * 
     * @param aFrame
     * @param crNumber
     */
    public ChangeRequestPanel(MelmeRenMain aFrame, int crNumber) {
    	
    	super(aFrame, "View Change Request", true);
    	cr = null;
		ArchiveConnection c = null;
		try {
			c = 
				ArchiveConnection.getConnection("ChangeRequestPanel.constructor");
			// Reads the stored request for the current project; a null result is turned into an
			// exception so that both kinds of failure share one message dialog.
			cr = ChangeRequest.read(c, crNumber, DataBaseReader.getProjectId());
			if (cr == null) {
				throw new Exception(" Did not locate CR " + crNumber + " in database");
			}
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(null, "Database problem " + ex);
			// Returns before createDisplay, so a failed read shows no form; the finally block
			// still closes the connection.
			return;
		} finally {
			if (c != null) {
				c.close("ChangeRequestPanel.constructor");
			}
		}
		
    	// The connection is already closed here, because building the display needs only the
    	// loaded request.
    	createDisplay(crNumber, cr);  
        rules = new ArrayList<ValidationRule>();
    }
    
    /**
     * Builds or rebuilds the form for the given request. It reuses optionPanel, so a scroll pane
     * that already wraps it shows the new contents. Each section puts a label on the left at ++row
     * and its editor on the right at the same row. Helpers that span several rows return the last
     * row they used, so the next ++row starts below them.
     */
    public JPanel createSummaryPanel(ChangeRequest cr) {

    	// if the option panel has not been created -- create it
    	// else -- clear it.
        if (optionPanel == null) {
        	optionPanel = new JPanel();
        } else {
        	
        	// remove all components of panel
        	optionPanel.removeAll();
        }
        
        // the FractionalLayout panel
        FractionalLayout summaryLayout = new FractionalLayout();
        optionPanel.setLayout(summaryLayout);

		// left panel has "labels"
        JPanel leftPanel = new JPanel();
        FractionalLayout leftLayout = new FractionalLayout();
        leftPanel.setLayout(leftLayout);
        // addComponent divides the preferred width, not the on-screen width, into columns, so this
        // 150 fixes where label cells end.
        leftPanel.setPreferredSize(new Dimension(150, 2000)); // just pretty big
        leftPanel.setBackground(Color.white);

		// right panel has "value fields"
        JPanel rightPanel = new JPanel();
        FractionalLayout rightLayout = new FractionalLayout();
        rightPanel.setLayout(rightLayout);
        rightPanel.setBackground(backgroundColor);
        // With maxCol 2 this 450-pixel width gives 225-pixel columns, so the exported date in
        // column 1 spans x 230 to 445.
        rightPanel.setPreferredSize(new Dimension(450, 2000)); // just pretty big
        
        // fill the left panel
        JLabel label;
        int row = 0;
        
        label = new JLabel("Term *");
        addComponent(leftPanel, label, "term", row, row, 0, 1, 1);
        termField.setText(cr.getTerm());
        addComponent(rightPanel, termField, "termValue", row, row, 0, 1, 1);
        termField.setEditable(editable);
        
        // add left and right panels
        optionPanel.add(leftPanel);
        optionPanel.add(rightPanel);
		// Labels take the left 30 percent of the summary width and values take the remaining 70
		// percent, both at full height.
		summaryLayout.setConstraint(leftPanel,  new FrameConstraint( 0.0,0, 0.0,0,  .30,0, 1.0,0));
		summaryLayout.setConstraint(rightPanel, new FrameConstraint(.30,0, 0.0,0, 1.00,0, 1.0,0));

		optionPanel.setPreferredSize(new Dimension(700, 2000));
		optionPanel.setBackground(java.awt.Color.lightGray);
        
        // Location of term
        //
        addComponent(leftPanel, new JLabel("Term Location *"), "location", ++row, row, 0, 1, 1);
        termLocation.setText(cr.getTermLocation());
        termLocation.setEditable(editable);
        row = addButtonComboChoice(rightPanel, row, "Term Location", "TERM_LOCATION", termLocation);

        // Application needing the term
        //
        addComponent(leftPanel, new JLabel("Application *"), "application", ++row, row, 0, 1, 1);
        application.setText(cr.getApplication());
        application.setEditable(editable);
        row = addButtonComboChoice(rightPanel, row, "Application", "APPLICATION", application);

        // Definition of term
        //
        addComponent(leftPanel, new JLabel("Definition *"), "definition", ++row, row, 0, 1, 1);
        definition.setText(cr.getDefinition());
        definition.setEditable(editable);
        // The definition starts at row 5 and spans it plus four more, rows 5 to 9 (y 160 to 300).
        // The returned 9 puts the next label on row 10.
        row = addTextArea(rightPanel, row, definition, 4, 20, "definition");
           
        // clinical use
        addComponent(leftPanel, new JLabel("Clinical Use of Term *"), "label", ++row, row, 0, 1, 1);
        clinicalUse.setText(cr.getClinicalUse());
        clinicalUse.setEditable(editable);
        row = addButtonComboChoice(rightPanel, row, "Clinical Use of Term", "CLINICAL_USE", clinicalUse);

        // Reason for request
        //
        addComponent(leftPanel, new JLabel("Reason for request *"), "reason", ++row, row, 0, 1, 1);
        reason.setText(cr.getReason());
        reason.setEditable(editable);
        row = addButtonComboChoice(rightPanel, row, "Reason for request", "REASON", reason);
              
        // reference URL
        //
        addComponent(leftPanel, new JLabel("Reference URL(s)"), "urls", ++row, row, 0, 1, 1);
        referenceURL.setText(cr.getReferenceUrl());
        referenceURL.setEditable(editable);
        row  = addTextArea(rightPanel, row, referenceURL, 3, 20, "url");
           
        // comments
        //
        addComponent(leftPanel, new JLabel("Comments"), "comments", ++row, row, 0, 1, 1);
        comments.setText(cr.getComments());
        comments.setEditable(editable);
        row = addTextArea(rightPanel, row, comments, 3, 20, "comment");
            
        // priority
        addComponent(leftPanel, new JLabel("Priority *"), "priority", ++row, row, 0, 1, 1);
		// Each priority button takes its own row with no label or companion field, so
		// addButtonComponent gives it half the row width.
		highPriorityButton = new JRadioButton("High - Short Turnaround");
		addButtonComponent(rightPanel, row, highPriorityButton, null, null);
		lowPriorityButton = new JRadioButton("Low - Formal Request");
		row++;
		addButtonComponent(rightPanel, row, lowPriorityButton, null, null);
		// group the radio buttons
		ButtonGroup pbg = new ButtonGroup();
		pbg.add(highPriorityButton);
		pbg.add(lowPriorityButton);
		// setSelected fires no action event, so priority is set directly below to match the
		// selected button: the request's own priority, Low when it has none.
		boolean high = "High".equals(cr.getPriority());
		highPriorityButton.setSelected(high);
		lowPriorityButton.setSelected(!high);
	    highPriorityButton.addActionListener(this);
	    lowPriorityButton.addActionListener(this);
		priority.setText(high ? "High" : "Low");
                        
        // put in the details of the "lead"
        //
		addComponent(leftPanel, new JLabel("Lead"), "lead", ++row, row, 0, 1, 1);			

		// pull this in from session
        if (editable) {
        	// A request being written takes its lead from the signed-in user id, and the field is
        	// locked so that value stays.
        	cr.setLead(DataBaseReader.enteredUserId);
            lead.setEditable(false);
        }
        lead.setText(cr.getLead());
        addComponent(rightPanel, lead, "LEAD", row, row, 0, 1, 1);
        
        // path field
        //
        addComponent(leftPanel, new JLabel("Path"), "path", ++row, row, 0, 1, 1);
        path.setText(cr.getPath());
        path.setEditable(editable);
        addComponent(rightPanel, path, "PATH", row, row, 0, 1, 1);  

        // import and export dates
        //
        addComponent(leftPanel, new JLabel("Import/Export Dates"), "dates", ++row, row, 0, 1, 1);
        // A date the request does not have is shown as empty text.
        String iDateStr = "";
        if (cr.getImportedDate() != null) {
        	 iDateStr = df.format(cr.getImportedDate());
        }
        JTextField imported = new JTextField(iDateStr);
        imported.setEditable(false); // system determined
        // With maxCol 2 the imported date fills column 0 and the exported date fills column 1 of
        // the same row.
        addComponent(rightPanel, imported, "imported", row, row, 0, 1, 2);
        String eDateStr = "";
        if (cr.getExportedDate() != null) {
       	  		eDateStr = df.format(cr.getExportedDate());
        }
        JTextField exported = new JTextField(eDateStr);
        exported.setEditable(false); // system determined
        addComponent(rightPanel, exported, "exported", row, row, 1, 2, 2);
        
    
        // reviewers can change status and edit the CR in this panel
        //
        addComponent(leftPanel, new JLabel("Review Status"), "status", ++row, row, 0, 1, 1);
        status.setText(cr.getReviewStatus());
        // Only reviewers get an editable status; addButtonComboChoice then applies the same state
        // to its combo and radio buttons.
        if (User.canActAs(DataBaseReader.enteredUserRole, "reviewer")) {
            status.setEditable(editable);
        } else {
            status.setEditable(false);
        }
        row = addButtonComboChoice(rightPanel, row, "Review Status", "REVIEW_STATUS", status);    
		
		// Rows only reviewers see; other users get a shorter form with no edit toggle.
		if (User.canActAs(DataBaseReader.enteredUserRole, "reviewer")) {

	        // implementation date
	        //
	        addComponent(leftPanel, new JLabel("Implementation Date"), "date", ++row, row, 0, 1, 1);
	        since.setText(formatDate(cr.getImplementationDate()));
	        since.setEditable(editable);
	        // The CALENDAR command on the button makes handleActionPerformed open a date picker
	        // and write its result into since.
	        addCalendarComponent(rightPanel, row, "CALENDAR", since);
	    
	        // build version
	        //
	        addComponent(leftPanel, new JLabel("Build Version"), "version", ++row, row, 0, 1, 1);
	        version.setText(cr.getVersion());
	        version.setEditable(editable);
	        addComponent(rightPanel, version, "version", row, row, 0, 1, 1);
	        
	        // reason for rejection, if necessary...
	        //
	        addComponent(leftPanel, new JLabel("Dissapproved Rationale"), "rationale", ++row, row, 0, 1, 1);
	        rationale.setText(cr.getDissapprovedRationale());
	        rationale.setEditable(editable);
	        row = addTextArea(rightPanel, row, rationale, 4, 1, "RATIONALE");
	        
			// The toggle fires EDITABLE or NOT_EDITABLE, and either one rebuilds this form with
			// the new editable flag. Cells use eight columns, so each button and its word take one
			// eighth of the 450-pixel row.
			addComponent(leftPanel, new JLabel("Edit?"), "edit", ++row, row, 0, 1, 1);
			JRadioButton editBox = new JRadioButton();
			editBox.setActionCommand("EDITABLE");
			editBox.addActionListener(this);
			JRadioButton noEditBox = new JRadioButton();
			noEditBox.setActionCommand("NOT_EDITABLE");
			noEditBox.addActionListener(this);
			ButtonGroup g = new ButtonGroup();
			g.add(editBox);
			g.add(noEditBox);
			editBox.setSelected(editable);
			noEditBox.setSelected(!editable);
			
			addComponent(rightPanel, editBox, "edit",row, row, 0, 1, 8);
			addComponent(rightPanel, new JLabel("Yes"), "", row, row, 1, 2, 8);
			addComponent(rightPanel, noEditBox, "noEdit", row, row, 2, 3, 8);
			addComponent(rightPanel, new JLabel("No"), "", row, row, 3, 4, 8);
	        // end of visible by reviewers
		}
	
        // resize the panel
        optionPanel.setPreferredSize(new Dimension(700, ++row * ROW_HEIGHT));        
        // The height set above is one row past the last row used. A non-reviewer form ends on row
        // 28, so it gets 29 × 30 = 870 pixels; a reviewer form ends on row 36 and gets 1110.
        return optionPanel;
    }
    
    public String getApplication() {
    	return application.getText();
    }
    
    public String getClinicalUse() {
    	return clinicalUse.getText();
    }    
    
    public String getComments() {
    	return comments.getText();
    }
    
    /**
     * Returns null when no request is loaded. Otherwise it builds a new combo entry from the id
     * and the term stored in the request, not the text now in the term field.
     */
    public CRComboObject getCR() {
    	if (cr != null) {
    		return new CRComboObject(cr.getId(), cr.getTerm());
    	}
    	return null;
    }
	public String getDefinition() {
		return definition.getText();
	}
	public String getLead() {
		return lead.getText();
	}    
	public String getPath() {
		return path.getText();
	}
	public String getPriority() {
		return priority.getText();
	}
	public String getRationale() {
		if (rationale != null) {
			return rationale.getText();
		}
		return "";
	}
	public String getReason() {
		return reason.getText();
	}
	public String getReferenceUrl() {
		return referenceURL.getText();
	} 
	public String getSince() {
		return since.getText();
	}
	public String getStatus() {
		return status.getText();
	}
	 public String getTerm() {
	    	return termField.getText();
	    }     
	 public String getTermLocation() {
	    	return termLocation.getText();
	    }
	 public String getVersion() {
		 return version.getText();
	 }
	 
	 public boolean hadError() {
		 return hadError;
	 }
	 
	 /**
	  * Adds two rows to the right column: a "Choose" radio button with a combo of Selector values
	  * for this client, then a "Specify your own value" radio button with the caller's text field.
	  * The combo and the first button share commandStr, and the second button adds ":OTHER" so
	  * handleActionPerformed can find the field. Returns the second row.
	  */
	 protected int addButtonComboChoice(
			 JPanel rightPanel, 
			 int row, 
			 String selector,
			 String commandStr, 
			 JTextField locationOtherField) {
		 
		 JComboBox locationCombo = 
	        new JComboBox(Selector.getValues(selector, DataBaseReader.clientId).toArray());
	        locationCombo.setActionCommand(commandStr);
	        locationCombo.addActionListener(this);
	
	        JRadioButton locationButton = new JRadioButton();
	        locationButton.setActionCommand(commandStr);
	        locationButton.addActionListener(this);
	    	addButtonComponent(rightPanel, row, locationButton, "Choose", locationCombo);

	        JRadioButton otherLocationButton = new JRadioButton();
	        // The free-text option starts selected, since the field already holds the request's
	        // value.
	        otherLocationButton.setSelected(true);
	        otherLocationButton.setActionCommand(commandStr + ":OTHER");
	        otherLocationButton.addActionListener(this);
	        locationOtherField.setColumns(10);
	        
	        // map for handling these events
	        otherFields.put(commandStr + ":OTHER", locationOtherField);

	        // set combo to the choice (if any)
	        if (locationOtherField.getText() != null &&
	        	locationOtherField.getText().length() > 0) {
	        	// A stored value that matches a combo item, ignoring spaces at either end, is
	        	// shown as selected; otherwise the combo keeps its default selection.
	        	setComboTo(locationCombo, locationOtherField.getText());
	        }
	        
	        row++;
	    	addButtonComponent(rightPanel, row, otherLocationButton, "Specify your own value:", locationOtherField);
	        
	        // the choices follow their field, which the caller made editable: the review status
	        // only for reviewers, the request's own fields for anyone writing the request
	        if (locationOtherField.isEditable()) {
	        	locationCombo.setEnabled(editable);
	        	locationButton.setEnabled(editable);
	        	otherLocationButton.setEnabled(editable);
		        locationOtherField.setEditable(editable);
	        } else {
	        	locationCombo.setEnabled(false);
	        	locationButton.setEnabled(false);
	        	otherLocationButton.setEnabled(false);
		        locationOtherField.setEditable(false);
	        }      

	        // group the radio buttons
			ButtonGroup termGroup = new ButtonGroup();
			termGroup.add(locationButton);
			termGroup.add(otherLocationButton);	
			return row;
	 }
	 
	/**
	 * Places one row in the right column: a panel holding the radio button and, when component is
	 * non-null, a label and that component. On its own the button spans half the row. With a
	 * component, the button takes the first 10 percent, the label runs from 10 percent plus 5
	 * pixels to 50 percent, and the component fills the right half.
	 */
	protected void addButtonComponent (
		JPanel rightPanel,
		int row,
		JRadioButton button,
		String label,
		JComponent component) {
			
			// create location as a panel
			//
			JPanel locationPanel = new JPanel();
			FractionalLayout fl = new FractionalLayout();		
			locationPanel.setLayout(fl);
			locationPanel.add(button);
			JLabel aLabel = null;
			float buttonFraction = 0.5f;
			if (component != null) {
				buttonFraction = 0.10f;
				aLabel = new JLabel(label);
				locationPanel.add(aLabel);
				locationPanel.add(component);
			}
			locationPanel.setBackground(backgroundColor);
			addComponent(rightPanel, locationPanel, "select location", row, row, 0, 1, 1);
			
			fl.setConstraint(button, new FrameConstraint(0.0,0, 0.0,0, buttonFraction,0, 1.0,0));
			if (component != null) {
				fl.setConstraint(aLabel, new FrameConstraint(buttonFraction,5, 0.0,0, .50,0, 1.0,0));
				fl.setConstraint(component, new FrameConstraint(.50,0, 0.0,0, 1.00,0, 1.0,0));
			}

	        return;
	}
	

	
	/**
	 * Puts the date field in the left half of a row. The calendar button runs from 2 to 27 pixels
	 * right of the midpoint, matching the 25-pixel button from createButton. Returns the button.
	 */
	protected JButton addCalendarComponent(JPanel panel, 
			int row, String cmd, JTextField dateField) {
	        
	        JPanel locationPanel = new JPanel();
	        locationPanel.setBackground(panel.getBackground());
	        FractionalLayout fl = new FractionalLayout();		
	        locationPanel.setLayout(fl);
	        locationPanel.add(dateField);
	        JButton button = createButton(cmd, "/images/icons/calendar.png", "Date Picker");
	        locationPanel.add(button);
	        
			fl.setConstraint(dateField, new FrameConstraint(0.0,0, 0.0,0,  .50,0, 1.0,0));
			fl.setConstraint(button, new FrameConstraint(.50,2, 0.0,0,  .50,27, 1.0,0));

			addComponent(panel, locationPanel, "X", row, row, 0, 1, 1);
	        return button;
	    }	
	
	/**
	 * Adds a component at pixel bounds derived from row and column numbers, and returns it, or
	 * null for anything that is not a JComponent. The panel's preferred width is split into maxCol
	 * equal columns. The cell runs from column col to column end, inset 5 pixels on each side, and
	 * from beginRow to endRow inclusive. The panel must use FractionalLayout.
	 */
	protected JComponent addComponent(JPanel p, Object obj, String field, int beginRow, int endRow, int col, int end, int maxCol) {
		FractionalLayout fl = (FractionalLayout) p.getLayout();
		JComponent comp = null;
	      
		// calculate the xu and xl
		int width = p.getPreferredSize().width;
		// width/maxCol is integer division before the float conversion: 450/8 gives 56, so an
		// edit-toggle cell from column 2 to 3 runs from x 117 to 163.
		float delta_x = width/maxCol;
		int xu = (int) delta_x * col + 5;
	    
	    // calculate the yu
		int yu = beginRow * ROW_HEIGHT + yoff;
		int xl = (int) delta_x*end - 5;
		// Row 5 gives yu = 5 × 30 + 10 = 160 and, ending on row 5, yl = 6 × 30 = 180, a 20-pixel
		// tall cell.
		int yl = (endRow + 1) * ROW_HEIGHT;
		
	  	if (obj instanceof JComponent) {
	  		comp = (JComponent) obj;
  			comp.setSize(new Dimension(ROW_HEIGHT,width));
  			comp.setPreferredSize(new Dimension(ROW_HEIGHT,width));
  			comp.setRequestFocusEnabled(true);
			p.add(comp);
	        // The fractional parts are zero, so the cell is placed by the pixel values computed
	        // above.
	        fl.setConstraint(comp, new FrameConstraint( 0.0,xu, 0.0,0+yu,  0.0,xl, 0.0,yl));
	        comp.setVisible(true);

	        return comp;
	  	} else {
	  		return null;
	  	}
    }
    
    /**
     * Spans rows row through row + rows and returns row + rows as the last row used; word wrapping
     * keeps long text inside the cell width.
     */
    protected int addTextArea(JPanel rightPanel, int row, JTextArea textArea, int rows, int columns, String command) {
	   addComponent(rightPanel, textArea, command, row, row + rows, 0, 1, 1);
	   textArea.setLineWrap(true);
	   textArea.setWrapStyleWord(true);
	   row = row + rows;
	   return row;
   }
    
    /**
     * Builds the 25 by 25 icon button used for the date picker; the icon is null when the image
     * resource is missing, which leaves a blank button.
     */
    protected JButton createButton(String actionCommand, String iconPath, String description) {
	   Icon icon = createImageIcon(iconPath, description);
	   JButton locatorButton = new JButton("");
	   locatorButton.setActionCommand(actionCommand);
	   locatorButton.addActionListener(this);
	   locatorButton.setIcon(icon);
	   locatorButton.setPreferredSize(new Dimension(25,25));
	   return locatorButton;      	
   }

    /**
     * Looks the image up relative to this class on the classpath; a missing resource is reported
     * on standard error and yields null.
     */
    protected ImageIcon createImageIcon(String path, String description) {
	    URL imgURL = getClass().getResource(path);
	    if (imgURL != null) {
	        return new ImageIcon(imgURL, description);
	    } else {
	        System.err.println("Couldn't find file: " + path);
	        return null;
	    }
	}


    /**
     * Copies the editors' text into the request and stamps the current project id. It must run
     * before persist or update so that they write what the form shows. The lead is put on the
     * request in createSummaryPanel instead.
     */
    protected void fillCr() {
       	cr.setClinicalUse(getClinicalUse());
       	cr.setApplication(getApplication());
		cr.setTerm(getTerm());
		cr.setDefinition(getDefinition());
		cr.setDissapprovedRationale(getRationale());
		cr.setPath(getPath());
		cr.setPriority(getPriority());
		cr.setReason(getReason());
		cr.setReferenceUrl(getReferenceUrl());
		cr.setReviewStatus(getStatus());
		cr.setTermLocation(getTermLocation());
		cr.setVersion(getVersion());
		cr.setComments(getComments());
		cr.setProjectId(DataBaseReader.getProjectId());
    }
    
    /**
     * Uses the default locale's standard date style, so only the date part shows; null becomes
     * empty text.
     */
    protected String formatDate(Date date) {
    	if (date == null) {
    		return "";
    	}
    	return DateFormat.getDateInstance().format(date);
    }
    
	/* (non-Javadoc)
	 * @see ActionPanel#handleActionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	protected void handleActionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		System.out.println(cmd);
		// The source type is checked first because the "Choose" radio button carries the same
		// command as its combo. That button's event falls through to the otherFields lookup, finds
		// no key for it, and changes nothing.
		if (e.getSource() instanceof JComboBox) {
			// Concatenating with "" turns a null selection into the text "null".
			String selected = ((JComboBox) e.getSource()).getSelectedItem() + "";
			System.out.println("selected: " + selected);
			
			if (cmd.equals("TERM_LOCATION")) {
				termLocation.setText(selected);
			} else if (cmd.equals("APPLICATION")) {
				application.setText(selected);
			} else if (cmd.equals("CLINICAL_USE")) {
				clinicalUse.setText(selected);
			} else if (cmd.equals("REASON")) {
				reason.setText(selected);
			} else if (cmd.equals("REVIEW_STATUS")) {
				status.setText(selected);
			} else {
				// not serviced
				System.out.println("Not serviced!");
			}
		} else if (cmd.equals("CALENDAR")) {
			// DatePicker is given the owning frame, and its setPickedDate result replaces the
			// implementation date text.
			DatePicker picker = new DatePicker((JFrame) theFrame);
			since.setText(picker.setPickedDate());

		} else if (e.getSource() == highPriorityButton) {
			priority.setText("High");
		} else if (e.getSource() == lowPriorityButton) {
			priority.setText("Low");
		} else if (e.getActionCommand().equals("EDITABLE")) {
			// Rebuilding reloads every field from cr, and fillCr has not run, so text typed since
			// the last save is replaced by the request's own values; pack then resizes the dialog
			// to the new form.
			editable = true;
			this.createSummaryPanel(cr);
			pack();
		} else if (e.getActionCommand().equals("NOT_EDITABLE")) {
			editable = false;
			this.createSummaryPanel(cr);
			pack();
		} else {
			// other fields
			JTextField field = otherFields.get(cmd);
			if (field != null) {
				System.out.println("text is: " + field.getText());
			}
		}	
	}	
	
	/* (non-Javadoc)
	 * @see ActionPanel#handleCancelPropertyChange(java.beans.PropertyChangeEvent)
	 */
	@Override
	protected void handleCancelPropertyChange(PropertyChangeEvent e) {
		// time to exit
		exit = true;
		cancelled = true;
	}

	/* (non-Javadoc)
	 * @see ActionPanel#handleComponentShown(java.awt.event.ComponentEvent)
	 */
	@Override
	protected void handleComponentShown(ComponentEvent ce) {
	}

	/* (non-Javadoc)
	 * @see ActionPanel#handlePropertyChange(java.beans.PropertyChangeEvent)
	 */
	@Override
	protected void handlePropertyChange(PropertyChangeEvent e) {
		
		// close dialog
		exit = true;
		
		// One connection serves the insert and, for a duplicate, the follow-up update; each
		// finally block closes the connection it opened.
		ArchiveConnection c = null;
    	// An insert is attempted only for an editable request whose oid is -1. Another editable
    	// request is updated; in view mode nothing is written.
    	if (editable && cr.getOid() == -1) {
    		try {
    			
    			c = ArchiveConnection.getConnection("ChangeRequestPanel.handlePropertyChange");
    			// fillCr runs after the connection is obtained, so a connection failure leaves the
    			// request's values unchanged.
    			fillCr();

    			// persist these changes built from window
    			cr.persist(c);
    			LOGGER.info("The CR numbered " + cr.getId() + " entitled " + cr.getTerm() + " has been committed.");
                hadError = false;
                
			} catch (Exception ex) {
				// An insert error whose message contains "Duplicate" is taken to mean a request
				// with this id already exists, and the user may turn the insert into an update.
				if (ex.getMessage() != null && ex.getMessage().contains("Duplicate")) {
					
					// ask if user wishes to update instead
					int val = JOptionPane.
					showConfirmDialog(null,
							"There is an existing Change Request with an id of " + cr.getId() + 
							"\nDo you wish to update it with your changes?");
					if (val == JOptionPane.YES_OPTION) {
						try {
							// Reuses the connection still open from the failed insert; the outer
							// finally closes it.
							cr.update(c);
						} catch (Exception e1) {
							e1.printStackTrace();
							JOptionPane.showMessageDialog(
									null, "Attempt to update CR resulted in Exception "
									+ e1);
						}
					} else {
		                // This path and a failed save below set hadError to true.
		                hadError = true;
					}
					
				} else {
					ex.printStackTrace();
					hadError = true;
					JOptionPane.showMessageDialog(
							null, "Attempt to save CR resulted in Exception "
							+ ex);
				}
			} finally {
				if (c != null) {
					c.close("ChangeRequestPanel.handlePropertyChange");
				}
			}
		} else if (editable) {
			try {
				// Here the fields are copied before connecting, then the whole request is written
				// with update.
				fillCr();
				c = ArchiveConnection.getConnection("fillCr");
				cr.update(c);
				
			} catch (Exception e1) {
				e1.printStackTrace();
				JOptionPane.showMessageDialog(
						null, "Attempt to update CR resulted in Exception "
						+ e1);
			} finally {
				if (c != null) {
					c.close("fillCr");
				}
			}
		}
    }
	
	/* (non-Javadoc)
	 * @see ActionPanel#handleWasCancelled(boolean)
	 */
	@Override
	protected boolean handleWasCancelled(boolean cancelled) {
		exit = true;
		return cancelled;
	}

	@Override
	protected List<ValidationRule> loadRules() {
        // Rules apply only while the form is editable; view mode returns an empty list.
        List<ValidationRule> aList = new ArrayList<ValidationRule>();
        if (editable) {
        	aList.add(new ValidationRule(ValidationRule.ERROR, "Term field must be filled in.", termField, "length > 0"));
            // Length limits come from the request's column widths, so the warning text and the
            // rule string use the same number.
            String rule = "length <= " + cr.getColumnWidth("term");
            aList.add(new ValidationRule(ValidationRule.WARNING, "This field will be truncated to " + cr.getColumnWidth("term") 
            		+ " characters!", termField, rule));
            
            rule = "length <= " + cr.getColumnWidth("definition");
            aList.add(new ValidationRule(ValidationRule.WARNING, "This field will be truncated to " + cr.getColumnWidth("definition") 
            		+ " characters!", definition, rule));
            // The rule reads the priority field, which is not on screen and which
            // createSummaryPanel sets to High or Low.
            aList.add(new ValidationRule(ValidationRule.WARNING, "priority should be provided.", priority, "length > 0"));
        }
        return aList;
	}

    /**
     * Tries the formats in array order and returns the first successful parse.
     * SimpleDateFormat.parse may stop before the end of the text, so the formats with a time come
     * first; otherwise the date-only pattern would read a timed value and drop its time. Throws,
     * naming the label and the text, when no format accepts it.
     */
    protected Date parseDate(String stringDate, String dateLabel) throws Exception 
    {
         // try each known date format in turn
         //
         int i = 0;
         while (i < simpleDates.length)
         {
              try
              {
                   return simpleDates[i].parse(stringDate);
              }
              catch (ParseException e)
              {
                   // try the next format
              }
              i++;
         }
         throw new Exception("Exception parsing " + dateLabel + " date '" + stringDate + "' ");
    }

    /**
     * Wraps the form in a scroll pane that scrolls when the form outgrows the 820 by 800 dialog.
     * It then passes the number message, the pane and the labels btnString1 and btnString2 to
     * createGui.
     */
    private void createDisplay(int crNumber, ChangeRequest cr) {
    	// message string
		String msgString1 = "Change Request Number: " + crNumber;
        
	    // Create and initialize a panel
        optionPanel = createSummaryPanel(cr);
                
        // add panel to scrollingpanel
        JScrollPane scrollPane = new JScrollPane(optionPanel);
        scrollPane.setVerticalScrollBarPolicy(
        	JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setHorizontalScrollBarPolicy(
        	JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        
        Object[] array = {msgString1, scrollPane};

		Object[] options = { btnString1, btnString2 };        
        setPreferredSize(new Dimension(820, 800));
        createGui(array, options);
    }

    @SuppressWarnings("unused")
	private int getId() {
    	return cr.getId();
    }

    
    /**
     * Selects the first item whose text matches after trimming both sides; with no match the
     * selection is left as it was.
     */
    private void setComboTo(JComboBox combo, String text) {
    	
    	int count = combo.getItemCount();
    	for (int i = 0; i < count; i++) {
    		Object item = combo.getItemAt(i);
    		if (item.toString().trim().equals(text.trim())) {
    			combo.setSelectedIndex(i);
    			break;
    		}
    	}
    }

}
