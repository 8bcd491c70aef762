/*
 * Finds groups of maps that share the same area and abbreviation pair. Each maps row is keyed as
 * "area|abbrev". The first row with a key creates a list whose header names that map, and every
 * later row appends an indented line and records the list in found. Only keys seen at least twice
 * reach the result, one list per key, in HashMap iteration order rather than database order.
 */
package melmeren.database.consistency;

import melmeren.database.ArchiveConnection;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CheckDuplicateAreaAndAbbrev
  implements ConsistencyChecker
{

  @Override
  public List<List<String>> execute()
    throws Exception
  {
    Map<String,List<String>> values = new HashMap<String,List<String>>();
    Map<String,List<String>> found = new HashMap<String,List<String>>();
    ArchiveConnection c = ArchiveConnection.getConnection("CheckDuplicate.execute");
    try
    {
    String sql = "SELECT mapId, mapName, mapArea, mapAbbrev FROM maps";
    PreparedStatement ps = c.prepareStatement(sql);
    ResultSet rs = ps.executeQuery();
    while(rs.next())
    {
      int n = 1;
      Integer mapId = rs.getInt(n++);
      String mapName = rs.getString(n++);
      String mapArea = rs.getString(n++);
      String mapAbbrev = rs.getString(n++);
      // String.valueOf and append write a null column as the text "null", so rows with a null area
      // and abbreviation still share a key such as "null|null".
      List<String> duplicate = values.get((new StringBuilder(String.valueOf(mapArea)).append("|").append(mapAbbrev).toString()));
      if(duplicate == null)
      {
        duplicate = new ArrayList<String>();
        duplicate.add((new StringBuilder("'").append(mapArea).append("|").append(mapAbbrev).append("' in map ").
          append(mapName).append(" with mapId=").append(mapId).append(" is duplicated in:").toString()));
        values.put((new StringBuilder(String.valueOf(mapArea)).append("|").append(mapAbbrev).toString()), duplicate);
      }
      else
      {
        String text = (new StringBuilder("     ")).append(mapName).append(" with mapId=").append(mapId).toString();
        duplicate.add(text);
        // Repeated puts store the same list object, so a key seen three times still yields one
        // result list: the header plus two indented lines.
        found.put((new StringBuilder(String.valueOf(mapArea)).append("|").append(mapAbbrev).toString()), duplicate);
      }
    }
    }
    finally
    {
      c.close("CheckDuplicate.execute");
    }
    List<List<String>> results = new ArrayList<List<String>>();
    Iterator<String> it = found.keySet().iterator();
    while(it.hasNext())
    {
      results.add(found.get(it.next()));
    }
    return results;
  }

  public static void main(String[] args)
  {
    ConsistencyChecker cc = new CheckDuplicateAreaAndAbbrev();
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
