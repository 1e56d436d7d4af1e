/*
 * Collects data from a storage device in the background and also answers one-off test requests.
 * collectData(Vector) stamps the request time and hands the work to StorageScheduler, whose task
 * calls collectData(Vector, long). That method resolves MO details from the poll data, loads the
 * configured or simulator poller, fetches data and passes it with the timestamp and MO name to
 * processCollectedData. testMonitor reuses the inherited getDataFromDevice and keeps only the
 * first result. One storageApiUtil and one exception instance are shared by every call on a poller
 * object, and the exception's state is logged after each run.
 */
package com.me.opstor.performance;

import com.adventnet.me.opmanager.server.StorageScheduler;
import com.adventnet.me.opmanager.simulatedata.SimulateData;
import com.adventnet.nms.poll.ProtocolProvider;
import com.me.opstor.common.SANLogger;
import com.me.opstor.constants.StorageInstanceBuilder;
import com.me.opstor.framework.exception.StorageException;
import com.me.opstor.utils.storageapi.StorageAPIUtil;
import com.me.opstor.utils.storageapi.StorageApiPollerInterface;
import com.me.opstor.utils.storageapi.StorageDataCollectionObject;

import java.util.List;
import java.util.Properties;
import java.util.Vector;

public class StorageSMIPoller extends StoragePoller implements ProtocolProvider {

	static SANLogger out = new SANLogger(StorageSMIPoller.class.getName());
	private StorageException exception = new StorageException();
	private StorageAPIUtil storageApiUtil = new StorageAPIUtil(exception);

	/**
	 * timeVal is captured before scheduling, so processed data carries the request time rather
	 * than the later run time; null or empty input schedules nothing.
	 */
	public  void collectData(Vector pdatas) {
		out.info("Inside StorageSMIPoller");
		long timeVal=System.currentTimeMillis();
		if (pdatas == null || pdatas.size() == 0) {
			return;}
		try {
			StorageScheduler.getInstance().scheduleNow(new Runnable() {
				@Override
				public void run() {
					collectData(pdatas,timeVal);					
				}
			});
		} catch (Exception e) {
			out.throwing(e);
		}
	}	

	public void collectData(Vector pdatas, long timeVal) {

		StorageInstanceBuilder builder = null;
		StorageApiPollerInterface sap = null;		
		try {
			Properties moDetails =storageApiUtil.getMODetailsForSMI(pdatas);
			if (moDetails == null || moDetails.isEmpty()) {
				out.warning("moDetails is null or it is empty");
				return;
			}
			builder = new StorageInstanceBuilder(moDetails);
			sap = (StorageApiPollerInterface) Class.forName(moDetails.get("PollerName").toString()).newInstance();
			if(SimulateData.simulateStorageData){
				sap = (StorageApiPollerInterface) Class.forName("com.me.opstor.simulator.StorageSimulatorPoller").newInstance();
			}
			// Unlike the base class, this tags the exception only after both poller classes have
			// been loaded.
			exception.setIpAndType(builder.ipAddress,StorageException.PollingType.DataCollection);	

			// The poller's result goes straight to processCollectedData together with the request
			// time and the builder's MO name.
			storageApiUtil.processCollectedData(sap.getData(pdatas, builder,exception, storageApiUtil),timeVal,builder.moName);

		} catch (Exception e) {
			out.throwing(e);
		}
		finally{
			// Runs on every path, including the early return for missing MO details.
			out.warning(exception.toString());
		}		
	}

	@Override
	public StorageDataCollectionObject testMonitor(Vector pdatas) {		
		StorageDataCollectionObject sdco = null;
		try {
			Properties moDetails = storageApiUtil.getMODetailsForSMI(pdatas);
			List<StorageDataCollectionObject> list = getDataFromDevice(pdatas, moDetails, exception);
			if ( list != null && !list.isEmpty()) {
				sdco = list.get(0);
			} 
		} catch (Exception e) {
			out.throwing(e);
		}
		finally{
			out.warning(exception.toString());
		}
		return sdco;
	}	
}
