package melmeren.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.security.Permission;

import org.junit.Test;

/** The connection-pool timing run from the console against the configured database. */
public class ArchiveConnectionTest {

	@Test
	public void mainTimesPooledAndPlainConnections() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission p) {
			}

			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		String exit = "";
		try {
			ArchiveConnection.main(new String[0]);
		} catch (SecurityException e) {
			exit = e.getMessage();
		} finally {
			System.setSecurityManager(null);
			System.setOut(out);
		}
		String printed = buf.toString("UTF-8");
		assertEquals("exit 0", exit);
		assertTrue(printed, printed.matches("(?s)Time to get 10 pooled connections \\d+\\s+"
				+ "Time to get 10 connections \\d+\\s+All Done!\\s*"));
	}
}
