// Stand-in for the CIM-XML transport of the two CIM client libraries (javax.wbem, org.sblim.wbem):
// sends each CIM operation to the device stand-in over HTTP and reads the instances it answers.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * One CIM operation is one POST to /namespace/operation/ClassName[/keyValue...], the key values
 * of the source object in their order, with the operation's parameters as the query
 * (assocClass, resultClass, role, resultRole in that order; absent ones left out) and Basic
 * credentials. The device answers a JSON list of instances:
 * [{"className": "...", "keys": {"Name": "..."}, "properties": {"ElementName": "...", ...}}];
 * key properties count as properties too. A JSON array value becomes a Vector, a whole number a
 * Long. Errors carry the CIM error id: a refused login CIM_ERR_ACCESS_DENIED, a namespace the device
 * has no answer for (POST /namespace) CIM_ERR_INVALID_NAMESPACE, an operation it has no answer for
 * CIM_ERR_NOT_FOUND, no device at the address CIMCLIENT_ERR_CONNECTION_FAILED.
 */
public class CimHttp {

	public static class Instance {
		public final String className;
		public final Map<String, Object> keys = new LinkedHashMap<>();
		public final Map<String, Object> properties = new LinkedHashMap<>();

		Instance(String className) {
			this.className = className;
		}
	}

	public static class CimError extends Exception {
		public final String id;

		public CimError(String id, String detail) {
			super(id + ": " + detail);
			this.id = id;
		}
	}

	private static final HttpClient CLIENT = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();
	private final String scheme;
	private final String host;
	private final int port;
	private final String namespace;
	private final String authorization;

	public CimHttp(String scheme, String host, int port, String namespace, String user, String password) {
		this.scheme = scheme;
		this.host = host;
		this.port = port;
		this.namespace = namespace.startsWith("/") ? namespace.substring(1) : namespace;
		this.authorization = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
	}

	/** params are name, value pairs; pairs with a null value are left out. */
	public List<Instance> call(String operation, String className, Iterable<Object> keyValues, String... params) throws CimError {
		StringBuilder path = new StringBuilder("/" + namespace + "/" + operation + "/" + className);
		for (Object value : keyValues) {
			path.append('/').append(value);
		}
		StringBuilder query = new StringBuilder();
		for (int i = 0; i + 1 < params.length; i += 2) {
			if (params[i + 1] != null) {
				query.append(query.length() == 0 ? "" : "&").append(params[i]).append('=').append(params[i + 1]);
			}
		}
		HttpResponse<String> response = post(path.toString(), query.length() == 0 ? null : query.toString());
		if (response.statusCode() == 404) {
			if (post("/" + namespace, null).statusCode() == 404) {
				throw new CimError("CIM_ERR_INVALID_NAMESPACE", "no namespace " + namespace + " on " + host + ":" + port);
			}
			throw new CimError("CIM_ERR_NOT_FOUND", operation + " " + className + " " + keyValues);
		}
		if (response.statusCode() != 200) {
			throw new CimError("CIM_ERR_FAILED", "HTTP " + response.statusCode() + " " + response.body());
		}
		List<Instance> instances = new ArrayList<>();
		for (JsonElement element : JsonParser.parseString(response.body()).getAsJsonArray()) {
			JsonObject json = element.getAsJsonObject();
			Instance instance = new Instance(json.get("className").getAsString());
			for (Map.Entry<String, JsonElement> key : json.getAsJsonObject("keys").entrySet()) {
				instance.keys.put(key.getKey(), value(key.getValue()));
			}
			instance.properties.putAll(instance.keys);
			if (json.has("properties")) {
				for (Map.Entry<String, JsonElement> property : json.getAsJsonObject("properties").entrySet()) {
					instance.properties.put(property.getKey(), value(property.getValue()));
				}
			}
			instances.add(instance);
		}
		return instances;
	}

	private HttpResponse<String> post(String path, String query) throws CimError {
		try {
			HttpRequest request = HttpRequest.newBuilder(new URI(scheme, null, host, port, path, query, null))
					.header("Authorization", authorization).POST(HttpRequest.BodyPublishers.noBody()).build();
			HttpResponse<String> response = CLIENT.send(request, HttpResponse.BodyHandlers.ofString());
			if (response.statusCode() == 401) {
				throw new CimError("CIM_ERR_ACCESS_DENIED", "login refused by " + host + ":" + port);
			}
			return response;
		} catch (CimError e) {
			throw e;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new CimError("CIMCLIENT_ERR_CONNECTION_FAILED", e.toString());
		} catch (Exception e) {
			throw new CimError("CIMCLIENT_ERR_CONNECTION_FAILED", scheme + "://" + host + ":" + port + " " + e);
		}
	}

	private static Object value(JsonElement json) {
		if (json.isJsonNull()) {
			return null;
		}
		if (json.isJsonArray()) {
			Vector<Object> values = new Vector<>();
			for (JsonElement element : (JsonArray) json) {
				values.add(value(element));
			}
			return values;
		}
		JsonPrimitive primitive = json.getAsJsonPrimitive();
		if (primitive.isBoolean()) {
			return primitive.getAsBoolean();
		}
		if (primitive.isNumber()) {
			return primitive.getAsString().matches("-?\\d+") ? (Object) primitive.getAsLong() : (Object) primitive.getAsDouble();
		}
		return primitive.getAsString();
	}
}
