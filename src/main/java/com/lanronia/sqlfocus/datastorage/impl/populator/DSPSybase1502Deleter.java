/*
 * Background thread that purges orphaned rows from the Sybase SQL statistics tables over one
 * pooled connection. It wakes each second. When more than an hour has passed since the last pass,
 * or end() has cleared the running flag, it runs five DELETEs and logs a deletion entry per table
 * under the session id. The order matters: each purge drops rows no longer referenced by the table
 * purged before it, so usage, text, then subject, predicate and remainder cascade in a single
 * pass.
 */
package com.lanronia.sqlfocus.datastorage.impl.populator;

import com.lanronia.common.datasource.logging.ETLogFactory;
import com.lanronia.sqlfocus.core.datastorage.IDataStorageConnection;
import com.lanronia.sqlfocus.core.log.FieldType;
import com.lanronia.sqlfocus.core.log.ILogEntry;
import com.lanronia.sqlfocus.core.log.ILogEntryType;
import com.lanronia.sqlfocus.core.log.LogEntry;
import com.lanronia.sqlfocus.core.log.LogEntryType;
import com.lanronia.sqlfocus.core.log.Logger;
import com.lanronia.sqlfocus.core.statistic.TableType;
import com.lanronia.sqlfocus.datastorage.DataStoragePlugin;
import com.lanronia.sqlfocus.datastorage.impl.DataStorageEngine;

import java.sql.SQLException;
import java.sql.Statement;

import org.apache.commons.logging.Log;

public class DSPSybase1502Deleter extends Thread {
	private static final Log LOG = ETLogFactory.getLog(
			DataStoragePlugin.getDefault(), DSPDeleter.class);

	/**
	 * Used as a count of minutes, so TIME_INTERVAL is 60 * 60 * 1000 = 3,600,000 ms, one hour.
	 */
	private static final long MINUTES = 60;
	private static final long TIME_INTERVAL = MINUTES * 60 * 1000;
	
	/**
	 * Usage rows survive if their SQL_ID is still in a session or if they lie within 1,800,000 ms
	 * (30 minutes) of the newest usage time. For example, with a newest time of 10,000,000, only
	 * rows before 8,200,000 can go.
	 */
	private static final String CLEAN_SQL_USAGE = 
		"DELETE FROM EMBT_DBO_SYBASE_SQL_USAGE " +
			"WHERE SQL_ID NOT IN " +
			" ( " +
			"SELECT DISTINCT SQL_ID FROM EMBT_DBO_SYBASE_SESSION" +
			" ) " + 
			" AND SQL_USAGE_TIME < " +
			" ( " +
			"SELECT MAX ( SQL_USAGE_TIME ) FROM EMBT_DBO_SYBASE_SQL_USAGE" +
			" ) - 1800000";
	
	private static final String CLEAN_SQL_TEXT =
			"DELETE FROM EMBT_DBO_SQL_TEXT WHERE SQL_HASH_VALUE NOT IN ( SELECT DISTINCT SQL_HASH_VALUE FROM EMBT_DBO_SYBASE_SQL_USAGE )";
	
	/**
	 * The IS NOT NULL filter is needed here and in the next two purges because NOT IN against a
	 * subquery that yields any NULL matches no row, so nothing would be deleted.
	 */
	private static final String CLEAN_SUBJECT_SQL =
			"DELETE FROM EMBT_DBO_SQL_SUBJECT WHERE SUBJECT_HASH_VALUE NOT IN ( SELECT DISTINCT SUBJECT_HASH_VALUE FROM EMBT_DBO_SQL_TEXT WHERE SUBJECT_HASH_VALUE IS NOT NULL )";
	
	private static final String CLEAN_PREDICATE_SQL =
			"DELETE FROM EMBT_DBO_SQL_PREDICATE WHERE PREDICATE_HASH_VALUE NOT IN ( SELECT DISTINCT PREDICATE_HASH_VALUE FROM EMBT_DBO_SQL_TEXT WHERE PREDICATE_HASH_VALUE IS NOT NULL )";
	
	private static final String CLEAN_REMAINDER_SQL =
			"DELETE FROM EMBT_DBO_SQL_REMAINDER WHERE REMAINDER_HASH_VALUE NOT IN ( SELECT DISTINCT REMAINDER_HASH_VALUE FROM EMBT_DBO_SQL_TEXT WHERE REMAINDER_HASH_VALUE IS NOT NULL )";

	
	

	private IDataStorageConnection connection;
	private DataStorageEngine dataStorageEngine;
	private String sessionId;
	/**
	 * Volatile so that end(), called from another thread, is seen by the loop without locking.
	 */
	private volatile boolean running;

	public DSPSybase1502Deleter(final DataStorageEngine dataStorageEngine,
			final String sessionId) {
		super("DSP Sybase1502 Deleter");
		try {
			this.dataStorageEngine = dataStorageEngine;
			this.sessionId = sessionId;
			this.connection = dataStorageEngine.getConnectionPool().acquire();
			// Set only after the connection is acquired; if acquisition throws, the error is
			// logged and running stays false.
			this.running = true;
		} catch (Exception e) {
			DSPSybase1502Deleter.LOG.error(e.getMessage(), e);
		}
	}

	@Override
	public void run() {
		Statement statement = null;
		try {
			statement = this.connection.createStatement();
			long lastTime = System.currentTimeMillis();

			while (this.running) {
				try {
					// An interrupt is swallowed here, so only end() stops the loop; interrupting
					// just cuts the one-second wait short.
					sleep(1000);
				} catch (final InterruptedException e) {
					// nothing
				}
				// The !running test gives one final purge pass after end() before the loop exits.
				if (((System.currentTimeMillis() - lastTime) > TIME_INTERVAL)
						|| !this.running) {
					// --- EXEC SQL_USAGE ---
					final ILogEntry logEntry = new DeletionLogEntry();
					logEntry.addData(DeletionLogEntry.TABLE,
							TableType.SQL_USAGE);
					statement.execute(CLEAN_SQL_USAGE);
					Logger.log(this.sessionId, logEntry);

					// --- EXEC SQL_TEXT ---
					logEntry.addData(DeletionLogEntry.TABLE,
							TableType.SQL_TEXT);
					statement.execute(CLEAN_SQL_TEXT);
					Logger.log(this.sessionId, logEntry);

					// --- EXEC SUBJECT_SQL ---
					logEntry.addData(DeletionLogEntry.TABLE,
							TableType.SQL_SUBJECT);
					statement.execute(CLEAN_SUBJECT_SQL);
					Logger.log(this.sessionId, logEntry);

					// --- EXEC PREDICATE_SQL ---
					logEntry.addData(DeletionLogEntry.TABLE,
							TableType.SQL_PREDICATE);
					statement.execute(CLEAN_PREDICATE_SQL);
					Logger.log(this.sessionId, logEntry);

					// --- EXEC REMAINDER_SQL ---
					logEntry.addData(DeletionLogEntry.TABLE,
							TableType.SQL_REMAINDER);
					statement.execute(CLEAN_REMAINDER_SQL);
					Logger.log(this.sessionId, logEntry);

					lastTime = System.currentTimeMillis();
				}
			}
		} catch (final SQLException sqle) {
			// Any SQL failure ends the thread; no further passes run.
			DSPSybase1502Deleter.LOG.warn(sqle.getMessage(), sqle);
		} finally {
			if (statement != null) {
				try {
					statement.close();
				} catch (final SQLException sqle) {
					DSPSybase1502Deleter.LOG.warn(sqle.getMessage(), sqle);
				}
			}
		}
		this.dataStorageEngine.getConnectionPool().release(this.connection);
	}

	/**
	 * Stops the thread at its next one-second wake-up after one last purge, and does not wait for
	 * that to finish.
	 */
	public void end() {
		this.running = false;
	}

	private static class DeletionLogEntry extends LogEntry {
		public static final String DELETION = "Deletion";
		public static final String TABLE = "Table";
		private static final ILogEntryType ENTRY_TYPE = new LogEntryType(
				DELETION);

		static {
			ENTRY_TYPE.addMetadata(TABLE, FieldType.STRING);
		}

		public DeletionLogEntry() {
			super(ENTRY_TYPE);
		}
	}

}
