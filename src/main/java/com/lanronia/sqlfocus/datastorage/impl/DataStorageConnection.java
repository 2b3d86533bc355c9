package com.lanronia.sqlfocus.datastorage.impl;

import com.lanronia.sqlfocus.core.datastorage.DataStorageException;
import com.lanronia.sqlfocus.core.datastorage.IDataStorageConnection;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.commons.lang.StringUtils;

/**
 * An abstract parent for all the data storage connections. This class knows how to execute queries, batch scripts and
 * manipulate execution modes.
 *
 */
public abstract class DataStorageConnection implements IDataStorageConnection {

    protected DataStorageEngine storageEngine;
    protected Connection connection;

    /**
     * Builds a connection by passing a reference to the engine which created it
     *
     * @param storageEngine a reference to the engine
     * @throws a
     *             DataStorageException
     */
    public DataStorageConnection(DataStorageEngine storageEngine) throws DataStorageException {

        // Assigned before connect() so implementations can reach the engine; subclass field
        // initializers have not run yet at that point.
        this.storageEngine = storageEngine;

        connect();
    }

    /**
     * Connects to the database. The implementing classes will provide the connection information.
     *
     * @throws a
     *             DataStorageException
     */
    protected abstract void connect() throws DataStorageException;

    /**
     * Closes the connection
     *
     */
    public void close() throws DataStorageException {
        if (connection != null) {
            try {
                connection.close();
            } catch (SQLException e) {
                throw new DataStorageException(DEMessages.Connection_1, e);
            } finally {
                // Cleared even when closing fails, so a later isConnected() returns false and a
                // second close() does nothing.
                connection = null;
            }
        }
    }

    /**
     * Checks if the connection is open
     *
     */
    public boolean isConnected() {
        try {
            if ((connection != null) && (!connection.isClosed())) {
                return true;
            } else {
                return false;
            }
        } catch (SQLException e) {
            // A connection whose state cannot be read counts as not connected.
            return false;
        }
    }

    /**
     * These delegating methods need connect() to have set the connection; after close() it is
     * null.
     */
    public void setAutoCommit(boolean autoCommit) throws SQLException {
        connection.setAutoCommit(autoCommit);
    }

    public void commit() throws SQLException {
        connection.commit();
    }

    public Statement createStatement() throws SQLException {
        return connection.createStatement();
    }

    public PreparedStatement prepareStatement(String sql) throws SQLException {
        // A blank or whitespace-only query yields null rather than a statement, so callers must
        // check the result.
        return StringUtils.isEmpty(sql.trim()) ? null : connection.prepareStatement(sql);
    }

    /**
     * Applies a script against the database maintained by this connection
     *
     * @param script
     *            the script being executed
     * @throws SQLException
     */
    public void executeScript(String script) throws SQLException {
        Statement stmt = null;
        try {
            if (StringUtils.isEmpty(script)) {
                return;
            }
            stmt = connection.createStatement();
            // locate the end of current (semi-colon delimited) statement and
            // copy to batch
            String tmpScript = script;
            while (tmpScript.indexOf(";") > -1) {
                // Every semicolon ends a piece, so "a;b;" adds "a" and "b", and the blank
                // remainder after the last semicolon is not added.
                stmt.addBatch(tmpScript.substring(0, tmpScript.indexOf(";")));
                tmpScript = tmpScript.substring(tmpScript.indexOf(";") + 1);
            }
            // add the final statement
            if (StringUtils.isNotBlank(tmpScript)) {
                stmt.addBatch(tmpScript);
            }
            stmt.executeBatch();
            stmt.close();
        } catch (BatchUpdateException e) {
            // failures within the batch are ignored
        } finally {
            if (stmt != null) {
                stmt.close();
            }
        }
    }
}
