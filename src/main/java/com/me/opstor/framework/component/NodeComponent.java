/*
 * Turns one node's public fields into a single record for the node table, tied to the device by
 * builder.moid. Status, IP address and the three capacity strings are validated and copied, the
 * two int counters are written as decimal strings, and additionalData is stored as JSON. The
 * Record is appended under the table key in recordList and the name-to-id pair is cached. Any
 * exception is logged and reported through the shared StorageException.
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
 * A node (appliance or cluster member) of the device; the counters are summed by the device util.
 * Queues one STORAGENODEDETAILS record under builder.moid.
 */
public class NodeComponent implements StorageComponent {

	private static final String TABLE = StorageAPIConstants.NODE_TABLE;
	private SANLogger out = new SANLogger(NodeComponent.class.getName());
	private final int componentType = StorageAPIConstants.NODE_COMPONENT;

	public String id;
	public String name;
	public String status;
	public String ipAddress;
	public String totalCapacity;
	public String usedCapacity;
	public String freeCapacity;
	/**
	 * An int field left unset is 0, so NO_OF_DRIVES and NO_OF_PORTS then hold "0".
	 */
	public int noOfDrives;
	public int noOfPorts;
	public Map additionalData;

	@Override
	public void addToDataObject(Map<String, List<Record>> recordList, DataObject dataObject, StorageException exception, StorageInstanceBuilder builder, StorageDBCache cache, APIUtil apiUtil, StorageDBUtil dbUtil) throws Exception {
		try {
			Row row = new Row(TABLE);
			row.set("RAID_ID", builder.moid);
			row.set("NAME", StorageDBValidator.validateString(name));
			row.set("NODE_ID", StorageDBValidator.validateString(id));
			row.set("STATUS", StorageDBValidator.validateString(status));
			row.set("IP_ADDRESS", StorageDBValidator.validateString(ipAddress));
			row.set("TOTAL_CAPACITY", StorageDBValidator.validateString(totalCapacity));
			row.set("USED_CAPACITY", StorageDBValidator.validateString(usedCapacity));
			row.set("FREE_CAPACITY", StorageDBValidator.validateString(freeCapacity));
			// Converted directly, e.g. 12 becomes "12"; no validateString is applied to these
			// counts.
			row.set("NO_OF_DRIVES", String.valueOf(noOfDrives));
			row.set("NO_OF_PORTS", String.valueOf(noOfPorts));
			StorageDBValidator.addAdditionalDatatoRow(row, apiUtil.mapToJSON(StorageDBValidator.validateMap(additionalData)));
			recordList.computeIfAbsent(TABLE, k -> new ArrayList<>()).add(Record.from(row.getColumns(), row.getValues()));
			// Runs only after the record is queued.
			cache.addToTypeVsNameIdMap(componentType, name, id);
		} catch (Exception e) {
			out.throwing(e);
			// DataAccessException is reported as DB and anything else as Internal, tagged with
			// this component type.
			exception.addException(e instanceof DataAccessException ? StorageException.Type.DB : StorageException.Type.Internal, componentType, e.getMessage());
		}
	}

	@Override
	public int getComponentType() {
		return componentType;
	}
}
