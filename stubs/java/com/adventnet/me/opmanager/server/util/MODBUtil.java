// Stand-in for the host's managed-object table helper: names by MOID from the ManagedObject table.
package com.adventnet.me.opmanager.server.util;

import com.adventnet.db.api.RelationalAPI;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class MODBUtil {

	private static final MODBUtil INSTANCE = new MODBUtil();

	public static MODBUtil getInstance() {
		return INSTANCE;
	}

	/** The name of the managed object with that id, or null. */
	public String getMONameForId(Long moid) throws Exception {
		try (PreparedStatement ps = RelationalAPI.getInstance().getConnection().prepareStatement("SELECT NAME FROM ManagedObject WHERE MOID = ?")) {
			ps.setLong(1, moid);
			ResultSet rs = ps.executeQuery();
			return rs.next() ? rs.getString(1) : null;
		}
	}
}
