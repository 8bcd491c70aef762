/*
 * Exercises export and import of change requests through the Admin menu, and through the main
 * methods of ExportCRAction and ExcelCRReader. start() saves the auto settings so restoreSettings
 * can write them back, opens the program, makes a temporary folder for the exported and imported
 * files, and adds a map. Requests are put into the database with store, exports are saved under
 * their proposed names through save, and imports use CSV text or a one-sheet .xls built by
 * writeWorkbook from HEADINGS. Results are checked in change_requests, in versionControl comments,
 * in dialog texts and in the program's properties.
 */
package melmeren.database.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.JFileChooser;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import melmeren.ArchiveGui;
import melmeren.database.ChangeRequest;
import melmeren.database.action.reader.ExcelCRReader;
import melmeren.main.MelmeRen;

/**
 * Admin ▸ Manage ▸ Terminology Requests ▸ Export... and Import... (.csv and .xls), with
 * ExportCRAction.main and ExcelCRReader.main.
 */
public class TerminologyRequestsTest {

	/** The CR spreadsheet headings the readers expect (CRReader). */
	private static final String[] HEADINGS = {"ID", "Review Status", "Term Location", "Created", "Modified",
		"Modified By", "Application", "Build Version", "Clinical use of term", "Comments", "Content Type",
		"Date of implementation", "Definition", "Disapproved rationale", "Log", "Priority",
		"Reason for request", "Reference URL(s)", "Term", "VISN Lead or Representative", "Item Type", "Path"};
	/**
	 * The raw bytes read before the tests, written back in restoreSettings.
	 */
	private static byte[] savedAuto;
	private static MelmeRen frame;
	private static File dir;

	@BeforeClass
	public static void start() throws Exception {
		savedAuto = MapAdminTest.readAuto();
		frame = ArchiveGui.program();
		dir = Files.createTempDirectory("crs").toFile();
		MapAdminTest.addMap("CR Map", 1);
	}

	@AfterClass
	public static void restoreSettings() throws Exception {
		MapAdminTest.restoreAuto(savedAuto);
	}

	@Test
	public void exportWritesTheUnexportedRequestsAndMarksThem() throws Exception {
		// One request with no export date and one already exported; only the first should reach
		// the file.
		store(100070, "Heart rate", null);
		store(100071, "Old term", "2020-01-01 00:00:00");
		ArchiveGui.menu(frame, "Admin", "Manage", "Terminology Requests", "Export...");
		File file = save();
		ArchiveGui.click(ArchiveGui.waitForWindow(" records written to " + file.getName()), "OK");
		ArchiveGui.waitUntilGone("records written to");
		List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
		// The exported header has 21 comma-separated fields.
		assertEquals(21, lines.get(0).split(",").length);
		assertTrue(lines.get(0), lines.get(0).startsWith("Id,ReviewStatus,Version,Term,TermLocation,"));
		assertTrue(lines.get(0), lines.get(0).contains(",ReferenceUrl,"));
		assertTrue(lines.toString(), lines.toString().contains("100070,Waiting Review,,Heart rate,"));
		assertTrue(lines.toString(), !lines.toString().contains("100071,"));
		// Cutting off the 9-character prefix "ExportCR_" and the 4-character ".csv" leaves the
		// export time, which must match request 100070's export_date in the same format.
		String stamp = file.getName().substring("ExportCR_".length(), file.getName().length() - 4);
		assertEquals(stamp, ArchiveGui.value("SELECT DATE_FORMAT(export_date, '%Y-%m-%d %H:%i:%s')"
				+ " FROM change_requests WHERE id = 100070"));
		// A second export finds nothing to write, because the first export gave every written
		// request an export_date.
		ArchiveGui.menu(frame, "Admin", "Manage", "Terminology Requests", "Export...");
		ArchiveGui.click(ArchiveGui.waitForWindow("There are no unexported Change Requests!"), "OK");
		ArchiveGui.waitUntilGone("There are no unexported Change Requests!");
	}

	@Test
	public void exportMainStoresItsSampleRequestAndExportsIt() throws Exception {
		// A one-slot array lets the thread started by startMain hand back the text it records on
		// exit.
		String[] exit = new String[1];
		Thread main = ImportMapTest.startMain(ExportCRAction.class, exit);
		File file = save();
		ArchiveGui.click(ArchiveGui.waitForWindow("Export operation successful."), "OK");
		// Waits up to 30 seconds for main to finish before reading what it wrote.
		main.join(30000);
		String written = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		assertTrue(written, written.contains(",review status,v1.1,term,term location,definition,"));
		assertTrue(exit[0], exit[0].endsWith("exit 0"));
		assertEquals("review status", ArchiveGui.value("SELECT status FROM change_requests WHERE term = 'term'"));
		assertNotNull(ArchiveGui.value("SELECT export_date FROM change_requests WHERE term = 'term'"));
	}

	@Test
	public void importReadsNewRequestsFromCsvAndRejectsABadId() throws Exception {
		store(100089, "Not in the file", null);
		store(100090, "Existing", null);
		File csv = new File(dir, "requests.csv");
		// The three rows cover three outcomes: 100090 is already stored, so it is skipped and
		// keeps its old term; 100091 is new, with a quoted definition that contains a comma; A100
		// has a non-numeric id and is rejected.
		Files.write(csv.toPath(), (ChangeRequest.csvHeader()
				+ "100090,Waiting Review,,Changed,,,,,,,,Low,06/22/12,,,,admin,06/22/12,,,,\n"
				+ "100091,Waiting Review,1.2,Glucose,Lab,\"Blood sugar, fasting\",,,,,,Low,06/22/12,,,,admin,06/22/12,,,,\n"
				+ "A100,Waiting Review,,Bad,,,,,,,,Low,06/22/12,,,,admin,06/22/12,,,,\n").getBytes(StandardCharsets.UTF_8));
		importFile(csv);
		ArchiveGui.click(ArchiveGui.waitForWindow("1 records were rejected."), "OK");
		ArchiveGui.waitUntilGone("records were rejected");
		assertEquals("Blood sugar, fasting", ArchiveGui.value("SELECT definition FROM change_requests WHERE id = 100091"));
		assertNotNull(ArchiveGui.value("SELECT import_date FROM change_requests WHERE id = 100091"));
		assertEquals("Existing", ArchiveGui.value("SELECT term FROM change_requests WHERE id = 100090"));
		// The import's versionControl comment records one request inserted, one rejected and one
		// already present, and names the file's absolute path.
		assertEquals("Inserted 1 crs from " + csv.getAbsolutePath() + "\n1 were rejected (see Log) and\n"
				+ "1 already existed in the database.", ArchiveGui.value("SELECT comment FROM versionControl"
				+ " WHERE comment LIKE 'Inserted % crs from %requests.csv%' ORDER BY vcId DESC"));
		// The imported file's path is kept in the program's lastCrDataFile property.
		assertEquals(csv.getAbsolutePath(), frame.getProperty("lastCrDataFile"));
	}

	@Test
	public void importReadsRequestsFromXls() throws Exception {
		File xls = new File(dir, "requests.xls");
		// The values follow the order of HEADINGS, so Term is Respiration and Path is
		// Vitals/Respiration.
		writeWorkbook(xls, HEADINGS.length, new String[] {"100095", "Waiting Review", "Vitals", "2012-06-22 17:53:22",
			"", "", "CPRS", "1.0", "Triage", "", "", "2012-07-01 00:00:00", "Breaths per minute", "", "", "High",
			"New term", "", "Respiration", "Lee", "", "Vitals/Respiration"});
		importFile(xls);
		// No dialog is expected here, so the test waits on the database for the import to land.
		ArchiveGui.waitForValue("Respiration", "SELECT term FROM change_requests WHERE id = 100095");
		assertEquals("Vitals/Respiration", ArchiveGui.value("SELECT path FROM change_requests WHERE id = 100095"));
		assertNotNull(ArchiveGui.value("SELECT import_date FROM change_requests WHERE id = 100095"));
	}

	@Test
	public void importOfAnXlsWithoutAllHeadingsNamesTheMissingOne() throws Exception {
		File xls = new File(dir, "short.xls");
		// Writing every heading but the last leaves out Path, which the import must name as
		// missing; no data row is written.
		writeWorkbook(xls, HEADINGS.length - 1, new String[0]);
		importFile(xls);
		ArchiveGui.click(ArchiveGui.waitForWindow("Missing Change Request headers include Path"), "OK");
		ArchiveGui.waitUntilGone("Missing Change Request headers");
	}

	@Test
	public void excelReaderMainReadsItsFixedFile() throws Exception {
		// main is called with no arguments, so the test creates this relative path under the
		// working directory and removes it again in the finally block.
		File file = new File("Perl_DB/data/changeRequests/imported/pending/Terminology20120814.1.xls");
		file.getParentFile().mkdirs();
		final List<String> logged = new ArrayList<String>();
		Handler handler = new Handler() {
			public void publish(LogRecord r) {
				logged.add(r.getMessage());
			}

			public void flush() {
			}

			public void close() {
			}
		};
		Logger logger = Logger.getLogger(ExcelCRReader.class.getName());
		// Both the logger and the handler must let FINE records through for the "Max Rows" message
		// to be caught.
		logger.setLevel(Level.FINE);
		handler.setLevel(Level.FINE);
		logger.addHandler(handler);
		PrintStream err = System.err;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		try {
			writeWorkbook(file, HEADINGS.length, new String[] {"100099", "Waiting Review", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "Low", "", "", "Height", "", "", ""});
			// Standard error is redirected into a buffer, so the test can assert that main prints
			// nothing there.
			System.setErr(new PrintStream(buf, true));
			ExcelCRReader.main(new String[0]);
		} finally {
			System.setErr(err);
			logger.removeHandler(handler);
			// A null level makes the logger inherit its parent's level again.
			logger.setLevel(null);
			file.delete();
			// File.delete removes only empty directories, so the folders are deleted from the
			// deepest up; any folder that still holds other files stays.
			new File("Perl_DB/data/changeRequests/imported/pending").delete();
			new File("Perl_DB/data/changeRequests/imported").delete();
			new File("Perl_DB/data/changeRequests").delete();
			new File("Perl_DB/data").delete();
			new File("Perl_DB").delete();
		}
		assertEquals("", buf.toString("UTF-8"));
		assertTrue(logged.toString(), logged.toString().contains("Max Rows = 1, Max Cols = 21"));
	}

	/** Answers the export's save dialog with its proposed name in the test folder. */
	private static File save() throws Exception {
		JFileChooser chooser = ArchiveGui.nth(ArchiveGui.waitForWindow("Save"), JFileChooser.class, 0);
		File file = new File(dir, chooser.getSelectedFile().getName());
		// The proposed name must be ExportCR_ followed by a date and time to the second, then
		// .csv.
		assertTrue(file.getName(), file.getName().matches("ExportCR_\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.csv"));
		ImportMapTest.choose("Save", file);
		return file;
	}

	private static void importFile(File file) throws Exception {
		ArchiveGui.menu(frame, "Admin", "Manage", "Terminology Requests", "Import...");
		ImportMapTest.choose("Open", file);
	}

	/** One sheet: the first columns of the headings, then one row of values. */
	private static void writeWorkbook(File file, int columns, String[] values) throws Exception {
		Workbook wb = new HSSFWorkbook();
		Sheet sheet = wb.createSheet("Requests");
		for (int i = 0; i < columns; i++) {
			sheet.createRow(0);
		}
		// Row 0 gets one heading cell per column, taken in order from the start of HEADINGS.
		for (int i = 0; i < columns; i++) {
			sheet.getRow(0).createCell(i).setCellValue(HEADINGS[i]);
		}
		// With an empty values array, only the heading row is written.
		if (values.length > 0) {
			org.apache.poi.ss.usermodel.Row row = sheet.createRow(1);
			for (int i = 0; i < values.length; i++) {
				row.createCell(i).setCellValue(values[i]);
			}
		}
		FileOutputStream out = new FileOutputStream(file);
		try {
			wb.write(out);
		} finally {
			// Both the stream and the workbook are closed even if write throws.
			out.close();
			wb.close();
		}
	}

	private static void store(int id, String term, String exported) throws Exception {
		ChangeRequest cr = new ChangeRequest(id, term, 1);
		// A null exported value leaves the request unexported, which is what the export and import
		// tests rely on.
		if (exported != null) {
			cr.setExportedDate(exported);
		}
		ChangeRequestTest.persist(cr);
	}
}
