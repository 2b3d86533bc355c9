package com.lanronia.sqlfocus.datastorage.impl.datasource;

import com.lanronia.sqlfocus.core.configuration.storage.IStorageConfiguration;
import com.lanronia.sqlfocus.core.datastorage.DataStorageException;
import com.lanronia.sqlfocus.core.datastorage.IDataStorageConnection;
import com.lanronia.sqlfocus.core.repository.IDatasourceRepository;
import com.lanronia.sqlfocus.core.session.ISessionMetadata;
import com.lanronia.sqlfocus.datastorage.impl.CriticalDataStorageException;
import com.lanronia.sqlfocus.datastorage.impl.DEMessages;
import com.lanronia.sqlfocus.datastorage.impl.DataStorageEngine;
import com.lanronia.sqlfocus.datastorage.impl.hsql.Messages;
import com.lanronia.talon.core.support.ETConfigurationManager;

import java.sql.SQLException;

/**
 * Data storage engine working on an 'external' datasource. It should be used
 * to store data in the same database instance the server data is obtained
 * from.
 */
public class DatasourceStorageEngine extends DataStorageEngine {

	private String datasourceId;

	/**
	 * Constructor
	 * 
	 * @param sessionMetadata
	 *            metadata of profile session
	 * @param config
	 *            configuration of data storage
	 * @throws DataStorageException
	 */
	public DatasourceStorageEngine(ISessionMetadata sessionMetadata, IStorageConfiguration config) throws DataStorageException {
		super(sessionMetadata, config);
		this.datasourceId = ((IDatasourceRepository) sessionMetadata.getRepository()).getDatasourceId();
	}

	@Override
	public void initializeDatabase() throws CriticalDataStorageException, DataStorageException {
		// Initialize connection pool
		try {
			connectionPool = new DatasourceConnectionPool(datasourceId);
		} catch (Exception e) {
			String message = DEMessages.bind(DEMessages.DataStorage_0, ((IDatasourceRepository) sessionMetadata.getRepository())
					.getServerType().getName());
			try {
				message = DEMessages.bind(DEMessages.DataStorage_1, ETConfigurationManager.getDatasourcebyID(datasourceId)
						.getAlias());
			} catch (Exception exc) {
				// Keep the server type message if the alias can't be resolved.
			}
			throw new CriticalDataStorageException(message, e);
		}
		IDataStorageConnection connection = null;
		try {
			connection = connectionPool.acquire();
			createDatabase(connection);
		} catch (CriticalDataStorageException dataStorageException) {
			throw dataStorageException;
		} catch (SQLException sqle) {
			throw new DataStorageException(Messages.HSQLConnection_0, sqle);
		} finally {
			connectionPool.release(connection);
		}
	}

	@Override
	public void persist(Object persistParameter) throws DataStorageException {
	}

	/**
	 * Get datasource unique id
	 * 
	 * @return datasource unique id
	 */
	public String getDatasourceId() {
		return datasourceId;
	}

	@Override
	public void release() throws DataStorageException {
		connectionPool.shutdown();
	}

}
