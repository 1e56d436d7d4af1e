/*
 * Runs an FC switch modeller and status poller, a RAID status poller and a tape library status
 * poller against SNMP agents that answer from a device folder's snmp.walk, then checks what they
 * wrote by querying the database through DeviceJobs.rows. device builds a folder's properties,
 * stores its SNMP credential and, when asked, starts an agent from a copy of the walk with chosen
 * lines swapped, recording that agent in devices. stopAgents and the @After method stop every
 * recorded agent. To change what a device reports, a status test stops the running agent, starts a
 * new one with a different walk line and polls the already modelled object again.
 */
package standin;

import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.me.opstor.framework.exception.StorageException;
import com.me.opstor.integration.helper.report.SummaryReportHelperImpl;
import com.me.opstor.modelling.fcswitch.CiscoDataModeller;
import com.me.opstor.statuspoll.fcswitch.CiscoStatusPoller;
import com.me.opstor.statuspoll.raid.PromiseRaidStatusPoller;
import com.me.opstor.statuspoll.tapelibrary.SpectraLogicStatusPoller;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The FC switch model and status, RAID status and tape library status jobs against the device folders' stand-in agents. */
public class FcSwitchRaidLibraryJobsTest {

	/**
	 * One topology handle for all tests; the pollers look up and update managed objects by name
	 * through it.
	 */
	private static final TopoAPI topoApi = (TopoAPI) NmsUtil.getAPI("TopoAPI");
	/**
	 * Agents started by this test's device calls. JUnit 4 makes a new instance for each test, so
	 * this list only ever holds the current test's agents.
	 */
	private final List<AutoCloseable> devices = new ArrayList<>();

	/**
	 * The folder's properties as the start hands them to the module (1 s SNMP timeout), with the
	 * SNMP credential stored; the agent answers from the folder's walk with the given line
	 * replaced (prefix -> whole line), or not at all when startAgent is false.
	 */
	private Properties device(String name, boolean startAgent, String... replaced) throws Exception {
		File dir = new File("stubs/devices/" + name);
		Properties props = DeviceJobs.load(name);
		// The value is stored as text because Properties holds strings; the module reads the
		// folder's other settings from the same object.
		props.setProperty("snmp.TIMEOUT", "1");
		// Credentials are stored before any agent starts, so a test that starts no agent still has
		// them in the database.
		Start.fillCredentials(props);
		Start.useSnmpCredential(props);
		if (startAgent) {
			// The swapped walk goes to a temporary file, so the folder's own snmp.walk is never
			// changed between tests.
			File walk = File.createTempFile(name, ".walk");
			walk.deleteOnExit();
			List<String> lines = new ArrayList<>();
			for (String line : Files.readAllLines(new File(dir, "snmp.walk").toPath())) {
				for (String replacement : replaced) {
					// The prefix is the text before " = ". For ".1.3.6.1.2.1.2.2.1.8.16781312 =
					// INTEGER: 2" it is ".1.3.6.1.2.1.2.2.1.8.16781312", and any walk line
					// starting with it, longer OIDs with the same leading digits included, becomes
					// the whole replacement. If several replacements match, the last one wins. A
					// replacement without " = " gives indexOf -1 and makes substring throw.
					line = line.startsWith(replacement.substring(0, replacement.indexOf(" = "))) ? replacement : line;
				}
				lines.add(line);
			}
			Files.write(walk.toPath(), lines);
			// The folder's snmp.PORT and stub.community set where the agent listens and what
			// community it accepts, so every agent of a folder uses the same port.
			SnmpDevice agent = SnmpDevice.start(walk, Integer.parseInt(props.getProperty("snmp.PORT")), props.getProperty("stub.community"));
			// The method reference turns the agent's stop into an AutoCloseable that
			// DeviceJobs.stop can close.
			devices.add(agent::stop);
		}
		return props;
	}

	private void stopAgents() throws Exception {
		DeviceJobs.stop(devices);
		devices.clear();
	}

	@After
	public void stop() throws Exception {
		stopAgents();
	}

	/**
	 * Joins the rows with ", ", so a query that finds no rows gives "", which is what the
	 * empty-event check expects.
	 */
	private static String rows(String sql, Object... params) throws Exception {
		return String.join(", ", DeviceJobs.rows(sql, params));
	}

	/** Models the folder's switch under the given name. */
	private Properties modelSwitch(String name) throws Exception {
		// The agent starts with the unchanged walk. The new name gives each test its own managed
		// objects and event entities in the shared database.
		Properties props = device("cisco-mds", true);
		props.setProperty("name", name);
		assertTrue(new CiscoDataModeller().modelData(props, topoApi, new StorageException()));
		return props;
	}

	/**
	 * Modelling a live switch has to write the switch row, four ports, two VSANs, one link and two
	 * host objects. The summary report then has to count them.
	 */
	@Test
	public void ciscoModelWritesSwitchPortsVsansLinksAndNodesThenReportCountsPorts() throws Exception {
		modelSwitch("mds-model");
		long id = topoApi.getByName("mds-model").getMoID();
		// The expected CONN_UNIT_ID holds the same dotted digits that end the switch-state OID
		// used in the recovery test.
		assertEquals("4|OK|32.0.0.13.236.18.52.64.0.0.0.0.0.0.0.0|12", rows("SELECT NO_OF_PORTS, OPER_STATUS, CONN_UNIT_ID, ZONE_COUNT FROM FcFaSwitch WHERE DEVICE_ID = ?", id));
		assertEquals("mds-fabric-a_fc1/1|ONLINE|ONLINE|16, mds-fabric-a_fc1/2|ONLINE|ONLINE|16, mds-fabric-a_fc1/3|ONLINE|ONLINE|16, mds-fabric-a_fc1/4|OFFLINE|OFFLINE|8",
				rows("SELECT m.DISPLAYNAME, c.ADMIN_STATUS, c.OPER_STATUS, p.SPEED FROM FCSwitchPort f JOIN ManagedObject m ON m.MOID = f.PORT_ID JOIN CiscoSwitchPort c ON c.DEVICE_ID = f.PORT_ID JOIN Port p ON p.DEVICE_ID = f.PORT_ID WHERE f.SWITCH_ID = ? ORDER BY m.MOID", id));
		assertEquals("1|VSAN0001|Up, 10|fabric-a-prod|Up", rows("SELECT VSAN_INDEX, NAME, OPER_STATUS FROM CiscoVsan WHERE SWITCH_ID = ? ORDER BY VSAN_INDEX", id));
		assertEquals("20:03:00:0D:EC:12:34:40|20:05:00:0D:EC:99:88:40", rows("SELECT * FROM Link WHERE SOURCE_WWN = ?", "20:03:00:0D:EC:12:34:40"));
		assertEquals("hostA|Host, hostB|Host", rows("SELECT DISPLAYNAME, TYPE FROM ManagedObject WHERE NAME IN (?, ?) ORDER BY NAME", "10.20.30.41", "10.20.30.42"));
		// total, operational, unused (fc1/4 is shut), problematic, connected (two hosts and an ISL)
		assertTrue(new SummaryReportHelperImpl().getSwitchSummary("admin").toString().contains("[mds-model, mds-model, 4, 3, 1, 0, 3]"));
	}

	@Test
	public void ciscoModelWithoutAgentCreatesNothing() throws Exception {
		// No agent is started, so the modeller gets no SNMP answers.
		Properties props = device("cisco-mds", false);
		props.setProperty("name", "mds-silent");
		assertFalse(new CiscoDataModeller().modelData(props, topoApi, new StorageException()));
		// A failed model must leave no managed object behind.
		assertNull(topoApi.getByName("mds-silent"));
	}

	@Test
	public void ciscoStatusRaisesThePortEventWhenItsOperStatusChanges() throws Exception {
		modelSwitch("mds-status");
		ManagedObject mo = topoApi.getByName("mds-status");
		// The first poll reads the unchanged walk and must raise no port event, as the next check
		// confirms.
		assertEquals(-1, new CiscoStatusPoller().test(mo, topoApi));
		assertEquals("", rows("SELECT TEXT FROM Event WHERE ENTITY = ?", "mds-status_mds-status_PORT2"));
		// The first agent is stopped before its replacement starts on the same port.
		stopAgents();
		// Only the operational-status line for index 16781312 changes. The second poll must then
		// raise a severity 2 event for fc1/2 and store OFFLINE in both the port's CiscoSwitchPort
		// and Port rows.
		device("cisco-mds", true, ".1.3.6.1.2.1.2.2.1.8.16781312 = INTEGER: 2");
		new CiscoStatusPoller().test(mo, topoApi);
		assertEquals("mds-status_mds-status_PORT2|2|FC PORT : mds-fabric-a_fc1/2 , OPERATIONAL STATUS : OFFLINE,ADMIN STATUS : ONLINE,CAUSE : none",
				rows("SELECT ENTITY, SEVERITY, TEXT FROM Event WHERE ENTITY = ?", "mds-status_mds-status_PORT2"));
		assertEquals("OFFLINE|OFFLINE", rows("SELECT c.OPER_STATUS, p.STATE FROM CiscoSwitchPort c JOIN Port p ON p.DEVICE_ID = c.DEVICE_ID WHERE c.DEVICE_ID = ?", topoApi.getByName("mds-status_PORT2").getMoID()));
	}

	@Test
	public void ciscoStatusClearsTheSwitchFailureOnThePollAfterItRecovers() throws Exception {
		modelSwitch("mds-recover");
		ManagedObject mo = topoApi.getByName("mds-recover");
		// Switch-state line of the walk without its value. With 5 appended, the poll raises a
		// severity 1 FAILED event; with 3, the following poll raises a severity 5 OK event.
		String state = ".1.3.6.1.3.94.1.6.1.6.32.0.0.13.236.18.52.64.0.0.0.0.0.0.0.0 = INTEGER: ";
		// The agent started by modelSwitch is stopped first, so the changed walk can be served on
		// the folder's port.
		stopAgents();
		device("cisco-mds", true, state + "5");
		new CiscoStatusPoller().test(mo, topoApi);
		stopAgents();
		device("cisco-mds", true, state + "3");
		new CiscoStatusPoller().test(mo, topoApi);
		// Ordering by ID lists the events in the order they were raised, failure before recovery.
		assertEquals("1|FC SWITCH OPERATIONAL STATUS : FAILED, 5|FC SWITCH OPERATIONAL STATUS : OK", rows("SELECT SEVERITY, TEXT FROM Event WHERE ENTITY = ? ORDER BY ID", "mds-recover_STATE"));
	}

	@Test
	public void ciscoStatusOfASwitchWhoseAgentStoppedRaisesAgentDown() throws Exception {
		modelSwitch("mds-gone");
		// With no agent answering, the poll waits out the 1 second timeout set in device.
		stopAgents();
		// The poll must then leave a severity 3 agent-down event on the switch's _STATE entity.
		new CiscoStatusPoller().test(topoApi.getByName("mds-gone"), topoApi);
		assertEquals("mds-gone_STATE|3|FCSWITCH STATUS : SNMP AGENT DOWN", rows("SELECT ENTITY, SEVERITY, TEXT FROM Event WHERE ENTITY = ?", "mds-gone_STATE"));
	}

	@Test
	public void promiseStatusWritesDisksCapacitiesAndControllerPorts() throws Exception {
		Properties props = device("promise", true);
		// The RAID is not modelled here: Start.addDiscoveredObjects stores the folder's objects,
		// and the poller then finds vtrak-raid1 by name.
		Start.addDiscoveredObjects(props);
		ManagedObject raid = topoApi.getByName("vtrak-raid1");
		assertEquals(-1, new PromiseRaidStatusPoller().test(raid, topoApi));
		long id = raid.getMoID();
		// subsystem 2's drive, array and port rows are skipped
		assertEquals("1|OK|SAS|3.64 TB, 2|OK|SAS|3.64 TB, 3|Offline|SATA|3.64 TB", rows("SELECT NAME, STATUS, DISK_TYPE, RAW_CAPACITY FROM SANDiskDrive WHERE RAID_ID = ? ORDER BY NAME", id));
		// The capacity columns are compared as the rows text them, rounded to two places.
		assertEquals("3|10.92|10.91|3.64|7.28", rows("SELECT NO_OF_DRIVES, SYSTEM_CAPACITY, CONFIG_CAPACITY, USED_CAPACITY, FREE_CAPACITY FROM Raid WHERE DEVICE_ID = ?", id));
		assertEquals("1|7.28 TB|3.64 TB, 2|3.64 TB|0.00 KB", rows("SELECT POOL_ID, CONFIGURED_CAPACITY, USED_CAPACITY FROM PromiseStoragePool WHERE RAID_ID = ? ORDER BY POOL_ID", id));
		assertEquals("1|Up, 2|Down", rows("SELECT PORT_INDEX, LINK_STATUS FROM PromiseRaidControllerPort WHERE RAID_ID = ? ORDER BY PORT_INDEX", id));
	}

	@Test
	public void spectraLogicStatusRaisesTheFailedPowerSupplyEvent() throws Exception {
		// A single power-supply line of the walk is replaced with value 2. The poll must then
		// record Failure as the power status and raise a severity 1 event on the
		// Power_t950-lib1_Poll entity.
		Properties props = device("spectralogic", true, ".1.3.6.1.4.1.3478.1.1.3.1.1.2.1.1.1.1.0 = INTEGER: 2");
		Start.addDiscoveredObjects(props);
		assertEquals(-1, new SpectraLogicStatusPoller().test(topoApi.getByName("t950-lib1"), topoApi));
		assertEquals("Failure|OK|OK|Failure", rows("SELECT POWER_STATUS, FAN_STATUS, TAP1_STATUS, TAP2_STATUS FROM SpectraLogicLibrary WHERE DEVICE_ID = ?", topoApi.getByName("t950-lib1").getMoID()));
		assertEquals("1|STORAGE_TapeLibrary_Component_DOWN|Power Status: Failure", rows("SELECT SEVERITY, ALARMCODE, TEXT FROM Event WHERE ENTITY = ?", "Power_t950-lib1_Poll"));
	}
}
