package com.me.opstor.connector.adapter.api;

import com.me.opstor.common.SANLogger;
import com.me.opstor.connector.StorageAdapter;
import com.me.opstor.connector.util.api.PureStorageAPIUtil;
import com.me.opstor.constants.StorageInstanceBuilder;
import com.me.opstor.framework.StorageObject;
import com.me.opstor.framework.exception.StorageException;
import com.me.opstor.utils.storageapi.StorageAPIUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Pure Storage over its REST API, carried out by PureStorageAPIUtil. The connection test picks the
 * API version and logs in; the inventory needs it first on the same adapter. The API has no
 * logout that the util uses, so there is nothing to close.
 */
public class PureStorageAdapter implements StorageAdapter {

	private static SANLogger out = new SANLogger(PureStorageAdapter.class.getName());
	private final PureStorageAPIUtil util;

	public PureStorageAdapter(Properties deviceProps, StorageException exception) throws Exception {
		StorageInstanceBuilder builder = new StorageInstanceBuilder(deviceProps);
		this.util = new PureStorageAPIUtil(builder, exception, new StorageAPIUtil(exception));
	}

	/** True when the login gives a session user. */
	@Override
	public boolean testConnection() throws Exception {
		return util.getConnection() != null;
	}

	@Override
	public List<StorageObject> modelRaid() throws Exception {
		List<StorageObject> storageObjects = new ArrayList<>();
		storageObjects.add(util.getPureStorageObject());
		return storageObjects;
	}

	@Override
	public void closeConnection() {
		out.fine("Pure Storage has no session to close");
	}
}
