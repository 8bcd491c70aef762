/*
 * Represents one row of the change_requests table and moves it between database rows, CSV lines
 * and Java objects. Rows come in through getList, which rebuilds each date as timestamp text and
 * passes it to the long constructor. CSV lines come in through the string constructor and go out
 * through toCsv, in the column order that csvHeader names. persist inserts a row and update
 * rewrites the row with the same id; both bind dates as text in the shared df pattern. All date
 * text, whatever its source, is read by parseDate, which tries the shared formats in order, and
 * several static lookups return lighter CRComboObject entries holding only id and term.
 */
package melmeren.database;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Extends Base and overrides its getTableName, getColumnWidth and persist.
 */
public class ChangeRequest extends Base {

    public static int LOCAL_CR_MIN = 100000;
    /**
     * These are the patterns parseDate tries, first to last; the first one that parses wins, so
     * the order matters, and df and of point at entries of this same array.
     */
    private static SimpleDateFormat[] simpleDates = {
        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"),
        new SimpleDateFormat("MM/dd/yy HH:mm"),
        new SimpleDateFormat("MM/dd/yy")
    };
    /**
     * Formats every date sent to the database as text with date and time; getList rebuilds stored
     * values in this same shape, so they parse back with the first pattern.
     */
    private static SimpleDateFormat df = simpleDates[0];
    /**
     * Formats CSV dates as month, day and two-digit year only, so the time of day is dropped on
     * export; reading such text back fails the first two patterns and matches this third one,
     * which yields midnight.
     */
    private static SimpleDateFormat of = simpleDates[2];
    /**
     * Change-request number; update and read select rows by this value, not by oid.
     */
    private int id;
    private String reviewStatus = "";
    private String version = "";
    private String termLocation = "";
    private String definition = "";
    private String comments = "";
    private String application = "";
    private String clinicalUse = "";
    private String reason = "";
    private String referenceUrl = "";
    private String priority = "";
    /**
     * Defaults to the moment of construction, so a request built without one still has a date for
     * persist and toCsv to format.
     */
    private Date implementationDate = new Date();
    private String dissapprovedRationale = "";
    private String contentType = "";
    private String log = "";
    private String lead = "";
    private Date created = new Date();
    private String modifiedBy = "";
    private String itemType = "";
    private String path = "";
    private String term = "";
    /**
     * Unlike created, these three start null; persist and update bind SQL NULL for null import and
     * export dates, and toString prints null for modified.
     */
    private Date modified = null;
    private Date importedDate = null;
    private Date exportedDate = null;
    private int projectId;
    private static String TABLE_NAME = "change_requests";
    /**
     * Holds a message for each date the CSV constructor could not parse; the bad date is recorded
     * here instead of thrown, and the field keeps its default.
     */
    private List<String> rejected = new ArrayList<String>();
    /**
     * Stays -1 unless the row-loading constructor sets it from the oid column.
     */
    private int oid = -1;

    /**
     * Builds a request from a database row as read by getList. Each non-empty date string goes
     * through parseDate, and a failure throws and aborts the whole row. Only modified is checked
     * for null, so the other four date strings must be non-null; getList passes an empty string
     * when a column is null. An empty string keeps the field's default: construction time for
     * created and implementation date, null for the rest. The argument order differs from the
     * column order, and version arrives as buildVersion.
     */
    public ChangeRequest(int oid, int id, String reviewStatus,
            String termLocation, String created, String modified,
            String modifiedBy, String application, String buildVersion, String clinicalUse,
            String comments, String contentType, String implementationDate,
            String definition, String dissapprovedRationale, String log,
            String priority, String reason, String referenceUrl, String term,
            String lead, String itemType, String path, String importDate, String exportDate, int projectId) throws Exception {
        this.oid = oid;
        this.id = id;
        this.reviewStatus = reviewStatus;
        this.version = buildVersion;
        this.termLocation = termLocation;
        this.definition = definition;
        this.comments = comments;
        this.application = application;
        this.clinicalUse = clinicalUse;
        this.reason = reason;
        this.referenceUrl = referenceUrl;
        this.term = term;
        this.priority = priority;
        this.dissapprovedRationale = dissapprovedRationale;
        this.contentType = contentType;
        this.log = log;
        this.lead = lead;
        this.modifiedBy = modifiedBy;
        this.itemType = itemType;
        this.path = path;

        if (modified != null && modified.length() > 0) {
            this.modified = parseDate(modified, "modified");
        }

        if (implementationDate.length() > 0) {
            this.implementationDate = parseDate(implementationDate, "Implementation date");
        }

        if (created.length() > 0) {
            this.created = parseDate(created, "created");
        }
        if (importDate.length() > 0) {
            importedDate = parseDate(importDate, "Import date");
        }
        if (exportDate.length() > 0) {
            exportedDate = parseDate(exportDate, "Export date");
        }

        this.projectId = projectId;
    }

    /**
     * Starts a new request from just a number, term and project; status begins as Waiting Review,
     * oid stays -1 and every other field keeps its declared default.
     */
    public ChangeRequest(int id, String term, int projectId) {
        this.id = id;
        this.term = term;
        this.projectId = projectId;
        reviewStatus = "Waiting Review";
    }

    /**
     * Parses one line in toCsv's layout. The first field must be a plain integer, read separately
     * by getId; the tokenizer then skips it and each gather call takes the next field. The
     * assignments below must therefore stay in exactly the order of toCsv and csvHeader. Modified,
     * import and export dates and oid are not on the line and keep their defaults, while projectId
     * comes from the argument.
     */
    public ChangeRequest(String csvLine, int projectId) {

        id = getId(csvLine);

        CSVTokenizer tokenIterator = getLineTokens(csvLine);

        reviewStatus = gather(tokenIterator);
        version = gather(tokenIterator);
        term = gather(tokenIterator);
        termLocation = gather(tokenIterator);
        definition = gather(tokenIterator);
        comments = gather(tokenIterator);
        application = gather(tokenIterator);
        clinicalUse = gather(tokenIterator);
        reason = gather(tokenIterator);
        referenceUrl = gather(tokenIterator);
        priority = gather(tokenIterator);
        String implementationDateStr = gather(tokenIterator);
        // Unlike the row constructor, a bad date here is only recorded in rejected, so
        // construction still succeeds with the default date.
        try {
            if (implementationDateStr.length() > 0) {
                implementationDate = parseDate(implementationDateStr, "Implementation date");
            }
        } catch (Exception ex) {
            rejected.add("Parsing exception " + ex + " on '" + implementationDateStr + "' for implementation date");
        }
        dissapprovedRationale = gather(tokenIterator);
        contentType = gather(tokenIterator);
        log = gather(tokenIterator);
        lead = gather(tokenIterator);
        String createdDateStr = gather(tokenIterator);
        try {
            if (createdDateStr.length() > 0) {
                created = parseDate(createdDateStr, "created date");
            }
        } catch (Exception ex) {

            rejected.add("Parsing exception " + ex + " on '" + createdDateStr + "' for created date");
        }
        modifiedBy = gather(tokenIterator);
        itemType = gather(tokenIterator);
        path = gather(tokenIterator);
        this.projectId = projectId;
    }

    public String getApplication() {
        return application;
    }

    public String getClinicalUse() {
        return clinicalUse;
    }

    /**
     * Asks Base's table-aware overload for the width of the named change_requests column.
     */
    @Override
    public int getColumnWidth(String columnName) {
        return getColumnWidth(TABLE_NAME, columnName);
    }

    public String getComments() {
        return comments;
    }

    public String getContentType() {
        return contentType;
    }

    public java.util.Date getCreated() {
        return created;
    }

    public String getDefinition() {
        return definition;
    }

    public String getDissapprovedRationale() {
        return dissapprovedRationale;
    }

    public Date getExportedDate() {
        return exportedDate;
    }

    public int getId() {
        return id;
    }

    public java.util.Date getImplementationDate() {
        return implementationDate;
    }

    public Date getImportedDate() {
        return importedDate;
    }

    public String getItemType() {
        return itemType;
    }

    public String getLead() {
        return lead;
    }

    public String getLog() {
        return log;
    }

    public String getModifiedBy() {
        return modifiedBy;
    }

    public int getOid() {
        return oid;
    }

    public String getPath() {
        return path;
    }

    public String getPriority() {
        return priority;
    }

    public int getProjectId() {
        return projectId;
    }

    public String getReason() {
        return reason;
    }

    public String getReferenceUrl() {
        return referenceUrl;
    }

    public String getReviewStatus() {
        return reviewStatus;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    public String getTerm() {
        return term;
    }

    public String getTermLocation() {
        return termLocation;
    }

    public String getVersion() {
        return version;
    }

    /**
     * Inserts this request as a new row under its own id and returns true only when exactly one
     * row was inserted. The 24 placeholders are filled through the running index n, so the bind
     * calls must stay in the same order as the column list, and adding a column means changing
     * both. Neither oid nor modified is written.
     */
    @Override
    public boolean persist(ArchiveConnection c)
            throws Exception {

        String sql = "INSERT into " + TABLE_NAME
                + " (id, status, version, term_location, definition, "
                + " comments, application, clinical_use, reason, reference_url, term, priority,"
                + " implementation_date, "
                + " dissapproved_rationale, content_type, log, lead, "
                + " created, "
                + " modified_by, item_type, path, import_date, export_date, projectId )"
                + " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ";
        try (PreparedStatement ps = c.prepareStatement(sql)) {

        // n is the 1-based JDBC parameter index, advanced after each bind.
        int n = 1;
        ps.setInt(n++, id);
        // Each string is passed to trimWidth together with its database column name, not its field
        // name.
        ps.setString(n++, trimWidth(getReviewStatus(), "status"));
        ps.setString(n++, trimWidth(getVersion(), "version"));
        ps.setString(n++, trimWidth(getTermLocation(), "term_location"));
        ps.setString(n++, trimWidth(getDefinition(), "definition"));
        ps.setString(n++, trimWidth(getComments(), "comments"));
        ps.setString(n++, trimWidth(getApplication(), "application"));
        ps.setString(n++, trimWidth(getClinicalUse(), "clinical_use"));
        ps.setString(n++, trimWidth(getReason(), "reason"));
        ps.setString(n++, trimWidth(getReferenceUrl(), "reference_url"));
        ps.setString(n++, trimWidth(getTerm(), "term"));
        ps.setString(n++, trimWidth(getPriority(), "priority"));
        // Dates are bound as text in df's pattern, not as SQL date types.
        ps.setString(n++, df.format(getImplementationDate()));
        ps.setString(n++, trimWidth(getDissapprovedRationale(), "dissapproved_rationale"));
        ps.setString(n++, trimWidth(getContentType(), "content_type"));
        ps.setString(n++, trimWidth(getLog(), "log"));
        ps.setString(n++, trimWidth(getLead(), "lead"));
        ps.setString(n++, df.format(getCreated()));
        ps.setString(n++, trimWidth(getModifiedBy(), "modified_by"));
        ps.setString(n++, trimWidth(getItemType(), "item_type"));
        ps.setString(n++, trimWidth(getPath(), "path"));
        // Null import or export dates are bound as SQL NULL, because formatting a null date would
        // fail.
        if (getImportedDate() != null) {
            ps.setString(n++, df.format(getImportedDate()));
        } else {
            ps.setString(n++, null);
        }
        if (getExportedDate() != null) {
            ps.setString(n++, df.format(getExportedDate()));
        } else {
            ps.setString(n++, null);
        }
        ps.setInt(n++, projectId);

        boolean result = ps.executeUpdate() == 1;
        Message.post("INFO", "CR " + id + " persisted to database: " + result);
        return result;
        }
    }

    public void setApplication(String application) {
        this.application = application;
    }

    public void setClinicalUse(String clinicalUse) {
        this.clinicalUse = clinicalUse;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public void setDefinition(String definition) {
        this.definition = definition;
    }

    public void setDissapprovedRationale(String dissapprovedRationale) {
        this.dissapprovedRationale = dissapprovedRationale;
    }

    /**
     * Parses the text with parseDate; on failure the message is logged as a warning and the
     * previous export date is kept, so the caller sees no error.
     */
    public void setExportedDate(String dateStr) {
        try {
            this.exportedDate = parseDate(dateStr, "Exported date");
        } catch (Exception ex) {
            LOGGER.warning(ex.getMessage());
        }
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImplementationDate(Date implementationDate) {
        this.implementationDate = implementationDate;
    }

    /**
     * Works the same way as setExportedDate: an unparseable value is logged and leaves
     * importedDate unchanged.
     */
    public void setImportedDate(String dateStr) {
        try {
            this.importedDate = parseDate(dateStr, "Imported date");
        } catch (Exception ex) {
            LOGGER.warning(ex.getMessage());
        }
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public void setLead(String lead) {
        this.lead = lead;
    }

    public void setLog(String log) {
        this.log = log;
    }

    public void setModifiedBy(String modifiedBy) {
        this.modifiedBy = modifiedBy;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public void setProjectId(int projectId) {
        this.projectId = projectId;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setReferenceUrl(String referenceUrl) {
        this.referenceUrl = referenceUrl;
    }

    public void setReviewStatus(String reviewStatus) {
        this.reviewStatus = reviewStatus;
    }

    public void setTerm(String term) {
        this.term = term;
    }

    public void setTermLocation(String termLocation) {
        this.termLocation = termLocation;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Writes the fields in the order the CSV constructor reads them back. Each field, including
     * the last, is followed by a comma from encapsulate or an explicit append, and a newline ends
     * the row. Dates use the date-only of pattern. Modified, import and export dates, oid and
     * projectId are not written, so a round trip keeps only the csvHeader columns and resets times
     * to midnight.
     */
    public String toCsv() {

        StringBuilder sb = new StringBuilder();

        // The id is numeric and can hold no comma, so it is appended unquoted.
        sb.append(id + ",");
        sb.append(encapsulate(reviewStatus));
        sb.append(encapsulate(version));
        sb.append(encapsulate(term));
        sb.append(encapsulate(termLocation));
        sb.append(encapsulate(definition));
        sb.append(encapsulate(comments));
        sb.append(encapsulate(application));
        sb.append(encapsulate(clinicalUse));
        sb.append(encapsulate(reason));
        sb.append(encapsulate(referenceUrl));
        sb.append(encapsulate(priority));
        sb.append(of.format(implementationDate) + ",");
        sb.append(encapsulate(dissapprovedRationale));
        sb.append(encapsulate(contentType));
        sb.append(encapsulate(log));
        sb.append(encapsulate(lead));
        sb.append(of.format(created) + ",");
        sb.append(encapsulate(modifiedBy));
        sb.append(encapsulate(itemType));
        sb.append(encapsulate(path));

        sb.append("\n");

        return (sb.toString());
    }

    /**
     * Builds a readable, tab-indented dump of the fields, including modified and projectId, which
     * toCsv omits; dates print through Date.toString, not in either stored pattern.
     */
    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("" + id);
        buffer.append(",\t");
        buffer.append(reviewStatus);
        buffer.append(",\t");
        buffer.append(version);
        buffer.append(",\n\t");
        buffer.append(term);
        buffer.append(",\n\t");
        buffer.append(termLocation);
        buffer.append(",\t");
        buffer.append(definition);
        buffer.append(",\n\t");
        buffer.append(comments);
        buffer.append(",\n\t");
        buffer.append(application);
        buffer.append(",\t");
        buffer.append(clinicalUse);
        buffer.append(",\n\t");
        buffer.append(reason);
        buffer.append(",\n\t");
        buffer.append(referenceUrl);
        buffer.append(",\n\t");
        buffer.append(priority);
        buffer.append(",\n\t");
        buffer.append(implementationDate);
        buffer.append(",\n\t");
        buffer.append(dissapprovedRationale);
        buffer.append(",\n\t");
        buffer.append(contentType);
        buffer.append(",\n\t");
        buffer.append(log);
        buffer.append(",\n\t");
        buffer.append(lead);
        buffer.append(",\n\t");
        buffer.append(created);
        buffer.append(",\n\t");
        buffer.append(modifiedBy);
        buffer.append(",\n\t");
        buffer.append(modified);
        buffer.append(",\n\t");
        buffer.append(itemType);
        buffer.append(",\n\t");
        buffer.append(path);
        buffer.append(",\n\t");
        buffer.append(projectId);
        return (buffer.toString());
    }

    /**
     * Rewrites every column of the row whose id matches, stamping modified_by with the user id
     * held by DataBaseReader and modified with the current time. Returns true only when exactly
     * one row changed. The placeholder order must match the SET list, with id bound last, as the
     * 25th parameter, for the WHERE clause.
     */
    public boolean update(ArchiveConnection c)
            throws Exception {

        String sql = "UPDATE " + TABLE_NAME + " SET "
                + "status = ?, version = ?, term_location = ?, definition = ?, "
                + " comments = ?, application = ?, clinical_use = ?, reason = ?, reference_url = ?, term = ?, priority = ?,"
                + " implementation_date = ?, "
                + " dissapproved_rationale = ?, content_type = ?, log = ?, lead = ?, "
                + " created = ?, "
                + " modified_by = ?, modified = ?, item_type = ?, path = ?, import_date = ?, export_date = ?, projectId = ? "
                + " WHERE id = ? ";

        // This is assigned to the object before the statement runs, so it stays changed even if
        // the update fails.
        this.modifiedBy = DataBaseReader.enteredUserId;
        try (PreparedStatement ps = c.prepareStatement(sql)) {

        int n = 1;
        ps.setString(n++, trimWidth(getReviewStatus(), "status"));
        ps.setString(n++, trimWidth(getVersion(), "version"));
        ps.setString(n++, trimWidth(getTermLocation(), "term_location"));
        ps.setString(n++, trimWidth(getDefinition(), "definition"));
        ps.setString(n++, trimWidth(getComments(), "comments"));
        ps.setString(n++, trimWidth(getApplication(), "application"));
        ps.setString(n++, trimWidth(getClinicalUse(), "clinical_use"));
        ps.setString(n++, trimWidth(getReason(), "reason"));
        ps.setString(n++, trimWidth(getReferenceUrl(), "reference_url"));
        ps.setString(n++, trimWidth(getTerm(), "term"));
        ps.setString(n++, trimWidth(getPriority(), "priority"));
        ps.setString(n++, df.format(getImplementationDate()));
        ps.setString(n++, trimWidth(getDissapprovedRationale(), "dissapproved_rationale"));
        ps.setString(n++, trimWidth(getContentType(), "content_type"));
        ps.setString(n++, trimWidth(getLog(), "log"));
        ps.setString(n++, trimWidth(getLead(), "lead"));
        ps.setString(n++, df.format(getCreated()));
        ps.setString(n++, trimWidth(getModifiedBy(), "modified_by"));
        // The modified column gets the current time, but this object's modified field keeps the
        // value it was loaded with.
        ps.setString(n++, df.format(new Date()));
        ps.setString(n++, trimWidth(getItemType(), "item_type"));
        ps.setString(n++, trimWidth(getPath(), "path"));
        if (getImportedDate() != null) {
            ps.setString(n++, df.format(getImportedDate()));
        } else {
            ps.setString(n++, null);
        }
        if (getExportedDate() != null) {
            ps.setString(n++, df.format(getExportedDate()));
        } else {
            ps.setString(n++, null);
        }
        ps.setInt(n++, projectId);
        ps.setInt(n++, id);

        int result = ps.executeUpdate();
        Message.post("INFO", "CR " + id + " updated in database: " + (result == 1));
        if (result == 1) {
            return true;
        }
        return false;
        }
    }

    /**
     * Quotes a value that contains a comma, unless it already starts with a double quote, and
     * always appends the separating comma. For example, a,b becomes "a,b", and text without a
     * comma gets only the trailing comma. The argument must be non-null, since indexOf is called
     * on it.
     */
    private String encapsulate(String str) {

        String retStr = str;

        int loc = str.indexOf(",");

        if (loc != -1) {
            if (!str.startsWith("\"")) {
                retStr = "\"" + str + "\"";
            }
        }

        return retStr + ",";
    }

    private String gather(CSVTokenizer tokenizer) {
        return tokenizer.nextToken();
    }

    /**
     * Reads the first comma-separated field as an int; a quoted or non-numeric first field throws
     * NumberFormatException, and a line with no tokens throws NoSuchElementException.
     */
    private int getId(String csvLine) {

        StringTokenizer tokenizer = new StringTokenizer(csvLine, ",");

        String intStr = tokenizer.nextToken();

        return Integer.parseInt(intStr);
    }

    /**
     * Returns a tokenizer already positioned past the id, so the first gather yields the review
     * status.
     */
    private CSVTokenizer getLineTokens(String str) {
        CSVTokenizer tokenizer = new CSVTokenizer(str, ",");
        tokenizer.nextToken(); // Skip the ID value...
        return tokenizer;
    }

    /**
     * Tries each pattern in simpleDates in order and returns the first successful parse; it throws
     * only when all three fail, naming the label and the text. Text with dashes and a full time
     * matches the first pattern. Slash-separated text fails the first pattern at the separator,
     * then matches the second if it carries a time and the third if it does not.
     */
    private java.util.Date parseDate(String stringDate, String dateLabel) throws Exception {

        for (int i = 0; i < simpleDates.length; i++) {
            try {
                return simpleDates[i].parse(stringDate);
            } catch (ParseException ex) {
                // try the next format
            }
        }
        throw new Exception("Exception parsing " + dateLabel + " date '" + stringDate + "' ");
    }

    public static ChangeRequest create(ArchiveConnection c) {
        return null;
    }

    /**
     * Names the columns in the same order in which toCsv writes them and the CSV constructor reads
     * them, ending with a newline.
     */
    static public String csvHeader() {

        StringBuilder sb = new StringBuilder();

        sb.append("Id,");
        sb.append("ReviewStatus,");
        sb.append("Version,");
        sb.append("Term,");
        sb.append("TermLocation,");
        sb.append("Definition,");
        sb.append("Comments,");
        sb.append("Application,");
        sb.append("ClinicalUse,");
        sb.append("Reason,");
        sb.append("ReferenceUrl,");
        sb.append("Priority,");
        sb.append("ImplementationDate,");
        sb.append("DissapprovedRationale,");
        sb.append("ContentType,");
        sb.append("Log,");
        sb.append("Lead,");
        sb.append("Created,");
        sb.append("ModifiedBy,");
        sb.append("ItemType,");
        sb.append("Path");

        sb.append("\n");

        return (sb.toString());
    }

    public static ChangeRequest delete(ArchiveConnection c) {
        return null;
    }

    /**
     * Lists every row as a CRComboObject, like the two-argument form with no filter.
     */
    public static List getCRComboList(ArchiveConnection c)
            throws SQLException {
        return getCRComboList(c, null);
    }

    /**
     * Runs an optional filter, given without the WHERE keyword, and builds one CRComboObject per
     * row from its id and term.
     */
    public static List getCRComboList(ArchiveConnection c, String whereClause)
            throws SQLException {

        List retVals = new ArrayList();
        String clause = "";
        // A null clause gives a query over the whole table; otherwise the text is placed after
        // where as given.
        if (whereClause != null) {
            clause = "where " + whereClause;
        }
        String sql = "select id, term, comments from " + TABLE_NAME + " " + clause;
        ResultSet rs = DataBaseReader.executeSql(c, sql);
        while (rs.next()) {
            int n = 1;
            int id = rs.getInt(n++);
            String term = rs.getString(n++);
            rs.getString(n++);

            retVals.add(new CRComboObject(id, term));
        }
        return retVals;
    }

    /**
     * Loads full ChangeRequest objects for a clause that must include its own WHERE keyword, as
     * read supplies it. Each date column is selected twice, once directly and once through time(),
     * and the two parts are joined again below. The project comes from the argument, since no
     * projectId column is selected.
     */
    public static List<ChangeRequest> getList(ArchiveConnection c, String whereClause, int projectId) throws Exception {
        // If the clause text never mentions projectId, an AND filter on the project is appended,
        // so the clause must already hold a condition. For example, read with 100105 and project 1
        // yields WHERE id = 100105 AND projectId = 1.
        if (!whereClause.contains("projectId")) {
            whereClause = whereClause + " AND projectId = " + projectId;
        }

        String sql = "SELECT oid, id, status, version, term_location, definition, "
                + " comments, application, clinical_use, reason, reference_url, term, priority, "
                + "implementation_date, time(implementation_date), "
                + " dissapproved_rationale, content_type, log, lead, "
                + " created, time(created), modified, time(modified), modified_by, item_type, path, "
                + " import_date, time(import_date), export_date, time(export_date)"
                + " FROM " + TABLE_NAME + " " + whereClause;
        List<ChangeRequest> list = new ArrayList<ChangeRequest>();
        ResultSet rs = DataBaseReader.executeSql(c, sql);

        while (rs.next()) {
            int n = 1;
            int oid = rs.getInt(n++);
            int id = rs.getInt(n++);
            String reviewStatus = rs.getString(n++);
            String buildVersion = rs.getString(n++);
            String termLocation = rs.getString(n++);
            String definition = rs.getString(n++);
            String comments = rs.getString(n++);
            String application = rs.getString(n++);
            String clinicalUse = rs.getString(n++);
            String reason = rs.getString(n++);
            String referenceUrl = rs.getString(n++);
            String term = rs.getString(n++);
            String priority = rs.getString(n++);
            // java.sql.Date and Time print as year-month-day and hour:minute:second, so the joined
            // text matches df's pattern and parseDate reads it with its first format; if either
            // part is null the string stays empty and the constructor keeps the field's default.
            java.sql.Date date1 = rs.getDate(n++);
            Time time1 = rs.getTime(n++);
            String implementationDate = "";
            if (date1 != null && time1 != null) {
                implementationDate = date1.toString() + " " + time1.toString();
            }
            String dissapprovedRationale = rs.getString(n++);
            String contentType = rs.getString(n++);
            String log = rs.getString(n++);
            String lead = rs.getString(n++);
            String created = "";
            java.sql.Date date = rs.getDate(n++);
            Time time = rs.getTime(n++);
            if (date != null && time != null) {
                created = date.toString() + " " + time.toString();
            }
            String modified = "";
            date = rs.getDate(n++);
            time = rs.getTime(n++);
            if (date != null && time != null) {
                modified = date.toString() + " " + time.toString();
            }
            String modifiedBy = rs.getString(n++);
            String itemType = rs.getString(n++);
            String path = rs.getString(n++);
            java.sql.Date importDate = rs.getDate(n++);
            Time importTime = rs.getTime(n++);
            String imported = "";
            if (importDate != null && importTime != null) {
                imported = importDate.toString() + " " + importTime.toString();
            }
            java.sql.Date exportDate = rs.getDate(n++);
            Time exportTime = rs.getTime(n++);
            String exported = "";
            if (exportDate != null && exportTime != null) {
                exported = exportDate.toString() + " " + exportTime.toString();
            }
            // The project argument is passed on unchanged, so every object in the list carries the
            // project that was asked for.
            list.add(new ChangeRequest(
                    oid,
                    id,
                    reviewStatus,
                    termLocation,
                    created,
                    modified,
                    modifiedBy,
                    application,
                    buildVersion,
                    clinicalUse,
                    comments,
                    contentType,
                    implementationDate,
                    definition,
                    dissapprovedRationale,
                    log,
                    priority,
                    reason,
                    referenceUrl,
                    term,
                    lead,
                    itemType,
                    path,
                    imported,
                    exported,
                    projectId));
        }
        return list;
    }

    /**
     * Returns every id in ascending order as strings, with no project filter.
     */
    public static List<String> getListOfCRs(ArchiveConnection c) throws Exception {
        List<String> retVals = new ArrayList<>();
        String sql = "SELECT id FROM " + TABLE_NAME + " ORDER BY id";
        ResultSet rs = DataBaseReader.executeSql(c, sql);
        while (rs.next()) {
            int id = rs.getInt(1);
            retVals.add("" + id);
        }
        return retVals;
    }

    /**
     * Delegates to the filtered combo list; here too the clause omits the WHERE keyword.
     */
    public static List getListWhere(ArchiveConnection c, String whereClause)
            throws SQLException {
        return getCRComboList(c, whereClause);
    }

    /**
     * Searches one column for a substring. The column name is checked by isColumnName because it
     * is placed into the SQL text, while the value is bound as a parameter wrapped in percent
     * signs, so term_location with safety matches any row whose term_location contains safety.
     * SQLExceptions pass through unchanged, and any other failure is wrapped in one.
     */
    public static List getListWhereColumnContains(ArchiveConnection c, String columnName, String value)
            throws java.sql.SQLException {

        if (!isColumnName(columnName)) {
            throw new SQLException("Invalid column name '" + columnName + "'");
        }
        String sql = "select id, term, comments from " + TABLE_NAME + " where " + columnName + " LIKE ?";
        List retVals = new ArrayList();
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            ps.setString(1, "%" + value + "%");
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                int n = 1;
                int id = rs.getInt(n++);
                String term = rs.getString(n++);
                rs.getString(n++);

                retVals.add(new CRComboObject(id, term));
            }
        } catch (SQLException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new SQLException(ex);
        }
        return retVals;
    }

    /**
     * Accepts only a non-empty run of letters, digits and underscores: term_location passes, while
     * term location or id;x fail at the space or semicolon. Character.isLetterOrDigit also admits
     * non-ASCII letters and digits.
     */
    private static boolean isColumnName(String name) {
        if (name == null || name.isEmpty()) {
            return false;
        }
        for (int i = 0; i < name.length(); i++) {
            char ch = name.charAt(i);
            if (!(Character.isLetterOrDigit(ch) || ch == '_')) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reads every id in ascending order and keeps the last one, the largest, then returns it plus
     * one; when the highest id is 100105 the result is 100106.
     */
    public static int getNextCRNumber(ArchiveConnection c) throws SQLException {

        String sql = "select id from " + TABLE_NAME + " order by id ASC";
        ResultSet rs = DataBaseReader.executeSql(c, sql);
        int id = -9999;
        while (rs.next()) {
            id = rs.getInt(1);
        }
        id++;
        return id;
    }

    /**
     * Runs the class against the main connection. It sets the static session values that
     * DataBaseReader holds, lists and searches requests, prints the next number, then loads one
     * request and changes its status. The user id must be set before update, which copies it into
     * modified_by.
     */
    public static void main(String[] args) {
        try {

            DataBaseReader.setProjectId(1);
            DataBaseReader.clientId = 1;
            DataBaseReader.enteredUserId = "demo_user";
            DataBaseReader.enteredUserRole = "sysadmin";

            final ArchiveConnection c = ArchiveConnection.getConnection("main");

            System.out.println(" List of CRs ");
            // The clause is given without WHERE, because getCRComboList adds that keyword itself.
            List crs = ChangeRequest.getListWhere(c, "definition like \"%Catheter%\"");
            for (int i = 0; i < crs.size(); i++) {
                CRComboObject crCo = (CRComboObject) crs.get(i);
                System.out.println(String.format("%3d)%s", i, crCo));
            }

            System.out.println("\n List of Safety Items");
            crs = ChangeRequest.getListWhereColumnContains(c, "term_location", "safety");
            for (int i = 0; i < crs.size(); i++) {
                CRComboObject crCo = (CRComboObject) crs.get(i);
                System.out.println(String.format("%3d)%s", i, crCo));
            }

            int nextCR = ChangeRequest.getNextCRNumber(c);
            System.out.println("\nNext CR Number is: " + nextCR);

            // read returns null when the project has no row with that id, hence the guard before
            // update.
            ChangeRequest cr = ChangeRequest.read(c, 100105, DataBaseReader.getProjectId());

            if (cr != null) {
                cr.setReviewStatus("In Process");
                cr.update(c);
            }

            c.close("main");

            System.out.println("\nAll Done!\n");
        } catch (Exception ex) {
            Logger.getLogger(ChangeRequest.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Returns the first request with this number in the project, or null if there is none. The
     * clause carries its own WHERE and does not mention projectId, so getList appends the project
     * filter.
     */
    public static ChangeRequest read(ArchiveConnection c, int crNumber, int projectId) throws Exception {
        List<ChangeRequest> list = getList(c, " WHERE id = " + crNumber, projectId);
        if (list.size() > 0) {
            return list.get(0);
        }
        return null;
    }
}
