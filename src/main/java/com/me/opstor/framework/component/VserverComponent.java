/*
 * Turns one virtual server read from a device into a STORAGEVSERVERDETAILS record for the current
 * inventory run. addToDataObject writes its validated text fields to a Row under builder.moid,
 * with no additional data column. It appends the record to the table's list in recordList and maps
 * the server's name to its id in the StorageDBCache. Errors are logged and added to the shared
 * StorageException.
 */
package com.me.opstor.framework.component;

import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.opstor.common.SANLogger;
import com.me.opstor.constants.StorageInstanceBuilder;
import com.me.opstor.framework.db.StorageDBCache;
import com.me.opstor.framework.db.StorageDBUtil;
import com.me.opstor.framework.db.StorageDBValidator;
import com.me.opstor.framework.exception.StorageException;
import com.me.opstor.utils.storageapi.StorageAPIConstants;
import com.zoho.mickey.ds.Record;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A virtual server (storage VM) of the device. Queues one STORAGEVSERVERDETAILS record under
 * builder.moid.
 */
public class VserverComponent implements StorageComponent {

	private static final String TABLE = StorageAPIConstants.VSERVER_TABLE;
	private SANLogger out = new SANLogger(VserverComponent.class.getName());
	private final int componentType = StorageAPIConstants.VIRTUALSERVER_COMPONENT;

	public String id;
	public String name;
	public String type;
	public String status;
	public String parentId;
	public String parentName;
	public int parentComponentType;

	@Override
	public void addToDataObject(Map<String, List<Record>> recordList, DataObject dataObject, StorageException exception, StorageInstanceBuilder builder, StorageDBCache cache, APIUtil apiUtil, StorageDBUtil dbUtil) throws Exception {
		try {
			Row row = new Row(TABLE);
			// RAID_ID lets StorageDBUtil.addRecords replace the device's earlier rows in this
			// table.
			row.set("RAID_ID", builder.moid);
			row.set("NAME", StorageDBValidator.validateString(name));
			row.set("VSERVER_ID", StorageDBValidator.validateString(id));
			row.set("TYPE", StorageDBValidator.validateString(type));
			row.set("STATUS", StorageDBValidator.validateString(status));
			row.set("PARENT_NAME", StorageDBValidator.validateString(parentName));
			// Every virtual server of a run goes into the same list, so the table is cleared once
			// and then all of them are inserted.
			recordList.computeIfAbsent(TABLE, k -> new ArrayList<>()).add(Record.from(row.getColumns(), row.getValues()));
			// Runs only once the record is queued. A duplicate name overwrites the earlier id.
			cache.addToTypeVsNameIdMap(componentType, name, id);
		} catch (Exception e) {
			out.throwing(e);
			exception.addException(e instanceof DataAccessException ? StorageException.Type.DB : StorageException.Type.Internal, componentType, e.getMessage());
		}
	}

	@Override
	public int getComponentType() {
		return componentType;
	}
}
