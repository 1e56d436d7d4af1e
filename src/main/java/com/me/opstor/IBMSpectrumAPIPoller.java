package com.me.opstor;

import com.me.opstor.common.SANLogger;
import com.me.opstor.connector.util.api.IBMSpectrumAPIUtil;
import com.me.opstor.constants.StorageInstanceBuilder;
import com.me.opstor.framework.exception.StorageException;
import com.me.opstor.utils.storageapi.StorageAPIUtil;
import com.me.opstor.utils.storageapi.StorageApiPollerInterface;
import com.me.opstor.utils.storageapi.StorageDataCollectionObject;

import java.util.List;
import java.util.Objects;
import java.util.Vector;

/**
 * Performance and status poller for IBM Spectrum Virtualize. The login comes first: it sets the
 * REST prefix and the token header every monitor request carries.
 */
public class IBMSpectrumAPIPoller implements StorageApiPollerInterface {
	private IBMSpectrumAPIUtil util;
	private final SANLogger out = new SANLogger(IBMSpectrumAPIPoller.class.getName());

	@Override
	public List<StorageDataCollectionObject> getData(Vector pdatas, StorageInstanceBuilder storageInstanceBuilder, StorageException exception, StorageAPIUtil restApiUtil) {
		try {
			// A new util per call: its stat listings are cached per instance.
			this.util = IBMSpectrumAPIUtil.getInstance(storageInstanceBuilder, null, exception, restApiUtil);
			util.authenticateSession();
			if (!util.testConnection()) {
				return null;
			}
			List<StorageDataCollectionObject> sdcoList = util.getPerformanceData(pdatas);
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
