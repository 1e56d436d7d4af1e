// Stand-in for the host's query result set.
package com.adventnet.ds.query;

import java.sql.ResultSet;
import java.sql.SQLException;

public class DataSet {

	private final ResultSet rs;

	public DataSet(ResultSet rs) {
		this.rs = rs;
	}

	public boolean next() throws SQLException {
		return rs.next();
	}

	public Object getValue(String column) throws SQLException {
		return rs.getObject(column);
	}

	public void close() throws SQLException {
		rs.getStatement().close();
	}
}
