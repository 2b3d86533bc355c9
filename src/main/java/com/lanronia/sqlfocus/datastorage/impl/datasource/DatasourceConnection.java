/*
 * Wraps a JDBC Connection obtained elsewhere as a data-storage connection, which the pool in this
 * package hands out and unwraps.
 */
package com.lanronia.sqlfocus.datastorage.impl.datasource;

import com.lanronia.sqlfocus.core.datastorage.DataStorageException;
import com.lanronia.sqlfocus.datastorage.impl.DataStorageConnection;

import java.sql.Connection;

public class DatasourceConnection extends DataStorageConnection {

	public DatasourceConnection(Connection conn) throws DataStorageException {
		super(null);
		this.connection = conn;
	}

	Connection getConnection() {
		return this.connection;
	}
	
	/**
	 * Does nothing because the connection is supplied through the constructor.
	 */
	@Override
	protected synchronized void connect() throws DataStorageException {
	}

}
