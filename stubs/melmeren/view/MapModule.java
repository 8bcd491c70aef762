// Plain stand-in for the mind-map editor host: one open map with its view (an editable JTree).
package melmeren.view;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

import melmeren.modes.MapAdapter;
import melmeren.modes.MindMap;
import melmeren.modes.MindMapNode;

public class MapModule {
	private final MapAdapter model;
	private final JTree tree;

	public MapModule(MapAdapter model) {
		this.model = model;
		this.tree = new JTree(model);
		tree.setEditable(true);
		tree.setCellRenderer(new DefaultTreeCellRenderer() {
			private final Color plainBackground = getBackgroundNonSelectionColor();
			private final Color plainText = getTextNonSelectionColor();

			// Shows the node's own colors (the Archive highlights found nodes by background).
			public Component getTreeCellRendererComponent(JTree t, Object value, boolean selected,
					boolean expanded, boolean leaf, int row, boolean focus) {
				MindMapNode node = (MindMapNode) value;
				setBackgroundNonSelectionColor(node.getBackgroundColor() != null ? node.getBackgroundColor() : plainBackground);
				setTextNonSelectionColor(node.getColor() != null ? node.getColor() : plainText);
				return super.getTreeCellRendererComponent(t, value, selected, expanded, leaf, row, focus);
			}
		});
		expandUnfolded(new TreePath(model.getRoot()));
		tree.addTreeExpansionListener(new TreeExpansionListener() {
			public void treeExpanded(TreeExpansionEvent e) {
				((MindMapNode) e.getPath().getLastPathComponent()).setFolded(false);
			}

			public void treeCollapsed(TreeExpansionEvent e) {
				((MindMapNode) e.getPath().getLastPathComponent()).setFolded(true);
			}
		});
	}

	/** Shows the nodes that are not folded in the map file. */
	private void expandUnfolded(TreePath path) {
		MindMapNode node = (MindMapNode) path.getLastPathComponent();
		if (node.isFolded() || node.isLeaf()) {
			return;
		}
		tree.expandPath(path);
		for (Object child : node.getChildren()) {
			expandUnfolded(path.pathByAddingChild(child));
		}
	}

	public String getDisplayName() {
		return model.getMapName() != null ? model.getMapName() : model.toString();
	}

	public MindMap getModel() {
		return model;
	}

	/** The view of the map. */
	public JTree getTree() {
		return tree;
	}
}
