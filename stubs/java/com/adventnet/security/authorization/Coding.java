// Stand-in for the host's encoding of stored credentials: Base64 (UTF-8) here.
package com.adventnet.security.authorization;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class Coding {

	/** The clear text of a stored (encoded) value. */
	public static String convertFromBase(String encoded) throws Exception {
		return new String(Base64.getDecoder().decode(encoded), StandardCharsets.UTF_8);
	}

	/** The stored (encoded) form of a clear text. */
	public static String convertToNewBase(String text) throws Exception {
		return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}
}
