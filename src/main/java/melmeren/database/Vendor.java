/*
 * Maps rows of the vendors table to Vendor objects and provides static lookups between vendor id,
 * name and abbreviation. Instances are built either from a name and abbreviation, to be inserted
 * by persist, or from a full row by getList, which getVendor and getVendorList both go through.
 * Helpers that take an ArchiveConnection leave it open for the caller, while those without one
 * open their own through ArchiveConnection.getConnection and close it under a matching label.
 * Several lookups catch exceptions and return a default such as 0, null or "Unavailable" instead
 * of throwing.
 */
package melmeren.database;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class Vendor extends Base {

	/**
	 * Passed to Base.getColumnWidth and returned by getTableName; the SQL strings below name the
	 * table literally.
	 */
	private static final String TABLE_NAME = "vendors";
	
    public static Logger LOGGER = Logger.getLogger(Vendor.class.getName());

	/**
	 * Stays 0 for instances made with the two-argument constructor; persist draws a new id from
	 * the counter but does not store it here.
	 */
	private int 	  id;
	private String name;
	private String  abbreviation;
	
	/**
	 * Used by getList to rebuild a stored row, delegating name and abbreviation to the
	 * two-argument constructor.
	 */
	public Vendor(int vendorId, String name, String abbreviation) {
		this(name, abbreviation);
		this.id = vendorId;
	}
	
	public Vendor(String name, String abbreviation) {
		this.name = name;
		this.abbreviation = abbreviation;
	}

	public String getAbbreviation() {
		return abbreviation;
	}
	
	@Override
	public int getColumnWidth(String columnName) {
		return getColumnWidth(TABLE_NAME, columnName);
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
	
	@Override
	public String getTableName() {
		return TABLE_NAME;
	}
	
	@Override
	public boolean persist(ArchiveConnection outerConnection) throws Exception {
		// Column order here fixes the parameter indexes 1 to 5 set below.
		String sqlStr = "INSERT into vendors (vendorId, vendorName, vendorAbbrev, clientId, projectId) values(?, ?, ?, ?, ?)";
		DataBaseReader dbr = new DataBaseReader(null);
		ArchiveConnection c = dbr.beginTransaction(outerConnection, "", 
				                          	DataBaseReader.enteredUserId); 
		try {
		// Runs on the same connection c as the insert, so if any later step fails, the rollback
		// below undoes the counter increment along with the row.
		int vendorId = DataBaseReader.fetchAndIncrement(c, "nextVendorId");
		// Client and project come from static state in DataBaseReader, so the row is tagged with
		// whichever client and project are current.
		int clientId = DataBaseReader.clientId;
		int projectId = DataBaseReader.getProjectId();
		PreparedStatement pStmt = c.prepareStatement(sqlStr);
		pStmt.setInt(1, vendorId);
		pStmt.setString(2, name);
		pStmt.setString(3, abbreviation);
		pStmt.setInt(4, clientId);
		pStmt.setInt(5, projectId);
		pStmt.execute();
		// Called inside the try, so a failure while writing this audit entry also triggers the
		// rollback.
		dbr.endTransaction(c, "ADMIN_OPERATION", "Vendor '" + name + "' was added with abbreviation " + abbreviation, "", "", "", "Vendor " + name + " added", vendorId, null, 0);
		} catch (Exception e) {
			// Any failure rolls back c and rethrows the original exception, so the method either
			// returns true or throws; it never returns false.
			dbr.rollBack(c);
			throw e;
		} finally {
			// A connection supplied by the caller is left open for the caller to finish.
			if (outerConnection == null) {
				c.close("transaction");
			}
		}
		return true;
	}
	
	@Override
	public String toString() {
		return name;
	}
	
	
	//------------------- Static Methods ------------------- 
    public static List<Vendor> getList(ArchiveConnection c, String whereClause) throws Exception {
        List<Vendor> vendors = new ArrayList<Vendor>();
    	// whereClause is inserted verbatim before ORDER BY, so it must carry its own WHERE
    	// keyword; an empty string selects every vendor. Rows stored with ids 3, 1, 2 come back as
    	// 1, 2, 3.
    	String sqlStr = "SELECT vendorId, vendorName, vendorAbbrev FROM vendors " + whereClause + " ORDER BY vendorId ASC";
    	PreparedStatement stmt = c.prepareStatement(sqlStr);
    	try {
    	ResultSet rs = stmt.executeQuery();
    	while (rs.next()) {
    		int vendorId = rs.getInt(1);
            String name = rs.getString(2);
            String abbrev = rs.getString(3);
    		vendors.add(new Vendor(vendorId, name, abbrev));
    	}
    	} finally {
    		// Releases the statement even if reading a row throws; the connection itself stays
    		// open.
    		stmt.close();
    	}
    	return vendors;
    }
    
    public static Vendor getVendor(int vendorId) throws Exception {
        ArchiveConnection c = ArchiveConnection.getConnection("Vendor.getVendor");
        List<Vendor> aList;
        try {
            // The id is appended as text, e.g. vendorId 7 gives " WHERE vendorId = 7".
            aList = getList(c, " WHERE vendorId = " + vendorId);
        } finally {
            c.close("Vendor.getVendor");
        }
        // An id with no row leaves aList empty, so get(0) throws IndexOutOfBoundsException after
        // the connection is already closed.
        return aList.get(0);
    }
    
    public static String getVendorAbbreviation(ArchiveConnection c, int vendorId) throws Exception {
        String sqlStr = "SELECT vendorAbbrev FROM vendors WHERE vendorId = ? ";
    	PreparedStatement stmt = c.prepareStatement(sqlStr);
    	try {
    	stmt.setInt(1, vendorId);
    	ResultSet rs = stmt.executeQuery();
    	// The return of next() is not checked, so an unknown id makes getString throw the driver's
    	// exception to the caller.
    	rs.next();
    	return rs.getString(1);
    	} finally {
    		stmt.close();
    	}
    }
    
	public static String getVendorAbbreviation(ArchiveConnection c, String vendorName) throws Exception {
		String sqlStr = "SELECT vendorAbbrev FROM vendors WHERE vendorName = ? ";
		PreparedStatement stmt = c.prepareStatement(sqlStr);
		try {
		stmt.setString(1, vendorName);
		ResultSet rs = stmt.executeQuery();
		// With duplicate names, only the first row the database returns is used.
		rs.next();
		return rs.getString(1);
		} finally {
			stmt.close();
		}
	}
	
    public static String getVendorAbbreviation(int vendorId) {
    	ArchiveConnection c = null;
    	String retVal = "VHA";
    	try {
    		c = ArchiveConnection.getConnection("getVendorAbbreviation");
    		retVal = Vendor.getVendorAbbreviation(c, vendorId);
    		c.close("getVendorAbbreviation");
    	} catch (Exception e) {
    		System.out.println("Could not get vendor abbreviation for vendorId = " + vendorId);
    		e.printStackTrace();
    		// Any failure, including an unknown id, terminates the JVM with status 1 instead of
    		// returning.
    		System.exit(1);
    	}
    	return retVal;
    }
    
    public static int getVendorId(ArchiveConnection c, String vendorAbbrev) {
        int vendorId = 0;
        try {
            // LIMIT 1 keeps at most one row; with no match vendorId stays 0.
            String sql = "select vendorId from vendors where vendorAbbrev = ? LIMIT 1" ;
            PreparedStatement stmt = c.prepareStatement(sql);
            stmt.setString(1, vendorAbbrev);
            ResultSet rs = stmt.executeQuery();
            while (rs.next()) {
                vendorId = rs.getInt(1);
            }
            return vendorId;
        } catch (Exception ex){
            // Errors are logged and the method returns 0, the same value as for no match.
            LOGGER.severe("{getVendorId} - exception " + ex);
        }
        return vendorId;
    }
    
	public static int getVendorId(String vendorName) {
		ArchiveConnection c = null;
		// -1 marks that no row was read; it becomes 0 below, so callers get 0 both for an unknown
		// name and for an exception.
		int val = -1;
		try {
			c = ArchiveConnection.getConnection("Vendor.getVendorId");
			String sqlStr = "SELECT vendorId FROM vendors WHERE vendorName = ?";
			PreparedStatement stmt = c.prepareStatement(sqlStr);
			stmt.setString(1, vendorName);
			ResultSet rs = stmt.executeQuery();
			// With duplicate names the loop keeps the id from the last row.
			while (rs.next()) {
				val = rs.getInt(1);
			}
			c.close("Vendor.getVendorId");
		} catch (Exception ex) {
			ex.printStackTrace();
			// The connection may still be open after an error; closeQuietly closes it without
			// letting a second exception escape.
			closeQuietly(c, "Vendor.getVendorId");
			Logger.getLogger(Vendor.class.getName()).severe("Exception " + ex + " thrown getting vendorId for " + vendorName);
		}
		if (val == -1) {
			val = 0;
			Logger.getLogger(Vendor.class.getName()).severe("Did not obtain vendorId for vendorName '" + vendorName + "'");
		}
		return val;
	}
    
    public static int getVendorIdForAbbrev(String vendorAbbrev) {
    	ArchiveConnection c = null;
    	int val = -1;
    	try {
    		c = ArchiveConnection.getConnection("Vendor.getVendorIdForAbbrev");
    		String sqlStr = "SELECT vendorId FROM vendors WHERE vendorAbbrev = ?";
    		PreparedStatement stmt = c.prepareStatement(sqlStr);
    		stmt.setString(1, vendorAbbrev);
    		ResultSet rs = stmt.executeQuery();
    		// With duplicate abbreviations the loop keeps the id from the last row.
    		while (rs.next()) {
    			val = rs.getInt(1);
    		}
    		c.close("Vendor.getVendorIdForAbbrev");
    	} catch (Exception ex) {
    		ex.printStackTrace();
    		closeQuietly(c, "Vendor.getVendorIdForAbbrev");
    		Logger.getLogger(Vendor.class.getName()).severe("Exception " + ex + " thrown getting vendorId for " + vendorAbbrev);
    	}
    	if (val == -1) {
    		val = 0;
    		Logger.getLogger(Vendor.class.getName()).severe("Did not obtain vendorId for abbreviation '" + vendorAbbrev + "'");
    	}
    	return val;
    }
    
    public static List<Vendor> getVendorList() throws Exception {
        ArchiveConnection c = ArchiveConnection.getConnection("Vendor.getVendorList");
    	List<Vendor> aList;
    	try {
    		aList = getList(c, "");
    	} finally {
    		c.close("Vendor.getVendorList");
    	}
    	return aList;
    }
    
    /**
     * A null c means getConnection itself failed. Close errors are logged rather than thrown, so
     * the caller's own error path carries on.
     */
    private static void closeQuietly(ArchiveConnection c, String label) {
    	if (c != null) {
    		try {
    			c.close(label);
    		} catch (Exception e) {
    			LOGGER.severe("Exception " + e + " thrown closing connection for " + label);
    		}
    	}
    }
    
    public static String getVendorName(ArchiveConnection c, int vendorId) {
        // Returned unchanged when no row matches or the query fails.
        String vendorName= "VA";
        try {
            String sql = "select vendorName from vendors where vendorId = " + vendorId ;
            // The connection is left open for the caller.
            ResultSet rs = DataBaseReader.executeSql(c, sql);
            while (rs.next()) {
                vendorName = rs.getString(1);
            }
            return vendorName;
        } catch (Exception ex){
            LOGGER.severe("{getVendorId} - exception " + ex);
        }
        return vendorName;
    }
    
    public static String getVendorName(int vendorId) {
        try {
            // The inner getVendorName catches its own query errors, so exceptions reaching the
            // catch here come from opening or closing the connection, and they yield null.
            ArchiveConnection c = ArchiveConnection.getConnection("Vendor.getVendorName");
            String vendorName = getVendorName(c, vendorId);
            c.close("Vendor.getVendorName");
            return vendorName;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
	public static String getVendorNameForAbbrev(String vendorAbbrev) {
		ArchiveConnection c = null;
		String val = "";
		try {
			c = ArchiveConnection.getConnection("Vendor.getVendorNameForAbbrev");
			String sqlStr = "SELECT vendorName FROM vendors WHERE vendorAbbrev = ?";
			PreparedStatement stmt = c.prepareStatement(sqlStr);
			stmt.setString(1, vendorAbbrev);
			ResultSet rs = stmt.executeQuery();
			while (rs.next()) {
				val = rs.getString(1);
			}
			c.close("Vendor.getVendorNameForAbbrev");
		} catch (Exception ex) {
			ex.printStackTrace();
			closeQuietly(c, "Vendor.getVendorNameForAbbrev");
			Logger.getLogger(Vendor.class.getName()).severe("Exception " + ex + " thrown getting vendorId for " + vendorAbbrev);
		}
		// An empty result means either no match or a failure, and both are reported as
		// "Unavailable".
		if (val.length() == 0) {
			val = "Unavailable";
			Logger.getLogger(Vendor.class.getName()).severe("Did not obtain vendorName for abbreviation '" + vendorAbbrev + "'");
		}
		return val;
	}
    
    public static void main(String[] args) {
    	// Sets project 1 and the testing flag before any connection is opened, then prints the
    	// vendor list using each vendor's toString, which shows its name.
    	DataBaseReader.setProjectId(1);
    	DataBaseReader.testing = true;
    	
    	try {
			System.out.println("Vendors: " + getVendorList());
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
    	System.out.println("All Done!");
    	
    }

}
