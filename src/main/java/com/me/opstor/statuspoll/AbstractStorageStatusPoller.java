/*
 * Turns storage status changes into platform events. generateEvent reads a property map, adds the
 * probe suffix to the MO name on probe servers, and skips the event when the entity's current
 * alarm already has that severity. Otherwise it builds an Event whose type and alarm code depend
 * on category and component, then updates the parent MO's availability for child-component status
 * changes. getModetails resolves an MO name the same way and returns its category and display
 * name.
 */
package com.me.opstor.statuspoll;

import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.nms.eventdb.Event;
import com.adventnet.nms.eventdb.EventMgr;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.util.NmsUtil;
import com.me.opmanager.server.cache.AlarmCache;
import com.me.opstor.common.SANLogger;
import com.me.opstor.utils.SANDBUtil;
import com.me.opstor.utils.SANUtil;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractStorageStatusPoller {
	
	/**
	 * Read once at class load; true only when the property is exactly "true".
	 */
	private static boolean generateServiceDown = System.getProperty("generateStorageServiceDownAlarm") != null && System.getProperty("generateStorageServiceDownAlarm").equals("true") ? true : false;
	private static SANLogger out = new SANLogger(AbstractStorageStatusPoller.class.getName());
	
	protected static void generateEvent(Map<String, String> eventProps){
		try {
			String component = eventProps.getOrDefault("componentName", "defaultComponent");
			int severity = Integer.valueOf(eventProps.get("severity"));
			// Severity 4 is dropped unless that property is set, and is otherwise sent as 3.
			if(severity == 4) {
				if(!generateServiceDown) {
					return;
				}
				severity = 3;	
			}
			String moName = eventProps.get("moName");

			// On server role 2 the probe key is appended once: "array1" with key 7 becomes
			// "array1.7", while "array1.7" stays unchanged.
			if (NmsUtil.getServerRole() == 2) {
				long probeID = Long.parseLong(NmsUtil.getProbeKey());
				moName = moName.endsWith("."+probeID) ? moName : moName + "." + probeID;
			}
			String entity = eventProps.getOrDefault("event_entity", moName+"_Poll");
			AlarmCache alarmCache = EventMgr.emgr.getCurrentAlarm(entity);
			// Suppresses repeats: the same severity as the current alarm, or a clear (5) when the
			// current alarm's severity is negative.
			if (alarmCache != null && (alarmCache.getSeverity() == severity || (alarmCache.getSeverity() < 0 && severity == 5))) {
				return;
			}
		
			Event evt = new Event();

			evt.setSource(eventProps.get("sourceMoName"));
			evt.setDisplayName(eventProps.get("sourceDisplayName"));
			// The RAID default only drives the switch below; setCategory and the alarm code use
			// the raw value, which may be null.
			String category = eventProps.getOrDefault("category", "RAID");
			evt.setCategory(eventProps.get("category"));
			if (severity == 5) { 
				evt.setClearSeverity();
			} else if(severity == 1) {
				evt.setUserProperty("defRuleIdentifier", "STORAGE_ARRAY_CHG");
			} else {	
				evt.setSeverity(severity);
			}
			evt.setEntity(entity); 
			evt.setText(eventProps.get("eventMsg"));
			// Example: category RAID, component DISK, status DOWN gives "STORAGE_RAID_DISK_DOWN";
			// a missing component shows as "defaultComponent".
			evt.setAlarmCode("STORAGE_"+eventProps.get("category")+"_"+component+"_"+eventProps.get("status"));
			evt.setEventType("Storage Array Status Change");
			// Other categories and non-disk RAID components keep the array event type set above.
			switch(category){
				case "RAID" :
					if(component.equals("DISK") ){
						evt.setEventType("Storage Disk Status Change");
					} 
					// no overrides for other components
					break ;
				case "TapeLibrary" : 
					evt.setEventType("TapeLibrary Status Change");
					break ;
				case "FCSwitch" : if(component.equals("FCSwitchPort")){	
						evt.setEventType("FCSwitch Port Status Change");
					}else {
						evt.setEventType("FCSwitch Status Change");
					}
					break ;
			}
			EventMgr.emgr.addEvent(evt);
			
			// Runs after addEvent and uses the suffixed moName; only listed child components with
			// a status count, where "DOWN" in any case sets 1/false and any other status sets
			// 5/true.
			boolean hasMO = SANUtil.storageChildComponents.contains(component);
			// To update the parent MO status when child components are DOWN/UP
			if(hasMO && eventProps.containsKey("status")) {
				String status = eventProps.get("status");
				if(status.equalsIgnoreCase("DOWN")){
					SANDBUtil.updateAvailabilityForMO(moName, 1, false);
				}
				else {
					SANDBUtil.updateAvailabilityForMO(moName, 5, true);
				}					
			}
	
		} catch (Exception e) {
			out.throwing(e);
		}		

	}

	protected static Map<String, String> getModetails(String moName){
		Map<String, String> moProps = new HashMap<>();
		if (NmsUtil.getServerRole() == 2) {
			long probeID = Long.parseLong(NmsUtil.getProbeKey());
			moName = moName.endsWith("."+probeID) ? moName : moName + "." + probeID;
		}
		OpManagerObject mo = APIUtil.getInstance().getMO(moName);
		// instanceof is false for a null lookup, so category is added only when the MO was found.
		if(mo instanceof OpManagerObject){	
			moProps.put("category", mo.getCategory());
		}
		moProps.put("displayName", ((ManagedObject) mo).getDisplayName());
		return moProps;
	}
}
