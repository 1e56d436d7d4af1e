/*
 * Polls a Synology DSM NAS over SNMP and turns the replies into components registered on one
 * StorageObject: disks, a system-level raid summary, storage pools and volumes, UPS units, LUNs
 * and expansion boxes. getInstance wires the builder, the StorageObject, the SNMP target and the
 * shared StorageException, and modelRaid then runs the modelling steps in a fixed order over that
 * one target before releasing it. The order matters: modelDisks must run first because
 * modelRaidInfo reads diskCount, and modelRaidInfo must run before modelRaids because modelRaids
 * writes capacity totals into raidInfoObject. Each step catches its own exceptions, logs them and
 * records a parser error code on the shared exception. A static map keyed per device carries the
 * last seen disk names across runs so that disks missing from a table walk can be re-polled.
 */
package com.me.opstor.connector.util.snmp;

import com.adventnet.snmp.beans.SnmpTarget;
import com.adventnet.snmp.snmp2.SnmpVar;
import com.adventnet.snmp.snmp2.SnmpVarBind;
import com.me.opstor.common.SANLogger;
import com.me.opstor.constants.StorageInstanceBuilder;
import com.me.opstor.constants.StorageSNMPOID;
import com.me.opstor.framework.StorageObject;
import com.me.opstor.framework.component.DiskComponent;
import com.me.opstor.framework.component.HardwareComponent;
import com.me.opstor.framework.component.LunComponent;
import com.me.opstor.framework.component.RaidComponent;
import com.me.opstor.framework.component.StoragePoolComponent;
import com.me.opstor.framework.component.VolumeComponent;
import com.me.opstor.framework.exception.StorageException;
import com.me.opstor.utils.SANUtil;
import com.me.opstor.utils.SnmpUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class SynologyDSMUtil {

	private final SANLogger out = new SANLogger(SynologyDSMUtil.class.getName());

	/**
	 * Shared by every instance, so disk names survive from one getInstance/modelRaid run to the
	 * next. It is keyed by moName or IP address, and each value is the disk-name set from the
	 * latest run that found at least one valid disk.
	 */
	private static final ConcurrentHashMap<String, Set<String>> DEVICE_DISK_MAP = new ConcurrentHashMap<>();

	private StorageInstanceBuilder builder = null;
	private StorageObject nasObj = null;
	/**
	 * Incremented once per disk registered in modelDisks, including disks recovered by instance
	 * polling. Each instance comes from getInstance, so the count starts at zero for every run.
	 */
	private int diskCount = 0;
	/**
	 * Created in modelRaidInfo and later given its capacity figures by modelRaids, so both steps
	 * write to the same object.
	 */
	RaidComponent raidInfoObject = null;
	SnmpTarget target = null;
	private StorageException exception = null;

	/**
	 * Returns a new object on every call. Construction is serialized by the static lock, and any
	 * failure while building the SNMP target propagates to the caller.
	 */
	public static synchronized SynologyDSMUtil getInstance(StorageInstanceBuilder storageInstanceBuilder,
			StorageException storageException) throws Exception {

		SynologyDSMUtil obj = new SynologyDSMUtil();
		obj.builder = storageInstanceBuilder;
		obj.nasObj = new StorageObject(storageInstanceBuilder, storageException);
		obj.target = new SANUtil().buildSNMPTarget(storageInstanceBuilder.deviceProps);
		obj.exception = storageException;

		return obj;
	}
	
	/**
	 * The returned list holds only nasObj; every modelled component is registered into it rather
	 * than added to the list. The target is released after the last step, so no step may be called
	 * after this method returns.
	 */
	public List<StorageObject> modelRaid() throws Exception {
		List<StorageObject> obj = new ArrayList<>();
		obj.add(nasObj);
		
		modelDisks();
		modelRaidInfo();
		modelRaids();
		modelUPS();
		modelLun(); 
		modelEbox();
		
		target.releaseResources();
		
		return obj;
	}
	
	private void modelRaidInfo() {
		raidInfoObject = new RaidComponent();

		// Reads diskCount, so it reflects only the disks modelDisks has already registered.
		// Duplicate rows are counted too.
		raidInfoObject.noOfDrives = String.valueOf(diskCount);
		raidInfoObject.manufacturer = "SYNOLOGY";
		raidInfoObject.vendor = "SYNOLOGY";

		try {
			// The positions in this array fix the indexes read from data below: 0 model, 1 serial,
			// 2 DSM version, 3 system name.
			String[] sysinfo = new String[] {
					StorageSNMPOID.SYNOLOGY_DSM_MODEL,
					StorageSNMPOID.SYNOLOGY_DSM_SERIAL_NUMBER,
					StorageSNMPOID.SYNOLOGY_DSM_VERSION, StorageSNMPOID.SYSNAME };
			target.setObjectIDList(sysinfo);
			SnmpVarBind[] response = target.snmpGetVariableBindings();
			if (response != null) {
				String[] data = SnmpUtil.processResponse(response);
				raidInfoObject.model = data[0];
				raidInfoObject.serialNumber = data[1];
				raidInfoObject.version = data[2];
				raidInfoObject.name = data[3];
				// The id joins model and serial, for example model M and serial S give "M-S".
				raidInfoObject.id = raidInfoObject.model + "-" + raidInfoObject.serialNumber;

				nasObj.registerComponent(raidInfoObject.id, raidInfoObject);
			} else {
				out.warning(
						"[SynologyDSMUtil][modelRaidInfo] Unable to add model, serial number and dsm version, Message: SNMPVarBind[] is null");
			}

		} catch (Exception e) {
			out.warning(
					"[SynologyDSMUtil][modelRaidInfo]Exception while fetching System Mibs for Synology, Message :"
							+ e.getMessage());
			out.throwing(e);
			exception.addParserException(1001, e.getMessage());
		}
	}

	private void modelDisks() {
		// Prefers moName over IP address, so the same device stored under a name and then under an
		// IP would get two separate history entries.
		String deviceKey = (builder.moName != null) ? builder.moName : builder.ipAddress;
		// An unknown device gets a fresh empty set that is not stored, so on a first run no disks
		// count as missing and nothing is re-polled.
		Set<String> previousDiskSet = DEVICE_DISK_MAP.getOrDefault(deviceKey, new HashSet<>());
		Set<String> currentDiskSet = new HashSet<>();
		out.info("[SynologyDSMUtil][modelDisks] Starting disk modelling for device: " + deviceKey);
		out.info("[SynologyDSMUtil][modelDisks] Previously known disks (" + previousDiskSet.size() + "): " + previousDiskSet);
		out.info("[SynologyDSMUtil][modelDisks] SNMP Target config - Timeout: " + target.getTimeout() + "ms, Retries: " + target.getRetries() + ", Version: " + target.getSnmpVersion());
		
		try {
			target.setObjectIDList(StorageSNMPOID.SYNOLOGY_DISK_ATTRIBUTES);
			// Each row is one table instance, with its columns in the order of
			// SYNOLOGY_DISK_ATTRIBUTES.
			SnmpVarBind[][] response = target.snmpGetAllVariableBindings();
			
			// Check for SNMP errors and exceptions
			int errorCode = target.getErrorCode();
			int exceptionCode = target.getExceptionCode();
			String errorString = target.getErrorString();
			
			// Errors are only logged here; whatever rows came back are still processed.
			if (errorCode != 0 || exceptionCode != 0) {
				out.warning("[SynologyDSMUtil][modelDisks] SNMP error detected after table walk - ErrorCode: " + errorCode + ", ExceptionCode: " + exceptionCode + ", ErrorString: " + errorString);
			}
			
			if (response != null) {
				out.info("[SynologyDSMUtil][modelDisks] Bulk response returned " + response.length + " rows, previously known disk count: " + previousDiskSet.size());
				// For example, 3 rows against 4 remembered disks triggers this warning. It is
				// diagnostic only, and recovery happens in the instance polling below.
				if (!previousDiskSet.isEmpty() && response.length < previousDiskSet.size()) {
					out.warning("[SynologyDSMUtil][modelDisks] PARTIAL RESPONSE DETECTED - Received " + response.length + " rows but previously had " + previousDiskSet.size() + " disks");
				}
				
				int rowIndex = 0;
				for (SnmpVarBind[] snmpvarbind : response) {
					if (snmpvarbind != null) {
						// Check individual VarBind errors
						boolean hasError = false;
						for (int i = 0; i < snmpvarbind.length; i++) {
							if (snmpvarbind[i] != null) {
								if (snmpvarbind[i].getErrindex() != 0) {
									out.warning("[SynologyDSMUtil][modelDisks] VarBind error at row " + rowIndex + ", column " + i + ", errIndex: " + snmpvarbind[i].getErrindex());
									hasError = true;
								}
								
								// Check for SNMPv2c exception markers in SnmpVar
								SnmpVar snmpVar = snmpvarbind[i].getVariable();
								if (snmpVar != null) {
									int varError = snmpVar.getError();
									if (varError != 0) {
										out.warning("[SynologyDSMUtil][modelDisks] SnmpVar error at row " + rowIndex + ", column " + i + ", error: " + varError + " (endOfMib=-126, noSuchInstance=-127, noSuchObject=-128)");
										hasError = true;
									}
								}
							} else {
								out.warning("[SynologyDSMUtil][modelDisks] Null VarBind at row " + rowIndex + ", column " + i);
								hasError = true;
							}
						}
						
						String[] responseData = SnmpUtil.processResponse(snmpvarbind);
						out.info("[SynologyDSMUtil][modelDisks] DBG: Disk Response Data (row " + rowIndex + ", hasError=" + hasError + "): " + Arrays.toString(responseData));
						
						// Columns 0 to 4 are name, model, type, status and temperature, and all
						// five are read unconditionally. A sixth column, the disk role, is
						// optional.
						if (responseData.length < 5) { 
							out.warning("[SynologyDSMUtil][modelDisks] Incomplete response data at row " + rowIndex + ", expected 5 fields but got " + responseData.length);
							rowIndex++;
							continue;
						}
						
						String diskName = responseData[0];
						
						// Validate disk name before modeling
						if (diskName == null || "Not Available".equals(diskName) || diskName.trim().isEmpty()) {
							out.warning("[SynologyDSMUtil][modelDisks] Invalid/empty disk name at row " + rowIndex + ": '" + diskName + "', skipping");
							rowIndex++;
							continue;
						}
						
						// Check for duplicates
						if (currentDiskSet.contains(diskName)) {
							out.warning("[SynologyDSMUtil][modelDisks] Duplicate disk name detected: " + diskName + " at row " + rowIndex);
						}
						currentDiskSet.add(diskName);
						
						// Check if it's a new disk
						if (!previousDiskSet.contains(diskName)) {
							out.info("[SynologyDSMUtil][modelDisks] New disk detected in response: " + diskName + " at instance index: " + rowIndex);
						} else {
							out.info("[SynologyDSMUtil][modelDisks] Existing disk found in response: " + diskName + " at instance index: " + rowIndex);
						}
						
						DiskComponent diskObject = new DiskComponent();
						diskObject.name = diskName;
						diskObject.model = responseData[1];
						diskObject.diskType = responseData[2];
						diskObject.healthStatus = SANUtil.getSynologyDiskStatus(responseData[3]);
						// Failed or crashed disks get online status index 1.
						if(diskObject.healthStatus.equals("SystemPartitionFailed") || diskObject.healthStatus.equals("Crashed")) {
							diskObject.onlineStatus = diskObject.diskOnlineStatus[1];
						}	
						diskObject.temperature = responseData[4];
						String diskRole = responseData.length > 5 ? responseData[5] : null;
						// The role check runs after the health check, so a hot spare that is also
						// crashed ends with index 2. A null role simply fails equalsIgnoreCase.
						if ("hotspare".equalsIgnoreCase(diskRole)) {
							diskObject.onlineStatus = diskObject.diskOnlineStatus[2];
						}
						// The disk name doubles as the component id, so disk identity across runs
						// and in DEVICE_DISK_MAP relies on names.
						diskObject.id = diskObject.name;

						nasObj.registerComponent(diskObject.id, diskObject);
						diskCount++;
					} else {
						out.warning("[SynologyDSMUtil][modelDisks]snmpvarbind[] for disk is null at index: " + rowIndex);
					}
					rowIndex++;
				}
				
				out.info("[SynologyDSMUtil][modelDisks] Bulk walk completed - Total rows: " + response.length + ", Valid disks modelled: " + currentDiskSet.size());
				
				// Handle missing disks by polling their instances individually
				Set<String> missingDisks = new HashSet<>(previousDiskSet);
				missingDisks.removeAll(currentDiskSet);
				
				if (!missingDisks.isEmpty()) {
					// Polling starts at response.length and stops before the larger of the
					// previous count and the row count. For example, 2 rows and 4 known disks poll
					// instances 2 and 3. If the walk returned at least as many rows as there were
					// known disks, this loop polls nothing, and any missing names are reported as
					// still missing.
					int maxInstances = Math.max(previousDiskSet.size(), response.length);
					out.info("[SynologyDSMUtil][modelDisks] Disks missing from bulk response: " + missingDisks + ", polling instances " + response.length + " to " + (maxInstances - 1));
					
					for (int instanceIndex = response.length; instanceIndex < maxInstances; instanceIndex++) {
						out.info("[SynologyDSMUtil][modelDisks] Attempting to poll instance index: " + instanceIndex + " for missing disks");
						
						// A separate try per index lets one failed GET be logged without
						// abandoning the remaining indexes or the rest of modelDisks.
						try {
							// Build OID list for this specific instance
							String[] diskOidsForInstance = new String[StorageSNMPOID.SYNOLOGY_DISK_ATTRIBUTES.length];
							for (int i = 0; i < StorageSNMPOID.SYNOLOGY_DISK_ATTRIBUTES.length; i++) {
								// Appends the instance index to each column OID, for example
								// column OID X with index 2 becomes X.2, to turn the table walk
								// into a plain GET.
								diskOidsForInstance[i] = StorageSNMPOID.SYNOLOGY_DISK_ATTRIBUTES[i] + "." + instanceIndex;
							}
							
							target.setObjectIDList(diskOidsForInstance);
							SnmpVarBind[] instanceResponse = target.snmpGetVariableBindings();
							
							int instanceErrorCode = target.getErrorCode();
							int instanceExceptionCode = target.getExceptionCode();
							if (instanceErrorCode != 0 || instanceExceptionCode != 0) {
								out.warning("[SynologyDSMUtil][modelDisks] SNMP error during instance poll at index " + instanceIndex + " - ErrorCode: " + instanceErrorCode + ", ExceptionCode: " + instanceExceptionCode + ", ErrorString: " + target.getErrorString());
							}
							
							if (instanceResponse != null) {
								String[] instanceData = SnmpUtil.processResponse(instanceResponse);
								out.info("[SynologyDSMUtil][modelDisks] Polled data at instance " + instanceIndex + ": " + Arrays.toString(instanceData));
								
								// Check if we got valid data
								String polledDiskName = instanceData.length > 0 ? instanceData[0] : null;
								// Applies the same name validation as the bulk path. Unlike that
								// path, fewer than five fields are tolerated, with "Not Available"
								// filling the gaps, and no hot-spare role is read.
								if (polledDiskName != null && !"Not Available".equals(polledDiskName) && !polledDiskName.trim().isEmpty()) {
									
									// Only add if it's not already in current set
									if (!currentDiskSet.contains(polledDiskName)) {
										out.info("[SynologyDSMUtil][modelDisks] Successfully retrieved missing disk at instance " + instanceIndex + ": " + polledDiskName);
										currentDiskSet.add(polledDiskName);
										
										DiskComponent diskObject = new DiskComponent();
										diskObject.name = polledDiskName;
										diskObject.model = instanceData.length > 1 ? instanceData[1] : "Not Available";
										diskObject.diskType = instanceData.length > 2 ? instanceData[2] : "Not Available";
										diskObject.healthStatus = instanceData.length > 3 ? SANUtil.getSynologyDiskStatus(instanceData[3]) : "Not Available";
										if(diskObject.healthStatus.equals("SystemPartitionFailed") || diskObject.healthStatus.equals("Crashed")) {
											diskObject.onlineStatus = diskObject.diskOnlineStatus[1];
										}	
										diskObject.temperature = instanceData.length > 4 ? instanceData[4] : "Not Available";
										diskObject.id = diskObject.name;
										
										nasObj.registerComponent(diskObject.id, diskObject);
										diskCount++;
									} else {
										out.info("[SynologyDSMUtil][modelDisks] Disk at instance " + instanceIndex + " already modelled: " + polledDiskName);
									}
								} else {
									out.warning("[SynologyDSMUtil][modelDisks] Instance " + instanceIndex + " returned unavailable disk name, skipping");
								}
							} else {
								out.warning("[SynologyDSMUtil][modelDisks] Instance poll returned null at index: " + instanceIndex);
							}
						} catch (Exception ex) {
							out.warning("[SynologyDSMUtil][modelDisks] Exception while polling instance " + instanceIndex + ", Message: " + ex.getMessage());
							out.throwing(ex);
						}
					}
					
					// Log final status
					Set<String> stillMissing = new HashSet<>(missingDisks);
					stillMissing.removeAll(currentDiskSet);
					if (!stillMissing.isEmpty()) {
						out.warning("[SynologyDSMUtil][modelDisks] Disks still missing after instance polling: " + stillMissing + ", disks may have been removed");
					} else {
						out.info("[SynologyDSMUtil][modelDisks] All missing disks recovered via instance polling");
					}
				} else {
					out.info("[SynologyDSMUtil][modelDisks] No missing disks detected, all previously known disks are present");
				}
			} else {
				out.warning("[SynologyDSMUtil][modelDisks]Response from storage device for disk is null, ErrorCode: " + errorCode + ", ExceptionCode: " + exceptionCode + ", ErrorString: " + errorString);
			}
			
			// Save the current set of disks for this device, keeping the previous set when no valid disk was returned
			if (!currentDiskSet.isEmpty()) {
				DEVICE_DISK_MAP.put(deviceKey, currentDiskSet);
				out.info("[SynologyDSMUtil][modelDisks] Updated disk map for device: " + deviceKey + ", total disks: " + currentDiskSet.size() + ", disks: " + currentDiskSet);
			}
		} catch (Exception ex) {
			out.warning(
					"[SynologyDSMUtil][modelDisks]Exception occured while modelling DISKS, Message : "
							+ ex.getMessage());
			out.throwing(ex);
			// Disk failures use parser code 7. An exception here abandons the remaining rows and
			// polling, and leaves the history map unchanged.
			exception.addParserException(7, ex.getMessage());
		}
	}


	/**
	 * Rows whose name contains "Storage Pool" become pools and the rest become volumes. Capacities
	 * arrive as numeric strings, and used is computed as total minus free, for example total 1000
	 * and free 400 give 600. A non-numeric value throws, which is caught below, skips the
	 * remaining rows and leaves the raid totals unset.
	 */
	private void modelRaids() {
		long poolConfigurationCapacity = 0L, usedCapacity = 0L, volumeConfigurationCapacity = 0L;
		
		try {
			target.setObjectIDList(StorageSNMPOID.SYNOLOGY_RAID_ATTRIBUTES);
			SnmpVarBind[][] response = target.snmpGetAllVariableBindings();
			if (response != null) {

				for (SnmpVarBind[] snmpvarbind : response) {
					if (snmpvarbind != null) {
						String[] responseData = SnmpUtil.processResponse(snmpvarbind);
						String tempName = responseData[0];
						if (tempName.contains("Storage Pool")) {
							StoragePoolComponent poolObject = new StoragePoolComponent();
							poolObject.name = tempName;
							poolObject.freeCapacity = responseData[2];
							poolObject.totalCapacity = responseData[3];
							poolObject.usedCapacity = String.valueOf(Long.valueOf(poolObject.totalCapacity) - Long.valueOf(poolObject.freeCapacity));
							poolObject.id = poolObject.name;
							// Only pool totals feed poolConfigurationCapacity; pool status in
							// column 1 is not read.
							poolConfigurationCapacity += Long.parseLong(poolObject.totalCapacity);
							nasObj.registerComponent(poolObject.id, poolObject);
						} else {
							VolumeComponent volumeObject = new VolumeComponent();
							volumeObject.name = tempName;
							volumeObject.status = SANUtil.getSynologyRaidStatus(responseData[1]);
							volumeObject.freeCapacity = responseData[2];
							volumeObject.totalCapacity = responseData[3];
							volumeObject.usedCapacity = String.valueOf(Long.valueOf(volumeObject.totalCapacity) - Long.valueOf(volumeObject.freeCapacity));
							volumeObject.id = volumeObject.name;
							// Volume used and total capacities are summed separately from pools,
							// and the system's used capacity comes only from volumes.
							usedCapacity += Long.parseLong(volumeObject.usedCapacity);
							volumeConfigurationCapacity += Long.parseLong(volumeObject.totalCapacity);
							nasObj.registerComponent(volumeObject.id, volumeObject);
						}
					} else {
						out.warning("[SynologyDSMUtil][modelRaids]snmpvarbind[] for raid is null");
					}
				}
				raidInfoObject.usedCapacity = ""+usedCapacity;
				// With any pool present, configured and raw capacity are the pool sum, otherwise
				// the volume sum. Free is configured minus volume used, for example pools of 2000
				// and volumes using 600 give 1400.
				if (poolConfigurationCapacity == 0L) {
					raidInfoObject.configuredCapacity = ""+volumeConfigurationCapacity;
					raidInfoObject.rawCapacity = ""+volumeConfigurationCapacity;
				} else {
					raidInfoObject.configuredCapacity = ""+poolConfigurationCapacity;
					raidInfoObject.rawCapacity = ""+poolConfigurationCapacity;
				}
				raidInfoObject.freeCapacity = String.valueOf(Long.valueOf(raidInfoObject.configuredCapacity) - Long.valueOf(raidInfoObject.usedCapacity));
			} else {
				out.warning("[SynologyDSMUtil][modelRaids]Response from the device for raid oids is null");
			}
		} catch (Exception ex) {
			out.warning(
					"[SynologyDSMUtil][modelRaids] Exception occured while modelling Raids for SynologyDSM, Message : "
							+ ex.getMessage());
			out.throwing(ex);
			exception.addParserException(1001, ex.getMessage());
		}
	}
	
	private void modelUPS() {
		try {
			target.setObjectIDList(StorageSNMPOID.SYNOLOGY_UPS_ATTRIBUTES);
			SnmpVarBind[][] response = target.snmpGetAllVariableBindings();
			if (response != null) {
				for (SnmpVarBind[] upsObject : response) {
					if (upsObject != null) {
						HardwareComponent upsData = new HardwareComponent();
						String[] ups = SnmpUtil.processResponse(upsObject);
						// These local names are the keys of additionalData for each UPS.
						String UPS_MODEL = "Model";
						String MANUFACTURER = "Manufacturer";
						String BATTERY_TOTAL_CAPACITY = "BatteryTotalCapacity";
						String BATTERY_CURRENT = "BatteryCurrent";
						String TEMPERATURE = "Temperature";
						String WARNING = "Warning";
						String TYPE = "Type";
						upsData.hardwareType = 8l;
						// Reads fixed columns 0 to 10, so a row with fewer than 11 values throws
						// and ends UPS modelling through the catch below. The id is taken from
						// column 9 and the current value from column 8.
						upsData.currentValue = ups[8];
						upsData.id = ups[9];
						upsData.location = ups[3];
						upsData.status=ups[4];
						Map<String, String> attributeMap = new HashMap<>();
						attributeMap.put(UPS_MODEL, ups[0]);
						attributeMap.put(MANUFACTURER, ups[1]);
						attributeMap.put(TYPE, ups[2]);
						attributeMap.put(BATTERY_CURRENT, ups[5]);
						attributeMap.put(BATTERY_TOTAL_CAPACITY, ups[10]);
						attributeMap.put(TEMPERATURE, ups[6]);
						attributeMap.put(WARNING, ups[7]);
						upsData.additionalData = attributeMap;
						nasObj.registerComponent(upsData.id, upsData);
					} else {
						out.info("[SynologyDSMUtil][modelUPS]UPS Object is null while modelling Synology UPS");
					}
				}
			} else {
				out.warning("Unable to model UPS, Message: SNMPVarBind[][] is null");
			}
		} catch (Exception e) {
			out.warning(
					"[SynologyDSMUtil][modelUPS]Exception while fetching data from UPS OIDs, Message : "
							+ e.getMessage());
			out.throwing(e);
			// UPS failures use parser code 5, the same code as expansion-box failures.
			exception.addParserException(5, e.getMessage());
		}
	}
	
	private void modelLun() {
		try {
			target.setObjectIDList(StorageSNMPOID.SYNOLOGY_LUN_ATTRIBUTES);
			SnmpVarBind[][] response = target.snmpGetAllVariableBindings();
			if (response != null) {
				for (SnmpVarBind[] snmpvarbind : response) {
					if (snmpvarbind != null) {

						String[] responseData = SnmpUtil.processResponse(snmpvarbind);

						LunComponent lunObject = new LunComponent();
						// Column 0 is the id and column 1 the name, so LUNs with equal ids in
						// column 0 collide on registration.
						lunObject.name = responseData[1];
						lunObject.id = responseData[0];
						lunObject.type = responseData[2];

						nasObj.registerComponent(lunObject.id, lunObject);
					}
					else {
						out.warning("[SynologyDSMUtil][modelLun]snmpvarbind[] is null for lun ");
					}
				}
			} else {
				out.warning(
						"[SynologyDSMUtil][modelLun]Response from device for LUN is null, LUN Modelling failed");
			}
		} catch (Exception e) {
			out.warning(
					"[SynologyDSMUtil][modelLun]Exception occured while modelling LUN , Message : "
							+ e.getMessage());
			out.throwing(e);
			exception.addParserException(15, e.getMessage());
		}

	}
	
	private void modelEbox() {
		try {
			target.setObjectIDList(StorageSNMPOID.SYNOLOGY_EBOX_ATTRIBUTES);
			SnmpVarBind[][] response = target.snmpGetAllVariableBindings();
			if (response != null) {
				// Ids are assigned 1, 2, 3 in row order. Null rows consume no id, so the numbering
				// follows the non-null rows only.
				Integer id = 1;
				for (SnmpVarBind[] snmpvarbind : response) {
					if (snmpvarbind != null) {

						String[] responseData = SnmpUtil.processResponse(snmpvarbind);
						HardwareComponent eBoxObject = new HardwareComponent();
						eBoxObject.hardwareType = 3l;
						// Column 1 is required and mapped through the power-supply status helper.
						// Column 2, when present, is mapped the same way as the redundant power
						// status.
						eBoxObject.status = SANUtil.getSynologyPowerSupplyStatus(responseData[1]);
						Map<String, String> attributeMap = new HashMap<>();
						attributeMap.put("model", responseData[0]);
						if(responseData.length>2) {
							attributeMap.put("redundantPowerStatus", SANUtil.getSynologyPowerSupplyStatus(responseData[2]));
						}
						eBoxObject.additionalData = attributeMap;
						eBoxObject.id = id.toString();
						id ++;
						nasObj.registerComponent(eBoxObject.id,eBoxObject);
					}
					else {
						out.warning("[SynologyDSMUtil][modelEbox]snmpvarbind[] for ebox is null");
					}
				}
			} else {
				out.warning("[SynologyDSMUtil][modelEbox]Response from the device for eBox is null");
			}
		} catch (Exception e) {
			out.warning(
					"[SynologyDSMUtil][modelEbox] Exception while modelling Ebox, Message : "
							+ e.getMessage());
			out.throwing(e);
			exception.addParserException(5, e.getMessage());
		}

	}

}
