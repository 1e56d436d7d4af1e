/*
 * Turns one port-to-initiator connection's public fields into a single record for the
 * port-initiator table, tied to the device by builder.moid. Port name, port and host WWNs, port
 * and host IQNs and portal are copied as validated strings, and additionalData is stored as JSON.
 * The Record is appended under the table key in recordList and the connection is cached. Any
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
 * A connection between a device port and a host initiator. Queues one STORAGEPORTINITIATOR record
 * under builder.moid.
 */
public class PortConnectionComponent implements StorageComponent {

	private static final String TABLE = StorageAPIConstants.PORTINITIATOR_TABLE;
	private SANLogger out = new SANLogger(PortConnectionComponent.class.getName());
	private final int componentType = StorageAPIConstants.PORTCONNECTION_COMPONENT;

	/**
	 * Fills the CONNECTION_ID column and also serves as the cache key.
	 */
	public String id;
	public String portName;
	public String port_wwn;
	public String hostwwn;
	public String port_iqn;
	public String hostiqn;
	public String portal;
	public Map additionalData;

	@Override
	public void addToDataObject(Map<String, List<Record>> recordList, DataObject dataObject, StorageException exception, StorageInstanceBuilder builder, StorageDBCache cache, APIUtil apiUtil, StorageDBUtil dbUtil) throws Exception {
		try {
			Row row = new Row(TABLE);
			row.set("RAID_ID", builder.moid);
			row.set("CONNECTION_ID", StorageDBValidator.validateString(id));
			row.set("PORT_NAME", StorageDBValidator.validateString(portName));
			row.set("PORT_WWN", StorageDBValidator.validateString(port_wwn));
			row.set("HOST_WWN", StorageDBValidator.validateString(hostwwn));
			row.set("PORT_IQN", StorageDBValidator.validateString(port_iqn));
			row.set("HOST_IQN", StorageDBValidator.validateString(hostiqn));
			row.set("PORTAL", StorageDBValidator.validateString(portal));
			StorageDBValidator.addAdditionalDatatoRow(row, apiUtil.mapToJSON(StorageDBValidator.validateMap(additionalData)));
			// The list for this table is created on first use and reused for later connections.
			recordList.computeIfAbsent(TABLE, k -> new ArrayList<>()).add(Record.from(row.getColumns(), row.getValues()));
			// A connection has no name field, so id is passed in both positions of the name-to-id
			// pair.
			cache.addToTypeVsNameIdMap(componentType, id, id);
		} catch (Exception e) {
			out.throwing(e);
			// Classed DB for DataAccessException, otherwise Internal.
			exception.addException(e instanceof DataAccessException ? StorageException.Type.DB : StorageException.Type.Internal, componentType, e.getMessage());
		}
	}

	@Override
	public int getComponentType() {
		return componentType;
	}
}
