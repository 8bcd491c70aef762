/*
 * Reads and writes rows of the maps table and answers history queries against the versionControl
 * table, all through static helpers. Most queries come in two forms: one runs the SQL on an open
 * ArchiveConnection, and a wrapper opens a named connection, calls it and closes it in a finally
 * block. Node ids are built from two static maps keyed by map name. nextMajorId is loaded lazily
 * from the maps table, and each load bumps the stored counter. nextMinorId is an in-memory counter
 * that starts at "1" and grows with each id handed out. getTheNextMajorForMap must fill an entry
 * before the minor value for that map is read, and reset empties both maps. Each instance holds
 * one maps row, built from a ResultSet whose columns follow a fixed order, and can be inserted
 * again with persist.
 */
package melmeren.database;

import melmeren.controller.MapModuleManager;
import melmeren.modes.mindmapmode.MindMapController;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Time;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

/**
 * Overrides getTableName, getColumnWidth and persist from Base. Cloneable lets clone delegate to
 * the superclass.
 */
public class ConceptMap extends Base implements Cloneable {

	/**
	 * Cache from map name to the next major id, stored as a String. It is public and static, so
	 * every caller in the JVM shares it. A null value makes getTheNextMajorForMap rebuild both
	 * caches from the database.
	 */
	public static Map /* String (mapname) */nextMajorId = new TreeMap();
	/**
	 * Cache from map name to the next minor number, stored as a String. initMapIds sets an entry
	 * to "1" and getNextNodeIdForMap increments it. Readers parse it with Integer.parseInt("" +
	 * value), so a missing entry becomes the text "null" and throws NumberFormatException.
	 */
	public static Map /* Int (nextid) */nextMinorId = new TreeMap();
	public final static String TABLE_NAME = "maps";
	private static Logger LOGGER = Logger.getLogger(ConceptMap.class.getName());

	/**
	 * Joins a name and a tag as name[tag]; for example "Core" and "v2" give "Core[v2]".
	 */
	private String format(String mapName, String branchTag2) {
		return String.format("%s[%s]", mapName, branchTag2);

	}

	/**
	 * Closes map modules one at a time until the manager's vector is empty. When no module is
	 * current, it advances to the next one instead of closing. A close that returns false ends the
	 * loop and leaves the remaining modules open.
	 */
	public static void closeAllOpenMaps(MindMapController con) {
		MapModuleManager mgr = con.getFrame().getController()
				.getMapModuleManager();
		while (mgr.getMapModuleVector().size() > 0) {
			if (mgr.getMapModule() != null) {
				boolean ok = mgr.close(false);
				if (!ok) {
					// this is true when we cancel from file close.
					break;
				}
			} else
				mgr.nextMapModule();
		}

	}

	/**
	 * The value comes from PreparedStatement.execute, which is true only when the statement
	 * produces a ResultSet. For a DELETE it is therefore false whether or not a row was removed.
	 * Exceptions are printed and also give false.
	 */
	public static boolean delete(ArchiveConnection connection2,
			int addedMapId) {
		boolean val = false;
		try {
			String sql = "DELETE FROM maps WHERE mapId = " + addedMapId;
			PreparedStatement ps = connection2
					.prepareStatement(sql);

			val = ps.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return val;
	}

	/**
	 * Reads the stored nextMajorId for the map in the project, writes back that value plus one,
	 * and returns the value it read. Successive calls therefore yield 7, 8, 9 and so on. When no
	 * row matches, it inserts a new maps row under a fresh mapId and returns 1 without writing
	 * nextMajorId. On an exception it logs and returns whatever retVal held at that point.
	 */
	public static int fetchNextMajorId(ArchiveConnection conn,
			String mapName, int projectId) {
		int retVal = -1;

		try {
			String sqlStatement = "SELECT nextMajorId FROM maps where mapName = ? and projectId = ?";
			PreparedStatement pps = conn
					.prepareStatement(sqlStatement);
			pps.setString(1, mapName);
			pps.setInt(2, projectId);
			ResultSet rsl = pps.executeQuery();
			// If several rows match, the last one read wins. A NULL column reads as 0, so -1
			// survives only when no row matched.
			while (rsl.next()) {
				retVal = rsl.getInt(1);
			}
			if (retVal == -1) {
				// NEED TO FORCE THIS TO GET ADDED TO THE DATABASE
				LOGGER.info("WARNING, " + mapName
						+ " is not in maps table, adding map " + mapName);
				// The new row takes its id from the shared nextMapId counter, so it cannot reuse
				// an id another map already holds through that counter.
				int mapId = fetchNextMapId(conn);

				// Only mapId, mapName and projectId are written. All other columns take the
				// table's defaults.
				String sql = "insert into maps (mapId, mapName, projectId) "
						+ "values (?, ?, ?)";
				PreparedStatement stmt = conn
						.prepareStatement(sql);
				stmt.setInt(1, mapId);
				stmt.setString(2, mapName);
				stmt.setInt(3, projectId);
				stmt.executeUpdate();
				retVal = 1;
				return retVal;
			}

			String sql = "update maps set nextMajorId = ? where mapName = ? and projectId = ?";
			PreparedStatement stmt = conn
					.prepareStatement(sql);
			// Example: a stored value of 7 is written back as 8, and the method returns 7.
			stmt.setInt(1, retVal + 1);
			stmt.setString(2, mapName);
			stmt.setInt(3, projectId);
			stmt.executeUpdate();

		} catch (Exception ex) {
			LOGGER.severe("{fetchNextMajorId} - exception " + ex);
		}

		return retVal;
	}

	/**
	 * Obtains a map id from the counter named "nextMapId" through DataBaseReader.fetchAndIncrement
	 * on the given connection.
	 */
	public static int fetchNextMapId(ArchiveConnection conn) {
		return DataBaseReader.fetchAndIncrement(conn, "nextMapId");

	}

	/**
	 * Discards the major-id cache, then reloads it through getTheNextMajorForMap. That reload
	 * fetches a new major id from the database and sets the map's minor counter to "1". If
	 * majorSeq equals the fetched id and minorSeq is at least the cached minor value, the cache is
	 * discarded again. The next lookup then fetches yet another id. Example: the fetch returns 12,
	 * majorSeq is 12 and minorSeq is 3; since 3 >= 1, the cache is nulled.
	 */
	public static void forceNewNumbers(ArchiveConnection con, String mapName,
			int majorSeq, int minorSeq, int projectId) {
		nextMajorId = null;
		int nextId = ConceptMap.getTheNextMajorForMap(con, mapName, projectId);
		if ((nextId == majorSeq)
				&& (minorSeq >= Integer.parseInt("" + nextMinorId.get(mapName)))) {
			nextMajorId = null;
		}

	}

	/**
	 * Returns the oldest versionControl entry for the map and branch, or null when there is none
	 * or the query fails. The mapId is looked up in the current project from
	 * DataBaseReader.getProjectId, so a map outside that project gives -1 and no rows. The
	 * ComboObject carries a "date time" string, the comment and the unapproved count.
	 */
	public static ComboObject getBaseLineDateForMap(ArchiveConnection conn,
			String mapName, int branchId) {
		int mapId = ConceptMap.getMapId(conn, mapName, DataBaseReader
				.getProjectId());
		ComboObject result = null;
		try {
			// The ascending sort with LIMIT 1 picks the first change. time(changeDate) supplies
			// the time of day, because the value from getDate carries only the date part.
			String sql = "SELECT changeDate, time(changeDate),  comment, unapprovedCount FROM versionControl "
					+ "WHERE mapId = "
					+ mapId
					+ " AND branchId = "
					+ branchId
					+ " ORDER BY changeDate LIMIT 1";
			ResultSet rsl = DataBaseReader.executeSql(conn, sql);

			while (rsl.next()) {
				java.sql.Date date = rsl.getDate(1);
				java.sql.Time time = rsl.getTime(2);
				String comment = rsl.getString(3);
				int count = rsl.getInt(4);
				// Date.toString gives yyyy-mm-dd and Time.toString gives hh:mm:ss, so dateStr
				// joins them with one space. A NULL changeDate would throw here, and the catch
				// would log it.
				String dateStr = date.toString() + " " + time.toString();
				result = new ComboObject(dateStr, comment);
				result.setUnapprovedCount(count);

			}
		} catch (Exception ex) {
			LOGGER.severe("{getBaseLineDateForMap} - exception " + ex);
		}
		if (result == null) {
			LOGGER
					.severe("{getBaseLineDateForMap} - result was null for "
							+ mapName);
		}
		return result;

	}

	/**
	 * Wrapper with its own connection. It returns null when there is no entry or opening the
	 * connection fails.
	 */
	public static ComboObject getBaseLineDateForMap(String mapName, int branchId) {
		ArchiveConnection conn = null;
		ComboObject result = null;
		try {
			conn = ArchiveConnection
					.getConnection("getBaseLineDateForMap");
			result = getBaseLineDateForMap(conn, mapName, branchId);

		} catch (Exception ex) {
			LOGGER.severe("{getBaseLineDateForMap} - exception " + ex);
		} finally {
			conn.close("getBaseLineDateForMap");
		}

		return result;

	}

	/**
	 * Returns the latest entry for the map, branch and vendor, with mapId set on it. When that
	 * vendor has none, it retries with vendor 0. If the name has no mapId in the current project,
	 * a dialog reports it and the queries still run with -1.
	 */
	public static ComboObject getCurrentDateForMap(ArchiveConnection conn,
			String mapName, int branchId, int vendorId) {

		int mapId = ConceptMap.getMapId(conn, mapName, DataBaseReader
				.getProjectId());
		if (mapId == -1) {
			JOptionPane.showMessageDialog(null, "No mapId for mapName: '"
					+ mapName + "' in project: '" + DataBaseReader.getProjectId() + "'");


		}
		ComboObject result = null;

		// result is null when passed in. The helper returns it unchanged when the query finds no
		// row, so null here means that vendor has no entries.
		result = getCurrentDateForMapAsFunctionOfVendorId(conn,
				branchId, vendorId, mapId, result);
		// now try vendor 0
		if ((result == null) && (vendorId != 0)) {
			result = getCurrentDateForMapAsFunctionOfVendorId(conn,
					branchId, 0, mapId, result);
		}

		return result;

	}

	/**
	 * The inner overload already falls back to vendor 0. This second call therefore only repeats
	 * the vendor-0 query when that fallback also found nothing.
	 */
	public static ComboObject getCurrentDateForMap(String mapName, int branchId,
			int vendorId) {
		ArchiveConnection conn = null;
		ComboObject result = null;
		try {
			conn = ArchiveConnection
					.getConnection("getCurrentDateForMap");
			result = getCurrentDateForMap(conn, mapName, branchId,
					vendorId);
			// now try vendor 0
			if ((vendorId != 0) && (result == null)) {
				result = getCurrentDateForMap(conn, mapName, branchId,
						0);
			}

		} catch (Exception ex) {
			LOGGER.severe("{getCurrentDateForMap} - exception " + ex);
		} finally {
			conn.close("getCurrentDateForMap");
		}

		return result;

	}

	/**
	 * Lists every entry for one map, branch and vendor, oldest first, with date, version,
	 * releaseId and comment. On an exception it keeps the rows read so far. The returned array is
	 * never null and may be empty.
	 */
	public static ComboObject[] getDatesForMap(ArchiveConnection conn,
			int mapId, int branchId, int vendorId) {

		List /* ComboObject */aList = new ArrayList();
		try {
			String
			 sql = "select changeDate, time(changeDate), version, releaseId, comment from versionControl where "
					+ "mapId = " + mapId + " and branchId = " + branchId + " and vendorId = " + vendorId + " order by changeDate";
			ResultSet rsl = DataBaseReader.executeSql(conn, sql);
			while (rsl.next()) {
				java.sql.Date date = rsl.getDate(1);
				java.sql.Time time = rsl.getTime(2);
				String version = rsl.getString(3);
				String releaseId = rsl.getString(4);
				String comment = rsl.getString(5);
				String dateStr = date.toString() + " " + time.toString();
				aList
						.add(new ComboObject(dateStr,version, releaseId, comment));

			}
		} catch (Exception ex) {
			ex.printStackTrace();
			LOGGER.severe("{getDatesForMap} - exception " + ex);
		}
		// The raw list is copied element by element into a typed array so callers receive
		// ComboObject[] rather than Object[].
		ComboObject[] coArray = new ComboObject[aList.size()];
		for (int i = 0; i < coArray.length; i++) {
			coArray[i] = ((ComboObject) aList.get(i));
		}
		return coArray;

	}

	/**
	 * Lists every entry for the map in the current project and branch, across all vendors, oldest
	 * first. Each element is a ComboObject carrying source date, committer, version, release,
	 * change request, vendor and unapproved count, with mapId set.
	 */
	public static Object[] getDatesForMap(ArchiveConnection conn, String mapName,
			int branchId) {
		int mapId = ConceptMap.getMapId(conn, mapName, DataBaseReader
				.getProjectId());
		List /* ComboObject */aList = new ArrayList();
		try {
			String sql = "select changeDate, time(changeDate), sourceDate, time(sourceDate), comment, "
					+ "committer, version, releaseId, changeRequest, vendorId, unapprovedCount from versionControl where "
					+ "mapId = " + mapId + " and branchId = " + branchId + " order by changeDate";
			ResultSet rsl = DataBaseReader.executeSql(conn, sql);
			while (rsl.next()) {
				// n walks the columns in SELECT order. Any change to the column list above must be
				// mirrored in these reads.
				int n = 1;
				java.sql.Date date = rsl.getDate(n++);
				java.sql.Time time = rsl.getTime(n++);
				String dateStr = date.toString() + " " + time.toString();
				date = rsl.getDate(n++);
				time = rsl.getTime(n++);
				String sourceStr = "";
				// A NULL sourceDate leaves sourceStr empty. Only the date is tested, so the time
				// part is assumed present whenever the date is.
				if (date != null)
					sourceStr = date.toString() + " " + time.toString();

				String comment = rsl.getString(n++);
				String committer = rsl.getString(n++);
				String version = rsl.getString(n++);
				String releaseId = rsl.getString(n++);
				String changeRequest = rsl.getString(n++);
				int vendorId = rsl.getInt(n++);
				int unapprovedCount = rsl.getInt(n++);

				ComboObject co = new ComboObject(vendorId, dateStr, sourceStr,
						comment, committer, version, releaseId, changeRequest);
				co.setMapId(mapId);
				co.setUnapprovedCount(unapprovedCount);
				aList.add(co);

			}
		} catch (Exception ex) {
			LOGGER.severe("{getDatesForMap} - exception " + ex);
		}
		return aList.toArray();

	}

	/**
	 * Wrapper with its own connection. It returns null only when opening the connection throws.
	 */
	public static ComboObject[] getDatesForMap(int mapId, int branchId,
			int vendorId) {
		ArchiveConnection conn = null;
		ComboObject[] result = null;
		try {
			conn = ArchiveConnection
					.getConnection("getDatesForMap");
			result = getDatesForMap(conn, mapId, branchId, vendorId);

		} catch (Exception ex) {
			ex.printStackTrace();
			LOGGER.severe("{getDatesForMap} - exception " + ex);

		} finally {
			conn.close("getDatesForMap");
		}

		return result;

	}

	/**
	 * Like the branch overload, but covers every branch of the map and stores branchId on each
	 * ComboObject. It does not read unapprovedCount. It opens and closes its own connection and
	 * returns an empty array on failure.
	 */
	public static Object[] getDatesForMap(String mapName) {
		List /*ComboObject*/ aList = new ArrayList();
		ArchiveConnection conn = null;
		try {
			conn = ArchiveConnection
					.getConnection("ConceptMap.getDatesForMap");

			int mapId = ConceptMap.getMapId(conn, mapName, DataBaseReader
					.getProjectId());

			String sql = "select branchId, changeDate, time(changeDate), sourceDate, time(sourceDate), comment, " +
			"committer, version, releaseId, changeRequest, vendorId from versionControl where " +
			"mapId = " + mapId + " order by changeDate";
			ResultSet rsl = DataBaseReader.executeSql(conn, sql);
			while (rsl.next()) {
				int n = 1;
				int branchId = rsl.getInt(n++);
				java.sql.Date date = rsl.getDate(n++);
				java.sql.Time time = rsl.getTime(n++);
				String dateStr = date.toString() + " " + time.toString();
				date = rsl.getDate(n++);
				time = rsl.getTime(n++);
				String sourceStr = "";
				if (date != null)
					sourceStr = date.toString() + " " + time.toString();

				String comment = rsl.getString(n++);
				String committer = rsl.getString(n++);
				String version = rsl.getString(n++);
				String releaseId = rsl.getString(n++);

				String changeRequest = rsl.getString(n++);
				int vendorId = rsl.getInt(n++);

				ComboObject co = new ComboObject(vendorId, dateStr, sourceStr,
						comment, committer, version, releaseId, changeRequest);
				co.setMapId(mapId);
				co.setBranchId(branchId);
				aList.add(co);

			}
		} catch (Exception ex) {
			LOGGER.severe("{getDatesForMap} - exception " + ex);
		} finally {
			conn.close("ConceptMap.getDatesForMap");
		}
		return aList.toArray();

	}

	/**
	 * Wrapper with its own connection. It returns null when opening the connection throws.
	 */
	public static Object[] getDatesForMap(String mapName, int branchId) {
		ArchiveConnection conn = null;
		Object[] result = null;
		try {
			conn = ArchiveConnection
					.getConnection("getDatesForMapWithBranchId");
			result = getDatesForMap(conn, mapName, branchId);

		} catch (Exception ex) {
			LOGGER.severe("{getDatesForMap} - exception " + ex);
			ex.printStackTrace();
		} finally {
			conn.close("getDatesForMapWithBranchId");
		}

		return result;

	}

	/**
	 * Builds "area.abbrev" from the map's row; for example, area "AB" and abbrev "CD" give
	 * "AB.CD". When no row exists, next() returns false and the following read throws. The
	 * exception is logged and the initial fallback string is returned.
	 */
	public static String getGenericBase(ArchiveConnection conn, int mapId) {
		String retVal = "XX.YY";
		try {
			String sqlStatement = "SELECT mapArea, mapAbbrev FROM maps where mapId = "
					+ mapId;
			ResultSet rsl = DataBaseReader.executeSql(conn, sqlStatement);
			// only 1 item to get back
			rsl.next();
			retVal = rsl.getString(1);
			retVal += ("." + rsl.getString(2));

		} catch (Exception ex) {
			LOGGER.severe("{getGenericBase} - exception " + ex);
		}

		return retVal;
	}

	/**
	 * Only branchId is used. The result comes straight from MapTag.getLatestDate.
	 */
	public static String getLatestDateForMap(String mapName, int branchId) {
		return MapTag.getLatestDate(branchId);
	}

	/**
	 * Loads every maps row of every project. The column order must match the ResultSet
	 * constructor. branchId stays 0 on these objects.
	 */
	public static List<ConceptMap> getList(ArchiveConnection connection2)
			throws Exception {
		List<ConceptMap> list = new ArrayList<ConceptMap>();

		String sql = "SELECT mapId, mapName, mapArea, mapAbbrev, rootId, " +
				             "description, nextMajorId, nextMajorVersionId, nextMinorVersionId, " +
				             "nextMajorReleaseId, nextMinorReleaseId, projectId  " +
				             "FROM maps " ;
		
		

		
		ResultSet rs = DataBaseReader.executeSql(connection2, sql);

		while (rs.next()) {
			list.add(new ConceptMap(rs));
		}

		return list;
	}

	/**
	 * Loads the maps of one project in ascending mapId order. Each map takes the branchId of the
	 * first MapTag returned for it. A map with no tags makes get(0) throw, and that exception
	 * leaves the method.
	 */
	public static List<ConceptMap> getList(ArchiveConnection connection2,
			int projectId) throws Exception {
		List<ConceptMap> list = new ArrayList<ConceptMap>();

		String sql = "SELECT mapId, mapName, mapArea, mapAbbrev, rootId, "
				+ "description, nextMajorId, nextMajorVersionId, nextMinorVersionId, "
				+ "nextMajorReleaseId, nextMinorReleaseId, projectId  "
				+ "FROM maps "
				+ "WHERE projectId = "
				+ projectId + " ORDER BY mapId ASC";
		ResultSet rs = DataBaseReader.executeSql(connection2, sql);

		while (rs.next()) {
			ConceptMap map = new ConceptMap(rs);
			List<MapTag> branchIdsForMap = MapTag.getMapTagsForMapId(map
					.getMapId());
			map.setBranchId(branchIdsForMap.get(0).getBranchId());
			list.add(map);
		}

		return list;
	}

	/**
	 * Extracts characters 3 and 4 of a generic id. For example, "AB.CD.9" gives "CD". Any string
	 * shorter than six characters, including "AB.CD", gives "".
	 */
	public static String getMapAbbrev(String genericId) {
		if (genericId.length() < 6)
			return "";
		return genericId.substring(3, 5);
	}

	/**
	 * Returns the first two characters; for example, "AB.CD" gives "AB". A string shorter than two
	 * characters throws StringIndexOutOfBoundsException.
	 */
	public static String getMapArea(String genericId) {
		return genericId.substring(0, 2);
	}

	/**
	 * Returns -1 when no row matches or the query fails; errors are logged rather than thrown.
	 * When several rows match, the last one read wins.
	 */
	public static int getMapId(ArchiveConnection conn, String mapName,
			int projectId) {
		int retVal = -1;
		try {
			String sqlStatement = "SELECT mapId FROM maps where mapName = ? AND projectId = ?";
			PreparedStatement pps = conn.prepareStatement(sqlStatement);
			pps.setString(1, mapName);
			pps.setInt(2, projectId);
			ResultSet rsl = pps.executeQuery();
			while (rsl.next()) {
				retVal = rsl.getInt(1);
			}
		} catch (Exception ex) {
			LOGGER.severe("{getMapId} - exception " + ex);
		}

		return retVal;
	}

	/**
	 * The inner overload catches its own errors, so once getConnection succeeds the close is
	 * always reached. A failure to connect propagates to the caller.
	 */
	public static int getMapId(String mapName, int projectId) throws Exception {
		ArchiveConnection con = ArchiveConnection.getConnection("getMapId");
		int mapId = getMapId(con, mapName, projectId);
		con.close("getMapId");
		return mapId;
	}

	/**
	 * Returns null when no row has this id. SQL errors propagate to the caller.
	 */
	public static String getMapName(ArchiveConnection connection2, int mapId)
			throws Exception {
		String sqlStr = "SELECT mapName FROM maps WHERE mapId = " + mapId;
		PreparedStatement pStmt = connection2.prepareStatement(sqlStr);

		ResultSet rs = pStmt.executeQuery();

		String theName = null;
		while (rs.next()) {
			theName = rs.getString(1);
		}

		return theName;
	}

	/**
	 * Converts any failure into null. The finally block closes the connection on both paths.
	 */
	public static String getMapName(int mapId) {
		ArchiveConnection con = null;
		try {
			con = ArchiveConnection.getConnection("getMapName");
			return getMapName(con, mapId);
		} catch (Exception e) {
			return null;
		} finally {
			con.close("getMapName");
		}
	}

	/**
	 * Returns an empty array when loading fails, since areas keeps its initial empty list.
	 */
	public static ConceptMap[] getMaps(int projectId) {
		ArchiveConnection conn = null;
		List<ConceptMap> areas = new ArrayList<ConceptMap>();
		try {
			conn = ArchiveConnection
					.getConnection("getMaps");
			areas = getList(conn, projectId);
		} catch (Exception ex) {
			LOGGER.severe("{getMapNames} - exception " + ex);

		} finally {
			conn.close("getMaps");
		}
		ConceptMap[] cm = new ConceptMap[areas.size()];
		
		return areas.toArray(cm);	
	}

	/**
	 * Keeps only maps whose project belongs to the projects of client cId. The whole maps
	 * table is read and then filtered in memory.
	 */
	public static List<ConceptMap> getMapsForClient(int cId) {
		List<ConceptMap> retData = new ArrayList<ConceptMap>();
		List<Integer> projectIds = new ArrayList<Integer>();
		ArchiveConnection connection2 = null;
		try {
			connection2 = ArchiveConnection
					.getConnection("getMapsForClient");

			// Collects the ids of every project that Project.getList returns for the client.
			List<Project> projects = Project.getList(connection2, cId);
			for (int i = 0; i < projects.size(); i++) {
				Project p = projects.get(i);
				projectIds.add(p.getProjectId());
			}

			List<ConceptMap> rightColData = ConceptMap
					.getList(connection2);

			for (int i = 0; i < rightColData.size(); i++) {
				ConceptMap map = rightColData.get(i);
				// contains autoboxes the int and compares with Integer.equals, so the match is by
				// value.
				if (projectIds.contains(map.getProjectId())) {
					retData.add(map);
				}
			}

		} catch (Exception e1) {
			e1.printStackTrace();
		} finally {
			connection2.close("getMapsForClient");
		}

		return retData;

	}

	/**
	 * Returns the empty initial list when the load fails.
	 */
	public static List<ConceptMap> getMapsForProject(int pId) {
		List /* ConceptMap */<ConceptMap> rightColData = new ArrayList();

		ArchiveConnection connection2 = null;
		try {
			connection2 = ArchiveConnection
					.getConnection("getMapsForProject");
			rightColData = getList(connection2,
					pId);

		} catch (Exception e1) {
			e1.printStackTrace();
		} finally {
			connection2.close("getMapsForProject");
		}

		return rightColData;

	}

	/**
	 * Returns "major.minor" and advances the cached minor counter. Example: cached major 12 and
	 * minor "3" give "12.3", and "4" is stored. The major part stays the same until the cache is
	 * reloaded. Concurrent callers share the unsynchronized static maps.
	 */
	public static String getNextNodeIdForMap(ArchiveConnection conn,
			String mapName, int projectId) {
		int theNextId = getTheNextMajorForMap(conn, mapName, projectId);
		int theNextMinorId = Integer.parseInt("" + nextMinorId.get(mapName));
		// The post-increment puts the old minor value into the id and keeps the incremented value
		// for storage.
		String retVal = theNextId + "." + theNextMinorId++;
		nextMinorId.put(mapName, theNextMinorId + "");
		return retVal;
	}

	/**
	 * nextId is spliced into the SQL as a column name, so it must name a column of maps. The
	 * result is -1, with a warning, when no row matches. A NULL column reads as 0.
	 */
	public static int getNextValueForMap(ArchiveConnection conn,
			String mapName, String nextId, int projectId) {
		int retVal = -1;
		try {
			String sqlStatement = "SELECT " + nextId
					+ " FROM maps where mapName = ?"
					+ " and projectId = ?";
			PreparedStatement pps = conn
					.prepareStatement(sqlStatement);
			pps.setString(1, mapName);
			pps.setInt(2, projectId);
			ResultSet rsl = pps.executeQuery();
			while (rsl.next()) {
				retVal = rsl.getInt(1);
			}
			if (retVal == -1) {

				LOGGER.warning("{getNextValueForMap} - " + mapName
						+ " is not in maps table");
			}
		} catch (Exception ex) {
			LOGGER.severe("{getNextValueForMap} - exception " + ex);
		}

		return retVal;
	}

	/**
	 * Returns -1 when the map id is unknown or the query fails.
	 */
	public static int getProjectId(ArchiveConnection conn, int mapId) {
		int retVal = -1;
		try {
			String sqlStatement = "SELECT projectId FROM maps where mapId = "
					+ mapId;
			ResultSet rsl = DataBaseReader.executeSql(conn, sqlStatement);
			while (rsl.next()) {
				retVal = rsl.getInt(1);
			}
		} catch (Exception ex) {
			LOGGER.severe("{getMapId} - exception " + ex);
		}

		return retVal;
	}

	/**
	 * Lists the map's entries on the branch that carry a releaseId, across all vendors, oldest
	 * first. It returns an empty array when there are none or an error occurs.
	 */
	public static ComboObject[] getReleasesForMap(ArchiveConnection conn,
			int mapId, int branchId) {

		List /* ComboObject */aList = new ArrayList();
		try {
			String sql = "select changeDate, time(changeDate), version, releaseId, comment from versionControl where "
					+ "releaseId is not NUll and mapId = "
					+ mapId
					+ " and branchId = "
					+ branchId
					+ " order by changeDate";

			ResultSet rsl = DataBaseReader.executeSql(conn, sql);
			while (rsl.next()) {
				java.sql.Date date = rsl.getDate(1);
				java.sql.Time time = rsl.getTime(2);
				String version = rsl.getString(3);
				String releaseId = rsl.getString(4);
				String comment = rsl.getString(5);
				String dateStr = date.toString() + " " + time.toString();
				aList
						.add(new ComboObject(dateStr, version, releaseId, comment));

			}
		} catch (Exception ex) {
			LOGGER.severe("{getReleasesForMap} - exception " + ex);
		}
		ComboObject[] coArray = new ComboObject[aList.size()];
		for (int i = 0; i < coArray.length; i++) {
			coArray[i] = ((ComboObject) aList.get(i));
		}
		return coArray;
	}

	/**
	 * Resolves the name within the current project, then delegates to the id-based overload.
	 */
	public static ComboObject[] getReleasesForMap(ArchiveConnection conn,
			String mapName, int branchId) {
		int mapId = ConceptMap.getMapId(conn, mapName, DataBaseReader
				.getProjectId());
		return getReleasesForMap(conn, mapId, branchId);
	}

	/**
	 * Wrapper with its own connection. It returns null only when opening the connection throws.
	 */
	public static ComboObject[] getReleasesForMap(int mapId, int branchId) {
		ArchiveConnection conn = null;
		ComboObject[] result = null;

		try {
			conn = ArchiveConnection
					.getConnection("getReleasesForMap");
			result = getReleasesForMap(conn, mapId, branchId);

		} catch (Exception ex) {
			LOGGER.severe("{getReleasesForMap} - exception " + ex);
		} finally {
			conn.close("getReleasesForMap");
		}

		return result;
	}

	/**
	 * Wrapper with its own connection. It returns null only when opening the connection throws.
	 */
	public static ComboObject[] getReleasesForMap(String mapName, int branchId) {
		ArchiveConnection conn = null;
		ComboObject[] result = null;
		try {
			conn = ArchiveConnection
					.getConnection("getReleasesForMapWithBranchId");
			result = getReleasesForMap(conn, mapName, branchId);

		} catch (Exception ex) {
			LOGGER.severe("{getReleasesForMap} - exception " + ex);
		} finally {
			conn.close("getReleasesForMapWithBranchId");
		}

		return result;
	}

	/**
	 * Returns the cached major id for the map and loads it when it is missing. A load goes through
	 * initMapIds, which consumes one database value and resets the minor counter. Repeated calls
	 * return the same number until reset or forceNewNumbers clears the cache.
	 */
	public static int getTheNextMajorForMap(ArchiveConnection conn,
			String mapName, int projectId) {
		// When the caches are null, both are rebuilt empty, which also drops the minor counters of
		// every other map.
		if (nextMajorId == null) {
			nextMajorId = new TreeMap();
			nextMinorId = new TreeMap();
			initMapIds(conn, mapName, projectId);

		}
		String idStr = (String) nextMajorId.get(mapName);
		int theNextId = -1;
		if (idStr == null) {
			theNextId = initMapIds(conn, mapName, projectId);
		} else {
			theNextId = Integer.parseInt(idStr);
		}
		return theNextId;

	}

	/**
	 * Reads the cached minor counter without loading it. It throws NumberFormatException unless
	 * getTheNextMajorForMap has already filled the entry for this map.
	 */
	public static int getTheNextMinorForMap(String mapName) {
		return Integer.parseInt("" + nextMinorId.get(mapName));
	}

	/**
	 * Lists the entries on the branch that carry a version, as date, version and comment, oldest
	 * first. It returns an empty array when there are none or an error occurs.
	 */
	public static Object[] getVersionsForMap(ArchiveConnection conn,
			String mapName, int branchId) {
		int mapId = getMapId(conn, mapName, DataBaseReader.getProjectId());

		List aList = new ArrayList();
		try {
			String sql = "select changeDate, time(changeDate), version, comment from versionControl where version is not NUll and mapId = "
					+ mapId
					+ " AND branchId = "
					+ branchId
					+ " order by changeDate";
			ResultSet rsl = DataBaseReader.executeSql(conn, sql);
			while (rsl.next()) {
				java.sql.Date date = rsl.getDate(1);
				java.sql.Time time = rsl.getTime(2);
				String version = rsl.getString(3);
				String comment = rsl.getString(4);
				String dateStr = date.toString() + " " + time.toString();
				aList.add(new ComboObject(dateStr,version,comment));

			}
		} catch (Exception ex) {
			LOGGER.severe("{getVersionsForMap} - exception " + ex);
		}
		return aList.toArray();

	}

	/**
	 * Wrapper with its own connection. It returns null only when opening the connection throws.
	 */
	public static Object[] getVersionsForMap(String mapName, int branchId) {
		ArchiveConnection conn = null;
		Object[] result = null;
		try {
			conn = ArchiveConnection
					.getConnection("getVersionsForMapWithBranchId");
			result = getVersionsForMap(conn, mapName, branchId);

		} catch (Exception ex) {
			LOGGER.severe("{getVersionsForMap} - exception " + ex);
		} finally {
			conn.close("getVersionsForMapWithBranchId");
		}

		return result;
	}

	/**
	 * Finds a map name by area and abbreviation across all projects. It returns null when none
	 * matches and the last match when several do. The connection is closed even when the query
	 * throws, and the exception still propagates.
	 */
	public static String mapWithAreaAndAbbrev(String area, String abbrev)
			throws Exception {
		String sql = "SELECT mapName FROM maps WHERE mapArea = ? AND mapAbbrev = ?";
		ArchiveConnection connection2 = ArchiveConnection
				.getConnection(" mapExistsForAreaAndAbbrev");
		String mapName = null;
		try {
			PreparedStatement ps = connection2.prepareStatement(sql);
			ps.setString(1, area);
			ps.setString(2, abbrev);
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				mapName = rs.getString(1);
			}
		} finally {
			connection2.close("mapExistsForAreaAndAbbrev");
		}
		return mapName;
	}

	/**
	 * Loads one map by id. When no row exists, next() returns false and the constructor's first
	 * read throws to the caller.
	 */
	public static ConceptMap read(ArchiveConnection connection2, int mapId)
			throws Exception {
		String sqlStr = "SELECT mapId, mapName, mapArea, mapAbbrev, rootId, "
				+ "description, nextMajorId, nextMajorVersionId, nextMinorVersionId, "
				+ "nextMajorReleaseId, nextMinorReleaseId, projectId  "
				+ "FROM maps WHERE mapId = " + mapId;
		PreparedStatement pStmt = connection2.prepareStatement(sqlStr);

		ResultSet rs = pStmt.executeQuery();

		ConceptMap md = null;
		;
		rs.next();

		md = new ConceptMap(rs);

		return md;
	}

	/**
	 * Replaces both caches with empty maps. The next getTheNextMajorForMap call then fetches a new
	 * major id from the database for that map.
	 */
	public static void reset() {
		nextMajorId = new TreeMap();
		nextMinorId = new TreeMap();

	}

	/**
	 * Returns the map ids in list order; an empty list gives an empty array.
	 */
	public static int[] toArray(List<ConceptMap> maps) {
		int[] array = new int[maps.size()];
		for (int i = 0; i < maps.size(); i++) {
			array[i] = maps.get(i).getMapId();
		}
		return array;
	}

	/**
	 * Increments the named counter column and returns the new value, unlike fetchNextMajorId,
	 * which returns the old one. Example: nextMajorVersionId stored as 3 is written as 4,
	 * nextMinorVersionId is set to 1, and 4 is returned. When the row is missing, the read gives
	 * -1, the update writes 0 to no row, and 0 is returned.
	 */
	public static int updateNextValueForMap(ArchiveConnection conn,
			String mapName, String nextId, int projectId) {
		int retVal = -1;
		try {
			int val = getNextValueForMap(conn, mapName, nextId, projectId);
			String minorResetString = "";
			// Every column whose name contains "Major", except nextMajorId, has a paired Minor
			// column. That paired column is reset to 1 in the same UPDATE.
			if (nextId.contains("Major") && !nextId.equals("nextMajorId")) {
				// we need to reset the minor id
				minorResetString = getMinorIdName(nextId);
				minorResetString = ", " + minorResetString + "= 1 ";
			}
			String sqlStatement = "UPDATE maps SET " + nextId + " = ? "
					+ minorResetString + " WHERE mapName = ? and projectId = ?";
			PreparedStatement pps = conn
					.prepareStatement(sqlStatement);
			val++;
			retVal = val;
			pps.setInt(1, retVal);
			pps.setString(2, mapName);
			pps.setInt(3, projectId);
			pps.executeUpdate();
		} catch (Exception ex) {
			ex.printStackTrace();
			LOGGER.severe("{updateNextValueForMap} - exception " + ex);
		}

		return retVal;
	}

	/**
	 * Sets projectId to the given value for each listed map, one UPDATE per element. Every element
	 * must be a ConceptMap or the cast throws. The first failure stops the loop, and the updates
	 * already run are not undone here.
	 */
	public static void updateProjectIdsForMaps(List rightColumnItems,
			int projectId) {
		ArchiveConnection connection2 = null;
		try {
			connection2 = ArchiveConnection
					.getConnection("updateProjectIdsForMaps");
			for (int i = 0; i < rightColumnItems.size(); i++) {
				ConceptMap map = (ConceptMap) rightColumnItems.get(i);
				String sql = "UPDATE maps SET projectId = " + projectId
						+ " WHERE mapId = " + map.getMapId();
				PreparedStatement ps = connection2.prepareStatement(sql);
				ps.executeUpdate();
			}

		} catch (Exception e) {

			e.printStackTrace();

		} finally {
			connection2.close("updateProjectIdsForMaps");
		}

	}

	/**
	 * Returns the newest versionControl entry for the map, vendor and branch, with mapId and
	 * unapproved count set. When no row exists, or the query fails, it returns the result argument
	 * unchanged.
	 */
	private static ComboObject getCurrentDateForMapAsFunctionOfVendorId(
			ArchiveConnection conn, int branchId, int vendorId, int mapId,
			ComboObject result) {
		try {
			String sql = "select changeDate, time(changeDate), comment, unapprovedCount from versionControl where mapId = "
					+ mapId
					+ " AND vendorId = "
					+ vendorId
					+ " "
					+ "AND branchId = " + branchId + " order by changeDate DESC LIMIT 1";
			ResultSet rsl = DataBaseReader.executeSql(conn, sql);

			while (rsl.next()) {
				java.sql.Date date = rsl.getDate(1);
				java.sql.Time time = rsl.getTime(2);
				String comment = rsl.getString(3);
				int count = rsl.getInt(4);
				String dateStr = date.toString() + " " + time.toString();
				result = new ComboObject(dateStr, comment);
				result.setMapId(mapId);
				result.setUnapprovedCount(count);
			}

		} catch (Exception ex) {
			LOGGER.severe("{getCurrentDateForMap} - exception " + ex);

		}

		return result;
	}

	/**
	 * Swaps the first "Major" in the name for "Minor"; for example, "nextMajorReleaseId" becomes
	 * "nextMinorReleaseId". The 5 skips the length of "Major". The name must contain "Major",
	 * otherwise indexOf gives -1 and substring throws.
	 */
	private static String getMinorIdName(String nextId) {
		StringBuffer retStr = new StringBuffer();
		int loc = nextId.indexOf("Major");
		retStr.append(nextId.substring(0, loc));
		retStr.append("Minor");
		retStr.append(nextId.substring(loc + 5));
		return retStr.toString();
	}

	/**
	 * Fetches a major id from the database, which advances the stored counter, caches it as a
	 * String and sets the minor counter to "1". Both static maps must be non-null before this is
	 * called.
	 */
	private static int initMapIds(ArchiveConnection conn, String mapName,
			int projectId) {
		int theNextId = fetchNextMajorId(conn, mapName, projectId);
		nextMajorId.put(mapName, theNextId + "");
		nextMinorId.put(mapName, "1");
		return theNextId;
	}

	private int mapId;
	private String mapName;
	private String mapArea;
	private String mapAbbrev;
	/**
	 * Not a column of maps. Only getList(conn, projectId) sets it, from the first MapTag;
	 * otherwise it stays 0, and persist does not write it.
	 */
	private int branchId;
	private String rootId;
	private String description;
	/**
	 * This row's nextMajorId column value, separate from the static nextMajorId cache.
	 */
	private int nextMajorIdVal;

	private int nextMajorVersionId;

	private int nextMinorVersionId;

	private int nextMajorReleaseId;

	private int nextMinorReleaseId;

	private int projectId;

	private String branchTag;

	/**
	 * Takes every column of a maps row, in the same order as the SELECTs, except branchId.
	 */
	public ConceptMap(int mapId2, String mapName2, String mapArea2,
			String mapAbbrev2, String rootId2, String description2,
			int nextMajorId2, int nextMajor_version_id, int nextMinor_version_id,
			int nextMajor_release_id, int nextMinor_release_id, int projectId2) {
		mapId = mapId2;
		mapName = mapName2;
		mapArea = mapArea2;
		mapAbbrev = mapAbbrev2;
		rootId = rootId2;
		description = description2;
		nextMajorIdVal = nextMajorId2;
		nextMajorVersionId = nextMajor_version_id;
		nextMinorVersionId = nextMinor_version_id;
		nextMajorReleaseId = nextMajor_release_id;
		nextMinorReleaseId = nextMinor_release_id;
		projectId = projectId2;
	}

	/**
	 * Reads columns 1 to 12 by position from the row the ResultSet currently points at. The caller
	 * must have called next() first and selected the columns in the order used by getList and
	 * read.
	 */
	public ConceptMap(ResultSet rs) throws Exception {
		int k = 1;
		mapId = rs.getInt(k++);
		mapName = rs.getString(k++);
		mapArea = rs.getString(k++);
		mapAbbrev = rs.getString(k++);
		rootId = rs.getString(k++);
		description = rs.getString(k++);
		nextMajorIdVal = rs.getInt(k++);
		nextMajorVersionId = rs.getInt(k++);
		nextMinorVersionId = rs.getInt(k++);
		nextMajorReleaseId = rs.getInt(k++);
		nextMinorReleaseId = rs.getInt(k++);
		projectId = rs.getInt(k++);
	}

	@Override
	public Object clone() throws CloneNotSupportedException {

		return super.clone();
	}

	public int getBranchId() {
		return branchId;
	}

	/**
	 * Looks up the width under the maps table name through the two-argument form.
	 */
	@Override
	public int getColumnWidth(String columnName) {
		return getColumnWidth(TABLE_NAME, columnName);
	}

	public String getDescription() {
		return description;
	}

	public String getMapAbbrev() {
		return mapAbbrev;
	}

	public String getMapArea() {
		return mapArea;
	}

	public int getMapId() {
		return mapId;
	}

	public String getMapName() {
		return mapName;
	}

	public int getNextMajorId() {
		return nextMajorIdVal;
	}

	public int getNextMajorReleaseId() {
		return nextMajorReleaseId;
	}

	public int getNextMajorVersionId() {
		return nextMajorVersionId;
	}

	public int getNextMinorReleaseId() {
		return nextMinorReleaseId;
	}

	public int getNextMinorVersionId() {
		return nextMinorVersionId;
	}

	public int getProjectId() {
		return projectId;
	}

	public String getRootId() {
		return rootId;
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	/**
	 * Inserts all twelve columns, including mapId, so the id must already be set and unused. It
	 * returns true whenever the insert does not throw; SQL failures propagate.
	 */
	@Override
	public boolean persist(ArchiveConnection connection2) throws Exception {

		String sqlStr = "INSERT into maps (mapId, mapName, mapArea, "
				+ "mapAbbrev, rootId, description, nextMajorId, nextMajorVersionId, "
				+ "nextMinorVersionId, nextMajorReleaseId, nextMinorReleaseId, projectId ) "
				+ "values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

		PreparedStatement pStmt = connection2.prepareStatement(sqlStr,
				Statement.RETURN_GENERATED_KEYS);
		int n = 1;

		pStmt.setInt(n++, mapId);
		pStmt.setString(n++, mapName);
		pStmt.setString(n++, mapArea);

		pStmt.setString(n++, mapAbbrev);
		pStmt.setString(n++, rootId);
		pStmt.setString(n++, description);

		pStmt.setInt(n++, nextMajorIdVal);
		pStmt.setInt(n++, nextMajorVersionId);
		pStmt.setInt(n++, nextMinorVersionId);
		pStmt.setInt(n++, nextMajorReleaseId);
		pStmt.setInt(n++, nextMinorReleaseId);
		pStmt.setInt(n++, projectId);

		pStmt.executeUpdate();

		return true;
	}

	public void setBranchId(int branchId) {
		this.branchId = branchId;

	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setMapAbbrev(String mapAbbrev) {
		this.mapAbbrev = mapAbbrev;
	}

	public void setMapArea(String mapArea) {
		this.mapArea = mapArea;
	}

	public void setMapId(int mapId) {
		this.mapId = mapId;
	}

	public void setMapName(String mapName) {
		this.mapName = mapName;
	}

	public void setNextMajorId(int nextMajorId2) {
		this.nextMajorIdVal = nextMajorId2;
	}

	public void setNextMajorReleaseId(int nextMajorReleaseId) {
		this.nextMajorReleaseId = nextMajorReleaseId;
	}

	public void setNextMajorVersionId(int nextMajorVersionId) {
		this.nextMajorVersionId = nextMajorVersionId;
	}

	public void setNextMinorReleaseId(int nextMinorReleaseId) {
		this.nextMinorReleaseId = nextMinorReleaseId;
	}

	public void setNextMinorVersionId(int nextMinorVersionId) {
		this.nextMinorVersionId = nextMinorVersionId;
	}

	public void setProjectId(int projectId) {
		this.projectId = projectId;
	}

	public void setRootId(String rootId) {
		this.rootId = rootId;
	}

	/**
	 * Returns the map name, which is the text a default Swing list or combo renderer displays for
	 * this object.
	 */
	@Override
	public String toString() {
		return getMapName();
	}

}
