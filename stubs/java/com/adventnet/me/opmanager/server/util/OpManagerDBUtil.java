// Stand-in for the host's database helper.
package com.adventnet.me.opmanager.server.util;

import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;

public class OpManagerDBUtil {

	private static final OpManagerDBUtil INSTANCE = new OpManagerDBUtil();

	public static OpManagerDBUtil getInstance() {
		return INSTANCE;
	}

	public String getIPAddress(String moName) throws Exception {
		ManagedObject mo = ((TopoAPI) NmsUtil.getAPI("TopoAPI")).getByName(moName);
		return mo == null ? null : mo.getIpAddress();
	}
}
