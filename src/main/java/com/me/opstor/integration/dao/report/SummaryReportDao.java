package com.me.opstor.integration.dao.report;

import java.util.List;
import java.util.Map;

/**
 * The table reads behind the storage summaries.
 */
public interface SummaryReportDao {

	int getConnectedPort(long deviceId);

	List<Map<String, String>> getSwitchPortDetails(long deviceId, String portTable);

	Map<String, Object> getDiskStatusInfo(String userName);
}
