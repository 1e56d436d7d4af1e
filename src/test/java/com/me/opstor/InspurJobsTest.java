/*
 * Checks discovery, modelling and polling for a storage cluster that is reached over both REST and
 * SNMP, using props shared by every test. Discovery goes through the device's own test-connection
 * class. Tests that need the cluster call cluster(), which models it and then finds it by name.
 * The model test checks REST components, SNMP hardware and the credential mapping the status poll
 * relies on.
 */
package com.me.opstor;

import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.me.opstor.discovery.raid.InspurStorageTestConnection;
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

/** The Inspur storage jobs as the start joins them, against the HTTP and SNMP stand-ins of stubs/devices/inspur. */
public class InspurJobsTest {

	/**
	 * The cluster is looked up under this name, and it is also the agent of the monitors polled
	 * below.
	 */
	private static final String CLUSTER = "ins-cluster-01";
	private static final TopoAPI topoApi = (TopoAPI) NmsUtil.getAPI("TopoAPI");
	private static final Properties props = load("inspur");

	@ClassRule
	public static final TestRule device = standIn("inspur", props);

	/** The cluster's managed object, modelled once for the jobs that need it. */
	private static ManagedObject cluster() throws Exception {
		model(props);
		return topoApi.getByName(CLUSTER);
	}

	@Test
	public void discoverLogsInAndReadsTheSnmpStatus() {
		StorageException exception = new StorageException();
		// Discovery uses the device-specific test-connection class rather than
		// StorageAdapterDiscovery, and the recorded errors are shown if it fails.
		assertTrue(exception.toString(), new InspurStorageTestConnection().discover(props, exception));
	}

	@Test
	public void aRefusedLoginFailsDiscoveryWithTheResponseCode() {
		Properties wrong = with(props, "password", "not-the-password");
		StorageException exception = new StorageException();
		assertFalse(new InspurStorageTestConnection().discover(wrong, exception));
		// A wrong password must surface the 401 status.
		assertTrue(exception.toString(), exception.toString().contains("Response Code :401"));
	}

	@Test
	public void modelWritesTheArrayAndItsRestAndSnmpComponents() throws Exception {
		long moid = cluster().getMoID();
		assertTrue(model(props));
		// 30.50 used plus 65.50 free makes 96.00 total, and ADDITIONAL_DATA holds the array's
		// status as JSON.
		assertEquals(List.of("4|96.00|30.50|65.50|{\"status\":\"Warning\"}"), rows("SELECT NO_OF_DRIVES, SYSTEM_CAPACITY, USED_CAPACITY, FREE_CAPACITY, ADDITIONAL_DATA FROM Raid WHERE DEVICE_ID = ?", moid));
		assertEquals(List.of("disk-0-1|online|HDD", "disk-0-2|online|HDD", "disk-0-3|offline|SSD", "disk-1-1|online|NVMe"),
				rows("SELECT NAME, STATUS, DISK_TYPE FROM SANDiskDrive WHERE RAID_ID = ? ORDER BY NAME", moid));
		// Each node is written with its state and its own drive count.
		assertEquals(List.of("node-a|Online|12", "node-b|Offline|10"), rows("SELECT NAME, STATUS, NO_OF_DRIVES FROM STORAGENODEDETAILS WHERE RAID_ID = ? ORDER BY NAME", moid));
		// Each pool keeps its protection type and carries its status as JSON.
		assertEquals(List.of("pool-ec|Erasure Coding|{\"status\":\"Normal\"}", "pool-rep|Replica|{\"status\":\"Warning\"}"),
				rows("SELECT NAME, TYPE, ADDITIONAL_DATA FROM STORAGEPOOLDETAILS WHERE RAID_ID = ? ORDER BY NAME", moid));
		// Free capacity is stored in bytes as a double, so lvm-db's 3.298534883328E12 is 3 ×
		// 1024^4.
		assertEquals(List.of("lvm-backup|2.74877906944E12", "lvm-db|3.298534883328E12", "lvm-vm|4.12316860416E11"),
				rows("SELECT NAME, FREE_CAPACITY FROM STORAGEVOLUMEINFO WHERE RAID_ID = ? ORDER BY NAME", moid));
		// "-" fills the column that does not apply: fans have no state and PSUs no reading. A
		// stopped fan reads 0.
		assertEquals(List.of("FAN-1|2|-|5400", "FAN-2|2|-|5520", "FAN-3|2|-|0", "PSU-1|3|Normal|-", "PSU-2|3|Abnormal|-"),
				rows("SELECT NAME, HARDWARE_TYPE, STATUS, CURRENT_VALUE FROM STORAGEHARDWAREDETAILS WHERE RAID_ID = ? ORDER BY NAME", moid));
		// both credentials are mapped to the array, so the status poll can reach it over REST and SNMP
		assertEquals(List.of("1"), rows("SELECT COUNT(*) FROM SNMPCREDENTIALMAP WHERE DEVICE_ID = ? AND CREDENTIALID IS NOT NULL", moid));
	}

	@Test
	public void pollStoresTheComputedValuesOfEachMonitor() throws Exception {
		cluster();
		// The monitors are fetched by name in the order the assertions below index them.
		Vector<PolledData> pds = monitors(CLUSTER, "Volume_Utilization", "Node_CPUUSAGE", "Storagepool_Utilization", "Directory Quota Usage", "text:Node_Disk_Status");
		new StorageAPIPoller().collectData(pds, System.currentTimeMillis());
		assertEquals(List.of("lvm-backup|75.0", "lvm-db|25.0", "lvm-vm|25.0"), values(pds.get(0)));
		// Node CPU usage keeps two decimals.
		assertEquals(List.of("node-a|23.25", "node-b|37.75"), values(pds.get(1)));
		assertEquals(List.of("pool-ec|30.0", "pool-rep|34.722"), values(pds.get(2)));
		assertEquals(List.of("/fs1/home|30.0", "/fs1/projects|25.0"), values(pds.get(3)));
		// There is one instance per node and disk slot, named node_disk, and empty slots are
		// stored as No Disk.
		assertEquals(List.of("node-a_sda|Normal", "node-a_sdb|Normal", "node-a_sdc|No Disk", "node-b_sda|Normal", "node-b_sdb|Abnormal", "node-b_sdc|No Disk"), values(pds.get(4)));
	}
}
