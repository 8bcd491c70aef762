/*
 * Plain stand-in for libgrowl (not served by any package registry): one notification to send.
 */
package net.sf.libgrowl;

public class Notification {

    final Application application;

    final NotificationType type;

    final String title;

    final String text;

    int priority;

    boolean sticky;

    public Notification(Application application, NotificationType type, String title, String text) {
        this.application = application;
        this.type = type;
        this.title = title;
        this.text = text;
    }

    /** GNTP priority, -2 (very low) to 2 (emergency). */
    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setSticky(boolean sticky) {
        this.sticky = sticky;
    }
}
