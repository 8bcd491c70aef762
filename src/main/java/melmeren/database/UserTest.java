/*
 * Exercises User against a database seeded with rows: user woo, password woo, for client 1, linked
 * to project 1 with a role able to act as admin. Tests that insert gomez change that shared data
 * for later runs. Several tests only print, and each test opens its own connection through
 * ArchiveConnection.
 */
package melmeren.database;

import java.util.List;

public class UserTest extends DataBaseTestBase {

    public UserTest(String name) {
        super(name);
    }

  
    /**
     * The name does not start with test, so runners that select methods by that prefix skip it. It
     * expects persist to throw a duplicate-entry error because woo already exists for client 1.
     */
    public void NotestAddExistingUser() {
        System.out.println("addExistingUser");
        String userId = "woo";
        User aUser = new User(userId, userId, "admin", "", 1, 1);
         try {
            ArchiveConnection c =
                ArchiveConnection.
                getConnection("NoTestAddExistingUser");
            try {
                aUser.persist(c);
            } finally {
                c.close("NoTestAddExistingUser");
            }
            fail("Should not add same user to same client");
            
        } catch (Exception ex) {
            assertTrue("Should fail because of duplicate entry ",
                    ex.getMessage().contains("Duplicate entry"));
        }
    }

    @Override
    public void setUp() {
        super.setUp();
        // isValidUser compares this project name with a non-privileged user's project.
        DataBaseReader.enteredUserProject = "Terminology";
    }
    
    /**
     * getUserNumber returns -1 when not found, so a positive id shows the insert reached client 1.
     */
    public void testAddNewUser() {
        System.out.println("addNewUser");
        String userId = "gomez";
        User aUser = new User(userId, userId, "admin", "", 1, 1);
         try {
            ArchiveConnection c =
                ArchiveConnection.
                getConnection("testAddNewUser");
            aUser.persist(c);
            int id = User.getUserNumber(c, userId, 1);
            c.close("testAddNewUser");
            assertTrue("Should add new user to client", id > 0);
            
        } catch (Exception ex) {
            fail("Any reason other than success " + ex);
        }
    }

    public void testAddNewUserToProject() {
        System.out.println("addNewUserToProject");
        String userId = "gomez";
        User aUser = new User(userId, userId, "admin", "", 1, 1);
         try {
            ArchiveConnection c =
                ArchiveConnection.
                getConnection("addNewUserToProject");
            aUser.persist(c);
            int id = User.getUserNumber(c, userId, 1);
            c.close("addNewUserToProject");
            assertTrue("Should add new user to client", id > 0);
            // Adding a fresh link to project 1 is expected to report true.
            boolean val = Project.addUserToProject(userId, 1, 1);
            assertTrue("Should have been added", val);
        } catch (Exception ex) {
            fail("Any reason other than success " + ex);
        }
    }

    /**
     * Relies on woo already being linked to project 1, so a second add must report false.
     */
    public void testAddUserToSameProject() {
        System.out.println("addUserToSameProject");
        String userId = "woo";
         try {
            ArchiveConnection c =
                ArchiveConnection.
                getConnection("testAddUserToSameProject");
            int id = User.getUserNumber(c, userId, 1);
            c.close("testAddUserToSameProject");
            assertTrue("Should have user number", id > 0);
            boolean val = Project.addUserToProject(userId, 1, 1);
            assertTrue("Should not have been added", !val);
        } catch (Exception ex) {
            fail("Any reason other than success " + ex);
        }
    }


     public void testInValidLogin() {
        System.out.println("InValidLogin");
        String userId = "woo";
        String password = "random";
        // Wrong password with role admin fails at the password check, before any role check.
        assertTrue(!User.isValidUser(userId, password, "doesn't matter", "admin", 1));
    }

     public void testInValidSubRole() {
        System.out.println("InvalidSubRole");
        String userId = "Owner";
        String password = "pqz";
        // Returns false when Owner's password is not pqz, no row exists, or the stored role ranks
        // below sysadmin (index 5).
        assertTrue(!User.isValidUser(userId, password, "doesn't matter", "sysadmin", 1));
    }


    /**
     * Prints only and asserts nothing; a user with no row prints an empty list.
     */
    public void testRolesForUser() {
        System.out.println("rolesForUser");
        String userId = "woo";
        List<String> roles = User.getRolesForUser(userId, 1);
        printArray("Roles for " + userId, roles);
        userId = "pqz";
        roles = User.getRolesForUser(userId, 1);
        printArray("Roles for " + userId, roles);
        userId = "gomez";
        roles = User.getRolesForUser(userId, 1);
        printArray("Roles for " + userId, roles);
    }

    public void testValidAdmin() {
        System.out.println("validAdmin");
        String userId = "woo";
        String password = "woo";
        // woo's stored role must rank at least admin (3), and admin skips the project-name match.
        assertTrue(User.isValidUser(userId, password, "Terminology", "admin", 1));
    }

    public void testValidLogin() {
        System.out.println("ValidLogin");
        String userId = "woo";
        String password = "woo";
        assertTrue(User.isValidUser(userId, password, "Terminology", "admin", 1));
    }

    public void testValidSubRole() {
        System.out.println("validSubRole");
        String userId = "woo";
        String password = "woo";
        // Requesting reviewer (2) passes when woo's stored role ranks higher.
        assertTrue(User.isValidUser(userId, password, "Terminology", "reviewer", 1));
    }

    private void printArray(String title, List<String> values) {
        System.out.println(title);
        for (int i = 0; i < values.size(); i++) {
            System.out.println("\t" + i + ") " + values.get(i));
        }
    }

}
