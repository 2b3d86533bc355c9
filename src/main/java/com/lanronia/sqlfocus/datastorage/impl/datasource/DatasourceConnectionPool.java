/*
 * Adapts a connection pool keyed by a datasource id to the data-storage pool interface. acquire
 * checks out a JDBC connection and wraps it in a new DatasourceConnection, release unwraps it and
 * checks it back in, and shutdown asks the pool to close all its connections.
 */
package com.lanronia.sqlfocus.datastorage.impl.datasource;

import com.lanronia.dboptimizer.core.connection.ConnectionPool;
import com.lanronia.dboptimizer.core.connection.IConnectionPool;
import com.lanronia.sqlfocus.core.datastorage.DataStorageException;
import com.lanronia.sqlfocus.core.datastorage.IDataStorageConnection;
import com.lanronia.sqlfocus.core.datastorage.IDataStorageConnectionPool;

public class DatasourceConnectionPool implements IDataStorageConnectionPool {

	private IConnectionPool connectionPool;
	
	public DatasourceConnectionPool(String datasourceId) throws Exception {
		connectionPool = new ConnectionPool(datasourceId);
	}

	
	@Override
	public IDataStorageConnection acquire() throws DataStorageException {
		return new DatasourceConnection( connectionPool.checkoutConnection() );
	}

	@Override
	public void release(IDataStorageConnection connection) {
		// The cast throws ClassCastException unless the argument is a DatasourceConnection, such
		// as one returned by acquire.
		connectionPool.checkinConnection( ((DatasourceConnection)connection).getConnection() );
	}

	@Override
	public void shutdown() throws DataStorageException {
		connectionPool.closeAllConnections();
	}

}
