package http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * The login page watch and the desktop alert, against a login page on login-host.example:8080 and
 * a GNTP listener on localhost:23053, both started here.
 */
public class AlertTest {

	private HttpServer site;
	private ServerSocket growl;
	/**
	 * Appended by the listener thread while holding this list's lock.
	 */
	private final List<String> messages = new ArrayList<String>();
	/**
	 * Has to be set before run, because the handler serves it to the main's request.
	 */
	private String page;
	private String form;

	@Before
	public void listeners() throws Exception {
		site = HttpServer.create(new InetSocketAddress("login-host.example", 8080), 0);
		site.createContext("/user-login.jsp", new HttpHandler() {
			public void handle(HttpExchange x) throws java.io.IOException {
				// Only the first line of the body is kept, which is enough for a URL-encoded form.
				form = new BufferedReader(new InputStreamReader(x.getRequestBody(), "UTF-8")).readLine();
				byte[] body = page.getBytes("UTF-8");
				x.sendResponseHeaders(200, body.length);
				x.getResponseBody().write(body);
				x.close();
			}
		});
		site.start();
		// Backlog 5, bound to the loopback address only.
		growl = new ServerSocket(23053, 5, InetAddress.getByName("localhost"));
		Thread t = new Thread(new Runnable() {
			public void run() {
				listen();
			}
		});
		// A daemon thread, so that an accept call still blocking cannot keep the JVM running.
		t.setDaemon(true);
		t.start();
	}

	@After
	public void stop() throws Exception {
		site.stop(0);
		// Closing the socket makes the blocked accept throw, which ends listen.
		growl.close();
	}

	@Test
	public void aPageWithoutTheLoginAnswerRaisesTheAlert() throws Exception {
		page = "<html>Service unavailable</html>";
		// The page lacks the "No matching user" answer, so the site counts as down and two GNTP
		// connections follow: a REGISTER and then a NOTIFY.
		assertEquals("The supplysite site is not available!\n", run(false));
		assertTrue(form, form.contains("userName=demo") && form.contains("Submit=LOG+IN"));
		assertEquals(2, messages.size());
		assertTrue(messages.get(0), messages.get(0).startsWith("GNTP/1.0 REGISTER NONE\r\nApplication-Name: ALERT\r\n"));
		assertTrue(messages.get(1), messages.get(1).contains("Notification-Name: Alert\r\n"
				+ "Notification-Title: Start supplysite.example\r\nNotification-Text: tcu\r\n"));
	}

	@Test
	public void theLoginAnswerMeansAvailableAndNoAlert() throws Exception {
		page = "<html>\n<p>No matching user</p>\n</html>";
		assertEquals("The supplysite site is available!\n", run(false));
		// With the login answer present, no GNTP connection is made.
		assertEquals(0, messages.size());
	}

	@Test
	public void growlerSendsItsNotification() throws Exception {
		run(true);
		assertEquals(2, messages.size());
		assertTrue(messages.get(1), messages.get(1).startsWith("GNTP/1.0 NOTIFY NONE\r\nApplication-Name: boss\r\n"
				+ "Notification-Name: Alert\r\nNotification-Title: From: Big Brother\r\n"
				+ "Notification-Text: get to work!\r\nNotification-Priority: 1\r\nNotification-Sticky: True\r\n"));
	}

	/** Runs one of the mains; answers what it printed. */
	private static String run(boolean growler) throws Exception {
		// The previous stream is restored in finally, so a failing main cannot leave the output
		// captured.
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			if (growler) {
				Growler.main(new String[0]);
			} else {
				TestDmeHelp.main(new String[0]);
			}
		} finally {
			System.setOut(out);
		}
		// Line ends are normalised so the expected strings hold on every platform.
		return buf.toString("UTF-8").replace("\r\n", "\n");
	}

	/** Records each GNTP message (one blank line after the headers and after each registered type) and answers -OK. */
	private void listen() {
		try {
			while (true) {
				Socket s = growl.accept();
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
				StringBuilder message = new StringBuilder();
				// Counts the blank-line-terminated sections still to read. A REGISTER carrying
				// Notifications-Count: 1 raises the count to 2, so reading stops after the second
				// blank line; a NOTIFY has no count and stops after the first.
				int sections = 1;
				String line;
				while (sections > 0 && (line = in.readLine()) != null) {
					message.append(line).append("\r\n");
					if (line.startsWith("Notifications-Count: ")) {
						// 21 is the length of the "Notifications-Count: " prefix.
						sections += Integer.parseInt(line.substring(21));
					} else if (line.length() == 0) {
						sections--;
					}
				}
				synchronized (messages) {
					messages.add(message.toString());
				}
				OutputStream o = s.getOutputStream();
				// The reply lets the client's send finish before the connection is closed.
				o.write("GNTP/1.0 -OK NONE\r\n\r\n".getBytes("UTF-8"));
				o.flush();
				s.close();
			}
		} catch (java.io.IOException closed) {
			// the listener socket was closed at the end of the test
		}
	}
}
