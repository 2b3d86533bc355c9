/*
 * Stand-in for the SQLFocus host, written from the data storage plug-in's calls: not the product's code.
 */
package com.lanronia.sqlfocus.core.datacollection.util;

import com.lanronia.dbconnection.ServerVersion;
import com.lanronia.sqlfocus.core.datastorage.IDataStorageConnection;

import java.sql.SQLException;

/**
 * The wait class of each Oracle wait event.
 */
public final class OracleWaitClasses {

	private static final VersionNames MAP = new VersionNames(
			"SELECT EVENT_NAME, WAIT_CLASS FROM EMBT_DBO_ORACLE_WAIT_EVENT WHERE DS_MILESTONE_VERSION = ?"); //$NON-NLS-1$

	private OracleWaitClasses() {
	}

	/**
	 * Reads the wait events of a milestone version from the store.
	 */
	public static void updateMap(ServerVersion version, IDataStorageConnection connection) throws SQLException {
		MAP.update(version, connection);
	}

	/**
	 * @param eventName a wait event
	 * @return its wait class, or null
	 */
	public static String getWaitClass(String eventName) {
		return MAP.get(eventName);
	}
}
