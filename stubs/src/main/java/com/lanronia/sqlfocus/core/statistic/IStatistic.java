/*
 * Stand-in for the SQLFocus host, written from the data storage plug-in's calls: not the product's code.
 */
package com.lanronia.sqlfocus.core.statistic;

/**
 * A statistic of the host's catalog.
 */
public interface IStatistic {

	StatisticEnum getEnum();

	DataType getType();
}
