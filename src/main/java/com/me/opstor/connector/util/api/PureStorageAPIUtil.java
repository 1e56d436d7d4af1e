package com.me.opstor.connector.util.api;

import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.nms.poll.PolledData;
import com.me.opstor.common.SANLogger;
import com.me.opstor.constants.StorageInstanceBuilder;
import com.me.opstor.framework.StorageObject;
import com.me.opstor.framework.component.ChassisComponent;
import com.me.opstor.framework.component.ControllerComponent;
import com.me.opstor.framework.component.DiskComponent;
import com.me.opstor.framework.component.FileSystemComponent;
import com.me.opstor.framework.component.FolderComponent;
import com.me.opstor.framework.component.HardwareComponent;
import com.me.opstor.framework.component.HostComponent;
import com.me.opstor.framework.component.HostGroupComponent;
import com.me.opstor.framework.component.MemoryComponent;
import com.me.opstor.framework.component.PortComponent;
import com.me.opstor.framework.component.PortConnectionComponent;
import com.me.opstor.framework.component.RaidComponent;
import com.me.opstor.framework.component.SnapshotComponent;
import com.me.opstor.framework.component.VolumeComponent;
import com.me.opstor.framework.component.VolumeGroupComponent;
import com.me.opstor.framework.db.StorageDBValidator;
import com.me.opstor.framework.exception.StorageException;
import com.me.opstor.framework.exception.StorageExceptionResponse;
import com.me.opstor.utils.SANCapacityUtil;
import com.me.opstor.utils.storageapi.PureStorageHardwareObject;
import com.me.opstor.utils.storageapi.PureStorageHardwareObject.ChassisComponents;
import com.me.opstor.utils.storageapi.PureStorageHardwareObject.ControllerComponents;
import com.me.opstor.utils.storageapi.PureStorageHardwareObject.HardwareObject;
import com.me.opstor.utils.storageapi.StorageAPIUtil;
import com.me.opstor.utils.storageapi.StorageDataCollectionObject;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each instance serves one device and keeps its state across calls: the component maps, response
 * caches and perfCommand list fill up as methods run and are never cleared here, so a cached
 * result stays in use for the life of the instance. getConnection must be called before any
 * discovery or monitor method, because it fixes builder.urlPrefix and the auth headers that every
 * request afterwards reads back from the builder.
 */
public class PureStorageAPIUtil {

    /**
     * Shared error collector handed in by the caller. Every catch block in this class records into
     * it instead of rethrowing, passing a numeric code chosen per step, so one failing step leaves
     * the others running.
     */
    private StorageException exception = null;
    /**
     * The array-level component. getArrayDetails or getV2ArrayDetails creates it; later steps read
     * its name to build 1.x ids and update its capacities, serial, model and drive count, so all
     * of them depend on the array step having run first.
     */
    private RaidComponent raidinfoobj;
    /**
     * Converts JSON objects and arrays into Map and List structures, which the StorageAPIUtil
     * getters then read field by field.
     */
    private APIUtil apiUtil = APIUtil.getInstance();
    /**
     * Sends the HTTP requests and pulls typed values out of the parsed maps and lists; it comes
     * from the constructor and nearly every method here goes through it.
     */
    private StorageAPIUtil storageApiUtil = null;
    /**
     * Connection settings shared with the caller: url, urlPrefix, requestHeader, timeout,
     * contextKey, ipAddress and deviceProps. Connection setup writes urlPrefix, requestHeader and
     * contextKey into it, and every later request reads them back, so the builder carries the
     * session between calls.
     */
    StorageInstanceBuilder builder;
    /**
     * Response caches for the performance monitors. Each getter refetches only while its list is
     * empty, so a fetch that returned no rows is tried again by the next monitor that needs it,
     * while a non-empty result is reused for the rest of the instance.
     */
    List<StorageDataCollectionObject> arrayData = new ArrayList<>();
    List<StorageDataCollectionObject> volumeData = new ArrayList<>();
    List<StorageDataCollectionObject> volumeGroupData = new ArrayList<>();
    List<StorageDataCollectionObject> hostGroupData = new ArrayList<>();
    List<StorageDataCollectionObject> hostData = new ArrayList<>();
    /**
     * These three lists and totalHostData hold only the aggregate rows, filled through
     * getTotalAvgMonitorDetails rather than getMonitorDetails.
     */
    List<StorageDataCollectionObject> totalHostData = new ArrayList<>();
    List<StorageDataCollectionObject> totalvolumeData = new ArrayList<>();
    List<StorageDataCollectionObject> totalvolumeGroupData = new ArrayList<>();
    List<StorageDataCollectionObject> totalhostGroupData = new ArrayList<>();
    /**
     * Results of one network-interfaces/performance call, keyed by monitor name and built by
     * getPortStats.
     */
    Map<String, StorageDataCollectionObject> portData = new HashMap<>();
    /**
     * Status and value objects from one 2.x hardware call, keyed by monitor name and built by
     * getHardwareData.
     */
    Map<String, StorageDataCollectionObject> hardwareData = new HashMap<>();
    /**
     * getPerfStats results for every endpoint fetched so far, keyed by monitor name; several
     * endpoints share this one map because each family uses its own monitor names.
     */
    Map<String, StorageDataCollectionObject> perfData = new HashMap<>();
    /**
     * Endpoints getPerfStats has already requested. A name is added before the response is
     * examined, so a failed request is not repeated during the life of this instance.
     */
    List<String> perfCommand = new ArrayList<>();
    private Map<String, String> volumeToVolumeGroup = new HashMap<>();
    private final SANLogger out = new SANLogger(PureStorageAPIUtil.class.getName());
    /**
     * Name-keyed views of components already registered during discovery. The hardware steps look
     * entries up here to add serials and statuses to the same objects instead of creating
     * duplicates, so each step that fills one of these maps has to run before the hardware step
     * that reads it.
     */
    private Map<String, ControllerComponent> controllerComponentMap = new HashMap();
    private Map<String, PortComponent> portComponentMap = new HashMap();
    private Map<String, DiskComponent> diskComponentMap = new HashMap();
    private Map<String, VolumeComponent> volComponentMap = new HashMap();
    private Map<String, VolumeGroupComponent> vgComponentMap = new HashMap();
    private Map<String, HostGroupComponent> hgComponentMap = new HashMap();
    private Map<String, MemoryComponent> memoryComponentMap = new HashMap();
    /**
     * Maps a port's WWN to its name. getV2PortDetails fills it and getV2PortInitiatorDetails reads
     * it to name each connection's target port, which is why the port step must come first.
     */
    private Map<String, String> portWWNVsNameMap = new HashMap<>();
    /**
     * Lazy cache for getArraySpaceMonitorDetails. Null means not fetched yet or the last fetch
     * failed; a non-empty map is reused by every later array-space monitor.
     */
    private Map<String, String> arraySpaceData = null;
    /**
     * Lazy cache for the no-argument getVolumeSpaceDetails, keyed by volume name and then by space
     * field name; null or empty means the next call fetches again.
     */
    private Map<String, Map<String, String>> volumeSpaceData = null;

    /**
     * Keeps callers from building an instance without the builder, error collector and request
     * helper that the methods rely on.
     */
    private PureStorageAPIUtil() {
    }

    /**
     * Stores the three collaborators as given. A null builder leaves the field unset; the catch
     * block reports through the exception argument, so that argument has to be non-null for the
     * catch to record anything.
     */
    public PureStorageAPIUtil(StorageInstanceBuilder instbuilder, StorageException exception, StorageAPIUtil storageAPIUtil) {
        try {
            if (instbuilder != null) {
                this.builder = instbuilder;
            }
            this.exception = exception;
            this.storageApiUtil = storageAPIUtil;

        } catch (Exception e) {
            out.throwing(e);
            exception.addCriticalException(1001, e.getMessage());
        }
    }

    /**
     * Opens the session and returns the user name the array reports for it, or null on any
     * failure. It first reads the supported versions, which as a side effect fixes
     * builder.urlPrefix, then authenticates; both the version choice and the headers left in the
     * builder are what all later discovery and monitor requests use.
     */
    public String getConnection() {
        try {
            // For token credentials the password property holds the API token itself;
            // getSessionForUser decides which case applies from credType.
            String username = builder.deviceProps.getProperty("username");
            String password = builder.deviceProps.getProperty("password");
            Properties requestHeader = new Properties();
            // This Properties object becomes builder.requestHeader, and getSessionForUser adds the
            // auth header to it, so every later request sends the same set of headers.
            requestHeader.setProperty("Content-Type", "application/json");
            builder.requestHeader = requestHeader;
            // The version list is requested from a fixed path without urlPrefix, because the
            // prefix's version is only filled in by getVersionNumber below.
            String supportedVersion = this.storageApiUtil.sendGET(builder.url + "/api/api_version", requestHeader, builder.timeout, true);

            // Besides returning the chosen version, getVersionNumber writes it into
            // builder.urlPrefix; every "/1." check in this class decides between the two API
            // shapes from that rewritten prefix.
            String versionNumber = getVersionNumber(supportedVersion);

            // No acceptable version: stop without trying to log in. getVersionNumber has already
            // recorded any parse error it met.
            if (versionNumber == null) {
                return null;
            }

            return this.getSessionForUser(username, password);
        } catch (Exception e) {
            out.throwing(e);
            exception.addCriticalException(1001, e.getMessage());
            return null;
        }
    }

    /**
     * Obtains an API token, or takes the configured one, and opens a session with it in one of two
     * ways chosen by whether urlPrefix contains "/1.". Returns the session's user name on success.
     * Every failure path records an Authentication_Failed critical exception and returns null.
     */
    private String getSessionForUser(String userName, String password) {
        // Paired with the call in the finally block, so the helper's response printing is toggled
        // back whichever way the method exits, including during the requests that carry the
        // credentials.
        storageApiUtil.toggleResponsePrint();
        try {
            // credType StorageToken, in any letter case, skips the token request and uses the
            // password field as the token directly.
            boolean isTokenAuth = "StorageToken".equalsIgnoreCase(builder.deviceProps.getProperty("credType"));
            String apitoken = password;
            if (!isTokenAuth) {
                HashMap credentialmap = new HashMap();
                credentialmap.put("username", userName);
                credentialmap.put("password", password);
                String apitokenresponse = null;
                // A 1.x prefix asks that same version for a token; any other prefix posts the
                // credentials to a fixed 1.17 token path, so 2.x logins also get their token from
                // the 1.x token endpoint.
                if (builder.urlPrefix.contains("/1.")) {
                    apitokenresponse = storageApiUtil.sendPOST(builder.url + builder.urlPrefix + "auth/apitoken", builder.requestHeader, credentialmap, builder.timeout, null, true);
                } else {
                    apitokenresponse = storageApiUtil.sendPOST(builder.url + "/api/1.17/auth/apitoken", builder.requestHeader, credentialmap, builder.timeout, null, true);
                }
                // The token is the api_token field of the JSON reply; a reply without it leaves
                // apitoken null and sends the method to the failure branch below.
                apitoken = storageApiUtil.getStringFromMap(apiUtil.JSONObjectToMap(new JSONObject(apitokenresponse)), "api_token");
            }
            if (apitoken != null && !apitoken.isEmpty()) {
                // 1.x session: the token goes both in the X-Auth-Token header and as the body of
                // auth/session. contextKey, made from this class name and the device IP, is set
                // here and passed to that call and to every later GET.
                if (builder.urlPrefix.contains("/1.")) {
                    HashMap map = new HashMap();
                    map.put("api_token", apitoken);
                    builder.requestHeader.setProperty("X-Auth-Token", apitoken);
                    builder.contextKey = this.getClass().getSimpleName() + "_" + builder.ipAddress;

                    String initiateSession = null;
                    initiateSession = storageApiUtil.sendPOST(builder.url + builder.urlPrefix + "auth/session", builder.requestHeader, map, builder.timeout, builder.contextKey, true);

                    // The session counts as open only when the reply carries a username; that name
                    // is what getConnection hands back.
                    String sessionForUser = storageApiUtil.getStringFromMap(this.apiUtil.JSONObjectToMap(new JSONObject(initiateSession)), "username");
                    if (sessionForUser != null) {
                        return sessionForUser;
                    }
                } else {
                    // 2.x login: the token is sent in the api-token header, and headerKeys asks
                    // the helper to capture the x-auth-token response header into
                    // builder.headersMap.
                    builder.requestHeader.setProperty("api-token", apitoken);
                    List<String> headerKeys = new ArrayList<>();
                    headerKeys.add("x-auth-token");
                    String login = null;
                    login = storageApiUtil.sendPOST(builder.url + builder.urlPrefix + "login", builder.requestHeader, builder.timeout, null, builder.contextKey, true, builder, headerKeys);
                    // The login reply lists the session under items; only the first entry's
                    // username is read.
                    List loginList = this.storageApiUtil.getListFromMap(this.apiUtil.JSONObjectToMap(new JSONObject(login)), "items");
                    Map loginMap = this.storageApiUtil.getMapFromList(loginList, 0);
                    String sessionForUser = storageApiUtil.getStringFromMap(loginMap, "username");
                    if (sessionForUser != null) {
                        // Copies the captured session header into requestHeader, so every later
                        // request sends x-auth-token; without it the header stays only in
                        // headersMap.
                        if (builder.headersMap.containsKey("x-auth-token")) {
                            builder.requestHeader.setProperty("x-auth-token", builder.headersMap.get("x-auth-token"));
                        }
                        return sessionForUser;
                    }
                }
            } else {
                out.info("[PureStorageAPIUtil] API Token is Null / Empty. Session Creation Failed");
            }
            // Reached when the token was empty or the session reply had no username.
            exception.addCriticalException(1001, StorageExceptionResponse.getResponse(StorageExceptionResponse.ExceptionType.Authentication_Failed));
        } catch (Exception e) {
            // A thrown error records both the generic authentication failure and the underlying
            // message, then returns null.
            exception.addCriticalException(1001, StorageExceptionResponse.getResponse(StorageExceptionResponse.ExceptionType.Authentication_Failed));
            out.throwing(e);
            exception.addCriticalException(1001, e.getMessage());
            return null;
        } finally {
            storageApiUtil.toggleResponsePrint();
        }

        return null;
    }

    /**
     * Builds the full inventory for the device and always returns the StorageObject, which holds
     * no array data when the first array step fails. The "/1." check on the already-rewritten
     * prefix picks the endpoint family; inside a family each step catches its own errors, so one
     * failing step does not stop the steps after it.
     */
    public StorageObject getPureStorageObject() {

        // The same builder and error collector are handed to the StorageObject, so errors recorded
        // during discovery are reachable through either.
        StorageObject obj = new StorageObject(builder, exception);
        if (builder.urlPrefix.contains("/1.")) {
            // Order matters in the 1.x chain. getArrayDetails creates raidinfoobj, which later
            // steps use for ids and capacities. getVolumeDetails, getVolumeGroupDetails,
            // getHostGroupDetails, getControllerDetails and getDriveDetails fill the name-keyed
            // maps that the matching space step or getHardwareDetails reads afterwards.
            if (getArrayDetails(obj) != null) {
                getArraySpaceDetails(obj);
                getControllerDetails(obj);
                getVolumeDetails(obj);
                getVolumeSnapshotDetails(obj);
                getVolumeSpaceDetails(obj);
                getPortDetails(obj);
                getPortInitiatorDetails(obj);
                getVolumeGroupDetails(obj);
                getVolumeGroupSpaceDetails(obj);
                getDriveDetails(obj);
                getHostDetails(obj);
                getHostGroupDetails(obj);
                getHostGroupSpaceDetails(obj);
                getHardwareDetails(obj);
            }
        } else if (getV2ArrayDetails(obj) != null) {
            getV2ControllerDetails(obj);
            getV2VolumeDetails(obj);
            getV2VolumeGroupDetails(obj);
            getV2PortDetails(obj);
            getV2PortInitiatorDetails(obj);
            getV2DriveDetails(obj);
            getV2HostDetails(obj);
            getV2HostGroupDetails(obj);
            getV2HardwareDetails(obj);
            getV2VirtualMachineDetails(obj);
            getV2FileSystemDetails(obj);
            getV2DirectoryDetails(obj);
            getV2SnapshotDetails(obj);
        }

        return obj;
    }

    /**
     * Reads the 2.x hardware list once and handles each item by its type. Temperature sensors,
     * fans, power supplies and chassis become new components; controllers, drive bays, Ethernet
     * and FC ports and NVRAM bays only add serials and statuses to components earlier 2.x steps
     * created. Items of any other type are ignored.
     */
    private void getV2HardwareDetails(StorageObject obj) {
        try {
            String response = this.storageApiUtil.sendGET(builder.url + builder.urlPrefix + "hardware", builder.requestHeader, builder.timeout, builder.contextKey, true);
            if (response != null) {
                Map responseMap = this.apiUtil.JSONObjectToMap(new JSONObject(response));
                if (responseMap != null) {
                    List itemList = this.storageApiUtil.getListFromMap(responseMap, "items");
                    if (itemList != null) {
                        for (int i = 0; i < itemList.size(); i++) {
                            Map itemMap = this.storageApiUtil.getMapFromList(itemList, i);
                            String type = this.storageApiUtil.getStringFromMap(itemMap, "type");
                            String hardwareName = this.storageApiUtil.getStringFromMap(itemMap, "name");
                            // Fans (cooling) keep the defaults set just below; temperature sensors
                            // and power supplies then overwrite hardwareType and currentValue, and
                            // power supplies also parentComponentType.
                            if (type.equals("temp_sensor") || type.equals("cooling") || type.equals("power_supply")) {
                                HardwareComponent hardwareComponent = new HardwareComponent();
                                hardwareComponent.name = hardwareName;
                                // The IP prefix keeps ids distinct when several arrays report the
                                // same hardware names.
                                hardwareComponent.id = builder.ipAddress + "_" + hardwareComponent.name;
                                hardwareComponent.status = this.storageApiUtil.getStringFromMap(itemMap, "status");
                                hardwareComponent.hardwareType = 2;
                                hardwareComponent.parentComponentType = 1;
                                if (type.equals("temp_sensor")) {
                                    hardwareComponent.currentValue = this.storageApiUtil.getStringFromMap(itemMap, "temperature");
                                    hardwareComponent.hardwareType = 4;
                                } else if (type.equals("power_supply")) {
                                    hardwareComponent.currentValue = this.storageApiUtil.getStringFromMap(itemMap, "voltage");
                                    hardwareComponent.hardwareType = 3;
                                    hardwareComponent.parentComponentType = 4;
                                }
                                // The parent is the text before the first dot: an item named
                                // CT0.TMP1 gets parentName and parentId CT0. A name without a dot
                                // becomes its own parent.
                                hardwareComponent.parentName = this.storageApiUtil.getStringFromMap(itemMap, "name").split("\\.")[0];
                                hardwareComponent.parentId = hardwareComponent.parentName;
                                obj.registerComponent(hardwareComponent.id, hardwareComponent);

                            } else if (type.equals("controller")) {
                                // Controllers come only from getV2ControllerDetails; a hardware
                                // entry whose name is not in the map is skipped rather than
                                // created.
                                ControllerComponent controllerComponent = this.controllerComponentMap.get(hardwareName);
                                if (controllerComponent != null) {
                                    controllerComponent.serialnumber = this.storageApiUtil.getStringFromMap(itemMap, "serial");
                                    controllerComponent.additionalData.put("hardwarestatus", this.storageApiUtil.getStringFromMap(itemMap, "status"));
                                }
                            } else if (type.equals("drive_bay")) {
                                DiskComponent diskComponent = this.diskComponentMap.get(hardwareName);
                                if (diskComponent != null) {
                                    diskComponent.serialNumber = this.storageApiUtil.getStringFromMap(itemMap, "serial");
                                    String status = this.storageApiUtil.getStringFromMap(itemMap, "status");
                                    // the raw hardware status is kept under "hardwarestatus"; onlineStatus holds the mapped state
                                    diskComponent.additionalData.put("hardwarestatus", status);
                                    // Hardware status folded into three states: ok, degraded and
                                    // identifying count as online; critical and device_off as
                                    // offline; not_installed and unknown as spare. Any other
                                    // status leaves onlineStatus as it was.
                                    if ("ok".equals(status) || "degraded".equals(status) || "identifying".equals(status)) {
                                        diskComponent.onlineStatus = "online";
                                    } else if ("critical".equals(status) || "device_off".equals(status)) {
                                        diskComponent.onlineStatus = "offline";
                                    } else if ("not_installed".equals(status) || "unknown".equals(status)) {
                                        diskComponent.onlineStatus = "spare";
                                    }
                                }
                            } else if (type.equals("eth_port") || type.equals("fc_port")) {
                                PortComponent portComponent = this.portComponentMap.get(hardwareName.toLowerCase());
                                if (portComponent != null) {
                                    portComponent.status = this.storageApiUtil.getStringFromMap(itemMap, "status");
                                    portComponent.parentComponentType = 1;
                                    // Ports take the text before the first dot as parent, the same
                                    // split used for sensors, so CT0.ETH0 belongs to CT0.
                                    portComponent.parentName = this.storageApiUtil.getStringFromMap(itemMap, "name").split("\\.")[0];
                                    portComponent.parentId = portComponent.parentName;
                                }
                            } else if (type.equals("chassis")) {
                                // Chassis entries are always created here, with the same
                                // IP-prefixed id scheme as the sensors.
                                ChassisComponent chassisComponent = new ChassisComponent();
                                if (chassisComponent != null) {
                                    chassisComponent.name = this.storageApiUtil.getStringFromMap(itemMap, "name");
                                    chassisComponent.id = builder.ipAddress + "_" + chassisComponent.name;
                                    chassisComponent.model = this.storageApiUtil.getStringFromMap(itemMap, "model");
                                    chassisComponent.status = this.storageApiUtil.getStringFromMap(itemMap, "status");
                                    chassisComponent.serialNumber = this.storageApiUtil.getStringFromMap(itemMap, "serial");
                                    obj.registerComponent(chassisComponent.id, chassisComponent);
                                }
                            } else if (type.equals("nvram_bay")) {
                                // NVRAM bays only record their hardware status on the memory
                                // components getV2DriveDetails built from .NVB drive names.
                                MemoryComponent memoryComponent = this.memoryComponentMap.get(hardwareName);
                                if (memoryComponent != null) {
                                    memoryComponent.additionalData.put("hardwarestatus", this.storageApiUtil.getStringFromMap(itemMap, "status"));
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // An exception ends the loop; components registered or enriched before it stay as they
            // are.
            out.throwing(e);
            exception.addParserException(5, e.getMessage());
        }
    }

    /**
     * Collects snapshots from five 2.x endpoints in turn: directory, protection-group, remote
     * protection-group, remote volume and volume snapshots. Each becomes a SnapshotComponent whose
     * additionalData type records the source kind and whose parent is the source object's name.
     * All five share one try block, so an error in one endpoint skips every endpoint after it.
     */
    private void getV2SnapshotDetails(StorageObject obj) {
        try {
            String response = this.storageApiUtil.sendGET(builder.url + builder.urlPrefix + "directory-snapshots", builder.requestHeader, builder.timeout, builder.contextKey, true);
            if (response != null) {
                Map responseMap = this.apiUtil.JSONObjectToMap(new JSONObject(response));
                if (responseMap != null) {
                    List itemList = this.storageApiUtil.getListFromMap(responseMap, "items");
                    if (itemList != null) {
                        for (int i = 0; i < itemList.size(); i++) {
                            Map itemMap = this.storageApiUtil.getMapFromList(itemList, i);
                            SnapshotComponent snapshotComponent = new SnapshotComponent();
                            snapshotComponent.name = this.storageApiUtil.getStringFromMap(itemMap, "name");
                            // Snapshot ids are the API ids as given, without the IP prefix most
                            // other 2.x components carry.
                            snapshotComponent.id = this.storageApiUtil.getStringFromMap(itemMap, "id");
                            Map spaceMap = this.storageApiUtil.getMapFromMap(itemMap, "space");
                            snapshotComponent.creationTime = this.storageApiUtil.getStringFromMap(itemMap, "created");
                            // Size is the snapshot's total_physical figure; the two remote kinds
                            // below set no size.
                            snapshotComponent.size = this.storageApiUtil.getStringFromMap(spaceMap, "total_physical");
                            snapshotComponent.additionalData = new HashMap();
                            snapshotComponent.additionalData.put("client_name", this.storageApiUtil.getStringFromMap(itemMap, "client_name"));
                            snapshotComponent.additionalData.put("destroyed", this.storageApiUtil.getStringFromMap(itemMap, "destroyed"));
                            snapshotComponent.additionalData.put("type", "Directory");
                            snapshotComponent.parentName = this.storageApiUtil.getStringFromMap(this.storageApiUtil.getMapFromMap(itemMap, "source"), "name");
                            // Directory snapshots point at their directory with
                            // parentComponentType 10, volume and remote volume snapshots use 9,
                            // and the protection-group kinds set no parent type.
                            snapshotComponent.parentComponentType = 10;
                            snapshotComponent.parentId = snapshotComponent.parentName;
                            obj.registerComponent(snapshotComponent.id, snapshotComponent);
                        }
                    }
                }
            }
            // Protection-group snapshots record the group as source and, unlike directory
            // snapshots, no client name.
            String pgresponse = this.storageApiUtil.sendGET(builder.url + builder.urlPrefix + "protection-group-snapshots", builder.requestHeader, builder.timeout, builder.contextKey, true);
            if (pgresponse != null) {
                Map responseMap = this.apiUtil.JSONObjectToMap(new JSONObject(pgresponse));
                if (responseMap != null) {
                    List itemList = this.storageApiUtil.getListFromMap(responseMap, "items");
                    if (itemList != null) {
                        for (int i = 0; i < itemList.size(); i++) {
                            Map itemMap = this.storageApiUtil.getMapFromList(itemList, i);
                            SnapshotComponent snapshotComponent = new SnapshotComponent();
                            snapshotComponent.name = this.storageApiUtil.getStringFromMap(itemMap, "name");
                            snapshotComponent.id = this.storageApiUtil.getStringFromMap(itemMap, "id");
                            Map spaceMap = this.storageApiUtil.getMapFromMap(itemMap, "space");
                            snapshotComponent.creationTime = this.storageApiUtil.getStringFromMap(itemMap, "created");
                            snapshotComponent.size = this.storageApiUtil.getStringFromMap(spaceMap, "total_physical");
                            snapshotComponent.additionalData = new HashMap();
                            snapshotComponent.additionalData.put("destroyed", this.storageApiUtil.getStringFromMap(itemMap, "destroyed"));
                            snapshotComponent.additionalData.put("type", "Protection Group");
                            snapshotComponent.parentName = this.storageApiUtil.getStringFromMap(this.storageApiUtil.getMapFromMap(itemMap, "source"), "name");
                            snapshotComponent.parentId = snapshotComponent.parentName;
                            obj.registerComponent(snapshotComponent.id, snapshotComponent);
                        }
                    }
                }
            }
            // Remote protection-group snapshots carry no space map, so only identity, creation
            // time, destroyed flag and source are kept.
            String rpgresponse = this.storageApiUtil.sendGET(builder.url + builder.urlPrefix + "remote-protection-group-snapshots", builder.requestHeader, builder.timeout, builder.contextKey, true);
            if (rpgresponse != null) {
                Map responseMap = this.apiUtil.JSONObjectToMap(new JSONObject(rpgresponse));
                if (responseMap != null) {
                    List itemList = this.storageApiUtil.getListFromMap(responseMap, "items");
                    if (itemList != null) {
                        for (int i = 0; i < itemList.size(); i++) {
                            Map itemMap = this.storageApiUtil.getMapFromList(itemList, i);
                            SnapshotComponent snapshotComponent = new SnapshotComponent();
                            snapshotComponent.name = this.storageApiUtil.getStringFromMap(itemMap, "name");
                            snapshotComponent.id = this.storageApiUtil.getStringFromMap(itemMap, "id");
                            snapshotComponent.creationTime = this.storageApiUtil.getStringFromMap(itemMap, "created");
                            snapshotComponent.additionalData = new HashMap();
                            snapshotComponent.additionalData.put("destroyed", this.storageApiUtil.getStringFromMap(itemMap, "destroyed"));
                            snapshotComponent.additionalData.put("type", "Remote Protection Group");
                            snapshotComponent.parentName = this.storageApiUtil.getStringFromMap(this.storageApiUtil.getMapFromMap(itemMap, "source"), "name");
                            snapshotComponent.parentId = snapshotComponent.parentName;
                            obj.registerComponent(snapshotComponent.id, snapshotComponent);
                        }
                    }
                }
            }
            String rvresponse = this.storageApiUtil.sendGET(builder.url + builder.urlPrefix + "remote-volume-snapshots", builder.requestHeader, builder.timeout, builder.contextKey, true);
            if (rvresponse != null) {
                Map responseMap = this.apiUtil.JSONObjectToMap(new JSONObject(rvresponse));
                if (responseMap != null) {
                    List itemList = this.storageApiUtil.getListFromMap(responseMap, "items");
                    if (itemList != null) {
                        for (int i = 0; i < itemList.size(); i++) {
                            Map itemMap = this.storageApiUtil.getMapFromList(itemList, i);
                            SnapshotComponent snapshotComponent = new SnapshotComponent();
                            snapshotComponent.name = this.storageApiUtil.getStringFromMap(itemMap, "name");
                            snapshotComponent.id = this.storageApiUtil.getStringFromMap(itemMap, "id");
                            snapshotComponent.creationTime = this.storageApiUtil.getStringFromMap(itemMap, "created");
                            snapshotComponent.additionalData = new HashMap();
                            snapshotComponent.additionalData.put("destroyed", this.storageApiUtil.getStringFromMap(itemMap, "destroyed"));
                            snapshotComponent.additionalData.put("type", "Remote Volume");
                            snapshotComponent.parentName = this.storageApiUtil.getStringFromMap(this.storageApiUtil.getMapFromMap(itemMap, "source"), "name");
                            snapshotComponent.parentComponentType = 9;
                            snapshotComponent.parentId = snapshotComponent.parentName;
                            obj.registerComponent(snapshotComponent.id, snapshotComponent);
                        }
                    }
                }
            }
            String vresponse = this.storageApiUtil.sendGET(builder.url + builder.urlPrefix + "volume-snapshots", builder.requestHeader, builder.timeout, builder.contextKey, true);
            if (vresponse != null) {
                Map responseMap = this.apiUtil.JSONObjectToMap(new JSONObject(vresponse));
                if (responseMap != null) {
                    List itemList = this.storageApiUtil.getListFromMap(responseMap, "items");
                    if (itemList != null) {
                        for (int i = 0; i < itemList.size(); i++) {
                            Map itemMap = this.storageApiUtil.getMapFromList(itemList, i);
                            SnapshotComponent snapshotComponent = new SnapshotComponent();
                            snapshotComponent.name = this.storageApiUtil.getStringFromMap(itemMap, "name");
                            snapshotComponent.id = this.storageApiUtil.getStringFromMap(itemMap, "id");
                            snapshotComponent.creationTime = this.storageApiUtil.getStringFromMap(itemMap, "created");
                            snapshotComponent.serialNumber = this.storageApiUtil.getStringFromMap(itemMap, "serial");
                            Map spaceMap = this.storageApiUtil.getMapFromMap(itemMap, "space");
                            snapshotComponent.size = this.storageApiUtil.getStringFromMap(spaceMap, "total_physical");
                            snapshotComponent.additionalData = new HashMap();
                            snapshotComponent.additionalData.put("destroyed", this.storageApiUtil.getStringFromMap(itemMap, "destroyed"));
                            // The owning volume group's name goes through
                            // StorageDBValidator.validateString before storing, as other optional
                            // fields in this class do.
                            snapshotComponent.additionalData.put("volume_group", StorageDBValidator.validateString(this.storageApiUtil.getStringFromMap(this.storageApiUtil.getMapFromMap(itemMap, "volume_group"), "name")));
                            snapshotComponent.additionalData.put("type", "Volume");
                            snapshotComponent.parentName = this.storageApiUtil.getStringFromMap(this.storageApiUtil.getMapFromMap(itemMap, "source"), "name");
                            snapshotComponent.parentComponentType = 9;
                            snapshotComponent.parentId = snapshotComponent.parentName;
                            obj.registerComponent(snapshotComponent.id, snapshotComponent);
                        }
                    }
                }
            }
        } catch (Exception e) {
            out.throwing(e);
            exception.addParserException(12, e.getMessage());
        }
    }

    /**
     * Registers each 2.x directory as a FolderComponent, with used capacity from space.total_used
     * and creation time, path, directory name, destroyed flag and owning file system in
     * additionalData.
     */
    private void getV2DirectoryDetails(StorageObject obj) {
        try {
            String response = this.storageApiUtil.sendGET(builder.url + builder.urlPrefix + "directories", builder.requestHeader, builder.timeout, builder.contextKey, true);
            if (response != null) {
                Map responseMap = this.apiUtil.JSONObjectToMap(new JSONObject(response));
                if (responseMap != null) {
                    List itemList = this.storageApiUtil.getListFromMap(responseMap, "items");
                    if (itemList != null) {
                        for (int i = 0; i < itemList.size(); i++) {
                            Map itemMap = this.storageApiUtil.getMapFromList(itemList, i);
                            FolderComponent folderComponent = new FolderComponent();
                            folderComponent.name = this.storageApiUtil.getStringFromMap(itemMap, "name");
                            folderComponent.id = this.storageApiUtil.getStringFromMap(itemMap, "id");
                            Map spaceMap = this.storageApiUtil.getMapFromMap(itemMap, "space");
                            folderComponent.usedCapacity = this.storageApiUtil.getStringFromMap(spaceMap, "total_used");
                            folderComponent.additionalData = new HashMap();
                            // created goes through validateLongString and then milliSectoDate
                            // before storing; the file-system step converts its created field the
                            // same way.
                            folderComponent.additionalData.put("created", StorageDBValidator.milliSectoDate(StorageDBValidator.validateLongString(this.storageApiUtil.getStringFromMap(itemMap, "created"))));
                            folderComponent.additionalData.put("path", this.storageApiUtil.getStringFromMap(itemMap, "path"));
                            folderComponent.additionalData.put("directory_name", this.storageApiUtil.getStringFromMap(itemMap, "directory_name"));
                            folderComponent.additionalData.put("destroyed", this.storageApiUtil.getStringFromMap(itemMap, "destroyed"));
                            folderComponent.additionalData.put("file_system", this.storageApiUtil.getStringFromMap(this.storageApiUtil.getMapFromMap(itemMap, "file_system"), "name"));
                            obj.registerComponent(folderComponent.id, folderComponent);
                        }
                    }
                }
            }
        } catch (Exception e) {
            out.throwing(e);
            exception.addParserException(10, e.getMessage());
        }
    }

    /**
     * Registers each 2.x file system with its creation time and a status derived from the
     * destroyed flag.
     */
    private void getV2FileSystemDetails(StorageObject obj) {
        try {
            String response = this.storageApiUtil.sendGET(builder.url + builder.urlPrefix + "file-systems", builder.requestHeader, builder.timeout, builder.contextKey, true);
            if (response != null) {
                Map responseMap = this.apiUtil.JSONObjectToMap(new JSONObject(response));
                if (responseMap != null) {
                    List itemList = this.storageApiUtil.getListFromMap(responseMap, "items");
                    if (itemList != null) {
                        for (int i = 0; i < itemList.size(); i++) {
                            Map itemMap = this.storageApiUtil.getMapFromList(itemList, i);
                            FileSystemComponent fileSystemComponent = new FileSystemComponent();
                            fileSystemComponent.name = this.storageApiUtil.getStringFromMap(itemMap, "name");
                            fileSystemComponent.id = this.storageApiUtil.getStringFromMap(itemMap, "id");
                            // Boolean.parseBoolean is true only for the text true in any letter
                            // case, so a missing or unexpected flag reads as Not Destroyed.
                            fileSystemComponent.status = Boolean.parseBoolean(this.storageApiUtil.getStringFromMap(itemMap, "destroyed")) ? "Destroyed" : "Not Destroyed";
                            fileSystemComponent.additionalData = new HashMap();
                            fileSystemComponent.additionalData.put("created", StorageDBValidator.milliSectoDate(StorageDBValidator.validateLongString(this.storageApiUtil.getStringFromMap(itemMap, "created"))));
                            obj.registerComponent(fileSystemComponent.id, fileSystemComponent);
                        }
                    }
                }
            }
        } catch (Exception e) {
            out.throwing(e);
            exception.addParserException(17, e.getMessage());
        }
    }

    private void getV2VirtualMachineDetails(StorageObject obj) {
        try {
            String response = this.storageApiUtil.sendGET(builder.url + builder.urlPrefix + "virtual-machines", builder.requestHeader, builder.timeout, builder.contextKey, true);
            if (response != null) {
                Map responseMap = this.apiUtil.JSONObjectToMap(new JSONObject(response));
                if (responseMap != null) {
                    List itemList = this.storageApiUtil.getListFromMap(responseMap, "items");
                    if (itemList != null) {
                        for (int i = 0; i < itemList.size(); i++) {
                            this.storageApiUtil.getMapFromList(itemList, i);
                        }
                    }
                }
            }
        } catch (Exception e) {
            out.throwing(e);
            exception.addParserException(26, e.getMessage());
        }
    }

    /**
     * Registers 2.x host groups with an IP-plus-name id, total_used space, and host and connection
     * counts in additionalData.
     */
    private void getV2HostGroupDetails(StorageObject obj) {
        try {
            String response = this.storageApiUtil.sendGET(builder.url + builder.urlPrefix + "host-groups", builder.requestHeader, builder.timeout, builder.contextKey, true);
            if (response != null) {
                Map responseMap = this.apiUtil.JSONObjectToMap(new JSONObject(response));
                if (responseMap != null) {
                    List itemList = this.storageApiUtil.getListFromMap(responseMap, "items");
                    if (itemList != null) {
                        for (int i = 0; i < itemList.size(); i++) {
                            Map itemMap = this.storageApiUtil.getMapFromList(itemList, i);
                            HostGroupComponent hostGroupComponent = new HostGroupComponent();
                            hostGroupComponent.name = this.storageApiUtil.getStringFromMap(itemMap, "name");
                            hostGroupComponent.id = builder.ipAddress + "_" + hostGroupComponent.name;
                            Map spaceMap = this.storageApiUtil.getMapFromMap(itemMap, "space");
                            hostGroupComponent.totalusedSpace = this.storageApiUtil.getStringFromMap(spaceMap, "total_used");
                            hostGroupComponent.additionalData = new HashMap();
                            hostGroupComponent.additionalData.put("host_count", this.storageApiUtil.getStringFromMap(itemMap, "host_count"));
                            hostGroupComponent.additionalData.put("connection_count", this.storageApiUtil.getStringFromMap(itemMap, "connection_count"));
                            obj.registerComponent(hostGroupComponent.id, hostGroupComponent);
                        }
                    }
                }
            }
        } catch (Exception e) {
            out.throwing(e);
            exception.addParserException(13, e.getMessage());
        }
    }

    /**
     * Registers each 2.x host with its WWNs, IQNs and host group. Used space is recorded only for
     * local hosts, taking total_used, then total_physical, then used_provisioned, whichever is
     * first non-null.
     */
    private void getV2HostDetails(StorageObject obj) {
        try {
            String response = this.storageApiUtil.sendGET(builder.url + builder.urlPrefix + "hosts", builder.requestHeader, builder.timeout, builder.contextKey, true);
            if (response != null) {
                Map responseMap = this.apiUtil.JSONObjectToMap(new JSONObject(response));
                if (responseMap != null) {
                    List itemList = this.storageApiUtil.getListFromMap(responseMap, "items");
                    if (itemList != null) {
                        for (int i = 0; i < itemList.size(); i++) {
                            Map itemMap = this.storageApiUtil.getMapFromList(itemList, i);
                            HostComponent hostComponent = new HostComponent();
                            Map spaceMap = this.storageApiUtil.getMapFromMap(itemMap, "space");
                            hostComponent.name = this.storageApiUtil.getStringFromMap(itemMap, "name");
                            hostComponent.id = builder.ipAddress + "_" + hostComponent.name;
                            // Lists are flattened to one comma-separated string, so two WWNs a and
                            // b become "a,b"; an empty list gives an empty string.
                            hostComponent.host_wwn = String.join(",", this.storageApiUtil.getListFromMap(itemMap, "wwns"));
                            hostComponent.host_iqn = String.join(",", this.storageApiUtil.getListFromMap(itemMap, "iqns"));
                            hostComponent.hostGroup = this.storageApiUtil.getStringFromMap(this.storageApiUtil.getMapFromMap(itemMap, "host_group"), "name");
                            hostComponent.additionalData = new HashMap();
                            hostComponent.additionalData.put("nqns", String.join(",", this.storageApiUtil.getListFromMap(itemMap, "nqns")));
                            hostComponent.additionalData.put("connection_count", this.storageApiUtil.getStringFromMap(itemMap, "connection_count"));
                            hostComponent.additionalData.put("vlan", this.storageApiUtil.getStringFromMap(itemMap, "vlan"));
                            // is_local is read as text, so only the value true in some letter case
                            // records used space.
                            if (Boolean.parseBoolean(this.storageApiUtil.getStringFromMap(itemMap, "is_local"))) {
                                String totalUsed = this.storageApiUtil.getStringFromMap(spaceMap, "total_used");
                                if (totalUsed == null) {
                                    totalUsed = this.storageApiUtil.getStringFromMap(spaceMap, "total_physical");
                                }
                                if (totalUsed == null) {
                                    totalUsed = this.storageApiUtil.getStringFromMap(spaceMap, "used_provisioned");
                                }
                                hostComponent.additionalData.put("total_used", totalUsed);
                            }
                            obj.registerComponent(hostComponent.id, hostComponent);
                        }
                    }
                }
            }
        } catch (Exception e) {
            out.throwing(e);
            exception.addParserException(6, e.getMessage());
        }
    }

    /**
     * Splits the 2.x drive list by name: entries whose name contains .BAY become disks and ones
     * containing .NVB become memory modules; anything else is skipped. Both kinds are kept in name
     * maps for getV2HardwareDetails, and each disk adds one to the array's drive count.
     */
    private void getV2DriveDetails(StorageObject obj) {
        try {
            String response = this.storageApiUtil.sendGET(builder.url + builder.urlPrefix + "drives", builder.requestHeader, builder.timeout, builder.contextKey, true);
            if (response != null) {
                Map responseMap = this.apiUtil.JSONObjectToMap(new JSONObject(response));
                if (responseMap != null) {
                    List itemList = this.storageApiUtil.getListFromMap(responseMap, "items");
                    if (itemList != null) {
                        for (int i = 0; i < itemList.size(); i++) {
                            Map itemMap = this.storageApiUtil.getMapFromList(itemList, i);
                            String name = this.storageApiUtil.getStringFromMap(itemMap, "name");
                            if (name.contains(".BAY")) {
                                DiskComponent diskComponent = new DiskComponent();
                                diskComponent.name = this.storageApiUtil.getStringFromMap(itemMap, "name");
                                diskComponent.id = builder.ipAddress + "_" + diskComponent.name;
                                diskComponent.diskType = this.storageApiUtil.getStringFromMap(itemMap, "type");
                                diskComponent.rawCapacity = this.storageApiUtil.getStringFromMap(itemMap, "capacity");
                                diskComponent.healthStatus = this.storageApiUtil.getStringFromMap(itemMap, "status");
                                diskComponent.additionalData = new HashMap();
                                diskComponent.additionalData.put("protocol", this.storageApiUtil.getStringFromMap(itemMap, "protocol"));
                                this.diskComponentMap.put(diskComponent.name, diskComponent);
                                // Parent is the part before the first dot, so a drive named
                                // CH0.BAY3 belongs to CH0.
                                diskComponent.parentName = diskComponent.name.split("\\.")[0];
                                diskComponent.parentId = diskComponent.parentName;
                                diskComponent.parentComponentType = 4;
                                // The count is kept as a string and incremented by parsing and
                                // reformatting it, so it must already hold a number before the
                                // first disk; three disks starting from "0" leave "3".
                                raidinfoobj.noOfDrives = String.valueOf(Integer.parseInt(raidinfoobj.noOfDrives) + 1);
                                obj.registerComponent(diskComponent.id, diskComponent);
                            } else if (name.contains(".NVB")) {
                                MemoryComponent memoryComponent = new MemoryComponent();
                                memoryComponent.name = this.storageApiUtil.getStringFromMap(itemMap, "name");
                                memoryComponent.id = builder.ipAddress + "_" + memoryComponent.name;
                                memoryComponent.status = this.storageApiUtil.getStringFromMap(itemMap, "status");
                                memoryComponent.capacity = this.storageApiUtil.getStringFromMap(itemMap, "capacity");
                                memoryComponent.type = this.storageApiUtil.getStringFromMap(itemMap, "type");
                                memoryComponent.additionalData = new HashMap();
                                memoryComponent.additionalData.put("protocol", this.storageApiUtil.getStringFromMap(itemMap, "protocol"));
                                memoryComponent.parentName = memoryComponent.name.split("\\.")[0];
                                memoryComponent.parentId = memoryComponent.parentName;
                                memoryComponent.parentComponentType = 4;
                                memoryComponentMap.put(memoryComponent.name, memoryComponent);
                                obj.registerComponent(memoryComponent.id, memoryComponent);
                            }

                        }
                    }
                }
            }
        } catch (Exception e) {
            out.throwing(e);
            exception.addParserException(7, e.getMessage());
        }
    }

    /**
     * Records each 2.x initiator-to-target connection. The target port's name comes from
     * portWWNVsNameMap, so a target whose WWN getV2PortDetails did not record gets a null port
     * name.
     */
    private void getV2PortInitiatorDetails(StorageObject obj) {
        try {
            String response = this.storageApiUtil.sendGET(builder.url + builder.urlPrefix + "ports/initiators", builder.requestHeader, builder.timeout, builder.contextKey, true);
            if (response != null) {
                Map responseMap = this.apiUtil.JSONObjectToMap(new JSONObject(response));
                if (responseMap != null) {
                    List itemList = this.storageApiUtil.getListFromMap(responseMap, "items");
                    if (itemList != null) {
                        for (int i = 0; i < itemList.size(); i++) {
                            Map itemMap = this.storageApiUtil.getMapFromList(itemList, i);
                            Map initiatorMap = this.storageApiUtil.getMapFromMap(itemMap, "initiator");
                            Map targetMap = this.storageApiUtil.getMapFromMap(itemMap, "target");
                            PortConnectionComponent portConnectionComponent = new PortConnectionComponent();
                            portConnectionComponent.port_wwn = this.storageApiUtil.getStringFromMap(targetMap, "wwn");
                            portConnectionComponent.portName = this.portWWNVsNameMap.get(portConnectionComponent.port_wwn);
                            portConnectionComponent.port_iqn = this.storageApiUtil.getStringFromMap(targetMap, "iqn");
                            portConnectionComponent.portal = this.storageApiUtil.getStringFromMap(initiatorMap, "portal");
                            portConnectionComponent.hostwwn = this.storageApiUtil.getStringFromMap(initiatorMap, "wwn");
                            // The id joins IP, host WWN and target WWN with underscores; a missing
                            // WWN appears as the text null, which is how Java concatenates a null
                            // reference.
                            portConnectionComponent.id = builder.ipAddress + "_" + portConnectionComponent.hostwwn + "_" + portConnectionComponent.port_wwn;
                            portConnectionComponent.hostiqn = this.storageApiUtil.getStringFromMap(initiatorMap, "iqn");
                            obj.registerComponent(portConnectionComponent.id, portConnectionComponent);
                        }
                    }
                }
            }
        } catch (Exception e) {
            out.throwing(e);
            exception.addParserException(24, e.getMessage());
        }
    }

    /**
     * Registers each 2.x network interface as a port. Both the eth and fc sub-maps are read for
     * every interface, so the fields belonging to the other kind come out empty for that
     * interface. Each port is also indexed by lower-cased name for the hardware step and by WWN
     * for the initiator step.
     */
    private void getV2PortDetails(StorageObject obj) {
        try {
            String intfResponse = this.storageApiUtil.sendGET(builder.url + builder.urlPrefix + "network-interfaces", builder.requestHeader, builder.timeout, builder.contextKey, true);
            if (intfResponse != null) {
                Map responseMap = this.apiUtil.JSONObjectToMap(new JSONObject(intfResponse));
                if (responseMap != null) {
                    List itemList = this.storageApiUtil.getListFromMap(responseMap, "items");
                    if (itemList != null) {
                        for (int i = 0; i < itemList.size(); i++) {
                            Map itemMap = this.storageApiUtil.getMapFromList(itemList, i);
                            Map ethMap = this.storageApiUtil.getMapFromMap(itemMap, "eth");
                            Map fcMap = this.storageApiUtil.getMapFromMap(itemMap, "fc");
                            PortComponent portComponent = new PortComponent();
                            portComponent.name = this.storageApiUtil.getStringFromMap(itemMap, "name");
                            portComponent.speed = this.storageApiUtil.getStringFromMap(itemMap, "speed");
                            // Only interface_type eth gives type 2; every other type, fc among
                            // them, gives 4.
                            portComponent.type = this.storageApiUtil.getStringFromMap(itemMap, "interface_type").equals("eth") ? 2 : 4;
                            portComponent.wwn = StorageDBValidator.validateString(this.storageApiUtil.getStringFromMap(fcMap, "wwn"));
                            portComponent.mtu = this.storageApiUtil.getStringFromMap(ethMap, "mtu");
                            portComponent.macAddress = this.storageApiUtil.getStringFromMap(ethMap, "mac_address");
                            portComponent.id = builder.ipAddress + "_" + portComponent.name;
                            portComponent.additionalData = new HashMap();
                            portComponent.additionalData.put("enabled", this.storageApiUtil.getStringFromMap(itemMap, "enabled"));
                            portComponent.additionalData.put("subtype", this.storageApiUtil.getStringFromMap(ethMap, "subtype"));
                            portComponent.additionalData.put("vlan", StorageDBValidator.validateString(this.storageApiUtil.getStringFromMap(ethMap, "vlan")));
                            // Stored under the lower-cased name, and the hardware step looks it up the same way.
                            this.portComponentMap.put(portComponent.name.toLowerCase(), portComponent);
                            this.portWWNVsNameMap.put(portComponent.wwn, portComponent.name);
                            obj.registerComponent(portComponent.id, portComponent);
                        }
                    }
                }
            }
        } catch (Exception e) {
            out.throwing(e);
            exception.addParserException(2, e.getMessage());
        }
    }

    /**
     * Registers 2.x volume groups. The id uses the API id rather than the name, and
     * getV2VolumeDetails builds each volume's parentId the same way so the two line up.
     */
    private void getV2VolumeGroupDetails(StorageObject obj) {
        try {
            String response = this.storageApiUtil.sendGET(builder.url + builder.urlPrefix + "volume-groups", builder.requestHeader, builder.timeout, builder.contextKey, true);
            if (response != null) {
                Map responseMap = this.apiUtil.JSONObjectToMap(new JSONObject(response));
                if (responseMap != null) {
                    List itemList = this.storageApiUtil.getListFromMap(responseMap, "items");
                    if (itemList != null) {
                        for (int i = 0; i < itemList.size(); i++) {
                            Map itemMap = this.storageApiUtil.getMapFromList(itemList, i);
                            VolumeGroupComponent volumeGroupComponent = new VolumeGroupComponent();
                            volumeGroupComponent.name = this.storageApiUtil.getStringFromMap(itemMap, "name");
                            volumeGroupComponent.id = builder.ipAddress + "_" + this.storageApiUtil.getStringFromMap(itemMap, "id");
                            // volume_count is parsed as an int; a missing or non-numeric count
                            // throws and ends the loop for the remaining groups.
                            volumeGroupComponent.noOfVolumes = Integer.parseInt(this.storageApiUtil.getStringFromMap(itemMap, "volume_count"));
                            Map spaceMap = this.storageApiUtil.getMapFromMap(itemMap, "space");
                            // Used space falls back from total_used to total_physical to
                            // used_provisioned, the same order the host step and the group
                            // utilization monitor use.
                            volumeGroupComponent.usedspace = this.storageApiUtil.getStringFromMap(spaceMap, "total_used");
                            if (volumeGroupComponent.usedspace == null) {
                                volumeGroupComponent.usedspace = this.storageApiUtil.getStringFromMap(spaceMap, "total_physical");
                            }
                            if (volumeGroupComponent.usedspace == null) {
                                volumeGroupComponent.usedspace = this.storageApiUtil.getStringFromMap(spaceMap, "used_provisioned");
                            }
                            volumeGroupComponent.size = this.storageApiUtil.getStringFromMap(spaceMap, "total_provisioned");
                            Map qosMap = this.storageApiUtil.getMapFromMap(itemMap, "qos");
                            volumeGroupComponent.additionalData = new HashMap();
                            volumeGroupComponent.additionalData.put("destroyed", this.storageApiUtil.getStringFromMap(itemMap, "destroyed"));
                            volumeGroupComponent.additionalData.put("iops_limit", StorageDBValidator.validateString(this.storageApiUtil.getStringFromMap(qosMap, "iops_limit")));
                            volumeGroupComponent.additionalData.put("bandwidth_limit", StorageDBValidator.validateString(this.storageApiUtil.getStringFromMap(qosMap, "bandwidth_limit")));
                            obj.registerComponent(volumeGroupComponent.id, volumeGroupComponent);
                        }
                    }
                }
            }
        } catch (Exception e) {
            out.throwing(e);
            exception.addParserException(11, e.getMessage());
        }
    }

    /**
     * Registers each 2.x volume with its capacities, QoS limits and link to its volume group.
     */
    private void getV2VolumeDetails(StorageObject obj) {
        try {
            String response = this.storageApiUtil.sendGET(builder.url + builder.urlPrefix + "volumes", builder.requestHeader, builder.timeout, builder.contextKey, true);
            if (response != null) {
                Map responseMap = this.apiUtil.JSONObjectToMap(new JSONObject(response));
                if (responseMap != null) {
                    List itemList = this.storageApiUtil.getListFromMap(responseMap, "items");
                    if (itemList != null) {
                        for (int i = 0; i < itemList.size(); i++) {
                            Map itemMap = this.storageApiUtil.getMapFromList(itemList, i);
                            VolumeComponent volumeComponent = new VolumeComponent();
                            volumeComponent.name = this.storageApiUtil.getStringFromMap(itemMap, "name");
                            volumeComponent.id = builder.ipAddress + "_" + this.storageApiUtil.getStringFromMap(itemMap, "id");
                            volumeComponent.volumetype = this.storageApiUtil.getStringFromMap(itemMap, "subtype");
                            volumeComponent.serialNumber = this.storageApiUtil.getStringFromMap(itemMap, "serial");
                            volumeComponent.creationTime = this.storageApiUtil.getStringFromMap(itemMap, "created");
                            Map parentMap = this.storageApiUtil.getMapFromMap(itemMap, "volume_group");
                            // Built exactly like the volume-group id in getV2VolumeGroupDetails,
                            // IP then underscore then API id, so the volume points at that group
                            // component.
                            volumeComponent.parentId = builder.ipAddress + "_" + this.storageApiUtil.getStringFromMap(parentMap, "id");
                            volumeComponent.parentName = this.storageApiUtil.getStringFromMap(parentMap, "name");
                            volumeComponent.parentComponentType = 11;
                            Map spaceMap = this.storageApiUtil.getMapFromMap(itemMap, "space");
                            volumeComponent.usedCapacity = this.storageApiUtil.getStringFromMap(spaceMap, "total_used");
                            if (volumeComponent.usedCapacity == null) {
                                volumeComponent.usedCapacity = this.storageApiUtil.getStringFromMap(spaceMap, "total_physical");
                            }
                            volumeComponent.totalCapacity = this.storageApiUtil.getStringFromMap(spaceMap, "total_provisioned");
                            // Free space is provisioned minus used: total_provisioned 1000 and
                            // total_used 250 give "750". Either value missing makes parseLong
                            // throw, which stops the remaining volumes.
                            volumeComponent.freeCapacity = "" + (Long.parseLong(volumeComponent.totalCapacity) - Long.parseLong(volumeComponent.usedCapacity));
                            Map qosMap = this.storageApiUtil.getMapFromMap(itemMap, "qos");
                            volumeComponent.bandwidthlimit = this.storageApiUtil.getStringFromMap(qosMap, "bandwidth_limit");
                            volumeComponent.additionalData = new HashMap();
                            volumeComponent.additionalData.put("connection_count", this.storageApiUtil.getStringFromMap(itemMap, "connection_count"));
                            volumeComponent.additionalData.put("provisioned", this.storageApiUtil.getStringFromMap(itemMap, "provisioned"));
                            volumeComponent.additionalData.put("destroyed", this.storageApiUtil.getStringFromMap(itemMap, "destroyed"));
                            volumeComponent.additionalData.put("iops_limit", StorageDBValidator.validateString(this.storageApiUtil.getStringFromMap(qosMap, "iops_limit")));
                            obj.registerComponent(volumeComponent.id, volumeComponent);
                        }
                    }
                }
            }
        } catch (Exception e) {
            out.throwing(e);
            exception.addParserException(9, e.getMessage());
        }
    }

    /**
     * Registers 2.x controllers and keys them by name in controllerComponentMap so
     * getV2HardwareDetails can add serials and hardware status. Mode and model are also copied
     * into additionalData under capitalized keys, as the 1.x controller step does.
     */
    private void getV2ControllerDetails(StorageObject obj) {
        try {

            String response = this.storageApiUtil.sendGET(builder.url + builder.urlPrefix + "controllers", builder.requestHeader, builder.timeout, builder.contextKey, true);
            if (response != null) {
                Map responseMap = this.apiUtil.JSONObjectToMap(new JSONObject(response));
                if (responseMap != null) {
                    List itemList = this.storageApiUtil.getListFromMap(responseMap, "items");
                    if (itemList != null) {
                        for (int i = 0; i < itemList.size(); i++) {
                            Map itemMap = this.storageApiUtil.getMapFromList(itemList, i);
                            ControllerComponent controllerComponent = new ControllerComponent();
                            controllerComponent.name = this.storageApiUtil.getStringFromMap(itemMap, "name");
                            controllerComponent.id = builder.ipAddress + "_" + controllerComponent.name;
                            controllerComponent.model = this.storageApiUtil.getStringFromMap(itemMap, "model");
                            controllerComponent.status = this.storageApiUtil.getStringFromMap(itemMap, "status");
                            controllerComponent.mode = this.storageApiUtil.getStringFromMap(itemMap, "mode");
                            controllerComponent.version = this.storageApiUtil.getStringFromMap(itemMap, "version");
                            controllerComponent.additionalData = new HashMap();
                            controllerComponent.additionalData.put("type", this.storageApiUtil.getStringFromMap(itemMap, "type"));
                            controllerComponent.additionalData.put("Mode", controllerComponent.mode);
                            controllerComponent.additionalData.put("Model", controllerComponent.model);
                            controllerComponentMap.put(controllerComponent.name, controllerComponent);
                            obj.registerComponent(controllerComponent.id, controllerComponent);
                        }
                    }
                }
            }
        } catch (Exception e) {
            out.throwing(e);
            exception.addParserException(1, e.getMessage());
        }
    }

    /**
     * Builds the array component from the first item of the 2.x arrays list and returns its name,
     * which getPureStorageObject uses as the go-ahead for the rest of the 2.x chain. A null
     * response, map or items list returns null and skips the chain.
     */
    private String getV2ArrayDetails(StorageObject obj) {
        try {
            String response = this.storageApiUtil.sendGET(builder.url + builder.urlPrefix + "arrays", builder.requestHeader, builder.timeout, builder.contextKey, true);
            if (response == null) {
                return null;
            }
            this.raidinfoobj = new RaidComponent();
            Map responseMap = this.apiUtil.JSONObjectToMap(new JSONObject(response));
            if (responseMap == null) {
                return null;
            }
            List itemList = this.storageApiUtil.getListFromMap(responseMap, "items");
            if (itemList == null) {
                return null;
            }
            Map itemMap = this.storageApiUtil.getMapFromList(itemList, 0);
            this.raidinfoobj.id = builder.ipAddress + "_" + this.storageApiUtil.getStringFromMap(itemMap, "id");
            this.raidinfoobj.name = this.storageApiUtil.getStringFromMap(itemMap, "name");
            this.raidinfoobj.version = this.storageApiUtil.getStringFromMap(itemMap, "version");
            this.raidinfoobj.manufacturer = "Pure Storage";
            this.raidinfoobj.vendor = "Pure Storage";
            // Raw and configured capacity both take the array's capacity field.
            this.raidinfoobj.configuredCapacity = this.storageApiUtil.getStringFromMap(itemMap, "capacity");
            this.raidinfoobj.rawCapacity = this.raidinfoobj.configuredCapacity;
            Map spaceMap = this.storageApiUtil.getMapFromMap(itemMap, "space");
            // Used space is total_used when that key exists, otherwise total_physical; free is
            // capacity minus used, so capacity 10000 with 4000 used gives "6000".
            if (spaceMap.containsKey("total_used")) {
                this.raidinfoobj.usedCapacity = this.storageApiUtil.getStringFromMap(spaceMap, "total_used");
            } else {
                this.raidinfoobj.usedCapacity = this.storageApiUtil.getStringFromMap(spaceMap, "total_physical");
            }
            if (this.raidinfoobj.configuredCapacity != null && this.raidinfoobj.usedCapacity != null) {
                this.raidinfoobj.freeCapacity = "" + (Long.parseLong(this.raidinfoobj.configuredCapacity) - Long.parseLong(this.raidinfoobj.usedCapacity));
            }
            String total_provisioned = this.storageApiUtil.getStringFromMap(spaceMap, "total_provisioned");
            this.raidinfoobj.additionalData = new HashMap();
            this.raidinfoobj.additionalData.put("os", this.storageApiUtil.getStringFromMap(itemMap, "os"));
            this.raidinfoobj.additionalData.put("parity", this.storageApiUtil.getStringFromMap(itemMap, "parity"));
            this.raidinfoobj.additionalData.put("ProvisionedCapacity", total_provisioned);
            obj.registerComponent(this.raidinfoobj.id, this.raidinfoobj);

            // A missing name returns null as well, which also stops the 2.x chain.
            return this.raidinfoobj.name;
        } catch (Exception e) {
            out.throwing(e);
            exception.addParserException(1001, e.getMessage());
        }
        return null;
    }

    /**
     * 1.x counterpart of getV2ArrayDetails: the array endpoint returns one JSON object. This step
     * fills only identity fields; capacities and registration come in getArraySpaceDetails. The
     * raw response is returned only so the caller can test it for null.
     */
    private String getArrayDetails(StorageObject obj) {
        try {
            String arrayDetails = this.storageApiUtil.sendGET(builder.url + builder.urlPrefix + "array", builder.requestHeader, builder.timeout, builder.contextKey, true);
            out.fine(arrayDetails);
            if (arrayDetails == null) {
                return null;
            }
            this.raidinfoobj = new RaidComponent();
            Map arrayMap = this.apiUtil.JSONObjectToMap(new JSONObject(arrayDetails));

            this.raidinfoobj.version = this.storageApiUtil.getStringFromMap(arrayMap, "version");
            this.raidinfoobj.revision = this.storageApiUtil.getStringFromMap(arrayMap, "revision");
            this.raidinfoobj.name = this.storageApiUtil.getStringFromMap(arrayMap, "array_name");
            // In 1.x the id is the API id without the IP prefix, and later 1.x ids are built from
            // the array name instead.
            this.raidinfoobj.id = this.storageApiUtil.getStringFromMap(arrayMap, "id");
            this.raidinfoobj.manufacturer = "Pure Storage";
            this.raidinfoobj.vendor = "Pure Storage";
            return arrayDetails;

        } catch (Exception e) {
            out.throwing(e);
            exception.addParserException(1001, e.getMessage());
        }
        return null;
    }

    /**
     * Reads the first entry of the 1.x array?space=true list into the array component and
     * registers the component, keyed by its name. In the 1.x path this is the only place the array
     * component is registered, so if this step fails it is never registered.
     */
    private void getArraySpaceDetails(StorageObject obj) {
        try {
            String arrayspaceDetails = this.storageApiUtil.sendGET(builder.url + builder.urlPrefix + "array?space=true", builder.requestHeader, builder.timeout, builder.contextKey, true);
            out.fine(arrayspaceDetails);
            if (arrayspaceDetails != null) {
                List arrayspaceMap = this.apiUtil.JSONArrayToList(new JSONArray(arrayspaceDetails));
                Map tempMap = this.storageApiUtil.getMapFromList(arrayspaceMap, 0);
                this.raidinfoobj.configuredCapacity = this.storageApiUtil.getStringFromMap(tempMap, "capacity");
                this.raidinfoobj.rawCapacity = this.raidinfoobj.configuredCapacity;
                // The total field is the used figure; free is capacity minus total, so 10000 and
                // 4000 give "6000".
                this.raidinfoobj.usedCapacity = this.storageApiUtil.getStringFromMap(tempMap, "total");
                Map additionaldata = new HashMap();
                additionaldata.put("ProvisionedCapacity", this.storageApiUtil.getStringFromMap(tempMap, "provisioned"));
                // additionalData is replaced, not merged, and holds only ProvisionedCapacity.
                this.raidinfoobj.additionalData = additionaldata;
                if (this.raidinfoobj.configuredCapacity != null && this.raidinfoobj.usedCapacity != null) {
                    this.raidinfoobj.freeCapacity = "" + (Long.parseLong(this.raidinfoobj.configuredCapacity.toString()) - Long.parseLong(this.raidinfoobj.usedCapacity.toString()));
                }
                obj.registerComponent(this.raidinfoobj.name, this.raidinfoobj);
            }
        } catch (Exception e) {
            out.throwing(e);
            exception.addParserException(1001, e.getMessage());
        }

    }

    /**
     * Registers 1.x controllers with the name as both id and registry key, and indexes them for
     * getHardwareDetails.
     */
    private void getControllerDetails(StorageObject obj) {
        try {
            String arrayControllerDetails = this.storageApiUtil.sendGET(builder.url + builder.urlPrefix + "array?controllers=true", builder.requestHeader, builder.timeout, builder.contextKey, true);
            out.fine(arrayControllerDetails);
            if (arrayControllerDetails != null) {
                JSONArray arrObj = new JSONArray(arrayControllerDetails);
                List tempArray = this.apiUtil.JSONArrayToList(arrObj);
                // arrObj and tempArray come from the same JSON array, so the index is valid for
                // both.
                for (int i = 0; i < arrObj.length(); i++) {
                    Map map = this.storageApiUtil.getMapFromList(tempArray, i);
                    ControllerComponent rcobj = new ControllerComponent();
                    rcobj.name = this.storageApiUtil.getStringFromMap(map, "name");
                    rcobj.id = rcobj.name;
                    rcobj.status = this.storageApiUtil.getStringFromMap(map, "status");
                    Map additionaldata = new HashMap();
                    rcobj.mode = this.storageApiUtil.getStringFromMap(map, "mode");
                    additionaldata.put("Mode", rcobj.mode);
                    rcobj.model = this.storageApiUtil.getStringFromMap(map, "model");
                    additionaldata.put("Model", rcobj.model);
                    rcobj.additionalData = additionaldata;
                    obj.registerComponent(rcobj.name, rcobj);
                    this.controllerComponentMap.put(rcobj.name, rcobj);

                }
            }
        } catch (Exception e) {
            out.throwing(e);
            exception.addParserException(1, e.getMessage());
        }

    }

    /**
     * Reads the 1.x hardware list, which PureStorageHardwareObject groups by kind and by owning
     * controller or chassis. Controllers, FC ports and drives found by earlier 1.x steps are
     * enriched; chassis, SAS and Ethernet ports, fans, power supplies and temperature sensors are
     * created here. One try block covers every group, so an error stops all groups after it.
     */
    private void getHardwareDetails(StorageObject obj) {
        try {
            String hardwareDetails = this.storageApiUtil.sendGET(builder.url + builder.urlPrefix + "hardware", builder.requestHeader, builder.timeout, builder.contextKey, true);
            out.fine(hardwareDetails);
            if (hardwareDetails != null) {
                JSONArray arrObj = new JSONArray(hardwareDetails);
                PureStorageHardwareObject hardwareobj = new PureStorageHardwareObject(this.apiUtil.JSONArrayToList(arrObj));
                Iterator<HardwareObject> it = hardwareobj.controllerdetails.iterator();
                while (it.hasNext()) {
                    HardwareObject hwobj = it.next();
                    ControllerComponent rcobj = controllerComponentMap.get(hwobj.name.toString());
                    if (rcobj != null) {
                        if (hwobj.serial != null) {
                            rcobj.serialnumber = hwobj.serial.toString();
                        }
                        // Port totals per controller come from the grouped lists, a null list
                        // counting as 0: 2 SAS, 4 Ethernet and 2 FC ports give no_ports 8.
                        rcobj.sas_ports = hardwareobj.getSASportForController(hwobj.name.toString()) != null ? hardwareobj.getSASportForController(hwobj.name.toString()).size() : 0;
                        rcobj.ethernet_ports = hardwareobj.getEthernetportForController(hwobj.name.toString()) != null ? hardwareobj.getEthernetportForController(hwobj.name.toString()).size() : 0;
                        rcobj.fc_ports = hardwareobj.getFibreChannelportForController(hwobj.name.toString()) != null ? hardwareobj.getFibreChannelportForController(hwobj.name.toString()).size() : 0;
                        rcobj.no_ports = rcobj.sas_ports + rcobj.ethernet_ports + rcobj.fc_ports;
                    }
                }
                Iterator<HardwareObject> chassis = hardwareobj.chassisdetails.iterator();
                while (chassis.hasNext()) {
                    ChassisComponent chassisobj = new ChassisComponent();
                    HardwareObject hwobj = chassis.next();
                    // Chassis serial and model are also copied onto the array component; with
                    // several chassis the last one read wins.
                    if (hwobj.serial != null) {
                        String serialnumber = hwobj.serial.toString();
                        this.raidinfoobj.serialNumber = serialnumber;
                        chassisobj.serialNumber = serialnumber;
                    }
                    if (hwobj.model != null) {
                        String model = hwobj.model.toString();
                        this.raidinfoobj.model = model;
                        chassisobj.model = model;
                    }
                    if (hwobj.name != null) {
                        chassisobj.name = hwobj.name.toString();
                    }
                    if (hwobj.status != null) {
                        chassisobj.status = hwobj.status.toString();
                    }
                    chassisobj.id = chassisobj.name;
                    obj.registerComponent(chassisobj.name, chassisobj);
                }

                Iterator<ControllerComponents> fcport = hardwareobj.fcComponentlist.iterator();
                while (fcport.hasNext()) {
                    ControllerComponents fcobj = fcport.next();
                    HardwareObject hwobj = fcobj.obj;
                    // Only FC ports already found by getPortDetails are updated; names without an
                    // entry there are skipped. Type is set to 4 and the owning controller becomes
                    // the parent.
                    PortComponent portobj = portComponentMap.get(hwobj.name.toString());
                    if(portobj != null){
                        if (hwobj.speed != null) {
                            portobj.speed = hwobj.speed.toString();
                        }
                        if (fcobj.obj.status != null) {
                            portobj.status = hwobj.status.toString();
                        }
                        portobj.type = 4;
                        portobj.parentName = fcobj.controllername;
                        portobj.parentId = fcobj.controllername;
                        portobj.parentComponentType = 1;
                        obj.registerComponent(hwobj.name.toString(), portobj);
                        portComponentMap.put(hwobj.name.toString(), portobj);
                    }
                }
                Iterator<ControllerComponents> sasport = hardwareobj.sasComponentlist.iterator();
                while (sasport.hasNext()) {
                    ControllerComponents sasobj = sasport.next();
                    // SAS ports, and Ethernet ports below, are created fresh and put into
                    // portComponentMap under their hardware name, replacing any entry with that
                    // name.
                    PortComponent portobj = new PortComponent();
                    HardwareObject hwobj = sasobj.obj;
                    if (hwobj.name != null) {
                        portobj.name = hwobj.name.toString();
                    }
                    if (hwobj.speed != null) {
                        portobj.speed = hwobj.speed.toString();
                    }
                    if (hwobj.status != null) {
                        portobj.status = hwobj.status.toString();
                    }
                    portobj.type = 3;
                    portobj.parentName = sasobj.controllername;
                    portobj.parentId = sasobj.controllername;
                    portobj.parentComponentType = 1;
                    obj.registerComponent(hwobj.name.toString(), portobj);
                    portComponentMap.put(hwobj.name.toString(), portobj);
                }
                Iterator<ControllerComponents> ethernetport = hardwareobj.ethernetcomponentlist.iterator();
                while (ethernetport.hasNext()) {
                    ControllerComponents ethernetobj = ethernetport.next();
                    PortComponent portobj = new PortComponent();
                    HardwareObject hwobj = ethernetobj.obj;
                    if (hwobj.name != null) {
                        portobj.name = hwobj.name.toString();
                    }
                    if (hwobj.speed != null) {
                        portobj.speed = hwobj.speed.toString();
                    }
                    if (hwobj.status != null) {
                        portobj.status = hwobj.status.toString();
                    }
                    portobj.type = 2;
                    portobj.parentName = ethernetobj.controllername;
                    portobj.parentId = ethernetobj.controllername;
                    portobj.parentComponentType = 1;
                    obj.registerComponent(hwobj.name.toString(), portobj);
                    portComponentMap.put(hwobj.name.toString(), portobj);
                }

                if (hardwareobj.drivelist != null) {
                    Iterator<ChassisComponents> drivedetails = hardwareobj.drivelist.iterator();
                    while (drivedetails.hasNext()) {
                        ChassisComponents driveObj = drivedetails.next();
                        HardwareObject hwobj = driveObj.obj;
                        DiskComponent diskobj = diskComponentMap.get(hwobj.name.toString());
                        if(diskobj != null){
                            if (driveObj.obj.serial != null) {
                                diskobj.serialNumber = hwobj.serial.toString();
                                // A drive with a serial gets the serial as its id, replacing the
                                // array-name-based id from getDriveDetails. Status maps to online,
                                // offline or spare as in the 2.x hardware step; other statuses
                                // leave onlineStatus unchanged.
                                diskobj.id = hwobj.serial.toString();
                                if (hwobj.status != null) {
                                    String status = hwobj.status.toString();
                                    if ("ok".equals(status) || "degraded".equals(status) || "identifying".equals(status)) {
                                        diskobj.onlineStatus = "online";
                                    } else if ("critical".equals(status) || "device_off".equals(status)) {
                                        diskobj.onlineStatus = "offline";
                                    } else if ("not_installed".equals(status) || "unknown".equals(status)) {
                                        diskobj.onlineStatus = "spare";
                                    }
                                }
                            }
                        }    
                    }
                    // The drive count is the size of the hardware drive list, including drives
                    // that had no entry in diskComponentMap.
                    this.raidinfoobj.noOfDrives = "" + hardwareobj.drivelist.size();
                }

                Iterator<ControllerComponents> fandetails = hardwareobj.coolingcomponentlist.iterator();
                while (fandetails.hasNext()) {
                    ControllerComponents fandata = fandetails.next();
                    HardwareObject hwobj = fandata.obj;
                    HardwareComponent fanobj = new HardwareComponent();
                    fanobj.name = fandata.name;
                    fanobj.parentName = fandata.controllername;
                    // Fan ids join controller name and fan name without a separator, so CT0 and
                    // FAN1 give CT0FAN1. index becomes the location and speed the current value.
                    fanobj.id = fanobj.parentName + fanobj.name;
                    fanobj.parentId = fandata.controllername;
                    fanobj.hardwareType = 2;
                    fanobj.parentComponentType = 1;
                    if (hwobj.index != null) {
                        fanobj.location = hwobj.index.toString();
                    }
                    if (hwobj.speed != null) {
                        fanobj.currentValue = hwobj.speed.toString();
                    }
                    if (hwobj.status != null) {
                        fanobj.status = hwobj.status.toString();
                    }
                    obj.registerComponent(fanobj.id, fanobj);
                }

                Iterator<ChassisComponents> powersupplydetails = hardwareobj.powermodulelist.iterator();
                while (powersupplydetails.hasNext()) {
                    ChassisComponents powersupplydata = powersupplydetails.next();
                    HardwareComponent powersupplyobj = new HardwareComponent();
                    HardwareObject hwobj = powersupplydata.obj;
                    // Power supplies hang off the chassis name recorded by the grouping helper,
                    // with parentComponentType 4 instead of the 1 that fans and sensors use.
                    powersupplyobj.parentName = powersupplydata.parentName;
                    powersupplyobj.parentId = powersupplydata.parentName;
                    powersupplyobj.parentComponentType = 4;

                    if (hwobj.name != null) {
                        powersupplyobj.name = hwobj.name.toString();
                    }
                    if (hwobj.status != null) {
                        powersupplyobj.status = hwobj.status.toString();
                    }
                    if (hwobj.voltage != null) {
                        powersupplyobj.currentValue = hwobj.voltage.toString();
                    }
                    powersupplyobj.id = powersupplyobj.parentName + powersupplyobj.name;
                    powersupplyobj.hardwareType = 3;
                    obj.registerComponent(powersupplyobj.id, powersupplyobj);
                }

                Iterator<ControllerComponents> temperaturedetails = hardwareobj.temperaturecomponentlist.iterator();
                while (temperaturedetails.hasNext()) {
                    ControllerComponents temperatureData = temperaturedetails.next();
                    HardwareComponent temperatureObj = new HardwareComponent();
                    HardwareObject hwobj = temperatureData.obj;
                    temperatureObj.name = temperatureData.name;
                    temperatureObj.parentId = temperatureData.controllername;
                    temperatureObj.parentComponentType = 1;
                    temperatureObj.parentName = temperatureData.controllername;

                    // Same id scheme as fans: parent name followed directly by sensor name.
                    temperatureObj.id = temperatureObj.parentName + temperatureObj.name;
                    temperatureObj.hardwareType = 4;
                    if (hwobj.index != null) {
                        temperatureObj.location = hwobj.index.toString();
                    }
                    if (hwobj.status != null) {
                        temperatureObj.status = hwobj.status.toString();
                    }
                    if (hwobj.temperature != null) {
                        temperatureObj.currentValue = hwobj.temperature.toString();
                    }
                    obj.registerComponent(temperatureObj.id, temperatureObj);
                }

            }
        } catch (Exception e) {
            out.throwing(e);
            exception.addParserException(5, e.getMessage());
        }
    }

    /**
     * Registers each 1.x volume with its name as id, name and registry key, and indexes it for
     * getVolumeSpaceDetails, which fills in used and free space afterwards.
     */
    private void getVolumeDetails(StorageObject obj) {
        try {
            String volumeDetails = this.storageApiUtil.sendGET(builder.url + builder.urlPrefix + "volume", builder.requestHeader, builder.timeout, builder.contextKey, true);
            out.fine(volumeDetails);
            if (volumeDetails != null) {
                JSONArray arrObj = new JSONArray(volumeDetails);
                List tempArray = this.apiUtil.JSONArrayToList(arrObj);
                for (int i = 0; i < arrObj.length(); i++) {
                    Map map = this.storageApiUtil.getMapFromList(tempArray, i);
                    VolumeComponent volumeobj = new VolumeComponent();
                    volumeobj.id = this.storageApiUtil.getStringFromMap(map, "name");
                    volumeobj.name = volumeobj.id;
                    volumeobj.totalCapacity = this.storageApiUtil.getStringFromMap(map, "size");
                    volumeobj.serialNumber = this.storageApiUtil.getStringFromMap(map, "serial");
                    String creationTime = this.storageApiUtil.getStringFromMap(map, "created");
                    if (creationTime != null) {
                        // created is read with this pattern and the JVM's default time zone and
                        // stored as epoch milliseconds in text form. A value that does not match
                        // the pattern throws and stops the remaining volumes.
                        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                        Calendar calendar = Calendar.getInstance();
                        TimeZone localTimeZone = calendar.getTimeZone();
                        inputFormat.setTimeZone(localTimeZone);
                        Date date = inputFormat.parse(creationTime);
                        volumeobj.creationTime = "" + date.getTime();
                    }
                    obj.registerComponent(volumeobj.name, volumeobj);
                    volComponentMap.put(volumeobj.name, volumeobj);
                }

            }
        } catch (Exception e) {
            out.throwing(e);
            exception.addParserException(9, e.getMessage());
        }
    }

    /**
     * Registers 1.x volume snapshots as children of their source volume (parentComponentType 9).
     * The registry key is the snapshot name, while the id is serial followed directly by name.
     */
    private void getVolumeSnapshotDetails(StorageObject obj) {
        try {
            String snapshotDetails = this.storageApiUtil.sendGET(builder.url + builder.urlPrefix + "volume?snap=true", builder.requestHeader, builder.timeout, builder.contextKey, true);
            out.fine(snapshotDetails);
            if (snapshotDetails != null) {
                JSONArray arrObj = new JSONArray(snapshotDetails);
                List tempArray = this.apiUtil.JSONArrayToList(arrObj);
                for (int i = 0; i < arrObj.length(); i++) {
                    Map map = this.storageApiUtil.getMapFromList(tempArray, i);
                    SnapshotComponent snapobj = new SnapshotComponent();
                    snapobj.size = this.storageApiUtil.getStringFromMap(map, "size");
                    String creationTime = this.storageApiUtil.getStringFromMap(map, "created");
                    if (creationTime != null) {
                        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                        Calendar calendar = Calendar.getInstance();
                        TimeZone localTimeZone = calendar.getTimeZone();
                        inputFormat.setTimeZone(localTimeZone);
                        Date date = inputFormat.parse(creationTime);
                        snapobj.creationTime = "" + date.getTime();
                    }
                    snapobj.name = this.storageApiUtil.getStringFromMap(map, "name");
                    snapobj.id = this.storageApiUtil.getStringFromMap(map, "serial") + snapobj.name;
                    snapobj.parentName = this.storageApiUtil.getStringFromMap(map, "source");
                    snapobj.parentComponentType = 9;
                    snapobj.parentId = snapobj.parentName;
                    snapobj.serialNumber = this.storageApiUtil.getStringFromMap(map, "serial");
                    obj.registerComponent(snapobj.name, snapobj);
                }
            }
        } catch (Exception e) {
            out.throwing(e);
            exception.addParserException(12, e.getMessage());
        }
    }

    private void getVolumeSpaceDetails(StorageObject obj) {
        try {
            String volumespacedetails = this.storageApiUtil.sendGET(builder.url + builder.urlPrefix + "volume?space=true", builder.requestHeader, builder.timeout, builder.contextKey, true);
            out.fine(volumespacedetails);
            if (volumespacedetails != null) {
                JSONArray arrObj = new JSONArray(volumespacedetails);
                List tempArray = this.apiUtil.JSONArrayToList(arrObj);
                for (int i = 0; i < arrObj.length(); i++) {
                    Map map = this.storageApiUtil.getMapFromList(tempArray, i);
                    VolumeComponent volumeobj = volComponentMap.get(this.storageApiUtil.getStringFromMap(map, "name"));
                    volumeobj.usedCapacity = this.storageApiUtil.getStringFromMap(map, "total");
                    // Free space is size minus total, so a volume with size 500 and total 120 gets
                    // "380"; used capacity is the total figure.
                    volumeobj.freeCapacity = "" + (Long.parseLong(this.storageApiUtil.getStringFromMap(map, "size")) - Long.parseLong(this.storageApiUtil.getStringFromMap(map, "total")));
                }
            }
        } catch (Exception e) {
            out.throwing(e);
            exception.addParserException(9, e.getMessage());
        }
    }

    /**
     * Registers 1.x ports with name, WWN and IQN, all typed 4 for now; getHardwareDetails later
     * adjusts the FC ports and adds SAS and Ethernet ports.
     */
    private void getPortDetails(StorageObject obj) {
        try {
            String portdetails = this.storageApiUtil.sendGET(builder.url + builder.urlPrefix + "port", builder.requestHeader, builder.timeout, builder.contextKey, true);
            out.fine(portdetails);
            if (portdetails != null) {
                JSONArray arrObj = new JSONArray(portdetails);
                List tempArray = this.apiUtil.JSONArrayToList(arrObj);
                for (int i = 0; i < arrObj.length(); i++) {
                    Map map = this.storageApiUtil.getMapFromList(tempArray, i);
                    PortComponent portobj = new PortComponent();
                    portobj.name = this.storageApiUtil.getStringFromMap(map, "name");
                    portobj.wwn = this.storageApiUtil.getStringFromMap(map, "wwn");
                    portobj.iqn = this.storageApiUtil.getStringFromMap(map, "iqn");
                    portobj.type = 4;
                    obj.registerComponent(portobj.name, portobj);
                    portComponentMap.put(portobj.name, portobj);
                }
            }
        } catch (Exception e) {
            out.throwing(e);
            exception.addParserException(2, e.getMessage());
        }

    }

    /**
     * Registers 1.x initiator connections keyed by host WWN and target WWN joined with an
     * underscore, without the IP prefix the 2.x step uses.
     */
    private void getPortInitiatorDetails(StorageObject obj) {
        try {
            String portinitiatordetails = this.storageApiUtil.sendGET(builder.url + builder.urlPrefix + "port?initiators=true", builder.requestHeader, builder.timeout, builder.contextKey, true);
            out.fine(portinitiatordetails);
            if (portinitiatordetails != null) {
                JSONArray arrObj = new JSONArray(portinitiatordetails);
                List tempArray = this.apiUtil.JSONArrayToList(arrObj);
                for (int i = 0; i < arrObj.length(); i++) {
                    Map map = this.storageApiUtil.getMapFromList(tempArray, i);
                    PortConnectionComponent portobj = new PortConnectionComponent();
                    portobj.portName = this.storageApiUtil.getStringFromMap(map, "target");
                    portobj.hostiqn = this.storageApiUtil.getStringFromMap(map, "iqn");
                    portobj.port_iqn = this.storageApiUtil.getStringFromMap(map, "target_iqn");
                    portobj.port_wwn = this.storageApiUtil.getStringFromMap(map, "target_wwn");
                    portobj.hostwwn = this.storageApiUtil.getStringFromMap(map, "wwn");
                    portobj.portal = this.storageApiUtil.getStringFromMap(map, "portal");
                    portobj.id = portobj.hostwwn + "_" + portobj.port_wwn;
                    obj.registerComponent((portobj.hostwwn + "_" + portobj.port_wwn), portobj);
                }
            }
        } catch (Exception e) {
            out.throwing(e);
            exception.addParserException(2, e.getMessage());
        }

    }

    /**
     * Registers 1.x volume groups keyed by name, counting members from the volumes list, 0 when
     * the list is absent, and indexes them for getVolumeGroupSpaceDetails.
     */
    private void getVolumeGroupDetails(StorageObject obj) {
        try {
            String vGroupDetails = this.storageApiUtil.sendGET(builder.url + builder.urlPrefix + "vgroup", builder.requestHeader, builder.timeout, builder.contextKey, true);
            out.fine(vGroupDetails);
            if (vGroupDetails != null) {
                JSONArray arrObj = new JSONArray(vGroupDetails);
                List tempArray = this.apiUtil.JSONArrayToList(arrObj);
                for (int i = 0; i < arrObj.length(); i++) {
                    Map map = this.storageApiUtil.getMapFromList(tempArray, i);
                    VolumeGroupComponent vgObj = new VolumeGroupComponent();
                    vgObj.name = this.storageApiUtil.getStringFromMap(map, "name");
                    List volumes = this.storageApiUtil.getListFromMap(map, "volumes");
                    vgObj.noOfVolumes = volumes == null ? 0 : volumes.size();
                    // Ids are built from raidinfoobj.name, so this step relies on getArrayDetails
                    // having filled the array name.
                    vgObj.id = this.raidinfoobj.name + "_" + vgObj.name;
                    obj.registerComponent(vgObj.name, vgObj);
                    vgComponentMap.put(vgObj.name, vgObj);
                }
            }
        } catch (Exception e) {
            out.throwing(e);
            exception.addParserException(11, e.getMessage());
        }
    }

    /**
     * Adds size and used space to the groups getVolumeGroupDetails indexed; names missing from the
     * map are skipped.
     */
    private void getVolumeGroupSpaceDetails(StorageObject obj) {
        try {
            String vgroupSpace = this.storageApiUtil.sendGET(builder.url + builder.urlPrefix + "vgroup?space=true", builder.requestHeader, builder.timeout, builder.contextKey, true);
            out.fine(vgroupSpace);
            if (vgroupSpace != null) {
                JSONArray arrObj = new JSONArray(vgroupSpace);
                List tempArray = this.apiUtil.JSONArrayToList(arrObj);
                for (int i = 0; i < arrObj.length(); i++) {
                    Map map = this.storageApiUtil.getMapFromList(tempArray, i);
                    VolumeGroupComponent vgObj = vgComponentMap.get(this.storageApiUtil.getStringFromMap(map, "name"));
                    if (vgObj != null) {
                        vgObj.size = this.storageApiUtil.getStringFromMap(map, "size");
                        vgObj.usedspace = this.storageApiUtil.getStringFromMap(map, "total");
                    }
                }
            }
        } catch (Exception e) {
            out.throwing(e);
            exception.addParserException(11, e.getMessage());
        }
    }

    /**
     * Splits the 1.x drive list: names containing NVB become memory components and all others
     * become disks with an array-name-based id. Only disks go into diskComponentMap for
     * getHardwareDetails.
     */
    private void getDriveDetails(StorageObject obj) {
        try {
            String driveDetails = this.storageApiUtil.sendGET(builder.url + builder.urlPrefix + "drive", builder.requestHeader, builder.timeout, builder.contextKey, true);
            out.fine(driveDetails);
            if (driveDetails != null) {
                JSONArray arrObj = new JSONArray(driveDetails);
                List tempArray = this.apiUtil.JSONArrayToList(arrObj);
                for (int i = 0; i < arrObj.length(); i++) {
                    Map map = this.storageApiUtil.getMapFromList(tempArray, i);
                    DiskComponent diskobj = new DiskComponent();
                    diskobj.name = this.storageApiUtil.getStringFromMap(map, "name");
                    // Unlike the 2.x step, the test is NVB anywhere in the name without a leading
                    // dot, and every other entry counts as a disk rather than being skipped.
                    if (diskobj.name.contains("NVB")) {
                        MemoryComponent memoryobj = new MemoryComponent();
                        memoryobj.name = diskobj.name;
                        memoryobj.capacity = this.storageApiUtil.getStringFromMap(map, "capacity");
                        memoryobj.type = this.storageApiUtil.getStringFromMap(map, "type");
                        memoryobj.status = this.storageApiUtil.getStringFromMap(map, "status");
                        obj.registerComponent(diskobj.name, memoryobj);
                    } else {
                        diskobj.healthStatus = this.storageApiUtil.getStringFromMap(map, "status");
                        diskobj.diskType = this.storageApiUtil.getStringFromMap(map, "type");
                        diskobj.id = this.raidinfoobj.name + "_" + diskobj.name;
                        diskobj.rawCapacity = this.storageApiUtil.getStringFromMap(map, "capacity");
                        obj.registerComponent(diskobj.name, diskobj);
                        diskComponentMap.put(diskobj.name, diskobj);
                    }
                }
            }
        } catch (Exception e) {
            out.throwing(e);
            exception.addParserException(7, e.getMessage());
        }
    }

    /**
     * Reads host?all=true, whose rows each carry a host and a volume; each row becomes a
     * HostComponent under its volume (parentComponentType 9), keyed by volume name plus host WWN,
     * so a host mapped to two volumes yields two entries.
     */
    private void getHostDetails(StorageObject obj) {
        try {
            String hostdetails = this.storageApiUtil.sendGET(builder.url + builder.urlPrefix + "host?all=true", builder.requestHeader, builder.timeout, builder.contextKey, true);
            out.fine(hostdetails);
            if (hostdetails != null) {
                JSONArray arrObj = new JSONArray(hostdetails);
                List tempArray = this.apiUtil.JSONArrayToList(arrObj);
                for (int i = 0; i < arrObj.length(); i++) {
                    Map map = this.storageApiUtil.getMapFromList(tempArray, i);
                    HostComponent hostobj = new HostComponent();
                    hostobj.host_wwn = this.storageApiUtil.getStringFromMap(map, "host_wwn");
                    hostobj.host_iqn = this.storageApiUtil.getStringFromMap(map, "host_iqn");
                    hostobj.name = this.storageApiUtil.getStringFromMap(map, "name");
                    hostobj.parentName = this.storageApiUtil.getStringFromMap(map, "vol");
                    hostobj.parentComponentType = 9;
                    // The id adds the array name in front of volume name and host WWN, while the
                    // registry key below leaves the array name out.
                    hostobj.id = this.raidinfoobj.name + "_" + hostobj.parentName + hostobj.host_wwn;
                    hostobj.lun = this.storageApiUtil.getStringFromMap(map, "lun");
                    hostobj.hostGroup = this.storageApiUtil.getStringFromMap(map, "hgroup");
                    Object portarraystring = map.get("target_port");
                    if (portarraystring != null) {
                        // target_port holds a JSON array; its text form is parsed again and copied
                        // into a String array of the same length.
                        List portlist = this.apiUtil.JSONArrayToList(new JSONArray(portarraystring.toString()));
                        hostobj.target_port = (String[]) portlist.toArray(new String[portlist.size()]);
                    }

                    obj.registerComponent(hostobj.parentName + hostobj.host_wwn, hostobj);
                }
            }
        } catch (Exception e) {
            out.throwing(e);
            exception.addParserException(6, e.getMessage());
        }

    }

    /**
     * Registers 1.x host groups keyed by name, with the member host list parsed from the hosts
     * field's JSON text, and indexes them for getHostGroupSpaceDetails.
     */
    private void getHostGroupDetails(StorageObject obj) {
        try {
            String hostgroupdetails = this.storageApiUtil.sendGET(builder.url + builder.urlPrefix + "hgroup", builder.requestHeader, builder.timeout, builder.contextKey, true);
            out.fine(hostgroupdetails);
            if (hostgroupdetails != null) {
                JSONArray arrObj = new JSONArray(hostgroupdetails);
                List tempArray = this.apiUtil.JSONArrayToList(arrObj);
                for (int i = 0; i < arrObj.length(); i++) {
                    Map map = this.storageApiUtil.getMapFromList(tempArray, i);
                    HostGroupComponent hostobj = new HostGroupComponent();
                    hostobj.id = this.raidinfoobj.name + "_" + this.storageApiUtil.getStringFromMap(map, "name");
                    hostobj.name = this.storageApiUtil.getStringFromMap(map, "name");
                    hostobj.hostlist = this.apiUtil.JSONArrayToList(new JSONArray(this.storageApiUtil.getStringFromMap(map, "hosts")));
                    obj.registerComponent(hostobj.name, hostobj);
                    hgComponentMap.put(hostobj.name, hostobj);
                }
            }
        } catch (Exception e) {
            out.throwing(e);
            exception.addParserException(6, e.getMessage());
        }
    }

    /**
     * Copies each group's total space from hgroup?space=true onto the components indexed by
     * getHostGroupDetails.
     */
    private void getHostGroupSpaceDetails(StorageObject obj) {
        try {
            String hostgroupspacedetails = this.storageApiUtil.sendGET(builder.url + builder.urlPrefix + "hgroup?space=true", builder.requestHeader, builder.timeout, builder.contextKey, true);
            out.fine(hostgroupspacedetails);
            if (hostgroupspacedetails != null) {
                JSONArray arrObj = new JSONArray(hostgroupspacedetails);
                List tempArray = this.apiUtil.JSONArrayToList(arrObj);
                for (int i = 0; i < arrObj.length(); i++) {
                    Map map = this.storageApiUtil.getMapFromList(tempArray, i);
                    // A name not collected by getHostGroupDetails gives null, the next line
                    // throws, and the catch ends the loop.
                    HostGroupComponent hostobj = hgComponentMap.get(this.storageApiUtil.getStringFromMap(map, "name"));
                    hostobj.totalusedSpace = this.storageApiUtil.getStringFromMap(map, "total");
                }
            }
        } catch (Exception e) {
            out.throwing(e);
            exception.addParserException(13, e.getMessage());
        }
    }

    /**
     * Fetches one performance endpoint and returns its rows. A null response, a null map or an
     * exception returns the empty list created here, so the caching getters see an empty result
     * and try again next time.
     */
    private List getMonitorDetails(String command) {

        List dataObj = new ArrayList();

        try {
            String arraymonitor = this.storageApiUtil.sendGET(builder.url + builder.urlPrefix + command, builder.requestHeader, builder.timeout, builder.contextKey, true);
            if (arraymonitor == null) {
                return dataObj;
            }
            // The same "/1." test as discovery picks how the body is parsed: a bare JSON array for
            // 1.x, an object with an items list for 2.x.
            if (builder.urlPrefix.contains("/1.")) {
                JSONArray arrObj = new JSONArray(arraymonitor);
                return this.apiUtil.JSONArrayToList(arrObj);
            } else {
                Map responseMap = this.apiUtil.JSONObjectToMap(new JSONObject(arraymonitor));
                if (responseMap == null) {
                    return dataObj;
                }
                dataObj = this.storageApiUtil.getListFromMap(responseMap, "items");
                return dataObj;
            }
        } catch (Exception e) {
            out.throwing(e);
            exception.addMonitorException(e.getMessage());
            return dataObj;
        }

    }

    /**
     * Like getMonitorDetails but keeps only aggregate rows: in 1.x every row whose name is not
     * (total) is removed, in 2.x the response's total list is returned. Failures return the empty
     * list.
     */
    private List getTotalAvgMonitorDetails(String command) {
        List toreturn = new ArrayList();
        try {
            String arraymonitor = this.storageApiUtil.sendGET(builder.url + builder.urlPrefix + command, builder.requestHeader, builder.timeout, builder.contextKey, true);
            if (arraymonitor == null) {
                return toreturn;
            }
            if (builder.urlPrefix.contains("/1.")) {
                JSONArray arrObj = new JSONArray(arraymonitor);
                toreturn = this.apiUtil.JSONArrayToList(arrObj);
                for (int i = 0; i < toreturn.size(); i++) {
                    Map map = this.storageApiUtil.getMapFromList(toreturn, i);
                    String name = this.storageApiUtil.getStringFromMap(map, "name");
                    // After a removal the next row shifts into index i, so i steps back to check
                    // it. Rows vol1, vol2, (total) go: remove vol1, check index 0 again, remove
                    // vol2, check index 0 again, keep (total).
                    if (!"(total)".equals(name)) {
                        toreturn.remove(i);
                        i--;
                    }
                }
            } else {
                Map responseMap = this.apiUtil.JSONObjectToMap(new JSONObject(arraymonitor));
                if (responseMap == null) {
                    return toreturn;
                }
                toreturn = this.storageApiUtil.getListFromMap(responseMap, "total");
            }
            return toreturn;
        } catch (Exception e) {
            out.throwing(e);
            exception.addMonitorException(e.getMessage());
            return toreturn;
        }

    }

    /**
     * Endpoints for the 1.x status monitors read by parseStatusMonitors; hardwareNameCheck also
     * uses it to decide whether a name filter applies. A monitor missing from this map yields no
     * data on the 1.x path.
     */
    static Map<String, String> monitorCommands = new HashMap();

    static {
        // Controller status reads the controllers listing rather than hardware, so
        // hardwareNameCheck lets every row of it through.
        monitorCommands.put("Storage_Controller_Status", "array?controllers=true");
        // Every other entry reads the same 1.x hardware list; hardwareNameCheck then keeps the
        // rows for each monitor by name prefix.
        monitorCommands.put("Storage_Chassis_Status", "hardware");
        monitorCommands.put("Storage_Port_Status", "hardware");
        monitorCommands.put("Storage_Fan_Status", "hardware");
        monitorCommands.put("Storage_Powersupply_Status", "hardware");
        monitorCommands.put("Storage_Temperature_Sensor_Status", "hardware");
        monitorCommands.put("Storage_DISK_Status", "hardware");
        monitorCommands.put("Storage_Memory_Status", "hardware");
        monitorCommands.put("Storage_Temperature_Sensor_Value", "hardware");
        monitorCommands.put("Storage_Fan_RPM", "hardware");
        monitorCommands.put("Storage_Power_Supply_Voltage", "hardware");
    }

    /**
     * Collects values for every polled monitor into one shared list. Each monitor runs in its own
     * try block, so a failure is recorded and the loop moves on. Because the fetch helpers cache
     * per instance, monitors needing the same endpoint share one request.
     */
    public List<StorageDataCollectionObject> getPerformanceMonitors(Vector pd) {

        Iterator iter = pd.iterator();
        List<StorageDataCollectionObject> storageDataCollectionObject = new ArrayList<StorageDataCollectionObject>();
        while (iter.hasNext()) {
            try {
                PolledData key = (PolledData) iter.next();
                String monitor = key.getName();
                this.monitordetails(monitor, storageDataCollectionObject);
            } catch (Exception e) {
                out.throwing(e);
                exception.addMonitorException(e.getMessage());
            }
        }
        return storageDataCollectionObject;

    }

    private List<StorageDataCollectionObject> monitordetails(String monitor, List<StorageDataCollectionObject> storageDataCollectionObject) {
        List data;
        // Routes each monitor name to a fetch helper and a parser. Reads/sec and Writes/sec read
        // one field per row; Latency and Throughput combine two fields in the boolean overload of
        // parserequest. The Total_ variants use the aggregate-only fetches. Names not listed fall
        // through to default and add nothing.
        switch (monitor) {
            case "Raid Reads/sec":
                data = getArraydataCollectionDetails();
                parserequest(data, monitor, storageDataCollectionObject, "reads_per_sec");
                break;
            case "Raid Writes/sec":
                data = getArraydataCollectionDetails();
                parserequest(data, monitor, storageDataCollectionObject, "writes_per_sec");
                break;
            case "Raid Latency":
                data = getArraydataCollectionDetails();
                parserequest(data, monitor, storageDataCollectionObject, false, true);
                break;
            case "Storage Throughput":
                data = getArraydataCollectionDetails();
                parserequest(data, monitor, storageDataCollectionObject, true, false);
                break;
            case "Volume_Reads/sec":
                data = getVolumedataCollectionDetails();
                parserequest(data, monitor, storageDataCollectionObject, "reads_per_sec");
                break;
            case "Volume_Writes/sec":
                data = getVolumedataCollectionDetails();
                parserequest(data, monitor, storageDataCollectionObject, "writes_per_sec");
                break;
            case "Volume_Latency":
                data = getVolumedataCollectionDetails();
                parserequest(data, monitor, storageDataCollectionObject, false, true);
                break;
            case "Volume_Throughput":
                data = getVolumedataCollectionDetails();
                parserequest(data, monitor, storageDataCollectionObject, true, false);
                break;
            case "Total_Volume_Reads/sec":
                data = getTotalVolumedataCollectionDetails();
                parserequest(data, monitor, storageDataCollectionObject, "reads_per_sec");
                break;
            case "Total_Volume_Writes/sec":
                data = getTotalVolumedataCollectionDetails();
                parserequest(data, monitor, storageDataCollectionObject, "writes_per_sec");
                break;
            case "Total_Volume_Latency":
                data = getTotalVolumedataCollectionDetails();
                parserequest(data, monitor, storageDataCollectionObject, false, true);
                break;
            case "Total_Volume_Throughput":
                data = getTotalVolumedataCollectionDetails();
                parserequest(data, monitor, storageDataCollectionObject, true, false);
                break;
            case "VolumeGroup_Reads/sec":
                data = getVolumeGroupdataCollectionDetails();
                parserequest(data, monitor, storageDataCollectionObject, "reads_per_sec");
                break;
            case "VolumeGroup_Writes/sec":
                data = getVolumeGroupdataCollectionDetails();
                parserequest(data, monitor, storageDataCollectionObject, "writes_per_sec");
                break;
            case "VolumeGroup_Latency":
                data = getVolumeGroupdataCollectionDetails();
                parserequest(data, monitor, storageDataCollectionObject, false, true);
                break;
            case "VolumeGroup_Throughput":
                data = getVolumeGroupdataCollectionDetails();
                parserequest(data, monitor, storageDataCollectionObject, true, false);
                break;
            case "Total_VolumeGroup_Reads/sec":
                data = getTotalVolumeGroupdataCollectionDetails();
                parserequest(data, monitor, storageDataCollectionObject, "reads_per_sec");
                break;
            case "Total_VolumeGroup_Writes/sec":
                data = getTotalVolumeGroupdataCollectionDetails();
                parserequest(data, monitor, storageDataCollectionObject, "writes_per_sec");
                break;
            case "Total_VolumeGroup_Latency":
                data = getTotalVolumeGroupdataCollectionDetails();
                parserequest(data, monitor, storageDataCollectionObject, false, true);
                break;
            case "Total_VolumeGroup_Throughput":
                data = getTotalVolumeGroupdataCollectionDetails();
                parserequest(data, monitor, storageDataCollectionObject, true, false);
                break;
            case "HostGroup_Writes/sec":
                data = getHostGroupCollectionDetails();
                parserequest(data, monitor, storageDataCollectionObject, "writes_per_sec");
                break;
            case "HostGroup_Reads/sec":
                data = getHostGroupCollectionDetails();
                parserequest(data, monitor, storageDataCollectionObject, "reads_per_sec");
                break;
            case "HostGroup_Latency":
                data = getHostGroupCollectionDetails();
                parserequest(data, monitor, storageDataCollectionObject, false, true);
                break;
            case "HostGroup_Throughput":
                data = getHostGroupCollectionDetails();
                parserequest(data, monitor, storageDataCollectionObject, true, false);
                break;
            case "Total_HostGroup_Writes/sec":
                data = getTotalHostGroupdataCollectionDetails();
                parserequest(data, monitor, storageDataCollectionObject, "writes_per_sec");
                break;
            case "Total_HostGroup_Reads/sec":
                data = getTotalHostGroupdataCollectionDetails();
                parserequest(data, monitor, storageDataCollectionObject, "reads_per_sec");
                break;
            case "Total_HostGroup_Latency":
                data = getTotalHostGroupdataCollectionDetails();
                parserequest(data, monitor, storageDataCollectionObject, false, true);
                break;
            case "Total_HostGroup_Throughput":
                data = getTotalHostGroupdataCollectionDetails();
                parserequest(data, monitor, storageDataCollectionObject, true, false);
                break;
            case "Host_Writes/sec":
                data = getHostCollectionDetails();
                parserequest(data, monitor, storageDataCollectionObject, "writes_per_sec");
                break;
            case "Host_Reads/sec":
                data = getHostCollectionDetails();
                parserequest(data, monitor, storageDataCollectionObject, "reads_per_sec");
                break;
            case "Host_Latency":
                data = getHostCollectionDetails();
                parserequest(data, monitor, storageDataCollectionObject, false, true);
                break;
            case "Host_Throughput":
                data = getHostCollectionDetails();
                parserequest(data, monitor, storageDataCollectionObject, true, false);
                break;
            case "Total_Host_Writes/sec":
                data = getTotalHostCollectionDetails();
                parserequest(data, monitor, storageDataCollectionObject, "writes_per_sec");
                break;
            case "Total_Host_Reads/sec":
                data = getTotalHostCollectionDetails();
                parserequest(data, monitor, storageDataCollectionObject, "reads_per_sec");
                break;
            case "Total_Host_Latency":
                data = getTotalHostCollectionDetails();
                parserequest(data, monitor, storageDataCollectionObject, false, true);
                break;
            case "Total_Host_Throughput":
                data = getTotalHostCollectionDetails();
                parserequest(data, monitor, storageDataCollectionObject, true, false);
                break;
            case "Volume_Utilization":
                getVolumeutilizationDetails(storageDataCollectionObject, monitor);
                break;
            case "VolumeGroup_Utilization":
                getVolumeGrouputilizationDetails(storageDataCollectionObject, monitor);
                break;
            case "Volume_Provisioned_Capacity":
                getLunSpaceMonitorDetails(storageDataCollectionObject, monitor, "provisioned");
                break;
            case "Volume_Unique_Data":
                getLunSpaceMonitorDetails(storageDataCollectionObject, monitor, "unique");
                break;
            case "Volume_Snapshot_Space":
                getLunSpaceMonitorDetails(storageDataCollectionObject, monitor, "snapshots");
                break;
            case "Volume_Total_Used_Space":
                getLunSpaceMonitorDetails(storageDataCollectionObject, monitor, "total_used");
                break;
            case "Volume_Virtual_Size":
                getLunSpaceMonitorDetails(storageDataCollectionObject, monitor, "virtual");
                break;
            case "Volume_Data_Reduction":
                getLunSpaceMonitorDetails(storageDataCollectionObject, monitor, "data_reduction");
                break;
            case "Storage_Controller_Status":
            case "Storage_Chassis_Status":
            case "Storage_Port_Status":
            case "Storage_Fan_Status":
            case "Storage_Powersupply_Status":
            case "Storage_Temperature_Sensor_Status":
            case "Storage_DISK_Status":
            case "Storage_Memory_Status":
            case "Storage_Temperature_Sensor_Value":
            case "Storage_Fan_RPM":
            case "Storage_FC_PORT_Status":
            case "Storage_Ethernet_Port_Status":
            case "Storage_NVRAM_Status":
            case "Storage_Voltage_Sensor_Value":
            case "Storage_Power_Supply_Voltage":
                // 1.x fetches each status monitor separately through parseStatusMonitors; 2.x
                // builds all hardware monitors from one cached hardware call. The two name sets
                // differ: Storage_FC_PORT_Status exists only in hardwareData and
                // Storage_Port_Status only in monitorCommands, so each yields data on one path
                // only.
                if (builder.urlPrefix.contains("/1.")) {
                    parseStatusMonitors(storageDataCollectionObject, monitor);
                } else {
                    getHardwareData();
                    if (!hardwareData.isEmpty() && hardwareData.containsKey(monitor)) {
                        storageDataCollectionObject.add(hardwareData.get(monitor));
                    }
                }
                break;
            case "EthernetPort_RX":
            case "EthernetPort_TX":
            case "FCPort_RX":
            case "FCPort_TX":
                // All four port monitors come from one cached network-interfaces/performance call.
                getPortStats();
                if (!portData.isEmpty() && portData.containsKey(monitor)) {
                    storageDataCollectionObject.add(portData.get(monitor));
                }
                break;
            case "Array_Bytes_Per_Operation":
            case "Array_Bytes_Per_Write":
            case "Array_Bytes_Per_Read":
            case "Array_Write_Bytes_Per_Second":
            case "Array_Read_Bytes_Per_Second":
                // Each endpoint is requested at most once per instance; its five monitors are all
                // filled by that one call and then read back from perfData. The list passed in
                // must keep the order getPerfStats expects: read bytes per second, write bytes per
                // second, bytes per read, bytes per write, bytes per operation.
                if (!perfCommand.contains("arrays")) {
                    getPerfStats("arrays", Arrays.asList("Array_Read_Bytes_Per_Second", "Array_Write_Bytes_Per_Second", "Array_Bytes_Per_Read", "Array_Bytes_Per_Write", "Array_Bytes_Per_Operation"));
                }
                storageDataCollectionObject.add(perfData.get(monitor));
                break;
            case "Host_Bytes_Per_Operation":
            case "Host_Bytes_Per_Write":
            case "Host_Bytes_Per_Read":
            case "Host_Write_Bytes_Per_Second":
            case "Host_Read_Bytes_Per_Second":
                if (!perfCommand.contains("hosts")) {
                    getPerfStats("hosts", Arrays.asList("Host_Read_Bytes_Per_Second", "Host_Write_Bytes_Per_Second", "Host_Bytes_Per_Read", "Host_Bytes_Per_Write", "Host_Bytes_Per_Operation"));
                }
                storageDataCollectionObject.add(perfData.get(monitor));
                break;
            case "HostGroup_Bytes_Per_Operation":
            case "HostGroup_Bytes_Per_Write":
            case "HostGroup_Bytes_Per_Read":
            case "HostGroup_Write_Bytes_Per_Second":
            case "HostGroup_Read_Bytes_Per_Second":
                if (!perfCommand.contains("host-groups")) {
                    getPerfStats("host-groups", Arrays.asList("HostGroup_Read_Bytes_Per_Second", "HostGroup_Write_Bytes_Per_Second", "HostGroup_Bytes_Per_Read", "HostGroup_Bytes_Per_Write", "HostGroup_Bytes_Per_Operation"));
                }
                storageDataCollectionObject.add(perfData.get(monitor));
                break;
            case "Volume_Bytes_Per_Operation":
            case "Volume_Bytes_Per_Write":
            case "Volume_Bytes_Per_Read":
            case "Volume_Write_Bytes_Per_Second":
            case "Volume_Read_Bytes_Per_Second":
                if (!perfCommand.contains("volumes")) {
                    getPerfStats("volumes", Arrays.asList("Volume_Read_Bytes_Per_Second", "Volume_Write_Bytes_Per_Second", "Volume_Bytes_Per_Read", "Volume_Bytes_Per_Write", "Volume_Bytes_Per_Operation"));
                }
                storageDataCollectionObject.add(perfData.get(monitor));
                break;
            case "VolumeGroup_Bytes_Per_Operation":
            case "VolumeGroup_Bytes_Per_Write":
            case "VolumeGroup_Bytes_Per_Read":
            case "VolumeGroup_Write_Bytes_Per_Second":
            case "VolumeGroup_Read_Bytes_Per_Second":
                if (!perfCommand.contains("volume-groups")) {
                    getPerfStats("volume-groups", Arrays.asList("VolumeGroup_Read_Bytes_Per_Second", "VolumeGroup_Write_Bytes_Per_Second", "VolumeGroup_Bytes_Per_Read", "VolumeGroup_Bytes_Per_Write", "VolumeGroup_Bytes_Per_Operation"));
                }
                storageDataCollectionObject.add(perfData.get(monitor));
                break;
            // Array space monitors each read one field from the cached arrays response; capacities
            // are reported in GB and data_reduction as given.
            case "Storage_Array_Total_Capacity":
                getArraySpaceMonitor(storageDataCollectionObject, monitor, "total_physical");
                break;
            case "Storage_Array_Total_Used":
                getArraySpaceMonitor(storageDataCollectionObject, monitor, "total_used");
                break;
            case "Storage_Array_Snapshot_Space":
                getArraySpaceMonitor(storageDataCollectionObject, monitor, "snapshots");
                break;
            case "Storage_Array_Shared_Space":
                getArraySpaceMonitor(storageDataCollectionObject, monitor, "shared");
                break;
            case "Storage_Array_System_Space":
                getArraySpaceMonitor(storageDataCollectionObject, monitor, "system");
                break;
            case "Storage_Array_Unique_Space":
                getArraySpaceMonitor(storageDataCollectionObject, monitor, "unique");
                break;
            case "Storage_Array_Total_Provisioned":
                getArraySpaceMonitor(storageDataCollectionObject, monitor, "total_provisioned");
                break;
            case "Storage_Array_Data_Reduction":
                getArraySpaceMonitor(storageDataCollectionObject, monitor, "data_reduction");
                break;
            default:
                break;
        }
        return storageDataCollectionObject;
    }

    /**
     * 1.x status monitor: fetches the monitor's endpoint and adds one name-to-value entry per row
     * that passes hardwareNameCheck. Temperature, fan speed and voltage monitors read their
     * measurement field; the rest read status. The object is added only when a response arrived.
     */
    private void parseStatusMonitors(List<StorageDataCollectionObject> storageDataCollectionObject, String monitor) {
        try {
            StorageDataCollectionObject sdco = null;
            if (monitor.equals("Storage_Temperature_Sensor_Value") || monitor.equals("Storage_Fan_RPM") || monitor.equals("Storage_Power_Supply_Voltage")) {
                // Value monitors use the one-argument constructor and status monitors pass false,
                // the same split getHardwareData makes for 2.x.
                sdco = new StorageDataCollectionObject(monitor);
            } else {
                sdco = new StorageDataCollectionObject(monitor, false);
            }
            if (!monitorCommands.containsKey(monitor)) {
                return;
            }
            String response = this.storageApiUtil.sendGET(builder.url + builder.urlPrefix + monitorCommands.get(monitor) , builder.requestHeader, builder.timeout, builder.contextKey, true);
            out.fine(response);
            if (response != null) {
                JSONArray arrObj = new JSONArray(response);
                List tempArray = this.apiUtil.JSONArrayToList(arrObj);
                for (int i = 0; i < arrObj.length(); i++) {
                    Map map = this.storageApiUtil.getMapFromList(tempArray, i);
                    String name = this.storageApiUtil.getStringFromMap(map, "name");
                    String value = this.storageApiUtil.getStringFromMap(map, "status");
                    if (monitor.equals("Storage_Temperature_Sensor_Value")) {
                        value = this.storageApiUtil.getStringFromMap(map, "temperature");
                    } else if (monitor.equals("Storage_Fan_RPM")) {
                        value = this.storageApiUtil.getStringFromMap(map, "speed");
                    } else if (monitor.equals("Storage_Power_Supply_Voltage")) {
                        value = this.storageApiUtil.getStringFromMap(map, "voltage");
                    }

                    // For Storage_Fan_RPM, a row named CT0.FAN1 is kept with its speed, while
                    // CT0.TMP1 from the same hardware list is filtered out.
                    if (hardwareNameCheck(monitor, name)) {
                        sdco.addMapToList(name, value);
                    }

                }
                storageDataCollectionObject.add(sdco);
            }
        } catch (Exception e) {
            out.throwing(e);
            exception.addMonitorException(e.getMessage());
        }
    }

    /**
     * Decides whether a hardware row belongs to a monitor. Monitors whose endpoint is not hardware
     * accept every row. Otherwise the name is split on dots: a single part is kept for chassis
     * when it starts with CH and for controllers when it starts with CT; two parts are judged by
     * the second part's prefix, such as BAY for disks or NVB for memory; three or more parts are
     * rejected.
     */
    private boolean hardwareNameCheck(String monitor, String name) {
        if (!monitorCommands.get(monitor).equals("hardware")) {
            return true;
        } else {
            String componentName[] = name.split("\\.");
            if (componentName.length == 1) {
                String hardwareName = componentName[0];
                // & evaluates both sides but gives the same result as && here, since neither side
                // has side effects.
                if (monitor.equals("Storage_Chassis_Status") & hardwareName.startsWith("CH")) {
                    return true;
                } else if (monitor.equals("Storage_Controller_Status") & hardwareName.startsWith("CT")) {
                    return true;
                }
            } else if (componentName.length == 2) {
                String hardwareName = componentName[1];
                if (monitor.equals("Storage_Port_Status") && (hardwareName.startsWith("ETH") || hardwareName.startsWith("FC") || hardwareName.startsWith("IB") || hardwareName.startsWith("SAS"))) {
                    return true;
                } else if ((monitor.equals("Storage_Fan_Status") || monitor.equals("Storage_Fan_RPM")) && hardwareName.startsWith("FAN")) {
                    return true;
                } else if ((monitor.equals("Storage_Temperature_Sensor_Status") || monitor.equals("Storage_Temperature_Sensor_Value")) && hardwareName.startsWith("TMP")) {
                    return true;
                } else if ((monitor.equals("Storage_Powersupply_Status") || monitor.equals("Storage_Power_Supply_Voltage")) && hardwareName.startsWith("PWR")) {
                    return true;
                } else if (monitor.equals("Storage_DISK_Status") && hardwareName.startsWith("BAY")) {
                    return true;
                } else if (monitor.equals("Storage_Memory_Status") && hardwareName.startsWith("NVB")) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Reads the first item's space map from the 2.x arrays endpoint once and caches eight fields
     * as strings. Each failure point logs, sets the cache to null and returns null, so the next
     * array-space monitor tries again; a successful map is reused for the rest of the instance.
     */
    private Map<String, String> getArraySpaceMonitorDetails() {
        if (arraySpaceData != null && !arraySpaceData.isEmpty()) return arraySpaceData;
        try {
            out.info("Fetching array space details from: " + builder.url + builder.urlPrefix + "arrays");
            String response = this.storageApiUtil.sendGET(builder.url + builder.urlPrefix + "arrays", builder.requestHeader, builder.timeout, builder.contextKey, true);
            if (response == null) {
                out.info("Array space response is null");
                arraySpaceData = null;
                return arraySpaceData;
            }
            out.info("Array space response: " + response);
            Map responseMap = this.apiUtil.JSONObjectToMap(new JSONObject(response));
            if (responseMap == null) {
                out.info("Array space responseMap is null");
                arraySpaceData = null;
                return arraySpaceData;
            }
            List itemList = this.storageApiUtil.getListFromMap(responseMap, "items");
            // An empty items list is treated like a missing one, so nothing is cached.
            if (itemList == null || itemList.isEmpty()) {
                out.info("Array space items list is null or empty");
                arraySpaceData = null;
                return arraySpaceData;
            }
            Map itemMap = this.storageApiUtil.getMapFromList(itemList, 0);
            if (itemMap == null) {
                out.info("Array space itemMap is null");
                arraySpaceData = null;
                return arraySpaceData;
            }
            Map spaceMap = this.storageApiUtil.getMapFromMap(itemMap, "space");
            if (spaceMap == null) {
                out.info("Array space spaceMap is null");
                arraySpaceData = null;
                return arraySpaceData;
            }
            out.info("Array space data parsed successfully, spaceMap: " + spaceMap);
            arraySpaceData = new HashMap<>();
            arraySpaceData.put("total_physical", this.storageApiUtil.getStringFromMap(spaceMap, "total_physical"));
            arraySpaceData.put("total_used", this.storageApiUtil.getStringFromMap(spaceMap, "total_used"));
            arraySpaceData.put("snapshots", this.storageApiUtil.getStringFromMap(spaceMap, "snapshots"));
            arraySpaceData.put("shared", this.storageApiUtil.getStringFromMap(spaceMap, "shared"));
            arraySpaceData.put("system", this.storageApiUtil.getStringFromMap(spaceMap, "system"));
            arraySpaceData.put("unique", this.storageApiUtil.getStringFromMap(spaceMap, "unique"));
            arraySpaceData.put("total_provisioned", this.storageApiUtil.getStringFromMap(spaceMap, "total_provisioned"));
            arraySpaceData.put("data_reduction", this.storageApiUtil.getStringFromMap(spaceMap, "data_reduction"));
            out.info("Array space data cached: " + arraySpaceData);
        } catch (Exception e) {
            arraySpaceData = null;
            out.throwing(e);
            exception.addMonitorException(e.getMessage());
        }
        return arraySpaceData;
    }

    /**
     * Adds one entry, keyed by the monitor name, holding the chosen field. data_reduction is
     * passed on as text; every other field is converted from bytes to GB through SANCapacityUtil.
     * No cached data adds nothing, while a null field still adds the object with no entry.
     */
    private void getArraySpaceMonitor(List<StorageDataCollectionObject> storageDataCollectionObject, String monitor, String fieldName) {
        try {
            out.info("Fetching array space monitor: " + monitor + ", field: " + fieldName);
            Map<String, String> spaceData = getArraySpaceMonitorDetails();
            if (spaceData == null || spaceData.isEmpty()) {
                out.info("Array space data is null or empty for monitor: " + monitor);
                return;
            }
            StorageDataCollectionObject obj = new StorageDataCollectionObject(monitor);
            String value = spaceData.get(fieldName);
            out.info("Array space monitor " + monitor + " value for " + fieldName + ": " + value);
            // Both a null reference and the text null count as absent.
            if (value != null && !"null".equals(value)) {
                if ("data_reduction".equals(fieldName)) {
                    obj.addMapToList(monitor, value);
                } else {
                    obj.addMapToList(monitor, Double.valueOf(SANCapacityUtil.convertCapacityInBytesToGB(value)));
                }
            } else {
                out.info("Array space monitor " + monitor + " value is null or 'null', skipping");
            }
            storageDataCollectionObject.add(obj);
        } catch (NumberFormatException e) {
            out.info("Failed to parse numeric value for monitor: " + monitor + ", field: " + fieldName + ", error: " + e.getMessage());
            out.throwing(e);
            exception.addMonitorException(e.getMessage());
        } catch (Exception e) {
            out.throwing(e);
            exception.addMonitorException(e.getMessage());
        }
    }

    /**
     * Per-volume utilization percent, used times 100 divided by total: 250 used of 1000 gives
     * 25.0. 1.x reads volume?space=true and skips volumes lacking either figure. 2.x reads
     * volumes, skips those without total_provisioned, takes used space from total_used,
     * total_physical or used_provisioned in that order, and reports 0 when none is present.
     */
    private void getVolumeutilizationDetails(List<StorageDataCollectionObject> storageDataCollectionObject, String monitor) {
        try {
            StorageDataCollectionObject dataobj = new StorageDataCollectionObject(monitor);
            String volumespacedetails;
            if (builder.urlPrefix.contains("/1.")) {

                volumespacedetails = this.storageApiUtil.sendGET(builder.url + builder.urlPrefix + "volume?space=true", builder.requestHeader, builder.timeout, builder.contextKey, true);
                if (volumespacedetails != null) {
                    JSONArray arrObj = new JSONArray(volumespacedetails);
                    List tempArray = this.apiUtil.JSONArrayToList(arrObj);
                    for (int i = 0; i < arrObj.length(); i++) {
                        Map map = this.storageApiUtil.getMapFromList(tempArray, i);
                        String usedcapacity = this.storageApiUtil.getStringFromMap(map, "total");
                        String totalcapacity = this.storageApiUtil.getStringFromMap(map, "size");
                        if (usedcapacity != null && totalcapacity != null) {
                            // Arithmetic is in double, so a total of 0 gives Infinity, or NaN when
                            // used is also 0, instead of an exception.
                            dataobj.addMapToList(this.storageApiUtil.getStringFromMap(map, "name"), (Double.parseDouble(usedcapacity) * 100) / Double.parseDouble(totalcapacity));
                        }
                    }
                    // The object is added even when no volume qualified, so the monitor gets an
                    // empty result rather than none.
                    storageDataCollectionObject.add(dataobj);
                }
            } else {
                volumespacedetails = this.storageApiUtil.sendGET(builder.url + builder.urlPrefix + "volumes", builder.requestHeader, builder.timeout, builder.contextKey, true);
                if (volumespacedetails != null && !volumespacedetails.isEmpty()) {
                    Map responseMap = this.apiUtil.JSONObjectToMap(new JSONObject(volumespacedetails));
                    if (responseMap != null) {
                        List itemList = this.storageApiUtil.getListFromMap(responseMap, "items");
                        if (itemList != null) {
                            for (int i = 0; i < itemList.size(); i++) {
                                Map itemMap = this.storageApiUtil.getMapFromList(itemList, i);
                                String name = this.storageApiUtil.getStringFromMap(itemMap, "name");

                                Map spaceMap = this.storageApiUtil.getMapFromMap(itemMap, "space");
                                String totalCapacity = this.storageApiUtil.getStringFromMap(spaceMap, "total_provisioned");
                                if (totalCapacity != null) {
                                    // containsKey alone is not enough because the key can map to
                                    // null; both tests must pass before a field is used.
                                    if (spaceMap.containsKey("total_used") && spaceMap.get("total_used") != null) {
                                        dataobj.addMapToList(name, (Double.parseDouble(this.storageApiUtil.getStringFromMap(spaceMap, "total_used")) * 100) / Double.parseDouble(totalCapacity));
                                    } else if (spaceMap.containsKey("total_physical") && spaceMap.get("total_physical") != null) {
                                        dataobj.addMapToList(name, (Double.parseDouble(this.storageApiUtil.getStringFromMap(spaceMap, "total_physical")) * 100) / Double.parseDouble(totalCapacity));
                                    } else if (spaceMap.containsKey("used_provisioned") && spaceMap.get("used_provisioned") != null) {
                                        dataobj.addMapToList(name, (Double.parseDouble(this.storageApiUtil.getStringFromMap(spaceMap, "used_provisioned")) * 100) / Double.parseDouble(totalCapacity));
                                    } else {
                                        dataobj.addMapToList(name, 0);
                                    }
                                }
                            }
                            storageDataCollectionObject.add(dataobj);
                        }
                    }
                }
            }

        } catch (Exception e) {
            out.throwing(e);
            exception.addMonitorException(e.getMessage());
        }
    }

    /**
     * Per-group utilization percent with the same formula as volumes. In 1.x a group missing total
     * or size, or carrying the text null for either, reports 0 instead of being skipped; the 2.x
     * branch follows the group's used-space fallback.
     */
    private void getVolumeGrouputilizationDetails(List<StorageDataCollectionObject> storageDataCollectionObject, String monitor) {
        try {
            StorageDataCollectionObject dataobj = new StorageDataCollectionObject(monitor);

            if (builder.urlPrefix.contains("/1.")) {

                String vgroupSpace = this.storageApiUtil.sendGET(builder.url + builder.urlPrefix + "vgroup?space=true", builder.requestHeader, builder.timeout, builder.contextKey, true);
                if (vgroupSpace != null) {
                    JSONArray arrObj = new JSONArray(vgroupSpace);
                    List tempArray = this.apiUtil.JSONArrayToList(arrObj);

                    for (int i = 0; i < arrObj.length(); i++) {
                        Map map = this.storageApiUtil.getMapFromList(tempArray, i);
                        String usedcapacity = this.storageApiUtil.getStringFromMap(map, "total");
                        String totalcapacity = this.storageApiUtil.getStringFromMap(map, "size");
                        // A group with size 2000 and total 500 reports 25.0; the division is in
                        // double, so a size of 0 gives Infinity or NaN rather than an exception.
                        if (usedcapacity != null && totalcapacity != null && !usedcapacity.equals("null") && !totalcapacity.equals("null")) {
                            dataobj.addMapToList(this.storageApiUtil.getStringFromMap(map, "name"), (Double.parseDouble(usedcapacity) * 100) / Double.parseDouble(totalcapacity));
                        } else {
                            dataobj.addMapToList(this.storageApiUtil.getStringFromMap(map, "name"), 0);
                        }
                    }
                    storageDataCollectionObject.add(dataobj);
                }

            } else {
                // The 2.x branch reads the volume-groups endpoint and keys each percentage by
                // group name. It uses the same used-space fallback as getV2VolumeGroupDetails and
                // reports 0 when a figure is missing.
                String vgroupSpace = this.storageApiUtil.sendGET(builder.url + builder.urlPrefix + "volume-groups", builder.requestHeader, builder.timeout, builder.contextKey, true);
                if (vgroupSpace != null) {
                    Map responseMap = this.apiUtil.JSONObjectToMap(new JSONObject(vgroupSpace));
                    List itemList = this.storageApiUtil.getListFromMap(responseMap, "items");
                    if (itemList != null) {
                        for (int i = 0; i < itemList.size(); i++) {
                            Map itemMap = this.storageApiUtil.getMapFromList(itemList, i);
                            String name = this.storageApiUtil.getStringFromMap(itemMap, "name");
                            Map spaceMap = this.storageApiUtil.getMapFromMap(itemMap, "space");
                            String totalUsed = this.storageApiUtil.getStringFromMap(spaceMap, "total_used");
                            if (totalUsed == null) {
                                totalUsed = this.storageApiUtil.getStringFromMap(spaceMap, "total_physical");
                            }
                            if (totalUsed == null) {
                                totalUsed = this.storageApiUtil.getStringFromMap(spaceMap, "used_provisioned");
                            }
                            String totalSpace = this.storageApiUtil.getStringFromMap(spaceMap, "total_provisioned");
                            if (totalUsed != null && totalSpace != null && !totalUsed.equals("null") && !totalSpace.equals("null")) {
                                dataobj.addMapToList(name, (Double.parseDouble(totalUsed) * 100) / Double.parseDouble(totalSpace));
                            } else {
                                dataobj.addMapToList(name, 0);
                            }
                        }
                        storageDataCollectionObject.add(dataobj);
                    }
                }
            }

        } catch (Exception e) {
            out.throwing(e);
            exception.addMonitorException(e.getMessage());
        }
    }

    /**
     * No-argument overload, separate from the 1.x discovery step of the same name. Builds a cache
     * from 2.x volumes: each volume name maps to its top-level provisioned value plus unique,
     * snapshots, total_used, virtual and data_reduction from the space map. Volumes without a name
     * are skipped. Any failure sets the cache to null so a later call refetches.
     */
    private Map<String, Map<String, String>> getVolumeSpaceDetails() {
        if (volumeSpaceData != null && !volumeSpaceData.isEmpty()) return volumeSpaceData;
        try {
            // The map is created before fetching; an empty items list leaves it empty, which the
            // check above treats as not cached.
            volumeSpaceData = new HashMap<>();
            String response = this.storageApiUtil.sendGET(builder.url + builder.urlPrefix + "volumes", builder.requestHeader, builder.timeout, builder.contextKey, true);
            if (response == null || response.isEmpty()) {
                volumeSpaceData = null;
                return volumeSpaceData;
            }
            Map responseMap = this.apiUtil.JSONObjectToMap(new JSONObject(response));
            if (responseMap == null) {
                volumeSpaceData = null;
                return volumeSpaceData;
            }
            List itemList = this.storageApiUtil.getListFromMap(responseMap, "items");
            if (itemList == null) {
                volumeSpaceData = null;
                return volumeSpaceData;
            }
            for (int i = 0; i < itemList.size(); i++) {
                Map itemMap = this.storageApiUtil.getMapFromList(itemList, i);
                String name = this.storageApiUtil.getStringFromMap(itemMap, "name");
                if (name == null || name.isEmpty()) continue;
                Map<String, String> fieldMap = new HashMap<>();
                fieldMap.put("provisioned", this.storageApiUtil.getStringFromMap(itemMap, "provisioned"));
                Map spaceMap = this.storageApiUtil.getMapFromMap(itemMap, "space");
                if (spaceMap != null) {
                    fieldMap.put("unique", this.storageApiUtil.getStringFromMap(spaceMap, "unique"));
                    fieldMap.put("snapshots", this.storageApiUtil.getStringFromMap(spaceMap, "snapshots"));
                    fieldMap.put("total_used", this.storageApiUtil.getStringFromMap(spaceMap, "total_used"));
                    fieldMap.put("virtual", this.storageApiUtil.getStringFromMap(spaceMap, "virtual"));
                    fieldMap.put("data_reduction", this.storageApiUtil.getStringFromMap(spaceMap, "data_reduction"));
                }
                volumeSpaceData.put(name, fieldMap);
            }
        } catch (Exception e) {
            volumeSpaceData = null;
            out.throwing(e);
            exception.addMonitorException(e.getMessage());
        }
        return volumeSpaceData;
    }

    /**
     * Builds one object per space monitor with an entry per cached volume. data_reduction keeps
     * its text; other fields are converted from bytes to GB. Volumes whose field is null are left
     * out, and entry order follows the HashMap and is not fixed.
     */
    private void getLunSpaceMonitorDetails(List<StorageDataCollectionObject> storageDataCollectionObject, String monitor, String spaceField) {
        try {
            Map<String, Map<String, String>> allVolumeData = getVolumeSpaceDetails();
            if (allVolumeData == null || allVolumeData.isEmpty()) return;
            StorageDataCollectionObject dataobj = new StorageDataCollectionObject(monitor);
            for (Map.Entry<String, Map<String, String>> entry : allVolumeData.entrySet()) {
                String name = entry.getKey();
                String value = entry.getValue().get(spaceField);
                if (name != null && value != null) {
                    if ("data_reduction".equals(spaceField)) {
                        dataobj.addMapToList(name, value);
                    } else {
                        dataobj.addMapToList(name, Double.valueOf(SANCapacityUtil.convertCapacityInBytesToGB(value)));
                    }
                }
            }
            storageDataCollectionObject.add(dataobj);
        } catch (Exception e) {
            out.throwing(e);
            exception.addMonitorException(e.getMessage());
        }
    }

    /**
     * Single-field parser for the Reads/sec and Writes/sec monitors. Rows named (total), or whose
     * name is the text null, are stored under the monitor name; others under their own name; a
     * null name is dropped. Rows vol1 at 10 and (total) at 30 give vol1 10.0 and the monitor 30.0.
     * A row lacking the field throws, and then nothing is added for this monitor.
     */
    private List<StorageDataCollectionObject> parserequest(List data, String monitor, List<StorageDataCollectionObject> storageDataCollectionObject, String operationName) {

        StorageDataCollectionObject obj = new StorageDataCollectionObject(monitor);
        try {
            for (int i = 0; i < data.size(); i++) {
                Map map = this.storageApiUtil.getMapFromList(data, i);
                String value = map.get(operationName).toString();
                double instancevalue = Double.parseDouble(value);
                String name = this.storageApiUtil.getStringFromMap(map, "name");
                // The text null as a name is treated like the aggregate row and keyed by the
                // monitor name.
                if (name != null && name.equals("null")) {
                    obj.addMapToList(monitor, instancevalue);
                } else if (name != null && !"(total)".equals(name)) {
                    obj.addMapToList(name, instancevalue);
                } else if (name != null) {
                    obj.addMapToList(monitor, instancevalue);
                }
            }
            storageDataCollectionObject.add(obj);
        } catch (Exception e) {
            out.throwing(e);
            exception.addMonitorException(e.getMessage());
        }

        return storageDataCollectionObject;
    }

    /**
     * Two-field parser. Throughput adds reads_per_sec and writes_per_sec, so 120 and 80 give
     * 200.0; latency adds usec_per_read_op and usec_per_write_op and divides by 1000, so 400 and
     * 600 give 1.0. Name handling matches the single-field overload.
     */
    private List<StorageDataCollectionObject> parserequest(List data, String monitor, List<StorageDataCollectionObject> storageDataCollectionObject, boolean isthroughput, boolean islatency) {

        StorageDataCollectionObject obj = new StorageDataCollectionObject(monitor);
        try {
            double instancevalue = 0;
            for (int i = 0; i < data.size(); i++) {
                Map map = this.storageApiUtil.getMapFromList(data, i);
                if (isthroughput) {
                    String readvalue = this.storageApiUtil.getStringFromMap(map, "reads_per_sec");
                    String value = this.storageApiUtil.getStringFromMap(map, "writes_per_sec");
                    instancevalue = Double.parseDouble(value) + Double.parseDouble(readvalue);
                } else if (islatency) {
                    String readvalue = this.storageApiUtil.getStringFromMap(map, "usec_per_read_op");
                    String value = this.storageApiUtil.getStringFromMap(map, "usec_per_write_op");
                    instancevalue = (Double.parseDouble(value) + Double.parseDouble(readvalue)) / 1000;
                }
                String name = this.storageApiUtil.getStringFromMap(map, "name");
                if (name != null && name.equals("null")) {
                    obj.addMapToList(monitor, instancevalue);
                } else if (name != null && !"(total)".equals(name)) {
                    // Per-object values go through a US-locale NumberFormat parse of their text,
                    // which yields a Long for whole numbers, so 200.0 becomes 200, and a Double
                    // otherwise; aggregate rows keep the raw double.
                    obj.addMapToList(name, NumberFormat.getNumberInstance(Locale.US).parse("" + instancevalue));
                } else if (name != null) {
                    obj.addMapToList(monitor, instancevalue);
                }
            }
            storageDataCollectionObject.add(obj);
        } catch (Exception e) {
            out.throwing(e);
            exception.addMonitorException(e.getMessage());
        }

        return storageDataCollectionObject;
    }

    /**
     * Array performance rows, fetched on first use and kept while non-empty; the endpoint depends
     * on the API family.
     */
    public List getArraydataCollectionDetails() {
        if (arrayData.isEmpty()) {
            if (builder.urlPrefix.contains("/1.")) {
                arrayData = getMonitorDetails("array?action=monitor&size=true");
            } else {
                arrayData = getMonitorDetails("arrays/performance");
            }
        }
        return arrayData;
    }

    /**
     * Per-volume performance rows with the same fetch-once caching as the array rows.
     */
    public List<StorageDataCollectionObject> getVolumedataCollectionDetails() {
        if (volumeData.isEmpty()) {
            if (builder.urlPrefix.contains("/1.")) {
                volumeData = getMonitorDetails("volume?action=monitor&size=true");
            } else {
                volumeData = getMonitorDetails("volumes/performance");
            }
        }
        return volumeData;
    }

    /**
     * Per-volume-group performance rows, cached the same way.
     */
    public List<StorageDataCollectionObject> getVolumeGroupdataCollectionDetails() {
        if (volumeGroupData.isEmpty()) {
            if (builder.urlPrefix.contains("/1.")) {
                volumeGroupData = getMonitorDetails("vgroup?action=monitor&size=true");
            } else {
                volumeGroupData = getMonitorDetails("volume-groups/performance");
            }
        }
        return volumeGroupData;
    }

    /**
     * Per-host-group performance rows, cached the same way.
     */
    public List<StorageDataCollectionObject> getHostGroupCollectionDetails() {
        if (hostGroupData.isEmpty()) {
            if (builder.urlPrefix.contains("/1.")) {
                hostGroupData = getMonitorDetails("hgroup?action=monitor&size=true");
            } else {
                hostGroupData = getMonitorDetails("host-groups/performance");
            }
        }
        return hostGroupData;
    }

    /**
     * Per-host performance rows, cached the same way.
     */
    public List<StorageDataCollectionObject> getHostCollectionDetails() {
        if (hostData.isEmpty()) {
            if (builder.urlPrefix.contains("/1.")) {
                hostData = getMonitorDetails("host?action=monitor&size=true");
            } else {
                hostData = getMonitorDetails("hosts/performance");
            }
        }
        return hostData;
    }

    /**
     * Aggregate host rows, kept while non-empty; 1.x adds total=true and keeps only the (total)
     * row.
     */
    public List<StorageDataCollectionObject> getTotalHostCollectionDetails() {
        if (totalHostData.isEmpty()) {
            if (builder.urlPrefix.contains("/1.")) {
                // In 2.x the same performance endpoint serves both the per-object and the total
                // monitors. getTotalAvgMonitorDetails takes its "total" list.
                totalHostData = getTotalAvgMonitorDetails("host?action=monitor&size=true&total=true");
            } else {
                totalHostData = getTotalAvgMonitorDetails("hosts/performance");
            }
        }
        return totalHostData;
    }

    /**
     * Aggregate volume rows, cached and filtered the same way as the host totals.
     */
    public List<StorageDataCollectionObject> getTotalVolumedataCollectionDetails() {
        if (totalvolumeData.isEmpty()) {
            if (builder.urlPrefix.contains("/1.")) {
                totalvolumeData = getTotalAvgMonitorDetails("volume?action=monitor&size=true&total=true");
            } else {
                totalvolumeData = getTotalAvgMonitorDetails("volumes/performance");
            }
        }
        return totalvolumeData;
    }

    /**
     * Aggregate volume-group rows, cached and filtered the same way.
     */
    public List<StorageDataCollectionObject> getTotalVolumeGroupdataCollectionDetails() {
        if (totalvolumeGroupData.isEmpty()) {
            if (builder.urlPrefix.contains("/1.")) {
                totalvolumeGroupData = getTotalAvgMonitorDetails("vgroup?action=monitor&size=true&total=true");
            } else {
                totalvolumeGroupData = getTotalAvgMonitorDetails("volume-groups/performance");
            }
        }
        return totalvolumeGroupData;
    }

    /**
     * Aggregate host-group rows, cached and filtered the same way.
     */
    public List<StorageDataCollectionObject> getTotalHostGroupdataCollectionDetails() {
        if (totalhostGroupData.isEmpty()) {
            if (builder.urlPrefix.contains("/1.")) {
                totalhostGroupData = getTotalAvgMonitorDetails("hgroup?action=monitor&size=true&total=true");
            } else {
                totalhostGroupData = getTotalAvgMonitorDetails("host-groups/performance");
            }
        }
        return totalhostGroupData;
    }

    /**
     * Appended to each getPerfStats command, so hosts becomes hosts/performance.
     */
    private static final String PERFORMANCE = "/performance";

    /**
     * Fetches one 2.x performance endpoint and fills five monitors from it, one entry per item
     * name: read and write bytes per second, bytes per read, per write and per operation, stored
     * as raw strings. monitorsList must hold at least five names in that order. Results enter
     * perfData only when an items list arrived; the whole perfData map is returned.
     */
    public Map<String, StorageDataCollectionObject> getPerfStats(String command, List<String> monitorsList) {
        try {
            String response = this.storageApiUtil.sendGET(builder.url + builder.urlPrefix + command + PERFORMANCE, builder.requestHeader, builder.timeout, builder.contextKey, true);
            // The command is marked as fetched before the response is checked, so monitordetails
            // will not call again for it even when this request failed.
            perfCommand.add(command);
            StorageDataCollectionObject readBytesPerSec = new StorageDataCollectionObject(monitorsList.get(0));
            StorageDataCollectionObject writeBytesPerSec = new StorageDataCollectionObject(monitorsList.get(1));
            StorageDataCollectionObject bytesPerRead = new StorageDataCollectionObject(monitorsList.get(2));
            StorageDataCollectionObject bytesPerWrite = new StorageDataCollectionObject(monitorsList.get(3));
            StorageDataCollectionObject bytesPerOp = new StorageDataCollectionObject(monitorsList.get(4));
            if (response != null) {
                Map responseMap = this.apiUtil.JSONObjectToMap(new JSONObject(response));
                if (responseMap != null) {
                    List itemList = this.storageApiUtil.getListFromMap(responseMap, "items");
                    if (itemList != null) {
                        for (int i = 0; i < itemList.size(); i++) {
                            Map itemMap = this.storageApiUtil.getMapFromList(itemList, i);
                            String name = this.storageApiUtil.getStringFromMap(itemMap, "name");
                            readBytesPerSec.addMapToList(name, this.storageApiUtil.getStringFromMap(itemMap, "read_bytes_per_sec"));
                            writeBytesPerSec.addMapToList(name, this.storageApiUtil.getStringFromMap(itemMap, "write_bytes_per_sec"));
                            bytesPerRead.addMapToList(name, this.storageApiUtil.getStringFromMap(itemMap, "bytes_per_read"));
                            bytesPerWrite.addMapToList(name, this.storageApiUtil.getStringFromMap(itemMap, "bytes_per_write"));
                            bytesPerOp.addMapToList(name, this.storageApiUtil.getStringFromMap(itemMap, "bytes_per_op"));
                        }
                        // The five objects replace any earlier ones stored under these monitor
                        // names.
                        perfData.put(monitorsList.get(0), readBytesPerSec);
                        perfData.put(monitorsList.get(1), writeBytesPerSec);
                        perfData.put(monitorsList.get(2), bytesPerRead);
                        perfData.put(monitorsList.get(3), bytesPerWrite);
                        perfData.put(monitorsList.get(4), bytesPerOp);
                    }
                }
            }
        } catch (Exception e) {
            out.throwing(e);
            exception.addMonitorException(e.getMessage());
        }
        return perfData;
    }

    /**
     * Fills the four port throughput monitors from one network-interfaces/performance call, only
     * while portData is empty. Results are stored only when an items list arrived, so a failed
     * call is retried on the next port monitor.
     */
    public Map<String, StorageDataCollectionObject> getPortStats() {
        if (portData.isEmpty()) {
            try {
                String response = this.storageApiUtil.sendGET(builder.url + builder.urlPrefix + "network-interfaces/performance", builder.requestHeader, builder.timeout, builder.contextKey, true);
                StorageDataCollectionObject ethRxBytesPerSecond = new StorageDataCollectionObject("EthernetPort_RX");
                StorageDataCollectionObject ethTxBytesPerSecond = new StorageDataCollectionObject("EthernetPort_TX");
                StorageDataCollectionObject fcRxBytesPerSecond = new StorageDataCollectionObject("FCPort_RX");
                StorageDataCollectionObject fcTxBytesPerSecond = new StorageDataCollectionObject("FCPort_TX");
                if (response != null) {
                    Map responseMap = this.apiUtil.JSONObjectToMap(new JSONObject(response));
                    if (responseMap != null) {
                        List itemList = this.storageApiUtil.getListFromMap(responseMap, "items");
                        if (itemList != null) {
                            for (int i = 0; i < itemList.size(); i++) {
                                Map itemMap = this.storageApiUtil.getMapFromList(itemList, i);
                                String name = this.storageApiUtil.getStringFromMap(itemMap, "name");
                                String type = this.storageApiUtil.getStringFromMap(itemMap, "interface_type");
                                // Items with interface_type eth feed the Ethernet monitors; every
                                // other type, including a missing one, feeds the FC monitors.
                                if ("eth".equals(type)) {
                                    Map ethMap = this.storageApiUtil.getMapFromMap(itemMap, "eth");
                                    ethRxBytesPerSecond.addMapToList(name, this.storageApiUtil.getStringFromMap(ethMap, "received_bytes_per_sec"));
                                    ethTxBytesPerSecond.addMapToList(name, this.storageApiUtil.getStringFromMap(ethMap, "transmitted_bytes_per_sec"));
                                } else {
                                    Map fcMap = this.storageApiUtil.getMapFromMap(itemMap, "fc");
                                    fcRxBytesPerSecond.addMapToList(name, this.storageApiUtil.getStringFromMap(fcMap, "received_bytes_per_sec"));
                                    fcTxBytesPerSecond.addMapToList(name, this.storageApiUtil.getStringFromMap(fcMap, "transmitted_bytes_per_sec"));
                                }
                            }
                            portData.put("EthernetPort_RX", ethRxBytesPerSecond);
                            portData.put("EthernetPort_TX", ethTxBytesPerSecond);
                            portData.put("FCPort_RX", fcRxBytesPerSecond);
                            portData.put("FCPort_TX", fcTxBytesPerSecond);
                        }
                    }
                }

            } catch (Exception e) {
                out.throwing(e);
                exception.addMonitorException(e.getMessage());
            }
        }
        return portData;
    }

    /**
     * Fills the 2.x hardware monitors from one hardware call, only while hardwareData is empty.
     * Each item goes to the status object for its type; temperature sensors and power supplies
     * also feed a value object with temperature or voltage. Other types are ignored, and the map
     * is filled only when an items list arrived.
     */
    public Map<String, StorageDataCollectionObject> getHardwareData() {
        if (hardwareData.isEmpty()) {
            try {
                String response = this.storageApiUtil.sendGET(builder.url + builder.urlPrefix + "hardware", builder.requestHeader, builder.timeout, builder.contextKey, true);
                StorageDataCollectionObject tempStatus = new StorageDataCollectionObject("Storage_Temperature_Sensor_Status", false);
                StorageDataCollectionObject fanStatus = new StorageDataCollectionObject("Storage_Fan_Status", false);
                StorageDataCollectionObject psStatus = new StorageDataCollectionObject("Storage_Powersupply_Status", false);
                StorageDataCollectionObject controllerStatus = new StorageDataCollectionObject("Storage_Controller_Status", false);
                StorageDataCollectionObject diskStatus = new StorageDataCollectionObject("Storage_DISK_Status", false);
                StorageDataCollectionObject fcportStatus = new StorageDataCollectionObject("Storage_FC_PORT_Status", false);
                StorageDataCollectionObject ethportStatus = new StorageDataCollectionObject("Storage_Ethernet_Port_Status", false);
                StorageDataCollectionObject chassisStatus = new StorageDataCollectionObject("Storage_Chassis_Status", false);
                StorageDataCollectionObject nvramStatus = new StorageDataCollectionObject("Storage_NVRAM_Status", false);
                StorageDataCollectionObject tempVal = new StorageDataCollectionObject("Storage_Temperature_Sensor_Value");
                StorageDataCollectionObject psVal = new StorageDataCollectionObject("Storage_Voltage_Sensor_Value");
                if (response != null) {
                    Map responseMap = this.apiUtil.JSONObjectToMap(new JSONObject(response));
                    if (responseMap != null) {
                        List itemList = this.storageApiUtil.getListFromMap(responseMap, "items");
                        if (itemList != null) {
                            for (int i = 0; i < itemList.size(); i++) {
                                Map itemMap = this.storageApiUtil.getMapFromList(itemList, i);
                                String name = this.storageApiUtil.getStringFromMap(itemMap, "name");
                                String type = this.storageApiUtil.getStringFromMap(itemMap, "type");
                                // Types are compared with the constant first, so an item without a
                                // type simply matches no branch.
                                if ("temp_sensor".equals(type)) {
                                    tempStatus.addMapToList(name, this.storageApiUtil.getStringFromMap(itemMap, "status"));
                                    tempVal.addMapToList(name, this.storageApiUtil.getStringFromMap(itemMap, "temperature"));
                                } else if ("power_supply".equals(type)) {
                                    psStatus.addMapToList(name, this.storageApiUtil.getStringFromMap(itemMap, "status"));
                                    psVal.addMapToList(name, this.storageApiUtil.getStringFromMap(itemMap, "voltage"));
                                } else if ("cooling".equals(type)) {
                                    fanStatus.addMapToList(name, this.storageApiUtil.getStringFromMap(itemMap, "status"));
                                } else if ("controller".equals(type)) {
                                    controllerStatus.addMapToList(name, this.storageApiUtil.getStringFromMap(itemMap, "status"));
                                } else if ("drive_bay".equals(type)) {
                                    diskStatus.addMapToList(name, this.storageApiUtil.getStringFromMap(itemMap, "status"));
                                } else if ("eth_port".equals(type)) {
                                    ethportStatus.addMapToList(name, this.storageApiUtil.getStringFromMap(itemMap, "status"));
                                } else if ("fc_port".equals(type)) {
                                    fcportStatus.addMapToList(name, this.storageApiUtil.getStringFromMap(itemMap, "status"));
                                } else if ("chassis".equals(type)) {
                                    chassisStatus.addMapToList(name, this.storageApiUtil.getStringFromMap(itemMap, "status"));
                                } else if ("nvram_bay".equals(type)) {
                                    nvramStatus.addMapToList(name, this.storageApiUtil.getStringFromMap(itemMap, "status"));
                                }
                            }
                            hardwareData.put("Storage_Temperature_Sensor_Status", tempStatus);
                            hardwareData.put("Storage_Fan_Status", fanStatus);
                            hardwareData.put("Storage_Powersupply_Status", psStatus);
                            hardwareData.put("Storage_Controller_Status", controllerStatus);
                            hardwareData.put("Storage_DISK_Status", diskStatus);
                            hardwareData.put("Storage_FC_PORT_Status", fcportStatus);
                            hardwareData.put("Storage_Ethernet_Port_Status", ethportStatus);
                            hardwareData.put("Storage_Chassis_Status", chassisStatus);
                            hardwareData.put("Storage_NVRAM_Status", nvramStatus);
                            hardwareData.put("Storage_Temperature_Sensor_Value", tempVal);
                            hardwareData.put("Storage_Voltage_Sensor_Value", psVal);
                        }
                    }
                }
            } catch (Exception e) {
                out.throwing(e);
                exception.addMonitorException(e.getMessage());
            }
        }
        return hardwareData;
    }

    /**
     * Picks the API version from the reply's version list, scanning from the last entry backwards.
     * The first entry whose parsed double prints with "2." is taken; entries above 1.17 are
     * skipped; the first entry at or below 1.17 is taken. The choice is written into urlPrefix.
     * Returns null when nothing qualifies or the reply cannot be parsed.
     */
    private String getVersionNumber(String supportedVersion) {
        try {
            List versionList = this.storageApiUtil.getListFromMap(this.apiUtil.JSONObjectToMap(new JSONObject(supportedVersion)), "version");
            out.fine(supportedVersion);
            if (versionList != null) {
                int versionListSize = versionList.size();
                out.fine(""+versionListSize);
                if (versionListSize > 0) {
                        for (int i = versionListSize - 1; i >= 0; i--) {
                        Object versionNumber = versionList.get(i);
                        if (versionNumber != null) {
                            try {
                                double version = Double.parseDouble(versionNumber.toString());
                                // For the list 1.16, 1.17, 1.19, 2.4 the scan starts at 2.4 and
                                // takes it; for 1.16, 1.17, 1.19 it skips 1.19 and takes 1.17.
                                if (String.valueOf(version).contains("2.")) {
                                    out.fine("Setting API Version : " + versionNumber);
                                    // The original text is passed on rather than the parsed
                                    // double, so 2.10 stays 2.10 instead of becoming 2.1.
                                    setUrlPrefix(versionNumber.toString());
                                    return versionNumber.toString();
                                } else if (version > 1.17) {
                                    out.fine("Skipping : " + versionNumber);
                                    continue;
                                } else {
                                    out.fine("Setting API Version : " + versionNumber);
                                    setUrlPrefix(versionNumber.toString());
                                    return versionNumber.toString();
                                }
                            } catch (Exception e) {
                                out.throwing(e);
                                exception.addMonitorException(e.getMessage());
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            out.throwing(e);
            exception.addMonitorException(e.getMessage());
        }
        return null;
    }

    /**
     * Replaces the $version placeholder in urlPrefix, so a prefix such as /api/$version/ becomes
     * /api/1.17/. After the first call the placeholder is gone and later calls change nothing.
     */
    private void setUrlPrefix(String version) {
        out.fine("inside seturl prefix" + version);
        this.builder.urlPrefix = this.builder.urlPrefix.replace("$version", version);
    }

}
