/*
 * Holds the nodes of one vendor that were current at a cutoff date, keyed by node id in sorted
 * order. add is the filter: each node is kept or dropped as it arrives, and a kept node is stamped
 * with the vendor name before it is stored.
 */
package melmeren.database.action.finders;

import melmeren.database.DataBaseNode;

import java.util.Iterator;
import java.util.TreeMap;

public class VendorMapHits extends TreeMap<String,DataBaseNode> {
	private static final long serialVersionUID = 1L;
	private Integer vendorId;
	private String cutoffDateStr;
	/**
	 * Selects which date is tested against the cutoff: the approved date when true, the created
	 * date otherwise.
	 */
	private boolean approvedOnly;
	private String vendorName;
	public VendorMapHits(Integer vendorId, String vendorName, String cutoffDateStr, boolean approvedOnly) {
		super();
		this.vendorId = vendorId;
		this.vendorName = vendorName;
		this.cutoffDateStr = cutoffDateStr;
		this.approvedOnly = approvedOnly;
	}
	public void add(DataBaseNode node) {
		String compareDate = node.getCreatedDateStr();
		if (approvedOnly) {
			compareDate = node.getApprovedDateStr();
		}
		try {
			// A node without the chosen date is dropped silently, without the elimination message.
			if (compareDate == null) return;
			// Dates compare as strings, which orders them correctly only while both use the same
			// fixed-width layout, such as "2013-11-01 10:22:30". A node is kept when its date is
			// at or before the cutoff, it was never modified or was modified after the cutoff, and
			// its status is not "D". For example, created "2013-11-01 10:21:30" with cutoff
			// "2013-11-01 10:22:30" passes the first test.
			if (   compareDate.compareTo(cutoffDateStr) <= 0 
				&& (node.getModifiedDate() == null 
				|| node.getModifiedDate().compareTo(cutoffDateStr) > 0)
				&& !node.getStatus().equals("D")){
				node.setVendorName(vendorName);
				// A kept node whose id is already present replaces the earlier one.
				put(node.getId(), node);
			} else {
				System.out.println("Eliminated due to cutoffDate =  " 
						+ cutoffDateStr + " - " + node);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public DataBaseNode get(String idStr) {
		return super.get(idStr);
	}
	public Integer getVendorId() {
		return vendorId;
	}
	public Iterator<DataBaseNode> iterator() {
		return super.values().iterator();
	}
	public int size() {
		return super.size();
	}
	public static void main(String[] args) {
		VendorMapHits hits = new VendorMapHits(1,"Acme","2013-11-01 10:22:30", true);
		hits.add(new DataBaseNode(27,45,"Test.mm",121,"3.5","Patient is crazy","IC.TE.0101","2013-11-01 10:21:30",null,"2013-11-01 10:21:30",1,"A"));
		hits.add(new DataBaseNode(27,45,"Test.mm",123,"3.7","The patient is homocidal","IC.TE.0101","2013-11-01 10:22:30",null,null,1,"A"));
		hits.add(new DataBaseNode(27,45,"Test.mm",123,"3.7","The patient is a sociopath","IC.TE.0101","2013-11-04 10:21:30",null,"2013-11-05 10:22:30",1,"A"));
		printResults("Latest Approved Hits",hits);
		hits = new VendorMapHits(1,"Acme","2013-11-01 10:22:30", false);
		hits.add(new DataBaseNode(27,45,"Test.mm",121,"3.5","Patient is crazy","IC.TE.0101","2013-11-01 10:21:30",null,"2013-11-01 10:21:30",1,"A"));
		hits.add(new DataBaseNode(27,45,"Test.mm",123,"3.7","The patient is homocidal","IC.TE.0101","2013-11-01 10:22:30",null,"",1,"A"));
		hits.add(new DataBaseNode(27,45,"Test.mm",123,"3.7","The patient is a sociopath","IC.TE.0101","2013-11-04 10:21:30",null,"2013-11-05 10:22:30",1,"A"));
		printResults("Latest Hits",hits);
		System.out.println("All Done!");
		System.exit(0);
	}
	public static void printResults(String title, VendorMapHits hits) {
		System.out.println("\n\t" + title);
		Iterator<DataBaseNode> it = hits.iterator();
		while (it.hasNext()) {
			System.out.println(it.next());
		}
	}
}
