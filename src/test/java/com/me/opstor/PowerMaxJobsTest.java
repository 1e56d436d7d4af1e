/*
 * Checks the array's test connection, modelling, status poll and performance poll against the
 * device that the class rule serves for the whole class. Tests that need the managed object go
 * through array(), which models first and then takes the first container row's name from the
 * database, so each test stands on its own.
 */
package com.me.opstor;

import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.me.opstor.discovery.raid.PowerMaxTestConnection;
import com.me.opstor.framework.exception.StorageException;
import com.me.opstor.statuspoll.raid.StorageAdapterStatusPoller;
import com.me.opstor.utils.storageapi.StorageAPIPoller;

import java.util.List;
import java.util.Properties;
import java.util.Vector;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static standin.DeviceJobs.*;

/** The PowerMax jobs as the host runs them, against the stand-in device of stubs/devices/powermax. */
public class PowerMaxJobsTest {

	private static final TopoAPI topoApi = (TopoAPI) NmsUtil.getAPI("TopoAPI");
	private static final Properties props = load("powermax");

	@ClassRule
	public static final TestRule device = standIn("powermax", props);

	/** The array's managed object, modelled once for the jobs that need it. */
	private static ManagedObject array() throws Exception {
		model(props);
		// The first container row is taken as the array, so this relies on the array being the
		// only container, or the first one.
		return topoApi.getByName(rows("SELECT NAME FROM ManagedObject WHERE ISCONTAINER").get(0));
	}

	@Test
	public void discoverSucceedsWithTheDeviceCredentials() {
		StorageException exception = new StorageException();
		assertTrue(new PowerMaxTestConnection().discover(props, exception));
		// A successful login must leave no response code among the recorded errors.
		assertFalse(exception.toString(), exception.toString().contains("Response Code"));
	}

	@Test
	public void aRefusedLoginFailsDiscoveryWithTheResponseCode() {
		Properties wrong = with(props, "password", "not-the-password");
		StorageException exception = new StorageException();
		assertFalse(new PowerMaxTestConnection().discover(wrong, exception));
		assertTrue(exception.toString(), exception.toString().contains("Response Code :401"));
	}

	@Test
	public void modelWritesTheArrayAndItsComponents() throws Exception {
		long moid = array().getMoID();
		// This is a second model run over the objects that array() already wrote; the exact row
		// lists below show that it adds no duplicates.
		assertTrue(model(props));
		assertEquals(List.of("3|RAID-5 (3+1)"), rows("SELECT NO_OF_DRIVES, RAID_LEVEL FROM Raid WHERE DEVICE_ID = ?", moid));
		assertEquals(List.of("0|online", "1|online", "2|online"), rows("SELECT NAME, STATUS FROM SANDiskDrive WHERE RAID_ID = ? ORDER BY NAME", moid));
		assertEquals(List.of("SG_ORACLE|2", "VMware cluster|1"), rows("SELECT GROUP_NAME, NO_OF_VOLUMES FROM STORAGEGROUPDETAILS WHERE RAID_ID = ? ORDER BY GROUP_NAME", moid));
	}

	@Test
	public void statusRepollsTheModelledArray() throws Exception {
		ManagedObject mo = array();
		// The poller's return value is compared as it is; the disk query afterwards shows that the
		// repoll keeps the three modelled disks under the same names.
		assertEquals(5, new StorageAdapterStatusPoller().test(mo, topoApi));
		assertEquals(List.of("0", "1", "2"), rows("SELECT NAME FROM SANDiskDrive WHERE RAID_ID = ? ORDER BY NAME", mo.getMoID()));
	}

	@Test
	public void pollStoresTheComputedValuesOfEachMonitor() throws Exception {
		// Monitor names are given exactly as stored, mixing spaces and underscores; pds.get(i)
		// follows this order.
		Vector<PolledData> pds = monitors(array().getName(), "Raid Latency", "STORAGEPOOL_LATENCY", "Disk_IOPS");
		StorageAPIPoller poller = new StorageAPIPoller();
		poller.collectData(pds, System.currentTimeMillis());
		assertEquals(List.of("000197900001|0.875"), values(pds.get(0)));
		assertEquals(List.of("SRP_1|0.7", "SRP_2|0.35"), values(pds.get(1)));
		assertEquals(List.of("0|100.0", "1|50.0", "2|150.0"), values(pds.get(2)));
		// testMonitor on the same list reports the graph name of the first monitor.
		assertEquals("Raid Latency", poller.testMonitor(pds).graphName);
	}
}
