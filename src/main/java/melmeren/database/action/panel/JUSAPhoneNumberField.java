/*
 * Builds a US phone number in the form "(ddd) ddd-dddd" as the user types. keyTyped consumes each
 * typed character and hands it to addToPhoneNumber, which appends it according to the current text
 * length. setText clears the field and replays a string through the same path. caretUpdate prints
 * the caret or selection positions to standard output.
 */
package melmeren.database.action.panel;

import java.awt.Rectangle;
import java.awt.event.KeyEvent;

import javax.swing.event.CaretEvent;
import javax.swing.text.BadLocationException;

public class JUSAPhoneNumberField extends JPhoneNumberField {
	private static final long serialVersionUID = 1L;

	public JUSAPhoneNumberField() {
    	super();
    }

    public JUSAPhoneNumberField(int columns) {
    	super(columns);
    }
    
    public void addToPhoneNumber(char c) {
		String phoneNumberString = getText();
		int length = phoneNumberString.length();
		// The length is the position the next character will take, so each case adds the
		// punctuation expected there. For example, typing '5' on "(212" gives "(212) 5". At 14
		// characters or more no case matches, so input is dropped.
		switch (length) {
		case 0:
			if (c == '(') {
				phoneNumberString += c;
			}
			else {
				if (Character.isDigit(c)) {
					phoneNumberString += '(';
					phoneNumberString += c;
				}
			}
			break;			
		case 1:
			if (Character.isDigit(c)) {
				phoneNumberString += c;
			}
			break;			
		case 2:
		case 3:
		case 6:
		case 7:
		case 8:
		case 10:
		case 11:
		case 12:
		case 13:
			if (Character.isDigit(c)) {
				phoneNumberString += c;
			}
			break;			
		// After three area digits, a space or a digit also fills in the missing ')' and space.
		case 4:
			if (c == ')') {
				phoneNumberString += c;
			}
			else if (c == ' ') {
				phoneNumberString += ')';
				phoneNumberString += c;
			}
			else if (Character.isDigit(c)) {
				phoneNumberString += ')';
				phoneNumberString += ' ';
				phoneNumberString += c;
			}
			break;			
		case 5:
			if (c == ' ') {
				phoneNumberString += c;
			}
			else if (Character.isDigit(c)) {
				phoneNumberString += ' ';
				phoneNumberString += c;
			}
			break;			
		case 9:
			if (c == '-') {
				phoneNumberString += c;
			}
			else if (Character.isDigit(c)) {
				phoneNumberString += '-';
				phoneNumberString += c;
			}
			break;			
		}
		// This calls super because the overriding setText would clear the field and re-enter this
		// method, recursing without end.
		super.setText(phoneNumberString);
	}
	public void caretUpdate(CaretEvent e) {
	    //Get the location in the text.
	    int dot = e.getDot();
	    int mark = e.getMark();
	    // Equal dot and mark mean a bare caret; otherwise the smaller one starts the selection.
	    if (dot == mark) {  // no selection
	        try {
	            //Convert it to view coordinates.
	            Rectangle caretCoords = modelToView(dot);
	            if (caretCoords != null) {
		            System.out.println("caret: text position: " + dot
		                    + ", view location = ["
		                    + caretCoords.x + ", " + caretCoords.y + "]"
		                    + newline);
	            }
	        } catch (BadLocationException exception) {
	            	System.out.println("caret: text position: "
	            	                   + dot + newline);
	        }
	    } else if (dot < mark) {
	        System.out.println("selection from: " + dot
	                           + " to " + mark + newline);
	    } else {
			System.out.println("selection from: " + mark
			                   + " to " + dot + newline);
	    }
	}

	/**
	 * Returns null for empty text; otherwise returns the digits typed so far, e.g. "(212)
	 * 555-0100" gives "2125550100".
	 */
	public String getUnformattedText() {
		String phoneNumber = getText();
		if (phoneNumber == null || phoneNumber.length() == 0) {
			return null;
		}
		else {
			return phoneNumber.replaceAll("[^0-9]", "");
		}
	}
	public void keyTyped(KeyEvent e) {
		int id = e.getID();
	    if (id == KeyEvent.KEY_TYPED) {
	        char c = e.getKeyChar();
	        // Consuming the event stops the default insertion, so only the formatted text set by
	        // addToPhoneNumber appears.
	        e.consume();
	        addToPhoneNumber(c);
	    }
	}
	public void setText(String text) {
		// Clearing first makes lengths restart at zero, so setText("2125550100") rebuilds "(212)
		// 555-0100".
		super.setText("");
		if (text == null) {
			return;
		}
		// feed each character through the formatter
        for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
	        addToPhoneNumber(c);
        }
        
	}
}
