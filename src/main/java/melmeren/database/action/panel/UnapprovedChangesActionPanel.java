/*
 * Shows a dialog table of unapproved tree nodes counted per map, branch and vendor, and opens a
 * review when a row is picked. The controller constructor builds the table at once: getMyData
 * fetches the unapproved nodes over one archive connection, getUnapprovedCounts packs each node's
 * map, branch and vendor ids into one long key and tallies nodes per key in a sorted map, and
 * fillInValues turns each key back into a row of map name, branch tag, vendor abbreviation,
 * current date and count. Selecting a row makes outputSelection check out that map version and run
 * the review action, with lastRow stopping repeat handling of the same row.
 */
package melmeren.database.action.panel;

import melmeren.database.ArchiveConnection;
import melmeren.database.ConceptMap;
import melmeren.database.DataBaseReader;
import melmeren.database.MapTag;
import melmeren.database.Message;
import melmeren.database.TreeNode;
import melmeren.database.Vendor;
import melmeren.database.action.CheckoutAction;
import melmeren.database.action.ReviewAction;
import melmeren.main.MelmeRenMain;
import melmeren.modes.mindmapmode.MindMapController;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

public class UnapprovedChangesActionPanel extends ActionTablePanel {

	/**
	 * Built from btnString1 when the object is created, so the controller constructor rebuilds it
	 * after changing btnString1 to "Done"; without that the button would keep the earlier label.
	 */
	private Object[] options = { btnString1 };
	private JPanel displayPanel;
	/**
	 * Stored by the controller constructor; the table itself is filled from the archive query, not
	 * from this array.
	 */
	private ConceptMap[] mapArray;
	/**
	 * Row last handled by outputSelection; -1 means none, so the next selection of any row is
	 * acted on.
	 */
	private int lastRow = -1;
	
	private final static String[] columnNames = new String[]{ 
		"Map","Branch","Vendor","Date","Number"  };
	private final static int[] columnWidths = new int[]{ 200, 100, 50, 150, 100};
	/**
	 * Key layout: mapId * 1,000,000 + branchId * 1,000 + vendorId. Example: map 12, branch 3,
	 * vendor 7 gives 12003007. Decoding gives back the same ids only while branchId and vendorId
	 * stay between 0 and 999.
	 */
	private final static long BUMPUP = 1000000;  // 	1M for mapId
	private final static long BUMP   = 1000;     //     1K for branchId
	private final static int  MAPNAME_COLUMN = 0;
	private final static int  BRANCH_COLUMN = 1;
	private final static int  VENDOR_COLUMN = 2;
	private final static int  DATE_COLUMN = 3;
	private final static int  NUMBER_COLUMN = 4;
	
	public UnapprovedChangesActionPanel(MelmeRenMain aFrame, String title) {
		this(aFrame,"Unapproved Map Counts",false);
	}
	
	public UnapprovedChangesActionPanel(MelmeRenMain aFrame, String title, boolean val) {
		super(aFrame,title,val);
	}
			
	public UnapprovedChangesActionPanel(MindMapController controller,ConceptMap[] maps) {
		this(controller.getFrame(),"Unapproved Change Counts",true);
        this.theFrame = controller.getFrame();
		mapArray = maps;
		this.btnString1 = "Done";
		this.options = new Object[] { btnString1 };
		this.setPreferredSize(new Dimension(750,300));
		// The table and its counts are queried here, before the GUI is created.
		this.displayPanel = createDisplayPanel();
		// A null panel marks the dialog as cancelled and leaves before createGui runs.
		if (displayPanel == null) {
			this.cancelled = true;
			this.exit = true;
			this.setVisible(false);
			this.dispose();
			return;
		}
		Object[] array = new Object[] { displayPanel };
		this.createGui(array, options);
	}
		
	
    /**
     * Removes the map part and divides by 1,000. For 12003007: map 12, 12003007 - 12000000 = 3007,
     * 3007 / 1000 = 3.
     */
    public int getBranchId(long key) {
    	long mapId = getMapId(key);
    	//			Get the reduced value
    	return (int) ((key - (mapId * BUMPUP))/BUMP);
    }
    
	/**
	 * Integer division drops the branch and vendor parts, so 12003007 gives map 12.
	 */
	public int getMapId(long key) {
		return (int) (key / BUMPUP);
	}

	@Override
	protected void outputSelection(JTable table) {
		int row = table.getSelectedRow();
		// Repeat calls for the row already handled return early. Selecting the same row again does
		// nothing until a different row has been chosen, unless opening it failed.
		if (row == lastRow) return;

		System.out.println("Selected " + row);
		lastRow = row;
		MyTableModel model = (MyTableModel)table.getModel();
		System.out.println("Create Review Panel for " + model.getValueAt(row,0) + ", " +
				model.getValueAt(row,1) + ", " + model.getValueAt(row, 2)+ ", " + 
				model.getValueAt(row, 3));
		// The map is found again by name in the current project because the row holds only display
		// strings; the vendor id comes back from the abbreviation shown in the Vendor column.
		CheckoutAction ca = new CheckoutAction(controller);
		int vendorId = Vendor.getVendorIdForAbbrev((String)model.getValueAt(row, VENDOR_COLUMN));
		String vendorName = Vendor.getVendorName(vendorId);
		String mapName = (String)model.getValueAt(row,MAPNAME_COLUMN);
		try {
			int mapId = ConceptMap.getMapId(mapName,DataBaseReader.getProjectId());
			int theBranchId = getBranchId(mapId, (String)model.getValueAt(row, BRANCH_COLUMN));
			// The row's date string is passed so the version checked out matches the date shown;
			// the review action then works on that checked-out map.
			ca.createMap((String)model.getValueAt(row,MAPNAME_COLUMN), theBranchId, 
					(String)model.getValueAt(row, DATE_COLUMN), vendorId, vendorName,0, mapId);
			ReviewAction ra = new ReviewAction(controller);
			ra.actionPerformed(null);
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, "Could not open the review for " + mapName);
			// The other selection listener still reports this click, so the row is freed only
			// after it has been handled.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					lastRow = -1;
				}
			});
		}
	}
	/**
	 * Builds the whole table in one go; a query with no unapproved nodes gives a table with no
	 * rows.
	 */
	private JPanel createDisplayPanel() {
		JPanel panel = new JPanel();
		JScrollPane scrollPane = createScrollingTable(getMyData(),columnWidths,columnNames);
		scrollPane.setPreferredSize(new Dimension(600,200));
		panel.add(scrollPane);
		return panel;
	}
	
	/**
	 * Adds one table row whose five cells follow columnNames; the count is stored as text.
	 */
	private void fillInValues(List<String[]> list,String lastMapName, String lastBranchName,
			int lastVendorId, int count) {
		String[] values = new String[5];
		values[0] = lastMapName;
		values[1] = lastBranchName;
		values[2] = Vendor.getVendorAbbreviation(lastVendorId);
		// If the lookup throws, mapId stays -1 and the date is left blank.
		int mapId = -1;
		try {
			mapId = ConceptMap.getMapId(lastMapName,DataBaseReader.getProjectId());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The date is the current date of the map at its head tag for this vendor.
		values[3] = mapId < 0 ? "" : ConceptMap.getCurrentDateForMap(lastMapName, MapTag.getHeadIdFor(mapId), lastVendorId).getDateStr();
		values[4] = ""+count;
		list.add(values);
	}
	
	/**
	 * Looks the branch id up by map id and tag, the reverse of getBranchName, since the table
	 * shows only the tag.
	 */
	private int getBranchId(int mapId, String branchTag) {
		return MapTag.getBranchId(mapId, branchTag);
	}

	private String getBranchName(long key) {
		int branchId = getBranchId(key);
		return MapTag.getTagForBranchId(branchId);
	}

	/**
	 * Example: map 12, branch 3, vendor 7 gives 12 * 1,000,000 + 3 * 1,000 + 7 = 12003007. mapId *
	 * BUMPUP is done in long arithmetic because BUMPUP is a long.
	 */
	private long getKey(int mapId, int branchId, int vendorId) {
		return (mapId * BUMPUP) + (branchId * BUMP) + vendorId;
	}

	private String getMapName(long key) {
		int mapId = getMapId(key);
		return ConceptMap.getMapName(mapId);
	}

	/**
	 * Times the fetch and the count phases separately, then copies each String[] row into an
	 * Object[][] of five columns for the table model.
	 */
	private Object[][] getMyData() {
		long startGetUnapprovedNodes = Message.startTiming(); 
		List<TreeNode> unapproved = getUnapprovedNodes();
		Message.postTiming(startGetUnapprovedNodes,"GET_UNAPPROVED_NODES,");
		//		Get the sorted counts
		long startGetUnapprovedCounts = Message.startTiming(); 
		List<String[]> countData = getUnapprovedCounts(unapproved);
		Message.postTiming(startGetUnapprovedCounts,"GET_UNAPPROVED_COUNTS,");
		Object[][] data = new Object[countData.size()][5];
		for (int i = 0; i < countData.size(); i++) {
			String[] values = countData.get(i);
			for (int j = 0; j < values.length; j++) {
				data[i][j] = values[j];
			}
		}

		return data;
	}
	
	private List<String[]> getUnapprovedCounts(List<TreeNode> unapproved) {
		List<String[]> list = new ArrayList<String[]>();
		// A TreeMap keeps keys in ascending order, so rows come out sorted by map id, then branch
		// id, then vendor id.
		Map <Long, Integer> mapBranchHash = new TreeMap<Long,Integer>();
		if (unapproved.size() == 0) return list;
		for (int i = 0; i < unapproved.size(); i++) {
			TreeNode aNode = unapproved.get(i);
			long key = getKey(aNode.getMapId(),aNode.getBranchId(),aNode.getVendorId());
			// A key below 1,000,000 means the map part is 0 or less; the dialog reports the node's
			// ids, and the node is still counted.
			if (key < BUMPUP) {
					JOptionPane.showMessageDialog(null, "key is: " + key + "\nSomething is wrong!\n" +
							"mapId = " + aNode.getMapId() + "\nBranchId = " + aNode.getBranchId() + 
							"\nVendorId = " + aNode.getVendorId());
			}
			// The first node for a key starts its count at 0, and every node then adds one, so
			// three nodes with key 12003007 give a count of 3.
			Object obj = mapBranchHash.get(key);
			if (obj == null) {
				mapBranchHash.put(key, new Integer(0));
				obj = mapBranchHash.get(key);
			}
			int count = ((Integer)obj).intValue();	
			count = count + 1;
			mapBranchHash.put(key,count);
		}
		Iterator<Long> it = mapBranchHash.keySet().iterator();	
		while (it.hasNext()) {
			long key = it.next().longValue();
			int count = mapBranchHash.get(key);	
			// Each key is split back into map name, branch tag and vendor id for display.
			fillInValues(list,getMapName(key),getBranchName(key),getVendorId(key), count);			
		}
		return list;
	}
	
	/**
	 * If the connection or the query throws, the stack trace is printed and an empty list is
	 * returned, so the table simply shows no rows; the connection is closed with the same label it
	 * was opened with.
	 */
	private List<TreeNode> getUnapprovedNodes() {
		List<TreeNode> nodes = new ArrayList<TreeNode>();
		ArchiveConnection c = null;
		try {
			c = ArchiveConnection.getConnection("getUnapprovedNodes");
			nodes = TreeNode.getAllUnapprovedNodes(c);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close("getUnapprovedNodes");
			}
		}
		return nodes;
	}


	
	/**
	 * Takes away the map and branch parts: 12003007 - 12000000 - 3000 = 7.
	 */
	private int getVendorId(long key) {
		int mapId = getMapId(key);
		int branchId = getBranchId(key);
		return (int) (key - (mapId * BUMPUP) - (branchId * BUMP));
	}

}
