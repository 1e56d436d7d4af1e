/*
 * Declares the switch and disk summaries that reports and dashboards read, most of them scoped by
 * a user name, along with disk read and write rates returned as text.
 */
package com.me.opstor.integration.helper.report;

import java.util.List;
import java.util.Map;

/**
 * The storage summaries of the host's reports and dashboards.
 */
public interface SummaryReportHelper {

	List<List> getSwitchSummary(String userName);

	List<Object[]> getDiskCountBySeverity(String userName);

	List getDiskSummaryList(String userName);

	Map<String, Integer> getDiskSummaryListForOverview(String userName);

	String getDiskReadRate() throws Exception;

	String getDiskWriteRate() throws Exception;
}
