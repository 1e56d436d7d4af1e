/*
 * Holds the ignored instance names of one poll id and writes each change to the
 * StorageIgnoredInstance table before updating the set. updateInstanceList decides from the set
 * alone whether a row must be added or deleted. So the set must first be filled with
 * addInstanceToCache from the stored rows. setMoid must also be called before any rows are added.
 */
package com.me.opstor.performance.testconnection;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;
import com.me.opstor.common.SANLogger;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The ignored instances of one polled monitor, kept in step with the StorageIgnoredInstance
 * table.
 */
public class MonitorInstanceCache {

	private static SANLogger out = new SANLogger(MonitorInstanceCache.class.getName());
	private final long pollId;
	private long moid;
	private final Set<String> ignored = new HashSet<>();

	public MonitorInstanceCache(long pollId) {
		this.pollId = pollId;
	}

	public void setMoid(long moid) {
		this.moid = moid;
	}

	public long getMoid() {
		return moid;
	}

	public void addInstanceToCache(String instanceName) {
		ignored.add(instanceName);
	}

	public boolean isInstanceIgnored(String instanceName) {
		return ignored.contains(instanceName);
	}

	/**
	 * Ignores the instances (isManage false) or monitors them again (isManage true). Returns
	 * whether every change was stored.
	 */
	public boolean updateInstanceList(List<String> instanceNames, boolean isManage) {
		try {
			for (String name : instanceNames) {
				// A name already in the set is not added again, and a name not in it is not
				// deleted, so a name repeated in the list acts only once.
				if (isManage && ignored.contains(name)) {
					DataAccess.delete(new Criteria(new Column("StorageIgnoredInstance", "POLLID"), pollId, Criteria.EQUAL).and(new Column("StorageIgnoredInstance", "INSTANCENAME"), name, Criteria.EQUAL));
					ignored.remove(name);
				} else if (!isManage && !ignored.contains(name)) {
					Row row = new Row("StorageIgnoredInstance");
					row.set("POLLID", pollId);
					row.set("MOID", moid);
					row.set("INSTANCENAME", name);
					DataAccess.add(row);
					ignored.add(name);
				}
			}
			return true;
		} catch (Exception e) {
			// Names handled before the exception stay stored and cached; the remaining names are
			// untouched.
			out.throwing(e);
			return false;
		}
	}

	public boolean deleteInstanceByPollId() throws Exception {
		DataAccess.delete(new Criteria(new Column("StorageIgnoredInstance", "POLLID"), pollId, Criteria.EQUAL));
		ignored.clear();
		return true;
	}
}
