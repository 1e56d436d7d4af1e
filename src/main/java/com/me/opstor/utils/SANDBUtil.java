package com.me.opstor.utils;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.opstor.common.SANLogger;
import com.zoho.mickey.ds.Record;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Table helpers of the storage module.
 */
public class SANDBUtil {

	private static SANLogger out = new SANLogger(SANDBUtil.class.getName());

	/** Name, display name, device id and port count of every FC switch. */
	public static List<Map<String, String>> getAllFCSwitchDetails(String userName) {
		List<Map<String, String>> switches = new ArrayList<>();
		try (PreparedStatement ps = RelationalAPI.getInstance().getConnection().prepareStatement("SELECT m.NAME, m.DISPLAYNAME, f.DEVICE_ID, f.NO_OF_PORTS FROM FcFaSwitch f JOIN ManagedObject m ON m.MOID = f.DEVICE_ID ORDER BY m.NAME")) {
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				Map<String, String> sw = new HashMap<>();
				sw.put("name", rs.getString(1));
				sw.put("displayName", rs.getString(2));
				sw.put("deviceID", rs.getString(3));
				sw.put("NO_OF_PORTS", rs.getString(4));
				switches.add(sw);
			}
		} catch (Exception e) {
			out.throwing(e);
		}
		return switches;
	}

	/** Queues a SanManagedObject record for the managed object and returns its id. */
	public static long addSanManagedObjectRow(Map<String, List<Record>> recordList, DataObject dataObject, String name, String parent, String location, String addedTime, String type) throws Exception {
		ManagedObject mo = ((TopoAPI) NmsUtil.getAPI("TopoAPI")).getByName(name);
		Row row = new Row("SanManagedObject");
		row.set("DEVICE_ID", mo.getMoID());
		row.set("NAME", name);
		row.set("PARENT", parent);
		row.set("LOCATION", location);
		row.set("ADDED_TIME", Long.parseLong(addedTime));
		row.set("TYPE", type);
		queue(recordList, row);
		return mo.getMoID();
	}

	public static void addProductInfoRow(Map<String, List<Record>> recordList, DataObject dataObject, long deviceId, String vendor, String model, String manufacturer, String fwVersion, String description, String serialNo, String type) throws Exception {
		Row row = new Row("ProductInfo");
		row.set("DEVICE_ID", deviceId);
		row.set("VENDOR", vendor);
		row.set("MODEL", model);
		row.set("MANUFACTURER", manufacturer);
		row.set("FW_VER", fwVersion);
		row.set("PRODUCT_DESC", description);
		row.set("SERIAL_NO", serialNo);
		row.set("TYPE", type);
		queue(recordList, row);
	}

	private static void queue(Map<String, List<Record>> recordList, Row row) {
		recordList.computeIfAbsent(row.getTableName(), k -> new ArrayList<>()).add(Record.from(row.getColumns(), row.getValues()));
	}

	/** Sets the column of the table's rows that match every key column (column name to value). */
	public static int updateCellValueBasedOnDeviceId(DataObject dataObject, Hashtable keyColumns, String table, String column, String value) throws Exception {
		StringBuilder sql = new StringBuilder("UPDATE " + table + " SET " + column + " = ? WHERE 1 = 1");
		List<Object> params = new ArrayList<>();
		params.add(value);
		for (Object key : keyColumns.keySet()) {
			if (!key.equals(column)) {
				sql.append(" AND ").append(key).append(" = ?");
				params.add(keyColumns.get(key));
			}
		}
		return RelationalAPI.getInstance().executeUpdate(sql.toString(), params);
	}

	/** Sets the managed object's status; available devices are cleared (5), others down (1). */
	public static void updateAvailabilityForMO(String moName, int status, boolean available) throws Exception {
		TopoAPI topoApi = (TopoAPI) NmsUtil.getAPI("TopoAPI");
		ManagedObject mo = topoApi.getByName(moName);
		if (mo != null) {
			mo.setStatus(status);
			topoApi.updateObject(mo);
		}
	}
}
