package com.me.opstor;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.server.discovery.DiscoveryUtil;
import com.adventnet.nms.poll.PollAPI;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.me.opstor.discovery.raid.StorageAdapterDiscovery;
import com.me.opstor.framework.exception.StorageException;
import com.me.opstor.integration.helper.report.SummaryReportHelperImpl;
import com.me.opstor.modelling.raid.StorageAdapterModeller;
import com.me.opstor.performance.testconnection.MonitorInstanceCacheHandler;
import com.me.opstor.statuspoll.raid.StorageAdapterStatusPoller;
import com.me.opstor.utils.storageapi.StorageAPIPoller;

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

/** The HPE Primera jobs as the host runs them, against the stand-in array of stubs/devices/hpe-primera. */
public class HPEPrimeraJobsTest {

	private static final String ARRAY = "primera-lab-01-127.0.0.1";
	private static final TopoAPI topoApi = (TopoAPI) NmsUtil.getAPI("TopoAPI");
	private static final Properties props = new Properties();
	private static HttpDevice device;
	private static boolean modelled;

	@BeforeClass
	public static void startDevice() throws Exception {
		File dir = new File("stubs/devices/hpe-primera");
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
		return topoApi.getByName(ARRAY);
	}

	/** Polled data of the monitors; a name starting with "text:" is a text monitor. */
	private static Vector<PolledData> monitors(String... names) throws Exception {
		Vector<PolledData> pds = new Vector<>();
		for (String name : names) {
			PolledData pd = new PolledData();
			pd.setName(name.replace("text:", ""));
			pd.setAgent(ARRAY);
			pd.setSaveAbsolutes(true);
			pd.setNumericType(name.startsWith("text:") ? 2 : 0);
			((PollAPI) NmsUtil.getAPI("PollAPI")).addPolledData(pd);
			pds.add(pd);
		}
		return pds;
	}

	private static List<String> values(PolledData pd) throws Exception {
		return rows("SELECT INSTANCE, VAL FROM " + pd.getStatsDataTableName() + " WHERE POLLID = " + pd.getId() + " ORDER BY TTIME, INSTANCE");
	}

	@Test
	public void discoverSucceedsWithTheDeviceCredentials() {
		StorageException exception = new StorageException();
		assertTrue(new StorageAdapterDiscovery().discover(props, exception));
		assertFalse(exception.toString(), exception.toString().contains("Response Code"));
	}

	@Test
	public void aRefusedLoginFailsDiscoveryWithTheRecordedError() {
		Properties wrongPassword = (Properties) props.clone();
		wrongPassword.setProperty("password", "not-the-password");
		StorageException exception = new StorageException();
		assertFalse(new StorageAdapterDiscovery().discover(wrongPassword, exception));
		assertTrue(exception.toString(), exception.toString().contains("Response Code :401"));

		// the device's own error body (code 5) for a user it does not know
		Properties wrongUser = (Properties) props.clone();
		wrongUser.setProperty("username", "someone");
		exception = new StorageException();
		assertFalse(new StorageAdapterDiscovery().discover(wrongUser, exception));
		assertTrue(exception.toString(), exception.toString().contains("Incorrect user name or password"));
	}

	@Test
	public void modelWritesTheArrayAndItsComponents() throws Exception {
		long moid = array().getMoID();
		assertTrue(modelled);
		assertEquals(List.of("4|15.00|6.00|4.5.2.30"), rows("SELECT NO_OF_DRIVES, SYSTEM_CAPACITY, USED_CAPACITY, FW_VER FROM Raid JOIN ProductInfo ON Raid.DEVICE_ID = ProductInfo.DEVICE_ID WHERE Raid.DEVICE_ID = " + moid));
		assertEquals(List.of("0|online", "1|online", "2|spare", "3|offline"), rows("SELECT NAME, STATUS FROM SANDiskDrive WHERE RAID_ID = " + moid + " ORDER BY NAME"));
		// the port of an unmapped protocol (0:0:1) is left out
		assertEquals(List.of("0:2:1|4|Ready", "0:3:1|9|Ready", "1:2:1|4|Loss Sync"), rows("SELECT NAME, TYPE, STATUS FROM STORAGEPORTDETAILS WHERE RAID_ID = " + moid + " ORDER BY NAME"));
		assertEquals(List.of("NL_r6|3298534883328", "SSD_r6|2199023255552"), rows("SELECT NAME, USED_CAPACITY FROM STORAGEPOOLDETAILS WHERE RAID_ID = " + moid + " ORDER BY NAME"));
		assertEquals(List.of("vol-db01|Normal", "vol-db01-snap|Normal", "vol-esx02|Degraded"), rows("SELECT NAME, STATUS FROM STORAGEVOLUMEINFO WHERE RAID_ID = " + moid + " ORDER BY NAME"));
		assertEquals(2, rows("SELECT NAME FROM STORAGELUNDETAILS WHERE RAID_ID = " + moid).size());
		assertEquals(2, rows("SELECT NAME FROM STORAGEHOSTNAME WHERE RAID_ID = " + moid).size());
	}

	@Test
	public void statusRepollsTheModelledArray() throws Exception {
		ManagedObject mo = array();
		RelationalAPI.getInstance().getConnection().createStatement().executeUpdate("UPDATE SANDiskDrive SET STATUS = 'online' WHERE RAID_ID = " + mo.getMoID() + " AND NAME = '3'");
		assertEquals(5, new StorageAdapterStatusPoller().test(mo, topoApi));
		assertEquals(List.of("offline"), rows("SELECT STATUS FROM SANDiskDrive WHERE RAID_ID = " + mo.getMoID() + " AND NAME = '3'"));
	}

	@Test
	public void pollStoresTheValuesOfEachMonitor() throws Exception {
		array();
		Vector<PolledData> pds = monitors("TOTAL_PORT_IO", "Lun_ReadIO", "STORAGEPOOL_IOPS", "CPUUser", "Controller_Total_AccessRate", "Volume_Utilization", "text:Storage_DISK_Status", "text:Storage_StoragePool_Status");
		new StorageAPIPoller().collectData(pds, System.currentTimeMillis());
		assertEquals(List.of("0:2:1|2000.0", "0:3:1|750.0", "1:2:1|400.0"), values(pds.get(0)));
		assertEquals(List.of("1_db-host-01:vol-db01|900.0", "2_esx-host-02:vol-esx02|400.0"), values(pds.get(1)));
		assertEquals(List.of("NL_r6_lab|100.0", "SSD_r6_lab|2100.0"), values(pds.get(2)));
		assertEquals(List.of("0_0|22.5", "0_1|18.0", "1_0|9.5", "1_1|11.0"), values(pds.get(3)));
		assertEquals(List.of("0|3250.0", "1|925.0"), values(pds.get(4)));
		assertEquals(List.of("vol-db01|25.0", "vol-db01-snap|1.0", "vol-esx02|75.0"), values(pds.get(5)));
		assertEquals(List.of("0|Normal", "1|Normal", "2|New", "3|Failed"), values(pds.get(6)));
		assertEquals(List.of("NL_r6|Degraded", "SSD_r6|Normal"), values(pds.get(7)));
	}

	@Test
	public void reportCountsTheModelledDisks() throws Exception {
		long moid = array().getMoID();
		int otherDisks = Integer.parseInt(rows("SELECT COUNT(*) FROM SANDiskDrive WHERE RAID_ID <> " + moid).get(0));
		assertEquals(4 + otherDisks, new SummaryReportHelperImpl().getDiskSummaryList("admin").get(0));
	}

	@Test
	public void anIgnoredInstanceIsNotPolledUntilMonitoredAgain() throws Exception {
		ManagedObject mo = array();
		Vector<PolledData> pds = monitors("PORT_queueLength");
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
		assertEquals(2, values(pd).size());
		assertFalse(values(pd).toString(), values(pd).stream().anyMatch(v -> v.startsWith(ignored + "|")));

		mich.updateIgnoredInstance(pd.getId(), mo.getMoID(), List.of(0), true);
		poller.collectData(pds, 2000);
		assertEquals(5, values(pd).size());
	}
}
