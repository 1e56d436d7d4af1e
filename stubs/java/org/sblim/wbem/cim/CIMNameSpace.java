// Stand-in for the SBLIM CIM client library's CIMNameSpace: the CIM server's address and namespace, from a URI.
package org.sblim.wbem.cim;

import java.net.URI;

public class CIMNameSpace {

	private final URI uri;

	/** For example http://host:5988/root/cimv2. */
	public CIMNameSpace(String uri) {
		this.uri = URI.create(uri);
	}

	public String getHost() {
		return uri.getHost();
	}

	public int getPort() {
		return uri.getPort();
	}

	public String getScheme() {
		return uri.getScheme();
	}

	public String getNameSpace() {
		return uri.getPath().substring(1);
	}

	@Override
	public String toString() {
		return uri.toString();
	}
}
