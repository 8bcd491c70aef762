import melmeren.database.CSVExportTest;
import melmeren.database.ClientTest;
import melmeren.database.ConceptMapTest;
import melmeren.database.DataBaseReader;
import melmeren.database.DataBaseReaderTest;
import melmeren.database.ProjectTest;
import melmeren.database.RollBackRejectedTest;
import melmeren.database.TagTest;
import melmeren.database.TestBranch;
import melmeren.database.TestChangeRequest;
import melmeren.database.TestCommitAction;
import melmeren.database.TestValidationRule;
import melmeren.database.TreeNodeTest;
import melmeren.database.TreeTest;
import melmeren.database.UserTest;

import javax.swing.JOptionPane;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

/**
 * AllTests - a JUnit TestSuite for testing internal integrity
 */
public class AllTests extends TestCase {

	public static Test suite() {

		// This check runs before any test is built. Below the threshold it shows a modal dialog,
		// which needs a display and blocks until dismissed, then exits with a failure status.
		if (DataBaseReader.getMaxMemory() < 1400) {
			JOptionPane.showMessageDialog(null, "JVM memory not set to at least -Xmx1500m!", "ERROR",
					JOptionPane.ERROR_MESSAGE);
			System.exit(1);
		}

		TestSuite suite = new TestSuite();

		// Each class contributes all of its test methods, and the classes run in the order they
		// are added.
		suite.addTestSuite(DataBaseReaderTest.class);

		suite.addTestSuite(TreeNodeTest.class);
		suite.addTestSuite(TreeTest.class);
		suite.addTestSuite(TestBranch.class);
		suite.addTestSuite(TestValidationRule.class);
		suite.addTestSuite(RollBackRejectedTest.class);
		suite.addTestSuite(TestChangeRequest.class);
 		suite.addTestSuite(TagTest.class);
		suite.addTestSuite(CSVExportTest.class);
		suite.addTestSuite(UserTest.class);
		suite.addTestSuite(ProjectTest.class);
		suite.addTestSuite(ClientTest.class);
		suite.addTestSuite(ConceptMapTest.class);
		suite.addTestSuite(TestCommitAction.class);

		return suite;
	}

	/**
	 * Constructor to allow tests to be run from the command line.
	 * 
	 * @param testName
	 *            Name of the test to run.
	 */
	public AllTests(String testName) {
		super(testName);
	}
}
