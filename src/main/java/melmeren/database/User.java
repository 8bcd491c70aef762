/*
 * Represents one row of the users table and moves it to and from the database through an
 * ArchiveConnection. Instances are either built by the constructor and inserted by persist, or
 * loaded in bulk by the static getList, getUsers and getUsersFor readers, which set the generated
 * id afterwards. Roles form one ranked ladder held in the roles array, and canActAs, getRoleIndex,
 * getRolesForUser and isARole all compare positions in that array. isValidUser checks a login
 * against the users and projects_users join. On success it writes the project id and client id
 * into DataBaseReader's static state, which getUsersForProject and getUsersForPerson later read
 * back as the current client.
 */
package melmeren.database;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class User extends Base implements Cloneable {
    private static final String TABLE_NAME = "users";
    /* columns for user */
    public static final String ID_COLUMN_NAME = "id";
    /* valid roles */
    public static final String CHECKOUT = "view";
    public static final String COMMITTER = "committer";
    public static final String REVIEWER = "reviewer";
    public static final String TESTER = "tester";
    public static final String ADMIN = "admin";
    public static final String SYSADMIN = "sysadmin";
    /**
     * Rank comes from this array order, not from the declaration order above: view 0, committer 1,
     * reviewer 2, admin 3, tester 4, sysadmin 5, so tester outranks admin.
     */
    public static final String[] roles =
            {CHECKOUT,
            COMMITTER,
            REVIEWER,
            ADMIN,
            TESTER,
            SYSADMIN};
    
    public static Logger LOGGER =
            Logger.getLogger(User.class.getName());
    /* members */
    private String userId;
    private String password;
    private String role;
    private String lastLogin;
    private int clientId;
    /**
     * Stays 0 until persist stores the generated key or a loader calls setId; delete and diff use
     * it as the row key.
     */
    private int id;
    private int personId;

    public User(String userId, String password, String role, String lastLogin,
            int clientId, int personId) {
        this.userId = userId;
        this.password = password;
        this.role = role;
        this.lastLogin = lastLogin;
        this.clientId = clientId;
        this.personId = personId;
    }

    /**
     * Applies the static rank test to this user's role. A role missing from roles gets index -1,
     * so two unknown names compare equal and return true.
     */
    public boolean canActAs(String aRole) {
        if (getRoleIndex(role) >= getRoleIndex(aRole)) {
            return true;
        }
        return false;
    }

    /**
     * All fields are strings or ints, so the field-by-field copy from Object.clone shares nothing
     * that can be changed through the other instance.
     */
    @Override
    public User clone() throws CloneNotSupportedException {
        return (User) super.clone();
    }
    /*
     * Just change user's role to view
     */

    public boolean delete() throws Exception {
        // Keeps the row and only sets its roles column to view, matched by id. If the update
        // throws, the connection still closes in the finally block, the exception propagates, and
        // no message is posted.
        ArchiveConnection c = ArchiveConnection.getConnection("User.delete");
        try {
            String sql = "UPDATE users SET roles = ? WHERE id = ?";
            PreparedStatement ps = c.prepareStatement(sql);
            ps.setString(1, CHECKOUT);
            ps.setInt(2, id);
            ps.executeUpdate();
        } finally {
            c.close("User.delete");
        }
        
        // Built before role is reassigned below, so the text reports the old role; moving that
        // assignment up would print view on both sides.
        Message.post("INFO",
                "User " + userId + " for client " + clientId
                + " was switched from " + role + " to " + CHECKOUT);
        
        System.out.println("User " + userId + " for client " + clientId
                + " was switched from " + role + " to " + CHECKOUT);
        role = CHECKOUT;
        return true;
    }
    
    /**
     * Emits one Diff for each of userid, password, roles and personId that differs, keyed by this
     * user's id; lastLogin and clientId are not compared. personId is turned into text, so 7
     * against 9 is recorded as "7" to "9".
     */
    public List<Diff> diff(User original) {
        List<Diff> diffs = new ArrayList<Diff>();
        if (isDifferent(original.getUserId(), getUserId())) {
            diffs.add(new Diff(id, ID_COLUMN_NAME, "users", "userid", "String",
                    original.getUserId(), getUserId()));
        }
        if (isDifferent(original.getPassword(), getPassword())) {
            diffs.add(new Diff(id, ID_COLUMN_NAME, "users", "password", "String",
                    original.getPassword(), getPassword()));
        }
        if (isDifferent(original.getRole(), getRole())) {
            diffs.add(new Diff(id, ID_COLUMN_NAME, "users", "roles", "String",
                    original.getRole(), getRole()));
        }
        if (isDifferent(original.getPersonId() + "", getPersonId() + "")) {
            diffs.add(new Diff(id, ID_COLUMN_NAME, "users", "personId", "Integer",
                    original.getPersonId() + "", getPersonId() + ""));
        }
        return diffs;
    }
    
    @Override
    public int getColumnWidth(String columnName) {
        return getColumnWidth(TABLE_NAME, columnName);
    }

    public int getId() {
        return id;
    }

    public String getLastLogin() {
        return lastLogin;
    }

    public String getPassword() {
        return password;
    }

    public int getPersonId() {
        return personId;
    }

    public String getRole() {
        return role;
    }

    @Override
    public String getTableName() {
       return TABLE_NAME;
    }

    public String getUserId() {
        return userId;
    }
    
    /**
     * Opens its own connection and hands it to persist(c). Because that argument is non-null, the
     * inner method leaves closing to this finally block.
     */
    public boolean persist() throws Exception {
        ArchiveConnection c = ArchiveConnection.getConnection("User.persist");
        try {
            return persist(c);
        } finally {
            c.close("User.persist");
        }
    }

    /**
     * Inserts inside a transaction that DataBaseReader opens on outerConnection. When
     * outerConnection is null, the transaction's own connection is closed here; otherwise the
     * caller keeps ownership. last_login is stamped with the connection's current time, not the
     * lastLogin field.
     */
    @Override
    public boolean persist(ArchiveConnection outerConnection) throws Exception {
        String sqlStr = "INSERT into users (userid, password, roles, last_login,"
                + " clientId, personId) values( ?, ?, ?, ?, ?, ?)";
        ArchiveConnection c = null;
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        DataBaseReader dbr = new DataBaseReader(null);
        c = dbr.beginTransaction(outerConnection, "", DataBaseReader.enteredUserId);
        try {
            // RETURN_GENERATED_KEYS lets the generated id be read back below; rs.next is assumed
            // to find exactly one key row.
            pStmt = c.prepareStatement(sqlStr, Statement.RETURN_GENERATED_KEYS);
            pStmt.setString(1, userId);
            pStmt.setString(2, password);
            pStmt.setString(3, role);
            pStmt.setString(4, c.getCurrentTime());
            pStmt.setInt(5, clientId);
            pStmt.setInt(6, personId);
            pStmt.execute();
            rs = pStmt.getGeneratedKeys();
            rs.next();
            id = rs.getInt(1);

            // Commits with audit text, and is reached only after both the insert and the key read
            // succeed.
            dbr.endTransaction(c, "ADMIN_OPERATION",
                    "User '" + userId + "' was added with role "
                    + role, "", "", "", "User " + userId + " added");
        } catch (Exception e) {
            // Rolls back, then rethrows the original exception so callers still see causes such as
            // a duplicate entry.
            dbr.rollBack(c);
            throw e;
        } finally {
            if (rs != null) {
                rs.close();
            }
            if (pStmt != null) {
                pStmt.close();
            }
            if (outerConnection == null) {
                c.close("User.persist");
            }
        }
        
        // Posted only when no exception escaped the try block.
        Message.post("INFO",
                "User '" + userId + "' added to client " + clientId);
        
        return true;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPersonId(int personId) {
        this.personId = personId;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        return userId;
    }

    /**
     * Private, so only the loaders in this class assign ids from query results.
     */
    private void setId(int id) {
        this.id = id;
    }

    /**
     *
     * @param usersAssignedRole - role assigned to user
     * @param testingRole - role we are testing
     * @return true if assigned role is at least the required testing role
     * roles are cascading so assigned role is assumed to be the top role
     */
    public static boolean canActAs(String usersAssignedRole, String testingRole) {
        // Example: assigned admin (3) against reviewer (2) gives true; assigned reviewer (2)
        // against tester (4) gives false.
        if (getRoleIndex(usersAssignedRole) >= getRoleIndex(testingRole)) {
            return true;
        }
        return false;
    }

    /**
     * Returns users of every client; the caller owns the connection.
     */
    public static List<User> getList(ArchiveConnection c) throws Exception {
        List<User> users = new ArrayList<User>();
        String sqlStr = "SELECT id, userid, password, roles, last_login, clientId, "
                + "personId FROM users ";
        PreparedStatement stmt = c.prepareStatement(sqlStr);
        ResultSet rs = stmt.executeQuery();
        while (rs.next()) {
            int n = 1;
            int id = rs.getInt(n++);
            String uid = rs.getString(n++);
            String pw = rs.getString(n++);
            String role = rs.getString(n++);
            String lastLogin = "Never";
            try {
                // The argument n++ is evaluated before the call, so even if getString throws, n
                // has already advanced and clientId and personId still come from columns 6 and 7,
                // while lastLogin stays "Never".
                lastLogin = rs.getString(n++);
            } catch (Exception e) {
            }
            int clientId = rs.getInt(n++);
            int personId = rs.getInt(n++);
            User aUser = new User(uid, pw, role, lastLogin, clientId, personId);
            aUser.setId(id);
            users.add(aUser);
        }
        return users;
    }

    /**
     * Same mapping limited to users joined to the project. It has no fallback for last_login, so a
     * read failure there propagates.
     */
    public static List<User> getList(ArchiveConnection c, int projectId) throws Exception {
        List<User> users = new ArrayList<User>();
        String sqlStr = "SELECT id, userid, password, roles, last_login, clientId, "
                + "personId FROM users u "
                + "JOIN projects_users pu ON u.id = pu.user_id AND pu.project_id = "
                + projectId;
        PreparedStatement stmt = c.prepareStatement(sqlStr);
        ResultSet rs = stmt.executeQuery();
        while (rs.next()) {
            int n = 1;
            int id = rs.getInt(n++);
            String uid = rs.getString(n++);
            String pw = rs.getString(n++);
            String role = rs.getString(n++);
            String lastLogin = rs.getString(n++);
            int clientId = rs.getInt(n++);
            int personId = rs.getInt(n++);
            User aUser = new User(uid, pw, role, lastLogin, clientId, personId);
            aUser.setId(id);
            users.add(aUser);
        }
        return users;
    }

    /**
     * Linear search that returns -1 for any name not in roles; selectedRole must be non-null
     * because equals is called on it.
     */
    public static int getRoleIndex(String selectedRole) {
        for (int i = 0; i < roles.length; i++) {
            if (selectedRole.equals(roles[i])) {
                return i;
            }
        }
        return -1;
    }
    /*
     * Returns roles equal to role or below it
     */

    public static List<String> getRolesForUser(String userId, int projectId) {
        // Example: a stored role of reviewer (index 2) yields view, committer and reviewer. When
        // getUserRoles returns "" (no row or an error), the index is -1 and the list is empty.
        String userRole = getUserRoles(userId, projectId);
        List<String> userRoles = new ArrayList<String>();
        for (int i = 0; i < roles.length; i++) {
            if (canActAs(userRole, roles[i])) {
                userRoles.add(roles[i]);
            }
        }
        return userRoles;
    }

    public static int getUserNumber(ArchiveConnection c,
            String aUserId, int clientId) {
        // -1 means no match or a failed query; when several rows match, the last one read wins.
        int userNumber = -1;
        try {
            String sql = "SELECT id FROM users where userid = ? and clientId = ?";
            PreparedStatement ps = c.prepareStatement(sql);
            int n = 1;
            ps.setString(n++, aUserId);
            ps.setInt(n++, clientId);
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                userNumber = rs.getInt(1);
            }
            return userNumber;
        } catch (Exception e) {
            LOGGER.warning("Failure getting user number for '" + aUserId
                    + "' and clientID = " + DataBaseReader.clientId);
        }
        return userNumber;
    }

    /**
     * Builds as text the same query that prepareUserProjectStatement prepares.
     */
    public static String getUserProjectSql(String userId, int projectId) {
        // escape the user id so it cannot end the quoted literal
        String quotedUserId = userId == null ? null
                : userId.replace("\\", "\\\\").replace("\"", "\\\"");
         // Backslashes are doubled before quotes are escaped, so the backslashes added for quotes
         // are not doubled again; a"b becomes a\"b. A null userId is concatenated as the text
         // null.
         return "SELECT last_login, time(last_login), roles, password, clientId "
                + "from users u JOIN projects_users pu ON u.id = pu.user_id "
                        + "AND pu.project_id = " + projectId
                + " where userId = \"" + quotedUserId + "\"";
    }

    /**
     * Binds project id first and user id second. getUserRoles and isValidUser read columns 1 to 5
     * by position, so the select order must stay.
     */
    private static PreparedStatement prepareUserProjectStatement(ArchiveConnection c,
            String userId, int projectId) throws Exception {
        PreparedStatement ps = c.prepareStatement(
                "SELECT last_login, time(last_login), roles, password, clientId "
                + "from users u JOIN projects_users pu ON u.id = pu.user_id "
                + "AND pu.project_id = ? where userId = ?");
        ps.setInt(1, projectId);
        ps.setString(2, userId);
        return ps;
    }

    /*
     * Returns role for user
     */
    public static String getUserRoles(String userId, int projectId) {
        // Stays "" when no row matches or the query fails; with several rows, the last row's role
        // wins.
        String retVal = "";
        ArchiveConnection c = null;
        try {
            String lastTime;
            c = ArchiveConnection.getConnection("User.getUserRoles");
            PreparedStatement pps = prepareUserProjectStatement(c, userId, projectId);
            ResultSet rs = pps.executeQuery();
            while (rs.next()) {

                // Date and time failures are swallowed so the role in column 3 is still read.
                try {
                    java.sql.Date date = rs.getDate(1);
                    java.sql.Time time = rs.getTime(2);
                    if (date != null && time != null) {
                        lastTime = date.toString() + " " + time.toString();
                    }
                } catch (Exception e) {
                }

                retVal = rs.getString(3);
            }
            return retVal;
        } catch (Exception ex) {
            LOGGER.severe("{getUserRoles} - exception " + ex);
        } finally {
            if (c != null) {
                c.close("User.getUserRoles");
            }
        }
        return retVal;
    }

    /**
     * Both ids are concatenated into the SQL. The clientId column is read below only to step n;
     * each user gets the clientId parameter, which the WHERE clause makes equal to the column. A
     * last_login read failure leaves "NEVER".
     */
    public static List<User> getUsers(ArchiveConnection c, int clientId, int projectId) throws Exception {
        List<User> users = new ArrayList<User>();
        String sql = "SELECT id, userId, password, roles, last_login, clientId, "
                + "personId from users u JOIN projects_users pu "
                        + "ON u.id = pu.user_id AND pu.project_id = " + projectId
                + " where clientId = " + clientId;
        PreparedStatement ps = c.prepareStatement(sql);
        ResultSet rs = ps.executeQuery();
        while (rs.next()) {
            int n = 1;
            int id = rs.getInt(n++);
            String userId = rs.getString(n++);
            String password = rs.getString(n++);
            String roles = rs.getString(n++);
            String lastLogin = "NEVER";
            try {
                lastLogin = rs.getString(n++);
            } catch (Exception e) {
            }
            rs.getInt(n++);
            int thePersonId = rs.getInt(n++);
            User aUser = new User(userId, password, roles, lastLogin,
                    clientId, thePersonId);
            aUser.setId(id);
            users.add(aUser);
        }
        return users;
    }

    /**
     * Opens and closes its own connection. On failure the same list is returned, holding whatever
     * rows were read before the error. The select has no clientId column, so personId is column 6
     * and the client comes from the parameter.
     */
    public static List<User> getUsersForClient(int clientId) {
        List<User> users = new ArrayList<User>();
        ArchiveConnection c = null;
        try {
            c = ArchiveConnection.getConnection("User.getUsersForClient");
            String sqlStr = "SELECT id, userid, password, roles, last_login, personId FROM users "
                    + "WHERE clientId = " + clientId;
            PreparedStatement stmt = c.prepareStatement(sqlStr);
            ResultSet rs = stmt.executeQuery();
            while (rs.next()) {
                int n = 1;
                int id = rs.getInt(n++);
                String uid = rs.getString(n++);
                String pw = rs.getString(n++);
                String role = rs.getString(n++);
                String lastLogin = "Never";
                try {
                    lastLogin = rs.getString(n++);
                } catch (Exception e) {
                }
                int personId = rs.getInt(n++);
                User aUser = new User(uid, pw, role, lastLogin, clientId, personId);
                aUser.setId(id);
                users.add(aUser);
            }
            return users;
        } catch (Exception e) {
            LOGGER.severe("getUsersForClient " + clientId + " failed with exception " + e);
        } finally {
            if (c != null) {
                c.close("User.getUsersForClient");
            }
        }
        return users;
    }

    /**
     * The client id comes from the static DataBaseReader.clientId that isValidUser sets, not from
     * the row; the person id is the parameter.
     */
    public static List<User> getUsersForPerson(int anId) {
        List<User> list = new ArrayList<User>();
        ArchiveConnection c = null;
        try {
            c = ArchiveConnection.getConnection("User.getUsersForPerson");
            String sqlStr = "SELECT id, userid, password, roles, last_login FROM users "
                    + "WHERE personId = " + anId;
            PreparedStatement stmt = c.prepareStatement(sqlStr);
            ResultSet rs = stmt.executeQuery();
            while (rs.next()) {
                int n = 1;
                int id = rs.getInt(n++);
                String uid = rs.getString(n++);
                String pw = rs.getString(n++);
                String role = rs.getString(n++);
                String lastLogin = "Never";
                try {
                    lastLogin = rs.getString(n++);
                } catch (Exception e) {
                }
                User aUser = new User(uid, pw, role, lastLogin, DataBaseReader.clientId, anId);
                aUser.setId(id);
                list.add(aUser);
            }
            return list;
        } catch (Exception e) {
            LOGGER.severe("getUsersForPerson " + anId + " failed with exception " + e);
        } finally {
            if (c != null) {
                c.close("User.getUsersForPerson");
            }
        }
        return list;
    }

    /**
     * Return list of users for project only
     * @param projectId
     */
    public static List<User> getUsersForProject(int projectId) {
        // Uses the current client from DataBaseReader.clientId; any failure yields a new empty
        // list.
        ArchiveConnection c = null;
        try {
            c = ArchiveConnection.getConnection("User.getUsersForProject");
            return getUsers(c, DataBaseReader.clientId, projectId);
        } catch (Exception e) {
            LOGGER.severe("Failure getting usersForProject " + projectId + ". Exception "
                    + e);
        } finally {
            if (c != null) {
                c.close("User.getUsersForProject");
            }
        }
        return new ArrayList<User>();
    }

    /**
     * A null role returns false because roles[i].equals(null) is false; val stays false
     * throughout.
     */
    public static boolean isARole(String role) {
        boolean val = false;
        for (int i = 0; i < roles.length; i++) {
            if (roles[i].equals(role)) {
                return true;
            }
        }
    return  val;
    }


    /**
     * Login check. For any role but view, the password must match and the stored role must rank at
     * or above enteredUserRole; the project name must also equal DataBaseReader.enteredUserProject
     * unless the stored role is admin, tester or sysadmin.
     */
    public static boolean isValidUser(String userId, String password,
            String project, String enteredUserRole, int projectId) {
        String assignedRole;
        boolean val = false;
        String lastTime = null;
        ArchiveConnection c = null;
        assignedRole = null;
        String pw = null;
        int clientId = -1;
        String assignedUserProjectName = null;
        try {
            c = ArchiveConnection.getConnection("User.isValidUser");
            PreparedStatement pps = prepareUserProjectStatement(c, userId, projectId);
            ResultSet rs = pps.executeQuery();
            // With several rows the last one wins; the project name is looked up per row on the
            // same connection before it is closed.
            while (rs.next()) {
                
                try {
                    java.sql.Date date = rs.getDate(1);
                    java.sql.Time time = rs.getTime(2);
                    if (date != null && time != null) {
                        lastTime = date.toString() + " " + time.toString();
                    }
                } catch (Exception e) {
                    // Becomes "NEVER" only when reading throws; null date or time leaves lastTime
                    // null.
                    lastTime = "NEVER";
                }

                assignedRole = rs.getString(3);
                pw = rs.getString(4);
                clientId = rs.getInt(5);
                assignedUserProjectName = Project.getProjectName(c, projectId);
            }
        } catch (Exception ex) {
            // The exception is swallowed and logging is skipped for view logins. The variables
            // keep their initial nulls, so later checks fail for other roles.
            if (!enteredUserRole.equals(CHECKOUT)) {
                LOGGER.severe("{isValidUser} - exception " + ex);
            }
        } finally {
            if (c != null) {
                c.close("User.isValidUser");
            }
        }
        
        // pw is null when no row matched, so a non-null password fails here; password itself must
        // be non-null. For view, a mismatch falls through.
        if (!password.equals(pw)) {
            if (!enteredUserRole.equals(CHECKOUT)) {
                return false;
            }
        }

        // A view request is accepted whether or not a row was found.
        if (enteredUserRole.equals(CHECKOUT)) {
            val = true;
        } else {
            // Example: stored admin with requested reviewer passes 3 >= 2 and skips the
            // project-name match; stored committer with requested reviewer fails 1 >= 2.
            val = assignedRole != null && canActAs(assignedRole, enteredUserRole)
                    && assignedUserProjectName != null &&
                    (assignedUserProjectName.equals(DataBaseReader.enteredUserProject)
                    || assignedRole.equals(ADMIN) || assignedRole.equals(TESTER)
                    || assignedRole.equals(SYSADMIN));
        }
        // Writes shared static state used by later calls. For a view login with no row, clientId
        // is written as -1.
        if (val || enteredUserRole.equals(CHECKOUT)) {
            LOGGER.info("Last login time of '" + userId + "' was " + lastTime);
            DataBaseReader.setProjectId(projectId);
            DataBaseReader.clientId = clientId;
        }
           
        return val;
    }
}
