/*
 * Moves queued record batches for one table into storage on its own thread. run builds a
 * DSPUpdater for the table and queues the shared SQL_TEXT placeholder. It then takes batches from
 * the DSPDataManager until an empty batch arrives, processing each one. For every record, process
 * picks between insert, update or skip by table type, using the manager's SQL id and bind-variable
 * listings so that repeated keys become updates. SESSION records also feed placeholder rows to the
 * SQL_USAGE queue through safeAddRecords, so a populator can produce work for another table's
 * thread.
 */
package com.lanronia.sqlfocus.datastorage.impl.populator;

import com.lanronia.common.datasource.logging.ETLogFactory;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.sqlfocus.core.log.FieldType;
import com.lanronia.sqlfocus.core.log.ILogEntry;
import com.lanronia.sqlfocus.core.log.ILogEntryType;
import com.lanronia.sqlfocus.core.log.LogEntry;
import com.lanronia.sqlfocus.core.log.LogEntryType;
import com.lanronia.sqlfocus.core.log.Logger;
import com.lanronia.sqlfocus.core.statistic.IRecord;
import com.lanronia.sqlfocus.core.statistic.ITable;
import com.lanronia.sqlfocus.core.statistic.Record;
import com.lanronia.sqlfocus.core.statistic.StatisticEnum;
import com.lanronia.sqlfocus.core.statistic.TableType;
import com.lanronia.sqlfocus.datastorage.DataStoragePlugin;
import com.lanronia.sqlfocus.datastorage.impl.DataStorageEngine;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.apache.commons.logging.Log;

/**
 * This engine will identify whether it needs to load an object into the repository or update an
 * item in the repository.
 * 
 */
public class DSPPopulatorEngine extends Thread {
	private static final Log LOG = ETLogFactory.getLog(DataStoragePlugin.getDefault(), DSPPopulatorEngine.class);
	
	/**
	 * Per-batch log entry that records how many inserts and updates succeeded.
	 */
	private static class PopulatorLogEntry extends LogEntry {
		public static final String PERSISTENCE = "Persistence";
		public static final String INSERTS = "Inserts";
		public static final String UPDATES = "Updates";
		
		private static final ILogEntryType ENTRY_TYPE = new LogEntryType(PERSISTENCE);
		
		static {
			ENTRY_TYPE.addMetadata(INSERTS, FieldType.INT);
			ENTRY_TYPE.addMetadata(UPDATES, FieldType.INT);
		}
		
		public PopulatorLogEntry() {
			super(ENTRY_TYPE);
		}
	}
	
	/**
	 * Text stored in the placeholder SQL_TEXT row.
	 */
	public static final String UNKNOWN_VALUE = "UNKNOWN";
	private static final String SEPARATOR = "_";
	
	private DataStorageEngine dataStorageEngine;
	private DSPDataManager dataManager;
	private DSPUpdater updater;
	private ITable table;
	private IPopulatorCallback callback;
	
	public DSPPopulatorEngine(IPopulatorCallback callback, DataStorageEngine dataStorageEngine, DSPDataManager dataManager, ITable table) {
		super(new StringBuilder("Populator - ").append(table.getType()).toString());
		
		this.callback = callback;
		this.dataStorageEngine = dataStorageEngine;
		this.dataManager = dataManager;
		this.table = table;
	}
	
	public ITable getTable() {
		return table;
	}
	
	public void run() {
		try {		
			// Built here, so its setup runs on the populator thread.
			updater = new DSPUpdater(dataStorageEngine.getConnectionPool(), dataStorageEngine, table);
			
			// Runs before the first batch on every populator, so the placeholder may be queued
			// more than once before the SQL_TEXT thread sets the flag; that thread inserts only
			// the first hash-0 row.
			insertPlaceholderSQLTextRecord();
			
			Collection<IRecord> records = dataManager.getRecords(table.getType());
			// An empty batch comes from addFinalRecords or from an interrupted take, and it ends
			// the loop.
			while (!records.isEmpty()) {
				process(records);
				
				records = dataManager.getRecords(table.getType());
			}
		} catch (Exception e) {
			LOG.error(e.getMessage(), e);
		} finally {	
			// Reached after a normal end or an exception; updater is null only if its constructor
			// threw, and the callback gets true either way.
			if (updater != null)
				updater.finish();
	
			if (callback != null)
				callback.populatorFinished(this, true);
		}
	}
	
	@SuppressWarnings("unchecked")
	private void process(Collection<IRecord> records) {
		// One exception abandons the rest of the batch and its log entry; the counts rise only
		// when the updater reports success.
		try {
			int inserts = 0;
			int updates = 0;
			
			ILogEntry logEntry = new PopulatorLogEntry();
				
			Iterator<IRecord> iRecords = records.iterator();
			while(iRecords.hasNext()) {
				IRecord record = iRecords.next();
					
				if (table.getType() == TableType.SESSION) {
					if (updater.insert(record)) {
						inserts++;
					}
					
					// Every server type except DB2 queues a usage placeholder for the session's
					// SQL id, and on Sybase it also carries the snapshot time.
					if (dataStorageEngine.getStorageConfiguration().getServerType() != EnumServerType.DB2) { 
						String sqlId = record.getValues().get(StatisticEnum.SQL_ID).toString();
						
						if (dataStorageEngine.getStorageConfiguration().getServerType() == EnumServerType.SYBASE) {
							Object snapshotTime = record.getValues().get(StatisticEnum.SNAPSHOT_TIME);
							insertPlaceholderSQLUsageRecord(sqlId, snapshotTime);
						} else {
							insertPlaceholderSQLUsageRecord(sqlId);
						}
					}
				} else if (table.getType() == TableType.SQL_USAGE) {
					//If the hash is 0 then the SQL_ID is empty, we only want to save it once with an empty SQL_ID;
					String sqlId = (record.getValues().get(StatisticEnum.SQL_ID)).toString();
					// Trace for a non-Sybase id: a SESSION record queues a hash-0 placeholder, the
					// else branch lists the id and inserts it, and a later real record for that id
					// finds it listed and becomes an update.
					if(!record.getValues().get(StatisticEnum.SQL_HASH_VALUE).equals(0)) {
						if (!dataManager.getSqlIdListing().contains(sqlId)) {
							// Elsewhere an unlisted real record is inserted without being added,
							// so only the hash-0 branch below lists the id.
							if (dataStorageEngine.getStorageConfiguration().getServerType() == EnumServerType.SYBASE) {
								dataManager.getSqlIdListing().add(sqlId);
							}
							
							if (updater.insert(record)) {
								inserts++;
							}
						} else {
							if (updater.update(record, table.getType())) {
								updates++;
							}
						}
					} else {
						// A placeholder for an id that is already listed is dropped, so duplicates
						// queued before the first one was processed insert only once.
						if (!dataManager.getSqlIdListing().contains(sqlId)) {
							dataManager.getSqlIdListing().add(sqlId);
							
							if (updater.insert(record)) {
								inserts++;
							}
						}
					}
				} else if (table.getType() == TableType.BIND_VAR) {
					String profileId = record.getValues().get(StatisticEnum.PROFILE_ID).toString();
					String sqlId = record.getValues().get(StatisticEnum.SQL_ID).toString();
					String childNumber = record.getValues().get(StatisticEnum.CHILD_NUMBER).toString();
					String varPosition = record.getValues().get(StatisticEnum.VAR_POSITION).toString();
					// Key for one bind position; e.g. profile 7, SQL id abc, child 0 and position
					// 2 give "7_abc_0_2". The first sighting inserts and later ones update.
					String bindVarHash = getBindVarHash(profileId, sqlId, childNumber, varPosition);
					
					if (!dataManager.getBindVarListing().contains(bindVarHash)) {
						dataManager.getBindVarListing().add(bindVarHash);
						
						if (updater.insert(record)) {
							inserts++;
						}
					} else {
						if (updater.update(record, table.getType())) {
							updates++;
						}
					}
				} else if(table.getType() == TableType.SQL_TEXT) {
					// Rows with a non-zero hash are always inserted; only the hash-0 row is
					// deduplicated, through the manager's flag.
					if(!record.getValues().get(StatisticEnum.SQL_HASH_VALUE).equals(0)) {
						if (updater.insert(record)) {
							inserts++;
						}
					} else {
						if(!dataManager.hasInsertedDummySQLTextRecord()) {
							dataManager.setHasInsertedDummySQLTextRecord();
							if (updater.insert(record)) {
								inserts++;
							}
						} //Otherwise ignore it; because it is empty.
					}
				} else if(table.getType() == TableType.PROC_USAGE) {
					// Procedure usage rows with hash 0 are skipped.
					if(!record.getValues().get(StatisticEnum.PROCEDURE_HASH_VALUE).equals(0)) {
						if (updater.insert(record)) {
							inserts++;
						}
					} //Otherwise ignore it; because it is empty.
				} else {
					// All remaining table types are inserted with no dedup check.
					if (updater.insert(record)) {
						inserts++;
					}
				}
			}
			
			logEntry.addData(PopulatorLogEntry.INSERTS, inserts);
			logEntry.addData(PopulatorLogEntry.UPDATES, updates);
			
			// Counts are logged under the session's profile id, even when both are zero.
			Logger.log(dataStorageEngine.getSessionMetadata().getProfileId(), logEntry);
		} catch (Exception e) {
			LOG.error(e.getMessage(), e);
		}
	}
	
	private String getBindVarHash(String profileId, String sqlId, String childNumber, String varPosition) {
		return profileId.concat(SEPARATOR).concat(sqlId).concat(SEPARATOR).concat(childNumber).concat(SEPARATOR).concat(varPosition);
	}
	
	private void insertPlaceholderSQLUsageRecord(String sqlId) {
		// Only reads the listing; the id is added when the SQL_USAGE thread processes the
		// placeholder, so several placeholders may be queued in the meantime.
		if (!dataManager.getSqlIdListing().contains(sqlId)) {
			ITable table = dataStorageEngine.getStorageConfiguration().getTableConfigurations().get(TableType.SQL_USAGE).getTable();

			Record record = new Record(table);
			record.getValues().put(StatisticEnum.PROFILE_ID, Long.valueOf(dataStorageEngine.getSessionMetadata().getProfileId()));
			record.getValues().put(StatisticEnum.SQL_ID, sqlId);
			record.getValues().put(StatisticEnum.SQL_HASH_VALUE, 0);
			
			ArrayList<IRecord> records = new ArrayList<IRecord>(1);
			records.add(record);
			
			// Goes to the SQL_USAGE queue rather than this table's own queue, and is dropped if
			// that queue has already ended.
			dataManager.safeAddRecords(table.getType(), records);
		}
	}
	
	/**
	 * Sybase variant that also sets SQL_USAGE_TIME from the session record's snapshot time.
	 */
	private void insertPlaceholderSQLUsageRecord(String sqlId, Object snapshotTime) {
		if (!dataManager.getSqlIdListing().contains(sqlId)) {
			ITable table = dataStorageEngine.getStorageConfiguration().getTableConfigurations().get(TableType.SQL_USAGE).getTable();

			Record record = new Record(table);
			record.getValues().put(StatisticEnum.PROFILE_ID, Long.valueOf(dataStorageEngine.getSessionMetadata().getProfileId()));
			record.getValues().put(StatisticEnum.SQL_ID, sqlId);
			record.getValues().put(StatisticEnum.SQL_HASH_VALUE, 0);
			record.getValues().put(StatisticEnum.SQL_USAGE_TIME, snapshotTime);
			
			
			ArrayList<IRecord> records = new ArrayList<IRecord>(1);
			records.add(record);
			
			dataManager.safeAddRecords(table.getType(), records);
		}
	}
	
	private void insertPlaceholderSQLTextRecord() {
		// Builds a single SQL_TEXT row with hash 0, null sub-hashes and type, and UNKNOWN text,
		// and queues it through the guarded add.
		if (!dataManager.hasInsertedDummySQLTextRecord()) {
			ITable table = dataStorageEngine.getStorageConfiguration().getTableConfigurations().get(TableType.SQL_TEXT).getTable();
			
			IRecord record = new Record(table);
			record.getValues().put(StatisticEnum.SQL_HASH_VALUE, 0);
			record.getValues().put(StatisticEnum.SUBJECT_HASH_VALUE, null);
			record.getValues().put(StatisticEnum.PREDICATE_HASH_VALUE, null);
			record.getValues().put(StatisticEnum.REMAINDER_HASH_VALUE, null);
			record.getValues().put(StatisticEnum.SQL_TYPE, null);
			record.getValues().put(StatisticEnum.SQL_TEXT, UNKNOWN_VALUE);
			
			ArrayList<IRecord> records = new ArrayList<IRecord>(1);
			records.add(record);
			
			dataManager.safeAddRecords(table.getType(), records);
		}
	}
}
