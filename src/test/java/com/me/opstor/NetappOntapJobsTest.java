package com.me.opstor;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.server.discovery.DiscoveryUtil;
import com.adventnet.nms.poll.PollAPI;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.me.opstor.connector.adapter.api.NetappOntapAdapter;
import com.me.opstor.discovery.raid.LenovoStorageTestConnection;
import com.me.opstor.discovery.raid.NetappOntapClusterDiscovery;
import com.me.opstor.framework.StorageObject;
import com.me.opstor.framework.component.NodeComponent;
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
import java.util.TreeMap;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.HttpDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The ONTAP cluster jobs as the host runs them, against the stand-in cluster of
 * stubs/devices/netapp-ontap (REST, and the XML API when the host disables REST), and the test
 * connection of a Lenovo DM array (stubs/devices/lenovo-dm, the same answers).
 */
public class NetappOntapJobsTest {

	private static final TopoAPI topoApi = (TopoAPI) NmsUtil.getAPI("TopoAPI");
	private static final Properties props = load("netapp-ontap");
	private static final Properties lenovo = load("lenovo-dm");
	private static final List<HttpDevice> devices = new ArrayList<>();
	private static boolean modelled;

	private static Properties load(String name) {
		Properties p = new Properties();
		try (FileReader in = new FileReader(new File("stubs/devices/" + name, "device.properties"))) {
			p.load(in);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return p;
	}

	@BeforeClass
	public static void startDevices() throws Exception {
		devices.add(HttpDevice.start(new File("stubs/devices/netapp-ontap"), props));
		devices.add(HttpDevice.start(new File("stubs/devices/lenovo-dm"), lenovo));
		DiscoveryUtil.getInstance().addCredential(props.getProperty("credentialName"), props.getProperty("provider"), props);
	}

	@AfterClass
	public static void stopDevices() {
		devices.forEach(HttpDevice::stop);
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

	/** The cluster's managed object (named by its address), modelled once for the jobs that need it. */
	private static ManagedObject cluster() throws Exception {
		if (!modelled) {
			modelled = new StorageAdapterModeller().modelData(props, topoApi, new StorageException());
		}
		return topoApi.getByName("127.0.0.1-127.0.0.1");
	}

	private static Vector<PolledData> monitors(ManagedObject mo, String... names) throws Exception {
		Vector<PolledData> pds = new Vector<>();
		for (String name : names) {
			PolledData pd = new PolledData();
			pd.setName(name);
			pd.setAgent(mo.getName());
			pd.setSaveAbsolutes(true);
			pd.setNumericType(name.endsWith("_Status") ? 2 : 0);
			((PollAPI) NmsUtil.getAPI("PollAPI")).addPolledData(pd);
			pds.add(pd);
		}
		return pds;
	}

	private static List<String> values(PolledData pd) throws Exception {
		return rows("SELECT INSTANCE, VAL FROM " + pd.getStatsDataTableName() + " WHERE POLLID = " + pd.getId() + " ORDER BY TTIME, INSTANCE");
	}

	@Test
	public void discoverSucceedsForTheClusterAndForALenovoDMArray() {
		StorageException exception = new StorageException();
		assertTrue(new NetappOntapClusterDiscovery().discover(props, exception));
		assertTrue(new LenovoStorageTestConnection().discover(lenovo, exception));
		assertFalse(exception.toString(), exception.hasCriticalException());
	}

	@Test
	public void aRefusedLoginFailsDiscoveryWithTheRecordedError() {
		Properties wrong = (Properties) lenovo.clone();
		wrong.setProperty("password", "not-the-password");
		StorageException exception = new StorageException();
		assertFalse(new LenovoStorageTestConnection().discover(wrong, exception));
		assertTrue(exception.toString(), exception.toString().contains("Response Code :401"));

		wrong.setProperty("modelId", "102");
		exception = new StorageException();
		assertFalse(new LenovoStorageTestConnection().discover(wrong, exception));
		assertTrue(exception.toString(), exception.toString().contains("model id 102) is not supported"));
	}

	@Test
	public void modelWritesTheClusterAndItsComponents() throws Exception {
		long moid = cluster().getMoID();
		assertTrue(modelled);
		assertEquals(List.of("4|12.23|9.46|3.46|6.00|9.8.0"), rows("SELECT NO_OF_DRIVES, SYSTEM_CAPACITY, CONFIG_CAPACITY, USED_CAPACITY, FREE_CAPACITY, FW_VER FROM Raid JOIN ProductInfo ON Raid.DEVICE_ID = ProductInfo.DEVICE_ID WHERE Raid.DEVICE_ID = " + moid));
		assertEquals(List.of("ontap-01|2|5|19291111424", "ontap-02|2|4|19293601792"), rows("SELECT NAME, NO_OF_DRIVES, NO_OF_PORTS, FREE_CAPACITY FROM StorageNodeDetails WHERE RAID_ID = " + moid + " ORDER BY NAME"));
		assertEquals(List.of("1.0.0|online", "1.0.1|online", "1.0.2|spare", "1.0.3|offline"), rows("SELECT NAME, STATUS FROM SANDiskDrive WHERE RAID_ID = " + moid + " ORDER BY NAME"));
		assertEquals(List.of("svm1_root|1021313024|aggr1_ontap01", "vol_data01|1044535924736|aggr1_ontap01", "vol_data02|536870912000|aggr1_ontap02"), rows("SELECT NAME, TOTAL_CAPACITY, PARENT_NAME FROM StorageVolumeInfo WHERE RAID_ID = " + moid + " ORDER BY NAME"));
		assertEquals(List.of("/vol/vol_data01/lun0|107374182400", "/vol/vol_data01/lun1|75161927680"), rows("SELECT NAME, FREE_CAPACITY FROM StorageLunDetails WHERE RAID_ID = " + moid + " ORDER BY NAME"));
		assertEquals(List.of("0QTree_1", "1home", "1projects"), rows("SELECT QTREE_ID FROM StorageQtreeDetails WHERE RAID_ID = " + moid + " ORDER BY QTREE_ID"));
		for (String table : List.of("StorageAggregateDetails", "StorageVserverDetails", "StorageShelfDetails", "StorageSnapshotDetails", "StorageHardwareDetails", "StoragePortDetails")) {
			assertTrue(table, rows("SELECT NAME FROM " + table + " WHERE RAID_ID = " + moid).size() >= 2);
		}
	}

	@Test
	public void statusRepollsTheModelledCluster() throws Exception {
		ManagedObject mo = cluster();
		assertEquals(5, new StorageAdapterStatusPoller().test(mo, topoApi));
		assertEquals(List.of("aggr1_ontap01|online", "aggr1_ontap02|offline"), rows("SELECT NAME, STATUS FROM StorageAggregateDetails WHERE RAID_ID = " + mo.getMoID() + " ORDER BY NAME"));
	}

	@Test
	public void pollStoresTheComputedAndStatusValuesOfEachMonitor() throws Exception {
		Vector<PolledData> pds = monitors(cluster(), "Disk_Utilization", "Node_IOPS", "Volume_Utilization", "Storage_Quota_Utilization", "Storage_DISK_Status");
		new StorageAPIPoller().collectData(pds, System.currentTimeMillis());
		assertEquals(List.of("1.0.0|99.749", "1.0.1|99.749", "1.0.2|99.749", "1.0.3|99.498"), values(pds.get(0)));
		assertEquals(List.of("ontap-01|2080.0", "ontap-02|0.0"), values(pds.get(1)));
		assertEquals(List.of("svm1_root|5.0", "vol_data01|36.0", "vol_data02|25.0"), values(pds.get(2)));
		assertEquals(List.of("svm1:vol_data01:alice|50.0", "svm1:vol_data01:bob|12.0"), values(pds.get(3)));
		assertEquals(List.of("1.0.0|present", "1.0.1|present", "1.0.2|spare", "1.0.3|broken"), values(pds.get(4)));
	}

	@Test
	public void reportCountsTheModelledDisksByStatus() throws Exception {
		cluster();
		assertEquals(List.of(4, 2, 1, 1), new SummaryReportHelperImpl().getDiskSummaryList("admin"));
	}

	@Test
	public void anIgnoredInstanceIsNotPolledUntilMonitoredAgain() throws Exception {
		ManagedObject mo = cluster();
		Vector<PolledData> pds = monitors(mo, "Disk_Throughput");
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
		assertEquals(List.of("1.0.1|30.0", "1.0.2|0.0", "1.0.3|0.0"), values(pd));

		mich.updateIgnoredInstance(pd.getId(), mo.getMoID(), List.of(0), true);
		poller.collectData(pds, 2000);
		assertEquals(7, values(pd).size());
	}

	/** With the host parameter DISABLE_ONTAP_RESTAPI the same jobs go over the XML API. */
	@Test
	public void theXmlApiServesTheTestConnectionAndTheInventory() throws Exception {
		System.setProperty("DISABLE_ONTAP_RESTAPI", "true");
		try {
			NetappOntapAdapter adapter = new NetappOntapAdapter(props, new StorageException());
			assertTrue(adapter.testConnection());
			Map<String, String> nodes = new TreeMap<>();
			for (StorageObject object : adapter.modelRaid()) {
				object.getComponents().stream().filter(c -> c instanceof NodeComponent).map(c -> (NodeComponent) c)
						.forEach(node -> nodes.put(node.name, node.additionalData.get("SerialNumber") + "|" + node.noOfDrives + "|" + node.usedCapacity));
			}
			assertEquals("{ontap-01=721924000101|2|3399680000000, ontap-02=721924000102|2|0}", nodes.toString());

			Properties wrong = (Properties) props.clone();
			wrong.setProperty("password", "not-the-password");
			StorageException exception = new StorageException();
			assertFalse(new NetappOntapClusterDiscovery().discover(wrong, exception));
			assertTrue(exception.toString(), exception.toString().contains("Authorization failed"));
		} finally {
			System.clearProperty("DISABLE_ONTAP_RESTAPI");
		}
	}
}
