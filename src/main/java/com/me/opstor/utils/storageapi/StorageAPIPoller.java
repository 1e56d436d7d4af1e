/*
 * Polls API-based storage devices. The public collectData hands the entries to the storage
 * scheduler, and the background run reads the device's properties, instantiates the poller class
 * they name, fetches its data and passes it on for processing. testMonitor runs one fetch
 * synchronously and returns only its first result. One StorageException object is shared by the
 * util, every poller and the final log line of each run.
 */
package com.me.opstor.utils.storageapi;

import com.adventnet.me.opmanager.server.StorageScheduler;
import com.adventnet.me.opmanager.simulatedata.SimulateData;
import com.adventnet.nms.poll.ProtocolProvider;
import com.me.opstor.common.SANLogger;
import com.me.opstor.constants.StorageInstanceBuilder;
import com.me.opstor.framework.exception.StorageException;
import com.me.opstor.performance.StoragePoller;

import java.util.List;
import java.util.Properties;
import java.util.Vector;

public class StorageAPIPoller extends StoragePoller implements ProtocolProvider {

     static SANLogger out = new SANLogger(StorageAPIPoller.class.getName());
     private StorageException exception=new StorageException();
     private StorageAPIUtil storageApiUtil=new StorageAPIUtil(exception);
    /**
     * Common Poller for all RESTAPI supported devices
     *
     * @param pds List of pollable MO's from monitor
     */
    public void collectData(Vector pds) {
        out.info("Inside StorageAPIPoller");
        // Captured before scheduling, so the time passed on is when the request arrived, not when
        // the task runs.
        long timeVal= System.currentTimeMillis();
        Vector pdatas=pds;
        try {
            if (pdatas == null || pdatas.size() == 0) {
                return;
            }
            // Runs the collection asynchronously; this method returns at once, and only scheduling
            // failures reach its catch.
            StorageScheduler.getInstance().scheduleNow(new Runnable() {
                @Override
                public void run() {
                    collectData(pdatas, timeVal);
                }
            });

        } catch (Exception ex) {
            out.throwing(ex);
        }
    }

    public void collectData(Vector pdatas, long timeAfterCollection) {
        List<StorageDataCollectionObject> list=null;
        try {
        Properties moDetails=storageApiUtil.getMODetails(pdatas);
        if (moDetails == null || moDetails.isEmpty()) {
            out.warning("moDetails is null or it is empty");
            return;
        }
        StorageInstanceBuilder storageInstanceBuilder=new StorageInstanceBuilder(moDetails);
        exception.setIpAndType(storageInstanceBuilder.ipAddress, StorageException.PollingType.DataCollection);
        // Created by reflection from the PollerName property, so the class needs an accessible
        // no-argument constructor; a missing property makes toString throw, which the outer catch
        // logs.
        StorageApiPollerInterface sap=(StorageApiPollerInterface)Class.forName(moDetails.get("PollerName").toString()).newInstance();
        // In simulation mode the poller just built is discarded and the simulator poller is used
        // instead.
        if (SimulateData.simulateStorageData) {
                   sap = (StorageApiPollerInterface) Class.forName("com.me.opstor.simulator.StorageSimulatorPoller").newInstance();
        }
        try {
        list = sap.getData(pdatas,storageInstanceBuilder,exception,storageApiUtil);
        } finally {
        // Reached whether or not getData throws.
        sap.closeConnection();
        }
                // Runs even when getData returned null, passing along the collection time captured
                // by the public collectData.
                storageApiUtil.processCollectedData(list, timeAfterCollection, storageInstanceBuilder.moName);
        } catch (Exception e) {
            out.warning("Exception occured in StorageAPIPoller, CollectData , Message : " + e.getMessage());
            out.throwing(e);
            exception.addMonitorException(e.getMessage());
        } finally {
            out.warning(exception.toString());
        }
    }

    @Override
    public StorageDataCollectionObject testMonitor(Vector pdatas) {
        StorageDataCollectionObject sdco = null;
        try {
            Properties moDetails=storageApiUtil.getMODetails(pdatas);
            List<StorageDataCollectionObject> list = null;
            list = getDataFromDevice(pdatas, moDetails, exception);
            if (list != null && !list.isEmpty()) {
                sdco = list.get(0);//To check only 1 monitor.
            }
        } catch (Exception e) {
            out.throwing(e);
        } finally {
            out.warning(exception.toString());
        }
        return sdco;
    }

}
