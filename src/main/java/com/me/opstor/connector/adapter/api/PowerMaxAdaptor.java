/*
 * Adapts Dell PowerMax to StorageAdapter by sending the connection test and the inventory to one
 * PowerMaxAPIUtil. The util is built once per adapter from the device properties, so both calls
 * share it. No adapter call needs to come first, and the adapter keeps no connection state.
 */
package com.me.opstor.connector.adapter.api;

import com.me.opstor.common.SANLogger;
import com.me.opstor.connector.StorageAdapter;
import com.me.opstor.connector.util.api.PowerMaxAPIUtil;
import com.me.opstor.constants.StorageInstanceBuilder;
import com.me.opstor.framework.StorageObject;
import com.me.opstor.framework.exception.StorageException;
import com.me.opstor.utils.storageapi.StorageAPIUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Dell PowerMax over its REST API, carried out by PowerMaxAPIUtil. The API keeps no session, so
 * there is nothing to close.
 */
public class PowerMaxAdaptor implements StorageAdapter {

	private static SANLogger out = new SANLogger(PowerMaxAdaptor.class.getName());
	private final PowerMaxAPIUtil util;

	public PowerMaxAdaptor(Properties deviceProps, StorageException exception) throws Exception {
		StorageInstanceBuilder builder = new StorageInstanceBuilder(deviceProps);
		// The util's StorageAPIUtil is built on the same exception object that the caller passed
		// in.
		this.util = new PowerMaxAPIUtil(builder, exception, new StorageAPIUtil(exception));
	}

	@Override
	public boolean testConnection() throws Exception {
		return util.testConnection();
	}

	@Override
	public List<StorageObject> modelRaid() throws Exception {
		List<StorageObject> storageObjects = new ArrayList<>();
		// The list always has exactly one element, whatever the util returns, because the util
		// yields a single object for the whole array.
		storageObjects.add(util.modelRaid());
		return storageObjects;
	}

	@Override
	public void closeConnection() {
		// Only a FINE log line is written; nothing is sent to the device.
		out.fine("Dell PowerMax has no session to close");
	}
}
