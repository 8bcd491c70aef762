/*
 * Walks all nodes in oid order and records vendor ids in versionControl: a change of vendor
 * inserts a new versionControl row, while a new creation date under the same vendor updates the
 * vendorId of rows with that date. Nodes whose vendorId is 0 cause no writes, though they still
 * reset the remembered date and vendor. The read connection stays open for the whole scan, while
 * each write opens and closes its own connection. It runs with project id 1 and
 * DataBaseReader.testing set.
 */
package melmeren.database.tools;

import melmeren.database.ArchiveConnection;
import melmeren.database.DataBaseReader;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class VersonControlVendorUpdates {

	/**
	 * loop over all nodes in database and update versionControl with vendorId if found
	 * uses oid ordered node list so consecutive nodes share dates and vendorIds
	 */
	public static void main(String[] args) {
		DataBaseReader.setProjectId(1);
    	DataBaseReader.testing = true;
		ArchiveConnection c = null;
		ArchiveConnection updateConnection = null;
		List	<Integer> nodes = new ArrayList<Integer>();
		List	<Integer> maps = new ArrayList<Integer>();
		// Starting values that make the first row count as a change: -1 matches no vendor or map
		// read so far, and the empty string differs from any non-empty created value.
		String lastDate = "";
		int lastMapId = -1;
		int lastVendorId = -1;
		int total = 0;
		try {
			String sql = "SELECT created, mapId, vendorId, branchId FROM nodes ORDER BY oid";
			c = ArchiveConnection.getConnection("VersionControlVendorUpdates");
			PreparedStatement ps = c.prepareStatement(sql);
			ResultSet results = ps.executeQuery();
			while(results.next()) {
				total++;
				boolean differentDate = false;
				boolean differentVendorId = false;
				String created = results.getString(1);
				int mapId = results.getInt(2);
				int vendorId = results.getInt(3);
				int branchId = results.getInt(4);

				// find the last date only update versionControl when it changes
				if(lastDate.compareTo(created) != 0) {
					differentDate = true;
					lastDate = created;
				}
				if(lastVendorId != vendorId) {
					differentVendorId = true;
					lastVendorId = vendorId;
				}
				// remember each distinct mapId once
				if(lastMapId != mapId) {
					lastMapId = mapId;
					if(!maps.contains(mapId)) {
						maps.add(mapId);
					}
				}
				// Example with rows (d1,v5), (d1,v5), (d2,v5), (d2,v7): the first inserts a row
				// for vendor 5, the second writes nothing, the third sets rows dated d2 to vendor
				// 5, and the fourth inserts a row for vendor 7.
				if((differentDate || differentVendorId) && (vendorId != 0)) {
					if(differentVendorId) {
						// then insert a new versionControl entry
						String insertSql = "INSERT INTO versionControl ( mapId, branchId, changeDate, committer, vendorId, softwareVersion, comment ) VALUES (?,?,?,?,?,?,?);";
						updateConnection = ArchiveConnection.getConnection("insert");
						PreparedStatement ups = updateConnection.prepareStatement(insertSql);
						ups.setInt(1, mapId);
						ups.setInt(2, branchId);
						ups.setString(3, created);
						ups.setString(4, "tester");
						ups.setInt(5, vendorId);
						ups.setString(6, "Archiver Version 1_26a");
						ups.setString(7, "Updated vendor import ids");
						ups.executeUpdate();
						System.out.println(created+" versionControl inserted  " + vendorId + " for map " + mapId);
						updateConnection.close("insert");
					} else {
						//just update vendorId for the existing versionControl record 
						String updateSql = "UPDATE versionControl SET vendorId = ? WHERE changeDate = ?";
						updateConnection = ArchiveConnection.getConnection("update");
						PreparedStatement ups = updateConnection.prepareStatement(updateSql);
						ups.setInt(1, vendorId);
						ups.setString(2, created);
						ups.executeUpdate();
						System.out.println(created+" versionControl updated to " + vendorId + " for map " + mapId);
						updateConnection.close("update");
					}
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
			System.out.println("Arghhh....!");
		} finally {
			if (c != null) {
				c.close("VersionControlVendorUpdates");
			}
		}
		System.out.println("Total nodes processed = "+total); 
		System.out.println("All Done!");
		// Exit status is 0 even when the scan stopped on an exception.
		System.exit(0);
	}

}
