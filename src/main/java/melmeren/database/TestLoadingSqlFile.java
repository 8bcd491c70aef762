package melmeren.database;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Loads the SQL schema from the SQL file and reads the vendor list
 * from the table.
 */



public class TestLoadingSqlFile extends DataBaseTestBase {
	
	
	public TestLoadingSqlFile( String name ) {
		super( name );
	}
	
	
	@Override
	public void setUp() {
		// Set before super.setUp() so that the base setup uses this script.
		CLEAN_DB = "doc/sqlScripts/mm_test_teleICU.sql";
		super.setUp();
	}
	
	
	// test Vendor.getVendorList();
	// from doc/sqlScripts/mm_test_teleICU.sql
    @Test
    public void testGetVendorList() {
        System.out.println("getVendorList");
        List<String> expResult = new ArrayList<String>();
        List<Vendor> result = null;
        List<String> resultNames = new ArrayList<String>();

        // obtain the vendor list
        try {
        	result = Vendor.getVendorList();
        }
        catch( Exception e ) {
        	e.printStackTrace();
        	fail( "Should not fail getting vendor list" );
        }
        
        // check number of results
        assertEquals( 5, result.size() );
        
        // just get the names
        for( int i = 0; i < result.size(); i++ ) {
        	resultNames.add( result.get( i ).getName() );
        }
        
        // create testing facsimile
        expResult.add("Veterans Affairs");
        expResult.add("Picis");
        expResult.add("Philips");
        expResult.add("Clinicomp");
        expResult.add("Draeger");

        // present result
        assertEquals(expResult, resultNames);
    }

	@BeforeClass
    public static void setUpClass() throws Exception {
    }

    @AfterClass
    public static void tearDownClass() throws Exception {
    }
	
	
	
}
