/*
 * Dialog that lists the sheets of an Aspose Cells workbook in a combo box under an "Open" button,
 * for the caller to read the chosen sheet through getSheetCombo. On Open, handlePropertyChange
 * checks the map name text against the inherited mapNames: a unique name closes the dialog, while
 * a duplicate asks whether to replace the existing map and, if confirmed, sets overWriteMap for
 * the caller. Any other button closes the dialog as cancelled.
 */
package melmeren.database.action.panel;

import com.aspose.cells.Workbook;

import melmeren.main.MelmeRenMain;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeEvent;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class XlsWorkbookSheetSelectorPanel extends ActionPanel {

	private JTextField mapNameField = new JTextField();
	public JComboBox sheetCombo;
	private boolean overWriteMap = false;
	
	public XlsWorkbookSheetSelectorPanel(MelmeRenMain frame, String title, 
										 boolean val, Workbook wb) 
										 throws Exception {
		super(frame,title,val);
		// Set before createGui so the first option button reads "Open", which handlePropertyChange
		// later compares against.
		btnString1 = "Open";
		
		// Sheet names are listed in the workbook's own order, so a combo index matches the
		// worksheet index.
		String[] sheetNames = new String[wb.getWorksheets().getCount()];
		for (int i = 0; i < sheetNames.length; i++) {
			sheetNames[i] = wb.getWorksheets().get(i).getName();
		}
		sheetCombo = new JComboBox(sheetNames);
		sheetCombo.addActionListener(this);
		int maxWidth = 500;
		int fieldDepth = 5;
		
		JPanel aPanel = new JPanel();
		aPanel.setLayout(new FlowLayout());
		aPanel.setPreferredSize(new Dimension(maxWidth-200,fieldDepth));
	
		Object[] array = { new JLabel("Select Workbook Sheet"),sheetCombo};
		
		Object[] options = { btnString1, btnString2 };
		int depth = 300;
		this.setPreferredSize(new Dimension(maxWidth,depth));
		this.createGui(array, options);
	}

	@Override
	public String getMapName() {
		return mapNameField.getText();
	}

	public JComboBox getSheetCombo() {
		return sheetCombo;
	}
	
	public boolean isOverWriteMap() {
		return overWriteMap;
	}

	
	@Override
	protected void handleActionPerformed(ActionEvent e) {

	}

	@Override
	protected void handleCancelPropertyChange(PropertyChangeEvent e) {

	}

	@Override
	protected void handleComponentShown(ComponentEvent ce) {


	}

	@Override
	protected void handlePropertyChange(PropertyChangeEvent e) {
		// The new property value is the label of the pressed button; only "Open" goes through the
		// name check.
		if (e.getNewValue().equals(btnString1)) {
			if (mapNames.contains(this.getMapName())) {
				int val = JOptionPane.showConfirmDialog(null,
						"The mapName " + getMapName() + " isn't unique!\n" +
						"Remove the map and replace?");
				// No, Cancel or closing keeps the dialog open and marks the field with the ERROR
				// colour.
				if (val == JOptionPane.YES_OPTION) {
					System.out.println("We are going to override the map");
					// Tells the caller to remove the existing map of this name before creating the
					// new one.
					overWriteMap = true;
					exit = true;
					cancelled = false;
				}
				else {
					exit = false;
					cancelled = false;
					mapNameField.setBackground(ValidationRule.colors[ValidationRule.ERROR]);
					mapNameField.setToolTipText("Map name must be unique");
				}
			}
			else {
				exit =true;
				cancelled = false;
			}
		}
		else {
			// Any value other than the Open label, such as the cancel button, closes the dialog as
			// cancelled.
			exit = true;
			cancelled = true;
		}
		
	}

	@Override
	protected boolean handleWasCancelled(boolean cancelled) {
		return cancelled;
	}

}
