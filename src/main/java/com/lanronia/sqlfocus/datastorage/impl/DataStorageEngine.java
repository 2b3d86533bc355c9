package com.lanronia.sqlfocus.datastorage.impl;

import com.lanronia.common.datasource.logging.ETLogFactory;
import com.lanronia.sqlfocus.core.configuration.IObjectConfiguration;
import com.lanronia.sqlfocus.core.configuration.ITableConfiguration;
import com.lanronia.sqlfocus.core.configuration.storage.IStorageConfiguration;
import com.lanronia.sqlfocus.core.datastorage.DataStorageException;
import com.lanronia.sqlfocus.core.datastorage.IDataStorageConnection;
import com.lanronia.sqlfocus.core.datastorage.IDataStorageConnectionPool;
import com.lanronia.sqlfocus.core.session.ISessionMetadata;
import com.lanronia.sqlfocus.datastorage.DataStoragePlugin;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;

import org.apache.commons.logging.Log;

/**
 * Abstract parent to all the data storage engines.
 *
 */
public abstract class DataStorageEngine {

	private static final Log LOG = ETLogFactory.getLog(DataStoragePlugin.getDefault(), DataStorageEngine.class); //$NON-NLS-1$

	protected static final String TABLE_EXISTENCE = "SELECT 1 FROM {0}"; //$NON-NLS-1$

    protected IDataStorageConnectionPool connectionPool;

    protected IStorageConfiguration storageConfiguration;

    protected ISessionMetadata sessionMetadata;

    /**
	 * Constructs the engine by passing the session and the metadata
	 *
	 * @param sessionMetadata
	 *            the metadata associated with this behavior
	 * @param storageConfiguration
	 *            the configuration of the datastorage engine
	 * @throws a
	 *             DataStorageException
	 */
    public DataStorageEngine(ISessionMetadata sessionMetadata, IStorageConfiguration storageConfiguration) throws DataStorageException {
        this.sessionMetadata = sessionMetadata;
        this.storageConfiguration = storageConfiguration;
    }

    /**
	 * Releases all the engine specific resources. This method should be used when no more connections are expected to
	 * be needed.
	 *
	 */
    public abstract void release() throws DataStorageException;

    /**
	 * This method will take the object being received and store it into the desired entity
	 *
	 * @param object
	 *            the object being stored
	 * @throws a
	 *             DataStorageException
	 */
    public abstract void persist(Object object) throws DataStorageException;

    /**
	 * Provides access to the pool of connections
	 *
	 * @return the connection pool
	 */
    public IDataStorageConnectionPool getConnectionPool() {
        return connectionPool;
    }

    /**
	 * Initialize the database by creating entities
	 *
	 * @throws a
	 *             DataStorageException
	 */
    public abstract void initializeDatabase() throws DataStorageException;

    /**
     * @return the sessionMetadata
     */
    public ISessionMetadata getSessionMetadata() {
        return sessionMetadata;
    }

    /**
     * @return the storageConfiguration
     */
    public IStorageConfiguration getStorageConfiguration() {
        return this.storageConfiguration;
    }

    /**
     * Inspect and determine whether or not the associated storage engine is consistent.
     *
     * @return the result of the consistency check
     */
    public boolean checkConsistency() throws DataStorageException {
        return true;
    }

    protected final void createDatabase(IDataStorageConnection connection) throws SQLException, CriticalDataStorageException {

        // open a statement
        Statement statement = connection.createStatement();
        try {
            // create the common database objects
            for (IObjectConfiguration objConf : storageConfiguration.getObjectConfigurations().values()) {

                boolean found = true;
                ResultSet rs = null;

                try {
                    // attempt to select
                    rs = statement.executeQuery(objConf.getTest());
                } catch (SQLException e) {
                    // received an error upon select which means the object does
                    // not exist
                    found = false;
                }

                // the object is not there or for some reason the result set is
                // empty
                if (!found || rs == null || !rs.next()) {
                    try {
                        statement.execute(objConf.getDdl());
                    } catch (SQLException sqle2) {
                        LOG.warn(sqle2.getMessage(), sqle2);
                    }
                }
            }

            for (ITableConfiguration tableConf : storageConfiguration.getTableConfigurations().values()) {

                try {
                    statement.execute(MessageFormat.format(TABLE_EXISTENCE, tableConf
                        .getDefinition()));
                } catch (SQLException e) {

                    try {
                        // missing data, create the table and indexes
                        statement.execute(tableConf.getDdl());
                        connection.executeScript(tableConf.getIndexes());
                    } catch (SQLException sqle2) {
                        throw new CriticalDataStorageException(sqle2.getMessage());
                    }
                }
            }
        } finally {
            // close the statement
            if (statement != null) {
                statement.close();
            }
        }
    }
}
