package melmeren.database.consistency;

import java.util.List;

/**
 * The ConsistencyChecker interface is to be used to have a consistent framework
 * when building a database consistency checker class.
 */
public interface ConsistencyChecker
{
  /**
   * Executes the check and returns its results.
   * @return List of List of String, each inner List holding the message lines of one result.
   * @throws Exception if the check cannot be carried out
   */
  public abstract List<List<String>> execute()
    throws Exception;
}
