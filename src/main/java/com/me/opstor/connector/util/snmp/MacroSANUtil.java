/*
 * Builds an inventory of a MacroSAN array over SNMP: getInstance prepares one SNMP target and one
 * StorageObject, and modelRaid then walks a fixed sequence of table reads (array, disks, pools,
 * LUNs, ports), turning each response row into a component registered in that StorageObject. All
 * reads share the single target, resetting its OID list before each walk. The array row read first
 * supplies the parent name and id used by the later components, so the call order matters. Errors
 * in any one section are logged and added to the shared StorageException, and the remaining
 * sections still run.
 */
package com.me.opstor.connector.util.snmp;

import com.adventnet.snmp.beans.SnmpTarget;
import com.adventnet.snmp.snmp2.SnmpVarBind;
import com.me.opstor.common.SANLogger;
import com.me.opstor.constants.StorageInstanceBuilder;
import com.me.opstor.constants.StorageSNMPOID;
import com.me.opstor.framework.StorageObject;
import com.me.opstor.framework.component.DiskComponent;
import com.me.opstor.framework.component.LunComponent;
import com.me.opstor.framework.component.PortComponent;
import com.me.opstor.framework.component.RaidComponent;
import com.me.opstor.framework.component.StoragePoolComponent;
import com.me.opstor.framework.exception.StorageException;
import com.me.opstor.utils.SANUtil;
import com.me.opstor.utils.SnmpUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MacroSANUtil
{
	private final SANLogger out = new SANLogger(MacroSANUtil.class.getName());
	private StorageInstanceBuilder builder = null;
	private StorageObject storageObj = null;
	/**
	 * Set by modelRaidInfo and read by the disk, pool, LUN and port methods as the parent, so it
	 * must be filled before they run.
	 */
	RaidComponent raidInfoObject = null;
	/**
	 * One SNMP target shared by every model method; each replaces its OID list, so the reads must
	 * run one after another, not concurrently.
	 */
	SnmpTarget target = null;
	/**
	 * Collects per-section parser errors so that a failed section does not stop the whole
	 * modelling run.
	 */
	private StorageException exception = null;

	/**
	 * Factory that wires the builder, a fresh StorageObject and an SNMP target built from the
	 * device properties; modelRaid should be called on the returned instance.
	 */
	public static MacroSANUtil getInstance(final StorageInstanceBuilder builder, final StorageException exception) throws Exception {
		final MacroSANUtil util = new MacroSANUtil();
		util.builder = builder;
		util.storageObj = new StorageObject(builder, exception);
		util.target = new SANUtil().buildSNMPTarget(builder.deviceProps);
		// Records the version the target actually uses, writing "v3" for SNMP version 3 and "v2"
		// for anything else.
		builder.deviceProps.setProperty("snmpVersion", util.target.getSnmpVersion()==3?"v3":"v2");
		util.exception = exception;
		return util;
	}
	
	/**
	 * The returned list always holds exactly one StorageObject, with all discovered components
	 * registered inside it.
	 */
	public List<StorageObject> modelRaid() throws Exception
	{
		List<StorageObject> arrayObjects = new ArrayList<>();
		arrayObjects.add(this.storageObj);
		// Must run first because the later sections copy raidInfoObject's name and id as their
		// parent.
		modelRaidInfo();
		modelDisks();
		modelPools();
		modelLuns();
		modelPorts();
		// Reached even when a section fails, since each model method catches its own exceptions.
		target.releaseResources();
		return arrayObjects;
	}
	
	/**
	 * Reads the port table by position: name, id, WWN, speed, then a link-status code.
	 */
	private void modelPorts()
	{
		try
		{
			target.setObjectIDList(StorageSNMPOID.MACROSAN_PORT_ATTRIBUTES);
			SnmpVarBind varBinds[][] = target.snmpGetAllVariableBindings();
			if(varBinds!=null)
			{
				for(SnmpVarBind []snmpVarBinds : varBinds)
				{
					if(snmpVarBinds!=null)
					{
						String[] responseData = SnmpUtil.processResponse(snmpVarBinds);
						out.fine("[MacroSAN] Port Response Data: "+Arrays.toString(responseData));
						PortComponent portObject = new PortComponent();
						portObject.name=responseData[0];
						portObject.id=responseData[1];
						portObject.wwn=responseData[2];
						portObject.speed=responseData[3];
						// Status code "0" maps to Disconnected and "1" to Connected; any other
						// value or null gives NA.
						String status=responseData[4];
						if(status!=null)
						{
							switch(status)
							{
							case "0":
								portObject.status="Disconnected";
								break;
							case "1":
								portObject.status="Connected";
								break;
							default:
								portObject.status="NA";
								break;
							}
						}else
						{
							portObject.status="NA";
						}
						// Uses the array row from modelRaidInfo; with no array row this
						// dereference throws and the section's catch records it.
						portObject.parentName=raidInfoObject.name;
						portObject.parentId=raidInfoObject.id;
						storageObj.registerComponent(portObject.id, portObject);
					}
				}
			}
		}
		catch (Exception e)
		{
			out.warning("[MacroSANUtil][modelPorts]"+"Exception occured while modelling PORTS"+", Message : "+e.getMessage());
			out.throwing(e);
			exception.addParserException(2, e.getMessage());
		}
	}
	
	/**
	 * Reads the LUN table by position; the LUN name doubles as its id, and column 5 is not read.
	 */
	private void modelLuns()
	{
		try
		{
			target.setObjectIDList(StorageSNMPOID.MACROSAN_LUN_ATTRIBUTES);
			SnmpVarBind varBinds[][] = target.snmpGetAllVariableBindings();
			if(varBinds!=null)
			{
				for(SnmpVarBind []snmpVarBinds : varBinds)
				{
					if(snmpVarBinds!=null)
					{
						String[] responseData = SnmpUtil.processResponse(snmpVarBinds);
						out.fine("[MacroSAN] Lun Response Data: "+Arrays.toString(responseData));
						LunComponent lunObject = new LunComponent();
						lunObject.name=responseData[0];
						lunObject.id=lunObject.name;
						// Capacities arrive as GB strings and pass through convertToBytes, which
						// yields "0" for values it cannot parse.
						lunObject.configuredCapacity=convertToBytes(responseData[1]);
						lunObject.usedCapacity=convertToBytes(responseData[2]);
						lunObject.freeCapacity=convertToBytes(responseData[3]);
						// Health code "0" becomes OK and "1" becomes Failure; any other value or
						// null gives NA.
						String healthStatus=responseData[4];
						if(healthStatus!=null)
						{
							switch(healthStatus)
							{
							case "0":
								lunObject.healthstatus="OK";
								break;
							case "1":
								lunObject.healthstatus="Failure";
								break;
							default:
								lunObject.healthstatus="NA";
								break;
							}
						}else
						{
							lunObject.healthstatus="NA";
						}
						lunObject.parentName=raidInfoObject.name;
						lunObject.parentId=raidInfoObject.id;
						lunObject.type=responseData[6];
						storageObj.registerComponent(lunObject.id, lunObject);
					}
				}
			}
		}
		catch (Exception e)
		{
			out.warning("[MacroSANUtil][modelLuns]"+"Exception occured while modelling LUNS"+", Message : "+e.getMessage());
			out.throwing(e);
			exception.addParserException(15, e.getMessage());
		}
	}

	/**
	 * Reads the pool table by position; column 1 is skipped, and the pool name doubles as its id.
	 */
	private void modelPools()
	{
		try
		{
			target.setObjectIDList(StorageSNMPOID.MACROSAN_POOL_ATTRIBUTES);
			SnmpVarBind varBinds[][] = target.snmpGetAllVariableBindings();
			if(varBinds!=null)
			{
				for(SnmpVarBind []snmpVarBinds : varBinds)
				{
					if(snmpVarBinds!=null)
					{
						String[] responseData = SnmpUtil.processResponse(snmpVarBinds);
						out.fine("[MacroSAN] Pool Response Data: "+Arrays.toString(responseData));
						StoragePoolComponent poolObject = new StoragePoolComponent();
						poolObject.name=responseData[0];
						poolObject.id=poolObject.name;
						poolObject.totalCapacity=convertToBytes(responseData[2]);
						poolObject.usedCapacity=convertToBytes(responseData[3]);
						poolObject.freeCapacity=convertToBytes(responseData[4]);
						// Type code "0" maps to Traditional, "1" to Intelligent and "2" to
						// HotCache; any other value or null gives NA.
						String type=responseData[5];
						if(type!=null)
						{
							switch(type)
							{
							case "0":
								poolObject.type="Traditional";
								break;
							case "1":
								poolObject.type="Intelligent";
								break;
							case "2":
								poolObject.type="HotCache";
								break;
							default:
								poolObject.type="NA";
								break;
							}
						}else
						{
							poolObject.type="NA";
						}
						poolObject.parentName=raidInfoObject.name;
						poolObject.parentId=raidInfoObject.id;
						
						storageObj.registerComponent(poolObject.id, poolObject);
					}
				}
			}
		}
		catch (Exception e)
		{
			out.warning("[MacroSANUtil][modelPools]"+"Exception occured while modelling POOLS"+", Message : "+e.getMessage());
			out.throwing(e);
			exception.addParserException(8, e.getMessage());
		}
	}

	/**
	 * Reads the array-level table; if it returns several rows, each is registered but
	 * raidInfoObject ends up holding the last one, which then parents all later components.
	 */
	private void modelRaidInfo()
	{
		try
		{
			target.setObjectIDList(StorageSNMPOID.MACROSAN_RAID_ATTRIBUTES);
			SnmpVarBind varBinds[][] = target.snmpGetAllVariableBindings();
			if(varBinds!=null)
			{
				for(SnmpVarBind []snmpVarBinds : varBinds)
				{
					if(snmpVarBinds!=null)
					{
						String[] responseData = SnmpUtil.processResponse(snmpVarBinds);
						out.fine("[MacroSAN] Raid Response Data: "+Arrays.toString(responseData));
						raidInfoObject = new RaidComponent();
						raidInfoObject.name=responseData[0];
						raidInfoObject.id=raidInfoObject.name;
						raidInfoObject.rawCapacity=convertToBytes(responseData[2]);
						raidInfoObject.usedCapacity=convertToBytes(responseData[3]);
						raidInfoObject.freeCapacity=convertToBytes(responseData[4]);
						raidInfoObject.manufacturer=responseData[5];
						raidInfoObject.model=responseData[6];
						raidInfoObject.serialNumber=responseData[7];
						raidInfoObject.version=responseData[8];
						raidInfoObject.vendor="MacroSAN";
						// Configured capacity is taken to be the raw capacity; no separate value
						// is read for it.
						raidInfoObject.configuredCapacity=raidInfoObject.rawCapacity;
						storageObj.registerComponent(raidInfoObject.id, raidInfoObject);
					}
				}
			}
		}
		catch (Exception e)
		{
			out.warning("[MacroSANUtil][modelRaidInfo]"+"Exception occured while modelling RAID"+", Message : "+e.getMessage());
			out.throwing(e);
			exception.addParserException(0, e.getMessage());
		}
	}

	/**
	 * Reads the disk table by position and counts each registered disk on the array component;
	 * unlike the other sections, it logs null responses and null rows.
	 */
	private void modelDisks()
	{
		try
		{
			target.setObjectIDList(StorageSNMPOID.MACROSAN_DISK_ATTRIBUTES);
			SnmpVarBind varBinds[][] = target.snmpGetAllVariableBindings();
			if(varBinds!=null)
			{
				for(SnmpVarBind []snmpVarBinds : varBinds)
				{
					if(snmpVarBinds!=null)
					{
						String[] responseData = SnmpUtil.processResponse(snmpVarBinds);
						out.fine("[MacroSAN] Disk Response Data: "+Arrays.toString(responseData));
						DiskComponent disk = new DiskComponent();
						disk.name=responseData[0];
						String type=responseData[1];
						// When the type column is null the switch is skipped, so diskType keeps
						// the DiskComponent default instead of NA.
						if(type!=null)
						{
							switch(type)
							{
							case "1":
								disk.diskType="SATA HDD";
								break;
							case "2":
								disk.diskType="SAS HDD";
								break;
							case "3":
								disk.diskType="SATA SSD";
								break;
							case "4":
								disk.diskType="SAS SSD";
								break;
							case "5":
								disk.diskType="NVMe SSD";
								break;
							default:
								disk.diskType="NA";
								break;
							}
						}
						disk.rawCapacity=convertToBytes(responseData[2]);
						// Health and online-state codes are translated by SANUtil helpers rather
						// than inline switches.
						disk.healthStatus=SANUtil.getMacroSANDiskHealthState(responseData[3]);
						disk.manufacturer=responseData[4];
						disk.model=responseData[5];
						disk.serialNumber=responseData[6];
						disk.onlineStatus=SANUtil.getMacroSANDiskState(responseData[7]);
						disk.speed=responseData[8];
						disk.id=disk.name;
						storageObj.registerComponent(disk.id, disk);
						// Disk count grows by one per non-null row, so a duplicate row is counted
						// twice.
						raidInfoObject.addDiskCount();
					}
					else
					{
						out.warning("[MacroSANUtil][modelDisks]"+"snmpvarbind[] for disk is null");
					}
				}
			}
			else
			{
				out.warning("[MacroSANUtil][modelDisks]"+"Response from storage device for disk is null");
			}
		}
		catch (Exception e)
		{
			out.warning("[MacroSANUtil][modelDisks]"+"Exception occured while modelling DISKS"+", Message : "+e.getMessage());
			out.throwing(e);
			exception.addParserException(7, e.getMessage());
		}
	}
	
	// Converts a value given in GB to bytes
	private String convertToBytes(String capacityInGB)
	{
		// Any failure, such as a null input throwing NullPointerException or non-numeric text
		// throwing NumberFormatException, falls to the catch and yields "0".
		try
		{
			// Strips everything from the first "GB" on and multiplies by 1048576 × 1024 = 2^30;
			// for example "2GB" becomes 2.0 × 1073741824, which Double formats as "2.147483648E9".
			return ""+(Double.parseDouble(capacityInGB.split("GB")[0])*1.048576E06*1024.0);
		}
		catch (Exception e)
		{
			out.warning("[MacroSANUtil][convertToBytes]"+"Exception occured while converting capacity to bytes"+", Value: "+capacityInGB+" Message : "+e.getMessage());
			out.throwing(e);
			// Returning "0" keeps the component usable, with the failure visible only in the log.
			return "0";
		}
	}
}
