/*
 * Shows a dialog for tagging a map as a version or a release, with a major or minor number and a
 * comment. The constructor reads four counters for the named map and project once, over one
 * connection, and then builds the form. Every radio button event calls updateTagField, which
 * rebuilds the tag text from the chosen type and number kind. The public getters let the caller
 * read back the choice, the tag strings and the comment.
 */
package melmeren.database.action.panel;

import melmeren.database.ArchiveConnection;
import melmeren.database.ConceptMap;
import melmeren.database.DataBaseReader;
import melmeren.main.MelmeRenMain;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Panel to tag the committed map as a version or a release, with a new major or minor number
 * and a comment. The numbers come from the map's counters in the maps table: a counter's major
 * value is the current major number and its minor value the next minor number, so a major tag
 * reads "(major+1).0" and a minor tag "major.minor".
 */
@SuppressWarnings("serial")
public class TagPanel extends ActionPanel {

	private final JTextField mapNameField = new JTextField(20);
	private final JTextField tagField = new JTextField(8);
	private JTextArea commentArea;
	private JRadioButton versionButton;
	private JRadioButton releaseButton;
	private JRadioButton majorButton;
	private JRadioButton minorButton;
	/**
	 * Set only in the constructor, so the tag shown stays fixed for the panel's life, even if the
	 * stored counters change meanwhile.
	 */
	private int majorVersion;
	private int minorVersion;
	private int majorRelease;
	private int minorRelease;

	public TagPanel(MelmeRenMain aFrame, String mapName, DataBaseReader dbr, String userId) {
		super(aFrame, "Tag Map");
		this.dbr = dbr;
		this.btnString1 = "Tag";

		ArchiveConnection c = ArchiveConnection.getConnection("TagPanel.constructor");
		int projectId = DataBaseReader.getProjectId();
		// All four reads share connection c, which is closed only after the last one.
		majorVersion = ConceptMap.getNextValueForMap(c, mapName, "nextMajorVersionId", projectId);
		minorVersion = ConceptMap.getNextValueForMap(c, mapName, "nextMinorVersionId", projectId);
		majorRelease = ConceptMap.getNextValueForMap(c, mapName, "nextMajorReleaseId", projectId);
		minorRelease = ConceptMap.getNextValueForMap(c, mapName, "nextMinorReleaseId", projectId);
		c.close("TagPanel.constructor");

		JPanel mapPanel = new JPanel(new FlowLayout());
		mapPanel.add(new JLabel("Map Name: "));
		mapPanel.add(mapNameField);
		mapPanel.add(new JLabel("User: " + userId));
		mapNameField.setText(mapName);
		mapNameField.setEditable(false);

		JPanel tagPanel = new JPanel(new GridLayout(2, 3));
		ButtonGroup typeGroup = new ButtonGroup();
		versionButton = createRadioButtonInGroup("Version", typeGroup);
		releaseButton = createRadioButtonInGroup("Release", typeGroup);
		ButtonGroup numberGroup = new ButtonGroup();
		majorButton = createRadioButtonInGroup("Major", numberGroup);
		minorButton = createRadioButtonInGroup("Minor", numberGroup);
		tagField.setEditable(false);
		tagPanel.add(versionButton);
		tagPanel.add(releaseButton);
		tagPanel.add(new JLabel("Tag: "));
		tagPanel.add(majorButton);
		tagPanel.add(minorButton);
		tagPanel.add(tagField);
		// Must run after the buttons exist, because getNumber reads majorButton and updateTagField
		// reads versionButton.
		updateTagField();

		commentArea = new JTextArea(5, 10);
		commentArea.setLineWrap(true);
		commentArea.setWrapStyleWord(true);
		JScrollPane commentScrollPane = new JScrollPane(commentArea);

		// The plain string "Comment" sits between the tag grid and the scroll pane, labelling the
		// text area below it.
		Object[] array = {mapPanel, tagPanel, "Comment", commentScrollPane};
		Object[] options = {btnString1, btnString2};
		setPreferredSize(new Dimension(500, 300));
		createGui(array, options);
		pack();
	}

	public String getComment() {
		return commentArea.getText();
	}

	public String getReleaseString() {
		return getNumber(majorRelease, minorRelease);
	}

	public String getVersionString() {
		return getNumber(majorVersion, minorVersion);
	}

	/**
	 * True only for a release with Major chosen, so a minor tag or a version tag gives false;
	 * majorVersionNumberUpdated below mirrors this for versions.
	 */
	public boolean majorReleaseNumberUpdated() {
		return selectedRelease() && majorButton.isSelected();
	}

	public boolean majorVersionNumberUpdated() {
		return selectedVersion() && majorButton.isSelected();
	}

	public boolean selectedRelease() {
		return releaseButton.isSelected();
	}

	public boolean selectedVersion() {
		return versionButton.isSelected();
	}

	/**
	 * Any radio button shows the tag that the new choice gives.
	 */
	protected void handleActionPerformed(ActionEvent e) {
		updateTagField();
	}

	protected void handleCancelPropertyChange(PropertyChangeEvent e) {
	}

	protected void handleComponentShown(ComponentEvent ce) {
		// The comment area gets focus on display because loadRules makes it the one required
		// field.
		commentArea.requestFocusInWindow();
	}

	protected void handlePropertyChange(PropertyChangeEvent e) {
	}

	protected boolean handleWasCancelled(boolean cancelled) {
		return cancelled;
	}

	protected List<ValidationRule> loadRules() {
		List<ValidationRule> aList = new ArrayList<ValidationRule>();
		// The only rule is an error on an empty comment area; the tag and type choices are not
		// checked here.
		aList.add(new ValidationRule(ValidationRule.ERROR, "Comment field must be filled in.", this.commentArea, "length > 0"));
		return aList;
	}

	/**
	 * With major 2 and minor 3, Major gives "3.0" and any other state gives "2.3"; the minor value
	 * is used as it is, not incremented.
	 */
	private String getNumber(int major, int minor) {
		if (majorButton.isSelected()) {
			return (major + 1) + ".0";
		}
		return major + "." + minor;
	}

	private void updateTagField() {
		// When Version is not selected, including when no type button is selected yet, the field
		// shows the release number.
		tagField.setText(selectedVersion() ? getVersionString() : getReleaseString());
	}
}
