// Stand-in for the host's archive-request clean-up: the standard stats tables hold no per-request
// rows, so there is nothing to clean.
package com.manageengine.opmanager.server.advancedreports;

public class RequestIdCleanUpTask {

	private static final RequestIdCleanUpTask INSTANCE = new RequestIdCleanUpTask();

	public static RequestIdCleanUpTask getInstance() {
		return INSTANCE;
	}

	public void submitCleanUpRequest(long requestId) {
	}
}
