package com.me.opstor.discovery.raid;

import com.me.opstor.common.SANLogger;
import com.me.opstor.connector.StorageAdapter;
import com.me.opstor.connector.adapter.StorageAdapterFactory;
import com.me.opstor.discovery.SANDiscoveryInterface;
import com.me.opstor.framework.exception.StorageException;

import java.util.Properties;

/**
 * Test connection for the device families that have an adapter and no discovery class of their
 * own: the adapter registered for the model id tests the connection.
 */
public class StorageAdapterDiscovery implements SANDiscoveryInterface {

	private String errorMsg = "";
	private static SANLogger out = new SANLogger(StorageAdapterDiscovery.class.getName());

	@Override
	public boolean discover(Properties deviceProps, StorageException exception) {
		boolean discovered = false;
		StorageAdapter adapter = null;
		try {
			adapter = StorageAdapterFactory.getAdapter(deviceProps, exception);
			discovered = adapter.testConnection();
		} catch (Exception e) {
			errorMsg += "Problem while discovering the device: " + e.getMessage();
			out.throwing(e);
		} finally {
			if (adapter != null) {
				try {
					adapter.closeConnection();
				} catch (Exception e) {
					out.throwing(e);
				}
			}
		}
		return discovered;
	}

	@Override
	public String getErrorMsg() {
		return errorMsg;
	}
}
