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

/** The HPE MSA jobs as the host runs them, against the stand-in array of stubs/devices/hpe-msa (JSON API). */
public class HPEMSAJobsTest {

	// the host hands the array's name, so it does not clash with the other devices on 127.0.0.1
	private static final String ARRAY = "msa-lab-01";
	private static final TopoAPI topoApi = (TopoAPI) NmsUtil.getAPI("TopoAPI");
	private static final Properties props = with(load("hpe-msa"), "moName", ARRAY);

	@ClassRule
	public static final TestRule device = standIn("hpe-msa", props);

	/** The array's managed object, modelled once for the jobs that need it. */
	private static ManagedObject array() throws Exception {
		model(props);
		return topoApi.getByName(ARRAY);
	}

	@Test
	public void discoverSucceedsWithTheArraysCredentials() {
		StorageException exception = new StorageException();
		assertTrue(new StorageAdapterDiscovery().discover(props, exception));
		assertFalse(exception.toString(), exception.toString().contains("Response Code"));
	}

	@Test
	public void aRefusedLoginFailsDiscoveryWithTheResponseCode() {
		Properties wrong = with(props, "password", "not-the-password");
		StorageException exception = new StorageException();
		assertFalse(new StorageAdapterDiscovery().discover(wrong, exception));
		assertTrue(exception.toString(), exception.toString().contains("Response Code :401"));
	}

	@Test
	public void modelWritesTheArrayAndItsComponents() throws Exception {
		long moid = array().getMoID();
		assertTrue(model(props));
		// pools 4000 + 2000 GB with 3000 + 500 GB used; disks 2 x 2400 + 2 x 1920 GB
		assertEquals(List.of("4|7.86|5.46|3.18|2.27"), rows("SELECT NO_OF_DRIVES, SYSTEM_CAPACITY, CONFIG_CAPACITY, USED_CAPACITY, FREE_CAPACITY FROM Raid WHERE DEVICE_ID = ?", moid));
		assertEquals(List.of("disk_00.00|online", "disk_00.01|online", "disk_01.00|spare", "disk_01.01|offline"), rows("SELECT NAME, STATUS FROM SANDiskDrive WHERE RAID_ID = ? ORDER BY NAME", moid));
		// the ungrouped host group, its placeholder host and the ungrouped volume group are left out
		assertEquals(List.of("backupHG1", "esx-clusterHG0"), rows("SELECT NAME FROM StorageHostGroup WHERE RAID_ID = ? ORDER BY NAME", moid));
		assertEquals(3, rows("SELECT NAME FROM StorageHostName WHERE RAID_ID = ?", moid).size());
		assertEquals(List.of("db-volumes|2", "web-volumes|1"), rows("SELECT NAME, NO_OF_VOLUMES FROM StorageVolumeGroup WHERE RAID_ID = ? ORDER BY NAME", moid));
		assertEquals(List.of("I0|hostport_A1_A1", "I1|hostport_B1_B1"), rows("SELECT CONNECTION_ID, PORT_NAME FROM StoragePortInitiator WHERE RAID_ID = ? ORDER BY CONNECTION_ID", moid));
		assertEquals(List.of("2|5|3", "7|2|1"), rows("SELECT COMPONENT_TYPE, ONLINE_COUNT, OFFLINE_COUNT FROM StorageStatusSummary WHERE RAID_ID = ? AND COMPONENT_TYPE IN (?, ?) ORDER BY COMPONENT_TYPE", moid, 2, 7));
	}

	@Test
	public void pollStoresTheComputedAndStatusValuesOfEachMonitor() throws Exception {
		array();
		Vector<PolledData> pds = monitors(ARRAY, "DiskGroup_Utilization", "Disk Bytes/sec", "Controller_HITRATIO", "Storage_Temperature_Sensor_Value", "text:Storage_Port_Health");
		new StorageAPIPoller().collectData(pds, System.currentTimeMillis());
		assertEquals(List.of("dgA01|75.0", "dgB01|25.0"), values(pds.get(0)));
		assertEquals(List.of("disk_00.00|15728.0", "disk_00.01|15729.0", "disk_01.00|0.0", "disk_01.01|0.0"), values(pds.get(1)));
		assertEquals(List.of("controller_A|0.923", "controller_B|1.0"), values(pds.get(2)));
		assertEquals(List.of("sensor_temp_ctrl_A.1|61.0", "sensor_temp_ctrl_B.1|78.0"), values(pds.get(3)));
		// host ports, then each controller's expander ports with the port's own health
		assertEquals(List.of("hostport_A1|OK", "hostport_B1|N/A", "sas_port_a_0|OK", "sas_port_b_0|N/A"), values(pds.get(4)));
	}
}
