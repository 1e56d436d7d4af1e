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

/** The jobs of model 90 as the host runs them, against the stand-in cluster of stubs/devices/ibm-spectrum. */
public class IBMSpectrumJobsTest {

	// the cluster's name from its system listing, with the address
	private static final String CLUSTER = "sv-cluster-1-127.0.0.1";
	private static final TopoAPI topoApi = (TopoAPI) NmsUtil.getAPI("TopoAPI");
	private static final Properties props = load("ibm-spectrum");

	@ClassRule
	public static final TestRule device = standIn("ibm-spectrum", props);

	/** The cluster's managed object, modelled once for the jobs that need it. */
	private static ManagedObject cluster() throws Exception {
		model(props);
		return topoApi.getByName(CLUSTER);
	}

	@Test
	public void discoverSucceedsWithTheClustersCredentials() {
		StorageException exception = new StorageException();
		assertTrue(new StorageAdapterDiscovery().discover(props, exception));
		assertFalse(exception.toString(), exception.toString().contains("Response Code"));
	}

	@Test
	public void aRefusedLoginGivesNoTokenAndFailsDiscovery() {
		for (String[] credential : new String[][] {{"username", "nobody"}, {"password", "not-the-password"}}) {
			Properties wrong = with(props, credential[0], credential[1]);
			StorageException exception = new StorageException();
			assertFalse(credential[0], new StorageAdapterDiscovery().discover(wrong, exception));
			assertTrue(exception.toString(), exception.toString().contains("Response Code :401"));
		}
	}

	@Test
	public void modelWritesTheClusterAndItsComponents() throws Exception {
		long moid = cluster().getMoID();
		assertTrue(model(props));
		// free space 7 TB plus 512 GB reclaimable
		assertEquals(List.of("3|34.00|12.00|5.00|7.50"), rows("SELECT NO_OF_DRIVES, SYSTEM_CAPACITY, CONFIG_CAPACITY, USED_CAPACITY, FREE_CAPACITY FROM Raid WHERE DEVICE_ID = ?", moid));
		assertEquals(List.of("0|online", "1|online", "2|offline"), rows("SELECT NAME, STATUS FROM SANDiskDrive WHERE RAID_ID = ? ORDER BY NAME", moid));
		assertEquals(List.of("controller0|Not Degraded", "controller1|Degraded"), rows("SELECT NAME, STATUS FROM RaidController WHERE RAID_ID = ? ORDER BY NAME", moid));
		// mdisk free space is its capacity less the allocated part
		assertEquals(List.of("mdisk0|6.597069766656E12", "mdisk1|1.649267441664E12"), rows("SELECT NAME, FREE_CAPACITY FROM StorageDiskPoolDetails WHERE RAID_ID = ? ORDER BY NAME", moid));
		// 3 FC, 2 SAS and 2 iSCSI ports (the iSCSI rows come in pairs with their failover row)
		assertEquals(List.of("2|2", "3|2", "4|3"), rows("SELECT TYPE, COUNT(*) FROM StoragePortDetails WHERE RAID_ID = ? GROUP BY TYPE ORDER BY TYPE", moid));
		// one host row per mapped volume, one for the unmapped host; one initiator per host port
		assertEquals(List.of("app-host-a|vol0 - 0", "app-host-a|vol1 - 0", "backup-host-c|-", "db-host-b|vol2 - 0"), rows("SELECT NAME, PARENT_NAME FROM StorageHostName WHERE RAID_ID = ? ORDER BY NAME, PARENT_NAME", moid));
		assertEquals(4, rows("SELECT PORT_WWN FROM StoragePortInitiator WHERE RAID_ID = ?", moid).size());
		assertEquals(List.of("2|2", "3|3", "5|2"), rows("SELECT HARDWARE_TYPE, COUNT(*) FROM StorageHardwareDetails WHERE RAID_ID = ? GROUP BY HARDWARE_TYPE ORDER BY HARDWARE_TYPE", moid));
	}

	@Test
	public void pollStoresTheComputedAndStatusValuesOfEachMonitor() throws Exception {
		cluster();
		Vector<PolledData> pds = monitors(CLUSTER, "Storagepool_Utilization", "Total_Disk_IOPS", "NODE_Total_VDISK_IOPS", "Storage_Copy_Service_Elapsed_Time", "text:Storage_Powersupply_Status", "text:Storage_Controller_Status");
		new StorageAPIPoller().collectData(pds, System.currentTimeMillis());
		assertEquals(List.of("Pool0|40.0", "Pool0_child|25.0", "Pool1|50.0"), values(pds.get(0)));
		assertEquals(List.of("Total_Disk_IOPS|60021.0"), values(pds.get(1)));
		assertEquals(List.of("node1|2007.0", "node2|4014.0"), values(pds.get(2)));
		// seconds since each group's freeze time; a group with none is left out
		List<String> elapsed = values(pds.get(3));
		assertEquals(2, elapsed.size());
		assertTrue(elapsed.toString(), elapsed.get(0).startsWith("rccg-app|") && Double.parseDouble(elapsed.get(0).split("\\|")[1]) > 3.0E7);
		assertEquals(List.of("Enclosure Id : 1 - Component Id : 1|online", "Enclosure Id : 1 - Component Id : 2|online", "Enclosure Id : 2 - Component Id : 1|offline"), values(pds.get(4)));
		assertEquals(List.of("controller0|Not Degraded", "controller1|Degraded"), values(pds.get(5)));
	}
}
