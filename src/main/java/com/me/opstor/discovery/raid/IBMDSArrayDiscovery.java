/*
 * Checks a storage array through a CIM/WBEM server named in the device properties. It lists
 * IBMTSDS_StorageSystem instances and succeeds only when at least one of them has a non-empty Name
 * that the topology database does not yet hold. On success it writes the credentials, namespace, a
 * fixed 20000 timeout, port and ssl back into the same Properties object. When the listing call
 * throws, it builds an HTML error text from localized messages, chosen by substrings of the
 * exception message, and keeps it for getErrorMsg. A separate helper reads credentials for a given
 * key from a properties file under the product root.
 */
package com.me.opstor.discovery.raid;

import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;
import com.me.opstor.common.SANLogger;
import com.me.opstor.discovery.SANDiscoveryInterface;
import com.me.opstor.framework.exception.StorageException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

import javax.wbem.cim.CIMInstance;
import javax.wbem.cim.CIMNameSpace;
import javax.wbem.cim.CIMObjectPath;
import javax.wbem.cim.CIMProperty;
import javax.wbem.client.CIMClient;
import javax.wbem.client.PasswordCredential;
import javax.wbem.client.UserPrincipal;

public class IBMDSArrayDiscovery implements SANDiscoveryInterface {

	private static SANLogger out = new SANLogger(IBMDSArrayDiscovery.class.getName());
	/**
	 * Assigned only inside the catch around the listing call, and only for a recognized message;
	 * one instance keeps the last value across calls.
	 */
	private String errorMsg = "";

	@Override
	public boolean discover(Properties moProps, StorageException exception) {
		out.info("Inside IBMDSArrayDiscovery.....");
		String username = "";
		String password = "";
		String protocol = "https";
		String namespace = "root/ibm";
		// Never passed to the CIMClient; it is only stored back into moProps as "20000" on
		// success.
		int timeout = 20000;
		String port;
		String ssl = null;
		Enumeration en = null;
		CIMClient client = null;
		try {

			String smiServerIP = (String) moProps.get("smiServerIP");
			username = (String) moProps.get("smiusername");
			password = (String) moProps.get("smipassword");
			// ssl is required: when it is absent, the equalsIgnoreCase call below throws and the
			// outer catch returns false.
			ssl = (String) moProps.get("ssl");
			namespace = (String) moProps.get("namespace");
			port = (String) moProps.get("port");

			protocol = "https";
			// Only "Disabled", in any case, switches to http; every other value keeps https.
			if (ssl.equalsIgnoreCase("Disabled")) {
				protocol = "http";
			}
			String uri = protocol + "://" + smiServerIP + ":" + port + "/" + namespace;

			CIMNameSpace ns = new CIMNameSpace(uri);
			out.info("CIM NameSpace Params : Host " + ns.getHost() + " Port : " + ns.getPort() + " Scheme : "
					+ ns.getScheme() + " NameSpace : " + ns.getNameSpace());
			out.info("CIMNameSpace : " + ns);

			UserPrincipal principal = new UserPrincipal(username);
			PasswordCredential credential = new PasswordCredential(password);
			client = new CIMClient(ns, principal, credential);

			// Failures of the first server call are caught here, so en stays null and the check
			// after this block returns false instead of reaching the outer catch.
			try {
				en = client.enumerateInstances(new CIMObjectPath("IBMTSDS_StorageSystem"), true, false);
			} catch (Exception ex) {
				out.warning("[IBMDSArrayDiscovery] [SSL " + ssl + "] Problem while communicating through " + protocol
						+ ". Error Message :: " + ex.getMessage());
                // Checked in order: connection failure, access denied, invalid namespace, XML
                // error. A message matching none of them leaves errorMsg as it was.
                if (ex.getMessage().indexOf("CIMCLIENT_ERR_CONNECTION_FAILED") != -1) {
    				errorMsg = "<br/><ol>"
    						+ "<STRONG>" + NmsUtil.GetString("opstor.server.discovery.error.checklist")  + "</STRONG>"
    						+ "<li>" + NmsUtil.GetString("opstor.server.discovery.smierror1")  + "</li>"
    						+ "<li>" + NmsUtil.GetString("opstor.server.discovery.smierror2") + "</li>"
    						+ "</ol>";
    			} else if (ex.getMessage().indexOf("CIM_ERR_ACCESS_DENIED") != -1) {					
					errorMsg = "<br/>"
							+ NmsUtil.GetString("opstor.server.discovery.smierror3");
				} else if (ex.getMessage().indexOf("CIM_ERR_INVALID_NAMESPACE") != -1) {
					errorMsg = "<br/>"
							+ NmsUtil.GetString("opstor.server.discovery.smierror4");

				} else if(ex.getMessage().indexOf("XMLERROR") != -1) {
					// The XML error variant lists all four checklist hints rather than one.
					errorMsg = "<STRONG>" + NmsUtil.GetString("opstor.server.discovery.error.checklist")  
							+ "<align='left'></STRONG>" + "<ol>" + "<li>" + NmsUtil.GetString("opstor.server.discovery.smierror1")  
							+ "</li>" +  "<li>" + NmsUtil.GetString("opstor.server.discovery.smierror2") + " </li>" 
							+ "<li>"+ NmsUtil.GetString("opstor.server.discovery.smierror3")  
							+ "</li>" +  "<li>"+ NmsUtil.GetString("opstor.server.discovery.smierror4") + " </li>" + "</ol>"
							+ "</align>";
				}
				
				out.warning("Client NULL for HTTPS Comm.." + smiServerIP);
				out.warning("Exception while trying to connect via https " + ex.getMessage());
			}

			// Covers both a failed listing call and a server that returns no storage systems.
			if (en == null || !en.hasMoreElements()) {
				out.warning("NO Instances for : IBMTSDS_StorageSystem");
				return false;
			}

			boolean dsAvailable = false;
			TopoAPI topoApi = (TopoAPI) NmsUtil.getAPI("TopoAPI");
			// Stops at the first system whose Name is non-empty and not yet a managed object, so
			// an array already in topology does not count and the method returns false.
			while (en.hasMoreElements()) {
				CIMInstance ci = (CIMInstance) en.nextElement();
				CIMProperty cip = ci.getProperty("Name");
				if (cip != null && cip.getValue() != null && !cip.getValue().toString().equals("")) {
					if (!topoApi.isManagedObjectPresent(cip.getValue().toString())) {
						dsAvailable = true;
						break;
					}
				}
			}
			if (dsAvailable) {
				// The namespace is stored under "nameSpace", a different key from the "namespace"
				// read above.
				moProps.setProperty("smiusername", username);
				moProps.setProperty("smipassword", password);
				moProps.setProperty("nameSpace", namespace);
				moProps.setProperty("timeout", "" + timeout);
				moProps.setProperty("port", "" + port);
				moProps.setProperty("ssl", "" + ssl);
			} else {
				// This branch also covers the case where every system with a Name is already
				// present in topology.
				out.info("Discovery FAILED :: Bcoz, Unable to get value of NAME attribute for any systems");
				return false;
			}

		} catch (Exception e) {
			out.throwing(e);
			return false;
		} finally {
			// A failing close is swallowed, so it cannot replace the result decided in the try
			// block with an exception.
			try {
				if (client != null) {
					client.close();
				}
			} catch (Exception e) {
			}
			out.info("Client closed");
		}
		return true;

	}

	@Override
	public String getErrorMsg() {
		return errorMsg;
	}

	/**
	 * Reads conf/smicredentials.properties under the product root and splits the entry for mainip
	 * on "_", e.g. "admin_secret" gives {"admin", "secret"}. Returns null when mainip is null, the
	 * file is absent, the file has no entry for mainip, or reading throws an IOException.
	 */
	public String[] getUserNameAndPassword(String mainip) {

		String smifile = PureUtils.rootDir + File.separator + "conf" + File.separator + "smicredentials.properties";
		// A null mainip skips file access entirely and falls through to return null.
		if (mainip != null) {
			File f = new File(smifile);
			FileInputStream fis = null;
			try {
				Properties smiCredentials = new Properties();
				if (f.exists()) {
					fis = new FileInputStream(f);
					smiCredentials.load(fis);
					String credentialEntry = smiCredentials.getProperty(mainip);
					if (credentialEntry == null) {
						return null;
					}
					// Splits on every underscore, so "admin_pa_ss" gives three elements, not two.
					return credentialEntry.split("_");
				}
			} catch (IOException exp) {
				out.info("Exception while processing smicredentials.properties " + exp.getMessage());
				out.throwing("IBMESSArrayDiscovery", "getUserNameAndPassword", exp);
			} finally {
				try {
					if (fis != null) {
						fis.close();
					}
				} catch (IOException exp) {
				}
			}
		}
		return null;
	}

}
