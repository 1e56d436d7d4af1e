/*
 * Polls a switch and each of its port objects over SNMP and records the results. Switch state and
 * port state are written into one shared DataObject, which is then persisted and sent on in a
 * single step. An event is raised when a newly polled severity differs from the last stored one
 * for the same entity. A missing switch response is checked with a ping to decide which message to
 * report.
 */
package com.me.opstor.statuspoll.fcswitch;

import com.adventnet.me.opmanager.server.util.CredentialsUtil;
import com.adventnet.nms.netwatch.UserTester;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.topodb.TopoObject;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.Ping;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.snmp.beans.SnmpTarget;
import com.adventnet.snmp.snmp2.SnmpVar;
import com.me.opmanager.extranet.remote.communication.fw.ITOMEEDataTransfer;
import com.me.opstor.common.SANLogger;
import com.me.opstor.statuspoll.AbstractStorageStatusPoller;
import com.me.opstor.utils.CiscoUtil;
import com.me.opstor.utils.FcFaUtil;
import com.me.opstor.utils.SANDBUtil;
import com.me.opstor.utils.SANUtil;
import com.me.opstor.utils.SnmpUtil;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class CiscoStatusPoller extends AbstractStorageStatusPoller implements UserTester {

    static SANLogger out = new SANLogger(CiscoStatusPoller.class.getName());
    
    /**
     * When set, no port status events are generated
     */
    public static boolean ignorePortEvent = Boolean.parseBoolean(NmsUtil.getParameter("ignorePortEvent"));
    
    /**
     * Returns the switch's previous severity, or -1 if that lookup failed, not the newly polled
     * one. Both update steps fill the same ciscoDO, so the write and send run once after both. An
     * exception in either step skips the write and is only logged.
     */
    public int test(ManagedObject mObj, TopoAPI topoApi) {

	int oldSeverity = -1;
	// This entity string must match the event_entity set when the switch event is raised, so the
	// next poll compares against the severity this poller stored.
	String deviceEntity = mObj.getName() + "_STATE";
	try {
	    oldSeverity = SANDBUtil.getOldSeverity(mObj.getName(), deviceEntity);
	} catch (Exception e) {
	    out.warning("Exception while getting old severity using getOldSeverity()");
	}

	try {

	    DataObject ciscoDO = DataAccess.constructDataObject();
	    Long devId = mObj.getMoID();
	   
	    updateSwitchStatus(ciscoDO, devId, mObj, oldSeverity, topoApi);
	
	    updateSwitchPortStatus(ciscoDO, devId, mObj, oldSeverity, topoApi);
	    
	    DataAccess.update(ciscoDO);
	    ITOMEEDataTransfer.getInstance().sendData(ciscoDO, 376, 1, 2);

	} catch (Exception e) {
	    out.warning("Problem in status poll for " + mObj.getName() );
	    out.throwing(e);
	}

	return oldSeverity;

    }
    
    private void updateSwitchStatus(DataObject ciscoDO, Long deviceId, ManagedObject mObj, int oldSeverity, TopoAPI topoApi) throws Exception {
	
	out.finest("SAN::::CiscoStatusPoller::::updateSwitchStatus::::method called for :"+mObj.getName());
	
	boolean generateEvent = false;
	int switchSeverity = oldSeverity;
	String eventMessage = null;
	String ipAddress = ((TopoObject)mObj).getIpAddress();
	// Without a CONN_UNIT_ID the switch OID cannot be formed, so the method returns with no SNMP
	// request, no status update and no event.
	String connUnitId = (String) SANDBUtil.getCellValueFromDeviceId(deviceId, "FcFaSwitch", "SWITCH_ID", "CONN_UNIT_ID");
	
	if (connUnitId == null) {
	    return;
	}
	
	Properties deviceProps = CredentialsUtil.getInstance().getOpStorSNMPDeviceCredentials(deviceId);
	// The target is built from the stored credentials with the topology IP added to the same
	// properties.
	deviceProps.put("ipAddress", ipAddress);
	
	SnmpTarget target = new SANUtil().buildSNMPTarget(deviceProps);
	
	if (target == null) {
	    out.warning("[ CiscoStatusPoller - updateSwitchStatus ] SnmpTarget is null");
	    return;
	}
	
	try {
	target.setObjectIDList(new String[] { ".1.3.6.1.3.94.1.6.1.6." + connUnitId });
	SnmpVar[] varArr = target.snmpGetVariables();
	
	if (varArr != null) {    
	    
	    String[] resultArr = SnmpUtil.processResponse(varArr);
	    
	    String operStatus =  resultArr[0];
	    // Severity is taken from the raw value before the next line replaces operStatus with its
	    // converted text, so these two lines must stay in this order.
	    switchSeverity = FcFaUtil.getSeverityFromStatus(operStatus);
	    
	    operStatus = FcFaUtil.getSwitchOperStatus(operStatus);
	    
	    FcFaUtil.updateSwitchStatusFields(ciscoDO, deviceId, operStatus, "unknown");
	    
	    generateEvent = true;
	    
	    eventMessage = "FC SWITCH OPERATIONAL STATUS : " + operStatus;
	    
	} else {
	 
	    // A null response with error code 22 is reported at severity 3. A ping with a 3 timeout
	    // and 5 retries picks between "not reachable" and "agent down". Any other code is only
	    // logged, so no status fields or event are produced.
	    int errorCode = target.getErrorCode();
	    
	    if (errorCode == 22) {
		
		Properties props = new Properties();
		props.setProperty("hostName", ipAddress);
		props.setProperty("pingTimeout", "3");
		props.setProperty("pingRetries", "5");
		
		generateEvent = true;
		switchSeverity = 3;
		
		if (!Ping.ping(props)) {
		    eventMessage = "FCSWITCH STATUS : IP NOT REACHABLE";
		} else {
		    eventMessage = "FCSWITCH STATUS : SNMP AGENT DOWN";
		}
	    } else {
		out.finest("SAN::::CiscoStatusPoller::::updateSwitchStatus():::: SNMP Request failed for ip  "+ipAddress+" the errorCode is "+errorCode);
	    }
	}
	
	if (generateEvent) {
	
	    // An event fires only on a change, and not for a first reading of 5 with no stored
	    // severity. For example, old -1 and new 5 is skipped, while old 5 and new 3 raises an
	    // event.
	    if (switchSeverity != oldSeverity) {

		if (!(oldSeverity == -1 && switchSeverity == 5)) {

		    Map<String, String> eventProps = new HashMap<String, String>();
		    eventProps.put("moName", mObj.getName());
		    eventProps.put("sourceMoName", mObj.getName());
		    eventProps.put("severity", "" + switchSeverity);
		    eventProps.put("category", "FCSwitch");
		    eventProps.put("eventMsg", eventMessage);
		    eventProps.put("sourceDisplayName", mObj.getDisplayName());
		    eventProps.put("componentName", "FCSwitch");
		    eventProps.put("event_entity", mObj.getName() + "_STATE");

		    AbstractStorageStatusPoller.generateEvent(eventProps);
		}
	    }
	}
	
	} finally {
	    // Runs on every path once the target exists, including when a request or event call
	    // throws.
	    target.releaseResources();
	}
    
    }

    private void updateSwitchPortStatus(DataObject ciscoDO, Long deviceId, ManagedObject mObj, int oldSeverity, TopoAPI topoApi) throws Exception {
	
	out.finest("SAN::::CiscoStatusPoller::::updateSwitchPortStatus::::method called for :" + mObj.getName() );
	
	String sourceMoName = mObj.getName();
	
	// With no switch name the child ports cannot be looked up, so port polling is skipped
	// entirely.
	if (sourceMoName == null || sourceMoName.isEmpty()) {
	    
	    out.warning("Problem in polling ports under FC Switch, source MoName is "+sourceMoName);
	    
	    return;
	}
	
	Hashtable<Object, Object> keyColumnValues = new Hashtable<Object, Object>();
		
	
	keyColumnValues.put("PARENTKEY", sourceMoName);
	keyColumnValues.put("TYPE", "FCSwitchPort");
	
	
	// Selects ManagedObject rows whose PARENTKEY is this switch's name and whose TYPE is
	// FCSwitchPort.
	DataObject portDetails = SANDBUtil.getDataObjectFromCriteriaHash(keyColumnValues, "ManagedObject");

	if (portDetails != null) {
	    
	    Iterator ports = portDetails.getRows("ManagedObject");
	    
	    while (ports.hasNext()) {
		
		Row port = (Row)ports.next();
		Long portMoid = (Long) port.get("MOID");
		String portMoName = (String) port.get("NAME");
		String portDisplayName = (String) port.get("DISPLAYNAME");
		// The port index is found by the port's MOID and appended to each per-port OID below.
		int portIndex = (Integer) SANDBUtil.getCellValueFromDeviceId(portMoid, "Port", "DEVICE_ID", "PORT_INDEX");
		
		Properties deviceProps = CredentialsUtil.getInstance().getOpStorSNMPDeviceCredentials(deviceId);
		deviceProps.put("ipAddress", ((TopoObject)mObj).getIpAddress());
		
		// A separate target is built for every port. A null target skips only that port, and the
		// loop continues.
		SnmpTarget target = new SANUtil().buildSNMPTarget(deviceProps);
		
		if (target == null) {
		    out.warning("[ CiscoStatusPoller - updateSwitchPortStatus ] SnmpTarget is null");
		    continue;
		}
		
		try {
		target.setAttemptPartial(true);
		
		String eventMessage = "";
		
		// All three OIDs share the port index. The results come back in this order: [0] admin
		// status, [1] oper status (which also gives the severity), and [2] the cause.
		target.setObjectIDList(new String[] { ".1.3.6.1.2.1.2.2.1.7." + portIndex, ".1.3.6.1.2.1.2.2.1.8." + portIndex, ".1.3.6.1.4.1.9.9.289.1.1.2.1.7." + portIndex });
		SnmpVar[] varArr = target.snmpGetVariables();
		
		if (varArr != null) {
		   
		    String[] resultArr = SnmpUtil.processResponse(varArr);
		    
		    String adminStatus = CiscoUtil.getPortAdminStatus(resultArr[0]);
		    String operStatus = CiscoUtil.getPortOperStatus(resultArr[1]);
		    int portSeverity = CiscoUtil.getPortSeverityFromStatus(resultArr[1]);
		    String operStatusCause = CiscoUtil.getPortOperStatusCause(resultArr[2]);
		
		    // Status fields are written for every responding port, even when no event follows.
		    CiscoUtil.updatePortStatusFields(ciscoDO, portMoid, operStatus, adminStatus);
		    
		    int portOldSeverity = -1;
		    
		    // For example, switch "sw1" and port "p1" give "sw1_p1". This key is used both to look
		    // up the old severity and as the event_entity, so the two stay paired.
		    String portEntity = sourceMoName + "_" + portMoName;
		    
		    try {
			
			portOldSeverity = SANDBUtil.getOldSeverity(sourceMoName, portEntity);
			
			
		    } catch (Exception e) {
			
			out.warning("Exception while getting old severity using getOldSeverity()");
			
			out.throwing(e);
		    }
		    
		    // Ports whose admin status is not ONLINE are recorded but never raise events.
		    if (adminStatus.equalsIgnoreCase("ONLINE")) {
			
			if (portSeverity != portOldSeverity && !(portOldSeverity == -1 && portSeverity == 5)) {

			    if (!ignorePortEvent) {

				StringBuffer messageBuff = new StringBuffer("FC PORT : "+portDisplayName+" , OPERATIONAL STATUS : ");

				messageBuff.append(operStatus);
				messageBuff.append(",ADMIN STATUS : ");
				messageBuff.append(adminStatus);

				// The cause is appended only for ports that are not online, giving for example "FC
				// PORT : p1 , OPERATIONAL STATUS : x,ADMIN STATUS : ONLINE,CAUSE : y".
				if (!(operStatus.equalsIgnoreCase("ONLINE"))) {
				    messageBuff.append(",CAUSE : "+operStatusCause);
				}

				eventMessage = messageBuff.toString();

				Map<String, String> eventProps = new HashMap<String, String>();

				eventProps.put("moName", portMoName);
				eventProps.put("sourceMoName", sourceMoName);
				eventProps.put("severity", "" + portSeverity);
				eventProps.put("componentName", "FCSwitchPort");
				eventProps.put("eventMsg", eventMessage);
				eventProps.put("event_entity", portEntity);
				
				// Any severity other than 5 is reported as DOWN.
				if (portSeverity != 5) {
				    eventProps.put("status", "DOWN");
				} else {
				    eventProps.put("status", "UP");
				}
				
				eventProps.put("sourceDisplayName", mObj.getDisplayName());
				eventProps.put("category", "FCSwitch");

				AbstractStorageStatusPoller.generateEvent(eventProps);
			    }
			}
		    }
		}
		
		} finally {
		    target.releaseResources();
		}
	    }
	} else {
	    
	    out.warning("Problem in polling ports under FC Switch, PortDetails from ManagedObject is null");
	}
    }
    
}
