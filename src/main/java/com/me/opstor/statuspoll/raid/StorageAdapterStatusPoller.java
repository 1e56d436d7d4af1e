package com.me.opstor.statuspoll.raid;

import com.adventnet.me.opmanager.server.util.CredentialsUtil;
import com.adventnet.nms.netwatch.UserTester;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.me.opstor.common.SANLogger;
import com.me.opstor.connector.StorageAdapter;
import com.me.opstor.connector.adapter.StorageAdapterFactory;
import com.me.opstor.framework.StorageObject;
import com.me.opstor.framework.exception.StorageException;
import com.me.opstor.statuspoll.AbstractStorageStatusPoller;
import com.me.opstor.utils.SANDBUtil;
import com.me.opstor.utils.storageapi.StorageAPIUtil;

import java.util.Map;
import java.util.Properties;

/**
 * Status poll of the device families that have an adapter: the device is read again with the
 * status-poll details of its credentials and its rows rewritten. A device that cannot be reached
 * is marked down and, with the host parameter generateStorageServiceDownAlarm=true, raises a
 * service-down event (severity 4); a reachable one clears it.
 */
public class StorageAdapterStatusPoller extends AbstractStorageStatusPoller implements UserTester {

	private static SANLogger out = new SANLogger(StorageAdapterStatusPoller.class.getName());

	@Override
	public int test(ManagedObject mo, TopoAPI topoApi) {
		StorageException exception = new StorageException();
		boolean reachable = false;
		StorageAdapter adapter = null;
		try {
			adapter = StorageAdapterFactory.getAdapter(getDeviceDetails(new StorageAPIUtil(exception), mo), exception);
			if (adapter.testConnection()) {
				for (StorageObject storageObject : adapter.modelRaid()) {
					storageObject.addToDB();
				}
				reachable = true;
			}
		} catch (Exception e) {
			out.throwing(e);
		} finally {
			if (adapter != null) {
				adapter.closeConnection();
			}
		}
		if (!exception.getMessage().isEmpty()) {
			out.warning(exception.toString());
		}
		Map<String, String> eventProps = getModetails(mo.getName());
		eventProps.put("moName", mo.getName());
		eventProps.put("sourceMoName", mo.getName());
		eventProps.put("sourceDisplayName", eventProps.get("displayName"));
		eventProps.put("componentName", "Device");
		eventProps.put("severity", reachable ? "5" : "4");
		eventProps.put("status", reachable ? "UP" : "DOWN");
		eventProps.put("eventMsg", mo.getDisplayName() + (reachable ? " is reachable" : " is not reachable: " + exception.getMessage()));
		generateEvent(eventProps);
		try {
			SANDBUtil.updateAvailabilityForMO(mo.getName(), reachable ? 5 : 1, reachable);
		} catch (Exception e) {
			out.throwing(e);
		}
		return reachable ? 5 : 1;
	}

	/** The status-poll details built for the kind of credential the device has. */
	private Properties getDeviceDetails(StorageAPIUtil util, ManagedObject mo) throws Exception {
		CredentialsUtil credentials = CredentialsUtil.getInstance();
		if (credentials.getOpStorSMIDeviceCredentials(mo.getMoID()) != null) {
			return util.getMODetailsForSMI(mo);
		}
		if (credentials.getOpStorStorageAPIDeviceCredentials(mo.getMoID()) == null) {
			return util.getMODetailsForSNMP(mo);
		}
		if (credentials.getOpStorSNMPDeviceCredentials(mo.getMoID()) != null) {
			return util.getMODetailsForStorageAPISNMP(mo);
		}
		return util.getMODetails(mo);
	}
}
