/*
 * JUnit tests for Client that run against the shared connection c and fixture data holding exactly
 * one client. They check listing, lookup of a name by id, insert, read-back, and the
 * client-plus-project insert done by AddClientAction. Each test catches any exception, prints its
 * stack trace and turns it into a failure, so an error shows up as a failed test with the
 * exception in its message.
 */
package melmeren.database;

import melmeren.database.action.AddClientAction;

import java.util.List;

/**
 * Testing Client
 */
public class ClientTest extends DataBaseTestBase {

    public ClientTest(String name){
            super(name);
    }


    /**
     * Test of getList method, of class Client.
     */
    public void testGetList() {
        System.out.println("GetList");
        try{
            List<Client> clients = Client.getList(c);
            assertNotNull("Should return list", clients);
            // Depends on the fixture: exactly one client, whose contact email is the value checked
            // on the next line.
            assertEquals("Test data has one entry", 1, clients.size());
            assertEquals("Test contact email ", "tester@client.example", clients.get(0).getContactEmail());
        }
        catch (Exception e){
            e.printStackTrace();
            fail("Should not fail with exception " + e);
        }
    }

    /**
     * Test of getClientName method, of class Client.
     */
    public void testGetClientName() {
        System.out.println("GetProjectName");
        Client newClient = new Client("New Client", "New Contact", "New Phone", "New Email");
        try{
          newClient.persist(c);
          int clientId = newClient.getClientId();
          assertTrue("Id for project should have been set", clientId != -1);
          // The name read back by the new id must equal the name given to the constructor, which
          // shows that persist stored the row and set its generated id.
          String clientName = Client.getClientName(c, clientId);
          assertEquals(newClient.getClientName(), clientName);
        }
        catch (Exception e){
             e.printStackTrace();
             fail("Should not throw exception " + e);
        }
    }

    /**
     * Test of persistObjects method, of class AddClientAction.
     */
    public void testPanelPersist(){
        System.out.println("PanelPersist");
        try{
            AddClientAction aca = new AddClientAction(null);

            /**
             * Get the list of clients first, to get the
             * default client
             */
            List<Client> beforeClients = Client.getList(c);
            // The first listed client is taken as the fixture's default client.
            int clientId = beforeClients.get(0).getClientId();

            // Queries the projects of that client before the action runs; the returned list is not
            // kept.
            Project.getList(c, clientId);

            // The asserts below expect a client named clientName to appear second in the list and
            // exactly one project named projectName to exist for it.
            aca.persistObjects("clientName", "clientContactName",
                    "clientContactPhone", "clientContactEmail");

            List<Client> afterClients = Client.getList(c);
            assertEquals("Should have added one client", afterClients.size(), beforeClients.size() + 1);
            assertEquals("clientName", afterClients.get(1).getClientName());
            
            clientId = afterClients.get(1).getClientId();
            List<Project> afterProjects = Project.getList(c, clientId);
            assertEquals("Should have added one project", afterProjects.size(), 1);
            assertEquals("projectName", afterProjects.get(afterProjects.size() - 1).getProjectName());
        }
        catch (Exception ex){
            fail("Should not fail with exception " + ex);
        }
     }
    /**
     * Test of persist method, of class Client.
     */
    public void testPersist(){
        System.out.println("Persist");
        Client newClient = new Client("New Client", "New Contact", "New Phone", "New Email");
        try{
          // Records the id before the insert so the check can show that persist replaced it with
          // the generated key.
          int unsetId = newClient.getClientId();
          newClient.persist(c);
          assertTrue("Id for client should have been set", newClient.getClientId() != unsetId);
        }
        catch (Exception e){
           e.printStackTrace();
           fail("Should not throw exception " + e);
        }
    }

    /**
     * Test of read method, of class Client.
     */
    public void testRead(){
        System.out.println("Read");
        int clientId = -1;

        try{
            Client newClient = new Client("New Client", "New Contact", "New Phone", "New Email");
            newClient.persist(c);
            clientId = newClient.getClientId();
            // Reads the row back by the generated id to show that a round trip through the
            // database keeps the name.
            Client aClient = Client.read(c, clientId);
            assertNotNull(aClient);
            assertEquals(newClient.getClientName(), aClient.getClientName());
        }
        catch(Exception ex){
            ex.printStackTrace();
            fail("Should not throw exception " + ex);
        }
    }

}
