// Plain stand-in for the mind-map editor host: what the add-on may ask of the main window.
package melmeren.main;

import melmeren.controller.Controller;

public interface MelmeRenMain {
	Controller getController();

	/** A user property (kept in the user's auto.properties), or null. */
	String getProperty(String key);

	/** Sets and saves a user property. */
	void setProperty(String key, String value);

	/** Shows msg in the status line. */
	void out(String msg);

	void setWaitingCursor(boolean waiting);
}
