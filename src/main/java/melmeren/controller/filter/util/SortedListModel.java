package melmeren.controller.filter.util;

import javax.swing.ListModel;

/**
 * This interface defines a list model that always remains sorted.
*/
public interface SortedListModel extends ListModel
{
    /**
     * Returns true if Object obj is within the list.
     * @param obj Object
     * @return boolean
     */
    public abstract boolean contains(Object obj);

    /**
     * Add obj to the list.
     * @param obj Object
     */
    public abstract void add(Object obj);

    /**
     * Remove obj from the list.
     * @param obj Object
     */
    public abstract void remove(Object obj);

    /**
     * Return the sorted index of obj.
     * @param obj Object
     * @return int
     */
    public abstract int getIndexOf(Object obj);

    /**
     * Clear the list.
     */
    public abstract void clear();

    /**
     * Replace replaced with replacer.
     * @param replaced Object
     * @param replacer Object
     */
    public abstract void replace(Object replaced, Object replacer);
}
