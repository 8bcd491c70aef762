package melmeren.database;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import melmeren.ArchiveGui;

/** The connection-pool timing run from the console against the configured database. */
public class ArchiveConnectionTest {

	@Test
	public void mainTimesPooledAndPlainConnections() throws Exception {
		String printed = ArchiveGui.runMain(null, ArchiveConnection.class);
		assertTrue(printed, printed.matches("(?s)Time to get 10 pooled connections \\d+\\s+"
				+ "Time to get 10 connections \\d+\\s+All Done!\\s*exit 0"));
	}
}
