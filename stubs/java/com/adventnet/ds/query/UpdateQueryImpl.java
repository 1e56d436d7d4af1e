// Stand-in for the host's update query on one table.
package com.adventnet.ds.query;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UpdateQueryImpl implements UpdateQuery {

	private final String table;
	private final Map<String, Object> values = new LinkedHashMap<>();
	private Criteria criteria;

	public UpdateQueryImpl(String table) {
		this.table = table;
	}

	public void setUpdateColumn(String column, Object value) {
		values.put(column, value);
	}

	public void setCriteria(Criteria criteria) {
		this.criteria = criteria;
	}

	public String toSQL(List<Object> params) {
		StringBuilder sb = new StringBuilder("UPDATE ").append(table).append(" SET ");
		int i = 0;
		for (Map.Entry<String, Object> e : values.entrySet()) {
			sb.append(i++ > 0 ? ", " : "").append(e.getKey()).append(" = ?");
			params.add(e.getValue());
		}
		if (criteria != null) {
			sb.append(" WHERE ").append(criteria.toSQL(params));
		}
		return sb.toString();
	}
}
