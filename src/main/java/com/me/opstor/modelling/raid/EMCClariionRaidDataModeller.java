/*
 * Discovers an EMC CLARiiON or VNX Block array through its navicli command line and records it as
 * a RAID managed object, along with its controller, controller ports, disks, pools, groups, LUNs
 * and enclosures. modelData decodes the credentials and command template and runs a getall query.
 * For VNX Block models it also runs storagepool and lun queries, and it feeds every response into
 * one NavicliInfo parser. The parsed values become managed objects through SANUtil.createMO,
 * status events through the inherited generateEvent, and rows in a single DataObject that is added
 * and forwarded only at the end. Failures outside the inner try blocks make modelData return
 * false, and a disk licence limit also records a message key for getErrorMessage.
 */
package com.me.opstor.modelling.raid;

import com.adventnet.me.opmanager.server.discovery.DiscoveryUtil;
import com.adventnet.me.opmanager.server.discovery.FillCredentialDetails;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.WatchUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.security.authorization.Coding;
import com.me.opmanager.extranet.remote.communication.fw.ITOMEEDataTransfer;
import com.me.opstor.common.SANLogger;
import com.me.opstor.constants.OpStorModelManager;
import com.me.opstor.framework.exception.StorageException;
import com.me.opstor.license.SANLicenseException;
import com.me.opstor.modelling.SANDeviceModeller;
import com.me.opstor.statuspoll.AbstractStorageStatusPoller;
import com.me.opstor.utils.EMCClariionUtil;
import com.me.opstor.utils.EMCVNXBlockUtil;
import com.me.opstor.utils.NavicliInfo;
import com.me.opstor.utils.NavicliUtil;
import com.me.opstor.utils.SANDBUtil;
import com.me.opstor.utils.SANDiskUtil;
import com.me.opstor.utils.SANUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

/**
 * Acts as the SAN device modeller for these arrays. It extends the status poller, whose
 * generateEvent raises the controller and port events below, and keeps per-instance state in
 * errorMessage and vnxBlockUtil.
 */
public class EMCClariionRaidDataModeller extends AbstractStorageStatusPoller implements SANDeviceModeller
{
    /**
     * Message key reported by getErrorMessage. modelData assigns it only when adding a disk hits
     * the licence limit and never resets it, so an instance keeps the key for later calls.
     */
    private String errorMessage = "";
    static SANLogger out   = new SANLogger(EMCClariionRaidDataModeller.class.getName());
    
    @Override
    public boolean modelData(Properties moProps , TopoAPI topoApi, StorageException exception)
    {
        out.fine("[EMCClariionRaidDataModeller-modelData] Modelling started...");
        String moName = moProps.getProperty("name");
        String ipAddress = moProps.getProperty("ipAddress");
        String modelId = moProps.getProperty("modelId");
        String username = moProps.getProperty("username");

        String password = moProps.getProperty("password");
        String commandpart = moProps.getProperty("commandpart");
        out.fine("[EMCClariionRaidDataModeller-modelData] :: Command Part ::"+commandpart);

        // The non-empty credentials and the command template arrive encoded and are decoded here.
        // A decoding failure is only logged: values decoded before the failure keep their decoded
        // form and the rest stay as read, then go into the command build below.
        try {
           if(username != null && !username.equals("")){
            username = Coding.convertFromBase(moProps.getProperty("username"));
               }
            if(password != null && !password.equals("")){
               password = Coding.convertFromBase(moProps.getProperty("password"));
                   }
            if(commandpart != null && !commandpart.equals("")){
               commandpart = Coding.convertFromBase(moProps.getProperty("commandpart"));
                   }
              }      
        catch (Exception e1) {
            out.warning("[ EMCClariionRaidDataModeller - modelData ] Exception while decrypting username, password, commandpart. Message ="+e1.getMessage());
            out.throwing(e1);
        }
      
        // 15000 is used unless a timeout property is given. A non-numeric value throws
        // NumberFormatException, which the final catch turns into false.
        int timeout = 15000;
        NavicliInfo navicliInfo = null;
        try{
       	 if(moProps.getProperty("timeout")!=null){
            	timeout = Integer.parseInt(moProps.getProperty("timeout"));
            }
         
         String resp = null;
	     // commandpart is a template with $USERNAME and $PASSWORD placeholders, split on single
	     // spaces before they are filled in, so a credential with a space stays one token. If
	     // commandpart or either credential is null, the split or replace throws, and the generic
	     // catch returns false.
         // Each command is built in a fresh ArrayList holding these base tokens plus its own
         // sub-command.
         List<String> commandArray = new ArrayList<>();
         for (String part : commandpart.split(" ")) {
             commandArray.add(part.replace("$USERNAME", username).replace("$PASSWORD", password));
         }
	    
        // commandList is reused for every query: it is cleared, refilled with the base tokens and
        // then given that query's sub-command. For this first query it holds the base tokens
        // followed by getall.
        List<String> commandList  = new ArrayList<>();
        commandList.addAll(commandArray);
        commandList.add("getall");
        
       
        // getLocalInfo runs the getall command with the timeout, and the raw text is logged at
        // fine level before validation.
        resp = NavicliUtil.getLocalInfo(commandList,timeout);
        out.fine("[EMCClariionRaidDataModeller-modelData] Response :: \n" + resp);
         out.info("[EMCClariionRaidDataModeller-modelData]Started Processing the respone ");
         // NavicliUtil checks the response using the same command and timeout. An invalid response
         // ends modelling with false before any managed object or row is created.
         boolean validResponse = NavicliUtil.isValidGetAllResponse(commandList,timeout,resp); 
         out.info("[EMCClariionRaidDataModeller-modelData] validResponse Check:"+validResponse);
          
         if(!validResponse){
            out.warning("[EMCClariionRaidDataModeller-modelData] Response is INVALID. Modelling terminated");
            return false; 
        }
      
        // Both parse calls run in this order on one NavicliInfo, and every array, controller,
        // port, disk and enclosure value read below comes from its fields.
        navicliInfo = new NavicliInfo();
        navicliInfo.parseGetAllResponse(resp);
        navicliInfo.parseAllEntityInformation();
        String productDesc = "Clariion Networked Storage System ";

        // Only VNX Block models get the extra storage-pool and LUN queries and the VNX product
        // description. Each query has its own try, so a failure there is logged and modelling goes
        // on with the getall data alone.
        if (modelId!=null && modelId.trim().equals(OpStorModelManager.EMC_VNX_BLOCK)){
            productDesc = "EMC VNX Storage System ";
            
             try
            {
                try
                {
                    // Logs the command template re-encoded with Coding.convertToNewBase rather
                    // than as decoded text. An encoding failure only logs a warning and doesn't
                    // stop the pool query.
                    out.info("[EMCClariionRaidDataModeller-modelData]  Encrypted Storage Pool Command :: "+Coding.convertToNewBase(commandpart.trim()));
                }
                catch (Exception e)
                {
                    out.warning("[EMCClariionRaidDataModeller-modelData] : Exception while encrypting the command");
                    
                }
                out.info("EMCClariionRaidDataModeller.modelData] Started Fetching the Storage Pool Information ] ");
                String storagePoolStr = null;
                // Replaces the previous command's sub-command, e.g. base tokens followed by
                // storagepool -list. A null unit response skips parsing, and pools are persisted
                // later only if navicliInfo.storagePoolList is non-null.
                commandList.clear();
                commandList.addAll(commandArray);
                commandList.add("storagepool");
                commandList.add("-list"); 
                storagePoolStr = NavicliUtil.getUnitResponse(commandList, "Pool Name", null, null,timeout);
                if (storagePoolStr != null)
                {
                    navicliInfo.parseStoragePoolInfo(storagePoolStr);
                }
                out.info("EMCClariionRaidDataModeller.modelData] Storage Pool Information :"+storagePoolStr);
                out.info("[EMCCLarrionRaidDataModeller- modelData ] Commented storagePoolStr :\n" + storagePoolStr );
            }
            catch (Exception e)
            {
                out.warning(
                    "[EMCClariionRaidDataModeller-modelData] Exception while processing storage pool information. Message = "
                            + e.getMessage());
                out.throwing(e);
            }
            
            
             try 
             { 
                  String lunInfoResp = null;
                  // Same pattern for lun -list -all. The result goes to parseAdditionalLunInfo on
                  // the same NavicliInfo that addClariionRaidLunInfo later receives.
                  commandList.clear();
                  commandList.addAll(commandArray);
                  commandList.add("lun");
                  commandList.add("-list");
                  commandList.add("-all");
                  lunInfoResp = NavicliUtil.getUnitResponse(commandList, "LOGICAL UNIT NUMBER", null, null,timeout);
                  if(lunInfoResp != null)
                  {
                      navicliInfo.parseAdditionalLunInfo(lunInfoResp);
                  }
                  out.info("[EMCClariionRaidDataModeller - modelData] Commented Get LUN Response = "+ lunInfoResp);
             }  
            catch (Exception e) 
              {
                  out.warning(
                    "[EMCClariionRaidDataModeller-modelData] Exception while processing additional LUN information. Message = "
                            + e.getMessage());
                  out.throwing(e);
              }
            
    
        }
        else
        {
            out.info("[EMCClariionRaidDataModeller-modelData]  Skipping the Modelling for Storage Pool .");
        }
         
        // -1 marks that no SAN row id was returned. It is replaced by the MO id further down.
        long raidDeviceId = -1;
        DataObject raidSanObject = DataAccess.constructDataObject();
        // The array name from getall is normalised, e.g. "CX4 Array" becomes "cx4_array". A null
        // name throws, and the final catch returns false.
        String raidName = navicliInfo.clariionRaidInfo.name;
        raidName = raidName.replaceAll(" ", "_").toLowerCase();
        Properties moObjProps = new Properties();

        boolean raidInfoToBeModelled = true;
            // The DNS name is looked up from the device address. It becomes the dnsName property
            // and the suffix of the MO name, e.g. "cx4_array.storehost", while the display name
            // keeps only "cx4_array".
            String dnsName = WatchUtil.getDNSName(ipAddress);

            moObjProps.put("dnsName", dnsName);
            moObjProps.put("name", raidName+"."+dnsName);
            moObjProps.put("displayName", raidName);
            moObjProps.put("type", moProps.getProperty("type"));
            moObjProps.put("category", "RAID");
            moObjProps.put("isContainer", "true");
            moObjProps.put("tester", "max");
            moObjProps.put("modelId",modelId);
            moObjProps.put("ipAddress", ipAddress);
            moObjProps.put("isSNMP", false);
            moObjProps.put("commandpart",commandpart);
            ManagedObject raidMO = SANUtil.createMO(moObjProps);
            // From here on, raidName is the name the created MO carries. The controller, ports,
            // disks and LUNs all use it as their parent.
            raidName = raidMO.getName();
            // Writes the RAID MO name back into the caller's properties.
            moProps.setProperty("parentMObj", raidMO.getName());
            out.fine("Raid Name ::"+raidName);
            // Adds the SAN managed object row to the shared DataObject, with the array location
            // and the current time in milliseconds as text. The returned id keys every RAID row
            // that follows.
            raidDeviceId = SANDBUtil.addSanManagedObjectRow(raidSanObject, raidName, "NULL",
                                                            navicliInfo.clariionRaidInfo.location, "" +
                                                            System.currentTimeMillis());

            // Maps the new device id to the stored CLI credential named by the credentialName
            // property.
            FillCredentialDetails fillCredentDetails =  new FillCredentialDetails();
            Long credentialID = fillCredentDetails.getCredentialID((String)moProps.get("credentialName"));
            DiscoveryUtil.getInstance().addToStorageCLICredentialMap(raidDeviceId,credentialID);

            // Product, tech support and FC rows share the device id. Vendor and manufacturer are
            // both fixed to "EMC", and every tech support field to "Not Available".
            SANDBUtil.addProductInfoRow(raidSanObject, raidDeviceId, "EMC",
                                        navicliInfo.clariionRaidInfo.model, "EMC",
                                        navicliInfo.clariionRaidInfo.fwVer, productDesc,
                                        navicliInfo.clariionRaidInfo.serialNo);
            SANDBUtil.addTechSupportInfoRow(raidSanObject, raidDeviceId, "Not Available",
                                            "Not Available", "Not Available", "Not Available",
                                            "Not Available");
            SANDBUtil.addFcInfoRow(raidSanObject, raidDeviceId, navicliInfo.clariionRaidInfo.wwn);
            out.fine(
                "[EMCClariionRaidDataModeller-modelData] Successfully added RAID attributes to the DO");
                
            // Storage groups and pools are persisted only when their lists were parsed. A null
            // list is logged and modelling continues.
            if(navicliInfo.storageGroupList != null)
            {
                out.info("[EMCClariionRaidDataModeller-modelData] Persisting Storage Group Information :: "+navicliInfo.storageGroupList.size());
                EMCClariionUtil.addClariionStorageGroup(raidSanObject, raidDeviceId,
                                                            navicliInfo.storageGroupList);
            }
            else
            {
                out.warning("[EMCClariionRaidDataModeller-modelData] Storage Group not modelled");
            }
            if(navicliInfo.storagePoolList != null)
            {
                out.info("[EMCClariionRaidDataModeller-modelData] Persisting Storage Pool Information :: "+navicliInfo.storagePoolList.size());
                EMCClariionUtil.addClariionStoragePool(raidSanObject, raidDeviceId,
                                                            navicliInfo.storagePoolList);
            }
            else
            {
                out.warning("[EMCClariionRaidDataModeller-modelData]  Storage Pool Not modelled");
            }
        

            // Only an exact CLARiiON model id uses the capacities held in clariionRaidInfo. VNX
            // Block, any other id and a null id take the VNX Block totals instead.
            if(modelId!=null && modelId.trim().equals(OpStorModelManager.EMC_CLARIION))
            {
                SANDBUtil.addRaidRow(raidSanObject, raidDeviceId, "Fibre Channel", "RAID 1,1/0,0,3,5",
                                 "" + navicliInfo.clariionRaidInfo.driveCount,                                 
                                 navicliInfo.clariionRaidInfo.raidCapacity + " TB",
                                 new Double(navicliInfo.clariionRaidInfo.getConfigCapacity()),
                                 new Double(navicliInfo.clariionRaidInfo.getUsedCapacity()),
                                 new Double(navicliInfo.clariionRaidInfo.getFreeCapacity()));
            }
            else
            {
                // Total is used plus free, e.g. 3.5 used and 6.5 free give 10.0, stored as "10.0
                // TB" and as the configured capacity. If a getter throws, the exception is only
                // logged and no RAID row is added, but modelling continues.
                try
                {  
                    double totalCapacity = navicliInfo.getUsedCapacityForVNXBlock()+navicliInfo.getFreeCapacityForVNXBlock();
                    out.info("[EMCClariionRaidDataModeller.modelData] Total Capacity  :"+totalCapacity);
                    SANDBUtil.addRaidRow(raidSanObject, raidDeviceId, "Fibre Channel", "RAID 1,1/0,0,3,5",
                                 "" + navicliInfo.clariionRaidInfo.driveCount,                                 
                                  totalCapacity + " TB",
                                 Double.valueOf(totalCapacity),
                                 Double.valueOf(navicliInfo.getUsedCapacityForVNXBlock()),
                                 Double.valueOf(navicliInfo.getFreeCapacityForVNXBlock()));
                }
                 catch (Exception e)
                 {  
                   out.throwing(e);
                 }
            }

            // Falls back to the topology MO id, so the controller row and disk names still get a
            // parent id.
            if (raidDeviceId == -1)
            {
                raidDeviceId = raidMO.getMoID();
            }

        String ctrlrDispName = navicliInfo.clariionRaidControllerInfo.displayName;
        out.info("EMCClariionRaidDataModeller.modelData] Raid Name :"+raidName+" || Controller Name :"+moName);
        // The controller MO name prefixes the device name from moProps, e.g. "array1" becomes
        // "CONTROLLER_array1", and its parent key is the RAID MO name.
        moName =  "CONTROLLER_"+moName;
        moObjProps = new Properties();
        moObjProps.put("name", moName);
        moObjProps.put("type", "RAIDController");
        moObjProps.put("parentKey", raidName);
        moObjProps.put("isContainer","true");
        moObjProps.put("displayName", ctrlrDispName);
        // String.valueOf turns a missing pollInterval into the text "null" rather than leaving the
        // property out.
        moObjProps.put("pollInterval",String.valueOf(moProps.getProperty("pollInterval")));
        moObjProps.put("commandpart",commandpart);
        // masterController is copied only when present and non-empty.
        String masterControllerStatus = moProps.getProperty("masterController");
        if(masterControllerStatus!= null && !masterControllerStatus.equals(""))
        {
            moObjProps.put("masterController", masterControllerStatus);
        }
        ManagedObject raidControllerMO = SANUtil.createMO(moObjProps);
        
        if (!raidInfoToBeModelled)
        {
            moProps.setProperty("parentMObj", raidControllerMO.getName());    
        }

        out.fine("SP STATE = " + navicliInfo.clariionRaidControllerInfo.state.toLowerCase());
        // The controller state is mapped to a severity. A null state has already thrown in the log
        // line above, and the final catch returns false.
        int spSeverity =
        EMCClariionUtil.getSPSeverityFromState(navicliInfo.clariionRaidControllerInfo.state);
        String disableRaidControllerEvents = NmsUtil.getParameter("DISABLE_RAID_CONTROLLER_EVENTS");
        // Severity 5 is clear, 1 is critical
        if ((disableRaidControllerEvents == null || disableRaidControllerEvents.equals("false")) &&
            (spSeverity != 5))
        {
            // An event is raised only when DISABLE_RAID_CONTROLLER_EVENTS is unset or exactly
            // "false" and the severity isn't 5, so any other value, such as "true", suppresses it.
            // Severity 1 also marks the controller DOWN.
            String eventMessage = "RAID " + navicliInfo.clariionRaidControllerInfo.displayName +
                                  " STATUS : " + navicliInfo.clariionRaidControllerInfo.state;
            HashMap<String, String> eventProps = new HashMap<>();
            eventProps.put("category", "RAID");
            eventProps.put("severity", String.valueOf(spSeverity));
            eventProps.put("sourceMoName", raidMO.getName());
            eventProps.put("moName",raidControllerMO.getName());
            eventProps.put("eventMsg", eventMessage);
            eventProps.put("sourceDisplayName", raidMO.getDisplayName());
            if (spSeverity == 1)
            {
                eventProps.put("status", "DOWN");
            }
            eventProps.put("componentName", "RaidController");
            generateEvent(eventProps);
        }

        long discoveredTime = System.currentTimeMillis();
        
        // The controller row is keyed by its own SAN id and points to raidDeviceId. Its port count
        // is the length of the parsed port array, e.g. 4 ports give "4".
        long controllerDeviceId = SANDBUtil.addSanManagedObjectRow(raidSanObject, moName, "NULL",
                                                                   navicliInfo.clariionRaidInfo.
                                                                   location, "" + discoveredTime);
        SANDBUtil.addRaidControllerRow(raidSanObject, controllerDeviceId, raidDeviceId,
                                       navicliInfo.clariionRaidControllerInfo.displayName,
                                       navicliInfo.clariionRaidControllerInfo.state,
                                       new Integer(navicliInfo.clariionRaidControllerPortInfoArr.
                                                   length).toString(), "OK", "OK",
                                       "Not Available",
                                       navicliInfo.clariionRaidInfo.location);
        out.info(
            "[EMCClariionRaidDataModeller-modelData] Successfully added RaidController attributes to the DO");

        // Each controller port becomes an MO named after the controller plus its port index, e.g.
        // "CONTROLLER_array1_PORT0". Its display name uses the controller display name with
        // "_PORT0", and its parent key is the RAID MO name.
        for (int i = 0; i < navicliInfo.clariionRaidControllerPortInfoArr.length; i++)
        {
            moObjProps = new Properties();
            String portName = moName + "_PORT" +
                              (navicliInfo.clariionRaidControllerPortInfoArr[i].portIndex);
            String portDispName = ctrlrDispName + "_PORT" +
                                  (navicliInfo.clariionRaidControllerPortInfoArr[i].portIndex);
            moObjProps.put("name", portName);
            moObjProps.put("displayName",portDispName);
            moObjProps.put("type", "RAIDControllerPort");
            moObjProps.put("parentKey", raidName); 
                
            ManagedObject raidControllerPortMO = SANUtil.createMO(moObjProps);
            long portDiscoveredTime = System.currentTimeMillis();
            String portState = navicliInfo.clariionRaidControllerPortInfoArr[i].state;
            int portSeverity = EMCClariionUtil.getSPPortSeverityFromState(portState);
            // The port event switch is read again for every port. Events follow the same rule as
            // the controller, using the port severity.
            String disableRaidControllerPortEvents = NmsUtil.getParameter("DISABLE_RAID_CONTROLLER_PORT_EVENTS");
            if((disableRaidControllerPortEvents == null || disableRaidControllerPortEvents.equals("false")) && (portSeverity != 5))
            {
                String eventMessage = "RAID CONTROLLER PORT STATUS : " + portState;
                HashMap<String, String> eventProps = new HashMap<>();
                eventProps.put("category", "RAID");
                eventProps.put("severity", String.valueOf(portSeverity));
                eventProps.put("sourceMoName", raidMO.getName());
                eventProps.put("moName",raidControllerPortMO.getName());
                eventProps.put("eventMsg", eventMessage);
                eventProps.put("sourceDisplayName", raidMO.getDisplayName());
                if (portSeverity == 1)
                {
                    eventProps.put("status", "DOWN");
                }
                eventProps.put("componentName", "RaidControllerPort");
                generateEvent(eventProps);
            }
                // Each port gets a SAN MO row, a port row with its speed in GB/s, an FC port row,
                // an FC info row naming the port and array, and a row tying it to the controller
                // id.
                long portDeviceId = SANDBUtil.addSanManagedObjectRow(raidSanObject, portName,
                                                                     "NULL", "Not Available",
                                                                     "" + portDiscoveredTime);
                SANDBUtil.addPortRow(raidSanObject, portDeviceId,
                                     new Integer(navicliInfo.clariionRaidControllerPortInfoArr[i].
                                                 portIndex).toString(), portState,
                                     "" + navicliInfo.clariionRaidControllerPortInfoArr[i].speed,
                                     "GB/s");

                SANDBUtil.addFcPortRow(raidSanObject, portDeviceId,
                                       navicliInfo.clariionRaidControllerPortInfoArr[i].fcId,
                                       navicliInfo.clariionRaidControllerPortInfoArr[i].portType);
                SANDBUtil.addFcInfoRow(raidSanObject, portDeviceId,
                                       navicliInfo.clariionRaidControllerPortInfoArr[i].wwn,
                                       portName, raidName, "Storage System");
                SANDBUtil.addRaidControllerPortRow(raidSanObject, controllerDeviceId, portDeviceId);
                out.info("[EMCClariionRaidDataModeller-modelData] Successfully added " + portName +
                         " attributes to the DO");

                // A link row is added only when both WWNs were parsed and SANDBUtil.isLinkExisting
                // reports no link for the destination WWN.
                if (navicliInfo.clariionRaidControllerPortInfoArr[i].destWwn != null &&
                    navicliInfo.clariionRaidControllerPortInfoArr[i].sourceWwn != null &&
                    !SANDBUtil.isLinkExisting(navicliInfo.clariionRaidControllerPortInfoArr[i].
                                                 destWwn))
                {
                        SANDBUtil.addLinkRow(raidSanObject,
                                             navicliInfo.clariionRaidControllerPortInfoArr[i].destWwn,
                                             navicliInfo.clariionRaidControllerPortInfoArr[i].sourceWwn);
                }


            }
        
        // Disks are modelled one at a time, and a failure in one disk is logged while the loop
        // moves on. The exception is a licence-limit error, which returns false before
        // DataAccess.add, so nothing gathered in raidSanObject is persisted.
        if(navicliInfo.clariionDiskInfoArr != null)
        {
            for (int i = 0; i < navicliInfo.clariionDiskInfoArr.length; i++)
            {
                Properties diskProp = new Properties();
                
                try
                {   
                  NavicliInfo.ClariionDiskInfo clariionDiskInfo = navicliInfo.clariionDiskInfoArr[i]; 
                    
                  // Spaces become underscores, and the disk MO name adds the RAID device id, e.g.
                  // id 42 and "Bus 0 Enclosure 0 Disk 3" give "DISK_42_Bus_0_Enclosure_0_Disk_3".
                  String diskIdentifier = clariionDiskInfo.diskIdentifier.replaceAll(" ","_");
                  out.info("[ EMCClariionRaidDataModeller - modelData ] Disk Identifier = "+diskIdentifier);
                  String diskMOName ="DISK_"+raidDeviceId+"_"+diskIdentifier; 
                  out.info("[ EMCClariionRaidDataModeller - modelData ] Disk MO Name = "+diskMOName);
                  diskProp.put("MO_PARENT_NAME",raidName);
                  diskProp.put("MO_NAME",diskMOName);
                  diskProp.put("MO_DISPLAY_NAME",diskIdentifier);
                  diskProp.put("MO_TYPE","DISK");
                  diskProp.put("MO_IS_CONTAINER","false");
                  // Properties rejects null values, so a null field among these throws
                  // NullPointerException and the outer catch skips the disk. Only the health state
                  // is checked beforehand.
                  diskProp.put("VENDOR",clariionDiskInfo.vendor);
                  diskProp.put("MODEL",clariionDiskInfo.diskModel);
                  diskProp.put("FIRMWARE_VERSION",clariionDiskInfo.prodRevision);
                  diskProp.put("SERIAL_NUMBER",clariionDiskInfo.serialNumber);
                  diskProp.put("PARENT_ID",raidDeviceId);
                  diskProp.put("DISK_TYPE",clariionDiskInfo.driveType);
                  diskProp.put("RAW_CAPACITY",clariionDiskInfo.diskCapacity);
                  diskProp.put("CONFIGURED_CAPACITY",clariionDiskInfo.diskCapacity);  
                  diskProp.put("ONLINE_STATE",clariionDiskInfo.diskState);
                  if(clariionDiskInfo.diskHealthState != null)
                  {
                      diskProp.put("HEALTH_STATE",clariionDiskInfo.diskHealthState);
                  }
                  diskProp.put("ASSOCIATED_POOL",clariionDiskInfo.raidGroupId);   
                  diskProp.put("STATS_KEY",diskIdentifier);
                  diskProp.put("NO_OF_LUNS",clariionDiskInfo.numLuns);
                  diskProp.put("HARD_READ_ERRORS",clariionDiskInfo.hardReadErrors);
                  diskProp.put("HARD_WRITE_ERRORS",clariionDiskInfo.hardWriteErrors);
                  diskProp.put("SOFT_READ_ERRORS",clariionDiskInfo.softReadErrors);
                  diskProp.put("SOFT_WRITE_ERRORS",clariionDiskInfo.softWriteErrors);
                  diskProp.put("DISK_KEY",clariionDiskInfo.diskKey);
                  
                 
                  try
                   { 
                    out.info("EMCClariionRaidDataModeller.modelData] Disk Id :"+diskMOName+" || Disk State :"+clariionDiskInfo.diskState);
   				     // Slots whose state is null, or contains "empty" or "removed" in any case,
   				     // get no disk row: "Removed" is skipped, while "Enabled" is added.
   				     if(clariionDiskInfo.diskState!=null && clariionDiskInfo.diskState.toLowerCase().indexOf("empty")==-1 && clariionDiskInfo.diskState.toLowerCase().indexOf("removed")==-1)
   				     {
   					   SANDiskUtil.addDiskDrive(raidSanObject, modelId, diskProp);
   				     }
                   }
    	  catch (SANLicenseException e){
    	      out.warning("[ EMCClariionRaidDataModeller - modelData ] License limit exceeded exception. Message = "+e.getMessage());
    	      // This key is what getErrorMessage reports to the caller after the false return.
    	      errorMessage ="opstor.admin.license.disk.limit.exceeded";
		     return false;
    	  }
              catch(Exception e)
               { 
                out.warning("[ EMCClariionRaidDataModeller - modelData ] Exception while adding disk Drive. Message = "+e.getMessage());
                out.throwing(e);
               }
                  // This log line is also written when addDiskDrive failed or the disk was
                  // skipped, since both paths fall through to it.
                  out.info("[ EMCClariionRaidDataModeller - modelData ] Successfully added drive "+diskIdentifier+" attributes to the DO");
                }   
                catch (Exception e) 
                {   
                  out.warning("[EMCClariionRaidDataModeller.modelData] Exception while modelling the disk "+diskProp+" :: Message :"+e.getMessage());
                  out.throwing(e);
                }
            }
        }
        if (raidInfoToBeModelled)
        {
            // Raid groups, their status events, LUNs, enclosures and host port mappings are added
            // after all disks, into the same DataObject. Only the LUN step has its own catch, so a
            // failure elsewhere in this block makes modelData return false.
            EMCClariionUtil.addClariionRaidGroups(raidSanObject, raidDeviceId, navicliInfo);
            EMCClariionUtil.genRaidGroupStatusEvents(navicliInfo);
           
           try 
            {
               out.info("EMCClariionRaidDataModeller -AddClariionRaidLunInfo ] Persisting Clariion Raid Lun Information");
                EMCClariionUtil.addClariionRaidLunInfo(raidSanObject, raidName,
                                                       raidDeviceId, navicliInfo);
             }catch(Exception e)
            {
              out.throwing(e);
              out.warning("[EMCClariionRaidDataModeller -AddClariionRaidLunInfo ] Exception while persisting Lun information : Message :"+e.getMessage());
            }
              // Each enclosure set is persisted only when it was parsed, but the status checks
              // below receive these fields even when they are null.
              if(navicliInfo.spEnclosure!=null)
            {
                out.info("[EMCClariionRaidDataModeller-modelData] Persisting Storage Enclosure Details ");
                EMCClariionUtil.addClariionStorageEnclosure(raidSanObject,raidDeviceId,navicliInfo.spEnclosure);
            }
            else
            {
                out.info("[EMCClariionRaidDataModeller-modelData] SP Enclosure infomration is null");
            }
            if(navicliInfo.diskEnclosureList!=null)
            {
                out.info("[EMCClariionRaidDataModeller-modelData] :: Persisting Disk Enclosure Details ");
                EMCClariionUtil.addClariionDiskEnclosure(raidSanObject,raidDeviceId,navicliInfo.diskEnclosureList);
            }
            else
            {
                out.info("[EMCClariionRaidDataModeller-modelData] :: Persisting Disk Enclosure Not Modelled ");
            }
          
          // The enclosure checks use the device id looked up from the RAID MO name rather than
          // raidDeviceId.
          long deviceId= SANDBUtil.getDeviceIdFromMOName(raidMO.getName());
          out.info("[EMCClariionRaidDataModeller :: checkStorageEnclosure ] Storage Processor Enclosure Status Check  Device Id :"+deviceId+"\n ParentMoName :"+raidMO.getName());
          vnxBlockUtil.checkSPEnclosureStatus(raidSanObject,deviceId,raidMO.getName(),navicliInfo.spEnclosure);
          out.info("[EMCClariionRaidDataModeller :: checkDiskEnclosure ] Storage Disk Enclosure Status Check  Device Id :"+deviceId+"\n ParentMoName :"+raidMO.getName()); 
          vnxBlockUtil.checkDiskEnclosureStatus(raidSanObject,deviceId,raidMO.getName(),navicliInfo.diskEnclosureList);
      
           
            EMCClariionUtil.genLunStatusEvents(navicliInfo);
            EMCClariionUtil.addClariionHostPortMapInfo(raidSanObject, raidDeviceId, navicliInfo);
        }
        // All rows gathered since the DataObject was built are added in this one call, and the
        // same DataObject is then passed to ITOMEEDataTransfer. A failure in either step reaches
        // the catches below.
        DataAccess.add(raidSanObject);
        ITOMEEDataTransfer.getInstance().sendData(raidSanObject, 376,
                                                  0,
                                                  2);
        }
        catch (DataAccessException dae)
        {
            // A DataAccessException is logged and, like the other two catches, returns false.
            out.warning("[ EMCClariionRaidDataModeller - modelData ] DAE . Error Code = "+dae.getErrorCode());
            out.throwing(dae);
            return false;
        }
        catch (SQLException sqle)
        {
            // SQLException is iterable over its chained exceptions and their causes, so every
            // exception in the chain is logged before returning false.
            for(Throwable e:sqle){
              out.warning("[ EMCClariionRaidDataModeller - modelData ] SQLException while modelling EMC Clariion. Message ="+e.getMessage());
              out.throwing(e);
            }
            
            return false;
        }
        catch (Exception e)
        {
            out.warning("[EMCClariionRaidDataModeller-modelData] Exception while modelling EMC Clariion");
            out.throwing(e);
            return false;
        }
        out.info("[EMCClariionRaidDataModeller-modelData] Modelling completed successfully !!!");
        return true;
    }
    
    /**
     * Returns the key set by modelData on a disk licence limit, or the empty string if this
     * instance never hit one.
     */
    @Override
    public String getErrorMessage(){
    	   
    	  return this.errorMessage; 
    }
    
    /**
     * Created with each modeller instance and used only for the two enclosure status checks in
     * modelData.
     */
    EMCVNXBlockUtil vnxBlockUtil = new EMCVNXBlockUtil(true);
}
