package melmeren.extensions;

import melmeren.modes.MindMap;
import melmeren.modes.MindMapNode;

/**
 * An adapter class for node hooks. All methods can be overriden.
 */
public abstract class NodeHookAdapter extends HookAdapter implements NodeHook {
	/**
	 * Both fields stay null until setMap or setNode is called.
	 */
	private MindMap map;

	private MindMapNode node;

	protected MindMap getMap() {
		return map;
	}

	protected MindMapNode getNode() {
		return node;
	}

	/**
	 * Function that is called by the hook when a node action executes it.
	 */
	public void invoke(MindMapNode node) {
		// The default only logs. The node argument is not stored, so getNode still returns the
		// value given to setNode.
		logger.finest("invoke(node) called.");
	}

	/**
	 * This should be called always a node was changed.
	 */
	protected void nodeChanged(MindMapNode node) {
		getController().nodeChanged(node);
	}

	public void setMap(MindMap map) {
		this.map = map;
	}

	public void setNode(MindMapNode node) {
		this.node = node;
	}

}
