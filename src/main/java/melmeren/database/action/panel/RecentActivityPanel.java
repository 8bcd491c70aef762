/*
 * Dialog listing the version control changes of the current project made within a chosen number of
 * days. A combo box of day counts drives updateRecentTable. That method opens a connection, runs
 * getRecentActivity, and swaps the table built by the inherited createHistoryTable into the center
 * of the display panel. The column index fields set in the constructor tell the inherited code
 * where the map id, date, vendor and change request sit among the nine columns.
 */
package melmeren.database.action.panel;

import melmeren.database.ArchiveConnection;
import melmeren.database.ComboObject;
import melmeren.database.ConceptMap;
import melmeren.database.DataBaseReader;
import melmeren.main.MelmeRenMain;
import melmeren.modes.mindmapmode.MindMapController;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.sql.ResultSet;
import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class RecentActivityPanel extends HistoryPanel {

	private static final long serialVersionUID = 1L;
	private final JPanel displayPanel;
	/**
	 * Day counts offered; index 2, ten days, is the initial choice.
	 */
	private final Integer[] times = {1,5,10,20,30,45,60,75,90,180,365,730,1825};
	private JComboBox<Integer> timeCombo;
	private final SimpleDateFormat sdf = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
	Object[] options = new Object[]{btnString1};
	JScrollPane scrollPane;
    /**
     * Parallel to columnWidths, one width for each name.
     */
    private final String[] columnNames = {"MapId","Date","Source","Vendor","Committer","CR #","Version","Release","Comment"};
	private final int[] columnWidths = {100,150,150,50,50,75,50,50,300};

	public RecentActivityPanel(MelmeRenMain aFrame,ConceptMap[] maps,DataBaseReader dbr, MindMapController controller){
		super(aFrame,maps,dbr,controller);
		setTitle("Recent Activity");
	
		this.controller = controller;
		
		btnString1 = "Done";
		
		// These indexes must match positions in columnNames.
		CR_COLUMN 		= 5;
		MAPID_COLUMN	= 0;
		DATE_COLUMN		= 1;
		VENDOR_COLUMN 	= 3;
		
		setPreferredSize(new Dimension(900,500));
		
		displayPanel	= createDisplayPanel();
		
		// The combo only exists after createDisplayPanel. The listener is attached after the first
		// load, so selecting the default does not fire a second query.
		timeCombo.setSelectedIndex(2);

		updateRecentTable(times[2]);
		
		timeCombo.addActionListener(this);
		
		Object[] array = new Object[]{displayPanel};
		
		createGui(array,options);
	}
	
	
	/**
	 * Uses the caller's connection and leaves closing it to the caller. Example: offset 10 puts
	 * the cutoff exactly ten days before now, time of day included, and only later change dates
	 * are returned, newest first.
	 */
	public List<ComboObject> getRecentActivity(ArchiveConnection c, int offset) throws Exception{
		List<ComboObject> aList = new ArrayList<ComboObject>();

		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());

		int projectId	= DataBaseReader.getProjectId(); 
		
		System.out.println("Calendar date is: " + sdf.format(cal.getTime()));
		cal.add(Calendar.DAY_OF_YEAR, -offset);
		String sinceDate = sdf.format(cal.getTime());
		System.out.println("Calendar date " + offset + " days ago is: " + sinceDate);
		
		String sql = "select versionControl.changeDate, time(changeDate), versionControl.sourceDate, time(sourceDate), versionControl.comment, versionControl.committer, versionControl.version, versionControl.releaseId, versionControl.changeRequest, versionControl.mapId, versionControl.vendorId from versionControl join maps on versionControl.mapId = maps.mapId where versionControl.changeDate > '" + sinceDate + "' and maps.projectId = " + projectId + " order by changeDate desc";
		ResultSet rsl = DataBaseReader.executeSql(c,sql); 
			
	    // Columns are read by a running index in select order, so the select list and these reads
	    // must change together.
	    while(rsl.next()){
			int n		= 1;
			java.sql.Date date 	= rsl.getDate(n++);
			Time time	= rsl.getTime(n++);
    	
			String dateStr = date.toString() + " " + time.toString();
			String sourceStr = "";
			
			date	= rsl.getDate(n++);
			time	= rsl.getTime(n++);
      	
			// A missing source date leaves the source text empty.
			if(date != null){
				sourceStr = date.toString() + " " + time.toString();
			}
	
			String comment			= rsl.getString(n++);
			String committer		= rsl.getString(n++);
			String version			= rsl.getString(n++);
			String releaseId 		= rsl.getString(n++);
			String changeRequest	= rsl.getString(n++);
			int mapId				= rsl.getInt(n++);
			int vendorId			= rsl.getInt(n++);
    	
			ComboObject co = new ComboObject(vendorId,dateStr,comment,committer,version,releaseId,changeRequest,mapId);

			co.setSourceStr(sourceStr);
			aList.add(co);
	    }		
	    
	    return aList;
	}


	/* (non-Javadoc)
	 * @see melmeren.database.action.panel.HistoryPanel#handleActionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void handleActionPerformed(ActionEvent e) {	
		// A new day count reloads the table.
		if(e.getSource().equals(timeCombo)){
			System.out.println("Time selected was: " + timeCombo.getSelectedItem());
			
			int offset = ((Integer)timeCombo.getSelectedItem()).intValue();
			
			timeCombo.setPopupVisible(false);
			
			updateRecentTable(offset);

		}else{
			// Any other action hides the table area and repacks the dialog.
			displayPanel.setVisible(false);			
			pack();
		}
	}
	
	
	/**
	 * This method gets the name of the map from the database
	 * @param mapId
	 * @return
	 */
	@Override
	protected String getMapName(MindMapController controller, int mapId){
		// Opens its own connection and closes it in finally. If several rows match, the last one
		// wins; null comes back when none match or the query fails.
		String mapName = null;
		
		try{
			// connect to the database
			// execute the query
			c = ArchiveConnection.getConnection("getMapName");
			try{

			String sql = "select mapName from maps where mapId = " + mapId;
    	
    	
			ResultSet rs = DataBaseReader.executeSql(c,sql);
			
			while(rs.next()){
				mapName = rs.getString(1);
			}
			
			}finally{
				c.close("getMapName");
			}
			
			
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return mapName;
	}
	
	
	private JPanel createDisplayPanel(){
		JPanel aPanel = new JPanel();
		aPanel.setLayout(new BorderLayout());
		
        // Created here so that the constructor can select the default and attach the listener
        // afterwards.
        timeCombo = new JComboBox<Integer>(times);
        
        JPanel header = new JPanel();
        header.add(new JLabel("Activity since: "));
        header.add(timeCombo);
        header.add(new JLabel(" days ago."));
        aPanel.add(header,BorderLayout.NORTH);
		return aPanel;		
	}
	
	
	/**
	 * On success the old scroll pane is removed before the new table is built. On failure the
	 * previous pane, if there is one, is added back to the center unchanged.
	 */
	private void updateRecentTable(int offset){
		List<ComboObject> aList = null;
		
		try{
			ArchiveConnection c = ArchiveConnection.getConnection("updateRecentTable");
		
			try{
				aList = getRecentActivity(c,offset);
			}finally{
				c.close("updateRecentTable");
			}
			
			if(scrollPane != null){
				displayPanel.remove(scrollPane);
			}
				
			scrollPane = createHistoryTable(aList.toArray(),columnWidths,columnNames);
				
		}catch(Exception ex){
			LOGGER.warning("{updateRecentTable} - Exception " + ex );
			
			// The dialog is skipped while DataBaseReader.testing is set.
			if(!DataBaseReader.testing){
				JOptionPane.showMessageDialog(null, "An error occurred, please notify support\n" + ex.getMessage());
			}
			
			ex.printStackTrace();}		
		
		if(scrollPane != null){
			displayPanel.add(scrollPane,BorderLayout.CENTER);
		}
		
		pack();
	}
	
	
	/**
	 * This method tests the calendar functionality used in this panel 
	 *
	 */
	public static void testDate(){
		// Prints today's date and the date 20 days back, using the same calendar arithmetic as
		// getRecentActivity.
		SimpleDateFormat sdf = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		System.out.println("Calendar date is: " + sdf.format(cal.getTime()));
		cal.add(Calendar.DAY_OF_YEAR, -20);
		System.out.println("Calendar date 20 days ago is: " + sdf.format(cal.getTime()));
	}
	
}
