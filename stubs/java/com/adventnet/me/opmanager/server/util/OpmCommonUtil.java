// Stand-in for the host's common helper: this server does not run in FIPS mode.
package com.adventnet.me.opmanager.server.util;

public class OpmCommonUtil {

	public static boolean isFIPSModeEnabled() {
		return false;
	}
}
