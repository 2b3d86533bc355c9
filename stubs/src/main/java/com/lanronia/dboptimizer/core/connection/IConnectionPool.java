/*
 * Stand-in for the SQLFocus host, written from the data storage plug-in's calls: not the product's code.
 */
package com.lanronia.dboptimizer.core.connection;

import java.sql.Connection;

/**
 * A pool of JDBC connections to one datasource.
 */
public interface IConnectionPool {

	Connection checkoutConnection();

	void checkinConnection(Connection connection);

	void closeAllConnections();
}
