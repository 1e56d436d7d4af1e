package com.me.opstor.utils;

import com.me.opstor.common.SANLogger;
import com.me.opstor.utils.cli.SANCliUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the SMcli storage-manager tool against an array's controller address.
 */
public class SmCliUtil {

	static SANLogger out = new SANLogger(SmCliUtil.class.getName());

	/** True when the SMcli tool can be run (it answers its help option within timeMs). */
	public static boolean isSMcliExistsInPath(int timeMs) {
		List<String> command = new ArrayList<String>();
		command.add("SMcli");
		command.add("-?");
		return SANCliUtil.runCommand(command, timeMs) != null;
	}

	/**
	 * The array profile, or null when neither profile command (storagearray, then the older
	 * storagesubsystem form) gives one.
	 */
	public static String getProfileResponse(String ipAddress, int timeMs) {
		for (String object : new String[] { "storagearray", "storagesubsystem" }) {
			List<String> command = new ArrayList<String>();
			command.add("show");
			command.add(object);
			command.add("profile;");
			String resp = getResponse(ipAddress, command, timeMs);
			if (resp != null && resp.indexOf(SmCliInfo.PROFILE_HEADER) != -1) {
				return resp;
			}
			out.info("[SmCliUtil] No profile from 'show " + object + " profile' for " + ipAddress);
		}
		return null;
	}

	/**
	 * What SMcli prints for the script command (its words joined by spaces) run against the
	 * address within timeMs milliseconds; null when SMcli cannot be run or does not finish.
	 */
	public static String getResponse(String ipAddress, List<String> command, int timeMs) {
		List<String> cli = new ArrayList<String>();
		cli.add("SMcli");
		cli.add(ipAddress);
		cli.add("-c");
		cli.add(String.join(" ", command));
		return SANCliUtil.runCommand(cli, timeMs);
	}
}
