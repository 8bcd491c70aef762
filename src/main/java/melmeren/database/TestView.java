/*
 * Checks view lookups against the teleICU test database: the 'Grouping' view's id, its links, the
 * branches built from those links, and the list of views for map 1. setUp fixes the map name and
 * sets branch and map id to 1 before the base setup runs. Each test calls static methods on View
 * and TreeGroupNode. testGetLinksForView chains them: view name to id, id to links, links to
 * branches.
 */
package melmeren.database;

import java.util.List;

/* 
 * Tests View and related classes.
 */
public class TestView extends DataBaseTestBase {
	
	public TestView( String name ) {
		super( name );
	}
	
	
	@Override
	public void setUp() {
		CLEAN_DB = "doc/sqlScripts/mm_test_teleICU.sql";
		MAPNAME = "icu_tele.mm";
		BRANCHID = 1;
		MAPID = 1;
		super.setUp();
	}
	
	
    public void testGetLinksForView() {
        System.out.println( "getLinksForView" );
        try {
        	
        	// The current date is fetched only to pass to getViewBranches together with VENDORID.
        	String currentDate = ConceptMap.getCurrentDateForMap( MAPNAME, BRANCHID, 0 ).getDateStr();
        	
        	// must get viewId to get links
        	int viewId = View.getViewId( "Grouping", MAPID, BRANCHID, 1 );	
        	// Links are expected in child id order, '1.19' then '1.20', both labelled 'Grouping
        	// Node'.
        	List<TreeGroupNode> links = TreeGroupNode.getLinks( viewId, 1 );
        	assertEquals( "Should be two, ", 2, links.size() );
        	
        	// print the nodes
        	for ( int i  = 0; i < links.size(); i++ ) {
        		System.out.println( links.get( i ) );
        	}
        	assertEquals( "Label should be ", "Grouping Node", links.get( 0 ).getLabel() );
        	assertEquals( "Should have first child ", "1.19", links.get( 0 ).getChildId() );
        	assertEquals( "Label should be ", "Grouping Node", links.get( 1 ).getLabel() );
        	assertEquals( "Should have second child", "1.20", links.get( 1 ).getChildId() );
        	
        	
        	// call getBranches
        	List<List<TreeNode>> nodes = View.getViewBranches( links, MAPNAME, BRANCHID, 1, currentDate, VENDORID);
        	
        	// print nodes
        	System.out.println( "branches for 'Grouping' view" );
        	// The branches are printed for inspection but not asserted.
        	for ( int i = 0; i < nodes.size(); i++){
        		System.out.println( i + ") "  + nodes.get( i ));
        	}

        }
        catch( Exception ex ) {
        	ex.printStackTrace();
        	fail( "Should not fail with exception " + ex );
        }
    }
    
	
    public void testGetViewId() {
        System.out.println( "getViewId" );
        try {
        	// The arguments after the name differ from testGetLinksForView, but since setUp sets
        	// MAPID and BRANCHID to 1, both calls pass the same values.
        	int viewId = View.getViewId( "Grouping", BRANCHID, 1, 1 );
        	assertTrue( "Should not be -1", viewId != -1 );
        	assertEquals( "Should be 1", 1, viewId );
        }
        catch( Exception ex ) {
        	ex.printStackTrace();
        	fail( "Should not throw exception " + ex );
        }
    }
	
    public void testGetViews() {
        System.out.println( "getViews" );
        
        try {
        	// should have only one view which is 'Grouping'
        	int mapId = 1;
        	List<View> views = View.getViews( mapId, 0, 1 );
        	
        	assertEquals( "Should be one", 1, views.size() );
        	assertEquals( "first id", 1, views.get(0).getId() );
        	assertEquals( "first", "Grouping", views.get(0).getName() );
        }
        catch( Exception ex ) {
        	ex.printStackTrace();
        	fail( "Should not throw exception " + ex );
        }
    }
 
	
    public void testPersist() {
        System.out.println( "persist" );
        try {
        	
        	fail( "Need to write this test!" );
        	
        }
        catch( Exception e ) {
        	// fail throws an Error rather than an Exception, so a fail inside the try passes
        	// through this catch.
        	fail( "Should not throw exception " + e );
        }
    }
 
	
	
}
