package com.me.opstor.status;

import com.me.opstor.constants.OpStorModelManager;
import com.me.opstor.framework.component.StorageStatusSummary;
import com.me.opstor.utils.storageapi.StorageAPIConstants;

import java.util.Arrays;
import java.util.List;

/**
 * Maps a device family's component states to the module's status values; one per device util,
 * chosen by the device's model id.
 */
public class StorageComponentStatus {

	private static final List<String> ONLINE_STATES = Arrays.asList("online", "ok", "healthy", "normal", "up", "ready", "operational", "available", "ftol");
	private static final List<String> SPARE_STATES = Arrays.asList("spare", "empty");
	private final int modelId;

	public StorageComponentStatus(int modelId) {
		this.modelId = modelId;
	}

	/**
	 * Counts the state in the summary and returns its status code (StorageAPIConstants
	 * ONLINE_STATUS, OFFLINE_STATUS or SPARE_STATUS, which is also the index into
	 * DiskComponent.diskOnlineStatus). A state that is not known as online or spare is offline.
	 */
	public int setComponentStatus(StorageStatusSummary summary, String status) {
		int code = getStatusCode(summary.getSummaryType(), status);
		summary.addStatus(code);
		return code;
	}

	private int getStatusCode(int componentType, String status) {
		if (status == null) {
			return StorageAPIConstants.OFFLINE_STATUS;
		}
		String state = status.trim().toLowerCase();
		if (OpStorModelManager.HPE_PRIMERA_STORAGE.equals(String.valueOf(modelId))) {
			// Numeric states: 1 is normal (a port's link state 4 is ready), a disk's 3 is new.
			if (state.equals(componentType == StorageAPIConstants.PORT_COMPONENT ? "4" : "1")) {
				return StorageAPIConstants.ONLINE_STATUS;
			}
			return componentType == StorageAPIConstants.DISK_COMPONENT && state.equals("3") ? StorageAPIConstants.SPARE_STATUS : StorageAPIConstants.OFFLINE_STATUS;
		}
		if (ONLINE_STATES.contains(state)) {
			return StorageAPIConstants.ONLINE_STATUS;
		}
		return SPARE_STATES.contains(state) ? StorageAPIConstants.SPARE_STATUS : StorageAPIConstants.OFFLINE_STATUS;
	}
}
