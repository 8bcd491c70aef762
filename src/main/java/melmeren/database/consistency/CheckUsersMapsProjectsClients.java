/*
 * Opens one connection and uses it to load the client, project, user and concept map lists plus
 * the project-user pairs. The connection is closed in a finally block even if a load throws. When
 * no load fails, the result is a single list with one fixed message line.
 */
package melmeren.database.consistency;

import melmeren.database.ArchiveConnection;
import melmeren.database.Client;
import melmeren.database.ConceptMap;
import melmeren.database.Project;
import melmeren.database.User;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CheckUsersMapsProjectsClients
  implements ConsistencyChecker
{
  
  public CheckUsersMapsProjectsClients()
  {
  }
  
  @Override
  public List<List<String>> execute()
    throws Exception
  {
    new HashMap<Integer,String>();
    List<List<String>> results = new ArrayList<List<String>>();
    
    ArchiveConnection c = ArchiveConnection.getConnection("CheckusersMaps.execute");
    try
    {
    Client.getList(c);
    Project.getList(c);
    User.getList(c);
    ConceptMap.getList(c);
    getProjectUsers(c);
    }
    finally
    {
      c.close("CheckusersMaps.execute");
    }
    
    List<String> value = new ArrayList<String>();
    value.add("NOT IMPLEMENTED");
    results.add(value);
    return results;
  }

  private List<Integer[]> getProjectUsers(ArchiveConnection c)
    throws Exception
  {
    List<Integer[]> result = new ArrayList<Integer[]>();
    String sql = "SELECT project_id, user_id FROM projects_users";
    PreparedStatement ps = c.prepareStatement(sql);
    // The add sits in the for update clause, so it runs only after next() has moved to a row; each
    // pair is {project_id, user_id}, with 0 for a SQL NULL id.
    for(ResultSet rs = ps.executeQuery(); rs.next(); result.add(new Integer[] { rs.getInt(1), rs.getInt(2) }));
    return result;
  }

  public static void main(String[] args)
  {
    ConsistencyChecker cc = new CheckUsersMapsProjectsClients();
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
