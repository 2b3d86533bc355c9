/*
 * Stand-in for the SQLFocus host, written from the data storage plug-in's calls: not the product's code.
 */
package com.lanronia.sqlfocus.core.configuration;

import com.lanronia.sqlfocus.core.statistic.IStatisticProvider;
import com.lanronia.sqlfocus.core.statistic.ITable;

/**
 * The statistic catalog of a DBMS: its tables and statistics.
 */
public interface IConfiguration extends IStatisticProvider {

	/**
	 * @param name the physical table name
	 * @return the table, or null
	 */
	ITable getTable(String name);
}
