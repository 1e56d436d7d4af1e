// Stand-in for the SBLIM CIM client library's CIMValue: a property value (String, Long, Double, Boolean, or a Vector of them for arrays).
package org.sblim.wbem.cim;

public class CIMValue {

	private final Object value;

	public CIMValue(Object value) {
		this.value = value;
	}

	public Object getValue() {
		return value;
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
