/*
 * Holds an ordered list of tree nodes and derives from it a sort order, display text, approval and
 * rejection status as of a date, change-request lists and one CSV row. Callers build a branch with
 * the list constructor, addNode or pushNode, and addNode skips ids already present. They then read
 * the branch through getValue and toCsv, which map each column heading to a node's label, level id
 * or generic id. Dates are compared through a shared date format. Vendor abbreviations are loaded
 * from the archive on the first vendor column and kept per instance.
 */
package melmeren.database;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Logger;

/*
 * An ordered path of tree nodes, starting at a leaf and ending at the root.
 * The same node may lie on several branches when there are multiple paths
 * to it; the overall tree structure is kept elsewhere.
 */
public class Branch implements Comparable<Branch>{
  /**
   * Node order matters: index 0 is read as the Type column, and the last index is the root, which
   * supplies the generic id and value description and receives new CRs.
   */
  private final List<TreeNode> nodes = new ArrayList<TreeNode>();
  
  private       final String   crList = "";
  private             String   rejectedDate = null;
  private             String   reason = "";
  
  /**
   * Filled together by getAbbrev on first use and kept index-aligned, so the name at position i
   * has its abbreviation at position i; null means not yet loaded.
   */
  private List<String>        vendorNames;
  private List<String>        vendorAbbrevs;


  protected static Logger LOGGER = Logger.getLogger(TreeNode.class.getName());
  
  /**
   * Constructors
   */
  public Branch() {}
  /**
   * Entries of aList whose id is already present are dropped by addNode, so the first occurrence
   * wins.
   */
  public Branch (List<TreeNode> aList) {
    this();
    for (int i=0;i<aList.size();i++) addNode(aList.get(i));
  }
  
  /**
   * Static functions
   */
  public static boolean compareListBranches(List<Branch> currentBranches, List<Branch> compareBranches) {
    // Lists are equal only when they have the same length and each pair at the same position
    // compares as 0 by label, so the same branches in another order give false.
    if (currentBranches.size() != compareBranches.size()) return false;
    for (int i=0;i<currentBranches.size();i++) {
      if (currentBranches.get(i).compareTo(compareBranches.get(i)) != 0) return false;
    }
    return true;
  }
  /**
   * Sorts a copy with compareTo; the input list keeps its order and a new list is returned.
   */
  public static List<Branch> sort(List<Branch> branches) {
    Branch[] branchArray = new Branch[branches.size()];
    branches.toArray(branchArray);
    Arrays.sort(branchArray);
    List<Branch> newBranches = new ArrayList<Branch>();
    for (int i=0; i < branchArray.length; i++) {
      newBranches.add(branchArray[i]);
    }
    return newBranches;
  }
  public void addNode(TreeNode tn) {
    // Skip nodes already on this branch (matched by id)
    if (!contains(tn))  nodes.add(tn);    
  }

  /**
   * Uses the same lexicographic scheme as compareTo but on generic ids; e.g. [A,B] against [A,B,C]
   * gives -1 because the shorter one runs out first.
   */
  public int compareGenericIdTo(Branch branch) {
    List<TreeNode> otherNodes = branch.nodes;
    for (int i=0;i<nodes.size();i++) {
      String genericId = nodes.get(i).getGenericId();
      if (otherNodes.size() <= i) return 1;
      String otherGenericId = otherNodes.get(i).getGenericId();
      int comparison = genericId.compareTo(otherGenericId);
      if (comparison<0) return -1;
      if (comparison>0) return 1;
     }
    if (otherNodes.size() > nodes.size()) return -1;  // Equal to this point; size is what determines next
    return 0;
  }
 
  @Override
  public int compareTo(Branch branch) {
    // Compares labels position by position from the first node, and the first difference decides;
    // e.g. labels [X,Y] against [X,Z] give -1 because "Y" < "Z". If one branch is a prefix of the
    // other, the shorter sorts first.
    List<TreeNode> otherNodes = branch.nodes;
    for (int i=0;i<nodes.size();i++) {
      String label = nodes.get(i).getLabel();
      if (otherNodes.size() <= i) return 1;
      String otherLabel = otherNodes.get(i).getLabel();
      int comparison = label.compareTo(otherLabel);
      if (comparison<0) return -1;
      if (comparison>0) return 1;
     }
    if (otherNodes.size() > nodes.size()) return -1;  // Equal to this point; size is what determines next
    return 0;
  }
  public boolean contains(TreeNode tn) {
    // A null node yields false rather than an exception.
    if ((tn != null) && containsId(tn.getId())) return true;
    return false;
  }
  
  // Matches by id, not object identity
  public boolean containsId(String id) {
    // Linear scan by id; id must be non-null because equals is called on it.
    Iterator i = iterator();
    boolean retVal = false;
    while (i.hasNext()) {
      TreeNode node = (TreeNode)i.next();
      if ( id.equals(node.getId())) {
        retVal = true;
        break;        
      }
    }
    return retVal;
  }
  
  public int depth() {
    return nodes.size();
  }
      
  /**
   * Every node must be approved with an approval date on or before aDateStr; the date returned is
   * the last node's. Any node that fails, including one with a "None" date, makes the result null,
   * and an empty branch also returns null.
   */
  public String getApprovedDateAsOf(String aDateStr) {
    String approvedDate = null;
    Iterator<TreeNode> i = iterator();
    boolean allApproved = true;
    while (i.hasNext()) {
      TreeNode tn = i.next();
      if (!tn.isApproved()) {
        allApproved = false;
        break;
      }
      approvedDate = tn.getApproved();
      if (!isEarlierThanOrEqual(approvedDate, aDateStr)) {
        allApproved = false;
        break;       
      }
    }
    if (!allApproved) approvedDate = null;
    return approvedDate;
  }
  
  /**
   * Joins the labels from first to last with ", ", e.g. "A, B, C"; an empty branch gives an empty
   * string.
   */
  public String getBranch() {
    StringBuffer buffer = new StringBuffer();
    for (int i=0;i<nodes.size();i++) {
      if (i != 0) buffer.append(", ");
      buffer.append(nodes.get(i).getLabel());
    }
    return buffer.toString();
  }
  
  public String getBranchGenericId() {
    String retVal = "";
    
    // Returns the last node's generic id, or "" when the branch is empty.
    if (nodes.size() > 0) retVal = nodes.get(nodes.size()-1).getGenericId();
    return retVal;
  }
  
  /**
   * Returns the CR lists of all nodes on this branch, comma separated, without repeats.
   */
  public String getCRList() {
    Iterator i = iterator();
    StringBuffer buffer = new StringBuffer();
    while (i.hasNext()) {
      TreeNode tn = (TreeNode)i.next();
      // A node's list is skipped when its exact text already occurs anywhere in the buffer, so
      // repeats are detected by substring rather than per CR.
      if (tn.getCRList() != null && tn.getCRList().length() > 0 && buffer.indexOf(tn.getCRList()) == -1) {
        if (buffer.toString().length() > 0) buffer.append(",");
        buffer.append(tn.getCRList());
      }
    }
    return buffer.toString();
  }
  
  /**
   * Produces "<root generic id>[<crs>]: <labels>", and the bracket part appears only when some
   * node has CRs.
   */
  public String getDisplayString() {
    StringBuffer buffer = new StringBuffer();
    buffer.append(getBranchGenericId());
    String crList = getCRList();
    if (crList != null && crList.length() > 0) {
      buffer.append("[");
      buffer.append(crList);
      buffer.append("]");      
    }
    buffer.append(": ");
    buffer.append(getBranch());
    return buffer.toString();
  }
  
  public List<TreeNode> getNodes() {
    // Returns the live list, so changes made through it bypass addNode's id check.
    return nodes;
  }
  
  /**
   * Parses the number that follows the non-digit prefix of a heading.  Returns -1
   * if conversion is unsuccessful.
   */
  public int getNumber(String heading) {
    try {
      int i = 0;
      //Prefix will be "Some Label" but just want to get "1"
      for (; i < heading.length() && !Character.isDigit(heading.charAt(i)); i++);
      // A heading with no digits leaves an empty substring, which also fails to parse and yields
      // -1.
      return Integer.parseInt(heading.substring(i));
    } catch (NumberFormatException e) {
      LOGGER.warning("Number conversion failure on '"+heading+"'");
      return -1;
    }
  }
  
  /**
   * Scans from the last node back toward the first and takes the reason of the first node whose
   * status is not "A"; if all are "A", the result is "". The result also overwrites the reason
   * field, replacing any value set by setReason.
   */
  public String getReason() {
    reason = "";
    for (int i=nodes.size()-1;i >= 0; i--) {
      String status = nodes.get(i).getStatus();
      if (!status.equals("A")) {
        reason = nodes.get(i).getReason();
        break;
      }
    }
    return reason;
  }
  
  /**
   * Mirrors getApprovedDateAsOf for rejection: every node must be rejected on or before aDateStr,
   * and the last node's rejection date is returned; otherwise the result is null.
   */
  public String getRejectedDateAsOf(String aDateStr) {
    String rejectedDate = null;
    Iterator<TreeNode> i = iterator();
    boolean allRejected = true;
    while (i.hasNext()) {
      TreeNode tn = i.next();
      if (!tn.isRejected()) {
        allRejected = false;
        break;
      }
      rejectedDate = tn.getRejected();
      if (!isEarlierThanOrEqual(rejectedDate, aDateStr)) {
        allRejected = false;
        break;       
      }
    }
    if (!allRejected) rejectedDate = null;
    return rejectedDate;
  }

  public TreeNode getRootNode() {
    // Requires at least one node; an empty branch throws IndexOutOfBoundsException.
    return nodes.get(nodes.size()-1);
  }
  
  /**
   * Returns the CSV cell for the given column heading, with commas replaced by semicolons.
   */
  public String getValue(String heading) {
    String val = "";
    
    // Exact-match headings are tested before the prefix checks, so "Assessment Generic Name" and
    // "Assessment Generic Value Description" are never caught by startsWith("Assess").
    if (heading.equals("Type")) {
      val = nodes.get(0).getLabel();
      if (val == null) System.out.println("Type has null Label");
    }
    else if (heading.equals("Assessment Generic Value Description")) {     
      val = nodes.get(nodes.size()-1).getLabel();
      if (val == null) System.out.println("Assessment Generic Value Description has null Label");
    }
    else if (heading.equals("Alternate Value")) {
      val = "";
    }
    else if (heading.equals("Version")) {
      val = "";
    }    
    else if (heading.equals("Generic ID Prefix")) {   
      val = nodes.get(nodes.size()-1).getGenericId();
      if (val == null) System.out.println(nodes.get(nodes.size()-1).getLabel()+" has null genericId");
    }
    else if (heading.equals("Assessment Generic Name")) {
      val = createAssessmentGenericName();
      if (val == null) System.out.println("Assessment Generic Name is null for node ");
    }
    else if (heading.startsWith("Assess")) {
      // Zero based index into the branch
      int number = getNumber(heading);
      // For example, "Assess1" gives 1 and so the second node's label; a number past the last
      // index, or a heading that does not parse, gives an empty cell.
      if (number <= nodes.size()-1 && number != -1) val = nodes.get(number).getLabel()+"";
      else val = "";
    }
    else if (heading.startsWith("ID")) {
      int number = getNumber(heading);
      // Follows the same index rule as the Assess columns but reads the node's level id.
      if (number <= nodes.size()-1 && number != -1) val = nodes.get(number).getLevelId()+"";
      else val = "";      
    }
    else if (heading.endsWith(" Display")) {
      val = "";
    }
    else if (heading.endsWith(" Vendor ID")) {
      // The vendor name is the heading text before " Vendor ID"; an unknown vendor or a failed
      // load gives "XX.", followed by the root generic id.
      String vendor = heading.substring(0, heading.indexOf(" Vendor ID"));
      String abbrev = getAbbrev(vendor);
      val = abbrev +"."+nodes.get(nodes.size()-1).getGenericId();
    }
    else val = "";
    
    // Every value passes through encapsulate, so no cell adds an extra comma to the CSV row.
    return encapsulate(val);
  }
  
  /**
   * Joins each node's idData from first to last with " -> ".
   */
  public String idData() {
    StringBuilder sb = new StringBuilder();
    Iterator<TreeNode> i = getNodes().iterator();
    int k = 0;
    while (i.hasNext()) {
      if (k!=0) sb.append(" -> ");
      TreeNode tn = i.next();
    	sb.append(tn.idData());
    	++k;
    }	  
    return sb.toString();    
  }
  
  public boolean isApproved(String dateStr) {
    // getApprovedDateAsOf already checks each date against dateStr, so this is true exactly when
    // that method returns a non-null date.
    String approvedDate = getApprovedDateAsOf(dateStr);
    if (approvedDate != null && isEarlierThanOrEqual(approvedDate, dateStr)) return true;
    return false;
  }
  
  public boolean isRejected(String dateStr) {
    String rejectedDate = getRejectedDateAsOf(dateStr);
    if (rejectedDate != null && isEarlierThanOrEqual(rejectedDate, dateStr)) return true;
    return false;
  }
  
  public Iterator<TreeNode> iterator() {
    return nodes.iterator();
  }
  
  public void pushNode(TreeNode tn) {
    // Inserts at the front without the duplicate-id check that addNode applies.
    nodes.add(0,tn);
  }
  
  public void removeLast() {
    // Drops the last (root) node and throws on an empty branch.
    getNodes().remove(getNodes().size()-1);
  }
  
  /*
   * Adds each comma separated CR not already on this branch to the root node.
   */
  public void setCRList(String value) {
    if (value == null || value.length() == 0) return;
    // Splits only on commas, so any spaces around a CR stay in its token.
    StringTokenizer tokenizer = new StringTokenizer(value, ",");
    while (tokenizer.hasMoreTokens()) {
      String token = tokenizer.nextToken();
      Iterator i = iterator();
      boolean found = false;
      while (i.hasNext()) {
        TreeNode tn = (TreeNode)i.next();
        // A CR already held by any node is not added again; each new one goes onto the last node,
        // so a non-empty branch is required.
        if (tn.getCRList() != null && tn.hasCr(token)) {
          found = true;
          break;          
        }
      }
      if (!found) getRootNode().addCr(token);
    }
  }
  
  public void setReason(String reason) {
    this.reason = reason;
  }
  
  /**
   * Builds one cell per heading in the given order, each from getValue.
   */
  public List<String> toCsv(List<String> columnHeadings) {
    List<String> nodeList = new ArrayList<String>();
    
    for (int i = 0; i < columnHeadings.size(); i++) {
      nodeList.add(getValue(columnHeadings.get(i)));
    }
    return nodeList;    
  }
  
  @Override
  public String toString() {
    // Puts each node on its own line, indented more the further along it is: k grows by 3 and
    // indent(k) gives k-1 spaces, so indents are 0, 2, 5, 8 and so on.
    StringBuilder sb = new StringBuilder();
    Iterator<TreeNode> i = getNodes().iterator();
    int k = 0;
    while (i.hasNext()) {
      TreeNode tn = i.next();
    	sb.append("\n");
    	sb.append(indent(k));
      sb.append(tn);
    	k +=3;
    }	  
    return sb.toString();
  }
    
  /**
   * Joins the labels of all nodes except the last, each followed by a space, so the result ends
   * with a space; e.g. labels [A, B, C] give "A B ".
   */
  private String createAssessmentGenericName() {
    StringBuilder sb = new StringBuilder();
    for (int i=0; i < nodes.size()-1; i++) {
      sb.append(nodes.get(i).getLabel());
      sb.append(" ");
    }
    return sb.toString();
  }
  
  private String encapsulate(String val) {
    // Replaces every comma with a semicolon, e.g. "Whole shift, define shift:" becomes "Whole
    // shift; define shift:".
    if (val.contains(",")) {
      int loc = val.indexOf(",");
      while (loc != -1) {
        val = val.substring(0, loc)+";"+val.substring(loc+1);
        loc = val.indexOf(",");
      }
    }
    return val;
  }
  
  private String fmt(int levelId) {
    if (levelId<10)
      return "0"+levelId;
    else
      return levelId+"";
  }
  
  private String getAbbrev(String vendor) {
    // Only the first call on a Branch queries the archive. Vendors whose names start with the
    // prefix tested below are left out of the lookup. On an exception "XX" is returned, and if the
    // lists were not yet assigned the next call loads again.
    String val = "XX";
    if (vendorNames == null) {
      ArchiveConnection c=null;
      try {
        c = ArchiveConnection.getConnection("getAbbrev");
        List<Vendor> vendorsList = Vendor.getList(c, "");
        vendorNames = new ArrayList<String>();
        vendorAbbrevs = new ArrayList<String>();
        for (int i = 0; i < vendorsList.size(); i++) {
          Vendor aVendor = vendorsList.get(i);
          if (!aVendor.getName().startsWith("Veterans")) {
            vendorNames.add(aVendor.getName());
            vendorAbbrevs.add(aVendor.getAbbreviation());
          }
        }
      } catch (Exception e) {
    	e.printStackTrace();
        LOGGER.severe("Exception closing connection while getting vendor abbreviations "+e);
        return val;
      } finally {
    	// The connection is closed whether or not loading succeeded.
    	if (c != null) c.close("getAbbrev");
      }
    } 
    int i = vendorNames.indexOf(vendor);
    if (i != -1) {
      val = vendorAbbrevs.get(i);
    }
    return val;
  }
  
  private String indent(int count) {
    StringBuilder sb = new StringBuilder();
    // The decrement happens before the test, so this yields count-1 spaces for count >= 1 and none
    // for 0 or less.
    while (--count > 0) {
      sb.append(" ");
    }
    return sb.toString();
  }
    
  private boolean isEarlierThanOrEqual(String theDateStr, String dateStr) {
    // Returns true when theDateStr falls on or before dateStr. The literal "None" means no date
    // and gives false; a parse failure of either string is logged and also gives false.
    if (theDateStr.equals("None")) return false;
    
    // Holds whichever string is being parsed, so the log names the one that failed.
    String aDateStr = "";
    try {
      aDateStr = theDateStr;
      Date theDate = DataBaseReader.sdf.parse(aDateStr);
      aDateStr = dateStr;
      Date thisDate = DataBaseReader.sdf.parse(aDateStr);
      int val = theDate.compareTo(thisDate);
      if (val <= 0) return true;
      else return false;
    } catch (Exception ex) {
      ex.printStackTrace();
      LOGGER.severe("Error calculating isEarlierThanOrEqual using "+aDateStr);
      return false;
    }
  }
}
