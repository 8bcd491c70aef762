// Plain stand-in for the mind-map editor host: the host's node, holding text, attributes, format and children.
package melmeren.modes;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

import melmeren.modes.attributes.Attribute;
import melmeren.modes.attributes.NodeAttributeTableModel;

public class NodeAdapter implements MindMapNode {
	/** The node text (JTree editing sets it through setUserObject). */
	protected Object userObject = "no text";

	/** Side of the root the node hangs on: 0 unknown, 1 right, 2 left. */
	public int position;

	/** Result of the last comparison: 0 unchanged, 1 new, 2 edited, 3 deleted. */
	protected int diffStatus;

	/** Set on the root node only (by MapAdapter); the other nodes ask their parent. */
	MindMap map;

	private MutableTreeNode parent;
	private final List<MindMapNode> children = new ArrayList<MindMapNode>();
	private final NodeAttributeTableModel attributes = new NodeAttributeTableModel(this);
	private final List<MindIcon> icons = new ArrayList<MindIcon>();
	private Color color;
	private Color backgroundColor;
	private MindMapCloud cloud;
	private String link;
	private String style;
	private boolean folded;

	public int getDiffStatus() {
		return diffStatus;
	}

	public void setDiffStatus(int diffStatus) {
		this.diffStatus = diffStatus;
	}

	public String getText() {
		return userObject.toString();
	}

	public void setText(String text) {
		this.userObject = text;
	}

	public void setUserObject(Object object) {
		this.userObject = object;
	}

	public String toString() {
		return getText();
	}

	public MindMap getMap() {
		return parent == null ? map : ((MindMapNode) parent).getMap();
	}

	// ---- tree structure

	public Enumeration<? extends TreeNode> children() {
		return Collections.enumeration(children);
	}

	public boolean getAllowsChildren() {
		return true;
	}

	public TreeNode getChildAt(int index) {
		return children.get(index);
	}

	public int getChildCount() {
		return children.size();
	}

	public List getChildren() {
		return children;
	}

	public int getIndex(TreeNode node) {
		return children.indexOf(node);
	}

	public TreeNode getParent() {
		return parent;
	}

	public MindMapNode getParentNode() {
		return (MindMapNode) parent;
	}

	public boolean hasChildren() {
		return !children.isEmpty();
	}

	public boolean isLeaf() {
		return children.isEmpty();
	}

	public boolean isRoot() {
		return parent == null;
	}

	/** Adds child at index (a negative index appends) and makes this node its parent. */
	public void insert(MutableTreeNode child, int index) {
		children.add(index < 0 ? children.size() : index, (MindMapNode) child);
		child.setParent(this);
	}

	public void remove(int index) {
		children.remove(index).setParent(null);
	}

	public void remove(MutableTreeNode node) {
		remove(getIndex(node));
	}

	public void removeFromParent() {
		if (parent != null) {
			parent.remove(this);
		}
	}

	public void setParent(MutableTreeNode newParent) {
		this.parent = newParent;
	}

	// ---- attributes

	public NodeAttributeTableModel getAttributes() {
		return attributes;
	}

	public int getAttributeTableLength() {
		return attributes.getRowCount();
	}

	public String getAttribute(String key) {
		int position = getAttributePosition(key);
		return position < 0 ? null : attributes.getAttribute(position).getValue();
	}

	public int getAttributePosition(String key) {
		for (int i = 0; i < attributes.getRowCount(); i++) {
			if (attributes.getAttribute(i).getName().equals(key)) {
				return i;
			}
		}
		return -1;
	}

	public void setAttribute(int position, Attribute attribute) {
		if (position >= 0 && position < attributes.getRowCount()) {
			attributes.getAttributes().set(position, attribute);
			attributes.fireTableRowsUpdated(position, position);
		} else {
			attributes.addRowNoUndo(attribute);
		}
	}

	// ---- format

	public Color getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(Color color) {
		this.backgroundColor = color;
	}

	public Color getColor() {
		return color;
	}

	/** Sets the text color (read from the map file). */
	void setColor(Color color) {
		this.color = color;
	}

	public MindMapCloud getCloud() {
		return cloud;
	}

	void setCloud(MindMapCloud cloud) {
		this.cloud = cloud;
	}

	public List getIcons() {
		return icons;
	}

	public String getLink() {
		return link;
	}

	void setLink(String link) {
		this.link = link;
	}

	/** The map files read here carry no notes. */
	public String getNoteText() {
		return null;
	}

	/** The map files read here carry no additional info. */
	public String getAdditionalInfo() {
		return null;
	}

	public boolean isFolded() {
		return folded;
	}

	public void setFolded(boolean folded) {
		this.folded = folded;
	}

	public void setLeft(boolean isLeft) {
		this.position = isLeft ? 2 : 1;
	}

	public void setStyle(String style) {
		this.style = style;
	}
}
