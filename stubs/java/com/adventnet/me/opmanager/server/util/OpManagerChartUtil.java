// Stand-in for the host's chart helper: report periods as start and end times in milliseconds.
package com.adventnet.me.opmanager.server.util;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Properties;

public class OpManagerChartUtil {

	private static final OpManagerChartUtil INSTANCE = new OpManagerChartUtil();

	public static OpManagerChartUtil getInstance() {
		return INSTANCE;
	}

	/** "Today": from midnight until now. */
	public Properties getTimeForGraph(String period) {
		Properties p = new Properties();
		p.setProperty("startTime", "" + LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli());
		p.setProperty("endTime", "" + System.currentTimeMillis());
		return p;
	}
}
