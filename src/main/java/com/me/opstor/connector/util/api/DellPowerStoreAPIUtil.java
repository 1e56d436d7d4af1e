/*
 * Connects to a storage array's REST API under /api/rest for two jobs: it models the inventory as
 * framework components registered on a StorageObject, and it gathers performance and status values
 * for polled monitors. The constructor builds a basic-auth header, which testConnection and later
 * responses swap for a session token kept in the shared header field. modelRaid calls the model
 * methods in a fixed order, because later steps read maps that earlier ones fill, such as
 * appliance names and host-to-volume mappings. getPerformanceMonitorsData passes each monitor name
 * to monitorDetails, which fills a per-entity metric map on first use and reuses it for later
 * monitors of the same kind. List requests page 2000 items at a time through fields that every
 * method shares.
 */
package com.me.opstor.connector.util.api;

import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.server.report.ReportUtil;
import com.adventnet.nms.poll.PolledData;
import com.me.opstor.common.SANLogger;
import com.me.opstor.constants.StorageInstanceBuilder;
import com.me.opstor.framework.StorageObject;
import com.me.opstor.framework.component.ChassisComponent;
import com.me.opstor.framework.component.ControllerComponent;
import com.me.opstor.framework.component.DiskComponent;
import com.me.opstor.framework.component.FileSystemComponent;
import com.me.opstor.framework.component.HardwareComponent;
import com.me.opstor.framework.component.HostComponent;
import com.me.opstor.framework.component.HostGroupComponent;
import com.me.opstor.framework.component.NodeComponent;
import com.me.opstor.framework.component.PortComponent;
import com.me.opstor.framework.component.PortConnectionComponent;
import com.me.opstor.framework.component.RaidComponent;
import com.me.opstor.framework.component.StoragePoolComponent;
import com.me.opstor.framework.component.StorageStatusSummary;
import com.me.opstor.framework.component.VolumeComponent;
import com.me.opstor.framework.component.VolumeGroupComponent;
import com.me.opstor.framework.exception.StorageException;
import com.me.opstor.status.StorageComponentStatus;
import com.me.opstor.utils.cli.SANCliUtil;
import com.me.opstor.utils.storageapi.StorageAPIUtil;
import com.me.opstor.utils.storageapi.StorageDataCollectionObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import org.json.JSONArray;

/**
 * Every metric map, id-to-name map and mapping list lives in instance fields, and no method clears
 * them. One instance therefore reports the array as it stood when each cache was first filled.
 * Only currentOffset and mandatoryPaginationParams are ever reassigned after construction.
 */
public class DellPowerStoreAPIUtil {

    /**
     * Offset of the page being requested while a model method pages. Each extra page adds 2000 to
     * it, and every paged model method sets it back to 0 before returning normally.
     */
    private int currentOffset = 0;
    /**
     * Status helper built from builder.modelId. modelOtherHardwares, modelDisks and
     * modelEnclosures pass it each lifecycle_state they read, so that it can update the matching
     * StorageStatusSummary.
     */
    private StorageComponentStatus scs = null;

    private final SANLogger out = new SANLogger(DellPowerStoreAPIUtil.class.getName());
    /**
     * Handed to storageAPIUtil in the constructor, so both objects work on the same url, timeout,
     * headersMap and latestApiResponseCode fields.
     */
    public StorageInstanceBuilder builder;

    private StorageAPIUtil storageAPIUtil;
    /**
     * Failure sink for the whole class. The stats methods add monitor exceptions, and the model
     * methods add critical exceptions tagged with a component type code. No catch block in this
     * class rethrows.
     */
    private StorageException storageException;

    /**
     * Request headers sent with every call. They start as the basic-auth header built in the
     * constructor, and setAuthorizationHeaderFromResponse switches them to the session token.
     */
    private Properties header;
    private List<String> headerKeys = new ArrayList();

    /**
     * Shared helper that turns JSON array text into lists of maps and turns request maps into JSON
     * bodies for the metrics POSTs.
     */
    private APIUtil apiUtil;
    /**
     * Query suffix appended to list requests. It has to read offset 0 whenever no paging is in
     * progress, because every list method appends it as it stands, whether or not that method
     * pages. The model methods rewrite it only while recursing through pages and restore it
     * afterwards.
     */
    private String mandatoryPaginationParams = "&offset=0&limit=2000";

    /**
     * Appliance id to name. modelAppliances fills it, and the disk, enclosure, volume and
     * virtual-volume steps read it to set an appliance parent, so modelAppliances must run before
     * them. An appliance id missing from this map leaves that component without parent fields.
     */
    private Map<String, String> applianceIdVsNameMap = new HashMap<>();
    /**
     * Virtual-volume id to name, kept across storage-container pages. It is used to put the
     * parent's name on each child virtual volume.
     */
    private Map<String, String> virtualVolumesIdVsNameMap = new HashMap<>();

    /**
     * Parent id to the child virtual volume that names that parent. Because the key is the parent,
     * when several children share one parent only the last child read keeps the entry and receives
     * parent_virtual_vol_name.
     */
    private Map<String, VolumeComponent> parentIdVsChildVVolMap = new HashMap<>();

    /**
     * Hardware records grouped under the monitor key that reports them. For example,
     * Base_Enclosure and Expansion_Enclosure records both land under Storage_Chassis_Status. Types
     * the switch does not know stay grouped under their raw type name.
     */
    private Map<String, List<Map>> hardwareTypeVsData = new HashMap<>();

    //performance metrics data
    private Map clusterMetrics = new HashMap();
    /**
     * Appliance name to a map of that appliance's values, keyed by the monitor names
     * monitorDetails asks for. The cluster map above holds one flat set of values plus a NAME
     * label instead of one map per entity.
     */
    private Map applianceMetrics = new HashMap();
    /**
     * Node id to its metric map. The key is the id object exactly as it was read, and
     * getApplianceStats adds those ids without converting them to String.
     */
    private Map nodeMetrics = new HashMap();
    /**
     * Node ids to query. getApplianceStats fills this as a side effect, and getNodeStats fills it
     * from the node list only when it is still empty. getNodeStats then sends exactly these ids,
     * duplicates included.
     */
    List nodeIds = new ArrayList();
    /**
     * Host-group id to name. getHostStats adds only groups that have a member host, and
     * getHostGroupStats lists all groups only when this map is empty. If host monitors run first,
     * group metrics therefore cover only the groups seen on hosts.
     */
    Map hostGrpIdVsName = new HashMap();
    /**
     * Volume-group id to name, filled the same two ways: by getVolumeStats from each volume's
     * groups, or by getVolumeGroupStats from the full list when it is empty. Values added from
     * volumes are the raw name objects, not Strings.
     */
    Map volumeGrpIdVsNames = new HashMap();
    /**
     * Volume name to metrics. Only volumes with a usable logical_used and a non-null metrics reply
     * get an entry, and when two volumes share a name the later one overwrites the earlier.
     */
    private Map volumeMetrics = new HashMap();
    private Map volumeGroupMetrics = new HashMap();
    /**
     * File-system name to metrics, including the integer utilization percentage worked out from
     * the list response.
     */
    private Map fileSystemMetrics = new HashMap();
    /**
     * Host name to metrics. A later host with the same name replaces the earlier entry.
     */
    private Map hostMetrics = new HashMap();
    /**
     * Host-group name to metrics. The name is looked up from hostGrpIdVsName by the id that was
     * queried.
     */
    private Map hostGroupMetrics = new HashMap();
    /**
     * FC port name to its metrics plus link status. A port whose metrics request returns null gets
     * no entry at all, so it is also missing from the FC link-status monitor.
     */
    private Map fcPortMetrics = new HashMap();
    /**
     * Ethernet port name to values. Front-end ports carry link status, packet rates and KB rates,
     * while back-end ports carry link status only. A back-end port with the same name as a
     * front-end port replaces that port's entry.
     */
    private Map ethPortMetrics = new HashMap();
    /**
     * SAS port name to a map holding only Storage_SAS_PORT_Link_Status.
     */
    private Map sasPortMetrics = new HashMap();

    /**
     * Host name to its mapping entries. Each entry has volume_name and volume_type, plus lun when
     * the response carried one. modelHostVolumeMapping fills this map and modelHosts reads it.
     */
    private Map<String, List<Map>> hostVolumeMapping = new HashMap<>();
    /**
     * Host-group name to mapping entries. In these entries the volume name is stored under
     * vol_name rather than volume_name.
     */
    private Map<String, List<Map>> hostGroupVolumeMapping = new HashMap<>();
    /**
     * Host id to the HostComponent created for that host's first mapped volume. Later mappings for
     * the same host extend this component instead of creating another one.
     */
    private Map<String, HostComponent> hostIdvsCompMap = new HashMap<>();

    /**
     * Wires builder and storageAPIUtil together and prepares basic authentication. If
     * builder.modelId is not an integer, NumberFormatException leaves through the declared
     * Exception; by then the header and URL prefix are already set.
     */
    public DellPowerStoreAPIUtil(StorageInstanceBuilder builder, StorageException exception, StorageAPIUtil storageApiUtil) throws Exception {
        this.builder = builder;
        // Starts with an empty headersMap, so a token left from an earlier use of this builder is
        // not picked up by setAuthorizationHeaderFromResponse.
        this.builder.headersMap = new HashMap<>();

        this.storageAPIUtil = storageApiUtil;
        // Points storageAPIUtil at this same builder, so every request and this class read and
        // write one set of builder fields.
        this.storageAPIUtil.builder = this.builder;

        this.storageException = exception;
        // Setting Authorization Header with the Credentials Got
        header = this.storageAPIUtil.processHTTPBasicAuthentication(builder.deviceProps.getProperty("username"), builder.deviceProps.getProperty("password"), null);
        // Setting Headers to get the Authorization Key in the Response
        headerKeys.add("DELL-EMC-TOKEN");
        headerKeys.add("Content-Range");

        apiUtil = APIUtil.getInstance();
        // Every endpoint is built as builder.url, then this prefix, then the resource path. For
        // example, the appliance list is builder.url + "/api/rest" + "/appliance" + its query.
        this.builder.urlPrefix = "/api/rest";
        // Context key passed with every request: the class's simple name, an underscore, then
        // builder.ipAddress.
        builder.contextKey = getClass().getSimpleName() + "_" + builder.ipAddress;
        scs = new StorageComponentStatus(Integer.parseInt(builder.modelId));
    }

    /**
     * Checks access by listing appliance ids with the basic-auth header. It returns true as soon
     * as one element carries an id, and only then does it switch header to the session token. A
     * null response, an empty array, or elements without an id all give false. Any exception from
     * the request or the JSON parsing goes to the caller.
     */
    public boolean testConnection() throws Exception {
        boolean success = false;
        String parameters = "?select=id";
        // No paging suffix here, since a single id is enough to show that the credentials work.
        String response = storageAPIUtil.sendGET(builder.url + builder.urlPrefix + "/appliance" + parameters, header, builder.timeout, builder.contextKey, true, headerKeys);

        if (response != null) {
            List appliancesIds = apiUtil.JSONArrayToList(new JSONArray(response));
            Iterator iterator = appliancesIds.iterator();
            while (iterator.hasNext()) {
                Object eachAppliance = iterator.next();
                Map eachApplianceMap = (Map) eachAppliance;
                if (eachApplianceMap.containsKey("id")) {
                    success = true;
                    setAuthorizationHeaderFromResponse();
                    break;
                }
            }
        }
        return success;
    }

    /**
     * Replaces the basic Authorization entry with the session token taken from builder.headersMap.
     * The token is copied only when header has none yet, so a newer token in headersMap does not
     * replace the first. The Authorization entry is removed whenever headersMap is non-null, even
     * if it holds no token, which leaves header with neither. Every stats method and most model
     * steps call this after a non-null response.
     */
    public void setAuthorizationHeaderFromResponse() {
        if (builder.headersMap != null) {
            if (header.containsKey("Authorization")) {
                header.remove("Authorization");
            }
            if (builder.headersMap.containsKey("DELL-EMC-TOKEN") && !header.containsKey("DELL-EMC-TOKEN")) {
                header.setProperty("DELL-EMC-TOKEN", builder.headersMap.get("DELL-EMC-TOKEN"));
            }
        }
    }

    /**
     * Ends the session with a POST to /logout that carries the current header and no body. Every
     * exception is logged and swallowed, so callers never see a logout failure.
     */
    public void logOutSession() {
        try {
            String response = storageAPIUtil.sendPOST(builder.url + builder.urlPrefix + "/logout", header, builder.timeout, null);
            out.fine("Response code is " + builder.latestApiResponseCode);
            // Only an empty, non-null body is logged as a successful logout. A null or non-empty
            // body logs the last response code instead.
            if ((response != null) && (response.isEmpty())) {
                out.fine("Logged out - Dell PowerStore Rest API Session");
            } else {
                out.fine("Logged out - Response is null and response code is " + builder.latestApiResponseCode);
            }
        } catch (Exception ex) {
            out.throwing(ex);
        }
    }

    /**
     * Builds one StorageDataCollectionObject per polled monitor, in the iteration order of pDatas.
     * A failure in one monitor is logged and added to storageException, and the loop moves on, so
     * one bad monitor does not stop the rest. Entries added before a failure stay in the returned
     * list.
     */
    public List<StorageDataCollectionObject> getPerformanceMonitorsData(Vector pDatas) {
        List<StorageDataCollectionObject> Sdco = new ArrayList<>();
        Iterator iter = pDatas.iterator();
        // Declared outside the loop so the catch block can name the monitor. If the PolledData
        // cast fails, it still holds the previous monitor's name, or the empty string on the first
        // pass.
        String monitor = "";
        while (iter.hasNext()) {
            try {
                PolledData key = (PolledData) iter.next();
                monitor = key.getName();
                monitorDetails(monitor, Sdco);
            } catch (Exception ex) {
                out.warning("Exception occured during data collection of Dell PowerStore , for the monitor : " + monitor + " Message : " + ex.getMessage());
                out.throwing(ex);
                storageException.addMonitorException(ex.getMessage());
            }
        }
        return Sdco;
    }

    /**
     * Fills the collection object for one monitor from the cached data of its entity kind,
     * fetching that kind on first use. The object is added to Sdco before anything else, so an
     * unknown key yields an empty entry and an exception leaves a partly filled one. Each case
     * reads metricsMap.get(key).toString(), so the key must be present for every entity; the
     * numeric Ethernet case skips back-end ports, which carry only link status. A missing
     * key throws, and the caller records the failure against this monitor.
     */
    public void monitorDetails(String key, List<StorageDataCollectionObject> Sdco) {
        StorageDataCollectionObject eachSdco = new StorageDataCollectionObject(key);
        Sdco.add(eachSdco);
        String clusterName;
        switch (key) {
            // The six hardware status monitors share a single hardware fetch. Each record adds a
            // text row: the hardware name and its raw lifecycle_state.
            case "Storage_DISK_Status":
            case "Storage_Powersupply_Status":
            case "Storage_Battery_Status":
            case "Storage_Fan_Status":
            case "Storage_Chassis_Status":
            case "Storage_Node_Status":
                fillHardWareStatusData();
                // No records of this type, or an empty or failed fetch, gives an entry with no
                // rows rather than an exception.
                if (hardwareTypeVsData.containsKey(key)) {
                    List<Map> hardwareData = hardwareTypeVsData.get(key);
                    for (Map eachHardWareData : hardwareData) {
                        String name = eachHardWareData.get("name").toString();
                        String Status = eachHardWareData.get("lifecycle_state").toString();
                        eachSdco.isNumeric = false;
                        eachSdco.addMapToList(name, Status);
                    }
                } else {
                    out.fine("PowerStore DataCollection : hardwareType is not available from hardware api, monitor Name " + key);
                }
                break;
            // Cluster monitors add exactly one row. Its label is the NAME entry, which
            // getClusterStats fills from the cluster's id field.
            case "RAID_Read_Latency":
            case "Raid Latency":
            case "RAID_Write_Latency":
            case "Raid Reads/sec":
            case "Raid Writes/sec":
            case "Storage Throughput":
            case "Raid_ReadData/sec":
            case "Raid_WriteData/sec":
            case "Raid_Throughput":
                getClusterStats();
                eachSdco.isNumeric = true;
                clusterName = clusterMetrics.get("NAME").toString();
                eachSdco.addMapToList(clusterName, clusterMetrics.get(key).toString());
                break;
            // The per-entity cases share one shape: fetch or reuse the entity's cache, then add
            // one numeric row per entity in HashMap key order, which is unspecified. Rows here are
            // labelled by appliance name.
            case "Appliance_Read_Latency":
            case "Appliance_Total_Latency":
            case "Appliance_Write_Latency":
            case "Appliance_Read_IOPS":
            case "Appliance_Write_IOPS":
            case "Appliance_Total_IOPS":
            case "Appliance_Write_Throughput":
            case "Appliance_Read_Throughput":
            case "Appliance_Total_Throughput":
                getApplianceStats();
                eachSdco.isNumeric = true;
                for (Object applianceName : applianceMetrics.keySet()) {
                    Map metricsMap = (Map) applianceMetrics.get(applianceName);
                    eachSdco.addMapToList(applianceName.toString(), metricsMap.get(key).toString());
                }
                break;
            case "Node_Read_Latency":
            case "Node_Latency":
            case "Node_Write_Latency":
            case "Node_READIOPS":
            case "Node_WRITEIOPS":
            case "Node_IOPS":
            case "Node_WriteThroughput":
            case "Node_ReadThroughput":
            case "Node_Throughput":
                // Rows are labelled by node id, because nodeMetrics is keyed by the id and not by
                // a name.
                getNodeStats();
                eachSdco.isNumeric = true;
                for (Object nodeName : nodeMetrics.keySet()) {
                    Map metricsMap = (Map) nodeMetrics.get(nodeName);
                    eachSdco.addMapToList(nodeName.toString(), metricsMap.get(key).toString());
                }
                break;
            // Volume_Utilization is the integer percentage worked out from the volume list. The
            // other volume values come from the last sample of the 20-second metrics response.
            case "VOLUMELATENCY_OUT":
            case "Volume_Latency":
            case "VOLUMELATENCY_IN":
            case "Volume_Reads/sec":
            case "Volume_Writes/sec":
            case "Volume_IOPS":
            case "VOLUME_WRITE_MBPS":
            case "VOLUME_READ_MBPS":
            case "VOLUME_TOTAL_MBPS":
            case "Volume_Utilization":
                getVolumeStats();
                eachSdco.isNumeric = true;
                for (Object volName : volumeMetrics.keySet()) {
                    Map metricsMap = (Map) volumeMetrics.get(volName);
                    eachSdco.addMapToList(volName.toString(), metricsMap.get(key).toString());
                }
                break;
            case "VolumeGroup_Read_Latency":
            case "VolumeGroup_Latency":
            case "VolumeGroup_Write_Latency":
            case "VolumeGroup_READ_IOPS":
            case "VolumeGroup_WRITE_IOPS":
            case "VolumeGroup_TOTAL_IOPS":
            case "VolumeGroup_Write_Throughput":
            case "VolumeGroup_Read_Throughput":
            case "VolumeGroup_Throughput":
                getVolumeGroupStats();
                eachSdco.isNumeric = true;
                for (Object volGrpName : volumeGroupMetrics.keySet()) {
                    Map metricsMap = (Map) volumeGroupMetrics.get(volGrpName);
                    eachSdco.addMapToList(volGrpName.toString(), metricsMap.get(key).toString());
                }
                break;
            // For file systems, the Reads, Writes and Throughput values are bandwidths divided by
            // 1000, while the other entities divide by 1,000,000.
            case "FileSystem_Read_Latency":
            case "FileSystem_Total_Latency":
            case "FileSystem_Write_Latency":
            case "FileSystem_ReadIO":
            case "FileSystem_WriteIO":
            case "FileSystem_TotalIO":
            case "FileSystem_Writes":
            case "FileSystem_Reads":
            case "FileSystem_Throughput":
            case "FileSystem_Utilization":
                getFileSystemStats();
                eachSdco.isNumeric = true;
                for (Object fsName : fileSystemMetrics.keySet()) {
                    Map metricsMap = (Map) fileSystemMetrics.get(fsName);
                    eachSdco.addMapToList(fsName.toString(), metricsMap.get(key).toString());
                }
                break;
            case "Host_Read_Latency":
            case "Host_Latency":
            case "Host_Write_Latency":
            case "Host_Reads/sec":
            case "Host_Writes/sec":
            case "HOST_IOPS":
            case "HOST_WRITE_MBPS":
            case "HOST_READ_MBPS":
            case "HOST_TOTAL_MBPS":
                getHostStats();
                eachSdco.isNumeric = true;
                for (Object hName : hostMetrics.keySet()) {
                    Map metricsMap = (Map) hostMetrics.get(hName);
                    eachSdco.addMapToList(hName.toString(), metricsMap.get(key).toString());
                }
                break;
            case "HostGroup_Read_Latency":
            case "HostGroup_Latency":
            case "HostGroup_Write_Latency":
            case "HostGroup_Reads/sec":
            case "HostGroup_Writes/sec":
            case "HostGroup_IOPS":
            case "HostGroup_Write_Throughput":
            case "HostGroup_Read_Throughput":
            case "HostGroup_Throughput":
                getHostGroupStats();
                eachSdco.isNumeric = true;
                for (Object hName : hostGroupMetrics.keySet()) {
                    Map metricsMap = (Map) hostGroupMetrics.get(hName);
                    eachSdco.addMapToList(hName.toString(), metricsMap.get(key).toString());
                }
                break;
            // Besides latency, IOPS and throughput, FC ports also report login counts and three
            // per-second error counters, all read from the same metrics sample.
            case "FCPORT_READ_LATENCY":
            case "FCPORT_LATENCY":
            case "FCPORT_WRITE_LATENCY":
            case "FCPORT_READ_IOPS":
            case "FCPORT_WRITE_IOPS":
            case "FCPORT_TOTAL_IOPS":
            case "FCPORT_WRITE_THROUGHPUT":
            case "FCPORT_READ_THROUGHPUT":
            case "FCPORT_THROUGHPUT":
            case "FCPORT_CURRENT_LOGINS":
            case "FCPORT_DUMPED_FRAMES_PER_SEC":
            case "FCPORT_LOSS_SIGNAL_COUNT_PER_SEC":
            case "FCPORT_LINK_FAILURE_COUNT_PER_SEC":
                getFCPortStats();
                eachSdco.isNumeric = true;
                for (Object fcname : fcPortMetrics.keySet()) {
                    Map metricsMap = (Map) fcPortMetrics.get(fcname);
                    eachSdco.addMapToList(fcname.toString(), metricsMap.get(key).toString());
                }
                break;
            // Link status reuses the FC cache, so only ports whose metrics request succeeded get a
            // row. The value is the is_link_up text, or "false" when the key was absent.
            case "Storage_FC_PORT_Link_Status":
                getFCPortStats();
                eachSdco.isNumeric = false;
                for (Object fcname : fcPortMetrics.keySet()) {
                    Map metricsMap = (Map) fcPortMetrics.get(fcname);
                    eachSdco.addMapToList(fcname.toString(), metricsMap.get(key).toString());
                }
                break;
            case "Ethernet_RX":
            case "Ethernet_TX":
            case "Ethernet_RX_KBPS":
            case "Ethernet_TX_KBPS":
                getEthPortStats();
                eachSdco.isNumeric = true;
                for (Object ethName : ethPortMetrics.keySet()) {
                    Map metricsMap = (Map) ethPortMetrics.get(ethName);
                    if (metricsMap.containsKey(key)) {
                        eachSdco.addMapToList(ethName.toString(), metricsMap.get(key).toString());
                    }
                }
                break;
            // Link-status rows cover both front-end and back-end Ethernet ports, since every port
            // entry stores this key.
            case "Storage_Ethernet_PORT_Link_Status":
                getEthPortStats();
                eachSdco.isNumeric = false;
                for (Object ethName : ethPortMetrics.keySet()) {
                    Map metricsMap = (Map) ethPortMetrics.get(ethName);
                    eachSdco.addMapToList(ethName.toString(), metricsMap.get(key).toString());
                }
                break;
            // SAS link status needs no metrics request. Its cache holds only the is_link_up text
            // per port.
            case "Storage_SAS_PORT_Link_Status":
                getSASPortStats();
                eachSdco.isNumeric = false;
                for (Object sasName : sasPortMetrics.keySet()) {
                    Map metricsMap = (Map) sasPortMetrics.get(sasName);
                    eachSdco.addMapToList(sasName.toString(), metricsMap.get(key).toString());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Fills sasPortMetrics once per instance from /sas_port. A non-empty map counts as done, even
     * one left partly filled by an earlier exception. Only an empty map, such as one left by a
     * null or empty response, leads to a new fetch on the next SAS monitor.
     */
    private void getSASPortStats() {
        try {
            if (sasPortMetrics != null && !sasPortMetrics.isEmpty()) {
                return;
            }
            String parameters = "?select=id,name,is_link_up";
            String response = storageAPIUtil.sendGET(builder.url + builder.urlPrefix + "/sas_port" + parameters + mandatoryPaginationParams, header, builder.timeout, builder.contextKey, true, headerKeys);
            if (response != null) {
                setAuthorizationHeaderFromResponse();
                List sasPortResponse = apiUtil.JSONArrayToList(new JSONArray(response));
                for (Object app : sasPortResponse) {
                    Map eachSasPort = (Map) app;
                    String sasPortName = eachSasPort.get("name").toString();
                    // Defaults to the text "false" when the record has no is_link_up key.
                    String is_link_up = "false";
                    if (eachSasPort.containsKey("is_link_up")) {
                        is_link_up = eachSasPort.get("is_link_up").toString();
                    }
                    Map sasPortStat = new HashMap();
                    sasPortStat.put("Storage_SAS_PORT_Link_Status", is_link_up);
                    // Keyed by port name, so ports with equal names keep only the last one read.
                    sasPortMetrics.put(sasPortName, sasPortStat);
                }
            }
        } catch (Exception ex) {
            out.warning("Exception occurred during getSASPortStats Dell PowerStore , Message : " + ex.getMessage());
            out.throwing(ex);
            storageException.addMonitorException(ex.getMessage());
        }
    }

    /**
     * Fills ethPortMetrics from front-end ports, sending one metrics request per port, and then
     * adds back-end ports with link status only. The back-end listing runs even when the front-end
     * request returned null. An exception stops the method where it happens, keeping the ports
     * already stored, and the non-empty map then blocks a retry.
     */
    private void getEthPortStats() {
        try {
            if (ethPortMetrics != null && !ethPortMetrics.isEmpty()) {
                return;
            }
            // The same select string is reused for the back-end request further down.
            String parameters = "?select=id,name,is_link_up";
            String response = storageAPIUtil.sendGET(builder.url + builder.urlPrefix + "/eth_port" + parameters + mandatoryPaginationParams, header, builder.timeout, builder.contextKey, true, headerKeys);
            if (response != null) {
                setAuthorizationHeaderFromResponse();
                List ethPortResponse = apiUtil.JSONArrayToList(new JSONArray(response));
                for (Object app : ethPortResponse) {
                    Map eachEthPort = (Map) app;
                    String ethPortName = eachEthPort.get("name").toString();
                    String ethPortId = eachEthPort.get("id").toString();
                    String is_link_up = "false";

                    if (eachEthPort.containsKey("is_link_up")) {
                        is_link_up = eachEthPort.get("is_link_up").toString();
                    }

                    Map clusterData = new HashMap();
                    // Metrics request body: the entity kind, this port's id and a 20-second
                    // interval. Every stats method builds a body of this same three-key shape,
                    // changing only the entity and the id.
                    clusterData.put("entity", "performance_metrics_by_fe_eth_port");
                    clusterData.put("entity_id", ethPortId);
                    clusterData.put("interval", "Twenty_Sec");

                    String metricsResponse = storageAPIUtil.sendPOST(builder.url + builder.urlPrefix + "/metrics/generate", header, builder.timeout, apiUtil.mapToJSON(clusterData), builder.contextKey, true);
                    if (metricsResponse != null) {
                        List list = apiUtil.JSONArrayToList(new JSONArray(metricsResponse));
                        // Takes the last element of the response array. An empty array makes the
                        // index list.size() - 1 equal -1, which throws and ends the whole method
                        // through the catch.
                        Map metricsPerfData = (Map) list.get(list.size() - 1);
                        Map ethPortStat = new HashMap();
                        ethPortStat.put("Storage_Ethernet_PORT_Link_Status", is_link_up);

                        ethPortStat.put("Ethernet_RX", metricsPerfData.get("pkt_rx_ps").toString());
                        ethPortStat.put("Ethernet_TX", metricsPerfData.get("pkt_tx_ps").toString());

                        // Byte rates are formatted by ReportUtil and then divided by 1000; for
                        // example, a formatted 12500 becomes 12.5. Division by a power of ten
                        // always gives an exact decimal, so BigDecimal.divide without a scale
                        // cannot throw here.
                        double writeBandwidth = Double.parseDouble(metricsPerfData.get("bytes_tx_ps").toString());
                        BigDecimal wb = new BigDecimal(ReportUtil.getGraphDecimalFormat(writeBandwidth));
                        wb = wb.divide(new BigDecimal("1000")); // default it will be in bytes
                        double readBandwidth = Double.parseDouble(metricsPerfData.get("bytes_rx_ps").toString());
                        BigDecimal rb = new BigDecimal(ReportUtil.getGraphDecimalFormat(readBandwidth));
                        rb = rb.divide(new BigDecimal("1000"));

                        ethPortStat.put("Ethernet_TX_KBPS", wb.toString());
                        ethPortStat.put("Ethernet_RX_KBPS", rb.toString());
                        ethPortMetrics.put(ethPortName, ethPortStat);
                    }
                }
            }
            // Back-end ports are listed with the same paging suffix. They get no metrics request,
            // so they feed only Storage_Ethernet_PORT_Link_Status.
            response = storageAPIUtil.sendGET(builder.url + builder.urlPrefix + "/eth_be_port" + parameters + mandatoryPaginationParams, header, builder.timeout, builder.contextKey, true, headerKeys);
            if (response != null) {
                setAuthorizationHeaderFromResponse();
                List ethBePortResponse = apiUtil.JSONArrayToList(new JSONArray(response));
                for (Object app : ethBePortResponse) {
                    Map eachEthPort = (Map) app;
                    String ethPortName = eachEthPort.get("name").toString();
                    String is_link_up = "false";
                    if (eachEthPort.containsKey("is_link_up")) {
                        is_link_up = eachEthPort.get("is_link_up").toString();
                    }
                    Map ethPortStat = new HashMap();
                    ethPortStat.put("Storage_Ethernet_PORT_Link_Status", is_link_up);
                    ethPortMetrics.put(ethPortName, ethPortStat);
                }
            }
        } catch (Exception ex) {
            out.warning("Exception occurred during getEthPortStats Dell PowerStore , Message : " + ex.getMessage());
            out.throwing(ex);
            storageException.addMonitorException(ex.getMessage());
        }
    }

    /**
     * Builds one entry per FC port from /fc_port plus a metrics request for each port. It stores
     * latency, IOPS, throughput, login count and three error rates under the monitor names
     * monitorDetails reads. It fills once per instance. An exception on any port stops the loop
     * and keeps what is already stored.
     */
    private void getFCPortStats() {
        try {
            if (fcPortMetrics != null && !fcPortMetrics.isEmpty()) {
                return;
            }
            String parameters = "?select=id,name,is_link_up";
            String response = storageAPIUtil.sendGET(builder.url + builder.urlPrefix + "/fc_port" + parameters + mandatoryPaginationParams, header, builder.timeout, builder.contextKey, true, headerKeys);

            if (response != null) {
                setAuthorizationHeaderFromResponse();
                List fcportResponse = apiUtil.JSONArrayToList(new JSONArray(response));
                for (Object app : fcportResponse) {
                    Map eachFcPort = (Map) app;
                    String fcPortName = eachFcPort.get("name").toString();
                    String fcPortId = eachFcPort.get("id").toString();
                    String is_link_up = "false";

                    if (eachFcPort.containsKey("is_link_up")) {
                        is_link_up = eachFcPort.get("is_link_up").toString();
                    }

                    Map clusterData = new HashMap();
                    clusterData.put("entity", "performance_metrics_by_fe_fc_port");
                    clusterData.put("entity_id", fcPortId);
                    clusterData.put("interval", "Twenty_Sec");

                    String metricsResponse = storageAPIUtil.sendPOST(builder.url + builder.urlPrefix + "/metrics/generate", header, builder.timeout, apiUtil.mapToJSON(clusterData), builder.contextKey, true);
                    if (metricsResponse != null) {
                        List list = apiUtil.JSONArrayToList(new JSONArray(metricsResponse));
                        Map metricsPerfData = (Map) list.get(list.size() - 1);

                        Map fcPortStat = new HashMap();
                        fcPortStat.put("Storage_FC_PORT_Link_Status", is_link_up);
                        String avgReadLatency = metricsPerfData.get("avg_read_latency").toString();
                        String avgLatency = metricsPerfData.get("avg_latency").toString();
                        String avgWriteLatency = metricsPerfData.get("avg_write_latency").toString();
                        // Latency strings go through SANCliUtil's converter. A null result means
                        // that latency key is left out of this port's map.
                        Double avgReadLat = SANCliUtil.convertFromMicroSecondsToMilliSeconds(avgReadLatency);
                        Double avgLat = SANCliUtil.convertFromMicroSecondsToMilliSeconds(avgLatency);
                        Double avgWriteLat = SANCliUtil.convertFromMicroSecondsToMilliSeconds(avgWriteLatency);
                        if (avgReadLat != null) {
                            fcPortStat.put("FCPORT_READ_LATENCY", avgReadLat);
                        }
                        if (avgLat != null) {
                            fcPortStat.put("FCPORT_LATENCY", avgLat);
                        }
                        if (avgWriteLat != null) {
                            fcPortStat.put("FCPORT_WRITE_LATENCY", avgWriteLat);
                        }

                        fcPortStat.put("FCPORT_READ_IOPS", metricsPerfData.get("read_iops").toString());
                        fcPortStat.put("FCPORT_WRITE_IOPS", metricsPerfData.get("write_iops").toString());
                        fcPortStat.put("FCPORT_TOTAL_IOPS", metricsPerfData.get("total_iops").toString());

                        // Bandwidths are divided by 1,000,000 after formatting, so a formatted
                        // 2500000 becomes 2.5.
                        double writeBandwidth = Double.parseDouble(metricsPerfData.get("write_bandwidth").toString());
                        BigDecimal wb = new BigDecimal(ReportUtil.getGraphDecimalFormat(writeBandwidth));
                        wb = wb.divide(new BigDecimal("1000000")); // default it will be in bytes
                        double readBandwidth = Double.parseDouble(metricsPerfData.get("read_bandwidth").toString());
                        BigDecimal rb = new BigDecimal(ReportUtil.getGraphDecimalFormat(readBandwidth));
                        rb = rb.divide(new BigDecimal("1000000"));
                        double totalBandwidth = Double.parseDouble(metricsPerfData.get("total_bandwidth").toString());
                        BigDecimal tb = new BigDecimal(ReportUtil.getGraphDecimalFormat(totalBandwidth));
                        tb = tb.divide(new BigDecimal("1000000"));

                        fcPortStat.put("FCPORT_WRITE_THROUGHPUT", wb.toString());
                        fcPortStat.put("FCPORT_READ_THROUGHPUT", rb.toString());
                        fcPortStat.put("FCPORT_THROUGHPUT", tb.toString());
                        fcPortStat.put("FCPORT_CURRENT_LOGINS", metricsPerfData.get("current_logins").toString());

                        fcPortStat.put("FCPORT_DUMPED_FRAMES_PER_SEC", metricsPerfData.get("dumped_frames_ps").toString());
                        fcPortStat.put("FCPORT_LOSS_SIGNAL_COUNT_PER_SEC", metricsPerfData.get("loss_of_signal_count_ps").toString());
                        fcPortStat.put("FCPORT_LINK_FAILURE_COUNT_PER_SEC", metricsPerfData.get("link_failure_count_ps").toString());
                        fcPortMetrics.put(fcPortName, fcPortStat);

                    }
                }
            }
        } catch (Exception ex) {
            out.warning("Exception occurred during getFCPortStats Dell PowerStore , Message : " + ex.getMessage());
            out.throwing(ex);
            storageException.addMonitorException(ex.getMessage());
        }
    }

    /**
     * Fills hostMetrics once per instance with one metrics request per host. As a side effect it
     * records in hostGrpIdVsName every host group named on a host, which getHostGroupStats later
     * relies on.
     */
    private void getHostStats() {
        try {
            if (hostMetrics != null && !hostMetrics.isEmpty()) {
                return;
            }
            String parameters = "?select=id,name,host_group(id,name)";
            String response = storageAPIUtil.sendGET(builder.url + builder.urlPrefix + "/host" + parameters + mandatoryPaginationParams, header, builder.timeout, builder.contextKey, true, headerKeys);

            if (response != null) {
                setAuthorizationHeaderFromResponse();
                List hostResponse = apiUtil.JSONArrayToList(new JSONArray(response));
                for (Object app : hostResponse) {
                    Map eachHost = (Map) app;
                    String hostName = eachHost.get("name").toString();
                    String hostId = eachHost.get("id").toString();
                    // The host_group value is skipped when it is missing, null, or renders as
                    // "null", "[]" or "{}". Otherwise it is cast to a single map, and its id and
                    // name are kept.
                    if (eachHost.containsKey("host_group") && eachHost.get("host_group") != null && !eachHost.get("host_group").toString().equals("null") && !eachHost.get("host_group").toString().equals("[]") && !eachHost.get("host_group").toString().equals("{}")) {
                        Map eachHg = (Map) eachHost.get("host_group");
                        hostGrpIdVsName.put(eachHg.get("id").toString(), eachHg.get("name").toString());
                    }
                    Map clusterData = new HashMap();
                    clusterData.put("entity", "performance_metrics_by_host");
                    clusterData.put("entity_id", hostId);
                    clusterData.put("interval", "Twenty_Sec");

                    String metricsResponse = storageAPIUtil.sendPOST(builder.url + builder.urlPrefix + "/metrics/generate", header, builder.timeout, apiUtil.mapToJSON(clusterData), builder.contextKey, true);
                    if (metricsResponse != null) {
                        List list = apiUtil.JSONArrayToList(new JSONArray(metricsResponse));
                        Map metricsPerfData = (Map) list.get(list.size() - 1);
                        Map hostStat = new HashMap();
                        String avgReadLatency = metricsPerfData.get("avg_read_latency").toString();
                        String avgLatency = metricsPerfData.get("avg_latency").toString();
                        String avgWriteLatency = metricsPerfData.get("avg_write_latency").toString();
                        Double avgReadLat = SANCliUtil.convertFromMicroSecondsToMilliSeconds(avgReadLatency);
                        Double avgLat = SANCliUtil.convertFromMicroSecondsToMilliSeconds(avgLatency);
                        Double avgWriteLat = SANCliUtil.convertFromMicroSecondsToMilliSeconds(avgWriteLatency);
                        if (avgReadLat != null) {
                            hostStat.put("Host_Read_Latency", avgReadLat);
                        }
                        if (avgLat != null) {
                            hostStat.put("Host_Latency", avgLat);
                        }
                        if (avgWriteLat != null) {
                            hostStat.put("Host_Write_Latency", avgWriteLat);
                        }

                        hostStat.put("Host_Reads/sec", metricsPerfData.get("read_iops").toString());
                        hostStat.put("Host_Writes/sec", metricsPerfData.get("write_iops").toString());
                        hostStat.put("HOST_IOPS", metricsPerfData.get("total_iops").toString());

                        double writeBandwidth = Double.parseDouble(metricsPerfData.get("write_bandwidth").toString());
                        BigDecimal wb = new BigDecimal(ReportUtil.getGraphDecimalFormat(writeBandwidth));
                        wb = wb.divide(new BigDecimal("1000000")); // default it will be in bytes
                        double readBandwidth = Double.parseDouble(metricsPerfData.get("read_bandwidth").toString());
                        BigDecimal rb = new BigDecimal(ReportUtil.getGraphDecimalFormat(readBandwidth));
                        rb = rb.divide(new BigDecimal("1000000"));
                        double totalBandwidth = Double.parseDouble(metricsPerfData.get("total_bandwidth").toString());
                        BigDecimal tb = new BigDecimal(ReportUtil.getGraphDecimalFormat(totalBandwidth));
                        tb = tb.divide(new BigDecimal("1000000"));

                        hostStat.put("HOST_WRITE_MBPS", wb.toString());
                        hostStat.put("HOST_READ_MBPS", rb.toString());
                        hostStat.put("HOST_TOTAL_MBPS", tb.toString());
                        hostMetrics.put(hostName, hostStat);
                    }
                }
            }
        } catch (Exception ex) {
            out.warning("Exception occurred during getHostStats Dell PowerStore , Message : " + ex.getMessage());
            out.throwing(ex);
            storageException.addMonitorException(ex.getMessage());
        }
    }

    /**
     * Requests metrics for every id in hostGrpIdVsName, listing /host_group first only when that
     * map is empty. Each entry is keyed by the group name taken from the map.
     */
    private void getHostGroupStats() {
        try {
            if (hostGroupMetrics != null && !hostGroupMetrics.isEmpty()) {
                return;
            }
            // Only an empty map triggers the full listing. A map that getHostStats filled only
            // partly is used as it is.
            if (hostGrpIdVsName == null || hostGrpIdVsName.isEmpty()) {
                String parameters = "?select=id,name";
                String response = storageAPIUtil.sendGET(builder.url + builder.urlPrefix + "/host_group" + parameters + mandatoryPaginationParams, header, builder.timeout, builder.contextKey, true, headerKeys);
                if (response != null) {
                    setAuthorizationHeaderFromResponse();
                    List hgs = apiUtil.JSONArrayToList(new JSONArray(response));
                    for (Object hg : hgs) {
                        Map eachHg = (Map) hg;
                        hostGrpIdVsName.put(eachHg.get("id").toString(), eachHg.get("name").toString());
                    }
                }
            }
            // Walks group ids in HashMap order with one metrics request each. A null reply leaves
            // that group out of hostGroupMetrics.
            for (Object hostGrpId : hostGrpIdVsName.keySet()) {
                Map clusterData = new HashMap();
                clusterData.put("entity", "performance_metrics_by_hg");
                clusterData.put("entity_id", hostGrpId.toString());
                clusterData.put("interval", "Twenty_Sec");

                String metricsResponse = storageAPIUtil.sendPOST(builder.url + builder.urlPrefix + "/metrics/generate", header, builder.timeout, apiUtil.mapToJSON(clusterData), builder.contextKey, true);
                if (metricsResponse != null) {
                    List list = apiUtil.JSONArrayToList(new JSONArray(metricsResponse));
                    Map metricsPerfData = (Map) list.get(list.size() - 1);
                    Map hostGrpStat = new HashMap();
                    String avgReadLatency = metricsPerfData.get("avg_read_latency").toString();
                    String avgLatency = metricsPerfData.get("avg_latency").toString();
                    String avgWriteLatency = metricsPerfData.get("avg_write_latency").toString();
                    Double avgReadLat = SANCliUtil.convertFromMicroSecondsToMilliSeconds(avgReadLatency);
                    Double avgLat = SANCliUtil.convertFromMicroSecondsToMilliSeconds(avgLatency);
                    Double avgWriteLat = SANCliUtil.convertFromMicroSecondsToMilliSeconds(avgWriteLatency);
                    if (avgReadLat != null) {
                        hostGrpStat.put("HostGroup_Read_Latency", avgReadLat);
                    }
                    if (avgLat != null) {
                        hostGrpStat.put("HostGroup_Latency", avgLat);
                    }
                    if (avgWriteLat != null) {
                        hostGrpStat.put("HostGroup_Write_Latency", avgWriteLat);
                    }

                    hostGrpStat.put("HostGroup_Reads/sec", metricsPerfData.get("read_iops").toString());
                    hostGrpStat.put("HostGroup_Writes/sec", metricsPerfData.get("write_iops").toString());
                    hostGrpStat.put("HostGroup_IOPS", metricsPerfData.get("total_iops").toString());

                    double writeBandwidth = Double.parseDouble(metricsPerfData.get("write_bandwidth").toString());
                    BigDecimal wb = new BigDecimal(ReportUtil.getGraphDecimalFormat(writeBandwidth));
                    wb = wb.divide(new BigDecimal("1000000")); // default it will be in bytes
                    double readBandwidth = Double.parseDouble(metricsPerfData.get("read_bandwidth").toString());
                    BigDecimal rb = new BigDecimal(ReportUtil.getGraphDecimalFormat(readBandwidth));
                    rb = rb.divide(new BigDecimal("1000000"));
                    double totalBandwidth = Double.parseDouble(metricsPerfData.get("total_bandwidth").toString());
                    BigDecimal tb = new BigDecimal(ReportUtil.getGraphDecimalFormat(totalBandwidth));
                    tb = tb.divide(new BigDecimal("1000000"));

                    hostGrpStat.put("HostGroup_Write_Throughput", wb.toString());
                    hostGrpStat.put("HostGroup_Read_Throughput", rb.toString());
                    hostGrpStat.put("HostGroup_Throughput", tb.toString());
                    hostGroupMetrics.put(hostGrpIdVsName.get(hostGrpId).toString(), hostGrpStat);
                }
            }
        } catch (Exception ex) {
            out.warning("Exception occurred during getHostGroupStats Dell PowerStore , Message : " + ex.getMessage());
            out.throwing(ex);
            storageException.addMonitorException(ex.getMessage());
        }
    }

    /**
     * Lists file systems with their sizes, works out utilization, then requests metrics for each
     * file system. size_total and size_used must parse as long; a parse failure or a zero total
     * stops the loop through the catch, and the file systems stored so far remain.
     */
    private void getFileSystemStats() {
        try {
            if (fileSystemMetrics != null && !fileSystemMetrics.isEmpty()) {
                return;
            }
            String parameters = "?select=id,name,size_total,size_used";
            String response = storageAPIUtil.sendGET(builder.url + builder.urlPrefix + "/file_system" + parameters + mandatoryPaginationParams, header, builder.timeout, builder.contextKey, true, headerKeys);
            if (response != null) {
                setAuthorizationHeaderFromResponse();
                List fileSystem = apiUtil.JSONArrayToList(new JSONArray(response));
                for (Object fs : fileSystem) {
                    Map eachFs = (Map) fs;
                    String fsName = eachFs.get("name").toString();
                    String fsId = eachFs.get("id").toString();

                    Long sizeTotal = Long.parseLong(eachFs.get("size_total").toString());
                    Long sizeUsed = Long.parseLong(eachFs.get("size_used").toString());
                    // Truncated integer percentage: 750 used of 1000 gives 75, and 999 of 1000
                    // gives 99. A total of 0 throws ArithmeticException. sizeUsed * 100 stays
                    // within long only while sizeUsed is below about 9.2e16.
                    Long utilization = (sizeUsed * 100L) / sizeTotal;

                    Map clusterData = new HashMap();
                    clusterData.put("entity", "performance_metrics_by_file_system");
                    clusterData.put("entity_id", fsId);
                    clusterData.put("interval", "Twenty_Sec");

                    String metricsResponse = storageAPIUtil.sendPOST(builder.url + builder.urlPrefix + "/metrics/generate", header, builder.timeout, apiUtil.mapToJSON(clusterData), builder.contextKey, true);
                    if (metricsResponse != null) {
                        List list = apiUtil.JSONArrayToList(new JSONArray(metricsResponse));
                        Map metricsPerfData = (Map) list.get(list.size() - 1);
                        Map fsStat = new HashMap();
                        String avgReadLatency = metricsPerfData.get("avg_read_latency").toString();
                        String avgLatency = metricsPerfData.get("avg_latency").toString();
                        String avgWriteLatency = metricsPerfData.get("avg_write_latency").toString();
                        Double avgReadLat = SANCliUtil.convertFromMicroSecondsToMilliSeconds(avgReadLatency);
                        Double avgLat = SANCliUtil.convertFromMicroSecondsToMilliSeconds(avgLatency);
                        Double avgWriteLat = SANCliUtil.convertFromMicroSecondsToMilliSeconds(avgWriteLatency);
                        if (avgReadLat != null) {
                            fsStat.put("FileSystem_Read_Latency", avgReadLat);
                        }
                        if (avgLat != null) {
                            fsStat.put("FileSystem_Total_Latency", avgLat);
                        }
                        if (avgWriteLat != null) {
                            fsStat.put("FileSystem_Write_Latency", avgWriteLat);
                        }

                        fsStat.put("FileSystem_ReadIO", metricsPerfData.get("read_iops").toString());
                        fsStat.put("FileSystem_WriteIO", metricsPerfData.get("write_iops").toString());
                        fsStat.put("FileSystem_TotalIO", metricsPerfData.get("total_iops").toString());

                        double writeBandwidth = Double.parseDouble(metricsPerfData.get("write_bandwidth").toString());
                        BigDecimal wb = new BigDecimal(ReportUtil.getGraphDecimalFormat(writeBandwidth));
                        // Divided by 1000 here, not by 1,000,000 as for the other entities, so a
                        // formatted 48000 becomes 48.
                        wb = wb.divide(new BigDecimal("1000")); // default it will be in bytes
                        double readBandwidth = Double.parseDouble(metricsPerfData.get("read_bandwidth").toString());
                        BigDecimal rb = new BigDecimal(ReportUtil.getGraphDecimalFormat(readBandwidth));
                        rb = rb.divide(new BigDecimal("1000"));
                        double totalBandwidth = Double.parseDouble(metricsPerfData.get("total_bandwidth").toString());
                        BigDecimal tb = new BigDecimal(ReportUtil.getGraphDecimalFormat(totalBandwidth));
                        tb = tb.divide(new BigDecimal("1000"));

                        fsStat.put("FileSystem_Writes", wb.toString());
                        fsStat.put("FileSystem_Reads", rb.toString());
                        fsStat.put("FileSystem_Throughput", tb.toString());
                        fsStat.put("FileSystem_Utilization", utilization.toString());

                        fileSystemMetrics.put(fsName, fsStat);
                    }
                }
            }
        } catch (Exception ex) {
            out.warning("Exception occurred during getFileSystemStats Dell PowerStore , Message : " + ex.getMessage());
            out.throwing(ex);
            storageException.addMonitorException(ex.getMessage());
        }
    }

    /**
     * Does for volume groups what getHostGroupStats does for host groups. It uses
     * volumeGrpIdVsNames as getVolumeStats left it, or lists /volume_group when the map is empty,
     * then requests metrics for each group id.
     */
    private void getVolumeGroupStats() {
        try {
            if (volumeGroupMetrics != null && !volumeGroupMetrics.isEmpty()) {
                return;
            }
            if (volumeGrpIdVsNames == null || volumeGrpIdVsNames.isEmpty()) {
                String parameters = "?select=id,name";
                String response = storageAPIUtil.sendGET(builder.url + builder.urlPrefix + "/volume_group" + parameters + mandatoryPaginationParams, header, builder.timeout, builder.contextKey, true, headerKeys);
                if (response != null) {
                    setAuthorizationHeaderFromResponse();
                    List vgs = apiUtil.JSONArrayToList(new JSONArray(response));
                    for (Object vg : vgs) {
                        Map eachVolGrp = (Map) vg;
                        volumeGrpIdVsNames.put(eachVolGrp.get("id").toString(), eachVolGrp.get("name").toString());
                    }
                }
            }
            for (Object volGrpId : volumeGrpIdVsNames.keySet()) {
                Map clusterData = new HashMap();
                clusterData.put("entity", "performance_metrics_by_vg");
                clusterData.put("entity_id", volGrpId.toString());
                clusterData.put("interval", "Twenty_Sec");

                String metricsResponse = storageAPIUtil.sendPOST(builder.url + builder.urlPrefix + "/metrics/generate", header, builder.timeout, apiUtil.mapToJSON(clusterData), builder.contextKey, true);
                if (metricsResponse != null) {
                    List list = apiUtil.JSONArrayToList(new JSONArray(metricsResponse));
                    Map metricsPerfData = (Map) list.get(list.size() - 1);
                    Map volGrpStat = new HashMap();
                    String avgReadLatency = metricsPerfData.get("avg_read_latency").toString();
                    String avgLatency = metricsPerfData.get("avg_latency").toString();
                    String avgWriteLatency = metricsPerfData.get("avg_write_latency").toString();
                    Double avgReadLat = SANCliUtil.convertFromMicroSecondsToMilliSeconds(avgReadLatency);
                    Double avgLat = SANCliUtil.convertFromMicroSecondsToMilliSeconds(avgLatency);
                    Double avgWriteLat = SANCliUtil.convertFromMicroSecondsToMilliSeconds(avgWriteLatency);
                    if (avgReadLat != null) {
                        volGrpStat.put("VolumeGroup_Read_Latency", avgReadLat);
                    }
                    if (avgLat != null) {
                        volGrpStat.put("VolumeGroup_Latency", avgLat);
                    }
                    if (avgWriteLat != null) {
                        volGrpStat.put("VolumeGroup_Write_Latency", avgWriteLat);
                    }

                    volGrpStat.put("VolumeGroup_READ_IOPS", metricsPerfData.get("read_iops").toString());
                    volGrpStat.put("VolumeGroup_WRITE_IOPS", metricsPerfData.get("write_iops").toString());
                    volGrpStat.put("VolumeGroup_TOTAL_IOPS", metricsPerfData.get("total_iops").toString());

                    double writeBandwidth = Double.parseDouble(metricsPerfData.get("write_bandwidth").toString());
                    BigDecimal wb = new BigDecimal(ReportUtil.getGraphDecimalFormat(writeBandwidth));
                    wb = wb.divide(new BigDecimal("1000000")); // default it will be in bytes
                    double readBandwidth = Double.parseDouble(metricsPerfData.get("read_bandwidth").toString());
                    BigDecimal rb = new BigDecimal(ReportUtil.getGraphDecimalFormat(readBandwidth));
                    rb = rb.divide(new BigDecimal("1000000"));
                    double totalBandwidth = Double.parseDouble(metricsPerfData.get("total_bandwidth").toString());
                    BigDecimal tb = new BigDecimal(ReportUtil.getGraphDecimalFormat(totalBandwidth));
                    tb = tb.divide(new BigDecimal("1000000"));

                    volGrpStat.put("VolumeGroup_Write_Throughput", wb.toString());
                    volGrpStat.put("VolumeGroup_Read_Throughput", rb.toString());
                    volGrpStat.put("VolumeGroup_Throughput", tb.toString());
                    // Keyed by group name. toString also covers the raw name objects that
                    // getVolumeStats stores.
                    volumeGroupMetrics.put(volumeGrpIdVsNames.get(volGrpId).toString(), volGrpStat);
                }
            }
        } catch (Exception ex) {
            out.warning("Exception occurred during getVolumeGroupStats Dell PowerStore , Message : " + ex.getMessage());
            out.throwing(ex);
            storageException.addMonitorException(ex.getMessage());
        }
    }

    /**
     * Sets the RAID component's capacity fields from the last five-minute cluster space sample. A
     * failure is recorded as a critical exception under the RAID component's type, and only the
     * fields set before the failure remain.
     */
    private void getRaidSpaceMetrics(RaidComponent raidComponent) {
        try {
            Map clusterData = new HashMap();
            clusterData.put("entity", "space_metrics_by_cluster");
            // raidComponent.id must already be set by modelCluster, because it is the entity id of
            // this metrics request.
            clusterData.put("entity_id", raidComponent.id);
            clusterData.put("interval", "Five_Mins");

            String spaceMetricsResponse = storageAPIUtil.sendPOST(builder.url + builder.urlPrefix + "/metrics/generate", header, builder.timeout, apiUtil.mapToJSON(clusterData), builder.contextKey, true);

            if (spaceMetricsResponse != null) {
                List list = apiUtil.JSONArrayToList(new JSONArray(spaceMetricsResponse));
                Map clusterSpaceData = (Map) list.get(list.size() - 1);

                raidComponent.usedCapacity = clusterSpaceData.get("physical_used").toString();
                raidComponent.rawCapacity = clusterSpaceData.get("physical_total").toString();
                // Configured capacity is taken to be the same as the physical total.
                raidComponent.configuredCapacity = raidComponent.rawCapacity;
                // Free capacity is total minus used; for example, 10000 - 2500 gives "7500". Both
                // values must parse as long. If they do not, the catch records the failure after
                // used and raw capacity have already been set.
                raidComponent.freeCapacity = "" + (Long.parseLong(raidComponent.configuredCapacity) - Long.parseLong(raidComponent.usedCapacity));
            }
        } catch (Exception ex) {
            out.warning("Exception occurred during getRaidSpaceMetrics Dell PowerStore , Message : " + ex.getMessage());
            out.throwing(ex);
            storageException.addCriticalException(raidComponent.getComponentType(), ex.getMessage());
        }
    }

    /**
     * Fills clusterMetrics from the first cluster in /cluster and its 20-second metrics. The IOPS
     * go under Raid Reads/sec, Raid Writes/sec and Storage Throughput. The three bandwidths go
     * under Raid_WriteData/sec, Raid_ReadData/sec and Raid_Throughput.
     */
    private void getClusterStats() {
        try {
            if (clusterMetrics != null && !clusterMetrics.isEmpty()) {
                return;
            }
            String parameters = "?select=id,name";
            // No paging suffix. Only element 0 of the response is used, and an empty array throws
            // into the catch.
            String response = storageAPIUtil.sendGET(builder.url + builder.urlPrefix + "/cluster" + parameters, header, builder.timeout, builder.contextKey, true, headerKeys);
            if (response != null) {
                setAuthorizationHeaderFromResponse();
                List clusterResponse = apiUtil.JSONArrayToList(new JSONArray(response));
                Map eachCluster = (Map) clusterResponse.get(0);
                String clusterId = eachCluster.get("id").toString();
                // The label that is later stored under NAME is read from the id field.
                String clusterName = eachCluster.get("id").toString();

                Map clusterData = new HashMap();
                clusterData.put("entity", "performance_metrics_by_cluster");
                clusterData.put("entity_id", clusterId);
                clusterData.put("interval", "Twenty_Sec");

                String metricsResponse = storageAPIUtil.sendPOST(builder.url + builder.urlPrefix + "/metrics/generate", header, builder.timeout, apiUtil.mapToJSON(clusterData), builder.contextKey, true);
                if (metricsResponse != null) {
                    List list = apiUtil.JSONArrayToList(new JSONArray(metricsResponse));
                    Map clusterPerfData = (Map) list.get(list.size() - 1);

                    String avgReadLatency = clusterPerfData.get("avg_read_latency").toString();
                    String avgLatency = clusterPerfData.get("avg_latency").toString();
                    String avgWriteLatency = clusterPerfData.get("avg_write_latency").toString();
                    Double avgReadLat = SANCliUtil.convertFromMicroSecondsToMilliSeconds(avgReadLatency);
                    Double avgLat = SANCliUtil.convertFromMicroSecondsToMilliSeconds(avgLatency);
                    Double avgWriteLat = SANCliUtil.convertFromMicroSecondsToMilliSeconds(avgWriteLatency);
                    if (avgReadLat != null) {
                        clusterMetrics.put("RAID_Read_Latency", avgReadLat);
                    }
                    if (avgLat != null) {
                        clusterMetrics.put("Raid Latency", avgLat);
                    }
                    if (avgWriteLat != null) {
                        clusterMetrics.put("RAID_Write_Latency", avgWriteLat);
                    }

                    clusterMetrics.put("Raid Reads/sec", clusterPerfData.get("read_iops").toString());
                    clusterMetrics.put("Raid Writes/sec", clusterPerfData.get("write_iops").toString());
                    clusterMetrics.put("Storage Throughput", clusterPerfData.get("total_iops").toString());

                    double writeBandwidth = Double.parseDouble(clusterPerfData.get("write_bandwidth").toString());
                    BigDecimal wb = new BigDecimal(ReportUtil.getGraphDecimalFormat(writeBandwidth));
                    wb = wb.divide(new BigDecimal("1000000")); // default it will be in bytes
                    double readBandwidth = Double.parseDouble(clusterPerfData.get("read_bandwidth").toString());
                    BigDecimal rb = new BigDecimal(ReportUtil.getGraphDecimalFormat(readBandwidth));
                    rb = rb.divide(new BigDecimal("1000000"));
                    double totalBandwidth = Double.parseDouble(clusterPerfData.get("total_bandwidth").toString());
                    BigDecimal tb = new BigDecimal(ReportUtil.getGraphDecimalFormat(totalBandwidth));
                    tb = tb.divide(new BigDecimal("1000000"));

                    clusterMetrics.put("Raid_WriteData/sec", wb.toString());
                    clusterMetrics.put("Raid_ReadData/sec", rb.toString());
                    clusterMetrics.put("Raid_Throughput", tb.toString());

                    // Written last. A failure before this point leaves a non-empty map without
                    // NAME, and the early-return check above treats such a map as already filled.
                    clusterMetrics.put("NAME", clusterName);
                }
            }
        } catch (Exception ex) {
            out.warning("Exception occurred during getClusterStats Dell PowerStore , Message : " + ex.getMessage());
            out.throwing(ex);
            storageException.addMonitorException(ex.getMessage());
        }
    }

    /**
     * Fills applianceMetrics keyed by appliance name. As a side effect it appends each appliance's
     * node ids to nodeIds, so getNodeStats can skip its own node listing.
     */
    private void getApplianceStats() {
        try {
            if (applianceMetrics != null && !applianceMetrics.isEmpty()) {
                return;
            }
            String parameters = "?select=id,name,nodes(id)";
            String response = storageAPIUtil.sendGET(builder.url + builder.urlPrefix + "/appliance" + parameters + mandatoryPaginationParams, header, builder.timeout, builder.contextKey, true, headerKeys);
            if (response != null) {
                setAuthorizationHeaderFromResponse();
                List applianceResponse = apiUtil.JSONArrayToList(new JSONArray(response));
                for (Object app : applianceResponse) {
                    Map eachAppliance = (Map) app;
                    String applianceName = eachAppliance.get("name").toString();
                    String applianceId = eachAppliance.get("id").toString();

                    // nodes is skipped when it is missing, null, or renders as "null", "[]" or
                    // "{}"; otherwise it is cast to a list of maps.
                    if (eachAppliance.containsKey("nodes") && eachAppliance.get("nodes") != null && !eachAppliance.get("nodes").toString().equals("null") && !eachAppliance.get("nodes").toString().equals("[]") && !eachAppliance.get("nodes").toString().equals("{}")) {
                        List nodes = (List) eachAppliance.get("nodes");
                        for (Object eachN : nodes) {
                            Map eachNode = (Map) eachN;
                            // Ids are added as the raw JSON value, not as a String. getNodeStats
                            // calls toString on them where it needs text.
                            nodeIds.add(eachNode.get("id"));
                        }
                    }

                    Map clusterData = new HashMap();
                    clusterData.put("entity", "performance_metrics_by_appliance");
                    clusterData.put("entity_id", applianceId);
                    clusterData.put("interval", "Twenty_Sec");

                    String metricsResponse = storageAPIUtil.sendPOST(builder.url + builder.urlPrefix + "/metrics/generate", header, builder.timeout, apiUtil.mapToJSON(clusterData), builder.contextKey, true);
                    if (metricsResponse != null) {
                        List list = apiUtil.JSONArrayToList(new JSONArray(metricsResponse));
                        Map metricsPerfData = (Map) list.get(list.size() - 1);

                        Map applianceStat = new HashMap();
                        String avgReadLatency = metricsPerfData.get("avg_read_latency").toString();
                        String avgLatency = metricsPerfData.get("avg_latency").toString();
                        String avgWriteLatency = metricsPerfData.get("avg_write_latency").toString();
                        Double avgReadLat = SANCliUtil.convertFromMicroSecondsToMilliSeconds(avgReadLatency);
                        Double avgLat = SANCliUtil.convertFromMicroSecondsToMilliSeconds(avgLatency);
                        Double avgWriteLat = SANCliUtil.convertFromMicroSecondsToMilliSeconds(avgWriteLatency);
                        if (avgReadLat != null) {
                            applianceStat.put("Appliance_Read_Latency", avgReadLat);
                        }
                        if (avgLat != null) {
                            applianceStat.put("Appliance_Total_Latency", avgLat);
                        }
                        if (avgWriteLat != null) {
                            applianceStat.put("Appliance_Write_Latency", avgWriteLat);
                        }

                        applianceStat.put("Appliance_Read_IOPS", metricsPerfData.get("read_iops").toString());
                        applianceStat.put("Appliance_Write_IOPS", metricsPerfData.get("write_iops").toString());
                        applianceStat.put("Appliance_Total_IOPS", metricsPerfData.get("total_iops").toString());

                        double writeBandwidth = Double.parseDouble(metricsPerfData.get("write_bandwidth").toString());
                        BigDecimal wb = new BigDecimal(ReportUtil.getGraphDecimalFormat(writeBandwidth));
                        wb = wb.divide(new BigDecimal("1000000")); // default it will be in bytes
                        double readBandwidth = Double.parseDouble(metricsPerfData.get("read_bandwidth").toString());
                        BigDecimal rb = new BigDecimal(ReportUtil.getGraphDecimalFormat(readBandwidth));
                        rb = rb.divide(new BigDecimal("1000000"));
                        double totalBandwidth = Double.parseDouble(metricsPerfData.get("total_bandwidth").toString());
                        BigDecimal tb = new BigDecimal(ReportUtil.getGraphDecimalFormat(totalBandwidth));
                        tb = tb.divide(new BigDecimal("1000000"));

                        applianceStat.put("Appliance_Write_Throughput", wb.toString());
                        applianceStat.put("Appliance_Read_Throughput", rb.toString());
                        applianceStat.put("Appliance_Total_Throughput", tb.toString());
                        applianceMetrics.put(applianceName, applianceStat);
                    }
                }
            }
        } catch (Exception ex) {
            out.warning("Exception occurred during getApplianceStats Dell PowerStore , Message : " + ex.getMessage());
            out.throwing(ex);
            storageException.addMonitorException(ex.getMessage());
        }
    }

    /**
     * Requests metrics for each node id. The node list is fetched only when getApplianceStats has
     * not already filled nodeIds. Entries are keyed by the id object itself.
     */
    private void getNodeStats() {
        try {
            if (nodeMetrics != null && !nodeMetrics.isEmpty()) {
                return;
            }
            if (nodeIds == null || nodeIds.isEmpty()) {
                String parameters = "?select=id";
                String response = storageAPIUtil.sendGET(builder.url + builder.urlPrefix + "/node" + parameters + mandatoryPaginationParams, header, builder.timeout, builder.contextKey, true, headerKeys);
                if (response != null) {
                    setAuthorizationHeaderFromResponse();
                    List nodes = apiUtil.JSONArrayToList(new JSONArray(response));
                    for (Object eachN : nodes) {
                        Map eachNode = (Map) eachN;
                        // Ids from this node listing are stored as Strings, unlike the ids
                        // getApplianceStats adds.
                        nodeIds.add(eachNode.get("id").toString());
                    }
                }
            }
            // One metrics request per id in list order. A null reply leaves that node out of
            // nodeMetrics.
            for (Object eachNodeId : nodeIds) {
                Map clusterData = new HashMap();
                clusterData.put("entity", "performance_metrics_by_node");
                clusterData.put("entity_id", eachNodeId.toString());
                clusterData.put("interval", "Twenty_Sec");

                String metricsResponse = storageAPIUtil.sendPOST(builder.url + builder.urlPrefix + "/metrics/generate", header, builder.timeout, apiUtil.mapToJSON(clusterData), builder.contextKey, true);
                if (metricsResponse != null) {
                    List list = apiUtil.JSONArrayToList(new JSONArray(metricsResponse));
                    Map metricsPerfData = (Map) list.get(list.size() - 1);

                    Map nodeStat = new HashMap();
                    String avgReadLatency = metricsPerfData.get("avg_read_latency").toString();
                    String avgLatency = metricsPerfData.get("avg_latency").toString();
                    String avgWriteLatency = metricsPerfData.get("avg_write_latency").toString();
                    Double avgReadLat = SANCliUtil.convertFromMicroSecondsToMilliSeconds(avgReadLatency);
                    Double avgLat = SANCliUtil.convertFromMicroSecondsToMilliSeconds(avgLatency);
                    Double avgWriteLat = SANCliUtil.convertFromMicroSecondsToMilliSeconds(avgWriteLatency);
                    if (avgReadLat != null) {
                        nodeStat.put("Node_Read_Latency", avgReadLat);
                    }
                    if (avgLat != null) {
                        nodeStat.put("Node_Latency", avgLat);
                    }
                    if (avgWriteLat != null) {
                        nodeStat.put("Node_Write_Latency", avgWriteLat);
                    }

                    nodeStat.put("Node_READIOPS", metricsPerfData.get("read_iops").toString());
                    nodeStat.put("Node_WRITEIOPS", metricsPerfData.get("write_iops").toString());
                    nodeStat.put("Node_IOPS", metricsPerfData.get("total_iops").toString());

                    double writeBandwidth = Double.parseDouble(metricsPerfData.get("write_bandwidth").toString());
                    BigDecimal wb = new BigDecimal(ReportUtil.getGraphDecimalFormat(writeBandwidth));
                    wb = wb.divide(new BigDecimal("1000000")); // default it will be in bytes
                    double readBandwidth = Double.parseDouble(metricsPerfData.get("read_bandwidth").toString());
                    BigDecimal rb = new BigDecimal(ReportUtil.getGraphDecimalFormat(readBandwidth));
                    rb = rb.divide(new BigDecimal("1000000"));
                    double totalBandwidth = Double.parseDouble(metricsPerfData.get("total_bandwidth").toString());
                    BigDecimal tb = new BigDecimal(ReportUtil.getGraphDecimalFormat(totalBandwidth));
                    tb = tb.divide(new BigDecimal("1000000"));

                    nodeStat.put("Node_WriteThroughput", wb.toString());
                    nodeStat.put("Node_ReadThroughput", rb.toString());
                    nodeStat.put("Node_Throughput", tb.toString());
                    nodeMetrics.put(eachNodeId, nodeStat);
                }
            }
        } catch (Exception ex) {
            out.warning("Exception occurred during getNodeStats Dell PowerStore , Message : " + ex.getMessage());
            out.throwing(ex);
            storageException.addMonitorException(ex.getMessage());
        }
    }

    /**
     * Lists volumes with size, used space and volume groups, and records each group in
     * volumeGrpIdVsNames. It requests metrics only for volumes whose logical_used is present. size
     * is parsed for every volume, so a volume without a numeric size ends the loop through the
     * catch.
     */
    private void getVolumeStats() {
        try {
            if (volumeMetrics != null && !volumeMetrics.isEmpty()) {
                return;
            }
            String parameters = "?select=id,name,volume_groups(id,name),logical_used,size";
            String response = storageAPIUtil.sendGET(builder.url + builder.urlPrefix + "/volume" + parameters + mandatoryPaginationParams, header, builder.timeout, builder.contextKey, true, headerKeys);
            if (response != null) {
                setAuthorizationHeaderFromResponse();
                List vols = apiUtil.JSONArrayToList(new JSONArray(response));
                for (Object app : vols) {
                    Map eachVol = (Map) app;
                    String volName = eachVol.get("name").toString();
                    String volId = eachVol.get("id").toString();
                    // Every group of the volume is recorded, not only the first. The value stored
                    // is the raw name object.
                    if (eachVol.containsKey("volume_groups") && eachVol.get("volume_groups") != null && !eachVol.get("volume_groups").toString().equals("null") && !eachVol.get("volume_groups").toString().equals("[]") && !eachVol.get("volume_groups").toString().equals("{}")) {
                        List volGrps = (List) eachVol.get("volume_groups");
                        for (Object eachN : volGrps) {
                            Map eachVolgrp = (Map) eachN;
                            volumeGrpIdVsNames.put(eachVolgrp.get("id").toString(), eachVolgrp.get("name"));
                        }
                    }
                    Long size = Long.parseLong(eachVol.get("size").toString());
                    // Volumes whose logical_used is missing or renders as "null" get no metrics
                    // request and no entry.
                    if (eachVol.get("logical_used") != null && !"null".equals(eachVol.get("logical_used").toString())) {
                        Long used_size = Long.parseLong(eachVol.get("logical_used").toString());
                        // Truncated integer percentage, as in getFileSystemStats: 300 of 400 gives
                        // 75. A size of 0 throws ArithmeticException and ends the loop.
                        Long utilization = (used_size * 100L) / size;
                        Map clusterData = new HashMap();
                        clusterData.put("entity", "performance_metrics_by_volume");
                        clusterData.put("entity_id", volId);
                        clusterData.put("interval", "Twenty_Sec");

                        String metricsResponse = storageAPIUtil.sendPOST(builder.url + builder.urlPrefix + "/metrics/generate", header, builder.timeout, apiUtil.mapToJSON(clusterData), builder.contextKey, true);
                        if (metricsResponse != null) {
                            List list = apiUtil.JSONArrayToList(new JSONArray(metricsResponse));
                            Map metricsPerfData = (Map) list.get(list.size() - 1);
                            Map volumeStat = new HashMap();
                            String avgReadLatency = metricsPerfData.get("avg_read_latency").toString();
                            String avgLatency = metricsPerfData.get("avg_latency").toString();
                            String avgWriteLatency = metricsPerfData.get("avg_write_latency").toString();
                            Double avgReadLat = SANCliUtil.convertFromMicroSecondsToMilliSeconds(avgReadLatency);
                            Double avgLat = SANCliUtil.convertFromMicroSecondsToMilliSeconds(avgLatency);
                            Double avgWriteLat = SANCliUtil.convertFromMicroSecondsToMilliSeconds(avgWriteLatency);
                            if (avgReadLat != null) {
                                volumeStat.put("VOLUMELATENCY_OUT", avgReadLat);
                            }
                            if (avgLat != null) {
                                volumeStat.put("Volume_Latency", avgLat);
                            }
                            if (avgWriteLat != null) {
                                volumeStat.put("VOLUMELATENCY_IN", avgWriteLat);
                            }

                            volumeStat.put("Volume_Reads/sec", metricsPerfData.get("read_iops").toString());
                            volumeStat.put("Volume_Writes/sec", metricsPerfData.get("write_iops").toString());
                            volumeStat.put("Volume_IOPS", metricsPerfData.get("total_iops").toString());

                            double writeBandwidth = Double.parseDouble(metricsPerfData.get("write_bandwidth").toString());
                            BigDecimal wb = new BigDecimal(ReportUtil.getGraphDecimalFormat(writeBandwidth));
                            wb = wb.divide(new BigDecimal("1000000")); // default it will be in bytes
                            double readBandwidth = Double.parseDouble(metricsPerfData.get("read_bandwidth").toString());
                            BigDecimal rb = new BigDecimal(ReportUtil.getGraphDecimalFormat(readBandwidth));
                            rb = rb.divide(new BigDecimal("1000000"));
                            double totalBandwidth = Double.parseDouble(metricsPerfData.get("total_bandwidth").toString());
                            BigDecimal tb = new BigDecimal(ReportUtil.getGraphDecimalFormat(totalBandwidth));
                            tb = tb.divide(new BigDecimal("1000000"));

                            volumeStat.put("VOLUME_WRITE_MBPS", wb.toString());
                            volumeStat.put("VOLUME_READ_MBPS", rb.toString());
                            volumeStat.put("VOLUME_TOTAL_MBPS", tb.toString());
                            volumeStat.put("Volume_Utilization", utilization.toString());
                            volumeMetrics.put(volName, volumeStat);
                        } else {
                            // Runs when the metrics POST returns null for a volume that did have a
                            // logical_used value.
                            out.fine("Debug : [PowerStoreAPIUtil-getVolumeStats] : Logical Used value is null for Volume. So, Monitors data is not collected. Volume Name:  " + volName);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            out.warning("Exception occurred during getVolumeStats Dell PowerStore , Message : " + ex.getMessage());
            out.throwing(ex);
            storageException.addMonitorException(ex.getMessage());
        }
    }

    /**
     * Groups hardware records by status-monitor key for monitorDetails. It is fetched once per
     * instance; a null or empty response leaves the map empty, so the next hardware monitor
     * requests the list again.
     */
    public void fillHardWareStatusData() {
        if (!hardwareTypeVsData.isEmpty()) {
            return;
        }
        try {
            // The type filter covers seven hardware types, including Node, which modelHardware's
            // filter leaves out.
            String parameters = "?select=id,name,lifecycle_state,type&type=in.(Drive,Base_Enclosure,Expansion_Enclosure,Power_Supply,Battery,Fan,Node)";
            String response = storageAPIUtil.sendGET(builder.url + builder.urlPrefix + "/hardware" + parameters + mandatoryPaginationParams, header, builder.timeout, builder.contextKey, true, headerKeys);
            if (response != null) {
                List hardwareArray = apiUtil.JSONArrayToList(new JSONArray(response));
                for (Object eachHardware : hardwareArray) {
                    Map eachHardwareMap = (Map) eachHardware;
                    // type is required on every record; a record without it throws and ends the
                    // loop, keeping the groups built so far.
                    String hardwareType = eachHardwareMap.get("type").toString();
                    switch (hardwareType) {
                        case "Drive": {
                            hardwareType = "Storage_DISK_Status";
                            break;
                        }
                        case "Base_Enclosure":
                        case "Expansion_Enclosure": {
                            hardwareType = "Storage_Chassis_Status";
                            break;
                        }
                        case "Power_Supply": {
                            hardwareType = "Storage_Powersupply_Status";
                            break;
                        }
                        case "Battery": {
                            hardwareType = "Storage_Battery_Status";
                            break;
                        }
                        case "Fan": {
                            hardwareType = "Storage_Fan_Status";
                            break;
                        }
                        case "Node": {
                            hardwareType = "Storage_Node_Status";
                            break;
                        }
                        // Any other type keeps its raw name as the grouping key, and that key
                        // matches none of monitorDetails' cases.
                        default: {
                            break;
                        }
                    }
                    // Appends to the existing list for this key; the continue skips the path below
                    // that starts a new list.
                    if (hardwareTypeVsData.containsKey(hardwareType)) {
                        List<Map> hardwareData = hardwareTypeVsData.get(hardwareType);
                        hardwareData.add(eachHardwareMap);
                        continue;
                    }
                    List<Map> hardwareData = new ArrayList();
                    hardwareData.add(eachHardwareMap);
                    hardwareTypeVsData.put(hardwareType, hardwareData);
                }
            }
        } catch (Exception ex) {
            out.warning("Exception occured during data collection of Dell PowerStore - fillHardWareStatusData, Message : " + ex.getMessage());
            out.throwing(ex);
            storageException.addMonitorException(ex.getMessage());
        }
    }

    /**
     * Builds the full inventory into a new StorageObject. modelCluster first sets raidComponent.id
     * and its capacities. modelAppliances fills applianceIdVsNameMap for the hardware, volume and
     * virtual-volume steps. modelHostVolumeMapping fills hostVolumeMapping before modelHosts reads
     * it. Each step catches its own exceptions, so a failing step does not stop the later ones.
     */
    public StorageObject modelRaid() {
        StorageObject storageobject = new StorageObject(builder, storageException);
        RaidComponent raidComponent = new RaidComponent();
        // The managed-object name comes from the builder, not from the API.
        raidComponent.moName = builder.moName;
        modelCluster(storageobject, raidComponent);
        modelAppliances(storageobject);
        modelHardware(storageobject, raidComponent);
        modelVolumes(storageobject, raidComponent);
        // Runs after modelAppliances, which it needs for appliance parents. It resolves parent
        // virtual volumes through its own maps rather than through modelVolumes' output.
        modelStorageContainersAndVirtualVolumes(storageobject, raidComponent);
        modelVolumeGroups(storageobject);
        modelFileSystems(storageobject, raidComponent);
        modelPorts(storageobject);
        modelHostVolumeMapping();
        modelHosts(storageobject);
        return storageobject;
    }

    /**
     * Models the first cluster as the RAID component, adds space figures and optional cluster
     * details, then registers it. A response with more than one cluster is only logged; the others
     * are ignored.
     */
    public void modelCluster(StorageObject storageobject, RaidComponent raidComponent) {
        try {
            // Reset before the request, as in the paged methods, although this method does not
            // page.
            builder.latestApiResponseCode = -1;
            String parameters = "?select=id,name,appliance_count,global_id,is_encryption_enabled,primary_appliance_id,state";
            String response = storageAPIUtil.sendGET(builder.url + builder.urlPrefix + "/cluster" + parameters, header, builder.timeout, builder.contextKey, true, headerKeys);
            if (response != null) {
                setAuthorizationHeaderFromResponse();
                List clusterList = apiUtil.JSONArrayToList(new JSONArray(response));
                if (clusterList.size() > 1) {
                    out.info("DELL PowerStore has more than one clusters. Total Size : " + clusterList.size());
                }
                // Only element 0 is modelled. An empty array throws, and the catch files a
                // critical exception for the RAID type.
                Map clusterMap = (Map) clusterList.get(0);
                raidComponent.id = storageAPIUtil.getStringFromMap(clusterMap, "id");
                raidComponent.name = storageAPIUtil.getStringFromMap(clusterMap, "name");
                String applianceCount = storageAPIUtil.getStringFromMap(clusterMap, "appliance_count");
                String isEncryptionEnabled = storageAPIUtil.getStringFromMap(clusterMap, "is_encryption_enabled");
                String primaryApplianceId = storageAPIUtil.getStringFromMap(clusterMap, "primary_appliance_id");
                String state = storageAPIUtil.getStringFromMap(clusterMap, "state");
                // Vendor and manufacturer are fixed text, not values read from the API.
                raidComponent.vendor = "Dell";
                raidComponent.manufacturer = "Dell";
                raidComponent.additionalData = new HashMap();
                // Values that getStringFromMap returns as null are left out of additionalData.
                if (applianceCount != null) {
                    raidComponent.additionalData.put("applianceCount", applianceCount);
                }
                if (isEncryptionEnabled != null) {
                    raidComponent.additionalData.put("isEncryptionEnabled", isEncryptionEnabled);
                }
                if (primaryApplianceId != null) {
                    raidComponent.additionalData.put("primaryApplianceId", primaryApplianceId);
                }
                if (state != null) {
                    raidComponent.additionalData.put("state", state);
                }
                // Space metrics need raidComponent.id, which is why they come after the id is
                // assigned and before registration.
                getRaidSpaceMetrics(raidComponent);
                // A false return is filed as a critical exception; a thrown exception is caught
                // below.
                boolean isRegistered = storageobject.registerComponent(raidComponent.id, raidComponent);
                if (!isRegistered) {
                    storageException.addCriticalException(raidComponent.getComponentType(), "Component Failed to Register, Component Type: RAID");
                }
            }
        } catch (Exception ex) {
            out.throwing(ex);
            storageException.addCriticalException(raidComponent.getComponentType(), ex.getMessage());
        }
    }

    /**
     * Registers each appliance as a NodeComponent and each of its nodes as a ControllerComponent,
     * and records appliance id to name for later steps. It takes a single page of up to 2000
     * appliances. An exception ends the loop, so appliances after the failing one are neither
     * registered nor added to the name map.
     */
    public void modelAppliances(StorageObject object) {
        try {
            builder.latestApiResponseCode = -1;
            String parameters = "?select=id,is_hyper_converged,model,name,node_count,nodes(id,slot),service_tag";
            String response = storageAPIUtil.sendGET(builder.url + builder.urlPrefix + "/appliance" + parameters + mandatoryPaginationParams, header, builder.timeout, builder.contextKey, true, headerKeys);
            if (response != null) {
                List appliancesList = apiUtil.JSONArrayToList(new JSONArray(response));
                for (Object eachAppliance : appliancesList) {
                    Map eachApplianceData = (Map) eachAppliance;
                    NodeComponent applianceComponent = new NodeComponent();
                    applianceComponent.id = storageAPIUtil.getStringFromMap(eachApplianceData, "id");
                    applianceComponent.name = storageAPIUtil.getStringFromMap(eachApplianceData, "name");
                    // Filled before registration, so later steps can resolve appliance parents by
                    // id.
                    applianceIdVsNameMap.put(applianceComponent.id, applianceComponent.name);

                    applianceComponent.additionalData = new HashMap();
                    if (eachApplianceData.containsKey("model")) {
                        applianceComponent.additionalData.put("model", eachApplianceData.get("model"));
                    }
                    if (eachApplianceData.containsKey("is_hyper_converged")) {
                        // Stored as a Boolean parsed from the text: only "true", in any letter
                        // case, gives true, and every other value gives false.
                        applianceComponent.additionalData.put("is_hyper_converged", Boolean.parseBoolean(eachApplianceData.get("is_hyper_converged").toString()));
                    }
                    if (eachApplianceData.containsKey("node_count")) {
                        applianceComponent.additionalData.put("node_count", eachApplianceData.get("node_count").toString());
                    }
                    // The appliance is registered before its controllers.
                    object.registerComponent(applianceComponent.id, applianceComponent);
                    //Controller comes under subComponent of Appliance
                    if (eachApplianceData.containsKey("nodes")) {
                        List nodesList = (List) eachApplianceData.get("nodes");
                        for (Object eachNode : nodesList) {
                            Map eachNodeData = (Map) eachNode;
                            ControllerComponent controllerComponent = new ControllerComponent();
                            controllerComponent.id = storageAPIUtil.getStringFromMap(eachNodeData, "id");
                            controllerComponent.name = controllerComponent.id;
                            // Controllers have no name of their own here. The name is the node id,
                            // and moName joins the appliance name and the id, so appliance A1 with
                            // node N1 gives A1_NODE_N1.
                            controllerComponent.moName = applianceComponent.name + "_NODE_" + controllerComponent.id;
                            controllerComponent.additionalData = new HashMap();
                            if (eachNodeData.containsKey("slot")) {
                                controllerComponent.additionalData.put("slot", storageAPIUtil.getStringFromMap(eachNodeData, "slot"));
                            }
                            object.registerComponent(controllerComponent.id, controllerComponent);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            out.throwing(ex);
            // Filed under code 3, the same code this class sets as parentComponentType whenever an
            // appliance is the parent.
            storageException.addCriticalException(3, ex.getMessage());
        }
    }

    /**
     * Sends each hardware record to modelDisks, modelEnclosures or modelOtherHardwares by type,
     * and pages through the list. An exception from modelDisks or modelEnclosures jumps to the
     * catch below, which ends the current page and skips the paging check, so no later page is
     * requested.
     */
    public void modelHardware(StorageObject object, RaidComponent raidComponent) {
        try {
            builder.latestApiResponseCode = -1;
            // Six hardware types are requested; Node is left out here but kept by
            // fillHardWareStatusData.
            String parameters = "?select=id,name,appliance_id,extra_details,part_number,serial_number,slot,type,parent_id,lifecycle_state&type=in.(Drive,Base_Enclosure,Expansion_Enclosure,Power_Supply,Battery,Fan)";
            String response = storageAPIUtil.sendGET(builder.url + builder.urlPrefix + "/hardware" + parameters + mandatoryPaginationParams, header, builder.timeout, builder.contextKey, true, headerKeys);
            if (response != null) {
                List hardwareArray = apiUtil.JSONArrayToList(new JSONArray(response));
                for (Object eachHardware : hardwareArray) {
                    Map eachHardwareMap = (Map) eachHardware;
                    String hardwareType = eachHardwareMap.get("type").toString();
                    switch (hardwareType) {
                        case "Drive": {
                            modelDisks(eachHardwareMap, raidComponent, object);
                            break;
                        }
                        case "Base_Enclosure":
                        case "Expansion_Enclosure": {
                            modelEnclosures(eachHardwareMap, object);
                            break;
                        }
                        case "Power_Supply": {
                            // The long passed in becomes the component's hardwareType and selects
                            // its status summary.
                            modelOtherHardwares(eachHardwareMap, object, 3L);
                            break;
                        }
                        case "Fan": {
                            modelOtherHardwares(eachHardwareMap, object, 2L);
                            break;
                        }
                        case "Battery": {
                            modelOtherHardwares(eachHardwareMap, object, 5L);
                            break;
                        }
                        default: {
                            // Unknown types are only logged; nothing is registered for them.
                            out.info("DellPowerStore Modelling Hardware, Unknown Type is returned from response, Hardware Type : " + hardwareType);
                            break;
                        }
                    }
                }
                // Status 206 means the device returned only part of the list, so the method calls
                // itself for the next page of 2000. The response code was reset to -1 before the
                // request, so a 206 left over from an earlier call cannot start this recursion.
                // The paging state lives in fields shared by every model method, so both
                // branches restore the first-page parameters before the next method builds its
                // URL.
                if (builder.latestApiResponseCode == 206) {
                    // Worked example for three pages: the first call sees 206 and moves to offset
                    // 2000, the nested call sees 206 and moves to 4000, and the innermost call
                    // gets the rest and resets. Each level then resets again on the way back out.
                    currentOffset += 2000;
                    mandatoryPaginationParams = "&offset=" + currentOffset + "&limit=2000";
                    modelHardware(object, raidComponent);
                    mandatoryPaginationParams = "&offset=0&limit=2000";
                    currentOffset = 0;
                } else {
                    mandatoryPaginationParams = "&offset=0&limit=2000";
                    currentOffset = 0;
                }
            }
        } catch (Exception ex) {
            out.throwing(ex);
            storageException.addCriticalException(raidComponent.getComponentType(), ex.getMessage());
        }
    }

    /**
     * Registers a power supply, fan or battery as a HardwareComponent. Its own catch only logs, so
     * a malformed record is skipped with no recorded exception and without stopping the caller's
     * loop. additionalData stays null unless extra_details is present and not empty.
     */
    public void modelOtherHardwares(Map eachHardwareMap, StorageObject object, long hardwareType) throws Exception {
        try {
            HardwareComponent hardwareComponent = new HardwareComponent();
            hardwareComponent.hardwareType = hardwareType;
            // The summary object is chosen by category code 5 and this hardware type. It is
            // updated only when lifecycle_state is present.
            StorageStatusSummary hardwareStatusComponent = object.getStorageStatusSummaryObject(5, hardwareType);
            hardwareComponent.id = eachHardwareMap.get("id").toString();
            hardwareComponent.name = eachHardwareMap.get("name").toString();
            if (eachHardwareMap.containsKey("lifecycle_state")) {
                hardwareComponent.status = eachHardwareMap.get("lifecycle_state").toString();
                scs.setComponentStatus(hardwareStatusComponent, hardwareComponent.status);
            }
            // extra_details is skipped when it is missing, null, or renders as "null" or "{}". Of
            // its contents, only rpm_reading is kept.
            if (eachHardwareMap.containsKey("extra_details") && eachHardwareMap.get("extra_details") != null && !eachHardwareMap.get("extra_details").toString().equals("null") && !eachHardwareMap.get("extra_details").toString().equals("{}")) {
                Map hardwareExtraDetails = (Map) eachHardwareMap.get("extra_details");
                hardwareComponent.additionalData = new HashMap();
                if (hardwareExtraDetails.containsKey("rpm_reading")) {
                    hardwareComponent.additionalData.put("rpm_reading", hardwareExtraDetails.get("rpm_reading"));
                }
            }
            object.registerComponent(hardwareComponent.id, hardwareComponent);
        } catch (Exception ex) {
            out.throwing(ex);
        }
    }

    /**
     * Maps a lifecycle_state to one of three entries of diskOnlineStatus: Empty to index 2,
     * Healthy and any unlisted state to index 0, and the eight states listed first to index 1. A
     * null state throws NullPointerException from the switch.
     */
    public void getDiskOnlineStateFromLifeCycleState(String lifeCycleState, DiskComponent diskComponent) {
        switch (lifeCycleState) {
            case "Uninitialized":
            case "Failed":
            case "Disconnected":
            case "Replaced":
            case "Prepare_Failed":
            case "Initializing":
            case "Prepare_Reset":
            case "Trigger_Update": {
                diskComponent.onlineStatus = diskComponent.diskOnlineStatus[1];
                break;
            }
            case "Empty": {
                diskComponent.onlineStatus = diskComponent.diskOnlineStatus[2];
                break;
            }
            case "Healthy": {
                diskComponent.onlineStatus = diskComponent.diskOnlineStatus[0];
                break;
            }
            default: {
                diskComponent.onlineStatus = diskComponent.diskOnlineStatus[0];
                break;
            }
        }
    }

    /**
     * Builds and registers a DiskComponent and raises the RAID disk count. extra_details must be a
     * map; without it the first lookup on it throws, the disk is neither registered nor counted,
     * and modelHardware's catch ends the page.
     */
    public void modelDisks(Map eachHardwareMap, RaidComponent raidComponent, StorageObject object) throws Exception {
        DiskComponent diskComponent = new DiskComponent();
        // The disk status summary is chosen by code 7 with no subtype.
        StorageStatusSummary diskStatusComponent = object.getStorageStatusSummaryObject(7, null);
        diskComponent.id = eachHardwareMap.get("id").toString();
        diskComponent.name = eachHardwareMap.get("name").toString();
        // moName joins id and name, so id D1 with name Drive_0 gives D1_Drive_0.
        diskComponent.moName = diskComponent.id + "_" + diskComponent.name;
        if (eachHardwareMap.containsKey("lifecycle_state")) {
            String status = eachHardwareMap.get("lifecycle_state").toString();
            diskComponent.healthStatus = status;
            // healthStatus keeps the raw state, while onlineStatus gets the mapped value.
            getDiskOnlineStateFromLifeCycleState(status, diskComponent);
            scs.setComponentStatus(diskStatusComponent, diskComponent.healthStatus);
        }
        Map diskExtraDetails = (Map) eachHardwareMap.get("extra_details");

        if (eachHardwareMap.containsKey("serial_number")) {
            diskComponent.serialNumber = eachHardwareMap.get("serial_number").toString();
        }
        if (eachHardwareMap.containsKey("appliance_id")) {
            String applianceId = eachHardwareMap.get("appliance_id").toString();
            if (applianceIdVsNameMap.containsKey(applianceId)) {
                // The disk's parent is its appliance under code 3, set only when modelAppliances
                // has already recorded that appliance id.
                diskComponent.parentComponentType = 3;
                diskComponent.parentId = applianceId;
                diskComponent.parentName = applianceIdVsNameMap.get(applianceId);
            }
        }
        if (diskExtraDetails.containsKey("firmware_version")) {
            diskComponent.firmwareVersion = diskExtraDetails.get("firmware_version").toString();
        }
        if (diskExtraDetails.containsKey("drive_type")) {
            diskComponent.diskType = diskExtraDetails.get("drive_type").toString();
        }

        diskComponent.additionalData = new HashMap();
        if (diskExtraDetails.containsKey("encryption_status")) {
            diskComponent.additionalData.put("encryption_status", diskExtraDetails.get("encryption_status").toString());
        }
        if (diskExtraDetails.containsKey("fips_status")) {
            diskComponent.additionalData.put("fips_status", diskExtraDetails.get("fips_status").toString());
        }
        if (diskExtraDetails.containsKey("size")) {
            // rawCapacity is the size text from extra_details, stored without parsing.
            diskComponent.rawCapacity = diskExtraDetails.get("size").toString();
        }
        if (eachHardwareMap.containsKey("part_number")) {
            diskComponent.additionalData.put("part_number", eachHardwareMap.get("part_number").toString());
        }
        if (eachHardwareMap.containsKey("slot")) {
            diskComponent.additionalData.put("slot", eachHardwareMap.get("slot").toString());
        }
        object.registerComponent(diskComponent.id, diskComponent);

        // Counted only after registerComponent returns, because any earlier exception leaves the
        // method first.
        raidComponent.addDiskCount();
    }

    /**
     * Registers base and expansion enclosures as ChassisComponents, keeping the raw record type in
     * type. Like disks, it needs extra_details to be a map, and an exception goes up to
     * modelHardware's catch.
     */
    public void modelEnclosures(Map eachHardwareMap, StorageObject object) throws Exception {
        ChassisComponent chassisComponent = new ChassisComponent();
        // The status summary is keyed by the chassis component's own type code, with no subtype.
        StorageStatusSummary enclosureStatusSummary = object.getStorageStatusSummaryObject(chassisComponent.getComponentType(), null);
        chassisComponent.id = eachHardwareMap.get("id").toString();
        chassisComponent.name = eachHardwareMap.get("name").toString();
        chassisComponent.manufacturer = "Dell";
        chassisComponent.type = eachHardwareMap.get("type").toString();

        if (eachHardwareMap.containsKey("lifecycle_state")) {
            chassisComponent.status = eachHardwareMap.get("lifecycle_state").toString();
            scs.setComponentStatus(enclosureStatusSummary, chassisComponent.status);
        }
        Map chassisExtraDetails = (Map) eachHardwareMap.get("extra_details");

        chassisComponent.additionalData = new HashMap();
        if (eachHardwareMap.containsKey("appliance_id")) {
            String applianceId = eachHardwareMap.get("appliance_id").toString();
            if (applianceIdVsNameMap.containsKey(applianceId)) {
                chassisComponent.parentComponentType = 3;
                chassisComponent.parentId = applianceId;
                chassisComponent.parentName = applianceIdVsNameMap.get(applianceId);
            }
        }
        if (eachHardwareMap.containsKey("part_number")) {
            chassisComponent.additionalData.put("part_number", eachHardwareMap.get("part_number").toString());
        }
        if (eachHardwareMap.containsKey("serial_number")) {
            chassisComponent.serialNumber = eachHardwareMap.get("serial_number").toString();
        }
        if (chassisExtraDetails.containsKey("bus_number")) {
            chassisComponent.additionalData.put("bus_number", chassisExtraDetails.get("bus_number").toString());
        }
        if (chassisExtraDetails.containsKey("dell_service_tag")) {
            chassisComponent.additionalData.put("dell_service_tag", chassisExtraDetails.get("dell_service_tag").toString());
        }
        if (chassisExtraDetails.containsKey("enclosure_model_description")) {
            chassisComponent.additionalData.put("enclosure_model_description", chassisExtraDetails.get("enclosure_model_description").toString());
        }
        if (chassisExtraDetails.containsKey("enclosure_number")) {
            chassisComponent.additionalData.put("enclosure_number", chassisExtraDetails.get("enclosure_number").toString());
        }
        if (chassisExtraDetails.containsKey("express_service_code")) {
            chassisComponent.additionalData.put("express_service_code", chassisExtraDetails.get("express_service_code").toString());
        }
        object.registerComponent(chassisComponent.id, chassisComponent);
    }

    /**
     * Registers each regular volume with its capacities, identifiers and parent, and pages the
     * same way modelHardware does. A volume that lists volume groups is parented to the first
     * group; otherwise it is parented to its appliance when that appliance is known.
     */
    public void modelVolumes(StorageObject object, RaidComponent raidComponent) {
        try {
            builder.latestApiResponseCode = -1;
            String parameters = "?select=appliance_id,description,id,is_host_access_available,logical_used,name,nguid,nsid,size,state,type,wwn,volume_groups(id,name)";
            String response = storageAPIUtil.sendGET(builder.url + builder.urlPrefix + "/volume" + parameters + mandatoryPaginationParams, header, builder.timeout, builder.contextKey, true, headerKeys);
            if (response != null) {
                List volumesArray = apiUtil.JSONArrayToList(new JSONArray(response));
                for (Object eachVolume : volumesArray) {
                    Map eachVolumeData = (Map) eachVolume;
                    VolumeComponent volumeComponent = new VolumeComponent();
                    volumeComponent.additionalData = new HashMap();
                    if (eachVolumeData.containsKey("appliance_id")) {
                        String applianceId = eachVolumeData.get("appliance_id").toString();
                        if (applianceIdVsNameMap.containsKey(applianceId)) {
                            volumeComponent.parentComponentType = 3;
                            volumeComponent.parentId = applianceId;
                            String applianceName = applianceIdVsNameMap.get(applianceId);
                            volumeComponent.parentName = applianceName;
                            volumeComponent.additionalData.put("appliance_name", applianceName);
                        }
                    }
                    // id, type, name and state are read without presence checks. A volume missing
                    // any of them ends the page through the catch.
                    volumeComponent.id = eachVolumeData.get("id").toString();
                    if (eachVolumeData.containsKey("is_host_access_available")) {
                        volumeComponent.additionalData.put("IsHostAccessAvailable", eachVolumeData.get("is_host_access_available").toString());
                    }
                    String volumeType = eachVolumeData.get("type").toString();
                    // Used capacity is set only when logical_used is present, not null, and its
                    // text is neither "null" nor empty.
                    if (eachVolumeData.containsKey("logical_used") && eachVolumeData.get("logical_used") != null && !eachVolumeData.get("logical_used").toString().equals("null") && !eachVolumeData.get("logical_used").toString().equals("")) {
                        volumeComponent.usedCapacity = eachVolumeData.get("logical_used").toString();
                        //freecapacity will be set afterwards
                    }
                    if (eachVolumeData.containsKey("size") && !eachVolumeData.get("size").toString().equals("null") && !eachVolumeData.get("size").toString().equals("")) {
                        volumeComponent.totalCapacity = eachVolumeData.get("size").toString();
                    }
                    // Free capacity is size minus used when both are set; for example, 1000 - 250
                    // gives "750".
                    if (volumeComponent.usedCapacity != null && volumeComponent.totalCapacity != null) {
                        volumeComponent.freeCapacity = "" + (Long.parseLong(volumeComponent.totalCapacity) - Long.parseLong(volumeComponent.usedCapacity));
                    }

                    volumeComponent.name = eachVolumeData.get("name").toString();
                    if (eachVolumeData.containsKey("nguid")) {
                        volumeComponent.additionalData.put("nguid", eachVolumeData.get("nguid").toString());
                    }
                    if (eachVolumeData.containsKey("nsid")) {
                        volumeComponent.additionalData.put("nsid", eachVolumeData.get("nsid").toString());
                    }
                    volumeComponent.status = eachVolumeData.get("state").toString();
                    volumeComponent.additionalData.put("type", volumeType);
                    // wwn is stored as the raw value, unlike the text values around it.
                    volumeComponent.additionalData.put("wwn", eachVolumeData.get("wwn"));
                    // Marks the volume as regular, as opposed to the VIRTUAL_VOLUME entries built
                    // from storage containers.
                    volumeComponent.volumetype = "NON_VIRTUAL_VOLUME";
                    // Replaces the appliance parent set above with the first listed volume group
                    // under code 11. The break ignores any further groups, though appliance_name
                    // stays in additionalData.
                    if (eachVolumeData.containsKey("volume_groups") && eachVolumeData.get("volume_groups") != null && !eachVolumeData.get("volume_groups").toString().equals("null") && !eachVolumeData.get("volume_groups").toString().equals("[]")) {
                        List volumeGroupList = (List) eachVolumeData.get("volume_groups");
                        for (Object eachVolumeGroup : volumeGroupList) {
                            Map eachVolumeGrpData = (Map) eachVolumeGroup;
                            volumeComponent.parentComponentType = 11;
                            volumeComponent.parentId = eachVolumeGrpData.get("id").toString();
                            String name = eachVolumeGrpData.get("name").toString();
                            volumeComponent.parentName = name;
                            volumeComponent.additionalData.put("volume_group_name", name);
                            break;
                        }
                    }
                    object.registerComponent(volumeComponent.id, volumeComponent);
                }
                if (builder.latestApiResponseCode == 206) {
                    currentOffset += 2000;
                    mandatoryPaginationParams = "&offset=" + currentOffset + "&limit=2000";
                    modelVolumes(object, raidComponent);
                    mandatoryPaginationParams = "&offset=0&limit=2000";
                    currentOffset = 0;
                } else {
                    mandatoryPaginationParams = "&offset=0&limit=2000";
                    currentOffset = 0;
                }
            }
        } catch (Exception ex) {
            out.throwing(ex);
            storageException.addCriticalException(raidComponent.getComponentType(), ex.getMessage());
        }
    }

    /**
     * Registers each storage container as a StoragePoolComponent and each of its virtual volumes
     * as a VolumeComponent, then names each child's parent virtual volume. The parent lookups use
     * maps kept across pages, so a parent first seen on a later page is resolved when that page's
     * pass runs.
     */
    public void modelStorageContainersAndVirtualVolumes(StorageObject object, RaidComponent raidComponent) {
        try {
            builder.latestApiResponseCode = -1;
            String parameters = "?select=id,name,quota,storage_protocol,virtual_volumes(appliance_id,id,name,naa_name,nguid,nsid,parent_id,size,type,virtual_machine_uuid)";
            String response = storageAPIUtil.sendGET(builder.url + builder.urlPrefix + "/storage_container" + parameters + mandatoryPaginationParams, header, builder.timeout, builder.contextKey, true, headerKeys);
            if (response != null) {
                List storageContainersList = apiUtil.JSONArrayToList(new JSONArray(response));
                for (Object eachStorageContainer : storageContainersList) {
                    Map storageContainerMap = (Map) eachStorageContainer;
                    StoragePoolComponent storagePoolComponent = new StoragePoolComponent();
                    storagePoolComponent.id = storageContainerMap.get("id").toString();
                    storagePoolComponent.name = storageContainerMap.get("name").toString();
                    storagePoolComponent.additionalData = new HashMap();
                    // quota is read without a presence check, so a container lacking it ends the
                    // page through the catch.
                    storagePoolComponent.additionalData.put("quota", storageContainerMap.get("quota").toString());
                    if (storageContainerMap.containsKey("storage_protocol")) {
                        storagePoolComponent.additionalData.put("storage_protocol", storageContainerMap.get("storage_protocol"));
                    }
                    Object virtualVolumes = storageContainerMap.get("virtual_volumes");
                    // The virtual_volumes value is skipped when null or when it renders as "null",
                    // "{}" or "[]"; otherwise it is cast to a list of maps.
                    if ((virtualVolumes != null) && (!virtualVolumes.toString().equals("null")) && (!virtualVolumes.toString().equals("{}")) && (!virtualVolumes.toString().equals("[]"))) {
                        List virtualVolumesList = (List) virtualVolumes;
                        // The volume count is the list length as text, and it stays unset when the
                        // container has no virtual volumes.
                        storagePoolComponent.no_volumes = "" + virtualVolumesList.size();
                        for (Object eachVirtualVol : virtualVolumesList) {
                            VolumeComponent virtualVolumeComponent = new VolumeComponent();
                            Map eachVirtualVolumeMap = (Map) eachVirtualVol;
                            // appliance_id is required on every virtual volume. The parent fields
                            // are set only when modelAppliances saw that appliance.
                            String applianceId = eachVirtualVolumeMap.get("appliance_id").toString();
                            virtualVolumeComponent.id = eachVirtualVolumeMap.get("id").toString();
                            virtualVolumeComponent.name = eachVirtualVolumeMap.get("name").toString();
                            virtualVolumesIdVsNameMap.put(virtualVolumeComponent.id, virtualVolumeComponent.name);
                            if (applianceIdVsNameMap.containsKey(applianceId)) {
                                virtualVolumeComponent.parentName = applianceIdVsNameMap.get(applianceId);
                                virtualVolumeComponent.parentComponentType = 3;
                                virtualVolumeComponent.parentId = applianceId;
                            }
                            virtualVolumeComponent.additionalData = new HashMap();
                            if (eachVirtualVolumeMap.containsKey("naa_name")) {
                                virtualVolumeComponent.additionalData.put("naa_name", eachVirtualVolumeMap.get("naa_name"));
                            }
                            if (eachVirtualVolumeMap.containsKey("nguid")) {
                                virtualVolumeComponent.additionalData.put("nguid", eachVirtualVolumeMap.get("nguid").toString());
                            }
                            if (eachVirtualVolumeMap.containsKey("nsid")) {
                                virtualVolumeComponent.additionalData.put("nsid", eachVirtualVolumeMap.get("nsid").toString());
                            }
                            if (eachVirtualVolumeMap.containsKey("parent_id")) {
                                // The parent link is recorded now and resolved after the loop,
                                // once this page's names are all in virtualVolumesIdVsNameMap.
                                parentIdVsChildVVolMap.put(eachVirtualVolumeMap.get("parent_id").toString(), virtualVolumeComponent);
                            }
                            Object size = eachVirtualVolumeMap.get("size");
                            // size is compared to the empty string as an Object, so only an actual
                            // empty String is excluded.
                            if ((size != null) && (!size.toString().equals("null")) && (!size.equals(""))) {
                                virtualVolumeComponent.totalCapacity = size.toString();
                            }
                            // type is required on every virtual volume.
                            virtualVolumeComponent.additionalData.put("type", eachVirtualVolumeMap.get("type").toString());
                            if (eachVirtualVolumeMap.containsKey("virtual_machine_uuid")) {
                                virtualVolumeComponent.additionalData.put("virtual_machine_uuid", eachVirtualVolumeMap.get("virtual_machine_uuid").toString());
                            }
                            virtualVolumeComponent.volumetype = "VIRTUAL_VOLUME";
                            virtualVolumeComponent.additionalData.put("storage_container_name", storagePoolComponent.name);
                            // Each virtual volume is registered before its container, which is
                            // registered once the inner loop is done.
                            object.registerComponent(virtualVolumeComponent.id, virtualVolumeComponent);
                        }
                    }
                    object.registerComponent(storagePoolComponent.id, storagePoolComponent);
                }
                // Adds parent_virtual_vol_name for each recorded child whose parent id is a known
                // virtual volume. Children with unknown parents get nothing.
                for (String parent_id : parentIdVsChildVVolMap.keySet()) {
                    if (virtualVolumesIdVsNameMap.containsKey(parent_id)) {
                        parentIdVsChildVVolMap.get(parent_id).additionalData.put("parent_virtual_vol_name", virtualVolumesIdVsNameMap.get(parent_id));
                    }
                }
                // Paging follows the same scheme as modelHardware. Each nested page runs the
                // parent pass again over the cumulative maps.
                if (builder.latestApiResponseCode == 206) {
                    currentOffset += 2000;
                    mandatoryPaginationParams = "&offset=" + currentOffset + "&limit=2000";
                    modelStorageContainersAndVirtualVolumes(object, raidComponent);
                    mandatoryPaginationParams = "&offset=0&limit=2000";
                    currentOffset = 0;
                } else {
                    mandatoryPaginationParams = "&offset=0&limit=2000";
                    currentOffset = 0;
                }
            }
        } catch (Exception ex) {
            out.throwing(ex);
            storageException.addCriticalException(raidComponent.getComponentType(), ex.getMessage());
        }
    }

    /**
     * Registers each volume group with its creation time, write-order flag, type and volume count.
     * Those three additionalData fields are read without presence checks, so a group missing any
     * of them ends the page.
     */
    public void modelVolumeGroups(StorageObject object) {
        try {
            builder.latestApiResponseCode = -1;
            String parameters = "?select=creation_timestamp,id,description,is_write_order_consistent,name,type,volumes(id)";
            String response = storageAPIUtil.sendGET(builder.url + builder.urlPrefix + "/volume_group" + parameters + mandatoryPaginationParams, header, builder.timeout, builder.contextKey, true, headerKeys);
            if (response != null) {
                List volumeGroupList = apiUtil.JSONArrayToList(new JSONArray(response));
                for (Object eachVolGrp : volumeGroupList) {
                    Map eachVolumeGrpData = (Map) eachVolGrp;
                    VolumeGroupComponent volumeGroupComponent = new VolumeGroupComponent();
                    volumeGroupComponent.id = eachVolumeGrpData.get("id").toString();
                    volumeGroupComponent.name = eachVolumeGrpData.get("name").toString();

                    volumeGroupComponent.additionalData = new HashMap();
                    volumeGroupComponent.additionalData.put("creation_timestamp", eachVolumeGrpData.get("creation_timestamp").toString());
                    volumeGroupComponent.additionalData.put("is_write_order_consistent", eachVolumeGrpData.get("is_write_order_consistent").toString());
                    volumeGroupComponent.additionalData.put("type", eachVolumeGrpData.get("type").toString());
                    // The count is the size of the volumes list. A missing or null value, or one
                    // that renders as "null" or "{}", gives 0.
                    if (eachVolumeGrpData.containsKey("volumes") && eachVolumeGrpData.get("volumes") != null && !eachVolumeGrpData.get("volumes").toString().equals("null") && !eachVolumeGrpData.get("volumes").toString().equals("{}")) {
                        volumeGroupComponent.noOfVolumes = ((List) eachVolumeGrpData.get("volumes")).size();
                    } else {
                        volumeGroupComponent.noOfVolumes = 0;
                    }
                    object.registerComponent(volumeGroupComponent.id, volumeGroupComponent);
                }
                if (builder.latestApiResponseCode == 206) {
                    currentOffset += 2000;
                    mandatoryPaginationParams = "&offset=" + currentOffset + "&limit=2000";
                    modelVolumeGroups(object);
                    mandatoryPaginationParams = "&offset=0&limit=2000";
                    currentOffset = 0;
                } else {
                    mandatoryPaginationParams = "&offset=0&limit=2000";
                    currentOffset = 0;
                }
            }
        } catch (Exception ex) {
            out.throwing(ex);
            // Filed under code 11, the code that volumes use for a volume-group parent.
            storageException.addCriticalException(11, ex.getMessage());
        }
    }

    /**
     * Reads file systems through their NAS servers and registers each one with its capacities,
     * optional details, and the owning server's name and id. Paging counts NAS servers, not file
     * systems.
     */
    public void modelFileSystems(StorageObject object, RaidComponent raidComponent) {
        try {
            builder.latestApiResponseCode = -1;
            String parameters = "?select=id,name,file_systems(id,name,filesystem_type,access_policy,access_type,config_type,creation_timestamp,creator_type,default_hard_limit,description,expiration_timestamp,size_total,size_used)";
            String response = storageAPIUtil.sendGET(builder.url + builder.urlPrefix + "/nas_server" + parameters + mandatoryPaginationParams, header, builder.timeout, builder.contextKey, true, headerKeys);
            if (response != null) {
                List nasServers = apiUtil.JSONArrayToList(new JSONArray(response));
                for (Object eachServer : nasServers) {
                    Map eachNasServer = (Map) eachServer;
                    // Servers without a file_systems key contribute nothing.
                    if (eachNasServer.containsKey("file_systems")) {
                        List file_systems = (List) eachNasServer.get("file_systems");
                        for (Object fileSys : file_systems) {
                            Map eachFileSystem = (Map) fileSys;
                            FileSystemComponent fileSystemComponent = new FileSystemComponent();
                            // id, name and filesystem_type are read without presence checks. A
                            // file system missing any of them ends the page through the catch.
                            fileSystemComponent.id = eachFileSystem.get("id").toString();
                            fileSystemComponent.name = eachFileSystem.get("name").toString();
                            fileSystemComponent.additionalData = new HashMap();

                            if (eachFileSystem.containsKey("access_policy")) {
                                fileSystemComponent.additionalData.put("access_policy", eachFileSystem.get("access_policy").toString());
                            }
                            if (eachFileSystem.containsKey("access_type")) {
                                fileSystemComponent.additionalData.put("access_type", eachFileSystem.get("access_type").toString());
                            }
                            if (eachFileSystem.containsKey("config_type")) {
                                fileSystemComponent.additionalData.put("config_type", eachFileSystem.get("config_type").toString());
                            }
                            if (eachFileSystem.containsKey("creation_timestamp")) {
                                fileSystemComponent.additionalData.put("creation_timestamp", eachFileSystem.get("creation_timestamp").toString());
                            }
                            if (eachFileSystem.containsKey("creator_type")) {
                                fileSystemComponent.additionalData.put("creator_type", eachFileSystem.get("creator_type").toString());
                            }
                            if (eachFileSystem.containsKey("default_hard_limit")) {
                                fileSystemComponent.additionalData.put("default_hard_limit", eachFileSystem.get("default_hard_limit").toString());
                            }
                            if (eachFileSystem.containsKey("description")) {
                                fileSystemComponent.additionalData.put("description", eachFileSystem.get("description").toString());
                            }
                            if (eachFileSystem.containsKey("expiration_timestamp")) {
                                fileSystemComponent.additionalData.put("expiration_timestamp", eachFileSystem.get("expiration_timestamp").toString());
                            }
                            String type = eachFileSystem.get("filesystem_type").toString();

                            if (eachFileSystem.containsKey("size_total") && (eachFileSystem.get("size_total") != null && !eachFileSystem.get("size_total").toString().equals("null") && !eachFileSystem.get("size_total").toString().equals(""))) {
                                fileSystemComponent.totalCapacity = eachFileSystem.get("size_total").toString();
                            }
                            if (eachFileSystem.containsKey("size_used") && (eachFileSystem.get("size_used") != null && !eachFileSystem.get("size_used").toString().equals("null") && !eachFileSystem.get("size_used").toString().equals(""))) {
                                fileSystemComponent.usedCapacity = eachFileSystem.get("size_used").toString();
                            }
                            if (fileSystemComponent.totalCapacity != null && fileSystemComponent.usedCapacity != null) {
                                // Free capacity is total minus used; for example, 5000 - 1200
                                // gives "3800".
                                fileSystemComponent.freeCapacity = "" + (Long.parseLong(fileSystemComponent.totalCapacity) - Long.parseLong(fileSystemComponent.usedCapacity));
                            }
                            fileSystemComponent.type = type;
                            // Every file system carries the owning server's name and id, so both
                            // must be present on the server record.
                            fileSystemComponent.additionalData.put("NAS_Server_Name", eachNasServer.get("name").toString());
                            fileSystemComponent.additionalData.put("NAS_Server_Id", eachNasServer.get("id").toString());

                            object.registerComponent(fileSystemComponent.id, fileSystemComponent);
                        }
                    }
                }
                if (builder.latestApiResponseCode == 206) {
                    out.fine("inside 206");
                    currentOffset += 2000;
                    mandatoryPaginationParams = "&offset=" + currentOffset + "&limit=2000";
                    modelFileSystems(object, raidComponent);
                    mandatoryPaginationParams = "&offset=0&limit=2000";
                    currentOffset = 0;
                } else {
                    mandatoryPaginationParams = "&offset=0&limit=2000";
                    currentOffset = 0;
                }
            }
        } catch (Exception ex) {
            out.throwing(ex);
            storageException.addCriticalException(raidComponent.getComponentType(), ex.getMessage());
        }
    }

    /**
     * Registers back-end Ethernet, front-end Ethernet, SAS and FC ports. All four lists are
     * fetched before any parsing, one page each, and no response code is checked. An exception in
     * any request or record skips every port type not yet registered.
     */
    public void modelPorts(StorageObject object) {
        String eth_be_params = "?select=appliance(id,name),id,is_link_up,mac_address,name,node(id,name),port_connector_type,port_index,protocols,speed,stale_state";
        String eth_fe_params = "?select=appliance(id,name),current_mtu,current_speed,id,is_in_use,is_link_up,mac_address,name,node(id,name),port_connector_type,port_index,permanent_mac_address";
        String sas_port_params = "?select=appliance(id,name),id,is_in_use,is_link_up,name,node(id,name),speed,stale_state";
        String fc_port_params = "?select=appliance(id,name),current_speed,id,is_in_use,is_link_up,name,node(id,name),port_connector_type,port_index,protocols,scsi_mode,stale_state,wwn,wwn_node,wwn_nvme";
        try {
            String ethBeResponse = storageAPIUtil.sendGET(builder.url + builder.urlPrefix + "/eth_be_port" + eth_be_params + mandatoryPaginationParams, header, builder.timeout, builder.contextKey, true, headerKeys);
            String ethFeResponse = storageAPIUtil.sendGET(builder.url + builder.urlPrefix + "/eth_port" + eth_fe_params + mandatoryPaginationParams, header, builder.timeout, builder.contextKey, true, headerKeys);
            String sasPortResponse = storageAPIUtil.sendGET(builder.url + builder.urlPrefix + "/sas_port" + sas_port_params + mandatoryPaginationParams, header, builder.timeout, builder.contextKey, true, headerKeys);
            String fcPortResponse = storageAPIUtil.sendGET(builder.url + builder.urlPrefix + "/fc_port" + fc_port_params + mandatoryPaginationParams, header, builder.timeout, builder.contextKey, true, headerKeys);
            if (ethBeResponse != null) {
                List ethBePortList = apiUtil.JSONArrayToList(new JSONArray(ethBeResponse));
                for (Object ethBe : ethBePortList) {
                    Map eachEthBePort = (Map) ethBe;
                    PortComponent portComponent = new PortComponent();
                    portComponent.id = eachEthBePort.get("id").toString();
                    portComponent.name = eachEthBePort.get("name").toString();
                    // Both Ethernet kinds use type 2L; only the PortType entry tells back-end from
                    // front-end.
                    portComponent.type = 2L;
                    portComponent.additionalData = new HashMap();
                    if (eachEthBePort.containsKey("appliance") && eachEthBePort.get("appliance") != null && !eachEthBePort.get("appliance").toString().equals("null") && !eachEthBePort.get("appliance").equals("")) {
                        Map applianceData = (Map) eachEthBePort.get("appliance");
                        portComponent.additionalData.put("appliance_id", applianceData.get("id"));
                        portComponent.additionalData.put("appliance_name", applianceData.get("name"));
                    }
                    // is_link_up, mac_address, port_connector_type, port_index, protocols and
                    // stale_state are all required on back-end records.
                    portComponent.additionalData.put("is_link_up", eachEthBePort.get("is_link_up").toString());
                    portComponent.additionalData.put("PortType", "Backend Port");
                    portComponent.macAddress = eachEthBePort.get("mac_address").toString();
                    // moName joins id, name and type, so id P1, name eth0 and type 2 give
                    // P1_eth0_2.
                    portComponent.moName = portComponent.id + "_" + portComponent.name + "_" + portComponent.type;

                    // speed comes from getStringFromMap and is stored as returned.
                    portComponent.speed = storageAPIUtil.getStringFromMap(eachEthBePort, "speed");

                    if (eachEthBePort.containsKey("node") && eachEthBePort.get("node") != null && !eachEthBePort.get("node").toString().equals("null") && !eachEthBePort.get("node").equals("{}")) {
                        Map nodeData = (Map) eachEthBePort.get("node");
                        // The parent is the owning node, under code 1.
                        portComponent.parentComponentType = 1;
                        portComponent.parentId = nodeData.get("id").toString();
                        portComponent.parentName = nodeData.get("name").toString();
                    }
                    portComponent.additionalData.put("port_connector_type", eachEthBePort.get("port_connector_type").toString());
                    portComponent.additionalData.put("port_index", eachEthBePort.get("port_index").toString());
                    // protocols must be a list. The loop builds "A,B," from [A, B], and the
                    // replace below drops the trailing comma to give "A,B"; an empty list gives
                    // "".
                    List protocolsList = (List) eachEthBePort.get("protocols");
                    StringBuffer protocolDetails = new StringBuffer("");
                    for (Object eachProtocol : protocolsList) {
                        protocolDetails.append(eachProtocol);
                        protocolDetails.append(",");
                    }
                    portComponent.additionalData.put("protocols", protocolDetails.length() > 0 ? protocolDetails.replace(protocolDetails.length() - 1, protocolDetails.length(), "").toString() : "");
                    portComponent.additionalData.put("stale_state", eachEthBePort.get("stale_state").toString());

                    // None of the Ethernet or SAS records set a wwn, so the port name fills it in.
                    if (portComponent.wwn == null || portComponent.wwn.isEmpty()) {
                        portComponent.wwn = portComponent.name;
                    }
                    object.registerComponent(portComponent.id, portComponent);
                }
            }
            if (ethFeResponse != null) {
                List ethFePortList = apiUtil.JSONArrayToList(new JSONArray(ethFeResponse));
                for (Object ethFe : ethFePortList) {
                    Map eachEthFePort = (Map) ethFe;
                    PortComponent portComponent = new PortComponent();
                    portComponent.id = eachEthFePort.get("id").toString();
                    portComponent.name = eachEthFePort.get("name").toString();
                    portComponent.type = 2L;
                    portComponent.moName = portComponent.id + "_" + portComponent.name + "_" + portComponent.type;
                    portComponent.macAddress = eachEthFePort.get("mac_address").toString();
                    portComponent.additionalData = new HashMap();
                    portComponent.additionalData.put("PortType", "Frontend Port");

                    if (eachEthFePort.containsKey("appliance") && eachEthFePort.get("appliance") != null && !eachEthFePort.get("appliance").toString().equals("null") && !eachEthFePort.get("appliance").equals("{}")) {
                        Map applianceData = (Map) eachEthFePort.get("appliance");
                        portComponent.additionalData.put("appliance_id", applianceData.get("id"));
                        portComponent.additionalData.put("appliance_name", applianceData.get("name"));
                    }
                    // current_mtu, is_in_use and is_link_up are required on front-end records.
                    portComponent.mtu = eachEthFePort.get("current_mtu").toString();
                    portComponent.speed = storageAPIUtil.getStringFromMap(eachEthFePort, "current_speed");
                    portComponent.additionalData.put("is_in_use", eachEthFePort.get("is_in_use").toString());
                    portComponent.additionalData.put("is_link_up", eachEthFePort.get("is_link_up").toString());

                    if (eachEthFePort.containsKey("node") && eachEthFePort.get("node") != null && !eachEthFePort.get("node").toString().equals("null") && !eachEthFePort.get("node").equals("{}")) {
                        Map nodeData = (Map) eachEthFePort.get("node");
                        portComponent.parentComponentType = 1;
                        portComponent.parentId = nodeData.get("id").toString();
                        portComponent.parentName = nodeData.get("name").toString();
                    }
                    portComponent.additionalData.put("port_connector_type", eachEthFePort.get("port_connector_type").toString());
                    portComponent.additionalData.put("port_index", eachEthFePort.get("port_index").toString());
                    if (eachEthFePort.containsKey("permanent_mac_address")) {
                        portComponent.additionalData.put("permanent_mac_address", eachEthFePort.get("permanent_mac_address").toString());
                    }
                    if (portComponent.wwn == null || portComponent.wwn.isEmpty()) {
                        portComponent.wwn = portComponent.name;
                    }
                    object.registerComponent(portComponent.id, portComponent);
                }
            }
            if (sasPortResponse != null) {
                List sasPortList = apiUtil.JSONArrayToList(new JSONArray(sasPortResponse));
                for (Object sas : sasPortList) {
                    Map eachSasPort = (Map) sas;
                    PortComponent portComponent = new PortComponent();
                    // SAS ports use type 3L and keep appliance and node details the same way as
                    // the Ethernet ports.
                    portComponent.type = 3L;
                    portComponent.id = eachSasPort.get("id").toString();
                    portComponent.name = eachSasPort.get("name").toString();
                    portComponent.moName = portComponent.id + "_" + portComponent.name + "_" + portComponent.type;
                    portComponent.additionalData = new HashMap();
                    portComponent.additionalData.put("is_in_use", eachSasPort.get("is_in_use").toString());
                    portComponent.additionalData.put("is_link_up", eachSasPort.get("is_link_up").toString());

                    if (eachSasPort.containsKey("node") && eachSasPort.get("node") != null && !eachSasPort.get("node").toString().equals("null") && !eachSasPort.get("node").equals("{}")) {
                        Map nodeData = (Map) eachSasPort.get("node");
                        portComponent.parentComponentType = 1;
                        portComponent.parentId = nodeData.get("id").toString();
                        portComponent.parentName = nodeData.get("name").toString();
                    }
                    if (eachSasPort.containsKey("appliance") && eachSasPort.get("appliance") != null && !eachSasPort.get("appliance").toString().equals("null") && !eachSasPort.get("appliance").equals("{}")) {
                        Map applianceData = (Map) eachSasPort.get("appliance");
                        portComponent.additionalData.put("appliance_id", applianceData.get("id"));
                        portComponent.additionalData.put("appliance_name", applianceData.get("name"));
                    }
                    portComponent.speed = storageAPIUtil.getStringFromMap(eachSasPort, "speed");
                    portComponent.additionalData.put("stale_state", eachSasPort.get("stale_state").toString());
                    if (portComponent.wwn == null || portComponent.wwn.isEmpty()) {
                        portComponent.wwn = portComponent.name;
                    }
                    object.registerComponent(portComponent.id, portComponent);
                }
            }
            if (fcPortResponse != null) {
                List fcPortsList = apiUtil.JSONArrayToList(new JSONArray(fcPortResponse));
                for (Object eachFc : fcPortsList) {
                    Map eachFcPort = (Map) eachFc;
                    PortComponent portComponent = new PortComponent();
                    // FC ports use type 4L and are the only kind whose wwn can come from the API.
                    portComponent.type = 4L;
                    portComponent.id = eachFcPort.get("id").toString();
                    portComponent.name = eachFcPort.get("name").toString();
                    portComponent.moName = portComponent.id + "_" + portComponent.name + "_" + portComponent.type;
                    portComponent.additionalData = new HashMap();

                    if (eachFcPort.containsKey("appliance") && eachFcPort.get("appliance") != null && !eachFcPort.get("appliance").toString().equals("null") && !eachFcPort.get("appliance").equals("{}")) {
                        Map applianceData = (Map) eachFcPort.get("appliance");
                        portComponent.additionalData.put("appliance_id", applianceData.get("id"));
                        portComponent.additionalData.put("appliance_name", applianceData.get("name"));
                    }
                    portComponent.speed = storageAPIUtil.getStringFromMap(eachFcPort, "current_speed");
                    portComponent.additionalData.put("is_in_use", eachFcPort.get("is_in_use").toString());
                    portComponent.additionalData.put("is_link_up", eachFcPort.get("is_link_up").toString());

                    if (eachFcPort.containsKey("node") && eachFcPort.get("node") != null && !eachFcPort.get("node").toString().equals("null") && !eachFcPort.get("node").equals("{}")) {
                        Map nodeData = (Map) eachFcPort.get("node");
                        portComponent.parentComponentType = 1;
                        portComponent.parentId = nodeData.get("id").toString();
                        portComponent.parentName = nodeData.get("name").toString();
                    }
                    portComponent.additionalData.put("port_connector_type", eachFcPort.get("port_connector_type").toString());
                    portComponent.additionalData.put("port_index", eachFcPort.get("port_index").toString());
                    // scsi_mode and stale_state are required on FC records, together with the
                    // connector type and index.
                    portComponent.additionalData.put("scsi_mode", eachFcPort.get("scsi_mode").toString());
                    portComponent.additionalData.put("stale_state", eachFcPort.get("stale_state").toString());
                    // A non-empty wwn_nvme overrides wwn. With wwn X and wwn_nvme Y the result is
                    // Y; an empty wwn_nvme keeps X; and when both are empty the name is used
                    // below.
                    if (eachFcPort.containsKey("wwn")) {
                        String wwn = eachFcPort.get("wwn").toString();
                        if (!wwn.equals("")) {
                            portComponent.wwn = wwn;
                        }
                    }
                    if (eachFcPort.containsKey("wwn_nvme")) {
                        String wwn = eachFcPort.get("wwn_nvme").toString();
                        if (!wwn.equals("")) {
                            portComponent.wwn = wwn;
                        }
                    }
                    if (eachFcPort.containsKey("wwn_node")) {
                        portComponent.additionalData.put("wwn_node", eachFcPort.get("wwn_node").toString());
                    }
                    if (portComponent.wwn == null || portComponent.wwn.isEmpty()) {
                        portComponent.wwn = portComponent.name;
                    }
                    object.registerComponent(portComponent.id, portComponent);
                }
            }
        } catch (Exception ex) {
            out.throwing(ex);
            storageException.addCriticalException(2, ex.getMessage());
        }
    }

    /**
     * Registers each host's group, its initiators and the host itself with its mapped volumes,
     * paging the same way modelHardware does. modelHostVolumeMapping must run first, because hosts
     * are matched to mappings by name through hostVolumeMapping.
     */
    public void modelHosts(StorageObject object) {
        // This reset sits outside the try but does the same job as in the other paged methods.
        builder.latestApiResponseCode = -1;
        try {
            String parameters = "?select=description,host_connectivity,host_group(id,name,description),id,initiators(id,port_name,port_type),name,os_type,type";
            String response = storageAPIUtil.sendGET(builder.url + builder.urlPrefix + "/host" + parameters + mandatoryPaginationParams, header, builder.timeout, builder.contextKey, true, headerKeys);
            if (response != null) {
                List hostList = apiUtil.JSONArrayToList(new JSONArray(response));
                for (Object host : hostList) {
                    Map eachHost = (Map) host;
                    String hostName = eachHost.get("name").toString();
                    String hostGroupName = null, hostGroupId = null;
                    // A host in a group builds and registers the group component again for every
                    // host that belongs to it.
                    if (eachHost.containsKey("host_group") && (eachHost.get("host_group") != null && !eachHost.get("host_group").toString().equals("null") && !eachHost.get("host_group").toString().equals("[]"))) {
                        Map hostGroupObj = (Map) eachHost.get("host_group");
                        hostGroupId = hostGroupObj.get("id").toString();
                        hostGroupName = hostGroupObj.get("name").toString();
                        // description is read with toString, so a group record without it ends the
                        // page through the catch.
                        String description = hostGroupObj.get("description").toString();
                        HostGroupComponent hostGroupComponent = new HostGroupComponent();
                        hostGroupComponent.id = hostGroupId;
                        hostGroupComponent.name = hostGroupName;
                        hostGroupComponent.additionalData = new HashMap();
                        if (description != null) {
                            hostGroupComponent.additionalData.put("description", description);
                        }
                        object.registerComponent(hostGroupComponent.id, hostGroupComponent);
                    }
                    if (eachHost.containsKey("initiators")) {
                        List initiators = (List) eachHost.get("initiators");
                        for (Object init : initiators) {
                            Map eachInitiator = (Map) init;
                            PortConnectionComponent portConnectionComponent = new PortConnectionComponent();
                            portConnectionComponent.id = eachInitiator.get("id").toString();
                            portConnectionComponent.portName = eachInitiator.get("port_name").toString();
                            // port_name serves as both the initiator's port name and its wwn, and
                            // the owning host's name is stored as hostwwn.
                            portConnectionComponent.port_wwn = portConnectionComponent.portName;
                            portConnectionComponent.hostwwn = hostName;
                            object.registerComponent(portConnectionComponent.id, portConnectionComponent);
                        }
                    }
                    // registering one host(for each mapped volumes) and then updates it from subsequent responses
                    if (hostVolumeMapping.containsKey(hostName)) {
                        List<Map> mappedVolumesList = hostVolumeMapping.get(hostName);
                        for (Map eachMappedVolume : mappedVolumesList) {
                            fillAndRegisterHostDetails(eachHost, eachMappedVolume, hostGroupName, hostGroupId, object);
                        }
                    } else {
                        // A host without mappings is registered once, with no volume data and no
                        // lun.
                        fillAndRegisterHostDetails(eachHost, null, hostGroupName, hostGroupId, object);
                    }
                }
                // Paging follows modelHardware. hostIdvsCompMap and hostVolumeMapping persist
                // across pages.
                if (builder.latestApiResponseCode == 206) {
                    currentOffset += 2000;
                    mandatoryPaginationParams = "&offset=" + currentOffset + "&limit=2000";
                    modelHosts(object);
                    mandatoryPaginationParams = "&offset=0&limit=2000";
                    currentOffset = 0;
                } else {
                    mandatoryPaginationParams = "&offset=0&limit=2000";
                    currentOffset = 0;
                }
            }
        } catch (Exception ex) {
            out.throwing(ex);
            storageException.addCriticalException(6, ex.getMessage());
        }
    }

    /**
     * Builds a HostComponent on a host's first mapping and folds later mappings into it. For
     * example, mappings A with lun 1 and B with lun 2 on one host give a single component with lun
     * 1 and mapped_volume_name [A, B]. The component is registered only when it is created; later
     * calls change the lists on the already registered object.
     */
    private void fillAndRegisterHostDetails(Map eachHost, Map eachMappedVolume, String hostGroupName, String hostGroupId, StorageObject object) {
        // Looked up by host id. Only components created with a mapping are stored in the map.
        if (hostIdvsCompMap.containsKey(eachHost.get("id").toString())) {
            HostComponent existingHostComp = hostIdvsCompMap.get(eachHost.get("id").toString());
            if (eachMappedVolume != null) {
                // The stored lists are changed in place and put back under the same keys.
                ArrayList<String> volName = (ArrayList) existingHostComp.additionalData.get("mapped_volume_name");
                ArrayList<String> volType = (ArrayList) existingHostComp.additionalData.get("mapped_volume_type");
                if (volName == null) {
                    volName = new ArrayList<>();
                }
                if (volType == null) {
                    volType = new ArrayList<>();
                }
                volName.add(eachMappedVolume.get("volume_name").toString());
                volType.add(eachMappedVolume.get("volume_type").toString());
                existingHostComp.additionalData.put("mapped_volume_name", volName);
                existingHostComp.additionalData.put("mapped_volume_type", volType);
            }
        } else {
            HostComponent hostComponent = new HostComponent();
            hostComponent.id = eachHost.get("id").toString();
            hostComponent.name = eachHost.get("name").toString();
            // host_wwn is simply the host name.
            hostComponent.host_wwn = hostComponent.name;
            hostComponent.additionalData = new HashMap();
            // description, host_connectivity, os_type and type are read without presence checks. A
            // host missing any of them ends the page through modelHosts' catch.
            hostComponent.additionalData.put("description", eachHost.get("description").toString());
            hostComponent.additionalData.put("host_connectivity", eachHost.get("host_connectivity").toString());
            hostComponent.additionalData.put("osType", eachHost.get("os_type").toString());
            hostComponent.additionalData.put("type", eachHost.get("type").toString());
            if (eachMappedVolume != null) {
                // lun is taken only from the first mapping; later mappings add names and types but
                // never change it.
                if (eachMappedVolume.containsKey("lun")) {
                    hostComponent.lun = eachMappedVolume.get("lun").toString();
                }
                ArrayList<String> volName = new ArrayList<>();
                ArrayList<String> volType = new ArrayList<>();
                volName.add(eachMappedVolume.get("volume_name").toString());
                volType.add(eachMappedVolume.get("volume_type").toString());
                hostComponent.additionalData.put("mapped_volume_name", volName);
                hostComponent.additionalData.put("mapped_volume_type", volType);
                // Stored only when a mapping exists, so later mappings for this host can find the
                // component.
                hostIdvsCompMap.put(hostComponent.id, hostComponent);
            }
            // The group parent uses code 13 and is set only when both the group name and the id
            // are known.
            if (hostGroupName != null && hostGroupId != null) {
                hostComponent.hostGroup = hostGroupName;
                hostComponent.parentComponentType = 13;
                hostComponent.parentId = hostGroupId;
                hostComponent.parentName = hostGroupName;
            }
            object.registerComponent(hostComponent.id, hostComponent);
        }
    }

    /**
     * Fetches regular and virtual volume mappings and files them into hostVolumeMapping or
     * hostGroupVolumeMapping. Each list is one page. An exception in the first request or its
     * parsing also skips the virtual-volume mappings.
     */
    public void modelHostVolumeMapping() {
        String hostVolumeMapParams = "?select=host(id,name),host_group(id,name),id,logical_unit_number,volume(id,name)";
        String hostVirtualVolumeParams = "?select=host(id,name),host_group(id,name),id,virtual_volume(id,name)";
        try {
            String hostVolumeResponse = storageAPIUtil.sendGET(builder.url + builder.urlPrefix + "/host_volume_mapping" + hostVolumeMapParams + mandatoryPaginationParams, header, builder.timeout, builder.contextKey, true, headerKeys);
            if (hostVolumeResponse != null) {
                // The label becomes each entry's volume_type, and the key names the nested object
                // that holds the volume name.
                addVolumesMappingIntoHostOrHostGrps(hostVolumeResponse, "General Volume Mapping", "volume");
            }
            String hostVirtualVolumeResponse = storageAPIUtil.sendGET(builder.url + builder.urlPrefix + "/host_virtual_volume_mapping" + hostVirtualVolumeParams + mandatoryPaginationParams, header, builder.timeout, builder.contextKey, true, headerKeys);

            if (hostVirtualVolumeResponse != null) {
                addVolumesMappingIntoHostOrHostGrps(hostVirtualVolumeResponse, "Virtual Volume Mapping", "virtual_volume");
            }
        } catch (Exception ex) {
            out.throwing(ex);
            storageException.addCriticalException(6, ex.getMessage());
        }
    }

    /**
     * Adds each mapping to its host, or to its host group when no host is set; a mapping with both
     * goes to the host only. Entries are tagged with volumeType so general and virtual
     * mappings can be told apart. A LUN is present only when the response carries
     * logical_unit_number, which the virtual-volume request does not select. Host mappings are
     * keyed by host name, and modelHosts matches them by name.
     */
    private void addVolumesMappingIntoHostOrHostGrps(String response, String volumeType, String volumeKey) throws Exception {
        if (response != null) {
            List hostVolsList = apiUtil.JSONArrayToList(new JSONArray(response));
            for (Object hostVol : hostVolsList) {
                Map eachHostVol = (Map) hostVol;
                // The nested volume object must carry a name, which is read for every mapping that
                // has a host or a host group.
                Map volumeMap = (Map) eachHostVol.get(volumeKey);
                String logicalUnitNumber = null;
                if (eachHostVol.containsKey("logical_unit_number")) {
                    logicalUnitNumber = eachHostVol.get("logical_unit_number").toString();
                }
                // A host value that is null, or that renders as "null" or "", falls through to the
                // host-group check.
                if (eachHostVol.containsKey("host") && eachHostVol.get("host") != null && !eachHostVol.get("host").toString().equals("null") && !eachHostVol.get("host").toString().equals("")) {
                    Map hostData = (Map) eachHostVol.get("host");
                    String hostName = hostData.get("name").toString();

                    // The entry joins the list before it is filled. The list holds this same map,
                    // so the values put below still show through.
                    Map eachMappedVol = new HashMap();
                    if (hostVolumeMapping.containsKey(hostName)) {
                        List<Map> mappedVolumes = hostVolumeMapping.get(hostName);
                        mappedVolumes.add(eachMappedVol);
                    } else {
                        List<Map> mappedVolumes = new ArrayList();
                        mappedVolumes.add(eachMappedVol);
                        hostVolumeMapping.put(hostName, mappedVolumes);
                    }
                    eachMappedVol.put("volume_name", volumeMap.get("name").toString());
                    if (logicalUnitNumber != null) {
                        eachMappedVol.put("lun", logicalUnitNumber);
                    }
                    eachMappedVol.put("volume_type", volumeType);
                } else if (eachHostVol.containsKey("host_group") && eachHostVol.get("host_group") != null && !eachHostVol.get("host_group").toString().equals("null") && !eachHostVol.get("host_group").equals("{}")) {
                    Map hostGrpData = (Map) eachHostVol.get("host_group");
                    // Host-group entries are keyed by group name, matching the host side's keying
                    // by host name.
                    String hostGroupName = hostGrpData.get("name").toString();

                    Map eachMappedVol = new HashMap();
                    if (hostGroupVolumeMapping.containsKey(hostGroupName)) {
                        List<Map> mappedVolumes = hostGroupVolumeMapping.get(hostGroupName);
                        mappedVolumes.add(eachMappedVol);
                    } else {
                        List<Map> mappedVolumes = new ArrayList();
                        mappedVolumes.add(eachMappedVol);
                        hostGroupVolumeMapping.put(hostGroupName, mappedVolumes);
                    }
                    eachMappedVol.put("vol_name", volumeMap.get("name").toString());
                    if (logicalUnitNumber != null) {
                        eachMappedVol.put("lun", logicalUnitNumber);
                    }
                    eachMappedVol.put("volume_type", volumeType);
                }
            }
        }
    }
}
