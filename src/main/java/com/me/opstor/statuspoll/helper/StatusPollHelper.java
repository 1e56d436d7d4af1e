package com.me.opstor.statuspoll.helper;

import com.adventnet.persistence.DataObject;
import com.me.opstor.common.components.ComponentModel;

import java.util.Map;

/**
 * Stages a device's component status, as a status poll read it, in a data object for writing.
 */
public interface StatusPollHelper {

	void updateComponentInfo(DataObject dataObject, Map<String, ComponentModel> componentMap);
}
