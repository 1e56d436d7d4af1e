/*
 * Discovers storage arrays and their components through a storage management REST service under
 * /univmax/restapi, and fetches recent performance figures for polled monitors. The constructor
 * builds a basic-authentication header and sets the URL prefix. testConnection or
 * getVersionDetails then reads the API version, which many URLs embed after the prefix. modelRaid
 * drives discovery: getArraysList fills arrayIds, and each model method asks getComponentList for
 * per-array entry lists, usually fetches each entry, turns it into a framework component and
 * registers it on one StorageObject. getPerformanceMonitors maps each polled monitor name to one
 * of four metric caches, which are filled lazily by POSTing 15-minute metric queries; failures are
 * mostly logged and recorded on the shared StorageException rather than thrown.
 */
package com.me.opstor.connector.util.api;

import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.nms.poll.PolledData;
import com.me.opstor.common.SANLogger;
import com.me.opstor.constants.StorageInstanceBuilder;
import com.me.opstor.framework.StorageObject;
import com.me.opstor.framework.component.DiskComponent;
import com.me.opstor.framework.component.HostComponent;
import com.me.opstor.framework.component.HostGroupComponent;
import com.me.opstor.framework.component.PortComponent;
import com.me.opstor.framework.component.PortConnectionComponent;
import com.me.opstor.framework.component.RaidComponent;
import com.me.opstor.framework.component.StorageGroupComponent;
import com.me.opstor.framework.component.StoragePoolComponent;
import com.me.opstor.framework.component.VolumeComponent;
import com.me.opstor.framework.exception.StorageException;
import com.me.opstor.status.StorageComponentStatus;
import com.me.opstor.utils.storageapi.StorageAPIUtil;
import com.me.opstor.utils.storageapi.StorageDataCollectionObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class PowerMaxAPIUtil {
    /**
     * Status helper created in the constructor from the builder's model id; a non-numeric model id
     * makes the constructor throw before any request is sent.
     */
    private StorageComponentStatus scs = null;
    /**
     * Error collector supplied by the caller and shared for the whole run; parser and monitor
     * failures are recorded on it, so the caller inspects it after discovery or polling rather
     * than relying on exceptions.
     */
    private StorageException exception = null;
    /**
     * HTTP helper used for every GET and POST; the constructor points its builder field at this
     * class's builder, so both read the same url, urlPrefix, timeout and contextKey.
     */
    private StorageAPIUtil storageAPIUtil = null;
    private StorageInstanceBuilder builder = null;
    /**
     * Basic-authentication headers built once in the constructor and passed to every request this
     * class makes.
     */
    private Properties header;
    private SANLogger out = new SANLogger(PowerMaxAPIUtil.class.getName());
    private APIUtil apiUtil = null;
    /**
     * Version segment placed between urlPrefix and the path in versioned URLs. It is null until
     * testConnection or getVersionDetails sets it, and modelRaid falls back to "92" when it is
     * still null or empty.
     */
    private String version = null;
    /**
     * Container for one discovery pass; modelRaid creates a new one each time and every model
     * method registers its components on it, so the model methods depend on modelRaid having
     * created it first.
     */
    private StorageObject storageObject = null;
    /**
     * Array ids from the last getArraysList reply that carried symmetrixId. Every per-array loop
     * in this class iterates it, so an empty list makes both discovery and statistics find
     * nothing; a reply without symmetrixId leaves the previous list in place.
     */
    private List<String> arrayIds = new ArrayList<>();

    /**
     * Metric caches keyed by array, disk, pool or host id, each value mapping monitor names to the
     * reading taken from the last result entry. Each get*Stats method fills its cache only while
     * it is empty, so within one instance the values are fetched once and then reused by every
     * later monitor; nothing in this class empties them.
     */
    private Map<String, Map> arrayMetricsValue = new HashMap<>();
    private Map<String, Map> diskMetricsValue = new HashMap<>();
    private Map<String, Map> poolMetricsValue = new HashMap<>();
    private Map<String, Map> hostMetricsValue = new HashMap<>();

    /**
     * Metric names sent in the array performance query. getArrayStats reads the same names back
     * from the result entry and stores them under monitor names, so a new array monitor needs its
     * metric here, a mapping there and a case in monitorDetails.
     */
    public static final ArrayList arrayMetricsKeys = new ArrayList() {{
        add("HostIOs");
        add("HostReads");
        add("HostWrites");
        add("HostMBs");
        add("HostMBReads");
        add("HostMBWritten");
        add("ReadResponseTime");
        add("WriteResponseTime");
        add("DiskUtilization");
    }};

    /**
     * Metric names sent in each disk performance query; getDiskStats maps them to the Disk_* and
     * RAID_Disk_* monitor names, with IOs becoming Disk_IOPS.
     */
    public static final ArrayList diskMetricsKeys = new ArrayList() {{
        add("DiskReads");
        add("DiskWrites");
        add("IOs");//DISK_IOPS
        add("MBReads");
        add("MBWritten");
        add("MBs");
        add("ReadResponseTime");
        add("WriteResponseTime");
        add("AvgResponseTime");
    }};


    /**
     * Metric names sent in each storage pool performance query; getPoolStats maps them to the
     * STORAGEPOOL_* monitor names and derives STORAGEPOOL_LATENCY itself from the two response
     * times.
     */
    public static final ArrayList poolMetricsKeys = new ArrayList() {{
        add("HostIOs");
        add("HostReads");
        add("HostWrites");
        add("ReadResponseTime");
        add("WriteResponseTime");
        add("HostMBs");
        add("HostMBReads");
        add("HostMBWritten");
    }};

    /**
     * Metric names sent in each host performance query; getHostStats maps them to the HOST_* and
     * Host_* monitor names.
     */
    public static final ArrayList hostMetricsKeys = new ArrayList() {{
        add("MBs");
        add("HostMBReads");
        add("HostMBWrites");
        add("HostIOs");
        add("Reads");
        add("Writes");
        add("ResponseTime");
        add("ReadResponseTime");
        add("WriteResponseTime");
    }};

    /**
     * Takes the caller's builder rather than a copy, so setting urlPrefix here changes that shared
     * builder for every other user of it as well. Credentials come from the username and password
     * device properties.
     */
    public PowerMaxAPIUtil(StorageInstanceBuilder builder, StorageException exception, StorageAPIUtil storageAPIUtil) throws Exception {
        this.builder = builder;
        this.exception = exception;
        this.storageAPIUtil = storageAPIUtil;
        this.header = storageAPIUtil.processHTTPBasicAuthentication(builder.deviceProps.getProperty("username"), builder.deviceProps.getProperty("password"), null);
        this.builder.urlPrefix = "/univmax/restapi";
        this.apiUtil = APIUtil.getInstance();
        // Integer.parseInt throws NumberFormatException on a non-numeric or null modelId, and the
        // exception leaves the constructor.
        this.scs = new StorageComponentStatus(Integer.parseInt(builder.modelId));
        // After this both this class and the HTTP helper hold the same builder instance.
        this.storageAPIUtil.builder = this.builder;
    }

    /**
     * Returns true only when GET /version parses as a JSON object with a non-null api_version or
     * version. The value is stored unchanged, without the "9.2" to "92" conversion that
     * getVersionDetails applies. A non-JSON reply or a request error is recorded as a parser
     * exception and gives false.
     */
    public boolean testConnection() {
        String response = null;

        try {
            response = this.storageAPIUtil.sendGET(this.builder.url + this.builder.urlPrefix + "/version", this.header, this.builder.timeout, this.builder.contextKey, true);
            out.info("PowerMax API Version: " + response);
            Properties resp = this.apiUtil.JSONObjectToMap(new JSONObject(response));

            // api_version is checked first, so when a reply carries both keys api_version wins.
            if (resp.containsKey("api_version") && resp.get("api_version") != null) {
                this.version = resp.get("api_version").toString();
                out.fine("PowerMax Parsed Version: " + this.version);
                return true;
            } else if (resp.containsKey("version") && resp.get("version") != null) {
                this.version = resp.get("version").toString();
                out.fine("PowerMax Parsed Version: " + this.version);
                return true;
            }
        } catch (Exception e) {
            // A JSONException means the body was not a JSON object, so the raw response is put
            // into the recorded message; any other failure records only its message.
            if (e instanceof JSONException) {
                String message = "JSON parse Exception, Response is not a JSON Object, Response is " + response;
                out.warning("JSON parse Exception in test connection");
                this.exception.addParserException(message);
            } else {
                out.warning("General Exception in test connection");
                this.exception.addParserException(e.getMessage());
            }

            out.throwing(e);
        }

        return false;
    }

    /**
     * Runs one full discovery pass and returns the filled StorageObject. The order matters: the
     * StorageObject must exist before anything registers, the version must be set before versioned
     * URLs are built, and modelArrays must run first because its getArraysList call fills
     * arrayIds, which every later step iterates. Only modelStorageGroup rethrows, so a storage
     * group failure ends the pass, while failures in the other steps are logged and the pass
     * continues.
     */
    public StorageObject modelRaid() throws Exception {
        this.storageObject = new StorageObject(this.builder, this.exception);
        getVersionDetails();
        // Example: a reply with neither version key, or a failed request, leaves version null, so
        // the array list URL becomes url + /univmax/restapi/92/system/symmetrix.
        if (this.version == null || this.version.isEmpty()) {//Default Version - 9.2
            this.version = "92";
        }
        modelArrays();
        modelStorageGroup();
        modelDisks();
        modelVolumes();
        modelPools();
        modelHosts();
        modelPorts();
        modelHostGroups();
        return this.storageObject;
    }

    /**
     * Same request and parsing as testConnection, but it returns nothing and converts one case: a
     * version value containing "9.2" anywhere, for example "9.2.1", becomes "92", while values
     * such as "10.0" and any api_version value are kept as they are. Failures are recorded on the
     * shared exception and leave version unchanged.
     */
    public void getVersionDetails() {
        String response = null;
        try {
            response = this.storageAPIUtil.sendGET(this.builder.url + this.builder.urlPrefix + "/version", this.header, this.builder.timeout, this.builder.contextKey, true);
            out.info("PowerMax Version Details: " + response);
            Properties resp = this.apiUtil.JSONObjectToMap(new JSONObject(response));

            if (resp.containsKey("api_version") && resp.get("api_version") != null) {
                this.version = resp.get("api_version").toString();
                out.fine("PowerMax Parsed Version: " + this.version);
            } else if (resp.containsKey("version") && resp.get("version") != null) {
                this.version = resp.get("version").toString();
                if (this.version.contains("9.2")) {
                    this.version = "92";
                }
                out.fine("PowerMax Parsed Version: " + this.version);
            }
        } catch (Exception e) {
            if (e instanceof JSONException) {
                String message = "JSON parse Exception, Response is not a JSON Object, Response is " + response;
                out.warning("JSON parse Exception in getVersionDetails");
                this.exception.addParserException(message);
            } else {
                out.warning("General Exception in getVersionDetails");
                this.exception.addParserException(e.getMessage());
            }

            out.throwing(e);
        }
    }

    /**
     * Lists storage group ids per array from the unversioned sloprovisioning listing (key
     * storageGroupId), then GETs each group under the versioned path and registers a
     * StorageGroupComponent. num_of_vols, num_of_child_sgs, num_of_parent_sgs,
     * num_of_masking_views and cap_gb are read without null checks, so a group missing any of them
     * throws; the failure is recorded and rethrown, which ends modelRaid after the arrays are
     * modelled.
     */
    private void modelStorageGroup() throws Exception {
        String response = null;
        try {
            Map<String, List<String>> storageGroupList = new LinkedHashMap();
            this.getComponentList(storageGroupList, "/storagegroup", "/sloprovisioning/symmetrix/", false);
            if (storageGroupList != null && !storageGroupList.isEmpty()) {
                for (String arrayId : storageGroupList.keySet()) {
                    if (storageGroupList.get(arrayId) != null && !storageGroupList.get(arrayId).isEmpty()) {
                        for (String sgId : storageGroupList.get(arrayId)) {
                            // The listing used the unversioned URL, but this detail request puts
                            // the version after urlPrefix.
                            response = this.storageAPIUtil.sendGET(this.builder.url + this.builder.urlPrefix + "/" + this.version + "/sloprovisioning/symmetrix/" + arrayId + "/storagegroup/" + sgId, this.header, this.builder.timeout, this.builder.contextKey, true);
                            if (response != null && !response.isEmpty()) {
                                JSONObject respObj = new JSONObject(response);
                                Map sgObj = this.apiUtil.JSONObjectToMap(respObj);
                                StorageGroupComponent sgComponent = new StorageGroupComponent();
                                sgComponent.id = sgId;
                                // The name falls back to the group id when absent, and
                                // configCapacity falls back to cap_gb when allocated_cap_gb is
                                // absent, so both capacities can hold the same value.
                                sgComponent.name = sgObj.containsKey("name") && sgObj.get("name") != null ? sgObj.get("name").toString() : sgId;
                                sgComponent.volcount = sgObj.get("num_of_vols").toString();
                                sgComponent.childGroupsCount = sgObj.get("num_of_child_sgs").toString();
                                sgComponent.parentGroupsCount = sgObj.get("num_of_parent_sgs").toString();
                                sgComponent.maskViewCount = sgObj.get("num_of_masking_views").toString();
                                sgComponent.rawCapacity = sgObj.get("cap_gb").toString();
                                sgComponent.configCapacity = sgObj.containsKey("allocated_cap_gb") && sgObj.get("allocated_cap_gb") != null ? sgObj.get("allocated_cap_gb").toString() : sgComponent.rawCapacity;
                                if (sgObj.containsKey("type") && sgObj.get("type") != null) {
                                    sgComponent.type = sgObj.get("type").toString();
                                }

                                // type and poolId are optional and keep the component's defaults
                                // when missing.
                                if (sgObj.containsKey("poolId") && sgObj.get("poolId") != null) {
                                    sgComponent.pools = sgObj.get("poolId").toString();
                                }

                                if (sgObj.containsKey("hostIOLimit") && sgObj.get("hostIOLimit") != null) {
                                    // hostIOLimit is read as a nested map; once it is present,
                                    // both host_io_limit_mb_sec and host_io_limit_io_sec are
                                    // required inside it.
                                    sgComponent.hostThroughputLimit = ((Map)sgObj.get("hostIOLimit")).get("host_io_limit_mb_sec").toString();
                                    sgComponent.hostIOPSLimit = ((Map)sgObj.get("hostIOLimit")).get("host_io_limit_io_sec").toString();
                                }

                                this.storageObject.registerComponent(sgComponent.id, sgComponent);
                            }
                        }
                    } else {
                        out.warning("No Storage Groups found for Array ID: " + arrayId);
                    }
                }

            } else {
                out.warning("No Storage Groups found for the provided Array IDs.");
            }
        } catch (Exception e) {
            // response holds the last body read, so a JSON parse failure reports the body that
            // caused it.
            this.handleException("modelStorageGroups", response, e);
            throw e;
        }
    }

    /**
     * Fetches one resource under the versioned path for the given prefix. When a sloprovisioning
     * reply carries a message containing "not supported", it retries once under
     * /provisioning/symmetrix/; under any other prefix such a reply gives null, which limits the
     * recursion to that single retry. Empty replies, non-JSON bodies and request errors are logged
     * and also give null, so callers must test for null.
     */
    private String getProvisioningResponse(String type, String arrayId, String apiEndpoint, String resourceId) {
        try {
            String response = this.storageAPIUtil.sendGET(this.builder.url + this.builder.urlPrefix + "/" + this.version + type + arrayId + apiEndpoint + "/" + resourceId, this.header, this.builder.timeout, this.builder.contextKey, true);
            if (response != null && !response.isEmpty()) {
                JSONObject respObj = new JSONObject(response);
                // A reply with no message, or with a message that lacks "not supported", is
                // returned as it is, even when the message reports some other condition.
                if (!respObj.has("message") || !respObj.getString("message").contains("not supported")) {
                    return response;
                }

                if (!type.equals("/sloprovisioning/symmetrix/")) {
                    return null;
                }

                // Retry on the older provisioning endpoint when sloprovisioning is not supported
                return this.getProvisioningResponse("/provisioning/symmetrix/", arrayId, apiEndpoint, resourceId);
            }
        } catch (Exception e) {
            out.warning("[PowerMaxAPIUtil - getProvisioningResponse] Error getting Provisioning (" + type + ") Response for API : " + apiEndpoint + " for Array ID: " + arrayId + " and ID: " + resourceId + ": " + e.getMessage());
        }

        return null;
    }

    /**
     * Refreshes arrayIds, then for each array GETs its system record for disk_count, raid_config
     * and model, and POSTs a performance query for three capacity metrics. Those three record
     * fields are required; any failure is recorded, skips the remaining arrays and is not
     * rethrown, so modelRaid continues with whatever arrayIds holds.
     */
    private void modelArrays() throws Exception {
        String response = null;
        try {
            this.getArraysList();
            Iterator iter = this.arrayIds.iterator();

            // The outer loop runs once: the inner loop drains the iterator and the return follows
            // it.
            while(true) {
                while(iter.hasNext()) {
                    Object arrayId = iter.next();
                    String id = arrayId.toString();
                    response = this.storageAPIUtil.sendGET(this.builder.url + this.builder.urlPrefix + "/" + this.version + "/system/symmetrix/" + id, this.header, this.builder.timeout, this.builder.contextKey, true);
                    if (response != null && !response.isEmpty()) {
                        RaidComponent raidComponent = new RaidComponent();
                        JSONObject respObj = new JSONObject(response);
                        raidComponent.id = id;
                        raidComponent.name = id;
                        // disk_count is read as an int and stored as text; a missing or
                        // non-numeric value throws JSONException.
                        raidComponent.noOfDrives = "" + respObj.getInt("disk_count");
                        raidComponent.raidLevel = respObj.getString("raid_config");
                        raidComponent.model = respObj.getString("model");
                        // modelProps only carries the array id into the POST body below.
                        Properties modelProps = new Properties();
                        modelProps.put("arrayId", id);
                        modelProps.put("raidComponent", raidComponent);
                        JSONObject postData = new JSONObject();
                        postData.put("dataFormat", "Average");
                        // The window is the last 900000 ms, which is 15 minutes. The two
                        // currentTimeMillis calls are separate, so the span can be a few
                        // milliseconds longer.
                        postData.put("startDate", System.currentTimeMillis() - 900000L);
                        postData.put("endDate", System.currentTimeMillis());
                        postData.put("symmetrixId", modelProps.getProperty("arrayId"));
                        postData.put("metrics", new ArrayList(Arrays.asList("AllocatedCapacityTB", "UsableCapacityTB", "UsedUsableCapTB")));
                        // Performance requests use urlPrefix without the version segment.
                        response = this.storageAPIUtil.sendPOST(this.builder.url + this.builder.urlPrefix + "/performance/Array/metrics", this.header, this.builder.timeout, postData.toString(), this.builder.contextKey, true);
                        if (response != null && !response.isEmpty()) {
                            respObj = new JSONObject(response);
                            if (respObj.has("resultList") && respObj.get("resultList") != null) {
                                // Only the last entry of the result array is used; an empty array
                                // makes get(-1) throw, which reaches the outer catch and skips the
                                // remaining arrays.
                                List resultList = this.apiUtil.JSONArrayToList(respObj.getJSONObject("resultList").getJSONArray("result"));
                                Map result = (Map)resultList.get(resultList.size() - 1);
                                raidComponent.rawCapacity = result.get("AllocatedCapacityTB").toString();
                                // Scales the reported figure by 1048576 × 1048576, that is 2^40.
                                // Example: 2.0 becomes 2199023255552.0, which string concatenation
                                // writes as "2.199023255552E12"; Double.parseDouble reads that
                                // form back, so the later subtraction still works.
                                raidComponent.rawCapacity = "" + Double.parseDouble(raidComponent.rawCapacity) * 1048576.0D * 1048576.0D;
                                raidComponent.configuredCapacity = result.get("UsableCapacityTB").toString();
                                raidComponent.configuredCapacity = "" + Double.parseDouble(raidComponent.configuredCapacity) * 1048576.0D * 1048576.0D;
                                raidComponent.usedCapacity = result.get("UsedUsableCapTB").toString();
                                raidComponent.usedCapacity = "" + Double.parseDouble(raidComponent.usedCapacity) * 1048576.0D * 1048576.0D;
                                // Free capacity is usable minus used, both already scaled.
                                // Example: usable 3.0 and used 1.0 give 3298534883328.0 −
                                // 1099511627776.0 = 2199023255552.0.
                                raidComponent.freeCapacity = "" + (Double.parseDouble(raidComponent.configuredCapacity) - Double.parseDouble(raidComponent.usedCapacity));
                            }
                        } else {
                            out.info("No metrics data available for array: " + modelProps.getProperty("arrayId"));
                        }

                        // Registered even when the metrics reply was empty or had no resultList,
                        // in which case the capacity fields stay unset.
                        this.storageObject.registerComponent(raidComponent.id, raidComponent);
                    }
                }

                return;
            }
        } catch (Exception e) {
            this.handleException("modelArrays", response, e);
            e.printStackTrace();
        }
    }

    /**
     * GETs the versioned array list and replaces arrayIds with its symmetrixId array. An empty
     * reply or one without symmetrixId leaves arrayIds unchanged, and errors go through
     * handleException, so callers test arrayIds instead of a return value.
     */
    private void getArraysList() {
        String response = null;

        try {
            response = this.storageAPIUtil.sendGET(this.builder.url + this.builder.urlPrefix + "/" + this.version + "/system/symmetrix", this.header, this.builder.timeout, this.builder.contextKey, true);
            if (response != null && !response.isEmpty()) {
                JSONObject respObj = new JSONObject(response);
                if (respObj.has("symmetrixId")) {
                    this.arrayIds = this.apiUtil.JSONArrayToList(respObj.getJSONArray("symmetrixId"));
                }
            }
        } catch (Exception e) {
            this.handleException("getArraysList", response, e);
        }

    }

    /**
     * Lists disk ids per array from the versioned /system/symmetrix/{id}/disk listing (key
     * disk_ids), GETs each disk for vendor, type and capacity, then POSTs a disk performance query
     * for TotalCapacity and UsedCapacity. vendor, type and capacity are required; one failure
     * skips all remaining disks and arrays and is recorded but not rethrown.
     */
    private void modelDisks() {
        String response = null;

        try {
            // Without array ids getComponentList would find nothing, so the method only warns.
            if (this.arrayIds.isEmpty()) {
                out.warning("Empty Array List for modelling Disk.");
            } else {
                Map<String, List<String>> diskList = new LinkedHashMap();
                this.getComponentList(diskList, "/disk", "/system/symmetrix/", true);
                if (diskList != null && !diskList.isEmpty()) {
                    for (String arrayId : diskList.keySet()) {
                        if (diskList.get(arrayId) != null && !diskList.get(arrayId).isEmpty()) {
                            List diskLists = (List)diskList.get(arrayId);
                            for (Object diskID : diskLists) {
                                // String.valueOf turns whatever type the list conversion produced
                                // into the path segment, so numeric and string ids both work.
                                String diskId = String.valueOf(diskID);
                                response = this.storageAPIUtil.sendGET(this.builder.url + this.builder.urlPrefix + "/" + this.version + "/system/symmetrix/" + arrayId + "/disk/" + diskId, this.header, this.builder.timeout, this.builder.contextKey, true);
                                if (response != null && !response.isEmpty()) {
                                    JSONObject respObj = new JSONObject(response);
                                    DiskComponent diskComponent = new DiskComponent();
                                    diskComponent.id = diskId;
                                    diskComponent.name = diskComponent.id;
                                    diskComponent.vendor = respObj.getString("vendor");
                                    diskComponent.diskType = respObj.getString("type");
                                    diskComponent.rawCapacity = "" + String.valueOf(respObj.get("capacity"));
                                    if (diskComponent.rawCapacity != null) {
                                        // Scales capacity by 1048576 × 1024, that is 2^30.
                                        // Example: 1.5 becomes 1610612736.0. A JSON null capacity
                                        // becomes the text "null", and parseDouble then throws
                                        // NumberFormatException.
                                        diskComponent.rawCapacity = String.valueOf(
                                            Double.parseDouble(diskComponent.rawCapacity.toString()) * 1048576.0D * 1024.0D
                                        );
                                    }

                                    Properties modelProps = new Properties();
                                    modelProps.put("arrayId", arrayId);
                                    modelProps.put("diskId", diskId);
                                    modelProps.put("diskComponent", diskComponent);
                                    Map postData = new HashMap();
                                    postData.put("dataFormat", "Average");
                                    postData.put("startDate", System.currentTimeMillis() - 900000L);
                                    postData.put("endDate", System.currentTimeMillis());
                                    postData.put("symmetrixId", modelProps.getProperty("arrayId"));
                                    postData.put("diskId", modelProps.getProperty("diskId"));
                                    postData.put("metrics",
                                        new ArrayList<>(Arrays.asList("TotalCapacity", "UsedCapacity")));
                                    // The body is built as a plain map and converted by mapToJSON,
                                    // unlike the JSONObject body used for arrays.
                                    response = this.storageAPIUtil.sendPOST(this.builder.url + this.builder.urlPrefix + "/performance/Disk/metrics", this.header, this.builder.timeout, this.apiUtil.mapToJSON(postData), this.builder.contextKey, true);
                                    if (response != null && !response.isEmpty()) {
                                        respObj = new JSONObject(response);
                                        if (respObj.has("resultList") && respObj.get("resultList") != null) {
                                            List<Map> resultList = this.apiUtil.JSONArrayToList(respObj.getJSONObject("resultList").getJSONArray("result"));
                                            Map result = resultList.get(resultList.size() - 1);
                                            String cc = result.get("TotalCapacity").toString();
                                            // Uses the same 2^30 scaling as the raw capacity.
                                            // Example: TotalCapacity 100 and UsedCapacity 40 give
                                            // 107374182400.0 and 42949672960.0, so free is
                                            // 64424509440.0.
                                            diskComponent.configuredCapacity = "" + Double.parseDouble(cc) * 1048576.0D * 1024.0D;
                                            String uc = result.get("UsedCapacity").toString();
                                            diskComponent.usedCapacity = "" + Double.parseDouble(uc) * 1048576.0D * 1024.0D;
                                            diskComponent.freeCapacity = "" + (Double.parseDouble(diskComponent.configuredCapacity) - Double.parseDouble(diskComponent.usedCapacity));
                                        }
                                    }

                                    // Registered whether or not the metrics reply arrived, so
                                    // configured, used and free capacity may stay unset.
                                    this.storageObject.registerComponent(diskComponent.id, diskComponent);
                                }
                            }
                        } else {
                            out.warning("No disks found for Array ID: " + arrayId);
                        }
                    }

                } else {
                    out.warning("No disks found for the provided Array IDs.");
                }
            }
        } catch (Exception e) {
            this.handleException("modelDisks", response, e);
            e.printStackTrace();
        }
    }

    /**
     * Volume entries come from the /volume branch of getComponentList, which returns the result
     * array under resultList as maps that carry volumeId. Each volume is then fetched from the
     * unversioned sloprovisioning path; that reply's volume array must be non-empty and only its
     * first element is read. cap_gb is optional, and status and type default to "NA".
     */
    private void modelVolumes() {
        Map<String, List<Properties>> volumeList = new LinkedHashMap();
        // Called outside the try; getComponentList catches its own errors, so a failed listing
        // just leaves the map empty and triggers the warning below.
        this.getComponentList(volumeList, "/volume", "/sloprovisioning/symmetrix/", false);
        String response = "";
        try {
            if (this.arrayIds.isEmpty()) {
                out.warning("Empty Array List for modelling Volume.");
                return;
            }

            // An empty listing ends the method, while an array with no volumes only skips that
            // array.
            if (volumeList == null || volumeList.isEmpty()) {
                out.warning("No volumes found for the provided Array IDs.");
                return;
            }

            for (String arrayId : volumeList.keySet()) {
                if (volumeList.get(arrayId) == null || volumeList.get(arrayId).isEmpty()) {
                    out.warning("No volumes found for Array ID: " + arrayId);
                    continue;
                }

                List<Properties> volLists = volumeList.get(arrayId);
                for (Properties volume : volLists) {
                    // volumeId is required in each listed entry; a missing key throws and skips
                    // the remaining volumes.
                    String volId = volume.get("volumeId").toString();
                    response = this.storageAPIUtil.sendGET(this.builder.url + this.builder.urlPrefix + "/sloprovisioning/symmetrix/" + arrayId + "/volume/" + volId, this.header, this.builder.timeout, this.builder.contextKey, true);
                    if (response != null && !response.isEmpty()) {
                        JSONObject respObj = new JSONObject(response);
                        Map volumes = this.apiUtil.JSONObjectToMap(respObj);
                        List<Vector> volList = (List)volumes.get("volume");
                        Map volObj = (Map)volList.get(0);
                        VolumeComponent volumeComponent = new VolumeComponent();
                        volumeComponent.id = volId;
                        volumeComponent.totalCapacity = volObj.get("cap_gb") != null ? volObj.get("cap_gb").toString() : "";
                        if (volumeComponent.totalCapacity != null && !volumeComponent.totalCapacity.isEmpty()) {
                            // Example: cap_gb 10 becomes 10737418240.0; a missing cap_gb leaves
                            // totalCapacity as an empty string, unscaled.
                            volumeComponent.totalCapacity = String.valueOf(Double.parseDouble(volumeComponent.totalCapacity) * 1048576.0D * 1024.0D);
                        }

                        volumeComponent.status = volObj.get("status") != null ? volObj.get("status").toString() : "NA";
                        volumeComponent.volumetype = volObj.get("type") != null ? volObj.get("type").toString() : "NA";
                        volumeComponent.name = volumeComponent.id;
                        this.storageObject.registerComponent(volumeComponent.id, volumeComponent);
                    }
                }
            }

        } catch (Exception e) {
            this.handleException("modelVolumes", response, e);
            e.printStackTrace();
        }
    }

    /**
     * Pool ids come from the versioned sloprovisioning srp listing (key srpId), and each pool is
     * fetched under the versioned path. The component id comes from srpId in the detail reply
     * rather than the listed id, and srp_capacity with usable_total_tb and usable_used_tb is
     * required.
     */
    private void modelPools() {
        Map<String, List<String>> poolsList = new LinkedHashMap();
        this.getComponentList(poolsList, "/srp", "/sloprovisioning/symmetrix/", true);
        String response = "";
        try {
            if (this.arrayIds.isEmpty()) {
                out.warning("Empty Array List for modelling pools.");
                return;
            }

            if (poolsList == null || poolsList.isEmpty()) {
                out.warning("No pools found for the provided Array IDs.");
                return;
            }

            for (String arrayId : poolsList.keySet()) {
                if (poolsList.get(arrayId) == null || poolsList.get(arrayId).isEmpty()) {
                    out.warning("No pools found for Array ID: " + arrayId);
                    continue;
                }

                for (String poolId : poolsList.get(arrayId)) {
                    response = this.storageAPIUtil.sendGET(this.builder.url + this.builder.urlPrefix + "/" + this.version + "/sloprovisioning/symmetrix/" + arrayId + "/srp/" + poolId, this.header, this.builder.timeout, this.builder.contextKey, true);
                    if (response != null && !response.isEmpty()) {
                        JSONObject respObj = new JSONObject(response);
                        Map poolObj = this.apiUtil.JSONObjectToMap(respObj);
                        StoragePoolComponent poolComponent = new StoragePoolComponent();
                        poolComponent.id = poolObj.get("srpId").toString();
                        Map poolCapacity = (Map)poolObj.get("srp_capacity");
                        String tc = poolCapacity.get("usable_total_tb").toString();
                        // Scales by 2^40 as for arrays. Example: usable_total_tb 1.5 and
                        // usable_used_tb 0.5 give 1649267441664.0 and 549755813888.0, so free is
                        // 1099511627776.0.
                        poolComponent.totalCapacity = "" + Double.parseDouble(tc) * 1048576.0D * 1048576.0D;
                        String uc = poolCapacity.get("usable_used_tb").toString();
                        poolComponent.usedCapacity = "" + Double.parseDouble(uc) * 1048576.0D * 1048576.0D;
                        poolComponent.freeCapacity = "" + (Double.parseDouble(poolComponent.totalCapacity) - Double.parseDouble(poolComponent.usedCapacity));
                        poolComponent.name = poolComponent.id;
                        this.storageObject.registerComponent(poolComponent.id, poolComponent);
                    }
                }
            }

        } catch (Exception e) {
            this.handleException("modelPools", response, e);
            e.printStackTrace();
        }
    }

    /**
     * Host ids come from the unversioned listing (key hostId); each host is fetched from the
     * unversioned path, and the first element of its host array supplies the initiator count,
     * masking view count and host group data stored in additionalData. A reply with an empty host
     * array throws and skips the remaining hosts.
     */
    private void modelHosts() {
        Map<String, List<String>> hostsList = new LinkedHashMap();
        this.getComponentList(hostsList, "/host", "/sloprovisioning/symmetrix/", false);
        String response = "";
        try {
            if (this.arrayIds.isEmpty()) {
                out.warning("Empty Array List for modelling Hosts.");
                return;
            }

            if (hostsList == null || hostsList.isEmpty()) {
                out.warning("No hosts found for the provided Array IDs.");
                return;
            }

            for (String arrayId : hostsList.keySet()) {
                if (hostsList.get(arrayId) == null || hostsList.get(arrayId).isEmpty()) {
                    out.warning("No hosts found for Array ID: " + arrayId);
                    continue;
                }

                for (String hostId : hostsList.get(arrayId)) {
                    response = this.storageAPIUtil.sendGET(this.builder.url + this.builder.urlPrefix + "/sloprovisioning/symmetrix/" + arrayId + "/host/" + hostId, this.header, this.builder.timeout, this.builder.contextKey, true);
                    if (response != null && !response.isEmpty()) {
                        JSONObject respObj = new JSONObject(response);
                        Map hostData = this.apiUtil.JSONObjectToMap(respObj);
                        List<Map> hostList = (List)hostData.get("host");
                        Map hostObj = hostList.get(0);
                        HostComponent hostComponent = new HostComponent();
                        hostComponent.id = hostId;
                        hostComponent.name = hostComponent.id;
                        // The host id serves as name, WWN and IQN alike.
                        hostComponent.host_wwn = hostComponent.id;
                        hostComponent.host_iqn = hostComponent.id;

                        hostComponent.additionalData = new HashMap();
                        // Map.get returns null for absent keys, so these entries may be stored as
                        // null rather than omitted.
                        hostComponent.additionalData.put("initiatorscount", hostObj.get("num_of_initiators"));
                        hostComponent.additionalData.put("maskingviewscount", hostObj.get("num_of_masking_views"));
                        hostComponent.additionalData.put("host-groups", hostObj.get("hostgroup"));

                        this.storageObject.registerComponent(hostComponent.id, hostComponent);
                    }
                }
            }

        } catch (Exception e) {
            this.handleException("modelHosts", response, e);
            e.printStackTrace();
        }
    }

    /**
     * Registers ports from the listing alone, with no per-port request: the symmetrixPortKey list
     * yields maps whose portId becomes id, name, WWN and IQN. A map without portId throws and
     * skips the remaining ports.
     */
    private void modelPorts() {
        Map<String, List<Map>> portsList = new LinkedHashMap();
        this.getComponentList(portsList, "/port", "/sloprovisioning/symmetrix/", false);

        try {
            if (this.arrayIds.isEmpty()) {
                out.warning("Empty Array List for modelling Ports.");
                return;
            }

            if (portsList == null || portsList.isEmpty()) {
                out.warning("No ports found for the provided Array IDs.");
                return;
            }

            for (String arrayId : portsList.keySet()) {
                if (portsList.get(arrayId) == null || portsList.get(arrayId).isEmpty()) {
                    out.warning("No ports found for Array ID: " + arrayId);
                    continue;
                }

                for (Object port : portsList.get(arrayId)) {
                    Map portMap = (Map)port;
                    String portId = portMap.get("portId").toString();
                    PortComponent portComponent = new PortComponent();
                    portComponent.id = portId;
                    portComponent.name = portComponent.id;
                    portComponent.wwn = portComponent.id;
                    portComponent.iqn = portComponent.id;
                    this.storageObject.registerComponent(portComponent.id, portComponent);
                }
            }

        } catch (Exception e) {
            // No response body exists at this point, so an empty string is passed for the message.
            this.handleException("modelPorts", "", e);
            e.printStackTrace();
        }
    }

    /**
     * Builds port-connection components that link a host to an array port. Each initiator is
     * fetched from the unversioned path; one without a host is skipped with a warning, otherwise
     * its port comes from the first symmetrixPortKey entry. The catch only prints the stack trace,
     * so failures here are not recorded on the shared exception.
     */
    private void modelInitiators() {
        Map<String, List<String>> initiatorsList = new LinkedHashMap();
        this.getComponentList(initiatorsList, "/initiator", "/sloprovisioning/symmetrix/", false);
        String response = "";

        try {
            if (this.arrayIds.isEmpty()) {
                out.warning("Empty Array List for modelling Initiators.");
                return;
            }

            if (initiatorsList == null || initiatorsList.isEmpty()) {
                out.warning("No initiators found for the provided Array IDs.");
                return;
            }

            for (String arrayId : initiatorsList.keySet()) {
                if (initiatorsList.get(arrayId) == null || initiatorsList.get(arrayId).isEmpty()) {
                    out.warning("No initiators found for Array ID: " + arrayId);
                    continue;
                }

                for (String initiatorId : initiatorsList.get(arrayId)) {
                    response = this.storageAPIUtil.sendGET(this.builder.url + this.builder.urlPrefix + "/sloprovisioning/symmetrix/" + arrayId + "/initiator/" + initiatorId, this.header, this.builder.timeout, this.builder.contextKey, true);
                    if (response != null && !response.isEmpty()) {
                        JSONObject respObj = new JSONObject(response);
                        Map initiators = this.apiUtil.JSONObjectToMap(respObj);
                        List<Map> initList = (List)initiators.get("initiator");
                        Map initObj = initList.get(0);
                        if (initObj.get("host") != null) {
                            PortConnectionComponent initiatorComp = new PortConnectionComponent();
                            initiatorComp.id = initiatorId;
                            initiatorComp.hostwwn = initObj.get("host").toString();
                            initiatorComp.hostiqn = initiatorComp.hostwwn;
                            // The nested value is cast to Vector and its first element to
                            // Properties, so it depends on the JSON conversion producing those
                            // types; any other type throws ClassCastException and ends the loop.
                            initiatorComp.port_wwn = ((Properties)((Vector)initObj.get("symmetrixPortKey")).get(0)).get("portId").toString();
                            initiatorComp.port_iqn = initiatorComp.port_wwn;
                            initiatorComp.portName = initiatorComp.port_wwn;

                            initiatorComp.additionalData = new HashMap();
                            initiatorComp.additionalData.put("port-interface", initObj.get("type"));
                            initiatorComp.additionalData.put("ip-address", initObj.get("ip_address"));
                            initiatorComp.additionalData.put("volumescount", initObj.get("num_of_vols"));
                            initiatorComp.additionalData.put("hostgroupscount", initObj.get("num_of_host_groups"));

                            this.storageObject.registerComponent(initiatorComp.id, initiatorComp);
                        } else {
                            out.warning("No host associated with Initiator ID: " + initiatorId + " for Array ID: " + arrayId);
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Host groups go through getProvisioningResponse, so an endpoint that answers "not supported"
     * is retried under the older provisioning prefix, and a null reply skips that group instead of
     * failing. The initiator count, type and host count are copied into additionalData and may be
     * null when absent.
     */
    private void modelHostGroups() {
        Map<String, List<String>> hostGroupsList = new LinkedHashMap();
        this.getComponentList(hostGroupsList, "/hostgroup", "/sloprovisioning/symmetrix/", false);
        String response = "";
        try {
            if (this.arrayIds.isEmpty()) {
                out.warning("Empty Array List for modelling Host Groups.");
                return;
            }

            if (hostGroupsList == null || hostGroupsList.isEmpty()) {
                out.warning("No host groups found for the provided Array IDs.");
                return;
            }

            for (String arrayId : hostGroupsList.keySet()) {
                if (hostGroupsList.get(arrayId) == null || hostGroupsList.get(arrayId).isEmpty()) {
                    out.warning("No host groups found for Array ID: " + arrayId);
                    continue;
                }

                for (String hostGroupId : hostGroupsList.get(arrayId)) {
                    response = this.getProvisioningResponse("/sloprovisioning/symmetrix/", arrayId, "/hostgroup", hostGroupId);
                    if (response != null && !response.isEmpty()) {
                        JSONObject respObj = new JSONObject(response);
                        Map hostGrpObj = this.apiUtil.JSONObjectToMap(respObj);
                        HostGroupComponent hostGroupComponent = new HostGroupComponent();
                        hostGroupComponent.id = hostGroupId;
                        hostGroupComponent.name = hostGroupComponent.id;

                        hostGroupComponent.additionalData = new HashMap();
                        hostGroupComponent.additionalData.put("initiatorscount", hostGrpObj.get("num_of_initiators"));
                        hostGroupComponent.additionalData.put("type", hostGrpObj.get("type"));
                        hostGroupComponent.additionalData.put("hostscount", hostGrpObj.get("num_of_hosts"));

                        this.storageObject.registerComponent(hostGroupComponent.id, hostGroupComponent);
                    }
                }
            }

        } catch (Exception e) {
            this.handleException("modelHostGroups", response, e);
            e.printStackTrace();
        }
    }

    /**
     * Fills componentsList with array id to list of entries for one listing endpoint. The command
     * selects the JSON key that holds the list, and unlisted commands use "id". The URL is url +
     * urlPrefix, then "/" + version when appendVersion is set, then provisioningCommand + array id
     * + command. Errors are only logged, so a failure partway leaves a partly filled map that the
     * caller cannot tell from a complete one.
     */
    private void getComponentList(Map componentsList, String command, String provisioningCommand, boolean appendVersion) {
        try {
            String respKey = "";
            String response;
            switch (command) {
                case "/system/symmetrix":
                    respKey = "symmetrixId";
                    break;
                case "/disk":
                    respKey = "disk_ids";
                    break;
                case "/thinpool":
                    respKey = "poolId";
                    break;
                case "/host":
                    respKey = "hostId";
                    break;
                case "/initiator":
                    respKey = "initiatorId";
                    break;
                case "/hostgroup":
                    respKey = "hostGroupId";
                    break;
                case "/port":
                    respKey = "symmetrixPortKey";
                    break;
                case "/storagegroup":
                    respKey = "storageGroupId";
                    break;
                case "/srp":
                    respKey = "srpId";
                    break;
                // /volume differs: its list sits in resultList.result instead of at the top level,
                // and its URL never includes the version whatever appendVersion says; the return
                // keeps it out of the generic loop below.
                case "/volume":
                    respKey = "resultList";

                    for (Object arrayId : this.arrayIds) {
                        String id = arrayId.toString();
                        response = this.storageAPIUtil.sendGET(this.builder.url + this.builder.urlPrefix + provisioningCommand + id + command, this.header, this.builder.timeout, this.builder.contextKey, true);
                        if (response != null && !response.isEmpty()) {
                            JSONObject respObj = new JSONObject(response);
                            if (respObj.has(respKey) && respObj.get(respKey) != null) {
                                JSONObject resultObj = respObj.getJSONObject(respKey);
                                componentsList.put(arrayId.toString(), this.apiUtil.JSONArrayToList(resultObj.getJSONArray("result")));
                            } else if (provisioningCommand.equals("/sloprovisioning/symmetrix/") && respObj.has("message") && respObj.getString("message").contains("not supported")) {
                                // On "not supported" the whole listing is re-run under
                                // /provisioning/symmetrix/, covering every array again and
                                // overwriting entries by array id; that call cannot recurse again
                                // because the condition requires the sloprovisioning prefix.
                                this.getComponentList(componentsList, command, "/provisioning/symmetrix/", appendVersion);
                            }
                        }
                    }
                    return;
                default:
                    // Any command not listed above looks for a top-level "id" array.
                    respKey = "id";
            }

            for (Object arrayId : this.arrayIds) {
                String id = arrayId.toString();
                response = "";

                // Example with array id ABC: appendVersion true gives
                // /univmax/restapi/92/system/symmetrix/ABC/disk, and false gives
                // /univmax/restapi/sloprovisioning/symmetrix/ABC/host.
                if (appendVersion) {
                    response = this.storageAPIUtil.sendGET(this.builder.url + this.builder.urlPrefix + "/" + this.version + provisioningCommand + id + command, this.header, this.builder.timeout, this.builder.contextKey, true);
                } else {
                    response = this.storageAPIUtil.sendGET(this.builder.url + this.builder.urlPrefix + provisioningCommand + id + command, this.header, this.builder.timeout, this.builder.contextKey, true);
                }

                if (response != null && !response.isEmpty()) {
                    JSONObject respObj = new JSONObject(response);
                    if (respObj.has(respKey) && respObj.get(respKey) != null) {
                        // Each array's entry replaces any earlier entry under the same id, so a
                        // repeated id in arrayIds keeps the last reply.
                        componentsList.put(id, this.apiUtil.JSONArrayToList(respObj.getJSONArray(respKey)));
                    } else if (provisioningCommand.equals("/sloprovisioning/symmetrix/") && respObj.has("message") && respObj.getString("message").contains("not supported")) {
                        this.getComponentList(componentsList, command, "/provisioning/symmetrix/", appendVersion);
                    }
                }
            }

        } catch (Exception e) {
            out.warning("Error while fetching component list - " + command + ": " + e.getMessage());
            out.warning(String.valueOf(e));
        }
    }

    /**
     * Returns one StorageDataCollectionObject per PolledData element, in input order, named after
     * its monitor. Each element is handled on its own: any failure, including an element that is
     * not a PolledData, is printed, recorded as a monitor exception, and the loop goes on to the
     * next element.
     */
    public List<StorageDataCollectionObject> getPerformanceMonitors(Vector pdatas) {
        List<StorageDataCollectionObject> storageDataCollectionObject = new ArrayList();

        Iterator iter = pdatas.iterator();
        while(iter.hasNext()) {
            try {
                PolledData key = (PolledData)iter.next();
                String monitor = key.getName();
                this.monitorDetails(monitor, storageDataCollectionObject);
            } catch (Exception e) {
                e.printStackTrace();
                this.exception.addMonitorException(e.getMessage());
            }
        }
        return storageDataCollectionObject;
    }

    /**
     * Chooses the statistics family by monitor name, fills that cache if it is empty, then adds
     * one value per cached id. The object is added to the list before filling, so a monitor that
     * fails midway still appears with the values added so far. Names outside the four case groups
     * give an object with no values. A cached id whose map lacks the monitor name, or holds null
     * for it, throws NullPointerException, which getPerformanceMonitors records.
     */
    private void monitorDetails(String monitorName, List<StorageDataCollectionObject> sdco) {
        StorageDataCollectionObject eachSdco = new StorageDataCollectionObject(monitorName);
        sdco.add(eachSdco);
        switch (monitorName) {
            case "Storage Throughput":
            case "Raid Reads/sec":
            case "Raid Writes/sec":
            case "RAID_Read_Latency":
            case "RAID_Write_Latency":
            case "Raid Latency":
            case "Disk_Utilization":
                getArrayStats();
                // Each id in the cache yields one entry: the id and the value stored under this
                // monitor name.
                if (this.arrayMetricsValue != null && !this.arrayMetricsValue.isEmpty()) {
                    for (String arrayId : this.arrayMetricsValue.keySet()) {
                        // isNumeric is set only inside the loop, so an object with no ids keeps
                        // its default.
                        eachSdco.isNumeric = true;
                        eachSdco.addMapToList(arrayId, this.arrayMetricsValue.get(arrayId).get(monitorName).toString());
                    }
                }
                break;
            case "Disk_IOPS":
            case "Disk_READIOPS":
            case "Disk_WRITEIOPS":
            case "RAID_Disk_Read_throughput":
            case "RAID_Disk_Write_throughput":
            case "Disk_Throughput":
            case "Total_Disk_Read_Latency":
            case "Total_Disk_Write_Latency":
            case "Disk_Latency":
                getDiskStats();
                if (this.diskMetricsValue != null && !this.diskMetricsValue.isEmpty()) {
                    for (String diskId : this.diskMetricsValue.keySet()) {
                        eachSdco.isNumeric = true;
                        eachSdco.addMapToList(diskId, this.diskMetricsValue.get(diskId).get(monitorName).toString());
                    }
                }
                break;
            case "STORAGEPOOL_IOPS":
            case "STORAGEPOOL_READIOPS":
            case "STORAGEPOOL_WRITEIOPS":
            case "STORAGEPOOL_READ_Throughput":
            case "STORAGEPOOL_WRITE_Throughput":
            case "STORAGEPOOL_Throughput":
            case "STORAGEPOOL_READ_LATENCY":
            case "STORAGEPOOL_WRITE_LATENCY":
            case "STORAGEPOOL_LATENCY":
                getPoolStats();
                if (this.poolMetricsValue != null && !this.poolMetricsValue.isEmpty()) {
                    for (String poolId : this.poolMetricsValue.keySet()) {
                        eachSdco.isNumeric = true;
                        eachSdco.addMapToList(poolId, this.poolMetricsValue.get(poolId).get(monitorName).toString());
                    }
                }
                break;

            case "HOST_IOPS":
            case "Host_Reads/sec":
            case "Host_Writes/sec":
            case "HOST_READ_MBPS":
            case "HOST_WRITE_MBPS":
            case "Host_Throughput":
            case "Host_Read_Latency":
            case "Host_Write_Latency":
            case "Host_Latency":
                getHostStats();
                if (this.hostMetricsValue != null && !this.hostMetricsValue.isEmpty()) {
                    for (String hostId : this.hostMetricsValue.keySet()) {
                        eachSdco.isNumeric = true;
                        eachSdco.addMapToList(hostId, this.hostMetricsValue.get(hostId).get(monitorName).toString());
                    }
                }
                break;
        }
    }

    /**
     * Fills arrayMetricsValue once: it returns at once if the cache holds anything, otherwise it
     * refreshes arrayIds and POSTs one query per array for arrayMetricsKeys. Only the last result
     * entry is kept, copied under monitor names. An array whose reply is empty still gets an empty
     * map, which later makes monitorDetails throw for that array.
     */
    private void getArrayStats() {
        try {
            if (this.arrayMetricsValue != null && !this.arrayMetricsValue.isEmpty()) {
                return;
            }
            this.getArraysList();
            if (this.arrayIds == null || this.arrayIds.isEmpty()) {
                return;
            }
            Iterator iter = this.arrayIds.iterator();
            while(iter.hasNext()) {
                Object arrayId = iter.next();
                Map stats = new HashMap();
                JSONObject postData = new JSONObject();
                postData.put("dataFormat", "Average");
                postData.put("startDate", System.currentTimeMillis() - 900000L);
                postData.put("endDate", System.currentTimeMillis());
                postData.put("symmetrixId", arrayId);
                postData.put("metrics", arrayMetricsKeys);
                String response = this.storageAPIUtil.sendPOST(this.builder.url + this.builder.urlPrefix + "/performance/Array/metrics", this.header, this.builder.timeout, postData.toString(), this.builder.contextKey, true);
                if (response != null && !response.isEmpty()) {
                    JSONObject respObj = new JSONObject(response);
                    // resultList and its result array are required here; a reply without them
                    // throws JSONException, which ends the loop with only the earlier arrays
                    // cached.
                    List respList = this.apiUtil.JSONArrayToList(respObj.getJSONObject("resultList").getJSONArray("result"));
                    Map resp = (Map)respList.get(respList.size() - 1);
                    stats.put("Storage Throughput", resp.get("HostIOs"));
                    stats.put("Raid Reads/sec", resp.get("HostReads"));
                    stats.put("Raid Writes/sec", resp.get("HostWrites"));
                    stats.put("Raid_Throughput", resp.get("HostMBs"));
                    stats.put("Raid_ReadData/sec", resp.get("HostMBReads"));
                    stats.put("Raid_WriteData/sec", resp.get("HostMBWritten"));
                    stats.put("RAID_Read_Latency", resp.get("ReadResponseTime"));
                    stats.put("RAID_Write_Latency", resp.get("WriteResponseTime"));
                    // Averages read and write latency. Dividing a BigDecimal by 2 always gives a
                    // finite decimal, so divide without a MathContext cannot fail on a
                    // non-terminating result. Example: 1.25 and 0.5 give 1.75 / 2 = 0.875. A
                    // missing value throws, and because the catch sits outside the loop, later
                    // arrays never enter the cache.
                    stats.put("Raid Latency", new BigDecimal(stats.get("RAID_Read_Latency").toString()).add(new BigDecimal(stats.get("RAID_Write_Latency").toString())).divide(new BigDecimal("2")));
                    stats.put("Disk_Utilization", resp.get("DiskUtilization"));
                }
                // Stored even when empty, and any stored entry counts as filled, so the next call
                // returns early without retrying.
                this.arrayMetricsValue.put(arrayId.toString(), stats);
            }
        } catch (Exception e) {
            out.warning("Error while fetching array metrics: " + e.getMessage());
            e.printStackTrace();
        }
    }


    /**
     * Builds diskMetricsValue once per instance from one disk performance query per listed disk,
     * using the same versioned disk listing as modelDisks. Entries are keyed by disk id alone, so
     * equal disk ids on two arrays share one entry and the later array's values replace the
     * earlier ones. Any failure ends the loop but keeps the entries added so far, and because the
     * cache is then non-empty it is not refilled.
     */
    private void getDiskStats() {
        try {
            if (this.diskMetricsValue != null && !this.diskMetricsValue.isEmpty()) {
                return;
            }
            this.getArraysList();
            Map<String, List<String>> diskList = new LinkedHashMap();
            this.getComponentList(diskList, "/disk", "/system/symmetrix/", true);
            if (diskList != null && !diskList.isEmpty()) {
                for (String arrayId : diskList.keySet()) {
                    if (diskList.get(arrayId) != null && !diskList.get(arrayId).isEmpty()) {
                        List diskLists = (List)diskList.get(arrayId);
                        for (Object diskID : diskLists) {
                            String diskId = String.valueOf(diskID);
                            Map stats = new HashMap();
                            Map postData = new HashMap();
                            postData.put("dataFormat", "Average");
                            // Same 15-minute window as the modelling queries, computed again for
                            // each disk.
                            postData.put("startDate", System.currentTimeMillis() - 900000L);
                            postData.put("endDate", System.currentTimeMillis());
                            postData.put("symmetrixId", arrayId);
                            postData.put("diskId", diskId);
                            postData.put("metrics", diskMetricsKeys);
                            String response = this.storageAPIUtil.sendPOST(this.builder.url + this.builder.urlPrefix + "/performance/Disk/metrics", this.header, this.builder.timeout, this.apiUtil.mapToJSON(postData), this.builder.contextKey, true);
                            if (response != null && !response.isEmpty()) {
                                JSONObject respObj = new JSONObject(response);
                                List respList = this.apiUtil.JSONArrayToList(respObj.getJSONObject("resultList").getJSONArray("result"));
                                Map resp = (Map)respList.get(respList.size() - 1);
                                stats.put("Disk_IOPS", resp.get("IOs"));
                                stats.put("Disk_READIOPS", resp.get("DiskReads"));
                                stats.put("Disk_WRITEIOPS", resp.get("DiskWrites"));
                                stats.put("RAID_Disk_Read_throughput", resp.get("MBReads"));
                                stats.put("RAID_Disk_Write_throughput", resp.get("MBWritten"));
                                stats.put("Disk_Throughput", resp.get("MBs"));
                                stats.put("Total_Disk_Read_Latency", resp.get("ReadResponseTime"));
                                stats.put("Total_Disk_Write_Latency", resp.get("WriteResponseTime"));
                                stats.put("Disk_Latency", resp.get("AvgResponseTime"));
                            }
                            this.diskMetricsValue.put(diskId.toString(), stats);
                        }
                    } else {
                        out.warning("No disks found for Array ID: " + arrayId);
                    }
                }
            } else {
                out.warning("No disks found for the provided Array IDs.");
            }
        } catch (Exception e) {
            out.warning("Error while fetching Disk metrics: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Builds poolMetricsValue once per instance, keyed by pool id, from the SRP performance
     * endpoint, with the same early return, last-entry rule and partial-fill behaviour as the disk
     * cache.
     */
    private void getPoolStats() {
        try {
            if (this.poolMetricsValue != null && !this.poolMetricsValue.isEmpty()) {
                return;
            }
            this.getArraysList();
            Map<String, List<String>> poolsList = new LinkedHashMap();
            // Uses the same versioned srp listing as modelPools; each pool id then gets its own
            // SRP performance query.
            this.getComponentList(poolsList, "/srp", "/sloprovisioning/symmetrix/", true);
            if (poolsList != null && !poolsList.isEmpty()) {
                for (String arrayId : poolsList.keySet()) {
                    if (poolsList.get(arrayId) != null && !poolsList.get(arrayId).isEmpty()) {
                        for (String poolId : poolsList.get(arrayId)) {
                            Map stats = new HashMap();
                            Map postData = new HashMap();
                            postData.put("symmetrixId", arrayId);
                            postData.put("srpId", poolId);
                            postData.put("dataFormat", "Average");
                            postData.put("startDate", System.currentTimeMillis() - 900000L);
                            postData.put("endDate", System.currentTimeMillis());
                            postData.put("metrics", poolMetricsKeys);
                            String response = this.storageAPIUtil.sendPOST(this.builder.url + this.builder.urlPrefix + "/performance/SRP/metrics", this.header, this.builder.timeout, this.apiUtil.mapToJSON(postData), this.builder.contextKey, true);
                            if (response != null && !response.isEmpty()) {
                                JSONObject respObj = new JSONObject(response);
                                List respList = this.apiUtil.JSONArrayToList(respObj.getJSONObject("resultList").getJSONArray("result"));
                                Map resp = (Map)respList.get(respList.size() - 1);
                                stats.put("STORAGEPOOL_IOPS", resp.get("HostIOs"));
                                stats.put("STORAGEPOOL_READIOPS", resp.get("HostReads"));
                                stats.put("STORAGEPOOL_WRITEIOPS", resp.get("HostWrites"));
                                stats.put("STORAGEPOOL_READ_Throughput", resp.get("HostMBReads"));
                                stats.put("STORAGEPOOL_WRITE_Throughput", resp.get("HostMBWritten"));
                                stats.put("STORAGEPOOL_Throughput", resp.get("HostMBs"));
                                stats.put("STORAGEPOOL_READ_LATENCY", resp.get("ReadResponseTime"));
                                stats.put("STORAGEPOOL_WRITE_LATENCY", resp.get("WriteResponseTime"));
                                // Mean of read and write latency, as for arrays. Example: 2 and 3
                                // give 5 / 2 = 2.5. A missing latency throws and ends the loop,
                                // leaving only the pools cached so far.
                                stats.put("STORAGEPOOL_LATENCY", new BigDecimal(stats.get("STORAGEPOOL_READ_LATENCY").toString()).add(new BigDecimal(stats.get("STORAGEPOOL_WRITE_LATENCY").toString())).divide(new BigDecimal("2")));
                            }
                            this.poolMetricsValue.put(poolId.toString(), stats);
                        }
                    } else {
                        out.warning("No pools found for Array ID: " + arrayId);
                    }
                }
            } else {
                out.warning("No pools found for the provided Array IDs.");
            }
        } catch (Exception e) {
            out.warning("Error while fetching pool metrics: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Builds hostMetricsValue once per instance from the unversioned sloprovisioning host listing
     * and one host performance query per host. Because the cache is shared and filled only once, a
     * host added later is not seen until a new instance is created.
     */
    private void getHostStats() {
        try {
            if (this.hostMetricsValue != null && !this.hostMetricsValue.isEmpty()) {
                return;
            }
            this.getArraysList();
            Map<String, List<String>> hostList = new LinkedHashMap();
            this.getComponentList(hostList, "/host", "/sloprovisioning/symmetrix/", false);
            if (hostList != null && !hostList.isEmpty()) {
                for (String arrayId : hostList.keySet()) {
                    if (hostList.get(arrayId) != null && !hostList.get(arrayId).isEmpty()) {
                        for (String hostId : hostList.get(arrayId)) {
                            Map stats = new HashMap();
                            Map postData = new HashMap();
                            postData.put("dataFormat", "Average");
                            postData.put("startDate", System.currentTimeMillis() - 900000L);
                            postData.put("endDate", System.currentTimeMillis());
                            postData.put("symmetrixId", arrayId);
                            postData.put("hostId", hostId);
                            postData.put("metrics", hostMetricsKeys);
                            String response = this.storageAPIUtil.sendPOST(this.builder.url + this.builder.urlPrefix + "/performance/Host/metrics", this.header, this.builder.timeout, this.apiUtil.mapToJSON(postData), this.builder.contextKey, true);
                            if (response != null && !response.isEmpty()) {
                                JSONObject respObj = new JSONObject(response);
                                // A message in the response means no metrics for this host; skip it
                                if (respObj.has("message") && respObj.get("message") != null) {
                                    continue;
                                }
                                // A reply without a message must carry resultList.result; an empty
                                // result array makes get(-1) throw and ends the loop.
                                List respList = this.apiUtil.JSONArrayToList(respObj.getJSONObject("resultList").getJSONArray("result"));
                                Map resp = (Map)respList.get(respList.size() - 1);
                                stats.put("HOST_IOPS", resp.get("HostIOs"));
                                stats.put("Host_Reads/sec", resp.get("Reads"));
                                stats.put("Host_Writes/sec", resp.get("Writes"));
                                stats.put("HOST_READ_MBPS", resp.get("HostMBReads"));
                                stats.put("HOST_WRITE_MBPS", resp.get("HostMBWrites"));
                                stats.put("Host_Throughput", resp.get("MBs"));
                                stats.put("Host_Read_Latency", resp.get("ReadResponseTime"));
                                stats.put("Host_Write_Latency", resp.get("WriteResponseTime"));
                                stats.put("Host_Latency", resp.get("ResponseTime"));
                            }
                            // Reached for an empty reply too, storing an empty map that later
                            // makes monitorDetails throw for this host; hosts skipped by continue
                            // get no entry at all and so produce no value.
                            this.hostMetricsValue.put(hostId.toString(), stats);
                        }
                    } else {
                        out.warning("No hosts found for Array ID: " + arrayId);
                    }
                }
            } else {
                out.warning("No hosts found for the provided Array IDs.");
            }
        } catch (Exception e) {
            out.warning("Error while fetching Host metrics: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Records a failure on the shared StorageException as a parser exception in both branches: a
     * JSONException records the raw response text, and any other exception records only its
     * message, which may be null. It never rethrows, so each caller chooses whether to continue or
     * rethrow.
     */
    private void handleException(String operationType, String response, Exception e) {
        if (e instanceof JSONException) {
            String message = "JSON parse Exception, Response is not json data, Response is " + response;
            out.warning("JSON parse Exception for Operation Type " + operationType);
            this.exception.addParserException(message);
        } else {
            out.warning("General Exception occurred for operation Type " + operationType);
            this.exception.addParserException(e.getMessage());
        }
        out.throwing(e);
    }
}
