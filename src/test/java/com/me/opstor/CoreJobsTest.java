/*
 * Builds an array inventory and collected values in code, with no device, and checks what the
 * module core writes. It covers the Raid, ProductInfo and group rows of an array, the averaged
 * disk rates of the summary reports, and the skipping of an ignored instance. array builds a fresh
 * object per call. monitor creates the agent's managed object when it is missing and returns its
 * monitor. values wraps two disk instances in the list that processCollectedData takes.
 */
package com.me.opstor;

import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.me.opstor.constants.StorageInstanceBuilder;
import com.me.opstor.framework.StorageObject;
import com.me.opstor.framework.component.RaidComponent;
import com.me.opstor.framework.component.StorageGroupComponent;
import com.me.opstor.framework.exception.StorageException;
import com.me.opstor.integration.helper.report.SummaryReportHelperImpl;
import com.me.opstor.performance.testconnection.MonitorInstanceCacheHandler;
import com.me.opstor.utils.SANUtil;
import com.me.opstor.utils.storageapi.StorageAPIUtil;
import com.me.opstor.utils.storageapi.StorageDataCollectionObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static standin.DeviceJobs.monitors;
import static standin.DeviceJobs.rows;

/** The module core as the host joins it: inventory persistence, statistics storage and the rate reports, ignored instances. */
public class CoreJobsTest {

	/**
	 * A StorageObject holding one RaidComponent and one StorageGroupComponent; the drive count and
	 * the group name vary so that a second addToDB can show which rows survive.
	 */
	private static StorageObject array(String ip, String drives, String groupName) throws Exception {
		Properties props = new Properties();
		props.setProperty("ipAddress", ip);
		props.setProperty("modelId", "107");
		props.setProperty("type", "Storage");
		props.setProperty("credentialName", "none");
		StorageInstanceBuilder builder = new StorageInstanceBuilder(props);
		StorageObject object = new StorageObject(builder, new StorageException());
		RaidComponent raid = new RaidComponent();
		raid.name = "array1";
		raid.moName = "array1";
		raid.noOfDrives = drives;
		raid.vendor = "Vendor";
		raid.serialNumber = "SN1";
		// 2 × 2^40 bytes, which the Raid row shows as 2.00.
		raid.updateRawCapacity(2L << 40);
		StorageGroupComponent group = new StorageGroupComponent();
		group.id = groupName;
		group.name = groupName;
		group.volcount = "3";
		object.registerComponent(group.id, group);
		object.registerComponent(raid.name, raid);
		return object;
	}

	@Test
	public void inventoryIsPersistedAndRewrittenOnTheNextRun() throws Exception {
		array("10.0.0.1", "4", "sg1").addToDB();
		ManagedObject mo = ((TopoAPI) NmsUtil.getAPI("TopoAPI")).getByName("array1");
		assertNotNull(mo);
		assertEquals("107", mo.getUserProperty("modelId"));
		assertEquals(List.of("4|2.00"), rows("SELECT NO_OF_DRIVES, SYSTEM_CAPACITY FROM Raid WHERE DEVICE_ID = ?", mo.getMoID()));
		assertEquals(List.of("Vendor|SN1"), rows("SELECT VENDOR, SERIAL_NO FROM ProductInfo WHERE DEVICE_ID = ?", mo.getMoID()));
		assertEquals(List.of("sg1|3"), rows("SELECT GROUP_NAME, NO_OF_VOLUMES FROM STORAGEGROUPDETAILS WHERE RAID_ID = ?", mo.getMoID()));

		// Same address, different drive count and group: the unfiltered queries below show that
		// the first run's rows were replaced, not added to.
		array("10.0.0.1", "6", "sg2").addToDB();
		assertEquals(List.of("6"), rows("SELECT NO_OF_DRIVES FROM Raid"));
		assertEquals(List.of("sg2"), rows("SELECT GROUP_NAME FROM STORAGEGROUPDETAILS"));
	}

	private static PolledData monitor(String agent, String name) throws Exception {
		// Creates the agent's managed object only once, so repeated calls for the same agent
		// return that agent's monitor.
		if (((TopoAPI) NmsUtil.getAPI("TopoAPI")).getByName(agent) == null) {
			Properties mo = new Properties();
			mo.setProperty("name", agent);
			mo.setProperty("category", "RAID");
			SANUtil.createMO(mo);
		}
		return monitors(agent, name).get(0);
	}

	/**
	 * One StorageDataCollectionObject with two instances, disk1 and disk2; values may be text or
	 * numbers.
	 */
	private static List<StorageDataCollectionObject> values(String name, Object disk1, Object disk2) {
		StorageDataCollectionObject sdco = new StorageDataCollectionObject(name);
		sdco.addMapToList("disk1", disk1);
		sdco.addMapToList("disk2", disk2);
		return List.of(sdco);
	}

	@Test
	public void collectedDiskRatesAreAveragedByTheReports() throws Exception {
		monitor("arrayR", "Disk Reads/sec");
		monitor("arrayR", "Disk Writes/sec");
		StorageAPIUtil util = new StorageAPIUtil(new StorageException());
		// The text "10.5" and the number 20 are both stored as numbers, giving the read average
		// (10.5+20)/2 = 15.25.
		util.processCollectedData(values("Disk Reads/sec", "10.5", 20), System.currentTimeMillis(), "arrayR");
		// The write average is (1+3)/2 = 2.0.
		util.processCollectedData(values("Disk Writes/sec", 1, 3), System.currentTimeMillis(), "arrayR");
		SummaryReportHelperImpl reports = new SummaryReportHelperImpl();
		assertEquals("15.25", reports.getDiskReadRate());
		assertEquals("2.0", reports.getDiskWriteRate());
	}

	@Test
	public void anIgnoredInstanceIsSkippedUntilMonitoredAgain() throws Exception {
		PolledData pd = monitor("arrayI", "Volume IOPS");
		StorageAPIUtil util = new StorageAPIUtil(new StorageException());
		MonitorInstanceCacheHandler mich = MonitorInstanceCacheHandler.getInstance();
		List<Map> shown = new ArrayList<>();
		for (String instance : List.of("disk1", "disk2")) {
			Map<String, Object> row = new HashMap<>();
			// The row index is the number that updateIgnoredInstance refers to: row 1 is disk2.
			row.put("row", shown.size());
			row.put("InstanceName", instance);
			shown.add(row);
		}
		mich.updateLinkedCache(pd.getId(), shown);
		// With false, row 1 is ignored, so disk2 gets a StorageIgnoredInstance row.
		mich.updateIgnoredInstance(pd.getId(), 1, List.of(1), false);
		assertEquals(List.of("disk2"), rows("SELECT INSTANCENAME FROM StorageIgnoredInstance WHERE POLLID = ?", pd.getId()));

		// Of 5 and 6, only disk1's value is stored while disk2 is ignored.
		util.processCollectedData(values("Volume IOPS", 5, 6), 1, "arrayI");
		assertEquals(List.of("disk1|5.0"), rows("SELECT INSTANCE, VAL FROM StatsData WHERE POLLID = ?", pd.getId()));

		// With true, disk2 is monitored again and its ignored row no longer stops storage, so the
		// next poll stores both 7 and 8.
		mich.updateIgnoredInstance(pd.getId(), 1, List.of(1), true);
		util.processCollectedData(values("Volume IOPS", 7, 8), 2, "arrayI");
		assertEquals(List.of("disk1|5.0", "disk1|7.0", "disk2|8.0"), rows("SELECT INSTANCE, VAL FROM StatsData WHERE POLLID = ? ORDER BY INSTANCE, VAL", pd.getId()));
	}
}
