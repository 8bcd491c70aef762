/*
 * Text field that forces input into a fixed pattern: each 'd' takes one digit, and every other
 * pattern character is inserted as formatting. stateHash holds the pattern by position, cursor is
 * the next position to fill, and unformattedString collects the accepted characters that are not
 * formatting characters. keyTyped consumes each keystroke and replays the whole text through
 * setText, which resets that state and feeds every character to addToField. main prints the
 * results for a few sample inputs.
 */
package melmeren.database.action.panel;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JTextField;

public class FormattingTextField extends JTextField implements KeyListener 
{
	private static final long serialVersionUID = 1L;
	
	/*----------------------------------------------------------------------------*/
	/*------------------------------[ Instance Variables ]------------------------*/
	/*----------------------------------------------------------------------------*/
	
	public static final String US_PHONE = "(ddd) ddd-dddd";
	public static final String EU_PHONE = "ddd.ddd.dddd";
	public static final String US_SSN = "ddd-dd-dddd";	
		
	private String pattern = null;
	
	private String unformattedString = "";
	
	/**
	 * The index of the next pattern position to fill; it equals the pattern length once the field
	 * is full.
	 */
	private int cursor = 0;
	
	private Map<Integer, Character> stateHash;
	
	private List<Character> formattingCharacters;
	
	/*----------------------------------------------------------------------------*/
	/*------------------------------[ Methods ]----------------------------------*/
	/*----------------------------------------------------------------------------*/
	
	private FormattingTextField( )
	{
	}
	
	public FormattingTextField( int width, String pattern )
	{
		super( width );
		
		// The pattern must be assigned before gatherFormattingCharacters runs, because that method
		// reads this field rather than its argument.
		this.pattern = pattern;
		createStateHash( pattern );
		formattingCharacters = gatherFormattingCharacters( pattern );
		System.out.println( "formattingCharacters = " + formattingCharacters );

		addKeyListener( this );
		
	}
	
	public FormattingTextField( String pattern )
	{
		this();
		
		this.pattern = pattern;
		createStateHash( pattern );
		formattingCharacters = gatherFormattingCharacters( pattern );
		System.out.println( "formattingCharacters = " + formattingCharacters );
		
		addKeyListener( this );
		
	}	
	
	
	/**
	 * Appends c at the end of the text, whatever the caret position, and may first append pending
	 * formatting characters. With US_PHONE, typing 5 at position 0 meets '(' followed by 'd', so
	 * the second branch gives "(5" and moves cursor to 2. Later, after "(555", typing 1 meets ')'
	 * followed by ' ', so the last branch appends ") " and then 1, giving "(555) 1" with cursor 7.
	 */
	public void addToField( char c )
	{
		String text = getText();
		
		// Once cursor reaches the pattern length, the character is dropped and the text is written
		// back unchanged. A character that matches nothing, such as 'x' where a digit is due, is
		// also dropped.
		if( cursor < stateHash.size() )
		{
			// These are mutually exclusive.
			if( matchesPatChr( c ) )
			{
				text = text + c;
				
				if( !isFormattingCharacter( c ) )
				{
					unformattedString +=c;
				}
				
				cursor++;
			}
			else if( isFormattingCharacter( stateHash.get( cursor ) ) && matchesNextPatChr( c ) )
			{
				text = text + pattern.charAt( cursor );
				cursor++;
				
				text = text + c;
				
				if( !isFormattingCharacter( c ) )
				{
					unformattedString +=c;
				}
				
				cursor++;
			}
			else
			{
				// Add any skipped formatting characters
				while( isFormattingCharacter( stateHash.get( cursor ) ) )
				{
					text = text + pattern.charAt( cursor );		
					cursor++;
				}	
				
				// It might now match or it might never
				if( matchesPatChr( c ) )
				{
					text = text + c;
					
					if( !isFormattingCharacter( c ) )
					{
						unformattedString +=c;
					}
					
					cursor++;
				}			
			}
			
		}			

		
		
		
		// This goes through super.setText, because the overriding setText would reset cursor and
		// replay the text again.
		super.setText( text );
	}
	
	
	
	
	public String getUnformattedText()
	{
		return unformattedString;
	}	
	
	
	public void keyPressed( KeyEvent e )
	{
	}	
	
	public void keyReleased( KeyEvent e )
	{
	}	
	
	public void keyTyped( KeyEvent e )
	{
		final int id = e.getID();
		if( id == KeyEvent.KEY_TYPED )
		{
		   char c = e.getKeyChar();
		   // Consuming the event stops Swing from inserting the character itself; addToField
		   // rebuilds the whole text instead. The shown text is replayed first, so what Backspace
		   // or Delete removed also leaves the pattern position and the unformatted digits.
		   e.consume();
		   setText( getText() );
		   addToField( c );
		}	
	}		
	
	
	/**
	 * Rebuilds from scratch, so already-formatted text is normalised. "(555) 123-4567" and
	 * "5551234567" both end as "(555) 123-4567", with unformatted text "5551234567".
	 */
	public void setText( String text )
	{
		super.setText( "" );
		
		cursor = 0;
		unformattedString = "";
		
		for( int i=0; i<text.length(); i++ )
		{
			char c = text.charAt( i );
			addToField( c );
		}
		
	}	
	
	
	/**
	 * Maps each index to the pattern character at that position, so stateHash.size() equals the
	 * pattern length.
	 */
	private void createStateHash( String pat )
	{
		stateHash = new HashMap<Integer, Character>();
		for( int i=0; i<pat.length(); i++ )
		{
			stateHash.put( i, pat.charAt( i ) );
		}
	}
	
	// Every pattern character other than 'd' is a formatting character
	@SuppressWarnings("unused")
	private List<Character> gatherFormattingCharacters( String pat )
	{
		List<Character> list = new ArrayList<Character>();
		for( int i=0; i<pattern.length(); i++ )
		{
			Character c = pattern.charAt( i );
			
			if( c.charValue() != 'd'  )
			{
				if( !list.contains( c ) )
				{
					list.add( c );
				}
			}
		}
		return list;
	}		
	
	private boolean isFormattingCharacter( char c )
	{
		return formattingCharacters.contains( c );
	}
	
	/**
	 * Looks one position ahead and returns false at the last pattern position.
	 */
	private boolean matchesNextPatChr( char c )
	{
		if( cursor+1 >= stateHash.size() )
		{
			return false;
		}
		char patChr = stateHash.get( cursor+1 ).charValue();
		
		if( patChr == 'd' )
		{
			if( Character.isDigit( c ))
			{
				return true;
			}
		}
		if( c == patChr )
		{
			return true;
		}		
		return false;
	}	
	
	
	
	
	/**
	 * A 'd' accepts any character for which Character.isDigit is true; any other pattern character
	 * matches only itself. So a typed '(' is kept where '(' is due, but it is not added to the
	 * unformatted text.
	 */
	private boolean matchesPatChr( char c )
	{
		char patChr = stateHash.get( cursor ).charValue();
		
		if( patChr == 'd' )
		{
			if( Character.isDigit( c ))
			{
				return true;
			}
		}
		if( c == patChr )
		{
			return true;
		}		
		return false;
	}
	
	// Prints the formatting of a few sample inputs
	public static void main( String[] args )
	{
		
		FormattingTextField ftf = new FormattingTextField( US_PHONE );
		
		ftf.setText( "5551234567" );
		
		System.out.println( "Input: 5551234567, US_PHONE, Formatted Text = " + ftf.getText() + ", unformattedText = " + ftf.getUnformattedText() );
		
		
		
		ftf.setText( "(555) 123-4567" );
		
		System.out.println( "Input: (555) 123-4567, US_PHONE, Formatted Text = " + ftf.getText() + ", unformattedText = " + ftf.getUnformattedText() );
		
		
		
		// EU_PHONE turns 5551234567 into 555.123.4567, and US_SSN turns 999887777 into
		// 999-88-7777.
		ftf = new FormattingTextField( EU_PHONE );
		
		ftf.setText( "5551234567" );		
		
		System.out.println( "Input: 5551234567, EU_PHONE, Formatted Text = " + ftf.getText() + ", unformattedText = " + ftf.getUnformattedText() );
		
		
		
		
		ftf = new FormattingTextField( US_SSN );
		
		ftf.setText( "999887777" );
		
		System.out.println( "Input: 999887777, US_SSN, Formatted Text = " + ftf.getText() + ", unformattedText = " + ftf.getUnformattedText() );

		
		System.out.println( "All Done!" );

		System.exit( 0 );
		
	}
	
	
}
