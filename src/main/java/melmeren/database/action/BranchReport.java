/*
 * Builds the rows of a report that compares the VA tree with each other vendor, one row per
 * terminal VA node in concept order. For each such node the root-to-node label path is compared
 * with the path of the matching node for every vendor after index 0. A row holds the VA path
 * labels and, per vendor, that vendor's label where it differs from the VA node's label, or a
 * blank. With diffsOnly set, only rows where some vendor's path differs are kept. The longest path
 * seen is passed to setMaxDepth.
 */
package melmeren.database.action;

import melmeren.database.Report;
import melmeren.database.Row;
import melmeren.database.Tree;
import melmeren.database.TreeNode;

import java.util.ArrayList;
import java.util.List;

public class BranchReport extends Report {
    public BranchReport(String aMapName, String date, int vendorId, String vendorName, Tree vaTree, boolean diffOnly) throws Exception {
        super(aMapName, date, vendorId, vendorName, vaTree, diffOnly);
    }

    @Override
    public void assembleRows(String[] vendorAbbrev, Tree vaTree, boolean diffsOnly) throws Exception {
        TreeNode vendorNode = null;
        List<TreeNode> vaNodes = vaTree.getConceptSortedNodes();
        List<TreeNode> vaTerminalNodes = vaTree.getConceptSortedTerminalNodes(vaNodes);
        List[] vendorNodes = new ArrayList[vendorAbbrev.length];
        // Index 0 stands for the VA tree itself and holds all VA nodes; both loops below start at
        // 1, so this entry is never read.
        vendorNodes[0] = vaNodes;
        for (int i = 1; i < vendorAbbrev.length; i++) {
            // Each vendor list is read with get(i), so it must line up by index with
            // vaTerminalNodes; an empty list makes that vendor compare against the VA node itself,
            // which always matches.
            vendorNodes[i] = vaTree.getCorrespondingNodes(vaTerminalNodes, vendorAbbrev[i]);
        }
        int errorsFound = 0;
        int maxDepth = 0;
        for (int i = 0; i < vaTerminalNodes.size(); i++) {
            TreeNode vaNode = vaTerminalNodes.get(i);
            String genId = vaNode.getGenericId();
            List<TreeNode> vaBranch = getBranch(vaNode);
            boolean rowDiffsFound = false;
            int j = 1;
            // Stops at the first vendor whose path differs; for example with three abbreviations,
            // a match at j=1 and a mismatch at j=2 set rowDiffsFound.
            while (true) {
                if (j >= vendorAbbrev.length) {
                    break;
                }
                if (vendorNodes[j].size() > 0) {
                    vendorNode = (TreeNode) vendorNodes[j].get(i);
                } else {
                    vendorNode = vaNode;
                }
                if (branchEqual(vaBranch, getBranch(vendorNode))) {
                    j++;
                } else {
                    rowDiffsFound = true;
                    break;
                }
            }
            // With diffsOnly false every terminal node gets a row.
            if (!diffsOnly || ((diffsOnly && rowDiffsFound) || errorsFound > 0)) {
                List<String> aRow = createVaRowContents(vaBranch, true);
                // The row length is the path depth; for example Root > Cardio > Aspirin gives 3,
                // which raises maxDepth if larger.
                if (aRow.size() > maxDepth) {
                    maxDepth = aRow.size();
                }
                String reason = null;
                List<String> vendorRow = new ArrayList<>(vendorAbbrev.length - 1);
                int k = 1;
                // Runs for every vendor after index 0 and adds a label only where it differs from
                // the VA node's own label, not the whole path.
                while (true) {
                    if (k >= vendorAbbrev.length) {
                        if (rowDiffsFound) {
                            reason = "Edited";
                        }
                        if (errorsFound > 0) {
                            // The later checks override the earlier ones, so "NULL vendorNode"
                            // wins. It looks only at the last vendor's node, and a null node adds
                            // no entry to vendorRow.
                            reason = "SEQ ERROR";
                        }
                        if (vendorNode == null) {
                            reason = "NULL vendorNode";
                        }
                        this.rows.add(new Row(aRow, vendorRow, reason, genId, vendorAbbrev));
                        break;
                    } else {
                        if (vendorNodes[k].size() > 0) {
                            vendorNode = (TreeNode) vendorNodes[k].get(i);
                        } else {
                            vendorNode = vaNode;
                        }
                        // Reset for each vendor, so a row with no differences keeps " " as its
                        // reason, and stays null only when vendorAbbrev has one entry.
                        reason = " ";
                        if (vendorNode != null) {
                            if (!vaNode.getLabel().equals(vendorNode.getLabel())) {
                                vendorRow.add(vendorNode.getLabel());
                            } else {
                                vendorRow.add(" ");
                            }
                        }
                        k++;
                    }
                }
            }
            if (errorsFound > 10) {
                break;
            }
        }
        setMaxDepth(maxDepth);
    }

    protected List<String> createVaRowContents(List<TreeNode> list, boolean expand) {
        // Labels come out in list order, so for a getBranch path the root label is first.
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            labels.add(list.get(i).getLabel());
        }
        return labels;
    }

    /**
     * Compares labels by position over the VA path's length. A longer vendor path with a matching
     * prefix counts as equal. A shorter one counts as different.
     */
    private boolean branchEqual(List<TreeNode> vaBranch, List<TreeNode> vendorBranch) {
        for (int i = 0; i < vaBranch.size(); i++) {
            if (i >= vendorBranch.size() || !(vaBranch.get(i).getLabel().equals(vendorBranch.get(i).getLabel()))){
                return false;
            }
        }
        return true;
    }

    private List<TreeNode> getBranch(TreeNode node) {
        // Walks getParent up to null, inserting each ancestor at the front. For example C under B
        // under A gives [A, B, C], and the list always holds at least the node itself.
        List<TreeNode> branch = new ArrayList<>();
        branch.add(node);
        while (true) {
            TreeNode parent = node.getParent();
            node = parent;
            if (parent == null) {
                return branch;
            }
            branch.add(0, node);
        }
    }
}
