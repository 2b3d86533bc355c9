/*
 * Stores one profiling session's data and answers queries on it. initialize resolves a storage
 * configuration, picks an engine and, for an unsaved session, inserts the profile row and starts
 * one populator thread per non-profile table. The receive methods only buffer records in the
 * shared DSPDataManager, which the populators drain; each populator reports back through
 * populatorFinished. StartEvent starts the deleter threads and marks the session running.
 * StopEvent stops the deleters and blocks until every populator has finished. CloseEvent releases
 * the engine. Profile row writes are serialized on profileRowMutex, and populator completion is
 * signalled on populatorsMutex.
 */
package com.lanronia.sqlfocus.datastorage.impl;

import com.lanronia.common.datasource.logging.ETLogFactory;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerVersion;
import com.lanronia.sqlfocus.core.SQLFocusCorePlugin;
import com.lanronia.sqlfocus.core.common.IDataReceiverCallback;
import com.lanronia.sqlfocus.core.configuration.ConfigurationException;
import com.lanronia.sqlfocus.core.configuration.ITableConfiguration;
import com.lanronia.sqlfocus.core.configuration.storage.IStorageConfiguration;
import com.lanronia.sqlfocus.core.datacollection.util.OracleLatchNames;
import com.lanronia.sqlfocus.core.datacollection.util.OracleWaitClasses;
import com.lanronia.sqlfocus.core.datacollection.util.SybaseWaitClasses;
import com.lanronia.sqlfocus.core.datamodeling.IDataModel;
import com.lanronia.sqlfocus.core.datamodeling.IDataRequest;
import com.lanronia.sqlfocus.core.datamodeling.IUpdateRequest;
import com.lanronia.sqlfocus.core.datastorage.DataStorageException;
import com.lanronia.sqlfocus.core.datastorage.IDataStorage;
import com.lanronia.sqlfocus.core.datastorage.IDataStorageConnection;
import com.lanronia.sqlfocus.core.datastorage.IDataStorageConnectionPool;
import com.lanronia.sqlfocus.core.event.AbstractEventSenderReceiver;
import com.lanronia.sqlfocus.core.event.CloseEvent;
import com.lanronia.sqlfocus.core.event.StartEvent;
import com.lanronia.sqlfocus.core.event.StopEvent;
import com.lanronia.sqlfocus.core.messaging.Envelope;
import com.lanronia.sqlfocus.core.messaging.IMessage;
import com.lanronia.sqlfocus.core.messaging.IMessenger;
import com.lanronia.sqlfocus.core.messaging.Message;
import com.lanronia.sqlfocus.core.messaging.MessageType;
import com.lanronia.sqlfocus.core.repository.IDatasourceRepository;
import com.lanronia.sqlfocus.core.session.ISession;
import com.lanronia.sqlfocus.core.session.ISessionMetadata;
import com.lanronia.sqlfocus.core.session.SessionException;
import com.lanronia.sqlfocus.core.sessionmanager.ISessionManager;
import com.lanronia.sqlfocus.core.statistic.IRecord;
import com.lanronia.sqlfocus.core.statistic.TableType;
import com.lanronia.sqlfocus.core.util.ProfileUtils;
import com.lanronia.sqlfocus.datastorage.DataStoragePlugin;
import com.lanronia.sqlfocus.datastorage.configuration.StorageConfigurationFactory;
import com.lanronia.sqlfocus.datastorage.impl.datasource.DatasourceStorageEngine;
import com.lanronia.sqlfocus.datastorage.impl.hsql.HSQLStorageEngine;
import com.lanronia.sqlfocus.datastorage.impl.inquirer.Inquirer;
import com.lanronia.sqlfocus.datastorage.impl.populator.DSPDataManager;
import com.lanronia.sqlfocus.datastorage.impl.populator.DSPDeleter;
import com.lanronia.sqlfocus.datastorage.impl.populator.DSPPopulatorEngine;
import com.lanronia.sqlfocus.datastorage.impl.populator.DSPSybase1502Deleter;
import com.lanronia.sqlfocus.datastorage.impl.populator.IPopulatorCallback;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;

/**
 * <p>
 * Implementation of an {@link IDataStorage} to persist run specific data.
 */
public final class DataStorage extends AbstractEventSenderReceiver implements IDataStorage, IPopulatorCallback {

    /** The logger */
    private static final Log LOG = ETLogFactory.getLog(DataStoragePlugin.getDefault(), DataStorage.class);

    /** Insert an SQLFocus profile record */
    private static final String CREATE_PROFILE_ROW = "INSERT INTO EMBT_DBO_PROFILE ( PROFILE_ID, DS_ID, DS_MILESTONE_VERSION, START_TIME, END_TIME, PROFILE_INTERVAL, EMBT_DBO_VERSION, DS_ALIAS, DS_TYPE, DS_VERSION, DS_MODE ) VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )"; //$NON-NLS-1$

    /** Update the profile entry */
    private static final String UPDATE_PROFILE_ROW = "UPDATE EMBT_DBO_PROFILE SET DS_ID = ?, DS_MILESTONE_VERSION = ?, START_TIME = ?, END_TIME = ?, PROFILE_INTERVAL = ?, EMBT_DBO_VERSION = ?, DS_ALIAS = ?, DS_TYPE = ?, DS_VERSION = ?, DS_MODE = ? WHERE PROFILE_ID = ?"; //$NON-NLS-1$

    /** The meta data of the current session */
    private ISessionMetadata metadata;

    /** The storage configuration */
    private IStorageConfiguration storageConfiguration;

    /** The engine managing storage and retrieval */
    private DataStorageEngine storageEngine;

    /** The manager to buffer data until it's persisted */
    private DSPDataManager dataManager;

    /** The data persisters, these are currently active and have not terminated */
    private List<DSPPopulatorEngine> populators;

    /** The IDataReceiverCallback instances, one per table type */
    private Map<TableType, IDataReceiverCallback> callbacks;

    /** The profile data deleter engine */
    private DSPDeleter deleter;

    /** The optional profile data deleter engine, only if the ASE Version is 15.0.2 or above */
    private DSPSybase1502Deleter sybaseDeleter;

    /** Mutex for accessing the populators List */
    private final Object populatorsMutex = new Object();

    /** Mutex for accessing the profile row update */
    private final Object profileRowMutex = new Object();

    /** Indicates if a session is running */
    private boolean running;

    /**
     * {@inheritDoc}
     * 
     * @throws SessionException
     */
    public void initialize(final ISession session) throws SessionException {
        super.initialize();
        metadata = session.getMetadata();

        try {
            // The lookup throws ConfigurationException when no configuration fits the session's
            // server type and version. That exception is caught below and only logged, so the
            // engine and later members are left unset.
            storageConfiguration = StorageConfigurationFactory.singleton().getConfiguration(session.getMetadata());
            storageEngine = createStorageEngine();
            // The database must be initialized before createProfileRow, because the insert runs on
            // this engine's connection pool.
            storageEngine.initializeDatabase();

            // initialize own members but not if this session has been saved to a session file
            if (!session.isSaved()) {
                // insert profile run info
                createProfileRow();

                // Initialize synchronized list and map, so there is no need to synchronize each
                // access
                callbacks = Collections.synchronizedMap(new HashMap<TableType, IDataReceiverCallback>());

                // One data manager is shared by every populator and by both receive methods, so
                // records buffered by receive reach the populator for their table.
                dataManager = new DSPDataManager(storageConfiguration);
                populators = Collections.synchronizedList(new LinkedList<DSPPopulatorEngine>());

                // PROFILE tables get no populator because their single row is written directly by
                // createProfileRow and updateProfileRow. For example, a configuration with a
                // PROFILE table and two other tables starts two populators.
                for (final ITableConfiguration table : storageConfiguration.getTableConfigurations().values()) {
                    if (table.getTable().getType() != TableType.PROFILE) {
                        final DSPPopulatorEngine populator =
                                new DSPPopulatorEngine(this, storageEngine, dataManager, table.getTable());
                        // The populator is added before it is started. If it finished at once,
                        // populatorFinished must find it in the list to remove it; otherwise the
                        // StopEvent handler would wait on it forever.
                        populators.add(populator);
                        populator.start();
                    }
                }
            }
        } catch (CriticalDataStorageException ce) {
            // Report the critical error to the user
            final Collection<IMessage> messages = new ArrayList<IMessage>();
            // A critical failure, such as the profile row insert failing, is shown to the user. An
            // error message is sent through the session manager's messaging delegate, which
            // requires that manager to implement IMessenger.
            messages.add(new Message(ce.getMessage(), MessageType.ERROR, null));
            final ISessionManager sessionManager = SQLFocusCorePlugin.getDefault().getSessionManager(session.getId());
            ((IMessenger) sessionManager).getMessagingDelegate().send(new Envelope(messages));
        } catch (DataStorageException e) {
            // Other storage and configuration failures are only logged, and initialize returns
            // normally.
            LOG.error(e.getMessage(), e);
        } catch (ConfigurationException e) {
            LOG.error(e.getMessage(), e);
        }
    }

    /**
     * Create the data storage engine
     * 
     * @return the newly created engine
     * @throws DataStorageException
     *             if the engine could not be created
     */
    private DataStorageEngine createStorageEngine() throws DataStorageException {
        // A datasource repository gets a datasource engine; any other repository gets the HSQL
        // engine.
        if (metadata.getRepository() instanceof IDatasourceRepository) {
            return new DatasourceStorageEngine(metadata, storageConfiguration);
        }
        return new HSQLStorageEngine(metadata, storageConfiguration);
    }

    public void prepare() {
        // For Oracle, the wait-class and latch-name maps are refreshed over a storage connection,
        // using the configuration's minimum version.
        if (storageConfiguration.getServerType().equals(EnumServerType.ORACLE)) // Oracle only
        { // only update the maps if initialze worked fine.

            // The refresh happens only after initialization and before a StartEvent has set
            // running.
            if (isInitialized && !running) {
                IDataStorageConnection connection = null;
                try {
                    // The connection is returned to the pool in the finally block even if a map
                    // update throws. Any exception here is logged, not rethrown.
                    connection = storageEngine.getConnectionPool().acquire();

                    OracleWaitClasses.updateMap(storageConfiguration.getMinimumVersion(), connection);
                    OracleLatchNames.updateMap(storageConfiguration.getMinimumVersion(), connection);
                } catch (Exception e) {
                    LOG.error(e.getMessage(), e);
                } finally {
                    if (connection != null) {
                        storageEngine.getConnectionPool().release(connection);
                    }
                }
            }
        }
        // only update the maps if initialize worked fine, only for Sybase
        if (storageConfiguration.getServerType().equals(EnumServerType.SYBASE) && isInitialized && !running) {
            // The Sybase branch follows the same acquire, update and release steps, but refreshes
            // only the wait-class map.
            IDataStorageConnection connection = null;
            try {
                connection = storageEngine.getConnectionPool().acquire();

                SybaseWaitClasses.updateMap(storageConfiguration.getMinimumVersion(), connection);
            } catch (Exception e) {
                LOG.error(e.getMessage(), e);
            } finally {
                if (connection != null) {
                    storageEngine.getConnectionPool().release(connection);
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     * 
     * @throws DataStorageException
     */
    public void persist(Object persistParameter) throws DataStorageException {
        // The profile row is rewritten before the engine persists, so the persisted data carries
        // the current metadata values.
        updateProfileRow();
        storageEngine.persist(persistParameter);
    }

    /**
     * {@inheritDoc}
     */
    public void receive(Collection<IRecord> records, TableType table) {
        // Records are only queued here; the populator thread for this table writes them later.
        dataManager.addRecords(table, records);
    }

    /**
     * {@inheritDoc}
     */
    public void receive(Collection<IRecord> records, TableType table, IDataReceiverCallback callback) {
        // One callback is kept per table type, so a second call for the same type replaces the
        // first. populatorFinished later removes the callback and invokes it.
        callbacks.put(table, callback);

        dataManager.addRecords(table, records);
        // The final-records call follows the batch, so it applies to a table whose buffer already
        // holds these records.
        dataManager.addFinalRecords(table);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void populatorFinished(DSPPopulatorEngine populator, boolean success) {
        // Only initialization tables notify a callback, passing the populator's success flag.
        if (populator.getTable().isInitialization()) {
            IDataReceiverCallback callback = callbacks.remove(populator.getTable().getType());
            callback.receive(success, null);
        }

        // The populator is removed before notifyAll, so a StopEvent waiter that wakes sees the
        // smaller list. The synchronized list lets this removal run outside populatorsMutex.
        populators.remove(populator);

        synchronized (populatorsMutex) {
            populatorsMutex.notifyAll();
        }
    }

    /**
     * {@inheritDoc}
     */
    public IDataModel buildModel(final IDataRequest request) {
        // Queries are answered by Inquirer directly from the engine, not from records still
        // buffered.
        return Inquirer.buildResult(storageEngine, storageConfiguration, request);
    }

    /**
     * {@inheritDoc}
     */
    public boolean updateData(final IUpdateRequest request) {
        // A successful update marks the session manager for this profile id as dirty.
        boolean result = Inquirer.updateData(storageEngine, storageConfiguration, request);

        if (result) {
            SQLFocusCorePlugin.getDefault().getSessionManager(metadata.getProfileId()).setDirty();
        }

        return result;
    }

    /**
     * {@inheritDoc}
     */
    public synchronized void receive(StartEvent event) {

        // The deleter is started only for JDBC repositories and not in command-line mode. The null
        // check stops a repeated StartEvent from starting a second deleter thread.
        if ((deleter == null) && !event.isCmdLineMode()
                && (metadata.getRepository().getServerType() == EnumServerType.JDBC)) {
            deleter = new DSPDeleter(storageEngine, metadata.getProfileId());
            deleter.start();
        }

        // Start the sybase delete engine only if the Version is 15.02 or above!
        if ((metadata.getServerType() == EnumServerType.SYBASE) && (sybaseDeleter == null)
                && metadata.getServerVersion().compareTo(ServerVersion.V15_02) >= 0) {
            // The Sybase deleter needs a server at or above V15_02. A server at exactly V15_02
            // compares as 0 and qualifies, while anything below is skipped.
            sybaseDeleter = new DSPSybase1502Deleter(storageEngine, metadata.getProfileId());
            sybaseDeleter.start();
        }

        // Each start rewrites the profile row with the current metadata.
        updateProfileRow();

        // From here on, prepare no longer refreshes the wait-class and latch maps.
        running = true;
    }

    /**
     * {@inheritDoc}
     */
    public synchronized void receive(StopEvent event) {
        // The whole stop sequence is skipped when initialization did not complete.
        if (isInitialized) {
            updateProfileRow();

            // Each deleter is told to end and then joined, so no deletes run during the
            // consistency check. The field is cleared in finally, so the next StartEvent starts a
            // fresh thread.
            if (deleter != null) {
                deleter.end();
                try {
                    deleter.join();
                } catch (InterruptedException e) {
                    // nothing or program shut down just ignore OK
                } finally {
                    deleter = null;
                }
            }

            if (sybaseDeleter != null) {
                sybaseDeleter.end();
                try {
                    sybaseDeleter.join();
                } catch (InterruptedException e) {
                    // nothing or program shut down just ignore OK
                } finally {
                    sybaseDeleter = null;
                }
            }

            try {
                // A failed consistency check is only printed and does not stop the wait for the
                // populators.
                storageEngine.checkConsistency();
            } catch (DataStorageException e) {
                e.printStackTrace();
            }

            // Wait till all populators have finished their work
            synchronized (populatorsMutex) {
                // The loop re-checks the list after every wake-up, including after interrupts. It
                // therefore returns only once every populator has called populatorFinished.
                while (!populators.isEmpty()) {
                    try {
                        populatorsMutex.wait();
                    } catch (InterruptedException e) {
                        // keep waiting
                    }
                }
            }

            // After this, the receive methods and populatorFinished have no buffers to use until
            // initialize runs again.
            populators = null;
            callbacks = null;
            dataManager = null;
        }
    }

    /**
     * {@inheritDoc}
     */
    public synchronized void receive(CloseEvent event) {
        try {
            // Errors while releasing the engine are logged only, so closing always completes.
            storageEngine.release();
        } catch (DataStorageException e) {
            LOG.error(e.getMessage(), e);
        }
    }

    /**
     * Create a row in the profile table at the earliest point of application initiation
     * 
     * @throws CriticalDataStorageException
     */
    protected void createProfileRow()
        throws CriticalDataStorageException {
        // Sharing profileRowMutex with updateProfileRow keeps the insert and any update from
        // running at the same time.
        synchronized (profileRowMutex) {
            PreparedStatement statement = null;
            IDataStorageConnection connection = null;

            try {
                connection = getConnectionPool().acquire();

                statement = connection.prepareStatement(CREATE_PROFILE_ROW);

                statement.setLong(1, Long.valueOf(metadata.getProfileId()));
                // The parameter order follows the column list of CREATE_PROFILE_ROW.
                // DS_MILESTONE_VERSION takes the matched configuration's minimum version, and
                // DS_VERSION takes the server's actual version, so a server above a
                // configuration's minimum stores two different values.
                statement.setString(2, ProfileUtils.getUniqueDatasourceId(metadata.getDatasourceAlias(),
                        metadata.getServerType()));
                statement.setString(3, storageConfiguration.getMinimumVersion().toString());
                statement.setLong(4, metadata.getStartTime());
                statement.setLong(5, metadata.getEndTime());
                statement.setLong(6, metadata.getProfileInterval());
                statement.setString(7, metadata.getVersion());
                statement.setString(8, metadata.getDatasourceAlias());
                statement.setString(9, metadata.getServerType().getClassName());
                statement.setString(10, metadata.getServerVersion().toString());
                statement.setString(11, metadata.getServerMode().name());

                statement.execute();
            } catch (DataStorageException dse) {
                // Both failure kinds become CriticalDataStorageException carrying only the
                // message, which initialize reports to the user.
                throw new CriticalDataStorageException(dse.getMessage());
            } catch (SQLException sqle) {
                throw new CriticalDataStorageException(sqle.getMessage());
            } finally {
                // The statement is closed before its connection goes back to the pool; a failed
                // close only logs a warning.
                if (statement != null) {
                    try {
                        statement.close();
                    } catch (SQLException sqle) {
                        LOG.warn(sqle.getMessage(), sqle);
                    }
                }
                if (connection != null) {
                    getConnectionPool().release(connection);
                }
            }
        }
    }

    /**
     * Update the profile row
     */
    protected void updateProfileRow() {
        // Unlike the insert, failures here are logged and never thrown, because this runs from
        // persist and from the start and stop handlers.
        synchronized (profileRowMutex) {
            PreparedStatement statement = null;
            IDataStorageConnection connection = null;

            try {

                // When the engine has no pool, the update is skipped silently.
                if (this.getConnectionPool() != null) {
                    connection = getConnectionPool().acquire();

                    statement = connection.prepareStatement(UPDATE_PROFILE_ROW);

                    statement.setString(1, ProfileUtils.getUniqueDatasourceId(metadata.getDatasourceAlias(),
                            metadata.getServerType()));
                    statement.setString(2, storageConfiguration.getMinimumVersion().toString());
                    statement.setLong(3, metadata.getStartTime());
                    statement.setLong(4, metadata.getEndTime());
                    statement.setLong(5, metadata.getProfileInterval());
                    statement.setString(6, metadata.getVersion());
                    statement.setString(7, metadata.getDatasourceAlias());
                    statement.setString(8, metadata.getServerType().getClassName());
                    statement.setString(9, metadata.getServerVersion().toString());
                    statement.setString(10, metadata.getServerMode().name());
                    // The same values as the insert are bound, with the profile id moved to the
                    // last position for the WHERE clause.
                    statement.setLong(11, Long.valueOf(metadata.getProfileId()));

                    statement.execute();
                }
            } catch (DataStorageException dse) {
                LOG.error(dse.getMessage(), dse);
            } catch (SQLException sqle) {
                LOG.error(sqle.getMessage(), sqle);
            } finally {
                if (statement != null) {
                    try {
                        statement.close();
                    } catch (SQLException sqle) {
                        LOG.warn(sqle.getMessage(), sqle);
                    }
                }
                if (connection != null) {
                    getConnectionPool().release(connection);
                }
            }
        }
    }

    /**
     * Get the pool to access the storage database
     * 
     * @return the connection pool
     */
    private IDataStorageConnectionPool getConnectionPool() {
        // Both profile-row methods acquire and release through this same engine pool, so a
        // connection always goes back to the pool it came from.
        return this.storageEngine.getConnectionPool();
    }
}
