import melmeren.database.TestsRequiringUserInteraction;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

/**
 * AllInteractiveTests - a JUnit TestSuite for tests requiring user interaction
 */
public class AllInteractiveTests extends TestCase {

  public static Test suite() {
    TestSuite suite = new TestSuite();

    // Adds every test method of the class; these tests wait on user input, so this suite cannot
    // run unattended.
    suite.addTestSuite(TestsRequiringUserInteraction.class);

    return suite;
  }

  /**
   * Constructor to allow tests to be run from the command line.
   *
   * @param testName
   *            Name of the test to run.
   */
  public AllInteractiveTests(String testName) {
    super(testName);
  }
}
