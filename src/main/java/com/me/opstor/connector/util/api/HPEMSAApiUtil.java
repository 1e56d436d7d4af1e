/*
 * Logs in to a storage array's management API over HTTP and turns its show and query responses
 * into a StorageObject of linked components and into per-monitor StorageDataCollectionObject
 * values. The constructor builds the request header and calls getTestConnection, which sets
 * isConnected, stores a session key in the shared header and may set isMsa2040; from then on that
 * flag decides, in every method, whether a response is parsed as XML OBJECT elements or as JSON.
 * modelRaid calls the model methods in a fixed order; each one fetches one /api/show URL,
 * registers components, feeds status summaries through scs and may add totals to one
 * RaidComponent. getPerformanceMonitors sends each polled monitor name through monitordetails,
 * which serves values from per-instance caches that are filled on first use and not cleared by
 * this class. Model and monitor errors are caught and recorded in the shared StorageException
 * instead of being thrown.
 */
package com.me.opstor.connector.util.api;

import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.nms.poll.PolledData;
import com.me.opstor.common.SANLogger;
import com.me.opstor.constants.StorageInstanceBuilder;
import com.me.opstor.framework.StorageObject;
import com.me.opstor.framework.component.ChassisComponent;
import com.me.opstor.framework.component.ControllerComponent;
import com.me.opstor.framework.component.DiskComponent;
import com.me.opstor.framework.component.DiskPoolComponent;
import com.me.opstor.framework.component.HardwareComponent;
import com.me.opstor.framework.component.HostComponent;
import com.me.opstor.framework.component.HostGroupComponent;
import com.me.opstor.framework.component.PortComponent;
import com.me.opstor.framework.component.PortConnectionComponent;
import com.me.opstor.framework.component.RaidComponent;
import com.me.opstor.framework.component.ShelfComponent;
import com.me.opstor.framework.component.SnapshotComponent;
import com.me.opstor.framework.component.StoragePoolComponent;
import com.me.opstor.framework.component.StorageStatusSummary;
import com.me.opstor.framework.component.VolumeComponent;
import com.me.opstor.framework.component.VolumeGroupComponent;
import com.me.opstor.framework.exception.StorageException;
import com.me.opstor.status.StorageComponentStatus;
import com.me.opstor.utils.storageapi.StorageAPIUtil;
import com.me.opstor.utils.storageapi.StorageDataCollectionObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds one device's session state. The header built at construction carries either basic-auth
 * data or the session key into every sendGET. The isMsa2040 flag chosen at login fixes the
 * response format for the rest of the instance's life. Model and monitor methods share util,
 * apiUtil, scs and the caches, so they are meant to run on the instance the constructor connected.
 * Nothing here checks isConnected before sending a request; a failed login leaves whatever header
 * the login produced.
 */
public class HPEMSAApiUtil {

    //exception for object modeling and status
    private StorageException exception = null;
    //Storage Instance details
    public StorageInstanceBuilder builder = null;
    //Utility class for http connections
    private StorageAPIUtil util = null;
    //Utility class for common foundation API
    private com.adventnet.me.opmanager.server.api.APIUtil apiUtil = null;
    //logger
    private SANLogger out = new SANLogger(HPEMSAApiUtil.class.getName());
    //HTTP header data for all requests
    private Properties header = null;
    //Status summary for components
    private StorageComponentStatus scs = null;
    //variables for connection status
    public boolean isConnected = false;
    /**
     * Set to true only by the hashed-credential branch of getTestConnection, when an XML login
     * reply reports response-type-numeric 0, and never set back to false. When true, every later
     * response goes through parseXMLString and the OBJECT elements, and the metrics-query monitors
     * in monitordetails are skipped with a warning. Like isConnected, it is public and can be read
     * from outside the class after construction.
     */
    public boolean isMsa2040 = false;
    //List of hostgroupnames
    private HashMap<String, Integer> hostGroup = new HashMap<>();
    //List of API URLs to get component details in bulk
    private String[] msaApi =
        {
            "/api/show/system", "/api/show/controllers", "/api/show/controller-statistics", "/api/show/disk-groups",
            "/api/show/disk-group-statistics", "/api/show/disks", "/api/show/disk-statistics", "/api/show/enclosures",
            "/api/show/fans", "/api/show/host-groups", "/api/show/host-port-statistics", "/api/show/initiators",
            "/api/show/pools", "/api/show/pool-statistics", "/api/show/ports", "/api/show/power-supplies",
            "/api/show/sensor-status", "/api/show/snapshots",
            "/api/show/volume-groups", "/api/show/volumes", "/api/show/volume-statistics"
        };
    //Monitor name to the response keys used to read its value
    private static Map<String, List> monitorKey = new HashMap<>();
    /**
     * Filled in the static block through an anonymous HashMap subclass and read only by the
     * metrics-query branch of monitordetails, which appends the mapped path to builder.url. Every
     * case label in that branch must have an entry here: string concatenation turns a missing
     * entry into the text null inside the URL. The 16 labels and the 16 entries currently match
     * one to one.
     */
    private static Map<String, String> queryApi;


    /**
     * Filled by getControllerCacheRatio with three objects keyed by monitor name. Being empty is
     * the only condition that triggers a fetch, so once the map is filled every later ratio
     * monitor on this instance gets the same objects without a new request.
     */
    Map<String, StorageDataCollectionObject> controllerCacheRatio = new HashMap<>();
    /**
     * Filled by getVolumeCacheRatio with the read, write and overall hit-ratio objects, whose rows
     * are keyed by volume-name. Like the controller cache, it is fetched only while empty and then
     * reused for the life of the instance.
     */
    Map<String, StorageDataCollectionObject> volumeCacheRatio = new HashMap<>();
    /**
     * Filled by getHardwareStats with twelve objects, a status one and a value one for each of six
     * sensor types. It stays empty if the sensors response is missing or holds no sensors, which
     * makes the next sensor monitor request the data again.
     */
    Map<String, StorageDataCollectionObject> hardwareStats = new HashMap<>();
    /**
     * Filled by getPoolStats with nine objects built from /api/show/pool-statistics, each keyed by
     * its monitor name and holding one row per pool name.
     */
    Map<String, StorageDataCollectionObject> poolStats = new HashMap<>();


    // Instead of polling for every component, all components and components sub-monitors
    // are fetched at one go
    Map componentStats = new HashMap(); // Cache for Component-Statistics APIs

    // Port target id to port name, used to link initiators to ports
    Map<String, String> portInitiatorMapping = new HashMap<>();

    static {
        
        // key: monitor name, value: [response array id, unique identifier, data key, needs to be calculated]
        monitorKey.put("Storage_Controller_Status", Arrays.asList("controllers", "durable-id", "status", "false"));
        // The fourth element goes through Boolean.parseBoolean into the
        // StorageDataCollectionObject constructor. Every status or health entry in this table uses
        // false, and every numeric reading such as speed, load, counts, bytes or temperature uses
        // true.
        monitorKey.put("Controller_CPUSpeed", Arrays.asList("controllers", "durable-id", "sc-cpu-speed", "true"));
        monitorKey.put("Storage_Controller_Health", Arrays.asList("controllers", "durable-id", "health", "false"));
        // The first element is both the key read from the merged componentStats map and the
        // objectName that getComponentStats passes to parseXMLtoListOfMaps in XML mode. It must
        // therefore name an array that one of the msaApi responses returns, or the monitor
        // produces an object with no rows.
        monitorKey.put("Controller_CPULoad", Arrays.asList("controller-statistics", "durable-id", "cpu-load", "true"));
        monitorKey.put("Controller_WriteCacheUsage", Arrays.asList("controller-statistics", "durable-id",
            "write-cache-used", "true"));
        monitorKey.put("StorageAPI_Controller Bytes/sec", Arrays.asList("controller-statistics", "durable-id",
            "bytes-per-second-numeric", "true"));
        monitorKey.put("Controller_IOPS", Arrays.asList("controller-statistics", "durable-id", "iops", "true"));
        monitorKey
            .put("Controller_Reads", Arrays.asList("controller-statistics", "durable-id", "number-of-reads", "true"));
        monitorKey.put("Controller_Writes", Arrays.asList("controller-statistics", "durable-id", "number-of-writes",
            "true"));
        monitorKey.put("Controller_Data_Read", Arrays.asList("controller-statistics", "durable-id",
            "data-read-numeric", "true"));
        monitorKey.put("Controller_Data_Written", Arrays.asList("controller-statistics", "durable-id",
            "data-written-numeric", "true"));
        // Disk-group entries use name as the row key instead of durable-id. That matches
        // modelDiskGroup, which uses the name field as the DiskPoolComponent id, so collected
        // values line up with the modeled components.
        monitorKey.put("Storage_DiskPool_Status", Arrays.asList("disk-groups", "name", "status", "false"));
        monitorKey.put("Storage_DiskPool_Health", Arrays.asList("disk-groups", "name", "health", "false"));
        monitorKey.put("DiskPool Bytes/sec", Arrays.asList("disk-group-statistics", "name", "bytes-per-second-numeric",
            "true"));
        monitorKey.put("DiskGroup_IOPS", Arrays.asList("disk-group-statistics", "name", "iops", "true"));
        monitorKey.put("DiskPool_Reads", Arrays.asList("disk-group-statistics", "name", "number-of-reads", "true"));
        monitorKey.put("DiskPool_Writes", Arrays.asList("disk-group-statistics", "name", "number-of-writes", "true"));
        monitorKey.put("DiskPool_Data_Read", Arrays.asList("disk-group-statistics", "name", "data-read-numeric",
            "true"));
        monitorKey.put("DiskPool_Data_Written", Arrays.asList("disk-group-statistics", "name", "data-written-numeric",
            "true"));
        // Disk monitors read the drives array that /api/show/disks returns, the same array
        // modelDisk uses. The rows are keyed by durable-id, which is also the DiskComponent id.
        monitorKey.put("Storage_DISK_Status", Arrays.asList("drives", "durable-id", "status", "false"));
        monitorKey.put("Disk_RPM", Arrays.asList("drives", "durable-id", "rpm", "true"));
        monitorKey.put("Disk_LifeRemaining", Arrays.asList("drives", "durable-id", "ssd-life-left-numeric", "true"));
        monitorKey.put("Disk_TotalData_Transferred", Arrays.asList("drives", "durable-id",
            "total-data-transferred-numeric", "true"));
        monitorKey.put("Disk_Average_Response_Time", Arrays.asList("drives", "durable-id", "avg-rsp-time", "true"));
        monitorKey.put("Disk_Temperature", Arrays.asList("drives", "durable-id", "temperature-numeric", "true"));
        monitorKey.put("Storage_DISK_Temperature_Status", Arrays
            .asList("drives", "durable-id", "temperature-status", "false"));
        monitorKey.put("Storage_DISK_Health_Status", Arrays.asList("drives", "durable-id", "health", "false"));
        monitorKey.put("Disk Bytes/sec", Arrays.asList("disk-statistics", "durable-id", "bytes-per-second-numeric",
            "true"));
        monitorKey.put("Storage_Disk Throughput", Arrays.asList("disk-statistics", "durable-id", "iops", "true"));
        monitorKey.put("Disk_Reads", Arrays.asList("disk-statistics", "durable-id", "number-of-reads", "true"));
        monitorKey.put("Disk_Writes", Arrays.asList("disk-statistics", "durable-id", "number-of-writes", "true"));
        monitorKey.put("Disk_Data_Read", Arrays.asList("disk-statistics", "durable-id", "data-read-numeric", "true"));
        monitorKey.put("Disk_Data_Written", Arrays.asList("disk-statistics", "durable-id", "data-written-numeric",
            "true"));
        monitorKey.put("Disk_QUEUELENGTH", Arrays.asList("disk-statistics", "durable-id", "queue-depth", "true"));
        // Chassis rows come from the enclosures array keyed by durable-id, the same id
        // modelEnclosure gives each ChassisComponent. enclosure-power is marked as a numeric
        // reading, unlike the status and health fields.
        monitorKey.put("Storage_Chassis_Status", Arrays.asList("enclosures", "durable-id", "status", "false"));
        monitorKey.put("Storage_Chassis_Power", Arrays.asList("enclosures", "durable-id", "enclosure-power", "true"));
        monitorKey.put("Storage_Chassis_Health_Status", Arrays.asList("enclosures", "durable-id", "health", "false"));
        // The array keys fan and port are singular, matching the keys modelFan and modelPort read
        // from their own responses. A plural key here would find nothing in componentStats.
        monitorKey.put("Storage_Fan_Status", Arrays.asList("fan", "durable-id", "status", "false"));
        monitorKey.put("Storage_Fan_RPM", Arrays.asList("fan", "durable-id", "speed", "true"));
        monitorKey.put("Storage_Fan_Health", Arrays.asList("fan", "durable-id", "health", "false"));
        monitorKey.put("Port Bytes/sec", Arrays.asList("host-port-statistics", "durable-id", "bytes-per-second-numeric",
            "true"));
        monitorKey.put("Port_IOPS", Arrays.asList("host-port-statistics", "durable-id", "iops", "true"));
        monitorKey.put("Port_Reads", Arrays.asList("host-port-statistics", "durable-id", "number-of-reads", "true"));
        monitorKey.put("Port_Writes", Arrays.asList("host-port-statistics", "durable-id", "number-of-writes", "true"));
        monitorKey.put("PORT_Data_Read", Arrays.asList("host-port-statistics", "durable-id", "data-read-numeric",
            "true"));
        monitorKey.put("PORT_Data_Written", Arrays.asList("host-port-statistics", "durable-id", "data-written-numeric",
            "true"));
        monitorKey.put("PORT_queueLength", Arrays.asList("host-port-statistics", "durable-id", "queue-depth", "true"));
        monitorKey.put("PORT_AVG_RESPONSE_TIME", Arrays.asList("host-port-statistics", "durable-id", "avg-rsp-time",
            "true"));
        monitorKey.put("PORT_AVG_READ_RESPONSE_TIME", Arrays.asList("host-port-statistics", "durable-id",
            "avg-read-rsp-time", "true"));
        monitorKey.put("PORT_AVG_WRITE_RESPONSE_TIME", Arrays.asList("host-port-statistics", "durable-id",
            "avg-write-rsp-time", "true"));
        monitorKey.put("Storage_Port_Status", Arrays.asList("port", "durable-id", "status", "false"));
        monitorKey.put("Storage_Port_Health", Arrays.asList("port", "durable-id", "health", "false"));
        // Storage_StoragePool_Status and Storage_Volume_Status both read the health field, not a
        // status field. This matches modelPool and modelVolume, which feed their summaries from
        // health as well.
        monitorKey.put("Storage_StoragePool_Status", Arrays.asList("pools", "name", "health", "false"));
        monitorKey.put("Storage_Powersupply_Status", Arrays.asList("power-supplies", "durable-id", "status", "false"));
        monitorKey.put("Storage_Powersupply_Health", Arrays.asList("power-supplies", "durable-id", "health", "false"));
        monitorKey.put("Storage_Snapshot_Status", Arrays.asList("snapshots", "durable-id", "status", "false"));
        // The system array yields one row per system, keyed by system-name. This is the only
        // status monitor in the table that is not keyed by durable-id or a component name.
        monitorKey.put("Storage_Health_Status", Arrays.asList("system", "system-name", "health", "false"));
        monitorKey.put("Storage_Volume_Status", Arrays.asList("volumes", "durable-id", "health", "false"));
        // Volume statistics rows are keyed by volume-name, like the rows built by
        // getVolumeCacheRatio. modelVolume instead registers volumes under durable-id and keeps
        // volume-name only as the display name.
        monitorKey.put("Volume Bytes/sec", Arrays.asList("volume-statistics", "volume-name", "bytes-per-second-numeric",
            "true"));
        monitorKey.put("Volume_IOPS", Arrays.asList("volume-statistics", "volume-name", "iops", "true"));
        monitorKey.put("Volume_Reads", Arrays.asList("volume-statistics", "volume-name", "number-of-reads", "true"));
        monitorKey.put("Volume_Writes", Arrays.asList("volume-statistics", "volume-name", "number-of-writes", "true"));
        monitorKey.put("Volume_Data_Read", Arrays.asList("volume-statistics", "volume-name", "data-read-numeric",
            "true"));
        monitorKey.put("Volume_Data_Written", Arrays.asList("volume-statistics", "volume-name", "data-written-numeric",
            "true"));
        // write-cache-percent is marked as a numeric reading and passed through as text without
        // scaling. Only the five Bytes/sec monitors are divided in monitordetails.
        monitorKey.put("Volume_WriteCachePresent", Arrays.asList("volume-statistics", "volume-name",
            "write-cache-percent", "true"));

        // Key: monitor name, value: REST API to get data
        queryApi = new HashMap<String, String>() {

            {
                // Each path asks for one system-wide metric. monitordetails reads only the last
                // element of the returned metrics-query array, so every one of these monitors
                // reports a single row keyed by builder.moDisplayName.
                put("Raid Writes/sec", "/api/query/metrics/system.write-iops");
                put("Raid_WriteData/sec", "/api/query/metrics/system.write-bytes-per-second");
                put("Raid_AVG_WRITE_RESPONSE_TIME", "/api/query/metrics/system.write-avg-response-time");
                put("Raid_Avg_Write_QUEUELENGTH", "/api/query/metrics/system.write-avg-queue-depth");
                put("Raid_Write_IOCount", "/api/query/metrics/system.write-io-count");
                put("Raid_Writes", "/api/query/metrics/system.write-num-bytes");
                put("Raid_Reads", "/api/query/metrics/system.read-num-bytes");
                put("Raid Reads/sec", "/api/query/metrics/system.read-iops");
                put("Raid_ReadData/sec", "/api/query/metrics/system.read-bytes-per-second");
                put("Raid_AVG_READ_RESPONSE_TIME", "/api/query/metrics/system.read-avg-response-time");
                put("Raid_Avg_Read_QUEUELENGTH", "/api/query/metrics/system.read-avg-queue-depth");
                put("Raid_Read_IOCount", "/api/query/metrics/system.read-io-count");
                put("Raid_Total_Bytes", "/api/query/metrics/system.total-num-bytes");
                put("Storage Throughput", "/api/query/metrics/system.total-iops");
                put("RAID_Total_Throughput", "/api/query/metrics/system.total-bytes-per-second");
                put("Raid_AVG_RESPONSE_TIME", "/api/query/metrics/system.total-avg-response-time");
            }
        };
    }

    /**
     * Intitalize the Hpe MSA Instance with util and auth header data.
     *
     * @param builder   Instance
     * @param exception Instance
     *
     * @throws Exception
     */
    public HPEMSAApiUtil(StorageInstanceBuilder builder, StorageException exception)
        throws
        Exception
    {
        // builder has to be assigned first: the rest of the constructor and getTestConnection read
        // its url, timeout, deviceProps and modelId. Integer.parseInt on modelId further down
        // throws for a non-numeric id, and that exception leaves the constructor.
        this.builder = builder;
        //intialize util and api instances
        util = new StorageAPIUtil(exception);
        // apiUtil does the JSON-to-Map conversion in every JSON branch, so all JSON responses
        // share its representation of nested objects and arrays.
        apiUtil = com.adventnet.me.opmanager.server.api.APIUtil.getInstance();
        //intialize base header with auth details
        header = util.processHTTPBasicAuthentication(builder.deviceProps.getProperty("username"),
            builder.deviceProps.getProperty("password"), null);
        // datatype json is sent together with the basic-auth properties, so the plain /api/login
        // call in getTestConnection can ask for JSON. Both the XML fallback and the modelId 107
        // path replace the whole header, and these entries are lost.
        header.put("datatype", "json");
        // The same StorageException instance is also handed to StorageAPIUtil above, so errors
        // from HTTP utilities and from the model and monitor methods collect in one object the
        // caller can inspect.
        this.exception = exception;
        //intialize status summary instance
        scs = new StorageComponentStatus(Integer.parseInt(builder.modelId));

        //test connection and get session value
        if ("107".equalsIgnoreCase(builder.modelId)) {
            // For modelId 107 a fresh header replaces the basic-auth one, so that login goes
            // straight to the hashed-credential path and the header carries only datatype until a
            // session key is added.
            header = new Properties();
            header.put("datatype", "api-embed");
            // The hash input is the username, an underscore and the password; for example, user
            // admin with password pw hashes the string admin_pw. The JSON-failure fallback inside
            // getTestConnection builds the same string.
            getTestConnection(util.getMD5Hash(builder.deviceProps.getProperty("username")
                + "_" + builder.deviceProps.getProperty("password")));
        }//Test connection without session value
        else {
            // Passing an empty string selects the plain JSON login branch of getTestConnection,
            // which can still fall back to the hashed XML login if the reply is not JSON.
            getTestConnection("");
        }
    }

    /**
     * Test the connection credentials.
     *
     * @param sessionkey User login MD5
     *
     * @throws Exception
     */
    public void getTestConnection(String sessionkey)
        throws
        Exception
    {
        //disable response printing
        util.toggleResponsePrint();
        // The argument chooses the login style. An empty key means a GET on /api/login with the
        // current header, with the reply parsed as JSON. Any other value is appended to the URL as
        // a hashed credential, and the reply is parsed as XML PROPERTY elements. The two
        // toggleResponsePrint calls at entry and exit surround both branches.
        if (sessionkey.isEmpty()) {
            //get auth value
            String resp = util.sendGET(builder.url + "/api/login", header, builder.timeout, true);
            //check for valid auth value
            if (resp != null && !resp.isEmpty()) {
                // Any exception in this block, including a reply that is not valid JSON, leads to
                // the XML fallback in the catch below instead of ending discovery.
                try {
                    Map resMap = apiUtil.JSONObjectToMap(new JSONObject(resp));
                    if (resMap != null && resMap.containsKey("status")) {
                        // The login reply carries a status array, and only its first element is
                        // examined.
                        List status = util.getListFromMap(resMap, "status");
                        Map statusMap = util.getMapFromList(status, 0);
                        // response-type-numeric 0 is the only value accepted as success. Any other
                        // value leaves isConnected false, and unlike a parse error it does not try
                        // the XML login.
                        if (statusMap.containsKey("response-type-numeric") &&
                            util.getStringFromMap(statusMap, "response-type-numeric").equals("0")) {
                            // The response field of a successful reply is the session key. Putting
                            // it into the shared header makes every later sendGET carry it.
                            String skey = util.getStringFromMap(statusMap, "response");
                            //store the session value
                            header.put("sessionKey", skey);
                            isConnected = true;
                        }
                    }
                } catch (Exception e) {
                    // A reply that cannot be read as JSON is taken as an XML-speaking device. The
                    // header is rebuilt with only datatype xml, which drops basic auth, and this
                    // method recurses with the hashed credentials. The inner call toggles response
                    // printing twice by itself, so the toggles stay paired.
                    out.info("MSA 2050 Response: " + resp);
                    out.info("Error while parsing JSON response. Trying to add as MSA 2040.");
                    out.info(e.getMessage());
                    header = new Properties();
                    header.put("datatype", "xml");
                    getTestConnection(util.getMD5Hash(builder.deviceProps.getProperty("username")
                        + "_" + builder.deviceProps.getProperty("password")));

                }
            } else {
                // A null or empty reply leaves isConnected false and tries no fallback, so the
                // caller sees a failed connection.
                out.info("Discovery failed as MSA 2050, Response is null or empty");
                out.info("Response: " + resp);
            }
        }//validate with session value(MD5)
        else {
            // The hashed credential goes into the URL path. The header at this point carries only
            // a datatype, either xml from the fallback or api-embed from the constructor's modelId
            // 107 path.
            String resp = util.sendGET(builder.url + "/api/login/" + sessionkey, header, builder.timeout, true);
            // skey stays empty if success is reported without any PROPERTY named response. In that
            // case the header would carry an empty sessionKey.
            String skey = "";
            if (resp != null && !resp.isEmpty()) {
                try {
                    Document doc = util.parseXMLString(resp);
                    if (doc != null) {
                        Element rootElement = doc.getDocumentElement();
                        //take property and get the session key
                        NodeList propertyIt = rootElement.getElementsByTagName("PROPERTY");
                        // Every PROPERTY element in the document is scanned. When several are
                        // named response, the last one wins, because skey is overwritten on each
                        // match.
                        for (int i = 0; i < propertyIt.getLength(); i++) {
                            Node node = propertyIt.item(i);
                            if (node.hasAttributes()) {
                                NamedNodeMap attrs = node.getAttributes();
                                Node attr = attrs.getNamedItem("name");
                                if (attr != null && attr.getNodeValue().equals("response")) {
                                    skey = node.getTextContent();
                                }
                                // Success is any PROPERTY named response-type-numeric whose text
                                // is 0. The check does not depend on where that property sits
                                // relative to the response property.
                                if ("response-type-numeric".equalsIgnoreCase(attr.getNodeValue())
                                    && "0".equalsIgnoreCase(node.getTextContent())) {
                                    out.fine("Successful Discoverey as MSA 2040 / Lenovo DS");
                                    isMsa2040 = true;
                                }
                            }
                        }
                    }
                    // Without a successful property the method returns early with isConnected
                    // false. Response printing is toggled first so the toggle at entry is still
                    // undone.
                    if (!isMsa2040) {
                        out.warning("Discovery failed as MSA 2040 / Lenovo DS.");
                        out.info(resp);
                        util.toggleResponsePrint();
                        return;
                    }
                    //store the session key
                    header.put("sessionKey", skey);
                    // datatype changes to api-embed only after the login succeeds. Later replies
                    // are still parsed as XML, because isMsa2040 is now true and every parser
                    // branch checks that flag, not the datatype.
                    isConnected = true;
                    //request embedded api responses
                    header.put("datatype", "api-embed");
                } catch (Exception e) {
                    // An XML parse error is only logged. isConnected and isMsa2040 keep the values
                    // they had, normally both false.
                    out.warning("Error while parsing XML response for MSA 2040 / Lenovo DS");
                    out.throwing(e);
                }
            }
        }
        //enable response printing
        util.toggleResponsePrint();
    }

    /**
     * Get storage object to store in DB along with relationship and performance monitors.
     *
     * @return StorageObject Storage model
     */
    public com.me.opstor.framework.StorageObject modelRaid() {
        // The order of calls matters. modelSystem sets raid.moName, under which the raid is
        // registered. modelPool and modelDisk add to the raid's capacities before freeCapacity is
        // computed at the end. modelPort fills portInitiatorMapping before modelInitiator reads
        // it. Each model method catches its own errors, so one failing component type does not
        // stop the others.
        StorageObject obj = new StorageObject(builder, exception);
        //data linked with various instances
        RaidComponent raid = new RaidComponent();
        //Model System
        modelSystem(raid, obj);
        //model controllers
        modelController(obj);
        //model enclosures
        modelEnclosure(obj);
        //model pool
        modelPool(obj, raid);
        //Model Disk
        modelDisk(obj, raid);
        //model disk group
        modelDiskGroup(obj);
        //model host group
        modelHostGroup(obj);
        //model ports
        modelPort(obj);
        //model snapshot
        modelSnapshot(obj);
        //model volume
        modelVolume(obj);
        //model volume group
        modelVolumeGroup(obj);
        //model initiator
        modelInitiator(obj);
        //model Sensor
        modelSensor(obj);
        //model Fan
        modelFan(obj);
        //model Power supply
        modelPowerSupply(obj);
        //free capacity
        raid.freeCapacity = ("" + (Long.parseLong(raid.configuredCapacity) - Long.parseLong
            (raid.usedCapacity)));
        // freeCapacity, computed just above, is the configured capacity minus the used capacity
        // that modelPool summed. For example, pools with totals 1000 and 500 and used 300 and 100
        // give configured 1500, used 400 and free 1100. This method has no try block, so a
        // non-numeric capacity string throws out of modelRaid.
        return obj;
    }

    /**
     * Model System component fetching system wide details.
     *
     * @param r   Raid component to fill Details
     * @param obj Main storage Object linking each other
     */
    private void modelSystem(RaidComponent r, StorageObject obj) {
        // Every model method follows the same shape, seen first here. It sends a GET for one show
        // URL. In XML mode it collects all OBJECT elements and lets parseXMLtoListOfMaps keep
        // those of one name. In JSON mode it converts the body to a map and takes the named array.
        // Both paths end with a list of maps read through util.
        try {
            List list = null;
            //get system related informations
            String resp =
                util.sendGET(builder.url + "/api/show/system", header, builder.timeout, true);
            //Check for valid response
            if (resp != null && !resp.isEmpty()) {
                //for 2040				
                if (isMsa2040) {
                    Document doc = util.parseXMLString(resp);
                    // A null parsed document returns before the raid is registered at all. A null
                    // or empty response skips parsing but still reaches the registration below
                    // with whatever fields the raid already had.
                    if (doc == null) {
                        return;
                    }
                    Element rootElement = doc.getDocumentElement();
                    NodeList propertyIt = rootElement.getElementsByTagName("OBJECT");
                    //get by object as array of maps

                    list = util.parseXMLtoListOfMaps(propertyIt, "system");

                } else {
                    Map map = apiUtil.JSONObjectToMap(new JSONObject(resp));
                    if (map != null && !map.isEmpty()) {
                        //get by object as array of maps
                        list = util.getListFromMap(map, "system");
                    }
                }
                // Only the first system entry is used, even if the list holds more than one.
                if (list != null && !list.isEmpty()) {
                    //get as map from list
                    Map sysMap = util.getMapFromList(list, 0);
                    //fill general details
                    r.name = util.getStringFromMap(sysMap, "system-name");
                    // moName falls back to the device's IP address when the builder has no
                    // managed-object name. That value is also the key under which the raid is
                    // registered.
                    r.moName = builder.moName == null ? builder.ipAddress : builder.moName;
                    r.location = util.getStringFromMap(sysMap, "system-location");
                    r.description = util.getStringFromMap(sysMap, "system-information");
                    r.vendor = util.getStringFromMap(sysMap, "vendor-name");
                    r.model = util.getStringFromMap(sysMap, "product-id");
                    r.manufacturer = util.getStringFromMap(sysMap, "product-brand");
                    // The node WWN is used as both serial number and component id, so the raid's
                    // identity depends on that field being present in the system response.
                    r.serialNumber = util.getStringFromMap(sysMap, "current-node-wwn");
                    r.id = r.serialNumber;
                    //health status
                    r.additionalData = new HashMap<>();
                    r.additionalData.put("health", util.getStringFromMap(sysMap, "health"));
                    obj.registerComponent(r.moName, r);
                }
            }
            //register Raid component
            obj.registerComponent(r.moName, r);
        } catch (Exception e) {
            // An exception is filed under the raid's own component type. Fields already set on the
            // raid before the failure stay set, and modelRaid goes on to the next model call.
            out.throwing(e);
            //add as critical exceptions to notify user
            exception.addCriticalException(r.getComponentType(), e.getMessage());
        }
    }

    /**
     * Model controller details.
     *
     * @param obj Main storage object
     */
    private void modelController(StorageObject obj) {
        try {
            // Two summaries are fed here: one for controllers, from each controller's status, and
            // one for ports, from the expander and network ports nested inside each controller.
            // modelPort later adds to that same port summary.
            List list = null;
            //get controller status summary instance
            StorageStatusSummary ss =
                obj.getStorageStatusSummaryObject(1, null);
            //get ports status summary instance
            StorageStatusSummary ps =
                obj.getStorageStatusSummaryObject(2, null);
            //get controllers
            String resp =
                util.sendGET(builder.url + "/api/show/controllers", header, builder.timeout, true);
            //Check for valid response
            if (resp != null && !resp.isEmpty()) {
                //For 2040
                if (isMsa2040) {
                    Document doc = util.parseXMLString(resp);
                    if (doc == null) {
                        return;
                    }
                    Element rootElement = doc.getDocumentElement();
                    NodeList propertyIt = rootElement.getElementsByTagName("OBJECT");
                    //get parsed response as array of map
                    list = util.parseXMLtoListOfMaps(propertyIt, "controllers");

                } else {
                    Map map = apiUtil.JSONObjectToMap(new JSONObject(resp));
                    if (map != null && !map.isEmpty()) {
                        //get list from map
                        list = util.getListFromMap(map, "controllers");
                    }
                }
                //check for valid list
                if (list != null && !list.isEmpty()) {
                    for (int i = 0; i < list.size(); i++) {
                        Map conMap = util.getMapFromList(list, i);
                        if (conMap != null && !conMap.isEmpty()) {
                            //get controller details
                            ControllerComponent cc = new ControllerComponent();
                            cc.id = util.getStringFromMap(conMap, "durable-id");
                            // The controller name joins durable-id and controller-id with a space;
                            // for example, ids X and Y give the name X Y. The bare durable-id
                            // stays the component id.
                            cc.name = cc.id + " " + util.getStringFromMap(conMap, "controller-id");
                            cc.status = util.getStringFromMap(conMap, "status");
                            //add status to summary instance
                            scs.setComponentStatus(ss, cc.status);
                            cc.serialnumber = util.getStringFromMap(conMap, "serial-number");
                            cc.version = util.getStringFromMap(conMap, "sc-fw");
                            //get location
                            cc.location = util.getStringFromMap(conMap, "position") + "-" +
                                util.getStringFromMap(conMap, "rotation");
                            cc.model = util.getStringFromMap(conMap, "model");
                            cc.vendor = util.getStringFromMap(conMap, "vendor");
                            cc.description = util.getStringFromMap(conMap, "description");
                            // The parent type is set up front, but the parent id and name are
                            // filled only inside the expander-port loop below.
                            cc.parentComponentType = 4;
                            cc.additionalData = new HashMap<>();
                            cc.additionalData
                                .put("mac-address", util.getStringFromMap(conMap, "mac-address"));
                            cc.additionalData
                                .put("node-wwn", util.getStringFromMap(conMap, "node-wwn"));
                            cc.additionalData
                                .put("ip-address", util.getStringFromMap(conMap, "ip-address"));
                            cc.additionalData
                                .put("sc-cpu-type", util.getStringFromMap(conMap, "sc-cpu-type"));
                            cc.additionalData.put("health", util.getStringFromMap(conMap, "health"));

                            //Model expander ports				
                            List ep = util.getListFromMap(conMap, "expander-ports");
                            // Expander ports nested in a controller become PortComponents of type
                            // 20 whose parent is this controller. They also feed the port summary,
                            // which modelIOM and modelPort add to as well.
                            if (ep != null && !ep.isEmpty()) {
                                for (int j = 0; j < ep.size(); j++) {
                                    Map epMap = util.getMapFromList(ep, j);
                                    if (epMap != null && !epMap.isEmpty()) {
                                        PortComponent pc = new PortComponent();
                                        pc.id = util.getStringFromMap(epMap, "durable-id");
                                        // The port name joins durable-id and the port's own name
                                        // with an underscore, while the id stays the bare
                                        // durable-id.
                                        pc.name = pc.id + "_" + util.getStringFromMap(epMap, "name");
                                        pc.status = util.getStringFromMap(epMap, "status");
                                        scs.setComponentStatus(ps, pc.status);
                                        pc.type = 20L;
                                        pc.parentComponentType = 1;
                                        pc.parentName = cc.name;
                                        pc.parentId = cc.id;
                                        // Each expander port overwrites the controller's parent
                                        // with that port's enclosure-id. The controller therefore
                                        // ends up under the enclosure of its last listed expander
                                        // port. A controller with no expander ports keeps the
                                        // parent fields it was constructed with.
                                        cc.parentId = util.getStringFromMap(epMap, "enclosure-id");
                                        cc.parentName = util.getStringFromMap(epMap, "enclosure-id");
                                        pc.additionalData = new HashMap<>();
                                        pc.additionalData
                                            .put("enclosure", util.getStringFromMap(epMap, "enclosure-id"));
                                        pc.additionalData
                                            .put("health", util.getStringFromMap(epMap, "health"));
                                        obj.registerComponent(pc.id, pc);
                                    }
                                }
                            }

                            //Model Network ports				
                            List nw = util.getListFromMap(conMap, "network-parameters");
                            if (nw != null && !nw.isEmpty()) {
                                for (int j = 0; j < nw.size(); j++) {
                                    Map npmap = util.getMapFromList(nw, j);
                                    if (npmap != null && !npmap.isEmpty()) {
                                        PortComponent pc = new PortComponent();
                                        // Network parameters have no single id field used here, so
                                        // name, durable-id and ip-address are joined with
                                        // underscores and used as both id and name. The same
                                        // interface reported with a new IP address therefore
                                        // registers as a different component.
                                        pc.id = util.getStringFromMap(npmap, "name") + "_" + util
                                            .getStringFromMap(npmap, "durable-id") + "_" + util
                                            .getStringFromMap(npmap, "ip-address");
                                        pc.name = pc.id;
                                        // For network ports the health field serves as status, and
                                        // it is what goes into the port summary.
                                        pc.status = util.getStringFromMap(npmap, "health");
                                        scs.setComponentStatus(ps, pc.status);
                                        // Network ports get type 21, kept apart from the type 20
                                        // used for expander ports.
                                        pc.type = 21L;
                                        pc.speed = util.getStringFromMap(npmap, "link-speed");
                                        pc.parentComponentType = 1;
                                        pc.parentName = cc.name;
                                        pc.parentId = cc.id;
                                        pc.additionalData = new HashMap<>();
                                        pc.additionalData
                                            .put("mac-address", util.getStringFromMap(npmap, "mac-address"));
                                        obj.registerComponent(pc.id, pc);
                                    }
                                }
                            }
                            //for 2050 expanders are saved as controller entity
                            if (!isMsa2040) {
                                //Model Expanders
                                List expander = util.getListFromMap(conMap, "expanders");
                                if (expander != null && !expander.isEmpty()) {
                                    for (int j = 0; j < expander.size(); j++) {
                                        Map emap = util.getMapFromList(expander, j);
                                        if (emap != null && !emap.isEmpty()) {
                                            ControllerComponent ec = new ControllerComponent();
                                            ec.id = util.getStringFromMap(emap, "durable-id");
                                            // Expanders are registered as ControllerComponents
                                            // whose description is Expander. Their enclosure is
                                            // recorded only in additionalData, and no parent link
                                            // or summary entry is set for them.
                                            ec.name = ec.id + " " + util.getStringFromMap(emap, "name");
                                            ec.status = util.getStringFromMap(emap, "status");
                                            ec.description = "Expander";
                                            ec.additionalData = new HashMap<>();
                                            ec.additionalData
                                                .put("enclosure", util.getStringFromMap(emap, "enclosure-id"));
                                            ec.additionalData.put("health", util.getStringFromMap(emap, "health"));
                                            obj.registerComponent(ec.id, ec);
                                        }
                                    }
                                }
                            }
                            //Register Controller
                            obj.registerComponent(cc.id, cc);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception ends the whole controller list. Controllers and ports registered
            // before it stay registered, and the error is filed under the same code used for the
            // controller summary.
            out.throwing(e);
            exception.addCriticalException(1, e.getMessage());
        }
    }

    /**
     * Model Enclosure details.
     *
     * @param obj Main pbject to link component.
     */
    private void modelEnclosure(StorageObject obj) {
        // Enclosures become ChassisComponents. Their io-modules are handed to modelIOM before each
        // enclosure is registered, and each enclosure's status is added to the chassis summary.
        try {
            String resp = util
                .sendGET(builder.url + "/api/show/enclosures", header, builder.timeout, true);
            List list = null;
            //get ss
            StorageStatusSummary ss =
                obj.getStorageStatusSummaryObject(4, null);
            if (resp != null && !resp.isEmpty()) {
                if (isMsa2040) {
                    Document doc = util.parseXMLString(resp);
                    if (doc == null) {
                        return;
                    }
                    Element rootElement = doc.getDocumentElement();
                    NodeList propertyIt = rootElement.getElementsByTagName("OBJECT");
                    //get by object as array of maps

                    list = util.parseXMLtoListOfMaps(propertyIt, "enclosures");
                } else {
                    Map map = apiUtil.JSONObjectToMap(new JSONObject(resp));
                    if (map != null && !map.isEmpty()) {
                        list = util.getListFromMap(map, "enclosures");
                    }
                }
                if (list != null && !list.isEmpty()) {
                    for (int i = 0; i < list.size(); i++) {
                        Map encmap = util.getMapFromList(list, i);
                        if (encmap != null && !encmap.isEmpty()) {
                            ChassisComponent cc = new ChassisComponent();
                            cc.id = util.getStringFromMap(encmap, "durable-id");
                            // The enclosure name falls back to the durable-id when the name field
                            // is absent or empty, so every chassis gets a usable display name.
                            cc.name =
                                util.getStringFromMap(encmap, "name") == null || util
                                    .getStringFromMap(encmap, "name").isEmpty() ?
                                    util.getStringFromMap(encmap, "durable-id")
                                    : util.getStringFromMap(encmap, "name");
                            cc.model = util.getStringFromMap(encmap, "model");
                            cc.manufacturer = util.getStringFromMap(encmap, "vendor");
                            //get serial no 
                            cc.serialNumber = util.getStringFromMap(encmap, "enclosure-wwn");
                            // type is taken as text from the response, not mapped to a code the
                            // way port types are.
                            cc.type = util.getStringFromMap(encmap, "type");
                            cc.status = util.getStringFromMap(encmap, "status");
                            //add status
                            scs.setComponentStatus(ss, cc.status);
                            //additional details
                            cc.additionalData = new HashMap<>();
                            cc.additionalData.put("health", util.getStringFromMap(encmap, "health"));
                            cc.additionalData
                                .put("enclosure-power", util.getStringFromMap(encmap, "enclosure-power"));
                            // A location string is built only when both rack-number and
                            // rack-position are non-empty. Rack 0 and position 1 give Rack 0 -
                            // Position 1. A non-empty location field L is put in front: Enclosure
                            // Location L - Rack 0 - Position 1.
                            if (util.getStringFromMap(encmap, "rack-number") != null && !util
                                .getStringFromMap(encmap, "rack-number").isEmpty()
                                && util.getStringFromMap(encmap, "rack-position") != null && !util
                                .getStringFromMap(encmap, "rack-position").isEmpty()) {
                                // The location field itself is not null-checked here. If it is
                                // absent, the isEmpty call throws and ends the enclosure loop
                                // through the catch below.
                                cc.additionalData.put("location", util.getStringFromMap(encmap, "location")
                                    .isEmpty() ?
                                    "Rack " + util.getStringFromMap(encmap, "rack-number") + " - Position "
                                        + util.getStringFromMap(encmap, "rack-position") :
                                    "Enclosure Location " + util.getStringFromMap(encmap, "location") + " - Rack "
                                        + util.getStringFromMap(encmap, "rack-number") + " - Position " + util
                                        .getStringFromMap(encmap, "rack-position"));
                            } else {
                                // NA marks an enclosure whose rack number or position is not
                                // reported.
                                cc.additionalData.put("location", "NA");
                            }
                            cc.additionalData.put("diskCount", util.getStringFromMap(encmap, "number-of-disks"));
                            cc.additionalData
                                .put("powerSupplyCount", util.getStringFromMap(encmap, "number-of-power-supplies"));

                            //model ports based on IO-Modules				
                            List iomList = util.getListFromMap(encmap, "io-modules");
                            // modelIOM catches its own exceptions. A bad IO module entry is
                            // reported under its own code, and this enclosure is still registered
                            // afterwards.
                            this.modelIOM(iomList, obj, cc);
                            obj.registerComponent(cc.id, cc);
                        }
                    }
                }
            }
        } catch (Exception e) {
            out.throwing(e);
            exception.addCriticalException(4, e.getMessage());
        }
    }

    /**
     * Model IOM details.
     *
     * @param iomList List of iom from enclosures
     * @param obj     Main storage object
     * @param enc     Chassis component to link iom
     */
    private void modelIOM(List iomList, StorageObject obj, ChassisComponent enc) {
        // Builds shelf components from one enclosure's io-modules list, plus their expander ports
        // and, in JSON mode, their expanders. Each shelf gets the enclosure as parent, and each
        // shelf is registered after its nested entries.
        try {
            //get ports summary instance
            StorageStatusSummary ps =
                obj.getStorageStatusSummaryObject(2, null);
            if (iomList != null && !iomList.isEmpty()) {
                for (int i = 0; i < iomList.size(); i++) {
                    Map iomMap = util.getMapFromList(iomList, i);
                    if (iomMap != null && !iomMap.isEmpty()) {
                        // Shelves store status in onlineState and health in healthstate. They do
                        // not feed a summary of their own.
                        ShelfComponent sc = new ShelfComponent();
                        sc.id = util.getStringFromMap(iomMap, "durable-id");
                        sc.name = util.getStringFromMap(iomMap, "name");
                        sc.serialNumber = util.getStringFromMap(iomMap, "serial-number");
                        sc.onlineState = util.getStringFromMap(iomMap, "status");
                        sc.healthstate = util.getStringFromMap(iomMap, "health");
                        // The location joins position and rotation with a spaced dash, unlike the
                        // unspaced dash in modelController.
                        sc.location = util.getStringFromMap(iomMap, "position") + " - " + util
                            .getStringFromMap(iomMap, "rotation");
                        sc.parentId = enc.id;
                        sc.parentComponentType = 4;
                        sc.parentName = enc.name;
                        sc.additionalData = new HashMap<>();
                        sc.additionalData.put("controller", util.getStringFromMap(iomMap, "controller-id"));
                        //model IOM ports
                        List expList = util.getListFromMap(iomMap, "expander-ports");
                        if (expList != null && !expList.isEmpty()) {
                            for (int j = 0; j < expList.size(); j++) {
                                Map epMap = util.getMapFromList(expList, j);
                                // Ports under an IO module get type 20, like controller expander
                                // ports, and feed the same port summary. No parent fields are set
                                // on them; their enclosure is recorded only in additionalData.
                                PortComponent pc = new PortComponent();
                                pc.id = util.getStringFromMap(epMap, "durable-id");
                                pc.name = pc.id + "_" + util.getStringFromMap(epMap, "name");
                                pc.status = util.getStringFromMap(epMap, "status");
                                scs.setComponentStatus(ps, pc.status);
                                pc.type = 20L;
                                pc.additionalData = new HashMap<>();
                                pc.additionalData
                                    .put("enclosure", util.getStringFromMap(epMap, "enclosure-id"));
                                pc.additionalData.put("health", util.getStringFromMap(epMap, "health"));
                                obj.registerComponent(pc.id, pc);
                            }
                        }

                        //for 2050 IOM is connected to controller much like expander
                        if (!isMsa2040) {
                            //model controllers and link controllers
                            List clist = util.getListFromMap(iomMap, "expanders");
                            // In JSON mode, expanders nested in an IO module are registered as
                            // ControllerComponents described as Expander, just as modelController
                            // does for expanders nested in controllers.
                            if (clist != null && !clist.isEmpty()) {
                                for (int j = 0; j < clist.size(); j++) {
                                    Map cmap = util.getMapFromList(clist, j);
                                    ControllerComponent cc = new ControllerComponent();
                                    cc.id = util.getStringFromMap(cmap, "durable-id");
                                    cc.name = cc.id + " " + util.getStringFromMap(cmap, "name");
                                    cc.status = util.getStringFromMap(cmap, "status");
                                    cc.description = "Expander";
                                    cc.additionalData = new HashMap<>();
                                    cc.additionalData.put("enclosure", util.getStringFromMap(cmap, "enclosure-id"));
                                    cc.additionalData.put("health", util.getStringFromMap(cmap, "health"));
                                    obj.registerComponent(cc.id, cc);
                                }
                            }
                        }
                        //register IOM
                        obj.registerComponent(sc.id, sc);
                    }
                }
            }
        } catch (Exception e) {
            out.throwing(e);
            // Errors are reported under their own code and do not reach modelEnclosure's catch, so
            // the enclosure loop keeps going.
            exception.addCriticalException(25, e.getMessage());
        }
    }

    /**
     * Model Pool details.
     *
     * @param obj Main object to register components
     * @param r   Raid component to link components
     */
    private void modelPool(StorageObject obj, RaidComponent r) {
        try {
            // Pools are read before disks and disk groups. Along the way their capacities are
            // added to the raid's configured and used totals.
            String resp = util.sendGET(builder.url + "/api/show/pools", header, builder.timeout, true);

            //rename nested disk-groups arrays to disk-groups-list
            if(!isMsa2040 && resp != null && resp.contains("\"disk-groups\"")){
                // In JSON mode only occurrences of "disk-groups" directly followed by an array are
                // renamed to disk-groups-list. A non-array disk-groups value keeps its name and is
                // the one read as diskgroupcount below. The replacement is plain text, so it
                // depends on that exact spacing in the body.
                resp = resp.replace("\"disk-groups\":[","\"disk-groups-list\":[");
            }

            // The pool summary is fed from each pool's health field, because no status field is
            // read for pools.
            StorageStatusSummary ss =
                obj.getStorageStatusSummaryObject(8, null);
            List list = null;
            if (resp != null && !resp.isEmpty()) {
                if (isMsa2040) {
                    Document doc = util.parseXMLString(resp);
                    if (doc == null) {
                        return;
                    }
                    Element rootElement = doc.getDocumentElement();
                    NodeList propertyIt = rootElement.getElementsByTagName("OBJECT");
                    //get by object as array of maps

                    list = util.parseXMLtoListOfMaps(propertyIt, "pools");
                } else {
                    Map map = apiUtil.JSONObjectToMap(new JSONObject(resp));
                    if (map != null && !map.isEmpty()) {
                        list = util.getListFromMap(map, "pools");
                    }
                }
                if (list != null && !list.isEmpty()) {
                    for (int i = 0; i < list.size(); i++) {
                        Map poolMap = util.getMapFromList(list, i);
                        if (poolMap != null && !poolMap.isEmpty()) {
                            //create storagepool component
                            StoragePoolComponent sc = new StoragePoolComponent();
                            // The pool name is also the id. Snapshots, volumes and disk groups
                            // record their parent pool by name, so these ids are what those links
                            // point to.
                            sc.name = util.getStringFromMap(poolMap, "name");
                            // use name as id
                            sc.id = sc.name;
                            sc.type = util.getStringFromMap(poolMap, "storage-type");
                            sc.no_volumes = util.getStringFromMap(poolMap, "volumes");
                            //get block size if unavailable consider default 512
                            Integer blockSize = Integer.valueOf(util.getStringFromMap(poolMap, "blocksize") != null ?
                                util.getStringFromMap(poolMap, "blocksize") : "512");
                            // blocksize falls back to 512 only when the field is absent. For
                            // example, total-size-numeric 2000000 with blocksize 512 gives
                            // 1024000000. The result is then added to the raid's configured
                            // capacity.
                            sc.totalCapacity =
                                "" + (Long.parseLong(util.getStringFromMap(poolMap, "total-size-numeric")) *
                                    blockSize);
                            //add to raid properties too
                            r.configuredCapacity = "" + (Long.parseLong(r.configuredCapacity) + Long
                                .parseLong(sc.totalCapacity));
                            // Free capacity uses the same block size. For example,
                            // total-avail-numeric 500000 gives 256000000 at 512 per block.
                            sc.freeCapacity =
                                "" + (Long.parseLong(util.getStringFromMap(poolMap, "total-avail-numeric")) *
                                    blockSize);
                            // Used capacity is total minus free; with the numbers above,
                            // 1024000000 minus 256000000 gives 768000000. It is then added to the
                            // raid's used capacity, which modelRaid later subtracts from the
                            // configured capacity.
                            sc.usedCapacity = "" + (Long.parseLong(sc.totalCapacity) - Long.parseLong
                                (sc.freeCapacity));
                            //add to raid properties too
                            r.usedCapacity = "" + (Long.parseLong(r.usedCapacity) + Long.parseLong(sc.usedCapacity));
                            //add raid 
                            sc.parentComponentType = 1;
                            //save owner details;
                            sc.parentName = util.getStringFromMap(poolMap, "owner");
                            // The owner text becomes the parent name and owner-numeric the parent
                            // id, under parent type 1.
                            sc.parentId = util.getStringFromMap(poolMap, "owner-numeric");
                            scs.setComponentStatus(ss, util.getStringFromMap(poolMap, "health"));
                            //additional details
                            sc.additionalData = new HashMap();
                            if(isMsa2040){
                                // In XML mode disk-groups may come back as a nested list, whose
                                // size is then the count; otherwise its text is stored as it is.
                                if(poolMap.get("disk-groups") instanceof List){
                                    sc.additionalData.put("diskgroupcount", util.getListFromMap(poolMap, "disk-groups").size());
                                }
                                else{
                                    sc.additionalData.put("diskgroupcount",util.getStringFromMap(poolMap, "disk-groups"));
                                }
                            }
                            else{
                                // In JSON mode the nested array was renamed before parsing, so
                                // disk-groups is read here as text.
                                sc.additionalData.put("diskgroupcount",util.getStringFromMap(poolMap, "disk-groups"));
                            }
                            
                            sc.additionalData.put("job", util.getStringFromMap(poolMap, "utility-running"));
                            sc.additionalData.put("health", util.getStringFromMap(poolMap, "health"));
                            obj.registerComponent(sc.id, sc);
                        }
                    }
                }
            }
        } catch (Exception e) {
            out.throwing(e);
            // An exception stops the pool loop. The raid keeps the capacity totals added so far,
            // so modelRaid's free capacity reflects only the pools handled before the failure.
            exception.addCriticalException(8, e.getMessage());
        }
    }

    /**
     * Model Disks.
     *
     * @param obj Main
     * @param r   Raid
     */
    private void modelDisk(StorageObject obj, RaidComponent r) {
        // Disks add to two raid fields: noOfDrives, the size of the list, and rawCapacity, the
        // running sum of disk sizes.
        try {
            String resp =
                util.sendGET(builder.url + "/api/show/disks", header, builder.timeout, true);
            StorageStatusSummary ss =
                obj.getStorageStatusSummaryObject(7, null);
            List list = null;
            if (resp != null && !resp.isEmpty()) {
                if (isMsa2040) {
                    Document doc = util.parseXMLString(resp);
                    if (doc == null) {
                        return;
                    }
                    Element rootElement = doc.getDocumentElement();
                    NodeList propertyIt = rootElement.getElementsByTagName("OBJECT");
                    //get by object as array of maps

                    list = util.parseXMLtoListOfMaps(propertyIt, "drives");
                } else {
                    Map map = apiUtil.JSONObjectToMap(new JSONObject(resp));
                    if (map != null && !map.isEmpty()) {
                        list = util.getListFromMap(map, "drives");
                    }
                }
                if (list != null && !list.isEmpty()) {
                    //get no of disks and add it to raid
                    r.noOfDrives = String.valueOf(list.size());
                    for (int i = 0; i < list.size(); i++) {
                        Map diskMap = util.getMapFromList(list, i);
                        if (diskMap != null && !diskMap.isEmpty()) {
                            DiskComponent dc = new DiskComponent();
                            dc.id = util.getStringFromMap(diskMap, "durable-id");
                            dc.name = dc.id;
                            dc.parentComponentType = 4;
                            dc.parentId = util.getStringFromMap(diskMap, "enclosure-id");
                            dc.parentName = util.getStringFromMap(diskMap, "enclosure-id");
                            dc.location = util.getStringFromMap(diskMap, "location");
                            dc.serialNumber = util.getStringFromMap(diskMap, "serial-number");
                            dc.vendor = util.getStringFromMap(diskMap, "vendor");
                            dc.model = util.getStringFromMap(diskMap, "model");
                            dc.speed = util.getStringFromMap(diskMap, "rpm");
                            dc.diskType = util.getStringFromMap(diskMap, "architecture");
                            dc.description = util.getStringFromMap(diskMap, "description");
                            dc.temperature = util.getStringFromMap(diskMap, "temperature");
                            dc.healthStatus = util.getStringFromMap(diskMap, "health");
                            //map disk usage to online status
                            String status = util.getStringFromMap(diskMap, "usage");
                            // A null usage leaves onlineStatus as the DiskComponent was
                            // constructed.
                            if (status != null) {
                                // Usage text selects an entry of diskOnlineStatus. AVAIL, VIRTUAL
                                // POOL and LEFTOVR select index 0, GLOBAL SP selects index 2, and
                                // UNUSABLE and FAILED select index 1. Any other usage leaves
                                // onlineStatus unchanged.
                                switch (status) {
                                    case "AVAIL":
                                    case "VIRTUAL POOL":
                                    case "LEFTOVR":
                                        dc.onlineStatus = dc.diskOnlineStatus[0];
                                        break;
                                    case "GLOBAL SP":
                                        dc.onlineStatus = dc.diskOnlineStatus[2];
                                        break;
                                    // UNUSABLE has no statements of its own and falls through to
                                    // FAILED, so both get the same status.
                                    case "UNUSABLE":

                                    case "FAILED":
                                        dc.onlineStatus = dc.diskOnlineStatus[1];
                                        break;
                                }
                            }
                            //disk group of the disk
                            String diskGroup = util.getStringFromMap(diskMap, "disk-group");
                            // The disk summary counts the mapped online status, not the health
                            // field. A disk whose usage is not in the switch is counted with
                            // whatever onlineStatus it started with.
                            scs.setComponentStatus(ss, dc.onlineStatus);
                            dc.associatedPool = util.getStringFromMap(diskMap, "storage-pool-name");
                            // As in modelPool, the block size defaults to 512 only when the field
                            // is absent.
                            Integer blockSize = Integer.valueOf(util.getStringFromMap(diskMap, "blocksize") != null ?
                                util.getStringFromMap(diskMap, "blocksize") : "512");
                            // For example, size-numeric 1000000 at 512 per block gives 512000000.
                            // That value is both the configured and the raw capacity, and it is
                            // added to the raid's rawCapacity.
                            dc.configuredCapacity =
                                "" + (Long.parseLong(util.getStringFromMap(diskMap, "size-numeric")) *
                                    blockSize);
                            dc.rawCapacity = dc.configuredCapacity;
                            //add for raid
                            r.rawCapacity = String.valueOf(Long.parseLong(r.rawCapacity) + Long.parseLong(dc
                                .rawCapacity));
                            //additional details
                            dc.additionalData = new HashMap();
                            dc.additionalData.put("ssd-life-left", util.getStringFromMap(diskMap, "ssd-life-left"));
                            dc.additionalData.put("usage", util.getStringFromMap(diskMap, "usage"));
                            dc.additionalData
                                .put("current-job-completion", util.getStringFromMap(diskMap, "current-job-completion"));
                            // The disk group is kept only as text in additionalData, with no
                            // parent link to the DiskPoolComponent of that name.
                            dc.additionalData.put("disk-group", diskGroup);
                            dc.additionalData
                                .put("temperature-status", util.getStringFromMap(diskMap, "temperature-status"));
                            dc.additionalData.put("status", util.getStringFromMap(diskMap, "status"));
                            obj.registerComponent(dc.id, dc);
                        }
                    }
                }
            }
        } catch (Exception e) {
            out.throwing(e);
            exception.addCriticalException(7, e.getMessage());
        }
    }

    /**
     * Model Host Group and its links.
     *
     * @param obj Main Object to register components
     */
    private void modelHostGroup(StorageObject obj) {
        // Host groups and the hosts inside them are modeled from one response. No status summary
        // is used for either.
        try {
            String resp =
                util.sendGET(builder.url + "/api/show/host-groups", header, builder.timeout, true);
            List list = null;
            if (resp != null && !resp.isEmpty()) {
                if (isMsa2040) {
                    Document doc = util.parseXMLString(resp);
                    if (doc == null) {
                        return;
                    }
                    Element rootElement = doc.getDocumentElement();
                    NodeList propertyIt = rootElement.getElementsByTagName("OBJECT");
                    //get by object as array of maps

                    list = util.parseXMLtoListOfMaps(propertyIt, "host-group");
                } else {
                    Map map = apiUtil.JSONObjectToMap(new JSONObject(resp));
                    if (map != null && !map.isEmpty()) {
                        list = util.getListFromMap(map, "host-group");
                    }
                }
                if (list != null && !list.isEmpty()) {
                    for (int i = 0; i < list.size(); i++) {
                        Map hostMap = util.getMapFromList(list, i);
                        HostGroupComponent hc = new HostGroupComponent();
                        if (hostMap != null) {
                            // The nested host list is read before the placeholder check, so hosts
                            // are modeled for every group entry, the ungrouped placeholder
                            // included.
                            List host = util.getListFromMap(hostMap, "host");
                            // The ungrouped placeholder, recognised by durable-id HGU, name
                            // -ungrouped- or serial-number UNGROUPEDHOSTS, gets no
                            // HostGroupComponent. modelHost still runs for its hosts, so ungrouped
                            // hosts are modeled too.
                            if (!("HGU".equals(util.getStringFromMap(hostMap, "durable-id")) ||
                                    "-ungrouped-".equals(util.getStringFromMap(hostMap, "name")) ||
                                    "UNGROUPEDHOSTS".equals(util
                                    .getStringFromMap(hostMap, "serial-number")))) {
                                hc.id = util.getStringFromMap(hostMap, "durable-id");
                                //to avoid two hosts groups with same name
                                hc.name = util.getStringFromMap(hostMap, "name") + hc.id;
                                // The name is first made unique by appending the durable-id. If
                                // that combined name repeats, its counter is raised and the raw
                                // name plus the counter is used. A first HG with id 7 gives HG7; a
                                // second entry with the same name and id becomes HG_1, and a third
                                // becomes HG_2.
                                if(hostGroup.containsKey(hc.name)){
                                    hostGroup.put(hc.name,hostGroup.get(hc.name) + 1);
                                    hc.name = util.getStringFromMap(hostMap, "name") + "_" + hostGroup.get(hc.name);
                                }
                                else{
                                    hostGroup.put(hc.name,0);
                                }
                                hc.additionalData = new HashMap<>();
                                hc.additionalData.put("totalhost", util.getStringFromMap(hostMap, "member-count"));
                                // displayName keeps the raw name from the device, so the display
                                // does not show the appended id or counter.
                                hc.additionalData.put("displayName", util.getStringFromMap(hostMap, "name"));
                                hc.additionalData.put("slno", util.getStringFromMap(hostMap, "serial-number"));
                                obj.registerComponent(hc.id, hc);
                            }
                            //model host and links
                            this.modelHost(host, obj);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, including one from modelHost, ends the host-group loop and is filed
            // as a critical exception.
            out.throwing(e);
            exception.addCriticalException(13, e.getMessage());
        }
    }

    /**
     * Model Host.
     *
     * @param host host list
     * @param obj  Main to register
     */
    private void modelHost(List host, StorageObject obj) {
        // Called once per host group with that group's nested host list. Entries that are null are
        // skipped, and hosts carry their group only as the group-key text.
        for (int i = 0; i < host.size(); i++) {
            if (host.get(i) != null) {
                Map hostMap = util.getMapFromList(host, i);
                //skip placeholder hosts
                if ((util.getStringFromMap(hostMap, "durable-id").equals("HU") ||
                    util.getStringFromMap(hostMap, "name").equals("-nohost-")) ||
                    util.getStringFromMap(hostMap, "serial-number").equals("NOHOST")) {
                    // Placeholder hosts, recognised by durable-id HU, name -nohost- or
                    // serial-number NOHOST, are left out.
                    continue;
                }
                HostComponent hc = new HostComponent();
                hc.id = util.getStringFromMap(hostMap, "durable-id");
                hc.name = util.getStringFromMap(hostMap, "name");
                // hostGroup holds the group-key from the response, not the de-duplicated name
                // modelHostGroup gives the group component.
                hc.hostGroup = util.getStringFromMap(hostMap, "group-key");
                hc.host_wwn = util.getStringFromMap(hostMap, "serial-number");
                hc.additionalData = new HashMap<>();
                hc.additionalData.put("totalinitiator", util.getStringFromMap(hostMap, "member-count"));
                obj.registerComponent(hc.id, hc);
            }
        }
    }

    /**
     * Model Ports.
     *
     * @param obj Main
     */
    private void modelPort(StorageObject obj) {
        try {
            // Ports from /api/show/ports feed the same port summary that modelController and
            // modelIOM fill with nested ports.
            String resp = util.sendGET(builder.url + "/api/show/ports", header, builder.timeout, true);
            StorageStatusSummary ss =
                obj.getStorageStatusSummaryObject(2, null);
            List list = null;
            if (resp != null && !resp.isEmpty()) {
                if (isMsa2040) {
                    Document doc = util.parseXMLString(resp);
                    if (doc == null) {
                        return;
                    }
                    Element rootElement = doc.getDocumentElement();
                    NodeList propertyIt = rootElement.getElementsByTagName("OBJECT");
                    //get by object as array of maps

                    list = util.parseXMLtoListOfMaps(propertyIt, "port");
                } else {
                    Map map = apiUtil.JSONObjectToMap(new JSONObject(resp));
                    if (map != null && !map.isEmpty()) {
                        list = util.getListFromMap(map, "port");
                    }
                }
                if (list != null && !list.isEmpty()) {
                    for (int i = 0; i < list.size(); i++) {
                        Map portMap = util.getMapFromList(list, i);
                        if (portMap != null && !portMap.isEmpty()) {
                            PortComponent pc = new PortComponent();
                            pc.id = util.getStringFromMap(portMap, "durable-id");
                            pc.name = pc.id + "_" + util.getStringFromMap(portMap, "port");
                            pc.parentComponentType = 1;
                            pc.parentName = util.getStringFromMap(portMap, "controller");
                            pc.parentId = util.getStringFromMap(portMap, "controller");
                            pc.speed = util.getStringFromMap(portMap, "actual-speed");
                            // target-id becomes the port WWN and the key of portInitiatorMapping,
                            // which modelInitiator looks up with each initiator's id. That is why
                            // modelRaid runs this method first. A repeated target-id keeps the
                            // name of the last port.
                            pc.wwn = util.getStringFromMap(portMap, "target-id");
                            //port initiator mapping
                            portInitiatorMapping.put(pc.wwn, pc.name);
                            String type = util.getStringFromMap(portMap, "port-type");
                            // A null port-type is turned into an empty string because switching on
                            // a null String throws NullPointerException.
                            type = type == null ? "" : type;
                            // iSCSI, FC, SAS and Unknown each map to a fixed type code. Any other
                            // port-type leaves pc.type as the PortComponent was constructed.
                            switch (type) {
                                case "iSCSI":
                                    pc.type = 9L;
                                    break;
                                case "FC":
                                    pc.type = 4L;
                                    break;
                                case "SAS":
                                    pc.type = 3L;
                                    break;
                                case "Unknown":
                                    pc.type = 1L;
                                    break;
                            }
                            // Ports use the status field both on the component and in the summary;
                            // health goes only into additionalData.
                            pc.status = util.getStringFromMap(portMap, "status");
                            //add for summary
                            scs.setComponentStatus(ss, pc.status);
                            pc.additionalData = new HashMap<>();
                            pc.additionalData.put("health", util.getStringFromMap(portMap, "health"));
                            obj.registerComponent(pc.id, pc);
                        }
                    }
                }
            }
        } catch (Exception e) {
            out.throwing(e);
            exception.addCriticalException(2, e.getMessage());
        }
    }

    /**
     * Model Disk Group and links.
     *
     * @param obj Main
     */
    private void modelDiskGroup(StorageObject obj) {
        // Disk groups become DiskPoolComponents under their pool. Their status feeds a summary
        // whose code is also the one used when reporting errors here.
        try {
            String resp =
                util.sendGET(builder.url + "/api/show/disk-groups", header, builder.timeout, true);
            StorageStatusSummary ss =
                obj.getStorageStatusSummaryObject(19, null);
            List list = null;
            if (resp != null && !resp.isEmpty()) {
                if (isMsa2040) {
                    Document doc = util.parseXMLString(resp);
                    if (doc == null) {
                        return;
                    }
                    Element rootElement = doc.getDocumentElement();
                    NodeList propertyIt = rootElement.getElementsByTagName("OBJECT");
                    //get by object as array of maps

                    list = util.parseXMLtoListOfMaps(propertyIt, "disk-groups");
                } else {
                    Map map = apiUtil.JSONObjectToMap(new JSONObject(resp));
                    if (map != null && !map.isEmpty()) {
                        list = util.getListFromMap(map, "disk-groups");
                    }
                }
                if (list != null && !list.isEmpty()) {
                    for (int i = 0; i < list.size(); i++) {
                        Map diskMap = util.getMapFromList(list, i);
                        if (diskMap != null && !diskMap.isEmpty()) {
                            DiskPoolComponent dpc = new DiskPoolComponent();
                            // The disk-group name is the id, matching the name key the disk-group
                            // monitors in monitorKey use for their rows.
                            dpc.id = util.getStringFromMap(diskMap, "name");
                            dpc.name = dpc.id;
                            dpc.status = util.getStringFromMap(diskMap, "status");
                            scs.setComponentStatus(ss, dpc.status);
                            // Integer.parseInt throws on a missing or non-numeric diskcount.
                            // Through the catch below, that ends the loop for all remaining
                            // groups.
                            dpc.no_of_disks = Integer.parseInt(util.getStringFromMap(diskMap, "diskcount"));
                            dpc.type = util.getStringFromMap(diskMap, "storage-type");
                            dpc.parentComponentType = 8;
                            dpc.parentName = util.getStringFromMap(diskMap, "pool");
                            dpc.parentId = util.getStringFromMap(diskMap, "pool");
                            // Unlike pools and disks, there is no 512 default here. A missing
                            // blocksize makes Integer.valueOf throw and ends the loop.
                            Integer blockSize = Integer.valueOf(util.getStringFromMap(diskMap, "blocksize"));
                            dpc.totalcapacity =
                                "" + (Long.parseLong(util.getStringFromMap(diskMap, "size-numeric")) *
                                    blockSize);
                            dpc.freecapacity =
                                "" + (Long.parseLong(util.getStringFromMap(diskMap, "freespace-numeric")) *
                                    blockSize);
                            // Used capacity is (size minus free) times the block size. Size 2000
                            // and free 500 blocks at 512 give total 1024000, free 256000 and used
                            // 768000.
                            dpc.usedcapacity =
                                "" + ((Long.parseLong(util.getStringFromMap(diskMap, "size-numeric")) - Long
                                    .parseLong(util.getStringFromMap(diskMap, "freespace-numeric"))) * blockSize);
                            //additional details
                            dpc.additionalData = new HashMap<>();
                            dpc.additionalData
                                .put("pool-percentage", util.getStringFromMap(diskMap, "pool-percentage"));
                            dpc.additionalData
                                .put("performance-rank", util.getStringFromMap(diskMap, "performance-rank"));
                            dpc.additionalData.put("raidtype", util.getStringFromMap(diskMap, "raidtype"));
                            dpc.additionalData
                                .put("create-date", util.getStringFromMap(diskMap, "create-date"));
                            dpc.additionalData
                                .put("current-job", util.getStringFromMap(diskMap, "current-job"));
                            dpc.additionalData.put("current-job-completion",
                                util.getStringFromMap(diskMap, "current-job-completion"));
                            dpc.additionalData.put("num-array-partitions",
                                util.getStringFromMap(diskMap, "num-array-partitions"));
                            dpc.additionalData.put("serial-number", util.getStringFromMap(diskMap, "serial-number"));
                            dpc.additionalData.put("health", util.getStringFromMap(diskMap, "health"));
                            obj.registerComponent(dpc.id, dpc);
                        }
                    }
                }
            }
        } catch (Exception e) {
            out.throwing(e);
            // The error code matches the summary code taken at the top of the method.
            exception.addCriticalException(19, e.getMessage());
        }
    }

    /**
     * Model snapshot and links.
     *
     * @param obj Main
     */
    private void modelSnapshot(StorageObject obj) {
        // Snapshots are placed under their storage pool by name and feed a snapshot summary from
        // their status field.
        try {
            String resp =
                util.sendGET(builder.url + "/api/show/snapshots", header, builder.timeout, true);
            StorageStatusSummary ss =
                obj.getStorageStatusSummaryObject(12, null);
            List list = null;
            if (resp != null && !resp.isEmpty()) {
                if (isMsa2040) {
                    Document doc = util.parseXMLString(resp);
                    if (doc == null) {
                        return;
                    }
                    Element rootElement = doc.getDocumentElement();
                    NodeList propertyIt = rootElement.getElementsByTagName("OBJECT");
                    //get by object as array of maps

                    list = util.parseXMLtoListOfMaps(propertyIt, "snapshots");
                } else {
                    Map map = apiUtil.JSONObjectToMap(new JSONObject(resp));
                    if (map != null && !map.isEmpty()) {
                        list = util.getListFromMap(map, "snapshots");
                    }
                }
                if (list != null && !list.isEmpty()) {
                    for (int i = 0; i < list.size(); i++) {
                        Map snapMap = util.getMapFromList(list, i);
                        if (snapMap != null && !snapMap.isEmpty()) {
                            SnapshotComponent sc = new SnapshotComponent();
                            sc.id = util.getStringFromMap(snapMap, "durable-id");
                            sc.name = util.getStringFromMap(snapMap, "name");
                            sc.parentComponentType = 8;
                            // storage-pool-name serves as both parent name and parent id, matching
                            // the name-based ids modelPool assigns.
                            sc.parentName = util.getStringFromMap(snapMap, "storage-pool-name");
                            sc.parentId = util.getStringFromMap(snapMap, "storage-pool-name");
                            sc.serialNumber = util.getStringFromMap(snapMap, "serial-number");
                            // The numeric creation time is stored as it comes, without the three
                            // zeros modelVolume appends.
                            sc.creationTime = util.getStringFromMap(snapMap, "creation-date-time-numeric");
                            sc.size = util.getStringFromMap(snapMap, "total-size");
                            // The status is counted in the summary and copied to additionalData,
                            // but no status field is set on the component.
                            scs.setComponentStatus(ss, util.getStringFromMap(snapMap, "status"));
                            //additional details
                            sc.additionalData = new HashMap<>();
                            sc.additionalData.put("status", util.getStringFromMap(snapMap, "status"));
                            sc.additionalData.put("type", util.getStringFromMap(snapMap, "snapshot-type"));
                            obj.registerComponent(sc.id, sc);
                        }
                    }
                }
            }
        } catch (Exception e) {
            out.throwing(e);
            exception.addCriticalException(12, e.getMessage());
        }
    }

    /**
     * Model Volume and links.
     *
     * @param obj Main
     */
    private void modelVolume(StorageObject obj) {
        try {
            String resp =
                util.sendGET(builder.url + "/api/show/volumes", header, builder.timeout, true);
            StorageStatusSummary ss =
                obj.getStorageStatusSummaryObject(9, null);
            List list = null;
            if (resp != null && !resp.isEmpty()) {
                if (isMsa2040) {
                    Document doc = util.parseXMLString(resp);
                    if (doc == null) {
                        return;
                    }
                    Element rootElement = doc.getDocumentElement();
                    NodeList propertyIt = rootElement.getElementsByTagName("OBJECT");
                    //get by object as array of maps

                    list = util.parseXMLtoListOfMaps(propertyIt, "volumes");
                } else {
                    Map map = apiUtil.JSONObjectToMap(new JSONObject(resp));
                    if (map != null && !map.isEmpty()) {
                        list = util.getListFromMap(map, "volumes");
                    }
                }
                if (list != null && !list.isEmpty()) {
                    for (int i = 0; i < list.size(); i++) {
                        Map volMap = util.getMapFromList(list, i);
                        if (volMap != null && !volMap.isEmpty()) {
                            VolumeComponent vc = new VolumeComponent();
                            // The id is durable-id while the name is volume-name. Volume
                            // statistics monitors key their rows by volume-name, not by this id.
                            vc.id = util.getStringFromMap(volMap, "durable-id");
                            vc.name = util.getStringFromMap(volMap, "volume-name");
                            vc.parentComponentType = 8;
                            vc.parentName = util.getStringFromMap(volMap, "storage-pool-name");
                            vc.parentId = util.getStringFromMap(volMap, "storage-pool-name");
                            vc.serialNumber = util.getStringFromMap(volMap, "serial-number");
                            // The literal text null is kept as it is. Any other value gets three
                            // zeros appended, which scales it by 1000 as text; for example,
                            // 1600000000 becomes 1600000000000.
                            if ("null".equalsIgnoreCase(util.getStringFromMap(volMap, "creation-date-time-numeric"))) {
                                vc.creationTime = "null";
                            } else {
                                vc.creationTime = util
                                    .getStringFromMap(volMap, "creation-date-time-numeric") + "000";
                            }
                            // There is no 512 default. A missing blocksize throws and ends the
                            // volume loop through the catch below.
                            Integer blockSize = Integer.valueOf(util.getStringFromMap(volMap, "blocksize"));
                            vc.totalCapacity =
                                "" + (Long.parseLong(util.getStringFromMap(volMap, "size-numeric")) * blockSize);
                            // Health serves as the volume status, for the component and for the
                            // summary.
                            vc.status = util.getStringFromMap(volMap, "health");
                            //health is used as status
                            scs.setComponentStatus(ss, vc.status);
                            //additional details
                            vc.additionalData = new HashMap<>();
                            vc.additionalData.put("raidtype", util.getStringFromMap(volMap, "raidtype"));
                            // The volume group is stored only as text, with no parent link to the
                            // VolumeGroupComponent.
                            vc.additionalData.put("volumegroup", util.getStringFromMap(volMap, "volume-group"));
                            vc.additionalData.put("wwn", util.getStringFromMap(volMap, "wwn"));
                            vc.additionalData.put("type", util.getStringFromMap(volMap, "volume-type"));
                            obj.registerComponent(vc.id, vc);
                        }
                    }
                }
            }

        } catch (Exception e) {
            out.throwing(e);
            exception.addCriticalException(9, e.getMessage());
        }
    }

    /**
     * Model Volume group.
     *
     * @param obj Main
     */
    private void modelVolumeGroup(StorageObject obj) {
        // Volume groups get no status summary, and the ungrouped placeholder is left out.
        try {
            String resp =
                util.sendGET(builder.url + "/api/show/volume-groups", header, builder.timeout, true);
            List list = null;
            if (resp != null && !resp.isEmpty()) {
                if (isMsa2040) {
                    Document doc = util.parseXMLString(resp);
                    if (doc == null) {
                        return;
                    }
                    Element rootElement = doc.getDocumentElement();
                    NodeList propertyIt = rootElement.getElementsByTagName("OBJECT");
                    //get by object as array of maps

                    list = util.parseXMLtoListOfMaps(propertyIt, "volume-groups");
                } else {
                    Map map = apiUtil.JSONObjectToMap(new JSONObject(resp));
                    if (map != null && !map.isEmpty()) {
                        list = util.getListFromMap(map, "volume-groups");
                    }
                }
                if (list != null && !list.isEmpty()) {
                    for (int i = 0; i < list.size(); i++) {
                        Map volMap = util.getMapFromList(list, i);
                        if (volMap != null && !volMap.isEmpty()) {
                            String volumeGroupId = util.getStringFromMap(volMap, "durable-id");
                            String volumeGroupName = util.getStringFromMap(volMap, "group-name");
                            String slno = util.getStringFromMap(volMap, "serial-number");
                            // The placeholder group is recognised by durable-id VGU, group-name
                            // -ungrouped- or serial-number UNGROUPEDVOLUMES; any one of them is
                            // enough to skip it.
                            if (!(volumeGroupId.equals("VGU") || volumeGroupName.equals("-ungrouped-") || slno
                                .equals("UNGROUPEDVOLUMES"))) {
                                VolumeGroupComponent vgc = new VolumeGroupComponent();
                                vgc.id = volumeGroupId;
                                vgc.name = volumeGroupName;
                                // member-count must be numeric; otherwise parseInt throws and the
                                // remaining groups are not modeled.
                                vgc.noOfVolumes = Integer
                                    .parseInt(util.getStringFromMap(volMap, "member-count"));
                                vgc.additionalData = new HashMap<>();
                                vgc.additionalData.put("serialNumber", slno);
                                vgc.additionalData.put("type", util.getStringFromMap(volMap, "type"));
                                obj.registerComponent(vgc.id, vgc);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            out.throwing(e);
            // Errors are filed under the same code modelVolume uses.
            exception.addCriticalException(9, e.getMessage());
        }
    }

    /**
     * Model Initiator(Host).
     *
     * @param obj Main
     */
    private void modelInitiator(StorageObject obj) {
        // Initiators become PortConnectionComponents linked to ports through portInitiatorMapping,
        // so they must be modeled after modelPort has run.
        try {
            String resp =
                util.sendGET(builder.url + "/api/show/initiators", header, builder.timeout, true);
            List list = null;
            if (resp != null && !resp.isEmpty()) {
                if (isMsa2040) {
                    Document doc = util.parseXMLString(resp);
                    if (doc == null) {
                        return;
                    }
                    Element rootElement = doc.getDocumentElement();
                    NodeList propertyIt = rootElement.getElementsByTagName("OBJECT");
                    //get by object as array of maps

                    list = util.parseXMLtoListOfMaps(propertyIt, "initiator");
                } else {
                    Map map = apiUtil.JSONObjectToMap(new JSONObject(resp));
                    if (map != null && !map.isEmpty()) {
                        // The JSON array key is initiators while the XML object name is initiator;
                        // each mode needs its own spelling.
                        list = util.getListFromMap(map, "initiators");
                    }
                }
                if (list != null && !list.isEmpty()) {
                    for (int i = 0; i < list.size(); i++) {
                        Map iniMap = util.getMapFromList(list, i);
                        if (iniMap != null && !iniMap.isEmpty()) {
                            PortConnectionComponent pcc = new PortConnectionComponent();
                            pcc.id = util.getStringFromMap(iniMap, "durable-id");
                            pcc.port_wwn = util.getStringFromMap(iniMap, "id");
                            // The initiator's id is looked up against the port target-ids that
                            // modelPort collected. If no port matches, portName is null.
                            pcc.portName = portInitiatorMapping.get(pcc.port_wwn);
                            pcc.hostwwn = util.getStringFromMap(iniMap, "host-id");
                            //additional details
                            pcc.additionalData = new HashMap();
                            pcc.additionalData.put("host", util.getStringFromMap(iniMap, "host-key"));
                            // The display name is the durable-id, followed by an underscore and
                            // the nickname when the nickname is not empty.
                            pcc.additionalData
                                .put("name", util.getStringFromMap(iniMap, "nickname").isEmpty() ? pcc.id :
                                    (pcc.id + "_" + util.getStringFromMap(iniMap, "nickname")));
                            pcc.additionalData.put("profile", util.getStringFromMap(iniMap, "profile"));
                            pcc.additionalData.put("discovered", util.getStringFromMap(iniMap, "discovered"));
                            pcc.additionalData.put("mapped", util.getStringFromMap(iniMap, "mapped"));
                            pcc.additionalData.put("host-bus-type", util.getStringFromMap(iniMap, "host-bus-type"));
                            obj.registerComponent(pcc.id, pcc);
                        }
                    }
                }
            }
        } catch (Exception e) {
            out.throwing(e);
            exception.addCriticalException(24, e.getMessage());
        }
    }

    /**
     * Model Sensor.
     *
     * @param obj Main
     */
    private void modelSensor(StorageObject obj) {
        // Sensors become HardwareComponents whose type comes from getHardwareType. They share one
        // hardware summary taken with no hardware type.
        try {
            String resp = util
                .sendGET(builder.url + "/api/show/sensor-status", header, builder.timeout, true);
            List list = null;
            StorageStatusSummary ss =
                obj.getStorageStatusSummaryObject(5, null);
            if (resp != null && !resp.isEmpty()) {
                if (isMsa2040) {
                    Document doc = util.parseXMLString(resp);
                    if (doc == null) {
                        return;
                    }
                    Element rootElement = doc.getDocumentElement();
                    NodeList propertyIt = rootElement.getElementsByTagName("OBJECT");
                    //get by object as array of maps

                    list = util.parseXMLtoListOfMaps(propertyIt, "sensors");
                } else {
                    Map map = apiUtil.JSONObjectToMap(new JSONObject(resp));
                    if (map != null && !map.isEmpty()) {
                        list = util.getListFromMap(map, "sensors");
                    }
                }
                if (list != null && !list.isEmpty()) {
                    for (int i = 0; i < list.size(); i++) {
                        Map hwMap = util.getMapFromList(list, i);
                        // No null check is made on the sensor map here, unlike most other loops.
                        HardwareComponent hc = new HardwareComponent();
                        hc.id = util.getStringFromMap(hwMap, "durable-id");
                        hc.name = util.getStringFromMap(hwMap, "sensor-name");
                        hc.status = util.getStringFromMap(hwMap, "status");
                        scs.setComponentStatus(ss, hc.status);
                        hc.currentValue = util.getStringFromMap(hwMap, "value");
                        // Sensor types outside the known list map to the default type code that
                        // getHardwareType returns.
                        hc.hardwareType = getHardwareType(util.getStringFromMap(hwMap, "sensor-type"));
                        // In XML mode the location names both controller and enclosure; in JSON
                        // mode only the enclosure.
                        if (isMsa2040) {
                            hc.location =
                                "Controller " + util.getStringFromMap(hwMap, "controller-id") + " - Enclosure " + util
                                    .getStringFromMap(hwMap, "enclosure-id");
                        } else {
                            hc.location = "Enclosure " + util.getStringFromMap(hwMap, "enclosure-id");
                        }
                        hc.additionalData = new HashMap();
                        hc.additionalData.put("hardwarecomponent", util.getStringFromMap(hwMap, "container"));
                        obj.registerComponent(hc.id, hc);
                    }
                }
            }
        } catch (Exception e) {
            out.throwing(e);
            exception.addCriticalException(5, e.getMessage());
        }
    }

    /**
     * Model Fan.
     *
     * @param obj Main component
     */
    private void modelFan(StorageObject obj) {
        try {
            String resp = util.sendGET(builder.url + "/api/show/fans", header, builder.timeout, true);
            List list = null;
            // The second argument here matches the hardwareType of 2 set on each fan below.
            // modelPowerSupply pairs the value 3 in the same way.
            StorageStatusSummary ss =
                obj.getStorageStatusSummaryObject(5, 2L);
            if (resp != null && !resp.isEmpty()) {
                if (isMsa2040) {
                    Document doc = util.parseXMLString(resp);
                    if (doc == null) {
                        return;
                    }
                    Element rootElement = doc.getDocumentElement();
                    NodeList propertyIt = rootElement.getElementsByTagName("OBJECT");
                    //get by object as array of maps

                    list = util.parseXMLtoListOfMaps(propertyIt, "fan");
                } else {
                    Map map = apiUtil.JSONObjectToMap(new JSONObject(resp));
                    if (map != null && !map.isEmpty()) {
                        list = util.getListFromMap(map, "fan");
                    }
                }
                if (list != null && !list.isEmpty()) {
                    for (int i = 0; i < list.size(); i++) {
                        Map fanMap = util.getMapFromList(list, i);
                        HardwareComponent hc = new HardwareComponent();
                        hc.id = util.getStringFromMap(fanMap, "durable-id");
                        hc.name = util.getStringFromMap(fanMap, "name");
                        hc.status = util.getStringFromMap(fanMap, "status");
                        scs.setComponentStatus(ss, hc.status);
                        // The fan speed field is stored as the current value.
                        hc.currentValue = util.getStringFromMap(fanMap, "speed");
                        hc.hardwareType = 2L;
                        hc.location = util.getStringFromMap(fanMap, "location");
                        hc.additionalData = new HashMap<>();
                        hc.additionalData.put("health", util.getStringFromMap(fanMap, "health"));
                        obj.registerComponent(hc.id, hc);
                    }
                }
            }
        } catch (Exception e) {
            out.throwing(e);
            exception.addCriticalException(5, e.getMessage());
        }
    }

    /**
     * Model Power Supply and links.
     *
     * @param obj Main
     */
    private void modelPowerSupply(StorageObject obj) {
        try {
            String resp =
                util.sendGET(builder.url + "/api/show/power-supplies", header, builder.timeout,
                    true);
            List list = null;
            // The hardware summary is taken with type 3, matching the hardwareType given to each
            // power supply below.
            StorageStatusSummary ss =
                obj.getStorageStatusSummaryObject(5, 3L);
            if (resp != null && !resp.isEmpty()) {
                if (isMsa2040) {
                    Document doc = util.parseXMLString(resp);
                    if (doc == null) {
                        return;
                    }
                    Element rootElement = doc.getDocumentElement();
                    NodeList propertyIt = rootElement.getElementsByTagName("OBJECT");
                    //get by object as array of maps

                    list = util.parseXMLtoListOfMaps(propertyIt, "power-supplies");
                } else {
                    Map map = apiUtil.JSONObjectToMap(new JSONObject(resp));
                    if (map != null && !map.isEmpty()) {
                        list = util.getListFromMap(map, "power-supplies");
                    }
                }
                if (list != null && !list.isEmpty()) {
                    for (int i = 0; i < list.size(); i++) {
                        Map psMap = util.getMapFromList(list, i);
                        HardwareComponent hc = new HardwareComponent();
                        hc.id = util.getStringFromMap(psMap, "durable-id");
                        hc.name = util.getStringFromMap(psMap, "name");
                        hc.status = util.getStringFromMap(psMap, "status");
                        scs.setComponentStatus(ss, hc.status);
                        hc.hardwareType = 3L;
                        hc.location = util.getStringFromMap(psMap, "location");
                        // Power supplies get parent type 1 with their enclosure-id as parent id
                        // and name.
                        hc.parentComponentType = 1;
                        hc.parentId = util.getStringFromMap(psMap, "enclosure-id");
                        hc.parentName = util.getStringFromMap(psMap, "enclosure-id");
                        hc.additionalData = new HashMap();
                        hc.additionalData.put("health", util.getStringFromMap(psMap, "health"));
                        hc.additionalData.put("slno", util.getStringFromMap(psMap, "serial-number"));
                        hc.additionalData.put("model", util.getStringFromMap(psMap, "model"));
                        obj.registerComponent(hc.id, hc);
                    }
                }
            }
        } catch (Exception e) {
            out.throwing(e);
            exception.addCriticalException(5, e.getMessage());
        }
    }

    /**
     * Get Performance monitors data.
     *
     * @param pdataList Performance monitors log.properties values
     *
     * @return List List of storage data objects
     *
     */
    public List<StorageDataCollectionObject> getPerformanceMonitors(java.util.Vector pdataList) {
        // Every element of pdataList must be a PolledData. Only its name is used, to select the
        // handling in monitordetails. Results are appended in list order, and a monitor that fails
        // or finds no data adds no entry.
        java.util.List<StorageDataCollectionObject> returnObjs =
            new ArrayList<StorageDataCollectionObject>();
        java.util.Iterator iter = pdataList.iterator();

        while (iter.hasNext()) {
            try {
                com.adventnet.nms.poll.PolledData key = (com.adventnet.nms.poll.PolledData) iter.next();
                String monitor = key.getName();
                // A cast failure or any other error from one element is caught inside the loop, so
                // the other monitors are still collected.
                monitordetails(monitor, returnObjs);
            } catch (Exception e) {
                out.throwing(e);
                exception.addMonitorException(e.getMessage());
            }
        }
        return returnObjs;
    }

    /**
     * Sends one monitor name to the source that serves it: the shared componentStats cache, a
     * metrics-query request on every call, or the ratio, hardware and pool caches filled on first
     * use. A name that matches no case adds nothing and raises no error.
     */
    private void monitordetails(String monitor, List<StorageDataCollectionObject> returnObjs) {
        try {
            switch (monitor) {
                case "Storage_Controller_Status":
                case "Controller_CPUSpeed":
                case "Storage_Controller_Health":
                case "Controller_CPULoad": //param - cpu-load
                case "Controller_WriteCacheUsage": //param- write-cache-used
                case "StorageAPI_Controller Bytes/sec"://param- bytes-per-second-numeric
                case "Controller_IOPS": //iops
                case "Controller_Reads": //number-of-reads
                case "Controller_Writes": //number-of-writes
                case "Controller_Data_Read": //data-read-numeric
                case "Controller_Data_Written": //data-written-numeric

                case "Storage_DiskPool_Status":
                case "Storage_DiskPool_Health":
                case "DiskPool Bytes/sec"://bytes-per-second-numeric
                case "DiskGroup_IOPS": //iops
                case "DiskPool_Reads": //number-of-reads
                case "DiskPool_Writes": //number-of-writes
                case "DiskPool_Data_Read": //data-read-numeric
                case "DiskPool_Data_Written": //data-written-numeric

                case "Storage_DISK_Status":
                case "Disk_RPM":
                case "Disk_LifeRemaining":
                case "Disk_TotalData_Transferred":
                case "Disk_Average_Response_Time":
                case "Disk_Temperature":
                case "Storage_DISK_Temperature_Status":
                case "Storage_DISK_Health_Status":
                case "Disk Bytes/sec":
                case "Storage_Disk Throughput":
                case "Disk_Reads":
                case "Disk_Writes":
                case "Disk_Data_Read":
                case "Disk_Data_Written":
                case "Disk_QUEUELENGTH":
                case "Storage_Chassis_Status":
                case "Storage_Chassis_Power":
                case "Storage_Chassis_Health_Status":
                case "Storage_Fan_Status":
                case "Storage_Fan_RPM":
                case "Storage_Fan_Health":
                case "Port Bytes/sec":
                case "Port_IOPS":
                case "Port_Reads":
                case "Port_Writes":
                case "PORT_Data_Read":
                case "PORT_Data_Written":
                case "PORT_queueLength":
                case "PORT_AVG_RESPONSE_TIME":
                case "PORT_AVG_READ_RESPONSE_TIME":
                case "PORT_AVG_WRITE_RESPONSE_TIME":
                case "Storage_Port_Status":
                case "Storage_Port_Health":
                case "Storage_StoragePool_Status":
                case "Storage_Powersupply_Status":
                case "Storage_Powersupply_Health":
                case "Storage_Snapshot_Status":
                case "Storage_Health_Status":
                case "Storage_Volume_Status":
                case "Volume Bytes/sec":
                case "Volume_IOPS":
                case "Volume_Reads":
                case "Volume_Writes":
                case "Volume_Data_Read":
                case "Volume_Data_Written":
                case "Volume_WriteCachePresent":

                    try {
                        // The first monitorKey element names the array to load. The call does
                        // nothing when the cache already holds data, except in XML mode when that
                        // array is still missing.
                        getComponentStats(monitorKey.get(monitor).get(0).toString());
                        // The fourth monitorKey element, the text true or false, becomes the
                        // boolean passed to the collection object.
                        StorageDataCollectionObject colobj =
                            new StorageDataCollectionObject(monitor, Boolean.parseBoolean(monitorKey.get(monitor)
                                .get(3).toString()));

                        // Each cached entry is expected to be a list of maps. Each map gives one
                        // row, keyed by the field named in the second monitorKey element.
                        List componentset = (List) componentStats.get(monitorKey.get(monitor).get(0));
                        //Check for valid response
                        if (componentset != null && !componentset.isEmpty()) {
                            //get list from map
                            for (int i = 0; i < componentset.size(); i++) {
                                Map statsmap = util.getMapFromList(componentset, i);
                                String value = monitorKey.get(monitor).get(2).toString();
                                //bytes per second values are divided by 1000
                                if (monitor.equals("StorageAPI_Controller Bytes/sec")
                                    || monitor.equals("DiskPool Bytes/sec")
                                    || monitor.equals("Disk Bytes/sec")
                                    || monitor.equals("Port Bytes/sec")
                                    || monitor.equals("Volume Bytes/sec")) {
                                    // The five Bytes/sec monitors divide by 1000 with integer
                                    // division: 2500000 becomes 2500 and 999 becomes 0. A missing
                                    // or non-numeric field makes parseLong throw, and the whole
                                    // monitor is dropped for this poll.
                                    value = String.valueOf(Long
                                        .parseLong(util.getStringFromMap(statsmap, value)) / 1000);
                                    colobj.addMapToList(util.getStringFromMap(statsmap, monitorKey.get(monitor).get(1)
                                        .toString()), value);
                                } else {
                                    // Other monitors pass the field through as text. A missing
                                    // field becomes the text null through String.valueOf.
                                    colobj.addMapToList(util.getStringFromMap(statsmap, monitorKey.get(monitor).get(1)
                                        .toString()), String.valueOf(util.getStringFromMap(statsmap, value)));
                                }
                            }
                        }

                        // Expander ports nested inside controllers are not in the port array. Port
                        // status and health therefore also fetch /api/show/controllers on every
                        // call and add one row per expander port, keyed by its durable-id.
                        if (monitor.equals("Storage_Port_Status")
                            || monitor.equals("Storage_Port_Health")) {
                            String resp =
                                util.sendGET(builder.url + "/api/show/controllers", header, builder.timeout,
                                    true);
                            List list = null;
                            if (resp != null && !resp.isEmpty()) {
                                if (isMsa2040) {
                                    Document doc = util.parseXMLString(resp);
                                    if (doc == null) {
                                        // A null document returns from monitordetails before
                                        // colobj is added, so this monitor reports nothing for the
                                        // poll.
                                        return;
                                    }
                                    Element rootElement = doc.getDocumentElement();
                                    NodeList propertyIt = rootElement.getElementsByTagName("OBJECT");
                                    //get by object as array of maps

                                    list = util.parseXMLtoListOfMaps(propertyIt, "controllers");
                                } else {
                                    Map map = apiUtil.JSONObjectToMap(new JSONObject(resp));
                                    if (map != null && !map.isEmpty()) {
                                        list = util.getListFromMap(map, "controllers");
                                    }
                                }
                                //list of controllers
                                if (list != null && !list.isEmpty()) {
                                    for (int i = 0; i < list.size(); i++) {
                                        //controller map
                                        Map conMap = util.getMapFromList(list, i);
                                        List ep = util.getListFromMap(conMap, "expander-ports");
                                        if (ep != null && !ep.isEmpty()) {
                                            //list of expander ports
                                            for (int j = 0; j < ep.size(); j++) {
                                                Map epMap = util.getMapFromList(ep, j);
                                                String id =
                                                    util.getStringFromMap(epMap, "durable-id");
                                                String status = util.getStringFromMap(epMap, "status");
                                                String health = util.getStringFromMap(epMap, "health");
                                                if (monitor.equals("Storage_Port_Status")) {
                                                    colobj.addMapToList(id, status);
                                                }
                                                if (monitor.equals("Storage_Port_Health")) {
                                                    colobj.addMapToList(id, health);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        if (monitor.equals("Storage_Controller_Status")
                            || monitor.equals("Storage_Controller_Health")) {
                            // The controllers request is sent in both modes, but its body is read
                            // only in XML mode. There it adds a status or health row per
                            // controller after the rows already taken from componentStats.
                            String resp =
                                util.sendGET(builder.url + "/api/show/controllers", header, builder.timeout,
                                    true);
                            if (isMsa2040) {
                                List list = null;
                                if (resp != null && !resp.isEmpty()) {
                                    Document doc = util.parseXMLString(resp);
                                    if (doc == null) {
                                        return;
                                    }
                                    Element rootElement = doc.getDocumentElement();
                                    NodeList propertyIt = rootElement.getElementsByTagName("OBJECT");
                                    //get by object as array of maps

                                    list = util.parseXMLtoListOfMaps(propertyIt, "controllers");
                                    if (list != null && !list.isEmpty()) {
                                        for (int i = 0; i < list.size(); i++) {
                                            Map conMap = util.getMapFromList(list, i);
                                            if (conMap != null && !conMap.isEmpty()) {
                                                String id =
                                                    util.getStringFromMap(conMap, "durable-id");
                                                String status = util.getStringFromMap(conMap, "status");
                                                String health = util.getStringFromMap(conMap, "health");
                                                if (monitor.equals("Storage_Controller_Status")) {
                                                    colobj.addMapToList(id, status);
                                                }
                                                if (monitor.equals("Storage_Controller_Health")) {
                                                    colobj.addMapToList(id, health);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // The object is added only when every step above succeeded. Any exception
                        // drops it for this monitor.
                        returnObjs.add(colobj);
                    } catch (Exception e) {
                        out.throwing(e);
                        exception.addMonitorException(e.getMessage());
                    }
                    break;
                // These monitors are served from queryApi and run only when isMsa2040 is not set.
                // Otherwise a warning is logged and no data is returned for them.
                case "Raid Writes/sec":
                case "Raid_WriteData/sec":
                case "Raid_AVG_WRITE_RESPONSE_TIME":
                case "Raid_Avg_Write_QUEUELENGTH":
                case "Raid_Write_IOCount":
                case "Raid_Writes":
                case "Raid_Reads":
                case "Raid Reads/sec":
                case "Raid_ReadData/sec":
                case "Raid_AVG_READ_RESPONSE_TIME":
                case "Raid_Avg_Read_QUEUELENGTH":
                case "Raid_Read_IOCount":
                case "Raid_Total_Bytes":
                case "Storage Throughput":
                case "RAID_Total_Throughput":
                case "Raid_AVG_RESPONSE_TIME":

                    // The above monitors are queried only when the device was not discovered as MSA 2040
                    if (isMsa2040) {
                        out.warning("HPEMSA : monitorDetails : Monitor " + monitor + " is not supported for MSA 1040/2040. Skipping...");
                        break;
                    }
                    try {
                        // Built with the single-argument constructor, unlike the cached monitors,
                        // which pass a flag.
                        StorageDataCollectionObject colobj =
                            new StorageDataCollectionObject(monitor);
                        String resp =
                            util.sendGET(builder.url + queryApi.get(monitor), header, builder.timeout,
                                true);
                        //Check for valid response
                        if (resp != null && !resp.isEmpty()) {
                            // This response is parsed as JSON, as the branch runs only after a
                            // JSON login.
                            Map map = apiUtil.JSONObjectToMap(new JSONObject(resp));
                            if (map != null && !map.isEmpty()) {
                                // Only the last element of the metrics-query array is read.
                                List objlist = util.getListFromMap(map, "metrics-query");
                                Map objmap = util.getMapFromList(objlist, objlist.size() - 1);
                                // One row is added, keyed by the device's display name and holding
                                // the field 01 of that last element.
                                colobj.addMapToList(builder.moDisplayName, util.getStringFromMap(objmap, "01"));
                            }
                        }
                        returnObjs.add(colobj);
                    } catch (Exception e) {
                        out.throwing(e);
                        exception.addMonitorException(e.getMessage());
                    }
                    break;

                case "Controller_HITRATIO":
                case "Controller_ReadCacheHitRatio":
                case "Controller_WriteCacheHitRatio":
                    try {
                        // The first ratio monitor fills all three controller ratios, and the other
                        // two reuse them without a request.
                        getControllerCacheRatio();
                        if (controllerCacheRatio != null && controllerCacheRatio.containsKey(monitor)) {
                            returnObjs.add(controllerCacheRatio.get(monitor));
                        }
                    } catch (Exception e) {
                        out.throwing(e);
                        exception.addMonitorException(e.getMessage());
                    }
                    break;

                case "Volume_Cache_Hit_Ratio":
                case "Volume_ReadCacheHitRatio":
                case "Volume_WriteCacheHitRatio":
                    try {
                        // Works the same way as the controller ratios but per volume, keyed by
                        // volume-name.
                        getVolumeCacheRatio();
                        if (volumeCacheRatio != null && volumeCacheRatio.containsKey(monitor)) {
                            returnObjs.add(volumeCacheRatio.get(monitor));
                        }
                    } catch (Exception e) {
                        out.throwing(e);
                        exception.addMonitorException(e.getMessage());
                    }
                    break;

                case "DiskGroup_Utilization":
                    try {
                        String resp =
                            util.sendGET(builder.url + "/api/show/disk-groups", header, builder.timeout,
                                true);
                        // Disk-group utilization is computed on every call from a fresh
                        // /api/show/disk-groups request; no cache is used.
                        StorageDataCollectionObject colobj =
                            new StorageDataCollectionObject(monitor);
                        if (resp != null && !resp.isEmpty()) {
                            List list = null;
                            if (isMsa2040) {
                                Document doc = util.parseXMLString(resp);
                                if (doc == null) {
                                    // A null document returns with nothing added for this monitor.
                                    return;
                                }
                                Element rootElement = doc.getDocumentElement();
                                NodeList propertyIt = rootElement.getElementsByTagName("OBJECT");
                                //get by object as array of maps

                                list = util.parseXMLtoListOfMaps(propertyIt, "disk-groups");
                            } else {
                                Map map = apiUtil.JSONObjectToMap(new JSONObject(resp));
                                if (map != null && !map.isEmpty()) {
                                    list = util.getListFromMap(map, "disk-groups");
                                }
                            }
                            if (list != null && !list.isEmpty()) {
                                //get list from map
                                for (int i = 0; i < list.size(); i++) {
                                    Map objmap = util.getMapFromList(list, i);
                                    Double totalcapacity =
                                        Double.parseDouble(util.getStringFromMap(objmap, "size-numeric"));
                                    Double usedcapacity =
                                        Double.parseDouble(util.getStringFromMap(objmap, "size-numeric")) -
                                            Double.parseDouble(util.getStringFromMap(objmap, "freespace-numeric"));
                                    // Used is size minus free, as a percentage of size: size 1000
                                    // and free 250 give 75.0. Block size is not needed, because it
                                    // cancels out. A size of 0 yields NaN text, since double
                                    // division does not throw.
                                    String usage = String.valueOf((usedcapacity * 100) / totalcapacity);
                                    colobj.addMapToList(util.getStringFromMap(objmap, "name"), usage);
                                }
                                // The object is added only when the list has entries, so an empty
                                // disk-group list reports no object at all.
                                returnObjs.add(colobj);
                            }
                        }
                    } catch (Exception e) {
                        out.throwing(e);
                        exception.addMonitorException(e.getMessage());
                    }
                    break;

                case "Storagepool_Utilization":
                    try {
                        String resp =
                            util.sendGET(builder.url + "/api/show/pools", header, builder.timeout, true);
                        // The same rename of nested disk-groups arrays as in modelPool, so pools
                        // are parsed with the same shape here.
                        if(!isMsa2040 && resp != null && resp.contains("\"disk-groups\"")){
                            resp = resp.replace("\"disk-groups\":[","\"disk-groups-list\":[");
                        }
                        StorageDataCollectionObject colobj =
                            new StorageDataCollectionObject(monitor);
                        if (resp != null && !resp.isEmpty()) {
                            List list = null;
                            if (isMsa2040) {
                                Document doc = util.parseXMLString(resp);
                                if (doc == null) {
                                    return;
                                }
                                Element rootElement = doc.getDocumentElement();
                                NodeList propertyIt = rootElement.getElementsByTagName("OBJECT");
                                //get by object as array of maps

                                list = util.parseXMLtoListOfMaps(propertyIt, "pools");
                            } else {
                                Map map = apiUtil.JSONObjectToMap(new JSONObject(resp));
                                if (map != null && !map.isEmpty()) {
                                    list = util.getListFromMap(map, "pools");
                                }
                            }
                            if (list != null && !list.isEmpty()) {
                                for (int i = 0; i < list.size(); i++) {
                                    //get map
                                    Map objmap = util.getMapFromList(list, i);
                                    if (objmap != null && !objmap.isEmpty()) {
                                        Double totalcapacity =
                                            Double.parseDouble(util.getStringFromMap(objmap, "total-size-numeric"));
                                        Double usedcapacity =
                                            Double.parseDouble(util.getStringFromMap(objmap, "total-size-numeric")) -
                                                Double.parseDouble(util
                                                    .getStringFromMap(objmap, "total-avail-numeric"));
                                        // For example, total-size-numeric 4000 and
                                        // total-avail-numeric 1000 give (3000 × 100) / 4000 =
                                        // 75.0.
                                        String usage = String.valueOf((usedcapacity * 100) / totalcapacity);
                                        colobj.addMapToList(util.getStringFromMap(objmap, "name"), usage);
                                    }
                                }
                                returnObjs.add(colobj);
                            }
                        }
                    } catch (Exception e) {
                        out.throwing(e);
                        exception.addMonitorException(e.getMessage());
                    }
                    break;

                case "StoragePool_Reads":
                case "StoragePool_Writes":
                case "DATAREAD_STORAGEPOOL":
                case "DATAWRITTEN_STORAGEPOOL":
                case "IOPS_STORAGEPOOL":
                case "STORAGEPOOL_Throughput_BPS":
                case "StoragePool_AVG_RESPONSE_TIME":
                case "StoragePool_AVG_READ_RESPONSE_TIME":
                case "StoragePool_AVG_WRITE_RESPONSE_TIME":
                    try {
                        // The first pool statistic requested fills all nine pool objects at once,
                        // and later ones read the cache.
                        getPoolStats();
                        if (poolStats != null && poolStats.containsKey(monitor)) {
                            returnObjs.add(poolStats.get(monitor));
                        }
                    } catch (Exception e) {
                        out.throwing(e);
                        exception.addMonitorException(e.getMessage());
                    }
                    break;

                case "Storage_Voltage_Sensor_Status":
                case "Storage_Temperature_Sensor_Status":
                case "Storage_Current_Sensor_Status":
                case "Storage_Charge_Sensor_Status":
                case "Storage_Capacitance_Sensor_Status":
                case "Storage_Resistance_Sensor_Status":
                case "Storage_Temperature_Sensor_Value":
                case "Storage_Voltage_Sensor_Value":
                case "Storage_Current_Sensor_Value":
                case "Storage_Charge_Sensor_Value":
                case "Storage_Capacitance_Sensor_Value":
                case "Storage_Resistance_Sensor_Value":
                    try {
                        // The first sensor monitor fills all twelve sensor objects, and the rest
                        // are served from hardwareStats.
                        getHardwareStats();
                        if (hardwareStats != null && hardwareStats.containsKey(monitor)) {
                            returnObjs.add(hardwareStats.get(monitor));
                        }
                    } catch (Exception e) {
                        out.throwing(e);
                        exception.addMonitorException(e.getMessage());
                    }
                    break;
            }
        } catch (Exception e) {
            // This outer catch handles anything the case blocks do not catch themselves, so one
            // monitor cannot stop getPerformanceMonitors.
            out.throwing(e);
            exception.addMonitorException(e.getMessage());
        }
    }

    private void getHardwareStats() throws Exception {
        // The fetch runs only while hardwareStats is empty. A missing response or an empty sensor
        // list stores nothing, and the next sensor monitor fetches again.
        if (hardwareStats != null && hardwareStats.isEmpty()) {
            String resp =
                util.sendGET(builder.url + "/api/show/sensor-status", header, builder.timeout, true);
            //Check for valid response
            if (resp != null && !resp.isEmpty()) {
                List list = null;
                if (isMsa2040) {
                    Document doc = util.parseXMLString(resp);
                    if (doc == null) {
                        return;
                    }
                    Element rootElement = doc.getDocumentElement();
                    NodeList propertyIt = rootElement.getElementsByTagName("OBJECT");
                    //get by object as array of maps

                    list = util.parseXMLtoListOfMaps(propertyIt, "sensors");
                } else {
                    Map map = apiUtil.JSONObjectToMap(new JSONObject(resp));
                    if (map != null && !map.isEmpty()) {
                        list = util.getListFromMap(map, "sensors");
                    }
                }
                if (list != null && !list.isEmpty()) {
                    // Status objects are built with the false flag that status monitors use
                    // elsewhere.
                    StorageDataCollectionObject tempstatuscdo =
                        new StorageDataCollectionObject("Storage_Temperature_Sensor_Status", false);
                    StorageDataCollectionObject voltstatuscdo =
                        new StorageDataCollectionObject("Storage_Voltage_Sensor_Status", false);
                    StorageDataCollectionObject currentstatuscdo =
                        new StorageDataCollectionObject("Storage_Current_Sensor_Status", false);
                    StorageDataCollectionObject chargestatuscdo =
                        new StorageDataCollectionObject("Storage_Charge_Sensor_Status", false);
                    StorageDataCollectionObject capacitancestatuscdo =
                        new StorageDataCollectionObject("Storage_Capacitance_Sensor_Status", false);
                    StorageDataCollectionObject resistancestatuscdo =
                        new StorageDataCollectionObject("Storage_Resistance_Sensor_Status", false);
                    // Value objects use the single-argument constructor.
                    StorageDataCollectionObject tempvaluecdo = new StorageDataCollectionObject("Storage_Temperature_Sensor_Value");
                    StorageDataCollectionObject voltvaluecdo = new StorageDataCollectionObject("Storage_Voltage_Sensor_Value");
                    StorageDataCollectionObject currentvaluecdo = new StorageDataCollectionObject("Storage_Current_Sensor_Value");
                    StorageDataCollectionObject chargevaluecdo = new StorageDataCollectionObject("Storage_Charge_Sensor_Value");
                    StorageDataCollectionObject capacitancevaluecdo = new StorageDataCollectionObject("Storage_Capacitance_Sensor_Value");
                    StorageDataCollectionObject resistancevaluecdo = new StorageDataCollectionObject("Storage_Resistance_Sensor_Value");
                    for (int i = 0; i < list.size(); i++) {
                        //get sensors map
                        Map sensorsmap = util.getMapFromList(list, i);
                        String id = util.getStringFromMap(sensorsmap, "durable-id");
                        String type = util.getStringFromMap(sensorsmap, "sensor-type");
                        // The percent sign and the suffixes Ohms, Farads and C are stripped, so 25
                        // C becomes 25, 98% becomes 98 and 10 Ohms becomes 10. Other text is kept.
                        String value = util.getStringFromMap(sensorsmap, "value").replace("%", "").replace(" Ohms", "").replace(" Farads", "").replace(" C", "");
                        String status = util.getStringFromMap(sensorsmap, "status");

                        // Each sensor goes to the pair of objects for its type. Types other than
                        // these six add no row anywhere.
                        if (type.equals("Temperature")) {
                            tempstatuscdo.addMapToList(id, status);
                            tempvaluecdo.addMapToList(id, value);
                        } else if (type.equals("Voltage")) {
                            voltstatuscdo.addMapToList(id, status);
                            voltvaluecdo.addMapToList(id, value);
                        } else if (type.equals("Current")) {
                            currentstatuscdo.addMapToList(id, status);
                            currentvaluecdo.addMapToList(id, value);
                        } else if (type.equals("Charge Capacity")) {
                            chargestatuscdo.addMapToList(id, status);
                            chargevaluecdo.addMapToList(id, value);
                        } else if (type.equals("Capacitance")) {
                            capacitancestatuscdo.addMapToList(id, status);
                            capacitancevaluecdo.addMapToList(id, value);
                        } else if (type.equals("Resistance")) {
                            resistancestatuscdo.addMapToList(id, status);
                            resistancevaluecdo.addMapToList(id, value);
                        }
                    }
                    // All twelve objects are stored even when some got no rows, so the cache
                    // counts as filled after one successful pass.
                    hardwareStats.put("Storage_Temperature_Sensor_Status",
                        tempstatuscdo);
                    hardwareStats.put("Storage_Temperature_Sensor_Value",
                        tempvaluecdo);
                    hardwareStats.put("Storage_Voltage_Sensor_Status",
                        voltstatuscdo);
                    hardwareStats.put("Storage_Voltage_Sensor_Value",
                        voltvaluecdo);
                    hardwareStats.put("Storage_Charge_Sensor_Status",
                        chargestatuscdo);
                    hardwareStats.put("Storage_Charge_Sensor_Value",
                        chargevaluecdo);
                    hardwareStats.put("Storage_Capacitance_Sensor_Status",
                        capacitancestatuscdo);
                    hardwareStats.put("Storage_Capacitance_Sensor_Value",
                        capacitancevaluecdo);
                    hardwareStats.put("Storage_Resistance_Sensor_Status",
                        resistancestatuscdo);
                    hardwareStats.put("Storage_Resistance_Sensor_Value",
                        resistancevaluecdo);
                    hardwareStats.put("Storage_Current_Sensor_Status",
                        currentstatuscdo);
                    hardwareStats.put("Storage_Current_Sensor_Value",
                        currentvaluecdo);
                }
            }
        }
    }

    private void getControllerCacheRatio() throws Exception {
        // Only an empty map triggers the fetch. An exception from any controller entry leaves the
        // map empty, because the puts come after the loop, so the next ratio monitor retries.
        if (controllerCacheRatio != null && controllerCacheRatio.isEmpty()) {
            String resp =
                util.sendGET(builder.url + "/api/show/controller-statistics", header,
                    builder.timeout, true);
            StorageDataCollectionObject wrCacheRatio =
                new StorageDataCollectionObject("Controller_WriteCacheHitRatio");
            StorageDataCollectionObject rdCacheRatio =
                new StorageDataCollectionObject("Controller_ReadCacheHitRatio");
            StorageDataCollectionObject cacheRatio =
                new StorageDataCollectionObject("Controller_HITRATIO");

            // A null response stores nothing and leaves the cache empty for a later retry.
            if (resp != null) {
                List list = null;
                if (isMsa2040) {
                    Document doc = util.parseXMLString(resp);
                    if (doc == null) {
                        return;
                    }
                    Element rootElement = doc.getDocumentElement();
                    NodeList propertyIt = rootElement.getElementsByTagName("OBJECT");
                    //get by object as array of maps

                    list = util.parseXMLtoListOfMaps(propertyIt, "controller-statistics");
                } else {
                    Map map = apiUtil.JSONObjectToMap(new JSONObject(resp));
                    if (map != null && !map.isEmpty()) {
                        list = util.getListFromMap(map, "controller-statistics");
                    }
                }
                if (list != null && !list.isEmpty()) {
                    for (int i = 0; i < list.size(); i++) {
                        // Long.valueOf throws on a missing or non-numeric counter, which aborts
                        // the whole fill.
                        Map contMap = util.getMapFromList(list, i);

                        //read values
                        Long readhit =
                            Long.valueOf(util.getStringFromMap(contMap, "read-cache-hits"));
                        Long readmiss =
                            Long.valueOf(util.getStringFromMap(contMap, "read-cache-misses"));
                        Long writehit =
                            Long.valueOf(util.getStringFromMap(contMap, "write-cache-hits"));
                        Long writemiss =
                            Long.valueOf(util.getStringFromMap(contMap, "write-cache-misses"));

                        //read cache ratio
                        if ((readhit + readmiss) != 0) {
                            // A ratio is skipped for a controller whose counters sum to zero,
                            // which keeps the division from reaching zero. The division is done in
                            // floating point, so the stored result is a fraction.
                            rdCacheRatio.addMapToList(util.getStringFromMap(contMap, String
                                    .valueOf("durable-id")),
                                String.valueOf((double) readhit / (readhit + readmiss)));
                        }


                        //write ratio
                        if ((writehit + writemiss) != 0) {
                            // For example, 80 write hits and 20 misses give 0.8.
                            wrCacheRatio.addMapToList(util.getStringFromMap(contMap, String
                                    .valueOf("durable-id")),
                                String.valueOf((double) writehit / (writehit + writemiss)));
                        }

                        //total ratio
                        if ((readhit + readmiss + writehit + writemiss) != 0) {

                            // The overall ratio divides the sum of both hit counts by the sum of
                            // all four counters, again in floating point.
                            cacheRatio
                                .addMapToList(util
                                        .getStringFromMap(contMap, "durable-id"),
                                    String.valueOf((double) (readhit + writehit) / (readhit + readmiss + writehit + writemiss)));
                        }
                    }
                    // Read 90/10 and write 80/20 give read 0.9, write 0.8 and overall 170 / 200 =
                    // 0.85. All three objects are stored even if some have no rows.
                    controllerCacheRatio.put("Controller_ReadCacheHitRatio", rdCacheRatio);
                    controllerCacheRatio.put("Controller_WriteCacheHitRatio", wrCacheRatio);
                    controllerCacheRatio.put("Controller_HITRATIO", cacheRatio);
                }
            }
        }
    }

    private void getVolumeCacheRatio() throws Exception {
        // Reads the same hit and miss counters as the controller version, from volume-statistics,
        // and keys rows by volume-name.
        if (volumeCacheRatio != null && volumeCacheRatio.isEmpty()) {
            String resp =
                util.sendGET(builder.url + "/api/show/volume-statistics", header, builder.timeout
                    , true);
            StorageDataCollectionObject wrCacheRatio =
                new StorageDataCollectionObject("Volume_WriteCacheHitRatio");
            StorageDataCollectionObject rdCacheRatio =
                new StorageDataCollectionObject("Volume_ReadCacheHitRatio");
            StorageDataCollectionObject cacheRatio =
                new StorageDataCollectionObject("Volume_Cache_Hit_Ratio");

            if (resp != null) {
                List list = null;
                if (isMsa2040) {
                    Document doc = util.parseXMLString(resp);
                    if (doc == null) {
                        return;
                    }
                    Element rootElement = doc.getDocumentElement();
                    NodeList propertyIt = rootElement.getElementsByTagName("OBJECT");
                    //get by object as array of maps

                    list = util.parseXMLtoListOfMaps(propertyIt, "volume-statistics");
                } else {
                    Map map = apiUtil.JSONObjectToMap(new JSONObject(resp));
                    if (map != null && !map.isEmpty()) {
                        list = util.getListFromMap(map, "volume-statistics");
                    }
                }
                if (list != null && !list.isEmpty()) {
                    for (int i = 0; i < list.size(); i++) {
                        Map volumeStatsMap = util.getMapFromList(list, i);

                        //read values
                        Long readhit =
                            Long.valueOf(util.getStringFromMap(volumeStatsMap, "read-cache-hits"));
                        Long readmiss =
                            Long.valueOf(util.getStringFromMap(volumeStatsMap, "read-cache-misses"));
                        Long writehit =
                            Long.valueOf(util.getStringFromMap(volumeStatsMap, "write-cache-hits"));
                        Long writemiss =
                            Long.valueOf(util.getStringFromMap(volumeStatsMap, "write-cache-misses"));

                        //read cache ratio
                        if ((readhit + readmiss) != 0) {
                            // A volume whose read counters sum to zero gets no read ratio entry.
                            // The quotient is a fraction, as in the controller version.
                            rdCacheRatio.addMapToList(util.getStringFromMap(volumeStatsMap, String
                                    .valueOf("volume-name")),
                                String.valueOf((double) readhit / (readhit + readmiss)));
                        }


                        //write ratio
                        if ((writehit + writemiss) != 0) {
                            // A volume with 30 write hits and 10 misses gets 0.75.
                            wrCacheRatio.addMapToList(util.getStringFromMap(volumeStatsMap, String
                                    .valueOf("volume-name")),
                                String.valueOf((double) writehit / (writehit + writemiss)));
                        }

                        //total ratio
                        if ((readhit + readmiss + writehit + writemiss) != 0) {

                            cacheRatio
                                .addMapToList(util
                                        .getStringFromMap(volumeStatsMap, "volume-name"),
                                    String.valueOf((double) (readhit + writehit) / (readhit + readmiss + writehit + writemiss)));
                        }
                    }
                    // The three objects are stored only after every volume was read without error;
                    // otherwise the cache stays empty.
                    volumeCacheRatio.put("Volume_ReadCacheHitRatio", rdCacheRatio);
                    volumeCacheRatio.put("Volume_WriteCacheHitRatio", wrCacheRatio);
                    volumeCacheRatio.put("Volume_Cache_Hit_Ratio", cacheRatio);
                }
            }
        }
    }

    private void getPoolStats() throws Exception {
        // Fetched only while empty. The nine objects are built before the request, so any of them
        // left without rows is still stored after a successful pass.
        if (poolStats != null && poolStats.isEmpty()) {
            String resp =
                util.sendGET(builder.url + "/api/show/pool-statistics", header, builder.timeout,
                    true);
            StorageDataCollectionObject sp_nor =
                new StorageDataCollectionObject("StoragePool_Reads");
            StorageDataCollectionObject sp_now =
                new StorageDataCollectionObject("StoragePool_Writes");
            StorageDataCollectionObject sp_dr =
                new StorageDataCollectionObject("DATAREAD_STORAGEPOOL");
            StorageDataCollectionObject sp_dw =
                new StorageDataCollectionObject("DATAWRITTEN_STORAGEPOOL");
            StorageDataCollectionObject sp_bps =
                new StorageDataCollectionObject("STORAGEPOOL_Throughput_BPS");
            StorageDataCollectionObject sp_iops =
                new StorageDataCollectionObject("IOPS_STORAGEPOOL");
            StorageDataCollectionObject sp_art =
                new StorageDataCollectionObject("StoragePool_AVG_RESPONSE_TIME");
            StorageDataCollectionObject sp_arrt =
                new StorageDataCollectionObject("StoragePool_AVG_READ_RESPONSE_TIME");
            StorageDataCollectionObject sp_awrt =
                new StorageDataCollectionObject("StoragePool_AVG_WRITE_RESPONSE_TIME");

            // A null response stores nothing, so the next pool monitor retries.
            if (resp != null) {
                List list = null;
                if (isMsa2040) {
                    Document doc = util.parseXMLString(resp);
                    if (doc == null) {
                        return;
                    }
                    Element rootElement = doc.getDocumentElement();
                    NodeList propertyIt = rootElement.getElementsByTagName("OBJECT");
                    //get by object as array of maps

                    list = util.parseXMLtoListOfMaps(propertyIt, "pool-statistics");
                } else {
                    Map map = apiUtil.JSONObjectToMap(new JSONObject(resp));
                    if (map != null && !map.isEmpty()) {
                        list = util.getListFromMap(map, "pool-statistics");
                    }
                }
                //Check for valid response
                if (list != null && !list.isEmpty()) {
                    for (int i = 0; i < list.size(); i++) {
                        //object map
                        Map objmap = util.getMapFromList(list, i);
                        // The pool field is the row key, matching the name-based pool ids from
                        // modelPool.
                        String name = util.getStringFromMap(objmap, "pool");
                        //get resettable statistics
                        List partialObjList = util.getListFromMap(objmap, "resettable-statistics");
                        // Only the first entry of each pool's resettable-statistics list is read.
                        // Its values are passed through as text without the division by 1000 used
                        // for other Bytes/sec monitors.
                        Map objSubMap = util.getMapFromList(partialObjList, 0);
                        sp_nor.addMapToList(name, util
                            .getStringFromMap(objSubMap, "number-of-reads"));
                        sp_now.addMapToList(name, util
                            .getStringFromMap(objSubMap, "number-of-writes"));
                        sp_dr.addMapToList(name, util
                            .getStringFromMap(objSubMap, "data-read-numeric"));
                        sp_dw.addMapToList(name, util
                            .getStringFromMap(objSubMap, "data-written-numeric"));
                        sp_bps.addMapToList(name, util
                            .getStringFromMap(objSubMap, "bytes-per-second-numeric"));
                        sp_iops.addMapToList(name, util.getStringFromMap(objSubMap, "iops"));
                        sp_art.addMapToList(name, util.getStringFromMap(objSubMap, "avg-rsp-time"));
                        sp_arrt.addMapToList(name, util
                            .getStringFromMap(objSubMap, "avg-read-rsp-time"));
                        sp_awrt.addMapToList(name, util
                            .getStringFromMap(objSubMap, "avg-write-rsp-time"));
                    }
                    // The nine objects are stored only after the whole list was read without
                    // error.
                    poolStats.put("StoragePool_Reads", sp_nor);
                    poolStats.put("StoragePool_Writes", sp_now);
                    poolStats.put("DATAREAD_STORAGEPOOL", sp_dr);
                    poolStats.put("DATAWRITTEN_STORAGEPOOL", sp_dw);
                    poolStats.put("STORAGEPOOL_Throughput_BPS", sp_bps);
                    poolStats.put("IOPS_STORAGEPOOL", sp_iops);
                    poolStats.put("StoragePool_AVG_RESPONSE_TIME", sp_art);
                    poolStats.put("StoragePool_AVG_READ_RESPONSE_TIME", sp_arrt);
                    poolStats.put("StoragePool_AVG_WRITE_RESPONSE_TIME", sp_awrt);
                }

            }
        }
    }


    // Collects statistics of all components from the API list once
    private void getComponentStats(String objectName) throws Exception {

        // The fetch runs while componentStats is empty, or in XML mode while it lacks the
        // requested array. The first status or statistics monitor in a poll pulls every URL in
        // msaApi, and every later monitor that needs the same data reuses those responses until
        // the instance is discarded. A partial fill also counts as filled: in JSON mode, if an
        // exception stops the loop halfway, later calls see a non-empty map and do not fetch again.
        if (componentStats != null && (componentStats.isEmpty()
            || isMsa2040 && !componentStats.containsKey(objectName))) {

            // Every URL in msaApi is requested, whatever objectName is, so one call costs 21
            // requests.
            for (int i = 0; i < msaApi.length; i++) {
                String resp = util.sendGET(builder.url + msaApi[i], header, builder.timeout, true);
                if (!isMsa2040) {
                    // The same text rename of nested disk-groups arrays as in modelPool, applied
                    // only to the pools response.
                    if(msaApi[i].equals("/api/show/pools") && resp.contains("\"disk-groups\"")){
                        resp = resp.replace("\"disk-groups\":[","\"disk-groups-list\":[");
                    }
                    // Top-level keys from all responses are merged into one map. A key that
                    // appears in more than one response keeps the value from the URL that comes
                    // later in msaApi.
                    componentStats.putAll(apiUtil.JSONObjectToMap(new JSONObject(resp)));
                } else {
                    Document doc = util.parseXMLString(resp);
                    if (doc == null) {
                        // A null document stops the loop, and the remaining URLs are not fetched.
                        return;
                    }
                    Element rootElement = doc.getDocumentElement();
                    NodeList propertyIt = rootElement.getElementsByTagName("OBJECT");
                    // In XML mode every response is filtered by the same objectName, so only the
                    // response that holds objects of that name adds anything.
                    List respList = util.parseXMLtoListOfMaps(propertyIt, objectName);
                    if (respList != null && !respList.isEmpty()) {
                        componentStats.put(objectName, respList);
                    }
                }
            }
        }
    }

    // For hardware status
    private long getHardwareType(String hardware) {
        // Defaults to 1 for null, empty or unlisted sensor types.
        long hardwareType = 1L;
        if (hardware != null && !hardware.isEmpty()) {
            // Temperature, the Voltage and Current pair, and the three remaining electrical types
            // each share one code. Unknown Type sets the default explicitly.
            switch (hardware) {
                case "Temperature":
                    hardwareType = 4L;
                    break;
                case "Voltage":
                case "Current":
                    hardwareType = 5L;
                    break;
                case "Charge Capacity":
                case "Capacitance":
                case "Resistance":
                    hardwareType = 6L;
                    break;
                case "Unknown Type":
                    hardwareType = 1L;
                    break;
            }
        }
        return hardwareType;
    }
}
