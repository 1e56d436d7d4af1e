/*
 * Runs the SMI-S discovery, modelling, performance and status jobs against three CIM devices that
 * the class rule chain starts once for the class. The first array goes through discovery,
 * modelling and a two-sample performance poll. The second array's discovery writes found settings
 * back into its properties, and its status poll runs on objects added straight from those
 * properties. The third device is checked only through its status poll, which updates availability
 * and the Raid capacity row.
 */
package com.me.opstor;

import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.me.opstor.discovery.raid.IBMDSArrayDiscovery;
import com.me.opstor.discovery.raid.StorageAdapterDiscovery;
import com.me.opstor.framework.exception.StorageException;
import com.me.opstor.performance.StorageSMIPoller;
import com.me.opstor.statuspoll.raid.HPMSAP2000Poller;
import com.me.opstor.statuspoll.raid.SMISPoller;

import java.util.List;
import java.util.Properties;
import java.util.Vector;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.rules.TestRule;

import standin.Start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static standin.DeviceJobs.*;

/** The SMI-S jobs as the host runs them, against the CIM stand-ins of stubs/devices/compellent, ibm-ds and hp-msa-p2000. */
public class SmiJobsTest {

	private static final TopoAPI topoApi = (TopoAPI) NmsUtil.getAPI("TopoAPI");
	private static final Properties compellent = load("compellent");
	private static final Properties ibm = load("ibm-ds");
	private static final Properties msa = load("hp-msa-p2000");

	/**
	 * The chain starts the three devices in the order listed and stops them in reverse.
	 */
	@ClassRule
	public static final TestRule devices = RuleChain.outerRule(standIn("compellent", compellent)).around(standIn("ibm-ds", ibm)).around(standIn("hp-msa-p2000", msa));

	/** The Compellent array's managed object, modelled once for the jobs that need it. */
	private static ManagedObject array() throws Exception {
		model(compellent);
		// The object is named by the address twice, joined by a dash.
		return topoApi.getByName("127.0.0.1-127.0.0.1");
	}

	@Test
	public void compellentDiscoveryFindsTheArray() {
		StorageException exception = new StorageException();
		assertTrue(new StorageAdapterDiscovery().discover(compellent, exception));
		assertEquals("", exception.getMessage());
	}

	@Test
	public void aWrongPasswordIsRefusedWithAccessDenied() {
		// The SMI credentials sit under smipassword, so this changes only the CIM login.
		Properties wrong = with(compellent, "smipassword", "not-the-password");
		StorageException exception = new StorageException();
		assertFalse(new StorageAdapterDiscovery().discover(wrong, exception));
		// The CIM error code appears in the message itself, not only in toString.
		assertTrue(exception.toString(), exception.getMessage().contains("CIM_ERR_ACCESS_DENIED"));
	}

	@Test
	public void compellentModelWritesTheArrayAndItsComponents() throws Exception {
		long moid = array().getMoID();
		// The second model run must succeed; in the Raid row that follows, 450 GiB is 450 / 1024 =
		// 0.44 TiB and free is 5.00 - 0.44 = 4.56.
		assertTrue(model(compellent));
		// Configured: the two non-primordial pools (5 TiB); used: their volumes' active blocks (450 GiB).
		assertEquals(List.of("3|7.13|5.00|0.44|4.56"), rows("SELECT NO_OF_DRIVES, SYSTEM_CAPACITY, CONFIG_CAPACITY, USED_CAPACITY, FREE_CAPACITY FROM Raid WHERE DEVICE_ID = ?", moid));
		assertEquals(List.of("64703|OK|2", "64704|Degraded|2"), rows("SELECT NAME, STATUS, NO_OF_PORTS FROM RaidController WHERE RAID_ID = ? ORDER BY NAME", moid));
		assertEquals(List.of("FC 1-1|4|OK", "FC 2-1|4|Error, Lost Communication", "SAS 2-1|3|OK", "iSCSI 1-2|2|OK"),
				rows("SELECT NAME, TYPE, STATUS FROM STORAGEPORTDETAILS WHERE RAID_ID = ? ORDER BY NAME", moid));
		// Only the one disk whose status is not Online is expected, along with its health and
		// model.
		assertEquals(List.of("Disk 01-03|Offline|Critical Failure|ST4000NM0023"), rows("SELECT NAME, STATUS, HEALTH_STATUS, MODEL FROM SANDiskDrive WHERE RAID_ID = ? AND STATUS <> ?", moid, "Online"));
		assertEquals(List.of("Dell|SC8000|7.4.21.300"), rows("SELECT MANUFACTURER, MODEL, FW_VER FROM ProductInfo WHERE DEVICE_ID = ?", moid));
	}

	@Test
	public void compellentPollComputesRatesFromTheDevicesSecondSample() throws Exception {
		Vector<PolledData> pds = monitors(array().getName(), "SMI_Storage Throughput", "SMI_Total_Port_IOPS", "SMI_Disk_Average_Response_Time", "text:Storage_SMI_CONTROLLER_Status");
		StorageSMIPoller poller = new StorageSMIPoller();
		// Two samples at 1000 and 2000 let the poller form rates from their difference; values
		// from each call are appended, which is why some later lists hold each instance twice.
		poller.collectData(pds, 1000);
		poller.collectData(pds, 2000);
		assertEquals(List.of("Raid IOPS|1200.0"), values(pds.get(0)));
		assertEquals(List.of("Total Port IOPS|1370.0"), values(pds.get(1)));
		// I/O time per I/O over the counters' life, then since the first sample.
		assertEquals(List.of("Disk 01-01|1.5", "Disk 01-02|1.842", "Disk 01-03|20.0", "Disk 01-01|1.5", "Disk 01-02|1.5", "Disk 01-03|1.5"),
				values(pds.get(2)));
		// The controller status monitor also appends one pair per call.
		assertEquals(List.of("64703|OK", "64704|Degraded", "64703|OK", "64704|Degraded"), values(pds.get(3)));
	}

	@Test
	public void ibmDiscoveryFindsAnUnmanagedSystemAndWritesBackItsSmiDetails() {
		// Cloned because discovery writes nameSpace and timeout back into the properties it is
		// given, which would otherwise change the shared set for later tests.
		Properties props = (Properties) ibm.clone();
		IBMDSArrayDiscovery discovery = new IBMDSArrayDiscovery();
		assertTrue(discovery.discover(props, new StorageException()));
		assertEquals("root/ibm|20000", props.getProperty("nameSpace") + "|" + props.getProperty("timeout"));
	}

	@Test
	public void ibmDiscoveryGivesTheMessageOfTheCimError() {
		// Pointing discovery at another namespace makes the CIM call fail.
		Properties props = with(ibm, "namespace", "root/other");
		IBMDSArrayDiscovery discovery = new IBMDSArrayDiscovery();
		assertFalse(discovery.discover(props, new StorageException()));
		// The error is a message key after a line-break tag, not resolved text.
		assertEquals("<br/>opstor.server.discovery.smierror4", discovery.getErrorMsg());
	}

	@Test
	public void msaStatusUpdatesAvailabilityAndTheRaidCapacity() throws Exception {
		// The array's objects are added from its properties rather than modelled before the status
		// poll.
		Start.addDiscoveredObjects(msa);
		ManagedObject mo = topoApi.getByName("msa-p2000-a");
		// The poll returns 0 here; the Raid row it updates shows capacities truncated, not
		// rounded: 0.85e12 / 1024^3 = 791.6 becomes 791, and 1.8e12 gives 1676.4, which becomes
		// 1676.
		assertEquals(0, new HPMSAP2000Poller().test(mo, topoApi));
		// Disk names carry this array's MoID, so the LIKE pattern keeps other arrays' disks out;
		// the query lists the components whose STATUS is 1 after the poll.
		assertEquals(List.of("DISK_" + mo.getMoID() + "_1.4", "ETHERNET_PORT_B1", "controller b"),
				rows("SELECT NAME FROM ManagedObject WHERE STATUS = ? AND (NAME LIKE ? OR NAME LIKE ? OR NAME LIKE ?) ORDER BY NAME", 1, "controller %", "ETHERNET_PORT_%", "DISK_" + mo.getMoID() + "_%"));
		// Pool bytes in GB (1024-based): 1.8e12 configured, 0.85e12 used, 0.95e12 free.
		assertEquals(List.of("4|1676|791|884"), rows("SELECT NO_OF_DRIVES, CONFIG_CAPACITY, USED_CAPACITY, FREE_CAPACITY FROM Raid WHERE DEVICE_ID = ?", mo.getMoID()));
	}

	@Test
	public void smisStatusWritesTheStatusOfTheSystemsComponents() throws Exception {
		Start.addDiscoveredObjects(ibm);
		ManagedObject mo = topoApi.getByName("IBM.2107-75FA120");
		assertEquals(0, new SMISPoller().test(mo, topoApi));
		assertEquals(List.of("Processor complex 0|OK", "Processor complex 1|Degraded"), rows("SELECT NAME, STATUS FROM RaidController WHERE RAID_ID = ? ORDER BY NAME", mo.getMoID()));
		assertEquals(List.of("I0000|OK", "I0001|OK", "I0100|OK", "I0101|Stopped"), rows("SELECT NAME, STATUS FROM STORAGEPORTDETAILS WHERE RAID_ID = ? ORDER BY NAME", mo.getMoID()));
		// A component with several states keeps them comma-separated in one STATUS, as the third
		// disk shows.
		assertEquals(List.of("DDM R1-E1-D1|OK", "DDM R1-E1-D2|OK", "DDM R1-E1-D3|Predictive Failure, OK"), rows("SELECT NAME, STATUS FROM SANDiskDrive WHERE RAID_ID = ? ORDER BY NAME", mo.getMoID()));
	}
}
