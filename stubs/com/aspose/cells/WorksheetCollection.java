/*
 * Plain stand-in for Aspose.Cells for Java (not served by any package registry): the worksheets
 * of a workbook, in workbook order.
 */
package com.aspose.cells;

public class WorksheetCollection {

    private final Workbook workbook;

    WorksheetCollection(Workbook workbook) {
        this.workbook = workbook;
    }

    public int getCount() {
        return workbook.poiWorkbook.getNumberOfSheets();
    }

    public Worksheet get(int index) {
        return new Worksheet(workbook, workbook.poiWorkbook.getSheetAt(index));
    }

    /**
     * Answers the sheet of that name, or null when the workbook has none.
     */
    public Worksheet get(String name) {
        org.apache.poi.ss.usermodel.Sheet sheet = workbook.poiWorkbook.getSheet(name);
        return sheet == null ? null : new Worksheet(workbook, sheet);
    }
}
