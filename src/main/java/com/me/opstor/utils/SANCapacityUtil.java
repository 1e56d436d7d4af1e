package com.me.opstor.utils;

/**
 * Capacity unit conversions.
 */
public class SANCapacityUtil {

	/** Bytes (any number Double.parseDouble accepts) in GB of 1024^3 bytes. */
	public static double convertCapacityInBytesToGB(String bytes) {
		return Double.parseDouble(bytes) / Math.pow(1024, 3);
	}
}
