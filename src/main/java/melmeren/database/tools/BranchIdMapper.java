/*
 * Gives every concept map a "HEAD" branch: for each map returned by ConceptMap.getList, a HEAD
 * MapTag is persisted inside a DataBaseReader transaction, and its id becomes the branchId of that
 * map's nodes and versionControl rows. The new id is held in the static DataBaseReader.branchId,
 * which the later updates, log lines and the transaction-ending call all read, so maps are handled
 * strictly one after another. The first failure stops the JVM with exit status 1.
 */
package melmeren.database.tools;

import melmeren.database.ArchiveConnection;
import melmeren.database.ConceptMap;
import melmeren.database.DataBaseReader;
import melmeren.database.MapTag;
import melmeren.database.action.ArchiveMenuExtender;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;

public class BranchIdMapper {
	/**
	 * Shared reader whose beginTransaction and endTransaction calls bracket the updates for each
	 * map.
	 */
	DataBaseReader dbr = new DataBaseReader(null);

	/**
	 * Any failing map or exception exits the process, so when this returns the count equals the
	 * number of maps listed.
	 */
	public int doAllMaps() {
		int mapCount = 0;
		ArchiveConnection c = null;
		try {
			c = ArchiveConnection.getConnection("doAllMaps");
			// get list of all maps
			List<ConceptMap> maps = ConceptMap.getList(c);
			for (int i = 0; i < maps.size(); i++) {
				ConceptMap aMap = maps.get(i);
				if (!mapper(aMap.getMapName(), aMap.getMapId())) {
					System.out.println("mapper failed doing map: "+aMap.getMapName()+" with mapId = "+aMap.getMapId());
					System.exit(1);
				} else {
					mapCount++;
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
			System.exit(1);
		} finally {
			c.close("doAllMaps");
		}
		return mapCount;
	}

	public boolean mapper(String mapName, int mapId) {
		ArchiveConnection c = null;
		try {
			c = dbr.beginTransaction(null, mapName, DataBaseReader.enteredUserId);
			String currentTime = c.getCurrentTime();
			// create "HEAD" MapTag 
			MapTag tag = new MapTag(mapId, "HEAD");
			// persist yields the new tag's id; storing it in the static field lets the node
			// update, the versionControl update and the transaction comment all use the same
			// branch.
			DataBaseReader.branchId = tag.persist(c, currentTime);
			DataBaseReader.setProjectId(1);  //FIXME: NOT ALWAYS ARCHIVE PROJECT!!!!!
			// update nodes with mapId to have the HEAD branchId
			String sqlStr = "UPDATE nodes SET branchId = ? WHERE mapId = ?";
			PreparedStatement stmt = c.prepareStatement(sqlStr);
			int n = 1;
			stmt.setInt(n++, DataBaseReader.branchId);
			stmt.setInt(n++, mapId);
			System.out.println("HEAD for mapId = "+mapId+" is "+DataBaseReader.branchId);
			stmt.executeUpdate();
			// update versionControl with mapId to have the HEAD branchId
			int vendorId = 0;
			int viewId = 0;
			updateVersionControlBranchesForMapId(c, mapId, DataBaseReader.branchId);
			// The latest changeDate of the map's versionControl rows is handed to endTransaction;
			// a map with no such row throws here, so mapper returns false and doAllMaps exits.
			String checkedOutDateStr = getChangeDate(c, mapId);
			dbr.endTransaction(c, mapName, "Updated branchId to "+DataBaseReader.branchId, "", "", "", "Added map "+mapName, vendorId, checkedOutDateStr, viewId);
			System.out.println("Completed updating map["+mapId+"] "+mapName+" to branchId = "+ DataBaseReader.branchId);
		} catch(Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (c != null) {
				c.close("mapper");
			}
		}
		return true;
	}
	
	private String getChangeDate(ArchiveConnection c, int mapId) throws Exception {
		String sql = "SELECT changeDate FROM versionControl WHERE mapId = "+mapId+" ORDER BY changeDate DESC LIMIT 1";
		PreparedStatement ps = c.prepareStatement(sql);
		ResultSet rs = ps.executeQuery();
		if(rs.next()) {
			return rs.getString(1);
		}
		// Reached only when the map has no versionControl row at all.
		throw new Exception("Failed to get previous change date for mapId "+mapId);
	}
	
	private void updateVersionControlBranchesForMapId(ArchiveConnection c, int mapId, int branchId) throws Exception {
		// Moves every versionControl row of the map to the new branch and stamps the current
		// ArchiveMenuExtender.versionData as its software version.
		String sql = "UPDATE versionControl SET branchId = " + branchId + ", softwareVersion = \""+ArchiveMenuExtender.versionData+"\" WHERE mapId = " + mapId;
		System.out.println("Version Control updated mapId = " + mapId + " to branchId = " + branchId);
		PreparedStatement ps = c.prepareStatement(sql);
		ps.executeUpdate();
	}
	
	/**
	 * Prints how many maps were done; reaching exit status 0 means every map succeeded.
	 */
	public static void main(String[] args) {
		BranchIdMapper m = new BranchIdMapper();
		System.out.println("Finished doing: "+m.doAllMaps());
		System.exit(0);
	}
}
