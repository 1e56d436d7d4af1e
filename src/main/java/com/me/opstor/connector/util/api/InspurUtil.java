/*
 * Models an Inspur storage array and collects its monitor values. It uses two channels: a
 * token-authenticated REST API under builder.url plus "/rest", and SNMP, which supplies disk,
 * power-supply and fan data. testConnection builds the SNMP target, logs in (storing the token in
 * requestHeader, which every later GET sends), then probes one SNMP OID. modelRaid builds the
 * array component first and stops if that fails; it then adds disks, nodes, pools, volumes and
 * hardware to one StorageObject and releases the SNMP target. getPerformanceMonitors sends each
 * polled name to a branch of monitorDetails, sharing cached profile and pool responses within one
 * cycle. Failures are recorded in the shared StorageException with a code instead of being thrown,
 * and the current step carries on or ends quietly.
 */
package com.me.opstor.connector.util.api;

import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.snmp.beans.SnmpTarget;
import com.adventnet.snmp.snmp2.SnmpVar;
import com.adventnet.snmp.snmp2.SnmpVarBind;
import com.me.opstor.common.SANLogger;
import com.me.opstor.constants.StorageInstanceBuilder;
import com.me.opstor.constants.StorageSNMPOID;
import com.me.opstor.framework.StorageObject;
import com.me.opstor.framework.component.DiskComponent;
import com.me.opstor.framework.component.HardwareComponent;
import com.me.opstor.framework.component.NodeComponent;
import com.me.opstor.framework.component.RaidComponent;
import com.me.opstor.framework.component.StoragePoolComponent;
import com.me.opstor.framework.component.VolumeComponent;
import com.me.opstor.framework.exception.StorageException;
import com.me.opstor.framework.exception.StorageExceptionResponse;
import com.me.opstor.utils.SANUtil;
import com.me.opstor.utils.SnmpUtil;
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

public class InspurUtil {
    /**
     * Supplied by the caller and also handed to each StorageObject built in modelRaid, so the
     * caller reads the results here. Codes passed in this class: 1001 for connection and array, 7
     * disks, 3 nodes, 8 pools, 9 volumes, 5 power supplies and fans; monitor failures go through
     * addMonitorException without a code.
     */
    private StorageException exception = null;  //To contain any exception caught during modelling
    /**
     * The constructor overwrites urlPrefix on this object, so every endpoint below resolves to
     * builder.url + "/rest" + path.
     */
    public StorageInstanceBuilder builder = null; //to contain All builder properties
    /**
     * Sends every GET and POST and does the map lookups and readable-to-bytes conversions that all
     * parsing steps depend on.
     */
    private StorageAPIUtil util;
    private APIUtil apiUtil = APIUtil.getInstance();
    private final SANLogger out = new SANLogger(InspurUtil.class.getName());
    /**
     * Empty until loginAPISession adds the JSON content headers and the token. Every request in
     * this class passes this object, so a call made before a successful login goes out without a
     * token.
     */
    private Properties requestHeader = new Properties();
    /**
     * Passed as the last argument of every request. It is never reassigned, so it stays true for
     * the life of the instance.
     */
    private boolean ignoreHostNameVerifier = true;
    /**
     * Set by modelRaid from getArrayDetails. getDiskDetails calls addDiskCount on it, which is why
     * the array step must succeed before disks are read.
     */
    private RaidComponent raid = null;
    /**
     * Stays null until setSNMPTarget runs, and only testConnection calls that. modelRaid checks
     * for null and skips the SNMP steps, then releases the target in its finally block.
     */
    private SnmpTarget target = null;
    
    // Cache for array details API response to avoid duplicate calls
    private Map cachedArrayResponse = null;
    
    //Constructor
    public InspurUtil(StorageInstanceBuilder builder, StorageException exception, StorageAPIUtil util) {
        // The builder is kept by reference, so setting urlPrefix next also changes the caller's
        // builder object.
        this.builder = builder;
        // Fixed here rather than read from the device properties; each endpoint string below is
        // appended after this prefix.
        this.builder.urlPrefix = "/rest";
        this.util = util;
        this.exception = exception;
    }
    
    private void setSNMPTarget(Properties props){
        // Replaces any earlier target. snmpTest treats a null result as a failed initialisation
        // and records a parser exception.
        this.target = new SANUtil().buildSNMPTarget(props);
    }
    
    // discovery modules
    public boolean testConnection() throws Exception{
        // The target must exist before snmpTest runs. Because && short-circuits, a failed login
        // skips the SNMP probe entirely, so only the API failure is recorded.
        setSNMPTarget(builder.deviceProps);
        this.util.toggleResponsePrint();
        return this.loginAPISession() && this.snmpTest();
    }
    
    /**
     * This method is responsible for testing the API connection.
     * It does the following:
     * 1. logs in to the API session
     * @return true if all the tests succeed, false otherwise.
     * @throws Exception
     */
    public boolean testAPIConnection() throws Exception {
        // This path never builds the SNMP target. A later modelRaid on the same instance therefore
        // skips disks, power supplies and fans and models only the REST data.
        this.util.toggleResponsePrint();
        return this.loginAPISession();
    }
    
    /**
     * This method performs a basic SNMP test for Inspur storage
     * @return true if the SNMP test is successful, false otherwise
     */
    private boolean snmpTest(){
        // Stays false unless a non-null variable comes back. Every failure path records an
        // exception before returning.
        boolean discovered = false;
        
        // Check if SNMP target is available
        if (target == null) {
            // Returns before any network traffic. This is recorded as a parser exception, not a
            // critical one, so it is reported differently from a timeout.
            out.warning("[InspurStorageDiscovery] SNMP target is null, skipping SNMP test. Check if snmpversion/version property is set in deviceProps");
            this.exception.addParserException(1001, "SNMP target initialization failed - snmpversion property may be missing");
            return false;
        }
    	
    	try {
    		// Test SNMP connectivity with a single OID get
    		this.target.setObjectIDList(new String[]{StorageSNMPOID.INSPUR_STORAGESTATUS});
    		SnmpVarBind snmpVarBind = this.target.snmpGetVariableBinding();
    		// A null binding is handled as a timeout or no response, and the target's error string
    		// is logged for diagnosis.
    		if(snmpVarBind != null){
    			SnmpVar var = snmpVarBind.getVariable();
    			if(var != null){
    				String result = var.toString();
    				out.info("[Inspur] SNMP Test Connection Response is  : " + result);
    				// Any non-null value counts as success; its content is only logged and not
    				// checked.
    				discovered = true;
    			} else {
    				out.warning("[Inspur] Test Connection failed, SNMP Variable is null");
    			}
    		} else {
    			out.warning("[Inspur] Test Connection failed, Request Timed Out Or No response , Error String : "+this.target.getErrorString());
    			// Recorded as critical with the Request_Timed_Out message, so the discovery caller
    			// sees it as a connection failure.
    			this.exception.addCriticalException(1001, 
    					StorageExceptionResponse.getResponse(StorageExceptionResponse.ExceptionType.Request_Timed_Out));
    		}
    	} catch (Exception e) {
    		// Exceptions thrown by the SNMP call are recorded as critical with their message, and
    		// discovered stays false.
    		this.exception.addCriticalException(1001, e.getMessage());
    	}
    	return discovered;
    }
    
    /**
     * This method is responsible for logging in to the Inspur storage API session.
     * It performs the following:
     * 1. Sets content type and accept headers
     * 2. Prepares authentication payload
     * 3. Makes POST request to login endpoint
     * 4. Extracts token from response
     * 5. Sets token in request headers for subsequent requests
     * @return true if the login is successful, false otherwise.
     */
    private boolean loginAPISession(){
        // Becomes true only when a usable token is found. Callers use this flag as the login
        // result, and testConnection uses it to decide whether to run the SNMP probe.
        boolean discovered = false;
        try{
            // Setting request headers
            this.requestHeader.setProperty("Content-type", "application/json");
            this.requestHeader.setProperty("Accept", "application/json");

            // The login body is a JSON object with "name" and "password", taken from the
            // deviceProps username and password properties.
            Map userMap = new HashMap();
            userMap.put("name", builder.deviceProps.getProperty("username"));
            userMap.put("password", builder.deviceProps.getProperty("password"));

            // Posts the credentials to the endpoint name exactly as written. The raw response text
            // must be valid JSON, otherwise the JSONObject constructor on the next line throws and
            // the catch records a critical exception.
            String response = this.util.sendPOST(builder.url + builder.urlPrefix + "/security/mulitydevicytoken", requestHeader, builder.apitimeout, apiUtil.mapToJSON(userMap), null, ignoreHostNameVerifier);
            Map responseMap = this.apiUtil.JSONObjectToMap(new JSONObject(response));
            Map data = this.util.getMapFromMap(responseMap, "data");
            // When the response has no "data" object, the method returns false without recording
            // any exception, so the caller sees a failed login with no message.
            if(data != null){
                // The token is rejected when the key is absent, the value is empty, or the value
                // is the text "null" in any letter case. Any of these records
                // Authentication_Failed.
                if(!data.containsKey("token") || this.util.getStringFromMap(data, "token").isEmpty() || "null".equalsIgnoreCase(this.util.getStringFromMap(data, "token"))){
                    this.exception.addCriticalException(1001, 
                        StorageExceptionResponse.getResponse(StorageExceptionResponse.ExceptionType.Authentication_Failed));
                }
                else{
                    discovered = true;
                    String token = this.util.getStringFromMap(data, "token");
                    // The same token is sent under two header names on every later request. Both
                    // are set here, so a new login replaces both at once.
                    this.requestHeader.setProperty("X-Auth-Token", token);
                    this.requestHeader.setProperty("X-Target-Device-Auth-Token", token);
                }
            }
        }
        catch(Exception ex){
            // Parse errors and request failures land here as critical exceptions with the
            // exception message.
            out.throwing(ex);
            this.exception.addCriticalException(1001, ex.getMessage());
        }
        out.info("[Inspur] API Test Connection : "+ discovered);
        return discovered;
    }
    
    public StorageObject modelRaid(){
        // The StorageObject shares builder and exception with this class. Components registered by
        // each step below go into it, and the whole object is returned unless the array step
        // fails.
        StorageObject stdobj = new StorageObject(builder, exception);
        try{
            // The array must be modelled first: it supplies the raid that getDiskDetails counts
            // disks into. A null here means the profile request or its parsing failed, and the
            // method returns null instead of a partial object. The finally block still runs on
            // that return.
            this.raid = this.getArrayDetails(stdobj); 
            if(this.raid == null){
                return null;
            }
            if(this.target != null){
                // Disk data comes only from SNMP, so without a target the disk count on the array
                // stays at whatever RaidComponent starts with.
                this.getDiskDetails(stdobj);
            } else {
                out.warning("[InspurUtil][modelRaid] SNMP target is null, skipping disk details collection");
            }
            // Nodes, pools and volumes come from REST and run whether or not SNMP is available.
            // Each step catches its own failures, so one failing does not stop the next.
            this.getNodeDetails(stdobj);
            this.getPoolDetails(stdobj);
            this.getVolumeDetails(stdobj);
            if(this.target != null){
                // Power supplies and fans are read after the REST steps. They reuse the same
                // target, each setting its own OID list first.
                this.getPowerSupplyDetails(stdobj);
                this.getFanDetails(stdobj);
            } else {
                out.warning("[InspurUtil][modelRaid] SNMP target is null, skipping hardware details collection");
            }
        } 
        catch(Exception ex){
            out.throwing(ex);
            // Each step catches its own exceptions, so this records only failures that escape
            // them, as a parser exception with code 1001.
            this.exception.addParserException(1001, ex.getMessage());
        }
        finally{
            if(this.target != null){
                // Runs on every exit path, including the early null return. The field keeps
                // pointing at the released target afterwards.
                this.target.releaseResources();
            }
        }
        return stdobj; 
    }
    
    private RaidComponent getArrayDetails(StorageObject object) {
        // This local shadows the field. modelRaid assigns the returned value to the field, and a
        // null return means nothing was registered.
        RaidComponent raid = new RaidComponent();
        try{
            // Fetches the device profile. The same endpoint is read again by fetchArrayResponse
            // and the NFS_Client_Connections monitor, each with its own request.
            String response = this.util.sendGET(this.builder.url + this.builder.urlPrefix + "/device/profile", requestHeader, this.builder.apitimeout, this.ignoreHostNameVerifier);
            Map responseMap = this.apiUtil.JSONObjectToMap(new JSONObject(response));
            Map data = this.util.getMapFromMap(responseMap, "data");
            // The array name from data serves as id and name. It is also the display name unless
            // builder.moName is set, in which case moName wins.
            String name = this.util.getStringFromMap(data, "name"); 
            raid.id = name;
            raid.moName = this.builder.moName == null ? name : this.builder.moName;  
            raid.name = name;
            // Model and version are read from the top level of the response, beside "data", not
            // from inside it.
            raid.model = this.util.getStringFromMap(responseMap, "model");
            raid.version = this.util.getStringFromMap(responseMap, "version");
            raid.vendor = "Inspur";
            
            // Calculate capacities
            Map capacityInfo = this.util.getMapFromMap(data, "capacityInfo");
            String totalCapacityStr = this.util.getStringFromMap(capacityInfo, "total");
            String usedCapacityStr = this.util.getStringFromMap(capacityInfo, "used");
            
            // Convert capacity strings to bytes
            double totalCapacityBytes = this.util.readableToBytes(totalCapacityStr);
            double usedCapacityBytes = this.util.readableToBytes(usedCapacityStr);
            
            // Set capacities as strings
            raid.rawCapacity = String.valueOf(totalCapacityBytes);
            raid.configuredCapacity = raid.rawCapacity;
            raid.freeCapacity = String.valueOf(totalCapacityBytes - usedCapacityBytes);
            raid.usedCapacity = String.valueOf(usedCapacityBytes);
            // A fresh map is created here, which replaces anything the component may already hold
            // in additionalData.
            raid.additionalData = new HashMap<>();
            
            String status = this.util.getStringFromMap(data, "status");
            // Maps the code "0" to Normal, "1" to Warning and "2" to Severe; any other text gives
            // Unknown. A null status makes the switch throw NullPointerException, which the catch
            // turns into a null return, so modelRaid then returns null.
            switch(status){
                case "0":
                    raid.additionalData.put("status", "Normal");
                    break;
                case "1":
                    raid.additionalData.put("status", "Warning");
                    break;
                case "2":
                    raid.additionalData.put("status", "Severe");
                    break;
                default:
                    raid.additionalData.put("status", "Unknown");
            }
            // Registration is the last step, so an exception anywhere above leaves nothing
            // registered for the array.
            object.registerComponent(raid.id,raid);
            return raid;
        } catch(Exception e){
            out.warning("[InspurUtil][getArrayDetails]Exception occured while modelling Array, Message : " + e.getMessage());
            // Recorded as a parser exception with code 1001. The null return stops modelRaid
            // before any other component is read.
            this.exception.addParserException(1001, e.getMessage());
            return null;
        }
    }
    
    private void getDiskDetails(StorageObject object) {
        try{
            // Loads the disk table columns into the target. The code treats each inner array of
            // the result as one disk, whose columns are in the order of this OID list.
            this.target.setObjectIDList(StorageSNMPOID.INSPUR_DISKATTRIBUTES);
            SnmpVarBind[][] snmpVarBinds = this.target.snmpGetAllVariableBindings();
            if(snmpVarBinds != null) {
                for(SnmpVarBind[] disk: snmpVarBinds){
                    if(disk != null){
                        // After conversion, index 0 is the disk name, 1 its location, 2 a type
                        // code and 3 an online code. A row shorter than four columns throws, which
                        // aborts the remaining disks.
                        String[] responseData = SnmpUtil.processResponse(disk);
                        out.fine("[InspurUtil][getDiskDetails] responseData :: "+Arrays.toString(responseData));
                        DiskComponent diskObject = new DiskComponent();
                        diskObject.name = responseData[0];  
                        diskObject.location = responseData[1];  
                        // Type codes: "1" HDD, "2" SSD, "3" NVMe, anything else Unknown.
                        switch(responseData[2]){
                            case "1":
                                diskObject.diskType = "HDD";
                                break;
                            case "2":
                                diskObject.diskType = "SSD";
                                break;
                            case "3":
                                diskObject.diskType = "NVMe";
                                break;
                            default:
                                diskObject.diskType = "Unknown";
                        }
                        
                        // "1" selects the first entry of the component's diskOnlineStatus array
                        // and "0" the second. Any other value gives the literal "Unknown".
                        switch(responseData[3]){
                            case "1":
                                diskObject.onlineStatus = diskObject.diskOnlineStatus[0];
                                break;
                            case "0":
                                diskObject.onlineStatus = diskObject.diskOnlineStatus[1];
                                break;
                            default:
                                diskObject.onlineStatus = "Unknown";
                        }  
                        // The id is the disk name, so two rows with the same name register under
                        // the same id.
                        diskObject.id = diskObject.name;  
                        object.registerComponent(diskObject.id,diskObject);
                        // Counts only registered disks. This relies on raid being non-null, which
                        // modelRaid ensures by returning early when the array step fails.
                        this.raid.addDiskCount(); 
                    } else {
                        // A null row is logged and skipped; the remaining rows are still
                        // processed.
                        out.warning("[InspurUtil][modelDisks]snmpvarbind[] for disk is null");
                    }
                }
            } else {
                    out.warning("[InspurUtil][modelDisks]snmpvarbind[][] for disk is null");
            }
        } catch(Exception e){
            out.warning("[InspurUtil][modelDisks]Exception occured while modelling DISKS, Message : " + e.getMessage());
            // Code 7 marks disk failures. Because the try wraps the whole loop, disks registered
            // before the error stay in the object.
            this.exception.addParserException(7, e.getMessage());
        }
     }
    
    private void getNodeDetails(StorageObject object) {
        try{
            // Lists the cluster nodes. The monitor branches call the same endpoint again on their
            // own, without a cache.
            String response = this.util.sendGET(this.builder.url + this.builder.urlPrefix + "/cluster/node", requestHeader, this.builder.apitimeout, this.ignoreHostNameVerifier);
            Map responseMap = this.apiUtil.JSONObjectToMap(new JSONObject(response));
            List data = this.util.getListFromMap(responseMap, "data");
            if(data != null){
                for(Object obj: data){
                    // Each element must be a map. Any other type throws ClassCastException, which
                    // ends the loop and is recorded with code 3.
                    Map node = (Map) obj;
                    if(node != null){
                        NodeComponent nodeObject = new NodeComponent();
                        nodeObject.name = this.util.getStringFromMap(node, "name");
                        nodeObject.id = nodeObject.name;
                        nodeObject.ipAddress = this.util.getStringFromMap(node, "ip");
                        
                        // Convert capacities from readable to bytes (as String)
                        nodeObject.totalCapacity = String.valueOf(this.util.readableToBytes(this.util.getStringFromMap(node, "nodeTotalCapacity")));
                        nodeObject.freeCapacity = String.valueOf(this.util.readableToBytes(this.util.getStringFromMap(node, "nodeFreeCapacity")));
                        nodeObject.usedCapacity = String.valueOf(this.util.readableToBytes(this.util.getStringFromMap(node, "nodeUsedCapacity")));
                        
                        String status = this.util.getStringFromMap(node, "runningStatus");
                        // runningStatus "0" is Offline and "1" is Online; anything else is
                        // Unknown. The Storage_Node_Status monitor repeats this same mapping.
                        switch(status){
                            case "0":
                                nodeObject.status = "Offline";
                                break;
                            case "1":
                                nodeObject.status = "Online";
                                break;
                            default:
                                nodeObject.status = "Unknown";
                        }
                        
                        // totalDisk must be an integer string. A missing or non-integer value
                        // throws, which stops this node and every node after it; nodes already
                        // registered remain.
                        nodeObject.noOfDrives = Integer.parseInt(this.util.getStringFromMap(node, "totalDisk"));
                        
                        // Add serial number to additionalData map
                        String slNo = this.util.getStringFromMap(node, "devSn");
                        // Creates the map only if the component does not already have one, so any
                        // existing additionalData entries are kept.
                        if(nodeObject.additionalData == null){
                            nodeObject.additionalData = new HashMap<>();
                        }
                        // Stored under the key SERIAL_NO, even when the value is empty.
                        nodeObject.additionalData.put("SERIAL_NO", slNo);
                        object.registerComponent(nodeObject.id, nodeObject);
                    }
                }
            } 
        } catch(Exception e){
            out.warning("[InspurUtil][getNodeDetails]Exception occured while modelling Node, Message : " + e.getMessage());
            // Code 3 marks node failures.
            this.exception.addParserException(3, e.getMessage());
        }
    }
    
    private void getPoolDetails(StorageObject object) {
        try{
            // fetching data pools
            String response = this.util.sendGET(this.builder.url + this.builder.urlPrefix + "/block/pool?type=2", requestHeader, this.builder.apitimeout, this.ignoreHostNameVerifier);
            Map responseMap = this.apiUtil.JSONObjectToMap(new JSONObject(response));
            List data = this.util.getListFromMap(responseMap, "data");
            if(data != null){
                for(Object obj: data){
                    Map pool = (Map) obj;
                    if(pool != null){
                        StoragePoolComponent poolObject = new StoragePoolComponent();
                        poolObject.name = this.util.getStringFromMap(pool, "name");
                        poolObject.id = poolObject.name;
                        
                        // Convert capacities from readable to bytes (as String)
                        poolObject.totalCapacity = String.valueOf(this.util.readableToBytes(this.util.getStringFromMap(pool, "totalCapacity")));
                        poolObject.freeCapacity = String.valueOf(this.util.readableToBytes(this.util.getStringFromMap(pool, "availableCapacity")));
                        poolObject.usedCapacity = String.valueOf(this.util.readableToBytes(this.util.getStringFromMap(pool, "usedCapacity")));
                        
                        // Convert type code to string
                        poolObject.type = "0".equals(this.util.getStringFromMap(pool, "type")) ? "Erasure Coding" : "Replica";
                        
                        // Registration happens before the status map is built. If status is
                        // missing, the switch throws after this pool is already registered, and
                        // the remaining pools are skipped.
                        object.registerComponent(poolObject.id, poolObject);
                        
                        poolObject.additionalData = new HashMap<>();
                        String status = this.util.getStringFromMap(pool, "status");
                        // Codes "0" to "5" map to Normal, Degraded, Abnormal, Warning, Nearly Full
                        // and Full; anything else is Unknown. getPoolUtilization uses the same
                        // table.
                        switch(status){
                            case "0":
                                poolObject.additionalData.put("status", "Normal");
                                break;
                            case "1":
                                poolObject.additionalData.put("status", "Degraded");
                                break;
                            case "2":
                                poolObject.additionalData.put("status", "Abnormal");
                                break;
                            case "3":
                                poolObject.additionalData.put("status", "Warning");
                                break;
                            case "4":
                                poolObject.additionalData.put("status", "Nearly Full");
                                break;
                            case "5":
                                poolObject.additionalData.put("status", "Full");
                                break;
                            default:
                                poolObject.additionalData.put("status", "Unknown");
                        }
                    }
                }
            } 
        } catch(Exception e){
            out.warning("[InspurUtil][getPoolDetails]Exception occured while modelling Pool, Message : " + e.getMessage());
            // Code 8 marks pool failures.
            this.exception.addParserException(8, e.getMessage());
        }
    }
    
    private void getVolumeDetails(StorageObject object) {
        try{
            // fetching data volumes
            String response = this.util.sendGET(this.builder.url + this.builder.urlPrefix + "/block/lvm/count", requestHeader, this.builder.apitimeout, this.ignoreHostNameVerifier);
            Map responseMap = this.apiUtil.JSONObjectToMap(new JSONObject(response));
            List data = this.util.getListFromMap(responseMap, "data");
            if(data != null){
                for(Object obj: data){
                    Map volume = (Map) obj;
                    if(volume != null){
                        VolumeComponent volumeObject = new VolumeComponent();
                        // The name is read from the "volume" key and also used as the id.
                        volumeObject.name = this.util.getStringFromMap(volume, "volume");
                        volumeObject.id = volumeObject.name;
                        
                        // Convert capacities from readable to bytes
                        double totalCapacity = this.util.readableToBytes(this.util.getStringFromMap(volume, "Capacity"));
                        volumeObject.totalCapacity = String.valueOf(totalCapacity);
                        double usedCapacity = this.util.readableToBytes(this.util.getStringFromMap(volume, "usedCapacity"));
                        volumeObject.usedCapacity = String.valueOf(usedCapacity);
                        volumeObject.freeCapacity = String.valueOf(totalCapacity - usedCapacity);
                        
                        object.registerComponent(volumeObject.id, volumeObject);
                    }
                }
            } 
        } catch(Exception e){
            out.warning("[InspurUtil][getVolumeDetails]Exception occured while modelling Volume, Message : " + e.getMessage());
            // Code 9 marks volume failures.
            this.exception.addParserException(9, e.getMessage());
        }
     }
    
    private void getPowerSupplyDetails(StorageObject object){
       try{
            // Set PSU-specific OIDs
            this.target.setObjectIDList(StorageSNMPOID.INSPUR_POWERSUPPLY_ATTRIBUTES);
            SnmpVarBind[][] snmpVarBinds = this.target.snmpGetAllVariableBindings();
            if(snmpVarBinds != null){
                for(SnmpVarBind[] power: snmpVarBinds){
                    if(power != null){
                        String[] responseData = SnmpUtil.processResponse(power);
                        out.fine("[InspurUtil][getPowerSupplyDetails] responseData :: "+Arrays.toString(responseData));
                        HardwareComponent hardwareObject = new HardwareComponent();
                        // Power supplies use hardwareType 3 and fans use 2; otherwise both are
                        // built as HardwareComponent.
                        hardwareObject.hardwareType = 3;
                        hardwareObject.name = responseData[0];  // PSU name
                        hardwareObject.id = hardwareObject.name; 
                        
                        // Map PSU status (1 = Normal, 0 = Abnormal)
                        switch(responseData[1]){
                            case "0":
                                hardwareObject.status = "Abnormal";
                                break;
                            case "1":
                                hardwareObject.status = "Normal";
                                break;
                            default:
                                out.info("[DBG] Inspur HW Status: " + responseData[1] + " for OID: " + StorageSNMPOID.INSPUR_POWERSUPPLY_ATTRIBUTES[1]);
                                hardwareObject.status = "Unknown";
                        } 
                        // The id is the PSU name, so the SNMP name column must be unique within
                        // the table.
                        object.registerComponent(hardwareObject.id, hardwareObject);
                    } else {
                        out.warning("[InspurUtil][getPowerSupplyDetails] power is null");
                    }
                }
            } else{
                    out.warning("[InspurUtil][getPowerSupplyDetails]snmpVarBinds is null");
            }
        } catch(Exception e){
            out.warning("[InspurUtil][getPowerSupplyDetails]Exception occured while modelling PowerSupply, Message : " + e.getMessage());
            // Code 5 is shared with the fan step, so the message text tells the two apart.
            this.exception.addParserException(5, e.getMessage());
        }

    }
    
    private void getFanDetails(StorageObject object){ 
        try{
            // Set Fan-specific OIDs
            this.target.setObjectIDList(StorageSNMPOID.INSPUR_FAN_ATTRIBUTES);
            SnmpVarBind[][] snmpVarBinds = this.target.snmpGetAllVariableBindings();
            if(snmpVarBinds != null){
                for(SnmpVarBind[] fan: snmpVarBinds){
                    if(fan != null){
                        String[] responseData = SnmpUtil.processResponse(fan);
                        out.fine("[InspurUtil][getFanDetails] responseData :: "+Arrays.toString(responseData));
                        HardwareComponent hardwareObject = new HardwareComponent();
                        hardwareObject.hardwareType = 2;
                        hardwareObject.name = responseData[0];  // Fan name
                        hardwareObject.id = hardwareObject.name;
                        // The raw column text is stored as currentValue with no status mapping or
                        // number parsing.
                        hardwareObject.currentValue = responseData[1];
                        object.registerComponent(hardwareObject.id, hardwareObject);
                    } else {
                        out.warning("[InspurUtil][getFanDetails] fan is null");
                    }
                }
            } else{
                    out.warning("[InspurUtil][getFanDetails]snmpVarBinds is null");
            }
        } catch(Exception e){
            out.warning("[InspurUtil][getFanDetails]Exception occured while modelling Fan, Message : " + e.getMessage());
            // Uses the same code 5 as the power supplies. Fans registered before the error stay.
            this.exception.addParserException(5, e.getMessage());
        }
    }
    
 // ******************************************************************************************************************************************//
    
    public List<StorageDataCollectionObject> getPerformanceMonitors(Vector pdatas) {
        // Clear cache at the start of each monitor collection cycle
        this.cachedArrayResponse = null;
        // Both response caches are cleared at the start of each collection run. Within the run the
        // profile and the pool list are then fetched at most once each when the fetch succeeds,
        // and the next run reads fresh data.
        this.cachedPoolResponse = null;
        
        // The list gets one entry per polled item, even when fetching that item's data fails,
        // because monitorDetails adds the entry before it fetches anything.
        List<StorageDataCollectionObject> storageDataCollectionObject = new ArrayList<>();
        for (Iterator iter = pdatas.iterator(); iter.hasNext();) {
            try {
                // Each item is handled separately. An exception for one, such as a failed cast, is
                // recorded and the loop moves on to the next.
                PolledData key = (PolledData) iter.next();
                String monitor = key.getName();
                this.monitorDetails(monitor,storageDataCollectionObject);
            } catch (Exception e) {
            	out.throwing(e);
           this.exception.addMonitorException(e.getMessage());
            }
        }
        return storageDataCollectionObject;
    }
    
    private void monitorDetails(String monitorName, List<StorageDataCollectionObject> sdco) {
        StorageDataCollectionObject eachSdco = new StorageDataCollectionObject(monitorName);
        // The entry is added before any request. An unknown name or a failed fetch therefore still
        // leaves an empty entry in the result.
        sdco.add(eachSdco);
        
        // Names that match no case add nothing beyond the empty entry, since the switch has no
        // default.
        switch (monitorName){
            case "Storage_Node_Status":
               // Reports text states, so the entry is marked non-numeric before the request runs.
               eachSdco.isNumeric = false;
                try {
                    String response = this.util.sendGET(this.builder.url + this.builder.urlPrefix + "/cluster/node", requestHeader, this.builder.apitimeout, this.ignoreHostNameVerifier);
                    Map responseMap = this.apiUtil.JSONObjectToMap(new JSONObject(response));
                    List data = this.util.getListFromMap(responseMap, "data");
                    if(data != null){
                        for(Object obj: data){
                            Map node = (Map) obj;
                            if(node != null){
                                String name = this.util.getStringFromMap(node, "name"); 
                                String status = this.util.getStringFromMap(node, "runningStatus");
                                // runningStatus "0" is Offline and "1" is Online; any other value
                                // is Unknown. This matches getNodeDetails.
                                switch(status){
                                    case "0":
                                        status = "Offline";
                                        break;
                                    case "1":
                                        status = "Online";
                                        break;
                                    default:
                                        status = "Unknown";
                                }
                                eachSdco.addMapToList(name, status);                               
                            }
                        }
                    } 
                } catch (Exception e) {
                    out.throwing(e);
                    this.exception.addMonitorException(e.getMessage());
                }
                break;
            case "Node_CPUUSAGE":
                try {
                    // Set inside the try, before the request. The level=1 query here differs from
                    // the level=0 query in Storage_CPU_Utilization, and the value key differs as
                    // well.
                    eachSdco.isNumeric = true;
                    // Inspur CPU statistics API endpoint
                    String response = this.util.sendGET(this.builder.url + this.builder.urlPrefix + 
                        "/statistic/cpu?level=1&object=&type=0&firstName=&secondName=&timeType=0", requestHeader, this.builder.apitimeout, this.ignoreHostNameVerifier);
                    Map responseMap = this.apiUtil.JSONObjectToMap(new JSONObject(response));
                    List data = this.util.getListFromMap(responseMap, "data");
                    if(data != null){
                        for(Object obj: data){
                            Map node = (Map) obj;
                            if(node != null){
                                String name = this.util.getStringFromMap(node, "name"); 
                                // Get the most recent CPU usage value from the value array
                                List<Map> cpuStats = (List<Map>)this.util.getListFromMap(node, "value");
                                // Get the last (most recent) entry from the array
                                double value = ((Number)cpuStats.get(cpuStats.size()-1).get("cpuUsage")).doubleValue();
                                eachSdco.addMapToList(name, value);                               
                            }
                        }
                    }
                } catch (Exception e) {
                    out.throwing(e);
                    this.exception.addMonitorException(e.getMessage());
                }
                break;
            case "Storagepool_Utilization":
            case "Storage_StoragePool_Status":
                // Both pool monitors read the one cached pool list. getPoolUtilization sets
                // isNumeric per pool, so with no pools the flag is left at its default.
                this.getPoolUtilization(eachSdco);
                break;
            case "Capacity Utilization":
            case "RAID_CAPACITY":
            case "RAID_USED_CAPACITY":
            case "RAID_FREE_CAPACITY":
                // All four capacity monitors read the one cached profile, so one collection run
                // issues at most one successful profile request for them.
                this.getCapacityUtilization(eachSdco);
                break;
            case "Volume_Utilization":
                eachSdco.isNumeric = true;
                try {
                    // fetching volumes
                    String response = this.util.sendGET(this.builder.url + this.builder.urlPrefix + "/block/lvm/count", requestHeader, this.builder.apitimeout, this.ignoreHostNameVerifier);
                    Map responseMap = this.apiUtil.JSONObjectToMap(new JSONObject(response));
                    List data = this.util.getListFromMap(responseMap, "data");
                    if(data != null){
                        for(Object obj: data){
                            Map volume = (Map) obj;
                            if(volume != null){
                                String name = this.util.getStringFromMap(volume, "volume"); 
                                // Convert capacities from readable format to bytes
                                double totalCapacity = this.util.readableToBytes(this.util.getStringFromMap(volume, "Capacity"));
                                double usedCapacity = this.util.readableToBytes(this.util.getStringFromMap(volume, "usedCapacity"));
                                
                                // Starts at zero so a zero total reports 0 instead of dividing by
                                // zero. Example: used 200 of total 800 gives 25.0.
                                double utilization = 0;
                                if(totalCapacity != 0){
                                    utilization = (usedCapacity/totalCapacity)*100;
                                }
                                eachSdco.addMapToList(name, utilization);                               
                            }
                        }
                    } 
                } catch (Exception e) {
                    out.throwing(e);
                    this.exception.addMonitorException(e.getMessage());
                }
                break;
            case "Directory Quota Usage": {
                eachSdco.isNumeric = true;
                // The flag is set here, and the percentages are computed by
                // getDirectoryQuotaUsage.
                this.getDirectoryQuotaUsage(eachSdco);
                break;
            }
            case "Storage_CPU_Utilization":
                eachSdco.isNumeric = true;
                try {
                    // Inspur CPU statistics API endpoint
                    String response = this.util.sendGET(this.builder.url + this.builder.urlPrefix + 
                        "/statistic/cpu?level=0&object=&type=0&firstName=&secondName=&timeType=0", requestHeader, this.builder.apitimeout, this.ignoreHostNameVerifier);
                    Map responseMap = this.apiUtil.JSONObjectToMap(new JSONObject(response));
                    List data = this.util.getListFromMap(responseMap, "data");
                    if(data != null){
                        for(Object obj: data){
                            Map cpu = (Map) obj;
                            if(cpu != null){
                                String name = this.util.getStringFromMap(cpu, "name"); 
                                // Get the most recent CPU usage value from the value array
                                List<Map> utilization = (List<Map>)this.util.getListFromMap(cpu, "value");
                                // Get the last (most recent) entry from the array
                                double value = ((Number)utilization.get(utilization.size()-1).get("averageUsage")).doubleValue();
                                eachSdco.addMapToList(name, value);                               
                            }
                        }
                    }
                } catch (Exception e) {
                    out.throwing(e);
                    this.exception.addMonitorException(e.getMessage());
                }
                break;
            case "Storage Throughput":
            case "Raid Reads/sec":
            case "Raid Writes/sec":
                eachSdco.isNumeric = true;
                try {
                    // Inspur IOPS statistics API endpoint
                    String response = this.util.sendGET(this.builder.url + this.builder.urlPrefix + 
                        "/statistic/iops?level=0&object=&type=0&firstName=cluster&secondName=&timeType=0", requestHeader, this.builder.apitimeout, this.ignoreHostNameVerifier);
                    Map responseMap = this.apiUtil.JSONObjectToMap(new JSONObject(response));
                    List data = this.util.getListFromMap(responseMap, "data");
                    if(data != null){
                        for(Object obj: data){
                            Map net = (Map) obj;
                            if(net != null){
                                String name = this.util.getStringFromMap(net, "name"); 
                                // Get the most recent IOPS values from the value array
                                List<Map> utilization = (List<Map>)this.util.getListFromMap(net, "value");
                                // A null or empty sample list skips this entry quietly, unlike the
                                // CPU branches, which throw.
                                if(utilization != null && !utilization.isEmpty()){
                                    // Get the last (most recent) entry from the array
                                    Map latestUtilization = utilization.get(utilization.size()-1);
                                    Double value = null;
                                    
                                    // Handle different monitor types
                                    switch (monitorName) {
                                        case "Storage Throughput":
                                            // Use totalIops field directly
                                            Object totalIopsObj = latestUtilization.get("totalIops");
                                            // Only numeric JSON values are used. A string or a
                                            // missing field leaves value null, and the entry is
                                            // then not added.
                                            if(totalIopsObj != null && totalIopsObj instanceof Number) {
                                                value = ((Number) totalIopsObj).doubleValue();
                                            }
                                            break;
                                        case "Raid Reads/sec":
                                            // Use readIops field
                                            Object readIopsObj = latestUtilization.get("readIops");
                                            if(readIopsObj != null && readIopsObj instanceof Number) {
                                                value = ((Number) readIopsObj).doubleValue();
                                            }
                                            break;
                                        case "Raid Writes/sec":
                                            // Use writeIops field
                                            Object writeIopsObj = latestUtilization.get("writeIops");
                                            if(writeIopsObj != null && writeIopsObj instanceof Number) {
                                                value = ((Number) writeIopsObj).doubleValue();
                                            }
                                            break;
                                    }
                                    
                                    // An entry is added only when the chosen field held a number,
                                    // so a name can be missing from the result without any
                                    // exception.
                                    if(value != null){
                                        eachSdco.addMapToList(name, value);
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    out.throwing(e);
                    this.exception.addMonitorException(e.getMessage());
                }
                break;
            case "RAID_Total_Throughput":
            case "Raid_WriteData/sec":
            case "Raid_ReadData/sec":
                eachSdco.isNumeric = true;
                try {
                    // Inspur bandwidth statistics API endpoint
                    String response = this.util.sendGET(this.builder.url + this.builder.urlPrefix + 
                        "/statistic/bandth?level=0&object=&type=0&firstName=cluster&secondName=&timeType=0", requestHeader, this.builder.apitimeout, this.ignoreHostNameVerifier);
                    Map responseMap = this.apiUtil.JSONObjectToMap(new JSONObject(response));
                    List data = this.util.getListFromMap(responseMap, "data");
                    if(data != null){
                        for(Object obj: data){
                            Map net = (Map) obj;
                            if(net != null){
                                String name = this.util.getStringFromMap(net, "name"); 
                                // Get the most recent bandwidth values from the value array
                                List<Map> utilization = (List<Map>)this.util.getListFromMap(net, "value");
                                if(utilization != null && !utilization.isEmpty()){
                                    // Get the last (most recent) entry from the array
                                    Map latestUtilization = utilization.get(utilization.size()-1);
                                    Double value = null;
                                    
                                    // Handle different monitor types
                                    switch (monitorName) {
                                        case "RAID_Total_Throughput":
                                            // Use totalBandth field directly
                                            Object totalBandObj = latestUtilization.get("totalBandth");
                                            // A non-numeric or missing field leaves value null,
                                            // and the entry is skipped below.
                                            if(totalBandObj != null && totalBandObj instanceof Number) {
                                                value = ((Number) totalBandObj).doubleValue();
                                            }
                                            break;
                                        case "Raid_WriteData/sec":
                                            // Use writeBandth field
                                            Object writeBandObj = latestUtilization.get("writeBandth");
                                            if(writeBandObj != null && writeBandObj instanceof Number) {
                                                value = ((Number) writeBandObj).doubleValue();
                                            }
                                            break;
                                        case "Raid_ReadData/sec":
                                            // Use readBandth field
                                            Object readBandObj = latestUtilization.get("readBandth");
                                            if(readBandObj != null && readBandObj instanceof Number) {
                                                value = ((Number) readBandObj).doubleValue();
                                            }
                                            break;
                                    }
                                    
                                    if(value != null){
                                        eachSdco.addMapToList(name, value);
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    out.throwing(e);
                    this.exception.addMonitorException(e.getMessage());
                }
                break;
            case "Node_CPU_Status":
                // Collect per-node and per-CPU status for all nodes
                try {
                    // Takes one request for the node list and then one more per node. The try
                    // wraps the outer loop, so a failure for one node skips every node after it.
                    String nodeResponse = this.util.sendGET(this.builder.url + this.builder.urlPrefix + "/cluster/node", requestHeader, this.builder.apitimeout, this.ignoreHostNameVerifier);
                    Map nodeResponseMap = this.apiUtil.JSONObjectToMap(new JSONObject(nodeResponse));
                    List nodeData = this.util.getListFromMap(nodeResponseMap, "data");
                    if(nodeData != null){
                        for(Object nodeObj: nodeData){
                            Map node = (Map) nodeObj;
                            if(node != null){
                                String nodeName = this.util.getStringFromMap(node, "name");
                                // Set only once a node exists. With an empty node list the flag
                                // keeps the default it has in StorageDataCollectionObject.
                                eachSdco.isNumeric = false;
                                String response = this.util.sendGET(this.builder.url + this.builder.urlPrefix + "/device/cpu//" + nodeName, requestHeader, this.builder.apitimeout, this.ignoreHostNameVerifier);
                                Map responseMap = this.apiUtil.JSONObjectToMap(new JSONObject(response));
                                List data = this.util.getListFromMap(responseMap, "data");
                                if(data != null){
                                    for(Object obj: data){
                                        Map cpu = (Map) obj;
                                        if(cpu != null){
                                            // Label: <Node Name>_<CPU ID>
                                            String name = nodeName + "_" + this.util.getStringFromMap(cpu, "id");
                                            String health = this.util.getStringFromMap(cpu, "healthyStatus");
                                            // healthyStatus "0" is Normal and "1" is Abnormal;
                                            // anything else is Unknown.
                                            switch(health){
                                                case "0":
                                                    health = "Normal";
                                                    break;
                                                case "1":
                                                    health = "Abnormal";
                                                    break;
                                                default:
                                                    health = "Unknown";
                                            }    
                                            eachSdco.addMapToList(name, health);
                                        }
                                    }
                                } 
                            }
                        }
                    }
                } catch (Exception e) {
                    out.throwing(e);
                    this.exception.addMonitorException(e.getMessage());
                }
                break;
            case "Node_Memory_Status":
                // Collect per-node and per-memory-component status for all nodes
                try {
                    // Follows the same per-node pattern as Node_CPU_Status against the memory
                    // endpoint. The health is read from the "status" key, not from healthyStatus.
                    String nodeResponse = this.util.sendGET(this.builder.url + this.builder.urlPrefix + "/cluster/node", requestHeader, this.builder.apitimeout, this.ignoreHostNameVerifier);
                    Map nodeResponseMap = this.apiUtil.JSONObjectToMap(new JSONObject(nodeResponse));
                    List nodeData = this.util.getListFromMap(nodeResponseMap, "data");
                    if(nodeData != null){
                        for(Object nodeObj: nodeData){
                            Map node = (Map) nodeObj;
                            if(node != null){
                                String nodeName = this.util.getStringFromMap(node, "name");
                                eachSdco.isNumeric = false;
                                String response = this.util.sendGET(this.builder.url + this.builder.urlPrefix + "/device/memory//" + nodeName, requestHeader, this.builder.apitimeout, this.ignoreHostNameVerifier);
                                Map responseMap = this.apiUtil.JSONObjectToMap(new JSONObject(response));
                                List data = this.util.getListFromMap(responseMap, "data");
                                if(data != null){
                                    for(Object obj: data){
                                        Map mem = (Map) obj;
                                        if(mem != null){
                                            // Label: <Node Name>_<Memory ID>
                                            String name = nodeName + "_" + this.util.getStringFromMap(mem, "id");
                                            String health = this.util.getStringFromMap(mem, "status");
                                            // "0" is Normal and "1" is Abnormal; any other value
                                            // is Unknown.
                                            switch(health){
                                                case "0":
                                                    health = "Normal";
                                                    break;
                                                case "1":
                                                    health = "Abnormal";
                                                    break;
                                                default:
                                                    health = "Unknown";
                                            }
                                            eachSdco.addMapToList(name, health);
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    out.throwing(e);
                    this.exception.addMonitorException(e.getMessage());
                }
                break;
            case "Node_Disk_Status":
                // Collect per-node and per-disk status for all nodes
                try {
                    // Here "data" is a map that holds diskList, unlike the CPU and memory
                    // endpoints, where data is the list itself.
                    String nodeResponse = this.util.sendGET(this.builder.url + this.builder.urlPrefix + "/cluster/node", requestHeader, this.builder.apitimeout, this.ignoreHostNameVerifier);
                    Map nodeResponseMap = this.apiUtil.JSONObjectToMap(new JSONObject(nodeResponse));
                    List nodeData = this.util.getListFromMap(nodeResponseMap, "data");
                    if(nodeData != null){
                        for(Object nodeObj : nodeData){
                            Map node = (Map) nodeObj;
                            if(node != null){
                                String nodeName = this.util.getStringFromMap(node, "name");
                                eachSdco.isNumeric = false;
                                String response = this.util.sendGET(this.builder.url + this.builder.urlPrefix + "/device/disk//" + nodeName, requestHeader, this.builder.apitimeout, this.ignoreHostNameVerifier);
                                Map responseMap = this.apiUtil.JSONObjectToMap(new JSONObject(response));
                                Map data = this.util.getMapFromMap(responseMap, "data");
                                List diskList = this.util.getListFromMap(data, "diskList");
                                if(diskList != null){
                                    for(Object obj : diskList){
                                        Map disk = (Map) obj;
                                        if(disk != null){
                                            // Label: <Node Name>_<Disk ID>
                                            String diskId = this.util.getStringFromMap(disk, "diskId");
                                            String name = nodeName + "_" + diskId;
                                            String health = this.util.getStringFromMap(disk, "diskStatus");
                                            // The meaning of the codes is reversed from the CPU
                                            // and memory branches: "1" is Normal and "0" is
                                            // Abnormal, while "-1" means No Disk.
                                            switch(health){
                                                case "-1":
                                                    health = "No Disk";
                                                    break;
                                                case "0":
                                                    health = "Abnormal";
                                                    break;
                                                case "1":
                                                    health = "Normal";
                                                    break;
                                                default:
                                                    health = "Unknown";
                                            }
                                            eachSdco.addMapToList(name, health);
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    out.throwing(e);
                    this.exception.addMonitorException(e.getMessage());
                }
                break;
            case "Node_Disk_Health_Status":
                // Collect per-node and per-disk health status for all nodes
                try {
                    // Requests the same per-node disk endpoint again, independently of
                    // Node_Disk_Status, and reads a different field.
                    String nodeResponse = this.util.sendGET(this.builder.url + this.builder.urlPrefix + "/cluster/node", requestHeader, this.builder.apitimeout, this.ignoreHostNameVerifier);
                    Map nodeResponseMap = this.apiUtil.JSONObjectToMap(new JSONObject(nodeResponse));
                    List nodeData = this.util.getListFromMap(nodeResponseMap, "data");
                    if(nodeData != null){
                        for(Object nodeObj : nodeData){
                            Map node = (Map) nodeObj;
                            if(node != null){
                                String nodeName = this.util.getStringFromMap(node, "name");
                                eachSdco.isNumeric = false;
                                String response = this.util.sendGET(this.builder.url + this.builder.urlPrefix + "/device/disk//" + nodeName, requestHeader, this.builder.apitimeout, this.ignoreHostNameVerifier);
                                Map responseMap = this.apiUtil.JSONObjectToMap(new JSONObject(response));
                                Map data = this.util.getMapFromMap(responseMap, "data");
                                List diskList = this.util.getListFromMap(data, "diskList");
                                if(diskList != null){
                                    for(Object obj : diskList){
                                        Map disk = (Map) obj;
                                        if(disk != null){
                                            // Label: <Node Name>_<Disk ID>
                                            String diskId = this.util.getStringFromMap(disk, "diskId");
                                            String name = nodeName + "_" + diskId;
                                            String health = this.util.getStringFromMap(disk, "data_health_status");
                                            // Codes: "-1" Fault, "0" Warning, "1" Normal; "2" and
                                            // any other value give Unknown.
                                            switch(health){
                                                case "-1":
                                                    health = "Fault";
                                                    break;
                                                case "0":
                                                    health = "Warning";
                                                    break;
                                                case "1":
                                                    health = "Normal";
                                                    break;
                                                case "2":
                                                    health = "Unknown";
                                                    break;
                                                default:
                                                    health = "Unknown";
                                            }
                                            eachSdco.addMapToList(name, health);
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    out.throwing(e);
                    this.exception.addMonitorException(e.getMessage());
                }
                break;
            case "Node_Disk_Usage":
                // Collect per-node and per-disk usage metrics for all nodes
                eachSdco.isNumeric = true;
                try {
                    String nodeResponse = this.util.sendGET(this.builder.url + this.builder.urlPrefix + "/cluster/node", requestHeader, this.builder.apitimeout, this.ignoreHostNameVerifier);
                    Map nodeResponseMap = this.apiUtil.JSONObjectToMap(new JSONObject(nodeResponse));
                    List nodeData = this.util.getListFromMap(nodeResponseMap, "data");
                    if(nodeData != null){
                        for(Object nodeObj : nodeData){
                            Map node = (Map) nodeObj;
                            if(node != null){
                                String nodeName = this.util.getStringFromMap(node, "name");
                                // This endpoint path uses a single slash before the node name,
                                // unlike the cpu, memory and disk paths.
                                String response = this.util.sendGET(this.builder.url + this.builder.urlPrefix + "/device/diskusage/" + nodeName, requestHeader, this.builder.apitimeout, this.ignoreHostNameVerifier);
                                Map responseMap = this.apiUtil.JSONObjectToMap(new JSONObject(response));
                                List data = this.util.getListFromMap(responseMap, "data");
                                if(data != null){
                                    for(Object obj : data){
                                        Map disk = (Map) obj;
                                        if(disk != null){
                                            // Label: <Node Name>_<Disk Symbol>
                                            String diskSymbol = this.util.getStringFromMap(disk, "diskSymbol");
                                            String name = nodeName + "_" + diskSymbol;
                                            String usageStr = this.util.getStringFromMap(disk, "diskUsage");
                                            // Extract numeric value
                                            double usage = 0;
                                            try {
                                                // Removes every character except digits and dots
                                                // before parsing, so "45.5%" becomes 45.5. A minus
                                                // sign is removed as well, so "-5" becomes 5. Text
                                                // that leaves no number, or has two dots, fails to
                                                // parse.
                                                usage = Double.parseDouble(usageStr.replaceAll("[^0-9.]", ""));
                                            } catch (Exception nfe) {
                                                out.warning("[InspurUtil][Node_Disk_Usage] Invalid diskUsage value: " + usageStr + " for disk: " + name);
                                                // A null or unparsable usage skips only this disk;
                                                // the other disks and nodes continue.
                                                continue;
                                            }
                                            eachSdco.addMapToList(name, usage);
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    out.throwing(e);
                    this.exception.addMonitorException(e.getMessage());
                }
                break;
            case "Node_NIC_Status":
                // Label: <Node Name>_<NIC Name>
                eachSdco.isNumeric = false;
                try {
                    String nodeResponse = this.util.sendGET(this.builder.url + this.builder.urlPrefix + "/cluster/node", requestHeader, this.builder.apitimeout, this.ignoreHostNameVerifier);
                    Map nodeResponseMap = this.apiUtil.JSONObjectToMap(new JSONObject(nodeResponse));
                    List nodeData = this.util.getListFromMap(nodeResponseMap, "data");
                    if(nodeData != null){
                        for(Object nodeObj : nodeData){
                            Map node = (Map) nodeObj;
                            if(node != null){
                                String nodeName = this.util.getStringFromMap(node, "name");
                                String response = this.util.sendGET(this.builder.url + this.builder.urlPrefix + "/device/nic/" + nodeName, requestHeader, this.builder.apitimeout, this.ignoreHostNameVerifier);
                                Map responseMap = this.apiUtil.JSONObjectToMap(new JSONObject(response));
                                List data = this.util.getListFromMap(responseMap, "data");
                                if(data != null){
                                    for(Object obj : data){
                                        Map nic = (Map) obj;
                                        if(nic != null){
                                            String nicName = this.util.getStringFromMap(nic, "name");
                                            String name = nodeName + "_" + nicName;
                                            String healthyStatus = this.util.getStringFromMap(nic, "healthyStatus");
                                            String runningStatus = this.util.getStringFromMap(nic, "runningStatus");
                                            // Normal if healthyStatus == "0" and runningStatus == "1", else Abnormal
                                            String status = ("0".equals(healthyStatus) && "1".equals(runningStatus)) ? "Normal" : "Abnormal";
                                            eachSdco.addMapToList(name, status);
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    out.throwing(e);
                    this.exception.addMonitorException(e.getMessage());
                }
                break;
            case "NFS_Client_Connections":
                eachSdco.isNumeric = true;
                try {
                    // Requests the profile directly instead of using fetchArrayResponse, so this
                    // monitor does not share the cached response.
                    String response = this.util.sendGET(this.builder.url + this.builder.urlPrefix + "/device/profile", requestHeader, this.builder.apitimeout, this.ignoreHostNameVerifier);
                    Map responseMap = this.apiUtil.JSONObjectToMap(new JSONObject(response));
                    Map data = this.util.getMapFromMap(responseMap, "data");
                    if(data != null){
                        String name = this.util.getStringFromMap(data, "name");
                        // When the array name is missing or empty, the monitor name is used as the
                        // label, so a value is still reported.
                        if(name == null || name.isEmpty()) {
                            name = "NFS_Client_Connections";
                        }
                        String sessionStr = this.util.getStringFromMap(data, "nfsSessionNumber");
                        double sessions = 0;
                        try {
                            // Bad text logs a warning and reports 0. A null value makes
                            // Double.parseDouble throw NullPointerException, which this catch does
                            // not handle; the outer catch then records it, and no value is added.
                            sessions = Double.parseDouble(sessionStr);
                        } catch (NumberFormatException nfe) {
                            out.warning("[InspurUtil][NFS_Client_Connections] Invalid nfsSessionNumber value: " + sessionStr);
                        }
                        eachSdco.addMapToList(name, sessions);
                    }
                } catch (Exception e) {
                    out.throwing(e);
                    this.exception.addMonitorException(e.getMessage());
                }
                break;
            
        }
    }
    
    /**
     * Fetches and caches the array details API response for reuse by monitor methods
     * @return The cached array detail API response Map, or null if unable to fetch
     */
    private Map fetchArrayResponse() {
        // The cache is filled only on success. After a failed fetch it stays null, so the next
        // caller in the same run tries again and records another exception if that also fails.
        if (this.cachedArrayResponse == null) {
            try {
                String response = this.util.sendGET(this.builder.url + this.builder.urlPrefix + "/device/profile", requestHeader, this.builder.apitimeout, this.ignoreHostNameVerifier);
                // Caches the whole parsed response, not just "data"; getCapacityUtilization
                // extracts data itself.
                this.cachedArrayResponse = this.apiUtil.JSONObjectToMap(new JSONObject(response));
            } catch (Exception e) {
                out.throwing(e);
                this.exception.addMonitorException(e.getMessage());
            }
        }
        return this.cachedArrayResponse;
    }
    
    /**
     * Calculates and adds capacity utilization monitors to the provided StorageDataCollectionObject
     * @param eachSdco StorageDataCollectionObject to add capacity and utilization data to
     * Uses cached array details API response to extract and convert capacity values
     */
    private void getCapacityUtilization(StorageDataCollectionObject eachSdco) {
        try {
            Map responseMap = this.fetchArrayResponse();
            if (responseMap == null) {
                // fetchArrayResponse has already recorded the failure, so this returns without
                // adding a value.
                return; // Already logged in fetchArrayResponse
            }
            
            Map data = this.util.getMapFromMap(responseMap, "data");
            // A response without "data" is recorded as a monitor exception, and no value is
            // reported.
            if(data == null){
                out.warning("[InspurUtil][getCapacityUtilization] 'data' map is null in response");
                this.exception.addMonitorException("Array details response data is null");
                return;
            }
            
            String name = this.util.getStringFromMap(data, "name");
            Map capacityInfo = this.util.getMapFromMap(data, "capacityInfo");
            if(capacityInfo == null){
                out.warning("[InspurUtil][getCapacityUtilization] 'capacityInfo' map is null in response");
                this.exception.addMonitorException("Array capacity info is null");
                return;
            }
            
            // Convert capacities from readable format to bytes
            double totalCapacityBytes = this.util.readableToBytes(this.util.getStringFromMap(capacityInfo, "total"));
            double usedCapacityBytes = this.util.readableToBytes(this.util.getStringFromMap(capacityInfo, "used"));
            double utilization = 0;
            if (totalCapacityBytes != 0) {
                utilization = (usedCapacityBytes / totalCapacityBytes) * 100;
            }
            
            // Add appropriate value based on graph name
            switch (eachSdco.graphName) {
                case "Capacity Utilization":
                    eachSdco.addMapToList(name, utilization);
                    break;
                case "RAID_CAPACITY":
                    eachSdco.addMapToList(name, totalCapacityBytes);
                    break;
                case "RAID_USED_CAPACITY":
                    eachSdco.addMapToList(name, usedCapacityBytes);
                    break;
                case "RAID_FREE_CAPACITY":
                    // Free is derived as total minus used, matching the freeCapacity that
                    // getArrayDetails computes during modelling.
                    eachSdco.addMapToList(name, totalCapacityBytes - usedCapacityBytes);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            out.throwing(e);
            this.exception.addMonitorException(e.getMessage());
        }
    }
    
    // Cache for pool details API response to avoid duplicate calls
    @SuppressWarnings("rawtypes")
    private List cachedPoolResponse = null;
    
    /**
     * Fetches and caches the pool details API response for reuse by monitor methods
     * @return The cached pool detail API response List, or null if unable to fetch
     */
    @SuppressWarnings("rawtypes")
    private List fetchPoolResponse() {
        // Only a non-null list is kept. If the fetch fails or the response has no list, the cache
        // stays empty and the next pool monitor in the run fetches again.
        if (this.cachedPoolResponse == null) {
            try {
                String response = this.util.sendGET(this.builder.url + this.builder.urlPrefix + "/block/pool?type=2", requestHeader, this.builder.apitimeout, this.ignoreHostNameVerifier);
                Map responseMap = this.apiUtil.JSONObjectToMap(new JSONObject(response));
                // Keeps only the data list, which is what getPoolUtilization iterates.
                this.cachedPoolResponse = this.util.getListFromMap(responseMap, "data");
            } catch (Exception e) {
                out.throwing(e);
                this.exception.addMonitorException(e.getMessage());
            }
        }
        return this.cachedPoolResponse;
    }
    
    /**
     * Calculates and adds storage pool utilization monitors to the provided StorageDataCollectionObject
     * @param eachSdco StorageDataCollectionObject to add pool utilization data to
     * Uses cached pool details API response to extract and convert capacity values
     */
    @SuppressWarnings("unchecked")
    private void getPoolUtilization(StorageDataCollectionObject eachSdco) {
        try {
            // Both pool monitors run through this method, and each computes utilization and status
            // for every pool but reports only the one its graphName asks for.
            List data = this.fetchPoolResponse();
            if(data != null){
                for(Object obj: data){
                    Map pool = (Map) obj;
                    if(pool != null){
                        String name = this.util.getStringFromMap(pool, "name");
                        // Convert capacities from readable format to bytes
                        double totalCapacityBytes = this.util.readableToBytes(this.util.getStringFromMap(pool, "totalCapacity"));
                        double usedCapacityBytes = this.util.readableToBytes(this.util.getStringFromMap(pool, "usedCapacity"));
                        double utilization = 0;
                        // A zero total keeps utilization at 0. Example: used 30 of total 120 gives
                        // 25.0.
                        if(totalCapacityBytes != 0){
                            utilization = (usedCapacityBytes/totalCapacityBytes)*100;
                        }
                        String status = this.util.getStringFromMap(pool, "status");
                        // Uses the same code table as getPoolDetails: "0" to "5" map to Normal,
                        // Degraded, Abnormal, Warning, Nearly Full and Full; anything else is
                        // Unknown. A null status throws and stops the loop.
                        switch(status){
                            case "0":
                                status = "Normal";
                                break;
                            case "1":
                                status = "Degraded";
                                break;
                            case "2":
                                status = "Abnormal";
                                break;
                            case "3":
                                status = "Warning";
                                break;
                            case "4":
                                status = "Nearly Full";
                                break;
                            case "5":
                                status = "Full";
                                break;
                            default:
                                status = "Unknown";
                        }
                        // isNumeric is set per pool. If the list is empty it is never set, and the
                        // entry keeps its default.
                        switch (eachSdco.graphName) {
                            case "Storagepool_Utilization":
                                eachSdco.addMapToList(name, utilization);
                                eachSdco.isNumeric = true;
                                break;
                            case "Storage_StoragePool_Status":
                                eachSdco.addMapToList(name, status);                                                          
                                eachSdco.isNumeric = false;
                                break;
                            default:
                                break;
                        }
                    }
                }
            } 
        } catch (Exception e) {
            out.throwing(e);
            this.exception.addMonitorException(e.getMessage());
        }
    }
    
    /**
     * Calculates and adds directory quota usage monitors to the provided StorageDataCollectionObject
     * @param eachSdco StorageDataCollectionObject to add directory usage data to
     * Uses directory quota API to calculate used capacity as percentage of hard threshold
     */
    @SuppressWarnings("unchecked")
    private void getDirectoryQuotaUsage(StorageDataCollectionObject eachSdco) {
        try {
            // Requests a single page of at most 500 directory quotas, starting at offset 0;
            // entries beyond that are not read.
            String response = this.util.sendGET(this.builder.url + this.builder.urlPrefix + "/file/quota/directory/all?offset=0&limit=500", requestHeader, this.builder.apitimeout, this.ignoreHostNameVerifier);
            Map responseMap = this.apiUtil.JSONObjectToMap(new JSONObject(response));
            List data = this.util.getListFromMap(responseMap, "data");
            if(data != null){
                for(Object obj: data){
                    Map quota = (Map) obj;
                    if(quota != null){
                        String path = this.util.getStringFromMap(quota, "path");
                        String capacityStr = this.util.getStringFromMap(quota, "capacity");
                        double hardThreshold = 0;
                        int hardUnit = 0;
                        try {
                            // A non-numeric threshold or unit skips only this path. A null
                            // threshold makes Double.parseDouble throw NullPointerException, which
                            // this catch does not take, so the outer catch ends the whole loop.
                            hardThreshold = Double.parseDouble(this.util.getStringFromMap(quota, "hardthreshold"));
                            hardUnit = Integer.parseInt(this.util.getStringFromMap(quota, "hardunit"));
                        } catch (NumberFormatException nfe) {
                            out.warning("[InspurUtil][getDirectoryQuotaUsage] Invalid threshold/unit for path: " + path + ", skipping.");
                            continue;
                        }
                        // Convert capacity string to bytes
                        double capacityBytes = this.util.readableToBytes(capacityStr);
                        double hardCapacityBytes = 0;
                        // Converts the hard limit to bytes with powers of 1024. For example,
                        // threshold 2 with unit 2 gives 2147483648 bytes. Any unit other than 1 or
                        // 2 skips the path with a warning.
                        if(hardUnit == 1){ // TB
                            hardCapacityBytes = hardThreshold * 1024d * 1024d * 1024d * 1024d;
                        } else if(hardUnit == 2){ // GB
                            hardCapacityBytes = hardThreshold * 1024d * 1024d * 1024d;
                        } else {
                            out.warning("[InspurUtil][getDirectoryQuotaUsage] Unknown hardunit: " + hardUnit + " for path: " + path + ", skipping.");
                            continue;
                        }
                        if(hardCapacityBytes > 0){
                            // The percentage is not capped. If capacity converts to 3221225472
                            // bytes against that 2147483648-byte limit, it reports 150.0.
                            double utilization = (capacityBytes / hardCapacityBytes) * 100;
                            // The quota path is the label, so two quotas with the same path give
                            // two entries with the same name.
                            eachSdco.addMapToList(path, utilization);
                        } else {
                            out.warning("[InspurUtil][getDirectoryQuotaUsage] Hard threshold is zero for path: " + path + ", skipping.");
                        }
                    }
                }
            }
        } catch (Exception e) {
            out.throwing(e);
            this.exception.addMonitorException(e.getMessage());
        }
    }
}
