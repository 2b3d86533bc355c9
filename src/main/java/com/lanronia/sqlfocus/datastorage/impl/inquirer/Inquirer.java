package com.lanronia.sqlfocus.datastorage.impl.inquirer;

import com.lanronia.common.datasource.logging.ETLogFactory;
import com.lanronia.sqlfocus.core.configuration.storage.IStorageConfiguration;
import com.lanronia.sqlfocus.core.datamodeling.DataRequestEnum;
import com.lanronia.sqlfocus.core.datamodeling.FilterDataRequest;
import com.lanronia.sqlfocus.core.datamodeling.IDataModel;
import com.lanronia.sqlfocus.core.datamodeling.IDataRequest;
import com.lanronia.sqlfocus.core.datamodeling.IUpdateRequest;
import com.lanronia.sqlfocus.core.datastorage.DataStorageException;
import com.lanronia.sqlfocus.core.datastorage.IDataStorageConnection;
import com.lanronia.sqlfocus.core.statistic.DataType;
import com.lanronia.sqlfocus.core.statistic.IStatistic;
import com.lanronia.sqlfocus.core.statistic.StatisticEnum;
import com.lanronia.sqlfocus.datastorage.DataStoragePlugin;
import com.lanronia.sqlfocus.datastorage.impl.DataStorageEngine;
import com.lanronia.sqlfocus.datastorage.repository.DataModel;
import com.lanronia.sqlfocus.datastorage.repository.DataResult;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;

/**
 * Inquirer service responsible for composing the request into query, applying the needed isolations, executing the
 * query, getting back the results and formatting them in the data model. The query is compose based on the request,
 * isolations, associated session and the database vendor driver characteristics.
 * 
 */
public final class Inquirer {

	private static final Log LOG = ETLogFactory.getLog(DataStoragePlugin.getDefault(), Inquirer.class);

	/** 
	 * Interval bound to the quantizing parameters of chart and session count queries.
	 */
	static final int QUANTIZE_INTERVAL = 5000;
	
	
	/**
	 * Enforces static class signature.
	 */	
	private Inquirer() {}
	
	
	/**
	 * Builds the query from request, executes it and returns back the results in the data model.
	 * @param - storageEngine  Key component of the data storage implementation
	 * @param - storageConfiguration Encapsulates storage configurations
	 * @param - request Entity describing different types of request for session statistics
	 * @return IDataModel the model containing the result data
	 */
	public static IDataModel buildResult(DataStorageEngine storageEngine, IStorageConfiguration storageConfiguration, IDataRequest request) {
		DataRequestEnum requestType = request.getType();
		List<IStatistic> statistics = getStatistics(storageConfiguration, request);
		final String query = SQLBuilder.buildQuery(storageEngine, storageConfiguration, request);
		
		DataModel result = new DataModel(request.isPartial(), statistics);
		
		// With no query the model carries the statistics but no rows.
		if (query == null) {
			return result;
		}
		IDataStorageConnection connection = null;
		PreparedStatement statement = null;
		try {  
			connection = storageEngine.getConnectionPool().acquire();
			statement = connection.prepareStatement(query);
			if(statement == null) {
				throw new DataStorageException("The query is corrupted");
			}
					
			// The bound parameters must match the placeholders in the query built for each type:
			// one for CHART, two for SESSIONS_COUNT, none for the rest.
			if (requestType == DataRequestEnum.CHART) {
				statement.setInt(1, QUANTIZE_INTERVAL);
			}
			else if (requestType == DataRequestEnum.SESSIONS_COUNT) {
				statement.setInt(1, QUANTIZE_INTERVAL);
				statement.setInt(2, QUANTIZE_INTERVAL);
			}
			
			// The fetch size is a hint to the driver for how many rows to pull per round trip.
			statement.setFetchSize(250);
			ResultSet rs = statement.executeQuery();
			
			while (rs.next()){
				DataResult results = new DataResult();
				for(IStatistic statistic : statistics){
					StatisticEnum statEnum = statistic.getEnum();
					if(DataType.TEXT.equals(statistic.getType())){
						// getString already yields null for SQL NULL, so text needs no separate
						// null check.
						results.put(statistic.getEnum(), rs.getString(statEnum.name()));
					}else{
						// getLong and getDouble return 0 for SQL NULL, so getObject is checked
						// first to keep null apart from zero.
						Object val = rs.getObject(statEnum.name());
						if(val == null) {
							results.put(statistic.getEnum(), null);
						} else if(DataType.FLOAT.equals(statistic.getType())){
							results.put(statistic.getEnum(), rs.getDouble(statEnum.name()));
						}else{
							results.put(statistic.getEnum(), rs.getLong(statEnum.name()));
						}
					}
				}
				result.addDataResult(results);
			}
		} catch(DataStorageException e) {
			// Failures are logged, not thrown; the caller gets the model with whatever rows were
			// read before the failure, possibly none.
			LOG.error(e.getMessage(), e);
		} catch(SQLException e) {
			LOG.error(query, e);
		} finally {
			// Closing the statement also closes its result set, which is therefore not closed
			// separately.
			if(statement != null){
				try{
					statement.close();
				}catch(SQLException e){
					LOG.warn(query, e);
				}
			}
			// The connection stays null when acquire threw, so only an acquired connection goes
			// back to the pool.
			if(connection != null) {
				storageEngine.getConnectionPool().release(connection);
			}
		}
		return result;
	}
	
	/**
	 * Updates the data in the storage based on specified inquirer request and storage configuration.
	 * @param - storageEngine  Key component of the data storage implementation
	 * @param - storageConfiguration Encapsulates storage configurations
	 * @param - request Entity describing different types of request for session statistics
	 * @return success flag
	 */
	public static boolean updateData(DataStorageEngine storageEngine, IStorageConfiguration storageConfiguration, IUpdateRequest request) {
		String update = SQLBuilder.buildUpdateQuery(storageEngine.getSessionMetadata().getProfileId(), storageConfiguration, request);
		Statement statement = null;
		IDataStorageConnection connection = null;
		try {  
			connection = storageEngine.getConnectionPool().acquire();
			statement = connection.createStatement();
			statement.executeUpdate(update);
		} catch(DataStorageException e) {
			LOG.error(e.getMessage(), e);
			return false;
		} catch(SQLException e) {
			LOG.error(update, e);
			return false;
		} finally {
			if(statement != null){
				try{
					statement.close();
				}catch(SQLException e){
					LOG.warn(e.getMessage(), e);
				}
			}
			if(connection != null) {
				storageEngine.getConnectionPool().release(connection);
			}
		}	
		// True means the statement ran without an exception; the number of changed rows is not
		// checked.
		return true;
	}

	/**
	 * A FILTERS request carries a single statistic of its own; every other type uses the
	 * statistics configured for its model query.
	 */
	private static List<IStatistic> getStatistics(IStorageConfiguration storageConfiguration, IDataRequest request) {
		if (request.getType() == DataRequestEnum.FILTERS) {
			IStatistic filterStat = ((FilterDataRequest)request).getFilterStatistic();
			ArrayList<IStatistic> statistics = new ArrayList<IStatistic>(1);
			statistics.add(filterStat);
			return statistics;
		}
		
		return storageConfiguration.getModelQuery(request.getType()).getStatistics();
	}
}
