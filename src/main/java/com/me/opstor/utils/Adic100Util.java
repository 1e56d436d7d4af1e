package com.me.opstor.utils;

/**
 * SNMP objects of the ADIC Scalar 100 tape library.
 */
public class Adic100Util {

	/**
	 * Objects that name the library, tried in this order at discovery: the library identity of
	 * the ADIC tape library MIB, then the product name of the ADIC intelligent storage MIB. The
	 * position of the one that answers is kept as the library's model index.
	 */
	public static final String[] ADIC_S100_DISC_OID = { ".1.3.6.1.4.1.3764.1.10.10.1.1.0", ".1.3.6.1.4.1.3764.1.1.10.3.0" };
}
