// Plain stand-in for the mind-map editor host: the window's menu bar, with a small Edit menu for the current map.
package melmeren.controller;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.tree.TreePath;

import melmeren.database.action.ArchiveMenuExtender;
import melmeren.modes.MapAdapter;
import melmeren.modes.MindMapNode;
import melmeren.modes.NodeAdapter;
import melmeren.modes.mindmapmode.MindMapController;
import melmeren.view.MapModule;

public class MenuBar extends JMenuBar {
	private final Controller controller;

	private ArchiveMenuExtender archiveMenuExtender;

	public MenuBar(Controller controller) {
		this.controller = controller;
		JMenu edit = new JMenu("Edit");
		JMenuItem addChild = new JMenuItem("Add Child Node");
		addChild.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addChildNode();
			}
		});
		edit.add(addChild);
		JMenuItem delete = new JMenuItem("Delete Node");
		delete.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				deleteNode();
			}
		});
		edit.add(delete);
		add(edit);
	}

	/** The extender that built the Archive menus in this bar; updateMenus hands on to it. */
	public void setArchiveMenuExtender(ArchiveMenuExtender archiveMenuExtender) {
		this.archiveMenuExtender = archiveMenuExtender;
	}

	/** Enables the Archive menu items for the map of newController. */
	public void updateMenus(MindMapController newController) {
		if (archiveMenuExtender != null) {
			archiveMenuExtender.updateMenus(this, newController);
		}
	}

	/** The selected node's path in the current map, or null (then the status line says why). */
	private TreePath selectedPath() {
		MapModule module = controller.getMapModule();
		TreePath path = module == null ? null : module.getTree().getSelectionPath();
		if (path == null) {
			controller.getFrame().out("Select a node of an open map first.");
		}
		return path;
	}

	/** Adds a child "New Node" under the selected node and starts editing its text. */
	private void addChildNode() {
		TreePath path = selectedPath();
		if (path == null) {
			return;
		}
		MapModule module = controller.getMapModule();
		MapAdapter model = (MapAdapter) module.getModel();
		MindMapNode parent = (MindMapNode) path.getLastPathComponent();
		NodeAdapter child = new NodeAdapter();
		child.setText("New Node");
		model.insertNodeInto(child, parent, parent.getChildCount());
		model.setSaved(false);
		TreePath childPath = path.pathByAddingChild(child);
		module.getTree().setSelectionPath(childPath);
		module.getTree().startEditingAtPath(childPath);
	}

	/** Removes the selected node (not the root) with its subtree. */
	private void deleteNode() {
		TreePath path = selectedPath();
		if (path == null) {
			return;
		}
		MindMapNode node = (MindMapNode) path.getLastPathComponent();
		if (node.isRoot()) {
			controller.getFrame().out("The root node cannot be deleted.");
			return;
		}
		MapAdapter model = (MapAdapter) controller.getMapModule().getModel();
		model.removeNodeFromParent(node);
		model.setSaved(false);
	}
}
