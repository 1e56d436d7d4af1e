/*
 * Keeps process-wide caches for storage monitor instances. For each poll id it holds the instance
 * names marked as ignored, which are loaded once from StorageIgnoredInstance when the singleton is
 * first built. It also holds a small recent-data cache keyed by poll id and a graph-name cache.
 * updateIgnoredInstance turns selected row numbers into instance names through the data last
 * stored by updateLinkedCache, so that call must come first for the same poll id. Clearing by MOID
 * also deletes the matching StorageIgnoredInstance rows.
 */
package com.me.opstor.performance.testconnection;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.me.opmanager.server.util.GraphInfoDBUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.opstor.common.SANLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MonitorInstanceCacheHandler {

	/**
	 * Created lazily on the first getInstance call.
	 */
	private static MonitorInstanceCacheHandler mich = null;
	private SANLogger out = new SANLogger(MonitorInstanceCacheHandler.class.getName());
	private Map<Long,MonitorInstanceCache> micMap = null;
	public Map<String,String> unitMap = null;	
	public Map<Long,String> graphNameMap = null;	
	/**
	 * Insertion order serves as age order for eviction; each list holds row maps read through
	 * their "row" and "InstanceName" keys.
	 */
	public LinkedHashMap<Long,List<Map>> linkedCache = null;	

	private MonitorInstanceCacheHandler() {
		micMap = new HashMap<>();
		unitMap = new HashMap<>();
		graphNameMap = new HashMap<>();
		linkedCache = new LinkedHashMap<>();
		// The table is read only here, so rows added later reach the cache only through
		// updateIgnoredInstance.
		loadData();
	}

	public static MonitorInstanceCacheHandler getInstance() {
		if (mich == null) {
			mich = new MonitorInstanceCacheHandler();
		}
		return mich;
	}

	private void loadData() {
		try {
			SelectQuery sq = new SelectQueryImpl(Table.getTable("StorageIgnoredInstance"));
			sq.addSelectColumn(new Column("StorageIgnoredInstance", "*"));
			DataObject dObj = DataAccess.get(sq);
			if(dObj.isEmpty()) {
				return;
			}
			Iterator<Row> iter = dObj.getRows("StorageIgnoredInstance");
			while(iter.hasNext()) {
				Row row = iter.next();
				long pollId = (Long) row.get("POLLID");
				// Rows sharing a poll id accumulate into one cache: getOrDefault reuses an
				// existing entry and putIfAbsent stores only the first, while moid ends up as the
				// last row's value.
				MonitorInstanceCache mic = micMap.getOrDefault(pollId,new MonitorInstanceCache(pollId));
				mic.setMoid((Long) row.get("MOID"));
				mic.addInstanceToCache(""+row.get("INSTANCENAME"));
				micMap.putIfAbsent(pollId, mic);
			}			
		} catch (Exception e) {
			out.throwing(e);
		}		
	}	

	/**
	 * The linked cache must hold data for pollId, or dataList is null and the loop throws.
	 * Example: instanceList [0,2] against rows 0,1,2 named a,b,c selects a and c; a map without
	 * "row" yields -1 and never matches.
	 */
	public boolean updateIgnoredInstance(long pollId, long moid, List<Integer> instanceList, boolean isManage) {
		MonitorInstanceCache mic = micMap.getOrDefault(pollId, new MonitorInstanceCache(pollId));
		mic.setMoid(moid);
		List<String> instanceNameList = new ArrayList<>();
		List<Map> dataList = linkedCache.get(pollId);
		for(Map dataMap : dataList) {
			if(instanceList.contains((int) dataMap.getOrDefault("row",-1))) {
				instanceNameList.add(""+dataMap.get("InstanceName"));
			}
		}
		boolean updated = mic.updateInstanceList(instanceNameList, isManage);
		// A new cache enters the map only after its update has run.
		micMap.putIfAbsent(pollId, mic);
		return updated;
	}

	public boolean isInstanceIgnored(long pollId, String instance) {
		if(!micMap.containsKey(pollId)) {
			return false;
		}
		MonitorInstanceCache mic = micMap.get(pollId);
		return mic.isInstanceIgnored(instance);	
	}

	/**
	 * Each id is parsed as a long, so a non-numeric one throws and stops the remaining ids; the
	 * per-id results are ignored.
	 */
	public void clearCacheByPollId(String[] pollId) {
		for(String poll : pollId) {
			clearCacheByPollId(Long.parseLong(poll));
		}
	}

	public boolean clearCacheByPollId(long pollId) {
		try {			
			// An unknown poll id counts as already cleared; otherwise the entry is removed and the
			// result of deleteInstanceByPollId is returned.
			if(!micMap.containsKey(pollId)) {
				return true;
			}
			MonitorInstanceCache mic = micMap.get(pollId);
			if(mic == null) {
				return false;
			}
			boolean deleted = mic.deleteInstanceByPollId();
			micMap.remove(pollId);
			return deleted;
		} catch (Exception e) {
			out.throwing(e);
		}
		return false;
	}

	public boolean clearCacheBymoid(long moid) {
		try {
			// In-memory entries for the MOID are dropped before the table delete, so they stay
			// removed even if the delete throws and false is returned.
			micMap.entrySet().removeIf(value -> value.getValue().getMoid() == moid );
			Criteria criteria = new Criteria(new Column("StorageIgnoredInstance", "MOID"), moid, Criteria.EQUAL);
			DataAccess.delete(criteria);
			return true;
		} catch (Exception e) {
			out.throwing(e);
		}
		return false;
	}	

	public void updateLinkedCache(long pollId,List<Map> dataList) {
		// Re-putting a key would not move it in insertion order, so it is removed first to become
		// the newest. Eviction needs size above 10: at size 11 one is evicted and the put restores
		// 11, so the cache holds at most 11 entries.
		if (linkedCache.containsKey(pollId)) {
			linkedCache.remove(pollId);
		} else if (linkedCache.size() > 10) {
			// evict the oldest entry
			linkedCache.remove(linkedCache.entrySet().iterator().next().getKey());
		}		
		linkedCache.put(pollId, dataList);
	}

	/**
	 * Only non-null names are cached, so a graph that is not found is looked up again on every
	 * call; exceptions also return null.
	 */
	public String getGraphName(long graphId) {
		try {
			if(graphNameMap.containsKey(graphId)){
				return graphNameMap.get(graphId);
			}
			String graphName = GraphInfoDBUtil.getInstance().getGraphName(graphId);
			if(graphName == null) {
				return null;
			}
			graphNameMap.put(graphId, graphName);
			return graphName;	
		} catch (Exception e) {
			out.throwing(e);
		}
		
		return null;
	}
}
