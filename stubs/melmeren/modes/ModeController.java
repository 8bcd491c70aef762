// Plain stand-in for the mind-map editor host: the controller of one editing mode.
package melmeren.modes;

import melmeren.main.MelmeRenMain;
import melmeren.view.mindmapview.NodeView;

public interface ModeController {
	/** Selects node in the current map's view and scrolls it into sight. */
	void centerNode(MindMapNode node);

	MelmeRenMain getFrame();

	/** The map of the current map module, or null when no map is open. */
	MindMap getMap();

	Mode getMode();

	MindMapNode getSelected();

	NodeView getSelectedView();

	void nodeChanged(MindMapNode node);
}
