/*
 * Pairs a combo box with a find button and, for users who may act as "committer", a create button.
 * All three report to actionPerformed under the commands "SELECT", "LOCATE" and "CREATE". Locate
 * asks the Locator for an item and selects the first combo entry with a matching toString. Create
 * asks the Creator for a new item, then adds and selects it. Only the three-argument constructor
 * calls init; the others build an empty panel.
 */
package melmeren.database.action.panel;

import melmeren.database.DataBaseReader;
import melmeren.database.User;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class SelectFindCreateWidget extends JPanel implements ActionListener {

	private JComboBox component;
	private Locator locator;
	private Creator creator;

	public SelectFindCreateWidget() {

	}

	public SelectFindCreateWidget(boolean isDoubleBuffered) {
		super(isDoubleBuffered);
	}

	/**
	 * The only constructor that wires the combo box and builds the buttons. A null locator or
	 * creator is allowed, and its button then does nothing.
	 */
	public SelectFindCreateWidget(JComboBox component, Locator locator,
			Creator creator) {
		this();
		this.component = component;
		this.locator = locator;
		this.creator = creator;
		init();
	}

	public SelectFindCreateWidget(LayoutManager layoutManager) {
		super(layoutManager);
	}

	public SelectFindCreateWidget(LayoutManager layoutManager,
			boolean isDoubleBuffered) {
		super(layoutManager, isDoubleBuffered);
	}

	/**
	 * Field initializers run before any constructor body, so the layout is ready when init uses
	 * it.
	 */
	private LayoutManager layout = new FlowLayout();

	public void actionPerformed(ActionEvent event) {
		if (event.getActionCommand().equals("SELECT")) {
			System.out.println("Selected: "
					+ ((JComboBox) event.getSource()).getSelectedItem());
		} else {
			System.out.println("Clicked on: " + event.getActionCommand());
			if (event.getActionCommand().equals("CREATE")) {
				if (creator != null) {
					Object item = creator.create();
					if (item != null) {
						component.addItem(item);
						component.setSelectedItem(item);
					}
				}
			} else if (event.getActionCommand().equals("LOCATE")) {
				if (locator != null) {
					Object item = locator.locate();
					if (item != null) {
						int count = component.getItemCount();
						for (int i = 0; i < count; i++) {
							Object test = component.getItemAt(i);
							// Matching uses toString, so the located object need not be the same
							// instance as the entry. The first match wins, and no match leaves the
							// selection unchanged.
							if (test.toString().equals(item.toString())) {
								component.setSelectedIndex(i);
								return;
							}
						}
					}
				}
			}
		}
	}

	public Object getSelectedItem() {
		return component.getSelectedItem();
	}

	protected JButton createButton(String actionCommand, String iconPath,
			String description) {
		// The icon is null when the resource is missing; the button is still returned, with empty
		// text.
		Icon icon = createImageIcon(iconPath, description);
		JButton button = new JButton("");
		button.setActionCommand(actionCommand);
		button.addActionListener(this);
		button.setIcon(icon);
		button.setPreferredSize(new Dimension(25, 25));
		return button;
	}

	/**
	 * Returns an ImageIcon, or null if the path was invalid.
	 * 
	 * @param path -
	 *            the image path
	 * @param description -
	 *            the description of the image
	 * @return
	 */
	protected ImageIcon createImageIcon(String path, String description) {
		java.net.URL imgURL = getClass().getResource(path);
		if (imgURL != null) {
			return new ImageIcon(imgURL, description);
		} else {
			System.err.println("Couldn't find file: " + path);
			return null;
		}
	}

	private void init() {
		setLayout(layout);
		component.addActionListener(this);
		component.setActionCommand("SELECT");
		add(component);
		add(createButton("LOCATE",
				"/images/icons/xmag.png",
				"Find button"));
		// The create button is added only for a role allowed to act as "committer", so other users
		// can select and find entries but not create them.
		if (User.canActAs(DataBaseReader.enteredUserRole, "committer")) {
			add(createButton("CREATE", "/images/icons/pencil.png",
					"Create"));
		}

		setPreferredSize(new Dimension(200, 30));

	}

	private static final String[] items = { "item1", "item2", "item3" };

	/**
	 * Runs the widget in a frame with three sample items and no locator or creator.
	 */
	public static void main(String[] args) {
		// Create the top-level container
		JFrame aFrame = new JFrame("Test");

		JComboBox combo = new JComboBox(items);
		SelectFindCreateWidget widget = new SelectFindCreateWidget(combo, null,
				null);
		aFrame.getContentPane().add(widget);

		// Finish setting up the frame, and show it.
		aFrame.setSize(200, 70);
		aFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		aFrame.pack();
		aFrame.setVisible(true);
	}

}
