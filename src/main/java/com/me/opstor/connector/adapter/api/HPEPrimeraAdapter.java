package com.me.opstor.connector.adapter.api;

import com.me.opstor.connector.StorageAdapter;
import com.me.opstor.connector.util.api.HPEPRIMERAUtil;
import com.me.opstor.constants.StorageInstanceBuilder;
import com.me.opstor.framework.StorageObject;
import com.me.opstor.framework.exception.StorageException;
import com.me.opstor.utils.storageapi.StorageAPIUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * HPE Primera over its REST API, carried out by HPEPRIMERAUtil. The connection test logs in and
 * keeps the session key for the inventory on the same adapter; closing deletes that session.
 */
public class HPEPrimeraAdapter implements StorageAdapter {

	private final HPEPRIMERAUtil util;
	private boolean connected;

	public HPEPrimeraAdapter(Properties deviceProps, StorageException exception) throws Exception {
		StorageInstanceBuilder builder = new StorageInstanceBuilder(deviceProps);
		this.util = new HPEPRIMERAUtil(builder, exception, new StorageAPIUtil(exception));
	}

	/** True when the login gives a session key. */
	@Override
	public boolean testConnection() throws Exception {
		connected = util.getConnection() != null;
		return connected;
	}

	@Override
	public List<StorageObject> modelRaid() throws Exception {
		List<StorageObject> storageObjects = new ArrayList<>();
		storageObjects.add(util.getStorageObject());
		return storageObjects;
	}

	@Override
	public void closeConnection() {
		if (connected) {
			util.closeConnection();
		}
	}
}
