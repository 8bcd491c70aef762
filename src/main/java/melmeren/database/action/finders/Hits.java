/*
 * Groups found nodes in three levels: by map name here, sorted because this is a TreeMap, then per
 * vendor in MapHits, then the nodes in VendorMapHits. add creates missing levels on demand, giving
 * each the date KeyedDates holds for the node's map, vendor and branch. Finder adds every matching
 * row, calls harmonize once, may remove one vendor, then reads size and getHits.
 */
package melmeren.database.action.finders;

import melmeren.database.DataBaseNode;
import melmeren.database.Vendor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

public class Hits extends TreeMap<String , MapHits> {
	private KeyedDates dates;
	private boolean approvedOnly;
	public Hits(KeyedDates dates, boolean approvedOnly) {
		this.dates = dates;
		this.approvedOnly = approvedOnly;
	}
	public void add(DataBaseNode dbn) {
		MapHits mapHits = get(dbn.getMapName());
		if (mapHits == null) {
			// The map group takes the date of the first node seen for that map, since later nodes
			// reuse the existing group.
			mapHits = new MapHits(dbn.getMapName(), dates.getDate(dbn.getMapName(), dbn.getVendorId(), dbn.getBranchId()));
			add(mapHits);
	    }
		VendorMapHits vendorHits = mapHits.get(dbn.getVendorId());
		if (vendorHits == null) {
			String vendorName = Vendor.getVendorName(dbn.getVendorId());
			vendorHits = new VendorMapHits(dbn.getVendorId(), vendorName, dates.getDate(dbn.getMapName(), dbn.getVendorId(), dbn.getBranchId()), approvedOnly);
			mapHits.add(vendorHits);
	    }
		vendorHits.add(dbn);
	}
	
	public void add(MapHits mapHits) {
		put(mapHits.getMapName(), mapHits);
	}
	
	public MapHits get(String mapName) {
		return super.get(mapName);
	}
	
	public List<DataBaseNode> getHits() {
		List<DataBaseNode> list = new ArrayList<DataBaseNode>();
		Iterator<MapHits> it = iterator();
		while (it.hasNext()) {
			Iterator<VendorMapHits> jt = it.next().iterator();
			while (jt.hasNext()) {
				Iterator<DataBaseNode> kt = jt.next().iterator();
				while (kt.hasNext()) {
					list.add(kt.next());
				}
			}
		}
		return list;		
	}

	public void harmonize() {
		Iterator<MapHits> it = iterator();
		while (it.hasNext()) {
			it.next().harmonize();
		}
	}
	
	public Iterator<MapHits> iterator() {
		return values().iterator();
	}
	
	/**
	 * Returns null when the map name has no group. Otherwise it returns the result of removing
	 * that vendor's group.
	 */
	public VendorMapHits removeVendor(String mapName, int vendorId) {
		MapHits mapHits = get(mapName);
		if (mapHits == null) {
			return null;
		}
		return mapHits.remove(Integer.valueOf(vendorId));
	}
	
	/**
	 * Counts across every map group instead of counting map names, so it can differ from the
	 * number of keys in this TreeMap.
	 */
	@Override
	public int size() {
		int total = 0;
		Iterator<MapHits> it = iterator();
		while (it.hasNext()) {
			total += it.next().size();
		}
		return total;
	}
}
