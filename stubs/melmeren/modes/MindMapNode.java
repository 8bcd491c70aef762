// Plain stand-in for the mind-map editor host: a node of a mind map, as the Archive uses it.
package melmeren.modes;

import java.awt.Color;
import java.util.List;

import javax.swing.tree.MutableTreeNode;

import melmeren.modes.attributes.Attribute;
import melmeren.modes.attributes.NodeAttributeTableModel;

public interface MindMapNode extends MutableTreeNode {
	String getAdditionalInfo();

	String getAttribute(String key);

	/** The row of the attribute named key, or -1. */
	int getAttributePosition(String key);

	int getAttributeTableLength();

	NodeAttributeTableModel getAttributes();

	Color getBackgroundColor();

	List getChildren();

	MindMapCloud getCloud();

	Color getColor();

	/** The node's MindIcon list. */
	List getIcons();

	String getLink();

	MindMap getMap();

	String getNoteText();

	MindMapNode getParentNode();

	String getText();

	boolean hasChildren();

	boolean isFolded();

	boolean isRoot();

	/** Replaces the row at position (adds the attribute when there is no such row). */
	void setAttribute(int position, Attribute attribute);

	void setBackgroundColor(Color color);

	void setFolded(boolean folded);

	void setLeft(boolean isLeft);

	void setStyle(String style);

	void setText(String text);
}
