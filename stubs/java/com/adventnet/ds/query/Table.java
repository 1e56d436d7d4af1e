// Stand-in for the host's query table.
package com.adventnet.ds.query;

public class Table {

	private final String name;

	public Table(String name) {
		this.name = name;
	}

	public static Table getTable(String name) {
		return new Table(name);
	}

	public String getTableName() {
		return name;
	}
}
