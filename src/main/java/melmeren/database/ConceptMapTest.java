/*
 * JUnit tests for ConceptMap that insert maps with persist, read them back by id and list them per
 * project. They rely on fixture data in which project 1 holds one map named icu_tele.mm. setUp
 * sets the reader's project id to 6 before every test, and testHistory switches it to 1 for its
 * own work. Each test prints the stack trace of any exception and turns it into a failure.
 */
package melmeren.database;

import melmeren.database.action.panel.HistoryPanel;

import java.util.List;

import org.junit.Test;

public class ConceptMapTest extends DataBaseTestBase {
    /**
     * Project for the maps these tests insert; it differs from project 1, so the per-project lists
     * can be told apart.
     */
    private  int projectId = 6;

    public ConceptMapTest(String name){
            super(name);
    }
    
    @Override
    public void setUp(){
        super.setUp();
        // Runs after the base setup, so project 6 is in place before each test body.
        DataBaseReader.setProjectId(projectId);
    }

    /**
     * Test of getList method, of class ConceptMap.
     */
    public void testGetList() {
        System.out.println("GetList");
        try{
            List<ConceptMap> maps = ConceptMap.getList(c, 1);
            assertNotNull("Should return list", maps);
            assertEquals("Test data has one entry", 1, maps.size());
            assertEquals("Test map name ", "icu_tele.mm", maps.get(0).getMapName());
        }
        catch (Exception e){
            e.printStackTrace();
            fail("Should not fail with exception " + e);
        }
    }
    /**
     * Test of getList method, of class ConceptMap.
     */
    public void testGetList2Projects() {
        System.out.println("GetList");
        try{
            // Both maps are built with this test's project id as the last argument, so they land
            // in project 6 and leave project 1's list unchanged.
            ConceptMap newMap = new ConceptMap(3, "TestMap2", "IC", "TM",
                    null, "Description", 1, 2, 3, 4, 5, this.projectId);
            ConceptMap newMap2 = new ConceptMap(4, "SecondMap", "IC", "SM",
                    null, "Description", 1, 2, 3, 4, 5, this.projectId);
            
            // This inner catch fails the test at the insert step, so an insert error is reported
            // apart from a listing error.
            try{
              newMap.persist(c);
              newMap2.persist(c);
            }
            catch (Exception e){
               e.printStackTrace();
               fail("Should not throw exception " + e);
            }
            List<ConceptMap> maps = ConceptMap.getList(c, 1);
            assertNotNull("Should return list", maps);
            // Project 1 must still list only its fixture map after the two inserts.
            assertEquals("Test data has one entry", 1, maps.size());
            assertEquals("Test map name ", "icu_tele.mm", maps.get(0).getMapName());

            maps = ConceptMap.getList(c, this.projectId);
            assertNotNull("Should return list", maps);
            //Only the two maps that were added
            assertEquals("Test data has two entries", 2, maps.size());
            // The two maps are expected in insertion order, TestMap2 before SecondMap.
            assertEquals("Test map name ", "TestMap2", maps.get(0).getMapName());
            assertEquals("Second map name ", "SecondMap", maps.get(1).getMapName());
        }
        catch (Exception e){
            e.printStackTrace();
            fail("Should not fail with exception " + e);
        }
    }
    /**
     * Test of getMapName method, of class ConceptMap.
     */
    public void testGetMapName() {
        System.out.println("GetMapName");
        ConceptMap newMap = new ConceptMap(3, "TestMap", "IC", "TM",
                null, "Description", 1, 2, 3, 4, 5, 6);
        try{
          newMap.persist(c);
          int mapId = newMap.getMapId();
          // Any id other than -1 counts as set; the name is then read back by that id and
          // compared.
          assertTrue("Id for map should have been set", mapId != -1);
          String mapName = ConceptMap.getMapName(c, mapId);
          assertEquals(newMap.getMapName(), mapName);
        }
        catch (Exception e){
             e.printStackTrace();
             fail("Should not throw exception " + e);
        }
    }

    /**
     * Test of getProjectId method, of class ConceptMap.
     */
    public void testGetProjectId(){
        System.out.println("GetProjectId");
        int mId = 1;

        ConceptMap newMap = new ConceptMap(3, "TestMap", "IC", "TM",
                null, "Description", 1, 2, 3, 4, 5, 6);
        try{
            newMap.persist(c);
            mId = newMap.getMapId();
            ConceptMap aMap = ConceptMap.read(c, mId);
            assertNotNull(aMap);
            // Round trip: the project id read back must equal the one the map was built with.
            assertEquals(newMap.getProjectId(), aMap.getProjectId());
        }
        catch(Exception e){
            e.printStackTrace();
            fail("Should not throw exception " + e);
        }
    }

    @Test
    public void testHistory(){
        System.out.println("history");
        // Shadows the field with project 1 and makes it the reader's project, so the maps used
        // here come from the fixture project.
        int projectId = 1;
        
        DataBaseReader.setProjectId(projectId);
        try{
            ConceptMap[] maps = ConceptMap.getMaps(projectId);
            
            // Four tags are added to the first map; the panel's history must then hold one entry
            // per tag plus one more.
            int numItems = 4;
            for (int i = 0; i < numItems; i++){
                addTagToMap(maps[0].getMapName(), tags[i], projectId);
            }

            // The panel gets every map of the project, and its history is read right after the
            // tags are added.
            HistoryPanel historyPanel = new HistoryPanel(null, maps, dbr, null) ;

            
            Object[] history = historyPanel.getHistory();
            
            assertEquals(numItems + 1, history.length);
            
        }
        catch(Exception ex){
            ex.printStackTrace();
            fail("Should not get exception " + ex);
        }
    }
    /**
     * Test of persist method, of class ConceptMap.
     */
    public void testPersist() {
        System.out.println("Persist");
        ConceptMap newMap = new ConceptMap(3, "TestMap", "IC", "TM",
                null, "Description", 1, 2, 3, 4, 5, 6);
        int mapId = -1;
        
        try{
            newMap.persist(c);
            mapId = newMap.getMapId();
            // After persist, the map must carry an id other than -1.
            assertTrue("Id for map should have been set", mapId != -1);
        }
        catch (Exception e){
           e.printStackTrace();
           fail("Should not throw exception " + e);
        }
    }
   
    /**
     * Test of read method, of class ConceptMap.
     */
    public void testRead() {
        System.out.println("Read");
        int mId = -1;
        
        try{
            ConceptMap map = new ConceptMap(3, "TestMap", "IC", "TM",
                    null, "Description", 1, 2, 3, 4, 5, 6);
            map.persist(c);
            mId = map.getMapId();
            // Reads the map back by the id persist stored, then compares the names.
            ConceptMap aMap = ConceptMap.read(c, mId);
            assertNotNull(aMap);
            assertEquals(map.getMapName(), aMap.getMapName());
        }
        catch(Exception ex){
            ex.printStackTrace();
            fail("Should not throw exception " + ex);
        }
    }
}
