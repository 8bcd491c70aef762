/*
 * Builds a preop tree one level at a time instead of one row at a time. columnsToUse names eight
 * fixed columns, and the entry at index 0 stands for the root. For each level, every row's cell
 * looks leftward in theTreeNodes for the nearest node in the same row to use as parent. It then
 * reuses a child with the same label or adds a new one, and the table records which node each cell
 * maps to.
 */
package melmeren.database.action.reader;

import com.aspose.cells.Cells;

import melmeren.database.Tree;
import melmeren.database.TreeNode;
import melmeren.main.MelmeRenMain;

import java.util.List;
import java.util.logging.Logger;

/** Main business work is performed by createTree here */
public class PreopMapReader extends ExcelMapReader {

  /** Indices of the Excel columns that make up the levels of the tree */
  public static int[] columnsToUse;

  public PreopMapReader(MelmeRenMain aFrame) {
    // columnsToUse is static, so each constructor call rewrites it for every instance.
    super(aFrame);

    final String[] excelColumnsToUse = new String[]
    {"B","H","N","P","U","Y","AA","AF"};

    columnsToUse = convertToIntegers(excelColumnsToUse);
    for (int i = 0; i < columnsToUse.length; i++) {
      Logger.getLogger(this.getClass().getName()).info("Using column  " + excelColumnsToUse[i]);
    }
  }

  /**
   * B, H, N, P, U, Y, AA and AF become 1, 7, 13, 15, 20, 24, 26 and 31; a label not in
   * columnLabels stays 0.
   */
  private static int[] convertToIntegers(final String[] excelColumnsToUse) {
    int[] ii;
    ii = new int[excelColumnsToUse.length];
    for (int i = 0; i < excelColumnsToUse.length; i++) {
      for (int j = 0; j < columnLabels.length; j++ ) {
        if (columnLabels[j].equals(excelColumnsToUse[i])) {
          ii[i] = j;
          break;
        }
      }
    }
    return ii;
  }

  
  @Override
  protected Tree createTree(Cells cells, int maxCol, StringBuffer warnings) throws Exception {
    Tree theTree = new Tree();
    TreeNode rootNode =
      new TreeNode(cells.get(1, typeColumn).getDisplayStringValue(), -1, "XX.YY.000000");
    theTree.setRoot(rootNode);

    //Where we will store the tree nodes after they are entered.
    TreeNode[][] theTreeNodes = new TreeNode[cells.getMaxRow() + 1][columnsToUse.length];
    int diagNumTrees = 0;
    //Initialize the tree.
    for ( int currentRow = 0; currentRow <= cells.getMaxRow(); currentRow ++ )
      theTreeNodes[currentRow][0] = rootNode;

    //Now we build the trees, one level at a time.
    for (int i = 1; i < columnsToUse.length; i++) {
      int currentColumn = columnsToUse[i];
      TreeNode parentNode = null;

      for (int currentRow = 1; currentRow <= cells.getMaxRow(); currentRow ++) {
        String cellEntry = cells.get(currentRow, currentColumn).getDisplayStringValue().trim();

        TreeNode tn = null;

        // A blank or literal "NULL" cell leaves null at this level, and deeper levels skip past it
        // to find a parent.
        if ( !( cellEntry.equals( "" ) ) && ( !cellEntry.equals("NULL") ) ) {
          List<TreeNode> children = null;
          for (int j = (i - 1); j >= 0; j--) {
            parentNode = theTreeNodes[currentRow][j];
            if (parentNode != null) {
              children = parentNode.getChildren();
              break;
            }
          }

          // Labels are compared trimmed; if several children match, the last one is used.
          for (int k = 0; k < children.size(); k++) {
            if (children.get(k).getLabel().trim().equals(cellEntry)) {
              tn = children.get(k);
            }
          }

          if ( tn == null ) {
            // New nodes get level id 0, and diagNumTrees counts every node created here.
            tn = new TreeNode(cellEntry, 0, "XX.YY.000000");
            diagNumTrees++;
            parentNode.addChild(tn);
          }
        }
        theTreeNodes[currentRow][i] = tn;
      }
    }
    System.out.println("diagNumTrees is " + diagNumTrees);
    return theTree;
  }

}
