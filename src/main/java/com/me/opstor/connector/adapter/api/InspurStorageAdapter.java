package com.me.opstor.connector.adapter.api;

import com.me.opstor.common.SANLogger;
import com.me.opstor.connector.StorageAdapter;
import com.me.opstor.connector.util.api.InspurUtil;
import com.me.opstor.constants.StorageInstanceBuilder;
import com.me.opstor.framework.StorageObject;
import com.me.opstor.framework.exception.StorageException;
import com.me.opstor.utils.storageapi.StorageAPIUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Inspur storage over its REST API and SNMP at once, carried out by InspurUtil. The connection
 * test logs in (the token stands for the credentials on later requests) and sets up the SNMP
 * target; the inventory reads with both, so it connects first when that has not been done. The
 * util has no logout and releases its SNMP target after the inventory, so there is nothing to close.
 */
public class InspurStorageAdapter implements StorageAdapter {

	private static SANLogger out = new SANLogger(InspurStorageAdapter.class.getName());
	private final InspurUtil util;
	private boolean connected;

	public InspurStorageAdapter(Properties deviceProps, StorageException exception) throws Exception {
		StorageInstanceBuilder builder = new StorageInstanceBuilder(deviceProps);
		this.util = new InspurUtil(builder, exception, new StorageAPIUtil(exception));
	}

	/** True when both the REST login and the SNMP status request succeed. */
	@Override
	public boolean testConnection() throws Exception {
		connected = util.testConnection();
		return connected;
	}

	@Override
	public List<StorageObject> modelRaid() throws Exception {
		List<StorageObject> storageObjects = new ArrayList<>();
		if (connected || testConnection()) {
			StorageObject storageObject = util.modelRaid();
			if (storageObject != null) {
				storageObjects.add(storageObject);
			}
		}
		return storageObjects;
	}

	@Override
	public void closeConnection() {
		out.fine("Inspur storage has no session to close");
	}
}
