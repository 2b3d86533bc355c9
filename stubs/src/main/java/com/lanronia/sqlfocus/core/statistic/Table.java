/*
 * Stand-in for the SQLFocus host, written from the data storage plug-in's calls: not the product's code.
 */
package com.lanronia.sqlfocus.core.statistic;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A table of the host's catalog.
 */
public class Table implements ITable {

	private final String name;
	private final TableType type;
	private final IStatistic timeStatistic;
	private final boolean initialization;
	private final List<StatisticEnum> statistics;

	/**
	 * @param name the physical name
	 * @param type the table type
	 * @param timeStatistic the statistic that times the rows, or null
	 * @param initialization whether the table is filled once, at start
	 * @param statistics the statistics, in column order
	 */
	public Table(String name, TableType type, IStatistic timeStatistic, boolean initialization, StatisticEnum... statistics) {
		this.name = name;
		this.type = type;
		this.timeStatistic = timeStatistic;
		this.initialization = initialization;
		this.statistics = Arrays.asList(statistics);
	}

	public String getName() {
		return name;
	}

	public TableType getType() {
		return type;
	}

	public List<IStatistic> getStatistics() {
		return Collections.<IStatistic>unmodifiableList(statistics);
	}

	public List<StatisticEnum> getStatisticEnums() {
		return statistics;
	}

	public IStatistic getTimeStatistic() {
		return timeStatistic;
	}

	public boolean isInitialization() {
		return initialization;
	}
}
