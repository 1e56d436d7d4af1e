// Stand-in for the host's SNMP library, on snmp4j: an OCTET STRING value.
package com.adventnet.snmp.snmp2;

import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.Variable;

public class SnmpString extends SnmpVar {

	SnmpString(Variable value) {
		super(value);
	}

	// The bytes as two-digit lower-case hex separated by colons, e.g. "0a:00:00:01".
	public String toByteString() {
		return ((OctetString) value).toHexString();
	}
}
