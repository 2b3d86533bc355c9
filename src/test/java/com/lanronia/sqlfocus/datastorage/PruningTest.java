/*
 * Checks that a live session deletes rows older than its profile interval and logs a deletion
 * entry per table, and that stopping a Sybase session removes SQL no longer used from version
 * 15.0.3 on but not in 12.5.4. sybaseLeftOver records a session with three SQL usages, their texts
 * and two subjects, waits for them to be stored, stops it and returns what remains of each, so the
 * two versions' results can be compared list by list.
 */
package com.lanronia.sqlfocus.datastorage;

import static com.lanronia.sqlfocus.core.statistic.StatisticEnum.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.sqlfocus.core.datastorage.IDataStorage;
import com.lanronia.sqlfocus.core.event.CloseEvent;
import com.lanronia.sqlfocus.core.event.StartEvent;
import com.lanronia.sqlfocus.core.log.ILogEntry;
import com.lanronia.sqlfocus.core.log.Logger;
import com.lanronia.sqlfocus.core.session.ISession;
import com.lanronia.sqlfocus.core.statistic.TableType;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/**
 * The rolling deletion of live sessions and the Sybase 15.0.2 clean-up.
 */
@ExtendWith(Host.class)
class PruningTest {

	@Test
	void deletesRowsOlderThanTheProfileIntervalAndLogsEachTable() throws Exception {
		EnumServerType oracle = EnumServerType.ORACLE;
		IDataStorage storage = Host.live(oracle, "11.2", "ORCL");
		ISession session = Host.session;
		Long id = Long.valueOf(session.getId());
		long now = System.currentTimeMillis();
		// One session row far in the past (STAT_TIME 1000) and one at the current time, so only
		// the first falls outside the interval.
		Host.send(storage, Host.record(oracle, TableType.SESSION, PROFILE_ID, id, STAT_TIME, 1000L, SESSION_ID, 7, SQL_ID, "a1"),
				Host.record(oracle, TableType.SESSION, PROFILE_ID, id, STAT_TIME, now, SESSION_ID, 8, SQL_ID, "a1"));
		// Both rows must be stored before the start event, or the deletion could run before the
		// old row exists.
		Host.await(session, "SELECT * FROM EMBT_DBO_ORACLE_SESSION", 2);

		// After a StartEvent(false) the old row is expected to be deleted, leaving the one at the
		// current time.
		storage.receive(new StartEvent(false));
		Host.await(session, "SELECT * FROM EMBT_DBO_ORACLE_SESSION", 1);
		Host.stop(storage, session);

		// Only the row stamped now remains after the session stops.
		assertEquals(Arrays.asList(Arrays.asList(now)), Host.rows(session, "SELECT STAT_TIME FROM EMBT_DBO_ORACLE_SESSION"));
		Set<Object> deletions = new HashSet<Object>();
		// Collects the Table value of each "Deletion" log entry; the expected set is SESSION and
		// PROC_USAGE.
		for (ILogEntry entry : Logger.getEntries(session.getId())) {
			if ("Deletion".equals(entry.getType().getName())) {
				deletions.add(entry.getData("Table"));
			}
		}
		assertEquals(new HashSet<Object>(Arrays.asList(TableType.SESSION, TableType.PROC_USAGE)), deletions);
		storage.receive(new CloseEvent());
	}

	/** Records a Sybase session and gives the SQL usage and text left after it stops. */
	private static List<List<Object>> sybaseLeftOver(String version) throws Exception {
		EnumServerType sybase = EnumServerType.SYBASE;
		IDataStorage storage = Host.live(sybase, version, "SYB");
		ISession session = Host.session;
		Long id = Long.valueOf(session.getId());
		storage.receive(new StartEvent(true));
		// The one session row, at snapshot time 10,000,000, uses SQL id "kept".
		Host.send(storage, Host.record(sybase, TableType.SESSION, PROFILE_ID, id, SNAPSHOT_TIME, 10000000L, SESSION_ID, 7, SQL_ID, "kept"));
		// Three usages: "kept" at the session's time, "old" at 1000 and "recent" at 9,000,000,
		// with hashes 11, 22 and 33.
		Host.send(storage, Host.record(sybase, TableType.SQL_USAGE, PROFILE_ID, id, SQL_ID, "kept", SQL_HASH_VALUE, 11L, SQL_USAGE_TIME, 10000000L),
				Host.record(sybase, TableType.SQL_USAGE, PROFILE_ID, id, SQL_ID, "old", SQL_HASH_VALUE, 22L, SQL_USAGE_TIME, 1000L),
				Host.record(sybase, TableType.SQL_USAGE, PROFILE_ID, id, SQL_ID, "recent", SQL_HASH_VALUE, 33L, SQL_USAGE_TIME, 9000000L));
		// Each text is tied to a subject: "old" alone to subject 5, "kept" and "recent" both to
		// subject 6.
		Host.send(storage, Host.record(sybase, TableType.SQL_TEXT, SQL_HASH_VALUE, 11L, SUBJECT_HASH_VALUE, 6L, SQL_TEXT, "kept"),
				Host.record(sybase, TableType.SQL_TEXT, SQL_HASH_VALUE, 22L, SUBJECT_HASH_VALUE, 5L, SQL_TEXT, "old"),
				Host.record(sybase, TableType.SQL_TEXT, SQL_HASH_VALUE, 33L, SUBJECT_HASH_VALUE, 6L, SQL_TEXT, "recent"));
		Host.send(storage, Host.record(sybase, TableType.SQL_SUBJECT, SUBJECT_HASH_VALUE, 5L, SUBJECT_TEXT, "T5"),
				Host.record(sybase, TableType.SQL_SUBJECT, SUBJECT_HASH_VALUE, 6L, SUBJECT_TEXT, "T6"));
		// Only rows with a positive hash are counted, which are the three sent here.
		Host.await(session, "SELECT * FROM EMBT_DBO_SQL_TEXT WHERE SQL_HASH_VALUE > 0", 3);
		Host.await(session, "SELECT * FROM EMBT_DBO_SYBASE_SQL_USAGE WHERE SQL_HASH_VALUE > 0", 3);
		Host.await(session, "SELECT * FROM EMBT_DBO_SQL_SUBJECT", 2);
		Host.stop(storage, session);
		// The result lists the remaining usage ids, then the texts, then the subjects, each
		// sorted, so one list compares all three tables.
		List<List<Object>> left = Host.rows(session, "SELECT SQL_ID FROM EMBT_DBO_SYBASE_SQL_USAGE ORDER BY SQL_ID");
		left.addAll(Host.rows(session, "SELECT SQL_TEXT FROM EMBT_DBO_SQL_TEXT WHERE SQL_HASH_VALUE > 0 ORDER BY SQL_TEXT"));
		left.addAll(Host.rows(session, "SELECT SUBJECT_TEXT FROM EMBT_DBO_SQL_SUBJECT ORDER BY SUBJECT_TEXT"));
		storage.receive(new CloseEvent());
		return left;
	}

	@Test
	void cleansUnusedSybaseSqlFromVersion1502On() throws Exception {
		List<List<Object>> kept = Arrays.asList(Arrays.asList("kept"), Arrays.asList("recent"));
		// On 15.0.3 the stop removes "old" with its usage, its text and subject T5, which nothing
		// else uses; "kept" and "recent" stay, and T6 stays because they still refer to it.
		assertEquals(Arrays.asList(kept.get(0), kept.get(1), kept.get(0), kept.get(1), Arrays.asList("T6")), sybaseLeftOver("15.0.3"));
		// On 12.5.4 nothing is cleaned: all three usages, texts and both subjects remain.
		assertEquals(Arrays.asList(kept.get(0), Arrays.asList("old"), kept.get(1), kept.get(0), Arrays.asList("old"), kept.get(1), Arrays.asList("T5"),
				Arrays.asList("T6")), sybaseLeftOver("12.5.4"));
	}
}
