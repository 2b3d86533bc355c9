/*
 * Stand-in for the SQLFocus host, written from the data storage plug-in's calls: not the product's code.
 */
package com.lanronia.sqlfocus.core.datacollection.util;

import com.lanronia.dbconnection.ServerVersion;
import com.lanronia.sqlfocus.core.datastorage.IDataStorageConnection;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A map of names read from the store: the rows of a milestone version, first column to second.
 */
final class VersionNames {

	private final String query;
	private final Map<String, String> names = new ConcurrentHashMap<String, String>();

	/**
	 * @param query selects the key and the name, with the milestone version as its parameter
	 */
	VersionNames(String query) {
		this.query = query;
	}

	void update(ServerVersion version, IDataStorageConnection connection) throws SQLException {
		PreparedStatement statement = connection.prepareStatement(query);
		try {
			statement.setString(1, version.toString());
			ResultSet rs = statement.executeQuery();
			while (rs.next()) {
				names.put(rs.getString(1), rs.getString(2));
			}
		} finally {
			statement.close();
		}
	}

	String get(String key) {
		return names.get(key);
	}
}
