package com.me.opstor.framework.db;

import com.adventnet.db.api.RelationalAPI;
import com.me.opstor.common.SANLogger;
import com.zoho.mickey.ds.Record;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Writes the records that the components of one inventory run queued, table by table. A device's
 * earlier rows in a table keyed by RAID_ID are replaced by the new ones.
 */
public class StorageDBUtil {

	private static SANLogger out = new SANLogger(StorageDBUtil.class.getName());

	public void addRecords(Map<String, List<Record>> recordList, long raidId) throws Exception {
		RelationalAPI api = RelationalAPI.getInstance();
		for (Map.Entry<String, List<Record>> entry : recordList.entrySet()) {
			String table = entry.getKey();
			List<Record> records = entry.getValue();
			if (records.isEmpty()) {
				continue;
			}
			if (records.get(0).getColumns().contains("RAID_ID")) {
				List<Object> params = new ArrayList<>();
				params.add(raidId);
				api.executeUpdate("DELETE FROM " + table + " WHERE RAID_ID = ?", params);
			}
			for (Record record : records) {
				List<String> columns = record.getColumns();
				String marks = String.join(", ", Collections.nCopies(columns.size(), "?"));
				api.executeUpdate("INSERT INTO " + table + " (" + String.join(", ", columns) + ") VALUES (" + marks + ")", new ArrayList<>(record.getValues()));
			}
			out.info(records.size() + " row(s) written to " + table);
		}
	}
}
