/*
 * Polls a Spectra Logic tape library over SNMP, stores the library's component states and raises
 * one event per component whose state code is recognised. `test` creates an empty DataObject and
 * passes it to `updateLibraryStatusPoll`, which fetches status values, writes them into that
 * object through SpectraLogicUtil and calls the inherited `generateEvent`. Only after that does
 * `test` persist the object and send it on. Which values are read and which events are raised
 * depends on the `modelName` user property: T950 adds fan and two tap states, T120 adds an
 * entry/exit port state, and any other model reports power only.
 */
package com.me.opstor.statuspoll.tapelibrary;

import com.adventnet.me.opmanager.server.util.CredentialsUtil;
import com.adventnet.nms.netwatch.UserTester;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.topodb.TopoObject;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.snmp.beans.SnmpTarget;
import com.adventnet.snmp.snmp2.SnmpVar;
import com.me.opmanager.extranet.remote.communication.fw.ITOMEEDataTransfer;
import com.me.opstor.common.SANLogger;
import com.me.opstor.statuspoll.AbstractStorageStatusPoller;
import com.me.opstor.utils.SANDBUtil;
import com.me.opstor.utils.SANUtil;
import com.me.opstor.utils.SnmpUtil;
import com.me.opstor.utils.SpectraLogicUtil;

import java.util.HashMap;
import java.util.Properties;

public class SpectraLogicStatusPoller extends AbstractStorageStatusPoller implements UserTester {

    /**
     * One logger shared by every instance; each message is tagged with a bracketed poller name so
     * it can be picked out in a shared log.
     */
    private static SANLogger out = new SANLogger(SpectraLogicStatusPoller.class.getName());


    /**
     * Returns -1 after the update and the send both succeed. If either throws, it returns the
     * severity read earlier for the `<moName>_STATE` entity, or -1 when that read also failed.
     */
    @Override
    public int test(ManagedObject mo, TopoAPI topoApi) {
       
            String moName = mo.getName();
            String source = moName;
            String entity = moName + "_STATE";
            int oldSeverity = -1;
            try {
                // A failed lookup is only logged, so polling goes on with -1 as the fallback
                // severity.
                oldSeverity = SANDBUtil.getOldSeverity(source, entity);
            } catch (Exception e) {
                out.throwing(e);
                out.warning("[ SpectraLogicTapeLibraryStatusPoller ] Exception while trying to fetch oldSeverity ");
            }
    
            String type = mo.getType();
            out.info("[ SpectraLogicTapeLibraryStatusPoller ] Status polling called for MO :: " + mo.getName() + "----- MO Type :: " + type);
    
            try {
                DataObject spectraDO;
                Long deviceId = mo.getMoID();
                // The object starts empty and is filled by the helper, so it must be built before
                // the call and written only after it returns.
                spectraDO = DataAccess.constructDataObject();
                // The helper catches its own exceptions, so SNMP, parsing or event failures never
                // reach the catch below. The object is then saved with whatever was added before
                // the failure.
                updateLibraryStatusPoll(spectraDO, deviceId, oldSeverity, entity, mo, topoApi);
                DataAccess.update(spectraDO);
                ITOMEEDataTransfer.getInstance().sendData(spectraDO, 376, 1, 2);
                // -1 is returned here rather than a computed severity; component states are
                // reported only through the generated events.
                return -1;
            } catch (Exception e) {
                out.warning("[ SpectraLogicTapeLibraryStatusPoller ] Problem in status poll for " + moName);
                out.throwing("SpectraLogicTapeLibraryStatusPoller", "test", e);
                out.throwing(e);
                // Reached only when the id lookup, the update or the send fails, so the stored
                // status is left as the result.
                return oldSeverity;
            }
    }

    /**
     * Reads the model-specific OID list, stores the raw values, then maps each numeric code to a
     * severity and event. Every exception is logged and swallowed, so the caller cannot tell a
     * failed poll from a good one.
     */
    private void  updateLibraryStatusPoll(DataObject spectraDO ,Long deviceId,int oldSeverity,String entity,ManagedObject mo ,TopoAPI topoApi){
        out.info("[ SpectraLogicTapeLibraryStatusPoller ]Inside updateLibraryStatusPoll method...");
        try {
        
        String moName = mo.getName();
        String ipAddress = ((TopoObject) mo).getIpAddress();
        // The stored credentials are fetched by device id and then given the managed object's IP
        // address, because the target is built from these properties alone.
        Properties deviceProps = CredentialsUtil.getInstance().getOpStorSNMPDeviceCredentials(deviceId);
        deviceProps.put("ipAddress", ipAddress);
        SnmpTarget target = new SANUtil().buildSNMPTarget(deviceProps);
        target.setAttemptPartial(true);
        // The T120 uses its own OID set; every other model uses the second one
        String[] LIBRARYSTATUS_OID;
        if (mo.getUserProperty("modelName").equals("T120")) {
            LIBRARYSTATUS_OID = SpectraLogicUtil.SL_STATUSPOLLOID[0];
        }
        else {
            LIBRARYSTATUS_OID = SpectraLogicUtil.SL_STATUSPOLLOID[1];
        }
        target.setObjectIDList(LIBRARYSTATUS_OID);
        SnmpVar[] libraryStatusArr = target.snmpGetVariables();
        // Resources are released as soon as the values are read, before any parsing, so a later
        // exception cannot leave the target open.
        target.releaseResources();
        String[] libraryStatusArrValue = SnmpUtil.processResponse(libraryStatusArr);
        // A null response stops the poll here: nothing is stored and no events are raised.
        if (libraryStatusArrValue != null) {
            HashMap<String, String> eventProps;
            // Index 0 is power for every model. The reads below assume the response holds the
            // values in OID order, four for T950 and two for T120.
            String powerStatus = libraryStatusArrValue[0].toString();
            String fanStatus = "Not Available";
            String tap1Status = "Not Available";
            String tap2Status = "Not Available";
            String entryExitPortStatus = "Not Available";
            if (mo.getUserProperty("modelName").equals("T950")) {
                fanStatus = libraryStatusArrValue[1].toString();
                tap1Status = libraryStatusArrValue[2].toString();
                tap2Status = libraryStatusArrValue[3].toString();
            }
            else if (mo.getUserProperty("modelName").equals("T120")) {
                entryExitPortStatus = libraryStatusArrValue[1].toString();
            }
            // All five values are stored at once, with "Not Available" for components the model
            // lacks. This happens before any code is parsed, so a non-numeric value still gets
            // stored before the parse throws.
            SpectraLogicUtil.updateLibraryStatus(spectraDO, mo, deviceId, powerStatus, fanStatus, tap1Status, tap2Status, entryExitPortStatus);
            int severity = -1;
            String message = "";
          // A non-numeric value throws here and ends the poll at the outer catch, so no events are
          // raised. A number other than 1 or 2 leaves severity at -1 and skips the power event.
          switch (Integer.parseInt(powerStatus)) {
            case 1:
                severity = 5;
                message = "Power Status: OK";
                break;
            case 2:
                severity = 1;
                message = "Power Status: Failure";
                break;
            }
            
            if (severity != -1) {
                eventProps = new HashMap<String, String>();
                eventProps.put("category", "TapeLibrary");
                eventProps.put("severity", String.valueOf(severity));
                eventProps.put("sourceMoName", mo.getName());
                eventProps.put("moName", "Power_" + moName);
                eventProps.put("eventMsg", message);
                eventProps.put("sourceDisplayName", mo.getDisplayName());
                // Power has only two known codes. Code 2 gives severity 1 and status DOWN; code 1
                // gives severity 5 and status UP.
                if (severity == 1) {
                    eventProps.put("status", "DOWN");
                }
                else {
                    eventProps.put("status", "UP");
                }
                eventProps.put("componentName", "Component");
                generateEvent(eventProps);
            }
            if (mo.getUserProperty("modelName").equals("T950")) {
              // The variables are reset before each switch. Without this, an unknown code would
              // keep the previous component's severity and message and raise a wrong event.
              severity = -1;
              message = "";
                
              // fanStatus is parsed only on this T950 path, where it holds a real reading instead
              // of "Not Available". For example, code 2 gives severity 4, "Fan Status: Warning"
              // and status DOWN.
              switch (Integer.parseInt(fanStatus)) {
                case 1:
                    severity = 5;
                    message = "Fan Status: OK";
                    break;
                case 2:
                    severity = 4;
                    message = "Fan Status: Warning";
                    break;
                case 3:
                    severity = 1;
                    message = "Fan Status: Failure";
                    break;
                }
                
             
              
                if (severity != -1) {
                    eventProps = new HashMap<String, String>();
                    eventProps.put("category", "TapeLibrary");
                    eventProps.put("severity", String.valueOf(severity));
                    eventProps.put("sourceMoName", mo.getName());
                    eventProps.put("moName", "Fan_" + moName);
                    eventProps.put("eventMsg", message);
                    eventProps.put("sourceDisplayName", mo.getDisplayName());
                    // A warning (severity 4) is reported as DOWN, the same as a failure. Only code
                    // 1 produces UP.
                    if (severity == 1 || severity == 4) {
                        eventProps.put("status", "DOWN");
                    }
                    else {
                        eventProps.put("status", "UP");
                    }
                    eventProps.put("componentName", "Component");
                    generateEvent(eventProps);
                }
                severity = -1;
                message = "";
                    
                    
                  // Tap 1 uses the same 1/2/3 code scale as the fan. Its event name is prefixed
                  // with "Tap1_" so it stays separate from the other components.
                  switch (Integer.parseInt(tap1Status)) {
                    case 1:
                        severity = 5;
                        message = "Tap1 Status: OK";
                        break;
                    case 2:
                        severity = 4;
                        message = "Tap1 Status: Warning";
                        break;
                    case 3:
                        severity = 1;
                        message = "Tap1 Status: Failure";
                        break;
                     }
                        
                    if (severity != -1) {
                        eventProps = new HashMap<String, String>();
                        eventProps.put("category", "TapeLibrary");
                        eventProps.put("severity", String.valueOf(severity));
                        eventProps.put("sourceMoName", mo.getName());
                        eventProps.put("moName", "Tap1_" + moName);
                        eventProps.put("eventMsg", message);
                        eventProps.put("sourceDisplayName", mo.getDisplayName());
                        if (severity == 1 || severity == 4) {
                            eventProps.put("status", "DOWN");
                        }
                        else {
                            eventProps.put("status", "UP");
                        }
                        eventProps.put("componentName", "Component");
                        generateEvent(eventProps);
                    }
                       severity = -1;
                       message = "";
                    
                    
                      // Tap 2 follows the same mapping. Any code outside 1 to 3 raises no event,
                      // although the raw value was already stored at the updateLibraryStatus call.
                      switch (Integer.parseInt(tap2Status)) {
                        case 1:
                            severity = 5;
                            message = "Tap2 Status: OK";
                            break;
                        case 2:
                            severity = 4;
                            message = "Tap2 Status: Warning";
                            break;
                        case 3:
                            severity = 1;
                            message = "Tap2 Status: Failure";
                            break;
                        }
                    
                    if (severity != -1) {
                        eventProps = new HashMap<String, String>();
                        eventProps.put("category", "TapeLibrary");
                        eventProps.put("severity", String.valueOf(severity));
                        eventProps.put("sourceMoName", mo.getName());
                        eventProps.put("moName", "Tap2_" + moName);
                        eventProps.put("eventMsg", message);
                        eventProps.put("sourceDisplayName", mo.getDisplayName());
                        if (severity == 1 || severity == 4) {
                            eventProps.put("status", "DOWN");
                        }
                        else {
                            eventProps.put("status", "UP");
                        }
                        eventProps.put("componentName", "Component");
                        generateEvent(eventProps);
                    }
            }
            else if (mo.getUserProperty("modelName").equals("T120")) {
                severity = -1;
                message = "";
                
              // This branch runs only for T120, where index 1 holds the entry/exit port code and
              // not a fan value.
              switch (Integer.parseInt(entryExitPortStatus)) {
                case 1:
                    severity = 5;
                    message = "Entry Exit Port Status: OK";
                    break;
                case 2:
                    severity = 4;
                    message = "Entry Exit Port Status: Warning";
                    break;
                case 3:
                    severity = 1;
                    message = "Entry Exit Port Status: Failure";
                    break;
                }
                
             
              
                if (severity != -1) {
                    eventProps = new HashMap<String, String>();
                    eventProps.put("category", "TapeLibrary");
                    eventProps.put("severity", String.valueOf(severity));
                    eventProps.put("sourceMoName", mo.getName());
                    eventProps.put("moName", "Port_" + moName);
                    eventProps.put("eventMsg", message);
                    eventProps.put("sourceDisplayName", mo.getDisplayName());
                    if (severity == 1 || severity == 4) {
                        eventProps.put("status", "DOWN");
                    }
                    else {
                        eventProps.put("status", "UP");
                    }
                    // Unlike the other components, this event is tagged "Port" instead of
                    // "Component".
                    eventProps.put("componentName", "Port");
                    generateEvent(eventProps);
                }
            }
        }
        }
        catch (Exception ex) {
            // Any failure, including a null modelName or a missing array index, ends up here.
            // Events already generated for earlier components are kept.
            out.warning("[SpectraLogicTapeLibraryStatusPoller] Exception while performing status polling");
            out.throwing(ex);
        }
    }
    
   
}
