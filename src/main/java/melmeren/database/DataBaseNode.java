/*
 * Holds one map node as read from the database: its map, branch, vendor and node ids, label,
 * generic id, dates and status, along with display helpers. The constructor fills every field
 * except vendorName and mapVendorId, which setters supply later, and starts displayMapName equal
 * to mapName. clone gives a field-by-field copy, and toString renders the node as a fixed-width
 * table row.
 */
package melmeren.database;

/**
 * A map node as read from the database
 */
public class DataBaseNode implements Cloneable {

    private int mapId;
    private int branchId;
    private int oid;
    private String label;
    private String genericId;
    private String createdDate;
    private String modifiedDate;
    /**
     * Public and also returned by getApprovedDateStr, so callers can change it without a setter.
     */
    public String approvedDateStr;
    /**
     * Public like approvedDateStr, so callers can write it directly.
     */
    public int vendorId;
    private String vendorName;
    private String mapName;
    private String id;
    private String displayMapName;
    private int mapVendorId;
    private String status;

    public DataBaseNode(int mapId, int branchId, String mapName, int oid, String id, String label,
            String genericId, String createdDate, String modifiedDate, String approvedDate,
            int vendorId, String status) {
        this.id = id;
        this.mapId = mapId;
        this.branchId = branchId;
        this.mapName = mapName;
        // Starts as the map name; setDisplayMapName can later replace it without changing mapName.
        displayMapName = mapName;
        this.oid = oid;
        this.label = label;
        this.genericId = genericId;
        this.createdDate = createdDate;
        setModifiedDate(modifiedDate);
        approvedDateStr = approvedDate;
        this.vendorId = vendorId;
        this.status = status;
    }

    /**
     * Returns a clone of this DataBaseNode instance
     * @return 
     */
    public DataBaseNode clone() {
        DataBaseNode aNode = null;
        try {

            // Object.clone copies each field, and every field is a primitive or an immutable
            // String, so the copy shares nothing mutable with the original. Because the class is
            // Cloneable the catch is not expected to run, but if it did, null would be returned.
            aNode = (DataBaseNode) super.clone();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return aNode;
    }

    /**
     * @return the approvedDateStr
     */
    public String getApprovedDateStr() {
        return approvedDateStr;
    }

    /**
     * @return the branchId
     */
    public int getBranchId() {
        return branchId;
    }

    /**
     * @return the createdDate
     */
    public String getCreatedDateStr() {
        return createdDate;
    }

    /**
     * @return the displayMapName
     */
    public String getDisplayMapName() {
        return displayMapName;
    }

    /**
     * @return the genericId
     */
    public String getGenericId() {
        return genericId;
    }

    /**
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * @return the label
     */
    public String getLabel() {
        return label;
    }

    /**
     * @return the mapId
     */
    public int getMapId() {
        return mapId;
    }

    /**
     * @return the mapName
     */
    public String getMapName() {
        return mapName;
    }

    /**
     * @return the modifiedDate
     */
    public String getModifiedDate() {
        return modifiedDate;
    }

    /**
     * @return the oid
     */
    public int getOid() {
        return oid;
    }

    public String getStatus() {
        return status;
    }

    public int getVendorId() {
        return vendorId;
    }

    /**
     * Null until setVendorName is called, since the constructor does not set it.
     */
    public String getVendorName() {
        return vendorName;
    }

    /**
     * @param branchId the branchId to set
     */
    public void setBranchId(int branchId) {
        this.branchId = branchId;
    }

    /**
     * @param createdDate the createdDate to set
     */
    public void setCreatedDateStr(String createdDate) {
        this.createdDate = createdDate;
    }

    /**
     * @param fullName the displayMapName to set
     */
    public void setDisplayMapName(String fullName) {
        displayMapName = fullName;
    }

    public void setMapVendor(int mapVendorId) {
        this.mapVendorId = mapVendorId;
    }

    /**
     * @param modifiedDate the modifiedDate to set
     */
    public void setModifiedDate(String modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public void setVendorName(String vendorName) {
        this.vendorName = vendorName;
    }

    public String toString() {

        String labelStr = label;
        // Labels over 30 characters become their first 27 plus "...", exactly 30 in all; label
        // must not be null.
        if (labelStr.length() > 30) {
            labelStr = label.substring(0, 27) + "...";
        }

        // Right-aligns each value in a fixed width: id in 10, the four numbers in 5, 5, 5 and 10,
        // the label in 30 and the generic id in 20; longer values are not cut.
        return String.format("%10s | %5d | %5d | %5d | %10d | %30s | %20s", id, mapId, vendorId, branchId, oid, labelStr, genericId);
    }
}
