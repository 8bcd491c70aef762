/*
 * Highlights a node and its ancestors in the map view and later undoes it. highlight saves each
 * node, its fold state and its color in three parallel lists kept by DataBaseReader, then unfolds
 * and colors it. revertMap restores each node from those lists by index and empties them, and
 * highlightSelectedBranch calls it first so that one branch at a time stays highlighted.
 */
package melmeren.database;

import melmeren.database.action.AbstractDatabaseAction;
import melmeren.modes.MindMapNode;
import melmeren.modes.mindmapmode.MindMapController;
import melmeren.view.MapModule;

import java.awt.Color;

public class MapHighlighter {
	private DataBaseReader dbr;
	private MindMapController controller;
	
	public Color HIGHLIGHT_COLOR = Color.PINK;
	
	/**
	 * Constructor
	 * 
	 * @param controller
	 * @param dbr
	 */
	public MapHighlighter(MindMapController controller, DataBaseReader dbr) {
		this.controller = controller;
		this.dbr = dbr;
		
	}
	
	/**
	 * Highlights the given node, remembering its previous state
	 *  
	 */
	public void highlight(MindMapNode node) {
		DataBaseReader.getLastHighlighted().add(node);
		// Fold state and color are saved before they change, keeping one aligned entry per node in
		// each list.
		DataBaseReader.getLastFolded().add(Boolean.valueOf(node.isFolded()));
		controller.setFolded(node, false);
		DataBaseReader.getLastBackgroundColor().add(node.getBackgroundColor());
		node.setBackgroundColor(HIGHLIGHT_COLOR);
	}
	
	public void highlightSelectedBranch(MindMapNode node) {
		// The loop below overwrites node, so the selection is kept for centering.
		MindMapNode selectedNode = node;
		revertMap(controller);	
		while (node != null) {
			highlight(node);	
			node = node.getParentNode();
		} 
		controller.centerNode(selectedNode);
		controller.refreshMap();
		MapModule module = controller.getController().getMapModule();
		AbstractDatabaseAction.updateBottomLabels(module);
	}
	
	/**
	 * removes the highlighting of the parent(s) of the branch 
	 * supplied and sets it as it was before the last time we highlighted
	 * 
	 */
	public static void revertMap(MindMapController controller) {
		// Index i pairs each saved node with its own saved color and fold state.
		for (int i = 0; i < DataBaseReader.getLastHighlighted().size(); i++) {
			((MindMapNode) DataBaseReader.getLastHighlighted().get(i)).setBackgroundColor((Color)
					DataBaseReader.getLastBackgroundColor().get(i));
			controller.setFolded((MindMapNode) DataBaseReader.getLastHighlighted().get(i), 
					(Boolean)DataBaseReader.getLastFolded().get(i));
		}
		// Emptying the lists keeps a later revert from reapplying old values.
		DataBaseReader.clearLastHighlighted();
		DataBaseReader.clearLastFolded();
		DataBaseReader.clearLastBackgroundColor();
		controller.refreshMap();
	}

}
