/*
 * Plain stand-in for Aspose.Cells for Java (not served by any package registry): one row of a
 * worksheet; a row that does not exist in the sheet reads as empty.
 */
package com.aspose.cells;

public class Row {

    private final Cells cells;

    private final org.apache.poi.ss.usermodel.Row row;

    Row(Cells cells, org.apache.poi.ss.usermodel.Row row) {
        this.cells = cells;
        this.row = row;
    }

    public Cell get(int column) {
        return new Cell(cells, row == null ? null : row.getCell(column), column);
    }

    /** The last cell present in the row, or null when the row has none. */
    public Cell getLastCell() {
        if (row == null || row.getLastCellNum() < 1) {
            return null;
        }
        return get(row.getLastCellNum() - 1);
    }
}
