// Stand-in for the host's report helper.
package com.adventnet.me.opmanager.server.report;

import com.adventnet.db.api.RelationalAPI;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class ReportUtil {

	private static final ReportUtil INSTANCE = new ReportUtil();

	public static ReportUtil getInstance() {
		return INSTANCE;
	}

	/** The stats tables of the monitors named like pollName. */
	public List<String> getStatsTables(String pollName) throws Exception {
		List<String> tables = new ArrayList<>();
		try (PreparedStatement ps = RelationalAPI.getInstance().getConnection().prepareStatement("SELECT DISTINCT STATSDATATABLENAME FROM PolledData WHERE NAME LIKE ?")) {
			ps.setString(1, "%" + pollName);
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				tables.add(rs.getString(1));
			}
		}
		return tables;
	}

	/** Raw samples are kept in the stats table itself. */
	public String getRawTableName(String table) {
		return table;
	}

	/** A time in milliseconds as the server's default date format shows it. */
	public String formatDefaultTime(long time) {
		return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(time));
	}

	public static String getGraphDecimalFormat(double value) {
		return new BigDecimal(value).setScale(2, java.math.RoundingMode.HALF_UP).toPlainString();
	}
}
