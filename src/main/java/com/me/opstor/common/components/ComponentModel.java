package com.me.opstor.common.components;

import java.util.Map;

/**
 * A component built by class name from a map of its properties.
 */
public interface ComponentModel {

	void setPropertyMap(Map<String, Object> propertyMap);
}
