/*
 * Builds a SELECT DISTINCT query listing the values of one filter statistic from the session
 * table, then passes it to SQLBuilder.substituteIsolations so the request's isolations on that
 * table are filled in.
 */
package com.lanronia.sqlfocus.datastorage.impl.inquirer;

import com.lanronia.sqlfocus.core.configuration.storage.IStorageConfiguration;
import com.lanronia.sqlfocus.core.datamodeling.FilterDataRequest;
import com.lanronia.sqlfocus.core.datamodeling.IDataRequest;
import com.lanronia.sqlfocus.core.statistic.IStatistic;
import com.lanronia.sqlfocus.core.statistic.TableType;
import com.lanronia.sqlfocus.datastorage.impl.DataStorageEngine;

/**
 * Inquirer service that helps constructing query for filters statistics
 * 
 */
final class FilterModelQueryBuilder implements ModelQueryBuilder {

	private static final FilterModelQueryBuilder INSTANCE = new FilterModelQueryBuilder();
	
	private FilterModelQueryBuilder() {
	}
	
    /**
     * Returns a single instance
     * @return  single instance
     */
	public static FilterModelQueryBuilder getInstance(){
		return INSTANCE;
	}
	
	@Override
	public String buildQuery(DataStorageEngine storageEngine, IStorageConfiguration configuration, IDataRequest request) {
		// The cast holds because SQLBuilder.buildQuery sends only FILTERS requests here.
		IStatistic statistic = ((FilterDataRequest) request).getFilterStatistic();
		String tableName = configuration.getTableConfigurations().get(TableType.SESSION).getTable().getName();
		
		StringBuffer query = new StringBuffer();
		
		query.append("SELECT DISTINCT ");
		// The column is the enum constant's name, which Inquirer also uses to read each row.
		query.append(statistic.getEnum().name());
		query.append(" \nFROM ");
		query.append(tableName);
		// "1=1" lets every generated isolation start with " AND ", and the placeholder is removed
		// when no isolation applies.
		query.append(" \nWHERE 1=1 [isolations:");
		query.append(tableName);
		query.append("]");
		
		return SQLBuilder.substituteIsolations(configuration, request.getIsolations(), query.toString());
	}
	
}
