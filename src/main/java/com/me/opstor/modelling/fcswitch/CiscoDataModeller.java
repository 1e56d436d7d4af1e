/*
 * Models an SNMP-reachable Fibre Channel switch into the topology and storage database. modelData
 * delegates to modelFCSwitch, which reads switch scalars and creates a managed object for the
 * switch. It then walks the interface, VSAN and name-server tables, plus the connectivity-unit
 * switch, port and link tables when the management MIB probe answers 1. Every row goes into one
 * DataObject that is persisted and sent onward at the end. Port WWNs gathered in the port walk
 * decide which name-server links are kept, and a port-number-to-WWN map resolves connectivity link
 * sources. Name-server rows also feed the shared node properties table, and node discovery runs
 * after persisting when any such row was seen.
 */
package com.me.opstor.modelling.fcswitch;

import com.adventnet.me.opmanager.server.discovery.DiscoveryUtil;
import com.adventnet.me.opmanager.server.discovery.FillCredentialDetails;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.WatchUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.snmp.beans.SnmpTarget;
import com.adventnet.snmp.snmp2.SnmpString;
import com.adventnet.snmp.snmp2.SnmpVar;
import com.adventnet.snmp.snmp2.SnmpVarBind;
import com.me.opmanager.extranet.remote.communication.fw.ITOMEEDataTransfer;
import com.me.opstor.common.SANLogger;
import com.me.opstor.constants.OpStorModelManager;
import com.me.opstor.framework.exception.StorageException;
import com.me.opstor.modelling.NodeInfoProperties;
import com.me.opstor.modelling.NodeModeller;
import com.me.opstor.modelling.PortProperties;
import com.me.opstor.modelling.SANDeviceModeller;
import com.me.opstor.statuspoll.AbstractStorageStatusPoller;
import com.me.opstor.utils.BrocadeUtil;
import com.me.opstor.utils.CiscoUtil;
import com.me.opstor.utils.FcFaUtil;
import com.me.opstor.utils.SANDBUtil;
import com.me.opstor.utils.SANUtil;
import com.me.opstor.utils.SnmpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Extends the status poller mainly to use its static generateEvent. portWWNs,
 * portNumberToWwnMapTable and fcMgmtMibImplemented are written by modelFCSwitch and are not reset
 * in the code shown, so values from an earlier call on the same instance remain.
 */
public class CiscoDataModeller extends AbstractStorageStatusPoller
        implements SANDeviceModeller {

    private String errorMessage = "";
    static SANLogger out = new SANLogger(CiscoDataModeller.class.getName());

    /**
     * Read once at class load. Boolean.parseBoolean gives false for null or any text other than
     * "true" (case ignored). When true, per-port status events are suppressed, while the
     * switch-level status event is still raised.
     */
    public static boolean ignorePortEvent = Boolean
            .parseBoolean(NmsUtil.getParameter("ignorePortEvent"));

    // constants - starts
    private static final String[] SWITCH_ATTRIBUTES = { ".1.3.6.1.2.1.1.1.0",
            ".1.3.6.1.2.1.1.4.0", ".1.3.6.1.2.1.1.6.0", ".1.3.6.1.4.1.9.9.289.1.1.1.0", ".1.3.6.1.4.1.9.9.294.1.1.6.0", ".1.3.6.1.2.1.1.5.0" };

    /**
     * Read as a single table row. Index 0 must equal 4 for the row to be used. Index 1 is the
     * model, 2 the serial number, 3 the status text, 4 the port count and 5 the web URL. The
     * instance suffix of index 6 becomes the connectivity unit id.
     */
    private static final String[] FC_SWITCH_ATTRIBUTES = { ".1.3.6.1.3.94.1.6.1.3", ".1.3.6.1.3.94.1.6.1.7",
            ".1.3.6.1.3.94.1.6.1.8", ".1.3.6.1.3.94.1.6.1.6", ".1.3.6.1.3.94.1.6.1.4",
            ".1.3.6.1.3.94.1.6.1.10", ".1.3.6.1.3.94.1.6.1.1"};

    /**
     * Columns of the per-port walk, read by position: 0 admin status (its instance suffix is the
     * port index), 1 oper status, 2 speed, 3 VSAN index, 4 port WWN, 5 port type, 6 channel index,
     * 7 interface name and 8 description. Reordering this array breaks those index reads.
     */
    private static final String[] PORT_ATTRIBUTES = { ".1.3.6.1.2.1.2.2.1.7",
            ".1.3.6.1.2.1.2.2.1.8", ".1.3.6.1.2.1.31.1.1.1.15",
            ".1.3.6.1.4.1.9.9.282.1.2.5.1.1", ".1.3.6.1.4.1.9.9.289.1.1.2.1.1",
            ".1.3.6.1.4.1.9.9.289.1.1.2.1.3",".1.3.6.1.4.1.9.9.289.1.1.2.1.6",
            ".1.3.6.1.2.1.31.1.1.1.1", ".1.3.6.1.2.1.2.2.1.2" };
    
    /**
     * The ten columns map in order to name, media type, admin status, MTU, load balancing, interop
     * mode, oper status, interop value, in-order delivery and network latency. The instance suffix
     * of column 0 gives the VSAN index.
     */
    private static final String[] VSAN_ATTRIBUTES = {".1.3.6.1.4.1.9.9.282.1.1.3.1.2", ".1.3.6.1.4.1.9.9.282.1.1.3.1.3",
            											  ".1.3.6.1.4.1.9.9.282.1.1.3.1.4", ".1.3.6.1.4.1.9.9.282.1.1.3.1.5", ".1.3.6.1.4.1.9.9.282.1.1.3.1.6",
                                                          ".1.3.6.1.4.1.9.9.282.1.1.3.1.7", ".1.3.6.1.4.1.9.9.282.1.1.3.1.8",
                                                          ".1.3.6.1.4.1.9.9.282.1.1.3.1.10", ".1.3.6.1.4.1.9.9.282.1.1.3.1.11", ".1.3.6.1.4.1.9.9.282.1.1.3.1.12" };
    //Host table
    private static final String[] NS_LINK_ATTRIBUTES = {".1.3.6.1.4.1.9.9.293.1.1.4.1.2", ".1.3.6.1.4.1.9.9.293.1.1.4.1.10", 
    														 ".1.3.6.1.4.1.9.9.293.1.1.4.1.11", ".1.3.6.1.4.1.9.9.293.1.1.4.1.8",
                                                             ".1.3.6.1.4.1.9.9.293.1.1.4.1.12", ".1.3.6.1.4.1.9.9.293.1.1.4.1.3",
                                                             ".1.3.6.1.4.1.9.9.293.1.1.4.1.13", ".1.3.6.1.4.1.9.9.293.1.1.4.1.5", ".1.3.6.1.4.1.9.9.293.1.1.4.1.9"};
    
    /**
     * Index 0 is read as the port WWN and index 1 as the port number; together they fill
     * portNumberToWwnMapTable.
     */
    private static final String[] FC_PORT_ATTRIBUTES = { ".1.3.6.1.3.94.1.10.1.10",
            ".1.3.6.1.3.94.1.10.1.18" };

    /**
     * Index 0 is the local port number, looked up in portNumberToWwnMapTable to get the source
     * WWN; index 1 is the remote WWN.
     */
    private static final String[] FC_LINK_ATTRIBUTES = { ".1.3.6.1.3.94.1.12.1.4",
    														".1.3.6.1.3.94.1.12.1.8"};

    // constants - ends
    ArrayList portWWNs = new ArrayList();
    /**
     * Keys are port numbers passed through Integer, so "07" is stored as "7"; values are WWN
     * strings. Filled from the port table and read when resolving link-table sources.
     */
    Properties portNumberToWwnMapTable = new Properties();
    /**
     * Set true only when the probe returns the integer 1. It enables the switch, port and link
     * table reads; while it is false, default switch and product rows are written instead.
     */
    boolean fcMgmtMibImplemented = false;

    /* (non-Javadoc)
     * @see com.me.opstor.modelling.SANDeviceModeller#modelData(java.util.Properties, com.adventnet.nms.topodb.TopoAPI, com.me.opstor.framework.exception.StorageException)
     */
    @Override
    public boolean modelData(Properties moProps, TopoAPI topoApi,
                             StorageException exception) {
        out.info("[CiscoDataModeller-modelData] Modelling started...");
        // Stays false when modelFCSwitch throws, so a failure is reported only through the log and
        // the false return. The exception parameter is left untouched.
        boolean modelled = false;
        try {
           
                modelled = modelFCSwitch(moProps, topoApi);
            
        } catch (Exception e) {
            out.warning("[ CiscoDataModeller - modelData ] Exception while modelling the "
                    + moProps.getProperty("name")
                    + " as a CISCO Switch. Message = " + e.getMessage());
            out.throwing(e);

        }
        out.info("[CiscoDataModeller-modelData] Modelling completed successfully :: "
                + modelled);
        return modelled;
    }

    /* (non-Javadoc)
     * @see com.me.opstor.modelling.SANDeviceModeller#getErrorMessage()
     */
    @Override
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Expects name, ipAddress, type, pollInterval, credentialName and the SNMP settings used by
     * buildSNMPTarget in moProps. Returns true only when the interface-count get yields text other
     * than null or "NULL". Returns false before creating anything when the first multi-get gets no
     * response. Other exceptions propagate to modelData.
     */
    private boolean modelFCSwitch(Properties moProps, TopoAPI topoApi)
            throws Exception {

        String moName = moProps.getProperty("name");
        String ipAddress = moProps.getProperty("ipAddress");

        // Whatever path is taken, the finally block releases this target's resources.
        SnmpTarget target = new SANUtil().buildSNMPTarget(moProps);
        try {

        out.info("[ FcFaDataModeller - modelFCSwitch ] Switch SNMP Target = "
                + target);

        // Partial attempts let a multi-OID get return the variables that were answered even when
        // some OIDs fail. That is why single entries, such as index 3 below, are null-checked.
        target.setAttemptPartial(true);
        target.setObjectIDList(SWITCH_ATTRIBUTES);

        SnmpVar[] switchVarArr = target.snmpGetVariables();
        // No response at all: nothing has been created or written yet, so returning here leaves no
        // trace.
        if (switchVarArr == null) {
            out.info("[CiscoDataModeller-modelFCSwitch] Not able to get valid response from snmp agent "
                    + moProps.getProperty("name"));
            return false;
        }

        // Gives one string per variable, in SWITCH_ATTRIBUTES order, so indexes 0 to 5 below
        // follow that array.
        String[] switchResultArr = SnmpUtil.processResponse(switchVarArr);

        String productDescr = switchResultArr[0];
        String contact = switchResultArr[1];
        String devLocation = switchResultArr[2];
        // The WWN is built from the raw bytes of index 3 rather than the processed string; "Not
        // Available" is used when the agent omitted it.
        String wwn = switchVarArr[3] != null
                ? SnmpUtil.getWwnString(switchVarArr[3].toBytes()) : "Not Available";
        String zoneCount = switchResultArr[4];
        String sysName = switchResultArr[5];
        // Defaults to moName and is replaced by sysName when that is non-blank and not the "Not
        // Available" placeholder. It is used as the event source display name and as the prefix of
        // port display names, while the MO displayName stays moName.
        String switchDisName = moName;
        if(sysName != null && (!sysName.trim().equals("")) && 
        		(!sysName.trim().equals("Not Available")))
        	switchDisName = sysName;

        // String.valueOf turns a missing pollInterval into the text "null" rather than failing.
        Properties moObjProps = new Properties();
        moObjProps.put("name", moName);
        moObjProps.put("category", "FCSwitch");
        moObjProps.put("dnsName", WatchUtil.getDNSName(ipAddress));
        moObjProps.put("displayName", moName);
        moObjProps.put("type", moProps.getProperty("type"));
        moObjProps.put("pollInterval", String.valueOf(moProps
                .getProperty("pollInterval")));
        moObjProps.put("ipAddress", target.getTargetHost());
        moObjProps.put("modelId", OpStorModelManager.CISCO_FC_SWITCH);
        
        // Any version other than 3, v1 included, is recorded as "v2c" with the community string;
        // v3 stores the context and user name instead.
        if(target.getSnmpVersion() == 3){
        	moObjProps.put("isSNMP", true);
        	moObjProps.put("version", "v3");
        	moObjProps.put("snmpport", Integer.toString(target.getTargetPort()));
        	moObjProps.put("contextName", target.getContextName());
        	moObjProps.put("userName", target.getPrincipal());
        	moObjProps.put("timeout", Integer.toString(target.getTimeout()));
        	
        }
        else {
	        moObjProps.put("isSNMP", true);
	        moObjProps.put("version", "v2c");
	        moObjProps.put("snmpport", Integer.toString(target.getTargetPort()));
	        moObjProps.put("community", target.getCommunity());
	        moObjProps.put("timeout", Integer.toString(target.getTimeout()));
        }

        // moName is re-read from the created object. That value keys the database rows, the ports'
        // parentKey and every event that follows.
        ManagedObject mo = SANUtil.createMO(moObjProps);
        moName = mo.getName();
        // Written back into the caller's moProps, so the caller sees the created switch name.
        moProps.setProperty("parentMObj", mo.getName());

        // Collects every row for the switch, its ports, VSANs and links. It is persisted only once
        // at the end, so an exception before that leaves none of these rows in the database.
        DataObject switchSanObject = DataAccess.constructDataObject();
        long switchDeviceId = SANDBUtil.addSanManagedObjectRow(switchSanObject, moName, "NULL", devLocation,  ""+System.currentTimeMillis());
        
        FillCredentialDetails fillCredentDetails = new FillCredentialDetails();
        // The credential is resolved by name and mapped to the new switch device id.
        Long credentialID = fillCredentDetails.getCredentialID((String)moProps.get("credentialName"));        
        DiscoveryUtil.getInstance().addToStorageSNMPCredentialMap(switchDeviceId, credentialID);
        
        // Only the contact is known here; the other support fields get placeholders.
        SANDBUtil.addTechSupportInfoRow(switchSanObject,switchDeviceId, contact, "Not Available", "Not Available", "Not Available", "Not Available");
        SANDBUtil.addFcInfoRow(switchSanObject, switchDeviceId, wwn);
        

        // Get fcMgmtMibImplemented status . If 'implemented', 
        //relevant fcMgmt related information can be modelled
        target.setObjectID(".1.3.6.1.3.94.1.1.0");
        // A single get whose error code decides the outcome. Code 0 means the agent answered.
        SnmpVar uNumVar = target.snmpGetVariable();

        if (target.getErrorCode() == 0) {
            // Falls back to 0 when the value is not an integer, so only an explicit 1 sets the
            // flag.
            int uNumber = SnmpUtil.getIntValue(uNumVar, 0);
            if (uNumber == 1) {
                fcMgmtMibImplemented = true;
                out.info("[CiscoDataModeller-modelFCSwitch] FCMGMT is implemented . Hence relevant FCMGMT related information can modelled");
            }
        } else {
            out.warning("[CiscoDataModeller-modelFCSwitch] No Response for FCMGMT- uNumber : fcMgmtMib Not Implemented ");
        }

     // get fabricwwn
        target.setObjectID(".1.3.6.1.2.1.75.1.1.1.0");
        // Stays "Not Available" unless the get succeeds, and then becomes the WWN form of the
        // returned bytes.
        String fabricName = "Not Available";
        SnmpVar fabricNameVar = target.snmpGetVariable();
        if (target.getErrorCode() == 0) {
        	fabricName = SnmpUtil.getWwnString(fabricNameVar.toBytes());
        }
        
        if (fcMgmtMibImplemented) {
            target.setObjectIDList(FC_SWITCH_ATTRIBUTES);

            //retreive the rows of the table
            SnmpVarBind[][] switchVarBindTable = SnmpUtil
                    .rearrangeVarBindTableForHoles(target
                            .snmpGetAllVariableBindings(), FC_SWITCH_ATTRIBUTES,
                            0);

            // Exactly one row is expected. With zero or several rows, no switch or product row is
            // written at all, because the fallback rows later are written only when the flag is
            // false.
            if (switchVarBindTable != null
                    && switchVarBindTable.length == 1) {
                out.finer("[CiscoDataModeller-modelFCSwitch] FC_SWITCH_ATTRIBURES Retrieved");
                SnmpVar[] varArr = SnmpUtil
                        .getVariablesFromVarBinds(switchVarBindTable[0]);
                // Only a row whose index 0 equals 4 is modelled; any other value skips the switch,
                // product and application rows.
                if (varArr != null
                        && SnmpUtil.getIntValue(varArr[0], 0) == 4) {
                    String[] resultArr = SnmpUtil.processResponse(varArr);
                    // Defaults to 0 when index 4 is missing or not numeric.
                    int portCount = SnmpUtil.getIntValue(varArr[4], 0);
                    String operStatus = FcFaUtil.getSwitchOperStatus(resultArr[3]);
                    String model = resultArr[1];
                    String serialNo = resultArr[2];
                    String appUrl = resultArr[5];
                    String vendor = "Cisco";
                    String devDesc = vendor + " " + model;
                    String adminStatus = "unknown";
                    // Severity 5 is the only value for which no event is raised. Any other
                    // severity produces a switch status event carrying the oper status text.
                    int switchStatus = FcFaUtil.getSeverityFromStatus(resultArr[3]);
                    // Strips the column OID plus its trailing dot from the OID of column 6; the
                    // remaining instance suffix becomes the unit id.
                    String connUnitId = SnmpUtil.getInstanceString(switchVarBindTable[0][6], 
                    		FC_SWITCH_ATTRIBUTES[6]+".");
                    
                    if (switchStatus != 5) {
                        String eventMessage = "CISCO FC SWITCH OPERATIONAL STATUS : "
                                + operStatus;
                        Map<String, String> eventProps= new HashMap<String, String>();
                        eventProps.put("moName", moName);
                        eventProps.put("sourceMoName", moName);
                        eventProps.put("severity", ""+switchStatus);
                        eventProps.put("category", "FCSwitch");
                        eventProps.put("eventMsg", eventMessage);
                        eventProps.put("sourceDisplayName", switchDisName);
                        eventProps.put("componentName", "FCSwitch");
                        AbstractStorageStatusPoller.generateEvent(eventProps);
                    }

                    SANDBUtil.addProductInfoRow(switchSanObject, switchDeviceId, vendor, model, vendor, "-", devDesc, serialNo);
                    SANDBUtil.addFCSwitchRow(switchSanObject, switchDeviceId, "" + portCount, operStatus, adminStatus, fabricName);
                    SANDBUtil.addFcFaSwitchRow(switchSanObject, switchDeviceId, connUnitId, "-", "-", zoneCount);
                    SANDBUtil.addDeviceAppInterfaceRow(switchSanObject, switchDeviceId, "WebInterface", appUrl, "Not Available");

                }
            }
        }

        // get ifcount 
        target.setObjectID(".1.3.6.1.2.1.2.1.0");
        // snmpGet returns text, and the string "NULL" is treated as a failed get, just like null.
        String ifCountText = target.snmpGet();

        if (ifCountText != null && (!ifCountText.equals("NULL"))) {
            // Non-numeric text throws NumberFormatException, which propagates to modelData.
            // ifCount itself is only logged.
            int ifCount = Integer.parseInt(ifCountText);
            out.finest("[CiscoDataModeller-modelFCSwitch] " + moName
                    + " Switch if count = " + ifCount);
            int physicalIfCount = 0;
            target.setObjectIDList(PORT_ATTRIBUTES);
            SnmpVarBind[][] ciscoPortVarBindTable = SnmpUtil
                    .rearrangeVarBindTableForHoles(target
                    		.snmpGetAllVariableBindings(), PORT_ATTRIBUTES, 4);
            if (ciscoPortVarBindTable != null) {
                for(int i = 0; i < ciscoPortVarBindTable.length; i++) {
                	SnmpVarBind[] varBindsArr = ciscoPortVarBindTable[i];
                	if (varBindsArr != null) {
                		String[] resultArr = SnmpUtil.processResponse(varBindsArr);
                		// The port index is the instance suffix of the admin status column. Rows
                		// where it cannot be extracted are skipped.
                		String portIndex = SnmpUtil.getInstanceString(varBindsArr[0], PORT_ATTRIBUTES[0]+".");
                		if(portIndex != null) {
                			// The row position plus one is used only if the suffix is not an
                			// integer.
                			int iportIndex = i+1;

							try {
                				iportIndex = Integer.parseInt(portIndex);
							} catch (NumberFormatException e) {
							}
                			String portAdmStatus = CiscoUtil
									.getPortAdminStatus(resultArr[0]);
                			String portState = CiscoUtil
									.getPortOperStatus(resultArr[1]);
                			// Column 2 as a long, defaulting to 2000, divided by 1000 with integer
                			// division. For example, 16000 gives "16", a missing value gives "2"
                			// and 1500 gives "1". The result is stored with the unit "Gb/s".
                			String portSpeed = Long.toString(SnmpUtil
                					.getLongValue(varBindsArr[2].getVariable(),2000L)
                					/ 1000L);
                			String portVsanIndex = resultArr[3];
                			// Stays 0 when the VSAN column is missing or not numeric.
                			int vsanIndex = 0;
                			if(portVsanIndex != null) {
                			try {
								vsanIndex = Integer.parseInt(portVsanIndex);
							} catch (NumberFormatException e) {
							}
                			}
                			String portWWN = SnmpUtil.getWwnString(varBindsArr[4]
									.getVariable().toBytes());
									String portType = CiscoUtil.getPortType(resultArr[5]);
									
									String portChannelIndex = resultArr[6];
									out.finest("Port Channel Index "+resultArr[6]+varBindsArr[6]);
									String ifName = resultArr[7];
									String portDescr = resultArr[8];
									// Stays 0 when the channel column is not numeric, which
									// isPhysicalPort treats as "not in a channel".
									int iportChannelIndex = 0;
									try {
										iportChannelIndex = Integer
												.parseInt(portChannelIndex);
									} catch (NumberFormatException e) {
									}
									
									// Example: index 5 with channel 0 is kept, index 5 with
									// channel 9 is kept, and index 5 with channel 5 is excluded.
									// Only kept ports are counted and modelled.
									if(isPhysicalPort(iportIndex,
											iportChannelIndex)) {
										// Used only by the fallback switch row written when the
										// management MIB flag is false.
										physicalIfCount = physicalIfCount + 1;
										
										int portStatus = CiscoUtil
												.getPortSeverityFromStatus(resultArr[1]);
										// Named from the row position, not the agent's port index,
										// so names follow walk order. For example, the third row
										// on switch "sw1" becomes "sw1_PORT3".
										String portName = moName+"_PORT" + (i+1);
										String portDisName = portName;
										// The display name prefers a non-blank ifName, then the
										// description, then the generated port name.
										if(ifName != null && 
												(!ifName.trim().equals("")) && 
												(!ifName.trim().equals("Not Available")))
											portDisName = ifName;
										else if(portDescr != null && 
												(!portDescr.trim().equals("")) && 
												(!portDescr.trim().equals("Not Available")))
											portDisName = portDescr;
										
										// Example: ifName "fc1/1" with switch display name "core"
										// gives "core_fc1/1". With no name, "sw1_PORT3" becomes
										// "core_PORT3". replaceFirst treats moName as a regular
										// expression, so a dot in it matches any character.
										if(!portName.equals(portDisName)) {
											portDisName = switchDisName+"_"+portDisName;
										}
										else if(!switchDisName.equals(moName)){
											// The port name is generated from the switch moname while the switch
											// display name differs, so replace the moname with the display name
											portDisName = portDisName.replaceFirst(moName, switchDisName);
										}
										
										moObjProps = new Properties();
										moObjProps.put("name", portName);
										moObjProps.put("displayName", portDisName);
										moObjProps.put("type", "FCSwitchPort");
										moObjProps.put("pollInterval", String.valueOf(moProps.getProperty("pollInterval")));
										// parentKey ties the port object to the switch object
										// created above.
										moObjProps.put("parentKey", moName);
										moObjProps.put("ciscoPortIndex", portIndex);
										
										ManagedObject portMO = SANUtil.createMO(moObjProps);
										long discoveredTime = System.currentTimeMillis();
										// Each port gets its own device id, and the port, FC port
										// and FC info rows below are keyed by it.
										long portDeviceId = SANDBUtil.addSanManagedObjectRow(switchSanObject, portName, "NULL", devLocation,  ""+ discoveredTime);
										
										SANDBUtil.addPortRow(switchSanObject, portDeviceId, portIndex, portState,portSpeed, "Gb/s" );
										SANDBUtil.addFcPortRow(switchSanObject, portDeviceId, "-", portType, portDescr);
										SANDBUtil.addFcInfoRow(switchSanObject, portDeviceId, portWWN, portName, moName, "Fabric Switch");
										
										// Availability is updated immediately, outside the
										// DataObject, when either the admin or the oper status is
										// not ONLINE, case ignored.
										if(!portAdmStatus.equalsIgnoreCase("ONLINE") || !portState.equalsIgnoreCase("ONLINE")) {
											SANDBUtil.updateAvailabilityForMO(portName, 1, false);
										}
										
										// A port event needs both a non-5 severity and
										// ignorePortEvent being false.
										if (portStatus != 5 && !ignorePortEvent) {
											Map<String, String> eventProps= new HashMap<String, String>();
					                        eventProps.put("moName", portMO.getName());
					                        eventProps.put("sourceMoName",moName);
					                        eventProps.put("severity", ""+portStatus);
					                        eventProps.put("category", "FCSwitch");
					                        eventProps.put("eventMsg", "FC PORT OPERATIONAL STATUS : " + portState + " ADMIN STATUS : " + portAdmStatus);
					                        eventProps.put("sourceDisplayName", switchDisName);
					                        eventProps.put("componentName", "FCSwitchPort");
					                        AbstractStorageStatusPoller.generateEvent(eventProps);
										}
										// Only physical ports reach this list. Name-server links
										// are later kept only when their source WWN is in it.
										portWWNs.add(portWWN);
	                                    SANDBUtil.addFCSwitchPortRow(switchSanObject, switchDeviceId, portDeviceId);
	                                    SANDBUtil.addCiscoSwitchPortRow(switchSanObject, portDeviceId, portAdmStatus, vsanIndex);
	                                    out.finest("[CiscoDataModeller-modelFCSwitch] Successfully added "
	                                            +portName+" attributes to the DO");
									}
                		}
                	}
                }
            }
            // Without the management MIB, the switch row uses the physical port count and fixed
            // ONLINE statuses, and the product row uses the description from the first get.
            if(!fcMgmtMibImplemented) {
            	SANDBUtil.addFCSwitchRow(switchSanObject, switchDeviceId, ""+physicalIfCount, "ONLINE", "ONLINE", "-");
            	SANDBUtil.addProductInfoRow(switchSanObject, switchDeviceId, "Cisco", "CISCO MDS 9000", 
            			"Cisco", "-", productDescr, "-");
            }
            out.info("[CiscoDataModeller-modelFCSwitch] Successfully added "
                    + "the cisco switch DO to the DB");
            target.setObjectID(".1.3.6.1.4.1.9.9.282.1.1.1.0");
            String vsanCountText = target.snmpGet();
            int vsanCount = 0;
            try {
            	// Integer.parseInt throws NumberFormatException for null as well as for bad text,
            	// so a missing count means no VSAN requests.
            	vsanCount = Integer.parseInt(vsanCountText);
            } catch (NumberFormatException ne) {
            	
            }
            target.setObjectIDList(VSAN_ATTRIBUTES);
            // Issues one get-next on the VSAN columns per expected VSAN. A null reply simply skips
            // that iteration.
            for(int i=0; i < vsanCount; i++) {
            	SnmpVarBind[] varBindArr = target.snmpGetNextVariableBindings();
            	if (varBindArr != null) {
            		String[] resultArr = SnmpUtil.processResponse(varBindArr);
            		String vsanName = resultArr[0];
            		
            		// Taken from the instance suffix of the name column, found by stripping that
            		// column OID and its trailing dot.
            		int vsanIndex = CiscoUtil.getVsanIndex(varBindArr[0], 
            				".1.3.6.1.4.1.9.9.282.1.1.3.1.2.");
            		String mediaType = CiscoUtil.getVsanMediaType(resultArr[1]);
            		String adminStatus = CiscoUtil.getVsanAdminStatus(resultArr[2]);
            		int mtu = CiscoUtil.getVsanVarInt(resultArr[3]);
            		String loadBalancingType = CiscoUtil.getVsanLoadBalancingType(resultArr[4]);
            		boolean interOperMode = CiscoUtil.getVsanVarBoolean(resultArr[5]);
            		String operStatus = CiscoUtil.getVsanOperStatus(resultArr[6]);
            		int interOperVal = CiscoUtil.getVsanVarInt(resultArr[7]);
            		boolean inorderDelivery = CiscoUtil.getVsanVarBoolean(resultArr[8]);
            		long networkLat = CiscoUtil.getVsanVarLong(resultArr[9]);
            		// Checks the database for the switch id and VSAN index before adding, so
            		// repeated modelling does not duplicate a VSAN row.
            		if(!CiscoUtil.isVsanEntryExisting(switchDeviceId,vsanIndex)) {
            			SANDBUtil.addCiscoVsanRow(switchSanObject, switchDeviceId, vsanIndex, 
            					vsanName, mediaType, adminStatus, mtu, loadBalancingType, 
                			interOperMode, operStatus, interOperVal, inorderDelivery, networkLat);
            		}
            	}
            }
            
            out.info("[CiscoDataModeller-modelFCSwitch]  Retreive the Link / Host HBA info from name Server table");
            
            target.setObjectIDList(NS_LINK_ATTRIBUTES);

            //retreive the rows of the table
            SnmpVarBind[][] snmpVarBindTable = SnmpUtil.rearrangeVarBindTableForHoles(target.snmpGetAllVariableBindings(),
                    NS_LINK_ATTRIBUTES, 0);
            // Set once any name-server row converts to variables, whether or not it yields a link
            // or a node entry.
            boolean enableDiscoverNodesViaSwitchNs = false;
            if (snmpVarBindTable != null) {
            	out.info("[CiscoDataModeller-modelFCSwitch] Name Server table entries available");
            	for (int linkIdx = 0; linkIdx < snmpVarBindTable.length; linkIdx++) {
            		SnmpVar[] linkVarArr = SnmpUtil.getVariablesFromVarBinds(snmpVarBindTable[linkIdx]);
            		
            		if (linkVarArr != null) {
            			// Column 1 is the local port WWN checked against portWWNs; column 0 is the
            			// remote WWN.
            			if(linkVarArr[0] != null && linkVarArr[1] != null) {
            				String sourcePortWwn = SnmpUtil.getWwnString(linkVarArr[1].toBytes());
            				if(portWWNs.contains(sourcePortWwn)) {
            					String destPortWwn = SnmpUtil.getWwnString(linkVarArr[0].toBytes());
            					// A link is added only when no link already exists for that source
            					// WWN, so each source port keeps its first recorded link.
            					if(!SANDBUtil.isLinkExisting(sourcePortWwn)) {
            						out.finer("[CiscoDataModeller-modelFCSwitch]  update Links via fcNameServerTable: " + 
                                            sourcePortWwn + " -- " + destPortWwn);
            						SANDBUtil.addLinkRow(switchSanObject, sourcePortWwn, destPortWwn);
            					}
            				}
            			}
            			
            			// Called for every non-null row, whether or not a link was added.
            			updateTmpNodePropertiesTableViaNsVars(snmpVarBindTable[linkIdx], linkVarArr);

                        if (!enableDiscoverNodesViaSwitchNs) {
                            enableDiscoverNodesViaSwitchNs = true;
                        }
            		}
            	}
            }
            
            if(fcMgmtMibImplemented) {
	            // Get details from connUnitPortTable
	            target.setObjectIDList(FC_PORT_ATTRIBUTES);
	
	            SnmpVarBind[][] portVarBindTable = SnmpUtil
	                    .rearrangeVarBindTableForHoles(target
	                            .snmpGetAllVariableBindings(), FC_PORT_ATTRIBUTES,
	                            0);
	
	            if (portVarBindTable != null) {
	                out.finer("[CiscoDataModeller-modelFCSwitch] Retreved FC "
	                        + " connUnitPortTable ");
	                for (int portIdx = 0; portIdx < portVarBindTable.length; portIdx++) {
	                    SnmpVar[] portVarArr = SnmpUtil
	                            .getVariablesFromVarBinds(portVarBindTable[portIdx]);
	
	                    if (portVarArr != null) {
	                        String portWWN = SnmpUtil.getWwnString(portVarArr[0]);
	                        // The string "NULL" marks a missing port number.
	                        String portNumber = portVarArr[1].toString();
	                        if (!portWWN.equals("NotAvailable") && (!portNumber.equals("NULL"))) {
	                            // new Integer normalises the number, for example "007" to "7";
	                            // non-numeric text throws and aborts modelling.
	                            portNumberToWwnMapTable.setProperty(
	                                    new Integer(portNumber).toString(),
	                                    portWWN);
	                        }
	                    }
	                }
	            }
	
	            target.setObjectIDList(FC_LINK_ATTRIBUTES);
	            SnmpVarBind[][] linkVarBindTable = SnmpUtil
	                    .rearrangeVarBindTableForHoles(target
	                            .snmpGetAllVariableBindings(), FC_LINK_ATTRIBUTES,
	                            0);
	
	            if (linkVarBindTable != null) {
	                out.finer("[CiscoDataModeller-modelFCSwitch] Retrieved FC "
	                        + " connUnitLinkTable ");
	               
	                for (int linkIdx = 0; linkIdx < linkVarBindTable.length; linkIdx++) {
	                    SnmpVar[] linkVarArr = SnmpUtil
	                            .getVariablesFromVarBinds(linkVarBindTable[linkIdx]);
	
	                    if (linkVarArr != null) {
	                        // The raw port number text is used as the lookup key in the map built
	                        // above.
	                        String portNumber = linkVarArr[0].toString();
	                        if (!portNumber.equals("NULL")) {
	                            String sourcePortWwn = portNumberToWwnMapTable
	                                    .getProperty(portNumber);
	                            String destPortWwn = SnmpUtil.getWwnString(linkVarArr[1].toBytes());
	                            // Skipped when the port number has no mapped WWN or the remote WWN
	                            // is "Not Available".
	                            if (sourcePortWwn != null && (!destPortWwn.equals("Not Available"))) {
	                            	 if(!SANDBUtil.isLinkExisting(sourcePortWwn)) {
	                            	out.finer("[CiscoDataModeller-modelFCSwitch] update Links via connUnitLink: " + 
	                                        sourcePortWwn + " -- " + destPortWwn);
	                            	 SANDBUtil.addLinkRow(switchSanObject, sourcePortWwn, destPortWwn);
	                            }
	                         }
	                        }
	                     }
	              	}
	          	  }
            }
            
            // The single database write for everything collected in this call.
            DataAccess.add(switchSanObject);
            // The same DataObject is sent onward after the local write.
            ITOMEEDataTransfer.getInstance().sendData(switchSanObject, 376, 0, 2);
            out.info("[CiscoDataModeller-modelFCSwitch] Successfully added "
                    + "the cisco VSAN and Link Info to the DB");
            // Runs after persisting, so discovery sees the switch rows and the node table entries
            // filled from the name-server rows.
            if (enableDiscoverNodesViaSwitchNs) {
                NodeModeller.discoverNodesViaSwitchNameServerInfo();
            }
           return true;
        }
        return false;
        } finally {
            // Releases the SNMP session on every path: normal return, false return or exception.
            if (target != null) {
                target.releaseResources();
            }
        }
    }
    
    /**
     * Maps name-server columns by position: 7 is the node IP bytes, 5 the node WWN, 6 the node
     * symbolic name, 3 the port type, 0 the port WWN, 4 the port symbolic name and 2 the port id.
     * Entries go into NodeModeller's shared table as IP to Properties (node WWN to
     * NodeInfoProperties), each holding a port table keyed by port WWN. The first entry wins for
     * both nodes and ports.
     */
    void updateTmpNodePropertiesTableViaNsVars(SnmpVarBind[] spVarBindArr,
            SnmpVar[] varArr) {
        out.fine("CiscodataModeller: updateTmpNodePropertiesTableViaNsVar ");
        String[] nResultArr = SnmpUtil.processResponse(varArr);
        // Column 7 is cast to SnmpString and converted to an IPv4 address; when the column is
        // absent the IP is null.
        String nodeIp = varArr[7] == null ? null : BrocadeUtil.getIpv4AddressFromIpv6(
                ((SnmpString) varArr[7]).toByteString());
        String nodeWWN = SnmpUtil.getWwnString(varArr[5]);
        String nodeSymbName = nResultArr[6];
        String nPortType = BrocadeUtil.getNsPortType(varArr[3]);
        String nPortWWN = SnmpUtil.getWwnString(varArr[0]);
        String nPortSymbName = nResultArr[4];
        String swNsPortId = SnmpUtil.getStringVersion(varArr[2]);
        // The first varbind's OID is cut to start at the name column prefix, and is used only in
        // log messages.
        String swNsEntryIndex = spVarBindArr[0].getObjectID().toString();

        int idxPos = swNsEntryIndex.indexOf(".1.3.6.1.4.1.9.9.293.1.1.4.1.2");
        swNsEntryIndex = swNsEntryIndex.substring(idxPos);
        String portIp = null;

        Properties nodePropertiesTable = NodeModeller.getNodePropertiesTable();

        String ip4Address = null;
        // Without a node IP the entry is dropped, since portIp is null at this point.
        if (nodeIp != null) {
            ip4Address = nodeIp;
        } else {

            if (portIp == null) {
                out
                        .finest("Cisco Modeller :  Unable To add NodePropertiesTable entry for swNsEntryIndex : "
                                + swNsEntryIndex
                                + " as no valid IPV4 address available");
                return;
            }
            ip4Address = portIp;

        }

        // A node WWN and a port WWN are both required, because they key the nested tables.
        if (varArr[5] == null) {
            out
                    .finest("CiscoDataModeller :  Unable To add NodePropertiesTable entry for swNsEntryIndex : "
                            + swNsEntryIndex
                            + "  as no valid node WWN available ");
            return;
        }

        if (varArr[0] == null) {
            out
                    .finest("CiscoDataModeller :  Unable To add NodePropertiesTable entry for swNsEntryIndex : "
                            + swNsEntryIndex
                            + "  as no valid port WWN available ");
            return;

        }
        Properties nInfPropsTable = (Properties) nodePropertiesTable
                .get(ip4Address);
        // The first row seen for an IP creates its per-IP table and logs the node as a discovery
        // candidate.
        if (nInfPropsTable == null) {
            nInfPropsTable = new Properties();
            nodePropertiesTable.put(ip4Address, nInfPropsTable);
            out.finest("CiscoDataModeller : Added nodeInfoPropsTable for IP :"
                    + ip4Address + " Entry =" + nInfPropsTable);
            out
                    .info("CiscoDataModeller : Node identified for discovery via switch P :"
                            + ip4Address);

        }

        NodeInfoProperties nProps = (NodeInfoProperties) nInfPropsTable
                .get(nodeWWN);
        // An existing node entry is reused unchanged, so a later row for the same node WWN does
        // not overwrite its symbolic name.
        if (nProps == null) {
            nProps = new NodeInfoProperties();
            nProps.setProperty("ipAddress", ip4Address);
            nProps.setProperty("WWN", nodeWWN);
            nProps.setProperty("symbName", nodeSymbName);
            nInfPropsTable.put(nodeWWN, nProps);
            out
                    .finest("CiscoDataModeller : Added nodeInfoPropsTable fori nodeWWN :"
                            + nodeWWN + " Entry =" + nProps);

        }

        PortProperties portProps = new PortProperties();
        portProps.setProperty("portType", nPortType);
        portProps.setProperty("WWN", nPortWWN);
        portProps.setProperty("symbName", nPortSymbName);
        portProps.setProperty("portFcId", swNsPortId);

        if (portIp != null) {
            portProps.setProperty("ipAddress", ip4Address);
        }
        // A port already recorded under this node keeps its first properties; a duplicate row is
        // ignored.
        if (nProps.portPropertiesTable.get(nPortWWN) == null) {
            nProps.portPropertiesTable.put(nPortWWN, portProps);
            out.finest("CiscoDataModeller : Added portProps :" + portProps);

        }
    }
    
    /**
     * Returns false only when the port index equals its non-zero channel index. Channel 0
     * (including both being 0) and any differing values count as physical.
     */
    private boolean isPhysicalPort(int portIndex, int portChannelIndex) {
    	out.finest("Check for Physical Port -> Port Index " +
    			" "+portIndex + " PortChannelIndex "+portChannelIndex);
    	if(portChannelIndex == 0 || portIndex != portChannelIndex){
    		return true;
    	}
    	return false;
    }
}
