package com.me.opstor.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An SMcli array profile: the array's name and firmware, and its controllers with their management
 * addresses. parse splits the profile into its sections, parseAllInfo reads them.
 */
public class SmCliInfo {

	static final String PROFILE_HEADER = "PROFILE FOR STORAGE ";

	/** A controller of the array: its slot, status and the IPv4 addresses of its Ethernet ports. */
	public static class ControllerInfo {
		public String location;
		public String status;
		/** The first management address, "" when the controller has none. */
		public String ipAddress = "";
		public Collection<String> ipAddressList = new ArrayList<String>();
	}

	public static class RaidInfo {
		public String name;
		public String firmwareVersion;
	}

	public ControllerInfo[] ctrInfoArr = new ControllerInfo[0];
	public RaidInfo raidInfo = new RaidInfo();
	private String header;
	private final Map<String, List<String>> sections = new LinkedHashMap<String, List<String>>();

	/**
	 * Splits the profile into its sections ("NAME-----" lines start one). False when the text is
	 * not an array profile or has no controller section.
	 */
	public boolean parse(String resp) {
		List<String> current = null;
		for (String line : resp.split("\r?\n")) {
			String trimmed = line.trim();
			if (trimmed.startsWith(PROFILE_HEADER)) {
				header = trimmed;
			} else if (trimmed.matches("[A-Z][A-Z ]*-{5,}")) {
				current = new ArrayList<String>();
				sections.put(trimmed.replaceAll("-+$", ""), current);
			} else if (current != null && !trimmed.isEmpty()) {
				current.add(trimmed);
			}
		}
		return header != null && sections.containsKey("CONTROLLERS");
	}

	/** Reads the array name, firmware and controllers. False when no controller is listed. */
	public boolean parseAllInfo() {
		// "PROFILE FOR STORAGE ARRAY: Lab_DS3524 (Tue Mar 04 ...)" names the array
		String name = header.substring(header.indexOf(':') + 1).trim();
		raidInfo.name = name.indexOf(" (") != -1 ? name.substring(0, name.indexOf(" (")) : name;
		for (String line : sections.getOrDefault("SUMMARY", new ArrayList<String>())) {
			if (line.startsWith("Firmware version:")) {
				raidInfo.firmwareVersion = value(line);
			}
		}
		List<ControllerInfo> controllers = new ArrayList<ControllerInfo>();
		ControllerInfo controller = null;
		for (String line : sections.get("CONTROLLERS")) {
			if (line.startsWith("Controller in ")) {
				controller = new ControllerInfo();
				controller.location = line.substring("Controller in ".length());
				controllers.add(controller);
			} else if (controller != null && line.startsWith("Status:")) {
				controller.status = value(line);
			} else if (controller != null && line.startsWith("IPv4 address:") && !value(line).equals("0.0.0.0")) {
				controller.ipAddressList.add(value(line));
				if (controller.ipAddress.isEmpty()) {
					controller.ipAddress = value(line);
				}
			}
		}
		ctrInfoArr = controllers.toArray(new ControllerInfo[0]);
		return ctrInfoArr.length > 0;
	}

	/** The array name and firmware, and each controller with its status and addresses. */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("array " + raidInfo.name + " (firmware " + raidInfo.firmwareVersion + ")");
		for (ControllerInfo controller : ctrInfoArr) {
			sb.append(", controller ").append(controller.location).append(' ').append(controller.status)
					.append(" at ").append(controller.ipAddress).append(' ').append(controller.ipAddressList);
		}
		return sb.toString();
	}

	private static String value(String line) {
		return line.substring(line.indexOf(':') + 1).trim();
	}
}
