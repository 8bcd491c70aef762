/*
 * Lets test code build ActionEvent objects; the constructor passes source, id and command straight
 * to ActionEvent.
 */
package melmeren.database;

import java.awt.event.ActionEvent;

public class MockActionEvent extends ActionEvent{

	public MockActionEvent(Object source, int id, String command) {
		super(source, id, command);
	}
}
