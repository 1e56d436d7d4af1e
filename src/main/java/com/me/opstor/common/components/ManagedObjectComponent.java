package com.me.opstor.common.components;

import java.util.Map;

/**
 * A device component read over SMI-S that is a managed object of its own (the RAID, a controller,
 * a port, a pool), as opposed to a component kept as rows of its device.
 */
public class ManagedObjectComponent extends ComponentProperty {

	public ManagedObjectComponent(String componentType, Map<String, Object> propertyMap) {
		super(componentType, propertyMap);
	}
}
