/*
 * Keeps node attributes in two HashMaps. keys maps each name to its value, and attributes maps an
 * insert slot to a "name|value" string. Name lookups use keys. locateAttribute scans the slot map
 * for an entry that starts with the name and a bar. removeKeyedValue uses it to clear both maps
 * and returns the freed slot for reuse.
 */
package melmeren.database;

import melmeren.modes.MindMapNode;
import melmeren.modes.attributes.Attribute;
import melmeren.modes.attributes.NodeAttributeTableModel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class MockNodeAttributeTableModel extends NodeAttributeTableModel {
    private final Map attributes = new HashMap();

    private final Map keys = new HashMap();

    public MockNodeAttributeTableModel(MindMapNode node) {
        super(node);
    }

    public String getAttribute(String key) {
        return (String) this.keys.get(key);
    }

    public Vector getAttributes() {
        Vector v = new Vector();
        Iterator it = this.keys.keySet().iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            v.add(new Attribute(key, getAttribute(key)));
        }
        return v;
    }

    /**
     * Inserting at a slot already in use replaces that slot's entry while keys keeps both names. A
     * repeated name keeps only its latest value in keys.
     */
    public void insertRow(int index, String name, String value) {
        this.keys.put(name, value);
        this.attributes.put(index, name + "|" + value);
    }

    /**
     * Scan order is the HashMap's. For name id, the entry "id|99.1" matches but "idx|1" does not.
     */
    public Integer locateAttribute(String name) {
        Iterator it = this.attributes.keySet().iterator();
        while (it.hasNext()) {
            Integer key = (Integer) it.next();
            Object obj = this.attributes.get(key);
            if (obj.toString().startsWith(name + "|")) {
                return key;
            }
        }
        return null;
    }

    public Integer removeKeyedValue(String name) {
        this.keys.remove(name);
        Integer pos = locateAttribute(name);
        if (pos != null) {
            this.attributes.remove(pos);
        }
        return pos;
    }
}
