/*
 * Abstract text field that registers itself as its own key and caret listener in both
 * constructors, so subclasses only implement keyTyped, caretUpdate and getUnformattedText; key
 * presses and releases are ignored.
 */
package melmeren.database.action.panel;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JTextField;
import javax.swing.event.CaretListener;

public abstract class JPhoneNumberField extends JTextField 
implements CaretListener, KeyListener {
	private static final long serialVersionUID = 1L;
	/**
	 * Line terminator appended to the caret log messages printed by subclasses.
	 */
	String newline = "\n";
    
    public JPhoneNumberField() {
    	addKeyListener(this);
    	addCaretListener(this);
    }

    public JPhoneNumberField(int columns) {
    	super(columns);
    	addKeyListener(this);
    	addCaretListener(this);
    }
    
    public abstract String getUnformattedText();
    
	public void keyReleased(KeyEvent e) {
	}
	public void keyPressed(KeyEvent e) {
	}

}
