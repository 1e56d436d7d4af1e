/*
 * Turns one storage pool read from a device into a STORAGEPOOLDETAILS record for the current
 * inventory run. addToDataObject builds a Row under builder.moid and passes each text field
 * through StorageDBValidator.validateString, so null, blank or "null" becomes "-". It then appends
 * the record to the table's list in recordList and notes the pool's name and id in the run's
 * StorageDBCache. No error leaves the method: each one is logged and added to the shared
 * StorageException, as DB for a DataAccessException and Internal otherwise.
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
 * A storage pool of the device. Queues one STORAGEPOOLDETAILS record under builder.moid.
 */
public class StoragePoolComponent implements StorageComponent {

	private static final String TABLE = StorageAPIConstants.STORAGEPOOL_TABLE;
	private SANLogger out = new SANLogger(StoragePoolComponent.class.getName());
	private final int componentType = StorageAPIConstants.STORAGEPOOL_COMPONENT;

	public String id;
	public String name;
	public String type;
	public String primordial;
	public String totalCapacity;
	public String usedCapacity;
	public String freeCapacity;
	public String no_volumes;
	public String parentId;
	public String parentName;
	public int parentComponentType;
	public Map additionalData;

	@Override
	public void addToDataObject(Map<String, List<Record>> recordList, DataObject dataObject, StorageException exception, StorageInstanceBuilder builder, StorageDBCache cache, APIUtil apiUtil, StorageDBUtil dbUtil) throws Exception {
		try {
			Row row = new Row(TABLE);
			// With RAID_ID in the record, StorageDBUtil.addRecords deletes the device's earlier
			// rows in this table before it inserts the new ones.
			row.set("RAID_ID", builder.moid);
			row.set("NAME", StorageDBValidator.validateString(name));
			row.set("POOL_ID", StorageDBValidator.validateString(id));
			row.set("TYPE", StorageDBValidator.validateString(type));
			row.set("TOTAL_CAPACITY", StorageDBValidator.validateString(totalCapacity));
			row.set("USED_CAPACITY", StorageDBValidator.validateString(usedCapacity));
			row.set("FREE_CAPACITY", StorageDBValidator.validateString(freeCapacity));
			row.set("NO_OF_VOLUMES", StorageDBValidator.validateString(no_volumes));
			row.set("PARENT_NAME", StorageDBValidator.validateString(parentName));
			// validateMap turns a null additionalData into an empty map before it is turned into
			// JSON for the ADDITIONAL_DATA column.
			StorageDBValidator.addAdditionalDatatoRow(row, apiUtil.mapToJSON(StorageDBValidator.validateMap(additionalData)));
			// The first pool of a run creates the table's list and later pools append to it, so
			// all of them are inserted after one delete.
			recordList.computeIfAbsent(TABLE, k -> new ArrayList<>()).add(Record.from(row.getColumns(), row.getValues()));
			// This runs only once the record is queued, so a failed row leaves no cache entry. A
			// second pool with the same name replaces the earlier id.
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
