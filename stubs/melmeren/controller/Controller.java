// Plain stand-in for the mind-map editor host: the window's controller (map modules and the mind-map mode).
package melmeren.controller;

import melmeren.main.MelmeRen;
import melmeren.modes.MindMap;
import melmeren.modes.Mode;
import melmeren.modes.ModeController;
import melmeren.modes.mindmapmode.MindMapController;
import melmeren.view.MapModule;

public class Controller {
	private final MelmeRen frame;
	private final MapModuleManager mapModuleManager;
	private final ModeController modeController;

	public Controller(MelmeRen frame, MapModuleManager mapModuleManager) {
		this.frame = frame;
		this.mapModuleManager = mapModuleManager;
		this.modeController = new MindMapController(new Mode(this));
	}

	public MelmeRen getFrame() {
		return frame;
	}

	public MapModuleManager getMapModuleManager() {
		return mapModuleManager;
	}

	/** The mind-map mode controller of the window. */
	public ModeController getModeController() {
		return modeController;
	}

	/** The current map module, or null. */
	public MapModule getMapModule() {
		return mapModuleManager.getMapModule();
	}

	/** The map of the current map module, or null. */
	public MindMap getMap() {
		MapModule module = getMapModule();
		return module == null ? null : module.getModel();
	}

	/** Closes the current map module (force: without asking about unsaved edits). */
	public void close(boolean force) {
		mapModuleManager.close(force);
	}
}
