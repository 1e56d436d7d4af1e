// Stand-in for the host's SNMP session registry: hands out the session a utility's targets share.
package com.adventnet.me.opmanager.server.snmp;

import com.adventnet.snmp.snmp2.SnmpSession;

public class OPMSnmpAPIUtil {

	private static final OPMSnmpAPIUtil INSTANCE = new OPMSnmpAPIUtil();

	// Targets open their own sockets here, so one empty session serves every utility name.
	private final SnmpSession session = new SnmpSession();

	public static OPMSnmpAPIUtil getInstance() {
		return INSTANCE;
	}

	public SnmpSession getSnmpSessionForUtility(String utilityName) {
		return session;
	}
}
