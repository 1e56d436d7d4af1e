// Stand-in for the host's persistence API, running SQL on the shared database.
package com.adventnet.persistence;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.UpdateQuery;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DataAccess {

	public static DataObject get(SelectQuery query) throws DataAccessException {
		List<Object> params = new ArrayList<>();
		try (PreparedStatement ps = RelationalAPI.getInstance().getConnection().prepareStatement(query.toSQL(params))) {
			RelationalAPI.bind(ps, params);
			DataObject dobj = new DataObject();
			ResultSet rs = ps.executeQuery();
			ResultSetMetaData md = rs.getMetaData();
			while (rs.next()) {
				Row row = new Row(query.getTableName());
				for (int i = 1; i <= md.getColumnCount(); i++) {
					row.set(md.getColumnLabel(i), rs.getObject(i));
				}
				dobj.addRow(row);
			}
			return dobj;
		} catch (SQLException e) {
			throw new DataAccessException(e.getMessage());
		}
	}

	public static int update(UpdateQuery query) throws DataAccessException {
		List<Object> params = new ArrayList<>();
		String sql = query.toSQL(params);
		return execute(sql, params);
	}

	/** Deletes the rows of the criteria's table that match it. */
	public static int delete(Criteria criteria) throws DataAccessException {
		List<Object> params = new ArrayList<>();
		String where = criteria.toSQL(params);
		return execute("DELETE FROM " + where.substring(0, where.indexOf('.')) + " WHERE " + where, params);
	}

	/** Inserts the row. */
	public static void add(Row row) throws DataAccessException {
		List<String> cols = row.getColumns();
		String marks = String.join(", ", java.util.Collections.nCopies(cols.size(), "?"));
		execute("INSERT INTO " + row.getTableName() + " (" + String.join(", ", cols) + ") VALUES (" + marks + ")", row.getValues());
	}

	private static int execute(String sql, List<Object> params) throws DataAccessException {
		try {
			return RelationalAPI.getInstance().executeUpdate(sql, params);
		} catch (SQLException e) {
			throw new DataAccessException(e.getMessage());
		}
	}
}
