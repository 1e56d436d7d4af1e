// Stand-in for the host's installation paths: its root directory, here stubs/ of this repository (so rootDir/conf is stubs/conf).
package com.adventnet.nms.util;

public class PureUtils {

	public static String rootDir = "stubs";
}
