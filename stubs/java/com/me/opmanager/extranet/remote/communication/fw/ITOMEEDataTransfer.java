// Stand-in for the host's central-server data transfer: there is no central server here, so
// sending is a logged no-op.
package com.me.opmanager.extranet.remote.communication.fw;

import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.persistence.DataObject;

import java.util.logging.Logger;

public class ITOMEEDataTransfer {

	private static final ITOMEEDataTransfer INSTANCE = new ITOMEEDataTransfer();

	public static ITOMEEDataTransfer getInstance() {
		return INSTANCE;
	}

	public void sendData(DataObject dobj, int module, int operation, int priority) {
		Logger.getLogger(ITOMEEDataTransfer.class.getName()).info("No central server; data not sent");
	}

	public void sendUpdateQuery(UpdateQuery query, int type, int priority, Object a, Object b, Object c) {
		Logger.getLogger(ITOMEEDataTransfer.class.getName()).info("No central server; update not sent");
	}
}
