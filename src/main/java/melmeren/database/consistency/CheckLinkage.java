/*
 * execute loads every id of maps, views, vendors and dataDictionary, plus the string ids of nodes
 * and links, into lists on one connection. It then steps through the links table and passes each
 * row to verify together with those lists. verify returns null when every reference is found, so
 * only links with at least one missing reference add an inner list to the result.
 */
package melmeren.database.consistency;

import melmeren.database.ArchiveConnection;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The CheckLinkage class is designed to check all of the Ids in the links table.
 * For all Ids in the links table, the corresponding Ids in the other tables
 * should match an existing Id.  For example a parentMapId should match the MapId 
 * in the maps table, and a childMapId be compared to the MapId in the maps table.
 * 
 */
public class CheckLinkage
  implements ConsistencyChecker
{
  @Override
  public List<List<String>> execute()
    throws Exception
  {
    List<List<String>> results = new ArrayList<List<String>>();
    ArchiveConnection c = ArchiveConnection.getConnection("CheckLinkage.execute");
    try
    {
    List<Integer> vendorIds = getVendorIds(c);
    List<Integer> mapIds = getMapIds(c);
    List<Integer> viewIds = getViewIds(c);
    // parentId and childId are text ids matched against this combined list, so an id present in
    // either nodes or links counts as found.
    List<String> ids = getActiveNodeIds(c);
    List<Integer> labelIds = getLabelIds(c);
    String sql = "SELECT id, parentMapId, parentId, viewId, vendorId, labelId, childMapId, childId FROM links";
    PreparedStatement ps = c.prepareStatement(sql);
    for(ResultSet rs = ps.executeQuery(); rs.next();)
    {
      List<String> result = verify(rs, mapIds, ids, viewIds, vendorIds, labelIds);
      if(result != null)
        results.add(result);
    }

    }
    finally
    {
      c.close("CheckLinkage.execute");
    }
    return results;
  }

  /**
   * Loads the whole column without filtering; getInt gives 0 for SQL NULL, so a null id appears in
   * the list as 0.
   */
  protected List<Integer> getIntList(ArchiveConnection c, String colName, String tableName)
    throws SQLException
  {
    List<Integer> values = new ArrayList<Integer>();
    String sql = (new StringBuilder("SELECT ")).append(colName).append(" FROM ").append(tableName).toString();
    PreparedStatement ps = c.prepareStatement(sql);
    for(ResultSet rs = ps.executeQuery(); rs.next();)
      values.add(rs.getInt(1));

    return values;
  }

  protected List<String> getStringList(ArchiveConnection c, String colName, String tableName)
    throws SQLException
  {
    List<String> values = new ArrayList<String>();
    String sql = (new StringBuilder("SELECT ")).append(colName).append(" FROM ").append(tableName).toString();
    PreparedStatement ps = c.prepareStatement(sql);
    for(ResultSet rs = ps.executeQuery(); rs.next();)
      values.add(rs.getString(1));

    return values;
  }

  private List<String> getActiveNodeIds(ArchiveConnection c) throws Exception
  {
    List<String> results = getStringList(c, "id", "nodes");
    results.addAll(getStringList(c, "id", "links"));
    return results;
  }

  private List<Integer> getLabelIds(ArchiveConnection c) throws Exception
  {
    return getIntList(c, "id", "dataDictionary");
  }

  private List<Integer> getMapIds(ArchiveConnection c) throws Exception
  {
    return getIntList(c, "mapId", "maps");
  }

  private List<Integer> getVendorIds(ArchiveConnection c) throws Exception
  {
    return getIntList(c, "vendorId", "vendors");
  }

  private List<Integer> getViewIds(ArchiveConnection c) throws Exception
  {
    return getIntList(c, "id", "views");
  }

  /**
   * contains compares with equals, so a boxed Integer from tests matches only within an Integer
   * list and a String only within a String list; the pairing in verify's arrays keeps these kinds
   * aligned.
   */
  private boolean notContained(Object object, List list)
  {
    return !list.contains(object);
  }

  private List<String> verify(ResultSet rs, List<Integer> mapIds, List<String> ids, List<Integer> viewIds, List<Integer> vendorIds, List<Integer> labelIds) 
    throws Exception
  {
    int n = 1;
    // Columns are read by position, so this order must follow the column list of the SELECT in
    // execute.
    int id = rs.getInt(n++);
    int parentMapId = rs.getInt(n++);
    String parentId = rs.getString(n++);
    int viewId = rs.getInt(n++);
    int vendorId = rs.getInt(n++);
    int labelId = rs.getInt(n++);
    int childMapId = rs.getInt(n++);
    String childId = rs.getString(n++);
    List<String> result = new ArrayList<String>();
    // The four arrays are parallel: index i gives the value, the list searched, the table named in
    // the message and the field name, so an entry changed in one must be changed in all four.
    Object tests[] = {
      parentMapId, parentId, viewId, vendorId, labelId, childMapId, childId
    };
    List lists[] = {
      mapIds, ids, viewIds, vendorIds, labelIds, mapIds, ids
    };
    String tables[] = {
      "maps", "nodes", "views", "vendors", "dataDictionary", 
        "maps", "nodes"
    };
    String names[] = {
      "parentMapId", "parentId", "viewId", "vendorId", "labelId", 
        "childMapId", "childId"
    };
    for(int i = 0; i < tests.length; i++)
      if(notContained(tests[i], lists[i]))
      {
        // header line before the first reported problem of this link
        if(result.isEmpty())
          result.add((new StringBuilder("   Link id = ")).append(id).toString());
        // The number is the field's position, not a count of problems: link 42 with a missing
        // viewId 7 gets "   Link id = 42" and "      3) viewId= 7 not found in views", even if
        // that is its only problem.
        int item = i + 1;
        result.add((new StringBuilder("      ")).append(item).append(") ").append(names[i]).append(
            "= ").append(tests[i]).append(" not found in ").append(tables[i]).toString());
      }

    if(result.size() != 0)
      return result;
    else
      return null;
  }

  public static void main(String args[])
  {
    ConsistencyChecker cc = new CheckLinkage();
    try
    {
      List<List<String>> results = cc.execute();
      for(int i = 0; i < results.size(); i++)
        System.out.println((new StringBuilder(String.valueOf(i))).append(") ").append(results.get(i)).toString());

    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }
    System.out.println("All Done!");
    System.exit(0);
  }
}
