/*
 * Collects SMI-S component data for one managed object and stores it. test hands the object's
 * Properties to SMISDataCollectorImpl, which fills an insertion-ordered component map. It then
 * adds moName and deviceId to the same Properties for StatusPollHelperImpl, which writes the map
 * into a new DataObject that is updated and sent through ITOMEEDataTransfer.
 */
package com.me.opstor.statuspoll.raid;

import com.adventnet.nms.netwatch.UserTester;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.me.opmanager.extranet.remote.communication.fw.ITOMEEDataTransfer;
import com.me.opstor.common.SANLogger;
import com.me.opstor.common.components.ComponentModel;
import com.me.opstor.datacollector.SMISDataCollector;
import com.me.opstor.datacollector.SMISDataCollectorImpl;
import com.me.opstor.statuspoll.helper.StatusPollHelper;
import com.me.opstor.statuspoll.helper.StatusPollHelperImpl;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

public class SMISPoller implements UserTester {
	/**
	 * Replaced on every test call; only the last call's instances are kept.
	 */
	private SMISDataCollector collector = null;
	private StatusPollHelper statusPollHelper;
	private SANLogger out = new SANLogger(SMISPoller.class.getName());

	public int test(ManagedObject mObj, TopoAPI topoApi) {
		Properties moProps = mObj.getProperties();
		try {
			Map<String, ComponentModel> componentMap = new LinkedHashMap<>();
			collector = new SMISDataCollectorImpl(moProps, componentMap);
			collector.updateComponent();
			long deviceId = mObj.getMoID();
			// These keys are added to the shared Properties after updateComponent has run and
			// before the helper is built.
			moProps.setProperty("moName", mObj.getName());
			moProps.setProperty("deviceId", "" + deviceId);
			DataObject smiDO = DataAccess.constructDataObject();
			statusPollHelper = new StatusPollHelperImpl(moProps);
			statusPollHelper.updateComponentInfo(smiDO, componentMap);
			DataAccess.update(smiDO);
			ITOMEEDataTransfer.getInstance().sendData(smiDO, 376, 1, 2);
		} catch (Exception e) {
			out.warning("[ SMISPoller - test ] Exception while adding the component information. Message = "
					+ e.getMessage());
			out.throwing(e);
		}
		// Returns 0 whether or not the poll succeeded; failures appear only in the log.
		return 0;
	}

}
