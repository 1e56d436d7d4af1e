// Stand-in for the host's query column: TABLE.COLUMN, where "*" selects all columns.
package com.adventnet.ds.query;

public class Column {

	private final String table;
	private final String column;

	public Column(String table, String column) {
		this.table = table;
		this.column = column;
	}

	public String toSQL() {
		return table + "." + column;
	}
}
