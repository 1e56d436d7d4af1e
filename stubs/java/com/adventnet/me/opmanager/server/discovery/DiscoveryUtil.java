// Stand-in for the host's discovery helper: stores credentials (CredentialManager,
// CredentialProps) and maps them to storage devices.
package com.adventnet.me.opmanager.server.discovery;

import com.adventnet.db.api.RelationalAPI;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class DiscoveryUtil {

	private static final DiscoveryUtil INSTANCE = new DiscoveryUtil();

	public static DiscoveryUtil getInstance() {
		return INSTANCE;
	}

	/**
	 * Stores a named credential of the given type. One of the same name is replaced under its own
	 * id, so the devices mapped to it keep their credential.
	 */
	public long addCredential(String name, String type, Properties props) throws Exception {
		RelationalAPI api = RelationalAPI.getInstance();
		api.executeUpdate("DELETE FROM CredentialProps WHERE CREDENTIALID IN (SELECT CREDENTIALID FROM CredentialManager WHERE CREDENTIALNAME = ?)", new ArrayList<>(List.of(name)));
		long id = -1;
		try (PreparedStatement ps = api.getConnection().prepareStatement("SELECT CREDENTIALID FROM CredentialManager WHERE CREDENTIALNAME = ?")) {
			ps.setString(1, name);
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				id = rs.getLong(1);
			}
		}
		if (id != -1) {
			api.executeUpdate("UPDATE CredentialManager SET TYPE = ? WHERE CREDENTIALID = ?", new ArrayList<>(List.of(type, id)));
		} else {
			try (PreparedStatement ps = api.getConnection().prepareStatement("INSERT INTO CredentialManager (CREDENTIALNAME, TYPE) VALUES (?, ?)", Statement.RETURN_GENERATED_KEYS)) {
				ps.setString(1, name);
				ps.setString(2, type);
				ps.executeUpdate();
				ResultSet keys = ps.getGeneratedKeys();
				keys.next();
				id = keys.getLong(1);
			}
		}
		for (String key : props.stringPropertyNames()) {
			api.executeUpdate("INSERT INTO CredentialProps (CREDENTIALID, PROPNAME, PROPVAL) VALUES (?, ?, ?)", new ArrayList<>(List.of(id, key, props.getProperty(key))));
		}
		return id;
	}

	public void addToStorageAPICredentialMap(long deviceId, Long credentialId) throws Exception {
		map("SANStorageAPICredentialMap", deviceId, credentialId);
	}

	public void addToStorageSNMPCredentialMap(long deviceId, Long credentialId) throws Exception {
		map("SNMPCredentialMap", deviceId, credentialId);
	}

	public void addToStorageSMICredentialMap(long deviceId, Long credentialId) throws Exception {
		map("SANSMICredentialMap", deviceId, credentialId);
	}

	public void addToStorageCLICredentialMap(long deviceId, Long credentialId) throws Exception {
		map("SANCLICredentialMap", deviceId, credentialId);
	}

	public void addToStorageSecondaryCredentialMap(long deviceId, Long credentialId) throws Exception {
		map("SANSecondaryCredentialMap", deviceId, credentialId);
	}

	private void map(String table, long deviceId, Long credentialId) throws Exception {
		RelationalAPI.getInstance().executeUpdate("DELETE FROM " + table + " WHERE DEVICE_ID = ?", new ArrayList<>(List.of(deviceId)));
		List<Object> params = new ArrayList<>();
		params.add(deviceId);
		params.add(credentialId);
		RelationalAPI.getInstance().executeUpdate("INSERT INTO " + table + " (DEVICE_ID, CREDENTIALID) VALUES (?, ?)", params);
	}
}
