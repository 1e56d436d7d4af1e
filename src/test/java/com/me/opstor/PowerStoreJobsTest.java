/*
 * Exercises discovery, modelling and polling for the cluster served by the class rule, and checks
 * the rows and polled values that each job leaves. The managed object's name is the cluster's name
 * followed by the address, held in CLUSTER so that cluster() and the poll test look up the same
 * object after modelling. Each model check runs the modelling a second time and expects exact row
 * lists, so repeated runs must not add rows.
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

/** The Dell PowerStore jobs as the host runs them, against the stand-in device of stubs/devices/powerstore. */
public class PowerStoreJobsTest {

	/**
	 * The modelled object's name: the device's cluster name, a dash, then the address the device
	 * answers on.
	 */
	private static final String CLUSTER = "PS-Cluster-01-127.0.0.1";
	private static final TopoAPI topoApi = (TopoAPI) NmsUtil.getAPI("TopoAPI");
	private static final Properties props = load("powerstore");

	@ClassRule
	public static final TestRule device = standIn("powerstore", props);

	/** The cluster's managed object, modelled once for the jobs that need it. */
	private static ManagedObject cluster() throws Exception {
		model(props);
		return topoApi.getByName(CLUSTER);
	}

	@Test
	public void discoverSucceedsWithTheDeviceCredentials() {
		StorageException exception = new StorageException();
		assertTrue(new StorageAdapterDiscovery().discover(props, exception));
		assertFalse(exception.toString(), exception.toString().contains("Response Code"));
	}

	@Test
	public void aRefusedLoginFailsDiscoveryWithTheResponseCode() {
		Properties wrong = with(props, "password", "not-the-password");
		StorageException exception = new StorageException();
		// Kept in a variable so that its error message can be read after the failed run.
		StorageAdapterDiscovery discovery = new StorageAdapterDiscovery();
		assertFalse(discovery.discover(wrong, exception));
		assertTrue(exception.toString(), exception.toString().contains("Response Code :401"));
		// getErrorMsg holds the summary text, while the exception carries the response code.
		assertTrue(discovery.getErrorMsg(), discovery.getErrorMsg().startsWith("Problem while discovering the device"));
	}

	@Test
	public void modelWritesTheClusterAndItsComponentsUnderTheirParents() throws Exception {
		long moid = cluster().getMoID();
		// Free is system minus used here: 16.00 - 4.00 = 12.00.
		assertTrue(model(props));
		assertEquals(List.of("4|16.00|4.00|12.00"), rows("SELECT NO_OF_DRIVES, SYSTEM_CAPACITY, USED_CAPACITY, FREE_CAPACITY FROM Raid WHERE DEVICE_ID = ?", moid));
		assertEquals(List.of("Drive_0|online|Appliance-1", "Drive_1|online|Appliance-1", "Drive_2|offline|Appliance-2", "Drive_3|spare|Appliance-2"),
				rows("SELECT NAME, STATUS, PARENT_NAME FROM SANDiskDrive WHERE RAID_ID = ? ORDER BY NAME", moid));
		// vol-oracle-data is listed under its volume group vg-oracle rather than under an
		// appliance, unlike the other volumes.
		assertEquals(List.of("vm-db-01.vmdk|VIRTUAL_VOLUME|Appliance-2", "vm-web-01.vmdk|VIRTUAL_VOLUME|Appliance-1", "vm-web-01.vmx|VIRTUAL_VOLUME|Appliance-1",
				"vol-new|NON_VIRTUAL_VOLUME|Appliance-2", "vol-oracle-data|NON_VIRTUAL_VOLUME|vg-oracle", "vol-web-01|NON_VIRTUAL_VOLUME|Appliance-2"),
				rows("SELECT NAME, TYPE, PARENT_NAME FROM STORAGEVOLUMEINFO WHERE RAID_ID = ? ORDER BY NAME", moid));
		assertEquals(List.of("BE1|Node_A", "BE2|Node_B", "ETH1|Node_A", "ETH2|Node_B", "FC1|Node_A", "FC2|Node_B", "SAS1|Node_A", "SAS2|Node_B"),
				rows("SELECT PORT_ID, PARENT_NAME FROM STORAGEPORTDETAILS WHERE RAID_ID = ? ORDER BY PORT_ID", moid));
		// A host that belongs to no group is stored with '-' as its HOST_GROUP.
		assertEquals(List.of("backup-host|-", "db-host-01|db-servers", "esx-host-01|esx-cluster"),
				rows("SELECT NAME, HOST_GROUP FROM STORAGEHOSTNAME WHERE RAID_ID = ? ORDER BY NAME", moid));
	}

	@Test
	public void pollStoresTheComputedValuesOfEachMonitor() throws Exception {
		// Called only for its side effect: the monitors need the modelled object named CLUSTER to
		// exist.
		cluster();
		Vector<PolledData> pds = monitors(CLUSTER, "Raid Latency", "Node_Throughput", "Volume_Utilization", "text:Storage_DISK_Status", "text:Storage_FC_PORT_Link_Status", "Ethernet_RX");
		new StorageAPIPoller().collectData(pds, System.currentTimeMillis());
		assertEquals(List.of("PS8a3c52e07f41|1.2"), values(pds.get(0)));
		assertEquals(List.of("N1|52.75", "N2|79.0", "N3|26.5", "N4|13.375"), values(pds.get(1)));
		assertEquals(List.of("vol-oracle-data|25.0", "vol-web-01|10.0"), values(pds.get(2)));
		// Disk statuses come back in the device's own words (Healthy, Failed, Empty), not as the
		// online, offline and spare of the model.
		assertEquals(List.of("Drive_0|Healthy", "Drive_1|Healthy", "Drive_2|Failed", "Drive_3|Empty"), values(pds.get(3)));
		// FC link status is stored as the text true or false.
		assertEquals(List.of("BaseEnclosure-NodeA-IoModule0-FEPort0|true", "BaseEnclosure-NodeB-IoModule0-FEPort0|false"), values(pds.get(4)));
		// the back-end ports carry only their link status and are left out
		assertEquals(List.of("BaseEnclosure-NodeA-4PortCard-FEPort0|1520.5", "BaseEnclosure-NodeB-4PortCard-FEPort0|0.0"), values(pds.get(5)));
	}
}
