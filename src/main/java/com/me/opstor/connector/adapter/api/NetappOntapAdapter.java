package com.me.opstor.connector.adapter.api;

import com.me.opstor.connector.StorageAdapter;
import com.me.opstor.connector.util.api.NetappOntapUtil;
import com.me.opstor.constants.StorageInstanceBuilder;
import com.me.opstor.framework.StorageObject;
import com.me.opstor.framework.exception.StorageException;
import com.me.opstor.utils.storageapi.StorageAPIUtil;

import java.util.List;
import java.util.Properties;

/**
 * ONTAP cluster over its REST API (or its XML API when the host disables REST), carried out by
 * NetappOntapUtil. REST keeps no session; the XML API connection is closed by the util.
 */
public class NetappOntapAdapter implements StorageAdapter {

	private final NetappOntapUtil util;

	public NetappOntapAdapter(Properties deviceProps, StorageException exception) throws Exception {
		StorageInstanceBuilder builder = new StorageInstanceBuilder(deviceProps);
		this.util = new NetappOntapUtil(builder, exception, new StorageAPIUtil(exception));
	}

	/** True when the cluster reports its ONTAP version. */
	@Override
	public boolean testConnection() throws Exception {
		return util.testConnection();
	}

	@Override
	public List<StorageObject> modelRaid() throws Exception {
		return util.modelRaid();
	}

	@Override
	public void closeConnection() {
		util.closeConnection();
	}
}
