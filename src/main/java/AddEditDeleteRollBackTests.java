/*
 * Builds a JUnit suite that runs chosen test methods from four test classes in a fixed order,
 * grouped by the comments below: tree traversal, adding and deleting nodes, edit approval and
 * rejection, user access, branch deletion and reinstatement, id restoration and duplicate generic
 * ids. Each entry is a test object built around a single method name, and the suite runs them in
 * the order they are added.
 */
import melmeren.database.DataBaseReaderTest;
import melmeren.database.RollBackRejectedTest;
import melmeren.database.TreeNodeTest;
import melmeren.database.TreeTest;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

/**
* AddEditDeleteRollBackTests - a JUnit TestSuite for adding, editing, deleting and rolling back nodes
*/

public class AddEditDeleteRollBackTests extends TestCase {

/**
 * JUnit runners look for this static method by reflection and run the suite it returns instead of
 * collecting every test method of the class.
 */
public static Test suite() {
 TestSuite suite = new TestSuite();
 // The string names the test method that JUnit calls by reflection; a misspelled name still
 // compiles but fails at run time with a "method not found" failure.
 suite.addTest(new TreeNodeTest("testGetChildrenOfLeaf"));
 suite.addTest(new TreeNodeTest("testGetChildrenOfParent"));
 suite.addTest(new TreeNodeTest("testGetChildrenOfGrandparent"));
 suite.addTest(new TreeNodeTest("testGetDescendantsOfLeaf"));
 suite.addTest(new TreeNodeTest("testGetDescendantsOfParent"));
 suite.addTest(new TreeNodeTest("testGetDescendantsOfGrandparent"));

 // Data integrity

 suite.addTest(new DataBaseReaderTest("testAddNewNodes"));
 suite.addTest(new DataBaseReaderTest("testAddNewVendorNodes"));
 suite.addTest(new DataBaseReaderTest("testDeleteALeafNode"));
 suite.addTest(new DataBaseReaderTest("testDeleteAParentNode"));
 suite.addTest(new DataBaseReaderTest("testDeleteAGrandparentNode"));
 suite.addTest(new DataBaseReaderTest("testDeleteAVendorLeafNode"));
 suite.addTest(new DataBaseReaderTest("testDeleteAVendorParentNode"));
 suite.addTest(new DataBaseReaderTest("testDeleteAVendorGrandparentNode"));

 // Edit Approve/Reject

 suite.addTest(new DataBaseReaderTest("testEditANode"));
 suite.addTest(new DataBaseReaderTest("testEditAVendorLeafNode"));
 suite.addTest(new DataBaseReaderTest("testEditApproveAVendorLeafNode"));
 suite.addTest(new DataBaseReaderTest("testEditApproveAVendorParentNode"));
 suite.addTest(new DataBaseReaderTest("testUpdateEditedNodes"));
 // TreeTest and RollBackRejectedTest cases are placed between DataBaseReaderTest cases, so they
 // run at exactly this point in the sequence rather than as a separate block.
 suite.addTest(new TreeTest("testGetUnapprovedConcepts"));
 suite.addTest(new TreeTest("testEditApproveRollback"));
 suite.addTest(new RollBackRejectedTest("testRollBackDeletedBranch"));
 suite.addTest(new TreeTest("testGetDeletedBranches"));
 suite.addTest(new DataBaseReaderTest("testUpdateEditedNodesAndRejectLeaf"));
 suite.addTest(new DataBaseReaderTest("testUpdateEditedNodesAndRejectParent"));
 suite.addTest(new DataBaseReaderTest("testUpdateEditedNodesAndRejectGrandparent"));
 suite.addTest(new DataBaseReaderTest("testUpdateEditedLeafNodeAndApprove"));
 suite.addTest(new DataBaseReaderTest("testUpdateEditedParentNodeAndApprove"));
 suite.addTest(new DataBaseReaderTest("testUpdateEditedGrandparentNodeAndApprove"));

 // User Access

 suite.addTest(new DataBaseReaderTest("testUpdateNextValueForMap"));
 suite.addTest(new DataBaseReaderTest("testUpdateUserAccess"));

 // DeleteTheBranch
 suite.addTest(new DataBaseReaderTest("testMarkBranchAsDeleted"));

 // ReInstateTheBranch
 suite.addTest(new DataBaseReaderTest("testMarkNewBranchAsDeleted"));

 // DeleteLockedBranchDisallowed
 suite.addTest(new DataBaseReaderTest("testMarkAsDeleted"));

 // RestoreTemporaryIds
 suite.addTest(new DataBaseReaderTest("testUpdateIds"));
 
 // CannotAddNewTermWithGenericId
 suite.addTest(new DataBaseReaderTest("testAvoidDuplicateGenericIds"));

 return suite;
}

/**
 * Constructor to allow tests to be run from the command line.
 *
 * @param testName
 *     Name of the test to run.
 */
public AddEditDeleteRollBackTests(String testName) {
 // Passes the name to TestCase, which stores it as the test method to invoke when this instance
 // runs.
 super(testName);
}
}
