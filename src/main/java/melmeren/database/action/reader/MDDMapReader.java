/*
 * Reads MDD map sheets, whose column layout is fixed by init rather than learned from headings.
 * createTree works out each row's depth from the length of its generic id instead of from which
 * assessment column is filled. It finds the label in the matching column, backing off to an
 * earlier column when that cell is blank. A stack of open nodes gives each node its parent, and a
 * branch key is recorded for duplicate checks each time a node is popped. Vendor nodes and change
 * requests are taken from every row.
 */
package melmeren.database.action.reader;

import com.aspose.cells.Cells;
import com.aspose.cells.Row;

import melmeren.database.Tree;
import melmeren.database.TreeNode;
import melmeren.main.MelmeRenMain;

import java.util.Stack;
import java.util.logging.Logger;

/**
 * 
 * This class handles MDD map XLSX files
 *
 */
public class MDDMapReader extends AnesthesiaMapReader {

  public MDDMapReader(MelmeRenMain aFrame) {
    // init runs after the parent constructor, so these fixed column settings are in place before
    // any file is read.
    super(aFrame);
    init();
  }
  
  public MDDMapReader(MelmeRenMain aFrame, String workSheetName){
    this(aFrame);
    sheetName = workSheetName;
  }
  
   @Override
  protected Tree createTree(Cells cells, int maxCol, StringBuffer warnings) throws Exception {
    
    String genericStr;
    Stack<TreeNode> activeNodes = new Stack<TreeNode>();
    String typeColumnString;
    
    // Row 1 sets the type; later rows may repeat it or leave it blank.
    String rootNodeType = cells.get(1,typeColumn).getDisplayStringValue();

    // The root gets the fixed generic id set in init, not one read from the sheet.
    TreeNode rootNode = new TreeNode(rootNodeType, -1, rootNodeGenericId);
    nodes.add(rootNode);

    Tree theTree = new Tree();
    theTree.setRoot(rootNode);
    activeNodes.push(rootNode);
    TreeNode tn = null;



    for(int i=1; i<=cells.getMaxRow(); i++){
      // Rows end at the first blank generic id.
      genericStr = getGenericIdFromCell(cells,i);
      if (genericStr.length() == 0) break;

      typeColumnString = cells.get( i, typeColumn).getDisplayStringValue().trim();

      if ( ! ( typeColumnString.equals( rootNodeType ) || typeColumnString.equals( "" ) ) )
      throw new Exception("Row " + (i + 1) + " has type of "
          + cells.get(i, typeColumn).getDisplayStringValue()
          + " which differs from the original " + rootNodeType);
      
      Row xlsLine = getRow(i);

      tn = null;
      // Each level adds two characters to the generic id, so a length of 9 gives level 2 and a
      // length of 11 gives level 3.
      int leafNodeIndex = (genericStr.length()-5)/2;
      int mm=0;
      // Beyond lastNormalColumn, the label may sit in any of three adjacent columns starting at 2k
      // + 2; mm records the offset of the first non-blank one. For k = 11 these are columns 24, 25
      // and 26.
      if(leafNodeIndex>lastNormalColumn){
        boolean hadData=false;
        for(int m=0; m<3; m++){  
          String label = cells.get( i, 2 * leafNodeIndex + m + 2 ).getDisplayStringValue().trim();
          if(label.length() > 0){
            mm=m;
            hadData=true;
            break;
          }
        }
        if(!hadData){
          System.out.println("All blanks found in R,S,T unexpectedly in row " + (i+1));
          mm=0;
          // The base search reads column 2k + mm + 1, so mm + 1 searches the label columns read below.
          leafNodeIndex =  findPreviousNonBlankColumn(cells, i, leafNodeIndex, mm + 1);
        }
      }
      // With k = 3 and mm = 0 this is column 8, which is "I" in assessColumnLabels.
      int colNum = 2 * leafNodeIndex + mm + 2;
      String label = null;
      try{
        label = cells.get( i, colNum).getDisplayStringValue().trim();
      } catch (Exception e){
        throw new Exception(e + " ColumnNumber = " + colNum);
      }
      

      // A blank label falls back to the nearest earlier non-blank column, and the node's depth
      // changes with it.
      if(label.length()==0){
        System.out.println("Blank value found at row " + (i+1) + " and column " + this.assessColumnLabels[leafNodeIndex]);
        leafNodeIndex =  findPreviousNonBlankColumn(cells, i, leafNodeIndex, mm + 1);
        colNum = 2 * leafNodeIndex + mm + 2;
        label = null;
        try{
          label = cells.get( i, colNum).getDisplayStringValue().trim();
        } catch (Exception e){
          throw new Exception(e + " ColumnNumber = " + colNum);
        }
      }

      // the last two characters of the generic id are the level id
      int idLength = genericStr.length();
      // A non-numeric pair throws NumberFormatException.
      int levelId = Integer.parseInt(genericStr.substring( idLength - 2));

      tn = new TreeNode( label, levelId, genericStr );
      nodes.add(tn);
      
      // Pops until the stack holds leafNodeIndex + mm + 1 entries, which leaves the parent on top.
      // Each branch is recorded just before its deepest node is popped, and duplicates are logged
      // with row indexes that are not shifted by 1.
      while( activeNodes.size() > ( leafNodeIndex + mm + 1) ){
        String branch = createBranch(activeNodes);

        if (getBranches().containsKey(branch)) {
          setDuplicatesFound(true);
          String row = branch.replace('\b', '|');
          Logger.getLogger(this.getClass().getName()).warning(
              "Row " + (getBranches().get(branch))
                  + " is duplicated in row " + (i)
                  + ", row is: " + row);
        } else
          getBranches().put(branch, i);
        activeNodes.pop();
      }

      activeNodes.peek().addChild(tn);
      activeNodes.peek().setChildrenLoaded(true);
      tn.setParent(activeNodes.peek());
      tn.setFolded(true);
      activeNodes.push(tn);

      // Unlike the base reader, vendor nodes are built for every row. The first vendor's id
      // column, AB + 1, is AC, the same column as genericIdColumn.
      for (int k = 0; k < vendorColumns.size(); k++) {
        String str = xlsLine
            .get(vendorColumns.get(k).intValue())
            .getDisplayStringValue().trim();
        if (str.length() > 0) {
          if (!label.equals(str)) {
            // the vendor's generic id is in the column right of its label
            TreeNode vn = new TreeNode(str, tn
                .getLevelId(),
                removeEmbeddedSpaces(xlsLine.get(vendorColumns.get(k).intValue() + 1)
                    .getDisplayStringValue().trim()));
            vn.setVendorId(getVendorId(k));
            vendorNodes.add(vn);
            if (!usedVendorNames.contains(vendorNames
                .get(k)))
              usedVendorNames.add(vendorNames.get(k));
          }
        }
      }

      for (int j = 0; j < rfcColumns.size(); j++) {
        String rfcValue = xlsLine.get(rfcColumns.get(j).intValue())
            .getDisplayStringValue().trim();
        if (rfcValue.equals(""))
          continue;
        // Change requests go to this row's own node, not to whatever is on top of the stack.
        tn.addCr(rfcColumnHeadings.get(j) + ":" + rfcValue);
      }
    } // end of for corresponding to i (line number) loop

    return theTree;
  }

  @Override
  protected String getGenericIdFromCell(Cells cells, int i) {
    String gId = removeEmbeddedSpaces(cells.get(i, genericIdColumn).getDisplayStringValue().trim());
    // Removes all spaces, then drops three characters from each end, so a value shorter than six
    // characters throws, except a blank cell, which gives an empty id.
    if (gId.length() == 0) return "";
    // Example: "abc 12345 xyz" becomes "abc12345xyz", then "12345".
    return gId.substring( 3, gId.length() - 3 );
  }

  @Override
  protected void init() {
    // Fixes the layout: type in column A, vendor labels in AB, AD and AF with ids 1, 2 and 4 and
    // three names in the same order, and generic id in AC. The level labels are every second
    // column from C to W, matching 2k + 2 in createTree.
    typeColumn = 0;
    setDuplicatesFound(false);
    getBranches().clear();
    vendorColumns.clear();
    vendorColumns.add(Integer.valueOf(getColumnNumber("AB")));
    vendorColumns.add(Integer.valueOf(getColumnNumber("AD")));
    vendorColumns.add(Integer.valueOf(getColumnNumber("AF")));
    vendorIds.clear();
    vendorIds.add(Integer.valueOf(1));
    vendorIds.add(Integer.valueOf(2));
    vendorIds.add(Integer.valueOf(4));
    vendorNames.clear();
    vendorNames.add("Picis");
    vendorNames.add("Philips");
    vendorNames.add("Draeger");
    usedVendorNames.clear();
    assessColumnLabels = new String[]
      {"C","E","G","I","K","M","O","Q","S","U","W"};
    lastNormalColumn = 10;
    genericIdColumn = getColumnNumber("AC");
    rootNodeGenericId="MD.";
  
  }
  
}
