/*
 * Keeps the XML element the hook was loaded from and, on save, writes the adapter's own output and
 * then re-adds every child of that element, so the stored children outlive a load and save under
 * the given name.
 */
package melmeren.extensions;

import melmeren.main.XMLElement;

import java.util.Iterator;

public class PermanentNodeHookSubstituteUnknown extends
        PermanentNodeHookAdapter {

	private final String hookName;
	private XMLElement child;

	public PermanentNodeHookSubstituteUnknown(String name) {
		this.hookName = name;
	}

	public String getName() {
		return hookName;
	}

	public void loadFrom(XMLElement child) {
		this.child = child;
		super.loadFrom(child);
	}

    public void save(XMLElement xml) {
        super.save(xml);
        // save relies on loadFrom having run first, since child is set only there.
        for (Iterator iterator = child.getChildren().iterator(); iterator.hasNext();) {
            XMLElement childchild = (XMLElement) iterator.next();
            xml.addChild(childchild);
        }
    }

}
