/*
 * Stand-in for the SQLFocus host, written from the data storage plug-in's calls: not the product's code.
 */
package com.lanronia.sqlfocus.core.configuration;

import com.lanronia.sqlfocus.core.statistic.IStatistic;

/**
 * How a storage computes a statistic.
 */
public interface IStatisticConfiguration {

	IStatistic getStatistic();

	String getDefinition();
}
