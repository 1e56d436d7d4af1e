// Stand-in for the host's SNMP library: a shared SNMP session; each target here opens its own snmp4j socket, so it holds nothing.
package com.adventnet.snmp.snmp2;

public class SnmpSession {
}
