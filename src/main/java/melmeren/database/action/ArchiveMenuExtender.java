/*
 * Builds the Archive menu, and for some roles the Admin and System Admin menus, on a Swing menu
 * bar, choosing entries by the user role in DataBaseReader. The constructor sets up file logging
 * once per JVM and records whether a database is present; addArchiveMenu then builds the menus.
 * Each action-backed item goes through createMenuAction, which registers it with one static
 * MenuNotifier, so addArchiveMenu must run before any item is created. updateMenus later passes a
 * new mode controller to that notifier, and the History and Recent Activity items are cached in
 * the static actionMenuItems map and reused on later builds.
 */
package melmeren.database.action;

import melmeren.database.DataBaseReader;
import melmeren.database.User;
import melmeren.modes.ModeController;
import melmeren.modes.mindmapmode.MindMapController;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;


public class ArchiveMenuExtender {

    final public static String requiredSoftwareVersion="Archive Version 1_26a";
    /**
     * The menus show this string in full, and with its first 16 characters ("Archive Version ")
     * cut off, so "Archive Version 1_27" shows as "1_27"; it must keep that prefix.
     */
    public static String versionData = "Archive Version 1_27";

    /**
     * Set true by the constructor when the database check is reached; stays false only if an
     * exception is thrown before that point.
     */
    private boolean visible = false;
    /**
     * Static, so every instance shares it; the first addArchiveMenu call creates it with that
     * call's menu bar and controller, and later calls reuse it.
     */
    private static MenuNotifier notifier = null;
    
    /**
     * Gates the view-related entries (Commit View, New View, Views Report); while false,
     * committers get the plain Commit entry.
     */
    private boolean viewsImplemented=false;
    /**
     * Static, so updateMenus shows its no-database warning at most once per JVM, not once per
     * instance.
     */
    private static boolean firstTime = true;
    /**
     * Set once the rotating log file handler is on the root logger.
     */
    private static boolean logHandlerInstalled = false;
    /**
     * This is a static list of all action menu items so that Archive menu items stay in sync across modes
     */
    public static Map<String, JMenuItem> actionMenuItems = new HashMap<String, JMenuItem>();

    /**
     * Also installs a rotating log file on the root logger, once per JVM, whatever the number
     * of instances.
     */
    public ArchiveMenuExtender(JMenuBar menuBar) {
        super();
        try {
            // The empty name gives the root logger, so the file receives records from every logger
            // that passes records to its parents.
            Logger logger = Logger.getLogger("");
		    String pattern = "melmeren_%g.log";
		    int limit = 1000000;  // 1 Mb
		    int numLogFiles = 5;
		    // %g is replaced by the generation number, so logging rotates through melmeren_0.log
		    // to melmeren_4.log, each up to 1,000,000 bytes, relative to the working directory.
		    if (!logHandlerInstalled) {
		        // The FileHandler constructor can throw an IOException, which lands in the catch
		        // below and marks the session as having no database.
		        FileHandler handler = new FileHandler(pattern, limit, numLogFiles);
		        handler.setFormatter(new SimpleFormatter());
		        // The root level is INFO, but addArchiveMenu sets DataBaseReader.LOGGER to FINE
		        // with parent handlers on, so that logger's FINE records can still reach this
		        // file.
		        logger.setLevel(Level.INFO);
		        logger.addHandler(handler);
		        logHandlerInstalled = true;
		    }
            visible = DataBaseReader.hasDatabase();
            if (!visible) {
                // noDataBase is what addArchiveMenu reads to build the reduced menu; visible is
                // then forced true so the bar still shows the Connection entry.
                DataBaseReader.noDataBase = true;
                visible = true; // display menu bar even with no database connection
            }
            Logger.getLogger(this.getClass().getName()).info("Building menus for version: "+versionData);
        } catch (Throwable t) {
            DataBaseReader.noDataBase = true;
            t.printStackTrace();
            JOptionPane.showMessageDialog(null, "Exception in version "+versionData+" trying to connect to archive database.\n" +
            "Exception was "+t.getMessage(), "ERROR", JOptionPane.ERROR_MESSAGE);
            Logger.getLogger(this.getClass().getName()).warning("No database available to version "+versionData);
        }
    }
   

    /**
     * Builds a fresh Archive menu on each call; the roles checked below are tested one at a time,
     * so a user who can act as several roles gets the entries of each.
     */
    public void addArchiveMenu(JMenuBar menuBar, ModeController modeController) {
        // The notifier is created before the mode check, so a call with a non-mind-map controller
        // still creates it but adds no menu.
        if ( notifier == null ) {
            notifier = new MenuNotifier(menuBar,modeController);
        }// end if
        JMenu archiveMenu = new JMenu("Archive");
        JMenuItem dbMenu = new JMenuItem("Connection...");
        // Every action below is cast to MindMapController, so any other controller stops here
        // after a warning.
        if ( !(modeController instanceof MindMapController) ) {
            JOptionPane.showMessageDialog(null,"Archiver only functions in MindMapMode!");
            return;
        }
        dbMenu.addActionListener(new DBConnectionAction((MindMapController)modeController));
        archiveMenu.add(dbMenu);
        // Without a database, the menu holds only the Connection item and a version label, so the
        // user can still try to connect.
        if (DataBaseReader.noDataBase) { // don't display alternate menu if no DB connection
            JMenuItem versionInfo = new JMenuItem(versionData);
            archiveMenu.add(versionInfo);
            menuBar.add(archiveMenu);
            return;
        }

        // functions For all User Roles      
        archiveMenu.add(getActionMenuItem("About this map...", modeController));
        archiveMenu.add(getActionMenuItem("History", modeController));
        archiveMenu.add(getActionMenuItem("Recent Activity", modeController));
        archiveMenu.add(createMenuAction("Search...",  new FindAction((MindMapController)modeController)));
        archiveMenu.add(createMenuAction("View Change Requests",  new ManageChangeRequestsAction((MindMapController)modeController)));
        archiveMenu.add(createMenuAction("Documentation",  new UnImplementedAction((MindMapController)modeController)));


        // Logs DataBaseReader at FINE through the root handlers, which include the rotating file
        // set up in the constructor.
        DataBaseReader.LOGGER.setLevel(Level.FINE);
        DataBaseReader.LOGGER.setUseParentHandlers(true);
        String userRole = DataBaseReader.enteredUserRole;
        archiveMenu.add(new JSeparator());
        archiveMenu.add(createMenuAction("Checkout...",  new CheckoutAction((MindMapController)modeController)));
        archiveMenu.add(createMenuAction("Compare...",  new CompareAction((MindMapController)modeController)));
        if ( User.canActAs(userRole, "committer")) {  // committers can use these functions
            if ((DataBaseReader.editingView)&&(viewsImplemented))
            {
                archiveMenu.add(createMenuAction("Commit View...",  new CommitViewAction((MindMapController)modeController)));
            }
            else
            {
                archiveMenu.add(createMenuAction("Commit...",  new CommitAction((MindMapController)modeController)));                
            }
            archiveMenu.add(createMenuAction("Tag...", new TagAction((MindMapController)modeController)));
            archiveMenu.add(createMenuAction("Branch...", new BranchAction((MindMapController)modeController)));
            if (viewsImplemented) {   
                archiveMenu.add(createMenuAction("New View...", new NewViewAction((MindMapController)modeController)));
            }
        }
        if ( User.canActAs(userRole,"reviewer")) {
            archiveMenu.add(createMenuAction("Review Changes...", 
                    new ReviewAction((MindMapController)modeController)));
        }        
        archiveMenu.add(new JSeparator());
        
        // common for all users
        archiveMenu.add(createMenuAction("User Profile", new UserProfileAction((MindMapController)modeController)));
        
        archiveMenu.add(new JSeparator());
        
        // informational entries about project, software, database and connection
        archiveMenu.add("Project: "+DataBaseReader.projectName);
        // substring(16) throws if the string is shorter than 16 characters; both version strings
        // are expected to start with the 16-character prefix.
        JMenuItem versionInfo = new JMenuItem("Software: "+versionData.substring(16));
        archiveMenu.add(versionInfo);
        archiveMenu.add("DataBase: "+DataBaseReader.getRequiredSoftwareVersion().substring(16));
        String url = DataBaseReader.url;
        // Keeps the text after the last slash of the connection URL, so a URL ending in "/mm_prod"
        // shows as "Production"; a URL without a slash is shown whole.
        String dbName=url.substring(url.lastIndexOf("/")+1);
        if (dbName.equals("mm_prod")) dbName="Production"; // more user friendly name
        archiveMenu.add("Connection: "+dbName);
        
        menuBar.add(archiveMenu);

        // Created for every role but added to the bar only in the admin branch, so the tester
        // entries below appear only for users who can also act as admin.
        JMenu adminMenu = new JMenu("Admin");
        if ( User.canActAs(userRole, "admin")) {
            adminMenu = new JMenu("Admin");
            JMenu manageMenu = new JMenu("Manage");
            adminMenu.add(manageMenu);
            JMenu projectsMenu = new JMenu("Projects...");
            manageMenu.add(projectsMenu);
            projectsMenu.add(createMenuAction("Project Leads",  new AddProjectAction((MindMapController)modeController)));
            projectsMenu.add(createMenuAction("Assign Users to Projects",  new AssignUsersAction((MindMapController)modeController)));
            projectsMenu.add(createMenuAction("Assign Maps to Projects",  new AssignMapsAction((MindMapController)modeController)));
            manageMenu.add(createMenuAction("People",  new AddPersonAction((MindMapController)modeController)));
            manageMenu.add(createMenuAction("Users",  new AddUserAction((MindMapController)modeController)));
            manageMenu.add(createMenuAction("Vendors",  new AddVendorAction((MindMapController)modeController)));
            manageMenu.add(createMenuAction("Selectors",  new SelectorEditAction((MindMapController)modeController)));
            
            JMenu manageCRMenu = new JMenu("Terminology Requests");
            manageCRMenu.add(createMenuAction("Manage Requests...",  new ManageChangeRequestsAction((MindMapController)modeController)));
            manageCRMenu.add(createMenuAction("Export...",  new ExportCRAction((MindMapController)modeController)));
            manageCRMenu.add(createMenuAction("Import...",  new ImportCRAction((MindMapController)modeController)));
            manageMenu.add(manageCRMenu);

            JMenu manageMapsMenu = new JMenu("Maps");    
            manageMapsMenu.add(createMenuAction("Import File...",  new ImportMapAction((MindMapController)modeController)));
            manageMapsMenu.add(createMenuAction("Remove Map...",  new RemoveMapAction((MindMapController)modeController)));
            manageMenu.add(manageMapsMenu);

            JMenu exportMenu = new JMenu("Reports");
            adminMenu.add(exportMenu);
            exportMenu.add(createMenuAction("Vendor Data",  new ReportVendorAction((MindMapController)modeController)));
            exportMenu.add(createMenuAction("Date Differences",  new ReportDifferencesAction((MindMapController)modeController)));
            if (viewsImplemented) {
                exportMenu.add(createMenuAction("Views Report",  new ViewsReportAction((MindMapController)modeController)));
            }
            exportMenu.add(createMenuAction("Unapproved Changes",  new UnapprovedChangesAction((MindMapController)modeController)));
            exportMenu.add(createMenuAction("Quality Analysis...",  new QualityAnalysisAction((MindMapController)modeController)));
            menuBar.add(adminMenu);
        }
        // Appends to adminMenu after the admin block, so for an admin-and-tester user these
        // entries follow the Reports submenu.
        if ( User.canActAs(userRole,"tester") ) {
            adminMenu.add(new JSeparator());
            adminMenu.add(createMenuAction("Load Test Data...",  new LoadTestData((MindMapController)modeController)));
            adminMenu.add(createMenuAction("Run Consistency Tests",  new DataBaseConsistencyAction((MindMapController)modeController)));
        }
        // System Admin is a separate top-level menu, so it appears for sysadmins whether or not
        // they can act as admin.
        if ( User.canActAs(userRole,"sysadmin") ) {
            JMenu sysMenu = new JMenu("System Admin");
            sysMenu.add(createMenuAction("Add Client...",  new AddClientAction((MindMapController)modeController)));
            sysMenu.add(createMenuAction("Edit Node Text...",  new UnImplementedAction((MindMapController)modeController)));
            menuBar.add(sysMenu);
        }        
    }
    
    /**
     * Returns the results of the check to see if this menu item should be added to the appropriate menu
     * @return true if the menu should be shown
     */
    public boolean isVisible() {
        return visible;
    }
    
    /**
     * A call to update the menu items, primarily used during a mode change
     * @param menuBar
     * @param newModeController
     */
    public void updateMenus(JMenuBar menuBar, ModeController newModeController) {
        // remove existing listeners and add new listeners
        Logger.getLogger("ArchiveMenuExtener").info("Using "+versionData);
        // Hands the new controller to the shared notifier so its registered items follow the mode
        // change; without a notifier (no addArchiveMenu yet) or with a null controller, only the
        // one-time warning is possible.
        if ( (notifier != null)&&(newModeController != null)) {
            this.notifier.notifyAll(newModeController);
        } else if ( firstTime ) {
            JOptionPane.showMessageDialog(null, "Archiving functions not available.\n"+
                    "No database connection.", "WARNING", JOptionPane.WARNING_MESSAGE);
            firstTime=false;
        }
    }
    /**
     * Helper method to maintain the listeners
     */
    private JMenuItem createMenuAction(String text, AbstractDatabaseAction action) {
        // The item's name is set to its label, and the notifier keeps the item-action pair;
        // notifier must be non-null, which addArchiveMenu ensures before calling this.
        JMenuItem item = new JMenuItem(text);
        item.addActionListener(action);
        item.setName(text);
        // add to listener list
        notifier.addListenerItem(item, action);
        return item;
    } // end createMenuAction
    
    /**
     * Create an ActionMenuItem for a map specific menu item. Files actions based on the current
     * mode controller and automatically listens for ActionEvents using the appropriate DatabaseActions
     * @param string
     * @param modeController
     */
    private JMenuItem getActionMenuItem(String string, ModeController modeController) {
        // "About this map..." is always built anew and never stored, because the non-null item
        // skips the put below; History and Recent Activity are created once and then served from
        // the static map. Any other label yields null, and null is stored under it.
        JMenuItem menuItem = actionMenuItems.get(string);
        if ( string.equals("About this map...") ) {
            menuItem = createMenuAction(string, new AboutAction((MindMapController)modeController));
        }
        if ( menuItem == null ) {
            if ( string.equals("History") ) {
                menuItem = createMenuAction(string, new HistoryAction((MindMapController)modeController));
            } // end if
            if ( string.equals("Recent Activity") ) {
                menuItem = createMenuAction(string, new RecentActivityAction((MindMapController)modeController));
            } // end if
            actionMenuItems.put(string, menuItem);
        }
        return menuItem;
    } // end getActionMenuItem

}
