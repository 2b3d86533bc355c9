/*
 * Stand-in for the SQLFocus host, written from the data storage plug-in's calls: not the product's code.
 */
package com.lanronia.sqlfocus.core.log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The sessions' logs.
 */
public final class Logger {

	private static final Map<String, List<ILogEntry>> LOGS = new ConcurrentHashMap<String, List<ILogEntry>>();

	private Logger() {
	}

	/**
	 * @param sessionId the session
	 * @param entry the entry to keep in its log
	 */
	public static void log(String sessionId, ILogEntry entry) {
		LOGS.computeIfAbsent(sessionId, id -> Collections.synchronizedList(new ArrayList<ILogEntry>())).add(entry);
	}

	/**
	 * @param sessionId the session
	 * @return a copy of its log
	 */
	public static List<ILogEntry> getEntries(String sessionId) {
		List<ILogEntry> entries = LOGS.getOrDefault(sessionId, Collections.<ILogEntry>emptyList());
		synchronized (entries) {
			return new ArrayList<ILogEntry>(entries);
		}
	}
}
