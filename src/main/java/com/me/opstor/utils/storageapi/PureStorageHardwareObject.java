package com.me.opstor.utils.storageapi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The 1.x hardware list grouped by what each row's name tells: a one-part name is a controller
 * ("CT0") or a chassis ("CH0"); a two-part name is a part of one ("CT0.FC0", "CH0.BAY1"), sorted by
 * the second part. Rows of other kinds are left out.
 */
public class PureStorageHardwareObject {

	public List<HardwareObject> controllerdetails = new ArrayList<>();
	public List<HardwareObject> chassisdetails = new ArrayList<>();
	public List<ControllerComponents> fcComponentlist = new ArrayList<>();
	public List<ControllerComponents> sasComponentlist = new ArrayList<>();
	public List<ControllerComponents> ethernetcomponentlist = new ArrayList<>();
	public List<ControllerComponents> coolingcomponentlist = new ArrayList<>();
	public List<ControllerComponents> temperaturecomponentlist = new ArrayList<>();
	/** Null when the list has no drive bays. */
	public List<ChassisComponents> drivelist = null;
	public List<ChassisComponents> powermodulelist = new ArrayList<>();

	public PureStorageHardwareObject(List rows) {
		for (Object row : rows) {
			HardwareObject hw = new HardwareObject((Map) row);
			if (hw.name == null) {
				continue;
			}
			String[] parts = hw.name.toString().split("\\.");
			if (parts.length == 1) {
				if (parts[0].startsWith("CT")) {
					controllerdetails.add(hw);
				} else if (parts[0].startsWith("CH")) {
					chassisdetails.add(hw);
				}
			} else if (parts.length == 2) {
				String part = parts[1];
				if (part.startsWith("FC")) {
					fcComponentlist.add(new ControllerComponents(hw, parts[0], part));
				} else if (part.startsWith("SAS")) {
					sasComponentlist.add(new ControllerComponents(hw, parts[0], part));
				} else if (part.startsWith("ETH")) {
					ethernetcomponentlist.add(new ControllerComponents(hw, parts[0], part));
				} else if (part.startsWith("FAN")) {
					coolingcomponentlist.add(new ControllerComponents(hw, parts[0], part));
				} else if (part.startsWith("TMP")) {
					temperaturecomponentlist.add(new ControllerComponents(hw, parts[0], part));
				} else if (part.startsWith("BAY")) {
					if (drivelist == null) {
						drivelist = new ArrayList<>();
					}
					drivelist.add(new ChassisComponents(hw, parts[0]));
				} else if (part.startsWith("PWR")) {
					powermodulelist.add(new ChassisComponents(hw, parts[0]));
				}
			}
		}
	}

	public List<ControllerComponents> getSASportForController(String controller) {
		return portsOf(sasComponentlist, controller);
	}

	public List<ControllerComponents> getEthernetportForController(String controller) {
		return portsOf(ethernetcomponentlist, controller);
	}

	public List<ControllerComponents> getFibreChannelportForController(String controller) {
		return portsOf(fcComponentlist, controller);
	}

	private static List<ControllerComponents> portsOf(List<ControllerComponents> ports, String controller) {
		List<ControllerComponents> found = new ArrayList<>();
		for (ControllerComponents port : ports) {
			if (port.controllername.equals(controller)) {
				found.add(port);
			}
		}
		return found;
	}

	/** One hardware row; each field is the row's value of the same name, or null. */
	public static class HardwareObject {
		public Object name;
		public Object serial;
		public Object model;
		public Object status;
		public Object speed;
		public Object index;
		public Object voltage;
		public Object temperature;

		HardwareObject(Map row) {
			name = row.get("name");
			serial = row.get("serial");
			model = row.get("model");
			status = row.get("status");
			speed = row.get("speed");
			index = row.get("index");
			voltage = row.get("voltage");
			temperature = row.get("temperature");
		}
	}

	/** A part of a controller: the controller's name and the part's own name ("CT0", "FAN1"). */
	public static class ControllerComponents {
		public HardwareObject obj;
		public String controllername;
		public String name;

		ControllerComponents(HardwareObject obj, String controllername, String name) {
			this.obj = obj;
			this.controllername = controllername;
			this.name = name;
		}
	}

	/** A part of a chassis: the chassis' name ("CH0") and the row. */
	public static class ChassisComponents {
		public HardwareObject obj;
		public String parentName;

		ChassisComponents(HardwareObject obj, String parentName) {
			this.obj = obj;
			this.parentName = parentName;
		}
	}
}
