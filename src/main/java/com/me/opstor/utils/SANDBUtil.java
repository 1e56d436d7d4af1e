/*
 * Reads and writes the storage module's tables in three ways: plain JDBC on RelationalAPI
 * connections for lookups and one direct UPDATE, rows placed on a caller's DataObject, and Record
 * lists queued by table name. stageRow is the hub of the DataObject path. It hands back one row
 * per key, so several setters, here and in the other utils, fill columns of the same Raid,
 * FcFaSwitch, Port or FcInfo row in any order. Methods that build a Row with new always add a
 * fresh row, so calling them twice for one key stages two rows. Managed objects are looked up by
 * name through TopoAPI, and their MOID serves as DEVICE_ID.
 */
package com.me.opstor.utils;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.opstor.common.SANLogger;
import com.zoho.mickey.ds.Record;

import org.json.JSONObject;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Table helpers of the storage module.
 */
public class SANDBUtil {

	/**
	 * Only getAllFCSwitchDetails logs and swallows its errors; the other methods throw.
	 */
	private static SANLogger out = new SANLogger(SANDBUtil.class.getName());

	/** Name, display name, device id and port count of every FC switch. */
	public static List<Map<String, String>> getAllFCSwitchDetails(String userName) {
		List<Map<String, String>> switches = new ArrayList<>();
		// The inner join keeps only switches that have a ManagedObject whose MOID is the
		// DEVICE_ID. Every value, ids and port counts included, is read as a string, and rows come
		// sorted by managed object name.
		try (Connection conn = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = conn.prepareStatement("SELECT m.NAME, m.DISPLAYNAME, f.DEVICE_ID, f.NO_OF_PORTS FROM FcFaSwitch f JOIN ManagedObject m ON m.MOID = f.DEVICE_ID ORDER BY m.NAME")) {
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
			// Any failure, even one partway through the rows, is only logged, and the switches
			// read so far are returned, so an empty list can mean either an error or no switches.
			out.throwing(e);
		}
		return switches;
	}

	/** Queues a SanManagedObject record for the managed object and returns its id. */
	public static long addSanManagedObjectRow(Map<String, List<Record>> recordList, DataObject dataObject, String name, String parent, String location, String addedTime, String type) throws Exception {
		// The name must belong to an existing managed object, whose MOID becomes both DEVICE_ID
		// and the return value.
		ManagedObject mo = ((TopoAPI) NmsUtil.getAPI("TopoAPI")).getByName(name);
		Row row = new Row("SanManagedObject");
		row.set("DEVICE_ID", mo.getMoID());
		row.set("NAME", name);
		row.set("PARENT", parent);
		row.set("LOCATION", location);
		// A non-numeric addedTime throws here, before anything is queued.
		row.set("ADDED_TIME", Long.parseLong(addedTime));
		row.set("TYPE", type);
		queue(recordList, row);
		return mo.getMoID();
	}

	/**
	 * Queued variant of the ProductInfo row; unlike the DataObject variant further down, it also
	 * sets TYPE.
	 */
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
		// Records are grouped by table name, each list created on first use and kept in call
		// order. Nothing is written to the database here.
		recordList.computeIfAbsent(row.getTableName(), k -> new ArrayList<>()).add(Record.from(row.getColumns(), row.getValues()));
	}

	/** Sets the column of the table's rows that match every key column (column name to value). */
	public static int updateCellValueBasedOnDeviceId(DataObject dataObject, Hashtable keyColumns, String table, String column, Object value) throws Exception {
		// WHERE 1 = 1 lets every key be appended as AND. For example, keys {DEVICE_ID=7} with
		// column STATUS give UPDATE t SET STATUS = ? WHERE 1 = 1 AND DEVICE_ID = ? with params
		// [value, 7]. An empty key table matches every row of the table.
		StringBuilder sql = new StringBuilder("UPDATE " + table + " SET " + column + " = ? WHERE 1 = 1");
		List<Object> params = new ArrayList<>();
		params.add(value);
		for (Object key : keyColumns.keySet()) {
			// A key naming the column being set is skipped, so it is not also used as a filter,
			// and placeholders and params stay in step.
			if (!key.equals(column)) {
				sql.append(" AND ").append(key).append(" = ?");
				params.add(keyColumns.get(key));
			}
		}
		// Writes to the database at once rather than staging, and returns the int executeUpdate
		// gives.
		return RelationalAPI.getInstance().executeUpdate(sql.toString(), params);
	}

	/** Sets the managed object's status (5 clear, 1 down); available is not read, the status alone decides. */
	public static void updateAvailabilityForMO(String moName, int status, boolean available) throws Exception {
		TopoAPI topoApi = (TopoAPI) NmsUtil.getAPI("TopoAPI");
		ManagedObject mo = topoApi.getByName(moName);
		// An unknown name is ignored without error.
		if (mo != null) {
			mo.setStatus(status);
			topoApi.updateObject(mo);
		}
	}

	/**
	 * The severity of the latest event raised for the entity from that source, or -1 when there
	 * is none.
	 */
	public static int getOldSeverity(String source, String entity) throws Exception {
		// The highest ID is taken as the latest event; EMCVNXBlockUtil compares this value with
		// the new severity.
		try (Connection conn = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = conn.prepareStatement("SELECT SEVERITY FROM Event WHERE SOURCE = ? AND ENTITY = ? ORDER BY ID DESC LIMIT 1")) {
			ps.setString(1, source);
			ps.setString(2, entity);
			ResultSet rs = ps.executeQuery();
			return rs.next() ? rs.getInt(1) : -1;
		}
	}

	/** The value column of the table's row whose key column holds the id, or null. */
	public static Object getCellValueFromDeviceId(Long deviceId, String table, String keyColumn, String valueColumn) throws Exception {
		try (Connection conn = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = conn.prepareStatement("SELECT " + valueColumn + " FROM " + table + " WHERE " + keyColumn + " = ?")) {
			ps.setObject(1, deviceId);
			ResultSet rs = ps.executeQuery();
			// Only the first row is read, so null means either no matching row or a null value.
			return rs.next() ? rs.getObject(1) : null;
		}
	}

	/** The table's rows that match every key column (column name to value). */
	public static DataObject getDataObjectFromCriteriaHash(Hashtable<Object, Object> keyColumns, String table) throws Exception {
		Criteria criteria = null;
		for (Map.Entry<Object, Object> key : keyColumns.entrySet()) {
			Column column = new Column(table, key.getKey().toString());
			// Each key column is joined with AND onto the criteria built so far, with key names
			// taken by toString.
			criteria = criteria == null ? new Criteria(column, key.getValue(), Criteria.EQUAL) : criteria.and(column, key.getValue(), Criteria.EQUAL);
		}
		SelectQuery query = new SelectQueryImpl(Table.getTable(table));
		// Column * selects every column of the table.
		query.addSelectColumn(new Column(table, "*"));
		query.setCriteria(criteria);
		return DataAccess.get(query);
	}

	/**
	 * The row of the table with these key values, staged in the data object: the one already
	 * staged there, else one that updates the stored row, else a new row. The caller sets the
	 * other columns on it.
	 */
	static Row stageRow(DataObject dataObject, String table, Object... keyValues) throws Exception {
		// Keys come in name, value pairs, for example "RAID_ID", 7L, "POOL_ID", "2". The
		// DataObject is searched first, so a second call with the same keys returns the same row
		// without any database query.
		Iterator<Row> staged = dataObject.getRows(table);
		while (staged.hasNext()) {
			Row row = staged.next();
			boolean same = true;
			for (int i = 0; i < keyValues.length; i += 2) {
				// Values are compared as text, so a Long 7 matches a row holding Integer or String
				// 7, and a null key value matches a column holding null.
				same &= String.valueOf(keyValues[i + 1]).equals(String.valueOf(row.get((String) keyValues[i])));
			}
			if (same) {
				return row;
			}
		}
		// The row is not staged yet, so the new row gets only the key columns, and a count query
		// over the same keys chooses between update and add.
		Row row = new Row(table);
		StringBuilder sql = new StringBuilder("SELECT COUNT(*) FROM " + table + " WHERE 1 = 1");
		List<Object> params = new ArrayList<>();
		for (int i = 0; i < keyValues.length; i += 2) {
			row.set((String) keyValues[i], keyValues[i + 1]);
			sql.append(" AND ").append(keyValues[i]).append(" = ?");
			params.add(keyValues[i + 1]);
		}
		try (Connection conn = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = conn.prepareStatement(sql.toString())) {
			RelationalAPI.bind(ps, params);
			ResultSet rs = ps.executeQuery();
			// COUNT(*) always yields one row, so the result of next() is not checked.
			rs.next();
			if (rs.getInt(1) > 0) {
				// A stored row exists, so this row is staged as its update, and the columns the
				// caller sets next go onto it.
				dataObject.updateRow(row);
			} else {
				dataObject.addRow(row);
			}
		}
		return row;
	}

	/** Sets the RAID's drive count. */
	public static void updateRaidDriveCount(DataObject dataObject, Long deviceId, int noOfDrives) throws Exception {
		// Shares the staged Raid row with addRaidRow and updateRaidCapacity.
		stageRow(dataObject, "Raid", "DEVICE_ID", deviceId).set("NO_OF_DRIVES", noOfDrives);
	}

	/** Sets the RAID's raw (system), configured, used and free capacities. */
	public static void updateRaidCapacity(DataObject dataObject, Long deviceId, String rawCapacity, double configuredCapacity, double usedCapacity, double freeCapacity) throws Exception {
		Row row = stageRow(dataObject, "Raid", "DEVICE_ID", deviceId);
		row.set("SYSTEM_CAPACITY", rawCapacity);
		// Capacities are stored as text via String.valueOf; for example, 1.5 becomes "1.5".
		row.set("CONFIG_CAPACITY", String.valueOf(configuredCapacity));
		row.set("USED_CAPACITY", String.valueOf(usedCapacity));
		row.set("FREE_CAPACITY", String.valueOf(freeCapacity));
	}

	/** Stages the SanManagedObject row of the managed object of that name and returns its id (MOID). */
	public static long addSanManagedObjectRow(DataObject dataObject, String name, String parent, String location, String addedTime) throws Exception {
		// Unlike the queued variant above, TYPE comes from the managed object and the row is added
		// with addRow rather than staged, so a second call for the same name adds a second row.
		ManagedObject mo = ((TopoAPI) NmsUtil.getAPI("TopoAPI")).getByName(name);
		Row row = new Row("SanManagedObject");
		row.set("DEVICE_ID", mo.getMoID());
		row.set("NAME", name);
		row.set("PARENT", parent);
		row.set("LOCATION", location);
		row.set("ADDED_TIME", Long.parseLong(addedTime));
		row.set("TYPE", mo.getType());
		dataObject.addRow(row);
		return mo.getMoID();
	}

	public static void addTechSupportInfoRow(DataObject dataObject, long deviceId, String contact, String phone, String email, String supportUrl, String comments) {
		Row row = new Row("TechSupportInfo");
		row.set("DEVICE_ID", deviceId);
		row.set("CONTACT", contact);
		row.set("PHONE", phone);
		row.set("EMAIL", email);
		row.set("SUPPORT_URL", supportUrl);
		row.set("COMMENTS", comments);
		dataObject.addRow(row);
	}

	/** The WWN of a device (a switch). */
	public static void addFcInfoRow(DataObject dataObject, long deviceId, String wwn) throws Exception {
		// Staged, so a later call for the same device overwrites WWN on the same row.
		stageRow(dataObject, "FcInfo", "DEVICE_ID", deviceId).set("WWN", wwn);
	}

	/** The WWN, name, parent and kind of an FC port; the WWN is also set on the port's Port row. */
	public static void addFcInfoRow(DataObject dataObject, long deviceId, String wwn, String name, String parent, String fcType) throws Exception {
		Row row = stageRow(dataObject, "FcInfo", "DEVICE_ID", deviceId);
		row.set("WWN", wwn);
		row.set("NAME", name);
		row.set("PARENT", parent);
		row.set("FC_TYPE", fcType);
		// The port's Port row also gets the WWN. It is staged, so addPortRow and
		// addCiscoSwitchPortRow fill that same row.
		stageRow(dataObject, "Port", "DEVICE_ID", deviceId).set("WWN", wwn);
	}

	/**
	 * Added rather than staged, and without TYPE.
	 */
	public static void addProductInfoRow(DataObject dataObject, long deviceId, String vendor, String model, String manufacturer, String fwVersion, String description, String serialNo) {
		Row row = new Row("ProductInfo");
		row.set("DEVICE_ID", deviceId);
		row.set("VENDOR", vendor);
		row.set("MODEL", model);
		row.set("MANUFACTURER", manufacturer);
		row.set("FW_VER", fwVersion);
		row.set("PRODUCT_DESC", description);
		row.set("SERIAL_NO", serialNo);
		dataObject.addRow(row);
	}

	/** The switch's port count, statuses and fabric name (its FcFaSwitch row). */
	public static void addFCSwitchRow(DataObject dataObject, long deviceId, String noOfPorts, String operStatus, String adminStatus, String fabricName) throws Exception {
		Row row = stageRow(dataObject, "FcFaSwitch", "DEVICE_ID", deviceId);
		// The row is already staged by now, so a non-numeric noOfPorts throws and leaves the row
		// in the DataObject holding only its key.
		row.set("NO_OF_PORTS", Integer.parseInt(noOfPorts));
		row.set("OPER_STATUS", operStatus);
		row.set("ADMIN_STATUS", adminStatus);
		row.set("FABRIC_NAME", fabricName);
	}

	/** The switch's fabric-element (FC management MIB) data, on the same FcFaSwitch row. */
	public static void addFcFaSwitchRow(DataObject dataObject, long deviceId, String connUnitId, String domainId, String principalSwitch, String zoneCount) throws Exception {
		Row row = stageRow(dataObject, "FcFaSwitch", "DEVICE_ID", deviceId);
		// SWITCH_ID repeats the device id already kept in DEVICE_ID.
		row.set("SWITCH_ID", deviceId);
		row.set("CONN_UNIT_ID", connUnitId);
		row.set("DOMAIN_ID", domainId);
		row.set("PRINCIPAL_SWITCH", principalSwitch);
		row.set("ZONE_COUNT", zoneCount);
	}

	public static void addDeviceAppInterfaceRow(DataObject dataObject, long deviceId, String appName, String url, String description) {
		Row row = new Row("DeviceAppInterface");
		row.set("DEVICE_ID", deviceId);
		row.set("APP_NAME", appName);
		row.set("URL", url);
		row.set("DESCRIPTION", description);
		dataObject.addRow(row);
	}

	public static void addPortRow(DataObject dataObject, long deviceId, String portIndex, String state, String speed, String speedUnit) throws Exception {
		Row row = stageRow(dataObject, "Port", "DEVICE_ID", deviceId);
		// As in addFCSwitchRow, a non-numeric portIndex throws after the row has been staged.
		row.set("PORT_INDEX", Integer.valueOf(portIndex));
		row.set("STATE", state);
		row.set("SPEED", speed);
		row.set("SPEED_UNIT", speedUnit);
	}

	public static void addFcPortRow(DataObject dataObject, long deviceId, String fcId, String portType, String description) {
		Row row = new Row("FcPort");
		row.set("DEVICE_ID", deviceId);
		row.set("FC_ID", fcId);
		row.set("PORT_TYPE", portType);
		row.set("DESCRIPTION", description);
		dataObject.addRow(row);
	}

	public static void addFCSwitchPortRow(DataObject dataObject, long switchId, long portId) {
		Row row = new Row("FCSwitchPort");
		row.set("SWITCH_ID", switchId);
		row.set("PORT_ID", portId);
		dataObject.addRow(row);
	}

	/** The port's admin status and VSAN; its operational status is the state of its staged Port row. */
	public static void addCiscoSwitchPortRow(DataObject dataObject, long deviceId, String adminStatus, int vsanIndex) throws Exception {
		Row row = stageRow(dataObject, "CiscoSwitchPort", "DEVICE_ID", deviceId);
		row.set("ADMIN_STATUS", adminStatus);
		// Order matters: addPortRow for the same device should run first in this DataObject.
		// Otherwise this call stages a Port row of its own that carries only DEVICE_ID, and that
		// row's STATE is what gets copied.
		row.set("OPER_STATUS", stageRow(dataObject, "Port", "DEVICE_ID", deviceId).get("STATE"));
		row.set("VSAN_INDEX", vsanIndex);
	}

	public static void addCiscoVsanRow(DataObject dataObject, long switchId, int vsanIndex, String name, String mediaType, String adminStatus, int mtu, String loadBalancingType, boolean interopMode, String operStatus, int interopValue, boolean inOrderDelivery, long networkLatency) {
		Row row = new Row("CiscoVsan");
		row.set("SWITCH_ID", switchId);
		row.set("VSAN_INDEX", vsanIndex);
		row.set("NAME", name);
		row.set("MEDIA_TYPE", mediaType);
		row.set("ADMIN_STATUS", adminStatus);
		row.set("MTU", mtu);
		row.set("LOAD_BALANCING_TYPE", loadBalancingType);
		row.set("INTEROP_MODE", interopMode);
		row.set("OPER_STATUS", operStatus);
		row.set("INTEROP_VALUE", interopValue);
		row.set("IN_ORDER_DELIVERY", inOrderDelivery);
		row.set("NETWORK_LATENCY", networkLatency);
		dataObject.addRow(row);
	}

	/** Whether a link from that port WWN is stored. */
	public static boolean isLinkExisting(String sourceWwn) throws Exception {
		// Only stored Link rows count; links added by addLinkRow but not yet persisted are not
		// seen.
		try (Connection conn = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = conn.prepareStatement("SELECT COUNT(*) FROM Link WHERE SOURCE_WWN = ?")) {
			ps.setString(1, sourceWwn);
			ResultSet rs = ps.executeQuery();
			rs.next();
			return rs.getInt(1) > 0;
		}
	}

	public static void addLinkRow(DataObject dataObject, String sourceWwn, String destWwn) {
		Row row = new Row("Link");
		row.set("SOURCE_WWN", sourceWwn);
		row.set("DEST_WWN", destWwn);
		// Added without a duplicate check; isLinkExisting checks stored rows.
		dataObject.addRow(row);
	}

	/** The RAID's interface, RAID levels, drive count and capacities (its Raid row). */
	public static void addRaidRow(DataObject dataObject, long deviceId, String systemInterface, String raidLevel, String noOfDrives, String systemCapacity, Double configCapacity, Double usedCapacity, Double freeCapacity) throws Exception {
		Row row = stageRow(dataObject, "Raid", "DEVICE_ID", deviceId);
		row.set("SYSTEM_INTERFACE", systemInterface);
		row.set("RAID_LEVEL", raidLevel);
		// A non-numeric noOfDrives throws after the row is staged, and a null capacity below is
		// stored as the text null.
		row.set("NO_OF_DRIVES", Integer.valueOf(noOfDrives));
		row.set("SYSTEM_CAPACITY", systemCapacity);
		row.set("CONFIG_CAPACITY", String.valueOf(configCapacity));
		row.set("USED_CAPACITY", String.valueOf(usedCapacity));
		row.set("FREE_CAPACITY", String.valueOf(freeCapacity));
	}

	/** A controller of the RAID; its battery and cache status and location go into ADDITIONAL_DATA. */
	public static void addRaidControllerRow(DataObject dataObject, long controllerId, long raidId, String name, String state, String noOfPorts, String batteryStatus, String cacheStatus, String serialNo, String location) {
		Row row = new Row("RaidController");
		row.set("RAID_ID", raidId);
		// CONTROLLER_ID is stored as text here, while addRaidControllerPortRow sets it as a long.
		row.set("CONTROLLER_ID", String.valueOf(controllerId));
		row.set("NAME", name);
		row.set("STATUS", state);
		row.set("NO_OF_PORTS", noOfPorts);
		row.set("SERIAL_NO", serialNo);
		// org.json drops a key whose value is null, so a missing status or location is left out of
		// the JSON.
		row.set("ADDITIONAL_DATA", new JSONObject().put("BATTERY_STATUS", batteryStatus).put("CACHE_STATUS", cacheStatus).put("LOCATION", location).toString());
		dataObject.addRow(row);
	}

	public static void addRaidControllerPortRow(DataObject dataObject, long controllerId, long portId) {
		Row row = new Row("RaidControllerPort");
		row.set("CONTROLLER_ID", controllerId);
		row.set("PORT_ID", portId);
		dataObject.addRow(row);
	}

	public static void addFcPortRow(DataObject dataObject, long deviceId, String fcId, String portType) {
		// Stages the FcPort row with no description.
		addFcPortRow(dataObject, deviceId, fcId, portType, null);
	}

	/** The id (MOID) of the managed object of that name, -1 when there is none. */
	public static long getDeviceIdFromMOName(String moName) throws Exception {
		ManagedObject mo = ((TopoAPI) NmsUtil.getAPI("TopoAPI")).getByName(moName);
		// Unlike addSanManagedObjectRow, an unknown name gives -1 instead of failing.
		return mo == null ? -1 : mo.getMoID();
	}
}
