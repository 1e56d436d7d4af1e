package com.me.opstor.utils.cli;

/**
 * Unit conversions for capacities and times.
 */
public class SANCliUtil {

	/** Bytes (whole-number text) to terabytes (1024-based), two decimals. */
	public static String covertToTB(String bytes) {
		return String.format(java.util.Locale.ROOT, "%.2f", Double.parseDouble(bytes) / Math.pow(1024, 4));
	}
}
