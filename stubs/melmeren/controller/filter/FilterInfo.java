/*
 * Plain stand-in for the mind-map editor host: a node's filter state. The Archive only names it
 * (TreeGroupNode.getFilterInfo).
 */
package melmeren.controller.filter;

public class FilterInfo {
}
