package melmeren.main;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import melmeren.controller.MenuBar;
import melmeren.database.action.ArchiveMenuExtender;
import melmeren.modes.ModeController;

/**
 * Starts the editor window with the Archive menus and opens the map files given as arguments
 * (arguments that are not existing files are ignored).
 */
public class MelmeRenStarter {

	private static final Logger LOGGER = Logger.getLogger(MelmeRenStarter.class.getName());

	/** The user's editor properties, kept between runs. */
	private static final File AUTO_PROPERTIES = new File(System.getProperty("user.home"),
			".melmeren" + File.separator + "auto.properties");

	public static void main(String[] args) {
		MelmeRenStarter starter = new MelmeRenStarter();
		Properties defaults = starter.readDefaultPreferences();
		MelmeRen frame = new MelmeRen(defaults, starter.readUsersPreferences(defaults), AUTO_PROPERTIES);
		frame.init(null);
		ModeController controller = frame.createModeController(args);
		MenuBar menuBar = frame.getMelmeRenMenuBar();
		ArchiveMenuExtender extender = new ArchiveMenuExtender(menuBar);
		extender.addArchiveMenu(menuBar, controller);
		menuBar.setArchiveMenuExtender(extender);
		frame.loadMaps(args, controller);
		frame.setVisible(true);
	}

	/** The editor's defaults. */
	public Properties readDefaultPreferences() {
		Properties defaults = new Properties();
		defaults.setProperty("lookandfeel", "default");
		defaults.setProperty("standardrootnodestyle", "fork");
		return defaults;
	}

	/** The user's properties from ${user.home}/.melmeren/auto.properties, backed by defaults. */
	public Properties readUsersPreferences(Properties defaults) {
		Properties user = new Properties(defaults);
		if (AUTO_PROPERTIES.isFile()) {
			try (InputStream in = new FileInputStream(AUTO_PROPERTIES)) {
				user.load(in);
			} catch (IOException e) {
				LOGGER.log(Level.WARNING, "Could not read " + AUTO_PROPERTIES, e);
			}
		}
		return user;
	}
}
