/*
 * Stand-in for the SQLFocus host, written from the data storage plug-in's calls: not the product's code.
 */
package com.lanronia.sqlfocus.core.datastorage;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * A connection to a data storage's database.
 */
public interface IDataStorageConnection {

	void close() throws DataStorageException;

	boolean isConnected();

	void setAutoCommit(boolean autoCommit) throws SQLException;

	void commit() throws SQLException;

	Statement createStatement() throws SQLException;

	PreparedStatement prepareStatement(String sql) throws SQLException;

	void executeScript(String script) throws SQLException;
}
