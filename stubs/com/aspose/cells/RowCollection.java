/*
 * Plain stand-in for Aspose.Cells for Java (not served by any package registry): the rows of a
 * worksheet's cells.
 */
package com.aspose.cells;

public class RowCollection {

    private final Cells cells;

    RowCollection(Cells cells) {
        this.cells = cells;
    }

    public Row getRowByIndex(int index) {
        return cells.getRow(index);
    }
}
