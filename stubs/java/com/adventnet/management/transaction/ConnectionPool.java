// Stand-in for the host's connection pool: hands out the shared database connection.
package com.adventnet.management.transaction;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.SQLException;

public class ConnectionPool {

	private static final ConnectionPool INSTANCE = new ConnectionPool();

	public static ConnectionPool getInstance() {
		return INSTANCE;
	}

	public Connection getConnection() throws SQLException {
		return RelationalAPI.getInstance().getConnection();
	}
}
