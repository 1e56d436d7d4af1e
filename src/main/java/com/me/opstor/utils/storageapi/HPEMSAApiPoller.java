package com.me.opstor.utils.storageapi;

import com.me.opstor.common.SANLogger;
import com.me.opstor.connector.util.api.HPEMSAApiUtil;
import com.me.opstor.constants.StorageInstanceBuilder;
import com.me.opstor.framework.exception.StorageException;

import java.util.List;
import java.util.Objects;
import java.util.Vector;

/**
 * Performance and status poller for HPE MSA and Lenovo DS arrays. The util logs in when it is
 * built and keeps its replies for the rest of the call.
 */
public class HPEMSAApiPoller implements StorageApiPollerInterface {
	private HPEMSAApiUtil util;
	private final SANLogger out = new SANLogger(HPEMSAApiPoller.class.getName());

	@Override
	public List<StorageDataCollectionObject> getData(Vector pdatas, StorageInstanceBuilder storageInstanceBuilder, StorageException exception, StorageAPIUtil restApiUtil) {
		try {
			// A new util per call: its replies are cached per instance.
			this.util = new HPEMSAApiUtil(storageInstanceBuilder, exception);
			if (!util.isConnected) {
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
