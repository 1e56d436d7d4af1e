// Stand-in for the host's common helper: this server does not run in FIPS mode; host names by DNS.
package com.adventnet.me.opmanager.server.util;

public class OpmCommonUtil {

	private static final OpmCommonUtil INSTANCE = new OpmCommonUtil();

	public static OpmCommonUtil getInstance() {
		return INSTANCE;
	}

	/** The address's host name (the address itself when it has none). */
	public String getHostName(String ipAddress) {
		try {
			return java.net.InetAddress.getByName(ipAddress).getHostName();
		} catch (java.net.UnknownHostException e) {
			return ipAddress;
		}
	}

	public static boolean isFIPSModeEnabled() {
		return false;
	}
}
