package com.me.opstor.datacollector;

import com.me.opstor.common.SANLogger;
import com.me.opstor.common.components.ComponentModel;
import com.me.opstor.common.components.ComponentProperty;
import com.me.opstor.utils.storageapi.StorageAPIConstants;

import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.wbem.cim.CIMObjectPath;

/**
 * Reads the controllers, their ports and the disk drives of the device's storage system over
 * SMI-S. The storage system is the CIM_ComputerSystem whose Name is the managed object's name, as
 * its discovery reported it; each component's type is the table its status goes to, its key in the
 * map that type and its ElementName.
 */
public class SMISDataCollectorImpl implements SMISDataCollector {

	private static SANLogger out = new SANLogger(SMISDataCollectorImpl.class.getName());
	private static final String[] PROPERTY_NAMES = {"Name", "ElementName", "OperationalStatus"};
	private final Properties moProps;
	private final Map<String, ComponentModel> componentMap;
	private final SMIDataCollectorInterface collector;

	/**
	 * moProps are the managed object's properties: smiServerIP (else ipAddress), port, ssl (http
	 * only for "Disabled"), nameSpace (else namespace), smiusername, smipassword, name.
	 */
	public SMISDataCollectorImpl(Properties moProps, Map<String, ComponentModel> componentMap) {
		this.moProps = moProps;
		this.componentMap = componentMap;
		Properties collectorProps = new Properties();
		collectorProps.setProperty("protocol", "Disabled".equalsIgnoreCase(moProps.getProperty("ssl")) ? "http" : "https");
		collectorProps.setProperty("smiServerIP", moProps.getProperty("smiServerIP", moProps.getProperty("ipAddress")));
		collectorProps.setProperty("port", moProps.getProperty("port"));
		collectorProps.setProperty("NameSpace", moProps.getProperty("nameSpace", moProps.getProperty("namespace")));
		collectorProps.setProperty("smiusername", moProps.getProperty("smiusername"));
		collectorProps.setProperty("smipassword", moProps.getProperty("smipassword"));
		this.collector = new SMIDataCollector(collectorProps);
	}

	@Override
	public void updateComponent() {
		Map<CIMObjectPath, ComponentModel> systems = collector.getComponentListAndPath(PROPERTY_NAMES, null, "CIM_ComputerSystem", "System", null, null, null);
		for (Map.Entry<CIMObjectPath, ComponentModel> system : systems.entrySet()) {
			if (!moProps.getProperty("name").equals(((ComponentProperty) system.getValue()).getPropertyMap().get("Name"))) {
				continue;
			}
			Map<CIMObjectPath, ComponentModel> controllers = collector.getComponentListAndPath(PROPERTY_NAMES, system.getKey(), "CIM_ComponentCS",
					StorageAPIConstants.CONTROLLER_TABLE, "CIM_ComputerSystem", "GroupComponent", "PartComponent");
			for (Map.Entry<CIMObjectPath, ComponentModel> controller : controllers.entrySet()) {
				add(controller.getValue());
				add(collector.getComponentList(PROPERTY_NAMES, controller.getKey(), "CIM_SystemDevice", StorageAPIConstants.PORT_TABLE,
						"CIM_LogicalPort", "GroupComponent", "PartComponent"));
			}
			add(collector.getComponentList(PROPERTY_NAMES, system.getKey(), "CIM_SystemDevice", StorageAPIConstants.DISK_TABLE,
					"CIM_DiskDrive", "GroupComponent", "PartComponent"));
		}
		out.info("[SMISDataCollectorImpl] " + componentMap.size() + " components of " + moProps.getProperty("name"));
	}

	private void add(List<ComponentModel> components) {
		components.forEach(this::add);
	}

	private void add(ComponentModel model) {
		ComponentProperty component = (ComponentProperty) model;
		componentMap.put(component.getComponentType() + ":" + component.getPropertyMap().get("ElementName"), component);
	}
}
