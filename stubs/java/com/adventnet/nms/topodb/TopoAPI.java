// Stand-in for the host's topology API: managed objects kept in the ManagedObject,
// OpManagerObject and ManagedObjectProps tables.
package com.adventnet.nms.topodb;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.topodb.OpManagerObject;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class TopoAPI {

	public ManagedObject getByName(String name) throws Exception {
		Connection con = RelationalAPI.getInstance().getConnection();
		try (PreparedStatement ps = con.prepareStatement("SELECT m.*, o.CATEGORY, o.VENDOR FROM ManagedObject m LEFT JOIN OpManagerObject o ON o.NAME = m.NAME WHERE m.NAME = ?")) {
			ps.setString(1, name);
			ResultSet rs = ps.executeQuery();
			if (!rs.next()) {
				return null;
			}
			OpManagerObject mo = new OpManagerObject();
			mo.moid = rs.getLong("MOID");
			mo.name = rs.getString("NAME");
			mo.displayName = rs.getString("DISPLAYNAME");
			mo.type = rs.getString("TYPE");
			mo.ipAddress = rs.getString("IPADDRESS");
			mo.managed = rs.getString("MANAGED");
			mo.status = rs.getInt("STATUS");
			mo.isContainer = rs.getBoolean("ISCONTAINER");
			mo.setCategory(rs.getString("CATEGORY"));
			mo.setVendor(rs.getString("VENDOR"));
			try (PreparedStatement props = con.prepareStatement("SELECT PROPNAME, PROPVAL FROM ManagedObjectProps WHERE MOID = ?")) {
				props.setLong(1, mo.moid);
				ResultSet prs = props.executeQuery();
				while (prs.next()) {
					mo.userProperties.setProperty(prs.getString(1), prs.getString(2));
				}
			}
			return mo;
		}
	}

	public boolean isManagedObjectPresent(String name) throws Exception {
		return getByName(name) != null;
	}

	/** Stores a new managed object and gives it its MOID. */
	public synchronized boolean addObject(ManagedObject mo) throws Exception {
		Connection con = RelationalAPI.getInstance().getConnection();
		// The parent's name, a user property (parentKey), is also the PARENTKEY column.
		try (PreparedStatement ps = con.prepareStatement("INSERT INTO ManagedObject (NAME, DISPLAYNAME, TYPE, IPADDRESS, MANAGED, STATUS, ISCONTAINER, PARENTKEY) VALUES (?, ?, ?, ?, ?, ?, ?, ?)", Statement.RETURN_GENERATED_KEYS)) {
			ps.setString(1, mo.name);
			ps.setString(2, mo.displayName);
			ps.setString(3, mo.type);
			ps.setString(4, mo.ipAddress);
			ps.setString(5, mo.managed);
			ps.setInt(6, mo.status);
			ps.setBoolean(7, mo.isContainer);
			ps.setString(8, mo.getUserProperty("parentKey"));
			ps.executeUpdate();
			ResultSet keys = ps.getGeneratedKeys();
			keys.next();
			mo.moid = keys.getLong(1);
		}
		if (mo instanceof OpManagerObject) {
			OpManagerObject omo = (OpManagerObject) mo;
			List<Object> params = new ArrayList<>(List.of(mo.name, String.valueOf(omo.getCategory()), String.valueOf(omo.getVendor())));
			RelationalAPI.getInstance().executeUpdate("INSERT INTO OpManagerObject (NAME, CATEGORY, VENDOR) VALUES (?, ?, ?)", params);
		}
		writeProps(mo);
		return true;
	}

	/** Writes the object's status and user properties back. */
	public synchronized boolean updateObject(ManagedObject mo) throws Exception {
		RelationalAPI.getInstance().executeUpdate("UPDATE ManagedObject SET DISPLAYNAME = ?, STATUS = ? WHERE MOID = ?", new ArrayList<>(List.of(mo.displayName, mo.status, mo.moid)));
		RelationalAPI.getInstance().executeUpdate("DELETE FROM ManagedObjectProps WHERE MOID = ?", new ArrayList<>(List.of(mo.moid)));
		writeProps(mo);
		return true;
	}

	private void writeProps(ManagedObject mo) throws Exception {
		for (String key : mo.userProperties.stringPropertyNames()) {
			RelationalAPI.getInstance().executeUpdate("INSERT INTO ManagedObjectProps (MOID, PROPNAME, PROPVAL) VALUES (?, ?, ?)", new ArrayList<>(List.of(mo.moid, key, mo.userProperties.getProperty(key))));
		}
	}
}
