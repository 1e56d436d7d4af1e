/*
 * Checks discovery, modelling and metric polling for a scale-out cluster against the device served
 * by the class rule. Every test shares the same props. Tests needing the cluster's managed object
 * model it first through cluster(). The model test reads many component tables back and checks
 * rows or counts. The poll test checks each monitor's values per named instance.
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

/** The scale-out block storage (model 80) jobs as the host runs them, against the stand-in cluster of stubs/devices/fusionstorage. */
public class FusionStorageJobsTest {

	/**
	 * The cluster's managed object is found under this name, and the monitors polled below use it
	 * as their agent.
	 */
	private static final String CLUSTER = "fs-cluster-lab-127.0.0.1";
	private static final TopoAPI topoApi = (TopoAPI) NmsUtil.getAPI("TopoAPI");
	private static final Properties props = load("fusionstorage");

	@ClassRule
	public static final TestRule device = standIn("fusionstorage", props);

	/** The cluster's managed object, modelled once for the jobs that need it. */
	private static ManagedObject cluster() throws Exception {
		model(props);
		return topoApi.getByName(CLUSTER);
	}

	@Test
	public void discoverSucceedsWithTheClustersCredentials() {
		StorageException exception = new StorageException();
		// Discovery must succeed with nothing recorded at all, since the exact-string check below
		// fails on any logged message.
		assertTrue(new StorageAdapterDiscovery().discover(props, exception));
		// no logout is sent without the token, which only an inventory request puts in its headers
		assertEquals("StorageException [null null] 0 error(s)", exception.toString());
	}

	@Test
	public void aLoginWithoutTokenFailsDiscoveryAsAnAuthenticationFailure() {
		// Each pair replaces a single credential, so the wrong password and the unknown user are
		// tested separately. Each is checked against the unchanged other credential, and both must
		// record a 401 and an authentication failure.
		for (String[] wrong : new String[][] {{"password", "not-the-password"}, {"username", "guest"}}) {
			Properties refused = with(props, wrong[0], wrong[1]);
			StorageException exception = new StorageException();
			assertFalse(new StorageAdapterDiscovery().discover(refused, exception));
			assertTrue(exception.toString(), exception.toString().contains("Response Code :401"));
			assertTrue(exception.toString(), exception.toString().contains("Authentication failed"));
		}
	}

	@Test
	public void modelWritesTheClusterAndItsComponents() throws Exception {
		long moid = cluster().getMoID();
		assertTrue(model(props));
		// Capacities are stored with two decimals: 3.10 used plus 1.67 free gives 4.77.
		assertEquals(List.of("4|4.77|3.10|1.67"), rows("SELECT NO_OF_DRIVES, SYSTEM_CAPACITY, USED_CAPACITY, FREE_CAPACITY FROM Raid WHERE DEVICE_ID = ?", moid));
		// a disk whose health is not Online counts as offline
		assertEquals(List.of("sdb_192.168.10.11_SN_ESN-A01|Online|online|SSD Disk", "sdb_192.168.10.12_SN_ESN-B01|Offline|offline|SSD Disk",
				"sdc_192.168.10.11_SN_ESN-A02|Online|online|SAS Disk", "sdc_192.168.10.12_SN_ESN-B02|Fault|offline|SAS Disk"),
				rows("SELECT NAME, HEALTH_STATUS, STATUS, DISK_TYPE FROM SANDiskDrive WHERE RAID_ID = ? ORDER BY NAME", moid));
		// Pool free capacity is stored in bytes, beside the number of volumes in the pool.
		assertEquals(List.of("pool-sas|1048576000000|2", "pool-ssd|786432000000|2"), rows("SELECT NAME, FREE_CAPACITY, NO_OF_VOLUMES FROM StoragePoolDetails WHERE RAID_ID = ? ORDER BY NAME", moid));
		// Each volume is written under its pool as parent.
		assertEquals(List.of("vol-backup|pool-sas", "vol-db01|pool-ssd", "vol-db02|pool-ssd", "vol-web01|pool-sas"), rows("SELECT NAME, PARENT_NAME FROM StorageVolumeInfo WHERE RAID_ID = ? ORDER BY NAME", moid));
		// A host that is in no group gets "-" as its group.
		assertEquals(List.of("host-a|hg-db", "host-b|hg-web", "host-c|hg-web", "host-d|-"), rows("SELECT NAME, HOST_GROUP FROM StorageHostName WHERE RAID_ID = ? ORDER BY NAME", moid));
		assertEquals(3, rows("SELECT NAME FROM StorageSnapshotDetails WHERE RAID_ID = ?", moid).size());
		assertEquals(3, rows("SELECT NAME FROM StorageNodeDetails WHERE RAID_ID = ?", moid).size());
		assertEquals(2, rows("SELECT NAME FROM StoragePortDetails WHERE RAID_ID = ?", moid).size());
		assertEquals(3, rows("SELECT PORT_NAME FROM StoragePortInitiator WHERE RAID_ID = ?", moid).size());
		// Two host groups hold the grouped hosts a, b and c.
		assertEquals(2, rows("SELECT NAME FROM StorageHostGroup WHERE RAID_ID = ?", moid).size());
	}

	@Test
	public void pollStoresThePoolAndDiskMetricsByName() throws Exception {
		cluster();
		// The monitors are looked up by name on the modelled cluster, in the order the assertions
		// below index them.
		Vector<PolledData> pds = monitors(CLUSTER, "StoragePool_IOPS", "Disk_Utilization");
		new StorageAPIPoller().collectData(pds, System.currentTimeMillis());
		assertEquals(List.of("pool-sas|640.0", "pool-ssd|1520.0"), values(pds.get(0)));
		// Poll instances put the ESN part before the address, unlike the model's names, which put
		// the address first, so changing either naming breaks this match. The offline disk reports
		// 0.0.
		assertEquals(List.of("sdb_ESN-A01_192.168.10.11|37.0", "sdb_ESN-B01_192.168.10.12|0.0", "sdc_ESN-A02_192.168.10.11|22.0", "sdc_ESN-B02_192.168.10.12|15.0"), values(pds.get(1)));
	}
}
