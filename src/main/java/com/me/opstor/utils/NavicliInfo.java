package com.me.opstor.utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A block array as navicli describes it. parseGetAllResponse splits the getall output into its
 * sections (a title line over a line of dashes); parseAllEntityInformation reads the array, the
 * storage processor that answered (SP Identifier) with its ports, the disks, RAID groups, LUNs,
 * storage groups and enclosures from them, with their statistics counters. parseStoragePoolInfo
 * and parseAdditionalLunInfo read "storagepool -list" and "lun -list -all".
 */
public class NavicliInfo {

	public static class ClariionRaidInfo {
		public String name;
		public String location;
		public String model;
		public String fwVer;
		public String serialNo;
		public String wwn;
		/** Disks present (not empty or removed slots). */
		public int driveCount;
		/** Raw capacity of those disks in TB. */
		public double raidCapacity;
		double configCapacity;
		double freeCapacity;

		/** Logical capacity of the RAID groups in TB. */
		public double getConfigCapacity() {
			return configCapacity;
		}

		public double getUsedCapacity() {
			return round(configCapacity - freeCapacity);
		}

		/** Free capacity of the RAID groups in TB. */
		public double getFreeCapacity() {
			return freeCapacity;
		}
	}

	/** A storage processor with its statistics (counters since it started, and percentages). */
	public static class ClariionRaidControllerInfo {
		public String displayName;
		public String state;
		public long utilization;
		public long blocksRead;
		public long blocksWritten;
		public long totalReads;
		public long totalWrites;
		public long prctDirtyCachePages;
		public long writeCacheBlocksFlushed;
		public long highWaterFlushOn;
		public long idleFlushOn;
		public long lowWaterFlushOff;
		public long writeCacheFlushes;
	}

	public static class ClariionRaidControllerPortInfo {
		public int portIndex;
		public String state;
		public String fcId;
		public String portType;
		public String wwn;
		/** The port's own WWN and, when it is connected to a switch, the switch port's. */
		public String sourceWwn;
		public String destWwn;
		/** Gbit/s */
		public String speed;
	}

	public static class ClariionDiskInfo {
		/** "bus enclosure disk", e.g. "0 1 2" */
		public String diskIdentifier;
		/** The disk as navicli names it, e.g. "Bus 0 Enclosure 1 Disk 2" */
		public String diskKey;
		public String vendor = "";
		public String diskModel = "";
		public String prodRevision = "";
		public String serialNumber = "";
		public String driveType = "";
		/** MB */
		public String diskCapacity = "";
		public String diskState = "";
		/** null when navicli reports no health state */
		public String diskHealthState;
		public String raidGroupId = "";
		public String numLuns = "";
		public String hardReadErrors = "";
		public String hardWriteErrors = "";
		public String softReadErrors = "";
		public String softWriteErrors = "";
		public long utilization;
		public long kbytesRead;
		public long kbytesWritten;
		public long readRequests;
		public long writeRequests;
		public long serviceTime;
	}

	public static class ClariionRaidLunInfo {
		public String lunNumber;
		public String name;
		public String state;
		public String raidGroupId;
		public String poolName;
		public String owner;
		/** GB */
		public String capacity;
		public String consumedCapacity;
		public long utilization;
		public long blocksRead;
		public long blocksWritten;
		public long readRequests;
		public long writeRequests;
		public long writeCacheHits;
		public long forcedFlushes;
		public long readCacheHits;
	}

	public ClariionRaidInfo clariionRaidInfo = new ClariionRaidInfo();
	public ClariionRaidControllerInfo clariionRaidControllerInfo;
	public ClariionRaidControllerPortInfo[] clariionRaidControllerPortInfoArr = new ClariionRaidControllerPortInfo[0];
	public ClariionDiskInfo[] clariionDiskInfoArr;
	public Map<String, ClariionRaidLunInfo> clariionRaidLunInfoMap = new LinkedHashMap<String, ClariionRaidLunInfo>();
	/** Each RAID group, storage group, pool and enclosure: its navicli attributes by label. */
	public List<Map<String, String>> raidGroupList;
	public List<Map<String, String>> storageGroupList;
	public List<Map<String, String>> storagePoolList;
	public List<Map<String, String>> diskEnclosureList;
	public Map<String, String> spEnclosure;

	private final Map<String, List<String>> sections = new LinkedHashMap<String, List<String>>();

	public void parseGetAllResponse(String resp) {
		String[] lines = resp.split("\r?\n");
		List<String> current = new ArrayList<String>();
		sections.put("", current);
		for (int i = 0; i < lines.length; i++) {
			if (i + 1 < lines.length && !lines[i].trim().isEmpty() && lines[i + 1].trim().matches("-{3,}")) {
				current = new ArrayList<String>();
				sections.put(lines[i].trim(), current);
				i++;
			} else {
				current.add(lines[i]);
			}
		}
	}

	public void parseAllEntityInformation() {
		Map<String, String> agent = attributes(section("Agent/Host Information"));
		Map<String, String> array = attributes(section("Array Information"));
		clariionRaidInfo.name = array.get("Array Name");
		clariionRaidInfo.wwn = array.get("Array UID");
		clariionRaidInfo.location = agent.get("Desc");
		clariionRaidInfo.model = agent.get("Model");
		clariionRaidInfo.fwVer = agent.get("Revision");
		clariionRaidInfo.serialNo = agent.get("Serial No");

		String spName = "SP " + agent.get("SP Identifier");
		for (Map<String, String> sp : units(section("SP Information"), "Storage Processor")) {
			if (spName.equals(sp.get("Storage Processor"))) {
				clariionRaidControllerInfo = controller(sp);
			}
		}
		List<ClariionRaidControllerPortInfo> ports = new ArrayList<ClariionRaidControllerPortInfo>();
		for (Map<String, String> port : units(section("SP Port Information"), "SP Name")) {
			if (spName.equals(port.get("SP Name"))) {
				ports.add(port(port));
			}
		}
		clariionRaidControllerPortInfoArr = ports.toArray(new ClariionRaidControllerPortInfo[0]);

		List<ClariionDiskInfo> disks = new ArrayList<ClariionDiskInfo>();
		double rawMB = 0;
		for (Map<String, String> unit : units(section("Disk Information"), "Bus ")) {
			ClariionDiskInfo disk = disk(unit);
			disks.add(disk);
			String state = disk.diskState.toLowerCase();
			if (!state.isEmpty() && state.indexOf("empty") == -1 && state.indexOf("removed") == -1) {
				clariionRaidInfo.driveCount++;
				rawMB += number(disk.diskCapacity);
			}
		}
		clariionDiskInfoArr = disks.toArray(new ClariionDiskInfo[0]);
		clariionRaidInfo.raidCapacity = round(rawMB / (1024 * 1024));

		raidGroupList = units(section("RAID Group Information"), "RaidGroup ID");
		for (Map<String, String> group : raidGroupList) {
			clariionRaidInfo.configCapacity += blocksToTB(group.get("Logical Capacity (Blocks)"));
			clariionRaidInfo.freeCapacity += blocksToTB(group.get("Free Capacity (Blocks,non-contiguous)"));
		}
		clariionRaidInfo.configCapacity = round(clariionRaidInfo.configCapacity);
		clariionRaidInfo.freeCapacity = round(clariionRaidInfo.freeCapacity);

		for (Map<String, String> unit : units(section("LUN Information"), "LOGICAL UNIT NUMBER")) {
			ClariionRaidLunInfo lun = lun(unit.get("LOGICAL UNIT NUMBER"));
			lun.name = unit.get("Name");
			lun.state = unit.get("State");
			lun.raidGroupId = unit.get("RAIDGroup ID");
			lun.owner = unit.get("Current owner");
			lun.capacity = String.valueOf(round(number(unit.get("LUN Capacity(Megabytes)")) / 1024));
			lun.utilization = (long) number(unit.get("Prct Busy"));
			lun.blocksRead = (long) number(unit.get("Blocks Read"));
			lun.blocksWritten = (long) number(unit.get("Blocks Written"));
			lun.readRequests = (long) number(unit.get("Read Requests"));
			lun.writeRequests = (long) number(unit.get("Write Requests"));
			lun.writeCacheHits = (long) number(unit.get("Write Cache Hits"));
			lun.forcedFlushes = (long) number(unit.get("Forced Flushes"));
			lun.readCacheHits = (long) number(unit.get("Read Cache Hits"));
		}

		storageGroupList = units(section("Storage Group Information"), "Storage Group Name");
		diskEnclosureList = new ArrayList<Map<String, String>>();
		for (Map<String, String> enclosure : units(section("Enclosure Information"), "Enclosure Name")) {
			String type = enclosure.getOrDefault("Enclosure Type", "");
			if (type.startsWith("SPE") || type.startsWith("DPE")) {
				spEnclosure = enclosure;
			} else {
				diskEnclosureList.add(enclosure);
			}
		}
	}

	/** The pools of "storagepool -list". */
	public void parseStoragePoolInfo(String resp) {
		storagePoolList = units(lines(resp), "Pool Name");
	}

	/** The pool LUNs of "lun -list -all": added to the LUNs, or completing those already read. */
	public void parseAdditionalLunInfo(String resp) {
		for (Map<String, String> unit : units(lines(resp), "LOGICAL UNIT NUMBER")) {
			ClariionRaidLunInfo lun = lun(unit.get("LOGICAL UNIT NUMBER"));
			lun.name = unit.get("Name");
			lun.state = unit.get("Current State");
			lun.owner = unit.get("Current Owner");
			lun.poolName = unit.get("Pool Name");
			lun.capacity = unit.get("User Capacity (GBs)");
			lun.consumedCapacity = unit.get("Consumed Capacity (GBs)");
		}
	}

	/** Consumed capacity of the pools plus used capacity of the RAID groups, in TB. */
	public double getUsedCapacityForVNXBlock() {
		return round(poolCapacity("Consumed Capacity (GBs)") + clariionRaidInfo.getUsedCapacity());
	}

	/** Available capacity of the pools plus free capacity of the RAID groups, in TB. */
	public double getFreeCapacityForVNXBlock() {
		return round(poolCapacity("Available Capacity (GBs)") + clariionRaidInfo.getFreeCapacity());
	}

	private double poolCapacity(String label) {
		double gb = 0;
		if (storagePoolList != null) {
			for (Map<String, String> pool : storagePoolList) {
				gb += number(pool.get(label));
			}
		}
		return gb / 1024;
	}

	private ClariionRaidLunInfo lun(String number) {
		ClariionRaidLunInfo lun = clariionRaidLunInfoMap.get(number);
		if (lun == null) {
			lun = new ClariionRaidLunInfo();
			lun.lunNumber = number;
			clariionRaidLunInfoMap.put(number, lun);
		}
		return lun;
	}

	private static ClariionRaidControllerInfo controller(Map<String, String> sp) {
		ClariionRaidControllerInfo info = new ClariionRaidControllerInfo();
		info.displayName = sp.get("Storage Processor");
		info.state = sp.get("SP State");
		info.utilization = (long) number(sp.get("Prct Busy"));
		info.blocksRead = (long) number(sp.get("Blocks Read"));
		info.blocksWritten = (long) number(sp.get("Blocks Written"));
		info.totalReads = (long) number(sp.get("Total Reads"));
		info.totalWrites = (long) number(sp.get("Total Writes"));
		info.prctDirtyCachePages = (long) number(sp.get("Prct Dirty Cache Pages"));
		info.writeCacheBlocksFlushed = (long) number(sp.get("Write Cache Blocks Flushed"));
		info.highWaterFlushOn = (long) number(sp.get("High Water Flush On"));
		info.idleFlushOn = (long) number(sp.get("Idle Flush On"));
		info.lowWaterFlushOff = (long) number(sp.get("Low Water Flush Off"));
		info.writeCacheFlushes = (long) number(sp.get("Write Cache Flushes"));
		return info;
	}

	private static ClariionRaidControllerPortInfo port(Map<String, String> unit) {
		ClariionRaidControllerPortInfo port = new ClariionRaidControllerPortInfo();
		port.portIndex = Integer.parseInt(unit.get("SP Port ID"));
		port.state = unit.get("Port Status");
		port.fcId = unit.get("SP Source ID");
		port.portType = unit.get("Port Type");
		port.wwn = unit.get("SP UID");
		port.sourceWwn = port.wwn;
		if ("YES".equalsIgnoreCase(unit.get("Switch Present"))) {
			port.destWwn = unit.get("Switch UID");
		}
		// "4Gbps" -> "4"
		port.speed = unit.getOrDefault("Speed Value", "0").replaceAll("[^0-9.]", "");
		return port;
	}

	private static ClariionDiskInfo disk(Map<String, String> unit) {
		ClariionDiskInfo disk = new ClariionDiskInfo();
		// "Bus 0 Enclosure 1  Disk 2": the header line, kept under its marker "Bus "
		disk.diskKey = ("Bus " + unit.get("Bus ")).replaceAll("\\s+", " ");
		disk.diskIdentifier = disk.diskKey.replaceAll("[^0-9 ]", "").trim().replaceAll("\\s+", " ");
		disk.vendor = unit.getOrDefault("Vendor Id", "");
		disk.diskModel = unit.getOrDefault("Product Id", "");
		disk.prodRevision = unit.getOrDefault("Product Revision", "");
		disk.serialNumber = unit.getOrDefault("Serial Number", "");
		disk.driveType = unit.getOrDefault("Drive Type", "");
		disk.diskCapacity = unit.getOrDefault("Capacity", "");
		disk.diskState = unit.getOrDefault("State", "");
		disk.diskHealthState = unit.get("Health State");
		disk.raidGroupId = unit.getOrDefault("Raid Group ID", "");
		disk.numLuns = unit.getOrDefault("Number of Luns", "");
		disk.hardReadErrors = unit.getOrDefault("Hard Read Errors", "");
		disk.hardWriteErrors = unit.getOrDefault("Hard Write Errors", "");
		disk.softReadErrors = unit.getOrDefault("Soft Read Errors", "");
		disk.softWriteErrors = unit.getOrDefault("Soft Write Errors", "");
		disk.utilization = (long) number(unit.get("Prct Busy"));
		disk.serviceTime = (long) number(unit.get("Request Service Time"));
		disk.readRequests = (long) number(unit.get("Read Requests"));
		disk.writeRequests = (long) number(unit.get("Write Requests"));
		disk.kbytesRead = (long) number(unit.get("Kbytes Read"));
		disk.kbytesWritten = (long) number(unit.get("Kbytes Written"));
		return disk;
	}

	private List<String> section(String title) {
		return sections.getOrDefault(title, new ArrayList<String>());
	}

	private static List<String> lines(String text) {
		List<String> lines = new ArrayList<String>();
		for (String line : text.split("\r?\n")) {
			lines.add(line);
		}
		return lines;
	}

	/** The "Label: value" lines as a map; a label given on several lines keeps its values one per line. */
	private static Map<String, String> attributes(List<String> lines) {
		Map<String, String> attributes = new LinkedHashMap<String, String>();
		for (String line : lines) {
			int colon = line.indexOf(':');
			if (colon > 0) {
				attributes.merge(line.substring(0, colon).trim(), line.substring(colon + 1).trim(), (a, b) -> a + "\n" + b);
			}
		}
		return attributes;
	}

	/**
	 * The units of the lines, as attribute maps: each starts at the line labelled with the marker
	 * (or, for a line without a label, beginning with it), which is kept under the marker with the
	 * rest of the line as value, e.g. "LOGICAL UNIT NUMBER 5" gives "LOGICAL UNIT NUMBER" -> "5".
	 */
	private static List<Map<String, String>> units(List<String> lines, String marker) {
		List<Map<String, String>> units = new ArrayList<Map<String, String>>();
		List<String> unit = null;
		for (String line : lines) {
			int colon = line.indexOf(':');
			if (colon > 0 ? line.substring(0, colon).trim().equals(marker) : line.startsWith(marker)) {
				if (unit != null) {
					units.add(unit(unit, marker));
				}
				unit = new ArrayList<String>();
			}
			if (unit != null) {
				unit.add(line);
			}
		}
		if (unit != null) {
			units.add(unit(unit, marker));
		}
		return units;
	}

	private static Map<String, String> unit(List<String> lines, String marker) {
		String first = lines.get(0);
		Map<String, String> attributes = attributes(lines.subList(1, lines.size()));
		attributes.put(marker, first.indexOf(':') > 0 ? first.substring(first.indexOf(':') + 1).trim() : first.substring(marker.length()).trim());
		return attributes;
	}

	private static double number(String text) {
		try {
			return text == null ? 0 : Double.parseDouble(text.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** 512-byte blocks to TB. */
	private static double blocksToTB(String blocks) {
		return number(blocks) * 512 / Math.pow(1024, 4);
	}

	static double round(double value) {
		return Math.round(value * 100) / 100.0;
	}
}
