/*
 * Builds a PowerStore util on each getData call and remembers whether its connection test
 * succeeded. If so, it returns the util's values for the given monitors with nulls removed;
 * otherwise, or on any exception, it returns null. closeConnection reads the remembered result, so
 * it must follow the getData call whose session it ends.
 */
package com.me.opstor.performance;

import com.me.opstor.common.SANLogger;
import com.me.opstor.connector.util.api.DellPowerStoreAPIUtil;
import com.me.opstor.constants.StorageInstanceBuilder;
import com.me.opstor.framework.exception.StorageException;
import com.me.opstor.utils.storageapi.StorageAPIUtil;
import com.me.opstor.utils.storageapi.StorageApiPollerInterface;
import com.me.opstor.utils.storageapi.StorageDataCollectionObject;

import java.util.List;
import java.util.Objects;
import java.util.Vector;

/**
 * Performance poller for Dell PowerStore. A new util per call, so its caches hold this cycle's
 * samples only; the connection test opens the session that closeConnection logs out.
 */
public class PowerStoreAPIPoller implements StorageApiPollerInterface {
	private DellPowerStoreAPIUtil util;
	/**
	 * Set from the latest connection test; only true lets closeConnection log out.
	 */
	private boolean connected;
	private final SANLogger out = new SANLogger(PowerStoreAPIPoller.class.getName());

	@Override
	public List<StorageDataCollectionObject> getData(Vector pdatas, StorageInstanceBuilder storageInstanceBuilder, StorageException exception, StorageAPIUtil restApiUtil) {
		try {
			this.util = new DellPowerStoreAPIUtil(storageInstanceBuilder, exception, restApiUtil);
			connected = util.testConnection();
			if (!connected) {
				return null;
			}
			List<StorageDataCollectionObject> sdcoList = util.getPerformanceMonitorsData(pdatas);
			sdcoList.removeIf(Objects::isNull);
			return sdcoList;
		} catch (Exception exp) {
			out.throwing(exp);
		}
		return null;
	}

	@Override
	public void closeConnection() {
		if (connected) {
			util.logOutSession();
		}
	}
}
