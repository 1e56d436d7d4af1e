/*
 * Discovers a MacroSAN device with one SNMP GET on a fixed OID, using a target built by SANUtil
 * from the device properties. Any returned value that is non-empty and not "NULL" counts as
 * success and becomes deviceName. For SNMPv3 a null first response is retried once. The target's
 * resources are released in the finally block.
 */
package com.me.opstor.discovery.raid;

import com.adventnet.nms.util.NmsUtil;
import com.adventnet.snmp.beans.SnmpTarget;
import com.adventnet.snmp.snmp2.SnmpVar;
import com.adventnet.snmp.snmp2.SnmpVarBind;
import com.me.opstor.common.SANLogger;
import com.me.opstor.discovery.SANDiscoveryInterface;
import com.me.opstor.framework.exception.StorageException;
import com.me.opstor.utils.SANUtil;

import java.util.Properties;

public class MacroSANDiscovery implements SANDiscoveryInterface {

	static SANLogger out = new SANLogger(MacroSANDiscovery.class.getName());
	private String errorMsg = "";

	@Override
	public boolean discover(Properties deviceProps, StorageException exception) {
		out.info("[MacroSANDiscovery]  Inside discover() method");
		boolean discovered = false;

		String[] oidList = { ".1.3.6.1.4.1.35904.1.2.1.1.0" };

		SnmpTarget target = null;
		try {
			target = new SANUtil().buildSNMPTarget(deviceProps);
			target.setObjectID(oidList[0]);
			out.info("[MacroSANDiscovery] OID :: " + oidList[0]);

			String result = "";
			SnmpVarBind snmpVarBind = target.snmpGetVariableBinding();

			// SNMPv3: the first request may fail while engine discovery completes. Retry once on failure.
			out.info("[MacroSANDiscovery] snmpVarBind :: " + snmpVarBind);
			// Only SNMPv3 gets the single retry; other versions make one attempt.
			if (snmpVarBind == null && target.getSnmpVersion() == 3) {
				out.info("[MacroSANDiscovery] SNMPv3 first attempt failed (engine discovery in progress), retrying...");
				snmpVarBind = target.snmpGetVariableBinding();
				out.info("[MacroSANDiscovery] snmpVarBind on retry :: " + snmpVarBind);
			}

			if (snmpVarBind != null) {
				SnmpVar var = snmpVarBind.getVariable();

				out.info("[MacroSANDiscovery] var :: " + var);

				if (var != null) {
					result = var.toString();
					out.info("Test Connection Response is  : " + result);
				}
			}
			out.info("[MacroSANDiscovery] Result :: " + result);

			// result starts as "" and is only replaced by a variable's toString, so the checks
			// that matter are the empty and case-insensitive "NULL" ones.
			if (result != null && !result.equalsIgnoreCase("NULL") && !result.isEmpty()) {
				discovered = true;
			}

			if (discovered) {
				// The returned value itself becomes the device name.
				deviceProps.setProperty("deviceName", result);
			} else {
				out.warning("[MacroSANDiscovery] varbind is null. Error :: " + target.getErrorString());

				errorMsg = NmsUtil.GetString("SNMP is not running on the device.");
			}
		} catch (Exception e) {
			out.warning("[MacroSANDiscovery] Error occurred in discovery process .........");
			out.throwing(e);
			// Any exception replaces errorMsg with the exception's toString.
			errorMsg = e.toString();
		} finally {
			// Runs on every path once the target exists, including after exceptions thrown later.
			if (target != null) {
				target.releaseResources();
			}
		}

		return discovered;
	}

	@Override
	public String getErrorMsg() {
		return errorMsg;
	}

}
