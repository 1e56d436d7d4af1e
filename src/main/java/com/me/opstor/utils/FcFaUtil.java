package com.me.opstor.utils;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

/**
 * Status helpers for FC switches read through the Fibre Alliance FC management MIB (FCMGMT-MIB).
 */
public class FcFaUtil {

	/**
	 * connUnitStatus: 1 unknown, 2 unused, 3 ok, 4 warning, 5 failed.
	 */
	public static String getSwitchOperStatus(String status) {
		switch (status == null ? "" : status.trim()) {
			case "1": return "UNKNOWN";
			case "2": return "UNUSED";
			case "3": return "OK";
			case "4": return "WARNING";
			case "5": return "FAILED";
			default: return "Not Available";
		}
	}

	/** The event severity of a connUnitStatus: ok 5 (clear), warning 3, failed 1, anything else 4. */
	public static int getSeverityFromStatus(String status) {
		switch (status == null ? "" : status.trim()) {
			case "3": return 5;
			case "4": return 3;
			case "5": return 1;
			default: return 4;
		}
	}

	/** Stages the switch's new operational and admin status on its FcFaSwitch row. */
	public static void updateSwitchStatusFields(DataObject dataObject, Long deviceId, String operStatus, String adminStatus) throws Exception {
		Row row = SANDBUtil.stageRow(dataObject, "FcFaSwitch", "DEVICE_ID", deviceId);
		row.set("OPER_STATUS", operStatus);
		row.set("ADMIN_STATUS", adminStatus);
	}
}
