/*
 * Base for readers that turn a change-request file into ChangeRequest objects. Subclasses
 * implement processFile and receive lists for rejected entries and existing request ids. The
 * constructor registers 22 known columns in a ColumnInfo, each with a regex for matching header
 * text, a display label and a fixed column number. A column's actual position in the file starts
 * at -1 and is recorded later through setRealColumnLocation.
 */
package melmeren.database.action;

import melmeren.database.ChangeRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;
import java.util.regex.Pattern;

public abstract class CRReader {
    /**
     * These numbers index ColumnInfo's lists; the position of a column in a given file is stored
     * separately in realColumnLocations.
     */
    private static final int ID_COLUMN = 0;
    private static final int REVIEW_STATUS_COLUMN = 1;
    private static final int TERM_LOCATION_COLUMN = 2;
    private static final int CREATED_COLUMN = 3;
    private static final int MODIFIED_COLUMN = 4;
    private static final int MODIFIED_BY_COLUMN = 5;
    private static final int APPLICATION_COLUMN = 6;
    private static final int BUILD_VERSION_COLUMN = 7;
    private static final int CLINICAL_USE_OF_TERM_COLUMN = 8;
    private static final int COMMENTS_COLUMN = 9;
    private static final int CONTENT_TYPE_COLUMN = 10;
    private static final int DATE_OF_IMPLEMENTATION_COLUMN = 11;
    private static final int DEFINITION_COLUMN = 12;
    private static final int DISAPPROVED_RATIONALE_COLUMN = 13;
    private static final int LOG_COLUMN = 14;
    private static final int PRIORITY_COLUMN = 15;
    private static final int REASON_FOR_REQUEST_COLUMN = 16;
    private static final int REFERENCE_URLS_COLUMN = 17;
    private static final int TERM_COLUMN = 18;
    private static final int VISN_LEAD_OR_REPRESENTATIVE_COLUMN = 19;
    private static final int ITEM_TYPE_COLUMN = 20;
    private static final int PATH_COLUMN = 21;
    protected ColumnInfo theColumnInfo;

    /** Records that processFile skipped because their id was already in existingCrs. */
    protected int duplicates;

    /**
     * Parallel lists indexed by column number, plus a map from label to column number and the set
     * of numbers that were actually registered.
     */
    public class ColumnInfo {
        public List<Pattern> compiledPatterns;
        public List<String> labelStringsList;
        public Map<String, Integer> labelStringsMap;
        public List<Integer> realColumnLocations;
        /**
         * Holds only numbers passed to addColumn, unlike the lists, which also contain padding
         * slots.
         */
        Set<Integer> columnNumbersSet = new HashSet<>();

        ColumnInfo() {
            this.compiledPatterns = new ArrayList<>();
            this.labelStringsList = new ArrayList<>();
            this.labelStringsMap = new HashMap<>();
            this.realColumnLocations = new ArrayList<>();
        }

        public void addColumn(int columnNumber, String patternString, String labelString) {
            // Pads every list up to columnNumber + 1 with an empty pattern, an empty label and -1,
            // so columns can be added in any order. For example addColumn(6, …) on empty lists
            // creates slots 0 to 6, and a later addColumn(3, …) only overwrites slot 3. A negative
            // number skips the loop and the set below throws.
            while (this.labelStringsList.size() < columnNumber + 1) {
                this.compiledPatterns.add(Pattern.compile(""));
                this.labelStringsList.add("");
                this.realColumnLocations.add(-1);
            }
            // The pattern is compiled here, so invalid regex syntax fails at registration.
            // "Reference URL\\(s\\)" escapes the parentheses to match the literal header text.
            this.compiledPatterns.set(columnNumber, Pattern.compile(patternString));
            this.labelStringsList.set(columnNumber, labelString);
            // A repeated label ends up mapped to the most recently registered column number.
            this.labelStringsMap.put(labelString, columnNumber);
            // Registering a column again resets its file position to -1.
            this.realColumnLocations.set(columnNumber, -1);
            this.columnNumbersSet.add(columnNumber);
        }

        public Set<Integer> getColumnNumbers() {
            return this.columnNumbersSet;
        }

        /**
         * Index errors become a checked Exception; a padding slot returns the empty pattern
         * instead, which find() matches in any text.
         */
        public Pattern getCompiledPattern(int i) throws Exception {
            try {
                return this.compiledPatterns.get(i);
            } catch (IndexOutOfBoundsException e) {
                throw new Exception("Attempt to access unknown header pattern");
            }
        }

        public List<Pattern> getCompiledPatterns() {
            return this.compiledPatterns;
        }

        /**
         * A padding slot returns an empty label rather than an error.
         */
        public String getLabelString(int i) throws Exception {
            try {
                return this.labelStringsList.get(i);
            } catch (IndexOutOfBoundsException e) {
                throw new Exception("Attempt to access unknown label string");
            }
        }

        /**
         * Looks up the exact label, not the regex, and returns -1 until a position is set. For
         * example "Reference URL(s)" works, while "Reference URL\\(s\\)" throws.
         */
        public Integer getRealColumnLocation(String header) throws Exception {
            if (this.labelStringsMap.containsKey(header)) {
                return this.realColumnLocations.get(this.labelStringsMap.get(header));
            }
            throw new Exception("column for unknown header \"" + header + "\" requested");
        }

        /**
         * i is the column number and j the position in the file; only the index range is checked,
         * so padding slots can be set too.
         */
        public void setRealColumnLocation(int i, int j) throws Exception {
            try {
                this.realColumnLocations.set(i, j);
            } catch (IndexOutOfBoundsException e) {
                throw new Exception("Attempt to access unknown column location");
            }
        }
    }

    /**
     * Named after the runtime subclass, because getClass() is called on the instance.
     */
    protected Logger LOGGER = Logger.getLogger(getClass().getName());

    /**
     * The duplicates field records that implementations skip and count records whose id is already
     * in existingCrs.
     */
    public abstract List<ChangeRequest> processFile(File file, List<String> rejected, List<String> existingCrs) throws Exception;

    /**
     * Labels are registered alphabetically rather than by number; padding in addColumn makes the
     * order irrelevant, and together they cover every index from 0 to 21.
     */
    public CRReader() {
        this.theColumnInfo = new ColumnInfo();
        this.theColumnInfo.addColumn(APPLICATION_COLUMN, "Application", "Application");
        this.theColumnInfo.addColumn(BUILD_VERSION_COLUMN, "Build Version", "Build Version");
        this.theColumnInfo.addColumn(CLINICAL_USE_OF_TERM_COLUMN, "Clinical use of term", "Clinical use of term");
        this.theColumnInfo.addColumn(COMMENTS_COLUMN, "Comments", "Comments");
        this.theColumnInfo.addColumn(CONTENT_TYPE_COLUMN, "Content Type", "Content Type");
        this.theColumnInfo.addColumn(CREATED_COLUMN, "Created", "Created");
        this.theColumnInfo.addColumn(DATE_OF_IMPLEMENTATION_COLUMN, "Date of implementation", "Date of implementation");
        this.theColumnInfo.addColumn(DEFINITION_COLUMN, "Definition", "Definition");
        this.theColumnInfo.addColumn(DISAPPROVED_RATIONALE_COLUMN, "Disapproved rationale", "Disapproved rationale");
        this.theColumnInfo.addColumn(ID_COLUMN, "ID", "ID");
        this.theColumnInfo.addColumn(ITEM_TYPE_COLUMN, "Item Type", "Item Type");
        this.theColumnInfo.addColumn(LOG_COLUMN, "Log", "Log");
        this.theColumnInfo.addColumn(MODIFIED_COLUMN, "Modified", "Modified");
        this.theColumnInfo.addColumn(MODIFIED_BY_COLUMN, "Modified By", "Modified By");
        this.theColumnInfo.addColumn(PATH_COLUMN, "Path", "Path");
        this.theColumnInfo.addColumn(PRIORITY_COLUMN, "Priority", "Priority");
        this.theColumnInfo.addColumn(REASON_FOR_REQUEST_COLUMN, "Reason for request", "Reason for request");
        this.theColumnInfo.addColumn(REFERENCE_URLS_COLUMN, "Reference URL\\(s\\)", "Reference URL(s)");
        this.theColumnInfo.addColumn(REVIEW_STATUS_COLUMN, "Review Status", "Review Status");
        this.theColumnInfo.addColumn(TERM_COLUMN, "Term", "Term");
        this.theColumnInfo.addColumn(TERM_LOCATION_COLUMN, "Term Location", "Term Location");
        this.theColumnInfo.addColumn(VISN_LEAD_OR_REPRESENTATIVE_COLUMN, "VISN Lead or Representative", "VISN Lead or Representative");
    }
}
