package com.me.opstor.utils.storageapi;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The scale-out storage cluster's codes (its REST API enumerations), keyed by their text form as
 * the JSON values are read, and the grouping of its performance monitors. A code that is absent is
 * looked up as null.
 */
public class HuaweiConstants {
    /** Disk type codes, of a node's disk and of a disk. */
    public static final Map<String, String> FUSIONDISKTYPE = new HashMap<String, String>();
    public static final Map<String, String> FUSIONVOLUMETYPE = new HashMap<String, String>();
    /** CHAP state of an iSCSI port. */
    public static final Map<String, String> FUSIONCHAPSTATUS = new HashMap<String, String>();
    /** CHAP flag of an initiator port. */
    public static final Map<String, String> FUSIONCHAPISENABLED = new HashMap<String, String>();
    public static final Map<String, String> DISKSTATUS = new HashMap<String, String>();
    /**
     * A snapshot's parent code to the module's component type. The result is looked up again, so
     * each component type also maps to itself.
     */
    public static final Map<String, Integer> PARENTTYPE = new HashMap<String, Integer>();
    public static final Map<String, String> FUSIONSNAPSHOTENCRYPTION = new HashMap<String, String>();
    /** Metric key of the performance query to the monitor its values are stored under. */
    public static final Map<String, String> FUSION_DATAPARSERMAPPER = new HashMap<String, String>();
    /** The metric keys asked for pools (POOL_METRICS) and for disks (DISK_METRICS). */
    public static final Map<String, List<String>> FUSION_DATACOLLECTOR = new HashMap<String, List<String>>();
    /** The monitors read from the pool and from the disk metrics; each monitor is in one list only. */
    public static final Map<String, List<String>> FUSION_DATACOLLECTORVSMONITOR = new HashMap<String, List<String>>();

    static {
        FUSIONDISKTYPE.put("0", "SATA Disk");
        FUSIONDISKTYPE.put("1", "SAS Disk");
        FUSIONDISKTYPE.put("2", "SSD Card");
        FUSIONDISKTYPE.put("3", "SSD Disk");
        FUSIONDISKTYPE.put("4", "NVMe SSD");

        FUSIONVOLUMETYPE.put("0", "Thick");
        FUSIONVOLUMETYPE.put("1", "Thin");

        FUSIONCHAPSTATUS.put("0", "Disabled");
        FUSIONCHAPSTATUS.put("1", "Enabled");

        FUSIONCHAPISENABLED.put("false", "Disabled");
        FUSIONCHAPISENABLED.put("true", "Enabled");

        DISKSTATUS.put("0", "Online");
        DISKSTATUS.put("1", "Offline");
        DISKSTATUS.put("2", "Fault");
        DISKSTATUS.put("3", "Pre-fail");
        DISKSTATUS.put("4", "Unknown");

        PARENTTYPE.put("0", StorageAPIConstants.VOLUME_COMPONENT);
        PARENTTYPE.put("1", StorageAPIConstants.SNAPSHOT_COMPONENT);
        PARENTTYPE.put(String.valueOf(StorageAPIConstants.VOLUME_COMPONENT), StorageAPIConstants.VOLUME_COMPONENT);
        PARENTTYPE.put(String.valueOf(StorageAPIConstants.SNAPSHOT_COMPONENT), StorageAPIConstants.SNAPSHOT_COMPONENT);

        FUSIONSNAPSHOTENCRYPTION.put("0", "No");
        FUSIONSNAPSHOTENCRYPTION.put("1", "Yes");

        FUSION_DATAPARSERMAPPER.put("pool_iops", "StoragePool_IOPS");
        FUSION_DATAPARSERMAPPER.put("pool_bandwidth", "StoragePool_Throughput");
        FUSION_DATAPARSERMAPPER.put("pool_latency", "StoragePool_Latency");
        FUSION_DATAPARSERMAPPER.put("disk_iops", "Disk_IOPS");
        FUSION_DATAPARSERMAPPER.put("disk_bandwidth", "Disk_Throughput");
        FUSION_DATAPARSERMAPPER.put("disk_utilization", "Disk_Utilization");

        FUSION_DATACOLLECTOR.put("POOL_METRICS", Arrays.asList("pool_iops", "pool_bandwidth", "pool_latency"));
        FUSION_DATACOLLECTOR.put("DISK_METRICS", Arrays.asList("disk_iops", "disk_bandwidth", "disk_utilization"));

        FUSION_DATACOLLECTORVSMONITOR.put("POOL_METRICS", Arrays.asList("StoragePool_IOPS", "StoragePool_Throughput", "StoragePool_Latency"));
        FUSION_DATACOLLECTORVSMONITOR.put("DISK_METRICS", Arrays.asList("Disk_IOPS", "Disk_Throughput", "Disk_Utilization"));
    }
}
