/*
 * Runs the cluster's discovery, modelling and polling jobs against the devices that the class rule
 * starts, and checks what each job writes to the database or to the polled data. The rule chain
 * starts both devices once and keeps them up for the whole class. Any test that needs the
 * cluster's managed object first models it through cluster(), so no test depends on another having
 * run first. The XML test switches protocol through a system property and then re-models over
 * REST, so later tests still read REST-written rows.
 */
package com.me.opstor;

import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.me.opstor.connector.adapter.api.NetappOntapAdapter;
import com.me.opstor.discovery.raid.LenovoStorageTestConnection;
import com.me.opstor.discovery.raid.NetappOntapClusterDiscovery;
import com.me.opstor.framework.StorageObject;
import com.me.opstor.framework.exception.StorageException;
import com.me.opstor.modelling.raid.StorageAdapterModeller;
import com.me.opstor.utils.storageapi.StorageAPIPoller;

import java.util.List;
import java.util.Properties;
import java.util.Vector;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.rules.TestRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static standin.DeviceJobs.*;

/**
 * The ONTAP cluster jobs as the host runs them, against the stand-in cluster of
 * stubs/devices/netapp-ontap (REST, and the XML API when the host disables REST), and the test
 * connection of a Lenovo DM array (stubs/devices/lenovo-dm, the same answers).
 */
public class NetappOntapJobsTest {

	/**
	 * The host's topology API, looked up once and used both to find the modelled object by name
	 * and to re-model in the XML test's finally block.
	 */
	private static final TopoAPI topoApi = (TopoAPI) NmsUtil.getAPI("TopoAPI");
	private static final Properties props = load("netapp-ontap");
	private static final Properties lenovo = load("lenovo-dm");

	/**
	 * RuleChain makes the cluster's rule the outer one, so it starts first and stops last around
	 * the class; the second array's properties are used only by the test-connection cases.
	 */
	@ClassRule
	public static final TestRule devices = RuleChain.outerRule(standIn("netapp-ontap", props)).around(standIn("lenovo-dm", lenovo));

	/** The cluster's managed object (named by its address), modelled once for the jobs that need it. */
	private static ManagedObject cluster() throws Exception {
		// Modelling on every call makes the object exist even when this is the first test to run;
		// its name is the address twice, joined by a dash.
		model(props);
		return topoApi.getByName("127.0.0.1-127.0.0.1");
	}

	@Test
	public void discoverSucceedsForTheClusterAndForALenovoDMArray() {
		StorageException exception = new StorageException();
		// Both discoveries record into one exception, so the check below covers anything either of
		// them wrote.
		assertTrue(new NetappOntapClusterDiscovery().discover(props, exception));
		assertTrue(new LenovoStorageTestConnection().discover(lenovo, exception));
		// Passing the exception text as the assertion message shows what was recorded if a
		// critical entry turns up.
		assertFalse(exception.toString(), exception.toString().contains("Critical"));
	}

	@Test
	public void aRefusedLoginFailsDiscoveryWithTheRecordedError() {
		// Only the password differs from the working properties, so the 401 comes from the login
		// itself.
		Properties wrong = with(lenovo, "password", "not-the-password");
		StorageException exception = new StorageException();
		assertFalse(new LenovoStorageTestConnection().discover(wrong, exception));
		assertTrue(exception.toString(), exception.toString().contains("Response Code :401"));

		// The password is still wrong here, yet the recorded error names the unsupported model id.
		wrong.setProperty("modelId", "102");
		// A fresh exception keeps the first attempt's 401 text out of this check.
		exception = new StorageException();
		assertFalse(new LenovoStorageTestConnection().discover(wrong, exception));
		assertTrue(exception.toString(), exception.toString().contains("model id 102) is not supported"));
	}

	@Test
	public void modelWritesTheClusterAndItsComponents() throws Exception {
		// cluster() has already modelled once, so the assertTrue below checks that a second run
		// over existing rows succeeds; the exact row lists that follow also show that it adds no
		// duplicates.
		long moid = cluster().getMoID();
		assertTrue(model(props));
		// Free capacity is configured minus used: 9.46 - 3.46 = 6.00, all in the two-decimal units
		// of the Raid row.
		assertEquals(List.of("4|12.23|9.46|3.46|6.00|9.8.0"), rows("SELECT NO_OF_DRIVES, SYSTEM_CAPACITY, CONFIG_CAPACITY, USED_CAPACITY, FREE_CAPACITY, FW_VER FROM Raid JOIN ProductInfo ON Raid.DEVICE_ID = ProductInfo.DEVICE_ID WHERE Raid.DEVICE_ID = ?", moid));
		assertEquals(List.of("ontap-01|2|5|19291111424", "ontap-02|2|4|19293601792"), rows("SELECT NAME, NO_OF_DRIVES, NO_OF_PORTS, FREE_CAPACITY FROM StorageNodeDetails WHERE RAID_ID = ? ORDER BY NAME", moid));
		assertEquals(List.of("1.0.0|online", "1.0.1|online", "1.0.2|spare", "1.0.3|offline"), rows("SELECT NAME, STATUS FROM SANDiskDrive WHERE RAID_ID = ? ORDER BY NAME", moid));
		assertEquals(List.of("svm1_root|1021313024|aggr1_ontap01", "vol_data01|1044535924736|aggr1_ontap01", "vol_data02|536870912000|aggr1_ontap02"), rows("SELECT NAME, TOTAL_CAPACITY, PARENT_NAME FROM StorageVolumeInfo WHERE RAID_ID = ? ORDER BY NAME", moid));
		// LUN free capacities are in bytes: 107374182400 is 100 GiB and 75161927680 is 70 GiB.
		assertEquals(List.of("/vol/vol_data01/lun0|107374182400", "/vol/vol_data01/lun1|75161927680"), rows("SELECT NAME, FREE_CAPACITY FROM StorageLunDetails WHERE RAID_ID = ? ORDER BY NAME", moid));
		assertEquals(List.of("0QTree_1", "1home", "1projects"), rows("SELECT QTREE_ID FROM StorageQtreeDetails WHERE RAID_ID = ? ORDER BY QTREE_ID", moid));
		// These tables are checked only for holding at least two rows each, not for their
		// contents.
		for (String table : List.of("StorageAggregateDetails", "StorageVserverDetails", "StorageShelfDetails", "StorageSnapshotDetails", "StorageHardwareDetails", "StoragePortDetails")) {
			assertTrue(table, rows("SELECT NAME FROM " + table + " WHERE RAID_ID = ?", moid).size() >= 2);
		}
	}

	@Test
	public void pollStoresTheComputedAndStatusValuesOfEachMonitor() throws Exception {
		// The monitor given with the text: prefix yields strings such as present and broken
		// instead of numbers; pds.get(i) follows the order of this list.
		Vector<PolledData> pds = monitors(cluster().getName(), "Disk_Utilization", "Node_IOPS", "Volume_Utilization", "Storage_Quota_Utilization", "text:Storage_DISK_Status", "Aggregate_Utilization");
		new StorageAPIPoller().collectData(pds, System.currentTimeMillis());
		// Each value reads as instance|value, with utilisation kept to three decimals.
		assertEquals(List.of("1.0.0|99.749", "1.0.1|99.749", "1.0.2|99.749", "1.0.3|99.498"), values(pds.get(0)));
		assertEquals(List.of("ontap-01|2080.0", "ontap-02|0.0"), values(pds.get(1)));
		assertEquals(List.of("svm1_root|5.0", "vol_data01|36.0", "vol_data02|25.0"), values(pds.get(2)));
		assertEquals(List.of("svm1:vol_data01:alice|50.0", "svm1:vol_data01:bob|12.0"), values(pds.get(3)));
		assertEquals(List.of("1.0.0|present", "1.0.1|present", "1.0.2|spare", "1.0.3|broken"), values(pds.get(4)));
		assertEquals(List.of("aggr1_ontap01|30.0", "aggr1_ontap02|50.0"), values(pds.get(5)));
	}

	/** With the host parameter DISABLE_ONTAP_RESTAPI the same jobs go over the XML API. */
	@Test
	public void theXmlApiServesTheTestConnectionAndTheInventory() throws Exception {
		// The property is cleared in the finally block, so a failing assertion cannot leave later
		// tests on the XML API.
		System.setProperty("DISABLE_ONTAP_RESTAPI", "true");
		try {
			NetappOntapAdapter adapter = new NetappOntapAdapter(props, new StorageException());
			assertTrue(adapter.testConnection());
			// modelRaid only returns the objects; each must be written with addToDB before the
			// query below can see it.
			for (StorageObject object : adapter.modelRaid()) {
				object.addToDB();
			}
			// The query has no RAID_ID filter, so it expects these two nodes to be the only node
			// rows in the database.
			assertEquals(List.of("ontap-01|2|3399680000000|{\"SerialNumber\":\"721924000101\",\"Model\":\"AFF-A250\",\"Vendor\":\"NetApp\"}",
					"ontap-02|2|0|{\"SerialNumber\":\"721924000102\",\"Model\":\"AFF-A250\",\"Vendor\":\"NetApp\"}"),
					rows("SELECT NAME, NO_OF_DRIVES, USED_CAPACITY, ADDITIONAL_DATA FROM StorageNodeDetails ORDER BY NAME"));

			// Over the XML API a refused login is reported as an authorization failure rather than
			// as a response code.
			Properties wrong = with(props, "password", "not-the-password");
			StorageException exception = new StorageException();
			assertFalse(new NetappOntapClusterDiscovery().discover(wrong, exception));
			assertTrue(exception.toString(), exception.toString().contains("Authorization failed"));
		} finally {
			System.clearProperty("DISABLE_ONTAP_RESTAPI");
			// the cluster's inventory over REST again, for the other jobs
			new StorageAdapterModeller().modelData(props, topoApi, new StorageException());
		}
	}
}
