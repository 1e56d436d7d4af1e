package com.me.opstor.utils.statistics;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;

/**
 * Per-device helper for derived performance values; a StorageInstanceBuilder field that device
 * utils may set.
 */
public class PerformanceFormulaHelper {

	/** used as a percentage of total; 0 when total is 0. */
	public double calculateUtilization(double used, double total) {
		return total == 0 ? 0 : used * 100 / total;
	}

	/** used as a percentage of total, to two decimals; 0 when total is 0. */
	public BigDecimal calculateUtilization(BigInteger used, BigInteger total) {
		if (total.signum() == 0) {
			return BigDecimal.ZERO;
		}
		return new BigDecimal(used).multiply(BigDecimal.valueOf(100)).divide(new BigDecimal(total), 2, RoundingMode.HALF_UP);
	}

	public static double kbpsToMBps(double kbps) {
		return kbps / 1024;
	}

	public static double MBpsToGBps(double mbps) {
		return mbps / 1024;
	}

	public static double BpsToMBps(double bps) {
		return bps / (1024 * 1024);
	}

	/** GiB to bytes, rounded to a whole byte. */
	public static long gbToBytes(double gb) {
		return Math.round(gb * 1024 * 1024 * 1024);
	}
}
