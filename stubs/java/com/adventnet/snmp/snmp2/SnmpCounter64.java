// Stand-in for the host's SNMP library, on snmp4j: a Counter64 value.
package com.adventnet.snmp.snmp2;

import org.snmp4j.smi.Counter64;
import org.snmp4j.smi.Variable;

public class SnmpCounter64 extends SnmpVar {

	SnmpCounter64(Variable value) {
		super(value);
	}

	// The counter as an unsigned decimal number.
	public String getNumericValueAsString() {
		return Long.toUnsignedString(((Counter64) value).getValue());
	}
}
