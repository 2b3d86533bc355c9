/*
 * Stand-in for the SQLFocus host, written from the data storage plug-in's calls: not the product's code.
 */
package com.lanronia.sqlfocus.core.statistic;

/**
 * The kinds of tables the host fills.
 */
public enum TableType {
	PROFILE, PROFILE_PARAMETER, SQL_TEXT, SQL_SUBJECT, SQL_PREDICATE, SQL_REMAINDER, PROC_TEXT,
	SESSION, SQL_USAGE, PROC_USAGE, BIND_VAR, WAIT_EVENT, LATCH
}
