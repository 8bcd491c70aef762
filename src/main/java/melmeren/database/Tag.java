/*
 * Reads version-control records from the versionControl table into Tag objects, one per row, and
 * updates the unapproved count of a record. The constructor reads seven columns by position from
 * the result set's current row, so both queries list them in that same order. Both queries sort by
 * changeDate ascending, so the oldest record comes first. updateUnapprovedCount opens its own
 * connection, while the list queries use one the caller supplies.
 */
package melmeren.database;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class Tag extends Base {

    private static final String TABLE_NAME = "versionControl";
    int mapId;
    String changeDate;
    String committer;
    String version;
    String releaseId;
    String changeRequest;
    String comment;

    public Tag(ResultSet rs) {
        // Position counter: the fields are read in column order 1 to 7, matching the SELECT lists
        // below.
        int index = 1;
        try {
            this.mapId = rs.getInt(index++);
            this.changeDate = rs.getString(index++);
            this.committer = rs.getString(index++);
            this.version = rs.getString(index++);
            this.releaseId = rs.getString(index++);
            this.changeRequest = rs.getString(index++);
            this.comment = rs.getString(index++);
        } catch (Exception e) {
            // On a read failure the error is logged, and the failing field and every field after
            // it keep their default value, null or 0.
            LOGGER.severe("Exception in creating Tag from " + rs);
        }
    }

    public String getChangeDate() {
        return changeDate;
    }

    @Override
    public int getColumnWidth(String columnName) {
        // Delegates to the two-argument lookup in Base with this class's table name.
        return getColumnWidth(TABLE_NAME, columnName);
    }

    public Object getComment() {
        return comment;
    }

    public int getMapId() {
        return mapId;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public boolean persist(ArchiveConnection c) throws Exception {
        throw new Exception("persist not implemented!");
    }


    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(mapId + "");
        sb.append(", ");
        sb.append(changeDate);
        sb.append(", ");
        sb.append(committer);
        sb.append(", ");
        sb.append(version);
        sb.append(", ");
        sb.append(releaseId);
        sb.append(", ");
        sb.append(changeRequest);
        sb.append(", ");
        sb.append(comment);
        return sb.toString();
    }

    public static List<Tag> getTags(ArchiveConnection c) throws SQLException {
        List<Tag> tags = new ArrayList<Tag>();

        String sql = "SELECT mapId, changeDate, committer, version, releaseId, changeRequest, comment FROM versionControl ORDER BY changeDate ASC";
        ResultSet result = DataBaseReader.executeSql(c, sql);
        while (result.next()) {
            tags.add(new Tag(result));
        }
        return tags;
    }

    public static List<Tag> getTagsForMap(ArchiveConnection c, int mapId) throws Exception {
        List<Tag> tags = new ArrayList<Tag>();

        // mapId is concatenated into the SQL; ascending changeDate order places a newly created
        // record last.
        String sql = "SELECT mapId, changeDate, committer, version, releaseId, changeRequest, comment FROM versionControl WHERE mapId = " + mapId + " ORDER BY changeDate ASC";
        ResultSet result = DataBaseReader.executeSql(c, sql);
        while (result.next()) {
            tags.add(new Tag(result));
                  }
        return tags;
    }

    public static void updateUnapprovedCount(String changeDate, int unapproved) throws SQLException, Exception {
        ArchiveConnection conn = ArchiveConnection.getConnection("update count");
        try {
            String sql = "UPDATE versionControl SET unapprovedCount = ? WHERE changeDate = ?";
            PreparedStatement ps = conn.prepareStatement(sql);
            ps.setInt(1, unapproved);
            ps.setString(2, changeDate);
            // Zero updated rows means no record has this exact changeDate, which is reported as an
            // exception rather than ignored.
            if (ps.executeUpdate() == 0) {
                throw new Exception("Did not update unapproved to " + unapproved + " for " + changeDate);
            }
        } finally {
            conn.close("update count");
        }
    }
}
