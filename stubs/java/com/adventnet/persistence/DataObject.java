// Stand-in for the host's data object: rows grouped by table.
package com.adventnet.persistence;

import com.adventnet.ds.query.Criteria;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataObject {

	private final Map<String, List<Row>> rows = new LinkedHashMap<>();
	// Changes DataAccess.update writes: rows to update (by primary key) and deletions.
	final List<Row> updatedRows = new ArrayList<>();
	final List<Criteria> deletions = new ArrayList<>();
	// Rows DataAccess writes as insert-or-update (updateBlindly).
	final List<Row> blindRows = new ArrayList<>();

	public boolean isEmpty() {
		return rows.isEmpty();
	}

	public void addRow(Row row) {
		rows.computeIfAbsent(row.getTableName().toUpperCase(), k -> new ArrayList<>()).add(row);
	}

	/** Marks the row as changed (adding it to the data object if it is not in it yet). */
	public void updateRow(Row row) {
		if (!rows.getOrDefault(row.getTableName().toUpperCase(), Collections.emptyList()).contains(row)) {
			addRow(row);
		}
		if (!updatedRows.contains(row)) {
			updatedRows.add(row);
		}
	}

	/** Adds the row to be written whether or not the table has it already (by primary key). */
	public void updateBlindly(Row row) {
		addRow(row);
		blindRows.add(row);
	}

	/** Deletes the table's stored rows that match the criteria when the data object is written. */
	public void deleteRows(String table, Criteria criteria) {
		deletions.add(criteria);
	}

	public Iterator<Row> getRows(String table) {
		return rows.getOrDefault(table.toUpperCase(), Collections.emptyList()).iterator();
	}

	// Every row, table by table in the order the tables were first added.
	List<Row> allRows() {
		List<Row> all = new ArrayList<>();
		rows.values().forEach(all::addAll);
		return all;
	}
}
