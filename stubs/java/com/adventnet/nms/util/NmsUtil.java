// Stand-in for the host's server utilities: APIs by name, parameters (system properties), the
// server role (1 = standalone server) and the relational API on the shared database.
package com.adventnet.nms.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.nms.poll.PollAPI;
import com.adventnet.nms.topodb.TopoAPI;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class NmsUtil {

	private static final TopoAPI TOPO_API = new TopoAPI();
	private static final PollAPI POLL_API = new PollAPI();
	public static final RelApi relapi = new RelApi();

	public static Object getAPI(String name) {
		switch (name) {
			case "TopoAPI": return TOPO_API;
			case "PollAPI": return POLL_API;
			default: return null;
		}
	}

	public static String getParameter(String name) {
		return System.getProperty(name);
	}

	public static int getServerRole() {
		return 1;
	}

	/** The probe's key; used on a probe server only (role 2). */
	public static String getProbeKey() {
		return System.getProperty("opstor.probeKey", "0");
	}

	/** The host's text for a key; no resource bundle here, so the key itself. */
	public static String GetString(String key) {
		return key;
	}

	public static class RelApi {

		public PreparedStatement getPreparedStatement(String sql) throws SQLException {
			return RelationalAPI.getInstance().getConnection().prepareStatement(sql);
		}

		public ResultSet executeQuery(PreparedStatement ps) throws SQLException {
			return ps.executeQuery();
		}
	}
}
