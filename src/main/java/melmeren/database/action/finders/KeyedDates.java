/*
 * Loads the date string of each map row for the current project into a hash map at construction,
 * keyed by map name, branch id and vendor id, and looks dates up by those same three values. The
 * boolean constructor argument goes unchanged to MapInfo.iterator along with the project id. When
 * two rows give the same key, the later row's date wins.
 */
package melmeren.database.action.finders;

import melmeren.database.DataBaseReader;
import melmeren.database.MapInfo;

import java.util.HashMap;
import java.util.Iterator;

public class KeyedDates extends HashMap<String, String> {
	public KeyedDates(boolean releasedOnly) throws Exception {
		super();
		init(releasedOnly);
	}
	public void add(String mapName, int vendorId, int branchId, String dateStr) {
		put(getKey(mapName, vendorId, branchId), dateStr);
	}
	public String getDate(String mapName, int vendorId, int branchId) {
		return get(getKey(mapName, vendorId, branchId));
	}
	/**
	 * Key order is map:branch:vendor, so ("a.mm", vendor 3, branch 7) gives "a.mm:7:3".
	 */
	private String getKey(String mapName, int vendorId, int branchId) {
		return new StringBuilder(String.valueOf(mapName)).append(":")
				.append(branchId).append(":").append(vendorId).toString();
	}
	private void init(boolean releasedOnly) throws Exception {
		Iterator<MapInfo> it = MapInfo.iterator(
				DataBaseReader.getProjectId(), releasedOnly);
		while (it.hasNext()) {
			MapInfo info = it.next();
			add(info.getMapName(), info.getVendorId(), info.getBranchId(),
					info.dateStr);
		}
	}
	public static void main(String[] args) {
		DataBaseReader.setProjectId(1);
		DataBaseReader.testing = true;
		try {
			KeyedDates kd = new KeyedDates(true);
			System.out.println("All Released Dates\n\t" + kd);
			
			kd = new KeyedDates(false);
			System.out.println("All Dates\n\t" + kd);			
			System.out.println("All Done!");
			System.exit(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
