package com.me.opstor.framework.db;

import com.adventnet.persistence.Row;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns component values into what the tables accept.
 */
public class StorageDBValidator {

	public static final String NOT_AVAILABLE = "-";

	/** Null or blank becomes "-"; otherwise the trimmed text. */
	public static String validateString(String value) {
		return value == null || value.trim().isEmpty() || "null".equals(value) ? NOT_AVAILABLE : value.trim();
	}

	/** As validateString, cut to maxLength characters. */
	public static String validateString(String value, int maxLength) {
		String valid = validateString(value);
		return valid.length() > maxLength ? valid.substring(0, maxLength) : valid;
	}

	/** A whole number as text (a decimal is cut to its whole part); anything else becomes "0". */
	public static String validateIntegerString(String value) {
		try {
			return String.valueOf(new java.math.BigDecimal(value.trim()).intValue());
		} catch (Exception e) {
			return "0";
		}
	}

	/** A whole number as text (a decimal is cut to its whole part); anything else becomes "0". */
	public static String validateLongString(String value) {
		try {
			return String.valueOf(new java.math.BigDecimal(value.trim()).longValue());
		} catch (Exception e) {
			return "0";
		}
	}

	/** Epoch milliseconds as text ("yyyy-MM-dd HH:mm:ss" in the server's zone); "0" or not a number gives "-". */
	public static String milliSectoDate(String millis) {
		long value = Long.parseLong(validateLongString(millis));
		return value <= 0 ? NOT_AVAILABLE : new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(value));
	}

	public static Map validateMap(Map map) {
		return map == null ? new HashMap() : map;
	}

	public static void addAdditionalDatatoRow(Row row, String json) {
		row.set("ADDITIONAL_DATA", json);
	}
}
