/*
 * Runs discovery, modelling and polling for one array against the device served by the class rule,
 * using props shared by every test. Tests that need the array call array(), which models it and
 * looks it up by name. Model results are read back from the tables as "|"-joined rows. Poll
 * results are read per monitor as instance and value pairs.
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

/** The Dell EMC Unity jobs as the host runs them, against the stand-in device of stubs/devices/unity. */
public class EMCUnityJobsTest {

	/**
	 * This is the name the array is written under; it is used both to find the managed object and
	 * as the agent of the monitors polled below.
	 */
	private static final String ARRAY = "array-lab-01-127.0.0.1";
	private static final TopoAPI topoApi = (TopoAPI) NmsUtil.getAPI("TopoAPI");
	private static final Properties props = load("unity");

	@ClassRule
	public static final TestRule device = standIn("unity", props);

	/** The array's managed object, modelled once for the jobs that need it. */
	private static ManagedObject array() throws Exception {
		model(props);
		return topoApi.getByName(ARRAY);
	}

	@Test
	public void discoverSucceedsWithTheDeviceCredentials() {
		StorageException exception = new StorageException();
		assertTrue(new StorageAdapterDiscovery().discover(props, exception));
		// The recorded error text must carry no HTTP response code, so a discovery that returns
		// true after logging an HTTP error still fails.
		assertFalse(exception.toString(), exception.toString().contains("Response Code"));
	}

	@Test
	public void aRefusedLoginFailsDiscoveryWithTheResponseCode() {
		Properties wrong = with(props, "password", "not-the-password");
		StorageException exception = new StorageException();
		assertFalse(new StorageAdapterDiscovery().discover(wrong, exception));
		// A wrong password must surface the 401 status in the recorded error.
		assertTrue(exception.toString(), exception.toString().contains("Response Code :401"));
	}

	@Test
	public void modelWritesTheArrayAndItsComponentsUnderTheirParents() throws Exception {
		long moid = array().getMoID();
		assertTrue(model(props));
		// The join on the device id puts the drive count and the firmware version in one row.
		assertEquals(List.of("3|5.0.6.0.5.008"), rows("SELECT NO_OF_DRIVES, FW_VER FROM Raid JOIN ProductInfo ON Raid.DEVICE_ID = ProductInfo.DEVICE_ID WHERE Raid.DEVICE_ID = ?", moid));
		assertEquals(List.of("Bus 0 Enclosure 1 Drive 0|spare", "DPE Drive 0|online", "DPE Drive 1|online", "vdisk_1|spare", "vdisk_2|spare"),
				rows("SELECT NAME, STATUS FROM SANDiskDrive WHERE RAID_ID = ? ORDER BY NAME", moid));
		assertEquals(List.of("SP A Ethernet Port 2|SP A", "SP A Ethernet Port 3|SP A", "SP B Ethernet Port 2|SP B", "SP B Ethernet Port 3|SP B"),
				rows("SELECT NAME, PARENT_NAME FROM STORAGEPORTDETAILS WHERE RAID_ID = ? ORDER BY NAME", moid));
		// Each snapshot is written under its LUN as parent.
		assertEquals(List.of("lun-db01-snap-daily|lun-db01", "lun-esx02-snap-weekly|lun-esx02"),
				rows("SELECT NAME, PARENT_NAME FROM STORAGESNAPSHOTDETAILS WHERE RAID_ID = ? ORDER BY NAME", moid));
	}

	@Test
	public void pollStoresTheComputedValuesOfEachMonitor() throws Exception {
		array();
		// Monitors are fetched by name for the array, and pds.get(i) below follows the order of
		// the names given. The text:-prefixed ones store strings such as OK, the others numbers.
		Vector<PolledData> pds = monitors(ARRAY, "RAID_MEMORYUSAGE", "FileSystem_TotalIO", "Storagepool_Utilization", "text:Storage_Controller_Status", "text:Replication_State");
		// A single collectData call polls every monitor, with the current time as the poll time.
		new StorageAPIPoller().collectData(pds, System.currentTimeMillis());
		// values returns each stored instance and value as "instance|value".
		assertEquals(List.of("SP A|75.0", "SP B|50.0"), values(pds.get(0)));
		assertEquals(List.of("fs-home_SP A|150.0", "fs-vmstore_SP B|120.0"), values(pds.get(1)));
		assertEquals(List.of("Pool-Capacity|75.0", "Pool-Flash|40.0"), values(pds.get(2)));
		assertEquals(List.of("SP A|OK", "SP B|OK But Minor Warning"), values(pds.get(3)));
		assertEquals(List.of("rep-fs-home|In_Sync", "rep-lun-db01|Syncing"), values(pds.get(4)));
	}
}
