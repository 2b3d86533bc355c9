/*
 * Binds statistic values into JDBC prepared statements and manages one pooled storage connection
 * for the abstract subclasses. The two populate overloads pick the JDBC setter by DataType: one
 * binds a typed SQL NULL and the other binds an actual value. getConnection caches a single
 * connection and acquires a new one when it is absent or disconnected; finish hands it back to the
 * pool. isAcceptableException checks for one vendor error code, chosen by the repository's server
 * type.
 */
package com.lanronia.sqlfocus.datastorage.impl.populator;

import com.lanronia.common.datasource.logging.ETLogFactory;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.sqlfocus.core.datastorage.DataStorageException;
import com.lanronia.sqlfocus.core.datastorage.IDataStorageConnection;
import com.lanronia.sqlfocus.core.datastorage.IDataStorageConnectionPool;
import com.lanronia.sqlfocus.core.statistic.DataType;
import com.lanronia.sqlfocus.datastorage.DataStoragePlugin;
import com.lanronia.sqlfocus.datastorage.impl.DataStorageEngine;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

import org.apache.commons.logging.Log;

abstract class DSPOperator {
	private static final Log LOG = ETLogFactory.getLog(DataStoragePlugin.getDefault(), DSPOperator.class);
	
	protected IDataStorageConnectionPool connectionPool;
	protected DataStorageEngine storageEngine;
	
	private IDataStorageConnection connection;

	DSPOperator(IDataStorageConnectionPool connectionPool, DataStorageEngine storageEngine) {
		this.connectionPool = connectionPool;
		this.storageEngine = storageEngine;
	}
	
	/**
	 * DATETIME, BIGINT and INTERVAL become BIGINT nulls, NUMBER becomes an INTEGER null, and any
	 * other type falls back to a VARCHAR null.
	 */
	protected void populate(PreparedStatement ps, DataType statisticType, int index) throws SQLException {
		switch (statisticType) {
			case TEXT:
				ps.setNull(index, Types.VARCHAR);
				break;
			case DATETIME:
				ps.setNull(index, Types.BIGINT);
				break;
			case NUMBER:
				ps.setNull(index, Types.INTEGER);
				break;
			case BIGINT:
				ps.setNull(index, Types.BIGINT);
				break;
			case FLOAT:
				ps.setNull(index, Types.FLOAT);
				break;
			case INTERVAL:
				ps.setNull(index, Types.BIGINT);
				break;
			default:
				ps.setNull(index, Types.VARCHAR);
				break;
		}
	}
	
	/**
	 * Casts value to the boxed type for its DataType, so a mismatched type throws
	 * ClassCastException and a null value throws NullPointerException. A NUMBER that is neither
	 * Integer nor Long leaves the parameter unbound.
	 */
	protected void populate(PreparedStatement ps, DataType statisticType, int index, Object value) throws SQLException {
		switch (statisticType) {
			case TEXT:
				ps.setString(index, value.toString());
				break;
			case DATETIME:
				ps.setLong(index, (Long)value);
				break;
			case NUMBER:
				if(value instanceof Integer)
					ps.setInt(index, (Integer)value);
				else if(value instanceof Long)
					ps.setLong(index, (Long)value);
				break;
			case BIGINT:
				ps.setLong(index, (Long)value);
				break;
			case FLOAT:
				ps.setFloat(index, (Float)value);
				break;
			case INTERVAL:
				ps.setLong(index, (Long)value);
				break;
			default:
				ps.setString(index, value.toString());
				break;
		}
	}

	/**
	 * Reuses the cached connection while it is connected. If acquiring a new one fails, it logs
	 * the error and returns the previous value, which may be null or disconnected.
	 */
	protected IDataStorageConnection getConnection() {
		if (connection == null || !connection.isConnected()) {
			try {
				connection = connectionPool.acquire();
			} catch (DataStorageException e) {
				LOG.error(e.getMessage(), e);
			}
		}
		
		return connection;
	}
	
	/**
	 * Only the JDBC and ORACLE server types have an accepted code; any other server type returns
	 * false.
	 */
	protected boolean isAcceptableException(SQLException sqle) {
		if (storageEngine.getSessionMetadata().getRepository().getServerType() == EnumServerType.JDBC) {
			if (sqle.getErrorCode() == -104) 
				return true;
			else 
				return false;
		} else if(storageEngine.getSessionMetadata().getRepository().getServerType() == EnumServerType.ORACLE){
			if (sqle.getErrorCode() == 1) 
				return true;
			else 
				return false;
		} else 
			return false;
	}
	
	/**
	 * A connection that was never acquired or is disconnected is not returned to the pool.
	 */
	public void finish() {
		if (connection != null && connection.isConnected()) {
			connectionPool.release(connection);
		}
	}
}
