// Stand-in for the host's HTTP client library: sends ITOMHttpRequests with java.net.http.HttpClient.
package itom.framework.http;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.Socket;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509ExtendedTrustManager;

public class ITOMHttpClient
{
	private static final int DEFAULT_TIMEOUT_MILLIS = 30000;

	// one cookie store per context key, so requests with the same context share a session
	private static final Map<String, CookieManager> COOKIE_STORES = new ConcurrentHashMap<>();

	private final Duration timeout;
	private final boolean trustAll;
	private final boolean followRedirects;

	ITOMHttpClient(ITOMHttpClientBuilder builder)
	{
		this.timeout = Duration.ofMillis(builder.timeoutMillis > 0 ? builder.timeoutMillis : DEFAULT_TIMEOUT_MILLIS);
		this.trustAll = builder.trustAll;
		this.followRedirects = builder.followRedirects;
	}

	public ITOMHttpResponse execute(ITOMHttpRequest request) throws IOException, InterruptedException
	{
		HttpClient.Builder clientBuilder = HttpClient.newBuilder()
				.connectTimeout(timeout)
				.followRedirects(followRedirects ? HttpClient.Redirect.NORMAL : HttpClient.Redirect.NEVER);
		if (request.contextKey != null) {
			clientBuilder.cookieHandler(COOKIE_STORES.computeIfAbsent(request.contextKey,
					k -> new CookieManager(null, CookiePolicy.ACCEPT_ALL)));
		}
		if (trustAll) {
			clientBuilder.sslContext(trustAllContext());
		}
		HttpRequest.Builder requestBuilder = HttpRequest.newBuilder(request.buildURI()).timeout(timeout);
		for (Map.Entry<String, String> header : request.headers.entrySet()) {
			requestBuilder.setHeader(header.getKey(), header.getValue());
		}
		HttpRequest.BodyPublisher body = request.body == null ? HttpRequest.BodyPublishers.noBody()
				: HttpRequest.BodyPublishers.ofString(request.body);
		requestBuilder.method(request.method, body);
		HttpResponse<String> response = clientBuilder.build().send(requestBuilder.build(), HttpResponse.BodyHandlers.ofString());
		return new ITOMHttpResponse(response);
	}

	/** Nothing to release: each request uses its own JDK client. */
	public void close()
	{
	}

	private static SSLContext trustAllContext() throws IOException
	{
		// an X509ExtendedTrustManager that checks nothing also skips the host name check
		TrustManager trustAll = new X509ExtendedTrustManager() {
			public void checkClientTrusted(X509Certificate[] chain, String authType) {}
			public void checkServerTrusted(X509Certificate[] chain, String authType) {}
			public void checkClientTrusted(X509Certificate[] chain, String authType, Socket socket) {}
			public void checkServerTrusted(X509Certificate[] chain, String authType, Socket socket) {}
			public void checkClientTrusted(X509Certificate[] chain, String authType, SSLEngine engine) {}
			public void checkServerTrusted(X509Certificate[] chain, String authType, SSLEngine engine) {}
			public X509Certificate[] getAcceptedIssuers()
			{
				return new X509Certificate[0];
			}
		};
		try {
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, new TrustManager[] { trustAll }, new SecureRandom());
			return context;
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}
}
