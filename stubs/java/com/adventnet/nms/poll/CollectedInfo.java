// Stand-in for the host's collected values of one poll, stored by StoreData.
package com.adventnet.nms.poll;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CollectedInfo {

	String agent;
	long time;
	/** Each entry: PolledData, value (Long, Double or String), instance. */
	final List<Object[]> values = new ArrayList<>();
	final Set<PolledData> polled = new LinkedHashSet<>();
	private final Map<String, String> infoMessages = new HashMap<>();

	public void setAgent(String agent) {
		this.agent = agent;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setValue(PolledData pd, long value, String instance) {
		add(pd, value, instance);
	}

	public void setValue(PolledData pd, double value, String instance) {
		add(pd, value, instance);
	}

	public void setValue(PolledData pd, String value, String instance) {
		add(pd, value, instance);
	}

	private void add(PolledData pd, Object value, String instance) {
		values.add(new Object[] {pd, value, instance});
		polled.add(pd);
	}

	/** Registers a poll of pd that gave no value (the first poll of a counter). */
	public void addPolledData(PolledData pd) {
		polled.add(pd);
	}

	public String getInfoMessage(String pdKey) {
		return infoMessages.get(pdKey);
	}

	public void setInfoMessage(PolledData pd, String message) {
		infoMessages.put(pd.getKey(), message);
	}
}
