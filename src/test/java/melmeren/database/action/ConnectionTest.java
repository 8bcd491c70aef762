/*
 * Starts the program on its own thread with a wrong password so the login is refused, then drives
 * Archive ▸ Connection... twice. The first attempt uses a wrong database password and the second
 * keeps the stored one; each is checked against the connection flag and the saved settings file.
 * Both tests share the one frame found after startup. The settings file's bytes are read before
 * anything runs, and after all tests they are written back or the file is deleted.
 */
package melmeren.database.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import melmeren.ArchiveGui;
import melmeren.database.DataBaseReader;
import melmeren.main.MelmeRen;
import melmeren.main.MelmeRenStarter;

/**
 * A refused login at start leaves the reduced Archive menu; Archive ▸ Connection... then refuses
 * wrong settings and saves working ones. The settings file is put back as it was afterwards.
 */
public class ConnectionTest {

	/**
	 * The per-user settings file that Connection... writes; the second test reads url and password
	 * back from it.
	 */
	private static final File SETTINGS = new File(System.getProperty("user.home"),
			".melmeren" + File.separator + "database.properties");
	private static byte[] savedSettings;
	private static MelmeRen frame;

	@BeforeClass
	public static void startWithAWrongPassword() throws Exception {
		// null records that no file existed, which restoreSettings turns into a delete.
		savedSettings = SETTINGS.exists() ? java.nio.file.Files.readAllBytes(SETTINGS.toPath()) : null;
		ArchiveGui.resetDatabase();
		// main runs off the test thread, so the test thread stays free to answer the Login dialog
		// and the refusal message.
		Thread starter = new Thread(new Runnable() {
			public void run() {
				MelmeRenStarter.main(new String[0]);
			}
		}, "starter");
		starter.start();
		Window login = ArchiveGui.waitForWindow("Login");
		ArchiveGui.type(login, 0, "admin");
		ArchiveGui.type(login, 1, "wrong");
		ArchiveGui.click(login, "Login");
		ArchiveGui.click(ArchiveGui.waitForWindow("is not valid for project"), "OK");
		// Startup gets up to 30 seconds to return, then the showing MelmeRen frame is taken from
		// all frames; frame stays null if none shows.
		starter.join(30000);
		for (Frame f : Frame.getFrames()) {
			if (f instanceof MelmeRen && f.isShowing()) {
				frame = (MelmeRen) f;
			}
		}
	}

	@AfterClass
	public static void restoreSettings() throws Exception {
		if (savedSettings == null) {
			SETTINGS.delete();
		} else {
			java.nio.file.Files.write(SETTINGS.toPath(), savedSettings);
		}
	}

	@Test
	public void refusedLoginShowsOnlyConnection() {
		assertEquals(Arrays.asList("Connection...", ArchiveMenuExtender.versionData),
				ArchiveGui.menuLabels(frame, "Archive"));
		for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++) {
			assertFalse("Admin".equals(frame.getJMenuBar().getMenu(i).getText()));
		}
	}

	@Test
	public void connectionRefusesWrongSettingsAndSavesWorkingOnes() throws Exception {
		String url = DataBaseReader.url.replace("localhost", "127.0.0.1");
		ArchiveGui.menu(frame, "Archive", "Connection...");
		Window dialog = ArchiveGui.waitForWindow("Database Connection");
		ArchiveGui.type(dialog, 0, url);
		// Field 2 gets a wrong password; after the refusal the flag still reports no database and
		// the stored password is still archive.
		ArchiveGui.type(dialog, 2, "not-the-password");
		ArchiveGui.click(dialog, "OK");
		ArchiveGui.click(ArchiveGui.waitForWindow("The connection failed for the given parameters!"), "OK");
		ArchiveGui.waitUntilGone("The connection failed");
		assertTrue(DataBaseReader.noDataBase);
		assertEquals("archive", DataBaseReader.passwd);

		ArchiveGui.menu(frame, "Archive", "Connection...");
		dialog = ArchiveGui.waitForWindow("Database Connection");
		ArchiveGui.type(dialog, 0, url);
		ArchiveGui.click(dialog, "OK");
		ArchiveGui.waitUntilGone("Database Connection");
		// The connection may complete after the dialog closes, so the flag is polled every 100 ms
		// for up to 30 seconds.
		long end = System.currentTimeMillis() + 30000;
		while (DataBaseReader.noDataBase && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
		assertFalse(DataBaseReader.noDataBase);
		Properties saved = new Properties();
		InputStream in = new FileInputStream(SETTINGS);
		try {
			saved.load(in);
		} finally {
			in.close();
		}
		assertEquals(url, saved.getProperty("url"));
		assertEquals("archive", saved.getProperty("password"));
	}
}
