/*
 * Stand-in for the SQLFocus host, written from the data storage plug-in's calls: not the product's code.
 */
package com.lanronia.sqlfocus.core.datamodeling;

/**
 * The kinds of data the host asks of a storage.
 */
public enum DataRequestEnum {
	CHART, SESSIONS_COUNT, SQL_CHILDREN_DETAILS, FILTERS
}
