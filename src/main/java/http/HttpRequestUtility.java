package http;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Sends a simple HTTP request and returns the reply as lines of text.
 */
public class HttpRequestUtility {

	/**
	 * Sends the request and reads the whole reply.
	 *
	 * @param requestUrl the address
	 * @param method "GET" (params appended as a query string) or "POST" (params sent as a form body)
	 * @param params the request parameters, may be null
	 * @return the lines of the reply body; the body of an error reply when the server sends one
	 * @throws IOException when the server cannot be reached or the reply cannot be read
	 */
	public static String[] sendHttpRequest(String requestUrl, String method,
			Map<String, String> params) throws IOException {
		String query = encode(params);
		boolean isPost = "POST".equalsIgnoreCase(method);
		if (!isPost && query.length() > 0) {
			requestUrl += (requestUrl.indexOf('?') < 0 ? "?" : "&") + query;
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(requestUrl).openConnection();
		connection.setRequestMethod(method.toUpperCase());
		if (isPost) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(query.getBytes("UTF-8"));
			out.close();
		}
		// An error status makes getInputStream throw; the error body is read instead, since pages
		// such as a refused login still carry the text the caller looks for.
		InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream()
				: connection.getErrorStream();
		List<String> lines = new ArrayList<String>();
		if (in != null) {
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				lines.add(line);
			}
			reader.close();
		}
		connection.disconnect();
		return lines.toArray(new String[lines.size()]);
	}

	/**
	 * Joins the parameters as name=value pairs, URL encoded and separated by '&'.
	 */
	private static String encode(Map<String, String> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
		}
		return sb.toString();
	}
}
