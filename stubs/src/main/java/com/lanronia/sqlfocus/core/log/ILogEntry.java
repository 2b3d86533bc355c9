/*
 * Stand-in for the SQLFocus host, written from the data storage plug-in's calls: not the product's code.
 */
package com.lanronia.sqlfocus.core.log;

/**
 * An entry of a session's log.
 */
public interface ILogEntry {

	ILogEntryType getType();

	void addData(String field, Object value);

	Object getData(String field);
}
