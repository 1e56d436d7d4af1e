// Stand-in for the host's probe session: not connected to a central server.
package com.me.opmanager.extranet.remote.communication.fw.probe;

public class SPPRegionalSession {

	public static boolean centralStatus = false;
}
