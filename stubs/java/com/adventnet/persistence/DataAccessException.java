// Stand-in for the host's persistence error.
package com.adventnet.persistence;

public class DataAccessException extends Exception {

	private int errorCode;

	public DataAccessException(String message) {
		super(message);
	}

	/** With the database's error code. */
	public DataAccessException(String message, int errorCode) {
		super(message);
		this.errorCode = errorCode;
	}

	/** The database's error code, 0 when none was given. */
	public int getErrorCode() {
		return errorCode;
	}
}
