/*
 * Runs a connection test for Inspur storage by building an InspurStorageAdapter from the device
 * properties and returning its testConnection result. Any exception gives false and appends a
 * fixed message to errorMsg.
 */
package com.me.opstor.discovery.raid;

import com.me.opstor.common.SANLogger;
import com.me.opstor.connector.StorageAdapter;
import com.me.opstor.connector.adapter.api.InspurStorageAdapter;
import com.me.opstor.discovery.SANDiscoveryInterface;
import com.me.opstor.framework.exception.StorageException;

import java.util.Properties;

public class InspurStorageTestConnection implements SANDiscoveryInterface {
	
	private static SANLogger out = new SANLogger(InspurStorageTestConnection.class.getName());
	/**
	 * Stays null until a failure, so getErrorMsg returns null after a successful test or one that
	 * simply returns false.
	 */
	private String errorMsg = null;

	@Override
	public boolean discover(Properties deviceProps, StorageException exception) {
		boolean discovered = false;
		out.info("Inside InspurStorage Test Connection()");
		try{
			StorageAdapter api=new InspurStorageAdapter(deviceProps, exception);
			discovered=api.testConnection();
		}catch(Exception e){
			// The null check avoids a leading "null" in the text; repeated failures on one
			// instance are concatenated.
			errorMsg = (errorMsg == null ? "" : errorMsg) + "Problem while discovering Inspur Storage";
			out.throwing(e);
		}
		out.info(" Test connection completed : "+ discovered);
		return discovered;
	}

	@Override
	public String getErrorMsg() {
		return errorMsg;
	}
}
