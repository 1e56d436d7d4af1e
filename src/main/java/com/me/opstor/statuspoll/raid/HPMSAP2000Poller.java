/*
 * Polls a storage array's RAID status and capacity over SMI-S (CIM) and records the results for
 * one managed object. test reads the device's stored SMI credentials, builds connection properties
 * and creates an SMIDataCollector from them. It then hands a fresh DataObject and the collector to
 * pollRaidStatusAndCapacityInfo. That method walks every RAID instance and, for each, its
 * controllers, the controllers' iSCSI ports, its pools and its disks. It updates availability for
 * the matching managed objects and writes drive count and capacity cells into the shared
 * DataObject, which test then persists and passes on through ITOMEEDataTransfer.
 */
package com.me.opstor.statuspoll.raid;

import com.adventnet.me.opmanager.server.util.CredentialsUtil;
import com.adventnet.nms.netwatch.UserTester;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.topodb.TopoObject;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.me.opmanager.extranet.remote.communication.fw.ITOMEEDataTransfer;
import com.me.opstor.common.SANLogger;
import com.me.opstor.common.components.ComponentModel;
import com.me.opstor.common.components.ComponentProperty;
import com.me.opstor.common.components.ManagedObjectComponent;
import com.me.opstor.constants.OpStorModelManager;
import com.me.opstor.datacollector.HPMSAP2000DataCollectorConstants;
import com.me.opstor.datacollector.SMIDataCollector;
import com.me.opstor.datacollector.SMIDataCollectorHelper;
import com.me.opstor.datacollector.SMIDataCollectorInterface;
import com.me.opstor.statuspoll.AbstractStorageStatusPoller;
import com.me.opstor.utils.SANDBUtil;
import com.me.opstor.utils.SMICommonUtil;
import com.me.opstor.utils.cli.SANCliUtil;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.wbem.cim.CIMObjectPath;

/**
 * Status poller whose test method is invoked with one managed object and the topology API, and
 * which returns an int result code.
 */
public class HPMSAP2000Poller extends AbstractStorageStatusPoller implements UserTester {	
	/**
	 * Single static logger shared by every instance of this poller.
	 */
	public static SANLogger out = new SANLogger(HPMSAP2000Poller.class.getName());
	
	/**
	 * Polls the Raid status and capacity information of the device through SMI-S
	 */
	@Override
	public int test(ManagedObject mObj, TopoAPI topoapi) {
		out.info("[HPMSAP2000Poller] Common Status Poller Invoked wiht null check");
		if(mObj == null){
			out.info("HPMSAP2000Poller.test]Managed Object is null");
		}else{
			out.info("HPMSAP2000Poller.test] Managed Object is not null");
		}
		try {
			DataObject msap2000DO =  DataAccess.constructDataObject();
			// The object's current status is kept so that it can be passed to the ping-and-event
			// call if the collector cannot be created.
			int severity = mObj.getStatus();
			String moName = null;
			// The name is read in its own try, so a failure leaves moName null and polling goes
			// on.
			try{
				moName = mObj.getName();
			}catch(Exception e){
				out.warning("[ HPMSAP2000Poller - test ] Exception while fetching the Managed Object Name. Message = " + e.getMessage());
				out.throwing(e);
			}
			long deviceId = mObj.getMoID();
			String ipAddress =  ((TopoObject)mObj).getIpAddress();
			
			// Getting the Device Credentials
			Properties credentialProps = CredentialsUtil.getInstance().getOpStorSMIDeviceCredentials(deviceId);
			// A credential without "smiServerIP" falls back to the device's own IP, so the SMI
			// provider is assumed to run on the array itself.
			String smiServerIP =  credentialProps.getProperty("smiServerIP") == null ? ((TopoObject)mObj).getIpAddress() : credentialProps.getProperty("smiServerIP");
			String smiModelName = "hpmsaP2000";
			String smiModelDescr = "Storage array";
			String smiUserName = credentialProps.getProperty("smiusername");
			String smiPassword = credentialProps.getProperty("smipassword");
			String namespace = credentialProps.getProperty("namespace");
			String port = credentialProps.getProperty("port");
			String ssl = credentialProps.getProperty("ssl");
			String protocol = "https";
			// Any ssl value other than "Disabled", compared without case, including a missing one,
			// keeps https.
			if("Disabled".equalsIgnoreCase(ssl)){
				protocol = "http";
			}
			// When the port, namespace or server IP is missing, nothing is polled or written and
			// test returns 0.
			if(protocol != null && smiServerIP != null && port != null && namespace != null){
				Properties deviceProps = new Properties();
				// Properties.setProperty rejects null values, so a null name or IP stops filling
				// at that key. The catch logs it, and the collector is still built from the keys
				// set so far.
				try{
					deviceProps.setProperty("name",moName);
					deviceProps.setProperty("ipAddress",ipAddress);
					deviceProps.setProperty("modelId",OpStorModelManager.HP_MSA_P2000);
					deviceProps.setProperty("smiServerIP", smiServerIP);
					deviceProps.setProperty("smiModelName",smiModelName);
					deviceProps.setProperty("smiModelDescr",smiModelDescr);
					deviceProps.setProperty("smiusername",smiUserName);
					deviceProps.setProperty("smipassword",smiPassword);
					deviceProps.setProperty("NameSpace",namespace);
					deviceProps.setProperty("port",port);
					deviceProps.setProperty("protocol",protocol);
					deviceProps.setProperty("moID",String.valueOf(mObj.getMoID()));
					// The password is left out of the logged properties
					Properties loggedProps = (Properties) deviceProps.clone();
					// Only the clone loses the password; deviceProps keeps it because the
					// collector needs it to log in.
					loggedProps.remove("smipassword");
					out.info("[HPMSAP2000Poller - test]  Mo Props sent to data collector from Poller :" + loggedProps);
				}catch(Exception e){
					out.warning("[HPMSAP2000Poller - test] Exception while populating the Property From the Managed Object");
					out.throwing(e);
				}
				// Initializing the Data collector with the Device Properties 
				SMIDataCollectorInterface collector =null;
				out.info("[HPMSAP2000Poller - test ] Started Trying to insert the record to the stats table");
				out.info("HPMSAP2000Poller - test ] Property Information || Mo Name :" + moName + " || IpAddress :" + ipAddress + " || SMI Model Name:" + smiModelName + " || Port :" + port + " || SSL:" + ssl);
				try{
					collector = new SMIDataCollector(deviceProps);
				}catch(Exception e){
					out.warning("[HPMSAP2000Poller - test ] Exception while initializing the data collector");
					out.throwing(e);
					// When the collector cannot be built, the device is pinged and an event is
					// raised with the saved severity and a "RAID : <name> IS DOWN" description.
					// The method returns -1, and no data is written.
					String description = "RAID" + " :" + moName + " IS DOWN" ;
					SANCliUtil.pingDeviceAndGenerateEvent(ipAddress,severity,description,moName);
					return -1;
				}

				// poll the Raid Capacity and Raid Status Information from Storage devices 
				pollRaidStatusAndCapacityInfo(msap2000DO, moName, deviceId, collector);
				// updating the data object into Data base 
				DataAccess.update(msap2000DO);
				// The same DataObject is then passed to the remote data transfer after it has been
				// stored locally.
				ITOMEEDataTransfer.getInstance().sendData(msap2000DO, 376, 1, 2);
			}
			// Both a completed poll and a skipped one (missing settings) return 0, as does any
			// exception caught below.
			return 0;
		} catch (Exception e) {
			out.throwing(e);
		}
		return 0;
	}
	
	
	/**
	 * Poll the Raid Status and Capacity information from SMI-S
	 * There are two cases 
	 * Case 1 : Based on the Association in SMI-S to get the Controller, Pool and Disk
	 * Case 2 : Based on vendor specific class for controller, pool and disk.
	 * @param msap2000DO
	 * @param deviceName
	 * @param deviceId
	 * @param collector
	 */
	private void pollRaidStatusAndCapacityInfo(DataObject msap2000DO,String deviceName,long deviceId,SMIDataCollectorInterface collector){
		try{
		// RAID instances are the top-level computer systems, fetched with no parent path. Each map
		// key is the object path used as the starting point for the controller, pool and disk
		// lookups below.
		Map<CIMObjectPath,ComponentModel> raidComponentMap=collector.getComponentListAndPath(HPMSAP2000DataCollectorConstants.RAID_PROPERTY_NAME, null, "HP_TopComputerSystem", "HPMSAP2000Raid", null, null,null);
		out.info("[HPMSAP200oPoller."
				+ "pollRaidStatusAndCapacityInfo] Number of Raid  Instances Fetched:"+ raidComponentMap.size());
		for(Map.Entry<CIMObjectPath, ComponentModel> components:raidComponentMap.entrySet()) {
			// Modelling the Raid Storage Information from SMI-S
			ManagedObjectComponent raidComponent=(ManagedObjectComponent)components.getValue();
			
			// Query for the Raid Controller using Association name
			Map<CIMObjectPath,ComponentModel> controllerComponents = null;
			// First tries the standard association from the RAID path (GroupComponent to
			// PartComponent). An empty or null result falls back to enumerating the
			// vendor-specific controller class under the same RAID.
			controllerComponents=collector.getComponentListAndPath(HPMSAP2000DataCollectorConstants.RAID_CONTROLLER_PROPERTY_NAME, components.getKey(), "CIM_ComponentCS", "HPMSAP2000RaidController", "CIM_ComputerSystem", "GroupComponent", "PartComponent");
			if(controllerComponents == null  || (controllerComponents != null && controllerComponents.size() <=0)){
				out.info("[HPMSAP2000Poller.modelData] Fetching the controller instance using vendor Specific Class : HP_Controller.txt");
				controllerComponents=collector.getComponentListAndPath(HPMSAP2000DataCollectorConstants.RAID_CONTROLLER_PROPERTY_NAME, components.getKey(), "HP_Controller", "HPMSAP2000RaidController", null,null,null);
			}
			out.info("[HPMSAP200oPoller.pollRaidStatusAndCapacityInfo] Number of Raid Controller Instances Fetched:"+ controllerComponents.size());
			
			// Iterating through the controller instances and correspondingly port instances and updating there availability state
			for(Map.Entry<CIMObjectPath, ComponentModel> controllerEntry:controllerComponents.entrySet()) {
				try {
					ManagedObjectComponent raidControllerComponent = (ManagedObjectComponent) controllerEntry.getValue();
					
					// Modelling the Raid Controller Status Information
					try{
						// The lowercased ElementName is the managed-object name whose availability
						// is updated.
						String controllerName = (String) raidControllerComponent.getPropertyMap().get("ElementName");
						String status = (String)raidControllerComponent.getPropertyMap().get("OperationalStatus");
						if(controllerName != null){
							controllerName = controllerName.toLowerCase();
						}
						out.info("[HPMSAP200oPoller.pollRaidStatusAndCapacityInfo] "
								+ " Updating the availability Status for Controller :" + controllerName + " || Availability Status :" + status);
						boolean isAvailable = SMIDataCollectorHelper.availabilityState(status);
						// Availability is reduced to a severity pair: 5 when availabilityState
						// accepts the OperationalStatus and 1 otherwise. The same mapping is used
						// for ports and disks.
						int severity = isAvailable ? 5 : 1;
						SANDBUtil.updateAvailabilityForMO(controllerName, severity, isAvailable);
					}catch(Exception e){
						// Exception Should not be returned otherwise remaining port MO status will not be updated
						out.warning("[HPMSAP200oPoller.pollRaidStatusAndCapacityInfo] Exception while fetching the controller Status information:");
						out.throwing(e);
					}
					out.info("[HPMSAP200oPoller.pollRaidStatusAndCapacityInfo] Raid Controller :" +raidControllerComponent);
					// Modelling the Port Information in Raid Controller
					 try{
						// Ports have no association step: they are enumerated from the vendor
						// iSCSI port class under the controller's path.
						Map<CIMObjectPath,ComponentModel> portList=collector.getComponentListAndPath(HPMSAP2000DataCollectorConstants.ISCSI_PORT_PROPERTY_NAME,controllerEntry.getKey(), "HP_ISCSIEthernetPort", "HPMSAP2000ISCSIPort", null, null,null);
						out.info("[HPMSAP200oPoller.pollRaidStatusAndCapacityInfo]] Raid Controller ISCSI Port List Size:"+portList.size());
						for(Map.Entry<CIMObjectPath, ComponentModel> controllerPortEntry:portList.entrySet()){
							try{
								ManagedObjectComponent raidControllerPortComponent=(ManagedObjectComponent)controllerPortEntry.getValue();
								
								String portId =(String)raidControllerPortComponent.getPropertyMap().get("Name");
								// Port MO names are built from the CIM Name, so a port named "A0"
								// updates "ETHERNET_PORT_A0".
								String ethernetPortMOName = "ETHERNET_PORT_" + portId;
								String status = (String)raidControllerPortComponent.getPropertyMap().get("OperationalStatus");
								out.info("[HPMSAP200oPoller.pollRaidStatusAndCapacityInfo]  Updating the availability Status for Port :" + ethernetPortMOName + " || Availability Status :" + status);
								boolean isAvailable = SMIDataCollectorHelper.availabilityState(status);
								int severity = isAvailable ? 5 : 1;
								SANDBUtil.updateAvailabilityForMO(ethernetPortMOName, severity, isAvailable);
								
								out.info("[HPMSAP200oPoller.pollRaidStatusAndCapacityInfo]Raid Controller ISCSI Port:"+raidControllerPortComponent);
							}catch(Exception e){						
								// A failure on one port is logged and the loop moves on to the
								// remaining ports of the controller.
								out.throwing(e);
								out.warning("[HPMSAP200oPoller.pollRaidStatusAndCapacityInfo]xception while modelling the raid controller ISCSI Port: Port Detail Message :" + e.getMessage());
							}
						}
					}catch(Exception e){
						out.warning("[HPMSAP200oPoller.pollRaidStatusAndCapacityInfo]xception while modelling the raid controller ISCSI Port: Message :" + e.getMessage());
						out.throwing(e);
					}
				}catch(Exception e){
					// Catches anything the inner blocks let through, so one bad controller does
					// not stop the pool and disk steps for this RAID.
					out.warning("[HPMSAP200oPoller.pollRaidStatusAndCapacityInfo] Exception while modelling the raid controller :" + String.valueOf(controllerEntry.getValue()) + " Message :" + e.getMessage());
					out.throwing(e);
				}
			}
			try{
				// Modelling the Storage Pool Information Based on Assoociation
				Map<CIMObjectPath,ComponentModel> poolComponents=collector.getComponentListAndPath(HPMSAP2000DataCollectorConstants.STORAGE_POOL_PROPERTY_NAME,components.getKey(), "CIM_ConcreteComponent", "RaidSMISPool", "CIM_StoragePool", "GroupComponent", "PartComponent");
				// Modelling the Storage Pool Information Based on Vendor Specific Class
				
				if(poolComponents == null  || (poolComponents != null && poolComponents.size() == 0)){
					out.info("[HPMSAP2000RaidModeller.modelData] Raid Primordial Pool is null : fetching in vendor specific way : HP_ConcretePool");
					poolComponents=collector.getComponentListAndPath(HPMSAP2000DataCollectorConstants.STORAGE_POOL_PROPERTY_NAME,components.getKey(), "HP_ConcretePool", "RaidSMISPool", null, null,null);
				}
				// The sums start at zero, so a RAID with no readable pools still gets "0.0"
				// capacities written below.
				Double raidUsedSpace = new Double(0);
				Double raidTotalSpace =new Double(0);
				Double raidFreeSpace = new Double(0);
				out.info("[HPMSAP2000Poller.pollRaidStatusAndCapacityInfo] Raid Primordial Pool List Size:"+ poolComponents.size());
				for(Map.Entry<CIMObjectPath, ComponentModel> poolComponentEntry:poolComponents.entrySet()){
					ManagedObjectComponent component = (ManagedObjectComponent) poolComponentEntry.getValue();
					try{
						String totalBlocks = (String) component.getPropertyMap().get("TotalManagedSpace");
						String remainingBlocks = (String) component.getPropertyMap().get("RemainingManagedSpace");
						Double totalSpace =  SMICommonUtil.convertBytesIntoGB(totalBlocks,"1");
						Double remainingSpace =  SMICommonUtil.convertBytesIntoGB(remainingBlocks,"1");
						// Used space is taken in raw units before conversion, as TotalManagedSpace
						// minus RemainingManagedSpace. For example, "2000" and "500" give "1500",
						// which is then converted like the other two values.
						Double usedSpace = SMICommonUtil.convertBytesIntoGB(""+(Long.parseLong(totalBlocks)-Long.parseLong(remainingBlocks)),"1");
						raidUsedSpace = (usedSpace+raidUsedSpace);
						raidTotalSpace = (totalSpace + raidTotalSpace);
						raidFreeSpace = (remainingSpace + raidFreeSpace);
						out.info("[HPMSAP200oPollerr.pollRaidStatusAndCapacityInfo] Raid Pool:" + component);
					}catch(Exception e){
						// A pool whose values fail to parse or convert is logged, and the loop
						// moves on to the next pool.
						out.throwing(e);
						out.warning("[HPMSAP2000Poller - pollRaidStatusAndCapacityInfo] Exception while modelling the raid Pool : Pool Detail "+ String.valueOf(poolComponentEntry.getValue()) + "Message :" + e.getMessage());
					}
				}
				// The sums are stored as strings in the RAID's own property map, for example
				// "1500.0", and are read back from there when the raid table cells are filled. The
				// total is used for both config and system capacity.
				raidComponent.getPropertyMap().put("usedCapacity", ""+raidUsedSpace);
				raidComponent.getPropertyMap().put("freeCapacity", ""+raidFreeSpace);
				raidComponent.getPropertyMap().put("configCapacity", ""+raidTotalSpace);
				raidComponent.getPropertyMap().put("systemCapacity", ""+raidTotalSpace);				
			}catch(Exception e){
				out.warning("[HPMSAP2000Poller - pollRaidStatusAndCapacityInfo] Exception while modelling the raid : Message :" + e.getMessage());
				out.throwing(e);
			}
			
			// Modelling the Disk Status Information 
			try{
				List<ComponentModel> disks=null;
				// Disks are looked up through the media-present association (Antecedent to
				// Dependent), then through the vendor disk class if that yields nothing. This call
				// returns a list rather than a path map.
				disks=collector.getComponentList(HPMSAP2000DataCollectorConstants.DISK_PROPERTY_NAME,components.getKey(), "CIM_StorageExtent", "HPMSAP2000DiskDrive", "CIM_MediaPresent","Antecedent", "Dependent");
				if(disks == null || (disks != null && disks.size() == 0)){
					out.warning("[HPMSAP2000Poller - modelData] Exception while modelling the raid Disk Trying with vendor specific class : HP_DiskExtent");
					disks=collector.getComponentList(HPMSAP2000DataCollectorConstants.DISK_PROPERTY_NAME,components.getKey(), "HP_DiskExtent", "HPMSAP2000DiskDrive", null, null,null);
				}
				out.info("[HPMSAP2000Poller.modelData] Raid Disk List Size:"+disks.size());
				for(int i=0;i<disks.size();i++){
					try{
						ComponentProperty component = (ComponentProperty)disks.get(i);
						String diskName = (String)component.getPropertyMap().get("ElementName");
						String diskStatus = (String)component.getPropertyMap().get("OperationalStatus");
						out.info("[HPMSAP2000Poller.modelData] Raid Disk:" + String.valueOf (disks.get(i)));
						// Disk MO names include the device id, so a disk "d1" on device 42 updates
						// "DISK_42_d1".
						String diskMOName = "DISK_"+ deviceId + "_" + diskName;
						boolean isAvailable = SMIDataCollectorHelper.availabilityState(diskStatus);
						int severity = isAvailable ? 5 : 1;
						SANDBUtil.updateAvailabilityForMO(diskMOName, severity, isAvailable);
					}catch(Exception e){
						// A failure on one disk is logged and the loop continues with the next
						// index.
						out.throwing(e);	
						out.warning("[HPMSAP2000Poller - modelData] Exception while modelling the raid Disk : Disk Detail "+ String.valueOf(disks.get(i)) + "Message :" + e.getMessage());
					}
				}
			}catch(Exception e){
				out.warning("[HPMSAP2000Poller - modelData] Exception while modelling the raid Volume: Message :" + e.getMessage());
				out.throwing(e);
			}
			
			try	{
				String raidName = (String) raidComponent.getPropertyMap().get("ElementName");
				String status = (String)raidComponent.getPropertyMap().get("OperationalStatus");
				Hashtable keyColumns  = new Hashtable();
				// Every raid table cell below is located by DEVICE_ID alone.
				keyColumns.put("DEVICE_ID", deviceId);
				
				// updating the Number of Drives in Raid Table
				try{
					Object numOfDrivesObj =  raidComponent.getPropertyMap().get("NumberOfDrives");
					// NumberOfDrives may come back as a String or an Integer; any other type
					// leaves NO_OF_DRIVES unchanged.
					if(numOfDrivesObj instanceof String){
						out.info("HPMSAP200oPoller.modelData] Number of drives is instance of String");
						String numOfDrivesStr =  (String) numOfDrivesObj;
						if (numOfDrivesStr != null){
							// The value is trimmed before parsing, so " 12 " stores 12.
							// Non-numeric text is caught just below and skips only the drive
							// count.
							int numOfDrives  =  Integer.parseInt(numOfDrivesStr.trim());
							SANDBUtil.updateCellValueBasedOnDeviceId(msap2000DO, keyColumns, "Raid", "NO_OF_DRIVES", numOfDrives);
							out.info("HPMSAP200oPoller.modelData] Number of drives is instance of String numOfDrives" + numOfDrives);
						}
					}else if (numOfDrivesObj instanceof Integer){
						Integer numOfDrives = (Integer) numOfDrivesObj;
						SANDBUtil.updateCellValueBasedOnDeviceId(msap2000DO, keyColumns, "Raid", "NO_OF_DRIVES", numOfDrives);
						out.info("HPMSAP200oPoller.modelData] Number of drives is Integer of String numOfDrives" + numOfDrives);
					}
				}catch(NumberFormatException e){
					out.throwing(e);
					out.warning("HPMSAP200oPoller.modelData] Exception while Casting String to Integer number of drives");
				}
				
				out.info("[HPMSAP200oPoller.pollRaidStatusAndCapacityInfo]  Updating the availability Status for Raid :" + raidName + " || Availability Status :" + status);
				// Reads back the sums stored above. Each capacity is written in its own try, so a
				// failure on one does not stop the others.
				String usedCapacityStr = (String)raidComponent.getPropertyMap().get("usedCapacity");
				if(usedCapacityStr != null && usedCapacityStr.length() > 0){
					try{
						out.info("[HPMSAP200oPoller.pollRaidStatusAndCapacityInfo] Updating the Used Capacity in Raid Table:" + usedCapacityStr);
						// longValue truncates the fraction, so "1500.7" is stored as 1500.
						long usedCapacity = Double.valueOf(usedCapacityStr).longValue();
						SANDBUtil.updateCellValueBasedOnDeviceId(msap2000DO, keyColumns, "Raid", "USED_CAPACITY", usedCapacity);
					}catch(Exception e){
						out.throwing(e);
						out.info("[HPMSAP200oPoller.pollRaidStatusAndCapacityInfo]  Exception while updating the capacity information in the raid table");
					}
				}
				String freeCapacityStr = (String)raidComponent.getPropertyMap().get("freeCapacity");
				if(freeCapacityStr != null && freeCapacityStr.length() > 0){
					out.info("[HPMSAP200oPoller.pollRaidStatusAndCapacityInfo] Updating the Free Capacity in Raid Table:" + freeCapacityStr);
					try{
						long freeCapacity = Double.valueOf(freeCapacityStr).longValue();
						SANDBUtil.updateCellValueBasedOnDeviceId(msap2000DO, keyColumns, "Raid", "FREE_CAPACITY", freeCapacity);
					}catch(Exception e){
						out.throwing(e);
						out.info("[HPMSAP200oPoller.pollRaidStatusAndCapacityInfo]  Exception while updating the capacity information in the raid table");
					}
				}
				String totalCapacityStr = (String)raidComponent.getPropertyMap().get("configCapacity");
				if(totalCapacityStr != null && totalCapacityStr.length() > 0){
					out.info("[HPMSAP200oPoller.pollRaidStatusAndCapacityInfo] Updating the Total Capacity in Raid Table:" + totalCapacityStr);
					try{
						long totalCapacity = Double.valueOf(totalCapacityStr).longValue();
						SANDBUtil.updateCellValueBasedOnDeviceId(msap2000DO, keyColumns, "Raid", "CONFIG_CAPACITY", totalCapacity);
					}catch(Exception e){
						out.throwing(e);
						out.info("[HPMSAP200oPoller.pollRaidStatusAndCapacityInfo]  Exception while updating the capacity information in the raid table");
					}
				}
			}catch(Exception e){
				out.warning("[HPMSAP2000Poller.pollRaidStatusAndCapacityInfo]  Exception While Storing the Capacity Information into the Raid Capacity Map:");
				out.throwing(e);
			}
		}
		}catch(Exception e){
			out.throwing(e);
		}
	}
}
