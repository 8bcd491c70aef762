/*
 * Plain stand-in for the mind-map editor host: its static helpers, reduced to the one the
 * Archive's GUI test calls.
 */
package melmeren.main;

import java.awt.EventQueue;

public class Tools {

    /**
     * Waits until every event already queued on the event dispatch thread has been handled. Does
     * nothing when called on that thread itself.
     */
    public static void waitForEventQueue() {
        if (EventQueue.isDispatchThread()) {
            return;
        }
        try {
            EventQueue.invokeAndWait(new Runnable() {
                public void run() {
                }
            });
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
