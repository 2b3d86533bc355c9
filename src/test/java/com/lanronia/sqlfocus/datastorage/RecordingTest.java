/*
 * Records sessions into live storages and checks the resulting tables with plain SQL. One test
 * loops over a configuration per DBMS: it records two session samples, checks the session, profile
 * and SQL usage tables, and closes the storage. The other test checks how the populators handle
 * duplicate keys, zero hashes, derived usage rows and initialization-table callbacks on Oracle,
 * then checks a derived Sybase usage row.
 */
package com.lanronia.sqlfocus.datastorage;

import static com.lanronia.sqlfocus.core.statistic.StatisticEnum.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.sqlfocus.core.datastorage.IDataStorage;
import com.lanronia.sqlfocus.core.event.CloseEvent;
import com.lanronia.sqlfocus.core.session.ISession;
import com.lanronia.sqlfocus.core.statistic.IRecord;
import com.lanronia.sqlfocus.core.statistic.TableType;
import com.lanronia.sqlfocus.datastorage.impl.hsql.HSQLStorageEngine;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/**
 * A live session of each DBMS recorded into the local store, and the rules of its populators.
 */
@ExtendWith(Host.class)
class RecordingTest {

	/**
	 * Each row holds the type, the version, the datasource alias and the statistic that carries
	 * the sample time, which is SNAPSHOT_TIME for Sybase.
	 */
	private static final Object[][] SESSIONS = { { EnumServerType.ORACLE, "11.2", "ORCL", STAT_TIME }, { EnumServerType.SYBASE, "15.0.3", "SYB", SNAPSHOT_TIME },
			{ EnumServerType.SQLSERVER, "9.0", "MSSQL", STAT_TIME }, { EnumServerType.DB2, "9.1", "UDB", STAT_TIME } };

	@Test
	void recordsALiveSessionOfEachDbms() throws Exception {
		for (Object[] dbms : SESSIONS) {
			EnumServerType type = (EnumServerType) dbms[0];
			IDataStorage storage = Host.live(type, (String) dbms[1], (String) dbms[2]);
			ISession session = Host.session;
			String id = session.getId();
			// For example, SQLSERVER gives the table EMBT_DBO_SQLSERVER_SESSION.
			String prefix = "EMBT_DBO_" + type.getClassName().toUpperCase();
			Host.record(storage, session, new IRecord[] {
					Host.record(type, TableType.SESSION, PROFILE_ID, Long.valueOf(id), dbms[3], 1000L, SESSION_ID, 7, USER_NAME, "SCOTT", SQL_ID, "a1", WAIT_TIME, 0.5f),
					Host.record(type, TableType.SESSION, PROFILE_ID, Long.valueOf(id), dbms[3], 2000L, SESSION_ID, 8, USER_NAME, "SCOTT", SQL_ID, "a1", WAIT_TIME, 1.5f) });

			assertEquals(2, Host.rows(session, "SELECT * FROM " + prefix + "_SESSION").size(), type.name());
			List<List<Object>> profile = Host.rows(session, "SELECT DS_TYPE, DS_ALIAS, DS_MODE, END_TIME FROM EMBT_DBO_PROFILE");
			// The profile row holds the class name, the alias and the STANDALONE mode, and it must
			// have a positive END_TIME.
			assertEquals(Arrays.asList(type.getClassName(), dbms[2], "STANDALONE"), profile.get(0).subList(0, 3));
			assertTrue((Long) profile.get(0).get(3) > 0);
			List<List<Object>> usage = Host.rows(session, "SELECT SQL_ID, SQL_HASH_VALUE FROM " + prefix + "_SQL_USAGE");
			// Both samples ran a1 and no usage record was given, so the single usage row is
			// derived from the sessions; DB2 is expected to derive none.
			assertEquals(type == EnumServerType.DB2 ? 0 : 1, usage.size(), type.name());

			storage.receive(new CloseEvent());
			// The CloseEvent must remove the session's directory under STORES_LOCATION.
			assertFalse(HSQLStorageEngine.STORES_LOCATION.append(id).toFile().exists());
		}
	}

	@Test
	void populatorsKeepOneRowPerKeyDropEmptyHashesAndCallBackInitializationTables() throws Exception {
		EnumServerType oracle = EnumServerType.ORACLE;
		IDataStorage storage = Host.live(oracle, "11.2", "ORCL");
		ISession session = Host.session;
		Long id = Long.valueOf(session.getId());
		// All tables are recorded in one call: two sessions at the same time, usage for a1 only,
		// texts for hash 99 and hash 0, two bind values sharing one key, procedure calls with hash
		// 0 and 5, and a wait event.
		Host.record(storage, session,
				new IRecord[] { Host.record(oracle, TableType.SESSION, PROFILE_ID, id, STAT_TIME, 1000L, SESSION_ID, 7, SQL_ID, "a1"),
						Host.record(oracle, TableType.SESSION, PROFILE_ID, id, STAT_TIME, 1000L, SESSION_ID, 8, SQL_ID, "b2") },
				new IRecord[] { Host.record(oracle, TableType.SQL_USAGE, PROFILE_ID, id, SQL_ID, "a1", SQL_HASH_VALUE, 99L) },
				new IRecord[] { Host.record(oracle, TableType.SQL_TEXT, SQL_HASH_VALUE, 99L, SQL_TEXT, "SELECT 1 FROM DUAL"),
						Host.record(oracle, TableType.SQL_TEXT, SQL_HASH_VALUE, 0, SQL_TEXT, "ignored") },
				new IRecord[] { Host.record(oracle, TableType.BIND_VAR, PROFILE_ID, id, SQL_ID, "a1", CHILD_NUMBER, 0, VAR_POSITION, 1, VAR_NAME, ":1", VAR_TYPE, "VARCHAR2", VAR_VALUE, "first"),
						Host.record(oracle, TableType.BIND_VAR, PROFILE_ID, id, SQL_ID, "a1", CHILD_NUMBER, 0, VAR_POSITION, 1, VAR_NAME, ":1", VAR_TYPE, "VARCHAR2", VAR_VALUE, "second") },
				new IRecord[] { Host.record(oracle, TableType.PROC_USAGE, PROFILE_ID, id, STAT_TIME, 1000L, PROCEDURE_HASH_VALUE, 0, EXECUTIONS, 1L),
						Host.record(oracle, TableType.PROC_USAGE, PROFILE_ID, id, STAT_TIME, 1000L, PROCEDURE_HASH_VALUE, 5L, EXECUTIONS, 2L) },
				new IRecord[] { Host.record(oracle, TableType.WAIT_EVENT, DS_MILESTONE_VERSION, "9.2", EVENT_NAME, "db file sequential read", WAIT_CLASS, "User I/O") });

		// b2 gets a usage row with hash 0 even though only a1 was given one.
		assertEquals(Arrays.asList(Arrays.asList("a1", 99L), Arrays.asList("b2", 0L)),
				Host.rows(session, "SELECT SQL_ID, SQL_HASH_VALUE FROM EMBT_DBO_ORACLE_SQL_USAGE ORDER BY SQL_ID"));
		// The text given for hash 0 is dropped, and the hash 0 row reads UNKNOWN instead.
		assertEquals(Arrays.asList(Arrays.asList(0L, "UNKNOWN"), Arrays.asList(99L, "SELECT 1 FROM DUAL")),
				Host.rows(session, "SELECT SQL_HASH_VALUE, SQL_TEXT FROM EMBT_DBO_SQL_TEXT ORDER BY SQL_HASH_VALUE"));
		// Both bind rows share SQL id, child number and position, so only the later value remains.
		assertEquals(Arrays.asList(Arrays.asList("second")), Host.rows(session, "SELECT VAR_VALUE FROM EMBT_DBO_ORACLE_BIND_VAR"));
		// The procedure call with hash 0 is dropped.
		assertEquals(Arrays.asList(Arrays.asList(5L)), Host.rows(session, "SELECT PROCEDURE_HASH_VALUE FROM EMBT_DBO_ORACLE_PROC_USAGE"));
		// WAIT_EVENT and LATCH are both called back, although no latch record was given, while
		// SESSION is not.
		assertEquals(Boolean.TRUE, Host.told.get(TableType.WAIT_EVENT));
		assertEquals(Boolean.TRUE, Host.told.get(TableType.LATCH));
		assertFalse(Host.told.containsKey(TableType.SESSION));
		storage.receive(new CloseEvent());

		EnumServerType sybase = EnumServerType.SYBASE;
		storage = Host.live(sybase, "12.5.4", "SYB");
		session = Host.session;
		Host.record(storage, session, new IRecord[] {
				Host.record(sybase, TableType.SESSION, PROFILE_ID, Long.valueOf(session.getId()), SNAPSHOT_TIME, 4000L, SESSION_ID, 7, SQL_ID, "c3") });
		// On Sybase 12.5.4 the derived usage row takes hash 0 and takes SQL_USAGE_TIME from the
		// snapshot time, 4000.
		assertEquals(Arrays.asList(Arrays.asList("c3", 0L, 4000L)), Host.rows(session, "SELECT SQL_ID, SQL_HASH_VALUE, SQL_USAGE_TIME FROM EMBT_DBO_SYBASE_SQL_USAGE"));
		storage.receive(new CloseEvent());
	}
}
