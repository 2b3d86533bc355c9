/*
 * Stand-in for the SQLFocus host, written from the data storage plug-in's calls: not the product's code.
 */
package com.lanronia.sqlfocus.core.statistic;

import java.util.List;

/**
 * A table of the host's catalog.
 */
public interface ITable {

	String getName();

	TableType getType();

	/** @return the statistics, in column order */
	List<IStatistic> getStatistics();

	List<StatisticEnum> getStatisticEnums();

	/** @return the statistic that times the rows, or null */
	IStatistic getTimeStatistic();

	/** @return whether the table is filled once, at start */
	boolean isInitialization();
}
