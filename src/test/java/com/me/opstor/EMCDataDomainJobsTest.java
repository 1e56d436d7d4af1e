/*
 * Exercises discovery, modelling and the status poll of one storage system against the HTTP and
 * SNMP device that the class rule serves for the whole class. Every test shares the static props
 * loaded for it. Each test that needs the managed object models the system first through system(),
 * so no test depends on another having run. Results are checked by reading the written tables back
 * with rows, where each expected row is its selected columns joined by "|".
 */
package com.me.opstor;

import com.adventnet.nms.poll.PollAPI;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.me.opstor.discovery.raid.StorageAdapterDiscovery;
import com.me.opstor.framework.exception.StorageException;
import com.me.opstor.statuspoll.raid.StorageAdapterStatusPoller;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static standin.DeviceJobs.*;

/** The Data Domain jobs as the start joins them, against the HTTP and SNMP stand-ins of stubs/devices/emc-datadomain. */
public class EMCDataDomainJobsTest {

	private static final TopoAPI topoApi = (TopoAPI) NmsUtil.getAPI("TopoAPI");
	private static final Properties props = load("emc-datadomain");

	@ClassRule
	public static final TestRule device = standIn("emc-datadomain", props);

	/** The system's managed object (named by its address, moName), modelled once for the jobs that need it. */
	private static ManagedObject system() throws Exception {
		// Modelling runs before the lookup because getByName finds the object only once the model
		// job has written it; calling it in every test keeps the tests independent of their order.
		model(props);
		return topoApi.getByName(props.getProperty("moName"));
	}

	@Test
	public void discoverLogsInAndAsksTheSnmpAgent() {
		// A fresh StorageException collects the job's errors, and its text is the failure message,
		// so a failed discovery shows why.
		StorageException exception = new StorageException();
		assertTrue(exception.toString(), new StorageAdapterDiscovery().discover(props, exception));
	}

	@Test
	public void aRefusedLoginFailsDiscoveryWithTheResponseCode() {
		// Only the password differs from the shared props, so the refusal comes from the login
		// alone.
		Properties wrong = with(props, "password", "not-the-password");
		StorageException exception = new StorageException();
		assertFalse(new StorageAdapterDiscovery().discover(wrong, exception));
		assertTrue(exception.toString(), exception.toString().contains("Response Code :401"));
	}

	@Test
	public void modelWritesTheSystemAndItsSnmpComponents() throws Exception {
		long moid = system().getMoID();
		// Modelling a system that is already written must succeed again.
		assertTrue(model(props));
		// physical capacity 40 TiB, 16 TiB used, 24 TiB available
		assertEquals(List.of("4|39.06|15.63|23.44"), rows("SELECT NO_OF_DRIVES, SYSTEM_CAPACITY, USED_CAPACITY, FREE_CAPACITY FROM Raid WHERE DEVICE_ID = ?", moid));
		assertEquals(List.of("1|1|online|Ok", "1|2|online|Ok", "2|1|spare|spare", "2|2|offline|failed"),
				rows("SELECT PARENT_NAME, DISK_ID, STATUS, HEALTH_STATUS FROM SANDiskDrive WHERE RAID_ID = ? ORDER BY PARENT_NAME, DISK_ID", moid));
		// Each port is listed by name with the type code the model job stored for it.
		assertEquals(List.of("3a|3", "6a|4", "ethMa|2", "veth0|1"), rows("SELECT NAME, TYPE FROM StoragePortDetails WHERE RAID_ID = ? ORDER BY NAME", moid));
		// GiB in the walk: 246.5 / 12.25 / 234.25
		assertEquals(List.of("/ddvar|264677359616|13153337344|251524022272"),
				rows("SELECT NAME, TOTAL_CAPACITY, USED_CAPACITY, FREE_CAPACITY FROM StorageFileSystemDetails WHERE RAID_ID = ? AND NAME = ?", moid, "/ddvar"));
		// Both enclosures are written as chassis rows.
		assertEquals(2, rows("SELECT NAME FROM StorageChassis WHERE RAID_ID = ?", moid).size());
		// two power supplies, sensors and fans in each enclosure, the same index in both
		assertEquals(List.of("2|4", "3|4", "4|4"), rows("SELECT HARDWARE_TYPE, COUNT(*) FROM StorageHardwareDetails WHERE RAID_ID = ? GROUP BY HARDWARE_TYPE ORDER BY HARDWARE_TYPE", moid));
	}

	@Test
	public void statusRepollsTheSystemAndWritesTheDiskMonitorInstances() throws Exception {
		ManagedObject mo = system();
		// the device's SNMP disk monitors, which the host associates with it (agent: the address)
		List<Long> pollIds = new ArrayList<>();
		// Adds one polled-data row for each name in statusMonitors, with the system's address as
		// agent and the OID held under pd.<name>.OID, so the poller finds them as this device's
		// monitors.
		for (String monitor : props.getProperty("statusMonitors").split(",")) {
			PolledData pd = new PolledData();
			pd.setName(monitor);
			pd.setAgent(props.getProperty("ipAddress"));
			pd.setOid(props.getProperty("pd." + monitor + ".OID"));
			((PollAPI) NmsUtil.getAPI("PollAPI")).addPolledData(pd);
			// The id is read after addPolledData, and these ids are what the instance query below
			// filters on.
			pollIds.add(pd.getId());
		}
		// The poller's test, run on the freshly modelled object, must return 5 here.
		assertEquals(5, new StorageAdapterStatusPoller().test(mo, topoApi));
		// The IN clause gets one "?" per collected id, so three ids give "IN (?, ?, ?)", and the
		// ids are bound in order; the monitors together must hold twelve instance rows.
		assertEquals(12, rows("SELECT POLLID FROM InstanceData WHERE POLLID IN (" + String.join(", ", Collections.nCopies(pollIds.size(), "?")) + ")", pollIds.toArray()).size());
		// The third monitor's instances are the disks, each index paired with its name, so ".1.2"
		// maps to Enclosure-1_Disk-2.
		assertEquals(Arrays.asList(".1.1|Enclosure-1_Disk-1", ".1.2|Enclosure-1_Disk-2", ".2.1|Enclosure-2_Disk-1", ".2.2|Enclosure-2_Disk-2"),
				rows("SELECT INSTANCE, VALUE FROM InstanceData WHERE POLLID = ? ORDER BY INSTANCE", pollIds.get(2)));
	}
}
