/*
 * Wraps one JDBC Connection, taken either from a shared static ConnectionPool or directly from
 * DataBaseReader depending on the static pooled flag, and forwards statement, commit and metadata
 * calls to it. getConnection builds the wrapper, whose constructor creates the pool on first use,
 * and then attaches the connection. close hands the connection back to the pool or closes it. A
 * transaction start time can be recorded as formatted text and is cleared again on close.
 */
package melmeren.database;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ArchiveConnection {

	private Connection c = null;
	private String name;

	private static int maximumOpen = 0;
	private static final int INITIAL_CONNECTIONS = 5;
	private static final int INCREMENT = 5;
	private String currentTime = null;
	/**
	 * Shared by every instance; it is created lazily by the first constructor call and replaced by
	 * releaseAll.
	 */
	private static ConnectionPool pool;

	/**
	 * close reads this flag at the moment of closing, so it should not change while connections
	 * are open, or a direct connection would be handed to the pool.
	 */
	public static boolean pooled = true;

	public static final SimpleDateFormat sdf = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	protected ArchiveConnection(String name) {
		this.name = name;
		// The throwaway connection checks that the database is reachable before the pool is built.
		// On any exception the trace is printed and pool stays null, so a later constructor call
		// tries again.
		if (pooled && pool == null) {
			try {
				Connection test = DataBaseReader.getConnection();
				test.close();
				pool = new ConnectionPool(DataBaseReader.url,
						DataBaseReader.dataBaseUserId, DataBaseReader.passwd,
						DataBaseReader.driverName, INITIAL_CONNECTIONS,
						INCREMENT);
			} catch (SQLException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void close(String name) {
		currentTime = null;
		if (pooled) {
			pool.returnConnection(c);
		} else {
			try {
				c.close();
			} catch (Exception e) {
			}
		}
	}

	public void commit() throws SQLException {
		c.commit();
	}

	public Statement createStatement() throws SQLException {
		return c.createStatement();
	}

	public String getCurrentTime() {
		return currentTime;
	}

	public DatabaseMetaData getMetaData() throws SQLException {
		return c.getMetaData();
	}

	public String getName() {
		return name;
	}

	public PreparedStatement prepareStatement(String sqlStr) throws SQLException {
		return c.prepareStatement(sqlStr);
	}

	public PreparedStatement prepareStatement(String sqlStr, int returnGeneratedKeys) throws SQLException {
		return c.prepareStatement(sqlStr, returnGeneratedKeys);
	}

	public void rollback() throws SQLException {
		c.rollback();
	}

	public void setAutoCommit(boolean b) throws SQLException {
		c.setAutoCommit(b);
	}

	public void setStartTransactionTime() {
		// Stored as text in the sdf pattern; getCurrentTime returns it until close resets it to
		// null.
		currentTime = sdf.format(new Date());
	}

	private void setName(String name) {
		this.name = name;
	}

	/**
	 * On failure the trace is printed and null is returned.
	 */
	public static ArchiveConnection getConnection(String name) {

		ArchiveConnection conn = null;
		conn = new ArchiveConnection(name);
		try {

			// The wrapper is built first, so the pool already exists when a pooled connection is
			// requested.
			if (pooled) {
				conn.c = pool.getConnection();
			} else {
				conn.c = DataBaseReader.getConnection();
			}

		} catch (Exception e) {
			e.printStackTrace();
			conn = null;
		}
		return conn;
	}

	/**
	 * Times ten pooled connection requests against ten direct ones, after one warm-up get and
	 * close that creates the pool.
	 */
	public static void main(String[] args) {
		DataBaseReader.testing = true;
		List<ArchiveConnection> connections = new ArrayList<ArchiveConnection>();
		pooled = true;
		ArchiveConnection conn = getConnection("TEST");
		conn.close("TEST");
		final int NUM_CONN = 10;
		long startTime = Message.startTiming();
		for (int i = 0; i < NUM_CONN; i++) {
			conn = getConnection("RETEST_" + i);
			if (conn != null)
				connections.add(conn);
		}
		long duration = Message.duration(startTime);
		System.out.println("Time to get " + NUM_CONN + " pooled connections "
				+ duration);
		pooled = false;
		startTime = Message.startTiming();

		for (int i = 0; i < NUM_CONN; i++) {
			try {
				getConnection("test" + i);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		duration = Message.duration(startTime);
		System.out.println("Time to get " + NUM_CONN + " connections "
				+ duration);

		System.out.println("All Done!");
		System.exit(0);

	} // end main

	public static void releaseAll() {

		if (pooled) {
			if (pool != null) // no pool yet when the database was unreachable so far
				pool.releaseAll();
			try {
				// After every pooled connection is released, a fresh pool is built from the
				// current DataBaseReader settings.
				pool = new ConnectionPool(DataBaseReader.url,
						DataBaseReader.dataBaseUserId, DataBaseReader.passwd,
						DataBaseReader.driverName, INITIAL_CONNECTIONS,
						INCREMENT);
			} catch (SQLException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}

	} // end releaseAll
}
