package com.me.opstor.datacollector;

/**
 * Helpers for the status read by the SMI data collectors.
 */
public class SMIDataCollectorHelper {

	/** Whether a component is available: its OperationalStatus values (text, "," between) include OK (2). */
	public static boolean availabilityState(String operationalStatus) {
		if (operationalStatus == null) {
			return false;
		}
		for (String value : operationalStatus.split(",")) {
			if (value.trim().equals("2")) {
				return true;
			}
		}
		return false;
	}
}
