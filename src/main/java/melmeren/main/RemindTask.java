/*
 * Timer task that clears a label's text and then cancels its timer.
 */
package melmeren.main;

import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JLabel;

class RemindTask extends TimerTask {
    Timer timer = null;

    JLabel label = null;

    public RemindTask(Timer timer, JLabel label) {
        this.timer = timer;
        this.label = label;
    }

    public void run() {
        // Runs on the timer's thread, not on the Swing event thread.
        label.setText("");
        timer.cancel(); // Turn off task and terminate the thread.
    }
}
