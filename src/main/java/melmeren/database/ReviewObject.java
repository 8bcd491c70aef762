package melmeren.database;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Review state of one named node: approval plus a comma-separated list of CR numbers.
 */
public class ReviewObject {
	/* Name of this review object */
    private final String id;
    /* Is it approved?  True or false */
    private final Boolean approved;
    /* Any CRs associated with this, comma separated */
    private final String crs;
    /* Instance as found in the tree */
    private final TreeNode theTreeNode;

    public ReviewObject(String id, Boolean approved, String crs, TreeNode theTreeNode) {
        this.id = id;
        this.approved = approved;
        this.crs = crs;
        this.theTreeNode = theTreeNode;
        // Runs in the constructor. With null or empty crs it returns immediately.
        adjustNodes();
    }

    public String getCrs() {
		return crs;
	}

	public String getId() {
		return id;
	}

        public TreeNode getNodeForId(String id) {
            // should loop over tree looking for id.
            return theTreeNode;
        }

	public boolean isApproved() {
		// approved is unboxed here, so a null value throws NullPointerException.
		return approved;
	}
        
        private void adjustNodes() {
            //loop over all of the nodes attached to this one and assign the CRs based on the nodeHasCRs list.
            
            // Simplistic approach where only CR are in crs!
            List crNums  = new ArrayList<String>();
            if (crs != null && crs.length() > 0) {
                // StringTokenizer skips empty tokens but keeps spaces. "A,,B" gives A and B, while
                // "A, B" gives "A" and " B".
                StringTokenizer tokenizer = new StringTokenizer(crs, ",");
                while (tokenizer.hasMoreTokens()) {
                    String token = tokenizer.nextToken();
                    crNums.add(token);
                }
            } else {
                return;
            }
            
            // Now, need to walk up tree.  Can implement as a recursive function using list of 
            // ReviewObjectS as input.
            
            
        }

        /**
         * Removes the overlapping CRs from the outer list.
         * @param crs List of CRs that need to be added to nodes.
         * @param nodeHasCRs List of CRs that are already assigned to nodes.
         * @return List of remaining CRs not contained by children.
         */
        private List removeCRs(List crs, List nodeHasCRs) {
            // Changes crs in place and returns the same list. remove(Object) drops only the first
            // match, so a duplicated CR keeps its later copies.
            for (Iterator it = nodeHasCRs.iterator(); it.hasNext();) {
                String crNum = (String) it.next();
                if (crs.contains(crNum)) {
                    crs.remove(crNum);
                }
            }
            return crs;
        }
}
