// Stand-in for the host's HTTP client library: status, body and headers of one response.
package itom.framework.http;

import java.net.http.HttpResponse;

public class ITOMHttpResponse implements AutoCloseable
{
	private final HttpResponse<String> response;

	ITOMHttpResponse(HttpResponse<String> response)
	{
		this.response = response;
	}

	public int getStatusCode()
	{
		return response.statusCode();
	}

	public String getResponseAsString()
	{
		return response.body();
	}

	/** First value of the named response header (any case), or null. */
	public String getHeader(String name)
	{
		return response.headers().firstValue(name).orElse(null);
	}

	/** The body is already read, so there is nothing to release. */
	@Override
	public void close()
	{
	}
}
