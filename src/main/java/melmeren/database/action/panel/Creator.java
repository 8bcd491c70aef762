/*
 * Declares one no-argument method, create, whose implementations supply an Object.
 */
package melmeren.database.action.panel;

public interface Creator {
	public Object create();
}
