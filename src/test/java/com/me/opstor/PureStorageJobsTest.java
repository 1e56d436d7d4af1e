/*
 * Runs the array's discovery, modelling and polling jobs against the device that the class rule
 * keeps up for the whole class, and checks the rows and polled values they produce. array() models
 * first and then takes the first container object from the database, so any test can run alone.
 * The login tests change only the password and look for both the response code and the wording in
 * the recorded error.
 */
package com.me.opstor;

import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.me.opstor.discovery.raid.StorageAdapterDiscovery;
import com.me.opstor.framework.exception.StorageException;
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

/** The Pure Storage jobs as the host runs them, against the stand-in array of stubs/devices/purestorage (REST API 2.x). */
public class PureStorageJobsTest {

	private static final TopoAPI topoApi = (TopoAPI) NmsUtil.getAPI("TopoAPI");
	private static final Properties props = load("purestorage");

	@ClassRule
	public static final TestRule device = standIn("purestorage", props);

	/** The array's managed object, modelled once for the jobs that need it. */
	private static ManagedObject array() throws Exception {
		model(props);
		// The first container row is taken as the array, so this relies on the array being the
		// only container, or the first one.
		return topoApi.getByName(rows("SELECT NAME FROM ManagedObject WHERE ISCONTAINER").get(0));
	}

	@Test
	public void discoverSucceedsWithTheArraysCredentials() {
		StorageException exception = new StorageException();
		assertTrue(new StorageAdapterDiscovery().discover(props, exception));
		// Success is judged by the absence of a critical entry, not by the absence of any recorded
		// text.
		assertFalse(exception.toString(), exception.toString().contains("Critical"));
	}

	@Test
	public void aRefusedLoginFailsDiscoveryAsAnAuthenticationFailure() {
		Properties wrong = with(props, "password", "not-the-password");
		StorageException exception = new StorageException();
		assertFalse(new StorageAdapterDiscovery().discover(wrong, exception));
		assertTrue(exception.toString(), exception.toString().contains("Response Code :401"));
		// The response code and the authentication wording must both appear in the one exception
		// text.
		assertTrue(exception.toString(), exception.toString().contains("Authentication failed"));
	}

	@Test
	public void modelWritesTheArrayAndItsComponents() throws Exception {
		long moid = array().getMoID();
		// A second model run over the objects that array() wrote; the exact lists below show that
		// no rows are duplicated.
		assertTrue(model(props));
		// Free is system minus used: 10.00 - 4.00 = 6.00.
		assertEquals(List.of("4|10.00|4.00|6.00"), rows("SELECT NO_OF_DRIVES, SYSTEM_CAPACITY, USED_CAPACITY, FREE_CAPACITY FROM Raid WHERE DEVICE_ID = ?", moid));
		assertEquals(List.of("CH0.BAY0|online", "CH0.BAY1|online", "CH0.BAY2|offline", "CH0.BAY3|spare"), rows("SELECT NAME, STATUS FROM SANDiskDrive WHERE RAID_ID = ? ORDER BY NAME", moid));
		// Free capacities are in bytes: 831076171776 is 774 GiB, 549755813888 is 512 GiB and
		// 429496729600 is 400 GiB.
		assertEquals(List.of("vol01|831076171776", "vol02|549755813888", "vol03|429496729600"), rows("SELECT NAME, FREE_CAPACITY FROM StorageVolumeInfo WHERE RAID_ID = ? ORDER BY NAME", moid));
		// the hardware list gives each network port its status and controller, whatever the case of its name
		assertEquals(List.of("ct0.eth0|ok|CT0", "ct0.fc0|ok|CT0", "ct1.eth0|critical|CT1", "ct1.fc0|not_installed|CT1"), rows("SELECT NAME, STATUS, PARENT_NAME FROM StoragePortDetails WHERE RAID_ID = ? ORDER BY NAME", moid));
		// Only ports whose WWN is something other than '-' are listed, which leaves the two FC
		// ports.
		assertEquals(List.of("ct0.fc0", "ct1.fc0"), rows("SELECT PORT_NAME FROM StoragePortInitiator WHERE RAID_ID = ? AND PORT_WWN <> ? ORDER BY PORT_NAME", moid, "-"));
		// Only the number of snapshots is checked.
		assertEquals(10, rows("SELECT NAME FROM StorageSnapshotDetails WHERE RAID_ID = ?", moid).size());
	}

	@Test
	public void pollStoresTheComputedAndStatusValuesOfEachMonitor() throws Exception {
		Vector<PolledData> pds = monitors(array().getName(), "Raid Latency", "Volume_Utilization", "Storage_Array_Total_Used", "text:Storage_DISK_Status", "VolumeGroup_Utilization");
		new StorageAPIPoller().collectData(pds, System.currentTimeMillis());
		assertEquals(List.of("pure-array-01|1.0"), values(pds.get(0)));
		assertEquals(List.of("vol01|24.414", "vol02|75.0", "vol03|20.0"), values(pds.get(1)));
		// 4096.0 matches the model's 4.00 used, at 1024 per unit.
		assertEquals(List.of("Storage_Array_Total_Used|4096.0"), values(pds.get(2)));
		// Disk status here uses ok, degraded, critical and unknown, unlike the model's online,
		// offline and spare.
		assertEquals(List.of("CH0.BAY0|ok", "CH0.BAY1|degraded", "CH0.BAY2|critical", "CH0.BAY3|unknown"), values(pds.get(3)));
		assertEquals(List.of("vgroup01|22.786", "vgroup02|73.242"), values(pds.get(4)));
	}
}
