/*
 * Discovers a NetApp ONTAP cluster by creating a NetappOntapAdapter, running its testConnection
 * and then closing the connection. The test result is returned; an exception appends a message
 * that names devicetype to errorMsg.
 */
package com.me.opstor.discovery.raid;

import com.me.opstor.common.SANLogger;
import com.me.opstor.connector.StorageAdapter;
import com.me.opstor.connector.adapter.api.NetappOntapAdapter;
import com.me.opstor.discovery.SANDiscoveryInterface;
import com.me.opstor.framework.exception.StorageException;

import java.util.Properties;

public class NetappOntapClusterDiscovery implements SANDiscoveryInterface{
	private static SANLogger out = new SANLogger(NetappOntapClusterDiscovery.class.getName());
	private String errorMsg="";

	@Override
	public boolean discover(Properties deviceProps, StorageException exception) {
		boolean discovered = false;
		out.info("Inside discover()");
		try{
			StorageAdapter api=new NetappOntapAdapter(deviceProps, exception);
			// discovered is assigned before the close, so if closeConnection throws, the method
			// still returns the test result while also appending an error message.
			discovered=api.testConnection();
			// Reached only when testConnection returns normally; when it throws, this method does
			// not close the connection.
			api.closeConnection();
		}catch(Exception e){
			errorMsg += "Problem while discovering "+deviceProps.getProperty("devicetype");
			out.throwing(e);
		}
		out.info(" Discovery process completed : "+ discovered);
		return discovered;
	}

	@Override
	public String getErrorMsg() {
		return errorMsg;
	}
}
