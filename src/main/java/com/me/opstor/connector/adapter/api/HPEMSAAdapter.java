package com.me.opstor.connector.adapter.api;

import com.me.opstor.common.SANLogger;
import com.me.opstor.connector.StorageAdapter;
import com.me.opstor.connector.util.api.HPEMSAApiUtil;
import com.me.opstor.constants.StorageInstanceBuilder;
import com.me.opstor.framework.StorageObject;
import com.me.opstor.framework.exception.StorageException;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * HPE MSA over its HTTP API, carried out by HPEMSAApiUtil. The util logs in when it is built, so
 * the connection test only reads the outcome. The util has no logout, so there is nothing to close.
 */
public class HPEMSAAdapter implements StorageAdapter {

	private static SANLogger out = new SANLogger(HPEMSAAdapter.class.getName());
	private final HPEMSAApiUtil util;

	public HPEMSAAdapter(Properties deviceProps, StorageException exception) throws Exception {
		StorageInstanceBuilder builder = new StorageInstanceBuilder(deviceProps);
		this.util = new HPEMSAApiUtil(builder, exception);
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
		out.fine("The MSA session is not closed by the util");
	}
}
