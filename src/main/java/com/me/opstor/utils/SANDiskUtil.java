package com.me.opstor.utils;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.me.opmanager.server.license.StorageLicense;
import com.adventnet.persistence.Row;
import com.me.opstor.license.SANLicenseException;

import org.json.JSONObject;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * Disk drive helpers of the storage module.
 */
public class SANDiskUtil {

	/** Disk properties kept in the row's ADDITIONAL_DATA. */
	private static final String[] ADDITIONAL_KEYS = {"FIRMWARE_VERSION", "CONFIGURED_CAPACITY", "USED_CAPACITY", "FREE_CAPACITY", "POWER_SUPPLY_LEVEL", "PROTOCOL_VERSION"};

	/**
	 * Replaces the RAID's disk drive rows with the disks given (properties as the status pollers
	 * fill them: MO_NAME, MO_DISPLAY_NAME, MO_PARENT_NAME, MO_TYPE, MO_IS_CONTAINER, MODEL,
	 * SERIAL_NUMBER, DISK_TYPE, RAW_CAPACITY, ONLINE_STATE, SMART_STATUS, ...), creating the
	 * managed object of each disk not known yet.
	 */
	public static void updateDiskDrives(DataObject dataObject, String modelId, Long raidId, ArrayList<Properties> disks) throws Exception {
		TopoAPI topoApi = (TopoAPI) NmsUtil.getAPI("TopoAPI");
		dataObject.deleteRows("SANDiskDrive", new Criteria(new Column("SANDiskDrive", "RAID_ID"), raidId, Criteria.EQUAL));
		for (Properties disk : disks) {
			if (topoApi.getByName(disk.getProperty("MO_NAME")) == null) {
				Properties moProps = new Properties();
				moProps.put("name", disk.getProperty("MO_NAME"));
				moProps.put("displayName", disk.getProperty("MO_DISPLAY_NAME"));
				moProps.put("type", disk.getProperty("MO_TYPE"));
				moProps.put("isContainer", disk.getProperty("MO_IS_CONTAINER"));
				moProps.put("parentKey", disk.getProperty("MO_PARENT_NAME"));
				moProps.put("modelId", modelId);
				SANUtil.createMO(moProps);
			}
			JSONObject additional = new JSONObject();
			for (String key : ADDITIONAL_KEYS) {
				additional.put(key, disk.getProperty(key));
			}
			Row row = new Row("SANDiskDrive");
			row.set("RAID_ID", raidId);
			row.set("NAME", disk.getProperty("MO_DISPLAY_NAME"));
			row.set("STATUS", disk.getProperty("ONLINE_STATE"));
			row.set("DISK_ID", disk.getProperty("MO_NAME"));
			row.set("HEALTH_STATUS", disk.getProperty("SMART_STATUS"));
			row.set("DISK_TYPE", disk.getProperty("DISK_TYPE"));
			row.set("MODEL", disk.getProperty("MODEL"));
			row.set("SERIAL_NO", disk.getProperty("SERIAL_NUMBER"));
			row.set("RAW_CAPACITY", disk.getProperty("RAW_CAPACITY"));
			row.set("PARENT_NAME", disk.getProperty("MO_PARENT_NAME"));
			row.set("ADDITIONAL_DATA", additional.toString());
			dataObject.addRow(row);
		}
	}

	/**
	 * Adds a disk of a RAID being modelled (properties MO_NAME, MO_DISPLAY_NAME, MO_PARENT_NAME,
	 * MO_TYPE, MO_IS_CONTAINER, PARENT_ID, ONLINE_STATE, HEALTH_STATE, DISK_TYPE, MODEL,
	 * SERIAL_NUMBER, RAW_CAPACITY and more, kept in ADDITIONAL_DATA): its managed object and its
	 * SANDiskDrive row. The disks stored and staged may not go beyond the number the host's licence
	 * allows: then SANLicenseException is thrown and nothing is added.
	 */
	public static void addDiskDrive(DataObject dataObject, String modelId, Properties disk) throws SANLicenseException, Exception {
		int disks = 0;
		for (Iterator<Row> staged = dataObject.getRows("SANDiskDrive"); staged.hasNext(); staged.next()) {
			disks++;
		}
		try (PreparedStatement ps = RelationalAPI.getInstance().getConnection().prepareStatement("SELECT COUNT(*) FROM SANDiskDrive")) {
			ResultSet rs = ps.executeQuery();
			rs.next();
			disks += rs.getInt(1);
		}
		int licensed = StorageLicense.getLicensedDiskCount();
		if (disks + 1 > licensed) {
			throw new SANLicenseException("The licence allows " + licensed + " disks; " + disk.get("MO_NAME") + " would be disk " + (disks + 1));
		}
		Properties moProps = new Properties();
		moProps.put("name", disk.get("MO_NAME"));
		moProps.put("displayName", disk.get("MO_DISPLAY_NAME"));
		moProps.put("type", disk.get("MO_TYPE"));
		moProps.put("isContainer", disk.get("MO_IS_CONTAINER"));
		moProps.put("parentKey", disk.get("MO_PARENT_NAME"));
		moProps.put("modelId", modelId);
		SANUtil.createMO(moProps);
		JSONObject additional = new JSONObject();
		for (Object key : disk.keySet()) {
			if (!ADDED_KEYS.contains(key)) {
				additional.put(key.toString(), String.valueOf(disk.get(key)));
			}
		}
		Row row = new Row("SANDiskDrive");
		row.set("RAID_ID", disk.get("PARENT_ID"));
		row.set("NAME", disk.get("MO_DISPLAY_NAME"));
		row.set("STATUS", disk.get("ONLINE_STATE"));
		row.set("DISK_ID", disk.get("MO_NAME"));
		row.set("HEALTH_STATUS", disk.get("HEALTH_STATE"));
		row.set("DISK_TYPE", disk.get("DISK_TYPE"));
		row.set("MODEL", disk.get("MODEL"));
		row.set("SERIAL_NO", disk.get("SERIAL_NUMBER"));
		row.set("RAW_CAPACITY", disk.get("RAW_CAPACITY"));
		row.set("PARENT_NAME", disk.get("MO_PARENT_NAME"));
		row.set("ADDITIONAL_DATA", additional.toString());
		dataObject.addRow(row);
	}

	/** Disk properties addDiskDrive writes to the managed object or their own columns. */
	private static final List<String> ADDED_KEYS = Arrays.asList("MO_NAME", "MO_DISPLAY_NAME", "MO_TYPE", "MO_IS_CONTAINER", "MO_PARENT_NAME", "PARENT_ID", "ONLINE_STATE", "HEALTH_STATE", "DISK_TYPE", "MODEL", "SERIAL_NUMBER", "RAW_CAPACITY");
}
