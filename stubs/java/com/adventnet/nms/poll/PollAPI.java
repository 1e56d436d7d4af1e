// Stand-in for the host's poll API: polled data kept in the PolledData table.
package com.adventnet.nms.poll;

import com.adventnet.db.api.RelationalAPI;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

public class PollAPI {

	/** The objects of the type whose columns equal every value of match. */
	public Vector getObjects(String type, Properties match) throws Exception {
		StringBuilder sql = new StringBuilder("SELECT * FROM PolledData WHERE 1 = 1");
		List<Object> params = new ArrayList<>();
		for (String key : match.stringPropertyNames()) {
			sql.append(" AND ").append(key.replaceAll("\\W", "")).append(" = ?");
			params.add(match.getProperty(key));
		}
		Vector<PolledData> result = new Vector<>();
		try (PreparedStatement ps = RelationalAPI.getInstance().getConnection().prepareStatement(sql.toString())) {
			RelationalAPI.bind(ps, params);
			ResultSet rs = ps.executeQuery();
			ResultSetMetaData md = rs.getMetaData();
			while (rs.next()) {
				Properties p = new Properties();
				for (int i = 1; i <= md.getColumnCount(); i++) {
					if (rs.getObject(i) != null) {
						p.setProperty(md.getColumnLabel(i), rs.getString(i));
					}
				}
				PolledData pd = new PolledData();
				pd.setProperties(p);
				result.add(pd);
			}
		}
		return result;
	}

	/** The polled data of the key name\tagent\toid (PolledData.getKey()), null when there is none. */
	public PolledData getPolledData(String key) throws Exception {
		String[] parts = key.split("\t", 3);
		Properties match = new Properties();
		match.setProperty("NAME", parts[0]);
		match.setProperty("AGENT", parts[1]);
		match.setProperty("OID", parts[2]);
		Vector pds = getObjects("PolledData", match);
		return pds.isEmpty() ? null : (PolledData) pds.get(0);
	}

	/** Stores a new polled data and gives it its ID. */
	public boolean addPolledData(PolledData pd) throws Exception {
		try (PreparedStatement ps = RelationalAPI.getInstance().getConnection().prepareStatement("INSERT INTO PolledData (NAME, AGENT, OID, PERIOD, ACTIVE, SAVEABSOLUTES, TIMEAVG, NUMERICTYPE, LASTTIMEVALUE, STATSDATATABLENAME) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", Statement.RETURN_GENERATED_KEYS)) {
			RelationalAPI.bind(ps, new ArrayList<>(List.of(pd.name, pd.agent, pd.oid, pd.period, pd.active, pd.saveAbsolutes, pd.timeAvg, pd.numericType, pd.lastTimeValue, pd.getStatsDataTableName())));
			ps.executeUpdate();
			ResultSet keys = ps.getGeneratedKeys();
			keys.next();
			pd.id = keys.getLong(1);
		}
		return true;
	}
}
