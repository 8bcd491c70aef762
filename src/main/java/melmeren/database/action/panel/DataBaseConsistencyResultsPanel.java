package melmeren.database.action.panel;

import melmeren.database.consistency.ConsistencyChecker;
import melmeren.main.MelmeRenMain;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeEvent;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Runs each selected consistency check when built and lists its output as labels in a scrolling
 * panel.
 */
public class DataBaseConsistencyResultsPanel extends ActionPanel {

    JScrollPane displayPanel;
    private JPanel panel;

    public DataBaseConsistencyResultsPanel(MelmeRenMain aFrame, String title) {
        super(aFrame, title);
    }

    /**
     * checked and classNames must have the same length and be index-aligned; display() reads both
     * at each index.
     */
    public DataBaseConsistencyResultsPanel(MelmeRenMain aFrame, String[] checked, String[] classNames) {
        this(aFrame, "Consistency Results");
        this.checked = checked; // describes the used consistency checks
        this.classNames = classNames; // classNames used to perform each check
        cancelled = false;
        setPreferredSize(new Dimension(800, 500));
        displayPanel = createDisplayPanel();

        if (displayPanel == null) {
            cancelled = true;
            exit = true;
            this.setVisible(false);
            this.dispose();
            return;
        }
        Object[] array = { displayPanel };

        createGui(array, options);
        // having created the panel, now fill it in.
        display();
    }

    protected Object[] options = { btnString1 };

    private String[] checked;

    private String[] classNames;

    protected JScrollPane createDisplayPanel() {

        // use a GridLayout.
        // This panel needs to be included in a scrollPane
        // scrollpane will handle off panel displays.
        panel = new JPanel();
        // Zero rows means the grid grows by one row per label added, in a single column.
        panel.setLayout(new GridLayout(0, 1));
        panel.setPreferredSize(new Dimension(600, 500));

        JScrollPane scrollPane = new JScrollPane(panel);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        return scrollPane;
    }

    @Override
    protected void handleActionPerformed(ActionEvent e) {
    }

    @Override
    protected void handleCancelPropertyChange(PropertyChangeEvent e) {
    }

    // Not used
    @Override
    protected void handleComponentShown(ComponentEvent ce) {
    }

    @Override
    protected void handlePropertyChange(PropertyChangeEvent e) {
    }

    @Override
    protected boolean handleWasCancelled(boolean cancelled) {
        // This results dialog never reports itself as cancelled.
        return false;
    }

    private void display() {
        int count = 0;
        for (int i = 0; i < checked.length; i++) {
            // for each check that is to be performed, instantiate the class
            // associated with it.
            // The ConsistencyChecker finds the data itself and returns the
            // information as a List of Lists of Strings.
            System.out.println("Running '" + checked[i] + "' consistency check using " + classNames[i]);
            panel.add(new JLabel("Running '" + checked[i] + "' consistency check using " + classNames[i]));

            try {
                // Each class name is resolved inside the melmeren.database.consistency package and
                // must be a ConsistencyChecker with a public no-argument constructor.
                Class<?> checkerClass = Class.forName("melmeren.database.consistency." + classNames[i]);
                ConsistencyChecker checker = (ConsistencyChecker) checkerClass.newInstance();

                List<List<String>> results = checker.execute();
                if (results != null && results.size() > 0) {
                    System.out.println("Results for " + checked[i]);
                    panel.add(new JLabel("Results for " + checked[i]));
                    for (int j = 0; j < results.size(); j++) {
                        List<String> theResult = results.get(j);
                        // A one-item result is printed as its list with a running index, for
                        // example "   2) [x]". Longer results print each item on its own indented
                        // line.
                        if (theResult.size() != 1) {
                            for (int k = 0; k < theResult.size(); k++) {
                                String resultItem = theResult.get(k);
                                System.out.println("      " + resultItem);
                                panel.add(new JLabel("      " + resultItem));
                                count++;
                            }
                        } else {
                            System.out.println("   " + j + ") " + theResult);
                            panel.add(new JLabel("   " + j + ") " + theResult));
                            count++;
                        }
                    }
                }
            } catch (ClassNotFoundException e) {
                System.err.println("The class '" + classNames[i] + " was not located");
                panel.add(new JLabel("The class '" + classNames[i] + "' was not located"));
            } catch (InstantiationException e) {
                System.err.println("There was an instantiation exception for " + classNames[i]);
                panel.add(new JLabel("There was an instantiation exception for " + classNames[i]));
            } catch (IllegalAccessException e) {
                System.err.println("There was an Illegal Access exception for " + classNames[i]);
                panel.add(new JLabel("There was an Illegal Access exception for " + classNames[i]));
            } catch (Exception ex) {
                ex.printStackTrace();
                panel.add(new JLabel("The '" + checked[i] + "' consistency check failed: " + ex));
            }
            // Height is 20 pixels per label, heading labels included, so 5 labels give a height
            // of 100.
            panel.setPreferredSize(new Dimension(600, panel.getComponentCount() * 20));
        }

    }

}
