/*
 * Immutable holder pairing an id with an occurrence count and a map count, exposing only the two
 * counts.
 */
package melmeren.database.tools;

public class OccurrenceData {
	private int id;
	private int count;
	private int mapCount;
	
	public OccurrenceData(int id, int count, int mapCount) {
		super();
		this.id = id;
		this.count = count;
		this.mapCount = mapCount;
	}
	public int getCount() {
		return count;
	}
	public int getMapCount() {
		return mapCount;
	}
	
}
