/*
 * Stand-in for the SQLFocus host, written from the data storage plug-in's calls: not the product's code.
 */
package com.lanronia.sqlfocus.core.statistic;

/**
 * The value types of statistics.
 */
public enum DataType {
	TEXT, DATETIME, NUMBER, BIGINT, FLOAT, INTERVAL
}
