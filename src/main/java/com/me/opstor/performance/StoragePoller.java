/*
 * Base for storage pollers: subclasses supply testMonitor, and getDataFromDevice runs one
 * collection pass. It builds device details from the managed object properties and creates the
 * poller class named under "PollerName" by reflection, or the simulator poller when simulation is
 * on, then asks that poller for data. The created poller's connection is closed in finally, and
 * any exception is logged and yields null.
 */
package com.me.opstor.performance;

import com.adventnet.me.opmanager.simulatedata.SimulateData;
import com.me.opstor.common.SANLogger;
import com.me.opstor.constants.StorageInstanceBuilder;
import com.me.opstor.framework.exception.StorageException;
import com.me.opstor.utils.storageapi.StorageAPIUtil;
import com.me.opstor.utils.storageapi.StorageApiPollerInterface;
import com.me.opstor.utils.storageapi.StorageDataCollectionObject;

import java.util.List;
import java.util.Properties;
import java.util.Vector;

public abstract class StoragePoller {

	private SANLogger out = new SANLogger(StoragePoller.class.getName());
	protected StorageException exception = new StorageException();

	public abstract StorageDataCollectionObject testMonitor(Vector pdatas);

	public List<StorageDataCollectionObject> getDataFromDevice(Vector pdatas, Properties moDetails, StorageException exception) {
		List<StorageDataCollectionObject> dataObjectsList = null;
		StorageApiPollerInterface sap = null;
		StorageAPIUtil storageApiUtil = new StorageAPIUtil(exception);
		try {
			// Missing details give null rather than an empty list, so callers must null-check the
			// result.
			if (moDetails == null || moDetails.isEmpty()) {
				out.warning("moDetails is null or it is empty");
				return dataObjectsList;
			}
			StorageInstanceBuilder builder = new StorageInstanceBuilder(moDetails);
			// The exception is tagged with the device IP and the DataCollection type before the
			// poller runs, so errors it records point at this device.
			exception.setIpAndType(builder.ipAddress,StorageException.PollingType.DataCollection);
			sap = (StorageApiPollerInterface) Class.forName(moDetails.get("PollerName").toString()).newInstance();
			// The configured class is still loaded first, so an unloadable PollerName fails even
			// when simulation would replace it.
			if(SimulateData.simulateStorageData){
				sap = (StorageApiPollerInterface) Class.forName("com.me.opstor.simulator.StorageSimulatorPoller").newInstance();
			}
			dataObjectsList = sap.getData(pdatas, builder,exception, storageApiUtil);

		} catch (Exception e) {
			out.throwing(e);
		} finally {
			// sap stays null when reflection failed, so closeConnection is only called on a poller
			// that was actually created.
			if (sap != null) {
				sap.closeConnection();
			}
		}
		return dataObjectsList;
	}

}
