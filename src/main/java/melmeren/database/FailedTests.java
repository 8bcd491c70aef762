/*
 * Runs one test that prints its name and then always fails with a fixed message, after the
 * inherited database setUp.
 */
package melmeren.database;

public class FailedTests extends DataBaseTestBase {

    public FailedTests(String name) {
        super(name);
    }

    public void testAddExistingUser() {
        System.out.println("addExistingUser");
        fail("This test fails as written in NotestAddExistingUser if run in suite, but okay by itself.");
    }
}
