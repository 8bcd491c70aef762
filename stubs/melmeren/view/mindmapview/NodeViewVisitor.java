// Plain stand-in for the mind-map editor host: visitor of node views, only named as a type by the Archive.
package melmeren.view.mindmapview;

public interface NodeViewVisitor {
}
