/*
 * Searches node labels or generic ids across the archive and shows the matches. find assembles a
 * SELECT from sqlHeader, an optional open-map restriction (getQualifiedSqlStr, modifyForOpenMap)
 * and one comparison (getSql), then binds the value shaped by getSqlArgument. Each row is filtered
 * by date and case and grouped into a fresh Hits. The hits are then harmonized and passed to
 * presentResults, which opens a ResultsPanel or, when DataBaseReader.testing is set, prints them.
 */
package melmeren.database.action.finders;

import melmeren.database.ArchiveConnection;
import melmeren.database.DataBaseNode;
import melmeren.database.DataBaseReader;
import melmeren.database.MapInfo;
import melmeren.database.action.panel.FindPanel;
import melmeren.database.action.panel.ResultsPanel;
import melmeren.main.MelmeRenMain;
import melmeren.modes.mindmapmode.MindMapController;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JTextArea;

public class Finder {
    /**
     * The column order fixes the indexes read in find, mapId at 1 through status at 12. The open
     * parenthesis after WHERE is closed by getSql, so queries must be finished there.
     */
    protected String sqlHeader="SELECT nodes.mapId, nodes.branchId, maps.mapName, nodes.oid, nodes.id, dataDictionary.label, "
    + "genericId, nodes.created, nodes.modified, nodes.approved, nodes.vendorId, nodes.status "
    + "FROM nodes JOIN dataDictionary ON nodes.labelId = dataDictionary.id JOIN maps ON nodes.mapId = maps.mapId  WHERE ( ";
    private static final String REGEX = "REGEXP";
    private static final String LIKE = "LIKE";
    private static final String FUZZY_LIKE = "LIKE%";
    private static final String EQUALS = " = ";
    private Hits hits;
    private MelmeRenMain theFrame;
    private DataBaseReader dbr;
    private MindMapController controller;
    /**
     * Titles and cell classes for the ResultsPanel table. Both arrays have four entries, matching
     * the four strings per row built in presentResults.
     */
    private String[] headers = new String[] { "Map Name", "Vendor Id", "Label",
      "Generic ID" };
    private Class[] classes = new Class[] { String.class, String.class,
      JTextArea.class, String.class };

    public Finder(MelmeRenMain aFrame, DataBaseReader dbr,
      MindMapController controller) {
      this.theFrame = aFrame;
      this.dbr = dbr;
      this.controller = controller;
    }

    /**
     * Returns the hit count after filtering, harmonizing and the optional vendor removal. theScope
     * chooses both the SQL operator and the shape of the bound value, keeping the two consistent.
     * Errors propagate, but the result set, statement and named connection are closed first.
     */
    public int find(String theFindText, String theMapsToSearch,
      List<MapInfo> openMaps, String theTypeToSearchFor, String theScope,
      String theExpressionType, boolean releasedOnly, boolean approvedOnly)
      throws Exception {

      // releasedOnly goes to the date table that filters rows below; approvedOnly goes to Hits,
      // which hands it to each vendor group.
      KeyedDates dates = new KeyedDates(releasedOnly);
      hits = new Hits(dates, approvedOnly);

      String sqlStr = getQualifiedSqlStr(theFindText, theTypeToSearchFor,
        theScope, theMapsToSearch, openMaps);
      System.out.println("SqlString = " + sqlStr);

      // The connection is taken under the name "find" and released with the same name in the inner
      // finally, even if closing the result set or statement throws.
      ArchiveConnection c = ArchiveConnection.getConnection("find");
      PreparedStatement ps = null;
      ResultSet results = null;
      int k = 1;
      int hitCount = 0;
      try {
      ps = c.prepareStatement(sqlStr);
      // Null only for an unrecognised scope. The query then has no placeholder, so nothing is
      // bound.
      String argument = getSqlArgument(theFindText, theScope);
      if (argument != null) {
        ps.setString(1, argument);
      }

      results = ps.executeQuery();

      while (results.next()) {
        k = 1;
        int mapId = results.getInt(k++);
        int branchId = results.getInt(k++);
        String mapName = results.getString(k++);
        int oid = results.getInt(k++);
        String id = results.getString(k++);
        String label = results.getString(k++);
        String genericId = results.getString(k++);
        String created = results.getString(k++);
        String modified = results.getString(k++);
        String approved = results.getString(k++);
        int vendorId = results.getInt(k++);
        String status = results.getString(k++);
        // Rows whose map, vendor and branch have no date in the date table are dropped before any
        // text check.
        if (dates.getDate(mapName, vendorId, branchId) == null) {
          continue;
        }

        // By precedence this has three alternatives: any row under Do Not Match Case; a Match Case
        // generic-id search whose id contains the text; or any label search whose label contains
        // it. contains is case sensitive, so under Match Case the text Patient keeps "Patient
        // care" but drops "patient care".
        if (theExpressionType.equals("Do Not Match Case")
          || (theExpressionType.equals("Match Case")
          && theTypeToSearchFor.equals("Find GenericIds") && genericId
          .contains(theFindText))
          || (theTypeToSearchFor.equals("Find Labels") && label
          .contains(theFindText))) {

          DataBaseNode dbn = new DataBaseNode(mapId, branchId, mapName, oid,
            id, label, genericId, created, modified, approved, vendorId,
            status);
          hits.add(dbn);
          hitCount++;
        }
      }
      } finally {
        try {
          if (results != null) {
            results.close();
          }
          if (ps != null) {
            ps.close();
          }
        } finally {
          c.close("find");
        }
      }

      System.out.println("Found total of " + hitCount + " rows!");
      hits.harmonize();

      // When only the current map was searched and its vendor is not 0, the vendor 0 rows that
      // getQualifiedSqlStr added for that map are removed again.
      if (theMapsToSearch.equals("Current Map")
        && controller != null
        && controller.getMap() != null
        && controller.getController().getMap().getVendorId() != 0) {
        hits.removeVendor(controller.getMap().getMapName(), 0);
      }
      // Hits.size sums its map groups' sizes rather than counting map names.
      int n = hits.size();
      presentResults(hits, releasedOnly);
      return n;
    }

    /**
     * Only the value is a placeholder; fieldName and mapModifier are pasted into the text, and
     * pattern is unused. Both regular-expression scopes emit the same REGEXP test and differ only
     * in the anchoring from getSqlArgument. Any other operator leaves the comparison empty.
     */
    public String getSql(String mapModifier, String fieldName,
      String pattern, String operator) throws Exception {
      String argument = "";

      if (operator.equals("Whole Item")) {
        argument += fieldName + EQUALS + "?";
      } else if (operator.equals("Partial Item")) {
        argument += fieldName + " LIKE ?";
      } else if (operator.equals(FindPanel.WHOLE_REG_EXPRESSION)) {
        argument += fieldName + " REGEXP ?";
      } else if (operator.equals(FindPanel.PARTIAL_REG_EXPRESSION)) {
        argument += fieldName + " REGEXP ?";
      }

      return sqlHeader + mapModifier + argument + " ) ORDER BY nodes.mapId DESC";
    }

    /**
     * Whole Item passes the value unchanged, and Partial Item wraps it so pat becomes %pat%. The
     * whole regular-expression scope anchors it so abc becomes ^abc$, and the partial one leaves
     * it open. The shortcut rewrite runs only if the scope contains lowercase "regexp". Other
     * scopes return null.
     */
    private String getSqlArgument(String pattern, String operator) {
      if (operator.contains("regexp")) {
        // MySQL lacks support for some shortcuts! - so emulate!
        pattern = pattern.replace("\\d", "[0-9]"); // digits
        pattern = pattern.replace("\\D", "[^0-9]");
        pattern = pattern.replace("\\s", "[ \\t\\n\\x0B\\f\\r]"); // Whitespace
        pattern = pattern.replace("\\S", "[^ \\t\\n\\x0B\\f\\r]");
        pattern = pattern.replace("\\w", "[a-zA-Z_0-9]"); // words
        pattern = pattern.replace("\\W", "[^a-zA-Z_0-9]");
      }

      if (operator.equals("Whole Item")) {
        return pattern;
      } else if (operator.equals("Partial Item")) {
        return "%" + pattern + "%";
      } else if (operator.equals(FindPanel.WHOLE_REG_EXPRESSION)) {
        return "^" + pattern + "$";
      } else if (operator.equals(FindPanel.PARTIAL_REG_EXPRESSION)) {
        return pattern;
      }
      return null;
    }

    /**
     * Writes the ids as literals. For map 5, vendor 2 and branch 1 it yields ( nodes.mapId = 5 AND
     * vendorId = 2 AND branchId = 1 ).
     */
    public String modifyForOpenMap(MapInfo currentMapInfo) {
      String mapModifier = " ( nodes.mapId = " + currentMapInfo.getMapId() + " AND vendorId = "
        + currentMapInfo.getVendorId() + " AND branchId = " + currentMapInfo.getBranchId()
        + " ) ";
      return mapModifier;
    }

    /**
     * Map 7 with vendor 3 gives 703. Keys stay distinct only while vendor ids lie from 0 to 99.
     * The branch is not part of the key, so a second open map with the same map and vendor is
     * skipped.
     */
    private int getKey(MapInfo info) {
      return 100 * info.getMapId() + info.getVendorId();
    }

    /**
     * Adds a map restriction only for Current Map or All Open Maps with a non-empty openMaps.
     * Otherwise every map is searched.
     */
    private String getQualifiedSqlStr(String theFindText,
      String theTypeToSearchFor, String theScope, String theMapsToSearch,
      List<MapInfo> openMaps) throws Exception {

      String mapModifier = "";

      // Keyed by map and vendor so each map/vendor combination is listed once
      Map<Integer, MapInfo> hasVA = new HashMap<Integer, MapInfo>();

      // Current Map uses only the first entry of openMaps.
      if (theMapsToSearch.equals("Current Map") && openMaps.size() > 0) {

        MapInfo info = openMaps.get(0);
        if (hasVA.get(getKey(info)) == null) {
          hasVA.put(getKey(info), info);
          MapInfo vaInfo = new MapInfo(info);
          vaInfo.setVendorId(0); // always add VA cuz found in search results
          hasVA.put(getKey(vaInfo), vaInfo);
        }

      } else if (theMapsToSearch.equals("All Open Maps")
        && openMaps.size() > 0) { // All maps

        for (int i = 0; i < openMaps.size(); i++) {
          MapInfo info = openMaps.get(i);
          if (hasVA.get(getKey(info)) == null) {
            hasVA.put(getKey(info), info);
            MapInfo vaInfo = new MapInfo(info);
            vaInfo.setVendorId(0); // always add VA cuz found in search results
            hasVA.put(getKey(vaInfo), vaInfo);
          }
        } // end for all maps!
      } // end all maps if block!

      // Each collected map/vendor pair becomes one condition, joined by OR in HashMap order. The
      // trailing AND leads into the comparison that getSql appends.
      if (!hasVA.isEmpty()) {
        mapModifier = " ( ";
        int i = 0;
        Iterator<MapInfo> it = hasVA.values().iterator();
        while (it.hasNext()) {
          if (i++ > 0) {
            mapModifier += " OR ";
          }
          MapInfo info = it.next();
          mapModifier += modifyForOpenMap(info);
        }
        mapModifier += " ) AND ";
      }

      String fieldToSearch = "dataDictionary.label";
      if (theTypeToSearchFor.equals("Find GenericIds")) {
        fieldToSearch = "genericId";
      }

      return getSql(mapModifier, fieldToSearch, theFindText, theScope);
    }

    /**
     * Flattens the hits into four strings per node in getHits order. Both the string table and the
     * node list, in the same order, go to the ResultsPanel.
     */
    private void presentResults(Hits hits, boolean latestReleased) {
      List<DataBaseNode> list = hits.getHits();
      String[][] resultsArray = new String[hits.size()][4];
 
      int k = 0;
      Iterator<DataBaseNode> it = list.iterator();
      while (it.hasNext()) {
        DataBaseNode hit = it.next();

        int n = 0;
        resultsArray[k][n++] = hit.getDisplayMapName();
        resultsArray[k][n++] = hit.getVendorName();
        resultsArray[k][n++] = hit.getLabel();
        resultsArray[k][n++] = hit.getGenericId();
        k++;
      }

      // The panel is non-modal, so find returns while the results stay open.
      if (!DataBaseReader.testing) {
        ResultsPanel results = new ResultsPanel("find", "", theFrame, dbr,
          controller, resultsArray, list, headers, classes, true,
          latestReleased);
        results.setModal(false);
        results.setVisible(true);
      } else { // testing: print to the console
        printResults("Find results ", hits);
      }
    }

    /**
     * Console run with project id 1 and testing on, so results print. It runs label and generic-id
     * searches over two open maps and exits with status 0.
     */
    public static void main(String args[]) {

      Finder finder = new Finder(null, null, null);
      DataBaseReader.setProjectId(1);
      DataBaseReader.testing = true;

      try {
        String word = "epidural";
        List<MapInfo> openMaps = new ArrayList<MapInfo>();

        word = "patient";
        openMaps = new ArrayList<MapInfo>();
        openMaps.add(new MapInfo("ICU_TeleICU", 87, 158, 0));
        openMaps.add(new MapInfo("ICU_TeleICU", 87, 158, 1));

        finder.find(word, "All Open Maps", openMaps, "Find Labels",
          "Partial Item", "Do Not Match Case", false, true);
        finder.find(word, "All Open Maps", openMaps, "Find Labels",
          "Partial Item", "Do Not Match Case", false, false);

        word = "IC.TE.0101";
        finder.find(word, "All Open Maps", openMaps, "Find GenericIds",
          "Partial Item", "Do Not Match Case", false, false);

        System.out.println("All Done!");
        System.exit(0);

      } catch (Exception e) {
        e.printStackTrace();
        System.out.println("\n\nArghhh.....!");
      }

    }

    /**
     * Prints the hits nested by map name, then vendor id, then each node's toString.
     */
    public static void printResults(String title, Hits hits) {
      System.out.println("\n\t" + title);

      Iterator<MapHits> ht = hits.iterator();
      while (ht.hasNext()) {
        MapHits mapHits = ht.next();

        System.out.println("MapName: " + mapHits.getMapName());

        Iterator<VendorMapHits> it = mapHits.iterator();
        while (it.hasNext()) {
          VendorMapHits mnh = it.next();

          System.out.println("\tVendor " + mnh.getVendorId());
          Iterator<DataBaseNode> jt = mnh.iterator();
          while (jt.hasNext()) {
            System.out.println("\t\t" + jt.next());
          }
        }
      }
    }
  }
