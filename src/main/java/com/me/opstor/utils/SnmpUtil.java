package com.me.opstor.utils;

import com.adventnet.snmp.snmp2.SnmpString;
import com.adventnet.snmp.snmp2.SnmpVar;
import com.adventnet.snmp.snmp2.SnmpVarBind;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Helpers for the values of SNMP replies.
 */
public class SnmpUtil {

	/** Text put in place of a cell that carries no value. */
	private static final String NOT_AVAILABLE = "Not Available";

	/**
	 * The text of each binding of a reply row, in the same order. A missing binding, a missing
	 * value or an SNMPv2 exception value (noSuchObject, noSuchInstance, endOfMibView) gives
	 * "Not Available".
	 */
	public static String[] processResponse(SnmpVarBind[] varBinds) {
		String[] result = new String[varBinds.length];
		for (int i = 0; i < varBinds.length; i++) {
			SnmpVar var = varBinds[i] == null ? null : varBinds[i].getVariable();
			result[i] = var == null || var.getError() != 0 ? NOT_AVAILABLE : var.toString();
		}
		return result;
	}

	/** The text of each value, as processResponse of bindings does; null for no values. */
	public static String[] processResponse(SnmpVar[] vars) {
		if (vars == null) {
			return null;
		}
		String[] result = new String[vars.length];
		for (int i = 0; i < vars.length; i++) {
			result[i] = vars[i] == null || vars[i].getError() != 0 ? NOT_AVAILABLE : vars[i].toString();
		}
		return result;
	}

	/** The value of each binding (null for a missing one); null for no row or a row without any value. */
	public static SnmpVar[] getVariablesFromVarBinds(SnmpVarBind[] varBinds) {
		if (varBinds == null) {
			return null;
		}
		SnmpVar[] vars = new SnmpVar[varBinds.length];
		boolean any = false;
		for (int i = 0; i < varBinds.length; i++) {
			vars[i] = varBinds[i] == null ? null : varBinds[i].getVariable();
			any |= vars[i] != null;
		}
		return any ? vars : null;
	}

	/** A WWN in its usual form, the bytes as colon-separated upper-case hex; "Not Available" for none. */
	public static String getWwnString(byte[] bytes) {
		if (bytes == null || bytes.length == 0) {
			return NOT_AVAILABLE;
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02X", b & 0xff));
		}
		return sb.toString();
	}

	/** The WWN held by a value, as getWwnString of its bytes; "NotAvailable" for no value. */
	public static String getWwnString(SnmpVar var) {
		if (var == null || var.getError() != 0) {
			return "NotAvailable";
		}
		return getWwnString(var.toBytes());
	}

	/** The value as an int, or the default when there is none or it is not a number. */
	public static int getIntValue(SnmpVar var, int defaultValue) {
		try {
			return Integer.parseInt(var.toString().trim());
		} catch (NumberFormatException | NullPointerException e) {
			return defaultValue;
		}
	}

	/** The value as a long, or the default when there is none or it is not a number. */
	public static long getLongValue(SnmpVar var, long defaultValue) {
		try {
			return Long.parseLong(var.toString().trim());
		} catch (NumberFormatException | NullPointerException e) {
			return defaultValue;
		}
	}

	/**
	 * Realigns the rows of a table walk whose columns have holes: one row per instance of the key
	 * column, holding each column's binding of that same instance (null where a column has none).
	 * Null for no table.
	 */
	public static SnmpVarBind[][] rearrangeVarBindTableForHoles(SnmpVarBind[][] table, String[] columnOids, int keyColumn) {
		if (table == null) {
			return null;
		}
		List<Map<String, SnmpVarBind>> byInstance = new ArrayList<>();
		for (int c = 0; c < columnOids.length; c++) {
			Map<String, SnmpVarBind> column = new HashMap<>();
			for (SnmpVarBind[] row : table) {
				String instance = row == null || c >= row.length ? null : getInstanceString(row[c], columnOids[c] + ".");
				if (instance != null) {
					column.put(instance, row[c]);
				}
			}
			byInstance.add(column);
		}
		List<SnmpVarBind[]> rows = new ArrayList<>();
		for (SnmpVarBind[] row : table) {
			String instance = row == null ? null : getInstanceString(row[keyColumn], columnOids[keyColumn] + ".");
			if (instance != null) {
				SnmpVarBind[] aligned = new SnmpVarBind[columnOids.length];
				for (int c = 0; c < columnOids.length; c++) {
					aligned[c] = byInstance.get(c).get(instance);
				}
				rows.add(aligned);
			}
		}
		return rows.toArray(new SnmpVarBind[0][]);
	}

	/** The instance part of the binding's OID after the column prefix, or null when it is not under it. */
	public static String getInstanceString(SnmpVarBind varBind, String prefix) {
		if (varBind == null) {
			return null;
		}
		String oid = varBind.getObjectID().toString();
		return oid.startsWith(prefix) ? oid.substring(prefix.length()) : null;
	}

	/** An octet string in hex form ("0x" and two digits a byte, as FC addresses are shown); other values as text. */
	public static String getStringVersion(SnmpVar var) {
		if (var == null || var.getError() != 0) {
			return NOT_AVAILABLE;
		}
		if (var instanceof SnmpString) {
			byte[] bytes = var.toBytes();
			return bytes == null || bytes.length == 0 ? NOT_AVAILABLE : "0x" + getWwnString(bytes).replace(":", "").toLowerCase();
		}
		return var.toString();
	}
}
