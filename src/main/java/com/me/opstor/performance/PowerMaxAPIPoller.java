/*
 * Builds a PowerMax util on each getData call and tests the connection before asking for the
 * values of the given monitors. Those values are returned with nulls removed. A failed test or any
 * exception returns null, and the exception is only logged.
 */
package com.me.opstor.performance;

import com.me.opstor.common.SANLogger;
import com.me.opstor.connector.util.api.PowerMaxAPIUtil;
import com.me.opstor.constants.StorageInstanceBuilder;
import com.me.opstor.framework.exception.StorageException;
import com.me.opstor.utils.storageapi.StorageAPIUtil;
import com.me.opstor.utils.storageapi.StorageApiPollerInterface;
import com.me.opstor.utils.storageapi.StorageDataCollectionObject;

import java.util.List;
import java.util.Objects;
import java.util.Vector;

/**
 * Performance poller for Dell PowerMax. The connection test comes first because it reads the
 * API version that the monitor requests put in their paths.
 */
public class PowerMaxAPIPoller implements StorageApiPollerInterface {
	private PowerMaxAPIUtil util;
	private final SANLogger out = new SANLogger(PowerMaxAPIPoller.class.getName());

	@Override
	public List<StorageDataCollectionObject> getData(Vector pdatas, StorageInstanceBuilder storageInstanceBuilder, StorageException exception, StorageAPIUtil restApiUtil) {
		try {
			this.util = new PowerMaxAPIUtil(storageInstanceBuilder, exception, restApiUtil);
			if (!util.testConnection()) {
				return null;
			}
			List<StorageDataCollectionObject> sdcoList = util.getPerformanceMonitors(pdatas);
			// Dropping nulls lets callers iterate without checks; if every entry was null, the
			// list comes back empty.
			sdcoList.removeIf(Objects::isNull);
			return sdcoList;
		} catch (Exception exp) {
			out.throwing(exp);
		}
		return null;
	}

	@Override
	public void closeConnection() {

	}
}
