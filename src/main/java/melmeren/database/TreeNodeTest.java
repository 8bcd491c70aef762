/*
 * Checks TreeNode's database reads against a fixture map: child and descendant counts for three
 * nodes, the map id lookup, node counts for one vendor, and XML output for text with special
 * characters. The connection c and the MAPNAME, MAPID, VENDORID and BRANCHID values are inherited
 * from DataBaseTestBase, so every expected count depends on the data in that database. The child
 * and descendant tests share two private helpers that look the node up, count its children or
 * descendants, and fail on any exception.
 */
package melmeren.database;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

/**
 * tests the TreeNode class
 */
public class TreeNodeTest extends DataBaseTestBase {

    /**
     * Project passed to ConceptMap.getMapId; the fixture map has id 1 in this project, as
     * testGetMapId asserts.
     */
    int projectId = 1;

    public TreeNodeTest(String name) {
        super(name);
    }

    /**
     * Test of getChildren method, of class TreeNode.
     */
    @Test
    public void testGetChildrenOfGrandparent() {
        System.out.println("getChildrenOfGrandparent");
        String mapName = "icu_tele.mm";
        int vendorId = 0;
        String dateStr = c.getCurrentTime();
        String node = "1.1";
        // Node 1.1 has 5 direct children, against 19 descendants expected in
        // testGetDescendantsOfGrandparent.
        int numberChildren = 5;
         testGetChildren(mapName, vendorId, dateStr, node, numberChildren);
    }

    @Test
    public void testGetChildrenOfLeaf() {
        System.out.println("getChildrenOfLeaf");
        String mapName = "icu_tele.mm";
        int vendorId = 0;
        String dateStr = c.getCurrentTime();
        String node = "1.9";
        // Node 1.9 must give an empty child list; a null list would throw inside the helper and
        // fail the test.
        int numberChildren = 0;
        testGetChildren(mapName, vendorId, dateStr, node, numberChildren);
    }

    @Test
    public void testGetChildrenOfParent() {
        System.out.println("getChildrenOfParent");
        int vendorId = 0;
        String dateStr = c.getCurrentTime();
        String node = "1.8";
        // Node 1.8 has 4 children and also 4 descendants, so none of its children has children of
        // its own.
        int numberChildren = 4;
        testGetChildren(MAPNAME, vendorId, dateStr, node, numberChildren);
    }

    /**
     * Test of getDescendants method, of class TreeNode.
     */
    public void testGetDescendantsOfGrandparent() {
        System.out.println("getDescendantsOfGrandparent");
        int vendorId = 0;
        String dateStr = c.getCurrentTime();
        String node = "1.1";
        int numberDescendants = 19;
        testGetDescendants(MAPNAME, vendorId, dateStr, node, numberDescendants);
    }

    public void testGetDescendantsOfLeaf() {
        System.out.println("getDescendantsOfLeaf");
        int vendorId = 0;
        String dateStr = c.getCurrentTime();
        String node = "1.9";
        int numberDescendants = 0;
        testGetDescendants(MAPNAME, vendorId, dateStr, node, numberDescendants);
    }

    public void testGetDescendantsOfParent() {
        System.out.println("getDescendantsOfParent");
        String mapName = "icu_tele.mm";
        int vendorId = 0;
        String dateStr = c.getCurrentTime();
        String node = "1.8";
        int numberDescendants = 4;
        testGetDescendants(mapName, vendorId, dateStr, node, numberDescendants);
    }

    public void testGetMapId() {
        System.out.println("getMapId");
        int mapId = ConceptMap.getMapId(c, MAPNAME, projectId);
        assertEquals(1, mapId);
    }

    /**
     * Test of getNodes method, of class TreeNode.
     */
    @Test
    public void testGetTreeNodesForVendor() {
        System.out.println("getTreeNodesForVendor");
        try {
            // Rows for the map and vendor are counted first, so the expected size follows the data
            // rather than a fixed number.
            String whereClause = " WHERE mapId = " + MAPID + " AND vendorId = "
                    + VENDORID;
            int rows = reportRowsWhere("Before test", whereClause);
            ComboObject co = ConceptMap.getCurrentDateForMap(c, MAPNAME, 0,
                    VENDORID);
            if (co != null) {
                co.getDateStr();
                List<TreeNode> vendorNodes = new ArrayList<TreeNode>();
                // Passes vendorId 0 and projectId 1 as literals; the result must hold as many
                // nodes as the rows counted above.
                vendorNodes = TreeNode.getTreeNodes(c, MAPNAME, BRANCHID,
                        co.getDateStr(), 0 /*vendorId */, 1 /* projectId */);
                assertEquals("Vendor # " + VENDORID, rows, vendorNodes.size());
            } else {
                // With no current date for the map the test fails rather than being skipped.
                fail("No date for map '" + MAPNAME + "'");
            }
        } catch (Exception e) {
            e.printStackTrace();
            fail("Should not fail with exception " + e);
        }
    }

    /**
     * Test of readNodes method, of class TreeNode.
     */
    @Test
    public void testReadNodesForVendor() {
        System.out.println("readNodesForVendor");
        ComboObject co = ConceptMap.getCurrentDateForMap(c, MAPNAME, 0,
                VENDORID);
        if (co != null) {
            co.getDateStr();
            int mapId = ConceptMap.getMapId(c, MAPNAME, projectId);
            // The modifier is a WHERE fragment limiting the read to the fixture map's id.
            String modifier = " where mapId = " + mapId + " ";
            List<TreeNode> vendorNodes = new ArrayList<TreeNode>();
            try {
                // Reads vendor 1's nodes in project 1, leaving out unapproved ones.
                vendorNodes = TreeNode.readNodes(modifier, co.getDateStr(), c,
                        1 /* vendorId */, false /* includeUnapproved */, MAPNAME /* mapName */, 1 /* projectId */);
            } catch (SQLException e) {
                e.printStackTrace();
                fail("Should not fail with exception " + e);
            }
            // Each node is printed with its index to help read a failing count; exactly one node
            // is expected.
            Iterator it = vendorNodes.iterator();
            int k = 0;
            while (it.hasNext()) {
                TreeNode tn = (TreeNode) it.next();
                System.out.println(k + ") " + tn);
                k++;
            }
            assertEquals(1, vendorNodes.size());
        } else {
            fail("No date for map '" + MAPNAME + "'");
        }

    }

    /**
     * Test of toXML method, of class TreeNode.
     */
    public void testToXml() {
        System.out.println("toXML");
        // The text holds double quotes, >, & and <, which XML requires to be escaped; the
        // generated XML is printed for inspection.
        TreeNode aNode = new TreeNode(23, "1.2",
                "1.1",
                "Doctor \"Jones\" believes X should be > 43.0 & Y should be < 50.0",
                1, "IC.TE.010203", "ICON=\"smiley\"", 0);
        String xml = aNode.toXML(0);
        System.out.println("The xml: " + xml);
    }

    /**
     * Looks the node up by id in mapName on branch BRANCHID, then compares the size of its child
     * list for the date and vendor with the expected count. Any exception, including one from a
     * null list, fails the test with its message.
     */
    private void testGetChildren(String mapName, int vendorId, String dateStr, String node, int numberChildren) {
        try {
            ConceptMap.getMapId(c, MAPNAME, projectId);
            TreeNode tn = TreeNode.getNode(node, mapName, BRANCHID,1);
            List<TreeNode> children = tn.getChildren(c, dateStr, vendorId, mapName);
            assertEquals(numberChildren, children.size());
        } catch (Exception ex) {
            ex.printStackTrace();
            fail("Should not get exception " + ex);
        }
    }

    /**
     * Same lookup as testGetChildren, but getDescendants starts from an empty list, and the size
     * of the list it returns is compared with the expected count.
     */
    private void testGetDescendants(String mapName, int vendorId, String dateStr, String node, int numberDescendants) {
        try {
            ConceptMap.getMapId(c, MAPNAME, projectId);
            TreeNode tn = TreeNode.getNode(node, mapName, BRANCHID, 1);
            List<TreeNode> descendants = new ArrayList<TreeNode>();
            descendants = tn.getDescendants(descendants, c, dateStr, vendorId, mapName);
            assertEquals(numberDescendants, descendants.size());
        } catch (Exception ex) {
            ex.printStackTrace();
            fail("Should not get exception " + ex);
        }
    }
}
