// Plain stand-in for the mind-map editor host: the main window (map tabs, status line, bottom labels, user properties).
package melmeren.main;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.GridLayout;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import melmeren.controller.Controller;
import melmeren.controller.MapModuleManager;
import melmeren.controller.MenuBar;
import melmeren.modes.ControllerAdapter;
import melmeren.modes.MapAdapter;
import melmeren.modes.ModeController;
import melmeren.modes.mindmapmode.MindMapController;

public class MelmeRen extends JFrame implements MelmeRenMain {
	public Logger logger = Logger.getLogger(MelmeRen.class.getName());

	public ImageIcon mWindowIcon;

	private final Properties userProperties;
	private final File autoPropertiesFile;
	private final Controller controller;
	private final MenuBar menuBar;
	private final JLabel status = new JLabel(" ");
	private final JLabel vendorLabel = new JLabel(" ");
	private final JLabel importLabel = new JLabel(" ");

	/**
	 * userProperties (backed by defaultProperties) are saved to autoPropertiesFile on every
	 * setProperty.
	 */
	public MelmeRen(Properties defaultProperties, Properties userProperties, File autoPropertiesFile) {
		super("MelmeRen - MindMap Mode");
		this.userProperties = userProperties;
		this.autoPropertiesFile = autoPropertiesFile;
		JTabbedPane tabs = new JTabbedPane();
		this.controller = new Controller(this, new MapModuleManager(tabs));
		this.menuBar = new MenuBar(controller);
		setJMenuBar(menuBar);
		JPanel bottom = new JPanel(new GridLayout(1, 3));
		bottom.add(status);
		bottom.add(vendorLabel);
		bottom.add(importLabel);
		getContentPane().add(tabs, BorderLayout.CENTER);
		getContentPane().add(bottom, BorderLayout.SOUTH);
		setDefaultCloseOperation(EXIT_ON_CLOSE);
	}

	/** Sizes and places the window; feedBack (may be null) hears of it. */
	public void init(FeedBack feedBack) {
		if (feedBack != null) {
			feedBack.increase("Laying out the window");
		}
		setSize(900, 650);
		setLocationRelativeTo(null);
	}

	public ModeController createModeController(String[] args) {
		return controller.getModeController();
	}

	/** Opens each argument that names an existing file as a map; other arguments are ignored. */
	public void loadMaps(String[] args, ModeController modeController) {
		MindMapController mindMapController = (MindMapController) modeController;
		for (String arg : args) {
			File file = new File(arg);
			if (!file.isFile()) {
				continue;
			}
			try {
				MapAdapter model = mindMapController.newModel((ControllerAdapter) modeController);
				model.load(file);
				mindMapController.newMap(model);
			} catch (Exception e) {
				logger.log(Level.WARNING, "Could not open " + file, e);
				out("Could not open " + file + ": " + e.getMessage());
			}
		}
		menuBar.updateMenus(mindMapController); // the Archive items follow the maps now open
	}

	public URL getResource(String name) {
		return MelmeRen.class.getClassLoader().getResource(name);
	}

	public Controller getController() {
		return controller;
	}

	public MenuBar getMelmeRenMenuBar() {
		return menuBar;
	}

	public String getProperty(String key) {
		return userProperties.getProperty(key);
	}

	public void setProperty(String key, String value) {
		userProperties.setProperty(key, value);
		autoPropertiesFile.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(autoPropertiesFile)) {
			userProperties.store(out, "MelmeRen user properties");
		} catch (IOException e) {
			logger.log(Level.WARNING, "Could not save " + autoPropertiesFile, e);
		}
	}

	public void out(String msg) {
		status.setText(msg);
	}

	public void setWaitingCursor(boolean waiting) {
		setCursor(Cursor.getPredefinedCursor(waiting ? Cursor.WAIT_CURSOR : Cursor.DEFAULT_CURSOR));
	}

	/** Shows vendor, date and view of the current map at the bottom of the window. */
	public void setVendorLabel(String vendorName, String dateStr, String viewName) {
		vendorLabel.setText(vendorName + " " + dateStr + viewName);
	}

	public void setImportLabel(String text) {
		importLabel.setText(text);
	}
}
