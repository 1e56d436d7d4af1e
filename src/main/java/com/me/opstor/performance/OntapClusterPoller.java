/*
 * Builds an ONTAP util on each getData call and tests the connection. When the test succeeds, it
 * returns the util's values for the given monitors with nulls removed. A failed test or any
 * exception returns null, and the exception is logged.
 */
package com.me.opstor.performance;

import com.me.opstor.common.SANLogger;
import com.me.opstor.connector.util.api.NetappOntapUtil;
import com.me.opstor.constants.StorageInstanceBuilder;
import com.me.opstor.framework.exception.StorageException;
import com.me.opstor.utils.storageapi.StorageAPIUtil;
import com.me.opstor.utils.storageapi.StorageApiPollerInterface;
import com.me.opstor.utils.storageapi.StorageDataCollectionObject;

import java.util.List;
import java.util.Objects;
import java.util.Vector;

/**
 * Performance and status poller for ONTAP clusters (also the Lenovo DG/DM series). The util caches
 * the device's answers, so each poll builds a new one.
 */
public class OntapClusterPoller implements StorageApiPollerInterface {
	private NetappOntapUtil util;
	private final SANLogger out = new SANLogger(OntapClusterPoller.class.getName());

	@Override
	public List<StorageDataCollectionObject> getData(Vector pdatas, StorageInstanceBuilder storageInstanceBuilder, StorageException exception, StorageAPIUtil restApiUtil) {
		try {
			this.util = new NetappOntapUtil(storageInstanceBuilder, exception, restApiUtil);
			if (!util.testConnection()) {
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
		// Unlike the check in getData, the util is closed whenever one was built, even after a
		// failed test.
		if (util != null) {
			util.closeConnection();
		}
	}
}
