// Plain stand-in for the mind-map editor host: the open map modules, one tab each.
package melmeren.controller;

import java.util.List;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

import melmeren.modes.MindMap;
import melmeren.view.MapModule;

public class MapModuleManager {
	private final Vector<MapModule> modules = new Vector<MapModule>();
	private final JTabbedPane tabs;

	/** tabs shows one tab per module, in the same order; its selected tab is the current module. */
	public MapModuleManager(JTabbedPane tabs) {
		this.tabs = tabs;
	}

	/** Adds module as the last tab and makes it the current one. */
	public void addMapModule(MapModule module) {
		modules.add(module);
		tabs.addTab(module.getDisplayName(), new JScrollPane(module.getTree()));
		tabs.setSelectedIndex(modules.size() - 1);
	}

	public List getMapModuleVector() {
		return modules;
	}

	/** The current module, or null when none is open. */
	public MapModule getMapModule() {
		int index = tabs.getSelectedIndex();
		return index < 0 ? null : modules.get(index);
	}

	public void nextMapModule() {
		if (!modules.isEmpty()) {
			tabs.setSelectedIndex((tabs.getSelectedIndex() + 1) % modules.size());
		}
	}

	/**
	 * Closes the current module. Unless force is set, a map with unsaved edits is closed only when
	 * the user agrees. Returns false when nothing was closed.
	 */
	public boolean close(boolean force) {
		MapModule module = getMapModule();
		if (module == null) {
			return false;
		}
		if (!force && !module.getModel().isSaved() && JOptionPane.showConfirmDialog(tabs,
				"The map " + module.getDisplayName() + " has unsaved changes. Close it anyway?", "Close map",
				JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
			return false;
		}
		int index = modules.indexOf(module);
		modules.remove(index);
		tabs.removeTabAt(index);
		return true;
	}

	/**
	 * Makes the open module of that map (by mapId; the name is not compared), vendor, branch and
	 * root dateStr current. Returns false when no such module is open.
	 */
	public boolean changeToMapModule(String mapName, int mapId, int vendorId, int branchId, String dateStr) {
		for (int i = 0; i < modules.size(); i++) {
			MindMap map = modules.get(i).getModel();
			String date = map.getRootNode().getAttribute("dateStr");
			if (map.getMapId() == mapId && map.getVendorId() == vendorId && map.getBranchId() == branchId
					&& (dateStr == null ? date == null : dateStr.equals(date))) {
				tabs.setSelectedIndex(i);
				return true;
			}
		}
		return false;
	}
}
