/*
 * Builds an in-memory MindMapNode tree from TreeNode records. The TreeNode constructor copies the
 * record's label and identifiers into a MockNodeAttributeTableModel. It then recursively builds
 * the children through DataBaseTestBase.createMindMapNode and links each one to this node with
 * setParent. Attributes are looked up by name; slot positions are kept so that setAttribute can
 * put a replaced value back in its old slot. getTreeNode rebuilds a TreeNode from the attributes
 * when none was supplied, and remove matches children by oid attribute rather than by object
 * identity.
 */
package melmeren.database;

import melmeren.modes.MindMapNode;
import melmeren.modes.NodeAdapter;
import melmeren.modes.attributes.Attribute;
import melmeren.modes.attributes.NodeAttributeTableModel;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.tree.MutableTreeNode;

public class MockMindMapNode extends NodeAdapter implements MindMapNode {

	private final int oid;

	private String text;

	private final MockNodeAttributeTableModel attributes;

	private MutableTreeNode parent;

	private List<MindMapNode> children = new ArrayList<MindMapNode>();
	private TreeNode tn = null;

	private int parentOid;

	private ArchiveConnection c;


	private int vendorId;

	
	public MockMindMapNode(TreeNode tn, ArchiveConnection c, String dateStr, int vendorId, String mapName) throws Exception {
		this(tn.getOid());
		this.text = tn.getLabel();
		// Records without an id keep only the oid and levelId rows added by the int constructor.
		if (tn.getId() != null) {
			this.attributes.insertRow(2, "id", tn.getId());
			this.attributes.insertRow(3, "genericId", tn.getGenericId());
			this.attributes.insertRow(4, "parentId", tn.getParentId());
			this.parentOid = -1;
			// For a parentId ending in ".-1", such as "3.-1", parentOid stays -1 and dateStr is
			// stored in slot 7; otherwise the TreeNode's parent oid is used.
			if (!tn.getParentId().endsWith(".-1")) {
				this.parentOid = tn.getParentOid();
			}
			this.attributes.insertRow(5, "parentOid", "" + this.parentOid);
			this.attributes.insertRow(6, "status", tn.getStatus());
			if (tn.getParentId().endsWith(".-1")) {
				this.attributes.insertRow(7, "dateStr", dateStr);
			}
		}
		this.tn = tn;
		this.c = c;
		this.vendorId = vendorId;
		// If a child is a MockMindMapNode, its setParent call in createChildren also inserts it
		// into the initial list. That list is replaced here, so each child appears once.
		this.children = this.createChildren(tn, c, dateStr, vendorId, mapName);
	}


	public MockMindMapNode(int oid) {
		this.oid = oid;
		this.attributes = new MockNodeAttributeTableModel(null);
		// Slots 0 and 1 hold oid and levelId; the TreeNode constructor fills slots 2 to 7.
		this.attributes.insertRow(0, "oid", "" + this.oid);
		this.attributes.insertRow(1, "levelId", "1");
	}

	public void addChild(MindMapNode node) {
		this.children.add(node);
	}
	
	/**
	 * Preorder walk: each child is added before its own descendants. The cast requires every
	 * descendant to be a MockMindMapNode.
	 */
	public List<MindMapNode> createDescendants(List<MindMapNode> descendants, TreeNode tn, ArchiveConnection c, String dateStr, int vendorId, String mapName) throws SQLException {
		List<MindMapNode> children = this.getChildren();
		for (int i = 0; i < children.size(); i++) {
			descendants.add(children.get(i));
			((MockMindMapNode) children.get(i)).createDescendants(descendants, tn, c, dateStr, vendorId, mapName);
		}
		return descendants;
	}

	/**
	 * position indexes the Vector from getAttributes, whose order follows the HashMap of names
	 * rather than the insert slots.
	 */
	public Attribute getAttribute(int position) {
		return (Attribute) this.attributes.getAttributes().get(position);
	}

	public String getAttribute(String key) {
		return this.attributes.getAttribute(key);
	}

	/**
	 * Returns the slot given to insertRow for that name, or -1 when no attribute has that name.
	 */
	public int getAttributePosition(String key) {
		MockNodeAttributeTableModel mnatm = this.attributes;
		Integer attrPosition = mnatm.locateAttribute(key);
		if (attrPosition != null) {
			return attrPosition.intValue();
		}
		return -1;
	}

	public NodeAttributeTableModel getAttributes() {
		return this.attributes;
	}

	public int getAttributeTableLength() {
		return this.getAttributes().getRowCount();
	}

	public javax.swing.tree.TreeNode getChildAt(int index) {
		return this.children.get(index);
	}

	public int getChildCount() {
		return this.getChildren().size();
	}

	public List getChildren() {
		return this.children;
	}

	public javax.swing.tree.TreeNode getParent() {
		return this.parent;
	}

	public MindMapNode getParentNode() {
		return (MindMapNode) this.parent;
	}

	/**
	 * Text from the TreeNode is pushed into the superclass only while the inherited user object
	 * still reads "no text".
	 */
	public String getText() {
		if (this.text != null) {
			if (this.userObject.toString().equals("no text")) {
				super.setText(this.text);
			}
		}
		return super.getText();
	}

	public TreeNode getTreeNode() {
		// Built lazily for nodes made with the int constructor, such as those from addTheNewChild.
		// A missing oid or levelId makes parseInt throw.
		if (this.tn == null) {
			int oid = Integer.parseInt(this.attributes.getAttribute("oid"));
			String id = this.attributes.getAttribute("id");
			String parentId = this.attributes.getAttribute("parentId");
			int levelId = Integer.parseInt(this.attributes
					.getAttribute("levelId"));
			String genericId = this.attributes.getAttribute("genericId");
			String options = "";
			String val = this.attributes.getAttribute("status");
			this.tn = new TreeNode(oid, id, parentId, this.text, levelId,
					genericId, options, this.vendorId);
			this.tn.setStatus(val);
		}
		return this.tn;
	}
	
	public boolean hasChildren() {
		if (this.children.size() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * A negative index appends. Otherwise index must be between 0 and the child count. The child
	 * must be a MockMindMapNode, because its parent field is set directly.
	 */
	public void insert(MutableTreeNode child, int index) {
		((MockMindMapNode) child).parent = this;
		if (index < 0) {
			this.children.add((MindMapNode) child);
		} else {
			this.children.add(index, (MindMapNode) child);
		}
	}

	public boolean isWriteable() {
		return false;
	}

	/**
	 * Matches by oid attribute, so the first child with the same oid is removed even if it is a
	 * different object. An unmatched node leaves the list unchanged, and the removed node's parent
	 * field is not cleared.
	 */
	public void remove(MutableTreeNode node) {
		MindMapNode theNode = (MindMapNode) node;
		int theOid = Integer.parseInt(theNode.getAttribute("oid"));
		int foundIt = -1;
		for (int i = 0; i < this.children.size(); i++) {
			MindMapNode aNode = this.children.get(i);
			int oid = Integer.parseInt(aNode.getAttribute("oid"));
			if (theOid == oid) {
				foundIt = i;
				break;
			}
		}
		if (foundIt != -1) {
			this.children.remove(foundIt);
		}
	}

	public void removeFromParent() {
		// Throws NullPointerException when this node has no parent.
		this.getParentNode().remove(this);
	}

	/**
	 * The position argument is not used. An existing attribute of the same name keeps its old
	 * slot, and a new name goes into slot -1. For example, setting id on a node built from a
	 * TreeNode reuses slot 2.
	 */
	public void setAttribute(int position, Attribute attribute) {
		MockNodeAttributeTableModel mnat = this.attributes;
		Integer pos = mnat.removeKeyedValue(attribute.getName());
		if (pos != null) {
			mnat.insertRow(pos, attribute.getName(), attribute.getValue());
		} else {
			mnat.insertRow(-1, attribute.getName(), attribute.getValue());
		}
	}

	/**
	 * Sets the back reference and then appends this node through newParent's insert; newParent
	 * must be a MindMapNode.
	 */
	public void setParent(MutableTreeNode newParent) {
		this.parent = newParent;
		((MindMapNode) newParent).insert(this, -1);

	}

	public MindMapNode shallowCopy() {
		return null;
	}
	
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("oid: " + this.oid);
		sb.append(", #children = " + this.children.size());
		sb.append("\tid = " + this.attributes.getAttribute("id"));
		sb.append("\tparentId = " + this.attributes.getAttribute("parentId"));
		sb.append("\tgenericId = " + this.attributes.getAttribute("genericId"));
		sb.append("\tparentOid = " + this.attributes.getAttribute("parentOid"));
		if (this.parent == null) {
			sb.append("\tparent is NULL");
		} else {
			sb.append("\tparent is NOT NULL");
		}
		return sb.toString();
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private List<MindMapNode> createChildren(TreeNode tn, ArchiveConnection c, String dateStr, int vendorId, String mapName) throws Exception {
		List<MindMapNode> nodes = new ArrayList<MindMapNode>();
		List<TreeNode> nodeChildren = tn.getChildren(c, dateStr, vendorId, mapName);
		Iterator it = nodeChildren.iterator();
		while (it.hasNext()) {
			MindMapNode child = DataBaseTestBase.createMindMapNode((TreeNode) it.next(), c, dateStr, vendorId, mapName);
			child.setParent(this);
			nodes.add(child);
		}
		return nodes;
	}

}
