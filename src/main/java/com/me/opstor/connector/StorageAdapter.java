package com.me.opstor.connector;

import com.me.opstor.framework.StorageObject;

import java.util.List;

/**
 * One device family's connection: test the connection, read the inventory, close.
 */
public interface StorageAdapter {

	boolean testConnection() throws Exception;

	List<StorageObject> modelRaid() throws Exception;

	void closeConnection();
}
