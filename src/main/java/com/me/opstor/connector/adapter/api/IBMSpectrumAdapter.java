package com.me.opstor.connector.adapter.api;

import com.me.opstor.common.SANLogger;
import com.me.opstor.connector.StorageAdapter;
import com.me.opstor.connector.util.api.IBMSpectrumAPIUtil;
import com.me.opstor.framework.StorageObject;
import com.me.opstor.framework.exception.StorageException;
import com.me.opstor.utils.storageapi.StorageAPIUtil;

import java.util.List;
import java.util.Properties;

/**
 * IBM Spectrum Virtualize over its REST command endpoints, carried out by IBMSpectrumAPIUtil. The
 * connection test first logs in for the session token that every later request carries, so the
 * inventory needs it first on the same adapter. The util has no logout, so there is nothing to
 * close.
 */
public class IBMSpectrumAdapter implements StorageAdapter {

	private static SANLogger out = new SANLogger(IBMSpectrumAdapter.class.getName());
	private final IBMSpectrumAPIUtil util;

	public IBMSpectrumAdapter(Properties deviceProps, StorageException exception) throws Exception {
		this.util = IBMSpectrumAPIUtil.getInstance(null, deviceProps, exception, new StorageAPIUtil(exception));
	}

	/** True when the login gives a token and the partnership listing answers with it. */
	@Override
	public boolean testConnection() throws Exception {
		util.authenticateSession();
		return util.testConnection();
	}

	@Override
	public List<StorageObject> modelRaid() throws Exception {
		return util.modelRaid();
	}

	@Override
	public void closeConnection() {
		out.fine("IBM Spectrum Virtualize has no session to close");
	}
}
