package melmeren.database;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * A small pool of JDBC connections for one url, user and password. Connections handed out are not
 * tracked; a connection given back is made auto-commit again and kept for the next caller.
 */
public class ConnectionPool {

	private static final Logger LOGGER = Logger.getLogger(ConnectionPool.class.getName());

	private final String url;
	private final String user;
	private final String password;
	private final int increment;
	private final List<Connection> available = new ArrayList<Connection>();

	/**
	 * Loads the driver class and opens the initial connections.
	 *
	 * @param increment how many connections are opened when none is free
	 */
	public ConnectionPool(String url, String user, String password, String driver,
			int initialConnections, int increment) throws SQLException, ClassNotFoundException {
		Class.forName(driver);
		this.url = url;
		this.user = user;
		this.password = password;
		this.increment = Math.max(1, increment);
		addConnections(initialConnections);
	}

	private void addConnections(int count) throws SQLException {
		for (int i = 0; i < count; i++) {
			available.add(DriverManager.getConnection(url, user, password));
		}
	}

	/**
	 * Hands out a free connection that is still valid (stale ones are closed and dropped), opening
	 * increment new connections when none is free.
	 */
	public synchronized Connection getConnection() throws SQLException {
		while (!available.isEmpty()) {
			Connection c = available.remove(available.size() - 1);
			if (c.isValid(2)) {
				return c;
			}
			close(c);
		}
		addConnections(increment);
		return available.remove(available.size() - 1);
	}

	/**
	 * Takes a connection back. Switching auto-commit back on commits whatever the last user left
	 * uncommitted (JDBC semantics). A connection closed twice (TagAction closes its connection in
	 * createTag and again in doActionPerformed) is kept once, so it is not handed out twice.
	 */
	public synchronized void returnConnection(Connection c) {
		if (c == null || available.contains(c)) {
			return;
		}
		try {
			if (!c.getAutoCommit()) {
				c.setAutoCommit(true);
			}
			available.add(c);
		} catch (SQLException e) {
			LOGGER.warning("Dropping a connection that could not be reset: " + e);
			close(c);
		}
	}

	/** Closes every free connection. */
	public synchronized void releaseAll() {
		for (Connection c : available) {
			close(c);
		}
		available.clear();
	}

	private static void close(Connection c) {
		try {
			c.close();
		} catch (SQLException e) {
			LOGGER.fine("Close failed: " + e);
		}
	}
}
