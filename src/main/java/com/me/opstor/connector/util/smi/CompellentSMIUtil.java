/*
 * Collects inventory and performance data for one storage array over a CIM/WBEM connection, and
 * can overwrite the array's capacity figures with values read over SNMP. getInstance builds the
 * connection and gives it the same StorageException that this class records failures into.
 * modelRaid picks out the matching CIM_ComputerSystem instances and, for each one, builds a
 * StorageObject from the array, its controllers and ports, pools and volumes, and disks. Those
 * steps add into the capacity strings of the shared raidObj, so the array step must run first.
 * getPerformanceMonitors sends each polled monitor name to a collector that fills a cached field
 * the first time it runs. Nothing in this class resets those caches, and totalStatsMap keeps the
 * port, volume and disk sums that the totals monitors read.
 */
package com.me.opstor.connector.util.smi;

import com.adventnet.me.opmanager.server.util.OpmCommonUtil;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.snmp.beans.SnmpTarget;
import com.adventnet.snmp.snmp2.SnmpVarBind;
import com.me.opstor.common.SANLogger;
import com.me.opstor.constants.StorageInstanceBuilder;
import com.me.opstor.framework.StorageObject;
import com.me.opstor.framework.component.ControllerComponent;
import com.me.opstor.framework.component.DiskComponent;
import com.me.opstor.framework.component.PortComponent;
import com.me.opstor.framework.component.RaidComponent;
import com.me.opstor.framework.component.StoragePoolComponent;
import com.me.opstor.framework.component.VolumeComponent;
import com.me.opstor.framework.exception.StorageException;
import com.me.opstor.utils.SANUtil;
import com.me.opstor.utils.SMICommonUtil;
import com.me.opstor.utils.SnmpUtil;
import com.me.opstor.utils.cli.SANCliUtil;
import com.me.opstor.utils.smi.SMIConnectionObject;
import com.me.opstor.utils.storageapi.StorageDataCollectionObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import org.sblim.wbem.cim.CIMInstance;
import org.sblim.wbem.cim.CIMObjectPath;

public class CompellentSMIUtil {

  /**
   * Logger for the fine, info and warning traces and for the exceptions caught in every collector.
   */
  private final SANLogger out = new SANLogger(
      CompellentSMIUtil.class.getName());

  /**
   * Holds the IP address, URL, device properties, moid and moName that the connection, the
   * matching tests and the SNMP branch read.
   */
  private StorageInstanceBuilder builder = null;
  /**
   * One CIM connection per instance; it also caches the matched array in raidInstance, which
   * getArrayInstance reuses.
   */
  private SMIConnectionObject sco;
  /**
   * Array-level rates, keyed ReadIOs, WriteIOs, TotalIOs and avgResponseTime; filled once by
   * getArrayStatsDetails.
   */
  private Map raidStatsMap = null;
  /**
   * Running sums under keys such as PortTotalIO or DiskAvgRespTime, added to by the port, volume
   * and disk statistics passes and read by the SMI_Total_* monitors.
   */
  private Map totalStatsMap = null;
  /**
   * One map per port statistics instance, holding its rates and an instanceName taken from the
   * port's ElementName.
   */
  private List<Map> portStatsList = null;
  private List<Map> volumeStatsList = null;
  /**
   * One map per volume, holding utilization, used and free capacity, and health status.
   */
  private List<Map> volumeUtilizationStatsList = null;
  /**
   * Keys are volume DeviceID values and values are ElementName; getVolumeStatsDetails looks up
   * each statistics instance's ElementName among these keys.
   */
  private Map<String, String> volumeIDNameMap = null;
  private List<Map> poolStatsList = null;
  private List<Map> diskStatsList = null;
  /**
   * One map per disk drive, holding healthStatus and onlineStatus strings.
   */
  private List<Map> diskStatusList = null;
  private List<Map> portControllerList = null;
  /**
   * The RaidComponent that the latest getArrayDetails call created; the pool, volume, disk and
   * SNMP steps parse its capacity strings and write new totals back.
   */
  private RaidComponent raidObj = null;
  /**
   * Failure sink shared with the connection; collectors add parser, minor or monitor entries here
   * instead of throwing.
   */
  private StorageException exception = null;

  /**
   * Factory for callers that already hold a builder; the device properties are not used on this
   * path.
   */
  public static CompellentSMIUtil getInstance(StorageInstanceBuilder builder,
      StorageException exception) throws Exception {
    return getInstance(builder, null, exception);
  }

  /**
   * Factory for callers that hold only device properties; a new StorageInstanceBuilder is built
   * from them.
   */
  public static CompellentSMIUtil getInstance(Properties deviceProps,
      StorageException exception) throws Exception {
    return getInstance(null, deviceProps, exception);
  }

  /**
   * A non-null builder wins over deviceProps, so deviceProps matters only when builder is null.
   */
  private static CompellentSMIUtil getInstance(StorageInstanceBuilder builder,
      Properties deviceProps, StorageException exception) throws Exception {
    CompellentSMIUtil util = new CompellentSMIUtil();
    if (builder != null) {
      util.builder = builder;
    }
    else {
      util.builder = new StorageInstanceBuilder(deviceProps);
    }
    // The connection is created from the builder's URL and properties, so the builder must be set
    // before this line.
    util.sco = SMIConnectionObject.getInstance(util.builder.url, util.builder.deviceProps);
    util.exception = exception;
    // Points the connection's exception field at the same object, so failures inside the
    // connection and in this class end up in one place.
    util.sco.exception = exception;
    return util;
  }

  /**
   * Returns true at the first CIM_ComputerSystem whose Name matches the device IP or its host name
   * (ignoring case), that has a PrimaryOwnerName property and a non-empty ElementName. If no
   * instance passes, or the enumeration returns null, it returns false.
   */
  public boolean testConnection() throws Exception {
    boolean isConnected = false;
    List<CIMInstance> instances = sco.enumerateInstance(
        new CIMObjectPath("CIM_ComputerSystem"), true, false, false,
        false, null);
    if (instances != null) {
      for (CIMInstance inst : instances) {
        out.fine(inst.toString());
        String name = sco.getCIMPropertyValue(inst, "Name");
        // Because of short-circuit evaluation, the host-name lookup runs only when the IP
        // comparison fails.
        if ((name.equalsIgnoreCase(builder.ipAddress) || name
            .equalsIgnoreCase(OpmCommonUtil.getInstance().getHostName(
                builder.ipAddress))) && inst.getProperty("PrimaryOwnerName") != null) {
          String elementName = sco.getCIMPropertyValue(inst,
              "ElementName");
          if (elementName != null && !elementName.isEmpty()) {
            isConnected = true;
            return isConnected;
          }
        }
        else {
          out.info("Test Connection :: This instance is not matching "
              + "entered IpAddress. IpAddress from instance : " + name
              + " Ipaddress entered: " + builder.ipAddress + "\n"
              + "PrimaryOwnerName : "
              + inst.getProperty("PrimaryOwnerName"));
        }
      }
    }
    else {
      out.info("CIM_ComputerSystem instances returned null. Test connection failed");
    }
    return isConnected;
  }

  /**
   * Builds one StorageObject from a matched array instance. Array details come first because they
   * create raidObj. The controller, pool and disk steps then add into raidObj, and free capacity
   * is derived once they are done.
   */
  public StorageObject getStorageObject(CIMInstance arrayInstance,
      StorageException exception) {
    CIMObjectPath arrayCOP = arrayInstance.getObjectPath();
    // Caching the instance here means later calls to getArrayInstance from the monitor collectors
    // reuse this array instead of enumerating again.
    sco.raidInstance = arrayInstance;

    StorageObject obj = new StorageObject(builder, exception);
    getArrayDetails(obj, arrayInstance);
    getControllerDetails(obj, arrayCOP);
    getStoragePoolDetails(obj, arrayCOP);
    getDiskDetails(obj, arrayCOP);

    // Free capacity is the configured capacity summed from non-primordial pools minus the used
    // capacity summed from their volumes; for example, 1000 configured and 400 used gives "600".
    raidObj.freeCapacity = (Long.parseLong(raidObj.configuredCapacity)
        - Long.parseLong(raidObj.usedCapacity)) + "";

    // When the property is absent, the value counts as "false"; any value other than exactly
    // "true" also skips the SNMP step.
    String isStatusPoll = builder.deviceProps.containsKey("isStatusPoll")
        ? builder.deviceProps.getProperty("isStatusPoll") : "false";

    // True only when isSNMP is present and equal to "true", compared case-sensitively.
    boolean isSnmp = builder.deviceProps.containsKey(
        "isSNMP") && "true".equals(
        builder.deviceProps.getProperty("isSNMP"));

    // SNMP capacity replaces the CIM-derived figures only in status polls and only when the
    // builder has a managed-object name.
    if (isSnmp && isStatusPoll.equals("true") && builder.moName != null) {
      getCapacityFromSNMP();
    }

    return obj;
  }

  /**
   * Reads four capacity columns for every table row over SNMP, sums each column across rows,
   * converts the GB sums to bytes, and overwrites raidObj's raw, used, configured and free
   * capacity. Spare capacity goes into additionalData. Failures are recorded on exception, so
   * getStorageObject still returns its object.
   */
  private void getCapacityFromSNMP() {
    try {
      SnmpTarget target = new SANUtil().buildSNMPTarget(builder.deviceProps);

      try {
        long totalCap = 0;
        long usedCap = 0;
        long configuredCap = 0;
        long spareCap = 0;

        String[] capacityAttributes = {".1.3.6.1.4.1.674.11000.2000.500.1.2.32.1.5",
            ".1.3.6.1.4.1.674.11000.2000.500.1.2.32.1.6", ".1.3.6.1.4.1.674.11000.2000.500.1.2.32.1.7",
            ".1.3.6.1.4.1.674.11000.2000.500.1.2.32.1.9"};
        // The four column OIDs are requested together; each returned row is read with indexes 0 to
        // 3 as total, used, configured and spare, in the order listed here.
        target.setObjectIDList(capacityAttributes);
        SnmpVarBind[][] snmpVarBinds = target.snmpGetAllVariableBindings();
        // Resources are released as soon as the bindings are returned and before parsing, so a
        // parse failure below cannot leave the target open.
        target.releaseResources();
        if (snmpVarBinds != null) {
          for (SnmpVarBind[] capacity : snmpVarBinds) {
            // A row that fails to parse is recorded as a minor exception and the loop moves on;
            // sums already added from that row before the failure stay in the totals.
            try {
              if (capacity != null) {
                String[] responseData = SnmpUtil.processResponse(capacity);
                totalCap += Long.parseLong(responseData[0]);
                usedCap += Long.parseLong(responseData[1]);
                configuredCap += Long.parseLong(responseData[2]);
                spareCap += Long.parseLong(responseData[3]);
              }
              else {
                out.warning("capacity null for compellent");
              }
            } catch (Exception ex) {
              out.throwing(ex);
              exception.addMinorException(1001,
                  ex.getMessage());
            }
          }
          // Example with two rows, (100, 40, 90, 10) and (50, 10, 45, 5): total 150, used 50,
          // configured 135 and spare 15 GB. Free is 150 − 15 − 50 = 85 GB, which becomes
          // 91268055040 bytes.
          raidObj.rawCapacity = convertGBToBytes(totalCap) + "";
          raidObj.usedCapacity = convertGBToBytes(usedCap) + "";
          raidObj.configuredCapacity = convertGBToBytes(configuredCap) + "";
          raidObj.freeCapacity = convertGBToBytes(totalCap - spareCap - usedCap) + "";
          // The map is created only when absent, so entries already present in additionalData are
          // kept.
          if (raidObj.additionalData == null) {
            raidObj.additionalData = new HashMap<>();
          }
          raidObj.additionalData.put("spareCapacity", convertGBToBytes(spareCap) + "");
        }
        else {
          out.warning(" Unable to add Capacity, Message: SNMPVarBind[] is null");
        }
      } catch (Exception e) {
        out.warning("Exception while fetching Capacity, " + "Message :" + e.getMessage());
        out.throwing(e);
        exception.addParserException(1001,
            e.getMessage());
      }
    } catch (Exception ex) {
      out.throwing(ex);
      exception.addParserException(1001, ex.getMessage());
    }
  }

  /**
   * Multiplies by 1024³ = 1073741824; for example, 2 gives 2147483648. A long overflows above
   * about 8.59 billion GB.
   */
  public long convertGBToBytes(long gb) {
    return gb * 1024 * 1024 * 1024;
  }

  /**
   * Uses the same match as testConnection (Name equals the IP or host name, and PrimaryOwnerName
   * is present) but does not require ElementName. Each match yields its own StorageObject, and a
   * null enumeration gives an empty list.
   */
  public List<StorageObject> modelRaid() throws Exception {
    List<StorageObject> arrayObjects = new ArrayList<>();
    List<CIMInstance> instances = sco.enumerateInstance(
        new CIMObjectPath("CIM_ComputerSystem"), true, false, false,
        false, null);
    if (instances != null) {
      for (CIMInstance arrayInst : instances) {
        out.fine(arrayInst.toString());
        String name = sco.getCIMPropertyValue(arrayInst, "Name");

        if ((name.equalsIgnoreCase(builder.ipAddress) || name
            .equalsIgnoreCase(OpmCommonUtil.getInstance().getHostName(
                builder.ipAddress))) && arrayInst.getProperty("PrimaryOwnerName") != null) {
          // Each call re-points sco.raidInstance and raidObj, so with several matches the fields
          // end up describing the last array processed.
          arrayObjects.add(getStorageObject(arrayInst, exception));
        }
        else {
          out.info("This instance is not matching entered IpAddress. "
              + "IpAddress from instance : " + name + " Ipaddress entered: "
              + builder.ipAddress + "\n" + "PrimaryOwnerName : "
              + arrayInst.getProperty("PrimaryOwnerName"));
        }
      }
    }
    return arrayObjects;
  }

  /**
   * Creates the RaidComponent, assigns it to raidObj and fills it from the array instance, its
   * physical package and its software identity, then registers it under the array's Name.
   */
  public void getArrayDetails(StorageObject obj, CIMInstance arrayInstance) {
    try {
      CIMObjectPath arrayCOP = arrayInstance.getObjectPath();

      RaidComponent raidinfoobj = new RaidComponent();
      // raidObj is set before any CIM read, so later steps still have a component to add into even
      // if a read below fails.
      raidObj = raidinfoobj;
      raidinfoobj.name = sco.getCIMPropertyValue(arrayInstance, "Name");
      raidinfoobj.description = sco.getCIMPropertyValue(arrayInstance, "Description");
      raidinfoobj.availability = sco.getHealthState(sco.getCIMPropertyIntValue(arrayInstance,
          "HealthState"));
      // The vendor is a fixed string and is not read from the device.
      raidinfoobj.vendor = "Dell";

      List<CIMInstance> physicalPackage = sco.fetchPhysicalPackage(arrayCOP);
      if (physicalPackage != null && !physicalPackage.isEmpty()) {
        // With several packages, each pass overwrites the previous one, so the last package's
        // model, manufacturer and serial number are kept.
        for (CIMInstance ppInstance : physicalPackage) {
          raidinfoobj.model = sco.getCIMPropertyValue(ppInstance,
              "Model");
          raidinfoobj.manufacturer = sco.getCIMPropertyValue(ppInstance,
              "Manufacturer");
          raidinfoobj.serialNumber = sco.getCIMPropertyValue(ppInstance,
              "SerialNumber");
        }
      }

      List<CIMInstance> softwareIdentity = sco.fetchSoftwareIdentity(arrayCOP);
      if (softwareIdentity != null && !softwareIdentity.isEmpty()) {
        for (CIMInstance siInstance : softwareIdentity) {
          // The last software identity's VersionString wins. Its Manufacturer is used only when
          // the package gave none or gave the literal "Not Available".
          raidinfoobj.version = sco.getCIMPropertyValue(siInstance,
              "VersionString");
          if (raidinfoobj.manufacturer == null || raidinfoobj.manufacturer
              .equals("Not Available")) {
            raidinfoobj.manufacturer = sco.getCIMPropertyValue(siInstance,
                "Manufacturer");
          }
        }
      }
      obj.registerComponent(raidinfoobj.name, raidinfoobj);
    } catch (Exception e) {
      out.throwing(e);
      exception.addParserException(1001, e.getMessage());
    }
  }

  /**
   * Registers one ControllerComponent per component computer system of the array, using Name as
   * both id and key. Each controller's port count comes from getPortDetails. There is no catch
   * here, so a failure propagates out of getStorageObject.
   */
  public void getControllerDetails(StorageObject obj, CIMObjectPath arrayCOP) {
    List<CIMInstance> controllerEnumeration = sco.fetchComponentCS(arrayCOP);
    if (controllerEnumeration != null && !controllerEnumeration.isEmpty()) {
      for (CIMInstance controllerInstance : controllerEnumeration) {
        out.fine(controllerInstance.toString());
        CIMObjectPath ctrlCOP = controllerInstance.getObjectPath();
        ControllerComponent rcobj = new ControllerComponent();
        rcobj.id = sco.getCIMPropertyValue(controllerInstance, "Name");
        rcobj.name = rcobj.id;
        rcobj.status = sco.getHealthState(sco.getCIMPropertyIntValue(controllerInstance,
            "HealthState"));
        // Ports are registered while the controller is being built, so the ports reach obj before
        // their parent controller does.
        rcobj.no_ports = getPortDetails(obj, ctrlCOP, rcobj.name);
        obj.registerComponent(rcobj.name, rcobj);
      }
    }
  }

  /**
   * Registers each logical port of one controller and returns how many were registered. An
   * exception stops the loop, is recorded with code 2, and leaves the count of ports that were
   * already done.
   */
  public int getPortDetails(StorageObject obj, CIMObjectPath ctrlCOP,
      String controllerName) {
    int no_of_ports = 0;
    List<CIMInstance> logicalPort;
    try {
      logicalPort = sco.fetchLogicalPort(ctrlCOP);
      if (logicalPort != null && !logicalPort.isEmpty()) {
        for (CIMInstance portInstance : logicalPort) {
          PortComponent portobj = new PortComponent();
          out.fine(portInstance.toString());
          portobj.name = sco.getCIMPropertyValue(portInstance,
              "ElementName");
          portobj.id = sco.getCIMPropertyValue(portInstance, "DeviceID");
          portobj.parentName = controllerName;
          // The class name is lowercased so that the substring checks below ignore case. A class
          // that matches none of the three substrings leaves type at its default.
          String creationClass = sco.getCIMPropertyValue(portInstance,
              "CreationClassName").toLowerCase();
          if (creationClass.contains("fcport")) {
            portobj.type = 4L;
          }
          else if (creationClass.contains("ethernetport")) {
            portobj.type = 2L;
          }
          else if (creationClass.contains("sasport")) {
            portobj.type = 3L;
          }
          portobj.speed = sco.getCIMPropertyValue(portInstance,
              "Speed");
          if (creationClass.contains("fcport")) {
            // A WWN is read only for Fibre Channel ports; other types leave it unset.
            portobj.wwn = sco.getCIMPropertyValue(portInstance,
                "PermanentAddress");
          }
          portobj.status = SMICommonUtil.getOperationalStatus(sco.getVectorValue(
              portInstance, "OperationalStatus"));
          portobj.parentComponentType = 1;
          // The key joins the controller and port names with no separator; for example, controller
          // "A" and port "P1" gives "AP1", so equal port names on different controllers do not
          // collide.
          obj.registerComponent(controllerName + portobj.name, portobj);
          no_of_ports++;

        }
      }

    } catch (Exception e) {
      out.throwing(e);
      exception.addParserException(2, e.getMessage());
    }
    return no_of_ports;
  }

  /**
   * Registers one StoragePoolComponent per pool under its InstanceID, with used space equal to
   * TotalManagedSpace minus RemainingManagedSpace. It adds each non-primordial pool's total to
   * raidObj.configuredCapacity and then registers the pool's volumes.
   */
  public void getStoragePoolDetails(StorageObject obj, CIMObjectPath arrayCOP) {
    try {
      List<CIMInstance> spIterator = sco.fetchStoragePool(arrayCOP);
      if (spIterator != null && !spIterator.isEmpty()) {
        for (CIMInstance spInstance : spIterator) {

          StoragePoolComponent pool = new StoragePoolComponent();
          CIMObjectPath spCOP = spInstance.getObjectPath();
          out.fine(spInstance.toString());

          pool.name = sco.getCIMPropertyValue(spInstance,
              "ElementName");
          pool.id = sco.getCIMPropertyValue(spInstance,
              "InstanceID");
          pool.primordial = sco.getCIMPropertyValue(spInstance,
              "Primordial");
          long totalCapacity = sco.getCIMPropertyLongValue(spInstance,
              "TotalManagedSpace");
          long freeCapacity = sco.getCIMPropertyLongValue(spInstance,
              "RemainingManagedSpace");
          pool.totalCapacity = String.valueOf(totalCapacity);
          pool.freeCapacity = String.valueOf(freeCapacity);
          pool.usedCapacity = String.valueOf(totalCapacity - freeCapacity);

          // Only pools whose Primordial value reads "false" (ignoring case) count toward
          // configured capacity. Pools of 500 and 300 plus a primordial pool of 2000 add 800.
          if (pool.primordial != null && pool.primordial.toLowerCase()
              .equals("false")) {
            raidObj.configuredCapacity = (Long.parseLong(raidObj.configuredCapacity)
                + totalCapacity) + "";
          }

          obj.registerComponent(pool.id, pool);
          // Volumes are registered after the pool itself, and the pool's no_volumes is set from
          // the returned count.
          pool.no_volumes = String.valueOf(getVolumeDetails(obj, spCOP,
              pool.name, pool));
        }
      }
    } catch (Exception e) {
      out.throwing(e);
      exception.addParserException(8, e.getMessage());
    }
  }

  /**
   * Registers one VolumeComponent per volume in the pool and returns the count. Capacities are
   * block counts converted to bytes, and used capacity comes from CMPLActiveSpace. A failure stops
   * the loop and is recorded with code 9.
   */
  public int getVolumeDetails(StorageObject obj, CIMObjectPath spCOP,
      String storagePoolName, StoragePoolComponent pool) {
    int no_volume = 0;
    List<CIMInstance> svIterator;
    try {
      svIterator = sco.fetchStorageVolume(spCOP);
      if (svIterator != null && !svIterator.isEmpty()) {
        for (CIMInstance svInstance : svIterator) {
          VolumeComponent volume = new VolumeComponent();
          out.fine(svInstance.toString());
          volume.name = sco.getCIMPropertyValue(svInstance,
              "ElementName");
          long blockSize = sco.getCIMPropertyLongValue(svInstance,
              "BlockSize");
          long activeBlocks = sco.getCIMPropertyLongValue(svInstance,
              "CMPLActiveSpace");
          long totalBlocks = sco.getCIMPropertyLongValue(svInstance,
              "NumberOfBlocks");
          long totalCapacity = sco.convertBlocksToBytes(totalBlocks,
              blockSize);
          long usedCapacity = sco.convertBlocksToBytes(activeBlocks, blockSize);
          volume.totalCapacity = String.valueOf(totalCapacity);
          volume.usedCapacity = String.valueOf(usedCapacity);
          // Free space is total minus active; for example, 1000 total blocks and 300 active blocks
          // of 512 bytes gives 358400 free bytes, assuming convertBlocksToBytes multiplies.
          volume.freeCapacity = String.valueOf(totalCapacity - usedCapacity);

          // Only volumes in non-primordial pools add to the array's used capacity, which matches
          // the pools that feed configuredCapacity.
          if (pool.primordial != null && pool.primordial.toLowerCase().equals(
              "false")) {
            raidObj.usedCapacity = (Long.parseLong(raidObj.usedCapacity)
                + usedCapacity) + "";
          }

          volume.parentName = storagePoolName;
          volume.id = sco.getCIMPropertyValue(svInstance, "Name");
          String thinlyProvisioned = sco.getCIMPropertyValue(svInstance,
              "ThinlyProvisioned");
          volume.status = sco.getHealthState(sco.getCIMPropertyIntValue(svInstance, "HealthState"));
          Map<String, String> map = new HashMap<>();
          // ThinlyProvisioned is stored as the raw property string.
          map.put("ThinlyProvisioned", thinlyProvisioned);
          volume.additionalData = map;
          // The parent type is 8 and parentId is the pool's InstanceID, which ties the volume to
          // the pool registered under that id.
          volume.parentComponentType = 8;
          volume.parentId = pool.id;
          obj.registerComponent(volume.id, volume);
          no_volume++;
        }
      }

    } catch (Exception e) {
      out.throwing(e);
      exception.addParserException(9, e.getMessage());
    }
    return no_volume;
  }

  /**
   * Registers one DiskComponent per disk drive, adds its MaxMediaSize to raidObj.rawCapacity, adds
   * one to noOfDrives, and then fills vendor details from the disk's physical package.
   */
  public void getDiskDetails(StorageObject obj, CIMObjectPath arrayCOP) {
    try {
      List<CIMInstance> ddIterator = sco.fetchDDInstances(arrayCOP);
      if (ddIterator != null && !ddIterator.isEmpty()) {
        for (CIMInstance ddInstance : ddIterator) {
          out.fine(ddInstance.toString());
          CIMObjectPath diskCOP = ddInstance.getObjectPath();
          DiskComponent disk = new DiskComponent();
          disk.name = sco.getCIMPropertyValue(ddInstance, "ElementName");
          disk.healthStatus = sco.getHealthState(sco.getCIMPropertyIntValue(ddInstance, "HealthState"));
          disk.onlineStatus = sco.getOnlineStateForDisk(sco.getCIMPropertyIntValue(ddInstance, "EnabledState"));
          long rawCapacity = sco.getCIMPropertyLongValue(ddInstance,
              "MaxMediaSize");
          disk.rawCapacity = rawCapacity + "";
          // rawCapacity and noOfDrives are strings parsed and rewritten for each disk; three disks
          // of 100 each add 300 and 3 to the starting values.
          raidObj.rawCapacity = (Long.parseLong(raidObj.rawCapacity)
              + rawCapacity) + "";
          raidObj.noOfDrives = (Integer.parseInt(raidObj.noOfDrives) + 1) + "";
          // The disk is registered before its package lookup, so a failed lookup still leaves the
          // disk in obj, only without manufacturer, model or serial number.
          obj.registerComponent(disk.name, disk);
          // The inner catch keeps one disk's association failure from stopping the remaining
          // disks; both levels record code 7.
          try {
            List<CIMInstance> diskPP = sco.getAssociatedInstances(diskCOP,
                "CIM_Realizes", "CIM_PhysicalPackage",
                "Dependent", "Antecedent", false, false, null);
            if (diskPP != null && !diskPP.isEmpty()) {
              for (CIMInstance diskPPInstance : diskPP) {
                disk.manufacturer = sco.getCIMPropertyValue(diskPPInstance,
                    "Manufacturer");
                disk.model = sco.getCIMPropertyValue(diskPPInstance, "Model");
                disk.serialNumber = sco.getCIMPropertyValue(diskPPInstance,
                    "SerialNumber");
              }
            }
          } catch (Exception e) {
            out.throwing(e);
            exception.addParserException(7, e.getMessage());
          }
        }
      }
    } catch (Exception e) {
      out.throwing(e);
      exception.addParserException(7, e.getMessage());
    }
  }

  /**
   * Each element is cast to PolledData and its name is passed to monitordetails. A failure on one
   * monitor is recorded as a monitor exception and the loop goes on with the next. Because the
   * collectors cache, monitors in the same family share one CIM fetch per instance.
   */
  public List<StorageDataCollectionObject> getPerformanceMonitors(
      Vector Monitors) {
    List<StorageDataCollectionObject> storageDataCollectionObject = new ArrayList<>();
    Iterator iter = Monitors.iterator();
    while (iter.hasNext()) {
      try {
        PolledData key = (PolledData) iter.next();
        String monitor = key.getName();
        monitordetails(monitor, storageDataCollectionObject);
      } catch (Exception e) {
        out.throwing(e);
        exception.addMonitorException(e.getMessage());
      }
    }
    return storageDataCollectionObject;
  }

  /**
   * Chooses a collector by monitor name and turns its data into a StorageDataCollectionObject.
   * Array monitors read the single raidStatsMap under a fixed label. List monitors emit one entry
   * per map. Status monitors are marked non-numeric. Names with no case are ignored.
   */
  private void monitordetails(String monitor,
      List<StorageDataCollectionObject> storageDataCollectionObject) {
    switch (monitor) {
      case "SMI_Raid Reads/sec":
        {
          Map data = getArrayStatsDetails();
          // The array map has no instanceName, so the last argument is used as the entry name.
          parseRequest(data, monitor,
              storageDataCollectionObject, "ReadIOs", "Raid Reads");
          break;
        }
      case "SMI_Raid Writes/sec":
        {
          Map data = getArrayStatsDetails();
          parseRequest(data, monitor,
              storageDataCollectionObject, "WriteIOs", "Raid Writes");
          break;
        }
      case "SMI_Storage Throughput":
        {
          Map data = getArrayStatsDetails();
          parseRequest(data, monitor,
              storageDataCollectionObject, "TotalIOs", "Raid IOPS");
          break;
        }
      case "SMI_RAID_Average_Response_Time":
        {
          Map data = getArrayStatsDetails();
          parseRequest(data, monitor,
              storageDataCollectionObject, "avgResponseTime", "Raid Average ResponseTime");
          break;
        }
      case "SMI_Port_Reads/sec":
        {
          List<Map> dataList = getPortStatsDetails();
          parseRequest(dataList, monitor,
              storageDataCollectionObject, "ReadIOs");
          break;
        }
      case "SMI_Port_Writes/sec":
        {
          List<Map> dataList = getPortStatsDetails();
          parseRequest(dataList, monitor,
              storageDataCollectionObject, "WriteIOs");
          break;
        }
      case "SMI_Port_IOPS":
        {
          List<Map> dataList = getPortStatsDetails();
          parseRequest(dataList, monitor,
              storageDataCollectionObject, "TotalIOs");
          break;
        }
      case "SMI_Port_Average_Response_Time":
        {
          List<Map> dataList = getPortStatsDetails();
          parseRequest(dataList, monitor,
              storageDataCollectionObject, "avgResponseTime");
          break;
        }
      case "SMI_Volume_UsedCapacity":
        {
          List<Map> dataList = getVolumeUtilizationStatsDetails();
          parseRequest(dataList, monitor,
              storageDataCollectionObject, "usedCapacity");
          break;
        }
      case "SMI_Volume_FreeCapacity":
        {
          List<Map> dataList = getVolumeUtilizationStatsDetails();
          parseRequest(dataList, monitor,
              storageDataCollectionObject, "freeCapacity");
          break;
        }
      case "Storage_SMI_Volume_Health_Status":
        {
          List<Map> dataList = getVolumeUtilizationStatsDetails();
          // Volume health comes from the utilization pass, so the capacity and health monitors
          // share one pool and volume walk.
          parseRequest(dataList, monitor,
              storageDataCollectionObject, "status", false);
          break;
        }
      case "SMI_Storagepool_Utilization":
        {
          List<Map> dataList = getPoolStatsDetails();
          parseRequest(dataList, monitor,
              storageDataCollectionObject, "utilization");
          break;
        }
      case "SMI_Volume_Reads/sec":
        {
          List<Map> dataList = getVolumeStatsDetails();
          parseRequest(dataList, monitor,
              storageDataCollectionObject, "ReadIOs");
          break;
        }
      case "SMI_Volume_Writes/sec":
        {
          List<Map> dataList = getVolumeStatsDetails();
          parseRequest(dataList, monitor,
              storageDataCollectionObject, "WriteIOs");
          break;
        }
      case "SMI_Volume_IOPS":
        {
          List<Map> dataList = getVolumeStatsDetails();
          parseRequest(dataList, monitor,
              storageDataCollectionObject, "TotalIOs");
          break;
        }
      case "SMI_Volume_Utilization":
        {
          List<Map> dataList = getVolumeUtilizationStatsDetails();
          parseRequest(dataList, monitor,
              storageDataCollectionObject, "utilization");
          break;
        }
      case "SMI_Volume_Average_Response_Time":
        {
          List<Map> dataList = getVolumeStatsDetails();
          parseRequest(dataList, monitor,
              storageDataCollectionObject, "avgResponseTime");
          break;
        }
      case "SMI_Disk Reads/sec":
        {
          List<Map> dataList = getDiskStatsDetails();
          parseRequest(dataList, monitor,
              storageDataCollectionObject, "ReadIOs");
          break;
        }
      case "SMI_Disk Writes/sec":
        {
          List<Map> dataList = getDiskStatsDetails();
          parseRequest(dataList, monitor,
              storageDataCollectionObject, "WriteIOs");
          break;
        }
      case "SMI_Disk Throughput":
        {
          List<Map> dataList = getDiskStatsDetails();
          parseRequest(dataList, monitor,
              storageDataCollectionObject, "TotalIOs");
          break;
        }
      case "SMI_Disk_Average_Response_Time":
        {
          List<Map> dataList = getDiskStatsDetails();
          parseRequest(dataList, monitor,
              storageDataCollectionObject, "avgResponseTime");
          break;
        }
      case "Storage_SMI_DISK_Health_Status":
        {
          List<Map> dataList = getDiskStatusDetails();
          parseRequest(dataList, monitor,
              storageDataCollectionObject, "healthStatus", false);
          break;
        }
      case "Storage_SMI_DISK_Status":
        {
          List<Map> dataList = getDiskStatusDetails();
          parseRequest(dataList, monitor,
              storageDataCollectionObject, "onlineStatus", false);
          break;
        }
      case "Storage_SMI_Port_Status":
        {
          // Port and controller status are fetched again on each call rather than cached. The
          // result is added only when its data list is non-null.
          StorageDataCollectionObject sdco = getPortStatus();
          if (sdco.getDataList() != null) {
            storageDataCollectionObject.add(sdco);
          }
          break;
        }
      case "Storage_SMI_CONTROLLER_Status":
        {
          StorageDataCollectionObject sdco = getControllerStatus();
          if (sdco.getDataList() != null) {
            storageDataCollectionObject.add(sdco);
          }
          break;
        }
      case "SMI_Total_Port_Reads/sec":
        {
          // The returned list is ignored; the call is made only so that its first run fills the
          // Port* sums in totalStatsMap.
          getPortStatsDetails();
          parseRequest(totalStatsMap, monitor,
              storageDataCollectionObject, "PortReadIO", "Total Port Reads");
          break;
        }
      case "SMI_Total_Port_Writes/sec":
        {
          getPortStatsDetails();
          parseRequest(totalStatsMap, monitor,
              storageDataCollectionObject, "PortWriteIO", "Total Port Writes");
          break;
        }
      case "SMI_Total_Port_IOPS":
        {
          getPortStatsDetails();
          parseRequest(totalStatsMap, monitor,
              storageDataCollectionObject, "PortTotalIO", "Total Port IOPS");
          break;
        }
      case "SMI_Total_Port_Average_Response_Time":
        {
          getPortStatsDetails();
          parseRequest(totalStatsMap, monitor,
              storageDataCollectionObject, "PortAvgRespTime", "Total Port Average ResponseTime");
          break;
        }
      case "SMI_Total_Volume_Reads/sec":
        {
          // Filling the volume statistics may first run the utilization pass, which builds the
          // DeviceID to name map that this pass needs.
          getVolumeStatsDetails();
          parseRequest(totalStatsMap, monitor,
              storageDataCollectionObject, "VolumeReadIO", "Total Volume Reads");
          break;
        }
      case "SMI_Total_Volume_Writes/sec":
        {
          getVolumeStatsDetails();
          parseRequest(totalStatsMap, monitor,
              storageDataCollectionObject, "VolumeWriteIO", "Total Volume Writes");
          break;
        }
      case "SMI_Total_Volume_IOPS":
        {
          getVolumeStatsDetails();
          parseRequest(totalStatsMap, monitor,
              storageDataCollectionObject, "VolumeTotalIO", "Total Volume IOPS");
          break;
        }
      case "SMI_Total_Volume_Average_Response_Time":
        {
          getVolumeStatsDetails();
          parseRequest(totalStatsMap, monitor,
              storageDataCollectionObject, "VolumeAvgRespTime", "Total Volume Average ResponseTime");
          break;
        }
      case "SMI_Total_Disk Reads/sec":
        {
          // Disk totals are summed over every statistics instance of every extent.
          getDiskStatsDetails();
          parseRequest(totalStatsMap, monitor,
              storageDataCollectionObject, "DiskReadIO", "Total Disk Reads");
          break;
        }
      case "SMI_Total_Disk Writes/sec":
        {
          getDiskStatsDetails();
          parseRequest(totalStatsMap, monitor,
              storageDataCollectionObject, "DiskWriteIO", "Total Disk Writes");
          break;
        }
      case "SMI_Total_Disk IOPS":
        {
          getDiskStatsDetails();
          parseRequest(totalStatsMap, monitor,
              storageDataCollectionObject, "DiskTotalIO", "Total Disk IOPS");
          break;
        }
      case "SMI_Total_Disk_Average_Response_Time":
        {
          getDiskStatsDetails();
          parseRequest(totalStatsMap, monitor,
              storageDataCollectionObject, "DiskAvgRespTime", "Total Disk Average Response Time");
          break;
        }
      default:
        {
          break;
        }
    }
  }

  /**
   * Builds one map per disk drive with health and online status. If the array has no disks, the
   * list stays null and the next call queries again.
   */
  private List<Map> getDiskStatusDetails() {
    if (diskStatusList == null) {
      try {
        List<CIMInstance> ddIterator = sco.fetchDDInstances(getArrayInstance().getObjectPath());
        if (ddIterator != null && !ddIterator.isEmpty()) {
          diskStatusList = new ArrayList<>();
          for (CIMInstance ddInstance : ddIterator) {
            Map diskStatusMap = new HashMap();
            String name = sco.getCIMPropertyValue(ddInstance, "ElementName");
            diskStatusMap.put("instanceName", name);
            diskStatusMap.put("healthStatus", sco.getHealthState(sco.getCIMPropertyIntValue(ddInstance, "HealthState")));
            diskStatusMap.put("onlineStatus", sco.getOnlineStateForDisk(sco.getCIMPropertyIntValue(ddInstance, "EnabledState")));
            diskStatusList.add(diskStatusMap);
          }
        }
      } catch (Exception e) {
        out.throwing(e);
        exception.addMonitorException(e.getMessage());
      }
    }
    return diskStatusList;
  }

  /**
   * Walks every controller and its logical ports, adding each port's ElementName with its
   * operational status as a non-numeric entry.
   */
  private StorageDataCollectionObject getPortStatus() {
    StorageDataCollectionObject sdco = new StorageDataCollectionObject(
        "Storage_SMI_Port_Status");
    sdco.isNumeric = false;
    List<CIMInstance> logicalPort;

    try {
      List<CIMInstance> controllerEnumeration = sco.fetchComponentCS(getArrayInstance().getObjectPath());
      if (controllerEnumeration != null && !controllerEnumeration.isEmpty()) {
        for (CIMInstance controllerInstance : controllerEnumeration) {
          CIMObjectPath ctrlCOP = controllerInstance.getObjectPath();

          logicalPort = sco.fetchLogicalPort(ctrlCOP);
          if (logicalPort != null && !logicalPort.isEmpty()) {
            for (CIMInstance portInstance : logicalPort) {
              String name = sco.getCIMPropertyValue(portInstance,
                  "ElementName");
              String status = SMICommonUtil.getOperationalStatus(sco.getVectorValue(
                  portInstance, "OperationalStatus"));
              sdco.addMapToList(name, status);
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
   * Adds each controller's Name with its health state as a non-numeric entry. A failure keeps the
   * entries added so far.
   */
  private StorageDataCollectionObject getControllerStatus() {
    StorageDataCollectionObject sdco = new StorageDataCollectionObject(
        "Storage_SMI_CONTROLLER_Status");
    sdco.isNumeric = false;
    try {
      List<CIMInstance> controllerEnumeration = sco.fetchComponentCS(getArrayInstance().getObjectPath());
      if (controllerEnumeration != null && !controllerEnumeration.isEmpty()) {
        for (CIMInstance controllerInstance : controllerEnumeration) {
          String controllerName = sco.getCIMPropertyValue(controllerInstance,
              "Name");
          String status = sco.getHealthState(sco.getCIMPropertyIntValue(
              controllerInstance, "HealthState"));
          sdco.addMapToList(controllerName, status);

        }
      }
    } catch (Exception e) {
      out.throwing(e);
      exception.addMonitorException(e.getMessage());
    }
    return sdco;
  }

  /**
   * Reads the block statistics linked to the array and computes the read, write and total rates
   * and the average response time. The map is created before the statistics are checked, so an
   * array with no statistics caches an empty map. If no array is found, the map stays null.
   */
  private Map getArrayStatsDetails() {
    if (raidStatsMap == null) {
      try {
        CIMInstance arrayInstance = getArrayInstance();

        if (arrayInstance != null) {
          List<CIMInstance> statistics = sco.getAssociatedInstances(
              arrayInstance.getObjectPath(), "CIM_ElementStatisticalData",
              "CIM_BlockStorageStatisticalData",
              "ManagedElement", "Stats", false, false, null);
          raidStatsMap = new HashMap();
          if (statistics != null && !statistics.isEmpty()) {
            for (CIMInstance statsInstance : statistics) {

              // Each rate call passes the moid, the counter, the sample time in milliseconds, the
              // InstanceID and the monitor name. A null result leaves that key out of the map.
              Double avgIOCalc = sco.computeAverageSMIValues(builder.moid, sco.getCIMPropertyLongValue(
                  statsInstance, "TotalIOs"),
                  sco.convertCIMDateTimeToMS(sco.getCIMPropertyValue(statsInstance,
                  "StatisticTime")), sco.getCIMPropertyValue(
                  statsInstance, "InstanceID"),
                  "SMI_Storage Throughput");
              if (avgIOCalc != null) {
                raidStatsMap.put("TotalIOs", avgIOCalc);
              }
              Double writeIOs = sco.computeAverageSMIValues(builder.moid, sco.getCIMPropertyLongValue(
                  statsInstance, "WriteIOs"),
                  sco.convertCIMDateTimeToMS(sco.getCIMPropertyValue(statsInstance,
                  "StatisticTime")), sco.getCIMPropertyValue(
                  statsInstance, "InstanceID"), "SMI_Raid Writes/sec");
              if (writeIOs != null) {
                raidStatsMap.put("WriteIOs", writeIOs);
              }
              Double readIOs = sco.computeAverageSMIValues(builder.moid, sco.getCIMPropertyLongValue(
                  statsInstance, "ReadIOs"),
                  sco.convertCIMDateTimeToMS(sco.getCIMPropertyValue(statsInstance,
                  "StatisticTime")), sco.getCIMPropertyValue(
                  statsInstance, "InstanceID"), "SMI_Raid Reads/sec");
              if (readIOs != null) {
                raidStatsMap.put("ReadIOs", readIOs);
              }
              // The response time comes from IOTimeCounter and TotalIOs. It is a primitive double,
              // so it is always stored once a statistics instance exists; with several instances,
              // the last one wins.
              double avgRespTime = sco.computeAverageResponseTime(builder.moid, sco.getCIMPropertyLongValue(
                  statsInstance, "IOTimeCounter"),
                  sco.getCIMPropertyLongValue(statsInstance, "TotalIOs"),
                  sco.getCIMPropertyValue(statsInstance,
                  "InstanceID"),
                  "SMI_RAID_Average_Response_Time");
              raidStatsMap.put("avgResponseTime", avgRespTime);
            }
          }
        }
      } catch (Exception e) {
        out.throwing(e);
        exception.addMonitorException(e.getMessage());
      }
    }
    return raidStatsMap;
  }

  /**
   * Produces one map per port statistics instance, walking from controllers to ports to
   * statistics, and adds each value to the Port* totals. The list is created only at the first
   * port with statistics, so an array with none keeps it null and queries again on the next call.
   */
  private List<Map> getPortStatsDetails() {
    if (portStatsList == null) {
      try {
        CIMInstance arrayInstance = getArrayInstance();

        if (arrayInstance != null) {

          List<CIMInstance> controllerEnumeration = sco.fetchComponentCS(arrayInstance.getObjectPath());
          if (controllerEnumeration != null && !controllerEnumeration
              .isEmpty()) {
            for (CIMInstance controllerInstance : controllerEnumeration) {
              CIMObjectPath ctrlCOP = controllerInstance.getObjectPath();
              List<CIMInstance> logicalPort = sco.fetchLogicalPort(ctrlCOP);
              if (logicalPort != null && !logicalPort.isEmpty()) {
                for (CIMInstance portInstance : logicalPort) {
                  String name = sco.getCIMPropertyValue(portInstance,
                      "ElementName");
                  CIMObjectPath portCOP = portInstance.getObjectPath();
                  List<CIMInstance> portStatistics = sco.getAssociatedInstances(
                      portCOP, "CIM_ElementStatisticalData",
                      "CIM_BlockStorageStatisticalData",
                      "ManagedElement", "Stats", false,
                      false, null);
                  if (portStatistics != null && !portStatistics.isEmpty()) {
                    if (portStatsList == null) {
                      portStatsList = new ArrayList<>();
                    }
                    for (CIMInstance statsInstance : portStatistics) {
                      Map portMap = new HashMap();
                      Double avgIOCalc = sco.computeAverageSMIValues(builder.moid, sco.getCIMPropertyLongValue(
                          statsInstance, "TotalIOs"),
                          sco.convertCIMDateTimeToMS(sco.getCIMPropertyValue(
                          statsInstance, "StatisticTime")),
                          sco.getCIMPropertyValue(statsInstance,
                          "InstanceID"), "SMI_Port_IOPS");
                      if (avgIOCalc != null) {
                        portMap.put("TotalIOs", avgIOCalc);
                        addTotalStatsMap("PortTotalIO", avgIOCalc);
                      }
                      Double writeIOs = sco.computeAverageSMIValues(builder.moid, sco.getCIMPropertyLongValue(
                          statsInstance, "WriteIOs"),
                          sco.convertCIMDateTimeToMS(sco.getCIMPropertyValue(
                          statsInstance, "StatisticTime")),
                          sco.getCIMPropertyValue(statsInstance,
                          "InstanceID"), "SMI_Port_Writes/sec");
                      if (writeIOs != null) {
                        portMap.put("WriteIOs", writeIOs);
                        addTotalStatsMap("PortWriteIO", writeIOs);
                      }
                      Double readIOs = sco.computeAverageSMIValues(builder.moid, sco.getCIMPropertyLongValue(
                          statsInstance, "ReadIOs"),
                          sco.convertCIMDateTimeToMS(sco.getCIMPropertyValue(
                          statsInstance, "StatisticTime")),
                          sco.getCIMPropertyValue(statsInstance,
                          "InstanceID"), "SMI_Port_Reads/sec");
                      if (readIOs != null) {
                        portMap.put("ReadIOs", readIOs);
                        addTotalStatsMap("PortReadIO", readIOs);
                      }
                      double avgRespTime = sco.computeAverageResponseTime(builder.moid, sco.getCIMPropertyLongValue(
                          statsInstance, "IOTimeCounter"),
                          sco.getCIMPropertyLongValue(statsInstance,
                          "TotalIOs"), sco.getCIMPropertyValue(statsInstance,
                          "InstanceID"),
                          "SMI_Port_Average_Response_Time");
                      portMap.put("avgResponseTime", avgRespTime);
                      portMap.put("instanceName", name);
                      portStatsList.add(portMap);
                      // The average response time is added to the total for each port instance, so
                      // PortAvgRespTime is a sum across ports and not an average.
                      addTotalStatsMap("PortAvgRespTime", avgRespTime);
                    }
                  }
                }
              }
            }
          }
        }
      } catch (Exception e) {
        out.throwing(e);
        exception.addMonitorException(e.getMessage());
      }
    }
    return portStatsList;
  }

  /**
   * Utilization is the used share of TotalManagedSpace, truncated to an int: 1000 total with 333
   * free gives 66. A zero total yields 0.
   */
  private List<Map> getPoolStatsDetails() {
    if (poolStatsList == null) {
      try {
        CIMInstance arrayInstance = getArrayInstance();
        if (arrayInstance != null) {
          List<CIMInstance> spEnumeration = sco.fetchStoragePool(arrayInstance.getObjectPath());
          if (spEnumeration != null && !spEnumeration.isEmpty()) {
            for (CIMInstance spInstance : spEnumeration) {
              // The list is created only once a pool is found, so an array with no pools leaves it
              // null and queries again on the next call.
              if (poolStatsList == null) {
                poolStatsList = new ArrayList<>();
              }
              String spname = sco.getCIMPropertyValue(spInstance,
                  "ElementName");
              long totalCapacity = sco.getCIMPropertyLongValue(spInstance,
                  "TotalManagedSpace");
              long freeCapacity = sco.getCIMPropertyLongValue(spInstance,
                  "RemainingManagedSpace");
              int usedPercent = (int) ((totalCapacity == 0)
                  ? 0 : (100 - ((double) freeCapacity / totalCapacity * 100)));
              Map spMap = new HashMap();
              spMap.put("instanceName", spname);
              spMap.put("utilization", usedPercent);
              poolStatsList.add(spMap);
            }
          }
        }
      } catch (Exception e) {
        out.throwing(e);
        exception.addMonitorException(e.getMessage());
      }
    }
    return poolStatsList;
  }

  private List<Map> getVolumeStatsDetails() {
    // Enumerates every block storage statistics instance and keeps the volume ones
    if (volumeStatsList == null) {
      try {

        // The volume name map is built only by the utilization pass. If that pass finds no
        // volumes, the map stays null and no statistics are collected.
        if (volumeIDNameMap == null) {
          getVolumeUtilizationStatsDetails();
        }
        if (volumeIDNameMap != null) {
          // Statistics are enumerated for the whole class, not through associations, and then
          // filtered by ElementType.
          List<CIMInstance> statsEnumeration = sco.enumerateInstance(
              new CIMObjectPath("CIM_BlockStorageStatisticalData"), true,
              false, false, false, null);
          if (statsEnumeration != null && !statsEnumeration.isEmpty()) {
            if (volumeStatsList == null) {
              volumeStatsList = new ArrayList<>();
            }
            for (CIMInstance statsInstance : statsEnumeration) {
              String statsType = sco.getCIMPropertyValue(statsInstance,
                  "ElementType");
              String name = sco.getCIMPropertyValue(statsInstance,
                  "ElementName");
              // 8 elementtype for Volume
              if (statsType.equals("8")) {
                Map volumeMap = new HashMap();
                // All four values are computed for every volume statistics instance before the
                // name filter, so the rate calls see every instance.
                double avgRespTime = sco.computeAverageResponseTime(builder.moid, sco.getCIMPropertyLongValue(
                    statsInstance, "IOTimeCounter"),
                    sco.getCIMPropertyLongValue(statsInstance, "TotalIOs"),
                    sco.getCIMPropertyValue(statsInstance,
                    "InstanceID"),
                    "SMI_Volume_Average_Response_Time");
                Double avgIOCalc = sco.computeAverageSMIValues(builder.moid, 
                    sco.getCIMPropertyLongValue(statsInstance, "TotalIOs"),
                    sco.convertCIMDateTimeToMS(sco.getCIMPropertyValue(statsInstance,
                    "StatisticTime")), sco.getCIMPropertyValue(
                    statsInstance, "InstanceID"), "SMI_Volume_IOPS");
                Double writeIOs = sco.computeAverageSMIValues(builder.moid, 
                    sco.getCIMPropertyLongValue(statsInstance, "WriteIOs"),
                    sco.convertCIMDateTimeToMS(sco.getCIMPropertyValue(statsInstance,
                    "StatisticTime")), sco.getCIMPropertyValue(
                    statsInstance, "InstanceID"), "SMI_Volume_Writes/sec");
                Double readIOs = sco.computeAverageSMIValues(builder.moid, 
                    sco.getCIMPropertyLongValue(statsInstance, "ReadIOs"),
                    sco.convertCIMDateTimeToMS(sco.getCIMPropertyValue(statsInstance,
                    "StatisticTime")), sco.getCIMPropertyValue(
                    statsInstance, "InstanceID"), "SMI_Volume_Reads/sec");
                // fetch only Volume which is available
                if (volumeIDNameMap.containsKey(name)) {
                  if (avgIOCalc != null) {
                    volumeMap.put("TotalIOs", avgIOCalc);
                  }
                  if (writeIOs != null) {
                    volumeMap.put("WriteIOs", writeIOs);
                  }
                  if (readIOs != null) {
                    volumeMap.put("ReadIOs", readIOs);
                  }
                  volumeMap.put("avgResponseTime", avgRespTime);
                  // The entry is named from the map's value for this key, not from the statistics
                  // ElementName itself.
                  volumeMap.put("instanceName", volumeIDNameMap.get(name));
                  volumeStatsList.add(volumeMap);
                }
                // The totals take in every instance with ElementType 8, including those left out
                // of the list above.
                if (avgIOCalc != null) {
                  addTotalStatsMap("VolumeTotalIO", avgIOCalc);
                }

                if (writeIOs != null) {
                  addTotalStatsMap("VolumeWriteIO", writeIOs);
                }
                if (readIOs != null) {
                  addTotalStatsMap("VolumeReadIO", readIOs);
                }
                
                addTotalStatsMap("VolumeAvgRespTime", avgRespTime);
              }
            }
          }
        }
      } catch (Exception e) {
        out.throwing(e);
        exception.addMonitorException(e.getMessage());
      }
    }
    return volumeStatsList;
  }

  /**
   * Walks every pool's volumes and, for each one, records utilization, used and free capacity
   * through SANCliUtil.convertToGB, and health status. It also fills volumeIDNameMap from DeviceID
   * to ElementName. Both collections are created together at the first pool that has volumes.
   */
  private List<Map> getVolumeUtilizationStatsDetails() {
    if (volumeUtilizationStatsList == null) {
      try {
        CIMInstance arrayInstance = getArrayInstance();
        if (arrayInstance != null) {
          List<CIMInstance> spEnumeration = sco.fetchStoragePool(arrayInstance.getObjectPath());
          if (spEnumeration != null && !spEnumeration.isEmpty()) {
            for (CIMInstance spInstance : spEnumeration) {
              CIMObjectPath spCOP = spInstance.getObjectPath();
              List<CIMInstance> volumeEnumeration = sco.fetchStorageVolume(spCOP);
              if (volumeEnumeration != null && !volumeEnumeration.isEmpty()) {
                if (volumeUtilizationStatsList == null) {
                  volumeUtilizationStatsList = new ArrayList<>();
                  volumeIDNameMap = new HashMap();
                }
                for (CIMInstance svInstance : volumeEnumeration) {
                  String name = sco.getCIMPropertyValue(svInstance,
                      "ElementName");
                  long blockSize = sco.getCIMPropertyLongValue(svInstance,
                      "BlockSize");
                  long activeBlocks = sco.getCIMPropertyLongValue(svInstance,
                      "CMPLActiveSpace");
                  long totalBlocks = sco.getCIMPropertyLongValue(svInstance,
                      "NumberOfBlocks");
                  long volumetotalCapacity = sco.convertBlocksToBytes(
                      totalBlocks, blockSize);
                  long volumeusedCapacity = sco.convertBlocksToBytes(
                      activeBlocks, blockSize);
                  // The share is truncated to an int, and a zero total or zero used gives 0; for
                  // example, 250 of 1000 bytes gives 25 and 333 of 1000 gives 33.
                  int volumeUsedPercent = (int) ((volumetotalCapacity == 0
                      || volumeusedCapacity == 0) ? 0 : (((double) volumeusedCapacity
                          / volumetotalCapacity) * 100));
                  String status = sco.getHealthState(sco.getCIMPropertyIntValue(
                      svInstance, "HealthState"));
                  Map volumeMap = new HashMap();
                  volumeMap.put("instanceName", name);
                  volumeMap.put("utilization", volumeUsedPercent);
                  volumeMap.put("usedCapacity",SANCliUtil.convertToGB(String.valueOf(volumeusedCapacity)));
                  volumeMap.put("freeCapacity",SANCliUtil.convertToGB(String.valueOf(volumetotalCapacity-volumeusedCapacity)));
                  volumeMap.put("status", status);
                  volumeUtilizationStatsList.add(volumeMap);

                  String deviceID = sco.getCIMPropertyValue(svInstance, "DeviceID");
                  // A duplicate DeviceID overwrites the earlier name, but both volumes still get
                  // their own utilization entries.
                  volumeIDNameMap.put(deviceID, name);
                }
              }
            }
          }
        }
      } catch (Exception e) {
        out.throwing(e);
        exception.addMonitorException(e.getMessage());
      }
    }
    return volumeUtilizationStatsList;
  }

  /**
   * Produces one map per disk extent, named after its drive. The map sums the rates and response
   * times of every statistics instance of that extent. The per-instance values are also added to
   * the Disk* totals.
   */
  private List<Map> getDiskStatsDetails() {
    if (diskStatsList == null) {
      try {
        CIMInstance arrayInstance = getArrayInstance();

        if (arrayInstance != null) {
          List<CIMInstance> ddEnumeration = sco.fetchDDInstances(arrayInstance.getObjectPath());
          if (ddEnumeration != null && !ddEnumeration.isEmpty()) {
            for (CIMInstance ddInstance : ddEnumeration) {
              String ddname = sco.getCIMPropertyValue(ddInstance,
                  "ElementName");
              CIMObjectPath ddCOP = ddInstance.getObjectPath();
              List<CIMInstance> extentEnumeration = sco.fetchStorageExtent(ddCOP);
              if (extentEnumeration != null && !extentEnumeration.isEmpty()) {
                for (CIMInstance extentInstance : extentEnumeration) {
                  CIMObjectPath extentCOP = extentInstance.getObjectPath();
                  List<CIMInstance> extentStatistics = sco.getAssociatedInstances(
                      extentCOP, "CIM_ElementStatisticalData",
                      "CIM_BlockStorageStatisticalData",
                      "ManagedElement", "Stats", false,
                      false, null);
                  // The map is added even when the extent has no statistics; it then holds only
                  // instanceName, and parseRequest logs the missing key.
                  Map diskMap = new HashMap();
                  diskMap.put("instanceName", ddname);
                  if (extentStatistics != null && !extentStatistics.isEmpty()) {
                    if (diskStatsList == null) {
                      diskStatsList = new ArrayList<>();
                    }
                    for (CIMInstance statsInstance : extentStatistics) {

                      double avgRespTime = sco.computeAverageResponseTime(builder.moid, sco.getCIMPropertyLongValue(
                          statsInstance, "IOTimeCounter"),
                          sco.getCIMPropertyLongValue(statsInstance,
                          "TotalIOs"), sco.getCIMPropertyValue(statsInstance,
                          "InstanceID"),
                          "SMI_Disk_Average_Response_Time");
                      Double avgIOCalc = sco.computeAverageSMIValues(builder.moid, sco.getCIMPropertyLongValue(
                          statsInstance, "TotalIOs"),
                          sco.convertCIMDateTimeToMS(sco.getCIMPropertyValue(
                          statsInstance, "StatisticTime")),
                          sco.getCIMPropertyValue(statsInstance,
                          "InstanceID"), "SMI_Disk Throughput");
                      Double writeIOs = sco.computeAverageSMIValues(builder.moid, sco.getCIMPropertyLongValue(
                          statsInstance, "WriteIOs"),
                          sco.convertCIMDateTimeToMS(sco.getCIMPropertyValue(
                          statsInstance, "StatisticTime")),
                          sco.getCIMPropertyValue(statsInstance,
                          "InstanceID"), "SMI_Disk Writes/sec");
                      Double readIOs = sco.computeAverageSMIValues(builder.moid, sco.getCIMPropertyLongValue(
                          statsInstance, "ReadIOs"),
                          sco.convertCIMDateTimeToMS(sco.getCIMPropertyValue(
                          statsInstance, "StatisticTime")),
                          sco.getCIMPropertyValue(statsInstance,
                          "InstanceID"), "SMI_Disk Reads/sec");
                      // A rate is null until its counter has an earlier sample; as in the port
                      // pass it is then left out of the totals and the entry.
                      if (avgIOCalc != null) {
                        addTotalStatsMap("DiskTotalIO", avgIOCalc);
                      }
                      if (writeIOs != null) {
                        addTotalStatsMap("DiskWriteIO", writeIOs);
                      }
                      if (readIOs != null) {
                        addTotalStatsMap("DiskReadIO", readIOs);
                      }
                      addTotalStatsMap("DiskAvgRespTime", avgRespTime);
                      // Values already in the map from an earlier statistics instance of the same
                      // extent are added in; for example, TotalIOs of 10 and then 15 leaves 25.
                      if (avgIOCalc != null && diskMap.containsKey("TotalIOs")) {
                        avgIOCalc += (Double) diskMap.get("TotalIOs");
                      }
                      if (writeIOs != null && diskMap.containsKey("WriteIOs")) {
                        writeIOs += (Double) diskMap.get("WriteIOs");
                      }
                      if (readIOs != null && diskMap.containsKey("ReadIOs")) {
                        readIOs += (Double) diskMap.get("ReadIOs");
                      }
                      if (diskMap.containsKey("avgResponseTime")) {
                        avgRespTime += (Double) diskMap.get("avgResponseTime");
                      }

                      if (avgIOCalc != null) {
                        diskMap.put("TotalIOs", avgIOCalc);
                      }
                      if (writeIOs != null) {
                        diskMap.put("WriteIOs", writeIOs);
                      }
                      if (readIOs != null) {
                        diskMap.put("ReadIOs", readIOs);
                      }
                      diskMap.put("avgResponseTime", avgRespTime);

                    }
                  }
                  // The list is also created here, so an extent with no statistics still yields an
                  // entry.
                  if (diskStatsList == null) {
                    diskStatsList = new ArrayList<>();
                  }
                  diskStatsList.add(diskMap);
                }
              }
            }
          }
        }
      } catch (Exception ex) {
        out.throwing(ex);
        exception.addMonitorException(ex.getMessage());
      }
    }
    return diskStatsList;
  }

  /**
   * Returns the cached array instance or, if none is cached, enumerates CIM_ComputerSystem and
   * keeps the instance whose Name equals the IP, ignoring case. Unlike modelRaid, it does not
   * compare the host name or check PrimaryOwnerName. The loop does not stop at a match, so the
   * last match wins, and with no match the result stays null and the next call enumerates again.
   */
  private CIMInstance getArrayInstance() {
    if (sco.raidInstance == null) {
      List<CIMInstance> instances = sco.enumerateInstance(
          new CIMObjectPath("CIM_ComputerSystem"), true, false, false,
          false, null);
      if (instances != null && !instances.isEmpty()) {
        for (CIMInstance arrayInst : instances) {
          out.fine(arrayInst.toString());
          String name = sco.getCIMPropertyValue(arrayInst, "Name");
          if (name.equalsIgnoreCase(builder.ipAddress)) {
            sco.raidInstance = arrayInst;
          }
          else {
            out.info("This instance is not matching added devices IpAddress. "
                + "IpAddress from instance : " + name + " Ipaddress in added "
                + "device: " + builder.ipAddress);
          }
        }
      }
    }
    return sco.raidInstance;
  }

  /**
   * Shorthand for numeric monitors.
   */
  private void parseRequest(
      List<Map> dataList, String monitor,
      List<StorageDataCollectionObject> storageDataCollectionObject, String key) {
    parseRequest(dataList, monitor, storageDataCollectionObject, key, true);
  }

  /**
   * Builds one result for the monitor with an entry for each map that holds the key. A null list
   * gives no entries, and the result is added only when its data list is non-null.
   */
  private void parseRequest(
      List<Map> dataList, String monitor,
      List<StorageDataCollectionObject> storageDataCollectionObject, String key,
      boolean isNumeric) {
    StorageDataCollectionObject sdco = new StorageDataCollectionObject(monitor);
    if (!isNumeric) {
      sdco.isNumeric = false;
    }
    if (dataList != null) {
      for (Map map : dataList) {
        parseRequest(map, sdco, key, "");
      }
    }
    if (sdco.getDataList() != null) {
      storageDataCollectionObject.add(sdco);
    }
  }

  /**
   * Single-map form used for array and total monitors, where instanceName is the label applied
   * when the map has no name of its own.
   */
  private void parseRequest(
      Map dataMap, String monitor,
      List<StorageDataCollectionObject> storageDataCollectionObject, String key,
      String instanceName) {
    StorageDataCollectionObject sdco = new StorageDataCollectionObject(monitor);
    parseRequest(dataMap, sdco, key, instanceName);
    if (sdco.getDataList() != null) {
      storageDataCollectionObject.add(sdco);
    }
  }

  /**
   * A map's own instanceName overrides the default label. If the key is missing, the map is logged
   * and skipped, so the monitor gets no entry for it.
   */
  private void parseRequest(
      Map dataMap, StorageDataCollectionObject sdco, String key,
      String instanceName) {
    if (dataMap.containsKey("instanceName")) {
      instanceName = String.valueOf(dataMap.get("instanceName"));
    }
    if (dataMap.containsKey(key)) {
      sdco.addMapToList(instanceName, dataMap.get(key));
    }
    else {
      out.info("DataMap does not contain key : " + key + "\nDataMap : "
          + dataMap);
    }
  }

  /**
   * Adds a long to the running total under key, starting from 0. The map is created on first use,
   * and the first call never looks up an existing value.
   */
  private void addTotalStatsMap(String key, long value) {
    long inMapValue = 0;
    if (totalStatsMap == null) {
      totalStatsMap = new HashMap();
    }
    else {
      if (totalStatsMap.containsKey(key)) {
        inMapValue = (long) totalStatsMap.get(key);
      }
    }
    totalStatsMap.put(key, inMapValue + value);
  }

  /**
   * Adds a double to the running total under key; for example, PortTotalIO receiving 12.5 and then
   * 7.5 holds 20.0.
   */
  private void addTotalStatsMap(String key, double value) {
    double inMapValue = 0;
    if (totalStatsMap == null) {
      totalStatsMap = new HashMap();
    }
    else {
      if (totalStatsMap.containsKey(key)) {
        inMapValue = (double) totalStatsMap.get(key);
      }
    }
    totalStatsMap.put(key, inMapValue + value);
  }

  /**
   * Delegates to the connection's close with false; call it once monitoring or modelling is
   * finished with this instance.
   */
  public void closeConnection() {
    sco.closeConnection(false);
  }
}
