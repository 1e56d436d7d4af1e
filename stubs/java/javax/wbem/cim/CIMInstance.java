// Stand-in for the WBEM client library's CIMInstance: an instance's object path and properties.
package javax.wbem.cim;

import java.util.Vector;

public class CIMInstance {

	private final CIMObjectPath objectPath;
	private final Vector<CIMProperty> properties;

	public CIMInstance(CIMObjectPath objectPath, Vector<CIMProperty> properties) {
		this.objectPath = objectPath;
		this.properties = properties;
	}

	public CIMObjectPath getObjectPath() {
		return objectPath;
	}

	/** The named property, or null when the instance has none of that name. */
	public CIMProperty getProperty(String name) {
		for (CIMProperty property : properties) {
			if (property.getName().equalsIgnoreCase(name)) {
				return property;
			}
		}
		return null;
	}

	@Override
	public String toString() {
		return "instance of " + objectPath.getObjectName() + " " + properties;
	}
}
