package melmeren.extensions;

import melmeren.modes.MindMap;
import melmeren.modes.MindMapNode;

public interface NodeHook extends MindMapHook {
	/**
	 * Function that is called by the hook when a node action
	 * executes it.
	 */     
    public void invoke(MindMapNode node) ;
	/**
	 * These setters give the hook its map and node. invoke receives a node separately.
	 */
	public void setMap(MindMap map);
	void setNode(MindMapNode node);
}
