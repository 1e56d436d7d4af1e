package com.me.opstor.utils.statistics;

/**
 * Per-device helper for derived performance values; a StorageInstanceBuilder field that device
 * utils may set.
 */
public class PerformanceFormulaHelper {
}
