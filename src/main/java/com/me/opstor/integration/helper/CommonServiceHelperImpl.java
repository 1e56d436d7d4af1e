/*
 * Finds a managed object by name through the topology API and returns its modelId user property,
 * or null when no object has that name.
 */
package com.me.opstor.integration.helper;

import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;

/**
 * Lookups on storage managed objects.
 */
public class CommonServiceHelperImpl {

	public String getModelIdFromMoName(String moName) throws Exception {
		ManagedObject mo = ((TopoAPI) NmsUtil.getAPI("TopoAPI")).getByName(moName);
		return mo == null ? null : mo.getUserProperty("modelId");
	}
}
