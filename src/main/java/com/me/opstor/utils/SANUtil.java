package com.me.opstor.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.nms.poll.PollAPI;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;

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
}
