/*
 * Discovers the parts of a NetApp ONTAP cluster and collects its monitor values. It talks to the
 * array either through the XML API via OntapApiUtil or through the REST API over HTTP with basic
 * authentication; the constructor picks one from the DISABLE_ONTAP_RESTAPI system setting, and
 * every method then branches on isRestApi. Discovery runs through getNetappClusterStorageObject,
 * which registers a cluster-level RAID component and then nodes, ports, disks, aggregates,
 * volumes, LUNs, vservers, snapshots, qtrees, sensors and shelves. That order lets later steps
 * find parents in the name-to-id maps that earlier steps fill. Monitoring enters through
 * getPerformanceMonitors, which sends each polled monitor name through monitorDetails to a fetcher
 * whose rows become StorageDataCollectionObject entries, and several fetchers cache their rows in
 * fields for the life of the instance. Most methods catch their own errors and record them on the
 * shared StorageException instead of throwing.
 */
package com.me.opstor.connector.util.api;

import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.nms.poll.PolledData;
import com.me.opstor.common.SANLogger;
import com.me.opstor.constants.StorageInstanceBuilder;
import com.me.opstor.framework.StorageObject;
import com.me.opstor.framework.component.AggregateComponent;
import com.me.opstor.framework.component.DiskComponent;
import com.me.opstor.framework.component.HardwareComponent;
import com.me.opstor.framework.component.LunComponent;
import com.me.opstor.framework.component.NodeComponent;
import com.me.opstor.framework.component.PortComponent;
import com.me.opstor.framework.component.QtreeComponent;
import com.me.opstor.framework.component.RaidComponent;
import com.me.opstor.framework.component.ShelfComponent;
import com.me.opstor.framework.component.SnapshotComponent;
import com.me.opstor.framework.component.VolumeComponent;
import com.me.opstor.framework.component.VserverComponent;
import com.me.opstor.framework.exception.StorageException;
import com.me.opstor.utils.SANUtil;
import com.me.opstor.utils.statistics.PerformanceFormulaHelper;
import com.me.opstor.utils.storageapi.OntapApiUtil;
import com.me.opstor.utils.storageapi.StorageAPIUtil;
import com.me.opstor.utils.storageapi.StorageDataCollectionObject;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import netapp.manage.NaElement;

import org.json.JSONObject;
import org.w3c.dom.Document;

/**
 * One instance serves one array connection. Its fields carry state from call to call, so what a
 * discovery step or monitor produces depends on which methods already ran on the same instance. No
 * method here empties the caches or the accumulated totals once they are filled.
 */
@SuppressWarnings("all")
public class NetappOntapUtil {

    /**
     * Port names seen so far across every port record on this instance. A port whose name is
     * already here gets a moName built from its own id, so two ports that share a name, for
     * example the same port name on two nodes, still get distinct managed-object names.
     */
    List<String> portNames = new ArrayList<>();
    /**
     * Disk names seen so far, used the same way as portNames: the first disk with a name keeps the
     * default moName, and any later disk with that name gets one built from its uid and the
     * array's IP address.
     */
    List<String> diskNames = new ArrayList<>();
    /**
     * Shared error sink. Steps add parser, monitor, minor or critical entries here with numeric
     * codes, so one failing step is recorded and the rest of discovery or polling goes on.
     */
    private StorageException exception = null;
    private StorageInstanceBuilder builder = null;
    /**
     * Set only when the XML API is chosen. Every non-REST branch below calls into it, so those
     * branches are reached only when isRestApi is false.
     */
    private OntapApiUtil ontap = null;
    private StorageAPIUtil storageapiUtil = null;
    /**
     * JSON-to-Map converter used by every REST branch. It is only assigned on the REST path of the
     * constructor.
     */
    private APIUtil apiUtil = null;
    /**
     * Starts true and is cleared only in the constructor, when the system setting turns REST off.
     * Every public and private fetcher branches on it.
     */
    private boolean isRestApi = true;
    /**
     * Basic-auth properties, plus a datatype of json, sent with every REST GET. It stays null on
     * the XML API path.
     */
    private Properties header = null;
    /**
     * Cluster version as generation.major.minor, written by setOntapGeneration and by the REST
     * branch of setOntapApiVersion. getRaidDetails copies it onto the cluster component, so it has
     * to be set before that call.
     */
    private String ontapVersion = null;
    private final SANLogger out = new SANLogger(NetappOntapUtil.class.getName());
    /**
     * Running BigInteger totals under the keys rawCapacity, usedCapacity, freeCapacity,
     * configuredCapacity and drives. getRaidDetails resets them to zero, disk and aggregate
     * discovery add to them through updateRaidCapacityMapValues, and processRaidCapacity copies
     * them onto the cluster component at the end.
     */
    private Map<String, BigInteger> raidCapacityMap = new HashMap<>();
    /**
     * Single-entry parameter map sent with the XML API iter commands under the key max-records.
     * Only the non-REST branches pass it. Discovery changes its value between steps, and
     * monitorDetails sets it to 80000 before every monitor.
     */
    private Map<String, String> maxRecord = new HashMap<>();
    /**
     * Volume name to volume id, filled during volume discovery. LUN, qtree, snapshot and vserver
     * discovery read it to resolve parent ids. If two volumes share a name, the later one's id
     * replaces the earlier.
     */
    private Map<String, String> volumeNameIdMap = new HashMap<>();
    /**
     * Qtree name to the composed qtree id (raw id followed by the name), written by both branches
     * of getQtreeDetails.
     */
    private Map<String, String> qtreeNameIdMap = new HashMap<>();
    /**
     * Aggregate name to aggregate id, filled during aggregate discovery. The XML API vserver
     * branch uses it as the fallback parent when a vserver's root volume is not found.
     */
    private Map<String, String> aggrNameIdMap = new HashMap<>();
    /**
     * Cache of per-disk monitor rows. It stays null until processDiskStatsData builds it, and it
     * is reused by every disk and node monitor afterwards.
     */
    private List<Map> diskStatsList = null;
    /**
     * Cache of per-LUN IOPS and throughput rows, built once by processLunStatsData.
     */
    private List<Map> lunStatsList = null;
    /**
     * Cache of per-LUN status rows, built once by getLUNStatusMap. Both LUN status monitors read
     * the same list.
     */
    private List<Map> lunStatusList = null;
    /**
     * Shelf status rows. Unlike the other status lists, getShelfStatusMap rebuilds this on every
     * call.
     */
    private List<Map> shelfStatusList = null;
    /**
     * Cluster-wide sums keyed by monitor name. processDiskStatsData and processLunStatsData add to
     * them, setIscsiStats sets them, and processTotalStatsMap reports them under the array's
     * display name.
     */
    private Map<String, Double> totalStatsMap = new HashMap();
    /**
     * Per-node sums: node name, then a metric key (totalCapacity, usedCapacity, Node_Throughput,
     * Node_IOPS), then the value. processDiskStatsData builds it from disk rows.
     */
    private Map<String, Map<String, Double>> nodeStatsMap = new HashMap<>();
    /**
     * Sensor rows keyed by lower-cased sensor type. Each row holds an instanceName and a status
     * taken from the sensor's threshold state. It is filled only while empty.
     */
    private Map<String, List<Map<String, Object>>> hardwareStatusMap = new HashMap<>();
    /**
     * Same layout as hardwareStatusMap, but the status entry of each row holds the sensor reading.
     * This lets parseRequestForStatusMonitors read both maps with the same key.
     */
    private Map<String, List<Map<String, Object>>> hardwareValueMap = new HashMap<>();
    /**
     * Cluster RAID components by name. getRaidDetails adds the single entry, keyed by the array
     * IP, and processRaidCapacity finds it there.
     */
    private Map<String, RaidComponent> raidComponentMap = new HashMap<>();
    /**
     * Node components keyed by id, which equals the node name. Disks, aggregates and ports attach
     * to a node and update its counters only when their node name is a key here, so getNodeDetails
     * must run before them.
     */
    private Map<String, NodeComponent> nodeComponentMap = new HashMap<>();

    public NetappOntapUtil(StorageInstanceBuilder builder, StorageException exception, StorageAPIUtil storageAPIUtil) throws Exception {
        this.builder = builder;
        // Any value other than "true", ignoring case, including a missing setting, keeps the REST
        // API.
        String disableOnTapRestAPI = (String) OpManagerServerUtil.systemSettingsProps.get("DISABLE_ONTAP_RESTAPI");
        if ("true".equalsIgnoreCase(disableOnTapRestAPI)) {
            ontap = new OntapApiUtil(this.builder);
            isRestApi = false;
        } else {
            // REST setup: a basic-auth header is built from the device's username and password,
            // and the builder's URL prefix is set, so each REST URL becomes builder.url + "/api" +
            // path.
            apiUtil = APIUtil.getInstance();
            if (storageapiUtil == null) {
                storageapiUtil = new StorageAPIUtil(exception);
            }
            header = storageapiUtil.processHTTPBasicAuthentication(builder.deviceProps.getProperty("username"), builder.deviceProps.getProperty("password"), null);
            // This writes to the builder passed in, so every other holder of that builder sees the
            // "/api" prefix too.
            this.builder.urlPrefix = "/api";
            header.put("datatype", "json");
        }
        // These two assignments run after the branch. The header above was built with the
        // StorageAPIUtil created locally, while every later call goes through the instance passed
        // in by the caller.
        this.exception = exception;
        this.storageapiUtil = storageAPIUtil;
    }

    /**
     * Returns true only when a version triple could be read. A REST reply with a Message entry, a
     * missing version, or an exception gives false; exceptions are also recorded as critical.
     */
    public boolean testConnection() throws Exception {
        return this.setOntapGeneration();
    }

    /**
     * Reads the cluster version into ontapVersion as generation.major.minor and returns whether
     * that worked. The XML API branch asks system-get-version, and the REST branch asks
     * /cluster/nodes for the version field.
     */
    private boolean setOntapGeneration() {
        try {
            if (ontap != null && isRestApi == false) {
                NaElement version = ontap.executeAPICommand("system-get-version");
                out.fine(version.toString());
                Document doc = storageapiUtil.parseXMLString(version.toString());
                if (doc != null && doc.getElementsByTagName("system-version-tuple") != null) {
                    List<Map> versionList = ontap.parseXMLtoListOfMap(doc.getElementsByTagName("system-version-tuple"));
                    // Only the first system-version-tuple element is used, even if the reply holds
                    // more than one.
                    Map versionMap = storageapiUtil.getMapFromList(versionList, 0);
                    if (versionMap != null && !versionMap.isEmpty()) {
                        String major = storageapiUtil.getStringFromMap(versionMap, "major");
                        String minor = storageapiUtil.getStringFromMap(versionMap, "minor");
                        String generation = storageapiUtil.getStringFromMap(versionMap, "generation");
                        if (major != null && minor != null && generation != null) {
                            // Example: generation 9, major 8, minor 1 gives "9.8.1". If any of the
                            // three is missing, the method returns false and leaves ontapVersion
                            // as it was.
                            ontapVersion = generation + "." + major + "." + minor;
                            return true;
                        }
                    }
                }
            } else {
                // Response printing is switched here and switched again in the finally block. The
                // paired toggle puts it back even when the request or parsing throws.
                storageapiUtil.toggleResponsePrint();
                try {
                String response = storageapiUtil.sendGET(builder.url + builder.urlPrefix + "/cluster/nodes?fields=version", header, builder.timeout, builder.contextKey, true);
                if (response != null && !response.isEmpty()) {
                    Map responseMap = apiUtil.JSONObjectToMap(new JSONObject(response));
                    if (responseMap != null && !responseMap.isEmpty()) {
                        // A top-level Message entry means the request was refused. Only an
                        // Unauthorized message is logged, but any message returns false.
                        if (responseMap.get("Message") != null) {
                            if ("Unauthorized".equalsIgnoreCase((String) responseMap.get("Message"))) {
                                out.info("NetApp API :: User is Unauthorized");
                            }
                            return false;
                        }
                        List<Map> records = (List) responseMap.get("records");
                        if (records != null && !records.isEmpty()) {
                            // Records are tried in order and the first one with all three version
                            // parts wins. For example, if node A lacks minor but node B has 9, 10
                            // and 1, the result is "9.10.1".
                            for (Map record : records) {
                                Map version = storageapiUtil.getMapFromMap(record, "version");
                                String major = storageapiUtil.getStringFromMap(version, "major");
                                String minor = storageapiUtil.getStringFromMap(version, "minor");
                                String generation = storageapiUtil.getStringFromMap(version, "generation");
                                if (major != null && minor != null && generation != null) {
                                    this.ontapVersion = generation + "." + major + "." + minor;
                                    return true;
                                }
                            }
                        }
                    }
                }
                } finally {
                    storageapiUtil.toggleResponsePrint();
                }
            }
        } catch (Exception e) {
            out.info("Exception while getting ontap generation");
            out.throwing(e);
            // Code 1001 is recorded as critical because a version failure makes both connection
            // testing and discovery give up.
            exception.addCriticalException(1001, e.getMessage());
        }
        return false;
    }

    /**
     * Discovery entry point. The list is empty when the API version cannot be read; otherwise it
     * holds the one cluster StorageObject.
     */
    public List<StorageObject> modelRaid() throws Exception {
        List<StorageObject> arrayObjects = new ArrayList<>();
        if (setOntapApiVersion()) {
            arrayObjects.add(getNetappClusterStorageObject());
        }
        return arrayObjects;
    }

    /**
     * Prepares version data for later calls and returns whether it succeeded. The XML API branch
     * hands the ONTAPI major and minor numbers to OntapApiUtil as integers. The REST branch only
     * fills ontapVersion, the same way setOntapGeneration does.
     */
    public boolean setOntapApiVersion() {
        try {
            if (ontap != null && isRestApi == false) {
                NaElement version = ontap.executeAPICommand("system-get-ontapi-version");
                out.info("ONTAP API VERSION IS : \n " + version.toString());
                Document doc = storageapiUtil.parseXMLString(version.toString());
                if (doc != null && doc.getElementsByTagName("major-version") != null && doc.getElementsByTagName("minor-version") != null) {
                    // If either tag is absent, item(0) gives null and the resulting exception is
                    // caught below and recorded as critical. An empty text instead falls through
                    // and returns false.
                    String majorVersion = doc.getElementsByTagName("major-version").item(0).getTextContent();
                    String minorVersion = doc.getElementsByTagName("minor-version").item(0).getTextContent();
                    out.fine("Major version is " + majorVersion);
                    out.fine("Minor version is " + minorVersion);
                    if (!majorVersion.isEmpty() && !minorVersion.isEmpty()) {
                        // parseInt throws on non-numeric text, which ends in the same catch, so
                        // only two numeric values return true.
                        ontap.setMajorAndMinorVersion(Integer.parseInt(majorVersion), Integer.parseInt(minorVersion));
                        return true;
                    }
                } else {
                    out.info("ONTAP API VERSION, Command out put doesn't have required data , Output is :" + version.toString());
                }
            } else {
                // Same request and first-complete-record rule as setOntapGeneration, without the
                // Unauthorized check and without switching response printing.
                String response = storageapiUtil.sendGET(builder.url + builder.urlPrefix + "/cluster/nodes?fields=version", header, builder.timeout, builder.contextKey, true);
                if (response != null && !response.isEmpty()) {
                    Map responseMap = apiUtil.JSONObjectToMap(new JSONObject(response));
                    if (responseMap != null && !responseMap.isEmpty()) {
                        List<Map> records = (List) responseMap.get("records");
                        if (records != null && !records.isEmpty()) {
                            for (Map record : records) {
                                Map version = storageapiUtil.getMapFromMap(record, "version");
                                String major = storageapiUtil.getStringFromMap(version, "major");
                                String minor = storageapiUtil.getStringFromMap(version, "minor");
                                String generation = storageapiUtil.getStringFromMap(version, "generation");
                                if (major != null && minor != null && generation != null) {
                                    this.ontapVersion = generation + "." + major + "." + minor;
                                    return true;
                                }
                            }
                        }
                    }
                } else {
                    out.info("ONTAP REST API : Response is null or empty while fetching ONTAP version. Output: " + response);
                }
            }
        } catch (Exception e) {
            out.info("Exception while getting Ontapapiversion");
            out.throwing(e);
            exception.addCriticalException(1001, e.getMessage());
        }
        return false;
    }

    /**
     * Builds the one cluster StorageObject. The call order matters: nodes come before disks,
     * ports, aggregates and sensors so those can find their node; volumes come before LUNs,
     * vservers, snapshots and qtrees so those can find their volume. Capacity totals are copied
     * onto the cluster component last, after every disk and aggregate has added to them.
     */
    public StorageObject getNetappClusterStorageObject() {
        StorageObject obj = new StorageObject(builder, exception);
        // Run again here so ontapVersion is set before getRaidDetails copies it onto the cluster
        // component.
        setOntapGeneration();
        // Also resets raidCapacityMap to zero, so the totals added below start fresh on each
        // discovery run.
        String raidName = getRaidDetails(obj);
        // Only the XML API branches send maxRecord. Node listing asks for at most 25 records, the
        // next group for 20000, and volume through shelf listing for 80000.
        maxRecord.put("max-records", "25");
        getNodeDetails(obj);
        maxRecord.put("max-records", "20000");
        getPortDetails(obj);
        getDiskDetails(obj);
        getAggregateDetails(obj);
        maxRecord.put("max-records", "80000");
        getVolumeDetails(obj);
        getLunDetails(obj);
        // Vservers come after both volumes and aggregates because the XML API branch resolves a
        // vserver's parent from volumeNameIdMap first and aggrNameIdMap second.
        getVServerDetails(obj);
        getSnapshotDetails(obj);
        getQtreeDetails(obj);
        getSensorDetails(obj);
        getShelfDetails(obj);
        // Must stay last: the totals it copies are complete only after disks and aggregates have
        // been processed.
        processRaidCapacity(obj, raidName);
        return obj;
    }

    /**
     * Copies the five raidCapacityMap totals, converted to strings, onto the cluster RAID
     * component found by name. Nothing happens if that name was never registered. An exception is
     * recorded as a parser error with code 1001.
     */
    public void processRaidCapacity(StorageObject obj, String raidName) {
        try {
            if (raidComponentMap.containsKey(raidName)) {
                RaidComponent raidInfo = raidComponentMap.get(raidName);
                raidInfo.rawCapacity = raidCapacityMap.get("rawCapacity").toString();
                raidInfo.usedCapacity = raidCapacityMap.get("usedCapacity").toString();
                raidInfo.freeCapacity = raidCapacityMap.get("freeCapacity").toString();
                raidInfo.configuredCapacity = raidCapacityMap.get("configuredCapacity").toString();
                raidInfo.noOfDrives = raidCapacityMap.get("drives").toString();
            }
        } catch (Exception e) {
            out.throwing(e);
            exception.addParserException(1001, e.getMessage());
        }
    }

    /**
     * Registers a cluster-level RAID component named after the array's IP address, with fixed
     * vendor and model text, zero capacities and zero drives, and returns that name. Its capacity
     * fields stay zero until processRaidCapacity fills them.
     */
    public String getRaidDetails(StorageObject obj) {
        RaidComponent raidInfo = new RaidComponent();
        raidInfo.name = builder.ipAddress;
        raidInfo.systemInterface = "Not Available";
        raidInfo.raidLevel = "Not Available";
        raidInfo.noOfDrives = "0";
        raidInfo.vendor = "NetApp";
        raidInfo.manufacturer = "NetApp";
        // Holds whatever setOntapGeneration last stored, or null if no version was ever read.
        raidInfo.version = ontapVersion;
        raidInfo.model = "Ontap Cluster";
        raidInfo.rawCapacity = "0";
        raidInfo.configuredCapacity = "0";
        raidInfo.usedCapacity = "0";
        raidInfo.freeCapacity = "0";
        // Every total starts at zero. Because updateRaidCapacityMapValues adds to existing
        // entries, this reset is what keeps totals from a previous discovery run out of the new
        // one.
        raidCapacityMap.put("rawCapacity", BigInteger.ZERO);
        raidCapacityMap.put("usedCapacity", BigInteger.ZERO);
        raidCapacityMap.put("configuredCapacity", BigInteger.ZERO);
        raidCapacityMap.put("freeCapacity", BigInteger.ZERO);
        raidCapacityMap.put("drives", BigInteger.ZERO);
        obj.registerComponent(raidInfo.name, raidInfo);
        raidComponentMap.put(raidInfo.name, raidInfo);
        return raidInfo.name;
    }

    /**
     * Registers one NodeComponent per cluster node with zero capacities. Disk discovery adds to
     * those capacities later. Node id and name are the same string, which is the key other steps
     * use to find a node in nodeComponentMap.
     */
    public void getNodeDetails(StorageObject obj) {
        if (isRestApi == false) {
            try {
                NaElement nodeIter = ontap.executeAPICommand("system-get-node-info-iter", maxRecord);
                out.fine(nodeIter.toString());
                Document doc = storageapiUtil.parseXMLString(nodeIter.toString());
                if (doc != null && doc.getElementsByTagName("system-info") != null) {
                    List<Map> systemInfoList = ontap.parseXMLtoListOfMap(doc.getElementsByTagName("system-info"));
                    if (systemInfoList != null) {
                        for (Map systemInfo : systemInfoList) {
                            NodeComponent nodeInfo = new NodeComponent();
                            nodeInfo.name = storageapiUtil.getStringFromMap(systemInfo, "system-name");
                            // Later steps look nodes up by the node name they report, so id has to
                            // equal name for those lookups to work.
                            nodeInfo.id = nodeInfo.name;
                            String model = storageapiUtil.getStringFromMap(systemInfo, "system-model");
                            String serialNumber = storageapiUtil.getStringFromMap(systemInfo, "system-serial-number");
                            String vendor = storageapiUtil.getStringFromMap(systemInfo, "vendor-id");
                            // Total ,Used and Free Capacities will be added when processing the disks and values for nodes
                            nodeInfo.totalCapacity = "0";
                            nodeInfo.usedCapacity = "0";
                            nodeInfo.freeCapacity = "0";
                            nodeInfo.additionalData = new HashMap<>();
                            nodeInfo.additionalData.put("Model", model);
                            nodeInfo.additionalData.put("SerialNumber", serialNumber);
                            nodeInfo.additionalData.put("Vendor", vendor);
                            // Nodes with the same system name share one key, so the later one
                            // replaces the earlier in nodeComponentMap.
                            obj.registerComponent(nodeInfo.id, nodeInfo);
                            nodeComponentMap.put(nodeInfo.id, nodeInfo);
                        }
                    }
                }
            } catch (Exception e) {
                out.throwing(e);
                // Parser code 3 is the same code this class uses as parentComponentType for node
                // parents.
                exception.addParserException(3, e.getMessage());
            }
        } else {
            try {
                // The REST branch requests only model and serial number, so Vendor is not added to
                // additionalData the way it is on the XML API path.
                String response = storageapiUtil.sendGET(builder.url + builder.urlPrefix + "/cluster/nodes?fields=model,serial_number", header, builder.timeout, builder.contextKey, true);
                if (response != null && !response.isEmpty()) {
                    Map responseMap = apiUtil.JSONObjectToMap(new JSONObject(response));
                    List<Map> responseList = storageapiUtil.getListFromMap(responseMap, "records");
                    if (responseList != null) {
                        for (Map nodeMap : responseList) {
                            NodeComponent nodeInfo = new NodeComponent();
                            nodeInfo.name = storageapiUtil.getStringFromMap(nodeMap, "name");
                            nodeInfo.id = nodeInfo.name;
                            // Total ,Used and Free Capacities will be added when processing the disks and values for nodes
                            nodeInfo.totalCapacity = "0";
                            nodeInfo.usedCapacity = "0";
                            nodeInfo.freeCapacity = "0";
                            nodeInfo.additionalData = new HashMap<>();
                            nodeInfo.additionalData.put("Model", storageapiUtil.getStringFromMap(nodeMap, "model"));
                            nodeInfo.additionalData.put("SerialNumber", storageapiUtil.getStringFromMap(nodeMap, "serial_number"));
                            obj.registerComponent(nodeInfo.id, nodeInfo);
                            nodeComponentMap.put(nodeInfo.id, nodeInfo);
                        }
                    }
                }
            } catch (Exception e) {
                out.throwing(e);
                exception.addParserException(3, e.getMessage());
            }
        }
    }

    /**
     * Collects storage ports and network ports from two separate sources. Each source has its own
     * try block, so a failure in the first still lets the second run. Both feed the same
     * per-record handler, which counts each port on its node.
     */
    public void getPortDetails(StorageObject obj) {
        if (isRestApi == false) {
            try {
                NaElement portIter = ontap.executeAPICommand("storage-port-info-get-iter", maxRecord);
                out.fine(portIter.toString());
                Document doc = storageapiUtil.parseXMLString(portIter.toString());
                if (doc != null && doc.getElementsByTagName("storage-port-info") != null) {
                    List<Map> systemPortList = ontap.parseXMLtoListOfMap(doc.getElementsByTagName("storage-port-info"));
                    if (systemPortList != null) {
                        // storage-port-info and net-port-info records use different key names;
                        // processPortInformation falls back from one name to the other.
                        systemPortList.forEach((portMap) -> {
                            processPortInformation(obj, portMap);
                        });
                    }
                }
            } catch (Exception e) {
                out.throwing(e);
                exception.addParserException(2, e.getMessage());
            }
            try {
                NaElement portIter = ontap.executeAPICommand("net-port-get-iter", maxRecord);
                out.fine(portIter.toString());
                Document doc = storageapiUtil.parseXMLString(portIter.toString());
                if (doc != null && doc.getElementsByTagName("net-port-info") != null) {
                    List<Map> systemPortList = ontap.parseXMLtoListOfMap(doc.getElementsByTagName("net-port-info"));
                    if (systemPortList != null) {
                        systemPortList.forEach((portMap) -> {
                            processPortInformation(obj, portMap);
                        });
                    }
                }
            } catch (Exception e) {
                out.throwing(e);
                exception.addParserException(2, e.getMessage());
            }
        } else {

            try {
                // This REST call uses the sendGET overload without the context key. All fields of
                // each record are requested, and each record is handled on its own by
                // processRESTAPIPortInformation.
                String response = storageapiUtil.sendGET(builder.url + builder.urlPrefix + "/storage/ports?fields=*", header, builder.timeout, true);
                if (response != null && !response.isEmpty()) {
                    Map responseMap = apiUtil.JSONObjectToMap(new JSONObject(response));
                    List<Map> responseList = storageapiUtil.getListFromMap(responseMap, "records");
                    if (responseList != null) {
                        for (Map portMap : responseList) {
                            processRESTAPIPortInformation(obj, portMap);
                        }
                    }
                }
            } catch (Exception e) {
                out.throwing(e);
                exception.addParserException(2, e.getMessage());
            }
            try {
                // Ethernet ports from the network endpoint go through the same REST port handler,
                // so they also add to portNames and to node port counts.
                String response = storageapiUtil.sendGET(builder.url + builder.urlPrefix + "/network/ethernet/ports?fields=*", header, builder.timeout, true);
                if (response != null && !response.isEmpty()) {
                    Map responseMap = apiUtil.JSONObjectToMap(new JSONObject(response));
                    List<Map> responseList = storageapiUtil.getListFromMap(responseMap, "records");
                    if (responseList != null) {
                        for (Map portMap : responseList) {
                            processRESTAPIPortInformation(obj, portMap);
                        }
                    }
                }
            } catch (Exception e) {
                out.throwing(e);
                exception.addParserException(2, e.getMessage());
            }
        }
    }

    /**
     * Registers one DiskComponent per disk. Each disk adds one to the cluster drive count and its
     * raw size to the cluster raw capacity. A disk whose node is known attaches to that node and
     * adds its configured, used and free capacity to the node. On both paths one try block wraps
     * the whole loop, so an exception in any disk stops processing of the disks after it and is
     * recorded with parser code 7.
     */
    public void getDiskDetails(StorageObject obj) {
        if (isRestApi == false) {
            try {
                NaElement diskIter = ontap.executeAPICommand("storage-disk-get-iter", maxRecord);
                out.fine(diskIter.toString());
                Document doc = storageapiUtil.parseXMLString(diskIter.toString());
                if (doc != null && doc.getElementsByTagName("storage-disk-info") != null) {
                    List<Map> diskInfoList = ontap.parseXMLtoListOfMap(doc.getElementsByTagName("storage-disk-info"));
                    if (diskInfoList != null) {
                        for (Map diskMap : diskInfoList) {
                            DiskComponent disk = new DiskComponent();
                            disk.name = storageapiUtil.getStringFromMap(diskMap, "disk-name");
                            disk.id = storageapiUtil.getStringFromMap(diskMap, "disk-uid");
                            // Disk names can repeat. The first disk with a name keeps the default
                            // moName; later ones get a moName built from their uid and the array
                            // IP, so they do not clash.
                            if (diskNames.contains(disk.name)) {
                                disk.moName = SANUtil.convertToMoName(disk.id, builder.ipAddress);
                            } else {
                                diskNames.add(disk.name);
                            }
                            obj.registerComponent(disk.id, disk);
                            // Every disk counts as one drive, even when its inventory or RAID
                            // sections are missing.
                            updateRaidCapacityMapValues("drives", "1");
                            Map diskInventoryMap = storageapiUtil.getMapFromMap(diskMap, "disk-inventory-info");
                            if (diskInventoryMap != null && !diskInventoryMap.isEmpty()) {
                                disk.model = storageapiUtil.getStringFromMap(diskInventoryMap, "model");
                                disk.vendor = storageapiUtil.getStringFromMap(diskInventoryMap, "vendor");
                                disk.diskType = storageapiUtil.getStringFromMap(diskInventoryMap, "disk-type");
                                disk.firmwareVersion = storageapiUtil.getStringFromMap(diskInventoryMap, "firmware-revision");
                                disk.speed = storageapiUtil.getStringFromMap(diskInventoryMap, "rpm");
                                disk.serialNumber = storageapiUtil.getStringFromMap(diskInventoryMap, "serial-number");
                                String capacitySector = storageapiUtil.getStringFromMap(diskInventoryMap, "capacity-sectors");
                                String bytesPerSector = storageapiUtil.getStringFromMap(diskInventoryMap, "bytes-per-sector");
                                // Raw capacity is sector count times bytes per sector. For
                                // example, 1000 sectors of 512 bytes gives 512000. A missing value
                                // counts as 0, which makes the product 0.
                                long capacitySec = capacitySector != null && !capacitySector.isEmpty() ? Long.parseLong(capacitySector) : 0;
                                long bytesPerSec = bytesPerSector != null && !bytesPerSector.isEmpty() ? Long.parseLong(bytesPerSector) : 0;
                                // The product of two longs is not overflow-checked here.
                                disk.rawCapacity = String.valueOf(capacitySec * bytesPerSec);
                                // Raw capacity is added to the cluster total only for disks that
                                // have an inventory section.
                                updateRaidCapacityMapValues("rawCapacity", disk.rawCapacity);
                            }
                            Map diskraidInfo = storageapiUtil.getMapFromMap(diskMap, "disk-raid-info");
                            if (diskraidInfo != null && !diskraidInfo.isEmpty()) {
                                String nodeName = storageapiUtil.getStringFromMap(diskraidInfo, "active-node-name");
                                String phyBlocks = storageapiUtil.getStringFromMap(diskraidInfo, "physical-blocks");
                                String usedBlocks = storageapiUtil.getStringFromMap(diskraidInfo, "used-blocks");
                                // Block counts are multiplied by 4096. For example, 100 physical
                                // blocks give 409600 and 30 used blocks give 122880.
                                long configuredCapacity = phyBlocks != null && !phyBlocks.isEmpty() ? Long.parseLong(phyBlocks) * 4096 : 0;
                                disk.configuredCapacity = String.valueOf(configuredCapacity);
                                long usedCapacity = usedBlocks != null && !usedBlocks.isEmpty() ? Long.parseLong(usedBlocks) * 4096 : 0;
                                disk.usedCapacity = String.valueOf(usedCapacity);
                                // Free is configured minus used, floored at zero. For the example
                                // above that is 286720; if used were larger than configured, free
                                // would be 0 instead of negative.
                                long freeCapacity = configuredCapacity - usedCapacity;
                                freeCapacity = freeCapacity < 0 ? 0 : freeCapacity;
                                disk.freeCapacity = String.valueOf(freeCapacity);
                                // Node totals are kept as strings, so each disk parses them, adds
                                // its own figures and writes them back. A disk whose active node
                                // is not a registered node name gets no parent.
                                if (nodeComponentMap.containsKey(nodeName)) {
                                    NodeComponent node = nodeComponentMap.get(nodeName);
                                    node.noOfDrives++;
                                    node.totalCapacity = String.valueOf(Long.parseLong(node.totalCapacity) + configuredCapacity);
                                    node.usedCapacity = String.valueOf(Long.parseLong(node.usedCapacity) + usedCapacity);
                                    node.freeCapacity = String.valueOf(Long.parseLong(node.freeCapacity) + freeCapacity);
                                    // Code 3 is the parent type this class gives to every
                                    // component whose parent is a node.
                                    disk.parentComponentType = 3;
                                    disk.parentName = nodeName;
                                    disk.parentId = node.id;
                                }
                                Map diskOwnershipMap = storageapiUtil.getMapFromMap(diskMap, "disk-ownership-info");
                                // Online status is decided in a fixed order: outage info, then
                                // spare info, then aggregate info, then shared info, then a
                                // failed-ownership flag. The first match wins. If none matches,
                                // onlineStatus keeps the component's own default. Index 0 is the
                                // case getDiskStatusMap reports as online, 1 as offline (see the
                                // comment below) and 2 as spare.
                                if (diskraidInfo.containsKey("disk-outage-info") && diskraidInfo.get("disk-outage-info") instanceof Map) {
                                    Map outageInfoMap = storageapiUtil.getMapFromMap(diskraidInfo, "disk-outage-info");
                                    // The flag is read as a string with "false" as the default, so
                                    // a missing entry counts as not in failure recovery and gives
                                    // index 0.
                                    disk.onlineStatus = Boolean.valueOf((String) outageInfoMap.getOrDefault("is-in-fdr", "false")) ? disk.diskOnlineStatus[1] : disk.diskOnlineStatus[0];  // NO I18N
                                } else if (diskraidInfo.containsKey("disk-spare-info")) {
                                    disk.onlineStatus = disk.diskOnlineStatus[2];  // NO I18N
                                } else if (diskraidInfo.containsKey("disk-aggregate-info") && diskraidInfo.get("disk-aggregate-info") instanceof Map) {
                                    Map aggregateInfoMap = storageapiUtil.getMapFromMap(diskraidInfo, "disk-aggregate-info");
                                    disk.onlineStatus = Boolean.valueOf((String) aggregateInfoMap.getOrDefault("is-offline", "false")) ? disk.diskOnlineStatus[1] : disk.diskOnlineStatus[0];  // NO I18N
                                } else if (diskraidInfo.containsKey("disk-shared-info") && diskraidInfo.get("disk-shared-info") instanceof Map) {
                                    Map sharedInfoMap = storageapiUtil.getMapFromMap(diskraidInfo, "disk-shared-info");
                                    disk.onlineStatus = Boolean.valueOf((String) sharedInfoMap.getOrDefault("is-offline", "false")) ? disk.diskOnlineStatus[1] : disk.diskOnlineStatus[0];  // NO I18N
                                } else if (diskOwnershipMap != null && diskOwnershipMap.containsKey("is-failed") && Boolean.valueOf((String) diskOwnershipMap.get("is-failed"))) {  // NO I18N
                                    disk.onlineStatus = disk.diskOnlineStatus[1]; //offline
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                out.throwing(e);
                exception.addParserException(7, e.getMessage());
            }
        } else {
            try {
                String response = storageapiUtil.sendGET(builder.url + builder.urlPrefix + "/storage/disks?fields=*", header, builder.timeout, builder.contextKey, true);
                if (response != null && !response.isEmpty()) {
                    Map responseMap = apiUtil.JSONObjectToMap(new JSONObject(response));
                    List<Map> responseList = storageapiUtil.getListFromMap(responseMap, "records");
                    if (responseList != null) {
                        for (Map diskMap : responseList) {
                            DiskComponent disk = new DiskComponent();
                            disk.name = storageapiUtil.getStringFromMap(diskMap, "name");
                            disk.id = storageapiUtil.getStringFromMap(diskMap, "uid");
                            // Disks without a uid fall back to their name as id, so they can still
                            // be registered and looked up.
                            if (disk.id == null || disk.id.isEmpty()) {
                                disk.id = disk.name;
                            }
                            if (diskNames.contains(disk.name)) {
                                disk.moName = SANUtil.convertToMoName(disk.id, builder.ipAddress);
                            } else {
                                diskNames.add(disk.name);
                            }
                            obj.registerComponent(disk.id, disk);
                            updateRaidCapacityMapValues("drives", "1");
                            disk.model = storageapiUtil.getStringFromMap(diskMap, "model");
                            disk.vendor = storageapiUtil.getStringFromMap(diskMap, "vendor");
                            disk.firmwareVersion = storageapiUtil.getStringFromMap(diskMap, "firmware_version");
                            disk.serialNumber = storageapiUtil.getStringFromMap(diskMap, "serial_number");
                            disk.diskType = storageapiUtil.getStringFromMap(diskMap, "type");
                            disk.speed = storageapiUtil.getStringFromMap(diskMap, "rpm");
                            String capacitySector = storageapiUtil.getStringFromMap(diskMap, "sector_count");
                            String bytesPerSector = storageapiUtil.getStringFromMap(diskMap, "bytes_per_sector");
                            long capacitySec = capacitySector != null && !capacitySector.isEmpty() ? Long.parseLong(capacitySector) : 0;
                            long bytesPerSec = bytesPerSector != null && !bytesPerSector.isEmpty() ? Long.parseLong(bytesPerSector) : 0;
                            disk.rawCapacity = String.valueOf(capacitySec * bytesPerSec);
                            updateRaidCapacityMapValues("rawCapacity", disk.rawCapacity);

                            // The owning node comes from node.name. If that is empty, the location
                            // value's text is used, or "Not Available" when there is none; such a
                            // value usually matches no registered node, and then the disk gets no
                            // parent.
                            Map diskNodeMap = storageapiUtil.getMapFromMap(diskMap, "node");
                            String nodeName = storageapiUtil.getStringFromMap(diskNodeMap, "name");
                            if (nodeName == null || nodeName.isEmpty()) {
                                Object locationObj = diskMap.get("location");
                                nodeName = locationObj != null ? locationObj.toString() : "Not Available";
                            }
                            // physical_size goes into configured capacity and usable_size into
                            // used capacity, with free being their difference.
                            disk.configuredCapacity = storageapiUtil.getStringFromMap(diskMap, "physical_size");
                            disk.usedCapacity = storageapiUtil.getStringFromMap(diskMap, "usable_size");
                            long configuredCapacity = 0;
                            long usedCapacity = 0;
                            long freeCapacity = 0;
                            // Both sizes must be present; otherwise all three stay 0 for the node
                            // sums and disk.freeCapacity is left unset. Example: physical 1000 and
                            // usable 900 give free 100. If usable were larger than physical, free
                            // would be floored at 0.
                            if (disk.configuredCapacity != null && !disk.configuredCapacity.isEmpty() && disk.usedCapacity != null && !disk.usedCapacity.isEmpty()) {
                                configuredCapacity = Long.parseLong(disk.configuredCapacity);
                                usedCapacity = Long.parseLong(disk.usedCapacity);
                                freeCapacity = Long.parseLong(disk.configuredCapacity) - Long.parseLong(disk.usedCapacity);
                                freeCapacity = freeCapacity < 0 ? 0 : freeCapacity;
                                disk.freeCapacity = String.valueOf(freeCapacity);
                            }
                            if (nodeComponentMap.containsKey(nodeName)) {
                                NodeComponent node = nodeComponentMap.get(nodeName);
                                node.noOfDrives++;
                                node.totalCapacity = String.valueOf(Long.parseLong(node.totalCapacity) + configuredCapacity);
                                node.usedCapacity = String.valueOf(Long.parseLong(node.usedCapacity) + usedCapacity);
                                node.freeCapacity = String.valueOf(Long.parseLong(node.freeCapacity) + freeCapacity);
                                disk.parentComponentType = 3;
                                disk.parentName = nodeName;
                                disk.parentId = node.id;
                            }
                            // An outage entry forces index 1. Otherwise a state of "present" maps
                            // to 0, "spare" to 2, and any other state, including none, to 1.
                            if (diskMap.containsKey("outage")) {
                                disk.onlineStatus = disk.diskOnlineStatus[1];
                            } else {
                                String diskState = storageapiUtil.getStringFromMap(diskMap, "state");
                                if ("present".equals(diskState)) {
                                    disk.onlineStatus = disk.diskOnlineStatus[0];
                                } else if ("spare".equals(diskState)) {
                                    disk.onlineStatus = disk.diskOnlineStatus[2];
                                } else {
                                    disk.onlineStatus = disk.diskOnlineStatus[1];
                                }
                            }
                            disk.associatedPool = storageapiUtil.getStringFromMap(diskMap, "pool");
                            disk.additionalData = new HashMap<>();
                            disk.additionalData.put("Bay", storageapiUtil.getStringFromMap(diskMap, "bay"));
                        }
                    }
                }
            } catch (Exception e) {
                out.throwing(e);
                exception.addParserException(7, e.getMessage());
            }
        }
    }

    /**
     * Registers aggregates, records name-to-id pairs for later parent lookups, adds each
     * aggregate's total, used and available space to the cluster totals, and parents an aggregate
     * to its owning node when that node is known. A null or non-numeric space value makes
     * updateRaidCapacityMapValues throw, which ends the loop and is recorded with parser code 20.
     */
    public void getAggregateDetails(StorageObject obj) {
        if (isRestApi == false) {
            try {
                NaElement aggregateIter = ontap.executeAPICommand("aggr-get-iter", maxRecord);
                out.fine(aggregateIter.toString());
                Document doc = storageapiUtil.parseXMLString(aggregateIter.toString());
                if (doc != null && doc.getElementsByTagName("aggr-attributes") != null) {
                    List<Map> aggrInfoList = ontap.parseXMLtoListOfMap(doc.getElementsByTagName("aggr-attributes"));
                    if (aggrInfoList != null) {
                        for (Map aggrMap : aggrInfoList) {
                            AggregateComponent aggr = new AggregateComponent();
                            aggr.id =  storageapiUtil.getStringFromMap(aggrMap, "aggregate-uuid");
                            aggr.name = storageapiUtil.getStringFromMap(aggrMap, "aggregate-name");
                            obj.registerComponent(aggr.id, aggr);
                            // Read by getVServerDetails as the fallback parent of a vserver.
                            aggrNameIdMap.put(aggr.name, aggr.id);
                            Map aggrRaidInfoMap = storageapiUtil.getMapFromMap(aggrMap, "aggr-raid-attributes");
                            aggr.type = storageapiUtil.getStringFromMap(aggrRaidInfoMap, "aggregate-type");
                            aggr.status = storageapiUtil.getStringFromMap(aggrRaidInfoMap, "state");
                            String diskCount = storageapiUtil.getStringFromMap(aggrRaidInfoMap, "disk-count");
                            // A missing disk count gives 0; non-numeric text throws and ends the
                            // loop.
                            aggr.no_of_drives = diskCount != null && !diskCount.isEmpty() ? Integer.parseInt(diskCount) : 0;
                            Map spaceMap = storageapiUtil.getMapFromMap(aggrMap, "aggr-space-attributes");
                            aggr.totalcapacity = storageapiUtil.getStringFromMap(spaceMap, "size-total");
                            aggr.usedcapacity = storageapiUtil.getStringFromMap(spaceMap, "size-used");
                            aggr.freecapacity = storageapiUtil.getStringFromMap(spaceMap, "size-available");
                            // The aggregate's own strings are passed on unchanged, so they must be
                            // whole numbers for the BigInteger parse inside the helper.
                            updateRaidCapacityMapValues("configuredCapacity", aggr.totalcapacity);
                            updateRaidCapacityMapValues("usedCapacity", aggr.usedcapacity);
                            updateRaidCapacityMapValues("freeCapacity", aggr.freecapacity);
                            Map ownerInfoMap = storageapiUtil.getMapFromMap(aggrMap, "aggr-ownership-attributes");
                            aggr.parentName = storageapiUtil.getStringFromMap(ownerInfoMap, "owner-name");
                            // The owner name must match a node name from getNodeDetails. Otherwise
                            // parentId and parentComponentType stay unset and only parentName is
                            // kept.
                            if (nodeComponentMap.containsKey(aggr.parentName)) {
                                NodeComponent node = nodeComponentMap.get(aggr.parentName);
                                aggr.parentId = node.id;
                                aggr.parentComponentType = 3;
                            }
                            // The volume count comes either as a nested map, where only
                            // flexvol-count is read, or as a plain value that is parsed directly.
                            // An empty value gives 0.
                            if (aggrMap.containsKey("aggr-volume-count-attributes")) {
                                Object volumeCount = aggrMap.get("aggr-volume-count-attributes");
                                if (volumeCount instanceof Map) {
                                    Map map = (Map) volumeCount;
                                    if (map.containsKey("flexvol-count")) {
                                        String count = storageapiUtil.getStringFromMap(map, "flexvol-count");
                                        aggr.no_of_volumes = count != null && !count.isEmpty() ? Integer.parseInt(count) : 0;
                                    }
                                } else {
                                    aggr.no_of_volumes = volumeCount != null && !volumeCount.toString().isEmpty() ? Integer.parseInt(String.valueOf(volumeCount)) : 0;
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                out.throwing(e);
                exception.addParserException(20, e.getMessage());
            }
        } else {
            try {
                // The REST branch requests only state, block_storage, space and node, and it does
                // not set a volume count.
                String response = storageapiUtil.sendGET(builder.url + builder.urlPrefix + "/storage/aggregates?fields=state,block_storage,space,node", header, builder.timeout, builder.contextKey, true);
                if (response != null && !response.isEmpty()) {
                    Map responseMap = apiUtil.JSONObjectToMap(new JSONObject(response));
                    List<Map> responseList = storageapiUtil.getListFromMap(responseMap, "records");
                    if (responseList != null) {
                        for (Map aggrMap : responseList) {
                            AggregateComponent aggr = new AggregateComponent();
                            aggr.id = storageapiUtil.getStringFromMap(aggrMap, "uuid");
                            aggr.name = storageapiUtil.getStringFromMap(aggrMap, "name");
                            obj.registerComponent(aggr.id, aggr);
                            aggrNameIdMap.put(aggr.name, aggr.id);
                            aggr.status = storageapiUtil.getStringFromMap(aggrMap, "state");
                            Map blockStorageMap = storageapiUtil.getMapFromMap(aggrMap, "block_storage");
                            String storageType = storageapiUtil.getStringFromMap(blockStorageMap, "storage_type");
                            // When the storage type is missing or empty, the type becomes "Not
                            // Available" rather than null.
                            aggr.type = storageType != null && !storageType.isEmpty() ? storageType : "Not Available";
                            // The disk count is read from block_storage.primary.disk_count; a
                            // missing level yields a missing count and so 0.
                            String diskCount = storageapiUtil.getStringFromMap(storageapiUtil.getMapFromMap(blockStorageMap, "primary"), "disk_count");
                            aggr.no_of_drives = diskCount != null && !diskCount.isEmpty() ? Integer.parseInt(diskCount) : 0;
                            // Space figures come from space.block_storage, not from the top-level
                            // space map.
                            Map spaceMap = storageapiUtil.getMapFromMap(storageapiUtil.getMapFromMap(aggrMap, "space"), "block_storage");
                            aggr.totalcapacity = storageapiUtil.getStringFromMap(spaceMap, "size");
                            aggr.usedcapacity = storageapiUtil.getStringFromMap(spaceMap, "used");
                            aggr.freecapacity = storageapiUtil.getStringFromMap(spaceMap, "available");
                            updateRaidCapacityMapValues("configuredCapacity", aggr.totalcapacity);
                            updateRaidCapacityMapValues("usedCapacity", aggr.usedcapacity);
                            updateRaidCapacityMapValues("freeCapacity", aggr.freecapacity);
                            Map ownerInfoMap = storageapiUtil.getMapFromMap(aggrMap, "node");
                            aggr.parentName = storageapiUtil.getStringFromMap(ownerInfoMap, "name");
                            if (nodeComponentMap.containsKey(aggr.parentName)) {
                                NodeComponent node = nodeComponentMap.get(aggr.parentName);
                                aggr.parentId = node.id;
                                aggr.parentComponentType = 3;
                            }

                        }
                    }
                }
            } catch (Exception e) {
                out.throwing(e);
                exception.addParserException(20, e.getMessage());
            }
        }
    }

    /**
     * Registers each volume under its uuid, records its name-to-id pair for LUN, qtree, snapshot
     * and vserver parent lookups, and makes the containing aggregate its parent with type code 20,
     * the same code used for aggregate parse errors. One try block covers the whole loop, and
     * failures are recorded with parser code 9.
     */
    public void getVolumeDetails(StorageObject obj) {
        if (isRestApi == false) {

            try {
                NaElement volumeIter = ontap.executeAPICommand("volume-get-iter", maxRecord);
                out.fine(volumeIter.toString());
                Document doc = storageapiUtil.parseXMLString(volumeIter.toString());
                if (doc != null && doc.getElementsByTagName("volume-attributes") != null) {
                    List<Map> volumeInfoList = ontap.parseXMLtoListOfMap(doc.getElementsByTagName("volume-attributes"));
                    if (volumeInfoList != null) {
                        for (Map volumeMap : volumeInfoList) {
                            VolumeComponent volume = new VolumeComponent();
                            Map volumeInfoMap = storageapiUtil.getMapFromMap(volumeMap, "volume-id-attributes");
                            volume.id = storageapiUtil.getStringFromMap(volumeInfoMap, "uuid");
                            obj.registerComponent(volume.id, volume);
                            volume.name = storageapiUtil.getStringFromMap(volumeInfoMap, "name");
                            volumeNameIdMap.put(volume.name, volume.id);
                            volume.parentId = storageapiUtil.getStringFromMap(volumeInfoMap, "containing-aggregate-uuid");
                            volume.parentName = storageapiUtil.getStringFromMap(volumeInfoMap, "containing-aggregate-name");
                            volume.parentComponentType = 20;

                            String creationTime = storageapiUtil.getStringFromMap(volumeInfoMap, "creation-time");
                            // Three zeros are appended, which scales the number by 1000; for
                            // example 1234 becomes "1234000". A missing value becomes "0".
                            volume.creationTime = creationTime != null && !creationTime.isEmpty() ? creationTime + "000" : "0";
                            Map volumeSpaceMap = storageapiUtil.getMapFromMap(volumeMap, "volume-space-attributes");
                            volume.totalCapacity = storageapiUtil.getStringFromMap(volumeSpaceMap, "size-total");
                            volume.usedCapacity = storageapiUtil.getStringFromMap(volumeSpaceMap, "size-used");
                            volume.freeCapacity = storageapiUtil.getStringFromMap(volumeSpaceMap, "size-available");
                            // A non-blank size entry replaces the size-total value read just
                            // above, so size wins when both are present.
                            String totalCapacity = storageapiUtil.getStringFromMap(volumeSpaceMap, "size");
                            if (totalCapacity != null && !totalCapacity.trim().equals("")) {
                                volume.totalCapacity = totalCapacity;
                            }
                            volume.additionalData = new HashMap<>();    //NO I18N
                            String nodeName = storageapiUtil.getStringFromMap(volumeInfoMap, "node");
                            volume.additionalData.put("Node Name", nodeName != null && !nodeName.isEmpty() ? nodeName : "Not Available");
                            String totalSnapSize = storageapiUtil.getStringFromMap(volumeSpaceMap, "snapshot-reserve-size");
                            volume.additionalData.put("Snapshot Reserved", totalSnapSize != null && !totalSnapSize.isEmpty() ? totalSnapSize : "0");
                            String snapUsedSize = storageapiUtil.getStringFromMap(volumeSpaceMap, "size-used-by-snapshots");
                            volume.additionalData.put("Snapshot Used", snapUsedSize != null && !snapUsedSize.isEmpty() ? snapUsedSize : "0");
                            Map volumeStateMap = storageapiUtil.getMapFromMap(volumeMap, "volume-state-attributes");
                            String state = storageapiUtil.getStringFromMap(volumeStateMap, "state");
                            // A volume with no reported state is shown as offline.
                            volume.status = state != null && !state.isEmpty() ? state : "offline";
                            Map volumeSnapMap = storageapiUtil.getMapFromMap(volumeMap, "volume-snapshot-attributes");
                            volume.noOfsnapshot = storageapiUtil.getStringFromMap(volumeSnapMap, "snapshot-count");
                        }
                    }
                }
            } catch (Exception e) {
                out.throwing(e);
                exception.addParserException(9, e.getMessage());
            }
        } else {
            try {
                String response = storageapiUtil.sendGET(builder.url + builder.urlPrefix + "/storage/volumes?fields=aggregates,space,state", header, builder.timeout, builder.contextKey, true);
                if (response != null && !response.isEmpty()) {
                    Map responseMap = apiUtil.JSONObjectToMap(new JSONObject(response));
                    List<Map> responseList = storageapiUtil.getListFromMap(responseMap, "records");
                    if (responseList != null) {
                        for (Map volumeMap : responseList) {
                            VolumeComponent volume = new VolumeComponent();
                            volume.id = storageapiUtil.getStringFromMap(volumeMap, "uuid");
                            obj.registerComponent(volume.id, volume);
                            volume.name = storageapiUtil.getStringFromMap(volumeMap, "name");
                            volumeNameIdMap.put(volume.name, volume.id);
                            // Only the first aggregate in the list becomes the parent. Volumes
                            // with no aggregates keep no parent and no creation time.
                            List<Map> volumeAggrList = storageapiUtil.getListFromMap(volumeMap, "aggregates");
                            if (volumeAggrList != null && !volumeAggrList.isEmpty()) {
                                Map volumeAggr = volumeAggrList.get(0);
                                volume.parentId = storageapiUtil.getStringFromMap(volumeAggr, "uuid");
                                volume.parentName = storageapiUtil.getStringFromMap(volumeAggr, "name");
                                volume.parentComponentType = 20;

                                // On this path the creation time is read from the first aggregate
                                // entry, not from the volume record itself.
                                String creationTime = storageapiUtil.getStringFromMap(volumeAggr, "create_time");
                                volume.creationTime = creationTime != null && !creationTime.isEmpty() ? creationTime + "000" : "0";
                            }
                            Map volumeSpaceMap = storageapiUtil.getMapFromMap(volumeMap, "space");
                            volume.usedCapacity = storageapiUtil.getStringFromMap(volumeSpaceMap, "used");
                            volume.freeCapacity = storageapiUtil.getStringFromMap(volumeSpaceMap, "available");
                            // Total is computed as used plus available. For example, 600 plus 400
                            // gives "1000". A missing used or available value makes parseLong
                            // throw, which ends the loop and is recorded with parser code 9.
                            long totalCapacity = Long.parseLong(volume.usedCapacity) + Long.parseLong(volume.freeCapacity);
                            volume.totalCapacity = totalCapacity < 0 ? "0" : totalCapacity + "";
                            volume.additionalData = new HashMap<>();    //NO I18N
                            String state = storageapiUtil.getStringFromMap(volumeMap, "state");
                            volume.status = state != null && !state.isEmpty() ? state : "offline";

                        }
                    }
                }
            } catch (Exception e) {
                out.throwing(e);
                exception.addParserException(9, e.getMessage());
            }
        }
    }

    /**
     * Registers each LUN under its uuid with its state, its online or enabled flag, its comment
     * and its sizes. The parent volume is found by name in volumeNameIdMap, so volume discovery
     * must run first. Parent type 9 matches the code this class uses for volume parents; errors
     * are recorded with code 15.
     */
    public void getLunDetails(StorageObject obj) {
        if (isRestApi == false) {
            try {
                NaElement lunIter = ontap.executeAPICommand("lun-get-iter", maxRecord);
                out.fine(lunIter.toString());
                Document doc = storageapiUtil.parseXMLString(lunIter.toString());
                if (doc != null && doc.getElementsByTagName("lun-info") != null) {
                    List<Map> lunInfoList = ontap.parseXMLtoListOfMap(doc.getElementsByTagName("lun-info"));
                    if (lunInfoList != null) {
                        for (Map lunMap : lunInfoList) {
                            LunComponent lun = new LunComponent();
                            lun.id = storageapiUtil.getStringFromMap(lunMap, "uuid");
                            obj.registerComponent(lun.id, lun);
                            lun.name = storageapiUtil.getStringFromMap(lunMap, "path");
                            lun.healthstatus = storageapiUtil.getStringFromMap(lunMap, "state");
                            lun.runningstatus = storageapiUtil.getStringFromMap(lunMap, "online");
                            lun.parentName = storageapiUtil.getStringFromMap(lunMap, "volume");
                            lun.parentComponentType = 9;
                            // A LUN whose volume name is unknown keeps parentName but no parentId.
                            if (volumeNameIdMap.containsKey(lun.parentName)) {
                                lun.parentId = volumeNameIdMap.get(lun.parentName);
                            }
                            lun.description = storageapiUtil.getStringFromMap(lunMap, "comment");
                            lun.configuredCapacity = storageapiUtil.getStringFromMap(lunMap, "size");
                            lun.usedCapacity = storageapiUtil.getStringFromMap(lunMap, "size-used");
                            // Free is size minus used as BigInteger, so large sizes do not
                            // overflow. For example, 1000 minus 250 gives "750". If either value
                            // is missing, free is left unset. No floor is applied.
                            if (lun.configuredCapacity != null && lun.usedCapacity != null && !lun.configuredCapacity.isEmpty() && !lun.usedCapacity.isEmpty()) {
                                lun.freeCapacity = new BigInteger(lun.configuredCapacity).subtract(new BigInteger(lun.usedCapacity)).toString();
                            }
                            lun.additionalData = new HashMap<>();
                            String nodeName = storageapiUtil.getStringFromMap(lunMap, "node");
                            lun.additionalData.put("Node Name", nodeName != null && !nodeName.isEmpty() ? nodeName : "Not Available");
                        }
                    }
                }
            } catch (Exception e) {
                out.throwing(e);
                exception.addParserException(15, e.getMessage());
            }
        } else {
            try {
                String response = storageapiUtil.sendGET(builder.url + builder.urlPrefix + "/storage/luns?fields=status,enabled,location,comment,space", header, builder.timeout, builder.contextKey, true);
                if (response != null && !response.isEmpty()) {
                    Map responseMap = apiUtil.JSONObjectToMap(new JSONObject(response));
                    List<Map> responseList = storageapiUtil.getListFromMap(responseMap, "records");
                    if (responseList != null) {
                        for (Map lunMap : responseList) {
                            LunComponent lun = new LunComponent();
                            lun.id = storageapiUtil.getStringFromMap(lunMap, "uuid");
                            obj.registerComponent(lun.id, lun);
                            lun.name = storageapiUtil.getStringFromMap(lunMap, "name");
                            // REST nests these values: the health state sits under status.state,
                            // and the parent volume and node names sit under location.volume.name
                            // and location.node.name.
                            lun.healthstatus = storageapiUtil.getStringFromMap(storageapiUtil.getMapFromMap(lunMap, "status"), "state");
                            lun.runningstatus = storageapiUtil.getStringFromMap(lunMap, "enabled");
                            lun.parentName = storageapiUtil.getStringFromMap(storageapiUtil.getMapFromMap(storageapiUtil.getMapFromMap(lunMap, "location"), "volume"), "name");
                            lun.parentComponentType = 9;
                            if (volumeNameIdMap.containsKey(lun.parentName)) {
                                lun.parentId = volumeNameIdMap.get(lun.parentName);
                            }
                            lun.description = storageapiUtil.getStringFromMap(lunMap, "comment");
                            lun.configuredCapacity = storageapiUtil.getStringFromMap(storageapiUtil.getMapFromMap(lunMap, "space"), "size");
                            lun.usedCapacity = storageapiUtil.getStringFromMap(storageapiUtil.getMapFromMap(lunMap, "space"), "used");
                            if (lun.configuredCapacity != null && lun.usedCapacity != null && !lun.configuredCapacity.isEmpty() && !lun.usedCapacity.isEmpty()) {
                                lun.freeCapacity = new BigInteger(lun.configuredCapacity).subtract(new BigInteger(lun.usedCapacity)).toString();
                            }
                            lun.additionalData = new HashMap<>();
                            String nodeName = storageapiUtil.getStringFromMap(storageapiUtil.getMapFromMap(storageapiUtil.getMapFromMap(lunMap, "location"), "node"), "name");
                            lun.additionalData.put("Node Name", nodeName != null && !nodeName.isEmpty() ? nodeName : "Not Available");
                        }
                    }
                }
            } catch (Exception e) {
                out.throwing(e);
                exception.addParserException(15, e.getMessage());
            }
        }
    }

    /**
     * Registers snapshots with volume parents, scaling their time value by 1000 as for volumes. On
     * the XML API path one command lists every snapshot with its volume's uuid and name. On the
     * REST path the snapshots are fetched volume by volume, so one request is made per volume.
     */
    public void getSnapshotDetails(StorageObject obj) {
        if (isRestApi == false) {
            try {
                NaElement snapIter = ontap.executeAPICommand("snapshot-get-iter", maxRecord);
                out.fine(snapIter.toString());
                Document doc = storageapiUtil.parseXMLString(snapIter.toString());
                if (doc != null && doc.getElementsByTagName("snapshot-info") != null) {
                    List<Map> snapInfoList = ontap.parseXMLtoListOfMap(doc.getElementsByTagName("snapshot-info"));
                    if (snapInfoList != null) {
                        for (Map snapMap : snapInfoList) {
                            SnapshotComponent snap = new SnapshotComponent();
                            snap.id = storageapiUtil.getStringFromMap(snapMap, "snapshot-instance-uuid");
                            snap.name = storageapiUtil.getStringFromMap(snapMap, "name");
                            snap.creationTime = storageapiUtil.getStringFromMap(snapMap, "access-time");
                            // A missing time becomes "0"; otherwise three zeros are appended.
                            snap.creationTime = snap.creationTime != null && !snap.creationTime.isEmpty() ? snap.creationTime + "000" : "0";
                            snap.size = storageapiUtil.getStringFromMap(snapMap, "total");
                            snap.parentComponentType = 9;
                            snap.parentId = storageapiUtil.getStringFromMap(snapMap, "volume-provenance-uuid");
                            snap.parentName = storageapiUtil.getStringFromMap(snapMap, "volume");
                            obj.registerComponent(snap.id, snap);
                        }
                    }
                }
            } catch (Exception e) {
                out.throwing(e);
                exception.addParserException(12, e.getMessage());
            }
        } else {
            try {
                // Volume uuids come from a fresh GET rather than from volumeNameIdMap, so this
                // list can include volumes that discovery did not register.
                List<String> volumeList = getComponentList("/storage/volumes");
                if (volumeList != null && !volumeList.isEmpty()) {
                    for (String volumeId : volumeList) {
                        // One request per volume. A volume whose request fails throws out of the
                        // outer try, and the volumes after it are skipped.
                        String response = storageapiUtil.sendGET(builder.url + builder.urlPrefix + "/storage/volumes/" + volumeId + "/snapshots?fields=create_time", header, builder.timeout, builder.contextKey, true);
                        if (response != null && !response.isEmpty()) {
                            Map responseMap = apiUtil.JSONObjectToMap(new JSONObject(response));
                            List<Map> responseList = storageapiUtil.getListFromMap(responseMap, "records");
                            if (responseList != null) {
                                for (Map snapMap : responseList) {
                                    SnapshotComponent snap = new SnapshotComponent();
                                    snap.id = storageapiUtil.getStringFromMap(snapMap, "uuid");
                                    snap.name = storageapiUtil.getStringFromMap(snapMap, "name");
                                    snap.creationTime = storageapiUtil.getStringFromMap(snapMap, "create_time");
                                    snap.creationTime = snap.creationTime != null && !snap.creationTime.isEmpty() ? snap.creationTime + "000" : "0";
                                    snap.parentComponentType = 9;
                                    snap.parentId = volumeId;
                                    // The parent name is found by searching volumeNameIdMap for
                                    // this uuid, stopping at the first entry with that value. If
                                    // the uuid is absent, parentName stays unset.
                                    if (volumeNameIdMap.containsValue(volumeId)) {
                                        for (Map.Entry<String, String> entry : volumeNameIdMap.entrySet()) {
                                            if (entry.getValue().equals(volumeId)) {
                                                snap.parentName = entry.getKey();
                                                break;
                                            }
                                        }
                                    }
                                    obj.registerComponent(snap.id, snap);
                                    snap.additionalData = new HashMap<>();
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                out.throwing(e);
                exception.addParserException(12, e.getMessage());
            }
        }
    }

    /**
     * Registers qtrees under a composed id of the raw id followed by the name, parented to their
     * volume by name. qCounter is local to one call and is shared by both branches, so nameless
     * qtrees in one run are numbered QTree_1, QTree_2 and so on in the order they appear.
     */
    public void getQtreeDetails(StorageObject obj) {
        int qCounter = 1;
        if (isRestApi == false) {
            try {
                NaElement qtreeIter = ontap.executeAPICommand("qtree-list-iter", maxRecord);
                out.fine(qtreeIter.toString());
                Document doc = storageapiUtil.parseXMLString(qtreeIter.toString());
                if (doc != null && doc.getElementsByTagName("qtree-info") != null) {
                    List<Map> qtreeInfoList = ontap.parseXMLtoListOfMap(doc.getElementsByTagName("qtree-info"));
                    if (qtreeInfoList != null) {
                        for (Map qtreeMap : qtreeInfoList) {
                            QtreeComponent qtree = new QtreeComponent();
                            qtree.id = storageapiUtil.getStringFromMap(qtreeMap, "id");
                            qtree.name = storageapiUtil.getStringFromMap(qtreeMap, "qtree");
                            qtree.parentName = storageapiUtil.getStringFromMap(qtreeMap, "volume");
                            // Example: a record with id "0" and an empty name becomes QTree_1 with
                            // id "0QTree_1", and the next nameless one becomes QTree_2.
                            if (qtree.name == null || qtree.name.isEmpty()) {
                                qtree.name = "QTree_" + qCounter;
                                qCounter++;
                            }
                            // The name is appended because the raw id alone can repeat across
                            // volumes. Two qtrees with the same raw id and the same name still
                            // share an id.
                            qtree.id = qtree.id + qtree.name;
                            qtree.exportPolicy = storageapiUtil.getStringFromMap(qtreeMap, "export-policy");
                            qtree.status = storageapiUtil.getStringFromMap(qtreeMap, "status");
                            qtree.parentComponentType = 9;
                            if (volumeNameIdMap.containsKey(qtree.parentName)) {
                                qtree.parentId = volumeNameIdMap.get(qtree.parentName);
                            }
                            obj.registerComponent(qtree.id, qtree);
                            qtreeNameIdMap.put(qtree.name, qtree.id);
                        }
                    }
                }
            } catch (Exception e) {
                out.throwing(e);
                exception.addParserException(22, e.getMessage());
            }
        } else {
            try {
                // The REST branch requests volume and export_policy, so status is not set on this
                // path.
                String response = storageapiUtil.sendGET(builder.url + builder.urlPrefix + "/storage/qtrees?fields=volume,export_policy", header, builder.timeout, builder.contextKey, true);
                if (response != null && !response.isEmpty()) {
                    Map responseMap = apiUtil.JSONObjectToMap(new JSONObject(response));
                    List<Map> responseList = storageapiUtil.getListFromMap(responseMap, "records");
                    if (responseList != null) {
                        for (Map qtreeMap : responseList) {
                            QtreeComponent qtree = new QtreeComponent();
                            qtree.id = storageapiUtil.getStringFromMap(qtreeMap, "id");
                            qtree.name = storageapiUtil.getStringFromMap(qtreeMap, "name");
                            qtree.parentName = storageapiUtil.getStringFromMap(storageapiUtil.getMapFromMap(qtreeMap, "volume"), "name");
                            if (qtree.name == null || qtree.name.isEmpty()) {
                                qtree.name = "QTree_" + qCounter;
                                qCounter++;
                            }
                            qtree.id = qtree.id + qtree.name;
                            qtree.exportPolicy = storageapiUtil.getStringFromMap(storageapiUtil.getMapFromMap(qtreeMap, "export_policy"), "name");
                            qtree.parentComponentType = 9;
                            if (volumeNameIdMap.containsKey(qtree.parentName)) {
                                qtree.parentId = volumeNameIdMap.get(qtree.parentName);
                            }
                            obj.registerComponent(qtree.id, qtree);
                            qtreeNameIdMap.put(qtree.name, qtree.id);
                        }
                    }
                }
            } catch (Exception e) {
                out.throwing(e);
                exception.addParserException(22, e.getMessage());
            }
        }
    }

    /**
     * Registers environment sensors of four types (fan, thermal, voltage and current) under their
     * node. Other types are skipped. Each record has its own try block, so a bad sensor is
     * recorded with parser code 5 and the loop continues. The sensor id joins node name and sensor
     * name, and repeats get a numeric suffix.
     */
    public void getSensorDetails(StorageObject obj) {
        List<String> sensorIds = new ArrayList<>();
        int sensorCounter = 1;
        if (isRestApi == false) {
            try {
                NaElement sensorIter = ontap.executeAPICommand("environment-sensors-get-iter", maxRecord);
                out.fine(sensorIter.toString());
                Document doc = storageapiUtil.parseXMLString(sensorIter.toString());
                if (doc != null && doc.getElementsByTagName("environment-sensors-info") != null) {
                    List<Map> sensorInfoList = ontap.parseXMLtoListOfMap(doc.getElementsByTagName("environment-sensors-info"));
                    if (sensorInfoList != null) {
                        for (Map sensorMap : sensorInfoList) {
                            try {
                                HardwareComponent sensor = new HardwareComponent();
                                String sensorType = storageapiUtil.getStringFromMap(sensorMap, "sensor-type");
                                if (sensorType != null) {
                                    // Each accepted type gets its own hardwareType code. A null
                                    // type skips the switch, so that sensor is registered without
                                    // a hardwareType.
                                    switch (sensorType) {
                                        case "fan":
                                            sensor.hardwareType = 2L;
                                            break;
                                        case "thermal":
                                            sensor.hardwareType = 4L;
                                            break;
                                        case "voltage":
                                            sensor.hardwareType = 3L;
                                            break;
                                        case "current":
                                            sensor.hardwareType = 5L;
                                            break;
                                        default:
                                            // continue here jumps to the next sensor record, not
                                            // out of the switch, so unknown types are never
                                            // registered.
                                            continue;
                                    }
                                }
                                sensor.name = storageapiUtil.getStringFromMap(sensorMap, "sensor-name");
                                sensor.parentName = storageapiUtil.getStringFromMap(sensorMap, "node-name");
                                // Example: node "n1" and sensor "PSU1 Fan" give the id "n1PSU1
                                // Fan".
                                sensor.id = sensor.parentName + sensor.name;
                                // Repeats get "_" plus a counter shared by the whole call. With
                                // two repeats of "n1Fan" the ids are "n1Fan", "n1Fan_1",
                                // "n1Fan_2", and a later repeat of a different id would continue
                                // with _3.
                                if (sensorIds.contains(sensor.id)) {
                                    sensor.id = sensor.id + "_" + sensorCounter;
                                    sensorCounter++;
                                    sensorIds.add(sensor.id);
                                } else {
                                    sensorIds.add(sensor.id);
                                }
                                obj.registerComponent(sensor.id, sensor);
                                // A node's id is its name, so the node name can be used directly
                                // as the parent id without a map lookup.
                                sensor.parentId = sensor.parentName;
                                sensor.parentComponentType = 3;
                                sensor.currentValue = storageapiUtil.getStringFromMap(sensorMap, "threshold-sensor-value");
                                sensor.status = storageapiUtil.getStringFromMap(sensorMap, "threshold-sensor-state");
                            } catch (Exception e) {
                                out.throwing(e);
                                exception.addParserException(5, e.getMessage());
                            }
                        }
                    }
                }
            } catch (Exception e) {
                out.throwing(e);
                exception.addParserException(5, e.getMessage());
            }
        } else {
            try {
                String response = storageapiUtil.sendGET(builder.url + builder.urlPrefix + "/cluster/sensors?fields=type,node,threshold_state,value", header, builder.timeout, builder.contextKey, true);
                if (response != null && !response.isEmpty()) {
                    Map responseMap = apiUtil.JSONObjectToMap(new JSONObject(response));
                    List<Map> responseList = storageapiUtil.getListFromMap(responseMap, "records");
                    if (responseList != null) {
                        for (Map sensorMap : responseList) {
                            try {
                                HardwareComponent sensor = new HardwareComponent();
                                String sensorType = storageapiUtil.getStringFromMap(sensorMap, "type");
                                if (sensorType != null) {
                                    switch (sensorType) {
                                        case "fan":
                                            sensor.hardwareType = 2L;
                                            break;
                                        case "thermal":
                                            sensor.hardwareType = 4L;
                                            break;
                                        case "voltage":
                                            sensor.hardwareType = 3L;
                                            break;
                                        case "current":
                                            sensor.hardwareType = 5L;
                                            break;
                                        default:
                                            continue;
                                    }
                                }
                                sensor.name = storageapiUtil.getStringFromMap(sensorMap, "name");
                                sensor.parentName = storageapiUtil.getStringFromMap(storageapiUtil.getMapFromMap(sensorMap, "node"), "name");
                                sensor.id = sensor.parentName + sensor.name;
                                if (sensorIds.contains(sensor.id)) {
                                    sensor.id = sensor.id + "_" + sensorCounter;
                                    sensorCounter++;
                                    sensorIds.add(sensor.id);
                                } else {
                                    sensorIds.add(sensor.id);
                                }
                                obj.registerComponent(sensor.id, sensor);
                                sensor.parentId = sensor.parentName;
                                sensor.parentComponentType = 3;
                                sensor.currentValue = storageapiUtil.getStringFromMap(sensorMap, "value");
                                sensor.status = storageapiUtil.getStringFromMap(sensorMap, "threshold_state");
                            } catch (Exception e) {
                                out.throwing(e);
                                exception.addParserException(5, e.getMessage());
                            }
                        }
                    }

                }
            } catch (Exception e) {
                out.throwing(e);
                exception.addParserException(5, e.getMessage());
            }
        }
    }

    /**
     * Adds a numeric string to one running total in raidCapacityMap, starting the entry if it is
     * absent. Example: an entry of 500 plus "250" gives 750. A null or non-numeric value throws
     * before anything is changed, and the exception goes to the caller.
     */
    public void updateRaidCapacityMapValues(String key, String value) {
        BigInteger bigInt = new BigInteger(value);
        if (raidCapacityMap.containsKey(key)) {
            bigInt = bigInt.add(raidCapacityMap.get(key));
        }
        raidCapacityMap.put(key, bigInt);
    }

    /**
     * Turns one storage-port or net-port record into a registered PortComponent. Each field is
     * read under the storage-port key first and the net-port key second, so one handler serves
     * both record kinds. The port's node, when known, becomes its parent and its port count goes
     * up by one.
     */
    public void processPortInformation(StorageObject obj, Map portMap) {
        PortComponent port = new PortComponent();
        port.name = storageapiUtil.getStringFromMap(portMap, "port");
        port.wwn = storageapiUtil.getStringFromMap(portMap, "wwn");
        // wwpn is tried only when wwn is null; an empty wwn string is kept.
        if (port.wwn == null) {
            port.wwn = storageapiUtil.getStringFromMap(portMap, "wwpn");
        }
        port.speed = storageapiUtil.getStringFromMap(portMap, "port-speed");
        // Speed and status fall back when the first value is null or empty. These pairs let
        // storage-port and net-port records share the handler.
        port.speed = port.speed != null && !port.speed.isEmpty() ? port.speed : storageapiUtil.getStringFromMap(portMap, "operational-speed");
        port.status = storageapiUtil.getStringFromMap(portMap, "status");
        port.status = port.status != null && !port.status.isEmpty() ? port.status : storageapiUtil.getStringFromMap(portMap, "link-status");
        port.mtu = storageapiUtil.getStringFromMap(portMap, "mtu");
        String portType = storageapiUtil.getStringFromMap(portMap, "port-type");
        if (portType != null) {
            // Each listed type name gets its own type code. Any other value, or none, leaves the
            // component's default type.
            switch (portType) {
                case "sas":
                    port.type = 3L;
                    break;
                case "fc":
                    port.type = 4L;
                    break;
                case "if_group":
                    port.type = 14L;
                    break;
                case "vlan":
                    port.type = 12L;
                    break;
                case "physical":
                    port.type = 15L;
                    break;
                case "undef":
                    port.type = 1L;
                    break;
            }
        }
        port.parentName = storageapiUtil.getStringFromMap(portMap, "node");
        port.parentComponentType = 3;
        String serialNumber = storageapiUtil.getStringFromMap(portMap, "serial-number");
        port.macAddress = storageapiUtil.getStringFromMap(portMap, "mac-address");
        // The id is the serial number, else the MAC address, else node name plus port name.
        // Example: no serial and no MAC, node "n1" and port "e0a" give "n1e0a".
        port.id = (serialNumber == null || (serialNumber != null && serialNumber.isEmpty())) ? port.macAddress : serialNumber;
        port.id = (port.id == null || (port.id != null && port.id.isEmpty())) ? (port.parentName + port.name) : port.id;
        // Ports whose names repeat across nodes get a moName built from their id, in the same way
        // as disks.
        if (portNames.contains(port.name)) {
            port.moName = SANUtil.convertToMoName(port.id, builder.ipAddress);
        } else {
            portNames.add(port.name);
        }
        obj.registerComponent(port.id, port);
        // Only ports on a registered node get a parentId and raise that node's noOfPorts.
        if (port.parentName != null && nodeComponentMap.containsKey(port.parentName)) {
            NodeComponent nodeObject = nodeComponentMap.get(port.parentName);
            port.parentId = nodeObject.id;
            nodeObject.noOfPorts++;
        }
    }

    /**
     * REST version of the port handler: same id chain, same duplicate-name rule and same node
     * counting. Keys come from REST field names and the node name is nested under node.name. Each
     * call has its own try block, so one bad record is recorded with parser code 2 and the other
     * records still run.
     */
    public void processRESTAPIPortInformation(StorageObject obj, Map portMap) {
        if (portMap != null) {
            try {
                PortComponent port = new PortComponent();
                port.name = storageapiUtil.getStringFromMap(portMap, "name");
                port.wwn = storageapiUtil.getStringFromMap(portMap, "wwn");
                if (port.wwn == null) {
                    port.wwn = storageapiUtil.getStringFromMap(portMap, "wwpn");
                }
                // Unlike the XML API handler, there is no fallback for speed or status, and no MTU
                // is read.
                port.speed = storageapiUtil.getStringFromMap(portMap, "speed");
                port.status = storageapiUtil.getStringFromMap(portMap, "state");
                String portType = storageapiUtil.getStringFromMap(portMap, "type");
                if (portType != null) {
                    switch (portType) {
                        case "sas":
                            port.type = 3L;
                            break;
                        case "fc":
                            port.type = 4L;
                            break;
                        case "if_group":
                            port.type = 14L;
                            break;
                        case "vlan":
                            port.type = 12L;
                            break;
                        case "physical":
                            port.type = 15L;
                            break;
                        case "undef":
                            port.type = 1L;
                            break;
                    }
                }
                port.parentName = storageapiUtil.getStringFromMap(storageapiUtil.getMapFromMap(portMap, "node"), "name");
                port.parentComponentType = 3;
                String serialNumber = storageapiUtil.getStringFromMap(portMap, "serial_number");
                port.macAddress = storageapiUtil.getStringFromMap(portMap, "mac_address");
                port.id = (serialNumber == null || (serialNumber != null && serialNumber.isEmpty())) ? port.macAddress : serialNumber;
                port.id = (port.id == null || (port.id != null && port.id.isEmpty())) ? (port.parentName + port.name) : port.id;
                if (portNames.contains(port.name)) {
                    port.moName = SANUtil.convertToMoName(port.id, builder.ipAddress);
                } else {
                    portNames.add(port.name);
                }
                obj.registerComponent(port.id, port);
                if (port.parentName != null && nodeComponentMap.containsKey(port.parentName)) {
                    NodeComponent nodeObject = nodeComponentMap.get(port.parentName);
                    port.parentId = nodeObject.id;
                    nodeObject.noOfPorts++;
                }
            } catch (Exception e) {
                out.throwing(e);
                exception.addParserException(2, e.getMessage());
            }
        }
    }

    /**
     * Registers disk shelves under their uid. The XML API branch also fills online state and
     * vendor; the REST branch stores state as health state. Disk counts default to 0 when missing,
     * and errors are recorded with parser code 25.
     */
    public void getShelfDetails(StorageObject obj) {
        if (isRestApi == false) {
            try {
                NaElement shelfIter = ontap.executeAPICommand("storage-shelf-info-get-iter", maxRecord);
                out.fine(shelfIter.toString());
                Document doc = storageapiUtil.parseXMLString(shelfIter.toString());
                if (doc != null && doc.getElementsByTagName("storage-shelf-info") != null) {
                    List<Map> shelfInfoList = ontap.parseXMLtoListOfMap(doc.getElementsByTagName("storage-shelf-info"));
                    if (shelfInfoList != null) {
                        for (Map shelfMap : shelfInfoList) {
                            ShelfComponent shelf = new ShelfComponent();
                            shelf.id = storageapiUtil.getStringFromMap(shelfMap, "shelf-uid");
                            obj.registerComponent(shelf.id, shelf);
                            shelf.healthstate = storageapiUtil.getStringFromMap(shelfMap, "op-status");
                            shelf.serialNumber = storageapiUtil.getStringFromMap(shelfMap, "serial-number");
                            shelf.name = storageapiUtil.getStringFromMap(shelfMap, "shelf");
                            shelf.model = storageapiUtil.getStringFromMap(shelfMap, "shelf-model");
                            shelf.onlineState = storageapiUtil.getStringFromMap(shelfMap, "state");
                            shelf.vendor = storageapiUtil.getStringFromMap(shelfMap, "vendor-name");
                            String diskCount = storageapiUtil.getStringFromMap(shelfMap, "disk-count");
                            shelf.diskCount = diskCount != null && !diskCount.isEmpty() ? Integer.parseInt(diskCount) : 0;
                        }
                    }
                }
            } catch (Exception e) {
                out.throwing(e);
                exception.addParserException(25, e.getMessage());
            }
        } else {

            try {
                String response = storageapiUtil.sendGET(builder.url + builder.urlPrefix + "/storage/shelves?fields=state,serial_number,model,disk_count", header, builder.timeout, builder.contextKey, true);
                if (response != null && !response.isEmpty()) {
                    Map responseMap = apiUtil.JSONObjectToMap(new JSONObject(response));
                    List<Map> responseList = storageapiUtil.getListFromMap(responseMap, "records");
                    if (responseList != null) {
                        for (Map shelfMap : responseList) {
                            ShelfComponent shelf = new ShelfComponent();
                            shelf.id = storageapiUtil.getStringFromMap(shelfMap, "id");
                            obj.registerComponent(shelf.id, shelf);
                            shelf.healthstate = storageapiUtil.getStringFromMap(shelfMap, "state");
                            shelf.serialNumber = storageapiUtil.getStringFromMap(shelfMap, "serial_number");
                            shelf.name = storageapiUtil.getStringFromMap(shelfMap, "name");
                            shelf.model = storageapiUtil.getStringFromMap(shelfMap, "model");
                            String diskCount = storageapiUtil.getStringFromMap(shelfMap, "disk_count");
                            shelf.diskCount = diskCount != null && !diskCount.isEmpty() ? Integer.parseInt(diskCount) : 0;

                        }
                    }
                }
            } catch (Exception e) {
                out.throwing(e);
                exception.addParserException(25, e.getMessage());
            }
        }
    }

    /**
     * Registers vservers under their uuid. The XML API branch also records type and a parent: the
     * root volume when its name is known, otherwise the root volume's aggregate. The REST branch
     * sets no type and no parent. Errors are recorded with parser code 26.
     */
    public void getVServerDetails(StorageObject obj) {
        if (isRestApi == false) {
            try {
                NaElement vserverIter = ontap.executeAPICommand("vserver-get-iter", maxRecord);
                out.fine(vserverIter.toString());
                Document doc = storageapiUtil.parseXMLString(vserverIter.toString());
                if (doc != null && doc.getElementsByTagName("vserver-info") != null) {
                    List<Map> vserverInfoList = ontap.parseXMLtoListOfMap(doc.getElementsByTagName("vserver-info"));
                    if (vserverInfoList != null) {
                        for (Map vserverMap : vserverInfoList) {
                            VserverComponent vServer = new VserverComponent();
                            vServer.id =  storageapiUtil.getStringFromMap(vserverMap, "uuid");
                            obj.registerComponent(vServer.id, vServer);
                            vServer.name = storageapiUtil.getStringFromMap(vserverMap, "vserver-name");
                            vServer.type = storageapiUtil.getStringFromMap(vserverMap, "vserver-type");
                            vServer.status = storageapiUtil.getStringFromMap(vserverMap, "operational-state");
                            String volume = storageapiUtil.getStringFromMap(vserverMap, "root-volume");
                            String aggregate = storageapiUtil.getStringFromMap(vserverMap, "root-volume-aggregate");
                            // The volume parent takes precedence and uses volume type code 9. The
                            // aggregate parent, type code 20, is used only when the root volume
                            // was not found by name.
                            if (volume != null && volumeNameIdMap.containsKey(volume)) {
                                vServer.parentName = volume;
                                vServer.parentComponentType = 9;
                                vServer.parentId = volumeNameIdMap.get(volume);
                            } else if (aggregate != null && aggrNameIdMap.containsKey(aggregate)) {
                                vServer.parentName = aggregate;
                                vServer.parentComponentType = 20;
                                vServer.parentId = aggrNameIdMap.get(aggregate);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                out.throwing(e);
                exception.addParserException(26, e.getMessage());
            }
        } else {

            try {
                String response = storageapiUtil.sendGET(builder.url + builder.urlPrefix + "/svm/svms/?", header, builder.timeout, builder.contextKey, true);
                if (response != null && !response.isEmpty()) {
                    Map responseMap = apiUtil.JSONObjectToMap(new JSONObject(response));
                    List<Map> responseList = storageapiUtil.getListFromMap(responseMap, "records");
                    if (responseList != null) {
                        for (Map vserverMap : responseList) {
                            VserverComponent vServer = new VserverComponent();
                            vServer.id = storageapiUtil.getStringFromMap(vserverMap, "uuid");
                            obj.registerComponent(vServer.id, vServer);
                            vServer.name = storageapiUtil.getStringFromMap(vserverMap, "name");
                            vServer.status = storageapiUtil.getStringFromMap(vserverMap, "state");
                        }
                    }
                }
            } catch (Exception e) {
                out.throwing(e);
                exception.addParserException(26, e.getMessage());
            }
        }
    }

    /**
     * Runs each polled monitor in order and returns every collection object they produced. Each
     * monitor has its own try block, so a failure is recorded as a monitor exception and the next
     * monitor still runs. Because the caches are fields, monitors later in the same call reuse
     * data fetched by earlier ones.
     */
    public List<StorageDataCollectionObject> getPerformanceMonitors(Vector pd) {
        List<StorageDataCollectionObject> storageDataCollectionObject = new ArrayList<>();
        Iterator iter = pd.iterator();
        while (iter.hasNext()) {
            try {
                PolledData key = (PolledData) iter.next();
                // The monitor name from PolledData picks the branch in monitorDetails; names not
                // listed there add nothing.
                String monitor = key.getName();
                monitorDetails(monitor, storageDataCollectionObject);
            } catch (Exception e) {
                out.throwing(e);
                exception.addMonitorException(e.getMessage());
            }

        }
        return storageDataCollectionObject;
    }

    /**
     * Reports one cluster-wide value, under the array's display name, when totalStatsMap has an
     * entry for the monitor. With no entry, nothing is added to the list.
     */
    private void processTotalStatsMap(String monitor, List<StorageDataCollectionObject> scoList) {
        if (totalStatsMap.containsKey(monitor)) {
            StorageDataCollectionObject sdco = new StorageDataCollectionObject(monitor);
            sdco.addMapToList(builder.moDisplayName, totalStatsMap.get(monitor));
            scoList.add(sdco);
        }
    }

    /**
     * Builds one collection object for the monitor with a row for each node in nodeStatsMap, and
     * always adds it to the list, even with no rows. Nodes lacking the monitor's key are left out,
     * except for Node_Utilization, which is worked out from each node's summed usedCapacity and
     * totalCapacity.
     */
    private void processNodeStatsMap(String monitor, List<StorageDataCollectionObject> scoList) {
        StorageDataCollectionObject sdco = new StorageDataCollectionObject(monitor);
        nodeStatsMap.keySet().stream().forEach((nodeName) -> {
            Map<String, Double> map = nodeStatsMap.get(nodeName);
            if (monitor.equals("Node_Utilization")) {
                sdco.addMapToList(nodeName, new PerformanceFormulaHelper().calculateUtilization(map.get("usedCapacity"), map.get("totalCapacity")));
            } else if (map.containsKey(monitor)) {
                sdco.addMapToList(nodeName, map.get(monitor));
            }
        });
        scoList.add(sdco);
    }

    /**
     * Maps a monitor name to the fetcher that feeds it. Some monitors read from field caches
     * filled on first use. The four hardware monitor pairs choose a sensor type from the status or
     * value map: fan, voltage for power supply, current for battery, and thermal for temperature.
     * Status monitors are sent as non-numeric and value monitors as numeric.
     */
    public void monitorDetails(String monitor, List<StorageDataCollectionObject> scoList) {
        // Every monitor query through the XML API may return up to 80000 records, whatever the
        // last discovery step set.
        maxRecord.put("max-records", "80000");
        switch (monitor) {
            case "Storage Throughput":
                // Cluster and node disk monitors only need the call's side effect of filling
                // totalStatsMap and nodeStatsMap. After the first disk monitor, later ones reuse
                // the cached list and the sums without adding to them again.
                processDiskStatsData();
                processTotalStatsMap(monitor, scoList);
                break;
            case "Total_Raid_Throughput":
                processDiskStatsData();
                processTotalStatsMap(monitor, scoList);
                break;
            case "Node_IOPS":
                processDiskStatsData();
                processNodeStatsMap(monitor, scoList);
                break;
            case "Node_Throughput":
                processDiskStatsData();
                processNodeStatsMap(monitor, scoList);
                break;
            case "Node_Utilization":
                processDiskStatsData();
                processNodeStatsMap(monitor, scoList);
                break;
            case "Volume_Utilization":
                getVolumeUtilizationStats(monitor, scoList);
                break;
            case "Aggregate_Utilization":
                getAggregateUtilizationStats(monitor, scoList);
                break;
            case "Total_iSCSI_Received":
                // One iter command fills all three iSCSI totals at once, so whichever iSCSI
                // monitor runs first also prepares the other two.
                getIscsiStatsData(monitor);
                processTotalStatsMap(monitor, scoList);
                break;
            case "Total_iSCSI_Errors":
                getIscsiStatsData(monitor);
                processTotalStatsMap(monitor, scoList);
                break;
            case "Total_iSCSI_Transmitted":
                getIscsiStatsData(monitor);
                processTotalStatsMap(monitor, scoList);
                break;
            case "Lun_IOPS":
                // The per-LUN rows carry Lun_IOPS and Lun_Throughput keys, which parseRequest
                // selects by monitor name.
                List<Map> map = processLunStatsData();
                parseRequest(map, monitor, scoList);
                break;
            case "Lun_Throughput":
                map = processLunStatsData();
                parseRequest(map, monitor, scoList);
                break;
            case "Lun_Utilization":
                getLunUtilizationStats(monitor, scoList);
                break;
            case "Average_Lun_IOPS":
                // Filling the LUN cache for the first time also adds the average LUN totals. On a
                // later call the cache is returned without adding again.
                processLunStatsData();
                processTotalStatsMap(monitor, scoList);
                break;
            case "Average_Lun_Throughput":
                processLunStatsData();
                processTotalStatsMap(monitor, scoList);
                break;
            case "Storage_Disk Throughput":
                map = processDiskStatsData();
                parseRequest(map, monitor, scoList);
                break;
            case "Disk_Throughput":
                map = processDiskStatsData();
                parseRequest(map, monitor, scoList);
                break;
            case "Disk_Latency":
                map = processDiskStatsData();
                parseRequest(map, monitor, scoList);
                break;
            case "Disk_Utilization":
                map = processDiskStatsData();
                parseRequest(map, monitor, scoList);
                break;
            case "Storage_DISK_Status":
                // Disk rows keep their status under the key "status", which suits
                // parseRequestForStatusMonitors rather than parseRequest.
                List<Map<String, Object>> diskStatusList = getDiskStatusMap();
                parseRequestForStatusMonitors(diskStatusList, monitor, scoList, false, true);
                break;
            case "Storage_Port_Status":
                List<Map<String, Object>> portStatusMap = getPortStatusList();
                parseRequestForStatusMonitors(portStatusMap, monitor, scoList, false, true);
                break;
            case "Storage_Fan_Status":
                // A type that no sensor reported gives no collection object at all for that
                // monitor.
                getHardWareStatusDetails();
                if (hardwareStatusMap.containsKey("fan")) {
                    List<Map<String, Object>> fanDetailsList = hardwareStatusMap.get("fan");
                    parseRequestForStatusMonitors(fanDetailsList, monitor, scoList, false, true);
                }
                break;
            case "Storage_Powersupply_Status":
                getHardWareStatusDetails();
                if (hardwareStatusMap.containsKey("voltage")) {
                    List<Map<String, Object>> psDetailsList = hardwareStatusMap.get("voltage");
                    parseRequestForStatusMonitors(psDetailsList, monitor, scoList, false, true);
                }
                break;
            case "Storage_Battery_Status":
                getHardWareStatusDetails();
                if (hardwareStatusMap.containsKey("current")) {
                    List<Map<String, Object>> batteryDetailsList = hardwareStatusMap.get("current");
                    parseRequestForStatusMonitors(batteryDetailsList, monitor, scoList, false, true);
                }
                break;
            case "Storage_Temperature_Sensor_Status":
                getHardWareStatusDetails();
                if (hardwareStatusMap.containsKey("thermal")) {
                    List<Map<String, Object>> tempSensorValuesList = hardwareStatusMap.get("thermal");
                    parseRequestForStatusMonitors(tempSensorValuesList, monitor, scoList, false, true);
                }
                break;
            case "Storage_Fan_Speed":
                getHardWareValueDetails();
                if (hardwareValueMap.containsKey("fan")) {
                    List<Map<String, Object>> fanDetailsList = hardwareValueMap.get("fan");
                    parseRequestForStatusMonitors(fanDetailsList, monitor, scoList, true, true);
                }
                break;
            case "Storage_Powersupply_Value":
                getHardWareValueDetails();
                if (hardwareValueMap.containsKey("voltage")) {
                    List<Map<String, Object>> psDetailsList = hardwareValueMap.get("voltage");
                    parseRequestForStatusMonitors(psDetailsList, monitor, scoList, true, true);
                }
                break;
            case "Storage_Battery_Value":
                getHardWareValueDetails();
                if (hardwareValueMap.containsKey("current")) {
                    List<Map<String, Object>> batteryDetailsList = hardwareValueMap.get("current");
                    parseRequestForStatusMonitors(batteryDetailsList, monitor, scoList, true, true);
                }
                break;
            case "Storage_Temperature_Sensor_Value":
                getHardWareValueDetails();
                if (hardwareValueMap.containsKey("thermal")) {
                    List<Map<String, Object>> tempSensorValuesList = hardwareValueMap.get("thermal");
                    parseRequestForStatusMonitors(tempSensorValuesList, monitor, scoList, true, true);
                }
                break;
            case "Storage_Aggregate_Status":
                List<Map<String, Object>> aggrStatusList = getAggrStatusMap();
                parseRequestForStatusMonitors(aggrStatusList, monitor, scoList, false, true);
                break;
            case "Storage_Volume_Status":
                List<Map<String, Object>> volStatusList = getVolStatusMap();
                parseRequestForStatusMonitors(volStatusList, monitor, scoList, false, true);
                break;
            case "Storage_QTree_Status":
                List<Map<String, Object>> qtreeStatusList = getQtreeStatusMap();
                parseRequestForStatusMonitors(qtreeStatusList, monitor, scoList, false, true);
                break;
            case "Storage_VServer_Status":
                List<Map<String, Object>> vsStatusList = getVserverStatusMap();
                parseRequestForStatusMonitors(vsStatusList, monitor, scoList, false, true);
                break;
            // Both LUN status monitors share one cached list. Each row carries both keys, and
            // parseRequest picks the one matching the monitor.
            case "Storage_LUN_Status":
            case "Storage_LUN_Health_Status":
                List<Map> lunMap = getLUNStatusMap();
                parseRequest(lunMap, monitor, scoList);
                break;
            case "Storage_Shelf_Status":
            case "Storage_Shelf_State":
                // Each shelf row carries both the Storage_Shelf_State and the Storage_Shelf_Status
                // key, so one fetch serves either monitor.
                List<Map> shelfMap = getShelfStatusMap();
                parseRequest(shelfMap, monitor, scoList);
                break;
            case "Storage_Node_Health_Status":
                List<Map> nodeMap = getNodeStatusMap();
                parseRequest(nodeMap, monitor, scoList);
                break;
            case "Storage_Quota_Utilization":
                List<Map> quotaUtilList = getQuotaUtil();
                parseRequest(quotaUtilList, monitor, scoList);
                break;
        }
    }

    /**
     * Builds quota rows named svm:volume:user, each holding the record's used hard-limit
     * percentage. It always uses the REST quota reports endpoint, with no branch on isRestApi.
     * Records whose users list is empty, or with no used.hard_limit_percent, give no rows.
     * Failures are logged and recorded as monitor exceptions, and the rows built so far are
     * returned.
     */
    private List<Map> getQuotaUtil() {
        List<Map> quotaUtil = new ArrayList<>();
        try {
            String response = storageapiUtil.sendGET(builder.url + builder.urlPrefix + "/storage/quota/reports?type=user&fields=space,users,svm,volume", header, builder.timeout, builder.contextKey, true);
            out.fine("Quota Response : " + response);
            if (response != null && !response.isEmpty()) {
                Map responseMap = apiUtil.JSONObjectToMap(new JSONObject(response));
                List<Map> responseList = storageapiUtil.getListFromMap(responseMap, "records");
                if (responseList != null) {
                    for (Map quotaMap : responseList) {
                        String svm = storageapiUtil.getStringFromMap(storageapiUtil.getMapFromMap(quotaMap, "svm"), "name");
                        String volume = storageapiUtil.getStringFromMap(storageapiUtil.getMapFromMap(quotaMap, "volume"), "name");
                        List<Map> usersList = storageapiUtil.getListFromMap(quotaMap, "users");
                        if (usersList != null && !usersList.isEmpty()) {
                            for (Map userMap : usersList) {
                                String userName = storageapiUtil.getStringFromMap(userMap, "name");
                                if (userName != null && !userName.isEmpty()) {
                                    // The percentage is read from the record's space map, not from
                                    // the user entry, so every user in one record gets the same
                                    // value.
                                    Map spaceMap = storageapiUtil.getMapFromMap(quotaMap, "space");
                                    Map usedMap = storageapiUtil.getMapFromMap(spaceMap, "used");
                                    if (usedMap != null && usedMap.containsKey("hard_limit_percent")) {
                                        Double hard_used = Double.parseDouble(storageapiUtil.getStringFromMap(usedMap, "hard_limit_percent"));
                                        Map quotaDataMap = new HashMap();
                                        // Example: svm "svm1", volume "vol1" and user "user1" give
                                        // the instance name "svm1:vol1:user1".
                                        quotaDataMap.put("instanceName", svm + ":" + volume + ":" + userName);
                                        quotaDataMap.put("Storage_Quota_Utilization", hard_used);
                                        quotaUtil.add(quotaDataMap);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            out.warning("Exception occurred in getQuotaUtil :: Message :: " + e.getMessage());
            out.throwing(e);
            exception.addMonitorException(e.getMessage());
        }
        return quotaUtil;
    }

    /**
     * Builds node health rows under the key Storage_Node_Health_Status. The XML API branch turns a
     * boolean health flag into Healthy or Unhealthy, while the REST branch passes the node's state
     * value through unchanged.
     */
    private List<Map> getNodeStatusMap() {
        List<Map> nodeStatusList = new ArrayList<>();
        if (isRestApi == false) {
            try {
                NaElement nodeIter = ontap.executeAPICommand("system-node-get-iter", maxRecord);
                Document doc = storageapiUtil.parseXMLString(nodeIter.toString());
                if (doc != null && doc.getElementsByTagName("node-details-info") != null) {
                    List<Map> nodeInfoList = ontap.parseXMLtoListOfMap(doc.getElementsByTagName("node-details-info"));
                    if (nodeInfoList != null) {
                        for (Map nodeMap : nodeInfoList) {
                            Map<String, String> nodeStatusMap = new HashMap<>();
                            String name = storageapiUtil.getStringFromMap(nodeMap, "node");
                            String status = storageapiUtil.getStringFromMap(nodeMap, "is-node-healthy");
                            nodeStatusMap.put("instanceName", name);
                            // parseBoolean is false for null or for any text other than "true" in
                            // some case, so a missing flag reads as Unhealthy.
                            nodeStatusMap.put("Storage_Node_Health_Status", Boolean.parseBoolean(status) ? "Healthy" : "Unhealthy");
                            nodeStatusList.add(nodeStatusMap);
                        }
                    }
                }
            } catch (Exception e) {
                out.warning("Exception occurred in getNodeStatusMap :: Message :: " + e.getMessage());
                out.throwing(e);
                exception.addMonitorException(e.getMessage());
            }
        } else {

            try {
                String response = storageapiUtil.sendGET(builder.url + builder.urlPrefix + "/cluster/nodes?fields=state",
                        header, builder.timeout, builder.contextKey, true);
                if (response != null && !response.isEmpty()) {
                    Map responseMap = apiUtil.JSONObjectToMap(new JSONObject(response));
                    List<Map> responseList = storageapiUtil.getListFromMap(responseMap, "records");
                    if (responseList != null) {
                        for (Map nodeMap : responseList) {
                            Map nodeStatusMap = new HashMap();
                            nodeStatusMap.put("instanceName", nodeMap.get("name"));
                            nodeStatusMap.put("Storage_Node_Health_Status", nodeMap.get("state"));
                            nodeStatusList.add(nodeStatusMap);
                        }
                    }
                }
            } catch (Exception e) {
                out.warning("Exception occurred in getNodeStatusMap :: Message :: " + e.getMessage());
                out.throwing(e);
                exception.addMonitorException(e.getMessage());
            }
        }
        return nodeStatusList;
    }

    /**
     * Builds one row per aggregate with the aggregate name and its state under "status", fetched
     * fresh on every call. The XML API state sits in aggr-raid-attributes, and the REST state is a
     * top-level field.
     */
    private List<Map<String, Object>> getAggrStatusMap() {
        List<Map<String, Object>> aggrStatusList = new ArrayList<>();
        if (isRestApi == false) {
            try {
                NaElement aggregateIter = ontap.executeAPICommand("aggr-get-iter", maxRecord);
                Document doc = storageapiUtil.parseXMLString(aggregateIter.toString());
                if (doc != null && doc.getElementsByTagName("aggr-attributes") != null) {
                    List<Map> aggrInfoList = ontap.parseXMLtoListOfMap(doc.getElementsByTagName("aggr-attributes"));
                    if (aggrInfoList != null) {
                        for (Map aggrMap : aggrInfoList) {
                            Map aggrStatusMap = new HashMap<>();
                            String name = storageapiUtil.getStringFromMap(aggrMap, "aggregate-name");
                            Map aggrRaidInfoMap = storageapiUtil.getMapFromMap(aggrMap, "aggr-raid-attributes");
                            String status = storageapiUtil.getStringFromMap(aggrRaidInfoMap, "state");
                            aggrStatusMap.put("instanceName", name);
                            aggrStatusMap.put("status", status);
                            aggrStatusList.add(aggrStatusMap);
                        }
                    }
                }
            } catch (Exception e) {
                out.warning("Exception occurred in getAggrStatusMap :: Message :: " + e.getMessage());
                out.throwing(e);
                exception.addMonitorException(e.getMessage());
            }
        } else {

            try {
                String response = storageapiUtil.sendGET(builder.url + builder.urlPrefix + "/storage/aggregates?fields=state", header, builder.timeout, builder.contextKey, true);
                if (response != null && !response.isEmpty()) {
                    Map responseMap = apiUtil.JSONObjectToMap(new JSONObject(response));
                    List<Map> responseList = storageapiUtil.getListFromMap(responseMap, "records");
                    if (responseList != null) {
                        for (Map aggrMap : responseList) {
                            Map aggrStatusMap = new HashMap();
                            aggrStatusMap.put("instanceName", aggrMap.get("name"));
                            aggrStatusMap.put("status", aggrMap.get("state"));
                            aggrStatusList.add(aggrStatusMap);
                        }
                    }
                }
            } catch (Exception e) {
                out.warning("Exception occurred in getAggrStatusMap :: Message :: " + e.getMessage());
                out.throwing(e);
                exception.addMonitorException(e.getMessage());
            }
        }
        return aggrStatusList;
    }

    /**
     * Builds one row per volume with its name and its state under "status", fetched fresh on every
     * call.
     */
    private List<Map<String, Object>> getVolStatusMap() {
        List<Map<String, Object>> volStatusList = new ArrayList<>();
        if (isRestApi == false) {
            try {
                NaElement volumeIter = ontap.executeAPICommand("volume-get-iter", maxRecord);
                Document doc = storageapiUtil.parseXMLString(volumeIter.toString());
                if (doc != null && doc.getElementsByTagName("volume-attributes") != null) {
                    List<Map> volumeInfoList = ontap.parseXMLtoListOfMap(doc.getElementsByTagName("volume-attributes"));
                    if (volumeInfoList != null) {
                        for (Map volumeMap : volumeInfoList) {
                            Map volStatusMap = new HashMap<>();
                            Map volumeInfoMap = storageapiUtil.getMapFromMap(volumeMap, "volume-id-attributes");
                            String name = storageapiUtil.getStringFromMap(volumeInfoMap, "name");
                            Map volumeStateMap = storageapiUtil.getMapFromMap(volumeMap, "volume-state-attributes");
                            String state = storageapiUtil.getStringFromMap(volumeStateMap, "state");
                            volStatusMap.put("instanceName", name);
                            volStatusMap.put("status", state);
                            volStatusList.add(volStatusMap);
                        }
                    }
                }
            } catch (Exception e) {
                out.warning("Exception occurred in getVolStatusMap :: Message :: " + e.getMessage());
                out.throwing(e);
                exception.addMonitorException(e.getMessage());
            }
        } else {

            try {
                String response = storageapiUtil.sendGET(builder.url + builder.urlPrefix + "/storage/volumes?fields=state", header, builder.timeout, builder.contextKey, true);
                if (response != null && !response.isEmpty()) {
                    Map responseMap = apiUtil.JSONObjectToMap(new JSONObject(response));
                    List<Map> responseList = storageapiUtil.getListFromMap(responseMap, "records");
                    if (responseList != null) {
                        for (Map volumeMap : responseList) {
                            Map volStatusMap = new HashMap();
                            volStatusMap.put("instanceName", volumeMap.get("name"));
                            volStatusMap.put("status", volumeMap.get("state"));
                            volStatusList.add(volStatusMap);
                        }
                    }
                }
            } catch (Exception e) {
                out.warning("[NetappOntapUtil] Exception occurred in getVolStatusMap :: Message :: " + e.getMessage());
                out.throwing(e);
                exception.addMonitorException(e.getMessage());
            }

        }
        return volStatusList;
    }

    /**
     * Builds LUN rows once per instance and returns the cached list afterwards. Each row carries
     * both LUN status keys: Storage_LUN_Status holds the state, while Storage_LUN_Health_Status
     * holds the online flag on the XML API path and the enabled flag on REST.
     */
    private List<Map> getLUNStatusMap() {
        if (lunStatusList == null) {
            if (isRestApi == false) {
                // The list is created before the request, so a failed first fetch caches an empty
                // list and later calls return it without asking again.
                lunStatusList = new ArrayList<>();
                try {
                    NaElement lunIter = ontap.executeAPICommand("lun-get-iter", maxRecord);
                    Document doc = storageapiUtil.parseXMLString(lunIter.toString());
                    if (doc != null && doc.getElementsByTagName("lun-info") != null) {
                        List<Map> lunInfoList = ontap.parseXMLtoListOfMap(doc.getElementsByTagName("lun-info"));
                        if (lunInfoList != null) {
                            for (Map lunMap : lunInfoList) {
                                Map lunStatusMap = new HashMap<>();
                                String name = storageapiUtil.getStringFromMap(lunMap, "path");
                                String state = storageapiUtil.getStringFromMap(lunMap, "state");
                                String onlinestatus = storageapiUtil.getStringFromMap(lunMap, "online");
                                lunStatusMap.put("instanceName", name);
                                lunStatusMap.put("Storage_LUN_Status", state);
                                lunStatusMap.put("Storage_LUN_Health_Status", onlinestatus);
                                lunStatusList.add(lunStatusMap);
                            }
                        }
                    }
                } catch (Exception e) {
                    out.warning("Exception occurred in getLUNStatusMap :: Message :: " + e.getMessage());
                    out.throwing(e);
                    exception.addMonitorException(e.getMessage());
                }
            } else {
                lunStatusList = new ArrayList<>();
                try {
                    String response = storageapiUtil.sendGET(builder.url + builder.urlPrefix + "/storage/luns?fields=state,enabled", header, builder.timeout, builder.contextKey, true);
                    if (response != null && !response.isEmpty()) {
                        Map responseMap = apiUtil.JSONObjectToMap(new JSONObject(response));
                        List<Map> responseList = storageapiUtil.getListFromMap(responseMap, "records");
                        if (responseList != null) {
                            for (Map lunMap : responseList) {
                                Map lunStatusMap = new HashMap();
                                lunStatusMap.put("instanceName", lunMap.get("name"));
                                lunStatusMap.put("Storage_LUN_Status", lunMap.get("state"));
                                lunStatusMap.put("Storage_LUN_Health_Status", lunMap.get("enabled"));
                                lunStatusList.add(lunStatusMap);
                            }
                        }
                    }
                } catch (Exception e) {
                    out.warning("[NetappOntapUtil] Exception occurred in getLUNStatusMap :: Message :: " + e.getMessage());
                    out.throwing(e);
                    exception.addMonitorException(e.getMessage());
                }
            }
        }
        return lunStatusList;
    }

    /**
     * Builds one row per qtree with its status. A qtree with no name is reported under its volume
     * name. On REST the method logs and returns null; parseRequestForStatusMonitors then adds an
     * empty collection object for the monitor.
     */
    private List<Map<String, Object>> getQtreeStatusMap() {
        if (isRestApi == false) {
            List<Map<String, Object>> qtreeStatusList = new ArrayList<>();
            try {
                NaElement qtreeIter = ontap.executeAPICommand("qtree-list-iter", maxRecord);
                Document doc = storageapiUtil.parseXMLString(qtreeIter.toString());
                if (doc != null && doc.getElementsByTagName("qtree-info") != null) {
                    List<Map> qtreeInfoList = ontap.parseXMLtoListOfMap(doc.getElementsByTagName("qtree-info"));
                    if (qtreeInfoList != null) {
                        for (Map qtreeMap : qtreeInfoList) {
                            Map qtreeStatusMap = new HashMap<>();
                            String name = storageapiUtil.getStringFromMap(qtreeMap, "qtree");
                            String parentName = storageapiUtil.getStringFromMap(qtreeMap, "volume");
                            name = name != null && !name.isEmpty() ? name : parentName;
                            String status = storageapiUtil.getStringFromMap(qtreeMap, "status");
                            qtreeStatusMap.put("instanceName", name);
                            qtreeStatusMap.put("status", status);
                            qtreeStatusList.add(qtreeStatusMap);
                        }
                    }
                }
            } catch (Exception e) {
                out.warning("Exception occurred in getQtreeStatusMap :: Message :: " + e.getMessage());
                out.throwing(e);
                exception.addMonitorException(e.getMessage());
            }
            return qtreeStatusList;
        } else {
            out.info("[NetappOntapUtil] QTree Status Monitor is not supported for REST API");
            return null;
        }
    }

    /**
     * Rebuilds the shelf rows on every call. Each row carries Storage_Shelf_State and
     * Storage_Shelf_Status. The XML API branch takes them from state and op-status; the REST
     * branch puts the same state value under both keys.
     */
    private List<Map> getShelfStatusMap() {
        if (isRestApi == false) {
            shelfStatusList = new ArrayList<>();
            try {
                NaElement shelfIter = ontap.executeAPICommand("storage-shelf-info-get-iter", maxRecord);
                Document doc = storageapiUtil.parseXMLString(shelfIter.toString());
                if (doc != null && doc.getElementsByTagName("storage-shelf-info") != null) {
                    List<Map> shelfInfoList = ontap.parseXMLtoListOfMap(doc.getElementsByTagName("storage-shelf-info"));
                    if (shelfInfoList != null) {
                        for (Map shelfMap : shelfInfoList) {
                            Map shelfStatusMap = new HashMap<>();
                            String status = storageapiUtil.getStringFromMap(shelfMap, "op-status");
                            String name = storageapiUtil.getStringFromMap(shelfMap, "shelf");
                            String state = storageapiUtil.getStringFromMap(shelfMap, "state");
                            shelfStatusMap.put("instanceName", name);
                            shelfStatusMap.put("Storage_Shelf_State", state);
                            shelfStatusMap.put("Storage_Shelf_Status", status);
                            shelfStatusList.add(shelfStatusMap);
                        }
                    }
                }
            } catch (Exception e) {
                out.warning("Exception occurred in getShelfStatusMap :: Message :: " + e.getMessage());
                out.throwing(e);
                exception.addMonitorException(e.getMessage());
            }
        } else {
            shelfStatusList = new ArrayList<>();
            try {
                String response = storageapiUtil.sendGET(builder.url + builder.urlPrefix + "/storage/shelves?fields=state", header, builder.timeout, builder.contextKey, true);
                if (response != null && !response.isEmpty()) {
                    Map responseMap = apiUtil.JSONObjectToMap(new JSONObject(response));
                    List<Map> responseList = storageapiUtil.getListFromMap(responseMap, "records");
                    if (responseList != null) {
                        for (Map shelfMap : responseList) {
                            Map shelfStatusMap = new HashMap();
                            shelfStatusMap.put("instanceName", shelfMap.get("name"));
                            shelfStatusMap.put("Storage_Shelf_State", shelfMap.get("state"));
                            shelfStatusMap.put("Storage_Shelf_Status", shelfMap.get("state"));
                            // This line logs once for every shelf record, not once per call.
                            out.info("[NetappOntapUtil] Shelf Status is not supported for REST API");
                            shelfStatusList.add(shelfStatusMap);
                        }
                    }
                }
            } catch (Exception e) {
                out.warning("[NetappOntapUtil] Exception occurred in getShelfStatusMap :: Message :: " + e.getMessage());
                out.throwing(e);
                exception.addMonitorException(e.getMessage());
            }
        }
        return shelfStatusList;
    }

    /**
     * Builds one row per vserver with its name and its state under "status", fetched fresh on
     * every call.
     */
    private List<Map<String, Object>> getVserverStatusMap() {
        List<Map<String, Object>> vserverStatusList = new ArrayList<>();
        if (isRestApi == false) {
            try {
                NaElement vserverIter = ontap.executeAPICommand("vserver-get-iter", maxRecord);
                Document doc = storageapiUtil.parseXMLString(vserverIter.toString());
                if (doc != null && doc.getElementsByTagName("vserver-info") != null) {
                    List<Map> vserverInfoList = ontap.parseXMLtoListOfMap(doc.getElementsByTagName("vserver-info"));
                    if (vserverInfoList != null) {
                        for (Map vserverMap : vserverInfoList) {
                            Map vserverStatusMap = new HashMap<>();
                            String name = storageapiUtil.getStringFromMap(vserverMap, "vserver-name");
                            String status = storageapiUtil.getStringFromMap(vserverMap, "operational-state");
                            vserverStatusMap.put("instanceName", name);
                            vserverStatusMap.put("status", status);
                            vserverStatusList.add(vserverStatusMap);
                        }
                    }
                }
            } catch (Exception e) {
                out.warning("Exception occurred in getvserverStatusMap :: Message :: " + e.getMessage());
                out.throwing(e);
                exception.addMonitorException(e.getMessage());
            }
        } else {
            try {
                String response = storageapiUtil.sendGET(builder.url + builder.urlPrefix + "/svm/svms?fields=state", header, builder.timeout, builder.contextKey, true);
                if (response != null && !response.isEmpty()) {
                    Map responseMap = apiUtil.JSONObjectToMap(new JSONObject(response));
                    List<Map> responseList = storageapiUtil.getListFromMap(responseMap, "records");
                    if (responseList != null) {
                        for (Map vserverMap : responseList) {
                            Map vserverStatusMap = new HashMap();
                            vserverStatusMap.put("instanceName", vserverMap.get("name"));
                            vserverStatusMap.put("status", vserverMap.get("state"));
                            vserverStatusList.add(vserverStatusMap);
                        }
                    }
                }
            } catch (Exception e) {
                out.warning("[NetappOntapUtil] Exception occurred in getVserverStatusMap :: Message :: " + e.getMessage());
                out.throwing(e);
                exception.addMonitorException(e.getMessage());
            }
        }
        return vserverStatusList;
    }

    /**
     * Fills hardwareStatusMap only when it is empty, so the first hardware status monitor of an
     * instance fetches the sensors and later ones reuse them. Rows are grouped by lower-cased
     * sensor type and hold the threshold state under "status". If the first fetch produces no
     * rows, the next call tries again.
     */
    private void getHardWareStatusDetails() {
        if (hardwareStatusMap == null || hardwareStatusMap.isEmpty()) {
            if (isRestApi == false) {
                try {
                    NaElement sensorIter = ontap.executeAPICommand("environment-sensors-get-iter", maxRecord);
                    Document doc = storageapiUtil.parseXMLString(sensorIter.toString());
                    if (doc != null && doc.getElementsByTagName("environment-sensors-info") != null) {
                        List<Map> sensorInfoList = ontap.parseXMLtoListOfMap(doc.getElementsByTagName("environment-sensors-info"));
                        if (sensorInfoList != null) {
                            for (Map sensorMap : sensorInfoList) {
                                Map hardWareStatusDetails = new HashMap();
                                // The sensor type is lower-cased so that grouping matches the
                                // lower-case keys monitorDetails looks up.
                                String sensorType = storageapiUtil.getStringFromMap(sensorMap, "sensor-type").toLowerCase();
                                String name = storageapiUtil.getStringFromMap(sensorMap, "sensor-name");
                                String value = storageapiUtil.getStringFromMap(sensorMap, "threshold-sensor-state");
                                hardWareStatusDetails.put("instanceName", name);
                                hardWareStatusDetails.put("status", value);
                                if (hardwareStatusMap.containsKey(sensorType)) {
                                    hardwareStatusMap.get(sensorType).add(hardWareStatusDetails);
                                } else {
                                    List<Map<String, Object>> specificSensorList = new ArrayList<>();
                                    specificSensorList.add(hardWareStatusDetails);
                                    hardwareStatusMap.put(sensorType, specificSensorList);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    out.warning("Exception occurred in getHardWareStatusDetails :: Message :: " + e.getMessage());
                    out.throwing(e);
                    exception.addParserException(5, e.getMessage());
                }
            } else {

                try {
                    String response = storageapiUtil.sendGET(builder.url + builder.urlPrefix + "/cluster/sensors?fields=type,threshold_state", header, builder.timeout, builder.contextKey, true);
                    // An empty reply returns early and leaves the map empty, so the next hardware
                    // status monitor requests the sensors again.
                    if (response == null || response.isEmpty()) {
                        return;
                    }
                    Map responseMap = apiUtil.JSONObjectToMap(new JSONObject(response));
                    // A reply with a top-level error entry is logged and skipped instead of being
                    // parsed into rows.
                    if (!responseMap.containsKey("error")) {
                        List<Map> responseList = storageapiUtil.getListFromMap(responseMap, "records");
                        if (responseList != null) {
                            for (Map sensorMap : responseList) {
                                String sensorType = storageapiUtil.getStringFromMap(sensorMap, "type");
                                if (sensorType == null) {
                                    continue;
                                }
                                sensorType = sensorType.toLowerCase();
                                String name = storageapiUtil.getStringFromMap(sensorMap, "name");
                                String value = storageapiUtil.getStringFromMap(sensorMap, "threshold_state");
                                Map hardWareStatusDetails = new HashMap();
                                hardWareStatusDetails.put("instanceName", name);
                                hardWareStatusDetails.put("status", value);
                                if (hardwareStatusMap.containsKey(sensorType)) {
                                    hardwareStatusMap.get(sensorType).add(hardWareStatusDetails);
                                } else {
                                    List<Map<String, Object>> specificSensorList = new ArrayList<>();
                                    specificSensorList.add(hardWareStatusDetails);
                                    hardwareStatusMap.put(sensorType, specificSensorList);
                                }
                            }
                        }
                    } else {
                        out.info("[getHardWareStatusDetails] Error Response. Hence Skipping");
                    }
                } catch (Exception e) {
                    out.warning("[NetappOntapUtil] Exception occurred in getHardWareStatusDetails :: Message :: " + e.getMessage());
                    out.throwing(e);
                    exception.addMonitorException(e.getMessage());
                }
            }
        }
    }

    /**
     * Fills hardwareValueMap only when it is empty, in the same way as the status variant, but
     * each row stores the sensor reading under "status". That shared key lets
     * parseRequestForStatusMonitors handle value and status monitors alike.
     */
    private void getHardWareValueDetails() {
        if (hardwareValueMap == null || hardwareValueMap.isEmpty()) {
            if (isRestApi == false) {
                try {
                    NaElement sensorIter = ontap.executeAPICommand("environment-sensors-get-iter", maxRecord);
                    Document doc = storageapiUtil.parseXMLString(sensorIter.toString());
                    if (doc != null && doc.getElementsByTagName("environment-sensors-info") != null) {
                        List<Map> sensorInfoList = ontap.parseXMLtoListOfMap(doc.getElementsByTagName("environment-sensors-info"));
                        if (sensorInfoList != null) {
                            for (Map sensorMap : sensorInfoList) {
                                Map hardWareValueDetails = new HashMap();
                                String sensorType = storageapiUtil.getStringFromMap(sensorMap, "sensor-type").toLowerCase();
                                String name = storageapiUtil.getStringFromMap(sensorMap, "sensor-name");
                                String value = storageapiUtil.getStringFromMap(sensorMap, "threshold-sensor-value");
                                hardWareValueDetails.put("instanceName", name);
                                hardWareValueDetails.put("status", value);
                                if (hardwareValueMap.containsKey(sensorType)) {
                                    hardwareValueMap.get(sensorType).add(hardWareValueDetails);
                                } else {
                                    List<Map<String, Object>> specificSensorList = new ArrayList<>();
                                    specificSensorList.add(hardWareValueDetails);
                                    hardwareValueMap.put(sensorType, specificSensorList);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    out.warning("Exception occurred in getHardwareValueDetails :: Message :: " + e.getMessage());
                    out.throwing(e);
                    exception.addParserException(5, e.getMessage());
                }
            } else {
                try {
                    String response = storageapiUtil.sendGET(builder.url + builder.urlPrefix + "/cluster/sensors?fields=type,value", header, builder.timeout, builder.contextKey, true);
                    if (response == null || response.isEmpty()) {
                        return;
                    }
                    Map responseMap = apiUtil.JSONObjectToMap(new JSONObject(response));
                    // Empty or error replies are skipped, and records with no type are ignored, so
                    // only typed sensors reach the map.
                    if (responseMap != null && !responseMap.isEmpty() && !responseMap.containsKey("error")) {
                        List<Map> responseList = storageapiUtil.getListFromMap(responseMap, "records");
                        if (responseList != null) {
                            for (Map sensorMap : responseList) {
                                String sensorType = storageapiUtil.getStringFromMap(sensorMap, "type");
                                if (sensorType == null || sensorType.isEmpty()) {
                                    continue;
                                }
                                sensorType = sensorType.toLowerCase();
                                String name = storageapiUtil.getStringFromMap(sensorMap, "name");
                                String value = storageapiUtil.getStringFromMap(sensorMap, "value");
                                Map hardWareValueDetails = new HashMap();
                                hardWareValueDetails.put("instanceName", name);
                                hardWareValueDetails.put("status", value);
                                if (hardwareValueMap.containsKey(sensorType)) {
                                    hardwareValueMap.get(sensorType).add(hardWareValueDetails);
                                } else {
                                    List<Map<String, Object>> specificSensorList = new ArrayList<>();
                                    specificSensorList.add(hardWareValueDetails);
                                    hardwareValueMap.put(sensorType, specificSensorList);
                                }
                            }
                        }
                    } else {
                        out.fine("[getHardWareValueDetails] Error / Empty Response. Hence Skipping");
                    }
                } catch (Exception e) {
                    out.warning("[NetappOntapUtil] Exception occurred in getHardWareValueDetails :: Message :: " + e.getMessage());
                    out.throwing(e);
                    exception.addMonitorException(e.getMessage());
                }
            }
        }
    }

    /**
     * Builds port status rows from both port sources, storage ports and network ports, each in its
     * own try block. Storage ports report status and network ports report link status on the XML
     * API path, and both use state on REST. All rows share the "status" key.
     */
    private List<Map<String, Object>> getPortStatusList() {
        List<Map<String, Object>> portStatusList = new ArrayList<>();
        if (isRestApi == false) {
            try {
                NaElement portIter = ontap.executeAPICommand("storage-port-info-get-iter", maxRecord);
                Document doc = storageapiUtil.parseXMLString(portIter.toString());
                if (doc != null && doc.getElementsByTagName("storage-port-info") != null) {
                    List<Map> systemPortList = ontap.parseXMLtoListOfMap(doc.getElementsByTagName("storage-port-info"));
                    if (systemPortList != null) {
                        for (Map portMap : systemPortList) {
                            Map portStatusMap = new HashMap<>();
                            String name = storageapiUtil.getStringFromMap(portMap, "port");
                            String status = storageapiUtil.getStringFromMap(portMap, "status");
                            portStatusMap.put("instanceName", name);
                            portStatusMap.put("status", status);
                            portStatusList.add(portStatusMap);
                        }
                    }
                }
            } catch (Exception e) {
                out.warning("Exception occurred in getPortStatusList :: Message :: " + e.getMessage());
                out.throwing(e);
                exception.addMonitorException(e.getMessage());
            }
            try {
                NaElement portIter = ontap.executeAPICommand("net-port-get-iter", maxRecord);
                Document doc = storageapiUtil.parseXMLString(portIter.toString());
                if (doc != null && doc.getElementsByTagName("net-port-info") != null) {
                    List<Map> systemPortList = ontap.parseXMLtoListOfMap(doc.getElementsByTagName("net-port-info"));
                    if (systemPortList != null) {
                        for (Map portMap : systemPortList) {
                            Map portStatusMap = new HashMap<>();
                            String name = storageapiUtil.getStringFromMap(portMap, "port");
                            String status = storageapiUtil.getStringFromMap(portMap, "link-status");
                            portStatusMap.put("instanceName", name);
                            portStatusMap.put("status", status);
                            portStatusList.add(portStatusMap);
                        }
                    }
                }
            } catch (Exception e) {
                out.warning("Exception occurred in getPortStatusList :: Message :: " + e.getMessage());
                out.throwing(e);
                exception.addMonitorException(e.getMessage());
            }
        } else {
            try {
                String response = storageapiUtil.sendGET(builder.url + builder.urlPrefix + "/storage/ports?fields=state", header, builder.timeout, builder.contextKey, true);
                if (response != null && !response.isEmpty()) {
                    Map responseMap = apiUtil.JSONObjectToMap(new JSONObject(response));
                    List<Map> responseList = storageapiUtil.getListFromMap(responseMap, "records");
                    if (responseList != null) {
                        for (Map portMap : responseList) {
                            Map portStatusMap = new HashMap();
                            portStatusMap.put("instanceName", portMap.get("name"));
                            portStatusMap.put("status", portMap.get("state"));
                            portStatusList.add(portStatusMap);
                        }
                    }
                }
            } catch (Exception e) {
                out.warning("[NetappOntapUtil] Exception occurred in getPortStatusList :: Message :: " + e.getMessage());
                out.throwing(e);
                exception.addMonitorException(e.getMessage());
            }
            try {
                String response = storageapiUtil.sendGET(builder.url + builder.urlPrefix + "/network/ethernet/ports?fields=state", header, builder.timeout, builder.contextKey, true);
                if (response != null && !response.isEmpty()) {
                    Map responseMap = apiUtil.JSONObjectToMap(new JSONObject(response));
                    List<Map> responseList = storageapiUtil.getListFromMap(responseMap, "records");
                    if (responseList != null) {
                        for (Map portMap : responseList) {
                            Map portStatusMap = new HashMap();
                            portStatusMap.put("instanceName", portMap.get("name"));
                            portStatusMap.put("status", portMap.get("state"));
                            portStatusList.add(portStatusMap);
                        }
                    }
                }
            } catch (Exception e) {
                out.warning("[NetappOntapUtil] Exception occurred in getNetPortStatusList :: Message :: " + e.getMessage());
                out.throwing(e);
                exception.addMonitorException(e.getMessage());
            }
        }
        return portStatusList;
    }

    /**
     * Builds one row per disk with its name and a status text. On the XML API path the status
     * follows the same priority as disk discovery, written as online, offline or spare. On REST
     * the raw state value is used. The list is rebuilt on every call.
     */
    private List<Map<String, Object>> getDiskStatusMap() {
        List<Map<String, Object>> diskStatusMap = new ArrayList<>();
        if (isRestApi == false) {
            try {
                NaElement diskIter = ontap.executeAPICommand("storage-disk-get-iter", maxRecord);
                out.fine(diskIter.toString());
                Document doc = storageapiUtil.parseXMLString(diskIter.toString());
                if (doc != null && doc.getElementsByTagName("storage-disk-info") != null) {
                    List<Map> diskInfoList = ontap.parseXMLtoListOfMap(doc.getElementsByTagName("storage-disk-info"));
                    if (diskInfoList != null) {
                        for (Map diskMap : diskInfoList) {
                            Map diskInstanceMap = new HashMap<>();
                            String name = storageapiUtil.getStringFromMap(diskMap, "disk-name");
                            // Starts empty, so a disk with no RAID section, or one matching none
                            // of the branches, reports an empty status.
                            String status = "";
                            Map diskraidInfo = storageapiUtil.getMapFromMap(diskMap, "disk-raid-info");
                            if (diskraidInfo != null && !diskraidInfo.isEmpty()) {
                                if (diskraidInfo.containsKey("disk-outage-info") && diskraidInfo.get("disk-outage-info") instanceof Map) {
                                    Map outageInfoMap = storageapiUtil.getMapFromMap(diskraidInfo, "disk-outage-info");
                                    status = Boolean.valueOf((String) outageInfoMap.getOrDefault("is-in-fdr", "false")) ? "offline" : "online";
                                } else if (diskraidInfo.containsKey("disk-spare-info")) {
                                    status = "spare";
                                } else if (diskraidInfo.containsKey("disk-aggregate-info") && diskraidInfo.get("disk-aggregate-info") instanceof Map) {
                                    Map aggregateInfoMap = storageapiUtil.getMapFromMap(diskraidInfo, "disk-aggregate-info");
                                    status = Boolean.valueOf((String) aggregateInfoMap.getOrDefault("is-offline", "false")) ? "offline" : "online";
                                } else if (diskraidInfo.containsKey("disk-shared-info") && diskraidInfo.get("disk-shared-info") instanceof Map) {
                                    Map sharedInfoMap = storageapiUtil.getMapFromMap(diskraidInfo, "disk-shared-info");
                                    status = Boolean.valueOf((String) sharedInfoMap.getOrDefault("is-offline", "false")) ? "offline" : "online";
                                } else if (Boolean.valueOf(storageapiUtil.getStringFromMap(storageapiUtil.getMapFromMap(diskMap, "disk-ownership-info"), "is-failed"))) {
                                    status = "offline";
                                }
                            }
                            diskInstanceMap.put("instanceName", name);
                            diskInstanceMap.put("status", status);
                            diskStatusMap.add(diskInstanceMap);
                        }
                    }
                }
            } catch (Exception e) {
                out.warning("Exception occurred in getDiskStatusMap :: Message :: " + e.getMessage());
                out.throwing(e);
                exception.addMonitorException(e.getMessage());
            }
        } else {

            try {
                String response = storageapiUtil.sendGET(builder.url + builder.urlPrefix + "/storage/disks?fields=state", header, builder.timeout, builder.contextKey, true);
                if (response != null && !response.isEmpty()) {
                    Map responseMap = apiUtil.JSONObjectToMap(new JSONObject(response));
                    List<Map> responseList = storageapiUtil.getListFromMap(responseMap, "records");
                    if (responseList != null) {
                        for (Map diskMap : responseList) {
                            Map diskStatMap = new HashMap();
                            diskStatMap.put("instanceName", diskMap.get("name"));
                            diskStatMap.put("status", diskMap.get("state"));
                            diskStatusMap.add(diskStatMap);
                        }
                    }
                }
            } catch (Exception e) {
                out.warning("[NetappOntapUtil] Exception occurred in getDiskStatusMap :: Message :: " + e.getMessage());
                out.throwing(e);
                exception.addMonitorException(e.getMessage());
            }
        }
        return diskStatusMap;
    }

    /**
     * Wraps rows keyed instanceName and status into one collection object for the monitor. It adds
     * that object to the list even when dataList is null, in which case the object has no rows.
     */
    private List<StorageDataCollectionObject> parseRequestForStatusMonitors(List<Map<String, Object>> dataList, String monitor, List<StorageDataCollectionObject> storageDataCollectionObject, boolean isNumeric, boolean saveAbsolutes) {
        StorageDataCollectionObject sdco = new StorageDataCollectionObject(monitor);
        if (dataList != null) {
            for (Map dataMap : dataList) {
                // Set inside the loop, so an empty list leaves the object's numeric and absolute
                // flags at their defaults.
                sdco.isNumeric = isNumeric;
                sdco.setSaveAbsolutes(saveAbsolutes);
                // A row whose instanceName is null throws here; every status fetcher above puts
                // that key in each row.
                String instanceName = dataMap.get("instanceName").toString();
                Object value = dataMap.get("status");
                sdco.addMapToList(instanceName, value);
            }
        }
        storageDataCollectionObject.add(sdco);
        return storageDataCollectionObject;
    }

    /**
     * Keeps only rows that have both instanceName and a key named exactly like the monitor, and
     * adds that key's value. This lets one row list serve several monitors, such as LUN IOPS and
     * throughput. The collection object is added even when no row passes.
     */
    private List<StorageDataCollectionObject> parseRequest(List<Map> dataList, String monitor, List<StorageDataCollectionObject> storageDataCollectionObject) {
        StorageDataCollectionObject sdco = new StorageDataCollectionObject(monitor);
        if (dataList != null) {
            dataList.stream().filter((dataMap) -> (dataMap.containsKey("instanceName") && dataMap.containsKey(monitor))).forEach((dataMap) -> {
                sdco.addMapToList(String.valueOf(dataMap.get("instanceName")), dataMap.get(monitor));
            });
        }
        storageDataCollectionObject.add(sdco);
        return storageDataCollectionObject;
    }

    /**
     * Builds per-disk monitor rows once per instance and, while doing so, adds cluster sums to
     * totalStatsMap and per-node sums to nodeStatsMap. Because the sums are added only while
     * building the cache, they reflect that single fetch. Later calls return the cached rows and
     * leave the totals as they are.
     */
    private List<Map> processDiskStatsData() {
        if (diskStatsList == null) {
            if (isRestApi == false) {
                try {
                    NaElement diskIter = ontap.executeAPICommand("storage-disk-get-iter", maxRecord);
                    out.fine(diskIter.toString());
                    Document doc = storageapiUtil.parseXMLString(diskIter.toString());
                    if (doc != null && doc.getElementsByTagName("storage-disk-info") != null) {
                        List<Map> diskInfoList = ontap.parseXMLtoListOfMap(doc.getElementsByTagName("storage-disk-info"));
                        if (diskInfoList != null) {
                            // The list is created only after parsing succeeds, so a failed XML API
                            // fetch leaves the cache null and the next disk monitor tries again.
                            diskStatsList = new ArrayList<>();
                            for (Map diskMap : diskInfoList) {
                                // Each disk has its own try block: a disk that fails to parse is
                                // recorded and left out, and the other disks and their sums go on.
                                try {
                                    Map map = new HashMap<>();
                                    map.put("instanceName", storageapiUtil.getStringFromMap(diskMap, "disk-name"));
                                    map.put("instanceId", storageapiUtil.getStringFromMap(diskMap, "disk-uid"));
                                    Map statMap = storageapiUtil.getMapFromMap(diskMap, "disk-stats-info");
                                    String diskIOPS = storageapiUtil.getStringFromMap(statMap, "disk-iops");
                                    diskIOPS = diskIOPS != null && !diskIOPS.isEmpty() ? diskIOPS : "0";
                                    map.put("Storage_Disk Throughput", diskIOPS);
                                    // Disk IOPS are stored as the text from the array under
                                    // Storage_Disk Throughput, and also added as a number to the
                                    // cluster total named Storage Throughput.
                                    addToTotalStatsMap("Storage Throughput", Double.valueOf(diskIOPS));
                                    map.put("Disk_Latency", storageapiUtil.getStringFromMap(statMap, "average-latency"));
                                    String throughPut = storageapiUtil.getStringFromMap(statMap, "disk-io-kbps");
                                    throughPut = throughPut != null && !throughPut.isEmpty() ? throughPut : "0";
                                    // The value after kbpsToMBps is the one stored per disk. The
                                    // line after it converts again with MBpsToGBps, and only that
                                    // second value goes into the cluster and node throughput
                                    // totals.
                                    double diskThroughput = PerformanceFormulaHelper.kbpsToMBps(Double.parseDouble(throughPut));
                                    map.put("Disk_Throughput", diskThroughput);
                                    diskThroughput = PerformanceFormulaHelper.MBpsToGBps(diskThroughput);
                                    addToTotalStatsMap("Total_Raid_Throughput", diskThroughput);
                                    Map diskraidInfo = storageapiUtil.getMapFromMap(diskMap, "disk-raid-info");
                                    if (diskraidInfo != null && !diskraidInfo.isEmpty()) {
                                        String nodeName = storageapiUtil.getStringFromMap(diskraidInfo, "active-node-name");
                                        String phyBlocks = storageapiUtil.getStringFromMap(diskraidInfo, "physical-blocks");
                                        String usedBlocks = storageapiUtil.getStringFromMap(diskraidInfo, "used-blocks");
                                        // Same 4096-per-block rule as disk discovery. For example,
                                        // 200 used of 400 physical blocks is passed to
                                        // calculateUtilization as 819200 of 1638400.
                                        long configuredCapacity = phyBlocks != null && !phyBlocks.isEmpty() ? Long.parseLong(phyBlocks) * 4096 : 0;
                                        long usedCapacity = usedBlocks != null && !usedBlocks.isEmpty() ? Long.parseLong(usedBlocks) * 4096 : 0;
                                        map.put("Disk_Utilization", new PerformanceFormulaHelper().calculateUtilization(usedCapacity, configuredCapacity));
                                        // Sums are keyed by the disk's active node name. A disk
                                        // with no RAID section adds nothing to any node.
                                        addToNodeStatsMap(nodeName, "totalCapacity", configuredCapacity);
                                        addToNodeStatsMap(nodeName, "usedCapacity", usedCapacity);
                                        addToNodeStatsMap(nodeName, "Node_Throughput", diskThroughput);
                                        addToNodeStatsMap(nodeName, "Node_IOPS", Double.valueOf(diskIOPS));
                                    }
                                    diskStatsList.add(map);
                                } catch (Exception e) {
                                    out.throwing(e);
                                    exception.addMonitorException(e.getMessage());
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    out.throwing(e);
                    exception.addMonitorException(e.getMessage());
                }
            } else {
                // On REST the list is created before the request, so a failure caches an empty
                // list and the disk monitors do not ask again on this instance.
                diskStatsList = new ArrayList<>();
                try {
                    String response = storageapiUtil.sendGET(builder.url + builder.urlPrefix + "/storage/disks?fields=stats,physical_size,usable_size,node", header, builder.timeout, builder.contextKey, true);
                    if (response != null && !response.isEmpty()) {
                        Map responseMap = apiUtil.JSONObjectToMap(new JSONObject(response));
                        List<Map> responseList = storageapiUtil.getListFromMap(responseMap, "records");
                        if (responseList != null) {
                            for (Map diskMap : responseList) {
                                Map map = new HashMap();
                                map.put("instanceName", storageapiUtil.getStringFromMap(diskMap, "name"));
                                map.put("instanceId", storageapiUtil.getStringFromMap(diskMap, "uid"));
                                Map stat = storageapiUtil.getMapFromMap(diskMap, "stats");
                                String diskIOPS = storageapiUtil.getStringFromMap(stat, "iops_total");
                                diskIOPS = diskIOPS != null && !diskIOPS.isEmpty() ? diskIOPS : "0";
                                map.put("Storage_Disk Throughput", diskIOPS);
                                addToTotalStatsMap("Storage Throughput", Double.valueOf(diskIOPS));
                                map.put("Disk_Latency", storageapiUtil.getStringFromMap(stat, "average_latency"));
                                String throughPut = storageapiUtil.getStringFromMap(stat, "throughput");
                                throughPut = throughPut != null && !throughPut.isEmpty() ? throughPut : "0";
                                // REST throughput goes through BpsToMBps instead of kbpsToMBps;
                                // after that the same MBpsToGBps step feeds the totals.
                                double diskThroughput = PerformanceFormulaHelper.BpsToMBps(Double.parseDouble(throughPut));
                                map.put("Disk_Throughput", diskThroughput);
                                diskThroughput = PerformanceFormulaHelper.MBpsToGBps(diskThroughput);
                                addToTotalStatsMap("Total_Raid_Throughput", diskThroughput);
                                String cCapacity = storageapiUtil.getStringFromMap(diskMap, "physical_size");
                                String uCapacity = storageapiUtil.getStringFromMap(diskMap, "usable_size");
                                long configuredCapacity = cCapacity != null && !cCapacity.isEmpty() ? Long.parseLong(cCapacity) : 0;
                                long usedCapacity = uCapacity != null && !uCapacity.isEmpty() ? Long.parseLong(uCapacity) : 0;
                                map.put("Disk_Utilization", new PerformanceFormulaHelper().calculateUtilization(usedCapacity, configuredCapacity));

                                // Unlike the XML API branch, every disk adds to a node entry, even
                                // when its node name is null.
                                String nodeName = storageapiUtil.getStringFromMap(storageapiUtil.getMapFromMap(diskMap, "node"), "name");
                                addToNodeStatsMap(nodeName, "totalCapacity", configuredCapacity);
                                addToNodeStatsMap(nodeName, "usedCapacity", usedCapacity);
                                addToNodeStatsMap(nodeName, "Node_Throughput", diskThroughput);
                                addToNodeStatsMap(nodeName, "Node_IOPS", Double.valueOf(diskIOPS));
                                diskStatsList.add(map);
                            }
                        }
                    }
                } catch (Exception e) {
                    out.warning("Exception occurred in processDiskStatsData :: Message :: " + e.getMessage());
                    out.throwing(e);
                    exception.addMonitorException(e.getMessage());
                }
            }
        }
        return diskStatsList;
    }

    /**
     * Adds a value to one metric of one node, creating the node's map and the metric entry as
     * needed. Example: 10.5 already stored under n1 Node_IOPS plus 4.5 gives 15.0.
     */
    private void addToNodeStatsMap(String nodeName, String instanceName, double instanceValue) {

        Map<String, Double> map = nodeStatsMap.getOrDefault(nodeName, new HashMap<>());
        double value = map.getOrDefault(instanceName, 0d);
        map.put(instanceName, value + instanceValue);
        nodeStatsMap.put(nodeName, map);
    }

    /**
     * Adds a value to one cluster-wide monitor total, starting from 0 when the key is absent.
     * Example: two disks with IOPS 120 and 80 leave Storage Throughput at 200.
     */
    private void addToTotalStatsMap(String instanceName, double instanceValue) {
        double value = totalStatsMap.getOrDefault(instanceName, 0d);
        totalStatsMap.put(instanceName, (instanceValue + value));
    }

    /**
     * Builds per-LUN IOPS and throughput rows once per instance and adds each LUN's figures to the
     * Average_Lun_IOPS and Average_Lun_Throughput totals. Despite the key names, the totals are
     * plain sums. The XML API branch adds the monitor keys into the parsed maps themselves; the
     * REST branch builds new maps.
     */
    private List<Map> processLunStatsData() {
        if (lunStatsList == null) {
            if (isRestApi == false) {
                try {
                    NaElement lunIter = ontap.executeAPICommand("lun-stats-get-iter", maxRecord);
                    out.fine(lunIter.toString());
                    Document doc = storageapiUtil.parseXMLString(lunIter.toString());
                    if (doc != null && doc.getElementsByTagName("lun-stats-info") != null) {
                        List<Map> lunInfoList = ontap.parseXMLtoListOfMap(doc.getElementsByTagName("lun-stats-info"));
                        if (lunInfoList != null) {
                            // As with disks, the list is created only once parsing succeeds, so a
                            // failed XML API fetch is retried on the next LUN monitor.
                            lunStatsList = new ArrayList<>();
                            for (Map lunMap : lunInfoList) {
                                try {
                                    String otherOps = storageapiUtil.getStringFromMap(lunMap, "other-ops");
                                    long other = otherOps != null && !otherOps.isEmpty() ? Long.parseLong(otherOps) : 0;
                                    String readOps = storageapiUtil.getStringFromMap(lunMap, "read-ops");
                                    long read = readOps != null && !readOps.isEmpty() ? Long.parseLong(readOps) : 0;
                                    String writeOps = storageapiUtil.getStringFromMap(lunMap, "write-ops");
                                    long write = writeOps != null && !writeOps.isEmpty() ? Long.parseLong(writeOps) : 0;

                                    String readblocks = storageapiUtil.getStringFromMap(lunMap, "read-blocks");
                                    long readBlock = readblocks != null && !readblocks.isEmpty() ? Long.parseLong(readblocks) : 0;
                                    String writeblocks = storageapiUtil.getStringFromMap(lunMap, "write-blocks");
                                    long writeBlock = writeblocks != null && !writeblocks.isEmpty() ? Long.parseLong(writeblocks) : 0;
                                    // The parsed record is changed in place to add the instance
                                    // name and monitor keys, and it is then cached as the row.
                                    lunMap.put("instanceName", storageapiUtil.getStringFromMap(lunMap, "path"));
                                    // IOPS is the sum of other, read and write operation counts:
                                    // for example 5 + 100 + 45 gives 150. Throughput is read
                                    // blocks plus write blocks, with no scaling applied.
                                    lunMap.put("Lun_IOPS", other + read + write);
                                    lunMap.put("Lun_Throughput", readBlock + writeBlock);
                                    addToTotalStatsMap("Average_Lun_IOPS", other + read + write);
                                    addToTotalStatsMap("Average_Lun_Throughput", readBlock + writeBlock);
                                    lunStatsList.add(lunMap);
                                } catch (Exception e) {
                                    out.throwing(e);
                                    exception.addMonitorException(e.getMessage());
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    out.throwing(e);
                    exception.addMonitorException(e.getMessage());
                }
            } else {
                // On REST the cache is created up front, so a failed request leaves an empty
                // cached list.
                lunStatsList = new ArrayList<>();
                try {
                    String response = storageapiUtil.sendGET(builder.url + builder.urlPrefix + "/storage/luns?fields=metric", header, builder.timeout, builder.contextKey, true);
                    if (response != null && !response.isEmpty()) {
                        Map responseMap = apiUtil.JSONObjectToMap(new JSONObject(response));
                        List<Map> responseList = storageapiUtil.getListFromMap(responseMap, "records");
                        if (responseList != null) {
                            for (Map lunMap : responseList) {
                                Map lunStatsMap = new HashMap();
                                Map metrics = storageapiUtil.getMapFromMap(lunMap, "metric");
                                lunStatsMap.put("instanceName", lunMap.get("name"));
                                // REST values sit under metric.iops.total and
                                // metric.throughput.total. Missing values count as 0, and
                                // non-integer text throws and ends the loop.
                                String lunIOPS = storageapiUtil.getStringFromMap(storageapiUtil.getMapFromMap(metrics, "iops"), "total");
                                long IOPS = lunIOPS != null && !lunIOPS.isEmpty() ? Long.parseLong(lunIOPS) : 0;
                                String lunThroughput = storageapiUtil.getStringFromMap(storageapiUtil.getMapFromMap(metrics, "throughput"), "total");
                                long throughput = lunThroughput != null && !lunThroughput.isEmpty() ? Long.parseLong(lunThroughput) : 0;
                                lunStatsMap.put("Lun_IOPS", IOPS);
                                lunStatsMap.put("Lun_Throughput", throughput);
                                lunStatsList.add(lunStatsMap);
                                addToTotalStatsMap("Average_Lun_IOPS", IOPS);
                                addToTotalStatsMap("Average_Lun_Throughput", throughput);
                            }
                        }
                    }
                } catch (Exception e) {
                    out.warning("[NetappOntapUtil] Exception occurred in processLunStatsData :: Message :: " + e.getMessage());
                    out.throwing(e);
                    exception.addMonitorException(e.getMessage());
                }
            }
        }
        return lunStatsList;
    }

    /**
     * Reports each LUN's used share of its size, worked out by calculateUtilization on
     * BigIntegers. Nothing is cached, so every call fetches again. The XML API branch puts all
     * LUNs into one collection object, while the REST branch makes a separate object for each LUN
     * that has both sizes.
     */
    private void getLunUtilizationStats(String monitor, List<StorageDataCollectionObject> scoList) {
        if (isRestApi == false) {
            try {
                NaElement lunIter = ontap.executeAPICommand("lun-get-iter", maxRecord);
                Document doc = storageapiUtil.parseXMLString(lunIter.toString());
                if (doc != null && doc.getElementsByTagName("lun-info") != null) {
                    List<Map> lunInfoList = ontap.parseXMLtoListOfMap(doc.getElementsByTagName("lun-info"));
                    if (lunInfoList != null) {
                        StorageDataCollectionObject sdco = new StorageDataCollectionObject(monitor);
                        for (Map lunMap : lunInfoList) {
                            String name = storageapiUtil.getStringFromMap(lunMap, "path");
                            String totalCapacity = storageapiUtil.getStringFromMap(lunMap, "size");
                            String usedCapacity = storageapiUtil.getStringFromMap(lunMap, "size-used");
                            // A LUN with a missing size or used value makes the BigInteger
                            // constructor throw. That ends the whole loop, and in that case no
                            // object is added for this monitor.
                            sdco.addMapToList(name, Double.valueOf(new PerformanceFormulaHelper().calculateUtilization(new BigInteger(usedCapacity), new BigInteger(totalCapacity)).doubleValue()));
                        }
                        scoList.add(sdco);
                    }
                }
            } catch (Exception e) {
                out.throwing(e);
                exception.addMonitorException(e.getMessage());
            }
        } else {
            try {
                String response = storageapiUtil.sendGET(builder.url + builder.urlPrefix + "/storage/luns?fields=name,space", header, builder.timeout, builder.contextKey, true);
                if (response != null && !response.isEmpty()) {
                    Map responseMap = apiUtil.JSONObjectToMap(new JSONObject(response));
                    List<Map> responseList = storageapiUtil.getListFromMap(responseMap, "records");
                    if (responseList != null) {
                        for (Map lunMap : responseList) {
                            Map spaceMap = storageapiUtil.getMapFromMap(lunMap, "space");
                            String usedStr = storageapiUtil.getStringFromMap(spaceMap, "used");
                            String sizeStr = storageapiUtil.getStringFromMap(spaceMap, "size");
                            // LUNs without used or size in their space map are skipped before any
                            // object is created.
                            if (usedStr == null || sizeStr == null) {
                                continue;
                            }
                            // Each REST LUN gets its own collection object with one row, so the
                            // list receives one object per LUN under the same monitor name.
                            StorageDataCollectionObject sdco = new StorageDataCollectionObject(monitor);
                            String lunName = storageapiUtil.getStringFromMap(lunMap, "name");
                            Map lunSpaceMap = storageapiUtil.getMapFromMap(lunMap, "space");
                            String sizeUsed = storageapiUtil.getStringFromMap(lunSpaceMap, "used");
                            String size = storageapiUtil.getStringFromMap(lunSpaceMap, "size");
                            if (lunName != null && !lunName.isEmpty() && sizeUsed != null && !sizeUsed.isEmpty() && size != null && !size.isEmpty()) {
                                sdco.addMapToList(lunName, Double.valueOf(new PerformanceFormulaHelper().calculateUtilization(new BigInteger(sizeUsed), new BigInteger(size)).doubleValue()));
                            }
                            scoList.add(sdco);
                        }
                    }
                }
            } catch (Exception e) {
                out.warning("[NetappOntapUtil] Exception occurred in getLunUtilizationStats :: Message :: " + e.getMessage());
                out.throwing(e);
                exception.addMonitorException(e.getMessage());
            }

        }
    }

    /**
     * Fetches the three iSCSI totals through the XML API only once the monitor's total is absent
     * from totalStatsMap. After that the stored totals are reused. On REST it only logs, so
     * processTotalStatsMap finds no entry and the iSCSI monitors produce nothing.
     */
    private void getIscsiStatsData(String monitor) {
        if (isRestApi == false) {
            if (!totalStatsMap.containsKey(monitor)) {
                try {
                    // No max-records map is sent with this command, unlike the other iter
                    // commands.
                    NaElement iscsiIter = ontap.executeAPICommand("iscsi-stats-get-iter");
                    Document doc = storageapiUtil.parseXMLString(iscsiIter.toString());
                    setIscsiStats(doc, "iscsi-error-stats-info", "Total_iSCSI_Errors");
                    setIscsiStats(doc, "iscsi-received-stats-info", "Total_iSCSI_Received");
                    setIscsiStats(doc, "iscsi-transmitted-stats-info", "Total_iSCSI_Transmitted");
                } catch (Exception e) {
                    out.throwing(e);
                    exception.addMonitorException(e.getMessage());
                }
            }
        } else {
            out.info("[NetappOntapUtil] getIscsiStatsData is not supported for REST API");
        }
    }

    /**
     * Stores the total entry of the given stats element under the monitor name. Each matching
     * element overwrites the previous one, so the value kept is the last element's total. A
     * missing total is stored as 0.
     */
    public void setIscsiStats(Document doc, String tagName, String monitor) {
        if (doc != null && doc.getElementsByTagName(tagName) != null) {
            List<Map> iscsiStatsList = ontap.parseXMLtoListOfMap(doc.getElementsByTagName(tagName));
            if (iscsiStatsList != null) {
                for (Map statsMap : iscsiStatsList) {
                    String value = storageapiUtil.getStringFromMap(statsMap, "total");
                    double total = value != null && !value.isEmpty() ? Double.parseDouble(value) : 0;
                    totalStatsMap.put(monitor, total);
                }
            }
        }
    }

    /**
     * Reports each volume's used percentage. The XML API branch uses the array's percentage and
     * puts all volumes into one collection object. The REST branch uses percent_used when present,
     * otherwise used over size, and adds one object per volume. The volume's name is read with
     * toString, so a record without a name throws and ends the loop.
     */
    private void getVolumeUtilizationStats(String monitor, List<StorageDataCollectionObject> scoList) {
        if (isRestApi == false) {
            try {
                NaElement volumeIter = ontap.executeAPICommand("volume-get-iter", maxRecord);
                out.fine(volumeIter.toString());
                Document doc = storageapiUtil.parseXMLString(volumeIter.toString());
                if (doc != null && doc.getElementsByTagName("volume-attributes") != null) {
                    List<Map> volumeInfoList = ontap.parseXMLtoListOfMap(doc.getElementsByTagName("volume-attributes"));
                    if (volumeInfoList != null) {
                        StorageDataCollectionObject sdco = new StorageDataCollectionObject(monitor);
                        for (Map volumeMap : volumeInfoList) {
                            Map volumeInfoMap = storageapiUtil.getMapFromMap(volumeMap, "volume-id-attributes");
                            String name = storageapiUtil.getStringFromMap(volumeInfoMap, "name");
                            Map volumeSpaceMap = storageapiUtil.getMapFromMap(volumeMap, "volume-space-attributes");
                            String percentUsed = storageapiUtil.getStringFromMap(volumeSpaceMap, "percentage-size-used");
                            if (percentUsed != null && !percentUsed.isEmpty()) {
                                // The percentage must be a whole number; fractional text makes
                                // parseLong throw, which ends the loop, and nothing is added.
                                sdco.addMapToList(name, Long.valueOf(Long.parseLong(percentUsed)));
                            }
                        }
                        scoList.add(sdco);
                    }
                }
            } catch (Exception e) {
                out.throwing(e);
                exception.addMonitorException(e.getMessage());
            }
        } else {

            try {
                String response = storageapiUtil.sendGET(builder.url + builder.urlPrefix + "/storage/volumes?fields=space", header, builder.timeout, builder.contextKey, true);
                if (response != null && !response.isEmpty()) {
                    Map responseMap = apiUtil.JSONObjectToMap(new JSONObject(response));
                    List<Map> responseList = storageapiUtil.getListFromMap(responseMap, "records");
                    if (responseList != null) {
                        for (Map volumeMap : responseList) {
                            // Each volume gets its own collection object, and it is added even
                            // when neither value was available, in which case it has no rows.
                            StorageDataCollectionObject sdco = new StorageDataCollectionObject(monitor);
                            String name = volumeMap.get("name").toString();
                            String percentUsed = storageapiUtil.getStringFromMap(storageapiUtil.getMapFromMap(volumeMap, "space"), "percent_used");
                            if (percentUsed != null && !percentUsed.isEmpty()) {
                                sdco.addMapToList(name, Long.valueOf(Long.parseLong(percentUsed)));
                            } else {
                                // The fallback uses space.used and space.size through
                                // calculateUtilization, so its result can have a different numeric
                                // type from the Long added just above.
                                String used = storageapiUtil.getStringFromMap(storageapiUtil.getMapFromMap(volumeMap, "space"), "used");
                                String total = storageapiUtil.getStringFromMap(storageapiUtil.getMapFromMap(volumeMap, "space"), "size");
                                if (used != null && !used.isEmpty() && total != null && !total.isEmpty()) {
                                    sdco.addMapToList(name, new PerformanceFormulaHelper().calculateUtilization(new BigInteger(used), new BigInteger(total)));
                                }
                            }
                            scoList.add(sdco);
                        }
                    }
                }
            } catch (Exception e) {
                out.warning("[NetappOntapUtil] Exception occurred in getVolumeUtilizationStats :: Message :: " + e.getMessage());
                out.throwing(e);
                exception.addMonitorException(e.getMessage());
            }
        }
    }

    /**
     * Aggregate utilization uses the percentage reported by the array on ZAPI, and used over size
     * on REST. Aggregates without these values are left out, and a non-integer value throws and
     * drops the monitor.
     */
    private void getAggregateUtilizationStats(String monitor, List<StorageDataCollectionObject> scoList) {
        if (isRestApi == false) {
            try {
                NaElement aggregateIter = ontap.executeAPICommand("aggr-get-iter", maxRecord);
                out.fine(aggregateIter.toString());
                Document doc = storageapiUtil.parseXMLString(aggregateIter.toString());
                if (doc != null && doc.getElementsByTagName("aggr-attributes") != null) {
                    List<Map> aggrInfoList = ontap.parseXMLtoListOfMap(doc.getElementsByTagName("aggr-attributes"));
                    if (aggrInfoList != null) {
                        // On this path all aggregates go into one collection object, which is
                        // added once, after the loop.
                        StorageDataCollectionObject sdco = new StorageDataCollectionObject(monitor);
                        for (Map aggrMap : aggrInfoList) {
                            String name = storageapiUtil.getStringFromMap(aggrMap, "aggregate-name");
                            Map spaceMap = storageapiUtil.getMapFromMap(aggrMap, "aggr-space-attributes");
                            String percentUsed = storageapiUtil.getStringFromMap(spaceMap, "percent-used-capacity");
                            if (percentUsed != null && !percentUsed.isEmpty()) {
                                sdco.addMapToList(name, Long.valueOf(Long.parseLong(percentUsed)));
                            }
                        }
                        scoList.add(sdco);
                    }
                }
            } catch (Exception e) {
                out.throwing(e);
                exception.addMonitorException(e.getMessage());
            }
        } else {

            try {
                String response = storageapiUtil.sendGET(builder.url + builder.urlPrefix + "/storage/aggregates?fields=space", header, builder.timeout, builder.contextKey, true);
                if (response != null && !response.isEmpty()) {
                    Map responseMap = apiUtil.JSONObjectToMap(new JSONObject(response));
                    List<Map> responseList = storageapiUtil.getListFromMap(responseMap, "records");
                    if (responseList != null) {
                        // Unlike volumes on REST, aggregates on REST share one collection object
                        // for every aggregate.
                        StorageDataCollectionObject sdco = new StorageDataCollectionObject(monitor);
                        for (Map aggrMap : responseList) {
                            String name = aggrMap.get("name").toString();
                            Map blockSpaceMap = storageapiUtil.getMapFromMap(storageapiUtil.getMapFromMap(aggrMap, "space"), "block_storage");
                            String used = storageapiUtil.getStringFromMap(blockSpaceMap, "used");
                            String total = storageapiUtil.getStringFromMap(blockSpaceMap, "size");
                            if (used != null && !used.isEmpty() && total != null && !total.isEmpty()) {
                                sdco.addMapToList(name, new PerformanceFormulaHelper().calculateUtilization(new BigInteger(used), new BigInteger(total)));
                            }
                        }
                        scoList.add(sdco);
                    }
                }
            } catch (Exception e) {
                out.warning("[NetappOntapUtil] Exception occurred in getAggregateUtilizationStats :: Message :: " + e.getMessage());
                out.throwing(e);
                exception.addMonitorException(e.getMessage());
            }
        }
    }

    /**
     * Releases the XML API server connection. On REST there is nothing to close. A failure here is
     * recorded only as a minor exception with code 1001.
     */
    public void closeConnection() {
        if (isRestApi == false) {
            try {
                ontap.closeNaServer();
            } catch (Exception ex) {
                out.throwing(ex);
                exception.addMinorException(1001, ex.getMessage());
            }
        }
    }

    /**
     * Returns the uuid of every record at the given REST endpoint, in reply order. On failure it
     * logs and returns what it has gathered, usually an empty list; unlike the other fetchers, it
     * adds nothing to the shared StorageException.
     */
    private List<String> getComponentList(String endPoint) {
        List<String> compList = new ArrayList();
        try {
            String response = storageapiUtil.sendGET(builder.url + builder.urlPrefix + endPoint, header, builder.timeout, builder.contextKey, true);
            if (response != null && !response.isEmpty()) {
                Map responseMap = apiUtil.JSONObjectToMap(new JSONObject(response));
                List<Map> responseList = storageapiUtil.getListFromMap(responseMap, "records");
                if (responseList != null) {
                    for (Map recordMap : responseList) {
                        // A record without a uuid adds null, which the snapshot loop then puts
                        // into the request path as "null".
                        compList.add(storageapiUtil.getStringFromMap(recordMap, "uuid"));
                    }
                }
            }
        } catch (Exception e) {
            out.warning("[NetappOntapUtil] Exception occurred in getComponentList for " + endPoint + " :: Message :: " + e.getMessage());
            out.throwing(e);
        }
        return compList;
    }
}
