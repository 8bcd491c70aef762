/*
 * Writes log rows (level, database name, machine and user details, message) into a messages table
 * in the mm_log database on the same server as DataBaseReader.url, and provides millisecond timing
 * helpers. The short post collects machine and user details from DataBaseReader and passes them to
 * the full post. postTiming is meant to pair with startTiming, and it reports its own failures
 * only to a java.util.logging Logger.
 */
package melmeren.database;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Date;
import java.util.logging.Logger;

public class Message {

	public static String driverName = "com.mysql.jdbc.Driver";
	public static String dataBaseUserId = "melmeren";
	public static String passwd = "PASSWORD_PLACEHOLDER";
	public static final String WARNING = "WARNING";
	public static final String INFO = "INFO";
	public static final String TIMING = "TIMING";
	protected static Logger LOGGER = Logger.getLogger( Message.class.getName() );

	public Message() {

	}
	
	/**
	 * Wall-clock milliseconds elapsed since startTime, normally a value returned by startTiming.
	 */
	public static long duration(long startTime) {
		long endTime = new Date().getTime();
		return endTime - startTime;
	}

	public static void post(String level, String msg) throws Exception {
		String projectInfo =" by Client = " + DataBaseReader.clientId +", projectId = " + DataBaseReader.getProjectId();
		post(level, DataBaseReader.getMacAddress(),
				System.getProperty("user.name"), 
				DataBaseReader.getLocalIpAddress().toString(), 
				DataBaseReader.getIpAddress(),
				DataBaseReader.enteredUserId,
				DataBaseReader.enteredUserProject,
				DataBaseReader.enteredUserRole,
				msg+projectInfo );
	}
	/*
	 * Writes the message into the messages table of the mm_log database that sits
	 * beside the current database.
	 */
	public static void post(String level, String macAddress, String owner, String localIp, String ip, String userId, String project, String role, String message)
			throws Exception {
			String loggingUrl = DataBaseReader.url;
			int loc = loggingUrl.lastIndexOf("/");
			// For a url ending in "/maindb", the log url ends in "/mm_log" instead, and "maindb"
			// becomes the db column value.
			loggingUrl = loggingUrl.substring(0, loc); // strip off the db
			loggingUrl += "/mm_log";
			String dataBase = DataBaseReader.url.substring(loc+1);
			message = DataBaseReader.encode(message);
			// A new connection is opened for every post and closed in the finally block, whether
			// or not the insert succeeds.
			Connection c = DriverManager.getConnection(loggingUrl, dataBaseUserId, passwd);
			try {
			String sql = "insert into messages (level, db, macAddress, owner, localIp, ip, userId, project, role,  message ) "
				+ " values ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
			PreparedStatement stmt = c.prepareStatement(sql);
			// n runs from 1 to 10, in the same order as the column list and placeholders.
			int n = 1;
			stmt.setString(n++, level);
			stmt.setString(n++, dataBase);
			stmt.setString(n++, macAddress);
			stmt.setString(n++, owner);
			stmt.setString(n++, localIp);
			stmt.setString(n++,  ip);
			stmt.setString(n++, userId);
			stmt.setString(n++, project);
			stmt.setString(n++, role);
			stmt.setString( n++,  message );
			stmt.execute();
			} finally {
			c.close();
			}
	}
	
	public static void postTiming(long startTime, String label) {
		long duration = duration( startTime );
		try {
			// The message takes the form "start,duration,label", for example "1700,250,load" for a
			// 250 ms step.
			post( TIMING, startTime+","+duration+","+label);
		}
		catch (Exception e) {
			// Failures are not rethrown, so timing calls never interrupt the caller.
			LOGGER.severe("Exception "+e+" trying to write to logger "+TIMING+"+"+startTime+","+duration+","+label);
		}
	}
	
	public static long startTiming() {
		return new Date().getTime();
	}

}
