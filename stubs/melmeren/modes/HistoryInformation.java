// Plain stand-in for the mind-map editor host: HistoryInformation, only named as a type by the Archive.
package melmeren.modes;

public class HistoryInformation {
}
