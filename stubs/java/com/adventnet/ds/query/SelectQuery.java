// Stand-in for the host's select query.
package com.adventnet.ds.query;

import java.util.List;

public interface SelectQuery {

	void addSelectColumn(Column column);

	void setCriteria(Criteria criteria);

	String getTableName();

	/** The SQL text, with the criteria values added to params. */
	String toSQL(List<Object> params);
}
