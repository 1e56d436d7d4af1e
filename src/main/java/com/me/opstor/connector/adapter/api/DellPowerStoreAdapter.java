package com.me.opstor.connector.adapter.api;

import com.me.opstor.connector.StorageAdapter;
import com.me.opstor.connector.util.api.DellPowerStoreAPIUtil;
import com.me.opstor.constants.StorageInstanceBuilder;
import com.me.opstor.framework.StorageObject;
import com.me.opstor.framework.exception.StorageException;
import com.me.opstor.utils.storageapi.StorageAPIUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Dell PowerStore over its REST API, carried out by DellPowerStoreAPIUtil. A successful connection
 * test opens the session (its token replaces the credentials for later requests); closing logs
 * out a session that was opened.
 */
public class DellPowerStoreAdapter implements StorageAdapter {

	private final DellPowerStoreAPIUtil util;
	private boolean connected;

	public DellPowerStoreAdapter(Properties deviceProps, StorageException exception) throws Exception {
		StorageInstanceBuilder builder = new StorageInstanceBuilder(deviceProps);
		this.util = new DellPowerStoreAPIUtil(builder, exception, new StorageAPIUtil(exception));
	}

	@Override
	public boolean testConnection() throws Exception {
		connected = util.testConnection();
		return connected;
	}

	@Override
	public List<StorageObject> modelRaid() throws Exception {
		List<StorageObject> storageObjects = new ArrayList<>();
		storageObjects.add(util.modelRaid());
		return storageObjects;
	}

	@Override
	public void closeConnection() {
		if (connected) {
			util.logOutSession();
		}
	}
}
