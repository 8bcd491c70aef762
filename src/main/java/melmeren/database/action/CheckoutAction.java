/*
 * Checks out a concept map from the database by writing its XML to a temporary file and loading
 * that file into the mind map controller. doActionPerformed shows a CheckOutPanel, copies the
 * user's choices into this action's fields and into DataBaseReader's static flags, then calls the
 * full createMap overload. createMap relies on writeMapFile to fetch and save the XML before
 * reading it back. The unapprovedCount, version and release fields are set by doActionPerformed
 * and then read by createMap, so a direct createMap call uses whatever values an earlier dialog
 * left there.
 */
package melmeren.database.action;

import melmeren.database.ConceptMap;
import melmeren.database.DataBaseReader;
import melmeren.database.Message;
import melmeren.database.User;
import melmeren.database.action.panel.CheckOutPanel;
import melmeren.modes.ControllerAdapter;
import melmeren.modes.MindMap;
import melmeren.modes.mindmapmode.MindMapController;

import java.awt.event.ActionEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

public class CheckoutAction extends AbstractDatabaseAction {

	private static final long serialVersionUID = 1L;

	/**
	 * Filled from the panel in doActionPerformed and passed on to readMapFromTempFile; they stay
	 * null until a checkout dialog has run.
	 */
	private String version, release;

	private int unapprovedCount;

	public CheckoutAction() {
	}

	public CheckoutAction(MindMapController controller) {
		super(controller.getText("checkout"));
		this.controller = controller;
		// The reader is created only when none is present, so an existing one is reused.
		if (dbr == null)
			dbr = new DataBaseReader(controller);
	}

	/**
	 * Delegates with no view name, so it becomes "Standard", and with updateViewerLabel set to
	 * true.
	 */
	public MindMap createMap(String map, int branchId, String selectedDate,
			int vendorId, String vendorName, int viewId, int mapId)
			throws IOException, Exception {
		return createMap(map, branchId, selectedDate, vendorId, vendorName,
				viewId, null, mapId, true);
	}

	public MindMap createMap(String map, int branchId, String selectedDate,
			int vendorId, String vendorName, int viewId, int mapId,
			boolean updateViewerLabel) throws IOException, Exception {
		return createMap(map, branchId, selectedDate, vendorId, vendorName,
				viewId, null, mapId, updateViewerLabel);
	}

	public MindMap createMap(String map, int branchId, String selectedDate,
			int vendorId, String vendorName, int viewId, String viewName,
			int mapId, boolean updateViewerLabel) throws IOException, Exception {
		MindMap mm = null;

		// A missing date returns null before anything happens, so no output, timing or map
		// metadata changes.
		if (selectedDate == null || selectedDate.length() == 0)
			return null;

		controller.getFrame()
				.out("Checked out " + map);

		long startTime = Message.startTiming();

		LOGGER.fine("{createMap} - mapId is: " + mapId
				+ " vendorId is: " + vendorId);

		if (viewName == null) {
			viewName = "Standard";
		}
		System.out.println("Checking out map = " + map + " for branchId = "
				+ branchId + " for view " + viewName + " and date: '"
				+ selectedDate + "'" + " with vendor of " + vendorName
				+ " using controller: "
				+ System.identityHashCode(controller));

		ControllerAdapter newControllerAdapter = controller;

		File temp = getTemporaryFile(map);

		// With a null or empty map name no file is written and mm stays null, but the metadata
		// below is still set on the controller's map.
		if (map != null && map.length() > 0) {

			// The XML string is kept so that, if parsing the temporary file fails, the catch block
			// can print exactly what was written before rethrowing.
			String xmlStr = writeMapFile(map, branchId, selectedDate, vendorId, viewId, temp);
			try {
				mm = readMapFromTempFile(map, branchId, selectedDate, controller, vendorId,
						vendorName, viewName, mapId, updateViewerLabel, temp,
						newControllerAdapter, unapprovedCount, version, release);
			} catch (Exception ex) {
				System.out.println("--------------xmlStr producing exception -------");
				System.out.println(xmlStr);
				System.out.println("------------- End of xml string ---------");
				throw ex;
			}

		}

		// Only the label of the posted message depends on whether the entered role can act as a
		// committer; the load itself is the same.
		if (User.canActAs(DataBaseReader.enteredUserRole, "committer")) {
			// user can check out for edit
			Message.post("INFO", "CHECKOUT of " + map);
		} else {
			// user check out for read only
			Message.post("INFO", "READ of " + map);
		}
		System.out.println("CheckoutAction.controller: "
				+ System.identityHashCode(controller));
		// Metadata is written onto the controller's current map after the load, so it reaches the
		// map that was just read in.
		controller.getMap().setMapName(map);
		controller.getMap().setBranchId(branchId);
		controller.getMap().setUnapprovedCount(unapprovedCount);
		controller.getMap().setVendorId(vendorId);
		controller.getMap().setVendorName(vendorName);
		controller.getMap().setViewName(viewName);

		Message.postTiming(startTime, "CHECKOUT," + map);

		return mm;
	}

	@Override
	public void doActionPerformed(ActionEvent e) {
		new MindMapController(
				controller.getModeController().getMode());
		try {
			ConceptMap[] maps = getMaps();
			if (maps == null) {
				return;
			}
			CheckOutPanel cop = new CheckOutPanel(controller
					.getFrame(), maps, dbr);

			cop.setVisible(true);
			String map = cop.getMap();
			int mapId = cop.getMapId();
			int branchId = cop.getBranchId();
			DataBaseReader.branchId = branchId;
			version = cop.getVersion();
			release = cop.getRelease();
			String selectedDate = cop.getSelectedDate();

			// no date selected means the dialog was cancelled
			if (selectedDate == null) {
				Logger.getLogger(this.getClass().getName()).info(
						"Cancelled checkout of " + map);
				return;
			}
			unapprovedCount = cop.getUnapprovedCount();
			int vendorId = cop.getVendorId();
			int viewId = cop.getViewId();

			DataBaseReader.newView = false;
			// A view id of -1 means no view was chosen, which turns off editingView.
			if (viewId != -1) {
				DataBaseReader.editingView = true;
			} else {
				DataBaseReader.editingView = false;
			}

			String viewName = cop.getViewName();
			controller.getFrame().setWaitingCursor(true);

			createMap(map, branchId, selectedDate, vendorId,
					cop.getVendorName(), viewId, viewName, mapId, true);

			DataBaseReader.viewEdited = false;
		} catch (Exception ex) {
			// The waiting cursor turned on before createMap is switched back off here, and the
			// error text is shown in a dialog.
			controller.getFrame().setWaitingCursor(false);
			ex.printStackTrace();
			showException(ex.toString());
		}
	}

	public MindMap getCheckedOutMap() {
		return null;
	}

	public String writeMapFile(String map, int branchId, String selectedDate,
			int vendorId, int viewId, File temp) throws Exception {
		// The XML is written through a UTF-8 encoder, and the finally block closes the stream even
		// if getXML throws, which leaves the temporary file empty.
		Writer out = new BufferedWriter(new OutputStreamWriter(
				new FileOutputStream(temp), Charset.forName("UTF-8")
						.newEncoder()));
		String xmlStr;
		try {
			xmlStr = dbr.getXML(map, branchId, selectedDate, vendorId, viewId);
			out.write(xmlStr);
		} finally {
			out.close();
		}
		return xmlStr;
	}
	
	@Override
	protected void showException(String message) {
		JOptionPane.showMessageDialog(null, message,"ERROR",JOptionPane.ERROR_MESSAGE);
	}
}
