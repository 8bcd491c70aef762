// Plain stand-in for the mind-map editor host: the map-wide attribute settings.
package melmeren.modes.attributes;

public class AttributeRegistry {
	/** How attributes are shown, e.g. "hide". The JTree of this stand-in never shows attributes. */
	private String attributeViewType = "hide";

	public void setAttributeViewType(String type) {
		this.attributeViewType = type;
	}
}
