package com.me.opstor.datacollector;

import com.me.opstor.common.components.ComponentModel;

import java.util.List;
import java.util.Map;

import javax.wbem.cim.CIMObjectPath;

/**
 * Reads a device's components over SMI-S. With an association (role and resultRole given) the
 * components are the resultClass instances associated with anchor through classOrAssociation;
 * otherwise they are the classOrAssociation instances associated with anchor, or all of them
 * when there is no anchor. Each component keeps the named properties, as text, under
 * componentType. A failed query gives no components.
 */
public interface SMIDataCollectorInterface {

	/** The components as managed objects, by their object paths. */
	Map<CIMObjectPath, ComponentModel> getComponentListAndPath(String[] propertyNames, CIMObjectPath anchor, String classOrAssociation,
			String componentType, String resultClass, String role, String resultRole);

	/** The components as property records. */
	List<ComponentModel> getComponentList(String[] propertyNames, CIMObjectPath anchor, String classOrAssociation,
			String componentType, String resultClass, String role, String resultRole);
}
