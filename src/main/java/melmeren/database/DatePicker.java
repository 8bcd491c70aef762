package melmeren.database;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Small modal calendar: one month of day buttons with buttons for the month before and after.
 * Clicking a day closes the dialog and picks that date.
 */
public class DatePicker extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * First day of the month on display.
	 */
	private final Calendar month = Calendar.getInstance();
	private final JLabel monthLabel = new JLabel("", JLabel.CENTER);
	private final JButton[] dayButtons = new JButton[42];
	private String pickedDate = "";

	public DatePicker(JFrame parent) {
		super(parent, "Date Picker", true);
		month.set(Calendar.DAY_OF_MONTH, 1);

		JPanel grid = new JPanel(new GridLayout(7, 7));
		String[] weekdays = new DateFormatSymbols().getShortWeekdays();
		for (int i = 0; i < 7; i++) {
			grid.add(new JLabel(weekdays[(month.getFirstDayOfWeek() - 1 + i) % 7 + 1], JLabel.CENTER));
		}
		for (int i = 0; i < dayButtons.length; i++) {
			final JButton button = new JButton();
			button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Calendar day = (Calendar) month.clone();
					day.set(Calendar.DAY_OF_MONTH, Integer.parseInt(button.getText()));
					pickedDate = DateFormat.getDateInstance().format(day.getTime());
					dispose();
				}
			});
			dayButtons[i] = button;
			grid.add(button);
		}

		JPanel header = new JPanel(new BorderLayout());
		header.add(createMonthButton("<", -1), BorderLayout.WEST);
		header.add(monthLabel, BorderLayout.CENTER);
		header.add(createMonthButton(">", 1), BorderLayout.EAST);

		getContentPane().add(header, BorderLayout.NORTH);
		getContentPane().add(grid, BorderLayout.CENTER);
		showMonth();
		pack();
		setLocationRelativeTo(parent);
	}

	/**
	 * Shows the dialog and waits until it is closed. Returns the picked date in the default
	 * locale's medium style, the format the change request panel shows its dates in, or "" when
	 * the dialog was closed without a pick.
	 */
	public String setPickedDate() {
		setVisible(true);
		return pickedDate;
	}

	private JButton createMonthButton(String text, final int step) {
		JButton button = new JButton(text);
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				month.add(Calendar.MONTH, step);
				showMonth();
			}
		});
		return button;
	}

	/**
	 * Day buttons before the first and after the last day of the month are hidden.
	 */
	private void showMonth() {
		monthLabel.setText(new SimpleDateFormat("MMMM yyyy").format(month.getTime()));
		int offset = (month.get(Calendar.DAY_OF_WEEK) - month.getFirstDayOfWeek() + 7) % 7;
		int lastDay = month.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int i = 0; i < dayButtons.length; i++) {
			int day = i - offset + 1;
			dayButtons[i].setText("" + day);
			dayButtons[i].setVisible(day >= 1 && day <= lastDay);
		}
	}
}
