/*
 * Holds one spreadsheet or CSV row as an ordered list of cell strings that are read and replaced
 * by column index. isEmpty counts a row as blank when every cell is empty after trimming, so a row
 * of spaces, or a row with no cells, is empty.
 */
package melmeren.database.action;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class XlsOrCsvLine {

    /**
     * getColumns returns this list itself, so changes made through it alter the row; setColumns
     * adopts the given list without copying it.
     */
    List<String> columns = new ArrayList<String>();

    public XlsOrCsvLine() {
    }

    public void add(String s) {
        columns.add(s);
    }

    public String get(int j) {
        return columns.get(j);
    }

    public List<String> getColumns() {
        return columns;
    }

    public boolean isEmpty() {
        boolean empty = true;
        String value;
        Iterator<String> it = getColumns().iterator();
        while (it.hasNext()) {
            value = it.next().trim();
            if (value.length() > 0) {
                empty = false;
                break;
            }
        }
        return empty;
    }

    /**
     * set only replaces an existing cell, so j must be below size(); use add to extend the row.
     */
    public void set(int j, String replace) {
        columns.set(j, replace);
    }

    public void setColumns(List<String> columns) {
        this.columns = columns;
    }

    public int size() {
        return columns.size();
    }

    @Override
    public String toString() {
        return "" + columns;
    }
}
