/*
 * Background thread that purges aged rows from every configured table that has a time statistic.
 * The constructor borrows one pooled connection and prepares one "DELETE FROM definition WHERE
 * time column < ?" for each such table. run then repeats every five seconds, binding a cutoff of
 * now minus the profile interval plus the session time difference, and logging a Deletion entry
 * for each table. Calling end stops the loop after the current sleep, after which the statements
 * are closed and the connection goes back to the pool.
 */
package com.lanronia.sqlfocus.datastorage.impl.populator;

import com.lanronia.common.datasource.logging.ETLogFactory;
import com.lanronia.sqlfocus.core.SQLFocusCorePlugin;
import com.lanronia.sqlfocus.core.configuration.ITableConfiguration;
import com.lanronia.sqlfocus.core.configuration.storage.IStorageConfiguration;
import com.lanronia.sqlfocus.core.datastorage.IDataStorageConnection;
import com.lanronia.sqlfocus.core.log.FieldType;
import com.lanronia.sqlfocus.core.log.ILogEntry;
import com.lanronia.sqlfocus.core.log.ILogEntryType;
import com.lanronia.sqlfocus.core.log.LogEntry;
import com.lanronia.sqlfocus.core.log.LogEntryType;
import com.lanronia.sqlfocus.core.log.Logger;
import com.lanronia.sqlfocus.core.statistic.ITable;
import com.lanronia.sqlfocus.core.statistic.TableType;
import com.lanronia.sqlfocus.datastorage.DataStoragePlugin;
import com.lanronia.sqlfocus.datastorage.configuration.StorageConfigurationFactory;
import com.lanronia.sqlfocus.datastorage.impl.DataStorageEngine;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;

public class DSPDeleter extends Thread {
	
	/**
	 * Log entry type "Deletion" that carries the table type that was purged.
	 */
	private static class DeletionLogEntry extends LogEntry {
		public static final String DELETION = "Deletion";
		public static final String TABLE = "Table";
		
		private static final ILogEntryType ENTRY_TYPE = new LogEntryType(DELETION);
		
		static {
			ENTRY_TYPE.addMetadata(TABLE, FieldType.STRING);
		}
		
		public DeletionLogEntry() {
			super(ENTRY_TYPE);
		}
	}
	
	private static final Log LOG = ETLogFactory.getLog(DataStoragePlugin.getDefault(), DSPDeleter.class);
	
	private Map<TableType, PreparedStatement> psMap = new HashMap<TableType, PreparedStatement>();
	/**
	 * Retention span subtracted from the current millisecond clock to form the delete cutoff.
	 */
	private long timeIntervalDifference;
	private IDataStorageConnection connection;
	private DataStorageEngine dataStorageEngine;
	private volatile boolean running;
	private String sessionId;
	
	public DSPDeleter(DataStorageEngine dataStorageEngine, String sessionId ) {
		super("DSP Deleter");
		try {
			this.dataStorageEngine = dataStorageEngine;
			this.sessionId = sessionId;
			this.connection = dataStorageEngine.getConnectionPool().acquire();
			
			IStorageConfiguration storageConfiguration = StorageConfigurationFactory.singleton().getConfiguration(SQLFocusCorePlugin.getDefault().getSessionManager(sessionId).getSession().getMetadata());
			for (ITableConfiguration tableConfiguration : storageConfiguration.getTableConfigurations().values()) {
				ITable table = tableConfiguration.getTable();
				// Tables without a time statistic get no statement and are never purged.
				if (table.getTimeStatistic() != null) {
					StringBuilder statement = new StringBuilder("DELETE FROM ");
					statement.append(tableConfiguration.getDefinition());
					statement.append(" WHERE ");
					statement.append(table.getTimeStatistic().getEnum().name());
					statement.append(" < ?");
					
					psMap.put(table.getType(), this.connection.prepareStatement(statement.toString()));
				}
			}
			
			this.timeIntervalDifference = SQLFocusCorePlugin.getDefault().getSessionManager(sessionId).getSession().getMetadata().getProfileInterval() + SQLFocusCorePlugin.getDefault().getSessionManager(sessionId).getTimeDifference();
			// Set only when all setup succeeds; if anything above throws, running stays false and
			// run skips straight to cleanup.
			this.running = true;
		} catch (Exception e) {
			DSPDeleter.LOG.error(e.getMessage(), e);
		}
	}

	public void run() {
		while (running) {
			// Skips the pass only while the retention span is larger than the clock value itself.
			if (System.currentTimeMillis() - timeIntervalDifference > 0) {
				for (TableType type : psMap.keySet()) {
					ILogEntry logEntry = new DeletionLogEntry(); 
					logEntry.addData(DeletionLogEntry.TABLE, type);

					try {
						PreparedStatement ps = psMap.get(type);
						// The cutoff is recomputed for each table; e.g. now = 10000000 with a span
						// of 3600000 binds 6400000, deleting rows whose time column is below it.
						ps.setLong(1, (System.currentTimeMillis() - timeIntervalDifference));
						
						ps.executeUpdate();
					} catch (Exception e) {
						LOG.error(e.getMessage(), e);
					}
					
					// Logged whether or not the delete failed; the error itself goes only to LOG.
					Logger.log(sessionId, logEntry);
				}
			}
			
			try {
				// An interrupt just cuts the sleep short, and the loop goes on until end has
				// cleared running.
				sleep(5000);
			} catch (InterruptedException e) {
			}
		}
		
		for (PreparedStatement ps : psMap.values()) {
			try {
				ps.close();
			} catch (SQLException sqle) {
				LOG.warn(sqle.getMessage(), sqle);
			}
		}
		
		psMap.clear();
		
		// Released on this thread after every statement has been closed.
		dataStorageEngine.getConnectionPool().release(connection);
	}
	
	public void end() {
		running = false;
	}
}
