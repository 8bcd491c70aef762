/*
 * Posts a login form to a fixed URL and scans the returned lines for a marker text to decide
 * whether the site is up. If the marker is not found, including when the request throws an
 * IOException, it sends a Growl alert through Growler to the local machine.
 */
package http;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class TestDmeHelp {

	public static void main(String[] args) {
		
		String method = "GET";
		String requestUrl = "http://supplysite.example";
		// The first URL is overwritten here, so only the login page is requested.
		requestUrl = "http://login-host.example:8080/user-login.jsp";
		Map<String, String> allParams = new HashMap<String,String>();
		allParams.put("userName", "demo");
		allParams.put("password", "PASSWORD_PLACEHOLDER");
		allParams.put("Submit", "LOG IN");
		method = "POST";
		
		boolean isAvailable = false;
		try {
			String[] lines = HttpRequestUtility.sendHttpRequest(requestUrl, method, allParams);
			if (lines != null && lines.length > 0) {
				for (String line : lines) {
					// Only the first match matters, so the scan stops at it.
					if (line.contains("No matching user")) {
						isAvailable = true;
						break;
					}
				}
			}
		} catch (IOException iox) {
			System.out.println("ERROR: " + iox.getMessage());
		}
		
		System.out.println("The supplysite site is " + ((isAvailable) ? "" : "not " ) + "available!");
		
		// Also reached when the request failed, since isAvailable stays false.
		if (!isAvailable) {
			Growler g = new Growler("localhost");
			g.notify("ALERT", "Start supplysite.example", "tcu");
		}

	}

}
