/*
 * Gathers performance data via a fresh InspurUtil: a failed API connection test yields null,
 * otherwise the monitors collected for the given entries are returned.
 */
package com.me.opstor.utils.storageapi;

import com.me.opstor.common.SANLogger;
import com.me.opstor.connector.util.api.InspurUtil;
import com.me.opstor.constants.StorageInstanceBuilder;
import com.me.opstor.framework.exception.StorageException;

import java.util.List;
import java.util.Vector;

public class InspurAPIPoller implements StorageApiPollerInterface{
    private InspurUtil util;
    private final SANLogger out = new SANLogger(InspurAPIPoller.class.getName());

    @Override
    public List<StorageDataCollectionObject> getData(Vector pdatas, StorageInstanceBuilder storageInstanceBuilder, StorageException exception, StorageAPIUtil restApiUtil) {
        try {
            // Replaced on every getData call, so the field only holds the helper of the latest
            // collection.
            this.util = new InspurUtil(storageInstanceBuilder, exception, restApiUtil);
            if(!util.testAPIConnection()){
                return null;
            }
            return util.getPerformanceMonitors(pdatas);
        } catch (Exception exp) {
            out.throwing(exp);
        }
        return null;
    }

    @Override
    public void closeConnection() {
    
    }
    
}
