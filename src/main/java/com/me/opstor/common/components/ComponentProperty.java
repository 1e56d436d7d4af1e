package com.me.opstor.common.components;

import java.util.Map;

/**
 * A device component read over SMI-S: its type (e.g. "HPMSAP2000DiskDrive") and the CIM
 * properties asked for, as text.
 */
public class ComponentProperty implements ComponentModel {

	private String componentType;
	private Map<String, Object> propertyMap;

	public ComponentProperty(String componentType, Map<String, Object> propertyMap) {
		this.componentType = componentType;
		this.propertyMap = propertyMap;
	}

	public String getComponentType() {
		return componentType;
	}

	public Map<String, Object> getPropertyMap() {
		return propertyMap;
	}

	@Override
	public void setPropertyMap(Map<String, Object> propertyMap) {
		this.propertyMap = propertyMap;
	}

	@Override
	public String toString() {
		return componentType + " " + propertyMap;
	}
}
