/*
 * Checks the CSV export end to end. It builds a Tree for a fixed map, vendor and project at the
 * connection's current time, renders it with eleven column headings and compares the whole text
 * with an expected string. It relies on the base class for the connection c and the MAPNAME and
 * VENDORID constants, and on setUp running first so projectId is set.
 */
package melmeren.database;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;

public class CSVExportTest extends DataBaseTestBase {
    /**
     * Stays -1 until setUp sets it to project 1.
     */
    int projectId = -1;
    
    public CSVExportTest(String name) {
        super(name);
    }
    
    @Before
    @Override
    public void setUp() {
        super.setUp();
        projectId = 1;
    }

    @After
    @Override
    public void tearDown() {
        super.tearDown();
    }
    
    public void testCSVExport() {
      System.out.println("CSVExport");
      
      // The expected text is a header row followed by one row per branch, and each line ends with
      // a trailing comma and a newline. It matches Branch.getValue: commas in labels appear as
      // semicolons, the generic name ends with a space, and Alternate Value and Version are always
      // empty.
      String expectedResult = "Type,Assess1,ID1,Assess2,ID2,Assessment Generic Name,Assessment Generic Value Description,ID3,Alternate Value,Generic ID Prefix,Version,\n"; 
              expectedResult += "TeleICU,TeleMonitoring,1,Some Patient Care is Covered by Remote TeleICU Physicians:,1,TeleICU TeleMonitoring Some Patient Care is Covered by Remote TeleICU Physicians: ,Whole shift; define shift:,1,,IC.TE.010101,\n";
              expectedResult += "TeleICU,,1,,1,TeleICU TeleMonitoring Some Patient Care is Covered by Remote TeleICU Physicians: ,Partial Shift; enter hours of coverage:,2,,IC.TE.010102,\n";
              expectedResult += "TeleICU,,1,No Patient Care coverage by TeleICU Remote Physicians:,2,TeleICU TeleMonitoring No Patient Care coverage by TeleICU Remote Physicians: ,Whole shift; define shift:,1,,IC.TE.010201,\n";
              expectedResult += "TeleICU,,1,,2,TeleICU TeleMonitoring No Patient Care coverage by TeleICU Remote Physicians: ,Partial Shift; enter hours of coverage:,2,,IC.TE.010202,\n";
              expectedResult += "TeleICU,,1,TeleICU Remote Physician Coverage:,3,TeleICU TeleMonitoring TeleICU Remote Physician Coverage: ,Writes all orders (full TeleICU remote physician coverage),1,,IC.TE.010301,\n";
              expectedResult += "TeleICU,,1,,3,TeleICU TeleMonitoring TeleICU Remote Physician Coverage: ,Writes orders; covers only emergency  and  imminent code care situations,2,,IC.TE.010302,\n";
              expectedResult += "TeleICU,,1,,3,TeleICU TeleMonitoring TeleICU Remote Physician Coverage: ,TeleICU remote physician coverage advises and may consult,3,,IC.TE.010303,\n";
              expectedResult += "TeleICU,,1,,3,TeleICU TeleMonitoring TeleICU Remote Physician Coverage: ,TeleICU remote physician coverage monitors patient only,4,,IC.TE.010304,\n";
              expectedResult += "TeleICU,,1,TeleICU Remote Physician Contact Times:,4,TeleICU TeleMonitoring TeleICU Remote Physician Contact Times: ,TeleICU remote physician coverage action interchange initiated; Time:,1,,IC.TE.010401,\n";
              expectedResult += "TeleICU,,1,,4,TeleICU TeleMonitoring TeleICU Remote Physician Contact Times: ,1st contact between ICU provider  and  remote TeleICU physician; Time:,2,,IC.TE.010402,\n";
              expectedResult += "TeleICU,,1,,4,TeleICU TeleMonitoring TeleICU Remote Physician Contact Times: ,Contact completed with remote TeleICU physician provider; Time:,3,,IC.TE.010403,\n";
              expectedResult += "TeleICU,,1,,4,TeleICU TeleMonitoring TeleICU Remote Physician Contact Times: ,Orders received from TeleICU physician provider completed; Time:,4,,IC.TE.010404,\n";
              expectedResult += "TeleICU,,1,Monitoring Alarms Contact with TeleICU Remote Physicians:,5,TeleICU TeleMonitoring Monitoring Alarms Contact with TeleICU Remote Physicians: ,Simple patient monitoring alarms initiate contact; enter time:,1,,IC.TE.010501,\n";
              expectedResult += "TeleICU,,1,,5,TeleICU TeleMonitoring Monitoring Alarms Contact with TeleICU Remote Physicians: ,Complex patient monitoring alarms initiate contact; enter time:,2,,IC.TE.010502,\n";
      // The database's current time serves as the as-of date for building the tree.
      String dateStr = c.getCurrentTime();
      List<String> headings = new ArrayList<String>();
      
      // The heading order here fixes the column order of the output, and each name selects a
      // getValue case; e.g. "ID3" reads the level id of the fourth node.
      headings.add("Type");
      headings.add("Assess1");
      headings.add("ID1");
      headings.add("Assess2");
      headings.add("ID2");
      headings.add("Assessment Generic Name");
      headings.add("Assessment Generic Value Description");
      headings.add("ID3");
      headings.add("Alternate Value");
      headings.add("Generic ID Prefix");
      headings.add("Version");
      
      try {
        ConceptMap.getMapId(c, DataBaseTestBase.MAPNAME, projectId);
        Tree tree = new Tree(MAPNAME, VENDORID, dateStr, projectId);         
        assertNotNull(tree);
        String result = tree.toCsv(headings);
        assertEquals(expectedResult, result);
      } catch(Exception ex) {
        fail("Should not fail getting tree"+ex);
      }
    } 
    
     
}
