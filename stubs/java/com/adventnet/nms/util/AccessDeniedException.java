// Stand-in for the host's access-denied error.
package com.adventnet.nms.util;

public class AccessDeniedException extends Exception {

	public AccessDeniedException(String message) {
		super(message);
	}
}
