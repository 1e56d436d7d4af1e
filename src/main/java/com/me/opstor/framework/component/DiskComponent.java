/*
 * Converts one disk read by a device util into a disk-table row, queues it in recordList for
 * StorageObject.addToDB, and records the disk's name and id in the cache under the disk type.
 * STATUS and HEALTH_STATUS are separate columns, fed by onlineStatus and healthStatus. Any failure
 * is logged and filed in the shared StorageException instead of being thrown.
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
 * A disk of the device. Queues one SANDiskDrive record under builder.moid; its STATUS, which the
 * disk summary report counts, is onlineStatus: online unless the util finds the disk offline or
 * spare (utils set only those two, e.g. for a crashed disk or a hot spare).
 */
public class DiskComponent implements StorageComponent {

	private static final String TABLE = StorageAPIConstants.DISK_TABLE;
	private SANLogger out = new SANLogger(DiskComponent.class.getName());
	private final int componentType = StorageAPIConstants.DISK_COMPONENT;

	public String id;
	public String name;
	public String moName;
	/** The onlineStatus values: [0] online, [1] offline, [2] spare (the words the disk summary report counts). */
	public final String[] diskOnlineStatus = {"online", "offline", "spare"};
	/**
	 * Initialised from diskOnlineStatus[0]; assigning diskOnlineStatus[1] or [2] rather than
	 * literal text keeps STATUS among the three words.
	 */
	public String onlineStatus = diskOnlineStatus[0];
	public String healthStatus;
	public String diskType;
	public String model;
	public String vendor;
	public String manufacturer;
	public String serialNumber;
	public String firmwareVersion;
	public String wwn;
	public String speed;
	public String temperature;
	public String location;
	public String description;
	public String associatedPool;
	public String rawCapacity;
	public String configuredCapacity;
	public String usedCapacity;
	public String freeCapacity;
	public String parentId;
	public String parentName;
	public int parentComponentType;
	public Map additionalData;

	@Override
	public void addToDataObject(Map<String, List<Record>> recordList, DataObject dataObject, StorageException exception, StorageInstanceBuilder builder, StorageDBCache cache, APIUtil apiUtil, StorageDBUtil dbUtil) throws Exception {
		try {
			Row row = new Row(TABLE);
			row.set("RAID_ID", builder.moid);
			row.set("NAME", StorageDBValidator.validateString(name));
			// For example, a disk whose healthStatus is "Degraded" but which is still online is
			// written with STATUS "online" and HEALTH_STATUS "Degraded".
			row.set("STATUS", StorageDBValidator.validateString(onlineStatus));
			row.set("DISK_ID", StorageDBValidator.validateString(id));
			row.set("HEALTH_STATUS", StorageDBValidator.validateString(healthStatus));
			row.set("DISK_TYPE", StorageDBValidator.validateString(diskType));
			row.set("MODEL", StorageDBValidator.validateString(model));
			row.set("SERIAL_NO", StorageDBValidator.validateString(serialNumber));
			row.set("RAW_CAPACITY", StorageDBValidator.validateString(rawCapacity));
			row.set("PARENT_NAME", StorageDBValidator.validateString(parentName));
			// Extra values in additionalData are attached as JSON before the record is built from
			// the row.
			StorageDBValidator.addAdditionalDatatoRow(row, apiUtil.mapToJSON(StorageDBValidator.validateMap(additionalData)));
			recordList.computeIfAbsent(TABLE, k -> new ArrayList<>()).add(Record.from(row.getColumns(), row.getValues()));
			// Only reached once the record is queued; a disk whose row failed leaves no cache
			// entry.
			cache.addToTypeVsNameIdMap(componentType, name, id);
		} catch (Exception e) {
			out.throwing(e);
			// Filed as DB for a DataAccessException and Internal otherwise, tagged with the disk
			// type; the caller's loop continues with the next component.
			exception.addException(e instanceof DataAccessException ? StorageException.Type.DB : StorageException.Type.Internal, componentType, e.getMessage());
		}
	}

	@Override
	public int getComponentType() {
		// StorageObject counts disks by this value in getRegisteredComponentSize.
		return componentType;
	}
}
