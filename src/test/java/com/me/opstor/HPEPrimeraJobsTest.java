/*
 * Runs discovery, modelling and polling for one array against the device served by the class rule.
 * Every test shares the static props. Tests needing the managed object call array(), which models
 * first and then looks the array up by name. One discovery test briefly changes a device setting
 * in the shared props and restores it before returning. The poll test checks nine monitors in the
 * order they are requested.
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

/** The HPE Primera jobs as the host runs them, against the stand-in array of stubs/devices/hpe-primera. */
public class HPEPrimeraJobsTest {

	/**
	 * This name is used to find the array's managed object and as the agent of the monitors polled
	 * below.
	 */
	private static final String ARRAY = "primera-lab-01-127.0.0.1";
	private static final TopoAPI topoApi = (TopoAPI) NmsUtil.getAPI("TopoAPI");
	private static final Properties props = load("hpe-primera");

	@ClassRule
	public static final TestRule device = standIn("hpe-primera", props);

	/** The array's managed object, modelled once for the jobs that need it. */
	private static ManagedObject array() throws Exception {
		model(props);
		return topoApi.getByName(ARRAY);
	}

	@Test
	public void discoverSucceedsWithTheDeviceCredentials() {
		StorageException exception = new StorageException();
		assertTrue(new StorageAdapterDiscovery().discover(props, exception));
		// A successful discovery must record no HTTP response code.
		assertFalse(exception.toString(), exception.toString().contains("Response Code"));
	}

	@Test
	public void aRefusedLoginFailsDiscoveryWithTheRecordedError() {
		Properties wrongPassword = with(props, "password", "not-the-password");
		StorageException exception = new StorageException();
		assertFalse(new StorageAdapterDiscovery().discover(wrongPassword, exception));
		// A wrong password must record a 401.
		assertTrue(exception.toString(), exception.toString().contains("Response Code :401"));

		// the device's own error body (code 5) for a user it has no session for (the stand-in takes the login)
		props.setProperty("stub.username", "someone");
		// props is shared by every test of the class, so the stub.username set above is removed in
		// finally, even when an assertion fails. Without this, later tests would run with the
		// changed device setting.
		try {
			exception = new StorageException();
			// The call carries both the changed username and the stub.username setting, so the
			// login goes through and the device answers with its own error body.
			assertFalse(new StorageAdapterDiscovery().discover(with(props, "username", "someone"), exception));
			// The recorded error must carry the device's message rather than only a status code.
			assertTrue(exception.toString(), exception.toString().contains("Incorrect user name or password"));
		} finally {
			props.remove("stub.username");
		}
	}

	@Test
	public void modelWritesTheArrayAndItsComponents() throws Exception {
		long moid = array().getMoID();
		assertTrue(model(props));
		// The join with ProductInfo gives the drive count, 15.00 total and 6.00 used capacity, and
		// the firmware version in one row.
		assertEquals(List.of("4|15.00|6.00|4.5.2.30"), rows("SELECT NO_OF_DRIVES, SYSTEM_CAPACITY, USED_CAPACITY, FW_VER FROM Raid JOIN ProductInfo ON Raid.DEVICE_ID = ProductInfo.DEVICE_ID WHERE Raid.DEVICE_ID = ?", moid));
		// Disks are named by their number, and each one's state maps to online, spare or offline.
		assertEquals(List.of("0|online", "1|online", "2|spare", "3|offline"), rows("SELECT NAME, STATUS FROM SANDiskDrive WHERE RAID_ID = ? ORDER BY NAME", moid));
		// the port of an unmapped protocol (0:0:1) is left out
		assertEquals(List.of("0:2:1|4|Ready", "0:3:1|9|Ready", "1:2:1|4|Loss Sync"), rows("SELECT NAME, TYPE, STATUS FROM STORAGEPORTDETAILS WHERE RAID_ID = ? ORDER BY NAME", moid));
		// Used capacity is in bytes: NL_r6 has 3298534883328 = 3 × 1024^4, and SSD_r6 has 2 ×
		// 1024^4.
		assertEquals(List.of("NL_r6|3298534883328", "SSD_r6|2199023255552"), rows("SELECT NAME, USED_CAPACITY FROM STORAGEPOOLDETAILS WHERE RAID_ID = ? ORDER BY NAME", moid));
		// The snapshot volume is written as a volume alongside the others, each with its own
		// state.
		assertEquals(List.of("vol-db01|Normal", "vol-db01-snap|Normal", "vol-esx02|Degraded"), rows("SELECT NAME, STATUS FROM STORAGEVOLUMEINFO WHERE RAID_ID = ? ORDER BY NAME", moid));
		assertEquals(2, rows("SELECT NAME FROM STORAGELUNDETAILS WHERE RAID_ID = ?", moid).size());
		assertEquals(2, rows("SELECT NAME FROM STORAGEHOSTNAME WHERE RAID_ID = ?", moid).size());
	}

	@Test
	public void pollStoresTheValuesOfEachMonitor() throws Exception {
		array();
		// Disk_Utilization comes last, after the disk status monitor it is read together with.
		Vector<PolledData> pds = monitors(ARRAY, "TOTAL_PORT_IO", "Lun_ReadIO", "STORAGEPOOL_IOPS", "CPUUser", "Controller_Total_AccessRate", "Volume_Utilization", "text:Storage_DISK_Status", "text:Storage_StoragePool_Status", "Disk_Utilization");
		new StorageAPIPoller().collectData(pds, System.currentTimeMillis());
		assertEquals(List.of("0:2:1|2000.0", "0:3:1|750.0", "1:2:1|400.0"), values(pds.get(0)));
		// LUN instances are named number_host:volume.
		assertEquals(List.of("1_db-host-01:vol-db01|900.0", "2_esx-host-02:vol-esx02|400.0"), values(pds.get(1)));
		// Pool instances in the poll carry a _lab suffix that the modelled pool names lack.
		assertEquals(List.of("NL_r6_lab|100.0", "SSD_r6_lab|2100.0"), values(pds.get(2)));
		// Each instance pairs two indices, and four pairs are stored.
		assertEquals(List.of("0_0|22.5", "0_1|18.0", "1_0|9.5", "1_1|11.0"), values(pds.get(3)));
		assertEquals(List.of("0|3250.0", "1|925.0"), values(pds.get(4)));
		assertEquals(List.of("vol-db01|25.0", "vol-db01-snap|1.0", "vol-esx02|75.0"), values(pds.get(5)));
		// The disk states line up with the model: disk 2, New here, is the spare, and disk 3,
		// Failed, is the offline one.
		assertEquals(List.of("0|Normal", "1|Normal", "2|New", "3|Failed"), values(pds.get(6)));
		assertEquals(List.of("NL_r6|Degraded", "SSD_r6|Normal"), values(pds.get(7)));
		// polled with the disk status, read once with it: each disk has one status and one utilization
		assertEquals(List.of("0|50.0", "1|75.0", "2|0.0", "3|100.0"), values(pds.get(8)));
	}
}
