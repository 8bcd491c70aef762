// Plain stand-in for the mind-map editor host: the attribute table (name, value rows) of one node.
package melmeren.modes.attributes;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import melmeren.modes.MindMapNode;

public class NodeAttributeTableModel extends AbstractTableModel {
	private final Vector<Attribute> rows;

	private MindMapNode node;

	public NodeAttributeTableModel(MindMapNode node) {
		this(node, 10);
	}

	public NodeAttributeTableModel(MindMapNode node, int size) {
		this.node = node;
		this.rows = new Vector<Attribute>(size);
	}

	public void setNode(MindMapNode node) {
		this.node = node;
	}

	/** The rows in order; subclasses may keep their rows elsewhere and build this list. */
	public Vector getAttributes() {
		return rows;
	}

	public void addRowNoUndo(Attribute attribute) {
		rows.add(attribute);
		fireTableRowsInserted(rows.size() - 1, rows.size() - 1);
	}

	public Attribute getAttribute(int row) {
		return (Attribute) getAttributes().get(row);
	}

	public int getRowCount() {
		return getAttributes().size();
	}

	public int getColumnCount() {
		return 2;
	}

	public Object getValueAt(int row, int column) {
		Attribute attribute = getAttribute(row);
		return column == 0 ? attribute.getName() : attribute.getValue();
	}
}
