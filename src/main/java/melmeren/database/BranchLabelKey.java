package melmeren.database;

/**
 * Sort key for a branch by the labels along its path, so that branches can be kept in a TreeMap
 * in the same order as Branch.sort gives.
 */
public class BranchLabelKey implements Comparable<BranchLabelKey> {

	private final Branch branch;

	public BranchLabelKey(Branch branch) {
		this.branch = branch;
	}

	/**
	 * Same ordering as Branch.compareTo: label by label from element 0, a prefix first.
	 */
	public int compareTo(BranchLabelKey other) {
		return branch.compareTo(other.branch);
	}
}
