/*
 * Tests a MacroSAN array with a new MacroSANDiscovery probe on each call, using the raw device
 * properties. The inventory comes from one MacroSANUtil made per adapter from a
 * StorageInstanceBuilder. The properties and the exception collector are kept as fields only for
 * those probes.
 */
package com.me.opstor.connector.adapter.snmp;

import com.me.opstor.common.SANLogger;
import com.me.opstor.connector.StorageAdapter;
import com.me.opstor.connector.util.snmp.MacroSANUtil;
import com.me.opstor.constants.StorageInstanceBuilder;
import com.me.opstor.discovery.raid.MacroSANDiscovery;
import com.me.opstor.framework.StorageObject;
import com.me.opstor.framework.exception.StorageException;

import java.util.List;
import java.util.Properties;

/**
 * MacroSAN arrays over SNMP: the MacroSAN discovery probe tests the connection, MacroSANUtil reads
 * the inventory and releases its target when done.
 */
public class MacroSANAdapter implements StorageAdapter {

	private static SANLogger out = new SANLogger(MacroSANAdapter.class.getName());
	private final Properties deviceProps;
	private final StorageException exception;
	private final MacroSANUtil util;

	public MacroSANAdapter(Properties deviceProps, StorageException exception) throws Exception {
		this.deviceProps = deviceProps;
		this.exception = exception;
		this.util = MacroSANUtil.getInstance(new StorageInstanceBuilder(deviceProps), exception);
	}

	@Override
	public boolean testConnection() throws Exception {
		MacroSANDiscovery discovery = new MacroSANDiscovery();
		// A failed probe leaves its reason in getErrorMsg. That reason is copied into the
		// collector as a communication error before false is returned, so the caller can report
		// why.
		boolean connected = discovery.discover(deviceProps, exception);
		if (!connected) {
			exception.addCommunicationException(discovery.getErrorMsg());
		}
		return connected;
	}

	@Override
	public List<StorageObject> modelRaid() throws Exception {
		// The inventory does not call testConnection itself, so it runs even when the test was
		// skipped or failed.
		return util.modelRaid();
	}

	@Override
	public void closeConnection() {
		// No request is sent here; only a FINE log line is written.
		out.fine("MacroSAN: the SNMP target is released after each inventory");
	}
}
