/*
 * Stand-in for the SQLFocus host, written from the data storage plug-in's calls: not the product's code.
 */
package com.lanronia.sqlfocus.core.log;

/**
 * A kind of log entry and its fields.
 */
public interface ILogEntryType {

	String getName();

	void addMetadata(String field, FieldType type);
}
