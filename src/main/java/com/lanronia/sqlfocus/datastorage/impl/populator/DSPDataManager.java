/*
 * Buffers record batches between producers and the per-table populator threads, and holds the
 * dedup state those threads share. Each configured table type gets its own bounded blocking queue
 * plus an end flag. Producers put batches and a consumer takes them, and an empty batch marks the
 * end of a table's stream. Once addFinalRecords has run for a table, safeAddRecords drops anything
 * offered to it.
 */
package com.lanronia.sqlfocus.datastorage.impl.populator;

import com.lanronia.dboptimizer.core.util.ManagedDataListing;
import com.lanronia.sqlfocus.core.configuration.ITableConfiguration;
import com.lanronia.sqlfocus.core.configuration.storage.IStorageConfiguration;
import com.lanronia.sqlfocus.core.statistic.IRecord;
import com.lanronia.sqlfocus.core.statistic.TableType;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class DSPDataManager {
	private static final int MAX_QUEUE_SIZE = 50;
	private boolean hasInsertedDummySQLTextRecord = false;
	/**
	 * SQL id listing keyed by the string hash code, read and filled by the SQL_USAGE populator and
	 * read before queuing placeholder usage records.
	 */
	private ManagedDataListing<String> sqlIdListing = new ManagedDataListing<String>(2500) {
		protected Integer getEntryKey(String key) {
			return key.hashCode();
		}
	};
	private ManagedDataListing<String> bindVarListing;
	private Map<TableType, BlockingQueue<Collection<IRecord>>> recordQueues = new HashMap<TableType, BlockingQueue<Collection<IRecord>>>();
	private Map<TableType, AtomicBoolean> recordQueueEnded = new HashMap<TableType, AtomicBoolean>();
	
	public DSPDataManager(IStorageConfiguration configuration) {
		for (ITableConfiguration table : configuration.getTableConfigurations().values()) {
			// Initialization tables get room for 2 batches and the rest 50; put blocks when the
			// queue is full, which throttles the producer.
			recordQueues.put(table.getTable().getType(), new ArrayBlockingQueue<Collection<IRecord>>(table.getTable().isInitialization() ? 2 : MAX_QUEUE_SIZE));
			recordQueueEnded.put(table.getTable().getType(), new AtomicBoolean(false));
		}
	}
	
	public boolean hasInsertedDummySQLTextRecord() {
		return hasInsertedDummySQLTextRecord;
	}
	
	public void setHasInsertedDummySQLTextRecord() {
		hasInsertedDummySQLTextRecord = true;
	}
	
	public ManagedDataListing<String> getSqlIdListing() {
		return sqlIdListing;
	}
	
	public ManagedDataListing<String> getBindVarListing() {
		// Built on first use by the BIND_VAR populator.
		if (bindVarListing == null) {
			bindVarListing = new ManagedDataListing<String>(2500) {
				protected Integer getEntryKey(String key) {
					return key.hashCode();
				}
			};
		}
		
		return bindVarListing;
	}
	
	public void addRecords(TableType table, Collection<IRecord> records) {
		try {
			recordQueues.get(table).put(records);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The flag is set under the same lock safeAddRecords holds, so no guarded add can slip in
	 * after it; the empty batch that follows ends the consumer's loop.
	 */
	public void addFinalRecords(TableType table) {
		synchronized (recordQueueEnded.get(table)) {
			recordQueueEnded.get(table).set(true);
		}
		
		addRecords(table, Collections.<IRecord>emptyList());
	}
	
	/**
	 * Used for placeholder records queued by other tables' populators, which may arrive after this
	 * table's stream has ended; such records are silently dropped.
	 */
	public void safeAddRecords(TableType table, Collection<IRecord> records) {
		synchronized (recordQueueEnded.get(table)) {
			if (recordQueueEnded.get(table).get()) {
				return;
			}

			addRecords(table, records);
		}
	}
	
	public Collection<IRecord> getRecords(TableType table) {
		try {
			return recordQueues.get(table).take();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		return Collections.<IRecord>emptyList();
	}
}
