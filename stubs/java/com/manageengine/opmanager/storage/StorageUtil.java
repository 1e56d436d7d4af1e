// Stand-in for the host's storage helper: the firmware version modelling stored for a device, and version comparison.
package com.manageengine.opmanager.storage;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class StorageUtil {

	private static final StorageUtil INSTANCE = new StorageUtil();

	public static StorageUtil getInstance() {
		return INSTANCE;
	}

	/** The device's firmware version from its product info row, or null when it has none. */
	public String getFWVersion(String agentName) throws Exception {
		ManagedObject mo = ((TopoAPI) NmsUtil.getAPI("TopoAPI")).getByName(agentName);
		if (mo == null) {
			return null;
		}
		try (PreparedStatement ps = RelationalAPI.getInstance().getConnection().prepareStatement("SELECT FW_VER FROM ProductInfo WHERE DEVICE_ID = ?")) {
			ps.setLong(1, mo.getMoID());
			ResultSet rs = ps.executeQuery();
			return rs.next() ? rs.getString(1) : null;
		}
	}

	/**
	 * True while version is below limitVersion, the version from which an API is no longer
	 * offered. Both are compared part by part as numbers; a missing part counts as 0.
	 */
	public static boolean isApiSupported(String version, String limitVersion) {
		String[] parts = version.split("\\.");
		String[] limit = limitVersion.split("\\.");
		for (int i = 0; i < Math.max(parts.length, limit.length); i++) {
			long a = i < parts.length ? Long.parseLong(parts[i]) : 0;
			long b = i < limit.length ? Long.parseLong(limit[i]) : 0;
			if (a != b) {
				return a < b;
			}
		}
		return false;
	}
}
