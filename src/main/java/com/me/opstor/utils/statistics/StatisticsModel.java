/*
 * Holds three maps fixed at construction, of which only the text map can be replaced later, plus a
 * poll time and a save-absolutes flag that are set afterwards. The maps are kept as the caller
 * passed them, so any later change the caller makes to them shows through the getters.
 */
package com.me.opstor.utils.statistics;

import java.util.Map;

/**
 * The values of one monitor for StatisticsPollUtil: numbers by instance, text by instance, and
 * per-instance OID values for expression monitors.
 */
public class StatisticsModel {

	private final String statisticsName;
	private final Map<String, String> instanceValueMap;
	private Map<String, String> stringValueMap;
	private final Map<String, String[]> oidValueMap;
	/**
	 * Stays 0 until setTime is called.
	 */
	private long time;
	/**
	 * Boolean rather than boolean, so an unset flag reads as null, not false. Unboxing that null
	 * into a boolean throws NullPointerException.
	 */
	private Boolean isSaveAbsolutes;

	public StatisticsModel(String statisticsName, Map<String, String> instanceValueMap, Map<String, String> stringValueMap, Map<String, String[]> oidValueMap) {
		this.statisticsName = statisticsName;
		this.instanceValueMap = instanceValueMap;
		this.stringValueMap = stringValueMap;
		this.oidValueMap = oidValueMap;
	}

	public String getStatisticsName() {
		return statisticsName;
	}

	public Map<String, String> getInstanceValueMap() {
		return instanceValueMap;
	}

	public Map<String, String> getStringValueMap() {
		return stringValueMap;
	}

	public void setStringValueMap(Map<String, String> stringValueMap) {
		this.stringValueMap = stringValueMap;
	}

	public Map<String, String[]> getOidValueMap() {
		return oidValueMap;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public long getTime() {
		return time;
	}

	public void setIsSaveAbsolutes(Boolean isSaveAbsolutes) {
		this.isSaveAbsolutes = isSaveAbsolutes;
	}

	public Boolean getIsSaveAbsolutes() {
		return isSaveAbsolutes;
	}
}
