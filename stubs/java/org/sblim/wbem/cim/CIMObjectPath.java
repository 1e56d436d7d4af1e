// Stand-in for the SBLIM CIM client library's CIMObjectPath: a class name and, for an instance, its key properties.
package org.sblim.wbem.cim;

import java.util.Vector;

public class CIMObjectPath {

	private final String objectName;
	private final Vector<CIMProperty> keys;

	public CIMObjectPath(String objectName) {
		this(objectName, new Vector<>());
	}

	public CIMObjectPath(String objectName, Vector<CIMProperty> keys) {
		this.objectName = objectName;
		this.keys = keys;
	}

	public String getObjectName() {
		return objectName;
	}

	public Vector<CIMProperty> getKeys() {
		return keys;
	}

	@Override
	public String toString() {
		return objectName + keys;
	}
}
