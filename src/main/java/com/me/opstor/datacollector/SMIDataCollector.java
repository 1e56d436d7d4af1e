/*
 * Reads storage components from a CIM server over SMI-S through one CIMClient built from the
 * device properties. Both public methods run the same private query and turn each returned
 * instance into a component. That component holds only the requested properties, as text. The map
 * form keys ManagedObjectComponents by object path, so a later query can use one as its anchor.
 * The list form yields plain ComponentProperty rows.
 */
package com.me.opstor.datacollector;

import com.me.opstor.common.SANLogger;
import com.me.opstor.common.components.ComponentModel;
import com.me.opstor.common.components.ComponentProperty;
import com.me.opstor.common.components.ManagedObjectComponent;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.wbem.cim.CIMException;
import javax.wbem.cim.CIMInstance;
import javax.wbem.cim.CIMNameSpace;
import javax.wbem.cim.CIMObjectPath;
import javax.wbem.cim.CIMProperty;
import javax.wbem.client.CIMClient;
import javax.wbem.client.PasswordCredential;
import javax.wbem.client.UserPrincipal;

/**
 * SMI-S data collector on a CIM client for the device's CIM server: protocol://smiServerIP:port
 * and NameSpace, logging in with smiusername and smipassword.
 */
public class SMIDataCollector implements SMIDataCollectorInterface {

	private static SANLogger out = new SANLogger(SMIDataCollector.class.getName());
	private final CIMClient client;

	public SMIDataCollector(Properties deviceProps) {
		CIMNameSpace ns = new CIMNameSpace(deviceProps.getProperty("protocol") + "://" + deviceProps.getProperty("smiServerIP") + ":"
				+ deviceProps.getProperty("port") + "/" + deviceProps.getProperty("NameSpace"));
		client = new CIMClient(ns, new UserPrincipal(deviceProps.getProperty("smiusername")),
				new PasswordCredential(deviceProps.getProperty("smipassword")));
	}

	@Override
	public Map<CIMObjectPath, ComponentModel> getComponentListAndPath(String[] propertyNames, CIMObjectPath anchor, String classOrAssociation,
			String componentType, String resultClass, String role, String resultRole) {
		// LinkedHashMap keeps the server's return order. If a path comes back twice, it keeps its
		// first position but holds the later component.
		Map<CIMObjectPath, ComponentModel> components = new LinkedHashMap<>();
		for (CIMInstance instance : query(anchor, classOrAssociation, resultClass, role, resultRole)) {
			components.put(instance.getObjectPath(), new ManagedObjectComponent(componentType, properties(instance, propertyNames)));
		}
		return components;
	}

	@Override
	public List<ComponentModel> getComponentList(String[] propertyNames, CIMObjectPath anchor, String classOrAssociation,
			String componentType, String resultClass, String role, String resultRole) {
		List<ComponentModel> components = new ArrayList<>();
		for (CIMInstance instance : query(anchor, classOrAssociation, resultClass, role, resultRole)) {
			components.add(new ComponentProperty(componentType, properties(instance, propertyNames)));
		}
		return components;
	}

	/**
	 * Only a CIMException is caught here; other runtime failures reach the caller.
	 */
	private List<CIMInstance> query(CIMObjectPath anchor, String classOrAssociation, String resultClass, String role, String resultRole) {
		List<CIMInstance> instances = new ArrayList<>();
		try {
			Enumeration answer;
			// There are three query shapes. With no anchor, every instance of the named class is
			// enumerated. With an anchor but no role, the name is used as the result class across
			// any association. With a role, the name is the association class, and resultClass,
			// role and resultRole narrow the walk.
			if (anchor == null) {
				answer = client.enumerateInstances(new CIMObjectPath(classOrAssociation), true, false);
			} else if (role == null) {
				answer = client.associators(anchor, null, classOrAssociation, null, null, false, false, null);
			} else {
				// The null property list asks for every property; properties() then keeps only the
				// wanted ones.
				answer = client.associators(anchor, classOrAssociation, resultClass, role, resultRole, false, false, null);
			}
			while (answer.hasMoreElements()) {
				instances.add((CIMInstance) answer.nextElement());
			}
		} catch (CIMException e) {
			// After logging, the instances read before the failure are still returned. A failed
			// query therefore shows up as fewer or no components, not as an exception.
			out.warning("[SMIDataCollector] Query of " + classOrAssociation + " for " + anchor + " failed: " + e.getMessage());
			out.throwing(e);
		}
		return instances;
	}

	/** The named properties as text, an array's values joined by ","; absent ones are left out. */
	private static Map<String, Object> properties(CIMInstance instance, String[] propertyNames) {
		Map<String, Object> properties = new LinkedHashMap<>();
		for (String name : propertyNames) {
			CIMProperty property = instance.getProperty(name);
			// A property that is absent, unset, or whose value wrapper holds null is left out of
			// the map rather than stored as null.
			if (property != null && property.getValue() != null && property.getValue().getValue() != null) {
				Object value = property.getValue().getValue();
				// A List value, such as an array property like OperationalStatus, is joined with
				// commas: values 2 and 6 become "2,6". Any other value uses toString.
				properties.put(name, value instanceof List ? String.join(",", ((List<?>) value).stream().map(String::valueOf).toList()) : value.toString());
			}
		}
		return properties;
	}
}
