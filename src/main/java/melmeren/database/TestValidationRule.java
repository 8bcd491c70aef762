package melmeren.database;

import melmeren.database.action.panel.ValidationRule;

import javax.swing.JTextArea;

import junit.framework.TestCase;

public class TestValidationRule extends TestCase {
	
	
	
	public void testSimpleRule() {
		
		// create a field
		JTextArea field = new JTextArea();
		field.setText( "xyz" );
		
		// create a rule
		ValidationRule vr = new ValidationRule( 1, "Field must be changed and not empty", field, "text != 'xyz' && length > 0" );
		
		// check with illegal text
		assertTrue( "'" + vr.input() + "' should fail and evaluate to ", ! vr.evaluate() );
		
		// check with legal text
		field.setText( "A comment" );
		// The same rule passes after setText, so evaluate reads the field's current text on each
		// call.
		assertTrue( "'" + vr.input() + "' should succeed and evaluate to ", vr.evaluate() );
		
	}
	
}
