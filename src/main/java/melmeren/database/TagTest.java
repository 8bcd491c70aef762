/*
 * Checks that TagAction.createTag adds a version-control record for the test map, reading the
 * records back through Tag.getTagsForMap. Both tests expect the map to start with exactly one
 * record, so the created one appears at index 1 under the ascending changeDate order.
 */
package melmeren.database;

import melmeren.database.action.TagAction;

import java.util.List;

import org.junit.Test;

public class TagTest extends DataBaseTestBase {
    
     int projectId;
    
    public TagTest(String name) {
         super(name);
        projectId = 1;
    }
    
    @Test
    public void testCreateTags() {
        System.out.println("createTags");
        
        int mapId = ConceptMap.getMapId(c, MAPNAME, projectId);
        // A map id of -1 fails the test here, before any records are queried.
        if (mapId == -1) {
            fail("Map id should not be -1");
        }
        try {
            List<Tag> tags = Tag.getTagsForMap(c, mapId);
            assertEquals(1, tags.size()); 
            Tag originalTag = tags.get(0);
            
            TagAction ta = new TagAction(null);
            
            // now create a new tag
            if (!ta.createTag(MAPNAME, false, false, false, "", "", "TEST", c, ""))
                fail("Should have succeeded");
            
             tags = Tag.getTagsForMap(c, mapId);
             assertEquals(2, tags.size());
             Tag firstTag = tags.get(0);
             // The existing record must stay first and unchanged, and the new one must carry a
             // different changeDate and the TEST comment.
             assertEquals(originalTag.getChangeDate(), firstTag.getChangeDate());
             Tag secondTag = tags.get(1);
             String secondDate = secondTag.getChangeDate();
             assertTrue(! originalTag.getChangeDate().equals(secondDate));
             assertEquals(secondTag.getComment(), "TEST");
             System.out.println("firstDate = " + originalTag.getChangeDate());
             System.out.println("secondDate = " + secondDate);
            
        } catch (Exception ex) {
            ex.printStackTrace();
            fail("Should not throw Exception " + ex);
        }
        return;
    }
    
    @Test
    public void testCreateVersionTag() {
        System.out.println("createVersionTag");
        
        int mapId = ConceptMap.getMapId(c, MAPNAME, projectId);
        if (mapId == -1) {
            fail("Map id should not be -1");
        }
        try {
            TagAction ta = new TagAction(null);
            // With the first flag true and "1.2" passed, the new record at index 1 must store 1.2
            // as its version.
            if (! ta.createTag(MAPNAME, true, false, false, "1.2", "",  "TEST", c, ""))
                fail("Should have succeeded");
            List<Tag> tags = Tag.getTagsForMap(c, mapId);
            Tag newOne = tags.get(1);
            assertEquals("1.2", newOne.getVersion());
        } catch (Exception e) {
            e.printStackTrace();
            fail ("Should not fail with " + e );
        }
        
    }
}
