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

	public static DataObject constructDataObject() {
		return new DataObject();
	}

	/** Inserts every row of the data object; a row given to updateBlindly replaces the stored one of its primary key. */
	public static void add(DataObject dobj) throws DataAccessException {
		for (Row row : dobj.allRows()) {
			if (dobj.blindRows.contains(row)) {
				List<String> cols = row.getColumns();
				execute("MERGE INTO " + row.getTableName() + " (" + String.join(", ", cols) + ") VALUES (" + String.join(", ", java.util.Collections.nCopies(cols.size(), "?")) + ")", row.getValues());
			} else {
				add(row);
			}
		}
	}

	/**
	 * Writes the data object's changes: first its deletions, then the rows marked with updateRow
	 * (by the table's primary key), then inserts the other rows added to it.
	 */
	public static void update(DataObject dobj) throws DataAccessException {
		for (Criteria criteria : dobj.deletions) {
			delete(criteria);
		}
		for (Row row : dobj.updatedRows) {
			List<String> keys = primaryKey(row.getTableName());
			List<String> sets = new ArrayList<>();
			List<Object> params = new ArrayList<>();
			for (String col : row.getColumns()) {
				if (!keys.contains(col)) {
					sets.add(col + " = ?");
					params.add(row.get(col));
				}
			}
			if (sets.isEmpty()) {
				continue;
			}
			List<String> where = new ArrayList<>();
			for (String key : keys) {
				where.add(key + " = ?");
				params.add(row.get(key));
			}
			execute("UPDATE " + row.getTableName() + " SET " + String.join(", ", sets) + " WHERE " + String.join(" AND ", where), params);
		}
		for (Row row : dobj.allRows()) {
			if (!dobj.updatedRows.contains(row)) {
				add(row);
			}
		}
	}

	private static List<String> primaryKey(String table) throws DataAccessException {
		List<String> keys = new ArrayList<>();
		try (ResultSet rs = RelationalAPI.getInstance().getConnection().getMetaData().getPrimaryKeys(null, null, table.toUpperCase())) {
			while (rs.next()) {
				keys.add(rs.getString("COLUMN_NAME"));
			}
		} catch (SQLException e) {
			throw new DataAccessException(e.getMessage());
		}
		if (keys.isEmpty()) {
			throw new DataAccessException("Table " + table + " has no primary key");
		}
		return keys;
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
			throw new DataAccessException(e.getMessage(), e.getErrorCode());
		}
	}
}
