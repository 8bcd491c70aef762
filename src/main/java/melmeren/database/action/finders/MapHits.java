/*
 * Groups the per-vendor hit sets of one map, keyed and iterated in ascending vendor id. harmonize
 * treats vendor 0 as a shared base and spreads copies of its nodes into each other vendor's set.
 * size reports the total node count across all vendors rather than the number of vendors.
 */
package melmeren.database.action.finders;

import melmeren.database.DataBaseNode;

import java.util.Iterator;
import java.util.TreeMap;

public class MapHits extends TreeMap<Integer, VendorMapHits> {
	private String mapName;
	private String cutoffDateStr;
	public MapHits(String mapName, String cutoffDateStr) {
		super();
		this.mapName = mapName;
		this.cutoffDateStr = cutoffDateStr;
	}
	/**
	 * A second set with the same vendor id replaces the first.
	 */
	public void add(VendorMapHits hits) {
		put(hits.getVendorId(), hits);
	}
	public String getMapName() {
		return mapName;
	}
	public VendorMapHits getVendorHits(int vendorId) {
		return get(vendorId);
	}
	// copy the hits of vendor 0 into the hits of every other vendor,
	// unless that vendor already has its own record with the same id
	public void harmonize() {
		VendorMapHits VAMapHits = getVendorHits(0);
		// Nothing happens when vendor 0 is absent or empty; the loop skips vendor 0's own set so
		// it is not merged into itself.
		if (VAMapHits != null && VAMapHits.size() > 0) {
			Iterator<VendorMapHits> it = iterator();
			while (it.hasNext()) {
				VendorMapHits hits = it.next();
				if (hits.getVendorId() != 0) {
					copyVAhitsIntoVendorHits(VAMapHits, hits);
				}
			}			
		}
	}
	public Iterator<VendorMapHits> iterator() {
		return super.values().iterator();
	}
	public int size() {
		// Sums node counts, so vendors with 3 and 2 nodes give 5, not 2.
		int total = 0;
		Iterator<VendorMapHits> it = iterator();
		while (it.hasNext()) {
			total += it.next().size();
		}
		return total;
	}
	private void copyVAhitsIntoVendorHits(VendorMapHits vAMapHits,
			VendorMapHits hits) {
		Iterator<DataBaseNode> vaNodeIt = vAMapHits.iterator();
		while (vaNodeIt.hasNext()) {
			// The node is cloned before its vendor id changes, so vendor 0's own node keeps its
			// vendor id. The copy is keyed by getId and added only if that key is free, and add
			// still applies the target set's cutoff filter.
			DataBaseNode vaNode = vaNodeIt.next().clone();
			vaNode.vendorId = hits.getVendorId();
			if (hits.get(vaNode.getId()) == null) {
				hits.add(vaNode);
			}
		}
	}
	/**
	 * Demo: fills vendors 1 and 2 with three nodes each and prints what each set kept, in vendor
	 * id order.
	 */
	public static void main(String[] args) {
		VendorMapHits hits = new VendorMapHits(1,"Acme","2013-11-01 10:22:30", true);
		String[] cids = new String[1];
		cids[0] = "2013-11-01 10:22:30";
		String[] keys = new String[0];
		String[] values = new String[0];
		hits.add(new DataBaseNode(27,45,"Test.mm",121,"3.5","Patient is crazy","IC.TE.0101","2013-11-01 10:22:30",null,"2013-11-01 10:21:30",1,"A"));
		hits.add(new DataBaseNode(27,45,"Test.mm",123,"3.7","The patient is homocidal","IC.TE.0101","2013-11-01 10:22:30",null,"2013-11-01 10:22:30",1,"A"));
		hits.add(new DataBaseNode(27,45,"Test.mm",123,"3.7","The patient is a sociopath","IC.TE.0101","2013-11-01 10:22:30",null,"2013-11-05 10:22:30",1,"A"));
		MapHits mapHits = new MapHits("Test.mm","2013-11-01 10:22:30");
		mapHits.add(hits);
		hits = new VendorMapHits(2,"Acme","2013-11-01 10:22:30", true);
		hits.add(new DataBaseNode(27,45,"Test.mm",121,"3.5","Patient is CRAZY","IC.TE.0101","2013-11-01 10:21:30",null,"2013-11-01 10:21:30",2,"A"));
		hits.add(new DataBaseNode(27,45,"Test.mm",123,"3.7","The patient is HOMOCIDAL","IC.TE.0101","2013-11-01 10:21:30",null,"2013-11-01 10:22:30",2,"A"));
		hits.add(new DataBaseNode(27,45,"Test.mm",123,"3.7","The patient is a SOCIOPATH","IC.TE.0101","2013-11-01 10:21:30",null,"2013-11-05 10:22:30",2,"A"));
		mapHits.add(hits);
		Iterator<VendorMapHits> it = mapHits.iterator();
		while (it.hasNext()){
			VendorMapHits mnh = it.next();
			System.out.println("Vendor " + mnh.getVendorId());
			Iterator<DataBaseNode> jt = mnh.iterator();
			while (jt.hasNext()) {
				System.out.println("\t" + jt.next());
			}
		}
		System.out.println("All Done!");
		System.exit(0);
	}
}
