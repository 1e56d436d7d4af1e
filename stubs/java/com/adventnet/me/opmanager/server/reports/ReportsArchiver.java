// Stand-in for the host's report archiver: this server keeps raw samples in the standard stats
// tables, so the archive tables of a report are the stats tables of its monitors.
package com.adventnet.me.opmanager.server.reports;

import com.adventnet.me.opmanager.server.report.ReportUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportsArchiver {

	public long requestId = -1;
	private final ReportParams params;

	ReportsArchiver(ReportParams params) {
		this.params = params;
	}

	public Map<String, List<String>> getTables(String type, Object from, Object to, boolean all) throws Exception {
		Map<String, List<String>> tables = new HashMap<>();
		String like = String.valueOf(params.archiverPSValues.get(0));
		tables.put(type, ReportUtil.getInstance().getStatsTables(like.startsWith("%") ? like.substring(1) : like));
		return tables;
	}

	public boolean isStandardArchiveTablePerType(String type) {
		return true;
	}
}
