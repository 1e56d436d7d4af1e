package com.me.opstor.modelling;

import java.util.Properties;

/**
 * A node port seen in a switch's name server: portType, WWN, symbName, portFcId and, when known,
 * ipAddress.
 */
public class PortProperties extends Properties {
}
