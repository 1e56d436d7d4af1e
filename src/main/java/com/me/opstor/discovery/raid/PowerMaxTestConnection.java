/*
 * Runs a connection test for Dell PowerMax through PowerMaxAdaptor and returns its testConnection
 * result. An exception gives false and appends a fixed message to errorMsg.
 */
package com.me.opstor.discovery.raid;

import com.me.opstor.common.SANLogger;
import com.me.opstor.connector.StorageAdapter;
import com.me.opstor.connector.adapter.api.PowerMaxAdaptor;
import com.me.opstor.discovery.SANDiscoveryInterface;
import com.me.opstor.framework.exception.StorageException;

import java.util.Properties;

public class PowerMaxTestConnection implements SANDiscoveryInterface {

	/**
	 * Starts empty and gains one fixed message per failed call on the same instance, with no
	 * separator between messages.
	 */
	private String errorMsg = "";
	private static SANLogger out = new SANLogger(PowerMaxTestConnection.class.getName());
	@Override
	public boolean discover(Properties moProps, StorageException exception) {
		StorageAdapter adapter;
		boolean discovered = false;
		out.info("Inside Dell PowerMax discover()");
		try{
			adapter=new PowerMaxAdaptor(moProps, exception);
			discovered=adapter.testConnection();
		}catch(Exception e){
			errorMsg += "Problem while discovering Dell PowerMax";
			out.throwing(e);
		}
		return discovered;
	}

	@Override
	public String getErrorMsg() {
		return errorMsg;
	}

}
