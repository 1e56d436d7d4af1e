/*
 * Checks that a storage device answers SNMP by building an SnmpTarget from the device properties
 * and issuing one GET. discover asks getTestConnectionSnmpTarget for a target set up for v1/v2 or
 * v3, points it at the storageOID property or the SYSNAME OID, and reports success only for a
 * non-empty reply. Failures store a message in the instance field errorMsg, which getErrorMsg
 * returns, so it should be read after discover on the same instance. Any target that was built has
 * its resources released before discover returns.
 */
package com.me.opstor.discovery.raid;

import com.adventnet.me.opmanager.server.snmp.OPMSnmpAPIUtil;
import com.adventnet.snmp.beans.SnmpTarget;
import com.adventnet.snmp.mibs.MibOperations;
import com.adventnet.snmp.snmp2.SnmpSession;
import com.adventnet.snmp.snmp2.SnmpVar;
import com.adventnet.snmp.snmp2.SnmpVarBind;
import com.me.opstor.common.SANLogger;
import com.me.opstor.constants.StorageSNMPOID;
import com.me.opstor.discovery.SANDiscoveryInterface;
import com.me.opstor.framework.exception.StorageException;

import java.util.Properties;

public class StorageSNMPTestConnection implements SANDiscoveryInterface {

    private static SANLogger out = new SANLogger(StorageSNMPTestConnection.class.getName());

    /**
     * Only ever assigned on failure paths, so a successful call leaves any earlier message in
     * place.
     */
    private String errorMsg = "";

    @Override
    public boolean discover(Properties moProps, StorageException exception) {
        boolean discovered = false;
        String result = null;
        SnmpTarget snmpTarget = null;
        try {
            out.info("Inside Test Connection");

            snmpTarget = this.getTestConnectionSnmpTarget(moProps);
            // A storageOID property overrides the default OID for the probe.
            String oid = moProps.getProperty("storageOID", StorageSNMPOID.SYSNAME); //No I18N
            snmpTarget.setObjectID(oid);

            SnmpVarBind snmpVarBind = snmpTarget.snmpGetVariableBinding();
            if (snmpVarBind != null) {
                SnmpVar var = snmpVarBind.getVariable();
                if (var != null) {
                    result = var.toString();
                    out.info("Test Connection Response is  : " + result);
                }
                // A reply counts only if it is non-null, not the text "null" in any case, and not
                // empty; otherwise discovered stays false with no error message set.
                if (result != null && !result.equalsIgnoreCase("null") && !result.equals("")) {
                    discovered = true;
                }
            }
            else {
                out.warning("Test Connection failed, Request Timed Out Or No response , Error String : " + snmpTarget.getErrorString());
                this.errorMsg = snmpTarget.getErrorString();
            }
        }
        catch (Exception e) {
            // Any exception ends here, records its text in errorMsg and returns false. This includes a
            // null target and an unparsable PORT or TIMEOUT.
            e.printStackTrace();
            this.errorMsg = e.toString();
        }
        finally {
            // Runs on success and on failure; the null check covers a target that was never built.
            if (snmpTarget != null) {
                snmpTarget.releaseResources();
            }
        }
        return discovered;
    }

    private SnmpTarget getTestConnectionSnmpTarget(Properties moProps) {
        // Fetched on every call, although only the v3 branch uses this session.
        SnmpSession opStorSNMPSession = OPMSnmpAPIUtil.getInstance().getSnmpSessionForUtility("OpStorSNMPSession");
        SnmpTarget target = null;
        if (moProps != null) {
            // Prefers the snmpversion key and falls back to version.
            String snmpVersion = moProps.getProperty("snmpversion", null) != null ? moProps.getProperty("snmpversion", null) : moProps.getProperty("version", null); //No I18N
            if (snmpVersion != null && !snmpVersion.equals("")) {
                snmpVersion = snmpVersion.toLowerCase();
                // Matching is by substring after lowercasing, so "SNMPv2c" becomes "snmpv2c",
                // contains "v2" and takes this branch; a value with none of v1, v2 or v3, such as
                // "v4", leaves target null.
                if (snmpVersion.indexOf("v1") != -1 || snmpVersion.indexOf("v2") != -1) {        //V1 AND V2 //No I18N
                    target = new SnmpTarget();
                    target.setCommunity(moProps.getProperty("COMMUNITY"));
                    target.setSnmpVersion(1);
                    target.setTargetHost(moProps.getProperty("ipAddress"));
                    // PORT and TIMEOUT have no defaults here; a missing value makes parseInt
                    // throw, which discover catches.
                    target.setTargetPort(Integer.parseInt(moProps.getProperty("PORT")));
                    target.setTimeout(Integer.parseInt(moProps.getProperty("TIMEOUT")));
                    // A missing or blank RETRIES means no retries.
                    if (moProps.get("RETRIES") != null && !moProps.get("RETRIES").toString().trim().isEmpty()) {
                        target.setRetries(Integer.parseInt(moProps.get("RETRIES").toString()));
                    }
                    else {
                        target.setRetries(0);
                    }
                    target.validateUser(true);

                }
                else if (snmpVersion.indexOf("v3") != -1) {         //V3        //No I18N
                    // Unlike the v1/v2 target, this one is bound to the shared utility session
                    // with its own MibOperations.
                    target = new SnmpTarget(opStorSNMPSession, new MibOperations());
                    target.setTargetHost(moProps.getProperty("ipAddress"));
                    out.fine("DEBUG :: SNMP V3 :: StorageSNMPTestConnection :: IP Address :: " + moProps.getProperty("ipAddress")); //No i18n
                    target.setPrincipal(moProps.getProperty("USERNAME"));

                    int port;
                    // getProperty returns only String values, so when PORT is present it is read
                    // with get and toString so a non-String value still parses; when absent the
                    // default gives 161.
                    if (moProps.get("PORT") == null) {
                        port = Integer.parseInt(moProps.getProperty("PORT", "161")); //No i18n
                    }
                    else {
                        port = Integer.parseInt(moProps.getOrDefault("PORT", "161").toString()); //No i18n
                    }
                    out.fine("DEBUG :: SNMP V3 :: StorageSNMPTestConnection :: port :: " + port); //No i18n
                    target.setTargetPort(port);

                    int timeout;
                    // Same lookup as the port, with a default of 3 when TIMEOUT is absent.
                    if (moProps.get("TIMEOUT") == null) {
                        timeout = Integer.parseInt(moProps.getProperty("TIMEOUT", "3")); //No i18n
                    }
                    else {
                        timeout = Integer.parseInt(moProps.getOrDefault("TIMEOUT", "3").toString()); //No i18n
                    }
                    out.fine("DEBUG :: SNMP V3 :: StorageSNMPTestConnection :: timeout :: " + timeout); //No i18n
                    target.setTimeout(timeout);

                    if (moProps.get("RETRIES") != null && !moProps.get("RETRIES").toString().trim().isEmpty()) {
                        target.setRetries(Integer.parseInt(moProps.get("RETRIES").toString()));
                    }
                    else {
                        target.setRetries(0);
                    }
                    out.fine("DEBUG :: SNMP V3 :: StorageSNMPTestConnection :: Retries :: " + target.getRetries()); //No i18n

                    target.setSnmpVersion(3);
                    // The level is compared as text: "3" sets auth and priv settings, "1" sets
                    // auth only, any other value sets level 0, and a missing key leaves the level
                    // unset with only a warning.
                    if (moProps.get("SECURITYLEVEL") != null) {
                        if (String.valueOf(3).equalsIgnoreCase(moProps.get("SECURITYLEVEL").toString())) {
                            // 21 when AUTHPROTOCOL equals MD5 in any case, else 22; a missing
                            // AUTHPROTOCOL throws here and is caught in discover.
                            target.setAuthProtocol(moProps.getProperty("AUTHPROTOCOL").equalsIgnoreCase("MD5") ? 21 : 22); //NO I18N
                            target.setAuthPassword(moProps.getProperty("AUTHPASSWORD"));
                            // The check is case-sensitive: "3DES" contains "DES" and gives 50,
                            // "AES-128" gives 49.
                            target.setPrivProtocol(moProps.getProperty("PRIVPROTOCOL").indexOf("DES") != -1 ? 50 : 49); //NO I18N
                            target.setPrivPassword(moProps.getProperty("PRIVPASSWORD"));
                            target.setSecurityLevel((byte) 3);
                        }
                        else if (String.valueOf(1).equalsIgnoreCase(moProps.get("SECURITYLEVEL").toString())) {
                            target.setAuthProtocol(moProps.getProperty("AUTHPROTOCOL").equalsIgnoreCase("MD5") ? 21 : 22); //NO I18N
                            target.setAuthPassword(moProps.getProperty("AUTHPASSWORD"));
                            target.setSecurityLevel((byte) 1);

                        }
                        else {
                            target.setSecurityLevel((byte) 0);

                        }
                    }
                    else {
                        out.warning("[ SANUtil - buildSNMPTarget ] Security Level is null");
                    }

                    String contextname = moProps.getProperty("CONTEXTNAME");
                    // A blank or whitespace-only context name is not set.
                    if (contextname != null && !contextname.trim().equals("")) {
                        target.setContextName(contextname);
                    }

                    // Runs only after every credential and the security level above have been set,
                    // and before validateUser.
                    target.create_v3_tables();
                    target.validateUser(true);
                }
            }
            else {
                // A missing or empty version returns null, the same result as a null moProps.
                return null;
            }
        }
        else {
            out.warning("SANUtil || buildSNMPTarget || moProps are null, Hence returning target as null"); //NO i18N
        }
        return target;
    }

    @Override
    public String getErrorMsg() {
        return this.errorMsg;
    }
}
