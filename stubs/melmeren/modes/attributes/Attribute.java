// Plain stand-in for the mind-map editor host: one name/value attribute of a node.
package melmeren.modes.attributes;

public class Attribute {
	private final String name;
	private final String value;

	public Attribute(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
