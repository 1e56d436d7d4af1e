/*
 * Runs SNMP test connection, discovery, modelling and status jobs against agents started for each
 * test rather than by a class rule. device() loads a device folder's properties, starts its agents
 * and collects their handles, and the @After method stops them, so every test begins with fresh
 * agents. The local rows helper joins the returned rows with a comma and a space into one string
 * for compact assertions. The properties returned by device() are also where discovery writes back
 * what it found.
 */
package com.me.opstor;

import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.me.opstor.discovery.raid.MacroSANDiscovery;
import com.me.opstor.discovery.raid.StorageSNMPTestConnection;
import com.me.opstor.discovery.tapelibrary.Adic100TapeLibraryDiscovery;
import com.me.opstor.framework.exception.StorageException;
import com.me.opstor.modelling.raid.StorageAdapterModeller;
import com.me.opstor.statuspoll.raid.StorageAdapterStatusPoller;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;

import standin.DeviceJobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The SNMP discovery, inventory and status jobs against the device folders' stand-in agents, as the start joins them. */
public class SnmpJobsTest {

	private static final TopoAPI topoApi = (TopoAPI) NmsUtil.getAPI("TopoAPI");
	/**
	 * JUnit builds a new instance for each test, so this list holds only the current test's agents
	 * until stop() hands them to DeviceJobs.stop.
	 */
	private final List<AutoCloseable> devices = new ArrayList<>();

	/** Starts the folder's agent, stores its credentials and returns its properties as the start hands them to the module. */
	private Properties device(String name) throws Exception {
		Properties props = DeviceJobs.load(name);
		// start may return several handles; all of them are kept so that none outlives the test.
		devices.addAll(DeviceJobs.start(name, props));
		return props;
	}

	private static String rows(String sql, Object... params) throws Exception {
		return String.join(", ", DeviceJobs.rows(sql, params));
	}

	@After
	public void stop() throws Exception {
		DeviceJobs.stop(devices);
	}

	@Test
	public void snmpTestConnectionAnswersAndFailsWithTheErrorTextForAWrongCommunity() throws Exception {
		Properties props = device("synology");
		assertTrue(new StorageSNMPTestConnection().discover(props, new StorageException()));
		// With a wrong community the agent stays silent, and TIMEOUT 1 keeps the wait short; the
		// error names the address and the port taken from the properties.
		props.setProperty("COMMUNITY", "wrong");
		props.setProperty("TIMEOUT", "1");
		StorageSNMPTestConnection refused = new StorageSNMPTestConnection();
		assertFalse(refused.discover(props, new StorageException()));
		assertEquals("Request timed out to 127.0.0.1:16102", refused.getErrorMsg());
		// a v2c credential without its port: the exception's text
		props.remove("PORT");
		// A fresh instance for each attempt keeps each attempt's error message separate.
		StorageSNMPTestConnection noPort = new StorageSNMPTestConnection();
		assertFalse(noPort.discover(props, new StorageException()));
		assertTrue(noPort.getErrorMsg(), noPort.getErrorMsg().startsWith("java.lang.NumberFormatException"));
	}

	@Test
	public void macroSanDiscoveryTakesTheDeviceNameAndFailsWhenTheAgentIsSilent() throws Exception {
		Properties props = device("macrosan");
		assertTrue(new MacroSANDiscovery().discover(props, new StorageException()));
		// Discovery writes the device's name back into the properties.
		assertEquals("MS5520-A", props.getProperty("deviceName"));
		// No agent answers on this port, so discovery reports SNMP as not running.
		props.setProperty("PORT", "16119");
		props.setProperty("TIMEOUT", "1");
		MacroSANDiscovery silent = new MacroSANDiscovery();
		assertFalse(silent.discover(props, new StorageException()));
		assertEquals("SNMP is not running on the device.", silent.getErrorMsg());
	}

	@Test
	public void adicDiscoveryRecordsTheAnsweringObjectAndTheLibraryName() throws Exception {
		Properties props = device("adic100");
		assertTrue(new Adic100TapeLibraryDiscovery().discover(props, new StorageException()));
		// Both values are compared as strings, so discovery stores them as text in the properties.
		assertEquals("1", props.get("scalarModelIndex"));
		assertEquals("ADIC Scalar 100", props.get("displayName"));
	}

	@Test
	public void macroSanInventoryIsWritten() throws Exception {
		Properties props = device("macrosan");
		assertTrue(new StorageAdapterModeller().modelData(props, topoApi, new StorageException()));
		// The object is named after the device name and the address.
		long id = topoApi.getByName("MS5520-SAN01-127.0.0.1").getMoID();
		assertEquals("4|7.50|3.00|4.50", rows("SELECT NO_OF_DRIVES, SYSTEM_CAPACITY, USED_CAPACITY, FREE_CAPACITY FROM Raid WHERE DEVICE_ID = ?", id));
		assertEquals("Disk-1-1|online|Normal|SAS HDD, Disk-1-2|online|Normal|SAS HDD, Disk-1-3|spare|Normal|SAS SSD, Disk-1-4|offline|Failed|SAS HDD",
				rows("SELECT NAME, STATUS, HEALTH_STATUS, DISK_TYPE FROM SANDiskDrive WHERE RAID_ID = ? ORDER BY NAME", id));
		// Pool used capacity is stored as a double and prints in exponent form: 2.5769803776E12
		// bytes is 2400 GiB and 2.147483648E11 is 200 GiB.
		assertEquals("Pool-A|Traditional|2.5769803776E12, Pool-B|HotCache|2.147483648E11", rows("SELECT NAME, TYPE, USED_CAPACITY FROM StoragePoolDetails WHERE RAID_ID = ? ORDER BY NAME", id));
		assertEquals("LUN-db|OK, LUN-files|Failure", rows("SELECT NAME, HEALTH_STATUS FROM StorageLunDetails WHERE RAID_ID = ? ORDER BY NAME", id));
		assertEquals("SP1-FC1|Connected, SP1-FC2|Disconnected", rows("SELECT NAME, STATUS FROM StoragePortDetails WHERE RAID_ID = ? ORDER BY NAME", id));
	}

	@Test
	public void synologyInventoryIsWrittenAndPolledAgain() throws Exception {
		Properties props = device("synology");
		assertTrue(new StorageAdapterModeller().modelData(props, topoApi, new StorageException()));
		long id = topoApi.getByName("nas01-127.0.0.1").getMoID();
		assertEquals("4|20.92|10.46", rows("SELECT NO_OF_DRIVES, SYSTEM_CAPACITY, USED_CAPACITY FROM Raid WHERE DEVICE_ID = ?", id));
		assertEquals("Drive 1|online, Drive 2|online, Drive 3|offline, Drive 4|spare", rows("SELECT NAME, STATUS FROM SANDiskDrive WHERE RAID_ID = ? ORDER BY NAME", id));
		// Here the pool's used capacity prints as a whole number, unlike the pools above.
		assertEquals("Storage Pool 1|15000000000000", rows("SELECT NAME, USED_CAPACITY FROM StoragePoolDetails WHERE RAID_ID = ?", id));
		assertEquals("Volume 1|Normal, Volume 2|Degrade", rows("SELECT NAME, STATUS FROM StorageVolumeInfo WHERE RAID_ID = ? ORDER BY NAME", id));
		assertEquals("LUN-backup|THIN, LUN-vmware|BLUN", rows("SELECT NAME, TYPE FROM StorageLunDetails WHERE RAID_ID = ? ORDER BY NAME", id));
		// HARDWARE_ID sorts as text, so the long id comes after 1 and 2.
		assertEquals("1|3|Normal, 2|3|Failed, AS1234567890|8|OL", rows("SELECT HARDWARE_ID, HARDWARE_TYPE, STATUS FROM StorageHardwareDetails WHERE RAID_ID = ? ORDER BY HARDWARE_ID", id));
		// The status poll runs on the object just modelled, and its return value is compared as it
		// is.
		assertEquals(5, new StorageAdapterStatusPoller().test(topoApi.getByName("nas01-127.0.0.1"), topoApi));
	}
}
