package abbot;

import abbot.finder.Matcher;
import abbot.tester.ComponentTester;

import melmeren.database.DataBaseReader;
import melmeren.main.FeedBack;
import melmeren.main.MelmeRen;
import melmeren.main.MelmeRenStarter;
import melmeren.main.Tools;
import melmeren.modes.MindMapNode;
import melmeren.modes.ModeController;
import melmeren.view.mindmapview.NodeView;

import java.awt.AWTException;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import junit.extensions.abbot.ComponentTestFixture;
import junit.extensions.abbot.TestHelper;

/**
 * The <code>ArchiverGUITest</code> class
 *
 */
public class  ArchiverGUITest extends ComponentTestFixture {

	private abbot.tester.ComponentTester tester;
    private String gotClick;
    /**
     * In seconds, because pause() multiplies by 1000.
     */
    private final static int DELAY = 1;

    public class MyTextFieldMatcher implements Matcher {

    	private String fieldName;

    	public MyTextFieldMatcher(String fieldName) {
			this.fieldName = fieldName;
		}

		public boolean matches(Component c) {

			// Compares the exact class, so subclasses such as JPasswordField never match.
			if (c.getClass().equals(JTextField.class)) {
				if (((JTextField)c).getName().equals(fieldName)) {
					return true;
				}
			}

			return false;
		}

    }

    private static final MelmeRenStarter fms = new MelmeRenStarter();
    private static MelmeRen fmm = null;  // Created once, by the first test instance

    public ArchiverGUITest(String name) {
    	super(name);

		// Load default properties
		Properties defaultProperties = fms.readDefaultPreferences();

		final File autoPropertiesFile = new File("/Users/jdoe/.melmeren/auto.properties");

		final String args[] = new String[0];

		// These testing flags are set on every construction, before the window is built.
		DataBaseReader.testing = true;  // Set application to testing mode
		DataBaseReader.setProjectId(1);
		DataBaseReader.clientId = 1;

		// The constructor runs once per test method, but the window is shared through this static
		// field, so only the first instance builds and shows it; later instances reuse it.
		if (fmm == null){
			fmm = new MelmeRen(defaultProperties, fms.readUsersPreferences(defaultProperties), autoPropertiesFile);

			// Progress is only logged. The value is never changed, so getActualValue() always
			// returns 0 and increase() always reports 1.
			final FeedBack feedBack = new FeedBack() {
		        int value = 0;
		        public void increase(String message) {
		            progress(getActualValue() + 1, message);
		        }

		        public int getActualValue() {
		            return value;
		        }

		        public void progress(int i, String message) {
		            fmm.logger.finer("Beginning task:" + message);
		        }

		        public void setMaximumValue(final int max) {
		        }
		    };

			// The icon must be set before it is copied into the option pane defaults below.
			fmm.mWindowIcon = new ImageIcon(fmm.getResource("images/MelmeRenWindowIcon.png"));

			feedBack.setMaximumValue(9);

	        final ImageIcon icon2 = fmm.mWindowIcon;
	        UIManager.put("OptionPane.informationIcon", icon2);
	        UIManager.put("OptionPane.messageIcon", icon2);
	        UIManager.put("OptionPane.warningIcon", icon2);
	        UIManager.put("OptionPane.errorIcon", icon2);
	        UIManager.put("OptionPane.questionIcon", icon2);

			fmm.init(feedBack);

			final ModeController ctrl = fmm.createModeController(args);

			fmm.loadMaps(args, ctrl);

			Tools.waitForEventQueue();

			// The listener removes itself on the first focus gain, so the selected node is focused
			// and centred only once.
			fmm.addWindowFocusListener(new WindowFocusListener() {
		        public void windowGainedFocus(WindowEvent e) {
		            NodeView selectedView = ctrl.getSelectedView();
		            if (selectedView != null) {
		                selectedView.requestFocus();
		                final MindMapNode selected = ctrl.getSelected();
		                if (selected != null) {
		                    ctrl.centerNode(selected);
		                }
		            }
		            // Execute this only once....
		            fmm.removeWindowFocusListener(this);
		        }
		        public void windowLostFocus(WindowEvent e) {
		        }
		    });
			fmm.setVisible(true);
		}
	}


    /**
     * Empty on purpose: the shared window built in the constructor is used as is.
     */
    protected void setUp() {}

    /**
     * Process a click on a given point on the screen.
     * @param x  Horizontal coordinate of click
     * @param y  Vertical coordinate of click
     * @return The point where the click was simulated
     */
    public Point click(int x, int y) {
    	// One click pauses three times, 3 s in all with DELAY = 1. If the Robot cannot be created,
    	// the error is only printed, no click happens, and the method still pauses once and
    	// returns the point.
    	Point p = new Point(x,y);
    	try {
    		Robot robot = new Robot();
			pause(DELAY);
    		robot.mouseMove(x,y);
    		pause(DELAY);
    		robot.mousePress(InputEvent.BUTTON1_MASK);
    		robot.mouseRelease(InputEvent.BUTTON1_MASK);
    	}
    	catch(AWTException e) { e.printStackTrace(); }
    	pause(DELAY);
    	return p;
    }

    public java.util.List<JButton> harvestJButtons(Container c) {
    	List<JButton> buttons = new ArrayList<JButton>();
    	harvestJButtons(c, buttons);
    	return buttons;
    }

    /**
     * Finds all JButtons under a Container
     * @param c Target JComponent which is checked for children of type JButton
     * @param l Repository for all JButtons under target Container
     */
    public void harvestJButtons(Container c, java.util.List<JButton> l) {
        Component[] components = c.getComponents();
        for (Component com : components) {
            // A matched button is not searched further, so buttons nested inside a button are not
            // collected. Traversal is depth-first in child order.
            if (com instanceof JButton) {
                l.add((JButton) com);
            } else if (com instanceof Container) {
                harvestJButtons((Container) com, l);
            }
        }
    }

    public java.util.List<JDialog> harvestJDialogs(Container c) {
    	List<JDialog> panels = new ArrayList<JDialog>();
    	harvestJDialogs(c, panels);
    	return panels;
    }

    /**
     * Finds all JDialogs under a Container
     * @param c Target Container which is checked for children of type JDialog
     * @param l Repository for all JDialogs under target Container
     */
    public void harvestJDialogs(Container c, java.util.List<JDialog> l) {
        Component[] components = c.getComponents();
        for (Component com : components) {
            // Unlike buttons, a matched dialog is also searched, so dialogs nested inside it are
            // collected after it.
            if (com instanceof JDialog) {
                l.add((JDialog) com);
                harvestJDialogs((Container) com, l);
            } else if (com instanceof Container) {
                harvestJDialogs((Container) com, l);
            }

        }
    }

    public java.util.List<JLabel> harvestJLabels(Container c) {
    	List<JLabel> jLabels = new ArrayList<JLabel>();
    	harvestJLabels(c, jLabels);
    	return jLabels;
    }

    /**
     * Finds all JLabels under a Container
     * @param c Target Container which is checked for children of type JLabel
     * @param l Repository for all JLabels under target Container
     */
    public void harvestJLabels(Container c, java.util.List<JLabel> l) {
        Component[] components = c.getComponents();
        for (Component com : components) {
            if (com instanceof JLabel) {
                l.add((JLabel) com);
            } else if (com instanceof Container) {
                harvestJLabels((Container) com, l);
            }
        }
    }

    public java.util.List<JMenuItem> harvestJMenuItems(Container c) {
    	List<JMenuItem> items = new ArrayList<JMenuItem>();
    	harvestJMenuItems(c, items);
    	return items;
    }

    /**
     * Finds all JMenuItems under a Container
     * @param c Target Container which is checked for children of type JMenu or JMenuItems
     * @param l Repository for all JMenu's or JMenuItems under target Container
     */
	public void harvestJMenuItems(Container c, java.util.List<JMenuItem> l) {
        Component[] components = c.getComponents();

		/* If a Container has JMenuItem or JMenu children then just add them.
         * Otherwise, if a Container has JMenu items then we need to getItem(i)
         * on the Container to get the JMenu's items. If we call getComponents()
         * on a Container and it's JMenuItems (which is a call to a JMenu's parent's getComponents())
         * then we might get null results or miss some items since they are children
         * of JPopupMenu, not JMenu
         */
        if (components.length > 0) {
            for (Component com : components) {
                // JMenu extends JMenuItem, so the cast holds for both. Menus are added first and
                // then descended into.
                if (com instanceof JMenuItem || com instanceof JMenu) {
                    l.add((JMenuItem) com);
                    if (com instanceof JMenu) {
                        harvestJMenuItems((Container)com, l);
                    }
                } else if (com instanceof Container) {
                    harvestJMenuItems((Container) com, l);
                }
            }
        } else {
            // A JMenu keeps its items in its popup, not as its own children, so when
            // getComponents() is empty the items are read through getItem(i). getItem returns null
            // for entries that are not menu items, such as separators, and the instanceof check
            // skips them.
            if (c instanceof JMenu) {
                int count =  ((JMenu) c).getItemCount();
                for (int i = 0; i < count; i++) {
                    Component comp =((JMenu) c).getItem(i);
                    if (comp instanceof JMenuItem || comp instanceof JMenu) {
                        l.add((JMenuItem) comp);
                        if (comp instanceof JMenu) {
                            harvestJMenuItems((Container) comp, l);
                        }
                    }
                }
            }
        }
    }

	public java.util.List<JPanel> harvestJPanels(Container c) {
    	List<JPanel> panels = new ArrayList<JPanel>();
    	// Only this wrapper adds the root itself; the other harvest helpers add descendants only.
    	if (c instanceof JPanel) { // In case c is a JPanel, we just add it first
    		panels.add((JPanel)c);
    	}
    	harvestJPanels(c, panels);
    	return panels;
    }

    /**
     * Finds all JPanels under a Container
     * @param c Target Container which is checked for children of type JPanel
     * @param l Repository for all JPanels under target Container
     */
    public void harvestJPanels(Container c, java.util.List<JPanel> l) {
        Component[] components = c.getComponents();
        for (Component com : components) {
            // A matched panel is searched too, so nested panels follow their parent in the list.
            if (com instanceof JPanel) {
                l.add((JPanel) com);
                harvestJPanels((Container) com, l);
            } else if (com instanceof Container) {
                harvestJPanels((Container) com, l);
            }
        }
    }


    public java.util.List<JTextField> harvestJTextFields(Container c) {
    	java.util.List<JTextField> fields = new ArrayList<JTextField>();
    	harvestJTextFields(c, fields);
    	return fields;
    }

    /**
     * Finds all JTextFields under a Container
     * @param c Target Container which is checked for children of type JTextField
     * @param l Repository for all JTextFields under target Container
     */
    public void harvestJTextFields(Container c, java.util.List<JTextField> l) {
        Component[] components = c.getComponents();
        for (Component com : components) {
            if (com instanceof JTextField) {
                l.add((JTextField) com);
            } else if (com instanceof Container) {
                harvestJTextFields((Container) com, l);
            }
        }
    }

    /**
     * Helper to make thread sleep
     * @param secs Number of seconds to sleep
     */
    public void pause(long secs) {
        // An interrupted sleep fails the current test.
        try { Thread.sleep(secs * 1000); }
	    catch(Exception e) { fail("Should not fail with Exception " + e); }
    }

    /**
     * Tests clicking the User Preferences and then clicking cancel
     */
    public void testClickUserPreferencesThenCancel() {
        System.out.println("\ntestClickUserPreferencesThenCancel");

    	// Collects from the whole frame, including the menu bar and its submenus.
    	java.util.List<JMenuItem> items = harvestJMenuItems(fmm);
    	JMenuItem usersItem = getJMenuItem(items, "Users");
    	assertNotNull("Should find item 'Users'", usersItem);


    	tester = abbot.tester.ComponentTester.getTester(JMenuItem.class);

		tester.selectMenuItem(usersItem);

		// Click at the fixed screen position of the dialog's cancel button
		click(200, 385);
		// Expect to see the dialog closed
		assertNull("User Panel should have dissappeared!",
				TestUtils.getChildIndexed(fmm, "AddUserActionPanel", 0));

    }

    /**
     * Tests clicking the User Preferences and then entering all required fields
     */
    public void testClickUserPreferencesThenUser() {
        System.out.println("\ntestClickUserPreferencesThenUser");

        final String userIdValue = "gomez";
        final String TABLE = "users";
        final String FIELD = "userid";
        final String FIELD2 = "personId";
        final int personIdValue = 1;
        try {

			final JMenuItem userItem = (JMenuItem) TestUtils.getChildNamed(fmm, "Users");
	        // Clicks the menu item later on the event thread, so a dialog opened by the click
	        // cannot block this thread while it polls for the dialog's fields.
	        SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					userItem.doClick();
				}
			});

			JButton ok = null;
			JTextField userId = null;
			JPasswordField passwd = null;
			JPasswordField again = null;
			JComboBox person = null;
			int i=0;
			// Polls every 200 ms until both the OK button and the user id field are found. The
			// assertion passes for i from 0 to 9, so the wait gives up on the 11th pass, after
			// about 2.2 s. Only ok and userId end the wait; the other three are read on the same
			// pass.
			while (ok == null || userId == null) {
				Thread.sleep(200);
				ok = (JButton)TestUtils.getChildIndexed(fmm, "JButton", 0);
				userId = (JTextField)TestUtils.getChildIndexed(fmm, "JTextField", 0);
				passwd = (JPasswordField)TestUtils.getChildIndexed(fmm, "JPasswordField", 0);
				again = (JPasswordField)TestUtils.getChildIndexed(fmm, "JPasswordField", 1);
				// Index 1 is the second combo box in the window.
				person = (JComboBox)TestUtils.getChildIndexed(fmm, "JComboBox", 1);
				assertTrue(i++ < 10);
			}
			userId.setText(userIdValue);
			passwd.setText("secret");
			again.setText("secret");
			// Index 1 is the second entry of the list.
			person.setSelectedIndex(1);
			assertTrue("Should belong to jdoe", person.getSelectedItem().toString().contains("Doe"));
			Thread.sleep(3000);
			assertEquals("Add User", ok.getText());
			ok.doClick();
			assertTrue("Database table "+TABLE+" should contain "+FIELD+" equals "+userIdValue, TestUtils.dataBaseHasValue(TABLE, FIELD, userIdValue));
			assertTrue("Database table "+TABLE+" should have a value of "+personIdValue+" for "+ FIELD2 +" WHERE "+FIELD+" = "+userIdValue, TestUtils.dataBaseHasValueWhere(TABLE, FIELD2, personIdValue, FIELD, userIdValue));

		} catch (Exception ex) {
		    ex.printStackTrace();
		    fail("Should not fail with exception " + ex);
		} finally {
		    // Runs whether or not the assertions pass, so a rerun starts without this userid in
		    // the table.
		    TestUtils.removeTestRecord(TABLE, FIELD, userIdValue);
		}
    }

    /**
     * Helper to retrieve a JMenuItem that has a particular label
     * @param items Target list of JMenuItems to be searched
     * @param label Search target of JMenuItems with getText() = to label
     * @return First JMenuItem found with getText() = to label. Null if not found
     */
    private JMenuItem getJMenuItem(java.util.List<JMenuItem> items, String label) {
        for (int i = 0; i < items.size(); i++) {
            JMenuItem item = items.get(i);

            // Calling equals on the label means items with null text never match. The first match
            // in list order is returned.
            if (label.equals(item.getText())) {
                return  item;
            }
        }
        return null;
    }

    /**
     * Helper to retrieve a JTextField that matches a particular name
     * @param fields Target list of JTextFields to be searched.
     * @param fieldName Search target of JTextFields with getName() = to fieldName
     * @return First JTextField found with getName() = to fieldName. Null if not found
     */
    private JTextField getJTextField(java.util.List<JTextField> fields, String fieldName) {
        for (int i = 0; i < fields.size(); i++) {
            JTextField field = fields.get(i);

            // Components with no name never match; the first match in list order is returned.
            if (fieldName.equals(field.getName())) {
                return  field;
            }
        }
        return null;
    }

	private String printComponent (Component c){
	    StringBuilder sb = new StringBuilder(c.toString ());
	    // Assumes c is a Container and lists only the labels among its direct children.
	    Component [] things = ((Container) c).getComponents ();
	    for (int i = 0; i < things.length; i++) {
		    Component thing = things[i];
		    if (thing instanceof JLabel) {
			    sb.append ("\n\tLabel: ");
			    sb.append (((JLabel) thing).getText ());
		    }
	    }
        return sb.toString ();
    }

    public static Component findComponentUnderGlassPaneAt (Point p, Component top) {
        Component c = null;
        if (top.isShowing()) {
            if (top instanceof RootPaneContainer) {
                // For a root pane container, the point is converted from top's coordinates into
                // the layered pane's, so the search starts below the glass pane.
                c = ((RootPaneContainer)top).getLayeredPane().findComponentAt
                    (SwingUtilities.convertPoint
                     (top, p, ((RootPaneContainer)top).getLayeredPane()));
            } else {
                c = ((Container)top).findComponentAt (p);
            }
        }
        // Null when top is not showing or nothing lies at the point.
        return c;
    }

	/**
	 * Runs the test case.
	 */
	public static void main(String[] args) {
    	TestHelper.runTests(args, ArchiverGUITest.class);
	}

}
