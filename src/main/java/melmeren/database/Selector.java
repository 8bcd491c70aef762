/*
 * Maps one row of the selectors table (selector name, value and client id) plus the generated oid
 * it receives on insert. Instance methods insert the row, update its value or delete it on a
 * connection the caller supplies, each posting an INFO message with DataBaseReader.enteredUserId.
 * The static save, update and delete helpers apply these to a list in order. getSelectorNames and
 * getValues instead open and close their own connection to read one client's rows.
 */
package melmeren.database;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class Selector extends Base {

    private int oid;
    private String selector;
    private String value;
    private int clientId;
    private static final String TABLE_NAME = "selectors";

    public Selector(int oid, String selector, String value, int clientId) {
        this(selector, value, clientId);
        // The three-argument constructor leaves oid at 0; this one sets it for rows already read
        // from the table.
        this.oid = oid;
    }

    public Selector(String selector, String value, int clientId) {
        this.selector = selector;
        this.value = value;
        this.clientId = clientId;
    }

    @Override
    public int getColumnWidth(String columnName) {
        // Fixed widths for the two text columns; any other column name yields -1.
        if (columnName.equals("selector")) {
            return 64;
        }
        if (columnName.equals("value")) {
            return 128;
        }
        else {
            return -1;
        }
    }
    
    public int getOid() {
        return oid;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public boolean persist(ArchiveConnection c) throws Exception {

        String sql = "INSERT INTO " + TABLE_NAME +
                " (selector, value, clientId) values(?, ?, ?)";

        PreparedStatement ps = c.prepareStatement(sql, PreparedStatement.RETURN_GENERATED_KEYS);
        try {
            ps.setString(1, selector);
            ps.setString(2, value);
            ps.setInt(3, clientId);

            // For an INSERT, execute returns false because no result set comes first, so persist
            // reports false after a successful insert.
            boolean val = ps.execute();
            Message.post("INFO", "User '" + DataBaseReader.enteredUserId + "' added a Selector " + selector + " = " + value + " for clientId " + clientId);

            ResultSet rs = ps.getGeneratedKeys();
            try {
                // Takes the first generated key as the new oid; later update and remove calls
                // target the row by this value.
                rs.next();
                oid = rs.getInt(1);
            } finally {
                rs.close();
            }

            System.out.println(this.toString() + " was persisted as oid = " + oid);
            return val;
        } finally {
            ps.close();
        }
    }

   

    public boolean remove(ArchiveConnection c) throws Exception {
        // The oid is concatenated into the SQL text instead of being bound as a parameter.
        String sql = "DELETE FROM " + TABLE_NAME + " WHERE oid = " + oid;

        PreparedStatement ps = c.prepareStatement(sql);
        try {
            boolean val = ps.execute();
            Message.post("INFO", "User '" + DataBaseReader.enteredUserId + "' deleted a Selector " + selector + " = " + value + " for clientId " + clientId + " with oid = " + oid);
            System.out.println(this.toString() + " was removed with oid = " + oid);
            return val;
        } finally {
            ps.close();
        }
    }

    public void setValue(String text) {
        value = text;
    }

    @Override
    public String toString() {
        return value;
    }

    public boolean update(ArchiveConnection c) throws Exception {
        // Only the value column changes; the stored selector and clientId stay as they were.
        String sql = "UPDATE " + TABLE_NAME + " SET value = ? WHERE oid = ?";
        PreparedStatement ps = c.prepareStatement(sql);
        ps.setString(1, value);
        ps.setInt(2, oid);
        ps.executeUpdate();
        Message.post("INFO", "User '" + DataBaseReader.enteredUserId + "' updated a Selector " + selector + " = " + value + " for clientId " + clientId + " with oid = " + oid);
        System.out.println(this.toString() + " was updated with oid = " + oid);
        // Returns true whatever number of rows matched the oid.
        return true;
    }

    public static void delete(ArchiveConnection c, List<Selector> items) throws Exception {
        // Items are removed in list order; if one throws, the later items are skipped and the
        // earlier ones have already run on this connection.
        for (int i = 0; i < items.size(); i++) {
            items.get(i).remove(c);
        }
    }

    /**
     * Returns a list containing first the string  "Add New Selector" and then
     * the unique names of selectors.
     */
    public static List<String> getSelectorNames(int clientId) throws Exception {
        List<String> selectors = new ArrayList<String>();


        ArchiveConnection c = ArchiveConnection.getConnection("getSelectorNames");
        try {
            // Added before the query, so it is always element 0, even when the client has no
            // selectors.
            selectors.add("Add New Selector");

            String sql = "SELECT selector FROM " + TABLE_NAME + " WHERE clientId = " + clientId;
            PreparedStatement statement = c.prepareStatement(sql);
            try {
                ResultSet rs = statement.executeQuery();
                while (rs.next()) {
                    String selector = rs.getString(1);
                    // contains keeps only the first occurrence of each name, in the order the rows
                    // arrive; the query has no ORDER BY.
                    if (!selectors.contains(selector)) {
                        selectors.add(selector);
                    }
                }
            } finally {
                statement.close();
            }
        } finally {
            c.close("getSelectorNames");
        }
        return selectors;
    }

    public static List<Selector> getValues(String selectedItem, int clientId) {
        List<Selector> selectorValues = new ArrayList<Selector>();
        try {
            ArchiveConnection c = ArchiveConnection.getConnection("Selector.getValues");
            try {
                String sql = "SELECT oid, value FROM " + TABLE_NAME + " WHERE selector = ? AND clientId = ?";
                PreparedStatement ps = c.prepareStatement(sql);
                ps.setString(1, selectedItem);
                ps.setInt(2, clientId);
                ResultSet rs = ps.executeQuery();
                while (rs.next()) {
                    int oid = rs.getInt(1);
                    // Values are trimmed; a null value throws NullPointerException here, which the
                    // outer catch prints, and the selectors read so far are returned.
                    String value = rs.getString(2).trim();
                    selectorValues.add(new Selector(oid, selectedItem, value, clientId));
                }
            } finally {
                c.close("Selector.getValues");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return selectorValues;
    }

    public static void main(String[] args) {
    }

    public static void save(ArchiveConnection c, List<Selector> items) throws Exception {

        // Inserts in list order, giving each item its generated oid; a failure stops at that item.
        for (int i = 0; i < items.size(); i++) {
            items.get(i).persist(c);
        }
    }

    public static void update(ArchiveConnection c, List<Selector> items) throws Exception {
        // Updates in list order; items must already carry an oid from persist or from getValues.
        for (int i = 0; i < items.size(); i++) {
            items.get(i).update(c);
        }
    }
}
