// Stand-in for the host's update query.
package com.adventnet.ds.query;

import java.util.List;

public interface UpdateQuery {

	void setUpdateColumn(String column, Object value);

	void setCriteria(Criteria criteria);

	/** The SQL text, with the values added to params. */
	String toSQL(List<Object> params);
}
