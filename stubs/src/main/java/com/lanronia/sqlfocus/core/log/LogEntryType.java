/*
 * Stand-in for the SQLFocus host, written from the data storage plug-in's calls: not the product's code.
 */
package com.lanronia.sqlfocus.core.log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A kind of log entry and its fields.
 */
public class LogEntryType implements ILogEntryType {

	private final String name;
	private final Map<String, FieldType> fields = new LinkedHashMap<String, FieldType>();

	public LogEntryType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void addMetadata(String field, FieldType type) {
		fields.put(field, type);
	}
}
