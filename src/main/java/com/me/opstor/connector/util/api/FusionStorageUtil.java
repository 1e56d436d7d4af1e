/*
 * Collects inventory and performance data from a storage cluster's REST service and turns it into
 * framework components. getConnection must run first: it logs in, sets the URL prefix and stores
 * the session token on the shared builder, which the later requests read. The public inventory
 * method then sends one or more requests per resource type and registers the cluster, nodes,
 * pools, volumes, snapshots, ports, initiators, host groups, hosts and drives in a StorageObject.
 * getPerformanceMonitors maps each polled monitor name to a pool or disk metric group, fetches
 * recent samples once per instance and wraps them in StorageDataCollectionObjects. The request and
 * parsing methods catch their own errors and record them on the shared StorageException instead of
 * throwing.
 */
package com.me.opstor.connector.util.api;

import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.server.report.ReportUtil;
import com.adventnet.nms.poll.PolledData;
import com.me.opstor.common.SANLogger;
import com.me.opstor.constants.StorageInstanceBuilder;
import com.me.opstor.framework.StorageObject;
import com.me.opstor.framework.component.DiskComponent;
import com.me.opstor.framework.component.HostComponent;
import com.me.opstor.framework.component.HostGroupComponent;
import com.me.opstor.framework.component.NodeComponent;
import com.me.opstor.framework.component.PortComponent;
import com.me.opstor.framework.component.PortConnectionComponent;
import com.me.opstor.framework.component.RaidComponent;
import com.me.opstor.framework.component.SnapshotComponent;
import com.me.opstor.framework.component.StoragePoolComponent;
import com.me.opstor.framework.component.VolumeComponent;
import com.me.opstor.framework.exception.StorageException;
import com.me.opstor.framework.exception.StorageExceptionResponse;
import com.me.opstor.utils.storageapi.HuaweiConstants;
import com.me.opstor.utils.storageapi.StorageAPIUtil;
import com.me.opstor.utils.storageapi.StorageDataCollectionObject;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import org.json.JSONObject;

/**
 * Each instance keeps state between calls: hostgroupvshostNames grows with every inventory run,
 * and the metric caches are reused once filled, so pools or disks added later are not seen in
 * performance data from the same instance.
 */
public class FusionStorageUtil {

    /**
     * Shared with the caller; the request and parsing methods record failures here and return a
     * default value, so callers inspect this object rather than catching exceptions.
     */
    private StorageException exception = null;
    private APIUtil apiUtil = APIUtil.getInstance();
    /**
     * Created by getArrayDetails on each inventory run; the pool totals and later the drive count
     * are written into it, so it must exist before getDriveDetails runs.
     */
    private RaidComponent raidinfoobj;
    /**
     * Maps a host-group name to the raw hostList returned for it; filled by
     * getHostGroupvsHOSTDetails and read by getHostDetails to set each host's group. Entries are
     * never removed.
     */
    private Map hostgroupvshostNames = new HashMap();

    /**
     * These four caches belong to one instance. Each is replaced only when a fresh fetch returned
     * at least one entry, and is never refetched while non-empty, so later calls on the same
     * instance reuse the first disk and pool lists.
     */
    private Map<String,String> diskIndicatorObject = new HashMap();
    private Map poolIndicatorObject = new HashMap();
    private List diskIndicatorList = new ArrayList();
    private List poolIndicatorList = new ArrayList();

    /**
     * Recent metric samples keyed by metric, then entity id, then a list of sample maps. Each is
     * replaced only by a non-empty fetch and is not fetched again once filled.
     */
    Map<String,Map<String,List<Map<String,String>>>> diskData = new HashMap();
    Map<String,Map<String,List<Map<String,String>>>> poolData = new HashMap();

    List<StorageDataCollectionObject> arrayData;
    List<StorageDataCollectionObject> indicator_disk;
    List<StorageDataCollectionObject> indicator_storagepool;
    List<StorageDataCollectionObject> indicator_lun;
    List<StorageDataCollectionObject> indicator_ethernetport;
    List<StorageDataCollectionObject> indicator_controller;
    List<StorageDataCollectionObject> indicator_diskdomain;
    List<StorageDataCollectionObject> indicator_ioclass;
    List<StorageDataCollectionObject> indicator_host;
    List<StorageDataCollectionObject> indicator_fcport;
    List<StorageDataCollectionObject> indicator_sasport;
    List<StorageDataCollectionObject> indicator_fcoeport;
    List<StorageDataCollectionObject> indicator_snapshot;
    List<StorageDataCollectionObject> indicator_replicationpair;

    List<StorageDataCollectionObject> indicator_filesystem;

    List<StorageDataCollectionObject> indicator_fclink;
    private StorageAPIUtil storageApiUtil = null;
    /**
     * Shared request context: URL, prefix, timeout, context key, session token and the last
     * request header all live here and are overwritten by the request methods.
     */
    StorageInstanceBuilder builder;

    private final SANLogger out = new SANLogger(FusionStorageUtil.class.getName());

    private FusionStorageUtil() {
    }

    /**
     * Stores the builder, the exception sink and the HTTP helper; nothing is sent to the device
     * until getConnection is called.
     */
    public FusionStorageUtil(StorageInstanceBuilder instbuilder, StorageException exception, StorageAPIUtil storageAPIUtil) {
        try {
            if (instbuilder != null) {
                this.builder = instbuilder;
            }
            this.exception = exception;
            this.storageApiUtil = storageAPIUtil;
            // headersMap is replaced with an empty map, so any X-Auth-Token value getConnection
            // later finds there was stored after this instance was built.
            builder.headersMap = new HashMap();
        } catch (Exception e) {
            out.throwing(e);
        }
    }

    /**
     * Logs in with the device credentials and returns the session token, or null after recording a
     * critical exception when no token comes back or the request throws. The token, header,
     * context key and URL prefix it leaves on the builder are needed by every later request.
     */
    public String getConnection() {
        try {
            storageApiUtil.toggleResponsePrint();

            String username = builder.deviceProps.getProperty("username");
            String password = builder.deviceProps.getProperty("password");

            Properties requestHeader = new Properties();
            requestHeader.setProperty("Content-Type", "application/json;charset=utf-8");
            builder.requestHeader = requestHeader;

            Map credentialMap = new HashMap();
            credentialMap.put("userName", username);
            credentialMap.put("password", password);

            // The context key is the class's simple name, an underscore and the device address;
            // every request in this class passes the same key.
            builder.contextKey = getClass().getSimpleName() + "_" + builder.ipAddress;
            // Must run before the login URL is built, since builder.urlPrefix is part of that URL
            // and of every later one.
            setUrlPrefix();

            List<String> headerKeys = new ArrayList();
            headerKeys.add("X-Auth-Token");

            // The login body carries userName and password as JSON; X-Auth-Token is listed in
            // headerKeys, and the token is then read from builder.headersMap rather than from the
            // response body.
            storageApiUtil.sendPOST(builder.url + builder.urlPrefix + "v1.3/sec/login", requestHeader, builder.timeout, apiUtil.mapToJSON(credentialMap), builder.contextKey, true, builder, headerKeys);

            builder.sessionToken = builder.headersMap.get("X-Auth-Token");

            // A missing token is treated as an authentication failure even when the POST itself
            // returned normally.
            if (builder.sessionToken == null) {
                exception.addCriticalException(1001, StorageExceptionResponse.getResponse(StorageExceptionResponse.ExceptionType.Authentication_Failed));
                return null;
            }
            return builder.sessionToken;
        } catch (Exception e) {
            out.throwing(e);
            exception.addCriticalException(1001, e.getMessage());
        } finally {
            // Runs on every path, so the print state is restored after each login.
            storageApiUtil.toggleResponsePrint();
        }
        return null;
    }

    /**
     * Builds the inventory snapshot. Nothing beyond the array details is fetched when
     * getArrayDetails returns null, which happens when the version request gives no body or any
     * step inside it throws. Host groups must be read before hosts, because getHostGroupDetails
     * fills hostgroupvshostNames and getHostDetails looks up each host's group there. Drives come
     * last because getDriveDetails writes the drive count into the RaidComponent created by
     * getArrayDetails.
     */
    public StorageObject gethuaweiStorageObject() {
        StorageObject obj = new StorageObject(builder, exception);
        if (getArrayDetails(obj) != null) {
            getPortDetails(obj);
            getPortinitiatorDetails(obj);
            getHostGroupDetails(obj);
            getHostDetails(obj);
            getDriveDetails(obj);
        }
        return obj;
    }

    /**
     * Reads the version, then the managing cluster with its nodes, then the pools together with
     * their volumes and snapshots.
     */
    private String getArrayDetails(final StorageObject obj) {
        try {
            Properties requestHeader = new Properties();
            // Each request method builds this same two-entry header from the current session token
            // and also stores it on the builder, where closeConnection and the long overload of
            // getDataCollectionDetails pick it up.
            requestHeader.setProperty("X-Auth-Token", builder.sessionToken);
            requestHeader.setProperty("Content-Type", "application/json;charset=utf-8");
            builder.requestHeader = requestHeader;

            // The version body is only logged and read for its version field.
            String arrayDetails = storageApiUtil.sendGET(builder.url + builder.urlPrefix + "v1.3/version", builder.requestHeader, builder.timeout, builder.contextKey, true);

            out.fine(arrayDetails);
            // The RaidComponent is made before the body check, so it exists for the pool totals
            // and the drive count even when the version body is null.
            raidinfoobj = new RaidComponent();
            if (arrayDetails != null) {
                Map dataMap = apiUtil.JSONObjectToMap(new JSONObject(arrayDetails));

                raidinfoobj.version = storageApiUtil.getStringFromMap(dataMap, "version");
            }

            // The cluster request runs even when the version body was null, but only the version
            // result decides what getArrayDetails returns.
            String clusterDetails = storageApiUtil.sendGET(builder.url + builder.urlPrefix + "cluster/queryManageCluster", builder.requestHeader, builder.timeout, builder.contextKey, true);
            out.fine(clusterDetails);
            if (clusterDetails != null) {
                Map dataMap = apiUtil.JSONObjectToMap(new JSONObject(clusterDetails));
                raidinfoobj.model = "Fusion Storage";

                raidinfoobj.name = storageApiUtil.getStringFromMap(dataMap, "clusterName");
                // The cluster name serves as both name and id, so the array component is
                // registered under the cluster name.
                raidinfoobj.id = raidinfoobj.name;
                raidinfoobj.manufacturer = "Huawei";
                raidinfoobj.vendor = "Huawei";

                obj.registerComponent(raidinfoobj.id, raidinfoobj);
                // Nodes are taken from the nodeInfo list nested in the same cluster response; no
                // extra request is made for them.
                getNodeDetails(obj, storageApiUtil.getListFromMap(dataMap, "nodeInfo"));
            }

            // Pools, and through them volumes and snapshots, are fetched whether or not either
            // earlier body was present, so they are registered even when the caller then skips the
            // remaining sections.
            getStoragePoolDetails(obj, raidinfoobj);
            return arrayDetails;
        } catch (Exception e) {
            out.throwing(e);
            exception.addParserException(1001, e.getMessage());
            return null;
        }
    }

    /**
     * Registers one NodeComponent per nodeInfo entry, using the management IP as both name and id.
     * A parse error ends the loop and is recorded, leaving the nodes registered so far in place.
     */
    private void getNodeDetails(final StorageObject obj, List nodeDetails) {
        try {
            if (nodeDetails != null) {
                for (int i = 0; i < nodeDetails.size(); i++) {
                    Map map = storageApiUtil.getMapFromList(nodeDetails, i);
                    NodeComponent nodeInfo = new NodeComponent();
                    nodeInfo.name = storageApiUtil.getStringFromMap(map, "nodeMgrIp");
                    nodeInfo.id = nodeInfo.name;

                    Map additionaldata = new HashMap();
                    additionaldata.put("zkRole", storageApiUtil.getStringFromMap(map, "zkRole"));
                    additionaldata.put("nodeMgrIp", storageApiUtil.getStringFromMap(map, "nodeMgrIp"));
                    Map diskMap = storageApiUtil.getMapFromMap(map, "diskInfo");
                    // Disk slot, serial number and disk type all come from the nested diskInfo map
                    // of the node entry, and the raw type code is translated through
                    // FUSIONDISKTYPE.
                    additionaldata.put("diskSlot", storageApiUtil.getStringFromMap(diskMap, "diskSlot"));
                    additionaldata.put("Serial Number", storageApiUtil.getStringFromMap(diskMap, "diskSn"));
                    additionaldata.put("diskType", HuaweiConstants.FUSIONDISKTYPE.get(storageApiUtil.getStringFromMap(diskMap, "diskType")));

                    nodeInfo.additionalData = additionaldata;
                    obj.registerComponent(nodeInfo.id, nodeInfo);
                }
            }
        } catch (Exception e) {
            out.throwing(e);
            exception.addParserException(3, e.getMessage());
        }
    }

    /**
     * Lists the volumes of one pool and registers each under its name, returning how many were
     * registered before any failure. getStoragePoolDetails calls it once per pool.
     */
    private int getVolumeDetails(final StorageObject obj, String poolid, String poolName) {
        int toreturn = 0;
        try {
            Properties requestHeader = new Properties();
            requestHeader.setProperty("X-Auth-Token", builder.sessionToken);
            requestHeader.setProperty("Content-Type", "application/json;charset=utf-8");
            builder.requestHeader = requestHeader;

            Map credentialMap = new HashMap();
            credentialMap.put("poolId", poolid);
            // Only page 1 with a page size of 1000 is requested, so at most the entries the
            // service returns in that single page are read.
            credentialMap.put("pageNum", 1);
            credentialMap.put("pageSize", 1000);

            // Volumes are listed by POST with the pool id in the JSON body, unlike the GET-based
            // listings.
            String volumeDetails = storageApiUtil.sendPOST(builder.url + builder.urlPrefix + "v1.3/volume/list", requestHeader, builder.timeout, apiUtil.mapToJSON(credentialMap), builder.contextKey, true);

            out.fine(volumeDetails);
            if (volumeDetails != null) {
                Map dataContainerMap = apiUtil.JSONObjectToMap(new JSONObject(volumeDetails));
                List tempArray = storageApiUtil.getListFromMap(dataContainerMap, "volumeList");

                if (tempArray != null) {
                    for (int i = 0; i < tempArray.size(); i++) {
                        Map map = storageApiUtil.getMapFromList(tempArray, i);

                        VolumeComponent volumeobj = new VolumeComponent();
                        volumeobj.id = storageApiUtil.getStringFromMap(map, "volId");
                        volumeobj.name = storageApiUtil.getStringFromMap(map, "volName");
                        // volSize is scaled by 1000000 and kept as a string; for example "2048"
                        // becomes "2048000000". A non-numeric size throws, which ends the loop
                        // through the outer catch.
                        volumeobj.totalCapacity = "" + (Long.parseLong(storageApiUtil.getStringFromMap(map, "volSize")) * 1000000);
                        // Volumes are linked to their pool by pool name, not by pool id.
                        volumeobj.parentName = poolName;

                        String creationTime = storageApiUtil.getStringFromMap(map, "created");

                        // A bad creation time is recorded but does not stop the volume from being
                        // registered; it is then registered without creationTime.
                        try {
                            if (creationTime != null) {
                                volumeobj.creationTime = "" + (ReportUtil.getInstance().formatDefaultTime(Long.parseLong(creationTime)));
                            }
                        } catch (Exception e) {
                            out.throwing(e);
                            exception.addParserException(11, e.getMessage());
                        }

                        Map additionaldata = new HashMap();
                        additionaldata.put("wwn", storageApiUtil.getStringFromMap(map, "wwn"));
                        additionaldata.put("encrypted", storageApiUtil.getStringFromMap(map, "encrypted"));
                        additionaldata.put("volType", HuaweiConstants.FUSIONVOLUMETYPE.get(storageApiUtil.getStringFromMap(map, "volType")));
                        volumeobj.additionalData = additionaldata;

                        // Unlike most components here, volumes are keyed by name, so two volumes
                        // with the same name are registered under the same key.
                        obj.registerComponent(volumeobj.name, volumeobj);
                        toreturn++;
                    }
                }
            }
        } catch (Exception e) {
            out.throwing(e);
            exception.addParserException(11, e.getMessage());
        }
        return toreturn;
    }

    /**
     * Registers one HostComponent per hostInfoList entry. It must run after getHostGroupDetails,
     * which fills the group map read here.
     */
    private void getHostDetails(final StorageObject obj) {
        try {
            Properties requestHeader = new Properties();
            requestHeader.setProperty("X-Auth-Token", builder.sessionToken);
            requestHeader.setProperty("Content-Type", "application/json;charset=utf-8");
            builder.requestHeader = requestHeader;

            String hostDetails = storageApiUtil.sendGET(builder.url + builder.urlPrefix + "server/queryAllHost", builder.requestHeader, builder.timeout, builder.contextKey, true);

            out.fine(hostDetails);
            if (hostDetails != null) {
                Map dataContainerMap = apiUtil.JSONObjectToMap(new JSONObject(hostDetails));
                // A missing hostInfoList registers no hosts and records nothing, because only
                // exceptions are recorded.
                List tempArray = storageApiUtil.getListFromMap(dataContainerMap, "hostInfoList");
                if (tempArray != null) {
                    for (int i = 0; i < tempArray.size(); i++) {
                        Map map = storageApiUtil.getMapFromList(tempArray, i);
                        HostComponent hostobj = new HostComponent();
                        // The host id is used as both name and id, so group membership is tested
                        // against this id.
                        hostobj.name = storageApiUtil.getStringFromMap(map, "id");
                        hostobj.id = storageApiUtil.getStringFromMap(map, "id");

                        Map additionaldata = new HashMap();
                        additionaldata.put("ManagementIP", storageApiUtil.getStringFromMap(map, "manageIp"));
                        additionaldata.put("storageIp", storageApiUtil.getStringFromMap(map, "storageIp"));
                        additionaldata.put("serverPlatform", storageApiUtil.getStringFromMap(map, "serverPlatform"));
                        additionaldata.put("serverType", storageApiUtil.getStringFromMap(map, "serverType"));
                        additionaldata.put("Cabinet", storageApiUtil.getStringFromMap(map, "rackId"));
                        additionaldata.put("fsaVersion", storageApiUtil.getStringFromMap(map, "fsaVersion"));

                        // The first group whose member list contains the host id wins; HashMap
                        // iteration order is unspecified, so a host listed in several groups gets
                        // any one of them. A host in no group keeps hostGroup unset.
                        Set<Entry<String, List>> set = hostgroupvshostNames.entrySet();
                        for (Iterator<Entry<String, List>> it = set.iterator(); it.hasNext();) {
                            Entry<String, List> entry = it.next();
                            if (entry.getValue().contains(hostobj.name)) {
                                hostobj.hostGroup = entry.getKey();
                                break;
                            }
                        }

                        hostobj.additionalData = additionaldata;

                        obj.registerComponent(hostobj.id, hostobj);
                    }
                }
            }
        } catch (Exception e) {
            out.throwing(e);
            exception.addParserException(6, e.getMessage());
        }
    }

    /**
     * Registers one HostGroupComponent per groupList entry, named and keyed by the group name.
     * Each group costs two further POSTs, so N groups mean 2N extra requests.
     */
    private void getHostGroupDetails(final StorageObject obj) {
        try {
            Properties requestHeader = new Properties();
            requestHeader.setProperty("X-Auth-Token", builder.sessionToken);
            requestHeader.setProperty("Content-Type", "application/json;charset=utf-8");
            builder.requestHeader = requestHeader;

            String hostgroupsDetails = storageApiUtil.sendGET(builder.url + builder.urlPrefix + "v1.3/hostGroup/list", builder.requestHeader, builder.timeout, builder.contextKey, true);

            out.fine(hostgroupsDetails);
            if (hostgroupsDetails != null) {
                Map dataContainerMap = apiUtil.JSONObjectToMap(new JSONObject(hostgroupsDetails));
                List tempArray = storageApiUtil.getListFromMap(dataContainerMap, "groupList");
                if (tempArray != null) {
                    for (int i = 0; i < tempArray.size(); i++) {
                        Map map = storageApiUtil.getMapFromList(tempArray, i);
                        HostGroupComponent hostgroupobj = new HostGroupComponent();
                        hostgroupobj.id = storageApiUtil.getStringFromMap(map, "hostGroupName");
                        hostgroupobj.name = storageApiUtil.getStringFromMap(map, "hostGroupName");

                        Map additionaldata = new HashMap();

                        // A missing or non-numeric createTime is recorded and skipped; the group
                        // is still registered.
                        try {
                            additionaldata.put("createTime", (ReportUtil.getInstance().formatDefaultTime(Long.parseLong(storageApiUtil.getStringFromMap(map, "createTime")))));
                        } catch (Exception e) {
                            out.throwing(e);
                            exception.addParserException(13, e.getMessage());
                        }

                        // The LUN call writes LunsUsed straight into additionaldata. The host call
                        // also stores the group's member list in hostgroupvshostNames, which
                        // getHostDetails reads later.
                        getHostGroupvsLUNDetails(obj, hostgroupobj.name, additionaldata);
                        int hostCount = getHostGroupvsHOSTDetails(obj, hostgroupobj.name);
                        // hostcount is the size of the group's hostList, or 0 when the list is
                        // missing or the call fails.
                        additionaldata.put("hostcount", hostCount);

                        hostgroupobj.additionalData = additionaldata;
                        obj.registerComponent(hostgroupobj.id, hostgroupobj);
                    }
                }
            }
        } catch (Exception e) {
            out.throwing(e);
            exception.addParserException(13, e.getMessage());
        }
    }

    /**
     * Fetches the LUNs mapped to one host group and records their names in the caller's
     * additionaldata map under LunsUsed.
     */
    private int getHostGroupvsLUNDetails(StorageObject obj, String hostgroupName, Map additionaldata) {
        int toreturn = 0;

        try {
            Properties requestHeader = new Properties();
            requestHeader.setProperty("X-Auth-Token", this.builder.sessionToken);
            requestHeader.setProperty("Content-Type", "application/json;charset=utf-8");
            this.builder.requestHeader = requestHeader;

            Map credentialMap = new HashMap();
            credentialMap.put("hostGroupName", hostgroupName);

            String hostvsLUN = storageApiUtil.sendPOST(this.builder.url + this.builder.urlPrefix + "v1.3/hostGroup/lun/list", requestHeader, this.builder.timeout, apiUtil.mapToJSON(credentialMap), this.builder.contextKey, true);
            out.fine(hostvsLUN);
            if (hostvsLUN != null) {
                Map dataContainerMap = apiUtil.JSONObjectToMap(new JSONObject(hostvsLUN));
                List tempArray = storageApiUtil.getListFromMap(dataContainerMap, "lunList");

                if (tempArray != null) {
                    // Names are joined with " , ": lunList entries a, b and c give "a , b , c",
                    // and an empty list gives "". When lunList is absent, LunsUsed is not set at
                    // all.
                    StringBuilder sb = new StringBuilder();
                    String prefix = "";
                    for (int i = 0; i < tempArray.size(); i++) {
                        Map map = storageApiUtil.getMapFromList(tempArray, i);

                        sb.append(prefix);
                        sb.append(storageApiUtil.getStringFromMap(map, "lunName"));
                        prefix = " , ";
                    }
                    additionaldata.put("LunsUsed", sb.toString());
                }
            }
        } catch (Exception e) {
            out.throwing(e);
            exception.addParserException(15, e.getMessage());
        }
        return toreturn;
    }

    /**
     * Fetches the hosts of one host group, stores the list under the group name and returns its
     * size, or 0 when the body or list is missing or the call fails.
     */
    private int getHostGroupvsHOSTDetails(StorageObject obj, String hostgroupName) {
        int toreturn = 0;

        try {
            Properties requestHeader = new Properties();
            requestHeader.setProperty("X-Auth-Token", builder.sessionToken);
            requestHeader.setProperty("Content-Type", "application/json;charset=utf-8");
            builder.requestHeader = requestHeader;

            Map credentialMap = new HashMap();
            credentialMap.put("hostGroupName", hostgroupName);

            String hostGroupHosts = storageApiUtil.sendPOST(builder.url + builder.urlPrefix + "v1.3/hostGroup/host/list", requestHeader, builder.timeout, apiUtil.mapToJSON(credentialMap), builder.contextKey, true);
            out.fine(hostGroupHosts);
            if (hostGroupHosts != null) {
                Map dataContainerMap = apiUtil.JSONObjectToMap(new JSONObject(hostGroupHosts));
                List tempArray = storageApiUtil.getListFromMap(dataContainerMap, "hostList");
                if (tempArray != null) {
                    // The raw list is stored as returned; a later group with the same name
                    // overwrites the earlier entry, and entries from earlier runs stay in the map.
                    hostgroupvshostNames.put(hostgroupName, tempArray);
                    toreturn = tempArray.size();
                }
            }
        } catch (Exception e) {
            out.throwing(e);
            exception.addParserException(6, e.getMessage());
        }
        return toreturn;
    }

    /**
     * Registers one PortComponent per portList entry from the iSCSI port query, named by portName.
     */
    private void getPortDetails(final StorageObject obj) {
        try {
            Properties requestHeader = new Properties();
            requestHeader.setProperty("X-Auth-Token", builder.sessionToken);
            requestHeader.setProperty("Content-Type", "application/json;charset=utf-8");
            builder.requestHeader = requestHeader;

            // The port query is a POST whose body is built from an empty map.
            Map credentialMap = new HashMap();

            String portDetails = storageApiUtil.sendPOST(builder.url + builder.urlPrefix + "iscsi/queryPortInfo", requestHeader, builder.timeout, apiUtil.mapToJSON(credentialMap), builder.contextKey, true);

            out.fine(portDetails);
            if (portDetails != null) {
                Map dataContainerMap = apiUtil.JSONObjectToMap(new JSONObject(portDetails));
                List tempArray = storageApiUtil.getListFromMap(dataContainerMap, "portList");
                if (tempArray != null) {
                    for (int i = 0; i < tempArray.size(); i++) {
                        Map map = storageApiUtil.getMapFromList(tempArray, i);
                        PortComponent portobj = new PortComponent();
                        portobj.name = storageApiUtil.getStringFromMap(map, "portName");
                        portobj.id = storageApiUtil.getStringFromMap(map, "portName");
                        portobj.moName = portobj.name;

                        Map additionaldata = new HashMap();
                        try {
                            additionaldata.put("createTime", (ReportUtil.getInstance().formatDefaultTime(Long.parseLong(storageApiUtil.getStringFromMap(map, "createTime")))));
                        } catch (Exception e) {
                            out.throwing(e);
                            exception.addParserException(2, e.getMessage());
                        }
                        // chapStatus is translated through FUSIONCHAPSTATUS here, while the
                        // initiator entries below use FUSIONCHAPISENABLED.
                        additionaldata.put("chapStatus", HuaweiConstants.FUSIONCHAPSTATUS.get(storageApiUtil.getStringFromMap(map, "chapStatus")));
                        portobj.additionalData = additionaldata;

                        // The registration key is the port name followed by the component's type
                        // field.
                        obj.registerComponent(portobj.id + portobj.type, portobj);
                    }
                }
            }
        } catch (Exception e) {
            out.throwing(e);
            exception.addParserException(2, e.getMessage());
        }
    }

    /**
     * Registers one PortConnectionComponent per entry of the data list, taking the port name from
     * NAME, the id from ID and the owning host from PARENTNAME.
     */
    private void getPortinitiatorDetails(final StorageObject obj) {
        try {
            Properties requestHeader = new Properties();
            requestHeader.setProperty("X-Auth-Token", builder.sessionToken);
            requestHeader.setProperty("Content-Type", "application/json;charset=utf-8");
            builder.requestHeader = requestHeader;

            Map credentialMap = new HashMap();

            String portinitiatorDetails = storageApiUtil.sendPOST(builder.url + builder.urlPrefix + "v1.3/port/list", requestHeader, builder.timeout, apiUtil.mapToJSON(credentialMap), builder.contextKey, true);
            out.fine(portinitiatorDetails);
            if (portinitiatorDetails != null) {
                Map dataContainerMap = apiUtil.JSONObjectToMap(new JSONObject(portinitiatorDetails));
                List tempArray = storageApiUtil.getListFromMap(dataContainerMap, "data");
                if (tempArray != null) {
                    for (int i = 0; i < tempArray.size(); i++) {
                        Map map = storageApiUtil.getMapFromList(tempArray, i);
                        PortConnectionComponent portobj = new PortConnectionComponent();
                        portobj.portName = storageApiUtil.getStringFromMap(map, "NAME");
                        portobj.id = storageApiUtil.getStringFromMap(map, "ID");

                        Map additionaldata = new HashMap();
                        additionaldata.put("host", storageApiUtil.getStringFromMap(map, "PARENTNAME"));
                        additionaldata.put("chapStatus", HuaweiConstants.FUSIONCHAPISENABLED.get(storageApiUtil.getStringFromMap(map, "chapStatus")));
                        // ISFREE is copied through untranslated.
                        additionaldata.put("ISFREE", storageApiUtil.getStringFromMap(map, "ISFREE"));
                        portobj.additionalData = additionaldata;

                        obj.registerComponent(portobj.id, portobj);
                    }
                }
            }
        } catch (Exception e) {
            out.throwing(e);
            exception.addParserException(2, e.getMessage());
        }
    }

    /**
     * Registers a DiskComponent for each disk under every key of the disks object and writes the
     * total into raidinfoobj, so it must run after getArrayDetails.
     */
    private void getDriveDetails(final StorageObject obj) {
        try {
            Properties requestHeader = new Properties();
            requestHeader.setProperty("X-Auth-Token", this.builder.sessionToken);
            requestHeader.setProperty("Content-Type", "application/json;charset=utf-8");
            this.builder.requestHeader = requestHeader;

            // This is the same endpoint getDiskID queries, so inventory disk ids and metric entity
            // ids are derived from one response shape.
            String driveDetails = storageApiUtil.sendGET(this.builder.url + this.builder.urlPrefix + "resource/queryAllDisk", this.builder.requestHeader, this.builder.timeout, this.builder.contextKey, true);

            if (driveDetails != null) {
                int count = 0;
                Map dataContainerMap = apiUtil.JSONObjectToMap(new JSONObject(driveDetails));
                // disks is an object whose keys each hold a list of disk entries; the key becomes
                // the id prefix and the parentName of each disk.
                Map tempdiskArray = storageApiUtil.getMapFromMap(dataContainerMap, "disks");

                Set<Entry<String, List>> set = tempdiskArray.entrySet();
                for (Iterator<Entry<String, List>> it = set.iterator(); it.hasNext();) {
                    Entry<String, List> entry = it.next();
                    List tempArray = entry.getValue();
                    // A key whose value is null is skipped.
                    if (tempArray != null) {
                        for (int i = 0; i < tempArray.size(); i++) {
                            Map map = storageApiUtil.getMapFromList(tempArray, i);
                            DiskComponent diskobj = new DiskComponent();

                            // The id joins the key, "_SN_" and the serial: key "n1" with devEsn
                            // "X9" gives "n1_SN_X9", and devName "sda" then gives the name
                            // "sda_n1_SN_X9". getDiskID builds the same id, so metric entities
                            // match these disks.
                            diskobj.id = entry.getKey() + "_SN_" + storageApiUtil.getStringFromMap(map, "devEsn");
                            diskobj.name = storageApiUtil.getStringFromMap(map, "devName") + "_" + diskobj.id;
                            diskobj.healthStatus = HuaweiConstants.DISKSTATUS.get(storageApiUtil.getStringFromMap(map, "devStatus"));
                            // Only a health status that translates to exactly "Online" selects the
                            // first online state; every other value, including an untranslated
                            // code, selects the second.
                            diskobj.onlineStatus = "Online".equals(diskobj.healthStatus) ? diskobj.diskOnlineStatus[0] : diskobj.diskOnlineStatus[1];
                            diskobj.diskType = HuaweiConstants.FUSIONDISKTYPE.get(storageApiUtil.getStringFromMap(map, "devType"));

                            diskobj.id = entry.getKey() + "_SN_" + storageApiUtil.getStringFromMap(map, "devEsn");

                            // Both capacities are scaled by 1000000; devTotalCapacity "500" gives
                            // "500000000".
                            diskobj.rawCapacity = "" + (Long.parseLong(storageApiUtil.getStringFromMap(map, "devTotalCapacity")) * 1000000);
                            String used = storageApiUtil.getStringFromMap(map, "devUsedCapacity");
                            // A used capacity of "-1" is stored as "0" instead of being scaled.
                            if ("-1".equals(used)) {
                                diskobj.usedCapacity = "0";
                            } else {
                                diskobj.usedCapacity = "" + (Long.parseLong(storageApiUtil.getStringFromMap(map, "devUsedCapacity")) * 1000000);
                            }

                            if ((diskobj.rawCapacity != null) && (diskobj.usedCapacity != null)) {
                                // Free is raw minus used after scaling: raw 500 and used 200 give
                                // "300000000", and with used "-1" free equals raw.
                                diskobj.freeCapacity = "" + (Long.parseLong(diskobj.rawCapacity) - Long.parseLong(diskobj.usedCapacity));
                            }

                            diskobj.moName = diskobj.id;

                            diskobj.serialNumber = storageApiUtil.getStringFromMap(map, "devEsn");
                            List<Map> poolList = storageApiUtil.getListFromMap(map, "devPools");

                            String prefix = "";
                            StringBuilder sb = new StringBuilder();
                            // Pool names are joined with " , ", for example "p1 , p2"; an empty
                            // devPools list gives "".
                            for (Map poolmap : poolList) {
                                sb.append(prefix);
                                sb.append(poolmap.get("poolName"));
                                prefix = " , ";
                            }
                            diskobj.associatedPool = sb.toString();
                            diskobj.parentName = entry.getKey();

                            obj.registerComponent(diskobj.id, diskobj);
                            count++;
                        }
                    }
                }
                // The count spans all keys and is written only when the whole loop completes; an
                // exception leaves noOfDrives unset while the disks already registered stay.
                raidinfoobj.noOfDrives = "" + count;
            }
        } catch (Exception e) {
            out.throwing(e);
            exception.addParserException(7, e.getMessage());
        }
    }

    /**
     * Registers one StoragePoolComponent per pool, fetching each pool's volumes and snapshots, and
     * writes the summed capacities into the passed RaidComponent.
     */
    private void getStoragePoolDetails(final StorageObject obj, RaidComponent raidinfoobj) {
        try {
            Properties requestHeader = new Properties();
            requestHeader.setProperty("X-Auth-Token", builder.sessionToken);
            requestHeader.setProperty("Content-Type", "application/json;charset=utf-8");
            builder.requestHeader = requestHeader;

            // Same endpoint as getStoragePoolIDS, so pool ids here match the metric entity ids.
            String storagepoolDetails = storageApiUtil.sendGET(builder.url + builder.urlPrefix + "cluster/storagepool/queryStoragePool", builder.requestHeader, builder.timeout, builder.contextKey, true);

            out.fine(storagepoolDetails);
            // Totals start at zero, so a null body still writes "0" for every capacity on the
            // array.
            long totalCapacity = 0l;
            long freeCapacity = 0l;
            long usedCapacity = 0l;
            if (storagepoolDetails != null) {
                Map dataContainerMap = apiUtil.JSONObjectToMap(new JSONObject(storagepoolDetails));
                List tempArray = storageApiUtil.getListFromMap(dataContainerMap, "storagePools");

                if (tempArray != null) {
                    for (int i = 0; i < tempArray.size(); i++) {
                        Map map = storageApiUtil.getMapFromList(tempArray, i);

                        StoragePoolComponent poolobj = new StoragePoolComponent();
                        poolobj.name = storageApiUtil.getStringFromMap(map, "poolName");
                        poolobj.id = storageApiUtil.getStringFromMap(map, "poolId");

                        // Capacities are scaled by 1000000 before summing; pools of "300" and
                        // "200" give a total of "500000000". Values above Long.MAX_VALUE / 1000000
                        // wrap around, since long multiplication does not check for overflow.
                        long temptotalCapacity = Long.parseLong(storageApiUtil.getStringFromMap(map, "totalCapacity")) * 1000000;
                        poolobj.totalCapacity = "" + temptotalCapacity;
                        totalCapacity += temptotalCapacity;

                        long tempusedCapacity = Long.parseLong(storageApiUtil.getStringFromMap(map, "usedCapacity")) * 1000000;
                        usedCapacity = usedCapacity + tempusedCapacity;
                        poolobj.usedCapacity = "" + tempusedCapacity;

                        if ((poolobj.totalCapacity != null) && (poolobj.usedCapacity != null)) {
                            // Free per pool is total minus used, for example 300000000 - 100000000
                            // = 200000000, and the per-pool values are summed into freeCapacity.
                            long tempfreecapacity = Long.parseLong(poolobj.totalCapacity) - Long.parseLong(poolobj.usedCapacity);
                            freeCapacity += tempfreecapacity;
                            poolobj.freeCapacity = "" + tempfreecapacity;
                        }

                        Map additionaldata = new HashMap();
                        additionaldata.put("allocatedCapacity", storageApiUtil.getStringFromMap(map, "allocatedCapacity"));
                        additionaldata.put("thinRate", storageApiUtil.getStringFromMap(map, "thinRate"));
                        additionaldata.put("Redundancy", storageApiUtil.getStringFromMap(map, "replicationFactor"));
                        additionaldata.put("RedundancyPolicy", storageApiUtil.getStringFromMap(map, "redundancyPolicy"));

                        try {
                            // getVolumeDetails catches its own errors and returns the count
                            // reached so far, so no_volumes reflects the volumes registered before
                            // any failure.
                            poolobj.no_volumes = "" + getVolumeDetails(obj, poolobj.id, poolobj.name);
                        } catch (Exception e) {
                            out.throwing(e);
                            exception.addParserException(8, e.getMessage());
                        }

                        try {
                            // The snapshot count from getSnapshotDetails is stored as an Integer
                            // under the key Snapshotcout.
                            additionaldata.put("Snapshotcout", getSnapshotDetails(obj, poolobj.id, poolobj.name));
                        } catch (Exception e) {
                            out.throwing(e);
                            exception.addParserException(8, e.getMessage());
                        }

                        poolobj.additionalData = additionaldata;
                        obj.registerComponent(poolobj.id, poolobj);
                    }
                }
            }
            // Raw and configured capacity both receive the pool total; these four writes are
            // skipped when an exception escapes the loop.
            raidinfoobj.rawCapacity = "" + totalCapacity;
            raidinfoobj.configuredCapacity = "" + totalCapacity;
            raidinfoobj.usedCapacity = "" + usedCapacity;
            raidinfoobj.freeCapacity = "" + freeCapacity;
        } catch (Exception e) {
            out.throwing(e);
            exception.addParserException(8, e.getMessage());
        }
    }

    /**
     * Lists the snapshots of one pool, registers each by snapshot id with the pool name as parent,
     * and returns how many were registered before any failure.
     */
    private int getSnapshotDetails(final StorageObject obj, String poolid, String poolName) {
        int toreturn = 0;
        try {
            Properties requestHeader = new Properties();
            requestHeader.setProperty("X-Auth-Token", builder.sessionToken);
            requestHeader.setProperty("Content-Type", "application/json;charset=utf-8");
            builder.requestHeader = requestHeader;

            Map credentialMap = new HashMap();
            credentialMap.put("poolId", poolid);
            // As with volumes, only page 1 with up to 1000 entries is requested.
            credentialMap.put("pageNum", 1);
            credentialMap.put("pageSize", 1000);

            String snapshotDetails = storageApiUtil.sendPOST(builder.url + builder.urlPrefix + "v1.3/snapshot/list", requestHeader, builder.timeout, apiUtil.mapToJSON(credentialMap), builder.contextKey, true);
            out.fine(snapshotDetails);
            if (snapshotDetails != null) {
                Map dataContainerMap = apiUtil.JSONObjectToMap(new JSONObject(snapshotDetails));
                List tempArray = storageApiUtil.getListFromMap(dataContainerMap, "snapshotList");
                if (tempArray != null) {
                    for (int i = 0; i < tempArray.size(); i++) {
                        Map map = storageApiUtil.getMapFromList(tempArray, i);
                        SnapshotComponent snapobj = new SnapshotComponent();
                        snapobj.name = storageApiUtil.getStringFromMap(map, "snapshotName");
                        snapobj.id = storageApiUtil.getStringFromMap(map, "snapshotId");

                        snapobj.parentName = poolName;
                        // createTime is multiplied by 1000 and snapshotSize by 1000000: a
                        // createTime of "1000" becomes "1000000" and a size of "4" becomes
                        // "4000000". A non-numeric value throws and ends the loop.
                        snapobj.creationTime = ""+((Long.parseLong(storageApiUtil.getStringFromMap(map, "createTime")) * 1000));
                        snapobj.size = ""+(Long.parseLong(storageApiUtil.getStringFromMap(map, "snapshotSize")) * 1000000);;

                        Object type = HuaweiConstants.PARENTTYPE.get(storageApiUtil.getStringFromMap(map, "PARENTTYPE"));
                        if (type != null) {
                            snapobj.parentComponentType = HuaweiConstants.PARENTTYPE.get(type.toString());
                        }

                        Map additionaldata = new HashMap();
                        additionaldata.put("wwn", storageApiUtil.getStringFromMap(map, "wwn"));
                        // The raw encrypted flag is translated through FUSIONSNAPSHOTENCRYPTION
                        // before being stored.
                        additionaldata.put("Encrypted", HuaweiConstants.FUSIONSNAPSHOTENCRYPTION.get(storageApiUtil.getStringFromMap(map, "encrypted")));

                        snapobj.additionalData = additionaldata;
                        obj.registerComponent(snapobj.id, snapobj);
                        toreturn++;
                    }
                }
            }
        } catch (Exception e) {
            out.throwing(e);
            exception.addParserException(12, e.getMessage());
        }
        return toreturn;
    }

    /**
     * Turns each polled entry into metric results appended to one list. Each entry has its own
     * try, so a failing monitor, or an element that is not a PolledData, is recorded and the
     * remaining entries still run.
     */
    public List<StorageDataCollectionObject> getPerformanceMonitors(Vector pd) {
        Iterator iter = pd.iterator();
        List<StorageDataCollectionObject> storageDataCollectionObject = new ArrayList();
        while (iter.hasNext()) {
            try {
                PolledData key = (PolledData) iter.next();
                String monitor = key.getName();
                // Only the polled entry's name is used; monitordetails appends its results to the
                // shared list.
                monitordetails(monitor, storageDataCollectionObject);
            } catch (Exception e) {
                out.throwing(e);
                exception.addParserException(1002, e.getMessage());
            }
        }
        return storageDataCollectionObject;
    }

    /**
     * Returns the disk ids used as performance entities. On first success it fills
     * diskIndicatorObject with id to display label, for example "n1_SN_X9" to "sda_X9_n1". When
     * the fetch fails or yields nothing, the previous list is returned.
     */
    private List getDiskID() {
        if (diskIndicatorObject.isEmpty()) {
            try {
                Properties requestHeader = new Properties();
                requestHeader.setProperty("X-Auth-Token", builder.sessionToken);
                requestHeader.setProperty("Content-Type", "application/json;charset=utf-8");
                builder.requestHeader = requestHeader;

                String driveDetails = storageApiUtil.sendGET(builder.url + builder.urlPrefix + "resource/queryAllDisk", builder.requestHeader, builder.timeout, builder.contextKey, true);

                out.fine(driveDetails);
                Map<String, String> diskList = new HashMap();
                List diskListid = new ArrayList();
                if (driveDetails != null) {
                    Map dataContainerMap = apiUtil.JSONObjectToMap(new JSONObject(driveDetails));
                    Map tempdiskArray = storageApiUtil.getMapFromMap(dataContainerMap, "disks");

                    Set<Entry<String, List>> set = tempdiskArray.entrySet();
                    for (Iterator<Entry<String, List>> it = set.iterator(); it.hasNext();) {
                        Entry<String, List> entry = it.next();
                        List tempArray = entry.getValue();
                        if (tempArray != null) {
                            for (int i = 0; i < tempArray.size(); i++) {
                                Map map = storageApiUtil.getMapFromList(tempArray, i);
                                // Each id goes into both the map and the list, so the list order
                                // follows the disks object and the map supplies the label
                                // parserequest writes for that entity.
                                diskList.put(entry.getKey() + "_SN_" + storageApiUtil.getStringFromMap(map, "devEsn"), storageApiUtil.getStringFromMap(map, "devName") + "_" + storageApiUtil.getStringFromMap(map, "devEsn") + "_" + entry.getKey());
                                diskListid.add(entry.getKey() + "_SN_" + storageApiUtil.getStringFromMap(map, "devEsn"));
                            }
                        }
                    }
                }
                if (!diskList.isEmpty()) {
                    diskIndicatorObject = diskList;
                    diskIndicatorList = diskListid;
                }
            } catch (Exception e) {
                out.throwing(e);
                exception.addMonitorException(e.getMessage());
            }
        }

        return diskIndicatorList;
    }

    /**
     * Works like getDiskID for pools: the ids go into the returned list, and poolIndicatorObject
     * maps each pool id to its pool name.
     */
    private List getStoragePoolIDS() {
        if (poolIndicatorObject.isEmpty()) {
            try {
                Properties requestHeader = new Properties();
                requestHeader.setProperty("X-Auth-Token", builder.sessionToken);
                requestHeader.setProperty("Content-Type", "application/json;charset=utf-8");
                builder.requestHeader = requestHeader;

                String storagepoolDetails = storageApiUtil.sendGET(builder.url + builder.urlPrefix + "cluster/storagepool/queryStoragePool", builder.requestHeader, builder.timeout, builder.contextKey, true);

                out.fine(storagepoolDetails);
                Map<String, String> poolList = new HashMap();
                List poolListid = new ArrayList();
                if (storagepoolDetails != null) {
                    Map dataContainerMap = apiUtil.JSONObjectToMap(new JSONObject(storagepoolDetails));
                    List tempArray = storageApiUtil.getListFromMap(dataContainerMap, "storagePools");

                    if (tempArray != null) {
                        for (int i = 0; i < tempArray.size(); i++) {
                            Map map = storageApiUtil.getMapFromList(tempArray, i);
                            // poolId maps to poolName; a repeated poolId appears twice in the list
                            // but only once in the map.
                            poolList.put(storageApiUtil.getStringFromMap(map, "poolId"), storageApiUtil.getStringFromMap(map, "poolName"));
                            poolListid.add(storageApiUtil.getStringFromMap(map, "poolId"));
                        }
                    }
                }

                if (!poolList.isEmpty()) {
                    poolIndicatorObject = poolList;
                    poolIndicatorList = poolListid;
                }
            } catch (Exception e) {
                out.throwing(e);
                exception.addMonitorException(e.getMessage());
            }
        }
        return poolIndicatorList;
    }

    /**
     * Builds one StorageDataCollectionObject for monitor from data shaped metric key to entity id
     * to sample list. For each metric key whose FUSION_DATAPARSERMAPPER value equals monitor, it
     * adds one pair per entity: the label from objectType and the itemvalue of the first sample.
     * It returns the same list it was given.
     */
    public List<StorageDataCollectionObject> parserequest(Map<String,Map<String,List<Map<String,String>>>> data, String monitor, List<StorageDataCollectionObject> storageDataCollectionObject, Map<String,String> objectType) {
        // Null or empty data adds nothing, so the monitor produces no result for this poll.
        if ((data != null) && (!data.isEmpty())) {
            StorageDataCollectionObject obj = new StorageDataCollectionObject(monitor);
            try {
                // When no mapper value equals monitor, an empty object for the monitor is still
                // added.
                if (HuaweiConstants.FUSION_DATAPARSERMAPPER.containsValue(monitor)) {
                    Set<Entry<String,Map<String,List<Map<String,String>>>>> diskset = data.entrySet();
                     for (Iterator<Entry<String,Map<String,List<Map<String,String>>>>> it = diskset.iterator(); it.hasNext();) {
                        Entry<String,Map<String,List<Map<String,String>>>> entry = it.next();
                        String diskmonitor = entry.getKey();
                        if (monitor.equals(HuaweiConstants.FUSION_DATAPARSERMAPPER.get(diskmonitor))){
                            Set<Entry<String,List<Map<String,String>>>> monitoredvalues = entry.getValue().entrySet();
                            for(Iterator<Entry<String,List<Map<String,String>>>> values = monitoredvalues.iterator(); values.hasNext();){
                                Entry<String,List<Map<String,String>>> value = values.next();
                                List<Map<String,String>> dataset =  value.getValue();
                                // Example: data {"m1": {"n1_SN_X9": [{"itemvalue": "42"}]}}, with
                                // m1 mapped to monitor and objectType {"n1_SN_X9": "sda_X9_n1"},
                                // yields the pair ("sda_X9_n1", "42"). Only sample 0 is read, and
                                // an empty sample list throws. An entity missing from objectType
                                // gets a null label.
                                obj.addMapToList(objectType.get(value.getKey()), dataset.get(0).get("itemvalue"));
                            } 
                        }  
                    }
                }
                // The add comes after the loop inside the try, so any parse error drops this
                // monitor's object entirely.
                storageDataCollectionObject.add(obj);
            } catch (Exception e) {
                out.throwing(e);
                exception.addMonitorException(e.getMessage());
            }
        }

        return storageDataCollectionObject;
    }

    /**
     * Pool metrics are fetched once per instance: the first non-empty result is cached in poolData
     * and every later pool monitor reuses it, so one request serves all pool monitors of a poll.
     */
    public Map<String,Map<String,List<Map<String,String>>>> getStoragePooldataCollectionDetails() {
        if(poolData.isEmpty()){
            List poolIds = getStoragePoolIDS();
            if ((poolIds != null) && (!poolIds.isEmpty())) {
                // All pool ids and the full POOL_METRICS list go into a single request.
                Map <String,Map<String,List<Map<String,String>>>> dataList = getDataCollectionDetails("pool", poolIds,HuaweiConstants.FUSION_DATACOLLECTOR.get("POOL_METRICS"));
                // A null or empty result leaves poolData empty, so the next pool monitor tries the
                // request again.
                if((dataList != null) && (!dataList.isEmpty())){
                    poolData = dataList;
                }
            }
        }
        return poolData;
    }

    /**
     * Disk counterpart of the pool method: it caches in diskData and queries DISK_METRICS for the
     * ids from getDiskID.
     */
    public Map<String,Map<String,List<Map<String,String>>>> getDiskdataCollectionDetails() {
        if(diskData.isEmpty()){
            List diskIDs = getDiskID();
            if ((diskIDs != null) && (!diskIDs.isEmpty())) {
                Map <String,Map<String,List<Map<String,String>>>> dataList = getDataCollectionDetails("disk", diskIDs,HuaweiConstants.FUSION_DATACOLLECTOR.get("DISK_METRICS"));
                if((dataList != null) && (!dataList.isEmpty())){
                    diskData = dataList;
                }
            }
        }
        return diskData;
    }

    /**
     * Posts one query for the given entity ids and metrics and returns the datas object from the
     * response, or null when there is no body or a step throws.
     */
    public Map getDataCollectionDetails(String type,List entityvalue,List metric) {
        try {
            Properties requestHeader = new Properties();
            requestHeader.setProperty("X-Auth-Token", builder.sessionToken);
            requestHeader.setProperty("Content-Type", "application/json;charset=utf-8");
            builder.requestHeader = requestHeader;

            Map credentialMap = new HashMap();
            credentialMap.put("entityType", type);
            credentialMap.put("entity", entityvalue);
            credentialMap.put("metric", metric);
            credentialMap.put("interval", 1);
            credentialMap.put("duration", 2);

            String performancedata = storageApiUtil.sendPOST(builder.url + builder.urlPrefix + "pm/queryRecentPmsData", requestHeader, builder.timeout, apiUtil.mapToJSON(credentialMap), builder.contextKey, true);

            out.fine(performancedata);
            if (performancedata != null) {
                Map dataContainerMap = apiUtil.JSONObjectToMap(new JSONObject(performancedata));
                // The datas object is returned as is; parserequest expects it shaped metric key to
                // entity id to sample list.
                return storageApiUtil.getMapFromMap(dataContainerMap, "datas");
            }
        } catch (Exception e) {
            out.throwing(e);
            exception.addMonitorException(e.getMessage());
        }
        return null;
    }

    /**
     * Fetches performance data for a numeric object type appended as a query parameter and returns
     * the data list, or null. It sends builder.requestHeader as left by the latest request instead
     * of building its own.
     */
    public List getDataCollectionDetails(long type) {
        try {
            String performancedata = storageApiUtil.sendGET(builder.url + builder.urlPrefix + "performance_data?object_type=" + type, builder.requestHeader, builder.timeout, builder.contextKey, true);

            out.fine(performancedata);
            if (performancedata != null) {
                Map dataContainerMap = apiUtil.JSONObjectToMap(new JSONObject(performancedata));
                return storageApiUtil.getListFromMap(dataContainerMap, "data");
            }
        } catch (Exception e) {
            out.throwing(e);
            exception.addMonitorException(e.getMessage());
        }
        return null;
    }

    private List<StorageDataCollectionObject> monitordetails(String monitor, List<StorageDataCollectionObject> storageDataCollectionObject) {
        // Finds the first collector key, in the table's iteration order, whose monitor list
        // contains this monitor name; the result is null when none does.
        String collector = HuaweiConstants.FUSION_DATACOLLECTORVSMONITOR.entrySet().stream().filter(monitortype -> monitortype.getValue().stream().filter(monitorvalue -> monitor.equals(monitorvalue)).count() > 0).map(Map.Entry::getKey).findFirst().orElse(null);
        if (collector != null) {
            // Only POOL_METRICS and DISK_METRICS are handled; any other collector, or none,
            // returns the list unchanged.
            switch (collector) {
                case "POOL_METRICS":
                    Map<String,Map<String,List<Map<String,String>>>> data = getStoragePooldataCollectionDetails();
                    // The data has to be fetched before poolIndicatorObject is passed, because the
                    // fetch may replace that map.
                    return parserequest(data, monitor, storageDataCollectionObject, poolIndicatorObject);
                case "DISK_METRICS":
                    data = getDiskdataCollectionDetails();
                    // The disk fetch runs before diskIndicatorObject is read, since getDiskID may
                    // replace that map.
                    return parserequest(data, monitor, storageDataCollectionObject, diskIndicatorObject);
            }
        }
        return storageDataCollectionObject;
    }

    /**
     * Every URL in this class except the session endpoints in closeConnection is built on this
     * prefix.
     */
    private void setUrlPrefix() {
        builder.urlPrefix = "/dsware/service/";
    }

    /**
     * Finds the session whose client ip equals this machine's local address and deletes it,
     * recording any failure as a monitor exception.
     */
    public void closeConnection() {
        try {
            // The session endpoints use builder.url directly, without urlPrefix, and reuse the
            // header from the latest request.
            String currentSession = storageApiUtil.sendGET(builder.url + "/api/v2/aa/sessions", builder.requestHeader, builder.timeout, builder.contextKey, true);
            if (currentSession != null) {
                // InetAddress.getLocalHost yields one address of this machine, so a session opened
                // from a different interface does not match.
                String local_ip = InetAddress.getLocalHost().getHostAddress();
                String sessionId = null;
                Map currSessionMap = apiUtil.JSONObjectToMap(new JSONObject(currentSession));
                List dataList = storageApiUtil.getListFromMap(currSessionMap, "data");
                for (int i = 0; i < dataList.size(); i++) {
                    Map dataMap = storageApiUtil.getMapFromList(dataList, i);
                    String clientIp = storageApiUtil.getStringFromMap(dataMap, "ip");
                    // If several sessions match, the last one in the list is the one deleted; with
                    // no match nothing is sent.
                    if ((local_ip != null) && (local_ip.equals(clientIp))) {
                        sessionId = storageApiUtil.getStringFromMap(dataMap, "id");
                    }
                }
                if (sessionId != null) {
                    // The DELETE names the session only by the id in its path and sends the
                    // current header with no body.
                    storageApiUtil.sendDelete(builder.url + "/api/v2/aa/sessions/" + sessionId, builder.requestHeader, null, builder.timeout, builder.contextKey, true, null, null, null);
                }
            }
        } catch (Exception ex) {
            out.throwing(ex);
            exception.addMonitorException(ex.getMessage());
        }
    }
}
