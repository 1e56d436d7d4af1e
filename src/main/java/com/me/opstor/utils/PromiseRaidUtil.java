package com.me.opstor.utils;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.snmp.snmp2.SnmpVarBind;

/**
 * OIDs, value names and table helpers for Promise RAID subsystems read over SNMP (the vendor's
 * RAID MIB under enterprise 7933: physical drive, disk array and controller port tables).
 */
public class PromiseRaidUtil {

	private static final String PHYDRV = ".1.3.6.1.4.1.7933.1.20.2.1.1.";

	/**
	 * Columns of the physical drive table (instance: subsystem.drive) in the order the status
	 * poller reads them: 0 model, 1 operational status, 2 physical capacity (bytes, Counter64),
	 * 3 serial number, 4 firmware, 5 protocol version, 6 block size, 7 configurable capacity
	 * (bytes, Counter64), 8 used capacity (bytes, Counter64), 9 interface type code, 10 power
	 * saving level code, 11 SMART status code, 12 drive id.
	 */
	public static final String[] DISK_INFO = {PHYDRV + "4", PHYDRV + "8", PHYDRV + "17", PHYDRV + "5", PHYDRV + "6", PHYDRV + "9",
			PHYDRV + "10", PHYDRV + "18", PHYDRV + "19", PHYDRV + "20", PHYDRV + "21", PHYDRV + "22", PHYDRV + "1"};

	private static final String[] UNITS = {"KB", "MB", "GB", "TB", "PB"};

	/** The last sub-identifier of the binding's OID (the row's own index). */
	public static String getInstanceString(SnmpVarBind varBind) {
		return subId(varBind, 1);
	}

	/** The sub-identifier before the last one (the index of the row's parent, e.g. the subsystem of a drive). */
	public static String getInstanceIndex(SnmpVarBind varBind) {
		return subId(varBind, 2);
	}

	/** The third sub-identifier from the end (e.g. the subsystem of a controller port). */
	public static String getInstanceIndexFromEnSubDiv(SnmpVarBind varBind) {
		return subId(varBind, 3);
	}

	// The n-th sub-identifier from the end of the binding's OID, or null.
	private static String subId(SnmpVarBind varBind, int fromEnd) {
		if (varBind == null) {
			return null;
		}
		String[] ids = varBind.getObjectID().toString().split("\\.");
		return ids.length > fromEnd ? ids[ids.length - fromEnd] : null;
	}

	/** A byte count in the largest unit from KB up to PB that keeps it at 1 or more, e.g. "1.5 TB". */
	public static String convertBytesIntoKbUptoPb(String bytes) {
		double value = Double.parseDouble(bytes) / 1024;
		int unit = 0;
		while (value >= 1024 && unit < UNITS.length - 1) {
			value /= 1024;
			unit++;
		}
		return String.format("%.2f %s", value, UNITS[unit]);
	}

	/** Drive interface type code: 1 SATA, 2 SAS, 3 SATA SSD, 4 SAS SSD. */
	public static String getDiskInterfaceType(int code) {
		return name(code, 1, "SATA", "SAS", "SATA SSD", "SAS SSD");
	}

	/** Drive power saving level code: 0 disabled, 1 to 3 the level. */
	public static String getDiskPowerSavingLevel(int code) {
		return name(code, 0, "Disabled", "Level 1", "Level 2", "Level 3");
	}

	/** Drive SMART status code: 0 not supported, 1 OK, 2 failure predicted. */
	public static String getDiskSmartStatus(int code) {
		return name(code, 0, "Not Supported", "OK", "Failure Predicted");
	}

	/** GB to TB, to two decimals. */
	public static double convertCapacityInGBToTB(Double capacityInGB) {
		return Math.round(capacityInGB / 1024 * 100) / 100.0;
	}

	/** Controller port link status code: 1 up, 2 down. */
	public static String getCtrlLinkStatus(int code) {
		return name(code, 1, "Up", "Down");
	}

	/** Stages the capacities of the RAID's disk array (storage pool). */
	public static void updateStoragePoolCapacity(DataObject dataObject, Long raidId, String poolId, String physicalCapacity, String configuredCapacity, String freeCapacity, String usedCapacity) throws Exception {
		Row row = SANDBUtil.stageRow(dataObject, "PromiseStoragePool", "RAID_ID", raidId, "POOL_ID", poolId);
		row.set("PHYSICAL_CAPACITY", physicalCapacity);
		row.set("CONFIGURED_CAPACITY", configuredCapacity);
		row.set("FREE_CAPACITY", freeCapacity);
		row.set("USED_CAPACITY", usedCapacity);
	}

	/** Stages the link status of the RAID's controller port of that index. */
	public static void updateControllerPortStatus(DataObject dataObject, Long raidId, String portIndex, String linkStatus) throws Exception {
		SANDBUtil.stageRow(dataObject, "PromiseRaidControllerPort", "RAID_ID", raidId, "PORT_INDEX", portIndex).set("LINK_STATUS", linkStatus);
	}

	// The name of a code numbered from first, or "Unknown".
	private static String name(int code, int first, String... names) {
		int index = code - first;
		return index >= 0 && index < names.length ? names[index] : "Unknown";
	}
}
