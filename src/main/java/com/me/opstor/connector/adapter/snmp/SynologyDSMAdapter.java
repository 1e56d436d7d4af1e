/*
 * Tests a Synology DSM box with a new generic StorageSNMPTestConnection probe on each call, using
 * the raw device properties. The inventory comes from one SynologyDSMUtil made per adapter from a
 * StorageInstanceBuilder. The properties and the exception collector are kept as fields only for
 * those probes.
 */
package com.me.opstor.connector.adapter.snmp;

import com.me.opstor.common.SANLogger;
import com.me.opstor.connector.StorageAdapter;
import com.me.opstor.connector.util.snmp.SynologyDSMUtil;
import com.me.opstor.constants.StorageInstanceBuilder;
import com.me.opstor.discovery.raid.StorageSNMPTestConnection;
import com.me.opstor.framework.StorageObject;
import com.me.opstor.framework.exception.StorageException;

import java.util.List;
import java.util.Properties;

/**
 * Synology DSM boxes over SNMP: the generic SNMP probe tests the connection, SynologyDSMUtil reads
 * the inventory and releases its target when done.
 */
public class SynologyDSMAdapter implements StorageAdapter {

	private static SANLogger out = new SANLogger(SynologyDSMAdapter.class.getName());
	private final Properties deviceProps;
	private final StorageException exception;
	private final SynologyDSMUtil util;

	public SynologyDSMAdapter(Properties deviceProps, StorageException exception) throws Exception {
		this.deviceProps = deviceProps;
		this.exception = exception;
		this.util = SynologyDSMUtil.getInstance(new StorageInstanceBuilder(deviceProps), exception);
	}

	@Override
	public boolean testConnection() throws Exception {
		StorageSNMPTestConnection probe = new StorageSNMPTestConnection();
		// On failure, the probe's error message is recorded in the collector as a communication
		// error, and false is returned.
		boolean connected = probe.discover(deviceProps, exception);
		if (!connected) {
			exception.addCommunicationException(probe.getErrorMsg());
		}
		return connected;
	}

	@Override
	public List<StorageObject> modelRaid() throws Exception {
		// The inventory does not depend on a prior testConnection call; it goes straight to the
		// util.
		return util.modelRaid();
	}

	@Override
	public void closeConnection() {
		// No request is sent here; only a FINE log line is written.
		out.fine("Synology DSM: the SNMP target is released after each inventory");
	}
}
