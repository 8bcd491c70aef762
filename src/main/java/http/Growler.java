/*
 * Sends one desktop notification through a Growl connector to the host given at construction. Each
 * notify call builds its own connector and application, registers a single notification type, then
 * sends a sticky, priority 1 notification under that type. The main method sends one such
 * notification to the local machine.
 */
package http;

import net.sf.libgrowl.Application;
import net.sf.libgrowl.GrowlConnector;
import net.sf.libgrowl.Notification;
import net.sf.libgrowl.NotificationType;

public class Growler {
	
	/**
	 * Host the connector is opened against on every notify call; it is set once in the
	 * constructor.
	 */
	String host;
	
	public Growler(String host) {
		this.host = host;
	}
	
	public void notify(String name, String title, String message) {
		// Application information
		Application application = new Application(name);
		
		// Notification type
		String id = "Alert";
		String iconURL = null;
		boolean isSticky = true;
		int port = 23053;
		int priority = 1;
		// A new connector is created per call, so no connection state is shared between
		// notifications.
		GrowlConnector g = new GrowlConnector(this.host, port);
		NotificationType nt = new NotificationType(id, name, iconURL);
	
		// Register the notification
		NotificationType[] lnt = { nt };
		// Registration is repeated on every call, before sending, so the type is registered before
		// the notification that uses it is sent.
		g.register(application, lnt);
		Notification notification = new Notification(application, nt, title, message);
		notification.setPriority(priority);
		notification.setSticky(isSticky);
		g.notify(notification);
	
	}
	
	public static void main(String[] args) throws Exception {
		String host = "localhost";
		Growler g = new Growler(host);
		g.notify("boss", "From: Big Brother", "get to work!");
	}

}
