// Stand-in for the host's storage error.
package com.adventnet.nms.store;

public class NmsStorageException extends Exception {

	public NmsStorageException(String message) {
		super(message);
	}
}
