// Plain stand-in for the mind-map editor host: the mind-map mode, tied to the window's controller.
package melmeren.modes;

import melmeren.controller.Controller;

public class Mode {
	private final Controller controller;

	public Mode(Controller controller) {
		this.controller = controller;
	}

	public Controller getController() {
		return controller;
	}
}
