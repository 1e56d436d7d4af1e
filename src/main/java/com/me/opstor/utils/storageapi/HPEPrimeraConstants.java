/*
 * Fills every table once, in the static block, when the class is first used. The code maps turn a
 * numeric field of a JSON reply, taken as its text, into a display name. The two monitor maps
 * give, for a monitor name, the statistics field and its read, write or total part to read.
 * Nothing in this class changes the maps after that block.
 */
package com.me.opstor.utils.storageapi;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The device's numeric codes (its REST API enumerations), keyed by their text form as the JSON
 * values are read, and the grouping of the performance monitors by statistics field. The maps
 * are HashMaps, since a state that is absent is looked up as null.
 */
public class HPEPrimeraConstants {
    /** Volume and CPG states. */
    public static final Map<String, String> CPG_STATE = new HashMap<String, String>();
    /**
     * Keys are the code as text, so a code held as a number must go through String.valueOf first;
     * get with an Integer 1 finds nothing. Only codes 1 to 3 are present, and any other gives
     * null.
     */
    public static final Map<String, String> VOLUME_TYPE = new HashMap<String, String>();
    public static final Map<String, String> VOLUME_COMPRESSION_STATE = new HashMap<String, String>();
    public static final Map<String, String> VOLUME_DEDUPLICATION_STATE = new HashMap<String, String>();
    public static final Map<String, String> VOLUME_PROVISIONING_TYPE = new HashMap<String, String>();
    public static final Map<String, String> VLUN_TYPE = new HashMap<String, String>();
    /** Port protocol to the module's port type; ports of other protocols are not inventoried. */
    public static final Map<String, Long> PORT_PROTOCOL = new HashMap<String, Long>();
    public static final Map<String, String> PORT_MODE = new HashMap<String, String>();
    public static final Map<String, String> PORT_LINKSTATE = new HashMap<String, String>();
    public static final Map<String, String> PORT_CONNECTIONTYPE = new HashMap<String, String>();
    public static final Map<String, String> DISK_STATE = new HashMap<String, String>();
    public static final Map<String, String> DISK_MEDIATYPE = new HashMap<String, String>();
    public static final Map<String, String> DISK_TYPE = new HashMap<String, String>();
    /**
     * The codes here differ from DISK_TYPE's: "FC" is code 2 here but code 1 there, so a code must
     * be looked up in its own map.
     */
    public static final Map<String, String> DISK_CONNECTIONTYPE = new HashMap<String, String>();
    /**
     * Statistics field (IO, KBytes, serviceTimeMS, IOSizeKB, queueLength) to the monitors read
     * from it; each monitor is in one list only.
     */
    public static final Map<String, List<String>> DATACOLLECTOR_TYPE = new HashMap<String, List<String>>();
    /** Sub-field of a statistics field (read, write, total) to the monitors read from it. */
    public static final Map<String, List<String>> DATAMONITOR_TYPE = new HashMap<String, List<String>>();

    static {
        // Code 99 maps to Unknown, but a code with no entry, such as 4, gives null. A lookup can
        // therefore give either Unknown or null.
        CPG_STATE.put("1", "Normal");
        CPG_STATE.put("2", "Degraded");
        CPG_STATE.put("3", "Failed");
        CPG_STATE.put("99", "Unknown");

        VOLUME_TYPE.put("1", "Base");
        VOLUME_TYPE.put("2", "Physical Copy");
        VOLUME_TYPE.put("3", "Virtual Copy");

        VOLUME_COMPRESSION_STATE.put("1", "Yes");
        VOLUME_COMPRESSION_STATE.put("2", "No");
        VOLUME_COMPRESSION_STATE.put("3", "Off");
        // NA is code 4 here but code 3 in the deduplication map below.
        VOLUME_COMPRESSION_STATE.put("4", "NA");

        VOLUME_DEDUPLICATION_STATE.put("1", "Yes");
        VOLUME_DEDUPLICATION_STATE.put("2", "No");
        VOLUME_DEDUPLICATION_STATE.put("3", "NA");

        VOLUME_PROVISIONING_TYPE.put("1", "Full");
        VOLUME_PROVISIONING_TYPE.put("2", "TPVV");
        VOLUME_PROVISIONING_TYPE.put("3", "Snapshot");
        VOLUME_PROVISIONING_TYPE.put("4", "Peer");
        // Unknown is code 5 in this map, not 99 as in the CPG and disk state maps.
        VOLUME_PROVISIONING_TYPE.put("5", "Unknown");
        VOLUME_PROVISIONING_TYPE.put("6", "TDVV");
        VOLUME_PROVISIONING_TYPE.put("7", "DDS");

        VLUN_TYPE.put("1", "Empty");
        VLUN_TYPE.put("2", "Port");
        VLUN_TYPE.put("3", "Host");
        VLUN_TYPE.put("4", "Matched Set");
        VLUN_TYPE.put("5", "Host Set");

        // The values are Long port-type constants, not names. A protocol without an entry, such as
        // 6, gives null, and unboxing that null into a long throws NullPointerException.
        PORT_PROTOCOL.put("1", StorageAPIConstants.FC_PORT);
        PORT_PROTOCOL.put("2", StorageAPIConstants.ISCSI_PORT);
        PORT_PROTOCOL.put("3", StorageAPIConstants.FCOE_PORT);
        PORT_PROTOCOL.put("4", StorageAPIConstants.ETHERNET_PORT);
        PORT_PROTOCOL.put("5", StorageAPIConstants.SAS_PORT);

        PORT_MODE.put("1", "Suspended");
        PORT_MODE.put("2", "Target");
        PORT_MODE.put("3", "Initiator");
        PORT_MODE.put("4", "Peer");

        PORT_LINKSTATE.put("1", "Config Wait");
        PORT_LINKSTATE.put("2", "ALPA Wait");
        PORT_LINKSTATE.put("3", "Login Wait");
        PORT_LINKSTATE.put("4", "Ready");
        PORT_LINKSTATE.put("5", "Loss Sync");
        PORT_LINKSTATE.put("6", "Error State");
        PORT_LINKSTATE.put("7", "XXX");
        PORT_LINKSTATE.put("8", "Non Participate");
        PORT_LINKSTATE.put("9", "Core Dump");
        PORT_LINKSTATE.put("10", "Offline");
        PORT_LINKSTATE.put("11", "Firmware Dead");
        PORT_LINKSTATE.put("12", "Idle For Reset");
        PORT_LINKSTATE.put("13", "DHCP In Progress");
        // Link states run from 1 to 14; a code of 0 or 15 gives null.
        PORT_LINKSTATE.put("14", "Pending Reset");

        PORT_CONNECTIONTYPE.put("1", "Host");
        PORT_CONNECTIONTYPE.put("2", "Disk");
        PORT_CONNECTIONTYPE.put("3", "Free");
        PORT_CONNECTIONTYPE.put("4", "IPort");
        PORT_CONNECTIONTYPE.put("5", "RCFC");
        PORT_CONNECTIONTYPE.put("6", "Peer");
        PORT_CONNECTIONTYPE.put("7", "RCIP");
        PORT_CONNECTIONTYPE.put("8", "iSCSI");
        PORT_CONNECTIONTYPE.put("9", "CNA");
        PORT_CONNECTIONTYPE.put("10", "FS");

        DISK_STATE.put("1", "Normal");
        DISK_STATE.put("2", "Degraded");
        DISK_STATE.put("3", "New");
        DISK_STATE.put("4", "Failed");
        DISK_STATE.put("99", "Unknown");

        DISK_MEDIATYPE.put("1", "Magnetic");
        DISK_MEDIATYPE.put("2", "SLC Flash");
        DISK_MEDIATYPE.put("3", "MLC Flash");
        DISK_MEDIATYPE.put("4", "cMLC Flash");

        DISK_TYPE.put("1", "FC");
        DISK_TYPE.put("2", "NL");
        DISK_TYPE.put("3", "SSD");

        DISK_CONNECTIONTYPE.put("1", "SAS");
        DISK_CONNECTIONTYPE.put("2", "FC");
        DISK_CONNECTIONTYPE.put("3", "NVMe");

        // Each list runs port, disk, LUN, pool, with read, write and total for each, so 12 names.
        // Names must match exactly, including case, spaces and the slash in "StorageAPI_Disk
        // Reads/sec". Arrays.asList lists are fixed-size, so add throws
        // UnsupportedOperationException.
        DATACOLLECTOR_TYPE.put("IO", Arrays.asList("READ_PORT_IO", "WRITE_PORT_IO", "TOTAL_PORT_IO",
                "StorageAPI_Disk Reads/sec", "StorageAPI_Disk Writes/sec", "TOTAL_DISK_IO",
                "Lun_ReadIO", "Lun_WriteIO", "TOTAL_LUN_IO",
                "STORAGEPOOL_READIOPS", "STORAGEPOOL_WRITEIOPS", "STORAGEPOOL_IOPS"));
        DATACOLLECTOR_TYPE.put("KBytes", Arrays.asList("READ_PORT_Kbytes", "WRITE_PORT_Kbytes", "TOTAL_PORT_Kbytes",
                "READ_DISK_Kbytes", "WRITE_DISK_Kbytes", "TOTAL_DISK_Kbytes",
                "Lun_Reads", "Lun_Writes", "TOTAL_LUN_Kbytes",
                "READ_STORAGEPOOL_Kbytes", "WRITE_STORAGEPOOL_Kbytes", "TOTAL_STORAGEPOOL_Kbytes"));
        // The service-time, IO-size and queue-length fields hold one monitor per object, four in
        // all, and each of these is a total.
        DATACOLLECTOR_TYPE.put("serviceTimeMS", Arrays.asList("TOTAL_PORT_SERVICETIME", "TOTAL_DISK_ResponseTime",
                "Lun_IOResponseTime", "STORAGEPOOL_IOResponseTime"));
        DATACOLLECTOR_TYPE.put("IOSizeKB", Arrays.asList("TOTAL_PORT_IOSIZE", "TOTAL_DISK_IOSIZE",
                "TOTAL_LUN_IOSIZE", "TOTAL_STORAGEPOOL_IOSIZE"));
        // None of these queue-length monitors appears in any DATAMONITOR_TYPE list, so a lookup of
        // their sub-field finds nothing.
        DATACOLLECTOR_TYPE.put("queueLength", Arrays.asList("PORT_queueLength", "Disk_QUEUELENGTH",
                "Lun_QUEUELENGTH", "STORAGEPOOL_QUEUELENGTH"));

        // For example, Lun_ReadIO is listed under IO above and under read here, so its value comes
        // from the read part of the IO field. Lun_Reads comes from the read part of KBytes.
        DATAMONITOR_TYPE.put("read", Arrays.asList("READ_PORT_IO", "StorageAPI_Disk Reads/sec", "Lun_ReadIO", "STORAGEPOOL_READIOPS",
                "READ_PORT_Kbytes", "READ_DISK_Kbytes", "Lun_Reads", "READ_STORAGEPOOL_Kbytes"));
        DATAMONITOR_TYPE.put("write", Arrays.asList("WRITE_PORT_IO", "StorageAPI_Disk Writes/sec", "Lun_WriteIO", "STORAGEPOOL_WRITEIOPS",
                "WRITE_PORT_Kbytes", "WRITE_DISK_Kbytes", "Lun_Writes", "WRITE_STORAGEPOOL_Kbytes"));
        // Gathers the total monitor of each object from the IO, KBytes, serviceTimeMS and IOSizeKB
        // fields, 16 names in all.
        DATAMONITOR_TYPE.put("total", Arrays.asList("TOTAL_PORT_IO", "TOTAL_DISK_IO", "TOTAL_LUN_IO", "STORAGEPOOL_IOPS",
                "TOTAL_PORT_Kbytes", "TOTAL_DISK_Kbytes", "TOTAL_LUN_Kbytes", "TOTAL_STORAGEPOOL_Kbytes",
                "TOTAL_PORT_SERVICETIME", "TOTAL_DISK_ResponseTime", "Lun_IOResponseTime", "STORAGEPOOL_IOResponseTime",
                "TOTAL_PORT_IOSIZE", "TOTAL_DISK_IOSIZE", "TOTAL_LUN_IOSIZE", "TOTAL_STORAGEPOOL_IOSIZE"));
    }
}
