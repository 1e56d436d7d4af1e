// Stand-in for the host's report archiver factory.
package com.adventnet.me.opmanager.server.reports;

public class ReportsArchiverHandler {

	private static final ReportsArchiverHandler INSTANCE = new ReportsArchiverHandler();

	public static ReportsArchiverHandler getInstance() {
		return INSTANCE;
	}

	public ReportsArchiver getReportsArchiver(ReportParams params) {
		return new ReportsArchiver(params);
	}
}
