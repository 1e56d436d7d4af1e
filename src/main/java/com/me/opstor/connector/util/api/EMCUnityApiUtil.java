/*
 * Builds an inventory of a storage array and collects its monitor values over the array's JSON
 * REST API, using basic authentication and a session opened in the constructor. modelRaid queries
 * each resource type in a fixed order. It fills a StorageObject with chassis, controllers, disks,
 * ports, pools, file systems, LUNs, snapshots and hosts, and keeps some of them in maps so later
 * steps can find parent names. getPerformanceMonitors turns each polled monitor name into one or
 * more StorageDataCollectionObject results; most come from cached metric queries, so several
 * monitors in one batch share a single request. Failures are never thrown to callers; each is
 * logged and recorded in the shared StorageException, and callers read that object to learn what
 * went wrong. closeConnection posts a logout with the CSRF token that was kept at login.
 */
package com.me.opstor.connector.util.api;

import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.util.FileConstants;
import com.manageengine.opmanager.storage.StorageUtil;
import com.me.opstor.common.SANLogger;
import com.me.opstor.constants.StorageInstanceBuilder;
import com.me.opstor.framework.StorageObject;
import com.me.opstor.framework.component.ChassisComponent;
import com.me.opstor.framework.component.ControllerComponent;
import com.me.opstor.framework.component.DiskComponent;
import com.me.opstor.framework.component.FileSystemComponent;
import com.me.opstor.framework.component.HostComponent;
import com.me.opstor.framework.component.LunComponent;
import com.me.opstor.framework.component.PortComponent;
import com.me.opstor.framework.component.RaidComponent;
import com.me.opstor.framework.component.SnapshotComponent;
import com.me.opstor.framework.component.StoragePoolComponent;
import com.me.opstor.framework.exception.StorageException;
import com.me.opstor.framework.exception.StorageExceptionResponse;
import com.me.opstor.utils.storageapi.StorageAPIUtil;
import com.me.opstor.utils.storageapi.StorageDataCollectionObject;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import org.json.JSONObject;

/**
 * One instance holds the per-device session state (headers, id-to-name caches, metric caches and
 * component maps) in plain fields with no synchronization. Caches stay filled for the life of the
 * instance, so reusing an instance across polls can return values fetched by an earlier call.
 */
public class EMCUnityApiUtil {
    /**
     * Receives every caught exception through throwing(). pollMetricQueryResult also writes its
     * progress through it.
     */
    private final SANLogger out = new SANLogger(EMCUnityApiUtil.class.getName());
    /**
     * Error sink shared with the caller. Each method records failures here with a numeric code
     * instead of throwing. The inventory steps use 1 for controllers, 2 for ports, 4 for
     * enclosures, 6 for hosts, 7 for disks, 8 for pools, 12 for snapshots, 15 for LUNs and 17 for
     * file systems.
     */
    private StorageException exception = null;
    /**
     * Supplies url, timeout, contextKey, deviceProps, ipAddress and moName to every request. The
     * constructor replaces its headersMap, and loginSession sets contextKey.
     */
    public StorageInstanceBuilder builder = null;
    private StorageAPIUtil util = null;
    private APIUtil apiUtil = null;
    /**
     * Turned on by loginSession as soon as any login entry carries content.id. No code here sets
     * it back to false.
     */
    public boolean isConnected = false;
    /**
     * Firmware version read once per instance, from the agent of the first polled data. While it
     * stays null or empty, getCIFSStatsData keeps the cache hit-rate paths in its query.
     */
    private String unity_version = null;
    /**
     * Starts with the three JSON and client headers. loginSession replaces it with the value that
     * processHTTPBasicAuthentication returns. POSTs work on a clone, so the CSRF token is never
     * added to this shared copy.
     */
    private Properties requestHeader = new Properties();
    /**
     * Lazy id-to-name caches (ports, storage processors, LUNs, disks, file systems) used to label
     * metric values. Each is built on first use by its getter. Some getters rebuild when the map
     * is empty; the port and disk getters rebuild only when it is null.
     */
    private Map<String, String> portIdNameMap = null;
    private Map<String, String> spIdNameMap = null;
    private Map<String, String> lunIdNameMap = null;
    private Map<String, String> diskIdNameMap = null;
    private Map<String, String> fsIdNameMap = null;
    /**
     * Caches of parsed metric results keyed by monitor name. Each is filled on the first request
     * for any monitor in its group and refetched only while it is null or empty.
     */
    private Map<String, StorageDataCollectionObject> cifsStatsMap = null;
    private Map<String, StorageDataCollectionObject> nfsStatsMap = null;
    private Map<String, StorageDataCollectionObject> fileStatsMap = null;
    private Map<String, StorageDataCollectionObject> diskStatsMap = null;
    private Map<String, StorageDataCollectionObject> lunStatsMap = null;
    private Map<String, StorageDataCollectionObject> networkStatsMap = null;
    private Map<String, StorageDataCollectionObject> replicationStatsMap = null;
    /**
     * Filled during modelRaid so later steps can resolve parent names. Enclosures feed controllers
     * and ports, controllers feed ports, pools feed file systems and LUNs, and LUNs feed
     * snapshots.
     */
    private Map<String, ChassisComponent> chassisMap = new HashMap<>();
    private Map<String, ControllerComponent> ctrlMap = new HashMap<>();
    private Map<String, StoragePoolComponent> spoolMap = new HashMap<>();
    private Map<String, LunComponent> lunMap = new HashMap<>();
    /**
     * Memory-usage result. Once it is non-null it is returned without a new query.
     */
    private StorageDataCollectionObject memorySDCO = null;
    /**
     * File system utilization result, built as a side effect of getFileNameIdMap and replaced
     * whenever that map is rebuilt.
     */
    private StorageDataCollectionObject fileSDCO = null;
    /**
     * Metric path to monitor name lookup, built lazily once by getPathGraphMap.
     */
    private Map<String, String> pathGraphMap = null;
    
    /**
     * Maps each status monitor name to the GET paths, relative to builder.url, whose results
     * getStatusStats merges into one non-numeric result.
     */
    static Map<String, List<String>> monitorCommands = new HashMap();
    
    static{
        
        monitorCommands.put("Storage_StoragePool_Status", Arrays.asList(new String[]{"/api/types/pool/instances?with_entrycount=true&compact=true&fields=health,name,type,sizeTotal,sizeUsed,sizeFree,type"}));
        monitorCommands.put("Storage_Snapshot_Status", Arrays.asList(new String[]{"/api/types/snap/instances?compact=true&with_entrycount=true"}));
        monitorCommands.put("Storage_Port_Status", Arrays.asList(new String[]{"/api/types/ethernetPort/instances?with_entrycount=true&compact=true&fields=health,needsReplacement,name,portNumber,speed,mtu,macAddress,isLinkUp,parent"}));
        monitorCommands.put("Storage_Controller_Status", Arrays.asList(new String[]{"/api/types/storageProcessor/instances?with_entrycount=true&compact=true&fields=health,needsReplacement,model,slotNumber,name,emcSerialNumber,manufacturer,memorySize,parentDpe"}));
        monitorCommands.put("Storage_Host_Status", Arrays.asList(new String[]{"/api/types/host/instances?with_entrycount=true&compact=true&fields=health,name,type,osType"}));
        // Two paths, so both enclosure kinds are added to the same chassis status result.
        monitorCommands.put("Storage_Chassis_Status", Arrays.asList(new String[]{"/api/types/dpe/instances?with_entrycount=true&compact=true&fields=health,needsReplacement,model,slotNumber,name,emcSerialNumber,manufacturer,enclosureType","/api/types/dae/instances?with_entrycount=true&compact=true&fields=health,needsReplacement,model,slotNumber,name,emcSerialNumber,manufacturer,enclosureType"}));
        monitorCommands.put("Storage_Health_Status", Arrays.asList(new String[]{"/api/types/system/instances?with_entrycount=true&compact=true&fields=health,name,model,serialNumber,internalModel,platform,isAllFlash,macAddress"}));
        monitorCommands.put("Storage_LUN_Status", Arrays.asList(new String[]{"/api/types/lun/instances?with_entrycount=true&compact=true"}));
        // Physical and virtual disks are both queried, so one disk status result lists both kinds.
        monitorCommands.put("Storage_DISK_Status", Arrays.asList(new String[]{"/api/types/disk/instances?with_entrycount=true&compact=true&fields=health,needsReplacement,slotNumber,name,manufacturer,model,version,emcSerialNumber,rpm,size,rawSize,wwn,diskTechnology","/api/types/virtualDisk/instances?compact=true&with_entrycount=true&fields=health,name,type,manufacturer,model,wwn,rawSize,sizeTotal"}));
        monitorCommands.put("Storage_FileSystem_State", Arrays.asList(new String[]{"/api/types/filesystem/instances?with_entrycount=true&compact=true"}));
    
    }

    /**
     * Logs in right away; the declared throws never comes from loginSession, which catches
     * everything itself. isConnected and the exception object tell the caller whether the session
     * opened.
     */
    public EMCUnityApiUtil(StorageInstanceBuilder builder, StorageException exception, StorageAPIUtil storageAPIUtil) throws Exception {
        this.builder = builder;
        this.util = storageAPIUtil;
        // Set on the shared utility before any request, the login included. The metric filters
        // below are sent as already percent-encoded strings.
        this.util.preserveQueryEncoding = true;
        this.apiUtil = APIUtil.getInstance();
        this.requestHeader.setProperty("Content-type", "application/json");
        this.requestHeader.setProperty("Accept", "application/json");
        this.requestHeader.setProperty("X-EMC-REST-CLIENT", "true");
        this.exception = exception;
        // A fresh header map per instance. The CSRF token read later by createRealTimeStat and
        // closeConnection is looked up here.
        this.builder.headersMap = new HashMap<>();
        // Runs last, because it needs the headers, the exception sink and the header map set
        // above.
        this.loginSession();
    }
    
    /**
     * Returns a map whose "entries" is never null (an empty list when the key is absent) plus the
     * raw "entryCount". If the response cannot be parsed, it records parser error 1002 and returns
     * an empty map. Callers therefore use getOrDefault on "entries", and getPageCount treats the
     * missing entryCount as zero pages.
     */
    private Map parseJson(String response){
        Map toRet = new HashMap<>();
        try{
            Map responseMap = this.apiUtil.JSONObjectToMap(new JSONObject(response));
            List entriesList = this.util.getListFromMap(responseMap, "entries");
            // An empty list lets every caller loop zero times instead of checking for null.
            toRet.put("entries", (entriesList==null)?new ArrayList():entriesList);
            toRet.put("entryCount", this.util.getStringFromMap(responseMap, "entryCount"));
        }
        catch(Exception ex){
            out.throwing(ex);
            this.exception.addParserException(1002, ex.getMessage());
        }
        return toRet;
    }
    
    /**
     * Opens the session with a GET on the login session info type. It asks for the CSRF token
     * header so later POSTs can send it back. Any entry with content.id marks the instance
     * connected; an entry without content is recorded as an authentication failure.
     */
    private void loginSession(){
        try{
            // Flips response printing around the login call. Every path out (early return, normal
            // end, after the catch) flips it again, so the flag ends where it started.
            this.util.toggleResponsePrint();
            // The utility needs the builder, whose headersMap holds captured headers, before the
            // login request is sent.
            this.util.builder = this.builder;
            this.requestHeader = this.util.processHTTPBasicAuthentication(this.builder.deviceProps.getProperty("username"), this.builder.deviceProps.getProperty("password"), this.requestHeader);
            // Context key is the simple class name, an underscore and the device IP, for example
            // <class>_10.0.0.5. Every later request passes it.
            this.builder.contextKey = this.getClass().getSimpleName()+"_"+this.builder.ipAddress;
            List<String> headerKeys = new ArrayList<>();
            headerKeys.add("EMC-CSRF-TOKEN");
            String response = this.util.sendGET(this.builder.url.substring(0,this.builder.url.lastIndexOf(":"))+"/api/types/loginSessionInfo/instances?compact=true&with_entrycount=true", this.requestHeader, builder.timeout, this.builder.contextKey, true, headerKeys, true);
            // With no response there is nothing to parse. isConnected stays false and the print
            // flag is restored before returning.
            if(response==null){
                this.util.toggleResponsePrint();
                return;
            }
            Map responseMap = this.parseJson(response);
            List responseList = (List) responseMap.getOrDefault("entries", new ArrayList());
            Map loginMap, contentMap;
            for (int i = 0; i < responseList.size(); i++) {
                loginMap = this.util.getMapFromList(responseList, i);
                if(loginMap==null || !loginMap.containsKey("content")){
                    // Recorded once for each entry without content, so a response with two such
                    // entries adds two critical errors. The loop keeps going, and a later good
                    // entry can still mark the session connected.
                    this.exception.addCriticalException(1001, StorageExceptionResponse.getResponse(StorageExceptionResponse.ExceptionType.Authentication_Failed));
                    continue;
                }
                contentMap = this.util.getMapFromMap(loginMap, "content");
                if(contentMap==null || !contentMap.containsKey("id")){
                    continue;
                }
                // One entry with an id is enough. An empty entries list leaves isConnected false
                // without recording an error.
                this.isConnected = true;
            }
        }
        catch(Exception ex){
            out.throwing(ex);
            // Any exception during login is a critical error with code 1001, the same code used
            // for authentication failures.
            this.exception.addCriticalException(1001, ex.getMessage());
        }
        // Runs after the catch too, so response printing is restored even when login throws.
        this.util.toggleResponsePrint();
    }
    
    /**
     * The order of calls matters. Enclosures must come before storage processors, which look up
     * chassisMap. Storage processors must come before ports, which look up ctrlMap. Pools must
     * come before file systems and LUNs, which look up spoolMap, and LUNs before snapshots, which
     * look up lunMap. Each step catches its own errors, so later steps still run after one fails.
     */
    public StorageObject modelRaid(){
        StorageObject object = new StorageObject(this.builder, this.exception);
        RaidComponent raid = new RaidComponent();
        this.getArrayDetails(object, raid);
        this.getEnclosureDetails(object);
        this.getStorageProcessorDetails(object);
        // Drive count is the number of non-virtual disks registered by getDiskDetails. Virtual
        // disks are left out. Example: 12 physical disks give "12".
        raid.noOfDrives = ""+this.getDiskDetails(object);
        this.getPortDetails(object);
        this.getPoolDetails(object);
        this.getFileSystemDetails(object);
        this.getLunDetails(object);
        this.getSnapDetails(object);
        this.getHostDetails(object);
        return object;
    }
    
    /**
     * Fills the single RaidComponent from the system type. If several entries come back, each
     * overwrites the fields, so the last one wins. Capacity and version run afterwards even when
     * this query fails.
     */
    private void getArrayDetails(StorageObject object, RaidComponent raid) {
        try{
            String response = this.util.sendGET(this.builder.url+"/api/types/system/instances?with_entrycount=true&compact=true&fields=health,name,model,serialNumber,internalModel,platform,isAllFlash,macAddress", this.requestHeader, this.builder.timeout, this.builder.contextKey, true);
            Map responseMap = this.parseJson(response);
            List responseList = (List) responseMap.getOrDefault("entries", new ArrayList());
            Map map, contentMap, healthMap;
            for (int i = 0; i < responseList.size(); i++) {
                map = this.util.getMapFromList(responseList, i);
                if(map==null || !map.containsKey("content")){
                    continue;
                }
                contentMap = this.util.getMapFromMap(map, "content");
                if(contentMap==null){
                    continue;
                }
                raid.id = this.util.getStringFromMap(contentMap, "id");
                // Registered as soon as the id is known, before the other fields are filled. An
                // entry that throws later leaves a partly filled component.
                object.registerComponent(raid.id, raid);
                raid.name = this.util.getStringFromMap(contentMap, "name");
                raid.moName = this.builder.moName;
                raid.model = this.util.getStringFromMap(contentMap, "model");
                raid.serialNumber = this.util.getStringFromMap(contentMap, "serialNumber");
                // Vendor and manufacturer are fixed strings here, not read from the response.
                raid.vendor = "EMC";
                raid.manufacturer = "EMC";
                raid.additionalData = new HashMap();
                raid.additionalData.put("macAddress", this.util.getStringFromMap(contentMap, "macAddress"));
                healthMap = this.util.getMapFromMap(contentMap, "health");
                String value = this.util.getStringFromMap(healthMap, "value");
                // Raid health goes into additionalData under "status" after the numeric code is
                // mapped through getHealthStatus, for example "5" becomes "OK".
                raid.additionalData.put("status", this.getHealthStatus(value));
            }
        }
        catch(Exception ex){
            out.throwing(ex);
            this.exception.addCriticalException(1001, ex.getMessage());
        }
        // Outside the try, so capacity and version are still fetched after the system query fails.
        this.getArrayCapacity(raid);
        this.getBasicInfo(raid);
    }
    
    /**
     * Copies system capacity values onto the raid. Failures count as parser error 1001, not as
     * critical errors.
     */
    private void getArrayCapacity(RaidComponent raid){
        try{
            String response = this.util.sendGET(this.builder.url+"/api/types/systemCapacity/instances?with_entrycount=true&compact=true&fields=sizeFree,sizeTotal,sizeUsed", this.requestHeader, this.builder.timeout, this.builder.contextKey, true);
            Map responseMap = this.parseJson(response);
            List responseList = (List) responseMap.getOrDefault("entries", new ArrayList());
            Map map, contentMap;
            for (int i = 0; i < responseList.size(); i++) {
                map = this.util.getMapFromList(responseList, i);
                if(map==null || !map.containsKey("content")){
                    continue;
                }
                contentMap = this.util.getMapFromMap(map, "content");
                if(contentMap==null){
                    continue;
                }
                // Raw and configured capacity both come from sizeTotal. Example: sizeTotal 1000,
                // sizeUsed 400, sizeFree 600 gives raw 1000, configured 1000, used 400, free 600.
                raid.rawCapacity = this.util.getStringFromMap(contentMap, "sizeTotal");
                raid.configuredCapacity = this.util.getStringFromMap(contentMap, "sizeTotal");
                raid.freeCapacity = this.util.getStringFromMap(contentMap, "sizeFree");
                raid.usedCapacity = this.util.getStringFromMap(contentMap, "sizeUsed");
            }
        }
        catch(Exception ex){
            out.throwing(ex);
            this.exception.addParserException(1001, ex.getMessage());
        }
    }
    
    /**
     * Reads only the software version from the basic system info type, again with the last entry
     * winning.
     */
    private void getBasicInfo(RaidComponent raid){
        try{
            String response = this.util.sendGET(this.builder.url+"/api/types/basicSystemInfo/instances?compact=true&with_entrycount=true", this.requestHeader, this.builder.timeout, this.builder.contextKey, true);
            Map responseMap = this.parseJson(response);
            List responseList = (List) responseMap.getOrDefault("entries", new ArrayList());
            Map map, contentMap;
            for (int i = 0; i < responseList.size(); i++) {
                map = this.util.getMapFromList(responseList, i);
                if(map==null || !map.containsKey("content")){
                    continue;
                }
                contentMap = this.util.getMapFromMap(map, "content");
                if(contentMap==null){
                    continue;
                }
                raid.version = this.util.getStringFromMap(contentMap, "softwareVersion");
            }
        }
        catch(Exception ex){
            out.throwing(ex);
            this.exception.addParserException(1001, ex.getMessage());
        }
    }
    /**
     * Queries the two enclosure types in separate try blocks, so a failed first request does not
     * stop the second. Both feed the same chassisMap, which getStorageProcessorDetails and
     * processEthernetPort read later.
     */
    private void getEnclosureDetails(StorageObject object){
        try{
            String response = this.util.sendGET(this.builder.url+"/api/types/dpe/instances?with_entrycount=true&compact=true&fields=health,needsReplacement,model,slotNumber,name,emcSerialNumber,manufacturer,enclosureType", this.requestHeader, this.builder.timeout, this.builder.contextKey, true);
            this.processEnclosure(response, object);
        }
        catch(Exception ex){
            out.throwing(ex);
            this.exception.addParserException(4, ex.getMessage());
        }
        try{
            String response = this.util.sendGET(this.builder.url+"/api/types/dae/instances?with_entrycount=true&compact=true&fields=health,needsReplacement,model,slotNumber,name,emcSerialNumber,manufacturer,enclosureType", this.requestHeader, this.builder.timeout, this.builder.contextKey, true);
            this.processEnclosure(response, object);
        }
        catch(Exception ex){
            out.throwing(ex);
            this.exception.addParserException(4, ex.getMessage());
        }
    }
    /**
     * Shared parser for both enclosure responses. It does not catch anything itself; errors reach
     * the caller's try and are recorded with code 4.
     */
    private void processEnclosure(String response, StorageObject object){
        Map responseMap = this.parseJson(response);
        List responseList = (List) responseMap.getOrDefault("entries", new ArrayList());
        Map map, contentMap;
        ChassisComponent chassis;
        Map healthMap; String health, enclosureType;
        for (int i = 0; i < responseList.size(); i++) {
            // A component is created even for entries that are then skipped. Skipped ones are
            // simply dropped.
            chassis = new ChassisComponent();
            map = this.util.getMapFromList(responseList, i);
            if(map==null || !map.containsKey("content")){
                continue;
            }
            contentMap = this.util.getMapFromMap(map, "content");
            if(contentMap==null){
                continue;
            }
            chassis.id = this.util.getStringFromMap(contentMap, "id");
            object.registerComponent(chassis.id, chassis);
            // The map holds the same object that is then filled, so later lookups see name and the
            // other fields set below.
            this.chassisMap.put(chassis.id, chassis);
            chassis.name = this.util.getStringFromMap(contentMap, "name");
            chassis.manufacturer = this.util.getStringFromMap(contentMap, "manufacturer");
            chassis.model = this.util.getStringFromMap(contentMap, "model");
            chassis.serialNumber = this.util.getStringFromMap(contentMap, "emcSerialNumber");
            chassis.additionalData = new HashMap();
            chassis.additionalData.put("needsReplacement", this.util.getStringFromMap(contentMap, "needsReplacement"));
            chassis.additionalData.put("slotNumber", this.util.getStringFromMap(contentMap, "slotNumber"));
            healthMap = this.util.getMapFromMap(contentMap, "health");
            health = this.util.getStringFromMap(healthMap, "value");
            chassis.status = this.getHealthStatus(health);
            enclosureType = this.util.getStringFromMap(contentMap, "enclosureType");
            // Numeric enclosure type is turned into a label by getEnclosureType; unknown codes
            // become "Unsupported_Enclosure".
            chassis.type = this.getEnclosureType(enclosureType);
        }
    }
    /**
     * Builds one ControllerComponent per storage processor and keeps each in ctrlMap for port
     * parent lookup. If any entry throws, the whole loop stops and parser error 1 is recorded.
     */
    private void getStorageProcessorDetails(StorageObject object) {
        try{
            String response = this.util.sendGET(this.builder.url+"/api/types/storageProcessor/instances?with_entrycount=true&compact=true&fields=health,needsReplacement,model,slotNumber,name,emcSerialNumber,manufacturer,memorySize,parentDpe", this.requestHeader, this.builder.timeout, this.builder.contextKey, true);
            Map responseMap = this.parseJson(response);
            List responseList = (List) responseMap.getOrDefault("entries", new ArrayList());
            ControllerComponent rco;
            Map map, contentMap, healthMap, parentDpeMap;
            String value; ChassisComponent chassis;
            for (int i = 0; i < responseList.size(); i++) {
                rco = new ControllerComponent();
                map = this.util.getMapFromList(responseList, i);
                if(map==null || !map.containsKey("content")){
                    continue;
                }
                contentMap = this.util.getMapFromMap(map, "content");
                if(contentMap==null){
                    continue;
                }
                rco.id = this.util.getStringFromMap(contentMap, "id");
                object.registerComponent(rco.id, rco);
                // Stored before the fields are filled, so processEthernetPort can read the name
                // through this map later.
                this.ctrlMap.put(rco.id, rco);
                rco.model = this.util.getStringFromMap(contentMap, "model");
                rco.name = this.util.getStringFromMap(contentMap, "name");
                rco.serialnumber = this.util.getStringFromMap(contentMap, "emcSerialNumber");
                rco.manufacturer = this.util.getStringFromMap(contentMap, "manufacturer");
                rco.additionalData = new HashMap();
                String memorySize = this.util.getStringFromMap(contentMap, "memorySize");
                memorySize = (memorySize==null)?"0":memorySize;
                // The reported memorySize is multiplied by 1048576 (2^20); 512 becomes "536870912"
                // and a missing value becomes "0". A non-numeric value throws and ends the loop
                // for all remaining processors.
                rco.additionalData.put("memorySize", ""+(Long.parseLong(memorySize)* 1048576L));
                rco.additionalData.put("needsReplacement", this.util.getStringFromMap(contentMap, "needsReplacement"));
                rco.additionalData.put("slotNumber", this.util.getStringFromMap(contentMap, "slotNumber"));
                healthMap = this.util.getMapFromMap(contentMap, "health");
                value = this.util.getStringFromMap(healthMap, "value");
                rco.status = this.getHealthStatus(value);
                // Parent type 4 is the same number used for enclosures in this file's error codes.
                rco.parentComponentType = 4;
                parentDpeMap = this.util.getMapFromMap(contentMap, "parentDpe");
                // With no parentDpe the processor stays registered with no parent id or name. The
                // continue only skips the lookup below.
                if(parentDpeMap==null){
                    continue;
                }
                String parentDpeId = this.util.getStringFromMap(parentDpeMap, "id");
                // Resolved only if getEnclosureDetails already stored that enclosure; otherwise
                // the parent fields stay unset.
                chassis = this.chassisMap.get(parentDpeId);
                if(chassis==null){
                    continue;
                }
                rco.parentId = chassis.id;
                rco.parentName = chassis.name;
            }
        }
        catch(Exception ex){
            out.throwing(ex);
            this.exception.addParserException(1, ex.getMessage());
        }
    }
    
    /**
     * Returns how many non-virtual disks were registered, for RaidComponent.noOfDrives. After the
     * physical list it always attempts virtual disks, and errors there do not change the count.
     */
    private int getDiskDetails(StorageObject object){
        int noOfDisk = 0;
        try{
            String response = this.util.sendGET(this.builder.url+"/api/types/disk/instances?with_entrycount=true&compact=true&fields=health,needsReplacement,slotNumber,name,manufacturer,model,version,emcSerialNumber,rpm,size,rawSize,wwn,diskTechnology", this.requestHeader, this.builder.timeout, this.builder.contextKey, true);
            Map responseMap = this.parseJson(response);
            List responseList = (List) responseMap.getOrDefault("entries", new ArrayList());
            Map map, contentMap, healthMap; DiskComponent disk; String value;
            for (int i = 0; i < responseList.size(); i++) {
                disk = new DiskComponent();
                map = this.util.getMapFromList(responseList, i);
                if(map==null || !map.containsKey("content")){
                    continue;
                }
                contentMap = this.util.getMapFromMap(map, "content");
                if(contentMap==null){
                    continue;
                }
                disk.id = this.util.getStringFromMap(contentMap, "id");
                disk.name = this.util.getStringFromMap(contentMap, "name");
                disk.manufacturer = this.util.getStringFromMap(contentMap, "manufacturer");
                disk.model = this.util.getStringFromMap(contentMap, "model");
                disk.firmwareVersion = this.util.getStringFromMap(contentMap, "version");
                disk.serialNumber = this.util.getStringFromMap(contentMap, "emcSerialNumber");
                disk.speed = this.util.getStringFromMap(contentMap, "rpm");
                disk.rawCapacity = this.util.getStringFromMap(contentMap, "rawSize");
                disk.configuredCapacity = this.util.getStringFromMap(contentMap, "size");
                disk.wwn = this.util.getStringFromMap(contentMap, "wwn");
                // getDiskType maps an absent or unknown diskTechnology to "Virtual", so such disks
                // are treated as virtual below.
                disk.diskType = this.getDiskType(this.util.getStringFromMap(contentMap, "diskTechnology"));
                disk.additionalData = new HashMap();
                disk.additionalData.put("needsReplacement", this.util.getStringFromMap(contentMap, "needsReplacement"));
                disk.additionalData.put("slotNumber", this.util.getStringFromMap(contentMap, "slotNumber"));
                healthMap = this.util.getMapFromMap(contentMap, "health");
                value = this.util.getStringFromMap(healthMap, "value");
                disk.healthStatus = this.getHealthStatus(value);
                // Index 2 of diskOnlineStatus is used for a health of "Non Recoverable Issue"
                // (health code 30) or a virtual type; every other disk gets index 0.
                disk.onlineStatus = (disk.healthStatus.equals("Non Recoverable Issue") || "Virtual".equalsIgnoreCase(disk.diskType))?disk.diskOnlineStatus[2]:disk.diskOnlineStatus[0];
                // Virtual disks are registered separately by getVDiskDetails
                if(!"Virtual".equalsIgnoreCase(disk.diskType)){
                    object.registerComponent(disk.id, disk);
                    noOfDisk++;
                }
            }
        }
        catch(Exception ex){
            out.throwing(ex);
            this.exception.addParserException(7, ex.getMessage());
        }
        try{
            // Runs after the physical loop and outside its try, so virtual disks are gathered even
            // if the physical query failed.
            this.getVDiskDetails(object);
        }
        catch(Exception ex){
            out.throwing(ex);
        }
        // Example: 10 entries of which 2 map to "Virtual" give 8.
        return noOfDisk;
    }
    
    /**
     * Registers each virtual disk with type "Virtual_Disk". Fields the virtual type lacks are
     * filled with "Not Available". Failures are recorded as parser error 7, the same code as
     * physical disks.
     */
    private void getVDiskDetails(StorageObject object){
        try{
            String response = this.util.sendGET(this.builder.url+"/api/types/virtualDisk/instances?compact=true&with_entrycount=true&fields=health,name,type,manufacturer,model,wwn,rawSize,sizeTotal", this.requestHeader, this.builder.timeout, this.builder.contextKey, true);
            Map responseMap = this.parseJson(response);
            List responseList = (List) responseMap.getOrDefault("entries", new ArrayList());
            Map map, contentMap, healthMap; DiskComponent disk; String value;
            for (int i = 0; i < responseList.size(); i++) {
                disk = new DiskComponent();
                map = this.util.getMapFromList(responseList, i);
                if(map==null || !map.containsKey("content")){
                    continue;
                }
                contentMap = this.util.getMapFromMap(map, "content");
                if(contentMap==null){
                    continue;
                }
                disk.id = this.util.getStringFromMap(contentMap, "id");
                object.registerComponent(disk.id, disk);
                disk.name = this.util.getStringFromMap(contentMap, "name");
                disk.manufacturer = this.util.getStringFromMap(contentMap, "manufacturer");
                disk.model = this.util.getStringFromMap(contentMap, "model");
                disk.rawCapacity = this.util.getStringFromMap(contentMap, "rawSize");
                disk.configuredCapacity = this.util.getStringFromMap(contentMap, "sizeTotal");
                disk.wwn = this.util.getStringFromMap(contentMap, "wwn");
                disk.diskType = "Virtual_Disk";
                disk.additionalData = new HashMap();
                disk.additionalData.put("needsReplacement", "Not Available");
                disk.additionalData.put("slotNumber", "Not Available");
                healthMap = this.util.getMapFromMap(contentMap, "health");
                value = this.util.getStringFromMap(healthMap, "value");
                disk.healthStatus = this.getHealthStatus(value);
                // Virtual disks always get index 2 of diskOnlineStatus, whatever their health.
                disk.onlineStatus = disk.diskOnlineStatus[2];
                
            }
        }
        catch(Exception ex){
            out.throwing(ex);
            this.exception.addParserException(7, ex.getMessage());
        }
    }
    
    /**
     * Fetches all ethernet ports and hands them to processEthernetPort with port type 2.
     */
    private void getPortDetails(StorageObject object){
        try{
            String response = this.util.sendGET(this.builder.url+"/api/types/ethernetPort/instances?with_entrycount=true&compact=true&fields=health,needsReplacement,name,portNumber,speed,mtu,macAddress,isLinkUp,parent", this.requestHeader, this.builder.timeout, this.builder.contextKey, true);
            this.processEthernetPort(response, object, 2L);
        }
        catch(Exception ex){
            out.throwing(ex);
            this.exception.addException(StorageException.Type.Internal, 2, ex.getMessage());
        }
    }
    /**
     * Builds one PortComponent per entry and resolves its parent from ctrlMap or chassisMap,
     * depending on the parent resource kind. Each entry has its own try, so one bad port is
     * recorded as parser error 2 and the rest are still processed.
     */
    private void processEthernetPort(String response, StorageObject object, long portType){
        try{
            Map responseMap = this.parseJson(response);
            List responseList = (List) responseMap.getOrDefault("entries", new ArrayList());
            Map map, contentMap, healthMap, parentMap;
            String value, resource;
            for (int i = 0; i < responseList.size(); i++) {
                try{
                    map = this.util.getMapFromList(responseList, i);
                    if(map==null || !map.containsKey("content")){
                        continue;
                    }
                    PortComponent port = new PortComponent();
                    contentMap = this.util.getMapFromMap(map, "content");
                    if(contentMap==null){
                        continue;
                    }
                    port.id = this.util.getStringFromMap(contentMap, "id");
                    // Registered before the fields are set. If a later line throws, the port stays
                    // registered with only the fields set up to that point.
                    object.registerComponent(port.id, port);
                    port.type = portType;
                    port.name = this.util.getStringFromMap(contentMap, "name");
                    port.macAddress = this.util.getStringFromMap(contentMap, "macAddress");
                    port.mtu = this.util.getStringFromMap(contentMap, "mtu");
                    port.additionalData = new HashMap();
                    port.additionalData.put("needsReplacement", this.util.getStringFromMap(contentMap, "needsReplacement"));
                    port.additionalData.put("isLinkUp", this.util.getStringFromMap(contentMap, "isLinkUp"));
                    // The port id is copied into additionalData as well, alongside the component's
                    // own id field.
                    port.additionalData.put("id", port.id);
                    healthMap = this.util.getMapFromMap(contentMap, "health");
                    value = this.util.getStringFromMap(healthMap, "value");
                    port.status = this.getHealthStatus(value);
                    parentMap = this.util.getMapFromMap(contentMap, "parent");                    
                    // A parent is recorded only when both id and resource are present. Otherwise
                    // parentId, parentName and parentComponentType stay unset.
                    if(parentMap!=null && parentMap.containsKey("id") && parentMap.containsKey("resource")){
                        port.parentId = this.util.getStringFromMap(parentMap, "id");
                        // Lower-cased so the match below does not depend on letter case, for
                        // example "storageProcessor" matches "storageprocessor".
                        resource = this.util.getStringFromMap(parentMap, "resource").toLowerCase();
                        switch (resource) {
                            case "storageprocessor":
                                // Parent type 1 matches the controller error code. The name is set
                                // only if getStorageProcessorDetails already stored that
                                // processor.
                                port.parentComponentType = 1;
                                ControllerComponent ctrl = this.ctrlMap.get(port.parentId);
                                if(ctrl!=null){
                                    port.parentName = ctrl.name;
                                }
                                break;
                            case "dpe":
                            case "dae":
                                // Both enclosure kinds give parent type 4 and are looked up in
                                // chassisMap. Other resource kinds keep parentId but get no type
                                // or name.
                                port.parentComponentType = 4;
                                ChassisComponent chassis = this.chassisMap.get(port.parentId);
                                if(chassis!=null){
                                    port.parentName = chassis.name;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    // Speed is mapped through getEthernetPortSpeed; a missing or unlisted value
                    // becomes "Auto".
                    port.speed = getEthernetPortSpeed(this.util.getStringFromMap(contentMap, "speed"));
                }
                catch(Exception ex){
                    out.throwing(ex);
                    this.exception.addParserException(2, ex.getMessage());
                }
            }
        }
        catch(Exception ex){
            out.throwing(ex);
            this.exception.addException(StorageException.Type.Internal, 2, ex.getMessage());
        }
    }
    
    /**
     * Registers each pool and stores it in spoolMap, which file systems and LUNs use for parent
     * names. The first failing entry stops the loop with parser error 8.
     */
    private void getPoolDetails(StorageObject object){
        try{
            String response = this.util.sendGET(this.builder.url+"/api/types/pool/instances?with_entrycount=true&compact=true&fields=health,name,type,sizeTotal,sizeUsed,sizeFree,type", this.requestHeader, this.builder.timeout, this.builder.contextKey, true);
            Map responseMap = this.parseJson(response);
            List responseList = (List) responseMap.getOrDefault("entries", new ArrayList());               
            StoragePoolComponent pool; Map map, healthMap, contentMap; String value;
            for (int i = 0; i < responseList.size(); i++) {
                map = this.util.getMapFromList(responseList, i);
                if(map==null || !map.containsKey("content")){
                    continue;
                }
                contentMap = this.util.getMapFromMap(map, "content");
                pool = new StoragePoolComponent();
                if(contentMap==null){
                    continue;
                }
                pool.id = this.util.getStringFromMap(contentMap, "id");
                object.registerComponent(pool.id, pool);
                this.spoolMap.put(pool.id, pool);
                pool.name = this.util.getStringFromMap(contentMap, "name");
                pool.totalCapacity = this.util.getStringFromMap(contentMap, "sizeTotal");
                pool.freeCapacity = this.util.getStringFromMap(contentMap, "sizeFree");
                pool.usedCapacity = this.util.getStringFromMap(contentMap, "sizeUsed");
                pool.type = "Traditional";
                // Only the string "2" gives "Dynamic"; any other value, including a missing one,
                // stays "Traditional".
                if("2".equals(this.util.getStringFromMap(contentMap, "type"))){
                    pool.type = "Dynamic";
                }
                healthMap = this.util.getMapFromMap(contentMap, "health");
                value = this.util.getStringFromMap(healthMap, "value");
                pool.additionalData = new HashMap();
                // Pool health is kept only in additionalData under "status".
                pool.additionalData.put("status", this.getHealthStatus(value));
            }
        }
        catch(Exception ex){
            out.throwing(ex);
            this.exception.addParserException(8, ex.getMessage());
        }
    }

    /**
     * Reads file systems page by page. The page count comes from getPageCount, which divides by
     * the same 2000 used in per_page here. A bad entry is recorded as parser error 17 and skipped;
     * a failed page request ends all remaining pages with an internal error 17.
     */
    private void getFileSystemDetails(StorageObject object) {
        try{
            String fields = "&per_page=2000&fields=health,name,type,sizeTotal,sizeUsed,isThinEnabled,snapCount,pool";
            // Zero pages (no file systems, or a failed count) means the loop below never runs and
            // nothing is registered.
            int count =this.getPageCount("/api/types/filesystem/instances?with_entrycount=true&compact=true");
            for (int i = 1; i <= count; i++) {
                String url="/api/types/filesystem/instances?with_entrycount=true&compact=true"+fields+"&page="+i;
                String response = this.util.sendGET(this.builder.url+url, this.requestHeader, this.builder.timeout, this.builder.contextKey, true);
                Map responseMap = this.parseJson(response);
                List responseList = (List) responseMap.getOrDefault("entries", new ArrayList());
                Map map, contentMap; FileSystemComponent fso; Map healthMap, poolMap; 
                StoragePoolComponent pool; String type;
                for (int j = 0; j < responseList.size(); j++) {
                    try{
                        map = this.util.getMapFromList(responseList, j);
                        if(map==null || !map.containsKey("content")){
                            continue;
                        }
                        fso = new FileSystemComponent();
                        contentMap = this.util.getMapFromMap(map, "content");
                        if(contentMap==null){
                            continue;
                        }
                        fso.id= this.util.getStringFromMap(contentMap, "id");
                        object.registerComponent(fso.id, fso);
                        fso.name= this.util.getStringFromMap(contentMap, "name");
                        // A missing or non-numeric size makes parseLong throw. The entry is then
                        // left registered with only its id and name, and the error is recorded.
                        long totalCapacity=Long.parseLong(this.util.getStringFromMap(contentMap, "sizeTotal"));
                        long usedCapacity=Long.parseLong(this.util.getStringFromMap(contentMap, "sizeUsed"));
                        fso.totalCapacity= ""+(totalCapacity);
                        fso.usedCapacity= ""+(usedCapacity);
                        // Free space is derived, not read. Example: total 1000 and used 250 give
                        // free "750".
                        fso.freeCapacity =""+(totalCapacity-usedCapacity);
                        fso.additionalData = new HashMap();
                        fso.additionalData.put("snapCount",this.util.getStringFromMap(contentMap, "snapCount"));
                        fso.additionalData.put("isThinEnabled",this.util.getStringFromMap(contentMap, "isThinEnabled"));
                        healthMap = this.util.getMapFromMap(contentMap, "health");
                        String value = this.util.getStringFromMap(healthMap, "value");
                        fso.status = this.getHealthStatus(value);
                        poolMap=this.util.getMapFromMap(contentMap, "pool");
                        // Parent type 8 is the pool code. The name is filled only when
                        // getPoolDetails already stored that pool.
                        if(poolMap!=null && poolMap.containsKey("id") ){
                            fso.parentComponentType=8;
                            fso.parentId=this.util.getStringFromMap(poolMap, "id");
                            pool=this.spoolMap.get(fso.parentId);
                            if(pool!=null){
                                fso.parentName=pool.name;
                            }
                        }
                        fso.type="FileSystem";
                        type=this.util.getStringFromMap(contentMap, "type");
                        // Type "2" becomes "VMware"; anything else, or no type, stays
                        // "FileSystem".
                        fso.type= (type!=null && type.equals("2")) ? "VMware" : fso.type;
                    }
                    catch(Exception ex){
                        out.throwing(ex);
                        this.exception.addParserException(17, ex.getMessage());
                    }
                }
            }    
        }
        catch(Exception ex){
            out.throwing(ex);
            this.exception.addException(StorageException.Type.Internal, 17, ex.getMessage());
        }
    }

    /**
     * Reads LUNs page by page like the file systems. Each LUN is kept in lunMap so getSnapDetails
     * can name a snapshot's parent.
     */
    private void getLunDetails(StorageObject object){
        try{
            String fields = "&per_page=2000&fields=health,name,type,sizeTotal,pool,wwn,snapCount,isThinClone";
            int count =this.getPageCount("/api/types/lun/instances?with_entrycount=true&compact=true");
            for (int i = 1; i <= count; i++) {
                String url="/api/types/lun/instances?with_entrycount=true&compact=true"+fields+"&page="+i;
                String response = this.util.sendGET(this.builder.url+url, this.requestHeader, this.builder.timeout, this.builder.contextKey, true);
                Map responseMap = this.parseJson(response);
                List responseList = (List) responseMap.getOrDefault("entries", new ArrayList());
                LunComponent lun; Map map, contentMap, healthMap, poolMap; 
                String value, type; StoragePoolComponent pool;
                for (int j = 0; j < responseList.size(); j++) {
                    try{
                        map = this.util.getMapFromList(responseList, j);
                        if(map==null || !map.containsKey("content")){
                            continue;
                        }
                        lun = new LunComponent();
                        contentMap = this.util.getMapFromMap(map, "content");
                        if(contentMap==null){
                            continue;
                        }
                        lun.id= this.util.getStringFromMap(contentMap, "id");
                        object.registerComponent(lun.id, lun);
                        // Stored before the remaining fields are filled; the map holds the same
                        // object that is completed below.
                        this.lunMap.put(lun.id, lun);
                        lun.name= this.util.getStringFromMap(contentMap, "name");
                        lun.configuredCapacity= this.util.getStringFromMap(contentMap, "sizeTotal");
                        lun.additionalData = new HashMap();
                        lun.additionalData.put("snapCount",this.util.getStringFromMap(contentMap, "snapCount"));
                        lun.additionalData.put("isThinClone",this.util.getStringFromMap(contentMap, "isThinClone"));
                        lun.additionalData.put("wwn",this.util.getStringFromMap(contentMap, "wwn"));
                        healthMap = this.util.getMapFromMap(contentMap, "health");
                        value = this.util.getStringFromMap(healthMap, "value");
                        lun.healthstatus = this.getHealthStatus(value);
                        poolMap=this.util.getMapFromMap(contentMap, "pool");
                        if(poolMap!=null && poolMap.containsKey("id")){
                            lun.parentComponentType=8;
                            lun.parentId=this.util.getStringFromMap(poolMap, "id");
                            pool=this.spoolMap.get(lun.parentId);
                            if(pool!=null){
                                lun.parentName=pool.name;
                            }
                        }
                        lun.type="GenericStorage";
                        type=this.util.getStringFromMap(contentMap, "type");
                        // Type "2" gives "Standalone", "3" gives "VmWareISCSI", and any other
                        // value or none gives "GenericStorage".
                        lun.type= (type!=null && type.equals("2")) ? "Standalone" : ((type!=null && type.equals("3"))?"VmWareISCSI":lun.type);
                    }
                    catch(Exception ex){
                        out.throwing(ex);
                        this.exception.addParserException(15, ex.getMessage());
                    }
                }
            }
        }
        catch(Exception ex){
            out.throwing(ex);
            this.exception.addException(StorageException.Type.Internal, 15, ex.getMessage());
        }
    }

    /**
     * Reads snapshots page by page. Each snapshot's parent is linked to the LUN named in its
     * content, whose name comes from lunMap. A bad entry is recorded as parser error 12 and
     * skipped.
     */
    private void getSnapDetails(StorageObject object) {
         try{
            String fields = "&per_page=2000&fields=name,lun,size,state";
            int count =this.getPageCount("/api/types/snap/instances?compact=true&with_entrycount=true");
            for (int i = 1; i <= count; i++) {
                String url="/api/types/snap/instances?compact=true&with_entrycount=true"+fields+"&page="+i;
                String response = this.util.sendGET(this.builder.url+url, this.requestHeader, this.builder.timeout, this.builder.contextKey, true);
                Map responseMap = this.parseJson(response);
                List responseList = (List) responseMap.getOrDefault("entries", new ArrayList());
                SnapshotComponent snap;
                Map map, contentMap, lunsMap; LunComponent lun;
                for (int j = 0; j < responseList.size(); j++) {
                    try{
                        map = this.util.getMapFromList(responseList, j);
                        if(map==null || !map.containsKey("content")){
                            continue;
                        }
                        snap = new SnapshotComponent();
                        contentMap = this.util.getMapFromMap(map, "content");
                        if(contentMap==null){
                            continue;
                        }
                        snap.id= this.util.getStringFromMap(contentMap, "id");
                        object.registerComponent(snap.id, snap);
                        snap.name= this.util.getStringFromMap(contentMap, "name");
                        snap.size= this.util.getStringFromMap(contentMap, "size");
                        snap.additionalData = new HashMap();
                        // The state code is turned into a label by getSnapState. Missing or
                        // unknown codes become "Ready".
                        snap.additionalData.put("state", this.getSnapState(this.util.getStringFromMap(contentMap, "state")));
                        lunsMap=this.util.getMapFromMap(contentMap, "lun");
                        // Parent type 15 matches the LUN code. The name is found only for LUNs
                        // that getLunDetails stored earlier in this instance.
                        if(lunsMap != null && lunsMap.containsKey("id")){
                            snap.parentComponentType = 15;
                            snap.parentId = this.util.getStringFromMap(lunsMap,"id");
                            lun = this.lunMap.get(snap.parentId);
                            if(lun!=null){
                                snap.parentName = lun.name;
                            }
                        }
                    }
                    catch(Exception ex){
                        out.throwing(ex);
                        this.exception.addParserException(12, ex.getMessage());
                    }
                }
            }
        }
        catch(Exception ex){
            out.throwing(ex);
            this.exception.addException(StorageException.Type.Internal, 12, ex.getMessage());
        }
    }

    /**
     * Registers each host with its OS type, its mapped host type and its health label in
     * additionalData. The first failing entry ends the loop with parser error 6.
     */
    private void getHostDetails(StorageObject object) {
        try{
            String response = this.util.sendGET(this.builder.url+"/api/types/host/instances?with_entrycount=true&compact=true&fields=health,name,type,osType", this.requestHeader, this.builder.timeout, this.builder.contextKey, true);
            Map responseMap = this.parseJson(response);
            List responseList = (List) responseMap.getOrDefault("entries", new ArrayList());               
            HostComponent host; Map map, healthMap, contentMap; String value;
            for (int i = 0; i < responseList.size(); i++) {
                map = this.util.getMapFromList(responseList, i);
                if(map==null  || !map.containsKey("content")){
                    continue;
                }
                contentMap = this.util.getMapFromMap(map, "content");
                host = new HostComponent();
                if(contentMap==null){
                    continue;
                }
                host.id = this.util.getStringFromMap(contentMap, "id");
                object.registerComponent(host.id, host);
                host.name = this.util.getStringFromMap(contentMap, "name");
                healthMap = this.util.getMapFromMap(contentMap, "health");
                value = this.util.getStringFromMap(healthMap, "value");
                host.additionalData = new HashMap();
                host.additionalData.put("osType", this.util.getStringFromMap(contentMap, "osType"));
                host.additionalData.put("type", this.getHostType(this.util.getStringFromMap(contentMap, "type")));
                host.additionalData.put("status", this.getHealthStatus(value));
                // Hosts take the device IP address as parent name instead of a component looked up
                // from the response.
                host.parentName = this.builder.ipAddress;
            }
        }
        catch(Exception ex){
            out.throwing(ex);
            this.exception.addParserException(6, ex.getMessage());
        }
    }
    /**
     * Maps a numeric health code to a label. Null is treated as 0, and 0 or any unlisted code
     * gives "Unknown". A non-numeric string also gives "Unknown" and records a parser error.
     * Example: "15" gives "Minor Issue".
     */
    public String getHealthStatus(String health){
        String toRet = "Unknown";
        try {
            int value = Integer.parseInt((health!=null)?health:"0");
            switch (value) {
                case 5: // ok
                    toRet = "OK";
                    break;
                case 10: // Degraded
                    toRet = "Degraded";
                    break;
                // Code 7 sits between OK (5) and Degraded (10) and gets its own label.
                case 7:
                    toRet = "OK But Minor Warning";
                    break;
                case 15: // minor
                    toRet = "Minor Issue";
                    break;
                case 20: // major
                    toRet = "Major Issue";
                    break;
                case 25: // critical
                    toRet = "Critical Issue";
                    break;
                case 30: // noneRecoverable
                    toRet = "Non Recoverable Issue";
                    break;
                default:
                    break;
            }
        }
        catch(Exception ex){
            out.throwing(ex);
            this.exception.addParserException(ex.getMessage());
        }
        return toRet;
    }
    /**
     * Maps a numeric enclosure type to a label. Null becomes 0, and every code not listed,
     * including 0, gives "Unsupported_Enclosure". Non-numeric input records a parser error and
     * gives the same default.
     */
    public String getEnclosureType(String type){
        String toRet = "Unsupported_Enclosure";
        try {
            int value = Integer.parseInt((type!=null)?type:"0");
            switch (value) {
                case 20:
                    toRet = "Derringer_6G_SAS_DAE";
                    break;
                case 26:
                    toRet = "Pinecone_6G_SAS_DAE";
                    break;
                case 27:
                    toRet = "Steeljaw_6G_SAS_DPE";
                    break;
                case 28:
                    toRet = "Ramhorn_6G_SAS_DPE";
                    break;
                case 29:
                    toRet = "Tabasco_12G_SAS_DAE";
                    break;
                case 30:
                    toRet = "Ancho_12G_SAS_DAE";
                    break;
                case 32:
                    toRet = "Naga_12G_SAS_DAE";
                    break;
                case 36:
                    toRet = "Miranda_12G_SAS_DPE";
                    break;
                case 37:
                    toRet = "Rhea_12G_SAS_DPE";
                    break;
                case 100:
                    toRet = "Virtual_DPE";
                    break;
                default:
                    break;
            }
        }
        catch(Exception ex){
            out.throwing(ex);
            this.exception.addParserException(ex.getMessage());
        }
        return toRet;
    }
    /**
     * Maps a numeric disk technology to a type label. getDiskDetails depends on the default: a
     * missing or unlisted value returns "Virtual", so that disk is neither registered nor counted
     * there.
     */
    public String getDiskType(String type){
        String toRet = "Virtual";
        try{
            int value = Integer.parseInt((type!=null)?type:"0");
            switch (value) {
                case 1:
                    toRet = "SAS";
                    break;
                case 2:
                    toRet = "NL_SAS";
                    break;
                case 6:
                    toRet = "SAS_FLASH_2";
                    break;
                case 7:
                    toRet = "SAS_FLASH_3";
                    break;
                case 8:
                    toRet = "SAS_FLASH_4";
                    break;
                case 9:
                    toRet = "SAS_FLASH_5";
                    break;
                case 50:
                    toRet = "Mixed";
                    break;
                default:
                    break;
            }
        }
        catch(Exception ex){
            out.throwing(ex);
            this.exception.addParserException(ex.getMessage());
        }
        return toRet;
    }
    /**
     * Maps a numeric speed to a label. Null is treated as 0, and 0 or any unlisted value gives
     * "Auto". Example: "10000" gives "10Gbps".
     */
    public String getEthernetPortSpeed(String speed){
        String toRet = "Auto";
        try{
            int value = Integer.parseInt((speed!=null)?speed:"0");
            switch (value) {
                case 10:
                    toRet = "10Mbps";
                    break;
                case 100:
                    toRet = "100Mbps";
                    break;
                case 1000:
                    toRet = "1Gbps";
                    break;
                case 10000:
                    toRet = "10Gbps";
                    break;
                case 40000:
                    toRet = "40Gbps";
                    break;
                case 100000:
                    toRet = "100Gbps";
                    break;
                case 1000000:
                    toRet = "1Tbps";
                    break;
                default:
                    break;
            }
        }
        catch(Exception ex){
            out.throwing(ex);
            this.exception.addParserException(ex.getMessage());
        }
        return toRet;
    }

    /**
     * Returns how many pages of 2000 the given type needs, by rounding entryCount up. A failed
     * request, unparsable response or missing count gives 0, so callers loop zero times.
     */
    private int getPageCount(String url) {
        int pageCount = 0;
         try{  
            String response = this.util.sendGET(this.builder.url+url, this.requestHeader, this.builder.timeout, this.builder.contextKey, true);
            Map responseMap = this.parseJson(response);
            if(responseMap!=null && responseMap.containsKey("entryCount")){
                // Pages of 2000 entries, matching the per_page used by the callers
                long totalCount = Long.parseLong(String.valueOf(responseMap.get("entryCount")));
                // Example: entryCount 4001 gives 4001/2000 = 2 here, and the remainder 1 adds a
                // third page. 4000 gives exactly 2, and 0 gives 0.
                pageCount = (int)(totalCount/2000);
                pageCount = (totalCount%2000)>0?(pageCount+1):pageCount;
            }
         }
        catch(Exception ex){
            out.throwing(ex);
            this.exception.addParserException(ex.getMessage());
        }
        return pageCount;
    }

    /**
     * Maps a numeric snapshot state to a label. Null becomes 0, and 0 or any unlisted code falls
     * back to "Ready", the same label as code 2.
     */
    private String getSnapState(String state) {
        String toRet = "Ready";
        try{
            int value = Integer.parseInt((state!=null)?state:"0");
            switch (value) {
                case 2:
                    toRet = "Ready";
                    break;
                case 3:
                    toRet = "Faulted";
                    break;
                case 6:
                    toRet = "Offline";
                    break;
                case 7:
                    toRet = "Invalid";
                    break;
                case 8:
                    toRet = "Initializing";
                    break;
                case 9:
                    toRet = "Destroying";
                    break;
                default:
                    break;
            }
        }
        catch(Exception ex){
            out.throwing(ex);
            this.exception.addParserException(ex.getMessage());
        }
        return toRet;
    }

    /**
     * Maps a numeric host type to a label. Null, 0 and unlisted codes give "Unknown". Example: "5"
     * gives "HostAuto".
     */
    private String getHostType(String type) {
        String toRet = "Unknown";
        try{
            int value = Integer.parseInt((type!=null)?type:"0");
            switch (value) {
                case 1:
                    toRet = "HostManual";
                    break;
                case 2:
                    toRet = "Subnet";
                    break;
                case 3:
                    toRet = "NetGroup";
                    break;
                case 4:
                    toRet = "RPA";
                    break;
                case 5:
                    toRet = "HostAuto";
                    break;
                case 255:
                    toRet = "VNXSanCopy";
                    break;
                default:
                    break;
            }
        }
        catch(Exception ex){
            out.throwing(ex);
            this.exception.addParserException(ex.getMessage());
        }
        return toRet;
    }
    
    /**
     * Returns the results for every polled monitor whose data could be fetched, in the order of
     * the vector. Monitors with no data add nothing, so the list can be shorter than the vector.
     */
    public List<StorageDataCollectionObject> getPerformanceMonitors(Vector pdatas){
        List<StorageDataCollectionObject> storageDataCollectionObject=new ArrayList();
        Iterator iter = pdatas.iterator();
	while(iter.hasNext()){
            try {
                PolledData key = (PolledData)iter.next();
                String monitor = key.getName();
                // The version is read once per instance, from the first polled data's agent.
                // getCIFSStatsData needs it to decide whether the hit-rate paths are asked for.
                if(this.unity_version==null || this.unity_version.isEmpty()){
                    String agent = key.getAgent();
                    this.unity_version = StorageUtil.getInstance().getFWVersion(agent);
                }
                // Results are appended to the shared list. Cached groups mean a second monitor
                // from the same group costs no extra request.
                this.monitordetails(monitor, storageDataCollectionObject);
            } catch (Exception e) {
                // A failure for one polled data is only logged, and the loop moves on to the next.
                out.throwing(e);
            }
	}
        return storageDataCollectionObject;
    }
    
    /**
     * Dispatches a monitor name to the fetcher for its group and adds the matching result, if
     * there is one. Most groups return a cached map keyed by monitor name, so a name the device
     * sent no data for adds nothing. Unlisted names are ignored.
     */
    private void monitordetails(String monitor, List<StorageDataCollectionObject> sdcoList) {
        switch (monitor) {
            // CPU usage and cache hit rates are in this group because their metric paths are part
            // of the CIFS query.
            case "RAID_CPUUSAGE":
            case "Controller_Read_HitRate":
            case "Controller_Write_HitRate":
            case "Controller_Cifs_Read/sec":
            case "Controller_Cifs_Write/sec":
            case "Controller_Cifs_Read_Response_Time":
            case "Controller_Cifs_Write_Response_Time":
            case "Controller_Cifs_ReadIO/sec":
            case "Controller_Cifs_WriteIO/sec":
            case "Controller_Cifs_TotalIO/sec":
            case "Controller_Cifs_Total_Response_Time":
            {
                try {
                    Map<String, StorageDataCollectionObject> map = this.getCIFSStatsData();
                    if(map!=null && map.containsKey(monitor)){
                        sdcoList.add(map.get(monitor));
                    }
                } catch (Exception e) {
                    out.throwing(e);
                    this.exception.addException(StorageException.Type.Internal, 1002, e.getMessage());
                }
                break;
            }
            case "Controller_NFS_Read/sec":
            case "Controller_NFS_Write/sec":
            case "Controller_NFS_Read_Response_Time":
            case "Controller_NFS_Write_Response_Time":
            case "Controller_NFS_ReadIO/sec":
            case "Controller_NFS_WriteIO/sec":
            case "Controller_NFS_TotalIO/sec":
            case "Controller_NFS_Total_Response_Time":
            {
                try {
                    Map<String, StorageDataCollectionObject> map = this.getNFSStatsData();
                    if(map!=null && map.containsKey(monitor)){
                        sdcoList.add(map.get(monitor));
                    }
                } catch (Exception e) {
                    out.throwing(e);
                    this.exception.addException(StorageException.Type.Internal, 1002, e.getMessage());
                }
                break;
            }
            // TotalIO and Bandwidth are not device paths; getFileSystemStatsData builds them by
            // summing read and write values.
            case "FileSystem_ReadIO":
            case "FileSystem_WriteIO":
            case "FileSystem_TotalIO":
            case "FileSystem_Reads":
            case "FileSystem_Writes":
            case "FileSystem_Bandwidth":
            {
                try {
                    Map<String, StorageDataCollectionObject> map  = this.getFileSystemStatsData();
                    if(map!=null && map.containsKey(monitor)){
                        sdcoList.add(map.get(monitor));
                    }
                } catch (Exception e) {
                    out.throwing(e);
                    this.exception.addException(StorageException.Type.Internal, 1002, e.getMessage());
                }
                break;
            }
            // getFileNameIdMap rebuilds fileSDCO only when its id map is empty. If the map was
            // already built, for example by getFileSystemStatsData in the same batch, the earlier
            // utilization result is reused.
            case "FileSystem_Utilization":
            {
                try {
                    // Also fills fileSDCO
                    this.getFileNameIdMap();
                    if(fileSDCO!=null){
                        sdcoList.add(fileSDCO);
                    }
                } catch (Exception e) {
                    out.throwing(e);
                    this.exception.addException(StorageException.Type.Internal, 1002, e.getMessage());
                }
                break;
            }
            // Lun_Bandwidth is a derived sum of read and write bytes made in getLunStatsData.
            case "Lun_Writes":
            case "Lun_Bandwidth":
            case "Lun_Reads":
            case "Lun_WriteIO":
            case "Lun_ReadIO":
            case "Lun_IOResponseTime":
            case "Lun_QUEUELENGTH":
            case "Lun_IOPS":
            {
                try {
                    Map<String, StorageDataCollectionObject> map = this.getLunStatsData();
                    if(map!=null && map.containsKey(monitor)){
                        sdcoList.add(map.get(monitor));
                    }
                } catch (Exception e) {
                    out.throwing(e);
                    this.exception.addException(StorageException.Type.Internal, 1002, e.getMessage());
                }
                break;
            }
            // The two controller read and write monitors come from the storage-processor-level
            // network paths in the same query as the ports.
            case "EthernetPORT_TOTALIOPS":
            case "EthernetPort_ReadIO":
            case "EthernetPort_WriteIO":
            case "EthernetPort_Reads":
            case "EthernetPort_Writes":
            case "EthernetPort_Bandwidth":
            case "StorageAPI_Controller Reads/sec":
            case "StorageAPI_Controller Writes/sec":
            {
                try {
                    Map<String, StorageDataCollectionObject> map = this.getNetworkStatMap();
                    if(map!=null && map.containsKey(monitor)){
                        sdcoList.add(map.get(monitor));
                    }
                } catch (Exception e) {
                    out.throwing(e);
                    this.exception.addException(StorageException.Type.Internal, 1002, e.getMessage());
                }
                break;
            }
            // Controller temperature is in this group because its path is in the same real-time
            // query body as the replication paths.
            case "Replication_ReadData/sec":
            case "Replication_WriteData/sec":
            case "Replication_TotalData/sec":
            case "Controller_Temperature":
            {
                try {
                    Map<String, StorageDataCollectionObject> map = this.getReplicationStatData();
                    if(map!=null && map.containsKey(monitor)){
                        sdcoList.add(map.get(monitor));
                    }
                } catch (Exception e) {
                    out.throwing(e);
                    this.exception.addException(StorageException.Type.Internal, 1002, e.getMessage());
                }
                break;
            }
            case "RAID_MEMORYUSAGE":
            {
                try {
                    StorageDataCollectionObject sdco = this.getMemoryStatsData();
                    if(sdco!=null){
                        sdcoList.add(sdco);
                    }
                } catch (Exception e) {
                    out.throwing(e);
                    this.exception.addException(StorageException.Type.Internal, 1002, e.getMessage());
                }
                break;
            }
            case "Replication_State":
            {
                try {
                    StorageDataCollectionObject sdco = getReplicationState();
                    if(sdco!=null){
                        sdcoList.add(sdco);
                    }
                } catch (Exception e) {
                    out.throwing(e);
                    this.exception.addException(StorageException.Type.Internal, 1002, e.getMessage());
                }
                break;
            }
            case "Storage_Disk Throughput":
            case "Disk_Latency":
            case "Disk_READBANDWIDTH":
            case "Disk_WRITEBANDWIDTH":
            case "StorageAPI_Disk Writes/sec":
            case "StorageAPI_Disk Reads/sec":{
                try {
                    Map<String, StorageDataCollectionObject> map = this.getDiskStatsData();
                    if(map!=null && map.containsKey(monitor)){
                        sdcoList.add(map.get(monitor));
                    }
                } catch (Exception e) {
                    out.throwing(e);
                    this.exception.addException(StorageException.Type.Internal, 1002, e.getMessage());
                }
                break;
            }
            // Pool utilization is not cached; each request for this monitor sends a new query.
            case "Storagepool_Utilization":{
                try {
                    StorageDataCollectionObject spSdco = this.getPoolUtilization();
                    if(spSdco!=null){
                        sdcoList.add(spSdco);
                    }
                } catch (Exception ex) {
                    out.throwing(ex);
                    this.exception.addException(StorageException.Type.Internal, 1002, ex.getMessage());
                }
                break;
            }
            // Status monitors are not cached either; each one sends fresh requests through
            // getStatusStats.
            case "Storage_StoragePool_Status":
            case "Storage_Snapshot_Status":
            case "Storage_Port_Status":
            case "Storage_Controller_Status":
            case "Storage_Host_Status":
            case "Storage_Chassis_Status":
            case "Storage_Health_Status":
            case "Storage_LUN_Status":
            case "Storage_DISK_Status":
            case "Storage_FileSystem_State":{
                try {
                    StorageDataCollectionObject sdco = getStatusStats(monitor);
                    // getStatusStats always returns an object, possibly empty, so a status monitor
                    // adds exactly one entry.
                    sdcoList.add(sdco);
                } catch (Exception e) {
                    out.throwing(e);
                    this.exception.addException(StorageException.Type.Internal, 1002, e.getMessage());
                }
                break;
            }
            default:
                break;
        }
    }
    
    /**
     * Builds a non-numeric result that maps each replication session name to a sync-state label,
     * reading every page. A failure part-way keeps the pairs already added and records a monitor
     * error.
     */
    private StorageDataCollectionObject getReplicationState(){
        StorageDataCollectionObject sdco = new StorageDataCollectionObject("Replication_State");
        sdco.isNumeric = false;
        try{
            // per_page=2000 is already in this URL, so the same string serves both getPageCount
            // and the page requests below.
            String replicationUrl="/api/types/replicationSession/instances?fields=id,name,syncState&with_entrycount=true&per_page=2000";
            int count= this.getPageCount(replicationUrl);
            for(int i=1; i<=count;i++){
                String response = this.util.sendGET(this.builder.url+replicationUrl+"&page="+i, this.requestHeader, this.builder.timeout, this.builder.contextKey, true);
                Map responseMap = this.parseJson(response);
                List responseList = (List) responseMap.getOrDefault("entries", new ArrayList());
                Map map, contentMap; String name,syncState;
                for (int j = 0; j < responseList.size(); j++) {
                    map = this.util.getMapFromList(responseList, j);
                    if(map==null || !map.containsKey("content")){
                        continue;
                    }
                    contentMap = this.util.getMapFromMap(map, "content");
                    if(contentMap==null){
                        continue;
                    }
                    name=this.util.getStringFromMap(contentMap, "name");
                    syncState=this.util.getStringFromMap(contentMap, "syncState");
                    // Sessions missing a name or a sync state are skipped instead of being
                    // labelled.
                    if(name!=null && syncState!=null){
                        switch(syncState){
                            case "0":
                                syncState="Manual_Syncing";
                                break;
                            case "1":
                                syncState="Auto_Syncing";
                                break;
                            case "2":
                                syncState="Idle";
                                break;
                            case "100":
                                syncState="Unknown";
                                break;
                            case "101":
                                syncState="Out_Of_Sync";
                                break;
                            case "102":
                                syncState="In_Sync";
                                break;
                            case "103":
                                syncState="Consistent";
                                break;
                            case "104":
                                syncState="Syncing";
                                break;
                            case "105":
                                syncState="Inconsistent";
                                break;
                            // Any code not listed, for example "3", is reported as "Unknown", the
                            // same label as code 100.
                            default:
                                syncState="Unknown";
                                break;
                        }
                        sdco.addMapToList(name,syncState);
                    }
                }
            }
        }
        catch (Exception ex) {
            out.throwing(ex);
            this.exception.addMonitorException(ex.getMessage());
        }
        return sdco;
    }
    
    /**
     * Builds the disk id-to-name map once, used to label disk metrics. If the response cannot be
     * parsed the map stays null, so a later call tries again; once built it is kept even when
     * empty.
     */
    private Map<String,String> getDiskNameIdMap(){
        if(this.diskIdNameMap==null){
            try {
                String response = this.util.sendGET(this.builder.url+"/api/types/disk/instances?with_entrycount=true&compact=true&fields=name", this.requestHeader, this.builder.timeout, this.builder.contextKey, true);
                Map responseMap = this.parseJson(response);
                // A null default here, unlike elsewhere, separates a parse failure (no entries
                // key) from an empty list.
                List responseList = (List) responseMap.getOrDefault("entries", null);
                if(responseList==null){
                    return this.diskIdNameMap;
                }
                this.diskIdNameMap = new HashMap<>();
                Map map, contentMap; 
                for (int i = 0; i < responseList.size(); i++) {
                    map = this.util.getMapFromList(responseList, i);
                    if(map==null || !map.containsKey("content")){
                        continue;
                    }
                    if((contentMap = this.util.getMapFromMap(map, "content"))==null){
                        continue;
                    }
                    this.diskIdNameMap.put(this.util.getStringFromMap(contentMap, "id"), this.util.getStringFromMap(contentMap, "name"));
                }
            } catch (Exception ex) {
                out.throwing(ex);
                this.exception.addMonitorException(ex.getMessage());
            }
        }
        return this.diskIdNameMap;
    }

    /**
     * Builds the ethernet port id-to-name map once for labelling network metrics. It follows the
     * same rules as the disk map: it stays null on a parse failure and is kept once built.
     */
    private Map<String,String> getPortNameIdMap(){
        if(this.portIdNameMap==null){
            try {
                String response = this.util.sendGET(this.builder.url+"/api/types/ethernetPort/instances?with_entrycount=true&compact=true&fields=name", this.requestHeader, this.builder.timeout, this.builder.contextKey, true);
                Map responseMap = this.parseJson(response);
                List responseList = (List) responseMap.getOrDefault("entries", null);
                if(responseList==null){
                    return this.portIdNameMap;
                }
                this.portIdNameMap = new HashMap<>();
                Map map, contentMap;
                for (int i = 0; i < responseList.size(); i++) {
                    map = this.util.getMapFromList(responseList, i);
                    if(map==null || !map.containsKey("content")){
                        continue;
                    }
                    if((contentMap = this.util.getMapFromMap(map, "content"))==null){
                        continue;
                    }
                    this.portIdNameMap.put(this.util.getStringFromMap(contentMap, "id"), this.util.getStringFromMap(contentMap, "name"));
                }
            } catch (Exception ex) {
                out.throwing(ex);
                this.exception.addMonitorException(ex.getMessage());
            }
        }
        return this.portIdNameMap;
    }

    /**
     * Builds the storage processor id-to-name map. Every metric fetcher needs it before querying,
     * and it is rebuilt whenever it is null or empty.
     */
    private Map<String,String> getSpNameIdMap(){
        if(this.spIdNameMap==null || this.spIdNameMap.isEmpty()){
            try {
                String response = this.util.sendGET(this.builder.url+"/api/types/storageProcessor/instances?with_entrycount=true&compact=true&fields=name", this.requestHeader, this.builder.timeout, this.builder.contextKey, true);
                Map responseMap = this.parseJson(response);
                List responseList = (List) responseMap.getOrDefault("entries", new ArrayList());
                if(responseList==null){
                    return this.spIdNameMap;
                }
                this.spIdNameMap = new HashMap<>();
                Map map, contentMap; String id, name;
                for (int i = 0; i < responseList.size(); i++) {
                    map = this.util.getMapFromList(responseList, i);
                    if(map==null || !map.containsKey("content")){
                        continue;
                    }
                    contentMap = this.util.getMapFromMap(map, "content");
                    id = this.util.getStringFromMap(contentMap, "id");
                    name = this.util.getStringFromMap(contentMap, "name");
                    // Entries without both id and name are left out, so their metric values are
                    // labelled with the raw id.
                    if(id==null || name==null){
                        continue;
                    }
                    this.spIdNameMap.put(id, name);
                }
            } catch (Exception ex) {
                out.throwing(ex);
                this.exception.addMonitorException(ex.getMessage());
            }
        }
        return this.spIdNameMap;
    }
    
    /**
     * Fetches processor-level CIFS, cache hit-rate and CPU metrics in one query. Each path becomes
     * one result keyed by its monitor name, with one value per storage processor. The map is
     * rebuilt only while it is null or empty.
     */
    private Map<String, StorageDataCollectionObject> getCIFSStatsData(){
        if(this.cifsStatsMap==null || this.cifsStatsMap.isEmpty()){
            try {
                Map<String,String> spMap = this.getSpNameIdMap();
                // The filter is one percent-encoded OR of paths; %22 is a double quote and %2A an
                // asterisk.
                String cifs_stat_api = "/api/types/metricValue/instances?compact=true&per_page=1&filter=(path+eq+%22sp.%2A.cifs.global.basic.readBytesRate%22)+OR+(path+eq+%22sp.%2A.cifs.global.basic.readResponseTime%22)+OR+(path+eq+%22sp.%2A.cifs.global.basic.readsRate%22)+OR+(path+eq+%22sp.%2A.cifs.global.basic.totalIoCallsRate%22)+OR+(path+eq+%22sp.%2A.cifs.global.basic.writeBytesRate%22)+OR+(path+eq+%22sp.%2A.cifs.global.basic.writeResponseTime%22)+OR+(path+eq+%22sp.%2A.cifs.global.basic.writesRate%22)+OR+(path+eq+%22sp.%2A.cifs.global.basic.totalIoTimeRate%22)+OR+(path+eq+%22sp.%2A.blockCache.global.summary.readHitsRate%22)+OR+(path+eq+%22sp.%2A.blockCache.global.summary.writeHitsRate%22)+OR+(path+eq+%22sp.%2A.cpu.summary.utilization%22)";
                String cifsHitRateDeprecationVersion = "5.1.0";
                // Cache hit rate paths are dropped from the query when the firmware no longer supports them.
                if(this.unity_version!=null && !this.unity_version.isEmpty()){
                    // Compares the firmware version with the version in
                    // cifsHitRateDeprecationVersion through StorageUtil. When the API is reported
                    // unsupported, the hit-rate paths are removed from the query.
                    boolean isCifsHitRateSupported = StorageUtil.isApiSupported(this.unity_version,cifsHitRateDeprecationVersion);
                    if(!isCifsHitRateSupported){
                        // Cuts both hit-rate terms together with their trailing OR. The CPU and
                        // CIFS terms stay, and the two hit-rate monitors then find no entry.
                        cifs_stat_api = cifs_stat_api.replace("(path+eq+%22sp.%2A.blockCache.global.summary.readHitsRate%22)+OR+(path+eq+%22sp.%2A.blockCache.global.summary.writeHitsRate%22)+OR", "");
                    }
                }
                // The query is sent only when a processor map exists. Otherwise the cache stays
                // null and the next call tries again.
                if(spMap!=null){
                    String response = this.util.sendGET(this.builder.url+cifs_stat_api, this.requestHeader, this.builder.timeout, this.builder.contextKey, true);
                    // The JSON is parsed directly instead of through parseJson, so a bad response
                    // reaches the catch below as a monitor error.
                    Map responseMap = this.apiUtil.JSONObjectToMap(new JSONObject(response));
                    List entriesList = this.util.getListFromMap(responseMap, "entries");
                    // No entries leaves the old cache untouched (usually null), so the next
                    // monitor in this group retries the query.
                    if(entriesList==null || entriesList.isEmpty()){
                        return this.cifsStatsMap;
                    }
                    // Replaced only once entries exist. If none of them match a known path, the
                    // map stays empty and is refetched next time.
                    this.cifsStatsMap = new HashMap<>();
                    Map map, contentMap, valuesMap; String path, graphName; StorageDataCollectionObject sdco; Object name;
                    for (int i = 0; i < entriesList.size(); i++) {
                        map = this.util.getMapFromList(entriesList, i);
                        if(!map.containsKey("content")){
                            continue;
                        }
                        contentMap = this.util.getMapFromMap(map, "content");
                        path = this.util.getStringFromMap(contentMap, "path");
                        valuesMap = this.util.getMapFromMap(contentMap, "values");
                        // Paths missing from getPathGraphMap are skipped, so a new path needs an
                        // entry there as well as in the filter.
                        if(path==null || !this.getPathGraphMap().containsKey(path) || valuesMap==null){
                            continue;
                        }
                        graphName = this.getPathGraphMap().get(path);
                        if(graphName==null){
                            continue;
                        }
                        sdco = new StorageDataCollectionObject(graphName);
                        switch (path) {
                        case "sp.*.cpu.summary.utilization":
                        case "sp.*.cifs.global.basic.writesRate":
                        case "sp.*.cifs.global.basic.writeResponseTime":
                        case "sp.*.cifs.global.basic.writeBytesRate":
                        case "sp.*.cifs.global.basic.totalIoTimeRate":
                        case "sp.*.cifs.global.basic.totalIoCallsRate":
                        case "sp.*.cifs.global.basic.readsRate":
                        case "sp.*.cifs.global.basic.readResponseTime":
                        case "sp.*.cifs.global.basic.readBytesRate":
                        case "sp.*.blockCache.global.summary.writeHitsRate":
                        case "sp.*.blockCache.global.summary.readHitsRate":
                            // The values are keyed by storage processor id and labelled with its
                            // name, or with the raw id when no name is known.
                            for(Object id1 : valuesMap.keySet()){
                                name =spMap.get(id1.toString());
                                name = (name==null)?id1.toString():name;
                                sdco.addMapToList(name.toString(), valuesMap.get(id1));
                            }
                            this.cifsStatsMap.put(graphName, sdco);
                            break;
                        default:
                            break;
                        }
                    }
                }
            } catch (Exception ex) {
                out.throwing(ex);
                this.exception.addMonitorException(ex.getMessage());
            }
        }
        return this.cifsStatsMap;
    }

    /**
     * Same flow as the CIFS fetch, for the processor-level NFS paths. The result maps monitor name
     * to one value per storage processor.
     */
    private Map<String, StorageDataCollectionObject> getNFSStatsData(){
        if(this.nfsStatsMap==null || this.nfsStatsMap.isEmpty()){
            try {
                Map<String,String> spMap = this.getSpNameIdMap();
                if(spMap!=null){
                    String response = this.util.sendGET(this.builder.url+"/api/types/metricValue/instances?per_page=1&compact=true&filter=(path+eq+%22sp.%2A.nfs.basic.readBytesRate%22)+OR+(path+eq+%22sp.%2A.nfs.basic.readResponseTime%22)+OR+(path+eq+%22sp.%2A.nfs.basic.readsRate%22)+OR+(path+eq+%22sp.%2A.nfs.basic.totalIoCallsRate%22)+OR+(path+eq+%22sp.%2A.nfs.basic.totalIoTimeRate%22)+OR+(path+eq+%22sp.%2A.nfs.basic.writeBytesRate%22)+OR+(path+eq+%22sp.%2A.nfs.basic.writeResponseTime%22)+OR+(path+eq+%22sp.%2A.nfs.basic.writesRate%22)", this.requestHeader, this.builder.timeout, this.builder.contextKey, true);
                    Map responseMap = this.apiUtil.JSONObjectToMap(new JSONObject(response));
                    List entriesList = this.util.getListFromMap(responseMap, "entries");
                    if(entriesList==null || entriesList.isEmpty()){
                        return this.nfsStatsMap;
                    }
                    this.nfsStatsMap = new HashMap<>();
                    Map map, contentMap, valuesMap; String path, graphName; StorageDataCollectionObject sdco; Object name;
                    for (int i = 0; i < entriesList.size(); i++) {
                        map = this.util.getMapFromList(entriesList, i);
                        if(!map.containsKey("content")){
                            continue;
                        }
                        contentMap = this.util.getMapFromMap(map, "content");
                        path = this.util.getStringFromMap(contentMap, "path");
                        valuesMap = this.util.getMapFromMap(contentMap, "values");
                        if(path==null || !this.getPathGraphMap().containsKey(path) || valuesMap==null){
                            continue;
                        }
                        graphName = this.getPathGraphMap().get(path);
                        if(graphName==null){
                            continue;
                        }
                        sdco = new StorageDataCollectionObject(graphName);
                        switch (path) {
                        case "sp.*.nfs.basic.writesRate":
                        case "sp.*.nfs.basic.writeResponseTime":
                        case "sp.*.nfs.basic.writeBytesRate":
                        case "sp.*.nfs.basic.totalIoTimeRate":
                        case "sp.*.nfs.basic.totalIoCallsRate":
                        case "sp.*.nfs.basic.readsRate":
                        case "sp.*.nfs.basic.readResponseTime":
                        case "sp.*.nfs.basic.readBytesRate":
                            for(Object id1 : valuesMap.keySet()){
                                name =spMap.get(id1.toString());
                                name = (name==null)?id1.toString():name;
                                sdco.addMapToList(name.toString(), valuesMap.get(id1));
                            }
                            this.nfsStatsMap.put(graphName, sdco);
                            break;
                        default:
                            break;
                        }
                    }
                }
                
            } catch (Exception ex) {
                out.throwing(ex);
                this.exception.addMonitorException(ex.getMessage());
            }
        }
        return this.nfsStatsMap;
    }

    private Map<String, StorageDataCollectionObject> getFileSystemStatsData(){
        if(this.fileStatsMap==null || this.fileStatsMap.isEmpty()){
            try {
                Map<String,String> spMap = this.getSpNameIdMap();
                if(spMap!=null){
                    // Besides returning names, this call rebuilds fileSDCO when its map is empty.
                    Map<String,String> fileSysMap = this.getFileNameIdMap();
                    if(fileSysMap!=null){
                        String response = this.util.sendGET(this.builder.url+"/api/types/metricValue/instances?per_page=1&compact=true&filter=(path+eq+%22sp.%2A.storage.filesystem.%2A.readBytesRate%22)+OR+(path+eq+%22sp.%2A.storage.filesystem.%2A.readsRate%22)+OR+(path+eq+%22sp.%2A.storage.filesystem.%2A.writeBytesRate%22)+OR+(path+eq+%22sp.%2A.storage.filesystem.%2A.writesRate%22)", this.requestHeader, this.builder.timeout, this.builder.contextKey, true);
                        Map responseMap = this.apiUtil.JSONObjectToMap(new JSONObject(response));
                        List entriesList = this.util.getListFromMap(responseMap, "entries");
                        if(entriesList==null || entriesList.isEmpty()){
                            return this.fileStatsMap;
                        }
                        // Running sums keyed by the same label as the per-path values. They are
                        // added to the cache only when non-empty.
                        Map<String,Double> totalIOMap = new HashMap<>();
                        Map<String,Double> totalBandwidth = new HashMap<>();
                        this.fileStatsMap = new HashMap<>();
                        Map map, contentMap, valuesMap, fileDataMap; String path, graphName,spName, fileName; 
                        StorageDataCollectionObject sdco; double value,current;
                        for (int i = 0; i < entriesList.size(); i++) {
                            map = this.util.getMapFromList(entriesList, i);
                            if(!map.containsKey("content")){
                                continue;
                            }
                            contentMap = this.util.getMapFromMap(map, "content");
                            path = this.util.getStringFromMap(contentMap, "path");
                            valuesMap = this.util.getMapFromMap(contentMap, "values");
                            if( path==null || !this.getPathGraphMap().containsKey(path) || valuesMap==null){
                                continue;
                            }
                            graphName = this.getPathGraphMap().get(path);
                            if(graphName==null){
                                continue;
                            }
                            switch (path) {
                            case "sp.*.storage.filesystem.*.writesRate":
                            case "sp.*.storage.filesystem.*.writeBytesRate":
                            case "sp.*.storage.filesystem.*.readsRate":
                            case "sp.*.storage.filesystem.*.readBytesRate":
                                sdco = new StorageDataCollectionObject(graphName);
                                for(Object spid1 : valuesMap.keySet()){
                                    spName =spMap.get(spid1.toString());
                                    spName = (spName==null)?spid1.toString():spName;
                                    // Here values are nested: processor id, then file system id,
                                    // then the number. A processor whose value is not a map is
                                    // skipped.
                                    fileDataMap = this.util.getMapFromMap(valuesMap, spid1.toString());
                                    if(fileDataMap==null){
                                        continue;
                                    }
                                    for(Object fileId1 : fileDataMap.keySet()){
                                        fileName = fileSysMap.get(fileId1.toString());
                                        fileName = (fileName==null)?fileId1.toString():fileName;
                                        value = Double.parseDouble(fileDataMap.get(fileId1).toString());
                                        // Example: file system "fs1" on processor "SP A" is
                                        // labelled "fs1_SP A"; an id with no known name is used as
                                        // it is.
                                        sdco.addMapToList(fileName+"_"+spName, value);
                                        // Rate paths feed the IO total and byte-rate paths feed
                                        // bandwidth. Example: reads 10 and writes 5 for one label
                                        // give a TotalIO of 15.
                                        if(path.equals("sp.*.storage.filesystem.*.readsRate") || path.equals("sp.*.storage.filesystem.*.writesRate")){
                                            current = totalIOMap.getOrDefault(fileName+"_"+spName, 0.0);
                                            totalIOMap.put(fileName+"_"+spName, value+current);
                                        }
                                        else{
                                            current = totalBandwidth.getOrDefault(fileName+"_"+spName, 0.0);
                                            totalBandwidth.put(fileName+"_"+spName, value+current);
                                        }
                                    }
                                }
                                this.fileStatsMap.put(graphName, sdco);
                                break;
                            default:
                                break;
                            }
                        }
                        if(!totalIOMap.isEmpty()){
                            sdco = new StorageDataCollectionObject("FileSystem_TotalIO");
                            for(String name : totalIOMap.keySet()){
                                sdco.addMapToList(name, totalIOMap.get(name));
                            }
                            this.fileStatsMap.put("FileSystem_TotalIO", sdco);
                        }
                        if(!totalBandwidth.isEmpty()){
                            sdco = new StorageDataCollectionObject("FileSystem_Bandwidth");
                            for(String name : totalBandwidth.keySet()){
                                sdco.addMapToList(name, totalBandwidth.get(name));
                            }
                            this.fileStatsMap.put("FileSystem_Bandwidth", sdco);
                        }
                        
                    }
                }
            } catch (Exception ex) {
                out.throwing(ex);
                this.exception.addMonitorException(ex.getMessage());
            }
        }
        return this.fileStatsMap;
    }
   
    /**
     * Runs the GET paths listed in monitorCommands for this monitor and adds each resource's name
     * and status label to one non-numeric result. File systems, snapshots and LUNs are read page
     * by page with only the needed fields; the other types use one request per path.
     */
    private StorageDataCollectionObject getStatusStats(String monitor) {
        StorageDataCollectionObject storageDataCollectionObject=new StorageDataCollectionObject(monitor,false);
         try {
            List<String> commands=monitorCommands.get(monitor);
            for (int i = 0; i <commands.size(); i++) {
                // These three types can be long lists, so they go through getPageCount and
                // 2000-entry pages.
                if(monitor.equals("Storage_FileSystem_State") || monitor.equals("Storage_Snapshot_Status") || monitor.equals("Storage_LUN_Status")){
                    String fields="";
                    if(monitor.equals("Storage_Snapshot_Status")){
                        // Snapshots carry a state instead of a health object, so different fields
                        // are requested.
                        fields="&per_page=2000&fields=state,name";
                    }
                    else{
                        fields="&per_page=2000&fields=health,name";
                    }
                    // A page count of 0 sends no page requests, and the result stays empty.
                    int count=this.getPageCount(commands.get(i));
                    for(int j=1;j<=count;j++){
                        String response = this.util.sendGET(this.builder.url+commands.get(i)+fields+"&page="+j, this.requestHeader, this.builder.timeout, this.builder.contextKey, true);
                        this.parseStatusStats(monitor, response, storageDataCollectionObject);
                    }
                }
                else{
                    // Chassis and disk have two paths each; both responses are appended to the
                    // same result.
                    String response = this.util.sendGET(this.builder.url+commands.get(i), this.requestHeader, this.builder.timeout, this.builder.contextKey, true);
                    this.parseStatusStats(monitor, response, storageDataCollectionObject);
                    
                }
            }
        } catch (Exception ex) {
            out.throwing(ex);
            this.exception.addMonitorException(ex.getMessage());
        }
        return storageDataCollectionObject;
    }

    /**
     * Adds one name and label pair for each entry with content. Snapshots use the state code
     * through getSnapState; every other monitor uses health.value through getHealthStatus.
     */
    private void parseStatusStats(String monitor, String response, StorageDataCollectionObject storageDataCollectionObject) {
        Map responseMap=this.parseJson(response);
        List responseList=(List)responseMap.getOrDefault("entries", new ArrayList());
        Map healthMap,map,contentMap; String health,status,name;
        for (int k = 0; k < responseList.size(); k++) {
            map = this.util.getMapFromList(responseList, k);
            if (map == null || !map.containsKey("content")) {
                continue;
            }
            contentMap = this.util.getMapFromMap(map, "content");
            if (contentMap == null) {
                continue;
            }
            name=this.util.getStringFromMap(contentMap, "name");
            if(monitor.equals("Storage_Snapshot_Status")){
                health = this.util.getStringFromMap(contentMap, "state");
                status=this.getSnapState(health);
            }
            else{
               healthMap = this.util.getMapFromMap(contentMap, "health");
               health = this.util.getStringFromMap(healthMap, "value");
               status = this.getHealthStatus(health);
            }
            storageDataCollectionObject.addMapToList(name, status);
        }
    }
    
    /**
     * Fetches per-disk metrics labelled "<disk>_<processor>", one result per path. Unlike the file
     * system and LUN fetches, it builds no derived totals.
     */
    private Map<String, StorageDataCollectionObject> getDiskStatsData(){
        if(this.diskStatsMap==null || this.diskStatsMap.isEmpty()){
            try {
                Map<String,String> spMap = this.getSpNameIdMap();
                if(spMap!=null){
                    Map<String,String> diskNameMap = this.getDiskNameIdMap();
                    if(diskNameMap!=null){
                        String response = this.util.sendGET(this.builder.url+"/api/types/metricValue/instances?per_page=1&compact=true&filter=(path+eq+%22sp.%2A.physical.disk.%2A.readsRate%22)+OR+(path+eq+%22sp.%2A.physical.disk.%2A.readBytesRate%22)+OR+(path+eq+%22sp.%2A.physical.disk.%2A.responseTime%22)+OR+(path+eq+%22sp.%2A.physical.disk.%2A.totalCallsRate%22)+OR+(path+eq+%22sp.%2A.physical.disk.%2A.writeBytesRate%22)+OR+(path+eq+%22sp.%2A.physical.disk.%2A.writesRate%22)", this.requestHeader, this.builder.timeout, this.builder.contextKey, true);
                        Map responseMap = this.apiUtil.JSONObjectToMap(new JSONObject(response));
                        List entriesList = this.util.getListFromMap(responseMap, "entries");
                        if(entriesList==null || entriesList.isEmpty()){
                            return this.diskStatsMap;
                        }
                        this.diskStatsMap = new HashMap<>();
                        Map map, contentMap, valuesMap, diskDataMap; String path, graphName,spName, diskName; 
                        StorageDataCollectionObject sdco; double value; 
                        for (int i = 0; i < entriesList.size(); i++) {
                            map = this.util.getMapFromList(entriesList, i);
                            if(!map.containsKey("content")){
                                continue;
                            }
                            contentMap = this.util.getMapFromMap(map, "content");
                            path = this.util.getStringFromMap(contentMap, "path");
                            valuesMap = this.util.getMapFromMap(contentMap, "values");
                            if( path==null || !this.getPathGraphMap().containsKey(path) || valuesMap==null){
                                continue;
                            }
                            graphName = this.getPathGraphMap().get(path);
                            if(graphName==null || valuesMap==null){
                                continue;
                            }
                            sdco = new StorageDataCollectionObject(graphName);
                            switch (path) {
                            case "sp.*.physical.disk.*.readBytesRate":
                            case "sp.*.physical.disk.*.readsRate":
                            case "sp.*.physical.disk.*.writesRate":
                            case "sp.*.physical.disk.*.writeBytesRate":
                            case "sp.*.physical.disk.*.totalCallsRate":
                            case "sp.*.physical.disk.*.responseTime": {
                                for (Object spid1 : valuesMap.keySet()) {
                                    spName = spMap.get(spid1.toString());
                                    spName = (spName == null) ? spid1.toString() : spName;
                                    diskDataMap = this.util.getMapFromMap(valuesMap, spid1.toString());
                                    if (diskDataMap == null) {
                                        continue;
                                    }
                                    for (Object diskId : diskDataMap.keySet()) {
                                        diskName = diskNameMap.get(diskId.toString());
                                        diskName = (diskName == null) ? diskId.toString() : diskName;
                                        value = Double.parseDouble(diskDataMap.get(diskId).toString());
                                        // Example: disk "Disk 3" seen by processor "SP B" gives
                                        // "Disk 3_SP B". An unknown disk id is used as it is.
                                        sdco.addMapToList(diskName + "_" + spName, value);
                                    }
                                }
                                this.diskStatsMap.put(graphName, sdco);
                                break;
                            }
                            default:
                                break;
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                out.throwing(ex);
                this.exception.addMonitorException(ex.getMessage());
            }
        }
        return this.diskStatsMap;
    }
    
    /**
     * Built once, on first use. The metric parsers accept only paths present here, and the value
     * is the monitor name used as the result key and label. The memory paths are absent because
     * getMemoryStatsData does not consult this map.
     */
    private Map<String, String> getPathGraphMap(){
        if(this.pathGraphMap==null){
            this.pathGraphMap = new HashMap<>();
            // CPU utilization
            this.pathGraphMap.put("sp.*.cpu.summary.utilization", "RAID_CPUUSAGE");
            // CIFS data
            this.pathGraphMap.put("sp.*.cifs.global.basic.writesRate", "Controller_Cifs_WriteIO/sec");
            this.pathGraphMap.put("sp.*.cifs.global.basic.writeResponseTime", "Controller_Cifs_Write_Response_Time");
            this.pathGraphMap.put("sp.*.cifs.global.basic.writeBytesRate", "Controller_Cifs_Write/sec");
            this.pathGraphMap.put("sp.*.blockCache.global.summary.readHitsRate", "Controller_Read_HitRate");
            this.pathGraphMap.put("sp.*.blockCache.global.summary.writeHitsRate", "Controller_Write_HitRate");
            this.pathGraphMap.put("sp.*.cifs.global.basic.readBytesRate", "Controller_Cifs_Read/sec");
            this.pathGraphMap.put("sp.*.cifs.global.basic.readResponseTime", "Controller_Cifs_Read_Response_Time");
            this.pathGraphMap.put("sp.*.cifs.global.basic.readsRate", "Controller_Cifs_ReadIO/sec");
            this.pathGraphMap.put("sp.*.cifs.global.basic.totalIoCallsRate", "Controller_Cifs_TotalIO/sec");
            this.pathGraphMap.put("sp.*.cifs.global.basic.totalIoTimeRate", "Controller_Cifs_Total_Response_Time");
            
            this.pathGraphMap.put("sp.*.nfs.basic.writesRate", "Controller_NFS_WriteIO/sec");
            this.pathGraphMap.put("sp.*.nfs.basic.writeResponseTime", "Controller_NFS_Write_Response_Time");
            this.pathGraphMap.put("sp.*.nfs.basic.writeBytesRate", "Controller_NFS_Write/sec");
            this.pathGraphMap.put("sp.*.nfs.basic.totalIoTimeRate", "Controller_NFS_Total_Response_Time");
            this.pathGraphMap.put("sp.*.nfs.basic.totalIoCallsRate", "Controller_NFS_TotalIO/sec");
            this.pathGraphMap.put("sp.*.nfs.basic.readsRate", "Controller_NFS_ReadIO/sec");
            this.pathGraphMap.put("sp.*.nfs.basic.readResponseTime", "Controller_NFS_Read_Response_Time");
            this.pathGraphMap.put("sp.*.nfs.basic.readBytesRate", "Controller_NFS_Read/sec");
            // Filesystem data
            this.pathGraphMap.put("sp.*.storage.filesystem.*.writesRate", "FileSystem_WriteIO");
            this.pathGraphMap.put("sp.*.storage.filesystem.*.writeBytesRate", "FileSystem_Writes");
            this.pathGraphMap.put("sp.*.storage.filesystem.*.readsRate", "FileSystem_ReadIO");
            this.pathGraphMap.put("sp.*.storage.filesystem.*.readBytesRate", "FileSystem_Reads");
            // LUN Statistics
            this.pathGraphMap.put("sp.*.storage.lun.*.writesRate", "Lun_WriteIO");
            this.pathGraphMap.put("sp.*.storage.lun.*.writeBytesRate", "Lun_Writes");
            this.pathGraphMap.put("sp.*.storage.lun.*.totalCallsRate", "Lun_IOPS");
            this.pathGraphMap.put("sp.*.storage.lun.*.responseTime", "Lun_IOResponseTime");
            this.pathGraphMap.put("sp.*.storage.lun.*.readsRate", "Lun_ReadIO");
            this.pathGraphMap.put("sp.*.storage.lun.*.readBytesRate", "Lun_Reads");
            this.pathGraphMap.put("sp.*.storage.lun.*.queueLength", "Lun_QUEUELENGTH");
            // Network Statistics
            this.pathGraphMap.put("sp.*.net.device.*.pktsInRate", "EthernetPort_ReadIO");
            this.pathGraphMap.put("sp.*.net.device.*.pktsOutRate", "EthernetPort_WriteIO");
            this.pathGraphMap.put("sp.*.net.device.*.bytesInRate", "EthernetPort_Reads");
            this.pathGraphMap.put("sp.*.net.device.*.bytesOutRate", "EthernetPort_Writes");
            this.pathGraphMap.put("sp.*.net.basic.outBytesRate", "StorageAPI_Controller Writes/sec");
            this.pathGraphMap.put("sp.*.net.basic.inBytesRate", "StorageAPI_Controller Reads/sec");
            // Disk Statistics
            this.pathGraphMap.put("sp.*.physical.disk.*.responseTime", "Disk_Latency");
            this.pathGraphMap.put("sp.*.physical.disk.*.totalCallsRate", "Storage_Disk Throughput");
            this.pathGraphMap.put("sp.*.physical.disk.*.readsRate", "StorageAPI_Disk Reads/sec");
            this.pathGraphMap.put("sp.*.physical.disk.*.writesRate", "StorageAPI_Disk Writes/sec");
            this.pathGraphMap.put("sp.*.physical.disk.*.readBytesRate", "Disk_READBANDWIDTH");
            this.pathGraphMap.put("sp.*.physical.disk.*.writeBytesRate", "Disk_WRITEBANDWIDTH");
            // Replication Statistics
            this.pathGraphMap.put("sp.*.replication.session.*.transfer.*.readDiskRate", "Replication_ReadData/sec");
            this.pathGraphMap.put("sp.*.replication.session.*.transfer.*.writeDiskRate", "Replication_WriteData/sec");
            this.pathGraphMap.put("sp.*.replication.session.*.transfer.*.transferRate", "Replication_TotalData/sec");
            this.pathGraphMap.put("sp.*.platform.storageProcessorTemperature", "Controller_Temperature");
            
        }
        return this.pathGraphMap;
    }
    
    /**
     * Builds the file system id-to-name map page by page and, in the same pass, fileSDCO with each
     * file system's used percentage. It is rebuilt whenever the map is empty.
     */
    private Map<String,String> getFileNameIdMap(){
        if(this.fsIdNameMap==null || this.fsIdNameMap.isEmpty()){
            try {
                String fields="&per_page=2000&fields=name,sizeTotal,sizeUsed";
                int count =this.getPageCount("/api/types/filesystem/instances?with_entrycount=true&compact=true");
                // Reset before paging, so a failed page keeps the names already read in this pass.
                this.fsIdNameMap = new HashMap<>();
                this.fileSDCO = new StorageDataCollectionObject("FileSystem_Utilization");
                for(int i=1; i<=count; i++){
                    String url="/api/types/filesystem/instances?with_entrycount=true&compact=true"+fields+"&page="+i;
                    String response = this.util.sendGET(this.builder.url+url, this.requestHeader, this.builder.timeout, this.builder.contextKey, true);
                    Map responseMap = this.parseJson(response);
                    List responseList = (List) responseMap.getOrDefault("entries", new ArrayList());
                    Map map, contentMap;
                    for (int j = 0; j < responseList.size(); j++) {
                        try{
                            map = this.util.getMapFromList(responseList, j);
                            if(map==null || !map.containsKey("content")){
                                continue;
                            }
                            contentMap = this.util.getMapFromMap(map, "content");
                            if(contentMap==null){
                                continue;
                            }
                            String id = this.util.getStringFromMap(contentMap, "id");
                            String name = this.util.getStringFromMap(contentMap, "name");
                            // The name is stored before the sizes are parsed, so an entry with bad
                            // sizes still labels metrics but gets no utilization value.
                            this.fsIdNameMap.put(id, name);
                            long totalCapacity=Long.parseLong(this.util.getStringFromMap(contentMap, "sizeTotal"));
                            long usedCapacity=Long.parseLong(this.util.getStringFromMap(contentMap, "sizeUsed"));
                            // Whole-number percentage from long division. Example: used 1 and
                            // total 3 give 33.0, not 33.33. A total of 0 throws, and only this
                            // entry is recorded as an error.
                            double utilization = ((usedCapacity*100L)/totalCapacity);
                            fileSDCO.addMapToList(name, utilization);
                        }
                        catch(Exception ex){
                            out.throwing(ex);
                            this.exception.addParserException(1002, ex.getMessage());
                        }
                    }
                }
            } catch (Exception ex) {
                out.throwing(ex);
                this.exception.addMonitorException(ex.getMessage());
            }
        }
        return this.fsIdNameMap;
    }
    /**
     * Builds the LUN id-to-name map page by page with only the name field. A bad entry is recorded
     * as error 1002 and skipped.
     */
    private Map<String,String> getLunNameIDMap(){
        if(this.lunIdNameMap==null || this.lunIdNameMap.isEmpty()){
            try {
                String fields="&per_page=2000&fields=name";
                int count =this.getPageCount("/api/types/lun/instances?with_entrycount=true&compact=true");
                this.lunIdNameMap = new HashMap<>();
                for(int i=1; i<=count; i++){
                    String url="/api/types/lun/instances?with_entrycount=true&compact=true"+fields+"&page="+i;
                    String response = this.util.sendGET(this.builder.url+url, this.requestHeader, this.builder.timeout, this.builder.contextKey, true);
                    Map responseMap = this.parseJson(response);
                    List responseList = (List) responseMap.getOrDefault("entries", new ArrayList());
                    Map map, contentMap;
                    for (int j = 0; j < responseList.size(); j++) {
                        try{
                            map = this.util.getMapFromList(responseList, j);
                            if(map==null || !map.containsKey("content")){
                                continue;
                            }
                            contentMap = this.util.getMapFromMap(map, "content");
                            if(contentMap==null){
                                continue;
                            }
                            this.lunIdNameMap.put(this.util.getStringFromMap(contentMap, "id"), this.util.getStringFromMap(contentMap, "name"));
                        }
                        catch(Exception ex){
                            out.throwing(ex);
                            this.exception.addParserException(1002, ex.getMessage());
                        }
                    }
                }
            } catch (Exception ex) {
                out.throwing(ex);
                this.exception.addMonitorException(ex.getMessage());
            }
        }
        return this.lunIdNameMap;
    }
    
    /**
     * Fetches per-LUN metrics labelled "<LUN>_<processor>", one result per path. It adds
     * Lun_Bandwidth, the sum of read and write byte rates for each label.
     */
    private Map<String, StorageDataCollectionObject> getLunStatsData(){
        if(this.lunStatsMap==null || this.lunStatsMap.isEmpty()){
            try {
                Map<String,String> spMap = this.getSpNameIdMap();
                if(spMap!=null){
                    Map<String,String> lunNameMap = this.getLunNameIDMap();
                    if(lunNameMap!=null){
                        String response = this.util.sendGET(this.builder.url+"/api/types/metricValue/instances?per_page=1&compact=true&filter=(path+eq+%22sp.%2A.storage.lun.%2A.queueLength%22)+OR+(path+eq+%22sp.%2A.storage.lun.%2A.readBytesRate%22)+OR+(path+eq+%22sp.%2A.storage.lun.%2A.readsRate%22)+OR+(path+eq+%22sp.%2A.storage.lun.%2A.totalCallsRate%22)+OR+(path+eq+%22sp.%2A.storage.lun.%2A.writeBytesRate%22)+OR+(path+eq+%22sp.%2A.storage.lun.%2A.writesRate%22)+OR+(path+eq+%22sp.%2A.storage.lun.%2A.responseTime%22)", this.requestHeader, this.builder.timeout, this.builder.contextKey, true);
                        Map responseMap = this.apiUtil.JSONObjectToMap(new JSONObject(response));
                        List entriesList = this.util.getListFromMap(responseMap, "entries");
                        if(entriesList==null || entriesList.isEmpty()){
                            return this.lunStatsMap;
                        }
                        // Only bandwidth is summed here. Lun_IOPS comes straight from the
                        // totalCallsRate path.
                        Map<String,Double> totalBandwidth = new HashMap<>();
                        this.lunStatsMap = new HashMap<>();
                        Map map, contentMap, valuesMap, lunDataMap; String path, graphName,spName, lunName; 
                        StorageDataCollectionObject sdco; double value, current;
                        for (int i = 0; i < entriesList.size(); i++) {
                            map = this.util.getMapFromList(entriesList, i);
                            if(!map.containsKey("content")){
                                continue;
                            }
                            contentMap = this.util.getMapFromMap(map, "content");
                            path = this.util.getStringFromMap(contentMap, "path");
                            valuesMap = this.util.getMapFromMap(contentMap, "values");
                            if( path==null || !this.getPathGraphMap().containsKey(path) || valuesMap==null){
                                continue;
                            }
                            graphName = this.getPathGraphMap().get(path);
                            if(graphName==null){
                                continue;
                            }
                            switch (path) {
                            case "sp.*.storage.lun.*.queueLength":
                            case "sp.*.storage.lun.*.readBytesRate":
                            case "sp.*.storage.lun.*.readsRate":
                            case "sp.*.storage.lun.*.writeBytesRate":
                            case "sp.*.storage.lun.*.writesRate":
                            case "sp.*.storage.lun.*.responseTime":
                            case "sp.*.storage.lun.*.totalCallsRate":
                                sdco = new StorageDataCollectionObject(graphName);
                                for(Object spid1 : valuesMap.keySet()){
                                    spName =spMap.get(spid1.toString());
                                    spName = (spName==null)?spid1.toString():spName;
                                    lunDataMap = this.util.getMapFromMap(valuesMap, spid1.toString());
                                    if(lunDataMap==null){
                                        continue;
                                    }
                                    for(Object lunId1 : lunDataMap.keySet()){
                                        lunName = lunNameMap.get(lunId1.toString());
                                        lunName = (lunName==null)?lunId1.toString():lunName;
                                        value = Double.parseDouble(lunDataMap.get(lunId1).toString());
                                        sdco.addMapToList(lunName+"_"+spName, value);
                                        // Example: read bytes 200 and write bytes 300 for one
                                        // label give a Lun_Bandwidth of 500.
                                        if(path.equals("sp.*.storage.lun.*.readBytesRate") || path.equals("sp.*.storage.lun.*.writeBytesRate")){
                                            current = totalBandwidth.getOrDefault(lunName+"_"+spName, 0.0);
                                            totalBandwidth.put(lunName+"_"+spName, value+current);
                                        }
                                    }
                                }
                                this.lunStatsMap.put(graphName, sdco);
                                break;
                            default:
                                break;
                            }
                        }
                        if(!totalBandwidth.isEmpty()){
                            sdco = new StorageDataCollectionObject("Lun_Bandwidth");
                            for(String name : totalBandwidth.keySet()){
                                sdco.addMapToList(name, totalBandwidth.get(name));
                            }
                            this.lunStatsMap.put("Lun_Bandwidth", sdco);
                        }
                        
                    }
                }
            } catch (Exception ex) {
                out.throwing(ex);
                this.exception.addMonitorException(ex.getMessage());
            }
        }
        return this.lunStatsMap;
    }
    /**
     * Fetches processor-level and per-port network metrics in one query. It adds
     * EthernetPORT_TOTALIOPS (packets in plus out) and EthernetPort_Bandwidth (bytes in plus out)
     * for each "<port>_<processor>" label.
     */
    private Map<String, StorageDataCollectionObject> getNetworkStatMap(){
        if(this.networkStatsMap==null || this.networkStatsMap.isEmpty()){
            try {
                Map<String,String> spMap = this.getSpNameIdMap();
                if(spMap!=null){
                    Map<String,String> ethPortName = this.getPortNameIdMap();
                    if(ethPortName!=null){
                        String response = this.util.sendGET(this.builder.url+"/api/types/metricValue/instances?compact=true&per_page=1&filter=(path+eq+%22sp.%2A.net.device.%2A.bytesInRate%22)+OR+(path+eq+%22sp.%2A.net.device.%2A.bytesOutRate%22)+OR+(path+eq+%22sp.%2A.net.device.%2A.pktsInRate%22)+OR+(path+eq+%22sp.%2A.net.device.%2A.pktsOutRate%22)+OR+(path+eq+%22sp.%2A.net.basic.inBytesRate%22)+OR+(path+eq+%22sp.%2A.net.basic.outBytesRate%22)", this.requestHeader, this.builder.timeout, this.builder.contextKey, true);
                        Map responseMap = this.apiUtil.JSONObjectToMap(new JSONObject(response));
                        List entriesList = this.util.getListFromMap(responseMap, "entries");
                        if(entriesList==null || entriesList.isEmpty()){
                            return this.networkStatsMap;
                        }
                        Map<String,Double> totalIOMap = new HashMap<>();
                        Map<String,Double> totalBandwidth = new HashMap<>();
                        this.networkStatsMap = new HashMap<>();
                        Map map, contentMap, valuesMap, portDataMap; String path, graphName,spName,portName; 
                        StorageDataCollectionObject sdco; double value, current;
                        for (int i = 0; i < entriesList.size(); i++) {
                            map = this.util.getMapFromList(entriesList, i);
                            if(!map.containsKey("content")){
                                continue;
                            }
                            contentMap = this.util.getMapFromMap(map, "content");
                            path = this.util.getStringFromMap(contentMap, "path");
                            valuesMap = this.util.getMapFromMap(contentMap, "values");
                            if( path==null || !this.getPathGraphMap().containsKey(path) || valuesMap==null){
                                continue;
                            }
                            graphName = this.getPathGraphMap().get(path);
                            if(graphName==null){
                                continue;
                            }
                            sdco = new StorageDataCollectionObject(graphName);
                            switch (path) {
                            // The processor-level paths have one number per storage processor, and
                            // those values are labelled with the processor name only.
                            case "sp.*.net.basic.outBytesRate":
                            case "sp.*.net.basic.inBytesRate":
                                for(Object id1 : valuesMap.keySet()){
                                    spName =spMap.get(id1.toString());
                                    spName = (spName==null)?id1.toString():spName;
                                    sdco.addMapToList(spName, valuesMap.get(id1));
                                }
                                this.networkStatsMap.put(graphName, sdco);
                                break;
                            // The device-level paths nest port id under processor id. Port ids are
                            // named through the ethernet port map, or left raw when not found
                            // there.
                            case "sp.*.net.device.*.pktsOutRate":
                            case "sp.*.net.device.*.pktsInRate":
                            case "sp.*.net.device.*.bytesOutRate":
                            case "sp.*.net.device.*.bytesInRate":
                                for(Object spid1 : valuesMap.keySet()){
                                    spName =spMap.get(spid1.toString());
                                    spName = (spName==null)?spid1.toString():spName;
                                    portDataMap = this.util.getMapFromMap(valuesMap, spid1.toString());
                                    if(portDataMap==null){
                                        continue;
                                    }
                                    for(Object portId1 : portDataMap.keySet()){
                                        portName = ethPortName.get(portId1.toString());
                                        portName = (portName==null)?portId1.toString():portName;
                                        value = Double.parseDouble(portDataMap.get(portId1).toString());
                                        sdco.addMapToList(portName+"_"+spName, value);
                                        // Packet rates feed TOTALIOPS and byte rates feed
                                        // Bandwidth. Example: 40 packets in and 60 out give 100.
                                        if(path.equals("sp.*.net.device.*.pktsOutRate") || path.equals("sp.*.net.device.*.pktsInRate")){
                                            current = totalIOMap.getOrDefault(portName+"_"+spName, 0.0);
                                            totalIOMap.put(portName+"_"+spName, value+current);
                                        }
                                        else{
                                            current = totalBandwidth.getOrDefault(portName+"_"+spName, 0.0);
                                            totalBandwidth.put(portName+"_"+spName, value+current);
                                        }
                                    }
                                }
                                this.networkStatsMap.put(graphName, sdco);
                                break;
                            default:
                                break;
                            }
                        }
                        if(!totalIOMap.isEmpty()){
                            sdco = new StorageDataCollectionObject("EthernetPORT_TOTALIOPS");
                            for(String name : totalIOMap.keySet()){
                                sdco.addMapToList(name, totalIOMap.get(name));
                            }
                            this.networkStatsMap.put("EthernetPORT_TOTALIOPS", sdco);
                        }
                        if(!totalBandwidth.isEmpty()){
                            sdco = new StorageDataCollectionObject("EthernetPort_Bandwidth");
                            for(String name : totalBandwidth.keySet()){
                                sdco.addMapToList(name, totalBandwidth.get(name));
                            }
                            this.networkStatsMap.put("EthernetPort_Bandwidth", sdco);
                        }
                    }
                }
            } catch (Exception ex) {
                out.throwing(ex);
                this.exception.addMonitorException(ex.getMessage());
            }
        }
        return this.networkStatsMap;
    }

    /**
     * Starts a real-time metric query and returns its id, or null when there is no header map, the
     * POST fails or the response lacks content.id. The CSRF token captured at login must be sent
     * with this POST.
     */
    private String createRealTimeStat(Map bodyMap){
        try{
            // Works on a clone, so the token header does not stay on the shared requestHeader.
            Properties headerProps = (Properties) this.requestHeader.clone();
            if(this.builder.headersMap==null){
                return null;
            }
            // Properties rejects null values. If no token was captured, this throws and the method
            // returns null after recording a monitor error.
            headerProps.setProperty("EMC-CSRF-TOKEN", this.builder.headersMap.get("EMC-CSRF-TOKEN"));
            String response = this.util.sendPOST(this.builder.url+"/api/types/metricRealTimeQuery/instances?compact=true", headerProps, this.builder.timeout, this.apiUtil.mapToJSON(bodyMap), this.builder.contextKey, true);
            Map responseMap = this.apiUtil.JSONObjectToMap(new JSONObject(response));
            Map contentMap = this.util.getMapFromMap(responseMap, "content");
            return this.util.getStringFromMap(contentMap, "id");
        } catch (Exception ex) {
            out.throwing(ex);
            this.exception.addMonitorException(ex.getMessage());
        }
        return null;
    }

    /**
     * Polls the query result until entries appear or the retries run out, then returns an empty
     * list. The interval and retry count are read from AdvancedReport.properties on every call; if
     * the file cannot be read, the exception goes to the caller.
     */
    private List pollMetricQueryResult(String queryId) throws Exception {
        Properties advancedReportProps = new Properties();
        try (FileInputStream propsStream = new FileInputStream(FileConstants.CONF_DIR + "AdvancedReport.properties")) {
            advancedReportProps.load(propsStream);
        }
        // Defaults are a 3000 ms wait and 3 attempts, so in the worst case the defaults spend
        // about 9 seconds waiting.
        int metricPollInterval = Integer.parseInt(advancedReportProps.getProperty("METRIC_POLL_INTERVAL_MS", "3000"));
        int metricPollMaxRetries = Integer.parseInt(advancedReportProps.getProperty("METRIC_POLL_MAX_RETRIES", "3"));

        // The query id is added to the filter as it is, without encoding.
        String url = this.builder.url + "/api/types/metricQueryResult/instances?compact=true&filter=queryId+eq+" + queryId;
        for (int attempt = 1; attempt <= metricPollMaxRetries; attempt++) {
            // An interval of -1 disables the wait, and the attempts then run back to back.
            if (metricPollInterval != -1) {
                try {
                    out.info("pollMetricQueryResult: waiting for " + metricPollInterval + " ms before attempt " + attempt + " for queryId=" + queryId);
                    // The wait comes before each attempt, the first one included, so the device
                    // has time to gather samples after the query was created.
                    Thread.sleep(metricPollInterval);
                } catch (InterruptedException ie) {
                    // Restores the interrupt flag and stops polling, then falls through to return
                    // an empty list.
                    Thread.currentThread().interrupt();
                    out.info("pollMetricQueryResult: interrupted while waiting, queryId=" + queryId);
                    break;
                }
            }
            try {
                out.info("pollMetricQueryResult: attempt " + attempt + " of " + metricPollMaxRetries + " for queryId=" + queryId);
                String response = this.util.sendGET(url, this.requestHeader, this.builder.timeout, this.builder.contextKey, true);
                Map responseMap = this.apiUtil.JSONObjectToMap(new JSONObject(response));
                List entriesList = this.util.getListFromMap(responseMap, "entries");
                if (entriesList != null && !entriesList.isEmpty()) {
                    return entriesList;
                }
                out.info("pollMetricQueryResult: entries empty on attempt " + attempt + " for queryId=" + queryId);
            } catch (Exception ex) {
                // A failed attempt is recorded and the next one still runs.
                out.throwing(ex);
                this.exception.addMonitorException(ex.getMessage());
            }
        }
        out.warning("pollMetricQueryResult: all " + metricPollMaxRetries + " retries exhausted for queryId=" + queryId + ", returning empty list");
        return Collections.emptyList();
    }
    
    /**
     * Creates a real-time query for replication rates and processor temperature, then turns the
     * polled entries into results keyed by monitor name. It is cached like the other metric maps
     * and refetched while null or empty.
     */
    private Map<String, StorageDataCollectionObject> getReplicationStatData(){
        try{
            if(this.replicationStatsMap==null || this.replicationStatsMap.isEmpty()){
                Map bodyMap = new HashMap<>();
                ArrayList<String> pathList = new ArrayList<>();
                pathList.add("sp.*.platform.storageProcessorTemperature");
                pathList.add("sp.*.replication.session.*.transfer.*.readDiskRate");
                pathList.add("sp.*.replication.session.*.transfer.*.transferRate");
                pathList.add("sp.*.replication.session.*.transfer.*.writeDiskRate");
                bodyMap.put("paths", pathList);
                // The interval goes into the query body as the string "5".
                bodyMap.put("interval", "5");
                Map<String,String> spMap = this.getSpNameIdMap();
                if(spMap!=null){
                    String id = this.createRealTimeStat(bodyMap);
                    if(id != null){
                        // May block for the full retry budget of pollMetricQueryResult before
                        // returning.
                        List entriesList = this.pollMetricQueryResult(id);
                        if(entriesList==null || entriesList.isEmpty()){
                            return this.replicationStatsMap;
                        }
                        this.replicationStatsMap = new HashMap<>();
                        Map map, contentMap, valuesMap, replicationDataMap,replicationValueMap; String path, graphName; StorageDataCollectionObject sdco;
                        for (int i = 0; i < entriesList.size(); i++) {
                            map = this.util.getMapFromList(entriesList, i);
                            if(!map.containsKey("content")){
                                continue;
                            }
                            contentMap = this.util.getMapFromMap(map, "content");
                            path = this.util.getStringFromMap(contentMap, "path");
                            valuesMap = this.util.getMapFromMap(contentMap, "values");
                            if(path==null || !this.getPathGraphMap().containsKey(path) || valuesMap==null){
                                continue;
                            }
                            graphName = this.getPathGraphMap().get(path);
                            if(graphName==null){
                                continue;
                            }
                            sdco = new StorageDataCollectionObject(graphName);
                            switch (path) {
                            case "sp.*.replication.session.*.transfer.*.readDiskRate":
                            case "sp.*.replication.session.*.transfer.*.transferRate":
                            case "sp.*.replication.session.*.transfer.*.writeDiskRate":
                                for(Object spid : valuesMap.keySet()){
                                    try {
                                        String spName =spMap.get(spid.toString());
                                        spName = (spName==null)?spid.toString():spName;
                                        replicationDataMap = this.util.getMapFromMap(valuesMap, spid.toString());
                                        if(replicationDataMap==null){
                                            continue;
                                        }
                                        for(Object replId : replicationDataMap.keySet()){
                                            replicationValueMap = this.util.getMapFromMap(replicationDataMap, replId.toString());
                                            if(replicationValueMap==null){
                                                continue;
                                            }
                                            // Each replication session value is a map, and its
                                            // "current" field is stored. The label uses the raw
                                            // session id with the processor name, for example
                                            // "<session id>_SP A".
                                            sdco.addMapToList(replId+"_"+spName, replicationValueMap.get("current"));
                                        }
                                    } catch (Exception ex) {
                                        out.throwing(ex);
                                        this.exception.addParserException(1002, ex.getMessage());
                                    }
                                }
                                this.replicationStatsMap.put(graphName, sdco);
                                break;
                            // Temperature values are flat per processor and labelled with the
                            // processor name.
                            case "sp.*.platform.storageProcessorTemperature":
                                for(Object spId : valuesMap.keySet()){
                                    String name =spMap.get(spId.toString());
                                    name = (name==null)?spId.toString():name;
                                    sdco.addMapToList(name, valuesMap.get(spId));
                                }
                                this.replicationStatsMap.put(graphName, sdco);
                                break;
                            default:
                                break;
                            }
                        }
                    }
                    
                }
            }
        }
        catch(Exception ex){
            out.throwing(ex);
            this.exception.addMonitorException(ex.getMessage());
        }
        return this.replicationStatsMap;
    }
    
    /**
     * Computes memory used as a percentage for each storage processor, from a real-time query of
     * total and used bytes. It is cached once non-null and left null when nothing usable came
     * back, so a later call retries.
     */
    private StorageDataCollectionObject getMemoryStatsData(){
        if(this.memorySDCO==null){
            try{
                Map bodyMap = new HashMap<>();
                ArrayList<String> pathList = new ArrayList<>();
                pathList.add("sp.*.memory.summary.totalBytes");
                pathList.add("sp.*.memory.summary.totalUsedBytes");
                bodyMap.put("paths", pathList);
                bodyMap.put("interval", "5");
                Map<String,String> spMap = this.getSpNameIdMap();
                if(spMap != null){
                    String id = this.createRealTimeStat(bodyMap);
                    if(id != null){
                        List entriesList = this.pollMetricQueryResult(id);
                        if(entriesList==null || entriesList.isEmpty()){
                            return this.memorySDCO;
                        }
                        // Collects total and used per processor id across the two path entries
                        // before any percentage is computed.
                        Map<String,Map<String,Double>> utilMap = new HashMap<>();
                        Map entryMap, contentMap, valuesMap; String path;
                        for(int i=0; i<entriesList.size(); i++){
                            try {
                                entryMap = this.util.getMapFromList(entriesList, i);
                                if(!entryMap.containsKey("content")){
                                    continue;
                                }
                                contentMap = this.util.getMapFromMap(entryMap, "content");
                                path = this.util.getStringFromMap(contentMap, "path");
                                valuesMap = this.util.getMapFromMap(contentMap, "values");
                                if(path==null || valuesMap==null){
                                    continue;
                                }
                                for(Object spId1 : valuesMap.keySet()){
                                    // Each processor's map is fetched or created and stored back,
                                    // so the second path adds to the values the first one set.
                                    Map<String, Double> map = utilMap.getOrDefault(spId1.toString(), new HashMap<>());
                                    double value = Double.parseDouble(""+valuesMap.get(spId1));
                                    if("sp.*.memory.summary.totalBytes".equals(path)){
                                        map.put("total", value);
                                    }
                                    else if("sp.*.memory.summary.totalUsedBytes".equals(path)){
                                        map.put("used", value);
                                    }
                                    utilMap.put(spId1.toString(), map);
                                }
                            } catch (Exception ex) {
                                out.throwing(ex);
                                this.exception.addParserException(ex.getMessage());
                            }
                        }
                        if(!utilMap.isEmpty()){
                            Map<String, Double> map;
                            this.memorySDCO = new StorageDataCollectionObject("RAID_MEMORYUSAGE");
                            for(String spId1 : utilMap.keySet()){
                                map = utilMap.getOrDefault(spId1,new HashMap());
                                if(map.containsKey("total") && map.containsKey("used")){
                                    // Example: used 6.0 and total 8.0 give 75.0. A processor
                                    // missing either value is left out.
                                    double val = (map.get("used")*100)/map.get("total");
                                    // Labelled with the processor name, or with the raw id when
                                    // the name is unknown.
                                    this.memorySDCO.addMapToList(spMap.getOrDefault(spId1, spId1), val);
                                }
                            }
                        }
                    }
                }
            }
            catch(Exception ex){
                out.throwing(ex);
                this.exception.addMonitorException(ex.getMessage());
            }
        }
        return this.memorySDCO;
    }

    /**
     * Returns each pool's used percentage, or null when the pool list is empty or the request
     * fails. The caller skips a null result.
     */
    private StorageDataCollectionObject getPoolUtilization() {
        StorageDataCollectionObject sdco = null;
        try {
            String response = this.util.sendGET(this.builder.url+"/api/types/pool/instances?with_entrycount=true&compact=true&fields=health,name,type,sizeTotal,sizeUsed,sizeFree,type", this.requestHeader, this.builder.timeout, this.builder.contextKey, true);
            Map responseMap = this.parseJson(response);
            List responseList = (List) responseMap.getOrDefault("entries", new ArrayList());
            if(responseList!=null && responseList.size()>0){
                sdco=new StorageDataCollectionObject("Storagepool_Utilization");
                Map map, contentMap;
                for (int i = 0; i < responseList.size(); i++) {
                    map = this.util.getMapFromList(responseList, i);
                    if(map==null || !map.containsKey("content")){
                        continue;
                    }
                    contentMap = this.util.getMapFromMap(map, "content");
                    if(contentMap==null){
                        continue;
                    }
                    try{
                        String name=this.util.getStringFromMap(contentMap, "name");
                        long totalCapacity=Long.parseLong(this.util.getStringFromMap(contentMap, "sizeTotal"));
                        long usedCapacity=Long.parseLong(this.util.getStringFromMap(contentMap, "sizeUsed"));
                        // Whole-number percentage from long division. Example: used 2 and total 3
                        // give 66.0. A total of 0 throws, and that pool is recorded and skipped.
                        double utilization = ((usedCapacity*100L)/totalCapacity);
                        sdco.addMapToList(name, utilization);
                    }
                    catch(Exception ex){
                        out.throwing(ex);
                        this.exception.addParserException(ex.getMessage());
                    }
                }
            }
        } catch (Exception ex) {
            out.throwing(ex);
            this.exception.addMonitorException(ex.getMessage());
        }
        return sdco;
    }
    
    /**
     * Ends the session with a logout POST. The token is added only when one was captured, and the
     * body asks for local cleanup only.
     */
    public void closeConnection(){
        try{
            Map bodyMap=new HashMap();
            bodyMap.put("localCleanupOnly", "true");
            Properties headerProps = (Properties) this.requestHeader.clone();
            if(this.builder.headersMap!=null && this.builder.headersMap.get("EMC-CSRF-TOKEN")!=null){
                headerProps.setProperty("EMC-CSRF-TOKEN", this.builder.headersMap.get("EMC-CSRF-TOKEN"));
            }
            this.util.sendPOST(this.builder.url+"/api/types/loginSessionInfo/action/logout", headerProps, this.builder.timeout, this.apiUtil.mapToJSON(bodyMap), this.builder.contextKey, true);
        }
        catch(Exception ex){
            ex.printStackTrace();
            // Logout failure is recorded only as a minor error with code 1001, since the
            // collection work is already done by then.
            this.exception.addMinorException(1001, ex.getMessage());
        }
    }
    
}
