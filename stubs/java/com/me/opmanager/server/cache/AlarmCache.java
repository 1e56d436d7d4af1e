// Stand-in for the host's alarm cache entry.
package com.me.opmanager.server.cache;

public class AlarmCache {

	private final String entity;
	private final int severity;

	public AlarmCache(String entity, int severity) {
		this.entity = entity;
		this.severity = severity;
	}

	public String getEntity() {
		return entity;
	}

	public int getSeverity() {
		return severity;
	}
}
