/*
 * Holds one map's identity (name, map id, branch id, vendor id) plus the date, version and release
 * fields of a version-control row, and looks up the map's latest date through ConceptMap only when
 * it is first asked for. getVersionControlInfoForProject runs one joined query over versionControl
 * and maps and builds one MapInfo per row, in ascending changeDate order. iterator and main reach
 * that list. getMapDate caches the parsed date in mapDate, and getMapDateStr reads dateStr only
 * after calling it, because dateStr is set as a side effect of that lookup.
 */
package melmeren.database;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class MapInfo {

	private String mapName;
	private int vendorId;
	private int mapId;
	private int branchId;
	private Date mapDate;
	/**
	 * Each instance has its own formatter, which getMapDate uses to parse dateStr in the
	 * "yyyy-MM-dd HH:mm:ss" form.
	 */
	private SimpleDateFormat sdf;
	/**
	 * Raw date text, written either by getMapDate or directly by getVersionControlInfoForProject;
	 * it stays null until one of them runs.
	 */
	public String dateStr;
	private String sourceDateStr;
	private String version;
	private   String releaseId;

	/**
	 * Copy Constructor
	 * @param info a MapInfo object
	 */
	public MapInfo(MapInfo info) {
		// Copies only the name and the three ids; dateStr, version, releaseId and any cached date
		// start empty again.
		this( info.getMapName(), info.getMapId(), info.getBranchId(), info.getVendorId() );
	}
	public MapInfo( String mapName, int mapId, int branchId, int vendorId) {
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		this.mapName = mapName;
		this.mapId = mapId;
		this.vendorId = vendorId;
		this.branchId = branchId;
	}
	public boolean equals(MapInfo dbnMapInfo) {
		return equals(dbnMapInfo,true);
	} 
	/**
	 * Compares the ids and the epoch milliseconds from getMapDate, so both objects may query the
	 * database here; on a mismatch both are printed through toString.
	 */
	public boolean equals(MapInfo dbnMapInfo, boolean releasedOnly) {
		boolean val = dbnMapInfo.getMapId() == mapId && dbnMapInfo.getMapId() == mapId  
    			 && dbnMapInfo.getBranchId() == branchId 
    			 && dbnMapInfo.getVendorId() == vendorId 
    			 && dbnMapInfo.getMapDate(releasedOnly) == getMapDate(releasedOnly);
		if (! val )
			System.out.println("testing mapInfo '"+dbnMapInfo+"' failed against\n\t"+this);
		return val;
	} 
	

	/**
	 * @return the branchId
	 */
	public int getBranchId() {
		return branchId;
	}

	
	public long getMapDate() {
		return getMapDate(true);
	}
	
	/**
	 * Will return the latest time date of a map given it's mapId, branchId and vendorId.
	 * 
	 * @Note if no maps are found for a non-zero vendorId it automatically looks for vendor 0.
	 *  
	 * @param releasedOnly true if only interested in RELEASED versions to be returned
	 * @return 0L if none found, not -1 !
	 */
	public long getMapDate(boolean releasedOnly) {
		// Once mapDate is set, later calls return it without querying, whatever releasedOnly is; a
		// failed lookup leaves it null, so the next call queries again.
		if (mapDate == null) {
			ComboObject[] co = null;
			if ( releasedOnly )
				 co = ConceptMap.getReleasesForMap( mapId, branchId );
			else {
				co = ConceptMap.getDatesForMap( mapId, branchId, vendorId );
			}
			// If a nonzero vendor yields nothing, in either branch, the dates for vendor 0 are
			// used; for example vendorId 3 with no rows falls back to getDatesForMap(mapId,
			// branchId, 0).
			if ( (co == null || co.length == 0) && vendorId != 0 ) {
				co = ConceptMap.getDatesForMap( mapId, branchId, 0 );
			}
			if ( co == null || co.length == 0 )
				return 0L;
			// The last entry of the returned array is the one taken as the map's date.
			dateStr = co[co.length-1].getDateStr();
			try {
				mapDate = sdf.parse( dateStr );
			} catch (ParseException e) {
				e.printStackTrace();
				// A parse failure returns -1, leaves mapDate null and leaves dateStr holding the
				// unparsed text.
				return -1;
			}
		}
		return mapDate.getTime();
	}

	/**
	 * When no date is found, dateStr keeps whatever it held before, either null or the changeDate
	 * copied in by the query.
	 */
	public String getMapDateStr() {
		getMapDate();
		return dateStr;
	}
	public String getMapDateStr(boolean releasedOnly) {
		getMapDate(releasedOnly);
		return dateStr;
	}

	/**
	 * @return the mapId
	 */
	public int getMapId() {
		return mapId;
	}

	/**
	 * @return the mapName
	 */
	public String getMapName() {
		return mapName;
	}
	
	public int getVendorId() {
		return vendorId;
	}
	
	public void setVendorId(int id) {
		vendorId = id;
	}

	@Override
	public String toString() {
		// Fixed-width columns (name 30, ids 5, version and release 10, date 20) make printed rows
		// line up in printResults.
		return String.format("%30s | %5d | %5d | %5d | %10s | %10s | %20s ", mapName, mapId, vendorId,
				branchId, version, releaseId, dateStr );
	}
	
	/**
	 * Sets project 1 in testing mode, then prints the released-only rows and afterwards all rows.
	 * It ends with System.exit, even after an exception.
	 */
	public static void main(String[] args) {
		
		DataBaseReader.setProjectId(1);
		DataBaseReader.testing = true;
		try {
			List<MapInfo> info = null;
			System.out.println("Release Only map dates");
			info = getVersionControlInfoForProject(DataBaseReader.getProjectId(), true);
			printResults(info);
			System.out.println("All map dates");
			info = getVersionControlInfoForProject(DataBaseReader.getProjectId(), false);
			printResults(info);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("\tArghhh....");
		}
		System.out.println("All Done!");
		System.exit(0);
	}

	public static void printResults(List<MapInfo> info) {
		for (Iterator<MapInfo> it = info.iterator(); it.hasNext();) 
			System.out.println(it.next());
	}

	/**
	 * Keeps the text before the first '<', so "Roads<2>" becomes "Roads"; a null name throws
	 * NullPointerException from contains.
	 */
	public static String removeAngleBrackets(String mapName) {
		if ( mapName.contains("<") ) {
			mapName = mapName.substring(0,mapName.indexOf('<') );
		}
		return mapName;
	}
	
	public static Iterator<MapInfo> iterator(int projectId, boolean releaseOnly) throws Exception {
		return getVersionControlInfoForProject(projectId, releaseOnly).iterator();
	}
	
	  protected static List<MapInfo> getVersionControlInfoForProject( int projectId, boolean releaseOnly ) throws Exception {
		List<MapInfo> list = new ArrayList<MapInfo>();
		String whereClause = " WHERE maps.projectId = " + projectId;
		if ( releaseOnly ) { 
			// Released-only mode keeps just the rows that carry a releaseId.
			whereClause += " AND  releaseId IS NOT NULL ";
		}
		String sqlStr = "SELECT versionControl.mapId, branchId, changeDate, sourceDate, version, releaseId, vendorId, maps.mapName "
				+ "FROM versionControl JOIN maps ON versionControl.mapId = maps.mapId "
				+ whereClause +" ORDER BY changeDate ASC";
		ArchiveConnection c = ArchiveConnection.getConnection("getVersionControlInfoForProject");
		PreparedStatement ps = null;
		ResultSet results = null;
		try {
		ps = c.prepareStatement(sqlStr);
		results = ps.executeQuery();
		while ( results.next() ) {
			// JDBC columns are 1-based, and each k++ read must follow the SELECT column order
			// exactly.
			int k = 1;
			int mapId = results.getInt(k++);
			if ( mapId > 88 )
				System.out.println("Check this");
			int branchId = results.getInt(k++);
			String changeDate = results.getString(k++);
			String sourceDate = results.getString(k++);
			String version = results.getString(k++);
			String releaseId = results.getString(k++);
			int vendorId = results.getInt(k++);
			String mapName = results.getString(k++);
			MapInfo info = new MapInfo( mapName, mapId, branchId, vendorId);
			// Filling dateStr here does not set mapDate, so a later getMapDate still queries
			// ConceptMap and overwrites dateStr.
			info.dateStr = changeDate; info.sourceDateStr = sourceDate; 
			info.version = version; info.releaseId = releaseId;
			list.add(info);
		}
		} finally {
			// The nested finally closes the connection even if closing the result set or statement
			// throws.
			try {
				if ( results != null )
					results.close();
				if ( ps != null )
					ps.close();
			} finally {
				c.close("getVersionControlInfoForProject");
			}
		}
		return list;
	}


}
