/*
 * Polls a Promise RAID device over SNMP and records its disks, capacity totals, storage pools and
 * controller port link states into one shared DataObject. test creates that DataObject and first
 * fills it through updateRaidStatus for the device itself. It then walks the device's
 * RAIDController children and their RAIDControllerPort children, calling
 * updateRaidControllerPortStatus for each port. Finally it writes everything with one
 * DataAccess.update and forwards it through ITOMEEDataTransfer. Each helper builds its own
 * SnmpTarget from the device's stored SNMP credentials and releases it in a finally block. An
 * exception from either helper ends the poll before anything is written or sent.
 */
package com.me.opstor.statuspoll.raid;

import com.adventnet.me.opmanager.server.util.CredentialsUtil;
import com.adventnet.me.opmanager.server.util.MODBUtil;
import com.adventnet.nms.netwatch.UserTester;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.topodb.TopoObject;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.snmp.beans.SnmpTarget;
import com.adventnet.snmp.snmp2.SnmpCounter64;
import com.adventnet.snmp.snmp2.SnmpVar;
import com.adventnet.snmp.snmp2.SnmpVarBind;
import com.me.opmanager.extranet.remote.communication.fw.ITOMEEDataTransfer;
import com.me.opstor.common.SANLogger;
import com.me.opstor.constants.OpStorModelManager;
import com.me.opstor.utils.PromiseRaidUtil;
import com.me.opstor.utils.SANDBUtil;
import com.me.opstor.utils.SANDiskUtil;
import com.me.opstor.utils.SANUtil;
import com.me.opstor.utils.SMICommonUtil;
import com.me.opstor.utils.SnmpUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

public class PromiseRaidStatusPoller implements UserTester
{

	private static SANLogger out = new SANLogger(PromiseRaidStatusPoller.class.getName());
	
	@Override
	public int test(ManagedObject obj, TopoAPI topoApi) {
		String moName = obj.getName();
		out.finest("Status Poller called for " +moName);
		int severity = obj.getStatus();
		try{
			DataObject promiseDO = DataAccess.constructDataObject();
			Long deviceId = obj.getMoID();
			updateRaidStatus(promiseDO, deviceId, obj, severity, topoApi);
			List controllerList = Arrays.asList(obj.getChildrenKeys());
			Iterator itr = controllerList.iterator();
			while(itr.hasNext()){
				ManagedObject childrenMO = topoApi.getByName((String)itr.next());
				// Children that cannot be found by name, or whose type is not RAIDController
				// (compared ignoring case), are skipped silently.
				if((childrenMO !=null) && (childrenMO.getType().equalsIgnoreCase("RAIDController"))) {
					// The controller's MO id is passed down so the port helper can look up that
					// controller's CONTROLLER_INDEX.
					long controllerId = childrenMO.getMoID();
					List childrenMOForRC = Arrays.asList(childrenMO.getChildrenKeys());
					Iterator itrForRC = childrenMOForRC.iterator();
					while(itrForRC.hasNext()){
						ManagedObject rcpMO = topoApi.getByName((String)itrForRC.next());
						if((rcpMO !=null) && (rcpMO.getType().equalsIgnoreCase("RAIDControllerPort"))){
							updateRaidControllerPortStatus(promiseDO, deviceId, rcpMO, severity, topoApi, controllerId);

						}
					}
				}
			}
			// One update covers the rows added by both helpers, so disk, capacity, pool and port
			// changes are stored together.
			DataAccess.update(promiseDO);
			ITOMEEDataTransfer.getInstance().sendData(promiseDO, 376, 1, 2);
			return -1;
		} catch (Exception e) {
			out.throwing("Exception while trying to perform status poll for " +
					obj.getName(), e.getMessage(), e);
			out.warning("Exception while trying to perform status poll for " +
					obj.getName() +e.getMessage());
			out.throwing(e);
			return severity;
		}
	}
	
	
	/**
	 * Reads the RAID's disk drive table and storage pool table, keeping only rows whose instance
	 * index equals the device's RAID_INSTANCE_ID. It adds disk rows, the drive count, whole-RAID
	 * capacity totals and per-pool capacities to promiseDO. The TopoObject comes from the name
	 * stored for deviceId, not from obj. If that lookup throws, the method logs and returns
	 * without polling, and test still stores what is left.
	 */
	private static void updateRaidStatus(DataObject promiseDO, Long deviceId, ManagedObject obj, int severity, TopoAPI topoApi) throws Exception
	{
		String moName = MODBUtil.getInstance().getMONameForId(deviceId);
		
		TopoObject topoObj = null;
		try
		{
			topoObj = (TopoObject) topoApi.getByName(moName);
		}
		catch (Exception e)
		{
			out.warning("SAN:::PromiseRaidStatusPoller:::Problem while getting TopoObject for PromiseRaid"+e.getMessage());
			out.throwing("SAN:::PromiseRaidStatusPoller:::Problem while getting TopoObject for PromiseRaid",e.getMessage(),e);
			out.throwing(e);
			return;
		}
		
		obj.getName();
		// The "" prefix turns the cell value into text, so a null value becomes the string "null"
		// and then matches no row.
		String deviceInstance =""+SANDBUtil.getCellValueFromDeviceId(deviceId,"PromiseRaid","DEVICE_ID","RAID_INSTANCE_ID");
		String ipAddress = topoObj.getIpAddress();
		topoObj.getSnmpport();
		topoObj.getCommunity();
		Integer.parseInt(topoObj.getUserProperty("timeout"));

		String[] storagePool_info = new String[] {".1.3.6.1.4.1.7933.1.20.2.4.1.6", ".1.3.6.1.4.1.7933.1.20.2.4.1.7", ".1.3.6.1.4.1.7933.1.20.2.4.1.8" };
		
		Properties deviceProps=CredentialsUtil.getInstance().getOpStorSNMPDeviceCredentials(deviceId);
		// The address from topology replaces any ipAddress entry in the stored credentials.
		deviceProps.put("ipAddress",ipAddress);
		SnmpTarget target= new SANUtil().buildSNMPTarget(deviceProps);
		try {
		target.setSnmpVersion(1);
		target.setAttemptPartial(true);
		target.setAttemptComplete(true);
		target.setObjectIDList(PromiseRaidUtil.DISK_INFO);
		
		// Each inner array is one table row with one varbind per requested OID in list order, so
		// the code below reads columns 0 to 12 by fixed position.
		SnmpVarBind[][] diskDriveInfo = target.snmpGetAllVariableBindings();
		
		// Totals are kept in raw bytes as doubles and are converted to TB only after every row has
		// been read.
		double raidCapacity = 0.0;
		double raidConfiguredCapacity = 0.0;
		double raidUsedCapacity = 0.0;
		double raidFreeCapacity = 0.0;	
		
		int noOfDrives = 0;
		
		ArrayList diskList = new ArrayList();
		
		if ( diskDriveInfo !=null)
		{
			try
			{
				for ( int l=0;l<diskDriveInfo.length; l++)
				{
					String diskId = "";
					String diskModel = "";
					String diskState = "";
					String diskCapacity= "";
					String diskSerialNo = "";
					String diskFWVersion = "";
					String diskProtocolVersion = "";
					String diskBlockSize = "";
					String diskConfigurableCapacity = "";
					String diskUsedCapacity = "";
					String diskInterfaceType ="";
					String diskPowerSavingLevel = "";
					String diskSmartStatus = "";
					String diskFreeCapacity = "";
					
					SnmpVarBind[] diskDriveInfoVarBind = diskDriveInfo[l];
					// The disk id comes from the instance part of column 12 and is read before the
					// row is filtered.
					diskId = PromiseRaidUtil.getInstanceString(diskDriveInfoVarBind[12]);
					// Rows that belong to another RAID instance on the same agent are ignored.
					if(deviceInstance.equals(PromiseRaidUtil.getInstanceIndex(diskDriveInfoVarBind[0])))
					{
						SnmpVar[] diskDriveVarArr = SnmpUtil.getVariablesFromVarBinds(diskDriveInfoVarBind);
						if(diskDriveVarArr != null){
						String[] diskResultArr = SnmpUtil.processResponse(diskDriveVarArr);
							diskModel = diskResultArr[0];
							diskState = diskResultArr[1];
							// Capacity columns 2, 7 and 8 are cast to SnmpCounter64. A different
							// type, or a non-numeric enum code below, throws to the catch around
							// the loop, which ends processing of the remaining rows but keeps
							// drives already added to diskList.
							diskCapacity = PromiseRaidUtil.convertBytesIntoKbUptoPb(((SnmpCounter64)diskDriveVarArr[2]).getNumericValueAsString());
							diskSerialNo = diskResultArr[3];
							diskFWVersion = diskResultArr[4];
							diskProtocolVersion = diskResultArr[5];
							diskBlockSize = diskResultArr[6];
							diskConfigurableCapacity = PromiseRaidUtil.convertBytesIntoKbUptoPb(((SnmpCounter64)diskDriveVarArr[7]).getNumericValueAsString());
							diskUsedCapacity = PromiseRaidUtil.convertBytesIntoKbUptoPb(((SnmpCounter64)diskDriveVarArr[8]).getNumericValueAsString());
							diskInterfaceType = PromiseRaidUtil.getDiskInterfaceType(Integer.parseInt(diskResultArr[9]));
							diskPowerSavingLevel = PromiseRaidUtil.getDiskPowerSavingLevel(Integer.parseInt(diskResultArr[10]));
							diskSmartStatus = PromiseRaidUtil.getDiskSmartStatus(Integer.parseInt(diskResultArr[11]));
							// Free space stays in raw bytes, unlike the formatted capacities
							// above: for example, configurable 2000 and used 500 give "1500".
							diskFreeCapacity = ""+ ( Long.parseLong(((SnmpCounter64)diskDriveVarArr[7]).getNumericValueAsString()) - Long.parseLong(((SnmpCounter64)diskDriveVarArr[8]).getNumericValueAsString()) );
							
							// Accumulate raw byte totals for the whole RAID; unparsable values are skipped
							try
							{
								// If a later parse in the same row fails, the sums already added
								// for that row are kept.
								raidCapacity += Double.parseDouble((((SnmpCounter64)diskDriveVarArr[2]).getNumericValueAsString()));
								raidConfiguredCapacity += Double.parseDouble(((SnmpCounter64)diskDriveVarArr[7]).getNumericValueAsString());
								raidUsedCapacity += Double.parseDouble(((SnmpCounter64)diskDriveVarArr[8]).getNumericValueAsString());
							
							}catch(Exception e)
							{
								
							}
							out.info("diskId :: "+diskId);
							out.info("diskModel :: "+diskModel);
							out.info("diskState :: "+diskState);
							out.info("diskCapacity :: "+diskCapacity);
							out.info("diskSerialNo :: "+diskSerialNo);
							out.info("diskFWVersion :: "+diskFWVersion);
							out.info("diskProtocolVersion :: "+diskProtocolVersion);
							out.info("diskBlockSize :: "+diskBlockSize);
							out.info("diskConfigurableCapacity :: "+diskConfigurableCapacity);
							out.info("diskUsedCapacity :: "+diskUsedCapacity);
							out.info("diskInterfaceType :: "+diskInterfaceType);
							out.info("diskPowerSavingLevel :: "+diskPowerSavingLevel);
							out.info("diskSmartStatus :: "+diskSmartStatus);
							out.info("diskFreeCapacity :: "+diskFreeCapacity);
							
							Properties diskProp = new Properties();
							// For example, deviceId 42 and diskId 3 give DISK_42_3.
							String diskMOName = "DISK_"+deviceId+"_"+diskId;
							out.info("[ PromiseRaidModeller - modelData ] Disk MO Name = "+diskMOName);
							diskProp.put("MO_PARENT_NAME", moName);
							diskProp.put("MO_NAME", diskMOName);
							diskProp.put("MO_DISPLAY_NAME", diskId);
							diskProp.put("MO_TYPE", "DISK");
							diskProp.put("MO_IS_CONTAINER", "false");

							diskProp.put("MODEL", diskModel);
							diskProp.put("FIRMWARE_VERSION", diskFWVersion);
							diskProp.put("SERIAL_NUMBER", diskSerialNo);
							diskProp.put("PARENT_ID", deviceId);
							diskProp.put("DISK_TYPE", diskInterfaceType);
							diskProp.put("RAW_CAPACITY", diskCapacity);
							diskProp.put("CONFIGURED_CAPACITY", diskConfigurableCapacity);
							diskProp.put("USED_CAPACITY", diskUsedCapacity);
							diskProp.put("FREE_CAPACITY",diskFreeCapacity);
							diskProp.put("POWER_SUPPLY_LEVEL", diskPowerSavingLevel);
							diskProp.put("ONLINE_STATE", diskState);
							diskProp.put("PROTOCOL_VERSION", diskProtocolVersion);
							diskProp.put("SMART_STATUS", diskSmartStatus);
							
							diskList.add(diskProp);
							// Always equals the size of diskList.
							noOfDrives ++;
						}else
						{
							out.warning("diskDriveVarArr is Null :: "+target.getErrorString());
						}
					}
				}
			}catch(Exception e)
			{
				out.warning("Exception while trying to get DiskDrive info");
				out.throwing(e);
			}
		}else
		{
			out.warning("DiskDrive Info is NULL ::" + target.getErrorString());
		}
		
		try
		{
			// Runs even when nothing was read, passing an empty list and a count of zero. A
			// failure here is only logged, so the capacity and pool updates still run.
			SANDiskUtil.updateDiskDrives(promiseDO,OpStorModelManager.PROMISE_RAID,deviceId,diskList);
			SANDBUtil.updateRaidDriveCount(promiseDO,deviceId,noOfDrives);
		}
		catch(Exception e)
		{
			out.warning("[ PromiseRaidStatusPoller ] Exception while updating disk drive information. Message = "+e.getMessage());
			out.throwing(e);
		}
		
		// Free capacity must be derived from the raw byte totals before the next lines overwrite
		// them with TB values.
		raidFreeCapacity = PromiseRaidUtil.convertCapacityInGBToTB(SMICommonUtil.convertBytesIntoGB(""+(raidConfiguredCapacity - raidUsedCapacity),"1"));		
		
		raidCapacity 		 = PromiseRaidUtil.convertCapacityInGBToTB(SMICommonUtil.convertBytesIntoGB(""+raidCapacity,"1"));
		raidConfiguredCapacity   = PromiseRaidUtil.convertCapacityInGBToTB(SMICommonUtil.convertBytesIntoGB(""+raidConfiguredCapacity,"1"));
		raidUsedCapacity =  PromiseRaidUtil.convertCapacityInGBToTB(SMICommonUtil.convertBytesIntoGB(""+raidUsedCapacity,"1"));
		SANDBUtil.updateRaidCapacity(promiseDO,deviceId,""+raidCapacity,raidConfiguredCapacity,raidUsedCapacity,raidFreeCapacity);
		
		// The same target is reused with a new OID list, so one connection setup serves both
		// tables.
		target.setObjectIDList(storagePool_info);
		SnmpVarBind[][] stPoolVarBind = target.snmpGetAllVariableBindings();
		
		String stPoolPhysicalCapacity="";
		String stPoolConfiguredCapacity="";
		String stPoolFreeCapacity="";
		String stPoolUsedCapacity="";
		for ( int i =0;i<stPoolVarBind.length; i++)
		{
			SnmpVarBind[] stPoolVarBindArray = stPoolVarBind[i];
			
			if(deviceInstance.equals(PromiseRaidUtil.getInstanceIndex(stPoolVarBindArray[0])))
			{
				// The pool id is the instance part of the first column.
				String stPoolId = PromiseRaidUtil.getInstanceString(stPoolVarBindArray[0]);
				SnmpVar[] stPoolVarArr = SnmpUtil.getVariablesFromVarBinds(stPoolVarBindArray);
				stPoolPhysicalCapacity = PromiseRaidUtil.convertBytesIntoKbUptoPb(((SnmpCounter64)stPoolVarArr[0]).getNumericValueAsString());
				stPoolConfiguredCapacity = PromiseRaidUtil.convertBytesIntoKbUptoPb(((SnmpCounter64)stPoolVarArr[1]).getNumericValueAsString());
				stPoolFreeCapacity = PromiseRaidUtil.convertBytesIntoKbUptoPb(((SnmpCounter64)stPoolVarArr[2]).getNumericValueAsString());		
				// Used space is configured minus free in raw bytes before formatting: for example,
				// 1000 and 400 give 600.
				stPoolUsedCapacity = PromiseRaidUtil.convertBytesIntoKbUptoPb(""+(Long.parseLong(((SnmpCounter64)stPoolVarArr[1]).getNumericValueAsString()) - Long.parseLong(((SnmpCounter64)stPoolVarArr[2]).getNumericValueAsString())));		

				// Called once for each pool row belonging to this RAID.
				PromiseRaidUtil.updateStoragePoolCapacity(promiseDO,deviceId,stPoolId,stPoolPhysicalCapacity,
					stPoolConfiguredCapacity,stPoolFreeCapacity,stPoolUsedCapacity);
			}
		}		
		} finally {
		// Runs on every path. An exception from either table still propagates to test after the
		// target is released.
		target.releaseResources();
		}
	}
	
	
	/**
	 * Reads the controller port table and stores the link status under deviceId for each row
	 * matching this RAID's instance, this controller's index and this port's PORT_INDEX.
	 * Credentials come from the RAID's deviceId, while the address comes from the port MO itself.
	 */
	private static void updateRaidControllerPortStatus(DataObject promiseDO, Long deviceId, ManagedObject obj, int severity, TopoAPI topoApi, long controllerId) throws Exception{

		String controllerIndex = "" + SANDBUtil.getCellValueFromDeviceId(controllerId,"PromiseRaidController","RAID_CONTROLLER_ID", "CONTROLLER_INDEX");
		String raidIndex = "" + SANDBUtil.getCellValueFromDeviceId(deviceId,"PromiseRaid","DEVICE_ID", "RAID_INSTANCE_ID");
		String ctrlPortIndex = ""+ SANDBUtil.getCellValueFromDeviceId(obj.getMoID(),"Port","DEVICE_ID", "PORT_INDEX");
		String ipAddress = ((TopoObject)obj).getIpAddress();
		String parentRaidName = ((TopoObject)obj).getParentKey();
		ManagedObject raidObject = topoApi.getByName(parentRaidName);
		raidObject.getUserProperty("groupId");
		
		String[] controllerPort_info = new String[] {".1.3.6.1.4.1.7933.1.20.4.3.1.4" };
		
		Properties deviceProps=CredentialsUtil.getInstance().getOpStorSNMPDeviceCredentials(deviceId);
		deviceProps.put("ipAddress",ipAddress);
		SnmpTarget target= new SANUtil().buildSNMPTarget(deviceProps);
		try {
		target.setSnmpVersion(1);
		target.setAttemptPartial(true);
		target.setAttemptComplete(true);
		target.setObjectIDList(controllerPort_info);
		SnmpVarBind[][] ctrlPortVarBind = target.snmpGetAllVariableBindings();
		// A null result ends the loop at once, so nothing is recorded for this port.
		for (int i =0;ctrlPortVarBind != null && i<ctrlPortVarBind.length; i++)
		{
			SnmpVarBind[] ctrlPortVarBindArray = ctrlPortVarBind[i];
			// Row must match this RAID, this controller and this port
			if((raidIndex.equals(PromiseRaidUtil.getInstanceIndexFromEnSubDiv(ctrlPortVarBindArray[0])))&&
				(controllerIndex.equals(PromiseRaidUtil.getInstanceIndex(ctrlPortVarBindArray[0])))&&
				(ctrlPortIndex.equals(PromiseRaidUtil.getInstanceString(ctrlPortVarBindArray[0])))
			    )
				{
				// By the condition above this equals ctrlPortIndex.
				String portIndex = PromiseRaidUtil.getInstanceString(ctrlPortVarBindArray[0]);
				SnmpVar[] ctrlPortVarArr = SnmpUtil.getVariablesFromVarBinds(ctrlPortVarBindArray);
				String[] ctrlPortResultArr = SnmpUtil.processResponse(ctrlPortVarArr);
				// Column 0 is an integer code mapped to link status text. A non-numeric value
				// throws out of this method and aborts the whole poll.
				PromiseRaidUtil.updateControllerPortStatus(promiseDO, deviceId, portIndex, PromiseRaidUtil.getCtrlLinkStatus(Integer.parseInt(ctrlPortResultArr[0])));
				
			}
		}
		
		} finally {
		target.releaseResources();
		}
	}
		
}
