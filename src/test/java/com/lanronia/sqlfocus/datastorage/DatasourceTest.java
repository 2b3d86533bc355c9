/*
 * Records Oracle sessions into a datasource repository and checks the repository's listing,
 * removal and clean-up. kept opens a session whose repository and metadata both come from the
 * given datasource id and initializes a fresh storage for it; Host.record then starts it, sends
 * the rows, waits for them to be stored and stops it. Each test calls removeAllSessions first and
 * last, because the datasource outlives a test run and leftover rows would change the counts. The
 * first test also expects an unreachable datasource to be reported as an error message on the
 * session rather than thrown.
 */
package com.lanronia.sqlfocus.datastorage;

import static com.lanronia.sqlfocus.core.statistic.StatisticEnum.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.sqlfocus.core.SQLFocusCorePlugin;
import com.lanronia.sqlfocus.core.datamodeling.DataRequest;
import com.lanronia.sqlfocus.core.datamodeling.DataRequestEnum;
import com.lanronia.sqlfocus.core.datamodeling.IDataRequest;
import com.lanronia.sqlfocus.core.datastorage.IDataStorage;
import com.lanronia.sqlfocus.core.event.CloseEvent;
import com.lanronia.sqlfocus.core.messaging.IMessage;
import com.lanronia.sqlfocus.core.messaging.MessageType;
import com.lanronia.sqlfocus.core.repository.IDatasourceRepository;
import com.lanronia.sqlfocus.core.session.ISession;
import com.lanronia.sqlfocus.core.session.ISessionMetadata;
import com.lanronia.sqlfocus.core.statistic.IRecord;
import com.lanronia.sqlfocus.core.statistic.Isolation;
import com.lanronia.sqlfocus.core.statistic.IsolationType;
import com.lanronia.sqlfocus.core.statistic.TableType;
import com.lanronia.sqlfocus.datastorage.impl.DEMessages;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.eclipse.osgi.util.NLS;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/**
 * Sessions kept in the stand-in's Oracle datasource, and its repository.
 */
@ExtendWith(Host.class)
class DatasourceTest {

	/**
	 * Every session here is Oracle 11.2, so the server type is named once.
	 */
	private static final EnumServerType ORACLE = EnumServerType.ORACLE;

	/** Opens a session kept in a datasource and initializes a storage for it. */
	private static IDataStorage kept(String datasourceId) throws Exception {
		IDataStorage storage = Host.factory.getInstance();
		// The same id selects both the repository and the datasource whose alias and server
		// options the session metadata copies; passing false opens a new session rather than a
		// saved one.
		storage.initialize(Host.open(ORACLE, "11.2", Host.factory.getRepository(datasourceId), datasourceId, false));
		return storage;
	}

	@Test
	void recordsAndQueriesASessionInTheDatasourceAndReportsOneThatCannotBeReached() throws Exception {
		IDatasourceRepository repository = (IDatasourceRepository) Host.factory.getRepository("ORCL");
		// Clears sessions left in the datasource by earlier runs so the row counts below hold.
		repository.removeAllSessions();
		IDataStorage storage = kept("ORCL");
		ISession session = Host.session;
		Host.record(storage, session, QueryTest.records(ORACLE, Long.valueOf(session.getId())));

		QueryTest.answersEachRequestType(storage);
		DataRequest last = new DataRequest(DataRequestEnum.CHART);
		// Ordering by STAT_TIME descending with a limit of 1 keeps only the latest chart row,
		// which for QueryTest's records is the one at 10000.
		last.getOrdering().put(STAT_TIME, IDataRequest.OrderingEnum.DESC);
		last.setRowsCountLimit(1);
		assertEquals(Arrays.asList(Arrays.asList(10000L, 1L, 2.0)), QueryTest.answer(storage, last));
		// No session has profile id -1, so the EQ isolation filters every row out and the chart is
		// empty.
		assertEquals(0, QueryTest.answer(storage, new DataRequest(DataRequestEnum.CHART, new Isolation(PROFILE_ID, IsolationType.EQ, -1L))).size());
		storage.receive(new CloseEvent());
		// Closing the storage leaves the recorded rows in the datasource: the three session rows
		// are still there.
		assertEquals(3, Host.rows(session, "SELECT * FROM EMBT_DBO_ORACLE_SESSION").size());

		// The storage for an unreachable datasource does not throw; Host.session is now this new
		// session, so the envelope read next belongs to it.
		kept("OFFLINE");
		List<IMessage> messages = (List<IMessage>) SQLFocusCorePlugin.getDefault().getSessionManager(Host.session.getId()).getMessagingDelegate()
				.getEnvelopes().get(0).getMessages();
		assertEquals(MessageType.ERROR, messages.get(0).getType());
		// The error text is DataStorage_1 with the datasource id bound into it.
		assertEquals(NLS.bind(DEMessages.DataStorage_1, "OFFLINE"), messages.get(0).getText());
		repository.removeAllSessions();
	}

	@Test
	void listsRemovesAndCleansStoredSessions() throws Exception {
		IDatasourceRepository repository = (IDatasourceRepository) Host.factory.getRepository("ORCL");
		repository.removeAllSessions();
		IDataStorage first = kept("ORCL");
		ISession a = Host.session;
		Host.record(first, a, QueryTest.records(ORACLE, Long.valueOf(a.getId())));
		IDataStorage second = kept("ORCL");
		ISession b = Host.session;
		Long id = Long.valueOf(b.getId());
		// The second session gets one row per table: a session row with SQL id z9, a usage linking
		// z9 to hash 77, the text for hash 77, and two wait events of milestones 9.2 ("kept") and
		// 8.0 ("unused").
		Host.record(second, b, new IRecord[] { Host.record(ORACLE, TableType.SESSION, PROFILE_ID, id, STAT_TIME, 1000L, SESSION_ID, 1, SQL_ID, "z9") },
				new IRecord[] { Host.record(ORACLE, TableType.SQL_USAGE, PROFILE_ID, id, SQL_ID, "z9", SQL_HASH_VALUE, 77L) },
				new IRecord[] { Host.record(ORACLE, TableType.SQL_TEXT, SQL_HASH_VALUE, 77L, SQL_TEXT, "SELECT 77 FROM DUAL") },
				new IRecord[] { Host.record(ORACLE, TableType.WAIT_EVENT, DS_MILESTONE_VERSION, "9.2", EVENT_NAME, "kept", WAIT_CLASS, "Other"),
						Host.record(ORACLE, TableType.WAIT_EVENT, DS_MILESTONE_VERSION, "8.0", EVENT_NAME, "unused", WAIT_CLASS, "Other") });
		first.receive(new CloseEvent());
		second.receive(new CloseEvent());

		List<ISessionMetadata> listed = repository.getSessionMetadata();
		// The profile ids are compared as sets because the test does not rely on the order the
		// repository lists sessions in.
		assertEquals(new HashSet<String>(Arrays.asList(a.getId(), b.getId())), new HashSet<String>(Arrays.asList(listed.get(0).getProfileId(), listed.get(1).getProfileId())));
		ISessionMetadata metadata = listed.get(0);
		// Picks the opened session matching the first listed entry, so each field can be compared
		// with what was opened.
		ISessionMetadata original = metadata.getProfileId().equals(a.getId()) ? a.getMetadata() : b.getMetadata();
		// Type, version, mode, times, alias and the port 1521 from the datasource's options all
		// come back from the datasource unchanged.
		assertEquals(Arrays.asList(ORACLE, "11.2", original.getServerMode(), original.getStartTime(), original.getEndTime(), "ORCL", 1521),
				Arrays.asList(metadata.getServerType(), metadata.getServerVersion().toString(), metadata.getServerMode(), metadata.getStartTime(),
						metadata.getEndTime(), metadata.getDatasourceAlias(), metadata.getServerOptions().getServerOption("Port").getValue()));

		// Removing session a deletes only its rows: b's profile id is the only one left, while the
		// SQL text table still holds three rows, since texts are not removed per session.
		repository.removeSession(a.getMetadata());
		assertEquals(Arrays.asList(Arrays.asList(id)), Host.rows(b, "SELECT DISTINCT PROFILE_ID FROM EMBT_DBO_ORACLE_SESSION"));
		assertEquals(0, Host.rows(b, "SELECT * FROM EMBT_DBO_ORACLE_PROC_USAGE").size());
		assertEquals(3, Host.rows(b, "SELECT * FROM EMBT_DBO_SQL_TEXT").size());
		// After the clean-up only text 77, the one b's usage refers to, is left, and of the wait
		// events only the 9.2 one survives.
		repository.cleanRepository();
		assertEquals(Arrays.asList(Arrays.asList(77L)), Host.rows(b, "SELECT SQL_HASH_VALUE FROM EMBT_DBO_SQL_TEXT"));
		assertEquals(Arrays.asList(Arrays.asList("kept")), Host.rows(b, "SELECT EVENT_NAME FROM EMBT_DBO_ORACLE_WAIT_EVENT"));

		repository.removeAllSessions();
		// removeAllSessions drops the profile table itself, so querying it fails with an
		// SQLException.
		assertThrows(SQLException.class, () -> Host.rows(b, "SELECT * FROM EMBT_DBO_PROFILE"));
		assertTrue(repository.isValid());
		// ORCL reaches a working datasource while ORCL9 does not, and isValid tells the two apart.
		assertFalse(((IDatasourceRepository) Host.factory.getRepository("ORCL9")).isValid());
		// On the unreachable datasource, listing gives an empty list and removal and clean-up
		// return without throwing.
		IDatasourceRepository offline = (IDatasourceRepository) Host.factory.getRepository("OFFLINE");
		assertTrue(offline.getSessionMetadata().isEmpty());
		offline.removeSession(a.getMetadata());
		offline.cleanRepository();
		offline.removeAllSessions();
	}
}
