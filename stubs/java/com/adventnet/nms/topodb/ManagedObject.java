// Stand-in for the host's managed object: a row of ManagedObject plus its user properties
// (ManagedObjectProps).
package com.adventnet.nms.topodb;

import com.adventnet.db.api.RelationalAPI;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class ManagedObject {

	protected long moid = -1;
	protected String name;
	protected String displayName;
	protected String type;
	protected String ipAddress;
	protected String managed = "true";
	protected int status = 5;
	protected boolean isContainer;
	protected Properties userProperties = new Properties();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getMoID() {
		return moid;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setIsContainer(boolean isContainer) {
		this.isContainer = isContainer;
	}

	public String getUserProperty(String key) {
		return userProperties.getProperty(key);
	}

	public void setUserProperty(String key, String value) {
		userProperties.setProperty(key, value);
	}

	/** Names of the objects whose parent (PARENTKEY) is this object, oldest first. */
	public String[] getChildrenKeys() throws Exception {
		List<String> names = new ArrayList<>();
		try (PreparedStatement ps = RelationalAPI.getInstance().getConnection().prepareStatement("SELECT NAME FROM ManagedObject WHERE PARENTKEY = ? ORDER BY MOID")) {
			ps.setString(1, name);
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				names.add(rs.getString(1));
			}
		}
		return names.toArray(new String[0]);
	}

	/** The object's name, displayName, type, ipAddress and status with its user properties. */
	public Properties getProperties() {
		Properties props = new Properties();
		props.putAll(userProperties);
		props.setProperty("name", name);
		props.setProperty("displayName", String.valueOf(displayName));
		props.setProperty("type", String.valueOf(type));
		props.setProperty("ipAddress", String.valueOf(ipAddress));
		props.setProperty("status", String.valueOf(status));
		return props;
	}

	public String toString() {
		return name + " (" + displayName + ", moid " + moid + ", type " + type + ", ip " + ipAddress + ", status " + status + ") " + userProperties;
	}
}
