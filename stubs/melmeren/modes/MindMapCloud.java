// Plain stand-in for the mind-map editor host: MindMapCloud, only named as a type by the Archive.
package melmeren.modes;

public class MindMapCloud {
}
