// Stand-in for the WBEM client library's CIMException: a failed CIM operation, its message starting with the CIM error id.
package javax.wbem.cim;

public class CIMException extends Exception {

	private final String id;

	public CIMException(String id, String message) {
		super(message);
		this.id = id;
	}

	/** For example CIM_ERR_ACCESS_DENIED. */
	public String getID() {
		return id;
	}
}
