/*
 * Stand-in for the SQLFocus host, written from the data storage plug-in's calls: not the product's code.
 */
package com.lanronia.sqlfocus.core.datacollection.util;

import com.lanronia.dbconnection.ServerVersion;
import com.lanronia.sqlfocus.core.datastorage.IDataStorageConnection;

import java.sql.SQLException;

/**
 * The name of each Oracle latch.
 */
public final class OracleLatchNames {

	private static final VersionNames MAP = new VersionNames(
			"SELECT LATCH_ID, LATCH_NAME FROM EMBT_DBO_ORACLE_LATCH WHERE DS_MILESTONE_VERSION = ?"); //$NON-NLS-1$

	private OracleLatchNames() {
	}

	/**
	 * Reads the latches of a milestone version from the store.
	 */
	public static void updateMap(ServerVersion version, IDataStorageConnection connection) throws SQLException {
		MAP.update(version, connection);
	}

	/**
	 * @param latchId a latch number
	 * @return its name, or null
	 */
	public static String getLatchName(String latchId) {
		return MAP.get(latchId);
	}
}
