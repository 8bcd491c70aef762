/*
 * Reads and writes rows of the projects table and of the projects_users link table through
 * ArchiveConnection, turning each row into a Project. Static helpers either use a connection the
 * caller passes in and leave it open, or get their own from ArchiveConnection.getConnection and
 * close it under the same tag. Rows become Projects in one of two ways: by mapping each column by
 * hand, or through the ResultSet constructor, which needs seven columns in one fixed order. A new
 * instance holds projectId -1 until persist inserts it and stores the generated key.
 */
package melmeren.database;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class Project extends Base {

    /**
     * Table name used by getTableName, getColumnWidth and the INSERT in persist.
     */
    private static final String TABLE_NAME = "projects";
    
    /**
     * Returns a list of all of the project objects in the database.
     * @param c
     * @return 
     */
    public static List<Project> getList(ArchiveConnection c) throws Exception {
        List<Project> projects = new ArrayList<Project>();
        // Here clientId comes last rather than second, so each column is mapped by hand instead of
        // through new Project(rs).
        String sqlStr = "SELECT projectId, projectName, contactName, contactPhone, contactEmail, flags, clientId FROM projects";
        PreparedStatement stmt = c.prepareStatement(sqlStr);
        ResultSet rs = stmt.executeQuery();
        while(rs.next()) {
            int projectId = rs.getInt(1);
            String projectName = rs.getString(2);
            String contactName = rs.getString(3);
            String contactPhone = rs.getString(4);
            String contactEmail = rs.getString(5);
            String flags = rs.getString(6);
            int clientId = rs.getInt(7);
            // Arguments follow the seven-argument constructor: id, then clientId, then the text
            // fields.
            projects.add(new Project(projectId, clientId, projectName, contactName, contactPhone, contactEmail, flags));
        }
        return projects;
    }
    
    /**
     * Returns a list of the project objects in the database for a given client.
     * @param c
     * @param theClientId
     * @return 
     */
    public static List<Project> getList(ArchiveConnection c, int theClientId) throws Exception {
        List<Project> projects = new ArrayList<Project>();
        // Only six columns are read because the client is already known; every returned Project
        // gets theClientId.
        String sqlStr = "SELECT projectId, projectName, contactName, contactPhone, contactEmail, flags FROM projects WHERE clientId = " + theClientId;
        PreparedStatement stmt = c.prepareStatement(sqlStr);
        ResultSet rs = stmt.executeQuery();
        while(rs.next()) {
            int projectId = rs.getInt(1);
            String projectName = rs.getString(2);
            String contactName = rs.getString(3);
            String contactPhone = rs.getString(4);
            String contactEmail = rs.getString(5);
            String flags = rs.getString(6);
            projects.add(new Project(projectId, theClientId, projectName, contactName, contactPhone, contactEmail, flags));
        }
        return projects;
    }
    
    /**
     * Finds a project id by exact name within one client; the name is bound as a parameter, while
     * the int clientId is joined into the SQL text.
     */
    public static int getProjectId(ArchiveConnection c, int clientId, String enteredUserProject) throws Exception {
        String sqlStr = "SELECT projectId FROM projects WHERE projectName = ?" +
                " AND clientId = " + clientId;
        PreparedStatement pStmt = c.prepareStatement(sqlStr);
        pStmt.setString(1, enteredUserProject);
        ResultSet rs = pStmt.executeQuery();
        // Stays -1, the same value an unsaved Project holds, when no row matches; if several rows
        // share the name, the loop keeps the last one read.
        int projectId = -1;
        while(rs.next()) {
            projectId = rs.getInt(1);
        }
        return projectId;
    }

    public static String getProjectName(ArchiveConnection c, int projectId) throws SQLException {
        String sqlStr = "SELECT projectName FROM projects WHERE projectId = " + projectId;
        PreparedStatement pStmt = c.prepareStatement(sqlStr);
        ResultSet rs = pStmt.executeQuery();
        // Stays null when no row has this id; if there are several rows, the last one wins.
        String theName = null;
        while(rs.next()) {
            theName = rs.getString(1);
        }
        return theName;
    }

    /**
     * Wraps the overload above with its own connection. Any exception leaves "UNAVAILABLE", but a
     * missing row still yields null from the inner call: for an absent id 999 the result is null,
     * not "UNAVAILABLE".
     */
    public static String getProjectName(int id) {
        ArchiveConnection c = ArchiveConnection.getConnection("getProjectName");
        String pName = "UNAVAILABLE";
        try {
            pName = getProjectName(c, id);
        } catch (Exception e) {
        }
        // Runs after both the success path and the swallowed-exception path, releasing the
        // connection under the tag it was opened with.
        c.close("getProjectName");
        return pName;
    }

    
    
    
    /** Project Attributes **/
    private int projectId = -1;
    private int clientId;
    private String projectName;
    private String contactName;
    private String contactPhone;
    private String contactEmail;
    private String flags;
    /**
     * Logger shared by addUserToProject, clear and getProjects for failure reports.
     */
    public static Logger LOGGER = Logger.getLogger(Project.class.getName());
    
    /* Constructor used when reading from DB */
    public Project(int projectId, int clientId, String projectName, String contactName, String contactPhone, String contactEmail, String flags) {
        // Does the common field assignments first, then replaces the default -1 id with the stored
        // key.
        this(clientId, projectName, contactName, contactPhone, contactEmail, flags);
        this.projectId = projectId;
    }
    
    /* Constructor used with new project creation */
    public Project(int clientId, String projectName, String contactName, String contactPhone, String contactEmail, String flags) {
        this.clientId = clientId;
        this.projectName = projectName;
        this.contactName = contactName;
        this.contactPhone = contactPhone;
        this.contactEmail = contactEmail;
        // Flags go through the setter; as shown, the setter stores the value unchanged.
        this.setFlags(flags);
    }
     
    /* Constructor reading the current row of a result set */
    public Project(ResultSet rs) throws Exception {
        // Reads only the current row, so the caller must already have called rs.next(). Columns
        // must come in the order projectId, clientId, projectName, contactName, contactPhone,
        // contactEmail, flags, as read and readProjectsForUser select them.
        this(rs.getInt(1), rs.getInt(2), rs.getString(3), rs.getString(4), rs.getString(5), rs.getString(6), rs.getString(7));
    }
    
    public int getClientId() {
        return clientId;
    }
    
    @Override
    public int getColumnWidth(String columnName) {
        // Hands the lookup to Base with this class's table name.
        return getColumnWidth(TABLE_NAME, columnName);
    }
    

    public String getContactEmail() {
        return contactEmail;
    }

    public String getContactName() {
        return contactName;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public String getFlags() {
        return flags;
    }

    public int getProjectId() {
        return projectId;
    }

    public String getProjectName() {
        return projectName;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public boolean persist(ArchiveConnection connection) throws Exception {
        String sqlStr = "INSERT into " + TABLE_NAME + " (clientId, projectName, contactName, contactPhone, contactEmail, flags ) values(?, ?, ?, ?, ?, ?)";
        DataBaseReader dbr = new DataBaseReader(null);
        // The transaction is opened on the given connection, which may be null, and on
        // DataBaseReader.enteredUserId; c is the connection every later statement in this method
        // uses.
        ArchiveConnection c = dbr.beginTransaction(connection, "", DataBaseReader.enteredUserId);
        try {
            // RETURN_GENERATED_KEYS is needed for getGeneratedKeys below to return the new key.
            PreparedStatement pStmt = c.prepareStatement(sqlStr, PreparedStatement.RETURN_GENERATED_KEYS);
            int n = 1;
            pStmt.setInt(n++, clientId);
            pStmt.setString(n++, projectName);
            pStmt.setString(n++, contactName);
            pStmt.setString(n++, contactPhone);
            pStmt.setString(n++, contactEmail);
            pStmt.setString(n++, flags);
            pStmt.executeUpdate();
            ResultSet rs = pStmt.getGeneratedKeys();
            rs.next();
            // The id is set before endTransaction so that the recorded entry can carry it.
            projectId = rs.getInt(1);
            dbr.endTransaction(c, "ADMIN_OPERATION", "Project '" + projectName + "' was added with contact " + contactName, "", "", "",  "Project " + projectName + " added", projectId, null, 0 );
        } catch (Exception e) {
            // Rolls back, then rethrows, so the caller sees the original exception.
            dbr.rollBack(c);
            throw e;
        } finally {
            // When the caller passed null, c is closed here; a connection the caller passed stays
            // open and remains theirs.
            if (connection == null) {
                c.close("Project.persist");
            }
        }
        // Always true when the method returns; failures appear only as exceptions.
        return true;
    }

    public void setContactEmail(String contactEmail) {
        this.contactEmail = contactEmail;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    public void setFlags(String flags) {
        this.flags = flags;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }
    
    @Override
    public String toString() {
        // Only the name, so any string view of a Project shows its name, or "null" if none was
        // set.
        return projectName;
    }
    
    /**
     * Adds a link between a user and a project
     * @param aUserId
     * @param projectId
     * @param clientId
     * @return false if the user is already linked to the project or the link could not be added
     */
    public static boolean addUserToProject(String aUserId, int projectId, int clientId) {
        ArchiveConnection c = null;
        try {
            // The duplicate check compares only projectId against the user's current links.
            // readProjectsForUser opens and closes its own connection before c is obtained.
            List<Project> projects = readProjectsForUser(aUserId);
            for (int i = 0; i < projects.size(); i++) {
                Project aProject = projects.get(i);
                if (aProject.getProjectId() == projectId) {
                    return false;
                }
            }
            
            c = ArchiveConnection.getConnection("Person.addUserToProject");
            // Turns the text user id into the numeric user key for this client, which is what
            // projects_users stores.
            int user_id = User.getUserNumber(c, aUserId, clientId);
            String sql = "INSERT INTO `projects_users` (`project_id`, `user_id`) values (?,?)";
            PreparedStatement ps = c.prepareStatement(sql);
            int n = 1;
            ps.setInt(n++, projectId);
            ps.setInt(n++, user_id);
            ps.execute();
            Message.post("INFO", "User '" + aUserId + "' added to project " + projectId);
            return true;
        } catch (Exception e) {
            // Any failure, including one in the duplicate check, is logged and falls through to
            // return false.
            LOGGER.warning("Failure in Project.addUserToProject for user " + aUserId +
                ", projectId: " + projectId + ".  Exception: " + e);
        } finally {
            // c is still null if the failure happened before the connection was obtained.
            if (c != null) {
                c.close("Person.addUserToProject");
            }
        }
        return false;
    }
    
    /**
     * Clears the project_users table for this project.  Removes all links.
     * @param projectId
     */
    public static void clear(int projectId) {
        // Deletes every link row for the project; the projects row itself stays, and failures are
        // only logged.
        String sqlStr = "DELETE FROM projects_users WHERE project_id = " + projectId;
        ArchiveConnection c = null;
        try {
            c = ArchiveConnection.getConnection("Project.clear");
            PreparedStatement pStmt = c.prepareStatement(sqlStr);
            pStmt.executeUpdate();
            Message.post("INFO", "Cleared links for projectId = " + projectId);
        } catch (Exception e) {
            LOGGER.warning("Failure in Project.clear for projectId: " + projectId + 
                ".  Exception: " + e);
        } finally {
            c.close("Project.clear");
        }
    }
    
    /**
     * Returns all of the projects in the DB for a given client
     * @param clientId
     * @return 
     */
    public static List<Project> getProjects(int clientId) {
        // Never returns null: on failure it logs a severe message and returns an empty list, which
        // looks the same to callers as a client with no projects.
        ArchiveConnection c = null;
        try {
            c = ArchiveConnection.getConnection("Project.getProjects");
            return getList(c, clientId);
        } catch (Exception e) {
            LOGGER.severe("Failure getting list of projects for client " + clientId);
        } finally {
            c.close("Project.getProjects");
        }
        return new ArrayList<Project>();
    }
    
    /**
    * Get a list of the projects associated with this user.
    */
    public static List<Project> getProjectsForUser(String aUserId) {
        // Same empty-list fallback, but the stack trace is printed instead of logged.
        try {
            return readProjectsForUser(aUserId);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return new ArrayList<Project>();
    }

    private static List<Project> readProjectsForUser(String aUserId) throws Exception {
        List<Project> list = new ArrayList<Project>();
        ArchiveConnection c = ArchiveConnection.getConnection("Project.getProjectsForUser");
        try {
            // Joins projects to users through projects_users, matching users.userId against the
            // text id; the selected columns follow the ResultSet constructor's order.
            String sql = "SELECT p.projectId, p.clientId, projectName, contactName, contactPhone, contactEmail, flags " +
                " FROM projects p JOIN projects_users pu ON p.projectId = pu.project_id" +
                " JOIN users u ON pu.user_id = u.id where u.userId = ?";
            PreparedStatement ps = c.prepareStatement(sql);
            int n = 1;
            ps.setString(n++, aUserId);
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                Project project = new Project(rs);
                list.add(project);
            }
        } finally {
            // Releases the connection even when the query throws; the exception still reaches the
            // caller.
            c.close("Project.getProjectsForUser");
        }
        return list;
    }
    
    public static Project read(ArchiveConnection c, int projectId) throws Exception {
        // Expects exactly the matching row: one rs.next() positions the cursor for the ResultSet
        // constructor, and the column order suits that constructor.
        String sqlStr = "SELECT projectId, clientId, projectName, contactName, contactPhone, contactEmail, flags FROM projects " +
            "WHERE projectId = " + projectId;
        PreparedStatement pStmt = c.prepareStatement(sqlStr);
        ResultSet rs = pStmt.executeQuery();
        rs.next();
        return new Project(rs);
    }

}
