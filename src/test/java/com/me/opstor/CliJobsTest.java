/*
 * Runs the LSI and Clariion/VNX discovery, modelling and polling jobs against the command-line
 * tools in stubs/bin, then checks the managed objects, StatsData rows and report rates they leave
 * behind. Each folder name passed to load holds one device's properties. modelled and polledTwice
 * make sure each array is modelled once and the Clariion is polled once per class run, so the
 * tests that share that state can run in any order. The tool directory property is set before all
 * tests. After all tests it is cleared, and the created PolledData and their statistics are
 * deleted.
 */
package com.me.opstor;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.nms.poll.PollAPI;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.me.opstor.discovery.raid.LsiRaidDiscovery;
import com.me.opstor.framework.exception.StorageException;
import com.me.opstor.integration.helper.report.SummaryReportHelperImpl;
import com.me.opstor.modelling.raid.EMCClariionRaidDataModeller;
import com.me.opstor.performance.EMCClariionPollProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static standin.DeviceJobs.load;
import static standin.DeviceJobs.rows;
import static standin.DeviceJobs.start;

/** The CLI devices as the host joins them, with the stand-in SMcli and naviseccli of stubs/bin. */
public class CliJobsTest {

	/**
	 * Shared by the modelling checks and the polling tests, which look up the modelled objects by
	 * name.
	 */
	private static final TopoAPI TOPO = (TopoAPI) NmsUtil.getAPI("TopoAPI");
	/**
	 * Per folder, the result of its one modelling run and the error message left by that run, so
	 * later tests reuse them instead of modelling again.
	 */
	private static final Map<String, Boolean> MODELLED = new HashMap<>();
	private static final Map<String, String> MODEL_ERRORS = new HashMap<>();
	/**
	 * Null until polledTwice first runs; dropPolledData deletes only what is listed here.
	 */
	private static List<PolledData> polled;

	@BeforeClass
	public static void cliTools() {
		// The discovery and modeller run their tools from this directory, so it must be set before
		// any test; an absolute path keeps it independent of the working directory of the tools.
		System.setProperty("CLI_TOOLS_DIR", new File("stubs/bin").getAbsolutePath());
	}

	@AfterClass
	public static void dropPolledData() throws Exception {
		System.clearProperty("CLI_TOOLS_DIR");
		// Stays null when no polling test ran, and then there is nothing to delete.
		if (polled != null) {
			for (PolledData pd : polled) {
				// Statistics rows point to their PolledData by POLLID, so they go before the
				// PolledData row of the same id.
				RelationalAPI.getInstance().executeUpdate("DELETE FROM StatsData WHERE POLLID = ?", new ArrayList<>(List.of(pd.getId())));
				RelationalAPI.getInstance().executeUpdate("DELETE FROM PolledData WHERE ID = ?", new ArrayList<>(List.of(pd.getId())));
			}
		}
	}

	/** The folder's device.properties, its credential stored as the host does. */
	private static Properties device(String name) throws Exception {
		Properties props = load(name);
		start(name, props);
		return props;
	}

	/** Models the folder's array once per run (its managed objects stay). */
	private static boolean modelled(String name) throws Exception {
		if (!MODELLED.containsKey(name)) {
			EMCClariionRaidDataModeller modeller = new EMCClariionRaidDataModeller();
			// The error message is read straight after modelData, because it belongs to that run.
			MODELLED.put(name, modeller.modelData(device(name), TOPO, new StorageException()));
			MODEL_ERRORS.put(name, modeller.getErrorMessage());
		}
		return MODELLED.get(name);
	}

	@Test
	public void lsiDiscoveryFindsTheControllerWithTheAddress() throws Exception {
		Properties props = device("lsi-smcli");
		// This address is one of controller B's two addresses, so discovery has to match a
		// controller by any address it lists, not only by its first one.
		props.setProperty("ipAddress", "127.0.17.12");
		LsiRaidDiscovery discovery = new LsiRaidDiscovery();
		assertTrue(discovery.discover(props, new StorageException()));
		assertEquals("true", props.getProperty("masterController"));
		// The timeout is not in the expected folder values before discovery; it is checked as a
		// property that discovery adds.
		assertEquals("30000", props.getProperty("timeout"));
		assertEquals("array Lab_DS3524 (firmware 07.86.49.00), controller Enclosure 85, Slot A Online at 127.0.17.1 [127.0.17.1],"
				+ " controller Enclosure 85, Slot B Online at 127.0.17.12 [127.0.17.2, 127.0.17.12]", props.get("SmCliInfo").toString());
	}

	@Test
	public void lsiDiscoveryFailsWithoutAControllerOrWithoutSMcli() throws Exception {
		LsiRaidDiscovery discovery = new LsiRaidDiscovery();
		// The folder's tool output lists no controller with the device address, which gives the
		// nocontroller key.
		assertFalse(discovery.discover(device("lsi-smcli-unlisted"), new StorageException()));
		assertEquals("opstor.server.discovery.smclierror.nocontroller", discovery.getErrorMsg());

		// Points the tools at a directory without SMcli, which gives the generic smclierror1 key
		// instead of nocontroller.
		System.setProperty("CLI_TOOLS_DIR", "/nowhere");
		try {
			discovery = new LsiRaidDiscovery();
			assertFalse(discovery.discover(device("lsi-smcli"), new StorageException()));
			assertEquals("opstor.server.discovery.smclierror1", discovery.getErrorMsg());
		} finally {
			// Restores the tool directory even when an assertion fails, since later tests in the
			// class need it.
			cliTools();
		}
	}

	@Test
	public void clariionAndVnxModellingStopsAtTheDiskLicence() throws Exception {
		for (String name : List.of("clariion", "vnx-block")) {
			// Both arrays exceed the disk licence, so modelData returns false, but the objects
			// made before that check are kept and checked below.
			assertFalse(modelled(name));
			assertEquals("opstor.admin.license.disk.limit.exceeded", MODEL_ERRORS.get(name));
		}
		ManagedObject raid = TOPO.getByName("lab_vnx.127.0.55.1");
		assertEquals("55", raid.getUserProperty("modelId"));
		assertEquals("SP A", TOPO.getByName("CONTROLLER_vnx-spa").getDisplayName());
		// The two ports report different states, 5 and 1, and a third port is not created at all.
		assertEquals(5, TOPO.getByName("CONTROLLER_vnx-spa_PORT0").getStatus());
		assertEquals(1, TOPO.getByName("CONTROLLER_vnx-spa_PORT1").getStatus());
		assertNull(TOPO.getByName("CONTROLLER_vnx-spa_PORT2"));
	}

	@Test
	public void aWrongPasswordStopsModelling() throws Exception {
		Properties props = device("clariion");
		// With this password modelling fails before any error key is set, which is why an empty
		// message is expected.
		props.setProperty("password", "d3Jvbmc=");
		// A separate name keeps this run apart from the modelled clariion objects, so the null
		// lookup shows that nothing was created.
		props.setProperty("name", "clariion-wrong");
		EMCClariionRaidDataModeller modeller = new EMCClariionRaidDataModeller();
		assertFalse(modeller.modelData(props, TOPO, new StorageException()));
		assertEquals("", modeller.getErrorMessage());
		assertNull(TOPO.getByName("CONTROLLER_clariion-wrong"));
	}

	/** Polls the modelled Clariion twice, as the host's poll engine does, with counter and plain monitors. */
	private static List<PolledData> polledTwice() throws Exception {
		// Built on first use and shared by both polling tests, so the two polls happen once per
		// run.
		if (polled == null) {
			modelled("clariion");
			polled = new ArrayList<>();
			// An empty OID marks a plain value stored as is; the others are formulas over the
			// array's counters, and $POLL_PERIOD divides the counter change by the poll period in
			// seconds.
			String[][] monitors = {{"Clariion_SP Utilization", ""}, {"Clariion_Disk Reads/sec", "readRequests/$POLL_PERIOD"},
					{"Clariion_Disk Writes/sec", "writeRequests/$POLL_PERIOD"}, {"Clariion_LUN Read Cache Hit Ratio", "readCacheHits*100/readRequests"}};
			for (String[] monitor : monitors) {
				PolledData pd = new PolledData();
				pd.setName(monitor[0]);
				pd.setAgent("lab_clariion.127.0.18.1");
				pd.setOid(monitor[1]);
				pd.setSaveAbsolutes(monitor[1].isEmpty());
				((PollAPI) NmsUtil.getAPI("PollAPI")).addPolledData(pd);
				polled.add(pd);
			}
			// Two collections are needed: a counter yields a rate only once a previous sample
			// exists.
			new EMCClariionPollProvider().collectData(new Vector<>(polled));
			new EMCClariionPollProvider().collectData(new Vector<>(polled));
		}
		return polled;
	}

	@Test
	public void pollingStoresTheNavicliCountersAsRates() throws Exception {
		List<PolledData> pds = polledTwice();
		long moid = TOPO.getByName("lab_clariion.127.0.18.1").getMoID();
		String disk = "DISK_" + moid + "_";
		// The plain utilization monitor stores a row on each of the two polls, both 23.0.
		assertEquals(List.of("CONTROLLER_lab_clariion.127.0.18.1|23.0", "CONTROLLER_lab_clariion.127.0.18.1|23.0"),
				rows("SELECT INSTANCE, VAL FROM StatsData WHERE POLLID = ?", pds.get(0).getId()));
		// counters: nothing on the first poll, the change per second of the poll period on the second
		assertEquals(List.of(disk + "0_0_0|20.0", disk + "0_0_1|10.0", disk + "0_0_2|30.0", disk + "0_0_3|0.0", disk + "0_1_0|5.0", disk + "0_1_1|5.0", disk + "0_1_2|0.0"),
				rows("SELECT INSTANCE, VAL FROM StatsData WHERE POLLID = ? ORDER BY INSTANCE", pds.get(1).getId()));
		// Per LUN, readCacheHits*100/readRequests is stored only once, from the second poll,
		// because it uses counter changes like the disk rates.
		assertEquals(List.of("0|50.0", "1|20.0", "2|0.0"), rows("SELECT INSTANCE, VAL FROM StatsData WHERE POLLID = ? ORDER BY INSTANCE", pds.get(3).getId()));
	}

	@Test
	public void theDiskRateReportsAverageTheClariionDisks() throws Exception {
		List<PolledData> pds = polledTwice();
		// the reports average every array's disks: leave only this array's
		RelationalAPI.getInstance().executeUpdate("DELETE FROM StatsData WHERE POLLID IN (SELECT ID FROM PolledData WHERE (NAME LIKE ? OR NAME LIKE ?) AND ID NOT IN (?, ?))",
				new ArrayList<>(List.of("%Disk Reads/sec", "%Disk Writes/sec", pds.get(1).getId(), pds.get(2).getId())));
		SummaryReportHelperImpl reports = new SummaryReportHelperImpl();
		// Read rates 20+10+30+0+5+5+0 = 70 over 7 disks give 10.0.
		assertEquals("10.0", reports.getDiskReadRate());
		// The seven write rates sum to 40, so the average is 40/7, compared in full double
		// precision.
		assertEquals(String.valueOf(40.0 / 7), reports.getDiskWriteRate());
	}
}
