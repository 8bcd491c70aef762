/*
 * Tests that change requests are imported from spreadsheet files and saved to the database. The
 * import tests send each file through processAFile. It passes ImportCRAction a fresh empty list of
 * existing requests and a rejected list from the caller. Each test then checks either the returned
 * ChangeRequest list or the exact exception message. The persistence tests build a ChangeRequest
 * with number -307, persist it, compare the change_requests row count before and after, and read
 * it back by that number and the project id.
 */
package melmeren.database;

import melmeren.database.action.ImportCRAction;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TestChangeRequest extends DataBaseTestBase {

	public TestChangeRequest(String name) {
		super(name);
	}
	
	/**
	 * The expected message must match in full, including its trailing space, because assertEquals
	 * compares whole strings. The fail call inside the try throws an Error rather than an
	 * Exception, so the catch block does not swallow it.
	 */
	public void testAddCrsFromAnExcelFileWithErroneousDate() {
		System.out.println("testAddCrsFromAnExcelFileWithErroneousDate");
		String fileName = "Perl_DB/data/changeRequests/imported/tests/Terminology20120814.4.xls";
		try {
			List<String> rejected = new ArrayList<String>();
			processAFile(fileName, rejected);
			fail("This test should throw an Exception.\n");
		} catch (Exception ex) {
			assertEquals("Erroneous date should be reported.", "Exception parsing modified date 'modified date 5/4/2011  1:47:40 PM' ", ex.getMessage());
		}
		
	}
	
	public void testAddCrsFromAnExcelFileWithMissingColumn() {
		System.out.println("AddCrsFromAnExcelFileWithMissingColumn");
		String fileName = "Perl_DB/data/changeRequests/imported/tests/Terminology20120814.2.xls";
		try {
			List<String> rejected = new ArrayList<String>();
			processAFile(fileName, rejected);
			fail("This test should throw an Exception.");
		} catch (Exception ex) {
			// The expected text shows each missing header name followed by a comma and space. Here
			// Application is the only header named.
			assertEquals("Column Application should be missing", ex.getMessage(), "Missing Change Request headers include Application, ");
		}
	}

	/**
	 * The test expects the import to place values by header, not by column position. If it did, a
	 * file with two columns swapped still yields the right application and created values.
	 */
	public void testAddCrsFromAnExcelFileWithSwappedColumns() {
		System.out.println("AddCrsFromAnExcelFileWithSwappedColumns");
		String fileName = "Perl_DB/data/changeRequests/imported/tests/Terminology20120814.3.xls";
		try {
			List<String> rejected = new ArrayList<String>();
			List<ChangeRequest> list = processAFile(fileName, rejected);
			assertEquals("Application should be correct", "Clinical Information System ICU", list.get(0).getApplication());
			// Date.toString formats in the JVM default time zone, so this exact text, with EST,
			// only matches when that zone prints as EST.
			assertEquals("Created should be correct", "Thu Dec 16 14:15:00 EST 2010", list.get(0).getCreated().toString());
		} catch (Exception ex) {
			// Any exception is printed between angle brackets and then reported as a failure by
			// comparing its message with a fixed text.
			System.out.println("<" + ex.getMessage() + ">");
			assertEquals("Two columns were swapped", ex.getMessage(), "No Exception should have been thrown.");
		}
	}

	public void testAddCrsFromAStandardExcelFile() {
		System.out.println("AddCrsFromAStandardExcelFile");
		// Unlike the other import tests, this file is read from the pending folder rather than the
		// tests folder.
		String fileName = "Perl_DB/data/changeRequests/imported/pending/Terminology20120814.1.xls";
		try {
			List<String> rejected = new ArrayList<String>();
			List<ChangeRequest> list = processAFile(fileName, rejected);
			assertEquals("Term should have correct value", "Foley Catheter Size:  16 French", list.get(0).getTerm());
			assertEquals("Application should be correct", "Clinical Information System ICU", list.get(0).getApplication());
			assertEquals("Clinical use should be correct", "Physical Object", list.get(0).getClinicalUse().toString());
			String str = list.get(0).getComments().toString();
			// Only a phrase of the comments is checked, so contains is used instead of an exact
			// match.
			assertTrue("Comments should be correct", str.contains("These all go under"));
			assertEquals("Log should be correct", "", list.get(0).getLog().toString());
			assertEquals("Priority should be correct", "High - Short Turnaround", list.get(0).getPriority().toString());
			// The whole file must yield 1155 requests with none rejected, given an empty list of
			// existing requests.
			assertEquals("check list size", 1155, list.size());
			assertEquals("check rejected size", 0, rejected.size());
		} catch (Exception e) {
			fail("This test should not throw an Exception\n");
		}
	}
	
	public void testAddNewCR() {
		System.out.println("addNewCR");
		try {
			// The row count is taken before persist so the assertion below can check that exactly
			// one row was added.
			int beforeAdding = getRowCount(c, "change_requests");
			
			int NEW_CR = -307;
			ChangeRequest cr = new ChangeRequest(-1, NEW_CR, "review status", "term location", "", 
				"", "modifiedBy", "application", "buildVersion", "clinical use", "comments", "contentType", 
				"2012-06-22 17:53:22", //created timestamp, 
				"definition", "dissapproved rationale", "log message", 
				"priority", "reason", "referenceURL", "term", "lead person", "item type",
				"path", "", "", DataBaseReader.getProjectId());
			cr.persist(c);
			int afterAdding = getRowCount(c, "change_requests");
			
			assertEquals("Should have one more row", beforeAdding +1, afterAdding);
			
			// The same project id is given to the constructor and to read, so the lookup finds the
			// row just written.
			cr = ChangeRequest.read(c, NEW_CR, DataBaseReader.getProjectId());
			assertNotNull("Should find new cr", cr);
			// getVersion returns the buildVersion argument, which confirms the stored fields came
			// back in their constructor positions.
			assertEquals("Should have correct value", "buildVersion", cr.getVersion());
		} catch (Exception ex) {
			ex.printStackTrace();
			fail("Should not fail with exception " + ex);
		}
	}
	
	public void testAddTooLongFieldsToNewCR() {
		System.out.println("addToLongFieldsNewCR");
		try {
		
			int NEW_CR = -307;
			String definition = "Bat Cave Brewery\n"
				+"1 Brewery Path Bat Cave, NM 56789\n"
				+"May 1, 1999\n"
				+"Honorable R.J. Thompson\n"
				+"P.O. Box 5764\n"
				+"Bedrock, NM 56745-5764\n"
				+"Most Esteemed Legislator:\n"
				+"I want to inform you that the county cops have busted up six kegs of Bat Cave Bock Beer, our\n"
				+"finest brew, \"Tasted by 'Few' and Loved by All.\"   They said they did this because I had temporarily\n"
				+"warehoused these kegs at the Bat Cave Elementary School where lax security on the part of\n"
				+"school officials resulted in a group of sixth graders enjoying the mellow flavor and robust effects\n"
				+"I want to inform you that the county cops have busted up six kegs of Bat Cave Bock Beer, our\n"
				+"finest brew, \"Tasted by 'Few' and Loved by All.\"   They said they did this because I had temporarily\n"
				+"warehoused these kegs at the Bat Cave Elementary School where lax security on the part of\n"
				+"school officials resulted in a group of sixth graders enjoying the mellow flavor and robust effects\n"
				+"I want to inform you that the county cops have busted up six kegs of Bat Cave Bock Beer, our\n"
				+"finest brew, \"Tasted by 'Few' and Loved by All.\"   They said they did this because I had temporarily\n"
				+"warehoused these kegs at the Bat Cave Elementary School where lax security on the part of\n"
				+"school officials resulted in a group of sixth graders enjoying the mellow flavor and robust effects\n"
				+"of our product slightly before they reached the legal age of consumption.\n"
				;
			
			// This guard makes sure the definition really exceeds 256 characters, so the width
			// check below tests an over-long value.
			assertTrue("Should be larger than 256", definition.length() > 256);
		
			int beforeAdding = getRowCount(c, "change_requests");
			
			ChangeRequest cr = new ChangeRequest(-1, NEW_CR, "review status", "term location", "", 
				"", "modifiedBy", "application", "buildVersion", "clinical use", "comments", "contentType", 
				"2012-06-22 17:53:22", //created timestamp, 
				definition, "dissapproved rationale", "log message", 
				"priority", "reason", "referenceURL", "term", "lead person", "item type",
				"path", "", "", DataBaseReader.getProjectId());
			// The test expects persist to accept an over-long definition without throwing and
			// still add one row.
			cr.persist(c);
			int afterAdding = getRowCount(c, "change_requests");
			
			assertEquals("Should have one more row", beforeAdding +1, afterAdding);
			
			cr = ChangeRequest.read(c, NEW_CR, DataBaseReader.getProjectId());
			assertNotNull("Should find new cr", cr);
			assertEquals("Should have correct value", "buildVersion", cr.getVersion());
			// The stored definition must fit in the width that getColumnWidth reports for that
			// column. The test therefore expects the value to be cut down rather than rejected.
			assertTrue("Should have max width given in table", cr.getDefinition().length() <= cr.getColumnWidth("definition"));
		} catch (Exception ex) {
			ex.printStackTrace();
			fail("Should not fail with exception " + ex);
		}
	}
	
	/**
	 * Shared by the import tests. Because existingCrs starts empty, no request in the file is
	 * matched against earlier imports, and anything the action rejects goes into the caller's
	 * rejected list.
	 */
	private List<ChangeRequest> processAFile(String fileName, List<String> rejected) throws Exception {
		File aFile = new File(fileName);

		List<String> existingCrs = new ArrayList<String>();
		ImportCRAction action = new ImportCRAction();
		return action.processFile(aFile, existingCrs,
				rejected);
	}
}
