/*
 * Checks Branch.getNumber on headings: a trailing run of digits is returned as a number ("Assess9"
 * gives 9, "ID34" gives 34), while a heading that ends in a letter or has no digits gives -1.
 */
package melmeren.database;

public class TestBranch extends DataBaseTestBase {
    public TestBranch(String name) {
        super(name);
    }
    
    public void testGetNumber() {
        System.out.println("getNumber");
      Branch b = new Branch();
      String heading = "Assess9";
      int expectedResult = 9;
      assertEquals(expectedResult, b.getNumber(heading));
      heading = "ID34";
      expectedResult = 34;
      assertEquals(expectedResult, b.getNumber(heading));
      heading = "ID3t";
      expectedResult = -1;
      assertEquals(expectedResult, b.getNumber(heading));
      heading = "ID";
      expectedResult = -1;
      assertEquals(expectedResult, b.getNumber(heading));
      
      
       
    }

}
