/*
 * Works out each enclosure's severity from its navicli attribute map and writes a status text onto
 * the matching staged ClariionEnclosure row. Only when the instance was built with raiseEvents
 * does it compare that severity with the last stored event to decide whether to raise a new one.
 * Both public entry points funnel into the same private check.
 */
package com.me.opstor.utils;

import com.adventnet.nms.eventdb.Event;
import com.adventnet.nms.eventdb.EventMgr;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.opstor.common.SANLogger;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Status of a VNX / Clariion block array's enclosures: an enclosure with a faulted, failed or
 * removed part is critical (1), else clear (5). The status goes on the enclosure's staged row and,
 * when events are raised, a changed status raises the enclosure's event.
 */
public class EMCVNXBlockUtil {

	static SANLogger out = new SANLogger(EMCVNXBlockUtil.class.getName());
	private final boolean raiseEvents;

	public EMCVNXBlockUtil(boolean raiseEvents) {
		this.raiseEvents = raiseEvents;
	}

	public void checkSPEnclosureStatus(DataObject dataObject, long deviceId, String raidMoName, Map<String, String> enclosure) {
		if (enclosure != null) {
			check(dataObject, deviceId, raidMoName, enclosure);
		}
	}

	public void checkDiskEnclosureStatus(DataObject dataObject, long deviceId, String raidMoName, List<Map<String, String>> enclosures) {
		if (enclosures != null) {
			for (Map<String, String> enclosure : enclosures) {
				check(dataObject, deviceId, raidMoName, enclosure);
			}
		}
	}

	private void check(DataObject dataObject, long deviceId, String raidMoName, Map<String, String> enclosure) {
		String name = enclosure.get("Enclosure Name");
		String failed = null;
		for (Map.Entry<String, String> attribute : enclosure.entrySet()) {
			String value = attribute.getValue().toLowerCase();
			// Only keys ending in State count. If several of them fail, the last one in the map's
			// iteration order names the status.
			if (attribute.getKey().endsWith("State") && (value.contains("fault") || value.contains("fail") || value.contains("removed"))) {
				failed = attribute.getKey() + " " + attribute.getValue();
			}
		}
		int severity = failed == null ? 5 : 1;
		for (Iterator<Row> rows = dataObject.getRows("ClariionEnclosure"); rows.hasNext();) {
			Row row = rows.next();
			// Ids are compared as text, so a numeric RAID_ID column matches the long deviceId.
			if (String.valueOf(deviceId).equals(String.valueOf(row.get("RAID_ID"))) && name.equals(row.get("NAME"))) {
				row.set("STATUS", failed == null ? "OK" : failed);
			}
		}
		if (!raiseEvents) {
			return;
		}
		try {
			// For example, source vnx1 with enclosure Bus 0 Enclosure 1 gives entity
			// vnx1_Bus_0_Enclosure_1.
			String entity = raidMoName + "_" + name.replace(' ', '_');
			int old = SANDBUtil.getOldSeverity(raidMoName, entity);
			// An event is raised on any change except a first clear: old -1 with severity 5 raises
			// nothing, old -1 with severity 1 raises critical, and old 1 with severity 5 raises
			// the clear.
			if (old != severity && (old != -1 || severity != 5)) {
				Event event = new Event();
				event.setSource(raidMoName);
				event.setEntity(entity);
				event.setCategory("RAID");
				event.setSeverity(severity);
				event.setText("ENCLOSURE " + name + " STATUS : " + (failed == null ? "OK" : failed));
				EventMgr.emgr.addEvent(event);
			}
		} catch (Exception e) {
			// Lookup or event failures are only logged, and the row status set above stays.
			out.throwing(e);
		}
	}
}
