/*
 * Collects inventory, status and performance figures from an HPE Primera array over its REST API
 * and turns them into the framework's storage components and data collection objects.
 * getConnection must run first: it sets the URL prefix, context key and request headers on the
 * shared builder, then stores the returned session key in the header every later request sends.
 * getStorageObject reads the system record and, only when that succeeds, the other component
 * types. getPerformanceMonitors maps polled monitor names to statistics requests, caching
 * responses on the instance, and closeConnection deletes the session. Most failures are logged and
 * recorded with the shared StorageException rather than thrown.
 */
package com.me.opstor.connector.util.api;

import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.nms.poll.PolledData;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.me.opstor.common.SANLogger;
import com.me.opstor.constants.StorageInstanceBuilder;
import com.me.opstor.framework.StorageObject;
import com.me.opstor.framework.component.DiskComponent;
import com.me.opstor.framework.component.HostComponent;
import com.me.opstor.framework.component.LunComponent;
import com.me.opstor.framework.component.PortComponent;
import com.me.opstor.framework.component.RaidComponent;
import com.me.opstor.framework.component.StoragePoolComponent;
import com.me.opstor.framework.component.StorageStatusSummary;
import com.me.opstor.framework.component.VolumeComponent;
import com.me.opstor.framework.exception.StorageException;
import com.me.opstor.framework.exception.StorageExceptionResponse;
import com.me.opstor.status.StorageComponentStatus;
import com.me.opstor.utils.storageapi.HPEPrimeraConstants;
import com.me.opstor.utils.storageapi.StorageAPIUtil;
import com.me.opstor.utils.storageapi.StorageDataCollectionObject;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import org.json.JSONObject;

/**
 * One instance serves one array connection: the builder carries the URL, headers and session
 * state, while the statistics fields below cache responses for as long as the instance lives.
 */
public class HPEPRIMERAUtil {
    /**
     * Shared error collector handed in by the caller; most catch blocks record into it instead of
     * rethrowing, each under the code used by its method, such as 1001 for login and array errors.
     */
    private StorageException exception = null;
    private APIUtil apiUtil = APIUtil.getInstance();
    /**
     * Array-level component created by getArrayDetails; the later detail methods write their
     * counts into its additionalData, which is why they run only after getArrayDetails returns a
     * non-null body.
     */
    private RaidComponent raidinfoobj;
    private StorageAPIUtil storageApiUtil = null;
    /**
     * Cached members lists from the statistics endpoints. Each is filled only while the current
     * list is empty and the response has at least one member, so the first successful fetch is
     * reused by every later monitor on the same instance that needs it.
     */
    private List lunStat = new ArrayList();
    private List portStat = new ArrayList();
    private List diskStat = new ArrayList();
    /**
     * Per-metric collection objects built from one CPU or cache-memory statistics response, keyed
     * by monitor name; null until first requested and replaced by an empty map at the start of
     * each fetch attempt.
     */
    private Map<String, StorageDataCollectionObject> cpuStat = null;
    private Map<String, StorageDataCollectionObject> controllerStat = null;
    private List cpgStat = new ArrayList();
    private StorageInstanceBuilder builder;
    private final SANLogger out = new SANLogger(HPEPRIMERAUtil.class.getName());
    /**
     * Status mapper built from the builder's model id; the detail methods pass each raw state
     * string to it so the matching status summary is updated.
     */
    private StorageComponentStatus scs;

    /**
     * Never called from outside the class; instances come only from the three-argument
     * constructor.
     */
    private HPEPRIMERAUtil() {
    }

    /**
     * builder and scs are set only when instbuilder is non-null. If modelId does not parse as an
     * integer, parseInt throws before the two assignments below, so the exception and
     * storageApiUtil fields stay unassigned; the failure is recorded through the parameter under
     * code 1001.
     */
    public HPEPRIMERAUtil(StorageInstanceBuilder instbuilder, StorageException exception, StorageAPIUtil storageAPIUtil) {
        try {
            if (instbuilder != null) {
                this.builder = instbuilder;
                this.scs = new StorageComponentStatus(Integer.parseInt(builder.modelId));
            }
            this.exception = exception;
            this.storageApiUtil = storageAPIUtil;
        } catch (Exception e) {
            out.throwing(e);
            exception.addCriticalException(1001, e.getMessage());
        }
    }

    /**
     * Turns an error body from the array into a critical exception for the given component code. A
     * body lacking either 'code' or 'desc' is ignored, so this can be called on every parsed
     * response, successful or not. Code '5' gives the stock wrong-credentials text, '13' the stock
     * permission-denied text followed by the array address, and any other code passes the array's
     * own desc through. It only records the error; callers keep parsing the body afterwards.
     */
    private void setErrorMessage(Map responseMap, int componentType) {
        if (responseMap == null || !responseMap.containsKey("code") || !responseMap.containsKey("desc")) {
            return;
        }

        String code = storageApiUtil.getStringFromMap(responseMap, "code");
        String desc = storageApiUtil.getStringFromMap(responseMap, "desc");
        if (code.equals("5")) {
            exception.addCriticalException(componentType, StorageExceptionResponse.getResponse(StorageExceptionResponse.ExceptionType.Incorrect_User_Password));
        } else if (code.equals("13")) {
            exception.addCriticalException(componentType, StorageExceptionResponse.getResponse(StorageExceptionResponse.ExceptionType.Permission_Denied) + " : " + builder.ipAddress);
        } else {
            exception.addCriticalException(componentType, desc);
        }
    }

    /**
     * Logs in and returns the session key, or null on any failure. It has to run before the other
     * request methods, because within this class only this path sets builder.urlPrefix,
     * builder.contextKey and builder.requestHeader. toggleResponsePrint is called once on entry
     * and once more on either exit path, so its setting ends where it started whichever way the
     * method leaves.
     */
    public String getConnection() {
        try {
            storageApiUtil.toggleResponsePrint();
            String username = builder.deviceProps.getProperty("username");
            String password = builder.deviceProps.getProperty("password");

            // Setting Request Header
            Properties requestHeader = new Properties();
            requestHeader.setProperty("Content-Type", "application/json");
            requestHeader.setProperty("accept", "application/json");

            // The same Properties object is shared through the builder. getWsapiSessionKey later adds
            // the session key to it in place.
            builder.requestHeader = requestHeader;

            // The credentials travel as the JSON body of the POST, built from this map by
            // apiUtil.mapToJSON.
            Map<Object, Object> credentialMap = new HashMap<>();
            credentialMap.put("user", username);
            credentialMap.put("password", password);
            credentialMap.put("sessionType", 1);

            // Sending POST request
            setUrlPrefix();
            builder.contextKey = this.getClass().getSimpleName() + "_" + builder.ipAddress;
            String response = storageApiUtil.sendPOST(builder.url + builder.urlPrefix + "credentials", requestHeader, builder.timeout, apiUtil.mapToJSON(credentialMap), builder.contextKey, true);
            storageApiUtil.toggleResponsePrint();
            return getWsapiSessionKey(response);
        } catch (Exception e) {
            out.throwing(e);
            exception.addCriticalException(1001, e.getMessage());
            storageApiUtil.toggleResponsePrint();
            return null;
        }
    }

    /**
     * Extracts 'key' from the login response. A null or empty body returns null with nothing
     * recorded; an error body is recorded under 1001 through setErrorMessage. A found key is
     * written into the shared Properties object assigned in getConnection, so every later GET and
     * the final DELETE carry it, and it is also kept as builder.sessionToken for the logout URL.
     * Parse failures become parser exceptions and return null.
     */
    private String getWsapiSessionKey(String response) {
        String token = null;
        try {
            if (response == null) {
                return token;
            }

            Map dataMap = apiUtil.JSONObjectToMap(new JSONObject(response));
            if (dataMap == null || dataMap.isEmpty()) {
                return token;
            }

            setErrorMessage(dataMap, 1001);
            token = storageApiUtil.getStringFromMap(dataMap, "key");
            if (token != null) {
                builder.requestHeader.setProperty("X-HP3PAR-WSAPI-SessionKey", token);
                builder.sessionToken = token;
            }
        } catch (Exception e) {
            out.throwing(e);
            exception.addParserException(1001, e.getMessage());
        }

        return token;
    }

    /**
     * Builds the inventory for one poll. The array record comes first because its component
     * receives the per-type counts; if that fetch or its parsing fails, getArrayDetails returns
     * null and the component calls are skipped, leaving at most the array component in the object.
     * The remaining calls do not use each other's results, though the pool count is read back from
     * the StorageObject's registry.
     */
    public StorageObject getStorageObject() {
        StorageObject obj = new StorageObject(builder, exception);
        if (getArrayDetails(obj) != null) {
            getVolumeDetails(obj);
            getStoragePoolDetails(obj);
            getVirtualLunDetails(obj);
            getHostDetails(obj);
            getPortDetails(obj);
            getDriveDetails(obj);
        }

        return obj;
    }

    /**
     * Returns the raw system body, or null when the request gave nothing or parsing threw. A null
     * body still registers an empty RaidComponent under a null id before returning null. The body
     * passes through sanitizeDuplicateKeys so repeated keys in the system record survive
     * conversion to a Map. A non-null return always means additionalData has been created, which
     * the later detail methods rely on.
     */
    private String getArrayDetails(StorageObject obj) {
        try {
            String arrayDetails = storageApiUtil.sendGET(builder.url + builder.urlPrefix + "system", builder.requestHeader, builder.timeout, builder.contextKey, true);
            raidinfoobj = new RaidComponent();
            if (arrayDetails != null) {
                Map dataContainerMap = apiUtil.JSONObjectToMap(new JSONObject(sanitizeDuplicateKeys(arrayDetails)));
                setErrorMessage(dataContainerMap, 1001);
                raidinfoobj.id = storageApiUtil.getStringFromMap(dataContainerMap, "id");
                raidinfoobj.model = storageApiUtil.getStringFromMap(dataContainerMap, "model");
                raidinfoobj.serialNumber = storageApiUtil.getStringFromMap(dataContainerMap, "serialNumber");
                raidinfoobj.manufacturer = "HPE";
                raidinfoobj.vendor = "HPE";
                raidinfoobj.version = storageApiUtil.getStringFromMap(dataContainerMap, "systemVersion");
                raidinfoobj.name = storageApiUtil.getStringFromMap(dataContainerMap, "name");
                // MiB figures become bytes by multiplying by 1,048,576 (2^20). These are doubles,
                // so the stored strings use Java's double form: totalCapacityMiB 1000 becomes
                // 1.048576E9 bytes, stored as '1.048576E9'. A missing or non-numeric field throws
                // here and ends the whole method through the outer catch.
                double freecapacity = (Double.parseDouble(storageApiUtil.getStringFromMap(dataContainerMap, "freeCapacityMiB")) * 1.048576E06);
                double rawCapacity = (Double.parseDouble(storageApiUtil.getStringFromMap(dataContainerMap, "totalCapacityMiB")) * 1.048576E06);
                double allocated = (Double.parseDouble(storageApiUtil.getStringFromMap(dataContainerMap, "allocatedCapacityMiB")) * 1.048576E06);
                raidinfoobj.freeCapacity = "" + freecapacity;
                raidinfoobj.rawCapacity = "" + rawCapacity;
                // Used is raw minus free, not the array's allocated figure, which goes into
                // additionalData instead. With 1000 MiB total and 400 MiB free, used is 600 MiB,
                // stored as '6.291456E8'. Configured capacity is simply a copy of raw.
                raidinfoobj.usedCapacity = "" + (rawCapacity - freecapacity);
                raidinfoobj.configuredCapacity = raidinfoobj.rawCapacity;
                raidinfoobj.additionalData = new HashMap<>();
                raidinfoobj.additionalData.put("totalNodes", storageApiUtil.getStringFromMap(dataContainerMap, "totalNodes"));
                raidinfoobj.additionalData.put("masterNode", storageApiUtil.getStringFromMap(dataContainerMap, "masterNode"));
                raidinfoobj.additionalData.put("allocatedCapacity", "" + allocated);
                // Node lists are kept only as counts. Each count has its own try, so a list that
                // cannot be read is recorded as a parser exception without losing the capacity
                // fields already set above.
                try {
                    raidinfoobj.additionalData.put("OnlineNode", storageApiUtil.getListFromMap(dataContainerMap, "onlineNodes").size());
                } catch (Exception e) {
                    out.throwing(e);
                    exception.addParserException(1001, e.getMessage());
                }

                try {
                    raidinfoobj.additionalData.put("clusterNodes", storageApiUtil.getListFromMap(dataContainerMap, "clusterNodes").size());
                } catch (Exception e) {
                    out.throwing(e);
                    exception.addParserException(1001, e.getMessage());
                }
            }

            // Registered under the system id even when the body was null, in which case the id is
            // null.
            obj.registerComponent(raidinfoobj.id, raidinfoobj);
            return arrayDetails;
        } catch (Exception e) {
            out.throwing(e);
            exception.addCriticalException(1001, e.getMessage());
        }

        return null;
    }

    /**
     * Registers one HostComponent per entry of 'members', keyed by host id, and returns how many
     * were registered; errors use code 6. The count is still written as NOofHosts after a failure,
     * reflecting only the hosts registered before it.
     */
    private int getHostDetails(StorageObject obj) {
        int toreturn = 0;
        try {
            String hostDetails = storageApiUtil.sendGET(builder.url + builder.urlPrefix + "hosts", builder.requestHeader, builder.timeout, builder.contextKey, true);
            if (hostDetails != null) {
                Map dataContainerMap = apiUtil.JSONObjectToMap(new JSONObject(hostDetails));
                setErrorMessage(dataContainerMap, 6);
                List tempArray = storageApiUtil.getListFromMap(dataContainerMap, "members");
                if (tempArray != null) {
                    for (int i = 0; i < tempArray.size(); i++) {
                        Map map = storageApiUtil.getMapFromList(tempArray, i);
                        HostComponent host = new HostComponent();
                        host.id = storageApiUtil.getStringFromMap(map, "id");
                        host.name = storageApiUtil.getStringFromMap(map, "name");
                        host.additionalData = new HashMap();
                        // Descriptor fields are optional; without a descriptors object the host
                        // simply has no location, IPAddr or os entries.
                        Map descriptors = storageApiUtil.getMapFromMap(map, "descriptors");
                        try {
                            if (descriptors != null) {
                                host.additionalData.put("location", storageApiUtil.getStringFromMap(descriptors, "location"));
                                host.additionalData.put("IPAddr", storageApiUtil.getStringFromMap(descriptors, "IPAddr"));
                                host.additionalData.put("os", storageApiUtil.getStringFromMap(descriptors, "os"));
                            }
                        } catch (Exception e) {
                            out.throwing(e);
                            exception.addParserException(6, e.getMessage());
                        }

                        // FC path WWNs are joined with commas in response order; the prefix
                        // variable puts a comma before every element but the first, so paths with
                        // wwn A1 and B2 give 'A1,B2'. An empty list yields an empty string, which
                        // is not stored.
                        List path = storageApiUtil.getListFromMap(map, "FCPaths");
                        try {
                            if (path != null) {
                                String prefix = "";
                                StringBuilder sb = new StringBuilder();
                                for (int x = 0; x < path.size(); x++) {
                                    Map pathmap = storageApiUtil.getMapFromList(path, x);
                                    sb.append(prefix);
                                    prefix = ",";
                                    sb.append(storageApiUtil.getStringFromMap(pathmap, "wwn"));
                                }

                                if (!sb.toString().equals("")) {
                                    host.additionalData.put("FCPaths", sb.toString());
                                }
                            }
                        } catch (Exception e) {
                            out.throwing(e);
                            exception.addParserException(6, e.getMessage());
                        }

                        // iSCSI paths are joined the same way but from each path's 'name', and
                        // stored under 'ISCSIPaths', capitalised differently from the source key.
                        List iscsiPaths = storageApiUtil.getListFromMap(map, "iSCSIPaths");
                        try {
                            if (iscsiPaths != null) {
                                String prefix = "";
                                StringBuilder sb = new StringBuilder();
                                for (int y = 0; y < iscsiPaths.size(); y++) {
                                    Map pathmap = storageApiUtil.getMapFromList(iscsiPaths, y);
                                    sb.append(prefix);
                                    prefix = ",";
                                    sb.append(storageApiUtil.getStringFromMap(pathmap, "name"));
                                }

                                if (!sb.toString().equals("")) {
                                    host.additionalData.put("ISCSIPaths", sb.toString());
                                }
                            }
                        } catch (Exception e) {
                            out.throwing(e);
                            exception.addParserException(6, e.getMessage());
                        }

                        obj.registerComponent(host.id, host);
                        toreturn++;
                    }
                }
            }
        } catch (Exception e) {
            out.throwing(e);
            exception.addParserException(6, e.getMessage());
        }

        raidinfoobj.additionalData.put("NOofHosts", toreturn);
        return toreturn;
    }

    /**
     * Registers one VolumeComponent per member, keyed by volume name rather than id, and writes
     * the count as NOofvolumes; errors use code 9. Each optional or numeric field has its own try,
     * so a bad value leaves only that field unset while the volume is still registered.
     */
    private int getVolumeDetails(StorageObject obj) {
        int toreturn = 0;
        try {
            String volumeDetails = storageApiUtil.sendGET(builder.url + builder.urlPrefix + "volumes", builder.requestHeader, builder.timeout, builder.contextKey, true);
            if (volumeDetails != null) {
                Map dataContainerMap = apiUtil.JSONObjectToMap(new JSONObject(volumeDetails));
                setErrorMessage(dataContainerMap, 9);
                List tempArray = storageApiUtil.getListFromMap(dataContainerMap, "members");
                if (tempArray != null) {
                    // The type-9 summary is fetched once before the loop and updated by scs for
                    // each volume's state.
                    StorageStatusSummary volumeSummary = obj.getStorageStatusSummaryObject(9, null);
                    for (int i = 0; i < tempArray.size(); i++) {
                        Map map = storageApiUtil.getMapFromList(tempArray, i);
                        VolumeComponent volumeobj = new VolumeComponent();
                        volumeobj.id = storageApiUtil.getStringFromMap(map, "id");
                        volumeobj.name = storageApiUtil.getStringFromMap(map, "name");

                        try {
                            // Sizes are whole MiB, so long arithmetic is used: sizeMiB 2048 gives
                            // 2147483648 bytes, stored as '2147483648'.
                            volumeobj.totalCapacity = "" + (Long.parseLong(storageApiUtil.getStringFromMap(map, "sizeMiB")) * 1048576L);
                        } catch (Exception e) {
                            out.throwing(e);
                            exception.addParserException(9, e.getMessage());
                        }

                        try {
                            volumeobj.usedCapacity = "" + (Long.parseLong(storageApiUtil.getStringFromMap(map, "totalUsedMiB")) * 1048576L);
                        } catch (Exception e) {
                            out.throwing(e);
                            exception.addParserException(9, e.getMessage());
                        }

                        // creationTimeSec is in seconds; multiplying by 1000 gives milliseconds,
                        // so 120 becomes 120000. A missing value leaves creationTime unset.
                        String creationTime = storageApiUtil.getStringFromMap(map, "creationTimeSec");
                        try {
                            if (creationTime != null) {
                                volumeobj.creationTime = "" + (Long.parseLong(creationTime) * 1000L);
                            }
                            // The same state string updates the summary and, mapped through
                            // CPG_STATE, becomes the component status; getOrDefault with a null
                            // default behaves like get, so an unmapped state leaves status null.
                            // Both share one try, so if the summary update throws, status is not
                            // set.
                            scs.setComponentStatus(volumeSummary, storageApiUtil.getStringFromMap(map, "state"));
                            volumeobj.status = HPEPrimeraConstants.CPG_STATE.getOrDefault(storageApiUtil.getStringFromMap(map, "state"), null);
                        } catch (Exception e) {
                            out.throwing(e);
                            exception.addParserException(9, e.getMessage());
                        }

                        volumeobj.additionalData = new HashMap();
                        volumeobj.additionalData.put("wwn", storageApiUtil.getStringFromMap(map, "wwn"));
                        volumeobj.additionalData.put("CPG", storageApiUtil.getStringFromMap(map, "userCPG"));
                        volumeobj.additionalData.put("CopyCPG", storageApiUtil.getStringFromMap(map, "snapCPG"));
                        volumeobj.additionalData.put("uuid", storageApiUtil.getStringFromMap(map, "uuid"));
                        Map capacityEfficiency = storageApiUtil.getMapFromMap(map, "capacityEfficiency");
                        try {
                            if (capacityEfficiency != null) {
                                volumeobj.additionalData.put("compaction", storageApiUtil.getStringFromMap(capacityEfficiency, "compaction"));
                            }
                        } catch (Exception e) {
                            out.throwing(e);
                            exception.addParserException(9, e.getMessage());
                        }

                        // Reserved and host-written sizes are stored only when present; copy type,
                        // compression, deduplication and provisioning codes are mapped through
                        // HPEPrimeraConstants tables, and a code absent from a table stores null
                        // under its key.
                        try {
                            String hostwrite = storageApiUtil.getStringFromMap(map, "hostWriteMiB");
                            String totalReservedMiB = storageApiUtil.getStringFromMap(map, "totalReservedMiB");
                            if (totalReservedMiB != null) {
                                volumeobj.additionalData.put("ReservedCapacity", "" + (Long.parseLong(storageApiUtil.getStringFromMap(map, "totalReservedMiB")) * 1048576L));
                            }

                            if (hostwrite != null) {
                                volumeobj.additionalData.put("Hostwrite", "" + (Long.parseLong(storageApiUtil.getStringFromMap(map, "hostWriteMiB")) * 1048576L));
                            }

                            volumeobj.additionalData.put("Type", HPEPrimeraConstants.VOLUME_TYPE.get(storageApiUtil.getStringFromMap(map, "copyType")));
                            volumeobj.additionalData.put("compressionState", HPEPrimeraConstants.VOLUME_COMPRESSION_STATE.get(storageApiUtil.getStringFromMap(map, "compressionState")));
                            volumeobj.additionalData.put("deduplicationState", HPEPrimeraConstants.VOLUME_DEDUPLICATION_STATE.get(storageApiUtil.getStringFromMap(map, "deduplicationState")));
                            volumeobj.additionalData.put("provisioningType", HPEPrimeraConstants.VOLUME_PROVISIONING_TYPE.get(storageApiUtil.getStringFromMap(map, "provisioningType")));
                        } catch (Exception e) {
                            out.throwing(e);
                            exception.addParserException(9, e.getMessage());
                        }

                        // The registry key is the volume name, the same value getVolumeStatus uses
                        // as the instance name for status and utilization.
                        obj.registerComponent(volumeobj.name, volumeobj);
                        toreturn++;
                    }
                }
            }
        } catch (Exception e) {
            out.throwing(e);
            exception.addParserException(9, e.getMessage());
        }

        raidinfoobj.additionalData.put("NOofvolumes", toreturn);
        return toreturn;
    }

    /**
     * Registers one LunComponent per vlun entry, keyed by getInstanceName's 'lun' form, which is
     * built the same way as the instance names for LUN statistics. Errors use code 15 and the
     * count is written as NOofLuns.
     */
    private int getVirtualLunDetails(StorageObject obj) {
        int toreturn = 0;
        try {
            String lunDetails = storageApiUtil.sendGET(builder.url + builder.urlPrefix + "vluns", builder.requestHeader, builder.timeout, builder.contextKey, true);
            if (lunDetails != null) {
                Map dataContainerMap = apiUtil.JSONObjectToMap(new JSONObject(lunDetails));
                setErrorMessage(dataContainerMap, 15);
                List tempArray = storageApiUtil.getListFromMap(dataContainerMap, "members");
                if (tempArray != null) {
                    for (int i = 0; i < tempArray.size(); i++) {
                        Map map = storageApiUtil.getMapFromList(tempArray, i);
                        LunComponent lunobj = new LunComponent();
                        // Both id and name are the LUN number. The registration key also carries
                        // the host and volume, so vluns that share a number stay distinct.
                        lunobj.id = storageApiUtil.getStringFromMap(map, "lun");
                        lunobj.name = storageApiUtil.getStringFromMap(map, "lun");
                        lunobj.serialNumber = storageApiUtil.getStringFromMap(map, "serial");
                        lunobj.additionalData = new HashMap();
                        lunobj.additionalData.put("volumeName", storageApiUtil.getStringFromMap(map, "volumeName"));
                        lunobj.additionalData.put("hostname", storageApiUtil.getStringFromMap(map, "hostname"));
                        lunobj.additionalData.put("remoteName", storageApiUtil.getStringFromMap(map, "remoteName"));
                        lunobj.additionalData.put("volumeWWN", storageApiUtil.getStringFromMap(map, "volumeWWN"));
                        lunobj.additionalData.put("hostDeviceName", storageApiUtil.getStringFromMap(map, "hostDeviceName"));

                        try {
                            lunobj.additionalData.put("VLUNTYPE", HPEPrimeraConstants.VLUN_TYPE.get(storageApiUtil.getStringFromMap(map, "type")));
                        } catch (Exception e) {
                            out.throwing(e);
                            exception.addParserException(15, e.getMessage());
                        }

                        // Example: lun 3 exported to host h1 from volume vol1 gives the key
                        // '3_h1:vol1'.
                        obj.registerComponent(getInstanceName(map, "lun"), lunobj);
                        toreturn++;
                    }
                }
            }
        } catch (Exception e) {
            out.throwing(e);
            exception.addParserException(15, e.getMessage());
        }

        raidinfoobj.additionalData.put("NOofLuns", toreturn);
        return toreturn;
    }

    /**
     * Registers pools from the cpgs endpoint, keyed by name. The body is parsed twice: into a Map
     * only for setErrorMessage, then as a Gson tree for the members. Capacity, state and
     * private-space reads each have their own try, so one bad field leaves the rest of the pool
     * intact. NOofPools is read back from the StorageObject's type-8 registry, so pools without a
     * name are not counted.
     */
    private void getStoragePoolDetails(StorageObject obj) {
        try {
            String cpgsDetails = storageApiUtil.sendGET(builder.url + builder.urlPrefix + "cpgs", builder.requestHeader, builder.timeout, builder.contextKey, true);
            if (cpgsDetails != null) {
                setErrorMessage(apiUtil.JSONObjectToMap(new JSONObject(cpgsDetails)), 8);
                StorageStatusSummary poolStatus = obj.getStorageStatusSummaryObject(8, null);
                JsonParser parser = new JsonParser();
                JsonElement tree = parser.parse(cpgsDetails);
                JsonObject root = tree.getAsJsonObject();
                JsonArray member = root.getAsJsonArray("members");
                member.forEach((data) -> {
                    if (data.isJsonObject()) {
                        JsonObject memberObj = data.getAsJsonObject();
                        StoragePoolComponent poolobj = new StoragePoolComponent();
                        poolobj.id = memberObj.has("id") ? memberObj.get("id").getAsString() : null;
                        poolobj.name = memberObj.has("name") ? memberObj.get("name").getAsString() : null;
                        poolobj.additionalData = new HashMap();
                        try {
                            // Missing size fields count as 0 MiB. Example: totalSpaceMiB 4096 and
                            // freeSpaceMiB 1024 give total 4294967296, free 1073741824 and used
                            // 3221225472 bytes. Shared space is stored separately and not
                            // subtracted from anything.
                            long total = memberObj.has("totalSpaceMiB") ? Long.parseLong(memberObj.get("totalSpaceMiB").getAsString()) : 0L;
                            total = total * 1048576L;
                            long free = memberObj.has("freeSpaceMiB") ? Long.parseLong(memberObj.get("freeSpaceMiB").getAsString()) : 0L;
                            free = free * 1048576L;
                            long shared = memberObj.has("sharedSpaceMiB") ? Long.parseLong(memberObj.get("sharedSpaceMiB").getAsString()) : 0L;
                            shared = shared * 1048576L;
                            poolobj.totalCapacity = "" + total;
                            poolobj.freeCapacity = "" + free;
                            poolobj.usedCapacity = "" + (total - free);
                            poolobj.additionalData.put("SharedSpace", "" + shared);
                        } catch (Exception e) {
                            out.throwing(e);
                            exception.addParserException(8, e.getMessage());
                        }

                        try {
                            // The state updates the type-8 summary and is also stored, mapped
                            // through CPG_STATE, as the pool's 'State' entry; a missing state
                            // passes null to both.
                            scs.setComponentStatus(poolStatus, memberObj.has("state") ? memberObj.get("state").getAsString() : null);
                            poolobj.additionalData.put("State", HPEPrimeraConstants.CPG_STATE.get(memberObj.has("state") ? memberObj.get("state").getAsString() : null));
                        } catch (Exception e) {
                            out.throwing(e);
                            exception.addParserException(8, e.getMessage());
                        }

                        // privateSpaceMiB must be a JSON object when present; getAsJsonObject on
                        // any other kind throws outside the inner try, leaves the forEach and is
                        // caught by the outer handler, so later pools in the array are not
                        // processed. base and snapshot are stored as the raw MiB text without
                        // conversion to bytes.
                        JsonObject privatecap = memberObj.has("privateSpaceMiB") ? memberObj.get("privateSpaceMiB").getAsJsonObject() : null;
                        if (privatecap != null) {
                            try {
                                poolobj.additionalData.put("PrivateBase", privatecap.has("base") ? privatecap.get("base").getAsString() : null);
                                poolobj.additionalData.put("Privatesnapshot", privatecap.has("snapshot") ? privatecap.get("snapshot").getAsString() : null);
                            } catch (Exception e) {
                                out.throwing(e);
                                exception.addParserException(8, e.getMessage());
                            }
                        }

                        poolobj.additionalData.put("uuid", memberObj.has("uuid") ? memberObj.get("uuid").getAsString() : null);
                        poolobj.additionalData.put("FPVVs", memberObj.has("numFPVVs") ? memberObj.get("numFPVVs").getAsString() : null);
                        poolobj.additionalData.put("TPVVs", memberObj.has("numTPVVs") ? memberObj.get("numTPVVs").getAsString() : null);
                        poolobj.additionalData.put("TDVVs", memberObj.has("numTDVVs") ? memberObj.get("numTDVVs").getAsString() : null);
                        // A pool without a name is dropped, since the name is its registry key.
                        if (poolobj.name != null) {
                            obj.registerComponent(poolobj.name, poolobj);
                        }
                    }
                });
            }
        } catch (Exception e) {
            out.throwing(e);
            exception.addParserException(8, e.getMessage());
        }

        raidinfoobj.additionalData.put("NOofPools", obj.getRegisteredComponentSize(8));
    }

    /**
     * Registers only ports whose protocol maps to a type in PORT_PROTOCOL; every other port is
     * skipped entirely and does not reach the port status summary. Errors use code 2, and no port
     * count is written to the array component.
     */
    private void getPortDetails(StorageObject obj) {
        try {
            String portdetails = storageApiUtil.sendGET(builder.url + builder.urlPrefix + "ports", builder.requestHeader, builder.timeout, builder.contextKey, true);
            if (portdetails != null) {
                Map dataContainerMap = apiUtil.JSONObjectToMap(new JSONObject(portdetails));
                setErrorMessage(dataContainerMap, 2);
                List tempArray = storageApiUtil.getListFromMap(dataContainerMap, "members");
                if (tempArray != null) {
                    StorageStatusSummary portStatus = obj.getStorageStatusSummaryObject(2, null);
                    for (int i = 0; i < tempArray.size(); i++) {
                        Map map = storageApiUtil.getMapFromList(tempArray, i);
                        PortComponent portobj = new PortComponent();
                        Long type = HPEPrimeraConstants.PORT_PROTOCOL.get(storageApiUtil.getStringFromMap(map, "protocol"));
                        if (type != null) {
                            // The response name is only a fallback: when portPos is present both
                            // id and name become 'node:slot:cardPort', e.g. node 0, slot 2,
                            // cardPort 1 gives '0:2:1', the same form getInstanceName builds for
                            // port statistics rows.
                            portobj.name = storageApiUtil.getStringFromMap(map, "name");
                            try {
                                portobj.speed = storageApiUtil.getStringFromMap(map, "maxRate");
                            } catch (Exception e) {
                                out.throwing(e);
                                exception.addParserException(2, e.getMessage());
                            }

                            Map portposition = storageApiUtil.getMapFromMap(map, "portPos");
                            try {
                                if (portposition != null) {
                                    String node = storageApiUtil.getStringFromMap(portposition, "node");
                                    String slot = storageApiUtil.getStringFromMap(portposition, "slot");
                                    String cardPort = storageApiUtil.getStringFromMap(portposition, "cardPort");
                                    portobj.id = node + ":" + slot + ":" + cardPort;
                                    portobj.name = portobj.id;
                                }
                            } catch (Exception e) {
                                out.throwing(e);
                                exception.addParserException(2, e.getMessage());
                            }

                            portobj.type = type;
                            // portWWN and HWAddr both go into wwn; HWAddr is read second, so when
                            // both are present the hardware address is the value kept.
                            String wwn = storageApiUtil.getStringFromMap(map, "portWWN");
                            if (wwn != null) {
                                portobj.wwn = wwn;
                            }

                            String mac = storageApiUtil.getStringFromMap(map, "HWAddr");
                            if (mac != null) {
                                portobj.wwn = mac;
                            }

                            portobj.additionalData = new HashMap();
                            // label starts as an empty string, so if the try below fails before
                            // reading it, moName still takes the labelled form with an empty
                            // label.
                            String label = "";
                            try {
                                String mode = storageApiUtil.getStringFromMap(map, "mode");
                                String linkState = storageApiUtil.getStringFromMap(map, "linkState");
                                if (mode != null) {
                                    portobj.additionalData.put("mode", HPEPrimeraConstants.PORT_MODE.get(mode));
                                }

                                // Link state drives both the type-2 summary and the port status; a
                                // port without linkState keeps no status and is not counted in the
                                // summary.
                                if (linkState != null) {
                                    scs.setComponentStatus(portStatus, linkState);
                                    portobj.status = HPEPrimeraConstants.PORT_LINKSTATE.get(linkState);
                                }

                                portobj.additionalData.put("nodeWWN", storageApiUtil.getStringFromMap(map, "nodeWWN"));
                                label = storageApiUtil.getStringFromMap(map, "label");
                                portobj.additionalData.put("type", HPEPrimeraConstants.PORT_CONNECTIONTYPE.get(storageApiUtil.getStringFromMap(map, "type")));
                                portobj.additionalData.put("configurableRate", storageApiUtil.getStringFromMap(map, "configurableRate"));
                            } catch (Exception e) {
                                out.throwing(e);
                                exception.addParserException(2, e.getMessage());
                            }

                            try {
                                // device is joined with commas; String.join needs every element to
                                // be a CharSequence, so a list holding anything else throws here
                                // and is recorded under code 2.
                                List device = storageApiUtil.getListFromMap(map, "device");
                                if (device != null) {
                                    portobj.additionalData.put("device", String.join(",", device));
                                }
                            } catch (Exception e) {
                                out.throwing(e);
                                exception.addParserException(2, e.getMessage());
                            }

                            // moName combines name, label and type, e.g. name '0:2:1', label
                            // 'DP-1' and type 4 give '0:2:1_DP-1_4'; with a null label the parts
                            // run together as '0:2:14'.
                            if (label != null) {
                                portobj.moName = portobj.name + "_" + label + "_" + portobj.type;
                            } else {
                                portobj.moName = portobj.name + portobj.type;
                            }

                            // The registry key appends the type straight to the id, so id '0:2:1'
                            // with type 4 gives '0:2:14'; a port without portPos has a null id and
                            // gets 'null4'.
                            obj.registerComponent(portobj.id + portobj.type, portobj);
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
     * Registers one DiskComponent per member keyed by id and stores the number registered as the
     * array component's noOfDrives string; errors use code 7.
     */
    private void getDriveDetails(StorageObject obj) {
        int toreturn = 0;
        try {
            String driveDetails = storageApiUtil.sendGET(builder.url + builder.urlPrefix + "disks", builder.requestHeader, builder.timeout, builder.contextKey, true);
            if (driveDetails != null) {
                Map dataContainerMap = apiUtil.JSONObjectToMap(new JSONObject(driveDetails));
                setErrorMessage(dataContainerMap, 7);
                List tempArray = storageApiUtil.getListFromMap(dataContainerMap, "members");
                if (tempArray != null) {
                    StorageStatusSummary diskStatus = obj.getStorageStatusSummaryObject(7, null);

                    for (int i = 0; i < tempArray.size(); i++) {
                        Map map = storageApiUtil.getMapFromList(tempArray, i);
                        DiskComponent disk = new DiskComponent();
                        disk.id = storageApiUtil.getStringFromMap(map, "id");
                        disk.name = disk.id;
                        // These parses are outside any per-disk try. One disk without a numeric
                        // size aborts the loop for all remaining disks, and the noOfDrives assignment after
                        // the loop is then skipped, so noOfDrives stays unset.
                        long total = Long.parseLong(storageApiUtil.getStringFromMap(map, "totalSizeMiB")) * 1048576L;
                        long free = Long.parseLong(storageApiUtil.getStringFromMap(map, "freeSizeMiB")) * 1048576L;
                        disk.rawCapacity = "" + total;
                        disk.freeCapacity = "" + free;
                        // Used is total minus free: 1000 MiB total and 250 MiB free give 786432000
                        // bytes used.
                        disk.usedCapacity = "" + (total - free);
                        disk.manufacturer = storageApiUtil.getStringFromMap(map, "manufacturer");
                        disk.model = storageApiUtil.getStringFromMap(map, "model");
                        disk.serialNumber = storageApiUtil.getStringFromMap(map, "serialNumber");
                        disk.wwn = storageApiUtil.getStringFromMap(map, "WWN");
                        disk.speed = storageApiUtil.getStringFromMap(map, "RPM");
                        disk.additionalData = new HashMap();

                        try {
                            String location = storageApiUtil.getStringFromMap(map, "position");
                            if (location != null) {
                                disk.additionalData.put("location", location);
                                disk.location = location;
                            }
                        } catch (Exception e) {
                            out.throwing(e);
                            exception.addParserException(7, e.getMessage());
                        }

                        try {
                            disk.healthStatus = HPEPrimeraConstants.DISK_STATE.get(storageApiUtil.getStringFromMap(map, "state"));
                            // setComponentStatus returns an int used directly as an index into
                            // diskOnlineStatus; an index outside that array throws and is recorded
                            // here, leaving onlineStatus unset while healthStatus, assigned first,
                            // stays.
                            disk.onlineStatus = disk.diskOnlineStatus[scs.setComponentStatus(diskStatus, storageApiUtil.getStringFromMap(map, "state"))];
                        } catch (Exception e) {
                            out.throwing(e);
                            exception.addParserException(7, e.getMessage());
                        }

                        try {
                            String mediaType = storageApiUtil.getStringFromMap(map, "mediaType");
                            disk.additionalData.put("mediaType", HPEPrimeraConstants.DISK_MEDIATYPE.get(mediaType));
                        } catch (Exception e) {
                            out.throwing(e);
                            exception.addParserException(7, e.getMessage());
                        }

                        try {
                            String type = storageApiUtil.getStringFromMap(map, "type");
                            disk.diskType = HPEPrimeraConstants.DISK_TYPE.get(type);
                        } catch (Exception e) {
                            out.throwing(e);
                            exception.addParserException(7, e.getMessage());
                        }

                        try {
                            disk.additionalData.put("protocol", HPEPrimeraConstants.DISK_CONNECTIONTYPE.get(storageApiUtil.getStringFromMap(map, "protocol")));
                        } catch (Exception e) {
                            out.throwing(e);
                            exception.addParserException(7, e.getMessage());
                        }

                        obj.registerComponent(disk.id, disk);
                        ++toreturn;
                    }
                }
            }

            raidinfoobj.noOfDrives = "" + toreturn;
        } catch (Exception e) {
            out.throwing(e);
            exception.addParserException(7, e.getMessage());
        }

    }

    /**
     * Fetches the vlun statistics once per instance, or again on later calls while the cached list
     * is still empty. Failures become monitor exceptions, and an error body is filed under code 9.
     */
    private void getLunStatDetails() {
        try {
            if (this.lunStat.isEmpty()) {
                String volStat = storageApiUtil.sendGET(builder.url + builder.urlPrefix + "systemreporter/attime/vlunstatistics/hires", builder.requestHeader, builder.timeout, builder.contextKey, true);
                if (volStat != null) {
                    Map dataContainerMap = apiUtil.JSONObjectToMap(new JSONObject(volStat));
                    setErrorMessage(dataContainerMap, 9);
                    List tempArray = storageApiUtil.getListFromMap(dataContainerMap, "members");
                    if (tempArray != null && tempArray.size() > 0) {
                        this.lunStat = tempArray;
                    }
                }
            }
        } catch (Exception e) {
            out.throwing(e);
            exception.addMonitorException(e.getMessage());
        }

    }

    /**
     * Same caching rule as getLunStatDetails, for port statistics; an error body is filed under
     * code 2.
     */
    private void getPortStatDetails() {
        try {
            if (this.portStat.isEmpty()) {
                String portsStat = storageApiUtil.sendGET(builder.url + builder.urlPrefix + "systemreporter/attime/portstatistics/hires", builder.requestHeader, builder.timeout, builder.contextKey, true);
                if (portsStat != null) {
                    Map dataContainerMap = apiUtil.JSONObjectToMap(new JSONObject(portsStat));
                    setErrorMessage(dataContainerMap, 2);
                    List tempArray = storageApiUtil.getListFromMap(dataContainerMap, "members");
                    if (tempArray != null && tempArray.size() > 0) {
                        this.portStat = tempArray;
                    }
                }
            }
        } catch (Exception e) {
            out.throwing(e);
            exception.addMonitorException(e.getMessage());
        }

    }

    /**
     * Same caching rule again, for physical disk statistics; an error body is filed under code 7.
     */
    private void getDiskStatDetails() {
        try {
            if (this.diskStat.isEmpty()) {
                String diskStatResp = storageApiUtil.sendGET(builder.url + builder.urlPrefix + "systemreporter/attime/physicaldiskstatistics/hires", builder.requestHeader, builder.timeout, builder.contextKey, true);
                if (diskStatResp != null) {
                    Map dataContainerMap = apiUtil.JSONObjectToMap(new JSONObject(diskStatResp));
                    setErrorMessage(dataContainerMap, 7);
                    List tempArray = storageApiUtil.getListFromMap(dataContainerMap, "members");
                    if (tempArray != null && tempArray.size() > 0) {
                        this.diskStat = tempArray;
                    }
                }
            }
        } catch (Exception e) {
            out.throwing(e);
            exception.addMonitorException(e.getMessage());
        }

    }

    /**
     * Builds four collection objects, one per CPU metric, from a single cpustatistics response and
     * caches them by monitor name. The map is replaced by an empty one before the request, so if
     * the request returns null or parsing throws, the cache stays empty and the next CPU monitor
     * retries; failures here are only logged. Each row adds one value per metric under the
     * instance name node_cpu, e.g. node 1, cpu 3 gives '1_3'.
     */
    private Map<String, StorageDataCollectionObject> getCpuStatDetails() {
        if (this.cpuStat == null || this.cpuStat.isEmpty()) {
            try {
                this.cpuStat = new HashMap();
                String cpuResp = storageApiUtil.sendGET(builder.url + builder.urlPrefix + "systemreporter/attime/cpustatistics/hires", builder.requestHeader, builder.timeout, builder.contextKey, true);
                StorageDataCollectionObject sdco_cin = new StorageDataCollectionObject("CPUInterrupt");
                StorageDataCollectionObject sdco_cu = new StorageDataCollectionObject("CPUUser");
                StorageDataCollectionObject sdco_cs = new StorageDataCollectionObject("CPUSystem");
                StorageDataCollectionObject sdco_ci = new StorageDataCollectionObject("CPUIdle");
                if (cpuResp != null) {
                    Map dataContainerMap = apiUtil.JSONObjectToMap(new JSONObject(cpuResp));
                    List memberList = storageApiUtil.getListFromMap(dataContainerMap, "members");
                    for (int i = 0; i < memberList.size(); ++i) {
                        Map map = storageApiUtil.getMapFromList(memberList, i);
                        String node = storageApiUtil.getStringFromMap(map, "node");
                        String cpu = storageApiUtil.getStringFromMap(map, "cpu");
                        String instanceName = node + "_" + cpu;
                        sdco_cin.addMapToList(instanceName, storageApiUtil.getStringFromMap(map, "interruptsPerSec"));
                        sdco_cu.addMapToList(instanceName, storageApiUtil.getStringFromMap(map, "userPct"));
                        sdco_cs.addMapToList(instanceName, storageApiUtil.getStringFromMap(map, "systemPct"));
                        sdco_ci.addMapToList(instanceName, storageApiUtil.getStringFromMap(map, "idlePct"));
                    }

                    cpuStat.put("CPUInterrupt", sdco_cin);
                    cpuStat.put("CPUUser", sdco_cu);
                    cpuStat.put("CPUSystem", sdco_cs);
                    cpuStat.put("CPUIdle", sdco_ci);
                }
            } catch (Exception e) {
                out.throwing(e);
            }
        }

        return this.cpuStat;
    }

    /**
     * Same pattern as getCpuStatDetails for the cachememorystatistics response, but instances are
     * whole nodes, and six of the seven metrics come from the nested hitIO, missIO and accessIO
     * maps split into read and write; totalAccessIO is read from the row itself. If any row
     * throws, none of the seven objects is stored.
     */
    private Map<String, StorageDataCollectionObject> getControllerStatDetails() {
        if(this.controllerStat == null || this.controllerStat.isEmpty()) {
            try {
                this.controllerStat = new HashMap();
                String controllerResp = storageApiUtil.sendGET(builder.url + builder.urlPrefix + "systemreporter/attime/cachememorystatistics/hires", builder.requestHeader, builder.timeout, builder.contextKey, true);
                StorageDataCollectionObject sdco_rh = new StorageDataCollectionObject("Controller_Read_HitRate");
                StorageDataCollectionObject sdco_wh = new StorageDataCollectionObject("Controller_Write_HitRate");
                StorageDataCollectionObject sdco_rm = new StorageDataCollectionObject("Controller_Read_MissRate");
                StorageDataCollectionObject sdco_wm = new StorageDataCollectionObject("Controller_Write_MissRate");
                StorageDataCollectionObject sdco_ra = new StorageDataCollectionObject("Controller_Read_AccessRate");
                StorageDataCollectionObject sdco_wa = new StorageDataCollectionObject("Controller_Write_AccessRate");
                StorageDataCollectionObject sdco_ta = new StorageDataCollectionObject("Controller_Total_AccessRate");
                if(controllerResp != null) {
                    Map dataContainerMap = apiUtil.JSONObjectToMap(new JSONObject(controllerResp));
                    List memberList = storageApiUtil.getListFromMap(dataContainerMap, "members");

                    for(int i = 0; i < memberList.size(); ++i) {
                        Map map = storageApiUtil.getMapFromList(memberList, i);
                        String instanceName = storageApiUtil.getStringFromMap(map, "node");
                        sdco_ta.addMapToList(instanceName, storageApiUtil.getStringFromMap(map, "totalAccessIO"));
                        Map hitMap = storageApiUtil.getMapFromMap(map, "hitIO");
                        sdco_rh.addMapToList(instanceName, storageApiUtil.getStringFromMap(hitMap, "read"));
                        sdco_wh.addMapToList(instanceName, storageApiUtil.getStringFromMap(hitMap, "write"));
                        Map missMap = storageApiUtil.getMapFromMap(map, "missIO");
                        sdco_rm.addMapToList(instanceName, storageApiUtil.getStringFromMap(missMap, "read"));
                        sdco_wm.addMapToList(instanceName, storageApiUtil.getStringFromMap(missMap, "write"));
                        Map accessMap = storageApiUtil.getMapFromMap(map, "accessIO");
                        sdco_ra.addMapToList(instanceName, storageApiUtil.getStringFromMap(accessMap, "read"));
                        sdco_wa.addMapToList(instanceName, storageApiUtil.getStringFromMap(accessMap, "write"));
                    }

                    this.controllerStat.put("Controller_Read_HitRate", sdco_rh);
                    this.controllerStat.put("Controller_Write_HitRate", sdco_wh);
                    this.controllerStat.put("Controller_Read_MissRate", sdco_rm);
                    this.controllerStat.put("Controller_Write_MissRate", sdco_wm);
                    this.controllerStat.put("Controller_Read_AccessRate", sdco_ra);
                    this.controllerStat.put("Controller_Write_AccessRate", sdco_wa);
                    this.controllerStat.put("Controller_Total_AccessRate", sdco_ta);
                }
            } catch (Exception e) {
                out.throwing(e);
            }
        }
        return this.controllerStat;
    }

    /**
     * Caches the cpgstatistics members like the other list caches, but the body is not passed to
     * setErrorMessage and failures are only logged, not recorded.
     */
    private void getCpgStatDetails() {
        try {
            if (this.cpgStat.isEmpty()) {
                String cpgResp = storageApiUtil.sendGET(builder.url + builder.urlPrefix + "systemreporter/attime/cpgstatistics/hires", builder.requestHeader, builder.timeout, builder.contextKey, true);
                if (cpgResp != null) {
                    Map dataContainerMap = apiUtil.JSONObjectToMap(new JSONObject(cpgResp));
                    List tempArray = storageApiUtil.getListFromMap(dataContainerMap, "members");
                    if (tempArray != null && tempArray.size() > 0) {
                        this.cpgStat = tempArray;
                    }
                }
            }
        } catch (Exception e) {
            out.throwing(e);
        }

    }

    /**
     * Resolves each polled monitor by name and appends the matching collection objects to the
     * returned list. List-based statistics go through the cached lists and getMonitorDetails; CPU
     * and controller monitors pick their prebuilt object from the cached maps; status and
     * utilization monitors issue fresh requests. Each element is handled inside its own try, so a
     * bad element, such as one that is not a PolledData, is recorded and the loop moves on. Names
     * matching no case are ignored.
     */
    public List<StorageDataCollectionObject> getPerformanceMonitors(Vector pd) {
        Iterator iter = pd.iterator();
        List<StorageDataCollectionObject> storageDataCollectionObject = new ArrayList<>();
        // Per-invocation flags guarding the paired status requests below; they start false on
        // every call.
        boolean diskStatusDone = false;
        boolean volumeStatusDone = false;

        while (iter.hasNext()) {
            try {
                PolledData key = (PolledData) iter.next();
                String monitor = key.getName();
                switch (monitor) {
                    case "READ_PORT_IO":
                    case "WRITE_PORT_IO":
                    case "TOTAL_PORT_IO":
                    case "READ_PORT_Kbytes":
                    case "WRITE_PORT_Kbytes":
                    case "TOTAL_PORT_Kbytes":
                    case "TOTAL_PORT_SERVICETIME":
                    case "TOTAL_PORT_IOSIZE":
                    case "PORT_queueLength":
                        // continue inside the switch jumps straight to the next polled element, so
                        // no case falls through into a later one.
                        getPortStatDetails();
                        // getMonitorDetails runs even when the cache is still empty after the
                        // fetch attempt, in which case an empty collection object for this monitor
                        // is added.
                        this.getMonitorDetails(this.portStat, storageDataCollectionObject, monitor, "port");
                        continue;
                    case "StorageAPI_Disk Reads/sec":
                    case "StorageAPI_Disk Writes/sec":
                    case "TOTAL_DISK_IO":
                    case "READ_DISK_Kbytes":
                    case "WRITE_DISK_Kbytes":
                    case "TOTAL_DISK_Kbytes":
                    case "TOTAL_DISK_ResponseTime":
                    case "TOTAL_DISK_IOSIZE":
                    case "Disk_QUEUELENGTH":
                        getDiskStatDetails();
                        this.getMonitorDetails(this.diskStat, storageDataCollectionObject, monitor, "disk");
                        continue;
                    case "Lun_IOResponseTime":
                    case "Lun_QUEUELENGTH":
                    case "Lun_ReadIO":
                    case "Lun_WriteIO":
                    case "Lun_Reads":
                    case "Lun_Writes":
                    case "TOTAL_LUN_IOSIZE":
                    case "TOTAL_LUN_Kbytes":
                    case "TOTAL_LUN_IO":
                        getLunStatDetails();
                        this.getMonitorDetails(this.lunStat, storageDataCollectionObject, monitor, "lun");
                        continue;
                    case "CPUInterrupt":
                    case "CPUUser":
                    case "CPUSystem":
                    case "CPUIdle":
                        // Only the object named after this monitor is added; the other three CPU
                        // objects stay cached for any remaining CPU monitors in the same list.
                        try {
                            Map<String, StorageDataCollectionObject> cpuMap = getCpuStatDetails();
                            if (cpuMap != null && cpuMap.containsKey(monitor)) {
                                storageDataCollectionObject.add(cpuMap.get(monitor));
                            }
                        } catch (Exception e) {
                            out.throwing(e);
                        }
                        continue;
                    case "Controller_Read_HitRate":
                    case "Controller_Write_HitRate":
                    case "Controller_Read_MissRate":
                    case "Controller_Write_MissRate":
                    case "Controller_Read_AccessRate":
                    case "Controller_Write_AccessRate":
                    case "Controller_Total_AccessRate":
                        {
                            try {
                                Map<String, StorageDataCollectionObject> controllerMap = getControllerStatDetails();
                                if (controllerMap != null && controllerMap.containsKey(monitor)) {
                                    storageDataCollectionObject.add(controllerMap.get(monitor));
                                }
                            } catch (Exception e) {
                                out.throwing(e);
                            }
                            continue;
                        }
                    case "STORAGEPOOL_READIOPS":
                    case "STORAGEPOOL_WRITEIOPS":
                    case "STORAGEPOOL_IOPS":
                    case "READ_STORAGEPOOL_Kbytes":
                    case "WRITE_STORAGEPOOL_Kbytes":
                    case "TOTAL_STORAGEPOOL_Kbytes":
                    case "STORAGEPOOL_IOResponseTime":
                    case "TOTAL_STORAGEPOOL_IOSIZE":
                    case "STORAGEPOOL_QUEUELENGTH":
                        getCpgStatDetails();
                        this.getMonitorDetails(this.cpgStat, storageDataCollectionObject, monitor, "cpg");
                        continue;
                    case "Storage_DISK_Status":
                    case "Disk_Utilization":
                        // Both names share one fresh disk request, and that call adds status and
                        // utilization together. It runs at most once per call.
                        if (!diskStatusDone) {
                            diskStatusDone = true;
                            this.getDiskStatus(storageDataCollectionObject);
                        }
                        continue;
                    case "Storage_Volume_Status":
                    case "Volume_Utilization":
                        // The volume pair follows the same once-per-call rule as the disk pair,
                        // since getVolumeStatus also adds both the status and the utilization
                        // object in one call.
                        if (!volumeStatusDone) {
                            volumeStatusDone = true;
                            this.getVolumeStatus(storageDataCollectionObject);
                        }
                        continue;
                    // Port and pool status have no guard flag, so each occurrence of the name
                    // issues its own request; the object is added only when it holds at least one
                    // entry.
                    case "Storage_Port_Status": {
                        StorageDataCollectionObject sdco = getPortStatus();
                        if (!sdco.isDataEmpty()) {
                            storageDataCollectionObject.add(sdco);
                        }
                        continue;
                    }
                    case "Storage_StoragePool_Status": {
                        StorageDataCollectionObject sdco = getStoragePoolStatus();
                        if (!sdco.isDataEmpty()) {
                            storageDataCollectionObject.add(sdco);
                        }
                        continue;
                    }
                    default:
                        continue;
                }
            } catch (Exception e) {
                out.throwing(e);
                exception.addMonitorException(e.getMessage());
            }

        }

        return storageDataCollectionObject;
    }

    /**
     * Maps every pool in the cpgs response to its CPG_STATE text, keyed by pool name. Each member
     * has its own try, so one bad entry is recorded and skipped. Unlike getStoragePoolDetails, the
     * body is not passed to setErrorMessage.
     */
    private StorageDataCollectionObject getStoragePoolStatus() {
        StorageDataCollectionObject sdco = new StorageDataCollectionObject("Storage_StoragePool_Status", false);

        try {
            String cpgsDetails = storageApiUtil.sendGET(builder.url + builder.urlPrefix + "cpgs", builder.requestHeader, builder.timeout, builder.contextKey, true);
            if (cpgsDetails != null) {
                JsonParser parser = new JsonParser();
                JsonElement tree = parser.parse(cpgsDetails);
                JsonObject root = tree.getAsJsonObject();
                JsonArray member = root.getAsJsonArray("members");
                member.forEach(data -> {
                    try {
                        if (data.isJsonObject()) {
                            JsonObject memberObj = data.getAsJsonObject();
                            String name = memberObj.has("name") ? memberObj.get("name").getAsString() : null;
                            String status = HPEPrimeraConstants.CPG_STATE.get(memberObj.has("state") ? memberObj.get("state").getAsString() : null);
                            sdco.addMapToList(name, status);
                        }
                    } catch (Exception ex) {
                        out.throwing(ex);
                        exception.addMonitorException(ex.getMessage());
                    }
                });
            }
        } catch (Exception e) {
            out.throwing(e);
            exception.addMonitorException(e.getMessage());
        }

        return sdco;
    }

    /**
     * Fetches volumes fresh and fills two objects in one pass: state text and used percentage,
     * both keyed by volume name. Each volume has its own try, and the status entry is added before
     * the sizes are parsed, so a volume with unreadable sizes still reports its status.
     */
    private void getVolumeStatus(List<StorageDataCollectionObject> storageDataCollectionObject) {
        StorageDataCollectionObject sdco = new StorageDataCollectionObject("Storage_Volume_Status", false);
        StorageDataCollectionObject utilizationSdco = new StorageDataCollectionObject("Volume_Utilization", true);

        try {
            String volumeDetails = storageApiUtil.sendGET(builder.url + builder.urlPrefix + "volumes", builder.requestHeader, builder.timeout, builder.contextKey, true);
            if (volumeDetails != null) {
                Map dataContainerMap = apiUtil.JSONObjectToMap(new JSONObject(volumeDetails));
                setErrorMessage(dataContainerMap, 9);
                List tempArray = storageApiUtil.getListFromMap(dataContainerMap, "members");
                if (tempArray != null) {
                    for (int i = 0; i < tempArray.size(); i++) {
                        try {
                            Map map = storageApiUtil.getMapFromList(tempArray, i);
                            String name = storageApiUtil.getStringFromMap(map, "name");
                            String status = HPEPrimeraConstants.CPG_STATE.getOrDefault(storageApiUtil.getStringFromMap(map, "state"), null);
                            sdco.addMapToList(name, status);
                            Double totalCapacity = Double.parseDouble(storageApiUtil.getStringFromMap(map, "sizeMiB")) * 1.048576E06;
                            Double usedCapacity = Double.parseDouble(storageApiUtil.getStringFromMap(map, "totalUsedMiB")) * 1.048576E06;
                            // Percent used is used divided by total times 100: sizeMiB 2048 and
                            // totalUsedMiB 512 give 25.0. The MiB-to-byte factor cancels out and
                            // only scales the intermediate values.
                            Double usedPercent = (usedCapacity / totalCapacity) * 100;
                            utilizationSdco.addMapToList(name, usedPercent);
                        } catch (Exception ex) {
                            out.throwing(ex);
                            exception.addMonitorException(ex.getMessage());
                        }
                    }
                }
            }
        } catch (Exception e) {
            out.throwing(e);
            exception.addMonitorException(e.getMessage());
        }
        // Only non-empty objects are added, so a failed request adds nothing for either monitor
        // name.
        if (!sdco.isDataEmpty()) {
            storageDataCollectionObject.add(sdco);
        }
        if (!utilizationSdco.isDataEmpty()) {
            storageDataCollectionObject.add(utilizationSdco);
        }
    }

    /**
     * Fetches disks fresh and fills status and utilization objects keyed by disk id. There is no
     * per-disk try, so an exception ends the loop, but both objects are still added afterwards
     * with whatever entries were collected before it.
     */
    private void getDiskStatus(List<StorageDataCollectionObject> storageDataCollectionObject) {
        StorageDataCollectionObject sdco = new StorageDataCollectionObject("Storage_DISK_Status", false);
        StorageDataCollectionObject utilizationSdco = new StorageDataCollectionObject("Disk_Utilization", true);
        try {
            String driveDetails = storageApiUtil.sendGET(builder.url + builder.urlPrefix + "disks", builder.requestHeader, builder.timeout, builder.contextKey, true);
            if (driveDetails != null) {
                Map dataContainerMap = apiUtil.JSONObjectToMap(new JSONObject(driveDetails));
                setErrorMessage(dataContainerMap, 7);
                List tempArray = storageApiUtil.getListFromMap(dataContainerMap, "members");

                if (tempArray != null) {
                    for (int i = 0; i < tempArray.size(); i++) {
                        Map map = storageApiUtil.getMapFromList(tempArray, i);
                        String id = storageApiUtil.getStringFromMap(map, "id");
                        String healthStatus = HPEPrimeraConstants.DISK_STATE.get(storageApiUtil.getStringFromMap(map, "state"));
                        sdco.addMapToList(id, healthStatus);
                        long total = Long.parseLong(storageApiUtil.getStringFromMap(map, "totalSizeMiB")) * 1048576L;
                        long free = Long.parseLong(storageApiUtil.getStringFromMap(map, "freeSizeMiB")) * 1048576L;
                        // A zero total yields 0 instead of dividing. Otherwise used bytes are
                        // scaled by 100 in long arithmetic before the double division: 1000 MiB
                        // total and 250 MiB free give 75.0.
                        Double usedPercent = (total == 0 ? 0 : ((double) ((total - free) * 100) / total));
                        utilizationSdco.addMapToList(id, usedPercent);
                    }
                }
            }
        } catch (Exception e) {
            out.throwing(e);
            exception.addMonitorException(e.getMessage());
        }
        if (!sdco.isDataEmpty()) {
            storageDataCollectionObject.add(sdco);
        }
        if (!utilizationSdco.isDataEmpty()) {
            storageDataCollectionObject.add(utilizationSdco);
        }
    }

    /**
     * Fresh port request mapping each port's name to its PORT_LINKSTATE text. Unlike
     * getPortDetails it keeps every port regardless of protocol and keys by the raw 'name' field
     * rather than node:slot:cardPort. Per-port failures are only logged.
     */
    private StorageDataCollectionObject getPortStatus() {
        StorageDataCollectionObject sdco = new StorageDataCollectionObject("Storage_Port_Status", false);

        try {
            String portdetails = storageApiUtil.sendGET(builder.url + builder.urlPrefix + "ports", builder.requestHeader, builder.timeout, builder.contextKey, true);
            if (portdetails != null) {
                Map dataContainerMap = apiUtil.JSONObjectToMap(new JSONObject(portdetails));
                setErrorMessage(dataContainerMap, 2);
                List tempArray = storageApiUtil.getListFromMap(dataContainerMap, "members");
                if (tempArray != null) {
                    for (int i = 0; i < tempArray.size(); i++) {
                        try {
                            Map map = storageApiUtil.getMapFromList(tempArray, i);
                            String name = storageApiUtil.getStringFromMap(map, "name");
                            String linkState = storageApiUtil.getStringFromMap(map, "linkState");
                            String status = HPEPrimeraConstants.PORT_LINKSTATE.get(linkState);
                            sdco.addMapToList(name, status);
                        } catch (Exception e) {
                            out.throwing(e);
                        }
                    }
                }
            }
        } catch (Exception e) {
            out.throwing(e);
            exception.addMonitorException(e.getMessage());
        }
        return sdco;
    }

    /**
     * Converts cached statistics rows into one collection object named after the monitor, added to
     * the output after the loop even if no row contributed. For each row the monitor name is
     * looked up in two tables: DATACOLLECTOR_TYPE gives the group whose list contains it,
     * DATAMONITOR_TYPE the field within that group. Rows are keyed by getInstanceName for the
     * given type.
     */
    private void getMonitorDetails(List dataMap, List<StorageDataCollectionObject> storageDataCollectionObject, String monitor, String type) {
        try {
            StorageDataCollectionObject sdco = new StorageDataCollectionObject(monitor);
            for (int i = 0; i < dataMap.size(); i++) {
                Map finaldata = storageApiUtil.getMapFromList(dataMap, i);
                String collector = HPEPrimeraConstants.DATACOLLECTOR_TYPE.entrySet().stream().filter(monitortype -> monitortype.getValue().stream().anyMatch(monitor::equals)).map(Map.Entry::getKey).findFirst().orElse(null);
                String monitorType = HPEPrimeraConstants.DATAMONITOR_TYPE.entrySet().stream().filter(monitortype -> monitortype.getValue().stream().anyMatch(monitor::equals)).map(Map.Entry::getKey).findFirst().orElse(null);
                String instanceName = getInstanceName(finaldata, type);
                // For IO, KBytes, serviceTimeMS and IOSizeKB the value sits in a nested map named
                // after the group, so a row with node 0, slot 2, cardPort 1 and IO holding read
                // 12.5, looked up with field 'read', maps '0:2:1' to 12.5. queueLength is a
                // top-level field of the row. Any other group adds nothing.
                if (collector != null && instanceName != null) {
                    switch (collector) {
                        case "IO":
                        case "KBytes":
                        case "serviceTimeMS":
                        case "IOSizeKB":
                            if (monitorType != null) {
                                Map map = storageApiUtil.getMapFromMap(finaldata, collector);
                                sdco.addMapToList(instanceName, storageApiUtil.getStringFromMap(map, monitorType));
                            }
                            break;
                        case "queueLength":
                            sdco.addMapToList(instanceName, storageApiUtil.getStringFromMap(finaldata, collector));
                            break;
                    }
                }
            }
            storageDataCollectionObject.add(sdco);
        } catch (Exception e) {
            out.throwing(e);
            exception.addMonitorException(e.getMessage());
        }
    }

    /**
     * Builds the key that ties a statistics row or vlun entry to a component. Fields are joined as
     * text, so a field that comes back null appears as 'null' inside the key. An unrecognised type
     * returns an empty string.
     */
    private String getInstanceName(Map data, String type) {
        String instanceName = "";
        switch (type) {
            case "port":
                String node = storageApiUtil.getStringFromMap(data, "node");
                String slot = storageApiUtil.getStringFromMap(data, "slot");
                String cardPort = storageApiUtil.getStringFromMap(data, "cardPort");
                instanceName = node + ":" + slot + ":" + cardPort;
                break;
            case "lun":
                String lun = storageApiUtil.getStringFromMap(data, "lun");
                String hostname = storageApiUtil.getStringFromMap(data, "hostname");
                String volumeName = storageApiUtil.getStringFromMap(data, "volumeName");
                instanceName = lun + "_" + hostname + ":" + volumeName;
                break;
            // Disk rows combine id with node:slot:cardPort, e.g. id 4 at node 0, slot 1, cardPort
            // 2 gives '4_0:1:2'.
            case "disk":
                String id = storageApiUtil.getStringFromMap(data, "id");
                String node1 = storageApiUtil.getStringFromMap(data, "node");
                String slot1 = storageApiUtil.getStringFromMap(data, "slot");
                String cardPort1 = storageApiUtil.getStringFromMap(data, "cardPort");
                instanceName = id + "_" + node1 + ":" + slot1 + ":" + cardPort1;
                break;
            // Pool rows join name and domain with an underscore, e.g. name p1 in domain d1 gives
            // 'p1_d1'.
            case "cpg":
                String cName = storageApiUtil.getStringFromMap(data, "name");
                String domain = storageApiUtil.getStringFromMap(data, "domain");
                instanceName = cName + "_" + domain;
                break;
        }
        return instanceName;
    }

    /**
     * Renames repeated keys within each JSON object (the second occurrence gets
     * the suffix "_2", and so on) so that Map-based JSON parsing keeps every
     * value instead of overwriting earlier ones.
     *
     * @param json raw JSON response
     * @return sanitized JSON string, or original input when sanitization fails
     */
    private String sanitizeDuplicateKeys(String json) {
        if (json == null) {
            return null;
        }
        // The writer is closed by its own inner block before the buffer is read, so the document
        // is finished when toString runs. Any reader or writer error returns the original string
        // unchanged.
        try (JsonReader reader = new JsonReader(new StringReader(json))) {
            StringWriter sanitized = new StringWriter();
            try (JsonWriter writer = new JsonWriter(sanitized)) {
                // Without setSerializeNulls(true), JsonWriter drops the name of any null-valued
                // member; this keeps nulls exactly where the input had them.
                writer.setSerializeNulls(true);
                this.copySanitized(reader, writer);
            }
            return sanitized.toString();
        } catch (Exception e) {
            out.throwing(e);
            return json;
        }
    }

    /**
     * Copies one JSON value from reader to writer, recursing into objects and arrays. Each object
     * gets its own name counter, so repeats are counted within that object only: keys a, a, a
     * become a, a_2, a_3, while an 'a' inside a nested object starts again at 1.
     */
    private void copySanitized(JsonReader reader, JsonWriter writer) throws IOException {
        switch (reader.peek()) {
            case BEGIN_OBJECT:
                reader.beginObject();
                writer.beginObject();
                Map<String, Integer> nameCount = new HashMap<>();
                while (reader.hasNext()) {
                    String name = reader.nextName();
                    // merge stores 1 for a new name or adds 1 to the stored count, returning the
                    // new total, so the first occurrence yields 1 and the third yields 3.
                    int occurrence = nameCount.merge(name, 1, Integer::sum);
                    writer.name(occurrence == 1 ? name : name + "_" + occurrence);
                    this.copySanitized(reader, writer);
                }
                reader.endObject();
                writer.endObject();
                break;
            case BEGIN_ARRAY:
                reader.beginArray();
                writer.beginArray();
                while (reader.hasNext()) {
                    this.copySanitized(reader, writer);
                }
                reader.endArray();
                writer.endArray();
                break;
            case STRING:
                writer.value(reader.nextString());
                break;
            case NUMBER:
                // Numbers are copied as their literal text through jsonValue, so large integers
                // and long decimals are not rounded by a detour through double.
                writer.jsonValue(reader.nextString());
                break;
            case BOOLEAN:
                writer.value(reader.nextBoolean());
                break;
            case NULL:
                reader.nextNull();
                writer.nullValue();
                break;
            // Any token not handled above ends the copy with an IOException, which
            // sanitizeDuplicateKeys turns into returning its input unchanged.
            default:
                throw new IOException("Unexpected JSON token: " + reader.peek());
        }
    }

    /**
     * Every request URL is builder.url followed by this prefix and an endpoint name, so the
     * volumes request goes to builder.url plus '/api/v1/volumes'.
     */
    private void setUrlPrefix() {
        builder.urlPrefix = "/api/v1/";
    }

    /**
     * Ends the session by sending DELETE to credentials/ followed by builder.sessionToken, reusing
     * the header that still carries the key. It depends on a login having stored the token;
     * failures are recorded as minor exceptions under 1001 rather than critical ones.
     */
    public void closeConnection() {
        try {
            storageApiUtil.sendDelete(builder.url + builder.urlPrefix + "credentials/" + builder.sessionToken, builder.requestHeader, null, builder.timeout, builder.contextKey, true, null, null, null);
        } catch (Exception ex) {
            out.throwing(ex);
            exception.addMinorException(1001, ex.getMessage());
        }
    }
}
