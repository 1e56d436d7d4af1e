// Stand-in for the host's credential lookup by name.
package com.adventnet.me.opmanager.server.discovery;

import com.adventnet.db.api.RelationalAPI;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class FillCredentialDetails {

	public Long getCredentialID(String credentialName) throws Exception {
		try (PreparedStatement ps = RelationalAPI.getInstance().getConnection().prepareStatement("SELECT CREDENTIALID FROM CredentialManager WHERE CREDENTIALNAME = ?")) {
			ps.setString(1, credentialName);
			ResultSet rs = ps.executeQuery();
			return rs.next() ? rs.getLong(1) : null;
		}
	}
}
