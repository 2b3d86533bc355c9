/*
 * Stand-in for the SQLFocus host, written from the data storage plug-in's calls: not the product's code.
 */
package com.lanronia.sqlfocus.core.statistic;

import java.util.EnumMap;
import java.util.Map;

/**
 * A row of values collected for a table.
 */
public class Record implements IRecord {

	private final ITable table;
	private final Map<StatisticEnum, Object> values = new EnumMap<StatisticEnum, Object>(StatisticEnum.class);

	/**
	 * @param table the table of the row
	 */
	public Record(ITable table) {
		this.table = table;
	}

	public ITable getTable() {
		return table;
	}

	public Map<StatisticEnum, Object> getValues() {
		return values;
	}
}
