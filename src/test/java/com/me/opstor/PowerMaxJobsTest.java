package com.me.opstor;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.server.discovery.DiscoveryUtil;
import com.adventnet.nms.poll.PollAPI;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.me.opstor.discovery.raid.PowerMaxTestConnection;
import com.me.opstor.framework.exception.StorageException;
import com.me.opstor.integration.helper.report.SummaryReportHelperImpl;
import com.me.opstor.modelling.raid.StorageAdapterModeller;
import com.me.opstor.performance.testconnection.MonitorInstanceCacheHandler;
import com.me.opstor.statuspoll.raid.StorageAdapterStatusPoller;
import com.me.opstor.utils.storageapi.StorageAPIPoller;
import com.me.opstor.utils.storageapi.StorageDataCollectionObject;

import java.io.File;
import java.io.FileReader;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.HttpDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The PowerMax jobs as the host runs them, against the stand-in device of stubs/devices/powermax. */
public class PowerMaxJobsTest {

	private static final TopoAPI topoApi = (TopoAPI) NmsUtil.getAPI("TopoAPI");
	private static final Properties props = new Properties();
	private static HttpDevice device;
	private static boolean modelled;

	@BeforeClass
	public static void startDevice() throws Exception {
		File dir = new File("stubs/devices/powermax");
		try (FileReader in = new FileReader(new File(dir, "device.properties"))) {
			props.load(in);
		}
		device = HttpDevice.start(dir, props);
		DiscoveryUtil.getInstance().addCredential(props.getProperty("credentialName"), props.getProperty("provider"), props);
	}

	@AfterClass
	public static void stopDevice() {
		device.stop();
	}

	private static List<String> rows(String sql) throws Exception {
		List<String> rows = new ArrayList<>();
		ResultSet rs = RelationalAPI.getInstance().getConnection().createStatement().executeQuery(sql);
		while (rs.next()) {
			StringBuilder sb = new StringBuilder();
			for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
				sb.append(i > 1 ? "|" : "").append(rs.getString(i));
			}
			rows.add(sb.toString());
		}
		return rows;
	}

	/** The array's managed object, modelled once for the jobs that need it. */
	private static ManagedObject array() throws Exception {
		if (!modelled) {
			modelled = new StorageAdapterModeller().modelData(props, topoApi, new StorageException());
		}
		return topoApi.getByName(rows("SELECT NAME FROM ManagedObject WHERE ISCONTAINER").get(0));
	}

	private static Vector<PolledData> monitors(ManagedObject mo, String... names) throws Exception {
		Vector<PolledData> pds = new Vector<>();
		for (String name : names) {
			PolledData pd = new PolledData();
			pd.setName(name);
			pd.setAgent(mo.getName());
			pd.setSaveAbsolutes(true);
			((PollAPI) NmsUtil.getAPI("PollAPI")).addPolledData(pd);
			pds.add(pd);
		}
		return pds;
	}

	private static List<String> values(PolledData pd) throws Exception {
		return rows("SELECT INSTANCE, VAL FROM StatsData WHERE POLLID = " + pd.getId() + " ORDER BY TTIME, INSTANCE");
	}

	@Test
	public void discoverSucceedsWithTheDeviceCredentials() {
		StorageException exception = new StorageException();
		assertTrue(new PowerMaxTestConnection().discover(props, exception));
		assertFalse(exception.toString(), exception.toString().contains("Response Code"));
	}

	@Test
	public void aRefusedLoginFailsDiscoveryWithTheResponseCode() {
		Properties wrong = (Properties) props.clone();
		wrong.setProperty("password", "not-the-password");
		StorageException exception = new StorageException();
		assertFalse(new PowerMaxTestConnection().discover(wrong, exception));
		assertTrue(exception.toString(), exception.toString().contains("Response Code :401"));
	}

	@Test
	public void modelWritesTheArrayAndItsComponents() throws Exception {
		long moid = array().getMoID();
		assertTrue(modelled);
		assertEquals(List.of("3|RAID-5 (3+1)"), rows("SELECT NO_OF_DRIVES, RAID_LEVEL FROM Raid WHERE DEVICE_ID = " + moid));
		assertEquals(List.of("0|-", "1|-", "2|-"), rows("SELECT NAME, STATUS FROM SANDiskDrive WHERE RAID_ID = " + moid + " ORDER BY NAME"));
		assertEquals(List.of("SG_ORACLE|2", "VMware cluster|1"), rows("SELECT GROUP_NAME, NO_OF_VOLUMES FROM STORAGEGROUPDETAILS WHERE RAID_ID = " + moid + " ORDER BY GROUP_NAME"));
	}

	@Test
	public void statusRepollsTheModelledArray() throws Exception {
		ManagedObject mo = array();
		assertEquals(5, new StorageAdapterStatusPoller().test(mo, topoApi));
		assertEquals(List.of("0", "1", "2"), rows("SELECT NAME FROM SANDiskDrive WHERE RAID_ID = " + mo.getMoID() + " ORDER BY NAME"));
	}

	@Test
	public void pollStoresTheComputedValuesOfEachMonitor() throws Exception {
		Vector<PolledData> pds = monitors(array(), "Raid Latency", "STORAGEPOOL_LATENCY", "Disk_IOPS");
		StorageAPIPoller poller = new StorageAPIPoller();
		poller.collectData(pds, System.currentTimeMillis());
		assertEquals(List.of("000197900001|0.875"), values(pds.get(0)));
		assertEquals(List.of("SRP_1|0.7", "SRP_2|0.7"), values(pds.get(1)));
		assertEquals(List.of("0|100.0", "1|100.0", "2|100.0"), values(pds.get(2)));
		assertEquals("Raid Latency", poller.testMonitor(pds).graphName);
	}

	@Test
	public void reportCountsTheModelledDisks() throws Exception {
		array();
		assertEquals(3, new SummaryReportHelperImpl().getDiskSummaryList("admin").get(0));
	}

	@Test
	public void anIgnoredInstanceIsNotPolledUntilMonitoredAgain() throws Exception {
		ManagedObject mo = array();
		Vector<PolledData> pds = monitors(mo, "HOST_IOPS");
		PolledData pd = pds.get(0);
		StorageAPIPoller poller = new StorageAPIPoller();
		List<Map> shown = poller.testMonitor(pds).getDataList();
		for (int i = 0; i < shown.size(); i++) {
			shown.get(i).put("row", i);
		}
		MonitorInstanceCacheHandler mich = MonitorInstanceCacheHandler.getInstance();
		mich.updateLinkedCache(pd.getId(), shown);
		mich.updateIgnoredInstance(pd.getId(), mo.getMoID(), List.of(0), false);
		poller.collectData(pds, 1000);
		String ignored = shown.get(0).get("InstanceName").toString();
		assertEquals(1, values(pd).size());
		assertFalse(values(pd).get(0).startsWith(ignored + "|"));

		mich.updateIgnoredInstance(pd.getId(), mo.getMoID(), List.of(0), true);
		poller.collectData(pds, 2000);
		assertEquals(3, values(pd).size());
	}
}
