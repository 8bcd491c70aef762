package melmeren.database.action;

import melmeren.controller.MenuBar;
import melmeren.database.ArchiveConnection;
import melmeren.database.ComboObject;
import melmeren.database.ConceptMap;
import melmeren.database.DataBaseReader;
import melmeren.database.MapTag;
import melmeren.main.MelmeRen;
import melmeren.modes.ControllerAdapter;
import melmeren.modes.MapAdapter;
import melmeren.modes.MindMap;
import melmeren.modes.attributes.Attribute;
import melmeren.modes.attributes.NodeAttributeTableModel;
import melmeren.modes.mindmapmode.MindMapController;
import melmeren.view.MapModule;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.plaf.FileChooserUI;

/**
 * An abstract action that contains some methods common to other database actions;most IMPORTANTLY an 
 * {@link #actionPerformed(ActionEvent)} method is provided here that does the common checks and
 *  then invokes the actual subclass's {@link #doActionPerformed(ActionEvent)} method, which is
 *  the actual method (abstract in this class) that carries the work that should be done by this
 *  class' derived classes.
 *  Also, classes derived from this one need an instance of {@link DataBaseReader} because it provides
 *  methods to access the dbms.
 */
public abstract class AbstractDatabaseAction extends AbstractAction {

	/**
	 * When true, actionPerformed runs the work only if the project holds at least one map. Actions
	 * that do not need maps clear it in their constructors.
	 */
	protected boolean checkForLoadedMaps = true;
	private static final long serialVersionUID = 1L;
	/**
	 * Static, so it is shared by every action. isValid() sets it to true, and this class never
	 * resets it to false.
	 */
	protected static  boolean isValid = false;
	protected static String userId;
	private static String userRole;
	public JMenuItem menuItem;
	

	protected DataBaseReader dbr = null; // the DataBaseReader available to derived classes
	protected MindMapController controller = null; // the MindMapController for the Frame where the user made this choice
	protected Logger LOGGER = Logger.getLogger(this.getClass().getName());
	
	/** The default constructor
	 * 
	 */
	public AbstractDatabaseAction() {
		super();
	}
	/**
	 * Construct the action with the given label
	 */
	public AbstractDatabaseAction(String label) {
		super(label);
	}
	
	/**
	 *The main method for this class; if checkForLoadedMaps is set it first checks to see if maps exist; if none
	 *then the {@link #doActionPerformed(ActionEvent)} method is NOT called and the user gets
	 *an error message, otherwise {@link #doActionPerformed(ActionEvent)} is called to do the
	 *work of the subclass. After running {@link #doActionPerformed(ActionEvent)}, this method also
	 *makes sure the waiting cursor is reset.
	 */
	public void actionPerformed(ActionEvent e) {
		 
		// The map check comes before the try block. If it returns early, updateMenus and the
		// cursor reset in the finally block are both skipped.
		if(checkForLoadedMaps) {
    		ConceptMap[] maps = getMaps(); // returns NULL if NO maps available
    		if (maps == null) {
				return; // getMaps() put the warning message up to the user
			}
    	}
	
		 
   	try {
   		 
		   	// Any exception from the subclass is printed and swallowed. updateMenus then does not
		   	// run, but the cursor is still reset.
		   	doActionPerformed(e);
		   	updateMenus(controller); // makes sure the menu displayed matches the MenuBar object
		  
   	  } catch (Exception ex) {
   		  
   		  ex.printStackTrace();
   		  
   	  } finally {
   		  
   		controller.getFrame().setWaitingCursor(false); //this line restores the cursor
   		  
   	  }
	}
	
	/**
	 *Does the actual work of obeying the action invoked by the user; called by #actionPerformed
	 */
	protected abstract void doActionPerformed(ActionEvent e);



	
	 /**
    Default implementation; does nothing.
    @return always false
    */
	public boolean update(
        boolean leftColumnChanged,
        List leftColumnItems,
        boolean rightColumnChanged,
        List rightColumnItems) {
				return false;
    	
    }

	

	

	

    /**
    This method is used to create the checkout action for the Menu bar.
     
    */
    protected CheckoutAction createCheckoutAction(MindMapController controller) {
        return new CheckoutAction(controller);
    }

    /**
    This method is used to create the file print message panel for 
    the Menu bar print action.
     
    */
    protected JPanel createMessagePanel(List<String> messages) {
        
    	JPanel panel = new JPanel();
    	panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    	
	// Exactly one message is taken as total failure: the fixed text is shown instead of that
	// message. An empty list gives an empty panel.
	if (messages.size() == 1)
	    panel.add(new JLabel("No files were printed due to errors"));
	else {
	    for (int i = 0; i < messages.size(); i++) {
		panel.add(new JLabel(messages.get(i)));
	    }
        }
		return panel;
    }
    
    
   
    /* (non-Javadoc)
	 * @see javax.swing.Action#setEnabled(boolean)
	 */
	public void setEnabled(boolean val) {
		// menuItem must be assigned before setEnabled or isEnabled is called, or both throw
		// NullPointerException.
		this.menuItem.setEnabled(val);;

	}


	public boolean isEnabled() {
		return menuItem.isEnabled();
	}
	public boolean isValid(){//public method to get instance "isvalid"
		
		// Shows the warning and returns false when there is no controller or no current map.
		// Otherwise it sets the shared static flag.
		if(controller== null||controller.getMap()==null){
			
			JOptionPane.showMessageDialog(null, 
				      "No map available", "WARNING", JOptionPane.WARNING_MESSAGE);
			return false;
		}
		else{
		
		isValid = true;
		return true;
		
		}
	}

/*
 This method tests to see if the current map exists in the database.
 */
	 public boolean mapExists() {
		 ArchiveConnection c = null;
		 String mapName="";
		 try {
			 c = ArchiveConnection.getConnection("mapExists");
			 mapName =  this.controller.getMap().getMapName();
			 // Everything from the first colon on is dropped before lookup, e.g. "Plan:Summary" is
			 // looked up as "Plan".
			 int loc = mapName.indexOf(":");// remove view name if in mapName
			 if (loc != -1)
				 mapName = mapName.substring(0, loc);
			 // A map id of -1 means no map with this name exists in the current project.
			 if (ConceptMap.getMapId(c,mapName,DataBaseReader.getProjectId()) != -1)// map exists
				 return true;
			 else
				 return false;
			 
		 } catch (Exception ex){
			 Logger.getLogger(this.getClass().getName()).log(
						Level.WARNING,
						"Could not get mapId for "
								+ mapName, ex);
			 
			 return false;
		 } finally {
			 
			 // Runs on every path, including both returns inside the try block.
			 if (c != null)
				 c.close("mapExists");
		 }
			 
	 }
    /** 
     This method is used to update the menus, so that the menu items 
     on the Menu bar match the given controller.
      
     */
    public void updateMenus(MindMapController newController) {
    	
    	 // The frame must be a MelmeRen instance. The menu bar of this action's own frame is
    	 // rebuilt for newController.
    	 MenuBar aBar = ((MelmeRen)this.controller.getFrame()).getMelmeRenMenuBar();
    	  aBar.updateMenus(newController);
    	  aBar.revalidate();
    	  aBar.repaint();
    }
    
    /**
     * Closes the current map module first, then checks the map out again at the latest date for
     * its branch. Finally it clears the shared viewEdited flag.
     */
    public void doCheckout(MindMap map, String viewName, int viewId, int mapId) throws IOException, Exception {
		if (this.controller != null) {
		    this.controller.getFrame()
			    .getController()
			    .getMapModuleManager()
			    .close(true);
		}
		ComboObject co = ConceptMap.getCurrentDateForMap(
			map.getMapName(), map.getBranchId(),
			map.getVendorId()); // the controller's map is closed by now
		CheckoutAction ca = createCheckoutAction(this.controller);
		ca.createMap(map.getMapName(),
			map.getBranchId(), co.getDateStr(),
			map.getVendorId(), map.getVendorName(),viewId,viewName,mapId,true);
		DataBaseReader.viewEdited = false;
    }


    /**
     * A node id can have several rows. Rows come in oid order, and each later row overwrites the
     * earlier entry, so only the last status per id counts. E.g. id 7 with rows "A" then "P" adds
     * 1. A null status counts as not approved. Any failure is printed, and the count reached so
     * far, usually 0, is returned.
     */
    protected int getUnapprovedNodeCount(ArchiveConnection c, String mapName, int vendorId, int branchId) {
	int count = 0;
	try {
	    int mapId = ConceptMap.getMapId(mapName, DataBaseReader.getProjectId());
	    String sql = "SELECT id, status FROM nodes WHERE mapId = ? "
		    + "AND vendorId = ? AND branchID = ? " + "ORDER BY oid";
		    try (PreparedStatement ps = c.prepareStatement(sql)) {
		    int n = 1;
		    // The order here must match the three placeholders: mapId, vendorId, branchID.
		    ps.setInt(n++, mapId);
		    ps.setInt(n++, vendorId);
		    ps.setInt(n++, branchId);
		    try (ResultSet rs = ps.executeQuery()) {
		    Map<String, String> nts = new HashMap<>();
		    while (rs.next()) {
			String id = rs.getString(1);
			String status = rs.getString(2);
			nts.put(id, status);
		    }
		    // count the last status of each node id that is not approved
		    Iterator<String> it = nts.values().iterator();
		    while (it.hasNext()) {
			String status = it.next();
			if (!"A".equals(status)) {
			    count++;
			}
		    }
		    }
		    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return count;
    }

  protected int getVendorId(MindMapController controller) {
	  MindMap map = controller.getMap();
	  return map.getVendorId();
  }
  
  /**
   * Builds the vendor/date label from the root node's dateStr plus the branch tag. E.g. an empty
   * dateStr with tag "main" gives "[main]". A view name "Summary" becomes " Summary View", and
   * "Summary View" becomes " Summary View". The import label is always cleared.
   */
  public static void updateBottomLabels(MapModule module) {
	    String dateStr = module.getModel().getRootNode().getAttribute(
	    	    "dateStr");
	    if (dateStr == null) {
		dateStr = "";
	    }	
		MindMap map = module.getModel();
		MelmeRen aFrame = (MelmeRen)module.getModel().getModeController().getFrame();
		String mapName = map.getMapName();
		String branchTag = map.getBranchTag();
		dateStr = dateStr + "[" + branchTag + "]";
		aFrame.setTitle(mapName);
		String vendorName = map.getVendorName();
		if (vendorName == null) {
			vendorName = "";
		} 
		String viewName = map.getViewName();
		if (viewName == null) {
			viewName = "";
		} else {
			viewName = " " + viewName;
			if (!viewName.endsWith(" View")) {
				viewName = viewName + " View";
			}
		}
		String importLabel = ""; //not set here
		aFrame.setVendorLabel(vendorName, dateStr, viewName);
		aFrame.setImportLabel(importLabel);
  }
  
  /**
   * Writes onto the map currently held by this action's controller, not onto a newly loaded model.
   */
  protected void setControllerValues(String s, int branchId, String branchLabel,int vendorId, String vendorName) {
	  	this.controller.getMap().setMapName(s);
	  	this.controller.getMap().setVendorId(vendorId);
	  	this.controller.getMap().setVendorName(vendorName);
		this.controller.getMap().setBranchId(branchId);
		this.controller.getMap().setBranchTag(branchLabel);
  }
  
  protected ConceptMap[] getMaps() {
	  
	  // Null and empty results are both turned into null after the error dialog, so callers only
	  // need to test for null.
	  ConceptMap[] maps = ConceptMap.getMaps(DataBaseReader.getProjectId());
		
		if (maps==null||maps.length == 0) {

		    JOptionPane.showMessageDialog(null, "The database contains no maps!","ERROR",JOptionPane.ERROR_MESSAGE);
		    return null;
		}
		return maps;
  }
  protected void showException(String message) {
	  JOptionPane.showMessageDialog(null, message, "ERROR", JOptionPane.ERROR_MESSAGE);
  }
  
  /*
   *Returns a file with the given name in the system temporary directory; it is
   *deleted upon exit.
   */
  public File getTemporaryFile(String map) {
      String dirName = System.getProperty("java.io.tmpdir");
      File tempDir = new File(dirName);
      File temp = new File(tempDir, map);
      this.LOGGER.info("temporary file used is: "+temp.getAbsolutePath());
      // The file is not created here. It is removed at JVM exit only if it exists by then. The
      // same map name always yields the same path.
      temp.deleteOnExit();
	return temp;
  }
  
  public File getSelectedDirectory() {
      String reportsDirectoryPath = 
	   DataBaseReader.getUserPreferences().getProperty("reportsDirectory", System.getProperty("user.home"));
      File reportsDirectory=null;
      if (reportsDirectoryPath!=null)
       reportsDirectory = 
	   new File(reportsDirectoryPath);
      
      
      // Without a reportsDirectory preference the chooser offers the home folder. E.g.
      // "/home/u/reports" gives dirPath "/home/u" and folder "reports".
      int loc = reportsDirectoryPath.lastIndexOf(File.separator);
      String dirPath = reportsDirectoryPath;
      String folder = null;
      if(loc != -1) {
    	  dirPath = reportsDirectoryPath.substring(0, loc);
    	  folder = reportsDirectoryPath.substring(loc+1);
      }
      
      JFileChooser chooser = new JFileChooser(dirPath);
      chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
      try {
    	  // preselect the current folder name via the look-and-feel specific UI
    	  FileChooserUI fcUi = chooser.getUI();
    	  Class<? extends FileChooserUI> fcClass = fcUi.getClass();
    	 // setFileName exists only on some look-and-feel UIs. If it is absent, the catch block
    	 // shows a dialog and returns null without opening the chooser.
    	 Method setFileName = fcClass.getMethod("setFileName", new Class<?>[]{ String.class });
    	 setFileName.invoke(fcUi, new Object[] {folder});

      } catch (Exception e) {
    	  JOptionPane.showMessageDialog(null,
					"Exception trying to open directory: " +e);
    	  return null;
      }
      
      chooser.setCurrentDirectory(new File(dirPath));
      int returnVal = chooser.showSaveDialog(null);
      if (returnVal == JFileChooser.APPROVE_OPTION) {
	  reportsDirectory = chooser.getSelectedFile();
	  //validate the file, make sure it exists and is a directory
	  if(!reportsDirectory.exists() || !reportsDirectory.isDirectory())
	  {
	      JOptionPane.showMessageDialog(null,
	    		  "The selected directory does not exist or is not a directory!");
	      return null;
	  }
	  String reportsPath = reportsDirectory.getPath();
	  Logger.getLogger(this.getClass().getName()).info(
							   "The reports path has been set to'"
							   +reportsPath+"'");
  	 Properties userPreferences = 
		DataBaseReader.getUserPreferences();
	// The chosen path is saved so the next call starts in this directory.
	userPreferences.setProperty("reportsDirectory",
				    reportsPath);
	DataBaseReader.saveProperties(userPreferences);
          return reportsDirectory;
      } else
	  return null;
}
  
/**
 * Loads the temp file into a new model and copies the identifiers onto it. It then hands the model
 * to the adapter, sets the root dateStr to selectedDate and hides all attributes.
 */
public MindMap readMapFromTempFile(String map, int branchId,
			String selectedDate, MindMapController controller, int vendorId,
			String vendorName, String viewName, int mapId, boolean updateViewerLabel, File temp,
			ControllerAdapter newControllerAdapter, int unapprovedCount, String version,
			String release) throws Exception {
	System.out.println("CheckoutAction.newControllerAdapter: "
			+ System.identityHashCode(newControllerAdapter));
	File lastCurrentDir = controller.getLastCurrentDir();
	if (lastCurrentDir == null) {
		lastCurrentDir = new File(System.getProperty("user.home", "."));
	}

	final MapAdapter newModel = controller.newModel(newControllerAdapter);
	try{
		// A load failure is shown to the user, then rethrown as a plain Exception carrying only
		// the message.
		newModel.load(temp);
	}catch(Exception ex)
	{
		showException(ex.getMessage());
		throw new Exception(ex.getMessage());
	}
	System.out.println("AbstractDatabaseAction.newModel: "+
			System.identityHashCode(newModel));
	newModel.setUnapprovedCount(unapprovedCount);
	newModel.setMapName(map);
	newModel.setMapId(mapId);// this map's details are saved inside MindMap
	newModel.setBranchId(branchId);
	newModel.setVendorId(vendorId);
	newModel.setVersion(version);
	newModel.setRelease(release);
	System.out.println("readMapFromTempFile sets mapName to '"+map+"', mapId = '"+mapId+"', and branchId = "+branchId);
	newControllerAdapter.newMap(newModel);
	
	// From here on, mm is the map the adapter now holds. All later root-node changes apply to it.
	MindMap mm = newControllerAdapter.getMap();
	  mm.getRootNode().setStyle("bubble");				 	
	NodeAttributeTableModel at = mm.getRootNode().getAttributes();
	if (at == null) {
		at = new NodeAttributeTableModel(mm.getRootNode(),1);
	}
	at.setNode(mm.getRootNode());
	int attr_count = mm.getRootNode().getAttributeTableLength();
	boolean fixed = false;
	
	// if the root node has a genericId attribute then set the mm 'hasIds' value to 'true',
	// otherwise set it to 'false'
	if (mm.getRootNode().getAttribute("genericId") != null) mm.setHasIds(true);
	else mm.setHasIds(false);		
	
	// Only the first dateStr attribute is replaced, in place at its index.
	for (int i = 0; i < attr_count;i++) {
		Attribute attr = at.getAttribute(i);
		if (attr.getName().equals("dateStr")) {
			try {
			mm.getRootNode().setAttribute(i, new Attribute("dateStr", selectedDate));
			} catch (NullPointerException e) {
				// A failed replacement clears hasIds, so generic ids are not loaded below.
				mm.setHasIds(false);// if there's a problem setting the Attribute
			}
			fixed = true;
			break;// there's no need to continue if the Attr has been found
		}
	}
	// A missing dateStr is added without an undo entry, and only for a non-empty selectedDate.
	if (!fixed && selectedDate != null && selectedDate.length() > 0) {
			at.addRowNoUndo(new Attribute("dateStr",selectedDate));
	} // Hide the attributes
	mm.getRegistry().getAttributes().setAttributeViewType("hide");
	// set ids
	if (mm.hasIds()) controller.getMap().addGenericIds(DataBaseReader.getGenericIdsForMap(mapId));
	mm.setViewName(viewName);
	// A branchId of -1 skips all branch setup, including the shared static
	// DataBaseReader.branchId.
	if (branchId != -1) {
		String tag = MapTag.getTagForBranchId(branchId);
		DataBaseReader.branchId = branchId;
		controller.setLastCurrentDir(lastCurrentDir);
		newModel.setUnapprovedCount(unapprovedCount);
		System.out.println("AbstractDatabaseAction.controller: "
				+ System.identityHashCode(controller) + ", newModel: "
				+ System.identityHashCode(newModel));
		controller.getMap().setVendorName(vendorName);
		controller.getMap().setBranchId(branchId);
		controller.getMap().setBranchTag(tag);
	} 
		// Applies on both paths, so the freshly loaded map starts out unmodified.
		controller.getMap().setSaved(true);
	if (updateViewerLabel) {
		System.out.println("CheckoutAction.getCcontroller: "
				+ System.identityHashCode(controller.getController()));
		MapModule module = controller.getController().getMapModule();
		updateBottomLabels(module);
		System.out.println("lastCurrentDir should be set to: "
				+ lastCurrentDir.getPath());
	}
	return mm;
}
}
