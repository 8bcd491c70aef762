/*
 * Plain stand-in for the mind-map editor host: an XML element of a saved map, reduced to its
 * child elements.
 */
package melmeren.main;

import java.util.ArrayList;
import java.util.List;

public class XMLElement {

    private final List<XMLElement> children = new ArrayList<XMLElement>();

    public void addChild(XMLElement child) {
        children.add(child);
    }

    public List<XMLElement> getChildren() {
        return children;
    }
}
