package com.me.opstor.statuspoll.helper;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.opstor.common.components.ComponentModel;
import com.me.opstor.common.components.ComponentProperty;
import com.me.opstor.utils.SMICommonUtil;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Replaces the device's (deviceId) rows in each table its components' type names with one row
 * per component: its ElementName and the names of its OperationalStatus values. A table no
 * component names keeps its rows.
 */
public class StatusPollHelperImpl implements StatusPollHelper {

	private final long deviceId;

	public StatusPollHelperImpl(Properties moProps) {
		this.deviceId = Long.parseLong(moProps.getProperty("deviceId"));
	}

	@Override
	public void updateComponentInfo(DataObject dataObject, Map<String, ComponentModel> componentMap) {
		Set<String> tables = new HashSet<>();
		for (ComponentModel model : componentMap.values()) {
			ComponentProperty component = (ComponentProperty) model;
			String table = component.getComponentType();
			if (tables.add(table)) {
				dataObject.deleteRows(table, new Criteria(new Column(table, "RAID_ID"), deviceId, Criteria.EQUAL));
			}
			Object status = component.getPropertyMap().get("OperationalStatus");
			Row row = new Row(table);
			row.set("RAID_ID", deviceId);
			row.set("NAME", component.getPropertyMap().get("ElementName"));
			row.set("STATUS", SMICommonUtil.getOperationalStatus(status == null ? null : Arrays.asList(status.toString().split(","))));
			dataObject.addRow(row);
		}
	}
}
