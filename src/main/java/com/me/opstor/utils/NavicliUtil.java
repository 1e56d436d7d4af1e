package com.me.opstor.utils;

import com.me.opstor.common.SANLogger;
import com.me.opstor.utils.cli.SANCliUtil;

import java.util.List;

/**
 * Runs navicli (naviseccli) commands against a block array's storage processor. A command is the
 * device's command template with its credentials filled in, split into words, plus the sub-command.
 */
public class NavicliUtil {

	static SANLogger out = new SANLogger(NavicliUtil.class.getName());

	/** What the command printed, or null when the tool cannot be run or does not finish in time. */
	public static String getLocalInfo(List<String> command, int timeout) {
		return SANCliUtil.runCommand(command, timeout);
	}

	/**
	 * True when the getall response holds the array's agent and serial number; otherwise the
	 * tool's answer (e.g. a refused login) is logged.
	 */
	public static boolean isValidGetAllResponse(List<String> command, int timeout, String resp) {
		if (resp != null && resp.indexOf("Agent Rev") != -1 && resp.indexOf("Serial No") != -1) {
			return true;
		}
		out.warning("[NavicliUtil] " + command.get(0) + " " + command.get(command.size() - 1) + " (timeout " + timeout
				+ " ms) gave no array information: " + (resp == null ? "no answer" : resp.trim()));
		return false;
	}

	/**
	 * The units of the command's output, from the first line starting with unitMarker (e.g.
	 * "LOGICAL UNIT NUMBER"); with unitId only the unit whose marker line names that id, with
	 * attribute only that attribute's lines of each unit. Null when no unit is listed.
	 */
	public static String getUnitResponse(List<String> command, String unitMarker, String unitId, String attribute, int timeout) {
		String resp = getLocalInfo(command, timeout);
		if (resp == null || resp.indexOf(unitMarker) == -1) {
			out.warning("[NavicliUtil] No '" + unitMarker + "' unit in the answer to " + command.subList(command.size() - 1, command.size()) + ": " + resp);
			return null;
		}
		StringBuilder units = new StringBuilder();
		boolean selected = false;
		for (String line : resp.substring(resp.indexOf(unitMarker)).split("\r?\n")) {
			boolean markerLine = line.startsWith(unitMarker);
			if (markerLine) {
				selected = unitId == null || line.substring(unitMarker.length()).replace(":", "").trim().equals(unitId);
			}
			if (selected && (markerLine || attribute == null || line.trim().startsWith(attribute))) {
				units.append(line).append('\n');
			}
		}
		return units.toString();
	}
}
