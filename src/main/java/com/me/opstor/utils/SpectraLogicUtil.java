package com.me.opstor.utils;

import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

/**
 * OIDs and table helpers for Spectra Logic tape libraries (the vendor's library MIBs under
 * enterprise 3478).
 */
public class SpectraLogicUtil {

	private static final String T950_STATUS = ".1.3.6.1.4.1.3478.1.1.3.1.1.2.1.1.1.";
	private static final String T120_STATUS = ".1.3.6.1.4.1.3478.1.1.3.2.1.2.1.1.1.";

	/**
	 * The general status scalars polled per model: [0] the T120 (power, entry/exit port), [1]
	 * every other model, laid out as the T950's (power, fans, TAP 1, TAP 2).
	 */
	public static final String[][] SL_STATUSPOLLOID = {
			{T120_STATUS + "1.0", T120_STATUS + "2.0"},
			{T950_STATUS + "1.0", T950_STATUS + "2.0", T950_STATUS + "3.0", T950_STATUS + "4.0"}};

	/** Stages the library's component statuses (codes as polled, "Not Available" where the model has none). */
	public static void updateLibraryStatus(DataObject dataObject, ManagedObject mo, Long deviceId, String powerStatus, String fanStatus, String tap1Status, String tap2Status, String entryExitPortStatus) throws Exception {
		Row row = SANDBUtil.stageRow(dataObject, "SpectraLogicLibrary", "DEVICE_ID", deviceId);
		row.set("MODEL", mo.getUserProperty("modelName"));
		row.set("POWER_STATUS", statusName(powerStatus, "OK", "Failure"));
		row.set("FAN_STATUS", statusName(fanStatus, "OK", "Warning", "Failure"));
		row.set("TAP1_STATUS", statusName(tap1Status, "OK", "Warning", "Failure"));
		row.set("TAP2_STATUS", statusName(tap2Status, "OK", "Warning", "Failure"));
		row.set("ENTRY_EXIT_PORT_STATUS", statusName(entryExitPortStatus, "OK", "Warning", "Failure"));
	}

	// The name of a status code numbered from 1; other text is kept as it is.
	private static String statusName(String code, String... names) {
		try {
			int index = Integer.parseInt(code.trim()) - 1;
			return index >= 0 && index < names.length ? names[index] : "Unknown";
		} catch (NumberFormatException e) {
			return code;
		}
	}
}
