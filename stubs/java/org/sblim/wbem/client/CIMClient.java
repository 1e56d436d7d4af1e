// Stand-in for the SBLIM CIM client library's CIMClient: each CIM operation goes to the CIM server
// over HTTP (standin.CimHttp) and its answer comes back as CIMInstance objects.
package org.sblim.wbem.client;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.sblim.wbem.cim.CIMException;
import org.sblim.wbem.cim.CIMInstance;
import org.sblim.wbem.cim.CIMNameSpace;
import org.sblim.wbem.cim.CIMObjectPath;
import org.sblim.wbem.cim.CIMProperty;
import org.sblim.wbem.cim.CIMValue;

import standin.CimHttp;

public class CIMClient {

	private final CimHttp http;

	/** Connects lazily: a wrong address, namespace or login shows on the first operation. */
	public CIMClient(CIMNameSpace nameSpace, UserPrincipal principal, PasswordCredential credential) {
		this.http = new CimHttp(nameSpace.getScheme(), nameSpace.getHost(), nameSpace.getPort(), nameSpace.getNameSpace(),
				principal.getUserName(), credential.getUserPassword());
	}

	/** The instances of the class (and, the server's answer being deep, of its subclasses). */
	public Enumeration enumerateInstances(CIMObjectPath path, boolean deep, boolean localOnly, boolean includeQualifiers,
			boolean includeClassOrigin, String[] propertyList) throws CIMException {
		return call("enumerateInstances", path);
	}

	/** The instances associated with the path's instance; null names match any. */
	public Enumeration associators(CIMObjectPath path, String assocClass, String resultClass, String role, String resultRole,
			boolean includeQualifiers, boolean includeClassOrigin, String[] propertyList) throws CIMException {
		return call("associators", path, "assocClass", assocClass, "resultClass", resultClass, "role", role, "resultRole", resultRole);
	}

	public void close() {
	}

	private Enumeration call(String operation, CIMObjectPath path, String... params) throws CIMException {
		List<Object> keyValues = new ArrayList<>();
		for (CIMProperty key : path.getKeys()) {
			keyValues.add(key.getValue().getValue());
		}
		try {
			Vector<CIMInstance> instances = new Vector<>();
			for (CimHttp.Instance answer : http.call(operation, path.getObjectName(), keyValues, params)) {
				instances.add(new CIMInstance(new CIMObjectPath(answer.className, properties(answer.keys)), properties(answer.properties)));
			}
			return instances.elements();
		} catch (CimHttp.CimError e) {
			throw new CIMException(e.id, e.getMessage());
		}
	}

	private static Vector<CIMProperty> properties(Map<String, Object> values) {
		Vector<CIMProperty> properties = new Vector<>();
		values.forEach((name, value) -> properties.add(new CIMProperty(name, new CIMValue(value))));
		return properties;
	}
}
