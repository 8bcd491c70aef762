/*
 * Declares one method, locate, that returns an untyped object.
 */
package melmeren.database.action.panel;

public interface Locator {
	Object locate();
}
