// Stand-in for the host's polled data: one monitor of one agent, a row of the PolledData table.
package com.adventnet.nms.poll;

import java.util.Properties;

public class PolledData {

	protected long id = -1;
	protected String name;
	protected String agent;
	protected String oid = "";
	protected int period = 300;
	protected boolean active = true;
	protected boolean saveAbsolutes;
	protected boolean timeAvg;
	protected int numericType;
	protected long lastTimeValue;
	protected String statsDataTableName;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAgent() {
		return agent;
	}

	public void setAgent(String agent) {
		this.agent = agent;
	}

	public String getOid() {
		return oid;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}

	/** Stable across polls: the delta tables of the pollers are keyed by it. */
	public String getKey() {
		return name + "\t" + agent + "\t" + oid;
	}

	public boolean getActive() {
		return active;
	}

	public boolean getSaveAbsolutes() {
		return saveAbsolutes;
	}

	public void setSaveAbsolutes(boolean saveAbsolutes) {
		this.saveAbsolutes = saveAbsolutes;
	}

	public boolean getTimeAvg() {
		return timeAvg;
	}

	public long getLastTimeValue() {
		return lastTimeValue;
	}

	public int getPeriod() {
		return period;
	}

	/** 2 marks a monitor whose values are text. */
	public int getNumericType() {
		return numericType;
	}

	public void setNumericType(int numericType) {
		this.numericType = numericType;
	}

	public String getStatsDataTableName() {
		return statsDataTableName != null ? statsDataTableName : numericType == 2 ? "StringStatsData" : "StatsData";
	}

	public Properties getProperties() {
		Properties p = new Properties();
		p.setProperty("ID", "" + id);
		p.setProperty("NAME", name);
		p.setProperty("AGENT", agent);
		p.setProperty("OID", oid);
		p.setProperty("PERIOD", "" + period);
		p.setProperty("ACTIVE", "" + active);
		p.setProperty("SAVEABSOLUTES", "" + saveAbsolutes);
		p.setProperty("TIMEAVG", "" + timeAvg);
		p.setProperty("NUMERICTYPE", "" + numericType);
		p.setProperty("LASTTIMEVALUE", "" + lastTimeValue);
		p.setProperty("STATSDATATABLENAME", getStatsDataTableName());
		return p;
	}

	public void setProperties(Properties p) {
		id = Long.parseLong(p.getProperty("ID", "" + id));
		name = p.getProperty("NAME");
		agent = p.getProperty("AGENT");
		oid = p.getProperty("OID", "");
		period = Integer.parseInt(p.getProperty("PERIOD", "300"));
		active = Boolean.parseBoolean(p.getProperty("ACTIVE", "true"));
		saveAbsolutes = Boolean.parseBoolean(p.getProperty("SAVEABSOLUTES"));
		timeAvg = Boolean.parseBoolean(p.getProperty("TIMEAVG"));
		numericType = Integer.parseInt(p.getProperty("NUMERICTYPE", "0"));
		lastTimeValue = Long.parseLong(p.getProperty("LASTTIMEVALUE", "0"));
		statsDataTableName = p.getProperty("STATSDATATABLENAME");
	}

	public String toString() {
		return name + "@" + agent + " (id " + id + ")";
	}
}
