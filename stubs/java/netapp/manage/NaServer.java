// Stand-in for the storage vendor's management SDK connection: sends each API request as XML over HTTP(S) with basic authentication.
package netapp.manage;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Each request is POSTed to the device's XML request servlet as
 * {@code <netapp version="major.minor"><api>...</api></netapp>}; the reply's {@code results}
 * element is returned, or NaAPIFailedException thrown when its status is "failed". The API name
 * also goes into the query (api=name), so a device answering from files can tell the requests apart.
 */
public class NaServer {

	public static final String TRANSPORT_TYPE_HTTP = "HTTP";
	public static final String TRANSPORT_TYPE_HTTPS = "HTTPS";
	private static final String SERVLET = "/servlets/netapp.servlets.admin.XMLrequest_filer";

	private final String host;
	private int majorVersion;
	private int minorVersion;
	private String transport = TRANSPORT_TYPE_HTTP;
	private int port = 80;
	private String user;
	private String password;
	private int timeoutSeconds = 60;
	private HttpClient client;

	public NaServer(String host, int majorVersion, int minorVersion) {
		this.host = host;
		this.majorVersion = majorVersion;
		this.minorVersion = minorVersion;
	}

	public void setTransportType(String transport) {
		this.transport = transport;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void setAdminUser(String user, String password) {
		this.user = user;
		this.password = password;
	}

	public void setApiVersion(int majorVersion, int minorVersion) {
		this.majorVersion = majorVersion;
		this.minorVersion = minorVersion;
	}

	/** A non-positive timeout keeps the default. */
	public void setTimeout(int seconds) {
		if (seconds > 0) {
			this.timeoutSeconds = seconds;
		}
	}

	public NaElement invokeElem(NaElement request) throws Exception {
		if (client == null) {
			client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(timeoutSeconds)).build();
		}
		String body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><netapp version=\"" + majorVersion + "." + minorVersion
				+ "\" xmlns=\"http://www.netapp.com/filer/admin\">" + request + "</netapp>";
		String url = transport.toLowerCase() + "://" + host + ":" + port + SERVLET + "?api=" + URLEncoder.encode(request.getName(), StandardCharsets.UTF_8);
		HttpRequest httpRequest = HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(timeoutSeconds))
				.header("Content-Type", "text/xml; charset=\"UTF-8\"")
				.header("Authorization", "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8)))
				.POST(HttpRequest.BodyPublishers.ofString(body)).build();
		HttpResponse<byte[]> response = client.send(httpRequest, HttpResponse.BodyHandlers.ofByteArray());
		// A refused login is a plain IOException in this stub, whereas the vendor SDK throws its
		// NaAuthenticationException here.
		if (response.statusCode() == 401) {
			throw new IOException("Authorization failed");
		}
		// Any other status besides 200 is also only an IOException here, whereas the vendor SDK
		// reports it as an NaProtocolException.
		if (response.statusCode() != 200) {
			throw new IOException("Server returned HTTP response code " + response.statusCode() + " for " + url);
		}
		NodeList results = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(response.body())).getElementsByTagName("results");
		if (results.getLength() == 0) {
			throw new IOException("No results element in the reply to " + request.getName());
		}
		NaElement result = toNaElement((Element) results.item(0));
		if ("failed".equals(result.getAttr("status"))) {
			throw new NaAPIFailedException(result.getAttr("errno"), result.getAttr("reason"));
		}
		return result;
	}

	public void close() {
		client = null;
	}

	private static NaElement toNaElement(Element element) {
		NaElement naElement = new NaElement(element.getTagName());
		for (int i = 0; i < element.getAttributes().getLength(); i++) {
			Node attr = element.getAttributes().item(i);
			naElement.addAttr(attr.getNodeName(), attr.getNodeValue());
		}
		boolean hasChildElements = false;
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			if (children.item(i).getNodeType() == Node.ELEMENT_NODE) {
				naElement.addChildElem(toNaElement((Element) children.item(i)));
				hasChildElements = true;
			}
		}
		if (!hasChildElements) {
			naElement.setContent(element.getTextContent().trim());
		}
		return naElement;
	}
}
