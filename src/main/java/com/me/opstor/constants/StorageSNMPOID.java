/*
 * Holds the SNMP object identifiers and MIB module names used to poll storage systems, as public
 * static final String constants and String arrays on a class with no methods. Most entries are
 * vendor groups under .1.3.6.1.4.1, plus host-resources and system objects under .1.3.6.1.2.1.
 * Some constants name a table or column to walk, some name a single object to get, and the arrays
 * bundle several columns of one table so they can be requested together. Nothing here keeps state
 * beyond these fixed values, so no call order applies.
 */
package com.me.opstor.constants;

/**
 * A holder of constants only, with no methods or instance fields.
 */
public class StorageSNMPOID {

	// Synology
	/////Synology DiskStation MIB 
	public static final String SYNOLOGY_DSM_SYSTEM_STATUS = ".1.3.6.1.4.1.6574.1.1";
	public static final String SYNOLOGY_DSM_TEMPERATURE = ".1.3.6.1.4.1.6574.1.2";
	public static final String SYNOLOGY_DSM_POWERSTATUS = ".1.3.6.1.4.1.6574.1.3";
	/**
	 * System fan and CPU fan are siblings .4.1 and .4.2 under the same .4 node, so a walk of
	 * .1.3.6.1.4.1.6574.1.4 would return both.
	 */
	public static final String SYNOLOGY_DSM_SYSTEM_FAN_STATUS = ".1.3.6.1.4.1.6574.1.4.1";
	public static final String SYNOLOGY_DSM_CPU_FAN_STATUS = ".1.3.6.1.4.1.6574.1.4.2";
	/**
	 * Model, serial number and version end in .0, the SNMP instance suffix for a scalar, so a
	 * single GET reads them as written; the neighbouring status, temperature, power and upgrade
	 * OIDs name the object without an instance suffix.
	 */
	public static final String SYNOLOGY_DSM_MODEL = ".1.3.6.1.4.1.6574.1.5.1.0";
	public static final String SYNOLOGY_DSM_SERIAL_NUMBER = ".1.3.6.1.4.1.6574.1.5.2.0";
	public static final String SYNOLOGY_DSM_VERSION = ".1.3.6.1.4.1.6574.1.5.3.0";
	public static final String SYNOLOGY_DSM_UPGRADE_AVAILABLE = ".1.3.6.1.4.1.6574.1.5.4";
	
	/////Synology DiskStaion Disk Table MIB
	public static final String SYNOLOGY_DSM_DISK_TABLE  = ".1.3.6.1.4.1.6574.2.1";
	/**
	 * Each column sits under the table OID plus .1 (the entry) and a column number, so walking one
	 * column yields one value per disk with the row index appended; the same index links a disk's
	 * name, model, type, status and temperature.
	 */
	public static final String SYNOLOGY_DSM_DISK_NAME = ".1.3.6.1.4.1.6574.2.1.1.2";
	public static final String SYNOLOGY_DSM_DISK_MODEL = ".1.3.6.1.4.1.6574.2.1.1.3";
	public static final String SYNOLOGY_DSM_DISK_TYPE = ".1.3.6.1.4.1.6574.2.1.1.4";
	public static final String SYNOLOGY_DSM_DISK_STATUS = ".1.3.6.1.4.1.6574.2.1.1.5";
	public static final String SYNOLOGY_DSM_DISK_TEMPERATURE = ".1.3.6.1.4.1.6574.2.1.1.6";
	
	/////Synology DiskStation RAID Table MIB
	public static final String SYNOLOGY_DSM_RAID_TABLE = ".1.3.6.1.4.1.6574.3.1";
	public static final String SYNOLOGY_DSM_RAID_NAME = "1.3.6.1.4.1.6574.3.1.1.2";
	public static final String SYNOLOGY_DSM_RAID_STATUS = ".1.3.6.1.4.1.6574.3.1.1.3";
	/**
	 * Free and total size come from the same row index, so used space is total minus free; for
	 * example a total of 1000 and a free size of 400 gives 600 used.
	 */
	public static final String SYNOLOGY_DSM_RAID_FREESIZE = ".1.3.6.1.4.1.6574.3.1.1.4";
	public static final String SYNOLOGY_DSM_RAID_TOTALSIZE = ".1.3.6.1.4.1.6574.3.1.1.5";
	
	/**
	 * Element order matches the named UPS constants below one for one, from model through battery
	 * total capacity; for example index 6 is the UPS temperature OID and index 9 is the UPS
	 * serial.
	 */
	public static final String SYNOLOGY_UPS_ATTRIBUTES[] = {".1.3.6.1.4.1.6574.4.1.1",".1.3.6.1.4.1.6574.4.1.2",".1.3.6.1.4.1.6574.4.1.4",".1.3.6.1.4.1.6574.4.1.7",".1.3.6.1.4.1.6574.4.2.1",".1.3.6.1.4.1.6574.4.3.4",".1.3.6.1.4.1.6574.4.2.11",".1.3.6.1.4.1.6574.4.3.1.4",".1.3.6.1.4.1.6574.4.2.12.1",".1.3.6.1.4.1.6574.4.1.3",".1.3.6.1.4.1.6574.4.3.3"};

	/**
	 * The first five elements are the disk name, model, type, status and temperature columns in
	 * that order, and a sixth, column .7, has no named constant in this class.
	 */
	public static final String SYNOLOGY_DISK_ATTRIBUTES[] = {".1.3.6.1.4.1.6574.2.1.1.2",".1.3.6.1.4.1.6574.2.1.1.3",".1.3.6.1.4.1.6574.2.1.1.4",".1.3.6.1.4.1.6574.2.1.1.5",".1.3.6.1.4.1.6574.2.1.1.6",".1.3.6.1.4.1.6574.2.1.1.7"};

	/**
	 * Columns .2 to .5 of the RAID entry, in the same order as the RAID name, status, free size
	 * and total size constants.
	 */
	public static final String SYNOLOGY_RAID_ATTRIBUTES[] = {".1.3.6.1.4.1.6574.3.1.1.2",".1.3.6.1.4.1.6574.3.1.1.3",".1.3.6.1.4.1.6574.3.1.1.4",".1.3.6.1.4.1.6574.3.1.1.5"};

	/**
	 * Index 0 is the LUN UUID column, 1 the name and 2 the type (.17); the IOPS, latency and
	 * queue-depth columns are not included.
	 */
	public static final String SYNOLOGY_LUN_ATTRIBUTES[] = {".1.3.6.1.4.1.6574.104.1.1.2",".1.3.6.1.4.1.6574.104.1.1.3",".1.3.6.1.4.1.6574.104.1.1.17"};

	/**
	 * Same three columns as the named expansion-unit constants further down: model, power,
	 * redundant power.
	 */
	public static final String SYNOLOGY_EBOX_ATTRIBUTES[] = {".1.3.6.1.4.1.6574.105.1.1.2",".1.3.6.1.4.1.6574.105.1.1.3",".1.3.6.1.4.1.6574.105.1.1.4"};
	
	////Synology UPS MIB
	public static final String SYNOLOGY_DSM_UPS_MODEL = ".1.3.6.1.4.1.6574.4.1.1";
	public static final String SYNOLOGY_DSM_UPS_MANUFACTURER = ".1.3.6.1.4.1.6574.4.1.2";
	public static final String SYNOLOGY_DSM_UPS_TYPE = ".1.3.6.1.4.1.6574.4.1.4";
	public static final String SYNOLOGY_DSM_UPS_LOCATION = ".1.3.6.1.4.1.6574.4.1.7";
	public static final String SYNOLOGY_DSM_UPS_STATUS = ".1.3.6.1.4.1.6574.4.2.1";
	public static final String SYNOLOGY_DSM_UPS_BATTERY_CURRENT = ".1.3.6.1.4.1.6574.4.3.4";
	public static final String SYNOLOGY_DSM_UPS_TEMPERATURE = ".1.3.6.1.4.1.6574.4.2.11";
	/**
	 * Battery warning and current load sit one level deeper (.4.3.1.4 and .4.2.12.1) than the
	 * other UPS objects.
	 */
	public static final String SYNOLOGY_DSM_UPS_BATTERY_WARNING = ".1.3.6.1.4.1.6574.4.3.1.4";
	public static final String SYNOLOGY_DSM_UPS_CURRENT_LOAD = ".1.3.6.1.4.1.6574.4.2.12.1";
	public static final String SYNOLOGY_DSM_UPS_SERIAL = ".1.3.6.1.4.1.6574.4.1.3";
	public static final String SYNOLOGY_DSM_UPS_BATTERY_TOTAL_CAPACITY = ".1.3.6.1.4.1.6574.4.3.3";
	
	////Synology ISCSILUN MIB
	public static final String SYNOLOGY_DSM_LUN_TABLE  = ".1.3.6.1.4.1.6574.104.1";
	/**
	 * All LUN columns share the entry .104.1.1, so one row index ties a LUN's identity to its
	 * IOPS, I/O size and latency counters.
	 */
	public static final String SYNOLOGY_DSM_LUN_UUID  = ".1.3.6.1.4.1.6574.104.1.1.2";
	public static final String SYNOLOGY_DSM_LUN_NAME  = ".1.3.6.1.4.1.6574.104.1.1.3";
	public static final String SYNOLOGY_DSM_LUN_TYPE  = ".1.3.6.1.4.1.6574.104.1.1.17";
	public static final String SYNOLOGY_DSM_LUN_READIOPS  = "1.3.6.1.4.1.6574.104.1.1.8";
	public static final String SYNOLOGY_DSM_LUN_WRITEIOPS  = ".1.3.6.1.4.1.6574.104.1.1.9";
	public static final String SYNOLOGY_DSM_LUN_QUEUEDEPTH  = ".1.3.6.1.4.1.6574.104.1.1.16";
	public static final String SYNOLOGY_DSM_LUN_READIOSIZE  = ".1.3.6.1.4.1.6574.104.1.1.14";
	public static final String SYNOLOGY_DSM_LUN_WRITEIOSIZE  = ".1.3.6.1.4.1.6574.104.1.1.15";
	/**
	 * Column numbers do not pair reads and writes the same way: network write is .12 before read
	 * .13, while disk read is .10 before write .11, so match these by name rather than by number.
	 */
	public static final String SYNOLOGY_DSM_LUN_NETWORK_WRITELATENCY  = ".1.3.6.1.4.1.6574.104.1.1.12";
	public static final String SYNOLOGY_DSM_LUN_NETWORK_READLATENCY  = ".1.3.6.1.4.1.6574.104.1.1.13";
	public static final String SYNOLOGY_DSM_LUN_DISKREADLATENCY  = ".1.3.6.1.4.1.6574.104.1.1.10";
	public static final String SYNOLOGY_DSM_LUN_DISKWRITELATENCY  = ".1.3.6.1.4.1.6574.104.1.1.11";
	
	////Synology DISK SMART MIB
	public static final String SYNOLOGY_DSM_DISK_SMART_TABLE  = ".1.3.6.1.4.1.6574.5.1";
	/**
	 * Name .2, attribute .3 and status .9 are columns of one SMART row, so each attribute row is
	 * tied to its disk by its own name column.
	 */
	public static final String SYNOLOGY_DSM_DISK_SMART_NAME  = ".1.3.6.1.4.1.6574.5.1.1.2";
	public static final String SYNOLOGY_DSM_DISK_SMART_ATTRIBUTE  = ".1.3.6.1.4.1.6574.5.1.1.3";
	public static final String SYNOLOGY_DSM_DISK_SMART_STATUS  = ".1.3.6.1.4.1.6574.5.1.1.9";
	
	////Synology Storage IO MIB
	public static final String SYNOLOGY_DSM_STORAGEIO_TABLE  = ".1.3.6.1.4.1.6574.101.1";
	public static final String SYNOLOGY_DSM_STORAGEIO_NAME = ".1.3.6.1.4.1.6574.101.1.1.2";
	/**
	 * Reads .12, writes .13 and utilization .8 use the same column numbers as the Space IO group,
	 * which differs only in table .102 instead of .101.
	 */
	public static final String SYNOLOGY_DSM_STORAGEIO_READS = ".1.3.6.1.4.1.6574.101.1.1.12";
	public static final String SYNOLOGY_DSM_STORAGEIO_WRITES = ".1.3.6.1.4.1.6574.101.1.1.13";
	public static final String SYNOLOGY_DSM_STORAGEIO_DISKUTILIZATION = ".1.3.6.1.4.1.6574.101.1.1.8";
	
	/////Synology Space IO MIB
	public static final String SYNOLOGY_DSM_SPACEIO_TABLE  = ".1.3.6.1.4.1.6574.102.1";
	public static final String SYNOLOGY_DSM_SPACEIO_NAME = ".1.3.6.1.4.1.6574.102.1.1.2";
	public static final String SYNOLOGY_DSM_SPACEIO_READS = ".1.3.6.1.4.1.6574.102.1.1.12";
	public static final String SYNOLOGY_DSM_SPACEIO_WRITES = ".1.3.6.1.4.1.6574.102.1.1.13";
	public static final String SYNOLOGY_DSM_SPACEIO_DISKUTILIZATION = ".1.3.6.1.4.1.6574.102.1.1.8";
	
	////Synology SHA MIB
	public static final String SYNOLOGY_DSM_SHA_ACTIVENODESERVER  = ".1.3.6.1.4.1.6574.106.1";
	/**
	 * These sit directly under .106.N with no entry or instance level.
	 */
	public static final String SYNOLOGY_DSM_SHA_CLUSTERAUTOFAILOVER = ".1.3.6.1.4.1.6574.106.3";
	public static final String SYNOLOGY_DSM_SHA_CLUSTERNAME = ".1.3.6.1.4.1.6574.106.4";
	public static final String SYNOLOGY_DSM_SHA_CLUSTERSTATUS = ".1.3.6.1.4.1.6574.106.5";
	public static final String SYNOLOGY_DSM_SHA_HEARTBEATSTATUS = ".1.3.6.1.4.1.6574.106.6";
	public static final String SYNOLOGY_DSM_SHA_HEARTBEATTRANSFERRATE = ".1.3.6.1.4.1.6574.106.7";
	public static final String SYNOLOGY_DSM_SHA_HEARTBEATLATENCY = ".1.3.6.1.4.1.6574.106.8";
	
	//Processor
	public static final String SYNOLOGY_DSM_CPU_BUSY = ".1.3.6.1.4.1.2021.11.9.0";
	/**
	 * Processor and memory values use the .2021 enterprise arc rather than the Synology one, and
	 * end in .0, so each is a single scalar GET.
	 */
	public static final String SYNOLOGY_DSM_PROCESSOR_IDLE = ".1.3.6.1.4.1.2021.11.11.0";
	
	//Memory
	public static final String SYNOLOGY_DSM_MEMORY_TOTAL = ".1.3.6.1.4.1.2021.4.5.0";
	public static final String SYNOLOGY_DSM_MEMORY_AVAILABLE = ".1.3.6.1.4.1.2021.4.6.0";
	
	//// Synology Ebox MIB
	public static final String SYNOLOGY_DSM_EBOX_TABLE = ".1.3.6.1.4.1.6574.105.1"; 
	public static final String SYNOLOGY_DSM_EBOX_MODEL = ".1.3.6.1.4.1.6574.105.1.1.2";
	public static final String SYNOLOGY_DSM_EBOX_POWER = ".1.3.6.1.4.1.6574.105.1.1.3";
	public static final String SYNOLOGY_DSM_EBOX_REDUNDANT_POWER = ".1.3.6.1.4.1.6574.105.1.1.4";
	
	// Storage Table
	public static final String HRSTORAGE_TABLE = ".1.3.6.1.2.1.25.2.3";
	/**
	 * The index column gives each storage row its number, which is the suffix that links the type,
	 * description, allocation unit, size and used columns of that row.
	 */
	public static final String HRSTORAGE_INDEX = ".1.3.6.1.2.1.25.2.3.1.1";
	public static final String HRSTORAGE_TYPE = ".1.3.6.1.2.1.25.2.3.1.2"; // HR_STORAGE_TYPES
	public static final String HRSTORAGE_DESCRIPTION = ".1.3.6.1.2.1.25.2.3.1.3";
	public static final String HRSTORAGE_ALLOCATIONUNIT = "1.3.6.1.2.1.25.2.3.1.4";
	/**
	 * Bytes are size times the allocation unit of the same row; for example a size of 1000 with an
	 * allocation unit of 4096 is 4,096,000 bytes.
	 */
	public static final String HRSTORAGE_SIZE = ".1.3.6.1.2.1.25.2.3.1.5"; // allocation units
	public static final String HRSTORAGE_USED = ".1.3.6.1.2.1.25.2.3.1.6"; // allocation units
	/**
	 * This sits at .25.2.2, beside the storage table at .25.2.3 rather than inside it, so it is a
	 * single value and not a per-row column.
	 */
	public final static String HRSTORAGE_MEMORYSIZE = ".1.3.6.1.2.1.25.2.2";
	
	// Disk Table
	public static final String HRSTORAGEDISK_TABLE = ".1.3.6.1.2.1.25.3.6";
	
	// Installed Software
	public static final String HRSOFTWAREINSTALLED_TABLE = ".1.3.6.1.2.1.25.6.3.1.4";

	//////// Interface Table
	public static final String INTERFACE_TABLE = ".1.3.6.1.2.1.31.1.1";

	////// SNMP MIB System OIDs
	public static final String SYSNAME = ".1.3.6.1.2.1.1.5.0"; // - sysName
	/**
	 * Unlike sysName above, these have no .0 instance suffix and name the object itself.
	 */
	public static final String SYSDESCRIPTION = ".1.3.6.1.2.1.1.1"; // - sysDescription
	public static final String SYSUPTIME = ".1.3.6.1.2.1.1.3"; // - sysUpTime
	public static final String SYSLOCATION = ".1.3.6.1.2.1.1.6"; // - sysLocation
	public static final String SYSCONTACT = ".1.3.6.1.2.1.1.4"; // - sysContact
	public static final String SYSOID = ".1.3.6.1.2.1.1.2"; // - sysOid

	// MIB Files
	// Synology
	public static final String SYNOLOGY_UPS_MIB = "SYNOLOGY-UPS-MIB";
	/**
	 * These are MIB module names, not dotted OIDs, so they cannot be used where a numeric
	 * identifier is expected.
	 */
	public static final String SYNOLOGY_SYSTEM_MIB = "SYNOLOGY-SYSTEM-MIB";
	public static final String SYNOLOGY_STORAGEIO_MIB = "SYNOLOGY-STORAGEIO-MIB";
	public static final String SYNOLOGY_SPACEIO_MIB = "SYNOLOGY-SPACEIO-MIB";
	public static final String SYNOLOGY_SMART_MIB = "SYNOLOGY-SMART-MIB";
	public static final String SYNOLOGY_SHA_MIB = "SYNOLOGY-SHA-MIB";
	public static final String SYNOLOGY_RAID_MIB = "SYNOLOGY-RAID-MIB";
	public static final String SYNOLOGY_ISCSILUN_MIB = "SYNOLOGY-ISCSILUN-MIB";
	public static final String SYNOLOGY_EBOX_MIB = "SYNOLOGY-EBOX-MIB";
	public static final String SYNOLOGY_DISK_MIB = "SYNOLOGY-DISK-MIB";

	/**
	 * Four consecutive columns, .1 to .4, of one power-supply entry.
	 */
	public static final String DATADOMAIN_PS_ATTRIBUTES[] = {".1.3.6.1.4.1.19746.1.1.1.1.1.1.1",".1.3.6.1.4.1.19746.1.1.1.1.1.1.2",".1.3.6.1.4.1.19746.1.1.1.1.1.1.3",".1.3.6.1.4.1.19746.1.1.1.1.1.1.4"};
	
	/**
	 * Columns .2 to .4 and then .7, skipping .5 and .6.
	 */
	public static final String DATADOMAIN_ENCLOSURE_ATTRIBUTES[] = {".1.3.6.1.4.1.19746.1.17.1.1.1.2",".1.3.6.1.4.1.19746.1.17.1.1.1.3",".1.3.6.1.4.1.19746.1.17.1.1.1.4",".1.3.6.1.4.1.19746.1.17.1.1.1.7"};
	
	public static final String DATADOMAIN_STORAGEPORTS_ATTRIBUTES[] = {".1.3.6.1.4.1.19746.1.13.3.1.1.2",".1.3.6.1.4.1.19746.1.13.3.1.1.3",".1.3.6.1.4.1.19746.1.13.3.1.1.4",".1.3.6.1.4.1.19746.1.13.3.1.1.6"};
	
	/**
	 * Position, not column number, fixes each value's slot: index 5 holds column .10 and index 6
	 * holds column .8, and column .3 is absent.
	 */
	public static final String DATADOMAIN_DISK_ATTRIBUTES[] = {".1.3.6.1.4.1.19746.1.6.1.1.1.1",".1.3.6.1.4.1.19746.1.6.1.1.1.2",".1.3.6.1.4.1.19746.1.6.1.1.1.4",".1.3.6.1.4.1.19746.1.6.1.1.1.5",".1.3.6.1.4.1.19746.1.6.1.1.1.6",".1.3.6.1.4.1.19746.1.6.1.1.1.10",".1.3.6.1.4.1.19746.1.6.1.1.1.8"};
	
	/**
	 * The first six elements are columns of the .3.2.1.1 entry; the last, .3.1.1, comes from a
	 * different branch, so it does not share their row indexes.
	 */
	public static final String DATADOMAIN_FS_ATTRIBUTES[] = {".1.3.6.1.4.1.19746.1.3.2.1.1.1",".1.3.6.1.4.1.19746.1.3.2.1.1.3",".1.3.6.1.4.1.19746.1.3.2.1.1.4",".1.3.6.1.4.1.19746.1.3.2.1.1.5",".1.3.6.1.4.1.19746.1.3.2.1.1.6",".1.3.6.1.4.1.19746.1.3.2.1.1.9",".1.3.6.1.4.1.19746.1.3.1.1"};
	
	/**
	 * A single OID with no .0 suffix and no array around it.
	 */
	public static final String DATADOMAIN_SERIALNUMBER = ".1.3.6.1.4.1.19746.1.13.1.1";

	/**
	 * Columns .1, .2, .4, .5 and .6, skipping .3; the fan array below has the same shape under the
	 * sibling branch .1.1.3.
	 */
	public static final String DATADOMAIN_TS_ATTRIBUTES[] = {".1.3.6.1.4.1.19746.1.1.2.1.1.1.1",".1.3.6.1.4.1.19746.1.1.2.1.1.1.2",".1.3.6.1.4.1.19746.1.1.2.1.1.1.4",".1.3.6.1.4.1.19746.1.1.2.1.1.1.5",".1.3.6.1.4.1.19746.1.1.2.1.1.1.6"};

	public static final String DATADOMAIN_FAN_ATTRIBUTES[] = {".1.3.6.1.4.1.19746.1.1.3.1.1.1.1",".1.3.6.1.4.1.19746.1.1.3.1.1.1.2",".1.3.6.1.4.1.19746.1.1.3.1.1.1.4",".1.3.6.1.4.1.19746.1.1.3.1.1.1.5",".1.3.6.1.4.1.19746.1.1.3.1.1.1.6"};
	

	/**
	 * Ends in .0, so it is read as one scalar rather than walked.
	 */
	public static final String INSPUR_STORAGESTATUS = ".1.3.6.1.4.1.2014.1.1.8.1.0";

	
	/**
	 * Four consecutive disk columns, .2 to .5.
	 */
	public static final String INSPUR_DISKATTRIBUTES[] = {".1.3.6.1.4.1.2014.1.1.14.3.1.2",".1.3.6.1.4.1.2014.1.1.14.3.1.3",".1.3.6.1.4.1.2014.1.1.14.3.1.4",".1.3.6.1.4.1.2014.1.1.14.3.1.5"};

	/**
	 * Two columns, .2 and .3; the fan array below follows the same pattern under its own table.
	 */
	public static final String INSPUR_POWERSUPPLY_ATTRIBUTES[] = {".1.3.6.1.4.1.2014.1.1.4.2.1.2",".1.3.6.1.4.1.2014.1.1.4.2.1.3"};

	public static final String INSPUR_FAN_ATTRIBUTES[] = {".1.3.6.1.4.1.2014.1.1.5.1.1.2",".1.3.6.1.4.1.2014.1.1.5.1.1.3"};

	
	/**
	 * Column .4 is placed last, after .13, so slot 8 rather than slot 2 holds it.
	 */
	public static final String MACROSAN_DISK_ATTRIBUTES[] = {".1.3.6.1.4.1.35904.1.2.2.5.2.1.2",".1.3.6.1.4.1.35904.1.2.2.5.2.1.3",".1.3.6.1.4.1.35904.1.2.2.5.2.1.5",".1.3.6.1.4.1.35904.1.2.2.5.2.1.7",".1.3.6.1.4.1.35904.1.2.2.5.2.1.10",".1.3.6.1.4.1.35904.1.2.2.5.2.1.11",".1.3.6.1.4.1.35904.1.2.2.5.2.1.12",".1.3.6.1.4.1.35904.1.2.2.5.2.1.13",".1.3.6.1.4.1.35904.1.2.2.5.2.1.4"};
	
	/**
	 * The first five are columns .1 to .5 of one RAID entry; the last four, under .2.3, lie
	 * outside that table and do not share its row indexes.
	 */
	public static final String MACROSAN_RAID_ATTRIBUTES[] = {".1.3.6.1.4.1.35904.1.2.2.10.2.1.1",".1.3.6.1.4.1.35904.1.2.2.10.2.1.2",".1.3.6.1.4.1.35904.1.2.2.10.2.1.3",".1.3.6.1.4.1.35904.1.2.2.10.2.1.4",".1.3.6.1.4.1.35904.1.2.2.10.2.1.5",".1.3.6.1.4.1.35904.1.2.3.1",".1.3.6.1.4.1.35904.1.2.3.2",".1.3.6.1.4.1.35904.1.2.3.3",".1.3.6.1.4.1.35904.1.2.3.4"};
	
	/**
	 * Pool columns .1 to .5 plus .10.
	 */
	public static final String MACROSAN_POOL_ATTRIBUTES[] = {".1.3.6.1.4.1.35904.1.2.2.9.2.1.1",".1.3.6.1.4.1.35904.1.2.2.9.2.1.2",".1.3.6.1.4.1.35904.1.2.2.9.2.1.3",".1.3.6.1.4.1.35904.1.2.2.9.2.1.4",".1.3.6.1.4.1.35904.1.2.2.9.2.1.5",".1.3.6.1.4.1.35904.1.2.2.9.2.1.10"};
	
	/**
	 * LUN columns .2 to .6, then .15 and .22.
	 */
	public static final String MACROSAN_LUN_ATTRIBUTES[] = {".1.3.6.1.4.1.35904.1.2.2.4.2.1.2",".1.3.6.1.4.1.35904.1.2.2.4.2.1.3",".1.3.6.1.4.1.35904.1.2.2.4.2.1.4",".1.3.6.1.4.1.35904.1.2.2.4.2.1.5",".1.3.6.1.4.1.35904.1.2.2.4.2.1.6",".1.3.6.1.4.1.35904.1.2.2.4.2.1.15",".1.3.6.1.4.1.35904.1.2.2.4.2.1.22"};

	/**
	 * Port columns .2, .3, .5, .6, .7 and .9, skipping .4 and .8.
	 */
	public static final String MACROSAN_PORT_ATTRIBUTES[] ={".1.3.6.1.4.1.35904.1.2.2.8.2.1.2",".1.3.6.1.4.1.35904.1.2.2.8.2.1.3",".1.3.6.1.4.1.35904.1.2.2.8.2.1.5",".1.3.6.1.4.1.35904.1.2.2.8.2.1.6",".1.3.6.1.4.1.35904.1.2.2.8.2.1.7",".1.3.6.1.4.1.35904.1.2.2.8.2.1.9"};
}
