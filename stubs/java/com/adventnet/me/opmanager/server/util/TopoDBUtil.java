// Stand-in for the host's topology DB helper: parameter type codes.
package com.adventnet.me.opmanager.server.util;

public class TopoDBUtil {

	public static final int STRING = java.sql.Types.VARCHAR;
}
