/*
 * Stand-in for the SQLFocus host, written from the data storage plug-in's calls: not the product's code.
 */
package com.lanronia.sqlfocus.core.datastorage;

/**
 * The connections of a data storage.
 */
public interface IDataStorageConnectionPool {

	IDataStorageConnection acquire() throws DataStorageException;

	void release(IDataStorageConnection connection);

	void shutdown() throws DataStorageException;
}
