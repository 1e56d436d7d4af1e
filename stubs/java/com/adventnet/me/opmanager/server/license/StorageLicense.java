// Stand-in for the host's licence: no licence is installed here, so no storage disk is licensed
// and every disk the module adds is refused.
package com.adventnet.me.opmanager.server.license;

public class StorageLicense {

	/** How many storage disks the installed licence allows. */
	public static int getLicensedDiskCount() {
		return 0;
	}
}
