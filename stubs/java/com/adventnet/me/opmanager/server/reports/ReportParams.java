// Stand-in for the host's report parameters.
package com.adventnet.me.opmanager.server.reports;

import java.util.List;

public class ReportParams {

	public TimeObject time;
	public boolean isTimeStampReport;
	boolean instanceBased;
	List<String> archiverCriteria;
	List archiverPSValues;
	List archiverPSTypes;

	public static class TimeObject {
		public long startTime;
		public long endTime;
	}

	public void initializeTimeObject() {
		time = new TimeObject();
	}

	public void setInstanceBased(boolean instanceBased) {
		this.instanceBased = instanceBased;
	}

	public void setArchiverCriteria(List<String> criteria) {
		this.archiverCriteria = criteria;
	}

	public void setArchiverPSValues(List values) {
		this.archiverPSValues = values;
	}

	public void setArchiverPSTypes(List types) {
		this.archiverPSTypes = types;
	}
}
