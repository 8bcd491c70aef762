/*
 * Exercises a commit action against a test database built from a SQL script, by changing an
 * in-memory map and checking what the commit reports and writes. setUp loads the map's root node
 * through getMemoryNodes, wraps it in a fresh MajorMinorOrderedMap and hands that map to a
 * MockCommitAction. Each test changes the map by inserting, removing or editing a node, or changes
 * nothing. It calls expect with the counts of new, edited and deleted nodes it anticipates, then
 * runs doActionPerformed and inspects the action's getters and the versionControl table. The
 * static counters set by expect are read back by the static checkNumberNodes, and the static
 * fields mm and testNodeId carry the current map and a removed node's id between the tests and the
 * static helpers.
 */
package melmeren.database;

import melmeren.database.action.CommitAction;
import melmeren.modes.MindMap;
import melmeren.modes.MindMapNode;
import melmeren.modes.mindmapmode.MindMapController;

import java.util.List;

public class TestCommitAction  extends DataBaseTestBase  {
	/**
	 * Map under test, shared with the static helpers; getMemoryNodes returns it as is whenever it
	 * is non-null, so it must be cleared before a fresh load.
	 */
	public static MajorMinorOrderedMap mm = null;
	/**
	 * Id of a node the current test removed; verifyMapState asserts its absence only while this is
	 * non-null, and setUp resets it before each test.
	 */
	public static String testNodeId = null;
	/**
	 * Expected list sizes that checkNumberNodes compares against the lists it is given; expect
	 * assigns the new, edited and deleted counts for each test.
	 */
	private static int numberEditedNodes = 0;
	private static int numberNewNodes = 0;
	private static int numberDeletedNodes = 0;
	/**
	 * Assigned only at its declaration, so checkNumberNodes always requires the refolded list to
	 * be empty.
	 */
	private static int numberRefoldedNodes = 0;
	String MAPAREA = "IC";
	String MAPABBREV = "TE";
	/**
	 * Built in setUp around the freshly wrapped map; a test that replaces mm with another map must
	 * also set the mock's mm and mapName fields before committing.
	 */
	CommitAction commitAction = null;
	
	public TestCommitAction( String name ) {
		super(name);
	}
	
	
	/**
	 * The script and map name are assigned before super.setUp() so they are in place when the base
	 * setup runs; any exception while loading ends the test through fail instead of propagating.
	 */
	@Override
	public void setUp() {
		CLEAN_DB = "doc/sqlScripts/mm_test_teleICU.sql";
		MAPNAME = "icu_tele.mm";
		super.setUp();
		
		// grab structures
		try {
			// Clearing mm defeats the reuse shortcut in getMemoryNodes, so each test starts from a
			// map reloaded from the database rather than one changed by an earlier test.
			mm = null;
			mm = getMemoryNodes(null, false, MAPAREA, MAPABBREV, MAPNAME);
			
			// take out of majorMinor mode for these tests
			MindMapNode root = mm.getRootNode();
			mm = null;
			mm = new MajorMinorOrderedMap(MAPNAME, BRANCHID, root);
			// The mock is given the wrapped map here; tests that keep using this mm need no
			// further wiring.
			commitAction = new MockCommitAction(mm);
			
			// reset the deleted node id
			testNodeId = null;
		}
		catch( Exception e ) {
			e.printStackTrace();
			fail( "Should not throw exception getting nodes" );
		}
		
	}
	
	
	
	public void testCreateNewMap() {
		System.out.println( "createNewMap" );
		
		fail( "Not yet implemented!" );
		
	}
	
	
	public void testCreateNewMapRollback() {
		System.out.println( "createNewMapRollback()" );
		
		fail( "Not yet implemented!" );
		
	}
	
	
	/**
	 * Appends a child to the root, which the script gives exactly one child, and expects one new
	 * node whose parentId is the root's id and whose genericId extends the root's.
	 */
	public void testDoActionAddNewChildToRoot() {
		System.out.println( "DoActionAddNewChildToRoot" );
		
		try {
			this.getRowCountWhere( c, "versionControl", " WHERE mapId = 1" );
			
			MindMapNode rootNode = mm.getRootNode();
			
			// obtain attributes which may change from under us
			String parentId = rootNode.getAttribute( "id" );
			// count is taken before the insert, so the new node becomes child number count+1, the
			// number used in the expected genericId below.
			int count = rootNode.getChildCount();
			String parentGenericId = rootNode.getAttribute( "genericId" );
			
			// expected to work from current state
			assertEquals( "Should have one child", 1, count  );
			
			// add a node to the map
			TreeNode child1 = new TreeNode( "Child1" );
			// The empty string and 0 fill the positions where getMemoryNodes passes the map date
			// and VENDORID.
			rootNode.insert( new MockMindMapNode( child1, c, "", 0, MAPNAME ), -1 );
			
			// set the expectation
			this.expect( 1, 0, 0 );
			
			((MockCommitAction)commitAction).mm = mm;
			((MockCommitAction)commitAction).mapName = MAPNAME;
			
			// A null event is passed; the outcome is read afterwards from DataBaseReader.exception
			// and from the action's getters.
			commitAction.doActionPerformed( null );
			
			getRowCountWhere( c, "versionControl", " WHERE mapId = 1" );
			
			// verify no exception in DataBaseReader
			assertNull( " exception field should be null ", DataBaseReader.exception );
			
			// getCheckedOutMap, getNewNodes and getRemovedNodes describe the commit just run, so
			// they are read only after doActionPerformed.
			MindMap checkedOutMap = commitAction.getCheckedOutMap();
			assertNotNull( "Should have a map read in", checkedOutMap );
			List newNodes = commitAction.getNewNodes();
			assertEquals( "Should be correct", 1, newNodes.size() );
			
			// verify the node added
			MindMapNode newNode = (MindMapNode)newNodes.get( 0 );

			// verify the correct parent id
			assertEquals( "new Node should have correct parent", parentId, newNode.getAttribute( "parentId" ) );
			
			// verify the genericId
			String parentGenericIdRoot = parentGenericId.substring( 0, parentGenericId.length() );
			// Expected genericId is the parent's genericId, unchanged since the substring spans
			// the whole string, then a literal '0', then count+1: a parent 'XX.YY.' with one child
			// gives 'XX.YY.02'. With nine existing children the result would be '010'.
			assertEquals( "New node genericId should be correct", parentGenericIdRoot + "0" + (count+1), newNode.getAttribute( "genericId" ) );

		}
		catch (Exception ex) {
			// An assertion failure is an Error, not an Exception, so failed asserts pass through
			// this catch; only exceptions from map or database code reach it.
			ex.printStackTrace();
			fail( "Should not have failed" );
		}
	}
	

	/**
	 * Same flow as the root case one level down: the root's first child starts with five children,
	 * so the new node's genericId ends in '06'.
	 */
	public void testDoActionAddNewChildToRootChild() {
		System.out.println( "DoActionAddNewChildToRootChild" );
		
		try {
			this.getRowCountWhere( c, "versionControl", " WHERE mapId = 1" );
			
			MindMapNode rootNode = mm.getRootNode();
			
			// get a child
			MindMapNode childNode = (MindMapNode)rootNode.getChildren().get( 0 );
			
			// obtain attributes which may change from under us
			String parentId = childNode.getAttribute( "id" );
			int count = childNode.getChildCount();
			String parentGenericId = childNode.getAttribute( "genericId" );
			
			// expected to work from current state
			assertEquals( "Should have five children", 5, count  );
			
			// add a node to the map
			TreeNode child1 = new TreeNode( "Child1" );
			
			childNode.insert( new MockMindMapNode( child1, c, "", 0, MAPNAME ), -1 );
			
			// set the expectation
			this.expect( 1, 0, 0 );
			
			((MockCommitAction)commitAction).mm = mm;
			((MockCommitAction)commitAction).mapName = MAPNAME;
			
			commitAction.doActionPerformed( null );
			
			getRowCountWhere( c, "versionControl", " WHERE mapId = 1" );
			
			// verify no exception in DataBaseReader
			assertNull( " exception field should be null ", DataBaseReader.exception );
			
			MindMap checkedOutMap = commitAction.getCheckedOutMap();
			assertNotNull( "Should have a map read in", checkedOutMap );
			List newNodes = commitAction.getNewNodes();
			assertEquals( "Should be correct", 1, newNodes.size() );
			
			// verify the node added
			MindMapNode newNode = (MindMapNode)newNodes.get( 0 );

			// verify the correct parent id
			assertEquals( "new Node should have correct parent", parentId, newNode.getAttribute( "parentId" ) );
			
			// verify the genericId
			String parentGenericIdRoot = parentGenericId.substring( 0, parentGenericId.length() );
			assertEquals( "New node genericId should be correct", parentGenericIdRoot + "0" + (count+1), newNode.getAttribute( "genericId" ) );

		}
		catch (Exception ex) {
			ex.printStackTrace();
			fail( "Should not have failed" );
		}
	}
	

	/**
	 * locateLeafNode follows first children downward, so the target is the leftmost leaf; with no
	 * existing children the new node's suffix is '01'.
	 */
	public void testDoActionAddNewLeaf() {
		System.out.println( "DoActionAddNewLeaf" );
		
		try {
			this.getRowCountWhere( c, "versionControl", " WHERE mapId = 1" );
			
			MindMapNode leafNode = locateLeafNode( mm );
			
			// obtain attributes which may change from under us
			String parentId = leafNode.getAttribute( "id" );
			int count = leafNode.getChildCount();
			String parentGenericId = leafNode.getAttribute( "genericId" );
			
			// expected to work from current state
			assertEquals( "Should have no children", 0, count  );
			
			// add a node to the map
			TreeNode child1 = new TreeNode( "Child1" );
			leafNode.insert( new MockMindMapNode( child1, c, "", 0, MAPNAME ), -1 );
			
			// set the expectation
			this.expect( 1, 0, 0 );
			
			((MockCommitAction)commitAction).mm = mm;
			((MockCommitAction)commitAction).mapName = MAPNAME;
			
			commitAction.doActionPerformed( null );
			
			getRowCountWhere( c, "versionControl", " WHERE mapId = 1" );
			
			// verify no exception in DataBaseReader
			assertNull( " exception field should be null ", DataBaseReader.exception );
			
			MindMap checkedOutMap = commitAction.getCheckedOutMap();
			assertNotNull( "Should have a map read in", checkedOutMap );
			List newNodes = commitAction.getNewNodes();
			assertEquals( "Should be correct", 1, newNodes.size() );
			
			// verify the node added
			MindMapNode newNode = (MindMapNode)newNodes.get( 0 );

			// verify the correct parent id
			assertEquals( "new Node should have correct parent", parentId, newNode.getAttribute( "parentId" ) );
			
			// verify the genericId
			String parentGenericIdRoot = parentGenericId.substring( 0, parentGenericId.length() );
			assertEquals( "New node genericId should be correct", parentGenericIdRoot + "0" + (count+1), newNode.getAttribute( "genericId" ) );

		}
		catch (Exception ex) {
			ex.printStackTrace();
			fail( "Should not have failed" );
		}
	}
	

	/**
	 * Builds a three-node map from scratch with hasIds set and expects all three reported as new
	 * in creation order: root '1.1' under the parent '1.-1', then the children '1.2' and '1.3'
	 * under '1.1'.
	 */
	public void testDoActionAddNewMapHasIds() {
		System.out.println( "DoActionAddNewMapHasIds" );
		try {
			// need to create a new mindmap to persist as a block
			hasIds = true;
			// This replaces the loaded map, so the mock built in setUp must be pointed at it
			// before committing.
			mm = new MajorMinorOrderedMap( "Map1", BRANCHID );
			TreeNode tn = new TreeNode( "TheRoot" );
			MindMapNode root = new MockMindMapNode( tn, c, "", 0, "Map1" );
			mm.setRoot( root );
			
			// two children
			TreeNode child1 = new TreeNode( "Child1" );
			root.insert( new MockMindMapNode( child1, c, "", 0, "Map1" ), -1 );
			TreeNode child2 = new TreeNode( "Child2" );
			root.insert( new MockMindMapNode( child2, c, "", 0, "Map1" ), -1 );
			
			// The root and both children count as new; nothing is edited or deleted.
			this.expect( 3, 0, 0 );
			
			((MockCommitAction)commitAction).mm = mm;
			((MockCommitAction)commitAction).mapName = "Map1";
			
			commitAction.doActionPerformed( null );
			
			// verify no exception in DataBaseReader
			assertNull( " exception field should be null ", DataBaseReader.exception );
			
			// get new nodes for comparison (should be 3)
			MindMap checkedOutMap = commitAction.getCheckedOutMap();
			assertNotNull( "Should have a map read in", checkedOutMap );
			List newNodes = commitAction.getNewNodes();
			assertEquals( "Should be correct", 3, newNodes.size() );
			
			// verify ids and genericIds
			for ( int i = 0; i < newNodes.size(); i++ ) {
				MindMapNode newNode = (MindMapNode)newNodes.get( i );

				// verify correct genericId
				assertNotNull( "Should have genericId", newNode.getAttribute( "genericId" ) );
				
				// print node
				System.out.println( "newNode id = " + newNode.getAttribute( "id" ) );
				System.out.println( "newNode parentId = " + newNode.getAttribute( "parentId" ) );
				System.out.println( "newNode genericId = " + newNode.getAttribute( "genericId" ) );
				
				// check node id
				assertTrue( "New node id should be 1." + (i+1), newNode.getAttribute( "id" ).equals( "1." + (i+1) ) );
				
				// verify the correct parent id
				if ( i == 0 ) 
					assertTrue( "New node parentId should be 1.-1", newNode.getAttribute( "parentId" ).equals( "1.-1" ) );
				else 
					assertTrue( "New node parentId should be 1.1", newNode.getAttribute( "parentId" ).equals( "1.1" ) );
				
				// verify generic id
				switch( i ) {
				
				// The root's genericId 'XX.YY.' is the prefix, and the children add the two-digit
				// positions 01 and 02, the same parent plus '0' plus position rule the other tests
				// check.
				case 0:
					assertTrue( "New node genericId should be XX.YY.", newNode.getAttribute( "genericId" ).equals( "XX.YY." ) ) ;
					break;
					
				case 1:
					assertTrue( "New node genericId should be XX.YY.01", newNode.getAttribute( "genericId" ).equals( "XX.YY.01" ) ) ;
					break;
					
				case 2:
					assertTrue( "New node genericId should be XX.YY.02", newNode.getAttribute( "genericId" ).equals( "XX.YY.02" ) ) ;
					break;
				}
				
			}			

		}
		catch (Exception ex) {
			ex.printStackTrace();
			fail( "Should not have failed" );
		}
	}
	

	/**
	 * Same map shape as the previous test with hasIds false: ids are still expected as '1.1' to
	 * '1.3' with the same parents, but every genericId must stay unset.
	 */
	public void testDoActionAddNewMapNoIds() {
		System.out.println( "DoActionAddNewMapNoIds" );
		
		/* 
		 * A variation on the previous test in that there are no ids 
		 * associated with this map.  This presumes the field order 
		 * of the map will indicate the order of new nodes when written.
		 * Equality will be tested on that basis.
		 */
		try {
			// need to create a new mindmap to persist as a block
			hasIds = false;
			mm = new MajorMinorOrderedMap( "Map2", BRANCHID );
			TreeNode tn = new TreeNode( "TheRoot" );
			MindMapNode root = new MockMindMapNode( tn, c, "", 0, "Map2" );
			mm.setRoot( root );
			
			// two children
			TreeNode child1 = new TreeNode( "Child1" );
			root.insert( new MockMindMapNode( child1, c, "", 0, "Map2" ), -1 );
			TreeNode child2 = new TreeNode( "Child2" );
			root.insert( new MockMindMapNode( child2, c, "", 0, "Map2" ), -1 );
			
			this.expect( 3, 0, 0 );
			
			((MockCommitAction)commitAction).mm = mm;
			((MockCommitAction)commitAction).mapName = "Map2";
			
			commitAction.doActionPerformed( null );
			
			// verify no exception in DataBaseReader
			assertNull( " exception field should be null ", DataBaseReader.exception );
			
			// get new nodes for comparison (should be 3)
			MindMap checkedOutMap = commitAction.getCheckedOutMap();
			assertNotNull( "Should have a map read in", checkedOutMap );
			List newNodes = commitAction.getNewNodes();
			assertEquals( "Should be correct", 3, newNodes.size() );
			
			// verify ids and absence of genericIds
			for ( int i = 0; i < newNodes.size(); i++ ) {
				MindMapNode newNode = (MindMapNode)newNodes.get( i );

				// check node id
				assertEquals( "New node id should be 1." + (i+1), "1." + (i+1),  newNode.getAttribute( "id" ) );
				
				// verify the correct parent id
				if ( i == 0 ) 
					assertTrue( "New node parentId should be 1.-1", newNode.getAttribute( "parentId" ).equals( "1.-1" ) );
				else 
					assertTrue( "New node parentId should be 1.1", newNode.getAttribute( "parentId" ).equals( "1.1" ) );
				
				// verify generic id
				assertNull( "New node genericId should be null", newNode.getAttribute( "genericId" ) ) ;
			}			

		}
		catch (Exception ex) {
			ex.printStackTrace();
			fail( "Should not have failed" );
		}
	}
	

	/**
	 * Removes the leftmost leaf in memory and expects the commit to report exactly one deletion.
	 */
	public void testDoActionDeleteLeaf() {
		System.out.println( "DoActionDeleteLeaf" );
		
		try {
			this.getRowCountWhere( c, "versionControl", " WHERE mapId = 1" );
			
			MindMapNode leafNode = locateLeafNode( mm );
			
			// The parent is found by the leaf's parentId attribute through the map's id lookup;
			// verifyMapState later uses the same lookup and treats a null result as absence.
			MindMapNode parentNode = mm.locateNodeWithId( leafNode.getAttribute( "parentId" ) );
			
			// obtain attributes which may change from under us
			int parentChildCount = parentNode.getChildCount();
			
			// delete the leaf from the map
			mm.removeFromParent( leafNode );
			
			// check the parent
			int newParentChildCount = parentNode.getChildCount();
			
			// parent should have lost one child
			assertEquals( "Should be one less", newParentChildCount, parentChildCount - 1 );

			// record id
			testNodeId = leafNode.getAttribute( "id" );
			// Confirms before committing that the recorded id no longer resolves in the map.
			verifyMapState( "TestCommitAction after removal", mm );
			
			// expect a deletion
			this.expect( 0, 0, 1 );
			
			// Uses the mock as built in setUp, which already holds this mm, so no field assignment
			// is needed.
			commitAction.doActionPerformed( null );
			
			getRowCountWhere( c, "versionControl", " WHERE mapId = 1" );
			
			// verify no exception in DataBaseReader
			assertNull( " exception field should be null ", DataBaseReader.exception );
			
			MindMap checkedOutMap = commitAction.getCheckedOutMap();
			assertNotNull( "Should have a map read in", checkedOutMap );
			
			// Only the number of removed nodes is checked, not which node they are.
			List removed = commitAction.getRemovedNodes();
			assertEquals( "should be correct number of removed nodes", 1, removed.size() );
			
		}
		catch (Exception ex) {
			ex.printStackTrace();
			fail( "Should not have failed" );
		}
	}
	

	/**
	 * Changes the leftmost leaf's text and expects one edited node, one new versionControl row,
	 * and a checked-out map whose root still has one child holding five children.
	 */
	public void testDoActionLeafEdit() {
		System.out.println( "DoActionLeafEdit" );
		
		try {
			// Taken before the commit and compared afterwards, so the commit must write exactly
			// one versionControl row.
			int beforeCount = this.getRowCountWhere( c, "versionControl", " WHERE mapId = 1" );
			
			MindMapNode leafNode = locateLeafNode( mm );

			
			String oldText = leafNode.getText();
			assertNotNull( "Should have text", oldText );
			assertTrue( "Should not be empty string", oldText.length() > 0 );
			leafNode.setText( "NEW TEXT" );
			String newText = leafNode.getText();
			// expect only has to run before doActionPerformed; its place among the text assertions
			// does not matter.
			this.expect( 0, 1, 0 );
			assertEquals( "Should be the replaced text", "NEW TEXT", newText );
			
			commitAction.doActionPerformed( null );

			// Checked before the row count, so a database error is reported with its text instead
			// of surfacing as a count mismatch.
			if ( DataBaseReader.exception != null && DataBaseReader.exception.length() > 0 ) {
				fail( "Failed with " + DataBaseReader.exception );
			}

			int afterCount = getRowCountWhere( c, "versionControl", " WHERE mapId = 1" );
			assertEquals( "Should have one more row in version control", afterCount, beforeCount+1 );
			
			// verify no exception in DataBaseReader
			assertNull( " exception field should be null ", DataBaseReader.exception );
			
			MindMap checkedOutMap = commitAction.getCheckedOutMap();
			assertNotNull( "Should have a map read in", checkedOutMap );
			// The checked-out tree has the shape the add tests assume of the script: one root
			// child holding five children.
			assertEquals( "1stCount", 1, checkedOutMap.getChildCount( checkedOutMap.getRootNode() ) );
			MindMapNode firstChild = (MindMapNode)checkedOutMap.getChild( checkedOutMap.getRootNode(), 0 );
			assertNotNull( "Should not be null", firstChild );
			List<MindMapNode> grandchildren = firstChild.getChildren();
			assertEquals( "Should have four grandchildren", 5, grandchildren.size() );
			
		}
		catch (Exception ex) {
			ex.printStackTrace();
			fail( "Should not have failed" );
		}
	}
	
	

	/**
	 * With nothing changed, the commit still adds one versionControl row and must report zero new,
	 * edited and deleted nodes.
	 */
	public void testDoActionNoChanges() {
		System.out.println( "DoActionNoChanges" );
		
		try {
			int beforeCount = this.getRowCountWhere( c, "versionControl", " WHERE mapId = 1" );
			
			this.expect( 0, 0, 0 );
			
			commitAction.doActionPerformed( null );
			
			// verify versionControl wrote one row
			int afterCount = getRowCountWhere( c, "versionControl", " WHERE mapId = 1" );
			assertEquals( "Should have one more row in version control", afterCount, beforeCount+1 );
			
			// verify no exception in DataBaseReader
			assertNull( " exception field should be null ", DataBaseReader.exception );
			
			MindMap checkedOutMap = commitAction.getCheckedOutMap();
			assertNotNull( "Should have a map read in", checkedOutMap );
			assertEquals( "1stCount", 1, checkedOutMap.getChildCount( checkedOutMap.getRootNode() ) );
			MindMapNode firstChild = (MindMapNode)checkedOutMap.getChild( checkedOutMap.getRootNode(), 0 );
			assertNotNull( "Should not be null", firstChild );
			List<MindMapNode> grandchildren = firstChild.getChildren();
			assertEquals( "Should have four grandchildren", 5, grandchildren.size() );
			
		}
		catch (Exception ex) {
			ex.printStackTrace();
			fail( "Should not have failed" );
		}
	}
	
	
	/**
	 * Stored in static fields so the static checkNumberNodes can compare them without a reference
	 * to this test instance.
	 */
	protected void expect( int newNodes, int editedNodes, int deletedNodes ) {
		numberNewNodes = newNodes;
		numberEditedNodes = editedNodes;
		numberDeletedNodes = deletedNodes;
	}
	
	
	/**
	 * Descends through the first child at each level until a node without children, returning the
	 * leftmost leaf, or the root itself when it has no children. The parameter hides the static
	 * field mm.
	 */
	protected MindMapNode locateLeafNode( MindMap mm ) {
		MindMapNode node = mm.getRootNode();
		while( node.hasChildren() ) {
			node = (MindMapNode)node.getChildAt( 0 );
		}
		return node;
	}
	
	
	/**
	 * Compares each list's size with the matching expected count and fails with the four results
	 * as a tuple, for example '(true,false,true,true)' when only the edited count differs.
	 */
	public static void checkNumberNodes( List theNewNodes, List theEditedNodes, List theDeletedNodes, List theRefoldedNodes ) {
		boolean newVal = checkNumber( numberNewNodes, theNewNodes );
		boolean editedVal = checkNumber( numberEditedNodes, theEditedNodes );
		boolean deletedVal = checkNumber( numberDeletedNodes, theDeletedNodes );
		boolean refoldedVal = checkNumber( numberRefoldedNodes, theRefoldedNodes );
		
		assertTrue( "(" + newVal + "," + editedVal + "," + deletedVal +"," + refoldedVal + ")",
				newVal && editedVal && deletedVal && refoldedVal );
	}

	/**
	 * When mm is null, reads the map's current date, fetches the root node by its parent id, wraps
	 * it in a MockMindMapNode carrying that date and VENDORID, and closes the connection before
	 * returning.
	 */
	public static MajorMinorOrderedMap getMemoryNodes( MindMapController controller, boolean commitNew, String mapArea, String mapAbbrev, String mapName ) throws Exception {
		// reuse the map if already loaded
		if ( mm != null ) return mm;
		
		// get the date for the map
		String aDate = ConceptMap.getCurrentDateForMap( mapName, BRANCHID, 0 ).getDateStr();
		
		// create the map
		MajorMinorOrderedMap aMap = new MajorMinorOrderedMap( mapName, BRANCHID );
		
		// set the modifier
		String modifier = " parentId = \"1.-1\" ";
		
		// get the root node via retrieval
		ArchiveConnection c = ArchiveConnection.getConnection( "getMemoryNodes" );
		// The final argument 1 is passed as given; the connection is opened and closed under the
		// same label.
		TreeNode rootTreeNode = TreeNode.getNode( c, modifier, mapName, BRANCHID, 1 );
		aMap.setRoot( new MockMindMapNode( rootTreeNode, c, aDate, VENDORID, mapName ) );
		c.close( "getMemoryNodes" );
		
		// set references
		new DataBaseReader( controller );

		// The new map is returned without being stored in mm; setUp assigns it itself.
		return aMap;
	}
	
	
	/**
	 * Does nothing unless testNodeId is set; then it asserts that no node with that id exists in
	 * the map, which must be a MajorMinorOrderedMap for the cast to succeed.
	 */
	public static void verifyMapState( String msg, MindMap theMemoryMap ) {
		
		if ( testNodeId != null ) {
			MindMapNode lookForOldNode = ((MajorMinorOrderedMap)theMemoryMap).locateNodeWithId( testNodeId );
			assertNull( "Should  not find node", lookForOldNode );
			System.out.println( "The node with id " + testNodeId + " is not present in the memoryMap when called with " + msg );
		}
	
	}
	
	
	/**
	 * True exactly when the list's size equals the expected count, for example 1 against a
	 * one-element list.
	 */
	private static boolean checkNumber( int compareTo, List theNodes ) {
		if ( compareTo == theNodes.size() ) return true;
		return false;
	}
}
