/*
 * Plain stand-in for Aspose.Cells for Java (not served by any package registry): one worksheet.
 */
package com.aspose.cells;

import org.apache.poi.ss.usermodel.Sheet;

public class Worksheet {

    private final Workbook workbook;

    private final Sheet sheet;

    Worksheet(Workbook workbook, Sheet sheet) {
        this.workbook = workbook;
        this.sheet = sheet;
    }

    public Cells getCells() {
        return new Cells(sheet);
    }

    public String getName() {
        return sheet.getSheetName();
    }

    public Workbook getWorkbook() {
        return workbook;
    }
}
