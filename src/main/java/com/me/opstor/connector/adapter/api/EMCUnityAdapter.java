package com.me.opstor.connector.adapter.api;

import com.me.opstor.connector.StorageAdapter;
import com.me.opstor.connector.util.api.EMCUnityApiUtil;
import com.me.opstor.constants.StorageInstanceBuilder;
import com.me.opstor.framework.StorageObject;
import com.me.opstor.framework.exception.StorageException;
import com.me.opstor.utils.storageapi.StorageAPIUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Dell EMC Unity over its REST API, carried out by EMCUnityApiUtil. The util logs in when it is
 * built, so the connection test only reads the outcome; closing logs out a session that was
 * opened.
 */
public class EMCUnityAdapter implements StorageAdapter {

	private final EMCUnityApiUtil util;

	public EMCUnityAdapter(Properties deviceProps, StorageException exception) throws Exception {
		StorageInstanceBuilder builder = new StorageInstanceBuilder(deviceProps);
		this.util = new EMCUnityApiUtil(builder, exception, new StorageAPIUtil(exception));
	}

	@Override
	public boolean testConnection() throws Exception {
		return util.isConnected;
	}

	@Override
	public List<StorageObject> modelRaid() throws Exception {
		List<StorageObject> storageObjects = new ArrayList<>();
		storageObjects.add(util.modelRaid());
		return storageObjects;
	}

	@Override
	public void closeConnection() {
		if (util.isConnected) {
			util.closeConnection();
		}
	}
}
