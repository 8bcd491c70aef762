/*
 * Carries two string lists, a reason, a genericId and an array of abbreviations, exposed through
 * getters with no setters.
 */
package melmeren.database;

import java.util.List;

public class Row {
        
        private List<String> vaRow;
        private List<String> vendorRow;
        private String reason;
        private String [] abbrevs;
        private String genericId;
        
        public Row(List<String> vaRow, List<String> vendorRow, String reason, String genericId, String [] abbrevs){
            // The lists and array are kept by reference, so later changes made by the caller show
            // through the getters.
            this.vaRow = vaRow;
            this.vendorRow = vendorRow;
            this.reason = reason;
            this.genericId = genericId;
            this.abbrevs = abbrevs;
        }

        public String getGenericId() {
            return genericId;
        }

        public String getReason() {
            return reason;
        }

        public List<String> getVARow() {
            return vaRow;
        }
        
        public String getVendorAbbrev(int i){
            // Indexes the array directly: a null array or an index outside it throws at call time.
            return abbrevs[i];
        }

        public List<String> getVendorLabels() {
            return vendorRow;
        }
        
    }
