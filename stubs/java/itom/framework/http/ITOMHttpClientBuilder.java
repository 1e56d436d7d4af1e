// Stand-in for the host's HTTP client library: collects the client settings for ITOMHttpClient.
package itom.framework.http;

public class ITOMHttpClientBuilder
{
	int timeoutMillis;
	boolean trustAll = false;
	boolean followRedirects = true;

	public static ITOMHttpClientBuilder create()
	{
		return new ITOMHttpClientBuilder();
	}

	/** Connect and request timeout in milliseconds; zero or less means the client default. */
	public ITOMHttpClientBuilder setTimeout(int timeoutMillis)
	{
		this.timeoutMillis = timeoutMillis;
		return this;
	}

	/** The JDK client never asks for compressed content, so there is nothing to turn off. */
	public ITOMHttpClientBuilder disableContentCompression()
	{
		return this;
	}

	/** Accept any server certificate and skip the host name check (https only). */
	public ITOMHttpClientBuilder trustAllCertificates()
	{
		this.trustAll = true;
		return this;
	}

	public ITOMHttpClientBuilder disableRedirection()
	{
		this.followRedirects = false;
		return this;
	}

	public ITOMHttpClient build()
	{
		return new ITOMHttpClient(this);
	}
}
