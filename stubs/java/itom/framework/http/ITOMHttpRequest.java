// Stand-in for the host's HTTP client library: method, URL, headers, body and session context of one request.
package itom.framework.http;

import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;

public class ITOMHttpRequest
{
	String method;
	String url;
	boolean preserveQueryEncoding = false;
	String contextKey;
	String body;
	final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

	public static ITOMHttpRequest create()
	{
		return new ITOMHttpRequest();
	}

	public ITOMHttpRequest Get(String url)
	{
		return target("GET", url);
	}

	public ITOMHttpRequest Post(String url)
	{
		return target("POST", url);
	}

	public ITOMHttpRequest Delete(String url)
	{
		return target("DELETE", url);
	}

	private ITOMHttpRequest target(String method, String url)
	{
		this.method = method;
		this.url = url;
		return this;
	}

	/** Send the URL exactly as given; otherwise characters a URI may not hold are percent-encoded. */
	public ITOMHttpRequest preserveQueryEncoding()
	{
		this.preserveQueryEncoding = true;
		return this;
	}

	/** Sets a header, replacing an earlier value of the same name (any case). */
	public void setHeader(String name, String value)
	{
		headers.put(name, value);
	}

	/** Requests with the same context key share one cookie store (a session). */
	public void setContext(String contextKey)
	{
		this.contextKey = contextKey;
	}

	public void setAuthCredentials(String username, String password)
	{
		String pair = username + ":" + password;
		headers.put("Authorization", "Basic " + Base64.getEncoder().encodeToString(pair.getBytes(StandardCharsets.UTF_8)));
	}

	/** Appends the parameters, URL-encoded, to the query of the URL. */
	public void addQueryParams(Map<String, String> params)
	{
		StringBuilder query = new StringBuilder(url);
		char separator = url.indexOf('?') < 0 ? '?' : '&';
		for (Map.Entry<String, String> param : params.entrySet()) {
			query.append(separator).append(URLEncoder.encode(param.getKey(), StandardCharsets.UTF_8))
					.append('=').append(URLEncoder.encode(String.valueOf(param.getValue()), StandardCharsets.UTF_8));
			separator = '&';
		}
		url = query.toString();
	}

	/** Sends the text as the body with Content-Type application/json (a header set later wins). */
	public void setJsonBody(String json)
	{
		this.body = json;
		headers.put("Content-Type", "application/json");
	}

	URI buildURI()
	{
		if (preserveQueryEncoding) {
			return URI.create(url);
		}
		StringBuilder quoted = new StringBuilder();
		byte[] bytes = url.getBytes(StandardCharsets.UTF_8);
		for (int i = 0; i < bytes.length; i++) {
			int b = bytes[i] & 0xff;
			boolean escape = b == '%' && i + 2 < bytes.length && isHex(bytes[i + 1]) && isHex(bytes[i + 2]);
			if (escape || (b < 0x80 && (Character.isLetterOrDigit(b) || "-_.!~*'();/?:@&=+$,[]#".indexOf(b) >= 0))) {
				quoted.append((char) b);
			} else {
				quoted.append('%').append(String.format("%02X", b));
			}
		}
		return URI.create(quoted.toString());
	}

	private static boolean isHex(byte b)
	{
		return Character.digit(b, 16) >= 0;
	}
}
