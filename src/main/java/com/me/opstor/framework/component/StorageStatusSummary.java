/*
 * Counts the components of one type by status, and for hardware also by one hardware type, then
 * stores the three counts as one status summary record for the device. The caller passes each
 * component's status to addStatus before it calls addToDataObject. That method copies the counts
 * into a Row under builder.moid and appends it to the table's list in recordList. Errors are
 * logged and added to the shared StorageException instead of being thrown.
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
import com.me.opstor.framework.exception.StorageException;
import com.me.opstor.utils.storageapi.StorageAPIConstants;
import com.zoho.mickey.ds.Record;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * How many components of one type (and hardware type, for hardware) the device has in each status
 * (StorageAPIConstants ONLINE_STATUS, OFFLINE_STATUS, SPARE_STATUS), as StorageComponentStatus
 * counts them. Queues one StorageStatusSummary record under builder.moid.
 */
public class StorageStatusSummary implements StorageComponent {

	private static final String TABLE = StorageAPIConstants.STATUS_SUMMARY_TABLE;
	private SANLogger out = new SANLogger(StorageStatusSummary.class.getName());
	private final int componentType = StorageAPIConstants.STATUS_SUMMARY;
	private final int summaryType;
	private final Long hardwareType;
	/**
	 * There is one slot per status, indexed by the status value itself, so a status must lie
	 * between 0 and 2.
	 */
	private final int[] counts = new int[3];

	public StorageStatusSummary(int summaryType, Long hardwareType) {
		this.summaryType = summaryType;
		this.hardwareType = hardwareType;
	}

	/** The component type whose statuses are counted. */
	public int getSummaryType() {
		return summaryType;
	}

	public void addStatus(int status) {
		// A status outside 0 to 2 throws ArrayIndexOutOfBoundsException to the caller. For
		// example, three calls with the online status leave its slot at 3.
		counts[status]++;
	}

	@Override
	public void addToDataObject(Map<String, List<Record>> recordList, DataObject dataObject, StorageException exception, StorageInstanceBuilder builder, StorageDBCache cache, APIUtil apiUtil, StorageDBUtil dbUtil) throws Exception {
		try {
			Row row = new Row(TABLE);
			row.set("RAID_ID", builder.moid);
			row.set("COMPONENT_TYPE", summaryType);
			row.set("HARDWARE_TYPE", hardwareType);
			// A status never passed to addStatus is written as 0.
			row.set("ONLINE_COUNT", counts[StorageAPIConstants.ONLINE_STATUS]);
			row.set("OFFLINE_COUNT", counts[StorageAPIConstants.OFFLINE_STATUS]);
			row.set("SPARE_COUNT", counts[StorageAPIConstants.SPARE_STATUS]);
			recordList.computeIfAbsent(TABLE, k -> new ArrayList<>()).add(Record.from(row.getColumns(), row.getValues()));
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
