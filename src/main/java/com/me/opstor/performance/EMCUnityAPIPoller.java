/*
 * Builds a Unity util on each getData call and asks it for the values of the given monitors. It
 * returns null when the util is not connected or anything throws. The util is kept in a field so
 * that the following closeConnection acts on the session getData opened.
 */
package com.me.opstor.performance;

import com.me.opstor.common.SANLogger;
import com.me.opstor.connector.util.api.EMCUnityApiUtil;
import com.me.opstor.constants.StorageInstanceBuilder;
import com.me.opstor.framework.exception.StorageException;
import com.me.opstor.utils.storageapi.StorageAPIUtil;
import com.me.opstor.utils.storageapi.StorageApiPollerInterface;
import com.me.opstor.utils.storageapi.StorageDataCollectionObject;

import java.util.List;
import java.util.Objects;
import java.util.Vector;

/**
 * Performance and status poller for Dell EMC Unity. The util logs in when it is built; the
 * session it opened is logged out in closeConnection.
 */
public class EMCUnityAPIPoller implements StorageApiPollerInterface {
	private EMCUnityApiUtil util;
	private final SANLogger out = new SANLogger(EMCUnityAPIPoller.class.getName());

	@Override
	public List<StorageDataCollectionObject> getData(Vector pdatas, StorageInstanceBuilder storageInstanceBuilder, StorageException exception, StorageAPIUtil restApiUtil) {
		try {
			this.util = new EMCUnityApiUtil(storageInstanceBuilder, exception, restApiUtil);
			if (!util.isConnected) {
				return null;
			}
			List<StorageDataCollectionObject> sdcoList = util.getPerformanceMonitors(pdatas);
			// Null entries from the util are dropped, so callers see only collected objects.
			sdcoList.removeIf(Objects::isNull);
			return sdcoList;
		} catch (Exception exp) {
			out.throwing(exp);
		}
		return null;
	}

	@Override
	public void closeConnection() {
		// Skipped when getData never ran or the login failed, so no logout is sent for a session
		// that was never opened.
		if (util != null && util.isConnected) {
			util.closeConnection();
		}
	}
}
