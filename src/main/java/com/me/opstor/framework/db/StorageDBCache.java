package com.me.opstor.framework.db;

import java.util.HashMap;
import java.util.Map;

/**
 * Names and ids of the components written in one inventory run, by component type.
 */
public class StorageDBCache {

	private final Map<Integer, Map<String, String>> typeVsNameId = new HashMap<>();

	public void addToTypeVsNameIdMap(int componentType, String name, String id) {
		typeVsNameId.computeIfAbsent(componentType, k -> new HashMap<>()).put(name, id);
	}
}
