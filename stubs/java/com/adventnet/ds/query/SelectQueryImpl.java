// Stand-in for the host's select query on one table.
package com.adventnet.ds.query;

import java.util.ArrayList;
import java.util.List;

public class SelectQueryImpl implements SelectQuery {

	private final Table table;
	private final List<Column> columns = new ArrayList<>();
	private Criteria criteria;

	public SelectQueryImpl(Table table) {
		this.table = table;
	}

	public void addSelectColumn(Column column) {
		columns.add(column);
	}

	public void setCriteria(Criteria criteria) {
		this.criteria = criteria;
	}

	public String getTableName() {
		return table.getTableName();
	}

	public String toSQL(List<Object> params) {
		StringBuilder sb = new StringBuilder("SELECT ");
		for (int i = 0; i < columns.size(); i++) {
			sb.append(i > 0 ? ", " : "").append(columns.get(i).toSQL());
		}
		sb.append(columns.isEmpty() ? "*" : "").append(" FROM ").append(table.getTableName());
		if (criteria != null) {
			sb.append(" WHERE ").append(criteria.toSQL(params));
		}
		return sb.toString();
	}
}
