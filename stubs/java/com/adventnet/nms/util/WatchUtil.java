// Stand-in for the host's network helper.
package com.adventnet.nms.util;

import java.net.InetAddress;

public class WatchUtil {

	public static String getDNSName(String ip) throws Exception {
		return InetAddress.getByName(ip).getCanonicalHostName();
	}
}
