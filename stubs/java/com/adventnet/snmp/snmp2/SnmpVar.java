// Stand-in for the host's SNMP library, on snmp4j: one SNMP value as the module reads it.
package com.adventnet.snmp.snmp2;

import java.nio.charset.StandardCharsets;

import org.snmp4j.smi.Counter64;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.SMIConstants;
import org.snmp4j.smi.Variable;

public class SnmpVar {

	final Variable value;

	SnmpVar(Variable value) {
		this.value = value;
	}

	// Wraps an snmp4j value in the matching class: strings, 64-bit counters and OIDs get their
	// own subclass, as the module casts to them.
	static SnmpVar of(Variable value) {
		switch (value.getSyntax()) {
		case SMIConstants.SYNTAX_OCTET_STRING:
			return new SnmpString(value);
		case SMIConstants.SYNTAX_COUNTER64:
			return new SnmpCounter64(value);
		case SMIConstants.SYNTAX_OBJECT_IDENTIFIER:
			return new SnmpOID((OID) value);
		default:
			return new SnmpVar(value);
		}
	}

	// The value as text: numbers in decimal (time ticks as the tick count), a printable string as
	// is, other strings as colon-separated hex, an OID with its leading dot, "NULL" for no value.
	@Override
	public String toString() {
		if (value instanceof Null) {
			return "NULL";
		}
		switch (value.getSyntax()) {
		case SMIConstants.SYNTAX_INTEGER:
		case SMIConstants.SYNTAX_COUNTER32:
		case SMIConstants.SYNTAX_GAUGE32:
		case SMIConstants.SYNTAX_TIMETICKS:
			return Long.toString(value.toLong());
		case SMIConstants.SYNTAX_COUNTER64:
			return Long.toUnsignedString(((Counter64) value).getValue());
		default:
			return value.toString();
		}
	}

	// The raw bytes of a string or IP address; for other values the bytes of toString().
	public byte[] toBytes() {
		if (value instanceof OctetString) {
			return ((OctetString) value).getValue();
		}
		if (value instanceof IpAddress) {
			return ((IpAddress) value).getInetAddress().getAddress();
		}
		return toString().getBytes(StandardCharsets.UTF_8);
	}

	// 0 for a value; for an SNMPv2 exception its tag as a signed byte: -128 noSuchObject,
	// -127 noSuchInstance, -126 endOfMibView.
	public int getError() {
		return value.isException() ? (byte) value.getSyntax() : 0;
	}
}
