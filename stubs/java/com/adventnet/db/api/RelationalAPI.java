// Stand-in for the host's relational API: one shared H2 database whose JDBC URL is the system
// property opstor.db.url (default: a file under target/). The host's tables (host-schema.sql) and
// the module's tables (opstor-schema.sql) are created on first use.
package com.adventnet.db.api;

import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.SelectQuery;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class RelationalAPI {

	private static final RelationalAPI INSTANCE = new RelationalAPI();
	private Connection connection;

	public static RelationalAPI getInstance() {
		return INSTANCE;
	}

	public synchronized Connection getConnection() throws SQLException {
		if (connection == null || connection.isClosed()) {
			String url = System.getProperty("opstor.db.url", "jdbc:h2:./target/opstor-db;AUTO_SERVER=TRUE");
			// VALUE is a column name in the host's tables, as in the host's own database
			connection = DriverManager.getConnection(url + ";NON_KEYWORDS=VALUE", "sa", "");
			runScript(connection, "/host-schema.sql");
			runScript(connection, "/opstor-schema.sql");
		}
		return connection;
	}

	private static void runScript(Connection con, String resource) throws SQLException {
		try (InputStream in = RelationalAPI.class.getResourceAsStream(resource); Statement st = con.createStatement()) {
			if (in == null) {
				return;
			}
			for (String sql : new String(in.readAllBytes(), StandardCharsets.UTF_8).split(";")) {
				if (!sql.isBlank()) {
					st.execute(sql);
				}
			}
		} catch (java.io.IOException e) {
			throw new SQLException(e);
		}
	}

	public DataSet executeQuery(SelectQuery query, Connection con) throws SQLException {
		List<Object> params = new ArrayList<>();
		PreparedStatement ps = con.prepareStatement(query.toSQL(params));
		bind(ps, params);
		return new DataSet(ps.executeQuery());
	}

	public static void bind(PreparedStatement ps, List<Object> params) throws SQLException {
		for (int i = 0; i < params.size(); i++) {
			ps.setObject(i + 1, params.get(i));
		}
	}

	/** Runs an insert, update or delete with the given parameters and returns the row count. */
	public int executeUpdate(String sql, List<Object> params) throws SQLException {
		try (PreparedStatement ps = getConnection().prepareStatement(sql)) {
			bind(ps, params);
			return ps.executeUpdate();
		}
	}
}
