// Stand-in for the host's SNMP library, on snmp4j: one OID and its value from an agent's reply.
package com.adventnet.snmp.snmp2;

import org.snmp4j.smi.VariableBinding;

public class SnmpVarBind {

	private final SnmpOID objectID;
	private final SnmpVar variable;

	public SnmpVarBind(VariableBinding binding) {
		this.objectID = new SnmpOID(binding.getOid());
		this.variable = SnmpVar.of(binding.getVariable());
	}

	public SnmpOID getObjectID() {
		return objectID;
	}

	public SnmpVar getVariable() {
		return variable;
	}

	// The error index tied to this binding. The target hands out only bindings that carry a
	// value (failed ones are left null), so this is always 0.
	public int getErrindex() {
		return 0;
	}

	@Override
	public String toString() {
		return objectID + ": " + variable;
	}
}
