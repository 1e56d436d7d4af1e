// Stand-in for the host's alarm cache entry.
package com.me.opmanager.server.cache;

public class AlarmCache {

	private final int severity;

	public AlarmCache(int severity) {
		this.severity = severity;
	}

	public int getSeverity() {
		return severity;
	}
}
