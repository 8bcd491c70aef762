/*
 * Maps rows of the clients table to Client objects and back: static methods look up one name, one
 * row or all rows through an ArchiveConnection, and persist inserts an instance and stores the
 * generated id on it. Each reading method builds a Client through the ResultSet constructor, which
 * reads the first five columns by position, so each query must list clientId, clientName,
 * contactName, contactPhone and contactEmail first. Each statement is closed in a finally block,
 * while the connection passed in stays open for its caller.
 */
package melmeren.database;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Clients are organizations for which Projects
 * are associated.  That is, a vendor map is developed
 * for Projects for a Client
 *
 */
public class Client extends Base{

    /**
     * Returned by getTableName; the SQL strings below write the table name out directly instead of
     * using this constant.
     */
    private static final String TABLE_NAME = "clients";

    /**
     * Zero until the instance is built from a row or persist stores the generated key.
     */
    private int clientId;
    private String clientName;
    private String contactName;
    private String contactPhone;
    private String contactEmail;
    private String flags;

    /**
     * Creates a new instance of Client
     */
    public Client(int clientId, String clientName, String contactName, String contactPhone, String contactEmail) {
        this(clientName, contactName, contactPhone, contactEmail);
        this.clientId = clientId;
    }

    /**
     * Reads columns by position, not by name, so the cursor must already be on a row and the
     * select list must start with the id followed by the four text columns.
     */
    public Client(ResultSet rs) throws Exception{
       this(rs.getInt(1), rs.getString(2), rs.getString(3), rs.getString(4), rs.getString(5));
    }

    public Client(String clientName, String contactName, String contactPhone, String contactEmail) {
        this.clientName = clientName;

        this.contactName = contactName;
        this.contactPhone = contactPhone;
        this.contactEmail = contactEmail;
    }

    /**
     * Returns the name for the given clientId
     * @param c
     * @param clientId
     * @return
     * @throws java.sql.SQLException
     */
    public static String getClientName(ArchiveConnection c, int clientId) throws SQLException{
        // Loops over every matching row, so an unknown id gives null, and if several rows matched,
        // the last name read would be returned.
        String sqlStr =  "SELECT clientName FROM clients WHERE clientId = " + clientId;
        PreparedStatement pStmt = c.prepareStatement(sqlStr);
        String theName = null;
        try {
            ResultSet rs = pStmt.executeQuery();
            while (rs.next()){
                theName = rs.getString(1);
            }
        } finally {
            pStmt.close();
        }
        return theName;
    }

    /**
     * A convenience method to get the default client
     * at startup time
     * @return
     */
    public static Client getDefaultClient(){
        // Built in memory only and never inserted, so its id stays zero until persist is called.
        Client aClient = new Client("Example Client", "Sample Contact", "", "contact@client.example");
        return aClient;
    }

    /**
     * Returns a list of all Client objects
     * @param c
     * @return
     * @throws java.lang.Exception
     */
    public static List<Client> getList(ArchiveConnection c) throws Exception{
       // Rows come back in whatever order the database returns them; an empty table gives an empty
       // list, not null.
       List<Client> clients = new ArrayList();

       String sqlStr = "SELECT clientId, clientName, contactName, contactPhone, contactEmail, flags FROM clients";
       PreparedStatement stmt = c.prepareStatement(sqlStr);
       try {
           ResultSet rs = stmt.executeQuery();
           while (rs.next()){
                clients.add(new Client(rs));
           }
       } finally {
           stmt.close();
       }
       return clients;
    }

    /**
     * Gets an existing client
     * @param c
     * @param clientId
     * @return
     * @throws java.lang.Exception
     */
    public static Client read (ArchiveConnection c, int clientId) throws Exception{
        // Calls next once without checking its result, so the requested id must exist in the
        // table.
        String sqlStr = "SELECT clientId, clientName, contactName, contactPhone, contactEmail, flags FROM clients"
                  + " WHERE clientId = " + clientId;
        PreparedStatement pStmt = c.prepareStatement(sqlStr);
        Client theClient;
        try {
            ResultSet rs = pStmt.executeQuery();
            rs.next();
            theClient = new Client(rs);
        } finally {
            pStmt.close();
        }
        return theClient;

    }

    public int getClientId() {
        return clientId;
    }

    public String getClientName() {
        return clientName;
    }

    /**
     * Returns the column width in the user interface
     * @param columnName
     * @return
     */
    public int getColumnWidth(String columnName){
        // Passes the literal table name to the base class, the same value getTableName returns.
        return super.getColumnWidth("clients", columnName);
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

    /**
     * Returns the table name
     * @return 
     */
    public String getTableName(){
        return TABLE_NAME;
    }

    /**
     * Inserts this Client into the underlying store
     * @return
     * @throws java.lang.Exception
     */
    public boolean persist(ArchiveConnection outerConnection) throws Exception {
        // clientId is left out of the column list; the database generates it, and the key is read
        // back after the insert.
        String sqlStr = "INSERT into clients (clientName, contactName, contactPhone, contactEmail, flags ) "
         + "values(?, ?, ?, ?, ?)";

        DataBaseReader dbr  = new DataBaseReader(null);
        // The insert runs on the connection beginTransaction returns for the given outer
        // connection; endTransaction below ends that transaction and writes the audit entry.
        ArchiveConnection c = dbr.beginTransaction(outerConnection, "", DataBaseReader.enteredUserId);

        PreparedStatement pStmt = c.prepareStatement(sqlStr, Statement.RETURN_GENERATED_KEYS);
        try {
        int paramIndex = 1;
        // Values are bound in the same order as the column list in the INSERT string.
        pStmt.setString(paramIndex++, clientName);
        pStmt.setString(paramIndex++, contactName);
        pStmt.setString(paramIndex++, contactPhone);
        pStmt.setString(paramIndex++, contactEmail);
        pStmt.setString(paramIndex++, flags);
        pStmt.executeUpdate();

        ResultSet rs = pStmt.getGeneratedKeys();

        // The first generated key becomes clientId, so the audit entry and later reads use the
        // real id.
        rs.next();
        clientId = rs.getInt(1);
        } finally {
            pStmt.close();
        }

        /**
         * Add the audit entry
         */
        dbr.endTransaction(c, "ADMIN_OPERATION"
               , "Client '" + clientName + "' was added with contact " + contactName,
                "", "", "", "Client " + clientName + " added", clientId, null, 0);

        // The connection is closed here only when no outer connection was passed; with an outer
        // connection, the caller keeps ownership and closes it.
        if (outerConnection == null){
            c.close("Client.persist");
        }
        return true;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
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


    /**
     * Returns the string representation for this Client
     * @return
     */
    public String toString(){
        // Returns only the name, so wherever a Client is shown as text, just its name appears.
        return clientName;
    }

}
