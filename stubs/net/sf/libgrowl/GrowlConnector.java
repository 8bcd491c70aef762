/*
 * Plain stand-in for libgrowl (not served by any package registry): sends GNTP/1.0 REGISTER and
 * NOTIFY messages, unencrypted and without password, over TCP to a Growl listener.
 */
package net.sf.libgrowl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GrowlConnector {

    /** Status: the listener answered -OK. */
    public static final int OK = 0;

    /** Status: the listener answered -ERROR or something else. */
    public static final int ERROR = 1;

    /** Status: no answer could be had (connection or I/O failure). */
    public static final int NOT_SENT = 2;

    private static final Logger LOGGER = Logger.getLogger(GrowlConnector.class.getName());

    private static final String CRLF = "\r\n";

    private final String host;

    private final int port;

    public GrowlConnector(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /**
     * Registers the application and its notification types with the listener.
     *
     * @return OK, ERROR or NOT_SENT
     */
    public int register(Application application, NotificationType[] types) {
        StringBuilder message = new StringBuilder("GNTP/1.0 REGISTER NONE" + CRLF);
        header(message, "Application-Name", application.name);
        header(message, "Notifications-Count", String.valueOf(types.length));
        for (NotificationType type : types) {
            message.append(CRLF);
            header(message, "Notification-Name", type.id);
            header(message, "Notification-Display-Name", type.displayName);
            header(message, "Notification-Enabled", "True");
            if (type.iconUrl != null) {
                header(message, "Notification-Icon", type.iconUrl);
            }
        }
        return send(message);
    }

    /**
     * Sends one notification of a type registered before.
     *
     * @return OK, ERROR or NOT_SENT
     */
    public int notify(Notification notification) {
        StringBuilder message = new StringBuilder("GNTP/1.0 NOTIFY NONE" + CRLF);
        header(message, "Application-Name", notification.application.name);
        header(message, "Notification-Name", notification.type.id);
        header(message, "Notification-Title", notification.title);
        header(message, "Notification-Text", notification.text);
        header(message, "Notification-Priority", String.valueOf(notification.priority));
        header(message, "Notification-Sticky", notification.sticky ? "True" : "False");
        return send(message);
    }

    private static void header(StringBuilder message, String name, String value) {
        // A line break inside a value would end the header early, so it is sent as a space.
        message.append(name).append(": ").append(value.replaceAll("[\r\n]+", " ")).append(CRLF);
    }

    /**
     * Sends the message with its closing blank line and reads the listener's first reply line.
     */
    private int send(StringBuilder message) {
        message.append(CRLF);
        Socket socket = null;
        try {
            socket = new Socket(host, port);
            OutputStream out = socket.getOutputStream();
            out.write(message.toString().getBytes("UTF-8"));
            out.flush();
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            String reply = in.readLine();
            if (reply != null && reply.startsWith("GNTP/1.0 -OK")) {
                return OK;
            }
            LOGGER.warning("GNTP listener at " + host + ":" + port + " answered: " + reply);
            return ERROR;
        } catch (IOException e) {
            LOGGER.log(Level.WARNING, "Cannot reach GNTP listener at " + host + ":" + port, e);
            return NOT_SENT;
        } finally {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    LOGGER.log(Level.FINE, "closing GNTP socket", e);
                }
            }
        }
    }
}
