/*
 * Imports maps through Admin ▸ Manage ▸ Maps ▸ Import File... from files it writes to a temporary
 * folder: a CSV text, and Excel workbooks built with Apache POI. It checks the tree of the map
 * that opens, which must not yet have a map id. choose answers each file dialog, Excel imports
 * then pass through openSheet, and succeeded dismisses the success message. Two tests run a
 * class's main on its own thread and answer its file chooser instead. Setup adds a map and vendor
 * 5 to the database; the user properties are saved first and put back after all tests.
 */
package melmeren.database.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import melmeren.ArchiveGui;
import melmeren.database.DataBaseReader;
import melmeren.database.action.reader.CsvMapReader;
import melmeren.main.MelmeRen;
import melmeren.modes.MindMap;
import melmeren.modes.MindMapNode;

/**
 * Admin ▸ Manage ▸ Maps ▸ Import File...: a .csv through CsvMapReader, an .xls through
 * ExcelMapReader, and the sheet-specific readers picked by name (PreopMapReader for "160000",
 * AnesthesiaMapReader, MDDMapReader); ImportMapAction.main and CsvMapReader.main.
 */
public class ImportMapTest {

	/** Two levels with a vendor display column ("Cerner", a vendor of the archive). */
	private static final String CSV = "Type,Assess1,ID1,Assess2,ID2,Generic ID Prefix,Cerner Display\n"
			+ "Vital Signs,Blood Pressure,1,Systolic,1,VS.BP.0101,Systolic BP\n"
			+ "Vital Signs,Blood Pressure,1,Diastolic,2,VS.BP.0102,\n"
			+ "Vital Signs,Pulse,2,Rate,1,VS.BP.0201,Heart Rate\n";
	/**
	 * Bytes of the user properties file before the class ran, or null if there was none.
	 */
	private static byte[] savedAuto;
	private static MelmeRen frame;
	/**
	 * Temporary folder for the files each test writes.
	 */
	private static File dir;

	@BeforeClass
	public static void start() throws Exception {
		savedAuto = MapAdminTest.readAuto();
		frame = ArchiveGui.program();
		dir = Files.createTempDirectory("maps").toFile();
		// A map in project 1 is added because, per MapAdminTest, these admin actions first check
		// that the project has maps.
		MapAdminTest.addMap("Anchor", 1);
		Connection db = DriverManager.getConnection(DataBaseReader.url, DataBaseReader.dataBaseUserId,
				DataBaseReader.passwd);
		try {
			// Vendor 5 makes the CSV's vendor display heading name a vendor the archive knows.
			db.createStatement().executeUpdate("INSERT INTO vendors (vendorId, vendorName, vendorAbbrev, clientId,"
					+ " projectId) VALUES (5, 'Cerner', 'CER', 1, 1)");
		} finally {
			db.close();
		}
	}

	@AfterClass
	public static void restoreSettings() throws Exception {
		MapAdminTest.restoreAuto(savedAuto);
	}

	@Test
	public void csvImportOpensTheMapReadyToCommit() throws Exception {
		File csv = new File(dir, "vitals.csv");
		Files.write(csv.toPath(), CSV.getBytes(StandardCharsets.UTF_8));
		importFile(csv);
		succeeded();
		MindMapNode root = currentMap("vitals").getRootNode();
		assertEquals("Vital Signs", root.getText());
		// The two Assess levels group the three rows into Blood Pressure (Systolic, Diastolic) and
		// Pulse (Rate).
		assertEquals("[Blood Pressure, Pulse]", children(root));
		assertEquals("[Systolic, Diastolic]", children(root.getChildAt(0)));
		// The import also records the chosen file's path under lastXlsDataFile.
		assertEquals(csv.getAbsolutePath(), frame.getProperty("lastXlsDataFile"));
	}

	@Test
	public void csvWithLinesOfDifferentLengthIsRefused() throws Exception {
		File csv = new File(dir, "short.csv");
		// A two-column line added to the seven-column CSV brings the differing-columns error, and
		// then a second dialog reports the failed import.
		Files.write(csv.toPath(), (CSV + "Vital Signs,Pulse\n").getBytes(StandardCharsets.UTF_8));
		importFile(csv);
		ArchiveGui.click(ArchiveGui.waitForWindow("CSV File has lines with differing number of columns."), "OK");
		ArchiveGui.click(ArchiveGui.waitForWindow("failed due to errors or was cancelled"), "OK");
		ArchiveGui.waitUntilGone("failed due to errors");
	}

	@Test
	public void xlsImportReadsTheChosenSheet() throws Exception {
		File xls = new File(dir, "labs.xls");
		// The third row has an empty Assess1 and ID1 1, and the expected tree puts Potassium under
		// Chemistry, the level with the same id.
		write(new HSSFWorkbook(), xls, new String[][] {
			{"Type", "Assess1", "ID1", "Assess2", "ID2", "Generic ID Prefix"},
			{"Labs", "Chemistry", "1", "Sodium", "1", "LB.CH.0101"},
			{"Labs", "", "1", "Potassium", "2", "LB.CH.0102"},
			{"Labs", "Hematology", "2", "Platelets", "1", "LB.CH.0201"}});
		importFile(xls);
		openSheet();
		succeeded();
		MindMapNode root = currentMap("Labs").getRootNode();
		assertEquals("Labs", root.getText());
		assertEquals("[Chemistry, Hematology]", children(root));
		assertEquals("[Sodium, Potassium]", children(root.getChildAt(0)));
	}

	@Test
	public void preopSheetIsReadFromItsFixedColumns() throws Exception {
		// 32 columns reach AF, index 31; every header cell starts as ICU and every data cell as
		// NULL before the real cells are set.
		String[][] rows = new String[4][32];
		for (int col = 0; col < 32; col++) {
			rows[0][col] = "ICU";
			for (int r = 1; r < 4; r++) {
				rows[r][col] = "NULL";
			}
		}
		rows[0][0] = "Generic ID Prefix";
		rows[0][1] = "Type";
		// Seven Assess headings at fixed column letters; only H and N get values, giving two
		// levels below the root.
		String[] levels = {"H", "N", "P", "U", "Y", "AA", "AF"};
		for (int i = 0; i < levels.length; i++) {
			rows[0][column(levels[i])] = "Assess" + (i + 1);
		}
		String[][] values = {{"Airway", "Mallampati"}, {"Airway", "Dentition"}, {"Cardiac", "Murmur"}};
		for (int r = 1; r < 4; r++) {
			// Generic ids PO.01.01 to PO.01.03; every row has Type Preop, which becomes the root.
			rows[r][0] = "PO.01.0" + r;
			rows[r][1] = "Preop";
			rows[r][column("H")] = values[r - 1][0];
			rows[r][column("N")] = values[r - 1][1];
		}
		// The all-digit 160000 makes write name the sheet Preop and, per the class comment, makes
		// the import pick PreopMapReader.
		File xls = new File(dir, "Preop_160000.xls");
		write(new HSSFWorkbook(), xls, rows);
		importFile(xls);
		openSheet();
		succeeded();
		MindMapNode root = currentMap("Preop").getRootNode();
		assertEquals("Preop", root.getText());
		assertEquals("[Airway, Cardiac]", children(root));
		assertEquals("[Mallampati, Dentition]", children(root.getChildAt(0)));
	}

	@Test
	public void anesthesiaSheetTakesItsLevelsFromTheGenericIds() throws Exception {
		// Labels sit in B or D and generic ids in V; the expected tree nests AN.0101 and AN.0102
		// under Induction (AN.01), whose id they extend.
		String[][] rows = new String[6][22];
		put(rows, 0, "A", "Type");
		put(rows, 1, "A", "Anesthesia");
		put(rows, 2, "B", "Induction", "V", "AN.01");
		put(rows, 3, "D", "Propofol", "V", "AN.0101");
		put(rows, 4, "D", "Etomidate", "V", "AN.0102");
		put(rows, 5, "B", "Maintenance", "V", "AN.02");
		File xls = new File(dir, "Anesthesia_drugs.xls");
		write(new HSSFWorkbook(), xls, rows);
		importFile(xls);
		openSheet();
		succeeded();
		MindMapNode root = currentMap("Drugs").getRootNode();
		assertEquals("Anesthesia", root.getText());
		assertEquals("[Induction, Maintenance]", children(root));
		assertEquals("[Propofol, Etomidate]", children(root.getChildAt(0)));
	}

	@Test
	public void mddWorkbookTakesItsLevelsFromTheGenericIds() throws Exception {
		// Generic ids in AC are wrapped as ID:…:V1, and row 1 carries both the Type root and the
		// first level.
		String[][] rows = new String[5][29];
		put(rows, 0, "A", "Type");
		put(rows, 1, "A", "Medications", "C", "Analgesics", "AC", "ID:MD.01:V1");
		put(rows, 2, "E", "Morphine", "AC", "ID:MD.0101:V1");
		put(rows, 3, "C", "Sedatives", "AC", "ID:MD.02:V1");
		put(rows, 4, "E", "Midazolam", "AC", "ID:MD.0201:V1");
		// XSSFWorkbook writes the .xlsx format; HSSFWorkbook, used by the other tests, writes
		// .xls.
		File xlsx = new File(dir, "MDD_meds.xlsx");
		write(new XSSFWorkbook(), xlsx, rows);
		importFile(xlsx);
		openSheet();
		succeeded();
		MindMapNode root = currentMap("Meds").getRootNode();
		assertEquals("Medications", root.getText());
		assertEquals("[Analgesics, Sedatives]", children(root));
		assertEquals("[Midazolam]", children(root.getChildAt(1)));
	}

	/**
	 * Without an editor (no controller) main reads and checks the file and writes the map's XML;
	 * opening it needs the editor's mode, so the import then ends in an exception dialog.
	 */
	@Test
	public void importMainReadsTheChosenFileAndWritesTheMap() throws Exception {
		File csv = new File(dir, "main.csv");
		Files.write(csv.toPath(), CSV.getBytes(StandardCharsets.UTF_8));
		// The XML checked below is read from this file, so it is deleted first to keep an earlier
		// run's output from passing the test.
		File temp = new File(System.getProperty("java.io.tmpdir"), "main");
		temp.delete();
		String user = DataBaseReader.enteredUserId;
		String role = DataBaseReader.enteredUserRole;
		String exit;
		try {
			exit = runMain(ImportMapAction.class, csv, "Open Import file: .");
		} finally {
			// main logs its user in as a committer; the program's login is restored
			DataBaseReader.enteredUserId = user;
			DataBaseReader.enteredUserRole = role;
		}
		// runMain's answer ends in exit 0 when the trapped System.exit got status 0.
		assertTrue(exit, exit.endsWith("exit 0"));
		String xml = new String(Files.readAllBytes(temp.toPath()), StandardCharsets.UTF_8);
		assertTrue(xml, xml.contains("Blood Pressure") && xml.contains("Diastolic"));
	}

	@Test
	public void csvReaderMainReportsEachFileOfItsFolder() throws Exception {
		// The test creates Perl_DB/data/csv under the working directory and picks it in the
		// chooser. finally removes it innermost first, since File.delete only removes empty
		// folders.
		File folder = new File("Perl_DB/data/csv");
		folder.mkdirs();
		File good = new File(folder, "vitals.csv");
		File bad = new File(folder, "bad.csv");
		String printed;
		try {
			Files.write(good.toPath(), CSV.getBytes(StandardCharsets.UTF_8));
			// Colour is not a known heading, so bad.csv fails with the column-2 message, while
			// vitals.csv's three rows give 3 nodes.
			Files.write(bad.toPath(), "Type,Colour\nVital Signs,Red\n".getBytes(StandardCharsets.UTF_8));
			printed = runMain(CsvMapReader.class, folder.getAbsoluteFile(), "Open");
		} finally {
			good.delete();
			bad.delete();
			folder.delete();
			new File("Perl_DB/data").delete();
			new File("Perl_DB").delete();
		}
		assertTrue(printed, printed.endsWith("exit 0"));
		assertTrue(printed, printed.contains("Processed 2 files.\n\tThere were 1 failures."));
		assertTrue(printed, printed.contains("bad.csv: Exception java.lang.Exception: Unknown heading encountered in column 2."));
		assertTrue(printed, printed.contains("Processing vitals.csv\n\t\tThere are 3 nodes"));
	}

	/**
	 * Runs a main that asks for a file and answers its chooser; answers what ArchiveGui.runMain
	 * answers for it (stdout and "exit N").
	 */
	private static String runMain(Class<?> main, File choice, String chooserTitle) throws Exception {
		String[] result = new String[1];
		Thread thread = startMain(main, result);
		choose(chooserTitle, choice);
		// Only a picked file leads to a success dialog; a picked folder, as for CsvMapReader, does
		// not.
		if (choice.isFile()) {
			ArchiveGui.click(ArchiveGui.waitForWindow("was successful"), "OK");
		}
		// Waits up to 30 seconds; if main has not ended by then, result[0] may still be null.
		thread.join(30000);
		return result[0];
	}

	/** Starts ArchiveGui.runMain of the class on its own thread; result[0] gets its answer or failure. */
	static Thread startMain(final Class<?> main, final String[] result) {
		// The one-element array carries the thread's answer back; on failure the exception's
		// toString is stored instead.
		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					result[0] = ArchiveGui.runMain(null, main);
				} catch (Exception e) {
					result[0] = e.toString();
				}
			}
		});
		thread.start();
		return thread;
	}

	private static void importFile(File file) throws Exception {
		ArchiveGui.menu(frame, "Admin", "Manage", "Maps", "Import File...");
		choose("Open Import file:", file);
	}

	/** Picks the file in the chooser of the dialog that shows the title, and approves it. */
	static void choose(String title, final File file) throws Exception {
		// The file is set and approved on the event thread without waiting, so the caller is free
		// to answer the dialogs that follow.
		final JFileChooser chooser = ArchiveGui.nth(ArchiveGui.waitForWindow(title), JFileChooser.class, 0);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				chooser.setSelectedFile(file);
				chooser.approveSelection();
			}
		});
	}

	/** The Excel readers first warn testers of the licence expiry, then ask for the sheet. */
	private static void openSheet() throws Exception {
		ArchiveGui.click(ArchiveGui.waitForWindow("Aspose license is expiring!"), "OK");
		ArchiveGui.click(ArchiveGui.waitForWindow("Select Workbook Sheet"), "Open");
	}

	private static void succeeded() throws Exception {
		ArchiveGui.click(ArchiveGui.waitForWindow("The import  was successful"), "OK");
		ArchiveGui.waitUntilGone("The import  was successful");
	}

	/** The editor's current map, which must be the imported, not yet archived one. */
	private static MindMap currentMap(String name) throws Exception {
		MindMap map = frame.getController().getMap();
		assertEquals(name, map.getMapName());
		// A map id of zero or below means the map has not been archived yet.
		assertTrue(map.getMapId() <= 0);
		return map;
	}

	/**
	 * Lists the child texts as [a, b], the form of the expected strings.
	 */
	private static String children(Object node) {
		MindMapNode n = (MindMapNode) node;
		StringBuilder sb = new StringBuilder("[");
		for (int i = 0; i < n.getChildCount(); i++) {
			sb.append(i == 0 ? "" : ", ").append(((MindMapNode) n.getChildAt(i)).getText());
		}
		return sb.append("]").toString();
	}

	/**
	 * Column letters to a 0-based index, counted in base 26 with A as 1: AF gives 1*26+6 = 32,
	 * minus 1 = 31; H gives 7.
	 */
	private static int column(String letters) {
		int n = 0;
		for (char ch : letters.toCharArray()) {
			n = n * 26 + (ch - 'A' + 1);
		}
		return n - 1;
	}

	/** Sets cells of one row by column letter: letter, value, letter, value... */
	private static void put(String[][] rows, int row, String... lettersAndValues) {
		// Steps through letter and value pairs; an odd count ends in an
		// ArrayIndexOutOfBoundsException on the missing value.
		for (int i = 0; i < lettersAndValues.length; i += 2) {
			rows[row][column(lettersAndValues[i])] = lettersAndValues[i + 1];
		}
	}

	/** A workbook with one sheet named after the map (the file name's part after "_"). */
	private static void write(Workbook wb, File file, String[][] rows) throws Exception {
		// The extension is dropped and the name taken after the first _, since indexOf gives -1
		// for a name without one. Anesthesia_drugs.xls gives Drugs and labs.xls gives Labs;
		// Preop_160000.xls gives 160000, which as all digits becomes Preop.
		String name = file.getName().replaceAll("\\..*", "");
		name = name.substring(name.indexOf('_') + 1);
		name = name.matches("\\d+") ? "Preop" : Character.toUpperCase(name.charAt(0)) + name.substring(1);
		Sheet sheet = wb.createSheet(name);
		for (int r = 0; r < rows.length; r++) {
			org.apache.poi.ss.usermodel.Row row = sheet.createRow(r);
			for (int c = 0; c < rows[r].length; c++) {
				// null cells are skipped, so unfilled positions of the row arrays leave no cell.
				if (rows[r][c] != null) {
					row.createCell(c).setCellValue(rows[r][c]);
				}
			}
		}
		// The stream and workbook are closed in finally even when writing fails.
		FileOutputStream out = new FileOutputStream(file);
		try {
			wb.write(out);
		} finally {
			out.close();
			wb.close();
		}
	}
}
