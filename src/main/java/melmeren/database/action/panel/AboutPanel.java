/*
 * Builds a modal About dialog summarising one map: its name and branch, node and branch counts,
 * last activity, vendor, matching release and the number of nodes not yet approved, followed by a
 * table of the unapproved nodes. The constructor reads the map name and date from the controller.
 * createDisplayCorePanel runs the database lookups and fills unapprovedNodeList, and only then is
 * the table built from that list. Each table row shows a node's generic id, its reason and its
 * label prefixed by its ancestors' labels.
 */
package melmeren.database.action.panel;

import melmeren.database.ArchiveConnection;
import melmeren.database.AugmentedTree;
import melmeren.database.Branch;
import melmeren.database.ComboObject;
import melmeren.database.ConceptMap;
import melmeren.database.DataBaseReader;
import melmeren.database.Tree;
import melmeren.database.TreeNode;
import melmeren.database.Vendor;
import melmeren.main.MelmeRenMain;
import melmeren.modes.mindmapmode.MindMapController;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class AboutPanel extends ActionTablePanel {
	private String[] columnNames = {"ID","Reason","Description"};
	private static final long serialVersionUID = 1L;
	
	protected JPanel displayPanel;
	protected SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	protected Object[] options = {btnString1};
	protected List<TreeNode> unapprovedNodeList = new ArrayList<TreeNode>();
	protected JScrollPane scrollPane;
	/**
	 * Pixel widths for the ID, Reason and Description columns, in columnNames order.
	 */
	private static final int aboutColWidths[] =     {100, 100, 1000};
	// default map name, only kept when test is set
	protected String mapName = "icu_tele.mm";
	protected int mapId;
	protected int vendorId;
	private String lastAction = "None";
	/**
	 * When set, the map name and date are not read from the controller and vendor 0 is used.
	 */
	private static boolean test = false;
	/**
	 * Holds the root node's "dateStr" attribute, which selects the matching release and is passed
	 * to AugmentedTree.
	 */
	protected String mapDate = null;
	
	/**
	 * Builds the About dialog for the map of the given controller.
	 *   
	 * @param aFrame The parent frame.
	 * @param dbr The database reader.
	 * @param controller The controller of the map this dialog describes.
	 */
	public AboutPanel(MelmeRenMain aFrame, DataBaseReader dbr, MindMapController controller)
	{
		super(aFrame, "About", true);
		this.dbr = dbr;
		this.controller = controller;
		System.out.println("AboutPanel.controller: " + 
		              System.identityHashCode(controller));
		if (!test) {
			mapName = controller.getMap().getMapName();
			mapDate = controller.getMap().getRootNode().getAttribute("dateStr");
		}
		btnString1 = "Done";
		// options captured btnString1 when the fields were initialised, so the new "Done" label
		// must be stored again here or the button keeps the old text.
		options[0] = btnString1;
		this.setPreferredSize(new Dimension(900, 600)); 
		displayPanel = createDisplayCorePanel();
		// A null panel comes only from checkMapName returning false; the dialog is then marked
		// cancelled and disposed before any GUI is built.
		if (displayPanel == null) {
			cancelled = true;
			exit = true;
			this.setVisible(false);
			dispose();
			return;
		}
		// unapprovedNodeList is filled by createDisplayCorePanel, so this must follow it; an early
		// return there leaves the list empty and the table without rows.
		scrollPane = createScrollingTable(getArray(unapprovedNodeList),aboutColWidths,columnNames); // action table
		scrollPane.setPreferredSize(new Dimension(600, 40));
		
		Object[] array = {displayPanel, scrollPane};
		createGui(array, options);	
	}
	
	public AboutPanel(MelmeRenMain aFrame, String title, boolean modal) {
		super(aFrame, title, modal);
	}
	
	/**
	 * Truncates at the first '<', so "a.mm<b" becomes "a.mm"; every path returns true.
	 */
	protected boolean checkMapName() {
		// drop everything from the first '<' on
		if (mapName.indexOf("<") != -1) {
			mapName = mapName.substring(0,mapName.indexOf("<"));
		}
		return true;
	}
	
	protected JPanel createDisplayCorePanel() {
		if (!checkMapName()) return null;
		
		// Create a JPanel to hold all other components 
		JPanel summaryPanel = new JPanel();

		setWaitCursor();
		// one connection is shared by all lookups below
		ArchiveConnection c = null;
		try {
			c = ArchiveConnection.getConnection("createDisplayCorePanel");
			mapId = ConceptMap.getMapId(c,mapName,DataBaseReader.getProjectId());
			// An unknown map yields a warning and an empty panel, not null, so the dialog still
			// opens; the finally block still closes the connection.
			if (mapId == -1) {
				JOptionPane.showMessageDialog(null,"No map is available for this name "+mapName,"WARNING", JOptionPane.WARNING_MESSAGE);
				restoreCursor();
				return summaryPanel;
			}
			branchTag = controller.getMap().getBranchTag();
			System.out.println("branchTag is " + branchTag);
			summaryPanel.setLayout(new BoxLayout(summaryPanel, BoxLayout.Y_AXIS));
			
			JPanel mapPanel = new JPanel();
			mapPanel.setLayout(new BoxLayout(mapPanel, BoxLayout.X_AXIS));
			mapPanel.setPreferredSize(new Dimension(50, 40));
			addTitledValue("Name", mapName, mapPanel);
			addTitledValue("Branch", branchTag, mapPanel);
			
			addTitledValue("Map", mapPanel, summaryPanel, false);
			
			JPanel versionPanel = new JPanel();
			versionPanel.setLayout(new BoxLayout(versionPanel, BoxLayout.X_AXIS));
			versionPanel.setPreferredSize(new Dimension(50, 30));
			
			// The first entry's date is taken as the last action; with no activity it stays
			// "None".
			List<ComboObject> last = Tree.getLastActivity(mapId);
			if (last != null && last.size() > 0) {
				lastAction = last.get(0).getDateStr();
			}
			if (!test) {
				vendorId = controller.getMap().getVendorId();
			} else {
				vendorId = 0;
			}
			Object[] releasesArray;
			String vendorName;
			String lastRelease = "None";
			String releaseId = "None";
			releasesArray = ConceptMap.getReleasesForMap(c, mapName, controller.getMap().getBranchId());
			if (releasesArray != null && releasesArray.length > 0) {
				// Takes the first release whose date string equals the map's date exactly; without
				// a match, the release date and number both stay "None".
				for (int i = 0; i < releasesArray.length; i++) {
					ComboObject co = (ComboObject)releasesArray[i];
					if (co.getDateStr().equals(mapDate)) {
						lastRelease = co.getDateStr();
						releaseId = co.getReleaseId();
						break;
					}
				}
			}
			LOGGER.finest("getting pending items from " + mapName + " after " + lastRelease);
			AugmentedTree tree = new AugmentedTree(
					mapName, vendorId, mapDate, DataBaseReader.getProjectId());
			vendorName = Vendor.getVendorName(c,vendorId);
			// total nodes
			addTitledValue("Total Nodes", (new StringBuilder().append(tree.getNodes().size())).toString(), versionPanel);
			// total branches
			addTitledValue("Total Branches", (new StringBuilder().append(tree.size())).toString(), versionPanel);
			// last action
			addTitledValue("Last Action", lastAction, versionPanel);
			
			summaryPanel.add(versionPanel);
			
			JPanel vendorPanel = new JPanel();
			vendorPanel.setLayout(new BoxLayout(vendorPanel, BoxLayout.X_AXIS));
			vendorPanel.setPreferredSize(new Dimension(50, 30));
			
			// vendor name
			addTitledValue("Vendor Name", vendorName, vendorPanel);
			// last release
			addTitledValue("Last Release", lastRelease, vendorPanel);
			addTitledValue("Release #", (new StringBuilder().append(releaseId)).toString(), vendorPanel);

			int unapprovedCount = getUnapprovedCount(tree.getNodes());
			if (unapprovedCount == -1) unapprovedCount = 0;
			addTitledValue("Unapproved Changes", (new StringBuilder().append(unapprovedCount)).toString(), vendorPanel);
			unapprovedNodeList = tree.getUnapprovedNodes();
			summaryPanel.add(vendorPanel);
			// A map with unsaved edits gets a warning panel appended.
			if (!controller.getMap().isSaved()) {
				addUncommitedChangesWarningPanel(summaryPanel,null);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (c != null) {
				c.close("createDisplayCorePanel");
			}
		}
		
		if (scrollPane != null) {
			summaryPanel.remove(scrollPane);
		}
		restoreCursor();
		return summaryPanel;
	}
	
	/**
	 * Rebuilds the summary, which refreshes unapprovedNodeList, then appends a new table of those
	 * nodes below it.
	 */
	protected JPanel createDisplayPanel() {		
		JPanel summaryPanel = createDisplayCorePanel();
		if (summaryPanel != null) {
			setWaitCursor();
			scrollPane = createScrollingTable(getArray(unapprovedNodeList),aboutColWidths,columnNames); // action table
			scrollPane.setPreferredSize(new Dimension(600, 20));
			summaryPanel.add(scrollPane);
			restoreCursor();
		}
		
		return summaryPanel;
	}
	
	/**
	 * Prefixes each ancestor's label in turn; since getParentsOf lists the nearest first, node C
	 * under B under A gives "A | B | C".
	 */
	protected String generateFullLabel(TreeNode theNode)
	{
		String aString = new String(theNode.getLabel());
		Iterator parents;
		List theParentNodes;
		theParentNodes = getParentsOf(theNode);
		
		parents = theParentNodes.iterator();
		while(parents.hasNext())
		{
			aString = ((TreeNode)parents.next()).getLabel() + " | " + aString;
		}
		
		return aString;
	}
	
	/**
	 * Builds one row per node, in list order, matching the ID, Reason and Description columns; an
	 * empty list gives a table with no rows.
	 */
	protected Object[][] getArray(List<TreeNode> items) {
		Object[][] data =new Object[items.size()][3];
		for(int i=0;i<items.size();i++) {
			TreeNode node = items.get(i);
			int k = 0;
			data[i][k++] = node.getGenericId();
			data[i][k++] = node.getReason();
			data[i][k++] = generateFullLabel(node);
		}
		return data;
	}
	
	/**
	 * Climbs until the current node's parent id ends with "-1" or a parent is missing. The start
	 * node is excluded, and the result runs nearest first, ending with the topmost node found. A
	 * node whose own parent id ends with "-1" gets an empty list.
	 */
	protected List<TreeNode> getParentsOf(TreeNode node) {
		List<TreeNode> nodes = new ArrayList<TreeNode>(); 
		while (!node.getParentId().endsWith("-1")) {
			node = node.getParent();
			if (node == null) break;
			nodes.add(node);
		}
		return nodes;
	}
	
	protected List<TreeNode> getTheTreeNodes() {
		return unapprovedNodeList;
	}

	/**
	 * A basic implementation of an outputSelection method.  Subclasses can
	 * over-ride if they wish.
	 * 
	 * @param table The table which has a selection (there may be more than one.
	 */
	protected void outputSelection(JTable table) {
	    // just a blank method
	}

	/**
	 * Repacks the dialog.
	 */
	protected void handleActionPerformed(ActionEvent e) {
		pack();
	}
	
	/**
	 * Returns the branches that are neither approved nor rejected as of
	 * lastAction.
	 */
	protected List<Branch> removeOldApprovedChanges(List<Branch> aList) {
		List<Branch> retList = new ArrayList<Branch>();
		
		for (int i = 0; i < aList.size(); i++) {
			Branch aBranch = aList.get(i);
			// lastAction stays "None" unless createDisplayCorePanel found activity for the map.
			if (!aBranch.isApproved(lastAction) && !aBranch.isRejected(lastAction)) {
				retList.add(aBranch);
			}
		}
		
		return retList;
	}
	
	private int getUnapprovedCount(List<TreeNode> nodes) {
		int count = 0;
		
		for (int i = 0; i < nodes.size(); i++) {
			// Any status other than "A" counts, so a list of fully approved nodes gives 0.
			if (!nodes.get(i).getStatus().equals("A")) {
				count++;
			}
		}
		return count;
	}
}
