// Stand-in for a storage device's HTTP interface: answers each request from the files under the device folder's http/.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plain HTTP server on 127.0.0.1 (no TLS: device.properties use ssl=http). The response to
 * METHOD /path?query is the file http/METHOD/path@query, else http/METHOD/path; when that name
 * is a directory (longer paths live under it) the file is .body inside it. A sibling file with
 * the suffix .status holds the status code (default 200), one with .headers holds "Name: value"
 * lines to add as response headers. A request whose body is a JSON object is first answered from
 * http/METHOD/path@name=value for one of the body's string members (tried by name), so one path
 * can answer per entity, e.g. POST/api/rest/metrics/generate@entity_id=V1. A response file with
 * a sibling of the suffix .next answers the first request, the .next file every later one: a
 * device whose answers move on, e.g. counters sampled again. Credentials are checked against
 * device.properties: a login needs the user name and password, every later request the Basic
 * credentials or the token the folder's login hands out (stub.tokenHeader, stub.token).
 */
public class HttpDevice
{
	private final File httpDir;
	private final Properties deviceProps;
	private final Set<String> loginPaths = new HashSet<>();
	private final Set<String> answered = ConcurrentHashMap.newKeySet();
	private HttpServer server;

	private HttpDevice(File deviceDir, Properties deviceProps)
	{
		this.httpDir = new File(deviceDir, "http");
		this.deviceProps = deviceProps;
		for (String entry : deviceProps.getProperty("stub.loginPaths", "").split(",")) {
			if (!entry.isBlank()) {
				loginPaths.add(entry.trim().replaceAll("\\s+", " "));
			}
		}
	}

	public static HttpDevice start(File deviceDir, Properties deviceProps) throws IOException
	{
		HttpDevice device = new HttpDevice(deviceDir, deviceProps);
		int port = Integer.parseInt(deviceProps.getProperty("apiport", deviceProps.getProperty("port")).trim());
		device.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		device.server.createContext("/", device::handle);
		device.server.start();
		return device;
	}

	public void stop()
	{
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException
	{
		try {
			String method = exchange.getRequestMethod();
			String path = exchange.getRequestURI().getRawPath();
			String query = exchange.getRequestURI().getRawQuery();
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			if (!isAuthorized(exchange, method + " " + path, body, query)) {
				send(exchange, 401, "{\"error\":\"unauthorized\"}", null);
				return;
			}
			File file = path.contains("..") ? null : find(method + path, query, body);
			if (file == null) {
				send(exchange, 404, "{\"error\":\"no stand-in response for " + method + " " + path + "\"}", null);
				return;
			}
			File next = new File(file.getPath() + ".next");
			if (next.isFile() && !answered.add(file.getPath())) {
				file = next;
			}
			File statusFile = new File(file.getPath() + ".status");
			int status = statusFile.isFile() ? Integer.parseInt(read(statusFile).trim()) : 200;
			File headersFile = new File(file.getPath() + ".headers");
			send(exchange, status, read(file), headersFile.isFile() ? read(headersFile) : null);
		} finally {
			exchange.close();
		}
	}

	private File find(String methodPath, String query, String body)
	{
		for (String member : bodyMembers(body)) {
			File withMember = responseFile(new File(httpDir, methodPath + "@" + member));
			if (withMember != null) {
				return withMember;
			}
		}
		if (query != null) {
			File withQuery = responseFile(new File(httpDir, methodPath + "@" + query));
			if (withQuery != null) {
				return withQuery;
			}
		}
		return responseFile(new File(httpDir, methodPath));
	}

	/** The top-level string members of a JSON object body as name=value, by name; none for other bodies. */
	private static List<String> bodyMembers(String body)
	{
		List<String> members = new ArrayList<>();
		if (body.stripLeading().startsWith("{")) {
			try {
				JSONObject json = new JSONObject(body);
				for (String name : new TreeSet<>(json.keySet())) {
					if (json.get(name) instanceof String) {
						members.add(name + "=" + json.getString(name));
					}
				}
			} catch (JSONException e) {
				members.clear();
			}
		}
		return members;
	}

	private static File responseFile(File file)
	{
		if (file.isDirectory()) {
			file = new File(file, ".body");
		}
		return file.isFile() ? file : null;
	}

	/**
	 * A Basic Authorization header must carry username:password and then admits the request.
	 * A login path must carry the user name and password in its body (plain or form-encoded), in
	 * headers or as query parameters. Paths in stub.openPaths need no credentials.
	 * The device's password is stub.password when set (so a wrong credential can be tried), else password;
	 * its user name likewise stub.username, else username.
	 * Any other request is admitted only when stub.tokenHeader and stub.token are set and it carries
	 * that header with the token as its value (or as the value's last word, e.g. "Bearer token").
	 */
	private boolean isAuthorized(HttpExchange exchange, String methodPath, String body, String query)
	{
		if (Arrays.asList(deviceProps.getProperty("stub.openPaths", "").split(",")).contains(methodPath)) {
			return true;
		}
		String password = deviceProps.getProperty("stub.password", deviceProps.getProperty("password", ""));
		String username = deviceProps.getProperty("stub.username", deviceProps.getProperty("username", ""));
		String authorization = exchange.getRequestHeaders().getFirst("Authorization");
		if (authorization != null && authorization.regionMatches(true, 0, "Basic ", 0, 6)) {
			String expected = username + ":" + password;
			try {
				return expected.equals(new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8));
			} catch (IllegalArgumentException e) {
				return false;
			}
		}
		if (loginPaths.contains(methodPath)) {
			if (password.isEmpty()) {
				return false;
			}
			if ((body.contains(password) || body.contains(URLEncoder.encode(password, StandardCharsets.UTF_8)))
					&& (body.contains(username) || body.contains(URLEncoder.encode(username, StandardCharsets.UTF_8)))) {
				return true;
			}
			List<String> params = query == null ? List.of() : Arrays.asList(query.split("&"));
			if (params.contains("password=" + URLEncoder.encode(password, StandardCharsets.UTF_8))
					&& params.contains("username=" + URLEncoder.encode(username, StandardCharsets.UTF_8))) {
				return true;
			}
			List<String> headerValues = new ArrayList<>();
			for (List<String> values : exchange.getRequestHeaders().values()) {
				headerValues.addAll(values);
			}
			if (headerValues.contains(password) && headerValues.contains(username)) {
				return true;
			}
			return false;
		}
		String tokenHeader = deviceProps.getProperty("stub.tokenHeader");
		String token = deviceProps.getProperty("stub.token");
		String value = tokenHeader == null || token == null ? null : exchange.getRequestHeaders().getFirst(tokenHeader);
		return value != null && (value.equals(token) || value.endsWith(" " + token));
	}

	private static void send(HttpExchange exchange, int status, String body, String headers) throws IOException
	{
		boolean typeGiven = false;
		if (headers != null) {
			for (String line : headers.split("\\r?\\n")) {
				int colon = line.indexOf(':');
				if (colon > 0) {
					String name = line.substring(0, colon).trim();
					exchange.getResponseHeaders().add(name, line.substring(colon + 1).trim());
					typeGiven |= name.equalsIgnoreCase("Content-Type");
				}
			}
		}
		if (!typeGiven) {
			String start = body.stripLeading();
			exchange.getResponseHeaders().set("Content-Type", start.startsWith("{") || start.startsWith("[")
					? "application/json" : start.startsWith("<") ? "application/xml" : "text/plain");
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		if (bytes.length > 0) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		}
	}

	private static String read(File file) throws IOException
	{
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}
}
