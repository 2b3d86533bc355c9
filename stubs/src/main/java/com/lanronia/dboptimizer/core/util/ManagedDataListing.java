/*
 * Stand-in for the SQLFocus host, written from the data storage plug-in's calls: not the product's code.
 */
package com.lanronia.dboptimizer.core.util;

import java.util.Iterator;
import java.util.LinkedHashSet;

/**
 * A bounded listing of entries, known by their keys: past its capacity the oldest entry is forgotten.
 * 
 * @param <T> the entry type
 */
public abstract class ManagedDataListing<T> {

	private final int capacity;
	private final LinkedHashSet<Integer> keys = new LinkedHashSet<Integer>();

	/**
	 * @param capacity the number of entries kept
	 */
	public ManagedDataListing(int capacity) {
		this.capacity = capacity;
	}

	/**
	 * @param entry an entry
	 * @return the key of the entry
	 */
	protected abstract Integer getEntryKey(T entry);

	public synchronized boolean contains(T entry) {
		return keys.contains(getEntryKey(entry));
	}

	public synchronized void add(T entry) {
		keys.add(getEntryKey(entry));
		if (keys.size() > capacity) {
			Iterator<Integer> oldest = keys.iterator();
			oldest.next();
			oldest.remove();
		}
	}
}
