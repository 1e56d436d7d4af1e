/*
 * Picks the adapter for a device by looking up its model id in ADAPTERLIST. It then builds that
 * class reflectively with the device properties and the caller's exception collector.
 */
package com.me.opstor.connector.adapter;

import com.me.opstor.connector.StorageAdapter;
import com.me.opstor.framework.exception.StorageException;
import com.me.opstor.utils.storageapi.StorageAPIConstants;

import java.util.Properties;

/**
 * Creates the adapter registered for the device's model id in StorageAPIConstants.ADAPTERLIST.
 */
public class StorageAdapterFactory {

	public static StorageAdapter getAdapter(Properties deviceProps, StorageException exception) throws Exception {
		// A missing modelId is looked up as the text "null".
		String adapterClass = StorageAPIConstants.ADAPTERLIST.get(String.valueOf(deviceProps.get("modelId")));
		if (adapterClass == null) {
			throw new Exception("No adapter for model id " + deviceProps.get("modelId"));
		}
		// The registered class needs a public (Properties, StorageException) constructor;
		// otherwise getConstructor throws NoSuchMethodException.
		return (StorageAdapter) Class.forName(adapterClass).getConstructor(Properties.class, StorageException.class).newInstance(deviceProps, exception);
	}
}
