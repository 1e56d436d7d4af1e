package com.me.opstor.utils.storageapi;

import com.me.opstor.common.SANLogger;
import com.me.opstor.connector.util.api.FusionStorageUtil;
import com.me.opstor.constants.StorageInstanceBuilder;
import com.me.opstor.framework.exception.StorageException;

import java.util.List;
import java.util.Vector;

/**
 * Performance poller for the scale-out block storage cluster: logs in, reads the pool and disk
 * monitors and, when the poll is done, deletes the session it opened.
 */
public class FusionStorageAPIPoller implements StorageApiPollerInterface {
	private FusionStorageUtil util;
	private boolean connected;
	private final SANLogger out = new SANLogger(FusionStorageAPIPoller.class.getName());

	@Override
	public List<StorageDataCollectionObject> getData(Vector pdatas, StorageInstanceBuilder storageInstanceBuilder, StorageException exception, StorageAPIUtil restApiUtil) {
		try {
			// A new util per call: its metric replies are cached per instance.
			this.util = new FusionStorageUtil(storageInstanceBuilder, exception, restApiUtil);
			connected = util.getConnection() != null;
			if (!connected) {
				return null;
			}
			return util.getPerformanceMonitors(pdatas);
		} catch (Exception exp) {
			out.throwing(exp);
		}
		return null;
	}

	@Override
	public void closeConnection() {
		if (connected) {
			util.closeConnection();
		}
	}
}
