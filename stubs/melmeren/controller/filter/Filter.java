/*
 * Plain stand-in for the mind-map editor host: the filter a map can carry. The Archive only
 * passes it through (MajorMinorOrderedMap.getFilter/setFilter).
 */
package melmeren.controller.filter;

public interface Filter {
}
