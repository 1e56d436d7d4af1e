package com.me.opstor.utils;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.snmp.snmp2.SnmpVarBind;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Value names and table helpers for Cisco MDS switches: interface status (IF-MIB), FC interface
 * mode and status cause (CISCO-FC-FE-MIB) and VSANs (CISCO-VSAN-MIB).
 */
public class CiscoUtil {

	/** Names of the FC port modes (FcPortTypes), from 1. */
	private static final String[] PORT_TYPES = {"auto", "F", "FL", "E", "B", "Fx", "SD", "TL", "N", "NL", "Nx", "TE", "FV", "portOperDown", "ST", "NP", "TF", "TNP"};

	/** Why an FC interface is not up (FcIfOperStatusReason), from 1. */
	private static final String[] OPER_STATUS_CAUSES = {"other", "none", "hwFailure", "loopbackDiagFailure", "errorDisabled",
			"swFailure", "linkFailure", "offline", "nonParticipating", "initializing", "vsanInactive", "adminDown",
			"channelAdminDown", "channelOperDown", "channelConfigurationInProgress", "rcfInProgress", "elpFailureIsolation",
			"escFailureIsolation", "domainOverlapIsolation", "domainAddrAssignFailureIsolation", "domainOtherSideEportIsolation",
			"domainInvalidRCFReceived", "domainManagerDisabled", "zoneMergeFailureIsolation", "vsanMismatchIsolation",
			"parentDown", "srcPortNotBound"};

	/** ifAdminStatus: 1 up, 2 down, 3 testing. */
	public static String getPortAdminStatus(String status) {
		switch (trim(status)) {
			case "1": return "ONLINE";
			case "2": return "OFFLINE";
			case "3": return "TESTING";
			default: return "UNKNOWN";
		}
	}

	/** ifOperStatus: 1 up, 2 down, 3 testing, 4 unknown, 5 dormant, 6 notPresent, 7 lowerLayerDown. */
	public static String getPortOperStatus(String status) {
		switch (trim(status)) {
			case "1": return "ONLINE";
			case "2": return "OFFLINE";
			case "3": return "TESTING";
			case "5": return "DORMANT";
			case "6": return "UNUSED";
			case "7": return "LOWER LAYER DOWN";
			default: return "UNKNOWN";
		}
	}

	/** The event severity of an ifOperStatus: up 5 (clear), down and lowerLayerDown 2, testing and dormant 3, else 4. */
	public static int getPortSeverityFromStatus(String status) {
		switch (trim(status)) {
			case "1": return 5;
			case "2":
			case "7": return 2;
			case "3":
			case "5": return 3;
			default: return 4;
		}
	}

	/** The name of an FC interface's status cause code. */
	public static String getPortOperStatusCause(String cause) {
		return name(OPER_STATUS_CAUSES, cause, "Not Available");
	}

	/** The name of an FC port mode code, e.g. 2 gives "F". */
	public static String getPortType(String type) {
		return name(PORT_TYPES, type, "Not Available");
	}

	/** The VSAN index: the instance of a vsanTable binding after the column prefix; 0 when there is none. */
	public static int getVsanIndex(SnmpVarBind varBind, String prefix) {
		return getVsanVarInt(SnmpUtil.getInstanceString(varBind, prefix));
	}

	/** vsanMediaType: 1 fibreChannel. */
	public static String getVsanMediaType(String type) {
		return name(new String[] {"FibreChannel"}, type, "Other");
	}

	/** vsanAdminState: 1 active, 2 suspended. */
	public static String getVsanAdminStatus(String status) {
		return name(new String[] {"Active", "Suspended"}, status, "Not Available");
	}

	/** vsanLoadBalancingType: 1 source and destination id, 2 source, destination and exchange id. */
	public static String getVsanLoadBalancingType(String type) {
		return name(new String[] {"SrcId/DestId", "SrcId/DestId/OxId"}, type, "Not Available");
	}

	/** vsanOperState: 1 up, 2 down. */
	public static String getVsanOperStatus(String status) {
		return name(new String[] {"Up", "Down"}, status, "Not Available");
	}

	public static int getVsanVarInt(String value) {
		try {
			return Integer.parseInt(trim(value));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** A TruthValue: 1 true, anything else false. */
	public static boolean getVsanVarBoolean(String value) {
		return "1".equals(trim(value));
	}

	public static long getVsanVarLong(String value) {
		try {
			return Long.parseLong(trim(value));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Whether the switch's VSAN of that index is stored. */
	public static boolean isVsanEntryExisting(long switchId, int vsanIndex) throws Exception {
		try (Connection conn = RelationalAPI.getInstance().getConnection();
				PreparedStatement ps = conn.prepareStatement("SELECT COUNT(*) FROM CiscoVsan WHERE SWITCH_ID = ? AND VSAN_INDEX = ?")) {
			ps.setLong(1, switchId);
			ps.setInt(2, vsanIndex);
			ResultSet rs = ps.executeQuery();
			rs.next();
			return rs.getInt(1) > 0;
		}
	}

	/** Stages the port's new statuses: its CiscoSwitchPort row and the state of its Port row. */
	public static void updatePortStatusFields(DataObject dataObject, Long portId, String operStatus, String adminStatus) throws Exception {
		Row row = SANDBUtil.stageRow(dataObject, "CiscoSwitchPort", "DEVICE_ID", portId);
		row.set("OPER_STATUS", operStatus);
		row.set("ADMIN_STATUS", adminStatus);
		SANDBUtil.stageRow(dataObject, "Port", "DEVICE_ID", portId).set("STATE", operStatus);
	}

	private static String trim(String value) {
		return value == null ? "" : value.trim();
	}

	// The name of a code numbered from 1, or the fallback.
	private static String name(String[] names, String code, String fallback) {
		int index = getVsanVarInt(code) - 1;
		return index >= 0 && index < names.length ? names[index] : fallback;
	}
}
