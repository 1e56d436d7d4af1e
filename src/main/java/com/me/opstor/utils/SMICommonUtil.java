package com.me.opstor.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Conversions shared by the SMI-S (CIM) device code.
 */
public class SMICommonUtil {

	/** The CIM OperationalStatus value names, by value. */
	private static final String[] OPERATIONAL_STATUS = {"Unknown", "Other", "OK", "Degraded", "Stressed", "Predictive Failure",
			"Error", "Non-Recoverable Error", "Starting", "Stopping", "Stopped", "In Service", "No Contact", "Lost Communication",
			"Aborted", "Dormant", "Supporting Entity in Error", "Completed", "Power Mode"};

	/** The names of a CIM OperationalStatus array's values, e.g. [2] gives "OK"; "Unknown" for none. */
	public static String getOperationalStatus(List<?> statusValues) {
		if (statusValues == null || statusValues.isEmpty()) {
			return "Unknown";
		}
		List<String> names = new ArrayList<>();
		for (Object value : statusValues) {
			int code = Integer.parseInt(String.valueOf(value));
			names.add(code >= 0 && code < OPERATIONAL_STATUS.length ? OPERATIONAL_STATUS[code] : "Unknown");
		}
		return String.join(", ", names);
	}

	/** A count of blocks of blockSize bytes (both decimal text) in GB (1024-based). */
	public static Double convertBytesIntoGB(String value, String blockSize) {
		return Double.parseDouble(value) * Double.parseDouble(blockSize) / (1024L * 1024 * 1024);
	}
}
