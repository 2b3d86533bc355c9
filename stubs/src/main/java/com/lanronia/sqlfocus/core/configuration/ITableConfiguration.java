/*
 * Stand-in for the SQLFocus host, written from the data storage plug-in's calls: not the product's code.
 */
package com.lanronia.sqlfocus.core.configuration;

import com.lanronia.sqlfocus.core.statistic.ITable;

/**
 * How a storage keeps a table: its definition, DDL and index script.
 */
public interface ITableConfiguration {

	ITable getTable();

	String getDefinition();

	String getDdl();

	String getIndexes();
}
