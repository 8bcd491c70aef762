/*
 * Checks that each counter in the constants table is ahead of the largest id already used in the
 * table it feeds. execute reads every name/value row and looks up the name in constantMap to get
 * the id column and table. It then hands both to verify on the same open connection, and verify
 * reads the highest id and turns the comparison into message lines. Each checked constant yields
 * one inner list, in the order the constants rows arrive. Names with no entry are only reported on
 * standard error and add nothing to the result.
 */
package melmeren.database.consistency;

import melmeren.database.ArchiveConnection;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CheckConstants
  implements ConsistencyChecker
{

  /**
   * Maps a constant name to a pair of {id column, table}, which verify reads as indices 0 and 1;
   * checking a further constant means adding an entry here in the constructor.
   */
  private Map<String, String[]> constantMap = new HashMap<String, String[]>();
  private String[] labelStr = new String[] {"id","dataDictionary"};
  private String[] mapStr = new String[] { "mapId","maps" };
  private String[] vendorStr = new String[] { "vendorId","vendors" };
  private String[] crStr = new String[] { "id","change_requests" };
  private String[] linkStr = new String[] { "id", "links" };
  
  public CheckConstants()
  {
    constantMap.put("nextLabelId", labelStr);
    constantMap.put("nextMapId", mapStr);
    constantMap.put("nextVendorId", vendorStr);
    constantMap.put("nextCR", crStr);
    constantMap.put("nextLinkId", linkStr);
  }
  
  @Override
  public List<List<String>> execute()
    throws Exception
  {
    List<List<String>> results = new ArrayList<List<String>>();
    ArchiveConnection c = ArchiveConnection.getConnection("execute");
    try
    {
    String sql = "SELECT name, value FROM constants";
    PreparedStatement ps = c.prepareStatement(sql);
    try
    {
    ResultSet rs = ps.executeQuery();
    while(rs.next())
    {
      String name = rs.getString(1);
      int value = rs.getInt(2);
      if(constantMap.get(name) != null)
      {
        String[] constantInfo = constantMap.get(name);
        results.add(verify(c,constantInfo[0],constantInfo[1],name,value));
      }
      else
      {
        System.err.println((new StringBuilder("THE constant '")
          .append(name).append("' Does NOT have a consistency check!").toString()));
      }
    }
    rs.close();
    }
    finally
    {
      ps.close();
    }
    }
    finally
    {
      c.close("execute");
    }
    return results;
  }
  private List<String> verify(ArchiveConnection c,String columnName, String tableName, String name, int testValue) 
    throws Exception
    {
    List<String> temp = new ArrayList<String>();
    // Sorting in descending order and taking one row yields the largest id; an empty table returns
    // no row, which leads to the NOT VERIFIED line below.
    String sql = (new StringBuilder("SELECT ").append(columnName).append(" FROM ").append(tableName).append(" ORDER BY ").append(columnName).append(" DESC LIMIT 1").toString());
    PreparedStatement ps = c.prepareStatement(sql);
    try
    {
    ResultSet lastRs = ps.executeQuery();

    while(lastRs.next()) 
    {
      int lastId = lastRs.getInt(1);
      // Equal counts as an error: with value 10 and last id 10 the message asks for 11 or more,
      // whereas a value of 11 is verified.
      if(testValue <= lastId) 
      {
        temp.add((new StringBuilder("ERROR - the value for '").append(name).append("' is ").append(testValue).append(
                ", while the last id in ").append(tableName).append(" is ").append(lastId).append(".")
                .append("  It should be ").append(lastId + 1).
                append(" or more.").toString()));
      } 
      else 
      {
        temp.add((new StringBuilder("VERIFIED - ").append(name).append(" has ")
          .append(testValue).append(" largest value is ").append(lastId).toString()));
      }
    }
    lastRs.close();
    }
    finally
    {
      ps.close();
    }
    // An empty list here means the query returned no row, so there was no last id to compare
    // against.
    if(temp.size() == 0) 
    {
      temp.add((new StringBuilder("NOT VERIFIED - ").append(name).toString()));
    }
    return temp;
    }

  public static void main(String[] args)
  {
    ConsistencyChecker cc = new CheckConstants();
    try
    {
      List<List<String>> results = cc.execute();
      for(int i=0;i<results.size();i++)
      {
        System.out.println(i+") "+results.get(i));
      }
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }
    System.out.println("All Done!");
    System.exit(0);
  }

}
