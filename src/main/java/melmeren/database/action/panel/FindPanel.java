/*
 * Builds a Find dialog with a text field, two buttons that choose between searching generic ids
 * and labels, and radio groups for whole or partial matching, which maps to search, case or
 * regular-expression matching, and which map version to use. Pressing a Find button sets the
 * search type and calls performFind, which reads each group's selection, passes it with the loaded
 * maps to a Finder, and shows the hit count in a status label. The radio groups are only created
 * in createFindPanel, so the getters work only after the constructor has run. Closing before any
 * search has completed asks for confirmation first.
 */
package melmeren.database.action.panel;

import melmeren.database.DataBaseReader;
import melmeren.database.MapInfo;
import melmeren.database.action.finders.Finder;
import melmeren.main.MelmeRenMain;
import melmeren.modes.mindmapmode.MindMapController;

import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeEvent;
import java.util.HashMap;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class FindPanel extends ActionPanel 
{
	private static final long serialVersionUID = 1L;
	
	private JTextField findText = new JTextField(20);
	
	private JPanel findPanel;
	
	private JLabel foundStatusComponent = new JLabel("");
	
	
	private ButtonGroup scopeGroup;
	private ButtonGroup domainGroup;
	private ButtonGroup expressionChoiceGroup;
	private JRadioButton latestReleasedButton;
	private JRadioButton latestApprovedButton;
	private JRadioButton latestMapButton;
	
	/**
	 * Set only after a Finder call returns without throwing; handlePropertyChange reads it to
	 * decide whether closing needs confirmation.
	 */
	private boolean didSomething = false;
	/**
	 * Holds GENERIC_ID or LABEL, set by the last Find button pressed; it stays null until then,
	 * and performFind is only reached after it has been set.
	 */
	private String type;
	
	// Maps the upper-cased action command of each radio button to its label
	private HashMap<String, String> selectionLabels;
	
	public static final String CASE_INSENSITIVE = "Do Not Match Case";
	public static final String CASE_SENSITIVE = "Match Case";
	public static final String CURRENT_MAP = "Current Map";
	public static final String OPEN_MAPS = "All Open Maps";
	public static final String PARTIAL_ITEM = "Partial Item";
	public static final String WHOLE_ITEM = "Whole Item";
	public static final String ALL_DATABASE_MAPS = "All Database Maps";
	public static final String GENERIC_ID = "Find GenericIds";
	public static final String LABEL = "Find Labels";
	public static final String REGULAR_EXPRESSION = "Regular expression";
	public static final Object WHOLE_REG_EXPRESSION;
	public static final Object PARTIAL_REG_EXPRESSION;
	
	static
	{
		WHOLE_REG_EXPRESSION = "whole-regexp";
		PARTIAL_REG_EXPRESSION = "partial-regexp";
	}
	
	public FindPanel( MelmeRenMain aFrame, MindMapController controller, DataBaseReader dbr )
	{
		super( aFrame, "Find", true );
		
		this.controller = controller;
		this.btnString1 = "Close";
		
		this.setPreferredSize( new Dimension( 600, 350 ) );
		
		String currentMapName;		
		
		// Without a controller, or when no map is open, the name falls back to an empty string.
		if( controller != null && controller.getMap() != null )
			currentMapName = controller.getMap().getMapName();
		else
			currentMapName = "";
		

		// The keys are upper-cased because the comparisons here expect action commands in upper
		// case. The lookup turns such a command back into the mixed-case label that performFind
		// passes to the Finder, so "MATCH CASE" yields "Match Case".
		selectionLabels = new HashMap<String, String>();
		selectionLabels.put( CASE_INSENSITIVE.toUpperCase(), CASE_INSENSITIVE );
		selectionLabels.put( CASE_SENSITIVE.toUpperCase(), CASE_SENSITIVE );
		selectionLabels.put( CURRENT_MAP.toUpperCase(), CURRENT_MAP );
		selectionLabels.put( OPEN_MAPS.toUpperCase(), OPEN_MAPS );
		selectionLabels.put( PARTIAL_ITEM.toUpperCase(), PARTIAL_ITEM );
		selectionLabels.put( WHOLE_ITEM.toUpperCase(), WHOLE_ITEM );
		selectionLabels.put( ALL_DATABASE_MAPS.toUpperCase(), ALL_DATABASE_MAPS );
		selectionLabels.put( REGULAR_EXPRESSION.toUpperCase(), REGULAR_EXPRESSION );
		
		findPanel = createFindPanel(currentMapName);
				
		// createGui receives the content components and the option labels; the only option is the
		// Close label set above.
		Object[] array = new Object[1];
		
		array[0] = findPanel;		
		
		Object[] options = new Object[1];

		options[0] = btnString1;
		
		

		createGui(array , options);	
		
	}
	
	
	protected void handleActionPerformed( ActionEvent e )
	{
		// An empty search field shows a message when a Find button is pressed, and never reaches
		// performFind. The radio buttons (the selectionLabels keys) pass through.
		if ( getFindText().length() == 0 && !selectionLabels.containsKey( e.getActionCommand() ) )
		{					
			JOptionPane.showMessageDialog(null, "You must provide a search value!");
			return;
		}
		// This matches only when the action command is the upper-cased label, so the button
		// created from GENERIC_ID must carry its label upper-cased as its command.
		if ( e.getActionCommand().equals(GENERIC_ID.toUpperCase()) )
		{
			type = GENERIC_ID;
			if ( getFindText().length() > 0 )
				performFind();

			return;
		}
		
		if ( e.getActionCommand().equals(LABEL.toUpperCase()) )
		{
			type = LABEL;
			if ( getFindText().length() > 0 )
				performFind();
			
			return;
		}
	}	

	
	
	protected void handlePropertyChange( PropertyChangeEvent e )
	{
		// Only a close made before any completed search asks first; any answer other than Yes
		// clears the inherited exit and cancelled flags.
		if( !didSomething )
		{
			final String iMsg = "You clicked Close without doing anything.\nDo you really wish to close?";
			final String iTitle = "Select An Option";
			final int returnValue = JOptionPane.showConfirmDialog(null, iMsg, iTitle, JOptionPane.YES_NO_OPTION );
			if( returnValue != JOptionPane.YES_OPTION )
				exit = cancelled = false;
		}
	}	
	
		
	protected void handleCancelPropertyChange( PropertyChangeEvent e )
	{}	
		

	protected void handleComponentShown( ComponentEvent ce )
	{}	
	
	protected boolean handleWasCancelled( boolean cancelled )
	{
		return cancelled;
	}	
	
	
	
	protected void performFind()
	{

		String theFindText = getFindText();
		String theMapsToSearch = getFindDomain();
		String theTypeToSearchFor = getSearchType();
		String theScope = getScope();
		String theExpressionType = getExpressionChoice();
		
		// Each backslash is doubled only in regular-expression mode, before the text reaches the
		// Finder. For example, the typed text a\d is passed on as a\\d.
		if( theExpressionType.equals( REGULAR_EXPRESSION ) )
		{
			theFindText = theFindText.replace( "\\", "\\\\" );
		}
		
		// A search that throws leaves count at 0, so the label reads "Nothing found." after the
		// error dialog. The support message stays only when the Finder returns a negative count.
		int count = 0;
		
		try
		{
			final Finder finder = new Finder( theFrame, dbr, controller );
			
			List<MapInfo> openMaps = getLoadedMaps();
			
			// The open maps are read fresh on each search, so maps loaded after the dialog opened
			// are included.
			count = finder.find(
					theFindText, theMapsToSearch, openMaps, theTypeToSearchFor, theScope, theExpressionType, 
					latestReleasedButton.isSelected(), latestApprovedButton.isSelected() );
	
			didSomething = true;			
		}
		catch( Exception exception )
		{
			JOptionPane.showMessageDialog(null, "An internal find exception occurred!");
			exception.printStackTrace();
		}
		
		
		String resultMsg = "An error occurred, contact support!";
		
		if( count == 0 )
		{
			resultMsg = "Nothing found.";
		}
		else if( count > 0 )
		{
			resultMsg = "Found " + count + " items matching criteria.";
		}
		
		foundStatusComponent.setText( resultMsg );
		
	}
	
	
	/**
	 * The scope, domain and expression groups are kept in fields because the getters read their
	 * selections when a search runs, long after this method returns.
	 */
	private JPanel createFindPanel( String currentMapName )
	{
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		
		panel.add(new JLabel("Find What:"), layoutComponent(0, 0, 1));
		panel.add(findText, layoutComponent(0, 1, 2));
		panel.add(createJButton(GENERIC_ID), layoutComponent(2, 1, 1));
		panel.add(createJButton(LABEL), layoutComponent(2, 2, 1));
		
		scopeGroup = new ButtonGroup();
		panel.add(createRadioButtonInGroup(WHOLE_ITEM, scopeGroup), layoutComponent(0, 3, 1));
		panel.add(createRadioButtonInGroup(PARTIAL_ITEM, scopeGroup), layoutComponent(0, 4, 1));
		

		domainGroup = new ButtonGroup();
		panel.add(createRadioButtonInGroup(CURRENT_MAP, domainGroup), layoutComponent(1, 3, 1));
		panel.add(createRadioButtonInGroup(OPEN_MAPS, domainGroup), layoutComponent(1, 4, 1));
		panel.add(createRadioButtonInGroup(ALL_DATABASE_MAPS, domainGroup), layoutComponent(1, 5, 1));

		panel.add( new JLabel(" "), layoutComponent(0, 6, 1) );
		
		
		expressionChoiceGroup = new ButtonGroup();
		panel.add(createRadioButtonInGroup(CASE_SENSITIVE, expressionChoiceGroup), layoutComponent(0, 7, 1));
		panel.add(createRadioButtonInGroup(CASE_INSENSITIVE, expressionChoiceGroup), layoutComponent(0, 8, 1));
		panel.add(createRadioButtonInGroup(REGULAR_EXPRESSION, expressionChoiceGroup), layoutComponent(0, 9, 1));
		
		panel.add(new JLabel("   "), layoutComponent(0, 10, 1));

		panel.add( foundStatusComponent, layoutComponent(0, 11, 2));
		
		// These buttons form their own group, so at most one can be selected. performFind reads
		// only the released and approved buttons, so Latest map, the default selected here,
		// reaches the Finder as both of those flags being false.
		latestReleasedButton = new JRadioButton("Latest released map");
		latestMapButton = new JRadioButton("Latest map");
		latestApprovedButton = new JRadioButton("Latest approved map");
		
		ButtonGroup grp = new ButtonGroup();
		grp.add( latestReleasedButton );
		grp.add( latestMapButton );
		grp.add( latestApprovedButton );
		
		panel.add( latestReleasedButton, layoutComponent(1, 7, 1));
		panel.add( latestApprovedButton, layoutComponent(1, 8, 1));
		panel.add( latestMapButton,  layoutComponent(1, 9, 1));
		latestMapButton.setSelected( true );
		return panel;
	}
	
	
	/**
	 * Each getter maps the selected button's action command back to its label through
	 * selectionLabels; a command that is not a key yields null.
	 */
	private String getExpressionChoice()
	{
		final String actionCommand = expressionChoiceGroup.getSelection().getActionCommand();
		return selectionLabels.get( actionCommand );
	}
	
	private String getFindDomain()
	{
		final String actionCommand = domainGroup.getSelection().getActionCommand();

		return selectionLabels.get( actionCommand );
	}
	
	private String getFindText()
	{
		return findText.getText();
	}
	
	private String getScope()
	{
		final String actionCommand = scopeGroup.getSelection().getActionCommand();
		
		return selectionLabels.get( actionCommand );
	}
		
	private String getSearchType()
	{
		return type;
	}

}
