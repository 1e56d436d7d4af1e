// Stand-in for the host's network-level managed object: a managed object whose SNMP port,
// community and parent are kept among its user properties (snmpport, community, parentKey).
package com.adventnet.nms.topodb;

public class TopoObject extends ManagedObject {

	/** The SNMP port, 161 when none is set. */
	public int getSnmpport() {
		String port = getUserProperty("snmpport");
		return port == null ? 161 : Integer.parseInt(port);
	}

	public String getCommunity() {
		return getUserProperty("community");
	}

	/** The name of the object this one belongs to, or null. */
	public String getParentKey() {
		return getUserProperty("parentKey");
	}
}
