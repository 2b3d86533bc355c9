package com.lanronia.sqlfocus.datastorage.impl.hsql;

import com.lanronia.sqlfocus.core.configuration.storage.IStorageConfiguration;
import com.lanronia.sqlfocus.core.datastorage.DataStorageException;
import com.lanronia.sqlfocus.core.datastorage.IDataStorageConnection;
import com.lanronia.sqlfocus.core.repository.IHSQLRepository;
import com.lanronia.sqlfocus.core.session.ISessionMetadata;
import com.lanronia.sqlfocus.core.util.FileUtils;
import com.lanronia.sqlfocus.datastorage.DataStoragePlugin;
import com.lanronia.sqlfocus.datastorage.impl.DataStorageEngine;
import com.lanronia.sqlfocus.datastorage.impl.hsql.persistence.SessionExtracter;
import com.lanronia.sqlfocus.datastorage.impl.hsql.persistence.SessionInserter;
import com.lanronia.sqlfocus.datastorage.impl.hsql.persistence.SessionMetadataPersister;

import java.io.IOException;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;

/**
 * HSQL specific implementation of a storage engine
 */
public class HSQLStorageEngine extends DataStorageEngine {
	
	/**
	 * The driver class name used by HSQL.
	 */
	private static final String DRIVER_CLASS_NAME = "org.hsqldb.jdbcDriver"; //$NON-NLS-1$

	/**
	 * The connection URL pattern to create the database when it doesn't exist.
	 */
	private static final String CREATE_URL = "jdbc:hsqldb:file:{0};shutdown=true"; //$NON-NLS-1$

	/**
	 * We create a database folder and name the actual database
	 * this relative to the folder.
	 */
	private static final String DB_NAME = "profile"; //$NON-NLS-1$

	/**
     * Our HSQL based storage is written to sub-folders of this folder.
     * A session's data is stored in a plain HSQL database created on the disk 
     * as a separate folder named after the session's profile.
     */
	public static final IPath STORES_LOCATION =
		Platform.getStateLocation(DataStoragePlugin.getDefault().getBundle()).append("sessions"); //$NON-NLS-1$
	
	static {
		// clean up the stores left over from earlier runs
		try {
			// Runs once when the class loads, before any engine exists, and wipes every extracted
			// store. A failure is only printed, and the class still loads.
			FileUtils.deleteDirectory(STORES_LOCATION.toFile());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
    /**
     * The folder where this session's database is located
     */
    private IPath storeLocation;
    
	/**
	 * The folder and database name we use relative to the
	 * session folder are grouped here.
	 */
	private String databaseName;
	
	/**
	 * The <i>HSQLDB</i> driver used to access this session's database.
	 */
	private Driver driver;
	
	/**
	 * Creates a new instance of this class.
	 * @param sessionMetadata The session metadata.
	 * @param configuration The storage configuration.
	 * @throws DataStorageException Thrown if the underying HSQL database couldn't be created.
	 */
	public HSQLStorageEngine(ISessionMetadata sessionMetadata, IStorageConfiguration configuration) throws DataStorageException {
		
		super (sessionMetadata, configuration);
		
		// instantiate the driver
		initializeDriver();
		
		// we create this session's database in a separate folder
		storeLocation = STORES_LOCATION.append(sessionMetadata.getProfileId());
		// if this session's db is archived, we extract it first
		if (!((IHSQLRepository)sessionMetadata.getRepository()).getArchiveLocation().equals(Path.EMPTY)) {
			// The extractor picks its own folder, which can be the profile id with a numeric
			// suffix when that folder already exists. From here on, every path comes from that
			// folder.
			storeLocation =  new SessionExtracter(sessionMetadata.getProfileId()).extractSession(((IHSQLRepository)sessionMetadata.getRepository()).getArchiveLocation());
		}
		
		// the actual database is named relative to the folder
		databaseName = storeLocation.append(DB_NAME).toOSString();
		
		// update the session metadata's location with this session's db location
		((HSQLRepository)sessionMetadata.getRepository()).setExtractLocation(storeLocation);
		
	}
 	
 	/**
 	 * Returns the <i>HSQLDB</i> <code>java.sql.Driver</code> instance.
 	 * @return The <i>HSQLDB</i> <code>java.sql.Driver</code> instance.
 	 */
 	public Driver getDriver() {
 		return driver;
 	}
 	
 	/**
 	 * Terminates the HSQLDB database associated with this.
 	 * @throws DataStorageException Thrown if any error occurred during shutdown (connection, statement execution)
 	 */
 	private synchronized void shutDown() throws DataStorageException {
 		  // we close all connections first
		  connectionPool.shutdown();
		  
		  // we shutdown this database by connecting to it
		  // and then running the SHUTDOWN statement.
		  try {
			  // we connect using a special URL
			  String url = MessageFormat.format(CREATE_URL, getDatabaseName());
			  // The pool is already shut down, so this is the only open connection. With
			  // shutdown=true, HSQLDB also closes the database when its last connection closes.
			  Connection connection = getDriver().connect(url, null);
			  // we just ask to close the database
			  Statement statement = connection.createStatement();
			  // COMPACT rewrites the database files before closing them, so the folder holds
			  // complete files before it is archived.
			  statement.execute("SHUTDOWN COMPACT"); //$NON-NLS-1$
			  statement.close();
			  connection.close();
		  } catch (SQLException e) {
			  throw new DataStorageException(e.getMessage(), e);
		  }
 	}
	
	/* (non-Javadoc)
	 * @see com.lanronia.sqlfocus.datastorage.impl.DataStorageEngine#persist(java.lang.Object)
	 */
	@Override
	public void persist(Object persistParameter) throws DataStorageException {
		// This must come first: the connections and the database have to be closed before their
		// files are copied into the archive.
		shutDown();
		// we write the session metadata first
	    SessionMetadataPersister.writeSessionMetadata(storeLocation, sessionMetadata.getProfileId());
	    // we archive the database into the given file 
		SessionInserter sessInserter = new SessionInserter(sessionMetadata.getProfileId(), storeLocation);
		// The parameter must be an IPath. Any other type fails here, after the database has
		// already been shut down.
		IPath archiveLocation = (IPath)persistParameter;
		// The metadata is written into storeLocation just before this, so it ends up inside the
		// archive.
		sessInserter.persistSession(archiveLocation);
		
		// update path of this session in metadata
		((HSQLRepository)sessionMetadata.getRepository()).setArchiveLocation(archiveLocation);
		
		// initialize the database again if the session needs to be reopened
		initializeDatabase();
	}
	
	/* (non-Javadoc)
	 * @see com.lanronia.sqlfocus.datastorage.impl.DataStorageEngine#release()
	 */
	@Override
	public void release() throws DataStorageException {
		// Blocks until every acquired connection has been released. The database itself is not
		// sent SHUTDOWN, and a failed delete is ignored.
		connectionPool.shutdown();
		try {
			FileUtils.deleteDirectory(storeLocation.toFile());
		} catch (IOException e) {}
	}

	/**
	 * Instantiates the HSQL driver.
	 * @throws DataStorageException Thrown if the driver can't be instantiated.
	 */
	protected void initializeDriver() throws DataStorageException {
		
		// Any failure, such as a missing class or a class that is not a Driver, is reported as a
		// DataStorageException.
		try {
			// instantiate the HSQL db driver
			this.driver = (Driver)Class.forName(DRIVER_CLASS_NAME).newInstance();
		} catch (Exception e) {
			throw new DataStorageException(e.getMessage(), e);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.lanronia.sqlfocus.datastorage.impl.DataStorageEngine#initializeDatabase()
	 */
	@Override
	public void initializeDatabase() throws DataStorageException {
		// instantiate a connection pool
		connectionPool = new HSQLConnectionPool(this);
		// Stays null if both acquisitions fail, so the release in finally does nothing.
		IDataStorageConnection connection = null;
		try {
			//
			// If we can create a connection then the DB exists.
			// If not, we create one ourselves by connecting first with
			// a URL asking db creation if absent
			//
			connection = connectionPool.acquire();
		} catch (DataStorageException e) {
			// connect with the create URL to create the database
			String url = MessageFormat.format(CREATE_URL, getDatabaseName());
			try {
				// Connecting with the create URL makes HSQLDB create the files. The connection is
				// closed at once, and the pool then opens its own connection.
				getDriver().connect(url, null).close();
				connection = connectionPool.acquire();
				// now create the actual tables
				createDatabase(connection);
			} catch (SQLException sqle) {
				throw new DataStorageException(
						Messages.HSQLConnection_0, sqle);
			}
		} finally {
			// Runs on every path, so the connection used to check or build the tables goes back to
			// the new pool.
			connectionPool.release(connection);
		}
	}  	
	
	/**
	 * Returns the HSQL database name that will be used by this class.
	 * @return The HSQL database name that will be used by this class.
	 */
	public String getDatabaseName() {
		return databaseName;
	}
	
	/**
	 * Sets the HSQL database name that will be used by this class.
	 * @param databaseName The HSQL database name that will be used by this class.
	 */
	public void setDatabaseName(String databaseName) {
		// Only the JDBC name changes here; persist() and release() still use storeLocation.
		this.databaseName = databaseName;
	}

}
