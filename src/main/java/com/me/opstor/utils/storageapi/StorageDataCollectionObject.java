package com.me.opstor.utils.storageapi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One monitor's values of one poll: graphName is the PolledData name, each data map holds an
 * InstanceName and its InstanceValue. Numeric monitors store instance values, the others text.
 */
public class StorageDataCollectionObject {

	public String graphName;
	public boolean isNumeric = true;
	public Boolean isSaveAbsolutes;
	private final List<Map> dataList = new ArrayList<>();

	public StorageDataCollectionObject(String graphName) {
		this.graphName = graphName;
	}

	public StorageDataCollectionObject(String graphName, boolean isNumeric) {
		this.graphName = graphName;
		this.isNumeric = isNumeric;
	}

	public void addMapToList(String instanceName, Object value) {
		Map<String, Object> data = new HashMap<>();
		data.put("InstanceName", instanceName);
		data.put("InstanceValue", value);
		dataList.add(data);
	}

	public List<Map> getDataList() {
		return dataList;
	}

	public boolean isDataEmpty() {
		return dataList.isEmpty();
	}

	public void setSaveAbsolutes(boolean saveAbsolutes) {
		isSaveAbsolutes = saveAbsolutes;
	}

	@Override
	public String toString() {
		return graphName + " " + dataList;
	}
}
