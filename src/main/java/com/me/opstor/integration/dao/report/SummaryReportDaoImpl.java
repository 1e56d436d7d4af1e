/*
 * Reads switch port and disk status data straight from the database. Each call opens its own
 * RelationalAPI connection, and try-with-resources closes it. Every method catches and logs its
 * own errors and returns a fallback: 0, the ports read so far, or null.
 */
package com.me.opstor.integration.dao.report;

import com.adventnet.db.api.RelationalAPI;
import com.me.opstor.common.SANLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SummaryReportDaoImpl implements SummaryReportDao {

	private static SANLogger out = new SANLogger(SummaryReportDaoImpl.class.getName());

	/** Ports of the switch that have a link. */
	@Override
	public int getConnectedPort(long deviceId) {
		try (Connection conn = RelationalAPI.getInstance().getConnection();
				PreparedStatement ps = conn.prepareStatement("SELECT COUNT(*) FROM FCSwitchPort f JOIN Port p ON p.DEVICE_ID = f.PORT_ID WHERE f.SWITCH_ID = ? AND EXISTS (SELECT 1 FROM Link l WHERE l.SOURCE_WWN = p.WWN OR l.DEST_WWN = p.WWN)")) {
			ps.setLong(1, deviceId);
			ResultSet rs = ps.executeQuery();
			// COUNT(*) always yields one row, so the result of next() is not checked. The result
			// set closes with its statement.
			rs.next();
			return rs.getInt(1);
		} catch (Exception e) {
			out.throwing(e);
			// A failed query reads as no connected ports.
			return 0;
		}
	}

	/** Admin and operational status of each port of the switch, from the vendor's port table. */
	@Override
	public List<Map<String, String>> getSwitchPortDetails(long deviceId, String portTable) {
		List<Map<String, String>> ports = new ArrayList<>();
		try (Connection conn = RelationalAPI.getInstance().getConnection();
				PreparedStatement ps = conn.prepareStatement("SELECT t.ADMIN_STATUS, t.OPER_STATUS FROM " + portTable + " t JOIN FCSwitchPort f ON f.PORT_ID = t.DEVICE_ID WHERE f.SWITCH_ID = ?")) {
			ps.setLong(1, deviceId);
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				Map<String, String> port = new HashMap<>();
				// String.valueOf turns a SQL NULL into the text "null".
				port.put("ADMIN_STATUS", String.valueOf(rs.getString(1)));
				port.put("OPER_STATUS", String.valueOf(rs.getString(2)));
				ports.add(port);
			}
		} catch (Exception e) {
			out.throwing(e);
		}
		// After a failure, the ports read before it are still returned.
		return ports;
	}

	/** The status of every disk row (keyed row number, device id and disk name, as disk names repeat across enclosures) and their count, "totalDisks". */
	@Override
	public Map<String, Object> getDiskStatusInfo(String userName) {
		Map<String, Object> disks = new LinkedHashMap<>();
		try (Connection conn = RelationalAPI.getInstance().getConnection();
				PreparedStatement ps = conn.prepareStatement("SELECT RAID_ID, NAME, STATUS FROM SANDiskDrive")) {
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				// The running size prefix keeps keys unique when device and name repeat. For
				// example, two rows for device 5 named D1 give "0_5_D1" and "1_5_D1".
				disks.put(disks.size() + "_" + rs.getLong(1) + "_" + rs.getString(2), rs.getString(3));
			}
			// The size is taken before this key is added, so it equals the number of disk rows.
			// LinkedHashMap keeps this key after them.
			disks.put("totalDisks", disks.size());
			return disks;
		} catch (Exception e) {
			out.throwing(e);
			// Callers get null, not an empty map, on any failure.
			return null;
		}
	}
}
