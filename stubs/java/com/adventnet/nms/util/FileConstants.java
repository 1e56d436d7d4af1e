// Stand-in for the host's file locations: the configuration directory, here stubs/conf/ of this repository.
package com.adventnet.nms.util;

import java.io.File;

public class FileConstants {

	/** The host's configuration directory, ending with a separator. */
	public static String CONF_DIR = "stubs" + File.separator + "conf" + File.separator;
}
