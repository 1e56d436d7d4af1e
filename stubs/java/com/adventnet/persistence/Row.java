// Stand-in for the host's table row: column values by name (column names are upper-cased, as H2
// stores them).
package com.adventnet.persistence;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Row {

	private final String table;
	private final Map<String, Object> values = new LinkedHashMap<>();

	public Row(String table) {
		this.table = table;
	}

	public String getTableName() {
		return table;
	}

	public void set(String column, Object value) {
		values.put(column.toUpperCase(), value);
	}

	public Object get(String column) {
		return values.get(column.toUpperCase());
	}

	public List<String> getColumns() {
		return new ArrayList<>(values.keySet());
	}

	public List<Object> getValues() {
		return new ArrayList<>(values.values());
	}
}
