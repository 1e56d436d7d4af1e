/*
 * Turns a Clariion / VNX array's parsed navicli data into table rows staged in the caller's data
 * object. It also maps storage processor and port states to event severities and raises critical
 * events for RAID groups and LUNs in bad states. Each map or parsed entry becomes one row keyed by
 * the array's raid id, and keys missing from a map give null columns. Writing the data object is
 * left to the caller. Events go straight to the event manager through one private helper.
 */
package com.me.opstor.utils;

import com.adventnet.nms.eventdb.Event;
import com.adventnet.nms.eventdb.EventMgr;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.opstor.common.SANLogger;

import java.util.List;
import java.util.Map;

/**
 * Rows and events of a Clariion / VNX block array's storage groups, pools, RAID groups, LUNs,
 * enclosures and host ports, from its navicli data.
 */
public class EMCClariionUtil {

	static SANLogger out = new SANLogger(EMCClariionUtil.class.getName());

	/**
	 * One ClariionStorageGroup row is staged per map; an empty list stages nothing.
	 */
	public static void addClariionStorageGroup(DataObject dataObject, long raidId, List<Map<String, String>> groups) {
		for (Map<String, String> group : groups) {
			Row row = new Row("ClariionStorageGroup");
			row.set("RAID_ID", raidId);
			row.set("NAME", group.get("Storage Group Name"));
			row.set("UID", group.get("Storage Group UID"));
			row.set("HOSTS", group.get("Hosts"));
			row.set("LUNS", group.get("LUNs"));
			dataObject.addRow(row);
		}
	}

	public static void addClariionStoragePool(DataObject dataObject, long raidId, List<Map<String, String>> pools) {
		for (Map<String, String> pool : pools) {
			Row row = new Row("ClariionStoragePool");
			row.set("RAID_ID", raidId);
			row.set("NAME", pool.get("Pool Name"));
			row.set("POOL_ID", pool.get("Pool ID"));
			row.set("RAID_TYPE", pool.get("Raid Type"));
			row.set("DISK_TYPE", pool.get("Disk Type"));
			row.set("STATE", pool.get("State"));
			row.set("STATUS", pool.get("Status"));
			// Capacities and the percent are set as the map's strings, with no conversion.
			row.set("USER_CAPACITY", pool.get("User Capacity (GBs)"));
			row.set("CONSUMED_CAPACITY", pool.get("Consumed Capacity (GBs)"));
			row.set("AVAILABLE_CAPACITY", pool.get("Available Capacity (GBs)"));
			row.set("PERCENT_FULL", pool.get("Percent Full"));
			dataObject.addRow(row);
		}
	}

	/** 5 (clear) for a working storage processor, 1 (critical) for a faulted, removed or empty one, else 3. */
	public static int getSPSeverityFromState(String state) {
		// Null becomes empty, which matches no word and so gives 3. Matching ignores case, e.g.
		// "Present" gives 5.
		String s = state == null ? "" : state.toLowerCase();
		if (s.equals("present") || s.equals("ok") || s.equals("enabled")) {
			return 5;
		}
		// These are substring tests, e.g. "Faulted" contains "fault" and gives 1, while "Unknown"
		// matches nothing and gives 3.
		return s.contains("fault") || s.contains("fail") || s.contains("removed") || s.contains("empty") ? 1 : 3;
	}

	/** 5 (clear) for an online port, 1 (critical) for an offline, down or faulted one, else 3. */
	public static int getSPPortSeverityFromState(String state) {
		String s = state == null ? "" : state.toLowerCase();
		if (s.equals("online")) {
			return 5;
		}
		// Only the exact state online gives 5. For example, "Link Down" contains "down" and gives
		// 1, while "Disabled" gives 3.
		return s.contains("offline") || s.contains("down") || s.contains("fault") ? 1 : 3;
	}

	public static void addClariionRaidGroups(DataObject dataObject, long raidId, NavicliInfo info) {
		for (Map<String, String> group : info.raidGroupList) {
			Row row = new Row("ClariionRaidGroup");
			row.set("RAID_ID", raidId);
			row.set("GROUP_ID", group.get("RaidGroup ID"));
			row.set("RAID_TYPE", group.get("RaidGroup Type"));
			row.set("STATE", group.get("RaidGroup State"));
			row.set("DISKS", group.get("List of disks"));
			row.set("LUNS", group.get("List of luns"));
			row.set("LOGICAL_CAPACITY", group.get("Logical Capacity (Blocks)"));
			row.set("FREE_CAPACITY", group.get("Free Capacity (Blocks,non-contiguous)"));
			dataObject.addRow(row);
		}
	}

	/** A critical event for each RAID group whose state is invalid or halted. */
	public static void genRaidGroupStatusEvents(NavicliInfo info) {
		for (Map<String, String> group : info.raidGroupList) {
			String state = group.getOrDefault("RaidGroup State", "");
			// Matching is case-sensitive and by substring, so a state containing "Invalid" or
			// "Halted" raises the event but "invalid" does not. A group with no state reads as
			// empty and is skipped.
			if (state.contains("Invalid") || state.contains("Halted")) {
				// The component is keyed by group id, so events for the same group share one
				// entity across polls.
				event(info, "RAIDGROUP_" + group.get("RaidGroup ID"), "RAID GROUP " + group.get("RaidGroup ID") + " STATUS : " + state);
			}
		}
	}

	public static void addClariionRaidLunInfo(DataObject dataObject, String raidName, long raidId, NavicliInfo info) {
		for (NavicliInfo.ClariionRaidLunInfo lun : info.clariionRaidLunInfoMap.values()) {
			Row row = new Row("ClariionRaidLun");
			row.set("RAID_ID", raidId);
			row.set("LUN_NUMBER", lun.lunNumber);
			row.set("NAME", lun.name);
			row.set("STATE", lun.state);
			row.set("RAID_GROUP_ID", lun.raidGroupId);
			row.set("POOL_NAME", lun.poolName);
			row.set("OWNER", lun.owner);
			row.set("CAPACITY", lun.capacity);
			row.set("CONSUMED_CAPACITY", lun.consumedCapacity);
			// Each LUN row records the array's name as its parent.
			row.set("PARENT_NAME", raidName);
			dataObject.addRow(row);
		}
	}

	public static void addClariionStorageEnclosure(DataObject dataObject, long raidId, Map<String, String> enclosure) {
		// The storage processor enclosure and every disk enclosure go to the same table through
		// addEnclosureRow.
		addEnclosureRow(dataObject, raidId, enclosure);
	}

	public static void addClariionDiskEnclosure(DataObject dataObject, long raidId, List<Map<String, String>> enclosures) {
		for (Map<String, String> enclosure : enclosures) {
			addEnclosureRow(dataObject, raidId, enclosure);
		}
	}

	/** A critical event for each LUN that is neither bound nor ready. */
	public static void genLunStatusEvents(NavicliInfo info) {
		for (NavicliInfo.ClariionRaidLunInfo lun : info.clariionRaidLunInfoMap.values()) {
			// A LUN with no state raises nothing. The test is exact and case-sensitive, so "Bound"
			// and "Ready" are the only quiet states; e.g. "Faulted" raises an event.
			if (lun.state != null && !lun.state.equals("Bound") && !lun.state.equals("Ready")) {
				event(info, "LUN_" + lun.lunNumber, "RAID LUN " + lun.lunNumber + " STATUS : " + lun.state);
			}
		}
	}

	/** The host ports of each storage group ("Host Port: <host WWN> <SP name> <SP port>" lines). */
	public static void addClariionHostPortMapInfo(DataObject dataObject, long raidId, NavicliInfo info) {
		for (Map<String, String> group : info.storageGroupList) {
			if (group.get("Host Port") == null) {
				continue;
			}
			// The Host Port value holds one line per host port.
			for (String hostPort : group.get("Host Port").split("\n")) {
				String[] words = hostPort.trim().split("\\s+");
				Row row = new Row("ClariionHostPortMap");
				row.set("RAID_ID", raidId);
				row.set("STORAGE_GROUP", group.get("Storage Group Name"));
				row.set("HOST_WWN", words[0]);
				// Words are split on whitespace. For example, "hostwwn SP A 2" gives HOST_WWN
				// hostwwn, SP_NAME "SP A" and SP_PORT 2, while a two-word line keeps its WWN with
				// null SP columns.
				row.set("SP_NAME", words.length > 2 ? words[1] + " " + words[2] : null);
				row.set("SP_PORT", words.length > 3 ? words[3] : null);
				dataObject.addRow(row);
			}
		}
	}

	private static void addEnclosureRow(DataObject dataObject, long raidId, Map<String, String> enclosure) {
		Row row = new Row("ClariionEnclosure");
		row.set("RAID_ID", raidId);
		row.set("NAME", enclosure.get("Enclosure Name"));
		row.set("TYPE", enclosure.get("Enclosure Type"));
		row.set("STATE", enclosure.get("State"));
		row.set("POWER_A_STATE", enclosure.get("Power A State"));
		row.set("POWER_B_STATE", enclosure.get("Power B State"));
		row.set("FAN_STATE", enclosure.get("Fan State"));
		dataObject.addRow(row);
	}

	private static void event(NavicliInfo info, String component, String text) {
		try {
			Event event = new Event();
			event.setSource(info.clariionRaidInfo.name);
			// The entity joins the array name with the component, e.g. LUN_5, keeping each
			// component's events apart.
			event.setEntity(info.clariionRaidInfo.name + "_" + component);
			event.setCategory("RAID");
			// Every event raised here has severity 1.
			event.setSeverity(1);
			event.setText(text);
			EventMgr.emgr.addEvent(event);
		} catch (Exception e) {
			// Failures are logged and not thrown, so one failed event does not stop the loop that
			// raised it.
			out.throwing(e);
		}
	}
}
