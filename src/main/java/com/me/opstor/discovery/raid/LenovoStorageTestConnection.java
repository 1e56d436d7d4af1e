/*
 * Runs a connection test through LenovoStorageAdaptor and returns its testConnection result, or
 * false when an exception occurs. The devicetype property only labels log and error text.
 */
package com.me.opstor.discovery.raid;

import com.me.opstor.common.SANLogger;
import com.me.opstor.connector.StorageAdapter;
import com.me.opstor.connector.adapter.api.LenovoStorageAdaptor;
import com.me.opstor.discovery.SANDiscoveryInterface;
import com.me.opstor.framework.exception.StorageException;

import java.util.Properties;

public class LenovoStorageTestConnection implements SANDiscoveryInterface {

    /**
     * Starts empty and gains one message per failed call on the same instance, with no separator
     * between messages.
     */
    private String errorMsg = "";
    private static SANLogger out = new SANLogger(LenovoStorageTestConnection.class.getName());
    @Override
    public boolean discover(Properties moProps, StorageException exception) {
        StorageAdapter adapter;
        boolean discovered = false;
        // getProperty gives null when devicetype is absent, so the log line then shows "null".
        out.info("Inside "+moProps.getProperty("devicetype")+" TestConnection discover()");
        try{
            adapter=new LenovoStorageAdaptor(moProps, exception);
            discovered=adapter.testConnection();
        }catch(Exception e){
            errorMsg += "Problem while discovering "+moProps.getProperty("devicetype");
            out.throwing(e);
        }
        return discovered;

    }

    @Override
    public String getErrorMsg() {
        return errorMsg;
    }

}
