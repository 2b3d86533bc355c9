/*
 * Records one Oracle session into a live storage before all tests, then checks what buildModel
 * answers for each request type, how ordering, row limits and isolations shape those rows, and how
 * updateData changes a profile parameter. All tests share the static storage and session, so they
 * read the same records. The answer method flattens each result into a list of values, and a fixed
 * ordering lets those lists be compared in order.
 */
package com.lanronia.sqlfocus.datastorage;

import static com.lanronia.sqlfocus.core.statistic.StatisticEnum.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.sqlfocus.core.SQLFocusCorePlugin;
import com.lanronia.sqlfocus.core.datamodeling.DataRequest;
import com.lanronia.sqlfocus.core.datamodeling.DataRequestEnum;
import com.lanronia.sqlfocus.core.datamodeling.FilterDataRequest;
import com.lanronia.sqlfocus.core.datamodeling.IDataRequest;
import com.lanronia.sqlfocus.core.datamodeling.IDataResult;
import com.lanronia.sqlfocus.core.datamodeling.UpdateRequest;
import com.lanronia.sqlfocus.core.datastorage.IDataStorage;
import com.lanronia.sqlfocus.core.event.CloseEvent;
import com.lanronia.sqlfocus.core.session.ISession;
import com.lanronia.sqlfocus.core.statistic.IIsolation;
import com.lanronia.sqlfocus.core.statistic.IRecord;
import com.lanronia.sqlfocus.core.statistic.Isolation;
import com.lanronia.sqlfocus.core.statistic.IsolationType;
import com.lanronia.sqlfocus.core.statistic.StatisticEnum;
import com.lanronia.sqlfocus.core.statistic.TableType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/**
 * Requests and updates on a recorded session.
 */
@ExtendWith(Host.class)
class QueryTest {

	/**
	 * Set once by recordASession and closed by close, so a change made by one test is seen by the
	 * others.
	 */
	static IDataStorage storage;
	static ISession session;

	/** An Oracle session of three samples: two sessions, SQL a1 with its text, SQL b2 without, a procedure call. */
	static IRecord[][] records(EnumServerType oracle, Long id) {
		// Each inner array holds the records of one table type, and the record arguments alternate
		// a statistic and its value. The expected charts put times 1000 and 2000 in the bucket
		// reported as 5000, and time 6000 in the bucket reported as 10000.
		return new IRecord[][] {
				{ Host.record(oracle, TableType.SESSION, PROFILE_ID, id, STAT_TIME, 1000L, SESSION_ID, 7, USER_NAME, "SCOTT", SQL_ID, "a1", WAIT_TIME, 0.5f),
						Host.record(oracle, TableType.SESSION, PROFILE_ID, id, STAT_TIME, 2000L, SESSION_ID, 8, USER_NAME, "O'BRIEN", SQL_ID, "b2", WAIT_TIME, 1.0f),
						Host.record(oracle, TableType.SESSION, PROFILE_ID, id, STAT_TIME, 6000L, SESSION_ID, 7, USER_NAME, "SCOTT", SQL_ID, "a1", WAIT_TIME, 2.0f) },
				{ Host.record(oracle, TableType.SQL_USAGE, PROFILE_ID, id, SQL_ID, "a1", SQL_HASH_VALUE, 99L) },
				{ Host.record(oracle, TableType.SQL_TEXT, SQL_HASH_VALUE, 99L, SUBJECT_HASH_VALUE, 3L, SQL_TYPE, "SELECT", SQL_TEXT, "SELECT 1 FROM DUAL") },
				{ Host.record(oracle, TableType.PROC_USAGE, PROFILE_ID, id, STAT_TIME, 1000L, PROCEDURE_HASH_VALUE, 5L, EXECUTIONS, 1L) },
				{ Host.record(oracle, TableType.PROFILE_PARAMETER, PROFILE_ID, id, PARAMETER_NAME, "label", PARAMETER_VALUE, "old") } };
	}

	@BeforeAll
	static void recordASession() throws Exception {
		storage = Host.live(EnumServerType.ORACLE, "11.2", "ORCL");
		session = Host.session;
		Host.record(storage, session, records(EnumServerType.ORACLE, Long.valueOf(session.getId())));
	}

	/**
	 * RecordingTest shows that this CloseEvent also deletes the session's store.
	 */
	@AfterAll
	static void close() {
		storage.receive(new CloseEvent());
	}

	/** The rows of a request, each as the list of its values. */
	static List<List<Object>> answer(IDataStorage storage, IDataRequest request) {
		List<List<Object>> rows = new ArrayList<List<Object>>();
		for (IDataResult result : storage.buildModel(request).getResults()) {
			// The assertions compare these lists in order, so they depend on the iteration order
			// of getValues().
			rows.add(new ArrayList<Object>(result.getValues().values()));
		}
		return rows;
	}

	/**
	 * A single ascending ordering gives the rows a known order for list comparison.
	 */
	static DataRequest request(DataRequestEnum type, StatisticEnum orderBy, IIsolation... isolations) {
		DataRequest request = new DataRequest(type, isolations);
		request.getOrdering().put(orderBy, IDataRequest.OrderingEnum.ASC);
		return request;
	}

	/** What each request type answers on the recorded session. */
	static void answersEachRequestType(IDataStorage storage) {
		// Each chart row holds the bucket, the sample count and the summed wait. Bucket 5000 holds
		// two samples, with 0.5 + 1.0 = 1.5, and bucket 10000 holds one sample with 2.0.
		assertEquals(Arrays.asList(Arrays.asList(5000L, 2L, 1.5), Arrays.asList(10000L, 1L, 2.0)),
				answer(storage, request(DataRequestEnum.CHART, STAT_TIME)));
		// The 5000 and 10000 match the buckets of the earliest and latest samples.
		assertEquals(Arrays.asList(Arrays.asList(5000L, 10000L, 2L)), answer(storage, new DataRequest(DataRequestEnum.SESSIONS_COUNT)));
		// b2 has no SQL_USAGE record, yet it comes back with hash 0 and text UNKNOWN. These come
		// from the usage row the populator derives and the hash 0 text row that RecordingTest
		// checks.
		assertEquals(Arrays.asList(Arrays.asList("a1", 99L, 3L, "SELECT", "SELECT 1 FROM DUAL"), Arrays.asList("b2", 0L, null, null, "UNKNOWN")),
				answer(storage, request(DataRequestEnum.SQL_CHILDREN_DETAILS, SQL_ID)));
		// No ordering is set, so the user names are compared as sets.
		assertEquals(new HashSet<Object>(Arrays.asList(Arrays.asList("O'BRIEN"), Arrays.asList("SCOTT"))), new HashSet<Object>(answer(storage, new FilterDataRequest(USER_NAME))));
	}

	@Test
	void answersEachRequestTypeWithOrderingAndRowLimit() {
		answersEachRequestType(storage);
		// DESC with a limit of 1 keeps only bucket 10000, so the limit applies after the ordering.
		DataRequest last = new DataRequest(DataRequestEnum.CHART);
		last.getOrdering().put(STAT_TIME, IDataRequest.OrderingEnum.DESC);
		last.setRowsCountLimit(1);
		assertEquals(Arrays.asList(Arrays.asList(10000L, 1L, 2.0)), answer(storage, last));
	}

	/**
	 * The pattern 'BR matches only O'BRIEN's 2000 sample, giving bucket 5000 with one sample and a
	 * wait of 1.0. A PROFILE_ID of -1 matches no recorded row, so any rows at all show that this
	 * isolation is not applied. The IN on the statistic keeps only a1, and a hash bound below 50
	 * then drops a1, whose hash is 99.
	 */
	@Test
	void isolationsLandOnTheirTables() {
		// LIKE, quotes doubled, a collection, PROFILE_ID dropped for the local store
		assertEquals(Arrays.asList(Arrays.asList(5000L, 1L, 1.0)), answer(storage, request(DataRequestEnum.CHART, STAT_TIME,
				new Isolation(USER_NAME, IsolationType.LIKE, "'BR"), new Isolation(PROFILE_ID, IsolationType.EQ, -1L))));
		// Only the 1000 and 6000 samples pass, giving one sample per bucket with waits 0.5 and
		// 2.0. X'Y matches nothing, but its quote must not break the statement.
		assertEquals(Arrays.asList(Arrays.asList(5000L, 1L, 0.5), Arrays.asList(10000L, 1L, 2.0)), answer(storage, request(DataRequestEnum.CHART, STAT_TIME,
				new Isolation(SESSION_ID, IsolationType.IN, Arrays.asList(7)), new Isolation(USER_NAME, IsolationType.IN, Arrays.asList("SCOTT", "X'Y")))));
		// a time bound is widened by the quantize interval: >= 7000 takes 2000 and 6000
		assertEquals(Arrays.asList(Arrays.asList(5000L, 1L, 1.0), Arrays.asList(10000L, 1L, 2.0)),
				answer(storage, request(DataRequestEnum.CHART, STAT_TIME, new Isolation(STAT_TIME, IsolationType.GTE, 7000L))));
		// This widens the other way: LT -2000 plus the 5000 interval gives below 3000, which takes
		// both samples of the first bucket.
		assertEquals(Arrays.asList(Arrays.asList(5000L, 2L, 1.5)), answer(storage, request(DataRequestEnum.CHART, STAT_TIME, new Isolation(STAT_TIME, IsolationType.LT, -2000L))));
		// only SQL id and time isolations: the session table is left out of the SQL children, and its time bound with it
		assertEquals(Arrays.asList(Arrays.asList("b2", 0L, null, null, "UNKNOWN")), answer(storage, request(DataRequestEnum.SQL_CHILDREN_DETAILS, SQL_ID,
				new Isolation(SQL_ID, IsolationType.EQ, "b2"), new Isolation(STAT_TIME, IsolationType.GT, 99999999L))));
		// An isolation on USER_NAME brings the session table back in, and only O'BRIEN ran b2, so
		// no row is left.
		assertEquals(0, answer(storage, request(DataRequestEnum.SQL_CHILDREN_DETAILS, SQL_ID, new Isolation(SQL_ID, IsolationType.EQ, "b2"),
				new Isolation(USER_NAME, IsolationType.EQ, "SCOTT"))).size());
		// a statistic as value: its statistic configuration, the SQL ids whose text is known
		assertEquals(Arrays.asList(Arrays.asList("a1")),
				answer(storage, new FilterDataRequest(SQL_ID, new Isolation(SQL_ID, IsolationType.IN, StatisticEnum.SQL_ID))));
		// and the isolations on the tables its definition brings: no SQL with a hash below 50
		assertEquals(0, answer(storage, new FilterDataRequest(SQL_ID, new Isolation(SQL_ID, IsolationType.IN, StatisticEnum.SQL_ID),
				new Isolation(SQL_HASH_VALUE, IsolationType.LT, 50L))).size());
	}

	/**
	 * The failing update is checked first, while the session is still clean, because the later
	 * successful update marks it dirty.
	 */
	@Test
	void updatesAProfileParameterAndMarksTheSessionDirtyUnlessItFails() throws Exception {
		// PROFILE_ID is given a non-numeric text, so the update reports false and must leave the
		// session not dirty.
		assertFalse(storage.updateData(new UpdateRequest(PROFILE_ID, "not a number")));
		assertFalse(SQLFocusCorePlugin.getDefault().getSessionManager(session.getId()).isDirty());

		assertTrue(storage.updateData(new UpdateRequest(PARAMETER_VALUE, "new", new Isolation(PARAMETER_NAME, IsolationType.EQ, "label"))));
		// This reads the table directly rather than through buildModel, showing that old was
		// replaced by new.
		assertEquals(Arrays.asList(Arrays.asList("label", "new")), Host.rows(session, "SELECT PARAMETER_NAME, PARAMETER_VALUE FROM EMBT_DBO_PROFILE_PARAMETER"));
		assertTrue(SQLFocusCorePlugin.getDefault().getSessionManager(session.getId()).isDirty());
	}
}
