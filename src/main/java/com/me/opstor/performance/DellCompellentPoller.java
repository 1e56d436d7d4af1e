package com.me.opstor.performance;

import com.me.opstor.common.SANLogger;
import com.me.opstor.connector.util.smi.CompellentSMIUtil;
import com.me.opstor.constants.StorageInstanceBuilder;
import com.me.opstor.framework.exception.StorageException;
import com.me.opstor.utils.storageapi.StorageAPIUtil;
import com.me.opstor.utils.storageapi.StorageApiPollerInterface;
import com.me.opstor.utils.storageapi.StorageDataCollectionObject;

import java.util.List;
import java.util.Objects;
import java.util.Vector;

/**
 * Performance poller for Dell Compellent over SMI-S. The monitor passes find the array themselves
 * (a failed CIM request is recorded on the exception), so there is no separate connection test.
 * The SMI pollers' callers do not close the poller, so each poll closes its connection itself.
 */
public class DellCompellentPoller implements StorageApiPollerInterface {
	private CompellentSMIUtil util;
	private final SANLogger out = new SANLogger(DellCompellentPoller.class.getName());

	@Override
	public List<StorageDataCollectionObject> getData(Vector pdatas, StorageInstanceBuilder storageInstanceBuilder, StorageException exception, StorageAPIUtil restApiUtil) {
		try {
			this.util = CompellentSMIUtil.getInstance(storageInstanceBuilder, exception);
			List<StorageDataCollectionObject> sdcoList = util.getPerformanceMonitors(pdatas);
			sdcoList.removeIf(Objects::isNull);
			return sdcoList;
		} catch (Exception exp) {
			out.throwing(exp);
		} finally {
			closeConnection();
		}
		return null;
	}

	@Override
	public void closeConnection() {
		if (util != null) {
			util.closeConnection();
		}
	}
}
