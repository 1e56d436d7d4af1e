package com.me.opstor.utils.storageapi;

import com.me.opstor.common.SANLogger;
import com.me.opstor.connector.util.api.PureStorageAPIUtil;
import com.me.opstor.constants.StorageInstanceBuilder;
import com.me.opstor.framework.exception.StorageException;

import java.util.List;
import java.util.Objects;
import java.util.Vector;

/**
 * Performance poller for Pure Storage. The connection comes first: it picks the API version the
 * monitor requests use and logs in. The util adds null for a bytes monitor whose reply had no
 * items; those entries are dropped before the values are stored.
 */
public class PureStorageAPIPoller implements StorageApiPollerInterface {
	private PureStorageAPIUtil util;
	private final SANLogger out = new SANLogger(PureStorageAPIPoller.class.getName());

	@Override
	public List<StorageDataCollectionObject> getData(Vector pdatas, StorageInstanceBuilder storageInstanceBuilder, StorageException exception, StorageAPIUtil restApiUtil) {
		try {
			// A new util per call: its replies are cached per instance.
			this.util = new PureStorageAPIUtil(storageInstanceBuilder, exception, restApiUtil);
			if (util.getConnection() == null) {
				return null;
			}
			List<StorageDataCollectionObject> sdcoList = util.getPerformanceMonitors(pdatas);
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
