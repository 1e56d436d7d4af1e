package com.me.opstor.framework;

import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.persistence.DataObject;
import com.me.opstor.common.SANLogger;
import com.me.opstor.constants.StorageInstanceBuilder;
import com.me.opstor.framework.component.StorageComponent;
import com.me.opstor.framework.component.StorageStatusSummary;
import com.me.opstor.framework.db.StorageDBCache;
import com.me.opstor.framework.db.StorageDBUtil;
import com.me.opstor.framework.exception.StorageException;
import com.me.opstor.utils.storageapi.StorageAPIConstants;
import com.zoho.mickey.ds.Record;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The inventory of one storage device as a device util reads it: its components, registered by
 * id. addToDB persists them, the RAID component first since the others take the device id from
 * the builder it fills.
 */
public class StorageObject {

	private static SANLogger out = new SANLogger(StorageObject.class.getName());
	private final StorageInstanceBuilder builder;
	private final StorageException exception;
	private final List<StorageComponent> components = new ArrayList<>();
	private final Set<String> keys = new HashSet<>();
	private final Map<String, StorageStatusSummary> summaries = new HashMap<>();

	public StorageObject(StorageInstanceBuilder builder, StorageException exception) {
		this.builder = builder;
		this.exception = exception;
	}

	/** Adds the component unless one of the same type and id is registered already. */
	public boolean registerComponent(String id, StorageComponent component) {
		if (!keys.add(component.getComponentType() + ":" + id)) {
			return false;
		}
		components.add(component);
		return true;
	}

	/** How many components of that type are registered. */
	public int getRegisteredComponentSize(int componentType) {
		return (int) components.stream().filter(c -> c.getComponentType() == componentType).count();
	}

	/**
	 * The status summary of that component type (and hardware type, or null), registered on first
	 * use so that it is written with the components.
	 */
	public StorageStatusSummary getStorageStatusSummaryObject(int componentType, Long hardwareType) {
		StorageStatusSummary summary = summaries.get(componentType + "_" + hardwareType);
		if (summary == null) {
			summary = new StorageStatusSummary(componentType, hardwareType);
			summaries.put(componentType + "_" + hardwareType, summary);
			registerComponent(componentType + "_" + hardwareType, summary);
		}
		return summary;
	}

	public void addToDB() throws Exception {
		Map<String, List<Record>> recordList = new LinkedHashMap<>();
		DataObject dataObject = new DataObject();
		StorageDBCache cache = new StorageDBCache();
		StorageDBUtil dbUtil = new StorageDBUtil();
		List<StorageComponent> ordered = new ArrayList<>(components);
		ordered.sort(Comparator.comparing(c -> c.getComponentType() != StorageAPIConstants.RAID_COMPONENT));
		for (StorageComponent component : ordered) {
			try {
				component.addToDataObject(recordList, dataObject, exception, builder, cache, APIUtil.getInstance(), dbUtil);
			} catch (Exception e) {
				out.throwing(e);
				if (component.getComponentType() == StorageAPIConstants.RAID_COMPONENT) {
					throw e;
				}
			}
		}
		dbUtil.addRecords(recordList, builder.moid);
	}
}
