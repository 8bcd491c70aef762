/*
 * Plain stand-in for Aspose.Cells for Java (not served by any package registry): a workbook read
 * from an .xls or .xlsx stream by Apache POI.
 */
package com.aspose.cells;

import java.io.IOException;
import java.io.InputStream;

import org.apache.poi.ss.usermodel.WorkbookFactory;

public class Workbook {

    final org.apache.poi.ss.usermodel.Workbook poiWorkbook;

    private String fileName;

    private final WorksheetCollection worksheets;

    /**
     * Reads the whole workbook (.xls or .xlsx, found from the content) from the stream.
     */
    public Workbook(InputStream stream) throws IOException {
        poiWorkbook = WorkbookFactory.create(stream);
        worksheets = new WorksheetCollection(this);
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public WorksheetCollection getWorksheets() {
        return worksheets;
    }
}
