// Stand-in for the host's SNMP library, on snmp4j: an object identifier (a varbind's name or an OID value).
package com.adventnet.snmp.snmp2;

import org.snmp4j.smi.OID;

public class SnmpOID extends SnmpVar {

	public SnmpOID(OID oid) {
		super(oid);
	}

	// Dotted, with a leading dot, e.g. ".1.3.6.1.2.1.1.5.0".
	@Override
	public String toString() {
		return "." + ((OID) value).toDottedString();
	}
}
