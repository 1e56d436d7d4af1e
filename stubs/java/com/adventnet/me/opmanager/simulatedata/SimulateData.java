// Stand-in for the host's simulation switch: off, the module talks to real (stand-in) devices.
package com.adventnet.me.opmanager.simulatedata;

public class SimulateData {

	public static boolean simulateStorageData = false;
}
