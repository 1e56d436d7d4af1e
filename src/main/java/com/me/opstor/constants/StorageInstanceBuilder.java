/*
 * Gathers the connection settings for one storage device from a Properties bag into public fields
 * that later polling code reads. The constructor requires ipAddress and modelId. It derives the
 * protocol from the ssl property and picks the base URL from smiServerIP, apiport or the plain
 * port, in that priority. It then loads the model metadata for modelId. When both secondaryIP and
 * secondaryCredential are present, it looks up a stored credential and, for the StorageAPI
 * provider only, fills in the secondary URL and credential properties.
 */
package com.me.opstor.constants;

import com.adventnet.me.opmanager.server.util.CredentialsUtil;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.persistence.Row;
import com.me.opstor.common.SANLogger;
import com.me.opstor.framework.exception.StorageException;
import com.me.opstor.utils.statistics.PerformanceFormulaHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class StorageInstanceBuilder {
    private final SANLogger out = new SANLogger(StorageInstanceBuilder.class.getName());
    public String modelId = null;
    /**
     * Starts at -1, which is not a valid HTTP status, so a reader can tell that no API response
     * has been recorded yet.
     */
    public int latestApiResponseCode = -1;

    public String ipAddress = null;
    public String moName = null;
    public long moid = -1;
    public Properties deviceProps = null;
    public String moDisplayName = null;
    public TopoAPI topoApi = null;
    public String sessionToken = null;
    public String url = null;

    public int timeout = 10;
    /**
     * Remains -1 unless the apiport branch of the constructor runs, so -1 marks an api timeout
     * that was never configured.
     */
    public int apitimeout = -1;

    public String port = null;
    public String protocol = "http";
    /**
     * Holds the literal token $version; nothing in this class replaces it.
     */
    public String urlPrefix = "/api/$version/";
    public Properties requestHeader;
    public String contextKey = null;
    public Map<String, String> headersMap = new HashMap<String, String>();
    public StorageException.PollingType pollType = StorageException.PollingType.TestConnection;

    public String smiServerIP = null;
    public com.me.opstor.common.metadata.device.Model model = null;
    public boolean isStatusPoll = false;
    public String authUsername = null;
    public String authPassword = null;

    public PerformanceFormulaHelper pfh = null;
    public String secondaryUrl = null;
    public String secondaryIpAddress = null;
    public Properties secondaryCredentialProps = null; 
    public String secondaryProvider = null;
    public String secondaryCredential = null;
    public boolean ignoreHostNameVerifier=false;

    /**
     * Throws NumberFormatException if moid, timeout or apitimeout is present but not a base-10
     * integer, for example "abc", and ClassCastException if pollingType holds a different type.
     */
    public StorageInstanceBuilder(Properties deviceProps) throws Exception {
        if (!deviceProps.containsKey("ipAddress") || !deviceProps.containsKey("modelId")) {
            throw new Exception("ipAddress/modelId is missing from device Properties");
        }
        this.ipAddress = deviceProps.getProperty("ipAddress");
        this.modelId = deviceProps.getProperty("modelId");
        this.deviceProps = deviceProps;
        this.moName = deviceProps.getProperty("moName", null);
        this.moid = Long.parseLong(deviceProps.getProperty("moid", "-1"));
        this.moDisplayName = deviceProps.getProperty("name", null);

        this.timeout = Integer.parseInt(deviceProps.getProperty("timeout", "10"));

        // Read with get rather than getProperty, because getProperty returns null for values that
        // are not Strings, and the TopoAPI object is stored as a raw value.
        if (deviceProps.containsKey("topoApi")) {
            this.topoApi = (TopoAPI) deviceProps.get("topoApi");
        }
        this.port = deviceProps.getProperty("port", "80");
        // An ssl value that starts with "http" is used as the protocol as it is, so "https" gives
        // https. The value "enabled" in any case maps to https. Any other value, such as
        // "disabled", leaves the default http.
        if (deviceProps.containsKey("ssl")) {
            String ssl = deviceProps.getProperty("ssl");
            if (ssl.startsWith("http")) {
                this.protocol = ssl;
            } else if (ssl.equalsIgnoreCase("enabled")) {
                this.protocol = "https";
            }
        }
        if (deviceProps.containsKey("smiServerIP")) {
            this.smiServerIP = deviceProps.getProperty("smiServerIP");
            this.url = this.protocol + "://" + this.smiServerIP + ":" + port;
        } else if (deviceProps.containsKey("apiport")) {
            // The "443" default can never apply, because this branch runs only when apiport is
            // present. The port field still holds its value but is not used in the URL.
            this.url = this.protocol + "://" + this.ipAddress + ":" + deviceProps.getProperty("apiport", "443");
            this.apitimeout = Integer.parseInt(deviceProps.getProperty("apitimeout", "10"));
        } else {
            this.url = this.protocol + "://" + this.ipAddress + ":" + port;
        }
        // Boolean.valueOf is true only for "true" in any case; "yes" or "1" give false.
        this.isStatusPoll = Boolean.valueOf(deviceProps.getProperty("isStatusPoll", "false"));

        if (deviceProps.containsKey("pollingType")) {
            this.pollType = (StorageException.PollingType) (deviceProps.get("pollingType"));
        }

        // The log runs before the metadata load, so the connection values are recorded even if
        // loading the model fails.
        out.info(this.toString());
        this.model = com.me.opstor.utils.MetaDataXMLUtil.loadDeviceMetadata(this.modelId);

        // Both keys must be present; with only one of them, all the secondary fields stay null.
        if (deviceProps.containsKey("secondaryIP") && deviceProps.containsKey("secondaryCredential")) {
            this.secondaryCredentialProps = new Properties();
            this.secondaryProvider = deviceProps.getProperty("secondaryProvider");
            this.secondaryIpAddress = deviceProps.getProperty("secondaryIP");
            this.secondaryCredential = deviceProps.getProperty("secondaryCredential");
            Row credentialRow = CredentialsUtil.getInstance().getOpStorCredentials(this.secondaryProvider,this.secondaryCredential);
            // The provider name is compared ignoring case. Any other provider still creates an
            // empty secondaryCredentialProps but leaves secondaryUrl null.
            if ("StorageAPI".equalsIgnoreCase(this.secondaryProvider)) {
                this.secondaryCredentialProps.put("username", credentialRow.get("USERNAME"));
                // String.valueOf turns a null column into the four-character text "null" rather
                // than a null value.
                this.secondaryCredentialProps.put("password",  String.valueOf(credentialRow.get("PASSWORD")));
                this.secondaryCredentialProps.put("timeout",  String.valueOf(credentialRow.get("TIMEOUT")));
                this.secondaryUrl = String.valueOf(credentialRow.get("SSL")) + "://" + this.secondaryIpAddress + ":" + String.valueOf(credentialRow.get("PORT"));
            }
        }

    }

    @Override
    public String toString() {
        // Prints only the poll type, URL, name, id and display name; no credential or token field
        // appears in the text that the constructor logs.
        return "Polling Type : " + this.pollType
                + "\n" + "URL : " + this.url
                + "\n" + "MoName : " + this.moName
                + "\n" + "Moid : " + this.moid
                + "\n" + "DisplayName : " + this.moDisplayName;
    }
}
