/*
 * Tests Project against the test database using the connection c inherited from DataBaseTestBase.
 * Three tests insert a fresh project for client 1 with persist and then check the id, a round-trip
 * read or the name lookup. testGetList relies on the seeded rows for client 1.
 */
package melmeren.database;

import java.util.List;

public class ProjectTest extends DataBaseTestBase {

    public ProjectTest(String testName) {
        super(testName);
    }

    /**
     * Test of persist method, of class Project.
     */
    public void testPersist() {
        System.out.println("Persist");
        int clientId = 1;
        // Flags are null; the six-argument constructor leaves the id at -1 until persist.
        Project newProject = new Project(clientId, "New Project", "New Contact", "New Phone", "New Email", null);
        try {
            newProject.persist(c);
            // A value other than -1 shows that the generated key was read back.
            assertTrue("Id for project should have been set", newProject.getProjectId() != -1);
        } catch (Exception e) {
            e.printStackTrace();
            fail("Should not throw exception " + e);
        }
    }
    
    public void testRead() {
        System.out.println("Read");
        int pId = -1;
        try {
            int clientId = 1;
            Project newProject = new Project(clientId, "New Project", "New Contact", "New Phone", "New Email", null);
            newProject.persist(c);
            pId = newProject.getProjectId();
            // Round trip: reading by the newly generated id must return a project with the same
            // name.
            Project aProject = Project.read(c, pId);
            assertNotNull(aProject);
            assertEquals(newProject.getProjectName(), aProject.getProjectName());
        } catch (Exception ex) {
            ex.printStackTrace();
            fail("Should not throw exception " + ex);
        }
    }
    
    
    public void testGetProjectName() {
        System.out.println("GetProjectName");
        int clientId = 1;
        Project newProject = new Project(clientId, "New Project", "New Contact", "New Phone", "New Email", null);
        try {
            newProject.persist(c);
            int projectId = newProject.getProjectId();
            assertTrue("Id for project should have been set", projectId != -1);
            // Uses the overload that takes a connection, so a missing row would give null rather
            // than "UNAVAILABLE".
            String projectName = Project.getProjectName(c, projectId);
            assertEquals(newProject.getProjectName(), projectName);
        } catch (Exception e) {
            e.printStackTrace();
            fail("Should not throw exception " + e);
        }
    }


    public void testGetList() {
        System.out.println("GetList");
        try {
            List<Project> projects = Project.getList(c, 1);
            assertNotNull("Should return list", projects);
            // Needs exactly two projects for client 1 in the database, so projects the other tests
            // persist under client 1 must not remain here; the first row must carry this contact
            // email.
            assertEquals("Test data should have two entries", 2, projects.size() );
            assertEquals("Test contact email ", "contact@company.example", projects.get(0).getContactEmail() );
        } catch (Exception e) {
            e.printStackTrace();
            fail("Should not fail with exception " + e);
        }
        
    }
}
