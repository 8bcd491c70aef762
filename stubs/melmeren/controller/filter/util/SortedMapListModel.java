/*
 * Plain stand-in for the mind-map editor host: a list model that keeps its elements sorted and
 * free of duplicates. Elements must be mutually Comparable (as Strings are).
 */
package melmeren.controller.filter.util;

import java.util.ArrayList;
import java.util.TreeSet;

import javax.swing.AbstractListModel;

public class SortedMapListModel extends AbstractListModel implements SortedListModel {

    private static final long serialVersionUID = 1L;

    private final TreeSet<Object> model = new TreeSet<Object>();

    public int getSize() {
        return model.size();
    }

    public Object getElementAt(int index) {
        return new ArrayList<Object>(model).get(index);
    }

    public boolean contains(Object obj) {
        return model.contains(obj);
    }

    public void add(Object obj) {
        if (model.add(obj)) {
            fireContentsChanged(this, 0, getSize());
        }
    }

    public void remove(Object obj) {
        if (model.remove(obj)) {
            fireContentsChanged(this, 0, getSize());
        }
    }

    /**
     * Returns the sorted index of obj, or -1 when it is not in the list.
     */
    public int getIndexOf(Object obj) {
        return model.contains(obj) ? model.headSet(obj).size() : -1;
    }

    public void clear() {
        int oldSize = getSize();
        model.clear();
        if (oldSize > 0) {
            fireIntervalRemoved(this, 0, oldSize - 1);
        }
    }

    public void replace(Object replaced, Object replacer) {
        model.remove(replaced);
        model.add(replacer);
        fireContentsChanged(this, 0, getSize());
    }
}
