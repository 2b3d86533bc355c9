/*
 * Stand-in for the SQLFocus host, written from the data storage plug-in's calls: not the product's code.
 */
package com.lanronia.sqlfocus.core.statistic;

/**
 * Gives the statistics of a session's DBMS.
 */
public interface IStatisticProvider {

	IStatistic getStatistic(StatisticEnum statistic);
}
