/*
 * Turns one port's public fields into a single record for the port table, tied to the device by
 * builder.moid. The numeric type is written as a decimal string, while status, speed, WWN, MAC
 * address and parent name pass through validateString, and additionalData is stored as JSON. The
 * Record joins the table's list in recordList and the name-to-id pair is cached. Failures are
 * reported through the shared StorageException.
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
 * A port of the device; type is one of the port type codes of StorageAPIConstants (FC_PORT, ...).
 * Queues one STORAGEPORTDETAILS record under builder.moid.
 */
public class PortComponent implements StorageComponent {

	private static final String TABLE = StorageAPIConstants.PORT_TABLE;
	private SANLogger out = new SANLogger(PortComponent.class.getName());
	private final int componentType = StorageAPIConstants.PORT_COMPONENT;

	public String id;
	public String name;
	public String moName;
	/**
	 * A long, written via String.valueOf; e.g. 2 becomes "2".
	 */
	public long type;
	public String status;
	public String speed;
	public String mtu;
	public String wwn;
	public String iqn;
	public String macAddress;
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
			row.set("PORT_ID", StorageDBValidator.validateString(id));
			row.set("TYPE", String.valueOf(type));
			row.set("STATUS", StorageDBValidator.validateString(status));
			row.set("SPEED", StorageDBValidator.validateString(speed));
			row.set("WWN", StorageDBValidator.validateString(wwn));
			row.set("MAC_ADDRESS", StorageDBValidator.validateString(macAddress));
			row.set("PARENT_NAME", StorageDBValidator.validateString(parentName));
			StorageDBValidator.addAdditionalDatatoRow(row, apiUtil.mapToJSON(StorageDBValidator.validateMap(additionalData)));
			// computeIfAbsent creates the list for this table only on the first port, so ports
			// queued later accumulate in it.
			recordList.computeIfAbsent(TABLE, k -> new ArrayList<>()).add(Record.from(row.getColumns(), row.getValues()));
			// Not reached if building the row or queuing the record throws.
			cache.addToTypeVsNameIdMap(componentType, name, id);
		} catch (Exception e) {
			out.throwing(e);
			// DB for DataAccessException and Internal for any other exception; the method still
			// returns normally.
			exception.addException(e instanceof DataAccessException ? StorageException.Type.DB : StorageException.Type.Internal, componentType, e.getMessage());
		}
	}

	@Override
	public int getComponentType() {
		return componentType;
	}
}
