// Plain stand-in for the mind-map editor host: the common part of a mode controller, acting on the window's current map module.
package melmeren.modes;

import java.util.LinkedList;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

import melmeren.controller.Controller;
import melmeren.main.MelmeRenMain;
import melmeren.view.MapModule;
import melmeren.view.mindmapview.NodeView;

public abstract class ControllerAdapter implements ModeController {
	private final Mode mode;

	public ControllerAdapter(Mode mode) {
		this.mode = mode;
	}

	public Mode getMode() {
		return mode;
	}

	public MelmeRenMain getFrame() {
		return mode.getController().getFrame();
	}

	public MindMap getMap() {
		return mode.getController().getMap();
	}

	/** Opens model in a new map module of the window and makes it the current one. */
	public void newMap(MapAdapter model) {
		mode.getController().getMapModuleManager().addMapModule(new MapModule(model));
	}

	public void setFolded(MindMapNode node, boolean folded) {
		node.setFolded(folded);
		JTree tree = currentTree();
		if (tree != null && !node.isLeaf()) {
			if (folded) {
				tree.collapsePath(pathTo(node));
			} else {
				tree.expandPath(pathTo(node));
			}
		}
	}

	public void centerNode(MindMapNode node) {
		JTree tree = currentTree();
		if (tree != null) {
			tree.setSelectionPath(pathTo(node));
			tree.scrollPathToVisible(pathTo(node));
		}
	}

	public MindMapNode getSelected() {
		JTree tree = currentTree();
		TreePath path = tree == null ? null : tree.getSelectionPath();
		return path == null ? null : (MindMapNode) path.getLastPathComponent();
	}

	/** This stand-in shows maps in a JTree, so there are no node views. */
	public NodeView getSelectedView() {
		return null;
	}

	public void nodeChanged(MindMapNode node) {
		MindMap map = getMap();
		if (map instanceof MapAdapter) {
			((MapAdapter) map).nodeChanged(node);
		}
	}

	/** The JTree of the current map module, or null. */
	protected JTree currentTree() {
		MapModule module = mode.getController().getMapModule();
		return module == null ? null : module.getTree();
	}

	private static TreePath pathTo(MindMapNode node) {
		LinkedList<Object> nodes = new LinkedList<Object>();
		for (MindMapNode n = node; n != null; n = n.getParentNode()) {
			nodes.addFirst(n);
		}
		return new TreePath(nodes.toArray());
	}

	/** The controller of the window this mode belongs to. */
	public Controller getController() {
		return mode.getController();
	}
}
