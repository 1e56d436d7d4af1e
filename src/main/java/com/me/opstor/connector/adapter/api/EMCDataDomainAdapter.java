package com.me.opstor.connector.adapter.api;

import com.me.opstor.common.SANLogger;
import com.me.opstor.connector.StorageAdapter;
import com.me.opstor.connector.util.api.EMCDDUtil;
import com.me.opstor.constants.StorageInstanceBuilder;
import com.me.opstor.framework.StorageObject;
import com.me.opstor.framework.exception.StorageException;
import com.me.opstor.utils.storageapi.StorageAPIUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Dell EMC Data Domain over its REST API and SNMP at once, carried out by EMCDDUtil. The
 * connection test logs in (the token header stands for the credentials on later requests) and
 * asks the SNMP agent for the system name; the inventory connects again itself. The util has no
 * logout and releases its SNMP target after the inventory, so there is nothing to close.
 */
public class EMCDataDomainAdapter implements StorageAdapter {

	private static SANLogger out = new SANLogger(EMCDataDomainAdapter.class.getName());
	private final EMCDDUtil util;

	public EMCDataDomainAdapter(Properties deviceProps, StorageException exception) throws Exception {
		StorageInstanceBuilder builder = new StorageInstanceBuilder(deviceProps);
		this.util = new EMCDDUtil(builder, exception, new StorageAPIUtil(exception));
	}

	/** True when both the REST login and the SNMP system request succeed. */
	@Override
	public boolean testConnection() throws Exception {
		return util.testConnection();
	}

	/** The device's inventory; none when the system request fails. */
	@Override
	public List<StorageObject> modelRaid() throws Exception {
		List<StorageObject> storageObjects = new ArrayList<>();
		StorageObject storageObject = util.modelRaid();
		if (storageObject != null) {
			storageObjects.add(storageObject);
		}
		return storageObjects;
	}

	@Override
	public void closeConnection() {
		out.fine("Data Domain has no session to close");
	}
}
