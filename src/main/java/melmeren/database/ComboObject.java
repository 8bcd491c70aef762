/*
 * Holds one history entry: a date string and comment, plus optional version, release, committer,
 * change request, source, vendor and map ids, and renders it as fixed-width text columns.
 * Constructors chain from the two-argument form upward, each adding fields, so any text field a
 * constructor doesn't set keeps its default (an empty string, or null for sourceStr) and mapId
 * stays -1. toString and getHistoryString build the display line, isAfter orders entries by
 * parsing their date strings, and getVendorAbbrev looks up the vendor abbreviation through its own
 * short-lived connection.
 */
package melmeren.database;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ComboObject {

    /**
     * Date strings given to the constructors must match this pattern for isAfter to compare them.
     */
    protected SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private String dateStr;
    private String sourceStr;
    private String comment;
    private String version = "";
    private String committer = "";
    private String releaseId = "";
    private String changeRequest = "";
    /**
     * -1 marks an entry with no map; toString leaves out the map column in that case.
     */
    private int mapId = -1;
    private int vendorId = 0;
    /**
     * Its length caps how many spaces pad can append to a value.
     */
    final String padding = "                                      ";
    private int branchId;
    private int unapprovedCount = -1;
    
    public ComboObject(int vendorId, String dateStr, String comment,
            String committer, String version, String releaseId, String changeRequest) {
        this(dateStr, comment, committer, version, releaseId, changeRequest);
        this.vendorId = vendorId;
    }

    public ComboObject(int vendorId, String dateStr, String comment,
            String committer, String version, String releaseId, String changeRequest, int mapId) {
        this(dateStr, comment, committer, version, releaseId, changeRequest);
        this.vendorId = vendorId;
        this.mapId = mapId;
    }
    
    /**
     * Chains through the vendor constructor, so sourceStr is the only field this one adds.
     */
    public ComboObject(int vendorId, String dateStr, String sourceStr, String comment,
            String committer, String version, String releaseId, String changeRequest) {
        this(vendorId, dateStr, comment, committer, version, releaseId, changeRequest);

        this.sourceStr = sourceStr;
    }

    public ComboObject(String dateStr, String comment) {
        this.dateStr = dateStr;
        this.comment = comment;
    }

    public ComboObject(String dateStr, String version, String comment) {
        this(dateStr, comment);
        this.version = version;
    }

    public ComboObject(String dateStr, String version, String releaseId, String comment) {
        this(dateStr, version, comment);
        this.releaseId = releaseId;
    }

    /**
     * Runs the four-argument constructor first, then sets committer and changeRequest, so passing
     * null here replaces their empty-string defaults.
     */
    public ComboObject(String dateStr, String comment,
            String committer, String version, String releaseId, String changeRequest) {
        this(dateStr, version, releaseId, comment);
        this.committer = committer;
        this.changeRequest = changeRequest;
    }
    
    public ComboObject(String dateStr, String comment,
            String committer, String version, String releaseId, String changeRequest, int mapId) {
        this(dateStr, comment, committer, version, releaseId, changeRequest);
        this.mapId = mapId;
    }

    /**
     * @return the branchId
     */
    public int getBranchId() {
        return branchId;
    }

    /**
     * @return the changeRequest
     */
    public String getChangeRequest() {
        return changeRequest;
    }

    /**
     * @return the comment
     */
    public String getComment() {
        return comment;
    }

    /**
     * @return the committer
     */
    public String getCommitter() {
        return committer;
    }

    /**
     * @return the dateStr
     */
    public String getDateStr() {
        return dateStr;
    }
    
    public String getHistoryString(){
        // Right-aligns the toString text in 60 characters, the committer in 12 and the change
        // request in 5; longer values are not cut and widen their column.
        return String.format("%60s | %12s | %5s ", this.toString(), committer, changeRequest);
    }

    /**
     * @return the mapId
     */
    public String getMapId() {
        // Gives the id as text, so an entry without a map yields "-1".
        return "" + mapId;
    }

    /**
     * @return the releaseId
     */
    public String getReleaseId() {
        return releaseId;
    }

    /**
     * @return the sourceStr
     */
    public String getSourceStr() {
        return sourceStr;
    }

    /**
     * @return the unapprovedCount
     */
    public int getUnapprovedCount() {
        return unapprovedCount;
    }
    public String getVendorAbbrev() throws Exception{
        // Opens and closes its own connection on every call, so a lookup per row costs one
        // connection each; any lookup failure passes to the caller.
        ArchiveConnection  c = ArchiveConnection.getConnection("ComboObject.getVendorAbbrev"); 
        try {
            return Vendor.getVendorAbbreviation(c, vendorId);
        } finally {
            c.close("ComboObject.getVendorAbbrev");
        }
    }

    /**
     * @return the vendorId
     */
    public int getVendorId() {
        return vendorId;
    }

    /**
     * @return the version
     */
    public String getVersion() {
        return version;
    }

    public boolean isAfter(ComboObject compareDateObject) {

        boolean val = false;
        try {
            // Both dates are parsed with this object's formatter; if either fails, the exception
            // is printed and false is returned, so an unparseable entry never counts as later.
            Date thisDate = sdf.parse(getDateStr());
            Date compareDate = sdf.parse(compareDateObject.getDateStr());

            val = thisDate.after(compareDate);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return val;
    }

    public String pad(String value, int width) {

        // Longer values are cut to width, so pad("abcdefgh", 5) gives "abcde"; shorter ones are
        // filled with spaces, so pad("abc", 6) gives "abc   ". value must not be null, and width
        // minus its length must not exceed the padding length.
        if (value.length() >= width) {
            return value.substring(0, width);
        }

        return value + padding.substring(0, width - value.length());

    }

    /**
     * @param branchId the branchId to set
     */
    public void setBranchId(int branchId) {
        this.branchId = branchId;
    }

    /**
     * @param mapId the mapId to set
     */
    public void setMapId(int mapId) {
        this.mapId = mapId;
    }

    /**
     * @param sourceStr the sourceStr to set
     */
    public void setSourceStr(String sourceStr) {
        this.sourceStr = sourceStr;
    }

    /**
     * @param unapprovedCount the unapprovedCount to set
     */
    public void setUnapprovedCount(int unapprovedCount) {
        this.unapprovedCount = unapprovedCount;
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        // Example: with mapId 7, version "1.2" and an empty release, the line is "  7 | ", the
        // date, " |   1.2 |       | ", then the comment padded to 30 characters.
        if (mapId != -1) {
            buffer.append(String.format("%3d | ", mapId));
        }

        buffer.append(dateStr);
        buffer.append(" | ");

        // A null version or release is replaced in the field itself, so later getters return the
        // empty string too.
        if (version == null) {
            version = "";
        }
        buffer.append(String.format("%5s", version));

        buffer.append(" | ");
        if (releaseId == null) {
            releaseId = "";
        }

        buffer.append(String.format("%5s", releaseId));
        buffer.append(" | ");

        // Cuts or space-fills the comment to exactly 30 characters; a null comment makes pad
        // throw.
        buffer.append(pad(comment, 30));
        return buffer.toString();
    }
}
