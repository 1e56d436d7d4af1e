/*
 * Sends every StorageAdapter call straight to one CompellentSMIUtil. The util comes from its
 * getInstance factory, with the device properties and exception collector. The adapter holds no
 * state besides that util.
 */
package com.me.opstor.connector.adapter.smi;

import com.me.opstor.connector.StorageAdapter;
import com.me.opstor.connector.util.smi.CompellentSMIUtil;
import com.me.opstor.framework.StorageObject;
import com.me.opstor.framework.exception.StorageException;

import java.util.List;
import java.util.Properties;

/**
 * Dell Compellent over SMI-S, carried out by CompellentSMIUtil.
 */
public class CompellentSMIAdapter implements StorageAdapter {

	private final CompellentSMIUtil util;

	public CompellentSMIAdapter(Properties deviceProps, StorageException exception) throws Exception {
		this.util = CompellentSMIUtil.getInstance(deviceProps, exception);
	}

	@Override
	public boolean testConnection() throws Exception {
		return util.testConnection();
	}

	@Override
	public List<StorageObject> modelRaid() throws Exception {
		return util.modelRaid();
	}

	@Override
	public void closeConnection() {
		// Closing always goes to the util, with no connected check in the adapter.
		util.closeConnection();
	}
}
