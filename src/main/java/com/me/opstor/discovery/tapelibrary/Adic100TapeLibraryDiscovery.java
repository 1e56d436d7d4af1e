/*
 * Identifies an ADIC tape library by probing a fixed list of OIDs from Adic100Util, in order, over
 * one SNMP target built by SANUtil. The first OID whose reply is usable ends the search, and its
 * list index and value are written back into the caller's deviceProps as scalarModelIndex and
 * displayName. When no OID answers, or an exception occurs, discover returns false and getErrorMsg
 * returns the recorded message.
 */
package com.me.opstor.discovery.tapelibrary;

import com.adventnet.nms.util.NmsUtil;
import com.adventnet.snmp.beans.SnmpTarget;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpVar;
import com.adventnet.snmp.snmp2.SnmpVarBind;
import com.me.opstor.common.SANLogger;
import com.me.opstor.discovery.SANDiscoveryInterface;
import com.me.opstor.framework.exception.StorageException;
import com.me.opstor.utils.Adic100Util;
import com.me.opstor.utils.SANUtil;

import java.util.Properties;

public class Adic100TapeLibraryDiscovery implements SANDiscoveryInterface{
	
	static SANLogger out = new SANLogger(Adic100TapeLibraryDiscovery.class.getName());
    private String errorMsg ="";
	
	@Override
	public boolean discover(Properties deviceProps,StorageException e) {
		out.info("[Adic100TapeLibraryDiscovery] Inside discover() method");
		boolean discovered = false;
		String result = null;
		String[] oIDList = Adic100Util.ADIC_S100_DISC_OID;
        SnmpTarget target = null;
        try {
          target = new SANUtil().buildSNMPTarget(deviceProps);
          
          for (int i=0 ;i<oIDList.length;i++) {
        	  target.setObjectID(oIDList[i]);
              // Cleared each pass so a value from an earlier OID cannot be taken for this one.
              result = null;
              out.info("[Adic100TapeLibraryDiscovery] OID :: "+oIDList[i]);
              SnmpVarBind varbind = target.snmpGetVariableBinding();
              if(varbind != null){
                  SnmpOID oid = varbind.getObjectID();
                  // The reply is used only when its OID starts with the requested OID text.
                  if(oid.toString().startsWith(oIDList[i])){
                      SnmpVar var = varbind.getVariable();
                      if (var != null)
                          result = var.toString();
                  }
              }
              out.info("[Adic100TapeLibraryDiscovery] Result :: "+result);
              // A missing value or the text "NULL" in any case moves on to the next OID.
              if (result == null || result.equalsIgnoreCase("NULL"))
                  continue;

              // Stored as a decimal string, so a match on the second OID gives "1".
              deviceProps.put("scalarModelIndex",""+i);
              // An empty reply still counts as discovered but leaves displayName unchanged.
              if (!result.equals(""))
            	  deviceProps.put("displayName",result);
              
              discovered = true;
              break;
          }
          
          if(!discovered){
            // The error string comes from the last OID tried.
            out.warning("[Adic100TapeLibraryDiscovery] varbind is null. Error :: "+target.getErrorString());
            errorMsg = "<br/>" + NmsUtil.GetString("opstor.server.discovery.snmpnotrunning");
          }
        }catch (Exception excp) {
            out.warning("[Adic100TapeLibraryDiscovery] Error occured in discovery process.......");
            out.throwing(excp);
            // Exceptions, including any from building the target, leave discovered false and store
            // the exception text instead of the localized message.
            errorMsg = excp.toString();
        }finally {
            if (target != null) {
                target.releaseResources();
            }
        }
        out.info("[Adic100TapeLibraryDiscovery] Adic100 discovery completed successfully... :: "+discovered);
		return discovered;
	}

	@Override
	public String getErrorMsg() {
		return errorMsg;
	}

}
