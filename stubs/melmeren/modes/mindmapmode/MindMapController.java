// Plain stand-in for the mind-map editor host: the mind-map mode controller (texts, models, current directory).
package melmeren.modes.mindmapmode;

import java.io.File;
import java.util.ResourceBundle;

import melmeren.modes.ControllerAdapter;
import melmeren.modes.MapAdapter;
import melmeren.modes.MindMap;
import melmeren.modes.Mode;
import melmeren.modes.ModeController;

public class MindMapController extends ControllerAdapter {
	/** Labels of the actions, in melmeren/modes/mindmapmode/Resources.properties. */
	private static final ResourceBundle TEXTS = ResourceBundle.getBundle("melmeren.modes.mindmapmode.Resources");

	private File lastCurrentDir;

	public MindMapController(Mode mode) {
		super(mode);
	}

	/** The text for key, or key itself when the bundle has none. */
	public String getText(String key) {
		return TEXTS.containsKey(key) ? TEXTS.getString(key) : key;
	}

	public ModeController getModeController() {
		return this;
	}

	public MindMap getModel() {
		return getMap();
	}

	public MapAdapter newModel(ControllerAdapter modeController) {
		return new MapAdapter(modeController);
	}

	/** Repaints the current map's view after nodes changed (colors, folding). */
	public void refreshMap() {
		if (currentTree() != null) {
			currentTree().repaint();
		}
	}

	public File getLastCurrentDir() {
		return lastCurrentDir;
	}

	public void setLastCurrentDir(File dir) {
		this.lastCurrentDir = dir;
	}
}
