/*
 * Runs one inventory pass through a device adapter: a connection test, then modelRaid, then
 * addToDB on each returned StorageObject. The adapter is closed in every case. A failure returns
 * false and leaves its text in errorMessage for getErrorMessage.
 */
package com.me.opstor.modelling.raid;

import com.adventnet.nms.topodb.TopoAPI;
import com.me.opstor.common.SANLogger;
import com.me.opstor.connector.StorageAdapter;
import com.me.opstor.connector.adapter.StorageAdapterFactory;
import com.me.opstor.framework.StorageObject;
import com.me.opstor.framework.exception.StorageException;
import com.me.opstor.modelling.SANDeviceModeller;

import java.util.Properties;

/**
 * Inventory of the device families that have an adapter: the adapter connects and reads the
 * device, and each StorageObject it returns writes its components to the database.
 */
public class StorageAdapterModeller implements SANDeviceModeller {

	/**
	 * Empty until a failure; a later success does not clear it.
	 */
	private String errorMessage = "";
	private static SANLogger out = new SANLogger(StorageAdapterModeller.class.getName());

	@Override
	public boolean modelData(Properties moProps, TopoAPI topoApi, StorageException exception) {
		StorageAdapter adapter = null;
		try {
			adapter = StorageAdapterFactory.getAdapter(moProps, exception);
			// A failed connection test stops before modelling, and the finally block still closes
			// the adapter.
			if (!adapter.testConnection()) {
				errorMessage = "Connection to the device failed";
				return false;
			}
			for (StorageObject storageObject : adapter.modelRaid()) {
				storageObject.addToDB();
			}
			return true;
		} catch (Exception e) {
			errorMessage = "Problem while modelling the device: " + e.getMessage();
			out.throwing(e);
			return false;
		} finally {
			// adapter stays null when getAdapter throws, so there is nothing to close.
			if (adapter != null) {
				adapter.closeConnection();
			}
		}
	}

	@Override
	public String getErrorMessage() {
		return errorMessage;
	}
}
