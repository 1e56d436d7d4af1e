package com.me.opstor.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.me.opmanager.server.snmp.OPMSnmpAPIUtil;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.nms.poll.PollAPI;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.snmp.beans.SnmpTarget;
import com.adventnet.snmp.mibs.MibOperations;
import com.me.opstor.common.SANLogger;

import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

/**
 * Managed-object and polled-data helpers of the storage module.
 */
public class SANUtil {

	/** Components whose status changes also change the availability of their parent device. */
	public static final List<String> storageChildComponents = Arrays.asList("DISK", "Port", "FCSwitchPort", "RaidController", "RaidControllerPort", "Component");

	private static SANLogger out = new SANLogger(SANUtil.class.getName());

	private static final List<String> MO_FIELDS = Arrays.asList("name", "displayName", "type", "ipAddress", "category", "vendor", "isContainer");

	public static String convertToMoName(String name) {
		return name == null ? null : name.trim();
	}

	/** A device-unique name for a component: its name and the device's address. */
	public static String convertToMoName(String name, String ipAddress) {
		return convertToMoName(name) + "-" + ipAddress;
	}

	/** Creates and stores a managed object; keys other than the object's own fields become user properties. */
	public static ManagedObject createMO(Properties moProps) throws Exception {
		OpManagerObject mo = new OpManagerObject();
		mo.setName(moProps.getProperty("name"));
		mo.setDisplayName(moProps.getProperty("displayName", moProps.getProperty("name")));
		mo.setType(moProps.getProperty("type"));
		mo.setIpAddress(moProps.getProperty("ipAddress"));
		mo.setCategory(moProps.getProperty("category"));
		mo.setVendor(moProps.getProperty("vendor"));
		mo.setIsContainer(Boolean.parseBoolean(moProps.getProperty("isContainer")));
		for (Object key : moProps.keySet()) {
			if (!MO_FIELDS.contains(key)) {
				mo.setUserProperty(key.toString(), String.valueOf(moProps.get(key)));
			}
		}
		((TopoAPI) NmsUtil.getAPI("TopoAPI")).addObject(mo);
		return mo;
	}

	/** The device's polled data of that name, or null. */
	public static PolledData getPD(String moName, String pdName) throws Exception {
		Properties match = new Properties();
		match.setProperty("AGENT", moName);
		match.setProperty("NAME", pdName);
		Vector pds = ((PollAPI) NmsUtil.getAPI("PollAPI")).getObjects("PolledData", match);
		return pds.isEmpty() ? null : (PolledData) pds.get(0);
	}

	public static DataObject getStorageAdditionalProps(long moid) throws Exception {
		SelectQuery sq = new SelectQueryImpl(Table.getTable("StorageAdditionalProps"));
		sq.addSelectColumn(new Column("StorageAdditionalProps", "*"));
		sq.setCriteria(new Criteria(new Column("StorageAdditionalProps", "MOID"), moid, 0));
		return DataAccess.get(sq);
	}

	/**
	 * The SNMP target for the device's SNMP settings, by the same rules as the SNMP test
	 * connection: a snmpversion (else version) naming v1 or v2 gives a v2c target with COMMUNITY,
	 * PORT and TIMEOUT (both required); v3 gives a user target with USERNAME, SECURITYLEVEL (3
	 * auth and privacy, 1 auth only, else none), AUTHPROTOCOL (MD5, else SHA), AUTHPASSWORD,
	 * PRIVPROTOCOL (DES, else AES), PRIVPASSWORD and CONTEXTNAME, PORT 161 and TIMEOUT 3 by
	 * default. RETRIES defaults to 0. Null without props or without a version it knows.
	 */
	public SnmpTarget buildSNMPTarget(Properties moProps) {
		if (moProps == null) {
			out.warning("SANUtil || buildSNMPTarget || moProps are null, Hence returning target as null"); //NO i18N
			return null;
		}
		String version = moProps.getProperty("snmpversion") != null ? moProps.getProperty("snmpversion") : moProps.getProperty("version");
		if (version == null || version.isEmpty()) {
			return null;
		}
		version = version.toLowerCase();
		SnmpTarget target;
		if (version.contains("v1") || version.contains("v2")) {
			target = new SnmpTarget();
			target.setCommunity(moProps.getProperty("COMMUNITY"));
			target.setSnmpVersion(1);
			target.setTargetPort(Integer.parseInt(moProps.getProperty("PORT")));
			target.setTimeout(Integer.parseInt(moProps.getProperty("TIMEOUT")));
		} else if (version.contains("v3")) {
			target = new SnmpTarget(OPMSnmpAPIUtil.getInstance().getSnmpSessionForUtility("OpStorSNMPSession"), new MibOperations());
			target.setPrincipal(moProps.getProperty("USERNAME"));
			target.setTargetPort(Integer.parseInt(moProps.getOrDefault("PORT", "161").toString()));
			target.setTimeout(Integer.parseInt(moProps.getOrDefault("TIMEOUT", "3").toString()));
			target.setSnmpVersion(3);
			String level = moProps.get("SECURITYLEVEL") == null ? null : moProps.get("SECURITYLEVEL").toString();
			if (level == null) {
				out.warning("[ SANUtil - buildSNMPTarget ] Security Level is null");
			} else if (level.equals("3") || level.equals("1")) {
				target.setAuthProtocol(moProps.getProperty("AUTHPROTOCOL").equalsIgnoreCase("MD5") ? 21 : 22);
				target.setAuthPassword(moProps.getProperty("AUTHPASSWORD"));
				if (level.equals("3")) {
					target.setPrivProtocol(moProps.getProperty("PRIVPROTOCOL").contains("DES") ? 50 : 49);
					target.setPrivPassword(moProps.getProperty("PRIVPASSWORD"));
				}
				target.setSecurityLevel(Byte.parseByte(level));
			} else {
				target.setSecurityLevel((byte) 0);
			}
			String contextName = moProps.getProperty("CONTEXTNAME");
			if (contextName != null && !contextName.trim().isEmpty()) {
				target.setContextName(contextName);
			}
			target.create_v3_tables();
		} else {
			return null;
		}
		target.setTargetHost(moProps.getProperty("ipAddress"));
		Object retries = moProps.get("RETRIES");
		target.setRetries(retries != null && !retries.toString().trim().isEmpty() ? Integer.parseInt(retries.toString()) : 0);
		target.validateUser(true);
		return target;
	}

	/** MacroSAN disk health code: 0 Normal, 1 Warning, 2 Failed. */
	public static String getMacroSANDiskHealthState(String code) {
		return codeName(code, 0, "Normal", "Warning", "Failed");
	}

	/** MacroSAN disk state code: 0 online, 1 offline, 2 spare. */
	public static String getMacroSANDiskState(String code) {
		return codeName(code, 0, "online", "offline", "spare");
	}

	/** Synology diskStatus (SYNOLOGY-DISK-MIB). */
	public static String getSynologyDiskStatus(String code) {
		return codeName(code, 1, "Normal", "Initialized", "NotInitialized", "SystemPartitionFailed", "Crashed");
	}

	/** Synology raidStatus (SYNOLOGY-RAID-MIB). */
	public static String getSynologyRaidStatus(String code) {
		return codeName(code, 1, "Normal", "Repairing", "Migrating", "Expanding", "Deleting", "Creating", "RaidSyncing",
				"RaidParityChecking", "RaidAssembling", "Canceling", "Degrade", "Crashed", "DataScrubbing", "RaidDeploying",
				"RaidUnDeploying", "RaidMountCache", "RaidUnmountCache", "RaidExpandingUnfinishedSHR", "RaidConvertSHRToPool",
				"RaidMigrateSHR1ToSHR2", "RaidUnknownStatus");
	}

	/** Synology power status of a box or expansion unit: 1 Normal, 2 Failed. */
	public static String getSynologyPowerSupplyStatus(String code) {
		return codeName(code, 1, "Normal", "Failed");
	}

	/** The name of an enumerated code whose first value is first; "Unknown" for any other text. */
	private static String codeName(String code, int first, String... names) {
		try {
			int index = Integer.parseInt(code.trim()) - first;
			return index >= 0 && index < names.length ? names[index] : "Unknown";
		} catch (NumberFormatException | NullPointerException e) {
			return "Unknown";
		}
	}
}
