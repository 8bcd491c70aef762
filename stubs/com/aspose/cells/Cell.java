/*
 * Plain stand-in for Aspose.Cells for Java (not served by any package registry): one cell, which
 * may be absent from the sheet (then it reads as "").
 */
package com.aspose.cells;

public class Cell {

    private final Cells cells;

    private final org.apache.poi.ss.usermodel.Cell cell;

    private final int column;

    Cell(Cells cells, org.apache.poi.ss.usermodel.Cell cell, int column) {
        this.cells = cells;
        this.cell = cell;
        this.column = column;
    }

    public int getColumn() {
        return column;
    }

    /**
     * The value as the sheet shows it (number formats applied, formulas evaluated).
     */
    public String getDisplayStringValue() {
        return cells.formatter.formatCellValue(cell, cells.evaluator);
    }
}
