package com.me.opstor.connector.adapter.api;

import com.me.opstor.connector.StorageAdapter;
import com.me.opstor.connector.util.api.FusionStorageUtil;
import com.me.opstor.constants.StorageInstanceBuilder;
import com.me.opstor.framework.StorageObject;
import com.me.opstor.framework.exception.StorageException;
import com.me.opstor.utils.storageapi.StorageAPIUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Scale-out block storage cluster over its REST service, carried out by FusionStorageUtil. The
 * connection test logs in and keeps the session token for the inventory on the same adapter.
 */
public class FusionStorageAdapter implements StorageAdapter {

	private final FusionStorageUtil util;
	private boolean inventoried;

	public FusionStorageAdapter(Properties deviceProps, StorageException exception) throws Exception {
		StorageInstanceBuilder builder = new StorageInstanceBuilder(deviceProps);
		this.util = new FusionStorageUtil(builder, exception, new StorageAPIUtil(exception));
	}

	/** True when the login gives a session token. */
	@Override
	public boolean testConnection() throws Exception {
		return util.getConnection() != null;
	}

	@Override
	public List<StorageObject> modelRaid() throws Exception {
		List<StorageObject> storageObjects = new ArrayList<>();
		storageObjects.add(util.gethuaweiStorageObject());
		inventoried = true;
		return storageObjects;
	}

	/**
	 * Deletes this server's session. The util's logout sends the headers of its last request,
	 * which carry the session token only once an inventory request has gone out; after the login
	 * alone the device would refuse it, so a session that was only tested is left to expire.
	 */
	@Override
	public void closeConnection() {
		if (inventoried) {
			util.closeConnection();
		}
	}
}
