// Stand-in for the host's graph table helper (GraphInfo table).
package com.adventnet.me.opmanager.server.util;

import com.adventnet.db.api.RelationalAPI;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class GraphInfoDBUtil {

	private static final GraphInfoDBUtil INSTANCE = new GraphInfoDBUtil();

	public static GraphInfoDBUtil getInstance() {
		return INSTANCE;
	}

	public String getGraphName(long graphId) throws Exception {
		try (PreparedStatement ps = RelationalAPI.getInstance().getConnection().prepareStatement("SELECT NAME FROM GraphInfo WHERE GRAPHID = ?")) {
			ps.setLong(1, graphId);
			ResultSet rs = ps.executeQuery();
			return rs.next() ? rs.getString(1) : null;
		}
	}
}
