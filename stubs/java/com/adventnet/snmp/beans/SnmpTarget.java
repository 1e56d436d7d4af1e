// Stand-in for the host's SNMP library, on snmp4j: one agent (host, port, version, credentials) and the OIDs to ask it for.
package com.adventnet.snmp.beans;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.snmp4j.AbstractTarget;
import org.snmp4j.CommunityTarget;
import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.PDU;
import org.snmp4j.ScopedPDU;
import org.snmp4j.Snmp;
import org.snmp4j.UserTarget;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.MPv1;
import org.snmp4j.mp.MPv2c;
import org.snmp4j.mp.MPv3;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.PrivDES;
import org.snmp4j.security.SecurityLevel;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

import com.adventnet.snmp.mibs.MibOperations;
import com.adventnet.snmp.snmp2.SnmpSession;
import com.adventnet.snmp.snmp2.SnmpVar;
import com.adventnet.snmp.snmp2.SnmpVarBind;

/**
 * Version codes: 0 = v1, 1 = v2c, 3 = v3 (USM). Timeout in seconds. An OID without a leading dot
 * is relative to .1.3.6.1.2.1. Every request is a real UDP request to the target host and port.
 * Error codes: 0 = ok, the agent's error status (1-18) when it reported one (2 also when a v2c
 * agent has no such object), 22 = no reply in time, -1 = the request could not be made.
 */
public class SnmpTarget {

	private static final int TIMED_OUT = 22;
	private static final int FAILED = -1;
	private static final String STANDARD_PREFIX = "1.3.6.1.2.1.";

	private String targetHost = "localhost";
	private int targetPort = 161;
	private int snmpVersion = 0;
	private String community = "public";
	private int timeout = 5;
	private int retries = 0;
	private String principal;
	private int authProtocol;
	private String authPassword;
	private int privProtocol;
	private String privPassword;
	private byte securityLevel;
	private String contextName = "";
	private UsmUser usmUser;
	private boolean attemptPartial;
	private boolean attemptComplete;

	private OID[] oids = new OID[0];

	private int errorCode;
	private int exceptionCode;
	private String errorString = "";

	private Snmp snmp;
	private USM usm;

	public SnmpTarget() {
	}

	// The session and MIB support are not needed: the target opens its own socket.
	public SnmpTarget(SnmpSession session, MibOperations mibOperations) {
	}

	public void setTargetHost(String targetHost) {
		this.targetHost = targetHost;
	}

	public String getTargetHost() {
		return targetHost;
	}

	public void setTargetPort(int targetPort) {
		this.targetPort = targetPort;
	}

	public int getTargetPort() {
		return targetPort;
	}

	public void setSnmpVersion(int snmpVersion) {
		if (snmpVersion != 0 && snmpVersion != 1 && snmpVersion != 3) {
			throw new IllegalArgumentException("SNMP version code must be 0, 1 or 3: " + snmpVersion);
		}
		if (snmpVersion != this.snmpVersion) {
			// The socket is set up per version, so a new one is opened on the next request.
			releaseResources();
		}
		this.snmpVersion = snmpVersion;
	}

	public int getSnmpVersion() {
		return snmpVersion;
	}

	public void setCommunity(String community) {
		this.community = community;
	}

	public String getCommunity() {
		return community;
	}

	// Seconds to wait for each try.
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setRetries(int retries) {
		this.retries = retries;
	}

	public int getRetries() {
		return retries;
	}

	public void setPrincipal(String principal) {
		this.principal = principal;
	}

	public String getPrincipal() {
		return principal;
	}

	// 21 = MD5, 22 = SHA.
	public void setAuthProtocol(int authProtocol) {
		this.authProtocol = authProtocol;
	}

	public void setAuthPassword(String authPassword) {
		this.authPassword = authPassword;
	}

	// 50 = DES, 49 = AES-128.
	public void setPrivProtocol(int privProtocol) {
		this.privProtocol = privProtocol;
	}

	public void setPrivPassword(String privPassword) {
		this.privPassword = privPassword;
	}

	// 0 = no auth, 1 = auth, 3 = auth and privacy.
	public void setSecurityLevel(byte securityLevel) {
		this.securityLevel = securityLevel;
	}

	public void setContextName(String contextName) {
		this.contextName = contextName;
	}

	public String getContextName() {
		return contextName;
	}

	// Builds the v3 user from the principal, protocols and passwords set so far.
	public void create_v3_tables() {
		OID auth = null;
		OctetString authPass = null;
		OID priv = null;
		OctetString privPass = null;
		if (securityLevel == 1 || securityLevel == 3) {
			auth = authProtocol == 21 ? AuthMD5.ID : AuthSHA.ID;
			authPass = new OctetString(authPassword);
		}
		if (securityLevel == 3) {
			priv = privProtocol == 50 ? PrivDES.ID : PrivAES128.ID;
			privPass = new OctetString(privPassword);
		}
		usmUser = new UsmUser(new OctetString(principal), auth, authPass, priv, privPass);
		if (usm != null) {
			usm.addUser(usmUser);
		}
	}

	// The user is checked by the first request (for v3 snmp4j discovers the agent's engine then),
	// so there is nothing to do here.
	public void validateUser(boolean validate) {
	}

	// In partial mode a GET or GETNEXT returns the values that came back, with null for the OIDs
	// that had none; otherwise any missing value fails the whole call (null). A table walk that
	// fails part-way returns the rows read so far in partial mode.
	public void setAttemptPartial(boolean attemptPartial) {
		this.attemptPartial = attemptPartial;
	}

	// In complete mode a request the agent finds too big is sent again one OID at a time.
	public void setAttemptComplete(boolean attemptComplete) {
		this.attemptComplete = attemptComplete;
	}

	public void setObjectID(String oid) {
		setObjectIDList(new String[] { oid });
	}

	public void setObjectIDList(String[] oidList) {
		OID[] parsed = new OID[oidList.length];
		for (int i = 0; i < oidList.length; i++) {
			parsed[i] = toOid(oidList[i]);
		}
		this.oids = parsed;
	}

	public int getErrorCode() {
		return errorCode;
	}

	// -1 when the last request could not be made at all (bad host, socket error), else 0.
	public int getExceptionCode() {
		return exceptionCode;
	}

	public String getErrorString() {
		return errorString;
	}

	// Closes the socket; a later request opens a new one.
	public void releaseResources() {
		if (snmp != null) {
			try {
				snmp.close();
			} catch (IOException e) {
				// Nothing left to do with a socket that failed to close.
			}
			snmp = null;
			usm = null;
		}
	}

	// GET of the first OID: its value as text, or null.
	public String snmpGet() {
		SnmpVar var = snmpGetVariable();
		return var == null ? null : var.toString();
	}

	// GET of the first OID: its value, or null.
	public SnmpVar snmpGetVariable() {
		SnmpVarBind binding = snmpGetVariableBinding();
		return binding == null ? null : binding.getVariable();
	}

	// GET of the first OID: its binding, or null.
	public SnmpVarBind snmpGetVariableBinding() {
		clearError();
		if (oids.length == 0) {
			return null;
		}
		VariableBinding[] reply = request(PDU.GET, new OID[] { oids[0] });
		return reply == null || reply[0] == null ? null : new SnmpVarBind(reply[0]);
	}

	// GET of all the OIDs, values in the same order (see setAttemptPartial), or null.
	public SnmpVar[] snmpGetVariables() {
		SnmpVarBind[] bindings = snmpGetVariableBindings();
		if (bindings == null) {
			return null;
		}
		SnmpVar[] vars = new SnmpVar[bindings.length];
		for (int i = 0; i < bindings.length; i++) {
			vars[i] = bindings[i] == null ? null : bindings[i].getVariable();
		}
		return vars;
	}

	// GET of all the OIDs, bindings in the same order (see setAttemptPartial), or null.
	public SnmpVarBind[] snmpGetVariableBindings() {
		clearError();
		return toBindings(request(PDU.GET, oids));
	}

	// GETNEXT of all the OIDs. The OIDs that answered are replaced by the ones returned, so the
	// next call steps on.
	public SnmpVarBind[] snmpGetNextVariableBindings() {
		clearError();
		VariableBinding[] reply = request(PDU.GETNEXT, oids);
		SnmpVarBind[] bindings = toBindings(reply);
		if (bindings != null) {
			for (int i = 0; i < reply.length; i++) {
				if (reply[i] != null) {
					oids[i] = reply[i].getOid();
				}
			}
		}
		return bindings;
	}

	/**
	 * Walks all the OIDs together with GETNEXT: row r holds the r-th instance under each OID
	 * ([row][column]). A column that leaves its subtree gives null cells from then on; the walk
	 * ends when every column has. Returns null when the agent did not answer, an empty array when
	 * nothing lies under any OID.
	 */
	public SnmpVarBind[][] snmpGetAllVariableBindings() {
		clearError();
		int n = oids.length;
		OID[] current = oids.clone();
		boolean[] done = new boolean[n];
		List<SnmpVarBind[]> rows = new ArrayList<>();
		while (true) {
			List<Integer> active = new ArrayList<>();
			for (int i = 0; i < n; i++) {
				if (!done[i]) {
					active.add(i);
				}
			}
			if (active.isEmpty()) {
				break;
			}
			OID[] ask = new OID[active.size()];
			for (int k = 0; k < ask.length; k++) {
				ask[k] = current[active.get(k)];
			}
			VariableBinding[] reply = request(PDU.GETNEXT, ask);
			if (reply == null) {
				return attemptPartial && !rows.isEmpty() ? rows.toArray(new SnmpVarBind[0][]) : null;
			}
			SnmpVarBind[] row = new SnmpVarBind[n];
			boolean any = false;
			for (int k = 0; k < ask.length; k++) {
				int i = active.get(k);
				VariableBinding vb = reply[k];
				// The column ends when the agent has nothing further or the next OID is outside
				// its subtree (or not after the last one, which would loop).
				if (vb == null || !vb.getOid().startsWith(oids[i]) || vb.getOid().compareTo(current[i]) <= 0) {
					done[i] = true;
				} else {
					row[i] = new SnmpVarBind(vb);
					current[i] = vb.getOid();
					any = true;
				}
			}
			if (!any) {
				break;
			}
			rows.add(row);
		}
		// The end of a column may have been reported as an error (v1); the walk itself succeeded.
		clearError();
		return rows.toArray(new SnmpVarBind[0][]);
	}

	private SnmpVarBind[] toBindings(VariableBinding[] reply) {
		if (reply == null) {
			return null;
		}
		SnmpVarBind[] bindings = new SnmpVarBind[reply.length];
		for (int i = 0; i < reply.length; i++) {
			if (reply[i] == null) {
				if (!attemptPartial) {
					return null;
				}
			} else {
				bindings[i] = new SnmpVarBind(reply[i]);
			}
		}
		return bindings;
	}

	/**
	 * Sends one request of the given type and returns one binding per OID, null where the agent
	 * had no value (the error is recorded). Returns null when there was no usable reply.
	 * An agent that names a failing OID in its error index (as v1 agents do) is asked again for
	 * the other OIDs.
	 */
	private VariableBinding[] request(int type, OID[] ask) {
		VariableBinding[] result = new VariableBinding[ask.length];
		List<Integer> pending = new ArrayList<>();
		for (int i = 0; i < ask.length; i++) {
			pending.add(i);
		}
		while (!pending.isEmpty()) {
			PDU pdu = snmpVersion == 3 ? new ScopedPDU() : new PDU();
			pdu.setType(type);
			if (snmpVersion == 3) {
				((ScopedPDU) pdu).setContextName(new OctetString(contextName == null ? "" : contextName));
			}
			for (int i : pending) {
				pdu.add(new VariableBinding(ask[i]));
			}
			PDU response;
			try {
				ResponseEvent<UdpAddress> event = session().send(pdu, buildTarget());
				response = event.getResponse();
			} catch (IOException | RuntimeException e) {
				errorCode = FAILED;
				exceptionCode = FAILED;
				errorString = "Request to " + targetHost + ":" + targetPort + " failed: " + e;
				return null;
			}
			if (response == null) {
				errorCode = TIMED_OUT;
				errorString = "Request timed out to " + targetHost + ":" + targetPort;
				return null;
			}
			if (response.getType() == PDU.REPORT) {
				errorCode = FAILED;
				errorString = "Agent sent a report: " + response.getVariableBindings();
				return null;
			}
			int status = response.getErrorStatus();
			if (status == PDU.noError) {
				for (int k = 0; k < pending.size() && k < response.size(); k++) {
					VariableBinding vb = response.get(k);
					if (vb.getVariable().isException()) {
						errorCode = PDU.noSuchName;
						errorString = vb.getVariable() + ": ." + vb.getOid();
					} else {
						result[pending.get(k)] = vb;
					}
				}
				return result;
			}
			errorCode = status;
			errorString = response.getErrorStatusText();
			if (status == PDU.tooBig && attemptComplete && pending.size() > 1) {
				for (int i : pending) {
					VariableBinding[] one = request(type, new OID[] { ask[i] });
					if (one == null) {
						return null;
					}
					result[i] = one[0];
				}
				return result;
			}
			int index = response.getErrorIndex();
			if (index < 1 || index > pending.size()) {
				return null;
			}
			errorString += ": ." + ask[pending.get(index - 1)];
			pending.remove(index - 1);
		}
		return result;
	}

	private AbstractTarget<UdpAddress> buildTarget() throws IOException {
		UdpAddress address = new UdpAddress(InetAddress.getByName(targetHost), targetPort);
		AbstractTarget<UdpAddress> target;
		if (snmpVersion == 3) {
			UserTarget<UdpAddress> user = new UserTarget<>();
			user.setAddress(address);
			user.setSecurityName(new OctetString(principal));
			user.setSecurityLevel(securityLevel == 3 ? SecurityLevel.AUTH_PRIV
					: securityLevel == 1 ? SecurityLevel.AUTH_NOPRIV : SecurityLevel.NOAUTH_NOPRIV);
			user.setVersion(SnmpConstants.version3);
			target = user;
		} else {
			CommunityTarget<UdpAddress> comm = new CommunityTarget<>(address, new OctetString(community));
			comm.setVersion(snmpVersion == 1 ? SnmpConstants.version2c : SnmpConstants.version1);
			target = comm;
		}
		target.setTimeout(timeout * 1000L);
		target.setRetries(retries);
		return target;
	}

	// Opens the socket on first use.
	private Snmp session() throws IOException {
		if (snmp == null) {
			MessageDispatcherImpl dispatcher = new MessageDispatcherImpl();
			dispatcher.addMessageProcessingModel(new MPv1());
			dispatcher.addMessageProcessingModel(new MPv2c());
			if (snmpVersion == 3) {
				SecurityProtocols protocols = new SecurityProtocols(SecurityProtocols.SecurityProtocolSet.none);
				protocols.addAuthenticationProtocol(new AuthMD5());
				protocols.addAuthenticationProtocol(new AuthSHA());
				protocols.addPrivacyProtocol(new PrivDES());
				protocols.addPrivacyProtocol(new PrivAES128());
				usm = new USM(protocols, new OctetString(MPv3.createLocalEngineID()), 0);
				if (usmUser != null) {
					usm.addUser(usmUser);
				}
				dispatcher.addMessageProcessingModel(new MPv3(usm));
			}
			Snmp opened = new Snmp(dispatcher, new DefaultUdpTransportMapping());
			opened.listen();
			snmp = opened;
		}
		return snmp;
	}

	private void clearError() {
		errorCode = 0;
		exceptionCode = 0;
		errorString = "";
	}

	private static OID toOid(String text) {
		String trimmed = text.trim();
		return new OID(trimmed.startsWith(".") ? trimmed.substring(1) : STANDARD_PREFIX + trimmed);
	}
}
