// Stand-in for the host's record: the columns and values of one row, written later in a batch.
package com.zoho.mickey.ds;

import java.util.List;

public class Record {

	private final List<String> columns;
	private final List<Object> values;

	private Record(List<String> columns, List<Object> values) {
		this.columns = columns;
		this.values = values;
	}

	public static Record from(List<String> columns, List<Object> values) {
		return new Record(columns, values);
	}

	public List<String> getColumns() {
		return columns;
	}

	public List<Object> getValues() {
		return values;
	}
}
