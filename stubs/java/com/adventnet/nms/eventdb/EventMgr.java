// Stand-in for the host's event manager: events are stored in the Event table; the current alarm
// of an entity is its latest event.
package com.adventnet.nms.eventdb;

import com.adventnet.db.api.RelationalAPI;
import com.me.opmanager.server.cache.AlarmCache;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;

public class EventMgr {

	public static final EventMgr emgr = new EventMgr();

	public void addEvent(Event e) throws Exception {
		// An event given no severity but an event rule (defRuleIdentifier) gets the rule's
		// severity; the storage change rule raises it as critical (1).
		int severity = e.severity == 0 && e.userProperties.getProperty("defRuleIdentifier") != null ? 1 : e.severity;
		RelationalAPI.getInstance().executeUpdate("INSERT INTO Event (SOURCE, DISPLAYNAME, CATEGORY, ENTITY, SEVERITY, TEXT, ALARMCODE, EVENTTYPE, TTIME) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
			new ArrayList<>(Arrays.asList(e.source, e.displayName, e.category, e.entity, severity, e.text, e.alarmCode, e.eventType, System.currentTimeMillis())));
	}

	public AlarmCache getCurrentAlarm(String entity) throws Exception {
		try (PreparedStatement ps = RelationalAPI.getInstance().getConnection().prepareStatement("SELECT SEVERITY FROM Event WHERE ENTITY = ? ORDER BY ID DESC LIMIT 1")) {
			ps.setString(1, entity);
			ResultSet rs = ps.executeQuery();
			return rs.next() ? new AlarmCache(rs.getInt(1)) : null;
		}
	}
}
