/*
 * Stand-in for the SQLFocus host, written from the data storage plug-in's calls: not the product's code.
 */
package com.lanronia.dboptimizer.core.connection;

import com.lanronia.talon.core.support.ETConfigurationManager;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Opens JDBC connections to the URL of a registered datasource and keeps those checked in for reuse.
 */
public class ConnectionPool implements IConnectionPool {

	private final String url;
	private final LinkedList<Connection> available = new LinkedList<Connection>();
	private final List<Connection> opened = new ArrayList<Connection>();

	/**
	 * @param datasourceId the datasource id
	 * @throws SQLException if the datasource can't be reached
	 */
	public ConnectionPool(String datasourceId) throws SQLException {
		url = ETConfigurationManager.getDatasourcebyID(datasourceId).getUrl();
		available.add(open());
	}

	/**
	 * @param datasourceId the datasource id
	 * @param size the number of connections the caller needs
	 * @throws SQLException if the datasource can't be reached
	 */
	public ConnectionPool(String datasourceId, int size) throws SQLException {
		this(datasourceId);
	}

	private synchronized Connection open() throws SQLException {
		Connection connection = DriverManager.getConnection(url);
		opened.add(connection);
		return connection;
	}

	public synchronized Connection checkoutConnection() {
		try {
			return available.isEmpty() ? open() : available.removeFirst();
		} catch (SQLException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	public synchronized void checkinConnection(Connection connection) {
		if (connection != null) {
			available.add(connection);
		}
	}

	public synchronized void closeAllConnections() {
		for (Connection connection : opened) {
			try {
				connection.close();
			} catch (SQLException e) {
				// already closed
			}
		}
		opened.clear();
		available.clear();
	}
}
