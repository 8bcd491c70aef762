/*
 * Reports map names used by more than one map, as one single-line list per repeated name, in the
 * order in which each name is first seen a second time.
 */
package melmeren.database.consistency;

import melmeren.database.ArchiveConnection;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CheckDuplicateMapNames   implements ConsistencyChecker
{
  @Override
  public List<List<String>> execute()
    throws Exception
  {
    Map<String,List<String>> values = new HashMap<String,List<String>>();
    List<List<String>> results = new ArrayList<List<String>>();
    ArchiveConnection c = ArchiveConnection.getConnection("CheckDuplicateMapNames.execute");
    try
    {
    String sql = "SELECT mapId, mapName FROM maps";
    PreparedStatement ps = c.prepareStatement(sql);
    ResultSet rs = ps.executeQuery();
    while(rs.next())
    {
      Integer mapId = rs.getInt(1);
      String mapName = rs.getString(2);
      // HashMap accepts a null key, so maps with a null name are grouped together like any other
      // name.
      List<String> duplicate = values.get(mapName);
      if(duplicate == null)
      {
        duplicate = new ArrayList<String>();
        duplicate.add((new StringBuilder(String.valueOf(mapName))
          .append(" in map ").append(mapId).append(" is also in map ")).toString());
        values.put(mapName, duplicate);
      }
      else
      {
        // Each list holds exactly one string, so the growing text is taken out at index 0 and put
        // back extended: maps 5, 8 and 9 named "Base" end as "Base in map 5 is also in map 8 9 ".
        String text = duplicate.get(0);
        duplicate.remove(0);
        text = (new StringBuilder(String.valueOf(text))).append(mapId).append(" ").toString();
        duplicate.add(text);
        if (!results.contains(duplicate)) results.add(duplicate); // once per name
      }
    }
    }
    finally
    {
      c.close("CheckDuplicateMapNames.execute");
    }
    return results;
  }

  public static void main(String[] args)
  {

  }

}
