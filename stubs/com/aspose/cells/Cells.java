/*
 * Plain stand-in for Aspose.Cells for Java (not served by any package registry): the cells of a
 * worksheet. Indexes are zero-based; a cell that does not exist reads as an empty cell.
 */
package com.aspose.cells;

import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Sheet;

public class Cells {

    private final Sheet sheet;

    final DataFormatter formatter = new DataFormatter();

    final FormulaEvaluator evaluator;

    private int count;

    private int maxRow = -1;

    private int maxColumn = -1;

    private int maxDataRow = -1;

    private int maxDataColumn = -1;

    Cells(Sheet sheet) {
        this.sheet = sheet;
        evaluator = sheet.getWorkbook().getCreationHelper().createFormulaEvaluator();
        for (org.apache.poi.ss.usermodel.Row row : sheet) {
            for (org.apache.poi.ss.usermodel.Cell cell : row) {
                count++;
                maxRow = Math.max(maxRow, cell.getRowIndex());
                maxColumn = Math.max(maxColumn, cell.getColumnIndex());
                if (cell.getCellType() != CellType.BLANK) {
                    maxDataRow = Math.max(maxDataRow, cell.getRowIndex());
                    maxDataColumn = Math.max(maxDataColumn, cell.getColumnIndex());
                }
            }
        }
    }

    public Cell get(int row, int column) {
        return getRow(row).get(column);
    }

    public Row getRow(int row) {
        return new Row(this, sheet.getRow(row));
    }

    public RowCollection getRows() {
        return new RowCollection(this);
    }

    /** Number of cells present in the sheet. */
    public int getCount() {
        return count;
    }

    /** Index of the last row holding a cell, or -1 when there is none. */
    public int getMaxRow() {
        return maxRow;
    }

    /** Index of the last column holding a cell, or -1 when there is none. */
    public int getMaxColumn() {
        return maxColumn;
    }

    /** Index of the last row holding a non-blank cell, or -1 when there is none. */
    public int getMaxDataRow() {
        return maxDataRow;
    }

    /** Index of the last column holding a non-blank cell, or -1 when there is none. */
    public int getMaxDataColumn() {
        return maxDataColumn;
    }
}
