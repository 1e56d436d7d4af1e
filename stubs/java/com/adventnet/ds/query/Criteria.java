// Stand-in for the host's query criteria: conditions joined with AND, values bound as parameters.
package com.adventnet.ds.query;

import java.util.ArrayList;
import java.util.List;

public class Criteria {

	/** Comparator codes as the host numbers them. */
	public static final int EQUAL = 0, NOT_EQUAL = 1, LIKE = 2, GREATER_THAN = 5, LESS_THAN = 7;

	private final List<Object[]> conditions = new ArrayList<>();

	public Criteria(Column column, Object value, int comparator) {
		conditions.add(new Object[] {column, value, comparator});
	}

	public Criteria and(Column column, Object value, int comparator) {
		conditions.add(new Object[] {column, value, comparator});
		return this;
	}

	public String toSQL(List<Object> params) {
		StringBuilder sb = new StringBuilder();
		for (Object[] c : conditions) {
			if (sb.length() > 0) {
				sb.append(" AND ");
			}
			sb.append(((Column) c[0]).toSQL());
			switch ((int) c[2]) {
				case NOT_EQUAL: sb.append(" <> ?"); break;
				case LIKE: sb.append(" LIKE ?"); break;
				case GREATER_THAN: sb.append(" > ?"); break;
				case LESS_THAN: sb.append(" < ?"); break;
				default: sb.append(" = ?");
			}
			params.add(c[1]);
		}
		return sb.toString();
	}
}
