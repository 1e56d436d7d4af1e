// Stand-in for the host's ping: a reachability check of the host (InetAddress.isReachable), tried
// again up to pingRetries times with pingTimeout seconds each.
package com.adventnet.nms.util;

import java.net.InetAddress;
import java.util.Properties;

public class Ping {

	public static boolean ping(Properties props) {
		int timeout = Integer.parseInt(props.getProperty("pingTimeout", "1"));
		int retries = Integer.parseInt(props.getProperty("pingRetries", "0"));
		try {
			InetAddress host = InetAddress.getByName(props.getProperty("hostName"));
			for (int i = 0; i <= retries; i++) {
				if (host.isReachable(timeout * 1000)) {
					return true;
				}
			}
		} catch (Exception e) {
			// An unknown or unusable host is not reachable.
		}
		return false;
	}
}
