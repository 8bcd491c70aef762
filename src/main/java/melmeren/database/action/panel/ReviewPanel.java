/*
 * Shows a dialog that lists the map's unconfirmed tree nodes as table rows, where each change can
 * be approved or rejected before a commit. The constructor checks the map and its branch, builds
 * the rows with getMyArray (which also indexes nodes by parent id, by id and by row), loads the CR
 * list, and offers Commit only when the map is the latest in its branch. Cell clicks go through
 * outputSelection. It keeps approve and reject exclusive within a row and cascades each decision
 * to ancestor or descendant rows according to the row's reason. It also highlights the node in the
 * mind map or opens a CR editor, then re-syncs the Approve All and Reject All buttons.
 * getApprovedDissapprovedRows reads the decisions back from the table model.
 */
package melmeren.database.action.panel;

import melmeren.database.ArchiveConnection;
import melmeren.database.Branch;
import melmeren.database.CRComboObject;
import melmeren.database.ChangeRequest;
import melmeren.database.ConceptMap;
import melmeren.database.DataBaseReader;
import melmeren.database.MapHighlighter;
import melmeren.database.ReviewObject;
import melmeren.database.TreeNode;
import melmeren.main.MelmeRenMain;
import melmeren.modes.MindMapNode;
import melmeren.modes.mindmapmode.MindMapController;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public class ReviewPanel extends AboutPanel {

	/**
	 * Table model in which only the approve and disapprove check boxes can be edited; every other
	 * column is read-only.
	 */
	private class MyReviewTableModel extends ActionTablePanel.MyTableModel {
		private static final long serialVersionUID = 1L;

		public MyReviewTableModel(Object[][] data, String[] columnNames) {
			super(data, columnNames);
		}

		@Override
		public boolean isCellEditable(int row, int col) {
			if (col == APPROVE_COLUMN) {
				return true;
			} else if (col == DISSAPPROVE_COLUMN) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * CR combo entries loaded by createCrList and handed to each BranchCRPanel opened from the CR
	 * column.
	 */
	protected List crList = new ArrayList();
	/**
	 * Built during field initialization, which runs after the superclass constructor but before
	 * the constructor body assigns dbr and controller, so it receives whatever the superclass left
	 * in those fields.
	 */
	private MapHighlighter highlighter = new MapHighlighter(super.controller, super.dbr);

	private JRadioButton allButton;
	
	private JRadioButton noneButton;

	private static final long serialVersionUID = 1L;

	/**
	 * Names and widths line up by index, and reviewColWidths.length (6) also sets the size of each
	 * row array built in getMyArray.
	 */
	private static final String[] myColumnNames = { "ID", "Reason", "CRs",
			"Approve", "Disapprove", "Description" };

	private static final int[] reviewColWidths = { 100, 100, 100, 50, 50, 1000 };

	/**
	 * Column indexes into myColumnNames; the Description column (index 5) has no constant because
	 * it is only displayed.
	 */
	private static final int ID_COLUMN = 0;
	private static final int REASON_COLUMN = 1;
	private static final int CR_COLUMN = 2;
	private static final int APPROVE_COLUMN = 3;
	private static final int DISSAPPROVE_COLUMN = 4;

	/**
	 * Row i of the table belongs to treeNodes.get(i); getMyArray fills both in the same order.
	 */
	private List<TreeNode> treeNodes;
	private Map<String, MindMapNode> genericId2MindMapNode;

	private Set<String> outputNodesGenericId;

	/**
	 * Parent id mapped to every node under that parent, including status "A" nodes that have no
	 * row; getDescendentsOf walks it.
	 */
	private Map<String, List<TreeNode>> childHash = new HashMap<String, List<TreeNode>>();
	private Map<String, TreeNode> nodeIdHash = new HashMap<String, TreeNode>();
	/**
	 * Node mapped to its table row index; only nodes whose status is not "A" get an entry.
	 */
	private Map<TreeNode, Integer> rowHash = new HashMap<TreeNode, Integer>();
	/**
	 * Static, so it is shared across dialogs; the constructor resets it to -1 so that a new dialog
	 * can open the CR editor on any row.
	 */
	private static int lastSelectedRow = -1;
	private static List lastHighlighted = new ArrayList();

	public ReviewPanel(MelmeRenMain aFrame, ConceptMap[] maps, DataBaseReader dbr,
			MindMapController controller) {
		// The "About" title passed up is replaced on the next line.
		super(aFrame, "About", true);
		super.setTitle("Review Changes");
		lastSelectedRow = -1;
		this.dbr = dbr;
		this.controller = controller;
		// Without a map the constructor returns before any table or GUI is built.
		if (controller == null || controller.getMap() == null) {
			JOptionPane.showMessageDialog(null, "No map available", "WARNING",
					JOptionPane.WARNING_MESSAGE);
			return;
		}
		mapName = controller.getMap().getMapName();
		mapDate = controller.getMap().getRootNode().getAttribute(
				"dateStr");
		branchId = controller.getMap().getBranchId();
		// A map without a branch ends the whole JVM, not just this dialog.
		if (branchId == -1) {
			JOptionPane.showMessageDialog(null,
					"branch not found for map " + mapName);
			System.exit(1);
		}
		setPreferredSize(new Dimension(900, 800));
		displayPanel = createDisplayCorePanel();
		// A null display panel marks the dialog as both cancelled and exited and hides it before
		// any table is built.
		if (displayPanel == null) {
			cancelled = true;
			exit = true;
			setVisible(false);
			super.setVisible(false);
			return;
		}
		// getMyArray must run here, because it fills treeNodes, childHash and rowHash, which every
		// later cell click depends on.
		scrollPane = createScrollingTable(getMyArray(unapprovedNodeList),
				reviewColWidths, myColumnNames);
		scrollPane.setPreferredSize(new Dimension(600, 300));

		crList = createCrList();

		JPanel allOrNothingPanel = createAllOrNothingPanel();

		Object[] array = new Object[] { displayPanel, scrollPane,
				allOrNothingPanel };

		btnString1 = "Commit";
		btnString2 = "Cancel";

		Object[] myOptions = { btnString1, btnString2 };

		// is this the lastest in the branch?
		if (mapIsNotLatestInBranch()) {
			array = new Object[] {displayPanel, scrollPane, createWarningPanel(), allOrNothingPanel
			};
			myOptions = new Object[] {btnString2};
		}

		createGui(array, myOptions);
	}


	

	/**
	 * Get the approvals and disapproval list
	 */
	public List<ReviewObject> getApprovedDissapprovedRows() {
		// Only rows with a ticked box are returned. Row i is paired with getTheTreeNodes().get(i),
		// so that list must follow table row order. Example: with three rows where row 1 is
		// approved and row 2 rejected, two ReviewObjects come back, with approved true and then
		// false.
		List<ReviewObject> retList = new ArrayList<ReviewObject>();
		int rows = table.getModel().getRowCount();
		List<TreeNode> theList = getTheTreeNodes();
		for (int i = 0; i < rows; i++) {
			String id = (String) table.getModel().getValueAt(i, ID_COLUMN);
			String crs = (String) table.getModel().getValueAt(i, CR_COLUMN);
			Boolean approved = (Boolean) table.getModel().getValueAt(i,
					APPROVE_COLUMN);
			Boolean dissapproved = (Boolean) table.getModel().getValueAt(i,
					DISSAPPROVE_COLUMN);
			if (approved || dissapproved) {
				retList.add(new ReviewObject(id, approved, crs, theList.get(i)));
			}
		}
		return retList;

	}

	

	public boolean mapIsNotLatestInBranch() {
		// is this the lastest in the branch?
		branchId = controller.getMap().getBranchId();
		try {
		// The map counts as older when its own dateStr is earlier than the latest date stored for
		// this map name and branch.
		String latestDate = ConceptMap.getLatestDateForMap(mapName, branchId);
		if (thisMapIsEarlierThan(mapDate, latestDate)) {
			return true;
		}
	} catch (Exception e1) {
		e1.printStackTrace();
		exit = false;
		cancelled = false;
	}
		return false;
	}




	

	public void revertMap() {
		MapHighlighter.revertMap(controller);
	}
	
	/**
	 * Builds the table rows from the unconfirmed nodes and indexes all nodes
	 * by parent id and by id.
	 */
	protected Object[][] getMyArray(List<TreeNode> unapprovedNodeList) {
		controller.getMap().getRootNode().getAttribute("dateStr");
		List<Object[]> rowArrays = new ArrayList<Object[]>();
		treeNodes = new ArrayList<TreeNode>();
		for (int i = 0; i < unapprovedNodeList.size(); i++) {
			TreeNode theNode = unapprovedNodeList.get(i);
			// Only nodes whose status is not "A" get a row, but every node still goes into
			// childHash and nodeIdHash, so descendant walks can pass through unchanged nodes.
			if (!theNode.getStatus().equals("A")) {
				theNode.getId();

				int col = 0;
				Object[] rowArray = null;
				rowArray = new Object[reviewColWidths.length];
				rowArray[col++] = theNode.getGenericId();
				rowArray[col++] = theNode.getReason();
				rowArray[col++] = theNode.getCRList();
				// Both decision boxes start unticked, so a row is undecided until it is clicked or
				// cascaded.
				rowArray[col++] = new Boolean(false);
				rowArray[col++] = new Boolean(false);
				rowArray[col++] = generateFullLabel(theNode);
				treeNodes.add(theNode);
				// rowArrays.size() is read before the add, so it equals the new row's index.
				// Example: for nodes [status A, New, Deleted], the New node maps to row 0 and the
				// Deleted node to row 1.
				rowHash.put(theNode, rowArrays.size());
				rowArrays.add(rowArray);
			}
			List<TreeNode> childList = childHash.get(theNode.getParentId());
			if (childList == null) {
				childList = new ArrayList<TreeNode>();
				childHash.put(theNode.getParentId(), childList);
			}
			childList.add(theNode);
			nodeIdHash.put(theNode.getId(), theNode);
		}
		Object[][] tableArray = new Object[rowArrays.size()][reviewColWidths.length];
		rowArrays.toArray(tableArray);
		return tableArray;
	}

	protected AbstractTableModel getMyTableModel(Object[][] data, String[] columnNames) {
		return new MyReviewTableModel(data, columnNames);
	}

	protected void handleActionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		// "ALL" approves every row and "NONE" rejects every row, and each clears the other radio
		// button; the commands come from createAllOrNothingPanel.
		if (cmd.equals("ALL")) {
			noneButton.setSelected(false);
			for (int i = 0; i < table.getModel().getRowCount(); i++) {
				table.getModel().setValueAt(new Boolean(true), i, APPROVE_COLUMN);
				table.getModel().setValueAt(new Boolean(false), i, DISSAPPROVE_COLUMN);
			}
			((AbstractTableModel) table.getModel()).fireTableDataChanged();
		} else if (cmd.equals("NONE")) {
			allButton.setSelected(false);
			for (int i = 0; i < table.getModel().getRowCount(); i++) {
				table.getModel().setValueAt(new Boolean(false), i, APPROVE_COLUMN);
				table.getModel().setValueAt(new Boolean(true), i, DISSAPPROVE_COLUMN);
			}
			((AbstractTableModel) table.getModel()).fireTableDataChanged();
		}
		pack();
	}

	protected void handlePropertyChange(PropertyChangeEvent e) {
		// Any dialog property change on an older map shows the refusal message and clears exit and
		// cancelled.
		if (mapIsNotLatestInBranch()) {
			JOptionPane
					.showMessageDialog(
							null,
							"You cannot accept or reject changes in a map\nthat is earlier than the latest in the branch!");
			exit = false;
			cancelled = false;
		}
	}

	protected boolean handleWasCancelled(boolean cancelled) {
		// Highlights are reverted on every close, and the flag is passed through unchanged.
		MapHighlighter.revertMap(controller);
		return cancelled;
	}

	/**
	 * Reacts to a cell selection: approve/reject cells propagate to related
	 * rows, the id cell highlights the node, the CR cell opens the CR editor.
	 * 
	 * @param table
	 */
	protected void outputSelection(final JTable table) {
		super.outputSelection(table);
		try {
			int row = table.getSelectedRow();
			int col = table.getSelectedColumn();
			// Selecting any other column ends the guard below, so the CR editor of the same row can
			// open again.
			if (col != CR_COLUMN) {
				// Clicking any column other than CR ends the guard below, so the CR editor of the
				// same row can open again.
				lastSelectedRow = -1;
			}
			Boolean valueAt;
			if (col == APPROVE_COLUMN || col == DISSAPPROVE_COLUMN) {
				valueAt = (Boolean) table.getValueAt(row, col);
				// Ticking approve clears disapprove in the same row before cascading. An approved
				// deletion approves the descendants' deletions, an approved new node keeps its
				// ancestors, and an edit does not cascade.
				if (col == APPROVE_COLUMN) {
					table.getModel().setValueAt(new Boolean(false), row, DISSAPPROVE_COLUMN);
					String reason = (String) table.getModel()
							.getValueAt(row, REASON_COLUMN);
					if (reason.equals("Deleted")) {
						approveDeletionOfDecendentsOf(row);
					} else if (reason.equals("New")) {
						approveKeepingParentsOf(row);
					} else if (reason.equals("Edited")) {

					}

				} else {
					// Ticking disapprove clears approve and cascades the other way: a rejected
					// deletion keeps the ancestors, and a rejected new node rejects its new
					// descendants.
					table.getModel().setValueAt(new Boolean(false), row, APPROVE_COLUMN);
					String reason = (String) table.getModel()
							.getValueAt(row, REASON_COLUMN);
					if (reason.equals("Deleted")) {
						rejectDeletionOfParentsOf(row);
					} else if (reason.equals("New")) {
						rejectKeepingNewDescendentsOf(row);
					} else if (reason.equals("Edited")) {

					}

				}
			} else {
				// The id is read for both the ID and CR columns, because the CR editor also
				// receives it.
				String id = (String) table.getValueAt(row, ID_COLUMN);
				if (col == ID_COLUMN) {
					if (id != null && id.length() > 0) {
						highlightSelectedTreeNode(treeNodes.get(row));
					}
				} else if (col == CR_COLUMN) {
					// The CR editor opens only when this row differs from the last row that opened
					// it. Both the row and the column listener report one click, and the second
					// report must not open the editor again.
					if (row != lastSelectedRow) {
						lastSelectedRow = row;
						String crs = (String) table.getValueAt(row, CR_COLUMN);
						// The editor opens only for a cell holding a single CR; a comma-separated
						// list is left as it is.
						if (crs.indexOf(",") == -1) {
							BranchCRPanel bcrp = new BranchCRPanel(controller,
									crs, id, crList);
							bcrp.setVisible(true);
							// Cancelling leaves the cell unchanged and returns before the radio
							// buttons are re-synced.
							if (bcrp.wasCancelled()) {
								bcrp.setVisible(false);
								return;
							}
							crs = bcrp.getCRList();
							table.getModel().setValueAt(crs, row, col);
						}
					}
				}
			}
			((AbstractTableModel) table.getModel()).fireTableDataChanged();
			allButton.removeActionListener(this);
			noneButton.removeActionListener(this);
			allButton.setSelected(false);
			noneButton.setSelected(false);
		
			// all stays true only if every row is approved, and none only if every row is
			// rejected. An empty table leaves both true, so both buttons end up selected.
			int rows = table.getModel().getRowCount();
			boolean all = true;
			boolean none = true;
			for (int i=0; i<rows; i++) {
				boolean approve = (Boolean)table.getModel().getValueAt(i, APPROVE_COLUMN);
				boolean reject = (Boolean)table.getModel().getValueAt(i, DISSAPPROVE_COLUMN);
				if (!approve) {
					all = false;
				}
				if (!reject) {
					none = false;
				}
			}
			allButton.setSelected(all);
			noneButton.setSelected(none);
			allButton.addActionListener(this);
			noneButton.addActionListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Approving a deletion covers the whole subtree. New descendants are rejected and every other
	 * descendant row (Deleted or Edited) is approved. Descendants without a row, which have status
	 * "A", are skipped.
	 */
	private void approveDeletionOfDecendentsOf(int row) {
		TreeNode node = treeNodes.get(row);
		List<TreeNode> descendents = getDescendentsOf(node,
				new ArrayList<TreeNode>());
		for (int i = 0; i < descendents.size(); i++) {
			if (!rowHash.containsKey(descendents.get(i))) {
				continue;
			}
			int descendentRow = getRowFor(descendents.get(i));
			String reason = (String) table.getModel().getValueAt(descendentRow,
					REASON_COLUMN);
			if (reason.equals("New")) {
				rejectRow(descendentRow);
			} else if (reason.equals("Deleted")) {
				approveRow(descendentRow);
			} else if (reason.equals("Edited")) {

			}

			if (!reason.equals("New")) {
				approveRow(descendentRow);
			}

		}
	}

	/**
	 * Ancestors are visited in the order getParentsOf returns them, and the walk stops at the
	 * first one with status "A". New ancestors are approved and Deleted ones rejected. Each
	 * ancestor visited must have a rowHash entry, because getRowFor unboxes the lookup.
	 */
	private void approveKeepingParentsOf(int row) {
		TreeNode node = treeNodes.get(row);
		List<TreeNode> parents = getParentsOf(node);
		for (int i = 0; i < parents.size()
				&& !parents.get(i).getStatus().equals("A"); i++) {
			int parentRow = getRowFor(parents.get(i));
			String reason = (String) table.getModel().getValueAt(parentRow,
					REASON_COLUMN);
			if (reason.equals("New")) {
				approveRow(parentRow);
			} else if (reason.equals("Deleted")) {
				rejectRow(parentRow);
			} else if (reason.equals("Edited")) {

			}
		}
	}

	/**
	 * Changes the model only; outputSelection fires a single table change after the whole cascade.
	 */
	private void approveRow(int row) {
		table.getModel().setValueAt(new Boolean(false), row, DISSAPPROVE_COLUMN);
		table.getModel().setValueAt(new Boolean(true), row, APPROVE_COLUMN);
	}

	/**
	 * Joins node ids with ", "; for ids 4 and 7 it gives "4, 7".
	 */
	private String childStr(List<TreeNode> list) {
		StringBuilder bldr = new StringBuilder();
		for (int i = 0; i < list.size(); i++) {
			TreeNode node = list.get(i);
			if (i != 0) {
				bldr.append(", ");
			}
			bldr.append(node.getId());
		}
		return bldr.toString();
	}

	private JPanel createAllOrNothingPanel() {
		JPanel panel = new JPanel();
		allButton = new JRadioButton("Approve All");
		allButton.setActionCommand("ALL");
		allButton.addActionListener(this);
		noneButton = new JRadioButton("Reject All");
		noneButton.setActionCommand("NONE");
		noneButton.addActionListener(this);
		panel.add(allButton);
		panel.add(noneButton);
		return panel;
	}

	/**
	 * The connection is closed and the cursor restored on every path. An empty CR list shows an
	 * error and marks the dialog exited and cancelled, and any exception gives an empty list and
	 * marks it cancelled. When the first entry has id 0, its term is shown as "NONE".
	 */
	private List createCrList() {
		ArchiveConnection c = null;
		try {
			setWaitCursor();
			c = ArchiveConnection.getConnection("createCrList");
			crList = ChangeRequest.getCRComboList(c);
			CRComboObject co = null;
			if (crList.size() > 0) {
				co = (CRComboObject) crList.get(0);
				if (co.getId() == 0) {
					co.setTerm("NONE");
				}
			} else {
				showException("No CRs have been loaded.");
				exit = true;
				cancelled = true;
			}
		} catch (Exception e) {
			crList = new ArrayList();
			cancelled = true;
		} finally {
			if (c != null) {
				c.close("createCrList");
			}
			restoreCursor();
		}
		return crList;
	}

	private JPanel createWarningPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.add(new JLabel("WARNING: "));
		panel.add(new JLabel("This map is NOT the latest in the branch!"));
		panel.add(new JLabel("It cannot be committed!"));
		panel
				.add(new JLabel(
						"You must either select the latest in the branch,"));
		panel
				.add(new JLabel(
						"OR, create a new branch for commiting these changes!"));

		panel.setBackground(Color.PINK);
		return panel;
	}

	/**
	 * Depth-first in preorder, this highlights each node whose "id" attribute is in the set. It
	 * returns the last match visited, or the value passed in when nothing matches. Example: for
	 * root→a→b where a and b match, it returns b.
	 */
	private MindMapNode doChildNodes(MindMapNode node,
			Set<String> alteredNodesInBranch, MindMapNode lastHighlighted) {
		String id = node.getAttribute("id");
		if (alteredNodesInBranch.contains(id)) {
			highlighter.highlight(node);
			lastHighlighted = node;
		}
		if (node.hasChildren()) {
			Iterator<MindMapNode> it = node.getChildren().iterator();
			while (it.hasNext()) {
				MindMapNode child = it.next();
				lastHighlighted = doChildNodes(child, alteredNodesInBranch,
						lastHighlighted);
			}
			return lastHighlighted;

		} else {
			return lastHighlighted;
		}
	}

	/**
	 * Comma-joins the labels of the branch's nodes whose status is not "A".
	 */
	private String getAltered(Branch branch) {
		StringBuilder sb = new StringBuilder();
		List<TreeNode> list = branch.getNodes();
		for (int i = 0; i < list.size(); i++) {
			TreeNode node = list.get(i);
			String status = node.getStatus();
			if (!status.equals("A")) {
				if (sb.length() != 0) {
					sb.append(", ");
				}
				sb.append(node.getLabel());
			}
		}
		return sb.toString();
	}

	private List<TreeNode> getAlteredNodes(Branch branch) {
		List<TreeNode> list = branch.getNodes();
		List<TreeNode> outputList = new ArrayList<TreeNode>();
		// The set of generic ids persists across calls, so a node already returned once is never
		// returned again; a second call over the same branch returns an empty list.
		if (outputNodesGenericId == null) {
			outputNodesGenericId = new HashSet<String>();
		}
		for (int i = 0; i < list.size(); i++) {
			TreeNode node = list.get(i);
			node.getStatus();
			if (!outputNodesGenericId.contains(node.getGenericId())) {
				outputList.add(node);
				outputNodesGenericId.add(node.getGenericId());
			}
		}
		return outputList;
	}

	/**
	 * Appends in preorder through childHash, each child followed by its subtree. Example: if A has
	 * children B and C and B has child D, the result is [B, D, C]. A node with no childHash entry
	 * leaves the list unchanged.
	 */
	private List<TreeNode> getDescendentsOf(TreeNode node,
			List<TreeNode> nodes) {
		List<TreeNode> children = childHash.get(node.getId());
		if (children == null) {
			return nodes;
		}
		for (int i = 0; i < children.size(); i++) {
			nodes.add(children.get(i));
			getDescendentsOf(children.get(i), nodes);
		}
		return nodes;
	}

	private int getRowFor(TreeNode treeNode) {
		// Unboxing throws NullPointerException for a node without a row, so callers check rowHash
		// first or stop at status "A" nodes.
		return rowHash.get(treeNode).intValue();

	}

	private MindMapNode highlightBranch(MindMapNode node, Branch aBranch) {
		// Collects the ids of the branch's changed nodes, highlights them below node and centres
		// the map on the last one highlighted.
		Set<String> alteredNodesInBranch = new HashSet<String>();
		List<TreeNode> nodes = aBranch.getNodes();
		for (int i = 0; i < nodes.size(); i++) {
			String status = nodes.get(i).getStatus();
			if (!status.equals("A")) {
				alteredNodesInBranch.add(nodes.get(i).getId());
			}
		}
		MindMapNode retNode = null;
		MindMapNode aNode = doChildNodes(node, alteredNodesInBranch, retNode);
		if (aNode != null) {
			controller.centerNode(aNode);
		} else {
			System.out.println("Cannot center node.  Not found in "
					+ alteredNodesInBranch);
		}
		return retNode;
	}

	private void highlightSelectedBranch(Branch aBranch) {
		MindMapNode node = controller.getMap().getRootNode();
		MapHighlighter.revertMap(controller);
		// highlightBranch always returns retNode, which is never reassigned, so this loop makes a
		// single pass from the root.
		while (node != null) {
			node = highlightBranch(node, aBranch);
		}
		controller.refreshMap();
	}

	private void highlightSelectedTreeNode(TreeNode treeNode) {
		// The generic-id lookup is built once, on first use, from the whole map.
		if (genericId2MindMapNode == null) {
			setUpGenericId2MindMapNode();
		}
		MapHighlighter.revertMap(controller);

		// Old highlights are cleared first, and the view is centred on the deepest node of the
		// chain that exists in the mind map.
		MindMapNode mmn = highlightTreeNodeAndParents(treeNode);
		controller.refreshMap();
		controller.centerNode(mmn);
	}

	private MindMapNode highlightTreeNodeAndParents(TreeNode treeNode) {
		MindMapNode returnNode = null;
		// Walks up the parent chain, highlighting each node that has a mind-map counterpart; the
		// first match, which is the deepest one, is returned.
		while (treeNode != null) {
			MindMapNode node = genericId2MindMapNode.get(treeNode
					.getGenericId());
			if (node != null) {
				highlighter.highlight(node);
				if (returnNode == null) {
					returnNode = node;
				}
			}
			treeNode = treeNode.getParent();
		}
		return returnNode;
	}

	/**
	 * Rejecting a deletion keeps the node, so its ancestors are kept too: New ones are approved
	 * and Deleted ones rejected, stopping at the first status "A" ancestor.
	 */
	private void rejectDeletionOfParentsOf(int row) {
		TreeNode node = treeNodes.get(row);
		List<TreeNode> parents = getParentsOf(node);
		for (int i = 0; i < parents.size()
				&& !parents.get(i).getStatus().equals("A"); i++) {
			int parentRow = getRowFor(parents.get(i));
			String reason = (String) table.getModel().getValueAt(parentRow,
					REASON_COLUMN);
			if (reason.equals("New")) {
				approveRow(parentRow);
			} else if (reason.equals("Deleted")) {
				rejectRow(parentRow);
			}
		}
	}

	/**
	 * Rejecting a new node rejects its New descendants and approves the deletion of its Deleted
	 * descendants; Edited descendants and nodes without a row are left alone.
	 */
	private void rejectKeepingNewDescendentsOf(int row) {
		TreeNode node = treeNodes.get(row);
		List<TreeNode> descendents = getDescendentsOf(node,
				new ArrayList<TreeNode>());
		for (int i = 0; i < descendents.size(); i++) {
			if (!rowHash.containsKey(descendents.get(i))) {
				continue;
			}
			int descendentRow = getRowFor(descendents.get(i));
			String reason = (String) table.getModel().getValueAt(descendentRow,
					REASON_COLUMN);
			if (reason.equals("New")) {
				rejectRow(descendentRow);
			} else if (reason.equals("Deleted")) {
				approveRow(descendentRow);
			}
		}
	}

	/**
	 * Model-only, like approveRow; the two boxes of a row stay mutually exclusive.
	 */
	private void rejectRow(int row) {
		table.getModel().setValueAt(new Boolean(false), row, APPROVE_COLUMN);
		table.getModel().setValueAt(new Boolean(true), row, DISSAPPROVE_COLUMN);

	}

	private void setUpGenericId2MindMapNode() {
		genericId2MindMapNode = new HashMap<String, MindMapNode>();
		MindMapNode root = controller.getMap().getRootNode();
		setUpHashMap(genericId2MindMapNode, root);
	}

	private void setUpHashMap(
			Map<String, MindMapNode> genericId2MindMapNode2, MindMapNode node) {
		// Keyed by the "genericId" attribute across the whole tree; a later node with the same key
		// replaces an earlier one.
		genericId2MindMapNode2.put(node
				.getAttribute("genericId"), node);
		List<MindMapNode> children = node.getChildren();
		for (int i = 0; i < children.size(); i++) {
			setUpHashMap(genericId2MindMapNode2, children.get(i));
		}

	}

}
