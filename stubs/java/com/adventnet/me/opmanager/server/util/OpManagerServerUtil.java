// Stand-in for the host's server helper: the server's system settings are the JVM's system properties.
package com.adventnet.me.opmanager.server.util;

import java.util.Properties;

public class OpManagerServerUtil {

	/** The host's system settings (e.g. DISABLE_ONTAP_RESTAPI), here the live system properties. */
	public static Properties systemSettingsProps = System.getProperties();
}
