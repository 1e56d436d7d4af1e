// Stand-in for the host's data object: rows grouped by table.
package com.adventnet.persistence;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataObject {

	private final Map<String, List<Row>> rows = new LinkedHashMap<>();

	public boolean isEmpty() {
		return rows.isEmpty();
	}

	public void addRow(Row row) {
		rows.computeIfAbsent(row.getTableName().toUpperCase(), k -> new ArrayList<>()).add(row);
	}

	public Iterator<Row> getRows(String table) {
		return rows.getOrDefault(table.toUpperCase(), Collections.emptyList()).iterator();
	}

	public Row getFirstRow(String table) {
		Iterator<Row> it = getRows(table);
		return it.hasNext() ? it.next() : null;
	}
}
