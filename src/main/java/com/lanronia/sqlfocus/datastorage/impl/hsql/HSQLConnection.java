package com.lanronia.sqlfocus.datastorage.impl.hsql;

import com.lanronia.sqlfocus.core.datastorage.DataStorageException;
import com.lanronia.sqlfocus.datastorage.impl.DataStorageConnection;
import com.lanronia.sqlfocus.datastorage.impl.DataStorageEngine;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;

/**
 * HSQL specific implementation of a database connection. 
 * Connections created through this class support only a single connection to HSQL.
 * Physical creation of an instance of this class connects to the HSQL database.
 * It is up to subclasses to pool created connections.
 */
public class HSQLConnection extends DataStorageConnection {

	/** Connection URL (ifexists=true: modify the connection property "ifexists",
	 * which controls whether a new database is created when a connection
	 * to a nonexistent database is requested, so it does not create a new
	 * database even is no one exists
	 * shutdown=true: modify the shutdown mode. When the last connection 
	 * to a database is closed, the database is normally closed. 
	 * When false, the database is closed and re-opened normally. 
	 * The outcome is the same unless ALTER SCRIPT has been used. 
	 * When true, the database is shutdown normally, using the SHUTDOWN command. 
	 * The effect is the same as using the SHUTDOWN statement as the last connection.
	 */
	private static final String CONNECT_URL = "jdbc:hsqldb:file:{0};ifexists=true;shutdown=true";

	/**
	 * Constructs a new instance of this class.
	 * @param storageEngine A storage engine associated to this connection
	 * @throws DataStorageException If this connection can't be created
	 */
	public HSQLConnection (DataStorageEngine storageEngine) throws DataStorageException {
		super(storageEngine);
	}

	/* (non-Javadoc)
	 * @see com.lanronia.sqlfocus.datastorage.impl.DataStorageConnection#connect()
	 */
	@Override
	protected synchronized void connect() throws DataStorageException {
		
		String url = MessageFormat.format(CONNECT_URL, ((HSQLStorageEngine)storageEngine).getDatabaseName());

		try {
			connection = ((HSQLStorageEngine)storageEngine).getDriver().connect(url, null);
			// we declare we are ready to read uncommited data
			connection.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
		} catch (SQLException e) {
			throw new DataStorageException(Messages.HSQLConnection_0, e);
		}
	}
}
