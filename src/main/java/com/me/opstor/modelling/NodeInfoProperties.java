package com.me.opstor.modelling;

import java.util.Hashtable;
import java.util.Properties;

/**
 * A node (host) seen in a switch's name server: ipAddress, WWN and symbName of the node, and its
 * ports by port WWN.
 */
public class NodeInfoProperties extends Properties {

	public Hashtable<String, PortProperties> portPropertiesTable = new Hashtable<>();
}
