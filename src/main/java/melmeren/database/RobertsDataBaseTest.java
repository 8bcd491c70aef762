package melmeren.database;

/**
 * Runs the database tests against the rwm_test schema.
 */
public class RobertsDataBaseTest extends DataBaseTestBase {
    
    public RobertsDataBaseTest(String testName) {
        super(testName);
    }

    @Override
    public void setUp() {
        // Must be assigned before super.setUp() so that the base setup loads this schema.
        CLEAN_DB = "Perl_DB/schemas/test/rwm_test.sql";
        super.setUp();
    }
    
}
