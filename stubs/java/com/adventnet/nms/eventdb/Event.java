// Stand-in for the host's event.
package com.adventnet.nms.eventdb;

import java.util.Properties;

public class Event {

	String source, displayName, category, entity, text, alarmCode, eventType;
	int severity;
	final Properties userProperties = new Properties();

	public void setSource(String source) {
		this.source = source;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setSeverity(int severity) {
		this.severity = severity;
	}

	/** Severity 5 clears the entity's alarm. */
	public void setClearSeverity() {
		this.severity = 5;
	}

	public void setEntity(String entity) {
		this.entity = entity;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setAlarmCode(String alarmCode) {
		this.alarmCode = alarmCode;
	}

	public void setEventType(String eventType) {
		this.eventType = eventType;
	}

	public void setUserProperty(String key, String value) {
		userProperties.setProperty(key, value);
	}
}
