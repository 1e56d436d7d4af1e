package com.me.opstor.utils;

import com.adventnet.snmp.snmp2.SnmpVar;

/**
 * Helpers for FC switch name-server data.
 */
public class BrocadeUtil {

	/**
	 * The IPv4 address held by an IP address in hex-byte form ("0a:00:00:01" or a 16-byte IPv6
	 * address): the address itself for 4 bytes, the last 4 bytes of an IPv4-mapped (::ffff:a.b.c.d)
	 * or IPv4-compatible (::a.b.c.d) address. Null for any other address or none.
	 */
	public static String getIpv4AddressFromIpv6(String hexBytes) {
		if (hexBytes == null || hexBytes.trim().isEmpty()) {
			return null;
		}
		String[] parts = hexBytes.trim().split("[: ]");
		int[] bytes = new int[parts.length];
		try {
			for (int i = 0; i < parts.length; i++) {
				bytes[i] = Integer.parseInt(parts[i], 16);
			}
		} catch (NumberFormatException e) {
			return null;
		}
		if (bytes.length == 16) {
			for (int i = 0; i < 10; i++) {
				if (bytes[i] != 0) {
					return null;
				}
			}
			boolean mapped = bytes[10] == 0xff && bytes[11] == 0xff;
			boolean compatible = bytes[10] == 0 && bytes[11] == 0;
			if (!mapped && !compatible) {
				return null;
			}
			int[] v4 = new int[4];
			System.arraycopy(bytes, 12, v4, 0, 4);
			bytes = v4;
		}
		if (bytes.length != 4 || (bytes[0] | bytes[1] | bytes[2] | bytes[3]) == 0) {
			return null;
		}
		return bytes[0] + "." + bytes[1] + "." + bytes[2] + "." + bytes[3];
	}

	/** The FC port type code of a name-server entry (FC-GS): 1 N, 2 NL, 3 F/NL, 127 Nx, 129 F, 130 FL, 132 E, 133 B. */
	public static String getNsPortType(SnmpVar portType) {
		switch (SnmpUtil.getIntValue(portType, 0)) {
			case 1: return "N_Port";
			case 2: return "NL_Port";
			case 3: return "F/NL_Port";
			case 127: return "Nx_Port";
			case 129: return "F_Port";
			case 130: return "FL_Port";
			case 132: return "E_Port";
			case 133: return "B_Port";
			default: return "Unknown";
		}
	}
}
