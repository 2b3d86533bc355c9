/*
 * Stand-in for the SQLFocus host, written from the data storage plug-in's calls: not the product's code.
 */
package com.lanronia.sqlfocus.core.log;

import java.util.HashMap;
import java.util.Map;

/**
 * An entry of a session's log.
 */
public class LogEntry implements ILogEntry {

	private final ILogEntryType type;
	private final Map<String, Object> data = new HashMap<String, Object>();

	public LogEntry(ILogEntryType type) {
		this.type = type;
	}

	public ILogEntryType getType() {
		return type;
	}

	public void addData(String field, Object value) {
		data.put(field, value);
	}

	public Object getData(String field) {
		return data.get(field);
	}
}
