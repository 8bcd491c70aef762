// Plain stand-in for the mind-map editor host: the registries of one map.
package melmeren.modes;

import melmeren.modes.attributes.AttributeRegistry;

public class MapRegistry {
	private final AttributeRegistry attributes = new AttributeRegistry();

	public AttributeRegistry getAttributes() {
		return attributes;
	}
}
