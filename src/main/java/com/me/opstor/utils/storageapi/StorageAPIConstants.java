/*
 * Central set of constants for storage monitoring: credential and database table names, numeric
 * codes for components, operations, port and hardware types and statuses, plus lookup maps from
 * model ids to poller and adapter class names. The component name and table maps are filled by the
 * static block at class load. The credential and test-protocol maps are built lazily on first
 * request, and the same instance is returned afterwards. Component codes (0 to 27), summary codes
 * (101, 102) and operation codes (1001 to 1005) sit in separate ranges, so one integer-keyed map
 * can hold them all without clashes.
 */
package com.me.opstor.utils.storageapi;

import com.adventnet.nms.util.NmsUtil;

import java.util.HashMap;
import java.util.Map;

public class StorageAPIConstants {
    /**
     * Holds 78, the same number used as a model-id key in API_POLLERLIST below, but typed as a
     * long rather than a String.
     */
    public static final long CUSTOM_MONITORID=78;
    /**
     * Credential type names paired with the map-table names that follow;
     * getCredentialTypeVsTableMap links each type to its table.
     */
    public static final String SNMP_CREDENTIAL = "SNMP";
    public static final String SNMP_MAP_TABLE = "SNMPCredentialMap";
    public static final String SMI_CREDENTIAL = "SMI";
    public static final String SMI_MAP_TABLE = "SANSMICredentialMap";
    public static final String CLI_CREDENTIAL = "CLI";
    public static final String CLI_MAP_TABLE = "SANCLICredentialMap";
    public static final String STORAGEAPI_CREDENTIAL = "StorageAPI";
    public static final String STORAGEAPI_MAP_TABLE = "SANStorageAPICredentialMap";
    public static final String STORAGETOKEN_CREDENTIAL = "StorageToken";
    /**
     * Same table as STORAGEAPI_MAP_TABLE, so token and API credentials both resolve to one table
     * in getCredentialTypeVsTableMap.
     */
    public static final String STORAGETOKEN_MAP_TABLE = "SANStorageAPICredentialMap";
    public static final String NETAPPAPI_CREDENTIAL = "NetAppAPI";
    public static final String NETAPPAPI_MAP_TABLE = "SANNetAppAPICredentialMap";
    /**
     * Not part of the credential-type map, so getCredentialTypeVsTableMap never returns it.
     */
    public static final String SECONDARY_MAP_TABLE = "SANSecondaryCredentialMap";
    public static final String STORAGE_ADDITIONAL_PROPS_TABLE = "StorageAdditionalProps";
    /**
     * Pattern of two-digit day, three-letter month name, four-digit year and 24-hour time; the
     * month text depends on the formatter's locale.
     */
    public static final String STORAGE_DATE_FORMAT="dd MMM yyyy HH:mm:ss";
    /**
     * Database table names; only a subset is reachable through getTableName, which maps component
     * codes to tables.
     */
    public static final String RAID_TABLE="Raid";
    public static final String PRODUCTINFO_TABLE="ProductInfo";
    public static final String CHASSIS_TABLE="STORAGECHASSIS";
    public static final String CONTROLLER_TABLE="RaidController";
    public static final String HARDWARE_TABLE="STORAGEHARDWAREDETAILS";
    public static final String MEMORY_TABLE="STORAGEMEMORYDETAILS";
    public static final String PORTTYPE_TABLE="STORAGEPORTTYPE";
    public static final String PORT_TABLE="STORAGEPORTDETAILS";
    public static final String PORTWWN_TABLE="STORAGEPORTWWN";
    public static final String PORTINITIATOR_TABLE="STORAGEPORTINITIATOR";
    public static final String STORAGEPOOL_TABLE="STORAGEPOOLDETAILS";
    public static final String VOLUME_TABLE="STORAGEVOLUMEINFO";
    public static final String VOLUMEGROUP_TABLE = "STORAGEVOLUMEGROUP";
    public static final String SNAPSHOT_TABLE="STORAGESNAPSHOTDETAILS";
    /**
     * HOST_TABLE, not HOSTDETAILS_TABLE, is the one mapped to HOST_COMPONENT in componentVsTable.
     */
    public static final String HOST_TABLE="STORAGEHOSTNAME";
    public static final String  HOSTDETAILS_TABLE="STORAGEHOSTDETAILS";
    public static final String  HOSTGROUP_TABLE="STORAGEHOSTGROUP";
    public static final String  HOSTGROUPTOHOST_TABLE="STORAGEHOSTGROUPTOHOST";
    public static final String  HOSTWWN_TABLE="STORAGEHOSTWWN";
    public static final String  STORAGEGROUP_TABLE = "STORAGEGROUPDETAILS";
    public static final String FOLDER_TABLE = "STORAGEFOLDERINFO";
    public static final String NODE_TABLE="STORAGENODEDETAILS";
    public static final String MONITOR_TABLE = "StorageModelToGraph";
    public static final String SANSEED_TABLE = "SANSeed";
    public static final String LUN_TABLE = "STORAGELUNDETAILS";
    public static final String LUNGROUP_TABLE = "STORAGELUNGROUPDETAILS";
    public static final String FILESYSTEM_TABLE = "STORAGEFILESYSTEMDETAILS";
    public static final String SHAREDINFO_TABLE = "STORAGESHAREDINFO";
    public static final String MAPVIEW_TABLE = "STORAGEMAPPINGVIEW";
    public static final String DISKPOOL_TABLE = "STORAGEDISKPOOLDETAILS";
    public static final String QTREE_TABLE = "STORAGEQTREEDETAILS";
    public static final String AGGREGATE_TABLE = "STORAGEAGGREGATEDETAILS";
    public static final String SHELF_TABLE = "STORAGESHELFDETAILS";
    public static final String VSERVER_TABLE = "STORAGEVSERVERDETAILS";
    public static final String STORAGECOMPONENTS_TABLE = "StorageComponents";
    public static final String STORAGECOMPONENTSMAPPING_TABLE = "StorageComponentMapping";
    public static final String UMDSTORAGEDATA_TABLE = "UMDSTORAGEDATA";
    
    public static final String DISK_TABLE = "SANDiskDrive";
    public static final String CAPACITY_SUMMARY_TABLE = "StorageCapacitySummary";
    public static final String STATUS_SUMMARY_TABLE = "StorageStatusSummary";
        
    public static final String STORAGE_IGNORE_INSTANCE = "StorageIgnoredInstance";
    
    /**
     * Operation and area codes, kept above 1000 so they never clash with component codes in
     * storageComponentvsId; PARSER_OPERATION has no display name there, so getComponentName
     * returns Internal for it.
     */
    public static final int DEVICE_COMPONENT = 1001;
    public static final int MONITOR_OPERATION = 1002;
    public static final int DB_OPERATION = 1003;
    public static final int COMMUNICATION = 1004;
    public static final int PARSER_OPERATION = 1005;
    
    
    /**
     * Component type codes used as keys of both lookup maps; RAID_COMPONENT and
     * STORAGEGROUP_COMPONENT are missing from the name map, so getComponentName returns Internal
     * for them.
     */
    public static final int RAID_COMPONENT = 0;
    public static final int CONTROLLER_COMPONENT = 1;
    public static final int PORT_COMPONENT = 2;
    public static final int NODE_COMPONENT = 3;
    public static final int CHASSIS_COMPONENT = 4;
    public static final int HARDWARE_COMPONENT = 5;
    public static final int HOST_COMPONENT = 6;
    public static final int DISK_COMPONENT = 7; 
    public static final int STORAGEPOOL_COMPONENT = 8; 
    public static final int VOLUME_COMPONENT = 9;
    public static final int FOLDER_COMPONENT = 10;
    public static final int VOLUMEGROUP_COMPONENT= 11;
    public static final int SNAPSHOT_COMPONENT= 12;
    public static final int HOSTGROUP_COMPONENT = 13;
    public static final int MEMORY_COMPONENT = 14;
    public static final int LUN_COMPONENT = 15;
    public static final int LUNGROUP_COMPONENT = 16;
    public static final int FILESYSTEM_COMPONENT = 17;
    public static final int SHARED_COMPONENT = 18;
    public static final int DISKPOOL_COMPONENT = 19;
    public static final int AGGREGATE_COMPONENT = 20;
    public static final int QUOTA_COMPONENT = 21;
    public static final int QTREE_COMPONENT = 22;
    public static final int MAPPINGVIEW_COMPONENT = 23;
    public static final int PORTCONNECTION_COMPONENT = 24;
    public static final int SHELF_COMPONENT = 25;
    public static final int VIRTUALSERVER_COMPONENT = 26;
    public static final int STORAGEGROUP_COMPONENT = 27;
    
    /**
     * Summary codes, outside the 0 to 27 component range, with entries in both the name map and
     * the table map.
     */
    public static final int STATUS_SUMMARY = 101;
    public static final int CAPACITY_SUMMARY = 102;
    
    
    /**
     * Port type codes starting at 1; they overlap the hardware codes below numerically, so a value
     * only has meaning together with whether it describes a port or hardware.
     */
    public static final long UNKNOWN_PORT = 1;
    public static final long ETHERNET_PORT = 2;
    public static final long SAS_PORT = 3;
    public static final long FC_PORT = 4;
    public static final long INFINIBAND_PORT = 5;
    public static final long FCOE_PORT = 6;
    public static final long SERIAL_PORT = 7;
    public static final long LIF_PORT = 8;
    public static final long ISCSI_PORT = 9;
    public static final long IFCP_PORT = 10;
    public static final long AOE_PORT = 11;
    public static final long VLAN_PORT = 12;
    public static final long VIRTUALIP_PORT = 13;
    public static final long INTERFACE_GROUP_PORT = 14;
    public static final long PHYSICAL_PORT = 15;
    public static final long SCSI_PORT = 16;
    public static final long ESCON_PORT = 17;
    public static final long FICON_PORT = 18;
    public static final long ENAS_PORT = 19;
    public static final long EXPANDER_PORT = 20;
    public static final long NETWORK_PORT = 21;
    public static final long AGGREGATE_PORT = 22;
    
    /**
     * Hardware and unit type codes; 1 again means unknown, as it does for ports.
     */
    public static final long UNKNOWN_HARDWARE = 1;
    public static final long FAN_HARDWARE = 2;
    public static final long POWERSUPPLY_HARDWARE = 3;
    public static final long TEMPERATURE_HARDWARE = 4;
    public static final long BATTERY_HARDWARE = 5;
    public static final long SYSTEMCAPACITOR_UNIT = 6;
    public static final long SFP_UNIT =7;
    public static final long UPS_HARDWARE = 8;
    public static final int ONLINE_STATUS = 0;
    public static final int OFFLINE_STATUS = 1;
    public static final int SPARE_STATUS = 2;

    /**
     * Read once at class load; Boolean.parseBoolean yields true only for the text true in any
     * letter case, so an absent or different value leaves it false, and a later change of the
     * parameter does not affect it in this JVM.
     */
    public static final boolean NON_SI_UNITS_NEEDED = Boolean.parseBoolean(NmsUtil.getParameter("STORAGE_MONITORING_ENABLE_UNITS_NON_SI"));

    /**
     * Built on the first call to getCredentialTypeVsTableMap.
     */
    private static Map<String, String> credentialTypevsMapTable = null;
    /**
     * Model id, as a String, to the fully qualified class name of its poller; several ids share
     * one class, e.g. 73 and 106 both name OntapClusterPoller, and 100 and 108 both name
     * HPEMSAApiPoller.
     */
    public static final Map<String, String> API_POLLERLIST = new HashMap<String, String>();
    /**
     * Model id to the StorageAdapter class that connects to and models that device family.
     */
    public static final Map<String, String> ADAPTERLIST = new HashMap<String, String>();
    /**
     * Filled by the static block through populateComponentVsId and populateComponentVsTable. The
     * explicit null initialisers run first because they appear above the static block; moving the
     * block above these declarations would let them reset both maps to null.
     */
    private static Map<Integer,String> storageComponentvsId = null;
    private static Map<Integer,String> componentVsTable = null;
    /**
     * Built on the first call to getSupportedTestProtocols.
     */
    private static Map<String, String> supportedTestProtocol = null;
    
    static {
        // Filled during class initialisation, so both maps are ready before any caller reaches
        // getComponentName or getTableName.
        populateComponentVsId();
        populateComponentVsTable();
        // Values are class names held as strings, so the compiler does not check them; a moved or
        // renamed class must be updated here by hand.
        API_POLLERLIST.put("72","com.me.opstor.utils.storageapi.PureStorageAPIPoller");
        API_POLLERLIST.put("71","com.me.opstor.utils.storageapi.NimbleApiPoller");
        API_POLLERLIST.put("70","com.me.opstor.performance.DellCompellentPoller");
        API_POLLERLIST.put("73","com.me.opstor.performance.OntapClusterPoller");
        API_POLLERLIST.put("74","com.me.opstor.utils.storageapi.HuaweiStorageAPIPoller");
        API_POLLERLIST.put("75","com.me.opstor.utils.storageapi.HitachiStorageApiPoller");
        API_POLLERLIST.put("76","com.me.opstor.utils.storageapi.FujitsuStorageApiPoller");
        API_POLLERLIST.put("78","com.me.opstor.utils.storageapi.HuaweiDeviceSMIPoller");
        API_POLLERLIST.put("79","com.me.opstor.utils.storageapi.HuaweiClusterAPIPoller");
        API_POLLERLIST.put("80","com.me.opstor.utils.storageapi.FusionStorageAPIPoller");
        API_POLLERLIST.put("81","com.me.opstor.utils.storageapi.INFINIStorageAPIPoller");
        API_POLLERLIST.put("34","com.me.opstor.utils.storageapi.EMCSymmetrixSMIPoller");
        API_POLLERLIST.put("82","com.me.opstor.performance.HPEStoragePoller");
        API_POLLERLIST.put("83","com.me.opstor.utils.storageapi.KaminarioAPIPoller");
        API_POLLERLIST.put("86","com.me.opstor.performance.IBMDSStoragePoller");
        API_POLLERLIST.put("51","com.me.opstor.performance.HPThreeParPoller");
        API_POLLERLIST.put("85","com.me.opstor.performance.EMCIsilonAPIPoller");
        API_POLLERLIST.put("84","com.me.opstor.performance.QNAPStoragePoller");
        API_POLLERLIST.put("87","com.me.opstor.performance.IBMFS840Poller");
        API_POLLERLIST.put("88","com.me.opstor.performance.EMCUnityAPIPoller");
        API_POLLERLIST.put("90","com.me.opstor.IBMSpectrumAPIPoller");
        API_POLLERLIST.put("92","com.me.opstor.utils.storageapi.HPEStorOnceAPIPoller");
        API_POLLERLIST.put("91","com.me.opstor.utils.storageapi.HPEPRIMERAAPIPoller");
        API_POLLERLIST.put("93","com.me.opstor.utils.storageapi.Fusion8xAPIPoller");
        API_POLLERLIST.put("94","");
        API_POLLERLIST.put("95","com.me.opstor.utils.storageapi.UnisphereSMIPoller");
        API_POLLERLIST.put("96","com.me.opstor.utils.storageapi.HPEXP8ApiPoller");
        API_POLLERLIST.put("69","com.me.opstor.performance.NetappEPoller");
        API_POLLERLIST.put("97","com.me.opstor.utils.storageapi.DellME4ApiPoller");
        API_POLLERLIST.put("98","com.me.opstor.performance.TegileAPIPoller");
        API_POLLERLIST.put("100","com.me.opstor.utils.storageapi.HPEMSAApiPoller");
        API_POLLERLIST.put("99","com.me.opstor.performance.PowerStoreAPIPoller");
        API_POLLERLIST.put("101","com.me.opstor.performance.HitachiNASAPIPoller");
        API_POLLERLIST.put("102","com.me.opstor.performance.LenovoStorageAPIPoller");
        API_POLLERLIST.put("103","com.me.opstor.performance.IBMDSApiPoller");    
        API_POLLERLIST.put("104","com.me.opstor.performance.OracleZFSStorageAPIPoller");
        API_POLLERLIST.put("105","com.me.opstor.performance.LenovoStorageAPIPoller");
        API_POLLERLIST.put("106","com.me.opstor.performance.OntapClusterPoller");
        API_POLLERLIST.put("107","com.me.opstor.performance.PowerMaxAPIPoller");
        API_POLLERLIST.put("108","com.me.opstor.utils.storageapi.HPEMSAApiPoller");
        // Model id 110 appears in both maps, with InspurAPIPoller here and InspurStorageAdapter in
        // ADAPTERLIST.
        API_POLLERLIST.put("110","com.me.opstor.utils.storageapi.InspurAPIPoller");
        API_POLLERLIST.put("111","com.me.opstor.performance.QumuloAPIPoller");
        // ADAPTERLIST covers only some model ids: 109 and 77 appear here but not in
        // API_POLLERLIST, while most poller ids have no adapter entry.
        ADAPTERLIST.put("107","com.me.opstor.connector.adapter.api.PowerMaxAdaptor");
        ADAPTERLIST.put("72","com.me.opstor.connector.adapter.api.PureStorageAdapter");
        ADAPTERLIST.put("109","com.me.opstor.connector.adapter.snmp.MacroSANAdapter");
        ADAPTERLIST.put("77","com.me.opstor.connector.adapter.snmp.SynologyDSMAdapter");
        ADAPTERLIST.put("70","com.me.opstor.connector.adapter.smi.CompellentSMIAdapter");
        ADAPTERLIST.put("88","com.me.opstor.connector.adapter.api.EMCUnityAdapter");
        ADAPTERLIST.put("99","com.me.opstor.connector.adapter.api.DellPowerStoreAdapter");
        ADAPTERLIST.put("80","com.me.opstor.connector.adapter.api.FusionStorageAdapter");
        ADAPTERLIST.put("100","com.me.opstor.connector.adapter.api.HPEMSAAdapter");
        ADAPTERLIST.put("91","com.me.opstor.connector.adapter.api.HPEPrimeraAdapter");
        ADAPTERLIST.put("73","com.me.opstor.connector.adapter.api.NetappOntapAdapter");
        ADAPTERLIST.put("106","com.me.opstor.connector.adapter.api.LenovoStorageAdaptor");
        ADAPTERLIST.put("108","com.me.opstor.connector.adapter.api.LenovoStorageAdaptor");
        ADAPTERLIST.put("110","com.me.opstor.connector.adapter.api.InspurStorageAdapter");
        ADAPTERLIST.put("90","com.me.opstor.connector.adapter.api.IBMSpectrumAdapter");
        ADAPTERLIST.put("94","com.me.opstor.connector.adapter.api.EMCDataDomainAdapter");
    }
    
    private static void populateComponentVsId(){
        // Double-brace initialisation creates an anonymous HashMap subclass whose instance
        // initialiser calls put; the keys mix operation codes and component codes, which do not
        // overlap.
        storageComponentvsId = new HashMap<Integer,String>(){{
            put(MONITOR_OPERATION,"Performance Monitor");
            put(DEVICE_COMPONENT,"Device");
            put(DB_OPERATION,"DB");
            put(COMMUNICATION,"Communication");
            put(CONTROLLER_COMPONENT,"Controller");
            put(PORT_COMPONENT,"Port");
            put(NODE_COMPONENT,"Node");
            put(CHASSIS_COMPONENT,"Chassis");
            put(HARDWARE_COMPONENT,"Hardware");
            put(HOST_COMPONENT,"Host");
            put(DISK_COMPONENT,"Disk");
            put(STORAGEPOOL_COMPONENT,"Storage Pool");
            put(VOLUME_COMPONENT,"Volume");
            put(FOLDER_COMPONENT,"Folder");
            put(VOLUMEGROUP_COMPONENT,"Volume Group");
            put(SNAPSHOT_COMPONENT,"Snapshot");
            put(HOSTGROUP_COMPONENT,"Host Group");
            put(MEMORY_COMPONENT,"Memory");
            put(LUN_COMPONENT,"Lun");
            put(LUNGROUP_COMPONENT,"Lun Group");
            put(FILESYSTEM_COMPONENT,"File System");
            put(SHARED_COMPONENT,"Shared");
            put(DISKPOOL_COMPONENT,"Diskpool");
            put(AGGREGATE_COMPONENT,"Aggregate");
            put(QUOTA_COMPONENT,"Quota");
            put(QTREE_COMPONENT,"Qtree");
            put(MAPPINGVIEW_COMPONENT,"Mapping View");
            put(PORTCONNECTION_COMPONENT,"Port Connection");
            put(SHELF_COMPONENT,"Shelf");
            put(VIRTUALSERVER_COMPONENT,"Virtual Server");
            put(STATUS_SUMMARY,"Status Summary");
            put(CAPACITY_SUMMARY,"Capacity Summary");
        }};
    }
    
     /**
      * Builds the credential-type to table map on the first call and returns that same instance
      * afterwards; for example, STORAGETOKEN_CREDENTIAL and STORAGEAPI_CREDENTIAL both yield
      * SANStorageAPICredentialMap.
      */
     public static Map<String, String> getCredentialTypeVsTableMap() {
        if (credentialTypevsMapTable == null) {
            credentialTypevsMapTable = new HashMap<String, String>();
            credentialTypevsMapTable.put(SNMP_CREDENTIAL, SNMP_MAP_TABLE);
            credentialTypevsMapTable.put(SMI_CREDENTIAL, SMI_MAP_TABLE);
            credentialTypevsMapTable.put(CLI_CREDENTIAL, CLI_MAP_TABLE);
            credentialTypevsMapTable.put(STORAGEAPI_CREDENTIAL, STORAGEAPI_MAP_TABLE);
            credentialTypevsMapTable.put(STORAGETOKEN_CREDENTIAL, STORAGETOKEN_MAP_TABLE);
            credentialTypevsMapTable.put(NETAPPAPI_CREDENTIAL, NETAPPAPI_MAP_TABLE);
            }
        return credentialTypevsMapTable;
    }
     
     /**
      * Protocol name to the fully qualified class name of its poller, built once on the first
      * call; a protocol not listed gets null from the returned map.
      */
     public static Map<String, String> getSupportedTestProtocols() {
        if (supportedTestProtocol == null) {
            supportedTestProtocol = new HashMap<>();
            supportedTestProtocol.put("StorageRESTAPI", "com.me.opstor.utils.storageapi.StorageAPIPoller");
            supportedTestProtocol.put("StorageSMI", "com.me.opstor.performance.StorageSMIPoller");
            supportedTestProtocol.put("NETAPP_SMI", "com.me.opstor.performance.NetappSMIPollProvider");
            supportedTestProtocol.put("RAID", "com.me.opstor.performance.RAIDCapacityPollProvider");
            
        }
        return supportedTestProtocol;
    }
    

    /**
     * Covers 25 codes; the RAID, controller, port, disk and quota codes and the operation codes
     * have no entry.
     */
    private static void populateComponentVsTable(){
        componentVsTable = new HashMap<Integer,String>(){{
            put(SHELF_COMPONENT,SHELF_TABLE);
            put(HARDWARE_COMPONENT,HARDWARE_TABLE);
            put(CHASSIS_COMPONENT,CHASSIS_TABLE);
            // Port connection codes map to PORTINITIATOR_TABLE, not PORT_TABLE.
            put(PORTCONNECTION_COMPONENT,PORTINITIATOR_TABLE);
            put(VOLUME_COMPONENT,VOLUME_TABLE);
            put(VOLUMEGROUP_COMPONENT,VOLUMEGROUP_TABLE);
            put(SNAPSHOT_COMPONENT,SNAPSHOT_TABLE);
            put(HOST_COMPONENT,HOST_TABLE);
            put(NODE_COMPONENT,NODE_TABLE);
            put(STORAGEPOOL_COMPONENT,STORAGEPOOL_TABLE);
            put(FOLDER_COMPONENT,FOLDER_TABLE);
            put(HOSTGROUP_COMPONENT,HOSTGROUP_TABLE);
            put(MEMORY_COMPONENT,MEMORY_TABLE);
            put(LUN_COMPONENT,LUN_TABLE);
            put(LUNGROUP_COMPONENT,LUNGROUP_TABLE);
            put(MAPPINGVIEW_COMPONENT,MAPVIEW_TABLE);
            put(FILESYSTEM_COMPONENT,FILESYSTEM_TABLE);
            put(SHARED_COMPONENT,SHAREDINFO_TABLE);
            put(DISKPOOL_COMPONENT,DISKPOOL_TABLE);
            put(AGGREGATE_COMPONENT,AGGREGATE_TABLE);
            put(QTREE_COMPONENT,QTREE_TABLE);
            put(VIRTUALSERVER_COMPONENT, VSERVER_TABLE);
            put(STATUS_SUMMARY,STATUS_SUMMARY_TABLE);
            put(CAPACITY_SUMMARY,CAPACITY_SUMMARY_TABLE);
            put(STORAGEGROUP_COMPONENT, STORAGEGROUP_TABLE);
        }};
    }
    
    /**
     * Display name for a code, or Internal when unmapped; e.g. getComponentName(9) gives Volume,
     * while getComponentName(0), RAID_COMPONENT, gives Internal.
     */
    public static String getComponentName(int componentType){
        return storageComponentvsId.getOrDefault(componentType,"Internal");
    }
    
    /**
     * Returns null for codes without a table; e.g. getTableName(8) gives STORAGEPOOLDETAILS, but
     * getTableName(7), DISK_COMPONENT, gives null even though DISK_TABLE exists, so callers must
     * check the result before using it.
     */
    public static String getTableName(int componentType){
        return componentVsTable.get(componentType);
    }
    
}
