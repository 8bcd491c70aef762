/*
 * Shows a small Swing window for trying out a US phone number field by hand, where text from a
 * plain field is pushed through the phone field's formatting and read back unformatted. main sets
 * the Metal look and feel, then queues createAndShowGUI on the event thread, which sizes, centres
 * and fills the frame. All three button listeners share the two field instances held by the frame.
 */
package melmeren.gui;

import melmeren.database.action.panel.JPhoneNumberField;
import melmeren.database.action.panel.JUSAPhoneNumberField;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.WindowConstants;

public class TestJPhoneNumberField extends JFrame {

    JPhoneNumberField phoneField = new JUSAPhoneNumberField(20);
    JTextField unformattedField = new JTextField();

    public TestJPhoneNumberField(String name) {
        super(name);
    }

    private void addComponentsToPane()
    {
        // Replaces the 20-column field from the initializer; the listeners read the field only
        // when clicked, so they use this instance.
        phoneField = new JUSAPhoneNumberField();

        JButton clearButton = new JButton("Clear");
        clearButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent event) {
                phoneField.setText("");
                unformattedField.setText("");
                // Moves focus back to the frame after each button action.
                requestFocusInWindow();
            }
        });
        
        JButton formatButton = new JButton("Format");
        formatButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent event) {
                // The raw text goes through the phone field's setText, so the upper field shows
                // how that input is formatted.
                phoneField.setText(unformattedField.getText());
                requestFocusInWindow();
            }
        });
        
        JButton unformatButton = new JButton("Unformat");
        unformatButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent event) {
                // Running Format and then Unformat lets one compare the original input with what
                // the field gives back.
                unformattedField.setText(phoneField.getUnformattedText());
                requestFocusInWindow();
            }
        });
        
        // Stacks the components top to bottom in the order they are added.
        getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));
        getContentPane().add(new JLabel("Formatted Phone Number"));
        getContentPane().add(phoneField);
        getContentPane().add(new JLabel("Unformatted Phone Number"));
        getContentPane().add(unformattedField);
        getContentPane().add(clearButton);
        getContentPane().add(formatButton);
        getContentPane().add(unformatButton);
    }

    public static void main(String[] args)
    {
        try {
            // A failure here is only printed, and the window still opens with the default look and
            // feel.
            UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
        } catch (UnsupportedLookAndFeelException ex) {
            ex.printStackTrace();
        } catch (IllegalAccessException ex) {
            ex.printStackTrace();
        } catch (InstantiationException ex) {
            ex.printStackTrace();
        } catch (ClassNotFoundException ex) {
            ex.printStackTrace();
        }

        // Turns off bold Metal fonts before any component is built.
        UIManager.put("swing.boldMetal", Boolean.FALSE);
        // Swing components are built on the event dispatch thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                createAndShowGUI();
            }
        });

    }

    private static void createAndShowGUI()
    {
        TestJPhoneNumberField frame = new TestJPhoneNumberField("Test JPhoneNumberField");
        frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        Dimension ss = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension frameSize = new Dimension(200, 180);
        frame.setPreferredSize(frameSize);
        // Centres the frame, so on a 1920 by 1080 screen x is 960 - 100 = 860 and y is 540 - 90 =
        // 450.
        frame.setBounds((ss.width / 2) - (frameSize.width / 2), (ss.height / 2) - (frameSize.height / 2), frameSize.width, frameSize.height);
        frame.addComponentsToPane();
        // pack sizes the frame from its preferred 200 by 180 and keeps the centred location.
        frame.pack();
        frame.setVisible(true);
    }

}
