// Stand-in for the host's credential store: CredentialManager rows with their properties
// (CredentialProps), mapped to devices by the module's credential-map tables.
package com.adventnet.me.opmanager.server.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;

public class CredentialsUtil {

	private static final CredentialsUtil INSTANCE = new CredentialsUtil();

	public static CredentialsUtil getInstance() {
		return INSTANCE;
	}

	public Properties getOpStorStorageAPIDeviceCredentials(long moid) throws Exception {
		return deviceCredential("SANStorageAPICredentialMap", moid);
	}

	public Properties getOpStorSMIDeviceCredentials(long moid) throws Exception {
		return deviceCredential("SANSMICredentialMap", moid);
	}

	public Properties getOpStorSNMPDeviceCredentials(long moid) throws Exception {
		return deviceCredential("SNMPCredentialMap", moid);
	}

	public Properties getOpStorCLIDeviceCredentials(long moid) throws Exception {
		return deviceCredential("SANCLICredentialMap", moid);
	}

	private Properties deviceCredential(String mapTable, long moid) throws Exception {
		try (PreparedStatement ps = RelationalAPI.getInstance().getConnection().prepareStatement("SELECT CREDENTIALID FROM " + mapTable + " WHERE DEVICE_ID = ?")) {
			ps.setLong(1, moid);
			ResultSet rs = ps.executeQuery();
			return rs.next() ? credentialProps(rs.getLong(1)) : null;
		}
	}

	/** The properties of a credential, by id. */
	public Properties credentialProps(long credentialId) throws Exception {
		Properties props = new Properties();
		try (PreparedStatement ps = RelationalAPI.getInstance().getConnection().prepareStatement("SELECT PROPNAME, PROPVAL FROM CredentialProps WHERE CREDENTIALID = ?")) {
			ps.setLong(1, credentialId);
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				props.setProperty(rs.getString(1), rs.getString(2));
			}
		}
		return props;
	}

	/** The CredentialManager row of the device's secondary credential, or null. */
	public DataObject getStorageSecondaryCredentialDO(long moid) throws Exception {
		try (PreparedStatement ps = RelationalAPI.getInstance().getConnection().prepareStatement("SELECT c.CREDENTIALNAME, c.TYPE FROM CredentialManager c JOIN SANSecondaryCredentialMap m ON m.CREDENTIALID = c.CREDENTIALID WHERE m.DEVICE_ID = ?")) {
			ps.setLong(1, moid);
			ResultSet rs = ps.executeQuery();
			if (!rs.next()) {
				return null;
			}
			Row row = new Row("CredentialManager");
			row.set("CREDENTIALNAME", rs.getString(1));
			row.set("TYPE", rs.getString(2));
			DataObject dobj = new DataObject();
			dobj.addRow(row);
			return dobj;
		}
	}

	/** The named credential of the provider as a row whose columns are its properties upper-cased. */
	public Row getOpStorCredentials(String provider, String credentialName) throws Exception {
		try (PreparedStatement ps = RelationalAPI.getInstance().getConnection().prepareStatement("SELECT CREDENTIALID FROM CredentialManager WHERE CREDENTIALNAME = ? AND UPPER(TYPE) = UPPER(?)")) {
			ps.setString(1, credentialName);
			ps.setString(2, provider);
			ResultSet rs = ps.executeQuery();
			if (!rs.next()) {
				return null;
			}
			Row row = new Row("CredentialManager");
			credentialProps(rs.getLong(1)).forEach((k, v) -> row.set(k.toString(), v));
			return row;
		}
	}
}
