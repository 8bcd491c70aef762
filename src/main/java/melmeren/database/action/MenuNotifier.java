/*
 * Enables and disables database menu items to match the state of the current map. Items and their
 * actions are registered in pairs through addListenerItem and kept at matching indexes of two
 * lists. Each notifyAll call reads flags from the new controller's map, re-enables every item,
 * then applies rules keyed on the item's visible text, with later text-specific rules overriding
 * the earlier list checks. For the History item it refreshes the history panel if that panel is
 * showing.
 */
package melmeren.database.action;

import melmeren.database.ConceptMap;
import melmeren.database.DataBaseReader;
import melmeren.database.action.panel.HistoryPanel;
import melmeren.modes.MindMap;
import melmeren.modes.MindMapNode;
import melmeren.modes.ModeController;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class MenuNotifier {
	private JMenuBar menuBar;
	private ModeController modeController;
	/**
	 * Parallel to items: the action at index i belongs to the item at index i, and
	 * getHistoryAction depends on that pairing.
	 */
	private List<JMenuItem> items = new ArrayList<JMenuItem>();
	private List<AbstractDatabaseAction> actions = new ArrayList<AbstractDatabaseAction>();
	
	private boolean isCompareMap = false;
	private boolean isVHAmap = false;
	/**
	 * Items enabled only when an archived map is open; for Compare, Tag, Review Changes, Branch
	 * and Merge, the text-specific rules later in notifyAll replace that result.
	 */
	private final static String[] needMapActions = {"About this map...",
		"Compare...",
		"Tag...",
		"Review Changes...",
		"View Management",
		"Quality Analysis...",
		"Branch...",
		"Merge..."};
	private final static String[] requiresCleanMap = {"Branch...",
		"Merge...","New View..."};
	private final static String[] needReleaseHistory = {"Release Data"};
	public MenuNotifier(JMenuBar menuBar, ModeController modeController) {
		this.menuBar = menuBar;
		this.modeController = modeController;
	}
	public void addListenerItem(JMenuItem item, AbstractDatabaseAction action) {
		items.add(item);
		actions.add(action);
		if(item.getText().equals("History")) {
			System.out.println("History has action "+System.identityHashCode(action));
		}
	}
	public List<JMenuItem> getItems() {
		return items;
	}
	public void notifyAll(final ModeController newModeController) {
		MindMap map = newModeController.getMap();
		boolean hasMap = false;
		boolean hasArchivedMap = false;
		boolean hasReleases = false;
		boolean isView = false;
		boolean isEdited = false;

		// With no map every flag stays false, so map-dependent items end up disabled, while Load
		// Test Data and items matching no rule stay enabled.
		if(map != null) {
			hasMap = true;//note that we get true regardless of whether it's an archived map
			isVHAmap = newModeController.getMap().getVendorId() == 0;
			isEdited = !newModeController.getMap().isSaved();
			final MindMapNode node = map.getRootNode();
			map.getViewName();
			isCompareMap = map.isCompareMap();
			if(node.getAttribute("dateStr") != null) {//only true if archived map
				hasArchivedMap = true;				
				// While a view is being edited, releases are not queried, so Release Data stays
				// disabled.
				if(DataBaseReader.editingView) {
					isView = true;
				} else {
					hasReleases = doesMapHaveReleases(map.getMapName(),DataBaseReader.getProjectId(),map.getBranchId());
				}
			}
		}
		for (int i = 0; i < items.size(); i++) {
			JMenuItem item = items.get(i);
			// Example: for "Branch..." needsMap first sets it to hasArchivedMap, then the
			// Branch/Merge rule below overwrites that value.
			item.setEnabled(true);//defaults to these items being enabled rather than disabled
			if(needsMap(item.getText())) {
				item.setEnabled(hasArchivedMap);
			}
			if(needsReleases(item.getText())) {
				item.setEnabled(hasReleases);
			}
			if(item.getText().equals("History")) {
				HistoryAction ha = getHistoryAction(actions);
				HistoryPanel p = ha.hp;
				
				// The refresh command is "Graph" or "Table" to match the panel's current display;
				// the History menu item itself stays enabled.
				if(p != null && p.isVisible()) {//only refresh the panel while it is being viewed
					String action = "Table";
					if(p.isGraph()) {
						action = "Graph";
					}
					p.refresh(new ActionEvent(p,0,action));
				}
				continue;
			}
			if(item.getText().equals("Commit...")) {
				item.setEnabled( !isView && hasMap);
				continue;
			}
			if(item.getText().equals("Compare...")
					|| (item.getText().equals("Tag..."))
					|| (item.getText().equals("Review Changes..."))
					|| (item.getText().equals("Vendor Data"))
					|| (item.getText().equals("Date Differences"))) {
				item.setEnabled(hasMap && !isView && hasArchivedMap);
				continue;
			}
			if(item.getText().equals("New View...")) {
				item.setEnabled(!DataBaseReader.newView && !isView && hasMap);
				continue;
			}
			if(item.getText().equals("Commit View...")) {
				item.setEnabled(isView && hasMap);
				continue;
			}
			if (item.getText().equals("Branch...")
					|| item.getText().equals("Merge...")) {
				// isEdited is true when the map reports unsaved changes, so branching or merging
				// is offered only on a saved map.
				item.setEnabled(isVHAmap && hasMap && !isEdited);
				continue;
			}
			if(item.getText().equals("Load Test Data...")) {
				item.setEnabled((DataBaseReader.getProjectId() == 1) && (!DataBaseReader.url.contains("mm_prod")));
				continue;
			}
		}
	}

	/**
	 * Any exception while reading releases is printed and treated as no releases, which disables
	 * Release Data.
	 */
	private boolean doesMapHaveReleases(String mapName, int projectId, int branchId) {
		boolean val = false;
		try {
			val = ConceptMap.getReleasesForMap(mapName, branchId).length != 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return val;
	}
	/**
	 * Finds the first item whose text is History and returns the action at the same index, or null
	 * when no item has that text.
	 */
	private HistoryAction getHistoryAction(List<AbstractDatabaseAction> actions) {
		//TODO - add internal name for item, use it instead of value!
		for (int i = 0; i < items.size(); i++) {
			JMenuItem item = items.get(i);
			if(item.getText().equals("History")) {
				return (HistoryAction) actions.get(i);
			}
		}
		return null;
	}
	/**
	 * Exact, case-sensitive comparison with each listed label.
	 */
	private boolean needsMap(String text) {
		for (int i = 0; i < needMapActions.length; i++) {
			if(text.equals(needMapActions[i])) {
				return true;
			}
		}
		return false;
	}
	private boolean needsReleases(String text) {
		for (int i = 0; i < needReleaseHistory.length; i++) {
			if(text.equals(needReleaseHistory[i])) {
				return true;
			}
		}
		return false;
	}
}
