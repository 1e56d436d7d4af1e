package com.me.opstor.connector.adapter.api;

import com.me.opstor.connector.StorageAdapter;
import com.me.opstor.constants.OpStorModelManager;
import com.me.opstor.framework.StorageObject;
import com.me.opstor.framework.exception.StorageException;

import java.util.List;
import java.util.Properties;

/**
 * The Lenovo storage families, picked by model id: the DG/DM series run ONTAP (NetappOntapUtil),
 * the DS series answer like HPE MSA (HPEMSAApiUtil). The module has no util for the other Lenovo
 * models, so they are reported as not supported.
 */
public class LenovoStorageAdaptor implements StorageAdapter {

	private final StorageAdapter adapter;

	public LenovoStorageAdaptor(Properties deviceProps, StorageException exception) throws Exception {
		String modelId = deviceProps.getProperty("modelId");
		if (OpStorModelManager.LENOVO_DG_DM_SERIES.equals(modelId)) {
			adapter = new NetappOntapAdapter(deviceProps, exception);
		} else if (OpStorModelManager.LENOVO_DS_SERIES.equals(modelId)) {
			adapter = new HPEMSAAdapter(deviceProps, exception);
		} else {
			String message = deviceProps.getProperty("devicetype") + " (model id " + modelId + ") is not supported";
			exception.addCriticalException(1001, message);
			throw new Exception(message);
		}
	}

	@Override
	public boolean testConnection() throws Exception {
		return adapter.testConnection();
	}

	@Override
	public List<StorageObject> modelRaid() throws Exception {
		return adapter.modelRaid();
	}

	@Override
	public void closeConnection() {
		adapter.closeConnection();
	}
}
