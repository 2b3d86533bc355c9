/*
 * Stand-in for the SQLFocus host, written from the data storage plug-in's calls: not the product's code.
 */
package com.lanronia.sqlfocus.core.statistic;

import java.util.Map;

/**
 * A row of values collected for a table.
 */
public interface IRecord {

	ITable getTable();

	Map<StatisticEnum, Object> getValues();
}
