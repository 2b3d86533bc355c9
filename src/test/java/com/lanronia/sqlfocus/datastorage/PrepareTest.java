/*
 * prepare() fills the host's static wait-class and latch maps from the store of a session that is
 * not running. filled opens a live session, sends one wait event (and for Oracle one latch) under
 * a given configuration milestone, then stops it so the rows are stored. A session that has been
 * started again is expected to leave the maps untouched on prepare, while stopped Oracle and
 * Sybase sessions fill their own maps.
 */
package com.lanronia.sqlfocus.datastorage;

import static com.lanronia.sqlfocus.core.statistic.StatisticEnum.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.sqlfocus.core.datacollection.util.OracleLatchNames;
import com.lanronia.sqlfocus.core.datacollection.util.OracleWaitClasses;
import com.lanronia.sqlfocus.core.datacollection.util.SybaseWaitClasses;
import com.lanronia.sqlfocus.core.datastorage.IDataStorage;
import com.lanronia.sqlfocus.core.event.CloseEvent;
import com.lanronia.sqlfocus.core.event.StartEvent;
import com.lanronia.sqlfocus.core.session.ISession;
import com.lanronia.sqlfocus.core.statistic.TableType;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/**
 * {@code prepare()} fills the host's wait-class and latch maps from the store of a session that does not run.
 */
@ExtendWith(Host.class)
class PrepareTest {

	/** A session whose initialization tables are filled, not started, and the version of its configuration. */
	private static IDataStorage filled(EnumServerType type, String version, String datasource, String milestone) throws Exception {
		IDataStorage storage = Host.live(type, version, datasource);
		ISession session = Host.session;
		// The event name is built from the server type, e.g. "ORACLE read" or "SYBASE read", so
		// each type's map entry can be told apart.
		Host.send(storage, Host.record(type, TableType.WAIT_EVENT, DS_MILESTONE_VERSION, milestone, EVENT_NAME, type + " read", WAIT_CLASS, "User I/O"));
		if (type == EnumServerType.ORACLE) {
			// Only Oracle gets a latch row; its id 7 is later looked up as the string "7".
			Host.send(storage, Host.record(type, TableType.LATCH, DS_MILESTONE_VERSION, milestone, LATCH_ID, 7L, LATCH_NAME, "cache buffers chains"));
		}
		Host.stop(storage, session);
		return storage;
	}

	@Test
	void fillsTheMapsOfOracleAndSybaseSessionsThatDoNotRun() throws Exception {
		IDataStorage running = filled(EnumServerType.ORACLE, "11.2", "ORCL", "9.2");
		// Starting the session again makes it a running one, and its prepare must not load the
		// event just sent.
		running.receive(new StartEvent(true));
		running.prepare();
		assertNull(OracleWaitClasses.getWaitClass("ORACLE read"));
		running.receive(new CloseEvent());

		IDataStorage oracle = filled(EnumServerType.ORACLE, "11.2", "ORCL", "9.2");
		IDataStorage sybase = filled(EnumServerType.SYBASE, "12.5.4", "SYB", "12.5");
		// Both stopped sessions are prepared before any check, since each fills a different map.
		oracle.prepare();
		sybase.prepare();
		assertEquals("User I/O", OracleWaitClasses.getWaitClass("ORACLE read"));
		assertEquals("cache buffers chains", OracleLatchNames.getLatchName("7"));
		assertEquals("User I/O", SybaseWaitClasses.getWaitClass("SYBASE read"));
		oracle.receive(new CloseEvent());
		sybase.receive(new CloseEvent());
	}
}
