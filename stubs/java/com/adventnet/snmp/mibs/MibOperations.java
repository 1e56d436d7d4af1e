// Stand-in for the host's SNMP library: MIB support handed to a target; the module loads no MIB, so it holds nothing.
package com.adventnet.snmp.mibs;

public class MibOperations {
}
