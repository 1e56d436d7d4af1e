package com.me.opstor.utils.cli;

import com.adventnet.nms.eventdb.Event;
import com.adventnet.nms.eventdb.EventMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.Ping;
import com.me.opstor.common.SANLogger;
import com.me.opstor.utils.SANDBUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

/**
 * Unit conversions for capacities and times, and running the vendor command-line tools.
 */
public class SANCliUtil {

	private static SANLogger out = new SANLogger(SANCliUtil.class.getName());

	/** Bytes (whole-number text) to terabytes (1024-based), two decimals. */
	public static String convertToTB(String bytes) {
		return String.format(java.util.Locale.ROOT, "%.2f", Double.parseDouble(bytes) / Math.pow(1024, 4));
	}

	/** Bytes (whole-number text) to gigabytes (1024-based), two decimals. */
	public static String convertToGB(String bytes) {
		return String.format(java.util.Locale.ROOT, "%.2f", Double.parseDouble(bytes) / Math.pow(1024, 3));
	}

	/** Microseconds (number text) to milliseconds; null when the text is not a number. */
	public static Double convertFromMicroSecondsToMilliSeconds(String microSeconds) {
		try {
			return Double.parseDouble(microSeconds) / 1000;
		} catch (NullPointerException | NumberFormatException e) {
			out.fine("[SANCliUtil] not a time in microseconds: " + microSeconds);
			return null;
		}
	}

	/**
	 * Runs a vendor command-line tool and returns what it printed (output and errors), also when it
	 * exits with an error (then logged with its text); null when the tool cannot be started or does
	 * not finish within timeoutMs. The tool (the command's first word) is taken from the directory
	 * named by the host parameter CLI_TOOLS_DIR when that is set, else found on the server's PATH.
	 */
	public static String runCommand(List<String> command, int timeoutMs) {
		List<String> cmd = new ArrayList<>(command);
		String dir = NmsUtil.getParameter("CLI_TOOLS_DIR");
		if (dir != null) {
			cmd.set(0, new File(dir, new File(cmd.get(0)).getName()).getPath());
		}
		File output = null;
		try {
			output = File.createTempFile("cli", ".out");
			Process process = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(output).start();
			if (!process.waitFor(timeoutMs, TimeUnit.MILLISECONDS)) {
				process.destroyForcibly();
				out.warning("[SANCliUtil] " + cmd.get(0) + " did not finish within " + timeoutMs + " ms");
				return null;
			}
			String text = new String(Files.readAllBytes(output.toPath()), StandardCharsets.UTF_8);
			if (process.exitValue() != 0) {
				out.warning("[SANCliUtil] " + cmd.get(0) + " exited with " + process.exitValue() + ": " + text.trim());
			}
			return text;
		} catch (Exception e) {
			out.warning("[SANCliUtil] " + cmd.get(0) + " could not be run: " + e.getMessage());
			return null;
		} finally {
			if (output != null) {
				output.delete();
			}
		}
	}

	/**
	 * Pings the device; when it does not answer and its managed object was not down already
	 * (severity 1), raises a critical event with the text and marks the object down.
	 */
	public static void pingDeviceAndGenerateEvent(String ipAddress, int severity, String text, String moName) {
		Properties pingProps = new Properties();
		pingProps.setProperty("hostName", ipAddress);
		if (Ping.ping(pingProps) || severity == 1) {
			return;
		}
		try {
			Event event = new Event();
			event.setSource(moName);
			event.setEntity(moName + "_Poll");
			event.setCategory("RAID");
			event.setSeverity(1);
			event.setText(text);
			EventMgr.emgr.addEvent(event);
			SANDBUtil.updateAvailabilityForMO(moName, 1, false);
		} catch (Exception e) {
			out.throwing(e);
		}
	}
}
