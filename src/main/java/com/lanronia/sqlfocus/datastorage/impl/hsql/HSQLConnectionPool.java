package com.lanronia.sqlfocus.datastorage.impl.hsql;

import com.lanronia.sqlfocus.core.datastorage.DataStorageException;
import com.lanronia.sqlfocus.core.datastorage.IDataStorageConnection;
import com.lanronia.sqlfocus.core.datastorage.IDataStorageConnectionPool;
import com.lanronia.sqlfocus.datastorage.impl.DEMessages;
import com.lanronia.sqlfocus.datastorage.impl.DataStorageEngine;

import java.util.LinkedList;

/**
 * HSQL specific implementation of a connection pool. It is defined so that
 * a maximum number of connections are created by this pool.
 * Any further requests are blocked, until one or more connections are released.
 */
public class HSQLConnectionPool implements IDataStorageConnectionPool {

	/**
	 * Our HSQL engine supports and creates only one physical connection,
	 * however our client servers rely on this pool to provide more 
	 * than one connection so by setting this limit to a high level
	 * value we don't block the server operation by blocking the pool 
	 */
	private static final int MAX_CONNECTIONS = 200;

	// storage engine
	protected DataStorageEngine storageEngine;

	/**
	 * List of (non-live) connections which could be acquired.
	 * Getting connections from this list is done from the first position
	 * in this list.
	 * Returning connections is done by inserting them at the end of this list.
	 */
	protected LinkedList<IDataStorageConnection> connectionsAvailable;

	/**
	 * List of the connections currently in use
	 */
	protected LinkedList<IDataStorageConnection> connectionsInUse;

	/**
	 * Constructs a new instance of this class.
	 * @param storageEngine A storage engine associated to this connection pool
	 */
	protected HSQLConnectionPool(DataStorageEngine storageEngine) {

		this.storageEngine = storageEngine;

		// create lists which will be used to store the connections
		connectionsAvailable = new LinkedList<IDataStorageConnection>();
		connectionsInUse = new LinkedList<IDataStorageConnection>();
	}
	
	/* (non-Javadoc)
	 * @see com.lanronia.sqlfocus.core.datastorage.IDataStorageConnectionPool#shutdown()
	 */
	public synchronized void shutdown() {

		// will be signaled when a connection is released if no more connections are in use
		while (!connectionsInUse.isEmpty()) {
			try {
				// wait() gives up the pool monitor so release() can run; its notifyAll() wakes
				// this loop, which checks the list again. An interrupt is ignored and the wait
				// goes on.
				wait();
			} catch (InterruptedException e) {}
		}

		// close all connections (without allowing an exception)
		while (!connectionsAvailable.isEmpty()) {
			try {
				// The connection leaves the list before close() is called, so a failing close
				// cannot make this loop spin forever.
				connectionsAvailable.removeFirst().close();
			} catch (DataStorageException e) {}
		}
	}

	/* (non-Javadoc)
	 * @see com.lanronia.sqlfocus.core.datastorage.IDataStorageConnectionPool#acquire()
	 */
	public synchronized IDataStorageConnection acquire() throws DataStorageException {

		IDataStorageConnection connection;

		// A connection that was just created or handed back may turn out to be disconnected and be
		// discarded, so keep trying until a live one is found.
		while ((connection = getAvailableConnection()) == null) {

			// Discarded connections are no longer in either list, so each one frees a slot below
			// MAX_CONNECTIONS.
			if (connectionsAvailable.size() + connectionsInUse.size() < MAX_CONNECTIONS) {
				// the limit is not reached yet, so we can create a new connection
				createNewConnection();
			} else {
				// latch until one of the connections gets freed
				try {wait();} catch (InterruptedException e) {
					// An interrupt while waiting for a slot aborts the acquire instead of
					// retrying.
					throw new DataStorageException(DEMessages.StorageEngine_0, e);
				}
			}
		}

		// move it to connections in use and return it
		connectionsInUse.add(connection);

		return connection;
	}

	/* (non-Javadoc)
	 * @see com.lanronia.sqlfocus.core.datastorage.IDataStorageConnectionPool#release(com.lanronia.sqlfocus.core.datastorage.IDataStorageConnection)
	 */
	public synchronized void release(IDataStorageConnection connection) {

		// remove the connection from connections in use
		// and also return it to connections available only if a connection was freed
		if (connectionsInUse.remove(connection)) {
			// Only connections handed out by acquire() come back here; unknown, null or already
			// released connections are ignored and wake no one.
			connectionsAvailable.add(connection);

			//signal the threads waiting to get a connection or to shut down
			notifyAll();
		}
	}
	
	/**
	 * @return true if this pool has connections currently available or can still create one.
	 */
	public boolean hasAvailableConnections () {
		// False only when nothing is idle and the pool is full, e.g. 0 idle and 200 in total. Idle
		// connections are not checked for being connected.
		return !(connectionsAvailable.isEmpty() && (connectionsAvailable.size() + connectionsInUse.size() >= MAX_CONNECTIONS));
	}

	/**
	 * Gets an available connection (getting one and deleting all the disconnected
	 * connections on the way)
	 * @return an available connection or null if none is available
	 * @throws DataStorageException If the connection is not properly closed
	 */
	private IDataStorageConnection getAvailableConnection() throws DataStorageException {

		IDataStorageConnection connection = null;

		// while there are connections to get and none has been found
		while (!connectionsAvailable.isEmpty() && connection == null) {
			// Removed before the check, so a disconnected connection never goes back into the
			// pool.
			connection = connectionsAvailable.removeFirst();

			if (!connection.isConnected()) {
				// close this connection, we obviously don't need it now
				connection.close();
				// If close() throws, the exception leaves acquire() and the connection is already
				// out of the pool.
				connection = null;
			}
		}

		return connection;
	}

	/**
	 * Creates a new connection to add to the list of connections available
	 * @throws DataStorageException If a new connection can't be created
	 */
	protected void createNewConnection() throws DataStorageException {
		// The caller must hold the pool monitor; only acquire() calls this.
		connectionsAvailable.add(new HSQLConnection(storageEngine));
	}
}
