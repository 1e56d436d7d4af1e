/*
 * Reads inventory and live statistics from a storage array through its REST interface: each
 * command name, such as lssystem, lsdrive or lshost, is posted to the URL prefix and the reply is
 * JSON. A caller gets an instance from getInstance and runs authenticateSession so the shared
 * builder holds the token header. It then calls modelRaid, which registers every component into
 * one StorageObject, or getPerformanceData, which turns each polled monitor name into one
 * StorageDataCollectionObject. Each modelling step catches its own failure and records it on the
 * shared StorageException. System and node statistics are fetched once and cached per instance.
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
import com.me.opstor.framework.component.NodeComponent;
import com.me.opstor.framework.component.PortComponent;
import com.me.opstor.framework.component.PortConnectionComponent;
import com.me.opstor.framework.component.RaidComponent;
import com.me.opstor.framework.component.StoragePoolComponent;
import com.me.opstor.framework.component.VolumeComponent;
import com.me.opstor.framework.exception.StorageException;
import com.me.opstor.utils.storageapi.StorageAPIUtil;
import com.me.opstor.utils.storageapi.StorageDataCollectionObject;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds per-run state: the builder with connection settings and headers, the two statistics
 * caches, and the system component that a later modelling step updates. getInstance creates a
 * fresh object on each call, so a cache filled here lasts only as long as the caller keeps this
 * instance.
 */
public class IBMSpectrumAPIUtil {

    /**
     * Every catch block writes a warning with the message and then passes the throwable to
     * throwing on this logger.
     */
    private final SANLogger out = new SANLogger(IBMSpectrumAPIUtil.class.getName());
    /**
     * Carries url, urlPrefix, timeout, deviceProps, sessionToken and requestHeader.
     * authenticateSession writes the prefix, token and header, and every other request reads them
     * back. This object is therefore the only channel between authentication and all later calls.
     */
    private StorageInstanceBuilder builder = null;
    private StorageAPIUtil storageApiUtil = null;
    private APIUtil apiUtil = null;
    /**
     * Cache of system-wide stat_name to stat_current. It stays null until the first system-type
     * monitor calls fillSystemStats. After that, every system monitor on this instance reads the
     * same snapshot without another request.
     */
    private Map<String, String> systemStats = null;
    /**
     * Cache of node statistics grouped by stat_name, with each list holding one NodeStats row per
     * node. It is null until fillNodeStats runs and is then reused by every node-type monitor.
     */
    private Map<String, List<NodeStats>> nodeStats = null;
    /**
     * The system component that modelSystem builds. modelDrives later overwrites its noOfDrives,
     * so modelSystem has to run before modelDrives or this field is still null when the count is
     * written.
     */
    RaidComponent raidinfoobj = null;
    /**
     * Shared collector for failures. Modelling steps add parser or critical entries with a numeric
     * code, and getPerformanceData adds monitor entries, so exceptions from device requests do not
     * escape to the caller.
     */
    private StorageException exception;

    /**
     * One row of the node statistics reply, kept whole so putMonitorData can report a stat per
     * node name. statName decides which group the row joins in fillNodeStats, and nodeName and
     * statValue become the reported entry.
     */
    private class NodeStats {

        public String nodeName;
        public String nodeId;
        public String statName;
        public String statValue;
    }

    /**
     * Private, so instances come only from getInstance, which fills in the fields the other
     * methods depend on.
     */
    private IBMSpectrumAPIUtil() {
    }

    /**
     * Prefers the given builder and builds a new one from deviceProps only when it is null; with
     * both null the builder field stays null, and any later method that reads it throws
     * NullPointerException. The StorageAPIUtil and StorageException are kept by reference, so
     * requests and recorded errors go through objects the caller already holds.
     */
    public static IBMSpectrumAPIUtil getInstance(StorageInstanceBuilder builder, Properties deviceProps, StorageException exception, StorageAPIUtil storageAPIUtil) throws Exception {
        IBMSpectrumAPIUtil util = new IBMSpectrumAPIUtil();
        if (builder != null) {
            util.builder = builder;
        } else if (deviceProps != null) {
            util.builder = new StorageInstanceBuilder(deviceProps);
        }
        util.storageApiUtil = storageAPIUtil;
        // APIUtil comes from its shared instance and is used here only for the JSON to Map and
        // List conversions.
        util.apiUtil = APIUtil.getInstance();
        util.exception = exception;
        return util;
    }

    public void authenticateSession() throws Exception {

        // The toggle runs both before and after the auth request, so the response-print state is
        // flipped only around it. The second toggle runs in a finally block, so an exception
        // thrown between the two calls does not leave the state flipped.
        storageApiUtil.toggleResponsePrint();
        try {
        Properties requestHeader = new Properties();
        // Username and password from deviceProps are sent only in this auth request; every later
        // request carries the token instead.
        requestHeader.setProperty("X-Auth-Username", builder.deviceProps.getProperty("username"));
        requestHeader.setProperty("X-Auth-Password", builder.deviceProps.getProperty("password"));
        requestHeader.setProperty("Content-Type", "application/json");
        // Every later URL is url plus this prefix plus a command name, for example url + /rest/ +
        // lsdrive. This assignment therefore has to happen before testConnection or any modelling
        // or monitoring call.
        builder.urlPrefix = "/rest/"; // No I18N
        String response = storageApiUtil.sendPOST(builder.url + builder.urlPrefix + "auth", requestHeader, builder.timeout, null, null, true);
        // A throttled reply is detected by its text, not by a status code. The request is repeated
        // once after a three-second sleep, and the second reply is used whatever it says.
        if (response.toLowerCase().contains("too many requests")) {
            out.info("too many requests received from API, waiting for 3 seconds");
            Thread.sleep(3000);
            response = storageApiUtil.sendPOST(builder.url + builder.urlPrefix + "auth", requestHeader, builder.timeout, null, null, true);
        }
        // An empty reply or one without a token only logs. sessionToken and requestHeader keep
        // their earlier values and no exception is thrown, so the caller learns of the failure
        // through testConnection.
        if (response != null && !response.isEmpty()) {
            // JSONObjectToMap yields Properties, so the token check is a lookup among the
            // top-level JSON fields of the reply.
            Properties authProps = apiUtil.JSONObjectToMap(new JSONObject(response));
            if (authProps.containsKey("token")) { // No I18N
                builder.sessionToken = authProps.get("token").toString();
                Properties requestHeaderFinal = new Properties();
                // The new header holds only X-Auth-Token, and it replaces any earlier header
                // object instead of adding to it.
                requestHeaderFinal.setProperty("X-Auth-Token", builder.sessionToken);
                builder.requestHeader = requestHeaderFinal;
            } else {
                out.info("IBMSpectrumUtil || authenticateSession || response doesn't contain token"); // NO I18N
            }
        } else {
            out.info("IBMSpectrumUtil || authenticateSession || response is null or empty"); // NO I18N
        }
        } finally {
            storageApiUtil.toggleResponsePrint();
        }
    }

    /**
     * Reports whether the stored token gets a non-empty reply from lspartnership. The reply is
     * logged but its content is not checked, so any non-empty text counts as success. Without a
     * token no request is sent and the result is false.
     */
    public boolean testConnection() throws Exception {

        if (builder.sessionToken != null && !builder.sessionToken.isEmpty()) {
            Properties requestHeader = new Properties();
            requestHeader.setProperty("X-Auth-Token", builder.sessionToken);
            requestHeader.setProperty("Content-Type", "application/json");
            // Replaces builder.requestHeader with one that also sends Content-Type, and the
            // modelling and monitoring calls reuse this header afterwards.
            builder.requestHeader = requestHeader;
            String response = storageApiUtil.sendPOST(builder.url + builder.urlPrefix + "lspartnership", requestHeader, builder.timeout, null, null, true);
            if (response != null && !response.isEmpty()) {
                out.info("IBMSpectrumUtil || testConnection || response : " + response); //No I18N
                return true;
            }
        } else {
            out.info("IBMSpectrumUtil || testConnection || session token is null or empty"); //No I18N
        }
        return false;
    }

    /**
     * Runs every modelling step against one StorageObject and returns it as the only list element.
     * modelSystem goes first because it creates raidinfoobj, whose drive count modelDrives fills
     * in. Each step catches its own exception, so a failing lsdrive still leaves enclosures,
     * ports, pools, volumes, hosts and hardware registered.
     */
    public List<StorageObject> modelRaid() {
        StorageObject raidObject = new StorageObject(builder, exception);
        List<StorageObject> objects = new ArrayList<>();
        modelSystem(raidObject);
        modelDrives(raidObject);
        modelEnclosure(raidObject);
        modelController(raidObject);
        modelNodes(raidObject);
        modelFcPorts(raidObject);
        modelSASPorts(raidObject);
        modelEthPorts(raidObject);
        modelStoragePools(raidObject);
        modelMdisks(raidObject);
        modelVolumes(raidObject);
        modelHosts(raidObject);
        modelFan(raidObject);
        modelBattery(raidObject);
        modelPowerSupply(raidObject);
        objects.add(raidObject);
        return objects;
    }

    /**
     * Builds the system component with placeholder text and a zero drive count before any request,
     * so a failed lssystem call still registers a component carrying those defaults. A failure
     * here is recorded as a critical exception with code 1001, unlike the parser exceptions that
     * the other steps record.
     */
    private void modelSystem(StorageObject raidObject) {

        raidinfoobj = new RaidComponent();
        // The device address is only a fallback name; a successful lssystem reply replaces it with
        // the system's own name.
        raidinfoobj.name = builder.ipAddress;
        raidinfoobj.systemInterface = "Not Available";
        raidinfoobj.provisionedCapacity = "Not Available";
        raidinfoobj.raidLevel = "Not Available";
        raidinfoobj.noOfDrives = "0";
        raidinfoobj.vendor = "IBM";
        raidinfoobj.manufacturer = "IBM";
        try {
            // A reply that is not a JSON object throws here and skips every field below. The
            // registration after the catch still runs.
            String response = storageApiUtil.sendPOST(builder.url + builder.urlPrefix + "lssystem", builder.requestHeader, builder.timeout, null, null, true); // No I18N
            Map systemProperties = apiUtil.JSONObjectToMap(new JSONObject(response));
            // Raw, configured and used capacities are turned into byte strings; a missing value
            // becomes 0 inside convertSizeToBytes.
            raidinfoobj.rawCapacity = convertSizeToBytes(storageApiUtil.getStringFromMap(systemProperties, "total_drive_raw_capacity"));
            raidinfoobj.configuredCapacity = convertSizeToBytes(storageApiUtil.getStringFromMap(systemProperties, "total_mdisk_capacity"));
            raidinfoobj.usedCapacity = convertSizeToBytes(storageApiUtil.getStringFromMap(systemProperties, "total_used_capacity"));
            String totalReclaimableCapacity = "0"; // NO I18N
            // When the reclaimable key is absent the value stays 0, which leaves freeCapacity as
            // the device reports it.
            if (storageApiUtil.getStringFromMap(systemProperties, "total_reclaimable_capacity") != null) {
                totalReclaimableCapacity = convertSizeToBytes(storageApiUtil.getStringFromMap(systemProperties, "total_reclaimable_capacity"));
            }
            raidinfoobj.freeCapacity = convertSizeToBytes(storageApiUtil.getStringFromMap(systemProperties, "total_free_space"));
            // Reclaimable space is counted as free: 1.0E12 free plus 2.0E11 reclaimable gives
            // 1.2E12. A parse failure here is only logged, so the unadjusted free value is kept
            // and the id, name and model lines below still run.
            try {
                if (Double.parseDouble(totalReclaimableCapacity) != 0) {
                    raidinfoobj.freeCapacity = "" + (Double.parseDouble(raidinfoobj.freeCapacity) + Double.parseDouble(totalReclaimableCapacity));
                }
            } catch (Exception ee) {
                out.throwing(ee);
            }
            raidinfoobj.id = storageApiUtil.getStringFromMap(systemProperties, "id");
            raidinfoobj.name = storageApiUtil.getStringFromMap(systemProperties, "name");
            raidinfoobj.model = storageApiUtil.getStringFromMap(systemProperties, "product_name");
        } catch (Exception e) {
            out.warning("Exception while modelling system , Message : " + e.getMessage());
            out.throwing(e);
            exception.addCriticalException(1001, e.getMessage());
        }
        // Registration sits after the try, so the component is stored whether or not lssystem
        // succeeded. Its key is the id from the reply, or the id left unset when the request
        // failed.
        raidObject.registerComponent(raidinfoobj.id, raidinfoobj);
    }

    /**
     * Registers one DiskComponent per lsdrive entry, keyed and named by its id. The entry count is
     * written to raidinfoobj.noOfDrives before the loop, so the count reflects the whole reply
     * even if a later drive fails to parse.
     */
    private void modelDrives(StorageObject raidObject) {

        try {
            String response = storageApiUtil.sendPOST(builder.url + builder.urlPrefix + "lsdrive", builder.requestHeader, builder.timeout, null, null, true); // No I18N
            List driveList = apiUtil.JSONArrayToList(new JSONArray(response));
            raidinfoobj.noOfDrives = "" + driveList.size();
            for (Object drive : driveList) {
                Map eachDrive = (Map) drive;
                DiskComponent diskObject = new DiskComponent();
                diskObject.id = storageApiUtil.getStringFromMap(eachDrive, "id");
                diskObject.name = storageApiUtil.getStringFromMap(eachDrive, "id");
                String status = storageApiUtil.getStringFromMap(eachDrive, "status");
                // Only the exact status online selects diskOnlineStatus[0]; any other text selects
                // diskOnlineStatus[1]. healthStatus keeps the raw status text either way.
                diskObject.onlineStatus = diskObject.diskOnlineStatus[0];
                if (!status.equals("online")) { // NO I18N
                    diskObject.onlineStatus = diskObject.diskOnlineStatus[1];
                }
                diskObject.healthStatus = status;
                diskObject.configuredCapacity = convertSizeToBytes(storageApiUtil.getStringFromMap(eachDrive, "capacity"));
                String mdiskName = storageApiUtil.getStringFromMap(eachDrive, "mdisk_name"); // NO I18N
                String mdiskId = storageApiUtil.getStringFromMap(eachDrive, "mdisk_id"); // NO I18N
                String enclosureId = storageApiUtil.getStringFromMap(eachDrive, "enclosure_id"); // NO I18N
                String slotId = storageApiUtil.getStringFromMap(eachDrive, "slot_id"); // NO I18N
                // The mdisk, enclosure and slot ids are kept as additional data so the drive can
                // be related to its MDisk and physical slot. None of them is set as a parent link
                // here.
                diskObject.additionalData = new HashMap<>();
                diskObject.additionalData.put("mdiskName", mdiskName); // NO I18N
                diskObject.additionalData.put("mdiskId", mdiskId); // NO I18N
                diskObject.additionalData.put("enclosureId", enclosureId); // NO I18N
                diskObject.additionalData.put("slotId", slotId); // NO I18N
                raidObject.registerComponent(diskObject.id, diskObject);
            }
        } catch (Exception e) {
            out.warning("Exception while modelling drives, Message : " + e.getMessage());
            out.throwing(e);
            exception.addParserException(7, e.getMessage());
        }
    }

    /**
     * Registers one ChassisComponent per lsenclosure entry, keyed and named by the enclosure id.
     * The battery, fan and power supply steps later point their parentId at these same ids.
     */
    private void modelEnclosure(StorageObject raidObject) {

        try {
            String response = storageApiUtil.sendPOST(builder.url + builder.urlPrefix + "lsenclosure", builder.requestHeader, builder.timeout, null, null, true); // No I18N
            List enclosureList = apiUtil.JSONArrayToList(new JSONArray(response));
            for (Object enclosure : enclosureList) {
                Map eachEnclosure = (Map) enclosure;
                ChassisComponent chassisObject = new ChassisComponent();
                chassisObject.id = storageApiUtil.getStringFromMap(eachEnclosure, "id");
                chassisObject.name = storageApiUtil.getStringFromMap(eachEnclosure, "id");
                chassisObject.status = storageApiUtil.getStringFromMap(eachEnclosure, "status");
                chassisObject.serialNumber = storageApiUtil.getStringFromMap(eachEnclosure, "serial_number");
                chassisObject.type = storageApiUtil.getStringFromMap(eachEnclosure, "type");
                chassisObject.additionalData = new HashMap<>(); // provide all the necessary details to additionalData field for further use

                // Canister, PSU, fan module and slot counts are copied as the device reports them,
                // as strings; no totals or differences are computed here.
                chassisObject.additionalData.put("product_MTM", storageApiUtil.getStringFromMap(eachEnclosure, "product_MTM")); // NO I18N
                chassisObject.additionalData.put("total_canisters", storageApiUtil.getStringFromMap(eachEnclosure, "total_canisters")); // NO I18N
                chassisObject.additionalData.put("online_canisters", storageApiUtil.getStringFromMap(eachEnclosure, "online_canisters")); // NO I18N
                chassisObject.additionalData.put("total_PSUs", storageApiUtil.getStringFromMap(eachEnclosure, "total_PSUs")); // NO I18N
                chassisObject.additionalData.put("online_PSUs", storageApiUtil.getStringFromMap(eachEnclosure, "online_PSUs")); // NO I18N
                chassisObject.additionalData.put("drive_slots", storageApiUtil.getStringFromMap(eachEnclosure, "drive_slots")); // NO I18N
                chassisObject.additionalData.put("total_fan_modules", storageApiUtil.getStringFromMap(eachEnclosure, "total_fan_modules")); // NO I18N
                chassisObject.additionalData.put("online_fan_modules", storageApiUtil.getStringFromMap(eachEnclosure, "online_fan_modules")); // NO I18N
                raidObject.registerComponent(chassisObject.id, chassisObject);
            }
        } catch (Exception e) {
            out.warning("Exception while modelling enclosures, Message : " + e.getMessage());
            out.throwing(e);
            exception.addParserException(4, e.getMessage());
        }
    }

    /**
     * The list call gives only ids, so a second request, lscontroller/<id>, fetches each
     * controller's detail. That reply is a JSON array and only its first element is read. With n
     * controllers this makes n + 1 requests, and one failing detail request ends the loop for the
     * remaining controllers under the single catch.
     */
    private void modelController(StorageObject raidObject) {

        try {
            String response = storageApiUtil.sendPOST(builder.url + builder.urlPrefix + "lscontroller", builder.requestHeader, builder.timeout, null, null, true);
            List controllers = apiUtil.JSONArrayToList(new JSONArray(response));
            for (Object controller : controllers) {
                Map contData = (Map) controller;
                String id = storageApiUtil.getStringFromMap(contData, "id");
                ControllerComponent raidControllerObject = new ControllerComponent();
                raidControllerObject.id = id;
                String eachResponse = storageApiUtil.sendPOST(builder.url + builder.urlPrefix + "lscontroller/" + id, builder.requestHeader, builder.timeout, null, null, true);
                List eachControllerList = apiUtil.JSONArrayToList(new JSONArray(eachResponse));
                Map eachController = (Map) eachControllerList.get(0);
                raidControllerObject.name = storageApiUtil.getStringFromMap(eachController, "controller_name");
                raidControllerObject.serialnumber = storageApiUtil.getStringFromMap(eachController, "ctrl_s/n");
                // There are three outcomes: degraded yes gives Degraded, any other present value
                // gives Not Degraded, and a missing field leaves NA.
                String degraded = storageApiUtil.getStringFromMap(eachController, "degraded");
                raidControllerObject.status = "NA"; // NO I18N
                if (degraded != null) {
                    if (degraded.equals("yes")) {
                        raidControllerObject.status = "Degraded";
                    } else {
                        raidControllerObject.status = "Not Degraded";
                    }
                }
                raidControllerObject.additionalData = new HashMap<>(); // provide all the necessary details to additionalData field for further use
                raidControllerObject.additionalData.put("WWNN", storageApiUtil.getStringFromMap(eachController, "WWNN")); // NO I18N
                raidObject.registerComponent(raidControllerObject.id, raidControllerObject);
            }
        } catch (Exception e) {
            out.warning("Exception while modelling controller, Message : " + e.getMessage());
            out.throwing(e);
            exception.addParserException(1, e.getMessage());
        }
    }

    /**
     * Registers each Fibre Channel port under its WWPN, with moName formed as WWPN-ipAddress. The
     * parent is the node named in the entry, so these ports sit under the NodeComponents from
     * modelNodes. Type 4L sets them apart from the SAS (3L) and Ethernet (2L) ports held in the
     * same StorageObject.
     */
    private void modelFcPorts(StorageObject raidObject) {

        try {
            String response = storageApiUtil.sendPOST(builder.url + builder.urlPrefix + "lsportfc", builder.requestHeader, builder.timeout, null, null, true); // No I18N
            // A reply that is not a JSON array throws here and is recorded as parser exception 2,
            // the same code the SAS and Ethernet steps use.
            List fcPorts = apiUtil.JSONArrayToList(new JSONArray(response));
            for (Object fcPort : fcPorts) {
                PortComponent portObject = new PortComponent();
                Map eachFcPort = (Map) fcPort;
                portObject.id = storageApiUtil.getStringFromMap(eachFcPort, "WWPN");
                portObject.name = storageApiUtil.getStringFromMap(eachFcPort, "WWPN");
                portObject.moName = portObject.id + "-" + builder.ipAddress; // No I18N
                portObject.status = storageApiUtil.getStringFromMap(eachFcPort, "status");
                portObject.speed = storageApiUtil.getStringFromMap(eachFcPort, "port_speed");
                portObject.type = 4L;
                portObject.wwn = storageApiUtil.getStringFromMap(eachFcPort, "WWPN");
                portObject.parentId = storageApiUtil.getStringFromMap(eachFcPort, "node_id");
                portObject.parentName = storageApiUtil.getStringFromMap(eachFcPort, "node_name");
                portObject.parentComponentType = 3; //Its Node Component
                portObject.additionalData = new HashMap<>(); // provide all the necessary details to additionalData field for further use
                portObject.additionalData.put("node_id", storageApiUtil.getStringFromMap(eachFcPort, "node_id")); // NO I18N
                portObject.additionalData.put("node_name", storageApiUtil.getStringFromMap(eachFcPort, "node_name")); // NO I18N
                portObject.parentComponentType = 3; // Parent Component Type is Node for both SASPort and FCPort
                portObject.additionalData.put("cluster_use", storageApiUtil.getStringFromMap(eachFcPort, "cluster_use")); // NO I18N
                raidObject.registerComponent(portObject.id, portObject);
            }
        } catch (Exception e) {
            out.warning("Exception while modelling FCPorts, Message : " + e.getMessage());
            out.throwing(e);
            exception.addParserException(2, e.getMessage());
        }
    }

    /**
     * Same shape as modelFcPorts but built from lsportsas, with type 3L and switch_WWPN kept. FC
     * and SAS ports share the WWPN-keyed space in the StorageObject and also share parser
     * exception code 2.
     */
    private void modelSASPorts(StorageObject raidObject) {

        try {
            String response = storageApiUtil.sendPOST(builder.url + builder.urlPrefix + "lsportsas", builder.requestHeader, builder.timeout, null, null, true); // No I18N
            List sasPorts = apiUtil.JSONArrayToList(new JSONArray(response));
            for (Object sasPort : sasPorts) {
                PortComponent portObject = new PortComponent();
                Map eachSASPort = (Map) sasPort;
                portObject.id = storageApiUtil.getStringFromMap(eachSASPort, "WWPN");
                portObject.name = storageApiUtil.getStringFromMap(eachSASPort, "WWPN");
                portObject.moName = portObject.id + "-" + builder.ipAddress; // No I18N
                portObject.speed = storageApiUtil.getStringFromMap(eachSASPort, "port_speed");
                portObject.status = storageApiUtil.getStringFromMap(eachSASPort, "status");
                portObject.wwn = storageApiUtil.getStringFromMap(eachSASPort, "WWPN");
                portObject.type = 3L;
                portObject.parentId = storageApiUtil.getStringFromMap(eachSASPort, "node_id");
                portObject.parentName = storageApiUtil.getStringFromMap(eachSASPort, "node_name");
                portObject.parentComponentType = 3; // Its Node Component
                portObject.additionalData = new HashMap<>(); // provide all the necessary details to additionalData field for further use
                portObject.additionalData.put("switch_WWPN", storageApiUtil.getStringFromMap(eachSASPort, "switch_WWPN")); // NO I18N
                portObject.additionalData.put("node_id", storageApiUtil.getStringFromMap(eachSASPort, "node_id")); // NO I18N
                portObject.additionalData.put("node_name", storageApiUtil.getStringFromMap(eachSASPort, "node_name")); // NO I18N
                raidObject.registerComponent(portObject.id, portObject);
            }
        } catch (Exception e) {
            out.warning("Exception while modelling SASPorts, Message : " + e.getMessage());
            out.throwing(e);
            exception.addParserException(2, e.getMessage());
        }
    }

    /**
     * Reads lsportip entries two at a time. The entry at i becomes the port, and the entry at i+1
     * is read only for its IP_address, which is stored as failed_over_IP_Address; the loop's own
     * increment then moves past both. With four entries, ports come from entries 0 and 2. With an
     * odd count the final get goes out of range, parser exception 2 is recorded, and ports already
     * registered stay.
     */
    private void modelEthPorts(StorageObject raidObject) {

        try {
            String response = storageApiUtil.sendPOST(builder.url + builder.urlPrefix + "lsportip", builder.requestHeader, builder.timeout, null, null, true); // No I18N
            List ethPorts = apiUtil.JSONArrayToList(new JSONArray(response));
            for (int i = 0; i < ethPorts.size(); i++) {
                PortComponent portObject = new PortComponent();
                Map eachEthPort = (Map) ethPorts.get(i);
                i++;
                Map failedOverDataPort = (Map) ethPorts.get(i);
                portObject.type = 2L;
                // The port id joins node name and port id, for example node1 and 2 give node1_2,
                // so ports that share an id on different nodes get different keys.
                portObject.id = storageApiUtil.getStringFromMap(eachEthPort, "node_name") + "_" + storageApiUtil.getStringFromMap(eachEthPort, "id");
                portObject.name = portObject.id;
                portObject.status = storageApiUtil.getStringFromMap(eachEthPort, "state");
                portObject.moName = portObject.id + "-" + builder.ipAddress; // No I18N
                portObject.speed = storageApiUtil.getStringFromMap(eachEthPort, "speed");
                portObject.macAddress = storageApiUtil.getStringFromMap(eachEthPort, "MAC");
                portObject.parentId = storageApiUtil.getStringFromMap(eachEthPort, "node_id");
                portObject.parentName = storageApiUtil.getStringFromMap(eachEthPort, "node_name");
                portObject.parentComponentType = 3; // It's Node Component
                portObject.additionalData = new HashMap<>(); // provide all the necessary details to additionalData field for further use
                portObject.additionalData.put("node_id", storageApiUtil.getStringFromMap(eachEthPort, "node_id")); // NO I18N
                portObject.additionalData.put("node_name", storageApiUtil.getStringFromMap(eachEthPort, "node_name")); // NO I18N
                // An empty IP_address is stored as Not Available, and the failover address below
                // gets the same treatment.
                String ipAddress = storageApiUtil.getStringFromMap(eachEthPort, "IP_address").equals("") ? "Not Available" : storageApiUtil.getStringFromMap(eachEthPort, "IP_address");
                portObject.additionalData.put("IP_address", ipAddress); // NO I18N
                portObject.additionalData.put("link_state", storageApiUtil.getStringFromMap(eachEthPort, "link_state")); // NO I18N
                String failedOverIpAddress = storageApiUtil.getStringFromMap(failedOverDataPort, "IP_address").equals("") ? "Not Available" : storageApiUtil.getStringFromMap(failedOverDataPort, "IP_address");
                portObject.additionalData.put("failed_over_IP_Address", failedOverIpAddress); // NO I18N
                raidObject.registerComponent(portObject.id, portObject);
            }
        } catch (Exception e) {
            out.warning("Exception while modelling SASPorts, Message : " + e.getMessage());
            out.throwing(e);
            exception.addParserException(2, e.getMessage());
        }
    }

    /**
     * Tries lsnode first. When the reply text contains Command error occurred, it repeats the
     * request with lsnodecanister and parses that reply instead. Both variants are read with the
     * same keys, so a field one variant lacks, such as canister_id or panel_name, is stored as
     * whatever getStringFromMap gives for a missing key.
     */
    private void modelNodes(StorageObject raidObject) {
        String response = "";
        try {
            response = storageApiUtil.sendPOST(builder.url + builder.urlPrefix + "lsnode", builder.requestHeader, builder.timeout, null, null, true); // No I18N
            if (response.contains("Command error occurred")) { // No I18N
                response = storageApiUtil.sendPOST(builder.url + builder.urlPrefix + "lsnodecanister", builder.requestHeader, builder.timeout, null, null, true); // No I18N
            }
            // Whichever command answered has to return a JSON array. A reply that still carries an
            // error after the fallback fails here and is recorded as parser exception 3.
            List nodes = apiUtil.JSONArrayToList(new JSONArray(response));
            for (Object node : nodes) {
                Map eachNode = (Map) node;
                NodeComponent nodeObject = new NodeComponent();
                nodeObject.id = storageApiUtil.getStringFromMap(eachNode, "id");
                nodeObject.name = storageApiUtil.getStringFromMap(eachNode, "name");
                nodeObject.status = storageApiUtil.getStringFromMap(eachNode, "status");
                nodeObject.additionalData = new HashMap<>(); // provide all the necessary details to additionalData field for further use
                nodeObject.additionalData.put("WWNN", storageApiUtil.getStringFromMap(eachNode, "WWNN")); // No I18N
                nodeObject.additionalData.put("IO_group_id", storageApiUtil.getStringFromMap(eachNode, "IO_group_id")); // No I18N
                nodeObject.additionalData.put("IO_group_name", storageApiUtil.getStringFromMap(eachNode, "IO_group_name")); // No I18N
                nodeObject.additionalData.put("iscsi_name", storageApiUtil.getStringFromMap(eachNode, "iscsi_name")); // No I18N
                nodeObject.additionalData.put("canister_id", storageApiUtil.getStringFromMap(eachNode, "canister_id")); // No I18N
                nodeObject.additionalData.put("panel_name", storageApiUtil.getStringFromMap(eachNode, "panel_name")); // No I18N
                raidObject.registerComponent(nodeObject.id, nodeObject);
            }
        } catch (Exception e) {
            out.warning("Exception while modelling nodes Message : " + e.getMessage());
            out.throwing(e);
            exception.addParserException(3, e.getMessage());
        }
    }

    /**
     * Registers one StoragePoolComponent per lsmdiskgrp entry, keyed by pool id. MDisks and
     * volumes later name these ids as parents with parentComponentType 8.
     */
    private void modelStoragePools(StorageObject raidObject) {

        try {
            String response = storageApiUtil.sendPOST(builder.url + builder.urlPrefix + "lsmdiskgrp", builder.requestHeader, builder.timeout, null, null, true); // No I18N
            List storagePools = apiUtil.JSONArrayToList(new JSONArray(response));
            for (Object storagePool : storagePools) {
                Map eachPool = (Map) storagePool;
                StoragePoolComponent storagePoolobj = new StoragePoolComponent();
                storagePoolobj.id = storageApiUtil.getStringFromMap(eachPool, "id");
                storagePoolobj.name = storageApiUtil.getStringFromMap(eachPool, "name");
                storagePoolobj.totalCapacity = convertSizeToBytes(storageApiUtil.getStringFromMap(eachPool, "capacity")); // NO I18N
                storagePoolobj.usedCapacity = convertSizeToBytes(storageApiUtil.getStringFromMap(eachPool, "used_capacity")); //No I18N
                // Reclaimable capacity is folded into free capacity the same way as in
                // modelSystem: 5.0E11 free and 1.0E11 reclaimable give 6.0E11. A parse failure
                // keeps the reported free value.
                String reclaimableCapacity = "0"; // NO I18N
                if (storageApiUtil.getStringFromMap(eachPool, "reclaimable_capacity") != null) {
                    reclaimableCapacity = convertSizeToBytes(storageApiUtil.getStringFromMap(eachPool, "reclaimable_capacity")); // NO I18N
                }
                storagePoolobj.freeCapacity = convertSizeToBytes(storageApiUtil.getStringFromMap(eachPool, "free_capacity")); // NO I18N
                try {
                    if (Double.parseDouble(reclaimableCapacity) != 0) {
                        storagePoolobj.freeCapacity = "" + (Double.parseDouble(storagePoolobj.freeCapacity) +
                                Double.parseDouble(reclaimableCapacity));
                    }
                } catch (Exception ee) {
                    out.throwing(ee);
                }
                storagePoolobj.no_volumes = storageApiUtil.getStringFromMap(eachPool, "vdisk_count");
                storagePoolobj.type = storageApiUtil.getStringFromMap(eachPool, "type");
                storagePoolobj.additionalData = new HashMap<>();
                // Both keys start as Not Available and only one is then overwritten. A type other
                // than parent, such as child, fills parent_mdisk_grp_name, while parent or a
                // missing type fills child_mdisk_grp_count.
                storagePoolobj.additionalData.put("parent_mdisk_grp_name", "Not Available"); // No I18N
                storagePoolobj.additionalData.put("child_mdisk_grp_count", "Not Available"); // No I18N
                if (storagePoolobj.type != null && !storagePoolobj.type.equals("parent")) { // No I18N
                    storagePoolobj.additionalData.put("parent_mdisk_grp_name", storageApiUtil.getStringFromMap(eachPool, "parent_mdisk_grp_name")); // No I18N
                } else {
                    storagePoolobj.additionalData.put("child_mdisk_grp_count", storageApiUtil.getStringFromMap(eachPool, "child_mdisk_grp_count")); // No I18N
                }
                storagePoolobj.additionalData.put("mdisk_count", storageApiUtil.getStringFromMap(eachPool, "mdisk_count")); // No I18N
                storagePoolobj.additionalData.put("extent_size", storageApiUtil.getStringFromMap(eachPool, "extent_size")); // No I18N
                storagePoolobj.additionalData.put("status", storageApiUtil.getStringFromMap(eachPool, "status")); // No I18N
                raidObject.registerComponent(storagePoolobj.id, storagePoolobj);
            }
        } catch (Exception e) {
            out.warning("Exception while modelling Storage Pools Message : " + e.getMessage());
            out.throwing(e);
            exception.addParserException(8, e.getMessage());
        }
    }

    /**
     * Lists the MDisks and then fetches each one with lsmdisk/<id>; unlike lscontroller/<id>, that
     * detail reply is a single JSON object. Each becomes a DiskPoolComponent under its storage
     * pool, keyed by the id in the detail reply. One failing detail request ends the loop for the
     * remaining MDisks.
     */
    private void modelMdisks(StorageObject raidObject) {

        try {
            String response = storageApiUtil.sendPOST(builder.url + builder.urlPrefix + "lsmdisk", builder.requestHeader, builder.timeout, null, null, true); // No I18N
            List mdisks = apiUtil.JSONArrayToList(new JSONArray(response));
            for (Object mdisk : mdisks) {
                Map eachMdisk = (Map) mdisk;
                String id = storageApiUtil.getStringFromMap(eachMdisk, "id");
                String individualResponse = storageApiUtil.sendPOST(builder.url + builder.urlPrefix + "lsmdisk/" + id, builder.requestHeader, builder.timeout, null, null, true); // No I18N
                Map mdiskData = apiUtil.JSONObjectToMap(new JSONObject(individualResponse));
                DiskPoolComponent diskPoolObj = new DiskPoolComponent();
                diskPoolObj.id = storageApiUtil.getStringFromMap(mdiskData, "id");
                diskPoolObj.name = storageApiUtil.getStringFromMap(mdiskData, "name");
                diskPoolObj.totalcapacity = convertSizeToBytes(storageApiUtil.getStringFromMap(mdiskData, "capacity")); // NO I18N
                diskPoolObj.parentId = storageApiUtil.getStringFromMap(mdiskData, "mdisk_grp_id");
                diskPoolObj.parentName = storageApiUtil.getStringFromMap(mdiskData, "mdisk_grp_name");
                diskPoolObj.parentComponentType = 8; //StoragePool Component
                storageApiUtil.getStringFromMap(mdiskData, "effective_used_capacity"); // NO I18N
                // Only the exact value no gives Non Over Provisioned; yes, any other text or a
                // missing field gives Over Provisioned.
                String over_provisioned = storageApiUtil.getStringFromMap(mdiskData, "over_provisioned"); // NO I18N
                diskPoolObj.type = "Over Provisioned"; //No I18N
                if (over_provisioned != null && over_provisioned.equals("no")) { //No I18N
                    diskPoolObj.type = "Non Over Provisioned"; //No I18N
                }
                diskPoolObj.usedcapacity = convertSizeToBytes(storageApiUtil.getStringFromMap(mdiskData, "allocated_capacity")); // NO I18N
                // Free space is derived rather than read: capacity 1.0E12 minus allocated 4.0E11
                // gives 6.0E11. A missing value converts to 0, so a missing allocation makes free
                // equal to the whole capacity.
                diskPoolObj.freecapacity = "" + (Double.parseDouble(diskPoolObj.totalcapacity) - Double.parseDouble(diskPoolObj.usedcapacity));
                diskPoolObj.status = storageApiUtil.getStringFromMap(mdiskData, "status");
                diskPoolObj.additionalData = new HashMap<>(); // provide all the necessary details to additionalData field for further use
                diskPoolObj.additionalData.put("mode", storageApiUtil.getStringFromMap(mdiskData, "mode")); // NO I18N
                diskPoolObj.additionalData.put("mdisk_grp_id", storageApiUtil.getStringFromMap(mdiskData, "mdisk_grp_id")); // NO I18N
                diskPoolObj.additionalData.put("mdisk_grp_name", storageApiUtil.getStringFromMap(mdiskData, "mdisk_grp_name")); // NO I18N
                diskPoolObj.additionalData.put("raid_level", storageApiUtil.getStringFromMap(mdiskData, "raid_level")); // NO I18N
                diskPoolObj.additionalData.put("raid_status", storageApiUtil.getStringFromMap(mdiskData, "raid_status")); // NO I18N
                raidObject.registerComponent(diskPoolObj.id, diskPoolObj);
            }
        } catch (Exception e) {
            out.warning("Exception while modelling MDisks Message : " + e.getMessage());
            out.throwing(e);
            exception.addParserException(19, e.getMessage());
        }
    }

    /**
     * Registers one VolumeComponent per lsvdisk entry, keyed by volume id, with its parent set to
     * the pool in parent_mdisk_grp_id. modelHosts uses these volume ids as parentId for mapped
     * hosts.
     */
    private void modelVolumes(StorageObject raidObject) {

        try {
            String response = storageApiUtil.sendPOST(builder.url + builder.urlPrefix + "lsvdisk", builder.requestHeader, builder.timeout, null, null, true); // No I18N
            List volumes = apiUtil.JSONArrayToList(new JSONArray(response));
            for (Object volume : volumes) {
                Map eachVolume = (Map) volume;
                String id = storageApiUtil.getStringFromMap(eachVolume, "id");
                VolumeComponent volumeObject = new VolumeComponent();
                volumeObject.id = id;
                volumeObject.name = storageApiUtil.getStringFromMap(eachVolume, "name");
                volumeObject.status = storageApiUtil.getStringFromMap(eachVolume, "status");
                volumeObject.totalCapacity = convertSizeToBytes(storageApiUtil.getStringFromMap(eachVolume, "capacity")); //NO I18N
                volumeObject.parentId = storageApiUtil.getStringFromMap(eachVolume, "parent_mdisk_grp_id");
                volumeObject.parentName = storageApiUtil.getStringFromMap(eachVolume, "parent_mdisk_grp_name");
                volumeObject.parentComponentType = 8; //StoragePool Component
                volumeObject.additionalData = new HashMap<>(); // provide all the necessary details to additionalData field for further use
                volumeObject.additionalData.put("vdisk_UID", storageApiUtil.getStringFromMap(eachVolume, "vdisk_UID")); // NO I18N
                volumeObject.additionalData.put("parent_mdisk_grp_id", storageApiUtil.getStringFromMap(eachVolume, "parent_mdisk_grp_id")); // NO I18N
                volumeObject.additionalData.put("parent_mdisk_grp_name", storageApiUtil.getStringFromMap(eachVolume, "parent_mdisk_grp_name")); // NO I18N
                raidObject.registerComponent(volumeObject.id, volumeObject);
            }
        } catch (Exception e) {
            out.warning("Exception while modelling Volumes Message : " + e.getMessage());
            out.throwing(e);
            exception.addParserException(9, e.getMessage());
        }
    }

    /**
     * Registers each enclosure battery under its enclosure. The id is battery_id-enclosure_id, and
     * the key adds the enclosure again plus a suffix, so battery 1 in enclosure 2 gets id 1-2 and
     * key 1-2-2battery. The suffix keeps it apart from fan 1 and PSU 1 of the same enclosure,
     * whose ids are also 1-2.
     */
    private void modelBattery(StorageObject raidObject) {
        try {
            String response = storageApiUtil.sendPOST(builder.url + builder.urlPrefix + "lsenclosurebattery", builder.requestHeader, builder.timeout, null, null, true);
            List batteries = apiUtil.JSONArrayToList(new JSONArray(response));
            for (Object battery : batteries) {
                Map eachBattery = (Map) battery;
                HardwareComponent batteryObject = new HardwareComponent();
                batteryObject.parentName = storageApiUtil.getStringFromMap(eachBattery, "enclosure_id"); //  NO I18N
                batteryObject.hardwareType = 5L; // battery
                batteryObject.status = storageApiUtil.getStringFromMap(eachBattery, "status");
                batteryObject.id = storageApiUtil.getStringFromMap(eachBattery, "battery_id") + "-" + batteryObject.parentName;
                batteryObject.name = storageApiUtil.getStringFromMap(eachBattery, "battery_id");
                batteryObject.parentComponentType = 4; // Chassis
                batteryObject.parentId = storageApiUtil.getStringFromMap(eachBattery, "enclosure_id");
                batteryObject.additionalData = new HashMap<>(); // provide all the necessary details to additionalData field for further use
                batteryObject.additionalData.put("enclosure_id", storageApiUtil.getStringFromMap(eachBattery, "enclosure_id"));//NO I18N
                batteryObject.additionalData.put("charging_status", storageApiUtil.getStringFromMap(eachBattery, "charging_status"));//NO I18N
                batteryObject.additionalData.put("percent_charged", storageApiUtil.getStringFromMap(eachBattery, "percent_charged"));//NO I18N
                batteryObject.additionalData.put("end_of_life_warning", storageApiUtil.getStringFromMap(eachBattery, "end_of_life_warning"));//NO I18N
                raidObject.registerComponent(batteryObject.id + "-" + batteryObject.parentName + "battery", batteryObject);
            }
        } catch (Exception e) {
            out.warning("Exception while modelling Battery Message : " + e.getMessage());
            out.throwing(e);
            exception.addParserException(5, e.getMessage());
        }
    }

    /**
     * Follows the same pattern as modelBattery, using lsenclosurefanmodule and hardwareType 2L:
     * fan module 3 in enclosure 1 gets id 3-1 and key 3-1-1fan. It shares parser exception code 5
     * with batteries and power supplies.
     */
    private void modelFan(StorageObject raidObject) {

        try {
            String response = storageApiUtil.sendPOST(builder.url + builder.urlPrefix + "lsenclosurefanmodule", builder.requestHeader, builder.timeout, null, null, true);
            List fans = apiUtil.JSONArrayToList(new JSONArray(response));
            for (Object fan : fans) {
                Map eachFan = (Map) fan;
                HardwareComponent fanObject = new HardwareComponent();
                fanObject.parentName = storageApiUtil.getStringFromMap(eachFan, "enclosure_id");
                fanObject.hardwareType = 2L;
                fanObject.id = storageApiUtil.getStringFromMap(eachFan, "fan_module_id") + "-" + storageApiUtil.getStringFromMap(eachFan, "enclosure_id");
                fanObject.name = storageApiUtil.getStringFromMap(eachFan, "fan_module_id");
                fanObject.parentComponentType = 4;
                fanObject.parentId = storageApiUtil.getStringFromMap(eachFan, "enclosure_id");
                fanObject.status = storageApiUtil.getStringFromMap(eachFan, "status");
                raidObject.registerComponent(fanObject.id + "-" + fanObject.parentName + "fan", fanObject);
            }
        } catch (Exception e) {
            out.warning("Exception while modelling Fan Message : " + e.getMessage());
            out.throwing(e);
            exception.addParserException(5, e.getMessage());
        }
    }

    /**
     * Follows the same pattern using lsenclosurepsu and hardwareType 3L: PSU 2 in enclosure 1 gets
     * id 2-1 and key 2-1-1psu.
     */
    private void modelPowerSupply(StorageObject raidObject) {

        try {
            String response = storageApiUtil.sendPOST(builder.url + builder.urlPrefix + "lsenclosurepsu", builder.requestHeader, builder.timeout, null, null, true);
            List psus = apiUtil.JSONArrayToList(new JSONArray(response));
            for (Object psu : psus) {
                Map eachPsu = (Map) psu;
                HardwareComponent psuObject = new HardwareComponent();
                psuObject.parentName = storageApiUtil.getStringFromMap(eachPsu, "enclosure_id");
                psuObject.hardwareType = 3L;
                psuObject.id = storageApiUtil.getStringFromMap(eachPsu, "PSU_id") + "-" + psuObject.parentName;
                psuObject.name = storageApiUtil.getStringFromMap(eachPsu, "PSU_id");
                psuObject.parentComponentType = 4;
                psuObject.parentId = storageApiUtil.getStringFromMap(eachPsu, "enclosure_id");
                psuObject.status = storageApiUtil.getStringFromMap(eachPsu, "status");
                raidObject.registerComponent(psuObject.id + "-" + psuObject.parentName + "psu", psuObject);
            }
        } catch (Exception e) {
            out.warning("Exception while modelling Power Supply Message : " + e.getMessage());
            out.throwing(e);
            exception.addParserException(5, e.getMessage());
        }
    }

    /**
     * Builds the host-to-volume mapping first and then walks lshost. A mapped host yields one
     * HostComponent per mapping, all with the same host id but different parent volumes; an
     * unmapped host yields one component keyed by its name. For every host, mapped or not,
     * lshost/<id> is then fetched, and each entry in its nodes list becomes a
     * PortConnectionComponent keyed WWPN-hostName.
     */
    private void modelHosts(StorageObject raidObject) {

        try {
            // If lshostvdiskmap fails, getHostVdiskMap hands back an empty or partial map, so the
            // affected hosts are registered as VDisk_Not_Mapped.
            Map hostVdiskMap = getHostVdiskMap();
            String response = storageApiUtil.sendPOST(builder.url + builder.urlPrefix + "lshost", builder.requestHeader, builder.timeout, null, null, true); // No I18N
            List hosts = apiUtil.JSONArrayToList(new JSONArray(response));
            for (Object host : hosts) {
                Map eachHost = (Map) host;
                String hostName = storageApiUtil.getStringFromMap(eachHost, "name");
                String hostId = storageApiUtil.getStringFromMap(eachHost, "id");
                // The lookup is by host name, the same name key that getHostVdiskMap groups by.
                if (hostVdiskMap.containsKey(hostName)) { //checks whether hosts are mapped
                    List mappingList = (List) hostVdiskMap.get(hostName);
                    for (Object mappingData : mappingList) {
                        Map dataMap = (Map) mappingData;
                        HostComponent hostDetailsobj = new HostComponent();
                        hostDetailsobj.id = hostId;
                        hostDetailsobj.name = hostName;
                        hostDetailsobj.connectionStatus = storageApiUtil.getStringFromMap(eachHost, "status");
                        hostDetailsobj.additionalData = new HashMap<>();
                        hostDetailsobj.additionalData.put("port_count", storageApiUtil.getStringFromMap(eachHost, "port_count")); // No I18N
                        hostDetailsobj.additionalData.put("iogrp_count", storageApiUtil.getStringFromMap(eachHost, "iogrp_count")); // No I18N
                        hostDetailsobj.additionalData.put("host_cluster_id", storageApiUtil.getStringFromMap(eachHost, "host_cluster_id")); // No I18N
                        hostDetailsobj.additionalData.put("host_cluster_name", storageApiUtil.getStringFromMap(eachHost, "host_cluster_name")); // No I18N
                        hostDetailsobj.additionalData.put("protocol", storageApiUtil.getStringFromMap(eachHost, "protocol")); // No I18N
                        hostDetailsobj.additionalData.put("status", storageApiUtil.getStringFromMap(eachHost, "status")); // No I18N
                        hostDetailsobj.host_wwn = hostName;
                        hostDetailsobj.role = "VDisk_Mapped";
                        hostDetailsobj.parentComponentType = 9; // For Volume Component
                        String ioGroupname = storageApiUtil.getStringFromMap(dataMap, "IO_group_name");
                        String ioGroupId = storageApiUtil.getStringFromMap(dataMap, "IO_group_id");
                        hostDetailsobj.parentId = storageApiUtil.getStringFromMap(dataMap, "vdisk_id");
                        // The parent name joins volume name and IO group id, for example vol0 and
                        // 1 give vol0 - 1, and the key puts the host name in front, giving
                        // host1-vol0 - 1. This gives one key per mapping when one host maps
                        // several volumes.
                        hostDetailsobj.parentName = storageApiUtil.getStringFromMap(dataMap, "vdisk_name") + " - " + ioGroupId;
                        hostDetailsobj.additionalData.put("vdisk_UID", storageApiUtil.getStringFromMap(dataMap, "vdisk_UID")); // No I18N
                        hostDetailsobj.additionalData.put("vdisk_id", storageApiUtil.getStringFromMap(dataMap, "vdisk_id")); // No I18N
                        hostDetailsobj.additionalData.put("vdisk_name", storageApiUtil.getStringFromMap(dataMap, "vdisk_name")); // No I18N
                        hostDetailsobj.additionalData.put("IO_group_name", ioGroupname); // No I18N
                        raidObject.registerComponent(hostName + "-" + hostDetailsobj.parentName, hostDetailsobj);
                    }
                } else { // Unmapped Hosts
                    HostComponent hostDetailsobj = new HostComponent();
                    hostDetailsobj.id = hostId;
                    hostDetailsobj.name = hostName;
                    hostDetailsobj.connectionStatus = storageApiUtil.getStringFromMap(eachHost, "status");
                    hostDetailsobj.additionalData = new HashMap<>();
                    hostDetailsobj.additionalData.put("port_count", storageApiUtil.getStringFromMap(eachHost, "port_count")); // No I18N
                    hostDetailsobj.additionalData.put("iogrp_count", storageApiUtil.getStringFromMap(eachHost, "iogrp_count")); // No I18N
                    hostDetailsobj.additionalData.put("host_cluster_id", storageApiUtil.getStringFromMap(eachHost, "host_cluster_id")); // No I18N
                    hostDetailsobj.additionalData.put("host_cluster_name", storageApiUtil.getStringFromMap(eachHost, "host_cluster_name")); // No I18N
                    hostDetailsobj.additionalData.put("protocol", storageApiUtil.getStringFromMap(eachHost, "protocol")); // No I18N
                    hostDetailsobj.additionalData.put("status", storageApiUtil.getStringFromMap(eachHost, "status")); // No I18N
                    hostDetailsobj.host_wwn = hostName;
                    hostDetailsobj.role = "VDisk_Not_Mapped";
                    // Unmapped hosts get no parentId or parentComponentType and are keyed by the
                    // host name alone.
                    raidObject.registerComponent(hostName, hostDetailsobj);
                }
                // The detail reply is read as one JSON object whose nodes list holds each host
                // port's WWPN and login state. A failing request here ends the loop for all
                // remaining hosts.
                String individualResponse = storageApiUtil.sendPOST(builder.url + builder.urlPrefix + "lshost/" + hostId, builder.requestHeader, builder.timeout, null, null, true); // No I18N
                Map hostData = apiUtil.JSONObjectToMap(new JSONObject(individualResponse));
                List nodes = storageApiUtil.getListFromMap(hostData, "nodes");
                for (Object node : nodes) {
                    Map eachNode = (Map) node;
                    PortConnectionComponent portConnectionObject = new PortConnectionComponent();
                    portConnectionObject.port_wwn = storageApiUtil.getStringFromMap(eachNode, "WWPN");
                    portConnectionObject.hostwwn = hostName;
                    portConnectionObject.additionalData = new HashMap<>(); // provide all the necessary details to additionalData field for further use
                    portConnectionObject.additionalData.put("node_logged_in_count", storageApiUtil.getStringFromMap(eachNode, "node_logged_in_count")); // No I18N
                    portConnectionObject.additionalData.put("state", storageApiUtil.getStringFromMap(eachNode, "state")); // No I18N
                    raidObject.registerComponent(portConnectionObject.port_wwn + "-" + portConnectionObject.hostwwn, portConnectionObject);
                }
            }
        } catch (Exception e) {
            out.warning("Exception while modelling Hosts Message : " + e.getMessage());
            out.throwing(e);
            exception.addParserException(6, e.getMessage());
        }
    }

    /**
     * Groups lshostvdiskmap rows by host name into lists of small maps, one per host-volume
     * mapping; for example, two rows for host1 give host1 -> [vol0 map, vol1 map]. On failure it
     * records parser exception 6 and returns whatever was grouped so far, possibly nothing, so
     * modelHosts carries on.
     */
    private Map getHostVdiskMap() { // Map('hostname', List<HostVdiskMap>)

        Map hostVdiskData = new HashMap();
        try {
            String response = storageApiUtil.sendPOST(builder.url + builder.urlPrefix + "lshostvdiskmap", builder.requestHeader, builder.timeout, null, null, true);
            List hostVdiskMaps = apiUtil.JSONArrayToList(new JSONArray(response));
            for (Object hostMap : hostVdiskMaps) {
                Map eachHostMap = (Map) hostMap;
                Map dataMap = new HashMap();
                String hostName = storageApiUtil.getStringFromMap(eachHostMap, "name");
                dataMap.put("hostid", storageApiUtil.getStringFromMap(eachHostMap, "id"));
                dataMap.put("hostname", hostName);
                dataMap.put("vdisk_id", storageApiUtil.getStringFromMap(eachHostMap, "vdisk_id"));
                dataMap.put("vdisk_name", storageApiUtil.getStringFromMap(eachHostMap, "vdisk_name"));
                dataMap.put("vdisk_UID", storageApiUtil.getStringFromMap(eachHostMap, "vdisk_UID"));
                dataMap.put("IO_group_name", storageApiUtil.getStringFromMap(eachHostMap, "IO_group_name"));
                dataMap.put("IO_group_id", storageApiUtil.getStringFromMap(eachHostMap, "IO_group_id"));
                // The first row for a host creates its list, and later rows for the same host
                // append to it, keeping reply order.
                if (hostVdiskData.containsKey(hostName)) {
                    ((List) hostVdiskData.get(hostName)).add(dataMap);
                } else {
                    List mappingList = new ArrayList();
                    mappingList.add(dataMap);
                    hostVdiskData.put(hostName, mappingList);
                }
            }
        } catch (Exception e) {
            out.warning("Exception while modelling HostVDiskMap Message : " + e.getMessage());
            out.throwing(e);
            exception.addParserException(6, e.getMessage());
        }
        return hostVdiskData;
    }

    /**
     * Sends each PolledData by name through monitorDetails and gathers the results in one list.
     * Each monitor runs in its own try, so a failure is recorded as a monitor exception and the
     * loop moves on. Because of the caches on this instance, the first system or node monitor
     * fetches its statistics and the rest reuse them.
     */
    public List<StorageDataCollectionObject> getPerformanceData(Vector pd) {

        List<StorageDataCollectionObject> storageDataCollectionObject = new ArrayList<>();
        Iterator iter = pd.iterator();
        String monitor = ""; // No I18N
        while (iter.hasNext()) {
            try {
                PolledData key = (PolledData) iter.next();
                // monitor is set before the dispatch so that the catch can name the monitor that
                // failed.
                monitor = key.getName();
                monitorDetails(monitor, storageDataCollectionObject);
            } catch (Exception e) {
                out.warning("Exception occured during data collection of IBM Spectrum Virtualize , for the monitor : " + monitor + " Message : " + e.getMessage());
                out.throwing(e);
                exception.addMonitorException(e.getMessage());
            }
        }
        return storageDataCollectionObject;
    }

    private void monitorDetails(String monitor, List<StorageDataCollectionObject> storageDataCollectionObject) throws Exception {

        // Maps a monitor name to a stat key and a kind. system reads one value from the system
        // statistics, node reads one value per node, status lists a text state per instance, and
        // custom computes its own values. Storagepool_Utilization is the one case handled outside
        // putMonitorData.
        switch (monitor) {
            // System cases pass the stat_name expected in the system statistics reply, for example
            // vdisk_mb for volume throughput. The key has to match the device's stat_name exactly,
            // or the stored value is null.
            case "Total_Volume_Throughput": { // No I18N

                putMonitorData("vdisk_mb", storageDataCollectionObject, "system", monitor);

                break;
            }
            case "Total_Volume_IOPS": { // No I18N

                putMonitorData("vdisk_io", storageDataCollectionObject, "system", monitor);

                break;
            }
            case "Total_Volume_Latency": { // No I18N

                putMonitorData("vdisk_ms", storageDataCollectionObject, "system", monitor);

                break;
            }
            case "Total_MDisk_IOPS": { // No I18N

                putMonitorData("mdisk_io", storageDataCollectionObject, "system", monitor);

                break;
            }
            case "Total_MDisk_Latency": { // No I18N

                putMonitorData("mdisk_ms", storageDataCollectionObject, "system", monitor);

                break;
            }
            case "Total_MDisk_Throughput": { // No I18N

                putMonitorData("mdisk_mb", storageDataCollectionObject, "system", monitor);

                break;
            }
            case "Total_Disk_IOPS": { // No I18N

                putMonitorData("drive_io", storageDataCollectionObject, "system", monitor);

                break;
            }
            case "Total_Disk_Throughput": { // No I18N

                putMonitorData("drive_mb", storageDataCollectionObject, "system", monitor);

                break;
            }
            case "Total_Disk_Latency": { // No I18N

                putMonitorData("drive_ms", storageDataCollectionObject, "system", monitor);

                break;
            }
            case "Total_Volume_Read_IOPS": { // No I18N

                putMonitorData("vdisk_r_io", storageDataCollectionObject, "system", monitor);

                break;
            }
            case "Total_Volume_Write_IOPS": { // No I18N

                putMonitorData("vdisk_w_io", storageDataCollectionObject, "system", monitor);

                break;
            }
            case "Total_Volume_Write_Throughput": { // No I18N

                putMonitorData("vdisk_w_mb", storageDataCollectionObject, "system", monitor);

                break;
            }
            case "Total_Volume_Read_Throughput": { // No I18N

                putMonitorData("vdisk_r_mb", storageDataCollectionObject, "system", monitor);

                break;
            }
            case "Total_Volume_Write_Latency": { // No I18N

                putMonitorData("vdisk_w_ms", storageDataCollectionObject, "system", monitor);

                break;
            }
            case "Total_Volume_Read_Latency": { // No I18N

                putMonitorData("vdisk_r_ms", storageDataCollectionObject, "system", monitor);

                break;
            }
            case "Total_MDisk_Write_Throughput": { // No I18N

                putMonitorData("mdisk_w_mb", storageDataCollectionObject, "system", monitor);

                break;
            }
            case "Total_MDisk_Read_Throughput": { // No I18N

                putMonitorData("mdisk_r_mb", storageDataCollectionObject, "system", monitor);

                break;
            }
            case "Total_MDisk_Write_Latency": { // No I18N

                putMonitorData("mdisk_w_ms", storageDataCollectionObject, "system", monitor);

                break;
            }
            case "Total_MDisk_Read_Latency": { // No I18N

                putMonitorData("mdisk_r_ms", storageDataCollectionObject, "system", monitor);

                break;
            }
            case "Total_MDisk_Write_IOPS": { // No I18N

                putMonitorData("mdisk_w_io", storageDataCollectionObject, "system", monitor);

                break;
            }
            case "Total_MDisk_Read_IOPS": { // No I18N

                putMonitorData("mdisk_r_io", storageDataCollectionObject, "system", monitor);

                break;
            }
            case "Total_Disk_Write_Throughput": { // No I18N

                putMonitorData("drive_w_mb", storageDataCollectionObject, "system", monitor);

                break;
            }
            case "Total_Disk_Read_Throughput": { // No I18N

                putMonitorData("drive_r_mb", storageDataCollectionObject, "system", monitor);

                break;
            }
            case "Total_Disk_Write_Latency": { // No I18N

                putMonitorData("drive_w_ms", storageDataCollectionObject, "system", monitor);

                break;
            }
            case "Total_Disk_Read_Latency": { // No I18N

                putMonitorData("drive_r_ms", storageDataCollectionObject, "system", monitor);

                break;
            }
            case "Total_Disk_Write_IOPS": { // No I18N

                putMonitorData("drive_w_io", storageDataCollectionObject, "system", monitor);

                break;
            }
            case "Total_FC_PORT_Throughput": { // No I18N

                putMonitorData("fc_mb", storageDataCollectionObject, "system", monitor);

                break;
            }
            case "Total_SAS_PORT_Throughput": { // No I18N

                putMonitorData("sas_mb", storageDataCollectionObject, "system", monitor);

                break;
            }
            case "Total_Disk_Read_IOPS": { // No I18N

                putMonitorData("drive_r_io", storageDataCollectionObject, "system", monitor);

                break;
            }
            case "Total_ISCSI_PORT_Throughput": { // No I18N

                putMonitorData("iscsi_mb", storageDataCollectionObject, "system", monitor);

                break;
            }
            case "Total_FC_PORT_IOPS": { // No I18N

                putMonitorData("fc_io", storageDataCollectionObject, "system", monitor);

                break;
            }
            case "Total_SAS_PORT_IOPS": { // No I18N

                putMonitorData("sas_io", storageDataCollectionObject, "system", monitor);

                break;
            }
            case "Total_ISCSI_PORT_IOPS": { // No I18N

                putMonitorData("iscsi_io", storageDataCollectionObject, "system", monitor);

                break;
            }
            // Pool utilisation is computed from capacities instead of being read from a statistics
            // command.
            case "Storagepool_Utilization": { // No I18N

                storagePoolUtilisation(monitor, storageDataCollectionObject);

                break;
            }
            // Node cases reuse the same stat_name keys as the system ones but read them from the
            // node statistics, giving one value per node.
            case "NODE_Total_FC_PORT_Throughput": { // No I18N

                putMonitorData("fc_mb", storageDataCollectionObject, "node", monitor);

                break;
            }
            case "NODE_Total_FC_PORT_IOPS": { // No I18N

                putMonitorData("fc_io", storageDataCollectionObject, "node", monitor);

                break;
            }
            case "NODE_Total_SAS_PORT_Throughput": { // No I18N

                putMonitorData("sas_mb", storageDataCollectionObject, "node", monitor);

                break;
            }
            case "NODE_Total_SAS_PORT_IOPS": { // No I18N

                putMonitorData("sas_io", storageDataCollectionObject, "node", monitor);

                break;
            }
            case "NODE_Total_ISCSI_PORT_Throughput": { // No I18N

                putMonitorData("iscsi_mb", storageDataCollectionObject, "node", monitor);

                break;
            }
            case "NODE_Total_ISCSI_PORT_IOPS": { // No I18N

                putMonitorData("iscsi_io", storageDataCollectionObject, "node", monitor);

                break;
            }
            case "NODE_Total_VDISK_Throughput": { // No I18N

                putMonitorData("vdisk_mb", storageDataCollectionObject, "node", monitor);

                break;
            }
            case "NODE_Total_VDISK_IOPS": { // No I18N

                putMonitorData("vdisk_io", storageDataCollectionObject, "node", monitor);

                break;
            }
            case "NODE_Total_VDISK_Latency": { // No I18N

                putMonitorData("vdisk_ms", storageDataCollectionObject, "node", monitor);

                break;
            }
            case "NODE_Total_MDISK_Throughput": { // No I18N

                putMonitorData("mdisk_mb", storageDataCollectionObject, "node", monitor);

                break;
            }
            case "NODE_Total_MDISK_IOPS": { // No I18N

                putMonitorData("mdisk_io", storageDataCollectionObject, "node", monitor);

                break;
            }
            case "NODE_Total_MDISK_Latency": { // No I18N

                putMonitorData("mdisk_ms", storageDataCollectionObject, "node", monitor);

                break;
            }
            case "NODE_Total_Disk_Throughput": { // No I18N

                putMonitorData("drive_mb", storageDataCollectionObject, "node", monitor);

                break;
            }
            case "NODE_Total_Disk_IOPS": { // No I18N

                putMonitorData("drive_io", storageDataCollectionObject, "node", monitor);

                break;
            }
            case "NODE_Total_Disk_Latency": { // No I18N

                putMonitorData("drive_ms", storageDataCollectionObject, "node", monitor);

                break;
            }
            case "Total_NODE_Volume_Read_IOPS": { // No I18N

                putMonitorData("vdisk_r_io", storageDataCollectionObject, "node", monitor);

                break;
            }
            case "Total_NODE_Volume_Write_IOPS": { // No I18N

                putMonitorData("vdisk_w_io", storageDataCollectionObject, "node", monitor);

                break;
            }
            case "Total_NODE_Volume_Write_Throughput": { // No I18N

                putMonitorData("vdisk_w_mb", storageDataCollectionObject, "node", monitor);

                break;
            }
            case "Total_NODE_Volume_Read_Throughput": { // No I18N

                putMonitorData("vdisk_r_mb", storageDataCollectionObject, "node", monitor);

                break;
            }
            case "Total_NODE_Volume_Write_Latency": { // No I18N

                putMonitorData("vdisk_w_ms", storageDataCollectionObject, "node", monitor);

                break;
            }
            case "Total_NODE_Volume_Read_Latency": { // No I18N

                putMonitorData("vdisk_r_ms", storageDataCollectionObject, "node", monitor);

                break;
            }
            case "Total_NODE_MDisk_Write_Throughput": { // No I18N

                putMonitorData("mdisk_w_mb", storageDataCollectionObject, "node", monitor);

                break;
            }
            case "Total_NODE_MDisk_Read_Throughput": { // No I18N

                putMonitorData("mdisk_r_mb", storageDataCollectionObject, "node", monitor);

                break;
            }
            case "Total_NODE_MDisk_Write_Latency": { // No I18N

                putMonitorData("mdisk_w_ms", storageDataCollectionObject, "node", monitor);

                break;
            }
            case "Total_NODE_MDisk_Read_Latency": { // No I18N

                putMonitorData("mdisk_r_ms", storageDataCollectionObject, "node", monitor);

                break;
            }
            case "Total_NODE_MDisk_Write_IOPS": { // No I18N

                putMonitorData("mdisk_w_io", storageDataCollectionObject, "node", monitor);

                break;
            }
            case "Total_NODE_MDisk_Read_IOPS": { // No I18N

                putMonitorData("mdisk_r_io", storageDataCollectionObject, "node", monitor);

                break;
            }
            case "Total_NODE_Disk_Write_Throughput": { // No I18N

                putMonitorData("drive_w_mb", storageDataCollectionObject, "node", monitor);

                break;
            }
            case "Total_NODE_Disk_Read_Throughput": { // No I18N

                putMonitorData("drive_r_mb", storageDataCollectionObject, "node", monitor);

                break;
            }
            case "Total_NODE_Disk_Write_Latency": { // No I18N

                putMonitorData("drive_w_ms", storageDataCollectionObject, "node", monitor);

                break;
            }
            case "Total_NODE_Disk_Read_Latency": { // No I18N

                putMonitorData("drive_r_ms", storageDataCollectionObject, "node", monitor);

                break;
            }
            case "Total_NODE_Disk_Write_IOPS": { // No I18N

                putMonitorData("drive_w_io", storageDataCollectionObject, "node", monitor);

                break;
            }
            case "Total_NODE_Disk_Read_IOPS": { // No I18N

                putMonitorData("drive_r_io", storageDataCollectionObject, "node", monitor);

                break;
            }
            // Status cases pass a short key that putMonitorData turns into a list command, the
            // field that holds the state, and the way instances are named.
            case "Storage_DISK_Status": { // No I18N

                putMonitorData("disk", storageDataCollectionObject, "status", monitor);

                break;
            }
            case "Storage_FC_PORT_Status": { // No I18N

                putMonitorData("fcport", storageDataCollectionObject, "status", monitor);

                break;
            }
            case "Storage_SAS_PORT_Status": { // No I18N

                putMonitorData("sasport", storageDataCollectionObject, "status", monitor);

                break;
            }
            case "Storage_ISCSI_PORT_Status": { // No I18N

                putMonitorData("iscsiport", storageDataCollectionObject, "status", monitor);

                break;
            }
            case "Storage_Controller_Status": { // No I18N

                putMonitorData("controller", storageDataCollectionObject, "status", monitor);

                break;
            }
            case "Storage_Host_Status": { // No I18N

                putMonitorData("host", storageDataCollectionObject, "status", monitor);

                break;
            }
            case "Storage_PortConnection_Status": { // No I18N

                putMonitorData("portconnection", storageDataCollectionObject, "status", monitor);

                break;
            }
            case "Storage_StoragePool_Status": { // No I18N

                putMonitorData("pool", storageDataCollectionObject, "status", monitor);

                break;
            }
            case "Storage_Volume_Status": { // No I18N

                putMonitorData("volume", storageDataCollectionObject, "status", monitor);

                break;
            }
            case "Storage_Node_Status": { // No I18N

                putMonitorData("node", storageDataCollectionObject, "status", monitor);

                break;
            }
            case "Storage_MDisk_Status": { // No I18N

                putMonitorData("mdisk", storageDataCollectionObject, "status", monitor);

                break;
            }
            case "Storage_Battery_Status": { // No I18N

                putMonitorData("battery", storageDataCollectionObject, "status", monitor);

                break;
            }
            case "Storage_BatteryCharging_Status": { // No I18N

                putMonitorData("batterycharge", storageDataCollectionObject, "status", monitor);

                break;
            }
            case "Storage_Powersupply_Status": { // No I18N

                putMonitorData("powersupply", storageDataCollectionObject, "status", monitor);

                break;
            }
            case "Storage_Fan_Status": { // No I18N

                putMonitorData("fan", storageDataCollectionObject, "status", monitor);

                break;
            }
            case "Storage_Chassis_Status": { // No I18N

                putMonitorData("chassis", storageDataCollectionObject, "status", monitor);

                break;
            }
            case "Storage_Copy_Service_Status": { // No I18N

                putMonitorData("copyservice", storageDataCollectionObject, "status", monitor);

                break;
            }
            case "Storage_Volume_Group_Replication_Status": { // No I18N

                putMonitorData("replication", storageDataCollectionObject, "status", monitor);

                break;
            }
            case "Storage_Volume_Group_RecoveryPoint_Status": { // No I18N

                putMonitorData("recoverypolicy", storageDataCollectionObject, "status", monitor);

                break;
            }
            // Custom cases compute their values: freeze_time becomes seconds elapsed, and progress
            // becomes the remaining sync amount per volume group.
            case "Storage_Copy_Service_Elapsed_Time": { // No I18N

                putMonitorData("freeze_time", storageDataCollectionObject, "custom", monitor);

                break;
            }
            case "Storage_Volume_Group_Sync_Progress": { // No I18N

                putMonitorData("progress", storageDataCollectionObject, "custom", monitor);

                break;
            }
            // An unrecognised monitor name adds no StorageDataCollectionObject, so the returned
            // list can be shorter than the polled vector.
            default: {
                break;
            }
        }
    }

    /**
     * Sends lsmdiskgrp on each call and reports used / total × 100 per pool name; for example,
     * 2.5E11 used of 1.0E12 gives 25.0. A pool whose capacity converts to 0 gets NaN or Infinity
     * from the double division. One unparsable capacity throws out of the method, and no partial
     * result is added.
     */
    private void storagePoolUtilisation(String monitor, List<StorageDataCollectionObject> storageDataCollectionObject) throws Exception {

        String response = storageApiUtil.sendPOST(builder.url + builder.urlPrefix + "lsmdiskgrp", builder.requestHeader, builder.timeout, null, null, true); // No I18N
        List storagePools = apiUtil.JSONArrayToList(new JSONArray(response));
        // One object serves all pools, with entries keyed by pool name.
        StorageDataCollectionObject stdObj = new StorageDataCollectionObject(monitor);
        for (Object storagePool : storagePools) {
            Map eachPool = (Map) storagePool;
            String name = storageApiUtil.getStringFromMap(eachPool, "name");
            String totalCapacity = convertSizeToBytes(storageApiUtil.getStringFromMap(eachPool, "capacity")); // NO I18N
            String usedCapacity = convertSizeToBytes(storageApiUtil.getStringFromMap(eachPool, "used_capacity")); //No I18N
            Double utilization = Double.parseDouble(usedCapacity) / Double.parseDouble(totalCapacity) * 100;
            stdObj.addMapToList(name, utilization.toString());
        }
        storageDataCollectionObject.add(stdObj);
    }

    /**
     * Fills one StorageDataCollectionObject per call according to type and appends it to the list.
     * The system and node types read the cached statistics and fill them on first use. The status
     * and custom types send their own requests each time. Any exception propagates to
     * getPerformanceData.
     */
    private void putMonitorData(String key, List<StorageDataCollectionObject> storageDataCollectionObject, String type, String monitor) throws Exception {

        if (type.equals("system")) {
            fillSystemStats();
            StorageDataCollectionObject stdObj = new StorageDataCollectionObject(monitor);
            // The single entry is keyed by the monitor name, not by an instance. A stat_name
            // missing from the reply stores a null value.
            stdObj.addMapToList(monitor, systemStats.get(key));
            storageDataCollectionObject.add(stdObj);
        } else if (type.equals("node")) {
            fillNodeStats();
            StorageDataCollectionObject stdObj = new StorageDataCollectionObject(monitor);
            // A stat_name absent from the node statistics makes this list null, so the loop throws
            // and getPerformanceData records a monitor exception. For example, fc_mb rows node1 =
            // 10 and node2 = 12 give the entries node1 -> 10 and node2 -> 12.
            List<NodeStats> nodeStats = this.nodeStats.get(key); // No I18N
            for (NodeStats statModel : nodeStats) {
                stdObj.addMapToList(statModel.nodeName, statModel.statValue);
            }
            storageDataCollectionObject.add(stdObj);
        } else if (type.equals("status")) { // No I18N
            switch (key) {
                // Enclosure parts pass enclosure_id as the second naming field, so setStatusStats
                // builds names such as Enclosure Id : 1 - Component Id : 2.
                case "fan":
                    setStatusStats("lsenclosurefanmodule", storageDataCollectionObject, "status", monitor, "fan_module_id", "enclosure_id"); // No I18N
                    break;
                case "powersupply":
                    setStatusStats("lsenclosurepsu", storageDataCollectionObject, "status", monitor, "PSU_id", "enclosure_id"); // No I18N
                    break;
                case "battery":
                    setStatusStats("lsenclosurebattery", storageDataCollectionObject, "status", monitor, "battery_id", "enclosure_id"); // No I18N
                    break;
                // The same battery command serves two monitors; only the field read differs,
                // status versus charging_status.
                case "batterycharge":
                    setStatusStats("lsenclosurebattery", storageDataCollectionObject, "charging_status", monitor, "battery_id", "enclosure_id"); // No I18N
                    break;
                case "mdisk":
                    setStatusStats("lsmdisk", storageDataCollectionObject, "status", monitor, "name", null); // No I18N
                    break;
                case "node":
                    // Unlike modelNodes, the fallback here is triggered by an exception from the
                    // lsnode request or its parsing, not by the error text. The break inside the
                    // try skips the canister call when lsnode succeeds.
                    try {
                        setStatusStats("lsnode", storageDataCollectionObject, "status", monitor, "name", null); // No I18N
                        break;
                    } catch (Exception e) {
                        setStatusStats("lsnodecanister", storageDataCollectionObject, "status", monitor, "name", null); // No I18N
                    }
                    break;
                case "volume":
                    setStatusStats("lsvdisk", storageDataCollectionObject, "status", monitor, "name", null); // No I18N
                    break;
                case "pool":
                    setStatusStats("lsmdiskgrp", storageDataCollectionObject, "status", monitor, "name", null); // No I18N
                    break;
                case "host":
                    setStatusStats("lshost", storageDataCollectionObject, "status", monitor, "name", null); // No I18N
                    break;
                // Port connection status also starts from lshost. setStatusStats recognises this
                // monitor by name and reports one entry per host port instead of one per host.
                case "portconnection":
                    setStatusStats("lshost", storageDataCollectionObject, "status", monitor, "name", null); // No I18N
                    break;
                case "controller":
                    setControllerStatusMonitor(storageDataCollectionObject, monitor); // No I18N
                    break;
                // iSCSI ports are named by MAC and read the state field instead of status.
                case "iscsiport":
                    setStatusStats("lsportip", storageDataCollectionObject, "state", monitor, "MAC", null); // No I18N
                    break;
                case "sasport":
                    setStatusStats("lsportsas", storageDataCollectionObject, "status", monitor, "WWPN", null); // No I18N
                    break;
                case "fcport":
                    setStatusStats("lsportfc", storageDataCollectionObject, "status", monitor, "WWPN", null); // No I18N
                    break;
                // Drives pass enclosure_id so that setStatusStats names them by enclosure and slot
                // instead of by drive id.
                case "disk":
                    setStatusStats("lsdrive", storageDataCollectionObject, "status", monitor, "id", "enclosure_id"); // No I18N
                    break;
                case "chassis":
                    setStatusStats("lsenclosure", storageDataCollectionObject, "status", monitor, "id", null); // No I18N
                    break;
                case "copyservice":
                    setStatusStats("lsrcconsistgrp", storageDataCollectionObject, "state", monitor, "name", null); // No I18N
                    break;
                // Both volume group monitors read lsvolumegroupreplication; one reports
                // link1_status and the other location2_within_rpo.
                case "replication":
                    setStatusStats("lsvolumegroupreplication", storageDataCollectionObject, "link1_status", monitor, "name", null); // No I18N
                    break;
                case "recoverypolicy":
                    setStatusStats("lsvolumegroupreplication", storageDataCollectionObject, "location2_within_rpo", monitor, "name", null); // No I18N
                    break;
                default:
                    break;
            }
        } else if ("custom".equals(type)) { // No I18N

            if ("freeze_time".equals(key)) { // No I18N

                // Reports, per consistency group name, the seconds since its freeze_time, with the
                // object marked numeric.
                String response = storageApiUtil.sendPOST(builder.url + builder.urlPrefix + "lsrcconsistgrp", builder.requestHeader, builder.timeout, null, null, true); // No I18N
                List copyServices = apiUtil.JSONArrayToList(new JSONArray(response));

                StorageDataCollectionObject stdObj = new StorageDataCollectionObject(monitor);
                stdObj.isNumeric = true;
                for (Object copyService : copyServices) {
                    Map copyData = (Map) copyService;
                    String name = storageApiUtil.getStringFromMap(copyData, "name"); // No I18N
                    String freezeTime = storageApiUtil.getStringFromMap(copyData, "freeze_time"); // No I18N
                    // Groups with no freeze time are skipped, so they get no entry rather than a
                    // zero.
                    if (freezeTime != null && !freezeTime.isEmpty()) {
                        // The device time is parsed as yyyy/MM/dd/HH/mm/ss with no zone and
                        // compared to this JVM's local clock, so a freeze ten minutes before now
                        // gives 600. A time in any other format throws DateTimeParseException, and
                        // this monitor then adds nothing for any group.
                        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy/MM/dd/HH/mm/ss");
                        LocalDateTime inputTime = LocalDateTime.parse(freezeTime, formatter);
                        out.fine("DBG LocalTime: " + LocalDateTime.now() + " FreezeTime: " + inputTime + " Diff: " + Duration.between(inputTime, LocalDateTime.now()).getSeconds());
                        stdObj.addMapToList(name, Duration.between(inputTime, LocalDateTime.now()).getSeconds());
                    } else {
                        out.fine("DBG: Null/Empty FreezeTime: Name: " + name + " FreezeTime: " + freezeTime + " - So, Skipped");
                    }
                }
                storageDataCollectionObject.add(stdObj);
            } else if ("progress".equals(key)) { // No I18N

                // Lists volume group replications and then fetches each one by name with
                // lsvolumegroupreplication/<name>, so n groups cost n + 1 requests.
                String response = storageApiUtil.sendPOST(builder.url + builder.urlPrefix + "lsvolumegroupreplication", builder.requestHeader, builder.timeout, null, null, true); // No I18N
                List volumeGroups = apiUtil.JSONArrayToList(new JSONArray(response));

                StorageDataCollectionObject stdObj = new StorageDataCollectionObject(monitor);
                stdObj.isNumeric = false;

                for (Object volGroup : volumeGroups) {

                    Map volumeData = (Map) volGroup;
                    String name = storageApiUtil.getStringFromMap(volumeData, "name"); // No I18N
                    response = storageApiUtil.sendPOST(builder.url + builder.urlPrefix + "lsvolumegroupreplication" + "/" + name, builder.requestHeader, builder.timeout, null, null, true); // No I18N

                    Map eachGroupData = apiUtil.JSONObjectToMap(new JSONObject(response));
                    String progress = storageApiUtil.getStringFromMap(eachGroupData, "location2_sync_remaining"); // No I18N
                    // A missing location2_sync_remaining is logged along with the full reply and
                    // reported as 0, so every listed group gets an entry.
                    if (progress == null || progress.isEmpty()) {
                        out.fine("DBG: Null/Empty Progress: Name: " + name + " Progress: " + progress + "Response: " + response);
                        progress = "0";
                    }
                    stdObj.addMapToList(name, progress);
                }
                storageDataCollectionObject.add(stdObj);
            }
        }
    }

    /**
     * Repeats the degraded check of modelController for monitoring: list ids, fetch
     * lscontroller/<id>, read the first element of its array. A missing degraded field gives an
     * empty string here, where modelController uses NA, and entries are keyed by controller_name.
     */
    private void setControllerStatusMonitor(List<StorageDataCollectionObject> storageDataCollectionObject, String monitor) throws Exception {

        String response = storageApiUtil.sendPOST(builder.url + builder.urlPrefix + "lscontroller", builder.requestHeader, builder.timeout, null, null, true);
        List controllers = apiUtil.JSONArrayToList(new JSONArray(response));
        StorageDataCollectionObject stdObj = new StorageDataCollectionObject(monitor);
        stdObj.isNumeric = false;
        for (Object controller : controllers) {
            Map contData = (Map) controller;
            String id = storageApiUtil.getStringFromMap(contData, "id");
            String eachResponse = storageApiUtil.sendPOST(builder.url + builder.urlPrefix + "lscontroller/" + id, builder.requestHeader, builder.timeout, null, null, true);
            List eachControllerList = apiUtil.JSONArrayToList(new JSONArray(eachResponse));
            Map eachController = (Map) eachControllerList.get(0);
            String degraded = storageApiUtil.getStringFromMap(eachController, "degraded");
            String statValue = "";
            if (degraded != null) {
                if (degraded.equals("yes")) {
                    statValue = "Degraded";
                } else {
                    statValue = "Not Degraded";
                }
            }
            String instanceName = storageApiUtil.getStringFromMap(eachController, "controller_name");
            stdObj.addMapToList(instanceName, statValue);
        }
        storageDataCollectionObject.add(stdObj);
    }

    /**
     * Generic status reader. It sends command and, for each entry, reads statName as the value and
     * builds an instance name from instanceNameVariable, adding enclosureIdVariable when that is
     * not null. Port connections are the exception: for each host it fetches command/<id> and adds
     * one entry per node WWPN with that node's state.
     */
    private void setStatusStats(String command, List<StorageDataCollectionObject> storageDataCollectionObject, String statName, String monitor, String instanceNameVariable, String enclosureIdVariable) throws Exception {

        String response = storageApiUtil.sendPOST(builder.url + builder.urlPrefix + command, builder.requestHeader, builder.timeout, null, null, true);
        List statusStats = apiUtil.JSONArrayToList(new JSONArray(response));
        StorageDataCollectionObject stdObj = new StorageDataCollectionObject(monitor);
        for (Object statusData : statusStats) {
            Map eachStat = (Map) statusData;
            stdObj.isNumeric = false;
            String instanceName = "";
            // Without an enclosure field, the instance name is the value of instanceNameVariable
            // alone, such as a pool name or a port WWPN.
            if (enclosureIdVariable == null) {
                instanceName = storageApiUtil.getStringFromMap(eachStat, instanceNameVariable);
                // This is reached only with command lshost from putMonitorData, so the detail path
                // is lshost/<host id>.
                if (monitor.equals("Storage_PortConnection_Status")) {
                    String hostId = storageApiUtil.getStringFromMap(eachStat, "id");
                    String individualResponse = storageApiUtil.sendPOST(builder.url + builder.urlPrefix + command + "/" + hostId, builder.requestHeader, builder.timeout, null, null, true); // No I18N
                    Map hostData = apiUtil.JSONObjectToMap(new JSONObject(individualResponse));
                    List nodes = storageApiUtil.getListFromMap(hostData, "nodes");
                    for (Object node : nodes) {
                        Map eachNode = (Map) node;
                        stdObj.addMapToList(storageApiUtil.getStringFromMap(eachNode, "WWPN"), storageApiUtil.getStringFromMap(eachNode, "state"));
                    }
                }
            } else {
                String enclosureId = storageApiUtil.getStringFromMap(eachStat, enclosureIdVariable);
                // Drives are named by slot, for example Enclosure Id : 1 - Slot Id : 7; for
                // lsdrive the instanceNameVariable value is not part of the name.
                if (command.equals("lsdrive")) {
                    String slotId = storageApiUtil.getStringFromMap(eachStat, "slot_id");
                    instanceName = "Enclosure Id : " + enclosureId + " - Slot Id : " + slotId;
                } else {
                    instanceName = "Enclosure Id : " + enclosureId + " - Component Id : " + storageApiUtil.getStringFromMap(eachStat, instanceNameVariable);
                }
            }
            // Skipped for port connections, whose entries were already added per node WWPN above,
            // so that monitor holds only port-level states.
            if (!monitor.equals("Storage_PortConnection_Status")) { // if not port connection state then it will fill by above code
                String statValue = storageApiUtil.getStringFromMap(eachStat, statName);
                stdObj.addMapToList(instanceName, statValue);
            }
        }
        // The object is added even when the reply is empty, giving a monitor with no entries.
        storageDataCollectionObject.add(stdObj);
    }

    // Single API call to collect all the stats, instead of calling for each stat type
    private void fillNodeStats() throws Exception { // No I18N

        // The request runs once per instance, and later calls return at once with the cached map.
        // For example, rows (node1, fc_mb, 10) and (node2, fc_mb, 12) become fc_mb -> [node1 10,
        // node2 12].
        if (nodeStats == null) {
            Map<String, List<NodeStats>> statsMap = new HashMap<>();
            String response = storageApiUtil.sendPOST(builder.url + builder.urlPrefix + "lsnodestats", builder.requestHeader, builder.timeout, null, null, true); // No I18N
            // Falls back to lsnodecanisterstats when lsnodestats answers with the command error
            // text, the same switch modelNodes makes between lsnode and lsnodecanister.
            if (response.contains("Command error occurred")) { // No I18N
                response = storageApiUtil.sendPOST(builder.url + builder.urlPrefix + "lsnodecanisterstats", builder.requestHeader, builder.timeout, null, null, true); // No I18N
            }
            List statsList = apiUtil.JSONArrayToList(new JSONArray(response));
            for (Object stats : statsList) {
                Map statData = (Map) stats;
                NodeStats nodeStatsObj = new NodeStats();
                nodeStatsObj.nodeId = storageApiUtil.getStringFromMap(statData, "node_id"); // No I18N
                nodeStatsObj.nodeName = storageApiUtil.getStringFromMap(statData, "node_name"); // No I18N
                nodeStatsObj.statName = storageApiUtil.getStringFromMap(statData, "stat_name"); // No I18N
                nodeStatsObj.statValue = storageApiUtil.getStringFromMap(statData, "stat_current"); // No I18N
                if (statsMap.containsKey(nodeStatsObj.statName)) {
                    statsMap.get(nodeStatsObj.statName).add(nodeStatsObj);
                } else {
                    List<NodeStats> statList = new ArrayList<>();
                    statList.add(nodeStatsObj);
                    statsMap.put(nodeStatsObj.statName, statList);
                }
            }
            // The cache is assigned only after the whole reply is parsed. A failure leaves it
            // null, and the next node monitor retries the request.
            nodeStats = statsMap;
        }
    }

    // Single API call to collect all the stats, instead of calling for each stat type
    private void fillSystemStats() throws Exception { // No I18N

        // Same once-per-instance cache as fillNodeStats, but keyed by stat_name alone because
        // there is one value per stat.
        if (systemStats == null) {
            Map<String, String> statsMap = new HashMap<>();
            String response = storageApiUtil.sendPOST(builder.url + builder.urlPrefix + "lssystemstats", builder.requestHeader, builder.timeout, null, null, true); // No I18N
            // The fallback to lsclusterstats is chosen by matching the lower-cased error message
            // that names lssystemstats.
            if (response.toLowerCase().contains("command 'lssystemstats' does not exist")) {
                response = storageApiUtil.sendPOST(builder.url + builder.urlPrefix + "lsclusterstats", builder.requestHeader, builder.timeout, null, null, true); // No I18N
            }
            List statsList = apiUtil.JSONArrayToList(new JSONArray(response));
            for (Object stats : statsList) {
                Map statData = (Map) stats;
                String stat_name = storageApiUtil.getStringFromMap(statData, "stat_name"); // No I18N
                String stat_current = storageApiUtil.getStringFromMap(statData, "stat_current"); // No I18N
                // A repeated stat_name overwrites the earlier value, so the last row wins.
                statsMap.put(stat_name, stat_current);
            }
            // Set only after a full parse, so a failure keeps it null and a later system monitor
            // tries again.
            systemStats = statsMap;
        }
    }

    /**
     * Turns a size string from the device into a byte count held as a decimal string, using powers
     * of 1024 for every unit. For example, 1.50TB becomes 1.50tb, then 1.50 × 1024^4 =
     * 1649267441664.0, returned as 1.649267441664E12 because Double's string form switches to
     * exponent notation for large values. Callers read it back with Double.parseDouble. Null or
     * empty input returns 0.
     */
    private String convertSizeToBytes(String size) {
        if (size != null && !(size.isEmpty())) {
            size = size.toLowerCase(); // No I18N
            // Suffixes are tested in this order. gib, tib and pib do not contain gb, tb or pb, so
            // they reach their own branches. The bare b branch comes after all of them because
            // every suffix contains b.
            if (size.contains("pb")) { // No I18N
                size = size.replace("pb", "").trim(); // No I18N
                // Multiply by 1024 power 5
                size = "" + (Double.parseDouble(size) * 1024 * 1024 * 1024 * 1024 * 1024); // No I18N
            } else if (size.contains("tb")) { // No I18N
                size = size.replace("tb", "").trim(); // No I18N
                // Multiply by 1024 power 4
                size = "" + (Double.parseDouble(size) * 1024 * 1024 * 1024 * 1024); // No I18N
            } else if (size.contains("gb")) { // No I18N
                size = size.replace("gb", "").trim(); // No I18N
                // Multiply by 1024 power 3
                size = "" + (Double.parseDouble(size) * 1024 * 1024 * 1024); // No I18N
            } else if (size.contains("mb")) { // No I18N
                size = size.replace("mb", "").trim(); // No I18N
                // Multiply by 1024 power 2
                size = "" + (Double.parseDouble(size) * 1024 * 1024); // No I18N
            } else if (size.contains("kb")) { // No I18N
                size = size.replace("kb", "").trim(); // No I18N
                // Multiply by 1024 power 1
                size = "" + (Double.parseDouble(size) * 1024); // No I18N
            } else if (size.contains("gib")) { // No I18N
                size = size.replace("gib", "").trim(); // No I18N
                // Multiply by 1024 power 3
                size = "" + (Double.parseDouble(size) * 1024 * 1024 * 1024); // No I18N
            } else if (size.contains("tib")) { // No I18N
                size = size.replace("tib", "").trim(); // No I18N
                // Multiply by 1024 power 4
                size = "" + (Double.parseDouble(size) * 1024 * 1024 * 1024 * 1024); // No I18N
            } else if (size.contains("pib")) { // No I18N
                size = size.replace("pib", "").trim(); // No I18N
                // Multiply by 1024 power 5
                size = "" + (Double.parseDouble(size) * 1024 * 1024 * 1024 * 1024 * 1024); // No I18N
            } else if (size.contains("b")) { // No I18N
                // A plain byte count such as 512 b becomes 512.0.
                size = size.replace("b", "").trim(); // No I18N
                // Multiply by 1024 power 0
                size = "" + (Double.parseDouble(size)); // No I18N
            } else {
                // With no unit, every character other than a digit or a dot is removed, so 100 %
                // becomes 100 and an all-letter value becomes an empty string, which is then set
                // to 0. Unlike the unit branches, this one returns the digits as they were,
                // without a .0 suffix.
                Pattern pt = Pattern.compile("[^0-9.]"); // No I18N
                Matcher match = pt.matcher(size);
                while (match.find()) {
                    String s = match.group();
                    size = size.replace(s, "");
                }
                if (size.isEmpty()) {
                    size = "0"; // No I18N
                }
            }
            return size;
        }
        return "0"; // No I18N
    }

}
