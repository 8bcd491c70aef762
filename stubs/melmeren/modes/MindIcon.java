// Plain stand-in for the mind-map editor host: a built-in icon of a node (<icon BUILTIN="name"/>).
package melmeren.modes;

public class MindIcon {
	private final String name;

	public MindIcon(String name) {
		this.name = name;
	}

	/** The icon's image file name, e.g. "button_ok.png". */
	public String getIconBaseFileName() {
		return name + ".png";
	}
}
